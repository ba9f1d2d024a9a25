/*
 * Hefe look built from five maps on IFImageFilter: the picture is multiplied by edge_burn and put
 * through hefe_map as a per-channel curve. It is then blended 30% toward a luminance gradient, 50%
 * toward a soft-light overlay and 30% toward a metal product.
 */
package com.norlerix.art.camera.insta;

import android.content.Context;

import com.norlerix.art.camera.R;

public class IFHefeFilter extends IFImageFilter {

    public IFHefeFilter(Context context) {
        super(context, "void main() {\n"
                + "  vec3 c = source() * layer(inputImageTexture2);\n"
                + "  c = curve(inputImageTexture3, c);\n"
                + "  c = mix(c, gradient(inputImageTexture4, c), 0.3);\n"
                + "  c = mix(c, overlay(c, layer(inputImageTexture5)), 0.5);\n"
                + "  c = mix(c, c * layer(inputImageTexture6), 0.3);\n"
                + "  gl_FragColor = vec4(c, 1.0);\n}\n",
                R.drawable.edge_burn, R.drawable.hefe_map, R.drawable.hefe_gradient_map, R.drawable.hefe_soft_light, R.drawable.hefe_metal);
    }
}
