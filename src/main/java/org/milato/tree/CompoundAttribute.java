package org.milato.tree;

/**
 * An attribute whose value is a {@link DefaultIValue}: its text is made from the properties when
 * it is written, so properties added later are written too.
 */
public class CompoundAttribute extends DefaultAttribute {

    private final DefaultIValue compoundValue;

    public CompoundAttribute(String name, DefaultIValue value) {
        super(name, "");
        this.compoundValue = value;
    }

    public DefaultIValue getCompoundValue() {
        return compoundValue;
    }

    /** Escaped as its value asks, and never inside a style sheet. */
    @Override
    public boolean isEscapeText() {
        return compoundValue.isEscapeText() && !compoundValue.isCSS();
    }

    @Override
    public String getValue() {
        return compoundValue.toString();
    }

    @Override
    public String getText() {
        return getValue();
    }
}
