package emo.chart.control;
import game.commonkit.CommonKit;
import emo.commonkit.font.CompositeFontMetrics;
import emo.ebeans.UIConstants;

import app.doc.util.EditorHelper;
import app.text.run.FillStyle;
import app.chart.axis.ValueAxis;
import app.chart.data.BorderEditor;
import chart.render.ChartColors;
import chart.render.Range2;
import chart.render.TextLabel;
import app.numfmt.NumberFormatter;
import app.format2.CellStyle2;
import app.ui.control.CheckableElement;
import app.ui.control.TickMarkElement;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Vector;

public class AxisDescriptor implements CheckableElement, TickMarkElement {
    private int originX;
    public int mode;
    public int gap2;
    protected int extent = 1;
    protected boolean enabled4;
    private boolean dirty;
    private double baseValue;
    private double majorStep;
    private boolean inverted = true;
    private int defaultFontSize = 14;
    private boolean labelsShown = true;
    private boolean ticksShown = true;
    protected boolean selected;
    private int alignment = 1;
    private int direction = 3;
    public int count3;
    public int tickSize = 8;
    private double maxValue;
    private double minValue;
    public double currentValue;
    private double accumulated;
    public AxisDescriptor parent;
    public AxisDescriptor linkedAxis;
    public Vector items = new Vector();
    private Range2 bounds;
    public ChartControl chart;
    private int fontHandle;
    private String label;
    private int stepCount = 1;
    private double limit;
    private double gap;
    protected byte[][] gridMask;
    private byte[] hiddenRows;
    boolean customText;
    private boolean dirty2 = false;

    // Compares the label area of this axis with the one of the axis it is laid out against.
    private boolean isLabelAreaClear() {
        AxisDescriptor categoryAxis = this.chart.getAuxHandles().getCategoryAxis(0);
        // Gives false when the category axis is suppressed or reversed, or when either text
        // rectangle is missing.
        if (!categoryAxis.isSuppressed() && !categoryAxis.isReversed()) {
            AxisDescriptor valueAxis = this.chart.getAuxHandles().getValueAxis(0);
            AxisDescriptor crossAxis = null;
            // In mode 2 a matching mirror state picks the category axis and a differing one the
            // value axis; mode 3 picks the other way round. Other modes find no cross axis and
            // give false.
            if (this.mode == 2) {
                if (categoryAxis.isMirrored() && isMirrored() || !categoryAxis.isMirrored() && !isMirrored()) {
                    crossAxis = categoryAxis;
                } else if (!categoryAxis.isMirrored() && isMirrored() || categoryAxis.isMirrored() && !isMirrored()) {
                    crossAxis = valueAxis;
                }
            } else if (this.mode == 3) {
                if (valueAxis.isMirrored() && isMirrored() || !valueAxis.isMirrored() && !isMirrored()) {
                    crossAxis = valueAxis;
                } else if (!valueAxis.isMirrored() && isMirrored() || valueAxis.isMirrored() && !isMirrored()) {
                    crossAxis = categoryAxis;
                }
            }
            if (crossAxis != null && crossAxis.isVisible()) {
                Rectangle crossBounds = crossAxis.getTextBounds();
                if (crossBounds == null) {
                    return false;
                }
                int x = crossBounds.x;
                int y = crossBounds.y;
                int width = crossBounds.width;
                int height = crossBounds.height;
                Rectangle ownBounds = getTextBounds();
                if (ownBounds == null) {
                    return false;
                }
                return isRectClear(x, y, width, height, ownBounds.x, ownBounds.y, ownBounds.width, ownBounds.height);
            }
            return false;
        }
        return false;
    }

    public String formatValue() {
        // Mode 1 formats its minimum value; other modes format the parsed value.
        double value = getMode() == 1 ? getMinValue() : parseValue();
        // The 1904 date setting is read from the sheet on every call, so the text follows the
        // book's current date system.
        this.dirty2 = this.chart.document.getSheet().getBook().getSettings().isDate1904(this.chart.document.getSheet());
        return NumberFormatter.format(this.fontHandle, value, this.label, NumberFormatter.getDefaultSettings(), FillStyle.DEFAULT, 5000, this.dirty2).getText();
    }

    public String getLabelText() {
        String text;
        if (isMarked() && getMode() == 1) {
            // A marked mode 1 axis uses a percent format, with decimals only when extent is
            // positive.
            text = this.extent <= 0 ? "0%" : "0.00%";
        } else if (getMode() == 2) {
            text = getDateFormat();
        } else {
            // Other modes use the format code of the matching cell style, or null when none is
            // found.
            CellStyle2 style = BorderEditor.findFormat(this.chart.document, this.chart.chartIndex, this.mode == 1 || this.mode == 3, this.mode == 1 || this.mode == 0);
            if (style != null) {
                text = style.formatCode;
            } else {
                text = null;
            }
        }
        return text;
    }

    public int getLabelSize() {
        int size = 0;
        if (isMarked() && getMode() == 1) {
            size = 6;
        } else if (getMode() == 2) {
            size = 11;
        } else {
            // Size stays 0 when no cell range is found.
            CellStyle2 cellRange = BorderEditor.findCellRange(this.chart.document, this.chart.chartIndex, this.mode == 1 || this.mode == 3, this.mode == 1 || this.mode == 0 || this.mode == 4, -1, false, false, this.mode == 4);
            if (cellRange != null) {
                size = cellRange.formatType;
            }
        }
        return size;
    }

    protected Rectangle computeBounds() {
        // No bounds when there are no labels, or when the axis is locked and the attribute reads
        // 0.
        if (this.items == null || this.items.size() < 1 || (isLocked() && CommonKit.getElementAttribute(this.chart.document, this.chart.chartIndex, 196608, this.mode == 0 || this.mode == 1 ? 58 : 59, -460) == 0)) {
            return null;
        }
        // The result is the shared ChartColors.sharedRect, which containsPoint also overwrites, so
        // its values hold only until the next such use.
        Rectangle rectangle = ChartColors.sharedRect;
        TextLabel textLabel = (TextLabel) this.items.get(0);
        int x = textLabel.getX();
        int y = textLabel.getY();
        int x2 = textLabel.getX() + textLabel.getWidth();
        int y2 = textLabel.getY() + textLabel.getHeight();
        int size = this.items.size();
        for (int i = 1; i < size; i++) {
            TextLabel textLabel2 = (TextLabel) this.items.get(i);
            x = x < textLabel2.getX() ? x : textLabel2.getX();
            y = y < textLabel2.getY() ? y : textLabel2.getY();
            x2 = x2 > textLabel2.getX() + textLabel2.getWidth() ? x2 : textLabel2.getX() + textLabel2.getWidth();
            y2 = y2 > textLabel2.getY() + textLabel2.getHeight() ? y2 : textLabel2.getY() + textLabel2.getHeight();
        }
        rectangle.setBounds(x, y, x2, y2);
        return rectangle;
    }

    private void layoutCells(String[][] fallbackTexts, String[][] texts) {
        CompositeFontMetrics metrics = ChartColors.getFontMetrics(getPixelSize(true), this.chart.document);
        int widthPixels = this.chart.getWidthPixels();
        int heightPixels = this.chart.getHeightPixels();
        // Reversed axes put all levels on one line per column, with a step of 1.
        if (isReversed()) {
            this.stepCount = 1;
            this.majorStep = 1.0d;
            layoutColumns(fallbackTexts, texts);
            return;
        }
        // Without several text rows, one label is built per major step.
        if (!isMultiLine()) {
            layoutRows(fallbackTexts, texts);
            return;
        }
        // The grid layout places one label per cell, so the step is fixed at 1.
        this.stepCount = 1;
        this.majorStep = 1.0d;
        int rowCount = texts.length;
        int firstRowLength = texts[0].length;
        // columnCount comes from maxValue alone; each row of texts is read only up to its own
        // length.
        int columnCount = ((int) this.maxValue) + 1;
        int[][] spans = new int[rowCount][columnCount];
        this.gridMask = new byte[rowCount][columnCount];
        this.hiddenRows = new byte[rowCount];
        TextLabel textLabel = null;
        // Levels are walked from the last row up, so spans[row + 1] is already filled when a row
        // caps its own span by it.
        for (int row = rowCount - 1; row >= 0; row--) {
            if (texts[row] != null) {
                boolean hidden = false;
                // Each level takes the font height plus half the tick size plus gap2: with height
                // 12, tickSize 8 and gap2 2, row 2 ends at (12 + 4 + 2) * 2 + 12 = 48 pixels.
                int rowBottom = (metrics.getHeight() + (this.tickSize / 2) + this.gap2) * row + metrics.getHeight();
                // rows that do not fit into the chart are not laid out
                switch (this.direction) {
                    case 1:
                    case 3:
                        if (rowBottom > heightPixels) {
                            hidden = true;
                            this.hiddenRows[row] = 1;
                        }
                        break;
                    default:
                        if (rowBottom > widthPixels) {
                            hidden = true;
                            this.hiddenRows[row] = 1;
                        }
                        break;
                }
                int rowLength = texts[row].length;
                for (int column = 0; column < columnCount; column++) {
                    if (column < rowLength) {
                        String text = texts[row][column];
                        if (text == null && fallbackTexts[row].length > column) {
                            text = fallbackTexts[row][column];
                        }
                        if (row > 0) {
                            // number of columns this label spans, limited by the span of the level below
                            int span = 1;
                            // Only the last level, or a cell whose level below spans more than one
                            // column, may widen; everywhere else the span stays 1.
                            if ((row < rowCount - 1 && spans[row + 1][column] > 1) || row == rowCount - 1) {
                                for (int next = column + 1; next < columnCount && next < rowLength; next++) {
                                    String nextText = texts[row][next];
                                    if (nextText == null && fallbackTexts[row].length > next) {
                                        nextText = fallbackTexts[row][next];
                                    }
                                    if (nextText != null && nextText.length() != 0) {
                                        // The first non-empty cell ends the span, so the span
                                        // counts this cell plus the empty cells right after it.
                                        next = columnCount;
                                    } else {
                                        span++;
                                    }
                                }
                                if (row < rowCount - 1) {
                                    span = span > spans[row + 1][column] ? spans[row + 1][column] : span;
                                }
                            }
                            spans[row][column] = span;
                            if (!hidden) {
                                textLabel = new TextLabel();
                                if (span == 1) {
                                    textLabel.setAngle(column);
                                } else {
                                    // The label sits at the middle of its span: column 0 with span
                                    // 3 gives 0 + 1.5 - 0.5 = 1.0, the centre of columns 0 to 2.
                                    textLabel.setAngle(column + (span / 2.0d) - 0.5d);
                                }
                            }
                            // A cell is marked in gridMask only when it and every cell below it in
                            // the same column are empty; paintTicks2 counts these marks from the
                            // last row to shorten ticks.
                            if ((text == null || text.length() == 0) && column > 0) {
                                boolean found = false;
                                for (int lower = row; lower < rowCount; lower++) {
                                    String lowerText = texts[lower][column];
                                    if (lowerText != null && lowerText.length() > 0) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    this.gridMask[row][column] = 1;
                                }
                            }
                        } else if (!hidden) {
                            textLabel = new TextLabel();
                            textLabel.setAngle(column);
                        }
                        // textLabel keeps the previous label between iterations, so a label is
                        // added only when its own row is not hidden.
                        if (!hidden && textLabel != null) {
                            // Every label text ends with a line break; a null text is passed on
                            // unchanged.
                            if (text != null && !text.endsWith("\r") && !text.endsWith("\n")) {
                                text = text.concat("\n");
                            }
                            textLabel.setText(text);
                            textLabel.setOwner(this);
                            this.items.addElement(textLabel);
                        }
                    }
                }
            }
        }
    }

    private void layoutColumns(String[][] fallbackTexts, String[][] texts) {
        int rowCount = texts.length;
        int firstRowLength = texts[0].length;
        // columnCount is the smaller of the first row's length and (int) maxValue + 1: 10 texts
        // and maxValue 4.0 give 5 columns. Every row must hold at least that many entries.
        int columnCount = ((firstRowLength - 1) * 1) + 0 > ((int) this.maxValue) ? ((int) this.maxValue) + 1 : firstRowLength;
        int[][] sourceColumns = new int[rowCount][columnCount];
        for (int row = rowCount - 1; row >= 0; row--) {
            if (texts[row] != null) {
                int lastFilled = 0;
                for (int column = 0; column < columnCount; column++) {
                    String text = texts[row][column];
                    if (text == null && fallbackTexts[row].length > column) {
                        text = fallbackTexts[row][column];
                    }
                    if (row > 0) {
                        if (text == null || text.length() == 0) {
                            // In group rows an empty cell takes the last filled column to its
                            // left, so a header repeats across the columns it covers: ["A", "",
                            // "B"] maps to 0, 0, 2.
                            sourceColumns[row][column] = lastFilled;
                        } else {
                            lastFilled = column;
                            sourceColumns[row][column] = lastFilled;
                        }
                    } else {
                        sourceColumns[row][column] = column;
                    }
                }
            }
        }
        StringBuffer buffer = ChartColors.sharedBuffer;
        for (int column = 0; column < columnCount; column++) {
            buffer.setLength(0);
            // Levels are joined from the last row to the first with spaces, so rows ["x", "y"] and
            // ["A", ""] give "A x" and "A y".
            for (int row = rowCount - 1; row >= 0; row--) {
                int source = sourceColumns[row][column];
                if (texts[row][source] != null && texts[row][source].length() > 0) {
                    buffer.append(texts[row][source]);
                    if (row > 0) {
                        buffer.append(' ');
                    }
                }
            }
            TextLabel textLabel = new TextLabel();
            String text = buffer.toString();
            if (text != null && !text.endsWith("\r") && !text.endsWith("\n")) {
                text = text.concat("\n");
            }
            textLabel.setText(text);
            textLabel.setOwner(this);
            this.items.addElement(textLabel);
        }
    }


    protected int prepareData() {
        String[][] fallbackTexts = null;
        String[][] texts = null;
        // Clears what an earlier layout left, so countVisibleRows and paintTicks2 see no stale
        // grid.
        this.customText = false;
        this.gridMask = null;
        this.hiddenRows = null;
        if (this.mode == 0 || this.mode == 1) {
            fallbackTexts = this.chart.getTextTable();
            texts = this.chart.getTextTableAux();
        } else {
            fallbackTexts = this.chart.getTextTableAlt();
            texts = this.chart.getTextTableAux2();
        }
        // Mode 1 never gets multi-line labels; customText is set only when the text table has more
        // than one row. The result is always 0.
        if (fallbackTexts == null || texts == null || getMode() == 1) {
            return 0;
        }
        this.customText = texts.length > 1;
        return 0;
    }


    protected int countVisibleRows() {
        // Without a grid layout one row counts as visible; otherwise hidden rows are subtracted,
        // so 3 rows with one hidden give 2.
        if (this.hiddenRows == null) {
            return 1;
        }
        int length = this.hiddenRows.length;
        int visible = length;
        for (int i = 0; i < length; i++) {
            if (this.hiddenRows[i] == 1) {
                visible--;
            }
        }
        return visible;
    }


    public boolean isMultiLine() {
        return this.customText;
    }


    protected void paintTicks2(Graphics graphics, boolean forPrint, int color, float scaleX, float scaleY) {
        Graphics2D graphics2D = (Graphics2D) graphics;
        Stroke stroke = graphics2D.getStroke();
        float factor = 1.0f;
        boolean scaled = false;
        // When printing on a platform other than OS 1, the graphics may be scaled down by factor
        // while the line scales are raised by it, so positions stay put and only the stroke scale
        // changes.
        if (forPrint && UIConstants.OS != 1) {
            factor = 72.0f / EditorHelper.defaultSize[0];
            scaled = true;
        }
        int lineAttribute = CommonKit.getAttribute(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70);
        boolean rescale = ChartColors.needsScaling(this.chart.document, lineAttribute, scaled);
        float lineScaleX = scaleX;
        float lineScaleY = scaleY;
        if (rescale) {
            graphics2D.scale(1.0f / factor, 1.0f / factor);
            lineScaleX = scaleX * factor;
            lineScaleY = scaleY * factor;
        }
        int left = 0;
        int top = 0;
        int right = (this.chart.getX() < 0 ? 0 : this.chart.getX()) + this.chart.getWidthPixels();
        int bottom = (this.chart.getY() < 0 ? 0 : this.chart.getY()) + this.chart.getHeightPixels();
        int handleWidth = this.chart.getAuxHandles().getHandleWidth();
        int handleHeight = this.chart.getAuxHandles().getHandleHeight();
        int side = getSide();
        double minValue = this.minValue;
        // Side 1 starts ticks at the linked axis minimum and side 2 at its maximum, so linkedAxis
        // must be set for those sides.
        int origin = side == 1 ? this.linkedAxis.toPixel(this.linkedAxis.getMinValue()) : side == 2 ? this.linkedAxis.toPixel(this.linkedAxis.getMaxValue()) : getOriginPosition();
        int lineAttribute2 = CommonKit.getAttribute(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70);
        int lineStyle = CommonKit.getLineStyle(this.chart.document, this.chart.chartIndex);
        int lineWeight = CommonKit.getLineWeight(this.chart.document, this.chart.chartIndex);
        int lineKind = CommonKit.getStyleAttribute(this.chart.document, 268435487, lineAttribute2, -155);
        ChartColors.getFontMetrics(getPixelSize(true), this.chart.document);
        // gridMask is built only by the multi-line layout in layoutCells and is reset to null by
        // prepareData, so this method needs that layout to have run.
        int rowCount = this.gridMask.length;
        int columnCount = this.gridMask[0].length;
        int lastRow = rowCount - 1;
        for (int column = 0; column < columnCount; column++) {
            int emptyRows = 0;
            int offset = 0;
            // Counts the marked levels from the last row upward and stops at the first unmarked
            // one; row 0 is never counted.
            for (int row = rowCount - 1; row >= 1; row--) {
                if (this.gridMask[row][column] == 1) {
                    emptyRows++;
                } else {
                    row = 0;
                }
            }
            // Ticks sit at whole values from minValue, one per column; the local copy leaves the
            // field unchanged.
            int pixel = toPixel(minValue);
            minValue += 1.0d;
            // a tick between empty cells ends at the label of the first filled level
            if (emptyRows > 0 && this.items != null) {
                switch (this.direction) {
                    case 1:
                        // Labels were added level by level from the last row, columnCount per
                        // level, so a multiple of columnCount addresses the first label of a level
                        // when every level is full.
                        if (this.items.size() > (emptyRows - 1) * columnCount && this.items.get((emptyRows - 1) * columnCount) != null) {
                            offset = ((TextLabel) this.items.get((emptyRows - 1) * columnCount)).getHeight();
                        }
                        break;
                    case 3:
                        if (this.items.size() > emptyRows * columnCount && this.items.get(emptyRows * columnCount) != null) {
                            offset = ((TextLabel) this.items.get(emptyRows * columnCount)).getY();
                        }
                        break;
                    case 4:
                        if (this.items.size() > (emptyRows - 1) * columnCount && this.items.get((emptyRows - 1) * columnCount) != null) {
                            offset = ((TextLabel) this.items.get((emptyRows - 1) * columnCount)).getWidth();
                        }
                        break;
                    case 5:
                        if (this.items.size() > emptyRows * columnCount && this.items.get(emptyRows * columnCount) != null) {
                            offset = ((TextLabel) this.items.get(emptyRows * columnCount)).getX();
                        }
                        break;
                    default:
                        break;
                }
            }
            int end;
            switch (this.direction) {
                case 1:
                case 4:
                    // Directions 1 and 4 draw away from the origin in the positive direction, the
                    // others in the negative; the offset pulls the end back to the label of the
                    // first filled level.
                    end = ((origin + this.count3) + this.gap2) - offset;
                    break;
                default:
                    end = ((origin - this.count3) - this.gap2) + offset;
                    break;
            }
            if (isVertical()) {
                // An end past the chart edge, counting the handle size, is moved 3 pixels inside
                // it.
                if (end + handleWidth < left) {
                    end = left + 3;
                } else if (end + handleWidth > right) {
                    end = (right - 3) - handleWidth;
                }
                // A lineKind of exactly 1 draws nothing.
                if (lineKind < 1) {
                    ChartColors.drawLine(graphics, origin, pixel, end, pixel, lineScaleX, lineScaleY, color, lineStyle, lineWeight, 6);
                } else if (lineKind > 1) {
                    ChartColors.drawStyledLine(this.chart.document, lineAttribute2, graphics, origin, pixel, end, pixel, forPrint, color, lineScaleX, lineScaleY);
                }
            } else {
                if (end + handleHeight < top) {
                    end = top + 3;
                } else if (end + handleHeight > bottom) {
                    end = (bottom - 3) - handleHeight;
                }
                if (lineKind < 1) {
                    ChartColors.drawLine(graphics, pixel, origin, pixel, end, lineScaleX, lineScaleY, color, lineStyle, lineWeight, 6);
                } else if (lineKind > 1) {
                    ChartColors.drawStyledLine(this.chart.document, lineAttribute2, graphics, pixel, origin, pixel, end, forPrint, color, lineScaleX, lineScaleY);
                }
            }
        }
        double nextValue = minValue + 1.0d;
        // After the columns, one more full-length tick closes the last column at minValue +
        // columnCount.
        int lastPixel = toPixel(minValue);
        int lastEnd;
        switch (this.direction) {
            case 1:
            case 4:
                lastEnd = origin + this.count3 + this.gap2;
                break;
            default:
                lastEnd = (origin - this.count3) - this.gap2;
                break;
        }
        if (isVertical()) {
            if (lastEnd + handleWidth < left) {
                lastEnd = left + 3;
            } else if (lastEnd + handleWidth > right) {
                lastEnd = (right - 3) - handleWidth;
            }
            if (lineKind < 1) {
                ChartColors.drawLine(graphics, origin, lastPixel, lastEnd, lastPixel, lineScaleX, lineScaleY, color, lineStyle, lineWeight, 6);
            } else if (lineKind > 1) {
                ChartColors.drawStyledLine(this.chart.document, lineAttribute2, graphics, origin, lastPixel, lastEnd, lastPixel, forPrint, color, lineScaleX, lineScaleY);
            }
        } else {
            if (lastEnd + handleHeight < top) {
                lastEnd = top + 3;
            } else if (lastEnd + handleHeight > bottom) {
                lastEnd = (bottom - 3) - handleHeight;
            }
            if (lineKind < 1) {
                ChartColors.drawLine(graphics, lastPixel, origin, lastPixel, lastEnd, lineScaleX, lineScaleY, color, lineStyle, lineWeight, 6);
            } else if (lineKind > 1) {
                ChartColors.drawStyledLine(this.chart.document, lineAttribute2, graphics, lastPixel, origin, lastPixel, lastEnd, forPrint, color, lineScaleX, lineScaleY);
            }
        }
        // The scale is undone only when it was applied, leaving the caller's transform as it was;
        // the stroke is restored as well.
        if (rescale) {
            graphics2D.scale(factor, factor);
        }
        graphics2D.setStroke(stroke);
    }

    protected boolean hasOption() {
        return CommonKit.getAttributeValue(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -256) == 1;
    }


    public double getBaseLength() {
        int mode = getMode();
        // Modes 0 and 3 read attribute 29, mode 1 uses baseValue, and the rest use getStep2.
        return (mode == 0 || mode == 3) ? CommonKit.getAttributeValue(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -136) : mode == 1 ? this.baseValue : getStep2();
    }

    public double getStepLength() {
        int mode = getMode();
        // In modes 0 and 3 the step is a fifth of the base, so 10 gives 2; in mode 1, bit 3 of the
        // attribute selects baseValue / 5 over the stored value 138.
        return (mode == 0 || mode == 3) ? CommonKit.getAttributeValue(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -136) / 5.0d : mode == 1 ? ((CommonKit.getAttributeValue(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140) >> 3) & 1) == 1 ? this.baseValue / 5.0d : CommonKit.getDoubleAttribute(this.chart.document, this.chart.chartIndex, 131072, this.mode, 138) : getStep2();
    }

    private void layoutRows(String[][] fallbackTexts, String[][] texts) {
        int rowCount = texts.length;
        int firstRowLength = texts[0].length;
        // Same column limit as in layoutColumns: the smaller of the first row's length and (int)
        // maxValue + 1.
        int columnCount = ((firstRowLength - 1) * 1) + 0 > ((int) this.maxValue) ? ((int) this.maxValue) + 1 : firstRowLength;
        StringBuffer buffer = ChartColors.sharedBuffer;
        // The column advances by majorStep truncated to int, so majorStep must be at least 1.0 or
        // the loop never moves on.
        for (int column = 0; column < columnCount; column = (int) (column + this.majorStep)) {
            buffer.setLength(0);
            for (int row = 0; row < rowCount; row++) {
                // Empty cells are skipped; the others are stacked top row first, one per line.
                if (texts[row][column] != null && texts[row][column].length() > 0) {
                    buffer.append(texts[row][column]);
                    if (row < rowCount - 1) {
                        buffer.append('\n');
                    }
                }
            }
            TextLabel textLabel = new TextLabel();
            textLabel.setAngle(column);
            String text = buffer.toString();
            if (text != null && !text.endsWith("\r") && !text.endsWith("\n")) {
                text = text.concat("\n");
            }
            textLabel.setText(text);
            textLabel.setOwner(this);
            this.items.addElement(textLabel);
        }
    }


    protected boolean containsPoint(Point point) {
        float scale = this.chart.getScale();
        float rotationAngle = this.chart.getRotationAngle();
        int size = this.items.size();
        Rectangle rectangle = ChartColors.sharedRect;
        for (int i = 0; i < size; i++) {
            TextLabel textLabel = (TextLabel) this.items.elementAt(i);
            // Horizontal values are scaled by getScale and vertical ones by getRotationAngle; the
            // first label holding the point ends the search.
            rectangle.setBounds((int) (textLabel.getX() * scale), (int) (textLabel.getY() * rotationAngle), (int) (textLabel.getWidth() * scale), (int) (textLabel.getHeight() * rotationAngle));
            if (rectangle.contains(point)) {
                return true;
            }
        }
        return false;
    }

    public int getRowSpacing() {
        return this.originX;
    }

    public boolean isAtEnd() {
        // True when there is no range, the range is empty, or its end lies within one major step
        // of maxValue: with maxValue 10 and majorStep 2, any end above 8.
        return this.bounds == null || this.bounds.end == this.bounds.start || this.bounds.end > this.maxValue - this.majorStep;
    }

    @Override
    public boolean isChecked() {
        int fillMode = this.chart.getFillMode();
        // Mode 0 is checked at fill mode 6 and mode 1 at fill mode 5; other modes never are.
        return (this.mode == 0 && fillMode == 6) || (this.mode == 1 && fillMode == 5);
    }

    @Override
    public void setChecked(boolean checked) {
        // Checking writes the width for the mode (6 for mode 0, 5 for mode 1); unchecking writes
        // -1 for every mode, and the handle size is reset in both cases.
        if (checked) {
            if (this.mode == 0) {
                this.chart.setStrokeWidth(6);
            } else if (this.mode == 1) {
                this.chart.setStrokeWidth(5);
            }
        } else {
            this.chart.setStrokeWidth(-1);
        }
        this.chart.setHandleSize(0);
    }

    @Override
    public int getCodeA() {
        boolean active = false;
        // Active means: in mode 4, the value axis is inactive and this axis is on side 1;
        // otherwise, the axis is horizontal and has an active parent.
        if (isAvailable()) {
            if (this.mode == 4) {
                ValueAxis valueAxis = (ValueAxis) this.chart.getAuxHandles().getValueAxis(0);
                active = valueAxis != null && !valueAxis.isActive() && getSide() == 1;
            } else {
                active = !isVertical() && this.mode != 4 && this.parent != null && this.parent.isActive();
            }
        }
        // Bit 4 gives 0 and bit 7 gives 3; bit 5 gives 1, or 2 when active; bit 6 or no bit gives
        // 2, or 1 when active.
        int attribute = CommonKit.getAttribute(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189);
        // bits 4 to 7 of the attribute hold the selected code
        return CommonKit.isBitSet(attribute, 4) ? 0 : CommonKit.isBitSet(attribute, 5) ? active ? 2 : 1 : CommonKit.isBitSet(attribute, 7) ? 3 : active ? 1 : 2;
    }

    @Override
    public void setCodeA(int code) {
        // Codes outside 0 to 3 are ignored; otherwise the chosen bit is set and the other three
        // cleared, so exactly one of bits 4 to 7 stays set.
        if (code < 0 || code > 3) {
            return;
        }
        CommonKit.setAttribute(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189, CommonKit.setBit(CommonKit.setBit(CommonKit.setBit(CommonKit.setBit(CommonKit.getAttribute(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189), code == 0, 4), code == 1, 5), code == 2, 6), code == 3, 7));
    }

    @Override
    public int getCodeB() {
        boolean active = false;
        if (isAvailable()) {
            if (this.mode == 4) {
                ValueAxis valueAxis = (ValueAxis) this.chart.getAuxHandles().getValueAxis(0);
                active = valueAxis != null && !valueAxis.isActive() && getSide() == 1;
            } else {
                active = !isVertical() && this.mode != 4 && this.parent != null && this.parent.isActive();
            }
        }
        // Bit 8 gives 0 and bit 11 gives 3; bit 9 gives 1, or 2 when active; bit 10 or no bit
        // gives 2, or 1 when active.
        int attribute = CommonKit.getAttribute(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189);
        // bits 8 to 11 of the attribute hold the selected code
        return CommonKit.isBitSet(attribute, 8) ? 0 : CommonKit.isBitSet(attribute, 9) ? active ? 2 : 1 : CommonKit.isBitSet(attribute, 11) ? 3 : active ? 1 : 2;
    }

    @Override
    public void setCodeB(int code) {
        // Codes outside 0 to 3 are ignored; otherwise the chosen bit is set and the other three
        // cleared, so exactly one of bits 8 to 11 stays set.
        if (code < 0 || code > 3) {
            return;
        }
        CommonKit.setAttribute(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189, CommonKit.setBit(CommonKit.setBit(CommonKit.setBit(CommonKit.setBit(CommonKit.getAttribute(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189), code == 0, 8), code == 1, 9), code == 2, 10), code == 3, 11));
    }
}
