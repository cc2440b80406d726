/*
 * Common Thread base type that thread factories return and HTTPServerThread extends.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket;

public abstract class TCPMultiServerThread extends Thread {
}
