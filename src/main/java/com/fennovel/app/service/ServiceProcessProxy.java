/*
 * Forwards network requests to the IAccessNetworksAidl interface obtained from
 * AssistProcessService. The constructor loads that service class by name, creates an instance and
 * calls its onBind with an intent carrying the network bind code, then wraps the returned binder;
 * getInstance caches one proxy. One Method overload calls a ServiceApi method by name to get a
 * ParameterBulider and sends its data, the other reads the call stack to label the request's
 * origin and passes the map to ConnectMethod.
 */
package com.fennovel.app.service;

import android.content.Intent;
import android.os.IBinder;

import com.fennovel.app.aidl.IAccessNetworksAidl;
import com.fennovel.app.common.C;
import com.fennovel.app.protocol.ParameterBulider;

import java.lang.reflect.Method;
import java.util.Map;

public class ServiceProcessProxy {
    private IAccessNetworksAidl mIAccessNetworksAidl;
    private static ServiceProcessProxy mServiceProcessProxy;
    private final static String TAG = "LUN-ServiceProcessProxy";

    public ServiceProcessProxy() throws Exception {
        Intent intent = new Intent();
        intent.putExtra(C.message.ASSISTPROCESS_BINDCODE, C.message.ASSISTPROCESS_NET);
        Class<?> assistProcessServiceClass = Class.forName("com.fennovel.app.service.AssistProcessService");
        Method method = assistProcessServiceClass.getMethod("onBind", Intent.class);
        // The service object comes from newInstance, not from the system starting or binding it,
        // so only its onBind result is used.
        IBinder binder = (IBinder) method.invoke(assistProcessServiceClass.newInstance(), intent);
        mIAccessNetworksAidl = IAccessNetworksAidl.Stub.asInterface(binder);
    }

    /**
     * Not synchronized; if the constructor throws, the exception reaches the caller, nothing is
     * cached and the next call tries again.
     */
    public static ServiceProcessProxy getInstance() throws Exception {
        if (mServiceProcessProxy == null) {
            mServiceProcessProxy = new ServiceProcessProxy();
        }
        return mServiceProcessProxy;
    }

    public void Method(String methodname, String... values) {
        try {
            Class<?> serviceApiClass = Class.forName("com.fennovel.app.protocol.ServiceApi");
            // Only a ServiceApi method taking a single String[] parameter resolves here; any other
            // name throws and is caught below.
            Method method = serviceApiClass.getMethod(methodname, String[].class);
            // values is wrapped in an Object[] so invoke passes the array as the one String[]
            // argument instead of spreading its elements; a fresh ServiceApi is created on each
            // call.
            ParameterBulider bulider = (ParameterBulider) method.invoke(serviceApiClass.newInstance(), new Object[]{values});

            String flag = "connect";
            // Any name containing "login", such as "loginByValidCode", is flagged "login", while
            // "getOrders" stays "connect".
            if (methodname.contains("login")) {
                flag = "login";
            }

            mIAccessNetworksAidl.oldConnectMethod(flag, bulider.getData());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Method(String dynamic, Map map, String flag) {
        try {
            // 通过调用栈取得发起请求的类和方法
            StackTraceElement[] stes = Thread.currentThread().getStackTrace();
            // Frame 0 is normally Thread.getStackTrace, so the loop advances to this method's
            // frame; i+1 is its direct caller, i+2 the method whose name is sent as the request
            // name, and i+3 the frame above that, whose class and method form the caller label.
            int i = 0;
            while (!stes[i].getClassName().equals(ServiceProcessProxy.class.getName())) i++;
            Class<?> clazz = Class.forName(stes[i + 3].getClassName());
            Method vMethod = null;
            // The last declared method with the frame's name wins; only its name is used, so any
            // overload yields the same label.
            for (Method method : clazz.getDeclaredMethods()) {
                if (method.getName().equals(stes[i + 3].getMethodName())) {
                    vMethod = method;
                }
            }
            // Keeps the simple class name, so "com.example.ui.MapActivity" with method "onClick"
            // gives the caller "MapActivity.onClick".
            String[] temp = stes[i + 3].getClassName().split("\\.");
            String className = temp[temp.length - 1];
            String caller = className + "." + vMethod.getName();
            mIAccessNetworksAidl.ConnectMethod(stes[i + 2].getMethodName(), flag, caller, dynamic, map);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
