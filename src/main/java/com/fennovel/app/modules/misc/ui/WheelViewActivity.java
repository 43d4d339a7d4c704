/*
 * Shows one wheel over the strings in the "selectData" extra, under a header taken from the "type"
 * extra, and slides its box in with misc_in. The wheel's listener records the chosen item. Confirm
 * returns that item under "wheelResult" with RESULT_OK, falling back to the first item if the
 * wheel never reported a choice. Cancel just closes.
 */
package com.fennovel.app.modules.misc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.WheelView;

import java.util.ArrayList;

/**
 * 对应普通滚轮选择的Activity
 */
public class WheelViewActivity extends BaseActivity implements View.OnClickListener{

	private String mTypeString;// 类型不改变
	private ArrayList<String> mSelectData;
	/**
	 * Stays null until the wheel's listener fires.
	 */
	private String mSelected;
	private TextView mCancle;
	private TextView mType;
	private TextView mCommit;
	private LinearLayout mBox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msic_wheel_view);
		mTypeString = getIntent().getStringExtra("type");// 类型不改变
		mSelectData =getIntent().getStringArrayListExtra("selectData");
		mBox= (LinearLayout) findViewById(R.id.misc_wheeldate_wheel_layout);
		WheelView wva = (WheelView) findViewById(R.id.misc_wheeldate_view);
		mCancle= (TextView) findViewById(R.id.misc_wheeldate__cancle);
		mType= (TextView) findViewById(R.id.misc_wheeldate_type);
		mCommit= (TextView) findViewById(R.id.misc_wheeldate_yes);
		mCancle.setText(LanguageUtil.getInstance().getString("common_cancel"));
		mType.setText(LanguageUtil.getInstance().getString("misc_wheeldate_date"));
		mCommit.setText(LanguageUtil.getInstance().getString("common_ok"));
		Animation animation= AnimationUtils.loadAnimation(this,R.anim.misc_in);
		mBox.setAnimation(animation);
		// The caller's type text replaces the date label set just above.
		mType.setText(mTypeString);
		mCancle.setOnClickListener(this);
		mCommit.setOnClickListener(this);
		wva.setOffset(1);
		wva.setItems(mSelectData);
		wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				mSelected=item;
			}
		});
	}

	@Override
	public void initNavigationBar() {

	}
	@Override
	public void finish() {
		// Both cancel and confirm close through here, so the closing window always plays misc_out.
		Animation animation= AnimationUtils.loadAnimation(this,R.anim.misc_out);
		// Plays misc_out on the box as a view animation, and also sets it as the window exit
		// transition below.
		mBox.setAnimation(animation);
		super.finish();
		overridePendingTransition(0,R.anim.misc_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.misc_wheeldate__cancle:
				finish();
				break;
			case R.id.misc_wheeldate_yes:
				if(mSelected==null){
					// mSelectData must hold at least one item here, otherwise get(0) throws
					// IndexOutOfBoundsException.
					mSelected=mSelectData.get(0);
				}
				Intent it=new Intent();
				it.putExtra("wheelResult",mSelected);
				setResult(RESULT_OK,it);
				finish();
				break;
		}
	}
}
