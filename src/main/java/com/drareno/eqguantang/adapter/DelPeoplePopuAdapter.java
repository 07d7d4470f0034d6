/*
 * Shows a list of people, one row per map, with the name taken from the map's "xm" entry and a
 * delete button beside it. getView inflates or reuses a row, keeps its widgets in a HolderView
 * stored as the view's tag, then binds the name and both click handlers. A tap on the delete
 * button or on the name passes the row position to whichever listener was registered through the
 * matching setter; with none set, the tap does nothing.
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

public class DelPeoplePopuAdapter extends BaseAdapter{
    private  Context mcontext;
    private LayoutInflater mInflater;
    /**
     * The list is kept by reference, so changes the caller makes to it show after
     * notifyDataSetChanged.
     */
    private List<Map<String,Object>> mData;
    /**
     * Scratch slot for the holder of the row being bound; it is overwritten on every getView call
     * and carries nothing between rows.
     */
    private HolderView holder=null;
    private OnDelClickListener mOnClickListener=null;
    private OnDetailsClickListener mOnDetailsClickListener=null;
    /**
     * 自定义控件集合
     */
    public class HolderView{
        public TextView tv_name;
        public ImageButton bt_del;

    }

    public DelPeoplePopuAdapter(Context context, List<Map<String,Object>> data)
    {
        this.mInflater=LayoutInflater.from(context);
        this.mcontext=context;
        this.mData=data;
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
        // The position doubles as the id, so ids shift when rows are inserted or removed above.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {


        // A null convertView means there is no row to recycle, so one is inflated and its widgets
        // are looked up once; recycled rows get them back from the tag.
        if(convertView==null)
        {
            holder=new HolderView();
            convertView=mInflater.inflate(R.layout.gteq_item_popo_del_people, null);
            holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
            holder.bt_del=(ImageButton) convertView.findViewById(R.id.bt_del);

            convertView.setTag(holder);
        }
        else
        {
            holder=(HolderView)convertView.getTag();
        }
        // 每次绑定时重新设置监听，使回收的视图使用当前位置
        holder.bt_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(position);
                }
            }
        });
        holder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnDetailsClickListener != null) {
                    mOnDetailsClickListener.onClick(position);
                }
            }
        });

        if(mData.get(position)!=null){
            // The "xm" value is cast to String, so it must be a String or null; any other type
            // throws ClassCastException.
            holder.tv_name.setText((String) mData.get(position).get("xm"));
        }
        return convertView;
    }
    //点击删除事件
    public interface OnDelClickListener {
         void onClick(int position);
    }
    /**
     * Replaces any earlier listener; passing null turns delete taps off.
     */
    public void setOnDelClickListener(OnDelClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }
    //点击跳转事件
    public interface OnDetailsClickListener {
        void onClick(int position);
    }
    public void setOnDetailsClickListener(OnDetailsClickListener mOnDetailsClickListener){
        this.mOnDetailsClickListener=mOnDetailsClickListener;
    }

}
