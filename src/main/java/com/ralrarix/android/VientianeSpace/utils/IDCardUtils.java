package com.ralrarix.android.VientianeSpace.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * PRC resident ID numbers: 18 characters (17 digits + check digit or X, GB 11643) or the old 15
 * digits; province code, a real birth date not in the future, and the check digit must hold.
 */
public class IDCardUtils {
    /**
     * Weight of each of the first 17 digits; the weighted sum mod 11 picks the expected check
     * character from CHECK_CODES.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";
    private static final List<String> PROVINCES = Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64",
            "65", "71", "81", "82", "91");

    /** Declares ParseException because its caller catches one; a bad date answers false. */
    public static boolean isIDCard(String id) throws ParseException {
        if (id == null) {
            return false;
        }
        String birth;
        if (id.length() == 18) {
            if (!id.matches("\\d{17}[0-9Xx]")) {
                return false;
            }
            birth = id.substring(6, 14);
        } else if (id.length() == 15) {
            if (!id.matches("\\d{15}")) {
                return false;
            }
            // The 15-digit form has a two-digit year, always taken as 19xx: 800101 becomes
            // 19800101.
            birth = "19" + id.substring(6, 12);
        } else {
            return false;
        }
        // Only the first two digits are checked against the province list.
        if (!PROVINCES.contains(id.substring(0, 2)) || !isBirthDate(birth)) {
            return false;
        }
        // The 15-digit form has no check digit, so passing the province and date tests is enough.
        if (id.length() == 15) {
            return true;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // Remainder 0 expects '1', remainder 2 expects 'X'; a lowercase x is accepted as well.
        return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static boolean isBirthDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient, so 19990230 is refused instead of rolling over into March.
        format.setLenient(false);
        // With a ParsePosition, parse answers null on bad text instead of throwing.
        Date date = format.parse(yyyyMMdd, new ParsePosition(0));
        // A date after now, or a year before 1900, is refused.
        return date != null && !date.after(new Date()) && Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900;
    }
}
