package app.text.layout3;

import app.attrs.DecodedText;
import app.doc.model.DocumentModel;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.writer.layout.spacing.TextSpacingAdjuster;
import app.text.run.BaseLayout;
import app.text.run.BufferState;
import app.text.run.CharStyle;
import app.text.run.GlyphPainter;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.pool.Poolable;
import app.view.layout.TextRenderer;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import java.awt.Paint;
import java.util.Vector;

public class LayoutNode extends BaseLayout implements Poolable, app.text.run.GlyphLayout, TextRenderer
{
	private float leading;
	protected int startOffset;
	protected int length;
	private BufferState breakInfo;
	protected GlyphPainter decorator;
	private byte alignment;
	private Paint[] paints;
	private Vector breakOffsets;
	private boolean closing;

	private float limitWidth = Float.MAX_VALUE;
	private int flags;
	private int firstLine;
	private boolean breakable;
	
	protected app.geom.render.CellRef layoutLine2(CharStyle para, ParaStyle metrics, ShapeStyle cs,
		float maxLineWidth)
	{
		DocumentModel master = getDocument();
		long pOffset = getStartOffset(master);
		AttrStyleManager styleManager = (AttrStyleManager) master.getStyleManager();
		long segmentType = TextEditUtil.typeAt(pOffset);
		boolean simple = cs.hasGlow && metrics.bulletType == 3
			&& segmentType != 1152921504606846976L && segmentType != 2305843009213693952L;
		boolean isWeightedLayout = cs.shapeType == 0;
		if (simple)
		{
			// This runs before alignment is copied from lineStyle, so the override decides the
			// alignment.
			cs.lineStyle = isWeightedLayout ? (byte) 0 : (byte) 2;
		}
		boolean justified = layoutMode == 2 || metrics.writingMode == 7;

		this.alignment = cs.lineStyle;
		// Alignment 4 makes the scan below record a break after every non-whitespace character.
		if (para.endOffset == 1 && breakable && alignment <= 2 && metrics.bulletType < 3)
		{
			alignment = 4;
		}

		float adjustWidth = decorator != null ? decorator.measureWidth() : 0f;
		float width = adjustWidth + consumed;

		// Weighted layout (shapeType 0) scans from the last run backwards, otherwise from the
		// first run forwards. Every later step keeps that direction.
		app.geom.render.LayoutNode candidate = isWeightedLayout ? getLast() : getFirst();
		int oldAdjust = -1;
		long endOffset = pOffset + (long) length;
		DecodedText paragraphContent = extractRangeText(master, pOffset, endOffset - pOffset);
		float lastSeg = 0f;
		app.geom.render.CellRef lastAdj = null;

		if (!cs.pathCached && width < maxLineWidth)
		{
			boolean hideStuff = para.endOffset == 2 && getContainer() != null
				&& getContainer().getIndex() == 18;
			// Sums the widths of trailing kind 1, 3 and 4 runs. Kind 3 counts only below level
			// 0xf, and kind 1 is not counted when hideStuff and closing are both set.
			while (candidate != null)
			{
				long ePos = candidate.getStartOffset(master) + ((app.geom.render.CellRef) candidate).getLength();
				float lm = ((app.geom.render.CellRef) candidate).getAdjust();
				if (lm != 0)
				{
					// Remembers the last run with a non-zero adjust. Every exit returns it.
					lastAdj = (app.geom.render.CellRef) candidate;
				}
				if (FontFeatureUtil.isKind(
					((app.geom.render.CellRef) candidate).getKindCode(), (byte) 1)
					&& (!hideStuff || !this.closing))
				{
					lastSeg += candidate.getWidth();
					candidate = isWeightedLayout ? candidate.getPrevious() : candidate.getNext();
				}
				else if (FontFeatureUtil.isKind(
					((app.geom.render.CellRef) candidate).getKindCode(), (byte) 3) && para.level < 0xf)
				{
					lastSeg += candidate.getWidth();
					candidate = isWeightedLayout ? candidate.getPrevious() : candidate.getNext();
				}
				else if (FontFeatureUtil.isKind(
					((app.geom.render.CellRef) candidate).getKindCode(), (byte) 4))
				{
					lastSeg += candidate.getWidth();
					candidate = isWeightedLayout ? candidate.getPrevious() : candidate.getNext();
				}
				else
				{
					break;
				}
			}
		}
		if (firstLine > 0)
		{
			while (candidate != null
				&& FontLayoutUtil.testBit(((app.geom.render.CellRef) candidate).getFlags(), (byte) 0x13))
			{
				lastSeg += candidate.getWidth();
				candidate = isWeightedLayout ? candidate.getPrevious() : candidate.getNext();
			}
			if (breakable && lastSeg > 0 && para.endOffset == 2)
			{
				if (alignment == 1
					|| (((width > maxLineWidth) && (alignment == 2))))
				{
					lastSeg -= candidate.getWidth();
					candidate = candidate.getNext();
				}
			}
		}
		leading = lastSeg;

		// Trailing widths counted in leading are handed back as free space. For example,
		// maxLineWidth 200, width 170 and leading 10 give rem 40.
		float rem = maxLineWidth - width + leading;

		// justified
		if (justified)
		{
			// For document kinds 12 and 14, a full line borrows the last run's adjust instead of
			// giving up.
			if (rem <= 0 && (master.getKind() == 12 || master.getKind() == 14))
			{
				rem += ((app.geom.render.CellRef) getLast()).getAdjust();
			}
			else if (rem <= 0)
			{
				breakInfo = null;
				DecodedText.release(paragraphContent);
				return lastAdj;
			}

			if (alignment == 0)
			{
				if (!isWeightedLayout)
				{
					setRight(maxLineWidth > width ? -leading : this.origin);
				}
				breakInfo = null;
				DecodedText.release(paragraphContent);
				return lastAdj;
			}
			else if (alignment == 2)
			{
				if (isWeightedLayout)
				{
					if (maxLineWidth > consumed)
					{
						setRight(this.origin + rem);
					}
				}
				else
				{
					setRight(maxLineWidth - consumed);
				}
				breakInfo = null;
				DecodedText.release(paragraphContent);
				return lastAdj;
			}
			else if (alignment == 1)
			{
				if (isWeightedLayout)
				{
					if (lastAdj != null
						&& FontFeatureUtil.isKind(lastAdj.getKindCode(), (byte) 3))
					{
						lastAdj.setAdjust(lastAdj.getAdjust() - rem / 2);
					}
				}
				else
				{
					if (lastAdj != null
						&& FontFeatureUtil.isKind(lastAdj.getKindCode(), (byte) 3))
					{
						lastAdj.setAdjust(lastAdj.getAdjust() - this.origin);
					}
				}
				setRight(this.origin + rem / 2);
				breakInfo = null;
				DecodedText.release(paragraphContent);
				return lastAdj;
			}
		}
		else // non-justified
		{
			if (rem <= 0 && (master.getKind() == 12 || master.getKind() == 14))
			{
				rem += ((app.geom.render.CellRef) getLast()).getAdjust();
			}
			else if (rem <= 0)
			{
				setRight(maxLineWidth - consumed);
				breakInfo = null;
				DecodedText.release(paragraphContent);
				return lastAdj;
			}
			if (alignment == 0)
			{
				if (isWeightedLayout)
				{
					if (cs.pathCached && maxLineWidth - width + leading <= 0)
					{
						breakInfo = null;
						DecodedText.release(paragraphContent);
						return lastAdj;
					}
					if (maxLineWidth > metrics.tabStop)
					{
						setRight(metrics.tabStop - consumed);
					}
					else
					{
						setRight(maxLineWidth - consumed);
					}
				}
				else
				{
					setRight(this.origin + maxLineWidth - consumed);
				}
				breakInfo = null;
				DecodedText.release(paragraphContent);
				return lastAdj;
			}
			else if (alignment == 2)
			{
				if (isWeightedLayout)
				{
					if (maxLineWidth < consumed)
					{
						setRight(this.origin + maxLineWidth - consumed);
					}
					else
					{
						setRight(this.origin - lastSeg);
					}
				}
				else
				{
					setRight(this.origin + lastSeg);
				}
				breakInfo = null;
				DecodedText.release(paragraphContent);
				return lastAdj;
			}
			else if (alignment == 1)
			{
				if (lastAdj != null
					&& FontFeatureUtil.isKind(lastAdj.getKindCode(), (byte) 3))
				{
					lastAdj.setAdjust(isWeightedLayout ? rem / 2 - lastSeg : rem / 2);
				}
				setRight(this.origin + rem / 2 - lastSeg);
				breakInfo = null;
				DecodedText.release(paragraphContent);
				return lastAdj;
			}

			// Remaining alignments fall through to break-point collection.
			if (isWeightedLayout && lastSeg > 0)
			{
				setRight(-lastSeg);
			}
		}

		if (alignment == 3)
		{
			char ch = paragraphContent.last();
			char prev;
			// The line ends in a break character and either the level is at least 0xf or something
			// follows endOffset. No space is distributed in that case.
			if ((ch == '\n' || ch == '\r' || (para.level >= 0xf && ch == 0x000E)
				|| (para.emboss && (ch == 0x000b || ch == 0x000f || ch == 0x000c))
				|| (!para.emboss && ch == 0x000c
					&& (paragraphContent.count <= 2
						|| (prev = paragraphContent.charAt(paragraphContent.base + paragraphContent.count - 2)) == '\n'
						|| prev == '\r')))
				&& (para.level >= 0xf
					|| (para.level < 0xf && findFirstAfter(master, endOffset, true) != null)))
			{
				// The origin moves only when exactly one of justified and weighted holds.
				if ((justified && !isWeightedLayout) || (!justified && isWeightedLayout))
				{
					this.origin = maxLineWidth - consumed;
				}
				breakInfo = null;
				DecodedText.release(paragraphContent);
				return lastAdj;
			}
		}

		// The inner scan stops at this count, so leading spaces never become break points.
		int hyphenInset = countLeadingSpaces(paragraphContent, pOffset);
		boolean isStartSpan = true;
		// Less than one unit of space is not spread, and breakInfo is dropped.
		if (rem < 1)
		{
			breakInfo = null;
			DecodedText.release(paragraphContent);
			return lastAdj;
		}
		if (breakInfo == null)
		{
			breakInfo = new BufferState();
		}
		else
		{
			// The existing BufferState is reused with its fields cleared.
			breakInfo.threshold = 0;
			breakInfo.values = null;
			breakInfo.indices = null;
		}
		boolean distributeFirst = alignment == 3;
		Vector tmpBreaks = new Vector();
		TextSpacingAdjuster info = null;

		boolean flag = false;
		boolean inlineOnly = allInlineObjects();
		while (candidate != null && !flag)
		{
			long start = candidate.getStartOffset(master);
			boolean segmentBreak = ((app.geom.render.CellRef) candidate).isBreakAfter();
			long seEndOffset = start + ((app.geom.render.CellRef) candidate).getLength();
			if (((app.geom.render.CellRef) candidate).getPartCount() > 0)
			{
				if (info == null)
				{
					info = (TextSpacingAdjuster) master.getExtension(21);
				}
				if (this.breakOffsets == null)
				{
					this.breakOffsets = new Vector();
				}
				long endOffset1 = info.endOfKind(candidate);
				// Start and end pairs relative to pOffset are appended here and never cleared in
				// this method.
				this.breakOffsets.add(Integer.valueOf((int) (start - pOffset)));
				this.breakOffsets.add(Integer.valueOf((int) (endOffset1 - pOffset)));
				if (isStartSpan)
				{
					isStartSpan = false;
				}
				else
				{
					tmpBreaks.add(Integer.valueOf((int) (endOffset1 - pOffset)));
				}
				// Grouped runs are skipped as a whole via prevSameKind.
				candidate = info.prevSameKind(candidate);
			}
			else if (isInlineObject(candidate) && !inlineOnly)
			{
				app.geom.render.LayoutNode prev = isWeightedLayout ? candidate.getNext() : candidate.getPrevious();
				if (isStartSpan)
				{
					isStartSpan = false;
				}
				else if (prev != null && !isInlineObject(prev))
				{
					// A break is added before an inline object only when its neighbour is not also
					// one.
					tmpBreaks.add(Integer.valueOf((int) (seEndOffset - pOffset - 1)));
				}
				candidate = isWeightedLayout ? candidate.getPrevious() : candidate.getNext();
			}
			else
			{
				int i = (int) (paragraphContent.base + start - pOffset);
				int end = (int) ((seEndOffset - start) + i - 1);
				boolean inline = ((app.geom.render.CellRef) candidate).getRunCount() > 0
					|| FontLayoutUtil.testBit(((app.geom.render.CellRef) candidate).getFlags(), (byte) 1);
				if (isStartSpan)
				{
					char ch0 = paragraphContent.charAt(end);
					if (ch0 == 0x0009)
					{
						// A tab in the first span stops break collection entirely.
						break;
					}

					else if (ch0 >= 0x000a && ch0 <= 0x000f)
					{
						// Control characters 0x0a to 0x0f at the line end are skipped unless
						// distributing.
						if (!distributeFirst)
						{
							candidate = isWeightedLayout ? candidate.getPrevious() : candidate.getNext();
							continue;
						}
						break;
					}
					else if (!cs.hiddenShape && !cs.pathCached && FontFeatureUtil.isKind(((app.geom.render.CellRef) candidate).getKindCode(), (byte) 1))
					{
						// A trailing kind 1 run returns its extent to rem instead of taking
						// breaks.
						rem += candidate.getExtent();
						candidate = isWeightedLayout ? candidate.getPrevious() : candidate.getNext();
						continue;
					}
					else if (inline)
					{
						candidate = isWeightedLayout ? candidate.getPrevious() : candidate.getNext();
						isStartSpan = false;
						continue;
					}
					else
					{
						isStartSpan = false;
						if (isAtParagraphEnd())
						{
							// At paragraph end the last character is excluded from the scan.
							end--;
						}
					}
				}
				else if (candidate.getIndex() == 0x00000045)
				{
					tmpBreaks.add(Integer.valueOf((int) (seEndOffset - pOffset - 1)));
					candidate = isWeightedLayout ? candidate.getPrevious() : candidate.getNext();
					continue;
				}

				for (int j = end; j >= i && (j - (pOffset - paragraphContent.spanBase)) >= hyphenInset; j--)
				{
					char ch = paragraphContent.charAt(j);
					if (ch == 0x0009)
					{
						// A tab ends the whole outer loop, not just this run.
						flag = true;
						break;
					}
					if (para.endOffset == 2)
					{
						if (inline)
						{
							break;
						}
						// A space at the very start of the content ends this span's scan.
						if (paragraphContent.base == start && ch == ' ')
						{
							isStartSpan = false;
							break;
						}
						if (!isStartSpan)
						{
							boolean breaker = true;
							boolean state = segmentBreak;
							if (ch != ' ')
							{
								boolean addIt = inline;
								if (j == i + (seEndOffset - start) - 1)
								{
									app.geom.render.LayoutNode tNext = isWeightedLayout ? candidate.getNext() : candidate.getPrevious();
									if (tNext != null)
									{
										addIt = ((app.geom.render.CellRef) tNext).getRunCount() > 0
											|| FontLayoutUtil.testBit(((app.geom.render.CellRef) tNext).getFlags(), (byte) 1);
									}
									state = tNext != null ? ((app.geom.render.CellRef) tNext).isBreakAfter() : state;
								}
								boolean breakBefore = true;
								boolean breakAfter = true;
								if (cs.charClasses != null)
								{
									// charClasses is indexed relative to startOffset, so
									// breakBefore and breakAfter test positions j and j + 1.
									breakBefore = FontUtils.allowsLineBreak(
										cs.charClasses.valueAt(j + this.startOffset - paragraphContent.base));
									breakAfter = FontUtils.allowsLineBreak(
										cs.charClasses.valueAt(j + 1 + this.startOffset - paragraphContent.base));
								}
								// No break is added next to inline content. When distributing,
								// none is added either when neither side allows one.
								if (addIt || distributeFirst && !FontUtils.isBreakPoint(ch, segmentBreak) && !breakBefore
									&& j + 1 < paragraphContent.getEndIndex()
									&& (!FontUtils.isBreakPoint(paragraphContent.charAt(j + 1), state) || !breakAfter))
								{
									breaker = false;
								}
							}
							if (breaker || (alignment == 4 && !FontFeatureUtil.isWhitespace(ch)))
							{
								tmpBreaks.add(Integer.valueOf(j - paragraphContent.base));
							}
						}
						isStartSpan = false;
					}
					else
					{
						if (inline)
						{
							if (!isStartSpan)
							{
								app.geom.render.LayoutNode tNext = isWeightedLayout ? candidate.getNext() : candidate.getPrevious();
								if (FontUtils.isBreakPoint(
									paragraphContent.charAt((int) (paragraphContent.base
										+ tNext.getStartOffset(master) - pOffset)),
									((app.geom.render.CellRef) tNext).isBreakAfter())
									&& !FontLayoutUtil.testBit(((app.geom.render.CellRef) tNext).getFlags(),
										(byte) 1))
								{
									tmpBreaks.add(Integer.valueOf((int) (seEndOffset - pOffset - 1)));
								}
							}
							break;
						}
						else if (paragraphContent.base == start && ch == ' ')
						{
							isStartSpan = false;
							break;
						}
						else if (!isStartSpan)
						{
							boolean addBreak = false;
							boolean lastIn = segmentBreak;
							if (j == i + (seEndOffset - start) - 1)
							{
								app.geom.render.LayoutNode lastPart = isWeightedLayout ? candidate.getNext() : candidate.getPrevious();
								lastIn = lastPart != null ? ((app.geom.render.CellRef) lastPart).isBreakAfter()
									: segmentBreak;
							}
							if (ch == ' '
								|| FontUtils.isBreakPoint(ch, segmentBreak)
								|| (j + 1 < paragraphContent.getEndIndex()
									&& ((paragraphContent.charAt(j + 1) == ' ')
										|| FontUtils.isBreakPoint(paragraphContent.charAt(j + 1), lastIn))))
							{
								addBreak = true;
							}
							if (addBreak || (alignment == 4 && !FontFeatureUtil.isWhitespace(ch)))
							{
								tmpBreaks.add(Integer.valueOf(j - paragraphContent.base));
							}
						}
						isStartSpan = false;
					}
				}
				candidate = isWeightedLayout ? candidate.getPrevious() : candidate.getNext();
			}
		}
		int breakCount = tmpBreaks.size();
		// A line with no breaks under a parent of index 41 keeps no break state.
		if (breakCount == 0 && getParent().getIndex() == 41)
		{
			breakInfo = null;
		}
		else if (breakCount > 0)
		{
			breakInfo.indices = new int[breakCount];
			for (int j = 0; j < breakCount; j++)
			{
				// Breaks were collected in scan order, so they are stored reversed. The loop below
				// walks runs from getFirst and only advances j while the index falls inside the
				// current run, so it needs them in that order.
				breakInfo.indices[breakCount - j - 1] = ((Integer) tmpBreaks.get(j)).intValue();
			}
			tmpBreaks.clear();
			// breakCount is at least 1 here, so the division is safe. For example, rem 12 over 4
			// breaks gives 3 per break.
			breakInfo.threshold = rem / breakCount;
			float isAutoFill = 0;
			app.geom.render.LayoutNode fi = getFirst();
			int j = 0;
			int k = 0;
			while (fi != null)
			{
				int count = 0;
				long fOffset = fi.getStartOffset(master);
				long se_end = fOffset + ((app.geom.render.CellRef) fi).getLength();
				int fbreak = (int) (paragraphContent.base + fOffset - pOffset);
				// Each run is shifted by the spacing-before total of the runs before it, not
				// counting its own.
				fi.setRight(isAutoFill + fi.getX4());

				fOffset -= pOffset;
				se_end -= pOffset;
				while (j < breakCount && breakInfo.indices[j] >= fOffset
					&& breakInfo.indices[j] < se_end)
				{
					j++;
					count++;
				}
				// Each run widens by its share of the extra space. A run holding 2 breaks with
				// threshold 3 grows by 6.
				fi.setTop(fi.getWidth() + count * breakInfo.threshold);
				isAutoFill += fi.getSpacingBefore((byte) 1);
				fi = fi.getNext();
			}
			// The distributed space now belongs to the line, so consumed grows by the full rem.
			consumed += rem;
		}
		else
		{
			// breakInfo is kept only when values were set outside this method.
			if (breakInfo.values == null)
			{
				breakInfo = null;
			}
			if (distributeFirst)
			{
				if (para.endOffset == 2)
				{
					// With no break points, the leftover space is split evenly to centre the
					// content.
					origin += rem / 2;
				}
				else if ((justified && !isWeightedLayout) || (!justified && isWeightedLayout))
				{
					origin += rem;
				}
			}
			else
			{
				origin += rem / 2;
			}
		}

		DecodedText.release(paragraphContent);
		return lastAdj;
	}

}
