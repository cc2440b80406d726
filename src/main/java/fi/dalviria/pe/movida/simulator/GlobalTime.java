package fi.dalviria.pe.movida.simulator;

import java.util.Vector;

import fi.dalviria.pe.movida.PropFamily;

/**
 * The source model of the timed animation: one property family "time" holding the global clock.
 */
public class GlobalTime implements AnimatableModel {
    private String name = "Global Time";
    /**
     * The clock has no parent tree node.
     */
    private Clock clock = new Clock(null);

    public Vector getPropFamilies() {
        // A new family is built on every call, but it always wraps the same clock, so edits reach
        // one shared clock.
        Vector families = new Vector();
        PropFamily fam = new PropFamily(null);
        fam.setName("time");
        fam.addPropEditable(clock);
        families.addElement(fam);
        return families;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
