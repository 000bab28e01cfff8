package app.text.layout3;

import app.attrs.FormatOptions;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.draw.pattern.PooledFrameBorder;
import app.geom.render.ElementMap;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.layout.flow.TextFrame;
import app.layout.page.ShapeNode;
import app.preview.PreviewController;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import game.commonkit.BitUtil;
import java.util.Vector;

public class LayoutBase implements LayoutDispatcher {
   protected AttrStyleManager context2;

   protected CharStyle context3;

   private FormatOptions cache;

   protected ParaStyle frame;

   protected ShapeStyle lineState;

   protected ParaStyle anchor;

   protected DocumentModel model;

   protected Vector floats;

   protected Vector deferredFloats;

   protected long limit;

   protected RevisionContainer cursor;

   protected ElementMap nodeMap;

   LineQueue cursor2;

   private boolean dirty;

   protected TextRun[] pendingItems;

   protected int pendingIndex;

   protected int lineCount;

   protected int currentIndex;

   protected boolean overflowed;

   private boolean keepTogether, alignRight;

   private boolean balanced;

	private float fillLineFromPending(LayoutBox box, float x, float pageWidth,
			boolean wrapped) {
		// Expects pendingItems to be set. The pending list is cleared up front, so a pass that
		// lays out every part leaves nothing pending; on overflow it is stored back with the index
		// to resume from.
		TextRun[] parts = pendingItems;
		int index = pendingIndex;
		pendingItems = null;
		pendingIndex = 0;
		int len = parts.length;
		// When wrapped, one default font size is held back from the usable width.
		float space = pageWidth
				- (wrapped ? LayoutUtils.defaultFontSizePx : 0.0f);
		float offsetX = 0.0f;
		float contentH = 0.0f;
		boolean overflow = false;
		long prevEnd = 0L;
		long aanchorOffset = 0L;
		float cursorY = 0.0f;
		boolean slitFlag = wrapped;
		// Bit 4 marks the first line and is cleared after the first node is laid out. Bit 19
		// follows keepTogether and bit 25 follows alignRight.
		int layoutFlags = BitUtil.setIntBit(0, 4, slitFlag);
		if (keepTogether) {
			layoutFlags = BitUtil.setIntBit(layoutFlags, 19, true);
		}
		if (alignRight) {
			layoutFlags = BitUtil.setIntBit(layoutFlags, 25, true);
		}
		LayoutNode prevNode = null;
		PooledFrameBorder pushed = null;
		for (int j = index; j < len; j++) {
			long end = parts[j].getEndPosition(model);
			// Parts ending before prevEnd are skipped, because an earlier node already reached
			// past them.
			if (prevEnd <= end) {
				long limit = end;
				LayoutNode cellNode = AttrCreate.create(parts[j], (short) 9, null);
				cellNode.setType((short) 2);
				box.addLeadingItem(cellNode);
				prevEnd = parts[j].getStartPosition(model);
				float w = 0.0f;
				float sepW = 0.0f;
				while (prevEnd < end) {
					LayoutNode node = cursor2.pollPending();
					TextRun run;
					// skip the runs that are not laid out
					for (run = node.getAnchorInfo(); LayoutUtils.canAdvanceOverRange(model,
							context2, context3, frame, run); run = node.getAnchorInfo()) {
						node.setEnabled(true);
						node = cursor2.pollPending();
						if (node == null) {
							break;
						}
						((LayoutElement) node).setChildCount(0);
						if (limit <= node.getStartOffset(model)) {
							cursor2.returnNode(node);
							node = null;
							break;
						}
					}
					if (node == null) {
						break;
					}

					node.setEnabled(false);
					cellNode.appendChild(node);
					this.layoutCell((FtRangeAttr) run, this.lineState);
					PreviewController.setPreviewTarget(
							(LayoutElement) node, this.model);
					PreviewController.applyArrowhead(
							((LayoutElement) node).drawContext,
							this.context3, this.lineState);
					lineState.rounded = false;
					PooledFrameBorder b2 = LineBuilder.createTexturePaint(
							prevNode, (LayoutElement) node, this.frame, this.lineState,
							(short) 2);
					float cellSpacing;
					boolean adjustedBorder;
					// The border width is handed over between neighbours. Say the previous locked
					// border has fixedRight 2 and bottom size 1, and the new border has alignment
					// 0 and fixedLeft 4: 3 is given back and 4 is taken, so space falls by 1
					// overall.
					if (pushed != null && b2 != null && pushed.locked) {
						float rightW = pushed.fixedRight + pushed.getBottomSize();
						sepW -= rightW;
						space += rightW;
						w -= rightW;
						cellSpacing = 0.0f;
						if (b2.alignment == 0) {
							sepW += b2.fixedLeft;
							space -= b2.fixedLeft;
							w += b2.fixedLeft;
							cellSpacing = b2.fixedLeft;
						}
						adjustedBorder = true;
					} else {
						cellSpacing = 0.0f;
						adjustedBorder = false;
					}
					LayoutNode scanResult = LineBuilder.layoutElement3(model,
							this.context3, this.frame, this.lineState,
							(LayoutElement) node, this.floats, this.deferredFloats,
							offsetX, sepW, x, space,
							limit, true, layoutFlags);
					float spacing = node.getSpacingBefore((byte) 1);
					space -= spacing;
					w += spacing;
					sepW += spacing;
					// Layout stops when the node added no positive spacing, the space is used up,
					// or layoutElement3 returned a node that did not fit.
					if (spacing <= 0.0f || space <= 0.0f || scanResult != null) {
						overflow = true;
						if (scanResult != null) {
							// If the node itself did not fit, it is unlinked from its successors
							// so the part ends before it.
							if (scanResult == node) {
								if (node.getNext() != null) {
									node.getNext().setPrevious(null);
								}
								node.setNext(null);
							} else if (adjustedBorder) {
								pushed.setBottomEmpty(true);
								pushed.fixedRight = cellSpacing;
							}
							// If nothing in the cell fit, the cell is unlinked from any cells
							// after it.
							if (scanResult == cellNode.getFirst() && cellNode.getNext() != null) {
								cellNode.getNext().setPrevious(null);
								cellNode.setNext(null);
							}
							cursor2.returnNode(scanResult);
						} else if (node.getEndOffset(model) >= end) {
							j++;
						}
					}
					if (slitFlag) {
						slitFlag = false;
						layoutFlags = BitUtil.setIntBit(layoutFlags, 4, slitFlag);
					}
					if (adjustedBorder) {
						pushed.setBottomEmpty(true);
						pushed.fixedRight = cellSpacing;
					}
					pushed = b2;
					prevNode = node;
					prevEnd = node.getEndOffset(model);
					// When the node ends past its line offset, the queue moves to that offset and
					// the next node is set to start there in state 3. Otherwise, if everything
					// fit, the next node's child count is reset.
					if (prevEnd > node.getLineOffset(model)) {
						long off = prevEnd;
						cursor2.seekTo(off);
						LayoutNode peek = cursor2.peekNext();
						if (peek != null) {
							((LayoutElement) peek).setCursorOffset(off, model);
							((LayoutElement) peek).setState(3);
						}
					} else if (scanResult == null) {
						LayoutNode peek = cursor2.peekNext();
						if (peek != null) {
							((LayoutElement) peek).setChildCount(0);
						}
					}
					if (overflow) {
						break;
					}
				}
				// An empty cell gets no size and is unlinked from its successors.
				if (w > 0.0f) {
					cellNode.setSize(x, w);
					cursorY += w;
				} else {
					if (cellNode.getNext() != null) {
						cellNode.getNext().setPrevious(null);
					}
					cellNode.setNext(null);
				}
				if (overflow) {
					pendingItems = parts;
					pendingIndex = j;
					return cursorY;
				}
			}
		}
		return cursorY;
	}

	private float fillLinesFromRuns(LayoutBox box, float left, float top, float width,
			float space) {
		// Returns 0 once every run has been consumed.
		if (currentIndex >= lineCount) {
			return 0.0f;
		}
		overflowed = false;
		boolean stop = false;
		long prevEnd = 0L;
		long aanchorOffset = 0L;
		float totalHeight = 0.0f;
		boolean checkLimit = context3.flowMode == 0;
		if (checkLimit) {
			// In flow mode 0, nothing is laid out while a bounded flow's limit falls before the
			// end of its paragraph, or the current run starts after limit.
			if (frame.boundedFlow && limit < model.getParagraphEnd(limit)) {
				return 0.0f;
			}
			if (((RowSpanElement) model.getRun(currentIndex)).getLayoutStart(model) > limit) {
				return 0.0f;
			}
		}
		LayoutNode prevNode = null;
		PooledFrameBorder pushed = null;
		// It is the first line only when the box holds no items and no leading item. Bit 3 is
		// always set here.
		boolean firstLine = box.getFirstItem() == null && box.getLeadingItem() == null;
		int layoutFlags = BitUtil.setIntBit(BitUtil.setIntBit(0, 4, firstLine), 3, true);
		if (keepTogether) {
			layoutFlags = BitUtil.setIntBit(layoutFlags, 19, true);
		}
		if (alignRight) {
			layoutFlags = BitUtil.setIntBit(layoutFlags, 25, true);
		}
		while (currentIndex < lineCount) {
			TextRun run = model.getRun(currentIndex);
			long end = run.getEndPosition(model);
			if (prevEnd <= end) {
				if (checkLimit && ((RowSpanElement) run).getLayoutStart(model) > limit) {
					return totalHeight;
				}
				LayoutNode cellNode = AttrCreate.create(run, (short) 9, null);
				cellNode.setType((short) 2);
				cellNode.setLocation(left, top);
				box.addItem(cellNode);
				prevEnd = run.getStartPosition(model);
				float h = 0.0f;
				float sepW = 0.0f;
				// A hidden range carried over from an earlier call keeps its start.
				if (!lineState.hiddenRange) {
					lineState.hiddenStart = -1L;
				}
				while (prevEnd < end) {
					LayoutNode node = cursor2.poll();
					TextRun nodeRun = node.getAnchorInfo();
					// skip the runs that are not laid out and remember their range
					while (LayoutUtils.canAdvanceOverRange(model, context2, context3, frame, nodeRun)) {
						lineState.hiddenRange = true;
						if (lineState.hiddenStart == -1L) {
							lineState.hiddenStart = nodeRun.getStartPosition(model);
						}
						lineState.hiddenEnd = nodeRun.getEndPosition(model);
						node.setEnabled(true);
						node = cursor2.poll();
						if (node == null) {
							lineState.hiddenRange = false;
							lineState.hiddenStart = -1L;
							lineState.hiddenEnd = -1L;
							break;
						}
						((LayoutElement) node).setChildCount(0);
						if (end > node.getStartOffset(model)) {
							nodeRun = node.getAnchorInfo();
							continue;
						}
						cursor2.pushBack(node);
						node = null;
						lineState.hiddenRange = false;
						lineState.hiddenStart = -1L;
						lineState.hiddenEnd = -1L;
						break;
					}
					if (node == null) {
						break;
					}

					node.setEnabled(false);
					cellNode.appendChild(node);
					this.layoutCell((FtRangeAttr) nodeRun, this.lineState);
					PreviewController.setPreviewTarget(
							(LayoutElement) node, this.model);
					PreviewController.applyArrowhead(
							((LayoutElement) node).drawContext,
							this.context3, this.lineState);
					lineState.rounded = false;
					PooledFrameBorder b2 = LineBuilder.createTexturePaint(
							prevNode, (LayoutElement) node, this.frame, this.lineState,
							(short) 2);
					float cellSpacing;
					boolean adjustedBorder;
					// The first border with alignment 0 takes the previous node's border as the
					// one to adjust, and its left width is charged against the space.
					if (pushed == null && b2 != null && b2.alignment == 0) {
						pushed = ((LayoutElement) prevNode).getBorder();
						sepW += b2.fixedLeft;
						space -= b2.fixedLeft;
						h += b2.fixedLeft;
						cellSpacing = b2.fixedLeft;
						adjustedBorder = true;
					} else if (pushed != null && b2 != null && pushed.locked) {
						float rightW = pushed.fixedRight + pushed.getBottomSize();
						sepW -= rightW;
						space += rightW;
						h -= rightW;
						cellSpacing = 0.0f;
						if (b2.alignment == 0) {
							sepW += b2.fixedLeft;
							space -= b2.fixedLeft;
							h += b2.fixedLeft;
							cellSpacing = b2.fixedLeft;
						}
						adjustedBorder = true;
					} else {
						cellSpacing = 0.0f;
						adjustedBorder = false;
					}
					LayoutNode scanResult = LineBuilder.layoutElement3(model,
							this.context3, this.frame, this.lineState,
							(LayoutElement) node, this.floats, this.deferredFloats,
							left, sepW, width, space,
							end, true, layoutFlags);
					float spacing = node.getSpacingBefore((byte) 1);
					space -= spacing;
					h += spacing;
					sepW += spacing;
					if (spacing <= 0.0f || space <= 0.0f || scanResult != null) {
						stop = true;
						if (scanResult != null) {
							if (scanResult == node) {
								if (node.getNext() != null) {
									node.getNext().setPrevious(null);
								}
								node.setNext(null);
							} else if (adjustedBorder) {
								pushed.setBottomEmpty(true);
								pushed.fixedRight = cellSpacing;
							}
							if (scanResult == cellNode.getFirst()) {
								if (cellNode.getNext() != null) {
									cellNode.getNext().setPrevious(null);
									cellNode.setNext(null);
								}
								// A cell dropped because nothing fit must not stay the box's last
								// item.
								if (cellNode == box.getLastItem()) {
									box.setLastItem(null);
								}
							}
							cursor2.pushBack(scanResult);
						} else if (node.getEndOffset(model) >= end) {
							currentIndex++;
						}
					}
					if (firstLine) {
						firstLine = false;
						layoutFlags = BitUtil.setIntBit(layoutFlags, 4, firstLine);
					}
					if (adjustedBorder) {
						pushed.setBottomEmpty(true);
						pushed.fixedRight = cellSpacing;
					}
					pushed = b2;
					prevNode = node;
					prevEnd = node.getEndOffset(model);
					if (prevEnd > node.getLineOffset(model)) {
						long off = prevEnd;
						cursor2.advanceTo(off);
						LayoutNode peek = cursor2.peek();
						if (peek != null) {
							((LayoutElement) peek).setCursorOffset(off, model);
							((LayoutElement) peek).setState(3);
						}
					} else if (scanResult == null) {
						LayoutNode peek = cursor2.peek();
						if (peek != null) {
							((LayoutElement) peek).setChildCount(0);
						}
					}
					if (stop) {
						break;
					}
				}
				if (h > 0.0f) {
					cellNode.setLocation(left, top);
					cellNode.setSize(width, h);
					top += h;
					totalHeight += h;
				} else {
					if (cellNode.getNext() != null) {
						cellNode.getNext().setPrevious(null);
					}
					cellNode.setNext(null);
				}
				// overflowed is set only when the queue stops inside a paragraph and the run there
				// starts before limit. Both paths return the height laid out so far.
				if (stop) {
					long offset = cursor2.getOffset();
					if (offset < model.getParagraphEnd(offset)) {
						TextRun nextRun = model.getRunAt(offset);
						if (nextRun != null && ((RowSpanElement) nextRun).getLayoutStart(model) < limit) {
							overflowed = true;
							return totalHeight;
						}
					}
					return totalHeight;
				}
			}
			// This is reached for skipped runs and for runs laid out in full.
			currentIndex++;
		}
		return totalHeight;
	}

	/**
	 * True only if target is reached by following links from start. start itself is not counted.
	 */
	private boolean isFollowedBy(LayoutNode start, LayoutNode target) {
		for (LayoutNode node = start.getFollowing(); node != null; node = node.getFollowing()) {
			if (node == target) {
				return true;
			}
		}
		return false;
	}

	private void layoutRegion(PageNode page, int index, TextRun run, float leftMargin,
			float rightMargin) {
		// The options are saved here and restored on every exit.
		cache.copyFrom(context3.options);
		prepareRegion(frame, 1152921504606846976L, page, page.getAnchorInfo());
		RegionNode cached = (RegionNode) nodeMap.get(run, model);
		boolean rebuild = true;
		if (cached != null) {
			SectionNode owner = (SectionNode) cached.getOwner();
			// A cached region is reused only while its owner still holds it and that owner does
			// not follow this page.
			if (owner != null && owner.getRegion() == cached && !isFollowedBy(page, owner)) {
				// The region is reused as it stands only if another page owns it, the revision
				// matches, the run is unmodified and the geometry is unchanged. Without
				// keepTogether, the region is adopted with no new layout.
				if (cached.revision == frame.revision && !LayoutUtils.isModified(model, run)
						&& owner != page && leftMargin == cached.getX()
						&& frame.top == cached.getY()
						&& frame.width - leftMargin - rightMargin == cached.getWidth()) {
					if (!keepTogether) {
						page.restoreRegion(true, nodeMap, model);
						page.setRegion(cached);
						context3.options.copyFrom(cache);
						return;
					}
					page.setRegion(cached);
					rebuild = false;
				} else if (owner != page) {
					cached.stale = true;
				}
			} else {
				page.setRegion(cached);
				cached.setOwner(page);
				cached.stale = false;
				cached.revision = frame.revision;
			}
		} else {
			RegionNode created = (RegionNode) AttrCreate.create(run, (short) 8, null);
			page.setRegion(created);
			created.setOwner(page);
			nodeMap.put(run, created, model);
			created.revision = frame.revision;
		}
		float regionX = leftMargin;
		float regionY = frame.top;
		float regionWidth = frame.width - leftMargin - rightMargin;
		float frameHeight = frame.height;
		// Before version 15 only half the frame height is available.
		float available = context3.version < 15 ? frameHeight / 2.0f : frameHeight;
		RegionNode region = page.getRegion();
		// An existing region is reset and rebuilt in place. A map entry for a shared old run that
		// still points at it is removed.
		if (region != null && (keepTogether && !rebuild || region.getOwner() == page)) {
			region.reset();
			TextRun oldRun = region.getAnchorInfo();
			if (oldRun != null && oldRun != run && TextEditUtil.isShared(model, oldRun)
					&& nodeMap.get(oldRun, model) == region) {
				nodeMap.remove(oldRun, model);
			}
			region.setAnchorInfo(run);
			if (region.getOwner() == null) {
				region.setOwner(page);
			}
		} else {
			region = (RegionNode) AttrCreate.create(run, (short) 8, null);
			page.setRegion(region);
			region.setOwner(page);
		}
		LayoutNode prevNode = null;
		LayoutNode node = region.getFirst();
		long pos = run.getStartPosition(model);
		long endPos = run.getEndPosition(model);
		float usedHeight = 0.0f;
		region.setLocation(regionX, regionY);
		region.setType((short) 2);
		region.setContentWidth(regionWidth);
		float offsetX = 0.0f;
		float sepW = 0.0f;
		boolean firstLine = true;
		int layoutFlags = BitUtil.setIntBit(0, 4, firstLine);
		if (context3.version >= 15) {
			layoutFlags = BitUtil.setIntBit(layoutFlags, 3, true);
		}
		if (keepTogether) {
			layoutFlags = BitUtil.setIntBit(layoutFlags, 19, true);
		}
		if (alignRight) {
			layoutFlags = BitUtil.setIntBit(layoutFlags, 25, true);
		}
		PooledFrameBorder pushed = null;
		long limitPos = run.getEndPosition(model);
		if (!lineState.hiddenRange) {
			lineState.hiddenStart = -1L;
		}
		boolean floatMoved = false;
		int layoutVersion = context2.getLayoutVersion((CellRef) model);
		float space = layoutVersion < 15 ? frame.height / 2.0f : available;
		TextRun lastRun = null;
		while (space > 0.0f && pos < endPos) {
			TextRun current = model.getRunContaining(pos);
			// If the same run comes back, layout jumps to its end so it is not laid out twice.
			if (lastRun != null && lastRun == current) {
				pos = current.getEndPosition(model);
				current = model.getRunContaining(pos);
			}
			// skip the runs that are not laid out and remember their range
			while (current != null && LayoutUtils.canAdvanceOverRange(model, context2, context3,
					frame, current)) {
				lineState.hiddenRange = true;
				if (lineState.hiddenStart == -1L) {
					lineState.hiddenStart = current.getStartPosition(model);
				}
				lineState.hiddenEnd = current.getEndPosition(model);
				pos = current.getEndPosition(model);
				if (pos < endPos) {
					current = model.getRunContaining(pos);
					continue;
				}
				current = null;
				lineState.hiddenRange = false;
				lineState.hiddenStart = -1L;
				lineState.hiddenEnd = -1L;
				break;
			}
			if (current == null) {
				break;
			}
			node = layoutNextElement(model, region, prevNode, node, pos, current);
			// In layout version 11, layout stops at a shape whose only paragraph has an empty
			// style and whose frame lies above zero, when another node follows it.
			if (layoutVersion == 11 && node != null && node.getKind() == 4) {
				LayoutNode next = node.getNext();
				TextFrame textFrame = ((ShapeNode) node).getTextFrame();
				boolean emptyFrame = false;
				if (textFrame.getParagraphCount() == 1 && textFrame.getParagraph(0) != null
						&& textFrame.getParagraph(0).getStyle().isEmpty()) {
					emptyFrame = true;
				}
				if (emptyFrame && next != null && textFrame.getBounds().getY() < 0.0f) {
					break;
				}
			}
			node.setEnabled(false);
			this.layoutCell((FtRangeAttr) current, this.lineState);
			PreviewController.setPreviewTarget((LayoutElement) node, this.model);
			PreviewController.applyArrowhead(((LayoutElement) node).drawContext,
					this.context3, this.lineState);
			// A rounded state is laid out with unlimited space, and no border or height accounting
			// is done.
			if (lineState.rounded) {
				LineBuilder.layoutElement3(model, this.context3, this.frame, this.lineState,
						(LayoutElement) node, this.floats, this.deferredFloats,
						offsetX, sepW, regionWidth, Float.MAX_VALUE, limitPos, true, layoutFlags);
			} else {
				PooledFrameBorder b2 = LineBuilder.createTexturePaint(
						prevNode, (LayoutElement) node, this.frame, this.lineState,
						(short) 2);
				float cellSpacing;
				boolean adjustedBorder;
				if (pushed == null && b2 != null && b2.alignment == 0) {
					pushed = ((LayoutElement) prevNode).getBorder();
					sepW += b2.fixedLeft;
					space -= b2.fixedLeft;
					usedHeight += b2.fixedLeft;
					cellSpacing = b2.fixedLeft;
					adjustedBorder = true;
				} else if (pushed != null && b2 != null && pushed.locked) {
					float rightW = pushed.fixedRight + pushed.getBottomSize();
					sepW -= rightW;
					space += rightW;
					usedHeight -= rightW;
					cellSpacing = 0.0f;
					if (b2.alignment == 0) {
						sepW += b2.fixedLeft;
						space -= b2.fixedLeft;
						usedHeight += b2.fixedLeft;
						cellSpacing = b2.fixedLeft;
					}
					adjustedBorder = true;
				} else {
					cellSpacing = 0.0f;
					adjustedBorder = false;
				}
				LayoutNode scanResult = LineBuilder.layoutElement3(model,
						this.context3, this.frame, this.lineState,
						(LayoutElement) node, this.floats, this.deferredFloats,
						offsetX, sepW, regionWidth, space, limitPos, true, layoutFlags);
				float spacing = node.getSpacingBefore((byte) 1);
				LayoutNode first = node.getFirst();
				boolean doubled = false;
				// a lone anchored object may be moved down once when it does not fit
				if (!floatMoved && first != null && first.getChildCount() == 1
						&& first.getFirst() instanceof AnchoredNode) {
					FloatPlacement placement = FloatPlacer.place(model, node, 0, offsetX, sepW,
							node.getWidth(), node.getHeight(), floats);
					if (placement != null && usedHeight + spacing * 2.0f > frame.height) {
						floatMoved = true;
						doubled = true;
						node.setLocation(node.getX(), node.getY() + spacing);
						placement.apply();
					}
				}
				LayoutNode last = node.getLast();
				// Before version 15, a trailing child that ends before its line offset is cut off
				// and its spacing is left out.
				if (layoutVersion < 15 && scanResult != null && scanResult.getKind() == 4
						&& last != null && last.getEndOffset(model) < last.getLineOffset(model)) {
					spacing -= last.getSpacingBefore((byte) 1);
					usedHeight += floatMoved ? 0.0f : spacing;
					sepW += doubled ? spacing * 2.0f : spacing;
					space -= spacing;
					node.truncateAt(last, true);
				} else {
					usedHeight += floatMoved ? 0.0f : spacing;
					sepW += doubled ? spacing * 2.0f : spacing;
					space -= spacing;
				}
				// If a later node did not fit, layout resumes after this node. If this node did
				// not fit, its spacing is taken back. In both cases, the region is cut at node
				// below.
				if (scanResult != null) {
					if (scanResult != node) {
						node = node.getFollowing();
						if (adjustedBorder) {
							pushed.setBottomEmpty(true);
							pushed.fixedRight = cellSpacing;
						}
						break;
					}
					usedHeight -= spacing;
					break;
				}
				if (adjustedBorder) {
					pushed.setBottomEmpty(true);
					pushed.fixedRight = cellSpacing;
				}
				pushed = b2;
				if (firstLine) {
					firstLine = false;
					layoutFlags = BitUtil.setIntBit(layoutFlags, 4, firstLine);
				}
			}
			pos = node.getEndOffset(model);
			prevNode = node;
			node = node.getFollowing();
			lastRun = current;
			// A kind 4 node with a pending page break uses up the flag and ends the region.
			if (prevNode.getKind() == 4 && frame.pageBreakPending) {
				frame.pageBreakPending = false;
				break;
			}
		}
		// Nodes left over from an earlier layout, past the last node laid out, are removed.
		if (node != null) {
			region.truncateAt(node, true);
		}
		region.setSize(regionWidth, usedHeight);
		region.setBreakable(!TextEditUtil.isUnbreakable(model, run));
		context3.options.copyFrom(cache);
	}
}
