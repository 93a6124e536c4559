/*
 * Builds Drawables in code rather than from XML resources. Three helpers each return a new
 * GradientDrawable: a rounded rectangle with a border, an oval, or a plain rectangle.
 * createStateSelector combines up to five Drawables from the caller into one StateListDrawable.
 * The methods share no state, so each call returns a fresh object that the caller owns.
 */
package com.baozi.bangbangtang.common.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 独立的Drawable生成器
 */
public class DrawableFactory {

    /**
     *
     * 生成给定的圆角矩形边框和填充色的Drawable
     *
     * @param strokeWidth : 边框宽度
     * @param radius : 圆角半径
     * @param strokeColor : 边框颜色
     * @param fillColor : 填充颜色
     * @return : Drawable
     */
    public static Drawable createStrokedRoundRect(int strokeWidth, int radius, int strokeColor, int fillColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(fillColor);
        // Radius and stroke width are in pixels, which is how GradientDrawable takes them; a
        // radius of 0 gives square corners.
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        return gradientDrawable;
    }

    /**
     *
     * 生成椭圆框
     * @param radius : 圆角半径
     * @param solidColor : 填充颜色
     * @return : 生成的Drawable
     */
    public static Drawable createOvalWithRadius(int radius,int solidColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(solidColor);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setShape(GradientDrawable.OVAL);
        return gradientDrawable;
    }

    /**
     *
     * 根据给出的参数生成矩形Drawable
     *
     * @param radius : 圆角半径，大于0时才设置
     * @param solidColor : 填充颜色
     * @return : 生成的Drawable
     */
    public static Drawable createRectWithOptionalRadius(int radius, int solidColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(solidColor);
        // A radius of 0 or less sets no corner radius, so the rectangle keeps square corners.
        if (radius > 0) {
            gradientDrawable.setCornerRadius(radius);
        }
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        return gradientDrawable;
    }

    /**
     *
     * 生成状态Drawable
     *
     * @param base : 基础
     * @param selected : 选中
     * @param pressed : 按下
     * @param focused : 聚焦
     * @param windowFocused : 窗口聚焦
     * @return : 生成的StateListDrawable
     */
    public static Drawable createStateSelector(Drawable base, Drawable selected, Drawable pressed, Drawable focused, Drawable windowFocused) {
        // A StateListDrawable shows the first entry, in the order added, whose states all match
        // the view. So pressed wins over focused, focused over selected, and selected over base. A
        // null argument just adds no entry.
        StateListDrawable stateListDrawable = new StateListDrawable();

        if (pressed != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        }
        if (focused != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focused);
            // This second entry does not require state_enabled, so a disabled view that has focus
            // still shows the focused drawable.
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, focused);
        }
        if (selected != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selected);
        }
        if (base != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, base);
            // An empty state set matches any state, so this entry is the fallback, including for
            // disabled views. Once it is added, an entry added after it is reached only when base
            // is null.
            stateListDrawable.addState(new int[]{}, base);
        }
        if (windowFocused != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_window_focused}, windowFocused);
        }

        return stateListDrawable;
    }

}
