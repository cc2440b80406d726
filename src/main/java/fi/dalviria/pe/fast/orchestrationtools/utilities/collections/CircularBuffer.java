package fi.dalviria.pe.fast.orchestrationtools.utilities.collections;

import java.util.AbstractList;

/**
 * A thread-unsafe circular buffer implementation.
 * 
 * Only implements methods for the optimal speed.
 * 
 */
public class CircularBuffer<E> extends AbstractList<E> {

	/**
	 * Index of the oldest element; it moves only once the buffer is full.
	 */
	private int first;
	/**
	 * Index where the next add writes, wrapping to zero at capacity.
	 */
	private int next;
	private int size;
	private Object[] elementData;

	public CircularBuffer(int capacity) {
		elementData = new Object[capacity];
	}

	/**
	 * Adds a new object into the buffer.
	 */
	@Override
	public boolean add(E element) {
		// find the next location and store the value
		elementData[next] = element;
		// The write always happens. When the buffer is full it overwrites the oldest element at
		// first.
		next++;
		if (next == elementData.length) {
			next = 0;
		}
		// update size and potentially first
		if (size < elementData.length) {
			size++;
		} else {
			// Full buffer: the oldest element was just overwritten, so first advances. With
			// capacity 3 after 4 adds, first is 1 and get(0) is the second element added.
			first++;
			if (first == elementData.length) {
				first = 0;
			}
		}
		return true;
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public void clear() {
		// Only the indices are reset; old references stay in elementData until overwritten.
		size = 0;
		next = 0;
		first = 0;
	}

	@Override
	public E get(int index) {
		if (index >= 0 && index < size) {
			// One subtraction is enough because first and index are both below capacity. For
			// example, capacity 5, first 3, index 4 gives pointer 7, which becomes 2.
			int pointer = (first + index);
			if (pointer >= elementData.length) {
				pointer -= elementData.length;
			}
			return accessElement(pointer);
		} else {
			throw new ArrayIndexOutOfBoundsException(index);
		}
	}

	@SuppressWarnings("unchecked")
	private E accessElement(int pointer) {
		return (E) elementData[pointer];
	}
}
