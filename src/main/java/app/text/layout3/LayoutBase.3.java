package app.text.layout3;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.ElementMap;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.attrs.FtRangeAttr;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.doc.util.TextEditor;
import app.draw.style.Border;
import app.border2.CursorFinder;
import app.preview.PreviewController;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import game.commonkit.BitUtil;
import java.awt.Rectangle;
import java.util.List;
import java.util.Vector;

public class LayoutBase implements LayoutDispatcher {
	protected AttrStyleManager styleManager;
	protected CharStyle co;
	protected ParaStyle frame;
	protected ShapeStyle brush;
	protected DocumentModel model;
	protected Vector floats;
	protected Vector deferredFloats;
	protected long rangeStart;
	protected long rangeEnd;
	protected long rangeLimit;
	protected LayoutSession session;
	protected ElementMap leftBound;
	private boolean suspended;

	/**
	 * Re-measures elements from pos onwards, walking only through elements whose offsets touch
	 * without a gap. Bit 0 (value 1) of the result is set on every early stop. Value 4 is added
	 * once an element has been re-measured or the anchor's range reset. A plain 0 means the pass
	 * finished without any re-measure.
	 */
	protected int layoutLine(PageLayoutView dimension, Anchor anchor, LayoutElement pos, long start, long from,
							 long to, int flags, long end, long stop, boolean singleAnchor) {
		Bounds overflow = DrawObjectFactory.defaultInstance();
		Bounds elementBounds = DrawObjectFactory.defaultInstance();
		Anchor previousAnchor = null;
		Anchor currentAnchor = null;
		LayoutNode nextNode = null;
		LayoutNode parent = pos.getParent();
		int overflowState = 0;
		long runEnd = -1L;
		int type = 2;
		int mode = 1;
		boolean moved = false;
		List fields = LayoutUtils.findAncestorByType(pos).getFields();
		// The field count before layout is kept. The selection rectangle is reused later only if
		// nothing moved, the frame has no children and this count is unchanged.
		int oldBlockSize = fields != null ? fields.size() : 0;
		while (pos != null) {
			float width = pos.getExtent((byte) 0);
			float height = pos.getExtent((byte) 1);
			// A zero or negative extent means the element has no size yet, so the pass gives up
			// with bit 0 before touching any anchor.
			if (width <= 0.0F || height <= 0.0F) {
				overflow.recycle();
				elementBounds.recycle();
				return 1;
			}
			currentAnchor = singleAnchor ? anchor : LayoutUtils.findAncestorByType(pos);
			if (currentAnchor != previousAnchor) {
				if (previousAnchor != null) {
					// the element belongs to another anchor: finish the previous one
					currentAnchor.releaseFloats(this.deferredFloats);
					currentAnchor.releaseFloats(floats);
					if (previousAnchor != null && previousAnchor.getNodeType() == 8) {
						previousAnchor.setFields(PageLayout3.getInstance().arrangeFields(previousAnchor, model,
								frame.children, previousAnchor.getFields()), model);
					}
					int fieldCount = previousAnchor.getFields() != null ? previousAnchor.getFields().size() : 0;
					boolean changed = processElement(previousAnchor, 0) | moved;
					if (!changed) {
						changed = containsAlignedInRange(model, start, end);
					}
					if (!changed && (frame.children == null || frame.children.size() <= 0) && oldBlockSize == fieldCount) {
						dimension.applySelectionRect(overflow);
					} else {
						dimension.applySelectionRect(null);
					}
					overflow.recycle();
					elementBounds.recycle();
					processElement(currentAnchor, 0);
					return overflowState;
				}
				previousAnchor = currentAnchor;
				// A true result from resetRange aborts the pass with values 1 and 4.
				if (currentAnchor.resetRange(model, start, end)) {
					overflow.recycle();
					elementBounds.recycle();
					return overflowState | 1 | 4;
				}
				currentAnchor.collectFloats(floats);
			}
			long elementStart = pos.getStartOffset(model);
			// A new run is resolved when the element starts at or after the end of the current
			// run. In single-anchor mode this happens only once, while runEnd is still -1.
			if (!singleAnchor && runEnd <= elementStart || singleAnchor && runEnd == -1L) {
				TextRun run;
				if (!singleAnchor) {
					run = resolveRun(model.getRunAt(elementStart));
				} else {
					run = anchor != null ? anchor.getTextRun() : null;
					if (run == null) {
						return overflowState | 1 | 4;
					}
				}
				runEnd = run.getEnd(model);
				layoutBox(run, currentAnchor, TextEditUtil.getSegment(elementStart), frame);
				FlowPainter.applyFrameLayout(currentAnchor, frame, co);
				// In single-anchor mode without a tab leader, a non-horizontal writing mode falls
				// back to 0.
				if (singleAnchor && frame.tabLeader == 0 && frame.writingMode != 0 && frame.writingMode != 4) {
					frame.writingMode = 0;
				}
				// the writing mode decides the direction in which following elements are placed
				if (frame.writingMode != 0 && frame.writingMode != 4) {
					if (frame.writingMode != 1 && frame.writingMode != 3 && frame.writingMode != 5) {
						type = 0;
						mode = 0;
					} else {
						type = 1;
						mode = 0;
					}
				} else {
					type = 2;
					mode = 1;
				}
			}
			TextRun elementRun = pos.getTextRun();
			// Link, mark type and state are captured before measuring so that any change caused by
			// measuring can be detected.
			boolean linked = pos.getLinkedNode() != null;
			int markType = pos.getMarkType();
			layoutCell((FtRangeAttr) elementRun, brush);
			PreviewController.prepare(pos, model);
			PreviewController.applyStyles(pos.styleRef, co, brush);
			if (!linked && !pos.hasIndex() && pos.getState() == 0) {
				overflowState = measureElement(currentAnchor, pos, parent, elementBounds, overflow, start, from, to,
						flags, (short) type, overflowState, singleAnchor);
				if (BitUtil.getIntBit(overflowState, 0)) {
					overflow.recycle();
					elementBounds.recycle();
					return overflowState;
				}
				// Only the extent along the flow axis counts, truncated to int. A height going
				// from 12.3 to 12.9 is not a resize, since both truncate to 12.
				boolean resized = !(mode != 0 && (int) height == (int) pos.getExtent((byte) 1)
						|| mode == 0 && (int) width == (int) pos.getExtent((byte) 0));
				if (!moved && resized) {
					moved = true;
				}
				if (markType == pos.getMarkType() && pos.getState() == 0 && pos.getLinkedNode() == null && !resized) {
					long elementEnd = pos.getEndOffset(model);
					// Walk on only while this element ends before end and not at stop. The next
					// element must start exactly where this one ends. Otherwise the pass stops
					// with bit 0.
					if (elementEnd < end && elementEnd != stop) {
						LayoutNode following = pos.getNext();
						if (following != null) {
							if (following.getStartOffset(model) != elementEnd) {
								return overflowState | 1;
							}
							// Following elements are repositioned only after some earlier element
							// changed size.
							if (moved) {
								alignBox(following, pos, (Border) following.getColorModel(), (short) type);
							}
						}
						pos = (LayoutElement) following;
						if (pos == null) {
							return overflowState | 1;
						}
						nextNode = null;
						continue;
					}
					currentAnchor.releaseFloats(this.deferredFloats);
					currentAnchor.releaseFloats(floats);
					if (currentAnchor != null && currentAnchor.getNodeType() == 8) {
						currentAnchor.setFields(PageLayout3.getInstance().arrangeFields(currentAnchor, model,
								frame.children, currentAnchor.getFields()), model);
					}
					int fieldCount = currentAnchor.getFields() != null ? currentAnchor.getFields().size() : 0;
					boolean changed = processElement(currentAnchor, 0) | moved;
					if (!changed) {
						changed = containsAlignedInRange(model, start, elementEnd);
					}
					if (!changed && (frame.children == null || frame.children.size() <= 0) && oldBlockSize == fieldCount) {
						dimension.applySelectionRect(overflow);
					} else {
						dimension.applySelectionRect(null);
					}
					dimension.refreshAnchor(model, currentAnchor, 2);
					// The anchor has been refreshed. With nothing flagged there are no followers
					// to shift.
					if (overflowState == 0) {
						overflow.recycle();
						elementBounds.recycle();
						return 0;
					}
					if (moved) {
						nextNode = (LayoutElement) pos.getNext();
					}
				} else {
					if (pos.getLinkedNode() != null) {
						int result = overflowState | 1;
						overflow.recycle();
						elementBounds.recycle();
						return result;
					}
					if (pos.getState() != 0) {
						int result = overflowState | 1;
						overflow.recycle();
						elementBounds.recycle();
						return result;
					}
					overflowState |= 4;
					long elementEnd = pos.getEndOffset(model);
					nextNode = (LayoutElement) pos.getNext();
					if (elementEnd == stop) {
						currentAnchor.releaseFloats(this.deferredFloats);
						currentAnchor.releaseFloats(floats);
						if (currentAnchor != null && currentAnchor.getNodeType() == 8) {
							currentAnchor.setFields(PageLayout3.getInstance().arrangeFields(currentAnchor, model,
									frame.children, currentAnchor.getFields()), model);
						}
						int fieldCount = currentAnchor.getFields() != null ? currentAnchor.getFields().size() : 0;
						boolean changed = processElement(currentAnchor, 0) | moved;
						if (!changed) {
							changed = containsAlignedInRange(model, start, elementEnd);
						}
						if (!changed && (frame.children == null || frame.children.size() <= 0) && oldBlockSize == fieldCount) {
							dimension.applySelectionRect(overflow);
						} else {
							dimension.applySelectionRect(null);
						}
						nextNode = null;
					} else {
						if (elementEnd <= end) {
							if (nextNode != null) {
								if (nextNode.getStartOffset(model) != elementEnd) {
									return overflowState | 1;
								}
								if (moved) {
									alignBox(nextNode, pos, (Border) nextNode.getColorModel(), (short) type);
								}
								pos = (LayoutElement) nextNode;
								if (pos == null) {
									return overflowState | 1;
								}
								nextNode = null;
								continue;
							}
							return overflowState | 1;
						}
						// Past end, the pass continues into shifting followers only if something
						// moved. Otherwise it stops with bit 0.
						if (!moved) {
							nextNode = null;
						}
						if (nextNode == null) {
							return overflowState | 1;
						}
						currentAnchor.releaseFloats(this.deferredFloats);
						currentAnchor.releaseFloats(floats);
						if (currentAnchor != null && currentAnchor.getNodeType() == 8) {
							currentAnchor.setFields(PageLayout3.getInstance().arrangeFields(currentAnchor, model,
									frame.children, currentAnchor.getFields()), model);
						}
						int fieldCount = currentAnchor.getFields() != null ? currentAnchor.getFields().size() : 0;
						boolean changed = processElement(currentAnchor, 0) | moved;
						if (!changed) {
							changed = containsAlignedInRange(model, start, elementEnd);
						}
						if (!changed && (frame.children == null || frame.children.size() <= 0) && oldBlockSize == fieldCount) {
							dimension.applySelectionRect(overflow);
						} else {
							dimension.applySelectionRect(null);
						}
					}
				}
			} else {
				int state = pos.getState();
				int measured = measureElement(currentAnchor, pos, parent, elementBounds, overflow, start, from, to,
						flags, (short) type, overflowState, singleAnchor);
				// A state change caused by measuring ends the pass with bit 0.
				if (pos.getState() != state) {
					int result = measured | 1;
					overflow.recycle();
					elementBounds.recycle();
					return result;
				}
				boolean resized = !(mode != 0 && (int) height == (int) pos.getExtent((byte) 1)
						|| mode == 0 && (int) width == (int) pos.getExtent((byte) 0));
				if (!moved && resized) {
					moved = true;
				}
				long elementEnd = pos.getEndOffset(model);
				nextNode = pos.getNext();
				// A type 3 element is in range when it ends at or before end. Any other element is
				// in range when it does not contain end.
				boolean inRange = pos.getNodeType() == 3 && elementEnd <= end || !pos.containsOffset(end, true);
				if (pos.getLinkedNode() != null) {
					// continue with the element this one is linked to
					pos = (LayoutElement) pos.getLinkedNode();
					// The pass stops when the element was not linked before measuring. Outside
					// single-anchor mode it also stops when the link stays in the same anchor.
					if (!linked || !singleAnchor && LayoutUtils.findAncestorByType(pos) == currentAnchor) {
						int result = measured | 1;
						overflow.recycle();
						elementBounds.recycle();
						return result;
					}
					if (dimension.acceptsElement(pos)) {
						// A linked element that is not type 4 is laid out again from scratch.
						// Floats, deferred floats and frame children of the current anchor are
						// emptied first so the relayout does not inherit them. A type 4 element
						// only has its existing bounds read.
						if (pos.getNodeType() != 4) {
							elementBounds.clear();
							currentAnchor.releaseFloats(floats);
							currentAnchor.releaseFloats(this.deferredFloats);
							currentAnchor.resetRange(model, pos.getStartOffset(model), end);
							floats.clear();
							this.deferredFloats.clear();
							if (currentAnchor != null && currentAnchor.getNodeType() == 8) {
								currentAnchor.setFields(PageLayout3.getInstance().arrangeFields(currentAnchor, model,
										frame.children, currentAnchor.getFields()), model);
							}
							processElement(currentAnchor, 0);
							floats.clear();
							this.deferredFloats.clear();
							if (frame.children != null) {
								frame.children.clear();
							}
							currentAnchor = singleAnchor ? anchor : LayoutUtils.findAncestorByType(pos);
							float linkedWidth = pos.getExtent((byte) 0);
							float linkedHeight = pos.getExtent((byte) 1);
							currentAnchor.resetRange(model, start, end);
							styleManager.applyShapeStyle(co.attributes, pos.getTextRun(), brush);
							brush.needsUpdate = true;
							elementBounds = pos.relayout(model, co, frame, brush, floats, this.deferredFloats,
									elementBounds, start, from, to, (short) type, flags, frame.layoutFlags);
							elementEnd = pos.getEndOffset(model);
							inRange = elementEnd <= end;
							boolean linkedResized = !(mode != 0 && (int) linkedHeight == (int) pos.getExtent((byte) 1)
									|| mode == 0 && (int) linkedWidth == (int) pos.getExtent((byte) 0));
							if (!moved && linkedResized) {
								moved = true;
							}
						} else {
							elementBounds = pos.getBounds(elementBounds);
						}
						pos.setDirty(false);
						// Bounds of a linked element in another anchor are moved into this
						// anchor's space. With the current anchor at x 100 and the linked one at x
						// 40, x grows by 60.
						if (singleAnchor) {
							// translate the bounds into the coordinates of the current anchor
							LayoutNode linkedAnchor = LayoutUtils.findAncestorByType(pos);
							if (linkedAnchor != currentAnchor && linkedAnchor != null && currentAnchor != null) {
								elementBounds.x += currentAnchor.getX() - linkedAnchor.getX();
								elementBounds.y += currentAnchor.getY() - linkedAnchor.getY();
							}
						}
						// An empty overflow takes the element bounds as they are. Otherwise the
						// two are united.
						if (!(overflow.width <= 0.0F) && !(overflow.height <= 0.0F)) {
							overflow.union(elementBounds);
						} else {
							overflow.x = elementBounds.x;
							overflow.y = elementBounds.y;
							overflow.width = elementBounds.width;
							overflow.height = elementBounds.height;
						}
						nextNode = pos.getNext();
					} else {
						nextNode = null;
					}
				} else if (linked) {
					int result = measured | 1;
					overflow.recycle();
					elementBounds.recycle();
					return result;
				}
				overflowState = measured | 4;
				if (elementEnd == stop) {
					currentAnchor.releaseFloats(this.deferredFloats);
					currentAnchor.releaseFloats(floats);
					if (currentAnchor != null && currentAnchor.getNodeType() == 8) {
						currentAnchor.setFields(PageLayout3.getInstance().arrangeFields(currentAnchor, model,
								frame.children, currentAnchor.getFields()), model);
					}
					int fieldCount = currentAnchor.getFields() != null ? currentAnchor.getFields().size() : 0;
					boolean changed = processElement(currentAnchor, 0) | moved;
					if (!changed) {
						changed = containsAlignedInRange(model, start, elementEnd);
					}
					if (!changed && (frame.children == null || frame.children.size() <= 0) && oldBlockSize == fieldCount) {
						dimension.applySelectionRect(overflow);
					} else {
						dimension.applySelectionRect(null);
					}
					nextNode = null;
				} else {
					if (inRange) {
						if (nextNode != null) {
							if (nextNode.getStartOffset(model) != elementEnd) {
								return overflowState | 1;
							}
							if (moved) {
								alignBox(nextNode, pos, (Border) nextNode.getColorModel(), (short) type);
							}
							pos = (LayoutElement) nextNode;
							if (pos == null) {
								return overflowState | 1;
							}
							nextNode = null;
							continue;
						}
						return overflowState | 1;
					}
					if (!moved) {
						nextNode = null;
					}
					currentAnchor.releaseFloats(this.deferredFloats);
					currentAnchor.releaseFloats(floats);
					if (currentAnchor != null && currentAnchor.getNodeType() == 8) {
						currentAnchor.setFields(PageLayout3.getInstance().arrangeFields(currentAnchor, model,
								frame.children, currentAnchor.getFields()), model);
					}
					int fieldCount = currentAnchor.getFields() != null ? currentAnchor.getFields().size() : 0;
					boolean changed = processElement(currentAnchor, 0) | moved;
					if (!changed) {
						changed = containsAlignedInRange(model, start, elementEnd);
					}
					if (!changed && (frame.children == null || frame.children.size() <= 0) && oldBlockSize == fieldCount) {
						dimension.applySelectionRect(overflow);
					} else {
						dimension.applySelectionRect(null);
					}
				}
			}
			// Every path that reaches here has finished its anchor. The loop repeats only through
			// the continue statements.
			break;
		}
		// shift the elements that follow the moved ones
		if ((overflowState & 3) == 0 && nextNode != null) {
			overflowState = alignRun(nextNode, currentAnchor, overflowState, type);
			if (BitUtil.getIntBit(overflowState, 0)) {
				overflow.recycle();
				elementBounds.recycle();
				return overflowState;
			}
			Anchor nextAnchor = LayoutUtils.findAncestorByType(nextNode);
			if (nextAnchor != null && nextAnchor.getNodeType() == 8) {
				nextAnchor.setFields(PageLayout3.getInstance().arrangeFields(nextAnchor, model, frame.children,
						nextAnchor.getFields()), model);
			}
			processElement(LayoutUtils.findAncestorByType(nextNode), 0);
			dimension.applySelectionRect(null);
		}
		overflow.recycle();
		elementBounds.recycle();
		return overflowState;
	}

	/**
	 * Puts v directly after pos along the flow, with v's inset and border added. With type 2, pos
	 * at y 10 with height 20, inset 2, border top 1 and spacing 3, v lands at y 36. Pinned flow
	 * items (type 24) are never moved.
	 */
	private void alignBox(LayoutNode v, LayoutNode pos, Border b, short type) {
		if (v.getNodeType() == 24 && ((FlowItem) v).isPinned()) {
			return;
		}
		if (type == 2) {
			v.setY(pos.getPosition((byte) 1) + pos.getExtent((byte) 1) + v.getTopInset()
					+ (b != null ? b.getTopSize() + b.topSpacing : 0.0F));
		} else if (type == 1) {
			v.setX(pos.getPosition((byte) 0) - v.getExtent((byte) 0) + v.getLeftInset()
					+ (b != null ? b.getLeftSize() + b.leftSpacing : 0.0F));
		} else {
			v.setX(pos.getPosition((byte) 0) + pos.getExtent((byte) 0) + v.getLeftInset()
					+ (b != null ? b.getLeftSize() + b.leftSpacing : 0.0F));
		}
	}

	/**
	 * Restacks the elements from pos onwards along the direction returned by pos.getType(), and
	 * only when the element before pos is filled. Pinned elements keep their place and never serve
	 * as the reference for the next one. Bit 0 is then added only when the last element crosses
	 * the anchor's margin at a point inside the editor's visible rectangle.
	 */
	private int alignRun(LayoutNode pos, Anchor anchor, int overflowState, int type) {
		if (pos != null) {
			LayoutNode v = pos.getPrevious();
			short mode = 0;
			if (v != null && v.isFilled()) {
				mode = pos.getType();
				for (; pos != null; pos = pos.getNext()) {
					if (!((LayoutElement) pos).isPinned()) {
						if (v != null) {
							Border b = (Border) pos.getColorModel();
							if (mode == 2) {
								pos.setY(v.getPosition((byte) 1) + v.getExtent((byte) 1) + pos.getTopInset()
										+ (b != null ? b.getTopSize() + b.topSpacing : 0.0F));
							} else if (mode == 1) {
								pos.setX(v.getPosition((byte) 0) - pos.getExtent((byte) 0) + pos.getLeftInset()
										+ (b != null ? b.getLeftSize() + b.leftSpacing : 0.0F));
							} else if (mode == 0) {
								pos.setX(v.getPosition((byte) 0) + v.getExtent((byte) 0) + pos.getLeftInset()
										+ (b != null ? b.getLeftSize() + b.leftSpacing : 0.0F));
							}
						}
						v = pos;
					}
				}
			}
			if (v != null && anchor != null) {
				// position of the last element relative to its anchor
				float width = v.getPosition((byte) 1);
				for (LayoutNode reference = v.getParent(); reference != null && reference.getNodeType() != 8;
						reference = reference.getParent()) {
					width += mode == 2 ? reference.getY() : reference.getX();
				}
				int overflowFlag = 0;
				boolean s;
				if (type == 2) {
					s = width + v.getExtent((byte) 1) > anchor.getHeight() - anchor.getBottomMargin();
				} else if (type == 1) {
					s = width < anchor.getLeftMargin();
				} else {
					s = width + v.getExtent((byte) 1) > anchor.getWidth() - anchor.getRightMargin();
				}
				if (s) {
					TextEditor editor = (TextEditor) anchor.getEditor();
					if (editor != null) {
						Rectangle rect = editor.getVisibleRect();
						if (rect != null) {
							// The visible rectangle is in view pixels, so it is divided by the
							// scale. With bottom 600 and scale 2 the limit is 300 in layout units.
							float f = editor.getScale();
							float absolute = width + anchor.getY();
							boolean visible;
							if (type == 2) {
								visible = absolute <= (rect.y + rect.height) / f;
							} else if (type == 1) {
								visible = absolute <= rect.x / f;
							} else {
								visible = absolute <= (rect.x + rect.width) / f;
							}
							if (visible) {
								overflowState |= 1;
							}
						}
					}
				}
			}
		}
		return overflowState;
	}

	/**
	 * Finds the first visible anchor holding text and places the run from there. Returns true
	 * without placing when nothing is visible, when an anchor without text cannot be searched
	 * backwards, or when the requested position lies before the first line index.
	 */
	protected boolean layoutFromPosition(PageLayoutView dimension, Anchor target, int type, long offset, long start,
										 int preType) {
		Rectangle dl = dimension.getVisibleBounds();
		if (dl == null) {
			return true;
		}
		int headerFooter = -1;
		// At the container edge the search starts from the page at the lowest visible index. It
		// returns at once when no page is visible.
		if (LayoutUtils.isAtContainerEdge(dimension)) {
			dimension.setFlagR(false);
			if (dimension.getVisibleMax() <= 0) {
				return true;
			}
			headerFooter = dimension.getVisibleMin();
		}
		boolean lastStatus = BitUtil.getIntBit(preType, 1);
		Anchor dlref = headerFooter >= 0 ? dimension.getItemAsPage(headerFooter)
				: LayoutUtils.hitTestNode(dimension, dl.x, dl.y);
		// With bit 1 of preType set, the search starts one anchor after the hit one, but only when
		// it did not start from a page.
		if (lastStatus && dlref != null && headerFooter < 0) {
			dlref = (Anchor) dlref.getNext();
		}
		LayoutNode comp4 = null;
		long begin = -1L;
		long segment = TextEditUtil.getSegment(offset);
		long requestedOffset = offset;
		boolean p = true;
		boolean cell = segment == 1152921504606846976L || segment == 2305843009213693952L;
		int p1y = dl.y + dl.height;
		Anchor next = cell ? dlref : dimension.previousItem != null ? dimension.previousItem
				: LayoutUtils.findAncestorByType(dimension.getItemAtPos(offset));
		if (next != null) {
			// find the first visible anchor that holds text
			while (dlref != null) {
				begin = -1L;
				// While p is set, anchors lying before next are skipped.
				if (p && next != dlref && target != dlref && (target != null || dlref.getIndex() != 0)
						&& next.getIndex() > dlref.getIndex()) {
					dlref = (Anchor) dlref.getNext();
					continue;
				}
				// Reaching the anchor right after next switches to next and ends the skipping.
				if (next.getIndex() == dlref.getIndex() - 1) {
					p = false;
					dlref = next;
				}
				LayoutNode comp3 = dlref.getFirstChild();
				if (comp3 != null) {
					comp4 = comp3.getFirstChild();
					if (comp4 != null && comp4.getTextRun() != null) {
						// An indexed type 4 element that CursorFinder says to skip moves the
						// search to the following anchor.
						if (!comp4.hasIndex() || comp4.getNodeType() != 4 || !CursorFinder.shouldSkip(comp4)) {
							begin = comp4.getFirstOffset(model);
							break;
						}
						dlref = (Anchor) dlref.getNext();
					} else {
						if (comp4 != null) {
							TextRun otx = model.findRun(offset);
							begin = otx != null ? otx.getStart(model) : -1L;
							comp4 = null;
							break;
						}
						// For an anchor without a first grandchild, only two segment kinds search
						// backwards. Any other kind returns at once.
						if (segment != 3458764513820540928L && segment != 4611686018427387904L) {
							return true;
						}
						LayoutNode previous = dlref.getPrevious();
						if (previous == null) {
							comp4 = null;
							begin = 0L;
							break;
						}
						p = false;
						dlref = (Anchor) previous;
					}
				} else {
					dlref = (Anchor) dlref.getPrevious();
					p = false;
				}
				// The search ends once an anchor starts at or below the visible bottom.
				if (dlref != null && p1y <= dlref.getY()) {
					dlref = null;
				}
				comp4 = null;
			}
		}
		int ltRef = -1;
		if (dlref != null && TextEditUtil.containsRun(model, dlref.getTextRun())) {
			offset = begin;
			ltRef = leftBound.indexOf(offset, model);
			// An indexed element that starts at or after its line offset needs no placing.
			// Otherwise placing starts one index further on.
			if (comp4 != null && comp4.hasIndex()) {
				if (comp4.getStartOffset(model) >= comp4.getLineOffset(model)) {
					return true;
				}
				ltRef++;
			} else {
				comp4 = null;
			}
		}
		// Placing happens only when type does not exceed the index found, and flag R is set first.
		if (type <= ltRef) {
			dimension.setFlagR(true);
			return placeRun(dimension, dlref, comp4, type, ltRef, offset, requestedOffset, segment);
		}
		return true;
	}
}
