/*
 * Holds one message as plain fields that are filled one at a time after the no-argument
 * constructor. Nothing is checked, so each getter returns null until its setter has run, and
 * toString gives just the name.
 */
package fi.dalviria.pe.movida.uml;

/**
 * A message of a collaboration diagram: the sender object asks the receiver object to perform
 * an action.
 */
public class Stimulus {
    private String xmiId;
    private String name;
    /**
     * Object here is the UML object class of this package, which hides java.lang.Object, so sender
     * and receiver are UML objects.
     */
    private Object sender;
    private Object receiver;
    private Action action;

    public Stimulus() {
    }

    public void setXmiId(String xmiId) {
        this.xmiId = xmiId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSender(Object sender) {
        this.sender = sender;
    }

    public Object getSender() {
        return sender;
    }

    public void setReceiver(Object receiver) {
        this.receiver = receiver;
    }

    public Object getReceiver() {
        return receiver;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    public String toString() {
        return name;
    }
}
