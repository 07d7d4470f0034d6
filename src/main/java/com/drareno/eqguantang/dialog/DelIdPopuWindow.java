/*
 * Shows a drop-down list of people entries, where each row offers delete and details actions
 * through DelPeoplePopuAdapter. ShowWin builds the PopupWindow, the adapter and the row handlers
 * only on its first call and reuses them afterwards. Each call reapplies focus, background and the
 * dismiss listener and shows the window 40 px below parent. The caller's list ls is shared with
 * the adapter and edited in place on delete, so the caller sees the removals. Rows are read by the
 * "xm" key for the name and by "password" for details.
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

public class DelIdPopuWindow extends PopupWindow {
    /**
     * The window actually shown, created in ShowWin; all display goes through this field rather
     * than the inherited PopupWindow.
     */
    private PopupWindow popupWindow;
    private DelPeoplePopuAdapter adapter;
    private Context mcontext;
    private List<Map<String, Object>> ls;
    private int width = 0;
    private View view;
    private ListView list;
    private View parent;
    private OnDisListener mOnDisListener = null;
    private OnDelListener mOnDelListener = null;
    private OnDetailsListener mOnDetailsListener=null;

    public DelIdPopuWindow(View parent, Context context, int width, List<Map<String, Object>> ls) {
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

            adapter = new DelPeoplePopuAdapter(mcontext, ls);
            list.setAdapter(adapter);
            adapter.setOnDelClickListener(new DelPeoplePopuAdapter.OnDelClickListener() {

                @Override
                public void onClick(int pos) {
                    if (mOnDelListener != null) {
                        // The name is read before ls.remove so that it belongs to the tapped row;
                        // after removal the same index points at the next entry.
                        mOnDelListener.onDel((String) ls.get(pos).get("xm"));
                    }

                    ls.remove(pos);
                    // Refreshes the rows so the ListView matches the shortened ls.
                    adapter.notifyDataSetChanged();


                }
            });
            adapter.setOnDetailsClickListener(new DelPeoplePopuAdapter.OnDetailsClickListener() {

                @Override
                public void onClick(int pos) {
                    if (mOnDetailsListener != null) {
                        // The callback runs before dismiss, so onDetails fires before the dismiss
                        // listener's onDis.
                        mOnDetailsListener.onDetails((String) ls.get(pos).get("xm"), (String) ls.get(pos).get("password"));
                    }
                   popupWindow.dismiss();
                }
            });
        }
        popupWindow.setFocusable(true);
        // A background is set so that outside touches can dismiss the window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAsDropDown(parent, 0, 40);
        // Replaced on every ShowWin call, so only the latest dismiss listener is active.
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                if (mOnDisListener != null) {
                    mOnDisListener.onDis();
                }
            }
        });

    }


    public void setOnDisListener(OnDisListener l) {
        mOnDisListener = l;
    }


    public interface OnDisListener {
        void onDis();
    }
    
    public void setOnDetailsListener(OnDetailsListener l){
        mOnDetailsListener=l;
    }
    public interface OnDetailsListener {
        void onDetails(String name,String password);
    }
    
    public void setOnDelListener(OnDelListener l){
        mOnDelListener=l;
    }
    public interface OnDelListener {
        void onDel(String xm);
    }
}
