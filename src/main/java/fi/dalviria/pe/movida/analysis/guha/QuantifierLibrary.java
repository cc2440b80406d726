package fi.dalviria.pe.movida.analysis.guha;

import fi.dalviria.pe.movida.XMLRepresentation;

import java.util.Iterator;
import java.util.Observable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** All quantifiers used in the current analysis in one place.
Every time the quantifiers of an analysis have been edited and the changes
must be made available to other places, the QuantifierLibrary should be used.
This class has a boolean parse(Document xmldoc) method too for reading
data from an xml-document. In addition to the methods defined
by Observable, QuantifierLibrary has methods for adding, removing and replacing
a quantifier. There is also the possibility to add all quantifiers found
in a QuantifierLibrary object to this library. */

public class QuantifierLibrary extends Observable implements XMLRepresentation {

    /**
     * Insertion order is kept, so getXMLRepresentation writes quantifiers in the order they were
     * added.
     */
    private Vector<Quantifier> quantifiers = new Vector<Quantifier>();

    public QuantifierLibrary() {
    }

    /// Adds a quantifier to the library of quantifiers.

    public void addQuantifier(Quantifier q) {
        // Null and duplicate quantifiers, as judged by Quantifier.equals, are skipped, and
        // observers are notified only when the list actually grows.
        if (!quantifiers.contains(q) && q != null) {
            quantifiers.add(q);
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Each quantifier goes through addQuantifier, so duplicates are skipped and observers are
     * notified once per quantifier added, not once per library.
     */
    public void addLibrary(QuantifierLibrary library) {
        for (Quantifier q : library.getQuantifiers()) {
            addQuantifier(q);
        }
    }

    /// Removes a quantifier from the library of quantifiers.

    public boolean removeQuantifier(Quantifier q) {
        boolean wasRemoved = quantifiers.remove(q);
        if (wasRemoved) {
            setChanged();
            notifyObservers();
        }
        return wasRemoved;
    }

    public boolean contains(Quantifier quantifier) {
        return quantifiers.contains(quantifier);
    }

    /// Replaces the given old quantifier with a new quantifier.

    public boolean replaceQuantifier(Quantifier oldQuantifier, Quantifier newQuantifier) {
        // indexOf uses equals, so the first equal quantifier is replaced. The new one is not
        // checked for null or for duplicating another entry.
        int index = quantifiers.indexOf(oldQuantifier);
        boolean replaced = index != -1;
        if (replaced) {
            quantifiers.setElementAt(newQuantifier, index);
            setChanged();
            notifyObservers();
        }
        return replaced;
    }

    /// Returns a new vector including all the quantifiers.

    public Vector<Quantifier> getQuantifiers() {
        // This returns a copy, so callers can change the returned vector without touching the
        // library or bypassing the notifications.
        return new Vector<Quantifier>(quantifiers);
    }

    public void clear() {
        // Observers are notified even when the library was already empty.
        quantifiers.clear();
        setChanged();
        notifyObservers();
    }

    public String getXMLRepresentation() {
        String s = "<Quantifiers>\n";
        Iterator<Quantifier> it = quantifiers.iterator();
        while (it.hasNext()) {
            Quantifier q = it.next();
            s += q.getXMLRepresentation() + "\n";
        }
        s += "</Quantifiers>";
        return s;
    }

    /**
     * The library is changed only when every Quantifier element parses. On any failure it returns
     * false and leaves the current contents untouched.
     */
    public boolean parse(Document xmldoc) {
        System.out.println("Parsing XML...");
        Vector<Quantifier> found = new Vector<Quantifier>();
        // At least one Quantifiers element is required, but the Quantifier elements are searched
        // across the whole document, not only inside that block.
        if (xmldoc.getElementsByTagName("Quantifiers").getLength() < 1) {
            System.out.println("Wrong number of quantifier blocks.");
            return false;
        }
        Node child = null;
        NodeList children = xmldoc.getElementsByTagName("Quantifier");
        for (int i = 0; i < children.getLength(); i++) {
            child = children.item(i);
            // getElementsByTagName only returns elements named Quantifier, so in practice this
            // branch always holds.
            if (child.getNodeName().equals("Quantifier")) {
                Quantifier q = Quantifier.parse(child);
                if (q != null) {
                    found.add(q);
                } else {
                    System.out.println("Parsing of quantifier no " + (i + 1) + " failed.");
                    return false;
                }
            } else {
                System.out.println("Invalid tag: " + child.getNodeName() + " in child node no " + (i + 1));
                return false;
            }
        }
        setContents(found);
        return true;
    }

    /**
     * This clears and then re-adds, so observers get one notification for the clear and one per
     * added quantifier, and duplicates within the contents are dropped.
     */
    private void setContents(Vector<Quantifier> contents) {
        clear();
        for (Quantifier quantifier : contents) {
            addQuantifier(quantifier);
        }
    }
}
