/*
 * Stand-in for happy-dns 0.2.7 (com.qiniu:happy-dns), the DNS library of the Qiniu SDK (see README,
 * "Stand-ins"). The real one asks public DNS servers by fixed address and probes the network with
 * one; here names are resolved by the system's resolver (stubs/hosts), and no fixed address is
 * contacted. Only the members the Qiniu SDK calls.
 */
package com.qiniu.android.dns;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Resolves a domain with the first resolver that answers, else with the addresses put for it. */
public final class DnsManager {
    private final IResolver[] mResolvers;
    private final Map<String, List<String>> mHosts = new HashMap<>();

    public DnsManager(NetworkInfo info, IResolver[] resolvers) {
        mResolvers = resolvers;
    }

    public synchronized DnsManager putHosts(String domain, String ip) {
        List<String> ips = mHosts.get(domain);
        if (ips == null) {
            ips = new ArrayList<>();
            mHosts.put(domain, ips);
        }
        ips.add(ip);
        return this;
    }

    public InetAddress[] queryInetAdress(Domain domain) throws IOException {
        IOException failure = new UnknownHostException(domain.domain);
        for (IResolver resolver : mResolvers) {
            try {
                InetAddress[] addresses = resolver.resolve(domain);
                if (addresses != null && addresses.length > 0) {
                    return addresses;
                }
            } catch (IOException e) {
                failure = e;
            }
        }
        List<String> ips;
        synchronized (this) {
            ips = mHosts.get(domain.domain);
        }
        if (ips == null) {
            throw failure;
        }
        InetAddress[] addresses = new InetAddress[ips.size()];
        for (int i = 0; i < addresses.length; i++) {
            addresses[i] = InetAddress.getByName(ips.get(i));
        }
        return addresses;
    }
}
