/*
 * Shows a list of text items in a drop-down popup below an anchor and passes the tapped item's
 * text back. ShowWin builds the window and the list on its first call, so setAdapter must come
 * after it: before then the list field is null and the data is ignored. Tapping a row closes the
 * popup first, then reads that row's "ItemV" value from the list given to setAdapter and hands it
 * to the item listener. Every dismissal, by tap or by outside touch, also reaches the dismiss
 * listener.
 */
package com.drareno.eqguantang.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SimpleAdapter;

import com.drareno.eqguantang.R;

import java.util.List;
import java.util.Map;

public class ReasonPopuwindow {
	private PopupWindow popupWindow;
	private View view;
	private Context mcontext;
	private ListView list;
	private View parent;
	private int width = 0;
	private SimpleAdapter listItemAdapter;
	private List<Map<String, Object>> ls;

	public ReasonPopuwindow(View parent, Context mcontext, int width) {
		this.parent = parent;
		this.mcontext = mcontext;
		this.width = width;
	}

	@SuppressLint("InflateParams")
	public void ShowWin() {
		if (popupWindow == null) {
			view = LayoutInflater.from(mcontext).inflate(
					R.layout.gteq_popu_delpeople, null);
			list = (ListView) view.findViewById(R.id.list);
			popupWindow = new PopupWindow(view, width,
					LayoutParams.WRAP_CONTENT, true);

			list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					dissim();
					if (mOnItemOnclickListener != null) {
						// The position is used as an index into ls, so the adapter's rows and this
						// list must stay the same list.
						Map<String, Object> map = ls.get(position);
						mOnItemOnclickListener.onItem(map.get("ItemV")
								.toString());
					}

				}
			});

		}
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// The window is as wide as the full reference width and sits 40 pixels below the anchor,
		// with no horizontal shift.
		popupWindow.showAsDropDown(parent, 0, 40);
		// This listener is registered again on each show, and each new one replaces the earlier
		// one.
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (mOnDisListener != null) {
					mOnDisListener.onDis();
				}
			}
		});
	}

	/**
	 * Each row binds the map's "ItemV" entry to the lbitem view in the row layout.
	 */
	public void setAdapter(List<Map<String, Object>> ls) {
		if (list != null) {
			this.ls = ls;
			listItemAdapter = new SimpleAdapter(mcontext, ls,
					R.layout.gteq_item_reason_verify,
							new String[] { "ItemV" },
							new int[] { R.id.lbitem });
			list.setAdapter(listItemAdapter);

		}
	}

	public interface OnItemOnclickListener {
		public void onItem(String name);
	}

	private OnItemOnclickListener mOnItemOnclickListener;

	public void setOnItemOnclickListener(OnItemOnclickListener l) {
		this.mOnItemOnclickListener = l;
	}

	/**
	 * Needs a prior ShowWin, because popupWindow is only created there.
	 */
	public void dissim() {
		popupWindow.dismiss();
	}

	public interface OnDisListener {
		public void onDis();
	}

	private OnDisListener mOnDisListener;

	public void setOnDisListener(OnDisListener l) {
		this.mOnDisListener = l;
	}

}
