/*
 * Records, for one transition of an NCES module, whether its event and condition sides are
 * disabled, and which kinds of unconnectedness apply to it. The event and condition setters add or
 * remove the matching UnconnectednessType in one list that never holds duplicates. Module name and
 * type are read from the NCES module when asked for.
 */
package fi.dalviria.pe.movida.analysis.modelchecking;

import fi.dalviria.pe.movida.nces.NCES;

import java.util.Vector;

/**
 * Stores a transition and how it is disconnected.
 * This is a helper class to one of the error messages for the user.
 */
public class TransitionRegister {
		private int number;
		private boolean eventDisabled;
		private boolean conditionDisabled;
		private Vector<UnconnectednessType> types;
		private NCES module;
		
		public TransitionRegister(int number, NCES module) {
			// Both sides start out disabled until a caller clears them.
			eventDisabled = true;
			conditionDisabled = true;
			types = new Vector<UnconnectednessType>();
			
			this.number = number;
			this.module = module;
		}
		
		public int getNumber() {
			return number;
		}
		
		/**
		 * The disabled flags are separate from the unconnectedness list; setting one does not
		 * change the other.
		 */
		public void setEventDisabled(boolean state) {
			this.eventDisabled = state;
		}

		public void setConditionDisabled(boolean state) {
			this.conditionDisabled = state;
		}
		
		public boolean getEventDisabledStatus() {
			return eventDisabled;
		}
		
		public boolean getConditionDisabledStatus() {
			return conditionDisabled;
		}
		
		public void setEventUnconnected(boolean state) {
			if (state)
			{
				addUnconnectednessType(UnconnectednessType.EVENT_UNCONNECTED);
			}
			else
			{
				removeUnconnectednessType(UnconnectednessType.EVENT_UNCONNECTED);
			}
		}
		
		/**
		 * Sets or clears the condition unconnectedness of the transition.
		 * 
		 * @param state Set the transition's unconnectedness status.
		 */
		public void setConditionUnconnected(boolean state) {
			if (state)
			{
				addUnconnectednessType(UnconnectednessType.CONDITION_UNCONNECTED);
			}
			else
			{
				removeUnconnectednessType(UnconnectednessType.CONDITION_UNCONNECTED);
			}
		}
		
		
		public boolean isEventUnconnected()
		{
			return types.contains(UnconnectednessType.EVENT_UNCONNECTED);
		}
		
		
		public boolean isConditionUnconnected()
		{
			return types.contains(UnconnectednessType.CONDITION_UNCONNECTED);
		}
		
		
		/**
		 * Skips a type that is already present, so the list behaves as a set.
		 */
		public void addUnconnectednessType(UnconnectednessType type)
		{
			if (!types.contains(type))
			{
				types.add(type);
			}
		}
		
		
		private void removeUnconnectednessType(UnconnectednessType type)
		{
			// Removes the type if present; an absent type leaves the list unchanged.
			types.remove(type);
		}
		
		
		public Vector<UnconnectednessType> getUCTypes()
		{
			// Returns the list itself, so a caller that changes it changes this register.
			return types;
		}
		

		public String getModuleName()
		{
			return module.getName();
		}
		
		public String getModuleType()
		{
			return module.getType();
		}
	}
