/*
 * Derives table-related toolbar and menu state for a text editor and supplies the selection,
 * border and caret helpers behind it. updateToolbarState classifies the selection through
 * classifyEditAction and getBorderState, checks editability, and posts status bits and action
 * states. computeBorderMask compares each border side of the selected cells with the active line
 * style and width. Selections come either as raw data, with a pair count at index 0 and start/end
 * pairs from index 2, or as trimmed arrays of half-open pairs from index 0. compareObjectRange
 * fills the shared one-element arrays cachedOwners and cachedBlocks, and later code reads them as
 * the last call left them.
 */
package app.border2;

import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IToolbarInfo;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import app.doc.util.ShapeStateHandler;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.editor.input.LockedTextHelper;
import app.editor.input.TextContent;
import app.editor.input.SelectionUtil;
import app.editor.input.DocumentViewUtils;
import app.contentcontrol.SdtController;
import app.contentcontrol.ContentControls;
import app.contentcontrol.ShapeElement;
import app.contentcontrol.SelectionGuard;
import app.chart.style2.LineWidthManager;
import app.draw.util.ShapeTextUtil;
import app.shape.JalsaLioShape;
import app.doc.model.DocumentModel;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.layout.page.ShapeNode;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.table.model.tabs.TabManager;
import app.layout.pagestate.TextFlowEditor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Hashtable;
import game.commonkit.DlgUtility;
import emo.ebeans.ESpinner;
import app.attrs.BitMaskUtil;
import app.doc.shape.BorderUtil;
import app.format2.CellStyle;
import app.layout.align.BorderApplier;
import app.comment.nav.CommentSorter;
import app.attrs.CellFormat;
import app.attrs.Searcher;
import app.text.layout3.LayoutUtils;
import app.doc.model.TextRun;
import app.jalsalio.JalsaLioData;
import app.text.view.IGMLayout;
import java.util.Objects;
import app.layout.page.TextStyle;
import app.doc.model.CellRef;
import app.shape.draw.ShapeUtil;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import app.layout.select.SelectionInfo;
import java.awt.geom.Point2D;
import app.attrs.CellHelper;
import app.editor.input.DocumentPane;
import app.layout.pagestate.PageStateExtended;
import app.view.text.caret.CaretState;
import doc.api.caret.CursorView;
import game.commonkit.CellAttributes3;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import app.layout.page.PageNode;
import app.geom.render.Container2;
import java.awt.event.KeyEvent;
import javax.swing.JComponent;

/**
 * Works out which border buttons of the table toolbar show as selected, by comparing each border
 * side of the selected cells with the active line style and width. Selections are passed as long
 * arrays of [start, end) offset pairs, one pair per block.
 *
 * Static helpers that classify and validate table selections for border editing; offsets are
 * document positions and range arrays hold start/end pairs.
 */
// Cell and range resolution helpers: classify edit actions, normalise and adjust selections,
// and check range spans against the table layout.
public class BorderResolver {

	public static final int UNSET = -2, INVALID = -1, VALUE_ZERO = 0, VALUE_ONE = 1, KIND_A = 2, VALUE_THREE = 3, VALUE_FOUR = 4, VALUE_FIVE = 5, ATTR_KIND_6 = 6,
	        ATTR_KIND_7 = 7, ATTR_KIND_8 = 8, ATTR_KIND_9 = 9, ATTR_KIND_10 = 10, ATTR_KIND_11 = 11, ATTR_KIND_12 = 12, VALUE_THIRTEEN = 13, ATTR_KIND_14 = 14, ATTR_KIND_15 = 15,
	        VALUE_SIXTEEN = 16, ATTR_KIND_17 = 17, VALUE_EIGHTEEN = 18, ATTR_KIND_19 = 19, ATTR_KIND_20 = 20,
	        VALUE_TWENTY_ONE = 21, KEY_STEP_TWENTYTWO = 22, ATTR_KIND_23 = 23, ATTR_KIND_24 = 24, MODE_25 = 25, MODE_26 = 26, ATTR_KIND_27 = 27, ATTR_KIND_28 = 28,
	        MODE_29 = 29, MODE_30 = 30, MODE_31 = 31, MODE_32 = 32, MODE_33 = 33;

	public static final int
	        MODE_ZERO = 0, MODE_ONE = 1,
	        ATTR_MODE_2 = 2, ATTR_MODE_3 = 3;
	public static final int KIND_BLOCK = 4;

	public static final byte BYTE_ZERO = 0, BYTE_ONE = 1, BYTE_TWO = 2;

	public static long[] rangeBuffer = new long[2];

	/**
	 * Update switch written by setUpdatesEnabled; updateToolbarState(TextEditor, boolean) and
	 * confirmAndRestore both turn it back on.
	 */
	public static boolean enabled = true;
	public static Bounds cachedView;
	/**
	 * Three-pixel stroke that paintSelection uses for the selection outlines.
	 */
	public static BasicStroke borderStroke = new BasicStroke(3.0f);
	/**
	 * Rectangle reused by scrollToPoint; it is created at 10x10 on first use and only moved after
	 * that.
	 */
	public static Rectangle clipBounds;
	/**
	 * Drag anchor written by setAnchor; both coordinates are -1 while PGTableUtil reports no
	 * drawing in progress.
	 */
	public static float anchorX, anchorY;
	/**
	 * Lazily built one-element array handed out by getFlagCache; clearCache drops it so the next
	 * call rebuilds it as {true}.
	 */
	public static boolean[] flagBuffer;

	/**
	 * Gate for the restore prompt in confirmAndRestore; written through setEnabled.
	 */
	public static boolean enabled2 = true;
	/**
	 * Written through setFlagZero.
	 */
	public static boolean hasDiagonal = true;
	/**
	 * Written through setFlagOne.
	 */
	public static boolean autoScroll = true;
	public static byte editState;

	/**
	 * One-element out-parameters for compareObjectRange: after a call, element 0 of cachedOwners
	 * holds the table found at the range start and element 0 of cachedBlocks the table found at
	 * the range end, at the nesting level where the search stopped. Several methods create them on
	 * demand. updateToolbarState and the two-argument updateToolbarState read them later without
	 * refreshing, so they see whatever the last classification left there. clearCache empties and
	 * nulls both.
	 */
	public static ShapeNode[] cachedOwners, cachedBlocks;

	/**
	 * Looks up the editor's "tabManager" property, stores a new manager from ActionTarget when the
	 * property is empty, and then installs the value that was read from the table onto the editor.
	 */
	public static void ensureTabManager(TextEditor te) {
		try {
			Hashtable hashtable = te.getProperties();
			Object obj = hashtable.get("tabManager");
			if (obj == null) {
				hashtable.put("tabManager", ActionTarget.createTabManager(te));
			}
			te.setTabManager((TabManager) obj);
		} catch (Exception e) {
			System.out.println("请下载自由表格模块");
		}
	}

	public static void setUpdatesEnabled(boolean flag) {
		enabled = flag;
	}

	/**
	 * Answers whether the table cell at pos may be edited. Without any table it is false; with a
	 * table at pos whose layout node can be found through the cursor flow, the node's lock flag
	 * decides.
	 */
	public static boolean hasEditableCell(DocumentModel doc, long pos) {
		if (!TableHelper.hasTables(doc))
			return false;

		ShapeNode tableObj = TableHelper.getTableAt(pos, doc);
		if (tableObj != null && tableObj.getShapes() != null) {
			TextEditor te = EditorHelper.getNavigationService().getEditor(doc);
			if (te != null) {
				LayoutNode tfe = CursorFinder.findCursor(tableObj, te);
				if (tfe != null) {
					LayoutNode node = tfe.nodeAt(pos);
					if (node != null)
						return !node.isLocked();
				}
			}
		}
		// When a table exists at pos but its shapes, editor, cursor flow or node cannot be
		// resolved, the position still counts as editable; only a position outside every table
		// gives false.
		if (tableObj != null)
			return true;
		return false;
	}

	/**
	 * Tells whether two offsets fall in the same top-level table. p2 is treated as an exclusive
	 * end: for p1=10 and p2=20 the tables at 10 and 19 are compared, while equal offsets are
	 * compared as given.
	 */
	public static boolean isSameObjectAt(DocumentModel doc, long p1, long p2) {
		ShapeNode data1 = TableHelper.findTopTable(p1, doc);
		// A p1 outside every table gives false even when p2 would be inside one.
		if (data1 == null)
			return false;

		if (p1 != p2)
			p2 = p2 - 1;
		ShapeNode data2 = TableHelper.findTopTable(p2, doc);
		if (data2 != null && data2 == data1)
			return true;
		return false;
	}

	/**
	 * Lazily creates the shared start-table array so callers can pass it to compareObjectRange
	 * without a null check.
	 */
	public static ShapeNode[] getPendingStarts() {
		if (cachedOwners == null)
			cachedOwners = new ShapeNode[1];
		return cachedOwners;
	}

	/**
	 * Lazily creates the shared end-table array, the counterpart of getPendingStarts.
	 */
	public static ShapeNode[] getPendingEnds() {
		if (cachedBlocks == null)
			cachedBlocks = new ShapeNode[1];
		return cachedBlocks;
	}

	/**
	 * Classifies how the offsets from and to (both inclusive; callers pass end minus one) relate
	 * to tables: 0 neither end in a table at this level, 1 only the end, 2 only the start, 3
	 * different tables, 4 same table but different cells. When both ends share one cell it
	 * recurses into tables nested in that table, so the code describes the innermost level where
	 * the ends part. nodeStart[0] and nodeEnd[0] hold the tables at the level that produced the
	 * answer.
	 */
	public static int compareObjectRange(DocumentModel doc, ShapeNode obj, ShapeNode[] nodeStart,
	        ShapeNode[] nodeEnd, long from, long to) {
		// With no outer table the lookup starts from the top-level tables; otherwise it searches
		// only tables nested inside obj.
		if (obj == null) {
			nodeStart[0] = TableHelper.findTopTable(from, doc);
			nodeEnd[0] = TableHelper.findTopTable(to, doc);
		} else {
			nodeStart[0] = TableHelper.findSubTable(obj, from, doc);
			nodeEnd[0] = TableHelper.findSubTable(obj, to, doc);
		}
		// Reached at the top level for plain text, and also at the end of a recursion when both
		// ends share a cell with no deeper table; in that case the out arrays are left null, so
		// callers that get 0 look the table up again themselves.
		if (nodeStart[0] == null && nodeStart[0] == nodeEnd[0])
			return 0;
		if (nodeStart[0] == null && nodeEnd[0] != null) {
			return 1;
		} else if (nodeStart[0] != null && nodeEnd[0] == null) {
			return 2;
		} else if (nodeStart[0] != null && nodeEnd[0] != null && nodeStart[0] != nodeEnd[0]) {
			return 3;
		} else if (nodeStart[0] != null && nodeStart[0] == nodeEnd[0]) {
			// Same table at this level: different cells end the search with 4, and the same cell
			// sends the search one nesting level deeper.
			if (nodeStart[0].getCellAtOffset(from, doc) != nodeEnd[0].getCellAtOffset(to,
			        doc))
				return 4;
			else
				return compareObjectRange(doc, nodeStart[0], nodeStart, nodeEnd, from, to);
		}

		return -1;
	}


	/**
	 * Recomputes the enable, check and label state of the table commands for the editor's current
	 * selection. It gathers selection facts (table at the cursor, content controls, locks,
	 * document type, selected objects) and posts them as status bits on the state handler and as
	 * states on the action manager. classifyEditAction runs early and refreshes the shared table
	 * caches that the delete logic at the end reads.
	 */
	public static void updateToolbarState(TextEditor te) {
		AppContext2 pen = te.getMainControl();
		if (pen == null)
			return;

		// Trimmed start/end pairs; a single pair that spans several cells of one table comes back
		// expanded to one pair per row by buildRun.
		long[] aryRangeTable = getSelectionRanges(te);

		// Edit mode 1 or 3 takes the singleRow paths below (selected position, current item, bits
		// 217 and 218); mode 2 sets rowOriented, which later widens bits 1122 and 1123.
		boolean singleRow = (pen.editMode == 1 || pen.editMode == 3), rowOriented = pen.editMode == 2;
		// Both flags come from the cell checks canDeleteCell and canInsertCell; they differ only
		// in the alignment range they reject.
		boolean hasNewCol = canDeleteCell(te);

		boolean hasNewRow = canInsertCell(te);
		DocumentModel document = te.getDocument();
		boolean outsideControl = true;
		long selStart = te.getSelectionStart();
		long selEnd = te.getSelectionEnd();
		IShapeMediator object = SelectionUtil.getMediator(te);
		ISolidObject[] selected = object.getSelectedObjects();
		// Only a single selection qualifies here; with several objects selected the editor
		// selection stays in force and objType stays 0.
		int objType = 0;
		// For a single selected text shape that is not JalsaLio and not layout type 6, and is not
		// being edited, its own offsets replace the editor selection. Any other non-text object
		// sets objType to 1, and that turns off commands that need plain text.
		if (selected != null && selected.length == 1) {
			SolidContentInterface content = selected[0].getDataByPointer();
			if (content instanceof TextContent && !selected[0].isJalsaLio()
			        && selected[0].getLayoutType() != 6) {
				TextContent textContent = (TextContent) content;
				if (!textContent.isEditing()) {
					selStart = textContent.getStartOffset();
					selEnd = textContent.getEndOffset();
				}
			} else if (!(content instanceof TextContent) && (selected[0].getObjectType() != 21
			        && selected[0].getObjectType() != 24 && selected[0].getObjectType() != 0
			        || selected[0].getLayoutType() != 6)) {
				objType = 1;
			}
		}
		// Mode 0 also stores the result in the editor's table state and refreshes cachedOwners and
		// cachedBlocks as a side effect.
		int selInfo = classifyEditAction(te, BYTE_ZERO);
		// outsideControl turns false when a content control is found for the selection offsets,
		// including the offsets taken from a selected text shape.
		if (document != null) {
			SdtController ctrl = ContentControls.getFormStore(document);
			if (ctrl != null && ctrl.findControl(selStart, selEnd) != null) {
				outsideControl = false;
			}
		}

		// Document types 6 and 7 set hasLockA, which keeps flagReplace off regardless of the other
		// checks.
		boolean hasLockA = false;
		if (document != null) {
			int mode = EditorHelper.getDocumentType(document);
			if (mode == 6 || mode == 7) {
				hasLockA = true;
			}
		}

		// hasLockB is true when the locked-text helper allows editing the selection length
		// starting at selStart.
		boolean hasLockB = LockedTextHelper.canEditText(te, selStart, selEnd - selStart);

		// Document types 2, 6 and 7 disable the group of bits 1124 to 1131.
		boolean hasIdentity = false;
		if (document != null) {
			int eleNumber = EditorHelper.getDocumentType(document);
			if (eleNumber == 6 || eleNumber == 7 || eleNumber == 2) {
				hasIdentity = true;
			}
		}
		// hasChart needs the first selected object to be a JalsaLioShape while in edit mode 1; it
		// disables only bit 1130.
		boolean hasChart = false;
		if (object != null) {
			ISolidObject[] solidArray = object.getSelectedObjects();
			if (solidArray != null && solidArray[0] != null
			        && (solidArray[0] instanceof JalsaLioShape) && pen.editMode == 1) {
				hasChart = true;
			}
		}
		ShapeStateHandler pagectl = te.getStateHandler();
		// Bit 1130 can be switched off again further down when the table or selection is protected
		// and fill is not enabled.
		pagectl.setStatusBit(1130, !hasIdentity && !hasChart);
		pagectl.setStatusBit(1124, !hasIdentity);
		pagectl.setStatusBit(1125, !hasIdentity);
		pagectl.setStatusBit(1126, !hasIdentity);
		pagectl.setStatusBit(1127, !hasIdentity);
		pagectl.setStatusBit(1128, !hasIdentity);
		pagectl.setStatusBit(1129, !hasIdentity);
		pagectl.setStatusBit(1131, !hasIdentity);
		// Bit 569 needs a deletable cell, a selection outside any content control and no selected
		// non-text object.
		pagectl.setStatusBit(569, hasNewCol && outsideControl && objType == 0);
		// Bit 820 set here is overridden by the switch on action 820 further down when that action
		// holds a value of 0 to 3.
		pagectl.setStatusBit(820, hasNewCol);
		pagectl.setStatusBit(191, hasNewCol);
		pagectl.setStatusBit(510, (hasNewCol || hasNewRow) && objType == 0);
		// flagReplace drives the long run of bits below: a deletable cell, a document type other
		// than 6 or 7, and editable text.
		boolean flagReplace = hasNewCol && !hasLockA && hasLockB;
		pagectl.setStatusBit(1040, flagReplace);
		pagectl.setStatusBit(1041, flagReplace);
		pagectl.setStatusBit(1042, flagReplace);
		pagectl.setStatusBit(1043, flagReplace);
		pagectl.setStatusBit(1044, flagReplace);
		pagectl.setStatusBit(1046, flagReplace);
		pagectl.setStatusBit(1045, flagReplace);
		pagectl.setStatusBit(1050, flagReplace);
		pagectl.setStatusBit(1051, flagReplace);
		pagectl.setStatusBit(1052, flagReplace);
		pagectl.setStatusBit(1053, flagReplace);
		pagectl.setStatusBit(1054, flagReplace);
		pagectl.setStatusBit(1056, flagReplace);
		pagectl.setStatusBit(1057, flagReplace);
		pagectl.setStatusBit(1058, flagReplace);
		pagectl.setStatusBit(1059, flagReplace);
		pagectl.setStatusBit(1060, flagReplace);
		pagectl.setStatusBit(121, isInsertAllowed(te));
		pagectl.setStatusBit(101, isSplitAllowed(te));

		pagectl.setStatusBit(1071, flagReplace);
		pagectl.setStatusBit(1072, flagReplace);
		pagectl.setStatusBit(1073, flagReplace);
		pagectl.setStatusBit(1074, flagReplace);
		pagectl.setStatusBit(1075, flagReplace);
		pagectl.setStatusBit(1076, flagReplace);
		pagectl.setStatusBit(1077, flagReplace);
		pagectl.setStatusBit(1078, flagReplace);
		pagectl.setStatusBit(1079, flagReplace);
		pagectl.setStatusBit(1039, flagReplace);
		pagectl.setStatusBit(1069, flagReplace);
		pagectl.setStatusBit(1070, flagReplace);

		// inTable starts as "a table exists at the selection start" and is narrowed below to
		// tables whose cursor flow is present, unlocked and attached to that same table.
		boolean inTable = hasItemAtCursor(te);
		ShapeNode node = null;

		if (inTable) {
			// With a single selection the table is the one at the first offset; with a
			// multi-selection findTable resolves the table that owns the span from the first start
			// to the last end.
			if (te.getMultiSelection() == null)
				node = TableHelper.getTableAt(aryRangeTable[0], te.getDocument());
			else
				node = findTable(te.getDocument(), aryRangeTable[0], aryRangeTable[aryRangeTable.length - 1]);

			TextFlowEditor tfe = node == null ? null : CursorFinder.findCursor(node, te);
			// A locked flow, a missing flow or a flow whose shape attribute is another table turns
			// all inTable-gated commands off, though node may stay set.
			if (tfe == null || tfe.isLocked() || !(tfe.getShapeAttr() == node))
				inTable = false;
		} else if (te.hasMultiSelection()) {
			aryRangeTable = te.getCaret().getSelectionRanges();
			// With no caret ranges the plain selection start and end stand in as a single pair.
			if (aryRangeTable == null)
				aryRangeTable = new long[] { te.getSelectionStart(), te.getSelectionEnd() };
			node = findTable(te.getDocument(), aryRangeTable[0], aryRangeTable[aryRangeTable.length - 1]);
		}

		updateSelectionState(te, singleRow);

		boolean hasTab = inTable;
		boolean isAutoTable = TableHelper.hasTables(te.getDocument());
		boolean deleteEnabled = true;

		// -1 when the document has no tables; otherwise the object kind of the current selection
		// info (29, 30, 31, 32 and 33 are tested below).
		int toolbarType = (!isAutoTable) ? -1 : te.getCurrentSelectionInfo().getObjectKind();

		// A selection kind of 29 counts as hasTab even outside a table; flg additionally accepts
		// kinds 30 and 32.
		if (!hasTab)
			hasTab = toolbarType == 29;
		boolean flg = hasTab;
		if (!hasTab)
			flg = toolbarType == 30 || toolbarType == 32;

		boolean isFillEnabled = DocumentViewUtils.isFeatureEnabled(te.getMainControl());

		boolean editable = false;
		long selStart2 = te.getSelectionStart();
		long selEnd2 = te.getSelectionEnd();

		// Widen the checked range to the container of any content control inside the table
		SdtController gl = ContentControls.getFormStore(document);
		// The loop keeps overwriting the span, so the row of the last content control found in the
		// table is the one that is checked for protection.
		if (gl != null && node != null) {
			ShapeElement[] elements = gl.getControlsIn(node.getStart(), node.getEnd(), false);
			if (elements != null) {
				for (int i = 0; i < elements.length; i++) {
					ShapeElement element = elements[i];
					if (element != null) {
						ContainerNode gv = node.getRowAtOffset(element.getSizeAttr(document), document);
						if (gv != null) {
							selStart2 = gv.getStart();
							selEnd2 = gv.getEnd();
						}
					}
				}
			}
		}

		// editable is false only when that span is protected, fill is not enabled and the edit
		// action from classifyEditAction is 3; every other case keeps the commands on.
		if (SelectionGuard.isProtected(te, selStart2, selEnd2, false) && !isFillEnabled) {
			if (selInfo != 3)
				editable = true;
		} else {
			editable = true;
		}
		pagectl.setStatusBit(194, flg && editable);
		pagectl.setStatusBit(195, hasTab && editable);
		pagectl.setStatusBit(192, inTable && editable);
		pagectl.setStatusBit(193, inTable && editable);
		pagectl.setStatusBit(196, inTable && editable);

		// Only the first range start is checked, so later pairs of a multi-selection do not affect
		// bits 862 and 863.
		boolean cellEditable = hasEditableCell(te.getDocument(), aryRangeTable[0]);
		pagectl.setStatusBit(863, cellEditable);
		pagectl.setStatusBit(862, cellEditable);
		// The current value of action 820, as posted by updateToolbarState(TextEditor, boolean),
		// picks which flag finally enables bit 820; values outside 0 to 3 keep the earlier
		// setting.
		switch (pen.getActionManager().getValue(820, -1)) {
			case 0:
				pagectl.setStatusBit(820, hasNewCol);
				break;
			case 1:
				pagectl.setStatusBit(820, inTable);
				break;
			case 2:
				pagectl.setStatusBit(820, hasTab);
				break;
			case 3:
				pagectl.setStatusBit(820, inTable);
				break;
			default:
				break;
		}
		pagectl.setStatusBit(197, inTable && editable);
		pagectl.setStatusBit(199, hasTab && editable);
		pagectl.setStatusBit(198, inTable && editable);
		pagectl.setStatusBit(200, inTable && editable);
		boolean hasNode = node != null;
		pagectl.setStatusBit(201, hasNode);
		pagectl.setStatusBit(203, hasNode);
		pagectl.setStatusBit(202, hasNode);
		pagectl.setStatusBit(204, hasNode);
		pagectl.setStatusBit(207, inTable && !ContentControls.isLocked(te, false) && editable);

		// Either a cell color or the action's mixed-color placeholder; see resolveColor.
		pen.getBorderSettings().currentColor = resolveColor(te, aryRangeTable, node);

		if (inTable) {
			// Border style of the first selected cell. Styles 0 and 4 count as unset: action 508
			// gets state 0 and action 568 gets lineStyle*2; any other style gives 1 and
			// lineStyle*2+1. With lineStyle 3 that is 6 or 7.
			byte flag = node.getCellAtOffset(aryRangeTable[0], te.getDocument()).getBorder()
			        .getStyle();
			pen.getActionManager().setState(508,
			        flag != 0 && flag != 4 ? 1 : 0);
			pen.getActionManager().setState(568,
			        flag != 0 && flag != 4 ? (pen.getBorderSettings().lineStyle * 2 + 1) : (pen.getBorderSettings().lineStyle * 2));

			// Bit 205 needs a mergeable rectangle, no locked content control and an editable span;
			// bit 206 needs a drawable border range.
			pagectl.setStatusBit(205, isRangeMergeable(te, aryRangeTable, node, true) && !ContentControls.isLocked(te, true) && editable);
			pagectl.setStatusBit(206, canDrawBorder(te, aryRangeTable, node) && editable);
		} else {
			pagectl.setStatusBit(205, false);
			pagectl.setStatusBit(206, false);
		}

		LineWidthManager TypeCtx = LineWidthManager.getInstance();
		// Edit modes 1 and 3 use the line-width model's selected position, other modes its active
		// table index; -1 means nothing is chosen and disables actions 521 and 522.
		int groupClickPos = singleRow ? TypeCtx.getSelectedPosition() : TypeCtx.getActiveTableIndex();
		// With no table involved at all bits 509 and 520 stay on; inside a table they require
		// isRangeClear and an editable span.
		if ((!inTable) && node == null) {
			pagectl.setStatusBit(509, true);
			pagectl.setStatusBit(520, true);
			pen.getActionManager().setEnabled3(521,
			        groupClickPos != (-1));
			pen.getActionManager().setEnabled3(522,
			        groupClickPos != (-1));
		} else {
			boolean homo = isRangeClear(node, aryRangeTable);
			pagectl.setStatusBit(509, homo && editable);
			pagectl.setStatusBit(520, homo && editable);
			boolean checkVal = homo ? (groupClickPos != -1) : false;
			pen.getActionManager().setEnabled3(521, checkVal && editable);
			pen.getActionManager().setEnabled3(522, checkVal && editable);
		}
		// Swatch color for action 522; a null item color falls back to the window font color.
		Color color = singleRow ? TypeCtx.getCurrentItem().getColor()
		        : TypeCtx.getActiveItem().getColor();
		pen.getActionManager().setProperty(522,
				9, -1, color == null ? UIConstants.WINDOW_FONTCOLOR : color);

		if (singleRow) {
			pen.getActionManager().setLabel(520,
			        TypeCtx.getCurrentItem());
			pen.getActionManager().setLabel(521,
			        TypeCtx.getCurrentItem());
		} else {
			pen.getActionManager().setLabel(520,
			        TypeCtx.getActiveItem());
			pen.getActionManager().setLabel(521,
			        TypeCtx.getActiveItem());
		}

		// Bit 215 is enabled only when the cursor row is the first row or sits next to a row that
		// starts with a sentinel cell.
		boolean canEditVertical = isAtBoundary(te, inTable, node, aryRangeTable[0]);
		pagectl.setStatusBit(215, canEditVertical && editable);

		// The selected flag of 215 additionally needs every selected row to start with a sentinel
		// cell (isRangeEmpty).
		boolean splitRowOrColumn = canEditVertical ? isRangeEmpty(te, node) : canEditVertical;

		pen.getActionManager().setSelectedFlag(215,
		        splitRowOrColumn);

		// When hasRowsSel is true, computeTargetIndex picks the 3x3 index shown on action 508, and
		// action 568 is checked only when that index equals the current line style.
		boolean hasRowsSel = inTable && isLastCellBlank(te, node);
		pen.getActionManager().setEnabled3(568, hasRowsSel);

		if (hasRowsSel) {
			int typeID = computeTargetIndex(te, node, aryRangeTable);

			pen.getActionManager().setSelectedIndex(508, typeID);

			pen.getActionManager().setSelectedState(568, -1,
			        typeID == pen.getBorderSettings().lineStyle);

			pen.getActionManager().setProperty(508,
					8, 46, toBooleanFlag(te, typeID));
		} else {
			pen.getActionManager().setSelectedState(508, -1, false);
			pen.getActionManager().setSelectedState(568, -1, false);
		}
		pagectl.setStatusBit(508, hasRowsSel && editable);

		// The protection test for bit 208 covers the whole table when one was found, otherwise
		// just the selection.
		long margStart = node == null ? te.getSelectionStart() : node.getStart();
		long margEnd = node == null ? te.getSelectionEnd() : node.getEnd();
		pagectl.setStatusBit(208, isRangeEditable(te)
		        && ((!SelectionGuard.isProtected(te, margStart, margEnd, false)) || isFillEnabled));
		if (SelectionGuard.isProtected(te, margStart, margEnd, false) && !isFillEnabled) {
			pagectl.setStatusBit(1130, false);
		}

		pagectl.setStatusBit(507,
		        canModify(te, node) && editable);

		pagectl.setStatusBit(216, isRangeTail(inTable, te) && editable);

		// Only edit modes 1 and 3 touch bits 217 and 218; in other modes they keep their previous
		// values.
		if (singleRow) {
			pagectl.setStatusBit(217, (objType == 0) && outsideControl && canPasteHere(te, node, inTable));
			pagectl.setStatusBit(218,
			        inTable && !ContentControls.isLocked(te, true) && editable);
		}

		boolean blankCell = false;
		if (inTable && te != null && node != null && te.getMultiSelection() == null) {
			// At the table end offset the caret is moved back one so the lookup hits the last cell
			// rather than falling past it.
			long range = te.getCaret().getDot();
			if (range == node.getEnd())
				range--;
			blankCell = node.getCellAtOffset(range, te.getDocument()).isFull();
		}

		// Whole table selected and it contains a nested table
		boolean hasNestedChild = false;
		// Only a selection that runs exactly from the table start to the table end counts; the
		// document's table list is then searched for a nested table whose parent is this table,
		// and finding one disables bit 1123.
		if (inTable && node != null && aryRangeTable != null && aryRangeTable[0] == node.getStart() && aryRangeTable[aryRangeTable.length - 1] == node.getEnd()) {
			ArrayList tabDataList = TableHelper.getTableList(document);
			if (tabDataList != null) {
				for (int i = 0; i < tabDataList.size(); i++) {
					ShapeNode nd = (ShapeNode) tabDataList.get(i);
					if (nd.getAttributes().isNested() && nd.getParentNode() == node) {
						hasNestedChild = true;
						break;
					}
				}
			}
		}

		boolean deleteRowOrColumn = isRangeDeletable(te, inTable, node);

		pagectl.setStatusBit(220, deleteRowOrColumn && editable);
		// Actions 106 and 1140 additionally need the first selected pair to be non-empty.
		boolean partInOneCell = deleteRowOrColumn && aryRangeTable[0] != aryRangeTable[1];
		pen.getActionManager().setEnabled3(106, partInOneCell && editable);
		pen.getActionManager().setEnabled3(1140, partInOneCell && editable);

		pagectl.setStatusBit(209, deleteRowOrColumn);
		pagectl.setStatusBit(210, deleteRowOrColumn);
		pagectl.setStatusBit(211, deleteRowOrColumn);
		pagectl.setStatusBit(212, deleteRowOrColumn);
		pagectl.setStatusBit(213, deleteRowOrColumn);

		pagectl.setStatusBit(219, (isCellLocked(te, deleteRowOrColumn, node)) && editable);
		pagectl.setStatusBit(223, deleteRowOrColumn && editable);

		// Bit 221 is on whenever the document has no tables or the view type is not 5.
		pagectl.setStatusBit(221, !TableHelper.hasTables(te.getDocument()) || te.getViewType() != 5);

		boolean hasContent = isContentPresent(te);
		pagectl.setStatusBit(222, hasContent && editable);
		// Bits 1122 and 1123 accept any of the deletable, full-cell or row-oriented cases, but
		// 1123 ignores the full-cell case and is blocked by a nested child table.
		pagectl.setStatusBit(1122, (deleteRowOrColumn || blankCell || rowOriented) && hasContent && editable);
		pagectl.setStatusBit(1123, (deleteRowOrColumn || rowOriented) && hasContent && editable && !hasNestedChild);

		// One bit of the border mask per check state of the border menu
		int borderMask = computeBorderState(te);
		// Bits 0x001 to 0x040 map to check states 0 to 6 and bits 0x080 to 0x400 to states 8 to
		// 11; state 7 is never set here.
		pen.getActionManager().setSelectedState(507, 0, (0x001 & borderMask) != 0);
		pen.getActionManager().setSelectedState(507, 1, (0x002 & borderMask) != 0);
		pen.getActionManager().setSelectedState(507, 2, (0x004 & borderMask) != 0);
		pen.getActionManager().setSelectedState(507, 3, (0x008 & borderMask) != 0);
		pen.getActionManager().setSelectedState(507, 4, (0x010 & borderMask) != 0);
		pen.getActionManager().setSelectedState(507, 5, (0x020 & borderMask) != 0);
		pen.getActionManager().setSelectedState(507, 6, (0x040 & borderMask) != 0);
		pen.getActionManager().setSelectedState(507, 8, (0x080 & borderMask) != 0);
		pen.getActionManager().setSelectedState(507, 9, (0x100 & borderMask) != 0);
		pen.getActionManager().setSelectedState(507, 10, (0x200 & borderMask) != 0);
		pen.getActionManager().setSelectedState(507, 11, (0x400 & borderMask) != 0);

		long selStart3 = te.getSelectionStart();
		long selEnd3 = te.getSelectionEnd();
		// A non-empty selection that starts in a table cell and ends before that cell's end clears
		// hasContent, so the second border menu is not refreshed for partial cell text.
		if (hasContent) {
			ShapeNode table = TableHelper.getTableAt(selStart3, te.getDocument());
			if (table != null && table.getShapes() != null) {
				PageLayout cell = table.getCellAtOffset(selStart3, te.getDocument());
				if (selStart3 != selEnd3 && cell != null && selEnd3 < cell.getEnd()) {
					hasContent = false;
				}
			}
		}
		IToolbarInfo objectInfo = pen.getSelectionState().objectInfo;
		if (objectInfo != null) {
			int containJalsaLioType = objectInfo.getContainJalsaLioType();
			// Values above 1000 are reduced by 1100; action 934 is enabled when the result is zero
			// or below, so 1100 and 0 enable it while 1105 and 5 do not.
			if (containJalsaLioType > 1000) {
				containJalsaLioType -= 1100;
			}
			if (containJalsaLioType <= 0) {
				pen.getActionManager().setEnabled3(934, true);
			}
		}
		if (hasContent) {
			pen.getActionManager().setSelectedState(934, 0, (0x001 & borderMask) != 0);
			pen.getActionManager().setSelectedState(934, 1, (0x002 & borderMask) != 0);
			pen.getActionManager().setSelectedState(934, 2, (0x004 & borderMask) != 0);
			pen.getActionManager().setSelectedState(934, 3, (0x008 & borderMask) != 0);
			pen.getActionManager().setSelectedState(934, 4, (0x010 & borderMask) != 0);
			pen.getActionManager().setSelectedState(937, 5, (0x020 & borderMask) != 0);
			pen.getActionManager().setSelectedState(934, 6, (0x040 & borderMask) != 0);
			pen.getActionManager().setSelectedState(934, 8, (0x080 & borderMask) != 0);
			pen.getActionManager().setSelectedState(934, 9, (0x100 & borderMask) != 0);
			pen.getActionManager().setSelectedState(934, 10, (0x200 & borderMask) != 0);
			pen.getActionManager().setSelectedState(937, 11, (0x400 & borderMask) != 0);
		}
		// In active edit mode 1 the delete action 191 follows deleteEnabled, worked out from the
		// selection kind; in any other state canDeleteCell alone decides.
		if (pen.active && pen.editMode == 1) {
			if (toolbarType == 31) {
				TextContent textContent = ShapeTextUtil.findTextContent(te.getShapeMediator().getSelectedObjects());
				if (textContent.getStartOffset() - textContent.getEndOffset() > 1L) {
					deleteEnabled = false;
				}
			} else if (toolbarType != -1 && toolbarType != 4 && toolbarType != 5) {
				if (toolbarType == 33) {
					deleteEnabled = false;
				} else if (toolbarType == 29) {
					long[] tableRanges = te.getMultiSelection();
					boolean wholeRange = false;
					if (cachedOwners[0] != null && cachedBlocks[0] == null) {
						if (cachedOwners[0].getStart() == tableRanges[2]) {
							wholeRange = true;
						}
					} else if (cachedOwners[0] != null && cachedBlocks[0] != null && cachedOwners[0].getStart() == tableRanges[2]
					        && cachedBlocks[0].getEnd() == tableRanges[2 * (int) tableRanges[0] + 1]) {
						wholeRange = true;
					}
					if (wholeRange) {
						deleteEnabled = false;
					}
				} else if (toolbarType == 1 && getPendingStarts()[0] == null && getPendingEnds()[0] == null) {
					deleteEnabled = false;
				}
			} else {
				// For kinds -1, 4 and 5 the raw multi-selection decides: delete turns off unless
				// the selection is one pair of length 1 whose text ends with a carriage return and
				// whose end offset SelectionUtil leaves unchanged, or the first pair holds a
				// content control; a selected chart also turns it off.
				long[] tableRanges = te.getMultiSelection();
				ISolidObject[] solidArray = object.getSelectedObjects();
				boolean isChart = false;
				if (solidArray != null && solidArray.length >= 1 && solidArray[0].isChartType()) {
					isChart = true;
				}
				if (tableRanges != null && tableRanges.length > 0 && (tableRanges[0] != 1L || tableRanges[3] - tableRanges[2] != 1L
				        || !te.getSelectedText().endsWith("\r")
				        || SelectionUtil.adjustPosition(te, tableRanges[3]) != tableRanges[3])
				        && !ContentControls.containsControl(te, tableRanges[2], tableRanges[3])) {
					deleteEnabled = false;
				} else if (isChart) {
					deleteEnabled = false;
				}
			}
			pen.getActionManager().setEnabled3(191, deleteEnabled);
		} else {
			pen.getActionManager().setEnabled3(191, canDeleteCell(te));
		}
	}


    public static final int BORDER_TYPE_6 = 6;

    public static final int BORDER_TYPE_7 = 7;

    public static final int BORDER_TYPE_8 = 8;

    public static final int BORDER_TYPE_9 = 9;

    public static final int BORDER_TYPE_10 = 10;

    public static final int BORDER_TYPE_11 = 11;

    public static final int BORDER_TYPE_12 = 12;

    public static final int BORDER_TYPE_14 = 14;

    public static final int BORDER_TYPE_15 = 15;

    public static final int BORDER_TYPE_17 = 17;

    public static final int BORDER_TYPE_19 = 19;

    public static final int BORDER_TYPE_20 = 20;

    public static final int BORDER_TYPE_23 = 23;

    public static final int BORDER_TYPE_24 = 24;

    public static final int BORDER_TYPE_27 = 27;

    public static final int BORDER_TYPE_28 = 28;

    /**
     * 根据选中的表格对象，刷新表格相关的界面状态
     *
     * @param edit
     *            编辑器对象
     * @param obj
     *            选中的对象
     */
    public static void applyCellStyle(TextEditor edit, ISolidObject obj) {

        // Posts the toolbar state for a whole table selected as an object, so most bits are set to
        // fixed values instead of being derived from a text selection. The ranges come from the
        // table itself, and the same border-mask helpers used for text selections then set the
        // check states.
        AppContext2 editor = edit.getMainControl();
        if (editor == null)
            return;

        ShapeNode shapeNode = TableHelper.getTableOfObject(obj);
        if (shapeNode == null)
            return;

        // One pair per row of the table, in trimmed form, as produced by TableHelper.
        long[] range = TableHelper.getTableRanges(shapeNode);

        ShapeStateHandler invator = edit.getStateHandler();

        invator.setStatusBit(569, true);
        invator.setStatusBit(820, true);
        invator.setStatusBit(191, true);
        invator.setStatusBit(121, isInsertAllowed(edit));
        invator.setStatusBit(101, isSplitAllowed(edit));
        invator.setStatusBit(194, true);
        invator.setStatusBit(195, true);
        invator.setStatusBit(192, true);
        invator.setStatusBit(193, true);
        invator.setStatusBit(196, true);
        invator.setStatusBit(863, true);
        invator.setStatusBit(862, true);

        // State index 1 of action 820 disables bit 820; indexes 0, 2 and 3 enable it, and any
        // other value leaves it on from above.
        switch (editor.getActionManager().getStateIndex(820, -1)) {
        case 0:
            invator.setStatusBit(820, true);
            break;
        case 1:
            invator.setStatusBit(820, false);
            break;
        case 2:
            invator.setStatusBit(820, true);
            break;
        case 3:
            invator.setStatusBit(820, true);
            break;
        }

        invator.setStatusBit(197, true);
        invator.setStatusBit(199, true);
        invator.setStatusBit(198, true);
        invator.setStatusBit(200, true);
        invator.setStatusBit(201, false);
        invator.setStatusBit(203, false);
        invator.setStatusBit(202, false);
        invator.setStatusBit(204, false);
        invator.setStatusBit(207, true);

        editor.getOptions().colorSetting = resolveColor(edit, range, shapeNode);

        // Border modes 0 and 4 count as unset and select the even index currentIndex*2 on action
        // 568; other modes select currentIndex*2+1.
        byte borderMode = shapeNode.getCellAtOffset(range[0], edit.getDocument()).getCellFormat().getBorderMode();
        if (borderMode == 0 || borderMode == 4) {
            editor.getActionManager().setState(508, 0);
            editor.getActionManager().setState(568, editor.getOptions().currentIndex * 2);
        } else {
            editor.getActionManager().setState(508, 1);
            editor.getActionManager().setState(568, editor.getOptions().currentIndex * 2 + 1);
        }

        invator.setStatusBit(205, isRangeMergeable(edit, range, shapeNode, true));
        invator.setStatusBit(206, true);

        LineWidthManager model = LineWidthManager.getInstance();
        int borderType = model.getActiveTableIndex();

        // Bits 509 and 520 follow isRangeClear over every row pair; actions 521 and 522
        // additionally need an active table index other than -1.
        boolean isClear = isRangeClear(shapeNode, range);
        invator.setStatusBit(509, isClear);
        invator.setStatusBit(520, isClear);

        isClear = isClear ? (borderType != -1) : false;
        editor.getActionManager().setEnabled3(521, isClear);
        editor.getActionManager().setEnabled3(522, isClear);

        Color color = model.getActiveItem().getColor();
        editor.getActionManager().setProperty(522, 9, -1, color != null ? color : UIConstants.WINDOW_FONTCOLOR);
        editor.getActionManager().setLabel(520, model.getActiveItem());
        editor.getActionManager().setLabel(521, model.getActiveItem());

        isClear = true;
        editor.getActionManager().setEnabled3(568, isClear);

        if (isClear) {
            int index = computeTargetIndex(edit, shapeNode, range);
            editor.getActionManager().setSelectedIndex(508, index);
            editor.getActionManager().setSelectedState(568, -1, index == editor.getOptions().currentIndex);
            editor.getActionManager().setProperty(508, 8, 46, toBooleanFlag(edit, index));
        } else {
            editor.getActionManager().setSelectedState(508, -1, false);
            editor.getActionManager().setSelectedState(568, -1, false);
        }

        invator.setStatusBit(508, isClear);
        invator.setStatusBit(208, false);
        invator.setStatusBit(507, true);
        invator.setStatusBit(216, true);
        invator.setStatusBit(209, true);
        invator.setStatusBit(211, true);
        invator.setStatusBit(212, true);

        invator.setStatusBit(213, true);
        invator.setStatusBit(219, true);
        invator.setStatusBit(223, true);

        invator.setStatusBit(221, !TableHelper.hasTables(edit.getDocument()) || edit.getEditorType() != 5);

        boolean spacingEnabled = true;
        invator.setStatusBit(222, spacingEnabled);
        invator.setStatusBit(1122, spacingEnabled);
        invator.setStatusBit(1123, spacingEnabled);

        // The same mask computeBorderState would produce, taken over every row of the table
        // instead of the editor selection.
        int border = computeBorderMask(edit, shapeNode.getDocument(), shapeNode, range);

        // 按位设置边框按钮的选中状态
        editor.getActionManager().setSelectedState(507, 0, (border & 0x1) != 0);
        editor.getActionManager().setSelectedState(507, 1, (border & 0x2) != 0);
        editor.getActionManager().setSelectedState(507, 2, (border & 0x4) != 0);
        editor.getActionManager().setSelectedState(507, 3, (border & 0x8) != 0);
        editor.getActionManager().setSelectedState(507, 4, (border & 0x10) != 0);
        editor.getActionManager().setSelectedState(507, 5, (border & 0x20) != 0);
        editor.getActionManager().setSelectedState(507, 6, (border & 0x40) != 0);
        editor.getActionManager().setSelectedState(507, 8, (border & 0x80) != 0);
        editor.getActionManager().setSelectedState(507, 9, (border & 0x100) != 0);
        editor.getActionManager().setSelectedState(507, 10, (border & 0x200) != 0);
        editor.getActionManager().setSelectedState(507, 11, (border & 0x400) != 0);

        if (spacingEnabled) {
            editor.getActionManager().setSelectedState(934, 0, (border & 0x1) != 0);
            editor.getActionManager().setSelectedState(934, 1, (border & 0x2) != 0);
            editor.getActionManager().setSelectedState(934, 2, (border & 0x4) != 0);
            editor.getActionManager().setSelectedState(934, 3, (border & 0x8) != 0);
            editor.getActionManager().setSelectedState(934, 4, (border & 0x10) != 0);
            editor.getActionManager().setSelectedState(937, 5, (border & 0x20) != 0);
            editor.getActionManager().setSelectedState(934, 6, (border & 0x40) != 0);
            editor.getActionManager().setSelectedState(934, 8, (border & 0x80) != 0);
            editor.getActionManager().setSelectedState(934, 9, (border & 0x100) != 0);
            editor.getActionManager().setSelectedState(934, 10, (border & 0x200) != 0);
            editor.getActionManager().setSelectedState(937, 11, (border & 0x400) != 0);
        }
        editor.getActionManager().setEnabled3(191, true);

        // Finishes by refreshing the numeric text of actions 1122 and 1123 for the same rows.
        updateSpinnerText(editor, edit, range);
    }

    /**
     * 处理编辑框中的数值文字显示
     *
     * @param context
     *            AppContext对象
     * @param editor
     *            编辑器对象
     * @param range
     *            表格ranges数组
     */
    public static void updateSpinnerText(AppContext2 context, TextEditor editor, long[] range) {

        // Nothing is written until the context reports ready or when BorderApplier finds no span
        // for the ranges.
        if (!context.ready)
            return;

        ShapeAttributes tb = BorderApplier.buildTextSpan(editor, range);
        if (tb == null)
            return;

        int value = context.getDocConfig().getUnit();
        // Unit 2 shows one decimal place, every other unit two.
        int df = (value == 2 ? 1 : 2);
        String unitStr = DlgUtility.getUnitName(value);
        float tmp = tb.getOpacity();
        // Grid level 1 shows an empty field; otherwise the opacity value is converted to the
        // document unit and rounded to hundredths, so 1.2345 becomes 1.23 before the unit name is
        // appended.
        if (tb.getGridLevel() == 1) {
            context.getActionManager().setProperty(1122, 7, 1, "");
        } else {
            tmp = Math.round(DlgUtility.fromUnit(tmp, value) * 100.0F) / 100.0F;
            context.getActionManager().setProperty(1122, 7, 1, new StringBuilder()
                    .append(ESpinner.toString(df, tmp)).append(unitStr).toString());
        }

        tmp = tb.getOffsetX();
        // The same rule for action 1123, driven by the span's space width and its x offset.
        if (tb.getSpaceWidth() == 1) {
            context.getActionManager().setProperty(1123, 7, 2, "");
        } else {
            tmp = Math.round(DlgUtility.fromUnit(tmp, value) * 100.0F) / 100.0F;
            context.getActionManager().setProperty(1123, 7, 2, new StringBuilder()
                    .append(ESpinner.toString(df, tmp)).append(unitStr).toString());
        }

    }

    /**
     * 判断当前选区能否进行单元格操作
     *
     * @param editor
     *            编辑器对象
     * @param singleCell
     *            是否按单元格判断
     * @param shape
     *            表格对象
     * @return boolean
     */
    public static boolean isCellLocked(TextEditor editor, boolean singleCell, ShapeNode shape) {
        // Type bits of the caret offset; together with the comment-range test they make the answer
        // false before any cell is examined.
        long viewMode = BitMaskUtil.getTypeBits(editor.getCaret().getDot());

        CommentSorter chain = (CommentSorter) editor.getDocument().getHandler(3);
        boolean editing = (chain != null && chain.isInCommentRange(editor.getCaret().getDot()))
                || viewMode == 3458764513820540928L || viewMode == 4611686018427387904L;
        if (editing)
            return false;

        // In the single-cell case a plain caret asks whether its cell is not isVisible, one
        // selected pair asks the same of its first cell, and several pairs fall back to
        // isRangeClear.
        if (singleCell) {
            if (editor.getContentHolder() == null) {
                return !shape.getCellAtOffset(editor.getCaret().getDot(), editor.getDocument()).isVisible();
            }
            long[] range = getSelectionRanges(editor);
            if (range.length == 2) {
                return !shape.getCellAtOffset(range[0], editor.getDocument()).isVisible();
            }
            return isRangeClear(shape, range);
        }
        return isSelectionEditable(editor);
    }

    private static boolean isSelectionEditable(TextEditor editor) {
        // Only view mode 1 qualifies, and only raw selections with at most one pair.
        if (editor.getMainControl().viewMode != 1)
            return false;
        long[] combination = editor.getCurrentRanges();
        if (combination[0] > 1L)
            return false;
        long viewMode = BitMaskUtil.getTypeBits(combination[2]);
        if (viewMode == 3458764513820540928L || viewMode == 4611686018427387904L)
            return false;
        // Offsets at or above this constant are looked up as objects, and an object of type 23
        // blocks the selection.
        boolean simpleSelection = combination[2] >= 5764607523034234880L;
        DocumentModel document = editor.getDocument();
        if (simpleSelection) {
            ISolidObject ir = BorderUtil.getObjectAt(document, combination[2]);
            if (ir != null && ir.getObjectType() == 23)
                return false;
        }
        return true;
    }

    /**
     * Builds the border check mask for the editor selection: 0 when canModify refuses or when the
     * first offset is not in a table with shapes. Full-range mode expands the selection to its
     * block; a selection that leaves one top-level table is normalized by BorderHelper. When both
     * ends then lie in the same top-level table, BorderHelper supplies the border block to
     * measure.
     */
    public static int computeBorderState(TextEditor document) {
        if (!canModify(document, null))
            return 0;
        boolean isFull = document.usesFullRange();
        long[] range = getSelectionRanges(document);

        DocumentModel local = document.getDocument();
        ShapeNode shape = TableHelper.getTableAt(range[0], local);
        if (shape == null || shape.getShapes() == null)
            return 0;
        ShapeNode table = shape;
        if (isFull) {
            range = BorderHelper.expandToBlock(document, true);
        } else if (isSameObjectAt(local, range[0], range[range.length - 1])) {
            // 属于同一个对象
        } else {
            range = BorderHelper.normalizeRanges(document);
        }

        // range有可能已经变化，重新判断
        if (isSameObjectAt(local, range[0], range[range.length - 1])) {
            table = BorderHelper.findBorderBlock(local, range);
        }

        return computeBorderMask(document, local, table, range);

    }

    /**
     * Returns a bit mask telling which border groups of the ranges already use the active line
     * style and width, or 0 without a context or without a chosen style. Each side check in this
     * class answers one group, and the two span checks are merged before the bits are assembled.
     */
    public static int computeBorderMask(TextEditor page, DocumentModel model, ShapeNode shape, long[] range) {
        AppContext2 context = page.getMainControl();
        if (context == null)
            return 0;
        boolean inthidden = context.viewMode == 1 || context.viewMode == 3;
        CellStyle defStyle = shape.getDefaultFormat().getStyle();
        // A caret pair [p, p] is widened to [p, p+1] in the caller's array, so the end-1 lookups
        // below land inside the cell.
        range[1] = range[0] == range[1] ? range[1] + 1 : range[1];
        // View modes 1 and 3 compare against the selected width and position; other modes use the
        // active width and table index. An index of -1 becomes -2 and makes the mask 0.
        float val = inthidden ? LineWidthManager.getInstance().getWidth() : LineWidthManager.getInstance().getActiveWidth();
        int type = inthidden ? LineWidthManager.getInstance().getSelectedPosition() : LineWidthManager.getInstance().getActiveTableIndex();
        type = type == -1 ? -2 : type;
        if (type == -2)
            return 0;
        boolean top_bod = allTopEdgesMatch(model, shape, range, type, val, defStyle);
        boolean bod_bod = allBottomEdgesMatch(model, shape, range, type, val, defStyle);
        boolean left_bod = allRowStartsMatch(model, shape, range, type, val, defStyle);
        boolean right_bod = allRightEdgesMatch(model, shape, range, type, val, defStyle);
        boolean ROW_BOD = allInnerAMatch(model, shape, range, type, val, defStyle);
        boolean COL_BOD = allInnerXMatch(model, shape, range, type, val, defStyle);
        int v_code = classifyVerticalSpan(model, shape, range, type, val, defStyle);// 纵向范围内边框是否一样
        int h_code = classifyHorizontalSpan(model, shape, range, type, val, defStyle);// 横向范围内边框是否一样
        // 结果为2时由另一方向的结果决定
        switch (v_code) {
        case 0:
            v_code = 0;
            break;
        case 1:
            v_code = 1;
            break;
        case 2:
            v_code = h_code == 1 ? 1 : 0;
            break;
        default:
            v_code = 0;
            break;
        }
        switch (h_code) {
        case 0:
            h_code = 0;
            break;
        case 1:
            h_code = 1;
            break;
        case 2:
            h_code = v_code == 1 ? 1 : 0;
            break;
        default:
            h_code = 0;
            break;
        }
        // 0x1 all four outer sides, 0x2 outer sides plus both span codes, 0x4 top, 0x8 left, 0x10
        // lines between blocks, 0x20 inner style, 0x40 both span codes, 0x80 bottom, 0x100 right,
        // 0x200 lines between cells of a block, 0x400 cross style.
        int format = 0;
        if (top_bod && bod_bod && left_bod && right_bod)
            format |= 0x1;
        if (top_bod && bod_bod && left_bod && right_bod && (v_code != 0 && h_code != 0))
            format |= 0x2;
        if (top_bod)
            format |= 0x4;
        if (left_bod)
            format |= 0x8;
        if (v_code != 0)
            format |= 0x10;
        if (ROW_BOD)
            format |= 0x20;
        if (v_code != 0 && h_code != 0)
            format |= 0x40;
        if (bod_bod)
            format |= 0x80;
        if (right_bod)
            format |= 0x100;
        if (h_code != 0)
            format |= 0x200;
        if (COL_BOD)
            format |= 0x400;
        return format;
    }

    /*
     * 判断顶部边框是否一样
     */
    private static boolean allTopEdgesMatch(DocumentModel model, ShapeNode shape, long[] range, int type, float val, CellStyle defStyle) {
        long startPos = range[0];
        long endOffset = range[1];
        PageLayout node = shape.getCellAtOffset(startPos, model);
        if (node == null)
            return false;
        PageLayout end = shape.getCellAtOffset(endOffset - 1, model);
        if (end == null)
            return false;
        // Cells are walked by column index within the start cell's row, from the start cell to the
        // cell holding end-1.
        int start_pos = node.getIndex();
        int end_pos = end.getIndex();
        // When that last cell is isVisible the walk stops one column earlier.
        if (end.isVisible()) {
            end_pos -= 1;// 最后一个非MergeSpan
        }
        int depth = node.getRange().getDepth();
        for (int i = start_pos; i <= end_pos; i++) {
            PageLayout child = shape.getCellAt(depth, i);
            if (child == null)
                return false;
            // isFull cells are skipped, so a row of only such cells matches.
            if (child.isFull())
                continue;
            CellStyle base = child.getCellFormat().getStyle();
            int style = base.topStyle;
            float width = base.topWidth;
            // Style -1 means inherited. Document type 14 treats that as a mismatch; otherwise the
            // first row takes the table's top default and any other row the default horizontal
            // line.
            if (style == -1) {
                if (model.getDocType() == 14)
                    return false;
                boolean value = child.getRange().getDepth() == 0;
                style = value ? defStyle.topStyle : defStyle.defaultHStyle;
                width = value ? defStyle.topWidth : defStyle.defaultHWidth;
            }
            // Width is compared with exact float equality against the active width.
            if (!(style == type && width == val)) {
                return false;
            }

        }
        return true;
    }

    // 判断每个区域首格的左边框是否一样
    private static boolean allRowStartsMatch(DocumentModel model, ShapeNode shape, long[] range, int type, float val, CellStyle defStyle) {
        int size = range.length;
        PageLayout node;
        for (int i = 0; i < size; i += 2) {
            long startPos = range[i];
            node = shape.getCellAtOffset(startPos, model);
            if (node == null)
                return false;
            // isFull and isVisible first cells are skipped and count as matching.
            if (node.isFull() || node.isVisible()) {
                continue;
            }
            CellStyle base = node.getCellFormat().getStyle();
            int style = base.leftStyle;
            float width = base.leftWidth;
            if (style == -1) {
                if (model.getDocType() == 14)
                    return false;
                // An inherited style in column index 0 takes the table's left default; other
                // columns take the default vertical line.
                boolean value = node.getIndex() == 0;
                style = value ? defStyle.leftStyle : defStyle.defaultVStyle;
                width = value ? defStyle.leftWidth : defStyle.defaultVWidth;
            }
            if (!(style == type && width == val)) {
                return false;
            }
        }
        return true;
    }

    // 判断底部边框是否一样
    private static boolean allBottomEdgesMatch(DocumentModel model, ShapeNode shape, long[] range, int type, float val, CellStyle defStyle) {
        PageLayout node;
        int size = range.length;
        long startPos = range[size - 2];
        long endOffset = range[size - 1];
        node = shape.getCellAtOffset(startPos, model);
        if (node == null)
            return false;
        PageLayout end = shape.getCellAtOffset(endOffset - 1, model);
        if (end == null)
            return false;
        int start_pos = node.getIndex();
        int end_pos = end.getIndex();
        if (end.isVisible()) {
            end_pos -= 1;// 最后一个非MergeSpan
        }
        int depth = node.getRange().getDepth();
        for (int i = start_pos; i <= end_pos; i++) {
            PageLayout child = shape.getCellAt(depth, i);
            if (child == null)
                return false;
            if (child.isFull())
                continue;
            CellStyle base = child.getCellFormat().getStyle();
            int style = base.bottomStyle;
            float width = base.bottomWidth;

            if (style == -1) {
                if (model.getDocType() == 14)
                    return false;
                // An inherited style in the table's last row takes the bottom default; other rows
                // take the default horizontal line.
                boolean value = child.getRange().getDepth() == shape.getRowCount() - 1;
                style = value ? defStyle.bottomStyle : defStyle.defaultHStyle;
                width = value ? defStyle.bottomWidth : defStyle.defaultHWidth;
            }
            if (!(style == type && width == val)) {
                return false;
            }
        }
        return true;
    }

    // 判断最右列
    private static boolean allRightEdgesMatch(DocumentModel model, ShapeNode shape, long[] range, int type, float val, CellStyle defStyle) {
        int size = range.length;
        PageLayout node;
        for (int i = 1; i < size; i += 2) {
            long pos = range[i] - 1;
            node = shape.getCellAtOffset(pos, model);
            if (node == null)
                return false;
            if (node.isFull()) {
                continue;
            }
            // An isVisible last cell hands the check to the previous cell; with no previous cell
            // the group fails.
            if (node.isVisible()) {
                node = node.getPrevious();
            }
            if (node == null)
                return false;
            CellStyle base = node.getCellFormat().getStyle();
            int style = base.rightStyle;
            float width = base.rightWidth;
            if (style == -1) {
                if (model.getDocType() == 14)
                    return false;
                // The index comparison chooses between the table's right default and the default
                // vertical line for an inherited style.
                boolean value = node.getIndex() == node.getRange().getIndex() - 2;
                style = value ? defStyle.rightStyle : defStyle.defaultVStyle;
                width = value ? defStyle.rightWidth : defStyle.defaultVWidth;
            }
            if (!(style == type && width == val)) {
                return false;
            }
        }
        return true;
    }

    // 判断当前选择的是不是一个纵向范围内边框
    private static int classifyVerticalSpan(DocumentModel model, ShapeNode shape, long[] range, int type, float val, CellStyle defStyle) {
        int size = range.length;
        if (size == 2)
            return 2; // 只有一个块的选择方式
        // 检查除最后一个区域外各区域的底线
        for (int k = 0; k < size - 2; k += 2) {
            PageLayout start = shape.getCellAtOffset(range[k], model);
            if (start == null)
                return 0;
            PageLayout end = shape.getCellAtOffset(range[k + 1] - 1, model);
            if (end == null)
                return 0;
            int depth = start.getRange().getDepth();
            int start_pos = start.getIndex();
            int end_pos = end.getIndex();
            if (end.isVisible()) {
                end_pos -= 1;// 最后一个非MergeSpan
            }
            for (int i = start_pos; i <= end_pos; i++) {
                PageLayout node = shape.getCellAt(depth, (int) i);
                if (node == null)
                    return 0;
                if (node.isFull()) // 空单元格跳过
                    continue;
                CellStyle base = node.getCellFormat().getStyle();
                int style = base.bottomStyle;
                float width = base.bottomWidth;

                if (style == -1) {
                    // Inherited styles always fall back to the default horizontal line here, with
                    // no document-type or outer-row special case.
                    style = defStyle.defaultHStyle;
                    width = defStyle.defaultHWidth;
                }
                if (!(style == type && width == val)) {
                    return 0;
                }
            }
        }

        // 检查除第一个区域外各区域的顶线
        for (int k = 2; k < size; k += 2) {
            PageLayout start = shape.getCellAtOffset(range[k], model);
            if (start == null)
                return 0;
            PageLayout end = shape.getCellAtOffset(range[k + 1] - 1, model);
            if (end == null)
                return 0;
            int depth = start.getRange().getDepth();
            int start_pos = start.getIndex();
            int end_pos = end.getIndex();
            if (end.isVisible()) {
                end_pos -= 1;// 最后一个非MergeSpan
            }
            for (int i = start_pos; i <= end_pos; i++) {
                PageLayout node = shape.getCellAt(depth, (int) i);
                if (node == null)
                    return 0;
                if (node.isFull()) // 空单元格跳过
                    continue;
                CellStyle base = node.getCellFormat().getStyle();
                int style = base.topStyle;
                float width = base.topWidth;
                if (style == -1) {
                    style = defStyle.defaultHStyle;
                    width = defStyle.defaultHWidth;
                }
                if (!(style == type && width == val)) {
                    return 0;
                }
            }
        }
        return 1;
    }

    // 判断当前选择的是不是一个横向范围内边框
    private static int classifyHorizontalSpan(DocumentModel model, ShapeNode shape, long[] range, int type, float val, CellStyle defStyle) {
        int size = range.length;
        boolean isSplite = false; // 是否存在包含多个单元格的区域
        for (int k = 0; k < size; k += 2) {
            long startPos = range[k];
            PageLayout start = shape.getCellAtOffset(startPos, model);
            if (start == null)
                return 0;
            int depth = start.getRange().getDepth();
            long endOffset = range[k + 1];
            PageLayout end = shape.getCellAtOffset(endOffset - 1, model);
            if (end == null)
                return 0;
            int start_pos = start.getIndex();
            int end_pos = end.getIndex();
            if (end.isVisible()) {
                end_pos -= 1;// 最后一个非MergeSpan
            }
            // A pair whose first and last columns coincide, after the isVisible adjustment, has no
            // inner line and is skipped.
            if (start_pos == end_pos) { // 只有一个单元格
                continue;
            }
            isSplite = true;

            for (int i = start_pos; i < end_pos; i++) {
                PageLayout node = shape.getCellAt(depth, (int) i);
                if (node == null)
                    return 0;
                if (node.isFull()) // 空单元格跳过
                    continue;
                CellStyle base = node.getCellFormat().getStyle();
                int style = base.rightStyle;
                float width = base.rightWidth;
                if (style == -1) {
                    style = defStyle.defaultVStyle;
                    width = defStyle.defaultVWidth;
                }
                if (!(style == type && width == val)) {
                    return 0;
                }
            }

            for (int i = start_pos + 1; i <= end_pos; i++) {
                PageLayout node = shape.getCellAt(depth, (int) i);
                if (node == null)
                    return 0;
                if (node.isFull()) // 空单元格跳过
                    continue;
                CellStyle base = node.getCellFormat().getStyle();
                int style = base.leftStyle;
                float width = base.leftWidth;
                if (style == -1) {
                    style = defStyle.defaultVStyle;
                    width = defStyle.defaultVWidth;
                }
                if (!(style == type && width == val)) {
                    return 0;
                }
            }
        }
        return isSplite ? 1 : 2;
    }

    // 判断所选单元格的inner边框是否一样
    private static boolean allInnerAMatch(DocumentModel model, ShapeNode shape, long[] range, int type, float val, CellStyle defStyle) {
        PageLayout node;
        int size = range.length;
        long startPos;
        long endOffset;
        int start_pos;
        int end_pos;
        int depth;
        for (int i = 0; i < size; i += 2) {
            startPos = range[i];
            node = shape.getCellAtOffset(startPos, model);
            if (node == null)
                return false;
            depth = node.getRange().getDepth();
            endOffset = range[i + 1];
            PageLayout end = shape.getCellAtOffset(endOffset - 1, model);
            if (end == null)
                return false;
            start_pos = node.getIndex();
            end_pos = end.getIndex();
            if (end.isVisible()) {
                end_pos -= 1;// 最后一个非MergeSpan
            }
            for (int k = start_pos; k <= end_pos; k++) {
                PageLayout child = shape.getCellAt(depth, k);
                if (child == null)
                    return false;
                if (child.isFull())
                    continue;
                CellStyle base = child.getCellFormat().getStyle();
                int style = base.innerStyle;
                float width = base.innerWidth;

                if (style == -1) {
                    style = defStyle.innerStyle;
                    width = defStyle.innerWidth;
                }
                if (!(style == type && width == val)) {
                    return false;
                }
            }
        }
        return true;
    }

    // 判断所选单元格的cross边框是否一样
    private static boolean allInnerXMatch(DocumentModel model, ShapeNode shape, long[] range, int type, float val, CellStyle defStyle) {
        PageLayout node;
        int size = range.length;
        long startPos;
        long endOffset;
        int start_pos;
        int end_pos;
        int depth;
        for (int i = 0; i < size; i += 2) {
            startPos = range[i];
            node = shape.getCellAtOffset(startPos, model);
            if (node == null)
                return false;
            depth = node.getRange().getDepth();
            endOffset = range[i + 1];
            PageLayout end = shape.getCellAtOffset(endOffset - 1, model);
            if (end == null)
                return false;
            start_pos = node.getIndex();
            end_pos = end.getIndex();
            if (end.isVisible()) {
                end_pos -= 1;// 最后一个非MergeSpan
            }
            for (int k = start_pos; k <= end_pos; k++) {
                PageLayout child = shape.getCellAt(depth, k);
                if (child == null)
                    return false;
                if (child.isFull())
                    continue;
                CellStyle base = child.getCellFormat().getStyle();
                int style = base.crossStyle;
                float width = base.crossWidth;

                if (style == -1) {
                    style = defStyle.crossStyle;
                    width = defStyle.crossWidth;
                }
                if (!(style == type && width == val)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static float scaleFactor;

    public static byte borderMode;

    /**
     * True when border and table commands may act on the selection. A protected editor defers to
     * isContentPresent. Otherwise the owning table (anchor, or the one found for the selection)
     * needs an unlocked cursor flow, the selected pairs must pass isRangeClear, and the table at
     * the selection start must pass isRangeEditable.
     */
    public static boolean canModify(TextEditor editor, app.layout.page.ShapeNode anchor) {
        if (!TableHelper.hasTables(editor.getModel())) {
            return false;
        }
        if (editor.isProtected()) {
            return isContentPresent(editor);
        }
        long[] bounds = getSelectionRanges(editor);
        var frame = anchor != null ? anchor : findTable(editor.getModel(), bounds[0], bounds[bounds.length - 1]);
        if (frame == null) {
            return false;
        }
        var flow = CursorFinder.findCursor(frame, editor);
        if (flow == null || flow.isLocked()) {
            return false;
        }
        if (!isRangeClear(frame, bounds)) {
            return false;
        }
        return isRangeEditable(editor);
    }

    /**
     * True when the selection can have rows or columns deleted: for a caret, the cell under it
     * must not be a sentinel; for a single pair, the first cell must not be a sentinel and,
     * outside edit mode 1, classifyEditAction in mode 2 must not report 1; several pairs defer to
     * isRangeClear.
     */
    public static boolean isRangeDeletable(TextEditor editor, boolean active, app.layout.page.ShapeNode anchor) {
        if (!active) {
            return false;
        }
        if (editor == null || anchor == null) {
            return false;
        }

        if (editor.getSelections() == null) {
            long pos = editor.getCaret().getDot();
            // A caret at the table end offset is moved back one so the lookup finds the last cell.
            if (pos == anchor.getEnd()) {
                pos -= 1;
            }
            var pl = anchor.getCellAtOffset(pos, editor.getModel());
            if (pl.isSentinel()) {
                return false;
            }
            return true;
        }

        long[] bounds = getSelectionRanges(editor);
        if (bounds == null) {
            return false;
        }
        if (bounds.length == 2) {
            // Mode 2 also stores the result in the editor's table state.
            var target = classifyEditAction(editor, (byte) 2);
            var pl = anchor.getCellAtOffset(bounds[0], editor.getModel());
            if (editor.getMainControl() != null && editor.getMainControl().editMode == 1) {
                if (pl.isSentinel()) {
                    return false;
                }
                return true;
            }

            return !pl.isSentinel() && target != 1;
        }
        return isRangeClear(anchor, bounds);
    }

    /**
     * For a caret, tells whether its row starts with a sentinel cell; for a raw selection, true
     * only when the rows of the first start, of the last end and every row between them all start
     * with a sentinel cell.
     */
    public static boolean isRangeEmpty(TextEditor editor, app.layout.page.ShapeNode anchor) {
        long[] bounds = editor.getSelections();
        if (bounds == null) {
            long pos = editor.getCaret().getDot();
            if (pos == anchor.getEnd()) {
                pos -= 1;
            }
            return anchor.getRowAtOffset(pos, editor.getModel()).getFirstPage().isSentinel();
        }
        var start = anchor.getRowAtOffset(bounds[2], editor.getModel());

        // The last row is found from the final exclusive end minus one, read at raw index
        // 2*count+1.
        var end = anchor.getRowAtOffset(bounds[2 * (int) bounds[0] + 1] - 1, editor.getModel());
        if (start.getFirstPage().isSentinel() && end.getFirstPage().isSentinel()) {
            int i = start.getPosition() + 1;
            int e = end.getPosition() - 1;
            for (; i <= e; i++) {
                if (!anchor.getRowAt(i).getFirstPage().isSentinel()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True when the row at pos is the first row, starts with a sentinel cell, or follows a row
     * that starts with one; false whenever active is false.
     */
    public static boolean isAtBoundary(TextEditor editor, boolean active, app.layout.page.ShapeNode anchor, long pos) {
        if (!active) {
            return false;
        }
        var container = anchor.getRowAtOffset(pos, editor.getModel());

        int depth = container.getPosition();
        if (depth == 0 || container.getFirstPage().isSentinel()) {
            return true;
        }
        var prev = anchor.getRowAt(depth - 1);
        if (prev.getFirstPage().isSentinel()) {
            return true;
        }
        return false;
    }

    /**
     * Decides whether the selected cells form a rectangle that can be merged. Protected editors,
     * null ranges and an empty first pair fail at once. The start cell's row bounds top and
     * bottom; the selection's right edge must line up with real cell edges, the left edges of the
     * blocks must agree, and every later block must start on the same bottom row and end at the
     * same right edge.
     */
    public static boolean isRangeMergeable(TextEditor editor, long[] bounds, app.layout.page.ShapeNode frame, boolean check) {
        if (editor.isProtected()) {
            return false;
        }

        if (bounds == null) {
            return false;
        }
        if (bounds[0] == bounds[1]) {
            return false;
        }

        // A missing table is looked up from the last selected offset only when check is false.
        if (frame == null && !check) {
            frame = TableHelper.getTableAt(bounds[bounds.length - 1] - 1, editor.getModel());
        }
        if (frame == null || frame.getShapes() == null) {
            return false;
        }

        if (frame.containsOffset(bounds[0])) {
            // Only several pairs, or one pair running past the first cell's end, are considered; a
            // selection inside one cell ends with false.
            if (bounds.length != 2 || frame.getCellAtOffset(bounds[0], editor.getModel()).getEndPos() < bounds[1]) {
                final var startPl = frame.getCellAtOffset(bounds[0], editor.getModel());
                if (startPl.isSentinel()) {
                    return false;
                }
                final var endPl = frame.getCellAtOffset(bounds[1] - 1, editor.getModel());

                // A single pair covering a cell plus the following sentinel is refused when the
                // start cell is isVisible or the editor type is 14.
                if (startPl.getNext() == endPl && endPl.isSentinel() && bounds.length == 2 && startPl.isVisible()) {
                    return false;
                }

                if (startPl.getNext() == endPl && endPl.isSentinel() && bounds.length == 2 && editor.getEditorType() == 14) {
                    return false;
                }
                final int top = startPl.getRange().getTop();
                final int bottom = startPl.getRange().getBottom();

                // A sentinel end is replaced by the cell before it, so pl is always a real cell.
                final var pl = endPl.isSentinel() ? endPl.getPrevious() : endPl;
                final int endTop = pl.getRange().getTop();
                final int right = pl.getRange().getRight();

                // Start and end cells must share their top row, or the first block is not one row
                // of a rectangle.
                if (top != endTop) {
                    return false;
                }

                // tmpPl is the last real cell of the last pair; its left and right columns give
                // endAfter and endBefore.
                var tmpPl = frame.getCellAtOffset(bounds[bounds.length - 1] - 1, editor.getModel());
                if (tmpPl.isSentinel()) {
                    tmpPl = tmpPl.getPrevious();
                }
                final int endAfter = tmpPl.getRange().getLeft();
                final int endBefore = tmpPl.getRange().getRight();

                // With right=3 and endBefore=5 the check fails at once; with right=5 and
                // endBefore=3 the loop walks forward through cells whose right column is 4 and
                // then 5, and fails as soon as a cell passes 5 or the row runs out.
                if (right < endBefore) {
                    return false;
                } else if (right > endBefore) {
                    // Walk forward until a cell's right edge lines up with the selection's right edge
                    tmpPl = tmpPl.getNext();
                    if ((tmpPl == null) || tmpPl.isSentinel()) {
                        return false;
                    }
                    int currRight = tmpPl.getRange().getRight();
                    if (currRight > right) {
                        return false;
                    }
                    for (; currRight <= right && currRight != right; ) {
                        tmpPl = tmpPl.getNext();
                        if ((tmpPl == null) || tmpPl.isSentinel()) {
                            return false;
                        }
                        if (tmpPl.getRange().getRight() > right) {
                            return false;
                        }
                        currRight = tmpPl.getRange().getRight();
                    }
                }
                if (startPl.isVisible()) {
                    if (startPl.getRange().getLeft() > endAfter) {
                        return false;
                    }
                }
                if (pl.isVisible()) {
                    if (pl.getRange().getLeft() > endAfter) {
                        return false;
                    }
                }

                // Any isVisible cell after the start cell, up to pl, makes the block unmergeable.
                var cellPl = startPl;
                for (; cellPl != pl; ) {
                    cellPl = cellPl.getNext();
                    if (cellPl.isVisible()) {
                        return false;
                    } else if (cellPl.isVisible()) {
                        if (cellPl.getRange().getLeft() > endAfter) {
                            return false;
                        }
                    }
                }
                // Walks back through the cells before the last cell for as long as they reach at
                // least the start cell's bottom row; each must start at the left column endAfter,
                // and the walk ends on the cell whose bottom equals that row.
                var currEnd = tmpPl.getPrevious();
                for (; Objects.nonNull(currEnd) && currEnd.getRange().getBottom() >= bottom; ) {
                    if (currEnd.isVisible()) {
                        if (currEnd.getParent().getRange().getLeft() != endAfter) {
                            return false;
                        }

                    } else if (currEnd.getRange().getLeft() != endAfter) {
                        return false;
                    }
                    if (currEnd.getRange().getBottom() == bottom) {
                        break;
                    } else {
                        currEnd = currEnd.getPrevious();
                        if (currEnd == null || currEnd.getRange().getBottom() < bottom) {
                            return false;
                        }
                    }
                }
                final int size = bounds.length;
                // Each later pair must begin on the same bottom row (directly, or through an
                // isVisible previous cell that reaches it) and end at the same right column or
                // just before an isVisible cell.
                for (int i = 2; i < size; i += 2) {
                    var pl1stCell = frame.getCellAtOffset(bounds[i], editor.getModel());
                    if (pl1stCell.getRange().getBottom() != bottom) {
                        pl1stCell = pl1stCell.getPrevious();
                        if (pl1stCell == null || !pl1stCell.isVisible()) {
                            return false;
                        }
                        if (pl1stCell.isVisible()) {
                            if (pl1stCell.getRange().getBottom() < bottom) {
                                return false;
                            }
                        }
                    }

                    // A one-offset pair on a sentinel fails; on a cell that is not isVisible it is
                    // accepted without the right-edge test.
                    if (bounds[i + 1] - bounds[i] == 1) {
                        if (pl1stCell.isSentinel()) {
                            return false;
                        } else {
                            if (!pl1stCell.isVisible()) {
                                continue;
                            }
                        }

                    }

                    var plLastCell = frame.getCellAtOffset(bounds[i + 1] - 1, editor.getModel());
                    if (plLastCell == null) {
                        continue;
                    }

                    if (plLastCell.isSentinel()) {
                        plLastCell = plLastCell.getPrevious();
                    }
                    if (plLastCell.getRange().getRight() == right) {
                        continue;
                    } else {
                        final var nextCell = plLastCell.getNext();
                        if (nextCell == null || !nextCell.isVisible()) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Posts the state of action 820 (0, 1, 2 or 3) from the kind of table selection and may also
     * tag the selection layer with a mode code. When editing, the selection layer's mode is used,
     * or a fresh analysis when no action table exists; otherwise classifyEditAction in mode 1
     * supplies the kind.
     */
    public static void updateToolbarState(TextEditor editor, boolean editing) {
        AppContext2 accessor = editor.getMainControl();
        if (accessor == null) {
            return;
        }
        enabled = true;
        int actionType;
        if (editing) {
            if (editor.getActionInfo() == null || editor.getSelectionLayer() == null) {
                actionType = -1;
            } else {
                actionType = editor.getSelectionLayer().getMode();
            }

        } else {
            actionType = classifyEditAction(editor, (byte) 1);
        }
        if (editing && actionType == -1) {
            ISolidObject[] objs = editor.getShapeMediator().getSelectedObjects();
            // With objects selected and no action table, the state is always posted as 0. A single
            // JalsaLio selection first tags the action target with code 31.
            if (editor.getContentHolder() == null && (objs != null)) {
                // A single JalsaLio object, directly or as the selected child of a group, tags the
                // layer with mode 31.
                JalsaLioData jalsaLio = getTableObject(objs);
                if (jalsaLio != null && editor.getSelectionLayer() != null) {
                    editor.getSelectionLayer().setMode(31);
                }
                accessor.getActionManager().setState(820, 0);
                return;
            }
            if (editor.getSelections() == null) {
                app.layout.page.ShapeNode frame = null;
                if (TableHelper.hasTables(editor.getModel())) {
                    // With no multi-selection, the table is looked up just before the start of the
                    // caret's paragraph.
                    frame = TableHelper.getTableAt(EditorHelper.findParagraphStart(editor.getModel(), editor.getCaret().getDot(), -2) - 1, editor.getModel());
                }
                if (frame == null) {
                    if (editor.getActionInfo() != null) {
                        editor.getSelectionLayer().setMode(28);
                    }
                    accessor.getActionManager().setState(820, 0);
                    return;
                }
                boolean draw = false;
                // A leaf of kind 66 at nesting depth 1 to 3 under the caret leaves action 820
                // untouched; otherwise a grouped table posts 0 with mode 32 and a plain table
                // posts 2 with mode 30.
                IGMLayout root = LayoutUtils.findLeafNode(editor, editor.getCaret().getDot(), false);
                if (root != null && root.getNodeKind() == 66) {
                    int cellLevel = editor.getModel().getEditor().getDepth(root.getData());
                    if (cellLevel > 0 && cellLevel < 4) {
                        draw = true;
                    }
                }
                if (!draw) {
                    if (frame.isGrouped()) {
                        editor.getSelectionLayer().setMode(32);
                        accessor.getActionManager().setState(820, 0);
                        return;
                    } else {
                        editor.getSelectionLayer().setMode(30);
                        accessor.getActionManager().setState(820, 2);
                        return;
                    }
                }
                return;
            }
            // A multi-selection is judged by the tables cached by the last compareObjectRange
            // call: none posts 0 with mode -1, only an end table posts 0 with mode 33 when it ends
            // at the last selected end (28 otherwise), and a start table posts 2 with mode 29.
            if ((cachedOwners == null) && (cachedBlocks == null)) {
                if (editor.getSelectionLayer() != null) {
                    editor.getSelectionLayer().setMode(-1);
                }
                accessor.getActionManager().setState(820, 0);
                return;
            } else if (cachedOwners[0] == null && cachedBlocks[0] != null) {
                long[] rng = editor.getSelections();

                if (cachedBlocks[0].getEnd() == rng[2 * (int) rng[0] + 1]) {
                    editor.getSelectionLayer().setMode(33);
                } else {
                    editor.getSelectionLayer().setMode(28);
                }
                accessor.getActionManager().setState(820, 0);
                return;
            } else if (cachedOwners[0] != null && cachedBlocks[0] == null) {
                if (editor.getSelectionLayer() != null) {
                    editor.getSelectionLayer().setMode(29);
                }
                accessor.getActionManager().setState(820, 2);
                return;
            } else if (cachedOwners[0] != null && cachedBlocks[0] != null) {
                if (editor.getSelectionLayer() != null) {
                    editor.getSelectionLayer().setMode(29);
                }
                accessor.getActionManager().setState(820, 2);
                return;
            } else {
                accessor.getActionManager().setState(820, 0);
                return;
            }
        }
        // Kinds 0, 4 and 5 post 0, kind 2 posts 2, kind 3 posts 3, and kinds 6 to 10 post 1; any
        // other kind, -1 included, posts nothing.
        if (actionType == 4 || actionType == 0 || actionType == 5) {
            accessor.getActionManager().setState(820, 0);
            return;
        } else if (actionType == 2) {
            accessor.getActionManager().setState(820, 2);
            return;
        } else if (actionType == 3) {
            accessor.getActionManager().setState(820, 3);
            return;
        } else if (actionType == 6 || actionType == 10 || actionType == 8 || actionType == 7 || actionType == 9) {
            accessor.getActionManager().setState(820, 1);
            return;
        } else if (actionType == 1) {
            // Kind 1 posts 1 only while no canvas, auto shape, text box, ink mark or function
            // graph is selected.
            if ((accessor.getSelectionState().selectCanvas == -1) &&
                    (accessor.getSelectionState().selectAutoShape == -1) &&
                    (accessor.getSelectionState().selectTextBox == -1) &&
                    (accessor.getSelectionState().selectInkMark == -1) &&
                    (accessor.getSelectionState().selectFunctionGraph == -1)) {
                accessor.getActionManager().setState(820, 1);
                return;
            } else {
                accessor.getActionManager().setState(820, 0);
                return;
            }
        }

    }

    /**
     * Returns the JalsaLio data of a single selected object, looking through a group of type 22 to
     * its selected children, or null for anything else.
     */
    private static JalsaLioData getTableObject(ISolidObject[] objs) {
        if (objs.length != 1) {
            return null;
        }
        if (objs[0].getObjectType() == 22) {
            objs = game.commonkit.ShapeObjectUtils.getSelectedChildren(objs);
        }
        if (objs != null && (objs[0].getDataByPointer() instanceof JalsaLioData)) {
            return (JalsaLioData) objs[0].getDataByPointer();
        }
        return null;
    }

    /**
     * True unless the selection start is in a table cell that blocks splitting. A sentinel start
     * cell always blocks; a caret never does; a selection that leaves the table, or stays in one
     * cell without covering the whole table, does not block either.
     */
    public static boolean isSplitAllowed(TextEditor editor) {
        long start = editor.getSelectionStart();
        long end = editor.getSelectionEnd();

        if (!TableHelper.hasTables(editor.getModel())) {
            return true;
        }

        app.layout.page.ShapeNode frame = TableHelper.getTableAt(start, editor.getModel());
        if (frame == null) {
            return true;
        }

        app.layout.page.PageLayout pl;
        if (!(pl = frame.getCellAtOffset(start, editor.getModel())).isSentinel()) {
            if (start == end) {
                return true;
            } else {
                if (start < frame.getStart() || end > frame.getEnd())
                    return true;
                else if ((start != frame.getStart() || end != frame.getEnd())
                        && pl == frame.getCellAtOffset(end - 1, editor.getModel())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Edit mode 2 and documents without tables always allow insertion; otherwise the editor must
     * be unprotected and the start must be outside any table or in a cell that is neither a
     * sentinel nor blank-styled.
     */
    private static boolean isInsertAllowed(TextEditor editor) {

        if (editor.getMainControl().editMode == 2) {
            return true;
        }
        long start = editor.getSelectionStart();
        if (!TableHelper.hasTables(editor.getModel())) {
            return true;
        }
        app.layout.page.ShapeNode frame = TableHelper.getTableAt(start, editor.getModel());
        if (!editor.isProtected() && (frame == null || (!frame.getCellAtOffset(start, editor.getModel()).isSentinel() && !frame.getCellAtOffset(start, editor.getModel()).getTextStyle().isBlank()))) {
            return true;
        }
        return false;
    }

    /**
     * In edit modes 1 and 3 a cell refuses when it is a sentinel or blank-styled, when style index
     * 5 comes with alignment 1 to 3, or when the selection layer is in mode 10; a start and end in
     * different objects also refuse. Other edit modes return true whenever the editor is
     * unprotected and has a context.
     */
    private static boolean canDeleteCell(TextEditor editor) {
        long start = editor.getSelectionStart();
        long end = editor.getSelectionEnd();
        var dm = editor.getModel();
        if (editor.isProtected()) {
            return false;
        }
        AppContext2 accessor = editor.getMainControl();
        if (accessor == null) {
            return false;
        }
        if (accessor.editMode == 1 || accessor.editMode == 3) {
            if (TableHelper.hasTables(dm)) {
                app.layout.page.ShapeNode frame = TableHelper.getTableAt(start, dm);
                if (frame != null && frame.getShapes() != null) {
                    app.layout.page.PageLayout pl = frame.getCellAtOffset(start, dm);
                    app.layout.page.TextStyle style = pl.getTextStyle();
                    if (pl.isSentinel() || style.isBlank()) {
                        return false;
                    }
                    if (EditorHelper.getStyleIndex(start) == 5) {
                        if ((style.getAlignment() > 0) && (style.getAlignment() < 4)) {
                            return false;
                        }
                    }
                    int type;
                    if (editor.getSelectionLayer() != null) {
                        type = editor.getSelectionLayer().getMode();
                    } else {
                        type = -1;
                    }
                    if (type == 10) {
                        return false;
                    }
                }
            }

            if (dm.getObjectIdAt(start) != dm.getObjectIdAt(end)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same tests as canDeleteCell, except that with style index 5 only alignments 2 and 3 refuse.
     */
    private static boolean canInsertCell(TextEditor editor) {
        long start = editor.getSelectionStart();
        long end = editor.getSelectionEnd();

        var dm = editor.getModel();
        if (editor.isProtected()) {
            return false;
        }
        AppContext2 accessor = editor.getMainControl();
        if (accessor == null) {
            return false;
        }
        if (accessor.editMode == 1 || accessor.editMode == 3) {
            if (TableHelper.hasTables(dm)) {
                app.layout.page.ShapeNode frame = TableHelper.getTableAt(start, dm);
                if (frame != null && frame.getShapes() != null) {
                    app.layout.page.PageLayout pl = frame.getCellAtOffset(start, dm);
                    app.layout.page.TextStyle style = pl.getTextStyle();
                    if (pl.isSentinel() || style.isBlank()) {
                        return false;
                    }
                    if (EditorHelper.getStyleIndex(start) == 5) {
                        if ((style.getAlignment() > 1) && (style.getAlignment() < 4)) {
                            return false;
                        }
                    }
                    int type;
                    if (editor.getSelectionLayer() != null) {
                        type = editor.getSelectionLayer().getMode();
                    } else {
                        type = -1;
                    }
                    if (type == 10) {
                        return false;
                    }
                }
            }
            if (dm.getObjectIdAt(start) != dm.getObjectIdAt(end)) {
                return false;
            }
        }

        return true;
    }

    /**
     * True when the selection lies in table content the editor may work on: a table with an
     * unlocked cursor flow bound to it. A caret, a single pair and several pairs each find that
     * table differently below.
     */
    public static boolean isContentPresent(TextEditor editor) {

        var dm = editor.getModel();
        if (!TableHelper.hasTables(dm)) {
            return false;
        }

        app.layout.page.ShapeNode frame;

        final long[] bounds = getSelectionRanges(editor);
        long start = bounds[0];
        int size = bounds.length;

        // First start equal to last end: a caret inside a table with shapes.
        if (start == bounds[size - 1]) {
            frame = TableHelper.getTableAt(start, dm);
            if (frame == null || frame.getShapes() == null) {
                return false;
            }
            var flow = CursorFinder.findCursor(frame, editor);
            if (flow == null || flow.isLocked() || flow.getFrameAttr() != frame) {
                return false;
            }
            return true;
        }

        // A single pair needs the same top-level table at its start and at its last offset; the
        // owning table from findTable then provides the flow.
        if (size == 2) {
            frame = TableHelper.findTopTable(bounds[0], dm);
            if (frame == null) {
                return false;
            }
            var frame1 = TableHelper.findTopTable(bounds[1] - 1, dm);
            if (frame1 == null) {
                return false;
            }
            if (frame == frame1) {
                app.layout.page.ShapeNode container = findTable(dm, bounds[0], bounds[1]);
                var flow = CursorFinder.findCursor(container, editor);
                if (flow == null || flow.isLocked() || flow.getFrameAttr() != container) {
                    return false;
                }
                return true;
            }
            return false;
        }

        // Every pair's last offset must lie in a table that also contains the pair's start. The
        // inner loop skips pairs that start before that table's end, so consecutive pairs in one
        // table need one lookup.
        for (int i = 0; i < size; i += 2) {
            frame = TableHelper.getTableAt(bounds[i + 1] - 1L, dm);
            if (frame == null || !frame.containsOffset(bounds[i])) {
                return false;
            }
            long tableEnd = frame.getEnd();
            while (i + 2 < size && bounds[i + 2] < tableEnd) {
                i = i + 2;
            }
        }
        frame = findTable(dm, editor.getSelectionStart(), editor.getSelectionEnd());
        if (frame == null) {
            return false;
        }
        var flow = CursorFinder.findCursor(frame, editor);
        if (flow == null || flow.isLocked() || flow.getFrameAttr() != frame) {
            return false;
        }
        return true;
    }

    /**
     * Protected editors defer to isContentPresent; otherwise the table at the selection start
     * needs an unlocked cursor flow bound to it.
     */
    private static boolean isRangeEditable(TextEditor editor) {
        if (editor.isProtected()) {
            return isContentPresent(editor);
        }
        if (!TableHelper.hasTables(editor.getModel())) {
            return false;
        }
        app.layout.page.ShapeNode frame = TableHelper.getTableAt(editor.getSelectionStart(), editor.getModel());
        if (frame == null) {
            return false;
        }

        var flow = CursorFinder.findCursor(frame, editor);
        if (flow == null || flow.isLocked() || flow.getFrameAttr() != frame) {
            return false;
        }
        return true;
    }

    /**
     * Tells whether the selection is a place a paste into the table may go. A caret needs exactly
     * one selected, not-editing object with data; the range must hold something Searcher finds,
     * stay in one object, and avoid depth-1 linked cells. getBorderState then decides by selection
     * kind.
     */
    private static boolean canPasteHere(TextEditor editor, app.layout.page.ShapeNode anchor, boolean flag) {
        if (editor.isProtected()) {
            return false;
        }
        final long[] bounds = getSelectionRanges(editor);
        if (bounds[1] == bounds[0]) {
            var objs = editor.getShapeMediator().getSelectedObjects();
            if (objs == null || objs.length != 1 || !objs[0].isSelected() || objs[0].isEditing() || objs[0].getDataByPointer() == null) {
                return false;
            }
        }

        if (Searcher.findInRange(editor.getModel(), bounds[0], bounds[1] - bounds[0]) == null) {
            return false;
        }

        if (editor.getModel().getObjectIdAt(bounds[0]) != editor.getModel().getObjectIdAt(bounds[1])) {
            return false;
        }

        if (isLinkedCell(editor.getEditorType(), bounds[0])) {
            if (editor.getModel().getEditor().getDepth(editor.getModel().getObjectIdAt(bounds[0])) == 1) {
                return false;
            }
        }

        int type = getBorderState(editor);
        // Kinds 8, -1, 4, 17 and 1 are accepted when there is no table or when flag is set, as
        // long as the start cell is not hidden.
        if (type == 8 || type == -1 || type == 4 || type == 17 || type == 1) {
            if (anchor == null || flag) {
                if (isCellHidden(editor, bounds[0])) {
                    return false;
                }
                return true;
            }
            return false;
        } else if (type == 3 && anchor != null && flag) {
            app.layout.page.PageLayout pl = anchor.getCellAtOffset(bounds[0], editor.getModel());
            if (pl.getStartPos() == bounds[0] && pl.getEndPos() == bounds[bounds.length - 1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for editor types in group G whose offset carries exactly this type-bit value.
     */
    private static boolean isLinkedCell(int code, long pos) {
        if (EditorHelper.isGroupG(code)) {
            if (BitMaskUtil.getTypeBits(pos) == 5764607523034234880L) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when ok is set and the selection start is at or after the start of its table and sits
     * in a cell that is neither a sentinel nor hidden.
     */
    private static boolean isRangeTail(boolean ok, TextEditor editor) {
        if (!ok) {
            return false;
        }
        long[] bounds = getSelectionRanges(editor);
        long start = bounds[0];
        long end = bounds[bounds.length - 1];

        var dm = editor.getModel();
        if (!TableHelper.hasTables(dm)) {
            return false;
        }

        app.layout.page.ShapeNode frame;

        // A non-empty selection finds its table from the last selected offset, a caret from its
        // own offset.
        if (start != end) {
            frame = TableHelper.getTableAt(end - 1L, dm);
        } else {
            frame = TableHelper.getTableAt(start, dm);
        }
        if (frame == null || start < frame.getStart() || frame.getCellAtOffset(start, dm).isSentinel()) {
            return false;
        }

        if (frame.getCellAtOffset(start, dm).isHidden()) {
            return false;
        }
        return true;
    }

    /**
     * TRUE only when the code matches the selection layer's current code; -1 and a missing layer
     * both give FALSE.
     */
    private static Object toBooleanFlag(TextEditor editor, int code) {
        if (code == -1) {
            return Boolean.FALSE;
        }
        if (editor.getSelectionLayer() != null && code == editor.getSelectionLayer().getCurrentCode()) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Works out which of the nine 3x3 indexes lookupBorderIndex assigns to the selection, or -1
     * when the selected text or cells disagree. The format id and direction of the leaf at the
     * selection start and the alignment of the first cell are the reference; every run or cell in
     * the selection must yield the same adjusted format and style index.
     */
    private static int computeTargetIndex(TextEditor tc, app.layout.page.ShapeNode tbl, long[] csPos) {
        int result = -1;

        DocumentModel dm = tc.getModel();
        int csLen = csPos.length;
        long selectStart = csPos[0];
        long selectEnd = csPos[csPos.length - 1];
        CellFormat cf = dm.getEditor();
        app.layout.page.PageLayout pl = tbl.getCellAtOffset(selectStart, dm);
        app.layout.page.TextStyle ts = null;
        byte aligns = tbl.getCellAtOffset(csPos[0], tbl.getDocument()).getTextStyle().getAlignment();
        int rows = cf.getDirection(dm.getLeafElement(selectStart));
        int styleIndex = -1;

        int format = cf.getFormatId(dm.getLeafElement(selectStart));


        // Single pair: inside one cell, or across cells of one row.
        if (csLen == 2) {
            if (pl.getEndPos() >= selectEnd) {

                int level = pl.getTextStyle().getLevel();
                if (selectStart != selectEnd) {
                    TextRun next = dm.getLeafElement(selectStart);
                    // Inside one cell, each following run's format id, mirrored by
                    // adjustBorderForRun when its direction differs, must equal the start format;
                    // the first mismatch returns -1.
                    for (long nextStart = next.getNextOffset(dm); (nextStart < selectEnd); ) {
                        next = dm.getLeafElement(nextStart);
                        if (format != adjustBorderForRun(next, cf, rows, cf.getFormatId(next))) {
                            return result;
                        }
                        nextStart = next.getNextOffset(dm);
                    }

                    styleIndex = adjustForEdgeType(pl.getTextStyle(), level);
                    result = lookupBorderIndex(format, styleIndex, aligns, rows);
                    return result;
                }
                styleIndex = adjustForEdgeType(pl.getTextStyle(), level);
                result = lookupBorderIndex(format, styleIndex, aligns, rows);
                return result;
            }

            int level = pl.getTextStyle().getLevel();
            styleIndex = adjustForEdgeType(pl.getTextStyle(), level);
            app.layout.page.PageLayout plNext = tbl.getCellAtOffset(selectEnd - 1L, dm);
            int rowIndex = plNext.getParentNode().getDepth();
            if (plNext.isSentinel()) {
                plNext = plNext.getPrevious();
            }
            // A pair ending in its own start cell uses that cell alone: a cell with a span count
            // of 1 uses the start format directly, otherwise checkTopologyBorders must confirm it.
            if (plNext == pl) {
                if (pl.getSpanCount() == 1) {
                    result = lookupBorderIndex(format, styleIndex, aligns, rows);
                } else {
                    int format1 = checkTopologyBorders(pl, cf, rows, format);
                    if (format1 == -1) {
                        return result;
                    }
                    result = lookupBorderIndex(format1, styleIndex, aligns, rows);
                }
                return result;
            }
            int startCol = pl.getColumnIndex();
            int endCol = plNext.getColumnIndex();
            int col;

            // Cells to the right of the start, up to the end column, that are not isVisible must
            // all give the start cell's style index.
            for (col = startCol + 1; col <= endCol; col++) {

                if (!tbl.getCellAt(rowIndex, col).isVisible()) {

                    ts = tbl.getCellAt(rowIndex, col).getTextStyle();
                    int styles = adjustForEdgeType(ts, ts.getLevel());
                    if (styles != styleIndex) {
                        return result;
                    }
                }
            }
            // The start cell's runs and nested tables must confirm the format, and every later
            // cell in the row must agree with that result.
            int format1 = checkTopologyBorders(pl, cf, rows, format);
            if (format1 == -1) {
                return result;
            }

            for (col = startCol + 1; col <= endCol; col++) {
                if (!tbl.getCellAt(rowIndex, col).isVisible()) {
                    int format2 = checkTopologyBorders(tbl.getCellAt(rowIndex, col), cf, rows, format1);
                    if (format1 != format2) {
                        return result;
                    }
                }

            }
            result = lookupBorderIndex(format1, styleIndex, aligns, rows);
            return result;
        }
        // Several pairs are checked one by one with the same rules.
        int csPosIndent = csLen / 2;

        for (int csIdx = 0; csIdx < csPosIndent; csIdx++) {
            long start = csPos[2 * csIdx];
            long end = csPos[csIdx * 2 + 1] - 1L;
            app.layout.page.PageLayout start_pl = tbl.getCellAtOffset(start, dm);
            app.layout.page.PageLayout end_pl = tbl.getCellAtOffset(end, dm);
            int row = start_pl.getParentNode().getDepth();
            int cell1 = start_pl.getColumnIndex();
            if (end_pl.isSentinel()) {
                end_pl = end_pl.getPrevious();
                if (end_pl == null) {
                    continue;
                }
            }
            int cell2 = end_pl.getColumnIndex();


            int level = start_pl.getTextStyle().getLevel();
            styleIndex = adjustForEdgeType(start_pl.getTextStyle(), level);
            int col;


            for (col = cell1 + 1; col <= cell2; col++) {
                if (!tbl.getCellAt(row, col).isVisible()) {
                    ts = tbl.getCellAt(row, col).getTextStyle();
                    int styles = adjustForEdgeType(ts, ts.getLevel());
                    if (styles != styleIndex) {
                        return result;
                    }
                }
            }
            int format1;
            if (csIdx == 0) {
                // The first pair may fail outright; later pairs must reproduce the format found so
                // far.
                format1 = checkTopologyBorders(start_pl, cf, rows, format);
                if (format1 == -1) {
                    return result;
                }
            } else {
                format1 = checkTopologyBorders(start_pl, cf, rows, format);
                if (format != format1) {
                    return result;
                }
            }
            // The first range's result becomes the reference for all later ranges
            format = format1;

            for (col = cell1 + 1; col <= cell2; col++) {
                if (!tbl.getCellAt(row, col).isVisible()) {
                    int format2 = checkTopologyBorders(tbl.getCellAt(row, col), cf, rows, format1);
                    if (format1 != format2) {
                        return result;
                    }
                }
            }

        }
        result = lookupBorderIndex(format, styleIndex, aligns, rows);
        return result;
    }

    public static final byte SELECT_CELL = 0;

    public static final byte SELECT_ROW = 1;

    public static final byte SELECT_COLUMN = 2;

    public static boolean borderEnabled = true;

    public static Bounds mbWhole;

    public static BasicStroke cell2RangePaths = new BasicStroke(3.0F);

    public static Rectangle selectionRect;

    public static float offsetX;

    public static float offsetY;

    public static boolean[] borderFlags;

    public static boolean oppoAttrFlag = true;

    public static boolean updateEnabled = true;

    public static boolean repaintEnabled = true;

    public static byte selectType;

    public static long[] cachedRuns2 = new long[2];

    /**
     * Returns defaultBorder when every run of the cell with a nonzero level, and every non-full
     * cell of every nested table at any depth, yields that same format after direction mirroring;
     * returns -1 at the first difference.
     */
    private static int checkTopologyBorders(PageLayout cell, CellFormat attrs, int index, int defaultBorder) {
        ArrayList runs = cell.getTextRuns();
        for (int i = runs.size() - 1; i >= 0; i--) {
            if (((TextRun) runs.get(i)).getLevel(cell.getModel()) != 0
                    && defaultBorder != adjustBorderForRun((TextRun) runs.get(i), attrs, index, attrs.getFormatId((CellRef) runs.get(i)))) {
                return -1;
            }
        }
        if (cell.hasTables()) {
            ArrayList children = cell.getItems();
            for (int i = children.size() - 1; i >= 0; i--) {
                int rowCount = ((ShapeNode) children.get(i)).getRowsSize();
                for (int j = 0; j < rowCount; j++) {
                    ContainerNode r = ((ShapeNode) children.get(i)).getRowAt(j);
                    // the last child of a row is not a cell
                    int cellCount = r.getEntryCount() - 1;
                    for (int x = 0; x < cellCount; x++) {
                        PageLayout child = r.getChild(x);
                        if (!child.isFull() && defaultBorder != checkTopologyBorders(child, attrs, index, defaultBorder)) {
                            return -1;
                        }
                    }
                }
            }
            return defaultBorder;
        }
        return defaultBorder;
    }

    // Maps a border side and position to an index of a 3x3 grid, or -1.
    private static int lookupBorderIndex(int mask, int x, byte index, int attrId) {
        // Alignment 0 or 4 lays the indexes out by x first (x=1 with mask 1 gives 4), other
        // alignments by mask first (alignment 1, direction 0, x=2, mask 3 gives 2). Direction 0
        // and other directions order the masks differently, and a mask with no row, such as 0 for
        // alignment 0 in direction 0, gives -1.
        if (ShapeUtil.isSimpleLayout()) {
            return lookupBorderIndexSimple(mask,x,index);
        }
        boolean isIndex = index == 0 || index == 4;
        boolean firstAttr = attrId == 0;
        if (isIndex) {
            if (firstAttr){
                if (x == 0) {
                    if (mask == 3) return 0;
                    if (mask == 1) return 1;
                    if (mask == 2) return 2;
                }else if (x == 1) {
                    if (mask == 3) return 3;
                    if (mask == 1) return 4;
                    if (mask == 2) return 5;
                }else{
                    if (mask == 3) return 6;
                    if (mask == 1) return 7;
                    if (mask == 2) return 8;
                }
            }else{
                if (x == 0) {
                    if (mask == 0) return 0;
                    if (mask == 1) return 1;
                    if (mask == 3) return 2;
                }else if (x == 1) {
                    if (mask == 0) return 3;
                    if (mask == 1) return 4;
                    if (mask == 3) return 5;
                }else{
                    if (mask == 0) return 6;
                    if (mask == 1) return 7;
                    if (mask == 3) return 8;
                }
            }
        }else{
            if (firstAttr){
                if (x == 0) {
                    if (mask == 3) return 0;
                    if (mask == 1) return 3;
                    if (mask == 2 || mask == 0) return 6;
                }else if (x == 1) {
                    if (mask == 3) return 1;
                    if (mask == 1) return 4;
                    if (mask == 2 || mask == 0) return 7;
                }else{
                    if (mask == 3) return 2;
                    if (mask == 1) return 5;
                    if (mask == 2 || mask == 0) return 8;
                }
            }else{
                if (x == 0) {
                    if (mask == 3) return 6;
                    if (mask == 2 || mask == 0) return 0;
                    if (mask == 1) return 3;
                }else if (x == 1) {
                    if (mask == 3) return 7;
                    if (mask == 2 || mask == 0) return 1;
                    if (mask == 1) return 4;
                }else{
                    if (mask == 3) return 8;
                    if (mask == 2 || mask == 0) return 2;
                    if (mask == 1) return 5;
                }
            }
        }
        return -1;
    }

    /**
     * Grid lookup used when ShapeUtil reports a simple layout. Alignment 0 or 4 gives 3*x plus the
     * mask, for masks 0 to 2. Other alignments put mask 2 with alignment 2, or mask 0 with
     * alignment 1 or 3, in the top row, mask 1 in the middle and remaining masks 0 or 2 in the
     * bottom row, so alignment 2, mask 0, x=0 gives 6.
     */
    private static int lookupBorderIndexSimple(int mask, int x, byte index) {
        boolean isIndex = index == 0 || index == 4;
        if (isIndex) {
            if (x == 0) {
                if (mask == 0) return 0;
                if (mask == 1) return 1;
                if (mask == 2) return 2;
            }else if (x == 1) {
                if (mask == 0) return 3;
                if (mask == 1) return 4;
                if (mask == 2) return 5;
            }else{
                if (mask == 0) return 6;
                if (mask == 1) return 7;
                if (mask == 2) return 8;
            }
        }else{
            if (x == 0) {
                if (mask == 2 && index == 2 || mask == 0 && (index == 3 || index == 1)) return 0;
                if (mask == 1) return 3;
                if (mask == 2 || mask == 0) return 6;
            }else if (x == 1) {
                if (mask == 2 && index == 2 || mask == 0 && (index == 3 || index == 1)) return 1;
                if (mask == 1) return 4;
                if (mask == 2 || mask == 0) return 7;
            }else{
                if (mask == 2 && index == 2 || mask == 0 && (index == 3 || index == 1)) return 2;
                if (mask == 1) return 5;
                if (mask == 2 || mask == 0) return 8;
            }
        }
        return -1;
    }

    /**
     * When the run's direction differs from attrId, swaps border codes 0 and 2 and leaves any other
     * code unchanged.
     */
    protected static int adjustBorderForRun(TextRun run, CellFormat attrs, int attrId, int defaultBorder) {
        if (attrs.getDirection(run) == attrId)
            return defaultBorder;
        if (defaultBorder == 0)
            defaultBorder = 2;
        else if (defaultBorder == 2) defaultBorder = 0;
        return defaultBorder;
    }

    /**
     * Alignments 1 and 3 mirror the level: 2 becomes 0, 1 stays 1 and any other value becomes 2,
     * so 0 and 5 both give 2. Other alignments return the level unchanged.
     */
    private static int adjustForEdgeType(TextStyle cs, int t) {
        byte vectorCode = cs.getAlignment();
        if (vectorCode == 1 || vectorCode == 3)
            if (t != 1) return ((t == 2) ? 0 : 2);
        return t;
    }

    /**
     * Returns the color shared by the selected cells, or the placeholder held in property 9 of
     * action 522 when they differ or a cell's selection type is -2. Only the first start/end pair
     * is examined.
     */
    private static Object resolveColor(TextEditor tc, long[] positions, ShapeNode table) {
        AppContext2 context = tc.getContext();
        if (table != null) {
            if (positions[0] == positions[1]) {
                if (table == null) return context.getActionManager().getProperty(522,9);
                if (table.getCellAtOffset(positions[0], tc.getDocument()).getTextStyle().getSelection().type == -2)
                    return context.getActionManager().getProperty(522,9);
                return table.getCellAtOffset(positions[0], tc.getDocument()).getTextStyle().getSelection().color;
            }else{
                if (table == null) return context.getActionManager().getProperty(522,9);
                PageLayout startCell = table.getCellAtOffset(positions[0], tc.getDocument());
                // A pair within one cell yields that cell's color only when it starts at the cell
                // start and its end equals the cell end minus one.
                if (startCell.contains(positions[1])) {
                    if (startCell.getTextStyle().getSelection().type == -2)
                        return context.getActionManager().getProperty(522,9);
                    if (startCell.getStart() != positions[0] || startCell.getEnd() - 1L !=positions[1])
                        return context.getActionManager().getProperty(522,9);
                    return startCell.getTextStyle().getSelection().color;
                }
                // Across cells the first and last cells, stepping back from an isVisible end cell,
                // must share a color, and so must every cell between them in the start row.
                startCell = table.getCellAtOffset(positions[0], tc.getDocument());
                PageLayout endCell = table.getCellAtOffset(positions[1] - 1L, tc.getDocument());
                if (endCell.isVisible())
                    endCell = endCell.getPrevious();
                CellStyle attrs = startCell.getTextStyle().getSelection();
                if (attrs.type == -2)
                    return context.getActionManager().getProperty(522,9);
                Color firstColor = attrs.color;
                if (endCell == null)
                    return firstColor;
                attrs = endCell.getTextStyle().getSelection();
                if (attrs.type == -2)
                    return context.getActionManager().getProperty(522,9);
                boolean flag = DlgUtility.sameColor(firstColor, attrs.colorValue);
                if (!flag)
                    return context.getActionManager().getProperty(522,9);
                int startIndex = startCell.getIndex() + 1;
                int endIndex = endCell.getIndex() - 1;
                int row = startCell.getParent().getIndex();
                for (int i = startIndex; i <= endIndex; i++) {
                    PageLayout ref = table.getCellAt(row, i);
                    attrs = ref.getTextStyle().getSelection();
                    if (attrs.type == -2 || !DlgUtility.sameColor(firstColor, attrs.colorValue))
                        return context.getActionManager().getProperty(522,9);
                }
                return firstColor;
            }
        }else{
            // With no table the result is null when the current line item has no value, otherwise
            // the placeholder.
            return LineWidthManager.getInstance().getCurrentItem().getValue() == null ? (Object) null : context.getActionManager().getProperty(522,9);
        }
    }

    /**
     * Block selections never allow drawing. A caret or a range within one cell needs a cell that
     * is neither hidden nor isVisible; ranges across cells need isContinuousRange, and several
     * pairs also need isRangeClear.
     */
    private static boolean canDrawBorder(TextEditor tc, long[] positions, ShapeNode table) {
        if (!tc.isBlockSelection()) {
            if (positions[0] == positions[1]) {
                PageLayout cell = table.getCellAtOffset(positions[0], tc.getDocument());
                return !(cell.getTextStyle().isHidden() || cell.isVisible());
            }else{
                PageLayout cell = table.getCellAtOffset(positions[0], tc.getDocument());
                if (cell.getEnd() >= positions[positions.length - 1]) {
                    return !(cell.getTextStyle().isHidden() || cell.isVisible());
                }else{
                    boolean ok = isContinuousRange(table, positions);
                    if (ok)
                        if (positions.length == 2)
                            return true;
                        else
                            return isRangeClear(table, positions);
                    return ok;
                }
            }
        }else{
            return false;
        }
    }

    /**
     * Walks the pairs from last to first; no cell from a pair's start through the cell at its end
     * minus one, reached with getNext, may be hidden.
     */
    public static boolean isContinuousRange(ShapeNode table, long[] positions) {
        for (int i = positions.length - 1; i > 0; i -= 2) {
            PageLayout startCell = table.getCellAtOffset(positions[i - 1], table.getDocument());
            PageLayout endCell = table.getCellAtOffset(positions[i] - 1L, table.getDocument());
            if (startCell == null || endCell == null)
                return false;
            if (startCell.getTextStyle().isHidden() || endCell.getTextStyle().isHidden())
                return false;
            int startIndex = startCell.getIndex() + 1;
            int endIndex = endCell.getIndex() - 1;
            for (int j = startIndex; j <= endIndex; j++) {
                startCell = startCell.getNext();
                if (startCell.getTextStyle().isHidden())
                    return false;
            }
        }
        return true;
    }

    /**
     * For a caret, true when its cell is not isVisible, after stepping back from the table end.
     * For a raw selection, true when no pair starts in an isVisible cell; pairs are read from
     * index 2*count downward.
     */
    private static boolean isLastCellBlank(TextEditor tc, ShapeNode table) {
        long[] positions = tc.getSelections();
        if (positions == null) {
            long pos = tc.getCaret().getDot();
            if (pos == table.getEnd())
                pos--; 
            return table.getCellAtOffset(pos, tc.getDocument()).isVisible() ? false : true;
        }
        for (int i = (int) positions[0]; i > 0; i--) {
            if (table.getCellAtOffset(positions[2 * i], tc.getDocument()).isVisible())
                return false;
        }
        return true;
    }

    /**
     * False outside a table and for a missing cell; otherwise the cell's hidden flag.
     */
    public static boolean isCellHidden(TextEditor tc, long pos) {
        PageLayout cell;
        ShapeNode table = TableHelper.getTableAt(pos, tc.getDocument());
        if (table == null)
            return false;
        cell = table.getCellAtOffset(pos, tc.getDocument());
        if (cell == null)
            return false;
        if (cell.getTextStyle().isHidden())
            return true;
        return false;
    }

    /**
     * Last offset inside the cell at pos, one before its end, or -1 when pos is not in a table.
     */
    public static long getRangeEnd(TextEditor tc, long pos) {
        ShapeNode table = TableHelper.getTableAt(pos, tc.getDocument());
        if (table == null)
            return -1L;
        PageLayout cell = table.getCellAtOffset(pos, tc.getDocument());
        return cell.getEnd() - 1L;
    }

    /**
     * False when there is no table, the table has no border info, or no cell is found at pos.
     */
    public static boolean hasBorderAt(TextEditor tc, long pos) {
        ShapeNode table;
        DocumentModel model = tc.getDocument();
        table = TableHelper.getTableAt(pos, model);
        if (table == null || table.getBorderInfo() == null)
            return false;
        PageLayout cell = table.getCellAtOffset(pos, model);
        if (cell == null)
            return false;
        return cell.getTextStyle().hasBorder();
    }

    // Classifies the current selection inside tables; -1 when there is no table.
    public static int getBorderState(TextEditor tc) {
        if (!TableHelper.hasTables(tc.getDocument()))
            return -1;
        int pageNum = tc.getSelectionState().getType();
        if (pageNum == 2 || pageNum == 3 || pageNum == 4 || pageNum == 10)
            return pageNum;

        DocumentModel model = tc.getDocument();
        ShapeNode o2 = null;

        if (tc.getSelections() == null) {
            ShapeNode o = TableHelper.getTableAt(tc.getSelectionStart(), model);
            return o == null ? -1 : 0;
        }else{
            long[] positions = null;
            int index;
            if (tc.isBlockSelection()) {
                positions = tc.getCaret().getBlockRanges();
            }else{
                positions = getSelectionRanges(tc);
            }
            if (positions == null)
                positions = new long[]{tc.getSelectionStart(), tc.getSelectionEnd()};

            int flag;
            if (positions.length == 2) {
                if (cachedOwners == null) {
                    cachedOwners = new ShapeNode[1];
                    cachedBlocks = new ShapeNode[1];
                }
                // The end is passed inclusive. Code 0 means both ends share one cell at every
                // level, or no table is involved.
                flag = compareObjectRange(model, null, cachedOwners, cachedBlocks, positions[0], positions[1] - 1L);

                switch (flag) {
                    case 0: {
                        ShapeNode table = TableHelper.getTableAt(positions[0], model);
                        if (table == null)
                            return -1;
                        PageLayout cell = table.getCellAtOffset(positions[0], model);
                        if (cell.contains(positions[1]))
                            return 1;
                        if (cell.isVisible()) {
                            tc.getSelectionState().setType(10);
                            return 10;
                        }
                        // Single-row tables report whole columns as 3, or as 4 when their layout
                        // type is 2.
                        if (table.getRowsSize() == 1) {
                            if (table.getLayoutType() == 2)
                                return 4;
                            return 3;
                        }
                        return 8;
                    }
                    case 1:
                        // A selection ending exactly at the end table's end is 17, any other
                        // crossing 16.
                        return cachedBlocks[0].getEnd() == positions[1] ? 17 : 16;
                    case 2: {
                        ShapeNode parent = (ShapeNode) cachedOwners[0].getParentNode();
                        if (parent != null) {
                            PageLayout cell = parent.getCellAtOffset(positions[0], model);
                            // A selection covering exactly one cell of the enclosing table is
                            // judged like a column selection of that table.
                            if (cell.getStart() == positions[0] && cell.getEnd() == positions[1])
                                return isUniformRun(tc, positions, parent) ? 3 : 8;
                            return cachedOwners[0].getStart() == positions[0] ? 17 : 16;
                        }
                        return cachedOwners[0].getStart() == positions[0] ? 17 : 16;
                    }
                    case 3:
                        return cachedOwners[0].getStart() == positions[0] && cachedBlocks[0].getEnd() == positions[1] ? 17 : 16;
                    case 4:
                        o2 = cachedOwners[0];
                        break;
                    default:
                        break;
                }
                // Only code 4 sets o2; a pair crossing rows of it is split into one full-row pair
                // per row.
                positions = buildRun(positions[0], positions[1], o2);
            }else{
                boolean bl = isSameObjectAt(model, positions[0], positions[positions.length - 1]);
                if (!bl)
                    return 16;
                o2 = findTable(model, positions[0], positions[positions.length - 1]);
                if (o2 == null)
                    return 16;
            }

            long start = positions[0];
            long end = positions[positions.length - 1];
            index = positions.length / 2;

            PageLayout endCell = o2.getCellAtOffset(end - 1L, model);
            // A one-offset selection on an isVisible cell is recorded and returned as 10.
            if (endCell.isVisible() && end == start + 1L) {
                tc.getSelectionState().setType(10);
                return 10;
            }else
            if (endCell.getEnd() != end)
                return 1;

            // A selection from the table start to its end, made of complete row pairs, is 4; a
            // single-row table also counts when the end stops one short of the table end.
            if (o2.getStart() == start) {
                long endTable = o2.getEnd();
                if (o2.getRowsSize() == 1 && endTable - 1L == end)
                    return 4;
                if (endTable == end) {
                    int tj = 0;
                    for (; tj < index; tj++) {
                        ContainerNode row = o2.getRowAtOffset(positions[2 * tj], model);
                        if (row.getStart() != positions[2 * tj] || row.getEnd() != positions[2 * tj + 1])
                            break;
                        if (tj != index - 1)
                            continue;
                        return 4;
                    }

                }
            }

            // When every pair matches its row exactly the selection is whole rows (2).
            int row = 0;
            for (; row < index; row++) {
                ContainerNode r = o2.getRowAtOffset(positions[2 * row], model);
                if (r.getStart() != positions[2 * row] || r.getEnd() != positions[2 * row + 1])
                    break;
                if (row == index - 1)
                    return 2;
            }
            boolean cleared = isRangeClear(o2, positions);

            if (!cleared) {
                tc.getSelectionState().setType(10);
                return 10;
            }
            // A column count equal to the pair count, or a uniform run, makes it whole columns
            // (3); otherwise 8 when the last cell contains the start and 9 when it does not.
            if (index == o2.getColumnCount() || isUniformRun(tc, positions, o2))
                return 3;
            else
                    if (endCell.contains(start))
                return 8;
            else
                return 9;
        }
    }

    public static long[] getSelectionRanges(TextEditor tc) {
        return expandRanges(tc, tc.getSelectionData());
    }

    /**
     * Converts raw selection data to trimmed pairs by dropping the two header slots, so [2, x, 10,
     * 15, 30, 35] becomes [10, 15, 30, 35]. A single non-empty pair that covers different cells of
     * one table is returned through buildRun instead, one pair per row when it crosses rows.
     */
    public static long[] expandRanges(TextEditor tc, long[] positions) {
        long[] re;
        if (positions[2] != positions[3] && positions[0] == 1L) {
            if (cachedOwners == null) {
                cachedOwners = new ShapeNode[1];
                cachedBlocks = new ShapeNode[1];
            }
            if (compareObjectRange(tc.getDocument(), null, cachedOwners, cachedBlocks, positions[2], positions[3] - 1L) == 4)
                return buildRun(positions[2], positions[3], cachedOwners[0]);
        }

        re = new long[(int) positions[0] * 2];
        for (int i = 0; i < re.length; i++) {
            re[i] = positions[i + 2];
        }
        return re;
    }

    /**
     * Returns the per-row pairs for start..end when both ends lie in different cells of one table,
     * and null in every other case.
     */
    public static long[] buildRangeArray(DocumentModel model, long start, long end) {
        if (cachedOwners == null) {
            cachedOwners = new ShapeNode[1];
            cachedBlocks = new ShapeNode[1];
        }
        if(compareObjectRange(model, null, cachedOwners, cachedBlocks, start, end - 1L) == 4)
            return buildRun(start, end, cachedOwners[0]);
        return null;
    }

    /**
     * Collects the style index of the start cell of each pair that starts in the table's first
     * row, in pair order; the scratch buffer holds 64 entries.
     */
    public static int[] collectIndexes(DocumentModel model, ShapeNode table, long[] positions) {
        int count = positions.length / 2;
        ContainerNode bo = table.getRowAt(0);
        int[] attT = new int[64];
        int ci = 0;
        for (int i = 0; i < count; i++) {
            long start = positions[i * 2];
            ContainerNode o2 = table.getRowAtOffset(start, model);
            PageLayout cell = table.getCellAtOffset(start, model);
            int bs0 = cell.getTextStyle().getStyleIndex();
            if (o2 == bo) {
                attT[ci++] = bs0;
            }
        }
        int[] ret = new int[ci];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = attT[i];
        }
        return ret;
    }

    /**
     * True when the pairs form a repeating column pattern: the pairs in the first row record their
     * start cells' style indexes, every later pair must match the entry at its index modulo that
     * count, and the pair count must equal that count times the table's column count.
     */
    public static boolean isUniformRun(TextEditor tc, long[] positions, ShapeNode table) {
        DocumentModel model = tc.getDocument();
        int count = positions.length / 2;
        ContainerNode b0 = table.getRowAt(0);
        int allow = 0;
        int[] attT = new int[64];
        int ci = 0;
        int rc = table.getColumnCount();

        for (int i = 0; i < count; i++) {
            long start = positions[i * 2];
            ContainerNode o2 = table.getRowAtOffset(start, model);
            PageLayout cell = table.getCellAtOffset(start, model);
            int bs0 = cell.getTextStyle().getStyleIndex();

            // With 3 columns and first-row styles {4, 7}, six pairs are needed, and pairs 2 to 5
            // must show 4, 7, 4, 7.
            if (o2 == b0) {

                attT[ci++] = bs0;
                allow = ci * rc;
            }else{
                // A pair outside the first row before any first-row pair fails at once.
                if (ci == 0)
                    return false;
                if (attT[i % ci] !=bs0)
                    return false;
            }
        }
        if (count == allow)
            return true;
        return false;
    }

    /**
     * When end goes past the row of start, returns one full-row pair for every row from that row
     * to the row holding end-1, so a span from row 1 into row 3 gives six entries; otherwise
     * returns [start, end] unchanged.
     */
    public static long[] buildRun(long start, long end, ShapeNode table) {
        long[] re;
        ContainerNode endRow = table.getRowAtOffset(start, table.getDocument());
        if (endRow.getEnd() < end) {
            int startRowIndex = endRow.getIndex();
            int endRowIndex = table.getRowAtOffset(end - 1L, table.getDocument()).getIndex();
            long[] rowPos = new long[2 * (endRowIndex - startRowIndex + 1)];
            int index = 0;
            rowPos[index++] = endRow.getStart();
            rowPos[index++] = endRow.getEnd();
            for (int i = startRowIndex + 1; i <= endRowIndex; i++) {
                rowPos[index++] = table.getRowAt(i).getStart();
                rowPos[index++] = table.getRowAt(i).getEnd();
            }
            re = rowPos;
        }else{
            re = new long[2];
            re[0] = start;
            re[1] = end;
        }
        return re;
    }

    /**
     * Returns the table that owns the span: for a caret the table at start, otherwise a table
     * chosen from compareObjectRange: the one at start for 0, the end table's parent for 1, the
     * top table at start for 2, the start table's parent for 3 and the shared table for 4.
     */
    public static ShapeNode findTable(DocumentModel model, long start, long end) {
        ShapeNode table = null;
        if (start == end) {
            table = TableHelper.getTableAt(start, model);
            return table;
        }
        if (cachedOwners == null) {
            cachedOwners = new ShapeNode[1];
            cachedBlocks = new ShapeNode[1];
        }

        int state = compareObjectRange(model, null, cachedOwners, cachedBlocks, start, end - 1L);
        switch (state) {
            default:
                break;
            case 0:
                table = TableHelper.getTableAt(start, model);
                break;
            case 1:
                table = (ShapeNode) cachedBlocks[0].getParentNode();
                break;
            case 2:
                table = TableHelper.findTopTable(start, model);
                break;
            case 3:
                table = (ShapeNode) cachedOwners[0].getParentNode();
                break;
            case 4:
                table = cachedOwners[0];
                break;

        }
        return table;
    }

    /**
     * Checks each pair from the last to the first: a pair starting in an isVisible cell fails
     * unless the cell before it is missing or isFull. A cell that cannot be found also fails.
     */
    public static boolean isRangeClear(ShapeNode table, long[] positions) {
        PageLayout cell;
        for (int i = positions.length - 2; i >= 0; i -= 2) {
            cell = table.getCellAtOffset(positions[i], table.getDocument());
            if (cell == null)
                return false;
            if (cell.isVisible())
                if (cell.getPrevious() != null && !cell.getPrevious().isFull())
                    return false;
        }
        return true;
    }

    // Reused buffer for the bounds handed to the selection model
    public static long[] boundsBuffer = new long[2];

    /**
     * Classifies the selection for table editing, stores the result in the editor's table state
     * and returns it: -1 no table, 0 no caret, 1 within one cell or not on cell boundaries, 2
     * whole rows, 3 whole columns, 4 whole table, 5 a special one-row case, 6 to 10 other blocks.
     * Mode 0 may answer 10 for full or unclear cells, mode 1 may answer 5, and modes 1 and 2
     * separate blocks into 7, 8 and 9.
     */
    public static int classifyEditAction(TextEditor textEditor, byte mode) {
        if (!TableHelper.hasTables(textEditor.getDocument())) {
            return -1;
        }
        int current = textEditor.getTableState().getActionType();
        // A stored 3 is returned again unless mode is 1, and a stored 10 is returned again in mode
        // 0, without looking at the selection.
        if (current == 3 && mode != 1) {
            return current;
        }
        if (current == 10 && mode == 0) {
            return 10;
        }
        DocumentModel doc = textEditor.getDocument();
        if (!TableHelper.hasTables(doc)) {
            textEditor.getTableState().setActionType(-1);
            textEditor.getTableState().setTableSelection(false);
            return -1;
        }
        // Without a caret only the position of the selection start matters: 0 inside a table and
        // -1 outside.
        if (textEditor.getCaret() == null) {
            textEditor.getTableState().setTableSelection(false);
            if (TableHelper.getTableAt(textEditor.getSelectionStart(), doc) == null) {
                textEditor.getTableState().setActionType(-1);
                return -1;
            }
            textEditor.getTableState().setActionType(0);
            return 0;
        }
        // A multi-selection is read from the caret's ranges, anything else through
        // getSelectionRanges; the table caches are created before compareObjectRange refreshes
        // them.
        long[] ranges = textEditor.isMultiSelection() ? textEditor.getCaret().getSelectionRanges() : getSelectionRanges(textEditor);
        if (ranges == null) {
            ranges = new long[]{textEditor.getSelectionStart(), textEditor.getSelectionEnd()};
        }
        app.layout.page.ShapeNode table = null;
        if (cachedOwners == null) {
            cachedOwners = new app.layout.page.ShapeNode[1];
            cachedBlocks = new app.layout.page.ShapeNode[1];
        }
        switch (compareObjectRange(doc, null, cachedOwners, cachedBlocks, ranges[0], ranges[ranges.length - 1] - 1L)) {
            case 0:
                {
                    app.layout.page.ShapeNode found = TableHelper.getTableAt(ranges[0], doc);
                    if (found == null) {
                        textEditor.getTableState().setTableSelection(false);
                        textEditor.getTableState().setActionType(-1);
                        return -1;
                    }
                    app.layout.page.PageLayout cell = found.getCellAtOffset(ranges[0], doc);
                    if (cell.contains(ranges[1])) {
                        textEditor.getTableState().setActionType(1);
                        return 1;
                    }
                    textEditor.getTableState().setTableSelection(true);
                    if (mode == 0 && cell.isFull()) {
                        textEditor.getTableState().setActionType(10);
                        return 10;
                    }
                    // A table whose index is 1 reports whole columns as 3, or as 5 in mode 1 when
                    // its anchor is 2.
                    if (found.getIndex() == 1) {
                        if (mode == 1 && found.getAnchor() == 2) {
                            textEditor.getTableState().setActionType(5);
                            return 5;
                        }
                        textEditor.getTableState().setActionType(3);
                        return 3;
                    }
                    textEditor.getTableState().setActionType(8);
                    return 8;
                }
            case 1:
                textEditor.getTableState().setTableSelection(true);
                if (cachedBlocks[0].getParentNode() == null) {
                    textEditor.getTableState().setActionType(-1);
                    return -1;
                }
                textEditor.getTableState().setActionType(1);
                return 1;
            case 2:
                {
                    textEditor.getTableState().setTableSelection(true);
                    app.layout.page.ShapeNode parent = (app.layout.page.ShapeNode) cachedOwners[0].getParentNode();
                    if (parent != null) {
                        app.layout.page.PageLayout cell = parent.getCellAtOffset(ranges[0], doc);
                        // A selection covering exactly one cell of the enclosing table is 3 when
                        // isUniformRun holds and 8 otherwise.
                        if (cell.getStartPos() == ranges[0] && cell.getEndPos() == ranges[1]) {
                            if (isUniformRun(textEditor, ranges, parent)) {
                                textEditor.getTableState().setActionType(3);
                                return 3;
                            }
                            textEditor.getTableState().setActionType(8);
                            return 8;
                        }
                        textEditor.getTableState().setActionType(1);
                        return 1;
                    }
                    textEditor.getTableState().setActionType(-1);
                    return -1;
                }
            case 3:
                textEditor.getTableState().setTableSelection(true);
                if (cachedOwners[0].getParentNode() == null) {
                    textEditor.getTableState().setActionType(-1);
                    return -1;
                }
                textEditor.getTableState().setActionType(1);
                return 1;
            case 4:
                textEditor.getTableState().setTableSelection(true);
                table = cachedOwners[0];
                break;
            default:
                break;
        }
        if (ranges.length == 2) {
            ranges = buildRun(ranges[0], ranges[1], table);
        }
        long start = ranges[0];
        long end = ranges[ranges.length - 1];
        int rangeCount = ranges.length / 2;
        app.layout.page.PageLayout lastCell = table.getCellAtOffset(end - 1L, doc);
        // A single-offset selection on a full cell is 10 in every mode.
        if (lastCell.isFull() && end == start + 1L) {
            textEditor.getTableState().setActionType(10);
            return 10;
        }
        if (lastCell.getEndPos() != end) {
            textEditor.getTableState().setActionType(1);
            return 1;
        }
        // From here the selection starts at the table start: complete row pairs up to the table
        // end give 4. In mode 1 a selection ending one before the table end also gives 4 when no
        // row ends more than one past its pair.
        if (table.getStartOffset() == start) {
            long tableEnd = table.getEndOffset();
            if (mode == 1) {
                if (tableEnd == end) {
                    // Tables with index 1 whose first row has index 2 report 5 instead of 4.
                    if (table.getIndex() == 1 && table.getRowAt(0).getIndex() == 2) {
                        textEditor.getTableState().setActionType(5);
                        return 5;
                    }
                    for (int k = 0; k < rangeCount; k++) {
                        app.layout.page.ContainerNode row = table.getRowAtOffset(ranges[2 * k], doc);
                        if (row.getStartTime() != ranges[2 * k] || row.getEndTime() != ranges[2 * k + 1]) {
                            break;
                        }
                        if (k == rangeCount - 1) {
                            textEditor.getTableState().setActionType(4);
                            return 4;
                        }
                    }
                } else if (tableEnd - 1L == end) {
                    if (table.getIndex() == 1 && table.getRowAt(0).getIndex() == 2) {
                        textEditor.getTableState().setActionType(5);
                        return 5;
                    }
                    boolean allFit = true;
                    for (int k = 0; k < rangeCount; k++) {
                        if (table.getRowAtOffset(ranges[2 * k], doc).getEndTime() > ranges[2 * k + 1] + 1L) {
                            allFit = false;
                            break;
                        }
                    }
                    if (allFit) {
                        textEditor.getTableState().setActionType(4);
                        return 4;
                    }
                }
            } else if (tableEnd == end) {
                if (table.getIndex() == 1 && table.getRowAt(0).getIndex() == 2) {
                    textEditor.getTableState().setActionType(5);
                    return 5;
                }
                for (int k = 0; k < rangeCount; k++) {
                    app.layout.page.ContainerNode row = table.getRowAtOffset(ranges[2 * k], doc);
                    if (row.getStartTime() != ranges[2 * k] || row.getEndTime() != ranges[2 * k + 1]) {
                        break;
                    }
                    if (k == rangeCount - 1) {
                        textEditor.getTableState().setActionType(4);
                        return 4;
                    }
                }
            }
        }
        for (int k = 0; k < rangeCount; k++) {
            app.layout.page.ContainerNode row = table.getRowAtOffset(ranges[2 * k], doc);
            if (textEditor.getViewMode() == 2) {
                // In view mode 2 a row whose end lies one past its pair end still counts as fully
                // selected.
                if (row.getStartTime() != ranges[2 * k] || row.getEndTime() != ranges[2 * k + 1] && row.getEndTime() != ranges[2 * k + 1] + 1L) {
                    break;
                }
                if (k == rangeCount - 1) {
                    textEditor.getTableState().setActionType(2);
                    return 2;
                }
            } else {
                if (row.getStartTime() != ranges[2 * k] || row.getEndTime() != ranges[2 * k + 1]) {
                    break;
                }
                if (k == rangeCount - 1) {
                    textEditor.getTableState().setActionType(2);
                    return 2;
                }
            }
        }
        // When the pair count differs from the table's flip count and the run is not uniform the
        // selection is a partial block; otherwise it is whole columns (3).
        if (rangeCount != table.getFlipCount() && !isUniformRun(textEditor, ranges, table)) {
            if (mode == 0 && !isRangeClear(table, ranges)) {
                textEditor.getTableState().setActionType(10);
                return 10;
            }
            if (mode != 1 && mode != 2) {
                textEditor.getTableState().setActionType(6);
                return 6;
            }
            if (lastCell.contains(start)) {
                if (lastCell.isVisible()) {
                    textEditor.getTableState().setActionType(7);
                    return 7;
                }
                textEditor.getTableState().setActionType(8);
                return 8;
            }
            textEditor.getTableState().setActionType(9);
            return 9;
        }
        textEditor.getTableState().setActionType(3);
        return 3;
    }

    /**
     * Reads the flag of the cell under the caret, or of the first cell when the caret's only range
     * stays inside that cell; ranges that leave the cell give false.
     */
    public static boolean checkCellFlag(TextEditor textEditor) {
        DocumentModel doc = textEditor.getDocument();
        long[] ranges = textEditor.getCaret().getSelectionRanges();
        if (ranges == null) {
            app.layout.page.ShapeNode table = TableHelper.getTableAt(textEditor.getCaret().getDot(), doc);
            if (table == null) {
                return false;
            } else {
                return table.getCellAtOffset(textEditor.getCaret().getDot(), doc).getProperties().hasFlag();
            }
        } else {
            app.layout.page.ShapeNode shapeNode = TableHelper.getTableAt(ranges[0], doc);
            if (shapeNode == null) {
                return false;
            } else {
                app.layout.page.PageLayout pageLayout = shapeNode.getCellAtOffset(ranges[0], doc);
                if (ranges.length == 2 && pageLayout.getEndPos() >= ranges[1]) {
                    return pageLayout.getProperties().hasFlag();
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * True when a table exists at the selection start; nothing is checked about the end.
     */
    public static boolean hasItemAtCursor(TextEditor textEditor) {
        return TableHelper.getTableAt(textEditor.getSelectionStart(), textEditor.getDocument()) != null;
    }

    public static boolean isViewEditable(AppContext2 context) {
        if (context == null) {
            return false;
        } else {
            // Editable only when option 0x1FE is 1 or 2.
            int n = context.getOptions().getInt(0x1FE);
            if (n != 1 && n != 2) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Stores x and y divided by scale into point; both branches of each conditional divide the
     * same way, so the sign makes no difference.
     */
    public static final void scalePoint(float x, float y, Point2D.Float point, float scale) {
        float scaledX = x > 0 ? x / scale : x / scale;
        float scaledY = y > 0 ? y / scale : y / scale;
        point.x = scaledX;
        point.y = scaledY;
    }

    /**
     * Forwards the point to the tab manager's point handler; -1 without a tab manager.
     */
    public static int dispatchPointEvent(TextEditor textEditor, Point2D.Float point, SelectionInfo info) {
        if (textEditor.getTabManager() != null) {
            return textEditor.getTabManager().getPointHandler().handlePoint(textEditor, point, info);
        } else {
            return -1;
        }
    }

    /**
     * -1 when pos is not in a table with shapes or no cell is found.
     */
    public static byte getCellAlignment(TextEditor textEditor, long pos) {
        app.layout.page.ShapeNode shapeNode = TableHelper.getTableAt(pos, textEditor.getDocument());
        if (shapeNode != null && shapeNode.getShapes() != null) {
            app.layout.page.PageLayout pageLayout = shapeNode.getCellAtOffset(pos, textEditor.getDocument());
            if (pageLayout != null) {
                return pageLayout.getParagraph().getStyle().getAlignment();
            }
        }
        return -1;
    }

    /**
     * True exactly for codes 22 to 29, 65, 74, 102 and 103.
     */
    public static boolean isNavigationKey(int code) {
        if (code != 27) {
            if (code != 28) {
                if (code != 29) {
                    if (code != 25) {
                        if (code != 24) {
                            if (code != 26) {
                                if (code != 23) {
                                    if (code != 22) {
                                        if (code != 65) {
                                            if (code != 103) {
                                                if (code != 102) {
                                                    if (code == 74) {
                                                        return true;
                                                    } else {
                                                        return false;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * The device point is scaled by the editor zoom into the table state's shared point before the
     * border and handle hit tests read it.
     */
    public static boolean isPointOnSelection(TextEditor textEditor, int x, int y) {
        if (!TableHelper.hasTables(textEditor.getDocument())) {
            return false;
        } else {
            scalePoint(x, y, textEditor.getTableState().getScaledPoint(), textEditor.getZoom());
            float px = textEditor.getTableState().getScaledPoint().x;
            float py = textEditor.getTableState().getScaledPoint().y;
            if (!textEditor.getTableState().hitsBorder(px, py) && !textEditor.getTableState().hitsHandle(px, py)) {
                return false;
            } else {
                return true;
            }
        }
    }

    public static boolean[] getFlagCache() {
        if (flagBuffer == null) {
            flagBuffer = new boolean[]{true};
        }
        return flagBuffer;
    }

    /**
     * Asks the user before leaving a restricted document when the caret is outside the marker
     * range. Pending changes are cleared whatever the answer; answer 2 re-enables updates,
     * restores the document and returns true.
     */
    public static boolean confirmAndRestore(TextEditor editor) {
        DocumentModel doc = editor.getDocument();
        if (enabled2 && doc.isRestricted() && !EditorHelper.isInMarkerRange(doc, editor.getCaret().getDot())) {
            int answer = MessageBox.show("q21048");
            doc.clearPending();
            if (answer == 2) {
                setUpdatesEnabled(true);
                doc.restore();
                return true;
            }
            return false;
        }
        return false;
    }

    public static void resetSheetView(AppContext2 view) {
        // Flags the view for refresh and resets the CalcContext viewport to zero origin and size,
        // with scale 1.
        view.refreshPending = true;
        CalcContext.setViewport(0.0F, 0.0F, 0.0F, 0.0F, -1, 1, 1.0F);
    }

    /**
     * Forwards to the tab manager's range handler; false without a tab manager.
     */
    public static boolean dispatchRangeCheck(long start, long end, boolean strict, TextEditor editor, int minCol, int maxCol, int row, boolean report) {
        if (editor.getTabManager() != null) {
            return editor.getTabManager().getRangeHandler().checkRange(start, end, strict, editor, minCol, maxCol, row, report);
        }
        return false;
    }

    public static boolean canEditRange(long start, long end, boolean strict, TextEditor editor, boolean report) {
        // -1 is passed for both column limits and for the row.
        return dispatchRangeCheck(start, end, strict, editor, -1, -1, -1, report);
    }

    public static boolean canEditRangeWithFlag(long start, long end, boolean strict, TextEditor editor, int flag, boolean report) {
        // flag travels in the row slot of the range handler call.
        return dispatchRangeCheck(start, end, strict, editor, -1, -1, flag, report);
    }

    /**
     * Snaps a [first, second] selection to cell bounds in place and returns the same array. A
     * caret in a cell that has a border becomes the whole cell, and the table state's anchor moves
     * to the new first offset.
     */
    public static long[] normalizeSelection(TextEditor textEditor, long[] range) {
        DocumentModel doc = textEditor.getDocument();
        if (!TableHelper.hasTables(doc)) {
            return range;
        } else {
            if (range[0] == range[1]) {
                app.layout.page.ShapeNode shapeNode = TableHelper.getTableAt(range[0], doc);
                if (shapeNode != null && shapeNode.getShapes() != null && hasBorderAt(textEditor, range[0])) {
                    app.layout.page.PageLayout pageLayout = shapeNode.getCellAtOffset(range[0], doc);
                    range[0] = pageLayout.getStartPos();
                    range[1] = pageLayout.getEndPos();
                    textEditor.getTableState().setAnchor(range[0]);
                }
            } else {
                long low;
                long high;
                if (range[0] < range[1]) {
                    low = range[0];
                    high = range[1];
                } else {
                    low = range[1];
                    high = range[0];
                }
                app.layout.page.ShapeNode shapeNode2 = TableHelper.getTableAt(low, doc);
                // Only a range that stays inside the cell at its low end is changed.
                if (shapeNode2 != null && shapeNode2.getShapes() != null && shapeNode2.getCellAtOffset(low, doc).getEndPos() >= high) {
                    if (hasBorderAt(textEditor, low)) {
                        app.layout.page.PageLayout pageLayout2 = shapeNode2.getCellAtOffset(low, doc);
                        long cellStart = pageLayout2.getStartPos();
                        long cellEnd = pageLayout2.getEndPos();
                        // With a border the range takes the whole cell and keeps its direction: in
                        // a cell [10, 20], [12, 15] becomes [10, 20] and [15, 12] becomes [20,
                        // 10].
                        if (range[0] < range[1]) {
                            if (range[0] > cellStart) {
                                range[0] = cellStart;
                            }
                            range[1] = cellEnd;
                        } else {
                            if (range[0] < cellEnd) {
                                range[0] = cellEnd;
                            }
                            range[1] = cellStart;
                        }
                        textEditor.getTableState().setAnchor(range[0]);
                    } else {
                        if (range[0] > range[1]) {
                            low = range[1];
                        } else {
                            low = range[0];
                        }
                        if (range[0] > range[1]) {
                            high = range[0];
                        } else {
                            high = range[1];
                        }
                        app.layout.page.PageLayout pageLayout3 = shapeNode2.getCellAtOffset(low, doc);
                        app.layout.page.PageLayout pageLayout2 = shapeNode2.getCellAtOffset(high - 1, doc);
                        // Without a border, a range that ends exactly at the cell end but starts
                        // later inside the cell grows to the whole cell, in forward order.
                        if (pageLayout3 == pageLayout2 && pageLayout3.getEndPos() == high && pageLayout3.getStartPos() != low) {
                            range[0] = pageLayout3.getStartPos();
                            range[1] = pageLayout2.getEndPos();
                        }
                    }
                }
            }
            return range;
        }
    }

    /**
     * Extends the ends of [first, second] in place to whole table rows and returns whether any end
     * was moved. A caret in a table becomes its row; a backward range takes the row end at its
     * first offset and the row start at its second, a forward range the reverse.
     */
    public static boolean adjustSelectionBounds(TextEditor textEditor, long[] range) {
        boolean flag;
        DocumentModel doc = textEditor.getDocument();
        flag = false;
        if (range[0] == range[1]) {
            app.layout.page.ShapeNode shapeNode = TableHelper.getTableAt(range[0], doc);
            if (shapeNode != null && shapeNode.getShapes() != null) {
                app.layout.page.ContainerNode containerNode = shapeNode.getRowAtOffset(range[0], doc);
                range[0] = containerNode.getStartTime();
                range[1] = containerNode.getEndTime();
                flag = true;
            }
        } else if (range[0] > range[1]) {
            app.layout.page.ShapeNode shapeNode2 = TableHelper.getTableAt(range[0], doc);
            app.layout.page.ShapeNode shapeNode3 = TableHelper.getTableAt(range[1], doc);
            boolean sameTable = false;
            if (shapeNode2 != null || shapeNode3 != null) {
                if (shapeNode2 != null && shapeNode3 != null) {
                    long start2 = shapeNode2.getStartOffset();
                    long end2 = shapeNode2.getEndOffset();

                    long start3 = shapeNode3.getStartOffset();
                    long end3 = shapeNode3.getEndOffset();

                    // When one table lies inside the other, both ends use the outer one
                    if (end3 < end2 && end3 > start2) {
                        shapeNode3 = shapeNode2;
                        sameTable = true;
                    } else if (end2 < end3 && end2 > start3) {
                        shapeNode2 = shapeNode3;
                        sameTable = true;
                    } else {
                        if (shapeNode2 == shapeNode3) {
                            sameTable = true;
                        }
                    }
                }

                if (shapeNode2 != null) {
                    if (!sameTable) {
                        shapeNode2 = TableHelper.findTopTable(range[0], doc);
                    }
                    range[0] = shapeNode2.getRowAtOffset(range[0], doc).getEndTime();

                }
                if (shapeNode3 != null) {
                    if (!sameTable) {
                        shapeNode3 = TableHelper.findTopTable(range[1], doc);
                    }
                    range[1] = shapeNode3.getRowAtOffset(range[1], doc).getStartTime();

                }

                flag = true;
            }

        } else {
            app.layout.page.ShapeNode shapeNode4 = TableHelper.getTableAt(range[1], doc);
            app.layout.page.ShapeNode shapeNode5 = TableHelper.getTableAt(range[0], doc);
            if (shapeNode4 != null || shapeNode5 != null) {
                boolean sameTable = false;

                if (shapeNode5 != null && shapeNode4 != null) {
                    long start5 = shapeNode5.getStartOffset();
                    long end5 = shapeNode5.getEndOffset();

                    long start4 = shapeNode4.getStartOffset();
                    long end4 = shapeNode4.getEndOffset();

                    if (end4 < end5 && end4 > start5) {
                        shapeNode4 = shapeNode5;
                        sameTable = true;
                    } else if (end5 < end4 && end5 > start4) {
                        shapeNode5 = shapeNode4;
                        sameTable = true;
                    } else {
                        if (shapeNode5 == shapeNode4) {
                            sameTable = true;
                        }
                    }
                }

                if (shapeNode4 != null) {
                    if (!sameTable) {
                        shapeNode4 = TableHelper.findTopTable(range[1], doc);
                    }
                    range[1] = shapeNode4.getRowAtOffset(range[1], doc).getEndTime();
                }
                if (shapeNode5 != null) {
                    if (!sameTable) {
                        shapeNode5 = TableHelper.findTopTable(range[0], doc);
                    }
                    range[0] = shapeNode5.getRowAtOffset(range[0], doc).getStartTime();
                }
                flag = true;
            }
        }

        return flag;
    }

    /**
     * An empty range never crosses; otherwise checkRangeSpan decides from the top level.
     */
    public static boolean isRangeCrossing(TextEditor textEditor, long start, long end) {
        if (start == end) {
            return false;
        } else {
            return checkRangeSpan(textEditor, null, start, end);
        }
    }

    /**
     * True when start and end lie on different sides of a table edge, in different rows of
     * different tables without covering the whole rows, or in different cells of one table. Ends
     * with different style indexes give false. Different cells also record the direction in the
     * table state: horizontal 7 or 3 by column order, vertical 1 or 5 by row order.
     */
    public static boolean checkRangeSpan(TextEditor textEditor, app.layout.page.ShapeNode shapeNode, long start, long end) {
        if (EditorHelper.getStyleIndex(start) != EditorHelper.getStyleIndex(end)) {
            return false;
        } else {
            DocumentModel doc = textEditor.getDocument();
            app.layout.page.ShapeNode startShape = null;
            app.layout.page.ShapeNode endShape = null;
            if (shapeNode == null) {
                startShape = TableHelper.getTableAt(start, doc);
                endShape = TableHelper.getTableAt(end, doc);
            } else {
                startShape = TableHelper.findSubTable(shapeNode, start, doc);
                endShape = TableHelper.findSubTable(shapeNode, end, doc);
            }

            // Start in a table with end outside it, or end in a table before its end with start
            // outside, both count as crossing.
            if (startShape == null || endShape != null || start < startShape.getStartOffset()) {
                if (startShape != null || endShape == null || endShape.getEndOffset() <= end) {
                    if (startShape != null && endShape != null && startShape != endShape && (start > startShape.getRowAtOffset(start, doc).getStartTime() || end < endShape.getRowAtOffset(end, doc).getEndTime())) {
                        return true;
                    } else if (startShape != null && startShape == endShape) {
                        app.layout.page.PageLayout pageLayout_start = startShape.getCellAtOffset(start, doc);
                        app.layout.page.PageLayout pageLayout_end = startShape.getCellAtOffset(end, doc);
                        if (pageLayout_start != pageLayout_end) {
                            int row_start = pageLayout_start.getParentNode().getIndex();
                            int row_end = pageLayout_end.getParentNode().getIndex();

                            int col_start = pageLayout_start.getIndex();
                            int col_end = pageLayout_end.getIndex();

                            if (col_start > col_end) {
                                textEditor.getTableState().setHorizontalDirection(7);
                            } else if (col_start < col_end) {
                                textEditor.getTableState().setHorizontalDirection(3);
                            }

                            if (row_start > row_end) {
                                textEditor.getTableState().setVerticalDirection(1);
                            } else if (row_start < row_end) {
                                textEditor.getTableState().setVerticalDirection(5);
                            }

                            return true;
                        } else {
                            // Both ends in the same cell: the check repeats among the tables
                            // nested in that table.
                            return checkRangeSpan(textEditor, startShape, start, end);
                        }
                    } else if (shapeNode != null && startShape == endShape && startShape == null) {
                        long cellEnd = shapeNode.getCellAtOffset(end, doc).getEndPos();
                        if (end == cellEnd) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Expects exactly two slots per row of the table's flip count, fills one pair per row for the
     * column span and drops the empty pairs; any other array length gives null.
     */
    public static long[] buildSelectionRanges(TextEditor editor, app.layout.page.ShapeNode shape, int startCol, int endCol, long[] ranges) {
        int rowCount = shape.getFlipCount();
        if (ranges.length != rowCount * 2) {
            return null;
        } else {
            fillRangeBounds(editor, shape, 0, rowCount - 1, startCol, endCol, ranges);
            return compactRanges(ranges);
        }
    }

    /**
     * Returns 0 when other reaches limit and value is 0, 3 when other equals limit and value is
     * nonzero, 2 when other exceeds limit and value is nonzero, 1 below limit with value 0, and 3
     * below limit otherwise; so (1, 6, 5) gives 2 and (0, 4, 5) gives 1.
     */
    public static int computeDirection(int value, int other, int limit) {
        if (other >= limit) {
            if (value == 0) {
                return 0;
            } else {
                return other == limit ? 3 : 2;
            }
        } else {
            return value == 0 ? 1 : 3;
        }
    }

    /**
     * Moves pairs that are non-empty and free of -1 to the front and copies them into a shorter
     * array when any were dropped, so [5, 9, 7, 7, -1, -1, 12, 20] becomes [5, 9, 12, 20]. A null
     * or empty input gives null.
     */
    public static long[] compactRanges(long[] ranges) {
        if (ranges != null && ranges.length != 0) {
            int validCount = 0;
            for (int i = 0; i < ranges.length; i = i + 2) {
                if (ranges[i] != ranges[i + 1] && ranges[i] != -1 && ranges[i + 1] != -1) {
                    ranges[validCount] = ranges[i];
                    ranges[(validCount + 1)] = ranges[i + 1];
                    validCount = validCount + 2;
                }
            }
            if (validCount != ranges.length) {
                long[] copy = new long[validCount];
                System.arraycopy(ranges, 0, copy, 0, validCount);
                ranges = copy;
            }
            return ranges;
        } else {
            return null;
        }
    }

    /**
     * Writes one pair per row from startRow to endRow into bounds for the columns startCol to
     * endCol. A wrong array length only prints a message and writes nothing.
     */
    public static void fillRangeBounds(TextEditor editor, app.layout.page.ShapeNode shape, int startRow, int endRow, int startCol, int endCol, long[] bounds) {
        int expectedLength = (endRow - startRow + 1) * 2;
        if (bounds.length != expectedLength) {
            System.out.println("\u9009\u62e9\u533a\u57df\u7684\u6570\u7ec4\u957f\u5ea6\u4e0d\u5bf9");
        } else {
            int arrayIndex = 0;
            for (int row = startRow; row <= endRow; row++, arrayIndex += 2) {
                // First column
                app.layout.page.PageLayout firstLayout = shape.getLayout(row, startCol);
                int col = startCol;

                app.layout.page.ContainerNode containerNode = shape.getRowAt(row);

                // 行的首列在起始列之前时，直接取该单元的范围
                int tmpColStart = containerNode.getDoor().getFirstColumn();
                // A row whose first cell starts left of startCol takes that cell's whole span.
                if (tmpColStart < startCol) {
                    app.layout.page.PageLayout headLayout = containerNode.findByPosition(tmpColStart);
                    bounds[arrayIndex] = headLayout.getStartPos();
                    bounds[(arrayIndex + 1)] = headLayout.getEndPos();
                    continue;
                }

                // 找到实际选中范围的起始单元
                for (; firstLayout == null && col < endCol; ) {
                    col++;
                    firstLayout = shape.getLayout(row, col);
                }

                // 跳过隐藏的单元
                for (; firstLayout != null && firstLayout.isHidden() && col <= endCol; col++) {
                    firstLayout = firstLayout.getNext();
                }

                if (firstLayout == null) {
                    bounds[arrayIndex] = -1L;
                } else {
                    // Last column
                    app.layout.page.PageLayout lastLayout = shape.getLayout(row, endCol);
                    int lastCol = endCol;

                    // 找到有效的最后一个单元
                    for (; lastLayout == null && lastCol > startCol; ) {
                        lastCol--;
                        lastLayout = shape.getLayout(row, lastCol);
                    }
                    for (; lastLayout != null && lastLayout.isHidden() && lastCol >= startCol; lastCol--) {
                        lastLayout = lastLayout.getPrevious();
                    }
                    if (lastLayout == null) {
                        bounds[arrayIndex] = -1L;
                    } else {
                        bounds[arrayIndex] = firstLayout.getStartPos();
                        bounds[(arrayIndex + 1)] = lastLayout.getEndPos();
                    }
                }
            }

        }
    }

    // In group mode the range is reported only when both ends carry the full mask; otherwise it always is.
    public static void selectRange(long start, long end, boolean strict, TextEditor editor) {
        if (EditorHelper.isGroupMode(editor.getEditorType())) {
            if (BitMaskUtil.getTypeBits(end) == 5764607523034234880L && BitMaskUtil.getTypeBits(start) == 5764607523034234880L) {
                canEditRange(start, end, strict, editor, true);
            } else {
                canEditRange(start, end, strict, editor, false);
            }
        } else {
            canEditRange(start, end, strict, editor, true);
        }
    }

    /**
     * False when pos is not in a table; otherwise whether the cell at pos ends exactly at end.
     */
    public static boolean isRangeEnd(TextEditor textEditor, long pos, long end) {
        app.layout.page.ShapeNode shapeNode = TableHelper.getTableAt(pos, textEditor.getDocument());
        if (shapeNode == null) {
            return false;
        } else {
            app.layout.page.PageLayout pageLayout = shapeNode.getCellAtOffset(pos, textEditor.getDocument());
            return pageLayout.getEndPos() == end;
        }
    }

    /**
     * Orders the ends, steps each flagged end back one offset (not below 0), and returns true when
     * both ends lie in tables and the cell of the table with the later end contains the other end.
     */
    public static boolean isSelectionAt(long start, boolean startFlag, long end, boolean endFlag, TextEditor editor) {
        if (start > end) {
            long temp = start;
            start = end;
            end = temp;
            boolean tempFlag = startFlag;
            startFlag = endFlag;
            endFlag = tempFlag;
        }

        if (startFlag) {
            if (start > 0) {
                start--;
            } else {
                start = 0;
            }
        }

        if (endFlag) {
            if (end > 0) {
                end--;
            } else {
                end = 0;
            }
        }

        DocumentModel doc = editor.getDocument();

        app.layout.page.ShapeNode shape1 = TableHelper.getTableAt(start, doc);
        app.layout.page.ShapeNode shape2 = TableHelper.getTableAt(end, doc);

        if (shape1 != null && shape2 != null) {
            if (shape1.getEndOffset() > shape2.getEndOffset()) {
                return shape1.getCellAtOffset(start, doc).contains(end);
            } else {
                return shape2.getCellAtOffset(end, doc).contains(start);
            }
        } else {
            return false;
        }
    }

    /**
     * True only for codes 51 and 52.
     */
    public static boolean isSpecialKey(int code) {
        if (code != 51) {
            if (code == 52) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Selects the whole row at pos through the caret, using the shared boundsBuffer; false when
     * pos is not in a table with shapes.
     */
    public static boolean loadItemBounds(TextEditor textEditor, long pos) {
        app.layout.page.ShapeNode shapeNode = TableHelper.getTableAt(pos, textEditor.getDocument());
        if (shapeNode != null && shapeNode.getShapes() != null) {
            app.layout.page.ContainerNode containerNode = shapeNode.getRowAtOffset(pos, textEditor.getDocument());
            boundsBuffer[0] = containerNode.getStartTime();
            boundsBuffer[1] = containerNode.getEndTime();
            textEditor.getCaret().setRanges(boundsBuffer);
            return true;
        } else {
            return false;
        }
    }

    /**
     * -1 without a tab manager.
     */
    public static int getSelectionIndex(TextEditor textEditor) {
        if (textEditor.getTabManager() != null) {
            return textEditor.getTabManager().getRangeHandler().getSelectedIndex(textEditor);
        } else {
            return -1;
        }
    }

    /**
     * -1 without a tab manager.
     */
    public static int dispatchClipItem(TextEditor editor, ClipItem item) {
        if (editor.getTabManager() != null) {
            return editor.getTabManager().getRangeHandler().handleClipItem(editor, item);
        } else {
            return -1;
        }
    }

    /**
     * Number of tables enclosing the owning table (0 for a top-level table), or -1 when the range
     * has no table with shapes.
     */
    public static int countChainLength(DocumentModel doc, long start, long end) {
        app.layout.page.ShapeNode table = findTable(doc, start, end);
        if (table != null && table.getShapes() != null) {
            app.layout.page.PageNode parent = table;
            int length = 0;
            while ((parent = parent.getParentNode()) != null) {
                length++;
            }
            return length;
        } else {
            return -1;
        }
    }

    /**
     * Expects the editor to have raw selection data and drops its two header slots.
     */
    public static long[] getTrimmedSelection(TextEditor editor) {
        return trimRanges(editor, editor.getSelections());
    }

    // 2: both ends in the same table, 1: only the start in a table,
    // 0: only the end in a table, -1: no table involved
    public static int classifyRange(DocumentModel model, long start, long end) {
        // end is exclusive, so the last offset tested is end minus one, or start itself for an
        // empty range.
        long last = (start == end) ? start : (end - 1);
        ShapeNode shape = TableHelper.getTableAt(start, model);
        if (shape != null && shape.getShapes() != null) {
            if (shape.contains(last)) {
                return 2;
            }
            return 1;
        } else {
            if (start == last) {
                return -1;
            }
            return (TableHelper.getTableAt(last, model) != null) ? 0 : -1;
        }
    }

    /**
     * Works on raw selection data in place: every pair whose ends lie in different cells of one
     * table becomes the bounds of the cell at its start. The exclusive end is passed to
     * compareObjectRange unchanged, and the pending arrays are bound to the shared caches first.
     */
    public static void normalizeRanges(TextEditor editor, long[] ranges) {
        int count = (int) ranges[0];
        cachedOwners = getPendingStarts();
        cachedBlocks = getPendingEnds();
        for (int i = 1; i <= count; i++) {
            switch (compareObjectRange(editor.getDocument(), null, cachedOwners, cachedBlocks,
                    ranges[2 * i], ranges[2 * i + 1])) {
                case 4:
                    ranges[2 * i] = cachedOwners[0].getCellAtOffset(ranges[2 * i], editor.getDocument()).getStart();
                    ranges[2 * i + 1] = cachedOwners[0].getCellAtOffset(ranges[2 * i], editor.getDocument()).getEnd();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the assistant's data slot 4 for the item and casts it to a list.
     */
    public static ArrayList getClipList(ClipItem clipItem) {
        return (ArrayList) clipItem.getAssistant().getData(4, clipItem);
    }

    /**
     * Empties and drops the shared table caches and the flag buffer; the next user recreates them.
     */
    public static void clearCache() {
        flagBuffer = null;
        if (cachedOwners != null) {
            cachedOwners[0] = null;
            cachedBlocks[0] = null;
            cachedOwners = null;
            cachedBlocks = null;
        }
    }

    /**
     * Same as moveCaret with set=true, which snaps arrow moves to cell edges without querying the
     * cell flow.
     */
    public static void paintRange(TextEditor editor, CaretState caret, long from,
            boolean[] savedState, long[] range, int index) {
        moveCaret(editor, caret, from, savedState, range, index, true);
    }

    /**
     * Whether the cell is in the selection: its start lies in one of the start/end pairs of
     * ranges (half-open, one pair per selected row span).
     */
    public static boolean isSelected(PageLayout cell, long[] ranges) {
        return cell != null && inRanges(ranges, cell.getStartPos());
    }

    /**
     * Pairs are half-open: pos 9 is inside [5, 10) and pos 10 is not. A null array gives false.
     */
    private static boolean inRanges(long[] rangePairs, long pos) {
        if (rangePairs == null) {
            return false;
        }
        int count = rangePairs.length;
        for (int i = 0; i < count; i += 2) {
            long start = rangePairs[i];
            long end = rangePairs[i + 1];
            if (pos >= start && pos < end) {
                return true;
            }
        }
        return false;
    }

    /**
     * Outlines every bound in CalcContext.selectionBounds, scaled, with the three-pixel stroke;
     * the previous stroke is put back, but the color stays black.
     */
    public static void paintSelection(Graphics2D g, float scale) {
        ArrayList<Bounds> bounds = CalcContext.selectionBounds;
        if (bounds == null) {
            return;
        }
        g.setColor(Color.BLACK);
        Stroke oldStroke = g.getStroke();
        g.setStroke(borderStroke);
        int count = bounds.size();
        for (int i = 0; i < count; i++) {
            Bounds b = bounds.get(i);
            if (b != null) {
                g.drawRect((int) (b.x * scale), (int) (b.y * scale),
                        (int) (b.width * scale), (int) (b.height * scale));
            }
        }
        g.setStroke(oldStroke);
    }

    /**
     * Reports alignment only for a whole-table selection (state 4), otherwise -2. In mode 2 the
     * 3x3 alignment codes collapse to their column, so 5 gives 2; in other modes the table's
     * layout state decides.
     */
    public static int getAlignment(TextEditor editor) {
        if (getBorderState(editor) != 4) {
            return -2;
        }
        long[] range = editor.isBlockSelection() ? editor.getCaret().getBlockRanges() : getSelectionRanges(editor);
        if (range == null) {
            return -2;
        }
        ShapeNode table = TableHelper.getTableAt(range[range.length - 1] - 1L, editor.getDocument());
        if (table == null || table.getShapes() == null) {
            return -2;
        }
        if (AppContext2.findContext(null).getMode() == 2) {
            byte state = editor.getCurrentSelectionInfo().getAlignment();
            switch (state) {
                case 0:
                case 3:
                case 6:
                    state = 0;
                    break;
                case 1:
                case 4:
                case 7:
                    state = 1;
                    break;
                case 2:
                case 5:
                case 8:
                    state = 2;
                    break;
            }
            return state;
        }
        return table.getLayoutState().getAlignment();
    }

    /**
     * Returns the shading color shared by the selected cells, or the option color 509/9 when cells
     * differ. Each pair's end cell, stepping back from a continuation, and every cell from the
     * pair start up to it must resolve to the first cell's color.
     */
    public static Color findColor(TextEditor editor) {
        if (editor == null) {
            return null;
        }
        long[] sel = getSelectionRanges(editor);
        long[] effective = editor.isBlockSelection() ? editor.getCaret().getBlockRanges() : sel;
        if (effective == null) {
            effective = new long[]{editor.getSelectionStart(), editor.getSelectionEnd()};
        }
        ShapeNode table = findTable(editor.getDocument(), effective[0], effective[effective.length - 1]);
        if (table == null) {
            return null;
        }
        AppContext2 app = editor.getMainControl();
        if (app == null) {
            return null;
        }
        int rangeCount = effective.length;
        DocumentModel model = editor.getDocument();
        // A caret pair is widened by one offset so the end lookup hits the caret cell.
        if (effective[0] == effective[1]) {
            effective[1] = effective[0] + 1L;
        }
        PageLayout node = table.getCellAtOffset(effective[0], model);
        Color result = CellAttributes3.resolveColor(CellHelper.getBook(model),
                268435479, node.getTextStyle().getShading());
        Color mixedColor = (Color) app.getOptions().getInt(509, 9);
        for (int i = 0; i < rangeCount; i += 2) {
            PageLayout start = table.getCellAtOffset(effective[i], model);
            PageLayout end = table.getCellAtOffset(effective[i + 1] - 1L, model);
            if (end != null) {
                if (end.isContinuation()) {
                    end = end.getPrevious();
                }
                int color = end == null ? 0 : end.getTextStyle().getShading();
                Color endColor = CellAttributes3.resolveColor(CellHelper.getBook(model),
                        268435479, color);
                if (!DlgUtility.isSameColor(result, endColor)) {
                    return mixedColor;
                }
                while (start != null && end != null && start.getIndex() != end.getIndex()) {
                    Color c = CellAttributes3.resolveColor(CellHelper.getBook(model),
                            268435479, start.getTextStyle().getShading());
                    if (!DlgUtility.isSameColor(result, c)) {
                        return mixedColor;
                    }
                    start = start.getNext();
                }
            }
        }
        // A null shared color also yields the mixed-color option.
        return (result == null) ? mixedColor : result;
    }

    public static boolean forwardMouse(TextEditor editor, float x, float y) {
        return editor.getShapeMediator().getHitHandler().handleMouse(editor, x, y);
    }

    /**
     * Scrolls a 10x10 rectangle at the point into view when the point lies inside the editor but
     * outside its visible area; returns whether it scrolled.
     */
    public static boolean scrollToPoint(TextEditor editor, Point point) {
        if (!editor.getVisibleRect().contains(point)) {
            int w = editor.getWidth();
            int h = editor.getHeight();
            if (point.x > 0 && point.y > 0 && point.x < w && point.y < h) {
                if (clipBounds == null) {
                    clipBounds = new Rectangle(point.x, point.y, 10, 10);
                } else {
                    clipBounds.setLocation(point.x, point.y);
                }
                editor.scrollRectToVisible(clipBounds);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Records the point while PGTableUtil reports drawing, and -1,-1 otherwise.
     */
    public static void setAnchor(TextEditor editor, float x, float y) {
        if (PGTableUtil.isDrawing(editor.getMainControl())) {
            anchorX = x;
            anchorY = y;
        } else {
            anchorX = -1.0F;
            anchorY = -1.0F;
        }
    }

    /**
     * Maps kinds 24, 25 and 26 to 3, 2 and 6, kinds 27, 28 and 65 to 4, and every other kind to
     * -1.
     */
    public static int mapKindToCode(int kind) {
        switch (kind) {
            case 24:
                return 3;
            case 25:
                return 2;
            case 26:
                return 6;
            case 27:
            case 28:
            case 65:
                return 4;
            default:
                return -1;
        }
    }

    public static boolean isPictureKind(int kind) {
        return kind == 27 || kind == 28 || kind == 65;
    }

    public static boolean isSpecialKind(int kind) {
        return kind == 27 || kind == 28 || kind == 25 || kind == 24
                || kind == 26 || kind == 29 || kind == 65;
    }

    /**
     * A negative model offset from viewToModel gives null.
     */
    public static ShapeNode findItemAtPoint(TextEditor editor, Point point) {
        long pos = editor.viewToModel((int) point.getX(), (int) point.getY());
        if (pos < 0) {
            return null;
        }
        return TableHelper.getTableAt(pos, editor.getDocument());
    }

    /**
     * Clears, resets and repositions the selection info only while it has an active part.
     */
    public static void resetView(TextEditor editor) {
        SelectionInfo selection = editor.getCurrentSelectionInfo();
        if (selection != null && selection.hasActivePart()) {
            selection.clearAll();
            selection.resetState();
            selection.refreshPosition();
        }
    }

    public static void refreshStyle(TextEditor editor) {
        if (editor.getShapeMediator() != null) {
            editor.getShapeMediator().getUpdater().update(editor);
        }
    }

    /**
     * Ends editing and moves the caret to the cell below the one at the selection start, in the
     * same column. An isVisible target places the caret at its parent's start; a missing cell
     * leaves the caret where it was.
     */
    public static void moveCaretToEnd(TextEditor editor) {
        ShapeNode owner = TableHelper.getTableAt(editor.getSelectionStart(), editor.getDocument());
        if (owner == null || owner.getShapes() == null) {
            return;
        }
        int row = owner.getCellAtOffset(editor.getSelectionStart(), editor.getDocument()).getRange().getRow() + 1;
        int col = owner.getCellAtOffset(editor.getSelectionStart(), editor.getDocument()).getRange().getColumn();
        editor.getController().setEditing(editor, false);
        if (editor instanceof DocumentPane) {
            ((DocumentPane) editor).getImeSecondary().fireEvent(46, 1, 2);
            ((DocumentPane) editor).setInputFlag(false);
        }
        PageLayout last = owner.getCellAt(row, col);
        if (last == null) {
            return;
        }
        editor.getCaret().setPosition(last.isVisible() ? last.getParent().getStart() : last.getStart());
    }

    /**
     * A continuation cell resolves to the start of the cell before it; other offsets come back
     * unchanged.
     */
    public static long resolveStart(TextEditor editor, long pos) {
        ShapeNode owner = TableHelper.getTableAt(pos, editor.getDocument());
        if (owner != null && owner.getCellAtOffset(pos, editor.getDocument()).isContinuation()) {
            pos = owner.getCellAtOffset(pos, editor.getDocument()).getPrevious().getStart();
        }
        return pos;
    }

    public static void setFlagZero(boolean value) {
        hasDiagonal = value;
    }

    public static void setFlagOne(boolean value) {
        autoScroll = value;
    }

    public static void setEnabled(boolean value) {
        enabled2 = value;
    }

    /**
     * Page index of the paragraph that contains pos.
     */
    public static int getPageIndex(DocumentModel model, long pos) {
        return model.getPageTree().getPageIndex(model.getParagraphElement(pos).getOffset());
    }

    public static TextFlowEditor findHitTarget(TextEditor editor, long docPos,
            boolean endFlag, Point2D.Float point) {
        if (editor.getShapeMediator() != null) {
            return editor.getShapeMediator().getHitHandler().hitTest(editor, docPos, endFlag, point);
        }
        return null;
    }

    public static Bounds findShapeAt(TextEditor editor, Point point) {
        if (editor.getShapeMediator() != null) {
            return editor.getShapeMediator().getHitHandler().findBounds(editor, point);
        }
        return null;
    }

    /**
     * Falls back to node itself when its layout model finds nothing at pos; a null node gives
     * null.
     */
    public static LayoutNode resolveTarget(TextFlowEditor node, long pos, boolean flag) {
        if (node != null) {
            LayoutNode found = node.getLayoutModel().findNode(node, pos, flag);
            if (found == null) {
                return node;
            }
            return found;
        }
        return null;
    }

    public static boolean hasShapeAt(TextEditor editor, Point point) {
        return findShapeAt(editor, point) != null;
    }

    /**
     * With flag set the lookup uses pos-1 unless pos is the paragraph start; true when that cell
     * starts exactly at pos.
     */
    public static boolean isEndOfRange(TextEditor editor, long pos, boolean flag) {
        DocumentModel model = editor.getDocument();
        long lastIdx = model.getParagraphStart(pos);
        long lookup = flag ? ((pos > lastIdx) ? pos - 1L : lastIdx) : pos;
        ShapeNode table = TableHelper.getTableAt(lookup, model);
        if (table != null && table.getShapes() != null) {
            return table.getCellAtOffset(lookup, model).getStart() == pos;
        }
        return false;
    }

    /**
     * Drops the two header slots of raw selection data, copying 2*count entries from index 2.
     */
    public static long[] trimRanges(TextEditor editor, long[] range) {
        long[] result = new long[(int) range[0] * 2];
        System.arraycopy(range, 2, result, 0, result.length);
        return result;
    }

    /**
     * Needs a navigation key code and a selection info with an active part.
     */
    public static boolean canEdit(TextEditor editor, int kind) {
        return isNavigationKey(kind)
                && editor.getCurrentSelectionInfo() != null && editor.getCurrentSelectionInfo().hasActivePart();
    }

    /**
     * kind does not take part; the answer is isSingleSelection.
     */
    public static boolean hasValidSelection(TextEditor editor, int kind) {
        return isSingleSelection(editor);
    }

    /**
     * Same classification as compareObjectRange (0 to 4) without filling the shared caches; end is
     * inclusive and callers step it back themselves.
     */
    public static int compareRangeOwners(DocumentModel model, ShapeNode startOwner, long start, long end) {
        ShapeNode startTable;
        ShapeNode endTable;
        if (startOwner == null) {
            startTable = TableHelper.findTopTable(start, model);
            endTable = TableHelper.findTopTable(end, model);
        } else {
            startTable = TableHelper.findSubTable(startOwner, start, model);
            endTable = TableHelper.findSubTable(startOwner, end, model);
        }
        if (startTable == null && startTable == endTable) {
            return 0;
        }
        if (startTable == null && endTable != null) {
            return 1;
        }
        if (startTable != null && endTable == null) {
            return 2;
        }
        if (startTable != null && endTable != null && startTable != endTable) {
            return 3;
        }
        if (startTable != null && startTable == endTable) {
            if (startTable.getCellAtOffset(start, model) != endTable.getCellAtOffset(end, model)) {
                return 4;
            }
            return compareRangeOwners(model, startTable, start, end);
        }
        return -1;
    }

    /**
     * Writes the bounds of the cell at pos into bounds and returns true; returns false, leaving
     * bounds untouched, when pos is not in a table with shapes.
     */
    public static boolean fillBounds(TextEditor editor, long pos, long[] bounds) {
        DocumentModel model = editor.getDocument();
        ShapeNode owner = TableHelper.getTableAt(pos, model);
        if (owner != null && owner.getShapes() != null) {
            PageLayout node = owner.getCellAtOffset(pos, model);
            bounds[0] = node.getStart();
            bounds[1] = node.getEnd();
            return true;
        }
        return false;
    }

    /**
     * Builds one pair per row for the columns startIdx to endIdx and compacts away the rows that
     * end with -1.
     */
    public static long[] computeRanges(int startIdx, int endIdx, ShapeNode table) {
        int rows = table.getRowCount();
        long[] result = new long[rows * 2];
        int endCol = endIdx;
        // A row whose first cell starts right of endIdx widens endCol to that cell's end column
        // for every row.
        for (int i = 0; i < rows; i++) {
            int col = table.getFirstCell(i).getPosition().getColumn();
            if (col > endCol) {
                endCol = table.getCellAt(i, col).getRange().getEndColumn();
            }
        }
        for (int i = 0; i < rows; i++) {
            int colStart = table.getFirstCell(i).getPosition().getColumn();
            int colEnd = table.getFirstCell(i).getPosition().getEndColumn();
            // A row whose first cell ends before startIdx contributes that cell's bounds.
            if (colEnd < startIdx) {
                result[2 * i] = table.getCellAt(i, colEnd).getStart();
                result[2 * i + 1] = table.getCellAt(i, colEnd).getEnd();
            } else {
                PageLayout start = table.getCellAt(i, (colStart > startIdx) ? colStart : startIdx);
                PageLayout end = table.getCellAt(i, (colEnd > endCol) ? endCol : colEnd);
                // When both edge cells are isVisible, the start moves right and the end left past
                // such cells; meeting in the middle marks the row -1.
                if (start.isVisible() && end.isVisible()) {
                    if (start == end) {
                        result[2 * i] = -1L;
                        result[2 * i + 1] = -1L;
                    } else {
                        while (start.isVisible() && start != end) {
                            start = start.getNext();
                        }
                        if (start == end) {
                            result[2 * i] = -1L;
                            result[2 * i + 1] = -1L;
                        } else {
                            while (end.isVisible() && start != end) {
                                end = end.getPrevious();
                            }
                            result[2 * i] = start.getStart();
                            result[2 * i + 1] = end.getEnd();
                        }
                    }
                } else {
                    result[2 * i] = start.getStart();
                    result[2 * i + 1] = end.getEnd();
                }
            }
        }
        return compactRanges(result);
    }

    /**
     * A caret counts when it is in a table; a raw selection counts when its first pair stays in
     * one top-level table and it is not a block selection.
     */
    public static boolean hasSelection(TextEditor editor) {
        long[] range = editor.getSelections();
        if (range == null) {
            return TableHelper.getTableAt(editor.getSelectionStart(), editor.getDocument()) != null;
        }
        return !editor.isBlockSelection() && isSameObjectAt(editor.getDocument(), range[2], range[3]);
    }

    public static boolean spansBoundary(DocumentModel model, long start, long end) {
        // end is exclusive; true when exactly one of start and end-1 lies in the table found at
        // start, or when start is outside a table and end-1 is inside one.
        long last = (start == end) ? start : (end - 1L);
        ShapeNode shape = TableHelper.getTableAt(start, model);
        if (shape != null && shape.getShapes() != null) {
            if (!shape.contains(last)) {
                return true;
            }
        } else {
            if (start == last) {
                return false;
            }
            return TableHelper.getTableAt(last, model) != null;
        }
        return false;
    }

    /**
     * A caret counts when it is in a table; a raw selection counts when its first start and last
     * end lie in the same top-level table.
     */
    public static boolean isSingleSelection(TextEditor editor) {
        DocumentModel model = editor.getDocument();
        if (!TableHelper.hasTables(model)) {
            return false;
        } else if (editor.isBlockSelection()) {
            return false;
        } else if (editor.getCaret().getMark() == editor.getCaret().getDot()) {
            return TableHelper.getTableAt(editor.getCaret().getDot(), model) != null;
        } else {
            long[] range = editor.getSelections();
            return isSameObjectAt(model, range[2], range[2 * (int) range[0] + 1]);
        }
    }

    /**
     * True only for a cell whose text style is read-only.
     */
    public static boolean isBlockAt(CursorView caret, long pos) {
        ShapeNode owner = TableHelper.getTableAt(pos, caret.getDocument());
        if (owner != null && owner.getShapes() != null) {
            PageLayout node = owner.getCellAtOffset(pos, caret.getDocument());
            TextStyle style = (node != null) ? node.getTextStyle() : null;
            return style != null && style.isReadOnly();
        }
        return false;
    }

    /**
     * True when pos lies in a continuation cell of a table.
     */
    public static boolean isItemEnabled(long pos, DocumentModel model) {
        ShapeNode item = TableHelper.getTableAt(pos, model);
        return (item != null) && item.getCellAtOffset(pos, model).isContinuation();
    }

    /**
     * True when child sits under a type-3 ancestor whose parent is a type-29 page state of shape
     * kind 33, 35 or 36. The page state must not be locked, and the child bounds must cover both
     * start..end and the page state's layout.
     */
    public static boolean isInsideFrame(DocumentModel model, LayoutNode child, long start, long end, long minChildStart, long maxChildEnd) {
        if (!(child instanceof app.text.layout3.LayoutNode)) {
            return false;
        } else {
            LayoutNode parent;
            for (parent = child.getParent(); parent != null && parent.getType() != 3; parent = parent.getParent()) {
            }
            if (parent == null) {
                return false;
            }
            parent = parent.getParent();
            if (parent != null && parent.getType() == 29) {
                PageStateExtended state = (PageStateExtended) parent;
                int shapeKind = state.getShapeType();
                if ((shapeKind == 35 || shapeKind == 36 || shapeKind == 33) && minChildStart <= start && maxChildEnd >= end) {
                    if (state.isLocked()) {
                        return false;
                    } else {
                        PageLayout parentNode = state.getDocumentLayout();
                        long parentStart = parentNode.getStart();
                        long parentEnd = parentNode.getEnd();
                        return minChildStart <= parentStart && maxChildEnd >= parentEnd;
                    }
                }
                return false;
            }
            return false;
        }
    }

    /**
     * For each pair that overlaps a table edge, bit 1 marks an end inside a table and bit 2 an end
     * outside one. Both bits together return true at once; otherwise the final answer is true
     * whenever bit 2 was set.
     */
    public static boolean hasAnyItem(TextEditor editor) {
        long[] ranges = getSelectionRanges(editor);
        if (ranges == null) {
            return false;
        }
        DocumentModel model = editor.getDocument();
        byte flags = 0;
        for (int i = 0; i < ranges.length; i += 2) {
            if (overlapsItems(model, ranges[i], ranges[i + 1])) {
                ShapeNode singleOwner = TableHelper.getTableAt(ranges[i], model);
                ShapeNode lastOwner = null;
                if (ranges[i] == ranges[i + 1]) {
                    lastOwner = singleOwner;
                } else {
                    lastOwner = TableHelper.getTableAt(ranges[i + 1] - 1L, model);
                }
                if (singleOwner != null) {
                    flags = (byte)(flags | 1);
                } else {
                    flags = (byte)(flags | 2);
                }
                if (lastOwner != null) {
                    flags = (byte)(flags | 1);
                } else {
                    flags = (byte)(flags | 2);
                }
                if (flags == 3) {
                    return true;
                }
            }
        }
        return flags > 1;
    }

    /**
     * A caret looks up its table directly; a range is copied behind a two-slot header, count at
     * index 0, so findOwnerItem can read it as raw data.
     */
    public static ShapeNode findItemForRange(TextEditor editor, long[] ranges) {
        if (ranges[0] == ranges[1]) {
            return TableHelper.getTableAt(ranges[0], editor.getDocument());
        } else {
            long[] buffer = new long[ranges.length + 2];
            System.arraycopy(ranges, 0, buffer, 2, ranges.length);
            buffer[0] = ranges.length / 2;
            return findOwnerItem(editor.getDocument(), buffer);
        }
    }

    /**
     * A caret overlaps when a table contains it. A range overlaps when it intersects a table and
     * reaches at or past either of its ends: with a table [10, 50], [5, 20] and [45, 60] overlap
     * while [20, 30] does not.
     */
    public static boolean overlapsItems(DocumentModel model, long start, long end) {
        if (start == end) {
            if (TableHelper.findTableContaining(model, start) != null) {
                return true;
            } else {
                return false;
            }
        } else {
            ArrayList list = model.getTableList();
            int i = 0;
            while(i < list.size()) {
                ShapeNode item = (ShapeNode)list.get(i);
                ShapeNode owner = TableHelper.getTableAt(item.getEnd() - 1L, model);
                // drop stale tables from the list
                if (owner == null || owner.getContainer() == null) {
                    list.remove(item);
                    continue;
                }

                if (start < item.getEnd() && end > item.getStart() && (start <= item.getStart() || end >= item.getEnd())) {
                    return true;
                }
                i++;
            }
            return false;
        }
    }

    /**
     * Raw-data counterpart of findTable, reading the first pair from index 2; codes 2 and 3 both
     * resolve to the start table's parent.
     */
    public static ShapeNode findOwnerItem(DocumentModel model, long[] ranges) {
        if (ranges != null && ranges[2] == ranges[3]) {
            return TableHelper.getTableAt(ranges[2], model);
        } else {
            ShapeNode result = null;
            if (cachedOwners == null) {
                cachedOwners = new ShapeNode[1];
                cachedBlocks = new ShapeNode[1];
            }

            switch(compareObjectRange(model, null, cachedOwners, cachedBlocks, ranges[2], ranges[3] - 1L)) {
                case 0:
                    result = TableHelper.getTableAt(ranges[2], model);
                    break;
                case 1:
                    result = (ShapeNode)cachedBlocks[0].getParentNode();
                    break;
                case 2:
                case 3:
                    result = (ShapeNode)cachedOwners[0].getParentNode();
                    break;
                case 4:
                    result = cachedOwners[0];
            }
            return result;
        }
    }

    /**
     * Bounds of the editor found among the selected objects, or null.
     */
    public static Rectangle getSelectedBounds(AppContext2 app) {
        TextEditor editor = SelectionUtil.findEditor(app.getSelectionModel().getSelectedObjects());
        return editor == null ? null : editor.getBounds();
    }

    /**
     * -1 without a shape mediator.
     */
    public static int getObjectSelectionType(TextEditor editor, long[] ranges, boolean flag) {
        if (editor.getShapeMediator() != null) {
            return editor.getShapeMediator().getHitHandler().getSelectionType(editor, ranges, flag);
        }
        return -1;
    }

    /**
     * Whether start..end may be selected as a unit: outside tables (state -1) only when the range
     * holds no table, inside one cell (state 1) unless the range starts at the table start and
     * reaches the cell end, or strictly encloses a nested table; every other state gives false.
     */
    public static boolean isRangeSelectable(TextEditor editor, long start, long end) {
        if (start == end) {
            return false;
        }
        int state = getBorderState(editor);
        if (state == -1) {
            return !TableHelper.hasTableInRange(editor.getDocument(), start, end);
        }
        if (state == 1) {
            ShapeNode table = findTable(editor.getDocument(), start, end);
            if (table == null) {
                return false;
            }
            PageLayout cell = table.getCellAtOffset(start, editor.getDocument());
            if (start == table.getStart() && end >= cell.getEnd()) {
                return false;
            }
            ArrayList nested = cell.getItems();
            if (nested == null) {
                return true;
            }
            for (int i = nested.size() - 1; i >= 0; i--) {
                if (start < ((ShapeNode) nested.get(i)).getStart() && end > ((ShapeNode) nested.get(i)).getEnd()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static boolean isInTable(TextEditor editor, long pos) {
        if (TableHelper.getTableAt(pos, editor.getDocument()) != null) {
            return true;
        }
        return false;
    }

    /**
     * True when some table lies wholly inside start..end and is floating; the tables are scanned
     * from last to first, and an empty or missing list gives false.
     */
    public static boolean coversFloatingTable(DocumentModel model, long start, long end) {
        ArrayList list = model.getTableList();
        if (list != null && list.size() != 0) {
            for (int i = list.size() - 1; i >= 0; i--) {
                ShapeNode table = (ShapeNode) list.get(i);
                if (start <= table.getStart() && end >= table.getEnd() && table.getLayoutState().isFloating()) {
                    break;
                }
                if (i == 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True when the first start and last end coincide with the table's start and end.
     */
    public static boolean matchesTableBounds(TextEditor editor, long[] ranges, ShapeNode table) {
        if (table.getStart() == ranges[0] && table.getEnd() == ranges[ranges.length - 1]) {
            return true;
        }
        return false;
    }

    public static final int CODE_6 = 6;

    public static final int CODE_8 = 8;

    public static final int CODE_9 = 9;

    public static final int CODE_14 = 14;

    public static final int CODE_22 = 22;

    public static final int CODE_23 = 23;

    public static boolean active = true;

    public static byte mode;

    public static ShapeNode[] tables;

    /**
     * Moves the caret for a key press while keeping selections consistent across table boundaries.
     * It classifies the anchor against the current dot (beginId) and against the target (endId)
     * with compareRangeOwners. A change of class goes to applyMove; otherwise the branch for
     * beginId adjusts the target to cell or row edges. nest[0] is the flag handed to each caret
     * move.
     */
    public static void moveCaret(TextEditor doc, CaretState caret, long endPos, boolean[] nest, long[] childRange, int key, boolean set){
        DocumentModel model = doc.getDocument();
        boolean selectOp = doc.getCurrentSelectionInfo() != null && doc.getCurrentSelectionInfo().hasActivePart();
        long anchor = caret.getMark();
        // The anchor is the selection info's saved anchor while a part is active, otherwise the
        // caret mark.
        long curPos = selectOp ? doc.getCurrentSelectionInfo().getAnchor() : anchor;
        long beginPos = endPos;
        long endP = caret.getDot();
        // Moving back onto the anchor with the flag clear collapses the selection there.
        if(curPos == beginPos && !nest[0]) {
            caret.setPosition(curPos);
            nest[0] = false;
            return;
        }
        // Key code 36 (VK_HOME) clears the flag when the dot sits on the anchor, or lies past an
        // anchor that is at or after the target.
        if(key == 36 && (endP == curPos || endP > curPos && curPos >= beginPos))
            nest[0] = false;
        // While extending, the dot is classified one offset back, and a set flag classifies the
        // target one offset back, so an end offset counts as inside the cell it closes.
        int beginId = compareRangeOwners(model, null, curPos, caret.isExtending() ? (endP > 0 ? endP - 1 : endP) : endP);
        if(beginId == 0 && key == 36 && endP == beginPos)
            nest[0] = false;
        int endId = compareRangeOwners(model, null, curPos, nest[0] ? (beginPos > 0 ? beginPos - 1 : beginPos) : beginPos);
        // A target in a different class without an active part saves the caret mark as the anchor
        // and marks the selection info dirty.
        if(endId != 0 && !selectOp) {
            doc.getCurrentSelectionInfo().setAnchor(anchor);
            doc.getCurrentSelectionInfo().setDirty(true);
        }
        long forwardEnd = DocumentViewUtils.getEndPosition(model, endP);
        // A change of class goes to applyMove, except a right-arrow move that stays within a
        // non-empty child range.
        if(!(beginId == endId || (childRange != null && childRange[1] > childRange[0] && key == KeyEvent.VK_RIGHT && inRanges(childRange, beginPos)))) {
            applyMove(doc, caret, nest, childRange, model, curPos, beginPos, beginId, endId, key);
        } else if(beginId == 4) {
            if(key == KeyEvent.VK_LEFT) {
                if(TableHelper.isSameCellSpan(endPos, caret.getDot(), model)) {
                    ShapeNode table = TableHelper.getTableAt(endPos, model);
                    PageLayout beginLayout = table.findLayout(endPos, model);
                    if(set) {
                        endPos = beginLayout.getStart();
                        nest[0] = caret.isExtending();
                    } else if(CursorFinder.getCellFlow(table, doc).getNodeAt(endPos, nest[0]).getCode() == 0) {
                        endPos = beginLayout.getStart();
                        nest[0] = caret.isExtending();
                    } else {
                        endPos = beginLayout.getEnd();
                        nest[0] = caret.isExtending();
                    }
                    if(endPos == 0)
                        nest[0] = false;
                }
            } else if(key == KeyEvent.VK_RIGHT) {
                if(TableHelper.isSameCellSpan(endP, endPos, model)) {
                    ShapeNode table = TableHelper.getTableAt(endP, model);
                    PageLayout endLayout = table.findLayout(endP, model);
                    if(set) {
                        endPos = endLayout.getEnd();
                        nest[0] = caret.isExtending();
                    } else if(CursorFinder.getCellFlow(table, doc).getNodeAt(endPos, nest[0]).getCode() == 0) {
                        endPos = endLayout.getEnd();
                        nest[0] = caret.isExtending();
                    } else {
                        endPos = endLayout.getStart();
                        nest[0] = caret.isExtending();
                    }
                } else if(endPos < childRange[1]) {
                    // A right-arrow target before the child range end jumps one past the last
                    // child offset, whatever the flag.
                    endPos = nest[0] ? (childRange[childRange.length - 1] + 1) : childRange[childRange.length - 1] + 1;
                }
            } else if(key == KeyEvent.VK_END && endP == beginPos) {
                nest[0] = false;
            } else if(key == KeyEvent.VK_UP) {
                if(doc.getCurrentSelectionInfo().getMode() == 2) {
                    ShapeNode table = TableHelper.getTableAt(endP - 1, model);
                    if(table != null) {
                        ContainerNode row = table.getRowAt(table.getRowAtOffset(endP - 1, model).getIndex() - 1);
                        if(row != null)
                            endPos = row.getEnd() - 1;
                    }
                } else {
                    ShapeNode table = TableHelper.findTableContaining(model, beginPos);
                    if(table != null && table.findLayout(beginPos, model) != null) {
                        PageLayout row = table.findLayout(beginPos, model);
                        boolean multi = false;
                        if(row.getChildren() != null) {
                            LayoutNode start = LayoutUtils.findNodeAt(doc, row.getStart(), false, false);
                            LayoutNode end = LayoutUtils.findNodeAt(doc, row.getEnd(), true, false);
                            if(start != null && end != null && start != end)
                                if(start.getSize() + end.getSize() > row.getSpanWidth())
                                    multi = true;
                        }
                        PageLayout pr = table.getCellAt(row.getRange().getRow() - 1, row.getRange().getColumn());
                        if(multi || (row.getSpanCount() > 1 && pr != null))
                            endPos = pr.getEnd() - 1;
                    }
                }
            }
            // After the adjustment the target is classified again; a right-arrow move keeps the
            // range check when either class is 0.
            int id = compareRangeOwners(model, null, curPos, nest[0] ? endPos - 1 : endPos);
            if(beginId != id && !(key == 39 && (key != 39 || beginId == 0 || id == 0))) {
                applyMove(doc, caret, nest, childRange, model, curPos, endPos, beginId, id, key);
            } else {
                // Otherwise the table range handler receives the span from the anchor to the
                // target that resolveTarget picks for the key.
                canEditRangeWithFlag(curPos, resolveTarget(doc.getDocument(), endP, endPos, curPos, key), nest[0], doc, key, true);
                nest[0] = caret.isExtending();
            }
        } else if(beginId == 2) {
            if(endP == beginPos && key == KeyEvent.VK_END)
                nest[0] = false;
            moveWithinLine(doc, model, caret, curPos, beginPos, nest, key);
        } else if(beginId == 1) {
            if(key == KeyEvent.VK_LEFT || key == KeyEvent.VK_UP) {
                TextFlowEditor flow = (TextFlowEditor)CursorFinder.findTextFlow(doc, nest[0] ? (beginPos - 1) : beginPos);
                LayoutNode n = flow.getNodeAt(beginPos, nest[0]);
                if(key == KeyEvent.VK_LEFT && curPos < beginPos && n.getPrevious() != null) {
                    long begin = n.getPrevious().getEndPos(model);
                    nest[0] = true;
                    caret.moveTo(begin, nest[0]);
                } else if(curPos < beginPos && key == KeyEvent.VK_UP) {
                    long begin = n.getEndPos(model);
                    nest[0] = true;
                    caret.moveTo(begin, nest[0]);
                } else {
                    long begin = n.getStartPos(model);
                    nest[0] = true;
                    int d = compareRangeOwners(model, null, curPos, begin);
                    if(d != beginId) {
                        applyMove(doc, caret, nest, childRange, model, curPos, begin, beginId, d, key);
                    } else {
                        boolean old = caret.isExtending();
                        caret.moveTo(begin, nest[0]);
                        caret.setExtending(old);
                    }
                }
            } else {
                TextFlowEditor flow = (TextFlowEditor)CursorFinder.findTextFlow(doc, nest[0] ? beginPos > 0 ? beginPos - 1 : beginPos : beginPos);
                if(flow == null)
                    return;
                LayoutNode n = flow.getNodeAt(beginPos, nest[0]);
                if(n == null)
                    n = flow.getNodeAt(beginPos, !nest[0]);
                if(key == KeyEvent.VK_RIGHT && curPos > beginPos && n.getNext() != null) {
                    if(nest[0]) {
                        long begin = n.getNext().getStartPos(model);
                        caret.moveTo(begin, nest[0]);
                    } else {
                        nest[0] = false;
                        caret.moveTo(endPos, nest[0]);
                    }
                } else if(key == KeyEvent.VK_DOWN && curPos > beginPos && n.getNext() != null) {
                    if(nest[0]) {
                        long begin = n.getNext().getStartPos(model);
                        caret.moveTo(begin, nest[0]);
                    } else {
                        nest[0] = false;
                        caret.applySelection(new long[] {endPos, caret.getMark()}, 4, false, nest[0]);
                    }
                } else if(curPos > beginPos) {
                    if(key == KeyEvent.VK_RIGHT || key == KeyEvent.VK_DOWN) {
                        if(nest[0]) {
                            long np = n.getEndPos(model);
                            nest[0] = false;
                            caret.moveTo(np, nest[0]);
                        } else {
                            nest[0] = false;
                            caret.moveTo(endPos, nest[0]);
                        }
                    } else if(nest[0]) {
                        long np = n.getStartPos(model);
                        nest[0] = false;
                        caret.moveTo(np, nest[0]);
                    } else {
                        nest[0] = false;
                        caret.moveTo(endPos, nest[0]);
                    }
                } else {
                    long np = n.getEndPos(model);
                    nest[0] = true;
                    caret.moveTo(np, nest[0]);
                }
            }
        } else if(beginId == 0) {
            ShapeNode table = TableHelper.getTableAt(curPos, model);
            if(table != null && !doc.getCurrentSelectionInfo().hasActivePart() && table.findLayout(curPos, model).getEnd() == beginPos){
                doc.getCurrentSelectionInfo().setDirty(true);
                doc.getCurrentSelectionInfo().setAnchor(caret.getMark());
            }
            if(doc.getCurrentSelectionInfo() != null && doc.getCurrentSelectionInfo().getMode() == 8){
                caret.setBatchMode(true);
                caret.setPosition(curPos);
                caret.setBatchMode(false);
            }

            long pos = caret.getMark();
            // When moving back past the mark, a mark on the last offset of its run is pushed one
            // offset forward, unless it ends a cell or the step is over a single backspace
            // character.
            if(beginPos < pos){
                TextRun run = model.getLeafElement(pos);
                long s = run.getStartPosition(model);
                if(s == pos){
                    run = model.getLeafElement(pos - 1);
                    s = run.getStartPosition(model);
                }
                if(pos == run.getEndPosition(model) - 1 && beginPos <= s && !isRangeEnd(doc, pos, pos + 1)
                        && !(beginPos + 1 == pos && model.getCharAt(beginPos) == '\b')){
                    caret.moveDot(pos + 1);
                }
            }
            long p = beginPos;
            // Landing exactly on the forward end from that same anchor steps the target back one
            // offset.
            if(anchor == forwardEnd && beginPos == forwardEnd) {
                p = beginPos - 1;
            }
            caret.moveTo(p, nest[0]);
            long[] ranges = doc.getSelections();
            // In range mode 1, every pair is widened to whole runs: a pair ending at its run end
            // is reselected, and a longer pair is extended to the end of the run containing its
            // end.
            if(ranges != null && doc.getRangeMode() == 1) {
                for(int i = 1; i <= ranges[0]; i++) {
                    long ps = ranges[2 * i];
                    long pe = ranges[2 * i + 1];
                    if(ps != pe) {
                        TextRun run = model.getLeafElement(ps);
                        long e = run.getEndPosition(model);
                        long s = run.getStartPosition(model);
                        if(e == pe) {
                            doc.getCaret().setPosition(s);
                            caret.moveTo(e, nest[0]);
                            DocumentViewUtils.updateCursorSelection(doc, s, e, true);
                        } else if(e < pe) {
                            run = model.getLeafElement(pe);
                            doc.getCaret().setPosition(s);
                            caret.moveTo(run.getEndPosition(model), nest[0]);
                        }
                    }
                }
            }
            // A one-offset move over a run that has layout info repaints the visible area.
            if(Math.abs(beginPos - curPos) == 1) {
                TextRun run = model.getLeafElement(curPos);
                if(run != null && model.getLayoutInfo().getIndexOf(run.getKey()) != Integer.MIN_VALUE) {
                    doc.safeRepaint(doc.getVisibleRect());
                }
            }
            if(key == KeyEvent.VK_END && endP == beginPos) {
                final int endExpand = compareRangeOwners(model, null, curPos, beginPos);
                nest[0] = false;
                applyMove(doc, caret, nest, childRange, model, curPos, beginPos, beginId, endExpand, key);
            }
        } else if(beginId == 3) {
            if(key == KeyEvent.VK_LEFT || key == KeyEvent.VK_UP) {
                LayoutNode n = ((TextFlowEditor)CursorFinder.findTextFlow(doc, nest[0] ? (beginPos - 1) : beginPos)).getNodeAt(beginPos, nest[0]);
                if(key == KeyEvent.VK_LEFT && curPos < beginPos && n.getPrevious() != null) {
                    long begin = n.getPrevious().getEndPos(model);
                    nest[0] = true;
                    caret.moveTo(begin, nest[0]);
                } else if(curPos < beginPos && key == KeyEvent.VK_UP) {
                    if(nest[0]) {
                        long begin = n.getEndPos(model);
                        nest[0] = true;
                        caret.moveTo(begin, nest[0]);
                    } else {
                        long begin = n.getStartPos(model);
                        nest[0] = false;
                        caret.moveTo(begin, nest[0]);
                    }
                } else {
                    long begin = n.getStartPos(model);
                    // The flag is set from the low 60 bits of the node start being nonzero.
                    nest[0] = (0xfffffffffffffffL & begin) != 0L;
                    int d = compareRangeOwners(model, null, curPos, begin);
                    if(d != beginId) {
                        applyMove(doc, caret, nest, childRange, model, curPos, begin, beginId, d, key);
                    } else {
                        caret.moveTo(begin, nest[0]);
                    }
                }
            } else {
                boolean lineEnd = key == KeyEvent.VK_END;
                if(lineEnd)
                    nest[0] = false;
                TextFlowEditor flow = (TextFlowEditor)CursorFinder.findTextFlow(doc, nest[0] ? (beginPos - 1) : beginPos);
                LayoutNode n = null;
                if(!lineEnd || flow != null)
                    n = flow.getNodeAt(beginPos, nest[0]);
                if(key == KeyEvent.VK_RIGHT && curPos > beginPos && n.getNext() != null) {
                    long begin = n.getNext().getStartPos(model);
                    nest[0] = false;
                    caret.moveTo(begin, nest[0]);
                } else if(curPos > beginPos) {
                    long begin = n.getStartPos(model);
                    nest[0] = false;
                    caret.moveTo(begin, nest[0]);
                } else {
                    long begin = n == null ? adjustOffset(doc, beginPos, nest[0]) : n.getEndPos(model);
                    if(!lineEnd) {
                        nest[0] = true;
                    } else {
                        caret.setPosition(childRange[0]);
                    }
                    caret.moveTo(begin, nest[0]);
                }
            }
        }
    }

    /**
     * Returns the offset just after the layout element at offset: the end of the child covering it
     * inside a type-3 node, offset+1 for node types 24 and 25, and offset unchanged otherwise.
     */
    private static final long adjustOffset(TextEditor doc, long offset, boolean next) {
        DocumentModel model = doc.getDocument();
        LayoutNode n = findNodeAt(doc, offset, next);
        if(n == null)
            return offset;
        // A type-4 node is first resolved to its cursor target.
        if(n.getType() == 4)
            n = CursorFinder.findCursorTarget(n, offset, next);
        if(n != null && n.getType() == 3){
            LayoutNode last = n.getFirstChild();
            while(last != null){
                long end = last.getEndPos(model);
                if((last.getStartPos(model) <= offset && offset < end) || (end == offset && next)){
                    return end;
                }
                last = last.getNext();
            }
        } else if(n != null && (n.getType() == 25 || n.getType() == 24)){
            return offset + 1;
        }
        return offset;
    }

    /**
     * Null unless the view's first node is a Container2.
     */
    public static final LayoutNode findNodeAt(TextEditor editor, long offset, boolean nest) {
        LayoutNode root = editor.getViewContext().getState().getFirstNode();
        if(root instanceof Container2)
            return ((Container2)root).findAt(offset, nest);
        else
            return null;
    }

    /**
     * Picks the range end handed to the range handler when both ends share one table. Down and
     * right from a position past that table end the row instead, or keep the old position for
     * right; the end key on a row boundary moves to the next row's last offset. All other cases
     * return endPos unchanged.
     */
    private static long resolveTarget(DocumentModel model, long anchor, long endPos, long oldP, int key){
        ShapeNode t1 = TableHelper.getTableAt(anchor, model);
        ShapeNode t2 = TableHelper.getTableAt(endPos, model);
        if(t1 != null && t2 != null && t1 == t2){
            if(key == KeyEvent.VK_DOWN){
                ShapeNode table = TableHelper.findTopTable(oldP, model);
                if(oldP > t1.getEnd()){
                    if(table == null){
                        return TableHelper.findTopTable(anchor, model).getRowAtOffset(anchor, model).getEnd();
                    }
                    // Climbs from the anchor table to the ancestor that is the top table at the
                    // old position, so the row end is taken at that level.
                    for(PageNode n = t1.getParentNode(); n != null; n = n.getParentNode()){
                        ShapeNode st = (ShapeNode)n;
                        if(st == table){
                            t1 = st;
                            break;
                        }
                    }
                    return t1.getRowAtOffset(anchor, model).getEnd();
                }
            }
            else if(key == KeyEvent.VK_RIGHT){
                if(oldP > t1.getEnd()){
                    ShapeNode table = TableHelper.findTopTable(oldP, model);
                    if(table == null){
                        return TableHelper.findTopTable(anchor, model).getRowAtOffset(anchor, model).getEnd();
                    }
                    return oldP;
                }
            }
            else if(key == KeyEvent.VK_END){
                ContainerNode l1 = t1.getRowAtOffset(anchor - 1, model);
                if(l1 != null && l1.getEnd() == endPos){
                    ContainerNode l2 = t1.getRowAtOffset(endPos, model);
                    if(l2 != null)
                        return l2.getEnd() - 1;
                }
            }
        }
        return endPos;
    }

    /**
     * Dispatch table from the pair of classes (before, after) to the move helper: 4 goes to the
     * range handler, 2 to moveWithinLine, 1 to moveBackward, 3 to moveReverse and 0 to moveDirect,
     * depending on beginId. Pairs not listed do nothing.
     */
    private static void applyMove(TextEditor doc, CaretState caret, boolean[] nest, long[] childRange, DocumentModel model, long curPos, long beginPos, int beginId, int endId, int key){
        if(beginId == 0){
            SelectionInfo info = doc.getCurrentSelectionInfo();
            // Leaving plain text first saves the start and dot into the selection info.
            if(info != null){
                info.setStart(curPos);
                info.updateCaret(caret.getDot(), caret.isExtending());
            }
            if(endId == 4){
                canEditRangeWithFlag(curPos, beginPos, nest[0], doc, key, true);
                nest[0] = caret.isExtending();
            } else if(endId == 2){
                moveWithinLine(doc, model, caret, curPos, beginPos, nest, key);
            } else if(endId == 1){
                moveBackward(model, caret, curPos, beginPos, nest);
            }
        } else if(beginId == 4){
            if(endId == 0){
                moveDirect(doc, model, caret, curPos, beginPos, childRange, nest);
            } else if(endId == 2){
                moveWithinLine(doc, model, caret, curPos, beginPos, nest, key);
            } else if(endId == 1){
                moveBackward(model, caret, curPos, beginPos, nest);
            } else if(endId == 3){
                moveReverse(model, caret, curPos, beginPos, nest);
            }
        } else if(beginId == 2){
            if(endId == 0){
                moveDirect(doc, model, caret, curPos, beginPos, childRange, nest);
            } else if(endId == 4){
                canEditRange(curPos, beginPos, nest[0], doc, true);
                nest[0] = caret.isExtending();
            } else if(endId == 3) {
                moveReverse(model, caret, curPos, beginPos, nest);
            }
        } else if(beginId == 1){
            if(endId == 0){
                moveDirect(doc, model, caret, curPos, beginPos, childRange, nest);
            } else if(endId == 4){
                canEditRange(curPos, beginPos, nest[0], doc, true);
                nest[0] = caret.isExtending();
            } else if(endId == 3){
                moveReverse(model, caret, curPos, beginPos, nest);
            }
        } else if(beginId == 3){
            if(endId == 2){
                moveWithinLine(doc, model, caret, curPos, beginPos, nest, key);
            } else if(endId == 0){
                moveDirect(doc, model, caret, curPos, beginPos, childRange, nest);
            } else if(endId == 4){
                canEditRange(curPos, beginPos, nest[0], doc, true);
                nest[0] = caret.isExtending();
            }
        }
    }

    /**
     * Extends the selection by whole rows of the table that owns the span: a backward move anchors
     * at the row end and a forward move at the row start, and the original mark is restored
     * afterwards.
     */
    private static void moveWithinLine(TextEditor doc, DocumentModel model, CaretState caret, long curPos, long beginPos, boolean[] nest, int key){
        ShapeNode shape = findSpanOwner(model, null, curPos, nest[0] ? beginPos - 1 : beginPos);
        if(shape == null)
            return;
        if(curPos > beginPos){
            caret.setPosition(shape.getRowAtOffset(curPos, model).getEnd());
            caret.moveTo(beginPos, nest[0]);
            return;
        }
        long a = caret.getMark();
        caret.setPosition(shape.getRowAtOffset(curPos, model).getStart());
        if(key == KeyEvent.VK_RIGHT){
            boolean old = nest[0];
            // Right arrow at the table end without the flag steps one past it with the flag set,
            // and skips a single-offset run.
            if(!old && beginPos == shape.getEnd()){
                beginPos++;
                nest[0] = true;
            }
            if(!old && model.getLeafElement(beginPos).getEndPosition(model) == beginPos + 1){
                beginPos++;
            }
        } else if(key == KeyEvent.VK_END && !nest[0]){
            ShapeNode s = TableHelper.findTopTable(beginPos, model);
            if(s != null && s.getStart() == beginPos){
                beginPos = s.getRowAtOffset(beginPos, model).getEnd();
            }
            beginPos = adjustOffset(doc, beginPos, false);
        }
        caret.moveTo(beginPos, nest[0]);
        caret.setAnchorPos(a);
    }

    /**
     * Selects from the row of beginPos: its start when moving backward, its end with the flag set
     * when moving forward.
     */
    private static void moveBackward(DocumentModel model, CaretState caret, long curPos, long beginPos, boolean[] nest){
        ShapeNode shape = findSpanOwner(model, null, beginPos, curPos);
        if(shape == null)
            return;
        if(curPos > beginPos){
            caret.moveTo(shape.getRowAtOffset(beginPos, model).getStart(), false);
        } else {
            caret.moveTo(shape.getRowAtOffset(beginPos, model).getEnd(), true);
        }
    }

    /**
     * Moves straight to beginPos. When the child range exactly covers a cell and a saved selection
     * exists, that saved selection is restored instead, and the saved values are reset to -1.
     */
    private static void moveDirect(TextEditor editor, DocumentModel model, CaretState caret, long curPos, long beginPos, long[] range, boolean[] nest){
        if(curPos == beginPos && nest[0] == caret.isExtending()){
            caret.setOffsetAt(curPos, nest[0]);
            return;
        }
        ShapeNode shape = findSpanOwner(model, null, curPos, beginPos);
        if(range == null || shape == null){
            // The caret is unsuspended for the move and suspended again afterwards.
            caret.setSuspended(false);
            caret.setPosition(curPos);
            caret.moveTo(beginPos, nest[0]);
            caret.setSuspended(true);
        } else {
            PageLayout node = shape.findLayout(range[0], model);
            if(node.getEnd() == range[1]){
                SelectionInfo info = editor.getCurrentSelectionInfo();
                if(info != null){
                    long savePos = info.getSavedPos();
                    long saveEnd = info.getSavedEnd();
                    if(savePos != -1){
                        caret.setPosition(savePos);
                        caret.moveTo(saveEnd, info.isSavedFlag());
                        info.resetSaved(-1, -1);
                    } else {
                        caret.moveTo(beginPos, nest[0]);
                    }
                }
            } else {
                caret.moveTo(beginPos, nest[0]);
            }
        }
    }

    /**
     * A set flag moves the target back one offset before the row of the owning table is chosen;
     * with no owning table the caret moves there with the flag set.
     */
    private static void moveReverse(DocumentModel model, CaretState caret, long curPos, long beginPos, boolean[] nest){
        if(nest != null && nest.length > 0 && nest[0]){
            beginPos--;
        }
        ShapeNode shape = findSpanOwner(model, null, beginPos, curPos);
        if(shape == null){
            caret.moveTo(beginPos, true);
            return;
        }

        if(curPos > beginPos){
            caret.moveTo(shape.getRowAtOffset(beginPos, model).getEnd(), true);
        } else {
            ShapeNode s = findSpanOwner(model, null, curPos, beginPos);
            if(s != null)
                caret.setPosition(s.getRowAtOffset(curPos, model).getStart());
            caret.moveTo(shape.getRowAtOffset(beginPos, model).getStart(), false);
        }
    }

    /**
     * Returns the table at the innermost level where p1 and p2 part ways: the start's table when
     * the tables differ, the shared table when the cells differ, or the recursive answer inside
     * the shared cell. Equal offsets return the table at that offset, and no table at either end
     * gives null.
     */
    public static ShapeNode findSpanOwner(DocumentModel model, ShapeNode top, long p1, long p2){
        if(p1 == p2)
            return top == null ? TableHelper.getTableAt(p1, model) : TableHelper.findSubTable(top, p1, model);
        ShapeNode shape1;
        ShapeNode shape2;
        if(top == null){
            shape1 = TableHelper.findTopTable(p1, model);
            shape2 = TableHelper.findTopTable(p2, model);
        } else {
            shape1 = TableHelper.findSubTable(top, p1, model);
            shape2 = TableHelper.findSubTable(top, p2, model);
        }
        if(shape1 == null && shape1 == shape2)
            return null;
        if(shape1 != null && shape2 != shape1)
            return shape1;
        if(shape1 != null && shape1 == shape2){
            if(shape1.findLayout(p1, model) != shape2.findLayout(p2, model))
                return shape1;
            return findSpanOwner(model, shape1, p1, p2);
        }
        return null;
    }

    /**
     * Updates the status bar only while it is visible; without a document both texts are cleared,
     * otherwise the position shown is the dot, or one before it during a selection.
     */
    public static void updateStatus(AppContext2 context, TextEditor doc) {
        if(context == null)
            return;
        if(context.statusBar != null && ((JComponent)context.statusBar).isVisible()) {
            if(doc == null) {
                context.statusBar.setStatusText("");
                context.statusBar.setRightText("");
            } else {
                StatusBarHelper.showPosition(doc, doc.getSelections() == null ? doc.getCaret().getDot() : doc.getCaret().getDot() - 1);
            }
        }
    }

    /**
     * Returns an array as long as spans with the start and end of the cells found at each (j, r),
     * where r runs over the style indexes from collectIndexes and j over the table's flip count.
     * Without a table with shapes the array stays all zeros.
     */
    public static long[] expandRanges(long[] spans, TextEditor doc) {
        DocumentModel model = doc.getDocument();
        ShapeNode shape = TableHelper.getTableAt(spans[spans.length - 1] - 1, model);
        long[] result = new long[spans.length];
        if(shape == null || shape.getShapes() == null)
            return result;
        int[] rows = collectIndexes(model, shape, spans);
        int cols = shape.getFlipCount();
        int index = 0;
        for(int i = 0; i < rows.length; i ++){
            int r = rows[i];
            for(int j = 0; j < cols; j ++){
                PageLayout nn = shape.getCellAt(j, r);
                if(nn != null){
                    result[index * 2] = nn.getStart();
                    result[index * 2 + 1] = nn.getEnd();
                    index ++;
                }
            }
        }
        return result;
    }

    /**
     * Merges consecutive pairs whose start equals, or is one past, the previous end: [0, 5, 5, 9,
     * 12, 15] becomes [0, 9, 12, 15]. Each even slot compares against the previous odd slot, and
     * the last end is always appended; an empty input gives an empty array.
     */
    public static long[] compressRanges(long[] expa) {
        ArrayList<Long> ranges = new ArrayList<Long>();
        long prevEnd = -2;
        for(int i = 0; i < expa.length; i ++){
            long r = expa[i];
            if((i & 1) == 0){
                if(r != prevEnd + 1 && r != prevEnd){
                    if(i != 0){
                        ranges.add(Long.valueOf(prevEnd));
                    }
                    ranges.add(Long.valueOf(r));
                }
            } else if(i == expa.length - 1){
                ranges.add(Long.valueOf(expa[i]));
            }
            prevEnd = r;
        }
        long[] sr = new long[ranges.size()];
        for(int i = 0; i < ranges.size(); i ++)
            sr[i] = ranges.get(i).longValue();
        return sr;
    }
}
