/*
 * Read-only detail screen for one repair history record. onCreate binds the text views, and init
 * reads the Bundle from the extra "info" and copies its strings into them. Each missing key
 * becomes empty text, and with no bundle at all the layout's own text stays. The cost wxfy is
 * passed through DecimalsHelper.Transfloat before it is shown. The back button and the back key
 * both finish.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.helper.DecimalsHelper;

public class HistoryRepairDetailsActivity extends Activity implements View.OnClickListener {
    private TextView info_dh, info_sqr, info_sxsj, info_endtime, info_wxjb, info_repairgroup,
            info_repairman, info_wxfy, info_gzms, info_workms;
    private ImageButton back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gteq_activity_history_repair_detail);
        initControl();
        init();
    }

    /**
     * 初始化控件
     */
    private void initControl() {
        info_dh = (TextView) findViewById(R.id.info_dh);
        info_sqr = (TextView) findViewById(R.id.info_sqr);
        info_sxsj = (TextView) findViewById(R.id.info_sxsj);
        info_endtime = (TextView) findViewById(R.id.info_endtime);
        info_wxjb = (TextView) findViewById(R.id.info_wxjb);
        info_repairgroup = (TextView) findViewById(R.id.info_repairgroup);
        info_repairman = (TextView) findViewById(R.id.info_repairman);
        info_wxfy = (TextView) findViewById(R.id.info_wxfy);
        info_gzms = (TextView) findViewById(R.id.info_gzms);
        info_workms = (TextView) findViewById(R.id.info_workms);
        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);
    }

    /**
     * 初始化操作
     */
    private void init() {
        Intent intent = this.getIntent();
        // The caller must use the exact key names read below, including case; for example the end
        // time is read from "wxtimeEnd".
        Bundle b = intent.getBundleExtra("info");
        setTextView(b);
    }

    /**
     * 设置数据展示
     */
    private void setTextView(Bundle b) {
        if (b != null) {
            info_dh.setText(b.getString("wxdh", ""));
            info_sqr.setText(b.getString("sqr", ""));
            info_sxsj.setText(b.getString("sxsj", ""));
            info_endtime.setText(b.getString("wxtimeEnd", ""));
            info_wxjb.setText(b.getString("wxjb", ""));
            info_repairgroup.setText(b.getString("RepairGroup", ""));
            info_repairman.setText(b.getString("RepairMans", ""));
            // The cost arrives as a string, defaulting to empty, and whatever Transfloat returns
            // for it is displayed, including for the empty case.
            String wxfy = b.getString("wxfy", "");
            info_wxfy.setText(DecimalsHelper.Transfloat(wxfy));
            // The fault description view shows key wxyy and the work description view shows key
            // wtyy.
            info_gzms.setText(b.getString("wxyy", ""));
            info_workms.setText(b.getString("wtyy", ""));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The only click this listener handles.
            case R.id.back: {
                this.finish();
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//点击返回键触发
        // Finishes, then still hands the event to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//如果是本页面点击的
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
