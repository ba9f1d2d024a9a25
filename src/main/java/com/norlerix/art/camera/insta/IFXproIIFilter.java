/*
 * X-Pro II look: the picture is multiplied by vignette_map before the xpro_map curve, so unlike
 * Walden the darkened edges also pass through the curve.
 */
package com.norlerix.art.camera.insta;

import android.content.Context;

import com.norlerix.art.camera.R;

public class IFXproIIFilter extends IFImageFilter {

    public IFXproIIFilter(Context context) {
        super(context, "void main() {\n"
                + "  vec3 c = source() * layer(inputImageTexture3);\n"
                + "  c = curve(inputImageTexture2, c);\n"
                + "  gl_FragColor = vec4(c, 1.0);\n}\n",
                R.drawable.xpro_map, R.drawable.vignette_map);
    }
}
