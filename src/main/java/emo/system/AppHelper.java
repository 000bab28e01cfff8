package emo.system;

/**
 * A helper that the application attaches to a text editor (TextEditor.setAppHelper). While one is
 * attached, the editor's helper-active flag counts (TextEditor.isHelperActive); without one the
 * editor reports no active helper.
 */
public interface AppHelper {
}
