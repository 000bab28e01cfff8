package app.office.help.keywords.menus;

/**
 * Separator characters to divide strings with.
 */
public interface Separators {

    /**
     * MenuTable here builds its entries from these characters, so changing one changes the
     * encoding of every entry.
     */
    char SEMICOLON = ';';
    char OPEN_BRACKET  = '[';
    char CLOSE_BRACKET = ']';
}
