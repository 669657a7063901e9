package com.ralrarix.android.VientianeSpace.utils;

import java.nio.charset.Charset;

/**
 * Pinyin initials of Chinese characters, for grouping friends A–Z. GB2312's first level (codes
 * 1601–5589) is ordered by pinyin, so the first character of each initial's range marks where that
 * letter begins. Chinese characters become their upper-case initial, ASCII letters stay as they
 * are, anything else (digits, symbols, rare characters) becomes "#", the last group.
 */
public class CharacterParser {
    private static final Charset GB2312 = Charset.forName("GB2312");
    /**
     * There is no I, U or V, since no pinyin initial starts with them. LETTERS and FIRSTS must
     * keep the same length and order.
     */
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    private static final String FIRSTS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    /**
     * This is the last code of the first level. Second-level characters are not in pinyin order,
     * so they get '#'.
     */
    private static final int LAST = 5589;
    private static CharacterParser instance;
    private final int[] starts = new int[FIRSTS.length()];

    private CharacterParser() {
        for (int i = 0; i < starts.length; i++) {
            // starts is ascending because FIRSTS is in pinyin order.
            starts[i] = code(FIRSTS.charAt(i));
        }
    }

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /** Never empty: an empty or null name gives "#". */
    public String getSelling(String chinese) {
        // Each character is converted, not just the first one. For example, "张三" gives "ZS", "Tom"
        // stays "Tom" and "3" gives "#".
        if (chinese == null || chinese.isEmpty()) {
            return "#";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chinese.length(); i++) {
            char c = chinese.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                sb.append(c);
            } else {
                sb.append(initial(c));
            }
        }
        return sb.toString();
    }

    private char initial(char c) {
        int code = code(c);
        if (code < starts[0] || code > LAST) {
            return '#';
        }
        // The loop stops at starts[0] at the latest, because smaller codes have already returned
        // '#'.
        int i = starts.length - 1;
        while (code < starts[i]) {
            i--;
        }
        return LETTERS.charAt(i);
    }

    /** GB2312 area/position code (e.g. 啊 = 1601), or -1 for a character outside its Chinese rows. */
    private static int code(char c) {
        if (c < 0x80) {
            return -1;
        }
        byte[] b = String.valueOf(c).getBytes(GB2312);
        // Anything that does not encode to two bytes has no area/position code.
        if (b.length != 2) {
            return -1;
        }
        // The area and position are each a byte minus 0xA0. For example, bytes B0 A1 give 16 * 100
        // + 1 = 1601.
        return ((b[0] & 0xff) - 0xa0) * 100 + ((b[1] & 0xff) - 0xa0);
    }
}
