/*
 * Keeps a private int field initialised to 5, returned by getA.
 */
package fi.dalviria.pe.movida.test;

public class A{
	private int a = 5;
	
	public A(){}
	
	public int getA(){
		return a;
	}
}
