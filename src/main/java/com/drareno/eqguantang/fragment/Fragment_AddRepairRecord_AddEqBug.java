/*
 * Gathers one fault report for a repair record: the device, the time the fault was found, a
 * description and a photo count. The device comes either from Eq_List or from CaptureActivity, and
 * both return the same extras and fill the same info panel. The find time comes from a
 * DatePickDialog, the description from EqBugDesc and the photo count from EqBugImg. Device id,
 * find time and description are each pushed to the host at once through FragmentCallback.setMapBug
 * under EqID, FindTime and BugDesc, while the photo count is only shown. Request codes 1, 2, 3 and
 * 5 route each result in onActivityResult.
 */
package com.drareno.eqguantang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.CaptureActivity;
import com.drareno.eqguantang.activity.EqBugDesc;
import com.drareno.eqguantang.activity.EqBugImg;
import com.drareno.eqguantang.activity.Eq_List;
import com.drareno.eqguantang.callback.FragmentCallback;
import com.drareno.eqguantang.helper.ImageHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Fragment_AddRepairRecord_AddEqBug extends Fragment implements
        View.OnClickListener {
    private LinearLayout layout_choce, layout_info, layout_dt, layout_desc,
            layout_img;
    private TextView eqname, eqbar, eqgg, eqdep, text_dt, text_img, text_desc;

    /**
     * Cache the values last shown; the device fields are overwritten straight from result extras,
     * so they can become null until the isinfo branch replaces null with an empty string.
     */
    private String seqid = "", seqname = "", seqbar = "", seqgg = "",
            seqdep = "", sdt = "", sdesc = "";
    private String sdepindex;
    private ImageButton scan;
    /**
     * Taken from the device result; decides whether the device info panel is shown or removed.
     */
    private boolean isinfo = false;
    /**
     * Assigned in onAttach; a host that does not implement FragmentCallback fails there with
     * ClassCastException.
     */
    private FragmentCallback callback = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gteq_fragment_addeqbug_repair,
                container, false);
        layout_choce = (LinearLayout) v.findViewById(R.id.layout_choce);
        layout_info = (LinearLayout) v.findViewById(R.id.eqbug_info_layout);
        layout_dt = (LinearLayout) v.findViewById(R.id.layout_eqbug_findtime);
        layout_desc = (LinearLayout) v.findViewById(R.id.layout_eqbug_desc);
        layout_img = (LinearLayout) v.findViewById(R.id.layout_eqbug_img);
        text_dt = (TextView) v.findViewById(R.id.text_eqbug_findtime);
        eqname = (TextView) v.findViewById(R.id.eqbug_name);
        eqbar = (TextView) v.findViewById(R.id.eqbug_bar);
        eqgg = (TextView) v.findViewById(R.id.eqbug_gg);
        eqdep = (TextView) v.findViewById(R.id.eqbug_dep);
        text_img = (TextView) v.findViewById(R.id.text_eqbug_img);
        text_desc = (TextView) v.findViewById(R.id.text_eqbug_desc);
        scan = (ImageButton) v.findViewById(R.id.scan);

        layout_choce.setOnClickListener(this);
        scan.setOnClickListener(this);
        layout_dt.setOnClickListener(this);
        layout_desc.setOnClickListener(this);
        layout_img.setOnClickListener(this);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (FragmentCallback) activity;
    }

    @Override
    public void onClick(View v) {
        // One Intent is made for every click, and only the cases that start an activity use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout_choce:
                // The list picker gets from=1 and an empty sql string; its result comes back under
                // request code 1.
                intent.putExtra("from", 1);
                intent.putExtra("sql", "");
                intent.setClass(getActivity(), Eq_List.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.scan:
                // The scanner gets from=2 and reports under request code 2, yet its result is
                // handled the same way as the list picker's.
                intent.putExtra("from", 2);
                intent.setClass(getActivity(), CaptureActivity.class);
                startActivityForResult(intent, 2);
                break;
            case R.id.layout_eqbug_findtime:
                // The date dialog's result comes back through the listener below, not through
                // onActivityResult.
                DatePickDialog dialog = new DatePickDialog(getActivity());
                // 设置上下年分限制
                dialog.setYearLimt(50);
                // 设置标题
                dialog.setTitle("选择时间");
                // 设置类型
                dialog.setType(DateType.TYPE_YMDHM);
                // 设置消息体的显示格式，日期格式
                dialog.setMessageFormat("yyyy-MM-dd HH:mm");
                // 设置选择回调

                dialog.setOnSureLisener(new OnSureLisener() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onSure(Date date) {
                        // Uses the same pattern as the dialog's message, with zero-padded 24-hour
                        // time, so five past two in the afternoon shows as 14:05.
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm");
                        String ssdt = sdf.format(date);
                        // The cached value, the label and the host map are updated together so
                        // they always match.
                        sdt = ssdt;
                        text_dt.setText(ssdt);
                        callback.setMapBug("FindTime", ssdt);
                    }
                });
                dialog.show();
                break;
            case R.id.layout_eqbug_desc:
                intent.putExtra("title", "故障描述");
                // Passes the text on screen so the editor opens with the current description.
                intent.putExtra("sdesc", text_desc.getText().toString());
                intent.setClass(getActivity(), EqBugDesc.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.layout_eqbug_img:
                // Sends from=0; the result is handled under request code 5.
                intent.putExtra("from", 0);
                intent.setClass(getActivity(), EqBugImg.class);
                startActivityForResult(intent, 5);
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    // A missing flag counts as false, which hides the info panel.
                    isinfo = data.getBooleanExtra("isinfo", false);
                    seqname = data.getStringExtra("seqname");
                    seqbar = data.getStringExtra("seqbar");
                    seqgg = data.getStringExtra("seqgg");
                    seqdep = data.getStringExtra("seqdep");
                    seqid = data.getStringExtra("seqid");
                    sdepindex = data.getStringExtra("sdepindex");
                    // The id reaches the host before the isinfo check, so it is recorded even when
                    // the panel stays hidden, and is null if the extra was absent.
                    callback.setMapBug("EqID", seqid);
                    if (isinfo) {
                        layout_info.setVisibility(View.VISIBLE);
                        // Null extras become empty strings before display, so the labels show
                        // blank rather than the text "null".
                        if (seqname == null)
                            seqname = "";
                        if (seqbar == null)
                            seqbar = "";
                        if (seqgg == null)
                            seqgg = "";
                        if (seqdep == null)
                            seqdep = "";
                        eqname.setText(seqname);
                        eqbar.setText(seqbar);
                        eqgg.setText(seqgg);
                        eqdep.setText(seqdep);
                    } else {
                        // GONE rather than INVISIBLE, so the empty panel takes no space.
                        layout_info.setVisibility(View.GONE);
                    }
                }
                break;
            case 2:
                if (resultCode == 1) {
                    // Same steps as request code 1: the scanner returns the same set of extras as
                    // the list picker.
                    isinfo = data.getBooleanExtra("isinfo", false);
                    seqname = data.getStringExtra("seqname");
                    seqbar = data.getStringExtra("seqbar");
                    seqgg = data.getStringExtra("seqgg");
                    seqdep = data.getStringExtra("seqdep");
                    seqid = data.getStringExtra("seqid");
                    sdepindex = data.getStringExtra("sdepindex");
                    callback.setMapBug("EqID", seqid);
                    if (isinfo) {
                        layout_info.setVisibility(View.VISIBLE);
                        if (seqname == null)
                            seqname = "";
                        if (seqbar == null)
                            seqbar = "";
                        if (seqgg == null)
                            seqgg = "";
                        if (seqdep == null)
                            seqdep = "";
                        eqname.setText(seqname);
                        eqbar.setText(seqbar);
                        eqgg.setText(seqgg);
                        eqdep.setText(seqdep);
                    } else {
                        layout_info.setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                if (resultCode == 1) {
                    // A missing extra gives null, which clears the label and is passed on to the
                    // host as the BugDesc value.
                    sdesc = data.getStringExtra("sdesc");
                    text_desc.setText(sdesc);
                    callback.setMapBug("BugDesc", sdesc);
                }
                break;
            case 5:
                // Runs whatever the result code and ignores data, so the count is refreshed even
                // after a cancel; ImageHelper.Img reads the static EqBugImg.imgpath, and the unit
                // 张 is appended.
                text_img.setText(ImageHelper.Img(EqBugImg.imgpath) + "张");
                break;
            default:
                break;
        }


    }
}
