/*
 * Shows a member profile screen. The name field is filled from the stored username and the status
 * field with a fixed label. The back button is the only control given a listener.
 */
package com.android.bdjy.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.base.BaseActivity;

import org.brisarex.android.util.LogUtil;
import org.brisarex.android.view.RoundImageView;

public class VipCenterActivity extends BaseActivity {
	private static final String TAG = LogUtil.makeLogTag(VipCenterActivity.class);

	private LinearLayout mRoot;
	private LinearLayout mLlytWindow;
	private RelativeLayout mWindowTop;
	private LinearLayout mBtnBack;
	private TextView mTvMytitle;

	private RoundImageView mIvProfile;//头像
	private TextView mTvName;//昵称
	private TextView mTvStatus;//用户类型
	private TextView mTvVipContactTel;//vip专用电话

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_center);
		findViewById();
		initData();
		setListener();
	}

	@Override
	protected void findViewById() {
		mRoot = (LinearLayout) findViewById(R.id.root);
		mLlytWindow = (LinearLayout) findViewById(R.id.llyt_window);
		mWindowTop = (RelativeLayout) findViewById(R.id.windowTop);

		/** 返回按钮，标题 */
		mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
		mTvMytitle = (TextView) findViewById(R.id.tv_mytitle);

		/** 头像，昵称，用户类型，电话 */
		mIvProfile = (RoundImageView) findViewById(R.id.iv_profile);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvStatus= (TextView) findViewById(R.id.tv_status);
		mTvVipContactTel= (TextView) findViewById(R.id.tv_vip_contact_tel);
	}

	@Override
	protected void initData() {
		// The name comes from local preferences rather than a server call, so it shows whatever
		// username sp holds at this point.
		mTvName.setText(sp.getUsername());
		// The status text is a fixed string, so every user sees the same label here.
		mTvStatus.setText("测试用户");
	}

	@Override
	protected void setListener() {
		/** 返回按钮 */
		mBtnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			// closeInput runs before finish, while this screen is still in front.
			closeInput();
			finish();
			break;
		}
	}

}
