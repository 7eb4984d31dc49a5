/*
 * Accepts an 18-character resident ID number only if three tests pass in turn: it matches the
 * pattern, its date part parses strictly and lies between 1900 and today, and a weighted digit sum
 * picks its final character.
 */
package com.fenlazo.buscommon.buscode.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EncryptUtils {
    /**
     * Weight for each of the first 17 digits, index for index, and summed into the value that
     * picks the check character.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11, so it has 11 entries; for example a sum of 22 gives
     * index 0, and the ID must then end in '1'.
     */
    private static final char[] CHECK_CHARS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * An 18-character resident ID number: 17 digits whose 7th to 14th form a real date of birth
     * not in the future, then the check character of those 17 digits (0-9 or X).
     */
    public static boolean isIDNumber(String id) {
        // A lowercase x passes the pattern, and the final comparison upper-cases it.
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) return false;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects impossible dates such as month 13 or February 30 instead of
        // rolling them into the next month.
        format.setLenient(false);
        try {
            Date birth = format.parse(id.substring(6, 14));
            // Characters 6 to 9 are the year, so a real date before 1900 or after today still
            // fails.
            if (birth.after(new Date()) || Integer.parseInt(id.substring(6, 10)) < 1900) return false;
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * WEIGHTS[i];
        return Character.toUpperCase(id.charAt(17)) == CHECK_CHARS[sum % 11];
    }
}
