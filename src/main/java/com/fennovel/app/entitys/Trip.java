package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * A trip. Times as "yyyy-MM-dd HH:mm:ss" (systemTime: the server's clock at the reply); mac is
 * the lock's address without colons; orderStatus 0 paid, 1 unpaid; totalTime in minutes, price
 * per half hour and totalPrice in yuan.
 */
public class Trip implements Serializable {
    private String serial;
    private String mac;
    private String beginTime;
    private String endTime;
    private String systemTime;
    private double price;
    private int totalTime;
    private double totalPrice;
    private int orderStatus;

    public String getSerial() {
        return serial;
    }

    public String getMac() {
        return mac;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getSystemTime() {
        return systemTime;
    }

    public double getPrice() {
        return price;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public int getOrderStatus() {
        return orderStatus;
    }
}
