/*
 * Shows the privacy content layout, and a tap on the back view, wired through ButterKnife, closes
 * the activity.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drareno.eqguantang.R;

public class PrivacyContentActivity extends Activity {

    @BindView(R.id.back)
    TextView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_content);
        // Binding must follow setContentView so that R.id.back can be found in the inflated
        // layout.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.back)
    public void onViewClicked() {
        finish();
    }
}
