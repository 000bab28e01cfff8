package app.crossref;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FontUtils;
import emo.interfaces.graphics.ISolidObject;
import emo.system.MessageBox;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.chart.style2.BookmarkEntry;
import app.chart.style2.NumberingStyle;
import app.chart.style2.PositionRegistry;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.attrs.RowSpanElement;
import app.doc.attrs.ShapeAttributeReader;
import app.attrs.TextLeaf;
import app.doc.attrs.UndoableModel;
import app.text.run.CharStyle;
import app.doc.objects.BorderUtil;
import app.fields.CharInfo;
import g.a2.b.text.TextElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doors.model.AppOptions;
import app.doors.model.ClipUtils;
import app.view.text.caret.CaretState;
import app.doc.model.CellRef;
import app.kernel.doc.model.CharContent;
import app.doc.model.DocumentModel;
import app.kernel.doc.model.EditHistory;
import app.doc.model.TextRun;
import app.kernel.doc.view.ContextProvider;
import app.kernel.doc.view.Renderer;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.link.CommentManager;
import app.link.PasteLinkUtil;
import app.wp.dialog.reference.OperationSpec;
import app.doc.layout.DocumentHelper2;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.writer.crossref.CrossRefHandler;
import app.contentcontrol.ContentControls;
import app.fields.FieldCodeUtil;
import app.fields.FieldManager;
import g.a9.e.fieldformat.FieldHandler;
import app.list.format.ListNumbering;
import app.barcode.ShapeLayoutUtil;
import app.wp.doc.smarttag.SmartTagHelper;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.editor.input.RangeSelection;
import app.editor.input.SelectionUtil;
import app.quaverio.WordCounter;
import app.style2.AttrStyleManager;
import app.style2.ObjectNode;
import app.style2.TextEditUtil;
import app.style2.WpDocument;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class CrossRefController implements ContextProvider {

	/**********************************************************
	 *                  Constants
	 ***********************************************************/

	private final String pageSwitch = "\\p";
	private final String footnoteSwitch = "\\f";
	private final String refSwitch = "\\r";
	private final String numberSwitch = "\\n";
	private final String wordSwitch = "\\w";
	private final String hyperlinkSwitch = "\\h";

	private final int previewLength = 55;

	/**********************************************************
	 *                  Instance Variables
	 ***********************************************************/

	/** flag for pending refresh required */
	public boolean needsRefresh = false;
	private int mode = -1;
	/** work document */
	private DocumentModel context;
	/** app context */
	private AppContext2 app;
	/** cross reference items */
	private Vector results = new Vector();
	/** start of selected reference */
	private int savedStart;
	/** end of selected reference */
	private int savedEnd;
	/** bookmark manager */
	private MarkManager fieldManager;
	/** inserted field manager */
	private FieldManager referenceManager;
	/** paragraph formatting manager */
	private AttrStyleManager textHelper;
	/** renderer for redrawing refs */
	private Renderer renderer;
	/** character formatting utility */
	private CharStyle layoutState;
	/** document paragraph positions */
	private PositionRegistry positionMap;
	/** start of selected object */
	private int bookmarkStart;
	/** end of selected object */
	private int bookmarkEnd;
	/** action description */
	private OperationSpec currentOp;
	/** buffer for text */
	StringBuffer buffer;
	/** clip protection flag */
	private static boolean inClipOperation;

	/**************************************************************
	 *                    Constructors
	 ***************************************************************/

	/** constructor */
	public CrossRefController(DocumentModel context) {
		this.context = context;
		app = context.getAppContext();
		buffer = new StringBuffer();
		fieldManager = (MarkManager) context.getHandler(0);
		referenceManager = (FieldManager) context.getHandler(5);
		textHelper = (AttrStyleManager) context.getStyleManager();
		positionMap = ((WpDocument) context).getLayoutCache();

		layoutState = new CharStyle();
		textHelper.fillFormat((CellRef) context, layoutState);
	}

	/** return a list of sorted caption label names */
	public String[] getSortedNames() {
		Vector names = ((CrossRefHandler) context.getHandler(17)).getKeys();
		DlgUtility.sortNames(names, true);
		
		return (String[]) names.toArray(new String[names.size()]);
	}

	/**********************************************************
	 *        Count items and create structures
	 ***********************************************************/

	/** populate a vector with the items of the given type */
	public Vector populateList(TextEditor editor, int type, String bookmarkName) {
		this.mode = type;
		if (this.mode == 0 || this.mode == 1) {
			int size = results.size();
			for (int i = 0; i < size; i++) {
				if (results.get(i) instanceof Integer)
					positionMap.removePosition(((Integer) results.get(i)));
			}
		}
		results.clear();

		switch (type) {
		case 0:
			addMatchingItems(editor);
			break;
		case 1:
			collectHeadings();
			break;
		case 2:
			collectPages();
			break;
		case 3:
			collectPageNumbers(true);
			break;
		case 4:
			collectPageNumbers(false);
			break;
		default:
			searchItems(bookmarkName);
		}
		return results;
	}

	/*********************************************************************
	 *           Format item descriptions
	 *********************************************************************/

	/** generate item description */
	public String getDisplayText(int type, Object pos) {
		String desc = "";

		switch (type) {
		case 0:
			desc = buildItemLabel(positionMap.getPosition(((Integer) pos).intValue()));
			break;
		case 1:
			desc = buildHeadingLabel(positionMap.getPosition(((Integer) pos).intValue()));
			break;
		case 2:
			break;
		case 3:
			desc = buildNoteLabel(true, ((Integer) pos).intValue());
			break;
		case 4:
			desc = buildNoteLabel(false, ((Integer) pos).intValue());
			break;
		default:
			desc = getReferenceText(((CharInfo) pos));
		}
		return desc;
	}

	/** return all top-level runs */
	private TextRun[] getVisibleItems() {
		ArrayList nodes = new ArrayList();

		long lastPos = context.getAreaEnd(0);
		long runPos = 0;

		/* Loop through the document. */
		while (runPos <= lastPos - 1) {
			TextRun runNode = context.getLeafElement(runPos);
			runPos = runNode.getEndPosition(context);
			int flag = textHelper.getOrder(runNode.getCellRef());
			if (flag != -48 && flag != 1)
				nodes.add(runNode);
		}
		return (TextRun[]) nodes.toArray(new TextRun[nodes.size()]);
	}

	/** 提取范围内的文本 */
	public static String extractText(DocumentModel context, int length, TextRun run, boolean remove) {
		String itemText = "";
		long start = run.getStartPosition(context);
		long end = run.getEndPosition(context);
		long rangeLen = end - start;
		if (start == end - 1)
			return itemText;

		CellFormat textHelper = context.getStyleManager();
		CharStyle layoutState = new CharStyle();
		textHelper.fillFormat((CellRef) context, layoutState);
		layoutState.effects.docMode = context.getDocMode();
		TextRun currentRun = context.getLeafElement(start);
		StringBuffer buffer;

		if (rangeLen <= currentRun.getLength(context)) {
			if (textHelper.getFlags16040(currentRun.getCellRef()) > 0)
				return itemText;

			if (WordCounter.isExcludedRun(context, layoutState, currentRun, run))
				return null;
			char firstChar = ((TextLeaf) currentRun).getChars()[0];
			if (firstChar != '\b' && firstChar != '\u0007') {
				char[] textData = ((CharContent) currentRun).getChars();
				if (rangeLen > length && textData.length > length) {
					char[] temp = new char[length];
					System.arraycopy(textData, 0, temp, 0, length);
					return new String(temp);
				} else
					return DecodedText.obtain().set(textData, start, 0, (int) rangeLen).toString();
			} else
				return null;
		} else {
			long lastPos = end - 1;
			long runPos = start;
			buffer = new StringBuffer(length > rangeLen ? (int) rangeLen : length);
			boolean beginBracket = false;
			while (runPos <= lastPos) {
				currentRun = context.getLeafElement(runPos);
				long len = currentRun.getLength(context);
				int hidden = textHelper.getPatternIndex(currentRun.getCellRef());
				if (hidden == 10001 || hidden == 10002 || hidden == 10003
						|| hidden == 10005 || hidden == 10006) {
					runPos += len;
					continue;
				}
				if (WordCounter.isExcludedRun(context, layoutState, currentRun, run)) {
					runPos += len;
					continue;
				}
				char[] textData = ((TextLeaf) currentRun).getChars();
				char firstChar = textData[0];
				if (firstChar == '\b' || firstChar == '\u0007') {
					runPos += len;
					continue;
				}
				/* Ignore hidden characters. */
				if (textHelper.isRenderable(currentRun)) {
					runPos += len;
					continue;
				}
				if (textHelper.getFlags16040(currentRun.getCellRef()) > 0) {
					runPos += len;
					/* Drop the opening bracket in front of the mark. */
					if (remove && buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == '[') {
						beginBracket = true;
						buffer.deleteCharAt(buffer.length() - 1);
					}
					continue;
				}
				buffer.append(textData);
				if (beginBracket && textData[0] == ']')
					buffer.deleteCharAt(buffer.length() - textData.length);
				/* Stop once enough characters are collected. */
				if (buffer.length() >= length)
					return buffer.toString().substring(0, length);
				runPos += len;
			}
		}
		return buffer.toString();
	}

	/** add all numbered paragraphs to the items vector */
	private void addMatchingItems(TextEditor kernel) {
		TextRun[] itemNodes = getVisibleItems();
		for (int i = 0; i < itemNodes.length; i++) {
			long start = itemNodes[i].getStartPosition(context);
			if (!ListNumbering.isNumberedFlag(kernel, context, textHelper, itemNodes[i]))
				continue;
			results.add(Integer.valueOf(positionMap.addPosition(start, true)));
		}
	}

	/** build the label for an item */
	private String buildItemLabel(long start) {
		TextEditor kernel = EditorHelper.getActiveEditor(app);
		TextRun currentRun = context.getLeafElement(start);
		if (!ListNumbering.isNumberedFlag(kernel, context, textHelper, currentRun))
			return "";
		buffer.delete(0, buffer.length());

		CellRef txproc = currentRun.getCellRef();
		byte level = textHelper.getFillCode(txproc);

		for (; level > 0; level--)
			buffer.append("  ");

		buffer.append(ListNumbering.getListLabel(context, textHelper, currentRun, 0));

		if (buffer.length() > 0)
			buffer.append(" ");

		String text = extractText(context, previewLength, currentRun, false);
		buffer.append(text);

		return buffer.toString();
	}

	/** create heading paragraph items */
	private void collectHeadings() {
		TextRun[] itemNodes = getVisibleItems();
		for (int i = 0; i < itemNodes.length; i++) {
			CellRef format = itemNodes[i].getCellRef();
			int level = textHelper.getStyleIndex(format);
			if (level > 9 || level < 1 || !hasHeadingText(itemNodes[i]))
				continue;
			long start = itemNodes[i].getStartPosition(context);
			results.add(Integer.valueOf(positionMap.addPosition(start, true)));
		}
	}

	/** return true if a heading has a list label or printable text */
	private boolean hasHeadingText(TextRun base) {
		if (ListNumbering.isListItem(context, textHelper, base))
			return true;

		long start = base.getStartPosition(context);
		long length = base.getLength(context);

		if (length == 0)
			return false;

		long last = start + length - 1;
		long runOffset = context.getRunStart(start);

		while (runOffset < last) {
			TextRun runNode = context.getLeafElement(runOffset);
			if (!textHelper.isBlockedBy(runNode, base, layoutState, false)) {
				if (hasPrintableText(runNode))
					return true;
			}
			runOffset += runNode.getLength(context);
		}
		return false;
	}

	/** return true of a node contains any valid characters */
	private boolean hasPrintableText(TextRun base) {
		char[] buff = (base.getText()).toCharArray();
		for (int i = 0; i < buff.length; i++)
			if (buff[i] >= ' ')
				return true;
		return false;
	}

	/** build a heading label */
	private String buildHeadingLabel(long start) {
		TextRun currentRun = context.getLeafElement(start);
		CellRef format = currentRun.getCellRef();
		int level = textHelper.getStyleIndex(format);
		if (level > 9 || level < 1)
			return "";
		buffer.delete(0, buffer.length());

		/* Add preceding blanks according to outline level. */
		for (; level > 1; level--)
			buffer.append("  ");
		buffer.append(ListNumbering.getListLabel(context, textHelper, currentRun, 0));
		String text = extractText(context, previewLength, currentRun, false);
		buffer.append(text);

		return buffer.toString();
	}

	/** create bookmark name items */
	private void collectPages() {
		ShapeElement[] marks;

		if (BookmarkEntry.loadHidden()) {
			marks = fieldManager.getAllMarks();
		} else {
			marks = fieldManager.getMarksWithoutDoc();
		}
		if (marks == null)
			return;
		for (int i = 0; i < marks.length; i++) {
			String name = marks[i].getName();
			results.add(name);
		}
	}

	/** create footnote or endnote items */
	private void collectPageNumbers(boolean isFootnote) {
		int count;
		if (isFootnote)
			count = context.getFootnoteCount();
		else
			count = context.getEndnoteCount();

		for (int i = 0; i < count; i++)
			results.add(Integer.valueOf(i));
	}

	/** generate a note label */
	private String buildNoteLabel(boolean isFootnote, int index) {
		buffer.delete(0, buffer.length());
		RowSpanElement note;

		if (isFootnote)
			note = (RowSpanElement) (context.getFootnote(index));
		else
			note = (RowSpanElement) (context.getEndnote(index));

		long start = note.getStartPosition(context);
		TextRun baseRun = context.getLeafElement(start);
		long length = baseRun.getLength(context);
		String label = "";

		CellFormat textAttr = context.getStyleManager();

		long lableStart = note.getBlockOffset(context);
		boolean bracket = false;
		TextRun currentRun = context.getLeafElement(lableStart);
		if (textAttr.getLayoutBits(currentRun.getCellRef()) != 2) {
			TextEditor editor = EditorHelper.getNavigationService().getEditor(context);
			/* Label is calculated by layout. */
			LayoutElement bl = LayoutUtils.buildLayout(editor, start, false);
			label = LayoutUtils.buildLabelText(context, bl, lableStart, true);
			if (label.charAt(0) == '[' && label.charAt(label.length() - 1) == ']')
				bracket = true;
			buffer.append(label);
		}
		if (length > 1) {
			buffer.append(" ");
			String text = extractText(context, previewLength, baseRun, bracket);

			buffer.append(text);
		}
		return buffer.toString();
	}

	/** create caption items */
	private void searchItems(String fname) {
		Vector hits = new Vector();
		long docStart = context.getAreaStart(0);
		long docEnd = context.getAreaEnd(0);
		Vector vList = referenceManager.findFieldsInRange(59, fname, docStart, docEnd - docStart, hits, true);

		if (vList == null)
			return;

		CharInfo[] fields = (CharInfo[]) vList.toArray(new CharInfo[vList.size()]);
		for (int i = 0; i < fields.length; i++)
			results.add(fields[i]);
	}

	/** return the text of the citation */
	private String getReferenceText(CharInfo node) {
		if (node == null)
			return "";

		buffer.delete(0, buffer.length());
		long start = node.getStart(context);
		TextRun currentRun = context.getLeafElement(start);
		String text = extractText(context, Short.MAX_VALUE, currentRun, false);
		buffer.append(text);

		String citation = buffer.toString();
		char[] textChars = citation.toCharArray();
		int offset = 0;

		for (int i = 0; i < textChars.length; i++) {
			if (!isSkipChar(textChars[i])) {
				offset = i;
				break;
			}
		}
		if (offset == 0)
			return citation;
		return citation.substring(offset);
	}

	/** return true if an item should not be included in the text summary */
	public static boolean isSkipChar(char tst) {
		switch (tst) {
		case '\u0002':
		case '\b':
		case '\u000b':
		case '\u000e':
		case '\u000f':
			return true;
		default:
			return false;
		}
	}

	/****************************************************************************
	 * Insert items based on parameters
	 ****************************************************************************/

	/** run the form operation object */
	public long applyOperation(OperationSpec desc, long insertStart) {
		currentOp = desc;
		switch (desc.getType()) {
		case 0:
			return applyPageRef(insertStart);
		case 1:
			return applyRefByOrdinal(insertStart);
		case 2:
			return applyTextRef(insertStart);
		case 3:
			return applyNoteRef(insertStart);
		case 4:
			return applyFootnoteRef(insertStart);
		default:
			return applyBookmarkRef(insertStart);
		}
	}

	/** 插入编号项引用 */
	private long applyPageRef(long start) {
		/* Get the reference item corresponding to the selection. */
		long docStart = positionMap.getPosition(((Integer) results.get(currentOp.getIndex())).intValue());
		TextRun currentRun = context.getLeafElement(docStart);
		long successorStart = currentRun.getStartPosition(context);
		long successorEnd = currentRun.getEndPosition(context) - 1;
		/* Get the options. */
		String fSwitch = this.buildSwitchSuffix("");
		int dialogRef = currentOp.getType();
		int dialogOption = currentOp.getOption();
		if (successorStart >= successorEnd && dialogOption == 4) {
			MessageBox.show("c10910");
			return start;
		}
		ShapeElement Mark1 = null;
		Mark1 = findOrCreateMark(successorStart, successorEnd, 1);
		int refField = this.mapRefType(dialogRef, dialogOption);
		return insertRefField(start, refField, fSwitch, Mark1.getName());
	}

	/** 插入标题引用 */
	private long applyRefByOrdinal(long start) {
		/* Get the reference item corresponding to the selection. */
		long docStart = positionMap.getPosition(((Integer) results.get(currentOp.getIndex())).intValue());
		TextRun currentRun = context.getLeafElement(docStart);
		long successorStart = currentRun.getStartPosition(context);
		long successorEnd = currentRun.getEndPosition(context) - 1;
		/* Get the options. */
		String fSwitch = this.buildSwitchSuffix("");
		int dialogRef = currentOp.getType();
		int dialogOption = currentOp.getOption();
		if (successorStart >= successorEnd && dialogOption == 0) {
			MessageBox.show("c10910");
			return start;
		}
		ShapeElement Mark1 = null;
		Mark1 = findOrCreateMark(successorStart, successorEnd, 6);
		int refField = this.mapRefType(dialogRef, dialogOption);
		return insertRefField(start, refField, fSwitch, Mark1.getName());
	}

	/** build a reference field */
	private long applyTextRef(long start) {
		String citation = (String) results.get(currentOp.getIndex());
		String fSwitch = this.buildSwitchSuffix("");
		int refField = this.mapRefType(currentOp.getType(), currentOp.getOption());
		return insertRefField(start, refField, fSwitch, citation);
	}

	/** 插入脚注引用 */
	private long applyNoteRef(long start) {
		int noteIndex = ((Integer) results.get(currentOp.getIndex())).intValue();
		RowSpanElement note = (RowSpanElement) context.getFootnote(noteIndex);
		long noteStart, noteEnd;
		if (currentOp.getOption() == 1) {
			if (note == null) {
				MessageBox.show("c10910");
				return start;
			}
			noteStart = note.getStartPosition(context);
			noteEnd = note.getEndPosition(context) - 1;
		} else {
			if (note == null) {
				noteStart = start;
				noteEnd = noteStart + 1;
			} else {
				noteStart = note.getBlockOffset(context);
				noteEnd = noteStart + 1;
			}
		}
		ShapeElement Mark = findOrCreateMark(noteStart, noteEnd, 1);
		String fSwitch = this.buildSwitchSuffix("");
		return insertRefField(start, mapRefType(currentOp.getType(), currentOp.getOption()), fSwitch, Mark.getName());
	}

	/** 插入尾注引用 */
	private long applyFootnoteRef(long start) {
		int noteIndex = ((Integer) results.get(currentOp.getIndex())).intValue();
		RowSpanElement note = (RowSpanElement) context.getEndnote(noteIndex);
		long noteStart, noteEnd;
		if (currentOp.getOption() == 1) {
			if (note == null) {
				MessageBox.show("c10910");
				return start;
			}
			noteStart = note.getStartPosition(context);
			noteEnd = note.getEndPosition(context) - 1;
		} else {
			if (note == null) {
				noteStart = start;
				noteEnd = noteStart + 1;
			} else {
				noteStart = note.getBlockOffset(context);
				noteEnd = noteStart + 1;
			}
		}
		ShapeElement Mark = findOrCreateMark(noteStart, noteEnd, 1);
		String fSwitch = this.buildSwitchSuffix("");
		return insertRefField(start, mapRefType(currentOp.getType(), currentOp.getOption()), fSwitch, Mark.getName());
	}

	/** insert a caption reference into document */
	private long applyBookmarkRef(long start) {
		CharInfo existingField = (CharInfo) results.get(currentOp.getIndex());
		/* Get the reference item corresponding to the selection. */
		long RefStart = existingField.getStart(context);

		if (RefStart == -1)
			RefStart = start;
		TextRun currentRun = context.getLeafElement(RefStart);

		long successorStart = currentRun.getStartPosition(context);
		long successorEnd = currentRun.getEndPosition(context) - 1;

		for (long i = successorStart; i < successorEnd; i++) {
			/* Use the first printable character. */
			if (!isSkipChar(context.getCharAt(i))) {
				successorStart = i;
				break;
			}
		}
		int dialogOption = currentOp.getOption();
		ShapeElement Mark = null;
		switch (dialogOption) {
		case 0:
		case 3:
		case 4:
			long textEnd = existingField.getEnd(context);
			if (textEnd == -1 && successorStart == successorEnd) {
				MessageBox.show("c10910");
				return start;
			}
			Mark = findOrCreateMark(successorStart, Math.max(successorEnd, textEnd), 1);
			break;
		case 1:
			textEnd = existingField.getEnd(context);
			Mark = findOrCreateMark(successorStart, textEnd, 1);
			break;
		case 2:
			textEnd = existingField.getEnd(context);
			if (textEnd < successorEnd)
				Mark = findOrCreateMark(textEnd, successorEnd, 1);
			else {
				MessageBox.show("c10910");
				return start;
			}
			break;
		default:
			break;
		}
		/* Get the options. */
		long resultEnd = 0;
		if (Mark != null) {
			String fSwitch = this.buildSwitchSuffix("");
			int refField = this.mapRefType(currentOp.getType(), currentOp.getOption());
			resultEnd = insertRefField(start, refField, fSwitch, Mark.getName());
		}
		return resultEnd;
	}

	/** 查询标记Mark，没有则创建 */
	private ShapeElement findOrCreateMark(long min, long max, int vt) {
		ShapeElement[] Marks = fieldManager.getAllShapes();
		if (Marks == null)
			return fieldManager.createShape(min, max, vt);
		if (vt == 1) {
			for (int i = 0; i < Marks.length; i++) {
				if ((Marks[i].readStart(context)) == min && (Marks[i].readEnd(context)) == max)
					if (Marks[i].getType() == vt || Marks[i].getType() == 0)
						return Marks[i];
			}
			return fieldManager.createShape(min, max, vt);
		} else if (vt == 6) {
			for (int i = 0; i < Marks.length; i++) {
				if ((Marks[i].readStart(context)) == min && (Marks[i].readEnd(context)) == max)
					if (Marks[i].getType() == vt)
						return Marks[i];
			}
			return fieldManager.createShape(min, max, vt);
		}
		return null;
	}

	/** map a dialog selection to a reference type */
	private int mapRefType(int dialogRef, int dialogOption) {
		switch (dialogRef) {
		case 0:
			switch (dialogOption) {
			case 0:
				return 0;
			case 1:
				return 2;
			case 2:
				return 3;
			case 3:
				return 4;
			case 4:
				return 5;
			case 5:
				return 1;
			}
			break;
		case 1:
			switch (dialogOption) {
			case 0:
				return 14;
			case 1:
				return 0;
			case 2:
				return 2;
			case 3:
				return 3;
			case 4:
				return 4;
			case 5:
				return 1;
			}
			break;
		case 2:
			switch (dialogOption) {
			case 0:
				return 6;
			case 1:
				return 0;
			case 2:
				return 2;
			case 3:
				return 3;
			case 4:
				return 4;
			case 5:
				return 1;
			}
			break;
		case 3:
			switch (dialogOption) {
			case 0:
				return 7;
			case 1:
				return 0;
			case 2:
				return 1;
			case 3:
				return 8;
			}
			break;
		case 4:
			switch (dialogOption) {
			case 0:
				return 9;
			case 1:
				return 0;
			case 2:
				return 1;
			case 3:
				return 10;
			}
			break;
		default:
			switch (dialogOption) {
			case 0:
				return 11;
			case 1:
				return 12;
			case 2:
				return 13;
			case 3:
				return 0;
			case 4:
				return 1;
			}
		}
		return -1;
	}

	/** insert a reference field and return its limit */
	private long insertRefField(long start, int refType, String fSwitch, String id) {
		String fname = null;
		int fType = -1;
		switch (refType) {
		case 0:
			fname = "PageRef";
			fType = 71;
			break;
		case 1:
			fSwitch = " " + this.pageSwitch + fSwitch;
			fname = "Ref";
			fType = 73;
			break;
		case 2:
			fSwitch = " " + this.refSwitch + fSwitch;
			fname = "Ref";
			fType = 73;
			break;
		case 3:
			fSwitch = " " + this.numberSwitch + fSwitch;
			fname = "Ref";
			fType = 73;
			break;
		case 4:
			fSwitch = " " + this.wordSwitch + fSwitch;
			fname = "Ref";
			fType = 73;
			break;
		case 5:
		case 6:
		case 11:
		case 12:
		case 13:
		case 14:
			fname = "Ref";
			fType = 73;
			break;
		case 7:
		case 9:
			fname = "NoteRef";
			fType = 70;
			break;
		case 8:
		case 10:
			fSwitch = " " + this.footnoteSwitch + fSwitch;
			fname = "NoteRef";
			fType = 70;
			break;
		default:
			break;
		}
		if (fType != -1 && fname != null) {
			String fNameBuffer = fname + " " + id + fSwitch;
			CharInfo info = referenceManager.insertFieldWithFlag(start, fType, refType, fNameBuffer);
			return info.getEnd(context);
		}
		return -1;
	}

	/** draw a reference field */
	public void renderRef(CharInfo field, int fieldType, int refType) {
		ShapeElement Mark = this.findMarkFor(field);
		if (Mark == null)
			return;

		/* Get field position. */
		long initStart = field.getStart(context);
		long initEnd = field.getEnd(context);

		int start = Mark.getStart();
		int end = Mark.getEnd();

		if (this.renderer == null) {
			TextEditor kernel = EditorHelper.getNavigationService().getEditor(context);
			this.renderer = kernel.getRenderer();
		}

		ISolidObject currentObject = null, clipObject = null;

		long width = field.getEnd(context);
		String limit = context.getString(initStart, width - initStart);

		clipObject = ClipUtils.getCurrentObject(app);

		ClipItem item = app.getClipBoard().getClip(app);
		if (item == null)
			currentObject = BorderUtil.findObjectById(context, context.getPosition(start));
		else if (item.getAssistant() instanceof ObjectNode)
			currentObject = ((ObjectNode) item.getAssistant()).solidObject;

		int highlightMode = (refType == 2 || refType == 3 || refType == 4) ? 13 : 7;

		if (fieldType == 73
				&& (!FieldCodeUtil.hasSwitch(limit, this.refSwitch, true))
				&& (!FieldCodeUtil.hasSwitch(limit, this.numberSwitch, true))
				&& (!FieldCodeUtil.hasSwitch(limit, this.wordSwitch, true))
				&& (!FieldCodeUtil.hasSwitch(limit, this.pageSwitch, true)))
			this.renderer.highlightField(currentObject, start, end, clipObject, initStart,
					initEnd, highlightMode, true);
		else
			this.renderer.highlightField(currentObject, start, end, clipObject, initStart,
					initEnd, highlightMode, false);
	}

	/** 更新引用 */
	public void refreshRefs(long docStart) {
		/* Skip while a drop cap is being inserted. */
		TextEditor kernel = EditorHelper.getNavigationService().getEditor(context);
		int elriNorState = kernel.getElriNorState();
		boolean bln = context.getUserData("InsertElriNor") != null;
		if ((bln) && (elriNorState > 0 || elriNorState == -2))
			return;
		AppOptions.setBusy(true);
		boolean isG = EditorHelper.isGroupG(context.getDocMode());

		if (!isG)
			return;

		CharInfo currentField = referenceManager.fieldNear(docStart, true);
		if (currentField == null) {
			return;
		}
		/* QUEUE THE FIELD IF A REFRESH IS PENDING */
		if (needsRefresh) {
			referenceManager.addPending(currentField);
			SwingUtilities.invokeLater(referenceManager);
			needsRefresh = false;
		} else {
			/* JOIN THE CURRENT COMPOUND EDIT */
			EditHistory model = kernel.getCaret();
			ActionList currentCaret = model.getActionList();
			boolean undoProtect = (currentCaret != null);
			if (!undoProtect) {
				int count = model.getActionCount();
				currentCaret = (count == 0) ? null : model.getActionAt(count - 1);
			}
			CompoundEdit compound = (currentCaret instanceof CompoundEdit)
					? (CompoundEdit) currentCaret : null;
			if ((!undoProtect) && (compound != null)) {
				kernel.pushEdit(compound);
				compound.begin();
			}
			/* SAVE THE SELECTION AS POSITIONS */
			PositionRegistry positions = kernel.getDocumentBody().getPositions();

			int ranges[] = null;
			int markIndex = 0;
			boolean markReversed = false;
			long blockRanges[] = kernel.getBlockRanges();
			boolean rangeActive = (isG) && (blockRanges != null)
					&& (blockRanges.length >= (blockRanges[0] * 2 + 2));
			boolean caretActive = isG && (blockRanges == null);

			CaretState currentRange = kernel.getCaret();
			if (rangeActive) {
				ranges = new int[(int) blockRanges[0] * 2];
				for (int i = (int) blockRanges[0]; (i > 0) && (i * 2 + 1 < blockRanges.length); i--) {
					ranges[(i * 2 - 2)] = positions.addPosition(blockRanges[(i * 2)], false);
					ranges[(i * 2 - 1)] = positions.addPosition(blockRanges[(i * 2 + 1)], true);
				}
			} else if (caretActive) {
				markIndex = positions.addPosition(currentRange.getMark(),
						false);
				markReversed = currentRange.isBack();
			}

			ShapeElement Mark = this.findMarkFor(currentField);
			if (Mark != null) {
				if (Mark.getType() == 6) {
					long beginOffSet = Mark.readStart(context);
					long endOffSet = Mark.readEnd(context);
					TextRun beginRun = context.getLeafElement(beginOffSet);
					TextRun endRun = context.getLeafElement(endOffSet);
					if (beginRun != endRun) {
						long end = beginRun.getEndPosition(context) - 1;
						beginOffSet = rewindToParagraph(end);
						Mark.setRange(beginOffSet, context);
					}
				}
			}

			/* REGENERATE THE CONTENT */
			referenceManager.updateField(currentField);

			/* BROADCAST REDRAW AND REINSTATE THE SELECTION */
			if (rangeActive) {
				long newRanges[] = new long[ranges.length];

				/* BROADCAST THE REDRAW */
				RangeSelection Object = (RangeSelection) kernel.getCaret();
				RangeSelection Object2 = null;
				boolean IsG2 = isG
						&& (DocumentHelper2.isFieldShadingEnabled(context));
				boolean IsG3 = isG
						&& (PasteLinkUtil.hasComments(
								context, 0));
				Object2 = (RangeSelection) kernel.getSelectionAlt();
				for (int i = (int) blockRanges[0]; (i > 0) && (i * 2 + 1 < blockRanges.length); i--) {
					newRanges[(i * 2 - 2)] = blockRanges[(i * 2)];
					newRanges[(i * 2 - 1)] = blockRanges[(i * 2 + 1)];
					if (IsG2) {
						((FieldManager) context
								.getHandler(5))
								.paintRangeBounds(blockRanges[(i * 2)],
										blockRanges[(i * 2 + 1)], Object2);
					}
					if (IsG3) {
						CommentManager BookmarkManager = ((CommentManager) context
								.getHandler(1));
						BookmarkManager.updateComments(blockRanges[(i * 2)], blockRanges[(i * 2 + 1)], Object2);
					}
				}
				Object.removeRanges(newRanges);

				/* RESTORE THE SELECTION */
				for (int i = ranges.length - 1; i >= 0; i--) {
					newRanges[i] = positions.getPosition(ranges[i]);
					positions.removePosition(ranges[i]);
				}
				currentRange.applySelection(newRanges, 0, false, true);
			} else if (caretActive) {
				currentRange.moveTo(positions.getPosition(markIndex),
						markReversed);
				positions.removePosition(markIndex);
			}

			/* CLEAN UP */
			if ((!undoProtect) && (compound != null)) {
				compound.end();
				((UndoableModel) model).applyChanges();
			}
		}
		if (kernel != null)
			kernel.getActionHandler().updateView(kernel, 15);

		AppOptions.setBusy(false);
	}

	/** 获取当前段落开始位置 */
	public long rewindToParagraph(long offset) {
		long limit = offset;
		while (limit > 1) {
			TextRun beginRun = context.getLeafElement(limit - 1);
			if (!textHelper.isFlagB(beginRun))
				break;
			/* Step back to the previous run. */
			limit = context.getRunStart(limit - 1);
		}
		return limit;
	}

	/** 根据INFO获取对应信息 */
	public ShapeElement findMarkFor(CharInfo field) {
		/* Get field position. */
		long fieldStart = field.getStart(context);
		long fieldEnd = field.getEnd(context);

		/* Parse the bookmark for the name. */
		String fText = context.getString(fieldStart + 1, (fieldEnd - fieldStart) - 2);
		String fName = FieldCodeUtil.getBookmarkName(fText);

		/* Get the target bookmark. */
		ShapeElement Mark = fieldManager.findShape(fName);

		return Mark;
	}

	/** return the field switches chosen in the dialog */
	private String buildSwitchSuffix(String fSwitch) {
		if (currentOp.isPageFlag())
			fSwitch = fSwitch + " " + this.pageSwitch;
		if (currentOp.isHiddenFlag())
			fSwitch = fSwitch + " " + this.hyperlinkSwitch;
		if (fSwitch.equals(""))
			return fSwitch;
		return " " + fSwitch;
	}

	/* ----------------------------------------------------------------------------------- 
	 *                                                              修改域时，查询是否可以修改
	 ------------------------------------------------------------------------------------- */

	/* Determine whether bookmark references are allowed. */
	public boolean canEditRef() {
		if ((savedStart != 0)
				&& (positionMap.getPosition(savedStart) != positionMap
						.getPosition(bookmarkEnd))) {
			long token = TextEditUtil.getTypeBits(positionMap.getPosition(savedStart));
			return token != 5764607523034234880L
					|| token == 5764607523034234880L
					&& BorderUtil.findObjectById(context, positionMap.getPosition(savedStart)) != null;
		}
		return false;
	}

	/* Get a list of allowed options for a bookmark. */
	public String[] getRefOptions() {
		if ((savedStart != 0)
				&& (positionMap.getPosition(savedStart) != positionMap
						.getPosition(bookmarkEnd))) {
			/* Get the options for the reference. */
			long token = TextEditUtil.getTypeBits(positionMap.getPosition(savedStart));
			if (token == 5764607523034234880L
					&& BorderUtil.findObjectById(context, positionMap.getPosition(savedStart)) == null)
				return null;

			Vector items = new Vector();

			try {
				/* Lock the document for access. */
				context.lockDocument();

				/* Numbered item. */
				if (isNumberItem()) {
					items.add("编号项");
				}
				/* Heading. */
				if (isTitleItem()) {
					items.add("标题");
				}
				/* Bookmark. */
				items.add("书签");
				/* Footnote. */
				if (hasFootnote()) {
					items.add("脚注");
				}

				/* Endnote. */
				if (hasEndnote()) {
					items.add("尾注");
				}

				String[] rmList = getNoteTexts();

				for (int i = 0; i < rmList.length; i++)
					items.add(rmList[i]);
				String[] sl = new String[items.size()];
				items.toArray(sl);

				return sl;
			} finally {
				/* Unlock the document. */
				context.unlockDocument();
			}
		} else
			return null;
	}

	/** 该域对象是否为编号项 */
	private boolean isNumberItem() {
		/* Get the editor. */
		TextEditor kernel = EditorHelper.getActiveEditor(app);

		TextRun currentRun = context.getLeafElement(positionMap.getPosition(savedStart));

		return ListNumbering.isNumberedFlag(kernel, context, textHelper, currentRun);
	}

	/** 该域对象是否为标题 */
	private boolean isTitleItem() {
		TextRun currentRun = context
				.getLeafElement(positionMap.getPosition(savedStart));
		CellRef format = currentRun.getCellRef();
		int level = textHelper.getStyleIndex(format);

		return !(level > 9 || level < 1);
	}

	/** 该域对象是否存在脚注 */
	private boolean hasFootnote() {
		long start = positionMap.getPosition(savedStart);
		long end = positionMap.getPosition(bookmarkEnd);
		TextRun[] notes = context.getFootnoteRuns(start, end - start);

		return notes.length != 0;
	}

	/** 该域对象是否存在尾注 */
	private boolean hasEndnote() {
		long start = positionMap.getPosition(savedStart);
		long end = positionMap.getPosition(bookmarkEnd);
		TextRun[] notes = context.getEndnoteRuns(start, end - start);

		return notes.length != 0;
	}

	/** 该域对象所包含的题注 */
	private String[] getNoteTexts() {
		/* Setup variables. */
		long start = positionMap.getPosition(savedStart);
		long end = positionMap.getPosition(bookmarkEnd);
		long width = end - start;
		String[] ref = getSortedNames();
		Vector bookmarks = new Vector();
		Vector scan = new Vector();

		for (int i = 0; i < ref.length; i++) {
			referenceManager.findFieldsInRange(59, ref[i], start, width, scan, true);
			if (scan.size() != 0)
				bookmarks.add("题注:" + ref[i]);
		}
		String[] comboItems = new String[bookmarks.size()];
		bookmarks.toArray(comboItems);

		return comboItems;
	}

	public long resolveRef(String option, int dialogOption, long RefStart) {
		/* Determine whether bookmark references are allowed. */
		if ((savedStart == 0)
				|| (positionMap.getPosition(savedStart) == positionMap
						.getPosition(bookmarkEnd)))
			return RefStart;

		long token = TextEditUtil.getTypeBits(positionMap.getPosition(savedStart));
		if (token == 5764607523034234880L
				&& BorderUtil.findObjectById(context, positionMap.getPosition(savedStart)) == null)
			return RefStart;

		int dialogRef;
		if (option == "编号项") {
			dialogRef = 0;
		} else if (option == "标题") {
			dialogRef = 1;
		} else if (option == "书签") {
			dialogRef = 2;
		} else if (option == "脚注") {
			dialogRef = 3;
		} else if (option == "尾注") {
			dialogRef = 4;
		} else
			dialogRef = 5;

		switch (dialogRef) {
		case 0:
			/* Insert the reference. */
			return this.resolveNumberRef(RefStart, dialogRef, dialogOption);
		case 1:
			/* Insert the reference. */
			return this.resolveHeadingRef(RefStart, dialogRef, dialogOption);
		case 2:
			/* Insert the reference. */
			return this.resolveBookmarkRef(RefStart, dialogRef, dialogOption);
		case 3:
			/* Insert the reference. */
			return this.resolveFirstItemRef(RefStart, dialogRef, dialogOption);
		case 4:
			/* Insert the reference. */
			return this.resolveLastItemRef(RefStart, dialogRef, dialogOption);
		}
		/* Insert the reference. */
		return resolveNoteRef(RefStart, dialogRef, dialogOption, option);

	}

	/** 收集INFO选择的编号项 */
	private long resolveNumberRef(long last, int dialogRef, int dialogOption) {
		/* Find or create the bookmark. */
		TextRun currentRun = context.getLeafElement(positionMap.getPosition(savedStart));
		long successorStart = currentRun.getStartPosition(context);
		long successorEnd = currentRun.getEndPosition(context) - 1;
		ShapeElement Mark = findOrCreateMark(successorStart, successorEnd, 1);


		/* Get the options. */
		String fSwitch = " \\h";
		int refField = this.mapRefType(dialogRef, dialogOption);
		return insertRefField(last, refField, fSwitch, Mark.getName());
	}

	/** 收集INFO选择的标题 */
	private long resolveHeadingRef(long last, int dialogRef, int dialogOption) {

		/* Find or create the bookmark. */
		TextRun currentRun = context.getLeafElement(positionMap.getPosition(savedStart));
		long successorStart = currentRun.getStartPosition(context);
		long successorEnd = currentRun.getEndPosition(context) - 1;
		ShapeElement Mark = findOrCreateMark(successorStart, successorEnd, 6);


		/* Get the options. */
		String fSwitch = " \\h";
		int refField = this.mapRefType(dialogRef, dialogOption);
		return insertRefField(last, refField, fSwitch, Mark.getName());

	}

	/** 收集INFO选择的书签 */
	private long resolveBookmarkRef(long last, int dialogRef, int dialogOption) {
		ShapeElement Mark = null;

		/* Find or create the bookmark. */
		Mark = findOrCreateMark(positionMap.getPosition(savedStart),
				positionMap.getPosition(bookmarkEnd), 1);

		/* Get the options. */
		String fSwitch = " \\h";
		int refField = this.mapRefType(dialogRef, dialogOption);
		return insertRefField(last, refField, fSwitch, Mark.getName());
	}

	/** 收集INFO选择的第一个脚注 */
	private long resolveFirstItemRef(long last, int dialogRef, int dialogOption) {
		ShapeElement Mark = null;
		/* Get the input. */
		long start = positionMap.getPosition(savedStart);
		long end = positionMap.getPosition(bookmarkEnd);
		TextRun[] footnotes = context.getFootnoteRuns(start, end - start);
		RowSpanElement footnote;
		long targetStart, targetEnd;
		if (footnotes == null || footnotes.length == 0) {
			if (dialogOption == 1) {
				MessageBox.show("c10910");
				return last;
			} else {
				targetStart = last;
				targetEnd = last + 1;
			}
		} else {
			footnote = (RowSpanElement) footnotes[0];
			if (dialogOption == 1) {
				targetStart = footnote.getStartPosition(context);
				targetEnd = footnote.getEndPosition(context) - 1;
			} else {
				targetStart = footnote.getBlockOffset(context);
				targetEnd = targetStart + 1;
			}
		}

		Mark = findOrCreateMark(targetStart, targetEnd, 1);
		/* Get the options. */
		String fSwitch = " \\h";
		int refField = this.mapRefType(dialogRef, dialogOption);
		return insertRefField(last, refField, fSwitch, Mark.getName());
	}

	/** 收集INFO选择的第一个尾注 */
	private long resolveLastItemRef(long last, int dialogRef, int dialogOption) {

		ShapeElement Mark = null;

		/* Get the input. */
		long start = positionMap.getPosition(savedStart);
		long end = positionMap.getPosition(bookmarkEnd);
		TextRun[] endnotes = context.getEndnoteRuns(start, end - start);
		RowSpanElement endnote;
		long targetStart, targetEnd;
		if (endnotes == null || endnotes.length == 0) {
			if (dialogOption == 1) {
				MessageBox.show("c10910");
				return last;
			} else {
				targetStart = last;
				targetEnd = last + 1;
			}
		} else {
			endnote = (RowSpanElement) endnotes[0];
			if (dialogOption == 1) {
				targetStart = endnote.getStartPosition(context);
				targetEnd = endnote.getEndPosition(context) - 1;
			} else {
				targetStart = endnote.getBlockOffset(context);
				targetEnd = targetStart + 1;
			}
		}
		Mark = findOrCreateMark(targetStart, targetEnd, 1);
		/* Get the options. */
		String fSwitch = " \\h";
		int refField = this.mapRefType(dialogRef, dialogOption);
		return insertRefField(last, refField, fSwitch, Mark.getName());

	}

	/** 收集INFO选择的题注 */
	private long resolveNoteRef(long last, int dialogRef, int dialogOption, String option) {

		long targetStart, targetEnd;
		String itemName = option.substring(option.lastIndexOf(":") + 1);
		long refStart = positionMap.getPosition(savedStart);
		long refEnd = positionMap.getPosition(bookmarkEnd);
		long refWidth = refEnd - refStart;
		Vector items = new Vector();
		referenceManager.findFieldsInRange(59, itemName, refStart, refWidth, items, true);
		if (items.size() == 0) {
			return last;
		}
		/* Get the first caption. */
		CharInfo item = ((CharInfo) items.get(0));
		TextRun refRun = context.getLeafElement(item.getStart(context));
		long successorStart = refRun.getStartPosition(context);
		long successorEnd = refRun.getEndPosition(context) - 1;
		targetStart = successorStart;
		targetEnd = successorEnd;
		for (long i = successorStart; i < successorEnd; i++) {
			/* Use the first printable character. */
			if (!isSkipChar(context.getCharAt(i))) {
				targetStart = i;
				break;
			}
		}
		ShapeElement Mark = null;
		switch (dialogOption) {
		case 0:
		case 3:
		case 4:
			long textEnd = item.getEnd(context);
			Mark = findOrCreateMark(targetStart, Math.max(targetEnd, textEnd), 1);
			break;
		case 1:
			textEnd = item.getEnd(context);
			Mark = findOrCreateMark(targetStart, textEnd, 1);
			break;
		case 2:
			textEnd = item.getEnd(context);
			if (textEnd < targetEnd)
				Mark = findOrCreateMark(textEnd, targetEnd, 1);
			else {
				MessageBox.show("c10910");
				return last;
			}
			break;
		default:
			break;
		}

		/* Get the options. */
		String fSwitch = " \\h";
		long result = 0;
		int refField = this.mapRefType(dialogRef, dialogOption);
		if (Mark != null)
			result = insertRefField(last, refField, fSwitch, Mark.getName());
		return result;
	}

	/** build the display text of a page reference field */
	public String buildPageRefText(long dropOffset, String rawInstruction, CharInfo text, AttributeSet2 result) {

		/* Find the target bookmark. */
		String fName = FieldCodeUtil.getArgument(rawInstruction, 71);
		ShapeElement Mark = fieldManager.findShape(fName);

		if (Mark == null) {
			context.getStyleManager().setErrorStyle(result, true);
			return "错误！未定义书签。";
		}
		long targetStart = context.getPosition(Mark.getStart());
		long targetEnd = context.getPosition(Mark.getEnd());

		boolean ok = false;
		while (targetStart < targetEnd) {
			char totalChar = context.getCharAt(targetStart);
			if (totalChar != '\n'
					&& totalChar != '\u000b'
					&& totalChar != '\f'
					&& totalChar != '\r'
					&& totalChar != '\u000e'
					&& totalChar != '\u000f') {
				ok = true;
				break;
			}
			targetStart++;

		}
		if (!ok)
			targetStart = context.getPosition(Mark.getStart());

		TextEditor kernel = EditorHelper.getNavigationService().getEditor(context);
		int pageNumOfTarget = LayoutUtils.getPageOf(kernel,
				targetStart, false, 10);

		boolean paraLocation = FieldCodeUtil.hasSwitch(rawInstruction,
				this.pageSwitch, true);
		int numberfmt = FieldCodeUtil.getNumberFormat(rawInstruction);

		NumberingStyle listNumbering = getTargetItem(targetStart);
		if (numberfmt == -1)
			numberfmt = FieldCodeUtil.getNumberFormat(listNumbering
					.getFormatSwitch());
		String displayText;

		if (paraLocation) {
			boolean sameSection = TextEditUtil.getTypeBits(dropOffset) == TextEditUtil
					.getTypeBits(targetStart);
			if (sameSection) {
				int pageNumOfRef = LayoutUtils.getPageOfStart(kernel,
						text.getStart(context), false);
				if (pageNumOfTarget == pageNumOfRef)
					if (targetStart <= dropOffset)
						displayText = "见上方";
					else
						displayText = "见下方";
				else
					displayText = "在第" + pageNumOfTarget + "页";
			} else
				displayText = "在第" + pageNumOfTarget + "页";
			if (numberfmt != -1)
				displayText = FieldCodeUtil.applyNumberFormat(
						numberfmt, displayText);

		} else {

			String originalNumFormat = FieldCodeUtil
					.getSwitchValue(rawInstruction, "\\#");
			if (originalNumFormat != null
					&& !originalNumFormat.trim().equals(""))
				displayText = FieldCodeUtil.formatPicture(
						originalNumFormat, pageNumOfTarget);
			else
				displayText = FieldCodeUtil.formatNumber(
						numberfmt, pageNumOfTarget);
			if (listNumbering.isSmart()) {
				displayText = SmartTagHelper
						.renderSmartTag(targetStart,
								listNumbering, (AttrStyleManager) context
										.getStyleManager(), displayText,
										context, null);
			}
		}
		return displayText;
	}

	/** get target item at position */
	private NumberingStyle getTargetItem(long start) {
		TextEditor kernel = EditorHelper.getNavigationService().getEditor(context);
		CellRef pos;
		if (SelectionUtil.isPointSelected(kernel.getSelectionState(),
				start)) // for images
		{
			ISolidObject officeObject = BorderUtil.findObjectById(context, start);
			start = officeObject != null ? ShapeLayoutUtil.getPositionOf(context, officeObject) : 0;
		}
		if (start >= 1152921504606846976L
				&& start < 3458764513820540928L)
			pos = (SelectionUtil.getSelectionObject(kernel, start).getCellRef());
		else
			pos = (context.getItem(start).getCellRef());
		return textHelper.getBorderSpec(pos);
	}

	/** insert the text of a NoteRef field */
	public void insertRef(String info, CellRef position, CharInfo fieldInstruction) {
		String itemToInsert;
		long insertLoc;
		TextRun itemNode = null;
		AttributeSet2 format = (AttributeSet2) position;

		/* Determine whether the field position is valid. */
		if (!DocumentHelper2.isValidPosition(context, fieldInstruction.getEnd(context))) {
			/* Insert the error string. */
			textHelper.setAttr306Value(format, 1);
			itemToInsert = "错误！未定义书签。";
			insertLoc = fieldInstruction.getEnd(context);
			context.insertString(insertLoc, itemToInsert, format);

			ContentControls.refreshControl(context, fieldInstruction.getStart(context));
			return;
		}
		String fName = FieldCodeUtil.getArgument(info, 70);

		/* Get the target bookmark. */
		ShapeElement Mark = fieldManager.findShape(fName);
		if (Mark == null) {
			textHelper.setAttr306Value(format, 1);
			/* Insert the error string. */
			itemToInsert = "错误！未定义书签。";
			insertLoc = fieldInstruction.getEnd(context);
			context.insertString(insertLoc, itemToInsert, format);
			ContentControls.refreshControl(context, fieldInstruction.getStart(context));
			return;
		}
		/* Get the reference item. */
		long bookmarkStart = Mark.readStart(context);
		long bookmarkEnd = Mark.readEnd(context);
		long width = bookmarkEnd - bookmarkStart;
		TextRun[] coveredItems = TextEditUtil.getRunsInRange(context, bookmarkStart, width);
		TextRun[] coveredRuns = TextEditUtil.getRunsBetween(context, bookmarkStart, width);
		int itemName;
		RowSpanElement nearestItem;
		if (coveredItems.length > 0) {
			if (coveredRuns.length > 0) {
				nearestItem = (((RowSpanElement) coveredItems[0]).getBlockOffset(context)
						< ((RowSpanElement) coveredRuns[0]).getBlockOffset(context))
						? (RowSpanElement) coveredItems[0]
						: (RowSpanElement) coveredRuns[0];
			} else
				nearestItem = ((RowSpanElement) coveredItems[0]);
		} else if (coveredRuns.length > 0)
			nearestItem = ((RowSpanElement) coveredRuns[0]);
		else
			nearestItem = null;
		if (nearestItem == null)
			itemName = 0;
		else {
			itemNode = context.getLeafElement(nearestItem.getBlockOffset(context));
			itemName = textHelper.getLayoutBits(itemNode.getCellRef());
		}
		switch (itemName) {
		case 0:
			/* Insert the error string. */
			textHelper.setAttr306Value(format, 1);
			itemToInsert = "错误！未定义书签。";
			insertLoc = fieldInstruction.getEnd(context);
			context.insertString(insertLoc, itemToInsert, format);

			ContentControls.refreshControl(context, fieldInstruction
					.getStart(context));
			break;
		case 2:
			/* Get the text for the item from the attributes. */
			long startLoc = nearestItem.getBlockOffset(context);
			long itemLength = TextEditUtil.getRunTrailOffset(context, startLoc);
			String itemData = context.getString(startLoc, itemLength);
			String primaryCode = textHelper
					.getSecondaryFontName(itemNode.getCellRef());
			if (FontUtils.isValidFontName(primaryCode))
				textHelper.setSecondaryFontName(format, primaryCode);
			itemToInsert = itemData;
			if (FieldCodeUtil.hasSwitch(info, this.footnoteSwitch, true))
				textHelper.setAttr297(format, 1);
			insertLoc = fieldInstruction.getEnd(context);
			context.insertString(insertLoc, itemToInsert, format);

			/* Determine whether to insert a position phrase. */
			if (FieldCodeUtil.hasSwitch(info, this.pageSwitch, true)
					&& TextEditUtil.getTypeBits(insertLoc) == TextEditUtil
							.getTypeBits(bookmarkStart)) {
				String fartBuffer;
				if (nearestItem.getBlockOffset(context) <= fieldInstruction
						.getStart(context))
					fartBuffer = "见上方";
				else
					fartBuffer = "见下方";
				textHelper.setAttr297(format, 0);
				context.insertString(fieldInstruction.getEnd(context) - 1,
						fartBuffer, format);
			}
			ContentControls.refreshControl(context, fieldInstruction
					.getStart(context));
			break;

		default:
			/* Get the number for the reference item. */
			LayoutElement frameNumber = LayoutUtils.buildLayout(
					EditorHelper.getNavigationService().getEditor(context), nearestItem
					.getBlockOffset(context), false);
			itemToInsert = LayoutUtils.buildLabelText(context, frameNumber,
					nearestItem.getBlockOffset(context), true);
			if (FieldCodeUtil.hasSwitch(info, this.footnoteSwitch, true))
				textHelper
						.setAttr297(format, 1);

			/* Replace the contents of the field. */
			insertLoc = fieldInstruction.getEnd(context);
			context.insertString(insertLoc, itemToInsert, format);

			/* Determine whether to insert a position phrase. */
			if (FieldCodeUtil.hasSwitch(info, this.pageSwitch, true)
					&& TextEditUtil.getTypeBits(insertLoc) == TextEditUtil
							.getTypeBits(bookmarkStart)) {
				String fartBuffer = null;
				if (nearestItem.getBlockOffset(context) <= fieldInstruction
						.getStart(context))
					fartBuffer = "见上方";
				else
					fartBuffer = "见下方";
				textHelper.setAttr297(format, 0);
				context.insertString(fieldInstruction.getEnd(context) - 1,
						fartBuffer, format);
			}

			ContentControls.refreshControl(context, fieldInstruction
					.getStart(context));
			break;

		}
	}

	/** insert the text of a Ref field */
	public void insertRefNumber(String info, AttributeSet2 format, CharInfo fieldInstruction) {
		long insertLoc = fieldInstruction.getEnd(context);
		String numFormat = info;
		int metricIndex = FieldCodeUtil.getFormatIndex(info);
		/* Get the bookmark name. */
		String fName = FieldCodeUtil.getArgument(numFormat, 73);
		if ("".equalsIgnoreCase(fName)) {
			context.getStyleManager().setErrorStyle(format, true);
			((WpDocument) context).insertNotice(insertLoc, "错误！未定义书签。", format);
			ContentControls.refreshControl(context, fieldInstruction.getStart(context));
			return;
		}

		/* Determine whether the field position is valid. */
		if (!DocumentHelper2.isValidPosition(context, insertLoc)) {
			/* Insert the error string. */
			context.getStyleManager().setErrorStyle(format, true);
			((WpDocument) context).insertNotice(insertLoc, "错误！未找到引用源。", format);
			ContentControls.refreshControl(context, fieldInstruction.getStart(context));
			return;
		}

		String textBuffer = "";
		/* Get the target bookmark. */
		ShapeElement Mark = fieldManager
				.findShape(fName);

		if (Mark == null) {
			context.getStyleManager().setErrorStyle(format, true);
			((WpDocument) context).insertNotice(insertLoc, "错误！未找到引用源。", format);
			ContentControls.refreshControl(context, fieldInstruction.getStart(context));
			return;
		}

		/* Get the reference item. */
		long bookmarkStart = context.getPosition(Mark.getStart());
		long bookmarkEnd = Mark.readEnd(context);
		TextRun currentRun = context.getLeafElement(bookmarkStart);
		boolean changed = false;
		if (FieldCodeUtil.hasSwitch(info, this.refSwitch, true)) {
			textBuffer = ListNumbering.getListLabelWithOptions(context, textHelper, currentRun, 4, insertLoc, false);
			changed = true;
		} else if (FieldCodeUtil.hasSwitch(info, this.numberSwitch, true)) {
			textBuffer = ListNumbering.getListLabelWithOptions(context, textHelper, currentRun, 5, -1, false);
			changed = true;
		} else if (FieldCodeUtil.hasSwitch(info, this.wordSwitch, true)) {
			textBuffer = ListNumbering.getListLabelWithOptions(context, textHelper, currentRun, 6, -1, false);
			changed = true;
		}
		boolean topBottom = FieldCodeUtil.hasSwitch(info, this.pageSwitch, true);
		if (changed) {
			if ("".equalsIgnoreCase(textBuffer)) {
				textBuffer = "0";
			} else {
				byte listLevel = textHelper.getRunFillCode(currentRun);
				int paraAttrNumber = textHelper.getVisibleRank(currentRun);
				AttributeSet2 paragraphStyle = ListNumbering.getParagraphAttrs(
						context, paraAttrNumber, listLevel, currentRun);
				if (ShapeAttributeReader.hasAttribute(paragraphStyle, 106))
					textHelper.setFontName(format, textHelper.getFontName(paragraphStyle));
				if (ShapeAttributeReader.hasAttribute(paragraphStyle, 107))
					textHelper.setAsianFontName(format, textHelper.getAsianFontName(paragraphStyle));
			}
		} else if (!topBottom) {
			if (bookmarkStart == bookmarkEnd) {
				return;
			}
		}
		/* Determine whether to insert a position phrase. */
		if (topBottom && !(insertLoc > bookmarkStart && insertLoc < bookmarkEnd)
				&& TextEditUtil.getTypeBits(insertLoc) == TextEditUtil.getTypeBits(bookmarkStart)) {
			String fartBuffer = null;
			if (bookmarkStart <= fieldInstruction.getStart(context))
				fartBuffer = "见上方";
			else
				fartBuffer = "见下方";
			if ("".equalsIgnoreCase(textBuffer)) {
				textBuffer = fartBuffer;
			} else {
				textBuffer += " " + fartBuffer;
			}
		}
		/* Make the changes. */
		if (!"".equalsIgnoreCase(textBuffer)) {
			/* Update the string. */
			if (metricIndex != -1)
				textBuffer = FieldCodeUtil.applyNumberFormat(metricIndex, textBuffer);
			context.insertString(insertLoc, textBuffer, format);
			ContentControls.refreshControl(context, insertLoc);
			return;
		}
		if (insertLoc >= bookmarkStart && insertLoc <= bookmarkEnd) {
			((WpDocument) context).insertNotice(insertLoc, "错误！自引用无效。", format);
			ContentControls.refreshControl(context, fieldInstruction.getStart(context));
			return;
		}
		insertRefsInRange(bookmarkStart, bookmarkEnd, insertLoc, metricIndex);
	}

	/** copy the bookmarked text run by run into the field */
	private void insertRefsInRange(long bookmarkStart, long bookmarkEnd,
			long insertLoc, int fartIndex) {
		if (bookmarkStart == bookmarkEnd)
			return;
		TextRun[] documents = collectItemsInRange(bookmarkStart, bookmarkEnd - bookmarkStart);
		/* End of the first run. */
		long i = context.getAreaEnd(bookmarkStart);
		long nodeBase = insertLoc;
		boolean insertAtEnd = false;
		long itemType = TextEditUtil.getTypeBits(insertLoc);
		/* The field lies before the bookmark end in the same text part, so the range shifts. */
		if ((itemType == TextEditUtil.getTypeBits(i))
				&& (insertLoc < i)
				&& ((itemType != 5764607523034234880L) || (itemType == 5764607523034234880L)
						&& ((int) ((insertLoc & 0xFFFFFFFFFFFFFFFL) >> 32)) == ((int) ((i & 0xFFFFFFFFFFFFFFFL) >> 32)))) {
			insertAtEnd = true;
		}

		CharStyle tracker = new CharStyle();
		textHelper.fillFormat((CellRef) context, tracker);
		tracker.effects.docMode = context.getDocMode();
		boolean rendering = tracker != null ? tracker.renderFlag
				: textHelper.isFlag461((CellRef) context);
		boolean suppressing = false;

		if (bookmarkEnd <= i)
			insertLoc = insertInRun(bookmarkStart, bookmarkEnd, documents[0], insertLoc, fartIndex, rendering, suppressing);
		else
			insertLoc = insertInRun(bookmarkStart, i, documents[0], insertLoc,
					fartIndex, rendering, suppressing);
		if (insertAtEnd) {
			i += (insertLoc - nodeBase);
			bookmarkEnd += (insertLoc - nodeBase);
		}

		/* Process the inner runs of the bookmark range. */
		for (int t = 1; t < documents.length - 1; t++) {

			/* Get the next run and attributes. */
			TextRun itemNode = documents[t];
			bookmarkStart = i;
			i = bookmarkStart + itemNode.getLength(context);
			nodeBase = insertLoc;
			insertLoc = insertInRun(bookmarkStart, i, itemNode, insertLoc, fartIndex, rendering, suppressing);

			if (insertAtEnd) {
				i += (insertLoc - nodeBase);
				bookmarkEnd += (insertLoc - nodeBase);
			}
		}
		/* Process the last node. */
		if (documents.length > 1) {
			long lastStart = context.getRunStart(bookmarkEnd - 1);
			long lastEnd = context.getAreaEnd(bookmarkEnd - 1);
			char[] tst = ((CharContent) (documents[documents.length - 1]))
					.getChars();
			if (tst.length > 0) {
				int cutoff = 0;
				/* Drop trailing break characters. */
				for (int z = tst.length - 1 - (int) (lastEnd - bookmarkEnd); (z >= 0)
						&& ((tst[z] == '\f')
								|| (tst[z] == '\n')
								|| (tst[z] == '\u000f') || tst[z] == '\u000e'); z--)
					cutoff++;
				bookmarkEnd -= cutoff;
			}
			if (bookmarkEnd > lastStart)
				insertInRun(lastStart, bookmarkEnd,
						documents[documents.length - 1],
						insertLoc, fartIndex, rendering, suppressing);
			ContentControls.refreshControl(context, lastStart);
		}
	}

	/** insert a single run */
	private long insertInRun(long bookmarkStart, long bookmarkEnd, TextRun itemNode, long insertLoc, int fartIndex, boolean rendering, boolean suppressing) {
		
		AttributeSet2 format;
		String itemToInsert;
		long j;
		long runStart = context.getRunStart(bookmarkStart);
		long runEnd = context.getAreaEnd(bookmarkStart);
		if (bookmarkStart < runStart || bookmarkEnd > runEnd)
			return insertLoc;
		int min = (int) (bookmarkStart - runStart);
		int rest = (int) (bookmarkEnd - runStart);
		/* Avoid hidden text. */
		if (!rendering && !suppressing && textHelper.isHidden(itemNode))
			return insertLoc;
		if (textHelper.isFlagB(itemNode))
			return insertLoc;
		if (textHelper.getRunFlags16040(itemNode) != 0)
			return insertLoc;
		j = TextEditUtil.getTypeBits(insertLoc);
		char[] chars = ((CharContent) itemNode).getChars();

		/* Skip a lone form feed inside an object's text. */
		if ((j == 4611686018427387904L
				|| j == 3458764513820540928L
				|| j == 5764607523034234880L
				|| j == 1152921504606846976L || j == 2305843009213693952L)
				&& chars.length == 1 && chars[0] == '\f')
			return insertLoc;

		ISolidObject item = BorderUtil.findObjectByRef(context, textHelper.getRunTextIndex(itemNode));
		if(item != null){
			if(item.getLayoutType() == 6){
				if((j == 4611686018427387904L
						|| j == 3458764513820540928L
						|| j == 5764607523034234880L)
						&& !ShapeLayoutUtil.isLayoutObject(item)){
					return insertLoc;
				}
				ClipItem clipItem = app.getClipBoard().createClipItem(app);
				context.attachClip(bookmarkStart, bookmarkEnd - bookmarkStart, clipItem);
				setInClipOperation(true);
				context.setClipAt(insertLoc, clipItem);
				setInClipOperation(false);
				TextRun newRun = context.getLeafElement(insertLoc);
				long runLength = newRun.getLength(context);
				format = new AttributeSet2(newRun.getCellRef(), context).build();
				format = (AttributeSet2)clearFlagsForText(format);
				context.setStyleRange(insertLoc, runLength, format);
				insertLoc += runLength;
			}
			return insertLoc;
		}
		itemToInsert = new String(chars, min, rest - min);

		/* Remove form feeds from an object's text. */
		if (j == 4611686018427387904L
				|| j == 3458764513820540928L
				|| j == 5764607523034234880L
				|| j == 1152921504606846976L || j == 2305843009213693952L) {
			itemToInsert = itemToInsert.replaceAll(String
					.valueOf('\f'), "");
		}
		/* Apply the number format switch. */
		itemToInsert = FieldCodeUtil.applyNumberFormat(fartIndex, itemToInsert);

		/* 带选择域时取选择域第一个选项值 */
		CharInfo currentField = ((FieldManager) context.getHandler(5)).fieldNear(
				bookmarkStart, true);
		if (currentField != null && FieldHandler.isChoiceField(currentField))
			itemToInsert = FieldHandler.getFirstOption(currentField, context.getLocale());

		format = (AttributeSet2) (new AttributeSet2(itemNode.getCellRef(), context).build());

		/* Give the copy its own span object. */
		TextElement span = ((AttrStyleManager) context.getStyleManager()).getPinyinElement(format);
		if (span != null) {
			TextElement clonedSpan = (TextElement) span.clone();
			((AttrStyleManager) context.getStyleManager()).setPinyinElement(format, clonedSpan);
		}
		textHelper.setAttr16370(format, 0);
		if (textHelper.getImageStyle(format) != null)
			format.setRawValue(32728);

		int winIndex = textHelper.getStyleIndex(format);
		if (winIndex == 85)
			textHelper.setStyleIndex(format, Integer.MIN_VALUE);

		format = (AttributeSet2)clearFlagsForText(format);
		/* Insert the text. */
		context.insertString(insertLoc, itemToInsert, format);
		insertLoc += itemToInsert.length();
		return insertLoc;
	}

	private CellRef clearFlagsForText(CellRef format) {
		textHelper.setFlagA((AttributeSet2) format, true);
		textHelper.setFlagB((AttributeSet2) format, false);
		return format;
	}

	private TextRun[] collectItemsInRange(long start, long width) {
		long docStart = start;
		long docEnd = docStart + (width > 0 ? (width - 1) : 0);
		ArrayList nodes = new ArrayList();
		long runPos = context.getRunStart(docStart);
		while (runPos <= docEnd) {
			TextRun run = context.getLeafElement(runPos);
			nodes.add(run);
			runPos += run.getLength(context);
		}
		return (TextRun[]) nodes.toArray(new TextRun[nodes.size()]);
	}

	@Override
	public DocumentModel getDocument() {
		return context;
	}

	public static boolean isInClipOperation() {
		return inClipOperation;
	}

	public static void setInClipOperation(boolean inClipOperation) {
		CrossRefController.inClipOperation = inClipOperation;
	}

	/** 应用引用 */
	public void applyRef(String ops, int refType, int refPos, boolean hideRef,
			boolean numRef, long start) {
		int markKind;
		if ("编号项".equalsIgnoreCase(ops)) {
			markKind = 0;
		} else if ("标题".equalsIgnoreCase(ops)) {
			markKind = 1;
		} else if ("书签".equalsIgnoreCase(ops)) {
			markKind = 2;
		} else if ("脚注".equalsIgnoreCase(ops)) {
			markKind = 3;
		} else if ("尾注".equalsIgnoreCase(ops)) {
			markKind = 4;
		} else {
			markKind = 5;
		}
		populateList(EditorHelper.getActiveEditor(app), markKind, ops);
		currentOp = new OperationSpec(ops, markKind, refType, refPos, hideRef,
				numRef);
		this.applyOperation(currentOp, start);
	}

	public int getBookmarkStart() {
		return bookmarkStart;
	}

	public int getBookmarkEnd() {
		return bookmarkEnd;
	}

	public void setBookmarks(long start, long end) {
		if (bookmarkStart == 0) {
			bookmarkStart = context.getLayoutCache().addPosition(start, false);
			bookmarkEnd = context.getLayoutCache().addPosition(end, false);
		} else {
			context.getLayoutCache().update(bookmarkStart, start);
			context.getLayoutCache().update(bookmarkEnd, end);
		}
	}

	public int getSavedStart() {
		return savedStart;
	}

	public int getSavedEnd() {
		return savedEnd;
	}

	public void toggleSavedBookmarks(boolean saveBookmarks) {
		if (saveBookmarks) {
			savedStart = bookmarkStart;
			savedEnd = bookmarkEnd;
		} else {
			if (savedStart != 0) {
				context.getLayoutCache().removeMark(savedStart);
				context.getLayoutCache().removeMark(savedEnd);
				savedEnd = 0;
				savedStart = 0;
			}
		}
	}

	public void releaseBookmarks() {
		if (bookmarkStart != 0) {
			context.getLayoutCache().removeMark(bookmarkStart);
			context.getLayoutCache().removeMark(bookmarkEnd);
			bookmarkEnd = 0;
			bookmarkStart = 0;
		}
		if (savedStart != 0) {
			context.getLayoutCache().removeMark(savedStart);
			context.getLayoutCache().removeMark(savedEnd);
			savedEnd = 0;
			savedStart = 0;
		}
	}

	public boolean canSplitRange(long start, long end) {
		if (end - start == 1) {
			TextRun singleRun = context.getLeafElement(start);
			if (singleRun != null) {
				ISolidObject overlap = BorderUtil.findObjectByRef(context, textHelper
						.getObjectIndex(singleRun.getCellRef()));
				if (overlap != null
						&& overlap.getLayoutType() == 6
						&& overlap.getObjectType() == 2)
					return false;

			}
		}
		return true;
	}

	@Override
	public void dispose() {
		if (bookmarkStart != 0) {
			context.getLayoutCache().removeMark(bookmarkStart);
			context.getLayoutCache().removeMark(bookmarkEnd);
		}
		if (savedStart != 0) {
			context.getLayoutCache().removeMark(savedStart);
			context.getLayoutCache().removeMark(savedEnd);
		}
		context = null;
		layoutState = null;
		currentOp = null;
		fieldManager = null;
		referenceManager = null;
		textHelper = null;
		renderer = null;
		results = null;
		positionMap = null;
		buffer = null;
		app = null;
	}

	@Override
	public int getKind() {
		return 16;
	}

}
