/*
 * Stand-in for happy-dns 0.2.7 (com.qiniu:happy-dns), the DNS library of the Qiniu SDK (see README,
 * "Stand-ins"). The real one asks public DNS servers by fixed address and probes the network with
 * one; here names are resolved by the system's resolver (stubs/hosts), and no fixed address is
 * contacted. Only the members the Qiniu SDK calls.
 */
package com.qiniu.android.dns;

/** A domain name to resolve. */
public final class Domain {
    public final String domain;

    public Domain(String domain) {
        this.domain = domain;
    }
}
