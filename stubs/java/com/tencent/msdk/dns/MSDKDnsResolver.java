package com.tencent.msdk.dns;

import android.content.Context;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * Replacement for the HTTP DNS client: resolves with the system resolver and answers
 * "ipv4;ipv6" (a family without an address is left out; null when the name does not resolve).
 */
public class MSDKDnsResolver {
    private static final MSDKDnsResolver INSTANCE = new MSDKDnsResolver();

    public static MSDKDnsResolver getInstance() {
        return INSTANCE;
    }

    /** The system resolver needs no set-up. */
    public void init(Context context) {
    }

    public String getAddrByName(String domain) {
        String v4 = null;
        String v6 = null;
        try {
            for (InetAddress address : InetAddress.getAllByName(domain)) {
                if (v4 == null && address instanceof Inet4Address) {
                    v4 = address.getHostAddress();
                } else if (v6 == null && address instanceof Inet6Address) {
                    v6 = address.getHostAddress();
                }
            }
        } catch (Exception e) {
            return null;
        }
        if (v4 != null && v6 != null) {
            return v4 + ";" + v6;
        }
        return v4 != null ? v4 : v6;
    }
}
