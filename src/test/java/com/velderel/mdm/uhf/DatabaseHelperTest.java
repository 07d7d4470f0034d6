/*
 * Checks DatabaseHelper's inventory totals by time range, using Robolectric's application as
 * context. getCardCountByDate sums the counts stored between two yyyy-MM-dd HH:mm:ss strings, and
 * delect removes the rows in a range.
 */
package com.velderel.mdm.uhf;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Ranges are handed to the helper as text in this form, built in the default time zone.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Test
    public void sumsTheCountsStoredInTheDateRange() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        helper.insertOneInventory(3);
        helper.insertOneInventory(4);

        long now = System.currentTimeMillis();
        // One hour either side of now holds both rows, so the sum is 3 + 4 = 7.
        String begin = FORMAT.format(new Date(now - 60 * 60 * 1000L));
        String end = FORMAT.format(new Date(now + 60 * 60 * 1000L));
        assertEquals(7, helper.getCardCountByDate(begin, end));
    }

    @Test
    public void leavesOutRowsStoredOutsideTheRange() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        helper.insertOneInventory(5);

        // The rows are stored with the current time, so a range that ended yesterday holds none.
        long now = System.currentTimeMillis();
        String begin = FORMAT.format(new Date(now - 2 * 24 * 60 * 60 * 1000L));
        String end = FORMAT.format(new Date(now - 24 * 60 * 60 * 1000L));
        assertEquals(0, helper.getCardCountByDate(begin, end));

        // Deleting the rows from the hour around now removes the row counted 5, so even the widest
        // range then sums to 0.
        helper.delect(FORMAT.format(new Date(now - 60 * 60 * 1000L)), FORMAT.format(new Date(now + 60 * 60 * 1000L)));
        assertEquals(0, helper.getCardCountByDate("2000-01-01 00:00:00", "2999-12-31 23:59:59"));
    }
}
