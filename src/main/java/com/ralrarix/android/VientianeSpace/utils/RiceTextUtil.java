/*
 * Builds a styled CharSequence for a task line: the label, padded with a space on each side, gets
 * a background colour chosen by label, white text and its own dp size, and the content follows
 * after one more space.
 */
package com.ralrarix.android.VientianeSpace.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

/** Task text led by its type tag (买类/卖类/出行/社交) in white on the type's colour. */
public class RiceTextUtil {
    private static final int DEFAULT_LABEL_SIZE_DP = 12;

    public static CharSequence getSpannableString(Context context, String label, String content) {
        return getSpannableString(context, label, content, DEFAULT_LABEL_SIZE_DP);
    }

    /** size: the tag's text size in dp. */
    public static CharSequence getSpannableString(Context context, String label, String content, int size) {
        // For label 出行 and content abc the text is " 出行  abc" with the spans over the first four
        // characters; a null or empty label leaves just an unstyled space before the content.
        String tag = label == null || label.isEmpty() ? "" : " " + label + " ";
        SpannableString text = new SpannableString(tag + " " + (content == null ? "" : content));
        if (tag.isEmpty()) {
            return text;
        }
        int end = tag.length();
        text.setSpan(new BackgroundColorSpan(colorOf(label)), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new AbsoluteSizeSpan(size, true), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    private static int colorOf(String label) {
        // Only reached with a non-empty label, which matters because a switch on a null String
        // throws; labels other than the four listed get gray.
        switch (label) {
            case "买类":
                return 0xFFFBB52C;
            case "卖类":
                return 0xFFFF7A9C;
            case "出行":
                return 0xFF4CC38A;
            case "社交":
                return 0xFF4A9BF5;
            default:
                return Color.GRAY;
        }
    }
}
