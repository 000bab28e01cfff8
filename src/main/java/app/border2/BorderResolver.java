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
import app.table.view.doc.DocumentModel;
import app.table.view.node.Bounds;
import app.table.view.node.LayoutNode;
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

	public static boolean enabled = true;
	public static Bounds cachedView;
	public static BasicStroke borderStroke = new BasicStroke(3.0f);
	public static Rectangle clipBounds;
	public static float anchorX, anchorY;
	public static boolean[] flagBuffer;

	public static boolean enabled2 = true;
	public static boolean hasDiagonal = true;
	public static boolean autoScroll = true;
	public static byte editState;

	public static ShapeNode[] cachedOwners, cachedBlocks;

	public static void ensureTabManager(TextEditor te) {
		try {
			Hashtable hashtable = te.getPropertyTable();
			Object obj = hashtable.get("tabManager");
			if (obj == null) {
				hashtable.put("tabManager", ActionTarget.createTabManager(te));
			}
			// The tab manager is created and stored when missing, but obj is still the old null
			// lookup. On that first call, setTabManager receives null. The stored manager is only
			// picked up on a later call.
			te.setTabManager((TabManager) obj);
		} catch (Exception e) {
			System.out.println("请下载自由表格模块");
		}
	}

	public static void setUpdatesEnabled(boolean flag) {
		enabled = flag;
	}

	public static boolean hasEditableCell(DocumentModel doc, long pos) {
		if (!TableHelper.hasTables(doc))
			return false;

		ShapeNode tableObj = TableHelper.getTableAt(pos, doc);
		if (tableObj != null && tableObj.getView() != null) {
			TextEditor te = EditorHelper.getDefault().getEditor(doc);
			if (te != null) {
				LayoutNode tfe = CursorFinder.findLayout(tableObj, te);
				if (tfe != null) {
					LayoutNode node = tfe.nodeAt(pos);
					if (node != null)
						return !node.isLocked();
				}
			}
		}
		// The table has no view, no editor, no layout, or no node at pos. In any of these cases
		// the cell still counts as editable.
		if (tableObj != null)
			return true;
		return false;
	}

	public static boolean isSameObjectAt(DocumentModel doc, long p1, long p2) {
		ShapeNode data1 = TableHelper.findTopTable(p1, doc);
		if (data1 == null)
			return false;

		// When the positions differ, the end is moved back one. An exclusive end that sits just
		// past a table then still counts as inside it. For example, p1=10 and p2=20 looks up 19.
		if (p1 != p2)
			p2 = p2 - 1;
		ShapeNode data2 = TableHelper.findTopTable(p2, doc);
		if (data2 != null && data2 == data1)
			return true;
		return false;
	}

	/**
	 * Lazily creates a shared one-slot array. Callers write the start node into slot 0, and the
	 * array stays the same across calls.
	 */
	public static ShapeNode[] getPendingStarts() {
		if (cachedOwners == null)
			cachedOwners = new ShapeNode[1];
		return cachedOwners;
	}

	public static ShapeNode[] getPendingEnds() {
		if (cachedBlocks == null)
			cachedBlocks = new ShapeNode[1];
		return cachedBlocks;
	}

	/**
	 * nodeStart and nodeEnd must have at least one slot. On return they hold the innermost tables
	 * found for from and to.
	 */
	public static int compareObjectRange(DocumentModel doc, ShapeNode obj, ShapeNode[] nodeStart,
	        ShapeNode[] nodeEnd, long from, long to) {
		if (obj == null) {
			nodeStart[0] = TableHelper.findTopTable(from, doc);
			nodeEnd[0] = TableHelper.findTopTable(to, doc);
		} else {
			nodeStart[0] = TableHelper.findSubTable(obj, from, doc);
			nodeEnd[0] = TableHelper.findSubTable(obj, to, doc);
		}
		// Both ends fall outside any table at this level. Nothing more to compare, so the result
		// is 0.
		if (nodeStart[0] == null && nodeStart[0] == nodeEnd[0])
			return 0;
		// Result codes: 1 means only the end is in a table, 2 only the start, 3 two different
		// tables, 4 one table but different cells. When both ends share a cell, it recurses one
		// nesting level down with that table as the parent.
		if (nodeStart[0] == null && nodeEnd[0] != null) {
			return 1;
		} else if (nodeStart[0] != null && nodeEnd[0] == null) {
			return 2;
		} else if (nodeStart[0] != null && nodeEnd[0] != null && nodeStart[0] != nodeEnd[0]) {
			return 3;
		} else if (nodeStart[0] != null && nodeStart[0] == nodeEnd[0]) {
			if (nodeStart[0].cellAt(from, doc) != nodeEnd[0].cellAt(to,
			        doc))
				return 4;
			else
				return compareObjectRange(doc, nodeStart[0], nodeStart, nodeEnd, from, to);
		}

		return -1;
	}


	public static void updateToolbarState(TextEditor te) {
		AppContext2 pen = te.getAppContext();
		if (pen == null)
			return;

		long[] aryRangeTable = getSelectionRanges(te);

		boolean singleRow = (pen.editMode == 1 || pen.editMode == 3), rowOriented = pen.editMode == 2;
		boolean hasNewCol = canDeleteCell(te);

		boolean hasNewRow = canInsertCell(te);
		DocumentModel document = te.getDocument();
		boolean outsideControl = true;
		long selStart = te.getSelectionStart();
		long selEnd = te.getSelectionEnd();
		IShapeMediator object = SelectionUtil.getMediator(te);
		ISolidObject[] selected = object.getSelectedObjects();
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
		int selInfo = classifyEditAction(te, BYTE_ZERO);
		if (document != null) {
			SdtController ctrl = ContentControls.getController(document);
			if (ctrl != null && ctrl.findControl(selStart, selEnd) != null) {
				outsideControl = false;
			}
		}

		boolean hasLockA = false;
		if (document != null) {
			int mode = EditorHelper.getDocumentType(document);
			if (mode == 6 || mode == 7) {
				hasLockA = true;
			}
		}

		boolean hasLockB = LockedTextHelper.isEditable(te, selStart, selEnd - selStart);

		boolean hasIdentity = false;
		if (document != null) {
			int eleNumber = EditorHelper.getDocumentType(document);
			if (eleNumber == 6 || eleNumber == 7 || eleNumber == 2) {
				hasIdentity = true;
			}
		}
		boolean hasChart = false;
		if (object != null) {
			ISolidObject[] solidArray = object.getSelectedObjects();
			// solidArray[0] is read without a length check. getSelectedObjects must return either
			// null or a non-empty array.
			if (solidArray != null && solidArray[0] != null
			        && (solidArray[0] instanceof JalsaLioShape) && pen.editMode == 1) {
				hasChart = true;
			}
		}
		ShapeStateHandler pagectl = te.getStateHandler();
		pagectl.setEnabled(1130, !hasIdentity && !hasChart);
		pagectl.setEnabled(1124, !hasIdentity);
		pagectl.setEnabled(1125, !hasIdentity);
		pagectl.setEnabled(1126, !hasIdentity);
		pagectl.setEnabled(1127, !hasIdentity);
		pagectl.setEnabled(1128, !hasIdentity);
		pagectl.setEnabled(1129, !hasIdentity);
		pagectl.setEnabled(1131, !hasIdentity);
		pagectl.setEnabled(569, hasNewCol && outsideControl && objType == 0);
		pagectl.setEnabled(820, hasNewCol);
		pagectl.setEnabled(191, hasNewCol);
		pagectl.setEnabled(510, (hasNewCol || hasNewRow) && objType == 0);
		// Replace-style commands need a deletable cell. The document type must not be 6 or 7, and
		// the selection must be editable.
		boolean flagReplace = hasNewCol && !hasLockA && hasLockB;
		pagectl.setEnabled(1040, flagReplace);
		pagectl.setEnabled(1041, flagReplace);
		pagectl.setEnabled(1042, flagReplace);
		pagectl.setEnabled(1043, flagReplace);
		pagectl.setEnabled(1044, flagReplace);
		pagectl.setEnabled(1046, flagReplace);
		pagectl.setEnabled(1045, flagReplace);
		pagectl.setEnabled(1050, flagReplace);
		pagectl.setEnabled(1051, flagReplace);
		pagectl.setEnabled(1052, flagReplace);
		pagectl.setEnabled(1053, flagReplace);
		pagectl.setEnabled(1054, flagReplace);
		pagectl.setEnabled(1056, flagReplace);
		pagectl.setEnabled(1057, flagReplace);
		pagectl.setEnabled(1058, flagReplace);
		pagectl.setEnabled(1059, flagReplace);
		pagectl.setEnabled(1060, flagReplace);
		pagectl.setEnabled(121, isInsertAllowed(te));
		pagectl.setEnabled(101, isSplitAllowed(te));

		pagectl.setEnabled(1071, flagReplace);
		pagectl.setEnabled(1072, flagReplace);
		pagectl.setEnabled(1073, flagReplace);
		pagectl.setEnabled(1074, flagReplace);
		pagectl.setEnabled(1075, flagReplace);
		pagectl.setEnabled(1076, flagReplace);
		pagectl.setEnabled(1077, flagReplace);
		pagectl.setEnabled(1078, flagReplace);
		pagectl.setEnabled(1079, flagReplace);
		pagectl.setEnabled(1039, flagReplace);
		pagectl.setEnabled(1069, flagReplace);
		pagectl.setEnabled(1070, flagReplace);

		boolean inTable = isInTable(te);
		ShapeNode node = null;

		if (inTable) {
			if (te.getTableSelection() == null)
				node = TableHelper.getTableAt(aryRangeTable[0], te.getDocument());
			else
				node = findTable(te.getDocument(), aryRangeTable[0], aryRangeTable[aryRangeTable.length - 1]);

			TextFlowEditor tfe = node == null ? null : CursorFinder.findLayout(node, te);
			// The table is only treated as active when its layout exists, is unlocked, and belongs
			// to this same node. Otherwise all table-only commands stay off.
			if (tfe == null || tfe.isLocked() || !(tfe.getTable() == node))
				inTable = false;
		} else if (te.hasMultiSelection()) {
			// With a multi-selection outside a table, the caret ranges are used. If there are
			// none, it falls back to the plain selection. The table is looked up across the whole
			// span.
			aryRangeTable = te.getCaret().getRanges();
			if (aryRangeTable == null)
				aryRangeTable = new long[] { te.getSelectionStart(), te.getSelectionEnd() };
			node = findTable(te.getDocument(), aryRangeTable[0], aryRangeTable[aryRangeTable.length - 1]);
		}

		updateSelectionState(te, singleRow);

		boolean hasTab = inTable;
		boolean isAutoTable = TableHelper.hasTables(te.getDocument());
		boolean deleteEnabled = true;

		int toolbarType = (!isAutoTable) ? -1 : te.getSelectionInfo().getObjectKind();

		// Object kind 29 also counts as a table selection. Kinds 30 and 32 enable only command
		// 194.
		if (!hasTab)
			hasTab = toolbarType == 29;
		boolean flg = hasTab;
		if (!hasTab)
			flg = toolbarType == 30 || toolbarType == 32;

		boolean isFillEnabled = DocumentViewUtils.isFeatureEnabled(te.getAppContext());

		boolean editable = false;
		long selStart2 = te.getSelectionStart();
		long selEnd2 = te.getSelectionEnd();

		// Widen the checked range to the container of any content control inside the table
		SdtController gl = ContentControls.getController(document);
		// If any content control sits inside the table, the protection check uses the span of its
		// container. When there are several, the last one found wins.
		if (gl != null && node != null) {
			ShapeElement[] elements = gl.findElements(node.getStart(), node.getEnd(), false);
			if (elements != null) {
				for (int i = 0; i < elements.length; i++) {
					ShapeElement element = elements[i];
					if (element != null) {
						ContainerNode gv = node.findContainer(element.getAnchor(document), document);
						if (gv != null) {
							selStart2 = gv.getStart();
							selEnd2 = gv.getEnd();
						}
					}
				}
			}
		}

		// A protected range is still editable unless selInfo is 3, or unless the fill feature is
		// enabled.
		if (SelectionGuard.isProtected(te, selStart2, selEnd2, false) && !isFillEnabled) {
			if (selInfo != 3)
				editable = true;
		} else {
			editable = true;
		}
		pagectl.setEnabled(194, flg && editable);
		pagectl.setEnabled(195, hasTab && editable);
		pagectl.setEnabled(192, inTable && editable);
		pagectl.setEnabled(193, inTable && editable);
		pagectl.setEnabled(196, inTable && editable);

		boolean cellEditable = hasEditableCell(te.getDocument(), aryRangeTable[0]);
		pagectl.setEnabled(863, cellEditable);
		pagectl.setEnabled(862, cellEditable);
		// The saved toolbar value for command 820 chooses which condition re-enables it. This
		// overrides the earlier setEnabled(820, hasNewCol).
		switch (pen.getToolbarState().getValue(820, -1)) {
			case 0:
				pagectl.setEnabled(820, hasNewCol);
				break;
			case 1:
				pagectl.setEnabled(820, inTable);
				break;
			case 2:
				pagectl.setEnabled(820, hasTab);
				break;
			case 3:
				pagectl.setEnabled(820, inTable);
				break;
			default:
				break;
		}
		pagectl.setEnabled(197, inTable && editable);
		pagectl.setEnabled(199, hasTab && editable);
		pagectl.setEnabled(198, inTable && editable);
		pagectl.setEnabled(200, inTable && editable);
		boolean hasNode = node != null;
		pagectl.setEnabled(201, hasNode);
		pagectl.setEnabled(203, hasNode);
		pagectl.setEnabled(202, hasNode);
		pagectl.setEnabled(204, hasNode);
		pagectl.setEnabled(207, inTable && !ContentControls.isLocked(te, false) && editable);

		pen.getBorderSettings().currentColor = resolveColor(te, aryRangeTable, node);

		if (inTable) {
			// A border style other than 0 or 4 sets toolbar value 508 to 1. Value 568 encodes
			// lineStyle*2 plus that bit; for example, lineStyle 3 with a style set gives 7.
			byte flag = node.cellAt(aryRangeTable[0], te.getDocument()).getBorder()
			        .getStyle();
			pen.getToolbarState().setValue(508,
			        flag != 0 && flag != 4 ? 1 : 0);
			pen.getToolbarState().setValue(568,
			        flag != 0 && flag != 4 ? (pen.getBorderSettings().lineStyle * 2 + 1) : (pen.getBorderSettings().lineStyle * 2));

			pagectl.setEnabled(205, isRangeMergeable(te, aryRangeTable, node, true) && !ContentControls.isLocked(te, true) && editable);
			pagectl.setEnabled(206, canDrawBorder(te, aryRangeTable, node) && editable);
		} else {
			pagectl.setEnabled(205, false);
			pagectl.setEnabled(206, false);
		}

		LineWidthManager TypeCtx = LineWidthManager.getInstance();
		int groupClickPos = singleRow ? TypeCtx.getSelectedPosition() : TypeCtx.getActiveTableIndex();
		// With no table in play, the line-width controls are always on. Entries 521 and 522 need a
		// selected width position.
		if ((!inTable) && node == null) {
			pagectl.setEnabled(509, true);
			pagectl.setEnabled(520, true);
			pen.getToolbarState().setItemEnabled(521,
			        groupClickPos != (-1));
			pen.getToolbarState().setItemEnabled(522,
			        groupClickPos != (-1));
		} else {
			boolean homo = isRangeClear(node, aryRangeTable);
			pagectl.setEnabled(509, homo && editable);
			pagectl.setEnabled(520, homo && editable);
			boolean checkVal = homo ? (groupClickPos != -1) : false;
			pen.getToolbarState().setItemEnabled(521, checkVal && editable);
			pen.getToolbarState().setItemEnabled(522, checkVal && editable);
		}
		Color color = singleRow ? TypeCtx.getCurrentItem().getColor()
		        : TypeCtx.getActiveItem().getColor();
		pen.getToolbarState().setAttribute(522,
				9, -1, color == null ? UIConstants.WINDOW_FONTCOLOR : color);

		if (singleRow) {
			pen.getToolbarState().setItem(520,
			        TypeCtx.getCurrentItem());
			pen.getToolbarState().setItem(521,
			        TypeCtx.getCurrentItem());
		} else {
			pen.getToolbarState().setItem(520,
			        TypeCtx.getActiveItem());
			pen.getToolbarState().setItem(521,
			        TypeCtx.getActiveItem());
		}

		boolean canEditVertical = isAtBoundary(te, inTable, node, aryRangeTable[0]);
		pagectl.setEnabled(215, canEditVertical && editable);

		boolean splitRowOrColumn = canEditVertical ? isRangeEmpty(te, node) : canEditVertical;

		pen.getToolbarState().setSelected(215,
		        splitRowOrColumn);

		boolean hasRowsSel = inTable && isLastCellBlank(te, node);
		pen.getToolbarState().setItemEnabled(568, hasRowsSel);

		if (hasRowsSel) {
			int typeID = computeTargetIndex(te, node, aryRangeTable);

			pen.getToolbarState().setSelectedIndex(508, typeID);

			pen.getToolbarState().setChecked(568, -1,
			        typeID == pen.getBorderSettings().lineStyle);

			pen.getToolbarState().setAttribute(508,
					8, 46, toBooleanFlag(te, typeID));
		} else {
			pen.getToolbarState().setChecked(508, -1, false);
			pen.getToolbarState().setChecked(568, -1, false);
		}
		pagectl.setEnabled(508, hasRowsSel && editable);

		long margStart = node == null ? te.getSelectionStart() : node.getStart();
		long margEnd = node == null ? te.getSelectionEnd() : node.getEnd();
		pagectl.setEnabled(208, isRangeEditable(te)
		        && ((!SelectionGuard.isProtected(te, margStart, margEnd, false)) || isFillEnabled));
		// A protected table or selection without the fill feature also turns off command 1130.
		// This happens even if the identity check above enabled it.
		if (SelectionGuard.isProtected(te, margStart, margEnd, false) && !isFillEnabled) {
			pagectl.setEnabled(1130, false);
		}

		pagectl.setEnabled(507,
		        canModify(te, node) && editable);

		pagectl.setEnabled(216, isRangeTail(inTable, te) && editable);

		if (singleRow) {
			pagectl.setEnabled(217, (objType == 0) && outsideControl && canPasteHere(te, node, inTable));
			pagectl.setEnabled(218,
			        inTable && !ContentControls.isLocked(te, true) && editable);
		}

		boolean blankCell = false;
		if (inTable && te != null && node != null && te.getTableSelection() == null) {
			long range = te.getCaret().getPosition();
			// A caret at the table end is moved back one, so cellAt finds the last cell and not
			// the position past the table.
			if (range == node.getEnd())
				range--;
			blankCell = node.cellAt(range, te.getDocument()).isBlank();
		}

		// Whole table selected and it contains a nested table
		boolean hasNestedChild = false;
		// Only a selection covering exactly the whole table is checked for nested child tables. If
		// one is found, command 1123 is disabled.
		if (inTable && node != null && aryRangeTable != null && aryRangeTable[0] == node.getStart() && aryRangeTable[aryRangeTable.length - 1] == node.getEnd()) {
			ArrayList tabDataList = TableHelper.getTableList(document);
			if (tabDataList != null) {
				for (int i = 0; i < tabDataList.size(); i++) {
					ShapeNode nd = (ShapeNode) tabDataList.get(i);
					if (nd.getAttributes().isNested() && nd.getParentTable() == node) {
						hasNestedChild = true;
						break;
					}
				}
			}
		}

		boolean deleteRowOrColumn = isRangeDeletable(te, inTable, node);

		pagectl.setEnabled(220, deleteRowOrColumn && editable);
		// Partial deletion needs a selection that does not collapse to one position. aryRangeTable
		// must hold at least two entries here.
		boolean partInOneCell = deleteRowOrColumn && aryRangeTable[0] != aryRangeTable[1];
		pen.getToolbarState().setItemEnabled(106, partInOneCell && editable);
		pen.getToolbarState().setItemEnabled(1140, partInOneCell && editable);

		pagectl.setEnabled(209, deleteRowOrColumn);
		pagectl.setEnabled(210, deleteRowOrColumn);
		pagectl.setEnabled(211, deleteRowOrColumn);
		pagectl.setEnabled(212, deleteRowOrColumn);
		pagectl.setEnabled(213, deleteRowOrColumn);

		pagectl.setEnabled(219, (isCellLocked(te, deleteRowOrColumn, node)) && editable);
		pagectl.setEnabled(223, deleteRowOrColumn && editable);

		pagectl.setEnabled(221, !TableHelper.hasTables(te.getDocument()) || te.getViewType() != 5);

		boolean hasContent = isContentPresent(te);
		pagectl.setEnabled(222, hasContent && editable);
		pagectl.setEnabled(1122, (deleteRowOrColumn || blankCell || rowOriented) && hasContent && editable);
		pagectl.setEnabled(1123, (deleteRowOrColumn || rowOriented) && hasContent && editable && !hasNestedChild);

		// One bit of the border mask per check state of the border menu
		int borderMask = getBorderMask(te);
		pen.getToolbarState().setChecked(507, 0, (0x001 & borderMask) != 0);
		pen.getToolbarState().setChecked(507, 1, (0x002 & borderMask) != 0);
		pen.getToolbarState().setChecked(507, 2, (0x004 & borderMask) != 0);
		pen.getToolbarState().setChecked(507, 3, (0x008 & borderMask) != 0);
		pen.getToolbarState().setChecked(507, 4, (0x010 & borderMask) != 0);
		pen.getToolbarState().setChecked(507, 5, (0x020 & borderMask) != 0);
		pen.getToolbarState().setChecked(507, 6, (0x040 & borderMask) != 0);
		// Mask bits 0x080 and up map to check indices 8–11. Index 7 is never set from the mask.
		pen.getToolbarState().setChecked(507, 8, (0x080 & borderMask) != 0);
		pen.getToolbarState().setChecked(507, 9, (0x100 & borderMask) != 0);
		pen.getToolbarState().setChecked(507, 10, (0x200 & borderMask) != 0);
		pen.getToolbarState().setChecked(507, 11, (0x400 & borderMask) != 0);

		long selStart3 = te.getSelectionStart();
		long selEnd3 = te.getSelectionEnd();
		if (hasContent) {
			ShapeNode table = TableHelper.getTableAt(selStart3, te.getDocument());
			if (table != null && table.getView() != null) {
				PageLayout cell = table.cellAt(selStart3, te.getDocument());
				// A non-empty selection that ends before the end of its table cell clears
				// hasContent. The mask-driven checks for 934 and 937 then do not run.
				if (selStart3 != selEnd3 && cell != null && selEnd3 < cell.getEnd()) {
					hasContent = false;
				}
			}
		}
		IToolbarInfo objectInfo = pen.getToolbarInfo().objectInfo;
		if (objectInfo != null) {
			int containJalsaLioType = objectInfo.getContainJalsaLioType();
			// Values above 1000 are offset by 1100. For example, 1103 becomes 3, and 1100 becomes
			// 0, which still enables item 934.
			if (containJalsaLioType > 1000) {
				containJalsaLioType -= 1100;
			}
			if (containJalsaLioType <= 0) {
				pen.getToolbarState().setItemEnabled(934, true);
			}
		}
		if (hasContent) {
			pen.getToolbarState().setChecked(934, 0, (0x001 & borderMask) != 0);
			pen.getToolbarState().setChecked(934, 1, (0x002 & borderMask) != 0);
			pen.getToolbarState().setChecked(934, 2, (0x004 & borderMask) != 0);
			pen.getToolbarState().setChecked(934, 3, (0x008 & borderMask) != 0);
			pen.getToolbarState().setChecked(934, 4, (0x010 & borderMask) != 0);
			pen.getToolbarState().setChecked(937, 5, (0x020 & borderMask) != 0);
			pen.getToolbarState().setChecked(934, 6, (0x040 & borderMask) != 0);
			pen.getToolbarState().setChecked(934, 8, (0x080 & borderMask) != 0);
			pen.getToolbarState().setChecked(934, 9, (0x100 & borderMask) != 0);
			pen.getToolbarState().setChecked(934, 10, (0x200 & borderMask) != 0);
			pen.getToolbarState().setChecked(937, 11, (0x400 & borderMask) != 0);
		}
		if (pen.active && pen.editMode == 1) {
			if (toolbarType == 31) {
				TextContent textContent = ShapeTextUtil.findTextContent(te.getShapeMediator().getSelectedObjects());
				// For kind 31, delete turns off when the start offset exceeds the end offset by
				// more than one.
				if (textContent.getStartOffset() - textContent.getEndOffset() > 1L) {
					deleteEnabled = false;
				}
			} else if (toolbarType != -1 && toolbarType != 4 && toolbarType != 5) {
				if (toolbarType == 33) {
					deleteEnabled = false;
				} else if (toolbarType == 29) {
					long[] tableRanges = te.getTableSelection();
					boolean wholeRange = false;
					// Kind 29 relies on cachedOwners and cachedBlocks already holding one slot
					// each from an earlier range comparison. In tableRanges, index 0 holds the
					// range count, and starts and ends follow in pairs. The last end is at
					// 2*count+1.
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
				long[] tableRanges = te.getTableSelection();
				ISolidObject[] solidArray = object.getSelectedObjects();
				boolean isChart = false;
				if (solidArray != null && solidArray.length >= 1 && solidArray[0].isChartType()) {
					isChart = true;
				}
				// Delete stays enabled only for one table range one character long that ends in
				// "\r" at an already adjusted position. A range containing a content control also
				// keeps it enabled. Chart selections always disable it.
				if (tableRanges != null && tableRanges.length > 0 && (tableRanges[0] != 1L || tableRanges[3] - tableRanges[2] != 1L
				        || !te.getSelectedText().endsWith("\r")
				        || SelectionUtil.adjustPosition(te, tableRanges[3]) != tableRanges[3])
				        && !ContentControls.containsControl(te, tableRanges[2], tableRanges[3])) {
					deleteEnabled = false;
				} else if (isChart) {
					deleteEnabled = false;
				}
			}
			pen.getToolbarState().setItemEnabled(191, deleteEnabled);
		} else {
			// Outside active mode 1, delete follows the cell-deletion check alone.
			pen.getToolbarState().setItemEnabled(191, canDeleteCell(te));
		}
	}

}
