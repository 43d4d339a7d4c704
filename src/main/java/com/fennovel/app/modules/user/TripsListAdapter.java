/*
 * Renders each Trip as a list row. A row layout is inflated, its views are cached in a ViewHoder,
 * and the fixed labels are set once at that point. bindDataToView then fills the row with the
 * trip's serial number, pay status, ride length, start and end times, date and price.
 */
package com.fennovel.app.modules.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.entitys.Trip;
import com.fennovel.app.modules.BaseViewHolderAdapter;

public class TripsListAdapter extends BaseViewHolderAdapter<Trip, ViewHoder> {
    private Context mCtx;

    public TripsListAdapter(Context ctx, ImageHelper imgloader) {
        super(ctx, imgloader);
        mCtx = ctx;
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        // Inflated without a parent, so the root layout parameters from the row XML are not
        // applied.
        return inflater.inflate(R.layout.trips_list_item_layout, null);
    }

    @Override
    public ViewHoder createAndBindViewHolder(View view, int position) {
        ViewHoder hoder = new ViewHoder();
        hoder.tv_bikenumber = (TextView) view.findViewById(R.id.tv_bikenumber);
        hoder.tv_paystatus = (TextView) view.findViewById(R.id.tv_paystatus);
        hoder.start_time_count = (TextView) view.findViewById(R.id.start_time_count);
        hoder.tv_starttime = (TextView) view.findViewById(R.id.tv_starttime);
        hoder.tv_endtime = (TextView) view.findViewById(R.id.tv_endtime);
        hoder.tv_money = (TextView) view.findViewById(R.id.tv_money);
        hoder.tv_date = (TextView) view.findViewById(R.id.tv_date);
        hoder.ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
        // These two labels are the same for every trip, so they are set once here and are not kept
        // in the holder.
        TextView riding_time = (TextView) view.findViewById(R.id.riding_time);
        TextView billing_should_pay = (TextView) view.findViewById(R.id.billing_should_pay);

        // Initial texts only: bindDataToView overwrites the bike number and both times for every
        // trip, and the pay status only for status 0 or 1.
        hoder.tv_bikenumber.setText(LanguageUtil.getInstance().getString("bike_number"));
        hoder.tv_paystatus.setText(LanguageUtil.getInstance().getString("has_payed"));
        hoder.tv_starttime.setText(LanguageUtil.getInstance().getString("start_time"));
        hoder.tv_endtime.setText(LanguageUtil.getInstance().getString("end_time"));
        riding_time.setText(LanguageUtil.getInstance().getString("riding_time"));
        billing_should_pay.setText(LanguageUtil.getInstance().getString("billing_should_pay"));
        return hoder;
    }

    @Override
    public void bindDataToView(ViewHoder holder, Trip trip, int position) {
        holder.tv_bikenumber.setText(LanguageUtil.getInstance().getString("bike_number") + trip.getSerial());
        // A status other than 0 or 1 leaves the pay status text as it already was on the view.
        if (trip.getOrderStatus() == 0)//已支付
        {
            holder.tv_paystatus.setText(LanguageUtil.getInstance().getString("has_payed"));
        } else if (trip.getOrderStatus() == 1)//未支付
        {
            holder.tv_paystatus.setText(LanguageUtil.getInstance().getString("wait_pay"));
        }
        // Each time must contain a space: the part before it is the date and the part after it is
        // the time of day, so "D T" gives D and T. Only the start date is shown. A value with no
        // space has no index 1, so it throws ArrayIndexOutOfBoundsException.
        String[] strStart = trip.getBeginTime().split(" ");
        String[] strEnd = trip.getEndTime().split(" ");
        holder.start_time_count.setText(trip.getTotalTime() + LanguageUtil.getInstance().getString("command_minute"));
        holder.tv_starttime.setText(LanguageUtil.getInstance().getString("start_time") + strStart[1]);
        holder.tv_endtime.setText(LanguageUtil.getInstance().getString("end_time") + strEnd[1]);
        holder.tv_date.setText(strStart[0]);
        holder.tv_money.setText(trip.getTotalPrice() + "");
    }
}
