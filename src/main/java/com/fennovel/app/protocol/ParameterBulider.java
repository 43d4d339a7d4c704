/*
 * Gathers request parameters into a map that always starts with ver=2, URL-encoding values as they
 * are added. build passes the normalised dynamic path and this map to ServiceProcessProxy.Method.
 */
package com.fennovel.app.protocol;

import com.fennovel.app.common.LogUtil;
import com.fennovel.app.service.ServiceProcessProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ParameterBulider {
    private Map<String, String> map = new HashMap<String, String>();
    private String mDynamicUrl = "";

    ParameterBulider() {
        addCommonParameter();
    }

    private void addCommonParameter(){
        map.put("ver",  "2");
    }

    public ParameterBulider addParameter(String parameterKey, String value) {
        // Values are UTF-8 URL-encoded unless the key contains "method", in which case they go in
        // raw. A null key throws, and so does a null value that would be encoded.
        if(!parameterKey.contains("method")) {
            try {
                map.put(parameterKey, URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                LogUtil.e("! 接口参数编码异常！");
            }
        }
        else
            map.put(parameterKey, value);

        return this;
    }

    public ParameterBulider addParameterMap(Map pmap) {
        // Entries copied this way are not encoded, and they replace any entries with the same
        // name, including ver.
        map.putAll(pmap);
        return this;
    }

    public ParameterBulider setDynamicUrlSpace(String dynamicUrl) {
        String vdynamicUrl = dynamicUrl;

        // Only null becomes an empty path; an empty string gets a leading slash and becomes "/".
        if (vdynamicUrl == null) {
            vdynamicUrl = "";
        } else {
            //处理
            if (vdynamicUrl.endsWith("/")) {
                vdynamicUrl = vdynamicUrl.substring(0, vdynamicUrl.length() - 1);
            }
            if (!vdynamicUrl.startsWith("/")) {
                vdynamicUrl = "/" + vdynamicUrl;
            }
        }

        mDynamicUrl = vdynamicUrl;

        return this;
    }

    public void build() {
        try {
            if (mDynamicUrl == null) {
                mDynamicUrl = "";
            }

            // Any exception from the proxy is printed and swallowed, so the caller gets no signal
            // of failure.
            ServiceProcessProxy.getInstance().Method(mDynamicUrl, map, "");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public Map getData(){
        return map;
    }
}
