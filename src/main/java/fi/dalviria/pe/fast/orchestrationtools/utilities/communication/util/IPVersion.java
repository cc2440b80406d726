/*
 * Distinguishes IPv4 from IPv6 addresses, as returned by NetworkUtility.determineIpVersion.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.util;

public enum IPVersion {
	IP_4, IP_6
}
