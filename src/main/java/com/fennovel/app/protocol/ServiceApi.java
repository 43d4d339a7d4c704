/*
 * Describes the app's server API: each public Type field holds the Gson generic type of the reply
 * envelope for the request method with the same name, and each request method builds one call from
 * a "method" name plus its arguments as string parameters. A request method creates a
 * ParameterBulider, adds parameters in order, sometimes sets the "/api/reg" URL space, and calls
 * build() without keeping the result. The remaining methods only compose web page or share links
 * as strings. The class holds no per-request state, so the single instance from getInstance can
 * serve every caller.
 */
package com.fennovel.app.protocol;

import com.google.gson.reflect.TypeToken;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.Bill;
import com.fennovel.app.entitys.Lock;
import com.fennovel.app.entitys.LockStatus;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.TokenModel;
import com.fennovel.app.entitys.Trip;
import com.fennovel.app.entitys.UserInfo;

import java.lang.reflect.Type;
import java.util.List;

public class ServiceApi {

    /**
     * TypeToken is subclassed anonymously so the full generic type survives erasure and can be
     * handed to Gson; a field with a raw PackageModel, as here, leaves the payload type
     * unspecified.
     */
    public Type remotedegis = new TypeToken<PackageModel>() {
    }.getType();
    public Type registerValid = new TypeToken<PackageModel>() {
    }.getType();
    /**
     * The payload parses as a UserInfo here, whereas getOrders and getTrips below wrap a List so
     * their payload parses as an array of Bill or Trip.
     */
    public Type loginByValidCode = new TypeToken<PackageModel<UserInfo>>() {
    }.getType();
    public Type refreshToken = new TypeToken<PackageModel<TokenModel>>() {
    }.getType();
    public Type updateUser = new TypeToken<PackageModel>() {
    }.getType();
    public Type getPersonInfo = new TypeToken<PackageModel<UserInfo>>() {
    }.getType();
    /**
     * payDeposit and payTrips expect the payload as a plain String.
     */
    public Type payDeposit = new TypeToken<PackageModel<String>>() {
    }.getType();
    public Type refundDeposit = new TypeToken<PackageModel>() {
    }.getType();
    public Type getOrders = new TypeToken<PackageModel<List<Bill>>>() {
    }.getType();
    public Type payTrips = new TypeToken<PackageModel<String>>() {
    }.getType();
    public Type getOrder = new TypeToken<PackageModel<Bill>>() {
    }.getType();
    public Type sendIns = new TypeToken<PackageModel<Lock>>() {
    }.getType();
    public Type syncLockStatus = new TypeToken<PackageModel<LockStatus>>() {
    }.getType();
    public Type fastSendIns = new TypeToken<PackageModel>() {
    }.getType();
    public Type queryFastDevStatus = new TypeToken<PackageModel>() {
    }.getType();
    public Type getTrips = new TypeToken<PackageModel<List<Trip>>>() {
    }.getType();
    public Type sendTipOff = new TypeToken<PackageModel>() {
    }.getType();
    /**
     * Monitor object guarding only the first creation of instance.
     */
    private static final Object lock = new Object();
    private static ServiceApi instance = null;

    /**
     * The outer null check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from each creating one.
     */
    public static ServiceApi getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new ServiceApi();
            }
        }

        return instance;
    }

    /**
     * @param serial
     */
    public void remotedegis(String serial) {
        // Targets the "/api/reg" space, as do registerValid and loginByValidCode; the other
        // request methods call no setDynamicUrlSpace.
        new ParameterBulider()
                .addParameter("method", "remotedegis")
                .addParameter("serial", serial)
                .setDynamicUrlSpace("/api/reg").build();
    }

    /**
     * 手机号注册获取验证码
     *
     * @param phone
     */
    public void registerValid(String phone) {
        new ParameterBulider()
                .addParameter("method", "loginByValidCode")
                .addParameter("phone", phone)
                .addParameter("appType", "mibike")
                .setDynamicUrlSpace("/api/reg").build();

    }


    /**
     * 验证码登陆
     *
     * @param phone
     */
    public void loginByValidCode(String phone, String validCode) {
        // The code goes out in "validCode" together with the phone number in "phone".
        new ParameterBulider()
                .addParameter("method", "loginByValidCode")
                .addParameter("phone", phone)
                .addParameter("validCode", validCode)
                .setDynamicUrlSpace("/api/reg").build();
    }

    /**
     * 刷新Token
     *
     * @param phone
     */
    public void refreshToken(String phone, String token) {
        // Sends the phone number alongside the current token; the reply parses into the TokenModel
        // type declared by refreshToken.
        new ParameterBulider()
                .addParameter("method", "refreshToken")
                .addParameter("phone", phone)
                .addParameter("token", token).build();
    }

    /**
     * 更新用户信息
     */
    public void updateUser(String name, String headImg, String token) {
        // name and headImg are sent as given next to the token, and the reply type is a raw
        // PackageModel.
        new ParameterBulider()
                .addParameter("method", "updateUser")
                .addParameter("name", name)
                .addParameter("headImg", headImg)
                .addParameter("token", token).build();
    }

    /**
     * 获取用户信息
     */
    public void getPersonInfo(String token) {
        new ParameterBulider()
                .addParameter("method", "getPersonInfo")
                .addParameter("token", token).build();
    }

    /**
     * 缴纳押金
     *
     * @param payType
     * @param token
     */
    public void payDeposit(String payType, String token) {
        new ParameterBulider()
                .addParameter("method", "payDeposit")
                .addParameter("payType", payType)
                .addParameter("token", token).build();
    }

    /**
     * 退还押金
     *
     * @param token
     */
    public void refundDeposit(String token) {
        new ParameterBulider()
                .addParameter("method", "refundDeposit")
                .addParameter("token", token).build();
    }

    /**
     * 获取订单列表
     *
     * @param status
     * @param orderType
     * @param curPage
     * @param pageSize
     * @param token
     */
    public void getOrders(String status, String orderType, String curPage, String pageSize, String token) {
        // Paging values are strings, so callers convert numbers first; curPage "1" and pageSize
        // "10" go out exactly as that text.
        new ParameterBulider()
                .addParameter("method", "getOrders")
                .addParameter("status", status)
                .addParameter("orderType", orderType)
                .addParameter("curPage", curPage)
                .addParameter("pageSize", pageSize)
                .addParameter("token", token).build();
    }

    /**
     * 缴纳租金
     *
     * @param payType
     * @param orderNo
     * @param token
     */
    public void payTrips(String payType, String orderNo, String token) {
        new ParameterBulider()
                .addParameter("method", "payTrips")
                .addParameter("payType", payType)
                .addParameter("orderNo", orderNo)
                .addParameter("token", token).build();
    }

    /**
     * 获取订单详情
     *
     * @param orderNo
     * @param token
     */
    public void getOrder(String orderNo, String token) {
        new ParameterBulider()
                .addParameter("method", "getOrder")
                .addParameter("orderNo", orderNo)
                .addParameter("token", token).build();
    }

    /**
     * 开始骑车接口
     *
     * @param serial
     * @param insType
     * @param token
     */
    public void sendIns(String serial, String insType, String token) {
        // Sends serial and insType beside the token; the reply parses into the Lock type declared
        // by the sendIns field.
        new ParameterBulider()
                .addParameter("method", "sendIns")
                .addParameter("serial", serial)
                .addParameter("insType", insType)
                .addParameter("token", token).build();
    }

    /**
     * 上传结束骑车时锁的状态
     *
     * @param serial
     * @param lockStatus
     * @param tripsId
     * @param onlySign
     * @param token
     */
    public void syncLockStatus(String serial, String lockStatus, String tripsId, String onlySign, String token) {
        // Five parameters are added in a fixed order before build(); the reply parses into
        // LockStatus.
        new ParameterBulider()
                .addParameter("method", "syncLockStatus")
                .addParameter("serial", serial)
                .addParameter("lockStatus", lockStatus)
                .addParameter("tripsId", tripsId)
                .addParameter("onlySign", onlySign)
                .addParameter("token", token).build();
    }


    /**
     * 快捷开锁接口
     *
     * @param imei
     * @param insType
     * @param token
     */
    public void fastSendIns(String imei, String insType, String token) {
        // Identifies the device by imei rather than by serial as sendIns does, and its reply type
        // is a raw PackageModel.
        new ParameterBulider()
                .addParameter("method", "fastSendIns")
                .addParameter("imei", imei)
                .addParameter("insType", insType)
                .addParameter("token", token).build();
    }

    /**
     * 查询终端设备状态接口
     *
     * @param imei
     */
    public void queryFastDevStatus(String imei, String token) {
        new ParameterBulider()
                .addParameter("method", "queryFastDevStatus")
                .addParameter("imei", imei)
                .addParameter("token", token).build();
    }

    /**
     * 获取行程列表
     *
     * @param status
     * @param curPage
     * @param pageSize
     * @param token
     */
    public void getTrips(String status, String curPage, String pageSize, String token) {
        // Same paging scheme as getOrders without orderType; the reply parses as a list of Trip.
        new ParameterBulider()
                .addParameter("method", "getTrips")
                .addParameter("status", status)
                .addParameter("curPage", curPage)
                .addParameter("pageSize", pageSize)
                .addParameter("token", token).build();
    }

    /**
     * 上传报修请求
     *
     * @param serial
     * @param fault
     * @param detail
     * @param imageUrl
     * @param token
     */
    public void sendTipOff(String serial, String fault, String detail, String imageUrl, String token) {
        // Every field, imageUrl included, is a string parameter next to the token.
        new ParameterBulider()
                .addParameter("method", "sendTipOff")
                .addParameter("serial", serial)
                .addParameter("fault", fault)
                .addParameter("detail", detail)
                .addParameter("imageUrl", imageUrl)
                .addParameter("token", token).build();
    }

    /**
     * 获取用户指南地址
     */
    public String getUserGuide() {
        // Joins the fixed host and a fixed path, so every call returns the same address.
        StringBuilder sb = new StringBuilder("http://app.example");
        sb.append("/mibike/help/index.html");
        return sb.toString();
    }

    /**
     * 获取用户协议地址
     */
    public String getUserAgreement() {
        // Same host as getUserGuide, pointing at the agreement page path.
        StringBuilder sb = new StringBuilder("http://app.example");
        sb.append("/mibike/help/userAgreement.html");
        return sb.toString();
    }

    /**
     * 返回轨迹分享地址
     *
     * @param serial
     * @param startTime
     * @param endTime
     * @param token
     * @return
     */
    public String shareLine(String serial, String startTime, String endTime, String token) {
        // Unlike the request methods this returns a GET URL: host, then C.Config.BASE_URL_SPACE
        // and BASE_URL_DYNAMIC_SPACE, then the query string; serial "A1", startTime "100", endTime
        // "200" and token "t" end the URL with
        // "?ver=2&method=shareLine&serial=A1&startTime=100&endTime=200&token=t".
        StringBuilder sb = new StringBuilder("http://app.example");
        sb.append(C.Config.BASE_URL_SPACE).append(C.Config.BASE_URL_DYNAMIC_SPACE)
                .append("?ver=2")
                .append("&method=shareLine")
                .append("&serial=").append(serial)
                .append("&startTime=").append(startTime)
                .append("&endTime=").append(endTime)
                .append("&token=").append(token);
        return sb.toString();
    }


}
