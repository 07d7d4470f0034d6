/*
 * Shows a drop-down panel of seven tappable rows, each with a count label, under an anchor view
 * and reports which row was tapped. The first ShowWin call inflates the layout, finds the seven
 * labels and seven row layouts, creates the window and gives each row its own callback; later
 * calls reuse all of these. Each call then writes the seven count strings it receives, in
 * parameter order, so the panel shows the latest values. A tap calls the row's callback, if one is
 * registered, and then dismisses the window. Callbacks live in fields read at click time, so they
 * can be set before or after ShowWin.
 */
package com.drareno.eqguantang.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drareno.eqguantang.R;

//保养计划的弹窗
public class UpKeepPlanPopuWindow {
	private PopupWindow popupWindow;
	private View view;
	private Context mcontext;
	private View parent;
	/**
	 * Reference width in pixels: the window is two thirds of it wide and is shifted left by a
	 * tenth of it.
	 */
	private int width = 0;

	/**
	 * Count labels, rewritten on every ShowWin from its arguments in the same order as declared
	 * here.
	 */
	private TextView num_today, num_today_new, num_today_last,  
			num_tomorrow, num_tomorrow_new, num_tomorrow_last, num_overdue;
	/**
	 * Tappable rows, each paired with the label that has the same suffix and with one callback
	 * field below.
	 */
	private LinearLayout layout_today, layout_today_new, layout_today_last,
			layout_tomorrow, layout_tomorrow_new, layout_tomorrow_last,
			layout_overdue;

	public UpKeepPlanPopuWindow(View parent, Context mcontext, int width) {
		this.parent = parent;
		this.mcontext = mcontext;
		this.width = width;
	}

	@SuppressLint("InflateParams")
	public void ShowWin(String TodayNum, String TodayNewNum,
			String TodayLastNum, String TomorrowNum, String TomorrowNewNum,
			String TomorrowLastNum, String OverdueNum) {
		// Only the first call builds the view tree and click wiring, so none of these fields is
		// set until ShowWin has run once.
		if (popupWindow == null) {
			view = LayoutInflater.from(mcontext).inflate(
					R.layout.gteq_popu_upkeepplan, null);
			num_today = (TextView) view.findViewById(R.id.num_today);
			num_today_new = (TextView) view.findViewById(R.id.num_today_new);
			num_today_last = (TextView) view.findViewById(R.id.num_today_last);
			num_tomorrow = (TextView) view.findViewById(R.id.num_tomorrow);
			num_tomorrow_new = (TextView) view
					.findViewById(R.id.num_tomorrow_new);
			num_tomorrow_last = (TextView) view
					.findViewById(R.id.num_tomorrow_last);
			num_overdue = (TextView) view.findViewById(R.id.num_overdue);
			layout_today = (LinearLayout) view.findViewById(R.id.layout_today);
			layout_today_new = (LinearLayout) view
					.findViewById(R.id.layout_today_new);
			layout_today_last = (LinearLayout) view
					.findViewById(R.id.layout_today_last);
			layout_tomorrow = (LinearLayout) view
					.findViewById(R.id.layout_tomorrow);
			layout_tomorrow_new = (LinearLayout) view
					.findViewById(R.id.layout_tomorrow_new);
			layout_tomorrow_last = (LinearLayout) view
					.findViewById(R.id.layout_tomorrow_last);
			layout_overdue = (LinearLayout) view
					.findViewById(R.id.layout_overdue);

			// Two thirds of the reference width, computed as width * 2 / 3 with integer division:
			// 1000 gives 666 pixels and 1080 gives 720.
			popupWindow = new PopupWindow(view, width * 2 / 3,
					LayoutParams.WRAP_CONTENT, true);

			layout_today.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The callback runs before dismiss; with no callback set, the tap simply
					// closes the window.
					if (mOnClickListener_today != null) {
						mOnClickListener_today.onClick();
					}
					popupWindow.dismiss();
				}
			});
			layout_today_new.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnClickListener_today_new != null) {
						mOnClickListener_today_new.onClick();
					}
					popupWindow.dismiss();
				}
			});
			layout_today_last.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnClickListener_today_last != null) {
						mOnClickListener_today_last.onClick();
					}
					popupWindow.dismiss();
				}
			});
			layout_tomorrow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnClickListener_tomorrow != null) {
						mOnClickListener_tomorrow.onClick();
					}
					popupWindow.dismiss();
				}
			});
			layout_tomorrow_new.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnClickListener_tomorrow_new != null) {
						mOnClickListener_tomorrow_new.onClick();
					}
					popupWindow.dismiss();
				}
			});
			layout_tomorrow_last.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnClickListener_tomorrow_last != null) {
						mOnClickListener_tomorrow_last.onClick();
					}
					popupWindow.dismiss();
				}
			});

			// The overdue row follows the same rule: callback first, then dismiss.
			layout_overdue.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnClickListener_overdue != null) {
						mOnClickListener_overdue.onClick();
					}
					popupWindow.dismiss();

				}
			});

		}

		// The seven strings go to the labels in parameter order, TodayNum to num_today through
		// OverdueNum to num_overdue, so swapping arguments swaps the displayed counts.
		num_today.setText(TodayNum);
		num_today_new.setText(TodayNewNum);
		num_today_last.setText(TodayLastNum);
		num_tomorrow.setText(TomorrowNum);
		num_tomorrow_new.setText(TomorrowNewNum);
		num_tomorrow_last.setText(TomorrowLastNum);
		num_overdue.setText(OverdueNum);
		popupWindow.setFocusable(true);
		// A background together with outside-touchable lets a touch outside the window close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// Shifted left by a tenth of the width and 10 pixels up, so a width of 1080 places it at x
		// -108, y -10 from the anchor's lower-left corner.
		popupWindow.showAsDropDown(parent, -width / 10, -10);
	}

	/**
	 * This nested interface is a distinct type from the same-named interface in the repair-plan
	 * popup, so a listener written for one cannot be passed to the other.
	 */
	public interface OnLayoutClickListener {
		public void onClick();
	}

	/**
	 * Each row keeps one listener; calling its setter again replaces the previous one, and null
	 * turns the callback off.
	 */
	private OnLayoutClickListener mOnClickListener_today;

	public void setOnClickListenerToday(
			OnLayoutClickListener onLayoutClickListener) {
		this.mOnClickListener_today = onLayoutClickListener;
	}

	private OnLayoutClickListener mOnClickListener_today_new;

	public void setOnClickListenerToday_new(
			OnLayoutClickListener onLayoutClickListener) {
		this.mOnClickListener_today_new = onLayoutClickListener;
	}

	private OnLayoutClickListener mOnClickListener_today_last;

	public void setOnClickListenerToday_last(
			OnLayoutClickListener onLayoutClickListener) {
		this.mOnClickListener_today_last = onLayoutClickListener;
	}

	private OnLayoutClickListener mOnClickListener_tomorrow;

	public void setOnClickListenerTomorrow(
			OnLayoutClickListener onLayoutClickListener) {
		this.mOnClickListener_tomorrow = onLayoutClickListener;
	}

	private OnLayoutClickListener mOnClickListener_tomorrow_new;

	public void setOnClickListenerTomorrow_new(
			OnLayoutClickListener onLayoutClickListener) {
		this.mOnClickListener_tomorrow_new = onLayoutClickListener;
	}

	private OnLayoutClickListener mOnClickListener_tomorrow_last;

	public void setOnClickListenerTomorrow_last(
			OnLayoutClickListener onLayoutClickListener) {
		this.mOnClickListener_tomorrow_last = onLayoutClickListener;
	}

	private OnLayoutClickListener mOnClickListener_overdue;

	public void setOnClickListenerOverdue(
			OnLayoutClickListener onLayoutClickListener) {
		this.mOnClickListener_overdue = onLayoutClickListener;
	}

}
