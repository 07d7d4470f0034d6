/*
 * Feeds a ListView with one row per repair record from a list of maps, reusing inflated rows
 * through a holder kept in each row's tag. getView copies name, code, model, find time, fault
 * level, assigned and actual repair staff, and repair number into the row, then turns the numeric
 * status code into a coloured label. addListData appends records and refreshes the list, and
 * getData hands back the same live list.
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

//待维修的设备
public class RepairListAdapter extends BaseAdapter {
    Context mcontext;
    private List<Map<String, Object>> mData;
    private LayoutInflater mInflater;
    /**
     * Holds the holder getView used most recently; each call reassigns it before use.
     */
    public HolderView holder = null;


    public RepairListAdapter(Context context, List<Map<String, Object>> d) {
        super();
        this.mInflater = LayoutInflater.from(context);
        mcontext = context;
        mData = d;
    }

    public void addListData(List<Map<String, Object>> d) {
        // Appends to the caller's list itself and then redraws, so records pile up across calls.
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
            // Inflated without a parent; the holder is kept in the row's tag so a reused row skips
            // the lookups below.
            convertView = mInflater.inflate(R.layout.gteq_item_repairlist_doing, null);

            holder.name = (TextView) convertView.findViewById(R.id.itemname);//名称
            holder.eqbm = (TextView) convertView.findViewById(R.id.itembar);//编号
            holder.ggxh = (TextView) convertView.findViewById(R.id.itemgg);//规格型号
            holder.findtime = (TextView) convertView.findViewById(R.id.itemdt);//发现时间
            holder.gzlev = (TextView) convertView.findViewById(R.id.itemstatus);//故障等级
            holder.status = (TextView) convertView.findViewById(R.id.itemrepairstatus);//维修状态
            holder.repairman = (TextView) convertView.findViewById(R.id.itemrepairman);//判定维修人员
            holder.repairmans = (TextView) convertView.findViewById(R.id.itemrepairmans);//实际维修人员
            holder.bugsn = (TextView) convertView.findViewById(R.id.itembugsn);//报修单号
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        // A null map leaves a reused row showing the previous record.
        if (mData.get(position) != null) {
            holder.name.setText((String) mData.get(position).get("EqName"));//设备名称
            holder.eqbm.setText((String) mData.get(position).get("Eqbh"));//设备编号
            holder.ggxh.setText((String) mData.get(position).get("ggxh"));//设备型号
            // FindTime must be present because toString is called on it; every "T" becomes a
            // space, so an ISO-style date-time reads as date and time.
            holder.findtime.setText(mData.get(position).get("FindTime").
                    toString().replaceAll("T", " "));//发现时间

            holder.gzlev.setText((String) mData.get(position).get("BugLev"));//故障等级
            holder.repairman.setText((String) mData.get(position).get("RepairMan"));//判定维修人员
            holder.repairmans.setText((String) mData.get(position).get("RepairMans"));//实际维修人员
            holder.bugsn.setText((String) mData.get(position).get("BugSN"));//报修单号

            String status=(String) mData.get(position).get("Stutas");
            // Cleared first so a reused row drops the previous record's status when this one has
            // none.
            holder.status.setText("");
            // A non-empty status must parse as an integer; null or empty leaves the label blank.
            if (status!=null&&!status.equals("")){
                // Only 4, 5 and 6 set the status; other codes leave the status text empty.
                switch (Integer.parseInt(status)) {
                    //4:等待维修;5:维修中;6:结束待验证
                    case 4:
                        holder.status.setText("等待维修");
                        holder.status.setTextColor(mcontext.getResources().getColor(R.color.text_time));
                        break;
                    case 5:
                        holder.status.setText("维修中");
                        holder.status.setTextColor(mcontext.getResources().getColor(R.color.orange));
                        break;
                    case 6:
                        holder.status.setText("结束待验证");
                        holder.status.setTextColor(mcontext.getResources().getColor(R.color.bg_hearder));
                        break;
                }
            }
        }
        return convertView;
    }

    public class HolderView {

        public TextView name;
        public TextView eqbm;
        public TextView ggxh;
        public TextView findtime;

        public TextView gzlev;
        public TextView status;
        public TextView repairman;
        public TextView repairmans;


        public TextView bugsn;
    }
}
