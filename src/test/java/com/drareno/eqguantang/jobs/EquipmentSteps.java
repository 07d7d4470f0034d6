package com.drareno.eqguantang.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.widget.AbsListView;
import android.widget.ListView;


import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;

/** Steps the equipment job tests share: answers of pickers, list scrolling, NFC tags held to the phone. */
final class EquipmentSteps {
    private EquipmentSteps() {
    }

    /** The number of rows a list shows (footers left out), 0 without an adapter. */
    static int rows(ListView list) {
        if (list.getAdapter() == null) {
            return 0;
        }
        return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    /** What a part of the screen shows, with every row of its lists (as their adapters draw them). */
    static java.util.List<String> shown(android.view.View root) {
        java.util.List<String> out = com.drareno.eqguantang.Screen.texts(root);
        addRows(root, out);
        return out;
    }

    private static void addRows(android.view.View v, java.util.List<String> out) {
        if (v instanceof ListView && v.getVisibility() == android.view.View.VISIBLE) {
            ListView l = (ListView) v;
            for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
                out.addAll(com.drareno.eqguantang.Screen.texts(l.getAdapter().getView(i, null, l)));
            }
        } else if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                addRows(g.getChildAt(i), out);
            }
        }
    }

    /** The first view of the class under root, or null. */
    static <V extends android.view.View> V find(android.view.View root, Class<V> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                V v = find(g.getChildAt(i), cls);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The button with the text under root, or null. */
    static android.widget.Button button(android.view.View root, String text) {
        if (root instanceof android.widget.Button && text.equals(((android.widget.Button) root).getText().toString())) {
            return (android.widget.Button) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.Button b = button(g.getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** The person taps row position of a list (its view as shown). */
    static void clickRow(ListView list, int position) {
        android.view.View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            row = list.getAdapter().getView(position, null, list);
        }
        assertTrue(list.performItemClick(row, position, list.getAdapter().getItemId(position)));
        ShadowLooper.idleMainLooper();
    }

    /** The person scrolls the list to its last row and lets go. */
    static void scrollToEnd(ListView list) throws Exception {
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) f.get(list);
        int n = list.getAdapter().getCount();
        l.onScroll(list, 0, n, n);
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ShadowLooper.idleMainLooper();
    }

    /** The phone has NFC, switched on (before the screen starts). */
    static void nfcOn() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    }

    /** A tag held to the phone while the screen is in front: the foreground dispatch's intent reaches onNewIntent. */
    static void holdTag(Activity screen, Tag tag) throws Exception {
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
        Method m = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(screen, intent);
        ShadowLooper.idleMainLooper();
    }
}
