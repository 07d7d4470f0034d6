/*
 * Exercises DataBaseMethod's insert, select and delete on the login table under Robolectric. Two
 * rows are inserted, a where clause passed as a string with a leading space selects one, and a
 * delete removes the other. An empty clause then counts what is left. Selected rows come back as
 * maps keyed by column name.
 */
package com.drareno.eqguantang.database;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseMethodTest {

    @Test
    public void insertsSelectsAndDeletesRowsOfTheCreatedTables() {
        DataBaseMethod db = new DataBaseMethod(RuntimeEnvironment.getApplication());
        String[] cols = {"name", "URL"};
        db.Insert_into(DataBaseHelper.TB_Login, cols, new String[]{"admin", "127.0.0.1:8080"});
        db.Insert_into(DataBaseHelper.TB_Login, cols, new String[]{"worker", "127.0.0.1:8080"});

        List<Map<String, Object>> rows = db.select_tb(cols, " where name='worker'", DataBaseHelper.TB_Login);
        assertEquals(1, rows.size());
        assertEquals("127.0.0.1:8080", rows.get(0).get("URL"));

        db.del_tb(DataBaseHelper.TB_Login, " where name='admin'");
        assertEquals(1, db.select_tb(cols, "", DataBaseHelper.TB_Login).size());
    }
}
