/*
 * Binds a list of map rows, each read by the keys HPMC, HPBM, GGXH, CurrKc and sl, to row views
 * that each carry a delete button and a details area. getView builds or recycles a row through the
 * HolderView cache, stamps the row position on both clickable views, then fills the five texts.
 * Clicks go out as that stamped position to the listener registered through setOnDelClickListener
 * or setOnDetailsClickListener. If no listener is registered, clicks do nothing. The constructor's
 * boolean decides whether rows show the delete button.
 */
package com.drareno.eqguantang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drareno.eqguantang.R;

import java.util.List;
import java.util.Map;

public class AddRepairPJListAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied, so getCount and getView always read the caller's current
     * list.
     */
    private List<Map<String, Object>> mData;
    private LayoutInflater mInflater;
    /**
     * Overwritten on every getView call, so it only points at the holder of the most recently
     * bound row.
     */
    private HolderView holder = null;
    /**
     * Both slots use the same callback type: this one gets delete clicks, the next one gets
     * details clicks.
     */
    private OnDelClickListener mOnClickListener = null;
    private OnDelClickListener mOnClickListenerDetails = null;
    /**
     * Set only in the constructor, so applying it once when a row is first inflated also covers
     * that row's reuse.
     */
    private boolean flag;
    private Context mcontext;

    public AddRepairPJListAdapter(Context context, List<Map<String, Object>> list, boolean falg) {
        this.mInflater = LayoutInflater.from(context);
        this.mcontext = context;
        this.mData = list;
        this.flag = falg;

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
        // A new row is inflated, its views are looked up once and its listeners attached; a
        // recycled row gets all of that back from the holder in its tag.
        if (convertView == null) {
            holder = new HolderView();
            convertView = mInflater.inflate(R.layout.gteq_item_repair_addedpj, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.itemname);
            holder.tv_bar = (TextView) convertView.findViewById(R.id.itembar);
            holder.tv_gg = (TextView) convertView.findViewById(R.id.itemgg);
            holder.tv_num = (TextView) convertView.findViewById(R.id.itemnum);
            holder.tv_ednum = (TextView) convertView.findViewById(R.id.itemednum);
            holder.bt_del = (ImageButton) convertView.findViewById(R.id.bt_del);
            holder.bt_details = (LinearLayout) convertView.findViewById(R.id.bt_details);

            if (flag) {
                holder.bt_del.setVisibility(View.VISIBLE);
            } else {
                holder.bt_del.setVisibility(View.GONE);
            }
            holder.bt_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        // The tag is the Integer position set in getView, so the unboxing cast
                        // matches; the callback gets the row's current index, e.g. 3 for the
                        // fourth row.
                        mOnClickListener.onClick((Integer) v.getTag());
                    }

                }
            });
            holder.bt_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListenerDetails != null) {
                        mOnClickListenerDetails.onClick((Integer) v.getTag());
                    }

                }
            });
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        // recycled rows keep their listeners, so the current position travels in the tag
        holder.bt_del.setTag(position);
        holder.bt_details.setTag(position);
        // Values are cast to String, so an entry of another type throws ClassCastException; a null
        // row skips the text binding.
        if (mData.get(position) != null) {
            holder.tv_name.setText((String) mData.get(position).get("HPMC"));
            holder.tv_bar.setText((String) mData.get(position).get("HPBM"));
            holder.tv_gg.setText((String) mData.get(position).get("GGXH"));
            holder.tv_num.setText((String) mData.get(position).get("CurrKc"));
            holder.tv_ednum.setText((String) mData.get(position).get("sl"));

        }

        return convertView;
    }

    public void setOnDelClickListener(OnDelClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public void setOnDetailsClickListener(OnDelClickListener mOnClickListener) {
        this.mOnClickListenerDetails = mOnClickListener;
    }

    public interface OnDelClickListener {
        void onClick(int postion);
    }

    /**
     * View cache kept in each row's tag, so findViewById runs only when a row is inflated.
     */
    public class HolderView {
        public TextView tv_name;
        public TextView tv_bar;
        public TextView tv_gg;
        public TextView tv_num;
        public TextView tv_ednum;
        public ImageButton bt_del;
        private LinearLayout bt_details;
    }
}
