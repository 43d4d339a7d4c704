/*
 * Turns each Bill into one list row. createItemView inflates billing_info_item_layout.
 * createAndBindViewHolder looks up the row's views once, stores them in a ViewHoder and presets
 * the note label. bindDataToView then fills the amount, the payment-type logo, the date and time,
 * and the note from the bill.
 */
package com.fennovel.app.modules.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.entitys.Bill;
import com.fennovel.app.modules.BaseViewHolderAdapter;

public class BillListAdapter extends BaseViewHolderAdapter<Bill, ViewHoder> {

    private Context mCtx;

    public BillListAdapter(Context ctx, ImageHelper imgloader) {
        super(ctx, imgloader);
        this.mCtx = ctx;
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.billing_info_item_layout, null);
    }

    @Override
    public ViewHoder createAndBindViewHolder(View view, int position) {
        ViewHoder vHoder = new ViewHoder();

        vHoder.vDate = (TextView) view.findViewById(R.id.pay_date);
        vHoder.vTime = (TextView) view.findViewById(R.id.pay_time);
        vHoder.vMoney = (TextView) view.findViewById(R.id.pay_total);
        vHoder.vNotes = (TextView) view.findViewById(R.id.tv_note);
        vHoder.vLogo = (ImageView) view.findViewById(R.id.pay_way_log);

        // The note starts with the bare bike_number text. bindDataToView replaces it only for the
        // three order type and status pairs it handles.
        vHoder.vNotes.setText(LanguageUtil.getInstance().getString("bike_number"));
        return vHoder;
    }

    @Override
    public void bindDataToView(ViewHoder holder, Bill bill, int position) {
        // Concatenating with "" turns the price into text before it reaches setText.
        holder.vMoney.setText(bill.getTotalPrice() + "");

        // payType "A" picks aili_pay_log and "W" picks winxin_pay_logo. Null, empty or any other
        // value leaves the logo image unchanged.
        if (bill.getPayType() != null &&
                !bill.getPayType().equals("") &&
                bill.getPayType().equals("A")) {
            holder.vLogo.setImageResource(R.drawable.aili_pay_log);
        } else if (bill.getPayType() != null &&
                !bill.getPayType().equals("") &&
                bill.getPayType().equals("W")) {
            holder.vLogo.setImageResource(R.drawable.winxin_pay_logo);
        }
        // orderType 1 with status 0 shows payTime with pay_deposit. orderType 1 with status 3
        // shows refundTime with return_deposit. orderType 2 with status 0 shows payTime with
        // bike_number followed by the serial. Any other pair writes none of the three fields.
        if (bill.getOrderType() == 1 && bill.getStatus() == 0) {
            // The time text is split on a space into date and time, so "d t" gives "d" and "t".
            // The {"", ""} default leaves both fields blank when the time is null.
            String strTimes[] = {"", ""};
            if (bill.getPayTime() != null) {
                strTimes = bill.getPayTime().split(" ");
            }
            holder.vDate.setText(strTimes[0]);
            holder.vTime.setText(strTimes[1]);
            holder.vNotes.setText(LanguageUtil.getInstance().getString("pay_deposit"));
        } else if (bill.getOrderType() == 1 && bill.getStatus() == 3) {
            String strTimes[] = {"", ""};
            if (bill.getRefundTime() != null) {
                strTimes = bill.getRefundTime().split(" ");
            }
            holder.vDate.setText(strTimes[0]);
            holder.vTime.setText(strTimes[1]);
            holder.vNotes.setText(LanguageUtil.getInstance().getString("return_deposit"));
        } else if (bill.getOrderType() == 2 && bill.getStatus() == 0) {
            String strTimes[] = {"", ""};
            if (bill.getPayTime() != null) {
                strTimes = bill.getPayTime().split(" ");
            }
            holder.vDate.setText(strTimes[0]);
            holder.vTime.setText(strTimes[1]);
            holder.vNotes.setText(LanguageUtil.getInstance().getString("bike_number") + bill.getSerial());
        }
    }
}
