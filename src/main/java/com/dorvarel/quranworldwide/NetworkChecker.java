package com.dorvarel.quranworldwide;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Tells whether the device has a network: some interface other than loopback is up.
 */
public class NetworkChecker {

	static boolean isNetworkAvailable() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while(interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				if(networkInterface.isUp() && !networkInterface.isLoopback()) {
					return true;
				}
			}
		} catch(SocketException e) {
			// no interface can be read, so no network
		}
		return false;
	}
}
