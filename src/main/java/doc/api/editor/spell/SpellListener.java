package doc.api.editor.spell;

/**
 * Listens to the background check of one type (spelling or grammar); EditorHost.setListener keeps
 * one for each type.
 */
public interface SpellListener {
}
