package app.style2;

import app.attrs.TextDocument;
import app.doc.model.RootStore;
import app.doc.model.TextRun;
import app.fields.FieldManager;
import emo.doors.DoorData;

/**
 * The document of the word processor: a text document of the given type over the stores of a
 * DoorData.
 */
public class WpDocument extends TextDocument {
    private RevisionTracker revisionTracker;

    public WpDocument(DoorData doc) {
        super(doc);
    }

    public WpDocument(DoorData doc, int docType) {
        super(doc, docType);
    }

    public WpDocument(DoorData doc, int docType, RootStore root) {
        super(doc, docType, root);
    }

    /** The tracker of the revisions (tracked insertions, deletions and formatting) of this document. */
    public synchronized RevisionTracker getRevisionTracker() {
        if (this.revisionTracker == null) {
            this.revisionTracker = new RevisionTracker(this);
        }
        return this.revisionTracker;
    }

    /** The handler of the fields of the document: its plugin 5. */
    public FieldManager getFieldManager() {
        return (FieldManager) getHandler(5);
    }

    /** The root element of the main text (the area from offset 0); null before the text is built. */
    public TextRun getBody() {
        return getRootElement(0L);
    }

    /**
     * Makes root the store of the document's own text, as the constructor does with the root it is
     * given: the text box area (from 5 << 60) for type 7, the main text for the others. With null,
     * dispose leaves that store alone.
     */
    public void setTextRoot(RootStore root) {
        setRootStore(getDocType() == 7 ? 5764607523034234880L : 0L, root);
    }

    /** Makes store keep the area of pos (the main text, or the text boxes from 5 << 60). */
    public void setTable(long pos, RootStore store) {
        setRootStore(pos, store);
    }
}
