package app.text.layout3;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.geom.render.Bounds;
import app.geom.render.GroupNode;
import app.geom.render.ItemNode;
import app.doc.model.render.LayoutNode;
import app.geom.render.LevelMargins;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import game.commonkit.DlgUtility;
import java.awt.geom.AffineTransform;
import java.util.List;
import java.util.Vector;

public class FlowUtil {
	private static volatile List pendingItems = new Vector();

	private static float adjustAlignedOffset(LayoutNode target, LayoutNode current, int edgeFlags, int axisFlags, ItemNode item, float wrapOrigin, float position) {
		if (axisFlags == 0) {
			LayoutNode previous;
			float anchor;
			// This applies only when the item is itself the current, unfilled node. The code skips
			// forward to the first filled sibling and falls back to the item's parent when none is
			// left.
			if ((edgeFlags & 2) != 0 && current == item && !current.isFilled()) {
				if (current != null && !current.isFilled()) {
					while (current != null && !current.isFilled()) {
						current = current.getNext();
					}
				}

				if (current == null) {
					previous = item.getParent();
					anchor = (float)getAccumulatedTransform(previous, target, false).getTranslateX();
					if ((edgeFlags & 2) != 0) {
						anchor += previous.getWidth();
					}
				} else {
					anchor = (float)getAccumulatedTransform(current, target, false).getTranslateX();
					if ((edgeFlags & 2) == 0) {
						anchor += current.getWidth();
					}
				}

				// Mirrors the position about wrapOrigin from the anchor edge. For example,
				// wrapOrigin 10, anchor 50, item width 30 and spacing 2 give 20 - 50 + 30 - 2 =
				// -2.
				position = wrapOrigin * 2.0F - anchor + item.getWidth() - item.getSpacing((byte)8);
			}
		}

		return position;
	}

	private static float computeAlignedPosition(LayoutNode target, LayoutNode current, int edgeFlags, int axisFlags, int alignModifier, ItemNode item, Bounds bounds, float wrapOrigin, float position) {
		float width;
		LayoutNode block;
		if (axisFlags == 0) {
			if (current != item || current.isFilled()) {
				if (alignModifier >= 0) {
					width = wrapOrigin - computeAlignExtent(target, current, edgeFlags, 0, item, item.getMargins(), bounds);
					position -= width + bounds.x;
					if (item.getColumnIndex() != 49 && (edgeFlags & 2) != 0 && current.getIndex() != target.getIndex()) {
						position -= item.getSpacingBefore((byte)0);
					}
				} else if ((edgeFlags & 2) != 0 && current.getIndex() != target.getIndex()) {
					position += current.getStartInset() + current.getEndInset();
				}
			} else {
				if (current != null && !current.isFilled()) {
					while (current != null && !current.isFilled()) {
						current = current.getNext();
					}
				}

				if (current == null) {
					block = item.getParent();
					position = (float)getAccumulatedTransform(block, target, false).getTranslateX();
					if ((edgeFlags & 2) != 0) {
						position += block == target ? block.getWidth() : block.getSpacingBefore((byte)0);
					}
				} else {
					position = (float)getAccumulatedTransform(current, target, false).getTranslateX();
					if ((edgeFlags & 2) == 0) {
						position += current.getSpacingBefore((byte)0);
					}
				}

				if ((edgeFlags & 2) != 0) {
					// The cached bounds are read first and reset afterwards. Calling
					// resetAndUpdate before getWidth would lose the cached value.
					Bounds temp = item.getCachedBounds(DrawObjectFactory.defaultInstance());
					position -= wrapOrigin + temp.getWidth();
					temp.resetAndUpdate();
				}
			}

			if (alignModifier < 0) {
				LevelMargins margins = item.getMargins();
				// A positive new align-to value overrides the stored one.
				byte horAlignTo = margins.getNewHorAlignTo() > 0 ? margins.getNewHorAlignTo() : margins.getHorAlignTo();
				if ((edgeFlags & 2) != 0 && horAlignTo != 1 && horAlignTo != 0) {
					position += item.getSpacing((byte)8);
					if (item.getColumnIndex() != 49) {
						position -= wrapOrigin;
					}
				} else if (horAlignTo == 5) {
					// These branches cast target to GroupNode and Anchor, so target must be both.
					// Any other type throws ClassCastException.
					GroupNode group = (GroupNode)target;
					position = position + (group.getWidth() - group.getSpacingRight()) - item.getSpacing((byte)4);
				} else if (horAlignTo == 6) {
					GroupNode group = (GroupNode)target;
					// Value 6 applies only on even ordinals and value 7 only on odd ones.
					if ((((Anchor)target).getOrdinal() % 2 == 0)) {
						position = position + (group.getWidth() - group.getSpacingRight()) - item.getSpacing((byte)4);
					}
				} else if (horAlignTo == 7) {
					GroupNode group = (GroupNode)target;
					if ((((Anchor)target).getOrdinal() % 2 != 0)) {
						position = position + (group.getWidth() - group.getSpacingRight()) - item.getSpacing((byte)4);
					}
				}

				position -= item.getSpacing((byte)4);
			}
		} else {
			LevelMargins margins = item.getMargins();
			byte verAlignTo = margins.getNewVerAlignTo() > 0 ? margins.getNewVerAlignTo() : margins.getVerAlignTo();
			if (target.getType() == 3 && alignModifier < 0 && item.getIndex() == 4 && verAlignTo != 1) {
				if (current == item && !current.isFilled()) {
					while (current != null && !current.isFilled()) {
						current = current.getNext();
					}
				}

				if (current == null) {
					current = item.getParent();
				}

				// This is the bottom of current in target space. When current is the target, the
				// bottom edge is subtracted from its spacing before instead.
				float anchorY = (float)getAccumulatedTransform(current, target, false).getTranslateY()
						+ (current != target ? current.getHeight() : current.getSpacingBefore((byte)1) - ((CellBorder)target).bottomEdge);
				Bounds temp = item.getCachedBounds(DrawObjectFactory.defaultInstance());
				// Puts the item's bottom wrapOrigin above anchorY.
				position = anchorY - (wrapOrigin + temp.getHeight());
				temp.resetAndUpdate();
			} else if (alignModifier >= 0) {
				width = wrapOrigin - computeAlignExtent(target, current, edgeFlags, 1, item, item.getMargins(), bounds);
				position -= width + bounds.y;
			} else {
				verAlignTo = margins.getNewVerAlignTo() > 0 ? margins.getNewVerAlignTo() : margins.getVerAlignTo();
				if (verAlignTo == 4) {
					position -= item.getSpacing((byte)4);
				} else if (verAlignTo == 5) {
					GroupNode group = (GroupNode)target;
					position += group.getHeight() - group.getSpacingBottom();
				} else if (verAlignTo == 6) {
					GroupNode group = (GroupNode)target;
					if ((((Anchor)target).getOrdinal() % 2 == 0)) {
						position += group.getHeight() - group.getSpacingBottom();
					}
				} else if (verAlignTo == 7) {
					GroupNode group = (GroupNode)target;
					if ((((Anchor)target).getOrdinal() % 2 != 0)) {
						position += group.getHeight() - group.getSpacingBottom();
					}
				} else if ((edgeFlags & 2) != 0 || edgeFlags == 4) {
					if (current.getIndex() != target.getIndex()) {
						position -= current.getTopInset();
					}
				}
			}
		}

		return position;
	}

	private static float computeAlignExtent(LayoutNode target, LayoutNode current, int edgeFlags, int axisFlags, ItemNode item, LevelMargins margins, Bounds bounds) {
		float offSpace = 0.0F;
		boolean docExtent = false;
		boolean addMargin = true;
		DocumentModel model = target.getScaleInfo();
		int modelOffset = model.getTable().getIndexOf((CellRef)model);
		boolean hiddenShown = ((WpDocument)model).isHiddenTextShown() || ((WpDocument)model).isFieldCodesShown();
		int anchorIndex = 0;
		byte alignType;
		byte alignTo;
		boolean evenAnchor;
		if (axisFlags == 0) {
			alignType = margins.getHorAlignNewType() > 0 ? margins.getHorAlignNewType() : margins.getHorAlignType();
			alignTo = margins.getNewHorAlignTo() > 0 ? margins.getNewHorAlignTo() : margins.getHorAlignTo();
			evenAnchor = alignType == 3 || alignType == 4;
		} else {
			alignType = margins.getVerAlignNewType() > 0 ? margins.getVerAlignNewType() : margins.getVerAlignType();
			alignTo = margins.getNewVerAlignTo() > 0 ? margins.getNewVerAlignTo() : margins.getVerAlignTo();
			evenAnchor = alignType == 3 || alignType == 4;
		}

		// alignment types 3 and 4 alternate with the parity of the anchor's index
		if (evenAnchor) {
			LayoutNode node = target;
			if (!(target instanceof GroupNode)) {
				// A non-group target counts itself and every following sibling. A target followed
				// by two siblings gives 3.
				while (node != null) {
					++anchorIndex;
					node = node.getNext();
				}
			} else {
				// Walks up to the nearest anchored group. If it is not an Anchor, anchorIndex
				// stays 0 and counts as even.
				while (node != null && (!(node instanceof GroupNode) || !((GroupNode)node).isAnchored())) {
					node = node.getParent();
				}

				if (node instanceof Anchor) {
					Anchor anchor = (Anchor)node;
					// The ordinal is used when hidden text or field codes are shown. Otherwise the
					// last index plus one is used.
					if (hiddenShown) {
						anchorIndex = anchor.getOrdinal();
					} else {
						anchorIndex = anchor.getLastIndex() + 1;
					}
				}
			}
		}

		if (axisFlags == 0) {
			if (!evenAnchor) {
				if (alignType == 5) {
					// Percent values are stored as whole numbers, so 25 becomes 0.25.
					offSpace = margins.getHorPercentValue() * 0.01F;
				} else {
					if (alignTo == 0) {
						docExtent = target instanceof GroupNode;
					}

					// Maps the alignment type straight to a fraction of the free range: type 0
					// gives 0, type 1 gives 0.5 and type 2 gives 1.0.
					offSpace = alignType / 2.0F;
				}
			} else {
				// Types 3 and 4 pick an edge by anchor parity. Type 3 puts odd indexes at the
				// start (0) and even ones at the end (1), and type 4 is the reverse.
				boolean oddIndex = anchorIndex % 2 != 0;
				if (alignType != 3) {
					oddIndex = !oddIndex;
				}

				offSpace = oddIndex ? 0.0F : 1.0F;
				if (alignTo == 0) {
					docExtent = target instanceof GroupNode;
				}
			}

			float bw0 = item.getBoundsRect().width;
			float itemW = bw0;
			bw0 -= item.getSpacing((byte)4) + item.getSpacing((byte)8);
			float left = 0.0F;
			float offRight;
			if (docExtent && bounds == null) {
				float spaceLeft = 0.0F;
				float spaceRight = 0.0F;
				GroupNode group = (GroupNode)target;
				spaceLeft = group.getSpacingLeft();
				spaceRight = group.getSpacingRight();
				left = spaceLeft;
				offRight = current.getWidth() - spaceRight;
			} else if (alignTo == 1 && target instanceof Anchor) {
				GroupNode group = (GroupNode)target;
				offRight = group.getWidth();
				float spaceLeft = group.getSpacingLeft();
				float spaceRight = group.getSpacingRight();
				boolean wordArt = item instanceof ShapeGroupItem && ((ShapeGroupItem)item).getTargetObject().getObjectType() == 28;
				boolean kind66 = item.getIndex() == 66;
				// An item narrower than the left spacing is placed inside that spacing. left and
				// offRight become equal, so offSpace no longer matters.
				if ((modelOffset < 15 || wordArt || kind66) && offSpace == 0.0F && itemW < spaceLeft) {
					offSpace = 0.0F;
					addMargin = false;
					left = spaceLeft - itemW - (item.getSpacing((byte)8) + item.getSpacing((byte)16));
					offRight = left;
				} else if ((modelOffset < 15 || wordArt || kind66) && offSpace == 1.0F && bw0 < spaceRight) {
					offSpace = 0.0F;
					if ((edgeFlags & 4) == 0) {
						addMargin = false;
						left = offRight - spaceRight + item.getSpacing((byte)16);
						offRight = left;
					} else {
						offRight -= bw0;
						left = offRight;
					}
				} else {
					bw0 = itemW;
					addMargin = offSpace != 1.0F;
				}
			} else if (alignTo == 4 && target instanceof Anchor) {
				offRight = ((GroupNode)target).getSpacingLeft();
			} else if (alignTo == 5 && target instanceof Anchor) {
				GroupNode group = (GroupNode)target;
				left = group.getWidth() - group.getSpacingRight();
				offRight = group.getWidth();
			} else if (alignTo == 6 && target instanceof Anchor) {
				GroupNode group = (GroupNode)target;
				if ((((Anchor)target).getOrdinal() % 2 == 0)) {
					left = group.getWidth() - group.getSpacingRight();
					offRight = group.getWidth();
				} else {
					offRight = group.getSpacingLeft();
				}
			} else if (alignTo == 7 && target instanceof Anchor) {
				GroupNode group = (GroupNode)target;
				if ((((Anchor)target).getOrdinal() % 2 == 0)) {
					offRight = group.getSpacingLeft();
				} else {
					left = group.getWidth() - group.getSpacingRight();
					offRight = group.getWidth();
				}
			} else {
				left = bounds.x;
				offRight = left + bounds.width;
			}

			// With edge bit 4 set and current not being the target, the range collapses to one
			// edge: the right edge when bit 2 is set, the left edge otherwise.
			if ((edgeFlags & 4) != 0 && current.getIndex() != target.getIndex()) {
				if ((edgeFlags & 2) != 0) {
					left = offRight;
				} else {
					offRight = left;
				}
			}

			float result;
			if (alignType != 5) {
				boolean wordArt = item instanceof ShapeGroupItem && ((ShapeGroupItem)item).getTargetObject().getObjectType() == 28;
				// The shift and mask test whether edge bits 2 and 4 are both set. Only with
				// alignTo 3 and both bits does the item end at left instead of being spread over
				// the range.
				if (alignTo != 3 || (edgeFlags >>> 1 & 3) != 3) {
					// Places the item at offSpace along the range, minus its width. With left 0,
					// offRight 100, bw0 20 and offSpace 0.5, this gives 40 before the spacing is
					// taken off.
					result = left + (offRight - left - (wordArt ? 0.0F : bw0)) * offSpace - (addMargin ? item.getSpacing((byte)4) : 0.0F);
				} else {
					result = left - bw0;
					if (!wordArt) {
						result += current != null && current.getParent() != null ? current.getParent().getWidth() : 0.0F;
					}
				}
			} else {
				// Percent alignment scales the whole range without subtracting the item width. A
				// percent value of 25 over 0..200 gives 50.
				result = left + (offRight - left) * offSpace;
			}

			return result;
		} else {
			// Align-to values 0 and 1 measure against the target rather than current.
			if (alignTo == 1 || alignTo == 0) {
				current = target;
			}

			// A non-anchored group always aligns to the top.
			if (target instanceof GroupNode && !((GroupNode)target).isAnchored()) {
				offSpace = 0.0F;
			} else if (alignType == 3) {
				if (alignTo == 1) {
					long posFlag = TextEditUtil.getFlagBits(item.getStartOffset(target.getScaleInfo()));
					if (anchorIndex % 2 != 0) {
						// These flag values return a fixed quarter of a unit height without using
						// the range. If no Anchor start node is found, offSpace stays 0.
						if (posFlag == 1152921504606846976L || posFlag == 2305843009213693952L) {
							return 0.25F * DlgUtility.unitHeight;
						}

						LayoutNode start = findStartNode(target, true);
						if (start instanceof Anchor) {
							return ((Anchor)start).getBounds().getY() / 2.0F;
						}
					} else {
						if (posFlag == 1152921504606846976L || posFlag == 2305843009213693952L) {
							return (bounds == null ? current.getHeight() : bounds.height) - 0.25F * DlgUtility.unitHeight - item.getHeight();
						}

						LayoutNode start = findStartNode(target, true);
						if (start instanceof Anchor) {
							LayoutNode inline = ((Anchor)start).getLinkedNode();
							return ((bounds == null ? current.getHeight() : bounds.height) + inline.getY() + inline.getHeight()) / 2.0F - item.getHeight();
						}
					}
				} else {
					offSpace = anchorIndex % 2 != 0 ? 0.0F : 1.0F;
				}
			} else if (alignType == 4) {
				if (alignTo == 1) {
					long posFlag = TextEditUtil.getFlagBits(item.getStartOffset(target.getScaleInfo()));
					if (anchorIndex % 2 != 0) {
						if (posFlag == 1152921504606846976L || posFlag == 2305843009213693952L) {
							return (bounds == null ? current.getHeight() : bounds.height) - 0.25F * DlgUtility.unitHeight - item.getHeight();
						}

						LayoutNode start = findStartNode(target, true);
						if (start instanceof Anchor) {
							LayoutNode inline = ((Anchor)start).getLinkedNode();
							return ((bounds == null ? current.getHeight() : bounds.height) + inline.getY() + inline.getHeight()) / 2.0F - item.getHeight();
						}
					} else {
						if (posFlag == 1152921504606846976L || posFlag == 2305843009213693952L) {
							return 0.25F * DlgUtility.unitHeight;
						}

						LayoutNode start = findStartNode(target, true);
						if (start instanceof Anchor) {
							return ((Anchor)start).getBounds().getY() / 2.0F;
						}
					}
				} else {
					offSpace = anchorIndex % 2 == 0 ? 0.0F : 1.0F;
				}
			} else if (alignType == 5) {
				offSpace = margins.getVerPercentValue() * 0.01F;
			} else {
				offSpace = alignType / 2.0F;
			}

			// This changes the caller's bounds in place, so bounds must not be null. Each later
			// index-4 sibling with the same type 2 / align-to 0 setting takes off its own height
			// plus 0.5.
			if (alignType == 2 && alignTo == 0) {
				LayoutNode nextNode = item.getNext();
				if (nextNode != null && item.getIndex() == 4) {
					while (nextNode != null) {
						if (nextNode.getIndex() == 4) {
							LevelMargins nextMargins = ((ItemNode)nextNode).getMargins();
							byte nextType = nextMargins.getVerAlignNewType() > 0 ? nextMargins.getVerAlignNewType() : nextMargins.getVerAlignType();
							byte nextTo = nextMargins.getNewVerAlignTo() > 0 ? nextMargins.getNewVerAlignTo() : nextMargins.getVerAlignTo();
							if (nextType == 2 && nextTo == 0) {
								bounds.height -= nextNode.getHeight() + 0.5F;
							}
						}

						nextNode = nextNode.getNext();
					}
				}
			}

			docExtent = alignTo == 0;
			if (docExtent) {
				docExtent = target instanceof GroupNode;
			}

			float bh0 = item.getBoundsRect().height;
			float topVer = 0.0F;
			float botVer = 0.0F;
			// botVer stays 0 when the stored vertical align-to is 3.
			if (margins.getVerAlignTo() != 3) {
				botVer = bounds == null ? current.getHeight() : bounds.height;
			}

			GroupNode group = (GroupNode)target;
			// Without bounds, current's height is the range. The group's top and bottom spacing is
			// trimmed only for document extent.
			if (bounds == null) {
				float spaceTop = 0.0F;
				float spaceBot = 0.0F;
				if (docExtent) {
					spaceTop = group.getSpacingTop();
					spaceBot = group.getSpacingBottom();
				}

				topVer = spaceTop;
				botVer -= spaceBot;
			} else if (alignTo == 1 && target.getIndex() == 8 && (edgeFlags & 4) != 0) {
				botVer = group.getHeight();
				float spaceTop = group.getSpacingTop();
				float spaceBot = group.getSpacingBottom();
				boolean wordArt = item instanceof ShapeGroupItem && ((ShapeGroupItem)item).getTargetObject().getObjectType() == 28;
				if ((modelOffset < 15 || wordArt) && offSpace == 0.0F && bh0 < spaceTop) {
					offSpace = 0.0F;
					topVer = spaceTop - bh0;
					botVer = topVer;
				} else if ((modelOffset < 15 || wordArt) && offSpace == 1.0F && bh0 < spaceBot) {
					offSpace = 0.0F;
					botVer -= spaceBot;
					topVer = botVer;
				}
			} else if (alignTo == 4 && target.getIndex() == 8) {
				botVer = group.getSpacingTop();
			} else if (alignTo == 5 && target.getIndex() == 8) {
				topVer = botVer - group.getSpacingBottom();
			} else if (alignTo == 6 && target.getIndex() == 8) {
				evenAnchor = ((Anchor)target).getOrdinal() % 2 == 0;
				float spaceTop = group.getSpacingTop();
				float spaceBot = group.getSpacingBottom();
				if (evenAnchor) {
					topVer = group.getHeight() - spaceBot;
					botVer = group.getHeight();
				} else {
					botVer = spaceTop;
				}
			} else if (alignTo == 7 && target.getIndex() == 8) {
				evenAnchor = ((Anchor)target).getOrdinal() % 2 == 0;
				float spaceTop = group.getSpacingTop();
				float spaceBot = group.getSpacingBottom();
				if (evenAnchor) {
					botVer = spaceTop;
				} else {
					topVer = group.getHeight() - spaceBot;
					botVer = group.getHeight();
				}
			} else {
				topVer = bounds.y;
				// Shifts both ends by bounds.y. A height of 80 at y 20 gives 20..100.
				botVer += bounds.y;
			}

			float result;
			if (alignType != 5) {
				// With topVer 0, botVer 100, height 20 and offSpace 1, the result is 80.
				result = topVer + (botVer - topVer - bh0) * offSpace;
			} else {
				result = topVer + (botVer - topVer) * offSpace;
			}

			return result;
		}
	}

	/**
	 * Reuses the given Bounds when there is one and writes only the fields of the requested axis.
	 */
	private static Bounds buildAlignBounds(LayoutNode target, LayoutNode current, int axisFlags, LevelMargins margins, Bounds align) {
		if (align == null) {
			align = new Bounds();
		}

		AffineTransform localTransform = getAccumulatedTransform(current, target, false);
		if (axisFlags == 0) {
			align.x = (float)localTransform.getTranslateX();
			if (margins.getLayoutType() > 3) {
				align.width = current.getWidth();
				if (current == target && margins.getHorAlignTo() == 0 && target instanceof GroupNode) {
					GroupNode group = (GroupNode)target;
					align.x += group.getSpacingLeft();
					align.width -= group.getSpacingLeft() + group.getSpacingRight();
				}
			} else {
				// Takes the width left in target to the right of x. With a target width of 200 and
				// x 150 this gives 50; a value of zero or less falls back to current's width.
				align.width = target.getWidth() - align.x;
				if (align.width <= 0.0F) {
					align.width = current.getWidth();
				}
			}
		} else {
			align.y = (float)localTransform.getTranslateY();
			if (margins.getLayoutType() > 3) {
				// The height defaults to one unit height unless current is the target itself.
				align.height = DlgUtility.unitHeight;
				if (current == target) {
					align.height = current.getHeight();
					if (margins.getVerAlignTo() == 0 && target instanceof GroupNode) {
						GroupNode group = (GroupNode)target;
						align.y += group.getSpacingTop();
						align.height -= group.getSpacingTop() + group.getSpacingBottom();
					}
				}
			} else {
				align.height = target.getHeight() - align.y;
				if (align.height <= 0.0F) {
					align.height = current.getHeight();
				}
			}
		}

		return align;
	}
}
