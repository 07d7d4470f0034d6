/*
 * Lists people held as map rows, showing each row's xm entry next to a delete button. getView
 * recycles rows through HolderView. The click handler attached at inflation reads the position
 * stored in the button's tag and passes it to the listener set through setOnDelClickListener. If
 * no listener is set, clicks do nothing.
 */
package com.drareno.eqguantang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drareno.eqguantang.R;

import java.util.List;
import java.util.Map;

public class DelPeopleAdapter extends BaseAdapter {

    /**
     * Kept by reference; the adapter itself never copies or changes it.
     */
    private List<Map<String, Object>> mData;
    private LayoutInflater mInflater;
    private HolderView holder = null;
    private OnDelClickListener mOnClickListener = null;
    private Context mcontext;

    public DelPeopleAdapter(Context context, List<Map<String, Object>> list) {
        this.mInflater = LayoutInflater.from(context);
        this.mcontext = context;
        this.mData = list;

    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new HolderView();
            convertView = mInflater.inflate(R.layout.gteq_item_del_people, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.bt_del = (ImageButton) convertView.findViewById(R.id.bt_del);
            holder.bt_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        // The tag is the boxed position set in getView, e.g. 2 for the third row,
                        // which the callback can use to index the same list.
                        mOnClickListener.onClick((Integer) v.getTag());
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        // recycled rows keep their listener, so the current position travels in the tag
        holder.bt_del.setTag(position);
        if (mData.get(position) != null) {
            // The value is cast to String, so an xm entry of another type throws
            // ClassCastException.
            holder.tv_name.setText((String) mData.get(position).get("xm"));
        }
        return convertView;
    }

    public void setOnDelClickListener(OnDelClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public interface OnDelClickListener {
        void onClick(int postion);
    }

    public class HolderView {
        public TextView tv_name;
        public ImageButton bt_del;
    }
}
