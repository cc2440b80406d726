package fi.dalviria.pe.fast.ws.soap;

import fi.dalviria.pe.fast.orchestrationtools.utilities.AbstractObjectPool;

/** Simple pool implementation for SOAPMessengers. */
public class SOAPMessengerPool extends AbstractObjectPool<SOAPMessenger> {

  private SOAPMessengerFactory messengerFactory;

  public SOAPMessengerPool(SOAPMessengerFactory messengerFactory) {
    this.messengerFactory = messengerFactory;
  }

  @Override
  protected SOAPMessenger createObject() {
    return messengerFactory.createMessenger();
  }

  @Override
  protected void resetObject(SOAPMessenger resetMessenger) {
    // no-op
  }

  /** Sets the new messenger factory to be used in the pool. This also clears the old cached messengers. */
  public synchronized void setMessengerFactory(SOAPMessengerFactory messengerFactory) {
    // clear old messengers
    clearPool();

    // set new factory
    this.messengerFactory = messengerFactory;
  }
}
