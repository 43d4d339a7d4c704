package com.fennovel.app.entitys;

/**
 * The syncLockStatus reply: the trip's id, and its order number once the lock is closed.
 */
public class LockStatus {
    private long id;
    private String orderNo;

    public long getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
