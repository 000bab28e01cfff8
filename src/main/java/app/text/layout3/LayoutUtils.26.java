package app.text.layout3;

import app.chart.context.ColorContext;
import app.constants2.GlyphSpacing;
import app.attrs.CellFormat;
import app.doc.run.BlockStyle9;
import app.text.run.GlyphLayout;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.draw.pattern.FrameRenderer;
import app.draw.pattern.PooledFrameBorder;
import app.geom.render.doc.DocumentModel;
import app.geom.render.Container2;
import app.geom.render.node.LayoutNode;
import app.layout2.FrameBox;
import app.layout2.segment.SegmentUtil;
import app.shape.draw.ShapeUtil;
import app.fields.FieldManager;
import app.style2.AttrStyleManager;
import emo.commonkit.font.ColoredGraphics;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.PooledGraphics;
import emo.system.AppContext2;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

public final class LayoutUtils {
	public static final char[] tatweelChars = new char[] { 1600 };

	/** Binary search over the list's items by key; when absent, returns the last position below the key. */
	private static int findIndexByKey(ItemList list, int key, int lo, int hi) {
		// Keys must be ascending. When the key is absent, hi ends on the last item below it. Keys
		// 10, 20 and 30 with key 25 give 1. A key below all of them leaves hi at -1, which is
		// clamped to 0.
		int mid = (lo + hi) / 2;
		if (lo > hi) {
			return Math.max(0, hi);
		}
		int midKey = list.getItemAt(mid).getKey();
		if (midKey == key) {
			return mid;
		}
		if (midKey > key) {
			return findIndexByKey(list, key, lo, mid - 1);
		}
		return findIndexByKey(list, key, mid + 1, hi);
	}

	public static int resolveKind(TextEditor textEditor, int editorMode) {
		// The result is 10 unless the mode is 0 and the editor's document type selects 47 or -1.
		int kind = 10;
		if (editorMode == 0 && textEditor != null) {
			int docType = textEditor.getDocType();
			if (docType == 25) {
				Container2 container = textEditor.getOwnerView().getRootView().getContainer();
				if (container != null && container.getIndex() == 47) {
					kind = 47;
				}
			} else if (docType == 31) {
				kind = -1;
			}
		}

		return kind;
	}

	public static boolean isCellView(LayoutNode viewComp) {
		if (viewComp != null) {
			Component component = viewComp.getComponent();
			if (component instanceof TextEditor) {
				if (((TextEditor) component).getDocType() == 25) {
					return true;
				}
				return false;
			}
		}

		return false;
	}

	public static boolean isEditableCell(LayoutNode viewComp) {
		if (isCellView(viewComp)) {
			// A cell counts as editable only while its editor's layout is inactive.
			return !((TextEditor) viewComp.getComponent()).isLayoutActive();
		}

		return false;
	}

	public static boolean isWrappedInKind43(LayoutNode viewComp) {
		LayoutNode sibling = null;
		if (isCellView(viewComp)) {
			LayoutNode container = (LayoutNode) viewComp.getContainer();
			// The container is checked first, then the first child of the container's parent.
			if (container != null && container.getIndex() == 10 && ((PageLayoutView) container).getViewMode() == 43) {
				return true;
			}
			sibling = container != null && container.getParent() != null ? container.getParent().getFirst() : null;
		}

		if (sibling != null && sibling.getIndex() == 10 && ((PageLayoutView) sibling).getViewMode() == 43) {
			return true;
		}

		return false;
	}

	public static boolean isWrappedInKind47(LayoutNode viewComp) {
		LayoutNode sibling = null;
		if (isCellView(viewComp)) {
			LayoutNode container = (LayoutNode) viewComp.getContainer();
			if (container != null && container.getIndex() == 47) {
				return true;
			}
			sibling = container != null && container.getParent() != null ? container.getParent().getFirst() : null;
		}

		if (sibling != null && sibling.getIndex() == 47) {
			return true;
		}

		return false;
	}

	public static short computeShrinkPercent(TextEditor targetComp) {
		short percent = 100;
		if (targetComp != null && targetComp.isLayoutActive()) {
			Container2 container = EditorHelper.getNavigationService().resolveContainer(targetComp.getSessionKey(), 10);
			Rectangle clip = targetComp.getClipRect();
			int width = clip != null ? clip.width : 0;
			int height = clip != null ? clip.height : 0;
			if (container != null && container.getIndex() == 10) {
				PageLayoutView pageView = (PageLayoutView) container;
				int selected = EditorHelper.getBorderService().getSelectedIndex();
				int count = pageView.getChildCount();
				// A selection past the last page falls back to the last page. With no children
				// this gives -1.
				int pageIndex = selected < count ? selected : count - 1;
				Anchor page = pageView.getItemAsPage(pageIndex);
				if (!targetComp.isPrinting() && width != 0 && height != 0) {
					if (page != null) {
						float pageWidth = page.getExtent((byte) 0);
						float pageHeight = page.getExtent((byte) 1);
						if (pageWidth > 0.0F && pageHeight > 0.0F) {
							// The zoom is the smaller of the height and width fits, capped at 100,
							// with 16 units of slack added to the page. For example, a 800x600
							// clip on a 600x800 page gives min(73.5, 129.8), so 73.
							percent = (short) (int) Math.min(height * 100 / (pageHeight + 16.0F),
									(short) (int) Math.min(width * 100 / (pageWidth + 16.0F), percent));
						}
					}
				} else if (width != 0 && height != 0) {
					LayoutNode nextPage = pageView.getItemAsPage(pageIndex + 1 < count ? pageIndex + 1 : count - 1);
					if (page != null) {
						float pageWidth = page.getExtent((byte) 0);
						float pageHeight = page.getExtent((byte) 1);
						float nextWidth = 0.0F;
						float nextHeight = 0.0F;
						if (nextPage != null) {
							nextWidth = nextPage.getExtent((byte) 0);
							nextHeight = nextPage.getExtent((byte) 1);
						}

						// While printing, two pages are fitted side by side. If the next page has
						// no size, the current width is doubled, and 22 units of slack are used
						// across instead of 16.
						float totalWidth = nextWidth > 0.0F && nextHeight > 0.0F ? pageWidth + nextWidth : 2.0F * pageWidth;
						float maxHeight = Math.max(pageHeight, nextHeight);
						if (totalWidth > 0.0F && maxHeight > 0.0F) {
							percent = (short) (int) Math.min(height * 100 / (maxHeight + 16.0F),
									(short) (int) Math.min(width * 100 / (totalWidth + 22.0F), percent));
						}
					}
				}
			}
		}

		return percent;
	}

	public static float measureSpan(TextEditor textEditor, int paraIndex, int charOffset, float ctx, byte kind) {
		Container2 container = EditorHelper.getNavigationService().resolveContainer(textEditor.getSessionKey(),
				resolveKind(textEditor, 0));
		if (container != null) {
			return FlowPainter.computeTrailingSpace((PageLayoutView) container, 0.0F, 0.0F, paraIndex, charOffset,
					ctx, kind);
		}

		// Without a resolved container, the default span is returned.
		return GlyphSpacing.DEFAULT_SPAN;
	}

	public static boolean isPointBeyond(Anchor cell, Point2D pt) {
		if (cell == null) {
			return false;
		}
		// Only the far edges are tested, so a point before the cell's origin is not reported as
		// beyond.
		float limit = cell.getOrigin((byte) 0) + cell.getExtent((byte) 0);
		if (pt.getX() >= limit) {
			return true;
		}
		limit = cell.getOrigin((byte) 1) + cell.getExtent((byte) 1);
		if (pt.getY() >= limit) {
			return true;
		}
		return false;
	}

	public static boolean isAtContainerEdge(LayoutNode cell) {
		if (cell != null) {
			LayoutNode container = (LayoutNode) cell.getContainer();
			if (container != null) {
				LayoutNode parent = container.getParent();
				LayoutNode first = parent instanceof LayoutEditor ? ((LayoutEditor) parent).getFirst() : null;
				if (first != null && (first.getIndex() == 47 || first.getIndex() == 10)) {
					// This is true only when the container is not the first child of its editor
					// parent.
					if (parent instanceof LayoutEditor && first != container) {
						return true;
					}
					return false;
				}
				return false;
			}
		}

		return false;
	}

	public static boolean isAboveLimit(LayoutNode child, float limit) {
		for (LayoutNode node = child; node != null; node = node.getNext()) {
			// This returns true at the first node from child onward whose bottom is at or above
			// limit. An empty chain gives false.
			if (node.getY() + node.getExtent((byte) 1) <= limit) {
				return true;
			}
		}

		return false;
	}

	public static long firstSiblingValue(LayoutNode cell, DocumentModel doc) {
		if (cell == null) {
			return -1L;
		}
		long offset = -1L;
		LayoutNode child = cell.getFirst();

		// Children reporting a negative offset are skipped. The result stays -1 when no child has
		// one.
		while (child != null && offset < 0L) {
			offset = child.getStartOffset(doc);
			child = child.getNext();
		}

		return offset;
	}

	public static long lastSiblingValue(LayoutNode cell, DocumentModel doc) {
		if (cell == null) {
			return -1L;
		}
		long offset = -1L;
		LayoutNode child = cell.getLast();

		// This walks back from the last child and returns the first non-negative end offset, or
		// -1.
		while (child != null && offset < 0L) {
			offset = child.getEndOffset(doc);
			child = child.getPrevious();
		}

		return offset;
	}

	public static Anchor findNeighbor(TextEditor textEditor, Anchor anchor, int direction) {
		LayoutEditor root = (LayoutEditor) textEditor.getOwnerView().getRootView();
		LayoutNode first = root != null ? root.getFirst() : null;
		if (first != null && first.getIndex() == 47 && anchor != null) {
			ItemList list = (ItemList) first;
			LayoutNode target;
			// Directions 2 and -2 jump to the last or first item. Any other value steps one item,
			// with 0 counting as forward.
			if (direction != 2 && direction != -2) {
				boolean backward = direction < 0;
				LayoutNode neighbor = backward ? anchor.getPrevious() : anchor.getNext();
				// skip one more node when the neighbour sits on the same row
				target = neighbor != null && neighbor.getY() == anchor.getY()
						? backward ? neighbor.getPrevious() : neighbor.getNext()
						: neighbor;
			} else {
				target = direction == 2 ? list.getLast() : list.getFirst();
			}

			int size = list.getSize();
			Anchor result = target != null ? (Anchor) target : null;
			if (size > 0) {
				result = result == null ? anchor : result;
				// If no target is found, the anchor itself is used. An absent key is added to the
				// list after the entry is set, and an existing key sets entry -1 and is not added
				// again.
				int key = result != null ? result.getKey() : size;
				boolean add = !list.containsIndex(key);
				list.setEntry(add ? key : -1, 1, 0.0F);
				list.attachItem(textEditor.getSessionKey(), (CellBorder) list.getItemAt(0), 1);
				if (add) {
					list.addItem((CellBorder) result);
				}
			}

			return result;
		}

		return null;
	}

	public static Anchor findCellAt(TextEditor textEditor, float x, float y, boolean flag) {
		LayoutNode hit = findNodeAtPointFlag(textEditor, x, y, true);
		LayoutNode current = hit;
		LayoutNode last = hit;
		LayoutNode rowStart = last;
		float lastY = 0.0F;
		// walk back until the previous row is reached
		while (current != null) {
			current.getX();
			float nodeY = current.getY();
			if (nodeY < lastY) {
				rowStart = last;
				break;
			}

			last = current;
			current = last.getPrevious();
			lastY = nodeY;
		}

		// The row start is registered in the list only when flag is set and the root's first child
		// is kind 47.
		if (rowStart != null && flag) {
			Anchor cell = (Anchor) rowStart;
			LayoutEditor root = (LayoutEditor) textEditor.getOwnerView().getRootView();
			LayoutNode first = root != null ? root.getFirst() : null;
			if (first != null && first.getIndex() == 47) {
				ItemList list = (ItemList) first;
				list.getSize();
				list.setEntry(-1, 1, 0.0F);
				list.attachItem(textEditor.getSessionKey(), (CellBorder) list.getItemAt(0), 1);
				if (!list.containsIndex(cell.getKey())) {
					list.addItem((CellBorder) cell);
				}
			}
		}

		return rowStart != null ? (Anchor) rowStart : null;
	}

	public static void paintChildren(Graphics g, LayoutNode node, DocumentModel doc, Container2 rootParent,
			float paintY, float yOffset, float zoom) {
		if (!(node instanceof LeaderResolver)) {
			return;
		}
		if (rootParent == null) {
			return;
		}

		int rootKind = rootParent.getIndex();
		if (rootKind == 27) {
			return;
		}

		BlockStyle9 blockStyle = rootParent.getBlockStyle();
		// Children are clipped to the parent unless the block style exists and has outline
		// cleared.
		boolean clipToParent = blockStyle == null || blockStyle.outline;
		AttrStyleManager styleManager = (AttrStyleManager) doc.getStyleManager();
		int viewMode = doc.getViewMode();
		EditorHelper.checkViewMode(viewMode);
		boolean plainView = EditorHelper.isPlainViewMode(viewMode);
		TextEditor editor = (TextEditor) node.getComponent();
		// For root kind 14, editability follows the editor's input flag. Any other root kind is
		// editable in every view mode except 8 and 11.
		boolean editable = rootKind == 14 && editor.isInputEnabled() || viewMode != 8 && viewMode != 11 && rootKind != 14;
		LayoutNode child = node.getFirst();
		boolean tracking = doc.hasFieldType(5) && ((FieldManager) doc.getFieldAt(5)).isTrackFlag();
		boolean pooled = g instanceof PooledGraphics;
		boolean colored = g instanceof ColoredGraphics;
		boolean flaggedAncestor = false;
		boolean adjacentFlag = false;
		boolean skipChild = false;
		for (; child != null; child = child.getNext()) {
			boolean clip = clipToParent;
			Color color = resolveColor(styleManager, plainView, editable, child, tracking, pooled, colored);
			if (color != null) {
				// The colour is adjusted for view modes 10, 14 and 9 only while no shape session
				// is active.
				if ((viewMode == 10 || viewMode == 14 || viewMode == 9) && !ShapeUtil.isSessionActive()) {
					ColorContext context = (ColorContext) ShapeUtil.getDocumentOf(doc);
					color = ShapeUtil.adjustColorMode(color, context != null ? context.getColorMode() : 0);
				}

				// Kind-22 children are never clipped to the parent.
				if (child.getIndex() == 22) {
					clip = false;
				}

				if (node instanceof LeaderResolver) {
					flaggedAncestor = ((LeaderResolver) node).hasFlaggedAncestor(node);
					adjacentFlag = ((LeaderResolver) node).hasAdjacentFlag(child);
					if (node != null && node.getIndex() != 72 && child instanceof LeaderResolver) {
						skipChild = child.getFirst() instanceof TextRun7;
					} else if (node instanceof FrameBox && ((FrameBox) node).getBorder() == null
							&& child instanceof LeaderResolver && child.getIndex() == 1
							&& child.getPrevious() != null && child.getPrevious().getIndex() != 73) {
						skipChild = true;
					} else {
						skipChild = false;
					}
				}

				// A background is filled only when none of the three leader flags is set for this
				// child.
				if (!flaggedAncestor && !adjacentFlag && !skipChild) {
					fillBackground(g, paintY, yOffset, rootParent, node, child, color, child.getBoundaryDecl(),
							child.getType(), clip, zoom);
				}
			}
		}
	}

	public static void paintSingle(Graphics g, LayoutNode node, DocumentModel doc, Container2 anchor,
			float paintY, float yOffset, float zoom, LayoutNode child,
			float child_y, float child_x) {
		if (child == null) {
			return;
		}
		if (!(node instanceof LeaderResolver)) {
			return;
		}
		if (anchor == null) {
			return;
		}

		int rootKind = anchor.getIndex();
		if (rootKind == 27) {
			return;
		}

		BlockStyle9 blockStyle = anchor.getBlockStyle();
		boolean clipToParent = blockStyle == null || blockStyle.outline;
		AttrStyleManager styleManager = (AttrStyleManager) doc.getStyleManager();
		int viewMode = doc.getViewMode();
		EditorHelper.checkViewMode(viewMode);
		boolean plainView = EditorHelper.isPlainViewMode(viewMode);
		TextEditor editor = (TextEditor) node.getComponent();
		boolean editable = rootKind == 14 && editor.isInputEnabled() || viewMode != 8 && viewMode != 11 && rootKind != 14;
		boolean tracking = doc.hasFieldType(5) && ((FieldManager) doc.getFieldAt(5)).isTrackFlag();
		boolean pooled = g instanceof PooledGraphics;
		boolean colored = g instanceof ColoredGraphics;
		boolean flaggedAncestor = false;
		boolean adjacentFlag = false;
		boolean skipChild = false;
		boolean clip = clipToParent;
		Color color = resolveColor(styleManager, plainView, editable, child, tracking, pooled, colored);
		if (color != null) {
			// Here the colour adjustment does not depend on the shape session.
			if (viewMode == 10 || viewMode == 14 || viewMode == 9) {
				ColorContext context = (ColorContext) ShapeUtil.getDocumentOf(doc);
				color = ShapeUtil.adjustColorMode(color, context != null ? context.getColorMode() : 0);
			}

			if (child.getIndex() == 22) {
				clip = false;
			}

			if (node instanceof LeaderResolver) {
				flaggedAncestor = ((LeaderResolver) node).hasFlaggedAncestor(node);
				adjacentFlag = ((LeaderResolver) node).hasAdjacentFlag(child);
				if (node != null && node.getIndex() != 72 && child instanceof LeaderResolver) {
					skipChild = child.getFirst() instanceof TextRun7;
				} else if (node instanceof FrameBox && ((FrameBox) node).getBorder() == null
						&& child instanceof LeaderResolver && child.getIndex() == 1
						&& child.getPrevious() != null && child.getPrevious().getIndex() != 73) {
					skipChild = true;
				} else {
					skipChild = false;
				}
			}

			if (!flaggedAncestor && !adjacentFlag && !skipChild) {
				fillCellRect(g, paintY, yOffset, anchor, node, child, color, child.getBoundaryDecl(),
						child.getType(), clip, zoom, child_y, child_x);
			}
		}
	}

	public static void fillCellRect(Graphics g, float paintY, float yOffset, Container2 rootParent,
			LayoutNode node, LayoutNode target, Color bgColor, FrameRenderer marginRect, short ctx,
			boolean clipToParent, float zoom, float child_y, float child_x) {
		if (node == null) {
			return;
		}

		LayoutNode parent = node.getParent();
		float height;
		float top;
		float width;
		float left;
		// A ctx of 0 or 1 takes the else branch, which lays the run out along x: origin is read on
		// axis 0, top is yOffset, and height comes from the node. Any other ctx measures origin on
		// axis 1, takes left from paintY and takes width from the node or its kind-40 parent.
		if (ctx != 0 && ctx != 1) {
			left = paintY;
			float origin = target.getOrigin((byte) 1);
			if (parent == null || parent.getIndex() != 40) {
				width = node.getWidth();
			} else {
				width = parent.getWidth();
			}

			height = target.getExtent((byte) 1);
			if (target instanceof TextRun4 && node instanceof GlyphLayout && target.getNext() == null
					&& ((GlyphLayout) node).getLength() == 4 && ((TextRun4) target).isWrapped()) {
				height = node.getExtent((byte) 1);
			}

			float limit = node.getHeight();
			if (node.getType() == 2) {
				if (clipToParent) {
					float parentHeight = node.getParent().getHeight();
					if (limit + node.getY() > parentHeight) {
						float leading = 0.0F;
						if (node.getIndex() == 1) {
							leading = ((LeaderResolver) node).getLeading();
						}
						// The overflow past the parent bottom is reduced by the leading but never
						// below the parent bottom. For example, parent height 100, node y 20, node
						// height 90 and leading 5 give max(100, 105) - 20 = 85.
						limit = Math.max(parentHeight, limit + node.getY() - leading) - node.getY();
					}
				} else if (node.getIndex() == 1) {
					limit -= ((LeaderResolver) node).getLeading();
				}

				if (origin + height > limit) {
					height = limit - origin + computeIndentAdjust(node.getParent(), target, ctx, null,
							origin + height - limit);
				}

				top = origin + yOffset;
				if (marginRect != null) {
					// The vertical branch removes only the left margin from the width. The
					// horizontal branch below removes the left and right margins from the width
					// and only the bottom margin from the height.
					top += ((PooledFrameBorder) marginRect).getTop();
					height -= ((PooledFrameBorder) marginRect).getTop() + ((PooledFrameBorder) marginRect).getBottom();
					width -= ((PooledFrameBorder) marginRect).getLeft();
				}

				LayoutNode owner = node.getParent();
				// When marks are present, the fill extends left by the owning paragraph's
				// extension and by the node's own extension.
				if (((LeaderResolver) node).getMarkCount() > 0 && owner instanceof ParagraphBox) {
					left -= owner.getLeftExtension();
					width += owner.getLeftExtension();
				}

				if (((LeaderResolver) node).getMarkCount() > 0) {
					left -= node.getLeftExtension();
					width += node.getLeftExtension();
				}
			} else {
				if (clipToParent) {
					node.getParent().getHeight();
					if (origin + node.getY() < 0.0F) {
						float overflow = Math.abs(origin + node.getY());
						float adjust = computeIndentAdjust(node.getParent(), target, ctx, null, overflow);
						origin -= adjust;
						height += adjust;
					}
				} else if (node.getIndex() == 1) {
					float leading = ((LeaderResolver) node).getLeading();
					if (origin < leading) {
						float overflow = leading - origin;
						float remaining = height - (leading - origin);
						float adjust = computeIndentAdjust(node.getParent(), target, ctx, null, overflow);
						// When adjust equals the overflow, origin and height come back unchanged.
						// For example, leading 4, origin 1 and height 10 give overflow 3 and
						// remaining 7. An adjust of 3 then restores origin 1 and height 10.
						origin = leading - adjust;
						height = remaining + adjust;
					}
				}

				top = origin + yOffset;
				if (marginRect != null) {
					top += ((PooledFrameBorder) marginRect).getTop();
					height -= ((PooledFrameBorder) marginRect).getTop() + ((PooledFrameBorder) marginRect).getBottom();
					width -= ((PooledFrameBorder) marginRect).getLeft();
				}

				LayoutNode owner = node.getParent();
				if (((LeaderResolver) node).getMarkCount() > 0 && owner instanceof ParagraphBox) {
					width += owner.getRightExtension();
				}

				if (((LeaderResolver) node).getMarkCount() > 0) {
					width += node.getRightExtension();
				}
			}
		} else {
			height = node.getHeight();
			DocumentModel doc = node.getDocument();
			CellFormat format = doc.getStyleManager();
			if (SegmentUtil.hasStyledItemAt(doc, node.getStartOffset(doc)) && format.lookupStyle(
					doc.getItemAt(SegmentUtil.findSegmentEnd(doc, target.getStartOffset(doc))).getStyleIndex()) == null) {
				// A styled item with no matching style is drawn at 70% of the node height and
				// shifted down by 20% of that. For example, height 20 becomes 14 and yOffset grows
				// by 2.8.
				height = node.getHeight() * 0.7F;
				yOffset += height * 0.2F;
			}

			if (parent != null && parent.getIndex() == 40) {
				height = parent.getHeight();
			}

			float origin = target.getOrigin((byte) 0);
			top = yOffset;
			width = target.getExtent((byte) 0);
			if (ShapeUtil.layoutMode && child_y != 0.0F) {
				width = child_y;
			}

			if (ShapeUtil.layoutMode && child_x != 0.0F) {
				height = child_x;
			}

			if (target.getIndex() == 22) {
				height += 1.0F;
			}

			if (target instanceof TextRun4 && node instanceof GlyphLayout && target.getNext() == null
					&& ((GlyphLayout) node).getLength() == 4 && ((TextRun4) target).isWrapped()) {
				width = node.getExtent((byte) 0);
			}

			TextEditor editor = (TextEditor) node.getComponent();
			int option = 0;
			if (editor != null) {
				AppContext2 context = editor.getAppContext();
				if (context != null) {
					// When this option is 1, kind-22 targets are not narrowed to their kind-5
					// ancestor.
					option = context.getConfig().getInt(156);
				}
			}

			if (option != 1 && target.getIndex() == 22) {
				// Only the nearest kind-5 ancestor is considered. The search stops there whether
				// or not it narrows the width.
				for (LayoutNode ancestor = target.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
					if (ancestor.getIndex() == 5) {
						if (width > ancestor.getWidth()) {
							width = ancestor.getWidth();
						}
						break;
					}
				}
			}

			float limit = node.getWidth();
			if (clipToParent) {
				float parentWidth = node.getParent().getWidth();
				if (limit + node.getX() > parentWidth) {
					float leading = 0.0F;
					if (node.getIndex() == 1) {
						leading = ((LeaderResolver) node).getLeading();
					}
					limit = Math.max(parentWidth, limit + node.getX() - leading) - node.getX();
				}
			} else if (node.getIndex() == 1) {
				limit -= ((LeaderResolver) node).getLeading();
			}

			if (origin + width > limit) {
				width = limit - origin + computeIndentAdjust(node.getParent(), target, ctx, null,
						origin + width - limit);
			}

			left = origin + paintY;
			if (marginRect != null) {
				left += ((PooledFrameBorder) marginRect).getLeft();
				width -= ((PooledFrameBorder) marginRect).getLeft() + ((PooledFrameBorder) marginRect).getRight();
				height -= ((PooledFrameBorder) marginRect).getBottom();
			}

			// A hidden leader under a kind-3 parent is grown to the decoration's height, and top
			// is moved up by the node's y so the fill covers the decoration.
			if (parent != null && parent.getIndex() == 3 && node.getIndex() == 1 && ((LeaderResolver) node).isHidden()) {
				LayoutNode decoration = ((LayoutElement) parent).getDecoration();
				if (decoration != null && height < decoration.getHeight()) {
					height = decoration.getHeight();
					top -= node.getY();
				}
			}

			LayoutNode owner = node.getParent();
			if (((LeaderResolver) node).getMarkCount() > 0 && owner instanceof ParagraphBox) {
				height += owner.getBottomExtension();
			}

			if (((LeaderResolver) node).getMarkCount() > 0) {
				height += node.getBottomExtension();
			}
		}

		// The caller's colour is restored after the fill. ColoredGraphics is set and restored
		// through the raw setter and receives a gray version of bgColor.
		Color previous = g.getColor();
		if (g instanceof ColoredGraphics) {
			((ColoredGraphics) g).setColorRaw(ShapeUtil.toGrayColor(bgColor));
		} else if (g instanceof FontConfig && ((FontConfig) g).getMode() == 2) {
			// FontConfig in mode 2 always fills white, whatever bgColor is.
			g.setColor(Color.white);
		} else {
			g.setColor(bgColor);
		}

		// The layout-mode overrides are applied again after every margin and extension adjustment,
		// so nonzero child_y and child_x set the final width and height.
		if (ShapeUtil.layoutMode && child_y != 0.0F) {
			width = child_y;
		}

		if (ShapeUtil.layoutMode && child_x != 0.0F) {
			height = child_x;
		}

		// Half a unit is added before truncation so positions round to the nearest pixel, and
		// width and height come from the truncated ends, so rectangles that share an edge meet.
		// For example, left 10, width 20 and zoom 1 give x0 10.5 and x1 30.5, so the fill starts
		// at 10 and is 20 wide.
		float x0 = (float) (left + 0.5);
		float y0 = (float) (top + 0.5);
		float x1 = (x0 + width) * zoom;
		float y1 = (y0 + height) * zoom;
		// The extra quarter unit goes on the far edge across the run's flow direction: on x for
		// ctx other than 0 or 1, otherwise on y.
		if (ctx != 0 && ctx != 1) {
			x1 = (float) (x1 + 0.25);
		} else {
			y1 = (float) (y1 + 0.25);
		}

		g.fillRect((int) (x0 * zoom), (int) (y0 * zoom), (int) x1 - (int) (x0 * zoom), (int) y1 - (int) (y0 * zoom));
		if (g instanceof ColoredGraphics) {
			((ColoredGraphics) g).setColorRaw(previous);
		} else {
			g.setColor(previous);
		}
	}
}
