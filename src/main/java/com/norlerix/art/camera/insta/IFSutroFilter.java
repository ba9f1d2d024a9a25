/*
 * Sutro look, reading the five maps out of list order. The picture is multiplied by vignette_map
 * and overlaid 50% with soft_light. It is then multiplied by sutro_edge_burn and screened 20% with
 * sutro_metal. sutro_curves, given first, is applied last as the final per-channel curve.
 */
package com.norlerix.art.camera.insta;

import android.content.Context;

import com.norlerix.art.camera.R;

public class IFSutroFilter extends IFImageFilter {

    public IFSutroFilter(Context context) {
        super(context, "void main() {\n"
                + "  vec3 c = source() * layer(inputImageTexture6);\n"
                + "  c = mix(c, overlay(c, layer(inputImageTexture5)), 0.5);\n"
                + "  c *= layer(inputImageTexture3);\n"
                + "  c = mix(c, screen(c, layer(inputImageTexture4)), 0.2);\n"
                + "  c = curve(inputImageTexture2, c);\n"
                + "  gl_FragColor = vec4(c, 1.0);\n}\n",
                R.drawable.sutro_curves, R.drawable.sutro_edge_burn, R.drawable.sutro_metal, R.drawable.soft_light, R.drawable.vignette_map);
    }
}
