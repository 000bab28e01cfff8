package app.api.errors;

/**
 * A failure of a document-manager call (opening a file, closing the windows) that the caller is
 * told of.
 */
public class ApiException extends Exception {
}
