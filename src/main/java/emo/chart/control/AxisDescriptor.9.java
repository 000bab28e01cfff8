package emo.chart.control;

import app.chart.props.FillStyle;
import app.chart.surface.ColorUtil;
import chart.render.ChartColors;
import chart.render.Range2;
import chart.render.TextLabel;
import game.commonkit.CommonKit;
import emo.commonkit.font.CompositeFontMetrics;
import java.awt.Rectangle;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;
import ui.chart.AxisLayout;
import ui.chart.AxisModel;

public class AxisDescriptor implements AxisModel, AxisLayout
{
    private int width;
    public int mode;
    public int gap2;
    protected int extent = 1;
    protected boolean enabled4;
    private boolean dirty;
    private boolean enabled = true;
    private double majorStep;
    private int defaultFontSize = 14;
    private boolean autoScale2 = true;
    private boolean inverted = true;
    protected boolean reversed;
    private int alignment = 1;
    private int direction = 3;
    public int tickCount;
    public int tickSize = 8;
    private double maxValue;
    private double minValue;
    private double scale = 1.0;
    private double offset;
    public double currentValue;
    private double accumulated;
    public AxisDescriptor parent;
    public AxisDescriptor linkedAxis;
    /**
     * Every element is cast to TextLabel, so any other type added here fails during layout.
     */
    public Vector items = new Vector<>();
    private Range2 bounds;
    public ChartControl chart;
    private int stepCount = 1;
    private FillStyle labelStyle;
    private int dateUnit;
    private int maxUnitLimit;
    private int gridLines;
    private double baseValue2;
    private Calendar calendar;
    protected int baseOffset;

    /**
     * Layout text labels and their edges.
     */
    public void layoutItems()
    {
        // Disabled or pinned axes are left untouched. Locked ones only get layoutLabels.
        if (this.enabled && !this.isPinned())
        {
            if (isLocked())
            {
                this.layoutLabels();
                return;
            }

            int rotlevel = this.getDisplayValue();
            boolean bVert = this.isVertical();

            int itemCount = this.items.size();
            if (itemCount <= 0)
            {
                return;
            }

            // The slot count is one less than the item count, but never below 1, so the division
            // by labelCount below cannot divide by zero.
            int labelCount = (itemCount > 1) ? (itemCount - 1) : itemCount;
            int itemvPos = 0;
            int cutPos = this.getCrossPosition();

            // Cross positions 1 and 2 pin labels to the linked axis minimum or maximum pixel, so
            // linkedAxis must be set for them. Any other value leaves itemvPos at 0.
            if (cutPos == 1)
            {
                itemvPos = this.linkedAxis.toPixel(this.linkedAxis.getMinValue());
            } else if (cutPos == 2)
            {
                itemvPos = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue());
            }

            // Multi-line case.
            if (this.isMultiLine())
            {
                String[][] labels = this.mode == 0 || this.mode == 1 ? this.chart.getTextTableAux() : this.chart.getTextTableAux2();
                int length = labels[0].length;
                // The table is cut to maxValue + 1 columns when it is longer. Length 10 with
                // maxValue 4 gives dim 5.
                int dim = length - 1 > (int) this.maxValue ? (int) this.maxValue + 1 : length;

                int cnt = dim > 1 ? dim - 1 : dim;
                int hIncr = this.getPixelSize(true);

                CompositeFontMetrics fm = ChartColors.getFontMetrics(hIncr, this.chart.document);
                int rows = this.countVisibleRows();
                int colnums = this.chart != null ? Math.min(this.chart.getColumnCount(), labels[0].length) : labels[0].length;
                int col = 0;
                int row = rows - 1;

                int[] maxHeightArray = this.computeRowSizes(rows, colnums, bVert);
                int nextPos = 0;
                int add;
                if (maxHeightArray != null)
                {
                    add = 0;

                    // Only the interior row sizes are summed; the first and last entries are left
                    // out. With four rows of sizes a, b, c, d, add is b + c.
                    for (int j = 1; j < maxHeightArray.length - 1; ++j)
                    {
                        add += maxHeightArray[j];
                    }

                    // The starting offset stacks tick and gap once per row above the innermost.
                    // With rows 3, tickSize 8 and gap2 2, this is 6 + add + baseOffset.
                    nextPos = (this.tickSize / 2 + this.gap2) * (row - 1) + add + this.baseOffset;
                } else
                {
                    nextPos = (fm.getHeight() + this.tickSize / 2 + this.gap2) * (row - 1) + this.baseOffset;
                }

                add = this.items.size();

                // Every item except the last dim is stacked in outer rows. The last dim items form
                // the innermost row and get yBase 0.
                for (int i = 0; i < add - dim; ++i)
                {
                    // Move to the next label row once the current one is full.
                    if (col == colnums)
                    {
                        col = 0;
                        --row;
                        if (row > 0)
                        {
                            if (maxHeightArray != null)
                            {
                                int max = i / colnums + 1;
                                int gindex = maxHeightArray.length;
                                // A linked axis sums the sizes from this row to the end, each with
                                // its own tick and gap.
                                if (this.isLinked() && max < maxHeightArray.length)
                                {
                                    nextPos = 0;

                                    for (int k = max; k < gindex; ++k)
                                    {
                                        nextPos += maxHeightArray[k] + this.tickSize / 2 + this.gap2;
                                    }
                                } else
                                {
                                    nextPos = (maxHeightArray[i / colnums] + this.tickSize / 2 + this.gap2) * (row - 1) + this.baseOffset;
                                }
                            } else
                            {
                                nextPos = fm.getHeight() + this.tickSize / 2 + this.gap2;
                            }
                        }
                    }
                    ++col;

                    TextLabel tl = (TextLabel) this.items.elementAt(i);
                    // tl.angle is the label's position on the axis. The label is centred on that
                    // pixel: by half its height on a vertical axis, half its width otherwise.
                    this.placeItem(tl, this.toPixel(tl.angle) - (bVert ? tl.getHeight() / 2 : tl.getWidth() / 2), itemvPos, cutPos, nextPos);
                }

                for (int i = add - dim; i < add; ++i)
                {
                    TextLabel tl = (TextLabel) this.items.elementAt(i);
                    this.placeItem(tl, this.toPixel(tl.angle) - (bVert ? tl.getHeight() / 2 : tl.getWidth() / 2), itemvPos, cutPos, 0);
                }
                return;
            }

            int height = 0;
            if (bVert)
            {
                if (this.getMode() == 1)
                {
                    // Mode 1 gives each label an equal slot. A 400 px plot with 5 items gives 100
                    // per slot, which later caps vertical centring.
                    height = this.chart.getAuxHandles().getPlotBounds().height / labelCount;
                } else
                {
                    height = this.chart.getAuxHandles().getPlotBounds().height;
                }
            }

            boolean bReverseText = this.canExpand();

            for (int i = 0; i < itemCount; ++i)
            {
                TextLabel item = (TextLabel) this.items.elementAt(i);
                int y = this.toPixel(item.angle);

                if (bVert && (rotlevel < 0 && rotlevel > -90 && this.alignment != 2
                        || rotlevel > 0 && rotlevel < 90 && this.alignment == 2))
                {
                    y -= item.getHeight() / 2;
                } else if (!bVert && (rotlevel > 0 && rotlevel < 90 && bReverseText
                        || rotlevel < 0 && rotlevel > -90 && !bReverseText))
                {
                    if (this.direction != 3)
                    {
                        if (rotlevel > 0 && rotlevel < 90)
                        {
                            // A width of 40 at 60 degrees shifts the label by 20. Direction 3
                            // leaves y unshifted for tilted horizontal labels.
                            y = (int) (y - item.getWidth() * Math.cos(Math.toRadians(rotlevel)));
                        } else
                        {
                            y -= item.getWidth();
                        }
                    }
                } else if (rotlevel == 0 || rotlevel == 90 || rotlevel == -90)
                {
                    if (!this.parent.isVisible() && !this.isSpecial() && rotlevel == 0)
                    {
                        if (!bVert && !this.parent.isVisible())
                        {
                            y -= item.getWidth() / 2;
                        } else if (bVert && this.chart.getOriginX() == 1 && !this.parent.isVisible())
                        {
                            y -= item.getHeight() / 2;
                        } else
                        {
                            // A label taller than its slot is shifted by half the slot, not half
                            // its own height. A 120 px label in a 100 px slot moves by 50.
                            y -= bVert ? (item.getHeight() > height ? height / 2 : item.getHeight() / 2) : item.getWidth() / 2;
                        }
                    } else
                    {
                        y -= bVert ? (item.getHeight() > height ? height / 2 : item.getHeight() / 2) : item.getWidth() / 2;
                    }
                }

                this.placeItem(item, y, itemvPos, cutPos, 0);
            }
        }
    }

    /**
     * Returns the largest thickness in each full group of colnums items: width on a vertical axis,
     * height otherwise. With colnums 3 and thicknesses 10, 12, 8, 20, 5, 6, the result is [12,
     * 20]. Items after the last full group are not recorded. colnums must be non-zero, and rows
     * must cover every full group.
     */
    private int[] computeRowSizes(int rows, int colnums, boolean bVert)
    {
        if (this.items == null)
        {
            return null;
        } else
        {
            Vector visibleItems = this.items;
            int[] rowHeights = new int[rows];
            int max = 0;

            for (int i = 0; i < visibleItems.size(); ++i)
            {
                TextLabel item = (TextLabel) visibleItems.elementAt(i);
                max = Math.max(bVert ? item.getWidth() : item.getHeight(), max);
                if ((i + 1) % colnums == 0)
                {
                    rowHeights[i / colnums] = max;
                    max = 0;
                }
            }

            return rowHeights;
        }
    }

    /**
     * y is the along-axis coordinate; vPos and yBase set the cross-axis position. On a vertical
     * axis, direction 4 moves the label toward larger x and direction 5 ends it before vPos. On a
     * horizontal axis, direction 3 puts it at smaller y and every other direction at larger y.
     * Vertical directions other than 4 and 5 leave the label unmoved.
     */
    private void placeItem(TextLabel tl, int y, int vPos, int cutPos, int yBase)
    {
        if (this.isVertical())
        {
            switch (this.direction)
            {
                case 4:
                    // Cross position 3 measures from the axis origin instead of vPos.
                    if (cutPos != 3)
                    {
                        List ws = this.chart.getAuxHandles().getValueAxes();
                        List sweeps = this.chart.getAuxHandles().getCategoryAxes();
                        // With exactly two value and two category axes, a visible neighbour on the
                        // same side adds its extent, tick and gap. This keeps the labels clear of
                        // that axis.
                        if (ws.size() == 2 && sweeps.size() == 2)
                        {
                            AxisDescriptor ref0 = (AxisDescriptor) ws.get(0);
                            AxisDescriptor ref1 = (AxisDescriptor) ws.get(1);
                            AxisDescriptor sweep0 = (AxisDescriptor) sweeps.get(0);
                            AxisDescriptor sweep1 = (AxisDescriptor) sweeps.get(1);
                            boolean isRef0Linked = ref0.isLinked();
                            boolean isRef1Linked = ref1.isLinked();
                            if (!isRef0Linked && !isRef1Linked && this.mode == 3 && ref0.isVisible() && ref0.direction == 4)
                            {
                                tl.setPosition(vPos + this.tickSize / 2 + this.gap2 + yBase
                                        + ref0.getExtent() + ref0.tickSize / 2 + ref0.gap2 + yBase, y);
                            } else if (isRef0Linked && isRef1Linked && this.mode == 2 && sweep0.isVisible() && sweep0.direction == 4)
                            {
                                tl.setPosition(vPos + this.tickSize / 2 + this.gap2 + yBase
                                        + sweep0.getExtent() + sweep0.tickSize / 2 + sweep0.gap2 + yBase, y);
                            } else if (!isRef0Linked && isRef1Linked && this.mode == 1 && sweep1.isVisible() && sweep1.direction == 4)
                            {
                                tl.setPosition(vPos + this.tickSize / 2 + this.gap2 + yBase
                                        + sweep1.getExtent() + sweep1.tickSize / 2 + sweep1.gap2 + yBase, y);
                            } else if (isRef0Linked && !isRef1Linked && this.mode == 3 && sweep0.isVisible() && sweep0.direction == 4)
                            {
                                tl.setPosition(vPos + this.tickSize / 2 + this.gap2 + yBase
                                        + sweep0.getExtent() + sweep0.tickSize / 2 + sweep0.gap2 + yBase, y);
                            } else
                            {
                                tl.setPosition(vPos + this.tickSize / 2 + this.gap2 + yBase, y);
                            }
                        } else
                        {
                            tl.setPosition(vPos + this.tickSize / 2 + this.gap2 + yBase, y);
                        }
                    } else
                    {
                        tl.setPosition(this.getOriginOffset() + this.tickSize / 2 + this.gap2 + yBase, y);
                    }
                    break;
                case 5:
                    if (cutPos != 3)
                    {
                        List ws = this.chart.getAuxHandles().getValueAxes();
                        List sweeps = this.chart.getAuxHandles().getCategoryAxes();
                        if (ws.size() == 2 && sweeps.size() == 2)
                        {
                            AxisDescriptor ref0 = (AxisDescriptor) ws.get(0);
                            AxisDescriptor ref1 = (AxisDescriptor) ws.get(1);
                            AxisDescriptor sweep0 = (AxisDescriptor) sweeps.get(0);
                            boolean isRef0Linked = ref0.isLinked();
                            boolean isRef1Linked = ref1.isLinked();
                            if (!isRef0Linked && !isRef1Linked && this.mode == 3 && ref0.isVisible() && ref0.direction == 5)
                            {
                                tl.setPosition(vPos - tl.getWidth() - this.tickSize / 2 - this.gap2 - yBase
                                        - ref0.getExtent() - ref0.tickSize / 2 - ref0.gap2 - yBase, y);
                            } else if (isRef0Linked && isRef1Linked && this.mode == 2 && sweep0.isVisible() && sweep0.direction == 5)
                            {
                                tl.setPosition(vPos - tl.getWidth() - this.tickSize / 2 - this.gap2 - yBase
                                        - sweep0.getExtent() - sweep0.tickSize / 2 - sweep0.gap2 - yBase, y);
                            } else if (isRef0Linked && !isRef1Linked && this.mode == 3 && sweep0.isVisible() && sweep0.direction == 5)
                            {
                                tl.setPosition(vPos - tl.getWidth() - this.tickSize / 2 - this.gap2 - yBase
                                        - sweep0.getExtent() - sweep0.tickSize / 2 - sweep0.gap2 - yBase, y);
                            } else
                            {
                                tl.setPosition(vPos - tl.getWidth() - this.tickSize / 2 - this.gap2 - yBase, y);
                            }
                        } else
                        {
                            tl.setPosition(vPos - tl.getWidth() - this.tickSize / 2 - this.gap2 - yBase, y);
                        }
                    } else if (this.chart.getOriginX() == 5 && (this.chart.getOriginY() == 0 || this.chart.getOriginY() == 1 || this.chart.getOriginY() == 2) || this.isReversed())
                    {
                        tl.setPosition(this.getOriginOffset() + this.getExtent() - tl.getWidth() - this.tickSize - this.gap2 - yBase, y);
                    } else
                    {
                        tl.setPosition(this.getOriginOffset() + this.getExtent() - tl.getWidth() - this.tickSize / 2 - this.gap2 - yBase, y);
                    }
                    break;
                default:
                    break;
            }
        } else
        {
            switch (this.direction)
            {
                case 3:
                    if (cutPos != 3)
                    {
                        List ws = this.chart.getAuxHandles().getValueAxes();
                        List sweeps = this.chart.getAuxHandles().getCategoryAxes();
                        if (ws.size() == 2 && sweeps.size() == 2)
                        {
                            AxisDescriptor ref0 = (AxisDescriptor) ws.get(0);
                            AxisDescriptor ref1 = (AxisDescriptor) ws.get(1);
                            AxisDescriptor sweep0 = (AxisDescriptor) sweeps.get(0);
                            boolean isRef0Linked = ref0.isLinked();
                            boolean isRef1Linked = ref1.isLinked();
                            if (!isRef0Linked && !isRef1Linked && this.mode == 2 && sweep0.isVisible() && sweep0.direction == 3)
                            {
                                tl.setPosition(y, vPos - tl.getHeight() - this.tickSize / 2 - this.gap2 - yBase
                                        - sweep0.getSize() - sweep0.tickSize / 2 - sweep0.gap2 - yBase);
                            } else if (isRef0Linked && isRef1Linked && this.mode == 3 && ref0.isVisible() && ref0.direction == 3)
                            {
                                tl.setPosition(y, vPos - tl.getHeight() - this.tickSize / 2 - this.gap2 - yBase
                                        - ref0.getSize() - ref0.tickSize / 2 - ref0.gap2 - yBase);
                            } else if (!isRef0Linked && isRef1Linked && this.mode == 3 && sweep0.isVisible() && sweep0.direction == 3)
                            {
                                tl.setPosition(y, vPos - tl.getHeight() - this.tickSize / 2 - this.gap2 - yBase
                                        - sweep0.getSize() - sweep0.tickSize / 2 - sweep0.gap2 - yBase);
                            } else if (isRef0Linked && !isRef1Linked && this.mode == 2 && ref0.isVisible() && ref0.direction == 3)
                            {
                                tl.setPosition(y, vPos - tl.getHeight() - this.tickSize / 2 - this.gap2 - yBase
                                        - ref0.getSize() - ref0.tickSize / 2 - ref0.gap2 - yBase);
                            } else
                            {
                                tl.setPosition(y, vPos - tl.getHeight() - this.tickSize / 2 - this.gap2 - yBase);
                            }
                        } else
                        {
                            tl.setPosition(y, vPos - tl.getHeight() - this.tickSize / 2 - this.gap2 - yBase);
                        }
                    } else
                    {
                        tl.setPosition(y, this.getStartOffset() + this.getSize() - tl.getHeight() - this.tickSize / 2 - this.gap2 - yBase);
                    }
                    break;
                default:
                    if (cutPos != 3)
                    {
                        List ws = this.chart.getAuxHandles().getValueAxes();
                        List sweeps = this.chart.getAuxHandles().getCategoryAxes();
                        if (ws.size() == 2 && sweeps.size() == 2)
                        {
                            AxisDescriptor ref0 = (AxisDescriptor) ws.get(0);
                            AxisDescriptor ref1 = (AxisDescriptor) ws.get(1);
                            AxisDescriptor sweep0 = (AxisDescriptor) sweeps.get(0);
                            boolean isRef0Linked = ref0.isLinked();
                            boolean isRef1Linked = ref1.isLinked();
                            if (!isRef0Linked && !isRef1Linked && this.mode == 2 && sweep0.isVisible() && sweep0.direction == 1)
                            {
                                // In compact layout a non-editable sweep0 contributes the header
                                // height minus 2 instead of its own size.
                                if (AttrOps.isCompactLayout(this.chart.document, this.chart.chartIndex) && !sweep0.isEditable())
                                {
                                    tl.setPosition(y, vPos + this.tickSize / 2 + this.gap2 + yBase + this.chart.getAuxHandles().getHeaderBounds().height - 2);
                                } else
                                {
                                    tl.setPosition(y, vPos + this.tickSize / 2 + this.gap2 + yBase
                                            + sweep0.getSize() + sweep0.tickSize / 2 + sweep0.gap2 + yBase);
                                }
                            } else if (isRef0Linked && isRef1Linked && this.mode == 3 && ref0.isVisible() && ref0.direction == 1)
                            {
                                tl.setPosition(y, vPos + this.tickSize / 2 + this.gap2 + yBase
                                        + ref0.getSize() + ref0.tickSize / 2 + ref0.gap2 + yBase);
                            } else if (!isRef0Linked && isRef1Linked && this.mode == 3 && sweep0.isVisible() && sweep0.direction == 1)
                            {
                                tl.setPosition(y, vPos + this.tickSize / 2 + this.gap2 + yBase
                                        + sweep0.getSize() + ref0.tickSize / 2 + sweep0.gap2 + yBase);
                            } else if (isRef0Linked && !isRef1Linked && this.mode == 2 && ref0.isVisible() && ref0.direction == 1)
                            {
                                tl.setPosition(y, vPos + this.tickSize / 2 + this.gap2 + yBase
                                        + ref0.getSize() + ref0.tickSize / 2 + ref0.gap2 + yBase);
                            } else
                            {
                                tl.setPosition(y, vPos + this.tickSize / 2 + this.gap2 + yBase);
                            }
                        } else
                        {
                            tl.setPosition(y, vPos + this.tickSize / 2 + this.gap2 + yBase);
                        }
                    } else
                    {
                        tl.setPosition(y, this.getStartOffset() + this.tickSize / 2 + this.gap2 + yBase);
                    }
                    break;
            }
        }

    }

    /**
     * Main layout entry point.
     */
    public void updateLayout()
    {
        // Nothing is laid out while the axis is disabled, locked, pinned, dirty or without items.
        if (!this.enabled || this.items == null || this.isLocked() || this.isPinned() || this.dirty)
        {
            return;
        }

        if (this.items.size() < 1)
        {
            return;
        }

        // Mode 1 and multi-line axes never go through label thinning.
        if (this.getMode() != 1 && !this.isMultiLine())
        {
            this.layoutGroups();
        }
    }

    /**
     * Finds the longest run of overlapping labels and turns it into a label step. Nothing happens
     * with an empty item list or a configuration that disables thinning.
     */
    private void layoutGroups()
    {
        if (this.items != null && this.items.size() >= 1)
        {
            int rotlevel = this.getDisplayValue();
            int mode1 = this.getMode();
            int flags = CommonKit.getAttribute(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140);
            boolean bOptimizeVert = mode1 == 0 && CommonKit.getAttribute(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -139) == 1 && rotlevel == 0 && !CommonKit.isBitSet(CommonKit.getAttribute(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140), 5);
            // Thinning is skipped for mode 0 at rotation 0 or mode 3 when bit 5 of flags is clear,
            // and for mode 2 when bit 13 is clear. bOptimizeVert overrides all of these.
            if (((mode1 == 0 && this.getDisplayValue() == 0 || mode1 == 3) && (flags >> 5 & 1) == 0
                    || mode1 == 2 && (flags >> 13 & 1) == 0) && !bOptimizeVert)
            {
                return;
            }

            boolean useDefinedDegree = CommonKit.getAttribute(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -149) == 1;
            // A special axis with a user-defined angle takes its rotation from ColorUtil instead
            // of the display value.
            if (this.isSpecial() && useDefinedDegree)
            {
                rotlevel = ColorUtil.getRotationInfo(this.chart, this.mode)[1];
            }

            // Reset before counting, because both count methods keep the larger of the existing
            // stepCount and the new run.
            this.stepCount = 1;
            int i = 0;
            int itemCount = this.items.size();
            Rectangle renctangle = null;

            // First non-empty label at or above the minimum value.
            for (; i < itemCount; ++i)
            {
                TextLabel item = (TextLabel) this.items.elementAt(i);
                if (!(item.angle < this.minValue) && item.getWidth() != 0 && item.getHeight() != 0)
                {
                    renctangle = new Rectangle(item.getX(), item.getY(), item.getWidth(), item.getHeight());
                    break;
                }
            }

            if (renctangle != null && i < this.items.size())
            {
                if (rotlevel > 0 && rotlevel < 90 || rotlevel < 0 && rotlevel > -90)
                {
                    int fontSize = ChartColors.getFontMetrics(this.getPixelSize(true), this.chart.document).getFont().getSize();
                    boolean bRevert = rotlevel < 0 && rotlevel > -90;
                    // For negative tilts the scan starts from the bottom edge on a vertical axis
                    // or the left edge on a horizontal one. Positive tilts start from the top or
                    // right edge.
                    if (bRevert)
                    {
                        this.countRotatedItems(this.isVertical() ? renctangle.y + renctangle.height : renctangle.x, i, rotlevel, fontSize, bRevert, renctangle);
                    } else
                    {
                        this.countRotatedItems(this.isVertical() ? renctangle.y : renctangle.x + renctangle.width, i, rotlevel, fontSize, bRevert, renctangle);
                    }
                } else
                {
                    this.countRowItems(renctangle, i);
                }

                if (mode1 != 0 && mode1 != 3)
                {
                    int old = this.dateUnit;
                    int last = (int) this.majorStep;
                    // stepCount counts labels, so it is scaled to axis units first. A run of 3
                    // with majorStep 2 asks adjustStep for 6, and adjustStep may also change
                    // dateUnit.
                    this.stepCount = this.adjustStep((int) (this.stepCount * this.majorStep));
                    if (old != this.dateUnit)
                    {
                        this.majorStep = this.stepCount;
                        // A unit below maxUnitLimit is raised to that limit. At the limit,
                        // majorStep never drops below gridLines; in both cases stepCount resets to
                        // 1.
                        if (this.dateUnit < this.maxUnitLimit || this.dateUnit == this.maxUnitLimit && this.gridLines > this.majorStep)
                        {
                            if (this.dateUnit < this.maxUnitLimit)
                            {
                                this.dateUnit = this.maxUnitLimit;
                            }

                            this.majorStep = this.gridLines;
                            this.stepCount = 1;
                        }

                        // The step or unit changed, so labels are regenerated and laid out again
                        // before being placed.
                        this.buildLabels(true);
                        this.layout(true);
                        this.layoutItems();
                    } else
                    {
                        // If the adjusted step equals the current major step, no rebuild happens
                        // and stepCount goes back to 1.
                        if (last == this.stepCount)
                        {
                            this.stepCount = 1;
                            return;
                        }

                        this.majorStep = this.stepCount;
                        if (this.dateUnit < this.maxUnitLimit || this.dateUnit == this.maxUnitLimit && this.gridLines > this.majorStep)
                        {
                            if (this.dateUnit < this.maxUnitLimit)
                            {
                                this.dateUnit = this.maxUnitLimit;
                            }

                            this.majorStep = this.gridLines;
                            this.stepCount = 1;
                        }

                        this.buildLabels(true);
                        this.layout(true);
                        this.layoutItems();
                    }
                } else
                {
                    // Category modes store the truncated value of the label at index stepCount.
                    // With values 0,1,2,3 and stepCount 2, majorStep becomes 2. Past the end, it
                    // becomes the last value plus 1.
                    this.majorStep = this.stepCount < itemCount ? (int) ((TextLabel) this.items.get(this.stepCount)).getAngle() : (int) ((TextLabel) this.items.get(itemCount - 1)).getAngle() + 1;
                }
            }
        }
    }

    /**
     * Counts overlapping neighbours of unrotated labels and keeps the largest run in the step count.
     */
    private void countRowItems(Rectangle rectangle, int r)
    {
        int itemCount = this.items.size();
        int count = 1;
        // desBounds is a single rectangle shared through ChartColors and is overwritten on every
        // pass, so no caller may keep a reference to it across this call. The anchor rectangle
        // passed in is also moved forward as the scan goes.
        Rectangle desBounds = ChartColors.sharedBounds;

        for (int i = r + 1; i < itemCount; ++i)
        {
            TextLabel item = (TextLabel) this.items.elementAt(i);
            if (!(item.angle > this.maxValue))
            {
                desBounds.setBounds(item.getX(), item.getY(), item.getWidth(), item.getHeight());
                if (desBounds.intersects(rectangle))
                {
                    ++count;
                } else
                {
                    rectangle.setBounds(item.getX(), item.getY(), item.getWidth(), item.getHeight());
                    this.stepCount = this.stepCount > count ? this.stepCount : count;
                    count = 1;
                }
            }
        }

        this.stepCount = this.stepCount > count ? this.stepCount : count;
    }

    /**
     * Counts overlapping neighbours of rotated labels and keeps the largest run in the step count.
     */
    private void countRotatedItems(int startPos, int r, int degree, int fontSize, boolean bRevert, Rectangle rectangle)
    {
        int itemCount = this.items.size();
        double theta = Math.toRadians(degree);
        Rectangle desBounds = ChartColors.sharedBounds;
        int count = 1;
        boolean bVert = this.isVertical();

        for (int i = r + 1; i < itemCount; ++i)
        {
            TextLabel item = (TextLabel) this.items.elementAt(i);
            if (!(item.angle > this.maxValue))
            {
                if (bVert)
                {
                    int areaIncr = Math.abs((bRevert ? item.getY() + item.getHeight() : item.getY()) - startPos);
                    double area = Math.abs(Math.cos(theta)) * areaIncr;
                    desBounds.setBounds(item.getX(), item.getY(), item.getWidth(), item.getHeight());
                    if (area <= fontSize && rectangle.intersects(desBounds))
                    {
                        ++count;
                    } else
                    {
                        startPos = bRevert ? item.getY() + item.getHeight() : item.getY();
                        rectangle.setBounds(item.getX(), item.getY(), item.getWidth(), item.getHeight());
                        this.stepCount = this.stepCount > count ? this.stepCount : count;
                        count = 1;
                    }
                } else
                {
                    int areaIncr = Math.abs((bRevert ? item.getX() : item.getX() + item.getWidth()) - startPos);
                    // At 45 degrees with a 14 pt font, an 18 px gap projects to about 12.7 and
                    // counts as overlap. A 20 px gap projects to about 14.1 and starts a new run.
                    double area = Math.abs(Math.sin(theta)) * areaIncr;
                    desBounds.setBounds(item.getX(), item.getY(), item.getWidth(), item.getHeight());
                    if (area <= fontSize && rectangle.intersects(desBounds))
                    {
                        ++count;
                    } else
                    {
                        startPos = bRevert ? item.getX() : item.getX() + item.getWidth();
                        rectangle.setBounds(item.getX(), item.getY(), item.getWidth(), item.getHeight());
                        this.stepCount = this.stepCount > count ? this.stepCount : count;
                        count = 1;
                    }
                }
            }
        }

        this.stepCount = this.stepCount > count ? this.stepCount : count;
    }

    /**
     * Maps a pixel position along the axis back through the axis offset and scale.
     * On a vertical axis the position is measured from the far end.
     */
    public double valueToPixel(int pValue)
    {
        // Size 500, offset 20, scale 2 and pValue 100 give 190 on a vertical axis and 40 on a
        // horizontal one. A zero scale yields an infinite or NaN result, not an exception.
        if (this.isVertical())
        {
            return (this.getSize() - pValue - this.offset) / this.scale;
        }
        return (pValue - this.offset) / this.scale;
    }
}
