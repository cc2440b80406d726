/*
 * Marker type for data attached to search graph edges; it declares no methods.
 */
package fi.dalviria.pe.fast.planning.planner.impl;

public interface EdgeData {
}
