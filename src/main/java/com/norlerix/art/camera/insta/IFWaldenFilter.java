/*
 * Walden look: a walden_map curve whose result is then multiplied by vignette_map; the curve runs
 * before the darkening.
 */
package com.norlerix.art.camera.insta;

import android.content.Context;

import com.norlerix.art.camera.R;

public class IFWaldenFilter extends IFImageFilter {

    public IFWaldenFilter(Context context) {
        super(context, "void main() {\n"
                + "  vec3 c = curve(inputImageTexture2, source()) * layer(inputImageTexture3);\n"
                + "  gl_FragColor = vec4(c, 1.0);\n}\n",
                R.drawable.walden_map, R.drawable.vignette_map);
    }
}
