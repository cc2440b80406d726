package fi.dalviria.pe.movida.uml;

/**
 * An Event subtype that adds no members of its own.
 */
public class TimeEvent extends Event{
	
}
