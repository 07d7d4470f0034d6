/*
 * Binds upload records to rows inflated from gteq_item_myeqbug_web, reading the keys EqName, Eqbh,
 * ggxh, LogTime and Stutas. The list can grow: addListData appends to it and asks the list view to
 * redraw, and getData hands back the same list. Rows are recycled through a HolderView kept in
 * each row's tag, as in the other list adapter. Stutas codes 0 to 8 each map to a fixed label and
 * colour.
 */
package com.drareno.eqguantang.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drareno.eqguantang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Myadapter_upload extends BaseAdapter
	{
		Context mcontext;
		public HolderView holder = null;
		private List<Map<String, Object>> mData;
		private LayoutInflater mInflater;
		// 构造函数
		public Myadapter_upload(Context context,
				List<Map<String, Object>> data)
		{
			this.mInflater = LayoutInflater.from(context);
			this.mcontext = context;
			this.mData = data;
			// A null list is replaced by an empty one so getCount, getView and addListData work
			// before any data arrives.
			if (mData==null) {
				mData=new ArrayList<Map<String,Object>>();
			}
		}

		//添加数据
		public void addListData(List<Map<String,Object>> dbto){
			// New rows go after the existing ones, so rows already shown keep their positions;
			// notifyDataSetChanged then makes the list view call getCount and getView again.
			mData.addAll(dbto);//追加到已有数据之后
			this.notifyDataSetChanged();
		}
		//返回数据
		public List<Map<String,Object>> getData(){
			// Returns the adapter's own list, so changes a caller makes are shown only after
			// notifyDataSetChanged.
			return mData;
		}
		// 获取数据集中有多少项数据
		@Override
		public int getCount()
		{
			return mData.size();
		}

		// 数据集中的某项数据对象
		@Override
		public Object getItem(int position)
		{
			return mData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		// 获取一个在数据集中指定索引的视图来显示数据
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			if (convertView == null)
			{
				// Only a fresh row gets a new holder; its five views are looked up once here.
				holder = new HolderView();

				convertView = mInflater.inflate(R.layout.gteq_item_myeqbug_web,
						null);
				holder.bh = (TextView) convertView.findViewById(R.id.itembar);
		        holder.time =(TextView)convertView.findViewById(R.id.itemdt);
		        holder.name =(TextView)convertView.findViewById(R.id.itemname);
		        holder.status =(TextView)convertView.findViewById(R.id.itemstatus);
		        holder.gg=(TextView)convertView.findViewById(R.id.itemgg);
				// getView stores the holder in the row so the else branch can fetch it when the
				// list view passes this row back.
				convertView.setTag(holder);

			}
			else
			{
				holder = (HolderView) convertView.getTag();

			}

			// A null map leaves the row's views as they were.
			if (mData.get(position) != null)
			{
				
				holder.name.setText((String) mData.get(position).get(
						"EqName"));

				holder.bh.setText((String) mData.get(position).get("Eqbh"));
				holder.gg.setText((String) mData.get(position).get("ggxh"));
				
				holder.time.setText((String) mData.get(position).get("LogTime"));
				String stu=(String) mData.get(position).get("Stutas");
				// The value must parse as an integer, or getView throws. Codes outside 0..8 show
				// no status.
				holder.status.setText("");
				if (stu!=null&&!stu.equals("")) {
					// For example, "4" shows 需要立刻维修 in R.color.red, and "0", "3" and "7" share the
					// same violet colour; Color.rgb builds an opaque colour from the three
					// channels.
					switch (Integer.parseInt(stu)) {
					case 0:
						holder.status.setText("新故障");
						holder.status.setTextColor(Color.rgb(102, 102, 255));
						break;
					case 1:
						holder.status.setText("审核中");
						holder.status.setTextColor(Color.rgb(51, 102, 0));
						break;
					case 2:
						holder.status.setText("暂不处理");
						holder.status.setTextColor(Color.rgb(204, 204, 255));
						break;
					case 3:
						holder.status.setText("列入计划");
						holder.status.setTextColor(Color.rgb(102, 102, 255));
						break;
					case 4:
						holder.status.setText("需要立刻维修");
						// The colour resource is resolved through the context given to the
						// constructor.
						holder.status.setTextColor(mcontext.getResources().getColor(
								R.color.red));
						break;
					case 5:
						holder.status.setText("维修中");
						holder.status.setTextColor(mcontext.getResources().getColor(
								R.color.blue));
						break;
					case 6:
						holder.status.setText("结束待验证");
						holder.status.setTextColor(mcontext.getResources().getColor(
								R.color.greed));
						break;
					case 7:
						holder.status.setText("验证结束");
						holder.status.setTextColor(Color.rgb(102, 102, 255));
						break;
					case 8:
						holder.status.setText("否决");
						holder.status.setTextColor(Color.rgb(102, 102, 102));
						break;
					default:
						break;
					}
				}
			}
			return convertView;
		}

		// 性能优化
		public class HolderView
		{
	        public TextView name,bh,time,status,gg;
		}
	}
