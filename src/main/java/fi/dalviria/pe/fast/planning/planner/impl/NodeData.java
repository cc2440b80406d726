/*
 * Marker type for data attached to search graph nodes; it declares nothing.
 */
package fi.dalviria.pe.fast.planning.planner.impl;

public interface NodeData {

}
