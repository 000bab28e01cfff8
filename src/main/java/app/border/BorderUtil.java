/*
 * Reads border and shading attributes stored on the document's leaf runs into a ChartStyle,
 * ShapeStyle or RecordSet, and writes edited values back as AttributeSet2 updates over text ranges
 * or selected objects. Border reads go through resolveBorderRange, which picks prepareBorderRange
 * for the run-level single-edge form (mode 0) or buildBorderRangeStyle for the per-side form (mode
 * 1). Writes go through applyBorderRange, which picks buildBorderSpec or buildTableBorderSpec by
 * the same mode. The line-colour methods follow the same read, build and apply path for
 * ShapeStyle. Range arrays hold a pair count in element 0, with pair i at elements 2i and 2i+1.
 */
package app.border;

import app.chart.style2.ChartStyle;
import app.attrs.AttributeSet2;
import app.jalsalio.JalsaLioData;
import app.attrs.CellFormat;
import app.barcode.ShapeLayoutUtil;
import app.border.ui.RecordSet;
import app.chart.style2.BorderLine;
import app.chart.style2.LineWidthManager;
import app.chart.style2.ShapeStyle;
import app.contentcontrol.ContentControls;
import app.doc.objects.ObjectFinder;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentViewUtils;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.style2.CellLookup;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.quaverio.common.FormatUtil;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;

/**
 * Stateless helpers; every method works only on the document, editor and style objects passed in,
 * so callers can use them from any edit command without setup.
 */
public class BorderUtil {
	/**
	 * Chooses how to read a range. A caret goes straight to prepareBorderRange. A range lying
	 * strictly inside one run also goes there, as long as the run at start reaches past end. Whole
	 * runs and multi-run ranges go to buildBorderRangeStyle. Example: a run spans 10..30. For
	 * 12..20 the code finds one run, 20 < 30 and the run end 30 > 20, so it takes mode 0. For
	 * 10..30 the run ends at 30 and starts at 10, so it takes mode 1.
	 */
	public static app.chart.style2.ChartStyle resolveBorderRange(app.chart.style2.ChartStyle result,
			DocumentModel doc, long start, long end) {
		if (start == end) {
			return prepareBorderRange(doc, start, end, result);
		}
		TextRun firstRun = doc.getLeafElement(start);
		TextRun lastRun = doc.getLeafElement(end - 1);
		// Captured before lastRun may be replaced, so the check below still uses the end of the
		// run holding end - 1.
		long lastRunEnd = lastRun.getEndOffset(doc);
		// When the first run ends exactly at end, the range covers only that run, even if end - 1
		// resolves to a different element.
		if (firstRun.getEndOffset(doc) == end) {
			lastRun = firstRun;
		}
		if (firstRun == lastRun) {
			if (end < lastRunEnd || firstRun.getStartOffset(doc) < start) {
				if (start == end) {
					return prepareBorderRange(doc, start, end, result);
				}
				TextRun r0 = doc.getLeafElement(start);
				if (r0 != null && r0.getEndOffset(doc) > end) {
					return prepareBorderRange(doc, start, end, result);
				}
			}
			return buildBorderRangeStyle(doc, start, end, result);
		}
		return buildBorderRangeStyle(doc, start, end, result);
	}

	/**
	 * Reads the protection, spacing and four side entries of the run at pos into result through
	 * fillBorderSpec.
	 */
	public static RecordSet loadBorderProps(RecordSet result, DocumentModel doc, long pos) {
		CellRef record = doc.getLeafElement(pos).getCellRef();
		return fillBorderSpec(result, doc, record);
	}

	/**
	 * Content-control ranges take priority. The editor's own selections are used only when
	 * getControlRanges returns null, and both use the count-then-pairs layout that
	 * applyBorderRange expects.
	 */
	public static void applyBorderToSelection(app.chart.style2.ChartStyle prop, TextEditor editor) {
		long[] addresses = ContentControls.getControlRanges(editor, true);
		if (addresses == null) {
			addresses = editor.getSelections();
		}
		applyBorderRange(prop, editor, addresses);
	}

	/**
	 * Writes a ChartStyle to the document. The style's mode decides the update's form: 0 builds
	 * run-level edge arrays, 1 builds per-side borders. Any other mode writes nothing. Selected
	 * editable objects take the update through the action handler; otherwise the ranges are used.
	 */
	public static void applyBorderRange(app.chart.style2.ChartStyle style, TextEditor editor, long[] ranges) {
		int mode;
		AttributeSet2 attrs = new AttributeSet2();
		mode = style.getMode();
		ISolidObject sel[] = editor.getShapeMediator().getSelectedObjects();
		DocumentModel doc = editor.getDocument();
		boolean olContext;
		// Documents of the isGroupF type never use object context, even when objects are selected.
		if (EditorHelper.isGroupF(doc.getDocType())) {
			olContext = false;
		} else {
			olContext = SelectionUtil.isEditableTextSelection(sel);
		}
		CellFormat fmt = doc.getEditor();
		// This check comes before the mode switch, so such a selection always takes the run-level
		// spec, whatever the mode.
		if (sel != null && sel[0].isJalsaLio() && !sel[0].isJalsaLioCan()) {
			AttributeSet2 set = buildBorderSpec(fmt, style, attrs);
			// A JalsaLio child is styled through its parent object. The parent's index becomes a
			// one-pair range {count 1, unused, start, start + 1}.
			long start = ObjectFinder.getObjectIndex(doc, (ISolidObject) sel[0].getParentObject());
			long end = start;
			end++;
			long st[] = { 1, 0, start, end };
			applyBorderSpec(editor, set, st);
			return;
		}
		switch (mode) {
		case 0:
			// Shape 0 means the border is being removed; table mode is turned off before the
			// update is built.
			if (style != null && style.getShape() == 0) {
				doc.setTableMode(false);
			}
			AttributeSet2 set = buildBorderSpec(fmt, style, attrs);
			if (set.size() > 0) {
				if (olContext) {
					editor.getActionHandler().applyToObjects(editor, sel, set, 0);
				} else {
					// j = 2 * count points at the start of the last pair, so only that pair is
					// tested for emptiness. Example: {1, 0, 4, 9} gives j = 2; 4 != 9, so the spec
					// is applied. With {2, 0, 5, 9, 14, 14} the last pair is empty and nothing is
					// applied.
					int j = 2 * (int) ranges[0];
					if (ranges[j] != ranges[j + 1]) {
						applyBorderSpec(editor, set, ranges);
					}
				}
			}
			break;
		case 1:
			doc.setTableMode(false);
			set = buildTableBorderSpec(fmt, style, attrs);
			if (set.size() > 0) {
				if (olContext) {
					editor.getActionHandler().applyToObjects(editor, sel, set, 1);
				} else {
					// The per-side update goes through the action handler with the full range
					// array, not through applyBorderSpec.
					editor.getActionHandler().applyToRanges(editor, ranges, set);
				}
			}
			break;
		}
	}

	/**
	 * Builds the run-level border update from the top side's values only; the same edge is meant
	 * for all four sides, as fillBorderAttributes reads it back. Nothing is written unless at
	 * least one of the five checked flags is set.
	 */
	public static AttributeSet2 buildBorderSpec(CellFormat fmt, app.chart.style2.ChartStyle prop, AttributeSet2 update) {
		// Shape 0 clears the secondary and tertiary edge arrays and the child record, which
		// removes the border.
		if (prop.getShape() == 0) {
			if (prop.isSymbolStroked() || prop.isOutlineEnabled2() || prop.isLockedFlag() || prop.isFillEnabled2()
					|| prop.isSymbolEnabled()) {
				fmt.setSecondaryArray(update, null);
				fmt.setTertiaryArray(update, null);
				fmt.setChildRecord(update, null);
			}
		} else {
			short[] edge = new short[0];
			short[] mirrored = new short[0];
			short[] child = new short[0];
			if (prop.getShape() == 2) {
				// Shape 2 marks the child record editable; every other non-zero shape clears that
				// mark.
				child = fmt.withEditable(child, true);
			} else {
				child = fmt.withEditable(child, false);
			}
			if (prop.isSymbolStroked() || prop.isOutlineEnabled2() || prop.isLockedFlag() || prop.isFillEnabled2()
					|| prop.isSymbolEnabled()) {
				int type = prop.getTopType();
				// A negative top type means no usable style, so the update is returned without any
				// of the three arrays, not even the child record.
				if (type < 0) {
					return update;
				}
				edge = fmt.setValue205(type, edge);
				edge = fmt.setColor204(prop.getTopColor(), edge);
				edge = fmt.setPercent203(prop.getTopWidth(), edge);
				fmt.setSecondaryArray(update, edge);
				// Only shapes 1 and 2 store a second array, holding the mirrored type with the
				// same colour and width. For other shapes the second array is cleared, and
				// fillBorderAttributes then reports shape 3 when the type differs from its mirror.
				if (prop.getShape() != 1 && prop.getShape() != 2) {
					fmt.setTertiaryArray(update, null);
				} else {
					mirrored = fmt.setValue205(ChartStyle.mirrorType(1, type), mirrored);
					mirrored = fmt.setColor204(prop.getTopColor(), mirrored);
					mirrored = fmt.setPercent203(prop.getTopWidth(), mirrored);
					fmt.setTertiaryArray(update, mirrored);
				}
				// The child record is stored last and only in this flagged branch; with no flag
				// set the child array built above is dropped.
				fmt.setChildRecord(update, child);
			}
		}
		return update;
	}

	/**
	 * Walks the pairs from the last to the first and applies the set to each non-empty pair as a
	 * start plus length. Example: {2, 0, 3, 8, 10, 12} applies (10, length 2), then (3, length 5).
	 */
	private static void applyBorderSpec(TextEditor editor, CellRef set, long[] range) {
		WpDocument doc = (WpDocument) editor.getDocument();
		// range[0] holds the number of pairs; pair i sits at range[2 * i] and range[2 * i + 1]
		for (int i = (int) range[0]; i > 0; i--) {
			long start = range[2 * i];
			long end = range[2 * i + 1];
			if (start != end) {
				doc.applyCellRange(start, end - start, set);
			}
		}
	}

	/**
	 * Reads the run-level border (mode 0). For a caret, a record with neither a secondary nor a
	 * quaternary array falls back to the per-side scan in mode 1. For a range, the first run's
	 * record is filled, and the uniform flag is set by comparing that record with the one at the
	 * aligned start.
	 */
	public static app.chart.style2.ChartStyle prepareBorderRange(DocumentModel doc, long start, long end,
			app.chart.style2.ChartStyle prop) {
		prop.setMode(0);
		CellFormat fmt = doc.getEditor();
		if (start == end) {
			CellRef record;
			// A caret inside a run, or at a run start other than offset 0, reads the run before
			// it; at offset 0 or at a run start the run at the caret is read. Example: a run at
			// 10..20 with the caret at 15 uses the element at 14.
			if (start != 0 && doc.getLeafElement(start).getStartOffset(doc) != start) {
				record = doc.getLeafElement(start - 1).getCellRef();
			} else {
				record = doc.getLeafElement(start).getCellRef();
			}
			short[] edge = fmt.getSecondaryArray(record);
			short[] cell = fmt.getQuaternaryArray(record);
			if (edge == null && cell == null) {
				prop.setMode(1);
				return buildBorderRangeStyle(doc, start, end, prop);
			}
			return fillBorderAttributes(fmt, record, prop, false);
		}
		prop.setMode(0);
		long start1 = doc.alignStart(start);
		long end1 = doc.alignEnd(end - 1);
		CellRef r1 = doc.getLeafElement(start).getCellRef();
		short[] p1 = fmt.getSecondaryArray(r1);
		// The comparison runs only when the aligned start is not past the aligned end and the
		// first record has an edge array.
		if (start1 <= end1 && p1 != null) {
			CellRef r2 = doc.getLeafElement(start1).getCellRef();
			short[] p2 = fmt.getSecondaryArray(r2);
			start1 = doc.alignStart(start1);
			// The flag becomes true only when both records carry edge arrays and their type,
			// colour or width differ; a missing second array leaves it false.
			if (p2 != null && !sameBorderStyle(fmt, r1, r2)) {
				prop.setUniformFlag(true);
			} else {
				prop.setUniformFlag(false);
			}
		}
		return fillBorderAttributes(fmt, r1, prop, false);
	}

	/**
	 * Turns one stored edge into a four-sided style. Shape stays 0 unless the array is non-empty
	 * with a non-negative type. Then shape 2 comes from an editable child record, 3 from a type
	 * that differs from its mirror with no second array, and 1 from any other case. The same type,
	 * colour and width are copied to top, left, bottom and right, and force additionally sets
	 * FlagB.
	 */
	public static app.chart.style2.ChartStyle fillBorderAttributes(CellFormat fmt, CellRef p,
			app.chart.style2.ChartStyle prop, boolean force) {
		short[] edge = fmt.getSecondaryArray(p);
		prop.setShape(0);
		if (edge != null && edge.length > 0 && fmt.getValue205(edge) >= 0) {
			Color color = fmt.getColor204(edge);
			float size = fmt.getPercent203(edge);
			int type = fmt.getValue205(edge);
			short[] cell = fmt.getChildRecordOf(p);
			if (fmt.isEditable(cell)) {
				prop.setShape(2);
			} else {
				if (ChartStyle.mirrorType(1, type) != type && fmt.getTertiaryArray(p) == null) {
					prop.setShape(3);
				} else {
					prop.setShape(1);
				}
			}
			if (force) {
				prop.setFlagB(true);
			}
			prop.setTopPresent(true);
			prop.setTopType(type);
			prop.setTopColor(color);
			prop.setTopWidth(size);
			prop.setLeftPresent(true);
			prop.setLeftType(type);
			prop.setLeftColor(color);
			prop.setLeftWidth(size);
			prop.setBottomPresent(true);
			prop.setBottomType(type);
			prop.setBottomColor(color);
			prop.setBottomWidth(size);
			prop.setRightPresent(true);
			prop.setRightType(type);
			prop.setRightColor(color);
			prop.setRightWidth(size);
		}
		return prop;
	}

	/**
	 * Fills the per-side view from record p. It first takes the child record's editable mark and
	 * four spacing values, then each side border whose mixed flag is clear, and finally the shape
	 * from computeKind. The shape set at the end replaces any shape set earlier in this method.
	 */
	public static app.chart.style2.ChartStyle finishBorderAttributes(CellFormat fmt, CellRef p,
			app.chart.style2.ChartStyle prop, boolean force) {
		boolean hasChild;
		int w;
		short[] r = fmt.getChildRecordOf(p);
		if (r != null && r.length != 0) {
			hasChild = true;
		} else {
			hasChild = false;
		}
		// A forced read of an empty, non-null child record still marks all four spacing values as
		// set when any of the five side borders exists, so a later write keeps them.
		if (force && r != null && r.length == 0) {
			if (fmt.getTopBorder(p) != null || fmt.getLeftBorder(p) != null || fmt.getBottomBorder(p) != null
					|| fmt.getRightBorder(p) != null || fmt.getBetweenBorder(p) != null) {
				prop.setHasMinHeight(true);
				prop.setHasMaxWidth(true);
				prop.setHasRowHeight(true);
				prop.setHasColumnWidth(true);
				prop.setFlagB(true);
			}
		} else if (hasChild) {
			if (fmt.isEditable(r)) {
				prop.setShape(2);
			}
			// Spacing values are read with true and truncated to int before storing.
			w = (int) fmt.getMinHeight(r, true);
			prop.setMinHeight(w);
			w = (int) fmt.getMaxWidth(r, true);
			prop.setMaxWidth(w);
			w = (int) fmt.getRowHeight(r, true);
			prop.setRowHeight(w);
			w = (int) fmt.getColumnWidth(r, true);
			prop.setColumnWidth(w);
			if (force) {
				prop.setHasMinHeight(true);
				prop.setHasMaxWidth(true);
				prop.setHasRowHeight(true);
				prop.setHasColumnWidth(true);
			}
		}
		// A mixed side was already found to differ across the scanned runs, so its values are left
		// as the scan set them. A side counts as present only for a non-empty array with a
		// non-negative type.
		if (!prop.isTopMixed()) {
			short[] temp = fmt.getTopBorder(p);
			boolean flag;
			if (temp == null || temp.length <= 0 || fmt.getValue205(temp) < 0) {
				flag = false;
			} else {
				flag = true;
			}
			prop.setTopPresent(flag);
			if (flag) {
				prop.setTopType(fmt.getValue205(temp));
				prop.setTopColor(fmt.getColor204(temp));
				prop.setTopWidth(fmt.getPercent203(temp));
			}
		}
		if (!prop.isLeftMixed()) {
			short[] temp = fmt.getLeftBorder(p);
			boolean flag;
			if (temp == null || temp.length <= 0 || fmt.getValue205(temp) < 0) {
				flag = false;
			} else {
				flag = true;
			}
			prop.setLeftPresent(flag);
			if (flag) {
				prop.setLeftType(fmt.getValue205(temp));
				prop.setLeftColor(fmt.getColor204(temp));
				prop.setLeftWidth(fmt.getPercent203(temp));
			}
		}
		if (!prop.isBottomMixed()) {
			short[] temp = fmt.getBottomBorder(p);
			boolean flag;
			if (temp == null || temp.length <= 0 || fmt.getValue205(temp) < 0) {
				flag = false;
			} else {
				flag = true;
			}
			prop.setBottomPresent(flag);
			if (flag) {
				prop.setBottomType(fmt.getValue205(temp));
				prop.setBottomColor(fmt.getColor204(temp));
				prop.setBottomWidth(fmt.getPercent203(temp));
			}
		}
		if (!prop.isRightMixed()) {
			short[] temp = fmt.getRightBorder(p);
			boolean flag;
			if (temp == null || temp.length <= 0 || fmt.getValue205(temp) < 0) {
				flag = false;
			} else {
				flag = true;
			}
			prop.setRightPresent(flag);
			if (flag) {
				prop.setRightType(fmt.getValue205(temp));
				prop.setRightColor(fmt.getColor204(temp));
				prop.setRightWidth(fmt.getPercent203(temp));
			}
		}
		// The between-runs border is gated by isLineFlag instead of a mixed flag, and it fills the
		// single-inner fields.
		if (!prop.isLineFlag()) {
			short[] temp = fmt.getBetweenBorder(p);
			boolean flag;
			if (temp == null || temp.length <= 0 || fmt.getValue205(temp) < 0) {
				flag = false;
			} else {
				flag = true;
			}
			prop.setInnerPresent(flag);
			if (flag) {
				prop.setSingleInnerType(fmt.getValue205(temp));
				prop.setSingleInnerColor(fmt.getColor204(temp));
				prop.setSingleInnerWidth(fmt.getPercent203(temp));
			}
		}
		int type = prop.computeKind();
		// Kind 2 with no side, inner or second inner present collapses to 0, so an empty result
		// reports no border.
		if (type == 2 && !prop.isTopPresent() && !prop.isLeftPresent() && !prop.isRightPresent() && !prop.isBottomPresent()
				&& !prop.isInnerPresent() && !prop.isSecondInnerPresent()) {
			type = 0;
		}
		prop.setShape(type);
		return prop;
	}

	/**
	 * Builds the per-side update. Shape 0 clears the child record and all five side borders, but
	 * only when one of three flags is set; otherwise the update is returned unchanged. For other
	 * shapes a present side is written, and an absent side is cleared unless it is mixed, in which
	 * case it is left untouched.
	 */
	public static AttributeSet2 buildTableBorderSpec(CellFormat fmt, app.chart.style2.ChartStyle prop,
			AttributeSet2 update) {
		short[] edge;
		if (prop.getShape() == 0) {
			if (prop.isSymbolVisible() || prop.isSymbolStroked() || prop.isHidden()) {
				fmt.setChildRecord(update, null);
				fmt.setTopBorder(update, null);
				fmt.setLeftBorder(update, null);
				fmt.setBottomBorder(update, null);
				fmt.setRightBorder(update, null);
				fmt.setBetweenBorder(update, null);
			} else {
				return update;
			}
		} else {
			// The five locals hold, in order, whether top, left, bottom, right and inner are
			// present; their names do not match these roles.
			boolean lineFlagSet = prop.isTopPresent();
			boolean valueShown = prop.isLeftPresent();
			boolean edgeShown = prop.isBottomPresent();
			boolean textHidden = prop.isRightPresent();
			boolean textShown = prop.isInnerPresent();
			if (prop.isSymbolStroked() || prop.isRunningFlag() || prop.isBlinking() || prop.isGlowing()
					|| prop.isLocked() || prop.isSymbolVisible()) {
				// When any of these five flags is set, an unset spacing value defaults to 0.
				// Otherwise it defaults to 1 for top, inner and left, and to 4 for bottom and
				// right.
				boolean zeroDefault = prop.isPlainFlag() || prop.isSelected() || prop.isPaused() || prop.isActive2()
						|| prop.isMarkerFlag();
				edge = new short[0];
				if (prop.getShape() == 2) {
					edge = fmt.withEditable(edge, true);
				} else {
					edge = fmt.withEditable(edge, false);
				}
				// -1 means unset: fall back to a default value
				if (lineFlagSet || textShown) {
					// Top and inner share getZOrder. Example: getZOrder returns -1 with no default
					// flag set, so w = 1 is stored as the min height when top is present and as
					// the indent width when inner is present.
					int w = prop.getZOrder();
					if (w == -1) {
						w = zeroDefault ? 0 : 1;
					}
					if (lineFlagSet) {
						edge = fmt.withMinHeight(edge, w);
					}
					if (textShown) {
						edge = fmt.withIndentWidth(edge, w);
					}
				}
				if (valueShown) {
					int w = prop.getRunning();
					if (w == -1) {
						w = zeroDefault ? 0 : 1;
					}
					edge = fmt.withMaxWidth(edge, w);
				}
				if (edgeShown) {
					int w = prop.getLineType();
					if (w == -1) {
						w = zeroDefault ? 0 : 4;
					}
					edge = fmt.withRowHeight(edge, w);
				}
				if (textHidden) {
					int w = prop.getCounted();
					if (w == -1) {
						w = zeroDefault ? 0 : 4;
					}
					edge = fmt.withColumnWidth(edge, w);
				}
				fmt.setChildRecord(update, edge);
			}
			if (lineFlagSet) {
				int type = prop.getTopType();
				edge = fmt.buildBorder(prop.getTopColor(), type, prop.getTopWidth());
				fmt.setTopBorder(update, edge);
			} else if (!prop.isTopMixed()) {
				fmt.setTopBorder(update, null);
			}
			if (valueShown) {
				int type = prop.getLeftType();
				// Left and right types are mirrored for shapes 1 and 2, matching the mirrored
				// second array buildBorderSpec writes for those shapes; top and bottom keep their
				// type.
				if (prop.getShape() == 1 || prop.getShape() == 2) {
					type = ChartStyle.mirrorType(1, type);
				}
				edge = fmt.buildBorder(prop.getLeftColor(), type, prop.getLeftWidth());
				fmt.setLeftBorder(update, edge);
			} else if (!prop.isLeftMixed()) {
				fmt.setLeftBorder(update, null);
			}
			if (edgeShown) {
				int type = prop.getBottomType();
				edge = fmt.buildBorder(prop.getBottomColor(), type, prop.getBottomWidth());
				fmt.setBottomBorder(update, edge);
			} else if (!prop.isBottomMixed()) {
				fmt.setBottomBorder(update, null);
			}
			if (textHidden) {
				int type = prop.getRightType();
				if (prop.getShape() == 1 || prop.getShape() == 2) {
					type = ChartStyle.mirrorType(1, type);
				}
				edge = fmt.buildBorder(prop.getRightColor(), type, prop.getRightWidth());
				fmt.setRightBorder(update, edge);
			} else if (!prop.isRightMixed()) {
				fmt.setRightBorder(update, null);
			}
			if (textShown) {
				int type = prop.getSingleInnerType();
				edge = fmt.buildBorder(prop.getSingleInnerColor(), type, prop.getSingleInnerWidth());
				fmt.setBetweenBorder(update, edge);
			} else if (!prop.isLineFlag()) {
				fmt.setBetweenBorder(update, null);
			}
		}
		return update;
	}

	/**
	 * Compares only the secondary edge arrays of two records, with the rules of sameBorderEdge.
	 */
	private static boolean sameBorderStyle(CellFormat fmt, CellRef record1, CellRef record2) {
		short[] edge1 = fmt.getSecondaryArray(record1);
		short[] edge2 = fmt.getSecondaryArray(record2);
		return sameBorderEdge(fmt, edge1, edge2);
	}

	/**
	 * Compares the values getMinHeight reads with true; updateBorderFlags uses this for the top
	 * side.
	 */
	public static boolean sameLeftEdge(CellFormat fmt, short[] edge, short[] cell) {
		int value1 = (int) fmt.getMinHeight(edge, true);
		int value2 = (int) fmt.getMinHeight(cell, true);
		return value1 == value2;
	}

	/**
	 * Compares the values getMaxWidth reads with true; updateBorderFlags uses this for the left
	 * side.
	 */
	public static boolean sameRightEdge(CellFormat fmt, short[] edge, short[] cell) {
		int value1 = (int) fmt.getMaxWidth(edge, true);
		int value2 = (int) fmt.getMaxWidth(cell, true);
		return value1 == value2;
	}

	/**
	 * Compares the values getRowHeight reads with true; updateBorderFlags uses this for the bottom
	 * side.
	 */
	public static boolean sameTopEdge(CellFormat fmt, short[] edge, short[] cell) {
		int value1 = (int) fmt.getRowHeight(edge, true);
		int value2 = (int) fmt.getRowHeight(cell, true);
		return value1 == value2;
	}

	/**
	 * Compares the values getColumnWidth reads with true; updateBorderFlags uses this for the
	 * right side.
	 */
	public static boolean sameBottomEdge(CellFormat fmt, short[] edge, short[] cell) {
		int value1 = (int) fmt.getColumnWidth(edge, true);
		int value2 = (int) fmt.getColumnWidth(cell, true);
		return value1 == value2;
	}

	/**
	 * Null and empty arrays count as equal to each other, and null against a non-empty array is
	 * unequal. Otherwise type and width must match exactly, and colours must both be null or
	 * equal. Width is a float compared with ==, so 1.5 and 1.5000001 differ.
	 */
	public static boolean sameBorderEdge(CellFormat fmt, short edge1[], short edge2[]) {
		if ((edge1 == null) || (edge1 != null && edge1.length == 0)) {
			if ((edge2 == null) || (edge2 != null && edge2.length == 0)) {
				return true;
			}
		}
		if ((edge1 == null && edge2 != null && edge2.length > 0) || (edge1 != null && edge1.length > 0 && edge2 == null)) {
			return false;
		}
		int type1 = fmt.getValue205(edge1);
		int type2 = fmt.getValue205(edge2);
		Color color1 = fmt.getColor204(edge1);
		Color color2 = fmt.getColor204(edge2);
		float size1 = fmt.getPercent203(edge1);
		float size2 = fmt.getPercent203(edge2);
		boolean sameStyle = type1 == type2;
		boolean sameColor = color1 == null ? color2 == null : color1.equals(color2);
		boolean sameWidth = size1 == size2;
		return sameStyle && sameColor && sameWidth;
	}

	/**
	 * Compares element by element after the same null-or-empty rules as sameBorderEdge; a length
	 * mismatch is unequal.
	 */
	public static boolean sameShortArray(short edge1[], short edge2[]) {
		if ((edge1 == null) || (edge1 != null && edge1.length == 0)) {
			if ((edge2 == null) || (edge2 != null && edge2.length == 0)) {
				return true;
			}
		}
		if ((edge1 == null && edge2 != null && edge2.length > 0) || (edge1 != null && edge1.length > 0 && edge2 == null)) {
			return false;
		}
		if (edge1.length != edge2.length) {
			return false;
		}
		for (int i = 0; i < edge1.length; i++) {
			boolean equals = edge1[i] == edge2[i];
			if (!equals) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares two records. It returns true and leaves prop untouched when all five side borders
	 * and the child records match. Otherwise it sets a changed flag for each side whose border
	 * differs, or whose border matches but whose paired spacing value differs, and returns false.
	 */
	private static boolean updateBorderFlags(app.chart.style2.ChartStyle prop, CellFormat fmt, CellRef p1, CellRef p2) {
		short[] cell = fmt.getChildRecordOf(p1);
		short[] main = fmt.getChildRecordOf(p2);
		short[] edge0 = fmt.getTopBorder(p1);
		short[] edge1 = fmt.getLeftBorder(p1);
		short[] edge2 = fmt.getBottomBorder(p1);
		short[] edge3 = fmt.getRightBorder(p1);
		short[] edge4 = fmt.getBetweenBorder(p1);
		short[] temp0 = fmt.getTopBorder(p2);
		short[] temp1 = fmt.getLeftBorder(p2);
		short[] temp2 = fmt.getBottomBorder(p2);
		short[] temp3 = fmt.getRightBorder(p2);
		short[] temp4 = fmt.getBetweenBorder(p2);
		if (sameBorderEdge(fmt, edge0, temp0) && sameBorderEdge(fmt, edge1, temp1)
				&& sameBorderEdge(fmt, edge2, temp2) && sameBorderEdge(fmt, edge3, temp3)
				&& sameBorderEdge(fmt, edge4, temp4) && sameShortArray(cell, main)) {
			return true;
		}
		if (!sameBorderEdge(fmt, edge0, temp0)) {
			prop.setTopChanged(true);
		} else if (!sameLeftEdge(fmt, cell, main)) {
			prop.setTopChanged(true);
		}
		if (!sameBorderEdge(fmt, edge1, temp1)) {
			prop.setLeftChanged(true);
		} else if (!sameRightEdge(fmt, cell, main)) {
			prop.setLeftChanged(true);
		}
		if (!sameBorderEdge(fmt, edge2, temp2)) {
			prop.setBottomChanged(true);
		} else if (!sameTopEdge(fmt, cell, main)) {
			prop.setBottomChanged(true);
		}
		if (!sameBorderEdge(fmt, edge3, temp3)) {
			prop.setRightChanged(true);
		} else if (!sameBottomEdge(fmt, cell, main)) {
			prop.setRightChanged(true);
		}
		// When all four sides are mixed, the per-side changed flags are replaced by a single
		// inner-changed flag.
		if (prop.isTopMixed() && prop.isLeftMixed() && prop.isBottomMixed() && prop.isRightMixed()) {
			prop.setInnerChanged(true);
			prop.setTopChanged(false);
			prop.setLeftChanged(false);
			prop.setBottomChanged(false);
			prop.setRightChanged(false);
		}
		return false;
	}

	/**
	 * Per-side read (mode 1). Every run after the first, up to and including the run holding the
	 * range's last position, is compared with the first run through updateBorderFlags. The first
	 * run's record then fills the result. A single-run range skips the loop, because the first
	 * run's end lies past the last run's start.
	 */
	public static app.chart.style2.ChartStyle buildBorderRangeStyle(DocumentModel doc, long start, long end,
			app.chart.style2.ChartStyle prop) {
		long end1;
		prop.setMode(1);
		TextRun r1 = doc.getLeafElement(start);
		CellRef p1 = r1.getCellRef();
		// end is kept when highBits leaves it unchanged; otherwise the last position is end - 1.
		if (TextEditUtil.highBits(end) == end) {
			end1 = end;
		} else {
			end1 = end - 1;
		}
		TextRun r2 = doc.getLeafElement(end1);
		long t1 = r1.getEndOffset(doc);
		long t2 = r2.getStartOffset(doc);
		if (t1 == end) {
			r2 = r1;
		}
		CellFormat fmt = doc.getEditor();
		// Example: runs 0..10, 10..20 and 20..30 with range 0..30 give t1 = 10 and t2 = 20. The
		// loop visits 10..20, then 20..30 (t1 becomes 30), and stops.
		while (t1 <= t2) {
			prop.setScanFlag(true);
			TextRun r = doc.getLeafElement(t1);
			CellRef p = r.getCellRef();
			t1 = r.getEndOffset(doc);
			boolean flag = updateBorderFlags(prop, fmt, p1, p);
			if (!flag) {
				prop.setDirtyFlag(true);
				// A mismatch with the hidden flag set returns at once with shape 0, without
				// finishing the read.
				if (prop.isHidden()) {
					prop.setShape(0);
					return prop;
				}
			}
		}
		return finishBorderAttributes(fmt, p1, prop, false);
	}

	/**
	 * Applies the RecordSet at the selection start.
	 */
	public static void applyBorderTo(RecordSet bs, TextEditor editor) {
		long framePos = editor.getSelectionStart();
		applyBorderAt(bs, editor, framePos);
	}

	/**
	 * The RecordSet's mode becomes the subtype, which selects the lock and hide bits and whether
	 * the whole area or one position is updated.
	 */
	public static void applyBorderAt(RecordSet bs, TextEditor editor, long framePos) {
		AttributeSet2 update = new AttributeSet2();
		int subtype = bs.getMode();
		buildBorderObject(bs, editor, update, subtype, framePos);
	}

	/**
	 * Builds and applies a RecordSet update. Child-record changes and the four side entries go
	 * into update. Merged, frozen and visible values go into setA, which is flushed only after
	 * update is applied. Subtype maps to protection: 0 neither, 1 locked and hidden, 2 locked
	 * only, any other hidden only. This matches the protection values fillBorderSpec reads back.
	 */
	private static void buildBorderObject(RecordSet bs, TextEditor editor, AttributeSet2 update, int subtype,
			long framePos) {
		boolean hasFontName, hasFontFamily, hasFontStyle, hasFontVariant;
		AttributeSet2 setA = new AttributeSet2();
		DocumentModel doc = editor.getDocument();
		CellFormat fmt = doc.getEditor();
		if (bs.getKind() != 0) {
			hasFontName = bs.hasFontName();
			hasFontFamily = bs.hasFontFamily();
			hasFontStyle = bs.hasFontStyle();
			hasFontVariant = bs.hasFontVariant();
			CellRef record = doc.getLeafElement(framePos).getCellRef();
			short[] temp = fmt.getChildRecordOf(record);
			// The stored child record is cloned so the with* calls below build a new array and
			// leave the record itself unchanged until applied.
			temp = temp.clone();
			// The editable mark is set only for kind 2 with the first side present and its code
			// below 64.
			if (bs.getKind() == 2 && hasFontName && bs.getFontNameCode() < 64) {
				temp = fmt.withEditable(temp, true);
			} else {
				temp = fmt.withEditable(temp, false);
			}
			// Page count and visible are written only when at least one of the four sides is
			// present.
			if (bs.hasPageCount() && (hasFontName || hasFontFamily || hasFontStyle || hasFontVariant)) {
				int v = bs.getPageCountValue();
				temp = fmt.withPageCount(temp, v);
			}
			if (bs.hasMergedFlag()) {
				fmt.setMerged(setA, bs.getMergedValue());
			}
			if (bs.hasFrozen()) {
				fmt.setFrozen(setA, bs.getFrozenValue());
			}
			if (bs.hasWrapped()) {
				int v = bs.getWrappedValue();
				temp = fmt.withWrapped(temp, v);
			}
			if (bs.hasVisible() && (hasFontName || hasFontFamily || hasFontStyle || hasFontVariant)) {
				fmt.setVisible(setA, bs.getVisibleValue());
			}
			if (bs.hasMinHeight() && hasFontName) {
				int v = bs.getMinHeightValue();
				temp = fmt.withMinHeight(temp, v);
			}
			if (bs.hasMaxWidth() && hasFontFamily) {
				int v = bs.getMaxWidthValue();
				temp = fmt.withMaxWidth(temp, v);
			}
			if (bs.hasRowHeight() && hasFontStyle) {
				int v = bs.getRowHeightValue();
				temp = fmt.withRowHeight(temp, v);
			}
			if (bs.hasColumnWidth() && hasFontVariant) {
				int v = bs.getColumnWidthValue();
				temp = fmt.withColumnWidth(temp, v);
			}

			if (subtype == 0) {
				temp = fmt.withLocked(temp, false);
				temp = fmt.withHidden(temp, false);
			} else if (subtype == 1) {
				temp = fmt.withLocked(temp, true);
				temp = fmt.withHidden(temp, true);
			} else if (subtype == 2) {
				temp = fmt.withLocked(temp, true);
				temp = fmt.withHidden(temp, false);
			} else {
				temp = fmt.withLocked(temp, false);
				temp = fmt.withHidden(temp, true);
			}
			fmt.setChildRecord(update, temp);
			if (hasFontName) {
				short[] edge = new short[0];
				edge = fmt.setValue205(bs.getFontNameCode(), edge);
				edge = fmt.setColor204(bs.getFontNameColor(), edge);
				edge = fmt.setPercent203(bs.getFontNameValue(), edge);
				fmt.setFontName(update, edge);
			} else {
				fmt.setFontName(update, null);
			}
			if (hasFontFamily) {
				short[] cell = new short[0];
				int type = bs.getFontFamilyCode();
				// Kinds 1 and 2 mirror this side's code, and then 212 and 213 are swapped in every
				// kind. Example: code 212, unchanged by the mirror, is stored as 213. The fourth
				// side below follows the same rule.
				if (bs.getKind() == 1 || bs.getKind() == 2) {
					type = ChartStyle.mirrorType(1, type);
				}
				if (type == 212) {
					type = 213;
				} else if (type == 213) {
					type = 212;
				}
				cell = fmt.setValue205(type, cell);
				cell = fmt.setColor204(bs.getFontFamilyColor(), cell);
				cell = fmt.setPercent203(bs.getFontFamilyValue(), cell);
				fmt.setFontFamily(update, cell);
			} else {
				fmt.setFontFamily(update, null);
			}
			if (hasFontStyle) {
				short[] temp2 = new short[0];
				temp2 = fmt.setValue205(bs.getFontStyleCode(), temp2);
				temp2 = fmt.setColor204(bs.getFontStyleColor(), temp2);
				temp2 = fmt.setPercent203(bs.getFontStyleValue(), temp2);
				fmt.setFontStyle(update, temp2);
			} else {
				fmt.setFontStyle(update, null);
			}
			if (hasFontVariant) {
				short[] cell = new short[0];
				int type = bs.getFontVariantCode();
				if (bs.getKind() == 1 || bs.getKind() == 2) {
					type = ChartStyle.mirrorType(1, type);
				}
				if (type == 212) {
					type = 213;
				} else if (type == 213) {
					type = 212;
				}
				cell = fmt.setValue205(type, cell);
				cell = fmt.setColor204(bs.getFontVariantColor(), cell);
				cell = fmt.setPercent203(bs.getFontVariantValue(), cell);
				fmt.setFontVariant(update, cell);
			} else {
				fmt.setFontVariant(update, null);
			}
		} else {
			// With no flag and nothing to write, the method returns before touching the view or
			// the document.
			if (!bs.hasFlagA() && !bs.hasFlagB() && update.size() < 1 && !bs.hasMergedFlag() && !bs.hasPageCount()
					&& !bs.hasFrozen() && !bs.hasVisible() && !bs.hasWrapped()) {
				return;
			}
			CellRef record = doc.getLeafElement(framePos).getCellRef();
			short[] temp = fmt.getChildRecordOf(record);
			temp = temp.clone();
			// Kind 0 always clears the editable mark and removes all four side entries.
			temp = fmt.withEditable(temp, false);
			if (bs.hasMergedFlag()) {
				fmt.setMerged(setA, bs.getMergedValue());
			}
			if (bs.hasFrozen()) {
				fmt.setFrozen(setA, bs.getFrozenValue());
			}
			if (bs.hasWrapped()) {
				int v = bs.getWrappedValue();
				temp = fmt.withWrapped(temp, v);
			}
			if (subtype == 0) {
				temp = fmt.withLocked(temp, false);
				temp = fmt.withHidden(temp, false);
			} else if (subtype == 1) {
				temp = fmt.withLocked(temp, true);
				temp = fmt.withHidden(temp, true);
			} else if (subtype == 2) {
				temp = fmt.withLocked(temp, true);
				temp = fmt.withHidden(temp, false);
			} else {
				temp = fmt.withLocked(temp, false);
				temp = fmt.withHidden(temp, true);
			}
			fmt.setChildRecord(update, temp);
			fmt.setFontName(update, null);
			fmt.setFontFamily(update, null);
			fmt.setFontStyle(update, null);
			fmt.setFontVariant(update, null);
		}
		int viewMode = editor.getViewMode();
		// When DlgUtility.m is 1, any view mode other than 0 or 25 is switched to 0 before the
		// update is applied.
		if (DlgUtility.m == 1) {
			if (viewMode != 0 && viewMode != 25) {
				editor.setViewMode(0);
			}
		}
		int alignType = EditorHelper.getCellAlignment(doc);
		// For alignment types 2 and 6, the update is applied only when a field mark exists at the
		// caret and spans exactly from the view start to one before the view end; any other case
		// returns without changes.
		if (alignType == 6 || alignType == 2) {
			long caretPos = editor.getCaret().getDot();
			ShapeElement markAround = ((MarkManager) doc.getHandler(0)).findFieldMarkAt(caretPos);
			if (markAround == null) {
				return;
			} else {
				long _s1 = markAround.readStart(doc);
				long _e1 = markAround.readEnd(doc);
				long _s0 = DocumentViewUtils.getStartPosition(doc, caretPos);
				long _e0 = DocumentViewUtils.getEndPosition(doc, caretPos) - 1;
				if (_e1 != _e0 || _s1 != _s0) {
					return;
				}
			}
		}
		// Subtype 0 applies to the whole of area 0. Other subtypes apply to one position at the
		// start of the run that holds the resolved target.
		if (subtype == 0) {
			doc.applyAttributes(0, doc.getAreaEnd(0), update);
		} else {
			framePos = resolveSelectionTarget(editor, framePos);
			long startOffset = doc.getLeafElement(framePos).getStartOffset(doc);
			doc.applyAttributes(startOffset, 1, update);
		}
		// setA is flushed after the update, even when it received no values.
		doc.flushStyle(setA);
	}

	/**
	 * Reads a record into a RecordSet: the child record's editable mark, page count, wrap and
	 * spacing values, the protection code, and each of four side entries whose array is non-empty
	 * with a type no greater than 227.
	 */
	private static RecordSet fillBorderSpec(RecordSet result, DocumentModel doc, CellRef record) {
		CellFormat fmt = doc.getEditor();
		short[] temp = fmt.getChildRecordOf(record);
		boolean flag;
		if (temp == null || temp.length == 0) {
			flag = false;
		} else {
			flag = true;
		}
		if (flag) {
			if (fmt.isEditable(temp)) {
				result.setKind(2);
			}
			result.setPageCount(fmt.getPageCount(temp));
			result.setMergedFlag(fmt.getMerged((CellRef) doc));
			result.setFrozenFlag(fmt.getFrozen((CellRef) doc));
			result.setWrappedFlag(fmt.isWrapped2(temp));
			result.setVisibleFlag(fmt.getVisible((CellRef) doc));
			int v = (int) fmt.getMinHeight(temp, false);
			result.setMinHeight(v);
			v = (int) fmt.getMaxWidth(temp, false);
			result.setMaxWidth(v);
			v = (int) fmt.getRowHeight(temp, false);
			result.setRowHeight(v);
			v = (int) fmt.getColumnWidth(temp, false);
			result.setColumnWidth(v);
		}
		// Protection codes: 1 locked and hidden, 3 hidden only, 2 locked only, 0 neither;
		// buildBorderObject maps its subtype the same way.
		if (fmt.isLocked2(temp) && fmt.isHidden(temp)) {
			result.setProtection(1);
		} else if (fmt.isHidden(temp) && !fmt.isLocked2(temp)) {
			result.setProtection(3);
		} else if (fmt.isLocked2(temp) && !fmt.isHidden(temp)) {
			result.setProtection(2);
		} else {
			result.setProtection(0);
		}
		int type = 0;
		Color tc = null;
		float size = 0;
		temp = fmt.getFontName2(record);
		flag = temp != null && temp.length > 0 && fmt.getValue205(temp) <= 227;
		if (flag) {
			result.setFontNameSet(true);
			type = fmt.getValue205(temp);
			tc = fmt.getColor204(temp);
			size = fmt.getPercent203(temp);
			result.setFontNameCode(type);
			result.setFontNameColor(tc);
			result.setFontNameValue(size);
		}
		temp = fmt.getFontFamily(record);
		flag = temp != null && temp.length > 0 && fmt.getValue205(temp) <= 227;
		if (flag) {
			result.setFontFamilySet(true);
			type = fmt.getValue205(temp);
			tc = fmt.getColor204(temp);
			size = fmt.getPercent203(temp);
			result.setFontFamilyCode(type);
			result.setFontFamilyColor(tc);
			result.setFontFamilyValue(size);
		}
		temp = fmt.getFontStyle(record);
		flag = temp != null && temp.length > 0 && fmt.getValue205(temp) <= 227;
		if (flag) {
			result.setFontStyleSet(true);
			type = fmt.getValue205(temp);
			tc = fmt.getColor204(temp);
			size = fmt.getPercent203(temp);
			result.setFontStyleCode(type);
			result.setFontStyleColor(tc);
			result.setFontStyleValue(size);
		}
		temp = fmt.getFontVariant(record);
		flag = temp != null && temp.length > 0 && fmt.getValue205(temp) <= 227;
		if (flag) {
			result.setFontVariantSet(true);
			type = fmt.getValue205(temp);
			tc = fmt.getColor204(temp);
			size = fmt.getPercent203(temp);
			result.setFontVariantCode(type);
			result.setFontVariantColor(tc);
			result.setFontVariantValue(size);
		}
		// The kind is finally set from getRef, replacing the value set from the editable mark
		// above.
		result.setKind(result.getRef());
		return result;
	}

	/**
	 * Reports whether all four sides share one style. It checks types first, then colours
	 * (null-safe, all against the top colour), then widths by subtraction equal to zero, and stops
	 * at the first difference. Example: widths 1.5, 1.5, 1.5 and 2.0 fail only at the last check.
	 */
	public static boolean isUniformBorder(app.chart.style2.ChartStyle prop) {
		Color gc;
		int code = prop.getTopType();
		boolean flag = code == prop.getRightType() && code == prop.getLeftType() && code == prop.getBottomType();
		if (!flag) {
			return flag;
		}
		gc = prop.getTopColor();
		flag = gc == null ? prop.getRightColor() == null : gc.equals(prop.getRightColor());
		if (!flag) {
			return flag;
		}
		flag = gc == null ? prop.getLeftColor() == null : gc.equals(prop.getLeftColor());
		if (!flag) {
			return flag;
		}
		flag = gc == null ? prop.getBottomColor() == null : gc.equals(prop.getBottomColor());
		if (!flag) {
			return flag;
		}
		float size = prop.getTopWidth();
		flag = size - prop.getRightWidth() == 0;
		if (!flag) {
			return flag;
		}
		flag = size - prop.getLeftWidth() == 0;
		if (!flag) {
			return flag;
		}
		flag = size - prop.getBottomWidth() == 0;
		return flag;
	}

	/**
	 * Line-colour counterpart of resolveBorderRange. Style index 0 reads the quaternary array and
	 * index 1 reads the gradient array. Any colour difference found while scanning sets the
	 * arrowed flag and colour index -1.
	 */
	public static ShapeStyle resolveLineRange(ShapeStyle s, DocumentModel doc, long start, long end) {
		if (start == end) {
			// For a caret with index 0, the run before the caret is read when the caret sits
			// inside a run, the same rule prepareBorderRange uses.
			if (s.getStyleIndex() == 0) {
				CellRef record;
				if (start != 0 && doc.getLeafElement(start).getStartOffset(doc) != start) {
					record = doc.getLeafElement(start - 1).getCellRef();
				} else {
					record = doc.getLeafElement(start).getCellRef();
				}
				return fillLineAttributes(s, doc, record, false);
			}
			CellRef record = doc.getLeafElement(start).getCellRef();
			return fillLineColorAttributes(s, doc, record, false);
		}
		TextRun r1 = doc.getLeafElement(start);
		TextRun r2 = doc.getLeafElement(end - 1);
		if (r1.getEndOffset(doc) == end) {
			r2 = r1;
		}
		// A range ending inside its only run is scanned by aligned units and read with index 0; a
		// range covering the whole run is read with index 1.
		if (r1 == r2) {
			if (end < r2.getEndOffset(doc)) {
				CellRef p1 = doc.getLeafElement(start).getCellRef();
				CellFormat fmt = doc.getEditor();
				int v = fmt.getPatternIndex(p1);
				// A first unit with pattern 10001 is skipped by moving start one position forward,
				// and that moved start is also the record read afterwards.
				if (v == 10001) {
					start += 1;
					p1 = doc.getLeafElement(start).getCellRef();
				}
				long start2 = doc.alignStart(start);
				long end2 = doc.alignEnd(end - 1);
				while (start2 <= end2) {
					CellRef p2 = doc.getLeafElement(start2).getCellRef();
					start2 = doc.alignStart(start2);
					v = fmt.getPatternIndex(p2);
					// Units with pattern 10006, or with flag C set, are not compared; the first
					// other unit whose colours differ from the first unit stops the scan.
					if (v != 10006) {
						boolean flag = doc.getEditor().isFlagC(p2);
						if (!flag) {
							flag = sameCellColor(doc.getEditor(), p2, p1);
							if (!flag) {
								s.setArrowed(true);
								s.setColorIndex(-1);
								break;
							}
						}
					}
				}
				CellRef r = doc.getLeafElement(start).getCellRef();
				s.setStyleIndex(0);
				return fillLineAttributes(s, doc, r, false);
			}
			CellRef r = doc.getLeafElement(start).getCellRef();
			s.setStyleIndex(1);
			return fillLineColorAttributes(s, doc, r, false);
		}
		// Multi-run ranges compare every run after the first with the first run's gradient, and
		// are filled only when no mismatch was found.
		s.setStyleIndex(1);
		CellRef p1 = doc.getLeafElement(start).getCellRef();
		long start2 = r1.getEndOffset(doc);
		long end2 = r2.getStartOffset(doc);
		if (start2 == end) {
			r2 = r1;
		}
		while (start2 <= end2) {
			s.setHidden(true);
			TextRun r = doc.getLeafElement(start2);
			CellRef p2 = r.getCellRef();
			start2 = r.getEndOffset(doc);
			boolean flag = sameLineColor(doc.getEditor(), p2, p1);
			if (!flag) {
				s.setArrowed(true);
				s.setColorIndex(-1);
				break;
			}
		}
		if (!s.isArrowed()) {
			s = fillLineColorAttributes(s, doc, p1, false);
		}
		return s;
	}

	/**
	 * Compares quaternary arrays. Both null is equal, and exactly one null is unequal. Otherwise
	 * the value-230 field and both colours must match, with null-safe colour equality.
	 */
	private static boolean sameCellColor(CellFormat fmt, CellRef p1, CellRef p2) {
		short[] array1 = fmt.getQuaternaryArray(p1);
		short[] array2 = fmt.getQuaternaryArray(p2);
		if (array1 == null && array2 == null) {
			return true;
		}
		if (array1 == null && array2 != null || array2 == null && array1 != null) {
			return false;
		}
		int t1 = fmt.getValue230(array1);
		int t2 = fmt.getValue230(array2);
		Color c1 = fmt.getColor212(array1);
		Color c3 = fmt.getColor212(array2);
		Color c2 = fmt.getColor229(array1);
		Color c4 = fmt.getColor229(array2);
		boolean flag = t1 == t2;
		if (!flag) {
			return flag;
		}
		flag = c1 == null ? c3 == null : c1.equals(c3);
		if (!flag) {
			return flag;
		}
		flag = c2 == null ? c4 == null : c2.equals(c4);
		return flag;
	}

	/**
	 * Same comparison as sameCellColor, applied to the gradient arrays.
	 */
	private static boolean sameLineColor(CellFormat fmt, CellRef p1, CellRef p2) {
		short[] array1 = fmt.getGradient(p1);
		short[] array2 = fmt.getGradient(p2);
		if (array1 == null && array2 == null) {
			return true;
		}
		if (array1 == null && array2 != null || array2 == null && array1 != null) {
			return false;
		}
		int t1 = fmt.getValue230(array1);
		int t2 = fmt.getValue230(array2);
		Color c1 = fmt.getColor212(array1);
		Color c3 = fmt.getColor212(array2);
		Color c2 = fmt.getColor229(array1);
		Color c4 = fmt.getColor229(array2);
		boolean flag = t1 == t2;
		if (!flag) {
			return flag;
		}
		flag = c1 == null ? c3 == null : c1.equals(c3);
		if (!flag) {
			return flag;
		}
		flag = c2 == null ? c4 == null : c2.equals(c4);
		return flag;
	}

	/**
	 * Uses content-control ranges when present and falls back to editor selections, as
	 * applyBorderToSelection does.
	 */
	public static void applyLineToSelection(ShapeStyle prop, TextEditor editor) {
		long[] addresses;
		addresses = ContentControls.getControlRanges(editor, true);
		if (addresses == null) {
			addresses = editor.getSelections();
		}
		applyLineRange(prop, editor, addresses);
	}

	/**
	 * Writes a ShapeStyle and returns the update it built. Index 0 writes the quaternary array to
	 * the ranges, and index 1 writes the gradient through the action handler. Object context and
	 * the JalsaLio child case are handled as in applyBorderRange.
	 */
	public static AttributeSet2 applyLineRange(ShapeStyle s, TextEditor editor, long[] ranges) {
		AttributeSet2 update = new AttributeSet2();
		int mode = s.getStyleIndex();
		boolean olContext;
		ISolidObject sel[] = editor.getShapeMediator().getSelectedObjects();
		DocumentModel doc = editor.getDocument();
		if (EditorHelper.isGroupF(doc.getDocType())) {
			olContext = false;
		} else {
			olContext = SelectionUtil.isEditableTextSelection(sel);
		}
		if (sel != null && sel[0].isJalsaLio() && !sel[0].isJalsaLioCan()) {
			AttributeSet2 set = buildLineSpec(s, doc, update);
			// JalsaLio children take the line spec at their parent's single index, using the same
			// one-pair layout as the border path.
			long start = ObjectFinder.getObjectIndex(doc, (ISolidObject) sel[0].getParentObject());
			long end = start;
			end++;
			long st[] = { 1, 0, start, end };
			applyBorderSpec(editor, set, st);
			return set;
		}
		if (mode == 0) {
			update = buildLineSpec(s, doc, update);
			if (update.size() > 0) {
				if (olContext) {
					editor.getActionHandler().applyToObjects(editor, sel, update, 0);
				} else {
					int j = 2 * (int) ranges[0];
					if (ranges[j] != ranges[j + 1]) {
						applyBorderSpec(editor, update, ranges);
					}
				}
			}
		} else if (mode == 1) {
			update = buildLineSpecAlt(s, doc, update);
			if (update.size() > 0) {
				if (olContext) {
					editor.getActionHandler().applyToObjects(editor, sel, update, 1);
				} else {
					editor.getActionHandler().applyToRanges(editor, ranges, update);
				}
			}
		}
		return update;
	}

	/**
	 * Encodes the record's quaternary colours into one colour index through CellAttributes3. When
	 * an earlier scan found mixed colours (arrowed), the index is -1 instead. Records without the
	 * array leave result unchanged.
	 */
	public static ShapeStyle fillLineAttributes(ShapeStyle result, DocumentModel doc, CellRef p, boolean force) {
		CellFormat fmt = doc.getEditor();
		short[] edge = fmt.getQuaternaryArray(p);
		if (edge != null) {
			if (result.isArrowed()) {
				result.setColorIndex(-1);
				return result;
			}
			result.setColorIndex(CellAttributes3.encodeEffect(CellLookup.toEditor(doc), 268435479, -1,
					fmt.getValue230(edge), -1, null, fmt.getColor229(edge), -1, null, fmt.getColor212(edge), 0));
			if (force) {
				result.setChanged(true);
			}
		}
		return result;
	}

	/**
	 * Writes only when the style is marked changed. The colour index is decoded back into fill
	 * colour, secondary colour and picture mode with the same constant fillLineAttributes encodes
	 * with, and these build the quaternary array.
	 */
	public static AttributeSet2 buildLineSpec(ShapeStyle input, DocumentModel doc, AttributeSet2 update) {
		if (input.isChanged()) {
			CellFormat fmt = doc.getEditor();
			int pt = input.getColorIndex();
			short[] edge = fmt.buildShadow(
					CellAttributes3.getFillColor(CellLookup.toEditor(doc), 268435479, pt),
					CellAttributes3.getSecondaryColor(CellLookup.toEditor(doc), 268435479, pt),
					CellAttributes3.getPictureMode(CellLookup.toEditor(doc), 268435479, pt));
			fmt.setQuaternaryArray(update, edge);
		}
		return update;
	}

	/**
	 * Same as fillLineAttributes, reading the gradient array instead of the quaternary array.
	 */
	public static ShapeStyle fillLineColorAttributes(ShapeStyle result, DocumentModel doc, CellRef p, boolean force) {
		CellFormat fmt = doc.getEditor();
		short[] edge = fmt.getGradient(p);
		if (edge != null) {
			if (result.isArrowed()) {
				result.setColorIndex(-1);
				return result;
			}
			result.setColorIndex(CellAttributes3.encodeEffect(CellLookup.toEditor(doc), 268435479, -1,
					fmt.getValue230(edge), -1, null, fmt.getColor229(edge), -1, null, fmt.getColor212(edge), 0));
			if (force) {
				result.setChanged(true);
			}
		}
		return result;
	}

	/**
	 * Same as buildLineSpec, writing the gradient array instead of the quaternary array.
	 */
	public static AttributeSet2 buildLineSpecAlt(ShapeStyle input, DocumentModel doc, AttributeSet2 update) {
		if (input.isChanged()) {
			CellFormat fmt = doc.getEditor();
			int pt = input.getColorIndex();
			short[] edge = fmt.buildShadow(
					CellAttributes3.getFillColor(CellLookup.toEditor(doc), 268435479, pt),
					CellAttributes3.getSecondaryColor(CellLookup.toEditor(doc), 268435479, pt),
					CellAttributes3.getPictureMode(CellLookup.toEditor(doc), 268435479, pt));
			fmt.setGradient(update, edge);
		}
		return update;
	}

	/**
	 * Maps a position to the object it should apply to. Positions out of bounds for the view mode
	 * are returned unchanged.
	 */
	public static long resolveSelectionTarget(TextEditor editor, long position) {
		int viewMode = editor.getViewMode();
		if (!SelectionUtil.isOffsetInBounds(viewMode, position)) {
			return position;
		}
		ISolidObject current = null;
		ISolidObject sel[] = editor.getShapeMediator().getSelectedObjects();
		// While a JalsaLio object of type 7, 10 or 1 is being edited, the target moves to that
		// object's position. When the position falls on no such object, the target becomes 0.
		if (sel != null && sel.length >= 1
				&& (sel[0].getObjectType() == 7 || sel[0].getObjectType() == 10
						|| sel[0].getObjectType() == 1)) {
			// A selected object of type 7, 10 or 1 that is not being edited leaves the position as
			// given.
			if (sel[0].getDataByPointer() instanceof JalsaLioData
					&& ((JalsaLioData) sel[0].getDataByPointer()).isEditing()) {
				DocumentModel doc = editor.getDocument();
				position = ShapeLayoutUtil.getPositionOf(doc, sel[0]);
			}
		} else {
			DocumentModel doc = editor.getDocument();
			current = ObjectFinder.findObjectAt(doc, position);
			if (current != null && (current.getObjectType() == 7
					|| current.getObjectType() == 10 || current.getObjectType() == 1)) {
				position = ShapeLayoutUtil.getPositionOf(editor.getDocument(), current);
			} else {
				position = 0;
			}
		}
		return position;
	}

	public static int toBorderStyle(int style) {
		return ChartStyle.mirrorType(1, style);
	}

	/**
	 * Toggles border sides with the current line from LineWidthManager and applies the result
	 * inside one edit. A non-empty selection within one run uses direction 0, the run-level form.
	 * Other selections use direction 1, the per-side form. An empty selection without object
	 * context returns.
	 */
	public static void applyBorderCommand(TextEditor editor, int actionId) {
		if (!editor.getActionHandler().checkEditable(editor, 1023)) {
			return;
		}
		editor.beginEdit();
		editor.startUpdate();
		long startOffset = editor.getSelectionStart();
		long endOffset = editor.getSelectionEnd();
		app.chart.style2.ChartStyle prop = FormatUtil.getStyleOf(editor);
		BorderLine ls = LineWidthManager.getInstance().getCurrentItem();
		DocumentModel doc = editor.getDocument();
		boolean olContext;
		ISolidObject sel[] = editor.getShapeMediator().getSelectedObjects();
		if (EditorHelper.isGroupF(doc.getDocType())) {
			olContext = false;
		} else {
			olContext = SelectionUtil.isEditableTextSelection(sel);
		}
		int direction = 1;
		if (startOffset != endOffset) {
			TextRun r = doc.getLeafElement(startOffset);
			if (r.getEndOffset(doc) > endOffset) {
				direction = 0;
			}
		} else if (!olContext) {
			return;
		}
		prop.setMode(direction);
		int tid = EditorHelper.getCellAlignment(doc);
		long st[] = ContentControls.getControlRanges(editor, false);
		// Alignment type 2, or type 6 with direction 1, requires each control range's first and
		// last runs to be editable; a locked run ends the command with no change.
		if (tid == 2 || (tid == 6 && direction == 1)) {
			for (int i = 1; i <= (int) st[0]; i++) {
				long s = st[2 * i];
				long e = st[2 * i + 1];
				TextRun f = doc.getLeafElement(s);
				TextRun l = e == s ? f : doc.getLeafElement(e - 1);
				if (f == l) {
					if (!LockedTextHelper.isRangeEditable(doc, f.getStartOffset(doc), f.getEndOffset(doc))) {
						return;
					}
				} else {
					if (!LockedTextHelper.isRangeEditable(doc, f.getStartOffset(doc), f.getEndOffset(doc))) {
						return;
					}
					if (!LockedTextHelper.isRangeEditable(doc, l.getStartOffset(doc), l.getEndOffset(doc))) {
						return;
					}
				}
			}
		}
		boolean flag;
		// In direction 0 only the top line is toggled. Action 6 returns, and action 7 clears the
		// border. Actions 4, 5, 10 and 11 return when the top line already equals the current
		// line.
		if (direction == 0) {
			prop.setShape(1);
			prop.setFlagB(true);
			if (actionId == 6) {
				return;
			} else if (actionId == 7) {
				prop.setShape(0);
				prop.setFlagB(true);
			} else {
				BorderLine cl = prop.getTopLine();
				if (cl != null && cl.equals(ls)) {
					if (actionId == 4 || actionId == 10 || actionId == 5 || actionId == 11) {
						return;
					}
					prop.setTopLine(null);
					prop.setShape(0);
				} else {
					prop.setTopLine(ls);
					prop.setShape(1);
				}
			}
		} else {
			// Direction 1 goes through buildTableBorderSpec, which writes a side only when its
			// present flag is set and clears it otherwise. Each case therefore sets the present
			// flag for every side it changes.
			prop.setShape(4);
			switch (actionId) {
			// Toggles the four outer sides together. If all four already equal the current line
			// they are all cleared; otherwise all four are set.
			case 0:
				flag = prop.getLeftLine() != null && prop.getLeftLine().equals(ls) && prop.getTopLine() != null
						&& prop.getTopLine().equals(ls) && prop.getBottomLine() != null && prop.getBottomLine().equals(ls)
						&& prop.getRightLine() != null && prop.getRightLine().equals(ls);
				if (flag) {
					prop.setLeftLine(null);
				} else {
					prop.setLeftLine(ls);
				}
				prop.setLeftPresent(true);
				if (flag) {
					prop.setTopLine(null);
				} else {
					prop.setTopLine(ls);
				}
				prop.setTopPresent(true);
				if (flag) {
					prop.setBottomLine(null);
				} else {
					prop.setBottomLine(ls);
				}
				prop.setBottomPresent(true);
				if (flag) {
					prop.setRightLine(null);
				} else {
					prop.setRightLine(ls);
				}
				prop.setRightPresent(true);
				break;
			// When all four sides and the inner line already equal the current line, everything,
			// including the second inner line, is cleared and the shape becomes 0. Otherwise each
			// of these five that differs is set.
			case 1:
				flag = prop.getLeftLine() != null && prop.getLeftLine().equals(ls) && prop.getTopLine() != null
						&& prop.getTopLine().equals(ls) && prop.getBottomLine() != null && prop.getBottomLine().equals(ls)
						&& prop.getRightLine() != null && prop.getRightLine().equals(ls) && prop.getTertiary() != null
						&& prop.getTertiary().equals(ls);
				if (flag) {
					prop.setLeftLine(null);
					prop.setLeftPresent(true);
					prop.setTopLine(null);
					prop.setTopPresent(true);
					prop.setBottomLine(null);
					prop.setBottomPresent(true);
					prop.setRightLine(null);
					prop.setRightPresent(true);
					prop.setTertiary(null);
					prop.setInnerPresent(true);
					prop.setQuaternary(null);
					prop.setQuaternaryEnabled(true);
					prop.setShape(0);
					prop.setFlagB(true);
					break;
				}
				if (prop.getLeftLine() == null || !prop.getLeftLine().equals(ls)) {
					prop.setLeftLine(ls);
					prop.setLeftPresent(true);
				}
				if (prop.getTopLine() == null || !prop.getTopLine().equals(ls)) {
					prop.setTopLine(ls);
					prop.setTopPresent(true);
				}
				if (prop.getBottomLine() == null || !prop.getBottomLine().equals(ls)) {
					prop.setBottomLine(ls);
					prop.setBottomPresent(true);
				}
				if (prop.getRightLine() == null || !prop.getRightLine().equals(ls)) {
					prop.setRightLine(ls);
					prop.setRightPresent(true);
				}
				if (prop.getTertiary() == null || !prop.getTertiary().equals(ls)) {
					prop.setScanFlag(true);
					prop.setTertiary(ls);
					prop.setInnerPresent(true);
				}
				break;
			case 2:
				BorderLine cl = prop.getTopLine();
				if (cl != null && cl.equals(ls)) {
					prop.setTopLine(null);
				} else {
					prop.setTopLine(ls);
				}
				prop.setShape(4);
				prop.setTopPresent(true);
				break;
			case 3:
				cl = prop.getBottomLine();
				if (cl != null && cl.equals(ls)) {
					prop.setBottomLine(null);
				} else {
					prop.setBottomLine(ls);
				}
				prop.setShape(4);
				prop.setBottomPresent(true);
				break;
			case 4:
				prop.setScanFlag(true);
				cl = prop.getTertiary();
				if (cl != null && cl.equals(ls)) {
					prop.setTertiary(null);
				} else {
					prop.setTertiary(ls);
				}
				prop.setInnerPresent(true);
				break;
			case 6:
				prop.setScanFlag(true);
				cl = prop.getTertiary();
				if (cl != null && cl.equals(ls)) {
					prop.setTertiary(null);
				} else {
					prop.setTertiary(ls);
				}
				prop.setInnerPresent(true);
				cl = prop.getQuaternary();
				if (cl != null && cl.equals(ls)) {
					prop.setQuaternary(null);
				} else {
					prop.setQuaternary(ls);
				}
				prop.setQuaternaryEnabled(true);
				break;
			// Clears every side that holds a line, marking only those sides present, then sets
			// shape 0.
			case 7:
				cl = prop.getLeftLine();
				if (cl != null) {
					prop.setLeftLine(null);
					prop.setLeftPresent(true);
				}
				cl = prop.getTopLine();
				if (cl != null) {
					prop.setTopLine(null);
					prop.setTopPresent(true);
				}
				cl = prop.getBottomLine();
				if (cl != null) {
					prop.setBottomLine(null);
					prop.setBottomPresent(true);
				}
				cl = prop.getRightLine();
				if (cl != null) {
					prop.setRightLine(null);
					prop.setRightPresent(true);
				}
				cl = prop.getTertiary();
				if (cl != null) {
					prop.setTertiary(null);
					prop.setInnerPresent(true);
				}
				cl = prop.getQuaternary();
				if (cl != null) {
					prop.setQuaternary(null);
					prop.setQuaternaryEnabled(true);
				}
				prop.setShape(0);
				prop.setFlagB(true);
				break;
			case 8:
				cl = prop.getLeftLine();
				if (cl != null && cl.equals(ls)) {
					prop.setLeftLine(null);
				} else {
					prop.setLeftLine(ls);
				}
				prop.setLeftPresent(true);
				break;
			case 9:
				cl = prop.getRightLine();
				if (cl != null && cl.equals(ls)) {
					prop.setRightLine(null);
				} else {
					prop.setRightLine(ls);
				}
				prop.setRightPresent(true);
				break;
			case 10:
				prop.setScanFlag(true);
				cl = prop.getQuaternary();
				if (cl != null && cl.equals(ls)) {
					prop.setQuaternary(null);
				} else {
					prop.setQuaternary(ls);
				}
				prop.setQuaternaryEnabled(true);
				break;
			}
		}
		// Actions not listed in the switch, such as 5 and 11, still apply with shape 4 and the
		// lines unchanged.
		applyBorderToSelection(prop, editor);
		editor.setEditName("\u8fb9\u6846\u548c\u5e95\u7eb9");
		editor.endEdit();
		editor.getActionHandler().updateView(editor, 15);
	}

	/**
	 * Returns a bitmask of the border buttons that should show as active. In direction 0, a set
	 * top line yields 0x1 | 0x4 | 0x8 | 0x80 | 0x100 = 0x18D. In direction 1 the bits are: 0x1 all
	 * four sides, 0x2 all four plus both inner lines, 0x4 top, 0x8 bottom, 0x10 first inner, 0x40
	 * both inner, 0x80 left, 0x100 right, 0x200 second inner. Example: top and bottom only give
	 * 0xC.
	 */
	public static int queryBorderState(TextEditor editor) {
		app.chart.style2.ChartStyle prop;
		DocumentModel doc = editor.getDocument();
		long startOffset = editor.getSelectionStart();
		long endOffset = editor.getSelectionEnd();
		int direction = 1;
		if (startOffset != endOffset) {
			TextRun r = doc.getLeafElement(startOffset);
			if (r.getEndOffset(doc) > endOffset) {
				direction = 0;
			}
		}
		int type = 0;
		prop = new app.chart.style2.ChartStyle();
		if (direction == 0) {
			prop = prepareBorderRange(doc, startOffset, endOffset, prop);
			// A state of 0 leaves the mask at 0 even when a top line exists.
			if (prop != null && prop.getState() != 0) {
				BorderLine cl = prop.getTopLine();
				if (cl != null) {
					type |= 0x1;
					type |= 0x4;
					type |= 0x8;
					type |= 0x80;
					type |= 0x100;
				}
			}
		} else {
			prop.setScanFlag(true);
			prop = buildBorderRangeStyle(doc, startOffset, endOffset, prop);
			if (prop != null) {
				boolean hasTop = prop.getTopLine() != null;
				boolean hasLeft = prop.getLeftLine() != null;
				boolean hasBottom = prop.getBottomLine() != null;
				boolean hasRight = prop.getRightLine() != null;
				boolean hasTertiary = prop.getTertiary() != null;
				boolean hasQuaternary = prop.getQuaternary() != null;
				if (hasTop && hasLeft && hasBottom && hasRight) {
					type |= 0x1;
				}
				if (hasTop && hasLeft && hasBottom && hasRight && hasTertiary && hasQuaternary) {
					type |= 0x2;
				}
				if (hasTop) {
					type |= 0x4;
				}
				if (hasBottom) {
					type |= 0x8;
				}
				if (hasTertiary) {
					type |= 0x10;
				}
				if (hasTertiary && hasQuaternary) {
					type |= 0x40;
				}
				if (hasLeft) {
					type |= 0x80;
				}
				if (hasRight) {
					type |= 0x100;
				}
				if (hasQuaternary) {
					type |= 0x200;
				}
			}
		}
		return type;
	}
}
