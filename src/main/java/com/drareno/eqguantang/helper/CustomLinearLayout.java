/*
 * LinearLayout that builds its children once from a BaseAdapter, with no scrolling and no view
 * recycling.
 */
package com.drareno.eqguantang.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class CustomLinearLayout extends LinearLayout {

    public void setCustomAdapter(BaseAdapter adapter) {

        // A null adapter is stored and nothing is added.
        mAdapter = adapter;
        if (mAdapter == null) {
            return;
        }

        fillLinearLayout();
    }

    public void fillLinearLayout() {

        int count = mAdapter.getCount();

        for (int i = 0; i < count; i++) {

            // No convertView or parent is passed, so each row is inflated fresh; child i goes to
            // index i, which keeps adapter order ahead of any children already present.
            View v = mAdapter.getView(i, null, null);
            addView(v, i);
        }
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context) {
        super(context);
    }

    private BaseAdapter mAdapter;
}
