/*
 * Shows the update layout and finishes when its notify_app button is tapped, calling closeInput
 * first. The base-class view, data and listener hooks are left empty, and the button uses its own
 * listener rather than onClick.
 */
package com.android.bdjy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.bdjy.R;
import com.android.bdjy.base.BaseActivity;

public class UpdateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        Button notify_btn = (Button) findViewById(R.id.notify_app);
        notify_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInput();
                UpdateActivity.this.finish();
            }
        });
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {

    }
}
