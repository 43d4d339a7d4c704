package com.fennovel.app.entitys;

/**
 * The user as loginByValidCode and getPersonInfo give it. Money in yuan: deposit paid, depositR
 * the deposit required, arrearage the unpaid trip orders; totalMile in km.
 */
public class UserInfo {
    private String id;
    private String account;
    private String name;
    private String headImg;
    private String token;
    private String qiniuToken;
    private double deposit;
    private double depositR;
    private double arrearage;
    private boolean hasNotEndTrips;
    private double totalMile;

    public String getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getToken() {
        return token;
    }

    public String getQiniuToken() {
        return qiniuToken;
    }

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public double getDepositR() {
        return depositR;
    }

    public double getArrearage() {
        return arrearage;
    }

    public boolean isHasNotEndTrips() {
        return hasNotEndTrips;
    }

    public double getTotalMile() {
        return totalMile;
    }
}
