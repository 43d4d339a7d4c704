/*
 * Caches one trip row's views, so binding a reused row skips findViewById.
 */
package com.fennovel.app.modules.user;

import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHoder {
    TextView tv_bikenumber;
    TextView tv_paystatus;
    TextView start_time_count;
    TextView tv_starttime;
    TextView tv_endtime;
    TextView tv_money;
    TextView tv_date;
    LinearLayout ll_item;
}
