/*
 * Passes IFImageFilter a five-step shader with five drawables: a curve on inputImageTexture2, a
 * 50% overlay with 3, a curve on 4, a 30% mix toward a gradient from 5, and a 20% screen with 6.
 */
package com.norlerix.art.camera.insta;

import android.content.Context;

import com.norlerix.art.camera.R;

public class IFBrannanFilter extends IFImageFilter {

    public IFBrannanFilter(Context context) {
        super(context, "void main() {\n"
                + "  vec3 c = curve(inputImageTexture2, source());\n"
                + "  c = mix(c, overlay(c, layer(inputImageTexture3)), 0.5);\n"
                + "  c = curve(inputImageTexture4, c);\n"
                + "  c = mix(c, gradient(inputImageTexture5, c), 0.3);\n"
                + "  c = mix(c, screen(c, layer(inputImageTexture6)), 0.2);\n"
                + "  gl_FragColor = vec4(c, 1.0);\n}\n",
                R.drawable.brannan_process, R.drawable.brannan_blowout, R.drawable.brannan_contrast, R.drawable.brannan_luma, R.drawable.brannan_screen);
    }
}
