/*
 * Shows a drop-down panel of seven tappable rows, each with a count label, under an anchor view
 * and reports which row was tapped. The first ShowWin call inflates the layout, looks up the
 * labels and row layouts, creates the window and wires each row to its own callback; later calls
 * skip that step and reuse them. Every call then writes the seven counts it is given, so the
 * numbers shown come from the latest call. A tap runs the matching callback, if one is set, and
 * closes the window. Callback setters may be called before or after ShowWin, since the fields are
 * read at click time.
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

//维修计划的弹窗
public class RepairPlanPopuWindow {
	private PopupWindow popupWindow;
	private View view;
	private Context mcontext;
	private View parent;
	private int width = 0;

	/**
	 * Count labels, rewritten on every ShowWin; numOverdur pairs with the layoutOverdue row.
	 */
	private TextView num_today, numTomorrow, numTheWeek, numNextWeek,
			numTheMonth, numNextMonth, numOverdur;
	/**
	 * Tappable rows, each matched to one callback field declared further down.
	 */
	private LinearLayout layout_today, layoutTomorrow, layoutTheWeek,
			layoutNextWeek, layoutTheMonth, layoutNextMonth, layoutOverdue;

	public RepairPlanPopuWindow(View parent, Context mcontext, int width) {
		this.parent = parent;
		this.mcontext = mcontext;
		this.width = width;
	}

	@SuppressLint("InflateParams")
	public void ShowWin(String TodayNum, String TomorrowNum, String TheWeekNum,
			String NextWeekNum, String TheMonthNum, String NextMonthNum,
			String OverdurNum) {
		// Only the first call builds the view tree, so these fields stay null until ShowWin has
		// run once.
		if (popupWindow == null) {
			view = LayoutInflater.from(mcontext).inflate(
					R.layout.gteq_popu_repairplan, null);
			num_today = (TextView) view.findViewById(R.id.num_today);
			numTomorrow = (TextView) view.findViewById(R.id.numTomorrow);
			numTheWeek = (TextView) view.findViewById(R.id.numTheWeek);
			numNextWeek = (TextView) view.findViewById(R.id.numNextWeek);
			numTheMonth = (TextView) view.findViewById(R.id.numTheMonth);
			numNextMonth = (TextView) view.findViewById(R.id.numNextMonth);
			numOverdur = (TextView) view.findViewById(R.id.numOverdur);

			layout_today = (LinearLayout) view.findViewById(R.id.layout_today);
			layoutTomorrow = (LinearLayout) view
					.findViewById(R.id.layoutTomorrow);
			layoutTheWeek = (LinearLayout) view
					.findViewById(R.id.layoutTheWeek);
			layoutNextWeek = (LinearLayout) view
					.findViewById(R.id.layoutNextWeek);
			layoutTheMonth = (LinearLayout) view
					.findViewById(R.id.layoutTheMonth);
			layoutNextMonth = (LinearLayout) view
					.findViewById(R.id.layoutNextMonth);
			layoutOverdue = (LinearLayout) view
					.findViewById(R.id.layoutOverdue);
			// Two thirds of the reference width, multiplied before dividing so the result is
			// rounded down once: 1000 gives 2000 / 3 = 666 pixels.
			popupWindow = new PopupWindow(view, width * 2 / 3,
					LayoutParams.WRAP_CONTENT, true);

			layout_today.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The callback runs before dismiss, while the popup is still open; with no
					// callback set, the tap only closes it.
					if (mOnClickListener_today != null) {
						mOnClickListener_today.onClick();
					}
					popupWindow.dismiss();
				}
			});
			layoutTomorrow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnClickListener_tomorrow != null) {
						mOnClickListener_tomorrow.onClick();
					}
					popupWindow.dismiss();
				}
			});
			layoutTheWeek.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnClickListener_theweek != null) {
						mOnClickListener_theweek.onClick();
					}
					popupWindow.dismiss();
				}
			});
			layoutNextWeek.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnClickListener_nextweek != null) {
						mOnClickListener_nextweek.onClick();
					}
					popupWindow.dismiss();
				}
			});
			layoutTheMonth.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnClickListener_themonth != null) {
						mOnClickListener_themonth.onClick();
					}
					popupWindow.dismiss();
				}
			});
			layoutNextMonth.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnClickListener_nextmonth != null) {
						mOnClickListener_nextmonth.onClick();
					}
					popupWindow.dismiss();
				}
			});
			layoutOverdue.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnClickListener_overdue != null) {
						mOnClickListener_overdue.onClick();
					}
					popupWindow.dismiss();
				}
			});

		}

		// The counts are plain strings placed into the labels as given; they are set after the
		// build block so a reused window shows fresh values.
		num_today.setText(TodayNum);
		numTomorrow.setText(TomorrowNum);
		numTheWeek.setText(TheWeekNum);
		numNextWeek.setText(NextWeekNum);
		numTheMonth.setText(TheMonthNum);
		numNextMonth.setText(NextMonthNum);
		numOverdur.setText(OverdurNum);
		popupWindow.setFocusable(true);
		// A background together with outside-touchable lets a touch outside the window close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// Shifted left by a tenth of the width and up 10 pixels, so 1080 gives an offset of x
		// -108, y -10 from the anchor's lower-left corner.
		popupWindow.showAsDropDown(parent, -width / 10, -10);
	}

	/**
	 * This nested interface is a separate type from the ones in the other popup classes, so a
	 * listener written for one class cannot be passed to another.
	 */
	public interface OnLayoutClickListener {
		public void onClick();
	}

	/**
	 * Setting a listener again replaces the previous one, and passing null turns that row's
	 * callback off.
	 */
	private OnLayoutClickListener mOnClickListener_today;

	public void setOnClickListenerToday(
			OnLayoutClickListener onLayoutClickListener) {
		this.mOnClickListener_today = onLayoutClickListener;
	}

	private OnLayoutClickListener mOnClickListener_tomorrow;

	public void setOnClickListenerTomorrow(
			OnLayoutClickListener onLayoutClickListener) {
		this.mOnClickListener_tomorrow = onLayoutClickListener;
	}

	private OnLayoutClickListener mOnClickListener_theweek;

	public void setOnClickListenerTheWeek(
			OnLayoutClickListener onLayoutClickListener) {
		this.mOnClickListener_theweek = onLayoutClickListener;
	}

	private OnLayoutClickListener mOnClickListener_nextweek;

	public void setOnClickListenerNextWeek(
			OnLayoutClickListener onLayoutClickListener) {
		this.mOnClickListener_nextweek = onLayoutClickListener;
	}

	private OnLayoutClickListener mOnClickListener_themonth;

	public void setOnClickListenerTheMonth(
			OnLayoutClickListener onLayoutClickListener) {
		this.mOnClickListener_themonth = onLayoutClickListener;
	}

	private OnLayoutClickListener mOnClickListener_nextmonth;

	public void setOnClickListenerNextMonth(
			OnLayoutClickListener onLayoutClickListener) {
		this.mOnClickListener_nextmonth = onLayoutClickListener;
	}

	private OnLayoutClickListener mOnClickListener_overdue;

	public void setOnClickListenerOverdue(
			OnLayoutClickListener onLayoutClickListener) {
		this.mOnClickListener_overdue = onLayoutClickListener;
	}

}
