package emo.chart.dialog.wizard;

import doc.edit.ShapeFactory;
import doc.api.model.data.SmartArtData;
import app.attrs.TextLeaf;
import app.chart.data.ChartUtil;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import game.commonkit.CommonKit;
import emo.doors.CoreUtils;
import emo.doors.DoorData;
import emo.doors.DoorObject;

public class ChartEditTask implements ShapeFactory
{
    /** 文档*/
    protected DoorData document;
    /** 图表文档*/
    public DoorData chartDocument;
    protected int baseIndex = -1;
    /** 图表对象索引*/
    public int objectIndex = -1;
    protected int dataType;

    /** 图表控件*/
    protected ChartControl chartControl;
    protected int rowIndex;
    protected int subType;

    protected boolean autoFormat = true;

    private String bodyText = "";
    private String headerText = "";
    private String footerText = "";

    private boolean bold;
    private boolean italic;
    private boolean autoScale = true;

    private boolean leftBorder;
    private boolean bottomBorder;
    private boolean diagonal;
    private boolean topBorder;
    private boolean rightBorder;
    private boolean outerBorder;

    private boolean leftDash;
    private boolean bottomDash;
    private boolean topDash;
    private boolean rightDash;

    private boolean frameVisible = true;
    private boolean shadow;

    private int alignment = 4;
    private boolean underline;
    private boolean wrapText = true;

    private DoorObject bodyObject;
    private DoorObject headerObject;
    private DoorObject footerObject;

    private int formatLevel;
    private int seriesCount;
    private String formatCode = "";

    private int dirtyFlags;

    private int baseFlags;

    private int[] childIds;
    private int[] attachIds;
    private int[] categoryIndexes;
    private int[] attachAttributes;

    public int scale = 1;
    protected int hoverIndex = -1;



    private boolean hasFormat;

    private boolean pendingApply;

    public void setBold(boolean value)
    {
        // Bold lives in bit 6 of attribute -197; italic uses bit 7 of the same word, so the two
        // setters must keep each other's bit intact.
        int i = CommonKit.setBit(CommonKit.getAttribute(chartDocument, objectIndex,
                131072 * 1 + 65536 * 1, -197), value, 6);
        CommonKit.setAttribute(chartDocument, objectIndex,
                131072 * 1 + 65536 * 1, -197, i);
        boolean bol = bold;
        // The base document's own bold bit is used only when baseIndex is above 0; at the default
        // -1, and also at 0, the last value set through this object is the reference instead.
        if(baseIndex > 0)
        {
            bol = CommonKit.isBitSet(CommonKit.getAttribute(document, baseIndex,
                    131072 * 1 + 65536 * 1, -197), 6);
        }

        // Setting bold back to the base document's value restores the base formatting rather than
        // writing new values.
        if(value == bol)
        {
            // The per-series values are copied back only when italic (bit 7) is not also set;
            // otherwise the restore would drop the italic formatting.
            if(hoverIndex >= 0 && !CommonKit.isBitSet(i, 7))
            {
                // The loop does nothing when hoverIndex is negative, and the series list may be
                // empty.
                int[] arr = ChartUtil.getSeriesIndexes(chartDocument, objectIndex, hoverIndex);
                int cs = 0;
                for(int r = 0; r < arr.length; r++)
                {
                    cs = CommonKit.getChildAttribute(document, baseIndex,
                            65536 * 10, arr[r], -180);
                    CommonKit.setChildAttribute(chartDocument, objectIndex,
                            65536 * 10, arr[r], -180, cs);
                }
                cs = CommonKit.getAttribute(document, baseIndex, 131072 * 1 + 65536 * 1, 59);
                // Style references belong to the source book, so they are re-mapped into the chart
                // book's styles before being stored.
                cs = CoreUtils.copyAttribute(document.getBook().getStyles(), chartDocument.getBook().getStyles(),
                        268435375 + 128, cs, chartDocument.getSheetId());
                CommonKit.setAttribute(chartDocument, objectIndex,
                        131072 * 1 + 65536 * 1, 59, cs);
            }

            applyBorderToSeries(false);
        }
        else
        {
            // When bold differs from the base, the per-series -180 values are cleared to 0, and
            // the base attribute 58 is copied into slot 59 instead of slot 59.
            if(hoverIndex >= 0)
            {
                int[] arr = ChartUtil.getSeriesIndexes(chartDocument, objectIndex, hoverIndex);
                for(int r = 0; r < arr.length; r++)
                {
                    CommonKit.setChildAttribute(chartDocument, objectIndex,
                            65536 * 10, arr[r], -180, 0);
                }
                int cs = CommonKit.getAttribute(document, baseIndex, 131072 * 1 + 65536 * 1, 58);
                cs = CoreUtils.copyAttribute(document.getBook().getStyles(), chartDocument.getBook().getStyles(),
                        268435375 + 128, cs, chartDocument.getSheetId());
                CommonKit.setAttribute(chartDocument, objectIndex,
                        131072 * 1 + 65536 * 1, 59, cs);
            }

            applyBorderToSeries(false);
            if(value)
            {
                // Bit 8 of sub-attribute 3 is set here and again after the branch, so turning bold
                // on always leaves it set, whichever branch ran.
                i = CommonKit.getSubAttribute(chartDocument, objectIndex, 131072, 3, 29, -140);
                i = CommonKit.setBit(i, true, 8);
                CommonKit.setSubAttribute(chartDocument, objectIndex,
                        131072, 3, 29, -140, i);
            }
        }

        // Marked as modified whether or not anything above changed.
        CommonKit.setModified(chartDocument, objectIndex, true);
        if(value)
        {
            i = CommonKit.getSubAttribute(chartDocument, objectIndex, 131072, 3, 29, -140);
            i = CommonKit.setBit(i, true, 8);
            CommonKit.setSubAttribute(chartDocument, objectIndex,
                    131072, 3, 29, -140, i);
            // Turning bold on uses border index 2; italic uses index 3.
            clearBorderStyle(2);
            resetBorderFlags(2);
            applyBorderDefaults(2);
        }
        // The model's bold item is updated only when a control and that item exist; the cached
        // field is assigned last.
        if(chartControl != null && chartControl.getModel().getBoldItem(1) != null)
            chartControl.getModel().getBoldItem(1).setSelected(value);
        bold = value;
    }

    public void setItalic(boolean value)
    {
        // Mirror of setBold using bit 7, with bold's bit 6 as the guard in the restore path.
        int i = CommonKit.setBit(CommonKit.getAttribute(chartDocument, objectIndex,
                131072 * 1 + 65536 * 1, -197), value, 7);
        CommonKit.setAttribute(chartDocument, objectIndex,
                131072 * 1 + 65536 * 1, -197, i);
        boolean bol = italic;
        if(baseIndex > 0)
        {
            bol = CommonKit.isBitSet(CommonKit.getAttribute(document, baseIndex,
                    131072 * 1 + 65536 * 1, -197), 7);
        }

        if(value == bol)
        {
            if(hoverIndex >= 0 && !CommonKit.isBitSet(i, 6))
            {
                int[] arr = ChartUtil.getSeriesIndexes(chartDocument, objectIndex, hoverIndex);
                int cs = 0;

                for(int r = 0; r < arr.length; r++)
                {
                    cs = CommonKit.getChildAttribute(document, baseIndex,
                            65536 * 10, arr[r], -180);
                    CommonKit.setChildAttribute(chartDocument, objectIndex,
                            65536 * 10, arr[r], -180, cs);
                }
                cs = CommonKit.getAttribute(document, baseIndex, 131072 * 1 + 65536 * 1, 59);
                cs = CoreUtils.copyAttribute(document.getBook().getStyles(), chartDocument.getBook().getStyles(),
                        268435375 + 128, cs, chartDocument.getSheetId());
                CommonKit.setAttribute(chartDocument, objectIndex,
                        131072 * 1 + 65536 * 1, 59, cs);
            }

            applyBorderToSeries(false);
        }
        else
        {
            if(hoverIndex >= 0)
            {
                int[] arr = ChartUtil.getSeriesIndexes(chartDocument, objectIndex, hoverIndex);
                for(int r = 0; r < arr.length; r++)
                {
                    CommonKit.setChildAttribute(chartDocument, objectIndex,
                            65536 * 10, arr[r], -180, 0);
                }
                int cs = CommonKit.getAttribute(document, baseIndex, 131072 * 1 + 65536 * 1, 58);
                cs = CoreUtils.copyAttribute(document.getBook().getStyles(), chartDocument.getBook().getStyles(),
                        268435375 + 128, cs, chartDocument.getSheetId());
                CommonKit.setAttribute(chartDocument, objectIndex,
                        131072 * 1 + 65536 * 1, 59, cs);
            }

            applyBorderToSeries(false);
            if(value)
            {
                // Italic sets bit 8 on sub-attribute 2 only in the differs-from-base path, unlike
                // setBold, which sets it on both paths.
                i = CommonKit.getSubAttribute(chartDocument, objectIndex, 131072, 2, 29, -140);
                i = CommonKit.setBit(i, true, 8);
                CommonKit.setSubAttribute(chartDocument, objectIndex,
                        131072, 2, 29, -140, i);
            }
        }
        CommonKit.setModified(chartDocument, objectIndex, true);

        if(value)
        {
            // Border index 3 is used only when italic is turned on; turning it off leaves the
            // border state alone.
            clearBorderStyle(3);
            resetBorderFlags(3);
            applyBorderDefaults(3);
        }
        if(chartControl != null && chartControl.getModel().getItalicItem(1) != null)
            chartControl.getModel().getItalicItem(1).setSelected(value);
        italic = value;
    }

    /**
     * Clears bit 7 of sub-attribute -140 for the given index and writes back only when the bit was
     * set.
     */
    public void clearBorderStyle(int index)
    {
        int i = CommonKit.getSubAttribute(chartDocument, objectIndex, 131072, index, 29, -140);
        if(CommonKit.isBitSet(i, 7))
        {
            i = CommonKit.setBit(i, false, 7);
            CommonKit.setSubAttribute(chartDocument, objectIndex,
                    131072, index, 29, -140, i);
        }
    }


    /**
     * Runs at most once per index: bit 15 marks the word as reset. The first call clears bits
     * 12-14 and sets bit 15; later calls leave any later changes alone.
     */
    public void resetBorderFlags(int index)
    {
        int i = CommonKit.getChildAttribute(chartDocument, objectIndex,
                131072, index, -189);

        if(!CommonKit.isBitSet(i, 15))
        {
            int bol = CommonKit.setBit(CommonKit.setBit(CommonKit.setBit(CommonKit.setBit(i, false, 12),
                    false, 13), false, 14), true, 15);
            CommonKit.setChildAttribute(chartDocument, objectIndex,
                    131072, index, -189, bol);
        }
    }

    /**
     * Has an effect only for index 0 or 2 and only while the chart format is not locked. It clears
     * bits 4, 6 and 7 and sets bit 5.
     */
    public void applyBorderDefaults(int index)
    {
        if(!ChartUtil.isFormatLocked(chartDocument, objectIndex))
        {
            if(index == 0 || index == 2)
            {
                int i = CommonKit.getChildAttribute(chartDocument, objectIndex,
                        131072, index, -189);
                i = CommonKit.setBit(i, false, 4);
                i = CommonKit.setBit(i, true, 5);
                i = CommonKit.setBit(i, false, 6);
                i = CommonKit.setBit(i, false, 7);
                CommonKit.setChildAttribute(chartDocument, objectIndex,
                        131072, index, -189, i);
            }
        }
    }

    /**
     * Edge codes map to child and bit as follows: 0 to child 0 bit 1, 2 to child 1 bit 1, 1 to
     * child 0 bit 6, 3 to child 1 bit 6, 4 to child 4 bit 1, 5 to child 4 bit 6. Any other code
     * changes nothing but still marks the chart modified.
     */
    public void setBorderEdge(int edge, boolean value)
    {
        if(edge == 0)
        {
            leftBorder = value;
            int i = CommonKit.setBit(CommonKit.getChildAttribute(chartDocument, objectIndex,
                    131072, 0, -190), value, 1);
            CommonKit.setChildAttribute(chartDocument, objectIndex,
                    131072, 0, -190, i);
        }
        else if(edge == 2)
        {
            bottomBorder = value;
            int i = CommonKit.setBit(CommonKit.getChildAttribute(chartDocument, objectIndex,
                    131072, 1, -190), value, 1);
            CommonKit.setChildAttribute(chartDocument, objectIndex,
                    131072, 1, -190, i);
        }
        else if(edge == 1)
        {
            topBorder = value;
            int i = CommonKit.setBit(CommonKit.getChildAttribute(chartDocument, objectIndex,
                    131072, 0, -190), value, 6);
            CommonKit.setChildAttribute(chartDocument, objectIndex,
                    131072, 0, -190, i);
        }
        else if(edge == 3)
        {
            rightBorder = value;
            int i = CommonKit.setBit(CommonKit.getChildAttribute(chartDocument, objectIndex,
                    131072, 1, -190), value, 6);
            CommonKit.setChildAttribute(chartDocument, objectIndex,
                    131072, 1, -190, i);
        }
        else if(edge == 4)
        {
            diagonal = value;
            int i = CommonKit.setBit(CommonKit.getChildAttribute(chartDocument, objectIndex,
                    131072, 4, -190), value, 1);
            CommonKit.setChildAttribute(chartDocument, objectIndex,
                    131072, 4, -190, i);
        }
        else if(edge == 5)
        {
            outerBorder = value;
            int i = CommonKit.setBit(CommonKit.getChildAttribute(chartDocument, objectIndex,
                    131072, 4, -190), value, 6);
            CommonKit.setChildAttribute(chartDocument, objectIndex,
                    131072, 4, -190, i);
        }

        CommonKit.setModified(chartDocument, objectIndex, true);
    }

    /**
     * Same scheme as setBorderEdge on children 2 and 3. Codes 4, 5 and others write nothing but
     * still mark the chart modified.
     */
    public void setDashedEdge(int edge, boolean value)
    {
        if(edge == 0)
        {
            leftDash = value;
            int i = CommonKit.setBit(CommonKit.getChildAttribute(chartDocument, objectIndex,
                    131072, 2, -190), value, 1);
            CommonKit.setChildAttribute(chartDocument, objectIndex,
                    131072, 2, -190, i);
        }
        else if(edge == 2)
        {
            bottomDash = value;
            int i = CommonKit.setBit(CommonKit.getChildAttribute(chartDocument, objectIndex,
                    131072, 3, -190), value, 1);
            CommonKit.setChildAttribute(chartDocument, objectIndex,
                    131072, 3, -190, i);
        }
        else if(edge == 1)
        {
            topDash = value;
            int i = CommonKit.setBit(CommonKit.getChildAttribute(chartDocument, objectIndex,
                    131072, 2, -190), value, 6);
            CommonKit.setChildAttribute(chartDocument, objectIndex,
                    131072, 2, -190, i);
        }
        else if(edge == 3)
        {
            rightDash = value;
            int i = CommonKit.setBit(CommonKit.getChildAttribute(chartDocument, objectIndex,
                    131072, 3, -190), value, 6);
            CommonKit.setChildAttribute(chartDocument, objectIndex,
                    131072, 3, -190, i);
        }

        CommonKit.setModified(chartDocument, objectIndex, true);
    }

    /**
     * chartControl must be non-null here; it is dereferenced without a check.
     */
    public void setFrameVisible(boolean visible)
    {
        int i = CommonKit.setBit(CommonKit.getAttribute(chartDocument, objectIndex,
                131072 * 1 + 65536 * 1, -197), visible, 3);
        CommonKit.setAttribute(chartDocument, objectIndex,
                131072 * 1 + 65536 * 1, -197, i);
        dirtyFlags = CommonKit.setBit(dirtyFlags, true, 3);
        CommonKit.setModified(chartDocument, objectIndex, true);

        frameVisible = visible;
        // Hiding the frame under automatic layout resets the plot left, top, width and height to
        // -1. Showing it again keeps the current values.
        if(!chartControl.isManualLayout() && !visible)
        {
            chartControl.getModel().setPlotLeft(-1);
            chartControl.getModel().setPlotTop(-1);
            chartControl.getModel().setPlotWidth(-1);
            chartControl.getModel().setPlotHeight(-1);
        }
    }

    /**
     * The style is also cached in the alignment field. chartControl must be non-null.
     */
    public void setLineStyle(int style)
    {
        alignment = style;
        CommonKit.setIntProperty(chartDocument, objectIndex,
                65536 * 7, 16220, style);
        ChartUtil.updateAttribute(chartDocument, objectIndex,
                65536 * 7, -1, -1, 16221, false);
        ChartUtil.updateAttribute(chartDocument, objectIndex,
                65536 * 7, -1, -1, 16222, false);
        ChartUtil.updateAttribute(chartDocument, objectIndex,
                65536 * 7, -1, -1, 16223, false);
        ChartUtil.updateAttribute(chartDocument, objectIndex,
                65536 * 7, -1, -1, 16224, false);
        // Property 16225 becomes 0 for styles 1 and 3 and 1 for styles 2, 4 and 5. Any other style
        // leaves its previous value.
        if(style != 1 && style != 3)
        {
            if(style == 4 || style == 2 || style == 5)
                CommonKit.setIntProperty(chartDocument, objectIndex,
                        65536 * 7, 16225, 1);
        }
        else
        {
            CommonKit.setIntProperty(chartDocument, objectIndex,
                    65536 * 7, 16225, 0);
        }
        // The four float properties are reset to -1 only under automatic layout; a manual layout
        // keeps its positions.
        if(!chartControl.isManualLayout())
        {
            CommonKit.setFloatProperty(chartDocument, objectIndex,
                    131072 * 2, 16211, -1);
            CommonKit.setFloatProperty(chartDocument, objectIndex,
                    131072 * 2, 16212, -1);
            CommonKit.setFloatProperty(chartDocument, objectIndex,
                    131072 * 2, 16213, -1);
            CommonKit.setFloatProperty(chartDocument, objectIndex,
                    131072 * 2, 16214, -1);
        }
        dirtyFlags = CommonKit.setBit(dirtyFlags, true, 3);
        CommonKit.setModified(chartDocument, objectIndex, true);
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
        CommonKit.setIntProperty(chartDocument, objectIndex,
                65536 * 7, 16628, shadow ? 1 : 0);
    }


    public void setUnderline(boolean underline)
    {
        int i = CommonKit.setBit(CommonKit.getAttribute(chartDocument, objectIndex,
                131072 * 1 + 65536 * 1, -197), underline, 2);
        CommonKit.setAttribute(chartDocument, objectIndex,
                131072 * 1 + 65536 * 1, -197, i);
        dirtyFlags = CommonKit.setBit(dirtyFlags, true, 5);
        CommonKit.setModified(chartDocument, objectIndex, true);
        this.underline = underline;
    }


    public void setWrapText(boolean wrap)
    {
        int i = CommonKit.setBit(CommonKit.getAttribute(chartDocument, objectIndex,
                131072 * 3, -192), wrap, 0);
        CommonKit.setAttribute(chartDocument, objectIndex,
                131072 * 3, -192, i);
        dirtyFlags = CommonKit.setBit(dirtyFlags, true, 5);
        CommonKit.setModified(chartDocument, objectIndex, true);
        wrapText = wrap;
    }

    public int getFormatLevel()
    {
        return formatLevel;
    }


    public String getFormatCode()
    {
        return formatCode;
    }


    public int countSeries()
    {
        return seriesCount;
    }


    /**
     * childIds and attachIds are filled only by setFormatCode. Call it first, or the series loops
     * here see null or stale ids.
     */
    public void setFormatFlags(int level, int left)
    {
        // Level 0 resets the format only if a non-zero level was applied before; repeating level 0
        // then only marks dirty state.
        if(level == 0)
        {
            if(formatLevel != 0)
            {
                ChartUtil.updateAttribute(chartDocument, objectIndex,
                        131072 * 1 + 65536 * 1, -1, -1, 31, true);
                // The saved format code is re-applied after the reset, unless it is empty.
                if(!"".equals(formatCode))
                    CommonKit.setFormatString(chartDocument,
                            objectIndex, 131072 * 1 + 65536 * 1, 31, 125, formatCode);
                if(childIds != null)
                {
                    int cs = childIds.length;
                    for(int r = 0; r < cs; r++)
                    {
                        ChartUtil.updateAttribute(chartDocument, objectIndex,
                                65536 * 10,
                                childIds[r], -1, 31, true);
                        ChartActions.clearSeriesFormat(chartDocument, objectIndex,
                                childIds[r], 0, 0);
                    }
                }
                if(attachIds != null)
                {
                    int cs = attachIds.length;
                    for(int r = 0; r < cs; r++)
                    {
                        ChartUtil.updateAttribute(chartDocument, objectIndex,
                                65536 * 5,
                                attachIds[r], -1, 31, true);
                    }
                }
            }
        }
        else if(left == 0)
        {
            if(childIds != null)
            {
                int cs = childIds.length;
                for(int r = 0; r < cs; r++)
                {
                    ChartUtil.updateAttribute(chartDocument, objectIndex,
                            65536 * 10,
                            childIds[r], -1, 31, true);
                }
            }
            if(attachIds != null)
            {
                int cs = attachIds.length;
                for(int r = 0; r < cs; r++)
                {
                    ChartUtil.updateAttribute(chartDocument, objectIndex,
                            65536 * 5,
                            attachIds[r], -1, 31, true);
                }
            }
            CommonKit.setFormatValue(chartDocument, objectIndex, 131072 * 1 +
                    65536 * 1, 31, -134, level);
        }
        else
        {
            // each bit set in the mask takes its value from baseFlags, the others from level
            int cs = 0;

            if(((left >> 0) & 1) == 1)
                cs |= (baseFlags & 1);
            else
                cs |= (level & 1);

            if(((left >> 1) & 1) == 1)
                cs |= (baseFlags & 2);
            else
                cs |= (level & 2);

            if(((left >> 2) & 1) == 1)
                cs |= (baseFlags & 4);
            else
                cs |= (level & 4);

            if(((left >> 3) & 1) == 1)
                cs |= (baseFlags & 8);
            else
                cs |= (level & 8);

            if(((left >> 4) & 1) == 1)
                cs |= (baseFlags & 0x10);
            else
                cs |= (level & 0x10);

            if(((left >> 5) & 1) == 1)
                cs |= (baseFlags & 0x20);
            else
                cs |= (level & 0x20);

            CommonKit.setFormatValue(chartDocument, objectIndex, 131072 * 1 +
                    65536 * 1, 31, -134, cs);

            if(childIds != null)
            {
                int length = childIds.length;
                for(int r = 0; r < length; r++)
                {
                    // categoryIndexes must be at least as long as childIds and parallel to it. A 0
                    // entry skips that child.
                    if(categoryIndexes[r] != 0)
                        ChartActions.applySeriesFormat(chartDocument,
                                objectIndex, categoryIndexes[r], level, cs, left, childIds[r], true);
                }
            }
            if(attachIds != null)
            {
                // attachAttributes must be parallel to attachIds. childIds must be non-null
                // whenever attachIds is, because it is searched without a check.
                int length = attachIds.length;
                for(int r = 0; r < length; r++)
                {
                    // The owning child is the one whose id equals the high 16 bits of the attached
                    // id. The last match wins, and with no match index 0 is used.
                    int k = 0;
                    for(int j = 0; j < childIds.length; j++)
                    {
                        if((attachIds[r] >> 16) == childIds[j])
                            k = j;
                    }
                    int cc = categoryIndexes[k];
                    // The merged flags are OR-ed in unless the entry is Integer.MAX_VALUE or
                    // already has bit 6 set.
                    if(cc != Integer.MAX_VALUE &&
                            (((cc >> 6) & 1) == 0))
                        cc |= cs;
                    if(attachAttributes[r] != 0)
                        ChartActions.applySeriesFormat(chartDocument,
                                objectIndex, attachAttributes[r], level, cc, left, attachIds[r], false);
                }
            }
        }
        dirtyFlags = CommonKit.setBit(dirtyFlags, true, 4);
        formatLevel = level;
        // The mask passed as left is kept here and returned by countSeries.
        seriesCount = left;
        hasFormat = formatLevel != 0;
        CommonKit.setModified(chartDocument, objectIndex, true);
    }


    public void setFormatCode(String code)
    {
        // These are the only places the id arrays are refreshed from the document; setFormatFlags
        // relies on them.
        attachIds = ChartUtil.getAttachedIds(chartDocument, objectIndex);
        childIds = ChartUtil.getChildIds(chartDocument, objectIndex);
        CommonKit.setFormatString(chartDocument, objectIndex,
                131072 * 1 + 65536 * 1, 31, 125, code);

        if(childIds != null)
        {
            int length = childIds.length;
            for(int r = 0; r < length; r++)
            {
                ChartUtil.updateAttribute(chartDocument, objectIndex,
                        65536 * 10,
                        childIds[r], 31, 125, true);

            }
        }

        if(attachIds != null)
        {
            int length = attachIds.length;
            for(int r = 0; r < length; r++)
            {
                ChartUtil.updateAttribute(chartDocument, objectIndex,
                        65536 * 5,
                        attachIds[r], 31, 125, true);
            }
        }
        dirtyFlags = CommonKit.setBit(dirtyFlags, true, 4);
        formatCode = code;
        CommonKit.setModified(chartDocument, objectIndex, true);
    }

    public boolean isEnabled()
    {
        return autoFormat;
    }

    public void setHeaderText(String text)
    {
        // A null text always passes this check, so clearing with null repeats the removal every
        // time.
        if(text == null || !text.equals(headerText))
        {
            // Null or empty text removes the header object. Other text is stored with a trailing
            // newline.
            if(text == null || text.length() == 0)
            {
                headerObject = null;
                ChartUtil.removeTextObject(chartDocument, objectIndex,
                        262144 * 3, 4);
            }
            else
            {
                // Slot 4 gets sub-attribute -255 set to 90 only when the header is first created.
                if(headerObject == null)
                {
                    headerObject = new TextLeaf(CommonKit.getAttribute(
                            chartDocument, objectIndex, 131072 * 1 + 65536 * 1, 10),
                            text.concat("\n").toCharArray(), chartDocument);
                    ChartUtil.setTextObject(chartDocument, objectIndex,
                            262144 * 3, 4, headerObject);
                    CommonKit.setSubAttribute(chartDocument, objectIndex,
                            262144 * 3, 4, 26, -255, 90);
                }
                else if(headerObject.getDoorsObjectType() == 4325376)
                {
                    ((TextLeaf)headerObject).setText(text.concat("\n").toCharArray());
                }
                else
                {
                    // Attribute 10 is checked before updateText, and the document's attributes are
                    // initialised when it is negative.
                    if(CommonKit.getAttribute(chartDocument, objectIndex,
                            131072 * 1 + 65536 * 1, 10) < 0)
                        CommonKit.initAttributes(chartDocument);
                    ChartUtil.updateText(chartDocument, objectIndex, 262144 * 3,
                            4, text.concat("\n"), ((SmartArtData)headerObject).getTextAttributes());
                }
            }
            CommonKit.setModified(chartDocument, objectIndex, true);
            headerText = text;
            dirtyFlags = CommonKit.setBit(dirtyFlags, true, 0);
        }
    }

    protected String getHeaderText() {
        return headerText;
    }

    /**
     * Unlike the header and body setters, this does not set dirtyFlags bit 0.
     */
    protected void setFooterText(String text) {
        if(text == null || !text.equals(footerText))
        {
            if(text == null || text.length() == 0)
            {
                footerObject = null;
                ChartUtil.removeTextObject(chartDocument, objectIndex,
                        262144 * 3, 9);
            }
            else
            {
                if(footerObject == null)
                {
                    footerObject = new TextLeaf(CommonKit.getAttribute(chartDocument,
                            objectIndex, 131072 * 1 + 65536 * 1, 10),
                            text.concat("\n").toCharArray(), chartDocument);
                    ChartUtil.setTextObject(chartDocument, objectIndex,
                            262144 * 3, 9, footerObject);
                }
                else if(footerObject.getDoorsObjectType() == 4325376)
                {
                    ((TextLeaf)footerObject).setText(text.concat("\n").toCharArray());
                }
                else
                {
                    ChartUtil.updateText(chartDocument, objectIndex, 262144 * 3,
                            9, text.concat("\n"), ((SmartArtData)footerObject).getTextAttributes());
                }
                // Properties 16215-16218 of the text slot are reset to -1 on every non-empty
                // update, for the footer and body but not the header.
                CommonKit.setChildFloatProperty(chartDocument,
                        objectIndex, 262144 * 3, 9, 16215, -1);
                CommonKit.setChildFloatProperty(chartDocument,
                        objectIndex, 262144 * 3, 9, 16216, -1);
                CommonKit.setChildFloatProperty(chartDocument,
                        objectIndex, 262144 * 3, 9, 16217, -1);
                CommonKit.setChildFloatProperty(chartDocument,
                        objectIndex, 262144 * 3, 9, 16218, -1);
            }
            CommonKit.setModified(chartDocument, objectIndex, true);
            footerText = text;
        }
    }


    public void setBodyText(String text)
    {
        if(text == null || !text.equals(bodyText))
        {
            if(text == null || text.length() == 0)
            {
                bodyObject = null;
                ChartUtil.removeTextObject(chartDocument, objectIndex,
                        262144 * 3, 2);
            }
            else
            {
                if(bodyObject == null)
                {
                    bodyObject = new TextLeaf(CommonKit.getAttribute(chartDocument,
                            objectIndex, 131072 * 1 + 65536 * 1, 10),
                            text.concat("\n").toCharArray(), chartDocument);
                    // The body gets sub-attribute -255 set to 90 only for non-horizontal chart
                    // kinds, and only at creation.
                    if(!ChartUtil.isHorizontal(
                            LineChain.getChartKind(chartDocument, objectIndex, true, rowIndex, subType)))
                    {
                        CommonKit.setSubAttribute(chartDocument, objectIndex,
                                262144 * 3, 2, 26, -255, 90);
                    }
                    ChartUtil.setTextObject(chartDocument, objectIndex,
                            262144 * 3, 2, bodyObject);
                }
                else if(bodyObject.getDoorsObjectType() == 4325376)
                {
                    ((TextLeaf)bodyObject).setText(text.concat("\n").toCharArray());
                }
                else
                {
                    ChartUtil.updateText(chartDocument, objectIndex, 262144 * 3,
                            2, text.concat("\n"), ((SmartArtData)bodyObject).getTextAttributes());
                }
                CommonKit.setChildFloatProperty(chartDocument,
                        objectIndex, 262144 * 3, 2, 16215, -1);
                CommonKit.setChildFloatProperty(chartDocument,
                        objectIndex, 262144 * 3, 2, 16216, -1);
                CommonKit.setChildFloatProperty(chartDocument,
                        objectIndex, 262144 * 3, 2, 16217, -1);
                CommonKit.setChildFloatProperty(chartDocument,
                        objectIndex, 262144 * 3, 2, 16218, -1);
            }

            CommonKit.setModified(chartDocument, objectIndex, true);
            bodyText = text;
            dirtyFlags = CommonKit.setBit(dirtyFlags, true, 0);
        }
    }

}
