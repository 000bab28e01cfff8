/*
 * Turns a character stream into pull events with advance() as the single engine: it looks ahead
 * through peek(), which refills and compacts a growable buffer, and dispatches to the tag, text,
 * reference and markup readers. next() merges text and CDATA into one TEXT event and drops
 * comments, processing instructions and declarations, while nextToken() returns each piece as its
 * own event. An element written as "<a/>" yields START_TAG and then a synthetic END_TAG, carried
 * by pendingEnd. Depth and the open-element list shrink only on the call after an END_TAG, and the
 * attribute lists are cleared on every call, so the accessors describe only the current event.
 */
package org.kxml2.io;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * A small non-validating pull parser. Names are reported as written; namespaces are not resolved
 * (declarations are ordinary attributes), the five predefined entities and character references
 * are replaced, and a document type declaration is skipped. A subtree can be cached as a parser of
 * its own or written to a file.
 */
public class KXmlParser implements XmlPullParser {

    /**
     * Null once close() has run; peek() then reports end of input after the chars already
     * buffered.
     */
    private Reader reader;
    /**
     * Unread characters lie between bufferPos and bufferEnd; the array doubles when unread text
     * fills it.
     */
    private char[] buffer = new char[8192];
    private int bufferPos;
    private int bufferEnd;

    private int type = START_DOCUMENT;
    private String name;
    private String text;
    /**
     * True when the current start tag ended with "/".
     */
    private boolean degenerated;
    /**
     * Makes the next advance() return END_TAG for a "/>" tag without reading any input.
     */
    private boolean pendingEnd;
    /**
     * Raised by each start tag, but lowered only when advancing past an END_TAG, so an element's
     * START_TAG and END_TAG report the same depth.
     */
    private int depth;
    private final List<String> openElements = new ArrayList<String>();
    /**
     * Parallel to attributeValues: the same index gives a name and its value.
     */
    private final List<String> attributeNames = new ArrayList<String>();
    private final List<String> attributeValues = new ArrayList<String>();

    /** Reads the stream in that encoding, or in the encoding its byte order mark or declaration gives. */
    public void setInput(InputStream in, String encoding) throws XmlPullException {
        // The BufferedInputStream lets detectEncoding mark and reset, so the bytes it inspects are
        // still read by the reader. A byte order mark is decoded to U+FEFF, which setInput(Reader)
        // then skips.
        try {
            if (encoding == null) {
                BufferedInputStream buffered = new BufferedInputStream(in);
                encoding = detectEncoding(buffered);
                in = buffered;
            }
            setInput(new InputStreamReader(in, encoding));
        } catch (IOException e) {
            // An unsupported encoding name, such as one taken from the declaration, also ends
            // here, as UnsupportedEncodingException is an IOException.
            throw new XmlPullException(e.toString());
        }
    }

    /**
     * Resets every field, so one parser can read several inputs in turn.
     */
    public void setInput(Reader reader) {
        this.reader = reader;
        bufferPos = 0;
        bufferEnd = 0;
        type = START_DOCUMENT;
        name = null;
        text = null;
        degenerated = false;
        pendingEnd = false;
        depth = 0;
        openElements.clear();
        attributeNames.clear();
        attributeValues.clear();
        try {
            // This first peek fills the buffer; a leading U+FEFF is stepped over so it never
            // reaches the text of the first event.
            if (peek(0) == '\uFEFF') {
                bufferPos++;
            }
        } catch (IOException e) {
            // the first read fails again, and is reported, on the first event
        }
    }

    private static String detectEncoding(BufferedInputStream in) throws IOException {
        // The read loop stops at 1024 bytes, the mark limit, so reset() stays valid.
        in.mark(1024);
        byte[] head = new byte[1024];
        int n = 0;
        int r;
        while (n < head.length && (r = in.read(head, n, head.length - n)) > 0) {
            n += r;
        }
        in.reset();
        if (n >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        }
        // ISO-8859-1 maps each byte to one char, so the ASCII of a declaration can be searched
        // whatever the real encoding.
        String start = new String(head, 0, n, "ISO-8859-1");
        if (start.startsWith("<?xml")) {
            int end = start.indexOf("?>");
            int at = start.indexOf("encoding");
            // The word must come before "?>" to count. For <?xml version="1.0"
            // encoding='ISO-8859-1'?> the scan skips "=" to the first quote and returns
            // ISO-8859-1; with no declaration or no quote, UTF-8 is returned.
            if (at > 0 && (end < 0 || at < end)) {
                int q = at + 8;
                while (q < start.length() && start.charAt(q) != '"' && start.charAt(q) != '\'') {
                    q++;
                }
                if (q < start.length()) {
                    int close = start.indexOf(start.charAt(q), q + 1);
                    if (close > q) {
                        return start.substring(q + 1, close);
                    }
                }
            }
        }
        return "UTF-8";
    }

    /**
     * Makes sure the char at bufferPos + offset is loaded and returns it, or -1 at end of input,
     * which no char value can equal. It loops because one read may bring fewer chars than needed.
     */
    private int peek(int offset) throws IOException {
        while (bufferPos + offset >= bufferEnd) {
            if (reader == null) {
                return -1;
            }
            // Unread chars are shifted to the front first, so the array grows only when a
            // lookahead spans a whole buffer of unread text.
            if (bufferPos > 0) {
                System.arraycopy(buffer, bufferPos, buffer, 0, bufferEnd - bufferPos);
                bufferEnd -= bufferPos;
                bufferPos = 0;
            }
            if (bufferEnd == buffer.length) {
                char[] bigger = new char[buffer.length * 2];
                System.arraycopy(buffer, 0, bigger, 0, bufferEnd);
                buffer = bigger;
            }
            int n = reader.read(buffer, bufferEnd, buffer.length - bufferEnd);
            // A read of zero chars is taken as the end of input too.
            if (n <= 0) {
                return -1;
            }
            bufferEnd += n;
        }
        return buffer[bufferPos + offset];
    }

    private int read() throws IOException {
        int c = peek(0);
        if (c != -1) {
            bufferPos++;
        }
        return c;
    }

    /**
     * Compares ahead without consuming; a short input fails the match because -1 equals no char.
     */
    private boolean lookingAt(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            if (peek(i) != s.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every char up to and including the space, control chars too, counts as white space.
     */
    private void skipWhitespace() throws IOException {
        int c;
        while ((c = peek(0)) != -1 && c <= ' ') {
            bufferPos++;
        }
    }

    /** Reads past the opening of the given length and up to and past the closing; returns what is between. */
    private String readDelimited(int openLength, String close) throws IOException, XmlPullException {
        // For "<!-- a -->" with opening length 4 and closing "-->" the result is " a "; input that
        // ends before the closing throws.
        bufferPos += openLength;
        StringBuilder sb = new StringBuilder();
        while (!lookingAt(close)) {
            int c = read();
            if (c == -1) {
                throw new XmlPullException("Unexpected end of document, expected " + close);
            }
            sb.append((char) c);
        }
        bufferPos += close.length();
        return sb.toString();
    }

    /** Reads a document type declaration, its internal subset included. */
    private String readDoctype() throws IOException {
        // Ends at the first '>' outside quotes and outside a [ ... ] subset, so in <!DOCTYPE a
        // [<!ENTITY e "x>">]> only the final '>' ends it. Input that ends early returns what was
        // read, without an error.
        StringBuilder sb = new StringBuilder();
        int nesting = 0;
        char quote = 0;
        int c;
        while ((c = read()) != -1) {
            sb.append((char) c);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = (char) c;
            } else if (c == '[') {
                nesting++;
            } else if (c == ']') {
                nesting--;
            } else if (c == '>' && nesting <= 0) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Called at '&'. The reference runs to ';', taking at most 32 chars and stopping at '<', '&',
     * white space or end; without a ';' the '&' and those chars are kept as literal text and
     * reading goes on after them.
     */
    private void readEntity(StringBuilder out) throws IOException {
        bufferPos++;
        StringBuilder ref = new StringBuilder();
        int c;
        while ((c = peek(0)) != -1 && c != ';' && c != '<' && c != '&' && c > ' ' && ref.length() < 32) {
            ref.append((char) c);
            bufferPos++;
        }
        if (c != ';') {
            out.append('&').append(ref);
            return;
        }
        bufferPos++;
        String r = ref.toString();
        if (r.startsWith("#")) {
            try {
                // "&#x41;" gives parseInt("41", 16) = 65, the char 'A'. A bad number or an invalid
                // code point throws an IllegalArgumentException, and the reference is then kept as
                // written, like any unknown name such as "&nbsp;".
                int code = r.startsWith("#x") || r.startsWith("#X") ? Integer.parseInt(r.substring(2), 16)
                        : Integer.parseInt(r.substring(1));
                out.appendCodePoint(code);
                return;
            } catch (IllegalArgumentException e) {
                // not a character reference: kept as written
            }
        } else if ("lt".equals(r)) {
            out.append('<');
            return;
        } else if ("gt".equals(r)) {
            out.append('>');
            return;
        } else if ("amp".equals(r)) {
            out.append('&');
            return;
        } else if ("quot".equals(r)) {
            out.append('"');
            return;
        } else if ("apos".equals(r)) {
            out.append('\'');
            return;
        }
        out.append('&').append(r).append(';');
    }

    /**
     * Reads to the next '<' or the end, replacing references on the way.
     */
    private String readText() throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = peek(0)) != -1 && c != '<') {
            if (c == '&') {
                readEntity(sb);
            } else {
                sb.append((char) c);
                bufferPos++;
            }
        }
        return sb.toString();
    }

    /**
     * A name ends at white space, '>', '/' or '='; it may be empty.
     */
    private String readName() throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = peek(0)) != -1 && c > ' ' && c != '>' && c != '/' && c != '=') {
            sb.append((char) c);
            bufferPos++;
        }
        return sb.toString();
    }

    /**
     * Called at '<'. An attribute without '=' gets the value "", and an unquoted value runs to
     * white space or '>'.
     */
    private void parseStartTag() throws IOException, XmlPullException {
        bufferPos++;
        name = readName();
        while (true) {
            skipWhitespace();
            int c = peek(0);
            if (c == -1) {
                throw new XmlPullException("Unexpected end of document in <" + name + ">");
            }
            // Any '/' ends the tag as an empty element; a following '>' is consumed only when it
            // comes after optional white space.
            if (c == '/') {
                bufferPos++;
                skipWhitespace();
                if (peek(0) == '>') {
                    bufferPos++;
                }
                degenerated = true;
                break;
            }
            if (c == '>') {
                bufferPos++;
                break;
            }
            String attribute = readName();
            // A char that cannot start a name, such as a stray '=', is skipped one at a time.
            if (attribute.length() == 0) {
                bufferPos++;
                continue;
            }
            skipWhitespace();
            String value = "";
            if (peek(0) == '=') {
                bufferPos++;
                skipWhitespace();
                int quote = peek(0);
                StringBuilder sb = new StringBuilder();
                if (quote == '"' || quote == '\'') {
                    bufferPos++;
                    while ((c = peek(0)) != -1 && c != quote) {
                        if (c == '&') {
                            readEntity(sb);
                        } else {
                            sb.append((char) c);
                            bufferPos++;
                        }
                    }
                    bufferPos++;
                } else {
                    while ((c = peek(0)) != -1 && c > ' ' && c != '>') {
                        sb.append((char) c);
                        bufferPos++;
                    }
                }
                value = sb.toString();
            }
            attributeNames.add(attribute);
            attributeValues.add(value);
        }
        type = START_TAG;
        depth++;
        openElements.add(name);
        // For "/>" the closing END_TAG is queued instead of read.
        pendingEnd = degenerated;
    }

    /**
     * The name is not checked against the open element; everything up to '>' is dropped.
     */
    private void parseEndTag() throws IOException {
        bufferPos += 2;
        name = readName();
        int c;
        while ((c = read()) != -1 && c != '>') {
            // white space before '>'
        }
        type = END_TAG;
    }

    private int setText(int eventType, CharSequence content) {
        type = eventType;
        text = content.toString();
        name = null;
        return type;
    }

    /**
     * Shared by next() and nextToken(); in token mode pending is never filled, because text and
     * CDATA return at once.
     */
    private int advance(boolean tokens) throws IOException, XmlPullException {
        // Undoes the depth and open element of the END_TAG just left. For "<a><b/></a>" the depths
        // are: a START 1, b START 2, b END 2, a END 1, then END_DOCUMENT 0.
        if (type == END_TAG) {
            depth--;
            if (!openElements.isEmpty()) {
                openElements.remove(openElements.size() - 1);
            }
        }
        attributeNames.clear();
        attributeValues.clear();
        text = null;
        // The name set by parseStartTag is still held, so getName() gives the element's name on
        // this synthetic END_TAG.
        if (pendingEnd) {
            pendingEnd = false;
            degenerated = false;
            type = END_TAG;
            return type;
        }
        degenerated = false;
        StringBuilder pending = null;
        while (true) {
            int c = peek(0);
            // Only '<' that is not followed by '!' or '?' starts a tag; the others are markup
            // handled below.
            boolean tag = c == '<' && peek(1) != '!' && peek(1) != '?';
            if (c == -1 || tag) {
                if (pending != null) {
                    // Text gathered by next() is returned before the tag or end that follows it.
                    // For "a<!--c-->b<![CDATA[<x>]]><e>" next() returns TEXT "ab<x>", whereas
                    // nextToken() returns TEXT "a", COMMENT "c", TEXT "b" and CDSECT "<x>".
                    return setText(TEXT, pending);
                }
                // Elements still open at the end are not reported.
                if (c == -1) {
                    name = null;
                    type = END_DOCUMENT;
                    return type;
                }
                if (peek(1) == '/') {
                    parseEndTag();
                } else {
                    parseStartTag();
                }
                return type;
            }
            if (c == '<') {
                if (tokens && pending != null) {
                    return setText(TEXT, pending);
                }
                if (lookingAt("<!--")) {
                    String comment = readDelimited(4, "-->");
                    if (tokens) {
                        return setText(COMMENT, comment);
                    }
                } else if (lookingAt("<![CDATA[")) {
                    String cdata = readDelimited(9, "]]>");
                    if (tokens) {
                        return setText(CDSECT, cdata);
                    }
                    pending = pending == null ? new StringBuilder(cdata) : pending.append(cdata);
                } else if (lookingAt("<?")) {
                    String instruction = readDelimited(2, "?>");
                    if (tokens) {
                        return setText(PROCESSING_INSTRUCTION, instruction);
                    }
                } else {
                    // Any other "<!" markup is read as a declaration.
                    String doctype = readDoctype();
                    if (tokens) {
                        return setText(DOCDECL, doctype);
                    }
                }
                continue;
            }
            String chars = readText();
            if (tokens) {
                return setText(TEXT, chars);
            }
            pending = pending == null ? new StringBuilder(chars) : pending.append(chars);
        }
    }

    @Override
    public int next() throws IOException, XmlPullException {
        return advance(false);
    }

    @Override
    public int nextToken() throws IOException, XmlPullException {
        return advance(true);
    }

    @Override
    public int getEventType() {
        return type;
    }

    /**
     * The element name is compared with the full name as written, prefix included.
     */
    @Override
    public void require(int eventType, Object elementName) throws XmlPullException {
        if (eventType != type || (elementName != null && !elementName.equals(getName()))) {
            throw new XmlPullException("Expected event " + eventType + (elementName != null ? " " + elementName : "")
                    + ", found event " + type + (name != null ? " " + name : ""));
        }
    }

    @Override
    public int getDepth() {
        return depth;
    }

    @Override
    public String getName() {
        return type == START_TAG || type == END_TAG ? name : null;
    }

    /**
     * The index of the first ':' in the name, or -1 where the name has none or the event has no
     * name.
     */
    @Override
    public int getNameSplit() {
        String n = getName();
        return n == null ? -1 : n.indexOf(':');
    }

    /**
     * With no ':' the index is -1, so substring(0) returns the whole name.
     */
    @Override
    public String getNameINS() {
        String n = getName();
        return n == null ? null : n.substring(n.indexOf(':') + 1);
    }

    /**
     * Returns the prefix as written, not a namespace URI.
     */
    @Override
    public String getNameSpace() {
        String n = getName();
        int split = n == null ? -1 : n.indexOf(':');
        return split < 0 ? null : n.substring(0, split);
    }

    @Override
    public boolean equalsName(String localName) {
        String n = getNameINS();
        return n != null && n.equals(localName);
    }

    @Override
    public boolean isEmptyElementTag() {
        return type == START_TAG && degenerated;
    }

    /**
     * Null also at END_DOCUMENT, because advance() clears the text.
     */
    @Override
    public String getText() {
        return type == START_TAG || type == END_TAG ? null : text;
    }

    @Override
    public int getAttributeCount() {
        return type == START_TAG ? attributeNames.size() : -1;
    }

    /**
     * Valid only at a START_TAG, since advance() clears the lists; an index out of range throws
     * from the list.
     */
    @Override
    public String getAttributeName(int index) {
        return attributeNames.get(index);
    }

    @Override
    public String getAttributeValue(int index) {
        return attributeValues.get(index);
    }

    @Override
    public int getAttributeNameSplit(int index) {
        return attributeNames.get(index).indexOf(':');
    }

    @Override
    public String getAttributeValue(String attributeName) {
        // First attribute whose full name, prefix included, is equal.
        int i = attributeNames.indexOf(attributeName);
        return i < 0 ? null : attributeValues.get(i);
    }

    @Override
    public String getAttributeValueINS(String localName) {
        for (int i = 0; i < attributeNames.size(); i++) {
            String n = attributeNames.get(i);
            // Matches when only a prefix and ':' precede the local name: for "w:val" and "val", 5
            // - 3 = 2 equals indexOf(':') + 1 = 2; for "xval", 1 differs from 0, so it does not
            // match.
            if (n.endsWith(localName) && n.length() - localName.length() == n.indexOf(':') + 1) {
                return attributeValues.get(i);
            }
        }
        return null;
    }

    @Override
    public void skipSubTree() throws IOException, XmlPullException {
        // Leaves the parser at the matching END_TAG, or at END_DOCUMENT if the input ends first.
        require(START_TAG, null);
        int level = 1;
        while (level > 0) {
            int event = next();
            if (event == END_TAG) {
                level--;
            } else if (event == START_TAG) {
                level++;
            } else if (event == END_DOCUMENT) {
                return;
            }
        }
    }

    /**
     * Reads the element at the current start tag, to its end tag, into a parser of its own, which
     * stands at that start tag. This parser is left at the end tag.
     */
    public KXmlParser cacheSubTree() throws IOException, XmlPullException {
        StringBuilder xml = new StringBuilder();
        writeSubTree(xml);
        KXmlParser cached = new KXmlParser();
        cached.setInput(new StringReader(xml.toString()));
        // Moves the new parser onto the subtree's start tag. Comments and instructions were
        // dropped by next(), and CDATA comes back as escaped text.
        cached.next();
        return cached;
    }

    /**
     * Writes the element at the current start tag, to its end tag, as an XML file (UTF-8) at that
     * path. This parser is left at the end tag.
     */
    public void cacheSubTree(String path) throws IOException, XmlPullException {
        // The file is created or overwritten, and the writer is closed even when writing fails.
        Writer out = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
        try {
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n");
            writeSubTree(out);
        } finally {
            out.close();
        }
    }

    /**
     * level counts the open elements that are not empty. A "/>" element is written whole, and the
     * next() below consumes its synthetic END_TAG so no "</name>" follows it; for "<a
     * x=\"1\"><b/>t&amp;</a>" the output is the same text, and the parser stops at the END_TAG of
     * a.
     */
    private void writeSubTree(Appendable out) throws IOException, XmlPullException {
        require(START_TAG, null);
        int level = 0;
        while (true) {
            if (type == START_TAG) {
                out.append('<').append(name);
                for (int i = 0; i < attributeNames.size(); i++) {
                    out.append(' ').append(attributeNames.get(i)).append("=\"");
                    escape(out, attributeValues.get(i), true);
                    out.append('"');
                }
                if (degenerated) {
                    out.append("/>");
                    next();
                    if (level == 0) {
                        return;
                    }
                } else {
                    out.append('>');
                    level++;
                }
            } else if (type == END_TAG) {
                out.append("</").append(name).append('>');
                if (--level == 0) {
                    return;
                }
            } else if (type == TEXT) {
                escape(out, text, false);
            } else if (type == END_DOCUMENT) {
                return;
            }
            next();
        }
    }

    /**
     * The ampersand and angle brackets are always escaped, the double quote only inside attribute
     * values, which are written with double quotes, so the apostrophe is never escaped.
     */
    private static void escape(Appendable out, String s, boolean attribute) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') {
                out.append("&amp;");
            } else if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '"' && attribute) {
                out.append("&quot;");
            } else {
                out.append(c);
            }
        }
    }

    @Override
    public void close() {
        // A second call does nothing, because the reader is then null.
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                // nothing more to read either way
            }
            reader = null;
        }
    }
}
