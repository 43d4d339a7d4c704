/*
 * Caches one bill row's views, found once per row by BillListAdapter.
 */
package com.fennovel.app.modules.pay.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHoder {
    TextView vDate, vTime, vMoney, vNotes;
    ImageView vLogo;
}
