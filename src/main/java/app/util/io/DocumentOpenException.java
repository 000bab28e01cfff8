package app.util.io;

/**
 * Thrown where a document cannot be opened: the file is not one the program reads, is damaged,
 * or its password was not given.
 */
public class DocumentOpenException extends Exception {

	private static final long serialVersionUID = 1L;
}
