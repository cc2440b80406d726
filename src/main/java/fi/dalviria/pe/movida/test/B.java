/*
 * Declares its own private a of 6, which hides A's field, so getA still returns 5.
 */
package fi.dalviria.pe.movida.test;

public class B extends A{

	private int a = 6;
	
	public static void main(String[] args){
		B b = new B();
		System.out.println("a = " + b.getA());
	}

}
