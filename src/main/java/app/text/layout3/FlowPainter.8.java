package app.text.layout3;

import app.doc.model.DocumentModel;
import app.doc.model.ParagraphInfo;
import app.draw.pattern.PooledFrameBorder;
import app.geom.render.CellRef;
import app.geom.render.LayoutNode;
import app.text.attr.RangeAttr;
import app.text.edit.links.LinkRemover;
import app.text.kind.DocumentKinds;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.text.run.LineContext;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.style2.AttrStyleManager;
import app.style2.RevisionTips;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontLayoutUtil;
import java.util.Vector;

public class FlowPainter {

	public static final float measureTab(DocumentModel doc, CellRef run, CharStyle style, ParaStyle para,
	                                     ShapeStyle shape, float position, ParagraphInfo paragraph, int flags,
	                                     LineContext line, float maxAdvance, boolean measuring, int mode) {
		int fontFlags = run.getFontFlags();
		int newFlags;
		if (!FontLayoutUtil.isFlagSet(fontFlags, (byte) 0) && !FontLayoutUtil.isFlagSet(fontFlags, (byte) 1)) {
			newFlags = FontLayoutUtil.applyFlag(fontFlags, (byte) 1);
		} else {
			newFlags = FontLayoutUtil.applyFlag(fontFlags, (byte) 3);
		}
		run.setFontFlags(newFlags);
		if (run.getNodeType() == 0) {
			((TextRun) run).setTabAlignment(0);
		}
		// Documents of type 28 use a fixed advance of two spaces.
		if (doc.getDocType() == 28) {
			if (run.getNodeType() == 0) {
				shape.usedDefaultTab = true;
				return ((TextRun) run).getFontMetrics().getAdvance(' ', ((TextRun) run).font, true, 0) * 2.0F;
			}
			return 0.0F;
		}
		if (style.flowMode != 1 && style.flowMode != 3) {
			float advance = 0.0F;
			boolean found = false;
			int count = shape.tabCount;
			boolean stopped = false;
			float indentLimit = shape.indentKind == 2 ? shape.indentStart + shape.indentHang : position;
			for (int i = 0; i < count; i++) {
				if (FloatUtil.compare(shape.tabPositions[i], position, 4)) {
					if (style.clampToIndent && (int) (indentLimit + 0.95F) > (int) (position + 0.95F)
							&& (int) (shape.tabPositions[i] + 0.95F) > (int) (indentLimit + 0.95F)) {
						advance = indentLimit - position;
						run.setLeaderType(0);
					} else {
						advance = shape.tabPositions[i] - position;
						run.setLeaderType(shape.tabLeaders[i]);
						int alignment = shape.tabAlignments[i];
						if (advance > 0.0F) {
							advance = style.level >= 15 && advance > maxAdvance ? maxAdvance : advance;
							switch (alignment) {
								case 1:
									if (run.getNodeType() == 0) {
										((TextRun) run).setTabAlignment(1);
									}
									break;
								case 2:
									if (run.getNodeType() == 0) {
										((TextRun) run).setTabAlignment(2);
									}
									break;
								case 3:
									if (run.getNodeType() == 0) {
										((TextRun) run).setTabAlignment(3);
									}
									break;
								case 4:
									continue;
								default:
									break;
							}
						}
						if (advance < 0.0F) {
							advance = 0.0F;
						}
					}
					stopped = true;
					found = true;
					break;
				}
			}
			shape.usedDefaultTab = !found;
			if (!found) {
				if (style.clampToIndent && (int) (indentLimit + 0.95F) > (int) (position + 0.95F)) {
					advance = indentLimit - position;
				} else {
					float interval = para.tabMode == 1 ? para.tabInterval : style.defaultTabWidth;
					if (DocumentKinds.isPresentation(doc.getDocType())) {
						interval = doc.getStyleManager().getDefaultTabInterval(paragraph) * DlgUtility.POINT_TO_PIXEL;
					}
					// Advance to the next multiple of the default tab interval.
					if (position >= 0.0F) {
						advance = ((int) (position / interval) + 1) * interval - position;
					} else {
						advance = -position - (int) (-position / interval) * interval;
					}
					if (advance < 0.0001) {
						advance = interval;
					}
					shape.usedDefaultTab = !shape.noDefaultTab && !stopped;
				}
				run.setLeaderType(0);
			}
			float firstLineIndent = doc.getStyleManager().getFirstLineIndent(paragraph);
			if (indentLimit > position && advance > maxAdvance && firstLineIndent < 0.0F && style.clampToIndent) {
				return 0.0F;
			}
			return advance;
		}
		if (run.getNodeType() == 0) {
			shape.usedDefaultTab = true;
			return ((TextRun) run).getFontMetrics().getCharWidth(' ', ((TextRun) run).font, true, 0);
		}
		return 0.0F;
	}

	protected static LayoutNode findBreakNode(DocumentModel slot,
	                                          CharStyle text, ParaStyle range,
	                                          ShapeStyle container, LeaderResolver anchor,
	                                          float patternA, long immutable,
	                                          boolean keepFirst) {
		LayoutNode last = anchor.getFirstChild();
		LayoutNode candidate = null;
		short horizon = anchor.getDirection();
		AttrStyleManager sm = (AttrStyleManager) slot.getStyleManager();
		long offset = immutable;
		while (last != null) {
			candidate = last;
			long n0 = last.getStartOffset(slot);
			long n1 = n0 + ((CellRef) last).getLength();
			if (offset <= n0) {
				if (last != anchor.getFirstChild() || !keepFirst
						|| sm.compareAttrs(slot.getAttrAt(offset), anchor.getModel()) > 0) {
					candidate = last.getPrevious();
					if (n0 == n1 && n0 > candidate.getEndOffset(slot)) {
						long prevEnd = candidate.getEndOffset(slot);
						// Step back over '\b' and '\u0001' characters in front of an empty node.
						for (long pos = n0 - 1L; pos >= prevEnd; pos -= 1L) {
							char ch = slot.charAt(pos);
							if ((ch != '\b' || sm.isDisplayed(slot.getAttrAt(pos), slot.getParagraphAt(pos), text))
									&& ch != '\u0001') {
								break;
							}
							offset = pos;
						}
					}
					break;
				}
				offset = n0 + 1L;
			}
			if (offset == n1) {
				candidate = last;
				last = last.getNext();
				break;
			}
			if (offset <= n0 || offset >= n1) {
				last = last.getNext();
				continue;
			}
			if (last.getNodeType() == 0) {
				CellRef run = (CellRef) last;
				CellRef carrier = (CellRef) run.splitRange(slot, n0, offset);
				anchor.replaceChild(run.getPrevious(), carrier);
				carrier.setPosition(last.getX(), last.getY());
				PooledFrameBorder oldBorder = (PooledFrameBorder) run.getBorderDecor();
				float b;
				float length;
				if (horizon != 0 && horizon != 1) {
					b = run.getWidth();
					length = carrier.measureWidth(slot, text, range, container);
					if (oldBorder != null) {
						if (!oldBorder.isTopEmpty()) {
							length += oldBorder.getTopSize();
						}
						if (!oldBorder.isBottomEmpty()) {
							length += oldBorder.getBottomSize();
						}
					}
				} else {
					b = carrier.measureWidth(slot, text, range, container);
					length = run.getExtent();
					if (oldBorder != null) {
						if (!oldBorder.isLeftEmpty()) {
							b += oldBorder.getLeftSize();
						}
						if (!oldBorder.isRightEmpty()) {
							b += oldBorder.getRightSize();
						}
					}
				}
				carrier.setSize(b, length);
				candidate = carrier;
				last = carrier.getNext();
			} else if (last == anchor.getFirstChild() && keepFirst) {
				offset = n1;
				candidate = last;
				last = last.getNext();
			} else {
				offset = n0;
				candidate = last.getPrevious();
			}
			break;
		}
		PooledFrameBorder frameColor;
		if (candidate != null && (frameColor = (PooledFrameBorder) candidate.getBorderDecor()) != null) {
			if (horizon == 0) {
				if (frameColor.isRightEmpty()) {
					frameColor.setRightEmpty(false);
					candidate.setBottom(candidate.getWidth() + frameColor.getRightSize());
				}
			} else if (horizon == 2) {
				if (frameColor.isBottomEmpty()) {
					frameColor.setBottomEmpty(false);
					candidate.setTop(candidate.getExtent() + frameColor.getBottomSize());
				}
			} else if (frameColor.isTopEmpty()) {
				frameColor.setTopEmpty(false);
				candidate.setTop(candidate.getExtent() + frameColor.getTopSize());
			}
		}
		if (last != null) {
			anchor.removeChild(last, true);
		}
		anchor.setExtraOffset((int) (offset - anchor.getModel().getBaseOffset(slot)));
		return candidate;
	}

	public static LayoutNode layoutElement(DocumentModel slot,
	                                       CharStyle object,
	                                       ParaStyle offset_pair,
	                                       ShapeStyle emphasis_span,
	                                       LayoutElement position,
	                                       Vector container_id,
	                                       Vector aggregate,
	                                       float maxWidth, float depthEst, float fontBaseline,
	                                       float insetTop,
	                                       long i_alphabetical, boolean skipFloating,
	                                       int nextpos) {
		boolean wrap;
		if (position.position != null && slot.getStyleManager().getTypeOf(position.position) == 1) {
			wrap = (position.getContentEnd(slot) - position.getContentStart(slot) == 1L)
					&& (!((RangeAttr) position.position).isDirty());
		} else {
			wrap = false;
		}
		if (wrap) {
			return layoutElementDefault(slot, object, offset_pair,
					emphasis_span, position, maxWidth, depthEst, fontBaseline,
					insetTop, i_alphabetical, skipFloating, nextpos);
		}
		position.setDirectionValue((short) 1);
		position.setBorderFlag(emphasis_span.rounded);
		LayoutNode result;
		int nodeType = position.getNodeType();
		if (nodeType == 4) {
			result = delegateLayout(slot, object, offset_pair, emphasis_span,
					position, container_id, aggregate, maxWidth, depthEst,
					fontBaseline, insetTop, skipFloating, nextpos,
					(short) 1);
		} else if (nodeType == 24 || nodeType == 25) {
			if (emphasis_span.rounded) {
				result = null;
			} else {
				result = LinkRemover.layoutLinks(slot, object, offset_pair,
						emphasis_span, (Anchor) position, maxWidth, depthEst,
						fontBaseline, insetTop, skipFloating, nextpos);
			}

			((Anchor) position).setInRange(RevisionTips.isInRange(position.getStartOffset(slot),
					position.getEndOffset(slot), slot));
		} else if (nodeType == 66) {
			((FrameLayoutBox) position).relayout(object, offset_pair,
					container_id, aggregate);
			result = null;
		} else if (!FlagUtil.isBitSet(nextpos, 19)
				|| FlagUtil.isBitSet(nextpos, 25) || object.smartQuotes) {
			result = layoutInlineRun(slot, object, offset_pair, emphasis_span,
					position, container_id, aggregate, maxWidth, depthEst,
					fontBaseline, insetTop, i_alphabetical, skipFloating,
					nextpos);
		} else {
			result = fitLineToWidth(slot, object, offset_pair, emphasis_span,
					position, container_id, aggregate, maxWidth, depthEst,
					fontBaseline, insetTop, i_alphabetical, skipFloating,
					nextpos);
		}

		if (result != position && emphasis_span.rounded && position.getNodeType() != 3 && container_id != null && aggregate != null) {
			float tempf = position.getWidth();
			if (object.level >= 15
					&& result != null
					&& result.getModel() == position.getModel()
					&& result.getNodeType() == 4
					&& position.getPrevious() != null) {
				return position;
			}
			if (position.getNodeType() == 4 && fontBaseline < tempf
					&& tempf < offset_pair.firstIndent - offset_pair.bottom
							- offset_pair.right) {
				return position;
			}
			if (!container_id.contains(position)) {
				container_id.add(position);
			}
			long immutable = offset_pair.timeC;
			long i0 = position.getStartOffset(slot);
			long i1 = position.getEndOffset(slot);
			if (!FlagUtil.isBitSet(nextpos, 8)
					&& (immutable == 0 || i0 >= immutable)) {
				FlowUtil.layoutItems(slot, null, position, i0, i1,
						container_id, false);

				if (!FlagUtil.isBitSet(nextpos, 2)
						&& container_id != null
						&& aggregate != null) {
					if (container_id.size() > 0
							|| aggregate.size() > 0) {
						FlowUtil.distributeItems(slot, position,
								i0, i1, container_id, aggregate);
					}
				}
			}
		}
		return result;
	}

	public static LayoutNode layoutElementDefault(DocumentModel slot,
	                                              CharStyle object,
	                                              ParaStyle offset_pair,
	                                              ShapeStyle emphasis_span,
	                                              LayoutElement position,
	                                              float maxWidth, float depthEst, float fontBaseline,
	                                              float insetTop,
	                                              long i_alphabetical, boolean skipFloating,
	                                              int nextpos) {
		position.setDirectionValue((short) 1);
		position.setBorderFlag(emphasis_span.rounded);
		return layoutLine(slot, object, offset_pair, emphasis_span, position,
				maxWidth, depthEst, fontBaseline, insetTop, skipFloating, nextpos,
				-1L, -1L, i_alphabetical, null);
	}
}
