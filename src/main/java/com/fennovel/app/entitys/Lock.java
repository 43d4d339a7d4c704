package com.fennovel.app.entitys;

/**
 * The sendIns reply: the bike's lock, its Bluetooth address as 12 hex digits without colons.
 */
public class Lock {
    private String mac;

    public String getMac() {
        return mac;
    }
}
