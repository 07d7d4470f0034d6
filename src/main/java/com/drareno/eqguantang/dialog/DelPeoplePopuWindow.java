/*
 * Shows a drop-down list for removing people entries, where rows come from the shared list ls
 * through DelPeoplePopuAdapter and a delete tap removes that row in place. When the window closes,
 * the whole remaining list goes back through OnDisListener.getData. Closing happens on an outside
 * touch, or when the last row is deleted. ShowWin creates the window once, at half the given
 * width, and reuses it on later calls.
 */
package com.drareno.eqguantang.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.adapter.DelPeoplePopuAdapter;

import java.util.List;
import java.util.Map;

public class DelPeoplePopuWindow {
    private PopupWindow popupWindow;
    private DelPeoplePopuAdapter adapter;
    private Context mcontext;
    private List<Map<String, Object>> ls;
    private int width = 0;
    private int height = 0;
    private View view;
    private ListView list;
    private View parent;
    private OnDisListener mOnDisListener = null;

    public DelPeoplePopuWindow(View parent, Context context, int width, int height, List<Map<String, Object>> ls) {
        this.parent = parent;
        this.mcontext = context;
        this.width = width;
        this.height = height;
        this.ls = ls;
    }


    public void ShowWin() {
        if (popupWindow == null) {
            view = LayoutInflater.from(mcontext).inflate(R.layout.gteq_popu_delpeople, null);
            list = (ListView) view.findViewById(R.id.list);
            // Half the width passed in; for example, 720 gives a 360 px wide window.
            popupWindow = new PopupWindow(view, width / 2, LayoutParams.WRAP_CONTENT, true);

            adapter = new DelPeoplePopuAdapter(mcontext, ls);
            list.setAdapter(adapter);
            adapter.setOnDelClickListener(new DelPeoplePopuAdapter.OnDelClickListener() {

                @Override
                public void onClick(int pos) {
                    ls.remove(pos);
                    adapter.notifyDataSetChanged();
                    // Deleting the last row closes the window, which in turn calls getData with
                    // the now empty list.
                    if (ls == null || ls.size() == 0) {
                        popupWindow.dismiss();
                    }
                }
            });
        }
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // The negative y offset shifts the window 10 px up, so it overlaps the anchor's bottom
        // edge.
        popupWindow.showAsDropDown(parent, 0, -10);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (mOnDisListener != null) {
                    mOnDisListener.getData(ls);
                }
            }
        });

    }


    public void setOnDisListener(OnDisListener l) {
        mOnDisListener = l;
    }


    public interface OnDisListener {
        void getData(List<Map<String, Object>> dls);
    }
}
