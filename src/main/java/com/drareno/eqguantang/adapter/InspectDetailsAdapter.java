/*
 * Lists inspection items, showing for each map its "EqName" name, "Eqbh" code and a status icon
 * chosen from the "status" string. Rows are recycled through a HolderView kept in the view tag,
 * and every bind resets the icon before choosing a new one.
 */
package com.drareno.eqguantang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drareno.eqguantang.R;

import java.util.List;
import java.util.Map;

public class InspectDetailsAdapter extends BaseAdapter {
    Context mcontext;
    private LayoutInflater mInflater;
    private List<Map<String,Object>> mData;
    /**
     * Scratch holder for the row currently being bound; it is replaced on each getView call.
     */
    public HolderView holder=null;
    @Override
    public int getCount() {
        return mData.size();
    }
	/**
	 * 自定义控件集合
	 */

	public class HolderView{
		public TextView name;
		public TextView bm;
		public ImageView img_state;

	}

	public InspectDetailsAdapter(Context context, List<Map<String,Object>> data)
	{
		this.mInflater=LayoutInflater.from(context);
		this.mcontext=context;
		this.mData=data;
	}
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not tied to the items themselves.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		// Only a fresh row is inflated and searched for its three widgets; a recycled row reuses
		// the holder in its tag.
		if(convertView==null)
		{
			holder=new HolderView();
			convertView=mInflater.inflate(R.layout.gteq_item_inspect_details, null);
			holder.name=(TextView) convertView.findViewById(R.id.lbitem);
			holder.bm=(TextView) convertView.findViewById(R.id.bmitem);
			holder.img_state=(ImageView) convertView.findViewById(R.id.img_state);

			convertView.setTag(holder);
		}
		else
		{
			holder=(HolderView)convertView.getTag();
		}
		if(mData.get(position)!=null){
			holder.name.setText((String) mData.get(position).get("EqName"));//名称
			holder.bm.setText((String) mData.get(position).get("Eqbh"));//编码
			// Status is read as a String: "1" gives the complete icon, "0" and "" the not-started
			// icon, "-1" the missed icon.
			String status = (String) mData.get(position).get("status");//状态
			// Empty or missing status shows the layout's default (not started) icon.
			holder.img_state.setImageResource(R.drawable.gteq_icon_unbegin);
			// Resetting the icon first matters for recycled rows: a row last bound with status "1"
			// and now bound to a map with an empty status would otherwise keep the complete icon.
			if (status != null && !status.equals("")) {
				// A non-numeric status throws NumberFormatException; values other than 1, 0 or -1
				// show the default icon.
				switch (Integer.parseInt(status)) {
					case 1://已完成
						holder.img_state.setImageResource(R.drawable.gteq_icon_complete);
						break;
					case 0://未开始
						holder.img_state.setImageResource(R.drawable.gteq_icon_unbegin);
						break;
					case -1://遗漏
						holder.img_state.setImageResource(R.drawable.gteq_icon_loss);
						break;

				}
			}

		}
		return convertView;
	}

}
