package app.office.help.keywords.labels2;

/**
 * Separator characters to divide strings with.
 */
public interface Separators {

    /**
     * Separators fit this package's keyword tables, each written as keyword, '[', topics each
     * ending in ';', then ']'.
     */
    char SEMICOLON = ';';
    char OPEN_BRACKET  = '[';
    char CLOSE_BRACKET = ']';
}
