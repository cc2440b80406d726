/*
 * Declares a class with no fields or methods.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.collections;

public class SetPool {

}
