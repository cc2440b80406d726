package fi.dalviria.pe.fast.orchestrationtools.utilities.collections;

import java.util.Arrays;
import java.util.Iterator;

/**
 * A mutable group of three values. Iterating over a triple yields the first, the second and the
 * third value in that order, so a position index 0, 1, 2 names the same value as the getters.
 *
 * @param <A> the type of the first value
 * @param <B> the type of the second value
 * @param <C> the type of the third value
 */
public class Triple<A, B, C> implements Iterable<Object> {

    private A first;

    private B second;

    private C third;

    public Triple(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public A getFirst() {
        return first;
    }

    public void setFirst(A first) {
        this.first = first;
    }

    public B getSecond() {
        return second;
    }

    public void setSecond(B second) {
        this.second = second;
    }

    public C getThird() {
        return third;
    }

    public void setThird(C third) {
        this.third = third;
    }

    @Override
    public Iterator<Object> iterator() {
        // The iterator walks a fixed-size list built at this call, so remove() is unsupported and
        // setter calls made later do not change an iteration already under way.
        return Arrays.<Object>asList(first, second, third).iterator();
    }

    @Override
    public String toString() {
        // Null values print as "null", so a triple holding only nulls prints "(null, null, null)".
        return "(" + first + ", " + second + ", " + third + ")";
    }

}
