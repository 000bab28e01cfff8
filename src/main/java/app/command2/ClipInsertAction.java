/*
 * Undoable paste command. redo inserts the stored clip at startPos through SheetEditor, and undo
 * removes the span from startPos to endPos, whose end the caller updates through setLength. Both
 * redo and insertRange switch host recording off while they edit and switch it back on afterwards.
 */
package app.command2;

import app.attrs.ChangeEvent2;
import app.attr.change.ops.AttrOps;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.sheet.edit5.SheetEditor;
import app.border2.TableHelper;
import sheet.edit.Command;
import app.style2.ObjectNode;
import app.style2.ViewRefresher;
import app.style2.WpDocument;
import app.doc.layout.DocumentHelper2;
import app.list.format.CellFormatter;
import emo.system.link.ClipItem;

/**
 * 粘贴编辑
 */
public final class ClipInsertAction extends Command {

	private long startPos;
	private long endPos;
	
	private ClipItem clip;

	private DocumentModel host;

	public ClipInsertAction(DocumentModel host, long startPos, long endPos, ClipItem clip) {
		super();
		this.host = host;
		this.startPos = startPos;
		this.clip = clip;
		this.endPos = endPos;
	}

	@Override
	public void setLength(long pos) {
		// Stores an absolute end position, not a length, even though the method is named
		// setLength; undo passes this value as the end of the span it removes.
		this.endPos = pos;
	}

	@Override
	public boolean redo() {
		super.redo();
		host.setRecording(false);
		SheetEditor.insertClipItem(host, startPos, clip);
		host.setRecording(true);
		return true;
	}

	/**
	 * Undo removes the pasted range startPos to endPos that setLength last recorded.
	 */
	@Override
	public boolean undo() {
		super.undo();
		insertRange(startPos, endPos);
		return true;
	}

	private void insertRange(long startPos, long endPos) {
		boolean insertCheck = false;
		CellFormatter formatter= null;
		// The formatter is fetched only when component 6 is present; otherwise it stays null and
		// every pause step below is skipped.
		if(DocumentHelper2.hasComponentAt(6, host)){
			formatter = (CellFormatter) host.getHandler(6); 
		}
		try {
			host.beginWrite();
			ChangeEvent2 e = new ChangeEvent2(host, startPos, endPos, 2, 0);
			if(formatter != null){
				// Saves whether the formatter was paused, then unpauses it for the removal; the
				// finally block pauses it again only if it was paused before.
				insertCheck = formatter.isPaused();
				formatter.setPaused(false);
				formatter.invalidateRange(startPos, endPos);
			}
			host.setRecording(false);
			AttrOps.applyChange(startPos, endPos, e);
			host.getUndoTracker().recordRange(host, startPos, endPos, true);
			((WpDocument) host).fireRemoveUpdate(e);
			ViewRefresher.refreshRange(host, startPos, endPos);
		} catch (Exception e) {
			emo.system.ErrorLog.log(e);
		} finally {
			if(formatter != null && insertCheck){
				formatter.setPaused(insertCheck);
			}
			// endWrite and the recording restore sit in finally, so they run whether or not the
			// removal succeeded.
			host.endWrite();
			host.setRecording(true);
		}
	}
	
	/**
	 * 将ClipItem中保存的第一个节点的内容插入到文档中
	 */
	private static void insertFromClip(DocumentModel host, long startPos, ClipItem clip) {
		// Only child 0 of the clip's assistant node is inserted; with no children or a null first
		// child, the method returns before touching the document.
		long docLength = 0;
		long pos = startPos;
		ObjectNode copy = (ObjectNode) clip.getAssistant();
		int count = copy.getChildCount();
		if (count == 0) {
			return;
		}
		ObjectNode t = (ObjectNode) copy.getChild(0);
		if (t == null) {
			return;
		}
		long len = t.getLength();
		TextRun[] path = t.getRunArray(host, t.getRangeStart());
		ChangeEvent2 e = ((WpDocument) host).createNode(host, pos, len, 1, 0);
		AttrOps.insertAttrs(pos, len, path, -2, e);
		host.getUndoTracker().recordInsert(host, pos, len, true);
		TableHelper.sortTables(host);
		((WpDocument) host).fireInsertUpdate(e);
		// docLength starts at 0, so after one child it equals len; with startPos 10 and len 5,
		// refreshRange gets (host, 10, 5).
		docLength = docLength + len;
		pos = pos + len;
		ViewRefresher.refreshRange(host, startPos, docLength);
		host.getCaret().flush();
	}

	@Override
	public void die() {
		super.die();
		// Dropping these references leaves redo and undo unusable after die.
		clip = null;
		host = null;
	}
}
