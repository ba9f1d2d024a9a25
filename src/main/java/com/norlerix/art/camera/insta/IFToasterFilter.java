/*
 * Toaster look in five steps, each map used in list order. The picture is blended 30% toward a
 * product with toaster_metal, then overlaid 50% with toaster_soft_light and curved by
 * toaster_curves. It is then overlaid 40% with toaster_overlay_map_warm and finally curved by
 * toaster_color_shift.
 */
package com.norlerix.art.camera.insta;

import android.content.Context;

import com.norlerix.art.camera.R;

public class IFToasterFilter extends IFImageFilter {

    public IFToasterFilter(Context context) {
        super(context, "void main() {\n"
                + "  vec3 c = mix(source(), source() * layer(inputImageTexture2), 0.3);\n"
                + "  c = mix(c, overlay(c, layer(inputImageTexture3)), 0.5);\n"
                + "  c = curve(inputImageTexture4, c);\n"
                + "  c = mix(c, overlay(c, layer(inputImageTexture5)), 0.4);\n"
                + "  c = curve(inputImageTexture6, c);\n"
                + "  gl_FragColor = vec4(c, 1.0);\n}\n",
                R.drawable.toaster_metal, R.drawable.toaster_soft_light, R.drawable.toaster_curves, R.drawable.toaster_overlay_map_warm, R.drawable.toaster_color_shift);
    }
}
