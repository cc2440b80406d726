/*
 * Static helpers for choosing network endpoints: a random port in the registered range, a local
 * address backed by a real interface, the first multicast-capable interface and a routable address
 * on one, and HTTP URLs whose host is bracketed for IPv6. All multicast lookups go through
 * MulticastInterfaceIterator.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.util;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.logging.Logger;

public class NetworkUtility {
    public static final int MIN_USER_PORT = 1024;
    public static final int MAX_USER_PORT = 49151;

    // logger
    private static final Logger LOGGER = Logger.getLogger(NetworkUtility.class.getPackage().getName());

    
    public static int pickRandomPort() {
        // Math.random() lies in [0, 1), so the product lies in [0, 48128) and the cast gives 0 to
        // 48127; adding 1024 yields 1024 to 49151, both ends inclusive.
        return MIN_USER_PORT + (int) (Math.random() * (MAX_USER_PORT - MIN_USER_PORT + 1));
    }
    
    /**
     * Resolves hostName and falls back to the local host address when the name is null or belongs
     * to no local interface. A resolution or interface-lookup failure is printed and yields null
     * instead of throwing.
     */
    public static InetAddress getAddress(String hostName) {
    	InetAddress address = null;
    	
    	try {
    		if (hostName != null) {
    			address = InetAddress.getByName(hostName);
    			
    			// Check that there is a network interface for this address
    			NetworkInterface netInterface = NetworkInterface.getByInetAddress(address);
    			if (netInterface == null) {
    				LOGGER.severe(String.format("No network interface found for host address %s! Using the default address...", hostName));
    				address = null;
    			}
    		}
    		
    		if (address == null) {
    			// Use the local host address
    			address = InetAddress.getLocalHost();
    		}
    		
    		if (address == null) {
    			throw new IllegalStateException("No valid host address specified and could not determine it automatically.");
    		}
    	} catch (UnknownHostException e) {
    		e.printStackTrace();
    	} catch (SocketException e) {
    		e.printStackTrace();
    	}
    	
    	return address;
    }
    
    /**
     * Returns the first interface the iterator yields, or null when none supports multicast and
     * has an address.
     */
    public static NetworkInterface getMulticastInterface() {
    	NetworkInterface multicast = null;
    	
    	Iterator<NetworkInterface> multicastIterator = new MulticastInterfaceIterator();
    	if (multicastIterator.hasNext()) {
    		multicast = multicastIterator.next();
    	}
    	
    	return multicast;
    }
    
    public static Iterator<NetworkInterface> getMulticastInterfaces() {
    	return new MulticastInterfaceIterator();
    }
    
    public static InetAddress getMulticastAddress() {
    	InetAddress multicastAddress = null;
    	
    		for (Iterator<NetworkInterface> multicasts = getMulticastInterfaces(); multicasts.hasNext();) {
            	NetworkInterface multicast = multicasts.next();
            	for (Enumeration<InetAddress> inetAddresses = multicast.getInetAddresses(); inetAddresses.hasMoreElements();) {
            		InetAddress address = inetAddresses.nextElement();
            		// The last address seen is remembered, so if every candidate is link-local or
            		// loopback, the last such address of the last interface is returned; with no
            		// multicast interfaces the result is null.
            		multicastAddress = address;
            		
            		// The first address that is neither link-local nor loopback wins at once.
            		if (!address.isLinkLocalAddress() && !address.isLoopbackAddress()) {
            			// This is the one, so exit the loop
            			return address;
            		}
            	}
            }
    	
    	return multicastAddress;
    }
	
	public static IPVersion determineIpVersion(String hostName) throws UnknownHostException {
		InetAddress address = InetAddress.getByName(hostName);
		
		if (address instanceof Inet4Address) {
			return IPVersion.IP_4;
		} else if (address instanceof Inet6Address) {
			return IPVersion.IP_6;
		} else {
			throw new IllegalStateException();
		}
	}

	public static String createUrl(String hostAddress, int port, String fileName) {
		String url = null;
		// Assume IP-v4
		url = "http://" + hostAddress + ":" + port + "/" + fileName;
		
		IPVersion ipVersion = null;
		try {
			// An unresolvable host is rethrown unchecked, so callers get an IllegalStateException
			// rather than a URL.
			ipVersion = determineIpVersion(hostAddress);
		} catch (UnknownHostException e) {
			throw new IllegalStateException(e);
		}
		switch (ipVersion) {
		case IP_4:
			url = "http://" + hostAddress + ":" + port + "/" + fileName;
			break;
		case IP_6:
			url = "http://[" + hostAddress + "]:" + port + "/" + fileName;
			break;
		default:
			break;
		}
		
		return url;
	}
	
}
