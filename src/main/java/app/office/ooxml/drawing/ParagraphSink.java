package app.office.ooxml.drawing;

import org.kxml2.io.XmlPullParser;

/**
 * Takes over the paragraphs of a DrawingML text body from SlideTextParser. Once the body
 * properties have been read, a sink that reports them handled receives each a:p element in
 * place of the parser's own paragraph reading.
 */
public interface ParagraphSink {

    /** Whether this sink handled the body properties, and so takes the paragraphs that follow. */
    boolean isHandled();

    /**
     * Reads one paragraph. The parser stands on the a:p start tag and must be left on its end
     * tag.
     */
    void handleParagraph(XmlPullParser parser) throws Exception;
}
