package org.milato.io;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import org.dom4j.DocumentException;
import org.milato.Document;
import org.milato.DocumentFactory;
import org.xml.sax.InputSource;

/**
 * Reads XML into the tree.
 */
public class ESAXReader extends org.dom4j.io.SAXReader {

    public ESAXReader() {
        super(DocumentFactory.getInstance());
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
}
