/*
 * Opens every activity the app's package declares, one after another in a single test, and
 * collects the stack trace of each one that throws instead of stopping at the first. extras maps
 * each activity's simple name to a flat array of alternating extra names and values, built with
 * the checkJson and planRows helpers. putExtra turns each value into the matching typed Intent
 * extra. Before the loop the test sets the login flag and inserts one equipment row and one fault
 * row tied to it, so screens that read the local database find data.
 */
package com.drareno.eqguantang;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.drareno.eqguantang.activity.MyEqBug_Upload_Info;
import com.drareno.eqguantang.activity.MyEqBug_upload_Img;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Every activity of the manifest opens, with the extras its callers give it, in an app logged in
 * offline (AppTest keeps any call to a fixed host on this machine).
 */
public class ScreensTest extends AppTest {

    /** Extras the callers put (as in their putExtra lines), by activity: name, value pairs. */
    private static Object[] extras(String activity) {
        // Matches on the simple class name; any name not listed falls to the default and the
        // screen opens with no extras. Each array must have even length, because everyScreenOpens
        // reads it as name, value pairs.
        switch (activity) {
            case "NewMainActivity": return new Object[] {"count", 0};
            case "WebHelperActivity": return new Object[] {"title", "隐私权政策", "url", "http://privacy.example/page1000162"};
            // Boxed Integer and Boolean values pick the int and boolean overloads in putExtra, so
            // a screen reading them with getIntExtra or getBooleanExtra finds them.
            case "Eq_List": return new Object[] {"sql", "", "from", 0, "isAddEq", true};
            case "Add_EqBug": return new Object[] {"isinfo", true, "from", 2, "seqname", "车床", "seqid", "1",
                    "seqbar", "EQ-1", "seqgg", "C6140", "seqdep", "机修车间", "sdepindex", "1"};
            case "Add_Eq": return new Object[] {"from", 0};
            case "EqInfoActivity": return new Object[] {"id", 1, "code", "EQ-1", "isAddEq", true};
            case "NfcWriteActivity": return new Object[] {"data", "EQ-1"};
            case "CaptureActivity": return new Object[] {"from", 4};
            case "AddVerifyActivity": case "AppointActivity": case "EqPic2": case "UpKeepDetailsActivity":
                return new Object[] {"id", 1};
            case "MyEqBug_Upload_Info": return new Object[] {"id", 1, "isAppoint", true};
            // Here id and status are Strings rather than Integers, so they arrive as String
            // extras.
            case "RepairActivity": return new Object[] {"id", "1", "status", "4"};
            case "RepairShowActivity": return new Object[] {"id", "1", "status", "4", "msg", "非维修人员只有查看权限"};
            case "PJInfoActivity": case "PartsImgActivity": case "InspectPlanDetailsActivity":
                return new Object[] {"id", "1"};
            case "MyEqBug_unupload_Info": return new Object[] {"id", "1"};
            case "MyEqBug_unupload_Img": case "MyEqBug_upload_Img": return new Object[] {"from", 0, "id", "1"};
            case "EqBugImg": return new Object[] {"from", 0};
            case "Gzlb_Choce": return new Object[] {"from", 0};
            case "MyEqBug_Search": return new Object[] {"from", 1};
            case "PJListActivity": return new Object[] {"from", 0};
            case "EqBugDesc": return new Object[] {"title", "故障描述", "sdesc", "漏油"};
            case "Eq_Bz": return new Object[] {"title", "故障描述", "bz", "漏油"};
            case "Eq_sign_Chose": return new Object[] {"ms", ""};
            case "SearchEditActivity": return new Object[] {"hint", "输入编码、名称、规格型号、类别", "name", "搜索设备:",
                    "sharedName", "search_eq"};
            case "ImageViewActivity": return new Object[] {"from", 1, "name", "a.jpg"};
            // An ArrayList is neither Integer, Boolean, Bundle nor String[], so putExtra stores it
            // through the Serializable overload.
            case "ImgListActivity": return new Object[] {"from", 0, "list", new ArrayList<Map<String, Object>>()};
            case "ChoceRepairPeopleActivity": case "ChoseRepairManWorkTimeListActivity": case "DelPeopleActivity":
                return new Object[] {"list", new ArrayList<Map<String, Object>>()};
            case "EditRepairManWorkTimeActivity": return new Object[] {"xm", "张师傅", "WorkBegin", "2026-01-01 08:00",
                    "WorkEnd", "2026-01-01 10:00", "WorkHour", "2", "position", 0};
            case "CheckActivity": return new Object[] {"detailID", "1", "recordID", "1", "EqName", "车床"};
            // checkJson(true) gives the JSON text of a plan's field switches, and checkJson(false)
            // gives the JSON of one item; both travel as String extras.
            case "CheckEqListActivity": return new Object[] {"fieldInfo", checkJson(true), "planId", 1};
            case "EqCheckActivity": return new Object[] {"fieldInfo", checkJson(true), "info", checkJson(false), "planId", 1};
            case "CheckInfoActivity": return new Object[] {"type", 1, "oldValue", "", "newValue", ""};
            case "PreformRepairPlanActivity": case "UpKeepActivity":
                return new Object[] {"wxjb", "一级", "id", 1, "ls", planRows()};
            case "RepairPlanDetailsActivity": return new Object[] {"wxjb", "一级", "id", 1, "ls", planRows(),
                    "msg", "未到计划执行时间，只能查看计划"};
            case "OrderDoingListActivity": case "OrderUnbeginListActivity": return new Object[] {"title", "执行中工单"};
            case "OrderUnCheckListActivity": return new Object[] {"title", "待执行工单"};
            case "OrderListActivity": return new Object[] {"title", "待审核工单"};
            case "HistoryRepairDetailsActivity": case "HistoryUpKeepDetailsActivity":
            case "HistoryEqPartsDetailsActivity": case "MyRepairDetailsActivity":
                // A Bundle value goes through the Bundle overload of putExtra, so the screen reads
                // it back with getBundleExtra under the name info.
                Bundle info = new Bundle();
                info.putString("wxdh", "WX-1");
                return new Object[] {"info", info};
            default:
                return new Object[0];
        }
    }

    /** A stock-take plan's field switches (fieldInfo), or an item's values (info). */
    private static String checkJson(boolean fields) {
        try {
            JSONObject o = new JSONObject();
            // Twenty base keys. With fields true, each key becomes an Eq_-prefixed entry set to
            // true. Otherwise both the bare key and the Eq_ key are set to empty strings. For
            // example, gly gives {"Eq_gly":true} in the first case and {"gly":"","Eq_gly":""} in
            // the second.
            String[] keys = {"sydwName", "Eqzt", "azdd", "gly", "gys", "sccs", "zcyz", "zj_jz", "resS1", "resS2",
                "resS3", "resS4", "resS5", "resS6", "resS7", "resS8", "resS9", "resS10", "resF", "resDt"};
            for (String k : keys) {
                if (fields) {
                    o.put("Eq_" + k, true);
                } else {
                    o.put(k, "");
                    o.put("Eq_" + k, "");
                }
            }
            if (fields) {
                o.put("id", 1);
            } else {
                // The item form adds its display and status fields; put returns the same
                // JSONObject, which lets the calls chain.
                o.put("EqName", "车床").put("Eqbh", "EQ-1").put("ggxh", "C6140").put("LastTime", "")
                        .put("CheckTime", "").put("CheckUser", "").put("ID", 1).put("Status", 0);
            }
            return o.toString();
        } catch (org.json.JSONException e) {
            // The checked JSONException becomes an AssertionError, so extras needs no throws
            // clause and the test fails loudly if it is ever raised.
            throw new AssertionError(e);
        }
    }

    /** The name/value rows a plan list hands to its plan screens. */
    private static ArrayList<Map<String, Object>> planRows() {
        ArrayList<Map<String, Object>> ls = new ArrayList<>();
        // One row with name and value keys; HashMap and ArrayList are both Serializable, so
        // putExtra can send the list.
        Map<String, Object> row = new HashMap<>();
        row.put("name", "计划名称");
        row.put("value", "月度保养");
        ls.add(row);
        return ls;
    }

    @Test
    public void everyScreenOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Logged in offline, with an unsent fault report on a piece of equipment in the local DB.
        MyAppShared.setLoginFlag(app, -1);
        DataBaseMethod dm = new DataBaseMethod(app);
        dm.execSql("insert into tb_Eq (id, EqName, Eqbh, ggxh, sydwName) values (1, '车床', 'EQ-1', 'C6140', '机修车间')");
        dm.execSql("insert into tb_EqBug (id, EqID, BugDesc, FindTime, TJStatus) values (1, 1, '漏油', '2026-01-01 08:00:00', '-1')");
        // The activity list comes from the app's own package info, so a screen added to the
        // manifest is covered without changing this test.
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Keeps the loop from passing vacuously on an empty or truncated activity list; it fails
        // once the count drops to 70 or fewer.
        assertTrue(activities.length > 70);
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
            Intent intent = new Intent(app, cls);
            Object[] x = extras(cls.getSimpleName());
            // Steps through the array two at a time; the name is cast to String outside the try,
            // so a non-String name stops the whole test.
            for (int i = 0; i < x.length; i += 2) {
                putExtra(intent, (String) x[i], x[i + 1]);
            }
            // Set only before this one screen is built, with a new empty list each time the loop
            // reaches it.
            if (cls == MyEqBug_upload_Img.class) {
                MyEqBug_Upload_Info.ls2 = new ArrayList<>(); // the photo list its caller loaded
            }
            try {
                // setup runs create, start, postCreate, resume and visible in turn. Any Throwable,
                // assertion errors included, is caught below, so the loop goes on to the next
                // screen.
                Robolectric.buildActivity(cls, intent).setup();
                ShadowLooper.idleMainLooper();
                // The looper is idled both before and after the pause. Tasks posted during setup
                // run first, and then results posted back from the screen's threads during the 30
                // ms run too.
                Thread.sleep(30); // answers of the screen's own threads (offline: at once)
                ShadowLooper.idleMainLooper();
            } catch (Throwable t) {
                StringWriter w = new StringWriter();
                t.printStackTrace(new PrintWriter(w));
                String trace = w.toString();
                // Each trace is cut to its first 2000 characters so that one deep stack cannot
                // flood the final message; Math.min keeps substring in range for shorter traces.
                failed.add(cls.getSimpleName() + ": " + trace.substring(0, Math.min(2000, trace.length())));
            }
        }
        // Checked only after every screen has been tried, with the count and each screen's trace,
        // so one run reports all failures together.
        assertTrue(failed.size() + " screens failed:\n" + String.join("\n", failed), failed.isEmpty());
    }

    private static void putExtra(Intent intent, String name, Object value) {
        // Integer, Boolean, Bundle and String[] are tested before the Serializable branch. That
        // branch excludes String so that Strings reach the last overload. A value that is neither
        // Serializable nor String fails the final cast with ClassCastException.
        if (value instanceof Integer) {
            intent.putExtra(name, (Integer) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(name, (Boolean) value);
        } else if (value instanceof Bundle) {
            intent.putExtra(name, (Bundle) value);
        } else if (value instanceof String[]) {
            intent.putExtra(name, (String[]) value);
        } else if (value instanceof java.io.Serializable && !(value instanceof String)) {
            intent.putExtra(name, (java.io.Serializable) value);
        } else {
            // A null value also lands here, because instanceof is false for null, and it is stored
            // as a null String extra.
            intent.putExtra(name, (String) value);
        }
    }
}
