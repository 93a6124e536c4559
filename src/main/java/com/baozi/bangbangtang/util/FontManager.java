/*
 * One eagerly created shared instance whose typeface is always Typeface.DEFAULT, since nothing
 * changes the field.
 */
package com.baozi.bangbangtang.util;

import android.graphics.Typeface;

/**
 * 应用的输入框字体
 */
public class FontManager {

    private static FontManager instance = new FontManager();

    private Typeface typeface = Typeface.DEFAULT;

    public static FontManager getInstance() {
        return instance;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
