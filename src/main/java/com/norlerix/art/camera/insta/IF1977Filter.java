/*
 * Passes IFImageFilter a shader that blends 40% toward an overlay of inputImageTexture3 and then
 * maps the result through a curve on inputImageTexture2, with two drawables.
 */
package com.norlerix.art.camera.insta;

import android.content.Context;

import com.norlerix.art.camera.R;

public class IF1977Filter extends IFImageFilter {

    public IF1977Filter(Context context) {
        super(context, "void main() {\n"
                + "  vec3 c = source();\n"
                + "  c = mix(c, overlay(c, layer(inputImageTexture3)), 0.4);\n"
                + "  c = curve(inputImageTexture2, c);\n"
                + "  gl_FragColor = vec4(c, 1.0);\n}\n",
                R.drawable.map_1977, R.drawable.blowout_1977);
    }
}
