/*
 * Passes the image through unchanged; it gives no maps, so nothing is loaded or bound.
 */
package com.norlerix.art.camera.insta;

import android.content.Context;

public class IFNormalFilter extends IFImageFilter {

    public IFNormalFilter(Context context) {
        super(context, "void main() {\n"
                + "  vec3 c = source();\n"
                + "  gl_FragColor = vec4(c, 1.0);\n}\n");
    }
}
