/*
 * Stand-in for happy-dns 0.2.7 (com.qiniu:happy-dns), the DNS library of the Qiniu SDK (see README,
 * "Stand-ins"). The real one asks public DNS servers by fixed address and probes the network with
 * one; here names are resolved by the system's resolver (stubs/hosts), and no fixed address is
 * contacted. Only the members the Qiniu SDK calls.
 */
package com.qiniu.android.dns.local;

import com.qiniu.android.dns.Domain;
import com.qiniu.android.dns.IResolver;

import java.io.IOException;
import java.net.InetAddress;

/** The device's own DNS: the system's resolver. */
public final class AndroidDnsServer {
    public static IResolver defaultResolver() {
        return new IResolver() {
            @Override
            public InetAddress[] resolve(Domain domain) throws IOException {
                return InetAddress.getAllByName(domain.domain);
            }
        };
    }
}
