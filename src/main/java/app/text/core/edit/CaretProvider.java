package app.text.core.edit;

/**
 * A second source of caret positions for a text editor (the caret of a split or linked view); the
 * plain text editor has none.
 */
public interface CaretProvider {
}
