/*
 * Read-only detail screen for one spare-parts history record. onCreate binds the text views, then
 * init takes the Bundle passed under the extra "info" and copies its strings into them. Keys that
 * are missing show as empty text, and if there is no bundle the layout's own text stays. The back
 * button and the back key both just finish.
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

public class HistoryEqPartsDetailsActivity extends Activity implements View.OnClickListener{

    private TextView info_dh, info_time, info_name, info_ggxh, info_lb, info_ghzq, info_sl;
    private ImageButton back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gteq_activity_history_eqparts_details);
        initControl();
        init();
    }

    /**
     * 初始化控件
     */
    private void initControl() {
        info_dh = (TextView) findViewById(R.id.info_dh);
        info_time = (TextView) findViewById(R.id.info_time);
        info_name = (TextView) findViewById(R.id.info_name);
        info_ggxh = (TextView) findViewById(R.id.info_ggxh);
        info_lb = (TextView) findViewById(R.id.info_lb);
        info_ghzq = (TextView) findViewById(R.id.info_ghzq);
        info_sl = (TextView) findViewById(R.id.info_sl);
        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);
    }

    /**
     * 初始化操作
     */
    private void init() {
        Intent intent = this.getIntent();
        // The keys read below must match exactly the keys the caller put into this bundle.
        Bundle b = intent.getBundleExtra("info");
        setTextView(b);
    }

    /**
     * 设置数据
     */
    private void setTextView(Bundle b) {
        if (b != null) {
            info_dh.setText(b.getString("wxdh", ""));
            info_time.setText(b.getString("WxTimeBegin", ""));
            info_name.setText(b.getString("pjName", ""));
            info_ggxh.setText(b.getString("pjxh", ""));
            info_lb.setText(b.getString("typename", ""));
            info_ghzq.setText(b.getString("ghzq", ""));
            // Quantity and unit are joined with no separator, so sl "3" and pjdw "pcs" show as
            // "3pcs"; a missing unit leaves the number alone.
            String sl = b.getString("sl", "");
            String unit = b.getString("pjdw", "");
            info_sl.setText(sl + unit);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener.
        switch (v.getId()) {
            case R.id.back: {
                this.finish();
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//点击返回键触发
        // Finishes, then still passes the event to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//如果是本页面点击的
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
