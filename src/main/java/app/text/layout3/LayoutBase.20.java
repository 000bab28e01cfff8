package app.text.layout3;

import app.border2.CursorFinder;
import app.chart.style2.NumberingStyle;
import app.attrs.FormatOptions;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.layout.pagestate.TextFlow;
import app.layout.pagestate.TextFlowEditor;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.ElementMap;
import app.geom.render.ItemNode;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.geom.render.LevelMargins;
import app.layout.comment.CommentLayout;
import app.comment.nav.CommentSorter;
import app.textframe.TextFrameUtil;
import app.editor.input.DocumentPane;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import game.commonkit.BitUtil;
import emo.system.AppContext2;

import java.awt.Paint;
import java.util.Vector;

public class LayoutBase implements LayoutDispatcher {

	protected ParaStyle frame; // paragraph style
	protected ParaStyle anchor;
	protected CharStyle context3;
	protected ShapeStyle lineState;
	protected ShapeStyle altLineState;

	protected DocumentModel model; // the current model
	LineQueue cursor2;
	protected AttrStyleManager context2;

	private FormatOptions cache;

	protected Vector floats;
	protected Vector deferredFloats;
	protected int pendingIndex;
	protected TextRun[] pendingItems;

	protected long limit;
	protected long startOffset;
	protected long anchorOffset;
	protected long maxOffset;

	protected ElementMap leftBound;
	protected ElementMap blockRegion;
	protected ElementMap altCursor;
	protected RevisionContainer cursor;

	protected int baseSpacing = 1;
	private boolean dirty;
	protected boolean allowSplit;
	protected int currentIndex;

	protected TextRun baseRun;
	protected boolean overflowed;
	protected boolean stopped;

	private LayoutParams result;

	private boolean balanced;

	/**
	 * A non-continuous border restarts at its start number, plus one once the queue is past the
	 * run's first character. Mode 2 forces an even value (3 becomes 4) and mode 3 an odd one.
	 * dirty is set only for side != 0.
	 */
	protected void adjustParity(TextRun run, int side) {
		int oppositeSide = side == 0 ? 1 : 0;
		boolean plain = true;
		NumberingStyle borderDef = context2.getBorderSpec(run);
		if (borderDef != null) {
			plain = borderDef.isContinuous();
			if (!plain) {
				baseSpacing = borderDef.getStartNumber();
				if (cursor2.getPosition() > run.getStartOffset(model) + 1) {
					baseSpacing++;
				}
			}
		}

		int effectiveSide = context2.getParityMode(run);
		if (effectiveSide == 2) {
			if (baseSpacing % 2 != 0) {
				baseSpacing++;
				dirty = oppositeSide == 0 && plain;
			}
		} else if (effectiveSide == 3) {
			if (baseSpacing % 2 == 0) {
				baseSpacing++;
				dirty = oppositeSide == 0 && plain;
			}
		} else if (effectiveSide == 0 && frame.keepTogether) {
			if (oppositeSide == 0) {
				if (!plain) {
					long offset = run.getStartOffset(model);
					TextEditor active = EditorHelper.getActiveEditor(AppContext2.getContext(model));

					// dirty is set when the page holding the character before the run has the same
					// parity as baseSpacing.
					if (active != null && active.getViewMode() == 0 && offset > 0) {
						Anchor prevContainer = LayoutUtils.getFirstAt(active, offset - 1);
						if (prevContainer != null) {
							boolean isEven = prevContainer.getPageNumber() % 2 == 0;
							boolean parityEven = baseSpacing % 2 == 0;
							if (isEven == parityEven) {
								dirty = true;
							}
						}
					} else {
						// Without that page, compare against side + 1. For side 1 that is even.
						boolean parityEven = baseSpacing % 2 == 0;
						boolean sideEven = (side + 1) % 2 == 0;
						if (parityEven != sideEven) {
							dirty = true;
						}
					}
				}
			}
		}
	}

	/**
	 * A compatible node is rebound to the run, otherwise a new one is linked in. In every case the
	 * result gets the offset, so it must be a LayoutElement.
	 */
	protected LayoutNode resolveNode(DocumentModel doc, LayoutNode parent, LayoutNode prev, LayoutNode node,
			long offset, TextRun run) {
		if (node == null) {
			node = DrawObjectFactory.createDefault(context2, run, doc);
			if (prev == null) {
				parent.setFirst(node);
			} else {
				prev.setPrevious(node);
				node.setNext(prev);
			}
			node.setParent(parent);
		} else if (needsNewNode(run, node)) {
			LayoutNode fresh = DrawObjectFactory.createDefault(context2, run, doc);
			if (prev == null) {
				parent.setFirst(fresh);
			} else {
				prev.setPrevious(fresh);
				fresh.setNext(prev);
			}
			fresh.setParent(parent);
			fresh.setPrevious(node);
			node.setNext(fresh);
			node = fresh;
		} else {
			node.setModel(run);
		}

		((LayoutElement) node).setCursorOffset(offset, doc);
		return node;
	}

	/**
	 * Each object type needs a matching node kind. Type 0 additionally needs a kind 4 node bound
	 * to this same run.
	 */
	private boolean needsNewNode(TextRun run, LayoutNode node) {
		int kind = node.getIndex();
		int objectType = context2.getObjectType(run);

		if (objectType == Integer.MIN_VALUE && kind != 3) {
			if (kind == 66) {
				if (context2.findIntArray(run) == null) {
					return true;
				}
			} else {
				return true;
			}
		} else if (objectType == 0 && (run != node.getAnchorInfo() || kind != 4)) {
			return true;
		} else if (objectType == 1 && kind != 24) {
			return true;
		} else if (objectType == -48 && kind != 25) {
			return true;
		} else if (context2.findIntArray(run) != null && !TextFrameUtil.endsWithPageBreak(model, run) && kind != 66) {
			return true;
		}
		return false;
	}

	protected boolean processElement(Anchor element, int mode) {
		if (model == null) {
			model = cursor2.getDocument();
		}
		boolean changed = false;
		DocumentPane pane = (DocumentPane) element.getOwner();
		// At a container edge nothing is laid out unless the baseline is 2.
		if (LayoutUtils.isAtContainerEdge(element)) {
			if(context3.baseline != 2) 
				return changed;
		}

		if (element != null && !element.isHidden()) {
			if (mode == 0 || mode == 2) {
				int state = model.getState();
				if (state == 0 || state == 2) {
					int before = element.getItems() != null ? element.getItems().size() : 0;
					((CommentSorter) model.getHandler(3)).arrangeItems(element);
					((CommentLayout) model.getHandler(22)).selectOnClick((CellBorder) element, pane);
					PageLayout3.getInstance().layoutAll(pane, element);
					int after = element.getItems() != null ? element.getItems().size() : 0;
					// This reports true whenever items existed before or after layout, even when
					// the count is unchanged; 0 and 0 gives false.
					changed = before != 0 || after != 0;
				}
			}

			if (mode == 0 || mode == 1) {
				floats.clear();
				element.collectFloats(floats);
				if (floats.size() > 0) {
					FlowUtil.layoutItems(model, element, null, 0L, 0L, floats, false);
				}

				// Locked elements keep their dirty flag.
				if (!element.isLocked()) {
					element.setDirty(false);
				}
			}
		}

		return changed;
	}

	// Returns the rank at the run's offset, stepping back over the preceding
	// runs whose style the style manager accepts while the rank stays positive.
	protected int findPrevBreakRank(TextRun run) {
		long pos = run.getStartOffset(model);

		long blockStart = model.getBlockStart(pos);
		int rank = TextEditUtil.getRunValue(model, pos, 4611686018427387904L);

		while (rank > 0) {
			// Stopping at the block start keeps pos - 1 inside the block.
			if (pos <= blockStart) {
				break; // can't go back further
			}
			run = model.getRunAt(pos - 1);

			if (!context2.isSkippableStyle(run.getStyleIndex())) {
				break;
			}
			pos = run.getStartOffset(model);
			rank = TextEditUtil.getRunValue(model, pos, 4611686018427387904L);
		}

		return rank;
	}

	protected void setSuppressed(boolean suppressed) {
		allowSplit = suppressed;
	}

	// Continues the node after the sibling; returns the linked node, or null for a text flow.
	private LayoutNode splitNode(DocumentModel doc, LayoutNode node, LayoutNode sibling, long offset, float x,
			float y, int mode) {
		// Without a sibling the node is returned unchanged, not null.
		if (sibling == null) {
			return node;
		}

		if (node.getIndex() == 4) {
			// At the node's end the flow attaches to the sibling, otherwise to the one before it.
			if (offset == node.getEndOffset(doc)) {
				CursorFinder.attachFlow((TextFlow) sibling, (TextFlowEditor) node, doc, context3, frame, x, 0);
			} else {
				TextFlow prev = (TextFlow) sibling.getPrevious();
				CursorFinder.attachFlow(prev, (TextFlowEditor) node, doc, context3, frame, x, 0);
			}

			return null;
		}

		LayoutElement linked = (LayoutElement) node.copy();
		// When copy gives nothing, a new kind 4 element is created and linked to the node.
		if (linked == null) {
			linked = (LayoutElement) DrawObjectFactory.createFromType(node.getAnchorInfo(), (short) 4, null);
			((LayoutElement) node).setLinkedNode(linked);
			linked.setParent(node.getParent());
		}
		linked.setDisabled(true);
		linked.setCursorOffset(offset, doc);

		node.insertBefore(sibling.getPrevious(), true);
		// Modes 2 and unknown pin the top and zero the depth. Modes 1 and 0 pin the bottom and
		// zero the height or width.
		if (mode == 2) {
			node.setTop(y);
			node.setDepth(0);
		} else if (mode == 1) {
			node.setBottom(y);
			node.setHeight(0);
		} else if (mode == 0) {
			node.setBottom(y);
			node.setWidth(0);
		} else {
			node.setTop(y);
			node.setDepth(0);
		}
		return linked;
	}

	private boolean hasRangeContent(LayoutNode node, long start, long end) {
		// Checked only while the block region has entries. Kind 4 nodes use their own caret and
		// line offsets instead of the given range.
		if (blockRegion.size() > 0) {
			if (node.getIndex() == 4) {
				start = node.getCaretOffset(model);
				end = node.getLineOffset(model);
			}

			return TextEditUtil.hasRun104InRange(model, start, end - start);
		}

		return false;
	}

	private boolean containsAlignedInRange(DocumentModel doc, long start, long end) {
		ItemNode item;
		int size = floats.size();
		if (size == 0) {
			return false;
		}

		for (int index = 0; index < size; index++) {
			item = (ItemNode) floats.get(index);
			if (item == null) {
				floats.remove(index);
				continue;
			}

			long pos = item.getOffset(doc);
			// The range is half-open: start is included, end is not.
			if (pos >= start && pos < end) {
				if (item.getKind() == 49) {
					LevelMargins margins = item.getLevelMargins();
					if (margins != null) {
						byte horAlignTo = margins.getHorAlignTo();
						if (horAlignTo == 3 || horAlignTo == 3) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * The default here is never joinable.
	 */
	protected boolean isJoinable(Anchor first, Anchor second) {
		return false;
	}

	protected boolean canBreakAt(DocumentModel doc, LineQueue queue) {
		return false;
	}

	protected void propagateLevel(RevisionContainer container, CellBorder source, CellBorder target) {
		target.setLevel(source.getLevel() + 1);
	}

	protected long adjustOffset(PageLayoutView view, LineQueue queue, long offset, long end) {
		RulerIndentMarker marker = CommentLayout.findAtPosition((TextEditor) view.getOwner(),
				offset);
		if (marker != null) {
			offset = marker.getOffset(model);
		}

		return offset;
	}

	// Binds the view's line queue, the style manager and the document model.
	protected void bind(PageLayoutView view, DocumentModel doc) {
		cursor2 = view.traverser;
		context2 = (AttrStyleManager) doc.getStyleManager();
		// The start offset is read from offset 0 of the document.
		startOffset = doc.getOffset(0L);
		model = doc;
	}

	// Releases the styles and drops the references held by the layout.
	@Override
	public void dispose() {
		// context3, floats and deferredFloats are used without null checks, so dispose must run at
		// most once.
		context3.clearEffects();
		context3 = null;

		cache = null;
		if (frame != null) {
			frame.clearRefs();
			frame = null;
		}
		if (anchor != null) {
			anchor.clearRefs();
			anchor = null;
		}
		if (lineState != null) {
			lineState.clearAll();
			lineState = null;
		}
		if (altLineState != null) {
			altLineState.clearAll();
			altLineState = null;
		}

		model = null;
		baseRun = null;

		floats.clear();
		floats = null;
		deferredFloats.clear();
		deferredFloats = null;
		context2 = null;

		cursor = null;

		leftBound = null;
		blockRegion = null;
		altCursor = null;
		pendingItems = null;
		cursor2 = null;
	}

	@Override
	public Paint getBackground(DocumentModel doc) {
		return null;
	}

	@Override
	public int getExtraSpace(DocumentModel doc) {
		return 0;
	}

	@Override
	public LayoutParams getResult() {
		return result;
	}

	@Override
	public int getPadding(DocumentModel doc) {
		return 0;
	}

	@Override
	public void setFlagged(boolean flagged) {
		this.balanced = flagged;
	}

	@Override
	public boolean isFlagged() {
		return balanced;
	}

	private void layoutSegments(CellBorder cell, int mode) {
		placeItem(cell, (short) 0);
		LayoutBox node = (LayoutBox) cell.getFirstChild();
		if (node == null) {
			node = (LayoutBox) DrawObjectFactory.createFromType(baseRun, (short) 6,
					null);
			node.setParent(cell);
			cell.setFirst(node);
		} else {
			node.setAttributes(baseRun);
		}

		float cursorX = cell.leftMargin;
		float padLeft = cell.topMargin;
		// Example: firstIndent 500 with margins 20 and 30 leaves 450 of width.
		float remaining = frame.firstIndent - cell.leftMargin - cell.rightMargin;
		float remainingHeight = frame.hangIndent - cell.topMargin - cell.bottomMargin;
		float segmentWidth = remaining;

		TextRun previousRun = baseRun;
		boolean repeat = true; // the line has to be laid out again
		boolean wrapped = false;
		boolean firstLine = true; // is first line
		int lines = 0; // the line count

		float leftOffset = 0;
		float topOffset = 0;

		long savedPos = 0;
		int savedCountA = 0;
		LayoutNode savedNodeA = null;
		int savedCountB = 0;
		LayoutNode savedNodeB = null;
		int savedCurrent = 0;
		boolean savedOverflow = false;
		int savedPending = 0;
		TextRun[] savedPendingItems = null;
		LayoutNode savedNodeC = null;
		int savedCountC = 0;
		boolean savedAllowSplit = false;

		int floatCount = 0;

		while (repeat) {
			// Only the first line takes its offsets from the cell margins. Later lines take them
			// from the frame after layoutBox.
			if (lines == 0) { // is first line
				leftOffset = cell.topMargin;
				topOffset = cell.bottomMargin;
			}

			float lineLeft = leftOffset;
			repeat = false;
			LayoutBox groupStart = null;
			byte tabAlign = 1;

			// more than one segment: lay the line out segment by segment
			if (frame.layoutMode > 1) {
				// Bit 16 of mode is set only on a first pass and cleared on a retry.
				mode = BitUtil.setIntBit(mode, 16, !wrapped);
				tabAlign = frame.tabAlign;
				groupStart = node;

				// The snapshot is taken only on a first pass, so a retry always restores the state
				// from before the line, not from an earlier failed attempt.
				if (!wrapped) {
					// remember the queue state so the line can be laid out again
					savedPos = cursor2.getPosition();
					savedCountA = cursor2.getLineCount();
					savedNodeA = cursor2.getLineNode();
					savedCountB = 0;
					savedNodeB = null;
					if (altCursor != null) {
						savedCountB = cursor2.getAltCount();
						savedNodeB = cursor2.getAltNode();
					}
					savedCurrent = currentIndex;
					savedOverflow = overflowed;
					savedPending = pendingIndex;
					savedPendingItems = pendingItems;
					savedNodeC = cursor2.getFloatNode();
					savedCountC = cursor2.getFloatCount();

					savedAllowSplit = allowSplit;
				}

				int widowFlag;
				float innerTop = leftOffset;
				// The first segment always gets -1. Later segments get 0 only with widow control.
				if (frame.widowControl) {
					widowFlag = 0;
				} else {
					widowFlag = -1;
				}

				for (int segment = 0; segment < frame.layoutMode; segment++) {
					float segLength = frame.tabPositions[segment];
					boolean isLast = segment + 1 == frame.layoutMode;
					// Inner segments pass half their tab width as the gap and reuse that half as
					// the next segment's top. The last segment uses the line's topOffset.
					float segGap = isLast ? topOffset : frame.tabWidths[segment];

					if (isLast) {
						layoutLine(cursorX, lineLeft, remaining, segLength, node, innerTop, segGap,
								(byte) widowFlag, firstLine || wrapped, mode, cursorX + remaining);
						node.setMarginTop(cursorX);
					} else {
						layoutLine(cursorX, lineLeft, segmentWidth, segLength, node, innerTop,
								segGap / 2F, segment == 0 ? (byte) -1 : (byte) widowFlag,
								firstLine || wrapped, mode, cursorX + remaining);
						node.setMarginTop(cursorX);
					}

					FlowPainter.positionChildren(node, frame.indentCount);
					// Deferred floats abort the whole cell at once, without placing the remaining
					// nodes.
					if (deferredFloats.size() > 0) {
						return;
					}
					if (stopped) {
						break;
					}

					// The run did not change, so this segment consumed nothing new. Step past its
					// gap and length, and take a new node only if the current one has content.
					if (previousRun == baseRun && !cursor2.isSuspended()
							&& !isLast) {
						float halfTab = segGap / 2F;
						innerTop = halfTab;

						if (node.hasExtent()) {
							node = obtainNextNode(cell, node, baseRun);
							firstLine = false;
						}

						lineLeft += (segGap + segLength);
						continue;
					}

					// The first measurement must pass allowsBreak and uses the column extent.
					// Later ones measure the line end.
					if ((floatCount == 1 && isLast)
							|| (!wrapped && baseRun != previousRun && !cursor2.isSuspended()
									&& canMergeRun(frame, baseRun, groupStart, node, cell))) {
						float newWidth;
						floatCount++;
						if (floatCount == 1) {
							if (!allowsBreak(groupStart, node)) {
								break;
							}

							newWidth = computeColumnExtent(cell, groupStart, node, segment, true,
									segmentWidth, frame.tabPositions, frame.tabWidths);
						} else {
							newWidth = measureLineEnd(groupStart, node, true, segmentWidth,
									frame.tabPositions);
						}

						// Only whole-unit width changes force a retry: 120.4 against 120.9
						// compares as 120 and 120, so the line is kept.
						if ((int) newWidth != (int) segmentWidth) {
							wrapped = true;
							repeat = true;
							segmentWidth = newWidth;
							// Retry: the run rewinds to the one the line began with, floats laid
							// out since the saved position are removed, and the queue and layout
							// counters return to the snapshot.
							baseRun = previousRun;

							if (wrapped && anchorOffset <= 0 && frame.tabList != null) {
								FlowUtil.resetCoordinates(frame.tabList);
							}
							if (floats.size() > 0) {
								FlowUtil.removeInRange(model, Math.max(savedPos, anchorOffset),
										cursor2.getPosition(), floats);
							}

							// restore previous
							cursor2.setLineCount(savedCountA);
							cursor2.setLineNode(savedNodeA);
							if (altCursor != null) {
								cursor2.setAltCount(savedCountB);
								cursor2.setAltNode(savedNodeB);
							}
							currentIndex = savedCurrent;
							overflowed = savedOverflow;
							pendingItems = savedPendingItems;
							pendingIndex = savedPending;
							allowSplit = savedAllowSplit;
							cursor2.setFloatCount(savedCountC);
							cursor2.setFloatNode(savedNodeC);

							node = groupStart;
							// firstLine is set again only while no line has been finished in this
							// cell.
							if (lines == 0) {
								firstLine = true;
							}
						}
					}

					break;
				}
			} else {
				if (frame.tabPositions != null && frame.tabPositions.length != 0) {
					// a single segment takes the first position unless the document is in either mode
					if (frame.layoutMode != 1 || (!(((WpDocument) model).isHeaderMode())
							&& !(((WpDocument) model).isFooterMode()))) {
						remainingHeight = frame.tabPositions[0];
					}
				}

				// layout line
				layoutLine(cursorX, lineLeft, segmentWidth, remainingHeight, node, leftOffset,
						topOffset, (byte) -1, firstLine, mode, cursorX + segmentWidth);
				node.setMarginTop(cursorX);
				FlowPainter.positionChildren(node, frame.indentCount);
				firstLine = false;
			}

			if (repeat) {
				continue;
			}

			// the line has been finished
			if (baseRun != previousRun && !stopped && pendingItems == null && !overflowed
					&& !cursor2.isSuspended()
					&& limit <= cursor2.getPosition()
					&& canMergeRun(frame, baseRun, groupStart, node, cell)) {
				lines++; // a new line
				float nodeWidth = node.totalSize();
				// An empty line that is its own group ends the cell at this node.
				if (nodeWidth <= 0 && (groupStart == null || groupStart == node)) {
					cell.insertBefore(node, true);
					break;
				}
				LayoutNode tail = node.getLastChild();
				// Below compat level 15, the spacing of a trailing marked child is taken off the
				// width unless it is the whole width. For example, width 80 with gap 6 gives 74.
				if (tail != null && ((LayoutElement) tail).getMarkType() != 0
						&& tail != node.getFirstChild()) {
					float prevGap = tail.getSpacingBefore((byte) 0);
					if (context2.getCompatLevel((CellRef) model) < 15) { 
						if (prevGap != nodeWidth) {
							nodeWidth -= prevGap;
						}
					}
				}

				float lineAdvance;
				// A lone node advances by its own width. A group advances by its largest extent,
				// which every node in the group receives as its right margin.
				if (groupStart == null) {
					groupStart = node;
					lineAdvance = nodeWidth;
				} else {
					lineAdvance = computeMaxExtent(groupStart, node);
				}

				node.setSize(lineAdvance, node.getHeight());
				FlowPainter.positionChildren(node, frame.indentCount);
				while (groupStart != null) {
					groupStart.setMarginRight(lineAdvance);
					FlowPainter.positionChildren(groupStart, frame.indentCount);

					if (groupStart == node) {
						break;
					}

					groupStart = (LayoutBox) groupStart.getNext();
				};

				repeat = true;
				wrapped = false;
				floatCount = 0;
				// Example: remaining 450 and advance 120 leave 330 for the next line. Zero or less
				// ends the cell after this node.
				cursorX += lineAdvance;
				remaining -= lineAdvance;
				segmentWidth = remaining; // shrink the current line width

				if (segmentWidth <= 0) {
					cell.insertBefore(node.getNext(), true);
					break;
				}

				previousRun = baseRun;
				layoutBox(baseRun, cell, 0, frame);
				FlowPainter.applyFrameLayout(cell, frame, context3);

				leftOffset = frame.left;
				topOffset = frame.top;
				if (frame.spaceBeforePt != 0) {
					// The extra space goes to the left or the top offset, depending on the wrap
					// mode for this page's parity.
					int frameSide = FlowPainter.getWrapMode(frame, cell.getPageNumber() % 2 == 0);
					if (frameSide == 2) {
						leftOffset += frame.spaceBeforePt;
					} else if (frameSide == 3) {
						topOffset += frame.spaceBeforePt;
					}
				}

				// With leader 1 the shift grows hangIndent and the top offset. Otherwise it grows
				// firstIndent.
				boolean leaderFlag = frame.tabLeader == 1;
				float shift = LayoutUtils.computeSpacing(model,
						context3, leaderFlag ? frame.hangIndent : frame.firstIndent,
								leaderFlag ? frame.left : frame.bottom, leaderFlag ? frame.top : frame.right,
										(TextEditor) cell.getOwner());
				if (leaderFlag) {
					frame.hangIndent += shift;
					topOffset += shift;
				} else {
					frame.firstIndent += shift;
				}

				remainingHeight = frame.hangIndent - leftOffset - topOffset;
				node = obtainNextNode(cell, node, baseRun);
			} else {
				// An unfinished line cuts the cell after this node if it has content, else at it.
				if (!node.hasExtent()) {
					cell.insertBefore(node, true);
				} else {
					cell.insertBefore(node.getNext(), true);
				}
			}
		}
	}

}
