/*
 * Looks up the string resource named "ret_code_" plus the code, e.g. code 17 reads ret_code_17.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.content.res.Resources;

public class RetCode {
    /**
     * format key like ret_code_17
     */
    public static String getCodeMsg(Context ctx,int code){
        String msg = "";
        try {
            // An unknown name gives id 0, and getString then throws NotFoundException, so the
            // method returns "".
            int id = ctx.getResources().getIdentifier("ret_code_" + code, "string", ctx.getPackageName());
            msg = ctx.getString(id);
        }catch (Resources.NotFoundException nfe){
            nfe.printStackTrace();
        }
        return msg;
    }
}
