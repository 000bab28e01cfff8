/*
 * Measures a chain of child runs to get one line's heights above and below the baseline, then
 * places each run vertically from those heights. It also builds fill rectangles from the chain's
 * painted nodes, crops them to this layout, and paints them together with a cropped frame.
 * layoutElements walks the children twice. The first walk measures the font slots each run selects
 * and raises the block heights, the minimum line height and the spacing total. The second walk
 * sets each child's position from the final heights and then passes everything to layoutItem.
 * paints and paintBounds are filled by layoutPaints or replaced by setPaint, and drawPaints and
 * drawBounds read them, so one of those two must run first. drawLabel reads neither array; it
 * crops the frame it is given against this layout's boundaries.
 */
package app.text.layout3;

import app.doc.model.DocumentModel;
import app.geom.render.CellRef;
import app.pool.Poolable;
import g.a2.b.text.TextElement;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.GlyphLayout;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.view.layout.TextRenderer;
import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import java.util.Hashtable;
import app.border.BorderPainter;
import app.draw.pattern.PooledFrameBorder;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import emo.commonkit.font.FontConfig;
import java.awt.Paint;
import app.doc.util.TextEditor;

// Lays out and paints the filled regions of the nodes that carry a paint,
// and paints the framed label of this layout.
public class LeaderResolver extends BaseLayout implements Poolable, GlyphLayout, TextRenderer
{
	private int layoutMode;
	
	protected boolean hasBreak;
	
	private boolean deferred;
	
	private Hashtable attributeCache;
	
	/** The height below the baseline computed by the last layout. */
	private float ascent2;
	
	/**
	 * Fill-index bits gathered from the runs and the layout run in the last layout: setFillIndex
	 * when an index exceeds 1, setFillSingle when it equals 1.
	 */
	private byte direction;
	
	/**
	 * Set by layoutElements to the minimum line height it found (fixedRunHeight); the two block
	 * heights are raised to sum to at least this.
	 */
	protected float limitWidth;
	
	/** The summed spacing before the runs, from the last layout. */
	protected float totalWidth;
	
	/** The line's extent above and below the baseline together, from the last layout. */
	protected float totalHeight;
	
	/// Measures the child runs, computes the line's heights and places the runs vertically.
	private void layoutElements(CharStyle textSource,
			ParaStyle blockSource,
			ShapeStyle paragraphSource,
			DocumentModel textModel,
			AttrOps attrs,
			boolean textIsRTL,
			byte justification)
	{
		// Minimum total for the two block heights; after the loop the part above the block is
		// raised so the heights reach it.
		float fixedRunHeight = 0.0f;
		float heightAboveBlock = 0.0f;
		float heightBelowBlock = 0.0f;
		// Sum of each run's spacing before; each visit to a run adds it once, either here in the
		// first branch or near the loop end.
		float accumulatedWidth = 0.0f;
		float baselineShift = 0.0f;
		// Carries the height of a split run's first part over to the pass that measures its second
		// part.
		float cjkHeight = 0.0f;
		// 0 for ordinary runs; a split type-19 run sets 1 after its first part and 2 after its
		// second, which sends the same node through the loop twice.
		int pendingParts = 0;
		byte directionFlags = 0;
		
		boolean contextShaping = textSource.boxed;
		boolean bidiSelection = textSource.doubleStrike;
		// True only at level 15 or higher when the arrow type is not 3 and either the bullet type
		// is 0 or there is no glow; it makes type-22 runs lift fixedRunHeight to the roman metric.
		boolean bidiRemap = textSource.level >= 15 &&
				(blockSource.bulletType == 0 || !paragraphSource.hasGlow) &&
				(paragraphSource.arrowType != 3);
		
		CellRef current = (CellRef)getFirstChild();
		while (current != null)
		{
			// A fill index above 0 marks directionFlags; this check runs again when a split run is
			// revisited.
			FillStyle startDirection = current.getFill();
			if (startDirection.index > 0)
				directionFlags = startDirection.index > 1 ?
				FontUtils.setFillIndex(directionFlags) :
				FontUtils.setFillSingle(directionFlags);
			
			// Determine the dimensions this element needs
			float requiredHalf = 0.0f;
			float requiredFull = 0.0f;
			
			int elementType = current.getType();
			CompositeFontMetrics svgDocument = current.getFontMetrics();
			
			// With style bit 5 clear only type-0 runs are measured, and they do not change the
			// block heights; their height reaches the line only through bit 6 below.
			if (!FontLayoutUtil.testBit(current.getStyleFlags(), (byte)5))
			{
				accumulatedWidth += current.getSpacingBefore((byte)1);
				
				if (elementType == 0)
				{
					// Bits 0 to 4 of the result select the cjk, roman, eudc, fallback and extended
					// slots; for each selected slot requiredFull takes the largest metric and
					// requiredHalf the largest metric minus offset, so metric 12 with offset 3
					// gives 9.
					int glyphContext = FontUtils.computeFlags(current, svgDocument, paragraphSource, textModel, false);
					if (FontLayoutUtil.testFlagAt(glyphContext, (byte)0))
					{
						float targetHeight = FontUtils.measureMetric(svgDocument.cjk, textIsRTL, contextShaping, bidiSelection);
						requiredHalf = FontUtils.max(targetHeight - FontUtils.measureOffset(svgDocument.cjk, justification, textIsRTL, contextShaping, bidiSelection, false), requiredHalf);
						requiredFull = FontUtils.max(targetHeight, requiredFull);
					}
					if (FontLayoutUtil.testFlagAt(glyphContext, (byte)1))
					{
						float targetHeight = FontUtils.measureMetric(svgDocument.roman, textIsRTL, contextShaping, bidiSelection);
						requiredHalf = FontUtils.max(targetHeight - FontUtils.measureOffset(svgDocument.roman, justification, textIsRTL, contextShaping, bidiSelection, false), requiredHalf);
						requiredFull = FontUtils.max(targetHeight, requiredFull);
					}
					if (FontLayoutUtil.testFlagAt(glyphContext, (byte)2))
					{
						float targetHeight = FontUtils.measureMetric(svgDocument.eudc, textIsRTL, contextShaping, bidiSelection);
						requiredHalf = FontUtils.max(targetHeight - FontUtils.measureOffset(svgDocument.eudc, justification, textIsRTL, contextShaping, bidiSelection, false), requiredHalf);
						requiredFull = FontUtils.max(targetHeight, requiredFull);
					}
					if (FontLayoutUtil.testFlagAt(glyphContext, (byte)3))
					{
						float targetHeight = FontUtils.measureMetric(svgDocument.fallback, textIsRTL, contextShaping, bidiSelection);
						requiredHalf = FontUtils.max(targetHeight - FontUtils.measureOffset(svgDocument.fallback, justification, textIsRTL, contextShaping, bidiSelection, false), requiredHalf);
						requiredFull = FontUtils.max(targetHeight, requiredFull);
					}
					if (FontLayoutUtil.testFlagAt(glyphContext, (byte)4))
					{
						float targetHeight = FontUtils.measureMetric(svgDocument.extended, textIsRTL, contextShaping, bidiSelection);
						requiredHalf = FontUtils.max(targetHeight - FontUtils.measureOffset(svgDocument.extended, justification, textIsRTL, contextShaping, bidiSelection, false), requiredHalf);
						requiredFull = FontUtils.max(targetHeight, requiredFull);
					}
					
					// Bit 6 lets this run's full height set the minimum line height.
					if (FontLayoutUtil.testBit(current.getStyleFlags(), (byte)6))
						fixedRunHeight = FontUtils.max(requiredFull, fixedRunHeight);
					
					current.setSpacing(requiredHalf);
					current.setContentHeight(requiredFull);
					current.setState(glyphContext);
				}
				// Advancing here skips the spacing add at the loop end, so the spacing added above
				// is not counted twice.
				current = (CellRef)current.getNext();
				continue;
			}
			else
			{
				float topFactor;
				float bottomFactor;
				// Type 13 uses the bottom inset for both sides; other types take separate top and
				// bottom insets.
				if (elementType == 13)
				{
					topFactor = current.getInsetAfter(false);
					bottomFactor = topFactor;
				}
				else
				{
					topFactor = current.getInsetAfter(true);
					bottomFactor = current.getInsetAfter(false);
				}
				
				float metricWidth = current.getVerticalAdvance();
				if (elementType == 22)
				{
					// This local shadows the field of the same name; the field is set only after
					// the loop.
					float totalWidth = current.getWidth();
					
					if (bidiRemap)
						fixedRunHeight = FontUtils.max(FontUtils.measureMetric(svgDocument.roman, textIsRTL, contextShaping, bidiSelection), fixedRunHeight);
					
					// The split between above and below the block: width 20, trailing 15 and
					// advance 2 give 17 above and 3 below, each clamped at 0.
					float segmentSize = FontUtils.computeTrailing(totalWidth, justification, textIsRTL, false);
					requiredHalf = FontUtils.max(totalWidth - segmentSize, requiredHalf);
					
					float heightAbove = 0f, heightBelow = 0f;
					
					heightAbove = FontUtils.max(0.0f, segmentSize + metricWidth);
					heightBelow = FontUtils.max(0.0f, totalWidth - segmentSize - metricWidth);
					
					heightAboveBlock = FontUtils.max(heightAbove + topFactor, heightAboveBlock);
					heightBelowBlock = FontUtils.max(heightBelow + bottomFactor, heightBelowBlock);
					
					current.setSpacing(requiredHalf);
					// Marks slot bit 1 in the run's state, as a roman-only run.
					current.setState(FontLayoutUtil.setFlagAt(current.getState(), (byte)1));
					
					// A filled run under justification 2, 3 or 4 can push the part below the block
					// down to the roman offset for the paragraph fill, less the advance.
					if ((current.getFill().fillType > 0) &&
							((justification == 4) || (justification == 2) || (justification == 3)))
					{
						heightBelowBlock = FontUtils.max(FontUtils.max(0.0f, FontUtils.measureOffset(svgDocument.roman, paragraphSource.fillStyle, textIsRTL, contextShaping, bidiSelection, true) - metricWidth) + bottomFactor, heightBelowBlock);
					}
				}
				else
				{
					// Every run that is not type 22 gets slot flags here; types 19 and 13 may
					// change them or add their own heights before the slot measurements.
					int glyphContext = FontUtils.computeFlags(current, svgDocument, paragraphSource, textModel, false);
					
					if (elementType == 19)
					{
						TextRun4 source = (TextRun4)current;
						// A type-19 run with segments is measured as one unit from its cjk metric;
						// its alternate width takes the place of the advance in the height split.
						if (source.getSegmentCount() > 0)
						{
							float altWidth = source.getAltWidth();
							float targetHeight = FontUtils.measureMetric(svgDocument.cjk, textIsRTL, contextShaping, bidiSelection);
							source.setPadding(targetHeight);
							fixedRunHeight = FontUtils.max(fixedRunHeight,
									targetHeight + bottomFactor + topFactor);
							
							float segmentSize = FontUtils.measureOffset(svgDocument.cjk, justification, textIsRTL, contextShaping, bidiSelection, false);
							source.setExtraSpacing(targetHeight - segmentSize);
							
							float heightAbove = FontUtils.max(0.0f, segmentSize + altWidth);
							float heightBelow = FontUtils.max(0.0f, targetHeight - segmentSize - altWidth);
							
							heightAboveBlock = FontUtils.max(heightAbove + topFactor, heightAboveBlock);
							heightBelowBlock = FontUtils.max(heightBelow + bottomFactor, heightBelowBlock);
							
							if (source.getAltStyle().index > 0)
								directionFlags = source.getAltStyle().index > 1 ?
								FontUtils.setFillIndex(directionFlags) :
								FontUtils.setFillSingle(directionFlags);
							
							// Later slot measurements of this run use the metrics of its scaled
							// font instead of the run's own.
							svgDocument = FontCache.getCompositeFontMetrics(source.getScaledFont());
						}
						else
						{
							svgDocument = FontCache.getCompositeFontMetrics(source.getScaledFont());
							// A type-19 run without segments is measured in two parts: the first
							// pass takes the first part and the ascent offset, the revisit takes
							// the second part and the descent offset.
							if (pendingParts == 1)
							{
								char[] overlay = source.getSecondPart();
								if (overlay != null)
									glyphContext = FontUtils.measureChars(overlay, 0,
											overlay.length, svgDocument, current.getFontObject(),
											current.getFlags(), 0, true, true);
								
								baselineShift = source.getDescentOffset();
								pendingParts = 2;
							}
							else
							{
								char[] overlay = source.getFirstPart();
								if (overlay != null)
									glyphContext = FontUtils.measureChars(overlay, 0,
											overlay.length, svgDocument, current.getFontObject(),
											current.getFlags(), current.getState(), true, true);
								
								baselineShift = source.getAscentOffset();
								pendingParts = 1;
							}
						}
					}
					else if (elementType == 13)
					{
						TextRun2 source = (TextRun2)current;
						TextElement buffer = source.getTextBuffer();
						
						// Type 13 measures its body font's roman metric, and that height, plus the
						// insets, also sets a minimum line height.
						float targetHeight = FontUtils.measureMetric(source.bodyFontSet.roman, textIsRTL, contextShaping, bidiSelection);
						
						source.setAscent(targetHeight);
						
						fixedRunHeight = FontUtils.max(fixedRunHeight, targetHeight + bottomFactor + topFactor);
						
						// Focus width starts from the fallback ascent when slot bit 3 is set, else
						// from the roman ascent.
						float focusWidth = FontLayoutUtil.testFlagAt(glyphContext, (byte)3) ?
								svgDocument.fallback.ascent :
								svgDocument.roman.ascent;
						
						// Takes off one point converted to pixels, then adds the text buffer's
						// pixel size.
						focusWidth -= 1.0f * DlgUtility.POINT_TO_PIXEL;
						focusWidth += buffer.getPixelSize();
						source.setFocusWidth(focusWidth);
						
						float segmentSize = FontUtils.measureOffset(source.bodyFontSet.roman, justification, textIsRTL, contextShaping, bidiSelection, false);
						source.setTrailing(targetHeight - segmentSize);
						
						float heightAbove = 0.0f, heightBelow = 0.0f;
						
						// The focus width moves extent from below the block to above it by the
						// same amount.
						heightAbove = FontUtils.max(0.0f, segmentSize + metricWidth) + focusWidth;
						heightBelow = FontUtils.max(0.0f, targetHeight - segmentSize - metricWidth) - focusWidth;
						
						heightAboveBlock = FontUtils.max(heightAbove + topFactor, heightAboveBlock);
						heightBelowBlock = FontUtils.max(heightBelow + bottomFactor, heightBelowBlock);
					}
					
					if (FontLayoutUtil.testFlagAt(glyphContext, (byte)0))
					{
						float targetHeight = FontUtils.measureMetric(svgDocument.cjk, textIsRTL, contextShaping, bidiSelection);
						requiredFull = FontUtils.max(targetHeight, requiredFull);
						
						float segmentSize = FontUtils.measureOffset(svgDocument.cjk, justification, textIsRTL, contextShaping, bidiSelection, false);
						requiredHalf = FontUtils.max(targetHeight - segmentSize, requiredHalf);
						
						float heightAbove = FontUtils.max(0.0f, segmentSize + metricWidth);
						float heightBelow = FontUtils.max(0.0f, targetHeight - segmentSize - metricWidth);
						
						// While a split run is pending, its offset moves the extent between above
						// and below the block; this holds for every slot.
						if (pendingParts > 0)
						{
							heightAbove += baselineShift;
							heightBelow -= baselineShift;
						}
						
						heightAboveBlock = FontUtils.max(heightAbove + topFactor, heightAboveBlock);
						heightBelowBlock = FontUtils.max(heightBelow + bottomFactor, heightBelowBlock);
					}
					
					if (FontLayoutUtil.testFlagAt(glyphContext, (byte)1))
					{
						float targetHeight = FontUtils.measureMetric(svgDocument.roman, textIsRTL, contextShaping, bidiSelection);
						requiredFull = FontUtils.max(targetHeight, requiredFull);
						
						float segmentSize = FontUtils.measureOffset(svgDocument.roman, justification, textIsRTL, contextShaping, bidiSelection, false);
						requiredHalf = FontUtils.max(targetHeight - segmentSize, requiredHalf);
						
						float heightAbove = FontUtils.max(0.0f, segmentSize + metricWidth);
						float heightBelow = FontUtils.max(0.0f, targetHeight - segmentSize - metricWidth);
						
						if (pendingParts > 0)
						{
							heightAbove += baselineShift;
							heightBelow -= baselineShift;
						}
						
						heightAboveBlock = FontUtils.max(heightAbove + topFactor, heightAboveBlock);
						heightBelowBlock = FontUtils.max(heightBelow + bottomFactor, heightBelowBlock);
					}
					
					if (FontLayoutUtil.testFlagAt(glyphContext, (byte)2))
					{
						float targetHeight = FontUtils.measureMetric(svgDocument.eudc, textIsRTL, contextShaping, bidiSelection);
						requiredFull = FontUtils.max(targetHeight, requiredFull);
						
						float segmentSize = FontUtils.measureOffset(svgDocument.eudc, justification, textIsRTL, contextShaping, bidiSelection, false);
						requiredHalf = FontUtils.max(targetHeight - segmentSize, requiredHalf);
						
						float heightAbove = FontUtils.max(0.0f, segmentSize + metricWidth);
						float heightBelow = FontUtils.max(0.0f, targetHeight - segmentSize - metricWidth);
						
						if (pendingParts > 0)
						{
							heightAbove += baselineShift;
							heightBelow -= baselineShift;
						}
						
						heightAboveBlock = FontUtils.max(heightAbove + topFactor, heightAboveBlock);
						heightBelowBlock = FontUtils.max(heightBelow + bottomFactor, heightBelowBlock);
					}
					
					if (FontLayoutUtil.testFlagAt(glyphContext, (byte)3))
					{
						float targetHeight = FontUtils.measureMetric(svgDocument.fallback, textIsRTL, contextShaping, bidiSelection);
						requiredFull = FontUtils.max(targetHeight, requiredFull);
						
						float segmentSize = FontUtils.measureOffset(svgDocument.fallback, justification, textIsRTL, contextShaping, bidiSelection, false);
						requiredHalf = FontUtils.max(targetHeight - segmentSize, requiredHalf);
						
						float heightAbove = FontUtils.max(0.0f, segmentSize + metricWidth);
						float heightBelow = FontUtils.max(0.0f, targetHeight - segmentSize - metricWidth);
						
						if (pendingParts > 0)
						{
							heightAbove += baselineShift;
							heightBelow -= baselineShift;
						}
						
						heightAboveBlock = FontUtils.max(heightAbove + topFactor, heightAboveBlock);
						heightBelowBlock = FontUtils.max(heightBelow + bottomFactor, heightBelowBlock);
					}
					
					if (FontLayoutUtil.testFlagAt(glyphContext, (byte)4))
					{
						float targetHeight = FontUtils.measureMetric(svgDocument.extended, textIsRTL, contextShaping, bidiSelection);
						requiredFull = FontUtils.max(targetHeight, requiredFull);
						
						float segmentSize = FontUtils.measureOffset(svgDocument.extended, justification, textIsRTL, contextShaping, bidiSelection, false);
						requiredHalf = FontUtils.max(targetHeight - segmentSize, requiredHalf);
						
						float heightAbove = FontUtils.max(0.0f, segmentSize + metricWidth);
						float heightBelow = FontUtils.max(0.0f, targetHeight - segmentSize - metricWidth);
						
						if (pendingParts > 0)
						{
							heightAbove += baselineShift;
							heightBelow -= baselineShift;
						}
						
						heightAboveBlock = FontUtils.max(heightAbove + topFactor, heightAboveBlock);
						heightBelowBlock = FontUtils.max(heightBelow + bottomFactor, heightBelowBlock);
					}
					
					// Every measured run raises the minimum line height to its full height plus
					// both insets.
					fixedRunHeight = FontUtils.max(fixedRunHeight,
							requiredFull + bottomFactor + topFactor);
					
					// Only unsplit runs store their measurements here; split runs store them per
					// part below.
					if (pendingParts == 0)
					{
						current.setContentHeight(requiredFull);
						current.setSpacing(requiredHalf);
						current.setState(glyphContext);
					}
					else
					{
						if (pendingParts == 1)
						{
							// For the first part, e.g. shift 4, full 12, half 9 give cjkHeight 7;
							// then the loop continues with the same node, neither advancing nor
							// adding spacing.
							cjkHeight = baselineShift + requiredFull - requiredHalf;
							
							((TextRun4)current).setExtraSpacing(requiredHalf);
							current.setState(glyphContext);
							// The same run is measured again for its second part
							continue;
						}
						else
						if (pendingParts == 2)
						{
							// The second part's spacing is its half height less its offset, and
							// that amount is added to cjkHeight to form the run's content height;
							// pendingParts resets for the next run.
							current.setSpacing(requiredHalf + -baselineShift);
							cjkHeight += -baselineShift + requiredHalf;
							current.setContentHeight(cjkHeight);
							
							pendingParts = 0;
						}
					}
				}
			}
			accumulatedWidth += current.getSpacingBefore((byte)1);
			current = (CellRef)current.getNext();
		}
		
		// Above 10 and below 4 with a minimum of 20 raise the part above to 16, so the total is
		// exactly 20.
		if (fixedRunHeight > (heightAboveBlock + heightBelowBlock))
			heightAboveBlock += fixedRunHeight - heightAboveBlock - heightBelowBlock;
		
		// attrs may return a new height above the block, and its layout run's fill also marks
		// directionFlags.
		if (attrs != null)
		{
			heightAboveBlock = attrs.layoutBlock(textSource, blockSource,
					paragraphSource, heightAboveBlock, heightBelowBlock, textIsRTL, false);
			
			FillStyle v = attrs.getLayoutRun();
			if (v.index > 0)
				directionFlags = v.index > 1 ?
					FontUtils.setFillIndex(directionFlags) :
					FontUtils.setFillSingle(directionFlags);
		}
		
		ascent2 = heightBelowBlock;
		
		// These fields are set before the second walk, which reads totalHeight.
		this.totalWidth = accumulatedWidth;
		this.totalHeight = heightAboveBlock + heightBelowBlock;
		this.limitWidth = fixedRunHeight;
		
		direction = directionFlags;
		
		// Second walk: each child is placed from the final heights.
		CellRef itemBuffer = (CellRef)getFirstChild();
		while (itemBuffer != null)
		{
			int kind = itemBuffer.getType();
			
			// A child's y is the height below the block plus its advance less its letter spacing;
			// e.g. 4 + 2 - 1 gives 5, and that same value is also passed to setHeight.
			float yLoc = heightBelowBlock + itemBuffer.getVerticalAdvance();
			yLoc -= itemBuffer.getLetterSpacing();
			itemBuffer.setY(yLoc);
			itemBuffer.setHeight(yLoc);
			// The width is set to what remains of the total height after y and the child's current
			// width; e.g. total 20, y 5, width 3 give 12.
			itemBuffer.setWidth(totalHeight - yLoc - itemBuffer.getWidth());
			
			switch (kind)
			{
				case 19:
				{
					TextRun4 tx4 = (TextRun4)itemBuffer;
					if (tx4.getSegmentCount() > 0)
					{
						// A segmented type-19 run gets a baseline from its alternate width less
						// the extra spacing stored in the first walk.
						yLoc = heightBelowBlock + tx4.getAltWidth() -
								tx4.getExtraSpacing();
						
						tx4.setBaseline(yLoc);
					}
					break;
				}
				
				case 13:
					TextRun2 tx2 = (TextRun2) itemBuffer;
					// Type 13 gets a pad from its advance and focus width less the trailing value
					// stored in the first walk; being the last case, it needs no break.
					tx2.setPad(heightBelowBlock + tx2.getVerticalAdvance() + tx2.getFocusWidth()
						- tx2.getTrailing());
			}
			
			itemBuffer = (CellRef)itemBuffer.getNext();
		}
		
		// The line's measured values are handed on to layoutItem along with the source styles.
		layoutItem(textSource, blockSource, paragraphSource, attrs,
			fixedRunHeight, totalHeight, directionFlags, justification, textModel);
	}

    /** When positive, used instead of the size derived from the parent node. */
    protected float fixedExtent;

    public float ascent4;

    private float[] paintBounds;

    private Paint[] paints;

    /** Fills out the paintBounds and paints fields from the nodes of the chain
     *  that carry a paint. */
    protected void layoutPaints(float rc_x, float rc_y) {
	// Both the counting pass and the filling pass walk the chain from its head through
	// getPrevious.
	int numPaints = 0;
	LayoutNode curNode = getChainHead();
	// PASS 1 Count the number of nodes that have paint
	while(curNode != null) {
	    if (curNode.getPaint2() != null)
		numPaints++;
	    curNode = curNode.getPrevious();
	}
	// PASS 2
	// Now we know for sure how much space we need.
	paints = new Paint[numPaints];
	// Each paint takes four consecutive floats: x, y, width, height.
	paintBounds = new float[numPaints*4];
	int localPaintIndex = 0;
	// The parent node supplies the limit used when cropping to an outlined container.
	LayoutNode localStartNode = getParentNode();
	Container2 parentContainer = getContainer();
	CharStyle localContainerBounds = null;
	if (parentContainer != null)
	    localContainerBounds = parentContainer.getBounds();
	boolean isInsideOutlinedContainer = false;
	// A missing container or missing bounds counts as outlined, so the cropping below compares
	// against a limit.
	if (localContainerBounds == null || localContainerBounds.outline)
	    isInsideOutlinedContainer = true;
	float maxSpacingAfterVertical = 0.f;
	float maxSpacingAfterHorizontal = 0.f;
	float cWidth = 0;
	float cHeight = 0;
	curNode = getChainHead();
	if (curNode != null) {
	    // cHeight and cWidth become the smallest non-negative gaps in the chain; if the head's gap
	    // is negative they start at 0 and stay there.
	    cHeight = curNode.getX() - curNode.getHeight6();
	    if (cHeight < 0.f)
		cHeight = 0.f;
	    cWidth = curNode.getY() - curNode.getX4();
	    if (cWidth < 0)
		cWidth = 0.f;
	    // The largest spacing before, per axis, becomes the extent of every fill across the chain.
	    maxSpacingAfterVertical = curNode.getSpacingBefore((byte) 1);
	    maxSpacingAfterHorizontal = curNode.getSpacingBefore((byte) 0);
	    while(curNode != null) {
		if (curNode.getX()-curNode.getHeight6() < cHeight &&
		     curNode.getX()-curNode.getHeight6() >= 0)
		    cHeight = curNode.getX()-curNode.getHeight6();
		if (curNode.getY()-curNode.getX4() < cWidth &&
		     curNode.getY()-curNode.getX4() >= 0)
		    cWidth = curNode.getY()-curNode.getX4();
		if (curNode.getSpacingBefore((byte) 1) > maxSpacingAfterVertical)
		    maxSpacingAfterVertical = curNode.getSpacingBefore((byte) 1);
		if (curNode.getSpacingBefore((byte) 0) > maxSpacingAfterHorizontal)
		    maxSpacingAfterHorizontal = curNode.getSpacingBefore((byte) 0);
		curNode = curNode.getPrevious();
	    }
	    curNode = getChainHead();
	}
	// Third walk: each painted node gets a rectangle at localPaintIndex, in chain order.
	while(curNode != null) {
	    // An enclosed text item is skipped; the node after it is used instead.
	    if (curNode instanceof EnclosedTextItem) {
		curNode = curNode.getPrevious();
		if (curNode == null)
		    return;
	    }
	    Paint paint = curNode.getPaint2();
	    if (paint != null) {
		float topDeltaPadding = 0;
		float leftDeltaPadding = 0;
		float paddingLeft = 0;
		float paddingTop = 0;
		float topDeltaOffset = 0;
		float leftDeltaOffset = 0;
		// Take into account the border "padding" of the border.
		if (curNode.getColorModel() != null) {
		    // Left and top sizes shift the fill inward, and the sums of the opposite sides shrink
		    // it, so a border 2 left and 3 right moves x by 2 and cuts width by 5.
		    PooledFrameBorder frameModel = (PooledFrameBorder)curNode.getColorModel();
		    paddingLeft += frameModel.getLeftSize();
		    paddingTop += frameModel.getTopSize();
		    leftDeltaPadding += frameModel.getLeftSize() + frameModel.getRightSize();
		    topDeltaPadding += frameModel.getTopSize() + frameModel.getBottomSize();
		}
		// Bounds of the fill depend on the orientation of the node.
		switch(curNode.getOrientation()) {
		// Horizontal nodes: x and width follow the node, y is the chain's smallest gap, and height
		// is the largest vertical spacing plus 0.25.
		case 0:
		case 1: {
		    paints[localPaintIndex] = paint;
		    float newHeight = curNode.getHeight6();
		    paintBounds[localPaintIndex*4] = curNode.getX()+paddingLeft-newHeight;
		    paintBounds[localPaintIndex*4+1] = cWidth+paddingTop-topDeltaOffset;
		    paintBounds[localPaintIndex*4+2] = curNode.getWidth()-leftDeltaPadding+newHeight+curNode.getWidth9();
		    paintBounds[localPaintIndex*4+3] =
			maxSpacingAfterVertical-topDeltaPadding+0.25f+topDeltaOffset;
		} break;
		// Vertical nodes: the roles swap, so y and height follow the node and width is the largest
		// horizontal spacing plus 0.25.
		case 2:
		case 3: {
		    paints[localPaintIndex] = paint;
		    float newHeight = curNode.getX4();
		    paintBounds[localPaintIndex*4] = paddingLeft;
		    paintBounds[localPaintIndex*4+1] = curNode.getY()+paddingTop-newHeight;
		    paintBounds[localPaintIndex*4+2] =
			maxSpacingAfterHorizontal-leftDeltaPadding+0.25f+leftDeltaOffset;
		    paintBounds[localPaintIndex*4+3] = curNode.getHeight()-topDeltaPadding+newHeight+
			curNode.getY4();
		} break;
		}
		// Crop the fill to the space available in this layout.
		switch(getOrientation()) {
		case 0:
		case 1: {
		    // Horizontal layout: the right edge available to a fill starts at this layout's width.
		    float localMaxX = getWidth();
		    if (isInsideOutlinedContainer) {
			float limit;
			// A type-2 start node limits by its parent's width less its x, unless fixedExtent is
			// positive; type 40 uses the parent width; any other start node uses its own width.
			if (localStartNode != null && localStartNode.getType() == 2) {
			    if (fixedExtent <= 0)
				limit = localStartNode.getParentNode().getWidth() - localStartNode.getX();
			    else
				limit = fixedExtent;
			} else if (localStartNode != null && localStartNode.getType() == 40) {
			    limit = localStartNode.getParentNode().getWidth();
			} else
			    limit = localStartNode.getWidth();
			// Width 100 at x 20 against limit 110, with a type-1 leading space of 5, gives
			// max(110, 115) - 20 = 95.
			if (localMaxX+getX() > limit) {
			    float labelSpace = getType() == 1 ? getLeadingSpace() : 0.f;
			    localMaxX = Math.max(limit, localMaxX+getX()-labelSpace)-getX();
			}
		    } else if (getType() == 1)
			localMaxX -= getLeadingSpace();
		    // Do not leach those pixels if they were not available in the first place.
		    if (paintBounds[localPaintIndex * 4] +
			paintBounds[localPaintIndex * 4 + 2] > localMaxX) {
			float amountOfCropping =
			    paintBounds[localPaintIndex * 4] +
			    paintBounds[localPaintIndex * 4 + 2] - localMaxX;
			// A fill at x 10 with width 100 against 95 keeps 85, and horizontal padding 4 leaves
			// 81.
			paintBounds[localPaintIndex * 4 + 2] = localMaxX -
			    paintBounds[localPaintIndex * 4];
			// Remember to take away the line padding for this.
			paintBounds[localPaintIndex * 4 + 2] -= leftDeltaPadding;
			// Slivers under 2 units are dropped by zeroing the width.
			if (paintBounds[localPaintIndex * 4 + 2] < 2.f)
			    paintBounds[localPaintIndex * 4 + 2] = 0.f;
		    }
		} break;
		// Orientation 2 applies the same limits vertically to y and height.
		case 2: {
		    float localMaxY = getHeight();
		    if (isInsideOutlinedContainer) {
			float limit;
			if (localStartNode != null && localStartNode.getType() == 2) {
			    if (fixedExtent <= 0)
				limit = localStartNode.getParentNode().getHeight() - localStartNode.getY();
			    else
				limit = fixedExtent;
			} else if (localStartNode != null && localStartNode.getType() == 40) {
			    limit = localStartNode.getParentNode().getHeight();
			} else
			    limit = localStartNode.getHeight();
			if (localMaxY+getY() > limit) {
			    float labelSpace = getType() == 1 ? getLeadingSpace() : 0.f;
			    localMaxY = Math.max(limit, localMaxY+getY()-labelSpace)-getY();
			}
		    } else if (getType() == 1)
			localMaxY -= getLeadingSpace();
		    // Do not leach those pixels if they were not available in the first place.
		    if (paintBounds[localPaintIndex * 4 + 1] +
			paintBounds[localPaintIndex * 4 + 3] > localMaxY) {
			float amountOfCropping =
			    paintBounds[localPaintIndex * 4 + 1] +
			    paintBounds[localPaintIndex * 4 + 3] - localMaxY;
			paintBounds[localPaintIndex * 4 + 3] = localMaxY -
			    paintBounds[localPaintIndex * 4 + 1];
			// Remember to take away the line padding for this.
			paintBounds[localPaintIndex * 4 + 3] -= topDeltaPadding;
			if (paintBounds[localPaintIndex * 4 + 3] < 2.f)
			    paintBounds[localPaintIndex * 4 + 3] = 0.f;
		    }
		} break;
		// Any other orientation moves the fill only inside an outlined container, or else keeps it
		// below a type-1 leading space.
		default:
		    if (isInsideOutlinedContainer) {
			float localMaxY = getHeight();
			float limit;
			if (localStartNode != null && localStartNode.getType() == 2) {
			    if (fixedExtent <= 0)
				limit = localStartNode.getParentNode().getHeight() - localStartNode.getY();
			    else
				limit = fixedExtent;
			} else if (localStartNode != null && localStartNode.getType() == 40) {
			    limit = localMaxY;
			} else
			    limit = localStartNode.getHeight();
			if (localMaxY > limit) {
			    float labelSpace = getType() == 1 ? getLeadingSpace() : 0.f;
			    localMaxY = Math.max(limit, localMaxY-labelSpace);
			}
			// A locked layout grows the available height by the unused space below the limit, when
			// that space is non-negative.
			if (isLocked()) {
			    float negAutoGrowth = limit-getY()-localMaxY;
			    if (negAutoGrowth>=0)
				localMaxY += negAutoGrowth;
			}
			// When the fill sits high enough, it moves up by this layout's y and grows by the same
			// amount.
			if (paintBounds[localPaintIndex * 4 + 1] +
			    getY() < limit - localMaxY) {
			    paintBounds[localPaintIndex * 4 + 1] -= getY();
			    paintBounds[localPaintIndex*4 + 3] += getY();
			    if (paintBounds[localPaintIndex * 4 + 3] < 2.f)
				paintBounds[localPaintIndex * 4 + 3] = 0.f;
			}
		    } else if (getType() == 1) {
			// A fill at y 3 with leading space 5 loses 2 from its height and starts at 5.
			float labelSpace = getLeadingSpace();
			if (paintBounds[localPaintIndex * 4 + 1] < labelSpace) {
			    paintBounds[localPaintIndex*4 + 3] -=
				labelSpace - paintBounds[localPaintIndex * 4 + 1];
			    paintBounds[localPaintIndex*4 + 1] = labelSpace;
			}
		    }
		    break;
		}
		localPaintIndex++;
	    }
	    curNode = curNode.getPrevious();
	}
    }

    /** Goes through each of the paints and fills its bounds, moved by the
     *  passed origin and the offset of this layout. */
    protected void drawPaints(FontConfig rc, float origin_x, float origin_y, float textY) {
	// Stored bounds are relative to this layout; the passed origin and this layout's x and y place
	// them.
	for (int i = 0; i < paints.length; i++) {
	    float localX = paintBounds[i*4]+origin_x+this.x;
	    float localY = paintBounds[i*4+1]+origin_y+this.y;
	    float localW = paintBounds[i*4+2];
	    float localH = paintBounds[i*4+3];
	    if (TextEditor.hasStyledItemAt(getDocument(),
		getStartX(getDocument()))) {
		// Shrink the fill and move it down for a styled item.
		localH = localH*0.8f;
		// The shift uses the reduced height: 10 becomes 8, and y moves down 1.6.
		localY += (localH*0.2f);
	    }
	    // These checks do not depend on the paint, so they either skip every paint or none.
	    if (hasMarkedAncestor(this) ||
		hasTrailingFlag(this) ||
		hasFlaggedAncestor(this))
		continue;
	    BorderPainter.fill(rc, localX, localY, localW, localH, textY, paints[i]);
	}
    }

    /** Replaces the paints with a single paint filling the passed bounds. */
    protected void setPaint(float paintWidth, float paintHeight,
			    float paintScaleWidth, float paintScaleHeight,
			    Paint paint) {
	// The arrays shrink to one entry; the first two arguments become its x and y, and the last two
	// its width and height, as the draw methods read them.
	paints = new Paint[1];
	paints[0] = paint;
	paintBounds = new float[4];
	paintBounds[0] = paintWidth;
	paintBounds[1] = paintHeight;
	paintBounds[2] = paintScaleWidth;
	paintBounds[3] = paintScaleHeight;
    }

    /** Goes through each of the paints and fills its stored bounds as they are;
     *  the passed origin is ignored. */
    protected void drawBounds(FontConfig rc, float origin_x, float origin_y, float textY) {
	// Unlike drawPaints, no styled-item resize or ancestor checks apply here.
	for (int i = 0; i < paints.length; i++) {
	    float localX = paintBounds[i*4];
	    float localY = paintBounds[i*4+1];
	    float localW = paintBounds[i*4+2];
	    float localH = paintBounds[i*4+3];
	    BorderPainter.fill(rc, localX, localY, localW, localH, textY, paints[i]);
	}
    }

    /** Paints the passed frame, cropped to the boundaries of this layout. */
    protected void drawLabel(FontConfig rc, float origin_x, float origin_y,
			     float textY, PooledFrameBorder border,
			     float xScale, float yScale) {
	// The layout's x is used directly only when it and shiftX are both non-negative; otherwise
	// shiftX is subtracted, so x 10 with shiftX -4 gives 14.
	float x = border.marginTop+origin_x+(this.x>=0?
					  shiftX>=0?
					  this.x:
					  this.x-shiftX:
					this.x-shiftX);
	float y = border.marginLeft+origin_y+(this.y>=0?
					   shiftY>=0?
					   this.y:
					   this.y-shiftY:
					 this.y-shiftY);
	// The frame's width and height come from its bottom and right margins.
	float w = border.marginBottom;
	float h = border.marginRight;
	// Container index 18 selects the RTL handling: edges touching the boundary also count as over
	// it, and clamped edges sit half a unit inside it instead of one unit outside.
	boolean rtl = getContainer()!=null&&
	    getContainer().getIndex()==18;
	float wgMinimizationOnRTL = rtl?-0.5f:1f;
	switch(getOrientation()) {
	case 0:
	case 1: {
	    // Horizontal layout: the frame's top, less its top border, is kept at or below this
	    // boundary.
	    float wrapBoundaryY = origin_y+getBoundaryStart((byte) 1)-xScale;
	    // In RTL with boundary 50, top border 2 and y 45, the overlap is 7, y becomes 52.5 and the
	    // height loses 7.
	    if (rtl?
		(y-border.getTopSize())<=wrapBoundaryY:
		(y-border.getTopSize())<wrapBoundaryY) {
		float amountOfViolation =
		    Math.abs(y-wrapBoundaryY-
			     border.getTopSize());
		y = wrapBoundaryY+border.getTopSize()-
		    (rtl?
		     // If RTL, start from boundary.
		     wgMinimizationOnRTL:
		     amountOfViolation);
		h -= amountOfViolation;
	    }
	    // The bottom limit is the boundary plus the vertical spacing and both scales, less the
	    // bottom border.
	    float extentY = getSpacingBefore((byte) 1)+yScale+xScale;
	    if (y+h > wrapBoundaryY+extentY-border.getBottomSize()) {
		h -= Math.abs(y+h-
			      (wrapBoundaryY+extentY-
			       border.getBottomSize()));
	    }
	    // The left edge is clamped to the horizontal boundary the same way, with no border size.
	    float wrapBoundaryX = origin_x+getBoundaryStart((byte) 0)-xScale;
	    if (rtl?
		x<=wrapBoundaryX:
		x<wrapBoundaryX) {
		// Make sure the label isn't running over the
		// left of the boundaries.
		float amountOfViolation = Math.abs(x-wrapBoundaryX);
		// Outside RTL the clamped edge lands one unit left of the boundary.
		x = wrapBoundaryX-wgMinimizationOnRTL;
		w -= amountOfViolation;
	    }
	    float extentX = getSpacingBefore((byte) 0)+yScale+xScale;
	    if (x+w > wrapBoundaryX+extentX) {
		// Make sure the label isn't running outside the boundaries.
		w -= Math.abs(x+w-(wrapBoundaryX+extentX));
	    }
	} break;
	default: {
	    // Vertical layouts swap the roles: the vertical checks ignore the border, and the
	    // horizontal ones use the right border.
	    float wrapBoundaryY = origin_y+getBoundaryStart((byte) 1)-xScale;
	    if (rtl?
		y<=wrapBoundaryY:
		y<wrapBoundaryY) {
		// Make sure the label isn't running outside of the boundary.
		float amountOfViolation = Math.abs(y-wrapBoundaryY);
		y = wrapBoundaryY-wgMinimizationOnRTL;
		h -= amountOfViolation;
	    }
	    float extentY = getSpacingBefore((byte) 1)+yScale+xScale;
	    if (y+h > wrapBoundaryY+extentY) {
		h -= Math.abs(y+h-(wrapBoundaryY+extentY));
	    }
	    float wrapBoundaryX = origin_x+getBoundaryStart((byte) 0)-xScale;
	    if (rtl?
		(x-border.getRightSize())<=wrapBoundaryX:
		(x-border.getRightSize())<wrapBoundaryX) {
		float amountOfViolation =
		    Math.abs(x-wrapBoundaryX-
			     border.getRightSize());
		x = wrapBoundaryX+border.getLeftSize()-wgMinimizationOnRTL;
		w -= amountOfViolation;
	    }
	    float extentX = getSpacingBefore((byte) 0)+yScale+xScale;
	    if (x+w > wrapBoundaryX+extentX-border.getRightSize()) {
		w -= Math.abs(x+w-
			      (wrapBoundaryX+extentX-
			       border.getRightSize()));
	    }
	} break;
	}
	// Inset the frame by the sizes of its border sides.
	float leadingY = border.getSideSize(2, textY);
	// Side sizes are returned scaled by textY, so each is divided back by it; textY must not be
	// zero.
	leadingY /= textY;
	float topY = border.getSideSize(3, textY);
	topY /= textY;
	float leadingX = border.getSideSize(0, textY);
	leadingX /= textY;
	float topX = border.getSideSize(1, textY);
	topX /= textY;
	y += leadingY;
	h -= (leadingY+topY);
	short typeValue = getOrientation();
	// Sides 2 and 3 always inset y and height, but sides 0 and 1 inset x and width only in
	// orientations 2 and 3.
	switch(typeValue) {
	case 2:
	case 3:
	    x += leadingX;
	    w -= leadingX+topX;
	    break;
	}
	if (TextEditor.hasStyledItemAt(getDocument(),
	    getStartX(getDocument()))) {
	    // Shrink the frame and move it down for a styled item.
	    h = h*0.85f;
	    // The shift uses the reduced height: 20 becomes 17, and y moves down 4.25.
	    y += (h*0.25f);
	}
	// The frame is painted within the render context's current clip.
	border.paintFrame(rc, x, y, w, h, textY, rc.getClip());
    }
}
