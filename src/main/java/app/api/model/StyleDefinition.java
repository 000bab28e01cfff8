package app.api.model;

/**
 * The styles of a text document and of its template: added, modified and deleted by name, read by
 * name, created, and listed (all, listed, defined, and by type), with their names.
 */
public interface StyleDefinition {

    void addStyle(StyleModel model);

    void modifyStyle(String oldName, StyleModel model);

    void deleteStyle(String name, int scope);

    void addTemplateStyle(StyleModel model);

    void modifyTemplateStyle(String oldName, StyleModel model);

    void deleteTemplateStyle(String name, int scope);

    StyleModel getStyle(String name);

    StyleModel createStyle();

    StyleModel[] getStyles();

    StyleModel[] getListedStyles();

    StyleModel[] getDefinedStyles();

    StyleModel[] getTypeOneOrThreeStyles();

    StyleModel[] getTypeZeroOrTwoStyles();

    String[] getStyleNames();
}
