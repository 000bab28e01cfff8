package org.milato.io;

/**
 * The output format of the tree's writers; an OOXML format makes {@link EXMLWriter} declare the
 * part standalone, as the Office Open XML packages do, and a CSS format makes {@link HTMLWriter}
 * write a style sheet.
 */
public class OutputFormat extends org.dom4j.io.OutputFormat {

    private boolean ooxml;
    private boolean css;

    public OutputFormat() {
    }

    public OutputFormat(String indent) {
        super(indent);
    }

    public OutputFormat(String indent, boolean newlines) {
        super(indent, newlines);
    }

    public OutputFormat(String indent, boolean newlines, String encoding) {
        super(indent, newlines, encoding);
    }

    public boolean isOOXML() {
        return ooxml;
    }

    public void setOOXML(boolean ooxml) {
        this.ooxml = ooxml;
    }

    /** Whether {@link HTMLWriter} writes a style sheet: the rules and text of the tree, no tags. */
    public boolean isCSS() {
        return css;
    }

    public void setCSS(boolean css) {
        this.css = css;
    }
}
