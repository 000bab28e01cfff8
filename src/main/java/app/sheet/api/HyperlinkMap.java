/*
 * Looks up Hyperlink2 entries by title and target, by index or by name.
 */
package app.sheet.api;

public interface HyperlinkMap {
    Object getOwner();

    Hyperlink2 findLink(String title, String target);

    int linkCount();

    Hyperlink2 getLinkAt(int index);

    Hyperlink2 getLinkByName(String name);
}
