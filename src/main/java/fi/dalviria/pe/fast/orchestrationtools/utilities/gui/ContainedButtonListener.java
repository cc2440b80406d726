package fi.dalviria.pe.fast.orchestrationtools.utilities.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

/**
 * A listener for mouse events that shows button states based on clicks.
 */
public abstract class ContainedButtonListener extends MouseAdapter {
	/** The button that is currently pressed. */
	private AbstractButton pressedButton;
	/** The button that the mouse is currently on. */
	private AbstractButton rolloverButton;
	
	@Override
	public void mousePressed(MouseEvent e) {
		// Only the primary button arms a button; other mouse buttons leave the pressed state
		// untouched.
		if (e.getButton() != MouseEvent.BUTTON1) return;
		Object value = getValueFor(e);
		
		if (value instanceof AbstractButton) {
			// The mouse was pressed on a button. Set its state to pressed.
			pressedButton = (AbstractButton) value;
			// Both armed and pressed are set so that releasing over the same button lets the
			// button model fire its action.
			pressedButton.getModel().setArmed(true);
			pressedButton.getModel().setPressed(true);
			refreshContainerView();
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		// Pressed is cleared but armed is left as is, so a release over the same button still
		// counts as a click.
		if (pressedButton != null) {
			// set the button to a non-pressed state
			pressedButton.getModel().setPressed(false);
			pressedButton = null;
			refreshContainerView();
		}
	}
	
	/**
	 * Refreshes the container's view.
	 */
	protected abstract void refreshContainerView();
	
	/**
	 * Gets the value (say, button) for the mouse event.
	 * @param e The event.
	 * @return The value, maybe null.
	 */
	protected abstract Object getValueFor(MouseEvent e);
	
	@Override
	public void mouseMoved(MouseEvent e) {
		reactToMouseMove(e);
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		reactToMouseMove(e);
	}
	
	/**
	 * Does the necessary actions when the mouse is moved on this container.
	 * @param e The mouse event.
	 */
	private void reactToMouseMove(MouseEvent e) {
		Object value = getValueFor(e);
		
		// Identity comparison: moving within the same button keeps the rollover instead of
		// toggling it off and on.
		if (rolloverButton != null && rolloverButton != value) {
			// deactivate the previous rollover
			rolloverButton.getModel().setRollover(false);
			rolloverButton = null;
		}
		
		// Dragging off the pressed button disarms it, so a later release over another spot fires
		// nothing.
		if (pressedButton != null && pressedButton != value) {
			// deactive the button when the user pushes the mouse button
			// down and drags the mouse away from the original button
			pressedButton.getModel().setArmed(false);
			pressedButton.getModel().setPressed(false);
			pressedButton = null;
		}
		
		if (value instanceof AbstractButton) {
			// activate a rollover experience for the current button that the mouse
			// is on
			AbstractButton button = (AbstractButton) value;
			button.getModel().setRollover(true);
			rolloverButton = button;
		}
		
		// refresh the view to make sure all changes are properly displayed
		refreshContainerView();
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
		// Only rollover is cleared on exit; a pressed button stays pressed until release or a move
		// over another value.
		if (rolloverButton != null) {
			// deactives the currently active rollover
			rolloverButton.getModel().setRollover(false);
			rolloverButton = null;
			refreshContainerView();
		}
	}
}
