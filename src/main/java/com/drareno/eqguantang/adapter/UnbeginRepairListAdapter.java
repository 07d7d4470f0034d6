/*
 * Binds a list of string-keyed maps, one per record, to rows of the repair-list layout. The list
 * passed to the constructor is kept by reference: addListData appends to it and redraws, and
 * getData hands back that same live list. getView reuses recycled rows through a HolderView kept
 * as the row's tag. It then copies each map value into its TextView and turns the numeric status
 * code into a coloured label.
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

public class UnbeginRepairListAdapter extends BaseAdapter {
    Context mcontext;
    private LayoutInflater mInflater;
    private List<Map<String, Object>> mData;
    /**
     * Holds whichever row getView bound most recently and is overwritten on every call, so it says
     * nothing about any particular row.
     */
    public HolderView holder = null;

    public UnbeginRepairListAdapter(Context Context, List<Map<String, Object>> mInputData) {
        this.mInflater = LayoutInflater.from(Context);
        this.mcontext = Context;
        this.mData = mInputData;
    }
    /**
     * Appends rather than replaces, so rows already shown stay in place; the constructor's list
     * must therefore support addAll.
     */
    public void addListData(List<Map<String, Object>> mInputData) {
        this.mData.addAll(mInputData);
        this.notifyDataSetChanged();
    }
    //获取当前的数据
    public List<Map<String, Object>> getData(){
        return this.mData;
    }


    /**
     * Caches the eight TextViews of one inflated row so that a recycled row skips findViewById.
     */
    public class HolderView {
        public TextView name;
        public TextView eqbm;
        public TextView ggxh;
        public TextView findtime;
        public TextView gzlev;
        public TextView status;
        public TextView repairman;
        public TextView bugsn;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A null convertView means no recycled row is on offer, so a row is inflated and its views
        // are looked up once; setTag then saves the holder for later reuse.
        if (view == null) {
            holder = new HolderView();
            //view是根据xml文件R.layout.gteq_item_repairlist_unbegin转换过来的
            view = mInflater.inflate(R.layout.gteq_item_repairlist_unbegin, null);
            //然后将这View实体的控件全部找出
            holder.name = (TextView) view.findViewById(R.id.itemname);
            holder.eqbm = (TextView) view.findViewById(R.id.itembar);
            holder.ggxh = (TextView) view.findViewById(R.id.itemgg);
            holder.findtime = (TextView) view.findViewById(R.id.itemdt);
            holder.gzlev = (TextView) view.findViewById(R.id.itemstatus);
            holder.status = (TextView) view.findViewById(R.id.itemrepairstatus);
            holder.repairman = (TextView) view.findViewById(R.id.itemrepairman);
            holder.bugsn = (TextView) view.findViewById(R.id.itembugsn);
            view.setTag(holder);

        } else {
            //如果convertView有被实例化的话
            holder = (HolderView) view.getTag();//把holder直接从内存中读取出来，使用从而提高运行效率避免重复实例化
        }

        // Each value is cast to String, so a non-String entry such as an Integer throws
        // ClassCastException.
        if (mData.get(position) != null) {
            holder.name.setText((String) mData.get(position).get("EqName"));
            holder.eqbm.setText((String) mData.get(position).get("Eqbh"));
            holder.ggxh.setText((String) mData.get(position).get("ggxh"));
            holder.findtime.setText((String) mData.get(position).get("FindTime"));
            holder.gzlev.setText((String) mData.get(position).get("BugLev"));
            holder.repairman.setText((String) mData.get(position).get("RepairMan"));
            holder.bugsn.setText((String) mData.get(position).get("BugSN"));
            String stutas = (String) mData.get(position).get("Stutas");
            // Only 4 and 5 set a status text; any other number leaves it blank, and a
            // non-numeric value throws NumberFormatException.
            holder.status.setText("");
            // The label is cleared just before this check because a recycled row may still show
            // the previous row's status. A null or empty code skips parsing; "5" parses to 5 and
            // shows the orange under-repair label.
            if (stutas != null && !stutas.equals("")) {
                switch (Integer.parseInt(stutas)) {
                    case 4:
                        holder.status.setText("等待维修");
                        holder.status.setTextColor(mcontext.getResources().getColor(R.color.text_time));
                        break;
                    case 5:
                        holder.status.setText("维修中");
                        holder.status.setTextColor(mcontext.getResources().getColor(R.color.orange));
                        break;
                    default:
                        break;
                }
            }
        }

        return view;
    }
}
