/*
 * Keeps JalsaLio text in step with selection and edits. On each new selection, caretUpdate applies
 * style 2 at the type-15 mark under the anchor when its paragraph is kind 1. Inside a JalsaLio
 * object it then marks visible one-character leaves of the paragraph as dirty when the selection
 * covers them and clears the flag on the rest. onInsert and onRemove go through
 * updateJalsaLioLayout, which resets the edited text's attributes and restyles the surrounding
 * mark. All state is static, so every instance shares it.
 */
package app.layout4;

import emo.doors.AttrTable;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.attrs.TextLeaf;
import app.api.edit.listener.CellEditorInterface;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.doc.model.TextRun;
import app.doc.util.EditEvent;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.SelectionUtil;
import shape.undo.ShapePropertyAction;
import app.shape.draw.TextFormatUtils;
import app.shape.edit.ShapeController;
import app.sheet.task.AttrRangeTask;
import app.sheet.task.SetAttrTask;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import text.lookup.ShortPairTable;

/**
 * JalsaLio 文本监听器。
 * <p>
 * 通过 CellEditorInterface 接口监听选择变化事件，
 * 通过 TextEventListener 接口监听插入/删除事件，
 * 并据此更新 JalsaLio 文本的标记与节点样式。
 * </p>
 */
public class JalsaLioSync implements CellEditorInterface, TextEventListener {

	/**
	 * Set while this class changes text itself, so the insert and remove handlers ignore those
	 * edits.
	 */
	private static boolean updating;
	/**
	 * Read only by flushPending, which returns at once while either is null; reset clears both.
	 */
	private static DocumentModel cachedModel;
	private static TextEditor cachedDocument;
	/**
	 * Span of the selected JalsaLio text, widened to whole leaves; -1 when unset.
	 */
	private static long jalsaLioStart = -1;
	private static long jalsaLioEnd = -1;
	/**
	 * Lower end of the selection. For a caret at the end it moves back one character unless it
	 * sits at the paragraph start.
	 */
	private static long anchorPos = -1;

	/**
	 * 处理选择变化事件。当选区改变时，同步 JalsaLio 对象的脏标记状态，
	 * 有变化时刷新编辑器。
	 */
	@Override
	public void caretUpdate(EditEvent evt) {
		long start = evt.getStartIndex();
		long end = evt.getEndIndex();
		// An unchanged selection is ignored until reset or resetRange sets the bounds to -1.
		if (lastStart == start && lastEnd == end) {
			return;
		}
		// flushPending first handles any pending outline styling; it returns false on every path,
		// so processing continues.
		if (flushPending()) {
			return;
		}
		lastStart = start;
		lastEnd = end;
		TextEditor doc = evt.getEditor();
		DocumentModel model = doc.getDocument();
		anchorPos = (lastStart < lastEnd ? lastStart : lastEnd);
		updating = true;
		
		CellFormat niu = model.getEditor();
		TextRun atrun = null;
		if(lastStart != lastEnd) {
			atrun = model.getParagraphElement(anchorPos);
		}else {
			// For a caret at the end, the paragraph before the caret is examined, but the anchor
			// never moves past its paragraph start.
			boolean es = doc.getCaret().isAtEnd();
			if(es) {
				
				long paraStart = model.getParagraphStart(anchorPos);
				anchorPos = anchorPos == paraStart ? anchorPos : anchorPos - 1;
					
			}
			atrun = model.getParagraphElement(anchorPos);
		}
		
		// Kind 1 paragraphs get style value 2 over the type-15 mark at the anchor.
		int isSma = atrun == null ? -1 : niu.getNodeKind(atrun);
		if(isSma == 1) {
			applyJalsaLioStyle(doc, model, anchorPos, 2);
		}
		
		updating = false;
		long type = SelectionUtil.getObjectType(doc, lastStart);
		// Object types below this threshold end processing and keep lastStart and lastEnd.
		if (type < 5764607523034234880L) {
			return;
		}
		ISolidObject obj = TextFormatUtils.findObject(model.getContainer(), lastStart);
		if (obj == null || !obj.isJalsaLio()) {
			return;
		}
		jalsaLioStart = (lastStart < lastEnd ? lastStart : lastEnd);
		jalsaLioEnd = (lastStart < lastEnd ? lastEnd : lastStart);
		TextRun run = model.getLeafElement(jalsaLioStart);
		TextRun end2Run = model.getLeafElement(jalsaLioEnd);
		// Widens the span to the start of the first leaf and the end of the last.
		if (run != null && end2Run != null) {
			jalsaLioStart = run.getStart(model);
			jalsaLioEnd = end2Run.getEnd(model);
		}
		long pos = model.getParagraphStart(lastStart);
		long end2 = model.getParagraphEnd(lastStart);
		// Recording is switched off for the dirty-flag changes and restored in finally, even when
		// a step throws.
		boolean tags = model.isRecording();
		model.setRecording(false);
		boolean changed = false;
		try {
			long min = Math.min(lastStart, lastEnd);
			long max = Math.max(lastStart, lastEnd);
			while (pos < end2) {
				TextLeaf rp = (TextLeaf) model.getLeafElement(pos);
				long e = rp.getEnd(model);
				int sl = niu.getVisibleLevel(rp);
				// Only visible leaves exactly one character long take the flag; longer ones are
				// skipped whole.
				if (e - pos != 1 || sl <= 0) {
					pos = e;
                    continue;
                }
				// Example: with a caret at 5, leaf [5,6) is covered and [4,5) is not. With a
				// selection from 3 to 7, [6,7) is covered and [7,8) is not, because max 7 <= pos
				// 7.
				boolean dirty = rp.isDirty();
				// 选区不覆盖该元素时清除标记，否则设置标记
				if ((min != max && (min >= e || max <= pos)) || (min == max && (min >= e || min < pos))) {
					if (dirty) {
						rp.setDirty(false);
						// Each flip fires a change event for just that leaf, and changed asks for
						// a single refresh at the end.
						model.fireChangedUpdate(model.createNode(model, pos, e - pos, 4, 0));
						changed = true;
					}
				} else {
					if (!dirty) {
						rp.setDirty(true);
						model.fireChangedUpdate(model.createNode(model, pos, e - pos, 4, 0));
						changed = true;
					}
				}
				pos = e;
			}
		} finally {
			model.setRecording(tags);
		}
		if (changed) {
			doc.refresh();
		}
		// The returns at the object-type and JalsaLio checks skip this reset and keep lastStart
		// and lastEnd, so the check above skips a repeated identical selection. After this reset,
		// the same selection is processed again.
		reset();
	}

	/**
	 * 将指定样式值应用于轮廓节点处的文本属性。
	 * 
	 * @param td 文本编辑器
	 * @param model 文档模型
	 * @param pos 轮廓节点位置
     * @param styleValue 样式值
	 * @return 如果应用成功返回 true，未找到节点返回 false
	 */
	private static boolean applyJalsaLioStyle(TextEditor td, DocumentModel model, long pos, int styleValue) {
		// Handler 0 is cast to MarkManager, and nothing changes when no type-15 mark lies at pos.
		// Otherwise the style for styleValue covers pos up to the mark end. The leaf at pos is
		// then cleared with applying set, which isApplying reports meanwhile.
		MarkManager mgr = (MarkManager) model.getHandler(0);
		ShapeElement node = mgr.findTypedMarkAt(pos, 15);
		if (node == null) {
			return false;
		}
		model.isRecording();
		long end = node.getEndOffset(model);
		AttributeSet2 sas = new AttributeSet2();
		model.getEditor().fillStyle(sas, styleValue);
		model.applyAttributes(pos, end - pos, sas);
		applying = true;
		EditorHelper.clearRange(td, pos, model.getLeafElement(pos).getEnd(model) - pos);
		applying = false;
		return true;
	}

	private static boolean applying;

	/**
	 * 判断当前是否正在应用 JalsaLio 样式。
	 * 
	 * @return 正在应用返回 true，否则返回 false
	 */
	public static boolean isApplying() {
		return applying;
	}

	/**
	 * 处理缓存的待处理状态：必要时对轮廓节点应用样式，然后重置状态。
	 * 
	 * @return 始终返回 false
	 */
	public static boolean flushPending() {
		// Needs both cached references, a caret and a CellFormat. If the paragraph at anchorPos is
		// kind 2, or failing that the one at the retry position, style value 1 is applied there
		// before all state is reset.
		if (cachedModel == null || cachedDocument == null || cachedDocument.getCaret() == null) {
			return false;
		}
		if (cachedModel.getEditor() == null) {
			return false;
		}
		updating = true;
		CellFormat format = cachedModel.getEditor();
		TextRun sel = null;
		long pos = anchorPos;
		// With no anchor, sel stays null and the retry below is skipped.
		boolean outline = (anchorPos == -1 ? false : ((sel = cachedModel.getParagraphElement(pos)) == null ? -1 : format.getNodeKind(sel)) == 2);
		if (!outline && sel != null) {
			// Example: an anchor at 10 in a paragraph starting at 4 retries at 9, while an anchor
			// at 4 retries at 4.
			pos = (cachedModel.getParagraphStart(anchorPos) < anchorPos ? anchorPos - 1 : anchorPos);
			sel = cachedModel.getParagraphElement(pos);
			outline = (sel == null ? -1 : format.getNodeKind(sel)) == 2;
		}
		if (outline) {
			applyJalsaLioStyle(cachedDocument, cachedModel, pos, 1);
		}
		jalsaLioEnd = Math.min(cachedModel.getParagraphEnd(jalsaLioStart), jalsaLioEnd);
		updating = false;
		reset();
		return false;
	}

	/**
	 * 重置 lastStart 和 lastEnd。
	 */
	public void resetRange() {
        // Clears the shared selection, so the next caretUpdate runs even for the same range.
        lastStart = -1;
        lastEnd = -1;
	}

	/**
	 * 重置所有状态字段。
	 */
	public static void reset() {
		// Also drops the cached model and editor, so the next flushPending returns at once.
		anchorPos = -1;
        jalsaLioStart = -1;
        jalsaLioEnd = -1;
        lastStart = -1;
        lastEnd = -1;
		cachedModel = null;
		cachedDocument = null;
	}

	/**
	 * 处理文本插入事件（类型为 128 的事件除外）。
	 * 
	 * @param evt 文本插入事件
	 */
	@Override
	public void onInsert(TextEvent evt) {
		if (evt.getType() == 128) {
			return;
		}
		// Edits made while updating come from this class and are not processed again.
		if (!updating) {
			updateJalsaLioLayout(evt, true);
		}
	}

	/**
	 * 处理文本删除事件。
	 * 
	 * @param evt 文本删除事件
	 */
	@Override
	public void onRemove(TextEvent evt) {
		if (!updating) {
			updateJalsaLioLayout(evt, false);
		}
	}

	/**
     * 无操作。
     * 
     * @param evt 文本事件
     */
	@Override
	public void onBeforeChange(TextEvent evt) {
	}

	/**
     * 无操作。
     * 
     * @param evt 文本事件
     */
	@Override
	public void onAfterChange(TextEvent evt) {
	}

	/**
	 * 文本插入或删除后，更新受影响文本的属性以及所在轮廓节点的样式。
	 * 
	 * @param evt 文本事件
	 * @param fromInsert 由插入事件调用时为 true
	 */
	private void updateJalsaLioLayout(TextEvent evt, boolean fromInsert) {
		long offset = evt.getOffset();
		DocumentModel model = evt.getDocument();
		// Stops while the model's input state is active, or when the leaf at the offset has
		// visible level Integer.MIN_VALUE.
		if (model.getInputState() != null && model.getInputState().isActive()) {
			return;
		}
		TextRun rp = model.getLeafElement(offset);
		CellFormat format = model.getEditor();
		if (format.getVisibleLevel(rp) == Integer.MIN_VALUE) {
			return;
		}
		boolean sa = model.isJalsaLioText();
		// In JalsaLio text, unless the shape selection is changing, defaults are applied when
		// keepFormat is off. They go to one character at offset and its leaf, and for inserts to
		// the following leaves. Then a single selected type-4 object is marked as text-changed
		// through a ShapePropertyAction command.
		if (sa) {
			IShapeMediator mediator = model.getView().getFrame().getDrawPane().getMediator();
			ShapeController ctrl = (ShapeController) mediator;
			boolean selectionChanged = ctrl.isSelectionChanging();
			if (selectionChanged) {
				return;
			}
			long len = evt.getLength();
			boolean isInsertMode = evt.getType() == 1 ? true : false;
			AttributeSet2 sas = new AttributeSet2();
			if(model.getTextOptions() != null && !model.getTextOptions().keepFormat) {
				format.fillDefaults(sas, 0);
			}
			model.fireCommand(new SetAttrTask(model, offset, 1L, sas, false));
			TextLeaf r = (TextLeaf) rp;
			r.applyAttributes(sas, model.getContainer());
			if (isInsertMode) {
				long end = r.getEnd(model);
				// Walks leaves up to offset + len and stops at a leaf that ends where it starts.
				// Example: inserting 4 characters at 10 with leaves [8,11) and [11,14) also
				// updates [11,14), then ends at 14.
				while (end < offset + len) {
					TextRun ppRun = model.getLeafElement(end);
					long pEnd = ppRun.getEnd(model);
					if (pEnd == end) {
						break;
					}
					((TextLeaf) ppRun).applyAttributes(sas, model.getContainer());
					end = pEnd;
				}
			}
			ISolidObject[] select = mediator.getSelectedObjects();
			// A single selected group is replaced by its own selected members.
			if (select != null && select.length == 1 && select[0].isGroup()) {
				select = select[0].getSelectedObjects();
			}
			if (select != null && select.length > 0 && select[0].getJalsaLio_NodeType() == 4) {
				ISolidObject obj = select[0];
				// The flag is read before setJalsaLioChangeText, so the action receives both the
				// old and the new value.
				int flag = obj.getJalsaLioFlag();
				obj.setJalsaLioChangeText(true);
				model.fireCommand(new ShapePropertyAction(obj, flag, obj.getJalsaLioFlag(), 3));
			}
		}
		long pos = model.getParagraphStart(offset);
		boolean done = false;
		TextRun rp0 = model.getParagraphElement(offset);
		int kind = format.getNodeKind(rp0);
		// Inside JalsaLio text, any insert into a paragraph with kind > 0 qualifies. Outside it,
		// only removals in kind 1 qualify, plus kind 2 when the character at offset is not a
		// space.
		boolean myItem = (kind > 0 && sa && fromInsert)
				|| (kind == 1 && !sa && !fromInsert);
		long tp = offset;
		char curr = model.getCharAt(offset);
		if (!myItem && !sa && kind == 2 && curr != ' ') {
			myItem = true;
		}
		// When nothing qualified in JalsaLio text, the paragraph element one character back is
		// tested, and offset - 1 is then used to find the mark.
		if (sa && !myItem && offset > pos) {
			TextRun rp1 = model.getParagraphElement(offset - 1);
			myItem = (rp1 == null ? 0 : format.getNodeKind(rp1)) > 0;
			tp = offset - 1;
			if (myItem) {
				rp0 = rp1;
			}
		}
		if (myItem) {
			MarkManager mgr = (MarkManager) model.getHandler(0);
			// Restyles the whole type-15 mark with style 0 as a command, then writes the same raw
			// attributes into the paragraph element's own set.
			ShapeElement node = mgr.findTypedMarkAt(tp, 15);
			if (node != null) {
				long end = node.getEndOffset(model);
				AttributeSet2 sas = new AttributeSet2();
				long sp = node.getStartOffset(model);
				format.fillStyle(sas, 0);
				model.fireCommand(AttrRangeTask.create(model, sp, end - sp, sas));
				short[] attrs = sas.getRawAttributes(null);
				AttrTable at = model.getAttrTable();
				int font = model.getContainer().getIndex();
				// 属性数组按三个一组：键和两个值的部分
				for (int i = 0; i < attrs.length; i += 3) {
					short js = attrs[i];
					int k2 = ShortPairTable.combineValue(attrs[i+1], attrs[i+2]);
					((FtRangeAttr) rp0).updateAttributes(at, at.setAttribute(268435470, ((FtRangeAttr) rp0).getAttrIndex(), js, k2), font, font);
				}
				done = true;
			}
		}
		// Reset runs only when a mark was restyled; otherwise the remembered selection stays.
		if (done) {
			reset();
		}
	}

	/**
	 * Last handled selection, shared by all instances. Both start at 0, so a caret at offset 0 is
	 * ignored until a reset sets them to -1.
	 */
	private static long lastStart = 0;
	private static long lastEnd = 0;

}
