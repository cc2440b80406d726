package fi.dalviria.pe.fast.orchestrationtools.utilities.gui;

import fi.dalviria.pe.fast.orchestrationtools.utilities.eventing.Observable;

/**
 * An observable service owner.
 */
public interface ServiceGuiOwner extends Observable {
	/**
	 * Shuts down the owner of this gui.
	 */
	void shutdown();
	
	/**
	 * Deactivates the devices.
	 * @return A flag telling whether the operation succeeded or not.
	 */
	boolean deactivateDevices();

	/**
	 * Activates the service devices.
	 * @return Whether the operation succeeded.
	 */
	boolean activateDevices();

	/**
	 * Get a flag indicating whether the owner is active.
	 * @return whether the owner is active.
	 */
	boolean isActive();
}
