/*
 * Bound by the app through IAccessNetworksAidl, it runs each request through
 * ConnectServiceImpl.DynamicUrl. Each JSON reply is parsed into the PackageModel type held in
 * ServiceApi's public field named after the method. The result goes out on EventBus with that
 * method's success or failure flag and the caller's name. Any failure to send, read or parse is
 * posted as a failure with code -1 and no model.
 */
package com.fennovel.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fennovel.app.aidl.IAccessNetworksAidl;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.fennovel.app.protocol.ServiceApi;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import de.greenrobot.event.EventBus;
import okhttp3.ResponseBody;
import rx.Observer;

/**
 * The network service: sends each request of ServiceApi and posts its reply on EventBus, parsed
 * with the Type in ServiceApi's field of the method's name.
 */
public class AssistProcessService extends Service {

    private final IAccessNetworksAidl.Stub mBinder = new IAccessNetworksAidl.Stub() {
        @Override
        public void ConnectMethod(String methodName, String flag, String caller, String dynamic, Map map) {
            // The flag argument is not passed on; the flag is built from methodName.
            connect(methodName, caller, dynamic, map);
        }

        @Override
        public void oldConnectMethod(String flag, Map map) {
            // Here the map's "method" entry names the method, flag is passed as the caller and the
            // dynamic part is empty.
            connect((String) map.get("method"), flag, "", map);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private static void connect(final String methodName, final String caller, String dynamic, Map map) {
        // The reply comes to the observer below, once as onNext or as onError.
        ConnectServiceImpl.DynamicUrl(dynamic, map, new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.e("lun", methodName + ": " + e);
                // Subscribers match this flag with C.message.getFailureFlag of the same method
                // name; for example, DpositPayActivity checks "payDeposit".
                post(C.message.getFailureFlag(methodName), caller, -1, null);
            }

            @Override
            public void onNext(ResponseBody body) {
                PackageModel model;
                try {
                    // The field is read from ServiceApi's instance. If no public field has this
                    // name, or its value is not a Type, the call throws and the request ends as a
                    // failure.
                    Type type = (Type) ServiceApi.class.getField(methodName).get(ServiceApi.getInstance());
                    model = new Gson().fromJson(body.string(), type);
                    // Gson returns null for an empty body, which is made into an error so it is
                    // posted as a failure.
                    if (model == null) {
                        throw new IOException("empty reply");
                    }
                } catch (Exception e) {
                    onError(e);
                    return;
                }
                // The server's own code goes with the success flag; subscribers treat 0 as
                // success.
                post(C.message.getSuccessFlag(methodName), caller, model.code, model);
            }
        });
    }

    private static void post(String flag, String caller, int code, PackageModel model) {
        // Every registered subscriber receives this event, so each one must filter by caller and
        // flag.
        EventBus.getDefault().post(new EventBusModel(C.message.ASSISTPROCESS_NET, flag, caller, code, model));
    }
}
