/*
 * Replacement of outside code (a date/time picker dialog library no registry serves here): a
 * dialog on Android's own DatePicker and TimePicker. It shows the title, the current choice in
 * the message format, the pickers and the buttons 取消 / 确定; 确定 hands the chosen Date to the
 * OnSureLisener and closes the dialog.
 */
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickDialog extends Dialog {

    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm";

    private int yearLimit = 10;
    private DateType type = DateType.TYPE_YMDHM;
    private String messageFormat = DEFAULT_FORMAT;
    private CharSequence title;
    private OnSureLisener onSureLisener;
    private Date startDate = new Date();

    private TextView titleView;
    private TextView messageView;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public DatePickDialog(Context context) {
        super(context);
    }

    /** The pickers offer this many years before and after the current year. */
    public void setYearLimt(int yearLimit) {
        this.yearLimit = yearLimit;
    }

    public void setType(DateType type) {
        this.type = type;
    }

    /** The SimpleDateFormat pattern of the line that shows the current choice. */
    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        root.addView(titleView);

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView);

        Calendar now = Calendar.getInstance();
        now.setTime(startDate);

        datePicker = new DatePicker(context);
        Calendar min = Calendar.getInstance();
        min.set(now.get(Calendar.YEAR) - yearLimit, Calendar.JANUARY, 1, 0, 0, 0);
        Calendar max = Calendar.getInstance();
        max.set(now.get(Calendar.YEAR) + yearLimit, Calendar.DECEMBER, 31, 23, 59, 59);
        datePicker.setMinDate(min.getTimeInMillis());
        datePicker.setMaxDate(max.getTimeInMillis());
        datePicker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        showMessage();
                    }
                });

        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setHour(now.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(now.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                showMessage();
            }
        });

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.VERTICAL);
        pickers.addView(datePicker);
        if (type == DateType.TYPE_YMDHM) {
            pickers.addView(timePicker);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(pickers);
        root.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button sure = new Button(context);
        sure.setText("确定");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onSureLisener != null) {
                    onSureLisener.onSure(getSelectDate());
                }
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(sure, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);

        setContentView(root);
        showMessage();
    }

    /** The date and time the pickers show now (seconds zero). */
    private Date getSelectDate() {
        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        if (datePicker != null) {
            c.set(Calendar.YEAR, datePicker.getYear());
            c.set(Calendar.MONTH, datePicker.getMonth());
            c.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        }
        if (timePicker != null && type == DateType.TYPE_YMDHM) {
            c.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            c.set(Calendar.MINUTE, timePicker.getMinute());
        }
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private void showMessage() {
        if (messageView == null) {
            return;
        }
        String pattern = messageFormat == null ? DEFAULT_FORMAT : messageFormat;
        messageView.setText(new SimpleDateFormat(pattern).format(getSelectDate()));
    }
}
