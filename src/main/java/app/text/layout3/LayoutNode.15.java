package app.text.layout3;

import app.attrs.DecodedText;
import app.constants2.GlyphSpacing;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.CellRef;
import app.geom.render.Sym;
import app.pool.Poolable;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.text.run.BaseLayout;
import app.text.run.BufferState;
import app.text.run.CharStyle;
import app.text.run.GlyphLayout;
import app.text.run.GlyphPainter;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.view.layout.TextRenderer;
import app.writer.layout.spacing.TextSpacingAdjuster;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontUtils;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;

/**
 * A line of laid-out children. Whitespace, justification points and compressed positions are read
 * from the document text starting at startOffset for length characters.
 */
public class LayoutNode extends BaseLayout implements Poolable, GlyphLayout, TextRenderer {
	public float extentWidth;
	protected int startOffset;
	protected int length;
	private BufferState breakInfo;
	protected boolean cellFixed;
	private boolean compressed;
	protected GlyphPainter decorator;
	private Paint[] paints;
	private float limitWidth = Float.MAX_VALUE;
	private RulerIndentMarker firstChild;
	private List items;
	private int flags;
	private boolean fontUpdated;

	/**
	 * Measures the trailing whitespace of this line, then counts the positions at which the line
	 * can be justified.
	 */
	protected int countJustifiableSpaces(ShapeStyle shape, ParaStyle para, CharStyle style, boolean ignoreTrailing) {
		int type = getType();
		// Types 72 and 74 skip the text scan and give at most one point.
		if (type != 72 && type != 74) {
			DocumentModel doc = getDocument();
			long startOfs = getStartOffset(doc);
			long marked = TextEditUtil.markOf(startOfs);
			AttrStyleManager ss = (AttrStyleManager) doc.getStyles();
			boolean midJoin = shape.hasGlow && para.bulletType == 3 && marked != 1152921504606846976L
					&& marked != 2305843009213693952L;
			boolean rtl = shape.shapeType == 1;
			if (midJoin) {
				// This writes into the caller's shape, and the value is read back at once. A
				// mid-join line gets lineStyle 0 or 2, so bulletMet below is false and non-word
				// characters are counted instead.
				shape.lineStyle = !rtl ? (byte) 0 : (byte) 2;
			}
			byte lineStyle = shape.lineStyle;
			float justifyWidth = 0;
			float whiteSpaceWidth = (decorator != null ? decorator.measureWidth() : 0) + totalWidth;
			int spaceCount = 0;
			boolean fromFirst = rtl && cellFixed;
			Sym c = fromFirst ? getFirstChild() : getLastChild();
			int k = -1;
			DecodedText reader = extractRangeText(doc, startOfs, startOfs + length - startOfs);
			boolean hasMore = true;
			if (!shape.hiddenShape) {
				for (; c != null; c = fromFirst ? c.getNext() : c.getPrevious()) {
					// k = -1 tells the boundary count below to start from the end of this run
					// instead of a position left by this scan.
					if (((CellRef) c).isCompressed() != rtl || isInlineObject(c)) {
						k = -1;
						break;
					}
					long startChar2 = c.getStartOffset(doc);
					long endChar2 = startChar2 + ((CellRef) c).getLength();
					boolean deleted = ss.isCollapsed(c.getAnchorInfo());
					int offset = (int) (reader.base + startChar2 - startOfs);
					k = (int) (endChar2 - startChar2 + offset - 1L);
					float spaceWidth = 0;
					float spaceWidth2 = 0;
					float spaceWidth3 = 0;
					float spaceWidth4 = 0;
					if (c.getType() == 0) {
						spaceWidth = ((TextRunNode) c).getSpaceWidth(compressed);
						// The extra bulletSize is never added when marked equals either of the two
						// mark values.
						if ((para.marginA > 0 || para.bulletType == 3 && ((TextRunNode) c).getStyle().wordSpacing)
								&& marked != 1152921504606846976L && marked != 2305843009213693952L) {
							spaceWidth += para.bulletSize;
						}
						spaceWidth3 = ((TextRunNode) c).getMetrics().charWidth('\u3000', ((TextRunNode) c).charStyle, true, 0);
						if (para.bulletType == 2 && ((TextRunNode) c).getStyle().wordSpacing && marked != 1152921504606846976L
								&& marked != 2305843009213693952L) {
							spaceWidth3 += para.bulletSize - style.leftIndent;
						}
						spaceWidth2 = ((TextRunNode) c).getMetrics().charWidth('\u2002', ((TextRunNode) c).charStyle, true, 0);
						spaceWidth4 = ((TextRunNode) c).getMetrics().charWidth('\u2003', ((TextRunNode) c).charStyle, true, 0);
					}
					for (; k >= offset; k--) {
						char chr = reader.charAt(k);
						if (chr == ' ') {
							// Only the first space found takes its width from canJoin. Later
							// spaces use the width precomputed for the run.
							if (++spaceCount == 1 && c.getType() == 0) {
								boolean joined = canJoin('\0', '\0', this.startOffset + k - reader.base,
										((TextRunNode) c).getMetrics().family.name);
								justifyWidth += deleted ? 0 : ((TextRunNode) c).getSpaceWidth(joined);
							} else
								justifyWidth += deleted ? 0 : spaceWidth;
						} else if (chr == '\u2002') {
							spaceCount++;
							justifyWidth += deleted ? 0 : spaceWidth2;
						} else if (chr == '\u2003') {
							spaceCount++;
							justifyWidth += deleted ? 0 : spaceWidth4;
						} else if (chr == '\u3000') {
							spaceCount++;
							justifyWidth += deleted ? 0 : spaceWidth3;
						} else if (chr != 11 && chr != '\n' && chr != 13) {
							if (chr != 12 && chr != 14 && chr != 15) {
								hasMore = false;
								break;
							}
							spaceCount++;
						} else {
							spaceCount++;
							((CellRef) c).setTrailingWidth(GlyphSpacing.SPACE_WIDTH);
						}
					}
					if (!hasMore)
						break;
				}
			}

			int lastBoundary = 0;
			boolean bulletMet = lineStyle == 3;
			boolean scanOn = true;
			boolean first = true;
			TextSpacingAdjuster adj = null;
			int kindCount = 0;
			while (c != null && scanOn) {
				long startChar2 = c.getStartOffset(doc);
				long endChar2 = startChar2 + ((CellRef) c).getLength();
				int offset = (int) (reader.base + startChar2 - startOfs);
				boolean disabled = ((CellRef) c).isSplit();
				// A run whose style compares above this line's anchor is one unit: the adjuster
				// jumps to the other end of that kind. It adds one boundary, except when it is the
				// first unit met and the scan is not from the first child.
				if (ss.compareStyle(c.getAnchorInfo(), getAnchorInfo()) > 0) {
					if (adj == null)
						adj = (TextSpacingAdjuster) doc.getSpacingAdjuster(21);
					adj.startOfKind(c, getAnchorInfo());
					if (!first) {
						lastBoundary++;
						// Scanning from the first child in a fixed cell, the last child adds no
						// boundary.
						if (cellFixed && fromFirst && c.getNext() == null)
							lastBoundary--;
					} else {
						if (fromFirst)
							lastBoundary++;
						first = false;
					}
					c = fromFirst ? TextSpacingAdjuster.skipKindForward(c) : adj.skipKindBackward(c);
					continue;
				}
				if (isInlineObject(c)) {
					if (!first) {
						lastBoundary++;
						if (cellFixed && fromFirst && c.getNext() == null)
							lastBoundary--;
					} else {
						// An inline object met first counts only when scanning from the first
						// child or when this line's next sibling is an InlineNode.
						if (fromFirst || getNext() instanceof InlineNode)
							lastBoundary++;
						first = false;
					}
					c = fromFirst ? c.getNext() : c.getPrevious();
					continue;
				}
				// k still marks where the trailing scan stopped, so trailing whitespace is not
				// counted as a boundary. It is recomputed from the run end for later runs, or when
				// that scan ended on a run it could not read (k == -1).
				if (!first || k == -1) {
					k = (int) (endChar2 - startChar2 + offset - 1L);
					if (!first && fromFirst && !((CellRef) c).isCompressed() && c.getNext() == null)
						k--;
				}
				if (first) {
					if (!fromFirst || ((CellRef) c).isCompressed()) {
						// A tab at the line end stops the count before any boundary is found, so
						// only the type-72 rule below can still give one.
						if (reader.charAt(k) == '\t')
							break;
						if (ignoreTrailing)
							k--;
					}
					first = false;
				}
				// The last character of a run counts when the next run is an inline object or of another kind.
				boolean fullWord = isInlineObject(c.getNext())
						|| ss.compareStyle(doc.runAt(endChar2), getAnchorInfo()) > 0;
				for (; k >= offset; k--) {
					char chr = reader.charAt(k);
					if (chr == '\t') {
						scanOn = false;
						break;
					}
					// With lineStyle 3, CJK characters, CJK boundaries and once a run-ending full
					// word are counted. Otherwise every non-word character counts.
					if (bulletMet && (fullWord || FontUtils.isCjkChar(chr) || FontUtils.isCjkBoundary(chr, disabled))
							|| !bulletMet && !FontUtils.isWordChar(chr)) {
						lastBoundary++;
						if (fullWord)
							fullWord = false;
					}
				}
				c = fromFirst ? c.getNext() : c.getPrevious();
			}
			if (lastBoundary == 0) {
				Sym next = getNext();
				if (getType() < 72 && next != null && next.getType() == 72)
					lastBoundary++;
			}
			return lastBoundary;
		}
		DocumentModel doc = getDocument();
		Sym next = getNext();
		// One point when text remains in the parent past the next sibling's start, taken as 0 with
		// no sibling. For example, next at 10 and parent end 12 gives 11 < 12, so 1.
		return (next == null ? 0L : next.getStartOffset(doc)) + 1L >= getParent().getEndOffset(doc) ? 0 : 1;
	}

	/** Counts the leading spaces of the full-width text runs at the start of this line. */
	public int countLeadingSpaces(DecodedText reader, long startOfs) {
		int cjkLeads = 0;
		DocumentModel doc = getDocument();
		Sym c = getFirstChild();
		boolean done = false;
		// Only leading type-0 runs with state bit 1 are read. Counting stops at the first
		// non-space character.
		for (; c != null && !done
				&& (c.getType() == 0 && FontFeatureUtil.hasBit(((CellRef) c).getStateBits(), (byte) 1)); c = c.getNext()) {
			long startChar = c.getStartOffset(doc);
			long endChar = startChar + ((CellRef) c).getLength();
			for (int i = (int) (reader.base + startChar - startOfs); i < endChar && i < reader.getEndIndex(); i++) {
				if (reader.charAt(i) != ' ') {
					done = true;
					break;
				}
				cjkLeads++;
			}
		}
		return cjkLeads;
	}

	// False only when the parent is of type 40 and another node follows this one.
	private boolean isAtParagraphEnd() {
		if (getParent().getType() == 40) {
			if (getNext() == null)
				return true;
			else
				return false;
		} else
			return true;
	}

	public boolean endsWithNewline(DocumentModel doc) {
		Sym c = getFirstChild();
		// Follows first children down to the first type-0 node and tests the character at its
		// start offset. Returns false when there is no such node.
		while (c != null && c.getType() != 0)
			c = c.getFirstChild();
		if (c == null)
			return false;
		char chr = doc.charAt(c.getStartOffset(doc));
		if (chr != '\r' && chr != '\n')
			return false;
		return true;
	}

	/** Measures the width of the trailing whitespace of this line. */
	protected float measureSpaceWidth(CharStyle style, ParaStyle para, ShapeStyle shape) {
		int type = getType();
		if (type != 72 && type != 74) {
			DocumentModel doc = getDocument();
			long startOfs = getStartOffset(doc);
			long marked = TextEditUtil.markOf(startOfs);
			boolean midJoin = shape.hasGlow && para.bulletType == 3 && marked != 1152921504606846976L
					&& marked != 2305843009213693952L;
			boolean rtl = shape.shapeType == 1;
			TextRun r = doc.runAt(startOfs);
			boolean collapsed = doc.getStyles().isCollapsedRun(r);
			// Unlike countJustifiableSpaces, lineStyle is overridden only when the run at the line
			// start is not collapsed.
			if (midJoin && !collapsed)
				shape.lineStyle = !rtl ? (byte) 0 : (byte) 2;

			float justifyWidth = 0;
			float result = 0;
			float whiteSpaceWidth = (decorator != null ? decorator.measureWidth() : 0) + totalWidth;
			int spaceCount = 0;
			boolean fromFirst = rtl && cellFixed;
			Sym c = fromFirst ? getFirstChild() : getLastChild();
			DecodedText reader = extractRangeText(doc, startOfs, startOfs + length - startOfs);
			boolean hasMore = true;
			if (!shape.hiddenShape) {
				for (; c != null; c = fromFirst ? c.getNext() : c.getPrevious()) {
					if (((CellRef) c).isCompressed() != rtl || isInlineObject(c))
						break;
					long startChar2 = c.getStartOffset(doc);
					long endChar2 = startChar2 + ((CellRef) c).getLength();
					TextRun p = c.getAnchorInfo();
					// Characters in collapsed runs still count as spaces but add no width.
					boolean collapsed2 = doc.getStyles().isCollapsed(p);
					int offset = (int) (reader.base + startChar2 - startOfs);
					int k = (int) (endChar2 - startChar2 + offset - 1L);
					float spaceWidth = 0;
					float spaceWidth2 = 0;
					float spaceWidth3 = 0;
					float spaceWidth4 = 0;
					if (c.getType() == 0) {
						spaceWidth = ((TextRunNode) c).getSpaceWidth(compressed);
						if ((para.marginA > 0 || para.bulletType == 3 && ((TextRunNode) c).getStyle().wordSpacing)
								&& marked != 1152921504606846976L && marked != 2305843009213693952L)
							spaceWidth += para.bulletSize;
						spaceWidth3 = ((TextRunNode) c).getMetrics().charWidth('\u3000', ((TextRunNode) c).charStyle, true, 0);
						if (para.bulletType == 2 && ((TextRunNode) c).getStyle().wordSpacing && marked != 1152921504606846976L
								&& marked != 2305843009213693952L)
							spaceWidth3 += para.bulletSize - style.leftIndent;
						spaceWidth2 = ((TextRunNode) c).getMetrics().charWidth('\u2002', ((TextRunNode) c).charStyle, true, 0);
						spaceWidth4 = ((TextRunNode) c).getMetrics().charWidth('\u2003', ((TextRunNode) c).charStyle, true, 0);
					}
					for (; k >= offset; k--) {
						char chr = reader.charAt(k);
						if (chr == ' ') {
							if (++spaceCount == 1 && c.getType() == 0) {
								boolean joined = canJoin('\0', '\0', this.startOffset + k - reader.base,
										((TextRunNode) c).getMetrics().family.name);
								justifyWidth += collapsed2 ? 0 : ((TextRunNode) c).getSpaceWidth(joined);
							} else
								justifyWidth += collapsed2 ? 0 : spaceWidth;
						} else if (chr == '\u2002') {
							spaceCount++;
							justifyWidth += collapsed2 ? 0 : spaceWidth2;
						} else if (chr == '\u2003') {
							spaceCount++;
							justifyWidth += collapsed2 ? 0 : spaceWidth4;
						} else if (chr == '\u3000') {
							spaceCount++;
							justifyWidth += collapsed2 ? 0 : spaceWidth3;
						} else if (chr != 11 && chr != '\n' && chr != 13) {
							if (chr != 12 && chr != 14 && chr != 15) {
								hasMore = false;
								break;
							}
							spaceCount++;
						} else
							spaceCount++;
					}
					if (!hasMore)
						break;
				}
			}
			// result never changes, so this is the summed trailing whitespace width.
			return justifyWidth + result;
		}
		return 0;
	}

	/**
	 * Returns the last run, in scan order, whose trailing characters include 12, 14 or 15 before
	 * any other character, and sets its trailing width. Returns null for types 72 and 74 or when
	 * no such run ends the line.
	 */
	protected Sym findTrailingSpace(CharStyle style, ParaStyle para, ShapeStyle shape, float j, short mode,
			boolean second) {
		if (getType() == 72 || getType() == 74)
			return null;
		DocumentModel doc = getDocument();
		long startOfs = getStartOffset(doc);
		boolean rtl = shape.shapeType == 1;
		boolean fromFirst = rtl && cellFixed;
		Sym c = fromFirst ? getFirstChild() : getLastChild();
		DecodedText reader = extractRangeText(doc, startOfs, startOfs + length - startOfs);
		boolean hasMore = true;
		CellRef ts = null;
		for (; c != null; c = fromFirst ? c.getNext() : c.getPrevious()) {
			if (((CellRef) c).isCompressed() != rtl || isInlineObject(c))
				break;
			long startChar2 = c.getStartOffset(doc);
			long endChar2 = startChar2 + ((CellRef) c).getLength();
			int offset = (int) (reader.base + startChar2 - startOfs);
			for (int i = (int) (endChar2 - startChar2 + offset - 1L); i >= offset; --i) {
				char chr = reader.charAt(i);
				if (chr != 12 && chr != 14 && chr != 15) {
					hasMore = false;
					break;
				}
				ts = (CellRef) c;
			}
			if (!hasMore)
				break;
		}
		setTrailingSpaceWidth(ts, shape, mode, second);
		return ts;
	}

	private void setTrailingSpaceWidth(CellRef reverseBreak, ShapeStyle shape, short overflow, boolean preserveExtent) {
		if (reverseBreak != null && preserveExtent) {
			Sym frame = getParent();
			while (frame != null) {
				if (frame.getType() != 3) {
					frame = frame.getParent();
					continue;
				}
				// A type-3 ancestor whose parent is type 29 gets no trailing width. Without any
				// type-3 ancestor nothing is set either.
				if (frame.getParent().getType() == 29)
					frame = null;
				else
					for (frame = getParent(); frame != null && frame.getType() != 3; frame = frame.getParent()) {
					}
				break;
			}
			if (frame != null) {
				float limit = this.leftBound;
				float margin;
				if (frame.getType() == 2) {
					limit += frame.getOffsetX();
					margin = frame.getParent().getWidth();
				} else
					margin = frame.getWidth();
				float available = margin - GlyphSpacing.SPACE_WIDTH;
				// For width 500, leftBound 40 and totalWidth 300, the left-to-right offset is 160
				// minus SPACE_WIDTH. Negative results are clamped to 0.
				float offset = shape.shapeType == 1 ? limit : available - limit - totalWidth;
				reverseBreak.setTrailingWidth(offset > 0 ? offset : 0);
			}
		}
		if (reverseBreak != null && !preserveExtent) {
			Sym frame = getParent();
			while (frame != null) {
				if (frame.getType() != 3) {
					frame = frame.getParent();
					continue;
				}
				if (frame.getParent().getType() == 29)
					frame = null;
				else
					for (frame = getParent(); frame != null && frame.getType() != 3; frame = frame.getParent()) {
					}
				break;
			}
			if (frame != null) {
				boolean vertical;
				// overflow picks which shapeType uses rightBound directly rather than the space
				// left after the line.
				if (overflow == 1)
					vertical = shape.shapeType == 1;
				else
					vertical = shape.shapeType == 0;
				float limit = this.rightBound;
				float margin;
				if (frame.getType() == 2) {
					limit += frame.getOffsetY();
					margin = frame.getParent().getHeight();
				} else
					margin = frame.getHeight();
				float available = margin - GlyphSpacing.SPACE_WIDTH;
				float offset = vertical ? limit : available - limit - totalHeight;
				reverseBreak.setTrailingWidth(offset > 0 ? offset : 0);
			}
		}
	}

	/** Lays out the children along the x axis, shrinking them by the compressed justification points. */
	protected void adjustXPositions() {
		DocumentModel doc = getDocument();
		AttrStyleManager ss = (AttrStyleManager) doc.getStyles();
		float x = 0;
		Sym c = getFirstChild();
		boolean overcutLine = false;
		int unusedCount = 0;
		TextSpacingAdjuster adj = null;
		long startChar = getStartOffset(doc);
		DecodedText reader = extractRangeText(doc, startChar, getEndOffset(doc) - startChar);
		while (c != null) {
			if (overcutLine) {
				c.setLeft(x + c.getLeftInset());
				x += c.getSpacingBefore((byte) 0);
				c = c.getNext();
				continue;
			}
			long k = 0L;
			long startChar2 = c.getStartOffset(doc);
			long endChar2 = startChar2 + ((CellRef) c).getLength();
			boolean disabled = ((CellRef) c).isSplit();
			int offset = (int) (reader.base + startChar2 - startChar);
			long rel = startChar2 - startChar;
			int i = offset;
			int iTo = (int) (offset + endChar2 - startChar2);
			while (i < iTo) {
				if (ss.compareStyle(c.getAnchorInfo(), getAnchorInfo()) > 0) {
					if (adj == null)
						adj = (TextSpacingAdjuster) doc.getSpacingAdjuster(21);
					// A style kind adds at most one point, and only at its end when that position
					// is marked.
					if (adj.isKindEnd(c) && containsMark((int) (rel + i - offset)))
						k += 1L;
					break;
				}
				if (!isInlineObject(c)) {
					char chr = reader.charAt(i);
					int pos = (int) (rel + i - offset);
					// Only the last character of a run can count as a full word, when the next run
					// is inline or of another kind.
					boolean fullWord = i + 1 < iTo ? false
							: isInlineObject(c.getNext()) || ss.compareStyle(doc.runAt(endChar2), getAnchorInfo()) > 0;
					if ((fullWord || FontUtils.isCjkChar(chr) || FontUtils.isCjkBoundary(chr, disabled)) && containsMark(pos))
						k += 1L;
					i++;
					continue;
				}
				if (containsMark((int) (rel + i - offset)))
					k += 1L;
				break;
			}

			c.setLeft(x + c.getLeftInset());
			// Each marked point shrinks the child by threshold. For example, 3 points at 1.5 take
			// 4.5 off.
			float totalWhiteSpaceWidth = k * breakInfo.threshold;
			c.setBottom(c.getWidth() - totalWhiteSpaceWidth);
			x += c.getSpacingBefore((byte) 0);
			// Past the last break index the remaining children are only positioned, never shrunk.
			// This needs breakInfo set with a non-empty indices array.
			if (!cellFixed && rel + (endChar2 - startChar2) > breakInfo.indices[breakInfo.indices.length - 1])
				overcutLine = true;
			c = c.getNext();
		}
		// The line width is the summed spacing of all children, shrunk or not.
		totalWidth = x;
	}

	/** Lays out the children along the y axis, shrinking them by the compressed justification points. */
	protected void adjustYPositions() {
		DocumentModel doc = getDocument();
		AttrStyleManager ss = (AttrStyleManager) doc.getStyles();
		float y = 0;
		Sym c = getFirstChild();
		boolean overcutLine = false;
		int unusedCount = 0;
		TextSpacingAdjuster adj = null;
		long startChar = getStartOffset(doc);
		long endChar = getEndOffset(doc);
		boolean vertical = layoutDirection == 2;
		DecodedText reader = extractRangeText(doc, startChar, endChar - startChar);
		while (c != null) {
			if (overcutLine) {
				c.setRight(y + c.getTopInset());
				y += c.getSpacingBefore((byte) 1);
				c = c.getNext();
				continue;
			}
			long k = 0L;
			long startChar2 = c.getStartOffset(doc);
			long endChar2 = c.getEndOffset(doc);
			int offset = (int) (reader.base + startChar2 - startChar);
			boolean disabled = ((CellRef) c).isSplit();
			long rel = startChar2 - startChar;
			int i = offset;
			int iTo = (int) (endChar2 - startChar2 + offset);
			while (i < iTo) {
				if (ss.compareStyle(c.getAnchorInfo(), getAnchorInfo()) > 0) {
					if (adj == null)
						adj = (TextSpacingAdjuster) doc.getSpacingAdjuster(21);
					if (adj.isKindEnd(c) && containsMark((int) (rel + i - offset)))
						k += 1L;
					break;
				}
				if (!isInlineObject(c)) {
					char chr = reader.charAt(i);
					int pos = (int) (rel + i - offset);
					boolean fullWord = i + 1 < iTo ? false
							: isInlineObject(c.getNext()) || ss.compareStyle(doc.runAt(endChar2), getAnchorInfo()) > 0;
					if ((fullWord || FontUtils.isCjkChar(chr) || FontUtils.isCjkBoundary(chr, disabled)) && containsMark(pos))
						k += 1L;
					i++;
					continue;
				}
				if (containsMark((int) (rel + i - offset)))
					k += 1L;
				break;
			}

			c.setRight(y + c.getTopInset());
			float totalWhiteSpaceWidth = k * breakInfo.threshold;
			// In a non-vertical layout a type-22 child keeps its height, and the shrink amount
			// goes through setX instead.
			if (!vertical && c.getType() == 22)
				c.setX(totalWhiteSpaceWidth);
			else
				c.setTop(c.getHeight() - totalWhiteSpaceWidth);
			y += c.getSpacingBefore((byte) 1);
			if (!cellFixed && rel + (endChar2 - startChar2) > breakInfo.indices[breakInfo.indices.length - 1])
				overcutLine = true;
			c = c.getNext();
		}
		totalHeight = y;
	}

	public void attachToFrame(RulerIndentMarker f) {
		f.setHost(this);
		f.setNext(null);
		Sym p = getParent();
		// A type-3 ancestor must exist. Otherwise getParent ends in null and this throws a
		// NullPointerException.
		while (p.getType() != 3)
			p = p.getParent();
		if (!((LayoutElement) p).isLocked())
			((LayoutElement) p).setLocked(true);
		// f is appended after the last marker in the chain, so it must not already be in it.
		if (this.firstChild == null) {
			this.firstChild = f;
			return;
		}
		Sym child = this.firstChild;
		while (child.getNext() != null)
			child = child.getNext();
		child.setNext(f);
		f.setPrevious(child);
	}

	public void replaceFrame(RulerIndentMarker f) {
		this.firstChild = f;
		Sym p = getParent();
		// A null f clears the chain and locks nothing. Nothing is ever unlocked here.
		while (p != null && p.getType() != 3 && p.getType() != 4 && p.getType() != 25 && p.getType() != 24)
			p = p.getParent();
		if (f != null && p != null && !((LayoutElement) p).isLocked())
			((LayoutElement) p).setLocked(true);
	}

	public List getOverflowItems() {
		// Never returns null, even after setOverflowItems(null).
		if (items == null)
			items = new ArrayList<>();
		return items;
	}

	public void setOverflowItems(List items) {
		this.items = items;
	}

	public boolean hasFrame() {
		if (firstChild != null)
			return true;
		return false;
	}

	public RulerIndentMarker getFrame() {
		return firstChild;
	}
}
