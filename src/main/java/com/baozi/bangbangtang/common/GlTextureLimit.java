/*
 * Queries GL_MAX_TEXTURE_SIZE once, when the class is first loaded, and caches it, raising any
 * lower reported value, including 0, to 2048.
 */
package com.baozi.bangbangtang.common;

import android.opengl.GLES10;

public class GlTextureLimit
{
    private static int maxTextureSize = 0;
    private static final int minTextureSize = 2048;

    static
    {
        int[] texSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, texSize, 0);
        maxTextureSize = Math.max(texSize[0],minTextureSize);
    }

    public static int getMaxTextureSize()
    {
        return maxTextureSize;
    }
}
