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
import java.net.UnknownHostException;

/** A DNS server at a fixed address (a public one): not reachable here, so it never answers. */
public final class Resolver implements IResolver {
    private final InetAddress mServer;

    public Resolver(InetAddress server) {
        mServer = server;
    }

    @Override
    public InetAddress[] resolve(Domain domain) throws IOException {
        throw new UnknownHostException(domain.domain + ": DNS server " + mServer.getHostAddress() + " not reachable");
    }
}
