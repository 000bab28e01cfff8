package org.milato.io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;

import org.milato.Attribute;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;
import org.milato.tree.DefaultText;

/**
 * What the tree's writers share: text nodes that stand for a file written beforehand, compound
 * attributes, and attributes whose values are written as they are.
 */
final class WriterSupport {

    /**
     * A text node holding this mark followed by a file path stands for the content of that file,
     * already written in the output's encoding: the writers copy it in place, unescaped.
     */
    static final String REF_FILE = "#RefFile@noEncode";

    private WriterSupport() {
    }

    /**
     * Writes a text node that is not to be escaped, or copies the file it refers to; false for a
     * text node that the writer escapes as usual.
     */
    static boolean writeText(Writer out, org.dom4j.Node node, String encoding) throws IOException {
        String text = node.getText();
        if (writeRefFile(out, text, encoding)) {
            return true;
        }
        if (node instanceof DefaultText && !((DefaultText) node).isEscapeText()) {
            out.write(text);
            return true;
        }
        return false;
    }

    /** Copies the referred file into the output when the text is a file mark; false otherwise. */
    static boolean writeRefFile(Writer out, String text, String encoding) throws IOException {
        if (text == null || !text.startsWith(REF_FILE)) {
            return false;
        }
        String path = text.substring(REF_FILE.length());
        Reader in = new InputStreamReader(new FileInputStream(path), encoding == null ? "UTF-8" : encoding);
        try {
            char[] buffer = new char[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return true;
    }

    /**
     * Writes a compound attribute, quoted as its value asks, or an attribute that is not to be
     * escaped; false for any other attribute, which the writer escapes as usual.
     */
    static boolean writeAttribute(Writer out, org.dom4j.Attribute attribute) throws IOException {
        boolean compound = attribute instanceof CompoundAttribute;
        if (!compound && (!(attribute instanceof Attribute) || ((Attribute) attribute).isEscapeText())) {
            return false;
        }
        char quote = compound && ((CompoundAttribute) attribute).getCompoundValue().getQuoteStrategy()
                == DefaultIValue.SINGLE_QUOTES ? '\'' : '"';
        String value = attribute.getValue();
        if (value == null) {
            value = "";
        }
        if (((Attribute) attribute).isEscapeText()) {
            value = DefaultIValue.escapeAttributeEntities(value, false);
            value = value.replace(String.valueOf(quote), quote == '"' ? "&quot;" : "&#39;");
        }
        out.write(' ');
        out.write(attribute.getQualifiedName());
        out.write('=');
        out.write(quote);
        out.write(value);
        out.write(quote);
        return true;
    }
}
