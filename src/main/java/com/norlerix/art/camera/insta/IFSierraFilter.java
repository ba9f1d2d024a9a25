/*
 * Sierra look: the shader reads its maps out of list order. The overlay_map curve comes first,
 * then a 50% overlay of sierra_vignette, and the sierra_map curve comes last.
 */
package com.norlerix.art.camera.insta;

import android.content.Context;

import com.norlerix.art.camera.R;

public class IFSierraFilter extends IFImageFilter {

    public IFSierraFilter(Context context) {
        super(context, "void main() {\n"
                + "  vec3 c = curve(inputImageTexture3, source());\n"
                + "  c = mix(c, overlay(c, layer(inputImageTexture2)), 0.5);\n"
                + "  c = curve(inputImageTexture4, c);\n"
                + "  gl_FragColor = vec4(c, 1.0);\n}\n",
                R.drawable.sierra_vignette, R.drawable.overlay_map, R.drawable.sierra_map);
    }
}
