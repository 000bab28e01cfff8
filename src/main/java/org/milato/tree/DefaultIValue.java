package org.milato.tree;

import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.List;

import org.milato.Attribute;

/**
 * A compound attribute value: a list of CSS properties ("name:value") that a
 * {@link CompoundAttribute} writes as one attribute (such as style) or that a style sheet rule
 * writes as its body. The properties are kept in the order they were added.
 */
public class DefaultIValue implements Cloneable {

    /** Quote strategy that writes the attribute between single quotes. */
    public static final int SINGLE_QUOTES = 2;

    private List<Attribute> properties = new ArrayList<Attribute>();
    private boolean addLineBreak;
    private boolean escapeText = true;
    private boolean css;
    private int quoteStrategy;

    public DefaultIValue() {
    }

    /** A value whose properties are written one a line, as in a style sheet rule. */
    public DefaultIValue(boolean addLineBreak) {
        this.addLineBreak = addLineBreak;
    }

    /** A copy of the other value, its properties and settings. */
    public DefaultIValue(DefaultIValue other) {
        for (Attribute property : other.properties) {
            properties.add(new DefaultAttribute(property.getQName(), property.getValue()));
        }
        this.addLineBreak = other.addLineBreak;
        this.escapeText = other.escapeText;
        this.css = other.css;
        this.quoteStrategy = other.quoteStrategy;
    }

    /** Adds a property after the others; a null value adds nothing. */
    public void addAttribute(String name, String value) {
        if (value != null) {
            properties.add(new DefaultAttribute(name, value));
        }
    }

    /** Sets the value of the property of that name, adding it when there is none. */
    public void replaceAttribute(String name, String value) {
        for (Attribute property : properties) {
            if (property.getName().equals(name)) {
                property.setValue(value);
                return;
            }
        }
        addAttribute(name, value);
    }

    /** The value of the first property of that name, or null. */
    public String getAttribute(String name) {
        for (Attribute property : properties) {
            if (property.getName().equals(name)) {
                return property.getValue();
            }
        }
        return null;
    }

    public Attribute getAttribute(int index) {
        return properties.get(index);
    }

    public boolean remove(Attribute property) {
        return properties.remove(property);
    }

    public int size() {
        return properties.size();
    }

    public void setAddLineBreak(boolean addLineBreak) {
        this.addLineBreak = addLineBreak;
    }

    /** Whether the writers escape the value; off for values that hold quotes on purpose. */
    public boolean isEscapeText() {
        return escapeText;
    }

    public void setEscapeText(boolean escapeText) {
        this.escapeText = escapeText;
    }

    /** Whether the value is written into a style sheet, where it is never escaped. */
    public boolean isCSS() {
        return css;
    }

    public void setCSS(boolean css) {
        this.css = css;
    }

    /** How the attribute is quoted: {@link #SINGLE_QUOTES}, or double quotes for any other. */
    public int getQuoteStrategy() {
        return quoteStrategy;
    }

    public void setQuoteStrategy(int quoteStrategy) {
        this.quoteStrategy = quoteStrategy;
    }

    /** The properties as "name:value", separated by ";" (and a new line when asked). */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (Attribute property : properties) {
            if (text.length() > 0) {
                text.append(addLineBreak ? ";\n\t" : ";");
            }
            text.append(property.getName()).append(':').append(property.getValue());
        }
        return text.toString();
    }

    @Override
    public DefaultIValue clone() {
        return new DefaultIValue(this);
    }

    /**
     * Escapes the characters that would end or break an attribute value: &amp;, &lt;, &gt; and,
     * when asked, both quotes.
     */
    public static String escapeAttributeEntities(String text, boolean quotes) {
        if (text == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                escaped.append("&amp;");
                break;
            case '<':
                escaped.append("&lt;");
                break;
            case '>':
                escaped.append("&gt;");
                break;
            case '"':
                escaped.append(quotes ? "&quot;" : "\"");
                break;
            case '\'':
                escaped.append(quotes ? "&#39;" : "'");
                break;
            default:
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Escapes as {@link #escapeAttributeEntities(String, boolean)} does, and writes a character
     * that the output's encoder cannot encode as a character reference.
     */
    public static String escapeAttributeEntities(String text, boolean quotes, CharsetEncoder encoder) {
        String escaped = escapeAttributeEntities(text, quotes);
        if (escaped == null || encoder == null) {
            return escaped;
        }
        StringBuilder out = null;
        for (int i = 0; i < escaped.length(); i++) {
            char c = escaped.charAt(i);
            if (c >= 0x80 && !encoder.canEncode(c)) {
                if (out == null) {
                    out = new StringBuilder(escaped.length() + 16).append(escaped, 0, i);
                }
                out.append("&#").append((int) c).append(';');
            } else if (out != null) {
                out.append(c);
            }
        }
        return out == null ? escaped : out.toString();
    }

    /** Whether the text is a single word: not empty and without white space. */
    public static boolean isOneWord(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
