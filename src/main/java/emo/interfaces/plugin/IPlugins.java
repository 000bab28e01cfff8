package emo.interfaces.plugin;

/**
 * The content of a plug-in object (content type above 10000). While such an object is being
 * edited it handles the clipboard commands itself: the menu commands pass the action code
 * (PasteActions: 20 from cut, 21 from copy, 22 from paste) instead of running their own.
 */
public interface IPlugins {

    /**
     * Runs the clipboard action with the given code on the plug-in's own selection.
     */
    void doAction(int action);
}
