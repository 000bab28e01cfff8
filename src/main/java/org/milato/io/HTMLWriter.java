package org.milato.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;
import org.milato.tree.AbstractElement;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.ConditionalElement;

/**
 * Writes the tree as HTML for the HTML and MHTML exports. Beyond the dom4j writer it writes the
 * conditional comments and the style sheet rules of the tree (see {@link ConditionalElement}),
 * copies in the files that text nodes refer to and writes unescaped attributes raw.
 */
public class HTMLWriter extends org.dom4j.io.HTMLWriter {

    public HTMLWriter(OutputStream out) throws UnsupportedEncodingException {
        super(out, createFormat());
    }

    public HTMLWriter(OutputStream out, OutputFormat format) throws UnsupportedEncodingException {
        super(out, format);
    }

    /**
     * The format of the dom4j HTML writer's default (two-space indent, new lines, trimmed text, no
     * declaration), but one of this writer's own, so that the exports can set its encoding and
     * CSS mode without changing the format of other writers.
     */
    private static OutputFormat createFormat() {
        OutputFormat format = new OutputFormat("  ", true);
        format.setTrimText(true);
        format.setSuppressDeclaration(true);
        return format;
    }

    /** The format the writer writes with; the exports set its encoding and CSS mode. */
    @Override
    public OutputFormat getOutputFormat() {
        return (OutputFormat) super.getOutputFormat();
    }

    /** Writes the node, and flushes the output when asked. */
    public void write(Node node, boolean flush) throws IOException {
        write(node);
        if (flush) {
            flush();
        }
    }

    /**
     * Writes a node of a tree that is written piece by piece, on a new line when asked, and
     * flushes the output when asked.
     */
    public void writeNode(Node node, boolean newLine, boolean flush) throws IOException {
        if (newLine) {
            writePrintln();
        }
        writeNode(node);
        if (flush) {
            flush();
        }
    }

    /** Flushes and closes the output. */
    public void dispose() throws IOException {
        flush();
        close();
    }

    /**
     * Writes an element; a nameless one, or any but a rule in a style sheet, is written as its
     * content alone, and one that ignores the format is written without added line breaks or
     * indentation.
     */
    @Override
    protected void writeElement(Element element) throws IOException {
        if (element.getName().length() == 0 || isCSS()) {
            writeElementContent(element);
            return;
        }
        if (element instanceof AbstractElement && ((AbstractElement) element).isIgnoreFormat()) {
            org.dom4j.io.OutputFormat format = getOutputFormat();
            boolean newlines = format.isNewlines();
            String indent = format.getIndent();
            format.setNewlines(false);
            format.setIndent(false);
            try {
                super.writeElement(element);
            } finally {
                format.setNewlines(newlines);
                format.setIndent(indent);
            }
            return;
        }
        super.writeElement(element);
    }

    private boolean isCSS() {
        return getOutputFormat() instanceof OutputFormat && ((OutputFormat) getOutputFormat()).isCSS();
    }

    @Override
    protected void writeDeclaration() throws IOException {
        if (!isCSS()) {
            super.writeDeclaration();
        }
    }

    @Override
    protected void writeNode(Node node) throws IOException {
        if (node instanceof ConditionalElement) {
            ConditionalElement conditional = (ConditionalElement) node;
            if (isCSS() && conditional.getNodeType() != org.milato.Element.STYLE_RULE_NODE) {
                writeElementContent(conditional);
            } else {
                writeConditional(conditional);
            }
        } else {
            super.writeNode(node);
        }
    }

    private void writeConditional(ConditionalElement element) throws IOException {
        String condition = element.getCondition();
        switch (element.getNodeType()) {
        case org.milato.Element.IF_ELEMENT_NODE:
            writer.write("<!" + condition + ">");
            writeElementContent(element);
            writer.write("<![endif]>");
            break;
        case org.milato.Element.IF_COMMENT_NODE:
            if (condition.length() == 0) {
                writer.write("<!--");
                writeElementContent(element);
                writer.write("-->");
            } else {
                writer.write("<!--" + condition + ">");
                writeElementContent(element);
                writer.write("<![endif]-->");
            }
            break;
        case org.milato.Element.IF_START_NODE:
            writer.write("<!" + condition + ">");
            break;
        case org.milato.Element.IF_END_NODE:
            writer.write("<![endif]>");
            break;
        default:
            writeRule(element);
            break;
        }
        lastOutputNodeType = Node.COMMENT_NODE;
    }

    /**
     * Writes a style sheet rule: the selector and, in braces, its properties; a compound attribute
     * gives its properties as written by its value, another attribute gives one "name:value".
     */
    private void writeRule(ConditionalElement rule) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0, n = rule.attributeCount(); i < n; i++) {
            Attribute attribute = rule.attribute(i);
            String text = attribute instanceof CompoundAttribute ? attribute.getValue()
                    : attribute.getQualifiedName() + ":" + attribute.getValue();
            if (text == null || text.length() == 0) {
                continue;
            }
            if (body.length() > 0) {
                body.append("\n\t");
            }
            body.append(text);
            if (!text.endsWith(";")) {
                body.append(';');
            }
        }
        writer.write("\n");
        writer.write(rule.getCondition());
        writer.write("\n\t{");
        writer.write(body.toString());
        writer.write("}");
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
}
