/*
 * Renders each map in the shared list as one check row whose input is chosen by the row's
 * "ItemLogMode" string: a two-button radio group for mode 0, a picker opened from a text label for
 * mode 1, a numeric field for mode 3 and a free text field for mode 4. Recycled row views keep one
 * HolderView, and the watchers and radio listener attached on first inflation find their row
 * through tags that getView rewrites on every call. Edits write "ItemTextValue" and, except in
 * mode 4, a "FaultTag" code back into the same maps that getData returns, and set the flag read by
 * isMod. Any other mode leaves the four layouts as the recycled view last had them.
 */
package com.drareno.eqguantang.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.CheckEditWatcher;
import com.drareno.eqguantang.helper.DecimalsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyCheckAdapter extends BaseAdapter {
	Context mcontext;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mData;
	/**
	 * Holds the row most recently bound; each getView call overwrites it, so the listeners work
	 * from the holder they were built with instead.
	 */
	public HolderView holder = null;
	private SimpleDateFormat formatter;
	private SimpleDateFormat formatter2;
	private DataBaseMethod dbMethod;
	private CheckEditWatcher cked = new CheckEditWatcher();
	/**
	 * Set by every kind of edit and never reset to false in this class.
	 */
	private boolean ismod = false;

	/**
	 * The list is kept by reference, so edits made through the rows land in the caller's maps.
	 */
	public MyCheckAdapter(Context mcontext, List<Map<String, Object>> mData) {
		mInflater = LayoutInflater.from(mcontext);
		this.mcontext = mcontext;
		this.mData = mData;
		this.formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		this.dbMethod = new DataBaseMethod(this.mcontext);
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
		System.out.println(formatter2.format(new Date(System.currentTimeMillis())));
		
		// A view gets its holder and listeners only when first inflated; each listener keeps that
		// holder, so one listener set serves every row the view is later reused for.
		if (convertView == null) {
			holder = new HolderView();
			
			convertView = mInflater.inflate(R.layout.gteq_item_check, null);
			
			holder.text_gp = (TextView) convertView.findViewById(R.id.text_gp);
			holder.text_ed = (TextView) convertView.findViewById(R.id.text_ed);
			holder.text_ed_text = (TextView) convertView
					.findViewById(R.id.text_ed_text);
			holder.text_list = (TextView) convertView
					.findViewById(R.id.text_list);

			holder.layout_ed = (LinearLayout) convertView
					.findViewById(R.id.layout_ed);
			holder.layout_ed_text = (LinearLayout) convertView
					.findViewById(R.id.layout_ed_text);
			holder.layout_gp = (LinearLayout) convertView
					.findViewById(R.id.layout_gp);
			holder.layout_list = (LinearLayout) convertView
					.findViewById(R.id.layout_list);

			holder.bt_list = (TextView) convertView
					.findViewById(R.id.item_check_list);
			holder.ed = (EditText) convertView.findViewById(R.id.item_check_ed);
			holder.ed_text = (EditText) convertView
					.findViewById(R.id.item_check_ed_text);
			holder.gp = (RadioGroup) convertView
					.findViewById(R.id.item_check_gp);
			holder.b1 = (RadioButton) convertView
					.findViewById(R.id.item_check_gp_bt1);
			holder.b2 = (RadioButton) convertView
					.findViewById(R.id.item_check_gp_bt2);
			// The tags must be set before the watchers are built, because MyTextWatcher's
			// constructor reads the ed tag.
			holder.ed_text.setTag(position);
			holder.ed.setTag(position);
			holder.gp.setTag(position);

			holder.ed_text.addTextChangedListener(new MyEdTextWatcher(holder));
			

			holder.ed.addTextChangedListener(new MyTextWatcher(holder));
			holder.gp.setOnCheckedChangeListener(new MyCheckedChangeListener(
					holder));
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
			// Retagging comes before any setText below, because setText fires the watchers, which
			// would otherwise store the new row's text into the old row.
			holder.ed_text.setTag(position);
			holder.ed.setTag(position);
			holder.gp.setTag(position);
		}
		System.out.println(formatter2.format(new Date(System.currentTimeMillis())));
		final int CurPosition = position;
		// The mode must be a String holding a number, with spaces allowed around it; a missing key
		// or non-numeric text throws here.
		int ItemLogMode = Integer.parseInt(((String) mData.get(CurPosition).get("ItemLogMode")).trim());
		switch (ItemLogMode) {
		case 0:// 文字(正常/异常)
			holder.layout_ed.setVisibility(View.GONE);
			holder.layout_gp.setVisibility(View.VISIBLE);
			holder.layout_ed_text.setVisibility(View.GONE);
			holder.layout_list.setVisibility(View.GONE);
			String TextValue_1 = "";
			String OldTextValue_1 = "";
			holder.text_gp.setText((String) mData.get(CurPosition).get("ItemName"));
			TextValue_1 = (String) mData.get(CurPosition).get("ItemTextValue");
			OldTextValue_1
			= (String) mData.get(CurPosition).get("DefaulValue");
			String SelItem = (String) mData.get(CurPosition).get("SelItems");
			// Splitting "Good/Bad" gives two labels; an empty or slash-free value yields one part
			// and falls back to the two fixed labels, and parts past the second are ignored.
			String[] strs = SelItem.split("/");
			if (strs.length > 1) {
				holder.b1.setText(strs[0]);
				holder.b2.setText(strs[1]);
			} else {
				holder.b1.setText("正常");
				holder.b2.setText("异常");
			}

			// The stored value is preferred over "DefaulValue"; checking a button fires
			// MyCheckedChangeListener, so a default that matches a label is saved as
			// "ItemTextValue" just by being shown.
			if (!(TextValue_1 == null || TextValue_1.equals(""))) {
				if (holder.b1.getText().toString()
						.equals(TextValue_1)) {
					holder.b1.setChecked(true);
				}
				if (holder.b2.getText().toString()
						.equals(TextValue_1)) {
					holder.b2.setChecked(true);
				}
			} else if (!(OldTextValue_1 == null || OldTextValue_1.equals(""))) {
				if (holder.b1.getText().toString()
						.equals(OldTextValue_1)) {
					holder.b1.setChecked(true);
				}
				if (holder.b2.getText().toString()
						.equals(OldTextValue_1)) {
					holder.b2.setChecked(true);
				}
			} else {
				// Clearing reports checkedId -1, which matches neither case in
				// MyCheckedChangeListener, so the row's data is not touched.
				holder.gp.clearCheck();
			}

			break;
		case 3:// 数字(限制格式)
			holder.layout_ed.setVisibility(View.VISIBLE);
			holder.layout_gp.setVisibility(View.GONE);
			holder.layout_ed_text.setVisibility(View.GONE);
			holder.layout_list.setVisibility(View.GONE);

			String TextValue_3 = "";
			String ItemMax = (String) mData.get(CurPosition).get("ItemMax");
			String ItemMin = (String) mData.get(CurPosition).get("ItemMin");
			String unit =(String) mData.get(CurPosition).get("Unit");
			// Both bounds must be present, since trim on a null throws.
			ItemMax = ItemMax.trim();
			ItemMin = ItemMin.trim();
			if(unit ==null || unit.equals("null")){
			    unit ="";
			}
			// With name "Pressure", min "0", max "10" and unit "MPa" the label reads
			// "Pressure(0~10) MPa".
			holder.text_ed.setText((String) mData.get(CurPosition).get("ItemName")
					+ "("
					+ ItemMin
					+ "~" + ItemMax + ") " + unit);
			 TextValue_3 = (String) mData.get(CurPosition).get("ItemTextValue");

			 String OldTextValue_3
				= (String) mData.get(CurPosition).get("DefaulValue");
			// The literal text "null" counts as empty; setText fires MyTextWatcher, so a shown
			// default is validated and saved like typed input.
			if(TextValue_3==null || TextValue_3.equals("")||TextValue_3.equals("null")){
				if(OldTextValue_3==null || OldTextValue_3.equals("")|| OldTextValue_3.equals("null")){
					OldTextValue_3="";
				}
				holder.ed.setText(OldTextValue_3);
			}else{
				
			holder.ed.setText(TextValue_3.trim());
			}		
			break;

		case 1:// 常取值
			holder.layout_ed.setVisibility(View.GONE);
			holder.layout_gp.setVisibility(View.GONE);
			holder.layout_ed_text.setVisibility(View.GONE);
			holder.layout_list.setVisibility(View.VISIBLE);

			holder.text_list.setText((String) mData.get(CurPosition).get("ItemName"));
			String TextValue_2 = "";
			String OldTextValue_2="";
			TextValue_2 = (String) mData.get(CurPosition).get("ItemTextValue");
			OldTextValue_2 = (String) mData.get(CurPosition).get("DefaulValue");
			if(TextValue_2==null ||TextValue_2.equals("")||TextValue_2.equals("null")){
				if(OldTextValue_2==null || OldTextValue_2.equals("null")){
					OldTextValue_2="";
				}
				holder.bt_list
				.setText(OldTextValue_2);
			}else{
				holder.bt_list
				.setText(TextValue_2);
			}

			// The click listener is replaced on every bind, so it always offers the options of the
			// row now shown.
			final String[] items = ((String) mData.get(CurPosition).get("SelItems"))
					.split("/");
			holder.bt_list.setTag(CurPosition);
			holder.bt_list.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// The row is read from the tag at click time, not from the position captured
					// when the listener was made.
					int thisposition = (Integer) v.getTag();
					final int CurPosition = thisposition;

					AlertDialog.Builder builder = new AlertDialog.Builder(
							mcontext);
					// Passing -1 opens the list with no choice preselected.
					builder.setSingleChoiceItems(items, -1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// v is the clicked label, and findViewById on a view returns
									// the view itself when its id matches, so btn is that label.
									TextView btn = (TextView) v
											.findViewById(R.id.item_check_list);

									mData.get(CurPosition).put("ItemTextValue",
											items[which]);
									// An option starting with "*" marks a fault, e.g. "*Leak"
									// gives FaultTag 1 and grey text; an empty option, as from
									// "A//B", makes substring throw.
									if (items[which].substring(0, 1).equals("*")) {
										mData.get(CurPosition).put("FaultTag", 1);
										btn.setTextColor(mcontext
												.getResources().getColor(
														R.color.grey_mid));
									} else {
										mData.get(CurPosition).put("FaultTag", 0);
										btn.setTextColor(mcontext
												.getResources().getColor(
														R.color.orange));
									}
									btn.setText(items[which]);
									ismod = true;
									dialog.dismiss();
								}
							});
					builder.create().show();

				}

			});
			break;

		case 4:// 备注文字
			holder.layout_ed.setVisibility(View.GONE);
			holder.layout_gp.setVisibility(View.GONE);
			holder.layout_list.setVisibility(View.GONE);
			holder.layout_ed_text.setVisibility(View.VISIBLE);
			holder.text_ed_text.setText((String) mData.get(CurPosition).get("ItemName"));
			String TextValue_4 = "";
			String OldTextValue_4="";
			TextValue_4 = (String) mData.get(CurPosition).get("ItemTextValue");
			OldTextValue_4 = (String) mData.get(CurPosition).get("DefaulValue");
			if(TextValue_4==null ||TextValue_4.equals("")||TextValue_4.equals("null")){
				if(OldTextValue_4==null|| OldTextValue_4.equals("null")){
					OldTextValue_4="";
				}
				// setText fires MyEdTextWatcher, which stores the trimmed text as "ItemTextValue".
				holder.ed_text
				.setText(OldTextValue_4);
			}else{
				holder.ed_text
				.setText(TextValue_4);
			}
			
			break;
		}

		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public boolean isMod() {
		return ismod;
	}

	// 填入项目数据监听
	class MyTextWatcher implements TextWatcher {
		private int position = 0;
		HolderView viewHolder;

		public MyTextWatcher(HolderView viewHolder) {
			this.viewHolder = viewHolder;
			// The field's tag was set in getView before this watcher was created.
			position = (Integer) viewHolder.ed.getTag();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 视图复用后行号会变,取当前标记的行
			position = (Integer) viewHolder.ed.getTag();
			// With min "0" and max "10", input "-1" gives FaultTag 2, "12" gives 3 and "5" gives
			// 0; empty input or a bound that is not numeric skips that comparison.
			String ItemMax = (String) mData.get(position).get("ItemMax");
			String ItemMin = (String) mData.get(position).get("ItemMin");
			ItemMax = ItemMax.trim();
			ItemMin = ItemMin.trim();
			try {
				if (!(ItemMin == null || ItemMin.equals(""))
						&& !s.toString().equals("")
						&& DecimalsHelper.isNumeric(ItemMin)
						&& Double.parseDouble(s.toString()) < Double
								.parseDouble(ItemMin)) {// 小于
					mData.get(position).put("FaultTag", 2);
					viewHolder.ed.setTextColor(Color.RED);
				} else if (!(ItemMax == null || ItemMax.equals(""))
						&& !s.toString().equals("")
						&& DecimalsHelper.isNumeric(ItemMax)
						&& Double.parseDouble(s.toString()) > Double
								.parseDouble(ItemMax)) {// 大于
					viewHolder.ed.setTextColor(Color.RED);
					mData.get(position).put("FaultTag", 3);
				} else {
					mData.get(position).put("FaultTag", 0);
					viewHolder.ed.setTextColor(Color.BLACK);
				}
			} catch (NumberFormatException e) {
				// Text such as "-" or "." fails to parse and clears the field; the nested call
				// sees empty text and sets FaultTag 0 and black.
				viewHolder.ed.setText("");
				return;
			}
			// This is skipped once the catch clears the field, so the "" stored by the nested
			// call stands.
			mData.get(position).put("ItemTextValue",
					s.toString());
			ismod = true;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any apostrophe is deleted where it stands, one per pass as the watcher re-enters.
			int l = s.toString().indexOf("'");
			if (l > -1) {
				// The delete fires onTextChanged again, so "ItemTextValue" is rewritten without
				// the apostrophe.
				s.delete(l, l + 1);
			}
		}
	}
	
	// 添加项目数据改变监听
		class MyEdTextWatcher implements TextWatcher {
			HolderView viewHolder;

			public MyEdTextWatcher(HolderView viewHolder) {
				this.viewHolder = viewHolder;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				int l = s.toString().indexOf("'");

				// Blank or whitespace-only text is stored as "", so clearing the field clears
				// "ItemTextValue".
				if (l > -1) {
					// Deleting re-enters this method, and only the pass that finds no apostrophe
					// stores the value.
					s.delete(l, l + 1);
				} else {
					int CurPosition = (Integer) viewHolder.ed_text.getTag();
					mData.get(CurPosition).put("ItemTextValue",
							s.toString().trim());
					ismod = true;
					
				
				}
			}
		}
	/**
	 * RadioGroup点击事件
	 */
	class MyCheckedChangeListener implements
			android.widget.RadioGroup.OnCheckedChangeListener {
		HolderView viewHolder;

		public MyCheckedChangeListener(HolderView vh) {
			viewHolder = vh;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The row comes from the group's tag, which getView rewrites on each bind.
			int tag = (Integer) viewHolder.gp.getTag();
			// The first button always means no fault (0) and the second a fault (1), whatever
			// labels "SelItems" gave them.
			switch (checkedId) {
			case R.id.item_check_gp_bt1:
				ismod = true;
				mData.get(tag).put("FaultTag", 0);
				mData.get(tag).put("ItemTextValue",
						viewHolder.b1.getText().toString());
				break;
			case R.id.item_check_gp_bt2:
				ismod = true;
				mData.get(tag).put("FaultTag", 1);
				mData.get(tag).put("ItemTextValue",
						viewHolder.b2.getText().toString());
				break;
			}
		}

	}

	/**
	 * Returns the live list, so callers see every edit made through the rows.
	 */
	public List<Map<String, Object>> getData() {
		return mData;
	}

	public class HolderView {
		public TextView bt_list;
		// 填入项目
		public EditText ed;
		public EditText ed_text;
		// 正常或者有问题
		public RadioGroup gp;
		public TextView text_gp;
		public TextView text_ed;
		public TextView text_ed_text;
		public TextView text_list;
		public LinearLayout layout_ed;
		public LinearLayout layout_ed_text;
		public LinearLayout layout_gp;
		public LinearLayout layout_list;

		public RadioButton b1;
		public RadioButton b2;
	}

}
