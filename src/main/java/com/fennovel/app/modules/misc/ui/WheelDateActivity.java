/*
 * Shows three wheels for year, month and day, and each wheel's listener stores its chosen item as
 * a string. On confirm, a date string "year-month-day" is built. A wheel that never reported a
 * choice falls back to 2001, 1 or 1. The day is clamped to the month's length, and the result goes
 * back under "wheelDateResult". Cancel just closes, and finish plays misc_out as the exit
 * transition.
 */
package com.fennovel.app.modules.misc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class WheelDateActivity extends BaseActivity implements
		View.OnClickListener {

	private ArrayList<String> years;
	private ArrayList<String> months;
	private ArrayList<String> days;
	/**
	 * The three selection fields stay null until their wheel reports a choice, and null means use
	 * the default.
	 */
	private String mYear;
	private String mMonth;
	private String mDay;
	private TextView mCancle;
	private TextView mType;
	private TextView mCommit;
	private String mDate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.misc_wheeldate_page);
		WheelView year = (WheelView) findViewById(R.id.misc_wheeldate_year);
		WheelView month = (WheelView) findViewById(R.id.misc_wheeldate_month);
		WheelView day = (WheelView) findViewById(R.id.misc_wheeldate_day);
		mCancle= (TextView) findViewById(R.id.misc_wheeldate__cancle);
		mType= (TextView) findViewById(R.id.misc_wheeldate_type);
		mCommit= (TextView) findViewById(R.id.misc_wheeldate_yes);
		mCancle.setText(LanguageUtil.getInstance().getString("common_cancel"));
		mType.setText(LanguageUtil.getInstance().getString("misc_wheeldate_date"));
		mCommit.setText(LanguageUtil.getInstance().getString("common_ok"));
		mCancle.setOnClickListener(this);
		mCommit.setOnClickListener(this);

		// 获取数据
		getData();

		// The year, month and day lists are filled by getData above, which must run before any
		// setItems call.
		year.setOffset(1);
		year.setItems(years);
		year.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				mYear=item;
			}
		});

		month.setOffset(1);
		month.setItems(months);
		month.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				mMonth=item;
			}
		});

		day.setOffset(1);
		day.setItems(days);
		day.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				mDay=item;
			}
		});
	}

	@Override
	public void initNavigationBar() {

	}

	/**
	 * desc:获取数据
	 */
	private void getData() {
		// Builds new lists on each call, so a repeat call does not append duplicates.
		years = new ArrayList<String>();
		months = new ArrayList<String>();
		days = new ArrayList<String>();
		// Years run 2001 to 2050 inclusive (50 entries), months 1 to 12, and days always 1 to 31,
		// whatever month is chosen; confirm keeps the day within the month.
		for (int y = 2001; y < 2051; y++) {
			years.add(y + "");
		}
		for (int m = 1; m < 13; m++) {
			months.add(m + "");
		}
		for (int d = 1; d < 32; d++) {
			days.add(d + "");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.misc_wheeldate__cancle:
				finish();
				break;
			case R.id.misc_wheeldate_yes:
				StringBuilder vSB=new StringBuilder();
				// The default "2001" is the first entry on the year wheel.
				if(mYear==null){
					vSB.append("2001");
				}else{
					vSB.append(mYear);
				}
				// Parts are not zero-padded, so March 7 2005 becomes "2005-3-7".
				vSB.append("-");
				if(mMonth==null){
					vSB.append("1");
				}else{
					vSB.append(mMonth);
				}
				vSB.append("-");
				if(mDay==null){
					// The default day 1 is valid in every month, so it needs no clamping.
					vSB.append("1");
				}else{
					// A day past the month's end (30 February) becomes its last day.
					String[] vYM = vSB.toString().split("-");
					// Splitting "2023-2-" gives ["2023", "2"], because the trailing empty part is
					// dropped. Calendar months start at 0, hence the minus one. February 2023 has
					// 28 days, so a day of 30 yields "2023-2-28", while in 2024 it yields 29.
					int vLast = new GregorianCalendar(Integer.parseInt(vYM[0]), Integer.parseInt(vYM[1]) - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
					vSB.append(Math.min(Integer.parseInt(mDay), vLast));
				}
				mDate=vSB.toString();
				Intent it=new Intent();
				it.putExtra("wheelDateResult",mDate);
				setResult(RESULT_OK,it);
				finish();
				break;
		}
	}
	@Override
	public void finish() {
		// Passing 0 gives the activity beneath no enter animation, and misc_out animates this
		// window away.
		super.finish();
		overridePendingTransition(0,R.anim.misc_out);
	}
}
