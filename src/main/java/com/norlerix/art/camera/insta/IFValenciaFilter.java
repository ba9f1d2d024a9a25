/*
 * Valencia look: a valencia_map curve, then a 30% blend toward the colour valencia_gradient_map
 * holds at that result's luma.
 */
package com.norlerix.art.camera.insta;

import android.content.Context;

import com.norlerix.art.camera.R;

public class IFValenciaFilter extends IFImageFilter {

    public IFValenciaFilter(Context context) {
        super(context, "void main() {\n"
                + "  vec3 c = curve(inputImageTexture2, source());\n"
                + "  c = mix(c, gradient(inputImageTexture3, c), 0.3);\n"
                + "  gl_FragColor = vec4(c, 1.0);\n}\n",
                R.drawable.valencia_map, R.drawable.valencia_gradient_map);
    }
}
