/*
 * Shows a drop-down list of saved login addresses under an anchor view, 40 px down, at the full
 * given width. ShowWin builds the window and LoginUrlAdapter once, using the same layout as the
 * people delete popup, and reuses them on later calls. Picking a row passes its "url" value to
 * OnUrlDetailsListener and closes the window, which then fires OnUrlDisListener. Rows are read
 * from the caller's list ls, which the shown code does not change.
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
import com.drareno.eqguantang.adapter.LoginUrlAdapter;

import java.util.List;
import java.util.Map;

public class LoginUrlPopuwindows extends PopupWindow {
    private PopupWindow popupWindow;
    private LoginUrlAdapter adapter;
    private Context mcontext;
    private List<Map<String, Object>> ls;
    private int width = 0;
    private View view;
    private ListView list;
    private View parent;
    private OnUrlDisListener mOnUrlDisListener = null;
    private OnUrlDetailsListener mOnUrlDetailsListener=null;

    public LoginUrlPopuwindows(View parent, Context context, int width, List<Map<String, Object>> ls) {
        this.parent = parent;
        this.mcontext = context;
        this.width = width;
        this.ls = ls;
    }

    public void ShowWin() {
        if (popupWindow == null) {
            view = LayoutInflater.from(mcontext).inflate(R.layout.gteq_popu_del_id, null);
            list = (ListView) view.findViewById(R.id.list);
            popupWindow = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT, true);

            adapter = new LoginUrlAdapter(mcontext, ls);
            list.setAdapter(adapter);
            adapter.setOnDetailsClickListener(new LoginUrlAdapter.OnDetailsClickListener() {

                @Override
                public void onClick(int pos) {
                    if (mOnUrlDetailsListener != null) {
                        // Each row map is expected to hold a String under "url"; a non-String
                        // value there would fail the cast.
                        mOnUrlDetailsListener.onDetails((String) ls.get(pos).get("url"));
                    }
                   // Dismissing after the callback means onDetails runs before onDis for the same
                   // tap.
                   popupWindow.dismiss();
                }
            });
        }
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAsDropDown(parent, 0, 40);
        // Set on every ShowWin call, replacing any earlier listener; it fires on an outside touch
        // as well as after a row tap.
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                if (mOnUrlDisListener != null) {
                    mOnUrlDisListener.onDis();
                }
            }
        });

    }


    public void setOnUrlDisListener(OnUrlDisListener l) {
        mOnUrlDisListener = l;
    }


    public interface OnUrlDisListener {
        void onDis();
    }
    
    public void setOnUrlDetailsListener(OnUrlDetailsListener l){
        mOnUrlDetailsListener=l;
    }
    public interface OnUrlDetailsListener {
        void onDetails(String url);
    }
}
