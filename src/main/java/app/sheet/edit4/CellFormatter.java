/*
 * Adapts a table shape to the ObjectStyle interface by reading and writing its formatting in three
 * stores: the sheet's attribute data under group 203, the sheet's default cell style (through
 * RangeEditor or StyleUtil), and the hosting table object's packed attribute array. Many setters
 * follow one order: read the current value back through host.getStyle(), return early if it is
 * unchanged, fire an undo command when the workbook is recording, then write. Spacing, line width
 * and opacity are stored as integers scaled by 1000 and converted back with DlgUtility.toUnits on
 * read. The constructor resolves workbook, sheet and store from the host once, and reset drops
 * most of these references.
 */
package app.sheet.edit4;

import app.format2.CellStyle;
import app.format2.CellStyle2;
import app.chart.style.ColorPalette;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.layout.page.ObjectStyle;
import app.layout.page.ShapeNode;
import app.commands.AlignUndo;
import app.commands.PropertyChangeAction;
import app.commands.ShiftCellsCommand;
import app.undo.actions.ChangeAction;
import app.sheet.style.StyleUtil;
import app.style2.AttrStyleManager;
import app.style2.ViewRefresher;
import app.border2.TableHelper;
import app.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.props.ColorScheme;
import app.tools.consts.Defaults;
import game.commonkit.DlgUtility;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.spreadsheet.SheetModel2;

import java.awt.Color;
import java.util.ArrayList;

public class CellFormatter implements ObjectStyle {
	/**
	 * Table shape this style serves; setters read old values back through its getStyle(), and
	 * several methods cast it to TableObject.
	 */
	private ShapeNode host;
	/**
	 * Cached CellStyle that getFillColor and getLineColor refill in place and that setStyle and
	 * setStyleInSheet replace with the caller's object, so whoever holds it sees later refreshes.
	 */
	private CellStyle style;
	private DocumentModel workbook;
	/**
	 * Sheet located from index at construction; its default style holds the border sides, and its
	 * cell format index selects the record that holds the pattern and border indexes.
	 */
	private SheetModel2 sheet;
	/**
	 * The sheet's attribute store; each scalar setting here lives under group 203 with its own
	 * key, and a missing key makes the getter return its own default.
	 */
	private DoorData attributes;
	/**
	 * Cached pattern and border widths; the getters return these when non-null and fall back to
	 * attribute keys 42 and 43 otherwise.
	 */
	private ColorPalette pattern;
	private int[] borderWidths;
	/**
	 * Host index captured at construction; it locates the sheet, is returned by getLineType, goes
	 * into the style undo action and builds the default name.
	 */
	private int index;
	/**
	 * Seven-entry border width list filled by setWidths; getWidths fills it from attribute key 7
	 * the first time it is found empty.
	 */
	private ArrayList widths;
	/**
	 * Kept only in this object, never in the attribute store, so it is not part of the saved
	 * formatting handled here.
	 */
	private boolean locked;
	/**
	 * When false, setWidths leaves the widths list untouched, which also stops
	 * setBorderStyleAndWidths from updating it.
	 */
	private boolean autoUpdate = true;
	
	/**
	 * Resolves workbook, sheet and attribute store from the host up front; the cast to TableObject
	 * means a host of any other type fails here with a ClassCastException.
	 */
	public CellFormatter(ShapeNode host) {
		this.host = host;
		index = host.getIndex();
		workbook = host.getDocument();
		sheet = TableHelper.getSheetAt(workbook, index);
		attributes = sheet.getAttributes();
		style = new CellStyle();
		((TableObject) host).ensurePointSize();
		widths = new ArrayList();
	}

	/**
	 * Records an undo change with code 10006 using the cached pattern as the old value, then
	 * writes both the store key 42 and the cache; there is no unchanged check, so an identical
	 * pattern still records an undo entry while recording.
	 */
	@Override
	public void setPattern(ColorPalette pattern) {
		if (workbook.isRecording()) {
			ChangeAction action = new ChangeAction(host, this.pattern, pattern, 10006);
			workbook.fireCommand(action);
		}
		attributes.putObject(203, 42, (Object) pattern);
		this.pattern = pattern;
	}

	/**
	 * Same sequence as setPattern with code 10007 and key 43; the field keeps the caller's array
	 * reference, so later edits to that array show through getBorderWidths.
	 */
	@Override
	public void setBorderWidths(int[] borderWidths) {
		if (workbook.isRecording()) {
			ChangeAction action = new ChangeAction(host, this.borderWidths, borderWidths, 10007);
			workbook.fireCommand(action);
		}
		attributes.putObject(203, 43, (Object) borderWidths);
		this.borderWidths = borderWidths;
	}

	/**
	 * Returns the cached pattern when set, otherwise the value under key 42 cast to ColorPalette,
	 * or null when neither exists.
	 */
	public ColorPalette getPattern() {
		if (pattern != null) {
			return pattern;
		} else {
			Object value = attributes.getValue(203, 42);
			return value != null ? (ColorPalette) value : null;
		}
	}

	public int[] getBorderWidths() {
		if (borderWidths != null) {
			return borderWidths;
		} else {
			Object value = attributes.getValue(203, 43);
			return value != null ? (int[]) value : null;
		}
	}

	/**
	 * Refreshes and returns the shared style object: border sides come from the sheet default
	 * obtained via RangeEditor, fill and shadow from attribute keys 18 to 23. Without a sheet
	 * default, fixed defaults are used instead, giving fill and shadow styles 0, while with a
	 * default present a missing fill or shadow style key gives -1.
	 */
	@Override
	public CellStyle getFillColor() {
		if (style == null) {
			style = new CellStyle();
		}
		CellStyle2 sheetDefaultStyle = RangeEditor.getDefaultStyleOf(sheet);
		if (sheetDefaultStyle != null) {
			style.topLineStyle = sheetDefaultStyle.topLineStyle;
			style.topLineColor = sheetDefaultStyle.topLineColor;
			style.topLineWidth = sheetDefaultStyle.topLineWidth;
			style.bottomLineStyle = sheetDefaultStyle.bottomLineStyle;
			style.bottomLineColor = sheetDefaultStyle.bottomLineColor;
			style.bottomLineWidth = sheetDefaultStyle.bottomLineWidth;
			style.leftLineStyle = sheetDefaultStyle.leftLineStyle;
			style.leftLineColor = sheetDefaultStyle.leftLineColor;
			style.leftLineWidth = sheetDefaultStyle.leftLineWidth;
			style.rightLineStyle = sheetDefaultStyle.rightLineStyle;
			style.rightLineColor = sheetDefaultStyle.rightLineColor;
			style.rightLineWidth = sheetDefaultStyle.rightLineWidth;
			style.diagonalStyle = sheetDefaultStyle.diagonalStyle;
			style.diagonalColor = sheetDefaultStyle.diagonalColor;
			style.diagonalWidth = sheetDefaultStyle.diagonalWidth;
			style.innerStyle = sheetDefaultStyle.innerStyle;
			style.innerColor = sheetDefaultStyle.innerColor;
			style.innerWidth = sheetDefaultStyle.innerWidth;
			// Keys follow what setStyle writes: 18 fill style, 19 fill RGB, 20 fill transparency,
			// 21 shadow style, 22 shadow RGB, 23 shadow width.
			Object fillss = attributes.getValue(203, 18);
			Object fillas = attributes.getValue(203, 19);
			Object fillTransparent = attributes.getValue(203, 20);
			Object shadows = attributes.getValue(203, 21);
			Object shadowc = attributes.getValue(203, 22);
			Object shadowWit = attributes.getValue(203, 23);
			style.fillStyle = (fillss != null) ? (Integer) fillss : -1;
			// Colors are stored as packed ints from Color.getRGB and rebuilt with
			// TableHelper.toColor; a missing key gives a null color.
			style.fillColor = (fillas != null) ? TableHelper.toColor((Integer) fillas) : null;
			style.fillTransparency = (fillTransparent != null) ? (Float) fillTransparent : 0.5f;
			style.shadowStyle = (shadows != null) ? (Integer) shadows : -1;
			style.shadowColor = (shadowc != null) ? TableHelper.toColor((Integer) shadowc) : null;
			style.shadowWidth = (shadowWit != null) ? (Float) shadowWit : 0.5f;
		} else {
			style.topLineStyle = 0;
			style.topLineColor = null;
			style.topLineWidth = 0.5f;
			style.bottomLineStyle = 0;
			style.bottomLineColor = null;
			style.bottomLineWidth = 0.5f;
			style.leftLineStyle = 0;
			style.leftLineColor = null;
			style.leftLineWidth = 0.5f;
			style.rightLineStyle = 0;
			style.rightLineColor = null;
			style.rightLineWidth = 0.5f;
			style.diagonalStyle = -1;
			style.innerStyle = -1;
			style.fillStyle = 0;
			style.fillColor = null;
			style.fillTransparency = 0.5f;
			style.shadowStyle = 0;
			style.shadowColor = null;
			style.shadowWidth = 0.5f;
		}
		return style;
	}

	/**
	 * Returns the host index from construction, not anything read from the attribute store.
	 */
	@Override
	public int getLineType() {
		return index;
	}

	@Override
	public DocumentModel getWorkbook() {
		return workbook;
	}

	/**
	 * Exposes the raw attribute store; isShadowed reads another table's flag through this method.
	 */
	@Override
	public DoorData getFontInfo() {
		return attributes;
	}

	/**
	 * Key 5 holds the width times 1000. Under auto-fit the raw integer is simply divided by 1000;
	 * otherwise it passes through DlgUtility.toUnits first and is capped at Defaults.MAX_WIDTH.
	 * Example: a stored 2500 reads back as 2.5 under auto-fit. A missing key gives 0.
	 */
	@Override
	public float getLineWidth() {
		float retVal = 0;
		Object value = attributes.getValue(203, 5);
		if (value != null) {
			int lineWidth = (Integer) value;
			if (!isAutoFit()) {
				retVal = DlgUtility.toUnits(lineWidth) / 1000f;
				if (retVal > Defaults.MAX_WIDTH) {
					retVal = Defaults.MAX_WIDTH;
				}

			}

			// isAutoFit is evaluated again here, so in auto-fit mode the value computed above is
			// not used.
			return isAutoFit() ? lineWidth / 1000f : retVal;
		} else {
			return 0;
		}
	}

	/**
	 * Compares against the width read back through the host's style, so the old value passes
	 * through the same conversion as getLineWidth; on change it records undo key 5 with that old
	 * width.
	 */
	@Override
	public void setLineWidth(float width) {
		float oldWidth = host.getStyle().getLineWidth();
		if (oldWidth == width) {
			return;
		}
		
		if (workbook.isRecording()) {
			PropertyChangeAction action = new PropertyChangeAction(host, oldWidth, 5);
			workbook.fireCommand(action);
		}
		// Auto-fit widths are stored unclamped and unrounded; otherwise the width is capped at
		// Defaults.MAX_WIDTH and rounded via TableHelper.roundToThousandth before scaling, and the
		// int cast truncates any fraction left after multiplying by 1000.
		if (isAutoFit()) {
			attributes.putInt(203, 5, (int) (1000 * width));
		} else {
			if (width > Defaults.MAX_WIDTH) {
				width = Defaults.MAX_WIDTH;
			}
			int w = (int) (1000 * TableHelper.roundToThousandth(width));
			attributes.putInt(203, 5, w);
		}
	}

	/**
	 * Keys 1 to 4 hold top, bottom, left and right spacing scaled by 1000; reads convert with
	 * DlgUtility.toUnits and divide by 1000, and an unset top spacing reads as 0.
	 */
	@Override
	public float getTopSpacing() {
		Object value = attributes.getValue(203, 1);

		return (value != null) ? (DlgUtility.toUnits((Integer) value)) / 1000f : 0;
	}

	/**
	 * Early return, undo record with key 1, then the value is rounded to a thousandth and stored
	 * times 1000.
	 */
	@Override
	public void setTopSpacing(float top) {
		float oldtop = this.host.getStyle().getTopSpacing();
		if (oldtop == top) {
			return;
		}
		if (workbook.isRecording()) {
			PropertyChangeAction action = new PropertyChangeAction(host, oldtop, 1);
			workbook.fireCommand(action);
		}

		int t = (int) (1000 * TableHelper.roundToThousandth(top));
		attributes.putInt(203, 1, t);
	}

	@Override
	public float getBottomSpacing() {
		Object value = attributes.getValue(203, 2);

		return (value != null) ? (DlgUtility.toUnits((Integer) value)) / 1000f : 0;
	}

	/**
	 * Same sequence as setTopSpacing using key 2.
	 */
	@Override
	public void setBottomSpacing(float bottom) {
		float oldbottom = this.host.getStyle().getBottomSpacing();
		if (oldbottom == bottom) {
			return;
		}
		if (workbook.isRecording()) {
			PropertyChangeAction action = new PropertyChangeAction(host, oldbottom, 2);
			workbook.fireCommand(action);
		}

		int b = (int) (1000 * TableHelper.roundToThousandth(bottom));
		attributes.putInt(203, 2, b);
	}

	/**
	 * Unlike top and bottom, an unset left spacing falls back to Defaults.DEFAULT_RATIO times the
	 * table's pointScale, so its default depends on the table rather than being 0.
	 */
	@Override
	public float getLeftSpacing() {
		Object value = attributes.getValue(203, 3);

		return (value != null) ? (DlgUtility.toUnits((Integer) value)) / 1000f : Defaults.DEFAULT_RATIO * ((TableObject)host).pointScale();
	}

	/**
	 * Same sequence as setTopSpacing using key 3; once written, the stored value replaces the
	 * point-scale fallback.
	 */
	@Override
	public void setLeftSpacing(float left) {
		float oldleft = this.host.getStyle().getLeftSpacing();
		if (oldleft == left) {
			return;
		}
		if (workbook.isRecording()) {
			PropertyChangeAction action = new PropertyChangeAction(host, oldleft, 3);
			workbook.fireCommand(action);
		}

		int l = (int) (1000 * TableHelper.roundToThousandth(left));
		attributes.putInt(203, 3, l);
	}

	@Override
	public float getRightSpacing() {
		Object value = attributes.getValue(203, 4);

		return (value != null) ? (DlgUtility.toUnits((Integer) value)) / 1000f : Defaults.DEFAULT_RATIO * ((TableObject)host).pointScale();
	}

	@Override
	public void setRightSpacing(float right) {
		float oldright = this.host.getStyle().getRightSpacing();
		if (oldright == right) {
			return;
		}
		if (workbook.isRecording()) {
			PropertyChangeAction action = new PropertyChangeAction(host, oldright, 4);
			workbook.fireCommand(action);
		}

		int r = (int) (1000 * TableHelper.roundToThousandth(right));
		attributes.putInt(203, 4, r);
	}

	/**
	 * Looks up a table through TableHelper.findTopTable at the offset just before the host's
	 * start; when one is found, its attribute store decides the flag instead of this host's.
	 */
	@Override
	public boolean isShadowed() {
		ShapeNode node = TableHelper.findTopTable(host.getStartOffset() - 1, workbook);
		DoorData attr;
		if (node != null) {
			attr = node.getStyle().getFontInfo();
		} else {
			attr = attributes;
		}
		return readFlag(attr);
	}

	/**
	 * Writes to the same store isShadowed reads: the found table's sheet attributes with that
	 * table as the undo target, or this host's own store otherwise.
	 */
	@Override
	public void setShadowed(boolean shadowed) {
		ShapeNode node = TableHelper.findTopTable(host.getStartOffset() - 1, workbook);
		if (node != null) {
			setFlagWithUndo(workbook, node, node.getSheetModel().getAttributes(), shadowed);
		} else {
			setFlagWithUndo(workbook, host, attributes, shadowed);
		}
	}

	/**
	 * Compares with the flag already in the given store, records undo key 6 on the given workbook
	 * and node, then stores 1 or 0.
	 */
	private void setFlagWithUndo(DocumentModel wb, ShapeNode node, DoorData attr, boolean shadowed) {
		boolean oldShadowed = readFlag(attr);
		if (oldShadowed == shadowed) {
			return;
		}
		if (wb.isRecording()) {
			PropertyChangeAction action = new PropertyChangeAction(node, oldShadowed, 6);
			wb.fireCommand(action);
		}

		if (shadowed) {
			attr.putInt(203, 6, 1);
		} else {
			attr.putInt(203, 6, 0);
		}
	}

	/**
	 * A missing key 6 counts as shadowed; otherwise only a stored 1 is true, so any other integer
	 * reads as false.
	 */
	private boolean readFlag(DoorData attr) {
		Object value = attr.getValue(203, 6);
		if (value != null) {
			return (Integer) value == 1 ? true : false;
		} else {
			return true;
		}
	}

	/**
	 * Writes key 6 on this host's store directly, skipping the table lookup, the unchanged check
	 * and the undo record that setShadowed performs.
	 */
	@Override
	public void setShadowedRaw(boolean shadowed) {
		if (shadowed) {
			attributes.putInt(203, 6, 1);
		} else {
			attributes.putInt(203, 6, 0);
		}
	}

	/**
	 * Key 0 holds opacity times 1000, with -1 passed through unconverted; a missing key reads as
	 * 0, which isOpaque treats as not opaque.
	 */
	@Override
	public float getOpacity() {
		Object value = attributes.getValue(203, 0);
		if (value != null) {
			int op = (Integer) value;
			return op == -1 ? -1 : DlgUtility.toUnits((Integer) value) / 1000f;
		} else {
			return 0;
		}
	}

	/**
	 * Returns the stored integer without conversion, so a stored 750 gives 750 here while
	 * getOpacity returns it converted and divided by 1000.
	 */
	@Override
	public int getAlpha() {
		Object value = attributes.getValue(203, 0);
		if (value != null) {
			int op = (Integer) value;
			return op == -1 ? -1 : op;
		} else {
			return 0;
		}
	}

	/**
	 * Any non-zero opacity counts as opaque, including -1.
	 */
	@Override
	public boolean isOpaque() {
		return getOpacity() != 0 ? true : false;
	}

	/**
	 * -1 is stored as is; any other value is rounded to a thousandth and stored times 1000.
	 */
	@Override
	public void setOpacity(float opacity) {
		float oldOpacity = this.host.getStyle().getOpacity();
		if (oldOpacity == opacity) {
			return;
		}
		if (workbook.isRecording()) {
			PropertyChangeAction action = new PropertyChangeAction(host, oldOpacity, 0);
			workbook.fireCommand(action);
		}
		
		int op = opacity == -1 ? -1 : (int) (1000 * TableHelper.roundToThousandth(opacity));
		attributes.putInt(203, 0, op);
	}

	/**
	 * Without a stored key 9 the mode is derived from the text run: 0 when getRowSpan returns 0,
	 * otherwise 2.
	 */
	@Override
	public int getMode() {
		Object value = attributes.getValue(203, 9);
		if (value != null) {
			return (Integer) value;
		} else {
			if (getRowSpan() == 0) {
				return 0;
			}
			return 2;
		}
	}
	
	/**
	 * Stores the mode unscaled under key 9 after the usual unchanged check and undo record.
	 */
	@Override
	public void setMode(int autoSize) {
		int oldOpacity = this.host.getStyle().getMode();
		if (oldOpacity == autoSize) {
			return;
		}
		if (workbook.isRecording()) {
			PropertyChangeAction action = new PropertyChangeAction(host, oldOpacity, 9);
			workbook.fireCommand(action);
		}
		attributes.putInt(203, 9, autoSize);
	}

	/**
	 * Reads the same key 10 with the same conversion as getSpacingValue; unset reads as 0.
	 */
	@Override
	public float getSpacing() {
		Object value = attributes.getValue(203, 10);

		return (value != null) ? DlgUtility.toUnits((Integer) value) / 1000f : 0;
	}

	@Override
	public float getSpacingValue() {
		Object value = attributes.getValue(203, 10);

		return (value != null) ? DlgUtility.toUnits((Integer) value) / 1000f : 0;
	}
	
	/**
	 * Resets the mode to 0 (clearing the text run's format id) before storing the spacing.
	 */
	@Override
	public void setSpacing(float spacingValue) {
		// The reset runs only when the mode is non-zero; setMode records its own undo entry, so
		// one call can add up to three undo commands: mode, format id and spacing.
		if(getMode() != 0) {
			setMode(0);
			TextRun run = this.host.getTextRun();
			if (run != null) {
				// The new attribute set carries only format id 0; buildAttributes merges it with
				// the run's attributes and applyAttributes writes the result back before the
				// manager cache is cleared.
				AttrStyleManager manager = (AttrStyleManager)workbook.getStyleManager();
				AttributeSet2 attr = new AttributeSet2();
				manager.setFormatId(attr, 0);
				
				if(workbook.isRecording()) {
					// The previous format id is looked up before applyAttributes changes the run,
					// and the shift command is given it together with the new id 0; nothing is
					// fired when it is already 0.
					int lastFontId = manager.findFormatId(((FtRangeAttr)run).getRunId());
					if(0 != lastFontId) {
						ShiftCellsCommand player = new ShiftCellsCommand(workbook, host, lastFontId, 0);
						workbook.fireCommand(player);
					}
				}
				
				run.applyAttributes(manager.buildAttributes(run, null, attr), workbook);
				manager.clearCache();
				// Horizontal alignment type is reset to 0 along with the format id.
				this.host.setHorAlignType((byte) 0);
			}
		}
		
		// The old spacing is read after the mode reset, so returning early here still keeps that
		// reset in place.
		float oldspacing = this.host.getStyle().getSpacingValue();
		if (oldspacing == spacingValue) {
			return;
		}
		if (workbook.isRecording()) {
			PropertyChangeAction action = new PropertyChangeAction(host, oldspacing, 10);
			workbook.fireCommand(action);
		}

		int spacing = (int) (1000 * TableHelper.roundToThousandth(spacingValue));
		attributes.putInt(203, 10, spacing);
	}

	/**
	 * Writes key 10 like setSpacing but leaves the mode and the text run untouched.
	 */
	@Override
	public void setSpacingValue(float spacingValue) {
		float oldspacing = this.host.getStyle().getSpacingValue();
		if (oldspacing == spacingValue) {
			return;
		}
		if (workbook.isRecording()) {
			PropertyChangeAction action = new PropertyChangeAction(host, oldspacing, 10);
			workbook.fireCommand(action);
		}
		
		int spacing = (int) (1000 * TableHelper.roundToThousandth(spacingValue));
		attributes.putInt(203, 10, spacing);
	}

	/**
	 * Wrap text (key 11), auto-fit (8), italic (12) and blur (32) are stored as int 1 or 0 and
	 * read as true only for 1; a missing key reads as false.
	 */
	@Override
	public boolean isWrapText() {
		Object value = attributes.getValue(203, 11);
		if (value != null) {
			return (Integer) value == 1 ? true : false;
		} else {
			return false;
		}
	}

	/**
	 * Usual unchanged check and undo record with key 11, then 1 or 0 is stored.
	 */
	@Override
	public void setWrapText(boolean wrapText) {
		boolean oldwrapText = this.host.getStyle().isWrapText();
		if (oldwrapText == wrapText) {
			return;
		}
		if (workbook.isRecording()) {
			PropertyChangeAction action = new PropertyChangeAction(host, oldwrapText, 11);
			workbook.fireCommand(action);
		}

		if (wrapText) {
			attributes.putInt(203, 11, 1);
		} else {
			attributes.putInt(203, 11, 0);
		}
	}

	/**
	 * getLineWidth and setLineWidth switch their conversion on this flag, so toggling it changes
	 * how an existing key 5 value reads back.
	 */
	@Override
	public boolean isAutoFit() {
		Object value = attributes.getValue(203, 8);
		if (value != null) {
			return (Integer) value == 1 ? true : false;
		} else {
			return false;
		}
	}

	/**
	 * Toggles key 8 only; an existing line width under key 5 is not rewritten to the other form.
	 */
	@Override
	public void setAutoFit(boolean autoFit) {
		boolean oldAutoFit = this.host.getStyle().isAutoFit();
		if (oldAutoFit == autoFit) {
			return;
		}
		if (workbook.isRecording()) {
			PropertyChangeAction action = new PropertyChangeAction(host, oldAutoFit, 8);
			workbook.fireCommand(action);
		}

		if (autoFit) {
			attributes.putInt(203, 8, 1);
		} else {
			attributes.putInt(203, 8, 0);
		}
	}

	@Override
	public boolean isItalic() {
		Object value = attributes.getValue(203, 12);
		if (value != null) {
			return (Integer) value == 1 ? true : false;
		} else {
			return false;
		}
	}

	/**
	 * Usual sequence on key 12, storing 1 or 0.
	 */
	@Override
	public void setItalic(boolean italic) {
		boolean oldItalic = this.host.getStyle().isItalic();
		if (oldItalic == italic) {
			return;
		}
		if (workbook.isRecording()) {
			PropertyChangeAction action = new PropertyChangeAction(host, oldItalic, 12);
			workbook.fireCommand(action);
		}

		if (italic) {
			attributes.putInt(203, 12, 1);
		} else {
			attributes.putInt(203, 12, 0);
		}
	}

	@Override
	public boolean isBlur() {
		Object value = attributes.getValue(203, 32);
		if (value != null) {
			return (Integer) value == 1 ? true : false;
		} else {
			return false;
		}
	}

	/**
	 * Usual sequence on key 32, storing 1 or 0.
	 */
	@Override
	public void setBlur(boolean blur) {
		boolean oldBlur = this.host.getStyle().isBlur();
		if (oldBlur == blur) {
			return;
		}
		if (workbook.isRecording()) {
			PropertyChangeAction action = new PropertyChangeAction(host, oldBlur, 32);
			workbook.fireCommand(action);
		}

		if (blur) {
			attributes.putInt(203, 32, 1);
		} else {
			attributes.putInt(203, 32, 0);
		}
	}

	/**
	 * A missing key 16 gives 4; the stored int is narrowed to a byte.
	 */
	@Override
	public byte getVerticalAlign() {
		Object value = attributes.getValue(203, 16);
		return value != null ? (byte) ((Integer) value).intValue() : 4;
	}

	/**
	 * The byte is widened to int for storage and narrowed again by getVerticalAlign.
	 */
	@Override
	public void setVerticalAlign(byte align) {
		byte oldAlign = this.host.getStyle().getVerticalAlign();
		if (oldAlign == align) {
			return;
		}
		if (workbook.isRecording()) {
			PropertyChangeAction action = new PropertyChangeAction(host, oldAlign, 16);
			workbook.fireCommand(action);
		}

		attributes.putInt(203, 16, align);
	}
	
	/**
	 * Edits a copy of the sheet default and writes it back through RangeEditor.applyDefaultStyle;
	 * with no default there is nothing to clear. No undo command is recorded.
	 */
	@Override
	public void clearLevel() {
		CellStyle2 sheetDefaultStyle = RangeEditor.copyDefaultStyleOf(sheet);
		if (sheetDefaultStyle != null) {
			sheetDefaultStyle.levelSet = false;
			sheetDefaultStyle.level = 0;
			RangeEditor.applyDefaultStyle(workbook, sheet, sheetDefaultStyle);
		}
	}

	/**
	 * Takes the undo snapshot with readStyle before any write, because the writes below overwrite
	 * both sources it reads from; the new style is cloned for the same reason.
	 */
	@Override
	public void setStyle(CellStyle style) {
		// Undo
		if(this.workbook.isRecording()) {
			CellStyle curStyle = readStyle();
			PropertyChangeAction action = new PropertyChangeAction(workbook, host, this.index, curStyle, (CellStyle)style.clone(), 10003);
			workbook.fireCommand(action);
		}
		
		// The caller's object becomes the cached style, so a later getFillColor call overwrites
		// its fields.
		this.style=style;
		// Edits a copy of the sheet default, creating one for the sheet when none exists, and
		// marks every border side as set before applying it.
		CellStyle2 sheetDefaultStyle = RangeEditor.copyDefaultStyleOf(sheet);
		if (sheetDefaultStyle == null) {
			sheetDefaultStyle = new CellStyle2(sheet);
		}
		sheetDefaultStyle.topSet = true;
		sheetDefaultStyle.topLineStyle = style.topLineStyle;
		sheetDefaultStyle.topLineColor = style.topLineColor;
		sheetDefaultStyle.topLineWidth = style.topLineWidth;
		sheetDefaultStyle.bottomSet = true;
		sheetDefaultStyle.bottomLineStyle = style.bottomLineStyle;
		sheetDefaultStyle.bottomLineColor = style.bottomLineColor;
		sheetDefaultStyle.bottomLineWidth = style.bottomLineWidth;
		sheetDefaultStyle.leftSet = true;
		sheetDefaultStyle.leftLineStyle = style.leftLineStyle;
		sheetDefaultStyle.leftLineColor = style.leftLineColor;
		sheetDefaultStyle.leftLineWidth = style.leftLineWidth;
		sheetDefaultStyle.rightSet = true;
		sheetDefaultStyle.rightLineStyle = style.rightLineStyle;
		sheetDefaultStyle.rightLineColor = style.rightLineColor;
		sheetDefaultStyle.rightLineWidth = style.rightLineWidth;
		sheetDefaultStyle.diagonalSet = true;
		sheetDefaultStyle.diagonalStyle = style.diagonalStyle;
		sheetDefaultStyle.diagonalColor = style.diagonalColor;
		sheetDefaultStyle.diagonalWidth = style.diagonalWidth;
		sheetDefaultStyle.innerSet = true;
		sheetDefaultStyle.innerStyle = style.innerStyle;
		sheetDefaultStyle.innerColor = style.innerColor;
		sheetDefaultStyle.innerWidth = style.innerWidth;
		
		
		RangeEditor.applyDefaultStyle(workbook, sheet, sheetDefaultStyle);
		

		// Fill and shadow go to the attribute store rather than the sheet default; a null color is
		// stored as a null object so getFillColor reads it back as null.
		attributes.putInt(203, 18, style.fillStyle);
		Color color = style.fillColor;
		if (color != null) {
			attributes.putInt(203, 19, color.getRGB());
		} else {
			attributes.putObject(203, 19, null);
		}
		attributes.putFloat(203, 20, style.fillTransparency);
		attributes.putInt(203, 21, style.shadowStyle);
		Color shadowColor = style.shadowColor;
		if (shadowColor != null) {
			attributes.putInt(203, 22, shadowColor.getRGB());
		} else {
			attributes.putObject(203, 22, null);
		}
		attributes.putFloat(203, 23, style.shadowWidth);
	}

	/**
	 * Builds a new CellStyle by the same rules as getFillColor without touching the cached style,
	 * giving setStyle an independent undo snapshot.
	 */
	private CellStyle readStyle() {
		CellStyle ircStyle = new CellStyle();
		CellStyle2 sheetDefaultStyle = RangeEditor.getDefaultStyleOf(sheet);
		if (sheetDefaultStyle != null) {
			ircStyle.topLineStyle = sheetDefaultStyle.topLineStyle;
			ircStyle.topLineColor = sheetDefaultStyle.topLineColor;
			ircStyle.topLineWidth = sheetDefaultStyle.topLineWidth;
			ircStyle.bottomLineStyle = sheetDefaultStyle.bottomLineStyle;
			ircStyle.bottomLineColor = sheetDefaultStyle.bottomLineColor;
			ircStyle.bottomLineWidth = sheetDefaultStyle.bottomLineWidth;
			ircStyle.leftLineStyle = sheetDefaultStyle.leftLineStyle;
			ircStyle.leftLineColor = sheetDefaultStyle.leftLineColor;
			ircStyle.leftLineWidth = sheetDefaultStyle.leftLineWidth;
			ircStyle.rightLineStyle = sheetDefaultStyle.rightLineStyle;
			ircStyle.rightLineColor = sheetDefaultStyle.rightLineColor;
			ircStyle.rightLineWidth = sheetDefaultStyle.rightLineWidth;
			ircStyle.diagonalStyle = sheetDefaultStyle.diagonalStyle;
			ircStyle.diagonalColor = sheetDefaultStyle.diagonalColor;
			ircStyle.diagonalWidth = sheetDefaultStyle.diagonalWidth;
			ircStyle.innerStyle = sheetDefaultStyle.innerStyle;
			ircStyle.innerColor = sheetDefaultStyle.innerColor;
			ircStyle.innerWidth = sheetDefaultStyle.innerWidth;

			Object fillss = attributes.getValue(203, 18);
			Object fillas = attributes.getValue(203, 19);
			Object fillTransparent = attributes.getValue(203, 20);
			Object shadows = attributes.getValue(203, 21);
			Object shadowc = attributes.getValue(203, 22);
			Object shadowWit = attributes.getValue(203, 23);
			ircStyle.fillStyle = (fillss != null) ? (Integer) fillss : -1;
			ircStyle.fillColor = (fillas != null) ? TableHelper.toColor((Integer) fillas) : null;
			ircStyle.fillTransparency = (fillTransparent != null) ? (Float) fillTransparent : 0.5f;
			ircStyle.shadowStyle = (shadows != null) ? (Integer) shadows : -1;
			ircStyle.shadowColor = (shadowc != null) ? TableHelper.toColor((Integer) shadowc) : null;
			ircStyle.shadowWidth = (shadowWit != null) ? (Float) shadowWit : 0.5f;
		} else {
			ircStyle.topLineStyle = 0;
			ircStyle.topLineColor = null;
			ircStyle.topLineWidth = 0.5f;
			ircStyle.bottomLineStyle = 0;
			ircStyle.bottomLineColor = null;
			ircStyle.bottomLineWidth = 0.5f;
			ircStyle.leftLineStyle = 0;
			ircStyle.leftLineColor = null;
			ircStyle.leftLineWidth = 0.5f;
			ircStyle.rightLineStyle = 0;
			ircStyle.rightLineColor = null;
			ircStyle.rightLineWidth = 0.5f;
			ircStyle.diagonalStyle = -1;
			ircStyle.innerStyle = -1;
			ircStyle.fillStyle = 0;
			ircStyle.fillColor = null;
			ircStyle.fillTransparency = 0.5f;
			ircStyle.shadowStyle = 0;
			ircStyle.shadowColor = null;
			ircStyle.shadowWidth = 0.5f;
		}
		return ircStyle;
	}
	
	/**
	 * Marks the level as set on a copy of the sheet default and applies it, creating a default
	 * when the sheet has none. No undo is recorded.
	 */
	@Override
	public void setLevel(int level) {
		CellStyle2 sheetDefaultStyle = RangeEditor.copyDefaultStyleOf(sheet);
		if (sheetDefaultStyle == null) {
			sheetDefaultStyle = new CellStyle2(sheet);
		}
		sheetDefaultStyle.levelSet = true;
		sheetDefaultStyle.level = level;
		RangeEditor.applyDefaultStyle(workbook, sheet, sheetDefaultStyle);

	}
	
	@Override
	public void setLevelValue(int level) {
		// Like setLevel, works on a copy of the sheet default created when absent, sets levelSet
		// and the level, and applies it.
		CellStyle2 sheetDefaultStyle = RangeEditor.copyDefaultStyleOf(sheet);
		if (sheetDefaultStyle == null) {
			sheetDefaultStyle = new CellStyle2(sheet);
		}
		if (level == 50 || level == 51) {
			sheetDefaultStyle.levelSet = true;
			sheetDefaultStyle.level = level;
		} else {
			sheetDefaultStyle.levelSet = true;
			sheetDefaultStyle.level = level;
		}
		RangeEditor.applyDefaultStyle(workbook, sheet, sheetDefaultStyle);

	}

	/**
	 * Returns 0 when there is no sheet default or its levelSet flag is false, so a stored level
	 * counts only once it is marked set.
	 */
	@Override
	public int getLevel() {
		CellStyle2 sheetDefaultStyle = RangeEditor.getDefaultStyleOf(sheet);
		if (sheetDefaultStyle != null) {
			if (sheetDefaultStyle != null && sheetDefaultStyle.levelSet == false) {
				return 0;
			}
			return sheetDefaultStyle.level;
		} else {
			return 0;
		}
	}

	/**
	 * Takes the previous value from host.getStyle().getBorderStyle() and passes a copy of it to
	 * the undo action under key 7.
	 */
	@Override
	public void setBorderStyle(int[] style) {
		int[] oldStyle = (int[]) host.getStyle().getBorderStyle().clone();
		if (oldStyle.equals(style)) {
			return;
		}
		if (workbook.isRecording()) {
			if (oldStyle != null) {
				oldStyle = (int[]) oldStyle.clone();
			}
			PropertyChangeAction action = new PropertyChangeAction(host, oldStyle, 7);
			workbook.fireCommand(action);
		}

		// Key 7 keeps the caller's array reference.
		attributes.putObject(203, 7, (Object) style);
	}
	
	/**
	 * Takes its old value from getWidths rather than getBorderStyle, writes key 7, then passes the
	 * same array to the widths list through the host's style, which changes the list only while
	 * autoUpdate is on.
	 */
	@Override
	public void setBorderStyleAndWidths(int[] border) {
		int[] oldStyle = (int[]) host.getStyle().getWidths().clone();
		if (oldStyle.equals(border)) {
			return;
		}
		if (workbook.isRecording()) {
			if (oldStyle != null) {
				oldStyle = (int[]) oldStyle.clone();
			}
			PropertyChangeAction action = new PropertyChangeAction(host, oldStyle, 7);
			workbook.fireCommand(action);
		}
		
		attributes.putObject(203, 7, (Object) border);
		host.getStyle().setWidths(border);
	}

	/**
	 * A missing key 7 yields a five-entry default with 0 at position 0 and 2 at positions 1 to 4.
	 */
	@Override
	public int[] getBorderStyle() {
		Object value = attributes.getValue(203, 7);
		if (value != null) {
			return (int[]) value;
		}
		int allBorderWidths[] = new int[4+1];
		allBorderWidths[1] = 2;
		allBorderWidths[2] = 2;
		allBorderWidths[3] = 2;
		allBorderWidths[4] = 2;
		return allBorderWidths;
	}
	
	/**
	 * Fills the widths list from key 7 the first time it is empty; setWidths substitutes the
	 * seven-value default when the stored array is absent or not seven long. Example: with no key
	 * 7 the list becomes 0,2,0,2,2,0,0 and that array is returned.
	 */
	@Override
	public int[] getWidths() {
		int[] borderString = new int[7];
		if (widths.size() == 0) {
			int[] style = (int[]) attributes.getValue(203, 7);
			setWidths(style);
		}
		for (int i = 0; i < 7; i++) {
			borderString[i] = (Integer) widths.get(i);
		}
		if(borderString != null && borderString.length!=(4+1)) {
			return borderString;
		}
		int allBorderWidths[] = new int[7];
		allBorderWidths[1] = 2;
		allBorderWidths[3] = 2;
		allBorderWidths[4] = 2;
		return allBorderWidths;
	}

	/**
	 * Returns the live list, so changes made by callers alter what getWidths returns.
	 */
	@Override
	public ArrayList getWidthList() {
		return this.widths;
	}

	@Override
	public void setAutoUpdate(boolean updata) {
		autoUpdate = updata;
	}

	@Override
	public boolean isAutoUpdate() {
		return autoUpdate;
	}

	/**
	 * Replaces the list contents only while autoUpdate is true; a seven-entry array is copied
	 * element by element, and anything else, including null, resets the list to 0,2,0,2,2,0,0.
	 */
	@Override
	public void setWidths(int[] newStyle) {

		if (autoUpdate) {
			widths.clear();
			if (newStyle != null && newStyle.length == 7) {
				for (int i = 0; i < 7; i++) {
					widths.add(newStyle[i]);
				}
			} else {
				widths.add(0);
				widths.add(2);
				widths.add(0);
				widths.add(2);
				widths.add(2);
				widths.add(0);
				widths.add(0);
			}
		}
	}

	/**
	 * Stores a clone of the new array under key 7 and records a ChangeAction holding both old and
	 * new arrays, whereas setBorderStyle records only the old value. A null style stores null.
	 */
	@Override
	public void setBorderStyleRaw(int[] style) {
		int[] oldStyle = (int[]) getBorderStyleRaw().clone();
		if (oldStyle.equals(style)) {
			return;
		}

		int[] temp = null;
		if (style != null) {
			temp = (int[]) style.clone();
		}

		if (workbook.isRecording()) {
			ChangeAction action = new ChangeAction(host, oldStyle, temp, 7);
			workbook.fireCommand(action);
		}

		attributes.putObject(203, 7, (Object) temp);
	}

	/**
	 * Returns key 7 normalised to seven entries: a seven-entry array is cloned, a five-entry one
	 * is spread into slots 0, 1, 2, 4 and 5, and any other length returns null. Example:
	 * {9,8,7,6,5} becomes {9,8,7,0,6,5,0}. With no key the result is {-1,2,0,2,0,0,0}.
	 */
	@Override
	public int[] getBorderStyleRaw() {
		Object value = attributes.getValue(203, 7);
		if (value != null) {
			int[] temp = null;
			if (((int[]) value).length == 7) {
				temp = (int[]) ((int[]) value).clone();
			} else if (((int[]) value).length == 5) {
				temp = new int[7];
				temp[0] = ((int[]) value)[0];
				temp[1] = ((int[]) value)[1];
				temp[2] = ((int[]) value)[2];
				temp[4] = ((int[]) value)[3];
				temp[5] = ((int[]) value)[4];
			}
			return temp;
		} else {
			int allBorderWidths[] = new int[7];
			allBorderWidths[0]=-1;
			allBorderWidths[1] = 2;
			allBorderWidths[3] = 2;
			return allBorderWidths;
		}
	}

	/**
	 * A missing key 15 gives -1.
	 */
	@Override
	public int getGroupId() {
		Object value = attributes.getValue(203, 15);
		return value != null ? ((Integer) value).intValue() : -1;
	}

	/**
	 * Usual unchanged check and undo record on key 15 before the id is stored.
	 */
	@Override
	public void setGroupId(int id) {
		int oldId = host.getStyle().getGroupId();
		if (oldId == id) {
			return;
		}

		if (workbook.isRecording()) {
			PropertyChangeAction action = new PropertyChangeAction(host, oldId, 15);
			workbook.fireCommand(action);
		}

		attributes.putInt(203, 15, id);
	}

	/**
	 * Compares with the name read back through the host, which falls back to a generated name when
	 * key 17 is unset; a name equal to that generated one is therefore not stored.
	 */
	@Override
	public void setName(String name) {
		String oldName = host.getStyle().getName();
		if (oldName.equals(name)) {
			return;
		}

		if (workbook.isRecording()) {
			PropertyChangeAction action = new PropertyChangeAction(host, oldName, 17);
			workbook.fireCommand(action);
		}
		attributes.putObject(203, 17, (Object) name);
	}

	/**
	 * When key 17 is unset, the name is a fixed text prefix followed by index minus 65536; for
	 * example index 65538 gives the prefix followed by 2.
	 */
	@Override
	public String getName() {
		Object value = attributes.getValue(203, 17);
		if (value != null) {
			return (String) value;
		}
		return "\u8868\u683c" + (index - 65536);
	}

	/**
	 * The lock flag lives only in this object and is not recorded for undo.
	 */
	@Override
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public boolean isLocked() {
		return locked;
	}

	/**
	 * Reads the row span from the workbook's style manager by the text run's id; 0 when there is
	 * no run, no run id or no workbook.
	 */
	@Override
	public int getRowSpan() {
		TextRun run = host.getTextRun();
		if (run != null && run.getRunId() != null) {
			if (workbook != null) {
				return workbook.getStyleManager().getRowSpan(run.getRunId());
			}
		}
		return 0;
	}

	/**
	 * Records an AlignUndo with old and new spans only when they differ, but applies the span
	 * through the style manager even when it is unchanged.
	 */
	@Override
	public void setRowSpan(int span) {

		TextRun run = host.getTextRun();
		if (workbook == null || run == null) {
			return;
		}

		if (workbook.isRecording()) {
			if (getRowSpan() != span) {
				AlignUndo undo = new AlignUndo(workbook, host, (FtRangeAttr) run, getRowSpan(), span);
				workbook.fireCommand(undo);
			}
		}

		// Same build, apply and clear sequence as the format reset in setSpacing, with only the
		// row span set in the new attribute set.
		AttributeSet2 newAttr = new AttributeSet2();
		AttrStyleManager manager = (AttrStyleManager) workbook.getStyleManager();
		manager.setRowSpan(newAttr, span);
		run.applyAttributes(manager.buildAttributes(run, null, newAttr), workbook);
		manager.clearCache();
	}

	/**
	 * The boolean keys 24 to 27, 29 to 31, 33 and 34 are written with putBoolean, with no
	 * unchanged check and no undo record.
	 */
	@Override
	public void setAttr24(boolean flag) {
		attributes.putBoolean(203, 24, flag);
	}
	
	/**
	 * A missing key reads as false here and for keys 25, 26, 33 and 34; keys 27, 29, 30 and 31
	 * default to true instead.
	 */
	@Override
	public boolean isAttr24() {
		Object val = attributes.getValue(203, 24);
		if(val == null) {
			return false;
		}
		return (Boolean)val;
	}

	@Override
	public void setAttr25(boolean flag) {
		attributes.putBoolean(203, 25, flag);
	}

	@Override
	public boolean isAttr25() {
		Object val = attributes.getValue(203, 25);
		if(val == null) {
			return false;
		}
		return (Boolean)val;
	}

	@Override
	public void setAttr33(boolean flag) {
		attributes.putBoolean(203, 33, flag);
	}
	
	@Override
	public boolean isAttr33() {
		Object val = attributes.getValue(203, 33);
		if(val == null) {
			return false;
		}
		return (Boolean)val;
	}

	@Override
	public void setAttr34(boolean flag) {
		attributes.putBoolean(203, 34, flag);
	}

	@Override
	public boolean isAttr34() {
		Object val = attributes.getValue(203, 34);
		if(val == null) {
			return false;
		}
		return (Boolean)val;
	}
	
	@Override
	public void setAttr26(boolean flag) {
		attributes.putBoolean(203, 26, flag);
	}
	
	@Override
	public boolean isAttr26() {
		Object val = attributes.getValue(203, 26);
		if(val == null) {
			return false;
		}
		return (Boolean)val;
	}

	@Override
	public void setAttr27(boolean flag) {
		attributes.putBoolean(203, 27, flag);
	}

	/**
	 * Defaults to true when unset, unlike keys 24 to 26.
	 */
	@Override
	public boolean isAttr27() {
		Object val = attributes.getValue(203, 27);
		if(val == null) {
			return true;
		}
		return (Boolean)val;
	}

	/**
	 * These values live in the host table object's packed attribute array from getOrder rather
	 * than in the sheet store; a value that DoorsUtil.isValid rejects reads as -1.
	 */
	@Override
	public int getAttr16409() {
		final int value = DoorsUtil.getValue(((TableObject)host).getOrder(), 16409);
		if (DoorsUtil.isValid(value)) {
			return value;
		}
		return -1;
	}
	/**
	 * Replaces the table's attribute array with an updated copy from DoorsUtil.setValue and
	 * refreshes the view when a workbook is present; no undo is recorded.
	 */
	@Override
	public void setAttr16409(int val) {
		TableObject tableObject = (TableObject)this.host;
		tableObject.setAttributes(DoorsUtil.setValue(tableObject.getOrder(), 16409, val, false));
		if (this.workbook != null) {
			ViewRefresher.refresh(tableObject, this.workbook);
		}
	}

	@Override
	public int getAttr16407() {
		final int value = DoorsUtil.getValue(((TableObject)host).getOrder(), 16407);
		if (DoorsUtil.isValid(value)) {
			return value;
		}
		return -1;
	}
	@Override
	public void setAttr16407(int val) {
		TableObject tableObject = (TableObject)this.host;
		tableObject.setAttributes(DoorsUtil.setValue(tableObject.getOrder(), 16407, val, false));
		if (this.workbook != null) {
			ViewRefresher.refresh(tableObject, this.workbook);
		}
	}

	/**
	 * The packed array holds an index into the document's table 88 rather than the long itself;
	 * the entry is returned only when it is a Long that DoorsUtil.isValidLong accepts, otherwise
	 * -1.
	 */
	@Override
	public long getAttr16404() {
		final int value = DoorsUtil.getValue(((TableObject)host).getOrder(), 16404);
		if (DoorsUtil.isValid(value)) {
			final Object doorValue = this.workbook.getDocument().getEntry(88, value);
			if (doorValue.getClass() == Long.class) {
				final long longValue = (long) doorValue;
				if (DoorsUtil.isValidLong(longValue)) {
					return longValue;
				}
			}
		}
		return -1L;
	}
	/**
	 * Converts the long to its index in table 88 through indexOfValue before storing it in the
	 * packed array.
	 */
	@Override
	public void setAttr16404(long val) {
		TableObject tableObject = (TableObject)this.host;
		tableObject.setAttributes(DoorsUtil.setValue(tableObject.getOrder(), 16404, this.workbook.getDocument().indexOfValue(88, val), false));
		if (this.workbook != null) {
			ViewRefresher.refresh(tableObject, this.workbook);
		}
	}

	@Override
	public int getAttr16410() {
		final int value = DoorsUtil.getValue(((TableObject)host).getOrder(), 16410);
		if (DoorsUtil.isValid(value)) {
			return value;
		}
		return -1;
	}
	@Override
	public void setAttr16410(int val) {
		TableObject tableObject = (TableObject)this.host;
		tableObject.setAttributes(DoorsUtil.setValue(tableObject.getOrder(), 16410, val, false));
		if (this.workbook != null) {
			ViewRefresher.refresh(tableObject, this.workbook);
		}
	}

	@Override
	public int getAttr16408() {
		final int value = DoorsUtil.getValue(((TableObject)host).getOrder(), 16408);
		if (DoorsUtil.isValid(value)) {
			return value;
		}
		return -1;
	}
	@Override
	public void setAttr16408(int val) {
		TableObject tableObject = (TableObject)this.host;
		tableObject.setAttributes(DoorsUtil.setValue(tableObject.getOrder(), 16408, val, false));
		if (this.workbook != null) {
			ViewRefresher.refresh(tableObject, this.workbook);
		}
	}

	/**
	 * Resolves the stored index in the document's table 24 and returns null for an invalid index,
	 * a missing entry or a value that is not a String.
	 */
	@Override
	public String getAttr16405() {
		final int value = DoorsUtil.getValue(((TableObject)host).getOrder(), 16405);
		if (DoorsUtil.isValid(value)) {
			final Object data = this.workbook.getDocument().getEntry(24, value);
			if (data == null || data.getClass() != String.class) {
				return null;
			}
			return (String) data;
		}
		return null;
	}
	/**
	 * Stores the string's index in table 24 rather than the string itself.
	 */
	@Override
	public void setAttr16405(String val) {
		TableObject tableObject = (TableObject)this.host;
		tableObject.setAttributes(DoorsUtil.setValue(tableObject.getOrder(), 16405, this.workbook.getDocument().indexOfValue(24, val), false));
		if (this.workbook != null) {
			ViewRefresher.refresh(tableObject, this.workbook);
		}
	}

	@Override
	public int getAttr16411() {
		final int value = DoorsUtil.getValue(((TableObject)host).getOrder(), 16411);
		if (DoorsUtil.isValid(value)) {
			return value;
		}
		return -1;
	}
	@Override
	public void setAttr16411(int val) {
		TableObject tableObject = (TableObject)this.host;
		tableObject.setAttributes(DoorsUtil.setValue(tableObject.getOrder(), 16411, val, false));
		if (this.workbook != null) {
			ViewRefresher.refresh(tableObject, this.workbook);
		}
	}

	/**
	 * Shares table 24 with attribute 16405, differing only in the packed-array key.
	 */
	@Override
	public String getAttr16406() {
		final int value = DoorsUtil.getValue(((TableObject)host).getOrder(), 16406);
		if (DoorsUtil.isValid(value)) {
			final Object data = this.workbook.getDocument().getEntry(24, value);
			if (data == null || data.getClass() != String.class) {
				return null;
			}
			return (String) data;
		}
		return null;
	}
	@Override
	public void setAttr16406(String val) {
		TableObject tableObject = (TableObject)this.host;
		tableObject.setAttributes(DoorsUtil.setValue(tableObject.getOrder(), 16406, this.workbook.getDocument().indexOfValue(24, val), false));
		if (this.workbook != null) {
			ViewRefresher.refresh(tableObject, this.workbook);
		}
	}

	/**
	 * Clears the cached style and drops host, workbook and attribute references; most methods
	 * dereference one of these, so the object must not be used afterwards. The sheet and widths
	 * fields are kept.
	 */
	@Override
	public void reset() {
		this.host = null;
		if (style != null) {
			style.clear();
			style = null;
		}
		this.workbook = null;
		this.attributes = null;
	}

	@Override
	public void setAttr29(boolean flag) {
		attributes.putBoolean(203, 29, flag);
	}

	@Override
	public boolean isAttr29() {
		Object val = attributes.getValue(203, 29);
		return val != null ? (Boolean)val : true;
	}

	@Override
	public void setAttr30(boolean flag) {
		attributes.putBoolean(203, 30, flag);
	}

	@Override
	public boolean isAttr30() {
		Object val = attributes.getValue(203, 30);
		return val != null ? (Boolean)val : true;
	}

	@Override
	public void setAttr31(boolean flag) {
		attributes.putBoolean(203, 31, flag);
	}
	@Override
	public boolean isAttr31() {
		Object val = attributes.getValue(203, 31);
		return val != null ? (Boolean)val : true;
	}

	
	/**
	 * Variant of getFillColor that takes the sheet default from StyleUtil, of type
	 * app.sheet.style.CellStyle, and also copies each side's color index and color scheme; fill
	 * and shadow add index and scheme from keys 38 to 41.
	 */
	@Override
	public CellStyle getLineColor() {
		if (style == null) {
			style = new CellStyle();
		}
		app.sheet.style.CellStyle sheetDefaultStyle = StyleUtil.getSheetDefaultStyle(sheet);
		if (sheetDefaultStyle != null) {
			style.topLineStyle = sheetDefaultStyle.topLineStyle;
			style.topLineColor = sheetDefaultStyle.topLineColor;
			style.topLineWidth = sheetDefaultStyle.topLineWidth;
			style.topColorIndex = sheetDefaultStyle.topColorIndex;
			style.topColorScheme = sheetDefaultStyle.topColorScheme;
			style.bottomLineStyle = sheetDefaultStyle.bottomLineStyle;
			style.bottomLineColor = sheetDefaultStyle.bottomLineColor;
			style.bottomLineWidth = sheetDefaultStyle.bottomLineWidth;
			style.bottomColorIndex = sheetDefaultStyle.bottomColorIndex;
			style.bottomColorScheme = sheetDefaultStyle.bottomColorScheme;
			style.leftLineStyle = sheetDefaultStyle.leftLineStyle;
			style.leftLineColor = sheetDefaultStyle.leftLineColor;
			style.leftLineWidth = sheetDefaultStyle.leftLineWidth;
			style.leftColorIndex = sheetDefaultStyle.leftColorIndex;
			style.leftColorScheme = sheetDefaultStyle.leftColorScheme;
			style.rightLineStyle = sheetDefaultStyle.rightLineStyle;
			style.rightLineColor = sheetDefaultStyle.rightLineColor;
			style.rightLineWidth = sheetDefaultStyle.rightLineWidth;
			style.rightColorIndex = sheetDefaultStyle.rightColorIndex;
			style.rightColorScheme = sheetDefaultStyle.rightColorScheme;
			style.diagonalStyle = sheetDefaultStyle.diagonalStyle;
			style.diagonalColor = sheetDefaultStyle.diagonalColor;
			style.diagonalWidth = sheetDefaultStyle.diagonalWidth;
			style.diagonalColorIndex = sheetDefaultStyle.diagonalColorIndex;
			style.diagonalColorScheme = sheetDefaultStyle.diagonalColorScheme;
			
			style.innerStyle = sheetDefaultStyle.innerStyle;
			style.innerColor = sheetDefaultStyle.innerColor;
			style.innerWidth = sheetDefaultStyle.innerWidth;
			style.innerColorIndex = sheetDefaultStyle.innerColorIndex;
			style.innerColorScheme = sheetDefaultStyle.innerColorScheme;
		
			
			Object fillss = attributes.getValue(203, 18);
			Object fillas = attributes.getValue(203, 19);
			Object fillTransparent = attributes.getValue(203, 20);
			// Keys 38 and 39 hold the fill color index and scheme, 40 and 41 the shadow ones, as
			// written by setStyleInSheet.
			Object fillIndex = attributes.getValue(203, 38);
			Object fillScheme = attributes.getValue(203, 39);
			
			Object shadows = attributes.getValue(203, 21);
			Object shadowc = attributes.getValue(203, 22);
			Object shadowWit = attributes.getValue(203, 23);
			Object shadowI = attributes.getValue(203, 40);
			Object shadowScheme = attributes.getValue(203, 41);
			
			style.fillStyle = (fillss != null) ? (Integer) fillss : -1;
			style.fillColor = (fillas != null) ? TableHelper.toColor((Integer) fillas) : null;
			style.fillTransparency = (fillTransparent != null) ? (Float) fillTransparent : 0.5f;
			style.fillColorIndex = (fillIndex != null) ? (Integer) fillIndex : -1;
			style.fillColorScheme = (fillScheme != null) ? (ColorScheme) fillScheme : null;
			
			style.shadowStyle = (shadows != null) ? (Integer) shadows : -1;
			style.shadowColor = (shadowc != null) ? TableHelper.toColor((Integer) shadowc) : null;
			style.shadowWidth = (shadowWit != null) ? (Float) shadowWit : 0.5f;
			
			style.shadowColorIndex = (shadowI != null) ? (Integer) shadowI : -1;
			style.shadowColorScheme = (shadowScheme != null) ? (ColorScheme) shadowScheme : null;
			
		} else {
			// With no sheet default, color indexes become -1 and schemes null alongside the plain
			// defaults used by getFillColor.
			style.topLineStyle = 0;
			style.topLineColor = null;
			style.topLineWidth = 0.5f;
			style.topColorIndex = -1;
			style.topColorScheme = null;
			
			style.bottomLineStyle = 0;
			style.bottomLineColor = null;
			style.bottomLineWidth = 0.5f;
			style.bottomColorIndex = -1;
			style.bottomColorScheme = null;
			
			style.leftLineStyle = 0;
			style.leftLineColor = null;
			style.leftLineWidth = 0.5f;
			style.leftColorIndex = -1;
			style.leftColorScheme = null;
			
			style.rightLineStyle = 0;
			style.rightLineColor = null;
			style.rightLineWidth = 0.5f;
			style.rightColorIndex = -1;
			style.rightColorScheme = null;
			
			style.diagonalStyle = -1;
			
			style.innerStyle = -1;
			style.fillStyle = 0;
			style.fillColor = null;
			style.fillTransparency = 0.5f;
			style.fillColorIndex = -1;
			style.fillColorScheme = null;
			
			style.shadowStyle = 0;
			style.shadowColor = null;
			style.shadowWidth = 0.5f;
			style.shadowColorIndex = -1;
			style.shadowColorScheme = null;
		}
		return style;
	}

	
	/**
	 * Sibling of setStyle that writes through StyleUtil and also stores color indexes and schemes;
	 * its undo is a ChangeAction holding a snapshot from readStyleFromBlock and a clone of the new
	 * style, taken before any write.
	 */
	@Override
	public void setStyleInSheet(CellStyle style) {
		// Undo
		if(this.workbook.isRecording()) {
			CellStyle curStyle = readStyleFromBlock();
			ChangeAction action = new ChangeAction(host, curStyle, (CellStyle)style.clone(), 10003);
			workbook.fireCommand(action);
		}
		
		this.style=style;
		
		// Edits a copy of the sheet default, or a new one bound to the sheet, so the existing
		// default changes only through setSheetDefaultStyle.
		app.sheet.style.CellStyle sheetDefaultStyle = StyleUtil.getSheetDefaultStyleCopy(sheet);
		if (sheetDefaultStyle == null) {
			sheetDefaultStyle = new app.sheet.style.CellStyle(sheet);
		}
		
		//top
		sheetDefaultStyle.topSet = true;
		sheetDefaultStyle.topLineStyle = style.topLineStyle;
		sheetDefaultStyle.topLineColor = style.topLineColor;
		sheetDefaultStyle.topLineWidth = style.topLineWidth;
		sheetDefaultStyle.topColorIndex = style.topColorIndex;
		sheetDefaultStyle.topColorScheme = style.topColorScheme;
		
		//bottom
		sheetDefaultStyle.bottomSet = true;
		sheetDefaultStyle.bottomLineStyle = style.bottomLineStyle;
		sheetDefaultStyle.bottomLineColor = style.bottomLineColor;
		sheetDefaultStyle.bottomLineWidth = style.bottomLineWidth;
		sheetDefaultStyle.bottomColorIndex = style.bottomColorIndex;
		sheetDefaultStyle.bottomColorScheme = style.bottomColorScheme;
		
		//left
		sheetDefaultStyle.leftSet = true;
		sheetDefaultStyle.leftLineStyle = style.leftLineStyle;
		sheetDefaultStyle.leftLineColor = style.leftLineColor;
		sheetDefaultStyle.leftLineWidth = style.leftLineWidth;
		sheetDefaultStyle.leftColorIndex = style.leftColorIndex;
		sheetDefaultStyle.leftColorScheme = style.leftColorScheme;
		
		//right
		sheetDefaultStyle.rightSet = true;
		sheetDefaultStyle.rightLineStyle = style.rightLineStyle;
		sheetDefaultStyle.rightLineColor = style.rightLineColor;
		sheetDefaultStyle.rightLineWidth = style.rightLineWidth;
		sheetDefaultStyle.rightColorIndex = style.rightColorIndex;
		sheetDefaultStyle.rightColorScheme = style.rightColorScheme;
		
		// diagonal
		sheetDefaultStyle.diagonalSet = true;
		sheetDefaultStyle.diagonalStyle = style.diagonalStyle;
		sheetDefaultStyle.diagonalColor = style.diagonalColor;
		sheetDefaultStyle.diagonalWidth = style.diagonalWidth;
		sheetDefaultStyle.diagonalColorIndex = style.diagonalColorIndex;
		sheetDefaultStyle.diagonalColorScheme = style.diagonalColorScheme;
		
		// inner
		sheetDefaultStyle.innerSet = true;
		sheetDefaultStyle.innerStyle = style.innerStyle;
		sheetDefaultStyle.innerColor = style.innerColor;
		sheetDefaultStyle.innerWidth = style.innerWidth;
		sheetDefaultStyle.innerColorIndex = style.innerColorIndex;
		sheetDefaultStyle.innerColorScheme = style.innerColorScheme;
		
		StyleUtil.setSheetDefaultStyle(workbook, sheet, sheetDefaultStyle);
		
		attributes.putInt(203, 18, style.fillStyle);
		Color color = style.fillColor;
		if (color != null) {
			attributes.putInt(203, 19, color.getRGB());
		} else {
			attributes.putObject(203, 19, null);
		}
		
		attributes.putFloat(203, 20, style.fillTransparency);
		attributes.putInt(203, 21, style.shadowStyle);
		// Index and scheme are written without a null check, so a null scheme is stored as a null
		// object.
		attributes.putInt(203, 38, style.fillColorIndex);
		attributes.putObject(203, 39, style.fillColorScheme);
		
		Color shadowColor = style.shadowColor;
		if (shadowColor != null) {
			attributes.putInt(203, 22, shadowColor.getRGB());
		} else {
			attributes.putObject(203, 22, null);
		}
		
		attributes.putFloat(203, 23, style.shadowWidth);
		attributes.putInt(203, 40, style.shadowColorIndex);
		attributes.putObject(203, 41, style.shadowColorScheme);
	}

	/**
	 * Independent snapshot built by the same rules as getLineColor, used as the old value for
	 * setStyleInSheet's undo.
	 */
	private CellStyle readStyleFromBlock() {
		CellStyle ircStyle = new CellStyle();
		app.sheet.style.CellStyle sheetDefaultStyle = StyleUtil.getSheetDefaultStyle(sheet);
		if (sheetDefaultStyle != null) {
			ircStyle.topLineStyle = sheetDefaultStyle.topLineStyle;
			ircStyle.topLineColor = sheetDefaultStyle.topLineColor;
			ircStyle.topLineWidth = sheetDefaultStyle.topLineWidth;
			ircStyle.topColorIndex = sheetDefaultStyle.topColorIndex;
			ircStyle.topColorScheme = sheetDefaultStyle.topColorScheme;
			ircStyle.bottomLineStyle = sheetDefaultStyle.bottomLineStyle;
			ircStyle.bottomLineColor = sheetDefaultStyle.bottomLineColor;
			ircStyle.bottomLineWidth = sheetDefaultStyle.bottomLineWidth;
			ircStyle.bottomColorIndex = sheetDefaultStyle.bottomColorIndex;
			ircStyle.bottomColorScheme = sheetDefaultStyle.bottomColorScheme;
			ircStyle.leftLineStyle = sheetDefaultStyle.leftLineStyle;
			ircStyle.leftLineColor = sheetDefaultStyle.leftLineColor;
			ircStyle.leftLineWidth = sheetDefaultStyle.leftLineWidth;
			ircStyle.leftColorIndex = sheetDefaultStyle.leftColorIndex;
			ircStyle.leftColorScheme = sheetDefaultStyle.leftColorScheme;
			ircStyle.rightLineStyle = sheetDefaultStyle.rightLineStyle;
			ircStyle.rightLineColor = sheetDefaultStyle.rightLineColor;
			ircStyle.rightLineWidth = sheetDefaultStyle.rightLineWidth;
			ircStyle.rightColorIndex = sheetDefaultStyle.rightColorIndex;
			ircStyle.rightColorScheme = sheetDefaultStyle.rightColorScheme;
			ircStyle.diagonalStyle = sheetDefaultStyle.diagonalStyle;
			ircStyle.diagonalColor = sheetDefaultStyle.diagonalColor;
			ircStyle.diagonalWidth = sheetDefaultStyle.diagonalWidth;
			ircStyle.diagonalColorIndex = sheetDefaultStyle.diagonalColorIndex;
			ircStyle.diagonalColorScheme = sheetDefaultStyle.diagonalColorScheme;
			
			ircStyle.innerStyle = sheetDefaultStyle.innerStyle;
			ircStyle.innerColor = sheetDefaultStyle.innerColor;
			ircStyle.innerWidth = sheetDefaultStyle.innerWidth;
			ircStyle.innerColorIndex = sheetDefaultStyle.innerColorIndex;
			ircStyle.innerColorScheme = sheetDefaultStyle.innerColorScheme;
			
			Object fillss = attributes.getValue(203, 18);
			Object fillas = attributes.getValue(203, 19);
			Object fillTransparent = attributes.getValue(203, 20);
			Object fillIndex = attributes.getValue(203, 38);
			Object fillScheme = attributes.getValue(203, 39);
			
			Object shadows = attributes.getValue(203, 21);
			Object shadowc = attributes.getValue(203, 22);
			Object shadowWit = attributes.getValue(203, 23);
			Object shadowI = attributes.getValue(203, 40);
			Object shadowScheme = attributes.getValue(203, 41);
			
			ircStyle.fillStyle = (fillss != null) ? (Integer) fillss : -1;
			ircStyle.fillColor = (fillas != null) ? TableHelper.toColor((Integer) fillas) : null;
			ircStyle.fillTransparency = (fillTransparent != null) ? (Float) fillTransparent : 0.5f;
			ircStyle.fillColorIndex = (fillIndex != null) ? (Integer) fillIndex : -1;
			ircStyle.fillColorScheme = (fillScheme != null) ? (ColorScheme) fillScheme : null;
			
			ircStyle.shadowStyle = (shadows != null) ? (Integer) shadows : -1;
			ircStyle.shadowColor = (shadowc != null) ? TableHelper.toColor((Integer) shadowc) : null;
			ircStyle.shadowWidth = (shadowWit != null) ? (Float) shadowWit : 0.5f;
			
			ircStyle.shadowColorIndex = (shadowI != null) ? (Integer) shadowI : -1;
			ircStyle.shadowColorScheme = (shadowScheme != null) ? (ColorScheme) shadowScheme : null;
		} else {
			ircStyle.topLineStyle = 0;
			ircStyle.topLineColor = null;
			ircStyle.topLineWidth = 0.5f;
			ircStyle.topColorIndex = -1;
			ircStyle.topColorScheme = null;
			
			ircStyle.bottomLineStyle = 0;
			ircStyle.bottomLineColor = null;
			ircStyle.bottomLineWidth = 0.5f;
			ircStyle.bottomColorIndex = -1;
			ircStyle.bottomColorScheme = null;
			
			ircStyle.leftLineStyle = 0;
			ircStyle.leftLineColor = null;
			ircStyle.leftLineWidth = 0.5f;
			ircStyle.leftColorIndex = -1;
			ircStyle.leftColorScheme = null;
			
			ircStyle.rightLineStyle = 0;
			ircStyle.rightLineColor = null;
			ircStyle.rightLineWidth = 0.5f;
			ircStyle.rightColorIndex = -1;
			ircStyle.rightColorScheme = null;
			
			ircStyle.diagonalStyle = -1;
			
			ircStyle.innerStyle = -1;
			ircStyle.fillStyle = 0;
			ircStyle.fillColor = null;
			ircStyle.fillTransparency = 0.5f;
			ircStyle.fillColorIndex = -1;
			ircStyle.fillColorScheme = null;
			
			ircStyle.shadowStyle = 0;
			ircStyle.shadowColor = null;
			ircStyle.shadowWidth = 0.5f;
			ircStyle.shadowColorIndex = -1;
			ircStyle.shadowColorScheme = null;
		}
		return ircStyle;
	}
	

	/**
	 * The pattern index lives in the sheet's cell format record: the current record's attributes
	 * are fetched from the attribute table, entry 21 is rewritten, and the result is added as a
	 * record whose index replaces the sheet's. A value of -1 is ignored, so this setter cannot
	 * clear the entry.
	 */
	@Override
	public void setPatternIndex(int cfindex) {
		if(cfindex == -1) {
			return;
		}
		
		int index = this.sheet.getCellFormatIndex();
		AttrTable attrTab = this.sheet.getSheet().getDocContext();
		int oldCfIndex = index;
		
		short[] attrs = attrTab.getAttrs(268435484, oldCfIndex);
		attrs = DoorsUtil.writeIndexedValue(attrs, 21, cfindex, false, false);
		int newCfIndex = attrTab.addAttrs(attrs, 268435484);
		this.sheet.setCellFormatIndex(newCfIndex);
		
		// Undo
		if(this.workbook.isRecording()) {
			// Undo is recorded after the switch, carrying both old and new format indexes under
			// code 10002.
			ChangeAction action = new ChangeAction(workbook, this.sheet.getIndex(), -1, -1, Integer.valueOf(oldCfIndex), Integer.valueOf(newCfIndex), 10002);
			workbook.fireCommand(action);
		}
	}

	/**
	 * Reads entry 21 of the sheet's current format record; -1 when DoorsUtil.isValid rejects it.
	 */
	@Override
	public int getPatternIndex() {
		int index = this.sheet.getCellFormatIndex();
		short[] attrs = this.sheet.getSheet().getDocContext().getAttrs(268435484, index);
		
		if (DoorsUtil.isValid(DoorsUtil.getValue(attrs, 21))) {
			int value = DoorsUtil.getValue(attrs, 21);
			return value;
		}
		return -1;
	}

	/**
	 * Same record-rewrite sequence as setPatternIndex, but for entry 183; -1 is likewise ignored.
	 */
	@Override
	public void setBorderIndex(int cfindex) {
		if(cfindex == -1) {
			return;
		}
		
		int index = this.sheet.getCellFormatIndex();
		AttrTable attrTab = this.sheet.getSheet().getDocContext();
		int oldCfIndex = index;
		
		short[] attrs = attrTab.getAttrs(268435484, oldCfIndex);
		attrs = DoorsUtil.writeIndexedValue(attrs, 183, cfindex, false, false);
		int newCfIndex = attrTab.addAttrs(attrs, 268435484);
		this.sheet.setCellFormatIndex(newCfIndex);
		
		// Undo
		if(this.workbook.isRecording()) {
			ChangeAction action = new ChangeAction(workbook, this.sheet.getIndex(), -1, -1, Integer.valueOf(oldCfIndex), Integer.valueOf(newCfIndex), 10002);
			workbook.fireCommand(action);
		}
	}

	/**
	 * Reads entry 183 of the sheet's current format record; -1 when DoorsUtil.isValid rejects it.
	 */
	@Override
	public int getBorderIndex() {
		int index = this.sheet.getCellFormatIndex();
		short[] attrs = this.sheet.getSheet().getDocContext().getAttrs(268435484, index);
		
		if (DoorsUtil.isValid(DoorsUtil.getValue(attrs, 183))) {
			int value = DoorsUtil.getValue(attrs, 183);
			return value;
		}
		return -1;
	}
}
