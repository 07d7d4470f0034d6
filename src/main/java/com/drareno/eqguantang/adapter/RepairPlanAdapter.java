/*
 * Feeds a ListView with one row per planned maintenance record from a list of maps, reusing
 * inflated rows through a holder kept in each row's tag. Each row shows equipment name, code,
 * model, maintenance level, staff and next date. addListData appends records and refreshes, and
 * getData returns the same live list.
 */
package com.drareno.eqguantang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drareno.eqguantang.R;

import java.util.List;
import java.util.Map;

//待维修保养
public class RepairPlanAdapter extends BaseAdapter {
    Context mcontext;
    private List<Map<String, Object>> mData;
    private LayoutInflater mInflater;
    /**
     * Reassigned on every getView call, so it refers to the row being filled.
     */
    public HolderView holder = null;


    public RepairPlanAdapter(Context context, List<Map<String, Object>> d) {
        super();
        this.mInflater = LayoutInflater.from(context);
        mcontext = context;
        mData = d;
    }

    public void addListData(List<Map<String, Object>> d) {
        // Adds to the caller's list in place, then redraws.
        mData.addAll(d);
        notifyDataSetChanged();
    }

    public List<Map<String, Object>> getData() {
        return mData;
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
        // The id is just the position, so it changes when items shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new HolderView();
            convertView = mInflater.inflate(R.layout.gteq_item_repairplan, null);

            holder.name = (TextView) convertView.findViewById(R.id.itemname);//名称
            holder.eqbm = (TextView) convertView.findViewById(R.id.itembar);//编号
            holder.ggxh = (TextView) convertView.findViewById(R.id.itemgg);//规格型号
            holder.nextdate = (TextView) convertView.findViewById(R.id.itemnextdate);//下次维修日期
            holder.lev = (TextView) convertView.findViewById(R.id.itemlev);//维修级别
            holder.status = (TextView) convertView.findViewById(R.id.itemrepairstatus);//维修状态
            holder.repairman = (TextView) convertView.findViewById(R.id.itemrepairmans);//维修人员
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        // A null map leaves a reused row showing the previous record.
        if (mData.get(position) != null) {
            holder.name.setText((String) mData.get(position).get("EqName"));//设备名称
            holder.eqbm.setText((String) mData.get(position).get("Eqbh"));//设备编号
            holder.ggxh.setText((String) mData.get(position).get("ggxh"));//设备型号
            holder.lev.setText((String) mData.get(position).get("wxjb"));//维修级别
            holder.repairman.setText((String) mData.get(position).get("wxry"));//维修人员

            // nextT must be present because toString is called on it; it is shown exactly as
            // stored.
            holder.nextdate.setText(mData.get(position).get("nextT").toString());
        }
        return convertView;
    }

    public class HolderView {

        public TextView name;
        public TextView eqbm;
        public TextView ggxh;
        public TextView nextdate;

        public TextView lev;
        public TextView status;
        public TextView repairman;


    }
}
