package app.writer.crossref;

import app.attrs.BitMaskUtil;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import app.chart.data.ChartObject;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import office.model.doc.service.ModelProvider;
import app.layout.pagestate.TextFlowEditor;
import app.layout.page.ShapeNode;
import office.range.util.RangeUtil;
import app.text.table.CaptionConstants;
import app.border2.BorderResolver;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.attrs.AttributeSet2;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.shape.BorderUtil;
import app.fields.CharInfo;
import app.text.run.CharStyle;
import office.ui.caption.ActionTarget;
import app.bridge.CrossRefControl;
import app.bridge.StyleBridge;
import app.field.dialog.FieldTables;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.comment.nav.CommentSorter;
import app.contentcontrol.ContentControls;
import app.fields.FieldCodeUtil;
import app.fields.FieldManager;
import app.command.DocumentGuard;
import office.wp.edit.link.LinkRemover;
import app.list.format.ListNumbering;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.FlowItem;
import app.text.layout3.LayoutUtils;
import app.editor.input.DocumentPane;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class CrossRefHandler implements ModelProvider, ActionTarget {
	private DocumentModel document;
	private Vector seqFields;
	private FieldManager fieldManager;
	private Vector rangeFields;
	private AttrStyleManager styleManager;
	private CellRef plainAttributes;
	private static ArrayList autoCaptionTypes;
	private static ArrayList autoCaptionLabels;
	private AppContext2 appContext;
	private String lastLabel;
	private static boolean countersPending = true;
	private Bounds anchorBounds;
	private static String[] objectTypeNames;
	private final String SWITCH_P = "\\p";
	private final String SWITCH_R = "\\r";
	private final String SWITCH_N = "\\n";
	private final String SWITCH_W = "\\w";
	private final String SWITCH_T = "\\t";
	private final String SWITCH_S = "\\s";
	private CharStyle charStyle;

	public CrossRefHandler(DocumentModel document) {
		this.seqFields = new Vector();
		this.rangeFields = new Vector();
		this.plainAttributes = new AttributeSet2();
		this.document = document;
		this.appContext = document.getAppContext();
		this.fieldManager = (FieldManager) document.getHandler(5);
		this.styleManager = (AttrStyleManager) document.getStyleManager();
		this.charStyle = new CharStyle();
		this.styleManager.initCharStyle((CellRef) document, this.charStyle);
		if (countersPending) {
			countersPending = false;
			this.initCounters();
		}
	}

	@Override
	public DocumentModel getModel() {
		return this.document;
	}

	public long insertField(String label, TextEditor editor, String text) {
		long rowStart;
		ShapeEditor shapeEditor = (ShapeEditor) editor.getShapeMediator();
		ISolidObject[] selectedObjects = shapeEditor.getSelectedObjects(0);
		FlowItem flow = LinkRemover.getSelectedFlow(editor);
		if (selectedObjects != null && (shapeEditor.getTextBoxState() != 0 || selectedObjects[0].isChartType())) {
			for (ISolidObject solidObject : selectedObjects) {
				shapeEditor.deSelect(solidObject);
			}
		}
		LinkRemover.prepareSelection(editor);
		rowStart = editor.getCaret().getStart();
		long rowEnd = editor.getCaret().getEnd();
		if (selectedObjects != null && (shapeEditor.getTextBoxState() != 0 || shapeEditor.getTextBoxState() == 0 && rowStart == rowEnd)
				&& selectedObjects[0].getLayoutType() != 6) {
			return this.insertGroupTextBox(editor, label, selectedObjects, text);
		}
		if (CaptionUtil.shouldUseTextBox(editor) && !CaptionUtil.isAbove(this.getCounterValue(label))) {
			return this.insertTextBox(editor, label, text, false);
		}
		long[] ranges = editor.getSelectionRanges();
		rowStart = editor.getSelectionStart();
		rowEnd = editor.getSelectionEnd();
		this.rangeFields = this.fieldManager.findFieldsInRange(59, label, rowStart, rowEnd - rowStart, this.rangeFields, true);
		if (ranges != null && TableHelper.matchesRanges(ranges, this.document)
				|| rowStart == rowEnd && TableHelper.hasTableAt(this.document, rowStart)) {
			ShapeNode table;
			if (ranges != null) {
				table = TableHelper.getTableAt(ranges[(int) (2L * ranges[0]) + 1] - 1L, this.document);
			} else {
				table = TableHelper.getTableAt(rowEnd, this.document);
			}
			rowStart = table.getStartOffset();
			rowEnd = table.getEndOffset();
		} else if (ranges != null && selectedObjects == null && flow == null && this.rangeFields == null) {
			rowStart = editor.getSelectionStart();
			editor.remove(rowStart, editor.getSelectionEnd() - rowStart);
			rowEnd = rowStart;
		} else {
			rowStart = editor.getSelectionStart();
			rowEnd = editor.getSelectionEnd();
			if (selectedObjects != null && rowStart == rowEnd) {
				SolidContentInterface content = selectedObjects[0].getDataByPointer();
				if (content instanceof ChartObject && ((ChartObject) content).getChartEditor() != null) {
					rowStart = this.document.getPosition(selectedObjects[0].getPositionID());
					rowEnd = rowStart + 1L;
				}
			}
		}
		return this.insertFieldAt(label, rowStart, rowEnd, text);
	}

	private long insertTextBox(TextEditor editor, String label, String text, boolean fromAnchor) {
		float x = 0.0f;
		float y = 0.0f;
		if (fromAnchor && this.anchorBounds != null) {
			Rectangle bounds = new Rectangle();
			Rectangle pageBounds = LayoutUtils.getPointBounds(new Point((int) this.anchorBounds.x, (int) this.anchorBounds.y), bounds, editor);
			x = this.anchorBounds.x - (float) pageBounds.x;
			y = this.anchorBounds.y + this.anchorBounds.height - (float) pageBounds.y + 25.0f;
		} else {
			ShapeNode owner = BorderResolver.findOwnerItem(editor.getDocument(), editor.getCurrentSelectionInfo());
			if (owner == null) {
				return 0L;
			}
			TextFlowEditor flowEditor = CursorFinder.findCursor(owner, editor);
			if (flowEditor == null) {
				return 0L;
			}
			Bounds bounds = LayoutUtils.accumulateAnchorOffset(flowEditor, DrawObjectFactory.defaultInstance());
			x = bounds.getX();
			y = bounds.getY() + bounds.getHeight() + 5.0f;
			bounds.flush();
		}
		ISolidObject solidObject = editor.getShapeMediator().getSolidObject(7);
		solidObject.setLineOtherLib(CellAttributes3.setFillColor(solidObject.getShareAttLib(), solidObject.getFillAttRow(),
				solidObject.getFillAttLib(), null));
		solidObject.setLayoutType((byte) 0);
		solidObject.setXY(x, y);
		solidObject.setSize(70.0f, 30.0f);
		solidObject.setTextAttLib(CellAttributes.setSelected(solidObject.getShareAttLib(), solidObject.getTextAttRow(),
				solidObject.getTextAttLib(), true));
		this.document.fireCommand(editor.getShapeMediator().getModel().addObject(solidObject, editor.getCaret().getStart()));
		TextContent content = (TextContent) solidObject.getDataByPointer();
		long cpStart = content.getStartOffset();
		if (cpStart == -1L) {
			return 0L;
		}
		long cpEnd = this.insertFieldAt(label, cpStart, cpStart, text);
		content.refreshLayout();
		editor.getShapeMediator().getView().recalcTextBox(solidObject, 1);
		return cpEnd;
	}

	private long insertGroupTextBox(TextEditor editor, String label, ISolidObject[] objects, String text) {
		ISolidObject solidObject = editor.getShapeMediator().getSolidObject(7);
		float left = objects[0].getX();
		float right = left + objects[0].getWidth();
		float top = objects[0].getY();
		float bottom = top + objects[0].getHeight();
		for (int i = 1; i < objects.length; ++i) {
			float objectLeft = objects[i].getX();
			float objectTop = objects[i].getY();
			float objectRight = objectLeft + objects[i].getWidth();
			float objectBottom = objectTop + objects[i].getHeight();
			if (objectLeft < left) {
				left = objectLeft;
			}
			if (objectRight > right) {
				right = objectRight;
			}
			if (objectBottom > bottom) {
				bottom = objectBottom;
			}
			if (objectTop >= top)
				continue;
			top = objectTop;
		}
		if (CaptionUtil.isAbove(this.getCounterValue(label))) {
			solidObject.setXY(left, top - 48.0f);
			solidObject.setSize(right - left, 48.0f);
			solidObject.setTextAttLib(CellAttributes.setSelected(solidObject.getShareAttLib(), solidObject.getTextAttRow(),
					solidObject.getTextAttLib(), true));
			solidObject.setTextAttLib(CellAttributes.setChecked(solidObject.getShareAttLib(), solidObject.getTextAttRow(),
					solidObject.getTextAttLib(), true));
		} else {
			solidObject.setXY(left, bottom + 6.0f);
			solidObject.setSize(right - left, 10.0f);
			solidObject.setTextAttLib(CellAttributes.setSelected(solidObject.getShareAttLib(), solidObject.getTextAttRow(),
					solidObject.getTextAttLib(), true));
			solidObject.setTextAttLib(CellAttributes.setChecked(solidObject.getShareAttLib(), solidObject.getTextAttRow(),
					solidObject.getTextAttLib(), true));
		}
		solidObject.setLineOtherLib(CellAttributes3.setFillColor(solidObject.getShareAttLib(), solidObject.getFillAttRow(),
				solidObject.getFillAttLib(), null));
		solidObject.setLayoutType(objects[0].getLayoutType());
		IShapeMediator mediator = editor.getShapeMediator();
		long position = 0L;
		if (mediator.getModel() != null) {
			if (objects[0] != null) {
				position = this.document.getPosition(objects[0].getPositionID());
			} else {
				position = editor.getCaret().getStart();
			}
			this.document.fireCommand(editor.getShapeMediator().getModel().addObject(solidObject, position));
		} else {
			this.document.fireCommand(mediator.addObject(solidObject));
		}
		TextContent content = (TextContent) solidObject.getDataByPointer();
		long contentStart = content.getStartOffset();
		long end = this.insertFieldAt(label, contentStart, contentStart, text);
		content.refreshLayout();
		editor.getShapeMediator().getView().recalcTextBox(solidObject, 1);
		return end;
	}

	private long insertFieldAt(String label, long start, long end, String text) {
		long counter = this.getCounterValue(label);
		ArrayList guardList = null;
		ArrayList activeRange = null;
		DocumentGuard guard = null;
		TextEditor editor = EditorHelper.getNavigationService().getEditor(this.document);
		long shift = Long.MIN_VALUE;
		TextRun startParagraph = this.document.getParagraphElement(start);
		if (startParagraph != null) {
			AttributeSet2 paragraphAttributes = SelectionUtil.getAttributes(this.document, startParagraph);
			if (this.styleManager.getCellAttr(paragraphAttributes) != null && startParagraph.getStartOffset(this.document) == start
					&& startParagraph.getEndOffset(this.document) == end) {
				--end;
			}
		}
		ShapeEditor shapeEditor = (ShapeEditor) editor.getShapeMediator();
		ISolidObject[] selectedObjects = shapeEditor.getSelectedObjects(0);
		if (selectedObjects != null && shapeEditor.getTextBoxState() == 0
				&& (selectedObjects[0].isOrganization() || selectedObjects[0].isJalsaLio())
				&& selectedObjects[0].getLayoutType() == 6) {
			start = this.document.getPosition(selectedObjects[0].getPositionID());
			end = start + 1L;
			shapeEditor.deSelectAll();
		}
		int startMark;
		int endMark;
		long captionEnd;
		if (start == end) {
			long position = ShapeLayoutUtil.findPositionBackward(this.document, start, false, true, false);
			startMark = this.document.getLayoutCache().insert(position, false);
			endMark = this.document.getLayoutCache().insert(position, true);
			this.appContext.setFlag("IsSetOnlyCaption", true);
			captionEnd = this.insertCaptionText(position, label, text);
			this.appContext.setFlag("IsSetOnlyCaption", false);
		} else if (CaptionUtil.isAbove(counter)) {
			long position = start;
			startMark = this.document.getLayoutCache().insert(position, false);
			endMark = this.document.getLayoutCache().insert(position, true);
			if (CaptionUtil.isParagraphRange(start, end, this.document)) {
				if (TableHelper.isTableEnd(position - 1L, this.document)) {
					this.insertNewline(position);
				} else {
					this.insertNewline(position - 1L);
				}
				captionEnd = this.insertCaptionText(position, label, text);
			} else {
				long paragraphStart = this.document.getParagraphElement(position).getStartOffset(this.document);
				if (position != paragraphStart && !CaptionUtil.isCaptionParagraph(this.document, this.styleManager, paragraphStart, position)) {
					this.document.insertString(position, "\n", this.plainAttributes);
					position += 1L;
				}
				if (editor instanceof DocumentPane && editor.getSelectionStart() == editor.getSelectionEnd()) {
					ISolidObject[] objects = editor.getShapeMediator().getSelectedObjects();
					long storyKind = BitMaskUtil.getTypeBits(editor.getSelectionStart());
					boolean noObject = !(objects != null && objects.length != 0 && storyKind != 5764607523034234880L);
					if (BorderResolver.isActionOn(editor, 27) && noObject) {
						editor.getActionManager().toggleAction(editor, 27);
					}
				}
				this.insertNewline(position);
				captionEnd = this.insertCaptionText(position, label, text);
			}
		} else {
			long position = end;
			startMark = this.document.getLayoutCache().insert(position, false);
			endMark = this.document.getLayoutCache().insert(position, true);
			boolean outsideTable = false;
			boolean guarded = editor instanceof DocumentPane && ((DocumentPane) editor).isImeActive();
			if (guarded) {
				outsideTable = TableHelper.getTableAt(end, this.document) == null;
				guard = ((DocumentPane) editor).getImeHandler();
				guardList = guard.getRangeMarks(end, true);
				if (guardList != null) {
					guardList.add(Long.valueOf(this.document.getLayoutCache().getPosition(((Integer) guardList.get(0)).intValue())));
					guardList.add(Long.valueOf(this.document.getLayoutCache().getPosition(((Integer) guardList.get(1)).intValue())));
				}
				ArrayList range = guard.getRangeList();
				if (outsideTable && range.size() > 0) {
					activeRange = new ArrayList();
					activeRange.add((Integer) range.get(0));
					activeRange.add((Integer) range.get(1));
					activeRange.add(Long.valueOf(this.document.getLayoutCache().getPosition(((Integer) range.get(0)).intValue())));
					activeRange.add(Long.valueOf(this.document.getLayoutCache().getPosition(((Integer) range.get(1)).intValue())));
				}
			}
			int endOffsetMark = this.document.getLayoutCache().insert(end, true);
			boolean unchanged = true;
			TextRun nextParagraph = null;
			if (position != this.document.getParagraphElement(position - 1L).getEndOffset(this.document)) {
				nextParagraph = this.document.getParagraphElement(position);
				short[] values = nextParagraph != null ? nextParagraph.getRawAttributes(this.document) : null;
				AttributeSet2 attributes = new AttributeSet2(values);
				this.styleManager.prepareAttributes(attributes, true);
				this.document.setParagraphAttributes(position, 1L, attributes);
				this.document.insertString(position, "\n", this.plainAttributes);
				position += 1L;
				if (((CommentSorter) this.document.getHandler(3)).findComment(start, position) != null) {
					++position;
				}
				unchanged = false;
			}
			boolean atStoryStart = start == this.document.getAreaStart(0L) && this.document.getCharAt(start) == '\n';
			if (position == this.document.getAreaEnd(position) && !atStoryStart) {
				this.document.insertString(position - 1L, "\n", this.plainAttributes);
				unchanged = false;
			}
			long insertAt = atStoryStart ? start : position;
			boolean tableBefore = TableHelper.hasTableAt(this.document, insertAt - 1L);
			boolean tableAt = TableHelper.hasTableAt(this.document, insertAt);
			if (insertAt != this.document.getParagraphElement(insertAt).getEndOffset(this.document) - 1L) {
				this.document.insertString(insertAt, "\n", this.plainAttributes);
				unchanged = false;
			} else if (tableBefore && !tableAt || !tableBefore && tableAt) {
				this.document.insertString(insertAt - 1L, "\n", this.plainAttributes);
				unchanged = false;
			}
			if (guarded && unchanged) {
				guard.adjust(3, Long.MIN_VALUE, 1L);
			}
			captionEnd = this.insertCaptionAt(insertAt, label, text, nextParagraph);
			if (!unchanged && outsideTable) {
				shift = this.document.getLayoutCache().getPosition(endOffsetMark) - end;
			}
			this.document.getLayoutCache().removeMark(endOffsetMark);
		}
		if (guardList != null) {
			long guardStart = (Long) guardList.get(2);
			long guardEnd = (Long) guardList.get(3);
			long growth = this.document.getLayoutCache().getPosition((Integer) guardList.get(1)) - guardEnd;
			if (growth > 0L) {
				this.document.getLayoutCache().setMarkOffset((Integer) guardList.get(0), guardStart + growth);
			}
		}
		if (activeRange != null && guard != null && shift != Long.MIN_VALUE) {
			int rangeEndMark = (Integer) activeRange.get(1);
			this.document.getLayoutCache().setMarkOffset(rangeEndMark, this.document.getLayoutCache().getPosition(rangeEndMark) + shift);
		}
		int resultMark = this.document.getLayoutCache().insert(captionEnd, true);
		if (CaptionUtil.includesChapter(counter)) {
			this.updateNumberedFields(label, null, counter);
		} else {
			this.updateSeqFields(label, false);
		}
		long result = this.document.getLayoutCache().getPosition(resultMark);
		this.document.getLayoutCache().removeMark(resultMark);
		RangeUtil.fixRangeEdges(this.document, startMark, endMark);
		this.document.getLayoutCache().removeMark(startMark);
		this.document.getLayoutCache().removeMark(endMark);
		return result;
	}

	private void insertNewline(long position) {
		TextEditor editor = EditorHelper.getActiveEditor(this.document.getAppContext());
		if (editor != null && !CaptionUtil.isPlainInsert(editor)) {
			this.document.insertStringEx(position, "\n", this.plainAttributes, null, -2);
		} else {
			this.document.insertString(position, "\n", this.plainAttributes);
		}
	}

	private long insertCaptionText(long position, String label, String text) {
		this.setLastCommand(label);
		if (LinkRemover.needsLeadingBreak(this.document, position)) {
			this.insertNewline(position);
		}
		long labelStart = this.document.insertString(position, String.valueOf(label) + " ", this.plainAttributes);
		long numberStart = labelStart + (long) (label.length() + 1);
		long end = this.insertLabelAt(numberStart, label);
		if (text != null) {
			this.document.insertString(end, text, this.plainAttributes);
			end += (long) text.length();
		}
		CellRef cellRef = this.document.getParagraphElement(numberStart).getCellRef();
		int property = this.styleManager.getCharProperty(cellRef);
		this.document.setParagraphAttributes(numberStart, 1L, this.styleManager.findStyleIndex(34));
		short[] styleValues = this.styleManager.findStyle(34);
		int borderState = BorderResolver.getBorderState(EditorHelper.getActiveEditor(this.document.getAppContext()));
		// keep the paragraph's own value when the caption style would change it
		if (property != this.styleManager.getCharPropertyOf(styleValues) && borderState != 4) {
			AttributeSet2 restored = new AttributeSet2();
			this.styleManager.setCharProperty(restored, property);
			((WpDocument) this.document).setParagraphAttributes(numberStart, 1L, restored);
		}
		return end;
	}

	private long insertCaptionAt(long position, String label, String text, TextRun paragraph) {
		int property = -1;
		if (paragraph != null) {
			property = this.styleManager.getCharPropertyOf(paragraph.getCellRef().getRawAttributes(this.document));
		}
		long end = this.insertCaptionText(position, label, text);
		TextRun endParagraph = this.document.getParagraphElement(end);
		if (property != -1 && endParagraph != null && !paragraph.equals(endParagraph)) {
			CellRef attributes = endParagraph.getCellRef();
			AttributeSet2 copy = new AttributeSet2(attributes, this.document);
			this.styleManager.setCharProperty(copy, property);
			this.document.setParagraphAttributes(position, 1L, copy);
		}
		return end;
	}

	private long insertLabelAt(long position, String label) {
		return this.insertFieldCode(position, label, this.getCounterValue(label));
	}

	private long insertFieldCode(long position, String label, long counter) {
		if (CaptionUtil.includesChapter(counter)) {
			long resultEnd = this.fieldManager.insertFieldWithAttr(position, 74, this.styleRefCode(counter), new AttributeSet2()).getEnd(this.document);
			String separator = FieldTables.SEPARATORS[CaptionUtil.getSeparatorIndex(counter)];
			this.document.insertString(resultEnd, separator, this.plainAttributes);
			position = resultEnd + 1L;
		}
		String name = label.replace(' ', '_');
		return this.fieldManager.insertFieldWithAttr(position, 59, this.seqCode(name, counter), new AttributeSet2()).getEnd(this.document);
	}

	private String styleRefCode(long counter) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(" StyleRef ");
		stringBuffer.append(CaptionUtil.getChapterLevel(counter) + 1);
		stringBuffer.append(" \\s ");
		return stringBuffer.toString();
	}

	private String seqCode(String name, long counter) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(" Seq ");
		stringBuffer.append(String.valueOf(name) + " ");
		stringBuffer.append(String.valueOf(FieldCodeUtil.getFormatSwitch(CaptionUtil.getFormat(counter))) + " ");
		if (CaptionUtil.includesChapter(counter)) {
			stringBuffer.append("\\s " + (CaptionUtil.getChapterLevel(counter) + 1) + " ");
		}
		return stringBuffer.toString();
	}

	public void updateNumberedFields(String label, TextEditor editor, long counter) {
		long storyStart = this.document.getAreaStart(0L);
		long storyEnd = this.document.getAreaEnd(0L);
		this.seqFields = this.fieldManager.findFieldsInRange(59, label, storyStart, storyEnd - storyStart, this.seqFields, true);
		if (this.seqFields == null) {
			return;
		}
		Enumeration enumeration = this.seqFields.elements();
		boolean refChanged = false;
		while (enumeration.hasMoreElements()) {
			CharInfo field = (CharInfo) enumeration.nextElement();
			long fieldStart = field.getStart(this.document);
			field.getEnd(this.document);
			long before = fieldStart - 2L;
			CharInfo styleRef = null;
			if (before > 0L) {
				styleRef = this.fieldManager.fieldAt(before);
			}
			if (styleRef != null && styleRef.getType() == 74 && before == styleRef.getEnd(this.document) - 1L) {
				refChanged = true;
				this.fieldManager.setFieldCode(styleRef, this.styleRefCode(counter), true);
				fieldStart = styleRef.getEnd(this.document);
				long seqStart = field.getStart(this.document);
				this.document.removeText(fieldStart, seqStart - fieldStart);
			}
			if (!refChanged && styleRef == null && CaptionUtil.includesChapter(counter)) {
				refChanged = true;
				styleRef = this.fieldManager.insertField(fieldStart, 74, this.styleRefCode(counter));
			}
			this.fieldManager.setFieldCode(field, this.seqCode(label, counter), true);
			if (refChanged && styleRef != null) {
				refChanged = false;
				String separator = FieldTables.SEPARATORS[CaptionUtil.getSeparatorIndex(counter)];
				this.document.insertString(styleRef.getEnd(this.document), separator, this.plainAttributes);
			}
			if (styleRef == null)
				continue;
			ContentControls.refreshControl(this.document, styleRef.getStart(this.document));
		}
	}

	public void updateSeqFields(String label, boolean deferred) {
		long storyStart = this.document.getAreaStart(0L);
		long storyEnd = this.document.getAreaEnd(0L);
		String name = label.replace(' ', '_');
		this.seqFields = this.fieldManager.findFieldsInRange(59, name, storyStart, storyEnd - storyStart, this.seqFields, true);
		this.seqFields = this.removeHiddenFields(this.seqFields);
		Enumeration enumeration = this.seqFields.elements();
		while (enumeration.hasMoreElements()) {
			CharInfo field = (CharInfo) enumeration.nextElement();
			if (deferred) {
				this.fieldManager.addPending(field);
				continue;
			}
			this.fieldManager.updateField(field);
		}
	}

	private String fieldTextAt(long position, int level) {
		String text;
		if (EditorHelper.getStyleIndex(position) == 0) {
			String before = this.findFieldText(position, 0L, level);
			if (before != null) {
				return before;
			}
			text = this.findFieldText(position, this.document.getAreaEnd(position), level);
			if (text == null) {
				text = "\u9519\u8bef\uff01\u65e0\u6307\u5b9a\u6837\u5f0f\u7684\u6587\u5b57";
			}
			return text;
		}
		text = "\u9519\u8bef\uff01\u4ec5\u4e3b\u6587\u6863";
		return text;
	}

	private String findFieldText(long position, long limit, int level) {
		int styleIndex = this.styleManager.findStyleIndex(level);
		boolean forward = position < limit;
		while (forward ? position < limit : position >= limit) {
			TextRun paragraph = this.document.getParagraphElement(position);
			CellRef attributes = paragraph.getCellRef();
			if (this.styleManager.getParagraphStyleIndex(attributes) == styleIndex) {
				return ListNumbering.getListLabel(this.document, this.styleManager, paragraph, 1);
			}
			position = forward ? paragraph.getEndOffset(this.document) : paragraph.getStartOffset(this.document) - 1L;
		}
		return null;
	}

	public String formatFieldResult(long position, String code, CharInfo field, AttributeSet2 attributes) {
		int format = FieldCodeUtil.getCaseFormat(code);
		String result = "";
		String styleName = FieldCodeUtil.getArgument(code, 74);
		int styleIndex;
		try {
			int level = Integer.parseInt(styleName);
			styleIndex = this.styleManager.findStyleIndex(level);
		} catch (Exception e) {
			styleIndex = this.styleManager.findStyleIndex(styleName);
		}
		if (styleIndex == -1) {
			this.document.getStyleManager().markError(attributes, true);
			return FieldCodeUtil.applyCase(format, "\u9519\u8bef\uff01\u672a\u5b9a\u4e49\u6837\u5f0f\u3002");
		}
		int styleType = this.styleManager.getStyleType(styleIndex);
		boolean paragraphStyle = styleType == 0 || styleType == 2;
		long searchFrom = position;
		long storyKind = BitMaskUtil.getTypeBits(position);
		Object[] found = null;
		// header and footer stories are handled below
		if (storyKind != 1152921504606846976L && storyKind != 2305843009213693952L) {
			if (storyKind == 3458764513820540928L) {
				TextRun reference = TextEditUtil.getFootnoteReference(this.document, position);
				if (reference != null && reference instanceof RowSpanElement) {
					searchFrom = ((RowSpanElement) reference).getReferenceOffset(this.document);
				}
			} else if (storyKind == 4611686018427387904L) {
				TextRun reference = TextEditUtil.getEndnoteReference(this.document, position);
				if (reference != null && reference instanceof RowSpanElement) {
					searchFrom = ((RowSpanElement) reference).getReferenceOffset(this.document);
				}
			} else if (storyKind == 5764607523034234880L) {
				ISolidObject solidObject = BorderUtil.getObjectAt(this.document, position);
				if (solidObject != null) {
					searchFrom = this.document.getPosition(solidObject.getPositionID());
					if (BitMaskUtil.getTypeBits(searchFrom) == 1152921504606846976L
							|| BitMaskUtil.getTypeBits(searchFrom) == 2305843009213693952L) {
						return "a";
					}
				} else {
					searchFrom = 0L;
				}
			} else if (!paragraphStyle) {
				searchFrom = field.getStart(this.document) - 1L;
			}
			if (searchFrom > 0L) {
				found = CaptionUtil.findStyledText(this.document, searchFrom, 0L, styleIndex, paragraphStyle);
			}
			if (found == null) {
				found = CaptionUtil.findStyledText(this.document, searchFrom + 1L, this.document.getAreaEnd(position), styleIndex, paragraphStyle);
			}
			if (found == null) {
				this.document.getStyleManager().markError(attributes, true);
				return FieldCodeUtil.applyCase(format,
						"\u9519\u8bef\uff01\u6587\u6863\u4e2d\u6ca1\u6709\u6307\u5b9a\u6837\u5f0f\u7684\u6587\u5b57\u3002");
			}
			boolean suppressText = FieldCodeUtil.hasSwitch(code, "\\t", true);
			if (FieldCodeUtil.hasSwitch(code, "\\s", true)) {
				result = ListNumbering.getListLabel(this.document, this.styleManager, (TextRun) found[3], 1);
				if (result == "") {
					result = "0";
				}
			} else if (FieldCodeUtil.hasSwitch(code, "\\r", true)) {
				result = ListNumbering.getListLabelWithOptions(this.document, this.styleManager, (TextRun) found[3], 4, position, suppressText);
				if (result == "") {
					result = "0";
				}
			} else if (FieldCodeUtil.hasSwitch(code, "\\n", true)) {
				result = ListNumbering.getListLabelWithOptions(this.document, this.styleManager, (TextRun) found[3], 5, -1L, suppressText);
				if (result == "") {
					result = "0";
				}
			} else if (FieldCodeUtil.hasSwitch(code, "\\w", true)) {
				result = ListNumbering.getListLabelWithOptions(this.document, this.styleManager, (TextRun) found[3], 6, -1L, suppressText);
				if (result == "") {
					result = "0";
				}
			}
			boolean relative = FieldCodeUtil.hasSwitch(code, "\\p", true);
			String direction = "";
			long foundStart = (Long) found[0];
			long foundEnd = (Long) found[1];
			if (relative) {
				if (foundStart < position && position < foundEnd) {
					direction = "\u9519\u8bef\uff01\u4e66\u7b7e\u81ea\u5f15\u7528\u65e0\u6548\u3002";
				} else if (position > foundStart) {
					direction = "\u89c1\u4e0a\u65b9";
				} else if (position < foundEnd) {
					direction = "\u89c1\u4e0b\u65b9";
				}
				if ("".equalsIgnoreCase(result)) {
					result = direction;
				} else if (direction != "\u9519\u8bef\uff01\u4e66\u7b7e\u81ea\u5f15\u7528\u65e0\u6548\u3002") {
					result = String.valueOf(result) + " " + direction;
				}
			}
			if (result == "") {
				if (foundStart < position && position < foundEnd) {
					result = "\u9519\u8bef\uff01\u4e66\u7b7e\u81ea\u5f15\u7528\u65e0\u6548\u3002";
				} else {
					String snippet = EditorHelper.getText(this.document, foundStart, foundEnd - foundStart, (int) (foundEnd - foundStart));
					if (snippet != null) {
						result = snippet.trim().replaceAll("[\u0002|\b]", " ");
					}
				}
			}
			return result;
		}
		boolean[] switches = new boolean[7];
		switches[0] = FieldCodeUtil.hasSwitch(code, "\\l", true);
		switches[1] = FieldCodeUtil.hasSwitch(code, "\\n", true);
		switches[2] = FieldCodeUtil.hasSwitch(code, "\\p", true);
		switches[3] = FieldCodeUtil.hasSwitch(code, "\\r", true);
		switches[4] = FieldCodeUtil.hasSwitch(code, "\\t", true);
		switches[5] = FieldCodeUtil.hasSwitch(code, "\\w", true);
		switches[6] = FieldCodeUtil.hasSwitch(code, "\\s", true);
		this.document.putUserData("SkipSecBreak", true);
		String text = CaptionUtil.buildStyleRefText(this.document, position, 0L, this.document.getAreaLength(0L), styleIndex, styleType, switches);
		this.document.putUserData("SkipSecBreak", null);
		return text;
	}

	public String formatSelectedField(CharInfo field, String label, AttributeSet2 attributes) {
		long fieldStart = field.getStart(this.document);
		Object pasteInHeaderFooter = this.document.getUserData("PasteInHF");
		long storyKind = BitMaskUtil.getTypeBits(fieldStart);
		boolean headerFooter = storyKind == 1152921504606846976L || storyKind == 2305843009213693952L
				|| pasteInHeaderFooter != null && ((Boolean) pasteInHeaderFooter).booleanValue();
		if (!headerFooter && storyKind == 5764607523034234880L) {
			if (EditorHelper.isInHeaderFooter(this.document, fieldStart)) {
				headerFooter = true;
			} else {
				ISolidObject solidObject = BorderUtil.getObjectAt(this.document, fieldStart);
				if (solidObject != null) {
					long anchorKind = BitMaskUtil.getTypeBits(ShapeLayoutUtil.getPositionOf(this.document, solidObject));
					headerFooter = anchorKind == 1152921504606846976L || anchorKind == 2305843009213693952L;
				}
			}
		}
		String result;
		if (headerFooter) {
			this.document.getStyleManager().markError(attributes, true);
			result = "\u9519\u8bef\uff01\u4ec5\u4e3b\u6587\u6863";
		} else {
			if ("".equalsIgnoreCase(label)) {
				this.document.getStyleManager().markError(attributes, true);
				return "\u9519\u8bef\uff01\u672a\u6307\u5b9a\u987a\u5e8f\u3002";
			}
			String code = FieldCodeUtil.getFieldCode(this.document, field);
			boolean byChapter = FieldCodeUtil.hasSwitch(code, "\\s", true);
			int level = 0;
			if (byChapter) {
				String value = FieldCodeUtil.getSwitchValue(code, "\\s");
				try {
					level = Integer.valueOf(value);
				} catch (NumberFormatException e) {
					byChapter = false;
				}
			}
			int number = this.countFieldNumber(fieldStart, label, byChapter, level, true);
			if (number == -1) {
				long resultStart = field.getContentStart(this.document);
				return this.document.getString(resultStart, field.getEnd(this.document) - 1L - resultStart);
			}
			int numberFormat = FieldCodeUtil.getNumberFormat(code);
			if (numberFormat != -1) {
				result = FieldCodeUtil.formatNumber(numberFormat, number);
			} else {
				result = FieldCodeUtil.applyCase(FieldCodeUtil.getCaseFormat(code), String.valueOf(number));
			}
		}
		return result;
	}

	private int countFieldNumber(long position, String label, boolean byChapter, int level, boolean fromResult) {
		int styleIndex = this.styleManager.findStyleIndex(level);
		long storyStart = this.document.getAreaStart(position);
		Vector linkedFields = null;
		// positions from this value on belong to text box stories
		boolean inTextBox = position >= 5764607523034234880L;
		if (inTextBox) {
			ISolidObject solidObject = BorderUtil.getObjectAt(this.document, position);
			IShapeMediator mediator = this.appContext.getActiveMediator();
			if (mediator != null && solidObject == null) {
				solidObject = mediator.getEditObject();
			}
			if (solidObject == null) {
				return -1;
			}
			long anchor = ShapeLayoutUtil.getPositionOf(this.document, solidObject);
			if (anchor > 1152921504606846976L) {
				if (fromResult) {
					return 0;
				}
				this.rangeFields = this.fieldManager.findFieldsInRange(59, label, 1152921504606846976L,
						anchor + 1L - 1152921504606846976L, this.rangeFields, false);
				return this.rangeFields == null ? 1 : this.removeHiddenFields(this.rangeFields).size() + 1;
			}
			TextContent content = (TextContent) solidObject.getDataByPointer();
			long contentEnd = content.getEndOffset();
			if (ObjectRenderUtil.isLinkedTextBox(solidObject)) {
				while (solidObject.getPreSolidInLink() != null) {
					solidObject = solidObject.getPreSolidInLink();
					content = (TextContent) solidObject.getDataByPointer();
					contentEnd = content.getEndOffset();
					anchor = ShapeLayoutUtil.getPositionOf(this.document, solidObject);
				}
			}
			if (!fromResult) {
				position = contentEnd;
			}
			Vector vector = new Vector();
			linkedFields = this.fieldManager.findFieldsInRange(59, label, content.getStartOffset(), position - content.getStartOffset(), vector, false);
			position = anchor;
			storyStart = 0L;
		}
		long rangeStart = -1L;
		if (byChapter) {
			TextRun paragraph;
			for (long current = position; current >= storyStart; current = paragraph.getStartOffset(this.document) - 1L) {
				paragraph = this.document.getParagraphElement(current);
				CellRef attributes = paragraph.getCellRef();
				int paragraphStyle = this.styleManager.getParagraphStyleIndex(attributes);
				if (paragraphStyle <= styleIndex && paragraphStyle != 0) {
					rangeStart = paragraph.getStartOffset(this.document);
					break;
				}
			}
			if (rangeStart < 0L) {
				rangeStart = 0L;
			}
		} else {
			rangeStart = storyStart;
		}
		this.rangeFields = this.fieldManager.findFieldsInRange(59, label, rangeStart, position - rangeStart, this.rangeFields, true);
		int linkedCount = linkedFields != null && linkedFields.size() != 0 ? linkedFields.size() : 0;
		return this.rangeFields == null ? 1 : this.removeHiddenFields(this.rangeFields).size() + 1 + linkedCount;
	}

	private Vector removeHiddenFields(Vector vector) {
		for (int i = 0; i < vector.size(); ++i) {
			CharInfo field = (CharInfo) vector.get(i);
			long resultStart = field.getContentStart(this.document);
			TextRun element = this.document.getElementAt(resultStart);
			CellRef attributes = element.getCellRef();
			int[] revisionIds = this.styleManager.getRevisions(attributes);
			if (revisionIds == null
					|| ((WpDocument) this.document).getRevisionTracker().findRecord(revisionIds, 2) == -1)
				continue;
			vector.remove(i);
			--i;
		}
		return vector;
	}

	public void insertForSelection(TextEditor editor, ISolidObject[] objects) {
		boolean singleObject = objects.length <= 1 && objects[0].getObjectType() == 15;
		String type = CaptionConstants.officeObjectNames[singleObject ? 4 : 5];
		if (this.isAutoCaption(type)) {
			String label = this.getAutoCaptionLabel(type);
			if (label != null) {
				this.insertSeqCaption(type, editor, objects[CaptionUtil.isAbove(this.getCounterValue(label)) ? 0 : objects.length - 1]);
			}
		}
	}

	public long insertSeqCaption(String type, TextEditor editor, Object target) {
		long result = editor.getSelectionEnd();
		CommentSorter comments = (CommentSorter) this.document.getHandler(3);
		if (comments != null && comments.contains(result)) {
			return result;
		}
		long storyKind = BitMaskUtil.getTypeBits(result);
		if (storyKind == 1152921504606846976L || storyKind == 2305843009213693952L) {
			return result;
		}
		if (target == null) {
			return result;
		}
		if (this.isAutoCaption(type)) {
			editor.beginEdit();
			String label = this.getAutoCaptionLabel(type);
			int mark;
			if (CaptionConstants.officeObjectNames[3].equalsIgnoreCase(type)) {
				mark = this.document.getLayoutCache().insert(editor.getSelectionStart(), true);
				if (target instanceof ShapeNode) {
					ShapeNode table = (ShapeNode) target;
					long tableStart = table.getStartOffset();
					if (this.anchorBounds != null && this.anchorBounds.width > 0.0f && !CaptionUtil.isAbove(this.getCounterValue(label))
							&& BitMaskUtil.getTypeBits(tableStart) != 5764607523034234880L) {
						this.insertTextBox(editor, label, "", true);
					} else {
						long tableEnd = table.getEndOffset();
						ShapeNode previous = TableHelper.getTableAt(table.getStartOffset() - 1L, this.document);
						ShapeNode next = TableHelper.getTableAt(tableEnd + 1L, this.document);
						if (table != null && (previous != null && previous.getEndOffset() == table.getStartOffset()
								|| next != null && next.getStartOffset() == table.getEndOffset() + 1L)) {
							return result;
						}
						result = this.insertFieldAt(label, tableStart, tableEnd, null);
					}
				} else {
					long position = (Long) target;
					this.document.insertString(position, "\n", this.plainAttributes);
					if (position != this.document.getParagraphElement(position).getStartOffset(this.document)) {
						++position;
					}
					result = this.insertFieldAt(label, position, position, null);
				}
			} else if (CaptionConstants.officeObjectNames[1].equalsIgnoreCase(type)) {
				mark = this.document.getLayoutCache().insert(editor.getSelectionStart(), false);
				long position = (Long) target;
				result = this.insertFieldAt(label, position, position + 1L, null);
			} else {
				mark = this.document.getLayoutCache().insert(editor.getSelectionEnd(), false);
				ISolidObject solidObject = (ISolidObject) target;
				if (solidObject.getLayoutType() == 6) {
					int positionID = solidObject.getPositionID();
					long objectStart = this.document.getPosition(positionID);
					long objectEnd = objectStart + 1L;
					if (comments != null && comments.contains(objectEnd)) {
						this.document.getLayoutCache().removeMark(mark);
						return result;
					}
					result = this.insertFieldAt(label, objectStart, objectEnd, null);
				} else {
					result = this.insertGroupTextBox(editor, label, new ISolidObject[] { solidObject }, null);
				}
				if (!CaptionConstants.officeObjectNames[4].equalsIgnoreCase(type)) {
					editor.getShapeMediator().deSelect(solidObject);
				}
			}
			ContentControls.refreshControl(this.document, this.document.getLayoutCache().getPosition(mark));
			editor.endEdit();
			editor.getCaret().setPosition(this.document.getLayoutCache().getPosition(mark));
			this.document.getLayoutCache().removeMark(mark);
		}
		return result;
	}

	public static boolean isCaptionSelected(TextEditor editor) {
		if (editor == null) {
			return false;
		}
		CrossRefHandler handler = (CrossRefHandler) editor.getDocument().getHandler(17);
		if (!handler.isAutoCaption(CaptionConstants.officeObjectNames[3])) {
			return false;
		}
		String label = handler.getAutoCaptionLabel(CaptionConstants.officeObjectNames[3]);
		if (!CaptionUtil.isAbove(CrossRefHandler.lookupCounter(editor.getMainControl(), label))) {
			return false;
		}
		return true;
	}

	public static long lookupCounter(AppContext2 context, String label) {
		int index = 0;
		String name = (String) context.getDataStore().getCell(0, 48, index);
		while (name != null && !label.equalsIgnoreCase(name)) {
			name = (String) context.getDataStore().getCell(0, 48, ++index);
		}
		Long value = (Long) context.getDataStore().getCell(0, 49, index);
		return value;
	}

	public long getCounterValue(String label) {
		return CrossRefHandler.lookupCounter(this.appContext, label);
	}

	public void setCounter(String label, long value) {
		if (this.appContext == null) {
			return;
		}
		int index = 0;
		String name = (String) this.appContext.getDataStore().getCell(0, 48, index);
		while (name != null && !label.equalsIgnoreCase(name)) {
			name = (String) this.appContext.getDataStore().getCell(0, 48, ++index);
		}
		this.appContext.getDataStore().setCell(0, 49, index, value);
	}

	public Vector getKeys() {
		Vector vector = new Vector<String>(3);
		if (this.appContext == null) {
			return vector;
		}
		int index = 0;
		String name = (String) this.appContext.getDataStore().getCell(0, 48, index);
		if (name == null) {
			Vector values = new Vector<Long>(3);
			for (int i = 0; i < CaptionConstants.DEFAULT_LABELS.length; ++i) {
				vector.add(CaptionConstants.DEFAULT_LABELS[i]);
				values.add(Long.valueOf(CaptionUtil.encode(0, false, 0, false, 0)));
			}
			this.saveLists(vector, values);
			return vector;
		}
		while (name != null) {
			vector.add(name);
			name = (String) this.appContext.getDataStore().getCell(0, 48, ++index);
		}
		return vector;
	}

	public Vector getValues() {
		Vector vector = new Vector<Long>(3);
		if (this.appContext == null) {
			return vector;
		}
		int index = 0;
		Long value = (Long) this.appContext.getDataStore().getCell(0, 49, index);
		while (value != null) {
			vector.add(value);
			value = (Long) this.appContext.getDataStore().getCell(0, 49, ++index);
		}
		return vector;
	}

	public Vector countFieldsFor(long position, Vector labels) {
		Vector counts = new Vector(3);
		Enumeration enumeration = labels.elements();
		while (enumeration.hasMoreElements()) {
			String label = (String) enumeration.nextElement();
			long counter = this.getCounterValue(label);
			counts.add(Integer.valueOf(this.countFieldNumber(position, label, CaptionUtil.includesChapter(counter), CaptionUtil.getChapterLevel(counter) + 1, false)));
		}
		return counts;
	}

	@Override
	public void getAutoCaptionStates(String[] types, boolean[] enabled, String[] labels) {
		for (int i = 0; i < types.length; ++i) {
			String type = types[i];
			int index = autoCaptionTypes.indexOf(type);
			enabled[i] = index != -1;
			labels[i] = enabled[i] ? (String) autoCaptionLabels.get(index) : null;
		}
	}

	public String[] getDisplayStrings(long position) {
		String[] stringArray = new String[9];
		for (int i = 1; i <= 9; ++i) {
			String text = this.fieldTextAt(position, i);
			if (text == "\u9519\u8bef\uff01\u65e0\u6307\u5b9a\u6837\u5f0f\u7684\u6587\u5b57") {
				stringArray[i - 1] = "1";
				continue;
			}
			if (text.equalsIgnoreCase("0")) {
				stringArray[i - 1] = "1";
				continue;
			}
			stringArray[i - 1] = text;
		}
		return stringArray;
	}

	public String getCaptionType(TextEditor editor) {
		this.appContext.getActiveMediator().getView();
		FlowItem flow = LinkRemover.getSelectedFlow(editor);
		ISolidObject[] selectedObjects = editor.getShapeMediator().getSelectedObjects();
		int objectType = 10;
		if (selectedObjects != null && selectedObjects[0] != null) {
			objectType = selectedObjects[0].getObjectType();
		}
		boolean tableRange = false;
		long[] selection = editor.getCurrentSelectionInfo();
		if (selection[0] == 1L) {
			tableRange = RangeUtil.isTableRange(this.document, selection[2], selection[3]);
		}
		if (this.lastLabel != null && this.containsKey(this.lastLabel)) {
			return this.lastLabel;
		}
		if (tableRange) {
			return CaptionConstants.DEFAULT_LABELS[1];
		}
		if (LinkRemover.isSpecialSelection(editor)) {
			return CaptionConstants.DEFAULT_LABELS[3];
		}
		if (CaptionUtil.isPictureSelection(editor)) {
			return CaptionConstants.DEFAULT_LABELS[0];
		}
		if (objectType != 0 && objectType != 1
				&& (selectedObjects == null || selectedObjects[0] == null || !selectedObjects[0].isOrganization())) {
			if (flow != null) {
				return CaptionConstants.DEFAULT_LABELS[2];
			}
			if (objectType == 15) {
				return CaptionConstants.DEFAULT_LABELS[5];
			}
			return CaptionConstants.DEFAULT_LABELS[2];
		}
		return CaptionConstants.DEFAULT_LABELS[4];
	}

	@Override
	public String[] getObjectTypeNames() {
		if (objectTypeNames != null) {
			return objectTypeNames;
		}
		Vector vector = new Vector(3);
		if (UIConstants.OS == 0) {
			String[] types = DlgUtility.getOleObjectTypes();
			int count = types.length / 2;
			for (int i = 0; i < count; ++i) {
				if (types[i * 2].compareToIgnoreCase("{0003000A-0000-0000-C000-000000000046}") == 0
						|| types[i * 2 + 1].compareToIgnoreCase(CaptionConstants.officeObjectNames[7]) == 0)
					continue;
				vector.addElement(types[i * 2 + 1]);
			}
			DlgUtility.sortNames(vector, true);
		}
		for (int i = 0; i < CaptionConstants.officeObjectNames.length; ++i) {
			vector.add(i, CaptionConstants.officeObjectNames[i]);
		}
		String[] stringArray = new String[vector.size()];
		vector.toArray(stringArray);
		objectTypeNames = stringArray;
		return stringArray;
	}

	private void setLastCommand(String label) {
		this.lastLabel = label;
	}

	public boolean containsKey(String label) {
		if (this.appContext == null) {
			return false;
		}
		int index = 0;
		String name = (String) this.appContext.getDataStore().getCell(0, 48, index);
		if (name == null) {
			this.getKeys();
			name = (String) this.appContext.getDataStore().getCell(0, 48, index);
		}
		if (name == null) {
			return false;
		}
		while (name != null) {
			if (name.equals(label)) {
				return true;
			}
			name = (String) this.appContext.getDataStore().getCell(0, 48, ++index);
		}
		return false;
	}

	public void saveLists(Vector names, Vector values) {
		if (this.appContext == null) {
			return;
		}
		String[] nameArray = new String[names.size()];
		Long[] valueArray = new Long[values.size()];
		names.toArray(nameArray);
		values.toArray(valueArray);
		DoorData table = this.appContext.getDataStore().getTable(0);
		table.selectIndex(48);
		table.selectIndex(49);
		for (int i = 0; i < nameArray.length; ++i) {
			this.appContext.getDataStore().setCell(0, 48, i, nameArray[i]);
			this.appContext.getDataStore().setCell(0, 49, i, valueArray[i]);
		}
	}

	@Override
	public void setAutoCaptions(String[] types, String[] labels) {
		autoCaptionTypes.clear();
		autoCaptionLabels.clear();
		for (int i = 0; i < types.length; ++i) {
			autoCaptionTypes.add(types[i]);
			autoCaptionLabels.add(labels[i]);
		}
	}

	@Override
	public int[] getNumberingOptions(String label) {
		long counter = this.getCounterValue(label);
		int[] options = new int[4];
		options[0] = CaptionUtil.toFormatIndex(CaptionUtil.getFormat(counter));
		options[1] = CaptionUtil.includesChapter(counter) ? 0 : 1;
		options[2] = CaptionUtil.getChapterLevel(counter);
		options[3] = CaptionUtil.getSeparatorIndex(counter);
		return options;
	}

	@Override
	public void setNumberingOptions(String label, int[] options) {
		long counter = this.getCounterValue(label);
		this.setCounter(label, CaptionUtil.encode(options[3], CaptionUtil.isAbove(counter), options[2], options[1] == 0,
				CaptionUtil.fromFormatIndex(options[0])));
	}

	@Override
	public String[] getLabels() {
		Vector vector = this.getKeys();
		String[] stringArray = new String[vector.size()];
		vector.toArray(stringArray);
		return stringArray;
	}

	@Override
	public void addLabel(String label) {
		if (this.appContext == null) {
			return;
		}
		long value = CaptionUtil.encode(0, false, 0, false, 0);
		int index = this.appContext.getDataStore().getTable(0).getRowCount(48);
		this.appContext.getDataStore().setCell(0, 48, index, label);
		this.appContext.getDataStore().setCell(0, 49, index, value);
	}

	@Override
	public void removeLabel(String label) {
		this.removeFromLists(label);
		Vector names = this.getKeys();
		Vector values = this.getValues();
		int index = names.indexOf(label);
		if (index < 0) {
			return;
		}
		names.remove(index);
		values.remove(index);
		this.saveLists(names, values);
	}

	private void removeFromLists(String label) {
		for (int i = autoCaptionLabels.size() - 1; i >= 0; --i) {
			if (!label.equalsIgnoreCase((String) autoCaptionLabels.get(i)))
				continue;
			autoCaptionTypes.remove(i);
			autoCaptionLabels.remove(i);
		}
	}

	@Override
	public long insertCaptionField(long start, long end, String label, String text, boolean flag) {
		this.updateCounter(label, flag);
		return this.insertFieldAt(label, start, end, text);
	}

	public void updateCounter(String label, boolean flag) {
		if (this.appContext == null) {
			return;
		}
		int count = this.appContext.getDataStore().getTable(0).getRowCount(48);
		long value = 0L;
		int index;
		for (index = 0; index < count; ++index) {
			if (label.equalsIgnoreCase((String) this.appContext.getDataStore().getCell(0, 48, index))) {
				value = (Long) this.appContext.getDataStore().getCell(0, 49, index);
				break;
			}
		}
		long updated = CaptionUtil.withFlag(value, flag);
		this.appContext.getDataStore().setCell(0, 49, index, updated);
	}

	private void initCounters() {
		if (this.appContext == null) {
			return;
		}
		int count = this.appContext.getDataStore().getTable(0).getRowCount(48);
		long defaultValue = 0L;
		for (int i = 0; i < count; ++i) {
			long value;
			if (CaptionConstants.DEFAULT_LABELS[0].equalsIgnoreCase((String) this.appContext.getDataStore().getCell(0, 48, i))) {
				value = CaptionUtil.withFlag((Long) this.appContext.getDataStore().getCell(0, 49, i), true);
			} else if (CaptionConstants.DEFAULT_LABELS[1].equalsIgnoreCase((String) this.appContext.getDataStore().getCell(0, 48, i))) {
				value = CaptionUtil.withFlag((Long) this.appContext.getDataStore().getCell(0, 49, i), true);
			} else {
				value = CaptionUtil.withFlag((Long) this.appContext.getDataStore().getCell(0, 49, i), false);
			}
			this.appContext.getDataStore().setCell(0, 49, i, value);
		}
	}

	public void addEntry(String type, String label) {
		if (!autoCaptionTypes.contains(type)) {
			autoCaptionTypes.add(type);
			autoCaptionLabels.add(label);
		}
	}

	@Override
	public int getAutoCaptionCount() {
		return autoCaptionLabels.size();
	}

	@Override
	public CrossRefControl getBinder() {
		TextEditor editor = EditorHelper.getActiveEditor(this.document.getAppContext());
		if (editor == null) {
			return null;
		}
		return new StyleBridge(editor);
	}

	@Override
	public void clearAutoCaptions() {
		autoCaptionTypes.clear();
		autoCaptionLabels.clear();
	}

	@Override
	public String getAutoCaptionLabel(String type) {
		int index = autoCaptionTypes.indexOf(type);
		if (index == -1) {
			return null;
		}
		return (String) autoCaptionLabels.get(index);
	}

	@Override
	public boolean isAutoCaption(String type) {
		if (type == null) {
			return false;
		}
		return autoCaptionTypes.contains(type);
	}

	@Override
	public void removeAutoCaption(String type) {
		int index = autoCaptionTypes.indexOf(type);
		if (index >= 0) {
			autoCaptionTypes.remove(index);
			autoCaptionLabels.remove(index);
		}
	}

	@Override
	public void dispose() {
		this.document = null;
		this.charStyle = null;
		this.fieldManager = null;
		this.seqFields = null;
		this.rangeFields = null;
		this.styleManager = null;
		this.plainAttributes = null;
		this.lastLabel = null;
		this.appContext = null;
	}

	@Override
	public int getServiceType() {
		return 17;
	}

	public void setAnchorRect(Bounds bounds) {
		this.anchorBounds = bounds;
	}

	static {
		autoCaptionTypes = new ArrayList<String>();
		autoCaptionLabels = new ArrayList<String>();
		objectTypeNames = null;
	}
}
