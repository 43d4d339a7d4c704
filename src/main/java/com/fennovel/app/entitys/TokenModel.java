package com.fennovel.app.entitys;

/**
 * The refreshToken reply: the new token, the storage upload token and the account's state.
 */
public class TokenModel {
    private String token;
    private String qiniuToken;
    private double deposit;
    private double depositR;
    private boolean hasArrearage;
    private boolean hasNotEndTrips;

    public String getToken() {
        return token;
    }

    public String getQiniuToken() {
        return qiniuToken;
    }

    public double getDeposit() {
        return deposit;
    }

    public double getDepositR() {
        return depositR;
    }

    public boolean isHasArrearage() {
        return hasArrearage;
    }

    public boolean isHasNotEndTrips() {
        return hasNotEndTrips;
    }
}
