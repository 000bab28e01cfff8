package app.sheet.style;

import game.commonkit.DlgUtility;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorsUtil;

import app.sheet.edit4.AttrOps;
import app.sheet.edit4.CellFormatter;
import app.sheet.edit4.TableObject;
import app.sheet.tablestyle.StyleResult;
import app.format2.CellStyle;
import app.format2.CellStyle2;
import app.chart.style.ColorPalette;
import app.border2.TableHelper;
import app.graphics.text.TextDefaults;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.page.TextStyle;
import app.props.ColorScheme;

import java.awt.Color;

/**
 * The unqualified CellStyle in this class is the imported app.format2.CellStyle, used for border
 * info and render results. The stored per-cell style is written fully qualified as
 * app.sheet.style.CellStyle, so the two must not be swapped when editing signatures or locals.
 */
public class CellFormat extends AttrOps {

    /**
     * Hands the page layout to AttrOps. The inherited layout, context, sheet and styleCache are
     * what the methods here read and write.
     */
    public CellFormat(PageLayout layout) {
        super(layout);
    }

    /**
     * Replaces styleCache with a fresh object and copies the six sides from the style at the start
     * row and column of l's range, not of this object's own layout. Sides the style lacks get type
     * -1, and so do all sides when there is no style. Widths are copied as stored, so a zero width
     * stays zero here, unlike fillInfo, which turns it into 0.5. The style's image fields are
     * copied into the info's scheme fields.
     */
    void loadCellStyle(PageLayout l) {
        super.styleCache = new CellStyle();
        CellRange cr = l.getCellRange();
        app.sheet.style.CellStyle cs = StyleUtil.getCellStyleAt(context, cr.getStartRow(), cr.getStartCol());
        // The has flag, not the type value, decides whether a side is copied. The other fields of
        // a skipped side keep whatever the new object starts with.
        if (cs != null && cs.hasTop) {
            super.styleCache.topType = cs.topType;
            super.styleCache.topColor = cs.topColor;
            super.styleCache.topWidth = cs.topWidth;
            super.styleCache.topColorIndex = cs.topColorIndex;
            super.styleCache.topScheme = cs.topImage;
        }else{
            super.styleCache.topType = -1;
        }
        if (cs != null && cs.hasBottom) {
            super.styleCache.bottomType = cs.bottomType;
            super.styleCache.bottomColor = cs.bottomColor;
            super.styleCache.bottomWidth = cs.bottomWidth;
            super.styleCache.bottomColorIndex = cs.bottomColorIndex;
            super.styleCache.bottomScheme = cs.bottomImage;
        }else{
            super.styleCache.bottomType = -1;
        }
        if (cs != null && cs.hasLeft) {
            super.styleCache.leftType = cs.leftType;
            super.styleCache.leftColor = cs.leftColor;
            super.styleCache.leftWidth = cs.leftWidth;
            super.styleCache.leftColorIndex = cs.leftColorIndex;
            super.styleCache.leftScheme = cs.leftImage;
        }else{
            super.styleCache.leftType = -1;
        }
        if (cs != null && cs.hasRight) {
            super.styleCache.rightType = cs.rightType;
            super.styleCache.rightColor = cs.rightColor;
            super.styleCache.rightWidth = cs.rightWidth;
            super.styleCache.rightColorIndex = cs.rightColorIndex;
            super.styleCache.rightScheme = cs.rightImage;
        }else{
            super.styleCache.rightType = -1;
        }
        if (cs != null && cs.hasDiagonal) {
            super.styleCache.diagonalType = cs.diagonalType;
            super.styleCache.diagonalColor = cs.diagonalColor;
            super.styleCache.diagonalWidth = cs.diagonalWidth;
            super.styleCache.diagonalColorIndex = cs.diagonalColorIndex;
            super.styleCache.diagonalScheme = cs.diagonalScheme;
        }else{
            super.styleCache.diagonalType = -1;
        }
        if (cs != null && cs.hasAntiDiagonal) {
            super.styleCache.antiDiagonalType = cs.antiDiagonalType;
            super.styleCache.antiDiagonalColor = cs.antiDiagonalColor;
            super.styleCache.antiDiagonalWidth = cs.antiDiagonalWidth;
            super.styleCache.antiDiagonalColorIndex = cs.antiDiagonalColorIndex;
            super.styleCache.antiDiagonalScheme = cs.antiDiagonalScheme;
        }else{
            super.styleCache.antiDiagonalType = -1;
        }
    }
    /**
     * 单元格属性
     * @return 单元格属性
     */
    @Override
    public app.sheet.style.CellStyle getCellAttr() {
        // Callers in this class treat a null result as a cell without a stored style. Setters edit
        // the result of copyCellAttr instead, so the stored object is only replaced through
        // setCellStyleInSheet.
        return StyleUtil.getCellStyleAt(context, getRow(), getCol());
    }

    /**
     * Gives setters an object of their own to edit: the stored style is cloned, and a cell without
     * one gets a new style bound to the context, so the callers here write the result back without
     * a null check.
     */
    @Override
    public app.sheet.style.CellStyle copyCellAttr() {
        app.sheet.style.CellStyle cs = StyleUtil.getCellStyleAt(context, getRow(), getCol());
        if (cs != null){
            return (app.sheet.style.CellStyle) cs.clone();
        }else{
            return new app.sheet.style.CellStyle(this.context);
        }
    }

    /**
     * Copy, set the flag and value, then write back at this object's row and column. Setting
     * hasLevel is what makes getLevel prefer this value over the sheet default.
     */
    @Override
    public void setLevel(int level) {
        app.sheet.style.CellStyle cs = this.copyCellAttr();
        cs.hasLevel = true;
        cs.level = level;
        StyleUtil.setCellStyleInSheet(this.sheet, context, getRow(), getCol(), cs);
    }

    /**
     * Lookup order is the cell style with hasLevel, then the sheet default with hasLevel, then 0.
     * A cell style without the flag is skipped even if its level field holds a value.
     */
    @Override
    public int getLevel() {
        app.sheet.style.CellStyle cs = this.getCellAttr();
        if (cs != null && cs.hasLevel) {
                return cs.level;
        } else {
            app.sheet.style.CellStyle csDef = StyleUtil.getSheetDefaultStyle(context);
            if (csDef != null && csDef.hasLevel) {
                return csDef.level;
            }else{
                return 0;
            }
        }
    }

    /**
     * Falls back like getLevel, except that the final default depends on alignment: getAlign
     * returning 1 or 2 gives 2, and any other value gives 0. Because getAlign reports 0 for first,
     * last and reserved cells, those cells get spacing 0 when nothing is stored.
     */
    @Override
    public int getSpacing() {
        int spaceValue;
        app.sheet.style.CellStyle cs = this.getCellAttr();
        if (cs != null && cs.hasSpacing) {
                return cs.spacingValue;
        } else {
            app.sheet.style.CellStyle csDef = StyleUtil.getSheetDefaultStyle(context);
            if (csDef != null && csDef.hasSpacing) {
                return csDef.spacingValue;
            }else{
                byte align = getAlign();
                if(align == 1 || align == 2){
                    spaceValue = 2;
                }else{
                    spaceValue = 0;
                }
            }
        }
        return spaceValue;
    }

    @Override
    public void setSpacing(int spacing) {
        app.sheet.style.CellStyle cs = this.copyCellAttr();
        cs.hasSpacing = true;
        cs.spacingValue = spacing;
        StyleUtil.setCellStyleInSheet(this.sheet, context, getRow(), getCol(), cs);
    }

    /**
     * The width is kept as an int in thousandths. The value from TableHelper.roundToThousandth is
     * multiplied by 1000 and cast, so 2.5 is stored as 2500. The int cast truncates toward zero.
     */
    @Override
    public void setWidth(float width) {
        app.sheet.style.CellStyle cs = this.copyCellAttr();
        cs.hasWidth = true;
        cs.width = (int) (TableHelper.roundToThousandth(width) * 1000);
        StyleUtil.setCellStyleInSheet(this.sheet, context, getRow(), getCol(), cs);
    }

    /**
     * Inside a table, the width comes from the layout state of the layout's grandparent, cast to
     * ShapeNode, and the stored style is not consulted. Otherwise the stored thousandths go
     * through DlgUtility.roundInt and are divided by 1000f, so 2500 reads back as 2.5. With
     * nothing stored on the cell or the sheet default, the result is 0.
     */
    @Override
    public float getWidth() {
        if (isInTable()) {
            return ((ShapeNode) layout.getParent().getParent()).getLayoutState().getWidth();
        }else {
            app.sheet.style.CellStyle cs = this.getCellAttr();
            if (cs != null && cs.hasWidth) {
                return DlgUtility.roundInt(cs.width) / 1000f;
            } else {
                CellStyle2 csDef = StyleUtil.getSheetDefaultStyle(context);
                if (csDef != null && csDef.hasWidth) {
                    return DlgUtility.roundInt(csDef.width) / 1000f;
                }else {
                    return 0f;
                }
            }
        }
    }

    /**
     * Stored in thousandths under hasHeight, the same way setWidth stores the width.
     */
    @Override
    public void setHeight(float height) {
        app.sheet.style.CellStyle cs = this.copyCellAttr();
        cs.hasHeight = true;
        cs.height = (int) (TableHelper.roundToThousandth(height) * 1000);
        StyleUtil.setCellStyleInSheet(this.sheet, context, getRow(), getCol(), cs);
    }
    
    /**
     * Same order as getWidth: the table layout state first, then the cell's height when hasHeight
     * is set, then the sheet default, then 0.
     */
    @Override
    public float getHeight() {
        if (isInTable()) {
            return ((ShapeNode) layout.getParent().getParent()).getLayoutState().getHeight();
        }else {
            app.sheet.style.CellStyle cs = this.getCellAttr();
            if (cs != null && (cs == null || cs.hasHeight)) {
                return DlgUtility.roundInt(cs.height) / 1000f;
            } else {
                CellStyle2 csDef = StyleUtil.getSheetDefaultStyle(context);
                if (csDef != null && (csDef == null || csDef.hasHeight)) {
                    return DlgUtility.roundInt(csDef.height) / 1000f;
                }else {
                    return 0f;
                }
            }
        }
    }

    /**
     * Stores the top margin in thousandths under hasTopMargin rather than hasTop, so it does not
     * touch the top border side that applyBackground and clearBackground use.
     */
    @Override
    public void setTop(float top) {
        app.sheet.style.CellStyle cs = this.copyCellAttr();
        cs.hasTopMargin = true;
        cs.topMargin = (int) (TableHelper.roundToThousandth(top) * 1000);
        StyleUtil.setCellStyleInSheet(this.sheet, context, getRow(), getCol(), cs);
    }
    
        /**
         * Margins fall back to TextDefaults.DEFAULT_MARGIN instead of 0 when neither the cell nor
         * the sheet default sets one. Inside a table, the table layout state wins as in getWidth.
         */
        @Override
    public float getTop() {
        if (isInTable()) {
            return ((ShapeNode) layout.getParent().getParent()).getLayoutState().getTop();
        }else {
            app.sheet.style.CellStyle cs = this.getCellAttr();
            if (cs != null && (cs == null || cs.hasTopMargin)) {
                return DlgUtility.roundInt(cs.topMargin) / 1000f;
            } else {
                CellStyle2 csDef = StyleUtil.getSheetDefaultStyle(context);
                if (csDef != null && csDef.hasTopMargin) {
                    return DlgUtility.roundInt(csDef.topMargin) / 1000f;
                }else {
                    return TextDefaults.DEFAULT_MARGIN;
                }
            }
        }
    }

    /**
     * Bottom-margin counterpart of setTop, using hasBottomMargin, so the bottom border side is
     * left alone.
     */
    @Override
    public void setBottom(float bottom) {
        app.sheet.style.CellStyle cs = this.copyCellAttr();
        cs.hasBottomMargin = true;
        cs.bottomMargin = (int) (TableHelper.roundToThousandth(bottom) * 1000);
        StyleUtil.setCellStyleInSheet(this.sheet, context, getRow(), getCol(), cs);
    }
    
        /**
         * Same lookup as getTop, applied to the bottom margin fields.
         */
        @Override
    public float getBottom() {
        if (isInTable()) {
            return ((ShapeNode) layout.getParent().getParent()).getLayoutState().getBottom();
        }else {
            app.sheet.style.CellStyle cs = this.getCellAttr();
            if (cs != null && cs.hasBottomMargin) {
                return DlgUtility.roundInt(cs.bottomMargin) / 1000f;
            } else {
                CellStyle2 csDef = StyleUtil.getSheetDefaultStyle(context);
                if (csDef != null && csDef.hasBottomMargin) {
                    return DlgUtility.roundInt(csDef.bottomMargin) / 1000f;
                }else {
                    return TextDefaults.DEFAULT_MARGIN;
                }
            }
        }
    }

    @Override
    public void setWrap(boolean wrap) {
        app.sheet.style.CellStyle cs = this.copyCellAttr();
        cs.hasWrap = true;
        cs.wrap = wrap;
        StyleUtil.setCellStyleInSheet(this.sheet, context, getRow(), getCol(), cs);
    }

    /**
     * Unlike the other getters, this returns the wrap field without checking hasWrap and does not
     * consult the sheet default.
     */
    @Override
    public boolean isWrap() {
        app.sheet.style.CellStyle cs = this.getCellAttr();
        if (cs != null) {
            return cs.wrap;
        } else {
            // For a cell with no stored style, a style with wrap set is written through
            // setWrap(true) before true is returned, so a read can create a style in the sheet.
            setWrap(true);
        }
        return true;
    }

    @Override
    public void setLocked(boolean locked) {
        app.sheet.style.CellStyle cs = this.copyCellAttr();
        cs.hasLocked = true;
        cs.locked = locked;
        StyleUtil.setCellStyleInSheet(this.sheet, context, getRow(), getCol(), cs);
    }

    /**
     * Returns the stored locked field whether or not hasLocked is set. A cell with no style reads
     * as unlocked.
     */
    @Override
    public boolean isLocked() {
        app.sheet.style.CellStyle cs = this.getCellAttr();
        return cs == null?false:cs.locked;
    }

    @Override
    public void setAlign(byte align) {
        app.sheet.style.CellStyle cs = this.copyCellAttr();
        cs.hasAlign = true;
        cs.align = align;
        StyleUtil.setCellStyleInSheet(this.sheet, context, getRow(), getCol(), cs);
    }

    /**
     * The first cell, the last cell and cells in the reserved area always report 0 and ignore any
     * stored alignment. Other cells use the cell value, then the sheet default, then 0. The result
     * is cast to byte, which getSpacing compares against 1 and 2.
     */
    @Override
    public byte getAlign() {
        if (!layout.isFirstCell() && !layout.isLast() && !isInReserved()){
            app.sheet.style.CellStyle cs = this.getCellAttr();
            if (cs != null && cs.hasAlign) {
                return (byte) cs.align;
            } else {
                CellStyle2 csDef = StyleUtil.getSheetDefaultStyle(context);
                if (csDef != null && csDef.hasAlign) {
                    return (byte) csDef.align;
                }else{
                    return 0;
                }
            }
        }else {
            return 0;
        }
    }

    /**
     * Removes the section number from the cell by dropping hasSectionNo and zeroing the value. It
     * also calls setSectionNoFlag(false) before the copy is written back.
     */
    @Override
    public void clearFlag() {
        app.sheet.style.CellStyle cs = this.copyCellAttr();
        if (cs != null) {
            cs.hasSectionNo = false;
            cs.sectionNo = 0;
            setSectionNoFlag(false);
            StyleUtil.setCellStyleInSheet(this.sheet, context, getRow(), getCol(), cs);
        }
    }

    /**
     * Reports only the cell's own hasSectionNo. Unlike getSectionNo, it does not look at the style
     * record or the row style, so hasFlag can be false while getSectionNo returns a nonzero
     * number.
     */
    @Override
    public boolean hasFlag() {
        app.sheet.style.CellStyle cs = this.getCellAttr();
        return cs!=null?cs.hasSectionNo:false;
    }

    /**
     * Clears the top side (clearBackground), bottom, left, right, diagonal (clearBorder) and
     * anti-diagonal (clearShadow). Each call reads a fresh copy of the stored style, so a later
     * clear keeps the changes of earlier ones. The neighbour clears of the four side methods also
     * run when table spacing is 0.
     */
    @Override
    public void resetAll() {
        this.clearBackground();
        this.clearBottomBorder();
        this.clearLeftBorder();
        this.clearRightBorder();
        this.clearBorder();
        this.clearShadow();
    }

    /**
     * The last cell, and any cell with no stored style, take the table's default render info from
     * the TableObject grandparent. Other cells are built from their own style by buildRenderInfo.
     */
    @Override
    public CellStyle getRenderInfo() {
        app.sheet.style.CellStyle ocs = this.getCellAttr();
        if(!layout.isLast() && ocs != null) {
            return buildRenderInfo(ocs);
        }else {
            TableObject table = (TableObject) layout.getParent().getParent();
            return table.getDefaultRenderInfo();
        }
    }

    //构建表格单元格渲染器
    private CellStyle buildRenderInfo(app.sheet.style.CellStyle cs) {
        // The table's CellFormatter layout state supplies the palette and the index array used to
        // map each side's color index to a Color.
        TableObject table = (TableObject) layout.getParent().getParent();
        ColorPalette palette = ((CellFormatter) table.getLayoutState()).getPattern();
        int[] indexes = ((CellFormatter) table.getLayoutState()).getColorIndexes();
        // Without a palette the result is fillInfo's shared styleCache with unmapped colors. With
        // one, a new info object is built on every call, so callers may keep it.
        if (palette == null) {
            return this.fillInfo(cs);
        }
        CellStyle info = new CellStyle();
        // rcs is the style referenced by the cell's styleIndex. It supplies any of the four sides
        // the cell itself does not set.
        int styleIndex = cs.styleIndex;
        app.sheet.style.CellStyle rcs = StyleUtil.getStyleAt(this.context, styleIndex);
        //调色板颜色优先，再应用颜色方案变换；单元格未设置时取样式中的边框
        if (cs.hasTop) {
            // For each side, palette.getMappedColor runs with the indexes and the side's color
            // index. A non-null result is passed through the side's image with argument 0, and a
            // null result falls back to the stored color.
            info.topType = cs.topType;
            Color color = palette.getMappedColor(indexes, cs.topColorIndex);
            if (cs.topImage != null && color != null) {
                color = cs.topImage.applyColor(color, 0);
            }
            info.topColor = color == null ? cs.topColor : color;
            // A zero width becomes 0.5 for a side set on the cell but 1 for a side taken from rcs.
            // A side with width 0 therefore renders twice as thick when it comes from the style as
            // when it is set on the cell.
            info.topWidth = cs.topWidth == 0 ? 0.5f : cs.topWidth;
        } else if (rcs != null && rcs.hasTop) {
            info.topType = rcs.topType;
            Color color = palette.getMappedColor(indexes, rcs.topColorIndex);
            if (rcs.topImage != null && color != null) {
                color = rcs.topImage.applyColor(color, 0);
            }
            info.topColor = color == null ? rcs.topColor : color;
            info.topWidth = rcs.topWidth == 0 ? 1 : rcs.topWidth;
        } else {
            // When neither the cell nor rcs sets the top, a type 0 black side of width 0.5 is used
            // instead of -1, so this fallback never leaves one of the four sides unset.
            info.topType = 0;
            info.topColor = Color.BLACK;
            info.topWidth = 0.5f;
        }
        if (cs.hasLeft) {
            info.leftType = cs.leftType;
            Color color = palette.getMappedColor(indexes, cs.leftColorIndex);
            if (cs.leftImage != null && color != null) {
                color = cs.leftImage.applyColor(color, 0);
            }
            info.leftColor = color == null ? cs.leftColor : color;
            info.leftWidth = cs.leftWidth == 0 ? 0.5f : cs.leftWidth;
        } else if (rcs != null && rcs.hasLeft) {
            info.leftType = rcs.leftType;
            Color color = palette.getMappedColor(indexes, rcs.leftColorIndex);
            if (rcs.leftImage != null && color != null) {
                color = rcs.leftImage.applyColor(color, 0);
            }
            info.leftColor = color == null ? rcs.leftColor : color;
            info.leftWidth = rcs.leftWidth == 0 ? 1 : rcs.leftWidth;
        } else {
            info.leftType = 0;
            info.leftColor = Color.BLACK;
            info.leftWidth = 0.5f;
        }
        // Diagonals use the scheme's transform rather than applyColor and have no rcs fallback, so
        // an unset diagonal or anti-diagonal stays at -1.
        if (cs.hasDiagonal) {
            info.diagonalType = cs.diagonalType;
            Color color = palette.getMappedColor(indexes, cs.diagonalColorIndex);
            if (cs.diagonalScheme != null && color != null) {
                color = cs.diagonalScheme.transform(color, 0);
            }
            info.diagonalColor = color==null? cs.diagonalColor:color;
            info.diagonalWidth = cs.diagonalWidth == 0 ? 0.5f : cs.diagonalWidth;
        }else {
            info.diagonalType = -1;
        }
        if (cs.hasAntiDiagonal) {
            info.antiDiagonalType = cs.antiDiagonalType;
            Color color = palette.getMappedColor(indexes, cs.antiDiagonalColorIndex);
            if (cs.antiDiagonalScheme != null && color != null) {
                color = cs.antiDiagonalScheme.transform(color, 0);
            }
            info.antiDiagonalColor = color==null?cs.antiDiagonalColor : color;
            info.antiDiagonalWidth = cs.antiDiagonalWidth == 0 ? 0.5f : cs.antiDiagonalWidth;
        }else {
            info.antiDiagonalType = -1;
        }

        CellRange cr = this.getCellRangeOf();
        //合并单元格时，底边框取自末端单元格
        if (cr.getColumnCount() > 1) {
            // For a range wider than one column, the bottom side is read from the cell at the
            // start row and end column, falling back to rcs and then to the black 0.5 default; the
            // current cell's own bottom is not consulted. For example, start row 3 with columns 2
            // to 4 reads the bottom from (3, 4).
            int row = cr.getStartRow();
            int col = cr.getEndCol();

            app.sheet.style.CellStyle cbs = StyleUtil.getCellStyleAt(context, row, col);
            if (cbs != null && cbs.hasBottom) {
                info.bottomType = cbs.bottomType;
                Color color = palette.getMappedColor(indexes, cbs.bottomColorIndex);
                if (cbs.bottomImage != null && color != null) {
                    color = cbs.bottomImage.applyColor(color, 0);
                }
                info.bottomColor = color == null?cbs.bottomColor:color;
                info.bottomWidth = cbs.bottomWidth == 0 ? 0.5f : cbs.bottomWidth;
            } else if (rcs != null && rcs.hasBottom) {
                info.bottomType = rcs.bottomType;
                Color color = palette.getMappedColor(indexes, rcs.bottomColorIndex);
                if (rcs.bottomImage != null && color != null) {
                    color = rcs.bottomImage.applyColor(color, 0);
                }
                info.bottomColor = color == null?rcs.bottomColor:color;
                info.bottomWidth = rcs.bottomWidth == 0?1:rcs.bottomWidth;
            } else {
                info.bottomType = 0;
                info.bottomColor = Color.BLACK;
                info.bottomWidth = 0.5f;
            }
        }else if (cs.hasBottom) {
            info.bottomType = cs.bottomType;
            Color color = palette.getMappedColor(indexes, cs.bottomColorIndex);
            if (cs.bottomImage != null && color != null) {
                color = cs.bottomImage.applyColor(color, 0);
            }
            info.bottomColor = color == null?cs.bottomColor:color;
            info.bottomWidth = cs.bottomWidth == 0?0.5f:cs.bottomWidth;
        } else if (rcs != null && rcs.hasBottom) {
            info.bottomType = rcs.bottomType;
            Color color = palette.getMappedColor(indexes, rcs.bottomColorIndex);
            if (rcs.bottomImage != null && color != null) {
                color = rcs.bottomImage.applyColor(color, 0);
            }
            info.bottomColor = color == null?rcs.bottomColor:color;
            info.bottomWidth = rcs.bottomWidth == 0?1:rcs.bottomWidth;
        }else {
            info.bottomType = 0;
            info.bottomColor = Color.BLACK;
            info.bottomWidth = 0.5f;
            
        }

        //合并单元格时，右边框取自末端单元格
        if (cr.getRowCount() > 1) {
            // For a range taller than one row, the right side is read from the cell at the end row
            // and start column. For example, rows 5 to 7 at column 1 read the right side from (7,
            // 1).
            int row = cr.getEndRow();
            int col = cr.getStartCol();
            app.sheet.style.CellStyle cbs = StyleUtil.getCellStyleAt(context, row, col);
            if (cbs != null && cbs.hasRight) {
                info.rightType = cbs.rightType;
                Color color = palette.getMappedColor(indexes, cbs.rightColorIndex);
                if (cbs.rightImage != null && color != null) {
                    color = cbs.rightImage.applyColor(color, 0);
                }
                info.rightColor = color == null?cbs.rightColor:color;
                info.rightWidth = cbs.rightWidth == 0 ? 0.5f : cbs.rightWidth;
            } else if (rcs != null && rcs.hasRight) {
                info.rightType = rcs.rightType;
                Color color = palette.getMappedColor(indexes, rcs.rightColorIndex);
                if (rcs.rightImage != null && color != null) {
                    color = rcs.rightImage.applyColor(color, 0);
                }
                info.rightColor = color == null?rcs.rightColor:color;
                info.rightWidth = rcs.rightWidth == 0?1:rcs.rightWidth;
            } else {
                info.rightType = 0;
                info.rightColor = Color.BLACK;
                info.rightWidth = 0.5f;
            }
        }else if (cs.hasRight) {
            // A single-row range uses the cell's own right side, then rcs, then the black 0.5
            // default.
            info.rightType = cs.rightType;
            Color color = palette.getMappedColor(indexes, cs.rightColorIndex);
            if (cs.rightImage != null && color != null) {
                color = cs.rightImage.applyColor(color, 0);
            }
            info.rightColor = color == null?cs.rightColor:color;
            info.rightWidth = cs.rightWidth == 0 ? 0.5f : cs.rightWidth;
        } else if (rcs != null && rcs.hasRight) {
            info.rightType = rcs.rightType;
            Color color = palette.getMappedColor(indexes, rcs.rightColorIndex);
            if (rcs.rightImage != null && color != null) {
                color = rcs.rightImage.applyColor(color, 0);
            }
            info.rightColor = color == null?rcs.rightColor:color;
            info.rightWidth = rcs.rightWidth == 0?1:rcs.rightWidth;
        } else {
            info.rightType = 0;
            info.rightColor = Color.BLACK;
            info.rightWidth = 0.5f;

        }

        return info;
    }

    /**
     * For a styled cell that is not last, this delegates to fillInfo. Otherwise it marks all six
     * sides -1, so resolveInfo replaces every side with the table's defaults. Both branches return
     * the shared styleCache, so the caller gets the same object that the next call overwrites.
     */
    @Override
    public CellStyle getOrCreateInfo() {
        app.sheet.style.CellStyle ocs = this.getCellAttr();
        if(!layout.isLast() && ocs != null){
            return fillInfo(ocs);
        }else{
            if(super.styleCache == null){
                super.styleCache = new CellStyle();
            }
            super.styleCache.topType = -1;
            super.styleCache.bottomType = -1;
            super.styleCache.leftType = -1;
            super.styleCache.rightType = -1;
            super.styleCache.antiDiagonalType = -1;
            super.styleCache.diagonalType = -1;
            return super.styleCache;
        }
    }

    /**
     * Copies each side whose has flag is set from the stored cell style into styleCache, creating
     * it on first use, and marks the other sides -1. Zero widths become 0.5, and the style's image
     * fields land in the info's scheme fields. Colors are copied unmapped; palette mapping happens
     * only in buildRenderInfo.
     */
    private CellStyle fillInfo(app.sheet.style.CellStyle cs) {
        if (super.styleCache == null) {
            super.styleCache = new CellStyle();
        }

        if (cs.hasTop) {
            super.styleCache.topType = cs.topType;
            super.styleCache.topColor = cs.topColor;
            super.styleCache.topWidth = cs.topWidth == 0 ? 0.5f : cs.topWidth;
            super.styleCache.topColorIndex = cs.topColorIndex;
            super.styleCache.topScheme = cs.topImage;
        } else {
            super.styleCache.topType = -1;
        }
        if (cs.hasLeft) {
            super.styleCache.leftType = cs.leftType;
            super.styleCache.leftColor = cs.leftColor;
            super.styleCache.leftWidth = cs.leftWidth == 0 ? 0.5f : cs.leftWidth;
            super.styleCache.leftColorIndex = cs.leftColorIndex;
            super.styleCache.leftScheme = cs.leftImage;
        } else {
            super.styleCache.leftType = -1;
        }
        if (cs.hasDiagonal) {
            super.styleCache.diagonalType = cs.diagonalType;
            super.styleCache.diagonalColor = cs.diagonalColor;
            super.styleCache.diagonalWidth = cs.diagonalWidth == 0 ? 0.5f : cs.diagonalWidth;
            super.styleCache.diagonalColorIndex = cs.diagonalColorIndex;
            super.styleCache.diagonalScheme = cs.diagonalScheme;
        } else {
            super.styleCache.diagonalType = -1;
        }
        if (cs.hasAntiDiagonal) {
            super.styleCache.antiDiagonalType = cs.antiDiagonalType;
            super.styleCache.antiDiagonalColor = cs.antiDiagonalColor;
            super.styleCache.antiDiagonalWidth = cs.antiDiagonalWidth == 0 ? 0.5f : cs.antiDiagonalWidth;
            super.styleCache.antiDiagonalColorIndex = cs.antiDiagonalColorIndex;
            super.styleCache.antiDiagonalScheme = cs.antiDiagonalScheme;
        } else {
            super.styleCache.antiDiagonalType = -1;
        }
        if (cs.hasBottom) {
            super.styleCache.bottomType = cs.bottomType;
            super.styleCache.bottomColor = cs.bottomColor;
            super.styleCache.bottomWidth = cs.bottomWidth == 0 ? 0.5f : cs.bottomWidth;
            super.styleCache.bottomColorIndex = cs.bottomColorIndex;
            super.styleCache.bottomScheme = cs.bottomImage;
        } else {
            super.styleCache.bottomType = -1;
        }
        if (cs.hasRight) {
            super.styleCache.rightType = cs.rightType;
            super.styleCache.rightColor = cs.rightColor;
            super.styleCache.rightWidth = cs.rightWidth == 0 ? 0.5f : cs.rightWidth;
            super.styleCache.rightColorIndex = cs.rightColorIndex;
            super.styleCache.rightScheme = cs.rightImage;
        } else {
            super.styleCache.rightType = -1;
        }
        return super.styleCache;
    }

    /**
     * Produces the effective border info. It starts from getOrCreateInfo and fills each side still
     * at -1 from the table root's default info, choosing the outer or inner value by position. The
     * returned object is styleCache itself.
     */
    @Override
    protected CellStyle resolveInfo() {
        // The table root is the layout's grandparent. Its layout state's default info holds both
        // the outer sides and the inner horizontal and vertical separators.
        ShapeNode root = (ShapeNode) this.layout.getParent().getParent();
        CellStyle cs = root.getLayoutState().getDefaultInfo();
        super.styleCache = getOrCreateInfo();
        //未设置的边框按位置取表格默认值（外框或内框）
        if (super.styleCache.topType == -1) {
            // The top is outer only when this layout is its parent's first child (index 0). Any
            // later child gets the inner horizontal separator.
            if (layout.getIndex() == 0) {
                super.styleCache.topType = cs.topType;
                super.styleCache.topColor = cs.topColor;
                super.styleCache.topWidth = cs.topWidth;
                super.styleCache.topColorIndex = cs.topColorIndex;
                super.styleCache.topScheme = cs.topScheme;
            } else {
                super.styleCache.topType = cs.innerHorizontalType;
                super.styleCache.topColor = cs.innerHorizontalColor;
                super.styleCache.topWidth = cs.innerHorizontalWidth;
                super.styleCache.topColorIndex = cs.innerHorizontalColorIndex;
                super.styleCache.topScheme = cs.innerHorizontalScheme;
            }
        }
        if (super.styleCache.leftType == -1) {
            // The left side is outer only when the parent itself is at index 0, so this position
            // is judged one level up from the top and bottom checks.
            if (this.layout.getParent().getIndex() == 0) {
                super.styleCache.leftType = cs.leftType;
                super.styleCache.leftColor = cs.leftColor;
                super.styleCache.leftWidth = cs.leftWidth;
                super.styleCache.leftColorIndex = cs.leftColorIndex;
                super.styleCache.leftScheme = cs.leftScheme;
            } else {
                super.styleCache.leftType = cs.innerVerticalType;
                super.styleCache.leftColor = cs.innerVerticalColor;
                super.styleCache.leftWidth = cs.innerVerticalWidth;
                super.styleCache.leftColorIndex = cs.innerVerticalColorIndex;
                super.styleCache.leftScheme = cs.innerVerticalScheme;
            }

        }
        // Diagonals have no inner variant and take the table default directly.
        if (super.styleCache.diagonalType == -1) {
            super.styleCache.diagonalType = cs.diagonalType;
            super.styleCache.diagonalColor = cs.diagonalColor;
            super.styleCache.diagonalWidth = cs.diagonalWidth;
            super.styleCache.diagonalColorIndex = cs.diagonalColorIndex;
            super.styleCache.diagonalScheme = cs.diagonalScheme;
        }
        if (super.styleCache.antiDiagonalType == -1) {
            super.styleCache.antiDiagonalType = cs.antiDiagonalType;
            super.styleCache.antiDiagonalColor = cs.antiDiagonalColor;
            super.styleCache.antiDiagonalWidth = cs.antiDiagonalWidth;
            super.styleCache.antiDiagonalColorIndex = cs.antiDiagonalColorIndex;
            super.styleCache.antiDiagonalScheme = cs.antiDiagonalScheme;
        }
        if (super.styleCache.bottomType == -1) {
            // The bottom is outer when the layout's index equals its parent's child count minus 2.
            // With 6 children, index 4 gets the outer bottom and index 5 does not. Every other
            // index takes the inner horizontal separator.
            if (this.layout.getIndex() == (this.layout.getParent().getChildCount() - 2)) {
                super.styleCache.bottomType = cs.bottomType;
                super.styleCache.bottomColor = cs.bottomColor;
                super.styleCache.bottomWidth = cs.bottomWidth;
                super.styleCache.bottomColorIndex = cs.bottomColorIndex;
                super.styleCache.bottomScheme = cs.bottomScheme;
            } else {
                super.styleCache.bottomType = cs.innerHorizontalType;
                super.styleCache.bottomColor = cs.innerHorizontalColor;
                super.styleCache.bottomWidth = cs.innerHorizontalWidth;
                super.styleCache.bottomColorIndex = cs.innerHorizontalColorIndex;
                super.styleCache.bottomScheme = cs.innerHorizontalScheme;
            }
        }
        if (super.styleCache.rightType == -1) {
            // The right side is outer when the range's end row equals the root's last row, so a
            // merged range that reaches the last row counts as outer even if it starts earlier.
            if (this.layout.getCellRange().getEndRow() == root.getLastRow()) {
                super.styleCache.rightType = cs.rightType;
                super.styleCache.rightColor = cs.rightColor;
                super.styleCache.rightWidth = cs.rightWidth;
                super.styleCache.rightColorIndex = cs.rightColorIndex;
                super.styleCache.rightScheme = cs.rightScheme;
            } else {
                super.styleCache.rightType = cs.innerVerticalType;
                super.styleCache.rightColor = cs.innerVerticalColor;
                super.styleCache.rightWidth = cs.innerVerticalWidth;
                super.styleCache.rightColorIndex = cs.innerVerticalColorIndex;
                super.styleCache.rightScheme = cs.innerVerticalScheme;
            }
        }
        return super.styleCache;
    }

    /**
     * Writes info only for merged ranges, meaning more than one row or column. A single cell is
     * left untouched here; applyInfo and applyAll write single cells as well.
     */
    @Override
    public void applyToRange(CellStyle info) {
        CellRange cr = this.layout.getCellRange();
        //仅对合并单元格应用
        if ((cr.getRowCount() > 1 || cr.getColumnCount() > 1)) {
            this.applyAll(info);
        }
    }

    /**
     * After applyAll, a range taller than one row also pushes info's top and bottom sides to each
     * further row of the range at its start column, through that cell's own TextStyle. In the
     * loop, startCol and endCol carry the row bounds (start row plus one through end row) and row
     * carries the start column, matching the row-then-column order of getCellAt used elsewhere.
     * For example, rows 2 to 4 at column 1 update (3, 1) and (4, 1).
     */
    @Override
    public void applyInfo(CellStyle info) {
        applyAll(info);
        CellRange cr = this.layout.getCellRange();
        if (cr.getRowCount() > 1) {
            int startCol = cr.getStartRow() + 1;
            int endCol = cr.getEndRow();
            int row = cr.getStartCol();

            PageLayout loop;

            ShapeNode root = (ShapeNode) this.layout.getParent().getParent();
            for (int col = startCol; col <= endCol; col++) {
                loop = root.getCellAt(col, row);

                if (loop != null) {
                    TextStyle gs = loop.getTextStyle();
                    // The visited cell's getOrCreateInfo result is edited and handed back to that
                    // cell's applyAll. Only its top and bottom sides change, and any of its other
                    // sides still at -1 are skipped by applyAll.
                    CellStyle cl_info = gs.getOrCreateInfo();
                    cl_info.topType = info.topType;
                    cl_info.topWidth = info.topWidth;
                    cl_info.topColor = info.topColor;
                    cl_info.topColorIndex = info.topColorIndex;
                    cl_info.topScheme = info.topScheme;
                    cl_info.bottomType = info.bottomType;
                    cl_info.bottomWidth = info.bottomWidth;
                    cl_info.bottomColor = info.bottomColor;
                    cl_info.bottomColorIndex = info.bottomColorIndex;
                    cl_info.bottomScheme = info.bottomScheme;
                    gs.applyAll(cl_info);
                }
            }
        }
    }

    /**
     * Merges each side of info whose type is not -1 into a copy of the anchor cell's style (start
     * row, start column), leaving sides at -1 as stored. For merged ranges, the right side is also
     * written to the end-row cell and the bottom side to the end-column cell, and the anchor is
     * written last.
     */
    @Override
    public void applyAll(CellStyle info) {
        CellRange cr = this.layout.getCellRange();
        int ur = cr.getStartRow();
        int col = cr.getStartCol();
        app.sheet.style.CellStyle attr = this.copyCellAttr();
        if (info.topType != -1) {
            attr.hasTop = true;
            attr.topType = info.topType;
            attr.topColor = info.topColor;
            attr.topWidth = info.topWidth;
            attr.topColorIndex = info.topColorIndex;
            attr.topImage = info.topScheme;
        }
        if (info.leftType != -1) {
            attr.hasLeft = true;
            attr.leftType = info.leftType;
            attr.leftColor = info.leftColor;
            attr.leftWidth = info.leftWidth;
            attr.leftColorIndex = info.leftColorIndex;
            attr.leftImage = info.leftScheme;
        }
        if (info.diagonalType != -1) {
            attr.hasDiagonal = true;
            attr.diagonalType = info.diagonalType;
            attr.diagonalColor = info.diagonalColor;
            attr.diagonalWidth = info.diagonalWidth;
            attr.diagonalColorIndex = info.diagonalColorIndex;
            attr.diagonalScheme = info.diagonalScheme;
        }
        if (info.antiDiagonalType != -1) {
            attr.hasAntiDiagonal = true;
            attr.antiDiagonalType = info.antiDiagonalType;
            attr.antiDiagonalColor = info.antiDiagonalColor;
            attr.antiDiagonalWidth = info.antiDiagonalWidth;
            attr.antiDiagonalColorIndex = info.antiDiagonalColorIndex;
            attr.antiDiagonalScheme = info.antiDiagonalScheme;
        }
        //合并单元格时，右边框同时写入末端单元格
        if (cr.getRowCount() > 1) {
            int dr = cr.getEndRow();
            // edge is a copy of the end-row cell's style. It is written back only when the right
            // side is set, so an unset right side leaves that cell unchanged.
            app.sheet.style.CellStyle edge = StyleUtil.getCellStyleCopyInSheet(this.context, dr, col);
            if (info.rightType != -1) {
                edge.hasRight = true;
                edge.rightType = info.rightType;
                edge.rightColor = info.rightColor;
                edge.rightWidth = info.rightWidth;
                edge.rightColorIndex = info.rightColorIndex;
                edge.rightImage = info.rightScheme;
                StyleUtil.setCellStyleInSheet(this.sheet, context, dr, col, edge);
            }
        }
        if (info.rightType != -1) {
            attr.hasRight = true;
            attr.rightType = info.rightType;
            attr.rightColor = info.rightColor;
            attr.rightWidth = info.rightWidth;
            attr.rightColorIndex = info.rightColorIndex;
            attr.rightImage = info.rightScheme;
        }
        //合并单元格时，底边框同时写入末端单元格
        if (cr.getColumnCount() > 1) {
            int ocol = cr.getEndCol();
            // Same pattern as the right side: the end-column cell at the start row is written only
            // when the bottom side is set.
            app.sheet.style.CellStyle edge = StyleUtil.getCellStyleCopyInSheet(this.context, ur, ocol);
            if (info.bottomType != -1) {
                edge.hasBottom = true;
                edge.bottomType = info.bottomType;
                edge.bottomColor = info.bottomColor;
                edge.bottomWidth = info.bottomWidth;
                edge.bottomColorIndex = info.bottomColorIndex;
                edge.bottomImage = info.bottomScheme;
                StyleUtil.setCellStyleInSheet(this.sheet, context, ur, ocol, edge);
            }
        }
        if (info.bottomType != -1) {
            attr.hasBottom = true;
            attr.bottomType = info.bottomType;
            attr.bottomColor = info.bottomColor;
            attr.bottomWidth = info.bottomWidth;
            attr.bottomColorIndex = info.bottomColorIndex;
            attr.bottomImage = info.bottomScheme;
        }
        // The anchor write comes after the edge writes. In a merged range the edge cell always
        // differs from the anchor, so this write does not overwrite them.
        StyleUtil.setCellStyleInSheet(this.sheet, context, ur, col, attr);
    }

    /**
     * Writes info's top-side fields (type, color, width, color index and scheme) as the anchor
     * cell's top side; nothing else in info is used. A type of -1 clears hasTop but still stores
     * the other values.
     */
    @Override
    public void applyBackground(CellStyle info) {
        int bg = info.topType;
        Color backColor = info.topColor;
        float bt = info.topWidth;
        int cols = info.topColorIndex;
        ColorScheme schemes = info.topScheme;
        ShapeNode root = (ShapeNode) this.layout.getParent().getParent();
        CellRange cr = this.layout.getCellRange();
        int ur = cr.getStartRow();
        int dr = cr.getEndRow();
        int col = cr.getStartCol();
        app.sheet.style.CellStyle attr = StyleUtil.getCellStyleCopyInSheet(this.context, ur, col);
        attr.hasTop = bg != -1;
        attr.topType = bg;
        attr.topColor = backColor;
        attr.topWidth = bt;
        attr.topColorIndex = cols;
        attr.topImage = schemes;
        StyleUtil.setCellStyleInSheet(this.sheet, context, ur, col, attr);
        //单元格间距为0时，同步相邻单元格的对应边框
        if (root.getLayoutState().getSpacing() == 0) {
            // When this layout is not its parent's first child, the cells one column before,
            // across rows ur to dr, receive the same values as their bottom side. The write goes
            // to the neighbour's start column, so a merged neighbour is updated at its anchor. For
            // example, rows 1 to 2 at column 3 visit (1, 2) and (2, 2).
            if (this.layout.getIndex() != 0) {
                col -= 1;
                PageLayout loop;
                for (int i = ur; i <= dr; i++) {
                    loop = root.getCellAt(i, col);
                    if (loop != null) {
                        int cellCol = loop.getCellRange().getStartCol();
                        attr = StyleUtil.getCellStyleCopyInSheet(this.context, i, cellCol);
                        attr.hasBottom = bg != -1;
                        attr.bottomType = bg;
                        attr.bottomColor = backColor;
                        attr.bottomWidth = bt;
                        attr.bottomColorIndex = cols;
                        attr.bottomImage = schemes;
                        StyleUtil.setCellStyleInSheet(this.sheet, context, i, cellCol, attr);
                    }
                }
            }
        }

    }

    /**
     * Clears the top side on every row from start to end at the start column. Then, when spacing
     * is 0 and the layout is not first, it clears the bottom side of the same rows one column
     * before. Unlike applyBackground, it writes by raw column rather than by the neighbour's start
     * column.
     */
    @Override
    public void clearBackground() {
        ShapeNode root = (ShapeNode) this.layout.getParent().getParent();
        CellRange cr = this.layout.getCellRange();
        int ur = cr.getStartRow();
        int dr = cr.getEndRow();
        int col = cr.getStartCol();

        app.sheet.style.CellStyle attr;
        for (int i = ur; i <= dr; i++) {
            attr = StyleUtil.getCellStyleCopyInSheet(this.context, i, col);
            if (attr != null) {
                attr.hasTop = false;
                attr.topType = -1;
                StyleUtil.setCellStyleInSheet(this.sheet, context, i, col, attr);
            }
        }
        if (root.getLayoutState().getSpacing() == 0) {
            if (this.layout.getIndex() != 0) {
                col -= 1;
                for (int i = ur; i <= dr; i++) {
                    attr = StyleUtil.getCellStyleCopyInSheet(this.context, i, col);
                    if (attr != null) {
                        attr.hasBottom = false;
                        attr.bottomType = -1;
                    }
                    StyleUtil.setCellStyleInSheet(this.sheet, context, i, col, attr);
                }

            }
        }
    }

    /**
     * Writes info's bottom side to the anchor and, for ranges wider than one column, to the cell
     * at the start row and end column, matching where buildRenderInfo reads a merged bottom. A
     * type of -1 clears the flag but keeps the other values.
     */
    @Override
    public void applyBottomBorder(CellStyle info) {
        int type = info.bottomType;
        Color color = info.bottomColor;
        float border = info.bottomWidth;
        int colstyle = info.bottomColorIndex;
        ColorScheme schemes = info.bottomScheme;
        ShapeNode root = (ShapeNode) this.layout.getParent().getParent();
        CellRange cr = this.layout.getCellRange();
        int ur = cr.getStartRow();
        int dr = cr.getEndRow();
        int col = cr.getStartCol();
        int ocol = cr.getEndCol();

        app.sheet.style.CellStyle attr;
        //merge单元格边框
        if (cr.getColumnCount() > 1) {
            attr = StyleUtil.getCellStyleCopyInSheet(this.context, ur, ocol);
            attr.hasBottom = type != -1;
            attr.bottomType = type;
            attr.bottomColor = color;
            attr.bottomWidth = border;
            attr.bottomColorIndex = colstyle;
            attr.bottomImage = schemes;
            StyleUtil.setCellStyleInSheet(this.sheet, context, ur, ocol, attr);
        }
        attr = this.copyCellAttr();
        attr.hasBottom = type != -1;
        attr.bottomType = type;
        attr.bottomColor = color;
        attr.bottomWidth = border;
        attr.bottomColorIndex = colstyle;
        attr.bottomImage = schemes;
        StyleUtil.setCellStyleInSheet(this.sheet, context, ur, col, attr);

        // With zero spacing and a layout that is not last, the cells one column past the end
        // column, across the range's rows, get the same values as their top side, written at each
        // neighbour's start column.
        if (root.getLayoutState().getSpacing() == 0) {
            if (!this.layout.isLast()) {
                ocol += 1;
                PageLayout loop;
                for (int i = ur; i <= dr; i++) {
                    loop = root.getCellAt(i, ocol);
                    if (loop != null) {
                        int cellCol = loop.getCellRange().getStartCol();
                        attr = StyleUtil.getCellStyleCopyInSheet(this.context, i, cellCol);
                        attr.hasTop = type != -1;
                        attr.topType = type;
                        attr.topColor = color;
                        attr.topWidth = border;
                        attr.topColorIndex = colstyle;
                        attr.topImage = schemes;
                        StyleUtil.setCellStyleInSheet(this.sheet, context, i, cellCol, attr);
                    }
                }
            }
        }
    }

    /**
     * Clears the bottom side at the end column on every row of the range, then the top side one
     * column further when spacing is 0 and the layout is not last. The anchor's own bottom is
     * cleared here only when the start and end columns coincide.
     */
    @Override
    public void clearBottomBorder() {
        ShapeNode root = (ShapeNode) this.layout.getParent().getParent();
        CellRange cr = this.layout.getCellRange();
        int ur = cr.getStartRow();
        int dr = cr.getEndRow();
        int col = cr.getEndCol();

        app.sheet.style.CellStyle attr;
        for (int i = ur; i <= dr; i++) {
            attr = StyleUtil.getCellStyleCopyInSheet(this.context, i, col);
            if (attr != null) {
                attr.hasBottom = false;
                attr.bottomType = -1;
                StyleUtil.setCellStyleInSheet(this.sheet, context, i, col, attr);
            }
        }

        if (root.getLayoutState().getSpacing() == 0) {
            if (!this.layout.isLast()) {
                col += 1;
                for (int i = ur; i <= dr; i++) {
                    attr = StyleUtil.getCellStyleCopyInSheet(this.context, i, col);
                    if (attr != null) {
                        attr.hasTop = false;
                        attr.topType = -1;
                        StyleUtil.setCellStyleInSheet(this.sheet, context, i, col, attr);
                    }
                }
            }
        }
    }

    /**
     * Writes info's left side to the anchor only; no second cell is written for a taller range.
     * With zero spacing and a start row above 0, each cell on the row above whose range lies
     * within this range's columns gets the value as its right side, at the neighbour's anchor.
     */
    @Override
    public void applyLeftBorder(CellStyle info) {
        int type = info.leftType;
        Color color = info.leftColor;
        float border = info.leftWidth;
        int colstyle = info.leftColorIndex;
        ColorScheme schemes = info.leftScheme;
        ShapeNode root = (ShapeNode) this.layout.getParent().getParent();
        CellRange cr = this.layout.getCellRange();
        int ur = cr.getStartRow();
        int col = cr.getStartCol();

        app.sheet.style.CellStyle attr;
        attr = StyleUtil.getCellStyleCopyInSheet(this.context, ur, col);
        attr.hasLeft = type != -1;
        attr.leftType = type;
        attr.leftColor = color;
        attr.leftWidth = border;
        attr.leftColorIndex = colstyle;
        attr.leftImage = schemes;
        StyleUtil.setCellStyleInSheet(this.sheet, context, ur, col, attr);

        if (root.getLayoutState().getSpacing() == 0) {
            if (ur != 0) {
                ur -= 1;
                PageLayout loop;
                CellRange cellRanage;
                for (int i = col; i <= cr.getEndCol(); i++) {
                    loop = root.getCellAt(ur, i);
                    if (loop != null) {
                        cellRanage = loop.getCellRange();
                        //只处理完全落在当前区域内的相邻单元格
                        if (cellRanage.getStartCol() >= cr.getStartCol() && cellRanage.getEndCol() <= cr.getEndCol()) {
                            // For example, with columns 2 to 4, a neighbour spanning 3 to 4 is
                            // written, while one spanning 1 to 2 is skipped because its start
                            // column 1 is before 2.
                            attr = StyleUtil.getCellStyleCopyInSheet(this.context, cellRanage.getStartRow(), cellRanage.getStartCol());
                            attr.hasRight = type != -1;
                            attr.rightType = type;
                            attr.rightColor = color;
                            attr.rightWidth = border;
                            attr.rightColorIndex = colstyle;
                            attr.rightImage = schemes;
                            StyleUtil.setCellStyleInSheet(this.sheet, context, cellRanage.getStartRow(), cellRanage.getStartCol(), attr);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the left side of every cell on the start row across the range's columns. When spacing
     * is 0 and the start row is not 0, it then clears the right side of the same columns on the
     * row above, without the containment check that applyLeftBorder uses.
     */
    @Override
    public void clearLeftBorder() {
        ShapeNode root = (ShapeNode) this.layout.getParent().getParent();
        CellRange cr = this.layout.getCellRange();
        int ur = cr.getStartRow();
        int col = cr.getStartCol();

        app.sheet.style.CellStyle attr;

        for (int i = col; i <= cr.getEndCol(); i++) {
            attr = StyleUtil.getCellStyleCopyInSheet(this.context, ur, i);
            if (attr != null) {
                attr.hasLeft = false;
                attr.leftType = -1;
                StyleUtil.setCellStyleInSheet(this.sheet, context, ur, i, attr);
            }
        }

        if (root.getLayoutState().getSpacing() == 0) {
            if (ur != 0) {
                ur -= 1;
                for (int i = col; i <= cr.getEndCol(); i++) {
                    attr = StyleUtil.getCellStyleCopyInSheet(this.context, ur, i);

                    if (attr != null) {
                        attr.hasRight = false;
                        attr.rightType = -1;
                        StyleUtil.setCellStyleInSheet(this.sheet, context, ur, i, attr);
                    }
                }
            }
        }
    }

    /**
     * Writes info's right side to the anchor and, for ranges taller than one row, to the cell at
     * the end row and start column, where buildRenderInfo reads a merged right side. With zero
     * spacing and an end row before the root's last row, the row below gets it as its left side
     * for columns whose neighbours lie within the range. That write goes to (end row plus one,
     * column), not to the neighbour's anchor.
     */
    @Override
    public void applyRightBorder(CellStyle info) {
        int type = info.rightType;
        Color color = info.rightColor;
        float border = info.rightWidth;
        int colstyle = info.rightColorIndex;
        ColorScheme schemes = info.rightScheme;
        ShapeNode root = (ShapeNode) this.layout.getParent().getParent();
        CellRange cr = this.layout.getCellRange();
        int ur = cr.getStartRow();
        int dr = cr.getEndRow();
        int col = cr.getStartCol();

        app.sheet.style.CellStyle attr;

        if (cr.getRowCount() > 1) {
            attr = StyleUtil.getCellStyleCopyInSheet(this.context, dr, col);
            attr.hasRight = type != -1;
            attr.rightType = type;
            attr.rightColor = color;
            attr.rightWidth = border;
            attr.rightColorIndex = colstyle;
            attr.rightImage = schemes;
            StyleUtil.setCellStyleInSheet(this.sheet, context, dr, col, attr);
        }
        attr = this.copyCellAttr();
        attr.hasRight = type != -1;
        attr.rightType = type;
        attr.rightColor = color;
        attr.rightWidth = border;
        attr.rightColorIndex = colstyle;
        attr.rightImage = schemes;
        StyleUtil.setCellStyleInSheet(this.sheet, context, ur, col, attr);

        if (root.getLayoutState().getSpacing() == 0) {
            if (dr != root.getLastRow()) {
                dr += 1;
                PageLayout loop;
                CellRange cellRange;
                for (int i = col; i <= cr.getEndCol(); i++) {
                    loop = root.getCellAt(dr, i);
                    if (loop != null) {
                        cellRange = loop.getCellRange();
                        if (cellRange.getStartCol() >= cr.getStartCol() && cellRange.getEndCol() <= cr.getEndCol()) {
                            attr = StyleUtil.getCellStyleCopyInSheet(this.context, dr, i);
                            attr.hasLeft = type != -1;
                            attr.leftType = type;
                            attr.leftColor = color;
                            attr.leftWidth = border;
                            attr.leftColorIndex = colstyle;
                            attr.leftImage = schemes;
                            StyleUtil.setCellStyleInSheet(this.sheet, context, dr, i, attr);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the right side across the range's columns on the end row. When spacing is 0 and the
     * end row is not the root's last row, it then clears the left side on the row below.
     */
    @Override
    public void clearRightBorder() {
        ShapeNode root = (ShapeNode) this.layout.getParent().getParent();
        CellRange cr = this.layout.getCellRange();
        int dr = cr.getEndRow();
        int col = cr.getStartCol();

        app.sheet.style.CellStyle attr;
        for (int i = col; i <= cr.getEndCol(); i++) {
            attr = StyleUtil.getCellStyleCopyInSheet(this.context, dr, i);
            if (attr != null) {
                attr.hasRight = false;
                attr.rightType = -1;
                StyleUtil.setCellStyleInSheet(this.sheet, context, dr, i, attr);
            }
        }

        if (root.getLayoutState().getSpacing() == 0) {
            if (dr != root.getLastRow()) {
                dr += 1;
                for (int i = col; i <= cr.getEndCol(); i++) {
                    attr = StyleUtil.getCellStyleCopyInSheet(this.context, dr, i);

                    if (attr != null) {
                        attr.hasLeft = false;
                        attr.leftType = -1;
                        StyleUtil.setCellStyleInSheet(this.sheet, context, dr, i, attr);
                    }
                }
            }
        }
    }

    /**
     * Writes only info's diagonal side to this cell. A diagonal type of -1 clears hasDiagonal, but
     * the other diagonal fields are still copied.
     */
    @Override
    public void setBorderInfo(CellStyle info) {
        app.sheet.style.CellStyle attr = this.copyCellAttr();
        attr.hasDiagonal = info.diagonalType != -1;
        attr.diagonalType = info.diagonalType;
        attr.diagonalColor = info.diagonalColor;
        attr.diagonalWidth = info.diagonalWidth;
        attr.diagonalColorIndex = info.diagonalColorIndex;
        attr.diagonalScheme = info.diagonalScheme;
        StyleUtil.setCellStyleInSheet(this.sheet, this.context, this.getRow(), this.getCol(), attr);
    }

    /**
     * Clears only the diagonal, as the counterpart of setBorderInfo; the four sides are untouched.
     */
    @Override
    public void clearBorder() {
        app.sheet.style.CellStyle attr = this.copyCellAttr();
        if (attr != null) {
            attr.hasDiagonal = false;
            attr.diagonalType = -1;
            StyleUtil.setCellStyleInSheet(this.sheet, this.context, this.getRow(), this.getCol(), attr);
        }
    }

    /**
     * Writes only the anti-diagonal side, handled the same way as setBorderInfo handles the
     * diagonal.
     */
    @Override
    public void setShadow(CellStyle info) {
        app.sheet.style.CellStyle attr = this.copyCellAttr();
        attr.hasAntiDiagonal = info.antiDiagonalType != -1;
        attr.antiDiagonalType = info.antiDiagonalType;
        attr.antiDiagonalColor = info.antiDiagonalColor;
        attr.antiDiagonalWidth = info.antiDiagonalWidth;
        attr.antiDiagonalColorIndex = info.antiDiagonalColorIndex;
        attr.antiDiagonalScheme = info.antiDiagonalScheme;
        StyleUtil.setCellStyleInSheet(this.sheet, this.context, this.getRow(), this.getCol(), attr);
    }

    /**
     * Counterpart of setShadow: it drops hasAntiDiagonal and sets the anti-diagonal type to -1,
     * leaving all other sides as stored.
     */
    @Override
    public void clearShadow() {
        app.sheet.style.CellStyle attr = this.copyCellAttr();
        if (attr != null) {
            attr.hasAntiDiagonal = false;
            attr.antiDiagonalType = -1;
            StyleUtil.setCellStyleInSheet(this.sheet, this.context, this.getRow(), this.getCol(), attr);
        }
    }

    /**
     * Combines applyAll with the zero-spacing neighbour mirroring of the four side setters: top
     * goes to the previous column's bottom, bottom to the next column's top, left to the row
     * above's right, and right to the row below's left. Sides at -1 are written to neighbours as
     * cleared, whereas applyAll skips them on this range.
     */
    @Override
    public void applyFormatSpan(CellStyle pkg) {
        applyAll(pkg);
        ShapeNode root = (ShapeNode) this.layout.getParent().getParent();
        CellRange cr = this.layout.getCellRange();
        int ur = cr.getStartRow();
        int dr = cr.getEndRow();
        int col = cr.getStartCol();
        int ocol = cr.getEndCol();

        app.sheet.style.CellStyle attr;
        CellRange cellRanage;
        PageLayout loop;
        //单元格间距为0时，同步四周相邻单元格的对应边框
        if (root.getLayoutState().getSpacing() == 0) {
            if (this.layout.getIndex() != 0) {
                int prevCol = col - 1;
                for (int i = ur; i <= dr; i++) {
                    loop = root.getCellAt(i, prevCol);
                    if (loop != null) {
                        int cellCol = loop.getCellRange().getStartCol();
                        attr = StyleUtil.getCellStyleCopyInSheet(this.context, i, cellCol);
                        attr.hasBottom = pkg.topType != -1;
                        attr.bottomType = pkg.topType;
                        attr.bottomColor = pkg.topColor;
                        attr.bottomWidth = pkg.topWidth;
                        attr.bottomColorIndex = pkg.topColorIndex;
                        attr.bottomImage = pkg.topScheme;
                        StyleUtil.setCellStyleInSheet(this.sheet, context, i, cellCol, attr);
                    }
                }
            }
            if (!this.layout.isLast()) {
                int nextCol = ocol + 1;
                for (int i = ur; i <= dr; i++) {
                    loop = root.getCellAt(i, nextCol);
                    if (loop != null) {
                        int cellCol = loop.getCellRange().getStartCol();
                        attr = StyleUtil.getCellStyleCopyInSheet(this.context, i, cellCol);
                        attr.hasTop = pkg.bottomType != -1;
                        attr.topType = pkg.bottomType;
                        attr.topColor = pkg.bottomColor;
                        attr.topWidth = pkg.bottomWidth;
                        attr.topColorIndex = pkg.bottomColorIndex;
                        attr.topImage = pkg.bottomScheme;
                        StyleUtil.setCellStyleInSheet(this.sheet, context, i, cellCol, attr);
                    }
                }
            }

            // The two column loops above must run before ur is decremented here, because they walk
            // rows ur to dr of the range itself. Moving this block earlier would shift them up one
            // row.
            if (ur != 0) {
                ur -= 1;
                for (int i = col; i <= ocol; i++) {
                    loop = root.getCellAt(ur, i);
                    if (loop != null) {
                        cellRanage = loop.getCellRange();
                        if (cellRanage.getStartCol() >= cr.getStartCol() && cellRanage.getEndCol() <= cr.getEndCol()) {
                            attr = StyleUtil.getCellStyleCopyInSheet(this.context, cellRanage.getStartRow(), cellRanage.getStartCol());
                            attr.hasRight = pkg.leftType != -1;
                            attr.rightType = pkg.leftType;
                            attr.rightColor = pkg.leftColor;
                            attr.rightWidth = pkg.leftWidth;
                            attr.rightColorIndex = pkg.leftColorIndex;
                            attr.rightImage = pkg.leftScheme;
                            StyleUtil.setCellStyleInSheet(this.sheet, context, cellRanage.getStartRow(), cellRanage.getStartCol(), attr);
                        }
                    }
                }
            }
            // dr is advanced only for this last loop. As in applyRightBorder, the write goes to
            // (dr, i), while the row-above case writes to the neighbour's anchor.
            if (dr != root.getLastRow()) {
                dr += 1;
                for (int i = col; i <= ocol; i++) {
                    loop = root.getCellAt(dr, i);
                    if (loop != null) {
                        cellRanage = loop.getCellRange();
                        if (cellRanage.getStartCol() >= cr.getStartCol() && cellRanage.getEndCol() <= cr.getEndCol()) {
                            attr = StyleUtil.getCellStyleCopyInSheet(this.context, dr, i);
                            attr.hasLeft = pkg.rightType != -1;
                            attr.leftType = pkg.rightType;
                            attr.leftColor = pkg.rightColor;
                            attr.leftWidth = pkg.rightWidth;
                            attr.leftColorIndex = pkg.rightColorIndex;
                            attr.leftImage = pkg.rightScheme;
                            StyleUtil.setCellStyleInSheet(this.sheet, context, dr, i, attr);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the number with hasSectionNo set. copyCellAttr already supplies a new style when the
     * cell has none, so the null branch does not change the result.
     */
    @Override
    public void setSectionNo(int sectionNo) {
        app.sheet.style.CellStyle attr = this.copyCellAttr();
        if(attr == null){
            attr = new app.sheet.style.CellStyle(this.context);
        }
        attr.hasSectionNo = true;
        attr.sectionNo = sectionNo;
        StyleUtil.setCellStyleInSheet(this.sheet, this.context, this.getRow(), this.getCol(), attr);
    }

    /**
     * The last cell always reports 0. Otherwise the lookup takes the cell's own number first. When
     * the cell has a style, it next takes the value at key 19 of the attribute-table record for
     * the cell's styleIndex, if DoorsUtil.isValid accepts it. Then comes the row style's number,
     * then 0.
     */
    @Override
    public int getSectionNo() {
        if(this.layout.isLast()){
            return 0;
        }else{
            app.sheet.style.CellStyle attr = this.getCellAttr();
            if(attr != null && attr.hasSectionNo){
                return attr.sectionNo;
            }
            //单元格未设置时，取所用样式中的编号
            if(attr != null && !attr.hasSectionNo && attr.hasStyle){
                short[] record = this.context.getDocument().getAttrTable().getRecord(268435484, attr.styleIndex);
                if(DoorsUtil.isValid(DoorsUtil.getValue(record, 19))){
                    return DoorsUtil.getValue(record, 19);
                }
            }
            if(attr != null && attr.hasSectionNo){
                return attr.sectionNo;
            }

            // The row style is looked up through the inherited row field and StyleUtil.getRowStyle
            // rather than through getRow.
            CellStyle2 csDef = StyleUtil.getRowStyle(this.sheet,this.row);
            if (csDef != null && csDef.hasSectionNo) {
                return csDef.sectionNo;
            }else{
                return 0;
            }
        }
    }

    /**
     * Builds a table-style record in attrs from item and points this cell's styleIndex at it. The
     * records nest from the inside out: the four border values, added to attrs, become one entry
     * of the outer record, and the fill is another. The existing font record at item.getFontIndex
     * is re-added under another type and its address is wrapped into a new font record. The outer
     * record's address is addr.
     */
    public void applyAttributes(AttrTable attrs, StyleResult item) {
        // The getBorder indexes map to sides as 0 top, 1 bottom, 2 left and 3 right, as the
        // placeholder checks below show. Each DoorsUtil.setValue result is threaded into the next
        // call, so the chain must keep the returned array.
        short[] border = DoorsUtil.setValue(null, 53, item.getBorder(0), false);
        border = DoorsUtil.setValue(border, 54, item.getBorder(1), false);
        border = DoorsUtil.setValue(border, 52, item.getBorder(2), false);
        border = DoorsUtil.setValue(border, 55, item.getBorder(3), false);
        short[] t = DoorsUtil.setValue(null, 18, attrs.addAttrs(border, 268435478), false);
        t = DoorsUtil.setValue(t, 9, item.getFill(), false);
        short[] font = DoorsUtil.setValue(null, 195, attrs.addAttrs(attrs.getAttrs(268435479, item.getFontIndex()), 268435531), false);
        t = DoorsUtil.setValue(t, 19, attrs.addAttrs(font, 268435479), false);
        int addr = attrs.addAttrs(t, 268435484);

        // Only hasStyle and styleIndex change on the cell's copy. The border values live in the
        // referenced style, which buildRenderInfo reads through rcs.
        app.sheet.style.CellStyle attr = this.copyCellAttr();
        attr.hasStyle = true;
        StyleRecordAdapter stab = StyleUtil.getStyleTable(this.context);
        // The style stored at addr is cloned, so the placeholder sides below change only this copy
        // before it is passed to countStyle.
        app.sheet.style.CellStyle targetRecord = (app.sheet.style.CellStyle) stab.getCellStyle(addr).clone();
        //边框为-1时写入占位边框
        if (item.getBorder(0) == -1) {
            // A border value of -1 becomes a set side with type -2, no color, width 0.5 and color
            // index -1. Because -2 differs from the -1 that marks an unset side, buildRenderInfo
            // takes it from rcs as present instead of using its black default, whenever the cell
            // itself does not set that side.
            targetRecord.hasTop = true;
            targetRecord.topType = -2;
            targetRecord.topColor = null;
            targetRecord.topWidth = 0.5f;
            targetRecord.topColorIndex = -1;
            targetRecord.topImage = null;
        }
        if (item.getBorder(1) == -1) {
            targetRecord.hasBottom = true;
            targetRecord.bottomType = -2;
            targetRecord.bottomColor = null;
            targetRecord.bottomWidth = 0.5f;
            targetRecord.bottomColorIndex = -1;
            targetRecord.bottomImage = null;
        }
        if (item.getBorder(2) == -1) {
            targetRecord.hasLeft = true;
            targetRecord.leftType = -2;
            targetRecord.leftColor = null;
            targetRecord.leftWidth = 0.5f;
            targetRecord.leftColorIndex = -1;
            targetRecord.leftImage = null;
        }
        if (item.getBorder(3) == -1) {
            targetRecord.hasRight = true;
            targetRecord.rightType = -2;
            targetRecord.rightColor = null;
            targetRecord.rightWidth = 0.5f;
            targetRecord.rightColorIndex = -1;
            targetRecord.rightImage = null;
        }
        // countStyle receives the finished record, and its result becomes the cell's styleIndex.
        // getSectionNo and buildRenderInfo later use that index to reach this style.
        attr.styleIndex = stab.countStyle(targetRecord);
        StyleUtil.setCellStyleInSheet(this.sheet,this.context, this.getRow(), this.getCol(), attr);
    }
}
