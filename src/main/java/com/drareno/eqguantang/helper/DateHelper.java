/*
 * Checks that a start time string comes strictly before an end time string, both in the format
 * yyyy-MM-dd HH:mm.
 */
package com.drareno.eqguantang.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

    /**
     * Returns false only when both strings are non-empty, both parse and the start is not before
     * the end, so equal times fail; an empty string on either side or a parse error returns true.
     */
    public static boolean isRightTime(String zgxstart, String zgxend) {
        if (!zgxstart.equals("") && !zgxend.equals("")) {
            SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                Date begin = dfs.parse(zgxstart);
                Date end = dfs.parse(zgxend);
                if (!begin.before(end)) {
                    return false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
