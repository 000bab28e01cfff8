package org.milato.tree;

import org.milato.Element;

/**
 * A conditional comment, a lone conditional mark or a style sheet rule of an HTML export; its node
 * type is one of {@link Element#IF_ELEMENT_NODE}, {@link Element#IF_COMMENT_NODE},
 * {@link Element#IF_START_NODE}, {@link Element#IF_END_NODE} or {@link Element#STYLE_RULE_NODE}.
 * The condition (such as "[if !vml]") or the selector is kept apart from the element name, and
 * the writers write it in place of the tag.
 */
public class ConditionalElement extends DefaultElement {

    private final String condition;
    private final short type;

    public ConditionalElement(String condition, short type) {
        super(type == STYLE_RULE_NODE ? "rule" : "if");
        this.condition = condition == null ? "" : condition;
        this.type = type;
    }

    /** The condition, or the selector of a style sheet rule. */
    public String getCondition() {
        return condition;
    }

    @Override
    public short getNodeType() {
        return type;
    }

    @Override
    public Element createCopy() {
        ConditionalElement copy = new ConditionalElement(condition, type);
        copy.appendAttributes(this);
        copy.appendContent(this);
        return copy;
    }
}
