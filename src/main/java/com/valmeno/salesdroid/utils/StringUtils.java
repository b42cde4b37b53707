/*
 * Small helpers that turn nullable or numeric values into display text and back, with two-decimal
 * and US-currency formatting.
 */
package com.valmeno.salesdroid.utils;

import java.text.NumberFormat;
import java.util.Locale;

public class StringUtils {

    private static final String TAG = "StringUtils";

    private static final NumberFormat CURRENCY_FORMAT =
            NumberFormat.getCurrencyInstance(Locale.US);

    // ================= SAFE / BASIC HELPERS =================

    public static String safe(String s) {
        // The literal text "null" is treated like a real null, and any other value comes back
        // trimmed.
        if (s == null || s.equals("null"))
            return "";
        return s.trim();
    }

    public static String safe(int value) {
        return String.valueOf(value);
    }

    public static String safe(float value) {
        return formatDecimal(value);
    }

    public static String safeSubstring(String value, int maxLength) {
        if (value == null || value.equals("null"))
            return "";
        if (value.length() <= maxLength)
            return value.trim();
        // Trimming happens after the cut, so the result can be shorter than maxLength: "ab  cd"
        // with maxLength 4 becomes "ab". A negative maxLength makes substring throw.
        return value.substring(0, maxLength).trim();
    }

    public static boolean isNumeric(String value) {

        if (value == null)
            return false;

        // An empty string, a sign or a decimal point all fail, so "-5" and "1.5" are not numeric.
        return value.matches("\\d+"); // digits only
    }

    // ================= FORMATTING =================

    public static String formatDecimal(float num) {
        // Uses the default locale, so the separator may be a comma; 3.14159 becomes 3.14.
        return String.format("%.2f", num);
    }

    public static String formatCurrency(float value) {
        return CURRENCY_FORMAT.format(value);
    }

    public static String formatCurrency(double value) {
        return CURRENCY_FORMAT.format(value);
    }

    // Parse currency string ("$" and "," stripped) back to float
    public static float parseCurrency(String currency) {

        if (currency == null || currency.trim().isEmpty())
            return 0f;

        try {
            // "$1,234.50" becomes 1234.50 and parses to 1234.5. Anything still unparseable returns
            // 0, the same as empty input.
            String cleaned = currency
                    .replace("$", "")
                    .replace(",", "")
                    .trim();

            return Float.parseFloat(cleaned);

        } catch (Exception e) {
            return 0f;
        }
    }

    // ================= ARRAY UTILITIES =================

    public static String intArrayToString(int[] array) {

        String result = "";

        // A comma goes before every element but the first, so {1, 2, 3} gives "1,2,3" and an empty
        // array gives "".
        for (int i = 0; i < array.length; i++) {
            if (!result.equals(""))
                result += ",";
            result += array[i];
        }
        return result;
    }
}
