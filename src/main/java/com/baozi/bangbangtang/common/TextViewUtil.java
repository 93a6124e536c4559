/*
 * Reads a TextView's current Layout to cut its text into lines, measure a line, or shorten the
 * text to a given number of lines with an ellipsis. Each helper needs the view already laid out,
 * since getLayout and getWidth give no usable values before that.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

public class TextViewUtil
{
    public static String ellipsizeText(Context context, TextView textView, String newText, int line, String endString)
    {
        String ret = "";
        if (textView != null && !TextUtils.isEmpty(newText) && !TextUtils.isEmpty(textView.getText().toString()))
        {
            int width = 0;
            if(endString != null && endString.length()>0)
            {
                // Only the text size is copied to this paint, so endString is measured in the
                // default typeface.
                TextPaint paint = new TextPaint();
                paint.setTextSize(textView.getTextSize());
                width = (int)paint.measureText(endString);
            }
            if(textView.getLineCount()>=line)
            {
                Layout layout = textView.getLayout();
                String text = textView.getText().toString();
                int tmp = 0;
                for (int i = 0; i < textView.getLineCount(); i++)
                {
                    // getLineEnd is exclusive and tmp carries the previous line's end, so each sub
                    // is exactly one displayed line.
                    int index = layout.getLineEnd(i);
                    String sub = text.substring(tmp, index);
                    tmp = index;
                    if (i < line - 1)
                    {
                        ret += sub;
                    }
                    else if (i == line-1)
                    {
                        ret += TextUtils.ellipsize(sub, textView.getPaint(), textView.getWidth() - width, TextUtils.TruncateAt.END).toString();
                        break;
                    }
                }
            }
            else
            {
                ret = newText;
            }

        }
        return ret;
    }

    /**
     * Returns the zero-based line's text, including a newline that ends it, or null when line is
     * outside 0 to getLineCount()-1.
     */
    public static String getLineText(TextView textView, int line)
    {
        String ret = null;
        if (textView != null)
        {
            Layout layout = textView.getLayout();
            String text = textView.getText().toString();
            int tmp = 0;
            for (int i = 0; i < textView.getLineCount(); i++)
            {
                int index = layout.getLineEnd(i);
                String sub = text.substring(tmp, index);
                tmp = index;

                if(line == i)
                {
                    ret = sub;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Returns the layout width of the zero-based line, or 0 when line is out of range or textView
     * is null.
     */
    public static float getLineWidth(TextView textView, int line)
    {
        float ret = 0;
        if (textView != null)
        {
            Layout layout = textView.getLayout();
            for (int i = 0; i < textView.getLineCount(); i++)
            {
                float lineWidth = layout.getLineWidth(i);

                if(line == i)
                {
                    ret = lineWidth;
                    break;
                }
            }
        }
        return ret;
    }
}
