/*
 * Lomofi look: puts the picture through lomo_map as a per-channel curve, then multiplies it by
 * vignette_map laid over the frame.
 */
package com.norlerix.art.camera.insta;

import android.content.Context;

import com.norlerix.art.camera.R;

public class IFLomofiFilter extends IFImageFilter {

    public IFLomofiFilter(Context context) {
        super(context, "void main() {\n"
                + "  vec3 c = curve(inputImageTexture2, source());\n"
                + "  c *= layer(inputImageTexture3);\n"
                + "  gl_FragColor = vec4(c, 1.0);\n}\n",
                R.drawable.lomo_map, R.drawable.vignette_map);
    }
}
