/*
 * Feeds a ListView with fault records, one row per map, reusing rows through a holder kept in each
 * row's tag. For name, code and model it reads the plain key when the map has it and otherwise the
 * same key with an X suffix, so maps of either shape can share the list. The numeric status
 * becomes a coloured label, and addListData appends further records and refreshes.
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

//新故障和处理中设备
public class UnCheckRepairListAdapter extends BaseAdapter {
    Context mcontext;
    private List<Map<String, Object>> mData;
    private LayoutInflater mInflater;
    /**
     * Reassigned on every getView call, so it refers to the row being filled.
     */
    public HolderView holder = null;


    public UnCheckRepairListAdapter(Context context, List<Map<String, Object>> d) {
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
            convertView = mInflater.inflate(R.layout.gteq_item_eqbuglist_uncheck, null);

            holder.name = (TextView) convertView.findViewById(R.id.itemname);//名称
            holder.eqbm = (TextView) convertView.findViewById(R.id.itembar);//编号
            holder.ggxh = (TextView) convertView.findViewById(R.id.itemgg);//规格型号
            holder.findtime = (TextView) convertView.findViewById(R.id.itemdt);//发现时间
            holder.gzlev = (TextView) convertView.findViewById(R.id.itemstatus);//故障等级
            holder.status = (TextView) convertView.findViewById(R.id.itemrepairstatus);//维修状态
            holder.bugsn = (TextView) convertView.findViewById(R.id.itembugsn);//报修单号
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        if (mData.get(position) != null) {
            // containsKey picks the source, so a map holding only EqNameX shows that value. The
            // chosen key must hold a non-null value, since toString is called on it.
            holder.name.setText(mData.get(position).containsKey("EqName")?
                    mData.get(position).get("EqName").toString():
                    mData.get(position).get("EqNameX").toString());//设备名称
            holder.eqbm.setText(mData.get(position).containsKey("Eqbh")?
                    mData.get(position).get("Eqbh").toString():
                    mData.get(position).get("EqbhX").toString());//设备编号
            holder.ggxh.setText(mData.get(position).containsKey("ggxh")?
                    mData.get(position).get("ggxh").toString():
                    mData.get(position).get("ggxhX").toString());//设备型号

            // FindTime is cast, so it must be a String; it is shown unchanged.
            holder.findtime.setText((String) mData.get(position).get("FindTime"));//发现时间

            holder.gzlev.setText((String) mData.get(position).get("BugLev"));//故障等级
            holder.bugsn.setText((String) mData.get(position).get("BugSN"));//报修单号

            String status=(String) mData.get(position).get("Stutas");
            // Cleared first so a reused row drops the previous record's status when this one has
            // no mapped code.
            holder.status.setText("");
            // A non-empty status must parse as an integer; null or empty leaves the label blank.
            if (status!=null&&!status.equals("")){
                // 0 and 1 both show as a new fault. Other codes show no status text.
                switch (Integer.parseInt(status)) {
                    //0,1:新故障;4:等待维修;5:维修中
                    case 0:
                    case 1:
                        holder.status.setText("新故障");
                        holder.status.setTextColor(mcontext.getResources().getColor(R.color.bg_hearder));
                        break;
                    case 4:
                        holder.status.setText("等待维修");
                        holder.status.setTextColor(mcontext.getResources().getColor(R.color.text_time));
                        break;
                    case 5:
                        holder.status.setText("维修中");
                        holder.status.setTextColor(mcontext.getResources().getColor(R.color.orange));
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

        public TextView bugsn;
    }
}
