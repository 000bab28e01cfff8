package app.api.objects;

import app.api.link.Hyperlink;

/**
 * The hyperlinks of a text document: found over a range, added, removed over a range, listed, and
 * read by index.
 */
public interface HyperlinkCollection {

    Hyperlink findHyperlink(long start, long length);

    Hyperlink addHyperlink(Object anchor, String address, String subAddress, String targetFrame, String text, String screenTip);

    void removeHyperlinks(long start, long length);

    Hyperlink[] getHyperlinks();

    Hyperlink getHyperlinkAt(long index);
}
