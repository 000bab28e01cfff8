package app.table.edit;

import emo.ebeans.UIConstants;

import app.doc.util.TextEditor;
import app.doc.attrs.FontAttr;
import app.attrs.FtRangeAttr;
import app.commands.PropertyChangeAction;
import app.sheet.edit4.RangeEditor;
import app.sheet.edit4.TableObject;
import app.layout.flow.ContainerBox;
import app.style2.ViewRefresher;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.LayoutUtils;
import app.text.layout3.FlowItem;
import app.text.layout3.Anchor;
import app.text.field.link.LinkRemover;
import app.api.model.node.LayoutNode;
import app.api.model.node.Bounds;
import app.api.model.doc.DocumentModel;
import app.api.model.smart.JalsaLioData;
import app.layout.page.ShapeNode;
import app.layout.page.ObjectStyle;
import app.border2.CursorFinder;
import app.props.ColorScheme;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * Computes from a drag rectangle over laid-out text which wrap result applies (0, 1 or 2) and
 * records the covered text range in stamp and endPos.
 */
public class BorderShadingHelper {
  private final static byte FLAG_NONE = 0;
  private final static byte WRAP_RIGHT = 1;
  private final static byte FLAG_SIDE_MARK = 2;

  private long stamp;
  private long endPos;
  private LayoutNode currentShape;

  private Color lineColor;
  private int borderStyle;
  private ColorScheme borderStyle2;
  private float lineWidth;
  private int borderKind;
  private AttrOps context;
  private TextEditor document;

  public BorderShadingHelper(AttrOps ctx) {
    this.context = ctx;
    this.document = ctx.getEditor();
  }

  /**
   * Fires the event first, then revalidates the view, then moves the caret, so the caret is placed
   * against the new layout.
   */
  private void refresh() {
    document.getEventManager().fireEvent(document, 999);
    document.revalidateView();
    document.refreshCaret();
  }

  private void invalidate() {
    document.getEventManager().fireStateChange(document, 13);
  }

  private void releaseShape(ShapeNode shape) {
    RangeEditor.refreshStructure(shape);
  }

  /**
   * Action type 14 reads the shading values, including the style and brush; any other action reads
   * only the line values and leaves borderStyle and borderStyle2 as they were.
   */
  private void loadStyles() {
    if (document.getActionType() == 14) {
      lineColor = getShadingColor();
      borderStyle = getShadingStyle();
      borderStyle2 = getShadingBrush();
      lineWidth = getShadingWidth();
      borderKind = getShadingPattern();

    } else {
      lineColor = getLineColor();
      lineWidth = getLineWidth();
      borderKind = getLineStyle();
    }
    // A kind of -1 is stored as -2, so -1 never remains in borderKind after loading.
    borderKind = borderKind == -1 ? -2 : borderKind;

  }

  /**
   * Height of one line in the UI font; computeWrap uses it to tell whether a drag reaches more
   * than a line below a node.
   */
  public float getLineHeight() {
    return document.getFontMetrics(UIConstants.FONT).getHeight();
  }


  // pos 是否正好位于某个链接的起点或终点
  private boolean containsPosition(TextEditor _met, DocumentModel doc, long pos) {
    FlowItem[] links = LinkRemover.getLinks(_met);
    if (links == null || links.length <= 0) return false;

    for (int idx = 0, count = links.length; idx < count; ++idx) {
      long startOff = links[idx].getStartOffset(doc);
      long endOff = links[idx].getEndOffset(doc);
      if (pos == startOff || pos == endOff) return true;
    }
    return false;
  }


  private void setRangeStart(long start) {
    this.stamp = start;
  }

  private void setRangeEnd(long end) {
    this.endPos = end;
  }

  // 判断拖动区域对应的包裹类型
  private byte hitTest(long pos, Bounds b1) {
    float x = b1.x;
    float y = b1.y;
    float w = b1.width;
    float ht = b1.height;
    Bounds b = null;
    LayoutNode node = LayoutUtils.findNode(document, pos, false);
    if (node == null) {
      return BorderShadingHelper.WRAP_RIGHT;
    }
    // Direction 1 re-probes at the rectangle's top-right corner and direction 0 at its bottom-left
    // corner. Direction 2 keeps the original position and sets rightFlag.
    short type = node.getTextDirection();
    int rightFlag = type == 2 ? 1 : 0;
    if (type == 1) {
      pos = context.getPositionAt(x + w, y);
      node = LayoutUtils.findNode(document, pos, false);
      if (node == null) {
        return WRAP_RIGHT;
      }
    } else if (type == 0) {
      pos = document.getPositionAt(x, y + ht);
      node = LayoutUtils.findNode(document, pos, false);
      if (node == null) {
        return WRAP_RIGHT;
      }
    }
    b = DrawObjectFactory.defaultInstance();
    b = context.getNodeBounds(node, x, y, b);


    // Node type 4 that overlaps the drag rectangle is handled against its container box;
    // everything else goes through the plain coordinate conversion further down.
    if (node.getNodeType() == 4 && b.intersects(b1)) {
      LayoutNode containerBox = context.findContainer(document, pos, x, y);
      if (null == containerBox) {
        return 0;
      }
      LayoutNode para = CursorFinder.findBox(containerBox, pos, false);
      if (null == para) {
        return 0;
      }
      if (((ContainerBox) para).isCellEditing()) {
        return 0;
      }

      // Converts x and y from page space into the container's space by subtracting every ancestor
      // offset up to the first Anchor. If the chain ends without an Anchor, the page node's offset
      // is also subtracted.
      LayoutNode scaledBox = containerBox.getParent();
      while (scaledBox != null) {
        x -= scaledBox.getX();
        y -= scaledBox.getY();
        if (scaledBox instanceof Anchor) {
          break;
        }
        scaledBox = scaledBox.getParent();
        if (scaledBox == null) {
          scaledBox = LayoutUtils.findPageNode(document, b1.x, b1.y);
          if (scaledBox != null) {
            x -= scaledBox.getX();
            y -= scaledBox.getY();
          }
        }
      }


      // A y in (0, 1], such as 0.6, is snapped to 0 so sub-pixel drift at the top edge counts as
      // starting on the edge.
      if (y <= 1 && y > 0) {
        y = 0;
      }

      // With rightFlag set, a rectangle that spans the container's full width and height is passed
      // to computeWrap in container-relative coordinates. If it only runs past the bottom, 1 is
      // returned.
      if (rightFlag != 0) {
        if (containerBox.getX() >= x && containerBox.getX() + containerBox.getWidth() <= x + w) {

          if (y <= containerBox.getY() && y + ht > containerBox.getY() + containerBox.getHeight()) {
            return computeWrap(containerBox, pos, x - containerBox.getX(),
                y - containerBox.getY(), w, ht);

          }

        }
        if (y > containerBox.getY()) {
          if (y + ht > containerBox.getY() + containerBox.getHeight()) return 1;
        }
      } else {
        if (containerBox.getY() >= y && containerBox.getY() + containerBox.getHeight() <= y + ht) {
          if (x <= containerBox.getX()) if (x + w > containerBox.getX() + containerBox.getWidth()) return computeWrap(
              containerBox, pos, x - containerBox.getX(), y - containerBox.getY(), w, ht);
        }
      }


      // Finds the first child of type 3 and, within that run, the sibling holding pos. Its offsets
      // are subtracted up to the container so computeWrap gets node-relative coordinates.
      LayoutNode tmp = para.getFirstChild();
      while (tmp != null) {
        if (tmp.getNodeType() == 3) {
          for (LayoutNode node2 = tmp; node2 != null; node2 = node2.getNext()) {
            if (node2.contains(pos, false)) {
              float tmpx = x - node2.getX();
              float tmpy = y - node2.getY();
              LayoutNode node3 = node2.getParent();

              while (node3 != null) {
                tmpx -= node3.getX();
                tmpy -= node3.getY();
                if (node3 == containerBox) break;
                node3 = node3.getParent();
              }
              return computeWrap(node2, pos, tmpx, tmpy, w, ht);
            }
          }
          break;
        }
        tmp = tmp.getNext();
      }


      // Fallback when no type-3 child holds pos: 1 unless the rectangle runs past the container's
      // far edge.
      if (rightFlag != 0) {
        if (y + ht > containerBox.getY() + containerBox.getHeight()) {
          return computeWrap(para.getFirstChild(), pos, x, y, w, ht);
        } else return 1;
      } else {
        if (x + ht > containerBox.getX() + containerBox.getWidth()) {
          return computeWrap(para.getFirstChild(), pos, x, y, w, ht);
        } else return 1;
      }
    } else {
      if (node.getNodeType() == 4) {
        LayoutNode para = CursorFinder.findBox(node, pos, false);
        if (para != null) {
          if (((ContainerBox) para).isCellEditing()) {
            return 0;
          }
        }
      }
      // Same page-to-local conversion as above. Page offsets are subtracted only when no Anchor
      // ancestor was found.
      LayoutNode tmpNode = node;
      LayoutNode next = tmpNode.getParent();
      float tx = x - tmpNode.getX();
      float ty = y - tmpNode.getY();
      while (next != null) {
        tx -= next.getX();
        ty -= next.getY();
        if (next instanceof Anchor) {
          break;
        }
        next = next.getParent();
      }

      if (next == null) {
        LayoutNode pageNode = LayoutUtils.findPageNode(document, b1.x, b1.y);
        if (pageNode != null) {
          tx -= pageNode.getX();
          ty -= pageNode.getY();
        }
      }
      x = tx;
      y = ty;
    }
    return computeWrap(node, pos, x, y, w, ht);
  }


  /**
   * Returns 2 when the rectangle fully covers nodes or children whose collected offsets satisfy
   * end > start, 1 for a partial or boundary hit, and 0 when no wrap applies. Sets currentShape
   * and, as a side effect, the range fields.
   */
  private byte computeWrap(LayoutNode node, long pos, float x, float y, float w, float h) {

    DocumentModel doc = document.getDocumentModel();
    LayoutNode brk = findFollowingBreak(node);
    boolean nextBreak = false;
    if (brk != null) {
      nextBreak = brk.getPrevious() == null && brk.getNext() == null;
    }

    // Shape kind 5 outside view mode 2 is measured against the active JalsaLio text box, so its
    // offset is removed first.
    byte _Wrap = context.getShapeKind(pos);
    if (_Wrap == 5 && document.getViewState().viewMode != 2) {
      JalsaLioData data = document.getActiveJalsaLio();
      if (data != null) {
        Rectangle2D r2d = data.getSolidObject().getTextSize();
        y = (float) (y - r2d.getY());
        x = (float) (x - r2d.getX());
      }
    }


    currentShape = node;

    final short nodeType = node.getTextDirection();
    boolean shape = false;

    if (nodeType == 0 || nodeType == 1) {
      shape = true;
    }


    // The last node in a line, unless pos sits on a link boundary, is decided here without the
    // range scan.
    if (node.getNext() == null && !containsPosition(document, doc, pos)) {
      if (nextBreak || node.getParent().getNodeType() == 29) {
        if (shape)
          return 0;
        // Values are taken from the shown constants. With a node 100 wide, a drag wider than 80
        // gives WRAP_RIGHT and a narrower one gives FLAG_NONE.
        boolean flag = overlapsAny(node, x + node.getX(), y + node.getY(), w, h, nodeType);
        if ((y - node.getHeight() > getLineHeight())
            || ((x <= 56 && x < node.getContainer().getWidth())
            && node.getParent().getNodeType() != 29 && (y > 0) && !flag)) {
          if (w > 0.8 * node.getWidth()) {
            return BorderShadingHelper.WRAP_RIGHT;
          }
          return FLAG_NONE;
        } else if (y > 0 && x > node.getX() && (w > 0.8 * node.getWidth() || x + w < node.getWidth())) {
          return BorderShadingHelper.WRAP_RIGHT;
        }
      } else {
        return 0;
      }
    }


    // From here on, x and y are in the node's parent space, so they can be compared with sibling
    // positions.
    x += node.getX();
    y += node.getY();
    float x2 = x + w;
    float y2 = y + h;

    long start = -1L, end = -1L;
    boolean flag = false;
    boolean overlap = overlapsAny(node, x, y, w, h, nodeType);

    // Each case scans siblings along the flow axis of its text direction and grows the covered
    // range while nodes stay fully inside the rectangle. The first partial hit returns 1.
    switch (nodeType) {
      case 0: {
        do {
          final float nx = node.getX();
          final float nw = node.getWidth();
          final float ny = node.getY();
          final float nh = node.getHeight();

          // A line-break character is passed as WRAP_RIGHT once the rectangle reaches past the
          // node's right edge.
          if (isLineBreakChar(node, doc) && x2 >= nx + nw) return WRAP_RIGHT;


          if (!overlap) {
            if (node instanceof FlowItem || node.getNodeType() == 4) {
              return 1;
            }
            return 0;
          }
          if (node instanceof FlowItem || node.getNodeType() == 4) {
            if (x <= nx && x2 >= nx + nw && y <= ny && y2 >= ny + nh) {
              if (!flag) {
                start = node.getStartOffset(doc);
                setRangeStart(start);
                flag = true;
              }
              if (flag == true) {
                end = node.getEndOffset(doc);
                // For whole leaf nodes the stored end excludes the last offset. In case 2 the full
                // end offset is kept.
                setRangeEnd(end - 1);
              }

            } else {
              return 1;
            }
          } else {
            LayoutNode child = node.getFirstChild();
            while (child != null) {
              float cx = node.getX() + child.getX();
              float cw = child.getWidth();
              // A child counts as the range start once the rectangle's left edge is at or before
              // the child's horizontal midpoint. The flag and start test make sure only the first
              // such child is taken.
              if (x <= cx + cw / 2 && flag == false && start == -1L) {
                start = child.getStartOffset(doc);
                setRangeStart(start);
                flag = true;
              }

              if (x2 <= cx + cw) {
                break;
              }
              if (flag == true) {
                end = child.getEndOffset(doc);
                setRangeEnd(end);
              }
              child = child.getNext();
              // On the last node of the line, the end is pulled back by one after each child, so
              // the range does not include the closing position.
              if (node.getNext() == null && flag == true) {
                end = end - 1;
                setRangeEnd(end);
              }
            }

          }


          node = node.getNext();
          // Only one unlaid sibling is skipped here. Case 2 skips all of them.
          if (node != null && !node.isLaidOut()) {
            node = node.getNext();
          }

        } while (node != null && x2 > node.getX());

        break;
      }

      case 1: {
        do {

          if (isLineBreakChar(node, doc)) return WRAP_RIGHT;

          final float nx = node.getX();
          final float nw = node.getWidth();

          if (y <= node.getY() && overlap) {
            if (node instanceof FlowItem || node.getNodeType() == 4) {
              if (x <= nx && x2 >= nx + nw) {
                if (!flag) {
                  start = node.getStartOffset(doc);
                  setRangeStart(start);
                  flag = true;
                }
                if (flag == true) {
                  end = node.getEndOffset(doc);
                  setRangeEnd(end - 1);
                }

              } else {
                return 1;
              }

            } else {
              LayoutNode child = node.getFirstChild();
              while (child != null) {
                float cx = node.getX() + child.getX();
                float cw = child.getWidth();

                if (x <= cx + cw / 2 && flag == false && start == -1L) {
                  start = child.getStartOffset(doc);


                  setRangeStart(start);

                  flag = true;
                }
                if (x > cx) {
                  break;
                }
                if (flag == true) {
                  end = child.getEndOffset(doc);
                  setRangeEnd(end);
                }
                child = child.getNext();
                if (node.getNext() == null && flag == true) {
                  end = end - 1;
                  setRangeEnd(end);
                }
              }

            }

            node = node.getNext();
          } else {
            if (node instanceof FlowItem || node.getNodeType() == 4) {
              return 1;
            }
            return 0;
          }

          if (node != null && !node.isLaidOut()) {
            float nx2 = node.getX();
            float ny2 = node.getY();
            float nw2 = node.getWidth();
            float nh2 = node.getHeight();

            // An unlaid sibling is skipped only when its box lies fully inside the rectangle;
            // otherwise the scan stops.
            if (nx2 >= x && ny2 >= y && nx2 + nw2 <= x2 && ny2 + nh2 <= y2) node = node.getNext();
            else break;
          }

        } while (node != null && x < node.getX());

        break;
      }

      case 2: {

        do {
          if (isLineBreakChar(node, doc)) {
            if (y2 >= y + node.getY() + node.getHeight()) return 1;
          }

          final float ny2 = node.getY(), nh = node.getHeight();


          if (overlap == true) {
            if (node instanceof FlowItem || node.getNodeType() == 4) {
              if (y <= ny2 && y2 >= ny2 + nh) {
                if (!flag) {
                  start = node.getStartOffset(doc);
                  setRangeStart(start);
                  flag = true;
                }
                if (flag == true) {
                  end = node.getEndOffset(doc);
                  setRangeEnd(end);
                }

              } else {
                return 1;
              }
            }
            // 针对 row 或cell 将子节点如参
            else {
              LayoutNode child = node.getFirstChild();
              while (child != null) {
                float cy = node.getY() + child.getY();
                float ch = child.getHeight();
                if (y <= cy + ch / 2 && flag == false && start == -1L) {
                  currentShape = node;
                  start = child.getStartOffset(doc);
                  setRangeStart(start);
                  flag = true;
                }
                if (y2 > cy + ch) {
                } else {
                  break;
                }
                if (flag == true) {
                  end = child.getEndOffset(doc);
                  setRangeEnd(end);
                }

                child = child.getNext();
                if (node.getNext() == null && flag == true && child == null) {
                  end = end - 1;
                  setRangeEnd(end);
                }
              }
            }
          } else {
            // A rectangle that touches or crosses either side edge of the node cannot give
            // WRAP_RIGHT below.
            int breakFlag = 1;

            if (x <= node.getX() || x + w >= node.getX() + node.getWidth()) {
              breakFlag = 0;
            }

            if (node instanceof FlowItem || node.getNodeType() == 4) {
              float y22 = node.getY(), y3 = node.getHeight();

              // A y inside the space before or after a paragraph gives 1. A y inside the text body
              // gives 0.
              if (y >= y22 - node.getSpaceBefore() && y <= y22 || y >= y22 + y3
                  && y <= y22 + y3 + node.getSpaceAfter()) {
                return 1;
              }

              if (y > y22 && y < y22 + y3) {
                return 0;
              }

              return 1;

            }

            if (x > 0 && x < node.getWidth()) {
              LayoutNode child = node.getFirstChild();
              while (child != null) {
                float cy = node.getY() + child.getY();
                float ch = child.getHeight();
                if (y >= cy - child.getSpaceBefore() && y <= cy || y >= cy + ch && y <= cy + ch + child.getSpaceAfter()) {
                  return breakFlag != 0 ? WRAP_RIGHT : FLAG_NONE;
                }
                if (y > cy && y < cy + ch) {
                  return 0;
                }
                child = child.getNext();
              }

            } else {
              return 0;
            }
          }

          node = node.getNext();
          while (node != null && !node.isLaidOut()) {
            node = node.getNext();
          }

        } while (node != null && y2 > node.getY());


      }
    }

    // Needs both ends set and a non-empty span. A single offset, where end equals start, gives 1.
    if (start != -1 && end != -1 && end > start) {
      return 2;
    }
    return 1;
  }

  /**
   * Returns the nearest ancestor of type 5. The node itself is never tested.
   */
  private LayoutNode findFollowingBreak(LayoutNode node) {
    if (node != null) {
      LayoutNode p = node.getParent();
      while (p != null) {
        if (p.getNodeType() == 5) {
          return p;
        }
        p = p.getParent();
      }
    } else {
      return null;
    }
    return null;
  }

  private boolean isLineBreakChar(LayoutNode node, DocumentModel dmodel) {
    // Tests only the first character at the node's start offset against the listed control
    // characters.
    char c = dmodel.getText(node.getStartOffset(dmodel), 1).charAt(0);
    if (c == '\13' || c == '\f' || c == '\16' || c == 15) return true;
    return false;
  }


  /**
   * @param node   单个布局的节点
   * @param toType 布局的类型
   * @return 当前类型的布局是否覆盖在自动或文字上
   */
  private boolean overlapsAny(LayoutNode node, float x, float y, float w, float h, short toType) {
    boolean r = false;


    while (node != null) {

      float x3 = node.getX(), y3 = node.getY(), w3 = node.getWidth(), h3 = node.getHeight();


      if (node instanceof FlowItem || node.getNodeType() == 4) {
        if (toType == 0) {
          if (x <= x3 && x + w > x3) {
            if (y <= y3 && y + h >= y3 + h3) {
              r = true;
            } else {
              r = false;
              break;
            }
          } else {
            break;
          }
        } else if (toType == 1) {
          if (x < x3 && x + w > x3 + w3) {
            if (y <= y3 && y + h >= y3 + h3) {
              r = true;
            } else {
              r = false;
              break;
            }
          } else {
            break;
          }
        } else {
          if (y <= y3 && y + h >= y3 + h3) {
            if (x <= x3 && x + w >= x3 + w3) {
              r = true;
            } else {
              r = false;
              break;
            }
          } else {
            break;
          }
        }

      } else {
        LayoutNode child = node.getFirstChild();
        if (toType == 0) {
          while (child != null) {
            x3 = node.getX() + child.getX();
            y3 = node.getY() + child.getY();
            w3 = child.getWidth();
            h3 = child.getHeight();
            // A child counts as covered from its horizontal midpoint on. For example, a child at
            // 10 with width 20 is hit when x is at most 20.
            if (x <= x3 + w3 / 2 && x + w > x3) {
              if (y <= y3 && y + h >= y3 + h3) {
                r = true;
              } else {
                r = false;
                return r;
              }
            } else {
              if (x3 + w3 > x + w) {
                break;
              }
            }
            child = child.getNext();
          }
        } else if (toType == 1) {
          while (child != null) {
            x3 = node.getX() + child.getX();
            y3 = node.getY() + child.getY();
            w3 = child.getWidth();
            h3 = child.getHeight();
            if (x <= x3 + w3 / 2 && x + w > x3 + w3) {
              if (y <= y3 && y + h >= y3 + h3) {
                r = true;
              } else {
                r = false;
                return r;
              }
            } else {
              if (x3 + w3 > x + w) {
                break;
              }
            }
            child = child.getNext();
          }

        } else {
          while (child != null) {
            x3 = node.getX() + child.getX();
            y3 = node.getY() + child.getY();
            w3 = child.getWidth();
            h3 = child.getHeight();
            if (y <= y3 + h3 / 2 && y + h >= y3 + h3) {
              if (x <= x3 && x + w >= x3 + w3) {
                r = true;
              } else {
                r = false;
                return r;
              }
            } else {
              if (y3 + h3 > y + h) {
                break;
              }
            }
            child = child.getNext();
          }

        }
      }
      node = node.getNext();
    }
    return r;
  }


  /**
   * Positions the shape absolutely at (x, y) relative to its anchor page, or at the raw
   * coordinates if no anchor page is found. It also resets alignment, margins and wrap.
   */
  private void applyPosition(ShapeNode shape, float x, float y, boolean overlap) {
    if (shape == null) return;

    ObjectStyle objstyle = shape.getObjectStyle();
    TableObject ftshape = (TableObject) shape;
    DocumentModel doc = document.getDocumentModel();

    if (!ftshape.isDeleted()) {
      objstyle.setChanged(true);
      objstyle.setOffsetX(0);
      FontAttr ftattr = new FontAttr();
      doc.getStyleManager().fillDefaultAttrs(ftattr, true);
      ((FtRangeAttr) shape.getAttributes()).applyAttributes(ftattr, doc.getAttrPool());

//更新View的Range、Flow的文字
      long start = shape.getStartOffset();
      // Reapplies the default font attributes and refreshes the shape's text range before the
      // position is changed.
      ViewRefresher.refreshRange(doc, start, shape.getEndOffset() - start);
    }

//x、y 所在的锚点页面区域
    Rectangle anchor = LayoutUtils.getAnchorPageBounds(x, y, null, document);

    // Each old value is recorded for undo only when tracking is on and the value actually changes,
    // so the undo history holds no edits that do nothing.
    boolean needtrack = doc.isUndoEnabled();
//	需要记录时，每个属性修改前先记录旧值以便撤销

    if (needtrack && ftshape.getHorAlignType() != (byte) -1)
      doc.addUndoEdit(new PropertyChangeAction(ftshape, Byte.valueOf(ftshape.getHorAlignType()), 16297));

    ftshape.setHorAlignType((byte) -1);

    if (needtrack
        && ftshape.getPageX() != x - ((anchor == null) ? 0 : anchor.x))
      doc
          .addUndoEdit(new PropertyChangeAction(ftshape,
              Float.valueOf(ftshape.getPageX()),
              100003));

    ftshape.setPageX(x - ((anchor == null) ? 0 : anchor.x));

    if (needtrack && ftshape.getHorAlignTo() != (byte) 2) doc
        .addUndoEdit(new PropertyChangeAction(ftshape, Byte.valueOf(ftshape.getHorAlignTo()), 16298));

    ftshape.setHorAlignTo((byte) 2);

//	垂直对齐方式、垂直参照对象、Y轴的位置、
    if (needtrack && ftshape.getVerAlignType() != (byte) -1) doc
        .addUndoEdit(new PropertyChangeAction(ftshape, Byte.valueOf(ftshape.getVerAlignType()), 16299));

    ftshape.setVerAlignType((byte) -1);

    if (needtrack
        && ftshape.getPageY() != y - ((anchor == null) ? 0 : anchor.y)) doc
        .addUndoEdit(new PropertyChangeAction(ftshape, Float.valueOf(ftshape.getPageY()), 100004));
    ftshape.setPageY(y - (anchor == null ? 0 : anchor.y));


    if (needtrack && ftshape.getVerAlignTo() != (byte) 2) doc
        .addUndoEdit(new PropertyChangeAction(ftshape, Byte.valueOf(ftshape.getVerAlignTo()), 16300));
    ftshape.setVerAlignTo((byte) 2);

//	上方文字区域、下方文字区域、左侧文字区域、右侧文字区域
    if (needtrack && ftshape.getLevelUp() != 0f) doc
        .addUndoEdit(new PropertyChangeAction(ftshape, Float.valueOf(ftshape.getLevelUp()), 16307));
    ftshape.setLevelUp(0f);

    if (needtrack && ftshape.getLevelDown() != 0f) doc
        .addUndoEdit(new PropertyChangeAction(ftshape, Float.valueOf(ftshape.getLevelDown()), 16308));
    ftshape.setLevelDown(0f);

    // Left and right text distance are set to 12 and top and bottom to 0.
    if (needtrack && ftshape.getLevelLeft() != 12f) doc
        .addUndoEdit(new PropertyChangeAction(ftshape, Float.valueOf(ftshape.getLevelLeft()), 16309));
    ftshape.setLevelLeft(12f);

    if (needtrack && ftshape.getLevelRight() != 12f) doc
        .addUndoEdit(new PropertyChangeAction(ftshape, Float.valueOf(ftshape.getLevelRight()), 16310));
    ftshape.setLevelRight(12f);

    // 与文字一起移动
    if (needtrack && !ftshape.isMovedByText()) doc
        .addUndoEdit(new PropertyChangeAction(ftshape, Boolean.valueOf(ftshape.isMovedByText()), 16301));
    ftshape.setMovedByText(true);

    if (needtrack && ftshape.isAllowOverlap() != overlap) doc
        .addUndoEdit(new PropertyChangeAction(ftshape, Boolean.valueOf(ftshape.isAllowOverlap()), 16303));
    ftshape.setAllowOverlap(overlap);

    if (needtrack && ftshape.getWrapTextType() != 0) doc.addUndoEdit(
        new PropertyChangeAction(ftshape, Byte.valueOf(ftshape.getWrapTextType()), 16306));
    ftshape.setWrapTextType((byte) 0);

    if (needtrack && ftshape.getLayoutType() != 0) doc
        .addUndoEdit(new PropertyChangeAction(ftshape, Byte.valueOf(ftshape.getLayoutType()), 16305));
    ftshape.setLayoutType((byte) 0);

    if (needtrack && ftshape.getCoordinateState() != 0) doc
        .addUndoEdit(new PropertyChangeAction(ftshape, Byte.valueOf(ftshape.getCoordinateState()), 100005));
    ftshape.setCoordinateState((byte) 0);

  }


}
