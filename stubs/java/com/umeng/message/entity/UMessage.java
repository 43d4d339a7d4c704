// Stand-in for Umeng push (com.umeng.message.entity.UMessage): one push message, built from the
// push JSON {"msg_id", "display_type": "custom"|"notification", "body": {"custom", "title",
// "text", "ticker", "builder_id"}}.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
    public static final String DISPLAY_TYPE_CUSTOM = "custom";
    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";

    public String msg_id;
    public String display_type;
    public String custom;
    public String title;
    public String text;
    public String ticker;
    public int builder_id;

    public UMessage(JSONObject json) throws JSONException {
        msg_id = json.optString("msg_id", "");
        display_type = json.optString("display_type", DISPLAY_TYPE_NOTIFICATION);
        JSONObject body = json.getJSONObject("body");
        custom = body.optString("custom", "");
        title = body.optString("title", "");
        text = body.optString("text", "");
        ticker = body.optString("ticker", "");
        builder_id = body.optInt("builder_id", 0);
    }
}
