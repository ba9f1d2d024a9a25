/*
 * Lord Kelvin look: a single per-channel curve from kelvin_map, with no layers or blending.
 */
package com.norlerix.art.camera.insta;

import android.content.Context;

import com.norlerix.art.camera.R;

public class IFLordKelvinFilter extends IFImageFilter {

    public IFLordKelvinFilter(Context context) {
        super(context, "void main() {\n"
                + "  vec3 c = curve(inputImageTexture2, source());\n"
                + "  gl_FragColor = vec4(c, 1.0);\n}\n",
                R.drawable.kelvin_map);
    }
}
