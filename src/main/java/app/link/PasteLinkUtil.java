/*
 * Pastes clipboard content into a text editor as links or as a hyperlink, and decides whether a
 * clipboard item may be pasted as a link at all. Each paste path builds a ViewHandle from an
 * EntryFactory chosen by the item's source object type. doPasteLink sends handle types 0, 1 and 9
 * through pasteLinkForRanges and types 5, 3, 11 and 9 to the binder's paste handler; type 9 takes
 * the first path only while a text box is active. pasteLinkForRanges checks every selected range
 * for conflicts before pasting anything, then pastes cell by cell through pasteLinkRange.
 * markPasteLinkable grants the clipboard item its paste-link permission at copy time, and
 * invalidatePasteLink withdraws it when the copied source text is later edited. Static fields
 * carry state between calls: the last pasted position, a busy flag, an enabled flag, registered
 * editors awaiting refresh, and the hyperlink attributes held during pasteAsSuperLink.
 */
package app.link;

import app.editor.input.clip.ClipHelper;
import app.chart.style.ClipAssistant;
import app.jalsalio.JalsaLioData;
import app.dispatch.Handler2;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.attrs.AttributeSet2;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doors.model.AppOptions;
import app.doors.model.ClipUtils;
import app.doors.model.EntryFactory;
import app.doors.model.NamedEntry;
import app.doors.model.ObjectLink;
import app.doors.model.ViewHandle;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.editor.input.ClipSession;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.contentcontrol.ContentControls;
import app.editor.layout.link.LinkRemover;
import app.style2.AttrStyleManager;
import app.style2.ObjectNode;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.hyperlink.dialog.BorderState;
import app.shape.edit.ShapeController;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import game.commonkit.SheetFormulaUtil;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.util.Vector;

public class PasteLinkUtil {

	/**
	 * Starts true; this class only reads and writes it through setEnabled and getEnabled.
	 */
	private static boolean enabled = true;
	/**
	 * pasteLinkRange sets this to the end of the inserted text for id 0, or to one past the
	 * inserted line break for id 9; setLastPosition can also overwrite it.
	 */
	private static long lastPosition;
	/**
	 * Only setCurrentObject and getCurrentObject use this field; the locals named node in
	 * invalidatePasteLink shadow it and leave it untouched.
	 */
	private static ISolidObject node;
	private static BorderState bd;
	/**
	 * Built by pasteAsSuperLink and read through getPasteSelection and createShortSelection; it is
	 * reset to null only when pasteAsSuperLink runs to its end.
	 */
	private static AttributeSet2 ass;
	/**
	 * Busy flag, touched only through setPasteBusy and getPasteBusy.
	 */
	private static boolean running;
	/**
	 * Created on the first registerView call, emptied by releaseViews or clearViews, and set to
	 * null by disposeViews.
	 */
	private static Vector views;

	/**
	 * Pastes the current clip over the editor's own selection ranges with handle id 1; it returns
	 * false when the clipboard holds no clip.
	 */
	public static boolean pasteFromClipboard(TextEditor assistant, ShapeController controller) {
		AppContext2 mgr = assistant.getMainControl();
		ClipItem item = mgr.getClipBoard().getClip(assistant.getMainControl(), true);
		if (item == null || assistant == null) {
			return false;
		}
		return doPasteLink(assistant, item, controller, assistant.getSelectionRanges(), 1);
	}

	/**
	 * Same as pasteFromClipboard, except the caller supplies the clip, the mediator and the
	 * positions, and the handle is created with id -1.
	 */
	public static boolean pasteLinkAt(TextEditor editor, ClipItem item, IShapeMediator controller, long[] positions) {
		return doPasteLink(editor, item, controller, positions, -1);
	}

	/**
	 * Returns false for any null argument, for an item that is not paste-linkable, when no factory
	 * or handle can be made, and when a range paste fails or is refused. A handle type outside
	 * both branches returns true without pasting anything.
	 */
	public static boolean doPasteLink(TextEditor editor, ClipItem item, IShapeMediator controller, long[] positions, int id) {
		if (editor == null || item == null || controller == null || positions == null) {
			return false;
		}
		if (!item.canPasteLink()) {
			return false;
		}
		EntryFactory rep = ClipUtils.getEntryFactory(item.getSourceObjectType());
		if (rep == null) {
			return false;
		}
		
		AppContext2 mgr = editor.getMainControl();
		ViewHandle handle = rep.createHandle(mgr, item, id);
		if (handle == null) {
			return false;
		}
		// The handle's own type, not the id passed in, picks the branch; with id -1 the factory
		// alone decides it.
		int index = handle.getType();
		if ((index == 0 || index == 1 || (index == 9 && ClipUtils.getActiveTextBox(mgr) != null))) {
			JalsaLioData smart = editor.getContentHolder();
			// In this branch, editing smart content blocks the paste only when the item's
			// assistant is a SheetDocument that is hidden or not busy; every other assistant goes
			// on to the range paste.
			if (smart != null && smart.isEditing()) {
				//在智能图形中不能粘贴超链接
				Handler2 as = item.getAssistant();
				if (as != null) {
					if (as instanceof SheetDocument) {
						SheetDocument sd = (SheetDocument) as;
						if (sd.isHidden() || !sd.isBusy()) {
							MessageBox.show("w10087"); //$NON-NLS$
							return false;
						}
					}
				}
			}
			return pasteLinkForRanges(editor, item, index, positions);
		} else if (index == 5 || index == 3 || index == 11 || index == 9) {
			DoorData data = editor.getDocument().getDocument();
			Document2 binder = data.getBinder();
			JalsaLioData smart = editor.getContentHolder();
			// Unlike the branch above, editing smart content here always blocks the paste,
			// whatever the assistant is.
			if (smart != null && smart.isEditing()) {
				//在智能图形中不能粘贴超链接
				MessageBox.show("w10087"); //$NON-NLS$
				return false;
			}
			// The position argument is -1L here, so no target offset from positions is passed on;
			// this branch returns true whatever the handler does.
			binder.getPasteHandler().pasteLink(data, editor.getComponent(), controller, handle, -1L, "\u7c98\u8d34\u94fe\u63a5");
		}
		return true;
	}

	/**
	 * Unlike doPasteLink, the caller's id picks the branch directly. Ids 5, 3 and 11 open the
	 * binder's paste-special path instead of paste-link, and any other id returns true with no
	 * action.
	 */
	public static boolean pasteSelectively(TextEditor editor, IShapeMediator controller, int id) {
		if (editor == null || controller == null) {
			return false;
		}
		AppContext2 mgr = editor.getMainControl();
		ClipItem item = mgr.getClipBoard().getClip(editor.getMainControl(), true);
		if (item == null || !item.canPasteLink()) {
			return false;
		}
		if (id == 0 || id == 1 || id == 9) {
			return pasteLinkForRanges(editor, item, id, editor.getSelectionRanges());
		} else if (id == 5 || id == 3 || id == 11) {
			DoorData data = editor.getDocument().getDocument();
			Document2 binder = data.getBinder();
			binder.getPasteHandler().pasteSpecial(data, editor.getComponent(), controller, "\u9009\u62e9\u6027\u7c98\u8d34");
		}
		return true;
	}

	/**
	 * positions[0] holds the number of ranges, and range i runs from positions[2i+2] to
	 * positions[2i+3]. For example, {2, x, 10, 20, 30, 35} holds the ranges 10..20 and 30..35. A
	 * validator result of 1 rejects the whole paste.
	 */
	private static boolean pasteLinkForRanges(TextEditor editor, ClipItem item, int id, long[] positions) {
		if (!item.canPasteLink()) {
			return false;
		}
		if (editor.getRangeValidator().validate(positions) == 1) {
			return false;
		}
		long posItems[] = new long[positions.length];
		System.arraycopy(positions, 0, posItems, 0, positions.length);
		// 先进行检查,若冲突则直接返回,有冲突不执行粘贴超连接
		for (int i = (int) posItems[0] - 1; i >= 0; i--) {
			// splitCells returns pairs of (start, length), so a length of 2 means one cell and
			// anything longer means several cells need a conflict check.
			long cells2[] = ClipSession.ClipHelper.splitCells(posItems[2 * i + 2], posItems[2 * i + 3] - posItems[2 * i + 2], editor);
			if (cells2.length > 2) {
				// 如果不是选择一个单元格或一极单元格(合并单元格算一个)就判断是否会存在冲突
				if (hasConflictInRange(editor, item, posItems[2 * i + 2], posItems[2 * i + 3], id)) {
					return false;
				}
			}
		}
		int count = 0;
		// The batch flag stays set for the whole loop and is cleared on both the failure exit and
		// the normal exit.
		editor.setBatchPasting(true);
		for (int i = (int) posItems[0] - 1; i >= 0; i--) {
			long cells1[] = ClipSession.ClipHelper.splitCells(posItems[2 * i + 2], posItems[2 * i + 3] - posItems[2 * i + 2], editor);
			for (int j = cells1.length / 2 - 1; j >= 0; j--) {
				++count;
				if (!pasteLinkRange(editor, item, cells1[2 * j], cells1[2 * j] + cells1[2 * j + 1], id)) {
					editor.setBatchPasting(false);
					// A failure on the first cell returns false because nothing was pasted; a
					// failure on a later cell returns true because earlier cells already hold
					// links. For example, with three cells, failing at the second gives count 2,
					// so the method returns true.
					return count != 1;
				}
			}
		}
		editor.setBatchPasting(false);
		return true;
	}

	/**
	 * Runs the same handle and range setup as pasteLinkRange but inserts no text; true means the
	 * caller must abort, including the case where no factory or handle can be created.
	 */
	private static boolean hasConflictInRange(TextEditor editor, ClipItem item, long start, long end, int id) {
		EntryFactory rep = ClipUtils.getEntryFactory(item.getSourceObjectType());
		if (rep == null) {
			return true;
		}
		AppContext2 mgr = editor.getMainControl();
		ViewHandle handle = rep.createHandle(mgr, item, id);
		if (handle == null) {
			return true;
		}
		// A one-position selection that ends exactly at its cell end is treated like a caret,
		// except in view type 8. For example, start 40 with cell end 41 gives end 40.
		if (end == SelectionUtil.getCellEnd(editor, start)) {
			if (start == end - 1 && editor.getViewType() != 8) {// 选择了一个单元格,和光标一样效果
				end = start;
			}
		}
		DocumentModel doc = editor.getDocument();
		CommentManager comments = (CommentManager) doc.getHandler(1);
		// For id 9, an existing link at end counts as a conflict and shows the message first.
		if (id == 9 && comments.findLinkAt(end) != -1) {
			MessageBox.show("w10682"); //$NON-NLS$
			return true;
		}

		handle.setType(id);
		LinkRange range = comments.createRange(handle, start, end, id, ClipUtils.getActiveTextBox(mgr));

		Document2 binder = mgr.getDocumentManager().findBinder(handle.getDisplayName());
		if (binder != null && binder.getLinkManager().hasConflict(handle, range))
			return true;
		return false;
	}

	/**
	 * Builds a handle and a LinkRange for start..end, puts the content in according to id, then
	 * either adds the range or updates the stored entry. It returns false whenever no link was
	 * made.
	 */
	private static boolean pasteLinkRange(TextEditor editor, ClipItem item, long start, long end, int id) {
		if (editor == null || item == null)
			return false;
		EntryFactory rep = ClipUtils.getEntryFactory(item.getSourceObjectType());
		if (rep == null) {
			return false;
		}
		AppContext2 mgr = editor.getMainControl();
		ViewHandle handle = rep.createHandle(mgr, item, id);
		if (handle == null) {
			return false;
		}

		if (end == SelectionUtil.getCellEnd(editor, start)) {
			if (start == end - 1 && editor.getViewType() != 8) {// 选择了一个单元格,和光标一样效果
				end = start;
			}
		}
		DocumentModel doc = editor.getDocument();
		CommentManager comments = (CommentManager) doc.getHandler(1);
		if (id == 9 && comments.findLinkAt(end) != -1) {
			MessageBox.show("w10682"); //$NON-NLS$
			return false;
		}

		handle.setType(id);
		LinkRange range = comments.createRange(handle, start, end, id, ClipUtils.getActiveTextBox(mgr));
		// The range is marked as updating while the document changes; setUpdating(false) follows
		// on the two zero-length exits and at the end.
		range.setUpdating(true);

		Document2 binder = mgr.getDocumentManager().findBinder(handle.getDisplayName());
		if (binder != null && binder.getLinkManager().hasConflict(handle, range)) {
			return false;
		}
		long len = 0;
		// Ids 0 and 1 go on only when the handle's payload is itself a ClipItem.
		if (id == 0 || id == 1) {
			if (!(handle.getPayload() instanceof ClipItem)) {
				return false;
			}

			Handler2 as = item.getAssistant();
			// The assistant's linkable value is read here so the id 1 branch can write it back
			// onto the assistant before pasting.
			boolean canLink = false;
			if (as instanceof ObjectNode) {
				ObjectNode snode = (ObjectNode) as;
				canLink = snode.linkable;
			}
			if (item.getSourceObjectType() == 2) {
				if (item.getSourceObjectType() == 1) {
					ClipAssistant sprite = (ClipAssistant) as;
					if (sprite.getCount() == 1) {
						ClipItem shapeClip = sprite.getItem(0).toClipItem();
						int binderId = ((ObjectNode) shapeClip.getAssistant()).getSheetIndex();
						int sheetId = ((ObjectNode) shapeClip.getAssistant()).getStyleIndex();
						int ID = ((ObjectNode) shapeClip.getAssistant()).getAnchorIndex();
						int[] anchorValue = (int[]) shapeClip.getRootObject(binderId, 1, 126, ID);
						Object paraShape = shapeClip.getRootObject(binderId, 1, 36, sheetId);
						DoorData data1 = item.getDataBinder().getObject(binderId);
						if (paraShape != null) {
							int WpId = data1.putEntry(36, paraShape);
							((ObjectNode) item.getAssistant()).setStyleIndex(WpId, binderId);
						}
						if (anchorValue != null && anchorValue.length > 0) {
							int ObjectId = data1.putEntry(126, anchorValue);
							((ObjectNode) item.getAssistant()).setAnchorIndex(ObjectId);
						}
					}
				}
			}

			// With replace-selection on and a non-empty range, the cell-end position is dropped
			// and the rest is deleted. The array uses the same layout as the selection ranges: one
			// range, then the start and end.
			if (id == 0) {
				if (start < end) {
					if (editor.getMainControl().getOptions().isReplaceSelection()) {
						if (end == SelectionUtil.getCellEnd(editor, start)) {
							end--;
						}
						if (start != end) {
							long[] items = new long[] {1, -1, start, end};
							editor.getActionHandler().removeRanges(editor, items, false);
						}
					}
				}

				String text = null;
				// State 0 inserts the clip's text with leading and trailing whitespace trimmed;
				// any other state inserts the whole clip. A shape view uses the shape helper in
				// both cases.
				if (handle.getState() == 0) {
					text = item.toString();
					text = trimWhitespace(text);
				}
				long inserted;
				if (handle.getState() == 0) {
					if (SelectionUtil.isShapeView(editor.getViewType())) {
						inserted = ShapeUtil.getHelper().insertText(editor, start, text);
					} else {
						inserted = ClipSession.ClipHelper.insertText(editor, start, text);
					}
				} else {
					if (SelectionUtil.isShapeView(editor.getViewType())) {
						inserted = ShapeUtil.getHelper().insertClip(editor, start, item);
					} else {
						inserted = ClipSession.ClipHelper.insertClip(editor, start, item);
					}
				}

				// end is recomputed from what was actually inserted, and zero or a negative count
				// ends the paste with no link.
				end = start + inserted;
				if (inserted <= 0) {
					range.setUpdating(false);
					return false;
				}

				// A temporary layout-cache mark at end is read back after cleanControlText, so len
				// reflects any change that call makes. For example, inserting 12 characters at 100
				// puts the mark at 112; if cleaning removes 2 of them, last becomes 110 and len
				// becomes 10.
				int index = doc.getLayoutCache().insert(end, false);
				ContentControls.cleanControlText(start, inserted, doc);

				long last = doc.getLayoutCache().getPosition(index);
				doc.getLayoutCache().removeMark(index);

				len = last - start;
				lastPosition = last;
			} else {
				Handler2 snode = item.getAssistant();
				if (snode instanceof ObjectNode) {
					((ObjectNode) snode).linkable = canLink;
				}

				// end is kept below the document limit at its position, and the handle is forced
				// to type 1 for the paste.
				if (end >= DocumentViewUtils.getLimit(doc, end)) {
					end--;
				}
				handle.setType(1);

				// The pasting-link option brackets the paste call. In a non-shape view the length
				// is measured from the caret dot after ClipSession finishes.
				AppOptions.setPastingLink(true);
				if (SelectionUtil.isShapeView(editor.getViewType())) {
					len = ShapeUtil.getHelper().pasteClip(editor, start, end, item, true);
				} else {
					if (EditorHelper.isEmbeddedType(editor.getViewType())) {
						ClipHelper.setPasteMode(1);
					}

					ClipSession.INSTANCE.paste(editor, item, new long[] {start, end});
					len = editor.getCaret().getDot() - start;
				}
				AppOptions.setPastingLink(false);
					
				if (len <= 0) {
					range.setUpdating(false);
					return false;
				}
			}
		} else if (id == 9) {
			if (end == SelectionUtil.getCellEnd(editor, start)) {
				end--;
			}
			if (start < end) {
				if (editor.getMainControl().getOptions().isReplaceSelection()) {
					// The selection is deleted unless start sits just before its paragraph end.
					long type = doc.getParagraphEnd(start);
					if (start != type - 1) {
						long[] items = new long[] {1, -1, start, end};
						editor.getActionHandler().removeRanges(editor, items, false);
					}
				}
			}

			// A start at a table start is moved one position on before the break is placed.
			if (TableHelper.isTableStart(start, doc)) {
				++start;
			}

			start = insertLineBreak(doc, start);

			len = 1;
			lastPosition = start + 1;

		}
		// The range always spans start to start+len. A range with status 0, or any id 9 range, is
		// added as new; any other range fires its edit command and overwrites its entry in table
		// 79 by entry id.
		range.setStart(start);
		range.setEnd(start+len);

		if(range.getStatus()==0||id==9){
		    comments.addRange(handle,range,false,null);                            
		}
		else {
		    doc.fireCommand(range.createEdit(true));	
		    doc.getDocument().updateEntry(79, range.getEntryId(), range);
		}
		range.setUpdating(false);
		return true;
	}

	/**
	 * At a paragraph start nothing is inserted and the index is returned unchanged. At a paragraph
	 * end nothing is inserted and index+1 is returned. Inside a paragraph a newline is inserted
	 * and index+1 is returned; for example, index 60 in a paragraph spanning 50..80 gives 61. In
	 * every case the level-1 attribute set is applied starting at the returned index.
	 */
	public static long insertLineBreak(DocumentModel doc, long index) {
		boolean atStart = index == doc.getParagraphElement(index).getStartOffset(doc);
		boolean atEnd = index == doc.getParagraphElement(index).getEndOffset(doc);
		long newIndex = index;
		String text = "\n"; //$NON-NLS$
		AttributeSet2 as = new AttributeSet2();
		if (atStart || atEnd) {
			if (atEnd) {
				++newIndex;
			}
		} else {
			doc.insertString(index, text, as);
			++newIndex;
		}
		AttrStyleManager manager = (AttrStyleManager) doc.getEditor();
		manager.setLevel(as, 1);
		doc.replaceAttributes(newIndex, text, new AttributeSet2(),
				as, -2);
		return newIndex;
	}

	/**
	 * Turns change tracking off when document-manager option 22 is disabled and restores it in the
	 * finally block. A clip from another source gets a new link entry before it is pasted with
	 * hyperlink attributes; a local clip reuses the document's hyperlink info.
	 */
	public static void pasteAsSuperLink(TextEditor editor) {
		AppContext2 mgr = editor.getMainControl();
		ClipItem item = mgr.getClipBoard().getClip(editor.getMainControl(), true);
		if (editor == null) {
			return;
		}
		DocumentModel doc = editor.getDocument();
		boolean can = doc.isTrackingEnabled();
		try {
			if (!mgr.getDocumentManager().isEnabled(22)) {
				doc.setTrackingEnabled(false);
			}
			CommentManager comments = (CommentManager) doc.getHandler(1);
			boolean local = ClipUtils.isLocalClip(item, doc.getActiveSheet().getData().getName());
			EntryFactory rep;
			if (!local) {
				rep = ClipUtils.getEntryFactory(item.getSourceObjectType());
				if (rep == null) {
					return;
				}
				// Handle id 6 is used here; state 0 builds a LinkRange in the source binder's
				// document model, and any other state lets the factory build the entry.
				ViewHandle handle = rep.createHandle(mgr, item, 6);
				NamedEntry entry = null;
				if (handle.getState() == 0) {
					entry = new LinkRange(mgr, ClipUtils.findDocumentModel(item.getSourceBinderName(),
							handle.getPageNo(), mgr), 0L, 3L, 6, null);
					entry.setAltName(handle.getDisplayName());
					doc.fireCommand(comments.insertEntry(entry));
				} else {
					entry = rep.createEntry(mgr, item);
				}
				if (entry == null)
					return;
				// The alternate name is emptied when the entry targets the active sheet itself.
				if (doc.getActiveSheet().getData().getName().equals(
						entry.getTargetName())) {
					entry.setAltName(""); //$NON-NLS$
				}
				if (entry instanceof ObjectLink) {
					doc.fireCommand(comments.insertEntry(entry));
				} else {
					doc.fireCommand(comments.insertRange((LinkRange) entry, true, null));
				}
				bd = new BorderState();
				bd.setSheetData(doc.getDocument());
				bd.init(mgr, 4, ""); //$NON-NLS$
				bd.setEntryId(entry.getEntryId());
				bd.setTitle("\u7c98\u8d34\u4e3a\u8d85\u94fe\u63a5"); //$NON-NLS$
				bd.setDescription("\u7c98\u8d34\u4e3a\u8d85\u94fe\u63a5"); //$NON-NLS$
				AttrStyleManager manager = (AttrStyleManager) doc.getEditor();
				ass = new AttributeSet2();
				manager.applyHyperlink(ass, bd);
				// Style 85 is applied, retained and registered only when a cell document's used
				// style ids do not already contain it; finding it there sets id to -1 and skips
				// all three calls.
				int id = manager.findStyleIndex(85);
				int[] ids = null;
				if (EditorHelper.isCellDocument(doc))
					ids = manager.getUsedStyleIds((CellRef) doc);
				if (ids != null) {
					for (int i = 0; i < ids.length; i++) {
						if (ids[i] != -1 && ids[i] == id) {
							id = -1;
							break;
						}
					}
				}
				if (id != -1) {
					manager.setStyle(ass, id);
					manager.retainStyle(id);
					manager.registerStyle(id);
				}
				// The caret positions before and after the paste become the start and end of a
				// LinkRange entry.
				long pos = editor.getCaretPosition();
				ClipSession.INSTANCE.paste(editor, item, null);
				if (entry instanceof LinkRange) {
					((LinkRange) entry).setStart(pos);
					((LinkRange) entry).setEnd(editor.getCaretPosition());
				}
			} else {
				// A local clip needs no new entry; the hyperlink attributes come from the
				// document's own data and the clip is pasted at the caret.
				bd = ClipUtils.getHyperlinkInfo(doc.getDocument());
				AttrStyleManager manager = (AttrStyleManager) doc.getEditor();
				ass = new AttributeSet2();
				manager.applyHyperlink(ass, bd);
				int id = manager.findStyleIndex(85);
				int[] ids = null;
				if (EditorHelper.isCellDocument(doc))
					ids = manager.getUsedStyleIds((CellRef) doc);
				if (ids != null) {
					for (int i = 0; i < ids.length; i++) {
						if (ids[i] != -1 && ids[i] == id) {
							id = -1;
							break;
						}
					}
				}
				if (id != -1) {
					manager.setStyle(ass, id);
					manager.retainStyle(id);
					manager.registerStyle(id);
				}
				ClipSession.INSTANCE.paste(editor, item, null);
			}
		} finally {
			doc.setTrackingEnabled(can);
		}
		// These clears run only after a normal finish; an early return inside the try leaves the
		// previous values in place.
		bd = null;
		ass = null;
	}

	/**
	 * Returns true, after showing message e10429, when a link entry carried by the clip conflicts
	 * with a handle already covering start..end. A clip with no binder, no source data or no
	 * entries is never blocked.
	 */
	public static boolean isPasteBlocked(TextEditor editor, ClipItem item, long start, long end) {
		if (editor != null && item != null) {
			// for a position inside an object, also check the position of its outermost parent
			if (TextEditUtil.getTypeBits(start) == 5764607523034234880L) {
				DocumentModel doc = editor.getDocument();
				if (EditorHelper.isEditableType(doc.getDocType())) {
					ISolidObject obj = TextFormatUtils.findSolidObjectAt(doc.getDocument(), start);
					if (obj != null) {
						while (obj.getParentObject() != null) {
							obj = (ISolidObject) obj.getParentObject();
						}
						long loc = doc.getPosition(obj.getPositionID());
						if (loc >= 0) {
							if (isPasteBlocked(editor, item, loc, loc)) {
								return true;
							}
						}
					}
				}
			}
			Vector exList = null, required = null;
			// A clip holding exactly one shape is replaced by that shape's own clip item before
			// its entries are read.
			if (item.getSourceObjectType() == 2) {
				ClipAssistant sprite = (ClipAssistant) item.getAssistant();
				if (sprite.getCount() == 1) {
					item = sprite.getItem(0).toClipItem();
				}
			}
			// A target document whose flag 80 count is below 1 never blocks the paste.
			int len = editor.getDocument().getDocument().getFlags(80);
			if (len < 1) {
				return false;
			}
			Document2 binder = item.getDataBinder();
			if (binder == null) {
				return false;
			}
			DoorData data = binder.getObject(item.getSourceSheetID()).copy();
			if(data==null){
				return false;
			}
			int len2 = data.getFlags(79);
			if (len2 < 1) {
				return false;
			}
			// 判断是否有重叠
			CommentManager comments = (CommentManager) editor.getDocument().getHandler(1);
			exList = comments.getHandles(start, end, 1);
			required = new Vector(0);
			// Every NamedEntry in the source's table 79 becomes a required entry; when the source
			// binder is open, it is attached so later lookups can resolve through it.
			for (int i = 0; i < len2; i++) {
				Object obj = data.getEntry(79, i);
				if (obj instanceof NamedEntry) {
					required.add(obj);
					if(item.getSourceBinderName()!=null){
						Document2 tempBinder = editor.getMainControl().getDocumentManager().findBinder(item.getSourceBinderName());
						if (tempBinder != null) {
							((NamedEntry) obj).attachBinder(tempBinder);
						}
					}
				}
			}
			if (hasConflictBetween(binder.getOwnerContext(), exList, required)) {
				MessageBox.show("e10429"); //$NON-NLS$
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compares the handles found at loc with the entries lying in handleStart..handleEnd, and
	 * shows message e10429 when any pair conflicts.
	 */
	public static boolean checkOverlapConflict(DocumentModel doc, long handleStart, long handleEnd, long loc) { 
		CommentManager comments = (CommentManager) doc.getHandler(1); 
		Vector exList = comments.getHandles(loc, loc, 1);  //查找当前光标位置相关超链接
		Vector required = comments.getEntries(doc.getDocument(), handleStart, handleEnd - handleStart);

		if (hasConflictBetween(doc.getActiveSheet().getData().getOwnerContext(), exList, required)) {  //是否冲突判断
			MessageBox.show("e10429"); //$NON-NLS$
			return true;
		} else {
			return false;
		}
	}

	/**
	 * An empty or null list on either side means no conflict. Otherwise every existing ViewHandle
	 * is paired with every required NamedEntry, and the first conflicting pair stops the search.
	 */
	private static boolean hasConflictBetween(AppContext2 mgr, Vector exList,
			Vector required) {
		if (exList == null || exList.size() < 1 || required == null || required.size() < 1) {
			return false;
		}
		int len = required.size();
		for (int i = exList.size() - 1; i >= 0; i--) {
			for (int j = 0; j < len; j++) {
				if (isConflicting(mgr, (ViewHandle) exList.get(i), 
						(NamedEntry) required.get(j))) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isConflicting(AppContext2 mgr, ViewHandle exHandle,
			NamedEntry handle) {
		Document2 def_binder = mgr.getDocumentManager().findBinder(exHandle.getDisplayName());
		
		// When the handle's display name is the very same String object as the entry's owner
		// binder name and the kinds match, a kind of 129 or more is a conflict straight away.
		if(exHandle.getDisplayName() == handle.getOwnerBinderName() && exHandle.getLinkKind() == handle.getOwnerKind()){
			if(exHandle.getLinkKind() >= 129){
				return true;
			}
		}
		
		if (def_binder != null) {
			// Walks the link graph: any source of exHandle equal to the entry is a conflict;
			// otherwise each handle that references that source is checked recursively, skipping
			// exHandle itself. The first non-empty source list settles the result.
			NamedEntry[] refedHandles = def_binder.getLinkManager().getSources(exHandle);
			if (refedHandles != null && refedHandles.length > 0) {
				int len = refedHandles.length;
				for (int k = 0; k < len; k++) {
					if (refedHandles[k].equals(handle)) {
						return true;
					} else {
						ViewHandle[] refedRefHandles = 
							def_binder.getLinkManager().getReferences(refedHandles[k]);
						if (refedRefHandles != null
								&& refedRefHandles.length > 0) {
							int rlen = refedRefHandles.length;
							for (int r = 0; r < rlen; r++) {
								if (refedRefHandles[r] == exHandle) {
									continue;
								}
								if(isConflicting(mgr, refedRefHandles[r],
										handle)){
									return true;
								}
							}
						}
					}
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Finds the LinkRange named by the character attributes at end and, if it has exactly two
	 * markers, moves them to end and end+1.
	 */
	public static void updateRangeMarkers(DocumentModel doc, long begin, long end) {
		if (doc == null) {
			return;
		}
		
		DoorData data = doc.getDocument();
		AttrStyleManager _level_ = (AttrStyleManager) doc.getEditor();
		int state = _level_.getEntryIndex(doc.getCharElement(end).getAttributeIndex());
		Object ast = data.getEntry(79, state);
		if (!(ast instanceof LinkRange))
			return;
		Vector val = ((LinkRange) ast).getMarkers();
		if (val == null || val.size() != 2)
			return;

		doc.getMarkerTable().setMarker((Integer) val.get(0), end);
		doc.getMarkerTable().setMarker((Integer) val.get(1), end + 1);
	}

	public static void setPasteBusy(boolean b) {
		running = b;
	}

	public static boolean getPasteBusy(){
		return running;
	}

	public static void setCurrentObject(ISolidObject obj) {
		node = obj;
	}

	public static ISolidObject getCurrentObject() {
		return node;
	}

	public static void setEnabled(boolean b) {
		enabled = b;
	}

	public static boolean getEnabled(){
		return enabled;
	}

	public static void setLastPosition(long pos) {
		lastPosition = pos;
	}

	public static long getLastPosition() {
		return lastPosition;
	}

	/**
	 * Grants the clipboard item both copy-doc-text and paste-link rights only when every check
	 * passes; any failed check simply returns and leaves both flags as they were.
	 */
	public static void markPasteLinkable(TextEditor editor, ClipItem item) {
		if (editor == null || item == null)
			return;
		if(editor.getContentHolder()!=null&&editor.getContentHolder().isEditing()){
			return;
		}
		Handler2 assistant = item.getAssistant();
		if (!(assistant instanceof ObjectNode))
			return;
		int[] loc = ((ObjectNode) assistant).getMarks();
		if (loc == null)
			return;
		DocumentModel doc = editor.getDocument();
		// The item's two marks resolve to the copied span. A span ending at the document limit
		// loses its last position, and a span that then collapses is rejected.
		long begin = ((WpDocument) doc).getLayoutCache().getPosition(loc[0]);
		long end = ((WpDocument) doc).getLayoutCache().getPosition(loc[1]);
		if (end == DocumentViewUtils.getLimit(doc, end)) {
			end--;
			if (begin == end) {
				return;
			}
		}

		Handler2 as = item.getAssistant();
		if (as instanceof ObjectNode){
			ObjectNode snode = (ObjectNode) as;
			// The active text box is recorded on the item before the box-content check, so it is
			// stored even when that check ends the method.
			snode.solidObject = ClipUtils.getActiveTextBox(editor
					.getMainControl());
			if (snode.solidObject != null) {
				item.setCopyTextBox(snode.solidObject);
			}
			if(snode.isBoxContent()){
				return ;
			}
		}

		if (begin >= end) {
			return;
		}

		if (!isPasteAllowed(editor.getViewType())) {
			return;
		}

		if (LinkRemover.isSplitSelection(doc, begin, end - begin)) {
			return;
		}
		if (!BorderResolver.canPasteLink(editor, begin, end)) {
			return;
		}
		
		if(SheetFormulaUtil.isEditingFormula()){
			return;
		}
		
		item.setCopyDocText(true);
		item.setCanPasteLink(true);
	}

	/**
	 * Called for an edit of start..start+length. It leaves the clip alone for temporary-service
	 * documents, locked documents, clips without copied doc text, and clips copied from another
	 * sheet or binder.
	 */
	public static void invalidatePasteLink(AppContext2 ctx, DocumentModel doc, long start, long length) {
		if(doc.getUserData("service_for_temp")!=null){
			return;
		}
		try{
			if(doc.isLocked()){
				return ;
			}
			ClipItem clip = ctx.getClipBoard().getClip(ctx);
			if (doc == null || clip == null || !clip.getCopyDocText() || doc.getActiveSheet() == null)
			return;
			if (doc.getActiveSheet().getSheetId() != clip.getSourceSheetID()
					|| !doc.getActiveSheet().getData().getName().equals(clip.getSourceBinderName()))
			return;
			long begin = 0;
			long end = 0;
			// The copied span comes from the marks of an ObjectNode assistant, or from those of a
			// shape clip holding exactly one shape.
			if (clip.getAssistant() instanceof ObjectNode) {
			ObjectNode node = (ObjectNode) clip.getAssistant();
			if(node.getMarks()!=null){
				begin = ((WpDocument) doc).getLayoutCache().getPosition(
						node.getMarks()[0]);
				end = ((WpDocument) doc).getLayoutCache().getPosition(
						node.getMarks()[1]);	
				}
			}else if(clip.getAssistant() instanceof ClipAssistant){
				ClipAssistant sprite = (ClipAssistant) clip.getAssistant();
				if (sprite.getCount() == 1) {
					ClipItem shapeClip = sprite.getItem(0).toClipItem();
					if(shapeClip!=null){
						if(shapeClip.getAssistant()!=null){
							ObjectNode node = (ObjectNode) shapeClip.getAssistant();	
							if(node.getMarks()!=null){
								begin = ((WpDocument) doc).getLayoutCache().getPosition(
										node.getMarks()[0]);
								end = ((WpDocument) doc).getLayoutCache().getPosition(
										node.getMarks()[1]);	
							}
						}
					}
				}
			}
			
			// The && pairs bind first, so the clip is disabled when the edit covers the whole span
			// or when either mark resolves to -1. For example, a span of 100..120 with an edit at
			// 95 of length 30 disables it.
			if(begin>=start&& end <= start+length||begin==-1||end==-1){
			clip.setCanPasteLink(false);
			ClipUtils.setPasteLinkEnabled(ctx,false);
			return;
			}

			// During continuous editing, an edit that only overlaps part of the span keeps the
			// clip pasteable.
			if(ctx.continuousEdit){
			return;	
			}
			// Otherwise, an edit boundary strictly inside the span disables it. For example, a
			// span of 100..120 with an edit at 110 of length 5 disables it, while an edit at 90 of
			// length 5 does not.
			if((start>begin&&start<end) || (start+length>begin&&start+length<end)){
			clip.setCanPasteLink(false);
			ClipUtils.setPasteLinkEnabled(ctx,false);
			}
		}catch(Exception e){
			return;
		}
	}

	/**
	 * Editable types and view kinds 8 through 14 allow a paste; every other kind refuses it.
	 */
	public static boolean isPasteAllowed(int kind) {
		if (EditorHelper.isEditableType(kind)) {
			return true;
		} else if (kind == 12
				|| kind == 13 || kind == 14
				|| kind == 8 || kind == 9
				|| kind == 10 || kind == 11){
			return true;
		} 
		return false;
	}

	/**
	 * Type 9 also accepts a positive flag 86 count; every type accepts a positive flag 79 count.
	 */
	public static boolean hasPasteSource(DocumentModel doc, int type) {
		DoorData data = doc.getDocument();
		if (type == 9) {
			if (data.getFlags(86) > 0) {
				return true;
			}
		}
		if (data.getFlags(79) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Scans table 79 for a LinkRange whose object id equals the object's; a null object is never
	 * linked.
	 */
	public static boolean isObjectLinked(DocumentModel doc, ISolidObject object) {
		if (object != null) {
			DoorData data = doc.getDocument();
			int len = data.getFlags(79);
			for (int i = 0; i < len; i++) {
				Object obj = data.getEntry(79, i);
				if (obj instanceof LinkRange) {
					if (((LinkRange) obj).getObjectId() == object.getObjectID())  
						return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Leading spaces and tabs are removed, and trailing spaces, tabs and newlines are removed; a
	 * leading newline stays. For example, "  ab\n" gives "ab", and "   " gives an empty string.
	 * The leading loop never consumes the last character, and the trailing loop stops at the
	 * leading cut.
	 */
	public static String trimWhitespace(String str) {
		int len = str.length();
		int tl = 0;
		int tj = len;
		char[] ca = str.toCharArray();
		for (int i = 0; i < len - 1; i++) {
			if (ca[i] == 0x20 || ca[i] == 0x09) {
				++tl;
			} else
				break;
		}
		for (int j = len - 1; j >= tl; j--) {
			if (ca[j] == 0x20 || ca[j] == 0x09 || ca[j] == 0x0A) {
				--tj;
			} else
				break;
		}

		if(tl != 0 || tj != len){
			str = str.substring(tl, tj);
		}
		return str;
	}

	/**
	 * Null editors and view types 12 to 14 are ignored. An editor is added only when it has a
	 * container and is not already in the list.
	 */
	public static void registerView(TextEditor editor) {
		if (editor == null || editor.getViewType() == 12
				|| editor.getViewType() == 13
				|| editor.getViewType() == 14) {
			return;
		}
		if (views == null) {
			views = new Vector(0);
		}
		if (editor.getContainer() != null
				&& !views.contains(editor)) {
			views.add(editor);
		}
	}

	/**
	 * Refreshes every registered editor from last to first, then empties the list.
	 */
	public static void releaseViews() {
		if (views == null || views.size() <= 0)
			return;
		for (int i = views.size() - 1; i >= 0; i--) {
			if (views.get(i) != null) {
				((TextEditor) views.get(i)).refresh();
			}
		}
		views.clear();
	}

	public static void clearViews() {
		if (views != null)
			views.clear();
	}

	public static BorderState getLinkDialog() {
		return bd;
	}

	public static AttributeSet2 getPasteSelection() {
		return ass;
	}

	/**
	 * Merges the given sprms with the raw attributes of the hyperlink set and removes four codes.
	 * It needs ass to be non-null, which holds only while pasteAsSuperLink is running.
	 */
	public static AttributeSet2 createShortSelection(short[] sprms, DocumentModel doc) {
		sprms = SprmUtil.merge(sprms, ass.getRawAttributes(doc));
		sprms = SprmUtil.remove(sprms, -301);
		sprms = SprmUtil.remove(sprms, -300);
		sprms = SprmUtil.remove(sprms, -299);
		sprms = SprmUtil.remove(sprms, -303);

		return new AttributeSet2(sprms);
	}

	/**
	 * Needs views to be non-null; a later registerView creates a new list.
	 */
	public void disposeViews() {
	    views.clear();
	    views=null;	    
	}


}
