package app.editor.input;

import app.chart.style2.CharacterStyle;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.doc.util.EditorHelper;
import app.doc.util.MathUtil;
import app.doc.util.TextEditor;
import app.editor.format.text.FormatUtil;
import app.text.layout3.LayoutUtils;
import app.text.layout3.TextFrame;
import app.barcode.ShapeLayoutUtil;
import app.style2.CellLookup;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.model.api.view.CaretState;
import app.model.api.view.DocumentHandle;
import app.model.api.view.SmartArtData;
import game.commonkit.CellAttributes;
import game.commonkit.SheetUtils;
import emo.doors.DocSettings;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.JustSaver;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SheetModel;
import emo.system.AppContext;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;

// Text held by a frame-like object: style lookups, value reads and writes, alignment and size
// handling, blending of document data, and management of the layer and host graph.
public class TextContent extends DoorObject implements JustSaver, SmartArtData {

	/**
	 * 文本呈现器
	 */
	public transient TextEditor cachedLayer = null;

	transient Rectangle2D.Float bounds2 = new Rectangle2D.Float();
	
	protected transient ISolidObject solidObject;
	
	protected transient TextEditor frame;
	
	protected int objectType;
	
	protected byte flags;
	
	/**
	 * -1 until set. blend uses it as the entry position in row 23.
	 */
	protected int index = -1;
	protected transient RowSpanElement contentRef;
	
	/**
	 * 内容所索引的文档
	 */
	protected transient DoorData document;

	protected transient TextFrame textLayout;
	/**
	 * Float.MAX_VALUE means not yet computed. The same holds for minHeight and cachedWidth.
	 */
	protected transient float minWidth = Float.MAX_VALUE;
	protected transient float minHeight = Float.MAX_VALUE;
	
	protected transient int editMode = 0;
	
	protected transient float cachedWidth = Float.MAX_VALUE;
	
	/**
	 * 是否与呈现器链接
	 */
	protected transient boolean linked;

	protected transient DocSettings docSettings;

	protected transient LinkEditTracker frameListener;

	/**
	 * Keeps attribute values 1 to 4 and folds anything else, including the 0 used when there is no
	 * shape, to 0.
	 */
	private int getSolidType() {

		int align = 0;
		ISolidObject shape = getSolidObject();
		if (shape != null) {
			align = CellAttributes.getWidth(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib());
		}

		int currentAlign = -1;
		if (align == 1) {
			currentAlign = 1;
		} else if (align == 2) {
			currentAlign = 2;
		} else if (align == 3) {
			currentAlign = 3;
		} else if (align == 4) {
			currentAlign = 4;
		} else {
			currentAlign = 0;
		}

		return currentAlign;
	}

	/**
	 * When the mode from getAlignKind is 0 or 4, the value from getSolidType is returned
	 * unchanged. Otherwise 1 stays 1, and 0 and 2 keep their value under mode 2 but swap under any
	 * other mode. Every remaining value becomes 3.
	 */
	private int resolveTypeA() {
		int a = getSolidType();
		if (getAlignKind() == 0 || getAlignKind() == 4) {
			return a;
		}
		if (a == 0) {
			if (getAlignKind() == 2) {
				return 0;
			} else {
				return 2;
			}
		} else if (a == 1) {
			return 1;
		} else if (a == 2) {
			if (getAlignKind() == 2) {
				return 2;
			} else {
				return 0;
			}
		} else {
			return 3;
		}
	}

	/**
	 * Mirror of resolveTypeA on the value from getTextKind, with the swap reversed: 0 and 2 swap
	 * under mode 2 and keep their value under other modes. Any value other than 0, 1 or 2,
	 * including the 5 that getTextKind yields, becomes 3.
	 */
	private int resolveTypeB() {
		int a = getTextKind();
		if (getAlignKind() == 0 || getAlignKind() == 4) {
			return a;
		}
		if (a == 0) {
			if (getAlignKind() == 2) {
				return 2;
			} else {
				return 0;
			}
		} else if (a == 1) {
			return 1;
		} else if (a == 2) {
			if (getAlignKind() == 2) {
				return 0;
			} else {
				return 2;
			}
		} else {
			return 3;
		}
	}

	/**
	 * Same folding as getSolidType, except that attribute value 4 maps to 5.
	 */
	private int getTextKind() {
		int align = 0;
		ISolidObject shape = getSolidObject();
		if (shape != null) {
			align = CellAttributes.getHeight(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib());
		}
		int currentAlign = -1;
		if (align == 1) {
			currentAlign = 1;
		} else if (align == 2) {
			currentAlign = 2;
		} else if (align == 3) {
			currentAlign = 3;
		} else if (align == 4) {
			currentAlign = 5;
		} else {
			currentAlign = 0;
		}
		return currentAlign;
	}

	private int getAlignKind() {
		int align = 0;
		ISolidObject shape = getSolidObject();
		if (shape != null) {
			align = CellAttributes.getMode(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib());
		}
		return align;
	}

	/**
	 * Only object types 10, 12, 13, 14 and 26 have insets. They fall back to 3.6 when no shape is
	 * attached and use 0 for every other type. The other three inset getters follow the same rule.
	 */
	@Override
	public float getInsetLeft() {
		if (objectType == 13 || objectType == 14
				|| objectType == 12 || objectType == 10
				|| objectType == 26) {
			ISolidObject shape = getSolidObject();
			if (shape != null) {
				return CellAttributes.getLeftInset(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib());
			}
			return 3.6f;
		}
		return 0f;
	}

	@Override
	public float getInsetRight() {
		if (objectType == 13 || objectType == 14
				|| objectType == 12 || objectType == 10
				|| objectType == 26) {
			ISolidObject shape = getSolidObject();
			if (shape != null) {
				return CellAttributes.getRightInset(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib());
			}
			return 3.6f;
		}
		return 0f;
	}

	@Override
	public float getInsetTop() {
		if (objectType == 13 || objectType == 14
				|| objectType == 12 || objectType == 10
				|| objectType == 26) {
			ISolidObject shape = getSolidObject();
			if (shape != null) {
				return CellAttributes.getTopInset(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib());
			}
			return 3.6f;
		}
		return 0f;
	}

	@Override
	public float getInsetBottom() {
		if (objectType == 13 || objectType == 14
				|| objectType == 12 || objectType == 10
				|| objectType == 26) {
			ISolidObject shape = getSolidObject();
			if (shape != null) {
				return CellAttributes.getBottomInset(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib());
			}
			return 3.6f;
		}
		return 0f;
	}

	public void paintText(Graphics g, int x, int y, int width, int height, float scaleX, float scaleY, float shearX,
			boolean flipY, int rotate) {
	}

	@Override
	public void applyToSelections(TextLeaf[] markedRanges,
			RowSpanElement[] selectionRanges, Object value) {
		
		TextEditor edit = getLayer();
		DocumentModel aset = findTextHolder();

		if (markedRanges == null && selectionRanges == null) {
			return;
		}

		contentRef = getOrCreateModel();

		
		// Marked ranges are merged with their current style and stored back as a style index.
		// Selection ranges are formatted by offset instead.
		if (markedRanges != null) {	
			for (int i = 0; i < markedRanges.length; i++) {
				
				CharacterStyle attr = ActionTarget.mergeStyles(
						(CharacterStyle) getValueAt(markedRanges[i]), (CharacterStyle) value);
				
				// 更新选区范围单元格属性
				int styleIndex = SprmUtil.getStyleIndex(attr, docSettings);
				markedRanges[i].setStyleIndex(styleIndex, aset);
			
			}
		}

		if (selectionRanges != null) {
			
			for (int i = 0; i < selectionRanges.length; i++) {

				// contentRef is left pointing at the last selection range.
				contentRef = selectionRanges[i];

				CharacterStyle attr1 = ActionTarget.mergeStyles(
						getValueFor(selectionRanges[i]), (CharacterStyle) value);

				long range = contentRef.getStartOffset(aset);
				long range1 = contentRef.getEndOffset(aset);

				// Range descriptor: slot 0 is 1, slot 1 stays 0, and slots 2 and 3 hold the start
				// and end offsets. The same layout is used by every read and write below.
				long[] range2 = new long[4];
				range2[0] = 1;
				range2[2] = range;
				range2[3] = range1;
				FormatUtil.applyFormat(edit, attr1, 0, range2);

			}
		}
		
	}

	@Override
	public CharacterStyle computeValues(TextLeaf[] markedRanges, RowSpanElement[] selectionRanges) {
		CharacterStyle obj = null;
		CharacterStyle[] rs = null;
		TextEditor edit = getLayer();
		DocumentModel aset = findTextHolder();

		if (markedRanges == null && selectionRanges == null) {
			return null;
		}

		contentRef = getOrCreateModel();

		if (markedRanges != null) {
			rs = new CharacterStyle[markedRanges.length];
			for (int i = 0; i < markedRanges.length; i++) {
				// The run end is set to its start plus the marked length while the model's read
				// lock is held. The finally block releases the lock even if the selection fails.
				try {
					// 读取单元格StyledContent;
					aset.readLock();
                    CellLookup.selectRange(aset, document, contentRef.getParagraphIndex(aset), 1, markedRanges[i]);

					// 更新选区范围单元格属性
					TextRun scnt1 = contentRef.getRun(aset, contentRef.getRunIndex(aset));
					((FtRangeAttr) scnt1).setEndPos(scnt1.getStartOffset(aset) + markedRanges[i].getLength(aset));
				} finally {
					aset.readUnlock();
				}

				long range = contentRef.getStartOffset(aset);
				long range1 = contentRef.getEndOffset(aset);

				long[] range2 = new long[4];

				range2[0] = 1;

				range2[2] = range;
				range2[3] = range1;
				rs[i] = (CharacterStyle) FormatUtil.getFormat(edit, range2);
			}
		}

		if (selectionRanges != null) {
			rs = new CharacterStyle[selectionRanges.length];
			int start = 0;
			// When both kinds are given, the array is regrown so that marked results come first
			// and selection results follow. All of them are then combined into one style.
			if (markedRanges != null) {
				start = markedRanges.length;
				CharacterStyle[] rs1 = new CharacterStyle[start + selectionRanges.length];
				System.arraycopy(rs, 0, rs1, 0, start);
				rs = rs1;
			}
			for (int i = 0; i < selectionRanges.length; i++) {

				contentRef = selectionRanges[i];

				long range = contentRef.getStartOffset(aset);
				long range1 = contentRef.getEndOffset(aset);

				long[] range2 = new long[4];

				range2[0] = 1;

				range2[2] = range;
				range2[3] = range1;
				rs[start + i] = (CharacterStyle) FormatUtil.getFormat(edit, range2);
			}
		}

		obj = ActionTarget.combineStyles(rs);

		return obj;
	}

	public Object getValueAt(TextLeaf markedRange) {
		Object obj = null;
		TextEditor edit = getLayer();
		DocumentModel aset = findTextHolder();

		contentRef = getOrCreateModel();

		if (markedRange != null) {
			try {
				// 读取单元格StyledContent;
				aset.readLock();
                CellLookup.selectRange(aset, document, contentRef.getParagraphIndex(aset), 1, markedRange);

				// 更新选区范围单元格属性
				TextRun scnt1 = contentRef.getRun(aset, contentRef.getRunIndex(aset));
				((FtRangeAttr) scnt1).setEndPos(scnt1.getStartOffset(aset) + markedRange.getLength(aset));
			} finally {
				aset.readUnlock();
			}
		}
		if (isEditing()) {
			long range = contentRef.getStartOffset(aset);
			long range1 = contentRef.getEndOffset(aset);

			long[] range2 = new long[4];
			range2[0] = 1;
			range2[2] = range;
			range2[3] = range1;
			obj = FormatUtil.getFormat(edit, range2);
		} else {
			long range = contentRef.getStartOffset(aset);
			long range1 = contentRef.getEndOffset(aset);

			long[] range2 = new long[4];
			range2[0] = 1;
			range2[2] = range;
			range2[3] = range1;
			obj = FormatUtil.getFormat(edit, range2);
		}

		return obj;
	}

	public CharacterStyle getValueFor(RowSpanElement selectionRange) {
		CharacterStyle obj = null;
		TextEditor edit = getLayer();
		DocumentModel aset = findTextHolder();

		if (selectionRange == null) {
			return null;
		}

		contentRef = getOrCreateModel();

		if (selectionRange != null) {
			contentRef = selectionRange;
			if (isEditing()) {
				long range = contentRef.getStartOffset(aset);
				long range1 = contentRef.getEndOffset(aset);

				long[] range2 = new long[4];
				range2[0] = 1;
				range2[2] = range;
				range2[3] = range1;
				obj = (CharacterStyle) FormatUtil.getFormat(edit, range2);
			} else {
				long range = contentRef.getStartOffset(aset);
				long range1 = contentRef.getEndOffset(aset);

				long[] range2 = new long[4];
				range2[0] = 1;
				range2[2] = range;
				range2[3] = range1;
				obj = (CharacterStyle) FormatUtil.getFormat(edit, range2);
			}
		}
		return obj;
	}
	
	public void setValueAt(TextLeaf markedRange, Object value) {
		TextEditor edit = getLayer();
		DocumentModel aset = findTextHolder();

		contentRef = getOrCreateModel();

		if (markedRange != null) {
			try {
				// 读取单元格StyledContent;
				aset.readLock();
                CellLookup.selectRange(aset, document, contentRef.getParagraphIndex(aset), 1, markedRange);

				// 更新选区范围单元格属性
				TextRun scnt1 = contentRef.getRun(aset, contentRef.getRunIndex(aset));
				((FtRangeAttr) scnt1).setEndPos(scnt1.getStartOffset(aset) + markedRange.getLength(aset));
			} finally {
				aset.readUnlock();
			}
		}
		if (isEditing()) {
			long range = contentRef.getStartOffset(aset);
			long range1 = contentRef.getEndOffset(aset);

			long[] range2 = new long[4];
			range2[0] = 1;
			range2[2] = range;
			range2[3] = range1;
			FormatUtil.applyFormat(edit, value, 0, range2);
		} else {
			long range = contentRef.getStartOffset(aset);
			long range1 = contentRef.getEndOffset(aset);

			long[] range2 = new long[4];
			range2[0] = 1;
			range2[2] = range;
			range2[3] = range1;
			FormatUtil.applyFormat(edit, value, 0, range2);
		}
	}

	@Override
	public CharacterStyle scaleValueAt(TextLeaf markedRange, double scale) {
        TextEditor edit = getLayer();
		DocumentModel aset = findTextHolder();
        CharacterStyle s = (CharacterStyle) getValueAt(markedRange);
        // The style read for the range is rescaled before being reapplied. For example, size 12 at
        // scale 1.5 becomes 18.
        s.setFontSize((float) (s.getFontSize() * scale));
		contentRef = getOrCreateModel();

		if (markedRange != null) {
			try {
				// 读取单元格StyledContent;
				aset.readLock();
                CellLookup.selectRange(aset, document, contentRef.getParagraphIndex(aset), 1, markedRange);

				// 更新选区范围单元格属性
				TextRun scnt1 = contentRef.getRun(aset, contentRef.getRunIndex(aset));
				((FtRangeAttr) scnt1).setEndPos(scnt1.getStartOffset(aset) + markedRange.getLength(aset));
			} finally {
				aset.readUnlock();
			}
		}
		if (isEditing()) {
			long range = contentRef.getStartOffset(aset);
			long range1 = contentRef.getEndOffset(aset);

			long[] range2 = new long[4];
			range2[0] = 1;
			range2[2] = range;
			range2[3] = range1;
			FormatUtil.applyFormat(edit, s, 0, range2);
		} else {
			long range = contentRef.getStartOffset(aset);
			long range1 = contentRef.getEndOffset(aset);

			long[] range2 = new long[4];
			range2[0] = 1;
			range2[2] = range;
			range2[3] = range1;
			FormatUtil.applyFormat(edit, s, 0, range2);
		}
		return s;
	}

	@Override
	public void scaleSelection(RowSpanElement selectionRange,double scale) {
        TextEditor edit = getLayer();
		DocumentModel aset = findTextHolder();

		// The model range is replaced right away by the given selection range, which must not be
		// null.
		contentRef = getOrCreateModel();
		contentRef = selectionRange;

		if (isEditing()) {
			long range = contentRef.getStartOffset(aset);
			long range1 = contentRef.getEndOffset(aset);

			long[] range2 = new long[4];
			range2[0] = 1;
			range2[2] = range;
			range2[3] = range1;
			
			ActionTarget.scaleFontSize(edit, range2, scale);
			
		} else {
			long range = contentRef.getStartOffset(aset);
			long range1 = contentRef.getEndOffset(aset);

			long[] range2 = new long[4];
			range2[0] = 1;
			range2[2] = range;
			range2[3] = range1;
			ActionTarget.scaleFontSize(edit, range2, scale);
		}
	}


	@Override
	public void setAlignment(int align)  {

		DocumentModel aset = findTextHolder();
		int oldAlign = getAlignment();
		short[] styleIds = getStyleIds();
		CellFormat fmtMgr = aset.getCellFormat();
		AttributeSet2 attr = new AttributeSet2();

		fmtMgr.setAlignment(attr, align);
		
		if (solidObject != null) {
			solidObject.setTextAttLib(
					CellAttributes.setMode(solidObject.getShareAttLib(), solidObject.getTextAttRow(),
					solidObject.getTextAttLib(), align));
		}
		// The style is only switched when the alignment crosses between the group {0, 4} and the
		// others. Entering {0, 4} applies styleIds[1]. Leaving it applies styleIds[0], but only if
		// the old alignment was not 1, 2 or 3.
		if (align == 0 || align == 4) {
			if (oldAlign == 0 || oldAlign == 4) {
				// do nothing
			} else {
				applyStyle(styleIds[1], align);
			}
		} else if (oldAlign == 1 || oldAlign == 3 || oldAlign == 2) {
		} else {
			applyStyle(styleIds[0], align);
		}

		applyDelete(attr);
	}

	private void applyAlignment(int align, AttributeSet2 attr)  {

		DocumentModel aset = findTextHolder();
		int oldAlign = getAlignment();
		short[] styleIds = getStyleIds();
		CellFormat fmtMgr = aset.getCellFormat();

		fmtMgr.setAlignment(attr, align);
		
		if (align == 0 || align == 4) {
			if (oldAlign == 0 || oldAlign == 4) {
				// do nothing
			} else {
				applyStyle(styleIds[1], align);
			}
		} else if (oldAlign == 1 || oldAlign == 3 || oldAlign == 2 || oldAlign == 7) {
		} else {
			applyStyle(styleIds[0], align);
		}

	}

	@Override
	public void setWidth(float width) {
		minWidth = width;
		getTextLayout().setFixedWidth(width);
	}

	@Override
	public float getTextWidth() {
		// Float.MAX_VALUE marks an uncomputed width. The computed width is cached until setWidth
		// or refreshTextBox changes it.
		if (minWidth == Float.MAX_VALUE) {
			if (isTextFrame()) {
				long charOffset = 0;
				if (solidObject != null) {
					charOffset = ShapeLayoutUtil.getPositionOf(findTextHolder(), solidObject);
				}
				float[] sizeInfo = ActionTarget.getFrameSize(getLayer(),
						charOffset, false);
				/** 前面取回的是含buffer的宽度，这里要减去框的buffer */
				minWidth = sizeInfo[0]- MathUtil.toLayoutUnits(getInsetLeft() + getInsetRight());
				float cellScale = LayoutUtils.getFitWidthScale(textLayout);

				minWidth *= cellScale;
			} else if (objectType == 12) {
				minWidth = SheetUtils.getColumnPosition((SheetModel) document.getSheetModel(),
						0, 16383, 1.0f);
			} else if (EditorHelper.isGroupF(objectType)) {
				return minWidth;
			} else {
				if (objectType == 26) {
					// A fixed width of 1024.
					minWidth = 4 * 256;
				}
			}
		}
		return minWidth;
	}

	@Override
	public void setHeight(float height) {
		minHeight = height;
		getTextLayout().setFixedHeight(height);
	}

	@Override
	public float getTextHeight() {
		if (minHeight == Float.MAX_VALUE) {
			if (isTextFrame()) {
				long charOffset = 0;
				if (solidObject != null) {
					charOffset = ShapeLayoutUtil.getPositionOf(findTextHolder(), solidObject);
				}
				float[] sizeInfo = ActionTarget.getFrameSize(getLayer(),
						charOffset, false);
				/** 前面取回的是含buffer的宽度，这里要减去框的buffer */
				minHeight = sizeInfo[1]- MathUtil.toLayoutUnits(getInsetTop() + getInsetBottom());
			} else if (objectType == 12) {
				minWidth = SheetUtils.getColumnPosition((SheetModel) document.getSheetModel(),
						0, 16383, 1.0f);
			} else if (EditorHelper.isGroupF(objectType)
					&& solidObject != null && solidObject.getParent() != null) {
				minWidth = MathUtil.toLayoutUnits(2 * solidObject.getParent().getLayoutInfo().getMaxWidth() / 1000);
			} else if (objectType == 26) {
				minWidth = 4 * 256;
			}
		}
		return minHeight;
	}

	/*
	 * 做一些相应的处理后，重新计算文本框
	 */
	public void refreshTextBox(ISolidObject shape, ShapeView shapeTool, boolean atom) {
		if (shape != null && shapeTool != null) {
			boolean locked = CellAttributes.isEnabled(shape.getShareAttLib(),
					shape.getTextAttRow(), shape.getTextAttLib());
			boolean selected = CellAttributes.isSelected(shape.getShareAttLib(),
					shape.getTextAttRow(), shape.getTextAttLib());

			// Recalculates only when the shape is not locked or is selected. With atom set, the
			// cached minimum sizes are kept. Otherwise they are reset to the unset marker so the
			// next size query recomputes them.
			if (!locked || selected) {
				if (!atom) {
					minWidth = Float.MAX_VALUE;
					minHeight = Float.MAX_VALUE;
				}

				resetLayout();
				shapeTool.recalcTextBox(shape, 0);
			}
		}

	}

	public void setScale(float scale) {
		cachedWidth = scale;
	}

	public float getScale() {
		return cachedWidth;
	}

	public void setState(int state) {
		editMode = state;
	}

	public int getState() {
		return editMode;
	}

	public void forwardKeyEvent(KeyEvent e) {
		getLayer().processKeyEvent(e);
	}

	@Override
	public int getAttrType() {
		return 0;
	}
	public int getSubType() {
		return 0;
	}
	
	@Override
	public int getDoorsObjectType() {
		// Same constant as getInternalType; keep the two in step.
		return 3670016;
	}

	@Override
	public int getInternalType() {
		return 3670016;
	}
	
	@Override
	public int getType() {
		return objectType;
	}

	@Override
	public byte getFlags() {
		return flags;
	}

	@Override
	public void setFlags(byte flags) {
		this.flags = flags;
	}

	/**
	 * Moves the cells of rows startRow..endRow from the source into a copy of the target, offset
	 * so the first row lands at the range's new start row and column. The document field is
	 * retargeted before the early returns, so it points at the target even when there is no
	 * content range.
	 */
	@Override
	public void blend(DoorData text, int from, DoorData target,
			int to, int rowBase, int colBase) {
		super.blend(text, from, target, to, rowBase, colBase);
		document = target;

		if (contentRef == null)
			return;

		int startrow = contentRef.getStartRow();
		int endrow = contentRef.getEndRow();
		int tabIdx = contentRef.getTableIndex();
		DoorData toText = target.copy();
		if (toText == null)
			return;
		docSettings = toText.getData().getSettings();

		RowSpanElement rs = contentRef;
		rs.setSheet(toText);
		toText.applyToRange(rs, tabIdx, text.rangeStart(startrow, endrow));
		int row = rs.getStartRow();
		int col = rs.getStartColumn();

		// Each cell is blended first if it is itself a DoorObject, then written to the target and
		// cleared in the source, so afterwards it is held only by the target. Null cells are
		// skipped and stay untouched.
		for (int r = startrow; r <= endrow; r++)
		{
			for (int c = 0, limit = text.getCellCount(r); c < limit; c++)
			{
				Object obj = CellLookup.getCell(text, r, c);
				if (obj == null)
					continue;
				if (obj instanceof DoorObject)
					((DoorObject) obj).blend(text, r, toText, row + (r - startrow), rowBase, colBase);
				toText.replaceItem(row + (r - startrow), col + (c - 0), obj);
				text.replaceItem(r, c, null);
			}
		}

		// Only non-floating content keeps an entry in row 23 at this object's index. That entry is
		// adjusted and then removed from the source.
		if (!isFloatingKind())
		{
			adjustBeforeSave(text, 23, -1);
			text.replaceItem(23, index, null);
		}
		rs.attachToSheet(null, toText);
		if (isTextFrame())
			getLayer().getEditorView().getShapeHandler().updateTextBox(getSolidObject());
		// Dropped so the layout is rebuilt against the new data on next use.
		textLayout = null;
	}

	@Override
	public DocumentModel getHostGraph()
	{
        DocumentModel aset = findTextHolder();
        TextEditor obj = null;
		if (!isTextFrame())
		{
			obj = EditorHelper.getPaintService().getEditor(document, objectType);

			CaretState last = obj.getCaret();
			// For non-frame content whose caret sits at position 0, the mark and dot are moved to
			// the start of this content. Failures while positioning are ignored so that linking
			// still proceeds.
			if (last != null && last.getPosition() == 0 && contentRef != null)
			{
				try
				{
					long pos = contentRef.getStartOffset(obj.getDocument());
					last.setMarkPosition(pos);
					last.setDotPosition(pos);
					((FrameEdge) last).refreshCaret();
				}
				catch (Exception e)
				{
				}
				if (textLayout != null)
					notifyLayout(obj, textLayout);
			}
		}

		if (textLayout != null)
		{
			if (!isTextFrame())
			{
				textLayout.rebindHost(aset);
				// A single tracker is created and registered once and reused on later calls.
				// releaseHostGraph clears it so the next call registers a new one.
				if (frameListener == null)
				{
					frameListener = new LinkEditTracker(textLayout, this);
					aset.addListener(frameListener);
				}
				frameListener.setCursor(textLayout);
				linked = true;
			}
		}
		
		return aset;
	}

	@Override
	public void releaseHostGraph(DocumentModel repl)	{
		DocumentModel aset = findTextHolder();
		if (textLayout != null)
		{
			// Text frames never linked a listener here, so there is nothing to undo.
			if (isTextFrame())
				return;
			else
			{
				// The listener is removed from the model passed in, not from the one found by
				// findTextHolder.
				repl.removeListener(frameListener);
				frameListener = null;
				textLayout.rebindHost(aset);
				linked = false;
			}
		}
	}

	public boolean isLinked() {
		return linked;
	}
	
	@Override
	public TextEditor getLayer() {
		return getLayerOrCreate(false);
	}
	@Override
	public TextEditor getLayerOrCreate(boolean create) {
		// The local variable shadows the field, so the editor found here is not cached on this
		// object.
		TextEditor frame = this.frame;
		if (frame == null) {
			if (isTextFrame()) {
				WpDocument doc = (WpDocument) EditorHelper.getNavigationService().findDocument(document);
				TextEditor layer = EditorHelper.getNavigationService().getEditorFor(doc);
				if (layer == null) {
					// no active text frame for the document
					boolean isMobile = AppContext.getInstance(null).mobile;
					// On mobile, a text frame with no active editor uses the editor for type 0
					// instead of its own object type.
					if (isMobile)
						frame = EditorHelper.getPaintService().getEditor(document, 0);
					else {
						frame = EditorHelper.getPaintService().getEditor(document, objectType);
					}
				} else {
					frame = layer;
				}
			} else {
				frame = EditorHelper.getPaintService().getEditor(document, objectType);
			}
		}
		
		// Text frames always end on the editor of the document handle when one exists.
		if (isTextFrame() && frame != null) {
			DocumentHandle wg = EditorHelper.getDocumentHandle(frame);
			if (wg != null)
				frame = wg.getEditor();
		}
		
		/** 定位前先判断当前位置是否在对象内 **/
		if (!isTextFrame() && create) {
			// With create set and a null caret, the editor is returned without repositioning.
			// Otherwise a caret outside [start, end] of the content is moved to its start.
			CaretState last = frame.getCaret();
			if (last == null)
				return frame;
			long pos = last.getPosition();
			if (contentRef != null) {
				try {
					long pos1 = contentRef.getStartOffset(frame.getDocument());
					long pos2 = contentRef.getEndOffset(frame.getDocument());
					if (pos < pos1 || pos > pos2) {
						last.setMarkPosition(pos1);
						last.setDotPosition(pos1);
						((FrameEdge) last).refreshCaret();
					}
				} catch (Exception e) {
				}
				if (textLayout != null)
					notifyLayout(frame, textLayout);
			}
		}
		
		return frame;
	}
	
	/**
	 * 寻找文本所在的编辑层
	 */
	private TextEditor findFormulaView() {
		TextEditor frame = this.frame;
		if (frame == null)
		{
			if (isTextFrame())
			{
				WpDocument doc = (WpDocument) EditorHelper.getNavigationService().findDocument(document);
				TextEditor layer = EditorHelper.getNavigationService().getEditorFor(doc);
				if (layer == null)
					frame = findFrame(document, objectType);
				else
					frame = layer;
			}
			else frame = findFrame(document, objectType);
		}

		if (isTextFrame() && frame != null) {
			DocumentHandle wg = EditorHelper.getDocumentHandle(frame);
			if (wg != null)
				frame = wg.getEditor();
		}
		return frame;
	}
	
	/**
		寻找文本所在的文档模型
	*/
	private DocumentModel findTextHolder() {
		DocumentModel aset = null;
		TextEditor immediateDoc = null;
		if (isTextFrame()) {
			WpDocument doc = (WpDocument) EditorHelper.getNavigationService().findDocument(document);
			// A document without a content root is treated as absent. The document of the editor
			// for this object type is used instead.
			if(doc!=null && doc.getContentRoot()==null)
				doc = null;
			aset = (doc != null) ? doc : EditorHelper.getPaintService().getEditor(
					document, objectType).getDocument();
		} else {
			immediateDoc = EditorHelper.getPaintService().getEditor(document,
					objectType);
			aset = immediateDoc.getDocument();
		}
		return aset;
	}
	

}
