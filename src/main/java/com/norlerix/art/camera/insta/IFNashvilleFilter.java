/*
 * Nashville look: blends the picture halfway toward a screen with a fixed (0.1, 0, 0.1) before the
 * nashville_map curve. A red of 0.5 becomes 0.55 after the screen and 0.525 after the mix, while
 * green is unchanged.
 */
package com.norlerix.art.camera.insta;

import android.content.Context;

import com.norlerix.art.camera.R;

public class IFNashvilleFilter extends IFImageFilter {

    public IFNashvilleFilter(Context context) {
        super(context, "void main() {\n"
                + "  vec3 c = source();\n"
                + "  c = curve(inputImageTexture2, mix(c, screen(c, vec3(0.1, 0.0, 0.1)), 0.5));\n"
                + "  gl_FragColor = vec4(c, 1.0);\n}\n",
                R.drawable.nashville_map);
    }
}
