/*
 * Shows a drop-down list of six date-range choices under an anchor view and reports which one was
 * tapped. The constructor only stores the anchor, the context and a reference width. The first
 * ShowWin call inflates the layout, builds the PopupWindow and wires each TextView to its own
 * callback; later calls reuse that window and show it again. Callbacks are kept in fields that are
 * read at click time, so their setters may run before or after ShowWin. Each tap runs its
 * callback, if one is set, and then dismisses the window.
 */
package com.drareno.eqguantang.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drareno.eqguantang.R;

//历史记录日期选择弹窗
public class MyHistoryRepairPopuWindow {
	private PopupWindow popupWindow;
	private View view;
	private Context mcontext;
	private View parent;
	/**
	 * Reference width in pixels: the popup is half of it wide and is shifted left by a tenth of
	 * it.
	 */
	private int width = 0;

	private TextView tv_today, tv_yestoday, tv_theweek, tv_lastweek,
			tv_themonth, tv_lastmonth;

	public MyHistoryRepairPopuWindow(View parent, Context mcontext, int width) {
		this.parent = parent;
		this.mcontext = mcontext;
		this.width = width;
	}

	@SuppressLint("InflateParams")
	public void ShowWin() {
		// The view, window and click wiring are built once and survive dismissal, so reopening
		// does not inflate the layout again.
		if (popupWindow == null) {
			view = LayoutInflater.from(mcontext).inflate(
					R.layout.gteq_popu_myhistory, null);
			tv_today = (TextView) view.findViewById(R.id.tv_today);
			tv_yestoday = (TextView) view.findViewById(R.id.tv_yestoday);
			tv_theweek = (TextView) view.findViewById(R.id.tv_theweek);
			tv_lastweek = (TextView) view.findViewById(R.id.tv_lastweek);
			tv_themonth = (TextView) view.findViewById(R.id.tv_themonth);
			tv_lastmonth = (TextView) view.findViewById(R.id.tv_lastmonth);
			// Half the reference width, so 1080 gives a 540-pixel-wide window; the height follows
			// the content and the last argument makes the window focusable.
			popupWindow = new PopupWindow(view, width / 2,
					LayoutParams.WRAP_CONTENT, true);

			tv_today.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A null callback is allowed, and the tap then only closes the window.
					if (mOnClickListener_today != null) {
						mOnClickListener_today.onClick();
					}
					popupWindow.dismiss();
				}
			});
			tv_yestoday.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnClickListener_yestoday != null) {
						mOnClickListener_yestoday.onClick();
					}
					popupWindow.dismiss();
				}
			});
			tv_theweek.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnClickListener_theweek != null) {
						mOnClickListener_theweek.onClick();
					}
					popupWindow.dismiss();
				}
			});
			tv_lastweek.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnClickListener_lastweek != null) {
						mOnClickListener_lastweek.onClick();
					}
					popupWindow.dismiss();
				}
			});
			tv_themonth.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnClickListener_themonth != null) {
						mOnClickListener_themonth.onClick();
					}
					popupWindow.dismiss();
				}
			});
			tv_lastmonth.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnClickListener_lastmonth != null) {
						mOnClickListener_lastmonth.onClick();
					}
					popupWindow.dismiss();
				}
			});

		}
		popupWindow.setFocusable(true);
		// A background is set together with outside-touchable so that a touch outside the window
		// closes it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// Drops below the anchor, shifted left by a tenth of the width (1080 gives -108 pixels),
		// with no vertical offset.
		popupWindow.showAsDropDown(parent, -width/10, 0);
	}

	/**
	 * The callback takes no arguments, so which choice was tapped is known only from the setter
	 * that registered it.
	 */
	public interface OnLayoutClickListener {
		public void onClick();
	}

	/**
	 * Each choice holds one listener; calling its setter again replaces the previous one, and null
	 * turns the callback off.
	 */
	private OnLayoutClickListener mOnClickListener_today;

	public void setOnClickListenerToday(
			OnLayoutClickListener onLayoutClickListener) {
		this.mOnClickListener_today = onLayoutClickListener;
	}

	private OnLayoutClickListener mOnClickListener_yestoday;

	public void setOnClickListener_yestoday(
			OnLayoutClickListener onLayoutClickListener) {
		this.mOnClickListener_yestoday = onLayoutClickListener;
	}

	private OnLayoutClickListener mOnClickListener_theweek;

	public void setOnClickListener_theweek(
			OnLayoutClickListener onLayoutClickListener) {
		this.mOnClickListener_theweek = onLayoutClickListener;
	}

	private OnLayoutClickListener mOnClickListener_lastweek;

	public void setOnClickListener_lastweek(
			OnLayoutClickListener onLayoutClickListener) {
		this.mOnClickListener_lastweek = onLayoutClickListener;
	}

	private OnLayoutClickListener mOnClickListener_themonth;

	public void setOnClickListener_themonth(
			OnLayoutClickListener onLayoutClickListener) {
		this.mOnClickListener_themonth = onLayoutClickListener;
	}

	private OnLayoutClickListener mOnClickListener_lastmonth;

	public void setOnClickListener_lastmonth(
			OnLayoutClickListener onLayoutClickListener) {
		this.mOnClickListener_lastmonth = onLayoutClickListener;
	}

}
