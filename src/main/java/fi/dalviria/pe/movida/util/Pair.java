/*
 * Holds two values of one type as a mutable ordered pair; switchPlaces swaps them in place, and
 * equals compares position by position, null matching only null.
 */
package fi.dalviria.pe.movida.util;

public class Pair<E> {
	
	private E first;
	private E second;

	public Pair(E first, E second) {
		this.first = first;
		this.second = second;
	}
	
	/**
	 * Copies both references, so the elements are shared but later swaps on either pair do not
	 * affect the other.
	 */
	public Pair(Pair<E> source) {
		this.first = source.first;
		this.second = source.second;
	}

	public E getFirst() {
		return this.first;
	}

	public E getSecond() {
		return this.second;
	}
	
	public void switchPlaces() {
		E tmpPlace = this.first;
		this.first = this.second;
		this.second = tmpPlace;
	}
	
	/**
	 * A test to see whether two given elements are equal, null being equal only to null
	 */
	private static boolean equalElements(Object one, Object two) {
		boolean eq = false;
		if(one == null) {
			eq = two == null;
		} else {
			eq = one.equals(two);
		}
		return eq;
	}
	
	public boolean equals(Object o) {
		boolean eq = false;
		if(o != null && o instanceof Pair<?>) {
			Pair<?> pair = (Pair<?>) o;
			// Order matters: (1, 2) and (2, 1) differ, since first is compared only with first and
			// second with second.
			boolean eq1 = Pair.equalElements(this.first, pair.getFirst());
			boolean eq2 = Pair.equalElements(this.second, pair.getSecond());
			eq = eq1 && eq2;
		}
		return eq;
	}

	public String toString() {
		return "(" + this.getFirst() + ", " + this.getSecond() + ")";
	}

	/**
	 * A testing main
	 */
	public static void main(String args[]) {
		// Prints true only for p1 against p3 and p3 against p1, then (2, 1) after the swap.
		Pair<Integer> p1 = new Pair<Integer>(new Integer(1), new Integer(2));
		Pair<Integer> p2 = new Pair<Integer>(new Integer(1), new Integer(3));
		Pair<Integer> p3 = new Pair<Integer>(new Integer(1), new Integer(2));
		System.out.println(p1 + " equals " + p2 + ": " + p1.equals(p2));
		System.out.println(p1 + " equals " + p3 + ": " + p1.equals(p3));
		System.out.println(p2 + " equals " + p3 + ": " + p2.equals(p3));
		System.out.println(p2 + " equals " + p1 + ": " + p2.equals(p1));
		System.out.println(p3 + " equals " + p1 + ": " + p3.equals(p1));
		System.out.print(p1 + " after switching: ");
		p1.switchPlaces();
		System.out.println(p1);
	}
}
