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

public class LeaderResolver extends BaseLayout implements Poolable, GlyphLayout, TextRenderer
{
	private int layoutMode;
	
	protected boolean hasBreak;
	
	private boolean deferred;
	
	private Hashtable attributeCache;
	
	/** The height below the baseline computed by the last layout. */
	private float ascent2;
	
	/**
	 * Fill flags gathered from the runs and attrs during the last layout.
	 */
	private byte direction;
	
	/**
	 * Holds the largest fixed run height, insets included, from the last layout.
	 */
	protected float limitWidth;
	
	/// Measures the child runs, computes the line's heights and places the runs vertically.
	private void layoutElements(CharStyle textSource,
			ParaStyle blockSource,
			ShapeStyle paragraphSource,
			DocumentModel textModel,
			AttrOps attrs,
			boolean textIsRTL,
			byte justification)
	{
		float fixedRunHeight = 0.0f;
		float heightAboveBlock = 0.0f;
		float heightBelowBlock = 0.0f;
		float accumulatedWidth = 0.0f;
		float baselineShift = 0.0f;
		float cjkHeight = 0.0f;
		// Tracks the two-pass measuring of a TextRun4 without segments: 0 none, 1 first part done,
		// 2 second part done.
		int pendingParts = 0;
		byte directionFlags = 0;
		
		boolean contextShaping = textSource.boxed;
		boolean bidiSelection = textSource.doubleStrike;
		boolean bidiRemap = textSource.level >= 15 &&
				(blockSource.bulletType == 0 || !paragraphSource.hasGlow) &&
				(paragraphSource.arrowType != 3);
		
		CellRef current = (CellRef)getFirstChild();
		while (current != null)
		{
			FillStyle startDirection = current.getFill();
			// Index 0 leaves directionFlags unchanged, 1 sets the single flag and anything above 1
			// sets the index flag. Alt styles and the layout run follow the same rule.
			if (startDirection.index > 0)
				directionFlags = startDirection.index > 1 ?
				FontUtils.setFillIndex(directionFlags) :
				FontUtils.setFillSingle(directionFlags);
			
			// Determine the dimensions this element needs
			float requiredHalf = 0.0f;
			float requiredFull = 0.0f;
			
			int elementType = current.getType();
			CompositeFontMetrics svgDocument = current.getMetrics();
			
			// Runs without style feature 5 take a short path where only type 0 is measured. They
			// never raise heightAboveBlock or heightBelowBlock, and they reach fixedRunHeight only
			// through feature 6.
			if (!FontFeatureUtil.hasFeature(current.getStyleFlags(), (byte)5))
			{
				accumulatedWidth += current.getSpacingBefore((byte)1);
				
				if (elementType == 0)
				{
					int glyphContext = FontUtils.computeFlags(current, svgDocument, paragraphSource, textModel, false);
					if (FontLayoutUtil.testFlagAt(glyphContext, (byte)0))
					{
						float targetHeight = FontUtils.measureMetric(svgDocument.cjk, textIsRTL, contextShaping, bidiSelection);
						requiredHalf = FontUtils.maxFloat(targetHeight - FontUtils.measureOffset(svgDocument.cjk, justification, textIsRTL, contextShaping, bidiSelection, false), requiredHalf);
						requiredFull = FontUtils.maxFloat(targetHeight, requiredFull);
					}
					if (FontLayoutUtil.testFlagAt(glyphContext, (byte)1))
					{
						float targetHeight = FontUtils.measureMetric(svgDocument.roman, textIsRTL, contextShaping, bidiSelection);
						requiredHalf = FontUtils.maxFloat(targetHeight - FontUtils.measureOffset(svgDocument.roman, justification, textIsRTL, contextShaping, bidiSelection, false), requiredHalf);
						requiredFull = FontUtils.maxFloat(targetHeight, requiredFull);
					}
					if (FontLayoutUtil.testFlagAt(glyphContext, (byte)2))
					{
						float targetHeight = FontUtils.measureMetric(svgDocument.eudc, textIsRTL, contextShaping, bidiSelection);
						requiredHalf = FontUtils.maxFloat(targetHeight - FontUtils.measureOffset(svgDocument.eudc, justification, textIsRTL, contextShaping, bidiSelection, false), requiredHalf);
						requiredFull = FontUtils.maxFloat(targetHeight, requiredFull);
					}
					if (FontLayoutUtil.testFlagAt(glyphContext, (byte)3))
					{
						float targetHeight = FontUtils.measureMetric(svgDocument.fallback, textIsRTL, contextShaping, bidiSelection);
						requiredHalf = FontUtils.maxFloat(targetHeight - FontUtils.measureOffset(svgDocument.fallback, justification, textIsRTL, contextShaping, bidiSelection, false), requiredHalf);
						requiredFull = FontUtils.maxFloat(targetHeight, requiredFull);
					}
					if (FontLayoutUtil.testFlagAt(glyphContext, (byte)4))
					{
						float targetHeight = FontUtils.measureMetric(svgDocument.extended, textIsRTL, contextShaping, bidiSelection);
						requiredHalf = FontUtils.maxFloat(targetHeight - FontUtils.measureOffset(svgDocument.extended, justification, textIsRTL, contextShaping, bidiSelection, false), requiredHalf);
						requiredFull = FontUtils.maxFloat(targetHeight, requiredFull);
					}
					
					if (FontFeatureUtil.hasFeature(current.getStyleFlags(), (byte)6))
						fixedRunHeight = FontUtils.maxFloat(requiredFull, fixedRunHeight);
					
					current.setSpacing(requiredHalf);
					current.setContentHeight(requiredFull);
					current.setState(glyphContext);
				}
				current = (CellRef)current.getNext();
				// Skips the spacing added at the end of the loop, so the spacing added above is
				// counted once for this run.
				continue;
			}
			else
			{
				float topFactor;
				float bottomFactor;
				// Type 13 uses the same inset above and below.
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
					float totalWidth = current.getWidth();
					
					// A type 22 run raises fixedRunHeight to the roman height only when bidiRemap
					// holds.
					if (bidiRemap)
						fixedRunHeight = FontUtils.maxFloat(FontUtils.measureMetric(svgDocument.roman, textIsRTL, contextShaping, bidiSelection), fixedRunHeight);
					
					float segmentSize = FontUtils.computeTrailing(totalWidth, justification, textIsRTL, false);
					requiredHalf = FontUtils.maxFloat(totalWidth - segmentSize, requiredHalf);
					
					float heightAbove = 0f, heightBelow = 0f;
					
					// Both sides clamp at zero, so a large metricWidth cannot make either one
					// negative.
					heightAbove = FontUtils.maxFloat(0.0f, segmentSize + metricWidth);
					heightBelow = FontUtils.maxFloat(0.0f, totalWidth - segmentSize - metricWidth);
					
					heightAboveBlock = FontUtils.maxFloat(heightAbove + topFactor, heightAboveBlock);
					heightBelowBlock = FontUtils.maxFloat(heightBelow + bottomFactor, heightBelowBlock);
					
					current.setSpacing(requiredHalf);
					current.setState(FontLayoutUtil.setFlagAt(current.getState(), (byte)1));
					
					// Filled runs under justification 2, 3 or 4 may also need room below, taken
					// from the paragraph's fill style offset.
					if ((current.getFill().fillType > 0) &&
							((justification == 4) || (justification == 2) || (justification == 3)))
					{
						heightBelowBlock = FontUtils.maxFloat(FontUtils.maxFloat(0.0f, FontUtils.measureOffset(svgDocument.roman, paragraphSource.fillStyle, textIsRTL, contextShaping, bidiSelection, true) - metricWidth) + bottomFactor, heightBelowBlock);
					}
				}
				else
				{
					int glyphContext = FontUtils.computeFlags(current, svgDocument, paragraphSource, textModel, false);
					
					if (elementType == 19)
					{
						TextRun4 source = (TextRun4)current;
						if (source.getSegmentCount() > 0)
						{
							float altWidth = source.getAltWidth();
							float targetHeight = FontUtils.measureMetric(svgDocument.cjk, textIsRTL, contextShaping, bidiSelection);
							source.setPadding(targetHeight);
							fixedRunHeight = FontUtils.maxFloat(fixedRunHeight,
									targetHeight + bottomFactor + topFactor);
							
							float segmentSize = FontUtils.measureOffset(svgDocument.cjk, justification, textIsRTL, contextShaping, bidiSelection, false);
							source.setExtraSpacing(targetHeight - segmentSize);
							
							float heightAbove = FontUtils.maxFloat(0.0f, segmentSize + altWidth);
							float heightBelow = FontUtils.maxFloat(0.0f, targetHeight - segmentSize - altWidth);
							
							heightAboveBlock = FontUtils.maxFloat(heightAbove + topFactor, heightAboveBlock);
							heightBelowBlock = FontUtils.maxFloat(heightBelow + bottomFactor, heightBelowBlock);
							
							if (source.getAltStyle().index > 0)
								directionFlags = source.getAltStyle().index > 1 ?
								FontUtils.setFillIndex(directionFlags) :
								FontUtils.setFillSingle(directionFlags);
							
							// The flag blocks below then measure with the scaled font's metrics
							// rather than the run's own.
							svgDocument = FontCache.getGroupFontMetrics(source.getScaledFont());
						}
						else
						{
							svgDocument = FontCache.getGroupFontMetrics(source.getScaledFont());
							// Cycle for a type 19 run with no segments. At 0 it measures the first
							// part with the ascent offset and moves to 1. At 1 it measures the
							// second part with the descent offset and moves to 2, and finishing
							// that pass resets it to 0.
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
						
						float targetHeight = FontUtils.measureMetric(source.bodyFontSet.roman, textIsRTL, contextShaping, bidiSelection);
						
						source.setAscent(targetHeight);
						
						fixedRunHeight = FontUtils.maxFloat(fixedRunHeight, targetHeight + bottomFactor + topFactor);
						
						float focusWidth = FontLayoutUtil.testFlagAt(glyphContext, (byte)3) ?
								svgDocument.fallback.ascent :
								svgDocument.roman.ascent;
						
						// Takes one point, in pixels, off the chosen ascent, then adds the text
						// buffer's pixel size.
						focusWidth -= 1.0f * DlgUtility.POINT_TO_PIXEL;
						focusWidth += buffer.getPixelSize();
						source.setFocusWidth(focusWidth);
						
						float segmentSize = FontUtils.measureOffset(source.bodyFontSet.roman, justification, textIsRTL, contextShaping, bidiSelection, false);
						source.setTrailing(targetHeight - segmentSize);
						
						float heightAbove = 0.0f, heightBelow = 0.0f;
						
						// focusWidth moves height from below the baseline to above it. heightBelow
						// is not clamped after the subtraction, so it can go negative.
						heightAbove = FontUtils.maxFloat(0.0f, segmentSize + metricWidth) + focusWidth;
						heightBelow = FontUtils.maxFloat(0.0f, targetHeight - segmentSize - metricWidth) - focusWidth;
						
						heightAboveBlock = FontUtils.maxFloat(heightAbove + topFactor, heightAboveBlock);
						heightBelowBlock = FontUtils.maxFloat(heightBelow + bottomFactor, heightBelowBlock);
					}
					
					// Each font group whose flag is set can only raise requiredFull, the tallest
					// height, and requiredHalf, the tallest height less its offset. Groups whose
					// flag is clear add nothing.
					if (FontLayoutUtil.testFlagAt(glyphContext, (byte)0))
					{
						float targetHeight = FontUtils.measureMetric(svgDocument.cjk, textIsRTL, contextShaping, bidiSelection);
						requiredFull = FontUtils.maxFloat(targetHeight, requiredFull);
						
						float segmentSize = FontUtils.measureOffset(svgDocument.cjk, justification, textIsRTL, contextShaping, bidiSelection, false);
						requiredHalf = FontUtils.maxFloat(targetHeight - segmentSize, requiredHalf);
						
						float heightAbove = FontUtils.maxFloat(0.0f, segmentSize + metricWidth);
						float heightBelow = FontUtils.maxFloat(0.0f, targetHeight - segmentSize - metricWidth);
						
						// During the two-part cycle the current part's offset shifts the run's
						// extent: above grows by it and below shrinks by it.
						if (pendingParts > 0)
						{
							heightAbove += baselineShift;
							heightBelow -= baselineShift;
						}
						
						heightAboveBlock = FontUtils.maxFloat(heightAbove + topFactor, heightAboveBlock);
						heightBelowBlock = FontUtils.maxFloat(heightBelow + bottomFactor, heightBelowBlock);
					}
					
					if (FontLayoutUtil.testFlagAt(glyphContext, (byte)1))
					{
						float targetHeight = FontUtils.measureMetric(svgDocument.roman, textIsRTL, contextShaping, bidiSelection);
						requiredFull = FontUtils.maxFloat(targetHeight, requiredFull);
						
						float segmentSize = FontUtils.measureOffset(svgDocument.roman, justification, textIsRTL, contextShaping, bidiSelection, false);
						requiredHalf = FontUtils.maxFloat(targetHeight - segmentSize, requiredHalf);
						
						float heightAbove = FontUtils.maxFloat(0.0f, segmentSize + metricWidth);
						float heightBelow = FontUtils.maxFloat(0.0f, targetHeight - segmentSize - metricWidth);
						
						if (pendingParts > 0)
						{
							heightAbove += baselineShift;
							heightBelow -= baselineShift;
						}
						
						heightAboveBlock = FontUtils.maxFloat(heightAbove + topFactor, heightAboveBlock);
						heightBelowBlock = FontUtils.maxFloat(heightBelow + bottomFactor, heightBelowBlock);
					}
					
					if (FontLayoutUtil.testFlagAt(glyphContext, (byte)2))
					{
						float targetHeight = FontUtils.measureMetric(svgDocument.eudc, textIsRTL, contextShaping, bidiSelection);
						requiredFull = FontUtils.maxFloat(targetHeight, requiredFull);
						
						float segmentSize = FontUtils.measureOffset(svgDocument.eudc, justification, textIsRTL, contextShaping, bidiSelection, false);
						requiredHalf = FontUtils.maxFloat(targetHeight - segmentSize, requiredHalf);
						
						float heightAbove = FontUtils.maxFloat(0.0f, segmentSize + metricWidth);
						float heightBelow = FontUtils.maxFloat(0.0f, targetHeight - segmentSize - metricWidth);
						
						if (pendingParts > 0)
						{
							heightAbove += baselineShift;
							heightBelow -= baselineShift;
						}
						
						heightAboveBlock = FontUtils.maxFloat(heightAbove + topFactor, heightAboveBlock);
						heightBelowBlock = FontUtils.maxFloat(heightBelow + bottomFactor, heightBelowBlock);
					}
					
					if (FontLayoutUtil.testFlagAt(glyphContext, (byte)3))
					{
						float targetHeight = FontUtils.measureMetric(svgDocument.fallback, textIsRTL, contextShaping, bidiSelection);
						requiredFull = FontUtils.maxFloat(targetHeight, requiredFull);
						
						float segmentSize = FontUtils.measureOffset(svgDocument.fallback, justification, textIsRTL, contextShaping, bidiSelection, false);
						requiredHalf = FontUtils.maxFloat(targetHeight - segmentSize, requiredHalf);
						
						float heightAbove = FontUtils.maxFloat(0.0f, segmentSize + metricWidth);
						float heightBelow = FontUtils.maxFloat(0.0f, targetHeight - segmentSize - metricWidth);
						
						if (pendingParts > 0)
						{
							heightAbove += baselineShift;
							heightBelow -= baselineShift;
						}
						
						heightAboveBlock = FontUtils.maxFloat(heightAbove + topFactor, heightAboveBlock);
						heightBelowBlock = FontUtils.maxFloat(heightBelow + bottomFactor, heightBelowBlock);
					}
					
					if (FontLayoutUtil.testFlagAt(glyphContext, (byte)4))
					{
						float targetHeight = FontUtils.measureMetric(svgDocument.extended, textIsRTL, contextShaping, bidiSelection);
						requiredFull = FontUtils.maxFloat(targetHeight, requiredFull);
						
						float segmentSize = FontUtils.measureOffset(svgDocument.extended, justification, textIsRTL, contextShaping, bidiSelection, false);
						requiredHalf = FontUtils.maxFloat(targetHeight - segmentSize, requiredHalf);
						
						float heightAbove = FontUtils.maxFloat(0.0f, segmentSize + metricWidth);
						float heightBelow = FontUtils.maxFloat(0.0f, targetHeight - segmentSize - metricWidth);
						
						if (pendingParts > 0)
						{
							heightAbove += baselineShift;
							heightBelow -= baselineShift;
						}
						
						heightAboveBlock = FontUtils.maxFloat(heightAbove + topFactor, heightAboveBlock);
						heightBelowBlock = FontUtils.maxFloat(heightBelow + bottomFactor, heightBelowBlock);
					}
					
					// Insets are included so fixedRunHeight is compared with block heights that
					// include them too.
					fixedRunHeight = FontUtils.maxFloat(fixedRunHeight,
							requiredFull + bottomFactor + topFactor);
					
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
							// Height of the first part relative to its shifted baseline. With
							// shift 3, full 12 and half 9 this gives 6, and the second pass adds
							// to it.
							cjkHeight = baselineShift + requiredFull - requiredHalf;
							
							((TextRun4)current).setExtraSpacing(requiredHalf);
							// Leaves current and accumulatedWidth as they are, so the next pass
							// sees the same TextRun4 with pendingParts 1 and measures its second
							// part. Its spacing is added once, after that pass.
							current.setState(glyphContext);
							// The same run is measured again for its second part
							continue;
						}
						else
						if (pendingParts == 2)
						{
							// With a second-part shift of -2 and half 8, spacing becomes 10 and a
							// first-part cjkHeight of 6 grows to 16.
							current.setSpacing(requiredHalf + -baselineShift);
							cjkHeight += -baselineShift + requiredHalf;
							current.setContentHeight(cjkHeight);
							
							pendingParts = 0;
						}
					}
				}
			}
			// Runs with feature 5 add their spacing only here, after every pass over them is done.
			accumulatedWidth += current.getSpacingBefore((byte)1);
			current = (CellRef)current.getNext();
		}
		
		// Any height the fixed runs need beyond above plus below goes entirely above the baseline.
		// With fixed 20, above 12 and below 4, above becomes 16 and the total is 20.
		if (fixedRunHeight > (heightAboveBlock + heightBelowBlock))
			heightAboveBlock += fixedRunHeight - heightAboveBlock - heightBelowBlock;
		
		// Without attrs, the above height and the flags come from the runs alone.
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
		
		this.totalWidth = accumulatedWidth;
		this.totalHeight = heightAboveBlock + heightBelowBlock;
		this.limitWidth = fixedRunHeight;
		
		direction = directionFlags;
		
		// Placement needs the final heightBelowBlock and totalHeight, so it runs only after every
		// run has been measured.
		CellRef itemBuffer = (CellRef)getFirstChild();
		while (itemBuffer != null)
		{
			int kind = itemBuffer.getType();
			
			// For example, below 4, vertical advance 2 and letter spacing 1 give y 5. With
			// totalHeight 20 and an own width of 3, the width becomes 12.
			float yLoc = heightBelowBlock + itemBuffer.getVerticalAdvance();
			yLoc -= itemBuffer.getLetterSpacing();
			itemBuffer.setY(yLoc);
			itemBuffer.setHeight(yLoc);
			itemBuffer.setWidth(totalHeight - yLoc - itemBuffer.getWidth());
			
			switch (kind)
			{
				// Only runs with segments get a separate baseline, taken from their alt width less
				// their extra spacing.
				case 19:
				{
					TextRun4 tx4 = (TextRun4)itemBuffer;
					if (tx4.getSegmentCount() > 0)
					{
						yLoc = heightBelowBlock + tx4.getAltWidth() -
								tx4.getExtraSpacingValue();
						
						tx4.setBaseline(yLoc);
					}
					break;
				}
				
				// This is the last case, so no break is needed.
				case 13:
					TextRun2 tx2 = (TextRun2) itemBuffer;
					tx2.setPad(heightBelowBlock + tx2.getVerticalAdvance() + tx2.getFocusWidth()
						- tx2.getTrailing());
			}
			
			itemBuffer = (CellRef)itemBuffer.getNext();
		}
		
		// Receives the totals only after every run has been placed.
		layoutItem(textSource, blockSource, paragraphSource, attrs,
			fixedRunHeight, totalHeight, directionFlags, justification, textModel);
	}
}
