/*
 * Shows a dialog with a date picker and a 24-hour time picker, set to the values given to the
 * constructor, and keeps the chosen moment formatted as yyyy-MM-dd HH:mm in dateTime and in the
 * dialog title. Both pickers report changes to onDateChanged, which rereads them. The positive
 * button hands dateTime to the registered OnPositiveButton, and the negative button clears the
 * target TextView. dateTimePicKDialog must run before any picker callback, since onDateChanged
 * uses the pickers and dialog it creates.
 */
package com.drareno.eqguantang.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drareno.eqguantang.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTimeDialog
        implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private AlertDialog ad;
    private String dateTime;
    private Activity activity;
    private int year;
    private int month;
    private int day;
    private int hours;
    private int min;

    private OnPositiveButton mOnPositiveButton;

    /**
     * month is zero-based as in Calendar, so 0 is January.
     */
    public DateTimeDialog(Activity activity, int year, int month, int day, int hours, int min) {
        this.activity = activity;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hours = hours;
        this.min = min;
    }

    public void init(DatePicker datePicker, TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so out-of-range values roll over: month 12 becomes
        // January of the next year, and minute 60 becomes the next hour.
        calendar.set(year, month, day, hours, min);
        // Passing this registers the date listener; the time listener is set separately in
        // dateTimePicKDialog.
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    public AlertDialog dateTimePicKDialog(final TextView inputDate) {
        LinearLayout dateTimeLayout = (LinearLayout) activity
                .getLayoutInflater().inflate(R.layout.gteq_datetimedialog, null);
        datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
        timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
        init(datePicker, timePicker);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(this);

        // The title " " is a placeholder, replaced as soon as onDateChanged runs.
        ad = new AlertDialog.Builder(activity)
                .setTitle(" ")
                .setView(dateTimeLayout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mOnPositiveButton != null) {
                            mOnPositiveButton.OnClick(dateTime);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inputDate.setText("");
                    }
                }).show();
        // Runs after ad is assigned, since onDateChanged sets its title; this fills dateTime even
        // if the user changes nothing.
        onDateChanged(null, 0, 0, 0);
        return ad;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        onDateChanged(null, 0, 0, 0);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(),
                datePicker.getMonth(),
                datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(),
                timePicker.getCurrentMinute());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateTime = sdf.format(calendar.getTime());
        ad.setTitle(dateTime);
    }

    public interface OnPositiveButton {
        void OnClick(String dateTime);
    }

    /**
     * The callback is read at click time, so it may be set after the dialog is shown.
     */
    public void setOnPositionButton(OnPositiveButton onPositiveButton) {
        mOnPositiveButton = onPositiveButton;
    }

}
