package app.bridge;

/**
 * The options of a filtered view: its filter set, rule and text, mode and data, and the flags
 * computed from them. RevisionViewState implements it.
 */
public interface DrawOptions {
    void reset();

    void setTag(String s);

    String getTag();

    boolean isModified();

    void setFilterSet(app.text.attrs.FontAttributes cs);

    app.text.attrs.FontAttributes getFilterSet();

    void setRule(app.api.attr.ParagraphAttributes g);

    app.api.attr.ParagraphAttributes getRule();

    void setFilterText(String s);

    String getFilterText();

    void setData(app.api.text.VertexStore o);

    app.api.text.VertexStore getData();

    void setMode(int m);

    int getMode();

    int computeFlags();

    app.attrs.AttributeSet2 getSelection();

    app.attrs.AttributeSet2 getExtraSelection();

    String getSummary();

    String getDescription();

    void setOptions(app.edit.input.EditController os);
}
