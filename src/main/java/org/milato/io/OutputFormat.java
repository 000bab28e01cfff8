package org.milato.io;

/**
 * The output format of the tree's writers; an OOXML format makes {@link EXMLWriter} declare the
 * part standalone, as the Office Open XML packages do.
 */
public class OutputFormat extends org.dom4j.io.OutputFormat {

    private boolean ooxml;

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
}
