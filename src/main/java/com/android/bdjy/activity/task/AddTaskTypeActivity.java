/*
 * Offers the three fixed training types as a single-choice list and returns the tapped one as {Id,
 * name}, where Id is the position plus one. A type chosen earlier, passed in "from" as a JSON map,
 * is pre-checked by matching its name. Tapping a row returns at once; the back button leaves
 * without a result.
 */
package com.android.bdjy.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.bdjy.R;
import com.android.bdjy.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.brisarex.android.util.JSONUtil;

/**
 * 选择任务类型：固定的几种类型，点选后返回 {Id, name}（data）
 */
public class AddTaskTypeActivity extends BaseActivity {

    // 任务类型（Id 与名称一一对应）
    private static final String[] TYPE_NAMES = {"安全培训", "专项培训", "岗前培训"};

    private LinearLayout mBtnBack; // 返回
    private ListView mLvType; // 类型列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task_type);
        findViewById();
        initData();
        setListener();
    }

    @Override
    protected void findViewById() {
        mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
        mLvType = (ListView) findViewById(R.id.lv_type);
    }

    @Override
    protected void initData() {
        // Single-choice mode means setItemChecked clears any other checked row.
        mLvType.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mLvType.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_single_choice, TYPE_NAMES));
        // 勾上已选的类型
        if (getIntent().getStringExtra("from") != null) {
            Map selected = JSONUtil.toMap(getIntent().getStringExtra("from"));
            if (selected != null) {
                for (int i = 0; i < TYPE_NAMES.length; i++) {
                    // Matching is by name, not Id, so an unknown or missing name leaves nothing
                    // checked.
                    if (TYPE_NAMES[i].equals(String.valueOf(selected.get("name")))) {
                        mLvType.setItemChecked(i, true);
                    }
                }
            }
        }
    }

    @Override
    protected void setListener() {
        mBtnBack.setOnClickListener(this);
        mLvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> type = new HashMap<>();
                // Id is the position plus one, e.g. the row at index 1 returns Id 2.
                type.put("Id", position + 1);
                type.put("name", TYPE_NAMES[position]);
                Intent intent = new Intent();
                intent.putExtra("data", JSONUtil.toJson(type));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // No setResult is called, so the caller gets RESULT_CANCELED.
                finish();
                break;
            default:
                break;
        }
    }
}
