/*
 * Connects the Selection2 property interface to one table-like ShapeNode, so an editing surface
 * can read and change the sheet's style, alignment, per-row cell values and per-cell text-style
 * attributes. Getters read directly from the sheet, its ObjectStyle, its ContainerNode rows, or
 * the PageLayout found from cellKeys[0]. Most setters only record the new value in a field paired
 * with a Dirty flag. applyChanges then writes every flagged value inside one beginEdit/endEdit
 * pair and refreshes the sheet structure and the view. Setters that do not call applyChanges
 * themselves leave their change pending until a later setter or caller runs it.
 */
package app.sheet.ops;

import app.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.bridge.ColorStyle;
import app.border2.BorderHelper;
import app.border2.CursorFinder;
import tools.word.model.BorderAttributes;
import app.api.format.ColorFormat;
import app.chart.style2.ShapeStyle;
import app.chart.style2.ChartStyle;
import app.commands.ShiftCellsCommand;
import app.geom.render.Bounds;
import app.doc.model.DocumentModel;
import app.doc.util.TextEditor;
import app.layout.align.AlignParams;
import app.layout.align.BorderApplier;
import app.layout.flow.TextFrame;
import app.layout.page.ContainerNode;
import app.layout.page.ObjectStyle;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.page.TextStyle;
import app.layout.pagestate.TextFlowEditor;
import app.sheet.edit4.RangeEditor;
import app.style2.AttrStyleManager;
import app.text.layout3.LayoutUtils;
import engine.doc.table.Selection2;
import emo.doors.CellRange;

public class CellPropertyAdapter
  implements Selection2
{
  /**
   * Each value below is paired with a Dirty flag. Setters raise the flag, and applyChanges acts
   * only on flagged entries. The flags stay set after applyChanges runs, so any later call writes
   * the stored value again.
   */
  private boolean visibleDirty;
  private boolean visible;
  private boolean horAlignDirty;
  private int horAlign;
  private boolean spacingDirty;
  private float spacing;
  private boolean marginLeftDirty;
  private float marginLeft;
  private boolean marginRightDirty;
  private float marginRight;
  private boolean marginTopDirty;
  private float marginTop;
  private boolean marginBottomDirty;
  private float marginBottom;
  private boolean lockedDirty;
  private boolean locked;
  private boolean cellFormatDirty = false;
  /**
   * Supplied by setCellFormat and converted with toShapeStyle only when applyChanges runs.
   */
  private ColorFormat cellFormat;
  private boolean conditionDirty;
  /**
   * Border attributes held for applyChanges, which casts them to ChartStyle and applies them over
   * cellKeys.
   */
  private BorderAttributes condition;
  private boolean textModeDirty;
  private int textMode;
  private boolean movedByTextDirty;
  private boolean movedByText;
  private boolean levelDownDirty;
  private float levelDown;
  private boolean levelLeftDirty;
  private float levelLeft;
  private boolean levelRightDirty;
  private float levelRight;
  private boolean levelUpDirty;
  private float levelUp;
  private boolean rotationDirty;
  private float rotation;
  /**
   * horAlignType and horAlignTo come from setHorAlignments. Before storing the type on the sheet,
   * applyChanges swaps 0 and 1, which is the reverse of getHorAlignType.
   */
  private boolean alignDirty;
  private int horAlignType;
  private int horAlignTo;
  private boolean indentDirty;
  private float indent;
  private boolean verAlignDirty;
  private int verAlignType;
  private int verAlignTo;
  private boolean widthDirty;
  private float width;
  /**
   * applyChanges writes these four values to the sheet's level up, down, left and right after the
   * single level setters run.
   */
  private boolean boundsDirty;
  private float boundsUp;
  private float boundsDown;
  private float boundsLeft;
  private float boundsRight;
  private boolean overlapDirty;
  private boolean allowOverlap;
  /**
   * Value and row position for one cell-value write. The row is looked up with getRowAt when
   * applyChanges runs.
   */
  private boolean fillDirty;
  private float fillValue;
  private int fillIndex;
  private boolean flagDirty;
  private boolean flag;
  private int flagIndex;
  /**
   * selectCount is the last row index, inclusive, whose cell flag applyChanges sets.
   */
  private boolean selectDirty;
  private boolean selectFlag;
  private int selectCount;
  /**
   * Inclusive row range whose cells receive setRangeFlagged.
   */
  private boolean rangeDirty;
  private boolean rangeFlag;
  private int rangeStart;
  private int rangeEnd;
  private boolean sizeDirty;
  private float size;
  private boolean sizeAtDirty;
  private float sizeAt;
  private int sizeIndex;
  private boolean italicDirty;
  private boolean italic;
  private boolean underlineDirty;
  private boolean underline;
  private int underlineIndex;
  /**
   * Written by applyChanges as the line spacing of the first key's layout.
   */
  private boolean colorDirty;
  private float colorValue;
  /**
   * Value and inclusive bounds for a line-spacing write over a block of cells. left and right
   * bound the first getLayoutAt argument, and top and bottom bound the second.
   */
  private boolean rectDirty;
  private float rectValue;
  private int rectLeft;
  private int rectTop;
  private int rectRight;
  private int rectBottom;
  /**
   * Block write of paddingBottom, with bounds used the same way as the rect fields.
   */
  private boolean shadowDirty;
  private float shadowValue;
  private int shadowLeft;
  private int shadowTop;
  private int shadowRight;
  private int shadowBottom;
  /**
   * Block write of paddingLeft.
   */
  private boolean paddingDirty;
  private float paddingValue;
  private int paddingLeft;
  private int paddingTop;
  private int paddingRight;
  private int paddingBottom;
  /**
   * Block write of paddingRight.
   */
  private boolean borderDirty;
  private float borderValue;
  private int borderLeft;
  private int borderTop;
  private int borderRight;
  private int borderBottom;
  /**
   * Block write of paddingTop.
   */
  private boolean fontDirty;
  private float fontValue;
  private int fontLeft;
  private int fontTop;
  private int fontRight;
  private int fontBottom;
  /**
   * Alignment for the first key's layout.
   */
  private boolean keepDirty;
  private int keepValue;
  /**
   * Alignment over a block of cells.
   */
  private boolean keepRangeDirty;
  private int keepRangeValue;
  private int keepRangeLeft;
  private int keepRangeTop;
  private int keepRangeRight;
  private int keepRangeBottom;
  /**
   * Hidden state for the first key's layout, stored already inverted by setLock.
   */
  private boolean lockDirty;
  private boolean lock;
  /**
   * Hidden state over a block, stored already inverted by setHiddenRange.
   */
  private boolean hiddenDirty;
  private boolean hidden;
  private int hiddenLeft;
  private int hiddenTop;
  private int hiddenRight;
  private int hiddenBottom;
  /**
   * Wrap flag for the first key's layout; enabling it also copies the sheet's spacings into that
   * cell's padding.
   */
  private boolean wrapDirty;
  private boolean wrap;
  /**
   * Wrap flag over a block; a true value also copies the sheet's spacings into each cell's
   * padding.
   */
  private boolean blankDirty;
  private boolean blank;
  private int blankLeft;
  private int blankTop;
  private int blankRight;
  private int blankBottom;
  /**
   * Written as bold on the first key's layout.
   */
  private boolean shrinkDirty;
  private boolean shrink;
  /**
   * Written as bold over a block.
   */
  private boolean protectDirty;
  private boolean protect;
  private int protectLeft;
  private int protectTop;
  private int protectRight;
  private int protectBottom;
  /**
   * Written as italic on the first key's layout.
   */
  private boolean lockedTextDirty;
  private boolean lockedText;
  /**
   * Written as italic over a block.
   */
  private boolean lockedTextRangeDirty;
  private boolean lockedTextRange;
  private int lockedTextLeft;
  private int lockedTextTop;
  private int lockedTextRight;
  private int lockedTextBottom;
  /**
   * Written to the style's wrap-text flag.
   */
  private boolean wrapTextDirty;
  private boolean wrapText;
  /**
   * Written to the style's layout flag.
   */
  private boolean layoutDirty;
  private boolean layout;
  /**
   * The four flags map to slots 1 to 4 of the style's five-slot flag array, and flagsIndex maps to
   * slot 0.
   */
  private boolean flagThree;
  private boolean flagThreeDirty;
  private boolean flagOne;
  private boolean flagOneDirty;
  private boolean flagFour;
  private boolean flagFourDirty;
  private boolean flagTwo;
  private boolean flagTwoDirty;
  private int flagsIndex;
  private boolean flagsDirty;
  /**
   * Cached by getVerticalMode and written to the style only when verticalModeDirty is set.
   */
  private int verticalMode;
  private boolean verticalModeDirty;
  /**
   * Accepts only 0 or 1, as filtered by setShapeMode.
   */
  private int shapeMode;
  private boolean shapeModeDirty;
  /**
   * The sheet node through which every read and write of rows, cells and layouts passes.
   */
  private ShapeNode sheet;
  /**
   * Style object read once at construction. applyChanges mutates it and, when any sheet-level flag
   * is set, hands it back with setStyle. A few getters read sheet.getStyle() instead.
   */
  private ObjectStyle style;
  /**
   * Editor that supplies the document, the edit bracket, the editability check and view updates.
   */
  private TextEditor context;
  /**
   * Start/end offset pairs, one pair per row. cellKeys[0] is the start offset that findLayout and
   * getRowAtOffset use to locate the first cell, and the border and fill helpers receive the whole
   * array.
   */
  private long[] cellKeys;

  /**
   * Covers every row reported by getFlipCount and uses each row node's start and end as its key
   * pair. Example: a count of 3 fills six entries, with row 0 in slots 0 and 1 and row 2 in slots
   * 4 and 5.
   */
  public CellPropertyAdapter(TextEditor context, ShapeNode sheet)
  {
    this.sheet = sheet;
    this.context = context;
    this.style = sheet.getStyle();
    int count = sheet.getFlipCount();
    long[] keys = new long[2 * count];
    for (int i = 0; i < count; i++)
    {
      ContainerNode child = sheet.getRowAt(i);
      keys[(2 * i)] = child.getStart();
      keys[(2 * i + 1)] = child.getEnd();
    }
    this.cellKeys = keys;
  }

  /**
   * Covers rows fromRow to toRow inclusive. Each pair spans from the start of the cell at
   * fromColumn to the end of the cell at toColumn in that row. Example: rows 2 to 4 give three
   * pairs, and slots 2 and 3 hold the start of cell (3, fromColumn) and the end of cell (3,
   * toColumn).
   */
  public CellPropertyAdapter(TextEditor context, ShapeNode sheet, int fromRow, int fromColumn, int toRow, int toColumn)
  {
    this.sheet = sheet;
    this.context = context;
    this.style = sheet.getStyle();
    long[] keys = new long[(toRow - fromRow + 1) * 2];
    for (int i = 0; i <= toRow - fromRow; i++)
    {
      keys[(2 * i)] = sheet.getCellAt(fromRow + i, fromColumn).getStart();
      keys[(2 * i + 1)] = sheet.getCellAt(fromRow + i, toColumn).getEnd();
    }
    this.cellKeys = keys;
  }

  @Override
    public float getLineWidth()
  {
    return this.style.getLineWidth();
  }

  /**
   * Writes straight to the style with no dirty flag. applyChanges then writes any other pending
   * changes.
   */
  @Override
    public void setLineWidth(float value)
  {
    this.style.setLineWidth(value);
    applyChanges();
  }

  @Override
    public boolean isVisible()
  {
    return !this.style.isHidden();
  }

  /**
   * Records the negation of the argument, and only when it differs from the style's hidden state.
   * applyChanges passes that stored value to style.setVisible. Example: setVisible(true) on a
   * hidden style stores false.
   */
  @Override
    public void setVisible(boolean value)
  {
    boolean hiddenValue = !value;
    if (hiddenValue != this.style.isHidden())
    {
      this.visibleDirty = true;
      this.visible = hiddenValue;
    }
    applyChanges();
  }

  @Override
    public int getHorAlign()
  {
    return this.style.getHorAlign();
  }

  /**
   * Records the change only, and nothing is written until applyChanges runs. There this value also
   * selects a format id for the sheet's table range.
   */
  @Override
    public void setHorAlign(int value)
  {
    if (this.style.getHorAlign() != value)
    {
      this.horAlignDirty = true;
      this.horAlign = value;
    }
  }

  @Override
    public float getSpacing()
  {
    return this.style.getSpacing();
  }

  @Override
    public void setSpacing(float value)
  {
    if (value != this.style.getSpacing())
    {
      this.spacingDirty = true;
      this.spacing = value;
    }
    applyChanges();
  }

  @Override
    public float getMarginLeft()
  {
    return this.style.getLeftSpacing();
  }

  @Override
    public void setMarginLeft(float value)
  {
    if (value != this.style.getLeftSpacing())
    {
      this.marginLeftDirty = true;
      this.marginLeft = value;
    }
    applyChanges();
  }

  @Override
    public float getMarginRight()
  {
    return this.style.getRightSpacing();
  }

  @Override
    public void setMarginRight(float value)
  {
    if (value != this.style.getRightSpacing())
    {
      this.marginRightDirty = true;
      this.marginRight = value;
    }
    applyChanges();
  }

  @Override
    public float getMarginTop()
  {
    return this.style.getTopSpacing();
  }

  @Override
    public void setMarginTop(float value)
  {
    if (this.style.getTopSpacing() != value)
    {
      this.marginTopDirty = true;
      this.marginTop = value;
    }
    applyChanges();
  }

  @Override
    public float getMarginBottom()
  {
    return this.style.getBottomSpacing();
  }

  @Override
    public void setMarginBottom(float value)
  {
    if (value != this.style.getBottomSpacing())
    {
      this.marginBottomDirty = true;
      this.marginBottom = value;
    }
    applyChanges();
  }

  @Override
    public boolean isLocked()
  {
    return this.style.isLocked();
  }

  @Override
    public void setLocked(boolean value)
  {
    if (value != this.style.isLocked())
    {
      this.lockedDirty = true;
      this.locked = value;
    }
    applyChanges();
  }

  /**
   * Builds a new border style for the cellKeys range on every call and wraps it in a ColorStyle.
   */
  @Override
    public ColorFormat getCellFormat()
  {
    ShapeStyle cellStyle = BorderApplier.buildBorderStyle(this.context, this.sheet, this.cellKeys);
    return new ColorStyle(cellStyle);
  }

  /**
   * Marks the format dirty every time, even when the value equals the current one, then applies
   * it.
   */
  @Override
    public void setCellFormat(ColorFormat value)
  {
    this.cellFormatDirty = true;
    this.cellFormat = value;
    applyChanges();
  }

  /**
   * Builds border attributes for the cellKeys range through BorderHelper on every call.
   */
  @Override
    public BorderAttributes getCondition()
  {
    return BorderHelper.create(this.context, this.sheet, this.cellKeys);
  }

  /**
   * Stays pending until applyChanges. That run also repaints the context after the view update.
   */
  @Override
    public void setCondition(BorderAttributes value)
  {
    this.conditionDirty = true;
    this.condition = value;
  }

  /**
   * Reads the style freshly from the sheet instead of the cached field, returning 1 for vertical
   * text and 0 otherwise.
   */
  @Override
    public int getTextMode()
  {
    return this.sheet.getStyle().isVerticalText() ? 1 : 0;
  }

  /**
   * Compares against getTextMode, so any value other than 0 or 1 is always recorded. applyChanges
   * treats 1 as vertical and every other value as horizontal.
   */
  @Override
    public void setTextMode(int value)
  {
    if (getTextMode() != value)
    {
      this.textModeDirty = true;
      this.textMode = value;
    }
    applyChanges();
  }

  @Override
    public void setMovedByText(boolean value)
  {
    if (value != this.sheet.isMovedByText())
    {
      this.movedByTextDirty = true;
      this.movedByText = value;
    }
    applyChanges();
  }

  @Override
    public boolean isMovedByText()
  {
    return this.sheet.isMovedByText();
  }

  /**
   * The four level setters share one pattern: record only when the value differs from the sheet's,
   * then run applyChanges. When setBounds is also pending, its values are written later and take
   * the place of these.
   */
  @Override
    public float getLevelDown()
  {
    return this.sheet.getLevelDown();
  }

  @Override
    public void setLevelDown(float value)
  {
    if (value != this.sheet.getLevelDown())
    {
      this.levelDownDirty = true;
      this.levelDown = value;
    }
    applyChanges();
  }

  @Override
    public float getLevelLeft()
  {
    return this.sheet.getLevelLeft();
  }

  @Override
    public void setLevelLeft(float value)
  {
    if (value != this.sheet.getLevelLeft())
    {
      this.levelLeftDirty = true;
      this.levelLeft = value;
    }
    applyChanges();
  }

  @Override
    public float getLevelRight()
  {
    return this.sheet.getLevelRight();
  }

  @Override
    public void setLevelRight(float value)
  {
    if (value != this.sheet.getLevelRight())
    {
      this.levelRightDirty = true;
      this.levelRight = value;
    }
    applyChanges();
  }

  @Override
    public float getLevelUp()
  {
    return this.sheet.getLevelUp();
  }

  @Override
    public void setLevelUp(float value)
  {
    if (value != this.sheet.getLevelUp())
    {
      this.levelUpDirty = true;
      this.levelUp = value;
    }
    applyChanges();
  }

  /**
   * True when the sheet style's line width is non-zero. It reads sheet.getStyle() rather than the
   * cached style.
   */
  @Override
    public boolean hasLineWidth()
  {
    return this.sheet.getStyle().getLineWidth() != 0.0F;
  }

  @Override
    public boolean isRotationZero()
  {
    if (this.style.getRotation() == 0.0F)
      return true;
    return false;
  }

  @Override
    public float getRotation()
  {
    return this.style.getRotation();
  }

  @Override
    public void setRotation(float value)
  {
    if (value != this.style.getRotation())
    {
      this.rotationDirty = true;
      this.rotation = value;
    }
    applyChanges();
  }

  /**
   * Records both values whether or not they changed. applyChanges swaps types 0 and 1 before
   * storing them, and only a type of -1 reaches its page-X branch.
   */
  @Override
    public void setHorAlignments(int type, int alignTo)
  {
    this.alignDirty = true;
    this.horAlignType = type;
    this.horAlignTo = alignTo;
    applyChanges();
  }

  /**
   * Example: a stored 0 returns 1, a stored 1 returns 0, and a stored -1 returns 2. Any other
   * stored value is returned unchanged.
   */
  @Override
    public int getHorAlignType()
  {
    // the stored type swaps 0 and 1 and uses -1 where callers expect 2
    byte type = this.sheet.getHorAlignType();
    if (type == 0)
      type = 1;
    else if (type == 1)
      type = 0;
    else if (type == -1)
      type = 2;
    return type;
  }

  @Override
    public int getHorAlignTo()
  {
    return this.sheet.getHorAlignTo();
  }

  /**
   * Returns the sheet's getAngle value. The -1 branch of the horizontal alignment step in
   * applyChanges also adds this value to the inset width.
   */
  @Override
    public float getIndent()
  {
    return this.sheet.getAngle();
  }

  /**
   * Pending only. applyChanges passes it through AlignParams together with alignment -1 and
   * trimming turned on.
   */
  @Override
    public void setIndent(float value)
  {
    this.indentDirty = true;
    this.indent = value;
  }

  @Override
    public void setVerAlignments(int type, int alignTo)
  {
    this.verAlignDirty = true;
    this.verAlignType = type;
    this.verAlignTo = alignTo;
    applyChanges();
  }

  /**
   * Uses the same mapping as getHorAlignType, except that -1 returns 2 directly.
   */
  @Override
    public int getVerAlignType()
  {
    byte type = this.sheet.getVerAlignType();
    if (type == 0)
      type = 1;
    else if (type == 1)
      type = 0;
    else if (type == -1)
      return 2;
    return type;
  }

  /**
   * Returns the stored byte without the 0/1 swap or the -1 mapping.
   */
  @Override
    public int getVerAlignTypeRaw()
  {
    return this.sheet.getVerAlignType();
  }

  /**
   * Writes straight to the sheet, bypassing the dirty flags, the swap in applyChanges and the edit
   * bracket.
   */
  @Override
    public void setVerAlignType(int value)
  {
    this.sheet.setVerAlignType((byte)value);
  }

  /**
   * Width is read and written as the sheet's horizontal scale.
   */
  @Override
    public float getWidth()
  {
    return this.sheet.getScaleX();
  }

  @Override
    public void setWidth(float value)
  {
    if (value != this.sheet.getScaleX())
    {
      this.widthDirty = true;
      this.width = value;
    }
    applyChanges();
  }

  @Override
    public int getVerAlignTo()
  {
    return this.sheet.getVerAlignTo();
  }

  /**
   * Writes straight to the sheet, bypassing the dirty flags and the edit bracket.
   */
  @Override
    public void setVerAlignTo(int value)
  {
    this.sheet.setVerAlignTo((byte)value);
  }

  /**
   * Records all four values. applyChanges writes them after the single level setters, so these
   * values win when both are pending.
   */
  @Override
    public void setBounds(float up, float down, float left, float right)
  {
    this.boundsDirty = true;
    this.boundsUp = up;
    this.boundsDown = down;
    this.boundsLeft = left;
    this.boundsRight = right;
    applyChanges();
  }

  @Override
    public void setAllowOverlap(boolean value)
  {
    if (value != this.sheet.isAllowOverlap())
    {
      this.overlapDirty = true;
      this.allowOverlap = value;
    }
    applyChanges();
  }

  @Override
    public boolean isAllowOverlap()
  {
    return this.sheet.isAllowOverlap();
  }

  /**
   * True when getFirstValue is non-zero, so a missing row and a stored 0 give the same answer.
   */
  @Override
    public boolean hasFirstValue()
  {
    if (getFirstValue() != 0.0F)
      return true;
    return false;
  }

  @Override
    public boolean hasValueAt(int index)
  {
    if (getValueAt(index) != 0.0F)
      return true;
    return false;
  }

  /**
   * Finds the row holding the first key through getRowAtOffset and returns 0 when no row contains
   * it.
   */
  @Override
    public float getFirstValue()
  {
    long key = this.cellKeys[0];
    ContainerNode node = this.sheet.getRowAtOffset(key, this.context.getDocument());
    if (node == null)
      return 0.0F;
    return node.getCell().getValue();
  }

  /**
   * The index is a row position for getRowAt, not an offset. Returns 0 when that row is absent.
   */
  @Override
    public float getValueAt(int index)
  {
    ContainerNode node = this.sheet.getRowAt(index);
    if (node == null)
      return 0.0F;
    return node.getCell().getValue();
  }

  /**
   * Does nothing when the first key's row is missing. Otherwise it writes the value into rows 0 to
   * getRowsSize()-1, with one setValueAt call, and so one applyChanges call, per row.
   */
  @Override
    public void setAllValues(float value)
  {
    long key = this.cellKeys[0];
    if (this.sheet.getRowAtOffset(key, this.context.getDocument()) == null)
      return;
    int count = this.sheet.getRowsSize();
    for (int i = 0; i < count; i++)
      setValueAt(value, i);
  }

  /**
   * Opens an edit before applyChanges, which opens and closes its own, then gives the edit a fixed
   * name. fillIndex keeps only the latest row, so each call in a series writes one row.
   */
  @Override
    public void setValueAt(float value, int index)
  {
    this.context.beginEdit();
    this.fillDirty = true;
    this.fillValue = value;
    this.fillIndex = index;
    applyChanges();
    this.context.setEditName("表格属性");
  }

  /**
   * True only when the first cell's mode is 1. Returns false when the row is absent or the mode
   * has any other value.
   */
  @Override
    public boolean isFirstFlagged()
  {
    long key = this.cellKeys[0];
    ContainerNode node = this.sheet.getRowAtOffset(key, this.context.getDocument());
    if (node == null)
      return false;
    if (node.getCell().getMode() == 1)
      return true;
    return false;
  }

  @Override
    public boolean isFlaggedAt(int index)
  {
    ContainerNode node = this.sheet.getRowAt(index);
    if (node == null)
      return false;
    if (node.getCell().getMode() == 1)
      return true;
    return false;
  }

  /**
   * Resolves the row index from the first key's offset and records it through setFlagAt. setFlagAt
   * does not apply the change, so this method runs applyChanges itself.
   */
  @Override
    public void setFirstFlag(boolean value)
  {
    long key = this.cellKeys[0];
    ContainerNode node = this.sheet.getRowAtOffset(key, this.context.getDocument());
    if (node == null)
      return;
    setFlagAt(value, node.getIndex());
    applyChanges();
  }

  /**
   * Records only. The next applyChanges writes mode 1 for true and 0 for false.
   */
  @Override
    public void setFlagAt(boolean value, int index)
  {
    this.flagDirty = true;
    this.flag = value;
    this.flagIndex = index;
  }

  @Override
    public boolean isFirstFlagOn()
  {
    long key = this.cellKeys[0];
    ContainerNode node = this.sheet.getRowAtOffset(key, this.context.getDocument());
    if (node == null)
      return false;
    return node.getCell().isFlagged();
  }

  @Override
    public boolean isFlagOnAt(int index)
  {
    ContainerNode node = this.sheet.getRowAt(index);
    if (node == null)
      return false;
    return node.getCell().isFlagged();
  }

  /**
   * Passes count 0, so applyChanges sets the flag on row 0 alone, and only when the sheet has at
   * least one row.
   */
  @Override
    public void setAllFlagOn(boolean value)
  {
    setFlagOnAt(value, 0);
  }

  /**
   * count is the last row index, inclusive. Example: count 2 on a five-row sheet flags rows 0, 1
   * and 2, while count 5 on that sheet makes applyChanges return before touching any row.
   */
  @Override
    public void setFlagOnAt(boolean value, int count)
  {
    this.selectDirty = true;
    this.selectFlag = value;
    this.selectCount = count;
    applyChanges();
  }

  /**
   * Reports the first cell's hidden state and returns false when the row is absent.
   */
  @Override
    public boolean isFirstChecked()
  {
    long key = this.cellKeys[0];
    ContainerNode node = this.sheet.getRowAtOffset(key, this.context.getDocument());
    if (node == null)
      return false;
    return node.getCell().isHidden();
  }

  @Override
    public boolean isCheckedAt(int index)
  {
    ContainerNode node = this.sheet.getRowAt(index);
    if (node == null)
      return false;
    return node.getCell().isHidden();
  }

  /**
   * Records rows 0 through the first key's row index, inclusive. Like setCheckedRange, it does not
   * apply the change.
   */
  @Override
    public void setFirstChecked(boolean value)
  {
    long key = this.cellKeys[0];
    ContainerNode node = this.sheet.getRowAtOffset(key, this.context.getDocument());
    if (node == null)
      return;
    setCheckedRange(value, 0, node.getIndex());
  }

  @Override
    public void setCheckedAt(boolean value, int index)
  {
    setCheckedRange(value, index, index);
  }

  /**
   * Pending until the next applyChanges, which sets the range flag on each existing row from start
   * to end inclusive.
   */
  @Override
    public void setCheckedRange(boolean value, int start, int end)
  {
    this.rangeDirty = true;
    this.rangeFlag = value;
    this.rangeStart = start;
    this.rangeEnd = end;
  }

  @Override
    public boolean hasSizeAt(int index)
  {
    if (getSizeAt(index) != 0.0F)
      return true;
    return false;
  }

  /**
   * Finds the layout holding the first key, then reads line spacing from the layout at (0, row
   * index of its range) rather than from the found layout itself.
   */
  @Override
    public float getFirstSize()
  {
    long key = this.cellKeys[0];
    PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
    if (layout == null)
      return 0.0F;
    int index = layout.getCellRange().getRowIndex();
    return this.sheet.getLayoutAt(0, index).getTextStyle().getLineSpacing();
  }

  /**
   * Returns 0 when no layout exists at (0, index).
   */
  @Override
    public float getSizeAt(int index)
  {
    PageLayout layout = this.sheet.getLayoutAt(0, index);
    if (layout == null)
      return 0.0F;
    return layout.getTextStyle().getLineSpacing();
  }

  /**
   * Applies the size to the first key's layout through adjustRowHeights, using the cursor's inner
   * width. Nothing happens if that layout is missing or read-only.
   */
  @Override
    public void setSize(float value)
  {
    this.sizeDirty = true;
    this.size = value;
    applyChanges();
  }

  /**
   * Same as setSize, but for the layout at (0, index).
   */
  @Override
    public void setSizeAt(float value, int index)
  {
    this.sizeAtDirty = true;
    this.sizeAt = value;
    this.sizeIndex = index;
    applyChanges();
  }

  /**
   * Finds the first key's row, then reports whether the layout at (0, row index) is not hidden.
   * Returns true when no layout is found.
   */
  @Override
    public boolean isFirstUnlocked()
  {
    long key = this.cellKeys[0];
    PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
    if (layout == null)
      return true;
    int index = layout.getCellRange().getRowIndex();
    return !this.sheet.getLayoutAt(0, index).getTextStyle().isHidden();
  }

  @Override
    public boolean isUnlockedAt(int index)
  {
    PageLayout layout = this.sheet.getLayoutAt(0, index);
    if (layout == null)
      return true;
    return !layout.getTextStyle().isHidden();
  }

  /**
   * Stores the negation of the argument. applyChanges writes it as the hidden state of the layout
   * at (0, row index of the first cell). Example: setItalic(true) sets hidden to false.
   */
  @Override
    public void setItalic(boolean value)
  {
    boolean hiddenValue = !value;
    this.italicDirty = true;
    this.italic = hiddenValue;
    applyChanges();
  }

  /**
   * Also inverted: a true value becomes hidden false on the layout at (0, index).
   */
  @Override
    public void setUnderlineAt(boolean value, int index)
  {
    boolean hiddenValue = !value;
    this.underlineDirty = true;
    this.underline = hiddenValue;
    this.underlineIndex = index;
    applyChanges();
  }

  /**
   * True when the first cell's line spacing is non-zero.
   */
  @Override
    public boolean hasFirstShadow()
  {
    if (getFirstShadow() != 0.0F)
      return true;
    return false;
  }

  /**
   * The 9999999 marker returned for a mixed range is non-zero, so a mixed range also counts as
   * having a shadow.
   */
  @Override
    public boolean hasShadowIn(int left, int top, int right, int bottom)
  {
    if (getShadowIn(left, top, right, bottom) != 0.0F)
      return true;
    return false;
  }

  /**
   * Reads the line spacing of the layout that holds the first key.
   */
  @Override
    public float getFirstShadow()
  {
    long key = this.cellKeys[0];
    PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
    if (layout == null)
      return 0.0F;
    return layout.getTextStyle().getLineSpacing();
  }

  /**
   * left and right bound the first getLayoutAt argument, and top and bottom bound the second. The
   * first layout's spacing is the reference, and null or read-only layouts are left out of the
   * comparison.
   */
  @Override
    public float getShadowIn(int left, int top, int right, int bottom)
  {
    PageLayout first = this.sheet.getLayoutAt(left, top);
    float value = first == null ? 0.0F : first.getTextStyle().getLineSpacing();
    // Compares whole parts only. For example, 12.3 and 12.9 both become 12 and match, while 12.9
    // and 13.0 differ and produce the marker.
    int wholeValue = (int)value;
    for (int row = left; row <= right; row++)
      for (int column = top; column <= bottom; column++)
      {
        PageLayout layout = this.sheet.getLayoutAt(row, column);
        // editable cells with a different value yield the "mixed" marker
        if ((layout != null) && (!layout.isReadOnly()) && (wholeValue != (int)(layout == null ? 0.0F : layout.getTextStyle().getLineSpacing())))
          return 9999999.0F;
      }
    return value;
  }

  /**
   * Written as line spacing on the first key's layout. That layout's offsets become the range that
   * the shared update refreshes.
   */
  @Override
    public void setColorValue(float value)
  {
    this.colorDirty = true;
    this.colorValue = value;
    applyChanges();
  }

  /**
   * Line spacing over a block, with bounds used as in getShadowIn.
   */
  @Override
    public void setRect(float value, int left, int top, int right, int bottom)
  {
    this.rectDirty = true;
    this.rectValue = value;
    this.rectLeft = left;
    this.rectTop = top;
    this.rectRight = right;
    this.rectBottom = bottom;
    applyChanges();
  }

  /**
   * Reads paddingBottom of the first key's layout.
   */
  @Override
    public float getFirstCharSpacing()
  {
    long key = this.cellKeys[0];
    PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
    if (layout == null)
      return 0.0F;
    return layout.getTextStyle().getPaddingBottom();
  }

  /**
   * Returns 0 when any cell differs from the first, read-only cells included, and a missing layout
   * counts as 0. Example: paddings 4, 4, 6 give 0, while 4, 4, 4 give 4, so a mixed range and a
   * uniform range of 0 both return 0.
   */
  @Override
    public float getCharSpacingIn(int left, int top, int right, int bottom)
  {
    PageLayout first = this.sheet.getLayoutAt(left, top);
    float value = first == null ? 0.0F : first.getTextStyle().getPaddingBottom();
    for (int row = left; row <= right; row++)
      for (int column = top; column <= bottom; column++)
      {
        PageLayout layout = this.sheet.getLayoutAt(row, column);
        if (value != (layout == null ? 0.0F : layout.getTextStyle().getPaddingBottom()))
          return 0.0F;
      }
    return value;
  }

  /**
   * Takes the block from the first layout's cell range. setShadowValues already runs applyChanges,
   * so this method runs it a second time.
   */
  @Override
    public void setShadowFromCell(float value)
  {
    long key = this.cellKeys[0];
    PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
    if (layout == null)
      return;
    CellRange cellRange = layout.getCellRange();
    setShadowValues(value, cellRange.getLeft(), cellRange.getTop(), cellRange.getRight(), cellRange.getBottom());
    applyChanges();
  }

  /**
   * Written as paddingBottom of each editable layout in the block. applyChanges runs at once.
   */
  @Override
    public void setShadowValues(float value, int left, int top, int right, int bottom)
  {
    this.shadowDirty = true;
    this.shadowValue = value;
    this.shadowLeft = left;
    this.shadowTop = top;
    this.shadowRight = right;
    this.shadowBottom = bottom;
    applyChanges();
  }

  /**
   * Reads paddingLeft of the first key's layout.
   */
  @Override
    public float getFirstIndent()
  {
    long key = this.cellKeys[0];
    PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
    if (layout == null)
      return 0.0F;
    return layout.getTextStyle().getPaddingLeft();
  }

  /**
   * Uses the same comparison as getCharSpacingIn, applied to paddingLeft.
   */
  @Override
    public float getIndentIn(int left, int top, int right, int bottom)
  {
    PageLayout first = this.sheet.getLayoutAt(left, top);
    float value = first == null ? 0.0F : first.getTextStyle().getPaddingLeft();
    for (int row = left; row <= right; row++)
      for (int column = top; column <= bottom; column++)
      {
        PageLayout layout = this.sheet.getLayoutAt(row, column);
        if (value != (layout == null ? 0.0F : layout.getTextStyle().getPaddingLeft()))
          return 0.0F;
      }
    return value;
  }

  /**
   * Takes the block from the first layout's cell range. setPaddingValues already applies the
   * change before this second applyChanges call.
   */
  @Override
    public void setPaddingFromCell(float value)
  {
    long key = this.cellKeys[0];
    PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
    if (layout == null)
      return;
    CellRange cellRange = layout.getCellRange();
    setPaddingValues(value, cellRange.getLeft(), cellRange.getTop(), cellRange.getRight(), cellRange.getBottom());
    applyChanges();
  }

  /**
   * Written as paddingLeft of each editable layout in the block.
   */
  @Override
    public void setPaddingValues(float value, int left, int top, int right, int bottom)
  {
    this.paddingDirty = true;
    this.paddingValue = value;
    this.paddingLeft = left;
    this.paddingTop = top;
    this.paddingRight = right;
    this.paddingBottom = bottom;
    applyChanges();
  }

  /**
   * Reads paddingRight of the first key's layout.
   */
  @Override
    public float getFirstSpacing()
  {
    long key = this.cellKeys[0];
    PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
    if (layout == null)
      return 0.0F;
    return layout.getTextStyle().getPaddingRight();
  }

  /**
   * Uses the same comparison as getCharSpacingIn, applied to paddingRight.
   */
  @Override
    public float getSpacingIn(int left, int top, int right, int bottom)
  {
    PageLayout first = this.sheet.getLayoutAt(left, top);
    float value = first == null ? 0.0F : first.getTextStyle().getPaddingRight();
    for (int row = left; row <= right; row++)
      for (int column = top; column <= bottom; column++)
      {
        PageLayout layout = this.sheet.getLayoutAt(row, column);
        if (value != (layout == null ? 0.0F : layout.getTextStyle().getPaddingRight()))
          return 0.0F;
      }
    return value;
  }

  /**
   * Takes the block from the first layout's cell range. setBorderValues already applies the change
   * before this second applyChanges call.
   */
  @Override
    public void setBorderFromCell(float value)
  {
    long key = this.cellKeys[0];
    PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
    if (layout == null)
      return;
    CellRange cellRange = layout.getCellRange();
    setBorderValues(value, cellRange.getLeft(), cellRange.getTop(), cellRange.getRight(), cellRange.getBottom());
    applyChanges();
  }

  /**
   * Written as paddingRight of each editable layout in the block.
   */
  @Override
    public void setBorderValues(float value, int left, int top, int right, int bottom)
  {
    this.borderDirty = true;
    this.borderValue = value;
    this.borderLeft = left;
    this.borderTop = top;
    this.borderRight = right;
    this.borderBottom = bottom;
    applyChanges();
  }

  /**
   * Reads paddingTop of the first key's layout.
   */
  @Override
    public float getFirstLevel()
  {
    long key = this.cellKeys[0];
    PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
    if (layout == null)
      return 0.0F;
    return layout.getTextStyle().getPaddingTop();
  }

  /**
   * Uses the same comparison as getCharSpacingIn, applied to paddingTop.
   */
  @Override
    public float getLevelIn(int left, int top, int right, int bottom)
  {
    PageLayout first = this.sheet.getLayoutAt(left, top);
    float value = first == null ? 0.0F : first.getTextStyle().getPaddingTop();
    for (int row = left; row <= right; row++)
      for (int column = top; column <= bottom; column++)
      {
        PageLayout layout = this.sheet.getLayoutAt(row, column);
        if (value != (layout == null ? 0.0F : layout.getTextStyle().getPaddingTop()))
          return 0.0F;
      }
    return value;
  }

  /**
   * Takes the block from the first layout's cell range. setFontValues already applies the change
   * before this second applyChanges call.
   */
  @Override
    public void setFontFromCell(float value)
  {
    long key = this.cellKeys[0];
    PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
    if (layout == null)
      return;
    CellRange cellRange = layout.getCellRange();
    setFontValues(value, cellRange.getLeft(), cellRange.getTop(), cellRange.getRight(), cellRange.getBottom());
    applyChanges();
  }

  /**
   * Written as paddingTop of each editable layout in the block.
   */
  @Override
    public void setFontValues(float value, int left, int top, int right, int bottom)
  {
    this.fontDirty = true;
    this.fontValue = value;
    this.fontLeft = left;
    this.fontTop = top;
    this.fontRight = right;
    this.fontBottom = bottom;
    applyChanges();
  }

  /**
   * Reads the text-style alignment of the first layout and returns 0 when it is absent.
   */
  @Override
    public int getFirstIndex()
  {
    long key = this.cellKeys[0];
    PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
    if (layout == null)
      return 0;
    return layout.getTextStyle().getAlignment();
  }

  /**
   * Uses the same comparison, applied to alignment, and returns 0 for a mixed range.
   */
  @Override
    public int getIndexIn(int left, int top, int right, int bottom)
  {
    PageLayout first = this.sheet.getLayoutAt(left, top);
    int value = first == null ? 0 : first.getTextStyle().getAlignment();
    for (int row = left; row <= right; row++)
      for (int column = top; column <= bottom; column++)
      {
        PageLayout layout = this.sheet.getLayoutAt(row, column);
        if (value != (layout == null ? 0 : layout.getTextStyle().getAlignment()))
          return 0;
      }
    return value;
  }

  /**
   * applyChanges sets the alignment on the first key's layout and updates alignment for that
   * layout's offsets straight away.
   */
  @Override
    public void setKeep(int value)
  {
    this.keepDirty = true;
    this.keepValue = value;
    applyChanges();
  }

  /**
   * Sets alignment over the block. applyChanges updates alignment once per row and also adds these
   * cells to the shared range update.
   */
  @Override
    public void setRowRange(int value, int left, int top, int right, int bottom)
  {
    this.keepRangeDirty = true;
    this.keepRangeValue = value;
    this.keepRangeLeft = left;
    this.keepRangeTop = top;
    this.keepRangeRight = right;
    this.keepRangeBottom = bottom;
    applyChanges();
  }

  /**
   * True when the first layout is missing or is not hidden.
   */
  @Override
    public boolean isFirstEditable()
  {
    long key = this.cellKeys[0];
    PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
    if (layout == null)
      return true;
    return !layout.getTextStyle().isHidden();
  }

  /**
   * Compares hidden states against the first layout. When they differ, it stores false in visible
   * and returns true; otherwise it stores the shared hidden state and returns its negation.
   * Example: all hidden gives false, all shown gives true, and mixed gives true. The visible field
   * written here is the one applyChanges passes to style.setVisible when visibleDirty is set.
   */
  @Override
    public boolean isEditableIn(int left, int top, int right, int bottom)
  {
    PageLayout first = this.sheet.getLayoutAt(left, top);
    boolean value = first == null ? false : first.getTextStyle().isHidden();
    for (int row = left; row <= right; row++)
      for (int column = top; column <= bottom; column++)
      {
        PageLayout layout = this.sheet.getLayoutAt(row, column);
        if (value != (layout == null ? false : layout.getTextStyle().isHidden()))
        {
          this.visible = false;
          return !this.visible;
        }
      }
    this.visible = value;
    return !this.visible;
  }

  /**
   * Inverted: setLock(true) stores hidden false for the first key's layout.
   */
  @Override
    public void setLock(boolean value)
  {
    boolean hiddenValue = !value;
    this.lockDirty = true;
    this.lock = hiddenValue;
    applyChanges();
  }

  /**
   * Inverted over the block: a true value writes hidden false to each editable layout.
   */
  @Override
    public void setHiddenRange(boolean value, int left, int top, int right, int bottom)
  {
    boolean hiddenValue = !value;
    this.hiddenDirty = true;
    this.hidden = hiddenValue;
    this.hiddenLeft = left;
    this.hiddenTop = top;
    this.hiddenRight = right;
    this.hiddenBottom = bottom;
    applyChanges();
  }

  /**
   * True when the first layout's four paddings exactly equal the sheet style's four spacings.
   * Returns false when no layout is found.
   */
  @Override
    public boolean isFirstMatching()
  {
    ObjectStyle sheetStyle = this.sheet.getStyle();
    float top = sheetStyle.getTopSpacing();
    float bottom = sheetStyle.getBottomSpacing();
    float right = sheetStyle.getRightSpacing();
    float left = sheetStyle.getLeftSpacing();
    long key = this.cellKeys[0];
    PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
    if (layout == null)
      return false;
    TextStyle textStyle = layout.getTextStyle();
    float paddingTopValue = textStyle.getPaddingTop();
    float paddingBottomValue = textStyle.getPaddingBottom();
    float paddingRightValue = textStyle.getPaddingRight();
    float paddingLeftValue = textStyle.getPaddingLeft();
    if ((top == paddingTopValue) && (bottom == paddingBottomValue) && (right == paddingRightValue) && (left == paddingLeftValue))
      return true;
    return false;
  }

  /**
   * Checks each cell of the inclusive block and stops at the first mismatch. matching starts
   * false, so an empty block, where fromRow exceeds toRow or fromColumn exceeds toColumn, returns
   * false.
   */
  @Override
    public boolean isAllMatching(int fromRow, int fromColumn, int toRow, int toColumn)
  {
    ObjectStyle sheetStyle = this.sheet.getStyle();
    float top = sheetStyle.getTopSpacing();
    float bottom = sheetStyle.getBottomSpacing();
    float right = sheetStyle.getRightSpacing();
    float left = sheetStyle.getLeftSpacing();
    this.sheet.getLayoutAt(fromRow, fromColumn);
    boolean matching = false;
    for (int row = fromRow; row <= toRow; row++)
      for (int column = fromColumn; column <= toColumn; column++)
      {
        PageLayout layout = this.sheet.getLayoutAt(row, column);
        float paddingTopValue = layout.getTextStyle().getPaddingTop();
        float paddingBottomValue = layout.getTextStyle().getPaddingBottom();
        float paddingRightValue = layout.getTextStyle().getPaddingRight();
        float paddingLeftValue = layout.getTextStyle().getPaddingLeft();
        matching = (top == paddingTopValue) && (bottom == paddingBottomValue) && (right == paddingRightValue) && (left == paddingLeftValue);
        if (!matching)
          return false;
      }
    return matching;
  }

  /**
   * Writes the wrap flag straight to the first layout and, when enabling, copies the sheet's
   * spacings into that cell's padding. The recorded flag makes applyChanges repeat the same write
   * inside its edit. When no layout is found, it returns before applyChanges and leaves the flag
   * pending.
   */
  @Override
    public void setWrap(boolean value)
  {
    this.wrapDirty = true;
    this.wrap = value;
    long key = this.cellKeys[0];
    PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
    if (layout == null)
      return;
    layout.getTextStyle().setWrapEnabled(value);
    ObjectStyle sheetStyle = this.sheet.getStyle();
    float top = sheetStyle.getTopSpacing();
    float bottom = sheetStyle.getBottomSpacing();
    float right = sheetStyle.getRightSpacing();
    float left = sheetStyle.getLeftSpacing();
    TextStyle textStyle = layout.getTextStyle();
    if (value)
    {
      textStyle.setPaddingTop(top);
      textStyle.setPaddingBottom(bottom);
      textStyle.setPaddingLeft(left);
      textStyle.setPaddingRight(right);
    }
    applyChanges();
  }

  /**
   * Over the block, sets wrap enabled to the value and, when true, copies the sheet's four
   * spacings into each cell's padding.
   */
  @Override
    public void setBlankRange(boolean value, int left, int top, int right, int bottom)
  {
    this.blankDirty = true;
    this.blank = value;
    this.blankLeft = left;
    this.blankTop = top;
    this.blankRight = right;
    this.blankBottom = bottom;
    applyChanges();
  }

  /**
   * Pending only; written as bold on the first key's layout.
   */
  @Override
    public void setShrink(boolean value)
  {
    this.shrinkDirty = true;
    this.shrink = value;
  }

  /**
   * Pending only; written as bold over the block.
   */
  @Override
    public void setProtectRange(boolean value, int left, int top, int right, int bottom)
  {
    this.protectDirty = true;
    this.protect = value;
    this.protectLeft = left;
    this.protectTop = top;
    this.protectRight = right;
    this.protectBottom = bottom;
  }

  /**
   * Reads bold of the first layout and returns false when it is absent.
   */
  @Override
    public boolean isFirstBold()
  {
    long key = this.cellKeys[0];
    PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
    if (layout == null)
      return false;
    return layout.getTextStyle().isBold();
  }

  /**
   * Returns false for a mixed range and the shared bold value otherwise, so a mixed range and an
   * all-plain range give the same answer.
   */
  @Override
    public boolean isBoldIn(int left, int top, int right, int bottom)
  {
    PageLayout first = this.sheet.getLayoutAt(left, top);
    boolean value = first == null ? false : first.getTextStyle().isBold();
    for (int row = left; row <= right; row++)
      for (int column = top; column <= bottom; column++)
      {
        PageLayout layout = this.sheet.getLayoutAt(row, column);
        if (value != (layout == null ? false : layout.getTextStyle().isBold()))
          return false;
      }
    return value;
  }

  /**
   * Pending only; written as italic on the first key's layout.
   */
  @Override
    public void setLockedText(boolean value)
  {
    this.lockedTextDirty = true;
    this.lockedText = value;
  }

  /**
   * Pending only; written as italic over the block.
   */
  @Override
    public void setLockedTextRange(boolean value, int left, int top, int right, int bottom)
  {
    this.lockedTextRangeDirty = true;
    this.lockedTextRange = value;
    this.lockedTextLeft = left;
    this.lockedTextTop = top;
    this.lockedTextRight = right;
    this.lockedTextBottom = bottom;
  }

  @Override
    public boolean isFirstItalic()
  {
    long key = this.cellKeys[0];
    PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
    if (layout == null)
      return false;
    return layout.getTextStyle().isItalic();
  }

  /**
   * Returns false for a mixed range and the shared italic value otherwise.
   */
  @Override
    public boolean isItalicIn(int left, int top, int right, int bottom)
  {
    PageLayout first = this.sheet.getLayoutAt(left, top);
    boolean value = first == null ? false : first.getTextStyle().isItalic();
    for (int row = left; row <= right; row++)
      for (int column = top; column <= bottom; column++)
      {
        PageLayout layout = this.sheet.getLayoutAt(row, column);
        if (value != (layout == null ? false : layout.getTextStyle().isItalic()))
          return false;
      }
    return value;
  }

  /**
   * Pending only; written to the style's wrap-text flag.
   */
  @Override
    public void setWrapText(boolean value)
  {
    this.wrapTextDirty = true;
    this.wrapText = value;
  }

  /**
   * Reads the cached style field.
   */
  @Override
    public boolean isWrapped()
  {
    return this.style.isWrapText();
  }

  /**
   * Pending only; written to the style's layout flag.
   */
  @Override
    public void setLayout(boolean value)
  {
    this.layoutDirty = true;
    this.layout = value;
  }

  @Override
    public boolean isLayout()
  {
    return this.style.isLayout();
  }

  /**
   * Writes every pending change in a fixed order inside one edit. Sheet and style properties go
   * first, then row cell values and flags, then per-cell text-style edits, then text mode, border
   * flags, border style and fill. It finishes by refreshing the structure, ending the edit and
   * updating the view. Several blocks return early when the first key's layout or a row is missing
   * or read-only, and that return also skips every later block, endEdit and the view update.
   */
  @Override
    public void applyChanges()
  {
    // The editability check, the flush and the opening of the edit run on every call, even when no
    // flag is set.
    this.context.getActionHandler().checkEditable(this.context, 1023);
    this.context.flushUpdates();
    this.context.beginEdit();
    if (this.visibleDirty)
      this.style.setVisible(this.visible);
    // Alignments 0 and 1 keep their number as the format id, and every other value maps to 2.
    // Example: 5 gives 2.
    if (this.horAlignDirty)
    {
      this.style.setHorAlign(this.horAlign);
      DocumentModel document = this.context.getDocument();
      AttrStyleManager styleManager = (AttrStyleManager)document.getStyleManager();
      AttributeSet2 attributes = new AttributeSet2();
      int formatId = this.horAlign == 0 ? 0 : this.horAlign == 1 ? 1 : 2;
      styleManager.setFormatId(attributes, formatId);
      // When styles are linked and the table's current format id differs, a ShiftCellsCommand runs
      // from the old id to the new one before the style is applied.
      if (document.isStyleLinked())
      {
        int currentId = styleManager.getFormatId(((FtRangeAttr)this.sheet.resolvePrevTable()).getFormatKey());
        if (currentId != formatId)
          document.execute(new ShiftCellsCommand(document, this.sheet, currentId, formatId));
      }
      int styleIndex = styleManager.applyStyle(this.sheet.resolvePrevTable(), null, attributes);
      this.sheet.resolvePrevTable().applyFormat(styleIndex, document);
      styleManager.clear();
      // Stores the raw alignment as the sheet's horizontal alignment type, without the 0/1 swap
      // that the alignDirty block applies.
      this.sheet.setHorAlignType((byte)this.horAlign);
      RangeEditor.markFormatChanged(this.sheet);
    }
    if (this.spacingDirty)
      this.style.setSpacing(this.spacing);
    if (this.marginLeftDirty)
      this.style.setLeftSpacing(this.marginLeft);
    if (this.marginTopDirty)
      this.style.setTopSpacing(this.marginTop);
    if (this.marginRightDirty)
      this.style.setRightSpacing(this.marginRight);
    if (this.marginBottomDirty)
      this.style.setBottomSpacing(this.marginBottom);
    if (this.lockedDirty)
      this.style.setLocked(this.locked);
    if (this.movedByTextDirty)
      this.sheet.setMovedByText(this.movedByText);
    if (this.levelDownDirty)
      this.sheet.setLevelDown(this.levelDown);
    if (this.levelLeftDirty)
      this.sheet.setLevelLeft(this.levelLeft);
    if (this.levelRightDirty)
      this.sheet.setLevelRight(this.levelRight);
    if (this.levelUpDirty)
      this.sheet.setLevelUp(this.levelUp);
    if (this.rotationDirty)
      this.style.setRotation(this.rotation);
    // Only the indent is set. Alignment -1 and trimming are passed along with it to
    // applyAlignmentTo.
    if (this.indentDirty)
    {
      AlignParams alignParams = new AlignParams();
      alignParams.setIndent(this.indent);
      alignParams.setAlignment(-1);
      alignParams.setTrimmed(true);
      BorderApplier.applyAlignmentTo(this.context, alignParams, this.sheet);
    }
    // Swaps 0 and 1 into the stored encoding, the reverse of getHorAlignType. Example: a caller
    // passing 0 stores 1.
    if (this.alignDirty)
    {
      if (this.horAlignType == 0)
        this.horAlignType = 1;
      else if (this.horAlignType == 1)
        this.horAlignType = 0;
      this.sheet.setHorAlignType((byte)this.horAlignType);
      this.sheet.setHorAlignTo((byte)this.horAlignTo);
      // A type of -1 reads back as -1 after the store, so pageX becomes the sheet's angle value
      // plus the width measured from the text frame's insets. The else branch sets pageX to 0.
      if (this.horAlignType == -1)
      {
        if (this.sheet.getHorAlignType() == -1)
        {
          TextFlowEditor flowEditor = ((TextFrame)CursorFinder.findFrame(this.context, this.sheet.getSheetIndex())).getRenderParams().getFlowEditor();
          Bounds bounds = new Bounds();
          Bounds insets = LayoutUtils.measure(flowEditor.getInsets(), bounds);
          this.sheet.setPageX(this.sheet.getAngle() + insets.getWidth());
        }
        else
        {
          this.sheet.setPageX(0.0F);
        }
      }
    }
    // Applies the same 0/1 swap to the vertical pair; no page position changes here.
    if (this.verAlignDirty)
    {
      if (this.verAlignType == 0)
        this.verAlignType = 1;
      else if (this.verAlignType == 1)
        this.verAlignType = 0;
      this.sheet.setVerAlignType((byte)this.verAlignType);
      this.sheet.setVerAlignTo((byte)this.verAlignTo);
    }
    if (this.widthDirty)
      this.sheet.setScaleX(this.width);
    if (this.boundsDirty)
    {
      this.sheet.setLevelUp(this.boundsUp);
      this.sheet.setLevelDown(this.boundsDown);
      this.sheet.setLevelLeft(this.boundsLeft);
      this.sheet.setLevelRight(this.boundsRight);
    }
    if (this.overlapDirty)
      this.sheet.setAllowOverlap(this.allowOverlap);
    if (this.shapeModeDirty)
      this.style.setShapeMode(this.shapeMode);
    // Writes the style back to the sheet and marks the format changed once, whenever any
    // sheet-level flag is set.
    if ((this.visibleDirty) || (this.horAlignDirty) || (this.spacingDirty) || (this.marginLeftDirty) || (this.marginTopDirty) || (this.marginRightDirty) || (this.marginBottomDirty) || (this.lockedDirty) || (this.movedByTextDirty) || (this.levelDownDirty) || (this.levelLeftDirty) || (this.levelRightDirty) || (this.levelUpDirty) || (this.rotationDirty) || (this.alignDirty) || (this.indentDirty) || (this.verAlignDirty) || (this.widthDirty) || (this.boundsDirty) || (this.overlapDirty) || (this.shapeModeDirty))
    {
      this.sheet.setStyle(this.style);
      RangeEditor.markFormatChanged(this.sheet);
    }
    // firstIndex and lastIndex collect the rows touched by the four row blocks below for a single
    // updateGroupRange call. A value of -1 means no row yet.
    int firstIndex = -1;
    int lastIndex = -1;
    // Returns at once when the row does not exist.
    if (this.fillDirty)
    {
      ContainerNode node = this.sheet.getRowAt(this.fillIndex);
      if (node == null)
        return;
      firstIndex = lastIndex = node.getIndex();
      node.getCell().setValue(this.fillValue);
    }
    if (this.flagDirty)
    {
      ContainerNode node = this.sheet.getRowAt(this.flagIndex);
      if (node == null)
        return;
      firstIndex = lastIndex = node.getIndex();
      node.getCell().setMode(this.flag ? 1 : 0);
    }
    // Returns without touching any row when selectCount is not below the row count. firstIndex
    // keeps the first row seen, and lastIndex keeps the highest.
    if (this.selectDirty)
    {
      if (this.sheet.getRowsSize() <= this.selectCount)
        return;
      for (int i = 0; i <= this.selectCount; i++)
      {
        ContainerNode node = this.sheet.getRowAt(i);
        if (node != null)
        {
          if (firstIndex < 0)
            firstIndex = node.getIndex();
          if (lastIndex < 0)
            lastIndex = node.getIndex();
          if (node.getIndex() > lastIndex)
            lastIndex = node.getIndex();
          node.getCell().setFlagged(this.selectFlag);
        }
      }
    }
    if (this.rangeDirty)
    {
      for (int i = this.rangeStart; i <= this.rangeEnd; i++)
      {
        ContainerNode node = this.sheet.getRowAt(i);
        if (node != null)
        {
          if (firstIndex < 0)
            firstIndex = node.getIndex();
          if (lastIndex < 0)
            lastIndex = node.getIndex();
          if (node.getIndex() > lastIndex)
            lastIndex = node.getIndex();
          node.getCell().setRangeFlagged(this.rangeFlag);
        }
      }
    }
    // Example: a fill on row 3 plus a range of 1 to 2 give firstIndex 3 and lastIndex 3, because
    // the first block sets firstIndex and later rows can only raise lastIndex.
    if ((this.fillDirty) || (this.flagDirty) || (this.selectDirty) || (this.rangeDirty))
      RangeEditor.updateGroupRange(this.sheet, firstIndex, lastIndex);
    // A missing or read-only layout ends the whole method here.
    if (this.sizeDirty)
    {
      long key = this.cellKeys[0];
      PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
      if ((layout == null) || (layout.isReadOnly()))
        return;
      float innerWidth = CursorFinder.findCursor(this.sheet, this.context).getInnerWidth();
      RangeEditor.adjustRowHeights(this.sheet, layout, this.size, innerWidth);
      RangeEditor.markFormatChanged(this.sheet);
    }
    if (this.sizeAtDirty)
    {
      PageLayout layout = this.sheet.getLayoutAt(0, this.sizeIndex);
      if ((layout == null) || (layout.isReadOnly()))
        return;
      float innerWidth = CursorFinder.findCursor(this.sheet, this.context).getInnerWidth();
      RangeEditor.adjustRowHeights(this.sheet, layout, this.sizeAt, innerWidth);
      RangeEditor.markFormatChanged(this.sheet);
    }
    // Writes the hidden state to the layout at (0, row index of the first cell) and updates only
    // that layout's offsets, separately from the shared range update below.
    if (this.italicDirty)
    {
      long key = this.cellKeys[0];
      PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
      if ((layout == null) || (layout.isReadOnly()))
        return;
      int index = layout.getCellRange().getRowIndex();
      PageLayout headerLayout = this.sheet.getLayoutAt(0, index);
      headerLayout.getTextStyle().setHidden(this.italic);
      RangeEditor.updateRanges(this.sheet, new long[] { headerLayout.getStart(), headerLayout.getEnd() });
    }
    if (this.underlineDirty)
    {
      PageLayout layout = this.sheet.getLayoutAt(0, this.underlineIndex);
      if ((layout == null) || (layout.isReadOnly()))
        return;
      layout.getTextStyle().setHidden(this.underline);
      RangeEditor.updateRanges(this.sheet, new long[] { layout.getStart(), layout.getEnd() });
    }
    // startKey and endKey track the smallest start and largest end offset over every layout edited
    // by the blocks below, so one updateRanges call covers them all. A value of -1 means nothing
    // has been edited yet.
    long startKey = -1L;
    long endKey = -1L;
    // Single-cell blocks such as this one overwrite both keys with their own layout's offsets
    // instead of widening the range.
    if (this.colorDirty)
    {
      long key = this.cellKeys[0];
      PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
      if ((layout == null) || (layout.isReadOnly()))
        return;
      startKey = layout.getStart();
      endKey = layout.getEnd();
      layout.getTextStyle().setLineSpacing(this.colorValue);
    }
    // Example: cells with offsets 20–30 and 5–12 give startKey 5 and endKey 30. Null and read-only
    // layouts are skipped without ending the method.
    if (this.rectDirty)
    {
      for (int row = this.rectLeft; row <= this.rectRight; row++)
        for (int column = this.rectTop; column <= this.rectBottom; column++)
        {
          PageLayout layout = this.sheet.getLayoutAt(row, column);
          if ((layout == null) || (layout.isReadOnly()))
            continue;
          if (startKey < 0L)
          {
            startKey = layout.getStart();
          }
          else if (startKey > layout.getStart())
          {
            startKey = layout.getStart();
          }
          if (endKey < 0L)
          {
            endKey = layout.getEnd();
          }
          else if (endKey < layout.getEnd())
          {
            endKey = layout.getEnd();
          }
          layout.getTextStyle().setLineSpacing(this.rectValue);
        }
    }
    if (this.shadowDirty)
    {
      for (int row = this.shadowLeft; row <= this.shadowRight; row++)
        for (int column = this.shadowTop; column <= this.shadowBottom; column++)
        {
          PageLayout layout = this.sheet.getLayoutAt(row, column);
          if ((layout == null) || (layout.isReadOnly()))
            continue;
          if (startKey < 0L)
          {
            startKey = layout.getStart();
          }
          else if (startKey > layout.getStart())
          {
            startKey = layout.getStart();
          }
          if (endKey < 0L)
          {
            endKey = layout.getEnd();
          }
          else if (endKey < layout.getEnd())
          {
            endKey = layout.getEnd();
          }
          layout.getTextStyle().setPaddingBottom(this.shadowValue);
        }
    }
    if (this.paddingDirty)
    {
      for (int row = this.paddingLeft; row <= this.paddingRight; row++)
        for (int column = this.paddingTop; column <= this.paddingBottom; column++)
        {
          PageLayout layout = this.sheet.getLayoutAt(row, column);
          if ((layout == null) || (layout.isReadOnly()))
            continue;
          if (startKey < 0L)
          {
            startKey = layout.getStart();
          }
          else if (startKey > layout.getStart())
          {
            startKey = layout.getStart();
          }
          if (endKey < 0L)
          {
            endKey = layout.getEnd();
          }
          else if (endKey < layout.getEnd())
          {
            endKey = layout.getEnd();
          }
          layout.getTextStyle().setPaddingLeft(this.paddingValue);
        }
    }
    if (this.borderDirty)
    {
      for (int row = this.borderLeft; row <= this.borderRight; row++)
        for (int column = this.borderTop; column <= this.borderBottom; column++)
        {
          PageLayout layout = this.sheet.getLayoutAt(row, column);
          if ((layout == null) || (layout.isReadOnly()))
            continue;
          if (startKey < 0L)
          {
            startKey = layout.getStart();
          }
          else if (startKey > layout.getStart())
          {
            startKey = layout.getStart();
          }
          if (endKey < 0L)
          {
            endKey = layout.getEnd();
          }
          else if (endKey < layout.getEnd())
          {
            endKey = layout.getEnd();
          }
          layout.getTextStyle().setPaddingRight(this.borderValue);
        }
    }
    if (this.fontDirty)
    {
      for (int row = this.fontLeft; row <= this.fontRight; row++)
        for (int column = this.fontTop; column <= this.fontBottom; column++)
        {
          PageLayout layout = this.sheet.getLayoutAt(row, column);
          if ((layout == null) || (layout.isReadOnly()))
            continue;
          if (startKey < 0L)
          {
            startKey = layout.getStart();
          }
          else if (startKey > layout.getStart())
          {
            startKey = layout.getStart();
          }
          if (endKey < 0L)
          {
            endKey = layout.getEnd();
          }
          else if (endKey < layout.getEnd())
          {
            endKey = layout.getEnd();
          }
          layout.getTextStyle().setPaddingTop(this.fontValue);
        }
    }
    // Unlike the block edits, this pushes alignment through updateAlignment immediately and does
    // not add its keys to the shared range.
    if (this.keepDirty)
    {
      long key = this.cellKeys[0];
      PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
      if ((layout == null) || (layout.isReadOnly()))
        return;
      layout.getTextStyle().setAlignment(this.keepValue);
      RangeEditor.updateAlignment(this.sheet, new long[] { layout.getStart(), layout.getEnd() });
    }
    // keys is reused across rows and holds the last editable cell of the current row. A row with
    // no editable cell passes on the previous row's keys, or zeros for the first row.
    if (this.keepRangeDirty)
    {
      long[] keys = new long[2];
      for (int row = this.keepRangeLeft; row <= this.keepRangeRight; row++)
      {
        for (int column = this.keepRangeTop; column <= this.keepRangeBottom; column++)
        {
          PageLayout layout = this.sheet.getLayoutAt(row, column);
          if ((layout == null) || (layout.isReadOnly()))
            continue;
          if (startKey < 0L)
          {
            startKey = layout.getStart();
          }
          else if (startKey > layout.getStart())
          {
            startKey = layout.getStart();
          }
          if (endKey < 0L)
          {
            endKey = layout.getEnd();
          }
          else if (endKey < layout.getEnd())
          {
            endKey = layout.getEnd();
          }
          layout.getTextStyle().setAlignment(this.keepRangeValue);
          keys[0] = layout.getStart();
          keys[1] = layout.getEnd();
        }
        RangeEditor.updateAlignment(this.sheet, keys);
      }
    }
    if (this.lockDirty)
    {
      long key = this.cellKeys[0];
      PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
      if ((layout == null) || (layout.isReadOnly()))
        return;
      startKey = layout.getStart();
      endKey = layout.getEnd();
      layout.getTextStyle().setHidden(this.lock);
    }
    if (this.hiddenDirty)
    {
      for (int row = this.hiddenLeft; row <= this.hiddenRight; row++)
        for (int column = this.hiddenTop; column <= this.hiddenBottom; column++)
        {
          PageLayout layout = this.sheet.getLayoutAt(row, column);
          if ((layout == null) || (layout.isReadOnly()))
            continue;
          if (startKey < 0L)
          {
            startKey = layout.getStart();
          }
          else if (startKey > layout.getStart())
          {
            startKey = layout.getStart();
          }
          if (endKey < 0L)
          {
            endKey = layout.getEnd();
          }
          else if (endKey < layout.getEnd())
          {
            endKey = layout.getEnd();
          }
          layout.getTextStyle().setHidden(this.hidden);
        }
    }
    // Repeats inside the edit what setWrap already wrote directly, and leaves the shared keys
    // unchanged.
    if (this.wrapDirty)
    {
      long key = this.cellKeys[0];
      PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
      if ((layout == null) || (layout.isReadOnly()))
        return;
      layout.getTextStyle().setWrapEnabled(this.wrap);
      ObjectStyle sheetStyle = this.sheet.getStyle();
      float top = sheetStyle.getTopSpacing();
      float bottom = sheetStyle.getBottomSpacing();
      float right = sheetStyle.getRightSpacing();
      float left = sheetStyle.getLeftSpacing();
      TextStyle textStyle = layout.getTextStyle();
      if (this.wrap)
      {
        textStyle.setPaddingTop(top);
        textStyle.setPaddingBottom(bottom);
        textStyle.setPaddingLeft(left);
        textStyle.setPaddingRight(right);
      }
    }
    // Reads the sheet's spacings once before the loop and copies them into every editable cell
    // when blank is true.
    if (this.blankDirty)
    {
      ObjectStyle sheetStyle = this.sheet.getStyle();
      float top = sheetStyle.getTopSpacing();
      float bottom = sheetStyle.getBottomSpacing();
      float right = sheetStyle.getRightSpacing();
      float left = sheetStyle.getLeftSpacing();
      for (int row = this.blankLeft; row <= this.blankRight; row++)
        for (int column = this.blankTop; column <= this.blankBottom; column++)
        {
          PageLayout layout = this.sheet.getLayoutAt(row, column);
          if ((layout == null) || (layout.isReadOnly()))
            continue;
          if (startKey < 0L)
          {
            startKey = layout.getStart();
          }
          else if (startKey > layout.getStart())
          {
            startKey = layout.getStart();
          }
          if (endKey < 0L)
          {
            endKey = layout.getEnd();
          }
          else if (endKey < layout.getEnd())
          {
            endKey = layout.getEnd();
          }
          layout.getTextStyle().setWrapEnabled(this.blank);
          if (this.blank)
          {
            layout.getTextStyle().setPaddingTop(top);
            layout.getTextStyle().setPaddingBottom(bottom);
            layout.getTextStyle().setPaddingLeft(left);
            layout.getTextStyle().setPaddingRight(right);
          }
        }
    }
    if (this.shrinkDirty)
    {
      long key = this.cellKeys[0];
      PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
      if ((layout == null) || (layout.isReadOnly()))
        return;
      startKey = layout.getStart();
      endKey = layout.getEnd();
      layout.getTextStyle().setBold(this.shrink);
    }
    if (this.protectDirty)
    {
      for (int row = this.protectLeft; row <= this.protectRight; row++)
        for (int column = this.protectTop; column <= this.protectBottom; column++)
        {
          PageLayout layout = this.sheet.getLayoutAt(row, column);
          if ((layout == null) || (layout.isReadOnly()))
            continue;
          if (startKey < 0L)
          {
            startKey = layout.getStart();
          }
          else if (startKey > layout.getStart())
          {
            startKey = layout.getStart();
          }
          if (endKey < 0L)
          {
            endKey = layout.getEnd();
          }
          else if (endKey < layout.getEnd())
          {
            endKey = layout.getEnd();
          }
          layout.getTextStyle().setBold(this.protect);
        }
    }
    if (this.lockedTextDirty)
    {
      long key = this.cellKeys[0];
      PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
      if ((layout == null) || (layout.isReadOnly()))
        return;
      startKey = layout.getStart();
      endKey = layout.getEnd();
      layout.getTextStyle().setItalic(this.lockedText);
    }
    if (this.lockedTextRangeDirty)
    {
      for (int row = this.lockedTextLeft; row <= this.lockedTextRight; row++)
        for (int column = this.lockedTextTop; column <= this.lockedTextBottom; column++)
        {
          PageLayout layout = this.sheet.getLayoutAt(row, column);
          if ((layout == null) || (layout.isReadOnly()))
            continue;
          if (startKey < 0L)
          {
            startKey = layout.getStart();
          }
          else if (startKey > layout.getStart())
          {
            startKey = layout.getStart();
          }
          if (endKey < 0L)
          {
            endKey = layout.getEnd();
          }
          else if (endKey < layout.getEnd())
          {
            endKey = layout.getEnd();
          }
          layout.getTextStyle().setItalic(this.lockedTextRange);
        }
    }
    // One update covers all the text-style edits above and is skipped when no layout was edited.
    if ((startKey >= 0L) && (endKey >= 0L))
      RangeEditor.updateRanges(this.sheet, new long[] { startKey, endKey });
    if (this.wrapTextDirty)
      this.style.setWrapText(this.wrapText);
    if (this.layoutDirty)
      this.style.setLayout(this.layout);
    // Mode 1 links the sheet's cell-range attributes and sets a fixed placement. Any other mode
    // unlinks them and applies the link change to the document.
    if (this.textModeDirty)
    {
      DocumentModel document = this.context.getDocument();
      if (this.textMode == 1)
      {
        this.style.setVerticalText(true);
        AttributeSet2 attributes = new AttributeSet2();
        document.getStyleManager().setLinked(attributes, true);
        ((FtRangeAttr)document.getCellRange(this.sheet.getSheetIndex())).applyAttributes(attributes, document.getFormatFlags());
        this.sheet.setHorAlignTo((byte)2);
        this.sheet.setHorAlignType((byte)this.style.getHorAlign());
        this.sheet.setVerAlignTo((byte)2);
        TextFlowEditor flowEditor = ((TextFrame)CursorFinder.findFrame(this.context, this.sheet.getSheetIndex())).getRenderParams().getFlowEditor();
        Bounds bounds = new Bounds();
        Bounds insets = LayoutUtils.measure(flowEditor.getInsets(), bounds);
        // scaleX is set to 0 before pageY reads it, so pageY ends up as the measured inset height
        // alone. Example: insets 8 high give pageY 8.
        this.sheet.setPageX(0.0F);
        this.sheet.setVerAlignType((byte)-1);
        this.sheet.setScaleX(0.0F);
        this.sheet.setPageY(this.sheet.getScaleX() + insets.getHeight());
        this.sheet.setMovedByText(true);
        this.sheet.setAllowOverlap(false);
        this.sheet.setLevelUp(0.0F);
        this.sheet.setLevelDown(0.0F);
        this.sheet.setLevelRight(12.0F);
        this.sheet.setLevelLeft(12.0F);
        this.sheet.setWrapTextType((byte)0);
        this.sheet.setLayoutType((byte)0);
        this.sheet.setCoordinateState((byte)1);
      }
      else
      {
        this.style.setVerticalText(false);
        AttributeSet2 attributes = new AttributeSet2();
        document.getStyleManager().setLinked(attributes, false);
        ((FtRangeAttr)document.getCellRange(this.sheet.getSheetIndex())).applyAttributes(attributes, document.getFormatFlags());
        document.applyLink(this.sheet.getSheetIndex(), 1L, attributes);
      }
      RangeEditor.markFormatChanged(this.sheet);
    }
    // Slots with no raised flag stay 0 in the array sent. Slot 0 carries flagsIndex as given, and
    // slots 1 to 4 carry 2 for on and 0 for off. Example: only flagTwo set to true gives [0, 0, 2,
    // 0, 0].
    if ((this.flagOneDirty) || (this.flagThreeDirty) || (this.flagFourDirty) || (this.flagTwoDirty) || (this.flagsDirty))
    {
      int[] flags = new int[5];
      if (this.flagOneDirty)
        flags[1] = (this.flagOne ? 2 : 0);
      if (this.flagThreeDirty)
        flags[3] = (this.flagThree ? 2 : 0);
      if (this.flagFourDirty)
        flags[4] = (this.flagFour ? 2 : 0);
      if (this.flagTwoDirty)
        flags[2] = (this.flagTwo ? 2 : 0);
      if (this.flagsDirty)
        flags[0] = this.flagsIndex;
      BorderApplier.applyToSheetRange(this.context, this.sheet, flags, false);
    }
    if (this.verticalModeDirty)
      this.style.setVerticalMode((byte)this.verticalMode);
    // Casts the held attributes to ChartStyle, which fails for any other kind.
    if (this.conditionDirty)
    {
      BorderApplier.applyStyle((ChartStyle)this.condition, this.cellKeys, this.sheet, this.context);
      RangeEditor.markFormatChanged(this.sheet);
    }
    // Converts the fill at apply time using the current context.
    if (this.cellFormatDirty)
      BorderApplier.applyFill(this.cellKeys, this.cellFormat.toShapeStyle(this.context), this.sheet, this.context);
    // Refresh, endEdit and updateView run on every call that reaches this point. A repaint follows
    // only for border-condition changes.
    RangeEditor.refreshStructure(this.sheet);
    this.context.endEdit();
    this.context.getActionHandler().updateView(this.context, 15);
    if (this.conditionDirty)
      this.context.repaint();
  }

  @Override
    public boolean isStyleFlag()
  {
    return this.style.isStyleEnabled();
  }

  /**
   * Writes straight to the style with no dirty flag or edit.
   */
  @Override
    public void setStyleFlag(boolean value)
  {
    if (isStyleFlag() != value)
      this.style.setStyleEnabled(value);
  }

  /**
   * Five-slot array read by the flag getters; an array of any other length is treated as absent.
   */
  private int[] getFlagArray()
  {
    return this.style.getFlagArray();
  }

  /**
   * True when slot 3 holds 2, and also true when the array is absent or not five slots long. The
   * result is cached in flagThree, which applyChanges sends if flagThreeDirty is set.
   */
  @Override
    public boolean isFlagThree()
  {
    int[] flags = getFlagArray();
    if ((flags != null) && (flags.length == 5))
      return this.flagThree = (flags[3] == 2);
    this.flagThree = true;
    return true;
  }

  @Override
    public void setFlagThree(boolean value)
  {
    this.flagThree = value;
    this.flagThreeDirty = true;
  }

  /**
   * Same rule as isFlagThree, applied to slot 1 and cached in flagOne.
   */
  @Override
    public boolean isFlagOne()
  {
    int[] flags = getFlagArray();
    if ((flags != null) && (flags.length == 5))
      return this.flagOne = (flags[1] == 2);
    this.flagOne = true;
    return true;
  }

  @Override
    public void setFlagOne(boolean value)
  {
    this.flagOne = value;
    this.flagOneDirty = true;
  }

  /**
   * Same rule as isFlagThree, applied to slot 4 and cached in flagFour.
   */
  @Override
    public boolean isFlagFour()
  {
    int[] flags = getFlagArray();
    if ((flags != null) && (flags.length == 5))
      return this.flagFour = (flags[4] == 2);
    this.flagFour = true;
    return true;
  }

  @Override
    public void setFlagFour(boolean value)
  {
    this.flagFour = value;
    this.flagFourDirty = true;
  }

  /**
   * Same rule as isFlagThree, applied to slot 2 and cached in flagTwo.
   */
  @Override
    public boolean isFlagTwo()
  {
    int[] flags = getFlagArray();
    if ((flags != null) && (flags.length == 5))
      return this.flagTwo = (flags[2] == 2);
    this.flagTwo = true;
    return true;
  }

  @Override
    public void setFlagTwo(boolean value)
  {
    this.flagTwo = value;
    this.flagTwoDirty = true;
  }

  /**
   * Returns slot 0 plus one, or 0 when the array is absent or not five slots long. Example: slot 0
   * holding 2 gives 3.
   */
  @Override
    public int getFlagsIndex()
  {
    int[] flags = getFlagArray();
    if ((flags != null) && (flags.length == 5))
      return this.flagsIndex = (flags[0] + 1);
    this.flagsIndex = 0;
    return 0;
  }

  @Override
    public void setFlagsIndex(int value)
  {
    this.flagsIndex = value;
    this.flagsDirty = true;
  }

  /**
   * Caches the value read from the style in verticalMode.
   */
  @Override
    public int getVerticalMode()
  {
    return this.verticalMode = this.style.getVerticalMode();
  }

  /**
   * Pending only; written to the style as a byte.
   */
  @Override
    public void setVerticalMode(int value)
  {
    this.verticalMode = value;
    this.verticalModeDirty = true;
  }

  /**
   * Applies only the non-null arguments, cast to Integer or Boolean, and ignores the four reserved
   * arguments. lockedDirty is set in every case, so a null lockedValue reapplies whatever locked
   * last held, which is false if it was never set.
   */
  @Override
    public void updateFlags(Object flagsIndexValue, Object reserved1, Object reserved2, Object reserved3, Object reserved4, Object flagOneValue, Object flagTwoValue, Object flagThreeValue, Object flagFourValue, Object lockedValue)
  {
    if (flagsIndexValue != null)
      setFlagsIndex(((Integer)flagsIndexValue).intValue());
    if (flagThreeValue != null)
      setFlagThree(((Boolean)flagThreeValue).booleanValue());
    if (flagOneValue != null)
      setFlagOne(((Boolean)flagOneValue).booleanValue());
    if (flagFourValue != null)
      setFlagFour(((Boolean)flagFourValue).booleanValue());
    if (flagTwoValue != null)
      setFlagTwo(((Boolean)flagTwoValue).booleanValue());
    this.lockedDirty = true;
    if (lockedValue != null)
      this.locked = ((Boolean)lockedValue).booleanValue();
    applyChanges();
  }

  @Override
    public int getShapeMode()
  {
    return this.shapeMode = this.style.getShapeMode();
  }

  /**
   * Ignores any value other than 0 or 1 and applies nothing for it.
   */
  @Override
    public void setShapeMode(int value)
  {
    if ((value == 0) || (value == 1))
    {
      this.shapeModeDirty = true;
      this.shapeMode = value;
      applyChanges();
    }
  }

  /**
   * Returns false when no layout holds the first key.
   */
  @Override
    public boolean isVisibleCell()
  {
    long key = this.cellKeys[0];
    PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
    if (layout == null)
      return false;
    return layout.isVisible();
  }

  /**
   * Each of the four index getters returns -1 when no layout holds the first key, and otherwise
   * one field of that layout's cell range.
   */
  @Override
    public int getLeftIndex()
  {
    long key = this.cellKeys[0];
    PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
    if (layout == null)
      return -1;
    return layout.getCellRange().getLeftIndex();
  }

  @Override
    public int getTopIndex()
  {
    long key = this.cellKeys[0];
    PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
    if (layout == null)
      return -1;
    return layout.getCellRange().getTopIndex();
  }

  @Override
    public int getRightIndex()
  {
    long key = this.cellKeys[0];
    PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
    if (layout == null)
      return -1;
    return layout.getCellRange().getRightIndex();
  }

  @Override
    public int getRowIndex()
  {
    long key = this.cellKeys[0];
    PageLayout layout = this.sheet.findLayout(key, this.context.getDocument());
    if (layout == null)
      return -1;
    return layout.getCellRange().getRowIndex();
  }
}
