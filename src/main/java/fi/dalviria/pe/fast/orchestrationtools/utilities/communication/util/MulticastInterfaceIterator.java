/*
 * Walks the host's network interfaces lazily, yielding only those that support multicast and have
 * at least one address. The constructor fetches the enumeration and preloads the first match into
 * next. Each next() call returns that cached interface and then advances, so hasNext() is a plain
 * null check. If the enumeration cannot be obtained, next stays null and the iterator is empty.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.util;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class MulticastInterfaceIterator implements Iterator<NetworkInterface> {

	private Enumeration<NetworkInterface>	networkInterfaces = null;
	private NetworkInterface				next = null;
	
	public MulticastInterfaceIterator() {
        try {
	        networkInterfaces = NetworkInterface.getNetworkInterfaces();
	        getNext();
        } catch (SocketException e) {
	        e.printStackTrace();
        }
	}
	
	/**
	 * An interface whose checks throw is printed and skipped, and the loop goes on scanning the
	 * rest.
	 */
	private void getNext() {
		next = null;
		
		while (networkInterfaces.hasMoreElements()) {
			NetworkInterface networkInterface = networkInterfaces.nextElement();
			
			try {
				if (!networkInterface.supportsMulticast()) {
					continue;
				}
				if (!networkInterface.getInetAddresses().hasMoreElements()) {
					continue;
				}
				
				next = networkInterface;
				break;
			} catch (SocketException e) {
				e.printStackTrace();
				next = null;
			}
		}
	}
	
	@Override
	public synchronized boolean hasNext() {
		return (next != null);
	}

	@Override
	public synchronized NetworkInterface next() {
		if (hasNext()) {
			try {
				// The finally block advances only after the return value is captured, so the
				// caller gets the current interface while next already holds the following one.
				return next;
			} finally {
				getNext();
			}
		} else {
			throw new NoSuchElementException();
		}
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

}
