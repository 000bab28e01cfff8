/*
 * Keeps an edit history of ActionList entries and an editIndex cursor, and keeps that cursor in
 * step as entries are removed or retargeted. Each entry is tagged with target strings made of a
 * two-character prefix followed by a document id. The removal methods scan the list from the end,
 * discard each matching entry and lower editIndex for each removed entry before it, and most then
 * ask the action updater to update. stepForward and stepBackward replay several edits and run the
 * last one in batch mode before firing one view notification. wrapPending and wrapPendingWith wrap
 * the pending edit in a compound edit bound to its document's view before handing it to the
 * superclass.
 */
package game.commonkit;

import app.numfmt.ArgSeparator;
import app.doc.model.DocumentModel;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.util.Vector;

public class InsertQueue extends app.attrs.ShapeEditor{
	/**
	 * removeByCode tests for the literal "c" rather than reading this field, so changing it does
	 * not change that match.
	 */
	public static char prefixMarker = 'c';
	public static char nullMarker = 'n';
	
	public InsertQueue(emo.system.AppContext2 app,int docType) {
		super(app,0,docType);
	}


	@Override
	public synchronized void refreshAll() {
		super.refreshAll();
		appContext.getActionUpdater().updateActions();
	}
	
	/**
	 * A flag of -1 has every bit set, so the bit-2 test in removeEntryByText passes and actions
	 * update whenever no batch is open.
	 */
	@Override
	public synchronized void removeEntry(String id){
		removeEntryByText(id,-1);
	}
	
	public synchronized void removeAndRefresh(String id,int editType){
		removeByMarker(id,editType,2);
	}
	
	/**
	 * Flag 2 and flag -1 both pass removeByMarker's bit-2 test, so this and removeAndRefresh
	 * update actions under the same condition, only when batchDepth is 0.
	 */
	@Override
	public synchronized void removeQuietly(String id,int editType){
		removeByMarker(id,editType,-1);
	}

	/**
	 * Points every target whose id equals oldId at id instead, keeping its two-character prefix,
	 * so target "xyOLD" becomes "xyNEW". Equal ids return at once, and a list is stored back
	 * through setExtraInfo only when one of its targets changed.
	 */
	public synchronized void replaceEntry(String oldId,String id){
		if(oldId.equals(id)) return;
		int cnt=edits.size();
		for(int i=cnt-1;i>=0;i--){
			ActionList list=(ActionList)edits.get(i);
			if(list==null) continue;
			String[] s=list.getTargets();
			if(s==null) continue;
			int l=s.length;
			boolean replaced=false;
			for(int j=l-1;j>=0;j--){
				// targets carry a two-character prefix before the document id
				String p=s[j].substring(2);
				if(p.equals(oldId)){
					s[j]=s[j].substring(0,2)+id;
					replaced=true;
				}
			}
			if(replaced) list.setExtraInfo(s);
		}
	}
	
	/**
	 * Removes each list that has a target whose id, after the two-character prefix, equals id.
	 * Walking from the end keeps the indices still to be visited valid after removeElementAt, and
	 * break stops scanning a list once it is gone.
	 */
	public synchronized void removeEntryByText(String id,int flag){
		int cnt=edits.size(); 
		for(int i=cnt-1;i>=0;i--){
			ActionList l=(ActionList)edits.get(i);
			if(l==null) continue;
			String[] s=l.getTargets();
			if(s==null) continue;
			int cr= s.length;
			for(int j=cr-1;j>=0;j--){
				String p=s[j].substring(2);
				if(p.equals(id)){
					l.discard();
					edits.removeElementAt(i);
					// With five entries, editIndex 3 and a match at index 1, editIndex becomes 2,
					// so the cursor stays on the same edit.
					if(i<editIndex)	editIndex--;
					break;
				}
			}
		}
		// Only a negative incoming editIndex is changed here, because the loop lowers editIndex
		// only when it exceeds i, which is at least 0.
		editIndex=(editIndex<0)?0:editIndex;
		// Bit 2 of flag asks for an update, which is skipped while appContext.batchDepth is
		// nonzero.
		if ((flag & 2) > 0 && appContext.batchDepth == 0)
			appContext.getActionUpdater().updateActions(); 
	}
	
	/**
	 * Matches a whole target equal to "c" plus the code character plus id, so code 'x' with id
	 * "D1" matches "cxD1". Every entry and its target array must be non-null here, and actions are
	 * always updated afterwards.
	 */
	public synchronized void removeByCode(String id,int code) { 
		int cnt=edits.size(); 
		String p=(char)code+id;
		for (int i = cnt - 1; i >= 0; i--) {
			ActionList l=(sheet.edit.ActionList)edits.get(i);
			String[] s=l.getTargets(); 
			int cr=s.length;
			for (int j = cr - 1; j >= 0; j--){
				if(s[j].substring(0,1).equals("c") && s[j].substring(1).equals(p)){
					l.discard();
					edits.removeElementAt(i);
					if(i<editIndex) 
						editIndex--;
					break;
				}
			}
		}  
		appContext.getActionUpdater().updateActions();
	}
	
	/**
	 * Runs the same scan as removeByCode but ignores the first character of each target, so any
	 * leading character followed by "xD1" matches code 'x' with id "D1".
	 */
	private synchronized void removeByMarker(String id,int code,int flag) { 
		int cnt=edits.size(); 
		String p=(char)code+id;
		for (int i = cnt - 1; i >= 0; i--) {
			ActionList l=(sheet.edit.ActionList)edits.get(i);
			String[] s=l.getTargets(); 
			int cr=s.length;
			for (int j = cr - 1; j >= 0; j--){
				if(s[j].substring(1).equals(p)){
					l.discard();
					edits.removeElementAt(i);
					if(i<editIndex) 
						editIndex--;
					break;
				}
			}
		} 
		if ((flag & 2) > 0 && appContext.batchDepth == 0)
			appContext.getActionUpdater().updateActions(); 
	}
	
	
	/**
	 * Applies step edits forward, with step clamped to the list size: the first step-1 run outside
	 * batch mode and the last runs inside it. For example, step 3 with two edits clamps to 2, so
	 * one edit runs in the loop and one in the batch. A failure returns false and leaves the edits
	 * already applied in place.
	 */
	public synchronized boolean stepForward(SpreadsheetView view, int step) {
		if(step<1) return false;
		if(step>edits.size()) step=edits.size();
		// Early returns here need no batch cleanup, because batch mode is switched on only after
		// the loop.
		for(int i=0;i<(step-1);i++){
			if(!this.multiView){
				if(!super.forward()) return false;
				continue; 
			}
			ActionList edit = nextForwardEdit();
			if(edit == null)
				return false; 
			// In multi-view mode the edit's own view is disabled and marked for repaint while the
			// edit applies. The finally block restores its earlier enabled state even when
			// forwardEdit fails.
			SpreadsheetView sview = resolveTarget(edit); 
			boolean swv = true;
			if (sview != null) { 
				swv = sview.isEnabled();
				sview.setEnabled(false);
				sview.setRepaintPending(true); 
			}
			try{
				if(!forwardEdit(edit)) return false;
			}finally{
				if (sview != null)
					sview.setEnabled(swv);			
			}
		}
		
		view.setBatchMode(true);
		if(this.multiView){
			ActionList edit = nextForwardEdit();
			if(edit == null) {
				// Each exit after setBatchMode(true) turns batch mode off again.
				view.setBatchMode(false);				
				return false;
			} 
			SpreadsheetView sview = resolveTarget(edit); 
			boolean swv = true;
			if (sview != null) { 
				swv = sview.isEnabled();
				sview.setEnabled(false);
				sview.setRepaintPending(true); 
			}
			try{
				if(!forwardEdit(edit)){
					view.setBatchMode(false);
					return false;
				}
			}finally{
				if (sview != null)
					sview.setEnabled(swv);			
			}
		}else{
			if(!super.forward()){
				view.setBatchMode(false);
				return false;
			}
		}
		view.setBatchMode(false);
		// One notification for the whole step, fired for the active sheet after batch mode has
		// ended.
		view.fireActionInRange(view.getActiveSheet(), null, 98, null); 
		
		appContext.getActionUpdater().updateActions();
		return true;
	} 
	
	/**
	 * Mirrors stepForward, using backward, nextBackwardEdit and backwardEdit with the same
	 * clamping, batch handling and disabling of views.
	 */
	public synchronized boolean stepBackward(SpreadsheetView view, int step) {
		if(step<1) return false;
		if(step>edits.size()) step=edits.size();
		for(int i=0;i<(step-1);i++){
			if(!this.multiView){
				if(!super.backward()) return false;
				continue; 
			}
			ActionList edit = nextBackwardEdit();
			if(edit == null)
				return false; 
			SpreadsheetView sview = resolveTarget(edit); 
			boolean swv = true;
			if (sview != null) { 
				swv = sview.isEnabled();
				sview.setEnabled(false);
				sview.setRepaintPending(true); 
			}
			try{
				if(!backwardEdit(edit)) return false;
			}finally{
				if (sview != null)
					sview.setEnabled(swv);			
			}
		}
		
		view.setBatchMode(true);
		if(this.multiView){
			ActionList edit = nextBackwardEdit();
			if(edit == null) {
				view.setBatchMode(false);
				return false;
			} 
			SpreadsheetView sview = resolveTarget(edit); 
			boolean swv = true;
			if (sview != null) { 
				swv = sview.isEnabled();
				sview.setEnabled(false);
				sview.setRepaintPending(true); 
			}
			try{
				if(!backwardEdit(edit)){
					view.setBatchMode(false);
					return false;
				}
			}finally{
				if (sview != null)
					sview.setEnabled(swv);
			}
		}else{
			if(!super.backward()){
				view.setBatchMode(false);
				return false;
			}
		}
		view.setBatchMode(false);
		view.fireActionInRange(view.getActiveSheet(), null, 98, null); 
		appContext.getActionUpdater().updateActions();
		return true;
	} 
	 
	// first view found among the documents the edit targets
	private SpreadsheetView resolveTarget(ActionList edit) { 
		// Takes the id after each target's two-character prefix; targets with no binder or no view
		// are skipped, and null is returned when none gives a view.
		SpreadsheetView sview = null;
		String[] p = edit.getTargets();
		if (p != null) {
			int l = p.length;
			String fid = null;
			int i = 0;
			Document2 doc = null;
			for (i = 0; i < l; i++) {
				fid = p[i].substring(2);
				doc = appContext.getDocumentManager().findBinder(fid);
				if (doc != null)
					sview = doc.getView();
				if (sview != null)
					break;
			}
		} 
		return sview;
	}
	
	/**
	 * Builds a label from the address of row and col plus fixed text chosen by mediaType: types 0
	 * and 3 quote show, while type 1 and any other value leave show out.
	 */
	public static String describeInsert(String show, int row, int col, int mediaType) {
		if (mediaType == 0)
			return "\u5728 "
					+ SheetUtils.getCellAddress(row, col) + " " + "\u4e2d\u952e\u5165"  
					+ "\u201C" + show + "\u201D";
		if (mediaType == 3) {
			return "\u5728 "
					+ SheetUtils.getCellAddress(row, col) + " " + "\u4e2d\u63d2\u5165"  
					+ "\u201C" + show + "\u201D";
		}
		if (mediaType == 1) {
			return "\u5728 "
					+ SheetUtils.getCellAddress(row, col) + " " + "\u4e2d\u63d2\u5165\u56fe\u7247";
		}
		return "\u5728 "
				+ SheetUtils.getCellAddress(row, col) + " " + "\u4e2d\u63d2\u5165\u591a\u5a92\u4f53";
	}
	
	/**
	 * Follows describeInsert's mediaType rules but writes the location as start address, colon,
	 * end address.
	 */
	public static String describeInsertAt(String show, int row0, int col0, int row1, int col1, int mediaType) {
		if (mediaType == 0)
			return "\u5728 "
					+ SheetUtils.getCellAddress(row0, col0) + ":" + SheetUtils.getCellAddress(row1, col1) + " " + "\u4e2d\u952e\u5165"  
					+ "\u201C" + show + "\u201D";
		if (mediaType == 3) {
			return "\u5728 "
					+ SheetUtils.getCellAddress(row0, col0) + ":" + SheetUtils.getCellAddress(row1, col1) + " " + "\u4e2d\u63d2\u5165"  
					+ "\u201C" + show + "\u201D";
		}
		if (mediaType == 1) {
			return "\u5728 "
					+ SheetUtils.getCellAddress(row0, col0) + ":" + SheetUtils.getCellAddress(row1, col1) + " " + "\u4e2d\u63d2\u5165\u56fe\u7247";
		}
		return "\u5728 "
				+ SheetUtils.getCellAddress(row0, col0) + ":" + SheetUtils.getCellAddress(row1, col1) + " " + "\u4e2d\u63d2\u5165\u591a\u5a92\u4f53";
	}

	
	/**
	 * toArray into a CellRange array throws ArrayStoreException if v holds any element of another
	 * type.
	 */
	public static String describeInsertList(String show,Vector v, int mediaType) {
		CellRange[] areaList=new CellRange[v.size()];
		v.toArray(areaList);	
		return describeInsertRanges(show,areaList,mediaType);
	}
	
	/**
	 * Joins the ranges' addresses with ArgSeparator.getSeparator() and then applies
	 * describeInsert's mediaType rules; an empty array gives an empty location.
	 */
	public static String describeInsertRanges(String txt,CellRange[] rgs, int mediaType) {
		StringBuffer b = new StringBuffer();
		CellRange r;
		for (int i = 0, l = rgs.length; i < l; i++) {
			if (i != 0)
				b.append(ArgSeparator.getSeparator());
			r = rgs[i];
			b.append(SheetUtils.getCellAddress(r.getStartRow(),
					r.getStartColumn()));
			// A 1x1 range is written as one address, while a range over rows 1..2 and columns 1..3
			// is written as the address of (1,1), a colon, then the address of (2,3).
			if(!(r.getRowCount() == 1 && r.getColumnCount() == 1)) {
				b.append(":");
				b.append(SheetUtils.getCellAddress(r.getEndRow(), r.getEndColumn()));
			}
		}
		if (mediaType == 0)
			return "\u5728 "
					+ b + " " + "\u4e2d\u952e\u5165"  
					+ "\u201C" + txt + "\u201D";
		if (mediaType == 3) {
			return "\u5728 "
					+ b + " " + "\u4e2d\u63d2\u5165"  
					+ "\u201C" + txt + "\u201D";
		}
		if (mediaType == 1) {
			return "\u5728 "
					+ b + " " + "\u4e2d\u63d2\u5165\u56fe\u7247";
		}
		return "\u5728 "
				+ b + " " + "\u4e2d\u63d2\u5165\u591a\u5a92\u4f53";
	}

	/**
	 * When canRecord is false, resets editState to 0 and returns without calling the superclass.
	 * Otherwise ends the pending edit and wraps it in a compound edit built reflectively for the
	 * view of the document named by its first target. When no binder matches, the current document
	 * is used instead.
	 */
	@Override
	public void wrapPending(String show) {
		if (!canRecord()) {
			this.editState = 0;
			return;
		}
        if(pendingEdit != null) { 
			pendingEdit.end();  
			String[] tar = pendingEdit.getTargets();
			if (tar != null) {
				// tar must hold at least one element here.
				String id = tar[0].substring(2);
				Document2 doc = appContext.getDocumentManager().findBinder(id);
				if (doc == null) {
					doc =appContext.getDocumentManager().getCurrent();
				}
				CompoundEdit cp = (CompoundEdit) ReflectUtil.newInstanceWithArgs(
						"g.a4.n.h.y", false, doc.getView(), false,true,true); 
				cp.addEdit(pendingEdit);		 
				cp.end();
				// Copying the label and targets onto the wrapper keeps it reachable by the removal
				// and replace methods, which match on targets.
				cp.setLabel(pendingEdit.getLabel());
				cp.setExtraInfo(pendingEdit.getTargets()); 
				pendingEdit = cp;  
			}
		}
		super.wrapPending(show);
		appContext.getActionUpdater().updateActions();
	}
	
	/**
	 * Works like wrapPending, except that edit, when non-null, goes into the compound after the
	 * pending edit and is also passed to the superclass.
	 */
	@Override
	public void wrapPendingWith(String show, String n, long time,boolean byUser,ActionList edit) {
		if (!canRecord()) {
			this.editState = 0;
			return;
		}
        if(pendingEdit != null) { 
			pendingEdit.end();  
			String[] tar = pendingEdit.getTargets();
			if (tar != null) {
				String id = tar[0].substring(2);
				Document2 doc = appContext.getDocumentManager().findBinder(id);
				if (doc == null) {
					doc =appContext.getDocumentManager().getCurrent();
				}
				CompoundEdit cp = (CompoundEdit) ReflectUtil.newInstanceWithArgs(
						"g.a4.n.h.y", false, doc.getView(), false,true,true); 
				cp.addEdit(pendingEdit);		
				if(edit!=null)cp.addEdit(edit);
				cp.end();
				cp.setLabel(pendingEdit.getLabel());
				cp.setExtraInfo(pendingEdit.getTargets()); 
				pendingEdit = cp;  
			}
		}
		super.wrapPendingWith(show, n, time, byUser,edit);
		appContext.getActionUpdater().updateActions();
	}
	 

	/**
	 * Uses infoType as the code character, so lists are removed when a target has any first
	 * character followed by (char)infoType and aId.
	 */
	@Override
	public void onRemove(DocumentModel doc, String aId, int infoType) {
		this.removeQuietly(aId,infoType);		
	}
	
	/**
	 * Drops the newest entry without calling discard on it and always lowers editIndex. Does
	 * nothing when edits is null or empty.
	 */
	public void removeLast(){
		int total=edits!=null?edits.size():0;
		if(total<1) return;
		edits.removeElementAt(total-1);
		editIndex--;
		appContext.getActionUpdater().updateActions();
		
	}

}
