/*
 * Drops every character that is not an ASCII digit or letter from inserted text, which covers
 * typing and pasting alike. Example: inserting "ab-1" keeps "ab1", while an insert made only of
 * valid characters passes through unchanged.
 */
package com.renrilia.autocharge.widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 密码输入过滤：只允许字母和数字。
 */
public class PasswordFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder builder = new StringBuilder();
        boolean changed = false;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                builder.append(c);
            } else {
                changed = true;
            }
        }
        // null keeps the input as it is.
        return changed ? builder.toString() : null;
    }
}
