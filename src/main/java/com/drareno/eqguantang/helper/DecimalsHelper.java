/*
 * Formats numbers as short strings, printing whole values without decimals and rounding others to
 * a fixed number of places, and tests whether text parses as a number.
 */
package com.drareno.eqguantang.helper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DecimalsHelper {

    /**
     * Whole values print as ints, so 3.0f gives "3". Other values are formatted to four places
     * with a US decimal point and parsed back, which drops trailing zeros: 2.5f gives "2.5000",
     * then "2.5"; 1.23456f gives "1.2346".
     */
    public static String Transfloat(float num) {
        String num_A;
        float f = Math.round(num);
        if (f - num == 0) {
            num_A = String.valueOf((int) num);
        } else {
            // The pattern needs no digit before the point, so 0.5f formats as ".5000", which
            // Float.parseFloat still reads as 0.5.
            DecimalFormat df = new DecimalFormat("########.0000", new DecimalFormatSymbols(Locale.US));
            float num_D = Float.parseFloat(df.format(num));
            num_A = String.valueOf(num_D);
        }
        return num_A;
    }

    /**
     * Same scheme with doubles and one decimal place: 2.46 gives "2.5", while 2.96 rounds to "3.0"
     * and prints as "3.0", because the whole-number check ran on the unrounded value.
     */
    public static String Transfloat_Two(double num) {
        String num_A;
        double f = Math.round(num);
        if (f - num == 0) {
            num_A = String.valueOf((int) num);
        } else {
            DecimalFormat df = new DecimalFormat("########.0", new DecimalFormatSymbols(Locale.US));
            double num_D = Double.parseDouble(df.format(num));
            num_A = String.valueOf(num_D);
        }
        return num_A;
    }

    /**
     * Returns an empty string for text that isNumeric rejects; otherwise works like the float
     * version.
     */
    public static String Transfloat(String num) {
        String num_A = "";
        if (isNumeric(num)) {
            float fl = Float.parseFloat(num);
            long f = Math.round(fl);
            if (f - fl == 0) {
                num_A = String.valueOf((int) fl);
            } else {
                DecimalFormat df = new DecimalFormat("########.0000", new DecimalFormatSymbols(Locale.US));
                float num_D = Float.parseFloat(df.format(fl));
                num_A = String.valueOf(num_D);
            }
        }
        return num_A;
    }

    /**
     * True for any int text, or for text that parses as a double and contains a point.
     */
    public static boolean isNumeric(String str) {
        return isInteger(str) || isDouble(str);
    }

    public static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isDouble(String str) {
        try {
            Double.parseDouble(str);
            // Requiring a point keeps out "1e5" and "NaN", even though both parse; "1." passes.
            return str.contains(".");
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
