package fi.dalviria.pe.movida.analysis;

/**
 * This class is used in statespace analysis
 */

public class SyntaxException extends Exception {

    public SyntaxException() {}
    public SyntaxException(String msg) { super(msg); }
}
