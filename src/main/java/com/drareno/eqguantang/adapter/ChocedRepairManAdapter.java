/*
 * Lists chosen repair workers held as map rows, showing name, work begin, work end and work hours
 * from the keys xm, WorkBegin, WorkEnd and WorkHour. getView recycles rows through HolderView and
 * writes the row position into the tags of the delete button and the details area. The click
 * handlers attached at inflation read that tag back and pass it to the listener set through
 * setOnDelClickListener or setOnDetailsClickListener. If no listener is set, the click is ignored.
 * The constructor flag decides whether rows show the delete button.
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

public class ChocedRepairManAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied.
     */
    private List<Map<String, Object>> mData;
    private LayoutInflater mInflater;
    /**
     * Overwritten on every getView call, so it refers only to the holder of the last bound row.
     */
    private HolderView holder = null;
    private OnRepairManDelClickListener mOnClickListener = null;
    private OnRepairManDelClickListener mOnClickListenerDetails = null;
    private boolean flag;
    private Context mcontext;

    public ChocedRepairManAdapter(Context context, List<Map<String, Object>> list, boolean falg) {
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
        if (convertView == null) {
            holder = new HolderView();
            convertView = mInflater.inflate(R.layout.gteq_item_person_choce, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_begin = (TextView) convertView.findViewById(R.id.tv_begin);
            holder.tv_end = (TextView) convertView.findViewById(R.id.tv_end);
            holder.tv_times = (TextView) convertView.findViewById(R.id.tv_times);
            holder.bt_del = (ImageButton) convertView.findViewById(R.id.bt_del);
            holder.bt_details = (LinearLayout) convertView.findViewById(R.id.bt_details);

            // flag changes only in the constructor, so setting visibility once at inflation also
            // covers recycled rows.
            if (flag) {
                holder.bt_del.setVisibility(View.VISIBLE);
            } else {
                holder.bt_del.setVisibility(View.GONE);
            }
            holder.bt_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        // Parses the tag's text instead of casting it, so any tag whose string
                        // form is an integer works; the tag set in getView is the boxed position.
                        mOnClickListener.onClick(Integer.parseInt(v.getTag().toString()));
                    }

                }
            });
            holder.bt_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListenerDetails != null) {
                        mOnClickListenerDetails.onClick(Integer.parseInt(v.getTag().toString()));
                    }

                }
            });
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        // The listeners live as long as the row does, so the tags must be refreshed on every bind;
        // otherwise clicks would report the position the row was first inflated for.
        holder.bt_details.setTag(position);
        holder.bt_del.setTag(position);
        if (mData.get(position) != null) {
            // Values are cast to String, so an entry of another type in the map throws
            // ClassCastException.
            holder.tv_name.setText((String) mData.get(position).get("xm"));
            holder.tv_begin.setText((String) mData.get(position).get("WorkBegin"));
            holder.tv_end.setText((String) mData.get(position).get("WorkEnd"));
            holder.tv_times.setText((String) mData.get(position).get("WorkHour"));
        }

        return convertView;
    }

    public void setOnDelClickListener(OnRepairManDelClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public void setOnDetailsClickListener(OnRepairManDelClickListener mOnClickListener) {
        this.mOnClickListenerDetails = mOnClickListener;
    }

    /**
     * Receives the clicked row's position for both the delete and the details actions.
     */
    public interface OnRepairManDelClickListener {
        void onClick(int postion);
    }

    public class HolderView {
        public TextView tv_name;
        public TextView tv_begin;
        public TextView tv_end;
        public TextView tv_times;
        public ImageButton bt_del;
        public LinearLayout bt_details;
    }
}
