/*
 * Detects whether a file or byte buffer holds HTML, a MIME web archive (MHT) or UTF-7 encoded
 * HTML, and parses HTML from a path, URL or reader into a document tree through DOMFragmentParser.
 * Detection runs from isHTMLFile(File) through the random-access overload. That overload checks
 * mail-style headers for .eml, mht, .doc and .wps names, then hands the first 16384 bytes to the
 * byte-array overload, which decodes them under several charsets and matches patterns and tag
 * prefixes. The results live in instance flags together with currentFile, so isMHTFile and
 * isUTF7HTMLFILE only report for the file of the last detection call, and reset() clears them. The
 * parse overloads funnel into two worker methods that store the parser's detected encoding for
 * getCharset(). analyzeHTMLType inspects a parsed document's head, body and root attributes to
 * classify Word, Excel or PowerPoint output.
 */
package org.ixsator;

import emo.system.AppContext2;

import app.format2.BufferedRandomAccessFile;
import app.export.html.HtmlDocumentLoader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Node;
import org.ixsator.parsers.DOMFragmentParser;
import org.ixsator.sax.IProcessor;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HTMLParser {

    public static final boolean DEBUG_HTML_PRODUCT = false;
    public static final boolean DEBUG_HTML_STYLE = false;
    public static final boolean DEBUG_HTML_FIEL = false;
    /**
     * Set by the header checks and by the byte sniffing when the content looks like a MIME web
     * archive; read back through isMHTFile, and only for the file held in currentFile.
     */
    private boolean is_MS_MHT_File;
    /**
     * Set only when the decoded text contains the Excel export marker phrase; isMHTEXCELFile
     * returns it without any file comparison.
     */
    private boolean is_MS_MHT_EXCEL_File;
    /**
     * Set by the '+ADw-' prefix checks, which run only on the first charset pass (8859_1) of the
     * byte sniffing loop.
     */
    private boolean is_UTF_7_HTML_FILE;
    /**
     * Encoding reported by the parser after the most recent parse call; the detection methods
     * never write it, apart from reset() clearing it.
     */
    private String charset;
    /**
     * File of the most recent isHTMLFile(File, BufferedRandomAccessFile) call; it is recorded
     * before the existence check, so even a call for a missing file replaces it.
     */
    private File currentFile;

    /**
     * Returns the flag only when file equals currentFile and false for any other file, so a result
     * left over from an earlier file is not reported for this one.
     */
    public boolean isUTF7HTMLFILE(File file) {
        if (currentFile != null && currentFile.equals(file)) {
            return this.is_UTF_7_HTML_FILE;
        } else {
            return false;
        }
    }

    /**
     * Unlike the other two queries this one has no file guard, so it reflects whichever detection
     * call ran last.
     */
    public boolean isMHTEXCELFile() {
        return this.is_MS_MHT_EXCEL_File;
    }

    /**
     * Same file guard as isUTF7HTMLFILE: a stale flag from another file yields false.
     */
    public boolean isMHTFile(File file) {
        if (currentFile != null && currentFile.equals(file)) {
            return this.is_MS_MHT_File;
        } else {
            return false;
        }
    }

    public String getCharset() {
        return this.charset;
    }

    /**
     * Clears every detection result and the parsed charset, so the queries return false and
     * getCharset returns null until the next detection or parse.
     */
    public void reset() {
        this.is_MS_MHT_File = false;
        this.currentFile = null;
        this.is_UTF_7_HTML_FILE = false;
        this.is_MS_MHT_EXCEL_File = false;
        this.charset = null;
    }

    /**
     * Opens the file for random access, delegates, and closes the stream in every case; any
     * exception while opening or sniffing yields false instead of propagating.
     */
    public boolean isHTMLFile(File file) {
        BufferedRandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new BufferedRandomAccessFile(file, "r");
            return isHTMLFile(file, randomAccessFile);
        } catch (Exception e) {
            return false;
        } finally {
            if (randomAccessFile != null) {
                randomAccessFile.closeStream();
            }
        }
    }

    /**
     * Applies name-based header checks first and falls back to content sniffing of the first 16384
     * bytes; an .eml, mht, .doc or .wps file whose first lines carry enough header names returns
     * true at once with is_MS_MHT_File set.
     */
    public boolean isHTMLFile(File file, BufferedRandomAccessFile randomAccessFile) {
        this.currentFile = file;
        if ((!file.exists()) || (file.isDirectory())) {
            return false;
        }
        try {
            String name = file.getName().toLowerCase();
            // .txt names are rejected by name alone, whatever their content.
            if (name.endsWith(".txt")) {
                return false;
            }
            // The mht test has no leading dot, so any name ending in those three letters takes
            // this branch, as does any .eml name.
            if ((name.endsWith(".eml")) || (name.endsWith("mht"))) {
                BufferedReader reader = null;
                try {
                    // These names are matched case-sensitively, unlike the .doc and .wps branches,
                    // which lowercase each line first.
                    String[] headers = {"Return-Path", "Delivered-To", "Received", "From", "To", "Cc", "MIME-Version", "Subject", "Content-Type", "Mime-Version", "MIME-version"};
                    reader = new BufferedReader(new FileReader(file));
                    // Counts lines, not header names: the inner loop breaks after its first hit,
                    // so a line holding two header names adds only one. Three hits are needed
                    // within ten lines; for example, From:, To: and Subject: lines give 3 and
                    // accept the file.
                    int matches = 0;
                    int lines = 10;
                    while (--lines >= 0) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        // A line without a colon cannot be a header line and is skipped, but it
                        // still uses up one of the ten reads.
                        if (line.indexOf(':') == -1) {
                            continue;
                        }
                        for (String header : headers) {
                            if (line.indexOf(header) != -1) {
                                matches++;
                                break;
                            }
                        }
                    }
                    if (matches >= 3) {
                        this.is_MS_MHT_File = true;
                        this.currentFile = file;
                        return true;
                    }
                } catch (Exception e) {
                } finally {
                    if (reader != null) {
                        // close() can throw IOException; the outer catch swallows it, and
                        // detection then continues with content sniffing.
                        reader.close();
                    }
                }
            } else if (name.endsWith(".doc")) {
                // Only the first five lines are read, and two lowercase header hits suffice; for
                // example, 'MIME-Version: 1.0' plus 'Content-Type: multipart/related' gives 2.
                BufferedReader reader = null;
                try {
                    String[] headers = {"from", "mime-version", "subject", "content-type"};
                    reader = new BufferedReader(new FileReader(file));
                    int matches = 0;
                    int lines = 5;
                    while (--lines >= 0) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        if (line.indexOf(':') == -1) {
                            continue;
                        }
                        // Lowercasing lets the all-lowercase header names match any capitalization
                        // in the file.
                        line = line.toLowerCase();
                        for (String header : headers) {
                            if (line.indexOf(header) != -1) {
                                matches++;
                                break;
                            }
                        }
                    }
                    if (matches >= 2) {
                        this.is_MS_MHT_File = true;
                        this.currentFile = file;
                        return true;
                    }
                } catch (Exception e) {
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                }
            } else if (name.endsWith(".wps")) {
                // Same scan as the .doc branch, with lowercased lines and two hits needed, but
                // over ten lines instead of five.
                BufferedReader reader = null;
                try {
                    String[] headers = {"from", "mime-version", "subject", "content-type", "MIME-version", "Content-Type"};
                    reader = new BufferedReader(new FileReader(file));
                    int matches = 0;
                    int lines = 10;
                    while (--lines >= 0) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        if (line.indexOf(':') == -1) {
                            continue;
                        }
                        line = line.toLowerCase();
                        for (String header : headers) {
                            if (line.indexOf(header) != -1) {
                                matches++;
                                break;
                            }
                        }
                    }
                    if (matches >= 2) {
                        this.is_MS_MHT_File = true;
                        this.currentFile = file;
                        return true;
                    }
                } catch (Exception e) {
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached when no name rule decided, including header branches that found too few headers
        // or threw. The array length is fixed at 16384, which is what the byte overload sees as
        // available, so its buffer-size reduction does not apply on this path.
        byte[] head = new byte[16384];
        try {
            // Seeks to offset 0 so the sniffed bytes are the head of the file whatever the
            // stream's current position; a read failure returns false.
            randomAccessFile.seekTo(0);
            randomAccessFile.readBytes(head, 0, 16384);
        } catch (IOException e) {
            return false;
        }
        return isHTMLFile(head);
    }

    /**
     * Decodes the data under each charset in charsetNames in turn. Each pass either returns true,
     * leaves the loop through the MIME break, or moves on to the next charset. The MHT, Excel and
     * UTF-7 flags are cleared first, but currentFile is left unchanged. Exceptions inside the loop
     * are swallowed, and only the default-charset test in the finally block remains.
     */
    public boolean isHTMLFile(byte[] data) {
        this.is_MS_MHT_File = false;
        this.is_UTF_7_HTML_FILE = false;
        this.is_MS_MHT_EXCEL_File = false;
        boolean isHtml = false;
        int size = 16384;
        ByteArrayInputStream stream = null;
        InputStreamReader reader = null;
        // Latin-1 comes first, so its one-char-per-byte view serves the UTF-16LE and UTF-7 byte
        // checks. The platform default comes last, and the finally block reuses it for its
        // last-chance test.
        String[] charsetNames = {"8859_1", "UTF-16", "UTF-8", "GB2312", "GBK", "Big5", Charset.defaultCharset().name()};
        try {
            stream = new ByteArrayInputStream(data);
            // For a fresh ByteArrayInputStream this equals data.length; inputs shorter than 13
            // bytes are rejected outright.
            int available = stream.available();
            if (available < size) {
                size = available;
                if (size < 13) {
                    return isHtml;
                }
            }
            // use an even buffer size, doubled while it still fits the data
            while (size % 2 != 0) {
                size /= 2;
            }
            // Only a size that halves down to zero reaches this. For example, 15 bytes go 15, 7,
            // 3, 1, 0, become 2 here and double to 8 below, while 101 bytes halve once to 50 and
            // then double to 100.
            if (size <= 0) {
                size = 2;
            }
            // Doubling stops before the size would reach the available count, so the char array
            // can be shorter than the data, and only its first size chars are examined.
            if (size < 16384) {
                while (size * 2 < available) {
                    size *= 2;
                }
            }
            // Flag 2 is Pattern.CASE_INSENSITIVE. The pattern wants an <html ...> tag followed,
            // after optional whitespace, by the start of another tag such as <head.
            Pattern pattern = Pattern.compile("<\\s*html\\s*([^>]*)>\\s*<\\w", 2);
            Pattern headOrBodyPattern = Pattern.compile("(<\\s*head\\s*([^>]*)>\\s*<\\w)|(<\\s*body\\s*([^>]*)>\\s*<\\w)|", 2);
            // Case-sensitive: it needs 'MIME-Version:' followed by one whitespace character, after
            // which any number of '<' may follow, so a header line like 'MIME-Version: 1.0'
            // matches.
            Pattern mimePattern = Pattern.compile("\\s*MIME-Version:\\s<*");
            char[] chars = new char[size];
            for (int index = 0; index < charsetNames.length; index++) {
                Charset currentCharset;
                try {
                    // Charset names the runtime does not support are skipped instead of failing
                    // the whole sniff.
                    currentCharset = Charset.forName(charsetNames[index]);
                } catch (Exception e) {
                    continue;
                }
                // Each charset pass decodes data again from its start, so the previous reader and
                // stream are closed and replaced.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                    }
                }
                stream = new ByteArrayInputStream(data);
                reader = new InputStreamReader(stream, currentCharset);
                // One read call fills at most size chars and may return fewer; a pass that decodes
                // nothing moves on to the next charset.
                int read = reader.read(chars);
                if (read <= 0) {
                    continue;
                }
                // wrap sets the limit to read but the capacity to chars.length; clear() later
                // restores the limit to that capacity, whereas rewind() only resets the position.
                CharBuffer buffer = CharBuffer.wrap(chars, 0, read);
                if (pattern.matcher(buffer).find()) {
                    isHtml = true;
                }
                buffer.clear();
                // Marker text of Excel web-archive exports; finding it marks the content as HTML
                // and as the Excel variant, even without an <html> tag.
                Pattern excelPattern = Pattern.compile("\\s*For Excel XP or later versions only.\\s<*");
                if (excelPattern.matcher(buffer).find()) {
                    this.is_MS_MHT_EXCEL_File = true;
                    isHtml = true;
                }
                // Once HTML is indicated, the text must also open with a tag, either as its first
                // non-blank character or somewhere in the following characters; failing that, a
                // MIME header can still qualify it.
                if (isHtml) {
                    buffer.clear();
                    pattern = headOrBodyPattern;
                    if (pattern.matcher(buffer).find()) {
                        buffer.clear();
                        isHtml = false;
                        // the first non-blank character must open a tag
                        while (buffer.remaining() > 0) {
                            char c = buffer.get();
                            if ((c == '\n') || (c == '\t') || (c == '\r') || (c == ' ')) {
                                continue;
                            }
                            if (c == '<') {
                                isHtml = true;
                            }
                            break;
                        }
                        // count runs from 10 down to 0 inclusive, so at most eleven more
                        // characters are inspected, blanks included. Any '<' among them sets
                        // isHtml; for example, 'x <head>' passes through the '<' after the space.
                        int count = 10;
                        while ((buffer.remaining() > 0) && (count-- >= 0)) {
                            char c = buffer.get();
                            if ((c == '\n') || (c == '\t') || (c == '\r') || (c == ' ')) {
                                continue;
                            }
                            if (c == '<') {
                                isHtml = true;
                            }
                        }
                        buffer.clear();
                        pattern = mimePattern;
                        // A MIME-Version header anywhere in the examined text marks an HTML hit as
                        // an MHT archive. If the leading-character checks failed, the header alone
                        // makes the text an MHT archive and ends the charset loop through break.
                        if (pattern.matcher(buffer).find()) {
                            if (!isHtml) {
                                buffer.clear();
                                pattern = mimePattern;
                                if (pattern.matcher(buffer).find()) {
                                    isHtml = true;
                                    this.is_MS_MHT_File = true;
                                    break;
                                }
                                buffer.clear();
                                while (buffer.remaining() > 0) {
                                    char c = buffer.get();
                                    if ((c != '\n') && (c != '\t') && (c != '\r') && (c != ' ')) {
                                        break;
                                    }
                                }
                                char[] mimeChars = {'I', 'M', 'E', '-', 'V', 'e', 'r', 's', 'i', 'o', 'n', ':'};
                                int length = mimeChars.length;
                                int k = 0;
                                isHtml = true;
                                this.is_MS_MHT_File = true;
                                while ((buffer.remaining() > 0) && (k < length)) {
                                    if (buffer.get() != mimeChars[k++]) {
                                        isHtml = false;
                                        this.is_MS_MHT_File = false;
                                        break;
                                    }
                                }
                            } else {
                                this.is_MS_MHT_File = true;
                            }
                        }
                        // With no MIME header found, the text can still pass if it starts with
                        // MIME-VERSION:. The comparison is case-insensitive from position 0 with
                        // no whitespace skipped, and it only runs as far as the buffer reaches.
                        if (!isHtml) {
                            char[] mimeChars = {'M', 'I', 'M', 'E', '-', 'V', 'E', 'R', 'S', 'I', 'O', 'N', ':'};
                            int k = 0;
                            isHtml = true;
                            this.is_MS_MHT_File = true;
                            while ((buffer.remaining() > 0) && (k < mimeChars.length)) {
                                if (Character.toUpperCase(buffer.get()) != mimeChars[k++]) {
                                    isHtml = false;
                                    this.is_MS_MHT_File = false;
                                    break;
                                }
                            }
                        }
                    } else {
                        isHtml = false;
                    }
                } else {
                    // With no <html> pattern or Excel marker, a series of fixed tag prefixes is
                    // tried, each compared upper-cased from the start of the text. The first
                    // prefix that matches returns true with the MHT flag cleared.
                    buffer.clear();
                    // look for a known opening tag at the start of the text
                    if (buffer.capacity() >= 6) {
                        // Leading blanks are skipped and a '<' there counts as the first tag
                        // character, so the rest must spell 'HTML>' exactly. For example, '
                        // <html>' passes but '<html lang="en">' fails at the space. A first
                        // non-blank that is not '<' is consumed, and the comparison restarts at
                        // '<'.
                        char[] htmlTag = {'<', 'H', 'T', 'M', 'L', '>'};
                        int n = 0;
                        while (buffer.remaining() > 0) {
                            char c = buffer.get();
                            if ((c == '\n') || (c == '\t') || (c == '\r') || (c == ' ')) {
                                continue;
                            }
                            if (c == '<') {
                                n++;
                            }
                            break;
                        }
                        // Every prefix check starts with isHtml true and clears it on the first
                        // mismatch, so a buffer that ends partway through a prefix counts as a
                        // match.
                        isHtml = true;
                        while ((buffer.remaining() > 0) && (n < htmlTag.length)) {
                            if (Character.toUpperCase(buffer.get()) != htmlTag[n++]) {
                                isHtml = false;
                                break;
                            }
                        }
                        if (!isHtml) {
                            isHtml = true;
                            // No blanks are skipped here: '<HTML' must sit at position 0, which
                            // also admits a tag with attributes such as '<html lang=...>'.
                            char[] prefix = {'<', 'H', 'T', 'M', 'L'};
                            int k = 0;
                            buffer.rewind();
                            while ((buffer.remaining() > 0) && (k < prefix.length)) {
                                if (Character.toUpperCase(buffer.get()) != prefix[k++]) {
                                    isHtml = false;
                                    break;
                                }
                            }
                        }
                        if (!isHtml) {
                            isHtml = true;
                            // <!DOCTYPE must likewise sit at position 0, in any letter case.
                            char[] prefix = {'<', '!', 'D', 'O', 'C', 'T', 'Y', 'P', 'E'};
                            int k = 0;
                            buffer.rewind();
                            while ((buffer.remaining() > 0) && (k < prefix.length)) {
                                if (Character.toUpperCase(buffer.get()) != prefix[k++]) {
                                    isHtml = false;
                                    break;
                                }
                            }
                        }
                        if (!isHtml) {
                            isHtml = true;
                            char[] prefix = {'<', 'T', 'A', 'B', 'L', 'E'};
                            int k = 0;
                            buffer.rewind();
                            int c = -1;
                            // skip blanks and byte order mark characters
                            while (buffer.remaining() > 0) {
                                c = buffer.get();
                                if ((c != 32) && (c != 13) && (c != 10) && (c != 239) && (c != 187) && (c != 191) && (c != 9)) {
                                    break;
                                }
                            }
                            // The first char that is not skipped must be '<' with more text after
                            // it; for example, the byte order mark characters followed by '<table
                            // border=1>' pass.
                            if ((Character.toUpperCase(c) == prefix[k++]) && (buffer.position() < buffer.limit())) {
                                while ((buffer.remaining() > 0) && (k < prefix.length)) {
                                    if (Character.toUpperCase(buffer.get()) != prefix[k++]) {
                                        isHtml = false;
                                        break;
                                    }
                                }
                            } else {
                                isHtml = false;
                            }
                        }
                        if (!isHtml) {
                            isHtml = true;
                            // <!--P must sit at position 0; upper-casing lets a comment starting
                            // with p or P pass.
                            char[] prefix = {'<', '!', '-', '-', 'P'};
                            int k = 0;
                            buffer.rewind();
                            while ((buffer.remaining() > 0) && (k < prefix.length)) {
                                if (Character.toUpperCase(buffer.get()) != prefix[k++]) {
                                    isHtml = false;
                                    break;
                                }
                            }
                        }
                        if (!isHtml) {
                            isHtml = true;
                            // Leading blanks are skipped only while k is 0; once '<' has matched,
                            // every following char is compared, so '< style' fails at the space.
                            char[] prefix = {'<', 'S', 'T', 'Y', 'L', 'E'};
                            int k = 0;
                            buffer.rewind();
                            while ((buffer.remaining() > 0) && (k < prefix.length)) {
                                char c = buffer.get();
                                if ((k >= 1 || (c != '\n' && c != '\t' && c != '\r' && c != ' '))
                                        && Character.toUpperCase(c) != prefix[k++]) {
                                    isHtml = false;
                                    break;
                                }
                            }
                        }
                        if (!isHtml) {
                            isHtml = true;
                            // Same scheme as the <STYLE check, with the byte order mark characters
                            // also skipped before '<'.
                            char[] prefix = {'<', 'M', 'E', 'T', 'A'};
                            int k = 0;
                            buffer.rewind();
                            while ((buffer.remaining() > 0) && (k < prefix.length)) {
                                char c = buffer.get();
                                if ((k >= 1 || (c != '\n' && c != '\t' && c != '\r' && c != ' '
                                        && c != '\u00ef' && c != '\u00bb' && c != '\u00bf'))
                                        && Character.toUpperCase(c) != prefix[k++]) {
                                    isHtml = false;
                                    break;
                                }
                            }
                        }
                        if (!isHtml) {
                            isHtml = true;
                            // Only CR and LF are skipped before '<HEAD'; a leading space or tab is
                            // compared against '<' and fails.
                            char[] prefix = {'<', 'H', 'E', 'A', 'D'};
                            int k = 0;
                            buffer.rewind();
                            while ((buffer.remaining() > 0) && (k < prefix.length)) {
                                char c = buffer.get();
                                if ((k >= 1 || (c != '\r' && c != '\n'))
                                        && Character.toUpperCase(c) != prefix[k++]) {
                                    isHtml = false;
                                    break;
                                }
                            }
                        }
                        if (!isHtml) {
                            isHtml = true;
                            // Here blanks and byte order mark characters are ignored at every
                            // position, not only before '<', so a line break between '<' and 'DIV'
                            // still passes.
                            char[] prefix = {'<', 'D', 'I', 'V'};
                            int k = 0;
                            buffer.rewind();
                            while ((buffer.remaining() > 0) && (k < prefix.length)) {
                                char c = buffer.get();
                                if ((c != '\n') && (c != '\t') && (c != '\r') && (c != ' ') && (c != '\u00ef') && (c != '\u00bb') && (c != '\u00bf')
                                        && (Character.toUpperCase(c) != prefix[k++])) {
                                    isHtml = false;
                                    break;
                                }
                            }
                        }
                        if (!isHtml) {
                            isHtml = true;
                            // Same leading-blank rule as the <STYLE check.
                            char[] prefix = {'<', 'B', 'O', 'D', 'Y'};
                            int k = 0;
                            buffer.rewind();
                            while ((buffer.remaining() > 0) && (k < prefix.length)) {
                                char c = buffer.get();
                                if ((k >= 1 || (c != '\n' && c != '\t' && c != '\r' && c != ' '))
                                        && Character.toUpperCase(c) != prefix[k++]) {
                                    isHtml = false;
                                    break;
                                }
                            }
                        }
                        if (!isHtml) {
                            // UTF-16LE text with a byte order mark
                            byte[] bytes = new byte[512];
                            int k = 0;
                            buffer.rewind();
                            // Each char is narrowed to its low byte, which restores the raw bytes
                            // when this pass decoded with 8859_1. The bytes are then read as
                            // UTF-16LE and must start with 0xFF 0xFE (bytes -1 and -2) and contain
                            // both <html and <head after index 0.
                            while ((buffer.remaining() > 0) && (k < 512)) {
                                bytes[k++] = (byte) buffer.get();
                            }
                            String text = new String(bytes, "utf-16le").toLowerCase();
                            if (bytes[0] == -1 && bytes[1] == -2 && text.indexOf("<html") > 0 && text.indexOf("<head") > 0) {
                                isHtml = true;
                            }
                        }
                        if (!isHtml) {
                            isHtml = true;
                            // CR and LF are ignored at any position, but other blanks are compared
                            // and fail.
                            char[] prefix = {'<', 'S', 'C', 'R', 'I', 'P', 'T'};
                            int k = 0;
                            buffer.rewind();
                            while ((buffer.remaining() > 0) && (k < prefix.length)) {
                                char c = buffer.get();
                                if ((c != '\r') && (c != '\n') && (Character.toUpperCase(c) != prefix[k++])) {
                                    isHtml = false;
                                    break;
                                }
                            }
                        }
                        if (!isHtml) {
                            isHtml = true;
                            // Blanks are ignored at every position, as in the <DIV check.
                            char[] prefix = {'<', 'T', 'I', 'T', 'L', 'E'};
                            int k = 0;
                            buffer.rewind();
                            while ((buffer.remaining() > 0) && (k < prefix.length)) {
                                char c = buffer.get();
                                if ((c != '\n') && (c != '\t') && (c != '\r') && (c != ' ') && (Character.toUpperCase(c) != prefix[k++])) {
                                    isHtml = false;
                                    break;
                                }
                            }
                        }
                        if (!isHtml) {
                            isHtml = true;
                            // <FORM, and <H2 below, must sit at position 0 with nothing skipped.
                            char[] prefix = {'<', 'F', 'O', 'R', 'M'};
                            int k = 0;
                            buffer.rewind();
                            while ((buffer.remaining() > 0) && (k < prefix.length)) {
                                if (Character.toUpperCase(buffer.get()) != prefix[k++]) {
                                    isHtml = false;
                                    break;
                                }
                            }
                        }
                        if (!isHtml) {
                            isHtml = true;
                            char[] prefix = {'<', 'H', '2'};
                            int k = 0;
                            buffer.rewind();
                            while ((buffer.remaining() > 0) && (k < prefix.length)) {
                                if (Character.toUpperCase(buffer.get()) != prefix[k++]) {
                                    isHtml = false;
                                    break;
                                }
                            }
                        }
                        // A tag-prefix hit is plain HTML, so any MHT flag is cleared before
                        // returning.
                        if (isHtml) {
                            this.is_MS_MHT_File = false;
                            return isHtml;
                        }
                    }
                    // Reached with isHtml false. A MIME-Version header then makes the text an MHT
                    // archive when the first non-blank char, consumed unchecked, is followed by
                    // 'IME-Version:' in exact case, as in a text opening with '\r\nMIME-Version:
                    // 1.0'.
                    buffer.clear();
                    pattern = mimePattern;
                    if (pattern.matcher(buffer).find()) {
                        if (!isHtml) {
                            buffer.clear();
                            while (buffer.remaining() > 0) {
                                char c = buffer.get();
                                if ((c != '\n') && (c != '\t') && (c != '\r') && (c != ' ')) {
                                    break;
                                }
                            }
                            char[] mimeChars = {'I', 'M', 'E', '-', 'V', 'e', 'r', 's', 'i', 'o', 'n', ':'};
                            int length = mimeChars.length;
                            int k = 0;
                            isHtml = true;
                            this.is_MS_MHT_File = true;
                            while ((buffer.remaining() > 0) && (k < length)) {
                                if (buffer.get() != mimeChars[k++]) {
                                    isHtml = false;
                                    this.is_MS_MHT_File = false;
                                    break;
                                }
                            }
                        } else {
                            this.is_MS_MHT_File = true;
                        }
                    }
                }
                // A pass that found HTML ends the sniff here; otherwise the next charset is tried.
                if (isHtml) {
                    return isHtml;
                }
                // Only the Latin-1 pass runs the UTF-7 checks: '+ADw-html' or '+ADw-table' at
                // position 0, compared lower-cased, set is_UTF_7_HTML_FILE and return true.
                if (index == 0) {
                    // "+ADw-" is the UTF-7 form of '<'
                    if (!isHtml) {
                        buffer.clear();
                        char[] prefix = {'+', 'a', 'd', 'w', '-', 'h', 't', 'm', 'l'};
                        int k = 0;
                        int length = prefix.length;
                        isHtml = true;
                        this.is_UTF_7_HTML_FILE = true;
                        while ((buffer.remaining() > 0) && (k < length)) {
                            if (Character.toLowerCase(buffer.get()) != prefix[k++]) {
                                isHtml = false;
                                this.is_UTF_7_HTML_FILE = false;
                                this.is_MS_MHT_File = false;
                                break;
                            }
                        }
                    }
                    if (!isHtml) {
                        buffer.clear();
                        char[] prefix = {'+', 'a', 'd', 'w', '-', 't', 'a', 'b', 'l', 'e'};
                        int k = 0;
                        int length = prefix.length;
                        isHtml = true;
                        this.is_UTF_7_HTML_FILE = true;
                        while ((buffer.remaining() > 0) && (k < length)) {
                            if (Character.toLowerCase(buffer.get()) != prefix[k++]) {
                                isHtml = false;
                                this.is_UTF_7_HTML_FILE = false;
                                this.is_MS_MHT_File = false;
                                break;
                            }
                        }
                    }
                    if (isHtml) {
                        return isHtml;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Last chance when every charset failed or an exception cut the loop short: the first
            // 60 chars, decoded with the platform default charset, trimmed and upper-cased, must
            // start with <!DOCTYPE or <HTML>.
            if (!isHtml) {
                try {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception e) {
                        }
                    }
                    stream = new ByteArrayInputStream(data);
                    reader = new InputStreamReader(stream, charsetNames[(charsetNames.length - 1)]);
                    char[] headChars = new char[60];
                    int read = reader.read(headChars);
                    if (read > 0) {
                        String text = String.valueOf(headChars, 0, read).trim().toUpperCase();
                        if ((text.startsWith("<!DOCTYPE")) || (text.startsWith("<HTML>"))) {
                            isHtml = true;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (reader != null) {
                        try {
                            stream.close();
                            stream = null;
                            reader.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        // Reached when the loop ends without returning, for example through the MIME break, where
        // the finally block skipped its work and left that pass's stream open.
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
        return isHtml;
    }

    /**
     * Each of these three checks walks the document through analyzeHTMLType again on every call.
     */
    public static boolean isMSWordHTML(Document document) {
        if (analyzeHTMLType(document) == 16) {
            return true;
        }
        return false;
    }

    /**
     * Code 17 comes from several markers: an Excel.Sheet meta tag, an ExcelWorkbook block, a body
     * table with col children, or the Excel namespace.
     */
    public static boolean isMSExcelHTML(Document document) {
        if (analyzeHTMLType(document) == 17) {
            return true;
        }
        return false;
    }

    public static boolean isMSPowerPointHTML(Document document) {
        if (analyzeHTMLType(document) == 18) {
            return true;
        }
        return false;
    }

    /**
     * When no file type is given, the overloads below use 16, the code analyzeHTMLType returns for
     * Word markup; the encoding stays null unless one is passed in.
     */
    public Document parse(String path) throws SAXException, IOException {
        return parse(path, true, null);
    }

    public Document parse(String path, int fileType) throws SAXException, IOException {
        return parse(path, true, null, fileType);
    }

    /**
     * The string here is the main file charset handed to the parser, not the input encoding.
     */
    public Document parse(String path, String mainFileCharset) throws SAXException, IOException {
        return parse(path, null, true, null, 16, mainFileCharset, null);
    }

    public Document parse(String path, IProcessor processor) throws SAXException, IOException {
        return parse(path, true, processor);
    }

    public Document parse(String path, boolean flag) throws SAXException, IOException {
        return parse(path, null, flag, null);
    }

    public Document parse(String path, boolean flag, IProcessor processor) throws SAXException, IOException {
        return parse(path, null, flag, processor);
    }

    public Document parse(String path, boolean flag, IProcessor processor, int fileType) throws SAXException, IOException {
        return parse(path, null, flag, processor, fileType, null, null);
    }

    public Document parse(String path, String encoding, boolean flag) throws SAXException, IOException {
        return parse(path, encoding, flag, null);
    }

    public Document parse(String path, String encoding, boolean flag, IProcessor processor) throws SAXException, IOException {
        return parse(path, encoding, flag, processor, 16, null, null);
    }

    /**
     * Opens the source, configures a fresh DOMFragmentParser and a new document, parses, and
     * stores the parser's detected encoding in charset for getCharset().
     */
    public Document parse(String path, String encoding, boolean flag, IProcessor processor, int fileType, String mainFileCharset, AppContext2 mainControl) throws SAXException, IOException {
        // Strips a leading file:/ so the rest opens as a plain path.
        path = parseIllegalFileName(path);
        InputStream inputStream = null;
        InputSource inputSource = null;
        int available = 0;
        String lowerPath = path.toLowerCase();
        // Both the http:/ and http:\ spellings count as web addresses; everything else is read
        // through FileInputStream.
        if ((lowerPath.startsWith("http:/")) || (lowerPath.startsWith("http:\\"))) {
            path = HtmlDocumentLoader.encodeNonAscii(HTMLScanner.fixURI(path));
            // A locally cached copy is preferred over a network fetch. In both branches two
            // separate streams are opened: inputStream only supplies available() and is closed
            // after parsing, while the InputSource gets its own stream.
            String cacheFile = HtmlDocumentLoader.getIeCacheFile(path);
            if (cacheFile != null) {
                inputStream = new FileInputStream(cacheFile);
                inputSource = new InputSource(new FileInputStream(cacheFile));
                available = inputStream.available();
            } else {
                URL url = new URL(path);
                inputStream = url.openStream();
                inputSource = new InputSource(url.openStream());
                // available() counts the bytes readable without blocking, which for a network
                // stream can be far below the document size.
                available = inputStream.available();
            }
        } else {
            inputStream = new FileInputStream(path);
            // For local files a single stream serves both roles and is closed after parsing.
            inputSource = new InputSource(inputStream);
            available = inputStream.available();
        }
        inputSource.setSystemId(path);
        // A null or unsupported encoding is ignored and left to the parser; GB2312 and BIG5 are
        // replaced by GBK and MS950 before being set.
        if ((encoding != null) && (Charset.isSupported(encoding))) {
            if ("GB2312".equalsIgnoreCase(encoding)) {
                encoding = "GBK";
            } else if ("BIG5".equalsIgnoreCase(encoding)) {
                encoding = "MS950";
            }
            inputSource.setEncoding(encoding);
        }
        DOMFragmentParser parser = new DOMFragmentParser(processor);
        // The file type is set only without a processor; a processor is otherwise handed to the
        // constructor and to parse.
        if (processor == null) {
            parser.setFileType(fileType);
        }
        Document document = DocumentHelper.createDocument();
        document.setFileName(path);
        // The document takes its dispatch handler from the parser, and the parser receives the
        // document's style sheet; both links are set before parse runs.
        document.setDispatchHandler(parser.getDispatchHandler());
        parser.setWStyleSheet(document.getWStyleSheet());
        parser.setMainFileCharset(mainFileCharset);
        parser.setMainControl(mainControl);
        // .xml paths are parsed in fragment mode as UTF-8, overriding any encoding set above.
        if (path.toLowerCase().endsWith(".xml")) {
            parser.setFragment(true);
            inputSource.setEncoding("UTF-8");
        }
        parser.parse(inputSource, document, processor);
        // Read after parse so getCharset reports the encoding detected for this document.
        this.charset = parser.getHTMLEncoding();
        if (inputStream != null) {
            inputStream.close();
        }
        parser.dispose();
        // HTMLScanner.dispose() runs only when available() exceeded 2048000 bytes; after smaller
        // inputs it is not called.
        if (available > 2048000) {
            HTMLScanner.dispose();
        }
        return document;
    }

    public Document parse(String path, Reader reader, IProcessor processor) throws SAXException, IOException {
        return parse(path, reader, processor, 16);
    }

    /**
     * Reader-based variant with no path rewriting, encoding mapping or .xml mode. The reader is
     * not closed here, and HTMLScanner.dispose() runs after every parse regardless of size.
     */
    public Document parse(String path, Reader reader, IProcessor processor, int fileType) throws SAXException, IOException {
        InputSource inputSource = new InputSource(reader);
        inputSource.setSystemId(path);
        DOMFragmentParser parser = new DOMFragmentParser(processor);
        if (processor == null) {
            parser.setFileType(fileType);
        }
        Document document = DocumentHelper.createDocument();
        document.setFileName(path);
        document.setDispatchHandler(parser.getDispatchHandler());
        parser.setWStyleSheet(document.getWStyleSheet());
        parser.parse(inputSource, document, processor);
        this.charset = parser.getHTMLEncoding();
        parser.dispose();
        HTMLScanner.dispose();
        return document;
    }

    private static String parseIllegalFileName(String path) {
        String result = path;
        String prefix = "file:/";
        if (result.toLowerCase().startsWith(prefix)) {
            result = path.substring(prefix.length());
        }
        return result;
    }

    /**
     * Returns 16, 17 or 18 for Word, Excel or PowerPoint markers and 15 when none is found. Head
     * children are checked first, then top-level body tables, then root attributes, and the first
     * hit wins.
     */
    public static int analyzeHTMLType(Document document) {
        int type = 15;

        Element head = document.getHead();
        if (head != null) {
            String metaName = "META";
            int nodeCount = head.nodeCount();
            for (int k = 0; k < nodeCount; k++) {
                Node node = head.node(k);
                if (node.getNodeType() == 1) {
                    String nodeName = node.getName();
                    // The META name is compared case-sensitively, and the first META child whose
                    // content value names an Office type decides the result.
                    if (metaName.equals(nodeName)) {
                        Element meta = (Element) node;
                        String content = meta.attributeValue("content", true);
                        if ("Word.Document".equals(content)) {
                            return 16;
                        }
                        if ("Excel.Sheet".equals(content)) {
                            return 17;
                        }
                        if ("PowerPoint.Slide".equals(content)) {
                            return 18;
                        }
                    } else if ("XML".equals(nodeName)) {
                        Element xml = (Element) node;
                        int childCount = xml.nodeCount();
                        for (int n = 0; n < childCount; n++) {
                            if ("ExcelWorkbook".equalsIgnoreCase(xml.node(n).getName())) {
                                return 17;
                            }
                        }
                    }
                }
            }
        }
        Element body = document.getBody();
        if (body != null) {
            int nodeCount = body.nodeCount();
            for (int m = 0; m < nodeCount; m++) {
                Node node = body.node(m);
                // Only direct children of body are examined: a table with a direct col child is
                // taken for Excel output.
                if (("table".equalsIgnoreCase(node.getName())) &&
                        (node.getNodeType() == 1)) {
                    Element table = (Element) node;
                    int childCount = table.nodeCount();
                    for (int n = 0; n < childCount; n++) {
                        if ("col".equalsIgnoreCase(table.node(n).getName())) {
                            return 17;
                        }
                    }
                }
            }
        }
        Element rootElement = document.getRootElement();
        if (rootElement != null) {
            int attributeCount = rootElement.attributeCount();
            String excelNamespace = "urn:schemas-microsoft-com:office:excel";
            String wordNamespace = "urn:schemas-microsoft-com:office:word";
            String powerPointNamespace = "urn:schemas-microsoft-com:office:powerpoint";
            // Root attribute values, such as namespace declarations, are compared with the three
            // Office URNs. Values of 20 chars or fewer, or not starting with u or U, are skipped
            // before lowercasing.
            for (int m = 0; m < attributeCount; m++) {
                String value = rootElement.attribute(m).getValue();
                if ((value == null) || (value.length() <= 20)) {
                    continue;
                }
                char c = value.charAt(0);
                if ((c != 'u') && (c != 'U')) {
                    continue;
                }
                value = value.toLowerCase();
                if (excelNamespace.equals(value)) {
                    return 17;
                }
                if (wordNamespace.equals(value)) {
                    return 16;
                }
                if (powerPointNamespace.equals(value)) {
                    return 18;
                }
            }
        }
        return type;
    }

    /**
     * Prints the message to standard output with no flag or level check.
     */
    public static void debug(String message) {
        System.out.println(message);
    }

    /**
     * Resolves relativePath against the directory of basePath. If the relative path contains the
     * base file's name without extension, everything before its first occurrence is dropped. For
     * example, base '/docs/report.htm' and relative '../old/report_files/img.png' give
     * '/docs/report_files/img.png' on a '/'-separator system. A null base returns the relative
     * path, or an empty string if both are null; a null relative path returns an empty string.
     */
    public static String parserFilePath(String basePath, String relativePath) {
        if (basePath == null) {
            if (relativePath == null) {
                return "";
            }
            return relativePath;
        }
        if (relativePath == null) {
            return "";
        }
        boolean isHttp = basePath.toLowerCase().startsWith("http:");

        File file = new File(basePath);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot != -1) {
            name = name.substring(0, dot);
        }
        int index = relativePath.toLowerCase().indexOf(name.toLowerCase());
        if (index != -1) {
            relativePath = relativePath.substring(index);
        }
        file = new File(file.getParent() + File.separatorChar + relativePath);
        // Local bases return the joined File path, while http: bases pass it through
        // HTMLScanner.fixURI.
        if (!isHttp) {
            return file.getPath();
        }
        return HTMLScanner.fixURI(file.getPath());
    }
}
