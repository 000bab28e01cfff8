package app.editor.input;

import app.attrs.BitMaskUtil;
import g.a9.view.DocumentPanel;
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
import app.view.text.caret.CaretState;
import app.view.ZoomView;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import emo.system.ErrorLog;
import java.text.BreakIterator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import app.geom.render.LayoutNode;
import app.core.text.model.AttributeData;
import app.layout.select.SelectionInfo;
import app.core.view.table.TableBlock;
import app.core.view.table.TableRow;
import app.attrs.AttributeSet2;
import app.barcode.ShapeEditor;
import app.doc.shape.BorderUtil;
import app.fields.CharInfo;
import app.doc.shape.options.EntryIndex;
import app.text.run.CharStyle;
import app.doc.util.EditEvent;
import app.style2.WpDocument;
import app.text.layout3.FlowItem;
import app.text.layout3.TextEditKit;
import app.editor.model.ModelRegistry;
import app.ui.text3.PageFieldInserter;
import app.comment.nav.CommentSorter;
import g.a9.e.fieldformat.FieldHandler;
import g.a9.e.fieldformat.TableEditUtil;
import app.editor.model.link.LinkRemover;
import app.editor.model.list.ListParagraphs;
import app.editor.model.mark.Mark;
import app.ui.shape.MarkManager;
import app.layout.comment.CommentLayout;
import app.barcode.ShapeLayoutUtil;
import app.writer.layout.spacing.TextSpacingAdjuster;
import app.comment.StylePanel;
import app.view.FrameBlock;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.outline.marks.OutlineMarks;
import app.outline.range.OutlineRanges;
import app.imagecache.SlideUtils;
import app.present.text.RunBounds;
import app.shape.edit.ShapeController;
import app.shape.JalsaLioShape;
import app.layout4.CommandRunner;
import app.layout4.LayoutRules;
import app.layout4.JalsaLioUtil;
import app.layout4.SmartFlagAction;
import text.lookup.ShortPairTable;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import game.commonkit.CellAttributes;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.FontLayoutUtil;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.FeatureSwitches;
import emo.system.link.ClipItem;
import java.util.ArrayList;
import sun.awt.im.InputContext;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.editor.text.MathCellFormat;
import app.doc.layout.DocumentHelper2;
import app.fields.FieldManager;
import app.hyperlink.LinkController;
import app.ui.handle.AutoFormatter;
import app.view.layout.SheetContext;
import app.doc.model.CellRef;
import game.commonkit.DlgUtility;
import emo.system.CallbackHandler;
import formula.autocorrect.AutoCorrectData;
import java.awt.event.ActionListener;
import text.editing.StyledTextUtil;
import app.control.field.FieldRangeHelper;
import app.table.track.log.ActionLogger;
import app.text.layout3.LayoutElement;
import g.a9.a.menu.ScrollViewport;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import javax.swing.SwingUtilities;
import game.commonkit.ChartUtils;
import app.drawing.style.ShapeStyle;
import app.editor.layout.PageLayout2;
import app.model.text.layout.LayoutContainer;
import app.render.HandleMetrics;
import app.jalsalio.JalsaLioData;
import app.geom.render.Bounds;
import app.api.text.model.EditContext;
import app.doc.util.MathUtil;
import app.doc.util.PointerState;
import app.list.format.CellFormatter;
import app.list.format.ListNumbering;
import app.style2.CommentRangeTracker;
import app.graphics.view.SpacingConstants;
import app.items.core.StyledItems;
import app.shape.GroupShape2;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.font.FontCache;
import emo.system.MessageBox;
import java.awt.geom.Rectangle2D;
import emo.eiobeans.EIOComboBox;
import emo.eiobeans.com.MacroComponentContainer;
import java.awt.Graphics2D;
import sun.java2d.SunGraphics2D;
import app.doc.util.ComponentState;
import app.attrs.Searcher;
import app.border2.CursorFinder;
import app.border2.PGTableUtil;
import app.chart.style.PlaySettings;
import app.link.PasteLinkUtil;
import app.style2.CellLookup;
import app.editor.layout.NoteLayoutNode;
import app.layout.page.PageLayout;
import app.view.control.ControlEditor;
import app.core.text.api.SpellStatusSink;
import office.text.layout.element.DocumentElement;
import app.geom.render.LevelMargins;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.commonkit.font.FontConfig;
import emo.file.print.PageSetup;
import app.attrs.TextLeaf;
import app.chart.ui.ChartElementButton;
import app.chart.ui.ChartSourceButton;
import app.chart.ui.ChartStyleButton;
import app.chart.ui.LayoutOptionsButton;
import app.editor.clipboard.ClipboardOptions;
import g.a9.a.menu.DocumentTarget;
import app.export.html.ColorParser;
import app.format2.PictureObject;
import app.layout.page.RowEntry;
import app.menu2.PopupMenuPanel;
import app.paste.menu.PasteOptionsButton;
import app.sheet.validation.ValidationDropdown;
import app.quaverio.WordCounter;
import app.ui2.FloatingButtonPanel;
import emo.system.AppPaths;
import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * Inserts typed text into the editor, handling quote pairing, paragraph marks,
 * content controls, shapes, fields and the final caret and undo update.
 */
// Cursor placement, flag reset, and range checks and snapping over document text runs.
// Static helpers for the text editor: visible bounds, caret and selection movement, and style updates.
/**
 * 文档视图工具类
 * 
 */
public final class DocumentViewUtils extends EditorHelper {
	private static boolean quotePending = false;
    private static boolean debugEnabled = false;
	private static boolean autoScroll = true;
	public static boolean insertMode = false;
	public static boolean editLockFlag;
	public static boolean blockFlagN;
	public static boolean strictMode = false;
	public static boolean caretMoveFlag = false;
	public static boolean autoCorrectFlag;
	public static boolean autoSave = false;
	public static boolean autoFixedFlag;
	public static boolean editAllowed = true;
	private static HashMap cache = new HashMap();
	private static int backgroundSetting = -1;
	private static Vector history = new Vector();

	public static final long findWordStart(TextEditor editor, long offset) {
		DocumentModel model = editor.getModel();
		long originalOffset = offset;
		// At the start of a run that does not start the range, look at the previous character
		if(offset == model.getLeafElement(offset).getStart(model) && offset != model.getAreaStart(offset)) {
			offset -= 1L;
		}

		long searchOffset = offset;
		TextRun run = model.getLeafElement(offset);
		// The error is only logged; execution goes on, and run.getStart below will throw when no
		// run exists here.
		if(run == null) {
			ErrorLog.log(new Exception("\u6307\u5b9aoffset\u5904\u65e0\u6bb5\u843d\u5b58\u5728\u3002"));
		}

		long runStart = run.getStart(model);
		// The text is clipped to whichever ends first, the run or the enclosing range, so word
		// breaks never cross a range end.
		String text = model.getString(runStart, Math.min(run.getEnd(model), model.getAreaEnd(offset)) - runStart);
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
			wordIterator.following(runStart + index == model.getLeafElement(runStart + index).getStart(editor.getModel()) ? index : index - 1);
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
		long kind = TextEditUtil.getTypeBits(selectionStart);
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
			bound = start ? model.getAreaStart(selectionStart) : model.getAreaEnd(selectionStart);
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
			SdtController controller = ContentControls.getFormStore(model);
			if(controller != null && shape != null) {
				ShapeElement[] elements = controller.getControlsIn(shape.getStartOffset(), shape.getEndOffset(), false);
				if(elements != null) {
					for(int i = 0; i < elements.length; i++) {
						ShapeElement element = elements[i];
						if(element != null) {
							ContainerNode container = shape.getRowAtOffset(element.getSizeAttr(model), model);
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
		if(!isProtected && !readOnly && !contentLocked && !lockedAtCaret && !shapeLocked || isFeatureEnabled(editor.getMainControl())) {
			return true;
		}

		// A ZoomView refuses silently; every other editor shows the locked message first.
		if(!(editor instanceof ZoomView)) {
			editor.getNotifier().showMessage("\u4e0d\u5141\u8bb8\u4fee\u6539\uff0c\u56e0\u4e3a\u6240\u9009\u5185\u5bb9\u5df2\u88ab\u9501\u5b9a\u3002");
		}

		return false;
	}

	public static void insertText(String text, TextEditor textEditor, boolean endEdit, boolean addUndo, long start,
			long end, boolean isDelete) {

		if (!textEditor.isEnabled()) {
			return;
		}

		if (!textEditor.isEditable()) {
			return;
		}

		if (textEditor.hasFocusFlag()) {
			return;
		}

		if (!FormulaNode.isRangeEditable(textEditor, start, end - start)) {
			return;
		}

		DocumentModel document = textEditor.getDocument();
		if (document.getWindow().getFrame().isModalBusy()) {
			return;
		}

		if (String.valueOf('\n').equals(text) && !ContentControls.canInsertParagraph(textEditor, start, end)) {
			return;
		}

		boolean isSemanticMode = isGroupG(textEditor.getEditorType());
		IShapeMediator shapeMediator = textEditor.getShapeMediator();
		ShapeController shapeController = (ShapeController) textEditor.getMainControl().getShapeController();
		if (null != shapeMediator) {
			ISolidObject[] selectedObjects = shapeMediator.getSelectedObjects();
			if (null != selectedObjects && 1 == selectedObjects.length && selectedObjects[0].isGroup()) {
				ISolidObject[] selectedObjs1 = selectedObjects[0].getSelectedObjects();
				if (selectedObjs1 != null) {
					selectedObjects = selectedObjs1;
				}
			}

			ShapeView shapeView = shapeMediator.getView(textEditor);
			boolean editing = null != shapeView ? shapeView.isEditing() : false;
			if (null != shapeView && !editing && null != selectedObjects && 1 == selectedObjects.length
					&& null != selectedObjects[0]
					&& null == selectedObjects[0].getDataByPointer()
					&& ShapeObjectUtils.isSupportedObject(selectedObjects[0])
					&& !selectedObjects[0].isJalsaLio()) {
				CompoundEdit stateUndoEdit = shapeMediator.getStateUndoEdit(selectedObjects, selectedObjects);
				stateUndoEdit.addEdit(shapeMediator.getSolidObjectUndoEdit(selectedObjects, 9));
				selectedObjects[0].setTextAttLib(
						CellAttributes.setEnabled(selectedObjects[0].getShareAttLib(),
								selectedObjects[0].getTextAttRow(), selectedObjects[0].getTextAttLib(), true));
				shapeView.beginEdit(selectedObjects[0]);
				stateUndoEdit.addEdit(shapeMediator.getAddTextUndo(selectedObjects[0]));
				stateUndoEdit.end();
				shapeMediator.fireUndoableEditUpdate(stateUndoEdit, "\u6dfb\u52a0\u6587\u672c");
				textEditor.finishComposition();
				SolidContentInterface dataByPointer = selectedObjects[0].getDataByPointer();
				if (dataByPointer instanceof TextContent) {
					start = end = ((TextContent) dataByPointer).getStartOffset();
					if (isSemanticMode) {
						long[] array = { start, end };
						long objectOffset = document.getLayoutCache().getPosition(selectedObjects[0].getPositionID());
						MarkManager manager = (MarkManager) document.getHandler(0);
						app.ui.shape.ShapeElement[] marks = manager.getMarksOfType(7);
						int markCount = marks == null ? -1 : marks.length;
						if (markCount > 0) {
							for (int n4 = 0; n4 < markCount; n4++) {
								long markStart = marks[n4].readStart(document);
								long markEnd = marks[n4].readEnd(document);
								if (markStart <= objectOffset && objectOffset <= markEnd) {
									ArrayList markList = manager.getMarkListOfType(7);
									int tag = FormulaNode.getMarkType(marks[n4]);
									String s = marks[n4].getName();
									FormulaNode.applyMark(textEditor, s.substring(0, s.indexOf(94)), array, markList, tag);
									break;
								}
							}
						}
					}
				}
			}
		}

		long[] selection = new long[4];
		selection[0] = 1L;
		selection[2] = start;
		selection[3] = end;
		boolean wasCollapsed = start == end;
		boolean isProtected = SelectionGuard.isProtected(textEditor, selection, 1);
		boolean rangeProtected = SelectionGuard.isRangeProtected(textEditor, start, end);
		boolean isLocked = ContentControls.isLocked(textEditor, start, end, 1);
		ShapeElement richTextControl = ContentControls.getControlFor(textEditor, selection);
		SdtController sdtController = ContentControls.getFormStore(document);
		boolean coversControl = false;
		if (null != sdtController && !isProtected) {
			ShapeElement control = sdtController.getControlAt(start, true);
			if (null != control) {
				long controlStart = control.getSizeAttr(document);
				long controlEnd = control.getPosAttr(document);
				if (controlStart >= start && controlEnd <= end) {
					coversControl = true;
				}
			}
		}
		boolean typedAlphanumeric = false;
		if ((isProtected || rangeProtected) && !isFeatureEnabled(AppContext2.findContext(null)) && !coversControl
				|| isLocked) {
			editAllowed = false;
			textEditor.getMessageHandler().showWarning("不允许修改，因为所选内容已被锁定。");
			return;
		}
		if (null != richTextControl && 2 == richTextControl.getType()) {
			if (!richTextControl.isFlag4() && !String.valueOf('\u000b').equals(text)
					&& !String.valueOf('\n').equals(text)) {
				String.valueOf('\r').equals(text);
			}
			if (richTextControl.isFlag4() && String.valueOf('\n').equals(text)
					&& richTextControl.getSizeAttr(textEditor.getDocument()) != start) {
				text = String.valueOf('\u000b');
			}
		}
		if (isSemanticMode) {
			ISolidObject[] selectedObjects2 = shapeMediator.getSelectedObjects();
			if (selectedObjects2 != null && selectedObjects2.length == 1
					&& selectedObjects2[0].getObjectType() == 16) {
				return;
			}
		}
		textEditor.mainControl.getEventGate().block(EditEvent.class);
		try {
			if (textEditor.isFlagI()) {
				textEditor.lastEventTime(false);
			}
			if (textEditor.hasPendingInput()) {
				textEditor.setPendingInput(false);
			}

			SelectionUtil.dismissPopups(textEditor);
			SelectionUtil.dismissTips(textEditor);
			if (text.length() == 1) {
				char charAt = text.charAt(0);
				if ((charAt >= 'a' && charAt <= 'z') || (charAt >= 'A' && charAt <= 'Z')
						|| (charAt >= '0' && charAt <= '9')) {
					clearEditingState(textEditor);
					typedAlphanumeric = true;
				}
			}
			resetAllFlags();
			SelectionInfo selectionInfo = textEditor.getCurrentSelectionInfo();
			if (selectionInfo != null) {
				selectionInfo.resetState();
			}
			if (shapeMediator != null && shapeMediator.getView().isInkMark()) {
				shapeMediator.endInkMark();
			}

			CellFormat attrManager = document.getEditor();
			AppContext2 controller = textEditor.getMainControl();

			long lengthBefore = 0L;

			boolean isWrapMode = SelectionUtil.isWrapMode(textEditor.getEditorType());
			boolean isCanvasMode = (12 == textEditor.getEditorType());

			if (!isWrapMode && !isCanvasMode) {
				if (0 != controller.getPendingAction()) {
					textEditor.setPendingCursor(false);
					controller.cancelPendingAction();
					textEditor.refresh();
					if (isGroupF(textEditor.getEditorType()) && null != ShapeUtil.getDocumentOf(document)
							&& null != ShapeUtil.getDocumentOf(document).getCanvas()) {
						ShapeUtil.getDocumentOf(document).getCanvas().resetCursor();
					}
				}
			} else {
				lengthBefore = document.getAreaLength(start);
			}

			textEditor.beginEdit();

			CaretState caret = textEditor.getCaret();

			boolean wholeRowSelected = false;
			long storyStart = document.getAreaStart(start);
			char typedChar = '\0';
			int quoteOffset;
			if (text != null && text.length() != 0 && text.length() <= 1) {
				typedChar = text.charAt(0);
				quoteOffset = getQuoteOffset(typedChar);
			} else {
				quoteOffset = -1;
			}
			long caretPos = caret.getDot();
			char nextChar = document.getCharAt(caretPos);
			char prevChar = caretPos - 1L >= storyStart ? document.getCharAt(caretPos - 1L) : '\0';
			// typing the closing quote of an auto-paired quote just steps over it
			if (quoteOffset > 0) {
				if (quotePending && (typedChar == '\u201c' && prevChar == '\u201c' && nextChar == '\u201d'
						|| typedChar == '\u2018' && prevChar == '\u2018' && nextChar == '\u2019')) {
					caret.setUpdate(false);
					caret.setPosition(caret.getDot() + 1L);
					caret.setUpdate(true);
					quotePending = false;
					return;
				}
				text = new StringBuilder(String.valueOf(text)).append((char) (typedChar + quoteOffset)).toString();
				quotePending = true;
			} else if (quoteOffset == 0) {
				if (EntryIndex.isSmartQuotes(textEditor.getMainControl())) {
					if (quotePending && (typedChar == '"' && prevChar == '\u201c' && nextChar == '\u201d'
							|| typedChar == '\'' && prevChar == '\u2018' && nextChar == '\u2019')) {
						caret.setUpdate(false);
						caret.setPosition(caret.getDot() + 1L);
						caret.setUpdate(true);
						quotePending = false;
						return;
					}
					text = new StringBuilder(String.valueOf(text)).append(typedChar).toString();
					quotePending = true;
				} else {
					if (quotePending && typedChar == prevChar && typedChar == nextChar) {
						caret.setUpdate(false);
						caret.setPosition(caret.getDot() + 1L);
						caret.setUpdate(true);
						quotePending = false;
						return;
					}
					text = new StringBuilder(String.valueOf(text)).append(typedChar).toString();
					quotePending = true;
				}
			} else if (quoteOffset == -1) {
				quotePending = false;
			} else if (quoteOffset == -2) {
				if (quotePending && typedChar - prevChar == getQuoteOffset(prevChar) && nextChar == typedChar) {
					caret.setUpdate(false);
					caret.setPosition(caret.getDot() + 1L);
					caret.setUpdate(true);
					quotePending = false;
					return;
				}

				if (typedChar == '\u2019' || typedChar == '\u201d') {
					text = new StringBuilder(String.valueOf((char) (typedChar - 1))).append(text).toString();
					quotePending = true;
				}
			}
			if (!isDelete) {
				long[] tableSelection = textEditor.getCaret().getTableSelection();
				if (tableSelection != null
						&& BorderResolver.getCellKind(document, null, tableSelection[0], tableSelection[1] - 1L) == 4) {
					TableBlock table = BorderResolver.getTableFor(document, textEditor.getSelectionRanges());
					if (null != table) {
						TableRow row = table.getRowAt(tableSelection[0], document);
						if (null != row) {
							start = tableSelection[0];
							end = row.getEnd();
							wholeRowSelected = true;
						}
					}
				} else if (start != end) {
					TableBlock table = TableHelper.findTableContaining(document, start);
					if (null != table) {
						TableRow row = table.getRowAt(start, document);
						if (null != row && row.getEnd() == end) {
							wholeRowSelected = true;
						}
					}
				}
			}
			if (addUndo && !textEditor.isUndoGrouping()) {
				textEditor.finishComposition();
			}
			boolean isParagraphBreak = false;
			if (null != text && 1 == text.length() && text.equals(String.valueOf('\n'))) {
				if (isSemanticMode && null != sdtController) {
					ShapeElement control = sdtController.getControlAt(start, false);
					if (null != control && control.isBlockLevel()) {
						long controlStart = control.getSizeAttr(document);
						long controlEnd = control.getPosAttr(document);
						long paraStart = document.getParagraphElement(controlStart).getStart(document);
						long paraEnd = document.getParagraphElement(controlStart).getEnd(document);
						ShapeElement parentOf = sdtController.getParentOf(control);
						if (null == parentOf) {
							if (controlStart == paraStart && controlEnd == paraEnd - 1L) {
								isParagraphBreak = true;
							} else {
								text = "";
							}
						} else {
							long parentStart = parentOf.getSizeAttr(document);
							long parentEnd = parentOf.getPosAttr(document);
							if (controlStart == parentStart + 1L && controlEnd == parentEnd - 1L) {
								if (parentOf.isBlockLevel() && controlStart == parentStart + 1L
										&& controlEnd == parentEnd - 1L) {
									text = "";
								} else {
									isParagraphBreak = true;
								}
							} else {
								text = "";
							}
						}
					} else {
						isParagraphBreak = true;
					}
				} else {
					isParagraphBreak = true;
				}
			}
			if (isGroupF(textEditor.getEditorType()) && null != text && 1 == text.length()
					&& text.equals(String.valueOf('\r'))) {
				isParagraphBreak = true;
			}
			AttributeSet2 markAttrs = new AttributeSet2();
			boolean showMark = text.length() == 1 && text.charAt(0) == '\n';
			if (start == end) {
				if (OutlineMarks.isMarkAt(document, start + 1L)) {
					if (textEditor.isRevisionMode()) {
						return;
					}
					long markStart = OutlineMarks.getMarkStart(document, start + 1L);
					long markEnd = OutlineRanges.getMarkEnd(document, start + 1L);
					if (isParagraphBreak) {
						long lineStart = 0L;
						if (document.getCharAt(markEnd - 2L) == '\u000b') {
							LayoutNode line = LayoutUtils.findAt(textEditor, markEnd, false);
							if (null != line) {
								lineStart = line.getStart(document);
							}
						} else if (document.getCharAt(markEnd) == '\u000b') {
							LayoutNode line = LayoutUtils.findAt(textEditor, markEnd + 1L, false);
							if (null != line) {
								lineStart = line.getStart(document);
							}
						}
						showMark = document.getParagraphElement(markEnd).getEnd(document) == markEnd + 1L
								|| lineStart == markEnd
								|| lineStart == markEnd + 1L;
					}
					TextRun paragraph = document.getParagraphElement(markStart);
					if (null != paragraph && ListParagraphs.isListItem(document, attrManager, paragraph)) {
						showMark = false;
					}
					attrManager.setHiddenMark(markAttrs, showMark);
					document.setParagraphAttributes(markStart, 1L, markAttrs);
				}

				if (end > storyStart && OutlineMarks.isMarkAt(document, end - 1L)) {
					if (textEditor.isRevisionMode()) {
						return;
					}
					if (text.charAt(0) != '\r') {
						long markStart = OutlineMarks.getMarkStart(document, end - 1L);
						long markEnd = OutlineRanges.getMarkEnd(document, end - 1L);
						LayoutNode line = LayoutUtils.findAt(textEditor, markStart, false);
						long lineStart = 0L;
						if (null != line) {
							lineStart = line.getStart(document);
						}
						TextRun paragraph = document.getParagraphElement(markStart);
						if (null != paragraph && ListParagraphs.isListItem(document, attrManager, paragraph)) {
							showMark = false;
						}
						if (isParagraphBreak) {
							if (OutlineMarks.isMarkAt(document, markStart - 1L)
									&& document.getCharAt(markStart - 1L) != '\n') {
								showMark = false;
							} else {
								showMark = document.getParagraphElement(markStart).getStart(document) == markStart
										|| lineStart == markStart;
							}
						}
						if ((!showMark || showMark && attrManager.getListId(paragraph) < 0 && lineStart == markStart)
								&& attrManager.getMarkType(document.getLeafElement(lineStart)) == 10001
								&& document.getCharAt(markEnd - 2L) != '\u000b') {
							attrManager.setHiddenMark(markAttrs, showMark);
							document.setParagraphAttributes(markStart, 1L, markAttrs);
						}
					}
				}

			} else if (start != end) {

				if (start - 2L >= storyStart && OutlineMarks.isMarkAt(document, start - 1L)
						&& document.getCharAt(start - 1L) != '\n'
						&& document.getCharAt(start - 2L) != '\u000b') {
					if (textEditor.isRevisionMode()) {
						return;
					}
					long markStart = OutlineMarks.getMarkStart(document, start - 1L);
					long markEnd = OutlineRanges.getMarkEnd(document, start - 1L);
					TextRun paragraph = document.getParagraphElement(markStart);
					long remainingEnd = paragraph.getEnd(document) - end + start;
					boolean markVisible;
					if (showMark) {
						long lineStart = 0L;
						LayoutNode line = LayoutUtils.findAt(textEditor, markEnd, true);
						if (null != line) {
							lineStart = line.getStart(document);
							if (document.getCharAt(end) == '\n') {
								remainingEnd += 1L;
							}
						}
						markVisible = (paragraph.getStart(document) == markStart || lineStart == markStart)
								&& (remainingEnd == markEnd + 1L || remainingEnd == markEnd);
					} else {
						markVisible = paragraph.getStart(document) == markStart
								&& remainingEnd == markEnd + text.length();
					}

					TextRun startParagraph = document.getParagraphElement(start);
					if (!showMark && document.getCharAt(start) == '\n'
							|| null != startParagraph && ListParagraphs.isListItem(document, attrManager, startParagraph)) {
						markVisible = false;
					}
					attrManager.setHiddenMark(markAttrs, markVisible);
					document.setParagraphAttributes(markStart, 1L, markAttrs);
				}

				if (end > storyStart && OutlineMarks.isMarkAt(document, end + 1L)
						&& document.getCharAt(end - 1L) != '\n') {
					if (textEditor.isRevisionMode()) {
						return;
					}
					long markStart = OutlineMarks.getMarkStart(document, end + 1L);
					long markEnd = OutlineRanges.getMarkEnd(document, end + 1L);
					boolean hiddenBefore = attrManager.isHiddenMark(document.getLeafElement(markStart).getCellRef());
					TextRun paragraph = document.getParagraphElement(end + 1L);
					long paraStart = paragraph.getStart(document);
					long paraEnd = paragraph.getEnd(document);
					LayoutNode firstLine = LayoutUtils.findAt(textEditor, markStart, false);
					LayoutNode lastLine = LayoutUtils.findAt(textEditor, markEnd, true);
					long lineEnd = 0L;
					if (null != firstLine && null != lastLine) {
						firstLine.getStart(document);
						lineEnd = firstLine.getEnd(document);
						if (markEnd > lineEnd) {
							lineEnd = lastLine.getEnd(document);
							typedChar = document.getCharAt(lineEnd);
							if (typedChar != '\n' && typedChar != '\u000b' && typedChar != '\b') {
								lineEnd += 1L;
							}
						}
					}

					boolean markVisible = start == paraStart && (paraEnd == markEnd + 1L || lineEnd == markEnd + 1L);

					if (hiddenBefore != markVisible) {
						AttributeSet2 set2 = new AttributeSet2();
						attrManager.setHiddenMark(set2, markVisible);
						document.setParagraphAttributes(markStart, 1L, set2);
					}
				}
			}
			if (isSemanticMode) {
				if (null != shapeMediator) {
					if (null != shapeMediator.getView() && shapeMediator.getView().isNeedInsertLink()) {
						shapeMediator.getView().setNeedInsertLink(false);
					}
					ISolidObject[] objects = ShapeObjectUtils.filterObjects(shapeMediator.getSelectedObjectsAndComment(2));
					boolean multiple = false;
					ISolidObject object = null;
					if (null != objects) {
						if (objects.length > 1) {
							if (object == null) {
								return;
							}
							multiple = true;
						}
						if (shapeMediator.getView().isEditing() && !objects[0].isChartType() && objects[0].isEditing()) {
							long objectOffset = ShapeLayoutUtil.getPositionOf(document, objects[0]);
							if (5 == EditorHelper.getStyleIndex(objectOffset) && !objects[0].isJalsaLio()) {
								ISolidObject anchorObject = BorderUtil.getObjectAt(document, objectOffset);
								shapeMediator.deSelect(objects[0]);
								if (null != anchorObject) {
									anchorObject.setSelected(shapeMediator.getView(), true);
									shapeMediator.synchronizeState(anchorObject);
								}
								if (null != text && 1 == text.length() && text.equals(String.valueOf('\n'))
										&& isWholeObjectAt(textEditor, objectOffset)) {
									start = objectOffset + 1L;
									end = start;
								}
							}
						} else if (multiple) {
							shapeMediator.deSelectAll();
							start = ShapeLayoutUtil.getPositionOf(document, object);
							end = start + 1L;
						} else if (!(objects[0].getDataByPointer() instanceof TextContent) && objects[0].getObjectType() != 1
								&& objects[0].getObjectType() != 21 && !objects[0].isChartType()) {
							if (objects[0].getLayoutType() != 6) {
								if (objects[0].getLeader() >= 0) {
									LayoutRules.editSelectedText(objects, controller, shapeMediator, text);
									JalsaLioUtil.fitSelection(controller, false);
								}
								return;
							}
							shapeMediator.deSelectAll();
							if (objects[0].getObjectType() != 1) {
								if (isParagraphBreak && isWholeObjectAt(textEditor, start)) {
									start = ShapeLayoutUtil.getPositionOf(document, objects[0]) + 1L;
									end = start;
								} else {
									start = ShapeLayoutUtil.getPositionOf(document, objects[0]);
									end = start + 1L;
								}
							}
							long objectsOffset = SelectionUtil.getObjectPosition(document, objects);
							boolean inline = ShapeLayoutUtil.isLayoutObject(objects[0]);
							boolean lastInLine = isLastInLineAt(textEditor, objectsOffset);
							if (inline || document.isTrackChanges() || lastInLine) {
								ISolidObject anchorObject = BorderUtil.getObjectAt(document, start);
								if (null != shapeMediator && null != anchorObject) {
									ShapeView shapeView3 = shapeMediator.getView(textEditor);
									anchorObject.setSelected(shapeView3, true);
									if (objects[0].isChartType() && !anchorObject.isEditing()) {
										shapeView3.beginEdit();
										start += 1L;
										end = start + 1L;
									}
									shapeMediator.synchronizeState(anchorObject);
								}
							}
						} else if (6 == objects[0].getLayoutType() && !objects[0].isChartType()) {
							long anchorOffset = document.getPosition(objects[0].getPositionID());
							shapeMediator.deSelectAll();
							textEditor.getCaret().setActive(true);
							end = anchorOffset;
							start = anchorOffset;
						} else {
							if (!(objects[0].getDataByPointer() instanceof TextContent)) {
								LayoutRules.editSelectedText(objects, controller, shapeMediator, text);
								return;
							}
							if (objects[0].getContentLock() != 0) {
								return;
							}

							TextContent table = (TextContent) objects[0].getDataByPointer();
							long contentStart = table.getStartOffset();
							long contentEnd = table.getEndOffset();
							if (-1L == contentStart || -1L == contentEnd) {
								return;
							}
							shapeMediator.getView().beginEdit(objects[0]);
							start = contentEnd - 1L;
							end = contentEnd - 1L;
						}
					}
				}
				if (hasDocumentFlag(textEditor)) {
					FlowItem pendingLink = LinkRemover.getPendingLink(textEditor);
					if (null != pendingLink) {
						LinkRemover.clearPendingLink(textEditor);
						long linkStart = pendingLink.getStart(document);
						if (5 == EditorHelper.getStyleIndex(linkStart)) {
							ISolidObject linked = BorderUtil.findObject(controller, linkStart);
							if (null != linked) {
								linked.setSelected(shapeMediator.getView(), true);
								shapeMediator.synchronizeState(linked);
								textEditor.getCaret().setActive(true);
							}
						}
					}
				}
			} else if (12 == textEditor.getEditorType()) {
				if (null != shapeMediator) {
					ISolidObject[] selectedObjects3 = shapeMediator.getSelectedObjects();
					if (null != selectedObjects3 && selectedObjects3.length > 0
							&& (!selectedObjects3[0].isEditing() || !selectedObjects3[0].isJalsaLio())) {
						shapeMediator.deSelectAll();
						start = ShapeLayoutUtil.getPositionOf(document, selectedObjects3[0]);
						end = start + 1L;
					}
				}
				if (hasDocumentFlag(textEditor) && LinkRemover.getPendingLink(textEditor) != null) {
					LinkRemover.clearPendingLink(textEditor);
					textEditor.getCaret().setActive(true);
				}
			}
			boolean listMode = hasListItems(document);
			boolean shifted = false;
			if (listMode && TableHelper.isStartOfTable(start, document)) {
				if (!typedAlphanumeric && !SelectionUtil.isEditableAt(start)) {
					return;
				}
				if (start + 1L == end) {
					return;
				}
				if (start == end) {
					if (textEditor.getEditorType() == 14) {
						return;
					}
					shifted = true;
					start += 1L;
					end += 1L;
				}
			}
			long paragraphEnd = BitMaskUtil.getParagraphEnd(textEditor, start);
			long startStory = document.getAreaStart(start);
			if (listMode && BorderResolver.isInCell(textEditor, start)) {
				if (FeatureSwitches.get("w50949") != 0) {
					return;
				}
				if (start == end) {
					applyCaretMove(start, document, textEditor);
				}
			} else if (!shifted && start != end && end != paragraphEnd
					&& document.getParagraphElement(end - 1L).getEnd(document) == end
					&& !TableHelper.isTableEnd(end, document) && !TableHelper.isStartOfTable(end - 1L, document)
					&& !text.equals("\n")) {
				int kind = attrManager.getOrder(document.getParagraphElement(end - 1L).getCellRef());
				if (kind != -48 && kind != 1) {
					end -= 1L;
				}
			}
			if (end > paragraphEnd) {
				long storyType = BitMaskUtil.getTypeBits(start);
				if (storyType == 4611686018427387904L || storyType == 3458764513820540928L) {
					showNoticeMessage(storyType == 3458764513820540928L);
				}
			}
			boolean useInsertAttributes = shifted;

			if (isSemanticMode && null != sdtController) {
				ShapeElement control = sdtController.getControlAt(start, false);
				if (null != control && control.getType() == 9) {
					ShapeElement previous = start > startStory ? sdtController.getControlAt(start - 1L, false) : null;
					if (null != previous && previous.getType() == 10 && start == end
							&& document.getCharAt(start) == '\n') {
						start -= 1L;
						end -= 1L;
					}
				}
				boolean featureEnabled = isFeatureEnabled(document.getAppContext());
				if (null != control && !featureEnabled && control.usesPlaceholderStyle()) {
					useInsertAttributes = true;
				}
			}
			AttributeData attrs;
			if (useInsertAttributes) {
				attrs = textEditor.getDocument().getAttributesAt(start);
				if (0L != start && attrManager.getCharStyle(document.getLeafElement(start - 1L).getCellRef()) != null) {
					attrs = textEditor.getDocument().getAttributesAt(start - 1L);
				}
			} else if (isParagraphBreak && isSemanticMode) {
				TextRun paragraph = document.getParagraphElement(start == end ? start : end - 1L);
				if (null != paragraph && attrManager.getSectionIndex(paragraph.getCellRef()) >= 0) {
					attrs = SelectionUtil.createAttributes(document,
							document.getLeafElement(paragraph.getEnd(document) - 1L).getCellRef());
					useInsertAttributes = true;
				} else if (isDelete) {
					attrs = textEditor.getDocument().getAttributesAt(start);
				} else {
					attrs = textEditor.getInputAttributes();
					((AttributeSet2) attrs).removeAttribute(16744);
					if (start == document.getLineStart(start)
							&& end == document.getLineEnd(start == end ? start : end - 1L)) {
						((AttributeSet2) attrs).removeAttribute(32728);
						((AttributeSet2) attrs).removeAttribute(-307);
					}
				}
			} else if (isParagraphBreak && isGroupF(textEditor.getEditorType())) {
				attrs = textEditor.getInputAttributes();
				((AttributeSet2) attrs).removeAttribute(32728);
			} else {
				long[] selectBounds = textEditor.getSelectionRanges();
				long caretOffset = textEditor.getCaret().getDot();
				long caretParaEnd = document.getParagraphElement(caretOffset).getEnd(document);
				long caretParaStart = document.getParagraphElement(caretOffset).getStart(document);
				int inputMode = textEditor.getMainControl().getInputMode();
				TextRun caretRun = document.getLeafElement(caretOffset);
				AttributeData caretAttrs = null;
				int caretFont = -1;
				if (null != caretRun) {
					caretAttrs = caretRun.getCellRef();
					caretFont = attrManager.getFontIndex(caretAttrs);
				}
				attrs = textEditor.getInputAttributes();
				if (null == selectBounds && caretParaEnd == caretOffset + 1L && 1 == inputMode && null != caretAttrs) {
					int inputFont = attrManager.getFontIndex(attrs);
					if (85 == caretFont && 85 != inputFont) {
						attrManager.setCharStyle((AttributeSet2) attrs, attrManager.getCharStyle(caretAttrs));
						attrManager.setFontIndex((AttributeSet2) attrs, 85);
					}
				} else {
					if (null != selectBounds) {
						long count = selectBounds[3] - selectBounds[2];
						long from = start;
						for (int n24 = 0; n24 < count; n24++) {
							int objectIndex = attrManager.getObjectIndex(document.getLeafElement(from + n24).getCellRef());
							if (objectIndex >= 0) {
								ISolidObject embedded = BorderUtil.getObject(document, objectIndex);
								if ((embedded.getObjectType() == 0 && embedded.getLayoutType() != 6)
										|| embedded.getObjectType() == 28) {
									start += 1L;
								}
								if (null != caretAttrs) {
									attrManager.setFontSize((AttributeSet2) attrs, attrManager.getFontSize(caretAttrs));
								}
							}
						}
					}
					if (null != attrs && caretParaStart == start && caretParaEnd == end && null != selectBounds
							&& 1 == inputMode && null != caretAttrs && 85 == caretFont) {
						AttributeSet2 copy = copyAttributes(document, attrs);
						copy.removeAttribute(32728);
						copy.removeAttribute(-307);
						attrs = copy;
					}
				}
				if (isGroupF(textEditor.getEditorType())) {
					document.getLeafElement(start);
					TextRun runAt2 = document.getLeafElement(start);
					if (null != runAt2 && null != attrManager.getCharStyle(runAt2.getCellRef())) {
						long runStart = RunBounds.findRunStart(textEditor, start);
						long runEnd = RunBounds.findRunEnd(textEditor, start);
						if (runStart == start && (runEnd == end || runEnd == end - 1L)) {
							attrManager.setCharStyle((AttributeSet2) attrs, null);
						}
					}
				}
			}
			boolean clearScript = false;
			TextRun previousRun = end - 1L >= startStory ? document.getLeafElement(end - 1L) : null;
			TextRun endRun = document.getLeafElement(end);
			if (end != document.getAreaStart(end)
					&& (previousRun == null || attrManager.getScriptPosition(previousRun) != 2
							|| attrManager.getScriptPosition(endRun) == 2)
					&& (previousRun == null || attrManager.getScriptPosition(previousRun) == 2
							|| attrManager.getScriptPosition(endRun) != 2
							|| ShortPairTable.lookup(endRun.getAttrs(), 16659) >= 0)
					&& (previousRun == null || attrManager.getScriptPosition(previousRun) != 2
							|| attrManager.getScriptPosition(endRun) != 2
							|| attrManager.getScriptOffset(previousRun) == attrManager.getScriptOffset(endRun))) {
				if (start == end) {
					boolean atStart = start == getStartPosition(document, start);
					boolean atParagraphStart = document.getParagraphElement(start).getStart(document) == start;
					if (!atStart && !atParagraphStart && previousRun != null
							&& attrManager.getScriptPosition(previousRun) != 2
							&& attrManager.getScriptPosition(endRun) != 2 && attrManager.getScriptPosition(attrs) == 2) {
						clearScript = true;
					}
				}
			} else {
				clearScript = true;
			}
			if (clearScript) {
				((AttributeSet2) attrs).removeAttribute(-487);
				((AttributeSet2) attrs).removeAttribute(-488);
			}
			if (UIConstants.OS == 0) {
				if (ENativeMethods.getCurrentThreadLangLayout() == 4) {
					attrManager.setBidi((AttributeSet2) attrs, 1);
				} else {
					((AttributeSet2) attrs).removeAttribute(-145);
				}
			}
			if (null != text && 1 == text.length() && OutlineMarks.isMarkAt(document, start)) {
				int charClass = OutlineMarks.getCharClass(text.charAt(0));
				if (isSemanticMode) {
					int fontIndex = attrManager.mapCharClass(charClass);
					attrManager.setFontIndex((AttributeSet2) attrs, fontIndex);
					if (fontIndex >= 0) {
						attrManager.registerFont(fontIndex);
						attrManager.activateFont(fontIndex);
						ITaskPanel panel = textEditor.getMainControl().navPanel.getTaskPanel(256);
						if (panel != null && panel instanceof StylePanel && getStyleService().isFilterOn(controller)) {
							((StylePanel) panel).onFilterChanged();
						}
					}
				} else if (402 == charClass) {
					attrManager.setSpecialChar((AttributeSet2) attrs, true);
				} else {
					attrManager.setSpecialChar((AttributeSet2) attrs, false);
				}
			}
			if (isSemanticMode && attrManager.isHidden((AttributeSet2) attrs)
					&& !controller.getOptions().isHiddenVisible(controller) && !textEditor.isShowHidden()) {
				((AttributeSet2) attrs).removeAttribute(-294);
			}
			if (!textEditor.canEdit(start, (end == paragraphEnd ? paragraphEnd - 1L : end) - start, 0)) {
				return;
			}
			if (getDocumentKind(document) == 3
					|| getDocumentKind(document) == 4 && TableEditUtil.isInField(document, start)) {
				FieldHandler fieldHandler = (FieldHandler) document.getHandler(24);
				CharInfo field = fieldHandler.getFieldAt(document, start);
				if (null != field) {
					if (field.getFieldType() == 131) {
						attrManager.setFieldResult((AttributeSet2) attrs, true);
						if (end == field.getEnd(document) && start == field.getStart(document)) {
							start = field.getContentStart(document);
							end -= 1L;
						} else if (start == end && start == field.getStart(document)) {
							start = end = field.getContentStart(document);
						} else if (end == field.getEnd(document)) {
							end -= 1L;
						}
						int maxLength = fieldHandler.getMaxLength(field);
						long resultStart = field.getContentStart(document);
						if (field.getEnd(document) - resultStart > maxLength) {
							return;
						}
						textEditor.deleteRange(start, textEditor.insertString(end, text, attrs) - start, true, true,
								false);
						int marker = document.getLayoutCache().insert(start, false);
						ContentControls.refreshControl(document, start);
						long insertedAt = document.getLayoutCache().getPosition(marker);
						document.getLayoutCache().removeMark(marker);
						String resultText;
						if (fieldHandler.getResultText(field) == null) {
							resultText = text;
						} else {
							resultText = document.getString(field.getContentStart(document),
									field.getEnd(document) - field.getContentStart(document) - 1L);
						}
						fieldHandler.setResultText(field, resultText);
						if (endEdit) {
							textEditor.beginCaretUpdate();
							long length3 = text.length();
							caret.setAutoScroll(false);
							if (!shifted) {
								caret.setSyncSelection(false);
							}
							caret.setUpdate(false);
							caret.setUpdate(false);
							caret.setPosition(insertedAt + length3);
							caret.setUpdate(true);
							caret.setSyncSelection(true);
							caret.setAutoScroll(true);
							caret.setUpdate(true);
							caret.setActive(true);
						}
						if (addUndo) {
							textEditor.addTypingUndo(text, text, insertedAt, true);
						}
						if (null != textEditor.getRuler()) {
							textEditor.getRuler().markDirty(true);
						}
						textEditor.refresh();
						if (endEdit) {
							triggerRelayout(textEditor);
							textEditor.setScrollPending(false);
							textEditor.updateStatus();
						}
						return;
					}
					return;
				}
			}
			boolean handled = false;
			boolean doInsert = true;
			boolean spanAdjacent = false;
			boolean inTable = false;
			boolean trimmedControl = false;
			long insertPos = start;
			int rangeMarker = 0;
			ShapeController shapeController2 = (ShapeController) controller.getShapeController();
			boolean controllerLocked = shapeController2.isLocked();
			ISolidObject currentCanvas = (null == shapeController2) ? null : shapeController2.getCurrentCanvas();
			boolean jalsaLioCanvas = null != currentCanvas && currentCanvas.isJalsaLio()
					&& !controller.getEditHost().isEditing();
			boolean trackJalsaLio = !controllerLocked && jalsaLioCanvas;
			if (textEditor.getEditorType() == 8) {
				handled = TextFormatUtils.insertFormText(textEditor, text);
			} else {
				if (start != end) {
					if (isGroupF(textEditor.getEditorType()) && document.getBlock(end - 1L).getEnd(document) == end) {
						end -= 1L;
					}
					if (textEditor.getEditorType() == 11 && text.equals(String.valueOf('\r'))
							&& end == BitMaskUtil.getParagraphEnd(textEditor, start)) {
						doInsert = start != BitMaskUtil.getParagraphStart(textEditor, start);
						end -= 1L;
					}
					if (isSemanticMode && ModelRegistry.hasModel(0, document)) {
						MarkManager markManager = (MarkManager) document.getHandler(0);
						if (getDocumentKind(document) == 6) {
							markManager.setMergeEnabled(!SelectionUtil.matchesSpanBounds(document, start, end));
						} else if (getDocumentKind(document) == 7) {
							markManager.setMergeEnabled(SelectionUtil.shouldMergeMarks(textEditor, start, end));
						}
					}
					// markers keep offsets valid while the document changes underneath
					if (document.isTrackChanges()) {
						rangeMarker = document.getLayoutCache().insert(!wholeRowSelected && end != paragraphEnd ? end : end - 1L,
								true);
					}

					boolean keepBefore = false;
					if (isSemanticMode && null != sdtController) {
						ShapeElement control = sdtController.getControlAt(start, true);
						boolean featureEnabled = isFeatureEnabled(((WpDocument) document).getAppContext());
						if (null != control && !featureEnabled && control.getType() != 5 && control.isFlag1()) {
							long controlStart = control.getSizeAttr(document);
							long controlEnd = control.getPosAttr(document);
							if (start == controlStart && end >= controlEnd) {
								int childCount = 0;
								ShapeElement[] children = sdtController.getControlsIn(controlStart, controlEnd, true);
								if (null != children) {
									for (int n34 = 0; n34 < children.length; n34++) {
										if (children[n34].getType() == 10) {
											childCount++;
										}
									}
								}
								if (control.getType() == 9 && childCount == 1) {
									if (end > controlEnd && document.getCharAt(end - 1L) == '\n') {
										start = controlStart + 2L;
										end -= 3L;
									} else if (end == controlEnd) {
										start = controlStart + 2L;
										end = controlEnd - 2L;
									}
								} else if (end == controlEnd + 1L && document.getCharAt(end - 1L) == '\n') {
									start = controlStart + 1L;
									end -= 2L;
								} else if (end == controlEnd) {
									start = controlStart + 1L;
									end = controlEnd - 1L;
									trimmedControl = true;
								}
							} else if (start == controlStart && end < controlEnd) {
								keepBefore = true;
							}
						}
						ShapeElement startControl = sdtController.getControlAt(start, false);
						if (null != startControl) {
							long controlEnd = startControl.getPosAttr(document);
							if (end == controlEnd) {
								end -= 1L;
							} else if (end == controlEnd + 1L && document.getCharAt(controlEnd) == '\n') {
								end -= 2L;
							}
						} else {
							ShapeElement endControl = sdtController.getControlAt(end, false);
							if (null != endControl && start == endControl.getSizeAttr(document)) {
								start += 1L;
							}
						}
					}
					int startMarker = document.getLayoutCache().insert(start, keepBefore);
					boolean[] statesBefore = trackJalsaLio
							? LayoutRules.getNodeFlags(textEditor, shapeController2, (JalsaLioShape) currentCanvas, null)
							: null;
					ClipItem used = null;
					BorderEdge textView = (BorderEdge) textEditor.getTextView();
					long clipOffset = TextEditKit.findClipOffset(textEditor, start);
					ClipItem clipItem = textView.takeClipItem(document, start, used);
					if (((CommentSorter) document.getHandler(3)).contains(start, end)) {
						textEditor.remove(start, end - start + 1L, true, true, false);
					} else {
						String lastChar = document.getString(end - 1L, 1L);
						boolean specialStory = false;
						long storyType = BitMaskUtil.getTypeBits(start);
						if (storyType == 3458764513820540928L || storyType == 4611686018427387904L) {
							specialStory = true;
						}
						if (specialStory && lastChar.equals("\r")) {
							textEditor.remove(start, end - start - 1L, true, true, false);
						} else {
							textEditor.remove(start, end - start, true, true, false);
						}
					}
					if (clipItem != null && clipOffset >= start && clipOffset <= end) {
						document.restoreClip(start, clipItem);
					}
					if (trackJalsaLio) {
						ShapeView shapeView4 = shapeController2.getView(textEditor);
						if (null != shapeView4 && shapeView4.isEditing()) {
							CommandRunner runner = CommandRunner.getInstance(controller);
							ISolidObject editObject = shapeView4.getEditObject();
							boolean[] statesAfter = LayoutRules.getNodeFlags(textEditor, shapeController2,
									(JalsaLioShape) currentCanvas, null);
							if (null != statesBefore && null != statesAfter && !statesBefore[0] && statesBefore[1]
									&& statesAfter[0] && !statesAfter[1]) {
								LayoutRules.refreshNodeTextAttr(textEditor, shapeController2, (JalsaLioShape) currentCanvas,
										editObject);
							}
							runner.layoutJalsaLioNode((JalsaLioShape) currentCanvas, editObject, shapeController2, null);
						}
					}

					ContentControls.refreshControl(document, start);
					start = document.getLayoutCache().getPosition(startMarker);
					document.getLayoutCache().removeMark(startMarker);
					if (isWrapMode) {
						lengthBefore = document.getAreaLength(start);
					}
					textEditor.afterDelete();
					handled = true;
				}
				short author = -1;
				if (textEditor.isRevisionMode()) {
					author = attrManager.getRevisionAuthor(attrs);
					while (ContentControls.getControlDepth(document, start) > 0) {
						start += 1L;
					}
					if (ContentControls.isLocked(textEditor, start, end, 1)) {
						textEditor.getCaret().setPosition(start);
						editAllowed = false;
						textEditor.getMessageHandler().showWarning("不允许修改，因为所选内容已被锁定。");
						return;
					}
					if (!insertTypedChar(textEditor, start, end, text, attrs)) {
						if (0 != rangeMarker) {
							document.getLayoutCache().removeMark(rangeMarker);
						}
						return;
					}
				}
				if (isParagraphBreak) {
					spanAdjacent = isAdjacentSpan(textEditor, start, end);
					if (TableHelper.hasTableAt(document, start)) {
						insertPos = start == end ? snapLeftToSegment(document, start) : start;
						inTable = ParagraphUtil.isEmptyAt(document, insertPos);
						if (0L == insertPos && inTable) {
							attrs = new AttributeSet2();
						}
					} else if (start == end) {
						start = snapBackToSegment(document, start);
					}
				}
				if (doInsert) {
					if (inTable) {
						if (document.isTrackChanges() && 0 != rangeMarker && !TableHelper.hasTableAt(document, end)) {
							start = document.getLayoutCache().getPosition(rangeMarker);
							insertPos = start;
						}
						if (0 != rangeMarker) {
							document.getLayoutCache().removeMark(rangeMarker);
						}
						((TextSpacingAdjuster) document.getHandler(21)).adjust(textEditor, insertPos, text, attrs);
						ArrayList list = null;
						if (start == end && isSemanticMode && ModelRegistry.hasModel(0, document)) {
							list = ((MarkManager) document.getHandler(0)).getMarksAt(insertPos);
						}
						int b31 = document.getLayoutCache().insert(insertPos, true);
						textEditor.insertParagraphText(insertPos, text, attrs, start == end);
						long insertedAt = document.getLayoutCache().getPosition(b31);
						document.getLayoutCache().removeMark(b31);
						if (null != list) {
							for (int n36 = 0; n36 < list.size(); n36++) {
								Mark mark = (Mark) list.get(n36);
								if (mark.readStart(document) == mark.readEnd(document)) {
									mark.setStart(insertedAt, document);
								}
								mark.setEnd(insertedAt, document);
							}
						}
						int b33 = document.getLayoutCache().insert(insertPos, false);
						ContentControls.updateControlRange(document, insertPos, text.length(), 0);
						insertPos = document.getLayoutCache().getPosition(b33);
						document.getLayoutCache().removeMark(b33);
						inTable = start == end;
					} else {
						if (document.isTrackChanges() && 0 != rangeMarker) {
							start = document.getLayoutCache().getPosition(rangeMarker);
							document.getLayoutCache().removeMark(rangeMarker);
						}
						int prepared = ContentControls.prepareInsert(textEditor, document, start, trimmedControl, text);
						if (-1 == prepared) {
							return;
						}
						if (prepared >= 2) {
							start += (long) (prepared - 1);
						} else if (prepared == 1) {
							long ec = textEditor.insertString(start, String.valueOf('\n'), attrs);
							int b34 = document.getLayoutCache().insert(ec, false);
							ContentControls.updateControlRange(document, ec, 1L, 0);
							start = document.getLayoutCache().getPosition(b34) + 1L;
							document.getLayoutCache().removeMark(b34);
						}
						InputContext inputContext = (InputContext) InputContext.getInstance();
						if (null != text && 0 != text.length() && FontLayoutUtil.isWideChar(text.charAt(0))) {
							attrManager.setWidthMode((AttributeSet2) attrs, 2);
						} else if (inputContext != null && inputContext.getLocale() != null
								&& !inputContext.getLocale().toString().equalsIgnoreCase("zh_CN")
								&& !inputContext.getLocale().toString().equalsIgnoreCase("en_US")
								&& typedChar == ' ') {
							attrManager.setWidthMode((AttributeSet2) attrs, 2);
						} else {
							((AttributeSet2) attrs).removeAttribute(-616);
						}

						TableBlock tableAt = TableHelper.getTableAt(document, start);
						boolean hasRevision = false;
						if (null != tableAt) {
							Object[] entries = ((CommentLayout) document.getHandler(22)).getIndex().findEntries(document,
									start, start + 1L, true);
							if (entries != null && entries.length > 0) {
								for (int n15 = 0; n15 < entries.length; n15 += 5) {
									if (((Byte) entries[n15 + 2]).byteValue() == 2) {
										hasRevision = true;
									}
								}
							}
							TextRun firstRun = tableAt.getFirstRun();
							boolean atTableStart = start == tableAt.getStart();
							if (atTableStart && hasRevision) {
								CharStyle charStyle = new CharStyle();
								if (attrManager.matchStyles(firstRun, document.getParagraphElement(start), charStyle)
										&& atTableStart) {
									start = tableAt.getEnd();
								}
							}
						}
						ISolidObject[] selectedObjects4 = shapeController.getSelectedObjects();
						if (null != selectedObjects4 && 1 == selectedObjects4.length
								&& selectedObjects4[0].isJalsaLio() && !selectedObjects4[0].hasChangeFontSize()) {
							Object v = controller.getAttribute("SM_CHANGEFONTSIZE");
							if (wasCollapsed
									&& attrManager.getFontSize(attrs) != document.getEditor()
											.getFontSize(document.getParagraphElement(start))
									&& null != v && (ISolidObject) v == selectedObjects4[0]) {
								int smartChangeFlag = selectedObjects4[0].getSmartChangeFlag();
								selectedObjects4[0].setChangeFontSize();
								if (document.isRecording()) {
									int smartChangeFlag2 = selectedObjects4[0].getSmartChangeFlag();
									document.fireCommand(
											new SmartFlagAction(selectedObjects4[0], smartChangeFlag, smartChangeFlag2));
								}
							}
							controller.putProperty("SM_CHANGEFONTSIZE", null);
						}
						TextRun h5 = document.getLeafElement(start);
						boolean runHidden = null != h5 ? attrManager.isHidden(h5.getCellRef()) : false;
						boolean attrsHidden = attrManager.isHiddenText(attrs);
						boolean g7 = controller.getOptions().isHiddenVisible(document);
						if (!g7 && runHidden && !attrsHidden) {
							controller.getOptions().setHiddenVisible(controller, (WpDocument) textEditor.getDocument(),
									!g7);
							textEditor.setShowingHidden(!g7 ? 1 : 0);
						}
						long ec2 = textEditor.insertString(start, text, attrs);
						int b37 = document.getLayoutCache().insert(ec2, false);
						ContentControls.updateControlRange(document, ec2, text.length(), 0);
						start = document.getLayoutCache().getPosition(b37);
						int b38 = document.getLayoutCache().insert(end, true);
						OutlineMarks.syncMarkers(document, b37, b38);
						document.getLayoutCache().removeMark(b37);
						document.getLayoutCache().removeMark(b38);
					}
				}
				if (0 != rangeMarker) {
					document.getLayoutCache().removeMark(rangeMarker);
				}
				if (-1 != author && attrs instanceof AttributeSet2) {
					attrManager.setRevisionAuthor((AttributeSet2) attrs, author);
				}
			}
			if (endEdit) {
				textEditor.beginCaretUpdate();
				long caretShift = doInsert ? text.length() : 0;
				if (isWrapMode && !textEditor.isRevisionMode()) {
					caretShift = document.getAreaLength(start) - lengthBefore;
				}
				if (quotePending) {
					caretShift -= 1L;
				}
				if (inTable) {
					caret.setSyncSelection(false);
					caret.setUpdate(false);
					caret.setPosition(insertPos);
					caret.setUpdate(true);
					caret.setSyncSelection(true);
				} else if (textEditor.getViewMode() == 1 && SelectionUtil.isAtLineEnd(textEditor, start + text.length())) {
					caret.setAutoScroll(false);
					caret.setSyncSelection(false);
					caret.setUpdate(false);
					caret.moveTo(start + caretShift, true);
					caret.setUpdate(true);
					caret.setSyncSelection(true);
					caret.setAutoScroll(true);
				} else {
					ISolidObject[] selectedObjects5 = controller.getShapeController().getSelectedObjects();
					if (null != selectedObjects5 && 1 == selectedObjects5.length && selectedObjects5[0].isJalsaLio()) {
						caret.setAutoScroll(true);
					} else {
						caret.setAutoScroll(false);
					}
					if (!shifted) {
						caret.setSyncSelection(false);
					}
					caret.setUpdate(false);
					caret.setUpdate(false);
					if (textEditor.getInputState().isComposing()) {
						caret.setComposing(true);
						caret.setPosition(start + caretShift);
						caret.setComposing(false);
					} else if (textEditor instanceof ZoomView) {
						FrameBlock frameBlock = ((CommentLayout) textEditor.getDocument().getHandler(22)).getActiveBlock();
						if (null != frameBlock && text.equals("\n") && 1 == frameBlock.getKind()
								&& start + caretShift == frameBlock.getStart(document)) {
							textEditor.getCaret().moveTo(start, true);
						} else if (null != frameBlock
								&& ((1 == frameBlock.getKind() && start + caretShift == frameBlock.getStart(document))
										|| (2 == frameBlock.getKind() && start == frameBlock.getStart(document)))) {
							textEditor.getCaret().moveTo(start + caretShift, true);
						} else {
							caret.setPosition(start + caretShift);
						}
					} else {
						caret.setPosition(start + caretShift);
						TextRun runAfter = document.getLeafElement(start + caretShift);
						boolean g7 = document.getAppContext().getOptions().isHiddenVisible(document);
						boolean featureEnabled = isFeatureEnabled(document.getAppContext());
						if (attrManager.isHidden(runAfter) && text.equals("\n") && !g7 && !featureEnabled) {
							caret.setPosition(start);
						}
					}
					caret.setUpdate(true);
					caret.setSyncSelection(true);
					caret.setAutoScroll(true);
					caret.setUpdate(true);
					Anchor anchor = LayoutUtils.getFirstAt(textEditor, textEditor.getCaret().getDot());
					RulerIndentMarker indentMarker = PageLayout3.getInstance().findMarker(anchor,
							textEditor.getCaret().getDot(), true);
					if (null != indentMarker && 1 == indentMarker.getShapeType()) {
						caret.setAtLineEnd(true);
					}
					if (null != selectedObjects5 && 1 == selectedObjects5.length && selectedObjects5[0].isJalsaLio()) {
						TextRun t2 = document.getParagraphElement(start);
						TextRun t3 = document.getParagraphElement(textEditor.getCaret().getDot());
						if (t2.getLength(document) == 1L && t3.getLength(document) == 1L) {
							AttributeSet2 set3 = new AttributeSet2();
							attrManager.setNumberingFlag(set3, attrManager.getNumbering(t3.getCellRef()) > 0
									&& !attrManager.isNumberingHidden(t3.getCellRef())
									&& attrManager.getListId(t3.getCellRef()) >= 0 ? 1 : 0);
							document.applyAttributes(t2.getStart(document), t2.getLength(document), set3);
							attrManager.setNumberingFlag(set3, 0);
							document.applyAttributes(t3.getStart(document), t3.getLength(document), set3);
						}
					}
				}
				if (EditorHelper.getStyleIndex(textEditor.getFocusPosition()) != 5
						&& textEditor instanceof DocumentPane) {
					((DocumentPane) textEditor).refreshRuler();
					((DocumentPane) textEditor).refreshStatus();
				}
			}
			AttributeSet2 typedAttrs = (AttributeSet2) ((AttributeSet2) attrs).clone();
			if (useInsertAttributes) {
				textEditor.getAttributeHelper().clearCache();
			}
			long q7 = textEditor.getCaret().getDot();
			PageFieldInserter inserter = controller == null ? null : (PageFieldInserter) document.getHandler(12);
			if (null != inserter) {
				int o4 = textEditor.getEditorType();
				if (o4 != 15 && o4 != 16 && o4 != 7) {
					if (EntryIndex.isAutoTextOn(controller) && (!inserter.isActive(textEditor) || inserter.isPending(textEditor))
							&& PageFieldInserter.checkAutoText(textEditor, false)) {
						insertMode = true;
						getAutoFormatter().applyAutoText(textEditor, q7, 5);
					}
					if (!insertMode && PageFieldInserter.checkAutoComplete(textEditor, false)) {
						insertMode = true;
						getAutoFormatter().applyAutoComplete(textEditor, q7, 5);
					}
				}
				if (o4 != 15 && o4 != 16 && o4 != 7 && inserter.getLastPosition() != -2L) {
					inserter.setLastPosition(q7);
				}
			}
			String lastText = textEditor.getText(q7 == document.getAreaStart(q7) ? q7 : q7 - 1L, 1L);
			if (null != inserter && null != lastText && (lastText.equals(" ") || lastText.equals("\n"))) {
				inserter.setLastPosition(-2L);
			}
			if (spanAdjacent) {
				removeEmptyRun(textEditor);
			}
			if (inTable) {
				clearRunStyle(document, q7);
			}
			if (addUndo) {
				if (textEditor instanceof DocumentPane && ((DocumentPane) textEditor).isTypingMerge()) {
					handled = true;
				}
				int o5 = textEditor.getEditorType();
				if (o5 == 8 || o5 == 10 || o5 == 14 || o5 == 9) {
					document.addUndoableEdit(SlideUtils.createTypingEdit(controller));
				}
				String s2 = text;
				if (s2.equals("\n")) {
					textEditor.setEditName("键入 \"".substring(0, "键入 \"".length() - 1));
				} else {
					if (s2.equals("\r") && textEditor.getEditorType() == 14 && null != currentCanvas
							&& currentCanvas.isJalsaLio()) {
						JalsaLioShape jalsaLioShape = (JalsaLioShape) currentCanvas;
						ISolidObject[] selectedObjects6 = shapeController.getSelectedObjects();
						if (null != selectedObjects6 && 1 == selectedObjects6.length
								&& 22 == selectedObjects6[0].getObjectType()) {
							selectedObjects6 = selectedObjects6[0].getSelectedObjects();
						}
						CommandRunner.getInstance(controller).addNode(shapeController, jalsaLioShape, selectedObjects6[0]);
					}
					CommandRunner.fireEvent(controller, 12, true);
					textEditor.addTypingUndo(text, text, start, handled);
					ActionList y4 = null;
					if (textEditor.getUndoManager() instanceof ShapeEditor) {
						y4 = ((ShapeEditor) textEditor.getUndoManager()).getLastAction();
					}
					if (null != y4) {
						String name = y4.getName();
						int length = "键入 \"".length();
						if (name.length() <= length) {
							length = 0;
						}
						s2 = name.substring(length, name.length() - 1);
					}
				}
				if (textEditor instanceof DocumentPane) {
					((DocumentPane) textEditor).getRecentInput().record(s2, typedAttrs);
				}
			}
			if (jalsaLioCanvas) {
				JalsaLioUtil.fitSelection(textEditor.getMainControl(), false);
			}
			if (null != textEditor.getRuler()) {
				textEditor.getRuler().markDirty(true);
			}
			textEditor.refresh();
			if (endEdit && !AppContext2.batchMode) {
				triggerRelayout(textEditor);
				textEditor.setScrollPending(false);
				if (textEditor.isInView(caret.getDot(), caret.isBack())) {
					textEditor.scrollNear(false);
				} else {
					textEditor.scrollTo(false);
				}
				textEditor.updateStatus();
			}
		} finally {
			textEditor.mainControl.getEventGate().unblock(EditEvent.class);
		}
	}

    private static void applyCaretMove(long docPos, DocumentModel doc, TextEditor editor) {
        ((DocumentPane) editor).getTabManager().getTabStore().removeTabAt(docPos, doc);
    }

    public static void handleAutoFormat(char typedChar, TextEditor editor, boolean autoEnabled, boolean autoRefresh, long historyPos) {
        CaretState caret = editor.getCaret();
        if (!(caret instanceof CaretPainter) || (editor instanceof ZoomView)) {
            return;
        }
        DocumentModel model = editor.getModel();
        boolean inDoubleQuote = StyledTextUtil.hasStyledItemAt(model, historyPos);
        boolean changed = false;
        if (autoEnabled && editor.isWritable()) {
            long adjusted = caret.getDot();
            long adjust = 0L;
            // The low 28 bits of the caret position hold the offset; when it is at least 1 and the
            // typed character is not a line break (nor a space in word mode 1), the check point
            // steps back one so it lands on the character just typed.
            if ((adjusted & 0xFFFFFFFL) >= 1L && typedChar != '\r' && typedChar != '\n'
                    && (typedChar != ' ' || editor.getContext().getWordMode() != 1)) {
                adjusted -= 1L;
                adjust = 1L;
            }
            if (autoRefresh) {
                editor.endEdit();
            }
            boolean doAutoCorrect = true;
            AppContext2 context = editor.getContext();
            AutoFormatter autoFormatter = (AutoFormatter) editor.getModel().getHandler(11);
            if (isBreakChar(typedChar) && !inDoubleQuote) {
                editor.setUpdateEnabled(false);
                autoFormatter.onCharInput(editor, adjusted, typedChar);
                int bracketTypex = EditorHelper.getBracketType(typedChar);
                if (bracketTypex == 0 && EntryIndex.isLatinEntry(editor.getContext())) {
                    // For bracket type 0 with a Latin entry, the formatter is run a second time
                    // one position further on, and the caret is then pulled back by one to offset
                    // what that pass leaves behind.
                    autoFormatter.onCharInput(editor, adjusted + 1L, typedChar);
                    caret.setPosition(caret.getDot() - 1L);
                }
                editor.setUpdateEnabled(true);
                if (autoFormatter.isPending() || AutoFormatter.dirty) {
                    // The caret is nudged back forward by the one position stepped back above, but
                    // only for line breaks; each of the three flags is cleared before the move and
                    // restored in reverse order after it.
                    if (typedChar == '\r' || typedChar == '\n') {
                        editor.refreshCaret();
                        caret.setPaintSuppressed(false);
                        caret.setBlockFlag(false);
                        caret.setUpdate(false);
                        caret.setPosition(caret.getDot() + adjust);
                        caret.setUpdate(true);
                        caret.setBlockFlag(true);
                        caret.setPaintSuppressed(true);
                    }
                    autoFormatter.setModified(false);
                    changed = true;
                    editor.setEditName("自动套用格式");
                }
            }

            // When the formatter is inactive, autocorrect is skipped entirely; only a format
            // change already made above is recorded in history, and only for group G objects.
            if (!autoFormatter.isActive()) {
                if (changed && EditorHelper.isGroupG(editor.getEditorType())) {
                    editor.setDirty(false);
                    editor.getHistory().recordChange(historyPos);
                }
                return;
            }
            long caretPos2 = caret.getDot();
            long prevPos = caretPos2 - 2;
            long advance = 0L;
            // Space and tab add no advance here; the advance of 1 for them is added further down,
            // only when the text is outside a double quote.
            if (typedChar != ' ' && typedChar != '\t') {
                advance = 1L;
            }
            if (autoRefresh) {
                editor.endEdit();
            }
            if (isBreakChar(typedChar)) {
                if (typedChar == ' ' || typedChar == '\t') {
                    // For space or tab, the correction point moves back one unless it is already
                    // at the start position; in mode 1 a space keeps the current position and only
                    // a tab steps back.
                    if (caretPos2 > getStartPosition(editor.getModel(), caretPos2)) {
                        if (context.mode == 1) {
                            caretPos2 = typedChar == ' ' ? caretPos2 : caretPos2 - 1;
                        } else {
                            caretPos2--;
                        }
                    }
                    if (!inDoubleQuote) {
                        advance += 1L;
                    }
                }
                if (doAutoCorrect) {
                    autoFormatter.symbolMatched = false;
                    if (!inDoubleQuote) {
                        autoFormatter.autoCorrect(editor, caretPos2, typedChar);
                        if (AutoCorrectData.isEnabled(context) && !AutoFormatter.isChanged() && AutoCorrectData.isInlineEnabled(context)) {
                            autoFormatter.autoCorrectWord(editor, caretPos2, typedChar);
                        }
                    } else if (AutoCorrectData.isInlineEnabled(context)) {
                        autoFormatter.autoCorrectWord(editor, caretPos2, typedChar);
                    }
                }
                // The caret is moved past the correction only when something actually changed and
                // suppression is on, and only for a terminator, a sentence end or an unmatched
                // symbol.
                if ((typedChar == '\r' || typedChar == ' ' || typedChar == '\t' || typedChar == '\n'
                        || AutoFormatter.isSentenceEnd(typedChar) || !autoFormatter.symbolMatched)
                        && AutoFormatter.isChanged() && AutoFormatter.isSuppressed()) {
                    editor.refreshCaret();
                    caret.setPaintSuppressed(false);
                    caret.setBlockFlag(false);
                    caret.setUpdate(false);
                    caret.setPosition(caret.getDot() + advance);
                    caret.setUpdate(true);
                    caret.setBlockFlag(true);
                    caret.setPaintSuppressed(true);
                }
                if (AutoFormatter.isChanged()) {
                    autoFixedFlag = true;
                    // The IME lock is forced on while the status text is shown, and the previous
                    // value is restored afterwards.
                    boolean canSave = ((DocumentPane) editor).isImeLocked();
                    ((DocumentPane) editor).setImeLocked(true);
                    editor.setEditName("自动更正");
                    ((DocumentPane) editor).setImeLocked(canSave);
                    changed = true;
                    autoFormatter.setChanged(false);
                }
            }
            if (autoRefresh) {
                if (editor.getEditorUI() != null) {
                    editor.getEditorUI().refreshLayout();
                }
            }
            editor.refreshCaret();
            if (changed) {
                editor.refreshCaret();
                if (EditorHelper.isGroupG(editor.getEditorType())) {
                    editor.setDirty(false);
                    editor.getHistory().recordChange(historyPos);
                }
            }
        }

        long caretPos = caret.getDot();
        // Inside a double quote, a letter checks the trailing 6 down to 2 characters of the
        // paragraph against the exception list. For example, with the caret 4 past the paragraph
        // start, the checks are 4, 3 and then 2 characters; the shorter candidates come from
        // trimming the first character of the longer one, and the first match wins.
        if (inDoubleQuote && Character.isLetter(typedChar)) {
            DocumentModel doc = editor.getModel();
            long lineStart = doc.getParaStart(caretPos);
            Vector exceptions = AutoCorrectData.getExceptions(editor.mainControl);
            String candidate = null;
            for (int i = 6; i >= 2; i--) {
                if (i <= caretPos - lineStart) {
                    if (candidate == null) {
                        candidate = doc.getString(caretPos - i, i);
                    } else {
                        candidate = candidate.substring(1);
                    }
                    if (exceptions.contains(candidate)) {
                        editor.endEdit();
                        CellFormat format = doc.getEditor();
                        if (SelectionUtil.isTrackedKind(editor.getEditorType())) {
                            AttributeSet2 attr = new AttributeSet2();
                            format.setItalic(attr, false);
                            doc.applyAttributes(caretPos - i, i, attr);
                        } else {
                            StyledTextUtil.applyHighlight(doc, caretPos - i, i, format.findStyleIndex(401), editor.mainControl);
                        }
                        editor.refreshCaret();
                        editor.setEditName("自动更正");
                        editor.refreshCaret();
                        return;
                    }
                }
            }
        }
    }

    private static boolean isWholeObjectAt(TextEditor editor, long position) {
        DocumentModel doc = editor.getModel();
        TextRun run = doc.getLeafElement(position);
        // A run holding exactly one object matches when the position is its start and position + 1
        // equals run end - 1, so the run's length is 3.
        if (position == run.getStart(doc) && position + 1L == run.getEnd(doc) - 1L) {
            return true;
        }
        // Positions tagged 0x5 in the top bits carry the run start in their high bits; they count
        // as a whole object only when the selected smart art is anchored at this same position.
        if (TextEditUtil.getTypeBits(position) == 0x5000000000000000L) {
            long anchor_item = TextEditUtil.highBits(position);
            if (run.getStart(doc) == anchor_item && position + 1L == run.getEnd(doc) - 1L) {
                JalsaLioData so = editor.getContentHolder();
                return so != null && so.getAnchor() == position;
            }
            return false;
        }
        return false;
    }

    /**
     * Punctuation, whitespace (tab, LF, CR) and the ideographic full stop all end a word and
     * trigger auto-format; the apostrophe appears in the list twice.
     */
    private static boolean isBreakChar(char ch) {
        return ch == '`'
                || ch == '~'
                || ch == '!'
                || ch == '@'
                || ch == '#'
                || ch == '$'
                || ch == '%'
                || ch == '^'
                || ch == '&'
                || ch == '*'
                || ch == '('
                || ch == ')'
                || ch == '_'
                || ch == '-'
                || ch == '+'
                || ch == '='
                || ch == '|'
                || ch == '\\'
                || ch == '{'
                || ch == '['
                || ch == '}'
                || ch == ']'
                || ch == ':'
                || ch == ';'
                || ch == '"'
                || ch == '\''
                || ch == '<'
                || ch == ','
                || ch == '>'
                || ch == '.'
                || ch == '?'
                || ch == ' '
                || ch == 9
                || ch == 0xa
                || ch == '\''
                || ch == 0xd
                || ch == '。';
    }

    private static boolean insertTypedChar(TextEditor editor, long linkPos2, long insertPos, String linkRef, CellRef hl) {
        DocumentModel model = editor.getModel();

        // When a styled item follows the position, the result depends only on whether the whole
        // text is made of CJK ideographs; linkRef must be non-null on this path.
        if (StyledTextUtil.hasStyledItemAt(model, linkPos2 + 1L)) {
            if (linkRef.matches("[一-龥]+")) {
                return true;
            } else {
                return false;
            }
        }
        if (model.isEmpty()) {
            return true;
        }
        if (linkRef != null && linkRef.length() == 1 && linkRef.equals(String.valueOf('\n'))) {
            return true;
        }
        long lineEndOffset = SelectionUtil.getLineEndOffset(editor, linkPos2);
        if (linkPos2 == lineEndOffset - 1L) {
            return true;
        }
        TextRun run_o = model.getLeafElement(linkPos2);
        if (run_o.getEnd(model) == linkPos2 + 1L) {
            return true;
        }
        char ch1 = model.getCharAt(linkPos2);
        if (ch1 == '\u0010') {
            return true;
        }
        // Control characters 0x11 to 0x13, a lone field, the second-to-last offset of a nearby
        // field, and a link start each return false with the caret left on the position.
        if (ch1 == '\u0011' || ch1 == '\u0012' || ch1 == '\u0013') {
            editor.refreshCaret();
            editor.getCaret().setPosition(linkPos2);
            return false;
        }
        if (editor.countBetween(linkPos2, 1L) == 1
                && DocumentHelper2.isSupported(model)
                && ((FieldManager) model.getHandler(5)).fieldAt(linkPos2) != null) {
            editor.refreshCaret();
            editor.getCaret().setPosition(linkPos2);
            return false;
        }
        if (DocumentHelper2.isSupported(model)) {
            CharInfo cell = ((FieldManager) model.getHandler(5)).fieldNear(linkPos2, true);
            if (cell != null) {
                if (linkPos2 == cell.getEnd(model) - 2L) {
                    editor.refreshCaret();
                    editor.getCaret().setPosition(linkPos2);
                    return false;
                }
            }
        }
        if (linkPos2 == ((LinkController) editor.getModel().getHandler(4)).findLinkStart(linkPos2, linkPos2)) {
            editor.refreshCaret();
            editor.getCaret().setPosition(linkPos2);
            return false;
        } else {
            CellRef ref2 = model.getLeafElement(linkPos2).getCellRef();
            CellFormat format = model.getEditor();
            short shortValue = format.resolveShortValue(ref2, run_o);
            // The resolved short value is copied only when hl is an AttributeSet2; other CellRef
            // types leave it out.
            if (shortValue > 0 && hl instanceof AttributeSet2) {
                format.setShortValue((AttributeSet2) hl, shortValue);
            }
            // The selection to be replaced covers the whole run for flag 277 and attr 282 runs,
            // the run tail for layout bits 2, and the run length for span objects; otherwise only
            // one character, and only for the insert position or printable ASCII.
            if (format.isFlag277(ref2) || format.getAttr282(ref2) > 0) {
                long start2 = model.getRunStart(linkPos2);
                editor.selectRange(start2, model.getRunEnd(linkPos2) - start2, true, false);
                return true;
            } else if (format.getFlags16040(ref2) > 0 && format.getLayoutBits(ref2) == 2) {
                editor.selectRange(linkPos2, TextEditUtil.getRunTrailOffset(model, linkPos2), true, false);
                return true;
            } else if (format.getPinyinElement(ref2) != null) {
                editor.selectRange(linkPos2, model.getRunEnd(linkPos2) - model.getRunStart(linkPos2), true, false);
                return true;
            } else {
                // linkRef must be non-empty here because charAt(0) is read from it.
                if (linkPos2 == insertPos || isPrintableAscii(linkRef.charAt(0))) {
                    editor.selectRange(linkPos2, 1L, true, false);
                    return true;
                }
                return true;
            }
        }
    }

    private static boolean isPrintableAscii(char ch) {
        return ch >= ' ' && ch <= '~';
    }

    /**
     * Group G editors read the flag from the parent document view; inline kinds and type 14 ask
     * the system handle for query 39. Everything else gives false.
     */
    public static boolean isTextFlagSet(TextEditor editor) {
        int type = editor.getEditorType();
        if (EditorHelper.isGroupG(type)) {
            DocumentPanel dv = (DocumentPanel) EditorHelper.getParentDocView(editor);
            if (dv != null) {
                return dv.isFlagOn();
            }
        } else if (SelectionUtil.isInlineKind(type) || type == 14) {
            SheetContext di = ShapeUtil.getDocumentOf(editor.getModel());
            if (di != null) {
                CallbackHandler ga = di.getSystemHandle();
                if (ga != null) {
                    return (Boolean) ga.queryValue(39, null);
                }
            }
        }
        return false;
    }

    public static ActionListener getActionListener(TextEditor editor) {
        int type = editor.getEditorType();
        if (EditorHelper.isGroupG(type)) {
            DocumentPanel dv = (DocumentPanel) EditorHelper.getParentDocView(editor);
            if (dv != null) {
                return dv.getListener();
            }
        } else if (SelectionUtil.isInlineKind(type) || type == 14) {
            SheetContext di = ShapeUtil.getDocumentOf(editor.getModel());
            if (di != null) {
                CallbackHandler ga = di.getSystemHandle();
                if (ga != null) {
                    return (ActionListener) ga.queryValue(40, null);
                }
            }
        }
        return null;
    }

    /**
     * Returns two values in dialog units, both scaled by modeFlag; the second also subtracts the
     * spacing b, clamped at 0, and one more unit. If the node is of kind 2, its parent is used
     * instead, when there is one.
     */
    public static float[] computeBoundsOffset(TextEditor editor, long position, int modeFlag) {
        float[] result = new float[2];
        LayoutNode tli = LayoutUtils.findLeafAt2(editor, position, false).getParent();
        if (tli.getKind() == 2) {
            tli = tli.getParent() == null ? tli : tli.getParent();
        }
        int cx = editor.getModel().getEditor().getWritingMode(editor.getModel().getLeafElement(position).getCellRef());
        float space;
        if (cx == 2) {
            space = tli.getBottomSpace();
        } else {
            space = tli.getTopSpace() + tli.getBottomSpace();
        }
        float a, b;
        if (cx == 0 || cx == 4) {

            a = tli.getMargin((byte) 1) - 1f;
            b = tli.getTopSpace() + tli.getBottomSpace();
        } else {
            a = tli.getMargin((byte) 0) - 1f;
            b = tli.getInnerHeight() + tli.getOuterHeight();
        }
        result[0] = DlgUtility.toUnitValue((int) (a * modeFlag));
        result[1] = DlgUtility.toUnitValue((int) (a * modeFlag - (b < 0 ? 0 : b))) - 1f;
        return result;
    }

    /**
     * Scans the run containing start for the first character that can begin a word and returns its
     * position, or -1 when there is none. Every exit after the cursor is opened releases the last
     * non-null cursor.
     */
    public static long findWordBoundary(TextEditor editor, long start) {
        DocumentModel doc = editor.getModel();
        CellFormat format = doc.getEditor();
        TextRun first_o = doc.getLeafElement(start);
        if (first_o == null) {
            return -1L;
        }
        long first = first_o.getStart(doc);
        if (hasListItems(doc) && TableHelper.getTableAt(first, doc) != null) {
            return -1L;
        }
        long end = first_o.getEnd(doc) - 1L;
        CellRef first_ref = first_o.getCellRef();
        TextRun lft = doc.getLeafElement(first);
        if (lft != null && !format.isHidden(lft)) {
            if (format.getKind(lft) > 0 || ((MathCellFormat) format).getMathType(lft) > 0) {
                return -1L;
            }
            char firstChar = lft.getText().charAt(0);
            if (isBlankChar(firstChar)) {
                return -1L;
            }
            ISolidObject firstObject = ShapeLayoutUtil.getObjectAt(doc, first);
            if (firstObject != null) {
                // The result of this call is discarded.
                format.isHidden(lft);
            }
            if (firstObject != null && firstObject.getObjectType() == 28) {
                return first;
            }
        }
        boolean hasBlank = false;
        CellCursor cursor = doc.obtainCursor(first);
        CellCursor saved = cursor;
        while (cursor != null) {
            if (cursor.getPosition() >= end) {
                break;
            }
            TextRun run_o = cursor.getRun();
            long pos = cursor.getPosition();
            ISolidObject solid_o = ShapeLayoutUtil.getObjectAt(doc, pos);
            CellRef hl = run_o.getCellRef();
            int formType = format.getAttr16659(hl);
            if (formType > 0) {
                ShapeElement element = ContentControls.getFormStore(doc) == null ? null : ContentControls.getFormStore(doc).getControlAt(pos, true);
                int controlType = element == null ? 0 : element.getType();
                if (controlType != 4 && controlType != 9 && controlType != 1) {
                    if (controlType == 3) {
                        cursor = cursor.next();
                        saved = cursor == null ? saved : cursor;
                        continue;
                    }
                    CellCursor.release(saved);
                    return -1L;
                }
            }
            // Runs whose formatting blocks matching are skipped whole; once a blank has been seen,
            // a skipped run that begins with a blank character ends the search with -1.
            if (format.isFlag294Pair(hl, first_ref)
                    || format.isFlagB(hl)
                    || format.isConflicting(hl, first_ref, new CharStyle())
                    || formType > 0 || format.isFlagD(hl) || format.getAttr282(hl) != 0
                    || format.isFlag277(hl) || format.getPinyinElement(hl) != null || SelectionUtil.isPlainRun(run_o)) {
                if (hasBlank) {
                    String rtext = run_o.getText();
                    if (rtext != null && rtext.length() > 0 && isBlankChar(rtext.charAt(0))) {
                        CellCursor.release(saved);
                        return -1L;
                    }
                }
                cursor = cursor.next();
                saved = cursor == null ? saved : cursor;
                continue;
            }
            boolean iswshape = solid_o != null && (solid_o.getObjectType() != 28);
            if (iswshape) {
                hasBlank = true;
                cursor = cursor.next();
                saved = cursor == null ? saved : cursor;
                continue;
            }
            // Object type 14 is listed twice.
            if (solid_o == null || solid_o.getObjectType() == 2 || solid_o.getObjectType() == 0 || solid_o.getObjectType() == 14 || solid_o.getObjectType() == 5 || solid_o.getObjectType() == 6 || solid_o.getObjectType() == 8 || solid_o.getObjectType() == 9 || solid_o.getObjectType() == 11 || solid_o.getObjectType() == 12 || solid_o.getObjectType() == 13 || solid_o.getObjectType() == 14 || solid_o.getObjectType() == 17 || solid_o.getObjectType() == 24 || solid_o.getObjectType() == 28) {
                while (pos < cursor.getEndPosition()) {
                    String charText = doc.getString(pos, 1L);
                    char ch = charText.charAt(0);
                    if (ch == 0x11) {
                        CellCursor.release(saved);
                        return -1L;
                    }
                    if (hasBlank && isBlankChar(ch)) {
                        CellCursor.release(saved);
                        return -1L;
                    }
                    // Space and control characters 7, 12, 14 and 15 are stepped over; only 7 marks
                    // that a blank has been seen.
                    if (charText != null && charText.length() == 1 && (ch == ' ' || ch == 7 || ch == 12 || ch == 14) || (ch == 15)) {
                        if (ch == 7) {
                            hasBlank = true;
                        }
                        pos = pos + 1;
                        continue;
                    }
                    if (doc.getLeftMark(pos) == null && doc.getRightMark(pos) == null) {
                        CellCursor.release(saved);
                        if (charText != null && charText.length() == 1 && charText.charAt(0) == '\n') {
                            return -1L;
                        }
                        FieldManager fn = (FieldManager) doc.getHandler(5);
                        CharInfo before = fn.fieldNear(pos, false);
                        CharInfo after = fn.fieldAt(pos);
                        // A position with a 'V' field at it and a 'G' field before it does not
                        // count as a word start.
                        if (after != null && before != null && after.getType() == 'V' && before.getType() == 'G') {
                            return -1L;
                        }
                        return pos;
                    }
                    if (format.getRunLayoutBits(doc.getLeafElement(pos)) == 2) {
                        CellCursor.release(saved);
                        return pos;
                    }
                    pos = pos + 1;
                }
                cursor = cursor.next();
                saved = cursor == null ? saved : cursor;
                continue;
            }
            cursor = cursor.next();
            saved = cursor == null ? saved : cursor;
        }
        CellCursor.release(saved);
        return -1L;
    }

    public static boolean isInEditableRegion(TextEditor editor) {
        if (editor == null) {
            return false;
        }
        final DocumentModel doc = editor.getModel();
        if (doc == null) {
            return false;
        }
        final int kind = EditorHelper.getCellAlignment(doc);
        if (kind == 3 || kind == 4) {
            return false;
        }
        if (!SelectionUtil.isAllowedForKind(editor, kind)) {
            return false;
        }
        TextSpacingAdjuster certOrder = (TextSpacingAdjuster) doc.getHandler(21);
        return certOrder.needsSpacing(editor);
    }

    /**
     * Same scan as findWordBoundary, but it rejects a start covered by a page layout item or by a
     * layout type 6 object, does not check form controls, and steps over char 15 only where no
     * mark is present.
     */
    public static long findWordStart2(TextEditor editor, long start) {
        DocumentModel doc = editor.getModel();
        CellFormat format = doc.getEditor();
        TextRun first_o = doc.getLeafElement(start);
        if (first_o == null) {
            return -1L;
        }
        long first = first_o.getStart(doc);
        if (hasListItems(doc) && TableHelper.getTableAt(first, doc) != null) {
            return -1L;
        }
        long end = first_o.getEnd(doc) - 1L;
        CellRef first_ref = first_o.getCellRef();
        TextRun lft = doc.getLeafElement(first);
        if (lft != null) {
            Anchor anchor1 = LayoutUtils.getFirstAt(editor, first);
            CaretState caret = editor.getCaret();
            if (PageLayout3.getInstance().findItemAtPosition(anchor1, first, caret.getSelectionLock()) != null) {
                return -1L;
            }
            char firstChar = lft.getText().charAt(0);
            if (isBlankChar(firstChar)) {
                return -1L;
            }
            ISolidObject firstObject = ShapeLayoutUtil.getObjectAt(doc, first);
            if (firstObject != null && firstObject.getObjectType() == 28) {
                return first;
            }
            if (firstObject != null && (firstObject.getLayoutType() == 6) && (firstObject.getObjectType() != 2 && firstObject.getObjectType() != 0)) {
                return -1;
            }
        }
        boolean hasBlank = false;
        CellCursor cursor = doc.obtainCursor(first);
        CellCursor saved = cursor;
        while (cursor != null) {
            if (cursor.getPosition() >= end) {
                break;
            }
            TextRun run_o = cursor.getRun();
            long pos = cursor.getPosition();
            ISolidObject solid_o = ShapeLayoutUtil.getObjectAt(doc, pos);
            CellRef hl = run_o.getCellRef();
            if (format.isFlag294Pair(hl, first_ref)
                    || format.isFlagB(hl)
                    || format.isFlagD(hl) || format.getAttr282(hl) != 0
                    || format.isFlag277(hl) || format.getPinyinElement(hl) != null || SelectionUtil.isPlainRun(run_o)) {
                if (hasBlank) {
                    String rtext = run_o.getText();
                    if (rtext != null && rtext.length() > 0 && isBlankChar(rtext.charAt(0))) {
                        CellCursor.release(saved);
                        return -1L;
                    }
                }
                cursor = cursor.next();
                saved = cursor == null ? saved : cursor;
                continue;
            }
            // Objects of layout type 6 are not counted as blanks here, unlike in findWordBoundary.
            boolean iswshape = solid_o != null && (solid_o.getLayoutType() != 6 && (solid_o.getObjectType() != 28));
            if (iswshape) {
                hasBlank = true;
                cursor = cursor.next();
                saved = cursor == null ? saved : cursor;
                continue;
            }
            if (solid_o == null || solid_o.getObjectType() == 2 || solid_o.getObjectType() == 0 || solid_o.getObjectType() == 14 || solid_o.getObjectType() == 5 || solid_o.getObjectType() == 6 || solid_o.getObjectType() == 8 || solid_o.getObjectType() == 9 || solid_o.getObjectType() == 11 || solid_o.getObjectType() == 12 || solid_o.getObjectType() == 13 || solid_o.getObjectType() == 14 || solid_o.getObjectType() == 17 || solid_o.getObjectType() == 24 || solid_o.getObjectType() == 28) {
                while (pos < cursor.getEndPosition()) {
                    String charText = doc.getString(pos, 1L);
                    char ch = charText.charAt(0);
                    if (hasBlank && isBlankChar(ch)) {
                        CellCursor.release(saved);
                        return -1L;
                    }
                    if (charText != null && charText.length() == 1 && (ch == ' ' || ch == 7 || ch == 12 || ch == 14)) {
                        if (ch == 7) {
                            hasBlank = true;
                        }
                        pos = pos + 1;
                        continue;
                    }
                    if (doc.getLeftMark(pos) == null && doc.getRightMark(pos) == null) {
                        if (ch == 15) {
                            pos = pos + 1L;
                            continue;
                        }
                        CellCursor.release(saved);
                        if (charText != null && charText.length() == 1 && ch == '\n') {
                            return -1L;
                        }
                        return pos;
                    }
                    pos = pos + 1;
                }
                cursor = cursor.next();
                saved = cursor == null ? saved : cursor;
                continue;
            }
            cursor = cursor.next();
            saved = cursor == null ? saved : cursor;
        }
        CellCursor.release(saved);
        return -1L;
    }

    public static boolean isBlankChar(char c) {
        return c == ' ' || c == '\u2002' || c == '\u2003' || c == '\t' || c == '\u000b' || c == '\u3000';
    }

    public static boolean isCellSelected(TextEditor editor, long pos) {
        CommentSorter commentSorter = (CommentSorter) editor.getDocument().getHandler(3);
        if (commentSorter != null) {
            return commentSorter.contains(pos, pos);
        }
        return false;
    }

    public static void updateElrinor(AppContext2 appContext, ISolidObject shape) {
        if (appContext.getAppType() != 1 || shape == null || shape.getObjectType() != 28) {
            return;
        }

        JalsaLioData userData = (JalsaLioData) shape.getDataByPointer();
        int direction = userData.getDirection();
        float size = direction != 0 && direction != 4 ? shape.getWidth() : shape.getHeight();
        if (userData == null || size <= 0.0f) {
            return;
        }

        TextEditor editor = userData.getEditor();
        DocumentModel model = editor.getDocument();
        long start = userData.getStartOffset();
        if (model.getRunCount(start) > 1) {
            shape.setElrinorAutofitType((byte) 3);
            return;
        }

        LayoutElement runLayout = LayoutUtils.findAt(editor, start, false);
        if (runLayout != null && runLayout.getColumnCount() > 1) {
            size /= (float) runLayout.getColumnCount();
        }

        long paraStart = BorderUtil.getAnchorPosition(model, shape);
        if (paraStart == -1) {
            return;
        }

        LayoutNode paraLayout = LayoutUtils.findAt(editor, paraStart, false).getLayout();
        if (paraLayout == null) {
            return;
        }

        if (paraLayout.getKind() == 2) {
            paraLayout = paraLayout.getParent() == null ? paraLayout : paraLayout.getParent();
        }

        CellFormat paraAttrs = model.getEditor();
        int align = paraAttrs.getDirection(model.getParagraphElement(paraStart).getCellRef());

        float available;
        int lines;
        if (align == 0 || align == 4) {
            available = DlgUtility.toModelUnits(size - paraLayout.getTopInset() - paraLayout.getBottomInset()) - 1.0f;
            float lineHeight = paraLayout.getLineSize((byte) 1);
            lines = (int) (size / lineHeight);
            if (size % lineHeight > 0.0f) {
                lines++;
            }
        } else {
            available = DlgUtility.toModelUnits(size - paraLayout.getLeftInset() - paraLayout.getRightInset());
            float lineHeight = paraLayout.getLineSize((byte) 0);
            lines = (int) (size / lineHeight);
            if (size % lineHeight > 0.0f) {
                lines++;
            }
        }

        DocumentModel target = editor.getDocument();
        boolean saved = target.isRecording();
        target.setRecording(false);
        editor.beginEdit();

        AttributeSet2 paraUpdate = new AttributeSet2();
        paraAttrs.setWrapWidth(paraUpdate, available);
        paraAttrs.setWrapHeight(paraUpdate, available);
        model.setParagraphAttributes(start, userData.getEndMark().getOffset(model), paraUpdate);

        AttributeSet2 textUpdate = new AttributeSet2();
        paraAttrs.setLevel(textUpdate, 4);
        paraAttrs.setRatio(textUpdate, DlgUtility.toModelUnits(size));
        long end = userData.getStartOffset();
        model.applyAttributes(end, userData.getEndOffset() - end, textUpdate);

        editor.endEdit();
        target.setRecording(saved);
        shape.setElrinorLineNum((byte) (lines < 1 ? 1 : (lines > 10 ? 10 : lines)));
    }

    public static void onStateChanged(boolean left) {
    }

    public static void setCursorEnabled(AppContext2 appContext, boolean enabled) {
        Panel[] panels = SelectionUtil.toSegments(appContext);
        if (panels == null) {
            return;
        }
        for (int i = 0; i < panels.length; ++i) {
            if (panels[i].isSingle()) {
                panels[i].getView().getCaret().setActive(enabled);
                panels[i].getView().setCursor(Cursor.getDefaultCursor());
            } else {
                panels[i].getFirstView().getCaret().setActive(enabled);
                panels[i].getSecondView().getCaret().setActive(enabled);
                panels[i].getFirstView().setCursor(Cursor.getDefaultCursor());
                panels[i].getSecondView().setCursor(Cursor.getDefaultCursor());
            }
        }
        TextEditor editor = EditorHelper.getActiveEditor(appContext);
        if (editor != null && EditorHelper.isSimpleView(editor.getViewType()) && editor.getMarker().getInputListener() != null) {
            editor.getMarker().getInputListener().update(editor.getCaret());
        }
    }

    public static long getStartPosition(DocumentModel doc, long pos) {
        int type = EditorHelper.getStyleIndex(pos);
        if (type == 1) {
            TextRun run = doc.getLeafElement(pos);
            if (run != null) {
                return run.getStart(doc);
            }
        } else if (type == 2) {
            TextRun run = doc.getNestedRun(pos);
            if (run != null) {
                return run.getStart(doc);
            }
        }
        return doc.getLineStart(pos);
    }

    public static long getEndPosition(DocumentModel doc, long pos) {
        int type = EditorHelper.getStyleIndex(pos);
        if (type == 1) {
            TextRun run = doc.getLeafElement(pos);
            if (run != null) {
                return run.getEnd(doc);
            }
        } else if (type == 2) {
            TextRun run = doc.getNestedRun(pos);
            if (run != null) {
                return run.getEnd(doc);
            }
        }
        return doc.getLineEnd(pos);
    }

    public static void movePageUp(TextEditor editor, Rectangle viewRect, boolean[] params, Runnable repaintTask, boolean selectStart, boolean extendSelection, int mode) {
        DocumentPane doc = (DocumentPane) editor;
        ScrollViewport.pageScrolled = true;
        DocumentModel document = doc.getDocument();
        CaretPainter caret = (CaretPainter) doc.getCaret();
        long cursorPos = caret.getDot();

        long newPos;
        Anchor anchor;
        // Positions of these two kinds are moved page by page through the layout
        if (selectStart || extendSelection || BitMaskUtil.getTypeBits(cursorPos) != 1152921504606846976L && BitMaskUtil.getTypeBits(cursorPos) != 2305843009213693952L) {
            if (SelectionUtil.isPageMoving()) {
                return;
            }

            float ratio = doc.getZoom();
            doc.computeVisibleRect(viewRect);
            switch (mode) {
                case 1:
                    viewRect.height *= 2;
                    break;
                case 2:
                    viewRect.height = 100;
                    break;
                default:
                    break;
            }

            viewRect.y -= (int) ((float) viewRect.height * (1.0F + SelectionUtil.getPageOverlap()));
            if (viewRect.y < 0) {
                doc.scrollTo(new Point(0, 0));
                newPos = getStartPosition(doc.getDocument(), cursorPos);
                if (selectStart) {
                    if (BitMaskUtil.getTypeBits(doc.getSelectedObjectPosition()) != 5764607523034234880L) {
                        caret.selectTo(newPos, false);
                        ShapeNode shape = TableHelper.findField(document, cursorPos);
                        if (shape != null && shape.getParagraph(cursorPos, document) != null) {
                            long right = shape.getParagraph(cursorPos, document).getEnd();
                            caret.selectRanges(new long[]{newPos, right});
                        }
                    }
                } else {
                    if (BitMaskUtil.getTypeBits(doc.getSelectedObjectPosition()) == 5764607523034234880L) {
                        doc.getShapeMediator().deSelectAll();
                    }

                    if (EditorHelper.isSimpleView(doc.getViewType())) {
                        newPos = 0L;
                    }

                    if (EditorHelper.getCellAlignment(doc.getDocument()) != 3 || FormulaNode.isEditable(doc.getDocument()) && !extendSelection) {
                        caret.moveTo(newPos, false);
                        if (SelectionUtil.isCaretSynced(doc)) {
                            doc.getCaret().setPosition(newPos);
                            RulerView ruler = (RulerView) EditorHelper.getParentLayout(doc);
                            if (ruler != null) {
                                ruler.moveToPosition(doc, newPos);
                            }
                        }
                    }
                }
            } else {
                viewRect.y += viewRect.height / 4;
                newPos = doc.getEditorUI().viewToModel(viewRect.x, viewRect.y, params, false);
                anchor = null;
                if (doc.getMainControl().getOptions().layoutMode == -1) {
                    anchor = LayoutUtils.anchorAt(doc, (float) viewRect.x / ratio, (float) viewRect.y / ratio);
                }

                if (BitMaskUtil.getTypeBits(newPos) == 1152921504606846976L) {
                    anchor = LayoutUtils.findChildByIndex(doc, LayoutUtils.getTextIndex((int) ((float) viewRect.x / ratio), (int) ((float) viewRect.y / ratio), doc) - 1, false);
                    newPos = anchor.getStart(document);
                }

                if (BitMaskUtil.getTypeBits(newPos) == 2305843009213693952L) {
                    anchor = LayoutUtils.findChildByIndex(doc, LayoutUtils.getTextIndex((int) ((float) viewRect.x / ratio), (int) ((float) (viewRect.y - viewRect.height / 4) / ratio), doc) - 1, false);
                    newPos = anchor.getEnd(document);
                }

                if (selectStart) {
                    if (BitMaskUtil.getTypeBits(doc.getSelectedObjectPosition()) != 5764607523034234880L) {
                        caret.extendTo(newPos, false);
                    }
                } else {
                    if (BitMaskUtil.getTypeBits(doc.getSelectedObjectPosition()) == 5764607523034234880L) {
                        doc.getShapeMediator().deSelectAll();
                    }

                    if (EditorHelper.getCellAlignment(doc.getDocument()) != 3 || FormulaNode.isEditable(doc.getDocument()) && !extendSelection) {
                        caret.setMark(newPos);
                        caret.setPosition(newPos);
                        if (SelectionUtil.isCaretSynced(doc)) {
                            doc.getCaret().setPosition(newPos);
                            RulerView ruler = (RulerView) EditorHelper.getParentLayout(doc);
                            if (ruler != null) {
                                if (doc.getMainControl().getOptions().layoutMode == -1) {
                                    ruler.moveToAnchor(doc, anchor);
                                } else {
                                    ruler.moveToPosition(doc, newPos);
                                }
                            }
                        }
                    }
                }

                viewRect.y -= viewRect.height / 4;
                SelectionUtil.setPageMoving(true);
                SwingUtilities.invokeLater(repaintTask);
            }

            if (EditorHelper.isInputAllowed(doc)) {
                if (selectStart) {
                    ActionLogger.logAction(doc, 33, 1);
                } else {
                    ActionLogger.logAction(doc, 33, 3);
                }
            }

            moveCursorToCurrent(doc);
        } else {
            Point2D.Float magicPos = caret.getPointerLocation();
            long pagePos = LayoutUtils.moveByPage(doc, cursorPos, magicPos, true);
            if (pagePos == cursorPos) {
                return;
            }

            caret.setPointerLocation(magicPos.x, magicPos.y);
            caret.setPosition(pagePos);
            if (SelectionUtil.isCaretSynced(doc)) {
                doc.getCaret().setPosition(pagePos);
                RulerView ruler = (RulerView) EditorHelper.getParentLayout(doc);
                if (ruler != null) {
                    ruler.moveToPosition(doc, pagePos);
                }
            }

            if (EditorHelper.isInputAllowed(doc)) {
                ActionLogger.logAction(doc, 33, 3);
            }

            moveCursorToCurrent(doc);
        }

    }

    public static void movePageDown(TextEditor editor, Rectangle viewRect, boolean[] params, Runnable repaintTask, boolean selectEnd, boolean extendSelection, int mode) {
        DocumentPane doc = (DocumentPane) editor;
        ScrollViewport.pageScrolled = true;
        DocumentModel document = doc.getDocument();
        CaretPainter caret = (CaretPainter) doc.getCaret();
        long cursorPos = caret.getDot();
        long origPos = cursorPos;
        RulerView ruler = (RulerView) EditorHelper.getParentLayout(doc);
        long newPos;
        Anchor anchor;
        // Positions of these two kinds are moved page by page through the layout
        if (selectEnd || extendSelection || BitMaskUtil.getTypeBits(cursorPos) != 1152921504606846976L && BitMaskUtil.getTypeBits(cursorPos) != 2305843009213693952L) {
            if (SelectionUtil.isPageMoving()) {
                return;
            }

            float ratio = doc.getZoom();
            long endPos = getEndPosition(document, cursorPos);
            doc.computeVisibleRect(viewRect);
            int height = viewRect.height;
            switch (mode) {
                case 1:
                    height = viewRect.height * 2;
                    break;
                case 2:
                    height = 100;
                    break;
                default:
                    break;
            }

            viewRect.y += (int) ((float) height * (1.0F + SelectionUtil.getPageOverlap()));
            if (viewRect.y > doc.getHeight() - viewRect.height) {
                Point scrollPoint = new Point(0, doc.getHeight() - viewRect.height);
                int paneType = doc.getViewType();
                if (paneType == 1 || paneType == 2) {
                    Rectangle caretBound = doc.modelToView(endPos, true);
                    if (caretBound != null) {
                        Rectangle visibleRect = doc.getVisibleRect();
                        if (caretBound.y + caretBound.height < visibleRect.height + visibleRect.y || caretBound.y + caretBound.height > visibleRect.y) {
                            scrollPoint = null;
                        }
                    }
                }

                if (scrollPoint != null) {
                    doc.scrollTo(scrollPoint);
                }

                newPos = getEndPosition(document, cursorPos);
                if (selectEnd) {
                    if (BitMaskUtil.getTypeBits(doc.getSelectedObjectPosition()) != 5764607523034234880L) {
                        caret.selectTo(newPos, false);
                        ShapeNode orig = TableHelper.findField(document, origPos);
                        if (orig != null && orig.getParagraph(origPos, document) != null) {
                            long left = orig.getParagraph(origPos, document).getStart();
                            caret.selectRanges(new long[]{left, newPos});
                        }
                    }
                } else {
                    if (BitMaskUtil.getTypeBits(doc.getSelectedObjectPosition()) == 5764607523034234880L) {
                        doc.getShapeMediator().deSelectAll();
                    }

                    if (EditorHelper.getCellAlignment(doc.getDocument()) != 3 && !extendSelection) {
                        if (SelectionUtil.isCaretSynced(doc)) {
                            if (doc.getMainControl().getOptions().layoutMode == -1) {
                                anchor = LayoutUtils.findChildByIndex(doc, LayoutUtils.getTextIndex((int) ((float) viewRect.x / ratio), (int) ((float) doc.getHeight() / ratio), doc) - 1, false);
                                long pagePos = anchor == null ? newPos : anchor.getEnd(document) - 1L;
                                if (ruler != null) {
                                    ruler.moveToAnchor(doc, anchor);
                                }

                                newPos = pagePos;
                            } else if (ruler != null) {
                                ruler.moveToPosition(doc, newPos);
                            }

                            doc.getCaret().setPosition(newPos);
                            caret.moveTo(newPos, false);
                        } else {
                            caret.moveTo(newPos, false);
                        }
                    }
                }
            } else {
                viewRect.y += viewRect.height / 4;
                newPos = doc.getEditorUI().viewToModel(viewRect.x, viewRect.y, params, false);
                anchor = null;
                if (doc.getMainControl().getOptions().layoutMode == -1) {
                    anchor = LayoutUtils.anchorAt(doc, (float) viewRect.x / ratio, (float) viewRect.y / ratio);
                }

                if (BitMaskUtil.getTypeBits(newPos) == 1152921504606846976L) {
                    Anchor visibleTop = LayoutUtils.findChildByIndex(doc, LayoutUtils.getTextIndex((int) ((float) viewRect.x / ratio), (int) ((float) viewRect.y / ratio), doc) - 1, false);
                    anchor = visibleTop;
                    if (visibleTop == null) {
                        newPos = endPos - 1L;
                    } else {
                        newPos = visibleTop.getStart(document);
                    }
                }

                if (BitMaskUtil.getTypeBits(newPos) == 2305843009213693952L) {
                    Anchor topShape = LayoutUtils.findChildByIndex(doc, LayoutUtils.getTextIndex((int) ((float) viewRect.x / ratio), (int) ((float) (viewRect.y - viewRect.height / 4) / ratio), doc) - 1, false);
                    anchor = topShape;
                    newPos = topShape.getEnd(document);
                }

                if (selectEnd) {
                    if (BitMaskUtil.getTypeBits(doc.getSelectedObjectPosition()) != 5764607523034234880L) {
                        caret.selectTo(newPos, false);
                        ShapeNode shape = TableHelper.findField(document, origPos);
                        if (shape != null && shape.getParagraph(origPos, document) != null) {
                            long start = shape.getParagraph(origPos, document).getStart();
                            caret.selectRanges(new long[]{start, newPos});
                        }
                    }
                } else {
                    if (BitMaskUtil.getTypeBits(doc.getSelectedObjectPosition()) == 5764607523034234880L) {
                        doc.getShapeMediator().deSelectAll();
                    }

                    if (EditorHelper.getCellAlignment(doc.getDocument()) != 3 && !extendSelection) {
                        caret.setMark(newPos);
                        caret.setPosition(newPos);
                        if (SelectionUtil.isCaretSynced(doc)) {
                            doc.getCaret().setPosition(newPos);
                            if (ruler != null) {
                                if (doc.getMainControl().getOptions().layoutMode == -1) {
                                    ruler.moveToAnchor(doc, anchor);
                                } else {
                                    ruler.moveToPosition(doc, newPos);
                                }
                            }
                        }
                    }
                }

                viewRect.y -= viewRect.height / 4;
                SelectionUtil.setPageMoving(true);
                SwingUtilities.invokeLater(repaintTask);
            }

            if (EditorHelper.isInputAllowed(doc)) {
                if (selectEnd) {
                    ActionLogger.logAction(doc, 34, 1);
                } else {
                    ActionLogger.logAction(doc, 34, 3);
                }
            }

            moveCursorToCurrent(doc);
        } else {
            Point2D.Float magicPos = caret.getPointerLocation();
            long pagePos = LayoutUtils.moveByPage(doc, cursorPos, magicPos, false);
            if (pagePos == cursorPos) {
                return;
            }

            caret.setPointerLocation(magicPos.x, magicPos.y);
            caret.setPosition(pagePos);
            if (SelectionUtil.isCaretSynced(doc)) {
                doc.getCaret().setPosition(pagePos);
                if (ruler != null) {
                    ruler.moveToPosition(doc, pagePos);
                }
            }

            if (EditorHelper.isInputAllowed(doc)) {
                ActionLogger.logAction(doc, 34, 3);
            }

            moveCursorToCurrent(doc);
        }

    }

    public static void ensureCaretVisible(TextEditor editor, Point caretPos) {
        if (editor.getViewType() != 12 && editor.getViewType() != 7) {
            Rectangle visibleRect = editor.getVisibleRect();
            if (caretPos.y < visibleRect.y) {
                int delta = caretPos.y - visibleRect.y;
                delta = Math.min(delta, -40);
                scrollVertically(editor, delta);
                return;
            }

            if (caretPos.y - (visibleRect.y + visibleRect.height) >= 0) {
                int delta = caretPos.y - (visibleRect.y + visibleRect.height);
                if (delta < 40) {
                    delta = 40;
                }

                scrollVertically(editor, delta);
            }

            if (caretPos.x < visibleRect.x && caretPos.x >= 0) {
                int newLeft = caretPos.x;
                if (editor.getViewType() != 1 && editor.getViewType() != 2) {
                    if (newLeft < 40) {
                        newLeft = 40;
                    }

                    int max = editor.getWidth() - editor.getVisibleRect().width;
                    if (newLeft > max) {
                        newLeft = max;
                    }
                }

                editor.scrollTo(new Point(newLeft, -1));
            } else if (caretPos.x > visibleRect.x + visibleRect.width) {
                int newLeft = caretPos.x;
                int max = editor.getWidth() - visibleRect.width - 40;
                if (newLeft > max) {
                    newLeft = max;
                }

                editor.scrollTo(new Point(newLeft, -1));
            }
        }
    }

    public static void revealRectangle(TextEditor editor, Rectangle target) {
        if (editor.getViewType() != 12 && editor.getViewType() != 7) {
            Component parent = editor.getParent();

            while (parent != null) {
                if (parent instanceof ScrollViewport) {
                    ScrollViewport view = (ScrollViewport) parent;
                    view.setViewPosition(target.getLocation());
                    return;
                }

                parent = parent.getParent();
            }
        }
    }

    public static void scrollVertically(TextEditor editor, int delta) {
        for (Component parent = editor.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof ScrollViewport) {
                if (EditorHelper.isDisabledType(editor)) {
                    scrollToCaret(editor, editor.getCaret().getDot());
                    return;
                }

                ScrollViewport scrollPane = (ScrollViewport) parent;
                Point viewPos = scrollPane.getViewLocation();
                int newY = viewPos.y + delta;
                if (newY <= 0) {
                    newY = 0;
                } else {
                    int maxY = editor.getHeight() - scrollPane.getHeight();
                    if (newY > maxY) {
                        newY = maxY;
                    }
                }

                if (viewPos.y != newY) {
                    viewPos.y = newY;
                    scrollPane.setViewPosition(viewPos);
                }

                return;
            }
        }

    }

    public static void selectPosition(TextEditor editor, long pos) {
        if (DocumentHelper2.hasComment(editor.getDocument(), pos)) {
            CommentSorter commentSorter = (CommentSorter) editor.getDocument().getHandler(3);
            commentSorter.select(pos, pos + 1L, true);
        }

    }

    public static void clearEditingState(TextEditor editor) {
        if (BorderResolver.isEditing(editor.getMainControl())) {
            if (EditorHelper.isTableView(editor.getViewType())) {
                SheetContext ctx = ShapeUtil.getSheetContext(editor.getDocument());
                if (ctx != null && ctx.getListener() != null) {
                    ctx.getListener().fire(53, (Object) null);
                }
            }

            BorderResolver.setEditing(editor, false);
        }
    }

    public static boolean isWithinSingleField(TextEditor editor, long start, long end) {
        DocumentModel doc = editor.getDocument();
        ShapeNode field = TableHelper.findFieldAt(start == end ? start : end - 1L, doc);
        return field != null && start >= field.getStart() && end <= field.getEnd();
    }

    public static void applyToRanges(TextEditor editor, long[] ranges, int opType) {
        if (ranges != null) {
            DocumentModel doc = editor.getDocument();

            for(int i = 1; i <= ranges[0]; ++i) {
                long start = ranges[i * 2];
                long end = ranges[i * 2 + 1];
                ShapeNode field = FieldRangeHelper.findEnclosingField(doc, start, end);
                if (field != null && field.getStart() <= start && field.getEnd() >= end) {
                    ContainerNode paragraph = field.getParagraph(start, doc);
                    if (paragraph.getStart() <= start && paragraph.getEnd() >= end) {
                        applyRangeOp(editor, field, new long[]{start, end}, (byte)opType);
                    } else {
                        long[] subRanges = new long[field.getParagraphCount() * 2];
                        int index = 0;

                        while(paragraph != null) {
                            subRanges[index++] = paragraph.getStart();
                            subRanges[index++] = paragraph.getEnd();
                            if (paragraph.getEnd() >= field.getEnd()) {
                                break;
                            }

                            paragraph = field.getParagraph(paragraph.getEnd(), doc);
                            if (paragraph == null || paragraph.getEnd() > end) {
                                break;
                            }
                        }

                        long[] realRanges = new long[index];

                        for(int j = 0; j < realRanges.length; ++j) {
                            realRanges[j] = subRanges[j];
                        }

                        applyRangeOp(editor, field, realRanges, (byte)opType);
                    }
                }
            }

        }
    }

    private static void applyRangeOp(TextEditor editor, ShapeNode field, long[] ranges, byte opType) {
        DocumentPane docPanel = (DocumentPane)editor;
        docPanel.getFieldControl().getFieldHandler().applyToField(docPanel, field, ranges, opType);
    }

    public static void applyStyleInRange(TextEditor editor, long start, long end, int op) {
        ArrayList tables = TableHelper.getTableList(editor.getDocument());
        int size = tables.size();
        for (int j = 0; j < size; ++j) {
            ShapeNode table = (ShapeNode) tables.get(j);
            if (table.getStartOffset() < start || table.getEndOffset() > end) continue;
            int n = table.getFlipCount();
            long[] runs = new long[2 * n];
            for (int k = 0; k < n; ++k) {
                ContainerNode cell = table.getChildNode(k);
                runs[2 * k] = cell.getStartTime();
                runs[2 * k + 1] = cell.getEndTime();
            }
            DocumentViewUtils.applyRangeOp(editor, table, runs, (byte) op);
        }
    }

    public static void setOverlayVisible(TextEditor editor, long start, long end, boolean on) {
        DocumentPane doc = (DocumentPane) editor;
        doc.getTabManager().getCurrentTab().applyRangeEffect(doc, start, end, on);
    }

    public static void applyCharInRange(TextEditor editor, long start, long end, char c) {
        DocumentViewUtils.applyCharToShapes(editor, start, end, c, true);
    }

    public static void applyCharToShapes(TextEditor editor, long start, long end, char c, boolean first) {
        ArrayList tables = TableHelper.getTableList(editor.getDocument());
        int size = tables.size();
        ShapeNode[] matched = new ShapeNode[size];
        int count = 0;
        for (int j = 0; j < size; ++j) {
            ShapeNode table = (ShapeNode) tables.get(j);
            if (table.getParentNode() != null || table.getStartOffset() < start || table.getEndOffset() > end) continue;
            matched[count++] = (ShapeNode) tables.get(j);
        }
        for (int j = 0; j < count; ++j) {
            DocumentViewUtils.applyCharToShape(editor, c, matched, j, first);
            first = false;
        }
    }

    private static void applyCharToShape(TextEditor editor, char c, ShapeNode[] shapes, int idx, boolean first) {
        DocumentPane doc = (DocumentPane) editor;
        doc.getTabManager().getCurrentTab().applyCharEffect(doc, c, shapes, idx, first);
    }

    public static boolean isBulletAt(DocumentModel doc, long position) {
        if (doc == null) {
            return false;
        }
        CellFormat fmt = doc.getEditor();
        TextRun run = doc.getLeafElement(position);
        int[] indices = run == null ? null : fmt.getRevisions(run.getCellRef());
        return fmt.getRecordValue(indices, fmt.countRecords(indices) - 1) == 2;
    }

    public static boolean isDefaultTextAt(DocumentModel doc, long position) {
        if (doc == null) {
            return true;
        }
        CellFormat fmt = doc.getEditor();
        TextRun run = doc.getLeafElement(position);
        int[] indices = fmt.getRevisions(run.getCellRef());
        int n = fmt.countRecords(indices);
        String fontName = doc.getViewport().getContext().getFontManager().getDefaultFont().getName();
        if (fontName.equals(fmt.getRevisionAuthor(indices, n - 1))) {
            return true;
        }
        return false;
    }

    public static long measureSelectedLength(TextEditor editor, long start, long end) {
        return DocumentViewUtils.computeSelectedWidth(editor.getDocument(), start, end);
    }

    public static long computeSelectedWidth(DocumentModel doc, long start, long end) {
        long total = 0L;
        CellFormat fmt = doc.getEditor();
        CellCursor cur = doc.createCursor(start);
        CellCursor lastPage = cur;
        while (cur != null && cur.getOffset() < end) {
            TextRun run = cur.getRun();
            int[] indices = fmt.getRevisions(run.getCellRef());
            int n = fmt.countRecords(indices);
            String fontName = fmt.getRevisionAuthor(indices, n - 1);
            if (fmt.getRecordValue(indices, n - 1) == 1 && fontName != null && fontName.equals(doc.getViewport().getContext().getFontManager().getDefaultFont().getName())) {
                if (cur.getOffset() + run.getRunLength(doc) > end) {
                    if (cur.getOffset() < start) {
                        total += end - start;
                        break;
                    }
                    total += end - cur.getOffset();
                    break;
                }
                if (cur.getOffset() < start) {
                    total += cur.getEnd() - start;
                } else {
                    total += run.getRunLength(doc);
                }
            }
            cur = cur.next();
            lastPage = cur != null ? cur : lastPage;
        }
        CellCursor.release(lastPage);
        return total;
    }

    public static void moveCursorTo(TextEditor editor, long position) {
        DocumentViewUtils.moveCursorToPosition(editor, position, false);
    }

    public static void moveCursorToPosition(TextEditor editor, long position, boolean refresh) {
        int posType = SelectionUtil.getStyleIndex(position);
        if (editor == null || position < 0L || posType == 1 || posType == 2 || posType == 5) {
            return;
        }
        long textPos = -1L;
        long tablePos = -1L;
        long header2 = -1L;
        if (posType == 0) {
            header2 = position;
        } else if (posType == 3) {
            textPos = position;
        } else if (posType == 4) {
            tablePos = position;
        }
        LayoutContainer root = editor.getLayoutContext().getLayout().getLayoutContainer();
        if (root != null && root.canBeginEdit(header2, textPos, tablePos)) {
            editor.setCursor(Cursor.getPredefinedCursor(3));
            if (!AppContext2.hasPaneCursor) {
                editor.getMainControl().getPanel().setCursor(Cursor.getPredefinedCursor(3));
            }
            SelectionUtil.cursorBusy = true;
            root.beginEdit(header2, textPos, tablePos);
            editor.setCursor(Cursor.getDefaultCursor());
            editor.getMainControl().getPanel().setCursor(Cursor.getDefaultCursor());
            SelectionUtil.cursorBusy = false;
        }
        if (refresh) {
            editor.getCaret().setPositionAndRefresh(position, editor.getCaret().isActive());
        }
    }

    public static void moveCursorToCurrent(TextEditor editor) {
        DocumentViewUtils.moveCursorTo(editor, editor.getCaret().getDot());
    }

    public static void resetCursorFor(Component component) {
        if (component instanceof TextEditor) {
            DocumentViewUtils.moveCursorToLastPosition((TextEditor) component);
        }
    }

    public static void moveCursorToLastPosition(TextEditor editor) {
        if (EditorHelper.isGroupG(editor.getViewType())) {
            long lastEnd = editor.getDocument().getLineEnd(0L) - 1L;
            DocumentViewUtils.moveCursorTo(editor, lastEnd);
        }
    }

    public static void setCursorPosition(TextEditor editor, int x, int y) {
        DocumentViewUtils.setCursorPositionChecked(editor, x, y, false);
    }

    public static void setCursorPositionChecked(TextEditor editor, int x, int y, boolean refresh) {
        LayoutContainer root = editor.getLayoutContext().getLayout().getLayoutContainer();
        if (root.canSetCursorAt(x, y)) {
            boolean isInk = editor.getShapeMediator().getView().isInkMark();
            if (!isInk) {
                editor.setCursor(Cursor.getPredefinedCursor(3));
            }
            editor.getMainControl().getPanel().setCursor(Cursor.getPredefinedCursor(3));
            SelectionUtil.cursorBusy = true;
            if (root.getKind() == 47) {
                ((PageLayout2) root).applyPointerAt(x, y, refresh);
            } else {
                root.setCursorAt(x, y);
            }
            if (!isInk) {
                editor.setCursor(Cursor.getDefaultCursor());
            }
            editor.getMainControl().getPanel().setCursor(Cursor.getDefaultCursor());
            SelectionUtil.cursorBusy = false;
        }
    }

    public static void setWaitCursor(TextEditor editor, boolean on) {
        if (on) {
            editor.setCursor(Cursor.getPredefinedCursor(3));
            editor.getMainControl().getPanel().setCursor(Cursor.getPredefinedCursor(3));
            SelectionUtil.cursorBusy = true;
        } else {
            editor.setCursor(Cursor.getDefaultCursor());
            editor.getMainControl().getPanel().setCursor(Cursor.getDefaultCursor());
            SelectionUtil.cursorBusy = false;
        }
    }

    public static TextRun findShapeAt(TextEditor editor, long position, boolean preferCell) {
        return DocumentViewUtils.findShapeAtDetailed(editor, position, preferCell, false, false);
    }

    public static TextRun findShapeAtDetailed(TextEditor editor, long position, boolean preferCell, boolean useHint, boolean hintDir) {
        DocumentModel doc = editor.getDocument();
        CaretState caret = editor.getCaret();
        long cellId = TextEditUtil.getTypeBits(position);
        IShapeMediator dispatcher = editor.getShapeMediator();
        if (cellId == 5764607523034234880L && EditorHelper.isGroupG(editor.getViewType())) {
            ISolidObject editObj = null;
            if (dispatcher.getView().getEditMode() == 1) {
                editObj = dispatcher.getView().getEditObject();
            }
            if (editObj != null) {
                cellId = TextEditUtil.getTypeBits(ShapeLayoutUtil.getPositionOf(doc, editObj));
            }
        }
        // The kind bits decide whether the layout is looked up at the caret point or at the offset.
        boolean atPoint = cellId == 1152921504606846976L || cellId == 2305843009213693952L;
        boolean atCursor = cellId == 0L || cellId == 3458764513820540928L || cellId == 4611686018427387904L;
        TextRun result = null;
        LayoutNode root = null;
        try {
            if (atPoint) {
                root = LayoutUtils.getLayoutAtPoint(editor, caret.getPoint().x, caret.getPoint().y);
            } else if (EditorHelper.isGroupG(editor.getViewType()) && atCursor) {
                root = LayoutUtils.getLayoutAtOffset(editor, position, useHint ? hintDir : caret.isActive());
            }
            if (EditorHelper.isGroupG(editor.getViewType()) && atCursor || atPoint) {
                if (root != null) {
                    LayoutNode node = root.getFirstChild();
                    while (node != null) {
                        TextRun run = node.getTextRun();
                        if (run != null && position >= run.getRunStart(doc) && position < run.getRunEnd(doc)) {
                            result = run;
                            break;
                        }
                        node = node.getNext();
                    }
                }
                if (result == null) {
                    result = root != null ? root.getTextRun() : null;
                }
            } else if (preferCell) {
                if (SelectionUtil.isJalsaLioLayer(editor.getViewType(), position)) {
                    ShapeEditor shapeItem = ChartUtils.getSingleSelectedChart(editor.mainControl);
                    result = dispatcher.getView().isEditing() && shapeItem == null ? editor.getContentHolder().getRun() : ((TextContent) BorderUtil.getObjectAt(doc, position).getDataByPointer()).getData();
                } else {
                    result = doc.getLeafElement(position);
                }
            } else {
                result = doc.getLeafElement(position);
            }
        }catch(Exception e){}
        return result;
    }

    public static boolean isPlainEditMode(TextEditor editor) {
        int align = EditorHelper.getCellAlignment(editor.getDocument());
        return align != 3 && align != 4;
    }

    public static void resetFlags() {
        strictMode = false;
        caretMoveFlag = false;
        autoCorrectFlag = false;
        autoSave = false;
    }

    public static void resetNFlag() {
        blockFlagN = false;
    }

    public static void resetLFlag() {
        insertMode = false;
    }

    public static void resetMFlag() {
        editLockFlag = false;
    }

    public static void resetAllFlags() {
        DocumentViewUtils.resetFlags();
        DocumentViewUtils.resetNFlag();
        DocumentViewUtils.resetMFlag();
        DocumentViewUtils.resetLFlag();
    }

    public static boolean isAdjacentSpan(TextEditor editor, long start, long end) {
        boolean adjacent = false;
        DocumentModel doc = editor.getDocument();
        if (EditorHelper.isGroupG(editor.getViewType()) && editor.getEditorType() != 1) {
            if (start == end) {
                TextRun run = doc.getLeafElement(start);
                if (run.getRunEnd(doc) == start + 1L) {
                    adjacent = true;
                }
            } else {
                TextRun run = doc.getLeafElement(start);
                if (run.getRunEnd(doc) == end + 1L) {
                    adjacent = true;
                }
            }
        }
        return adjacent;
    }

    public static void removeEmptyRun(TextEditor editor) {
        DocumentModel doc = editor.getDocument();
        CellFormat fmt = doc.getEditor();
        long position = editor.getCaret().getDot();
        TextRun run = doc.getLeafElement(position);
        CellRef prev = run.getCellRef();
        int flag294 = fmt.getStyleIndex(prev);
        int flag44 = fmt.getAttr12(prev);
        if (flag294 != -1 && flag44 != -1 && flag294 != flag44) {
            if (flag44 == Integer.MIN_VALUE) {
                return;
            }
            doc.setRunValue(position, 1L, flag44);
            short[] values = new short[3];
            values[0] = -9;
            doc.applyAttributes(position, 1L, new AttributeSet2(values));
            editor.getCommandManager().flush();
        }
    }

    private static void clearRunStyle(DocumentModel doc, long position) {
        short[] values = new short[3];
        values[0] = -9;
        AttributeSet2 clear = new AttributeSet2(values);
        doc.applyAttributes(position, 1L, clear);
        doc.commitAttributeSet(position, 1L, clear);
    }

    public static boolean isRangeEditable(TextEditor editor, long start, long end) {
        if (start >= end) {
            return false;
        }
        return DocumentViewUtils.isRangeEditableInModel(editor.getDocument(), start, end);
    }

    public static boolean isRangeEditableInModel(DocumentModel doc, long start, long end) {
        if (start >= end) {
            return false;
        }
        CellFormat fmt = doc.getEditor();
        long pos = start;
        CharStyle layout = new CharStyle();
        fmt.fillFormat((CellRef) doc, layout);
        CellCursor cur = doc.createCursor(start);
        CellCursor lastPage = cur;
        if (cur == null) {
            CellCursor.release(cur);
            return false;
        }
        while (cur != null && pos < end) {
            TextRun run = cur.getRun();
            pos = cur.getEnd();
            if (!fmt.isBlockedBy(run, cur.formatIndex, layout, true)) {
                CellCursor.release(lastPage);
                return false;
            }
            cur = cur.next();
            lastPage = cur != null ? cur : lastPage;
        }
        CellCursor.release(lastPage);
        return true;
    }

    public static boolean isRangeEditableLoose(DocumentModel doc, long start, long end) {
        if (start >= end) {
            return false;
        }
        CellFormat fmt = doc.getEditor();
        long pos = start;
        CharStyle layout = new CharStyle();
        fmt.fillFormat((CellRef) doc, layout);
        CellCursor cur = doc.createCursor(start);
        CellCursor lastPage = cur;
        if (cur == null) {
            CellCursor.release(cur);
            return false;
        }
        while (cur != null && pos < end) {
            TextRun run = cur.getRun();
            pos = cur.getEnd();
            if (!fmt.isFlag294Pair(run, cur.formatIndex) && !fmt.isConflicting(run, cur.formatIndex, layout)) {
                CellCursor.release(lastPage);
                return false;
            }
            cur = cur.next();
            lastPage = cur != null ? cur : lastPage;
        }
        CellCursor.release(lastPage);
        return true;
    }

    public static boolean isRangeMergeable(TextEditor editor, long start, long end) {
        if (start >= end) {
            return false;
        }
        DocumentModel doc = editor.getDocument();
        CellFormat fmt = doc.getEditor();
        long pos = start;
        CharStyle layout = new CharStyle();
        fmt.fillFormat((CellRef) doc, layout);
        while (pos < end) {
            TextRun run = doc.getLeafElement(pos);
            TextRun itemStart = doc.getLeafElement(pos);
            if (fmt.isBlockedBy(run.getCellRef(), itemStart.getCellRef(), layout, true)) {
                pos = doc.getNextOffset(pos);
                continue;
            }
            if (DocumentViewUtils.isAllPunctuation(doc, pos, pos + 1L)) {
                ++pos;
                continue;
            }
            return false;
        }
        return true;
    }

    public static boolean isAtShapeStart(TextEditor editor, long position) {
        DocumentModel doc = editor.getDocument();
        TextRun run = doc.getLeafElement(position);
        if (position == run.getRunStart(doc)) {
            return true;
        }
        if (DocumentViewUtils.isRangeEditable(editor, run.getRunEnd(doc), position)) {
            return true;
        }
        return false;
    }

    public static long findEditStart(DocumentModel doc, long pos) {
        TextRun run = doc.getLeafElement(pos);
        if (pos < run.getRunStart(doc)) {
            return pos;
        }
        long end = run.getRunEnd(doc);
        CellFormat fmt = doc.getEditor();
        CharStyle layout = new CharStyle();
        fmt.fillFormat((CellRef) doc, layout);
        while (pos < end) {
            TextRun cur = doc.getLeafElement(pos);
            if (!fmt.isBlockedBy(cur.getCellRef(), run.getCellRef(), layout, true)) {
                return pos;
            }
            pos = doc.getNextOffset(pos);
        }
        return pos;
    }

    public static long snapToShapeStart(TextEditor editor, long position) {
        DocumentModel doc = editor.getDocument();
        TextRun run = doc.getLeafElement(position);
        long start = run.getRunStart(doc);
        if (position == start) {
            return position;
        }
        if (DocumentViewUtils.isRangeEditable(editor, start, position)) {
            return start;
        }
        return position;
    }

    public static long snapToMergeStart(TextEditor editor, long position) {
        DocumentModel doc = editor.getDocument();
        TextRun run = doc.getLeafElement(position);
        long start = run.getRunStart(doc);
        if (position == start) {
            return position;
        }
        if (DocumentViewUtils.isRangeMergeable(editor, start, position)) {
            return start;
        }
        return position;
    }

    public static long snapToWordStart(TextEditor editor, long position) {
        DocumentModel doc = editor.getDocument();
        TextRun run = doc.getLeafElement(position);
        long start = run.getRunStart(doc);
        if (position == start) {
            return position;
        }
        long candidate = DocumentViewUtils.findWordBoundary(editor, start, position);
        if (candidate == -2L || doc.getCharAt(candidate) == '\u0007') {
            return position;
        }
        return candidate;
    }

    public static long findWordBoundary(TextEditor editor, long start, long end) {
        if (start >= end) {
            return -2L;
        }
        DocumentModel doc = editor.getDocument();
        CellFormat fmt = doc.getEditor();
        long pos = end;
        CharStyle layout = new CharStyle();
        fmt.fillFormat((CellRef) doc, layout);
        TextRun run = doc.getLeafElement(pos);
        while (pos > start) {
            char ch = doc.getCharAt(pos - 1L);
            TextRun cur = doc.getLeafElement(pos - 1L);
            if (!fmt.isBlockedBy(cur, run, layout, true)) {
                if (ch == '\u000f' || ch == '\u000e') {
                    return pos;
                }
                return -2L;
            }
            pos = doc.getPrevOffset(pos - 1L);
        }
        return start;
    }

    private static boolean isAllPunctuation(DocumentModel doc, long start, long end) {
        if (start >= end) {
            return false;
        }
        long pos = start;
        while (pos < end) {
            String s = doc.getText(pos, 1L).toString();
            char ch = s.charAt(0);
            if (ch != '\u000e' && ch != '\u000f') {
                return false;
            }
            ++pos;
        }
        return true;
    }

    public static long snapToShapeBoundary(TextEditor editor, long position) {
        DocumentModel doc = editor.getDocument();
        TextRun run = doc.getLeafElement(position);
        long start = run.getRunStart(doc);
        if (position == start) {
            return position;
        }
        if (DocumentViewUtils.isRangeEditable(editor, start, position)) {
            return start;
        }
        return position;
    }

    public static void applyCachedColor(DocumentPane doc, AppContext2 ctx, short colorIndex) {
        if (!SelectionUtil.isSupportedType(doc.getViewType())) {
            return;
        }
        int maxStrokeWidth = 100;
        ShapeStyle draw = EditorHelper.getBorderService().getShapeStyle(doc);
        if (draw == null) {
            return;
        }
        int type = draw.getType();
        if (type != 0 && type != 1 && type != 2) {
            return;
        }
        short validIndex = colorIndex;
        if (colorIndex != -1) {
            ctx.getColorState().setColorIndex(validIndex);
        }
    }

    public static Integer readColorIndex(AppContext2 ctx, ShapeStyle target) {
        TextEditor editor = EditorHelper.getActiveEditor(ctx);
        if (editor instanceof DocumentPane && EditorHelper.isGroupG(editor.getViewType()) || editor == null) {
            int colorIndex = ctx.getColorState().getColorIndex();
            if (colorIndex >= 0) {
                target.setScale((short) colorIndex);
            }
            return colorIndex;
        }
        return -1;
    }

    public static Rectangle computeVisibleArea(TextEditor editor, long position, Point2D.Float offset) {
        Rectangle rect;
        float scale = EditorHelper.getBorderService().getZoom(editor);
        if (SelectionUtil.isJalsaLioLayer(editor.getViewType(), position)) {
            rect = SelectionUtil.getPointerRect(editor, offset);
            if (rect == null) {
                return null;
            }
        } else {
            rect = editor.getVisibleRect();
            if (rect == null) {
                return null;
            }
            rect.x = (int) ((float) rect.x / scale);
            rect.y = (int) ((float) rect.y / scale);
            rect.width = (int) ((float) rect.width / scale);
            rect.height = (int) ((float) rect.height / scale);
        }
        return rect;
    }

    public static Rectangle computeClipRect(TextEditor editor, Rectangle visible, long position, boolean unscaled, Point2D.Float offset, boolean flag) {
        float scale = EditorHelper.getBorderService().getZoom(editor);
        Anchor bodyAnchor = LayoutUtils.getFirstAt(editor, position);
        CaretState carat = editor.getCaret();
        if (SelectionUtil.isJalsaLioLayer(editor.getViewType(), position) && PageLayout3.getInstance().findItemAtPosition(bodyAnchor, position, carat.isExtending()) == null) {
            if (unscaled) {
                visible = SelectionUtil.getPointerRectOffset(editor, offset);
            } else {
                visible = SelectionUtil.getPointerRect(editor, offset);
            }
        } else {
            if (visible == null) {
                visible = new Rectangle();
            }
            editor.computeVisibleRect(visible);
            if (!unscaled) {
                visible.x = (int) ((float) visible.x / scale);
                visible.y = (int) ((float) visible.y / scale);
                visible.width = (int) ((float) visible.width / scale);
                visible.height = (int) ((float) visible.height / scale);
            }
            if (editor.getViewType() == 7) {
                int parentHeight = editor.getParent().getHeight();
                int y = editor.getY();
                if (y + visible.height > parentHeight - HandleMetrics.bottomMargin) {
                    visible.height = parentHeight - y - HandleMetrics.bottomMargin;
                    if (visible.height < 0) {
                        visible.height = 0;
                    }
                }
            }
        }
        return visible;
    }

	/**
	 * Determines the visible bounding rectangle for the current view.
	 */
	public static Rectangle getVisibleBounds(TextEditor editor, Rectangle reuse, long offset, boolean force, Point2D.Float scroll)
	{
		Rectangle result;
		Rectangle visible;
		float zoom = EditorHelper.getBorderService().getZoom(editor);

		if (ActionTarget.isFloatingType(editor.getViewType(), offset))
		{
			if (force)
			{
				result = ActionTarget.getPageRect(editor, scroll);
			}
			else
			{
				JalsaLioData jalsaLio = editor.getContentHolder();
				ISolidObject shape;
				if (jalsaLio != null && (shape = jalsaLio.getSolidObject()) != null)
				{
					ISolidObject parent = (ISolidObject) shape.getParentObject();
					if (parent != null && parent.isGroup())
					{
						// When the shape is part of a group, use the group bounds instead
						result = ActionTarget.getGroupBounds(editor, scroll);
					}
					else
					{
						Rectangle2D.Float bounds = (Rectangle2D.Float) ShapeLayoutUtil.getObjectBoundsNoScale(editor, shape, scroll);
						// Grow the shape bounds by a DPI-scaled pad: 3 on the left and top, 6 in
						// total across and 8 in total down, so the bottom gets 5.
						bounds.x -= UIConstants.DPIAdjust(3);
						bounds.y -= UIConstants.DPIAdjust(3);
						bounds.width += UIConstants.DPIAdjust(3 + 3);
						bounds.height += UIConstants.DPIAdjust(3 + 5);

						// Shrink by the insets of the text frame
						float leftIn = DlgUtility.toPixels(jalsaLio.getLeftInset());
						float topIn = DlgUtility.toPixels(jalsaLio.getTopInset());
						float rightIn = DlgUtility.toPixels(jalsaLio.getRightInset());
						float bottomIn = DlgUtility.toPixels(jalsaLio.getBottomInset());
						bounds.x += leftIn;
						bounds.y += topIn;
						bounds.width -= (leftIn + rightIn);
						bounds.height -= (topIn + bottomIn);

						// getBounds rounds outward to whole pixels, so the float rectangle is
						// never cut short.
						result = bounds.getBounds();
					}
				}
				else
				{
					result = null;
				}
			}
		}
		else
		{
			// When a rectangle is passed in, it is filled in place and returned, so the caller's
			// object is changed.
			if (reuse == null)
			{
				visible = new Rectangle();
			}
			else
			{
				visible = reuse;
			}
			// For view type 12 the whole editor is used and computeVisibleRect is skipped.
			if (editor.getViewType() == 12)
			{
				// The whole editor area is visible
				visible.x = 0;
				visible.y = 0;
				visible.width = editor.getWidth();
				visible.height = editor.getHeight();
			}
			else
			{
				editor.computeVisibleRect(visible);
			}
			// When force is set the rectangle stays in screen pixels; otherwise it is divided by
			// the zoom. For example, x=300 at zoom 1.5 gives x=200.
			if (!force)
			{
				// Scale to zoom
				visible.x = (int) (visible.x / zoom);
				visible.y = (int) (visible.y / zoom);
				visible.width = (int) (visible.width / zoom);
				visible.height = (int) (visible.height / zoom);
			}
			if (editor.getViewType() == 7)
			{
				int parentHeight = editor.getParent().getHeight();
				int top = editor.getY();
				// This uses the height after the zoom scaling above, so with force unset it is
				// compared in unzoomed units.
				if (top + visible.height > parentHeight - HandleMetrics.margin)
				{
					// Keep the rectangle inside the parent, less the margin
					visible.height = parentHeight - top - HandleMetrics.margin;
					// A negative height is possible when the editor top is already inside the
					// margin, so it is clamped to 0.
					if (visible.height < 0)
					{
						visible.height = 0;
					}
				}
			}
			result = visible;
		}
		return result;
	}

	/**
	 * Removes the auto canvas of the shape view when the conditions allow it.
	 */
	public static void releaseAutoCanvas(TextEditor editor)
	{
		if (EditorHelper.isGroupG(editor.getViewType()))
		{
			ShapeView shapeView = editor.getShapeMediator().getView();
			if (shapeView != null && !editor.getMainControl().autoCanvas)
			{
				if (ObjectRenderUtil.hasFlag1(editor.getMainControl()) || ObjectRenderUtil.isEditableView(shapeView))
				{
					shapeView.getMediator().removeAutoCanvas();
				}
			}
		}
	}

	/**
	 * Shows a notice message to the user.
	 * 
	 * @param changed selects which of the two messages is shown
	 */
	public static void showNoticeMessage(boolean changed)
	{
		if (changed)
		{
			MessageBox.show("w10168");
		}
		else
		{
			MessageBox.show("w10167");
		}
	}

	/**
	 * Returns whether the point lies more than 5 pixels below the rectangle at the given offset.
	 */
	public static boolean isBelowPoint(TextEditor editor, long offset, Point point)
	{
		Rectangle rect = editor.getRectForOffset(offset, false);
		// The 5 pixel allowance means a point just under the line still counts as on it. For
		// example, a rect at y=100 with height 20 needs point.y > 125.
		if (rect != null && rect.y + rect.height + 5 < point.y)
		{
			return true;
		}
		return false;
	}

	/**
	 * Updates the selection after dragging to a new position.
	 * 
	 * @param anchor        the anchor position of the selection
	 * @param focus         the current focus position
	 * @param prevAffinity  whether the focus previously had front affinity
	 */
	public static void updateCursorSelection(TextEditor editor, long anchor, long focus, boolean prevAffinity)
	{
		PointerState state = editor.getMarker().getPointerState();
		boolean affinity = prevAffinity;
		long mark = focus;
		// The focus is compared to the anchor to find the drag direction. Mode 1 snaps by
		// adjustForward/adjustBackward and mode 2 snaps to whole layout node bounds.
		if (focus > anchor)
		{
			if (state.getMode() == 1)
			{
				mark = LayoutUtils.adjustForward(editor, focus, prevAffinity);
				affinity = true;
			}
			else if (state.getMode() == 2)
			{
				LayoutNode node = LayoutUtils.findLeafAt2(editor, focus, prevAffinity);
				if (node != null)
				{
					mark = node.getEndOffset(editor.getModel());
					affinity = true;
				}
			}
		}
		else if (focus < anchor)
		{
			if (state.getMode() == 1)
			{
				// When dragging backwards past an anchor that lies inside the current selection,
				// the anchor is moved to the end of its unit, so the unit under it stays selected.
				if (anchor < editor.getSelectionEnd())
				{
					long pos2 = LayoutUtils.adjustForward(editor, anchor, false);
					editor.getCaret().setMark(pos2);
				}
				mark = LayoutUtils.adjustBackward(editor, focus, prevAffinity);
			}
			else if (state.getMode() == 2)
			{
				if (anchor < editor.getSelectionEnd())
				{
					LayoutNode node1 = LayoutUtils.findLeafAt2(editor, anchor, false);
					// There is no null check here, so getLayoutNodeAt must find a node at the
					// anchor in mode 2.
					long pos3 = node1.getEndOffset(editor.getModel());
					editor.getCaret().setMark(pos3);
				}
				LayoutNode node2 = LayoutUtils.findLeafAt2(editor, focus, prevAffinity);
				mark = node2.getStartOffset(editor.getModel());
			}
		}
		else
		{
			if (state.getMode() == 1)
			{
				// If focus equals anchor, the anchor is moved back to the start of its unit so the
				// unit containing it is selected.
				if (anchor > editor.getSelectionStart())
				{
					long pos4 = LayoutUtils.adjustBackward(editor, anchor, true);
					editor.getCaret().setMark(pos4);
				}
				mark = LayoutUtils.adjustOffset(editor, focus, prevAffinity);
			}
			else if (state.getMode() == 2)
			{
				if (anchor > editor.getSelectionStart())
				{
					LayoutNode node1 = LayoutUtils.findLeafAt2(editor, anchor, true);
					long pos5 = node1.getStartOffset(editor.getModel());
					editor.getCaret().setMark(pos5);
				}
				LayoutNode node2 = LayoutUtils.findLeafAt2(editor, focus, prevAffinity);
				mark = node2.getEndOffset(editor.getModel());
			}
		}
		// Mode 3 leaves the caret alone; every step below applies only to the other modes.
		if (state.getMode() != 3)
		{
			if (BorderResolver.isRangeEnd(editor, anchor, mark))
			{
				// A mark on a range end is moved back one, and the affinity is recomputed for the
				// new position.
				mark -= 1;
				LayoutNode node = LayoutUtils.getLayoutNodeBefore(editor, mark, false);
				if (node != null)
				{
					if (mark == node.getStartOffset(editor.getModel()))
					{
						// At the start of the node there is no front affinity
						affinity = false;
					}
					else
					{
						affinity = true;
					}
				}
			}
			if (EditorHelper.isGroupG(editor.getViewType()))
			{
				// A styled item just after the mark forces back affinity, so the caret does not
				// attach to that item.
				if (StyledItems.hasStyledItemAt(editor.getModel(), mark + 1))
				{
					affinity = false;
				}
				if (mark <= anchor)
				{
					// This applies only to a backward or empty selection that starts after the
					// start of the anchor's run.
					if ((affinity && mark > TextEditUtil.getRunStart(editor.getModel(), anchor)))
					{
						// Leave a preceding line break out of the selection
						String text = editor.getText(mark - 1, 1);
						if (text != null)
						{
							char ch = text.charAt(0);
							if (ch == '\n' || ch == '\r')
							{
								mark -= 1;
							}
						}
					}
				}
			}

			DocumentModel model = editor.getModel();
			if (mark < anchor)
			{
				if (DocumentHelper2.isSupported(model)
						&& TextEditUtil.getTypeBits(mark) != 5764607523034234880L)
				{
					FieldManager fh = (FieldManager) model.getHandler(5);
					CharInfo fi = fh.fieldNear(mark, false);
					// Only a mark lying exactly on a field start is moved, and it moves to that
					// field's end.
					if (fi != null && fi.getStart(model) == mark)
					{
						// If it is a field start, include the entire field
						mark = fi.getEnd(model);
					}
				}
				TextRun run = model.getLeafElement(anchor);
				if (run != null)
				{
					long start = run.getStart(model);
					// An anchor at the very start of a run belongs to the previous run, so that
					// run's bounds are used instead. The run found at anchor - 1 is assumed to be
					// non-null.
					if (start == anchor)
					{
						run = model.getLeafElement(anchor - 1);
						start = run.getStart(model);
					}
					long end = run.getEnd(model);
					boolean docForms = false;
					// Runs only when the anchor is on the last character of its run and the mark
					// reaches back to the run start or before it.
					if (anchor == end - 1 && mark <= start && !BorderResolver.isRangeEnd(editor, anchor, anchor + 1))
					{
						CommentLayout commentHelper = (CommentLayout) model.getHandler(22);
						CommentRangeTracker rangeHelper = commentHelper.getTracker();
						Object[] arr1 = rangeHelper.getRangeObjectsWithin(model, rangeHelper.getBoundary(model, mark, (byte) 2), end, true);
						int align = model.getAlignment();
						// Element 2 of the range objects is read as a Byte type code. Codes 2 and
						// 1 are paired with alignments 0 and 2.
						if (arr1 != null && arr1.length > 0
								&& ((((Byte) arr1[2]).byteValue() == 2 && align == 0)
										|| (((Byte) arr1[2]).byteValue() == 1 && align == 2)))
						{
							docForms = true;
						}

						// A backspace character just before the anchor keeps the focus where it
						// is.
						boolean changeFrontAffinity = (mark + 1 == anchor) && model.getCharAt(mark) == '\b';
						boolean isOvertype = editor.getInsertMode() == 1;
						if (!changeFrontAffinity && !docForms)
						{
							ISolidObject s = (editor.getContentHolder() == null) ? null : editor.getContentHolder().getSolidObject();
							// In overtype mode, or for object type 10, the focus stays on the
							// anchor; otherwise it moves one past the anchor so the final
							// character is included.
							if (isOvertype || (s != null && s.getObjectType() == 10))
							{
								editor.getCaret().setPosition(anchor);
							}
							else
							{
								editor.getCaret().setPosition(anchor + 1);
							}
						}
					}
				}
			}
			editor.getCaret().moveTo(mark, affinity);
			if (TextEditUtil.getTypeBits(mark) == 5764607523034234880L)
			{
				((CaretPainter) editor.getCaret()).refreshSelection(true, false);
			}
		}
	}

	/**
	 * Selects the run containing the specified offset.
	 * 
	 * @param editor the text editor
	 * @param offset the position to locate the run
	 * @param fontWidth when set and the offset lies past the line index, the run before the offset is used
	 */
	public static void selectLineAt(TextEditor editor, long offset, boolean fontWidth)
	{
		CaretState caret = editor.getCaret();
		DocumentModel model = editor.getModel();
		long runEnd = model.getLineIndex(offset);
		long run;
		if (fontWidth)
		{
			// With fontWidth set, an offset past the line index is moved back one so the run
			// before it is chosen.
			run = offset > runEnd ? offset - 1 : offset;
		}
		else
		{
			run = offset;
		}
		TextRun textRun = model.getLeafElement(run);
		if (textRun != null)
		{
			long start = textRun.getStart(model);
			long end = textRun.getEnd(model);
			// The selection is collapsed to the run start first; moving the caret to the end then
			// extends it over the whole run with front affinity.
			ActionTarget.applyRange(true, editor, caret.getDot(), start, start, false, false);
			caret.moveTo(end, true);
			// Mode 2 makes later drag updates extend the selection by whole layout nodes.
			editor.getMarker().getPointerState().setMode((byte) 2);
		}
	}

	/**
	 * Updates the style of the run at the selection from the run's current attributes.
	 * 
	 * @param fromStyleChange whether the update is wrapped in its own edit and reported in the status bar
	 */
	public static void updateStyleFromSelection(TextEditor editor, boolean fromStyleChange)
	{
		if (!EditorHelper.isGroupG(editor.getViewType()))
		{
			return;
		}
		ISolidObject[] selected = null;
		IShapeMediator mediator = editor.getShapeMediator();
		ShapeView shapeView = null;
		if (mediator != null)
		{
			shapeView = mediator.getView();
		}
		DocumentModel model = editor.getModel();
		boolean hasBody = ((selected = (shapeView == null) ? null
				: mediator.getSelectedObjectsAndComment(2)) != null && selected.length > 0);
		boolean isEditing = ((shapeView == null) ? false : shapeView.isEditing());
		boolean newLine = (selected == null) ? false
				: EditorHelper.isInTextBox(ShapeLayoutUtil.getPositionOf(model, selected[0]));
		long startOffset, endOffset;
		TextRun run;
		int type;	
		// Shape selection is used when not editing, or when editing while the first selected
		// object sits on a special marker.
		if (hasBody && (!isEditing || (isEditing && newLine)))
		{
			ISolidObject group = null;
			if (selected.length == 1 && selected[0] != null && !selected[0].isGroup()
					&& selected[0].getObjectType() == 21)
			{
				// Get all shapes inside the object
				selected = selected[0].getObjects();
			}
			else if (selected.length == 1 && selected[0] != null && selected[0].isComposite())
			{
				ISolidObject[] temp = ((GroupShape2) selected[0]).getSelectedObjects();
				if (temp == null)
				{
					selected = ShapeObjectUtils.flattenGroupArray(selected);
				}
				else
				{
					selected = temp;
				}
			}
			else
			{
				selected = ShapeObjectUtils.flattenGroupArray(selected);
			}

			int cnt = (selected == null) ? 0 : selected.length;
			for (int i = 0; i < cnt; i++)
			{
				if (selected[i].getDataByPointer() instanceof HmtxTable)
				{
					group = selected[i];
					break;
				}
			}
			if (group != null)
			{
				HmtxTable info = (HmtxTable) group.getDataByPointer();
				startOffset = info.getStartPos();
				endOffset = info.getEndPos();
				if (startOffset == -1 || endOffset == -1)
				{
					return;
				}
			}
			else
			{
				startOffset = editor.getSelectionStart();
				endOffset = editor.getSelectionEnd();
				if (startOffset == endOffset)
				{
					// With a collapsed selection, start and end are both taken from the position
					// after the shape found from the run start. The end is looked up from the
					// start that was just recomputed.
					startOffset = ShapeLayoutUtil.findPosition(model, model.getLeafElement(startOffset).getStart(model),
							false, false) + 1;
					endOffset = ShapeLayoutUtil.findPosition(model, model.getLeafElement(startOffset).getStart(model),
							false, false) + 1;
				}
			}
		}
		else
		{
			startOffset = editor.getSelectionStart();
			endOffset = editor.getSelectionEnd();
		}
		boolean isDoUpdate = false;// Whether the update should be performed
		run = model.getLeafElement(startOffset);
		if (startOffset == endOffset) // Position
		{
			isDoUpdate = true;
		}
		else if (run.getStart(model) == startOffset && (run.getEnd(model) == endOffset // Whole run
				|| run.getEnd(model) == endOffset + 1))
		{
			CharInfo field = ((FieldManager) model.getHandler(5)).fieldAt(startOffset);
			// Field type 86 blocks the update even when the whole run is selected.
			if (field != null && field.getType() == 86)
			{
				isDoUpdate = false;
			}
			else
			{
				isDoUpdate = true;
			}
		}
		if (isDoUpdate)// Update styles
		{
			if (fromStyleChange)
			{
				editor.beginEdit();
			}
			CellFormat cformat = model.getEditor();
			AttributeSet2 attr = ActionTarget.getRunStyle(model, run);
			attr.putAttr(-307);
			// Only records of type 2 or 3 are rewritten. The index is also used below to decide
			// whether the command is dispatched.
			int RecordIndex = cformat.findRecordIndex(run.getIndex());
			type = cformat.getStyleType(RecordIndex);
			if (type == 2 || type == 3)
			{
				EditContext cursor = editor.getCursorState();
				ActionList editlist = cursor.getActionList();
				boolean begineditByParent = (editlist != null);
				// When no parent edit is open, the last recorded action is reopened if it is a
				// CompoundEdit, so the style change can be undone together with it.
				if (!begineditByParent)
				{
					int cnt = cursor.getActionCount();
					editlist = (cnt == 0) ? null : cursor.getActionAt(cnt - 1);
				}
				CompoundEdit edit = editlist instanceof CompoundEdit
						? (CompoundEdit) editlist
						: null;
				if (!begineditByParent && edit != null)
				{
					// Add the style edit operation to the last compound edit
					editor.attachEdit(edit);
					edit.begin();
				}
				CellFormatter listi = (CellFormatter) model.getHandler(6);
				ArrayList ids = new ArrayList();
				ListNumbering.setNumberingBits(model, RecordIndex, attr, ids);
				// The caches are cleared before the record is written, so nothing reads stale
				// cached font lists afterwards.
				cformat.clearCache();
				FontCache.reset(cformat);
				cformat.writeIntsAt(RecordIndex, attr, null);
				if (ids.size() > 0)
				{
					listi.applyIndexList(ids, true);
				}
				ActionTarget.refreshEditor(editor);
				if (!begineditByParent && edit != null)
				{// End the operation
					edit.end();
					((ShapeEditor) cursor).refreshShape();
				}
				StylePanel.refreshLater(editor.getMainControl());
			}
			if (fromStyleChange)
			{
				editor.setEditName("自动更新样式");
			}
			// Record index 0 never triggers the dispatch.
			if (RecordIndex > 0)
			{
				editor.getMainControl().getCommandDispatcher().dispatch(153, -3, 100, null);
			}
		}
	}

	/**
	 * Redefines style for the range from start to end.
	 * 
	 * @param forceUpdate whether an empty range is updated as well
	 */
	public static void redefineStyleForRange(TextEditor editor, long start, long end, CellRef body,
			boolean forceUpdate)
	{
		if (!EditorHelper.isGroupG(editor.getViewType()))
		{
			return;
		}
		long startOffset, endOffset;
		boolean isDoUpdate = false;// Whether the update operation should be performed
		DocumentModel model = editor.getModel();
		startOffset = start;
		endOffset = end;
		TextRun textRun = model.getLeafElement(startOffset);
		// The range must cover a whole run; an empty range passes only when forceUpdate is set.
		if (canApplyStyle(editor, startOffset, endOffset))// Check the selected range against the criteria
		{
			isDoUpdate = true;
		}
		else if (forceUpdate && startOffset == endOffset)
		{
			isDoUpdate = true;
		}
		if (isDoUpdate)// Update styles
		{
			CellFormat cformat = model.getEditor();
			int RecordIndex = cformat.findRecordIndex(textRun.getIndex());
			int type = cformat.getStyleType(RecordIndex);
			if (type == 2 || type == 3)
			{
				editor.beginEdit();
				// The body is cast to AttributeSet2, so callers must pass that type.
				cformat.writeIntsAt(RecordIndex, (AttributeSet2) body, null);
				cformat.clearCache();
				FontCache.reset(cformat);
				ActionTarget.refreshEditor(editor);
				editor.setEditName("自动重新定义样式");
				StylePanel.refreshLater(editor.getMainControl());
			}
		}
	}

	/**
	 * Determines if a style can be applied to the selected text range.
	 * 
	 * @param from the start position of the text
	 * @param to the end position of the text
	 * @return true if the style can be applied to the selected text range
	 */
	public static boolean canApplyStyle(TextEditor editor, long from, long to)
	{
		// A null editor or an empty range is never styleable.
		if (editor == null || from == to)
		{
			return false;
		}
		DocumentModel model = editor.getModel();
		CharStyle attr = new CharStyle();
		AppContext2 mainCtrl = editor.getMainControl();
		attr.font = editor.getMainControl().getOptions().getDefaultFont(mainCtrl);
		attr.highlight = editor.isCaretStyleF();
		CellFormat sFmt = model.getEditor();
		TextRun firstRun = model.getLeafElement(to);
		TextRun dRun = model.getLeafElement(from);
		if (firstRun == null || dRun == null)
		{
			return false;
		}
		long lineStart = dRun.getStart(model);
		long lineEnd = dRun.getEnd(model);
		// Skip the objects at the start of the run that are not of layout type 6
		ISolidObject object = ShapeLayoutUtil.getObjectAt(model, lineStart);
		while (object != null && object.getLayoutType() != 6)
		{
			lineStart++;
			object = ShapeLayoutUtil.getObjectAt(model, lineStart);
		}
		// Extend the end over the following runs that pass the format check
		while (firstRun != null && to < lineEnd - 1 && sFmt.isBlockedNone(firstRun, dRun, attr, false))
		{
			to += firstRun.getLength(model);
			firstRun = model.getLeafElement(to);
		}
		if (isCellSelected(editor, lineStart))
		{
			// A selected cell at the line start pushes the accepted start forward by one.
			lineStart++;
		}
		// The start must be at the line start or at an object's start offset, and the end must be
		// the line end or one before it.
		if ((from > lineStart && !isStartOfObject(editor, from)) || (lineEnd != to && lineEnd != to + 1))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	private static boolean isStartOfObject(TextEditor editor, long from)
	{
		ISolidObject obj = AutoFormatter.findShape(editor, from);
		if (obj == null)
		{
			return false;
		}
		SolidContentInterface ob = obj.getDataByPointer();
		if (ob != null && ob instanceof HmtxTable && from == ((HmtxTable) ob).getOffset())
		{
			return true;
		}
		return false;
	}

	/**
	 * Redefines the style for the range from the selected range.
	 * 
	 * @param attr the style to apply
	 */
	public static void redefineStyleForSelection(TextEditor editor, AttributeSet2 attr)
	{
		long[] se = editor.getSelections();
		// Element 0 of the ranges array holds the range count; elements 2 and 3 of the expanded
		// array are the first range.
		if (se[0] > 1)
		{ // Don't support multiple selection
			return;
		}
		long[] temp = ContentControls.expandRangesForDocument(editor, se, true);
		redefineStyleForRange(editor, temp[2], temp[3], attr, false);
	}

	/**
	 * Redefines the style of the selection if the selection is a single range.
	 * 
	 * @param attr the style to apply
	 */
	public static void redefineStyleIfSimple(TextEditor editor, AttributeSet2 attr)
	{
		// Don't redefine for multiple selection or an empty document
		if (editor.getSelections()[0] > 1 || editor.getModel().isEmpty())
		{
			return;
		}
		redefineStyleForRange(editor, editor.getSelectionStart(), editor.getSelectionEnd(), attr, true);
	}

	/**
	 * Finds the layout node at the given offset and point and computes its zoomed area.
	 * 
	 * @param offset the offset of the run
	 * @param state the affinity used to look up the node
	 * @param pos the current point
	 * @param wordArea receives the merged area when a matching parent node is found
	 * @return the layout node where the point was found
	 */
	public static LayoutNode findRunAtPoint(TextEditor editor, long offset, boolean state, Bounds bounds, int rtl, Bounds wordArea, Point pos)
	{
		// Find the run node relating to the position
		LayoutNode node = LayoutUtils.hitTestNode(editor, offset, pos.x, pos.y, state, editor.getZoom());
		if (node == null)
		{
			node = LayoutUtils.findLeafAt2(editor, offset, state);
			// Node types 24 and 25 are never returned when the hit test fails.
			if (node == null || node.getNodeType() == 24
					|| node.getNodeType() == 25)
			{
				return null;
			}
		}
		Bounds rect = LayoutUtils.accumulateAnchorOffset(node, bounds);
		float x = rect.x;
		float y = rect.y;
		float width = node.getWidth();
		float height = node.getHeight();
		if (width == 0)
		{
			// A zero width would give an empty area, so a fallback width of 8 is used.
			width = 8; // Fallback width
		}
		float zoom = editor.getZoom();
		LayoutNode parent1 = node.getParent();
		// Look for the nearest parent of type 5, 7, 18 or 28
		while (parent1 != null)
		{
			int type = parent1.getNodeType();
			if (type == 5 || type == 7 || type == 18 || type == 28)
			{
				break;
			}
			parent1 = parent1.getParent();
		}
		if (parent1 == null)
		{ // No such parent
			rect.setBounds(x * zoom, y * zoom, width * zoom, height * zoom);
			return node;
		}

		if (parent1.getNodeType() == 28)
		{
			// Inside a type 28 parent the area is always widened horizontally, whatever rtl was
			// passed in.
			rtl = 0;
		}
		// The same rect object is reused for the parent bounds, so the node's x and y were copied
		// out before this point.
		rect.setBounds(0, 0, 0, 0);
		rect = LayoutUtils.accumulateAnchorOffset(parent1, rect);
		float pX = rect.x;
		float pY = rect.y;
		float pW = parent1.getWidth();
		float pH = parent1.getHeight();

		// Direction 0 or 4 widens along x; any other direction widens along y. The union is taken
		// before zooming. For example, pX=10, x=20 and zoom 2 give rect.x=20.
		if (rtl == 0 || rtl == 4)
		{
			// Widen X and W to cover the parent
			rect.x = Math.min(pX, x) * zoom;
			rect.width = Math.max(pX + pW, x + width) * zoom - rect.x;
			rect.y = y * zoom;
			rect.height = height * zoom;
		}
		else
		{
			// Widen Y and H to cover the parent
			rect.y = Math.min(pY, y) * zoom;
			rect.height = Math.max(pY + pH, y + height) * zoom - rect.y;
			rect.x = x * zoom;
			rect.width = width * zoom;
		}
		wordArea.setBounds(rect.x, rect.y, rect.width, rect.height);
		return node;
	}

	/**
	 * Merges border rectangles for a compound node.
	 * 
	 * @param compoundChild the child node in the compound
	 * @param initRect rectangle used for the compound
	 * @param rect rectangle used for the child (reused for the result)
	 * @return merged rectangle, or null if either rectangle could not be computed
	 */
	public static Bounds mergeBorderRects(boolean update, int rtl,
			LayoutNode compoundChild, Bounds initRect, Bounds rect, LayoutNode loc)
	{
		LayoutElement compound = (LayoutElement) compoundChild.getParent();
		int count = compound.getChildCount();
		LayoutNode first = compound.getFirstChild();
		LayoutNode last = compound.getLastChild();
		// Both rectangles come from computeEdgeBounds; the child's rectangle is changed and
		// returned.
		Bounds start = LayoutUtils.accumulateRangeOffset(compound, update, initRect, loc);
		Bounds end = LayoutUtils.accumulateRangeOffset(compoundChild, update, rect, loc);
		if (start == null || end == null)
		{
			return null;
		}
		if (count == 1)
		{ // Only child
			// With a single child, the child is stretched to the compound's extent on the cross
			// axis, and its main-axis size becomes the larger of the two plus the offset between
			// them plus the spacing.
			if (rtl != 0 && rtl != 4)
			{
				end.x = start.x;
				end.width = start.width;
				end.height = Math.max(end.height, start.height)
						+ Math.abs(end.y - start.y) + SpacingConstants.spacing;
			}
			else
			{
				end.y = start.y;
				end.width = Math.max(end.width, start.width)
						+ Math.abs(end.x - start.x) + SpacingConstants.spacing;
				end.height = start.height;
			}
		}
		else if (first == compoundChild) // First child
		{
			if (rtl != 0 && rtl != 4)
			{
				// Direction 2 reverses which edge is the far one, so first and last child swap
				// their formulas.
				if (rtl == 2)
				{
					end.width = end.x - start.x + end.width;
					end.height = Math.max(end.height, start.height) + Math.abs(end.y - start.y) + SpacingConstants.spacing;
					end.x = start.x;
				}
				else
				{
					end.width = start.width - (end.x - start.x);
					end.height = Math.max(end.height, start.height) + Math.abs(end.y - start.y) + SpacingConstants.spacing;
				}
			}
			else
			{
				// The first child extends back to the compound's start. For example, start.y=10,
				// end.y=30 and height 5 give height 25 at y=10.
				end.height = end.y - start.y + end.height;
				end.width = Math.max(end.width, start.width) + Math.abs(end.x - start.x) + SpacingConstants.spacing;
				end.y = start.y;
			}
		}
		else if (last == compoundChild) // Last child
		{
			if (rtl != 0 && rtl != 4)
			{
				if (rtl == 2)
				{
					end.width = start.width - (end.x - start.x);
					end.height = Math.max(end.height, start.height) + Math.abs(end.y - start.y) + SpacingConstants.spacing;
				}
				else
				{
					end.width = end.x - start.x + end.width;
					end.height = Math.max(end.height, start.height) + Math.abs(end.y - start.y) + SpacingConstants.spacing;
					end.x = start.x;
				}
			}
			else
			{
				// The last child extends to the compound's far edge: start.height minus how far
				// the child starts past the compound start.
				end.height = start.height - (end.y - start.y);
				end.width = Math.max(end.width, start.width) + Math.abs(end.x - start.x) + SpacingConstants.spacing;
			}
		}
		return end;
	}

    public static void markOutOfView(TextEditor editor) {
        Rectangle rectangle = editor.getVisibleRect();
        Rectangle rectangle1 = editor.modelToView(editor.getSelectionStart(), false);
        if (rectangle == null || rectangle1 == null) {
            return;
        }

        if (rectangle.getY() + rectangle.getHeight() < rectangle1.getY()
                || rectangle1.getY() + rectangle1.getHeight() < rectangle.getY()) {
            editor.getCaret().setNeedsScroll(true);
        }
    }

    public static int countBlocks(TextEditor editor, long[] ranges) {
        if ((editor == null) || (ranges == null))
            return -1;
        if ((editor.getContext().getDocumentKind() != 1) && (editor.getContext().getDocumentKind() != 3))
            return -1;
        DocumentModel document = editor.getDocument();
        int count = 0;
        CellCursor cursor = null;
        for (int i = 1; i <= ranges[0]; ++i) {
            long start = ranges[2 * i];
            long end = ranges[2 * i + 1];
            CellCursor.release(cursor);
            CellCursor current = document.createCursor(start);
            cursor = current;
            while ((current != null) && (current.getStart() < end)) {
                ++count;
                current = current.next();
                // keep the last valid cursor so it can be released
                if (current != null)
                    cursor = current;
            }
        }

        CellCursor.release(cursor);
        return count;
    }

    public static void refreshObjectBox(ISolidObject iSolidObject, ShapeController shapeController) {
        if (shapeController != null) {
            shapeController.getView().recalcTextBox(iSolidObject, 1);
        }
        
    }

    public static void resetDisplayMode(TextEditor teScrollView) {
        try {
            if( !EditorHelper.isGroupG(teScrollView.getViewMode()) )
                return;
            SpellStatusSink baseHandler = teScrollView.getSpellChecker();
            if(baseHandler != null && baseHandler.getStatus() != null) {
                ComponentState s = baseHandler.getState();
                if(s != null && s.getKind() == 1) {
                    int tableState = PGTableUtil.getDrawMode(teScrollView.getContext());
                    if( tableState != 1 && tableState != 2 ) {
                        teScrollView.setDisplayFlag(false);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    public static void triggerRelayout(TextEditor editor) {
        if( editor.getDocument().isLayoutPending() && editor.getDocument().getLayoutState() == 3 ) {
            editor.getEditorUI().relayout(editor, 2);
        }
    }

    public static long[] expandRangeToBoundaries(TextEditor editor, long[] range) {
    	range = ActionTarget.normalizeRange(editor, range, editor.getCaret().getSelectionMode());
    	
        DocumentModel headerFooterHandler = editor.getDocument();
        long start = range[0];
        long end = range[1];
        TextRun startRun = headerFooterHandler.getLeafElement(start);
        TextRun endRun = headerFooterHandler.getLeafElement(end);
        if(startRun != null && endRun != null){
            CellFormat sis = headerFooterHandler.getEditor();
            CellRef startTag = startRun.getCellRef();
            CellRef endTag = endRun.getCellRef();
            if(sis.getField(startTag) != null && startRun.getLength(headerFooterHandler) > 1){
                if(start > headerFooterHandler.getRunStart(start) && start < headerFooterHandler.getRunEnd(start))
                    start = headerFooterHandler.getRunStart(start);
            }
            if(sis.getField(endTag) != null && endRun.getLength(headerFooterHandler) > 1){
                if(end > headerFooterHandler.getRunStart(end) && end < headerFooterHandler.getRunEnd(end))
                    end = headerFooterHandler.getRunEnd(end);
            }
            if((sis.isHidden(startTag) || sis.getLinkCount(startTag) > 0) && (start > headerFooterHandler.getRunStart(start) && start < headerFooterHandler.getRunEnd(start)))
                start = headerFooterHandler.getRunStart(start);
            if((sis.isHidden(endTag) || sis.getLinkCount(endTag) > 0) && (end > headerFooterHandler.getRunStart(end) && end < headerFooterHandler.getRunEnd(end)))
                end = headerFooterHandler.getRunEnd(end);    
        }
        range[0] = start;
        range[1] = end;
        return range;
    }

    public static long snapLeftToSegment(DocumentModel documentModel, long textHandler)
    {
        TextRun run = documentModel.getSegmentAt(textHandler);
        if(run == null)
            return textHandler;
        long segStart = run.getStart(documentModel);
        if(textHandler == segStart)
            return textHandler;
        if(isRangeUniform(documentModel, segStart, textHandler))
            return segStart;
        return textHandler;
    }

    public static long snapBackToSegment(DocumentModel 
    		documentModel, long layoutNode)
    {
        TextRun run = documentModel.getSegmentAt(layoutNode);
        if(run == null)
            return layoutNode;
        long segEnd = run.getStart(documentModel);
        if(layoutNode == segEnd)
            return layoutNode;
        if(isRangeUniform(documentModel, segEnd, layoutNode))
            return segEnd;
        return layoutNode;
    }

    public static boolean isRangeUniform(DocumentModel documentModel, long start, long end)
    {
        if (start >= end)
        {
            return false;
        }
        CellFormat formatAttrs = documentModel.getEditor();
        long curPos = start;
        CharStyle checkXStyle = new CharStyle();
        formatAttrs.fillDefaultStyle((CellRef)documentModel, checkXStyle);
        while (curPos < end)
        {
            TextRun run = documentModel.getLeafElement(curPos);
            if (run == null || !formatAttrs.matchesStyle(run.getCellRef(), checkXStyle, true))
            {
                return false;
            }
            curPos = documentModel.getRunEnd(curPos);
        }
        return true;
    }

    public static long[] getSelectionBounds(TextEditor teScrollView)
    {
        long start = teScrollView.getSelectionStart();
        long end = teScrollView.getSelectionEnd();
        long[] range = ((CaretPainter)teScrollView.getCaret()).copyRanges();
        DocumentModel documentModel = teScrollView.getDocument();
        boolean boxSelection = range != null && BorderResolver.compareRangeOwners(documentModel, null, range[0], range[1] - 1L) == 4;
        if (boxSelection)
        {
            ShapeNode pageLayoutManager = BorderResolver.getShapeNode(documentModel, teScrollView.getViewContext());
            if(pageLayoutManager != null) {
                PageLayout pageLayoutHandler = pageLayoutManager.findLayout(range[0], documentModel);
                if(pageLayoutHandler != null) {
                    start = range[0];
                    end = pageLayoutHandler.getEnd();
                }
            }
        }
        return new long[]{start, end};
    }

    public static boolean hasDocumentFlag(TextEditor editor) {
        DocumentModel model = editor.getDocument();
        DoorData doors = model.getDocument();
        boolean hasChanged = doors.getRowLength(91) > 0;
        if(PasteLinkUtil.hasPasteSource(model, 9)
                || hasChanged){
            return true;
        }else{
            return false;
        }
    }

    public static boolean hasListItems(DocumentModel idoc) {
        ArrayList list = idoc.getListItems();
        if(list != null){
            if(list.size() > 0){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

	public static void refreshVisibleArea(DocumentElement de) {
		updateVisibleArea(de, false);
	}

	public static void updateVisibleArea(DocumentElement de, boolean bool) {
		if(de instanceof TextEditor){
        	Rectangle r = ((TextEditor) de).getVisibleRect();
        	if(r != null){
        		setCursorPositionChecked((TextEditor) de, r.x + r.width, r.y + r.height,
        				bool);
        	}
        }
	}

	public static String getTextInRange(TextEditor editor, long start, long end, boolean includeHidden)
    {
        DocumentModel documentModel = editor.getDocument();
        if (includeHidden)
        {
            return documentModel.getString(start, end - start);
        }
        TextRun run = Searcher.findRevision(documentModel, start, end);

        if (run != null)
        {
            StringBuffer strBuffer = new StringBuffer();
            byte type = run.getRevisionType(documentModel);
            if (type == 2)
            {
                appendTextRange(strBuffer, run, documentModel, includeHidden, start, end);
            }
            else if (type == 1)
            {
                long pos = run.indexOf(documentModel, start);
                long endPos = run.indexOf(documentModel, end);
                while (pos <= endPos)
                {
                    appendTextRange(strBuffer, run, documentModel, includeHidden, start, end);
                    pos = run.nextIndex(documentModel, pos);
                }
            }
            else if (type == 0){
                return "";
            }
            return strBuffer.toString();
        }
        return "";
    }

    private static void appendTextRange(StringBuffer sb, TextRun run, DocumentModel documentModel, boolean includeHidden, long start, long end){

        start = Math.max(start, run.getStart(documentModel));
        end = Math.min(end, run.getEnd(documentModel));
        long pos = run.indexOf(documentModel, start);
        long endPos = run.indexOf(documentModel, end);
        while (pos <= endPos)
        {
            TextRun em = run.getChild(documentModel, pos);
            if (includeHidden || em.getRevisionType(documentModel) != 0)
            {
                long emStart = em.getStart(documentModel);
                if (start > emStart) {
                    emStart = start;
                }
                long emEnd = em.getEnd(documentModel);
                if (end < emEnd) {
                    emEnd = end;
                }
                sb.append(documentModel.getText(emStart, emEnd - emStart));
            }
            pos = run.nextIndex(documentModel, pos);
        }
    }

    public static Object findMacroByName(TextEditor teScrollView, String name) {
        DoorData doors = teScrollView.getDocument().getDocument();
        int size = CellLookup.getValueCount(doors, 49);
        for(int i = size - 1; i >= 0 ; i --){
            ISolidObject obj = (ISolidObject) CellLookup.getObject(doors, 49, i);
            if(obj != null && obj.getObjectType() == 8){
                if(((MacroComponentContainer)obj.getDataByPointer()).getComponent2().getName().equals(name)){
                    return ((MacroComponentContainer)obj.getDataByPointer()).getComponent2();
                }
            }
        }
        return null;
    }

    public static void removeMacroByName(TextEditor teScrollView, String name) {
        DoorData doors = teScrollView.getDocument().getDocument();
        int size = CellLookup.getValueCount(doors, 49);
        for(int i = 0; i < size; i ++){
            ISolidObject obj = (ISolidObject) CellLookup.getObject(doors, 49, i);
            if(obj != null && obj.getObjectType() == 8){
                if(((MacroComponentContainer)obj.getDataByPointer()).getComponent2().getName().equals(name)){
                    DocumentModel idoc = teScrollView.getDocument();
                    long id = idoc.getPosition(obj.getPositionID());
                    teScrollView.removeContent(id, 1, true, true, false);
                    int pos = idoc.getLayoutCache().insert(id, false);
                    ContentControls.removeAt(
                            idoc, id);

                    id = idoc.getLayoutCache().getPosition(pos);
                    idoc.getLayoutCache().removeMark(pos);
                    teScrollView.getCaret().setPosition(id);
                    teScrollView.refresh();
                }
            }
        }
    }

    public static EIOComboBox findComboBoxByName(TextEditor ITextContainer, String name) {
        DoorData doors = ITextContainer.getDocument().getDocument();
        int size = CellLookup.getValueCount(doors, 49);
        for(int i = 0; i < size; i ++){
            ISolidObject obj = (ISolidObject) CellLookup.getObject(doors, 49, i);
            if(obj != null 
                    && obj.getObjectType() == 8
                    && (((ControlEditor) obj.getDataByPointer()).getState() == 6)){
                if(((MacroComponentContainer)obj.getDataByPointer()).getComponent2().getName().equals(name)){
                    return (EIOComboBox) ((MacroComponentContainer) obj.getDataByPointer()).getComponent2();
                }
            }
        }
        return null;
    }

    public static void setFlagForDocument(AppContext2 desktopPane, boolean flag) {
        if(desktopPane == null){
            return;
        }
        Document2[] docs = desktopPane.getWorkspace().getDocuments();
        if (docs == null) return;
        Vector books = new Vector();
        
        for (int i = 0; i < docs.length; ++i) {
            Vector blocks = docs[i].getBlocks();
            int size = blocks.size();
            DoorData[] documents = new DoorData[size];
            int count = 0;
            for (int j = 0; j < size; ++j) {
                DoorData book = (DoorData) blocks.get(j);
                if (book.getDoorType() == 1)
                {
                    documents[count++] = book;
                }
            }
            for (int j = 0; j < count; ++j) {
                DocumentModel idoc = getNavigationService().getDocument(documents[j]);
                books.add(getNavigationService().getEditor(idoc));
            }
        }
        for(int i = 0; i < books.size(); i ++){
            getViewFlagMap().put((TextEditor)books.get(i), flag);
        }
    }

    private static HashMap getViewFlagMap(){
        if(cache == null){
            cache = new HashMap();
        }
        return cache;
    }

    public static void setViewFlag(TextEditor teScrollView, boolean flag){
        getViewFlagMap().put(teScrollView, flag);
    }

    public static boolean getViewFlag(TextEditor teScrollView){
        Boolean b = (Boolean)getViewFlagMap().get(teScrollView);
        if(b == null){
            return true;
        }else{
            return b.booleanValue();
        }
    }

    public static boolean isPositionVisible(long textHandler, TextEditor teScrollView){
        if(teScrollView == null)
            return false;
        return isVisibleAt(textHandler, teScrollView.getDocument());
    }

    public static boolean isVisibleAt(long textHandler, DocumentModel documentModel){
        if(documentModel == null)
            return false;
        if(documentModel.isLocked()){
            return true;
        }
        if(isLeadingRangeClear(documentModel, textHandler)){
            return false;
        }else{
            return true;
        }
    }

    public static boolean isLeadingRangeClear(DocumentModel documentModel, long textHandler){
        long segStart = documentModel.getSectionStart(textHandler);
        if(segStart != 0)
            return false;
        CellFormat cf = documentModel.getEditor();
        int level = -1;
        for(long i = segStart; i < textHandler; i ++){
            TextRun run = documentModel.getLeafElement(i);
            level = cf.getBorderStyleRef(run.getCellRef());
            if(level < 0){
                return false;
            }
        }
        return true;
    }

	public static void setViewLocked(TextEditor de, boolean handle) {
		de.getDocument().setLocked(handle);
	}

	public static void setHandleLocked(DocumentModel idoc, boolean v) {
		idoc.setLocked(v);
	}

	public static boolean isDocLocked(DocumentModel idoc) {
		return idoc.isLocked();
	}

	public static boolean isAllowedForMode(TextEditor ITextContainer) {
		int mode = ITextContainer.getViewMode();
		if( mode == 1)
			return ITextContainer.isTextModeAllowed();
		if( mode == 8)
			return PlaySettings.isEnabled();
		return true;
	}

	public static TextEditor getLinkedView(TextEditor teScrollView) {
		if( teScrollView == null )
			return null;
        DocumentPanel otb = (DocumentPanel)getParentDocView(teScrollView);
        if(otb == null || otb.isClosed()){
            return null;
        }
        TextEditor acc1 = otb.getAuxEditor();
        if( teScrollView == acc1 ){
            return otb.getMainEditor();
        }else{
            return acc1;
        }
	}

	public static boolean isUnlinked(TextEditor teContainer) {
		if(isGroupG(teContainer.getViewMode())
                && teContainer.getContext().getAttachment().target != null)
            return true;
        return false;
	}

	public static boolean isUnlinkedPanel(TextEditor teScrollView) {
		DocumentPanel otb = (DocumentPanel)getParentDocView(teScrollView);
        if(otb == null){
            return false;
        }
        if(!otb.isClosed()){
            return true;
        }else{
            return false;
        }
	}

	public static void setRefreshEnabled(boolean refeash) {
		autoScroll = refeash;
	}

	public static boolean isRefreshEnabled() {
		return autoScroll;
	}

	public static long adjustPositionToSegmentStart(final TextEditor target, final long position) {
		final DocumentModel documentModel = target.getDocument();
		LayoutNode layoutNode = LayoutUtils.findLeafAt2(target,
				position, false);
		if(layoutNode != null){
			if(layoutNode.getNodeType() == 4){
				layoutNode = CursorFinder.findCursorTarget(layoutNode, position, false);
			}
			if(layoutNode != null && layoutNode.getNodeType() == 3){
				long start = layoutNode.getStart(documentModel);
				LayoutNode endNode = layoutNode;
				do endNode = endNode.getNext();
				while(endNode != null && endNode.getNodeType() != 0);
				if(endNode != null){
					long end = endNode.getStart(documentModel);
					if(position > start && position == end){
						ISolidObject teArt = ShapeLayoutUtil.getObjectAt(documentModel, position - 1);
						Object isComment = documentModel.getUserData("isComment");
						if((documentModel.getCharAt(start) == '\u0007') &&
								isComment != null && isComment.equals(true)
								|| (teArt != null && teArt.getObjectType() == 28)){
							return position;
						}else{
							return start;
						}
					}else{
						return position;
					}
				}
			}
		}
		return position;
	}

	public static boolean shouldUseDefaultFont(final FontConfig fg, final LayoutNode Lroot) {
        if (fg.getGraphics() instanceof SunGraphics2D) {
            return false;
        }
		boolean flag = true;
        if (Lroot != null) {
            final LevelMargins layoutWidthContext = Lroot.getMargins();
            if (layoutWidthContext != null && layoutWidthContext.getScaleInfo() != null) {
                flag = (layoutWidthContext.getScaleInfo().renderMode == 2);
            }
        }
		return flag;
	}

	public static boolean isSunGraphicsScaled(final FontConfig fg, final LayoutNode Lroot) {
		boolean flag = true;
        Graphics2D gr2D = fg.getGraphics();
		if(fg.isBuffered() && (gr2D instanceof SunGraphics2D)){
			if(Lroot != null){
				final LevelMargins layoutWidthContext = Lroot.getMargins();
				if(layoutWidthContext != null && layoutWidthContext.getScaleInfo() != null){
					flag = (layoutWidthContext.getScaleInfo().renderMode == 1);
				}
			}
			return flag;
        }
		return false;
	}

	public static boolean isNotBuffered(final FontConfig fg, final LayoutNode Lroot) {
		return !fg.isBuffered();
	}

	/** Returns the candidate size nearest to (x, y) that is not smaller in either dimension. */
	public static double[] findNearestPoint(final double x, final double y, final double[][] pts) {
		final double[] res = { PageSetup.defaultWidth, PageSetup.defaultHeight };
		if (x <= 0 || y <= 0) {
			return res;
		}
		double minDis2 = x * x + y * y;
		double minX = x;
		double minY = y;
		int i = 0;
		for (int len = pts.length; i < len; ++i) {
			final double ptx = pts[i][0];
			final double pty = pts[i][1];
			if (ptx < x || pty < y) {
			} else if (x != ptx || y != pty) {
				final double differX = x - ptx;
				final double differY = y - pty;
				final double curDis2 = differX * differX + differY * differY;
				if (curDis2 < minDis2) {
					minX = ptx;
					minY = pty;
					minDis2 = curDis2;
					res[0] = minX;
					res[1] = minY;
				}
			} else {
				res[0] = ptx;
				res[1] = pty;
				break;
			}
		}
		return res;
	}

	public static void logDebugException(Exception e) {
		if( debugEnabled ) {
			e.printStackTrace();
		}
	}

	public static void scrollToCaret(final TextEditor te, long caret){
		final Anchor anchor = LayoutUtils.getNodeAtOffset(te, caret,false);
		Rectangle scrollP = te.getVisibleRect();
		float scale = EditorHelper.getBorderService().getZoom(te);
		if(anchor != null) {
			if(ActionTarget.isWebLayout(te)) {
				if(anchor.getNode() != null){
					float height = LayoutUtils.getViewHeight(te, scrollP.width, scrollP.height, scale,(byte) 1);
					te.scrollTo(scrollP.x, (int)((anchor.getY() - height / 2) * scale));
					if(anchor.getNode().getNodeType() == 47) {
						((NoteLayoutNode) anchor.getNode()).focusAnchor(anchor);	
					}
				} 
			} else {
				int switchPageIndex = anchor.getPageIndex();
				if(te.isTwoPageView()) {
					switchPageIndex = switchPageIndex % 2 == 0 ? switchPageIndex : switchPageIndex - 1 ;
				}
				EditorHelper.getBorderService().showPage(te, switchPageIndex);
				ScrollViewport tePane = (ScrollViewport)te.getParent();
				scrollP.width = tePane.getSize().width;
				scrollP.height = tePane.getSize().height;
				int yOffset = (int)((anchor.getY() + anchor.getHeight() / 2) * scale - scrollP.height / 2);
				te.scrollTo(scrollP.x, yOffset);
			}
			if( !te.isCaretHidden() && !ActionTarget.isScrollSuppressed(te) ) {
				te.getCaret().setVisibleFlag(true);
			}
		}
	}

	public static void scrollByLines(final TextEditor te, int lines) {
		float scale = EditorHelper.getBorderService().getZoom(te);
		Rectangle scrollP = te.getVisibleRect();
		final int scrollX = scrollP.x;
        final int scrollY = scrollP.y + scrollP.height / 2;
		Anchor anchor = null;
		if(ActionTarget.isWebLayout(te)){
			anchor = LayoutUtils.moveAnchor(te, LayoutUtils.findCellAt(te, scrollX / scale, scrollY / scale, false), lines);
			if(anchor != null){
				float height = LayoutUtils.getViewHeight(te, scrollP.width, scrollP.height, scale, (byte) 1);
				te.scrollTo(scrollP.x, (int) ((anchor.getY() - height / 2) * scale));
	        }
		} else {
			 if(lines == 1) {
				 anchor = LayoutUtils.findCellAt(te, scrollX / scale,
		                 (scrollY + scrollP.height) / scale, false);
			 } else if (lines == -1) {
				 anchor = LayoutUtils.findCellAt(te, scrollX / scale,
		                 (scrollY - scrollP.height) / scale, false);
			 } else if (lines == 2) {
	   			 anchor = LayoutUtils.findChildByIndex(te, LayoutUtils.getCountCurrent(te) - 1, true);
			 } else if (lines == -2) {
				 anchor = LayoutUtils.findChildByIndex(te, 0, true);
			 }
			if(anchor != null) {
				float localScale = EditorHelper.getBorderService().getZoom(te);
				int yOffset = (int) ((anchor.getY() + anchor.getHeight() / 2) * localScale) - scrollP.height / 2;
				te.scrollTo(scrollP.x, yOffset);
			}
		}
		if(anchor != null) {
			long move = anchor.getStartOffset(te.getDocument());
			ActionTarget.setCaret(true, te, move, move, move,
					true, false);
		}
	}

    public static float computeScale(DocumentModel doc) {
        CellFormat cellFormat = doc.getEditor();
        short[] pattern = cellFormat.getData(0);
        AttributeSet2 otype = new AttributeSet2(pattern);
        short[] border = cellFormat.getOutlinePattern(otype);
        short[] edge = cellFormat.getDashPattern(otype);
        float attributeZoom = 1000 * cellFormat.getFontSize(otype);
        // k is the usable width in thousandths of a point: the top value minus the two edge
        // percents, and minus the third edge only when getValue42 is non-zero.
        float k = 1000 * cellFormat.getTop(border)
                - 1000 * cellFormat.getTopMargin(edge)
                - 1000 * cellFormat.getBottomMargin(edge)
                - 1000 * (cellFormat.getValue42(otype) == 0 ? 0 : cellFormat.getGutter(edge));
        // m is a divisor count from the usable width k, capped below by k / 15600 so each step
        // stays at least 15600 thousandths wide, and forced to at least 1 so the later division
        // cannot be by zero.
        int m = (int) (k / (float) 697950 * (float) 512500 / attributeZoom);
        float n = (int) (k / 15600);
        m = (int) (m < n ? m : n);
        m = Math.max(1, m);

        // Converts k to whole pixels before dividing by m, so the result is snapped to the pixel
        // grid and then brought back to thousandths of a point.
        float scale = (int) (k / 1000 * DlgUtility.POINT_TO_PIXEL) / m / DlgUtility.POINT_TO_PIXEL * 1000;

        float scale1;
        // Above 15860 the scale is recomputed with the unrounded divisor, so the floor and clamp
        // on m do not apply; at or below it the scale is fixed at 15600.
        if (scale > 15860) {
            scale1 = (int) (k / 1000 * DlgUtility.POINT_TO_PIXEL) / (float) (k / (float) 697950 * (float) 512500 / attributeZoom) / DlgUtility.POINT_TO_PIXEL * 1000;
        } else {
            scale1 = 15600;
        }

        if ((int) scale1 >= 16330 && (int) scale1 < 16400) {
            // A computed scale whose integer part falls in [16330, 16400) snaps down to 16300, so
            // the result lies outside 16.33–16.4.
            scale1 = 16300;
        }

        // Scale is kept in thousandths until here; truncating to int then dividing by 1000 keeps
        // three decimals, e.g. 16300 gives 16.3.
        return (float) ((int) scale1) / 1000f;
    }

    /**
     * Moves the caret to the boundary cell of the table at the caret.
     */
    public static void applyCaretMove(TextEditor document, boolean type) {
        CaretState caretState = document.getCaret();
        DocumentModel doc = document.getDocument();
        long dot = caretState.getDot();
        long mark = caretState.getMark();
        int flag = BorderResolver.getBorderState(document);
        // With a selection, state 17 anchors on the later of dot and mark and every other state on
        // the earlier one.
        if (document.getActiveSelection() != null && flag == 17) {
            dot = Math.max(dot, mark);
        } else if (document.getActiveSelection() != null && flag != 17) {
            dot = Math.min(dot, mark);
        }
        ShapeNode shapeNode = TableHelper.getTableAt(dot, doc);
        RowEntry node = shapeNode != null ? shapeNode.getCellAtOffset(dot, doc) : null;
        // Outside states 2, 3, 4, 8 and 9 the boundary cell comes from the table at the caret; in
        // state 4 it comes from the enclosing table instead, and in the other listed states node
        // stays at the caret's row.
        if (flag != 2 && flag != 8 && flag != 9 && flag != 3 && flag != 4) {
            node = node != null ? TableHelper.findBoundaryCell(node, type) : null;
        } else if (flag == 4 && shapeNode.getParentNode() != null) {
            // look up the cell in the enclosing table
            RowEntry rowEntry = ((ShapeNode) shapeNode.getParentNode()).getCellAtOffset(dot, doc);
            node = rowEntry != null ? TableHelper.findBoundaryCell(rowEntry, type) : null;
        }
        if (node != null) {
            caretState.setPosition(node.getStartPos());
            // A container cell gets one inserted child at its index and the caret is placed just
            // past it; a plain cell is selected from its start up to one before its end.
            if (node.isContainer()) {
                ContainerNode containerNode = (ContainerNode) node.getNode();
                int index = containerNode.getChildIndex();
                shapeNode.insertAt(document, index, 1, false);
                caretState.setPosition(caretState.getDot() + 1);
            } else {
                caretState.setMark(node.getEndPos() - 1);
            }
        }
        document.setSelectionFlag(false);
        // Selection flag is cleared before dispatching event 12, so listeners see the updated
        // caret without a pending selection.
        document.getActionHandler().updateView(document, 12);
    }

    /**
     * Treats ASCII and full-width terminators, the ellipsis, line feed, carriage return and form
     * feed as ending a sentence.
     */
    private static boolean isSentenceEndChar(char ch) {
        char[] chars = {12290, 65281, 65311, '.', '?', '!', 8230, 10, 13, 12};
        boolean isSentenceEndChar = false;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == ch) {
                isSentenceEndChar = true;
                break;
            }
        }
        return isSentenceEndChar;
    }

    /**
     * Skips spaces and then line breaks, but never past the end of the line holding offset, so the
     * result stays on that line.
     */
    private static long skipWhitespace(TextEditor document, long offset) {
        DocumentModel doc = document.getDocument();
        long end = SelectionUtil.findLineEnd(document, offset);
        long position;
        for (position = offset; position < end; position++) {
            if (doc.getCharAt(position) == ' ') {
                offset++;
            } else {
                break;
            }
        }
        char ch;
        for (position = offset; position < end; position++) {
            ch = doc.getCharAt(position);
            if (ch == '\n' || ch == '\r' || ch == 15) {
                offset += 1;
            } else {
                break;
            }
        }
        return offset;
    }

    /**
     * Same skipping as skipWhitespace, bounded by the caller's end rather than the line end.
     */
    public static long skipWhitespaceInRange(DocumentModel document, long offset, long end) {
        long position;
        for (position = offset; position < end; position++) {
            if (document.getCharAt(position) == ' ') {
                offset++;
            } else {
                break;
            }
        }
        char ch;
        for (position = offset; position < end; position++) {
            ch = document.getCharAt(position);
            if (ch == '\n' || ch == '\r' || ch == 15) {
                offset += 1;
            } else {
                break;
            }
        }
        return offset;
    }

    /**
     * Walks runs forward from position and returns the start of the sentence holding it; negative
     * positions give 0.
     */
    public static long findSentenceBoundary(TextEditor element, long position) {
        if (position < 0) {
            return 0;
        }
        long targetOffset = -1;
        DocumentModel doc = element.getDocument();
        long endPosition = -1;
        TextRun textLeaf = null;
        long cellStartIndex = 0;
        long startIndex = position;
        CharStyle rootAttr = new CharStyle();
        rootAttr.effects.defaultStyle = doc.getDefaults();
        CellCursor cursor = doc.createCursor(position);
        CellCursor tmpCursor = cursor;
        long targetPosition = findSentenceEnd(element, position);
        while (cursor != null) {
            cellStartIndex = cursor.getOffset();
            startIndex = cursor.node.getStartOffset(doc);
            // startIndex is stepped one sentence at a time until it reaches position or the
            // sentence end found for position.
            if (startIndex != position) {
                // advance sentence by sentence while still before the position
                long next;
                while ((next = findSentenceEnd(element, startIndex)) != targetPosition && startIndex < position) {
                    startIndex = next;
                }
            }
            textLeaf = cursor.getRun();
            // Hidden runs and one-character elements are skipped, so they never start or end a
            // sentence.
            if (WordCounter.isHiddenRun(doc, rootAttr, textLeaf, cursor.node)) {
                cursor = cursor.next();
                if (cursor != null) {
                    tmpCursor = cursor;
                }
                continue;
            }
            // skip single-character elements
            if (cursor.node.getEndOffset(doc) - cursor.node.getStartOffset(doc) == 1) {
                cursor = cursor.next();
                if (cursor != null) {
                    tmpCursor = cursor;
                }
                continue;
            }
            char[] chars = ((TextLeaf) textLeaf).getChars();
            for (int i = 0; i < chars.length; i++) {
                if (isSentenceEndChar(chars[i]) == true) {
                    // endPosition records the first terminator; a run of terminators such as "?!"
                    // ends only at the first following non-terminator or the run's end.
                    if (endPosition == -1) {
                        endPosition = cellStartIndex + i;
                    }
                    if (i + 1 == chars.length) {
                        targetOffset = cellStartIndex + i + 1;
                        break;
                    }
                } else {
                    if (endPosition != -1) {
                        targetOffset = cellStartIndex + i;
                        break;
                    }
                }
            }
            cursor = cursor.next();
            if (cursor != null) {
                tmpCursor = cursor;
            }
        }
        if (targetOffset != -1) {
            long start = skipWhitespace(element, targetOffset);
            // If the sentence after the found terminator starts exactly at position, position is
            // itself a sentence start; if it starts later, the stepped startIndex is returned.
            if (start == position) {
                // Every exit releases the last non-null cursor reached, so the cursor taken from
                // the document is handed back once.
                CellCursor.release(tmpCursor);
                return position;
            } else if (start > position) {
                CellCursor.release(tmpCursor);
                return startIndex;
            } else {
                startIndex = start;
            }
        }

        CellCursor.release(tmpCursor);
        return startIndex;
    }

    /**
     * Returns the start of the next sentence after position, with trailing spaces and line breaks
     * skipped, or -1 if no terminator is found.
     */
    public static long findSentenceEnd(TextEditor element, long position) {
        DocumentModel doc = element.getDocument();
        // A position with no run returns unchanged instead of -1.
        if (null == doc.getLeafElement(position)) {  // Verifying that the position is inside the document text
            return position;
        }

        long targetOffset = -1;
        TextRun textLeaf = null;
        CharStyle cellAttr = new CharStyle();
        cellAttr.effects.defaultStyle = doc.getDefaults();
        long startPosition = 0;
        CellCursor cursor = doc.createCursor(position);
        CellCursor stuckCursor = cursor;
        long endPosition = -1;
        while (cursor != null) {
            startPosition = cursor.getOffset();
            textLeaf = cursor.getRun();
            if (WordCounter.isHiddenRun(doc, cellAttr, textLeaf, cursor.node)) {
                cursor = cursor.previous();
                if (cursor != null) {
                    stuckCursor = cursor;
                }
                continue;
            }
            int startOffset = 0;
            // Only the run holding position is scanned from position onward; other runs are
            // scanned from their start.
            if (startPosition < position) {
                startOffset = (int) (position - startPosition);
            }
            char[] chars = ((TextLeaf) textLeaf).getChars();
            for (int i = startOffset; i < chars.length; i++) {
                if (isSentenceEndChar(chars[i]) == true) {
                    if (endPosition == -1) {
                        endPosition = startPosition + i;
                    }
                    if (i + 1 == chars.length) {
                        // Returning from inside the loop skips the release of stuckCursor that
                        // runs only when the walk ends without a match.
                        return skipWhitespace(element, startPosition + i + 1);
                    }
                } else {
                    if (endPosition != -1) {
                        return skipWhitespace(element, startPosition + i);
                    }
                }
            }
            cursor = cursor.previous();
            if (cursor != null) {
                stuckCursor = cursor;
            }
        }
        CellCursor.release(stuckCursor);
        return targetOffset;
    }

    /**
     * Like findSentenceEnd but returns the offset just past the terminators without skipping
     * whitespace, releasing the cursor on every exit.
     */
    public static long findRawSentenceEnd(TextEditor element, long position) {
        DocumentModel doc = element.getDocument();
        if (null == doc.getLeafElement(position)) {
            return position;
        }

        long targetOffset = -1;
        TextRun textLeaf = null;
        CharStyle cellAttr = new CharStyle();
        cellAttr.effects.defaultStyle = doc.getDefaults();
        long unusedStartIndex = 0;
        CellCursor cursor = doc.createCursor(position);
        CellCursor stuckCursor = cursor;
        long endPosition = -1;
        while (cursor != null) {
            unusedStartIndex = cursor.getOffset();
            textLeaf = cursor.getRun();
            if (WordCounter.isHiddenRun(doc, cellAttr, textLeaf, cursor.node)) {
                cursor = cursor.previous();
                if (cursor != null) {
                    stuckCursor = cursor;
                }
                continue;
            }
            int startOffset = 0;
            if (unusedStartIndex < position) {
                startOffset = (int) (position - unusedStartIndex);
            }
            char[] chars = ((TextLeaf) textLeaf).getChars();
            for (int i = startOffset; i < chars.length; i++) {
                if (isSentenceEndChar(chars[i]) == true) {
                    if (endPosition == -1) {
                        endPosition = unusedStartIndex + i;
                    }
                    if (i + 1 == chars.length) {
                        CellCursor.release(stuckCursor);
                        return unusedStartIndex + i + 1;
                    }
                } else {
                    if (endPosition != -1) {
                        CellCursor.release(stuckCursor);
                        return unusedStartIndex + i;
                    }
                }
            }
            cursor = cursor.previous();
            if (cursor != null) {
                stuckCursor = cursor;
            }
        }
        CellCursor.release(stuckCursor);
        return targetOffset;
    }

    public static void clearCache() {
        cache = null;
    }

    /**
     * Drops every registered task whose document is the active editor; removal goes through the
     * iterator so the walk over history stays valid.
     */
    public static void removePendingTasks() {
        Vector vector = history;
        if (vector == null) {
            return;
        }
        TextEditor activeEditor = EditorHelper.getActiveEditor(AppContext2.findContext(null));
        DocumentTarget task;
        for (Iterator it = vector.iterator(); it.hasNext(); ) {
            task = (DocumentTarget) it.next();
            if (task.getDocument() == activeEditor) {
                it.remove();
            }
        }
    }

    /**
     * Maps the current selection to a type code for the toolbar; -1 means no matching type,
     * including when the view is not in group G or the popup panel shows a page other than 1.
     */
    public static int getSelectionType(TextEditor document) {
        if (document == null || (!EditorHelper.isGroupG(document.getViewType()))) {
            return -1;
        }
        PopupMenuPanel menuPanel = (PopupMenuPanel) document.getToolbarHolder().panel;
        if (menuPanel != null && menuPanel.getSelectedIndex() != 1) {
            return -1;
        }
        long start = document.getSelectionStart();
        long end = document.getSelectionEnd();
        ISolidObject[] selectedList = document.getSelectionService().getSelectedObjects();
        int type = EditorHelper.getStyleIndex(start);
        CommentSorter annotationService = (CommentSorter) document.getDocument().getHandler(3);
        ISolidObject obj = annotationService.findEditingObject(document);
        // This branch covers selected objects unless exactly one is being edited with attached
        // data and is not JalsaLio; that case falls through to text handling below.
        if (selectedList != null && (selectedList.length != 1 || (!selectedList[0].isEditing() || selectedList[0].isJalsaLio() || selectedList[0].getDataByPointer() == null))) {
            if (selectedList.length == 1) {
                if (selectedList[0].isGroup()) {
                    ISolidObject objectAtCaret = ShapeLayoutUtil.getObjectAt(document.getDocument(), start);
                    // A group whose caret sits in a table cell with a valid cursor index and no
                    // object at the caret reports 21 for edit actions 0–6 and 8.
                    if (TableHelper.findTableContaining(document.getDocument(), start) != null && document.getCursorInfo() != null
                            && document.getCursorInfo().getIndex() >= 0 && objectAtCaret == null) {
                        switch (BorderResolver.classifyEditAction(document, (byte) 0)) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 8:
                                return 21;
                            default:
                                break;
                        }
                    }
                    ISolidObject[] selectedChildren = ShapeObjectUtils.getSelectedChildren(selectedList);
                    if (selectedChildren != null) {
                        int lenI = selectedChildren.length;
                        int type2 = selectedChildren[0] != null ? selectedChildren[0].getObjectType() : -1;
                        int size = 0;
                        // Object types 1, 7 and 22 are counted together; any such child gives 17,
                        // none gives 18.
                        if (type2 == 1 || type2 == 7 || type2 == 22) {
                            size++;
                        }
                        if (lenI == 1) {
                            if (type2 == 22) {
                                return 16;
                            }
                            if (selectedChildren[0].getDataByPointer() != null) {
                                if (selectedChildren[0].getDataByPointer() instanceof PictureObject) {
                                    return 15;
                                } else if (selectedChildren[0].isEditing() && type == 5) {
                                    return start == end ? 20 : 19;
                                }

                                return 14;
                            }

                            return 14;
                        }
                        for (int j = 1; j < lenI; j++) {
                            if (selectedChildren[j].getObjectType() == 1 || selectedChildren[j].getObjectType() == 7
                                    || selectedChildren[j].getObjectType() == 22) {
                                size++;
                            }
                        }
                        if (size > 0) {
                            return 17;
                        }
                        return 18;
                    } else {
                        return -1;
                    }
                } else {
                    ISolidObject sobj = selectedList[0];
                    if (sobj.getDataByPointer() != null) {
                        if (sobj.getDataByPointer() instanceof PictureObject) {
                            return 13;
                        } else {
                            return 12;
                        }
                    } else if (sobj.getObjectType() == 21) {
                        return 22;
                    } else {
                        return 12;
                    }
                }
            } else {
                int lenI = selectedList.length;
                int type2 = selectedList[0].getObjectType();
                int size = 0;
                if (type2 == 1 || type2 == 7 || type2 == 22) {
                    size++;
                }
                int tbCount = 0;
                if (type2 == 21) {
                    tbCount++;
                }
                for (int j = 1; j < lenI; j++) {
                    if (selectedList[j].getObjectType() == 21) {
                        tbCount++;
                    }
                    if (selectedList[j].getObjectType() == 1 || selectedList[j].getObjectType() == 7
                            || selectedList[j].getObjectType() == 22) {
                        size++;
                    }
                }
                // 23 only when every selected object is of type 21.
                if (tbCount == selectedList.length) {
                    return 23;
                } else if (size > 0) {
                    return 17;
                } else {
                    return 18;
                }
            }
        } else {
            if (TableHelper.findTableContaining(document.getDocument(), start) != null
                    && document.getCursorInfo() != null) {
                int action = BorderResolver.classifyEditAction(document, (byte) 0);
                // When the single selected object is being edited, any table edit action reports
                // 21 instead of its own cell code.
                boolean group = (selectedList != null) && selectedList.length == 1 && (selectedList[0].isEditing());
                switch (action) {
                    case -1:
                        if (type == 0) {
                            return 1;
                        }
                        if (type == 5) {
                            return (start == end ? 20 : 19);
                        }
                        if ((TextEditUtil.highBits(start) == 1152921504606846976L)
                                || (TextEditUtil.highBits(end) == 1152921504606846976L)) {
                            return 3;
                        }
                        return -1;
                    case 0:
                        return group ? 21 : 7;
                    case 1:
                        return group ? 21 : 6;
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                        return group ? 21 : 5;
                    case 4:
                        return group ? 21 : 4;
                    default:
                        return -1;
                }
            } else {
                return resolveSelectionType(document, obj, type, start, end);
            }
        }
    }

    /**
     * Codes come in pairs by caret versus range, e.g. type 0 gives 0 for a caret and 1 for a
     * range.
     */
    public static int resolveSelectionType(TextEditor document, ISolidObject obj, int type, long start, long end) {
        if (type == 0) {
            return start == end ? 0 : 1;
        } else if (document.isInputLocked()
                && (type == 1 || type == 2)) {
            return start == end ? 2 : 3;
        } else if (type == 3 || type == 4) {
            return start == end ? 11 : 10;
        }
        // An object being edited or a text-range position wins over type 5, so type 5 gives 19 or
        // 20 only with no object.
        if (obj != null || isInTextRange(document.getDocument(), start)) {
            return start == end ? 9 : 8;
        } else if (type == 5 && obj == null) {
            return start == end ? 20 : 19;
        }
        return -1;
    }

    /**
     * Adding a task already present is ignored, so each task is kept and notified once.
     */
    public static void registerTask(DocumentTarget task) {
        if (history == null) {
            history = new Vector();
        }
        if (history.contains(task)) {
            return;
        }
        history.add(task);
    }

    public static void unregisterTask(DocumentTarget task) {
        if (history == null) {
            return;
        }
        if (history.contains(task)) {
            history.remove(task);
        }
    }

    /**
     * Event 0 detaches and event 1 refreshes the tasks bound to document; other event IDs do
     * nothing.
     */
    public static void notifyTasks(int eventID, TextEditor document) {
        Vector vector = history;
        if (vector == null) {
            return;
        }
        if (document == null) {
            return;
        }
        for (Iterator it = vector.iterator(); it.hasNext(); ) {
            DocumentTarget task = (DocumentTarget) it.next();
            if (task.getDocument() != document) {
                continue;
            }
            if (eventID == 0) {
                task.detach();
            } else if (eventID == 1) {
                task.refresh();
            }
        }
    }

    public static void refreshAllViews(TextEditor document) {
        PasteOptionsButton.refreshForView(document);
        ValidationDropdown.refreshCurrent(document);
        ClipboardOptions.update(document);
        LayoutOptionsButton.refreshPopup(document);
        ChartSourceButton.refreshPage(document);
        ChartElementButton.refreshPage(document);
        ChartStyleButton.tryShow(document);
        FloatingButtonPanel.updateLocation(document);
        document.repaint();
    }

    public static boolean isFeatureEnabled(AppContext2 appContext) {
        return appContext.getOptions().isEnabled(341);
    }

    /**
     * Reads the rgb key of InstallInfo.ini under the config dir; a missing file, missing key or
     * any failure gives null.
     */
    public static Color loadInstallColor() {
        Color color = null;
        try {
            Properties prop = new Properties();

            String configDir = AppPaths.getPath(7);
            File installFile = new File(configDir.concat(File.separator)
                    .concat("Config").concat(File.separator).concat("InstallInfo.ini"));
            if (installFile.exists()) {
                FileInputStream ini = new FileInputStream(installFile);
                prop.load(ini);
                ini.close();
            }

            if (prop != null) {
                Object obj = prop.getProperty("rgb");
                if (obj instanceof String) {
                    color = ColorParser.parseColor((String) obj);
                }
            }
        } catch (Exception e) {
            ErrorLog.log(e);
        }
        return color;
    }

    /**
     * The setting is read once and cached in backgroundSetting; -1 means not yet read, and only
     * the value 0 counts as disabled.
     */
    public static boolean isDocBackgroundDisabled(AppContext2 context) {
        if (backgroundSetting >= 0) {
            return (backgroundSetting == 0);
        }
        try {
            Properties prop = new Properties();

            String configDir = AppPaths.getPath(7);
            File installFile = new File(configDir.concat(File.separator)
                    .concat("Config").concat(File.separator).concat("InstallInfo.ini"));
            if (installFile.exists()) {
                FileInputStream ini = new FileInputStream(installFile);
                prop.load(ini);
                ini.close();
            }

            if (prop != null) {
                String str = prop.getProperty("doc_field_bakgrd");
                if (str != null) {
                    // A non-number raises an exception that is logged, leaving the setting at -1
                    // so the file is read again on the next call.
                    backgroundSetting = Integer.parseInt(str);
                }
            }
        } catch (Exception e) {
            ErrorLog.log(e);
        }

        return (backgroundSetting == 0);
    }
}
