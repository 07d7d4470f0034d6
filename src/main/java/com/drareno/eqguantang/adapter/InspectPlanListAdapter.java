/*
 * Lists inspection plans, filling name, time, period and period unit from each map and marking the
 * "status" with an icon and a name colour. When a row is first inflated, its layout's own name
 * colour and icon are saved in the HolderView, so every later bind can restore them before
 * applying a status. Rows are recycled through the view tag, and the context supplies the status
 * colours.
 */
package com.drareno.eqguantang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.drareno.eqguantang.R;

import java.util.List;
import java.util.Map;

public class InspectPlanListAdapter extends BaseAdapter {
    Context mcontext;
    private LayoutInflater mInflater;
    private List<Map<String,Object>> mData;
    /**
     * Scratch holder for the row being bound; overwritten on every getView call.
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
		public TextView time;
		public TextView period;
		public TextView unit;
		public ImageView img_state;
		/**
		 * Text colours the layout gave the name, captured once per inflated row so recycled rows
		 * can be put back to them.
		 */
		public ColorStateList defaultNameColor;
		/**
		 * Icon the layout gave the state image, captured the same way; it is null if the layout
		 * sets none.
		 */
		public Drawable defaultStateIcon;
	}

	public InspectPlanListAdapter(Context context, List<Map<String,Object>> data)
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		if(convertView==null)
		{
			holder=new HolderView();
			convertView=mInflater.inflate(R.layout.gteq_item_inspect_list, null);
			holder.name=(TextView) convertView.findViewById(R.id.text_name);
			holder.time=(TextView) convertView.findViewById(R.id.text_time);
			holder.period=(TextView) convertView.findViewById(R.id.text_period);
			holder.unit=(TextView) convertView.findViewById(R.id.text_unit);
			holder.img_state=(ImageView) convertView.findViewById(R.id.img_state);
			// These reads come before any status is applied, so they hold the layout's values
			// rather than a status colour.
			holder.defaultNameColor=holder.name.getTextColors();
			holder.defaultStateIcon=holder.img_state.getDrawable();

			convertView.setTag(holder);
		}
		else
		{
			holder=(HolderView)convertView.getTag();
		}
		if(mData.get(position)!=null){
			// Each value is cast to String, so the map must hold Strings or nulls under these
			// keys.
			holder.name.setText((String) mData.get(position).get("Name"));
			holder.time.setText((String) mData.get(position).get("time"));//时间
			holder.period.setText((String) mData.get(position).get("Period"));//周期
			holder.unit.setText((String) mData.get(position).get("PeriodUnit"));//周期单位
			String status = (String) mData.get(position).get("status");//状态
			// With empty or missing status, the icon and the name colour stay at the layout defaults.
			holder.img_state.setImageDrawable(holder.defaultStateIcon);
			holder.name.setTextColor(holder.defaultNameColor);
			// Example: a recycled row last bound with status "1" shows the complete icon and
			// colour; bound now to "", the two lines above return it to the saved defaults, while
			// "-1" goes on to set the missed icon and the plan_loss colour.
			if (status != null && !status.equals("")) {
				// Only 1, 0 and -1 are handled; any other number keeps the default icon and colour,
				// and non-numeric text throws.
				switch (Integer.parseInt(status)) {
					case 1://已完成
						holder.img_state.setImageResource(R.drawable.gteq_icon_complete);
						holder.name.setTextColor(mcontext.getResources().getColor(R.color.plan_complete));
						break;
					case 0://未开始
						holder.img_state.setImageResource(R.drawable.gteq_icon_unbegin);
						holder.name.setTextColor(mcontext.getResources().getColor(R.color.plan_unbegin));
						break;
					case -1://遗漏
						holder.img_state.setImageResource(R.drawable.gteq_icon_loss);
						holder.name.setTextColor(mcontext.getResources().getColor(R.color.plan_loss));
						break;

				}
			}

		}
		return convertView;
	}

}
