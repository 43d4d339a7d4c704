package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * An order. orderType 1 deposit, 2 trip; status 0 paid, 1 unpaid, 3 refunded; payType "W"
 * (WeChat) or "A" (Alipay); times as "yyyy-MM-dd HH:mm:ss"; totalTime in minutes, price per half
 * hour and totalPrice in yuan.
 */
public class Bill implements Serializable {
    private String orderNo;
    private int orderType;
    private int status;
    private String serial;
    private String payType;
    private String payTime;
    private String refundTime;
    private double totalTime;
    private double price;
    private double totalPrice;

    public String getOrderNo() {
        return orderNo;
    }

    public int getOrderType() {
        return orderType;
    }

    public int getStatus() {
        return status;
    }

    public String getSerial() {
        return serial;
    }

    public String getPayType() {
        return payType;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public double getPrice() {
        return price;
    }

    public double getTotalPrice() {
        return totalPrice;
    }
}
