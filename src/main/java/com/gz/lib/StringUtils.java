/*
 * Small string checks (emptiness and whole-string digit or letter patterns) plus a helper that
 * appends clickable, coloured text without underline to a TextView.
 */
package com.gz.lib;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** 全部是数字 */
    public static boolean isDigit(String s) {
        // matches must fit the whole string and + needs at least one character, so "" gives false;
        // unlike isEmpty, a null argument throws NullPointerException.
        return s.matches("[0-9]+");
    }

    /** 全部是字母 */
    public static boolean isLetter(String s) {
        return s.matches("[a-zA-Z]+");
    }

    /** 只包含字母和数字 */
    public static boolean isLetterDigit(String s) {
        return s.matches("[a-zA-Z0-9]+");
    }

    /**
     * 在 TextView 末尾追加一段可点击的彩色文字
     */
    public static void changeText(TextView textView, String text, final int color, final View.OnClickListener listener) {
        SpannableString span = new SpannableString(text);
        // The span covers all of the appended text; clicks go to listener, and updateDrawState
        // sets the colour and drops the default underline.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append keeps the existing text and adds the span after it; clicks on a ClickableSpan
        // fire only when the TextView has a LinkMovementMethod, which this method does not set.
        textView.append(span);
    }
}
