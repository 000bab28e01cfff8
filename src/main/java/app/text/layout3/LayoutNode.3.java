package app.text.layout3;

import app.pool.Poolable;
import g.a2.b.text.TextElement;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.format.run.GlyphLayout;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.view.layout.TextRenderer;
import app.doc.model.DocumentModel;
import app.geom.render.CellRef;
import app.style2.TextEditUtil;
import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.ebeans.UIConstants;
import java.awt.Paint;
import java.util.Hashtable;
import java.util.List;

public class LayoutNode extends BaseLayout implements Poolable, GlyphLayout, TextRenderer {

	private int locateIndex;
	public float ascent4;
	private Paint[] paints;
	protected OffsetValueTable layoutParams;
	private boolean locked;
	private Hashtable attributeCache;
	private RulerIndentMarker tabStops;
	private float spacing;
	private List items;
	private float ascent2;
	private byte direction;
	protected float indent;
	private int flags;

	public void layoutItem(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, AttrOps attrOps, float contentWidth, float autoWidth, byte writingMode, byte dir, DocumentModel model) {
		// dir is normalized for the paragraph's writing mode before any branch uses it.
		dir = FontLayoutUtil.normalizeDirection(dir, paraStyle.writingMode);
		// Writing mode 5 sizes by height alone and ignores the content width.
		if (paraStyle.writingMode == 5)
			adjustHeight(shapeStyle, attrOps, autoWidth);
		else if ((charStyle.endOffset == 2 || charStyle.widowControl || charStyle.hyphenate))
			adjustSpacing(charStyle, paraStyle, shapeStyle, attrOps, autoWidth, model);
		else if (paraStyle.writingMode == 7 && paraStyle.marginA == 0)
			alignTrailing(charStyle, paraStyle, shapeStyle, attrOps, contentWidth, autoWidth, writingMode, dir);
		else if (paraStyle.writingMode == 2)
			alignLeading(charStyle, paraStyle, shapeStyle, attrOps, contentWidth, autoWidth, writingMode, dir);
		else
			alignLine(charStyle, paraStyle, shapeStyle, attrOps, contentWidth, autoWidth, writingMode, dir);

		float currentExtent = getExtent((byte) 0);
		// Keep the node from having a zero extent.
		if (currentExtent == 0)
			topMargin = topMargin + 0.000001f;
	}

	/**
	 * This measures every child to set the line's ascent, height and width. It then places each
	 * child vertically against the shared baseline.
	 */
	private void layoutLine(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, DocumentModel model, AttrOps attrOps, boolean fillEnd) {
		float maxHeight = 0.0f;
		float lineAscent = 0.0f;
		float lineDescent = 0.0f;
		float lineWidth = 0.0f;
		float markOffset = 0.0f;
		float combinedAscent = 0.0f;
		int evalCount = 0;
		byte detectedDirection = 0;
		byte fillStyle = shapeStyle.fillStyle;
		boolean boxed = charStyle.boxed;
		boolean groupTracking = charStyle.doubleStrike;
		// combinedTracking is set once per line. It makes every tab item raise maxHeight to the
		// roman font's height.
		int combinedTracking = (charStyle.level >= 15
				&& (paraStyle.bulletType == 0 || !shapeStyle.hasGlow)
				&& shapeStyle.arrowType != 3) ? 1 : 0;

		CellRef item = (CellRef) getFirstChild();
		// An item may be visited twice: first for its upper and then for its lower characters.
		while (item != null) {
			if (item.getBorderStyle().borderType > 0) {
				detectedDirection = item.getBorderStyle().borderType > 1 ? FontUtils.addDoubleBorder(detectedDirection) : FontUtils.addSingleBorder(detectedDirection);
			}

			float itemHeight = 0.0f;
			float itemAscent = 0.0f;
			int itemKind = item.getKind();
			CompositeFontMetrics compositeMetrics = item.getFontMetrics();

			// Items without token flag 5 only add width, and for kind 0 they store their metrics.
			// They never widen lineAscent or lineDescent; they raise maxHeight only when flag 6 is
			// set.
			if (!FontFeatureUtil.hasFlag(item.getTokenFlags(), (byte) 5)) {
				// Update the current line width.
				lineWidth += item.getExtent((byte) 0);

				if (itemKind == 0) {
					int fontMask = FontUtils.computeFontMask(item, compositeMetrics, shapeStyle, model, false);

					if (FontLayoutUtil.testFlagAt(fontMask, (byte) 0)) {
						itemAscent = FontUtils.max(FontUtils.getAscent(compositeMetrics.cjk, fillStyle, fillEnd, boxed, groupTracking, false), itemAscent);
						itemHeight = FontUtils.max(FontUtils.getHeight(compositeMetrics.cjk, fillEnd, boxed, groupTracking), itemHeight);
					}
					if (FontLayoutUtil.testFlagAt(fontMask, (byte) 1)) {
						itemAscent = FontUtils.max(FontUtils.getAscent(compositeMetrics.roman, fillStyle, fillEnd, boxed, groupTracking, false), itemAscent);
						itemHeight = FontUtils.max(FontUtils.getHeight(compositeMetrics.roman, fillEnd, boxed, groupTracking), itemHeight);
					}
					if (FontLayoutUtil.testFlagAt(fontMask, (byte) 2)) {
						itemAscent = FontUtils.max(FontUtils.getAscent(compositeMetrics.eudc, fillStyle, fillEnd, boxed, groupTracking, false), itemAscent);
						itemHeight = FontUtils.max(FontUtils.getHeight(compositeMetrics.eudc, fillEnd, boxed, groupTracking), itemHeight);
					}
					if (FontLayoutUtil.testFlagAt(fontMask, (byte) 3)) {
						itemAscent = FontUtils.max(FontUtils.getAscent(compositeMetrics.fallback, fillStyle, fillEnd, boxed, groupTracking, false), itemAscent);
						itemHeight = FontUtils.max(FontUtils.getHeight(compositeMetrics.fallback, fillEnd, boxed, groupTracking), itemHeight);
					}
					if (FontLayoutUtil.testFlagAt(fontMask, (byte) 4)) {
						itemAscent = FontUtils.max(FontUtils.getAscent(compositeMetrics.extended, fillStyle, fillEnd, boxed, groupTracking, false), itemAscent);
						itemHeight = FontUtils.max(FontUtils.getHeight(compositeMetrics.extended, fillEnd, boxed, groupTracking), itemHeight);
					}

					if (FontFeatureUtil.hasFlag(item.getTokenFlags(), (byte) 6)) {
						maxHeight = FontUtils.max(itemHeight, maxHeight);
					}

					item.setAscent(itemAscent);
					item.setHeight(itemHeight);
					item.setFontMask(fontMask);
				}

				item = (CellRef) item.getNext();
				continue;
			}

			float spaceBefore;
			float spaceAfter;
			// Kind 13 uses its after-space on both sides.
			if (itemKind == 13) {
				spaceBefore = item.getExtraSpace(false);
				spaceAfter = spaceBefore;
			} else {
				spaceBefore = item.getExtraSpace(true);
				spaceAfter = item.getExtraSpace(false);
			}

			float raise = item.getRaise();

			// A tab item takes its ascent from its own stored height, and font mask bit 1 is
			// forced on so it is drawn as roman.
			if (itemKind == 22) {
				float tabHeight = item.getHeight();

				if (combinedTracking != 0) {
					maxHeight = FontUtils.max(FontUtils.getHeight(compositeMetrics.roman, fillEnd, boxed, groupTracking), maxHeight);
				}

				float tabAscent = FontUtils.getAscentForHeight(tabHeight, fillStyle, fillEnd, false);
				float ascentValue = FontUtils.max(tabAscent, itemAscent);
				// Tab height, split into the parts above and below the baseline.
				float above = FontUtils.max(0.0f, tabAscent + raise);
				float below = FontUtils.max(0.0f, tabHeight - tabAscent - raise);
				lineAscent = FontUtils.max(above + spaceBefore, lineAscent);
				lineDescent = FontUtils.max(below + spaceAfter, lineDescent);

				item.setAscent(ascentValue);
				item.setFontMask(FontLayoutUtil.setFlagAt(item.getFontMask(), (byte) 1));

				// Under fill styles 2, 3 and 4, an underlined tab extends the descent by the roman
				// ascent minus the raise.
				if (item.getBorderStyle().underline > 0 && (fillStyle == 4 || fillStyle == 2 || fillStyle == 3)) {
					lineDescent = FontUtils.max(FontUtils.max(0.0f, FontUtils.getAscent(compositeMetrics.roman, fillStyle, fillEnd, boxed, groupTracking, true) - raise) + spaceAfter, lineDescent);
				}
			} else {
				int fontMask = FontUtils.computeFontMask(item, compositeMetrics, shapeStyle, model, false);

				if (itemKind == 19) {
					TextRun4 markRun = (TextRun4) item;

					// A mark run with marks takes the mark's height and ascent into the line. A
					// run with no marks is read in two passes: one for its upper characters and
					// one for its lower characters.
					if (markRun.getMarkCount() > 0) {
						float markRaise = markRun.getMarkRaise();
						float markHeight = FontUtils.getHeight(compositeMetrics.cjk, fillEnd, boxed, groupTracking);
						markRun.setMarkHeight(markHeight);
						maxHeight = FontUtils.max(maxHeight, markHeight + spaceBefore + spaceAfter);

						float markAscent = FontUtils.getAscent(compositeMetrics.cjk, fillStyle, fillEnd, boxed, groupTracking, false);
						markRun.setMarkAscent(markAscent);

						float above = FontUtils.max(0.0f, markAscent + markRaise);
						float below = FontUtils.max(0.0f, markHeight - markAscent - markRaise);
						lineAscent = FontUtils.max(above + spaceBefore, lineAscent);
						lineDescent = FontUtils.max(below + spaceAfter, lineDescent);

						if (markRun.getMarkBorderStyle().borderType > 0) {
							detectedDirection = markRun.getMarkBorderStyle().borderType > 1 ? FontUtils.addDoubleBorder(detectedDirection)
									: FontUtils.addSingleBorder(detectedDirection);
						}
						// From here on, the glyph checks read the mark font's metrics, but
						// fontMask still comes from the item's own metrics.
						compositeMetrics = FontCache.getGroupFontMetrics(markRun.getMarkFont());
					} else {
						compositeMetrics = FontCache.getGroupFontMetrics(markRun.getMarkFont());
						// The first visit reads the upper characters and sets evalCount to 1
						// before the glyph checks, so the upper offset is already applied there.
						// The second visit reads the lower characters with a fresh base mask of 0.
						if (evalCount == 1) {
							char[] lowerChars = markRun.getLowerChars();
							if (lowerChars != null) {
								fontMask = FontUtils.computeCharMask(lowerChars, 0, lowerChars.length, compositeMetrics, item.getAttributes(), item.getFontAttributes(), 0, true, true);
							}
							markOffset = markRun.getLowerOffset();
							evalCount = 2;
						} else {
							char[] upperChars = markRun.getUpperChars();
							if (upperChars != null) {
								fontMask = FontUtils.computeCharMask(upperChars, 0, upperChars.length, compositeMetrics, item.getAttributes(), item.getFontAttributes(), item.getFontMask(), true, true);
							}
							markOffset = markRun.getUpperOffset();
							evalCount = 1;
						}
					}
				} else if (itemKind == 13) {
					TextRun2 framedRun = (TextRun2) item;
					TextElement element = framedRun.getElement();
					float frameHeight = FontUtils.getHeight(framedRun.bodyFontSet.roman, fillEnd, boxed, groupTracking);
					framedRun.setFrameHeight(frameHeight);
					maxHeight = FontUtils.max(maxHeight, frameHeight + spaceBefore + spaceAfter);

					// Offset of the framed text, one point less than the font's baseline value.
					float textOffset = (FontLayoutUtil.testFlagAt(fontMask, (byte) 3) ? compositeMetrics.fallback.baseline : compositeMetrics.roman.baseline)
							- 1.0f * DlgUtility.POINT_TO_PIXEL + element.getPadding();
					framedRun.setTextOffset(textOffset);

					float frameAscent = FontUtils.getAscent(framedRun.bodyFontSet.roman, fillStyle, fillEnd, boxed, groupTracking, false);
					framedRun.setFrameAscent(frameAscent);

					float above = FontUtils.max(0.0f, frameAscent + raise);
					float below = FontUtils.max(0.0f, frameHeight - frameAscent - raise);
					// The framed text is shifted down by textOffset, so the part above the
					// baseline grows and the part below shrinks by the same amount.
					float shiftedAbove = above + textOffset;
					float shiftedBelow = below - textOffset;
					lineAscent = FontUtils.max(shiftedAbove + spaceBefore, lineAscent);
					lineDescent = FontUtils.max(shiftedBelow + spaceAfter, lineDescent);
				}

				if (FontLayoutUtil.testFlagAt(fontMask, (byte) 0)) {
					float glyphHeight = FontUtils.getHeight(compositeMetrics.cjk, fillEnd, boxed, groupTracking);
					itemHeight = FontUtils.max(glyphHeight, itemHeight);
					float glyphAscent = FontUtils.getAscent(compositeMetrics.cjk, fillStyle, fillEnd, boxed, groupTracking, false);
					itemAscent = FontUtils.max(glyphAscent, itemAscent);
					float above = FontUtils.max(0.0f, glyphAscent + raise);
					float below = FontUtils.max(0.0f, glyphHeight - glyphAscent - raise);
					// During a two-pass item, the current pass offset moves glyph space from below
					// the baseline to above it.
					if (evalCount > 0) {
						above += markOffset;
						below -= markOffset;
					}
					lineAscent = FontUtils.max(above + spaceBefore, lineAscent);
					lineDescent = FontUtils.max(below + spaceAfter, lineDescent);
				}
				if (FontLayoutUtil.testFlagAt(fontMask, (byte) 1)) {
					float glyphHeight = FontUtils.getHeight(compositeMetrics.roman, fillEnd, boxed, groupTracking);
					itemHeight = FontUtils.max(glyphHeight, itemHeight);
					float glyphAscent = FontUtils.getAscent(compositeMetrics.roman, fillStyle, fillEnd, boxed, groupTracking, false);
					itemAscent = FontUtils.max(glyphAscent, itemAscent);
					float above = FontUtils.max(0.0f, glyphAscent + raise);
					float below = FontUtils.max(0.0f, glyphHeight - glyphAscent - raise);
					if (evalCount > 0) {
						above += markOffset;
						below -= markOffset;
					}
					lineAscent = FontUtils.max(above + spaceBefore, lineAscent);
					lineDescent = FontUtils.max(below + spaceAfter, lineDescent);
				}
				if (FontLayoutUtil.testFlagAt(fontMask, (byte) 2)) {
					float glyphHeight = FontUtils.getHeight(compositeMetrics.eudc, fillEnd, boxed, groupTracking);
					itemHeight = FontUtils.max(glyphHeight, itemHeight);
					float glyphAscent = FontUtils.getAscent(compositeMetrics.eudc, fillStyle, fillEnd, boxed, groupTracking, false);
					itemAscent = FontUtils.max(glyphAscent, itemAscent);
					float above = FontUtils.max(0.0f, glyphAscent + raise);
					float below = FontUtils.max(0.0f, glyphHeight - glyphAscent - raise);
					if (evalCount > 0) {
						above += markOffset;
						below -= markOffset;
					}
					lineAscent = FontUtils.max(above + spaceBefore, lineAscent);
					lineDescent = FontUtils.max(below + spaceAfter, lineDescent);
				}
				if (FontLayoutUtil.testFlagAt(fontMask, (byte) 3)) {
					float glyphHeight = FontUtils.getHeight(compositeMetrics.fallback, fillEnd, boxed, groupTracking);
					itemHeight = FontUtils.max(glyphHeight, itemHeight);
					float glyphAscent = FontUtils.getAscent(compositeMetrics.fallback, fillStyle, fillEnd, boxed, groupTracking, false);
					itemAscent = FontUtils.max(glyphAscent, itemAscent);
					float above = FontUtils.max(0.0f, glyphAscent + raise);
					float below = FontUtils.max(0.0f, glyphHeight - glyphAscent - raise);
					if (evalCount > 0) {
						above += markOffset;
						below -= markOffset;
					}
					lineAscent = FontUtils.max(above + spaceBefore, lineAscent);
					lineDescent = FontUtils.max(below + spaceAfter, lineDescent);
				}
				if (FontLayoutUtil.testFlagAt(fontMask, (byte) 4)) {
					float glyphHeight = FontUtils.getHeight(compositeMetrics.extended, fillEnd, boxed, groupTracking);
					itemHeight = FontUtils.max(glyphHeight, itemHeight);
					float glyphAscent = FontUtils.getAscent(compositeMetrics.extended, fillStyle, fillEnd, boxed, groupTracking, false);
					itemAscent = FontUtils.max(glyphAscent, itemAscent);
					float above = FontUtils.max(0.0f, glyphAscent + raise);
					float below = FontUtils.max(0.0f, glyphHeight - glyphAscent - raise);
					if (evalCount > 0) {
						above += markOffset;
						below -= markOffset;
					}
					lineAscent = FontUtils.max(above + spaceBefore, lineAscent);
					lineDescent = FontUtils.max(below + spaceAfter, lineDescent);
				}

				// Space before and after counts toward maxHeight, so a tall spaced item still
				// reserves its full height.
				maxHeight = FontUtils.max(maxHeight, itemHeight + spaceBefore + spaceAfter);

				if (evalCount == 0) {
					item.setHeight(itemHeight);
					item.setAscent(itemAscent);
					item.setFontMask(fontMask);
				} else {
					if (evalCount == 1) {
						// Visit the same item again for its lower characters.
						combinedAscent = markOffset + itemAscent;
						item.setAscent(combinedAscent);
						item.setFontMask(fontMask);
						// The item is not advanced, so the loop reads this same item again with
						// evalCount 1. Its width is added only after the lower pass.
						continue;
					}
					if (evalCount == 2) {
						// The item height spans the upper part and the lower part. With an upper
						// offset of 3 and an upper ascent of 10, combinedAscent starts at 13. With
						// a lower offset of 2, a lower height of 12 and a lower ascent of 9, the
						// height becomes 13 - 2 + 3 = 14.
						combinedAscent += -markOffset + itemHeight - itemAscent;
						item.setHeight(combinedAscent);
						((TextRun4) item).setMarkAscent(itemAscent);
						evalCount = 0;
					}
				}
			}

			// Update the current line width.
			lineWidth += item.getExtent((byte) 0);
			item = (CellRef) item.getNext();
		}

		// Any extra height goes above the baseline, and lineDescent is left as it was. For
		// example, maxHeight 20 with ascent 12 and descent 4 makes the ascent 16.
		if (maxHeight > lineAscent + lineDescent)
			lineAscent += maxHeight - lineAscent - lineDescent;

		if (attrOps != null) {
			lineAscent = attrOps.adjustAscent(charStyle, shapeStyle, lineAscent, lineDescent, fillEnd, false);

			FillStyle fillInfo = attrOps.getFillStyle();
			if (fillInfo.borderType > 0) {
				detectedDirection = fillInfo.borderType > 1 ? FontUtils.addDoubleBorder(detectedDirection) : FontUtils.addSingleBorder(detectedDirection);
			}
		}

		ascent2 = lineAscent;
		totalHeight = lineAscent + lineDescent;
		totalWidth = lineWidth;
		// The line's maxHeight is kept in indent, and the collected border flags are kept in
		// direction.
		indent = maxHeight;
		direction = detectedDirection;

		// Traverse again and set the vertical position of all items.
		for (CellRef child = (CellRef) getFirstChild(); child != null; child = (CellRef) child.getNext()) {
			int childKind = child.getKind();
			// This puts each child's baseline on the line baseline. With lineAscent 16, raise 2
			// and ascent 10, top is 4, and the bottom space is totalHeight - 4 - height.
			float top = lineAscent - child.getRaise() - child.getAscent();
			child.setTopSpace(top);
			child.setTopMargin(top);
			child.setBottomSpace(totalHeight - top - child.getHeight());

			if (childKind == 13) {
				// The frame's top has the text offset taken away, so the frame sits above the
				// shifted text.
				TextRun2 framedRun = (TextRun2) child;
				framedRun.setFrameTop(lineAscent - framedRun.getRaise() - framedRun.getFrameAscent() - framedRun.getTextOffset());
			} else if (childKind == 19) {
				TextRun4 markRun = (TextRun4) child;
				if (markRun.getMarkCount() > 0)
					markRun.setMarkTop(lineAscent - markRun.getMarkRaise() - markRun.getMarkAscent());
			}
		}

		// layoutSpaced runs only after every child has its vertical position.
		layoutSpaced(charStyle, paraStyle, shapeStyle, attrOps, maxHeight, totalHeight, detectedDirection, model);
	}

	/**
	 * This adds leading and trailing blanks to this node, and to attrOps when present. The blanks
	 * come from arrowType, the document grid and the border flags.
	 */
	private void alignContent(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, AttrOps attrOps, float contentWidth, float autoWidth, byte dir) {
		float extra = 0.0f;
		float leftBlank = 0.0f;
		float rightBlank = 0.0f;
		// The fraction taken of rotation depends on fillStyle: 0.2, 0.5, or 0.8 otherwise. The
		// line's own ascent is subtracted from it. For example, rotation 100, autoWidth 30,
		// fillStyle 1 and ascent2 20 give 30 above and 40 below.
		if (shapeStyle.arrowType == 4) {
			// Specified by text rotation angle.
			float availableSpace = shapeStyle.rotation - autoWidth;
			float deltaValue = 0;
			if (shapeStyle.fillStyle == 0) {
				deltaValue = shapeStyle.rotation * 0.2f;
			} else if (shapeStyle.fillStyle == 1) {
				deltaValue = shapeStyle.rotation * 0.5f;
			} else {
				deltaValue = shapeStyle.rotation * 0.8f;
			}
			deltaValue = deltaValue - ascent2;
			availableSpace = availableSpace - deltaValue;

			setTopSpace(getTopSpace() + deltaValue);
			setTopMargin(getTopMargin() + deltaValue);
			setBottomSpace(getBottomSpace() + availableSpace);

			if (attrOps != null) {
				attrOps.setTopSpace(attrOps.getTopSpace() + deltaValue);
				attrOps.setTopMargin(attrOps.getTopMargin() + deltaValue);
				attrOps.setBottomSpace(attrOps.getBottomSpace() + availableSpace);
			}

			return;
		}
		float aSecCount = 0;
		boolean hasTo = false, hasOff = false;
		// A positive dir carries border flags. A top border reserves space on the left and a
		// bottom border on the right, each sized from autoWidth.
		if (dir > 0) {
			hasTo = FontUtils.hasBottomBorder(dir);
			hasOff = FontUtils.hasTopBorder(dir);
			aSecCount = FontUtils.getBorderSpace(autoWidth);
		}

		long nt = TextEditUtil.getElementType(getOffset(getDocument()));

		// Whether the line is laid out on the document grid.
		boolean oe = shapeStyle.hasGlow && paraStyle.bulletType != 0
				&& nt != 1152921504606846976L && nt != 2305843009213693952L
				&& paraStyle.visibleFlag;

		// The grid layout and arrowType 3 measure against autoWidth, and the rest measure against
		// contentWidth. Flag bit 0 forces autoWidth outside the grid.
		float baseExtent = !oe && shapeStyle.arrowType != 3 ? contentWidth : autoWidth;
		float extent = FontFeatureUtil.hasFlag(flags, (byte) 0) && !oe ? autoWidth : baseExtent;

		if (oe) {
			float cellGap = shapeStyle.rotation;
			float scale = LayoutUtils.getFitHeightScale(getContainer());
			float gridPitch = paraStyle.bulletIndent <= 0.0f ? extent : paraStyle.bulletIndent * scale;
			if (shapeStyle.arrowType == 3) {
				if (cellGap <= 0.0f) {
					if (dir > 0) {
						leftBlank = hasOff ? aSecCount : 0.0f;
						rightBlank = hasTo ? aSecCount : 0.0f;
					}
				} else {
					// This is the number of grid lines the extent needs, rounded up. An extent of
					// 25 with a pitch of 10 gives 3, and an extent of 20 gives 2.
					float lineCount = (int) (extent / gridPitch) + (extent % gridPitch > 0.0f ? 1 : 0);
					if (cellGap >= lineCount * gridPitch) {
						float remaining = cellGap - extent;
						if (dir > 0) {
							if (hasOff) {
								remaining -= aSecCount;
								leftBlank = aSecCount;
							}
							if (hasTo) {
								remaining -= aSecCount;
								rightBlank = aSecCount;
							}
						}
						// If the border space does not fit, the border blanks are kept and the
						// unreduced gap is still added on the left.
						leftBlank += remaining >= 0.0f ? remaining : cellGap - extent;
					} else {
						float remaining = lineCount * gridPitch - extent;
						if (dir > 0) {
							if (hasOff) {
								remaining -= aSecCount;
								leftBlank = aSecCount;
							}
							if (hasTo) {
								remaining -= aSecCount;
								rightBlank = aSecCount;
							}
						}
						// The content is centred in its grid lines. For example, 3 lines of pitch
						// 10 around an extent of 25 give 2.5 on each side.
						float half = (remaining >= 0.0f ? remaining : lineCount * gridPitch - extent) / 2.0f;
						leftBlank += half;
						rightBlank += half;
					}
				}
			} else if (cellGap == 0.0f && shapeStyle.arrowType == 5) {
				// With a zero cellGap and arrowType 5, the left blank scales the gap by rotation.
				// The right blank takes what is left of the extra.
				float multipleExtra = extent * (shapeStyle.rotation - 1.0f);
				float gap = contentWidth - (autoWidth - ascent2);
				leftBlank = gap * shapeStyle.rotation - gap;
				rightBlank = multipleExtra - leftBlank;
				if (dir > 0) {
					leftBlank += hasOff ? aSecCount : 0.0f;
					rightBlank += hasTo ? aSecCount : 0.0f;
				}
			} else {
				if (shapeStyle.arrowType == 0)
					cellGap = 1.0f;
				else if (shapeStyle.arrowType == 1)
					cellGap = 1.5f;
				else if (shapeStyle.arrowType == 2)
					cellGap = 2.0f;
				else if (cellGap < 1.0f)
					cellGap = 1.0f;
				float lineCount = (int) (extent / gridPitch) + (extent % gridPitch > 0.0f ? 1 : 0);

				// An extent that is an exact multiple of a fractional grid pitch takes one more line.
				if (charStyle.doubleStrike) {
					// Rounding to four decimals absorbs float noise before the exact-multiple test
					// below.
					float extentPoints = Math.round(extent / DlgUtility.POINT_TO_PIXEL * 10000.0f) / 10000.0f;
					float pitchPoints = gridPitch / DlgUtility.POINT_TO_PIXEL;
					if (extentPoints > pitchPoints && pitchPoints % 1.0f != 0.0f && extentPoints % pitchPoints == 0.0f)
						lineCount += 1.0f;
				}
				// cellGap works as a minimum number of grid lines: 1, 1.5 or 2 for arrowType 0, 1
				// or 2. For example, 1 line, cellGap 1.5 and pitch 12 give a total of 18.
				float total = Math.max(lineCount, cellGap) * gridPitch;
				if (spacing > 0.0f
						&& contentWidth > UIConstants.DPIAdjust(25)
						&& contentWidth < UIConstants.DPIAdjust(35)) {
					// Spacing that is not a whole multiple of total is shared among the whole
					// units. Spacing 50 over a total of 18 leaves 14 over 2 units, so total grows
					// by 7 to 25.
					float remainder = spacing % total;
					if (remainder > UIConstants.DPIAdjust(1)) {
						int units = (int) (spacing / total);
						total += remainder / (units > 0 ? units : 1);
					}
				}
				float remaining = total - extent;
				float original = remaining;
				if (dir > 0) {
					if (hasOff) {
						remaining -= aSecCount;
						leftBlank = aSecCount;
					}
					if (hasTo) {
						remaining -= aSecCount;
						rightBlank = aSecCount;
					}
				}
				float half = (remaining >= 0.0f ? remaining : original) / 2.0f;
				leftBlank += half;
				rightBlank += half;
			}
		} else {
			// Outside the grid, arrowType 1 adds half the extent and arrowType 2 adds the whole
			// extent. arrowType 3 pads up to rotation, and arrowType 5 adds extent times (rotation
			// - 1). For example, an extent of 20 with rotation 1.15 adds 3.
			switch (shapeStyle.arrowType) {
				case 1:
					extra = extent / 2.0f;
					break;
				case 2:
					extra = extent;
					break;
				case 3:
					extra = Math.max(extent, shapeStyle.rotation) - extent;
					break;
				case 5:
					extra = extent * (shapeStyle.rotation - 1.0f);
					break;
				default:
					break;
			}
			// A negative extra here only comes from a rotation below 1.
			if (extra < 0.0f && shapeStyle.arrowType == 5) {
				float gap = contentWidth - (autoWidth - ascent2);
				leftBlank = gap * shapeStyle.rotation - gap;
				rightBlank = extra - leftBlank;
				if (dir > 0) {
					leftBlank += hasOff ? aSecCount : 0.0f;
					rightBlank += hasTo ? aSecCount : 0.0f;
				}
			} else {
				float original = extra;
				if (dir > 0) {
					if (hasOff) {
						extra -= aSecCount;
						leftBlank = aSecCount;
					}
					if (hasTo) {
						extra -= aSecCount;
						rightBlank = aSecCount;
					}
				}
				// If the border blanks would make extra negative, the unreduced extra is used
				// instead. arrowType 3 puts the padding on the left, and all other types put it on
				// the right.
				float applied = extra >= 0.0f ? extra : original;
				if (shapeStyle.arrowType == 3)
					leftBlank += applied;
				else
					rightBlank += applied;
			}
		}

		setTopSpace(getTopSpace() + leftBlank);
		setTopMargin(getTopMargin() + leftBlank);
		setBottomSpace(getBottomSpace() + rightBlank);

		if (attrOps != null) {
			attrOps.setTopSpace(attrOps.getTopSpace() + leftBlank);
			attrOps.setTopMargin(attrOps.getTopMargin() + leftBlank);
			attrOps.setBottomSpace(attrOps.getBottomSpace() + rightBlank);
		}
	}
}
