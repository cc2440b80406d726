/*
 * Collects the objects and links of a UML collaboration diagram and attaches each stimulus to a
 * link that joins its sender and receiver. addLink keeps links unique by their ordered pair of
 * ends, and addStimulus scans the links in insertion order.
 */
package fi.dalviria.pe.movida.uml;

import java.util.Vector;

public class CollaborationDiagram {
	
	private Vector vecObjects = new Vector();
	private Vector vecLinks = new Vector();
	
	public void addObject(Object o) {
		vecObjects.addElement(o);
	}
	
	public Vector getObjects() {
		return vecObjects;
	}

	/**
	 * Adds the link unless a link with the same ends already exists.
	 */
	public void addLink(Link l) {
	
		for(int i=0;i<vecLinks.size();i++) {
			Link elem = (Link)vecLinks.elementAt(i);
			Object o1 = elem.getEnd1();
			Object o2 =	elem.getEnd2();
			// Ends are compared in order, so a link from B to A is still added when one from A to
			// B exists.
			if(l.getEnd1().equals(o1) && l.getEnd2().equals(o2)) {
				return;
			}
		}
		
		vecLinks.addElement(l);
	}
	
	public Vector getLinks() {
		return vecLinks;
	}
	
	public void addStimulus(Stimulus s) {
		for(int i=0;i<vecLinks.size();i++) {
			Link elem = (Link)vecLinks.elementAt(i);
			Object o1 = elem.getEnd1();
			Object o2 = elem.getEnd2();			
			// Matches when each end equals either the sender or the receiver, so direction does
			// not matter; only the first match gets the stimulus.
			if((o1.equals(s.getSender()) || o1.equals(s.getReceiver())) && (o2.equals(s.getSender()) || o2.equals(s.getReceiver()))) {
				elem.addStimulus(s);
				System.out.println("Stimulus added: "+s);
				return;
			}
		}
		// Nothing is thrown; the stimulus is not stored anywhere after this message.
		System.out.println("No link found for Stimulus"+s);
	}
		
}
