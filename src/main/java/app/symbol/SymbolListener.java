/*
 * Callbacks for inserting symbol text in a font, optionally sized.
 */
package app.symbol;

public interface SymbolListener {
    void onInsert(String text, String font);

    void onInsertFont(String text, String font, int fontSize);
}
