package app.core.view.cache;

import app.attrs.RowSpanElement;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.util.TextEditor;
import app.jalsalio.JalsaLioData;
import emo.doors.DoorData;
import emo.system.AppContext2;
import java.util.Hashtable;
import javax.swing.JComponent;

/**
 * The cache of text views and their data kept per application context: keys for a sheet's styles,
 * the views of a door's text, and the layout updates that reach them. LinkCacheProvider implements
 * it.
 */
public interface CacheProvider {
    long makeKey(int hashCode, int style);

    Hashtable getPageTable(AppContext2 context);

    void clearCache(AppContext2 context);

    void removeEntry(DoorData data, int style_id);

    TextEditor getOrCreateView(DoorData data, int style_id);

    TextEditor getCachedView(DoorData data, int style_id);

    int getViewType(DoorData data, int type);

    JalsaLioData getOrCreateData(AppContext2 context);

    JalsaLioData getData(AppContext2 context);

    int getAppTypeOf(JComponent co);

    void applyLayout(DocumentModel d,RowSpanElement change,CellRef ref);

    void applyLayoutAndSync(DocumentModel d,RowSpanElement change,CellRef ref,boolean sync);

    void updateLines(DocumentModel doc, RowSpanElement change, CellRef ref);

    void updateSegments(DocumentModel doc, RowSpanElement change, CellRef ref);

    void reassignViews(AppContext2 oldContext, AppContext2 newContext);
}
