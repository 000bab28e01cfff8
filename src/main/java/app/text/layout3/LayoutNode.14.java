package app.text.layout3;

import game.commonkit.DlgUtility;
import emo.commonkit.font.TextFontMetrics;
import app.pool.Poolable;
import app.config.AppConfig;
import app.attrs.FormatOptions;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.core.run.GlyphLayout;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.core.util.LayoutUtil;
import app.text.attr.AttrUtil;
import app.doc.model.DocumentModel;
import app.view.doc.render.RenderNode;
import app.view.layout.TextRenderer;
import java.awt.Paint;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class LayoutNode extends BaseLayout implements Poolable, GlyphLayout,
		TextRenderer {

	public byte align;
	protected boolean dirty;

	protected int startOffset;
	protected int length;

	public float ascent4;

	protected float ascent;

	protected boolean cellFixed;

	private boolean compressed;
	
	protected boolean dirty2;
	
	private byte alignment;

	private Paint[] paints;
	
	protected OffsetValueTable layoutParams;

	protected boolean hasBreak;

	private boolean deferred;
	
	private boolean locked;
	
	private Vector breakOffsets;
	
	private java.util.Hashtable attributeCache;

	private LineAnchor firstChild;

	private float ascent2;

	private int lineMode;

    /** Moves the line and its box to fit the paragraph's line spacing and document grid. */
    protected void applyLineSpacing(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle paraAttribute,
            LineBox box, short direction, float naturalHeight, float fixedHeight, float padding)
    {
        float extraSpace = 0.0F;
        long spacingFlags = AttrUtil.getSpacingFlags(getAttributeKey(getDocument()));
        // Grid snapping needs the paragraph's gridSnap, a non-zero gridType and useDocGrid. The
        // two listed spacing-flag values turn it off.
        int snapToGrid = paraAttribute.gridSnap && paraStyle.gridType != 0
                && spacingFlags != 1152921504606846976L && spacingFlags != 2305843009213693952L
                && paraStyle.useDocGrid ? 1 : 0;
        // Grid snapping and spacing rules 3 and 4 measure from fixedHeight, and every other case
        // uses naturalHeight.
        float baseHeight = snapToGrid == 0 && paraAttribute.spacingRule != 3 && paraAttribute.spacingRule != 4
                ? naturalHeight : fixedHeight;
        // A null box counts as zero height, so maxHeight is never below baseHeight.
        float maxHeight = Math.max(baseHeight, box != null ? box.getContentHeight() : 0.0F);
        if (snapToGrid != 0)
        {
            float spacing = paraAttribute.spacing;
            float pitch = paraStyle.gridPitch;
            if (paraAttribute.spacingRule == 3)
            {
                if (spacing <= 0.0F)
                {
                    return;
                }
                float gridHeight;
                // This finds the smallest multiple of pitch that is at least maxHeight, starting
                // from one pitch. Pitch 18 and maxHeight 40 give 54. Pitch must be positive here,
                // or the loop does not end once maxHeight exceeds it.
                for (gridHeight = pitch; maxHeight > gridHeight; gridHeight += pitch)
                {
                }
                if (spacing > gridHeight)
                {
                    gridHeight = spacing;
                }
                // Exact spacing larger than both the content and one pitch puts the whole gap on
                // one side: above for direction 0, below otherwise. Smaller spacing is centred
                // instead.
                if (spacing > maxHeight && spacing > pitch)
                {
                    float delta = gridHeight - maxHeight;
                    if (direction == 0)
                    {
                        setOffsetY(getOffsetY() + delta);
                        setTopSpace(getTopSpace() + delta);
                        if (box != null)
                        {
                            box.setOffsetY(box.getOffsetY() + delta);
                            box.setTopSpace(box.getTopSpace() + delta);
                        }
                    }
                    else
                    {
                        setOffsetY(getOffsetY() - delta);
                        setBottomSpace(getBottomSpace() + delta);
                        if (box != null)
                        {
                            box.setOffsetY(box.getOffsetY() - delta);
                            box.setBottomSpace(box.getBottomSpace() + delta);
                        }
                    }
                }
                else
                {
                    // Padding moves from the top share to the bottom share only when the half gap
                    // exceeds it. With delta 7 and padding 3, the top grows by 4 and the bottom by
                    // 10.
                    float delta = (gridHeight - maxHeight) / 2.0F;
                    if (delta > padding)
                    {
                        if (direction == 0)
                        {
                            setOffsetY(getOffsetY() + delta - padding);
                            setTopSpace(getTopSpace() + delta - padding);
                            setBottomSpace(getBottomSpace() + delta + padding);
                            if (box != null)
                            {
                                box.setOffsetY(box.getOffsetY() + delta - padding);
                                box.setTopSpace(box.getTopSpace() + delta - padding);
                                box.setBottomSpace(box.getBottomSpace() + delta + padding);
                            }
                        }
                        else
                        {
                            setOffsetY(getOffsetY() - delta + padding);
                            setTopSpace(getTopSpace() + delta + padding);
                            setBottomSpace(getBottomSpace() + delta - padding);
                            if (box != null)
                            {
                                box.setOffsetY(box.getOffsetY() - delta + padding);
                                box.setTopSpace(box.getTopSpace() + delta + padding);
                                box.setBottomSpace(box.getBottomSpace() + delta - padding);
                            }
                        }
                    }
                    else if (direction == 0)
                    {
                        setOffsetY(getOffsetY() + delta);
                        setTopSpace(getTopSpace() + delta);
                        setBottomSpace(getBottomSpace() + delta);
                        if (box != null)
                        {
                            box.setOffsetY(box.getOffsetY() + delta);
                            box.setTopSpace(box.getTopSpace() + delta);
                            box.setBottomSpace(box.getBottomSpace() + delta);
                        }
                    }
                    else
                    {
                        setOffsetY(getOffsetY() - delta);
                        setTopSpace(getTopSpace() + delta);
                        setBottomSpace(getBottomSpace() + delta);
                        if (box != null)
                        {
                            box.setOffsetY(box.getOffsetY() - delta);
                            box.setTopSpace(box.getTopSpace() + delta);
                            box.setBottomSpace(box.getBottomSpace() + delta);
                        }
                    }
                }
            }
            else if (paraAttribute.spacingRule == 4)
            {
                if (spacing <= 0.0F)
                {
                    return;
                }
                distributeSpace(charStyle, paraAttribute, box, baseHeight, spacing - maxHeight, direction);
            }
            else
            {
                // Rules 0, 1 and 2 mean 1, 1.5 and 2 grid lines. Any other rule uses the
                // attribute's spacing as a multiplier of at least 1.
                if (paraAttribute.spacingRule == 0)
                {
                    spacing = 1.0F;
                }
                else if (paraAttribute.spacingRule == 1)
                {
                    spacing = 1.5F;
                }
                else if (paraAttribute.spacingRule == 2)
                {
                    spacing = 2.0F;
                }
                else if (spacing < 1.0F)
                {
                    spacing = 1.0F;
                }
                // With no pitch the content height itself becomes the grid step, so the rounded
                // line count comes out as 1.
                if (pitch <= 0.0F)
                {
                    pitch = maxHeight;
                }
                // number of grid lines the content needs, rounded up
                float lines = (float) (int) (maxHeight / DlgUtility.POINT_TO_PIXEL * 20.0F)
                        / (int) (pitch / DlgUtility.POINT_TO_PIXEL * 20.0F);
                // Both heights are divided by DlgUtility.POINT_TO_PIXEL, scaled by 20 and
                // truncated to ints before dividing, then rounded up. For example, 500 over 360
                // gives 1.39, which becomes 2 grid lines.
                if (lines > (int) lines)
                {
                    lines = (int) lines + 1;
                }
                // Half the gap between the grid-rounded height and the content is added on each
                // side. With lines 2, spacing 1.5, pitch 18 and maxHeight 25, delta is (36 - 25) /
                // 2 = 5.5.
                float delta = (Math.max(lines, spacing) * pitch - maxHeight) / 2.0F;
                if (delta > padding)
                {
                    if (direction == 0)
                    {
                        setOffsetY(getOffsetY() + delta - padding);
                        setTopSpace(getTopSpace() + delta - padding);
                        setBottomSpace(getBottomSpace() + delta + padding);
                        if (box != null)
                        {
                            box.setOffsetY(box.getOffsetY() + delta - padding);
                            box.setTopSpace(box.getTopSpace() + delta - padding);
                            box.setBottomSpace(box.getBottomSpace() + delta + padding);
                        }
                    }
                    else
                    {
                        // Layout type 7 moves the line down rather than up in the reverse
                        // direction.
                        if (paraStyle.layoutType == 7)
                        {
                            setOffsetY(getOffsetY() + delta + padding);
                        }
                        else
                        {
                            setOffsetY(getOffsetY() - delta + padding);
                        }
                        setTopSpace(getTopSpace() + delta + padding);
                        setBottomSpace(getBottomSpace() + delta - padding);
                        if (box != null)
                        {
                            box.setOffsetY(box.getOffsetY() + delta + padding);
                            box.setTopSpace(box.getTopSpace() + delta + padding);
                            box.setBottomSpace(box.getBottomSpace() + delta - padding);
                        }
                    }
                }
                else if (direction == 0 && paraStyle.layoutType != 7)
                {
                    setOffsetY(getOffsetY() + delta);
                    setTopSpace(getTopSpace() + delta);
                    setBottomSpace(getBottomSpace() + delta);
                    if (box != null)
                    {
                        box.setOffsetY(box.getOffsetY() + delta);
                        box.setTopSpace(box.getTopSpace() + delta);
                        box.setBottomSpace(box.getBottomSpace() + delta);
                    }
                }
                else if (paraStyle.layoutType == 7)
                {
                    setOffsetY(getOffsetY() + delta + padding);
                    setTopSpace(getTopSpace() + delta + padding);
                    setBottomSpace(getBottomSpace() + delta - padding);
                    if (box != null)
                    {
                        box.setOffsetY(box.getOffsetY() + delta + padding);
                        box.setTopSpace(box.getTopSpace() + delta + padding);
                        box.setBottomSpace(box.getBottomSpace() + delta - padding);
                    }
                }
                else
                {
                    setOffsetY(getOffsetY() - delta + padding);
                    setTopSpace(getTopSpace() + delta + padding);
                    setBottomSpace(getBottomSpace() + delta - padding);
                    if (box != null)
                    {
                        box.setOffsetY(box.getOffsetY() + delta + padding);
                        box.setTopSpace(box.getTopSpace() + delta + padding);
                        box.setBottomSpace(box.getBottomSpace() + delta - padding);
                    }
                }
            }
            // The grid path ends here, so the rule switch below only runs without snapping. Rule 4
            // never adds padding to the width.
            if (paraAttribute.spacingRule != 4)
            {
                width += padding;
            }
            return;
        }
        // This sets extra space per rule: 1 adds half the base height, 2 adds a full base height,
        // 3 adds whatever exceeds the content, and 4 can go negative. Rule 5 adds the base height
        // times the multiplier minus one, so base 20 at 1.2 adds 4.
        switch (paraAttribute.spacingRule)
        {
            case 1:
                extraSpace = baseHeight / 2.0F;
                break;
            case 2:
                extraSpace = baseHeight;
                break;
            case 3:
                extraSpace = Math.max(maxHeight, paraAttribute.spacing) - maxHeight;
                break;
            case 4:
                // Exact spacing that is zero or negative is treated as 1, so the line shrinks to
                // almost nothing.
                extraSpace = paraAttribute.spacing > 0.0F ? paraAttribute.spacing - maxHeight : 1.0F - maxHeight;
                break;
            case 5:
                if (paraAttribute.spacing <= 0.0F)
                {
                    extraSpace = baseHeight;
                    break;
                }
                // In compat mode, a layout type 1 multiplier below 1 also sets rightInset to a
                // seventh of the base height, so base 14 gives 2.
                if (AppConfig.isCompatMode() && paraStyle.layoutType == 1 && paraAttribute.spacing < 1.0F)
                {
                    extraSpace = baseHeight * paraAttribute.spacing - baseHeight;
                    rightInset = baseHeight / 7.0F;
                    break;
                }
                extraSpace = baseHeight * paraAttribute.spacing - baseHeight;
                break;
            default:
                break;
        }
        // Positive space is placed by rule and direction. Negative space always goes through
        // distributeSpace, and zero only does so in the compat case below.
        if (extraSpace > 0.0F)
        {
            if (paraAttribute.spacingRule == 3)
            {
                // At-least spacing keeps padding on the opposite side from the added space when
                // the space exceeds it.
                if (extraSpace > padding)
                {
                    if (direction == 0)
                    {
                        setOffsetY(getOffsetY() + extraSpace - padding);
                        setTopSpace(getTopSpace() + extraSpace - padding);
                        setBottomSpace(getBottomSpace() + padding);
                        if (box != null)
                        {
                            box.setOffsetY(box.getOffsetY() + extraSpace - padding);
                            box.setTopSpace(box.getTopSpace() + extraSpace - padding);
                            box.setBottomSpace(box.getBottomSpace() + padding);
                        }
                    }
                    else
                    {
                        setTopSpace(getTopSpace() + padding);
                        setBottomSpace(getBottomSpace() + extraSpace - padding);
                        if (box != null)
                        {
                            box.setTopSpace(box.getTopSpace() + padding);
                            box.setBottomSpace(box.getBottomSpace() + extraSpace - padding);
                        }
                    }
                }
                else if (direction == 0)
                {
                    setOffsetY(getOffsetY() + extraSpace);
                    setTopSpace(getTopSpace() + extraSpace);
                    if (box != null)
                    {
                        box.setOffsetY(box.getOffsetY() + extraSpace);
                        box.setTopSpace(box.getTopSpace() + extraSpace);
                    }
                }
                else
                {
                    setBottomSpace(getBottomSpace() + extraSpace);
                    if (box != null)
                    {
                        box.setBottomSpace(box.getBottomSpace() + extraSpace);
                    }
                }
            }
            else if (paraAttribute.spacingRule == 4)
            {
                distributeSpace(charStyle, paraAttribute, box, baseHeight, extraSpace, direction);
            }
            else if (direction == 0)
            {
                // Rules 1, 2 and 5 normally add space below the line, but a flipped document type
                // adds it above. The reverse direction swaps both.
                if (LayoutUtil.isFlipped(getDocument().getDocType()))
                {
                    setOffsetY(getOffsetY() + extraSpace);
                    setTopSpace(getTopSpace() + extraSpace);
                    if (box != null)
                    {
                        box.setOffsetY(box.getOffsetY() + extraSpace);
                        box.setTopSpace(box.getTopSpace() + extraSpace);
                    }
                }
                else
                {
                    setBottomSpace(getBottomSpace() + extraSpace);
                    if (box != null)
                    {
                        box.setBottomSpace(box.getBottomSpace() + extraSpace);
                    }
                }
            }
            else if (LayoutUtil.isFlipped(getDocument().getDocType()))
            {
                setBottomSpace(getBottomSpace() + extraSpace);
                if (box != null)
                {
                    box.setBottomSpace(box.getBottomSpace() + extraSpace);
                }
            }
            else
            {
                setOffsetY(getOffsetY() + extraSpace);
                setTopSpace(getTopSpace() + extraSpace);
                if (box != null)
                {
                    box.setOffsetY(box.getOffsetY() + extraSpace);
                    box.setTopSpace(box.getTopSpace() + extraSpace);
                }
            }
        }
        else if (extraSpace < 0.0F)
        {
            distributeSpace(charStyle, paraAttribute, box, baseHeight, extraSpace, direction);
        }
        else if (AppConfig.isCompatMode() && paraAttribute.spacingRule == 0 && layoutKind == 3
                && paraStyle.layoutType == 2 && paraAttribute.extraSpacing == 0.0F)
        {
            // This applies only when nothing was added. Base 16 gives a right inset of 1.0 and a
            // left inset of 1.44.
            rightInset = 0.125F * baseHeight / 2.0F;
            leftInset = 0.18F * baseHeight / 2.0F;
            distributeSpace(charStyle, paraAttribute, box, baseHeight, extraSpace, direction);
        }
        // Width gains the padding only when the extra space is smaller than it.
        if (paraAttribute.spacingRule != 4 && extraSpace < padding)
        {
            width += padding;
        }
    }

    /**
     * This spreads a possibly negative amount per spaceAlign. 0 puts it below (above in reverse),
     * 1 splits it evenly, 2 and 4 follow the ascent ratio, and 3 puts it above (below in reverse).
     * The top and bottom shares always add up to the amount given.
     */
    private void distributeSpace(CharStyle charStyle, ShapeStyle paraAttribute, LineBox box,
            float baseHeight, float space, short direction)
    {
        switch (paraAttribute.spaceAlign)
        {
            case 0:
                if (direction == 0)
                {
                    setBottomSpace(getBottomSpace() + space);
                    if (box != null)
                    {
                        box.setBottomSpace(box.getBottomSpace() + space);
                    }
                    break;
                }
                setOffsetY(getOffsetY() + space);
                setTopSpace(getTopSpace() + space);
                if (box != null)
                {
                    box.setOffsetY(box.getOffsetY() + space);
                    box.setTopSpace(box.getTopSpace() + space);
                }
                break;
            case 1:
            {
                float half = space / 2.0F;
                setOffsetY(getOffsetY() + half);
                setTopSpace(getTopSpace() + half);
                setBottomSpace(getBottomSpace() + half);
                if (box != null)
                {
                    box.setOffsetY(box.getOffsetY() + half);
                    box.setTopSpace(box.getTopSpace() + half);
                    box.setBottomSpace(box.getBottomSpace() + half);
                }
                break;
            }
            case 2:
            case 4:
            {
                float unused = 0.0F;
                float shift;
                // With no width limit, the share above follows ascent over baseHeight, which must
                // be non-zero. Space 6, ascent 15 and base 20 put 4.5 above and 1.5 below.
                if (limitWidth == Float.MAX_VALUE)
                {
                    shift = space * ascent / baseHeight;
                }
                else
                {
                    if (space < 0.0F)
                    {
                        limitWidth = -limitWidth;
                    }
                    shift = limitWidth * 0.4F + (space - limitWidth) * ascent / baseHeight;
                    if (space > 0.0F)
                    {
                        shift += baseHeight * (charStyle.widowControl ? 0.05F : 0.1F);
                    }
                }
                if (direction == 0)
                {
                    setOffsetY(getOffsetY() + shift);
                    setTopSpace(getTopSpace() + shift);
                    setBottomSpace(getBottomSpace() + space - shift);
                    if (box != null)
                    {
                        box.setOffsetY(box.getOffsetY() + shift);
                        box.setTopSpace(box.getTopSpace() + shift);
                        box.setBottomSpace(box.getBottomSpace() + space - shift);
                    }
                    break;
                }
                setOffsetY(getOffsetY() + space - shift);
                setTopSpace(getTopSpace() + space - shift);
                setBottomSpace(getBottomSpace() + shift);
                if (box != null)
                {
                    box.setOffsetY(box.getOffsetY() + space - shift);
                    box.setTopSpace(box.getTopSpace() + space - shift);
                    box.setBottomSpace(box.getBottomSpace() + shift);
                }
                break;
            }
            case 3:
                if (direction == 0)
                {
                    setOffsetY(getOffsetY() + space);
                    setTopSpace(getTopSpace() + space);
                    if (box != null)
                    {
                        box.setOffsetY(box.getOffsetY() + space);
                        box.setTopSpace(box.getTopSpace() + space);
                    }
                    break;
                }
                setBottomSpace(getBottomSpace() + space);
                if (box != null)
                {
                    box.setBottomSpace(box.getBottomSpace() + space);
                }
                break;
            default:
                break;
        }
    }

	public void setEnabled(boolean enable) {
		// The enabled state is held in cellFixed.
		cellFixed = enable;
	}

	public boolean isEnabled() {
		return cellFixed;
	}

	@Override
	public byte getBreakType() {
		// The break type is kept in align.
		return align;
	}

	@Override
	public float getAscent() {
		// This reports ascent4, not the protected ascent field.
		return ascent4;
	}

	@Override
	public float measureRun(TextFontMetrics metrics, long startOffset,
			float extent, CharStyle charStyle, ParaStyle intervalStyle,
			ShapeStyle paraAttribute, DocumentModel help) {
		// Measuring from outside always validates.
		return computeRemaining(metrics, startOffset, extent, charStyle, intervalStyle,
				paraAttribute, help, true);		
	}

	/**
	 * Offsets are cast to int before measuring. The result is the part of extent left after the
	 * measured width, or 0 whenever no measuring applies.
	 */
	public float computeRemaining(TextFontMetrics metrics, long startOffset, float extent,
			CharStyle charStyle, ParaStyle intervalStyle, ShapeStyle paraAttribute,
			DocumentModel help, boolean validate) {

		// Hosts with index 41 never report a width.
		if (getHost().getIndex() == 41)
			return 0;
		// Before the layout is ready, the stored per-offset table answers instead, or 0 when there
		// is none.
		if (!layoutReady) {
			 if (layoutParams == null)
	            {
	                return 0;
	            }
	            else
	            {
	                return layoutParams.getValue(startOffset);
	            }
		}
       

		if (charStyle != null && paraAttribute != null && !hasBreak) {
			float endWidth = 0.0F;
			if (charStyle.kerned || charStyle.wrapped || paraAttribute.printable || paraAttribute.editable || paraAttribute.grouped)
			{
				// endOffset 1 measures with the given font metrics. Other values measure without
				// them and without the interval style.
				if (charStyle.endOffset == 1)
				{
					endWidth = extent - LineMeasurer.measureWithFont(metrics, (int) startOffset, extent, this, charStyle, intervalStyle, paraAttribute, help, validate);
				}
				else
				{
					endWidth = extent - LineMeasurer.measureWidth((int) startOffset, extent, this, charStyle, null, paraAttribute, help, validate);
				}
				return endWidth;
			}else
			{
				return 0;
			}			
		}else if (paraAttribute != null && paraAttribute.runList!= null) {
            return paraAttribute.runList.getWidth(startOffset);
        }
        else
        {
            return 0;
        }	
	}

    public void layoutRange(long startOffset, long docOffset, float maxWidth, CharStyle charStyle,
            ParaStyle paraStyle, ShapeStyle paraAttribute, FormatOptions options,
            byte rulerFlag, int endCp, long cpStyleId)
    {
        // These defaults are shared with layoutRangeWithLists: no back flag, layout flag -1, level
        // 0 and an unbounded second style id. The returned list is dropped.
        layoutSegment(startOffset, docOffset, 0, maxWidth, charStyle, paraStyle,
                paraAttribute, options, rulerFlag, endCp, null, null, null,
                cpStyleId, -1, 0, Long.MAX_VALUE);
    }

    public void layoutRangeWithLists(long startOffset, long docOffset, float maxWidth, CharStyle charStyle,
            ParaStyle paraStyle, ShapeStyle paraAttribute, FormatOptions options,
            byte rulerFlag, int endCp, List list1, List list2, long cpStyleId)
    {
        layoutSegment(startOffset, docOffset, 0, maxWidth, charStyle, paraStyle,
                paraAttribute, options, rulerFlag, endCp, list1, list2, null,
                cpStyleId, -1, 0, Long.MAX_VALUE);
    }

    /**
     * endOffset 1 or 2 takes the complex path, which is the only one that replaces list3. The
     * simple path only runs when one of the kerned, wrapped, printable, editable or grouped flags
     * is set. Otherwise nothing is laid out and list3 comes back unchanged.
     */
    public List layoutSegment(long startOffset, long docOffset, int backFlag, float maxWidth,
            CharStyle charStyle, ParaStyle paraStyle, ShapeStyle paraAttribute,
            FormatOptions options, byte rulerFlag, int endCp, List list1,
            List list2, List list3, long cpStyleId, int layoutFlag, int level,
            long cpStyleId2)
    {
        if ((charStyle.endOffset == 1) || (charStyle.endOffset == 2))
        {
            // Java binds && tighter than ||, so the marginA and cpStyleId tests only count
            // together, while layoutFlag 6 or zOrder alone is enough to take this early return.
            if ((paraStyle.marginA == 1) &&
                ((cpStyleId == 5764607523034234880L) || (cpStyleId == 0L)) ||
                (layoutFlag == 6) || (paraAttribute.zOrder == true))
            {
                // The width is read one position before the range start, relative to docOffset. A
                // negative stored width is cleared and then added to the owner run's bottom for
                // type 0, or to its top for types 2 and 3. Other types only get the clear.
                float tempWidth = paraAttribute.runList.getWidth(startOffset - docOffset - 1L);
                if (tempWidth < 0.0F)
                {
                    paraAttribute.runList.clearWidth(startOffset - docOffset - 1L);
                    RenderNode tempAttri4 = getOwnerRun();
                    if (tempAttri4 != null)
                    {
                        short typeTemp = tempAttri4.getType();
                        if (typeTemp == 0)
                        {
                            tempAttri4.setBottom(tempAttri4.getBottom() + tempWidth);
                        }
                        else if ((typeTemp == 2) || (typeTemp == 3))
                        {
                            tempAttri4.setTop(tempAttri4.getTop() + tempWidth);
                        }
                    }
                }
                return list3;
            }
            // Line style 3 together with widow control skips layout entirely on both paths.
            if ((paraAttribute.lineStyle == 3) && (charStyle.widowControl == true))
            {
                return list3;
            }
            list3 = LineMeasurer.layoutComplex((int) (startOffset - docOffset),
                    backFlag, maxWidth, this, charStyle, paraStyle, paraAttribute, options, rulerFlag,
                    endCp, list1, list2, list3, level, cpStyleId2);
            return list3;
        }
        if ((charStyle.kerned) || (charStyle.wrapped) || (paraAttribute.printable) ||
            (paraAttribute.editable) || (paraAttribute.grouped))
        {
            // Unkerned runs, marginA 1 or zOrder only close the line without measuring. finishLine
            // runs on both simple outcomes.
            if ((!charStyle.kerned) || (paraStyle.marginA == 1) || (paraAttribute.zOrder))
            {
                float tempWidth = paraAttribute.runList.getWidth(startOffset - docOffset - 1L);
                if (tempWidth < 0.0F)
                {
                    paraAttribute.runList.clearWidth(startOffset - docOffset - 1L);
                    RenderNode tempAttri4 = getOwnerRun();
                    if (tempAttri4 != null)
                    {
                        short typeTemp = tempAttri4.getType();
                        if (typeTemp == 0)
                        {
                            tempAttri4.setBottom(tempAttri4.getBottom() + tempWidth);
                        }
                        else if ((typeTemp == 2) || (typeTemp == 3))
                        {
                            tempAttri4.setTop(tempAttri4.getTop() + tempWidth);
                        }
                    }
                }
                LineMeasurer.finishLine(this, paraAttribute);
                return list3;
            }
            if ((paraAttribute.lineStyle == 3) && (charStyle.widowControl == true))
            {
                return list3;
            }
            LineMeasurer.layoutSimple((int) (startOffset - docOffset), maxWidth, this, charStyle, paraStyle, paraAttribute, options,
                    rulerFlag, endCp, list1, list2);
            LineMeasurer.finishLine(this, paraAttribute);
            return list3;
        }
        return list3;
    }

	public OffsetValueTable getLineData()
	{
		return layoutParams;
	}

	public void setDeferred(boolean deferred) {
		this.deferred = deferred;
	}

	/**
	 * A deferred line counts as attached even without children.
	 */
	public boolean isAttached() {
		if(firstChild != null || deferred)
		{
			return true;
		}
		return false;
	}

	@Override
	public String toString()
	{
		return "Line :{[" + startOffset + "," + length +
		"][(x,y,h,w)" + x + "," + y
		+ "," + height + "," + width +  "][(t,l,b,r)" + topInset
		+ "," + leftInset + "," + bottomInset + "," + rightInset +
		"]}";
	}

    private float leading;

    public float getLeading() {
        return leading;
    }

    public void setLeading(float f) {
        leading = f;
    }

    /**
     * Indices 13, 19 and 22 count as inline. Index 15 counts unless its layout mode is 2, and the
     * cast assumes every index 15 node is a TextRun.
     */
    private boolean isInlineObject(RenderNode p)
    {
        if (p == null)
            return false;
        int index = p.getIndex();
        if (index == 0)
            return false;
        else if (index == 19 || index == 22 || index == 13)
        {
            return true;
        }
        else if (index == 15)
        {
            if(((TextRun)p).getLayoutMode() == 2)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        return false;
    }

    /**
     * This walks backward from the last child and stops at the first non-inline node. A line with
     * no children returns false.
     */
    public boolean allInlineObjects()
    {
        boolean all = true;
        RenderNode p = getLastChild();
        if (p == null)
            return false;

        while (p!=null)
        {
            if(isInlineObject(p) == false)
            {
                all = false;
                break;
            }
            p = p.getPrevious();
        }
        return all;
    }

    /**
     * dirty2 and hasBreak are reset rather than copied, and the paints array is shared, not
     * cloned. Offsets, length, tables, caches, children, the lock and limitWidth keep this node's
     * own values.
     */
    public void copyFrom(LayoutNode node) {
        fixedExtent = node.fixedExtent;
        leading = node.leading;
        align = node.align;
        ascent4 = node.ascent4;
        dirty = node.dirty;
        ascent = node.ascent;
        cellFixed = node.cellFixed;
        compressed = node.compressed;
        alignment = node.alignment;
        dirty2 = false;
        hasBreak = false;
        deferred = node.deferred;
        lineAttr = node.lineAttr;
        paints = node.paints;
        x = node.x;
        y = node.y;
        width = node.width;
        height = node.height;
        leftInset = node.leftInset;
        rightInset = node.rightInset;
        topInset = node.topInset;
        bottomInset = node.bottomInset;
        layoutKind = node.layoutKind;
        ascent2 = node.ascent2;
        lineMode = node.lineMode;
    }
    
    protected float fixedExtent;
    
    public void setLineHeight(float extent) {
        this.fixedExtent = extent;
    }
    
    public float getLineHeight() {
        return this.fixedExtent;
    }

	private float limitWidth = Float.MAX_VALUE;
	

	
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    
    public boolean isLocked() {
        return locked;
    }
    
	@Override
	public int getGlyphIndex(int offset) {

		// A missing cache and a missing entry both give 0, which reads the same as a stored glyph
		// index of 0.
		if(attributeCache == null)
		{
			return 0;
		}
		
		if(attributeCache!=null && attributeCache.size() > 0){
			 
			Integer tmpIndex = (Integer) attributeCache.get(offset);
	    	
	    	if(tmpIndex!=null){
	    	
	    		return tmpIndex.intValue();
	    	}
		}		
		
    	return 0;
    	
   }
	
	public void putIndexValue(int offset, int glyphIndex){
		
		// The cache is created on first store. Storing the same offset again replaces the earlier
		// index.
		if(attributeCache == null)
		{
			attributeCache = new java.util.Hashtable();
		}
		
		attributeCache.put(offset, glyphIndex);
	}
	
	public Vector getSegments()
	{
	    return breakOffsets;
	}

}
