package com.fennovel.app.entitys;

/**
 * A push message's custom JSON, {"content": "..."}.
 */
public class UmengPushModel {
    private String content;

    public String getContent() {
        return content;
    }
}
