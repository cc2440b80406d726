package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.list;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * <p>
 * AbstractListModel subclass that supports forced content computation.
 * Useful when you want the elements of a JList to be changed, but
 * do not want to actually implement the data structure underlying the elements
 * (e.g. when the elements need to be computed only on demand).
 * </p>
 * 
 * Notice that this class holds the objects (of type E)
 * 	in memory, and nothing is deallocated until the last
 * 	reference to this list is lost.
 * 
 * @param <E> the type of the ListModel elements
 */
public abstract class ComputableListModel<E> extends AbstractListModel<E>{
	
	/** The list of elements the model represents */
	private List<E> elements;
	
	/** A boolean describing whether the elements have been computed yet. */
	private boolean elementsComputed;
	
	/**
	 * Constructor for the ComputableListModel
	 */
	public ComputableListModel() {
		/* Initialize storage */
		this.elements = new ArrayList<E>();
	}
	
	/**
	 * This method needs to be overridden by the inheriting classes.
	 * 
	 * Method for forced computation of list elements.
	 * 
	 * @param elements = the list to be filled with the computed elements.
	 */
	protected abstract void computeElements(List<E> elements);
	
	/**
	 * Helper method. Either returns the elements previously computed,
	 * 		or computes them and then returns the latest version.
	 * 
	 * @return List containing the elements this model represents.
	 */
	private synchronized List<E> getElements() {
		// Computed lazily on first access after a discard; the same list instance is always
		// reused.
		if (!elementsComputed) {
			computeElements(this.elements);
			elementsComputed = true;
		}
		return this.elements;
	}
	
	@Override
	public int getSize() {
		return getElements().size();
	}
	
	public int indexOf(E element) {
		return getElements().indexOf(element);
	}
	
	@Override
	public E getElementAt(int index) {
		return getElements().get(index);
	}
	
	/**
	 * Method for notifying that a single element has changed.
	 * 	Calls the fireContentsChanged() method.
	 * 
	 * @param element = the element that has changed
	 */
	public synchronized void elementWasChanged(Object element) {
		// The old list is gone once discarded, so the index is found in the recomputed list. A
		// missing element gives -1, which is fired as is.
		discardComputedElements();
		int index = getElements().indexOf(element);
		fireContentsChanged(this, index, index);
	}
	
	/**
	 * Method for notifying that a range of elements has changed.
	 * 	Notifies the underlying list of changed contents.
	 * 
	 * @param beginIndex = the beginning index of the changed elements
	 * @param endIndex =  the ending index of the changed elements
	 */
	public synchronized void elementsWereChanged(int beginIndex, int endIndex) {
		discardComputedElements();
		fireContentsChanged(this, beginIndex, endIndex);
	}
	
	/**
	 * Method for notifying that the contents of the underlying list
	 * 		have been changed.
	 * 	Notifies the underlying list of changed contents.
	 */
	public synchronized void contentsWereChanged() {
		// The size has to be read before the discard, because afterwards only the new size is
		// available.
		int oldSize = getSize();
		discardComputedElements();
		int newSize = getSize();
		
		if (newSize < oldSize)
		{
			fireIntervalRemoved(this, newSize, oldSize-1);
		}
		else if (newSize > oldSize)
		{
			fireIntervalAdded(this, oldSize, newSize-1);
		}
		// Covers only the old range, so rows that were just added get only the add event.
		if (oldSize > 0)
			fireContentsChanged(this, 0, oldSize-1);
	}
	
	/**
	 * Method for notifying that an element has been added into the model.
	 * 	Calls the fireIntervalAdded() method.
	 * 
	 * @param element = the element that has been added
	 */
	public synchronized void elementWasAdded(Object element) {
		int oldSize = getSize();
		discardComputedElements();
		
		int index = getElements().indexOf(element);
		
		// Fires only if the element is present and the list grew.
		if (index > -1 && oldSize < getSize())
		{
			fireIntervalAdded(this, index, index);
		}
	}
	
	/**
	 * Method for notifying that the element with the given index has been 
	 * 		removed from the model.
	 * 	Calls the fireIntervalRemoved() method.
	 * 
	 * @param index = the index of the removed element
	 */
	public synchronized void elementWasRemoved(int index) {
		// index must be its position before the removal; this is not checked here.
		discardComputedElements();
		fireIntervalRemoved(this, index, index);
	}
	
	/**
	 * oldSize is supplied by the caller since the prior contents are already gone.
	 */
	public synchronized void elementsWereRemoved(int oldSize) {
		discardComputedElements();
		int newSize = getSize();
		
		if (newSize < oldSize)
		{
			fireIntervalRemoved(this, newSize, oldSize-1);
		}
		
		// Notify that all remaining elements may have changed
		fireContentsChanged(this, 0, newSize-1);
	}
	
	/**
	 * Helper method for discarding the computed elements in the list.
	 * 	Note: Need to be sure to call getElements(), etc. method to force recomputation.
	 */
	private synchronized void discardComputedElements() {
		elements.clear();
		elementsComputed = false;
	}
}
