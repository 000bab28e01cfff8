package org.ixsator;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of the HTML reader that a parser uses: the scanner that splits the text into tags and
 * text, and the tag balancer that keeps the elements well nested. Its listeners are told when a
 * document starts and ends; the tag balancer forgets the elements of the last document at the
 * start of a new one.
 */
public class HTMLConfiguration {

    public final HTMLScanner fDocumentScanner = new HTMLScanner();
    public final HTMLTagBalancer fTagBalancer = new HTMLTagBalancer();

    private final List<IParserLister> listeners = new ArrayList<IParserLister>();

    public HTMLConfiguration() {
        addParserListener(new ResetTagBalancerListener(this));
    }

    public void addParserListener(IParserLister listener) {
        listeners.add(listener);
    }

    /** Tells the listeners of an event of that type (see ParseEvent). */
    public void fireParseEvent(int type) {
        ParseEvent event = new ParseEvent(type);
        for (IParserLister listener : new ArrayList<IParserLister>(listeners)) {
            listener.notifyParseEvent(event);
        }
    }
}
