package app.style2.action;

import app.doc.model.DocumentModel;
import app.style2.ObjectNode;
import emo.doors.Document2;

/**
 * Lays out a line of a document: the options set before, the layout of a range into a node, and
 * the work done after on the node.
 */
public interface CustomBarActionListener {

    void setOptions(Object... objects);

    ObjectNode layoutLine(DocumentModel doc, long start, long length, Document2 context);

    void postLayout(DocumentModel doc, long start, ObjectNode node);
}
