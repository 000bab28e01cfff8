/*
 * Caches one TextEditor view per piece of door data and style inside the TextContent record that
 * each AppContext2 holds under the TextContent.class key. getOrCreateData and getData find that
 * record; getOrCreateView and getCachedView look up views by the long key from makeKey. Both also
 * keep the last hit in pendingKey and cachedLayer as a fast path. clearCache and removeEntry
 * dispose views and reset that last hit, so a disposed view is not handed back through it. The
 * remaining methods map data and components to type codes and run layouter passes that write row
 * spans back into a document's change elements.
 */
package app.editor.input;

import emo.doors.DoorData;
import app.jalsalio.JalsaLioData;
import emo.system.AppContext2;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.core.view.cache.CacheProvider;
import app.attrs.RowSpanElement;
import app.doc.util.TextEditor;
import app.style2.CellLookup;
import app.style2.ViewRefresher;
import app.style2.WpDocument;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComponent;

/**
 * 按数据和样式缓存编辑视图
 */
public class LinkCacheProvider implements CacheProvider
{
    @Override
    public long makeKey(int hashCode, int style)
    {
        // Puts the style in the upper 32 bits and adds the hash code, so one data object gets a
        // separate entry per style; for example style 2 and hash 10 give 8589934592 + 10 =
        // 8589934602.
        return ((long) style << 32) + hashCode;
    }

	@Override
    public Hashtable getPageTable(AppContext2 context)
	{
		TextContent val = (TextContent)getOrCreateData(context);
		return val.cache;
	}

    @Override
    public void clearCache(AppContext2 context)
    {
    	// putKey with null takes the record out of the context, and the returned value is the one
    	// cleaned here; a null result means the context never had a cache.
    	TextContent val = (TextContent)context.putKey(TextContent.class, null);
    	if(val == null)
    		return;
    	
    	if (val.cache!=null)
    	{
			Enumeration elms = val.cache.elements();
			while (elms.hasMoreElements())
			{
				TextEditor t = (TextEditor) elms.nextElement();
				//带有0x4000标记的视图不释放;
				if(((t.getSettings().flags & 0x4000) == 0))	
					t.dispose();
			}

			// Views kept back by the 0x4000 flag are not disposed, but clear still drops them from
			// the table.
			val.cache.clear();
			val.cache = null;
			val.secondaryCache = null;
    	}
    	
    	// Resetting the last hit matters even when no table existed, because the record may still
    	// point at a view.
    	val.cachedLayer = null;
    	val.pendingKey = -1;
    }

    @Override
    public void removeEntry(DoorData  data, int style_id)
    {
        // Uses getData rather than getOrCreateData, so removing from a context with no record
        // creates nothing.
        TextContent val = (TextContent)getData(data.getBinder().getApp());
        if (val != null){
        	if (val.cache != null)
        	{
        		// The key is built from the copy's hash code, not from data's own. A null copy
        		// only resets the last hit.
        		DoorData key = data.copy();
            if (key == null)
            {
                val.cachedLayer = null;
                val.pendingKey = -1;
                return;
            }

            long hc = makeKey(key.hashCode(), style_id);
            if (val.cache.get(hc) != null)
            {
                TextEditor t = (TextEditor) val.cache.remove(hc);
                if (t != null)
                    t.dispose();
            }
        }

        // The last hit is reset on every path through this block, so a removed and disposed view
        // cannot come back through the pendingKey shortcut.
        val.cachedLayer = null;
        val.pendingKey = -1;
        }
    }

    @Override
    public TextEditor getOrCreateView(DoorData data, int style_id)
    {
        // For sheet data, the sheet's own application context is used in place of the binder's, so
        // sheet views are cached with that context.
        AppContext2 mc = data.getBinder().getApp();
        if(data.duplicate() instanceof emo.interfaces.spreadsheet.SheetModel2)
            mc = ((emo.interfaces.spreadsheet.SheetModel2)data.duplicate()).getSheet().getAppContext();
    	TextContent val = (TextContent)getOrCreateData(mc);
    	
    	if (val.cache == null)
    		val.cache = new Hashtable();

        // Data with a count of zero is replaced by its copy before hashing. If that copy is null,
        // the method returns null and the last hit is cleared.
        if (data.getCount() == 0)
            data = data.copy();

        if (data == null)
        {
            val.pendingKey = -1;
            val.cachedLayer = null;
            
            return null;
        }

        long key = makeKey(data.hashCode(), style_id);
        
        // Fast path: the same key as the previous call returns the remembered view, provided it
        // still has a document with an editor view.
        if ((key == val.pendingKey) && (val.cachedLayer != null) && (val.cachedLayer.getDocument()!=null) && (val.cachedLayer.getDocument().getEditorView() != null))
        {
            return val.cachedLayer;
        }
        
        TextEditor dl = (TextEditor) val.cache.get(key);
        
        if(dl != null)
        {
            // An entry whose document or editor view has gone is stale and is evicted, so a fresh
            // view is built below.
            if(dl.getDocument() == null || (dl.getDocument() != null && dl.getDocument().getEditorView() == null))
            {
                dl = null;
                val.cache.remove(key);
            }
        }

        if (dl == null)
        {
            // Style ids 7 and 24 get the default editor; every other style id gets an editor built
            // for that style.
            switch (style_id)
            {
                case 7:
                case 24:
                    dl = SelectionUtil.createDefaultEditor(data);
                    break;
                default:
                    dl = SelectionUtil.createEditor(data, style_id);
            }
            val.cache.put(key, dl);
        }

        // Reads the view back from the table, so the value remembered and returned is whatever the
        // table now holds under the key.
        dl = (TextEditor) val.cache.get(key);

        val.pendingKey = key;
        val.cachedLayer = dl;
        
        return dl;
    }
	
    @Override
    public TextEditor getCachedView(DoorData data, int style_id)
    {
    	// Same lookup as getOrCreateView, except that it never builds a view and always uses the
    	// binder's context. A miss clears the last hit and returns null.
    	TextContent val = (TextContent)getOrCreateData(data.getBinder().getApp());
    	
    	if (val.cache == null)
    		val.cache = new Hashtable();

        if (data.getCount() == 0)
            data = data.copy();

        if (data == null)
        {
            val.pendingKey = -1;
            val.cachedLayer = null;
            return null;
        }

        long key = makeKey(data.hashCode(), style_id);
        
        if ((key == val.pendingKey) && (val.cachedLayer != null) && (val.cachedLayer.getDocument()!=null) && (val.cachedLayer.getDocument().getEditorView() != null))
        {
            return val.cachedLayer;
        }
        
        TextEditor dl = (TextEditor) val.cache.get(key);
        
        if(dl != null)
        {
            if(dl.getDocument() == null || (dl.getDocument() != null && dl.getDocument().getEditorView() == null))
            {
                dl = null;
                val.cache.remove(key);
            }
        }

        if (dl == null)
        {
        	val.pendingKey = -1;
        	val.cachedLayer = null;
            return null;
        }

        val.pendingKey = key;
        val.cachedLayer = dl;
        
        return dl;
    }
    
    @Override
    public int getViewType(DoorData data, int type)
    {
        // A type of 3 returns 19 whatever the data is. Otherwise the data's slot count decides: 0
        // or 23 give 12, 1 or 26 give 13, anything else gives 14.
        if(type == 3)
            return 19;
        switch(data.getSlotCount())
        {
	        case 0:
	        case 23:
	            return 12;
            
	        case 1:
	        case 26:
	            return 13;
	        
	        default:
	            return 14;
        }
    }

    @Override
    public JalsaLioData getOrCreateData(AppContext2 context)
    {
    	// Creates the record lazily on first use and stores it in the context, so later calls for
    	// the same context share one cache.
    	TextContent val = (TextContent) context.getAttribute(TextContent.class);
        if (val == null)
	    {
	        val = new TextContent(context);
	        context.putProperty(TextContent.class, val);
	    }

	    return val;
    }

    @Override
    public JalsaLioData getData(AppContext2 context)
    {
    	TextContent val = (TextContent) context.getAttribute(TextContent.class);
    	return val;
    }

    @Override
    public int getAppTypeOf(JComponent co)
    {
        // The checks run in order and the first match wins. A component matching none of them gets
        // 12.
        if (co instanceof TextEditor)
            return 13;
        
        if (co instanceof app.clipboard.ShapeEditView && ((app.clipboard.ShapeEditView)co).getAppType() == 2)
        	return 14;
        
        if (co instanceof app.core.ui.TextBoxView)
        	return 19;
        
        if(co instanceof app.slide.view.TextView)
        	return 26;
        
        return 12;
    }
    
    @Override
    public void applyLayout(DocumentModel d,RowSpanElement change,CellRef ref)
    {
        // Lays out without the refresh and repaint step that sync adds.
        applyLayoutAndSync(d, change, ref, false);
    }
    @Override
    public void applyLayoutAndSync(DocumentModel d,RowSpanElement change,CellRef ref,boolean sync)
    {
        if (d == null || change == null)
        {
            return;
        }
        // The layouter returns the new row span. It is recorded with the tracker under the editor
        // view's id before it is written back into the change.
        int rowSpan = d.getLayouter().layout(change, null, ref);
        CellLookup.getTracker(d).record(-1, -1, -1, 268435468, rowSpan, d.getEditorView().getId());
        change.setRowSpan(rowSpan, d);
        // The extra refresh runs only when syncing, only for changes that are not in append mode,
        // and only if the document reports that it needs one.
        if (sync && !change.isAppendMode() && ((WpDocument) d).needsRefresh())
            ViewRefresher.refresh((WpDocument) d, change.getStartPosition(d));
        
        // finish is called whether or not sync is set, closing the layout pass opened above.
        d.getLayouter().finish();
        if (sync && d.getEditorView() != null)
        {
            d.getEditorView().setLayoutChanged(true);
            d.getEditorView().setNeedRepaint(true);
        }
    }
    
    @Override
    public void updateLines(DocumentModel doc, RowSpanElement change, CellRef ref) {
        if (doc == null || change == null)
            return;
        // Rows run from the start row up to, but not including, the end row. Only segment 0 of
        // each row is laid out here, and rows without a run are skipped.
        int startCow = change.getStartRow(null);
        int endRow = change.getEndRow(null);
        for (int k = startCow; k < endRow; k++) {
            TextRun content = CellLookup.getRun(change.getOwnerSheet(doc), k, 0);
            if (content != null) {
                int  rowSpan = doc.getLayouter().layout(content, null, ref);
                content.setRowSpan(rowSpan, doc);
            }
        }
        // One finish call closes every layout call made in the loop.
        doc.getLayouter().finish();
    }
    
    @Override
    public void updateSegments(DocumentModel doc, RowSpanElement change, CellRef ref) {
        if (doc == null || change == null)
            return;
        int startCow = change.getStartRow(null);
        int endRow = change.getEndRow(null);
        for (int k = startCow; k < endRow; k++) {
            int seg = change.getOwnerSheet(doc).getSegmentCount(k);
            // Starts at segment 1, so it covers the segments that updateLines leaves out.
            for (int i = 1; i < seg; i++) {
                TextRun content = CellLookup.getRun(change.getOwnerSheet(doc), k, i);
                if (content != null) {
                    int  rowSpan = doc.getLayouter().layout(content, null, ref);
                    content.setRowSpan(rowSpan, doc);
                }
            }
        }
        doc.getLayouter().finish();
    }

    @Override
    public void reassignViews(AppContext2 oldContext, AppContext2 newContext)
    {
        // Only the old context's cache is walked; any record the new context has is left
        // untouched.
        TextContent content = (TextContent) getData(oldContext);
       if (content == null)
        return;

        if (content.cache != null)
        {
            Hashtable table = content.cache;
            if (table == null)
            {
                return;
            }

            Enumeration elements = table.elements();

            if (elements == null)
            {
                return;
            }

            while (elements.hasMoreElements())
            {
                TextEditor view = (TextEditor) elements.nextElement();

                if (view.getMainControl() != oldContext)
                {
                    view.setMainControl(newContext);
                }
            }
        }
    }
}
