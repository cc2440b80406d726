/*
 * Selects what a discovery scan targets: devices, services, or both.
 */
package fi.dalviria.pe.fast.ws.discovery;

public enum ScanMode
{
	DEVICES,
	SERVICES,
	ALL;
}
