package fi.dalviria.pe.movida.util;

/**
 * A stack with a maximum number of elements. When the stack grows beyond
 * its size, the element at the bottom is dropped.
 */
public class Stack<E> extends java.util.Stack<E> {
	/**
	 * Maximum number of elements kept; set once in the constructor and returned by getSize(),
	 * which does not report the current element count.
	 */
	private int length;

	/**
     * Creates a stack of given length.
     * 
     * @param l
     *            The length of the stack.
     */
    public Stack(int l) {
        length = l;
    }
    
    /**
     * Returns the element on top of the stack. If the stack is empty returns null.
     * 
     * @return Object on top or null
     * 
     */
    public E peek() {
        // Overrides java.util.Stack so an empty stack yields null instead of throwing
        // EmptyStackException.
        if (super.empty()) {
            return null;
        } else {
            return super.peek();
        }
    }

    /**
     * Pushes an object reference to the top of stack.
     * 
     * @param c
     *            Object reference to the top of stack
     */
    public E push(E c) {
        super.push(c);
        // Drops the bottom element once the limit is exceeded. With a limit of 10, pushing 0..19
        // leaves 10..19.
        if (super.size() > this.getSize()) {
            super.removeElementAt(0);
        }
        return c;
    }

    /**
     * Pops the top element of the stack. If the stack is empty returns null.
     * 
     * @return Object on top that is also removed or null
     */
    public E pop() {
        // Returns null on an empty stack instead of throwing, so callers cannot tell an empty
        // stack from a stored null.
        Object r = null;
        if (!super.empty()) {
            r = super.pop();
        }
        return (E)r;
    }

    /**
     * Returns the size of the stack.
     * 
     * @return The size of the stack.
     */
    public int getSize() {
        return length;
    }

    public static void main(String args[]) {
        Stack<Integer> x = new Stack<Integer>(10);

        // Pushes twice the limit to show that only the last 10 values survive.
        for (int i = 0; i < 2 * x.getSize(); i++) {
            x.push(i);
        }
        System.out.println("The stack: " + x);
        for (int j = 0; j < x.getSize(); j++) {
            System.out.println("Popped " + x.pop());
        }

        System.out.println("The stack: " + x);
    }

}
