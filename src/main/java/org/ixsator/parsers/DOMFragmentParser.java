package org.ixsator.parsers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import emo.system.AppContext2;

import org.ixsator.HTMLConfiguration;
import org.ixsator.HTMLScanner;
import org.ixsator.HTMLTagBalancer;
import org.ixsator.ParseEvent;
import org.ixsator.css.WStyleSheet;
import org.ixsator.sax.IProcessor;
import org.milato.DispatchHandler;
import org.milato.Document;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads an HTML document (or, as a fragment, an XML part of one) into the tree. HTML element
 * names are upper case and attribute names lower case; the HTML, HEAD and BODY elements are put in
 * where the text leaves them out, and the tag balancer closes what browsers close. While it reads,
 * the parser tells the handlers of the document's dispatcher of the elements of their paths (such
 * as "/HTML/BODY/P"); a processor is given the document once its head has been read, so that it
 * can add its handlers, is asked after each element whether to stop, and is told when the
 * document has been read. The text of STYLE elements and the style sheets that LINK elements name
 * go into the style sheet given.
 */
public class DOMFragmentParser implements HTMLScanner.Handler {

    private static final Pattern META_CHARSET = Pattern.compile(
            "<meta[^>]*charset\\s*=\\s*[\"']?([A-Za-z0-9_.:-]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern XML_ENCODING = Pattern.compile(
            "<\\?xml[^>]*encoding\\s*=\\s*[\"']([A-Za-z0-9_.:-]+)", Pattern.CASE_INSENSITIVE);

    /** The namespaces of the prefixes that Office writes into HTML. */
    private static final String[][] KNOWN_PREFIXES = { { "o", "urn:schemas-microsoft-com:office:office" },
            { "x", "urn:schemas-microsoft-com:office:excel" }, { "w", "urn:schemas-microsoft-com:office:word" },
            { "v", "urn:schemas-microsoft-com:vml" }, { "m", "http://schemas.microsoft.com/office/2004/12/omml" },
            { "dt", "uuid:C2F41010-65B3-11d1-A29F-00AA00C14882" },
            { "st1", "urn:schemas-microsoft-com:office:smarttags" } };

    private final HTMLConfiguration configuration = new HTMLConfiguration();
    private final DispatchHandler dispatchHandler = new DispatchHandler();
    private final Map<String, String> prefixes = new HashMap<String, String>();
    private IProcessor processor;
    private WStyleSheet styleSheet;
    private String mainFileCharset;
    private AppContext2 mainControl;
    private int fileType;
    private boolean fragment;
    private String encoding;

    private Document document;
    private Element[] stack = new Element[64];
    private HTMLTagBalancer balancer;
    private boolean headDone;
    private boolean inBody;
    private boolean processorTold;
    private boolean stopped;
    private String baseUri;

    public DOMFragmentParser(IProcessor processor) {
        this.processor = processor;
    }

    public DispatchHandler getDispatchHandler() {
        return dispatchHandler;
    }

    public void setWStyleSheet(WStyleSheet styleSheet) {
        this.styleSheet = styleSheet;
    }

    /** The character set to read with when the document names none (the main file's, for a part). */
    public void setMainFileCharset(String charset) {
        this.mainFileCharset = charset;
    }

    /** The program the document is read for. */
    public void setMainControl(AppContext2 control) {
        this.mainControl = control;
    }

    /** The type of the document read without a processor (15 HTML, 16 Word, 17 Excel, ...). */
    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /** Whether the text is an XML part of a document: names are kept and no HTML frame is added. */
    public void setFragment(boolean fragment) {
        this.fragment = fragment;
    }

    /** The character set the document was read with. */
    public String getHTMLEncoding() {
        return encoding;
    }

    /** Reads the source into the document, which should be empty. */
    public void parse(InputSource source, Document document, IProcessor processor) throws SAXException, IOException {
        if (processor != null) {
            this.processor = processor;
        }
        this.document = document;
        this.balancer = configuration.fTagBalancer;
        this.baseUri = source.getSystemId();
        headDone = false;
        inBody = false;
        processorTold = false;
        stopped = false;
        configuration.fireParseEvent(ParseEvent.START_DOCUMENT);
        try {
            Reader reader = openReader(source);
            try {
                configuration.fDocumentScanner.scan(reader, this);
            } catch (Stop stop) {
                // the processor asked to stop
            } finally {
                reader.close();
            }
            if (!stopped) {
                closeAll();
                tellProcessor();
                if (this.processor != null) {
                    this.processor.endDocument(document);
                }
            }
        } catch (IOException e) {
            if (this.processor != null) {
                this.processor.handleError();
            }
            throw e;
        } catch (RuntimeException e) {
            if (this.processor != null) {
                this.processor.handleError();
            }
            throw new SAXException(e);
        } finally {
            configuration.fireParseEvent(ParseEvent.END_DOCUMENT);
        }
    }

    /** Lets go of the document and the handlers. */
    public void dispose() {
        document = null;
        processor = null;
        styleSheet = null;
        mainControl = null;
        stack = new Element[64];
        configuration.fTagBalancer.resetState();
    }

    // ------------------------------------------------------------------ reading the text

    private Reader openReader(InputSource source) throws IOException {
        if (source.getCharacterStream() != null) {
            encoding = source.getEncoding();
            return source.getCharacterStream();
        }
        InputStream in = source.getByteStream();
        if (in == null) {
            in = new URL(source.getSystemId()).openStream();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            out.write(chunk, 0, n);
        }
        byte[] bytes = out.toByteArray();
        int skip = 0;
        String charset = null;
        if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
            charset = "UTF-8";
            skip = 3;
        } else if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE) {
            charset = "UTF-16LE";
            skip = 2;
        } else if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF) {
            charset = "UTF-16BE";
            skip = 2;
        }
        if (charset == null) {
            charset = source.getEncoding();
        }
        if (charset == null) {
            String head = new String(bytes, 0, Math.min(bytes.length, 4096), "ISO-8859-1");
            Matcher m = (fragment ? XML_ENCODING : META_CHARSET).matcher(head);
            if (m.find() && Charset.isSupported(m.group(1))) {
                charset = m.group(1);
            }
        }
        if (charset == null) {
            charset = mainFileCharset != null && Charset.isSupported(mainFileCharset) ? mainFileCharset
                    : fragment ? "UTF-8" : "windows-1252";
        }
        encoding = charset;
        if (processor != null) {
            processor.setValue("charset", charset);
        }
        return new InputStreamReader(new ByteArrayInputStream(bytes, skip, bytes.length - skip), charset);
    }

    // ------------------------------------------------------------------ building the tree

    /** Thrown to end the scan when the processor asks to stop. */
    private static final class Stop extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }

    private Element top() {
        int depth = balancer.depth();
        return depth == 0 ? null : stack[depth - 1];
    }

    private String nameOf(String raw) {
        if (fragment || raw.indexOf(':') > 0) {
            return raw;
        }
        return raw.toUpperCase(Locale.ENGLISH);
    }

    private Namespace namespaceOf(String prefix) {
        String uri = prefixes.get(prefix.toLowerCase(Locale.ENGLISH));
        if (uri == null) {
            for (String[] known : KNOWN_PREFIXES) {
                if (known[0].equalsIgnoreCase(prefix)) {
                    uri = known[1];
                }
            }
        }
        return Namespace.get(prefix, uri != null ? uri : "urn:" + prefix);
    }

    /** Opens an element as the child of the innermost open element (or as the root). */
    private Element open(String name, List<String[]> attrs) {
        Element parent = top();
        Element element;
        int colon = name.indexOf(':');
        QName qName = colon > 0 ? new QName(name.substring(colon + 1), namespaceOf(name.substring(0, colon)))
                : new QName(name);
        if (parent == null) {
            element = document.getRootElement() == null ? document.addElement(qName) : document.getRootElement();
        } else {
            element = parent.addElement(qName);
        }
        if (attrs != null) {
            addAttributes(element, attrs);
        }
        if (balancer.depth() == stack.length) {
            Element[] bigger = new Element[stack.length * 2];
            System.arraycopy(stack, 0, bigger, 0, stack.length);
            stack = bigger;
        }
        stack[balancer.depth()] = element;
        balancer.push(name);
        dispatchHandler.onStart(element);
        return element;
    }

    private void addAttributes(Element element, List<String[]> attrs) {
        for (String[] attr : attrs) {
            String name = fragment ? attr[0] : attr[0].toLowerCase(Locale.ENGLISH);
            if (name.startsWith("xmlns:")) {
                String prefix = name.substring(6);
                prefixes.put(prefix.toLowerCase(Locale.ENGLISH), attr[1]);
                element.addNamespace(prefix, attr[1]);
            } else if (element.attribute(name) == null && !"xmlns".equals(name)) {
                element.addAttribute(name, attr[1]);
            }
        }
    }

    /** Closes the innermost open element. */
    private void close() {
        int depth = balancer.depth();
        if (depth == 0) {
            return;
        }
        Element element = stack[depth - 1];
        stack[depth - 1] = null;
        String name = balancer.pop();
        if ("STYLE".equals(name) && styleSheet != null) {
            styleSheet.addRule(element.getText());
        }
        dispatchHandler.onEnd(element);
        if ("HEAD".equals(name) && !fragment) {
            headDone = true;
            tellProcessor();
        }
        if (processor != null && processor.stopParser()) {
            stopped = true;
            throw new Stop();
        }
    }

    private void closeAll() {
        while (balancer.depth() > 0) {
            close();
        }
    }

    /** Gives the processor the document once its head has been read. */
    private void tellProcessor() {
        if (!processorTold && processor != null) {
            processorTold = true;
            processor.parser(document);
        }
    }

    private static boolean isHeadElement(String name) {
        return "TITLE".equals(name) || "META".equals(name) || "LINK".equals(name) || "STYLE".equals(name)
                || "SCRIPT".equals(name) || "BASE".equals(name) || "XML".equals(name) || "NOSCRIPT".equals(name);
    }

    /** Puts in the HTML element, and HEAD or BODY, that an element at the top needs. */
    private void frameFor(String name, boolean text) {
        if (balancer.depth() == 0) {
            if ("HTML".equals(name)) {
                return;
            }
            open("HTML", null);
        }
        if (inBody || balancer.depth() > 2 || "HEAD".equals(name) || "BODY".equals(name) || "HTML".equals(name)) {
            return;
        }
        boolean inHead = balancer.depth() == 2 && balancer.isOpen("HEAD");
        if (!text && isHeadElement(name)) {
            if (!inHead && !headDone && balancer.depth() == 1) {
                open("HEAD", null);
            }
            return;
        }
        if (inHead) {
            close();
        }
        if (balancer.depth() == 1) {
            headDone = true;
            tellProcessor();
            open("BODY", null);
            inBody = true;
        }
    }

    @Override
    public void startElement(String rawName, List<String[]> attrs, boolean empty) {
        String name = nameOf(rawName);
        if (!fragment) {
            if ("HTML".equals(name) && balancer.depth() > 0) {
                addAttributes(stack[0], attrs);
                return;
            }
            if ("HEAD".equals(name) && (headDone || inBody || balancer.isOpen("HEAD"))) {
                return;
            }
            if ("BODY".equals(name) && inBody) {
                addAttributes(stack[1], attrs);
                return;
            }
            frameFor(name, false);
            if ("BODY".equals(name)) {
                if (balancer.isOpen("HEAD")) {
                    close();
                }
                headDone = true;
                tellProcessor();
                inBody = true;
            }
            int count = balancer.closeCountForStart(name);
            for (int i = 0; i < count; i++) {
                close();
            }
        }
        Element element = open(name, attrs);
        if (!fragment && "LINK".equals(name) && styleSheet != null) {
            importStyleSheet(element);
        }
        if (empty || !fragment && HTMLTagBalancer.isEmpty(name)) {
            close();
        }
    }

    /** Adds the rules of the style sheet that a LINK element names. */
    private void importStyleSheet(Element link) {
        String rel = link.attributeValue("rel");
        String href = link.attributeValue("href");
        if (rel == null || href == null || !"stylesheet".equalsIgnoreCase(rel.trim())) {
            return;
        }
        try {
            URL url = baseUri != null ? new URL(new URL(HTMLScanner.fixURI(toUrl(baseUri))), href) : new URL(href);
            styleSheet.importStyleSheet(url);
        } catch (IOException e) {
            // a style sheet that can't be read adds no rules
        }
    }

    private static String toUrl(String systemId) {
        return systemId.indexOf(':') > 1 ? systemId : "file:" + HTMLScanner.fixURI(systemId);
    }

    @Override
    public void endElement(String rawName) {
        String name = nameOf(rawName);
        int count = fragment ? countOpen(name) : balancer.closeCountForEnd(name);
        for (int i = 0; i < count; i++) {
            close();
        }
    }

    /** The number of open elements down to the innermost one of that name (0 where none is). */
    private int countOpen(String name) {
        for (int i = balancer.depth() - 1; i >= 0; i--) {
            if (name.equals(stack[i].getQualifiedName()) || name.equals(stack[i].getName())) {
                return balancer.depth() - i;
            }
        }
        return 0;
    }

    @Override
    public void characters(String text) {
        if (!fragment) {
            boolean blank = text.trim().length() == 0;
            if (balancer.depth() == 0 && blank) {
                return;
            }
            if (!blank || balancer.depth() == 0) {
                frameFor("#text", true);
            }
        }
        Element parent = top();
        if (parent != null) {
            parent.addText(text);
        }
    }

    @Override
    public void comment(String text) {
        Element parent = top();
        if (parent != null) {
            parent.addComment(text);
        } else if (document != null) {
            document.addComment(text);
        }
    }

    @Override
    public void processingInstruction(String target, String data) {
        // <?xml:namespace prefix = o ns = "urn:..." /> names the namespace of a prefix
        if ("xml:namespace".equalsIgnoreCase(target)) {
            Matcher prefix = Pattern.compile("prefix\\s*=\\s*\"?([A-Za-z0-9_]+)").matcher(data);
            Matcher ns = Pattern.compile("ns\\s*=\\s*\"([^\"]*)\"").matcher(data);
            if (prefix.find() && ns.find()) {
                prefixes.put(prefix.group(1).toLowerCase(Locale.ENGLISH), ns.group(1));
            }
        }
    }
}
