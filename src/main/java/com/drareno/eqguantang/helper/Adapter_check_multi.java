/*
 * Binds a list of maps to rows that each show a text label and a checkbox, reusing inflated rows
 * through a view holder kept in each view's tag.
 */
package com.drareno.eqguantang.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drareno.eqguantang.R;

import java.util.List;
import java.util.Map;

public class Adapter_check_multi extends BaseAdapter {
    private LayoutInflater mInflater = null;
    /**
     * Each map is read for a String under "name" and a Boolean under "check"; the list is the
     * caller's own, stored without copying.
     */
    private List<Map<String, Object>> mData = null;
    Context mcontext;
    /**
     * Holds the holder of the row bound most recently, overwritten on every getView call.
     */
    public HolderView holder = null;

    public Adapter_check_multi(Context context, List<Map<String, Object>> ls) {
        mInflater = LayoutInflater.from(context);
        mcontext = context;
        mData = ls;
    }

    public int getCount() {// 适配器的总数
        return mData.size();
    }

    public Object getItem(int arg0) {
        return mData.get(arg0);
    }

    public long getItemId(int position) {
        // Ids are positions, so they change when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new HolderView();
            convertView = mInflater.inflate(R.layout.gteq_item_check_multi, null);
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            holder.ck = (CheckBox) convertView.findViewById(R.id.item_check);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        // A null row leaves whatever a recycled view showed before.
        if (mData.get(position) != null) {
            holder.name.setText((String) mData.get(position).get("name"));
            holder.ck.setChecked((Boolean) mData.get(position).get("check"));
        }
        return convertView;
    }

    public class HolderView {
        public TextView name;
        public CheckBox ck;
    }
}
