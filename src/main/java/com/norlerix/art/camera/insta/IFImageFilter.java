/*
 * Runs a per-filter GLSL main() after a shared helper header, feeding it up to five bitmap maps
 * besides the image. The constructor only records drawable ids. onInit needs the compiled program,
 * so it is the step that uploads each map and finds its sampler. onDrawArraysPre binds the maps
 * before every draw, and onDestroy frees them until the next onInit.
 */
package com.norlerix.art.camera.insta;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * Base of the IF filters: a fragment shader over the image plus up to five texture maps, bound in
 * the order given as inputImageTexture2 to inputImageTexture6. The shader helpers read a map as a
 * curve (one row, x = input level), as a layer laid over the picture, or as a gradient by
 * luminance.
 */
public class IFImageFilter extends GPUImageFilter {
    /**
     * Each filter's main is appended after this text because it calls these helpers. In curve, a
     * red of 0.25 reads the red of the map pixel a quarter of the way across. In overlay, b = 0.25
     * and t = 0.5 give 2·0.25·0.5 = 0.25; step switches to the screen-like form once b reaches
     * 0.5.
     */
    protected static final String HEADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform sampler2D inputImageTexture3;\n"
            + "uniform sampler2D inputImageTexture4;\n"
            + "uniform sampler2D inputImageTexture5;\n"
            + "uniform sampler2D inputImageTexture6;\n"
            + "vec3 source() { return texture2D(inputImageTexture, textureCoordinate).rgb; }\n"
            + "vec3 curve(sampler2D map, vec3 c) {\n"
            + "  return vec3(texture2D(map, vec2(c.r, 0.5)).r, texture2D(map, vec2(c.g, 0.5)).g,"
            + " texture2D(map, vec2(c.b, 0.5)).b);\n"
            + "}\n"
            + "vec3 layer(sampler2D map) { return texture2D(map, textureCoordinate).rgb; }\n"
            + "float luma(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }\n"
            + "vec3 gradient(sampler2D map, vec3 c) { return texture2D(map, vec2(luma(c), 0.5)).rgb; }\n"
            + "vec3 overlay(vec3 b, vec3 t) {\n"
            + "  return mix(2.0 * b * t, 1.0 - 2.0 * (1.0 - b) * (1.0 - t), step(0.5, b));\n"
            + "}\n"
            + "vec3 screen(vec3 b, vec3 t) { return 1.0 - (1.0 - b) * (1.0 - t); }\n";

    private final Context context;
    private final int[] maps;
    /**
     * GL texture names, parallel to maps; they hold NO_TEXTURE before onInit and again after
     * onDestroy.
     */
    private final int[] textures;
    /**
     * Sampler locations found in onInit; a sampler the main never reads may come back as -1, which
     * glUniform1i ignores.
     */
    private final int[] uniforms;

    /**
     * main is the shader's main function; maps are drawable ids.
     */
    public IFImageFilter(Context context, String main, int... maps) {
        super(NO_FILTER_VERTEX_SHADER, HEADER + main);
        this.context = context;
        this.maps = maps;
        textures = new int[maps.length];
        uniforms = new int[maps.length];
        // Marks every slot as not loaded. With no maps all three arrays are empty and every loop
        // below does nothing.
        Arrays.fill(textures, OpenGlUtils.NO_TEXTURE);
    }

    @Override
    public void onInit() {
        // Must run first: it compiles and links the program that getProgram() returns below.
        super.onInit();
        for (int i = 0; i < maps.length; i++) {
            // The sampler name follows the index, so i = 1 looks up inputImageTexture3.
            uniforms[i] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (i + 2));
            // NO_TEXTURE asks for a new texture name, and true recycles the decoded bitmap once it
            // is uploaded.
            textures[i] = OpenGlUtils.loadTexture(
                    BitmapFactory.decodeResource(context.getResources(), maps[i]), OpenGlUtils.NO_TEXTURE, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(textures.length, textures, 0);
        // Leaves the slots marked unloaded, so a later onInit starts from the same state as a new
        // filter.
        Arrays.fill(textures, OpenGlUtils.NO_TEXTURE);
    }

    @Override
    protected void onDrawArraysPre() {
        for (int i = 0; i < textures.length; i++) {
            // Units start at 3, which keeps the maps off unit 0, where the base filter binds the
            // image. Each sampler gets its own unit index: i = 2 binds GL_TEXTURE5 and sets
            // inputImageTexture4 to 5.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(uniforms[i], 3 + i);
        }
    }
}
