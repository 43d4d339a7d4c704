/*
 * Shows five cyclic wheels for year, month, day, hour and minute, starting at the current clock
 * time. Construction runs initViews, which fills the string lists, wraps each list in a
 * CalendarTextAdapter and positions each wheel from the current* fields that setDate sets. The int
 * fields month, day, hh and min hold the item counts of the month, day, hour and minute lists, and
 * calDays rewrites day. A year or month change therefore rebuilds the day list and its adapter.
 * The select* strings track the last picked values and feed getDateString.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.views.wheelview.adapters.AbstractWheelTextAdapter;
import com.fennovel.app.views.wheelview.views.OnWheelChangedListener;
import com.fennovel.app.views.wheelview.views.OnWheelScrollListener;
import com.fennovel.app.views.wheelview.views.WheelView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 日期选择器
 */
public class DateSelectView extends RelativeLayout {

    /**
     * These wheels are filled by ViewUtils.inject in initViews from ids in the inflated layout,
     * and are null before that call.
     */
    @ViewInject(R.id.views_year)
    private WheelView wvYear;
    @ViewInject(R.id.views_month)
    private WheelView wvMonth;
    @ViewInject(R.id.views_day)
    private WheelView wvDay;
    @ViewInject(R.id.views_hh)
    private WheelView wvHh;
    @ViewInject(R.id.views_min)
    private WheelView wvMin;

    /**
     * There is one adapter per wheel. The year and month listeners replace mMonthAdapter and
     * mDaydapter with new instances, so code must read them through these fields rather than keep
     * its own reference.
     */
    private CalendarTextAdapter mYearAdapter;
    private CalendarTextAdapter mMonthAdapter;
    private CalendarTextAdapter mDaydapter;
    private CalendarTextAdapter mHHdapter;
    private CalendarTextAdapter mMindapter;

    /**
     * These are localized unit labels passed to each adapter through setType; setTextviewSize
     * strips them from item text before comparing.
     */
    private String typeYear = "";
    private String typeMonth = "";
    private String typeDate = "";
    private String typeHH = "";
    private String typeMin = "";

    /**
     * These hold the selected values as strings. setDate stores unpadded numbers such as "3",
     * while the listeners store list text such as "03"; addZero makes both print the same.
     */
    private String selectYear;
    private String selectMonth;
    private String selectDay;
    private String selectHH;
    private String selectMin;

    /**
     * This field initializer reads the clock, and the other current* values start at 1, but
     * setDate in initViews overwrites all five before any wheel reads them.
     */
    private int currentYear = getYear();

    private int currentMonth = 1;

    private int currentDay = 1;
    
    private int currentHH = 1;
    
    private int currentMin = 1;

    /**
     * setTextviewSize applies these sizes, the larger one to the selected item and the smaller one
     * to the rest.
     */
    private int maxTextSize = 24;
    private int minTextSize = 18;

    /**
     * These are the backing lists. Each adapter keeps a reference to one of them, so clearing and
     * refilling a list changes what an existing adapter reports.
     */
    private ArrayList<String> arry_years = new ArrayList<String>();
    private ArrayList<String> arry_months = new ArrayList<String>();
    private ArrayList<String> arry_days = new ArrayList<String>();
    private ArrayList<String> arry_hhs = new ArrayList<String>();
    private ArrayList<String> arry_mins = new ArrayList<String>();
    private Context context;

    /**
     * These are item counts: setDate sets month, hh and min to 12, 24 and 60, and calDays sets day
     * to the length of the month.
     */
    private int month;

    private int day;
    
    private int hh;
    
    private int min;

    public DateSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public DateSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DateSelectView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Order matters here: initData must run before the adapters are built, because it sets month,
     * day, hh, min and the current* positions that the adapters read.
     */
    private void initViews(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.views_date_select, this);
        ViewUtils.inject(this);
        typeYear = LanguageUtil.getInstance().getString("views_date_select_year");
        typeMonth = LanguageUtil.getInstance().getString("views_date_select_month");
        typeDate = LanguageUtil.getInstance().getString("views_date_select_date");
        typeHH = LanguageUtil.getInstance().getString("views_date_select_hour");
        typeMin = LanguageUtil.getInstance().getString("views_date_select_minite");
        // 初始化时间数据
        initData();
        initYears();

        // setYear maps a year to its index in the list, which runs newest first, so the current
        // year is index 0.
        mYearAdapter = new CalendarTextAdapter(context, arry_years, setYear(currentYear), maxTextSize, minTextSize);
        wvYear.setVisibleItems(5);
        wvYear.setCyclic(true);
        mYearAdapter.setType(typeYear);
        wvYear.setViewAdapter(mYearAdapter);
        wvYear.setCurrentItem(setYear(currentYear));

        initMonths(month);
        // setMonth returns the month minus one and also calls calDays, which sets day for the day
        // list built next.
        mMonthAdapter = new CalendarTextAdapter(context, arry_months, setMonth(currentMonth), maxTextSize, minTextSize);
        wvMonth.setVisibleItems(5);
        wvMonth.setCyclic(true);
        mMonthAdapter.setType(typeMonth);
        wvMonth.setViewAdapter(mMonthAdapter);
        wvMonth.setCurrentItem(setMonth(currentMonth));

        initDays(day);
        // The day index is the day minus one, because the list starts at "01".
        mDaydapter = new CalendarTextAdapter(context, arry_days, currentDay - 1, maxTextSize, minTextSize);
        wvDay.setVisibleItems(5);
        wvDay.setCyclic(true);
        mDaydapter.setType(typeDate);
        wvDay.setViewAdapter(mDaydapter);
        wvDay.setCurrentItem(currentDay - 1);

        
        initHH(hh);
        // setHH returns the hour itself as the index, because the hour list starts at "00"; the
        // minute wheel below works the same way.
        mHHdapter = new CalendarTextAdapter(context, arry_hhs, setHH(currentHH), maxTextSize, minTextSize);
        wvHh.setVisibleItems(5);
        wvHh.setCyclic(true);
        mHHdapter.setType(typeHH);
        wvHh.setViewAdapter(mHHdapter);
        wvHh.setCurrentItem(setHH(currentHH));

        
        initMin(min);
        mMindapter = new CalendarTextAdapter(context, arry_mins, setMin(currentMin), maxTextSize, minTextSize);
        wvMin.setVisibleItems(5);
        wvMin.setCyclic(true);
        mMindapter.setType(typeMin);
        wvMin.setViewAdapter(mMindapter);
        wvMin.setCurrentItem(setMin(currentMin));
        
        
        
        // A year change can alter the length of February, so the month and day lists are rebuilt.
        // setYear resets the month count to 12, and setMonth recomputes day through calDays using
        // the new currentYear. The day position is then clamped.
        wvYear.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(com.fennovel.app.views.wheelview.views.WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mYearAdapter.getItemText(wheel.getCurrentItem());
                selectYear = currentText;
                setTextviewSize(currentText, mYearAdapter);
                // The year list text carries no label or padding, so it parses straight to the
                // year number.
                currentYear = Integer.parseInt(currentText);
                setYear(currentYear);
                initMonths(month);
                String currMonth = (String) mMonthAdapter.getItemText(wvMonth.getCurrentItem());
                selectMonth = currMonth;
                // Month text is zero padded, such as "02". parseInt gives 2, and curMont - 1 is
                // its index.
                int curMont = Integer.parseInt(currMonth);

                setMonth(curMont);
                mMonthAdapter = new CalendarTextAdapter(context, arry_months, curMont - 1, maxTextSize, minTextSize);
                mMonthAdapter.setType(typeMonth);
                wvMonth.setVisibleItems(5);
                wvMonth.setViewAdapter(mMonthAdapter);

                initDays(day);
                // Example: day 29 of February (index 28) in a leap year, then a switch to a
                // non-leap year, leaves 28 days, so the index drops to 27 and "28" is shown.
                int curDay = wvDay.getCurrentItem();
                // Caps the previous day position at the new list's last day when the month has fewer
                // days.
                if (curDay >= arry_days.size()) {
                    curDay = arry_days.size() - 1;
                }
                mDaydapter = new CalendarTextAdapter(context, arry_days, curDay, maxTextSize, minTextSize);
                mDaydapter.setType(typeDate);
                wvDay.setCurrentItem(curDay);
                wvDay.setVisibleItems(5);
                wvDay.setViewAdapter(mDaydapter);
            }
        });

        wvYear.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(com.fennovel.app.views.wheelview.views.WheelView wheel) {

            }

            // Once the wheel settles, the centered item is enlarged and the others are shrunk. The
            // month, day, hour and minute wheels do the same.
            @Override
            public void onScrollingFinished(com.fennovel.app.views.wheelview.views.WheelView wheel) {
                String currentText = (String) mYearAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mYearAdapter);
            }
        });

        wvMonth.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(com.fennovel.app.views.wheelview.views.WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mMonthAdapter.getItemText(wheel.getCurrentItem());
                selectMonth = currentText;
                setTextviewSize(currentText, mMonthAdapter);
                // setMonth calls calDays with currentYear, which the year listener keeps current,
                // so February gets 28 or 29 days as the year requires.
                int curMonth = Integer.parseInt(currentText);

                setMonth(curMonth);
                initDays(day);
                int curDay = wvDay.getCurrentItem();
                LogUtil.i("mMonthAdapter--->curDay=" + curDay);
                // Example: moving from January with day 31 (index 30) to April leaves 30 days, so
                // the index clamps to 29 and "30" is shown.
                if (curDay >= arry_days.size()) {
                    curDay = arry_days.size() - 1;
                }
                mDaydapter = new CalendarTextAdapter(context, arry_days, curDay, maxTextSize, minTextSize);
                mDaydapter.setType(LanguageUtil.getInstance().getString("views_date_select_date"));
                wvDay.setVisibleItems(5);
                wvDay.setCurrentItem(curDay);
                wvDay.setViewAdapter(mDaydapter);
            }
        });

        wvMonth.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(com.fennovel.app.views.wheelview.views.WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(com.fennovel.app.views.wheelview.views.WheelView wheel) {
                String currentText = (String) mMonthAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mMonthAdapter);
            }
        });

        wvDay.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(com.fennovel.app.views.wheelview.views.WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mDaydapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mDaydapter);
                // The log shows the previous selection before the new text is stored; the hour and
                // minute wheels follow the same order.
                LogUtil.i("selectDay=" + selectDay);
                selectDay = currentText;
            }
        });

        wvDay.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(com.fennovel.app.views.wheelview.views.WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(com.fennovel.app.views.wheelview.views.WheelView wheel) {
                String currentText = (String) mDaydapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mDaydapter);
            }
        });

        wvHh.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(com.fennovel.app.views.wheelview.views.WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mHHdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mHHdapter);
                LogUtil.i("selectHH=" + selectHH);
                selectHH = currentText;
            }
        });

        wvHh.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(com.fennovel.app.views.wheelview.views.WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(com.fennovel.app.views.wheelview.views.WheelView wheel) {
                String currentText = (String) mHHdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mHHdapter);
            }
        });
        
        wvMin.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(com.fennovel.app.views.wheelview.views.WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mMindapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mMindapter);
                LogUtil.i("selectMin=" + selectMin);
                selectMin = currentText;
            }
        });

        wvMin.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(com.fennovel.app.views.wheelview.views.WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(com.fennovel.app.views.wheelview.views.WheelView wheel) {
                String currentText = (String) mMindapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mMindapter);
            }
        });
    }

    /**
     * 设置默认时间
     */
    public void initData() {
        // This reads the clock at call time; getMonth already turns the zero-based Calendar month
        // into 1..12.
        setDate(getYear(), getMonth(), getDay(), getHH(), getMin());
    }

    /**
     * This updates fields only. Wheels are positioned from the current* fields only inside
     * initViews, so a call after construction changes the select* strings and getDateString but
     * not what the wheels show. calDays sets day to the length of the given month.
     */
    public void setDate(int year, int month, int day, int hh, int min) {
        selectYear = year + "";
        selectMonth = month + "";
        selectDay = day + "";
        selectHH = hh + "";
        selectMin = min + "";
        this.currentYear = year;
        this.currentMonth = month;
        this.currentDay = day;
        this.currentHH = hh;
        this.currentMin = min;
        this.month = 12;
        this.hh=24;
        this.min=60;
        calDays(year, month);
    }

    /**
     * 获得年份
     * 
     * @return
     */
    public int getYear() {
        Calendar a = Calendar.getInstance();
        return a.get(Calendar.YEAR);
    }

    /**
     * 获取月份
     * 
     * @return
     */
    public int getMonth() {
        Calendar a = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so January reads 0 and is returned as 1.
        return a.get(Calendar.MONTH) + 1;
    }

    /**
     * 获取日
     * 
     * @return
     */
    public int getDay() {
        Calendar a = Calendar.getInstance();
        // Calendar.DATE is the day of the month, starting at 1.
        return a.get(Calendar.DATE);
    }

    
 
    /**
     * 获取小时
     * @return
     */
    public int getHH() {
        Calendar a = Calendar.getInstance();
        // Calendar.HOUR_OF_DAY is the 24-hour field, 0..23, as the hour wheel lists it.
        return a.get(Calendar.HOUR_OF_DAY);
    } 
    
    
    /**
     * 获取分钟
     * @return
     */
    public int getMin() {
        Calendar a = Calendar.getInstance();
        return a.get(Calendar.MINUTE);
    } 
    
    /**
     * 掺入years（年）
     */
    public void initYears() {
        // This lists years from the current one down to 1951, newest first. It does not clear the
        // list, so a second call would append a second copy.
        for (int i = getYear(); i > 1950; i--) {
            arry_years.add(i + "");
        }
    }

    /**
     * 装入月份
     */
    public void initMonths(int months) {
        arry_months.clear();
        for (int i = 1; i <= months; i++) {
            // Each entry is two-digit text such as "01", which the listeners parse back into the
            // month number.
            arry_months.add(String.format("%02d", i));
        }
    }

    /**
     * 装入日期
     */
    public void initDays(int days) {
        arry_days.clear();
        for (int i = 1; i <= days; i++) {
            // Builds "01" up to the given count; for example, 28 gives "01".."28". A count of 0
            // leaves the list empty.
            arry_days.add(String.format("%02d", i));
        }
    }
    
    
    /**
     * The argument is not read. The list is always "00".."23".
     */
    public void initHH(int hhs){
        arry_hhs.clear();
        for(int i=0;i<24;i++){
            arry_hhs.add(String.format("%02d", i));
        }
    }
    
    
    /**
     * The argument is not read. The list is always "00".."59".
     */
    public void initMin(int mins){
        arry_mins.clear();
        for(int i=0;i<60;i++){
            arry_mins.add(String.format("%02d", i));
        }
    }
    /**
     * 设置选中的year
     * 
     * @param year
     * @return
     */
    public int setYear(int year) {
        // Returns the year's position in the initYears order: the current year gives 0 and the
        // year before gives 1. A year outside the range from the current year down to 1951 returns
        // the full count. Both branches set the month count to 12.
        int yearIndex = 0;
        if (year != getYear()) {

            month = 12;

        } else {
            month = 12;
        }
        for (int i = getYear(); i > 1950; i--) {

            if (i == year) {

                return yearIndex;
            }

            yearIndex++;
        }
        return yearIndex;
    }

    /**
     * 月应该是根据年的变化而变化
     * 
     * @param month
     * @return
     */
    public int setMonth(int month) {

        // The loop checks only 1..11, but month 12 falls out of the loop with monthIndex 11, so
        // every month from 1 to 12 maps to month - 1. As a side effect, day becomes that month's
        // length in currentYear.
        int monthIndex = 0;
        calDays(currentYear, month);

        for (int i = 1; i < this.month; i++) {
            if (month == i) {
                return monthIndex;
            } else {
                monthIndex++;
            }
        }
        return monthIndex;
    }
    
    /**
     * 小时设置选中的
     * @param hh
     * @return
     */
    public int setHH(int hh){
        int hhIndex=0;
        // An hour of 0..23 maps to its own index. Anything else returns 24.
        for(int i=0;i<this.hh;i++){
            if(hh==i){
                return hhIndex;
            }else{
                hhIndex++;
            }
        }
        return hhIndex;
    }
    
    /**
     * 设置选中的分钟
     * @param min
     * @return
     */
    public int setMin(int min){
        int minIndex=0;
        // A minute of 0..59 maps to its own index. Anything else returns 60.
        for(int i=0;i<this.min;i++){
            if(min==i){
                return minIndex;
            }else{
                minIndex++;
            }
        }
        return minIndex;
    }

    /**
     * 获取日
     * 
     * @param year
     * @param month
     */
    public void calDays(int year, int month) {

        // This uses the Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400,
        // so 2000 is a leap year and 1900 is not. The switch sets day to the month length; a month
        // outside 1..12 leaves day unchanged.
        boolean leayyear = false;

        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
            leayyear = true;
        } else {
            leayyear = false;
        }
        for (int i = 1; i <= 12; i++) {
            switch (month) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    day = 31;
                    break;

                case 2:
                    if (leayyear) {
                        day = 29;

                        break;

                    } else {
                        day = 28;
                        break;
                    }
                case 4:
                case 6:
                case 9:
                case 11:
                    day = 30;
            }
        }
        if (year == getYear() && month == getMonth()) {

        }
    }

    /**
     * 设置字体大小
     * 
     * @param curriteItemText
     * @param adapter
     */
    public void setTextviewSize(String curriteItemText, CalendarTextAdapter adapter) {
        // Walks the item views the adapter reports, strips the unit label from each and compares
        // the result with the selected text. The match gets maxTextSize (24) and every other view
        // gets minTextSize (18).
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            currentText = textvew.getText().toString().replace(adapter.getType(), "");
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(maxTextSize);
            } else {
                textvew.setTextSize(minTextSize);
            }
        }
    }

    /**
     * 日期转换为字符串
     * @return
     */
    public String getDateString() {
        // Output pattern is "year-MM-dd HH:mm:00", so setDate(y,3,5,9,7) yields "y-03-05 09:07:00".
        return String.format("%s-%s-%s %s:%s:%s", selectYear, addZero(selectMonth), addZero(selectDay), addZero(selectHH), addZero(selectMin), "00");
    }
    /**
     * 日期转换成字符串，时间为00:00:00
     * @return
     */
    public String getBefoDateString(){
    	 // Uses the same date part as getDateString but fixes the time at midnight, for example
    	 // "y-03-05 00:00:00".
    	 return String.format("%s-%s-%s %s:%s:%s", selectYear, addZero(selectMonth), addZero(selectDay), "00", "00", "00");
    }
    
    /**
     * 将字符串添加0,例如30-》30,8-》08
     * @param pTime
     * @return
     */
    public String addZero(String pTime){
        // Parses first, so both "8" and "08" become "08" and "30" stays "30". Non-numeric text
        // throws NumberFormatException.
        int timer=Integer.parseInt(pTime);
        if(timer<10){
            pTime="0"+timer;
        }
        return pTime;
    }

    /**
     * A wheel adapter over one of the outer string lists. It keeps the list reference rather than
     * a copy, so its count and texts follow later clear-and-refill calls on that list.
     */
    private class CalendarTextAdapter extends AbstractWheelTextAdapter {

        ArrayList<String> list;

        protected CalendarTextAdapter(Context context, ArrayList<String> list, int currentItem, int maxsize, int minsize) {
            super(context, R.layout.views_date_select_item, 0, currentItem, maxsize, minsize);
            this.list = list;
            // Each item's text goes into the views_tempValue view of the item layout.
            setItemTextResource(R.id.views_tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return list.get(index) + "";
        }
    }
}
