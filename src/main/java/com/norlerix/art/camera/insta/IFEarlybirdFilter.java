/*
 * Passes IFImageFilter a shader with five drawables: curves 2 then 3 on the source, a multiply by
 * layer 4, a 50% overlay with 5, and a final curve on 6.
 */
package com.norlerix.art.camera.insta;

import android.content.Context;

import com.norlerix.art.camera.R;

public class IFEarlybirdFilter extends IFImageFilter {

    public IFEarlybirdFilter(Context context) {
        super(context, "void main() {\n"
                + "  vec3 c = curve(inputImageTexture3, curve(inputImageTexture2, source()));\n"
                + "  c *= layer(inputImageTexture4);\n"
                + "  c = mix(c, overlay(c, layer(inputImageTexture5)), 0.5);\n"
                + "  c = curve(inputImageTexture6, c);\n"
                + "  gl_FragColor = vec4(c, 1.0);\n}\n",
                R.drawable.early_bird_curves, R.drawable.earlybird_overlay_map, R.drawable.vignette_map, R.drawable.earlybird_blowout, R.drawable.earlybird_map);
    }
}
