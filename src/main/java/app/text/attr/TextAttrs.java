package app.text.attr;

import app.attrs.AttributeSet2;

/**
 * The attributes of a paragraph or a run as the slide text parser gathers them before they go into
 * the document: a set of attribute triples held on its own (see AttributeSet2).
 */
public class TextAttrs extends AttributeSet2 {

    public TextAttrs() {
    }

    public TextAttrs(short[] attrs) {
        super(attrs);
    }
}
