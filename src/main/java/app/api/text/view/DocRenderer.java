package app.api.text.view;

import app.doc.model.TextEvent;
import app.doc.util.TextEditor;
import app.geom.render.Container2;
import app.doc.model.DocumentModel;
import app.text.run.CellBounds;
import emo.doors.DoorData;
import emo.system.AppContext2;
import java.awt.Rectangle;

/**
 * The editor and document registry of one application context: editors, their containers, the
 * documents of sheets and the repaints and spell checks that go to every editor of a document.
 * ComponentRegistry implements it.
 */
public interface DocRenderer {
    DocRenderer getInstance(AppContext2 context);

    DocRenderer findInstance(AppContext2 context);

    AppContext2 getContext();

    void releaseEditor(TextEditor c);

    void register(TextEditor ce, DocumentModel h, CellBounds c);

    void registerOrUpdate(TextEditor ce, DocumentModel model, CellBounds c);

    void unregister(TextEditor ce);

    void replaceEditor(TextEditor complexCe, TextEditor simpleCe);

    void invalidateOtherContainers(TextEditor editor, CellBounds c);

    boolean containsContainer(AppContext2 context, CellBounds c);

    void unregisterContainer(TextEditor ce, Container2 target);

    void unregisterEntry(TextEditor ce, DocumentModel h, CellBounds c);

    boolean isSameModel(DocumentModel handle, Object h0);

    Container2 getContainer(DocumentModel h, int pos);

    Container2 findContainer(AppContext2 context, DocumentModel handle, int pos);

    void repaintRegion(TextEditor model, int x, int y, int w, int h);

    void repaintAll(TextEditor model);

    void repaintBounds(TextEditor model, Rectangle b);

    void setSpellActive(TextEditor model, boolean b);

    void setSpellVisible(TextEditor model, boolean b);

    void refreshSpell(TextEditor model);

    void resetSpell(TextEditor model);

    void notifyTextEvent(DocumentModel handle, TextEvent c);

    void dispatchTextEvent(TextEditor model, DocumentModel handle, TextEvent c);

    void applyTextEvent(TextEditor model, TextEvent e);

    void clampSelections(TextEditor model);

    void resizeEditors(AppContext2 context, Container2 target, float x, float y);

    void resizeEditor(TextEditor model, float x, float y);

    DocumentModel getDocument(DoorData sheet);

    DocumentModel obtainDocument(DoorData sheet, int doc_type);

    void initDocumentType(int type);

    TextEditor findEditor(DocumentModel handle);

    TextEditor[] findEditors(DocumentModel handle);

    void updateViewCount(TextEditor ce);

    void cacheDocument(DocumentModel handle, DoorData sheet);

    void removeCachedDocument(DoorData sheet);

    void removeSheet(DoorData sheet);

    DocumentModel getCachedDocument(DoorData sheet);

    void invalidateLayouts(TextEditor model);

    void clearCaches(TextEditor ce);

    void dispose(AppContext2 appContext);

    void removeLinks(TextEditor ce);

    void setEnabled(boolean b);

    boolean isEnabled();
}
