/*
 * Binds a list of string-keyed maps, one per maintenance-plan entry, to rows of the upkeep-plan
 * layout. The caller's list is kept by reference: addListData appends to it and redraws. getView
 * reuses rows through a HolderView stored as each row's tag.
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

public class UpKeepPlanAdapter extends BaseAdapter {
    Context mcontext;
    private LayoutInflater mInflater;
    private List<Map<String, Object>> mData;
    /**
     * Overwritten on every getView call, so it refers only to the row bound last.
     */
    public HolderView holder = null;

    public UpKeepPlanAdapter(Context Context, List<Map<String, Object>> mInputData) {
        this.mInflater = LayoutInflater.from(Context);
        this.mcontext = Context;
        this.mData = mInputData;
    }
    /**
     * Appends to the existing list instead of replacing it, then asks the attached view to redraw.
     */
    public void addListData(List<Map<String, Object>> mInputData) {
        this.mData.addAll(mInputData);
        this.notifyDataSetChanged();
    }
    public List<Map<String, Object>> getData() {
        return this.mData;
    }

    /**
     * Caches the seven TextViews of one row so recycled rows skip findViewById.
     */
    public class HolderView {
        public TextView name;
        public TextView eqbm;
        public TextView ggxh;
        public TextView lev;
        public TextView status;
        public TextView nextdate;
        public TextView repairman;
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
        // The position doubles as the id, so ids follow list order rather than record identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates and looks up views only when no recycled row is given, then stores the holder
        // as the tag.
        if (view == null) {
            holder = new HolderView();
            //view是根据xml文件R.layout.gteq_item_upkeeppplan转换过来的
            view = mInflater.inflate(R.layout.gteq_item_upkeeppplan, null);
            holder.name = (TextView) view.findViewById(R.id.itemname);
            holder.eqbm = (TextView) view.findViewById(R.id.itembar);
            holder.ggxh = (TextView) view.findViewById(R.id.itemgg);
            holder.lev = (TextView) view.findViewById(R.id.itemlev);
            holder.status = (TextView) view.findViewById(R.id.itemrepairstatus);
            holder.repairman = (TextView) view.findViewById(R.id.itemrepairmans);
            holder.nextdate = (TextView) view.findViewById(R.id.itemnextdate);
            view.setTag(holder);
        } else {
            //如果convertView有被实例化的话
            holder = (HolderView) view.getTag();//把holder直接从内存中读取出来，使用从而提高运行效率避免重复实例化
        }

        // Text fields are cast to String and throw ClassCastException on other types; nextT goes
        // through toString instead, so it may hold any object, such as a number.
        if (mData.get(position) != null) {
            holder.name.setText((String) mData.get(position).get("EqName"));
            holder.eqbm.setText((String) mData.get(position).get("Eqbh"));
            holder.ggxh.setText((String) mData.get(position).get("ggxh"));
            holder.lev.setText((String) mData.get(position).get("wxjb"));
            holder.repairman.setText((String) mData.get(position).get("wxry"));
            holder.nextdate.setText(mData.get(position).get("nextT").toString());
        }

        return view;
    }
}
