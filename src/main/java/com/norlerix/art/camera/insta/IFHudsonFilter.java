/*
 * Hudson look: the picture is blended 60% toward an overlay of hudson_background. It then goes
 * through two curves in turn, overlay_map first as the inner call and hudson_map second, so
 * swapping the two maps changes the result.
 */
package com.norlerix.art.camera.insta;

import android.content.Context;

import com.norlerix.art.camera.R;

public class IFHudsonFilter extends IFImageFilter {

    public IFHudsonFilter(Context context) {
        super(context, "void main() {\n"
                + "  vec3 c = source();\n"
                + "  c = mix(c, overlay(c, layer(inputImageTexture2)), 0.6);\n"
                + "  c = curve(inputImageTexture4, curve(inputImageTexture3, c));\n"
                + "  gl_FragColor = vec4(c, 1.0);\n}\n",
                R.drawable.hudson_background, R.drawable.overlay_map, R.drawable.hudson_map);
    }
}
