package org.milato.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Writes the tree as XML for the office filters. Beyond the dom4j writer it copies in the files
 * that text nodes refer to (see {@link WriterSupport#REF_FILE}), writes unescaped attributes raw,
 * declares OOXML parts standalone, writes rows and markup built as text, and in shared-string mode
 * writes control characters as the _xHHHH_ escapes of SpreadsheetML.
 */
public class EXMLWriter extends org.dom4j.io.XMLWriter {

    private boolean sharedString;

    public EXMLWriter(OutputStream out, String encoding) throws UnsupportedEncodingException {
        super(out, createFormat(encoding));
    }

    private static OutputFormat createFormat(String encoding) {
        OutputFormat format = new OutputFormat();
        format.setEncoding(encoding);
        return format;
    }

    @Override
    public OutputFormat getOutputFormat() {
        return (OutputFormat) super.getOutputFormat();
    }

    /** Turns the shared-string mode on or off. */
    public void isSharedString(boolean sharedString) {
        this.sharedString = sharedString;
    }

    /** Writes markup built as text, unescaped. */
    public void writeString(CharSequence markup) throws IOException {
        writer.write(markup.toString());
    }

    /** Writes the element with its content, without a declaration; a nameless one as its content alone. */
    @Override
    public void writeElement(Element element) throws IOException {
        if (element.getName().length() == 0) {
            writeElementContent(element);
            return;
        }
        super.writeElement(element);
    }

    /**
     * Writes a sheet row built as text: {@code rowStart} is the open start tag ("<row" and its
     * attributes), {@code cells} the cells' markup; the row number (1-based) and the spans, when
     * given, are added to the start tag. A row without cells is written as an empty tag when
     * {@code emptyRows} is set, as a start and end tag otherwise.
     */
    public void write2(StringBuffer rowStart, StringBuffer cells, String spans, int row, boolean emptyRows)
            throws IOException {
        writer.write(rowStart.toString());
        writer.write(" r=\"");
        writer.write(Integer.toString(row));
        writer.write('"');
        if (spans != null) {
            writer.write(" spans=\"");
            writer.write(spans);
            writer.write('"');
        }
        if ((cells == null || cells.length() == 0) && emptyRows) {
            writer.write("/>");
            return;
        }
        writer.write('>');
        if (cells != null) {
            writer.write(cells.toString());
        }
        writer.write("</row>");
    }

    @Override
    protected void writeDeclaration() throws IOException {
        OutputFormat format = getOutputFormat();
        if (!format.isOOXML() || format.isSuppressDeclaration()) {
            super.writeDeclaration();
            return;
        }
        String encoding = format.getEncoding();
        if ("UTF8".equals(encoding)) {
            encoding = "UTF-8";
        }
        writer.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\" standalone=\"yes\"?>");
        if (format.isNewLineAfterDeclaration()) {
            println();
        }
    }

    @Override
    protected void writeNodeText(Node node) throws IOException {
        if (!WriterSupport.writeText(writer, node, getOutputFormat().getEncoding())) {
            super.writeNodeText(node);
        }
    }

    @Override
    protected void writeString(String text) throws IOException {
        if (!WriterSupport.writeRefFile(writer, text, getOutputFormat().getEncoding())) {
            super.writeString(text);
        }
    }

    @Override
    protected void writeAttribute(Attribute attribute) throws IOException {
        if (!WriterSupport.writeAttribute(writer, attribute)) {
            super.writeAttribute(attribute);
        }
    }

    @Override
    protected String escapeElementEntities(String text) {
        if (sharedString && text != null) {
            StringBuilder escaped = null;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') {
                    if (escaped == null) {
                        escaped = new StringBuilder(text.length() + 8).append(text, 0, i);
                    }
                    escaped.append(String.format("_x%04X_", (int) c));
                } else if (escaped != null) {
                    escaped.append(c);
                }
            }
            if (escaped != null) {
                text = escaped.toString();
            }
        }
        return super.escapeElementEntities(text);
    }
}
