package app.text.layout3;

import app.attrs.RowSpanElement;
import app.constants2.SpacingConstants;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.ElementMap;
import app.geom.render.ItemNode;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import emo.doors.Document2;
import java.awt.geom.Point2D;

public class LayoutBase implements LayoutDispatcher {
  private boolean dirty;
  protected AttrStyleManager context2;
  protected CharStyle context3;
  protected ParaStyle anchor;
  protected DocumentModel model;
  protected TextRun baseRun;
  protected long maxOffset;
  protected long breakLimit;
  protected RevisionContainer cursor;
  protected ElementMap blockRegion;
  protected ElementMap altCursor;
  LineQueue cursor2;
  protected boolean overflowed;
  protected boolean allowSplit;
  protected int baseSpacing = 1;
  protected TextRun[] pendingItems;
  protected int pendingIndex;
  protected int currentIndex;

  /**
   * Prepares cursor2 to lay out node from pos: start point, limit, pending runs and per-node
   * state. Returns true only when mode 0 finds every run up to the first section's end skippable.
   */
  protected boolean placeRun(PageLayoutView pageView, Anchor node, LayoutNode sibling,
                              int mode, int index, long pos, long bound, long flags) {
    int startResolved;
    if (mode == 0 && node.getNext() == null && pageView.getViewType() != 47) {
      // Skip the leading runs that the style manager marks as skippable.
      TextRun run = this.model.getRunAt(0L);
      run.getEndOffset(this.model);
      startResolved = 0;
      long firstStart = run.getStartOffset(this.model);
      long skipEnd = firstStart;
      long sectionEnd = this.model.getSectionEnd(0L);

      for(boolean skip = this.context2.isSkippable(run); skip; skip = this.context2.isSkippable(run)) {
        skipEnd = run.getEndOffset(this.model);
        // Once the skipped runs reach the section end there is nothing left to place.
        if (skipEnd >= sectionEnd) {
          return true;
        }

        run = this.model.getRunAt(skipEnd);
      }

      if (skipEnd > firstStart) {
        pos = skipEnd;
        startResolved = 1;
        this.cursor2.setStartOffset(pos);
        this.cursor2.setStartNode(null);
      } else {
        pos = 0L;
        startResolved = 1;
        this.cursor2.setStartIndex(0);
        this.cursor2.setStartNode(null);
      }
    } else {
      startResolved = 0;
      this.cursor2.setStartIndex(index);
      this.cursor2.setStartNode(sibling);
    }

    boolean noSpan = true;
    LayoutNode first;
    // A start already fixed by the skip step above also bypasses span handling.
    if ((first = node.getFirst()) != null && startResolved == 0) {
      LayoutNode leading;
      if ((leading = ((LayoutBox)first).getLeadingItems()) != null) {
        long blockOffset = ((RowSpanElement)leading.getAnchorInfo()).getBlockOffset(this.model);
        sibling = sibling == null ? this.cursor2.getStartNode() : sibling;
        // With neither a sibling nor a start node, endOffset equals blockOffset, so the range is
        // empty and no span is set up.
        long endOffset = sibling != null ? sibling.getStartOffset(this.model) : blockOffset;
        if (blockOffset >= 0L && blockOffset < endOffset) {
          noSpan = false;
          this.pendingIndex = 0;
          this.pendingItems = FlowPainter.getRunsInRange(this.model, blockOffset, endOffset);
          LayoutNode inner;
          if ((inner = leading.getFirst()) != null && inner.getAnchorInfo() != null) {
            long innerStart = inner.getStartOffset(this.model);
            // With this flag value the caller's bound is kept when it lies before the inner node.
            if (flags == 3458764513820540928L && bound < innerStart) {
              this.cursor2.setLimitOffset(bound);
            } else {
              this.cursor2.setLimitOffset(innerStart);
              int limitIndex = this.cursor2.getLimitIndex();
              // When inner's start and caret offsets differ, the limit also takes in inner itself.
              if (innerStart != inner.getCaretOffset(this.model)) {
                ++limitIndex;
                this.cursor2.setLimitIndex(limitIndex);
                this.cursor2.setLimitNode(inner);
              }
            }
          } else if (flags == 3458764513820540928L && bound >= leading.getCaretOffset(this.model)) {
            this.cursor2.setLimitOffset(bound);
          } else {
            this.cursor2.setLimitOffset(leading.getCaretOffset(this.model));
          }
        }
      }
    }

    if (noSpan) {
      this.pendingItems = null;
      this.pendingIndex = 0;
      // Without a span the limit falls back to the whole blockRegion, or to 0 when there is none.
      this.cursor2.setLimitIndex(this.blockRegion != null ? this.blockRegion.size() : 0);
      this.cursor2.setLimitNode(null);
    }

    this.cursor2.setCurrentAnchor(node);
    this.dirty = node.isDirty();
    this.baseSpacing = node.getSpacing();
    TextRun breakRun = this.findPrevBreak(this.model.getRunAt(pos));
    node.setBaseRun(breakRun);
    if (this.altCursor != null) {
      // Only the first line takes its index from the previous break; later lines restart at 0.
      if (this.context3.lineCount == 0) {
        this.currentIndex = this.findPrevBreakRank(breakRun);
        this.cursor2.setRunValue(TextEditUtil.getRun105Value(this.model, this.currentIndex));
      } else {
        this.cursor2.setRunValue(0);
        this.currentIndex = 0;
      }
    }

    this.allowSplit = this.model.getSplitCount() > 0;
    pageView.scrollToPosition(this.breakLimit);
    return false;
  }

  protected Anchor stepForward(boolean forward) {
    // Forward steps restore the state saved in the view only once, because restorePending is
    // cleared at the end.
    if (forward && cursor != null && cursor2.restorePending) {
      PageLayoutView view = (PageLayoutView)cursor;
      cursor2.setStartIndex(view.lastIndex);
      cursor2.setStartNode(view.firstItem);
      cursor2.setRunValue(view.itemCount);
      cursor2.setLastItem(view.lastItem);
      currentIndex = view.counter;
      dirty = view.tempFlag;
      baseSpacing = view.bufferedCount;
      overflowed = view.lockedFlag;
      pendingItems = view.selectionHandles;
      pendingIndex = view.rangeStart;
      cursor2.setLimitIndex(view.rangeEnd);
      cursor2.setLimitNode(view.selectedItem);
      allowSplit = view.pickable;
      maxOffset = view.savedPos1;
      breakLimit = view.savedPos2;
      cursor2.setCurrentAnchor(view.pendingItem);
      cursor2.restorePending = false;
    }

    Anchor current;
    if ((current = cursor2.getCurrentAnchor()) != null) {
      this.layoutNode(current, maxOffset, breakLimit);
      if (canBreakAt(model, cursor2)) {
        ((PageLayoutView)this.cursor).fireItemChanged(model, current, 0, forward);
      } else {
        if ((forward && !cursor2.atEnd()) || (!forward && !cursor2.atStart())) {
          Anchor nextAnchor;
          // The neighbour from getPrevious is reused with baseRun unless isJoinable holds.
          // Otherwise a new anchor with index + 1 replaces current, placed nodeGap below it with
          // the same size.
          if ((nextAnchor = (Anchor) current.getPrevious()) != null && !this.isJoinable(current, nextAnchor)) {
            nextAnchor.setBaseRun(this.baseRun);
          } else {
            nextAnchor = (Anchor)DrawObjectFactory.createFromType(this.baseRun, this.cursor.getFlags(), null);
            nextAnchor.setIndex(current.getIndex() + 1);
            this.cursor.replace(current, nextAnchor);
            nextAnchor.setLocation(current.getX(), current.getY() + current.getHeight() + SpacingConstants.GlyphSpacing.nodeGap);
            nextAnchor.setSize(current.getWidth(), current.getHeight());
            if (this.cursor.getFlags() == 7 && !((PageLayoutView)this.cursor).needsLayout) {
              nextAnchor.setOverflow(true);
              Document2 document;
              if (!(document = this.model.getOwner().getDocument()).getController().getState().isLocked()) {
                // This action is skipped while the controller state is locked.
                document.getController().performAction(3857, document, null);
              }
            }
          }

          cursor2.setCurrentAnchor(nextAnchor);
          nextAnchor.setChanged(true);
          ((PageLayoutView) this.cursor).fireItemChanged(this.model, current, 0, forward);
        } else {
          // With nothing left the current anchor is cleared. An empty anchor other than the
          // container reference removes itself; otherwise the one from getPrevious is removed.
          cursor2.setCurrentAnchor(null);
          if (current.getFirst() == null && current != cursor.getContainerRef()) {
            Anchor previous = (Anchor) current.getNext();
            ((PageLayoutView)cursor).removeItem(current);
            ((PageLayoutView)cursor).fireItemChanged(model, previous, 1, forward);
          } else {
            ((PageLayoutView)cursor).removeItem(current.getPrevious());
            ((PageLayoutView)this.cursor).fireItemChanged(model, current, 1, forward);
          }
        }
      }
    }

    // Returns the anchor that was laid out, or null when cursor2 had none.
    return current;
  }

  /**
   * Returns the largest difference between the spacing at the first filled child and the spacing
   * at the last filled child, the last leading item and the last trailing item. It covers every
   * node that shares node's anchor run, or only node when flag is set.
   */
  private float maxSpacing(LayoutNode node, int mode, boolean flag) {
    float maxGap = 0.0F;
    LayoutNode current = node;
    for (TextRun run = node.getAnchorInfo(); current != null && current.getAnchorInfo() == run; current = current.getPrevious()) {
      float startEdge = 0.0F;
      float endEdge = 0.0F;
      LayoutNode child = current.getFirst();
      for (; child != null; child = child.getPrevious()) {
        if (child.isFilled()) {
          break;
        }
      }
      if (child != null) {
        // The mode picks the spacing form used for each edge. Example with mode 2: start after 3,
        // end after 3 plus before 2, so the gap is 2.
        if (mode == 0) {
          startEdge = child.getSpacingAfter((byte) 1);
        } else if (mode == 1) {
          startEdge = child.getSpacingAfter((byte) 0) + child.getSpacingBefore((byte) 0);
        } else {
          startEdge = child.getSpacingAfter((byte) 0);
        }
      }

      // Go to the last child, then back to the last filled one.
      for (; child != null; child = child.getPrevious()) {
        if (child.getPrevious() == null) {
          for (; child != null; child = child.getNext()) {
            if (child.isFilled()) {
              break;
            }
          }
          break;
        }
      }
      if (child != null) {
        if (mode == 0) {
          endEdge = child.getSpacingAfter((byte) 1) + child.getSpacingBefore((byte) 1);
        } else if (mode == 1) {
          endEdge = child.getSpacingAfter((byte) 0);
        } else {
          endEdge = child.getSpacingAfter((byte) 0) + child.getSpacingBefore((byte) 0);
        }
      }

      if (Math.abs(endEdge - startEdge) > maxGap) {
        maxGap = Math.abs(endEdge - startEdge);
      }

      child = ((LayoutBox) current).getLeadingItems();
      // When a chain is absent endEdge keeps its previous value, and the comparison below changes
      // nothing.
      while (child != null) {
        if (child.getPrevious() != null) {
          child = child.getPrevious();
        } else {
          if (mode == 0) {
            endEdge = child.getSpacingAfter((byte) 1) + child.getSpacingBefore((byte) 1);
          } else if (mode == 1) {
            endEdge = child.getSpacingAfter((byte) 0);
          } else {
            endEdge = child.getSpacingAfter((byte) 0) + child.getSpacingBefore((byte) 0);
          }
          break;
        }
      }

      if (Math.abs(endEdge - startEdge) > maxGap) {
        maxGap = Math.abs(endEdge - startEdge);
      }

      child = ((LayoutBox) current).getTrailingItems();
      while (child != null) {
        if (child.getPrevious() != null) {
          child = child.getPrevious();
        } else {
          if (mode == 0) {
            endEdge = child.getSpacingAfter((byte) 1) + child.getSpacingBefore((byte) 1);
          } else if (mode == 1) {
            endEdge = child.getSpacingAfter((byte) 0);
          } else {
            endEdge = child.getSpacingAfter((byte) 0) + child.getSpacingBefore((byte) 0);
          }
          break;
        }
      }

      if (Math.abs(endEdge - startEdge) > maxGap) {
        maxGap = Math.abs(endEdge - startEdge);
      }

      if (flag) {
        break;
      }
    }

    return maxGap;
  }


  /**
   * Spreads extraSpace over the filled children of box and its leading and trailing chains, and
   * moves the items that fall inside each node. There is one slot per filled child plus getOrder()
   * of each leading and trailing node.
   */
  private int distributeNodes(ItemNode[] items, int startIdx, float extraSpace, LayoutBox box, int align, boolean betweenOnly) {
    float space = extraSpace;
    int count = 0;
    LayoutNode node = box.getFirstChild();
    for (; node != null; node = node.getPrevious()) {
      if (node.isFilled()) {
        count++;
      }
    }

    boolean trailingFirst = false;
    LayoutNode leading;
    if ((node = box.getTrailingItems()) != null) {
      trailingFirst = true;
    }
    for (; node != null; node = node.getPrevious()) {
      count += node.getOrder();
    }

    // Trailing items are shifted first unless the leading ones come first along the axis. For
    // align 0 that means smaller y, for align 1 larger x, and for align 2 smaller x.
    if (((leading = box.getLeadingItems()) != null) && (trailingFirst)) {
      if (align == 0 && leading.getY() < box.getTrailingItems().getY()) {
        trailingFirst = false;
      }

      if (align == 1 && leading.getX() > box.getTrailingItems().getX()) {
        trailingFirst = false;
      }

      if (align == 2 && leading.getX() < box.getTrailingItems().getX()) {
        trailingFirst = false;
      }
    }

    for (; leading != null; leading = leading.getPrevious()) {
      count += leading.getOrder();
    }

    // When there is no positive space (NaN included) or no slot, nothing moves and startIdx comes
    // back unchanged.
    if (!(space > 0.0F) || count <= 0) {return startIdx;}

    // Example: 12 units over 4 slots gives a step of 3 when betweenOnly is false and 12/(4-1) = 4
    // when it is true. With betweenOnly and a single slot the step is 0, so nothing moves.
    float step = betweenOnly ? (count > 1 ? space / (count - 1) : 0.0F) : space / count;
    // A step under one unit is dropped rather than spread as fractions.
    if (step < 1.0d) {return startIdx;}

    ItemNode nodeItem = null;
    long nextOffset = items == null ? -1L : (startIdx < items.length ? items[startIdx].getStartOffset(this.model) : -1L);


    for (node = box.getFirstChild(); node != null; node = node.getPrevious()) {
      if (node.isFilled()) {
        break;
      }
    }

    // The first filled child never moves; shifting starts with the node after it at slot 1. With
    // betweenOnly, step 4 and four slots, the shifts are 0, 4, 8 and 12, so the last slot takes
    // all of the extra space.
    if (node != null) {
      node = node.getPrevious();
    }

    int slot = 1;
    // Align 0 shifts along y, align 1 shifts left along x, any other align shifts right along x.
    if (align == 0) {
      for (; node != null; node = node.getPrevious()) {
        long nodeStart;
        long nodeEnd;
        if (items != null) {
          nodeStart = node.getStartOffset(this.model);
          nodeEnd = node.getEndOffset(this.model);
          // Items must be in ascending start-offset order. Items that start before the current
          // node are passed over and never moved. Items inside [nodeStart, nodeEnd) get the node's
          // shift. The first item past the node ends the scan, so the next node can claim it.
          while (startIdx < items.length) {
            if (nextOffset < nodeStart) {
              startIdx++;
              nextOffset = startIdx < items.length ? items[startIdx].getStartOffset(this.model) : -1L;
            } else {
              if (nextOffset < nodeStart || nextOffset >= nodeEnd) {
                break;
              }

              nodeItem = items[startIdx];
              Point2D oldPos;
              if ((oldPos = nodeItem.getPosition()) == null) {
                oldPos = new Point2D.Double();
              }

              Point2D newPos = new Point2D.Double();
              newPos.setLocation(oldPos.getX(), oldPos.getY() + step * slot);
              nodeItem.setAdjusting(true);
              nodeItem.setPosition(newPos);
              nodeItem.setAdjusting(false);
              startIdx++;
              nextOffset = startIdx < items.length ? items[startIdx].getStartOffset(this.model) : -1L;
            }
          }
        }

        // An unfilled node stays put but still uses up a slot, so later nodes keep its gap.
        if (node.isFilled()) {
          node.setRight(node.getY() + step * slot);
          slot++;
        } else {
          slot++;
        }
      }

      node = trailingFirst ? box.getTrailingItems() : box.getLeadingItems();
      LayoutNode child;
      for (; node != null; node = node.getPrevious()) {
        node.setRight(node.getY() + step * slot);
        // The node grows by one step per order it occupies and the slot jumps by that order, so
        // the next node clears it. Children after the first move by step, 2*step, and so on.
        node.setTop(node.getHeight() + step * node.getOrder());
        slot += node.getOrder();
        child = node.getFirst();
        if (child != null) {
          child = child.getPrevious();
        }

        for (int childSlot = 1; child != null; child = child.getPrevious()) {
          child.setRight(child.getY() + step * childSlot++);
        }
      }

      node = trailingFirst ? box.getLeadingItems() : box.getTrailingItems();
      for (; node != null; node = node.getPrevious()) {
        node.setRight(node.getY() + step * slot);
        node.setTop(node.getHeight() + step * node.getOrder());
        slot += node.getOrder();
        child = node.getFirst();
        if (child != null) {
          child = child.getPrevious();
        }

        for (int childSlot = 1; child != null; child = child.getPrevious()) {
          child.setRight(child.getY() + step * childSlot++);
        }
      }

      // Returns the index of the first item not yet handled, so it can be passed on for the next
      // box.
      return startIdx;
    }

    if (align == 1) {
      for (; node != null; node = node.getPrevious()) {
        long nodeStart;
        long nodeEnd;
        if (items != null) {
          nodeStart = node.getStartOffset(this.model);
          nodeEnd = node.getEndOffset(this.model);
          while (startIdx < items.length) {
            if (nextOffset < nodeStart) {
              startIdx++;
              nextOffset = startIdx < items.length ? items[startIdx].getStartOffset(this.model) : -1L;
            } else {
              if (nextOffset < nodeStart || nextOffset >= nodeEnd) {
                break;
              }

              nodeItem = items[startIdx];
              // Items of kind 49 with layout type 6 keep their position but still advance
              // startIdx.
              if (nodeItem.getKind() != 49 || nodeItem.getDescriptor().getLayoutType() != 6) {
                Point2D oldPos;
                if ((oldPos = nodeItem.getPosition()) == null) {
                  oldPos = new Point2D.Double();
                }

                Point2D newPos = new Point2D.Double();
                newPos.setLocation(oldPos.getX() - step * slot, oldPos.getY());
                nodeItem.setPosition(newPos);
              }

              startIdx++;
              nextOffset = startIdx < items.length ? items[startIdx].getStartOffset(this.model) : -1L;
            }
          }
        }

        if (node.isFilled()) {
          node.setLeft(node.getX() - step * slot);
          slot++;
        } else {
          slot++;
        }
      }

      node = trailingFirst ? box.getTrailingItems() : box.getLeadingItems();
      LayoutNode child;
      for (; node != null; node = node.getPrevious()) {
        // A node that covers several orders widens by one step per extra order. Example: order 3
        // and step 2 give a shift of 4. The node moves left by 2*slot+4, its width grows by 4, and
        // its children move by +4, +2 and 0.
        float extraRows = node.getOrder() - 1;
        float shift = extraRows > 0.0F ? step * extraRows : 0.0F;
        node.setLeft(node.getX() - step * slot - shift);
        node.setBottom(node.getWidth() + shift);
        slot += node.getOrder();
        child = node.getFirst();
        for (int childSlot = 0; child != null; child = child.getPrevious()) {
          child.setLeft(child.getX() + shift - step * childSlot++);
        }
      }

      node = trailingFirst ? box.getLeadingItems() : box.getTrailingItems();
      for (; node != null; node = node.getPrevious()) {
        float extraRows = node.getOrder() - 1;
        float shift = extraRows > 0.0F ? step * extraRows : 0.0F;
        node.setLeft(node.getX() - step * slot - shift);
        node.setBottom(node.getWidth() + shift);
        slot += node.getOrder();
        child = node.getFirst();
        for (int childSlot = 0; child != null; child = child.getPrevious()) {
          child.setLeft(child.getX() + shift - step * childSlot++);
        }
      }

      return startIdx;
    }

    for (; node != null; node = node.getPrevious()) {
      long nodeStart;
      long nodeEnd;
      if (items != null) {
        nodeStart = node.getStartOffset(this.model);
        nodeEnd = node.getEndOffset(this.model);
        while (startIdx < items.length) {
          if (nextOffset < nodeStart) {
            startIdx++;
            nextOffset = startIdx < items.length ? this.model.getOffsetOfPosition(items[startIdx].getDescriptor().getPositionID()) : -1L;
          } else {
            if (nextOffset < nodeStart || nextOffset >= nodeEnd) {
              break;
            }

            nodeItem = items[startIdx];
            if (nodeItem.getKind() != 49 || nodeItem.getDescriptor().getLayoutType() != 6) {
              Point2D oldPos;
              if ((oldPos = nodeItem.getPosition()) == null) {
                oldPos = new Point2D.Double();
              }

              Point2D newPos = new Point2D.Double();
              nodeItem.setAdjusting(true);
              newPos.setLocation(oldPos.getX() + step * slot++, oldPos.getY());
              nodeItem.setPosition(newPos);
              nodeItem.setAdjusting(false);
            }

            startIdx++;
            nextOffset = startIdx < items.length ? items[startIdx].getStartOffset(this.model) : -1L;
          }
        }
      }

      if (node.isFilled()) {
        node.setLeft(node.getX() + step * slot);
        slot++;
      } else {
        slot++;
      }
    }

    node = trailingFirst ? box.getTrailingItems() : box.getLeadingItems();
    for (; node != null; node = node.getPrevious()) {
      node.setLeft(node.getX() + step * slot);
      node.setBottom(node.getWidth() + step * node.getOrder());
      slot += node.getOrder();
      LayoutNode child = node.getFirst();
      if (child != null) {
        child = child.getPrevious();
      }

      for (int childSlot = 1; child != null; child = child.getPrevious()) {
        child.setLeft(child.getX() + step * childSlot++);
      }
    }

    node = trailingFirst ? box.getLeadingItems() : box.getTrailingItems();
    for (; node != null; node = node.getPrevious()) {
      node.setLeft(node.getX() + step * slot);
      node.setBottom(node.getWidth() + step * node.getOrder());
      slot += node.getOrder();
      LayoutNode child = node.getFirst();
      if (child != null) {
        child = child.getPrevious();
      }

      for (int childSlot = 1; child != null; child = child.getPrevious()) {
        child.setLeft(child.getX() + step * childSlot++);
      }
    }

    return startIdx;
  }
}
