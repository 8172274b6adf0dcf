/*
 * Wraps the text in a Spannable without adding any spans, so callers that need a Spannable get the
 * text unchanged.
 */
package com.up360.newschool.android.utils;

import android.content.Context;
import android.text.Spannable;

/**
 * @desc 表情文字处理（本应用没有表情图片，原样返回文字）
 **/
public class SmileUtils {

    public static Spannable getSmiledText(Context context, CharSequence text) {
        return Spannable.Factory.getInstance().newSpannable(text);
    }
}
