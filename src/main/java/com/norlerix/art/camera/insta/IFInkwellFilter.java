/*
 * Inkwell look: reduces each pixel to its luma grey, then puts it through inkwell_map as a
 * per-channel curve, so the map's channels alone decide any tint.
 */
package com.norlerix.art.camera.insta;

import android.content.Context;

import com.norlerix.art.camera.R;

public class IFInkwellFilter extends IFImageFilter {

    public IFInkwellFilter(Context context) {
        super(context, "void main() {\n"
                + "  vec3 c = vec3(luma(source()));\n"
                + "  c = curve(inputImageTexture2, c);\n"
                + "  gl_FragColor = vec4(c, 1.0);\n}\n",
                R.drawable.inkwell_map);
    }
}
