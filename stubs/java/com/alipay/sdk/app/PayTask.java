// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask): hands an app-pay order
// string to Alipay's cashier and returns its answer {resultStatus, result, memo}. The real cashier
// is the Alipay app or Alipay's web page; neither exists here, so no payment can be made: a
// well-formed order is answered 6002 (the cashier cannot be reached), a malformed one 4000. The
// app never gets 9000 (paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTask {
    public PayTask(Activity pActivity) {
    }

    /** Blocks until the cashier is done, so callers run it off the main thread. */
    public Map<String, String> payV2(String pOrderInfo, boolean pShowPayLoading) {
        Map<String, String> vResult = new HashMap<>();
        JSONObject vBiz = null;
        try {
            Map<String, String> vOrder = new HashMap<>();
            for (String vPair : String.valueOf(pOrderInfo).split("&")) {
                int vEq = vPair.indexOf('=');
                if (vEq > 0) {
                    vOrder.put(vPair.substring(0, vEq), URLDecoder.decode(vPair.substring(vEq + 1), "UTF-8"));
                }
            }
            if (vOrder.get("app_id") != null && vOrder.get("sign") != null
                    && "alipay.trade.app.pay".equals(vOrder.get("method")) && vOrder.get("biz_content") != null) {
                vBiz = new JSONObject(vOrder.get("biz_content"));
                vBiz.getString("out_trade_no");
                vBiz.getString("total_amount");
            }
        } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
            vBiz = null;
        }
        if (vBiz == null) {
            vResult.put("resultStatus", "4000");
            vResult.put("memo", "订单参数错误");
        } else {
            vResult.put("resultStatus", "6002");
            vResult.put("memo", "网络连接出错");
        }
        vResult.put("result", "");
        return vResult;
    }
}
