/*
 * Binds a list of string maps to rows inflated from gteq_item_myeqbug, showing name, number, spec,
 * time and a status from the keys EqNameX, EqbhX, ggxhX, LogTime and TJStatus. The first getView
 * for a row inflates it and caches its five TextViews in a HolderView stored as the view's tag.
 * Later calls with a recycled view read the holder back from that tag instead of searching the
 * layout again. Only the status codes -2 and -1 set a label and colour.
 */
package com.drareno.eqguantang.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drareno.eqguantang.R;

import java.util.List;
import java.util.Map;

public class Myadapter_unupload extends BaseAdapter
	{
		Context mcontext;
		/**
		 * Overwritten on every getView call, so it only refers to the row being bound at that
		 * moment.
		 */
		public HolderView holder = null;
		private List<Map<String, Object>> mData;
		private LayoutInflater mInflater;
		// 构造函数
		public Myadapter_unupload(Context context,
				List<Map<String, Object>> data)
		{
			this.mInflater = LayoutInflater.from(context);
			this.mcontext = context;
			// The list is kept as passed; a null list makes getCount throw.
			this.mData = data;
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
				holder = new HolderView();

				convertView = mInflater.inflate(R.layout.gteq_item_myeqbug,
						null);
				holder.bh = (TextView) convertView.findViewById(R.id.itembar);
		        holder.time =(TextView)convertView.findViewById(R.id.itemdt);
		        holder.name =(TextView)convertView.findViewById(R.id.itemname);
		        holder.status =(TextView)convertView.findViewById(R.id.itemstatus);
		        holder.gg=(TextView)convertView.findViewById(R.id.itemgg);
				// The tag is what the else branch relies on; a recycled view must come from this
				// adapter or the cast fails.
				convertView.setTag(holder);

			}
			else
			{
				holder = (HolderView) convertView.getTag();

			}

			// A null map at this position leaves the row's views as they were.
			if (mData.get(position) != null)
			{
				
				holder.name.setText((String) mData.get(position).get(
						"EqNameX"));

				holder.bh.setText((String) mData.get(position).get("EqbhX"));
				holder.gg.setText((String) mData.get(position).get("ggxhX"));
				holder.time.setText((String) mData.get(position).get("LogTime"));
				// A non-numeric TJStatus makes Integer.parseInt throw, so getView fails; an empty
				// or missing value skips the switch.
				String stu=(String) mData.get(position).get("TJStatus");
				if (stu!=null&&!stu.equals("")) {
					switch (Integer.parseInt(stu)) {
					case -2:
						holder.status.setText("图片上传失败");
						holder.status.setTextColor(mcontext.getResources().getColor(
								R.color.red));
						break;
					case -1:
						holder.status.setText("未上传");
						holder.status.setTextColor(mcontext.getResources().getColor(
								R.color.blue));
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
	        /**
	         * Filled once per inflated row and then reused for every later position that recycles
	         * that row.
	         */
	        public TextView name,bh,time,status,gg;
		}
	}
