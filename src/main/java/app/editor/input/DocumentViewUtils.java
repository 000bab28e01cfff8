package app.editor.input;

import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.SelectionGuard;
import app.contentcontrol.ShapeElement;
import app.doc.util.CompositionState;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.layout.page.ContainerNode;
import app.layout.page.ShapeNode;
import app.style2.TextEditUtil;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayout3;
import app.text.layout3.RulerIndentMarker;
import app.text.run.CaretState;
import app.view.ZoomView;
import doc.api.DocumentModel;
import doc.api.TextRun;
import emo.system.ErrorLog;
import java.text.BreakIterator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public final class DocumentViewUtils extends EditorHelper {
	private static boolean quotePending;
	private static boolean debugEnabled;
	private static boolean autoScroll = true;
	public static boolean insertMode;
	public static boolean editLockFlag;
	public static boolean blockFlagN;
	public static boolean strictMode;
	public static boolean caretMoveFlag;
	public static boolean autoCorrectFlag;
	public static boolean autoSave;
	public static boolean autoFixedFlag;
	public static boolean editAllowed = true;
	private static HashMap cache = new HashMap();
	private static int backgroundSetting = -1;
	private static Vector history = new Vector();

	public static final long findWordStart(TextEditor editor, long offset) {
		DocumentModel model = editor.getModel();
		long originalOffset = offset;
		// At the start of a run that does not start the range, look at the previous character
		if(offset == model.getRunAt(offset).getStart(model) && offset != getRangeStart(model, offset)) {
			offset -= 1L;
		}

		long searchOffset = offset;
		TextRun run = model.getRunAt(offset);
		// The error is only logged; execution goes on, and run.getStart below will throw when no
		// run exists here.
		if(run == null) {
			ErrorLog.log(new Exception("\u6307\u5b9aoffset\u5904\u65e0\u6bb5\u843d\u5b58\u5728\u3002"));
		}

		long runStart = run.getStart(model);
		// The text is clipped to whichever ends first, the run or the enclosing range, so word
		// breaks never cross a range end.
		String text = model.getText(runStart, Math.min(run.getEnd(model), getRangeEnd(model, offset)) - runStart);
		if(text != null && text.length() > 0) {
			BreakIterator wordIterator = BreakIterator.getWordInstance();
			wordIterator.setText(text);
			int index = (int)(offset - runStart);
			// BreakIterator.last() equals the text length; clamping keeps index on the final
			// character when offset sits at or past the clipped run end.
			if(index >= wordIterator.last()) {
				index = wordIterator.last() - 1;
			}

			// If the character just before index opens a new run, step back one so the boundary
			// search stays inside the current word.
			wordIterator.following(runStart + index == model.getRunAt(runStart + index).getStart(editor.getModel()) ? index : index - 1);
			offset = runStart + wordIterator.previous();
			if(isRangeUniform(model, offset, searchOffset) && offset != ActionTarget.getWordBoundary(editor, offset)) {
				// The recursive result is discarded; offset keeps the value found by this call.
				findWordStart(editor, offset);
			}
		}

		Anchor anchor = LayoutUtils.anchorAt((DocumentView)editor, originalOffset);
		CaretState caret = editor.getCaret();
		RulerIndentMarker originalItem = PageLayout3.getInstance().findItemAtPosition(anchor, originalOffset, caret.getBoundFlag());
		RulerIndentMarker foundItem = PageLayout3.getInstance().findItemAtPosition(anchor, offset, caret.getBoundFlag());
		List items = PageLayout3.getInstance().collectItemsAt(anchor, offset, model, true);
		// A marker at the original caret position pushes the result to that marker's end, never
		// earlier.
		if(originalItem != null) {
			long itemEnd = originalItem.getEnd(model);
			offset = offset < itemEnd ? itemEnd : offset;
		}

		if(foundItem != null && originalItem == null) {
			offset = adjustOffset(editor, foundItem.getEnd(model));
		}

		if(items != null && !items.isEmpty() && foundItem == null && originalItem == null) {
			RulerIndentMarker item = PageLayout3.getInstance().findItemAtPosition(anchor, offset, true);
			if(item != null) {
				long itemStart = item.getStart(model);
				long itemEnd = item.getEnd(model);
				// When the caret sat exactly at a marker's start, the word search restarts from
				// the marker's end instead of clamping.
				if(originalOffset == itemStart) {
					offset = findWordStart(editor, item.getEnd(model));
				}
				else {
					offset = offset > itemEnd ? itemEnd : offset;
				}
			}
		}

		return offset;
	}

	public static long getSegmentBound(TextEditor editor, boolean start) {
		DocumentModel model = editor.getModel();
		long selectionStart = editor.getSelectionStart();
		long kind = TextEditUtil.getKind(selectionStart);
		long bound;
		// The kind values select the container: one for table runs, the other for frame runs; any
		// other kind uses the plain start or end lookup on the model.
		if(kind == 0x1000000000000000L) {
			TextRun run = model.getTableRunAt(selectionStart);
			bound = start ? run.getStart(model) : run.getEnd(model);
		}
		else if(kind == 2305843009213693952L) {
			TextRun run = model.getFrameRunAt(selectionStart);
			bound = start ? run.getStart(model) : run.getEnd(model);
		}
		else {
			bound = start ? model.getStartOf(selectionStart) : model.getEndOf(selectionStart);
		}

		return bound;
	}

	public static void cancelPendingOps(TextEditor editor) {
		CompositionState state = editor.getComposer().getState();
		// Stopping the worker comes before clearing pending and committing, so no animation step
		// runs against a half-committed state.
		if(state.isActive()) {
			state.setActive(false);
			ActionTarget.getPlayer(editor).getAnimator().getController().getWorker().stop();
			state.setPending(false);
			state.commit();
			editor.refresh();
		}
	}

	public static void applyToSelection(String text, TextEditor editor, boolean flag1, boolean flag2) {
		insertText(text, editor, flag1, flag2, editor.getSelectionStart(), editor.getSelectionEnd(), false);
	}

	public static void applyToRange(String text, TextEditor editor, boolean flag1, boolean flag2, long start, long end) {
		insertText(text, editor, flag1, flag2, start, end, false);
	}

	public static boolean canEditRange(TextEditor editor, long[] range, int mode) {
		if(range == null) {
			// With no range given, the current selection is used: element 0 is set to 1 and
			// elements 2 and 3 carry start and end, matching how range[2] and range[3] are read
			// below.
			long[] selection = new long[4];
			selection[0] = 1L;
			selection[2] = editor.getSelectionStart();
			selection[3] = editor.getSelectionEnd();
			range = selection;
		}

		boolean lockedAtCaret = false;
		boolean shapeLocked = false;
		boolean isProtected = SelectionGuard.isProtected(editor, range, mode);
		boolean readOnly = SelectionGuard.isReadOnly(editor, range);
		boolean contentLocked = ContentControls.isContentLocked(editor, range);
		DocumentModel model = editor.getModel();
		int protectionType = BorderResolver.getProtectionType(editor, (byte)0);
		long start = range[2];
		long end = range[3];
		ShapeNode shape = TableHelper.getShapeAt(model, range[2]);
		boolean unchanged = false;
		if(shape != null) {
			SdtController controller = ContentControls.getController(model);
			if(controller != null && shape != null) {
				ShapeElement[] elements = controller.getElementsInRange(shape.getStartTime(), shape.getEndTime(), false);
				if(elements != null) {
					for(int i = 0; i < elements.length; i++) {
						ShapeElement element = elements[i];
						if(element != null) {
							ContainerNode container = shape.getContainerAt(element.getSizeAttr(model), model);
							if(container != null) {
								start = container.getStartTime();
								end = container.getEndTime();
							}
						}
					}
				}
			}

			// unchanged means no content control container widened the range, so the shape check
			// applies to the caller's exact range.
			if(start == range[2] && end == range[3]) {
				unchanged = true;
			}

			if(SelectionGuard.isRangeProtected(editor, start, end, false)) {
				// Protection type 3 locks any protected span inside a shape; other types lock only
				// when the checked range equals the requested one.
				if(protectionType == 3) {
					shapeLocked = true;
				}
				else if(unchanged) {
					shapeLocked = true;
				}
			}
		}

		// Caret-position locks are checked only for a collapsed selection.
		if(range[2] == range[3]) {
			lockedAtCaret = ContentControls.isLockedAt(editor, range[2]);
		}

		// An enabled feature in the app context allows the edit regardless of every lock above.
		if(!isProtected && !readOnly && !contentLocked && !lockedAtCaret && !shapeLocked || isFeatureEnabled(editor.getAppContext())) {
			return true;
		}

		// A ZoomView refuses silently; every other editor shows the locked message first.
		if(!(editor instanceof ZoomView)) {
			editor.getNotifier().showMessage("\u4e0d\u5141\u8bb8\u4fee\u6539\uff0c\u56e0\u4e3a\u6240\u9009\u5185\u5bb9\u5df2\u88ab\u9501\u5b9a\u3002");
		}

		return false;
	}
}
