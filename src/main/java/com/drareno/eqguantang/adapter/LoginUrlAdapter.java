/*
 * Lists address strings, one row per map showing its "url" entry, reusing the people-row layout
 * with its delete button hidden. Rows are recycled through a HolderView kept in the view tag. A
 * tap on the address text passes the row position to the listener set with
 * setOnDetailsClickListener; with none set, the tap does nothing.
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

public class LoginUrlAdapter extends BaseAdapter {
    private Context mcontext;
    private LayoutInflater mInflater;
    private List<Map<String, Object>> mData;
    /**
     * Scratch holder for the row being bound; overwritten on every getView call.
     */
    private HolderView holder = null;
    private OnDetailsClickListener mOnDetailsClickListener = null;

    /**
     * 自定义控件集合
     */
    public class HolderView {
        public TextView tv_name;
        public ImageButton bt_del;

    }

    public LoginUrlAdapter(Context context, List<Map<String, Object>> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mcontext = context;
        this.mData = data;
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
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated and searched for its widgets; a recycled one gets its
        // holder back from the tag.
        if (convertView == null) {
            holder = new HolderView();
            convertView = mInflater.inflate(R.layout.gteq_item_popo_del_people, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.bt_del = (ImageButton) convertView.findViewById(R.id.bt_del);

            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        // 每次绑定时重新设置监听，使回收的视图使用当前位置
        holder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnDetailsClickListener != null) {
                    mOnDetailsClickListener.onClick(position);
                }
            }
        });
        // The button is hidden on every bind, not only at inflation, and this adapter sets no
        // click handler on it.
        holder.bt_del.setVisibility(View.GONE);
        if (mData.get(position) != null) {
            // The "url" value is cast to String, so it must be a String or null.
            holder.tv_name.setText((String) mData.get(position).get("url"));
        }

        return convertView;
    }

    //点击跳转事件
    public interface OnDetailsClickListener {
        void onClick(int position);
    }

    /**
     * Replaces any earlier listener; passing null stops taps reaching the caller.
     */
    public void setOnDetailsClickListener(OnDetailsClickListener mOnDetailsClickListener) {
        this.mOnDetailsClickListener = mOnDetailsClickListener;
    }

}
