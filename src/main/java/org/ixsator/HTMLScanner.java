package org.ixsator;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Splits the text of an HTML document into start tags (with their attributes), end tags, text,
 * comments and processing instructions, and hands them to a handler. It reads what browsers read:
 * attribute values with or without quotes, character references with or without their ';', the
 * raw text of SCRIPT and STYLE, and the conditional sections that Office writes
 * ({@code <!--[if gte mso 9]>...<![endif]-->}), whose content it reads as markup.
 * The text is read into a buffer shared by all scanners; {@link #dispose()} lets it go.
 */
public class HTMLScanner {

    /** Told of what the scanner finds, in document order. */
    public interface Handler {

        /** A start tag; attrs holds name and value pairs; empty when written as {@code <name/>}. */
        void startElement(String name, List<String[]> attrs, boolean empty);

        void endElement(String name);

        void characters(String text);

        void comment(String text);

        void processingInstruction(String target, String data);
    }

    private static final String[] RAW_TEXT = { "SCRIPT", "STYLE", "XMP", "TEXTAREA", "TITLE", "PLAINTEXT" };

    private static final Map<String, Character> ENTITIES = new HashMap<String, Character>();

    static {
        String[] latin1 = { "nbsp", "iexcl", "cent", "pound", "curren", "yen", "brvbar", "sect", "uml", "copy",
                "ordf", "laquo", "not", "shy", "reg", "macr", "deg", "plusmn", "sup2", "sup3", "acute", "micro", "para",
                "middot", "cedil", "sup1", "ordm", "raquo", "frac14", "frac12", "frac34", "iquest", "Agrave", "Aacute",
                "Acirc", "Atilde", "Auml", "Aring", "AElig", "Ccedil", "Egrave", "Eacute", "Ecirc", "Euml", "Igrave",
                "Iacute", "Icirc", "Iuml", "ETH", "Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde", "Ouml", "times",
                "Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute", "THORN", "szlig", "agrave", "aacute", "acirc",
                "atilde", "auml", "aring", "aelig", "ccedil", "egrave", "eacute", "ecirc", "euml", "igrave", "iacute",
                "icirc", "iuml", "eth", "ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml", "divide", "oslash",
                "ugrave", "uacute", "ucirc", "uuml", "yacute", "thorn", "yuml" };
        for (int i = 0; i < latin1.length; i++) {
            ENTITIES.put(latin1[i], (char) (160 + i));
        }
        Object[] more = { "quot", 34, "amp", 38, "apos", 39, "lt", 60, "gt", 62, "OElig", 338, "oelig", 339,
                "Scaron", 352, "scaron", 353, "Yuml", 376, "fnof", 402, "circ", 710, "tilde", 732, "ensp", 8194,
                "emsp", 8195, "thinsp", 8201, "zwnj", 8204, "zwj", 8205, "lrm", 8206, "rlm", 8207, "ndash", 8211,
                "mdash", 8212, "lsquo", 8216, "rsquo", 8217, "sbquo", 8218, "ldquo", 8220, "rdquo", 8221, "bdquo",
                8222, "dagger", 8224, "Dagger", 8225, "bull", 8226, "hellip", 8230, "permil", 8240, "prime", 8242,
                "Prime", 8243, "lsaquo", 8249, "rsaquo", 8250, "oline", 8254, "frasl", 8260, "euro", 8364, "trade",
                8482, "larr", 8592, "uarr", 8593, "rarr", 8594, "darr", 8595, "harr", 8596, "infin", 8734, "ne", 8800,
                "le", 8804, "ge", 8805 };
        for (int i = 0; i < more.length; i += 2) {
            ENTITIES.put((String) more[i], (char) ((Integer) more[i + 1]).intValue());
        }
    }

    /** The buffer that the text is read into, shared by the scanners and kept between documents. */
    private static char[] shared;

    private char[] buf;
    private int length;
    private Handler handler;

    /**
     * Makes a URI of a file path as the XML readers do: backslashes become slashes, a path with a
     * drive letter gets a leading slash ("/C:/a.htm"), and "//host/share" becomes "file://host/share".
     */
    public static String fixURI(String str) {
        if (str == null) {
            return null;
        }
        str = str.replace('\\', '/');
        if (str.length() >= 2) {
            char second = str.charAt(1);
            if (second == ':') {
                char first = Character.toUpperCase(str.charAt(0));
                if (first >= 'A' && first <= 'Z') {
                    str = "/" + str;
                }
            } else if (second == '/' && str.charAt(0) == '/') {
                str = "file:" + str;
            }
        }
        return str;
    }

    /** Lets go of the buffer shared by the scanners (after a large document). */
    public static synchronized void dispose() {
        shared = null;
    }

    /** Reads all of the text and hands its parts to the handler. */
    public void scan(Reader reader, Handler handler) throws IOException {
        synchronized (HTMLScanner.class) {
            char[] b = shared == null ? new char[8192] : shared;
            int n = 0;
            int r;
            while ((r = reader.read(b, n, b.length - n)) != -1) {
                n += r;
                if (n == b.length) {
                    char[] bigger = new char[b.length * 2];
                    System.arraycopy(b, 0, bigger, 0, n);
                    b = bigger;
                }
            }
            shared = b;
            this.buf = b;
            this.length = n;
            this.handler = handler;
            try {
                scanMarkup();
            } finally {
                this.buf = null;
                this.handler = null;
            }
        }
    }

    private boolean startsWith(int pos, String s, boolean ignoreCase) {
        if (pos + s.length() > length) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = buf[pos + i];
            char d = s.charAt(i);
            if (c != d && !(ignoreCase && Character.toUpperCase(c) == Character.toUpperCase(d))) {
                return false;
            }
        }
        return true;
    }

    private int indexOf(String s, int from, boolean ignoreCase) {
        for (int i = from; i + s.length() <= length; i++) {
            if (startsWith(i, s, ignoreCase)) {
                return i;
            }
        }
        return -1;
    }

    private int indexOf(char c, int from) {
        for (int i = from; i < length; i++) {
            if (buf[i] == c) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_' || c == ':';
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '-' || c == '.';
    }

    private void scanMarkup() {
        int pos = 0;
        int textStart = 0;
        while (pos < length) {
            if (buf[pos] != '<') {
                pos++;
                continue;
            }
            int next = pos + 1 < length ? buf[pos + 1] : -1;
            boolean markup = next == '!' || next == '?' || next == '/' && pos + 2 < length && isNameStart(buf[pos + 2])
                    || next != -1 && isNameStart((char) next);
            if (!markup) {
                pos++;
                continue;
            }
            flushText(textStart, pos);
            pos = scanTag(pos);
            textStart = pos;
        }
        flushText(textStart, length);
    }

    private void flushText(int start, int end) {
        if (end > start) {
            handler.characters(decode(new String(buf, start, end - start)));
        }
    }

    /** Reads the markup at pos ('<' there) and answers where the text after it starts. */
    private int scanTag(int pos) {
        if (startsWith(pos, "<!--", false)) {
            if (startsWith(pos + 4, "[if", true)) {
                int open = indexOf("]>", pos + 4, false);
                return open < 0 ? length : open + 2;
            }
            int end = indexOf("-->", pos + 4, false);
            if (end < 0) {
                handler.comment(new String(buf, pos + 4, length - pos - 4));
                return length;
            }
            handler.comment(new String(buf, pos + 4, end - pos - 4));
            return end + 3;
        }
        if (startsWith(pos, "<![CDATA[", false)) {
            int end = indexOf("]]>", pos + 9, false);
            int stop = end < 0 ? length : end;
            handler.characters(new String(buf, pos + 9, stop - pos - 9));
            return end < 0 ? length : end + 3;
        }
        if (startsWith(pos, "<![endif]", true)) {
            int end = indexOf('>', pos);
            return end < 0 ? length : end + 1;
        }
        if (startsWith(pos, "<!", false)) {
            int end = indexOf('>', pos);
            return end < 0 ? length : end + 1;
        }
        if (startsWith(pos, "<?", false)) {
            int end = indexOf('>', pos);
            int stop = end < 0 ? length : end;
            String pi = new String(buf, pos + 2, stop - pos - 2);
            if (pi.endsWith("?") || pi.endsWith("/")) {
                pi = pi.substring(0, pi.length() - 1);
            }
            int space = 0;
            while (space < pi.length() && !Character.isWhitespace(pi.charAt(space))) {
                space++;
            }
            handler.processingInstruction(pi.substring(0, space), pi.substring(space).trim());
            return end < 0 ? length : end + 1;
        }
        if (buf[pos + 1] == '/') {
            int p = pos + 2;
            int nameStart = p;
            while (p < length && isNameChar(buf[p])) {
                p++;
            }
            String name = new String(buf, nameStart, p - nameStart);
            int end = indexOf('>', p);
            handler.endElement(name);
            return end < 0 ? length : end + 1;
        }
        return scanStartTag(pos);
    }

    private int scanStartTag(int pos) {
        int p = pos + 1;
        int nameStart = p;
        while (p < length && isNameChar(buf[p])) {
            p++;
        }
        String name = new String(buf, nameStart, p - nameStart);
        List<String[]> attrs = new ArrayList<String[]>();
        boolean empty = false;
        while (p < length) {
            char c = buf[p];
            if (Character.isWhitespace(c)) {
                p++;
            } else if (c == '>') {
                p++;
                break;
            } else if (c == '/' && p + 1 < length && buf[p + 1] == '>') {
                empty = true;
                p += 2;
                break;
            } else if (c == '/' || c == '"' || c == '\'') {
                p++;
            } else {
                int attrStart = p;
                while (p < length && !Character.isWhitespace(buf[p]) && buf[p] != '=' && buf[p] != '>'
                        && !(buf[p] == '/' && p + 1 < length && buf[p + 1] == '>')) {
                    p++;
                }
                String attrName = new String(buf, attrStart, p - attrStart);
                while (p < length && Character.isWhitespace(buf[p])) {
                    p++;
                }
                String value = attrName;
                if (p < length && buf[p] == '=') {
                    p++;
                    while (p < length && Character.isWhitespace(buf[p])) {
                        p++;
                    }
                    if (p < length && (buf[p] == '"' || buf[p] == '\'')) {
                        char quote = buf[p];
                        int end = indexOf(quote, p + 1);
                        int stop = end < 0 ? length : end;
                        value = new String(buf, p + 1, stop - p - 1);
                        p = end < 0 ? length : end + 1;
                    } else {
                        int valueStart = p;
                        while (p < length && !Character.isWhitespace(buf[p]) && buf[p] != '>') {
                            p++;
                        }
                        value = new String(buf, valueStart, p - valueStart);
                    }
                    value = decode(value);
                }
                attrs.add(new String[] { attrName, value });
            }
        }
        handler.startElement(name, attrs, empty);
        if (!empty) {
            String upper = name.toUpperCase(Locale.ENGLISH);
            for (String raw : RAW_TEXT) {
                if (raw.equals(upper)) {
                    return scanRawText(p, name, "TITLE".equals(upper) || "TEXTAREA".equals(upper));
                }
            }
        }
        return p;
    }

    /** Reads the text of a SCRIPT, STYLE or similar element up to its end tag, and the end tag. */
    private int scanRawText(int pos, String name, boolean decode) {
        int end = indexOf("</" + name, pos, true);
        int stop = end < 0 ? length : end;
        if (stop > pos) {
            String text = new String(buf, pos, stop - pos);
            handler.characters(decode ? decode(text) : text);
        }
        if (end < 0) {
            return length;
        }
        int close = indexOf('>', end);
        handler.endElement(name);
        return close < 0 ? length : close + 1;
    }

    /** The text with its character references replaced by the characters they stand for. */
    public static String decode(String text) {
        int amp = text.indexOf('&');
        if (amp < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int pos = 0;
        while (amp >= 0) {
            sb.append(text, pos, amp);
            int p = amp + 1;
            int code = -1;
            if (p < text.length() && text.charAt(p) == '#') {
                p++;
                int radix = 10;
                if (p < text.length() && (text.charAt(p) == 'x' || text.charAt(p) == 'X')) {
                    radix = 16;
                    p++;
                }
                int digits = p;
                while (p < text.length() && Character.digit(text.charAt(p), radix) >= 0) {
                    p++;
                }
                if (p > digits) {
                    try {
                        code = Integer.parseInt(text.substring(digits, p), radix);
                    } catch (NumberFormatException e) {
                        code = -1;
                    }
                }
            } else {
                int nameStart = p;
                while (p < text.length() && Character.isLetterOrDigit(text.charAt(p))) {
                    p++;
                }
                Character c = ENTITIES.get(text.substring(nameStart, p));
                if (c != null) {
                    code = c.charValue();
                }
            }
            if (code >= 0 && code <= Character.MAX_CODE_POINT) {
                sb.appendCodePoint(code);
                if (p < text.length() && text.charAt(p) == ';') {
                    p++;
                }
                pos = p;
            } else {
                sb.append('&');
                pos = amp + 1;
            }
            amp = text.indexOf('&', pos);
        }
        sb.append(text, pos, text.length());
        return sb.toString();
    }
}
