package org.milato.io;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import org.dom4j.DocumentException;
import org.milato.DispatchHandler;
import org.milato.Document;
import org.milato.DocumentFactory;
import org.milato.Element;
import org.milato.ElementHandler;
import org.ixsator.sax.IProcessor;
import org.xml.sax.InputSource;

import emo.system.AppContext2;
import emo.uof.handlers.DefaultProcessorFactory;

/**
 * Reads XML into the tree. While it reads, it tells the handlers added to it, or to the document
 * being read, of the elements of their paths (see DispatchHandler). A UOF document (read with
 * kind 1) has its paths made of the elements' locID, and gets a processor for its type (text,
 * spreadsheet or presentation), which adds its handlers once the type is known and is told when
 * the document has been read.
 */
public class ESAXReader extends org.dom4j.io.SAXReader {

    /** The kind of read where paths are made of the UOF locID attributes. */
    public static final byte UOF = 1;

    /** The processor types of the UOF bodies (see DefaultProcessorFactory). */
    private static final int UOF_SPREADSHEET = 21;
    private static final int UOF_TEXT = 22;
    private static final int UOF_PRESENTATION = 23;

    private DispatchHandler dispatch = new DispatchHandler();
    private byte kind;
    private String path;
    private int mode;
    private IProcessor processor;

    public ESAXReader() {
        super(DocumentFactory.getInstance());
        setDefaultHandler(new Bridge());
    }

    /** Has the handler told of each element of that path while a document is read. */
    public void addHandler(String path, ElementHandler handler) {
        dispatch.addHandler(path, handler);
    }

    /** The processor of the last UOF document read, or null. */
    public IProcessor getProcessor() {
        return processor;
    }

    /**
     * Reads the UOF document in file (its source path is path; mode is the way the program opens
     * it) with the processor for its type.
     */
    public Document read(AppContext2 context, File file, String path, byte kind, int mode) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            return read(in, path, kind, mode);
        } finally {
            in.close();
        }
    }

    /** Reads the UOF document held in data, as read(AppContext2, File, ...) does. */
    public Document read(AppContext2 context, byte[] data, String path, byte kind, int mode) throws Exception {
        return read(new ByteArrayInputStream(data), path, kind, mode);
    }

    private Document read(InputStream in, String path, byte kind, int mode) throws Exception {
        this.kind = kind;
        this.path = path;
        this.mode = mode;
        this.processor = null;
        dispatch = new DispatchHandler();
        dispatch.setPathAttribute(kind == UOF ? "locID" : null);
        InputSource source = new InputSource(in);
        if (path != null) {
            source.setSystemId(new File(path).toURI().toString());
        }
        Document document = null;
        try {
            document = read(source);
        } catch (DocumentException e) {
            if (!(e.getCause() instanceof Stopped)) {
                if (processor != null) {
                    processor.handleError();
                }
                throw e;
            }
        } catch (RuntimeException e) {
            if (processor != null) {
                processor.handleError();
            }
            throw e;
        } finally {
            this.kind = 0;
        }
        if (processor != null && document != null) {
            processor.endDocument(document);
        }
        return document;
    }

    @Override
    public Document read(File file) throws DocumentException {
        return (Document) super.read(file);
    }

    @Override
    public Document read(URL url) throws DocumentException {
        return (Document) super.read(url);
    }

    @Override
    public Document read(String systemId) throws DocumentException {
        return (Document) super.read(systemId);
    }

    @Override
    public Document read(InputStream in) throws DocumentException {
        return (Document) super.read(in);
    }

    @Override
    public Document read(Reader reader) throws DocumentException {
        return (Document) super.read(reader);
    }

    @Override
    public Document read(InputSource in) throws DocumentException {
        return (Document) super.read(in);
    }

    /**
     * The processor type of a UOF document, from the mimetype of its root or from the locID of a
     * body (text u0047, presentation u0048, spreadsheet u0049); 0 where neither tells.
     */
    private static int uofType(Element element) {
        String mime = element.attributeValue("mimetype");
        if (mime != null) {
            if (mime.endsWith("text")) {
                return UOF_TEXT;
            }
            if (mime.endsWith("presentation")) {
                return UOF_PRESENTATION;
            }
            if (mime.endsWith("spreadsheet")) {
                return UOF_SPREADSHEET;
            }
        }
        String locId = element.attributeValue("locID");
        if ("u0047".equals(locId)) {
            return UOF_TEXT;
        }
        if ("u0048".equals(locId)) {
            return UOF_PRESENTATION;
        }
        if ("u0049".equals(locId)) {
            return UOF_SPREADSHEET;
        }
        return 0;
    }

    /** Makes the processor for a UOF document once its type is known, and lets it add its handlers. */
    private void startProcessor(Document document, Element element) {
        int type = uofType(element);
        if (type == 0) {
            return;
        }
        processor = new DefaultProcessorFactory().createProcessor(type);
        processor.setValue("path", path);
        processor.setValue("mode", String.valueOf(mode));
        processor.parser(document);
    }

    /** Ends the read when the processor asks to stop. */
    private static final class Stopped extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }

    /** Hands dom4j's element events on to the reader's dispatcher, which the document shares. */
    private final class Bridge implements org.dom4j.ElementHandler {

        @Override
        public void onStart(org.dom4j.ElementPath elementPath) {
            Element element = (Element) elementPath.getCurrent();
            if (dispatch.size() == 0 && element.getDocument() instanceof Document) {
                ((Document) element.getDocument()).setDispatchHandler(dispatch);
            }
            if (kind == UOF && processor == null && dispatch.size() <= 1) {
                startProcessor((Document) element.getDocument(), element);
            }
            dispatch.onStart(element);
        }

        @Override
        public void onEnd(org.dom4j.ElementPath elementPath) {
            dispatch.onEnd((Element) elementPath.getCurrent());
            if (processor != null && processor.stopParser()) {
                throw new Stopped();
            }
        }
    }
}
