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
import app.geom.render.LayoutNode;
import app.geom.render.Bounds;
import app.doc.model.DocumentModel;
import app.jalsalio.JalsaLioData;
import app.layout.page.ShapeNode;
import app.layout.page.ObjectStyle;
import app.border2.CursorFinder;
import app.props.ColorScheme;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.MessageBox;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.common.defaults.Defaults;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.Searcher;
import app.doc.shape.BorderUtil;
import app.command.DocumentGuard;
import app.editor.input.LockedTextHelper;
import app.barcode.ShapeLayoutUtil;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.text.layout3.ItemBand;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import app.format2.CellStyle;
import app.layout.pagestate.PageStateExtended;
import app.layout.pagestate.TextFlowEditor;
import app.layout.page.PageLayout;
import app.layout.page.TextStyle;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.sheet.edit3.TableTextConverter;
import app.layout.flow.TextFrame;
import java.awt.Point;
import game.commonkit.DlgUtility;
import app.table.flow.FlowBox;
import app.text.layout3.LayoutElement;
import app.layout.page.PageNode;
import java.util.Vector;
import emo.doors.CellRange;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.IShapeMediator;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.barcode.SolidObjectModel;
import app.format2.CellStyle2;
import app.chart.style2.LineWidthManager;
import app.layout.table.frame.IFrame;
import app.table.action.RangeFormatter;
import app.commands.ActionCommand;
import app.sheet.style.StyleUtil;
import emo.interfaces.graphics.ShapeModel;
import app.editor.tabs.TabManager;
import app.editor.tabs.TabManagers;
import app.layout.flow.LayoutRow;
import app.layout.flow.GeometryUtil;
import app.layout.page.ContainerNode;
import app.border2.PGTableUtil;
import app.commands.BorderCommands;
import app.commands.TableCommands;
import app.graphics.line.LineStyle;
import doc.core.DocModel;
import app.doc.util.EditorHelper;
import app.layout.pagestate.TextFlow;
import app.table.action.SheetEditHelper;
import java.util.ArrayList;
import app.link.CommentManager;
import app.index.edit.TocBuilder;
import app.fields.CharInfo;
import app.draw.pattern.BorderStrokeFactory;
import app.draw.pattern.LayeredStyle;

/**
 * Computes from a drag rectangle over laid-out text which wrap result applies (0, 1 or 2) and
 * records the covered text range in stamp and endPos.
 *
 * Turns a drawn rectangle or line into a table around the text it covers, and sets the border or
 * shading attributes from the current edit mode.
 *
 * 表格边框/底纹的设置与拖拽编辑
 *
 * Erases table borders and cell divisions hit by a pointer region.
 *
 * Applies drawn border lines to table cells and creates tables from a drawn rectangle.
 */
public class BorderShadingHelper {
  private final static byte FLAG_NONE = 0;
  private final static byte WRAP_RIGHT = 1;
  private final static byte FLAG_SIDE_MARK = 2;

    /**
     * Per-drag border settings; loadStyles() fills these, and each edit copies them into all four
     * sides of a new CellStyle.
     */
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
    document.getActionHandler().updateView(document, 999);
    document.revalidateView();
    document.refreshCaret();
  }

  private void invalidate() {
    document.getActionHandler().updateView(document, 13);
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
      lineColor = getGridLineColor();
      borderStyle = getGridPattern();
      borderStyle2 = getGridScheme();
      lineWidth = getGridLineWidth();
      borderKind = getGridLineStyle();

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
    LayoutNode node = LayoutUtils.findLeafAt2(document, pos, false);
    if (node == null) {
      return BorderShadingHelper.WRAP_RIGHT;
    }
    // Direction 1 re-probes at the rectangle's top-right corner and direction 0 at its bottom-left
    // corner. Direction 2 keeps the original position and sets rightFlag.
    short type = node.getTextDirection();
    int rightFlag = type == 2 ? 1 : 0;
    if (type == 1) {
      pos = context.getPositionAt(x + w, y);
      node = LayoutUtils.findLeafAt2(document, pos, false);
      if (node == null) {
        return WRAP_RIGHT;
      }
    } else if (type == 0) {
      pos = document.viewToModel(x, y + ht);
      node = LayoutUtils.findLeafAt2(document, pos, false);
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
      LayoutNode para = CursorFinder.findCursorTarget(containerBox, pos, false);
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
            if (node2.containsOffset(pos, false)) {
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
        LayoutNode para = CursorFinder.findCursorTarget(node, pos, false);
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

    DocumentModel doc = document.getDocument();
    LayoutNode brk = findFollowingBreak(node);
    boolean nextBreak = false;
    if (brk != null) {
      nextBreak = brk.getPrevious() == null && brk.getNext() == null;
    }

    // Shape kind 5 outside view mode 2 is measured against the active JalsaLio text box, so its
    // offset is removed first.
    byte _Wrap = context.getShapeKind(pos);
    if (_Wrap == 5 && document.getViewState().viewMode != 2) {
      JalsaLioData data = document.getContentHolder();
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
    DocumentModel doc = document.getDocument();

    if (!ftshape.isDeleted()) {
      objstyle.setChanged(true);
      objstyle.setOffsetX(0);
      FontAttr ftattr = new FontAttr();
      doc.getStyleManager().fillDefaultAttrs(ftattr, true);
      ((FtRangeAttr) shape.resolvePrevTable()).applyAttributes(ftattr, doc.getAttrPool());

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
    boolean needtrack = doc.isRecording();
//	需要记录时，每个属性修改前先记录旧值以便撤销

    if (needtrack && ftshape.getHorAlignType() != (byte) -1)
      doc.fireCommand(new PropertyChangeAction(ftshape, Byte.valueOf(ftshape.getHorAlignType()), 16297));

    ftshape.setHorAlignType((byte) -1);

    if (needtrack
        && ftshape.getPageX() != x - ((anchor == null) ? 0 : anchor.x))
      doc
          .fireCommand(new PropertyChangeAction(ftshape,
              Float.valueOf(ftshape.getPageX()),
              100003));

    ftshape.setPageX(x - ((anchor == null) ? 0 : anchor.x));

    if (needtrack && ftshape.getHorAlignTo() != (byte) 2) doc
        .fireCommand(new PropertyChangeAction(ftshape, Byte.valueOf(ftshape.getHorAlignTo()), 16298));

    ftshape.setHorAlignTo((byte) 2);

//	垂直对齐方式、垂直参照对象、Y轴的位置、
    if (needtrack && ftshape.getVerAlignType() != (byte) -1) doc
        .fireCommand(new PropertyChangeAction(ftshape, Byte.valueOf(ftshape.getVerAlignType()), 16299));

    ftshape.setVerAlignType((byte) -1);

    if (needtrack
        && ftshape.getPageY() != y - ((anchor == null) ? 0 : anchor.y)) doc
        .fireCommand(new PropertyChangeAction(ftshape, Float.valueOf(ftshape.getPageY()), 100004));
    ftshape.setPageY(y - (anchor == null ? 0 : anchor.y));


    if (needtrack && ftshape.getVerAlignTo() != (byte) 2) doc
        .fireCommand(new PropertyChangeAction(ftshape, Byte.valueOf(ftshape.getVerAlignTo()), 16300));
    ftshape.setVerAlignTo((byte) 2);

//	上方文字区域、下方文字区域、左侧文字区域、右侧文字区域
    if (needtrack && ftshape.getLevelUp() != 0f) doc
        .fireCommand(new PropertyChangeAction(ftshape, Float.valueOf(ftshape.getLevelUp()), 16307));
    ftshape.setLevelUp(0f);

    if (needtrack && ftshape.getLevelDown() != 0f) doc
        .fireCommand(new PropertyChangeAction(ftshape, Float.valueOf(ftshape.getLevelDown()), 16308));
    ftshape.setLevelDown(0f);

    // Left and right text distance are set to 12 and top and bottom to 0.
    if (needtrack && ftshape.getLevelLeft() != 12f) doc
        .fireCommand(new PropertyChangeAction(ftshape, Float.valueOf(ftshape.getLevelLeft()), 16309));
    ftshape.setLevelLeft(12f);

    if (needtrack && ftshape.getLevelRight() != 12f) doc
        .fireCommand(new PropertyChangeAction(ftshape, Float.valueOf(ftshape.getLevelRight()), 16310));
    ftshape.setLevelRight(12f);

    // 与文字一起移动
    if (needtrack && !ftshape.isMovedByText()) doc
        .fireCommand(new PropertyChangeAction(ftshape, Boolean.valueOf(ftshape.isMovedByText()), 16301));
    ftshape.setMovedByText(true);

    if (needtrack && ftshape.isAllowOverlap() != overlap) doc
        .fireCommand(new PropertyChangeAction(ftshape, Boolean.valueOf(ftshape.isAllowOverlap()), 16303));
    ftshape.setAllowOverlap(overlap);

    if (needtrack && ftshape.getWrapTextType() != 0) doc.fireCommand(
        new PropertyChangeAction(ftshape, Byte.valueOf(ftshape.getWrapTextType()), 16306));
    ftshape.setWrapTextType((byte) 0);

    if (needtrack && ftshape.getLayoutType() != 0) doc
        .fireCommand(new PropertyChangeAction(ftshape, Byte.valueOf(ftshape.getLayoutType()), 16305));
    ftshape.setLayoutType((byte) 0);

    if (needtrack && ftshape.getCoordinateState() != 0) doc
        .fireCommand(new PropertyChangeAction(ftshape, Byte.valueOf(ftshape.getCoordinateState()), 100005));
    ftshape.setCoordinateState((byte) 0);

  }



    private long snapToBorder(long position, float x, float y, int flags) {
        Anchor anchor = LayoutUtils.findNodeAt(this.document, position);
        if (anchor == null) {
            return position;
        }
        ItemBand topHit = anchor.getStartBand();
        if (topHit == null) {
            return position;
        }
        ItemBand bottomHit = anchor.getEndBand();
        if (bottomHit == null) {
            return position;
        }
        Rectangle area = this.context.toRectangle(x, y);
        Bounds topRect = DrawObjectFactory.defaultInstance();
        Bounds topOut = this.context.computeBounds(topHit, x, y, topRect);
        Bounds bottomRect = DrawObjectFactory.defaultInstance();
        Bounds bottomOut = this.context.computeBounds(bottomHit, x, y, bottomRect);
        // 上下两段纵坐标的中线
        float targetY = area.y + (topOut.y + bottomOut.y) / 2.0F;
        topOut.flush();
        bottomOut.flush();
        if (y >= targetY && flags == 1) {
            position = bottomHit.getPosition(this.document.getDocument());
        }
        else if (y < targetY && flags == 2) {
            position = topHit.getPosition(this.document.getDocument());
        }
        return position;
    }

    private void handleCellPress(long position, Bounds zone, int eventType, Point pt) {
        if (this.document.getViewState().mode == 2) {
            return;
        }
        long anchor = this.document.getCaret().getDot();
        this.refresh();
        byte regionType = this.context.getRegionType(position);

        // ========================================================
        // 1. 根据点击类型调整 position
        // ========================================================
        switch (eventType) {
            case 0: {
                if (regionType == 5) {
                    DocumentModel model = this.document.getDocument();
                    ISolidObject shape = BorderUtil.getObjectAt(model, anchor);
                    long shapePos = 0L;
                    if (shape != null) {
                        shapePos = ShapeLayoutUtil.getPositionOf(model, shape);
                    }

                    byte anchorType = this.context.getRegionType(shapePos);

                    if (anchorType == 1) {
                        this.document.getCaret().clearSelection();
                        this.document.getCaret().setPosition(shapePos);
                        position = shapePos;
                        break;
                    }

                    if (anchorType == 2) {
                        this.document.getCaret().clearSelection();
                        this.document.getCaret().setPosition(shapePos);
                        position = shapePos;
                        break;
                    }
                }

                if (regionType != 1 && regionType != 2) {
                    this.document.getCaret().clearSelection();
                    long newPos = this.document.getEditorUI().findPosition(zone.x, zone.y, new boolean[]{ true }, false);
                    byte newRegion = this.context.getRegionType(newPos);

                    if (newRegion == 1 || newRegion == 2) {
                        this.document.getCaret().setPosition(0L);
                        newPos = this.context.findPositionAt(zone.x + 1.0F, zone.y + 1.0F);
                    }

                    position = newPos;
                }
                break;
            }

            case 1:
            case 2:
            case 3:
            {
                if (regionType != 1 && regionType != 2) {
                    ISolidObject shape = SelectionUtil.findObjectAt(this.document, pt);
                    if (shape != null && !shape.isJalsaLio()) {
                        SolidContentInterface contentData = shape.getDataByPointer();
                        if (contentData != null && contentData instanceof TextContent) {
                            this.document.getCaret().getView().beginEdit(shape);
                            long textPos = this.document.viewToModel(zone.x + 1.0F, zone.y + 1.0F);

                            byte innerRegion = this.context.getRegionType(textPos);
                            if (innerRegion == 1
                                    || innerRegion == 2) {
                                this.document.getCaret().setPosition(0L);
                                textPos = this.document.viewToModel(zone.x + 1.0F, zone.y + 1.0F);
                                position = textPos;
                                break;
                            }

                            if (innerRegion == 5) {
                                int roleType = BorderResolver.getPageIndex(this.document.getDocument(), textPos);
                                if (roleType > 0 && roleType < 4) {
                                    this.document.getCaret().setPosition(position);
                                    break;
                                } else {
                                    position = textPos;
                                    break;
                                }
                            } else {
                                position = textPos;
                                break;
                            }
                        }
                    } else {
                        this.document.getCaret().clearSelection();
                        long currentPos = this.document.viewToModel(zone.x + 1.0F, zone.y + 1.0F);
                        byte currentRegion = this.context.getRegionType(currentPos);

                        if (currentRegion == 1 || currentRegion == 2) {
                            this.document.getCaret().setPosition(0L);
                            currentPos = this.document.viewToModel(zone.x + 1.0F, zone.y + 1.0F);
                            position = currentPos;
                        } else {
                            position = currentPos;
                        }
                        break;
                    }
                }
                break;
            }

            default: {
                this.document.getCaret().clearSelection();
                break;
            }
        }

        // ========================================================
        // 2. 计算偏移并执行核心操作
        // ========================================================
        zone.x /= this.context.scale;
        zone.y /= this.context.scale;
        zone.width /= this.context.scale;
        zone.height /= this.context.scale;
        if (position < 0L) {
            return;
        }
        float penWidth;
        int penStyle;
        if (this.document.getEditorType() == 14) {
            penWidth = this.getGridLineWidth();
            penStyle = this.getGridLineStyle();
        }
        else {
            penWidth = this.getLineWidth();
            penStyle = this.getLineStyle();
        }
        byte flags = this.hitTest(position, zone);
        byte targetRegion = this.context.getRegionType(position);

        if (flags == 1) {
            long belowPos = this.document.getEditorUI().findPosition(zone.x, zone.y + zone.height, new boolean[]{ true }, false);
            byte belowRegion = this.context.getRegionType(belowPos);
            if (belowRegion == 3 || belowRegion == 4) {
                if (targetRegion == 0) {
                    flags = 0;
                }
            }
        }

        if (targetRegion == 1 || targetRegion == 2) {
            position = this.snapToBorder(position, zone.x, zone.y, targetRegion);
        } else if (targetRegion == 5) {
            int roleType = BorderResolver.getPageIndex(this.document.getDocument(), position);
            if (roleType > 0 && roleType < 4) {
                this.document.getCaret().setNode(anchor, false);
                return;
            }
        }

        if (flags == 0) {
            if (targetRegion != 5) {
                if (targetRegion != 4 && targetRegion != 3) {
                    char lookAhead = this.document.getDocument().getCharAt(position);
                    boolean confirmed = (lookAhead == '\u000b' || lookAhead == '\f' || lookAhead == '\u000e'
                                        || lookAhead == '\u000f');

                    if (confirmed) {
                        flags = 1;
                    }
                } else {
                    flags = 1;
                }
            } else {
                flags = 1;
            }
        }

        this.prepareSelection(position, zone, penStyle, penWidth);
        ShapeNode result = null;
        boolean shouldUpdate = false;
        // 所在表格已有布局项时改为普通插入，并后移两个位置
        if (flags == 2) {
            ShapeNode outerTable = TableHelper.findTopTable(position, this.document.getDocument());
            if (outerTable != null) {
                PageLayout layout = outerTable.getCellAtOffset(position, this.document.getDocument());
                if (layout != null && layout.getItems() != null) {
                    ShapeNode firstItem = (ShapeNode) layout.getItems().get(0);
                    if (firstItem.getStartOffset() != 0L || firstItem.getStartOffset() != position) {
                        flags = 0;
                        position += 2L;
                    }
                }
            }
        }
        switch (flags) {
            case 0: {
                result = this.createCellAt(position, zone);
                if (!(shouldUpdate != false && result != null)) break;
                DocumentViewUtils.applyToRanges(this.document, new long[]{ 1L, 0L, result.getStartOffset(), result.getEndOffset() }, 7);
                break;
            }
            case 1: {
                result = this.placeInFlow(position, zone);
                if (!(shouldUpdate != false && result != null)) break;
                DocumentViewUtils.applyToRanges(this.document, new long[]{ 1L, 0L, result.getStartOffset(), result.getEndOffset() }, 7);
                break;
            }
            case 2: {
                DocumentModel model = this.document.getDocument();
                AttrStyleManager styleEditor = (AttrStyleManager) model.getEditor();
                int outerDepth = styleEditor.getWritingMode(model.getParagraphAt(position).getCellRef());
                result = this.placeAfterBreak(position, zone);
                if (outerDepth != 0) {
                    DocumentViewUtils.applyToRanges(this.document, new long[]{ 1L, 0L, result.getStartOffset(), result.getEndOffset() }, outerDepth);
                }

                if (!(shouldUpdate != false && result != null)) break;
                DocumentViewUtils.applyToRanges(this.document, new long[]{ 1L, 0L, result.getStartOffset(), result.getEndOffset() }, 7);
                break;
            }
            default:
                break;
        }

        if (result != null) {
            long tablePos = result.getStartOffset();

            if (this.context.getRegionType(tablePos) == 5) {
                this.document.getCaret().clearSelection();
            }
            DocumentModel model = this.document.getDocument();
            CellFormat cellStyles = model.getEditor();
            AttributeSet2 tableStyle = new AttributeSet2(model.getRunOf(position).getRef(), model);
            if (cellStyles.isFlag294(model.getRunOf(tablePos).getRef())) {
                cellStyles.setHidden(tableStyle, false);
            }
            tableStyle.setValue(32732);
            model.insertRun(tablePos, 1L, tableStyle);
        }
        this.document.getConfig().getOptions().addFlags(8388608);
        this.invalidate();
        if (result != null) {
            long tablePos = result.getStartOffset();
            this.document.getCaret().setPoint(zone.x * this.context.scale, zone.y * this.context.scale);
            SelectionUtil.selectAt(this.document, tablePos, false);
            this.document.setEditName("\u521b\u5efa\u8868\u683c");
        } else {
            ((DocumentPane) this.document).flushPendingEdit();
        }
    }

    private ShapeNode createCellAt(long position, Bounds bounds) {
        DocumentModel model = this.document.getDocument();
        boolean isTextFlow = true;
        CellFormat cellEditor = model.getEditor();
        LayoutNode rootNode = this.context.findNodeAt(this.document, position, bounds.x, bounds.y);
        PageStateExtended editor = CursorFinder.find(rootNode, position, false);
        LayoutNode hitNode = null;
        if (editor != null) {
            ContainerBox cursor = (ContainerBox) editor;
            if (cursor.isReadOnly()) {
                return null;
            }
            if (cursor.isTight()) {
                position = ((TextFlowEditor) rootNode).getShapeAttr().getEndOffset();
                hitNode = rootNode.getNext();
                if (hitNode == null) {
                    hitNode = rootNode;
                    position = ((TextFlowEditor) rootNode).getShapeAttr().getStartOffset();
                }
            } else {
                if (this.document.getViewState().mode == 2) {
                    return null;
                }
                isTextFlow = false;
                LayoutNode foundNode = cursor.findChildAt(position);
                if (foundNode != null) {
                    hitNode = foundNode;
                } else {
                    hitNode = cursor.getLastChild();
                    if (hitNode == null) {
                        hitNode = cursor.getRootNode().getFirst();
                    }
                }
            }
        }
        byte zone = this.context.getRegionType(position);
        if (isTextFlow && (zone == 2 || zone == 4
                            || zone == 3 || zone == 1)) {
            return this.placeInFlow(position, bounds);
        }
        ShapeNode finalResult;
        long insertPoint;
        boolean wasStackHeadImaged = false;
        if (!isTextFlow) {
            long rangeEnd = hitNode.getRangeEnd(model);
            if (hitNode.getNodeType() == 4) {
                ShapeNode tf = ((TextFlowEditor) hitNode).getShapeAttr();
                insertPoint = tf.getStartOffset();
                rangeEnd = tf.getEndOffset();
            } else {
                insertPoint = hitNode.getRangeStart(model);
            }
            if (this.isCellSplit(this.document, model, insertPoint)) {
                return null;
            }
            LayoutNode nestedParent = rootNode.getParent();
            boolean shouldReturnEarly = false;
            ShapeNode topTable = TableHelper.findTopTable(insertPoint, this.document.getDocument());
            if (topTable != null) {
                PageLayout layout = topTable.getCellAtOffset(insertPoint, this.document.getDocument());
                if (layout != null && layout.getItems() != null) {
                    shouldReturnEarly = true;
                }
            }
            // 逐层向外查找包含该区域的嵌套表格
            for (; !shouldReturnEarly && rootNode != null && nestedParent != null && nestedParent.getNodeType() == 29;
                    nestedParent = rootNode.getParent()) {
                rootNode = nestedParent.getParent().getParent();
                Bounds outerZone = this.context.computeBounds(rootNode, bounds.x, bounds.y, new Bounds());
                if (outerZone != null && outerZone.contains(bounds)) {
                    editor = CursorFinder.find(rootNode, insertPoint, false);
                    break;
                }
            }
            if (nestedParent != null && nestedParent.getNodeType() == 29) {
                LayoutNode child = nestedParent.getChildAt(insertPoint);
                if (child != null) {
                    hitNode = child;
                }
            }
            Bounds rangePosA = new Bounds();
            Bounds rangeA = this.context.computeBounds(rootNode, bounds.x, bounds.y, rangePosA);
            Bounds rangePosB = new Bounds();
            Bounds rangeB = this.context.computeBounds(editor, bounds.x, bounds.y, rangePosB);
            if (!rangeA.containsBounds(bounds) || !this.context.isPointInside(rootNode, bounds.x * this.context.scale, bounds.y * this.context.scale)
                                    || !this.context.isPointInside(rootNode, (bounds.x + bounds.width) * this.context.scale, (bounds.y + bounds.height) * this.context.scale)
                                    || !rangeB.containsBounds(bounds)) {
                if (bounds.containsBounds(rangeA)) {
                    long tableEnd = ((TextFlowEditor) rootNode).getShapeAttr().getEndOffset();
                    if (this.isCellSplit(this.document, model, tableEnd)) {
                        return null;
                    }
                    RangeEditor.insertTextConditional(model, tableEnd, "\n", this.document.getInputAttributes(), new AttributeSet2(), false);
                    insertPoint = tableEnd + 1L;
                    isTextFlow = true;
                } else {
                    insertPoint = rootNode.getRangeStart(model);
                    if (this.isCellSplit(this.document, model, insertPoint)) {
                        return null;
                    }
                    ShapeNode tf = ((TextFlowEditor) rootNode).getShapeAttr();
                    if (tf != null && insertPoint == tf.getStartOffset()) {
                        String cr = "\n";
                        int result = Searcher.getStyleIndex(model, tf.getOwner());
                        ((WpDocument) model).insertWithStyle(insertPoint, cr, this.document.getInputAttributes(), new AttributeSet2(), result);
                    }
                    else if (tf == null || tf.getEndOffset() != rootNode.getRangeEnd(model)) {
                        return null;
                    }
                    else {
                        long tableEnd = tf.getEndOffset();
                        if (this.isCellSplit(this.document, model, tableEnd)) {
                            return null;
                        }
                        if (TableHelper.getTableAt(tableEnd, model) != null) {
                            String cr = "\n";
                            int result = Searcher.getStyleIndex(model, tf.getOwner());
                            ((WpDocument) model).insertWithStyle(tableEnd, cr, this.document.getInputAttributes(), new AttributeSet2(), result);
                        } else {
                            RangeEditor.insertTextConditional(model, tableEnd, "\n", this.document.getInputAttributes(), new AttributeSet2(), false);
                        }
                        insertPoint = tableEnd + 1L;
                    }
                }
            } else {
                if (this.isCellSplit(this.document, model, insertPoint)) {
                    return null;
                }
                ShapeNode tf = ((TextFlowEditor) rootNode).getShapeAttr();
                if (tf != null) {
                    PageLayout layout = tf.getCellAtOffset(insertPoint, model);
                    if (layout != null && layout.getTextStyle().isTable()) {
                        if (MessageBox.prompt("w50949") != 0) {
                            return null;
                        }
                        RangeEditor.resetCellStyle(model, tf, layout);
                    }
                }
                if (rangeEnd - insertPoint > 1L) {
                    RangeEditor.insertTextConditional(model, insertPoint, "\n", this.document.getInputAttributes(), new AttributeSet2(), false);
                    wasStackHeadImaged = true;
                }
                // 处理兄弟节点逻辑
                LayoutNode sibling = hitNode.getNext();
                if (sibling != null) {
                    if (sibling.getNodeType() == 4 && !((TextFrame) sibling).isWrappable()) {
                        RangeEditor.insertTextConditional(model, insertPoint, "\n", this.document.getInputAttributes(), new AttributeSet2(), false);
                        ++insertPoint;
                    } else if (sibling.getNodeType() != 4) {
                        insertPoint = sibling.getRangeStart(model);
                        RangeEditor.insertTextConditional(model, insertPoint, "\n", this.document.getInputAttributes(), new AttributeSet2(), false);
                        wasStackHeadImaged = true;
                    }
                }
            }
        } else {
            if (hitNode == null) {
                hitNode = LayoutUtils.findLeafAt2(this.document, position, false);
            }
            long rangeEnd = hitNode.getRangeEnd(model);
            if (hitNode.getNodeType() == 4) {
                ShapeNode textFrame = ((TextFlowEditor) hitNode).getShapeAttr();
                rangeEnd = textFrame.getEndOffset();
                insertPoint = textFrame.getStartOffset();
            } else {
                insertPoint = hitNode.getRangeStart(model);
            }
            if (this.isCellSplit(this.document, model, insertPoint)) {
                return null;
            }
            if (rangeEnd - insertPoint > 1L) {
                ShapeNode sn = TableHelper.getTableAt(insertPoint, model);
                if (sn != null && insertPoint == sn.getStartOffset()) {
                    String cr = "\n";
                    int result = Searcher.getStyleIndex(model, sn.getOwner());
                    ((WpDocument) model).insertWithStyle(insertPoint, cr, this.document.getInputAttributes(), new AttributeSet2(), result);
                    wasStackHeadImaged = true;
                }
                else if (sn != null && sn.getEndOffset() == rootNode.getRangeEnd(model)) {
                    insertPoint = sn.getEndOffset();
                    RangeEditor.insertTextConditional(model, insertPoint, "\n", this.document.getInputAttributes(), new AttributeSet2(), false);
                } else {
                    RangeEditor.insertTextConditional(model, insertPoint, "\n", this.document.getInputAttributes(), new AttributeSet2(), false);
                    CellRef cellRef = model.getLeafElement(insertPoint).getCellRef();
                    AttributeSet2 tableStyleAttr = new AttributeSet2(cellRef, model);
                    cellEditor.setGradient(tableStyleAttr, null);
                    cellEditor.setTopBorder(tableStyleAttr, null);
                    cellEditor.setLeftBorder(tableStyleAttr, null);
                    cellEditor.setBetweenBorder(tableStyleAttr, null);
                    cellEditor.setRightBorder(tableStyleAttr, null);
                    cellEditor.setBottomBorder(tableStyleAttr, null);
                    ((WpDocument) model).insertRange(insertPoint, 1L, tableStyleAttr);
                    wasStackHeadImaged = true;
                }
            } else {
                LayoutNode sibling = hitNode.getNext();
                if (sibling != null) {
                    if (sibling.getNodeType() == 4 && !((TextFrame) sibling).isWrappable()) {
                        RangeEditor.insertTextConditional(model, insertPoint, "\n", this.document.getInputAttributes(), new AttributeSet2(), false);
                        ++insertPoint;
                    } else if (sibling.getNodeType() != 4) {
                        insertPoint = hitNode.getRangeStart(model);
                        RangeEditor.insertTextConditional(model, insertPoint, "\n", this.document.getInputAttributes(), new AttributeSet2(), false);
                        CellRef cellRef = model.getLeafElement(insertPoint).getCellRef();
                        AttributeSet2 attrs = new AttributeSet2(cellRef, model);
                        cellEditor.setGradient(attrs, null);
                        cellEditor.setTopBorder(attrs, null);
                        cellEditor.setLeftBorder(attrs, null);
                        cellEditor.setBetweenBorder(attrs, null);
                        cellEditor.setRightBorder(attrs, null);
                        cellEditor.setBottomBorder(attrs, null);
                        ((WpDocument) model).insertRange(insertPoint, 1L, attrs);
                        wasStackHeadImaged = true;
                    }
                }
            }
        }
        float originalX = bounds.x;
        boolean hasExistingPattern = false;
        int originalStyle;
        if (editor == null) {
            originalStyle = cellEditor.getWritingMode(model.getParagraphAt(insertPoint).getCellRef());
        } else {
            originalStyle = ((ContainerBox) editor).getStyleInfo().getDepth();
        }
        finalResult = TableTextConverter.insertParagraphBreaks(this.document, null, insertPoint, 1L, !wasStackHeadImaged, false, bounds);
        TextRun checkNode = model.getLeafElement(insertPoint + 2L);
        if (wasStackHeadImaged && checkNode.getEnd(model) - checkNode.getStart(model) == 1L) {
            model.removeText(insertPoint + 2L, 1L);
        }
        if (finalResult != null) {
            TableTextConverter.refreshCellAt(model, finalResult.getStartOffset());
            finalResult.setExtentX(0, bounds.width);
            finalResult.setExtentY(0, bounds.height);
            finalResult.getLayoutState().setAlign((byte) 3);
            RangeEditor.setChartStackMode(finalResult, 3, finalResult.getContainer() == null);
            this.clearCellBorders(finalResult);
            this.applyDefaultFormat(finalResult);
            if (hitNode != null) {
                if (hitNode.getTextDirection() != 1 && hitNode.getTextDirection() != 0) {
                    AttributeSet2 alignToTopAttr = new AttributeSet2();
                    cellEditor.setLeftIndent(alignToTopAttr, 0.0F);
                    cellEditor.setDirection(alignToTopAttr, 0);
                    model.applyAttributes(finalResult.getStartOffset(), 1L, alignToTopAttr);
                } else {
                    AttributeSet2 alignToTopAttr = new AttributeSet2();
                    cellEditor.setMeasure(alignToTopAttr, Defaults.DEFAULT_OFFSET);
                    model.applyAttributes(finalResult.getStartOffset(), 1L, alignToTopAttr);
                }
                PageLayout layout = finalResult.getCellAt(0, 0);
                TextStyle textStyle = layout.getTextStyle();
                textStyle.setNumberFormat((byte) originalStyle);
            }

            this.applyPosition(finalResult, originalX + Defaults.DEFAULT_OFFSET, bounds.y, isTextFlow);
            this.releaseShape(finalResult);
        }
        return finalResult;
    }

    private void clearCellBorders(ShapeNode shape) {
        if (shape == null) {
            return;
        }
        PageLayout layout = shape.getCellAt(0, 0);
        if (layout == null) {
            return;
        }
        TextStyle textStyle = layout.getTextStyle();
        CellStyle cellStyle = textStyle.getSelection();
        cellStyle.borderTop = -1;
        cellStyle.borderLeft = -1;
        cellStyle.borderRight = -1;
        cellStyle.borderBottom = -1;
        textStyle.setSelection(cellStyle);
    }

    public void handleClick(Bounds bounds, int eventType, Point pt) {
        long position = this.context.findPositionAt(bounds.x + 1.0F, bounds.y + 1.0F);
        // 该位置不可编辑时直接返回
        if (this.document instanceof DocumentPane) {
            if (!LockedTextHelper.canEditText((DocumentPane)this.document, position, 0))
                return;
        }
        handleCellPress(position, bounds, eventType, pt);
    }

	private ShapeNode placeInFlow(long position, Bounds bnd) {
		// Aborts when the span stamp..endPos, with endPos included, already holds content that
		// blocks conversion.
		if (hasContentBetween(this.document, this.document.getModel(), this.stamp, this.endPos + 1)) {
			return null;
		}
		float offset = bnd.x;
		byte plType = this.context.getLayoutType(position);
		// In layout type 5 outside view mode 2, the JalsaLio text width is taken off the offset,
		// as computeOffset also does.
		if (plType == 5 && this.document.getViewState().mode != 2) {
			JalsaLioData jalsaLioInfo = this.document.getContentHolder();
			if (jalsaLioInfo != null) {
				offset = (float) (offset - jalsaLioInfo.getSolidObject().getTextSize().getX());
			}
		}
		DocumentModel document = this.document.getModel();
		boolean newPage = true;
		LayoutNode startNode = this.currentShape;
		LayoutNode node = startNode.getParent();
		// A parent of type 29 means the new table is not on a new page. Ancestors are climbed, and
		// only the first protected layout found in a type-4 shape is unprotected before the loop
		// stops.
		if (node != null && node.getType() == 29) {
			newPage = false;
			while(node != null) {
				if(node.getType() == 4) {
					ShapeNode s = ((TextFlowEditor) node).getShapeAttr();
					if(s != null) {
						PageLayout pageLayout = s.getCellAtOffset(startNode.getStart(document), document);
						if(pageLayout != null && pageLayout.getProperties().isProtected()) {
							RangeEditor.clearProtection(document, s, pageLayout);
							break;
						}
					}
				}
				node = node.getParent();
			}
		}
		if (startNode == null) {
			startNode = LayoutUtils.findLeafAt2(this.document, stamp, false);
		}

		if (startNode.getType() == 4 &&
				(startNode.isContinued()
						|| startNode.getLinked() != null)) {
			ShapeNode shapeInCursor = ((TextFlowEditor) startNode).getShapeAttr();
			if (shapeInCursor == null) {
				return null;
			}
			// A continued or linked flow box extends the converted range to one past its shape
			// end. Without a shape there is nothing to convert, so null is returned.
			this.endPos = shapeInCursor.getEnd() + 1;
		}

		CellFormat cellFmt = document.getEditor();
		CellRef cellRef = document.getParagraphAt(position).getCellRef();
		int rowAlign = cellFmt.getRowAlign(cellRef);

		// set for the horizontal layout, where the table is sized column by column
		boolean horizontalFlow = false;

		Vector<Float> width = new Vector<Float>();
		Float[] widths = null;
		boolean rightToleft = false;
		// Edit mode 14 takes the shading settings. borderStyle and borderStyle2 are only assigned
		// here, so other modes keep their previous values.
		if (this.document.getEditorType() == 14) {
			this.lineColor = getGridLineColor();
			this.borderStyle = getGridPattern();
			this.borderStyle2 = getGridScheme();
			this.lineWidth = getGridLineWidth();
			this.borderKind = getGridLineStyle();
		} else {
			this.lineColor = getLineColor();
			this.lineWidth = getLineWidth();
			this.borderKind = getLineStyle();
		}
		// Only half the border width intrudes on each side of the line. For example, a measured
		// width of 3 becomes 1.5.
		float borderWidth = measureBorderWidth(FLAG_SIDE_MARK, this.borderKind, this.lineWidth, this.lineColor);
		borderWidth /= 2;
		//调整宽度，防止竖线太靠近文字。
		float scale = borderWidth > Defaults.gap ? Defaults.gap - borderWidth : Defaults.gap;

		if (startNode != null) {
			if (startNode.getType() == 4) {
				rightToleft = ((TextFlowEditor) startNode).getFlowDirection() == 1;
			} else {
				rightToleft = ((LayoutElement) startNode).getTextDirection() == 1;
			}
			// 计算每行的宽度，表格的宽度不要算入。
			if (rightToleft) {//右侧栏
				// For right-to-left text, widths are measured from the right edge of the
				// rectangle.
				offset += bnd.width;
			}
			// Layout kinds other than 2 and 3 use the horizontal path, where the table is placed
			// by applyPosition. Each sibling up to endPos contributes one width entry, and entries
			// must stay in the same order as the cells walked below.
			if(startNode.getTextDirection() != 2 && startNode.getTextDirection() != 3){
				horizontalFlow = true;
				LayoutNode mNode = startNode;
				for (; mNode != null; mNode = mNode.getNext()) {
					if (mNode.getStart(document) > endPos) {
						break;
					}
					if (mNode.getType() == 4) {
						if (rightToleft) {
							// 右栏
							width.add(mNode.getContentLeft() - offset - scale);
						} else {
							width.add(mNode.getContentLeft() - offset - scale);
						}
					} else if (mNode.getType() == 24 || mNode.getType() == 25) {
						if (rightToleft) {
							// 右栏
							width.add(mNode.getX() + mNode.getWidth() - offset);
						} else {
							width.add(mNode.getX() - offset);
						}
					} else {
						width.add(DlgUtility.roundUnit(Defaults.gap));
					}
				}
				int len = width.size();
				if (len > 0) {
					widths = new Float[len];
					width.copyInto(widths);
				}
			}else{
				// 获取前文字的长度之和，为offset赋值。
				float offset0 = 0.0f;
				node = startNode;


				// Converts offset into column-relative space by subtracting each ancestor's left
				// up to the type-8 column.
				if (node != null) {
					node = node.getParent();
				}
				while(node != null){
					offset -= node.getX();
					if(node.getType() == 8){
						if (rightToleft) {
							// 右栏
							offset0 = (float) ((Anchor) node).getRightIndent();
							float offset1 = (float) ((Anchor) node).getIndent();
							float offset2 = ((Anchor) node).getWidth();
							// Mirrors the offset for right-to-left text. For example, width 500,
							// right indent 20, left indent 30 and offset 100 give 500-20-30-100 =
							// 350.
							offset = offset2 - offset0 - offset1 - offset;
						}
						break;
					}else{
						node = node.getParent();
						if(node != null && node.getType() == 8){
							node = LayoutUtils.findColumn(this.document, bnd.x, bnd.y);
						}
					}
				}
				// No type-8 ancestor was found, so the column under the rectangle's top-left point
				// is used.
				if(node == null){
					node = LayoutUtils.findColumn(this.document, bnd.x, bnd.y);
					if(node != null){
						offset -= node.getX();
						if (rightToleft) {
							// 右栏
							offset0 = (float) ((Anchor) node).getRightIndent();
							float offset1 = (float) ((Anchor) node).getIndent();
							float offset2 = ((Anchor) node).getWidth();
							offset = offset2 - offset0 - offset1 - offset;
						}
					}
				}
				LayoutNode mNode = startNode;
				for (; mNode != null; mNode = mNode.getNext()) {
					if (mNode.getStart(document) > endPos) {
						break;
					}
					if (mNode.getType() == 4) {
						if (rightToleft) {
							float x = DlgUtility.roundUnit((mNode.getContentLeft() - offset - scale));
							width.add((float) x);
						} else {
							float x = DlgUtility.roundUnit(mNode.getContentLeft() - offset - scale);
							width.add((float) x);
						}
					} else if (mNode.getType() == 24 || mNode.getType() == 25) {
						if (rightToleft) {
							float x = DlgUtility.roundUnit(mNode.getX() + mNode.getWidth() - offset - scale);
							width.add((float) x);
						} else {
							float x = DlgUtility.roundUnit(mNode.getX() - offset - scale);
							width.add((float) x);
						}
					} else {
						cellRef = ((LayoutElement) mNode).getParagraph().getCellRef();
						int cellSide = cellFmt.getIndentSide(cellRef);// side
						int fullWCell = cellFmt.getFullWidthMode(cellRef);//full width flag
						// Full-width cells still take a slot with width 0, so later widths keep
						// their cell index. The continue still advances mNode through the
						// for-update.
						if (fullWCell == 1 || fullWCell == 2) {
							width.add(0F);
							continue;
						}
						float indent = 0;
						if (cellSide == 2) {//处理左右缩进
							indent = cellFmt.getIndent(cellRef);
						}
						float pos = 0;
						// With a nonzero side indent the width is measured from the content edge
						// plus the indent, and the column offset is not subtracted.
						if (indent != 0) {
							if (rightToleft) {
								// 右栏
								pos = mNode.getContentRight() + indent - scale;
							} else
								pos = mNode.getContentLeft() + indent - scale;
						} else {
							if (rightToleft) {
								// 右栏
								pos = mNode.getContentRight()  + indent - offset - scale;
							} else
								pos = mNode.getContentLeft()  + indent - offset - scale;
						}
						pos = DlgUtility.roundUnit((float) pos);
						width.add((float) pos);
					}
				}
				int len = width.size();
				if (len > 0) {
					widths = new Float[len];
					width.copyInto(widths);
				}
			}
		}

		// Converts stamp..endPos into a table.
		ShapeNode newShape = TableTextConverter.convert(this.document, null, stamp, this.endPos - this.stamp, true, true, null);
		if (newShape != null) {
			AttributeSet2 attr;
			int len;
			if (widths != null && (len = widths.length) > 0) {
				long end = newShape.getEnd();
				long start = this.stamp;
				int cell = 0;
				// If stamp falls inside a run, conversion starts one character later, so cell
				// walking starts there too.
				if (document.getLeafElement(this.stamp).getStart(document) != start) start++;
				int level = newShape.getLevel();
				// Stops at the table end or when the widths run out, whichever comes first. cell
				// indexes widths, so each branch advances it exactly once.
				while (start < end && cell < len) {
					ShapeNode cSape = TableHelper.findTableContaining(document, start);

					// A table at a deeper level gets its indent from the current width, but only
					// if it has none yet. The whole nested table is then skipped as one cell.
					if (cSape != null && cSape.getLevel() != level) {
						// climb to the nested table that sits directly in the new table
						for (PageNode oldTemp = cSape.getParentNode(); oldTemp != null; oldTemp = oldTemp.getParentNode()) {
							if (oldTemp.getLevel() == level) {
								if (cSape.getFormat().getIndent() == 0) {
									cSape.getFormat().setIndent(widths[cell]);
								}
								start = cSape.getEnd();
								break;
							}
							cSape = (ShapeNode) oldTemp;
						}
					} else {
						// Full-width runs keep their own width but still consume a width entry.
						int fullWCell = cellFmt.getFullWidthMode(document.getLeafElement(start));//full width flag
						if (fullWCell == 1 || fullWCell == 2) {
							start = document.getLeafElement(start).getEnd(document);
							cell++;
							continue;
						}
						attr = new AttributeSet2();
						cellFmt.setCellWidth(attr, widths[cell]);
						document.applyAttributes(start, 1, attr);
						start = document.getLeafElement(start).getEnd(document);
					}
					cell++;
				}
			}
			if (horizontalFlow) {
				newShape.setColumnWidthAt(0, bnd.width);
				newShape.setRowHeightAt(0, bnd.height);

				newShape.getFormat().setWrapMode((byte) 3);
				RangeEditor.applyBorders(newShape, 3, newShape.getParentNode() == null);
				PageLayout anchorTemp = newShape.getCellAt(0, 0);
				clearCellBorders(newShape);
				if (startNode != null)
					anchorTemp.getProperties().setVerticalAlign((byte) rowAlign);
				applyDefaultFormat(newShape);
				applyPosition(newShape, offset + Defaults.gap, bnd.y, newPage);
			} else {
				newShape.getFormat().setIndent(offset + Defaults.gap);
				newShape.setColumnWidthAt(0, bnd.width);
				newShape.setRowHeightAt(0, bnd.height);

				newShape.getFormat().setWrapMode((byte) 3);
				newShape.getFormat().setWidth(bnd.width);
				clearCellBorders(newShape);
				applyDefaultFormat(newShape);
			}

			// Runs after all formatting so the finished shape is what gets released.
			releaseShape(newShape);
		}
		return newShape;
	}

	/**
	 * Inserts a single-cell table at the drawn rectangle, first inserting a paragraph break when
	 * the rectangle splits existing text.
	 */
	private ShapeNode placeAfterBreak(long position, Bounds ernd) {
		boolean paging = true;
		DocumentModel doc = this.document.getModel();
		CellFormat fmt = doc.getEditor();
		LayoutNode anchor = this.currentShape;
		LayoutNode node = this.context.findNodeAt(this.document, position, ernd.x, ernd.y);
		PageStateExtended rc = CursorFinder.findState(node, position, false);
		if (node != null && rc != null) {
			ContainerBox box = (ContainerBox) rc;
			// A locked container blocks the edit entirely.
			if (box.isLocked()) {
				return null;
			}
			if (box.isStandalone()) {
				position = node.getEnd(doc);
				anchor = node.getNext();
			} else {

				// Splitting inside a non-standalone container is refused in view mode 2, and the
				// table is placed in-line (paging false).
				if (this.document.getViewState().mode == 2) {
					return null;
				}
				LayoutNode nextShape = box.getNodeAt(position);
				if (nextShape != null) {
					anchor = nextShape;
				} else {
					anchor = box.getFirstChild();
				}
				paging = false;
			}
		}
		long target = position;
		boolean needWrap = false;
		if (paging == false) {
			Bounds bounds0 = new Bounds();
			Bounds bounds1 = this.context.getBounds(node, ernd.x, ernd.y, bounds0);
			Bounds bounds3 = new Bounds();
			Bounds bounds2 = this.context.getBounds(rc, ernd.x, ernd.y, bounds3);

			// The rectangle lies wholly inside the node, both of its corners hit the node and it
			// also lies inside the container, so the node is split at the anchor.
			if (bounds1.contains(ernd) && this.context.hitTest(node, ernd.x * this.context.scale, ernd.y * this.context.scale)
					&& this.context.hitTest(node, (ernd.x + ernd.width) * this.context.scale, (ernd.y + ernd.height) * this.context.scale)
					&& bounds2.contains(ernd)) {
				position = anchor.getEnd(doc);
				target = position;
				if (anchor.getType() == 4) {
					ShapeNode shape = ((TextFlowEditor) anchor).getShapeAttr();
					position = shape.getStart();
					target = shape.getEnd();
				} else {
					position = anchor.getStart(doc);
				}

				if (applyBorderEditCheck(this.document, doc, position)) {
					return null;
				}
				ShapeNode node0 = ((TextFlowEditor) node).getShapeAttr();
				if (node0 != null) {
					PageLayout pageLayout = node0.getCellAtOffset(position, doc);
					if (pageLayout != null && pageLayout.getProperties().isProtected()) {
						// Any answer other than 0 cancels. Answer 0 removes the protection and
						// continues.
						int opType = MessageBox.show("w50949");
						if (opType != 0) {
							return null;
						} else {
							RangeEditor.clearProtection(doc, node0, pageLayout);
						}
					}
				}
				// More than one character in the target means a break is inserted, and the extra
				// paragraph is removed after conversion.
				if (target - position > 1) {
					RangeEditor.insertText(doc, position, "\n", this.document.getInputAttributes(), new AttributeSet2(), false);
					needWrap = true;
				} else {
					LayoutNode texts = anchor.getPrevious();
					if (texts != null) {
						if (texts.getType() == 4) {
							boolean lay = ((FlowBox) texts).isLaidOut();
							if (lay == false) {
								RangeEditor.insertText(doc, position, "\n", this.document.getInputAttributes(), new AttributeSet2(), false);
								position++;
							}
						} else {
							position = texts.getStart(doc);
							RangeEditor.insertText(doc, position, "\n", this.document.getInputAttributes(), new AttributeSet2(), false);
							needWrap = true;
						}
					}
				}

			} else if (ernd.contains(bounds1)) {
				position = ((TextFlowEditor) node).getShapeAttr().getEnd();

				if (applyBorderEditCheck(this.document, doc, position)) {
					return null;
				}
				RangeEditor.insertText(doc, position, "\n", this.document.getInputAttributes(), new AttributeSet2(), false);
				position++;
				paging = true;
			} else {
				position = node.getStart(doc);
				ShapeNode tflowpos = ((TextFlowEditor) node).getShapeAttr();
				if (tflowpos != null && position == tflowpos.getStart()) {
					anchor = node;
					int align = Searcher.findAlignment(doc, tflowpos.getParagraph());
					((WpDocument) doc).insertText(position, "\n", this.document.getInputAttributes(), new AttributeSet2(), align);
					paging = true;
				} else if (tflowpos != null && tflowpos.getEnd() == node.getEnd(doc)) {
					anchor = node;
					position = tflowpos.getEnd();
					if (TableHelper.findTableContaining(doc, position) != null) { // 表里插入换行符
						int align = Searcher.findAlignment(doc, tflowpos.getParagraph());
						((WpDocument) doc).insertText(position, "\n", this.document.getInputAttributes(), new AttributeSet2(), align);
					} else
						RangeEditor.insertText(doc, position, "\n", this.document.getInputAttributes(), new AttributeSet2(), false);
					position++;
				}
			}
		} else {
			// Positions 0 and 1 both count as the start of the document.
			if (position - 1 <= 0) { // 在文档开头插入表格
				if (anchor == null) {
					anchor = LayoutUtils.findLeafAt2(this.document, position, false);
				}
				position = anchor.getEnd(doc);
				target = position;
				if (anchor.getType() == 4) {
					ShapeNode shape = ((TextFlowEditor) anchor).getShapeAttr();
					position = shape.getStart();
					target = shape.getEnd();
				} else {
					position = anchor.getStart(doc);
				}

				if (applyBorderEditCheck(this.document, doc, position)) {
					return null;
				}

				if (target - position > 1) {
					RangeEditor.insertText(doc, position, "\n", this.document.getInputAttributes(), new AttributeSet2(), false);
					needWrap = true;
				}
			} else {
				long offset = position - 1;
				LayoutNode prevNode = this.context.findFlowNodeAt(this.document, offset, ernd.x, ernd.y);
				if (prevNode != null) {
					if (anchor == null) {
						anchor = prevNode;
					}

					// 先查找后面一个位置
					LayoutNode nextNode = this.context.findFlowNodeAt(this.document, position, ernd.x, ernd.y);
					if (nextNode != null && nextNode.containsOffset(position, false) == false) {
						anchor = ((TextFlowEditor) nextNode).getLastChild();
						position = anchor.getStart(doc);

						if (applyBorderEditCheck(this.document, doc, position)) {
							return null;
						}

						if (node == null) {
							return null;
						}
						int align = Searcher.findAlignment(doc, node.getAnchorInfo());
						((WpDocument) doc).insertText(position, "\n", this.document.getInputAttributes(), new AttributeSet2(), align);
					} else {
						if (applyBorderEditCheck(this.document, doc, position)) {
							return null;
						}

						RangeEditor.insertText(doc, position, "\n", this.document.getInputAttributes(), new AttributeSet2(), false);
					}
					position++;
				} else {
					if (anchor == null) {
						anchor = LayoutUtils.findLeafAt2(this.document, position, false);
					}
					position = anchor.getEnd(doc);
					target = position;
					if (anchor.getType() == 4) {
						ShapeNode shape = ((TextFlowEditor) anchor).getShapeAttr();
						position = shape.getStart();
						target = shape.getEnd();
					} else {
						position = anchor.getStart(doc);
					}

					// The new paragraph must not inherit borders or shading from its neighbour, so
					// all five border sides and the shading are cleared.
					if (target - position > 1) {
						((WpDocument) doc).insertPlainText(position, "\n", new AttributeSet2(), false);
						CellRef pcell2 = doc.getLeafElement(position).getCellRef();
						AttributeSet2 attr = new AttributeSet2(pcell2, doc);
						fmt.setTopBorder(attr, null);
						fmt.setBottomBorder(attr, null);
						fmt.setLeftBorder(attr, null);
						fmt.setRightBorder(attr, null);
						fmt.setBetweenBorder(attr, null);
						fmt.setQuaternaryArray(attr, null);
						((WpDocument) doc).applyAttributes(position, 1, attr);

						needWrap = true;
					}
				}
			}
		}
		// Fallback for paths that left anchor null, such as when no node was found at the
		// rectangle.
		if (anchor == null) {
			anchor = LayoutUtils.findLeafAt2(this.document, position, false);
		}


		boolean rightToleft;
		if (anchor.getType() == 4) {
			rightToleft = ((TextFlowEditor) anchor).getFlowDirection() == 1;
		} else {
			rightToleft = ((LayoutElement) anchor).getTextDirection() == 1;
		}

		int cellSide2 = this.context.getLayoutType(position);
		float offsetw = computeOffset(anchor, ernd, position, paging, cellSide2, rightToleft);

		// Converts the single character at position. The merge flag is only set when no break was
		// inserted.
		ShapeNode newShape = TableTextConverter.convert(this.document, null, position, 1, needWrap == false, false, null);
		TextRun docext = doc.getLeafElement(position + 2);
		// After a wrap, a leftover one-character run two positions on is the extra paragraph, and
		// it is removed.
		if (needWrap && (docext.getEnd(doc) - docext.getStart(doc)) == 1) {
			doc.removeText(position + 2, 1);
		}
		if (newShape != null) {
			TableTextConverter.normalize(doc, newShape.getStart());
			if (rightToleft) {
				// 定位符右端对齐
				if (!paging) {          //如果是表内换段
					// In-table breaks shift the indent left by the gap, while paged placement
					// shifts it right.
					newShape.getFormat().setIndent(offsetw - Defaults.gap);
				} else
					newShape.getFormat().setIndent((float) (offsetw + Defaults.gap));
				// Right-to-left tables are right-aligned.
				newShape.getFormat().setAlignment((int) 2);
			} else {
				// 左栏

				if (!paging) {          //如果是表内换段
					newShape.getFormat().setIndent(offsetw - Defaults.gap);
				} else
					newShape.getFormat().setIndent((float) (offsetw + Defaults.gap));
			}

			AttributeSet2 attr = new AttributeSet2();
			fmt.setIndentSide(attr, (int) 0);
			doc.applyAttributes(newShape.getStart(), 1, attr);

			newShape.setColumnWidthAt(0, ernd.width);
			newShape.setRowHeightAt(0, ernd.height);
			newShape.getFormat().setWrapMode((byte) 3);
			RangeEditor.applyBorders(newShape, 0x03, newShape.getParentNode() == null);

			Rectangle contentBounds = this.context.getContentBounds(ernd.x * this.context.scale, ernd.y * this.context.scale);
			if (null != contentBounds) {
				float leftWidth = 0F;
				//处理缩进
				Anchor anchorNode = LayoutUtils.getColumnAt(this.document, position);
				if (anchorNode != null) {
					leftWidth = anchorNode.getIndent();
				}
				// The width is fixed only when the rectangle's right edge passes the content
				// area's right edge less the column's left indent.
				if (ernd.x + ernd.width > contentBounds.x + contentBounds.width - leftWidth) {
					newShape.getFormat().setWidth(ernd.width);
				}
			}
			//表内换段 或者 左边有文字
			if (anchor != null && anchor.getWidth() < ernd.width) {
				applyPosition(newShape, ernd.x, ernd.y, paging);
			}
			clearCellBorders(newShape);
			applyDefaultFormat(newShape);
			releaseShape(newShape);
		}
		return newShape;


	}

	/**
	 * Returns the horizontal offset of the bounds relative to the anchor's column. In
	 * right-to-left text it is mirrored against the column's usable width.
	 */
	private float computeOffset(LayoutNode anchor, Bounds bounds, long position, boolean isInLine, int align, boolean isRightPart) {
		float offset = isRightPart ? bounds.x + bounds.width : bounds.x;
		if (anchor == null)
			return offset;
		float wrapStart = 0;
		LayoutNode node = anchor.getParent();
		while (node != null) {
			offset -= node.getX();
			if (node.getType() == 8) {
				wrapStart = (float) ((Anchor) node).getWidth()- ((Anchor) node).getRightIndent()-((Anchor) node).getIndent();
				break;
			} else {
				node = node.getParent();
				if (node != null && node.getType() == 8) {
					node = LayoutUtils.findColumn(this.document, bounds.x, bounds.y);
				}
			}
		}
		if (node == null) {
			node = LayoutUtils.findColumn(this.document, bounds.x, bounds.y);
			if (node != null) {
				offset -= node.getX();
				wrapStart = (float) ((Anchor) node).getWidth() - ((Anchor) node).getRightIndent() - ((Anchor) node).getIndent();
			}
		}
		//标题添加文字时，需要加上标题所占宽度
		if (align == 5 && this.document.getViewState().mode != 2) {
			JalsaLioData jalsaLioInfo = this.document.getContentHolder();
			if (jalsaLioInfo != null) {
				offset = (float) (offset - jalsaLioInfo.getSolidObject().getTextSize().getX());
			}
		}


		// Only for in-flow type-4 anchors, where it descends to the child containing position and
		// subtracts each left on the way.
		if (anchor != null && anchor.getType() == 4 && !isInLine) {
			LayoutNode temp = anchor.getFirstChild();
			LayoutNode lastNode = temp;
			while (temp != null) {
				if (temp.getType() == 28) {
					while (temp != null) {
						if (temp.containsOffset(position, false))
							break;
						temp = temp.getNext();
					}
				}
				if (temp == null) {
					temp = lastNode;
				}
				if (temp.getType() == 29) {
					lastNode = temp;
					while (temp != null) {
						if (temp.containsOffset(position, false))
							break;
						temp = temp.getNext();
					}
					if (temp == null)
						temp = lastNode;
				}
				offset -= temp.getX();
				if (temp != null && temp instanceof LayoutElement) {
					LayoutNode tempNext = temp;
					while (temp != null) {
						if (temp.containsOffset(position, false)) {
							offset -= temp.getX();
							break;
						}
						temp = temp.getNext();
					}
					if (temp == null)
						temp = tempNext;
					break;
				}
				temp = temp.getFirstChild();
			}
		}

		// Mirrors against the usable width, which is the column width minus both indents.
		if (isRightPart) {
			// 右栏
			offset = wrapStart - offset;
		}
		return offset;
	}

	/**
	 * The public entry points share one order: refresh, then edit, then invalidate, so the edit
	 * sees current layout and the view is redrawn afterwards.
	 */
	public void layoutHorizontal(LayoutNode anchor, float x0, float y0, float x1, float y1) {
		refresh();
		applyHorizontal(anchor, x0, y0, x1, y1);
		invalidate();
	}

	private void applyHorizontal(LayoutNode textNode, float x0, float y0, float x1, float y1) {
		// Swaps so x0 <= x1 and the bounds width is not negative. Only x is normalised here.
		if (x0 > x1) {
			float temp = x0;
			x0 = x1;
			x1 = temp;
		}
		applyBorderEdit(textNode, new Bounds(x0, y0, (x1 - x0), (y1 - y0)), true);
	}

	public void layoutVertical(LayoutNode anchor, float x0, float y0, float x1, float y1) {
		refresh();
		applyVertical(anchor, x0, y0, x1, y1);
		invalidate();
	}

	private void applyVertical(LayoutNode textNode, float x0, float y0, float x1, float y1) {
		// Only y is normalised here, so a reversed x pair gives a negative width.
		if (y0 > y1) {
			float temp = y0;
			y0 = y1;
			y1 = temp;
		}
		applyBorderEdit(textNode, new Bounds(x0, y0, (x1 - x0), (y1 - y0)), false);
	}

	public void layoutLeft(LayoutNode anchor, Bounds bounds) {
		refresh();
		createTable(anchor, bounds);
		invalidate();
	}

	public void layoutRight(LayoutNode anchor, Bounds bounds) {
		refresh();
		createTable2(anchor, bounds);
		invalidate();
	}

	/**
	 * Maps a drawn segment onto the edge or diagonal of bnd it runs along. Coordinates must match
	 * the corners exactly, since floats are compared with ==. Only segments drawn from the
	 * top-left, bottom-left or top-right corner are recognised, so a reversed segment such as
	 * bottom-right to top-left gives 0. The bits are 0x4 for the left edge, 0x1 for the top edge,
	 * 0x10 for the top-left to bottom-right diagonal, 0x20 for the bottom-left to top-right
	 * diagonal, 0x2 for the bottom edge and 0x8 for the right edge.
	 */
	private byte cornerFlags(Bounds bnd, float startX, float startY, float endX, float endY) {
		byte where = 0;
		//左上
		if (startX == bnd.x && startY == bnd.y) {
			//左下
			if (endX == bnd.x && endY == bnd.y + bnd.height) {
				where |= 0x4;
			}
			//右上
			else if (endX == bnd.x + bnd.width && endY == bnd.y) {
				where |= 0x1;
			}
			//右下
			else if (endX == bnd.x + bnd.width && endY == bnd.y + bnd.height) {
				where |= 0x10;
			}
		}
		//左下
		else if (startX == bnd.x && startY == bnd.y + bnd.height) {
			//右上
			if (endX == bnd.x + bnd.width && endY == bnd.y) {
				where |= 0x20;
			}
			//右下
			else if (endX == bnd.x + bnd.width && endY == bnd.y + bnd.height) {
				where |= 0x2;
			}
		}
		//右上
		else if (startX == bnd.x + bnd.width && startY == bnd.y) {
			//右下
			if (endX == startX && endY == bnd.y + bnd.height) {
				where |= 0x8;
			}
		}
		return where;
	}

    private ColorScheme colorScheme;

    // ==================== 边框/底纹 ====================

    /**
     * 设置矩形框的边框
     *
     * @param root root
     * @param bounds 边界范围
     * @param x1 x1
     * @param y1 y1
     * @param x2 x2
     * @param y2 y2
     */
    public void setBorderOnRect(LayoutNode root, Bounds bounds, float x1, float y1, float x2, float y2) {
        if (root == null) return;

        if (root.getType() != 4) return;

        TextFlowEditor editor = (TextFlowEditor) (root);
        if (editor.isLocked()) {
            return;
        }
        ShapeNode shapelect = editor.getShapeAttr();
        if (shapelect == null) {
            return;
        }
        DocumentModel doc = root.getDocument();
        // The hit point is moved 2 units inside the bounds' top-left corner, so a point lying
        // exactly on a cell edge still resolves to this cell rather than to its neighbour.
        PageLayout box = shapelect.getCellAtOffset(TextFlowEditor.pointToOffset(bounds.x + 2.0F, bounds.y + 2.0F), doc);
        if (box == null) {
            return;
        }
        refresh();
        // The undo record is added before the cell is changed, so it holds the table's state from
        // before the edit.
        if (doc.isRecording()) {
            // 保存操作状态
            doc.fireCommand(new ActionCommand(shapelect, 6));
        }

        // The flag is built from the four corners of the dragged rectangle, so callers must pass
        // the rectangle's own coordinates rather than the bounds of the hit cell.
        byte flag = cornerFlags(bounds, x1, y1, x2, y2);

        applyBorderToCell(box, flag);

        // The start and end offsets of the one changed cell are passed as a two-element range, so
        // the table's style data is brought up to date for that cell only.
        RangeEditor.updateRangeStyles(shapelect, new long[]{box.getStartOffset(), box.getEndOffset() });

        // Bit 0x10 and bit 0x20 are the two diagonal bits tested in applyBorderToCell. If either
        // is set, the edit is named as a diagonal edit; otherwise it is named as a border and
        // shading edit.
        if ((flag & 0x10) != 16 && (flag & 0x20) != 32) {
            document.setEditName("\u8bbe\u7f6e\u8fb9\u6846\u548c\u5e95\u7eb9\u683c\u5f0f");
        } else {
            document.setEditName("\u659c\u7ebf");
        }
        invalidate();
    }

    /**
     * 精确定位边框设置，通过文档位置(pos)确定单元格
     * @param root  文本行根节点
     * @param flag  边框标志
     * @param pos   文档位置
     */
    public void setBorderAtPosition(LayoutNode root, byte flag, long pos) {
        if (root == null) return;
        if (root.getType() != 4) return;
        refresh();
        TextFlowEditor editor = (TextFlowEditor) root;
        if (editor.isLocked()) return;
        ShapeNode shapelect = editor.getShapeAttr();
        if (shapelect == null) return;

        PageLayout box = shapelect.getCellAtOffset(pos, root.getDocument());
        if (box == null) return;
        DocumentModel doc = this.document.getDocument();
        if (doc.isRecording()) {
            doc.fireCommand(new ActionCommand(shapelect, 6));
        }

        applyBorderToCell(box, flag);

        RangeEditor.updateRangeStyles(shapelect, new long[]{box.getStartOffset(), box.getEndOffset() });
        if ((flag & 0x10) != 16 && (flag & 0x20) != 32) {
            document.setEditName("\u8bbe\u7f6e\u8fb9\u6846\u548c\u5e95\u7eb9\u683c\u5f0f");
        } else {
            document.setEditName("\u659c\u7ebf");
        }
        invalidate();
    }

    /**
     * 将当前选择的线型设为表格的默认边框
     * @param shape     表格
     */
    private void applyDefaultFormat(ShapeNode shape) {
        if (shape == null) {
            return;
        }
        // Command id 14 selects the grid line settings (width, color, style, pattern, scheme).
        // Every other id uses the plain line settings, and for those, pattern and scheme stay at
        // -1 and null.
        final boolean isGrid = this.document.getEditorType() == 14;
        CellStyle style;
        final float width;
        final Color color;
        final int k;
        int backPatter = -1;
        ColorScheme frontType = null;

        if (isGrid) {
            width = this.getGridLineWidth();
            color = this.getGridLineColor();
            k = this.getGridLineStyle();
            backPatter = this.getGridPattern();
            frontType = this.getGridScheme();
            style = shape.getLayoutState().getGridBorderStyle();
        } else {
            width = this.getLineWidth();
            color = this.getLineColor();
            k = this.getLineStyle();
            style = shape.getLayoutState().getBorderStyle();
        }

        // 1. 设置边框颜色
        style.topColor = color;
        style.rightColor = color;
        style.bottomColor = color;
        style.leftColor = color;

        style.insideVColor = color;
        style.insideHColor = color;

        // 2. 设置边框样式
        style.topStyle = k;
        style.rightStyle = k;
        style.bottomStyle = k;
        style.leftStyle = k;

        style.insideVStyle = k;
        style.insideHStyle = k;

        // 3. 设置边框宽度
        style.topWidth = width;
        style.rightWidth = width;
        style.bottomWidth = width;
        style.leftWidth = width;

        style.insideVWidth = width;
        style.insideHWidth = width;


        // Line styles from 22 upward also set a cell spacing of 2 points, converted to units.
        // Smaller styles leave the current spacing unchanged.
        if (k >= 22) {
            shape.getLayoutState().setCellSpacing(DlgUtility.pointsToUnits(2.0F));
        }

        // Only the grid path writes pattern and scheme. The plain path leaves the stored pattern
        // and scheme of each side as they were.
        if (isGrid) {
            style.topPattern = backPatter;
            style.rightPattern = backPatter;
            style.bottomPattern = backPatter;
            style.leftPattern = backPatter;

            style.innerVerticalPattern = backPatter;
            style.innerHorizontalPattern = backPatter;

            style.topScheme = frontType;
            style.rightScheme = frontType;
            style.bottomScheme = frontType;
            style.leftScheme = frontType;

            style.innerVerticalScheme = frontType;
            style.innerHorizontalScheme = frontType;

            // The changed style object is written back through the grid or plain setter that
            // matches where it was read from.
            shape.getLayoutState().setGridBorderStyle(style);
        } else {
            shape.getLayoutState().setBorderStyle(style);
        }
    }

    /**
     * 应用边框标志设置表格边框样式
     * @param root      布局根节点
     * @param flag      边框标志
     */
    protected void applyBorderFlags(LayoutNode root, byte flag) {
        if (root == null) return;

        refresh();

        // The root is cast without a type check, so the caller must pass a ContainerBox.
        final ContainerBox textPane = (ContainerBox) root;

        PageLayout box = textPane.getLayout();
        if (box == null) {
            return;
        }
        if (box.getModel().isRecording()) {
            // 保存操作状态
            ActionCommand acOld = new ActionCommand((ShapeNode) (box.getParent().getParent()), new long[]{ box.getStartOffset(), box.getEndOffset() }, 0);
            box.getModel().fireCommand(acOld);
        }
        long pos = box.getStartOffset();
        SdtController control = ContentControls.getFormStore(root.getDocument());
        ShapeElement mate = control == null ? null : control.getControlAt(pos, true);
        // The undo record has already been added when a locked form control causes this early
        // return.
        if (mate != null && mate.isFlag1()) {//表单域锁定状态不能操作
            return;
        }
        CellStyle tableStyle = box.getTextStyle().getBorderStyle();
        final Color color;
        int backPatter = -1;
        ColorScheme frontType = null;
        final float width;
        final int k;
        if (this.document.getEditorType() == 14) {
            color = this.getGridLineColor();
            backPatter = this.getGridPattern();
            frontType = this.getGridScheme();
            width = this.getGridLineWidth();
            k = this.getGridLineStyle();
        } else {
            color = this.getLineColor();
            width = this.getLineWidth();
            k = this.getLineStyle();
        }

        // A line style of -1 is stored as -2. The side tests in editCellBorder treat values below
        // -1 as "no border", so this mapping makes -1 act as no border. Every other style value is
        // stored unchanged.
        int borderStyle = k;
        if (k == -1) {
            borderStyle = -2;
        }

        // Each set bit writes one side: 1 top, 2 right, 4 bottom, 8 left, 0x10 diagonal down, 0x20
        // diagonal up. All six sides share one CellStyle object, and it is passed to each setter
        // after that side's fields are filled in.
        if ((flag & 1) == 1) {
            tableStyle.topColor = color;
            tableStyle.topPattern = backPatter;
            tableStyle.topScheme = frontType;
            tableStyle.topStyle = borderStyle;
            tableStyle.topWidth = width;
            box.getTextStyle().setTopBorder(tableStyle);
        }

        if ((flag & 2) == 2) {
            tableStyle.rightColor = color;
            tableStyle.rightPattern = backPatter;
            tableStyle.rightScheme = frontType;
            tableStyle.rightStyle = borderStyle;
            tableStyle.rightWidth = width;
            box.getTextStyle().setRightBorder(tableStyle);
        }

        if ((flag & 4) == 4) {
            tableStyle.bottomColor = color;
            tableStyle.bottomPattern = backPatter;
            tableStyle.bottomScheme = frontType;
            tableStyle.bottomStyle = borderStyle;
            tableStyle.bottomWidth = width;
            box.getTextStyle().setBottomBorder(tableStyle);
        }

        if ((flag & 8) == 8) {
            tableStyle.leftColor = color;
            tableStyle.leftPattern = backPatter;
            tableStyle.leftScheme = frontType;
            tableStyle.leftStyle = borderStyle;
            tableStyle.leftWidth = width;
            box.getTextStyle().setLeftBorderWithUndo(tableStyle);
        }

        if ((flag & 0x10) == 16) {
            tableStyle.diagDownColor = color;
            tableStyle.diagonalDownPattern = backPatter;
            tableStyle.diagonalDownScheme = frontType;
            tableStyle.diagDownStyle = borderStyle;
            tableStyle.diagDownWidth = width;
            box.getTextStyle().setDiagonalA(tableStyle);
        }

        if ((flag & 0x20) == 32) {
            tableStyle.diagUpColor = color;
            tableStyle.diagonalUpPattern = backPatter;
            tableStyle.diagonalUpScheme = frontType;
            tableStyle.diagUpStyle = borderStyle;
            tableStyle.diagUpWidth = width;
            box.getTextStyle().setDiagonalB(tableStyle);
        }
        RangeEditor.updateRangeStyles((ShapeNode) box.getParent().getParent(), new long[]{box.getStartOffset(), box.getEndOffset() });

        invalidate();

        if ((flag & 0x10) != 16 && (flag & 0x20) != 32) {
            document.setEditName("\u8bbe\u7f6e\u8fb9\u6846\u548c\u5e95\u7eb9\u683c\u5f0f");
        } else {
            document.setEditName("\u659c\u7ebf");
        }
    }

    /**
     * 应用边框到单元格
     * @param textpane  单元格
     * @param flag      边框标志
     */
    private void applyBorderToCell(PageLayout textpane, byte flag) {
        // Border flags use the same bit layout and the same -1 to -2 style mapping as
        // applyBorderFlags. Undo and refresh are left to the caller.
        if (textpane == null) return;
        CellStyle tableStyle = textpane.getTextStyle().getBorderStyle();
        final Color color;
        int backPatter = -1;
        ColorScheme frontType = null;
        final float width;
        final int k;

        if (this.document.getEditorType() == 14) {
            color = this.getGridLineColor();
            backPatter = this.getGridPattern();
            frontType = this.getGridScheme();
            width = this.getGridLineWidth();
            k = this.getGridLineStyle();
        } else {
            color = this.getLineColor();
            width = this.getLineWidth();
            k = this.getLineStyle();
        }

        int borderStyle = k;
        if (k == -1) {
            borderStyle = -2;
        }

        if ((flag & 1) == 1) {
            tableStyle.topColor = color;
            tableStyle.topPattern = backPatter;
            tableStyle.topScheme = frontType;
            tableStyle.topStyle = borderStyle;
            tableStyle.topWidth = width;
            textpane.getTextStyle().setTopBorder(tableStyle);
        }

        if ((flag & 2) == 2) {
            tableStyle.rightColor = color;
            tableStyle.rightPattern = backPatter;
            tableStyle.rightScheme = frontType;
            tableStyle.rightStyle = borderStyle;
            tableStyle.rightWidth = width;
            textpane.getTextStyle().setRightBorder(tableStyle);
        }

        if ((flag & 4) == 4) {
            tableStyle.bottomColor = color;
            tableStyle.bottomPattern = backPatter;
            tableStyle.bottomScheme = frontType;
            tableStyle.bottomStyle = borderStyle;
            tableStyle.bottomWidth = width;
            textpane.getTextStyle().setBottomBorder(tableStyle);
        }

        if ((flag & 8) == 8) {
            tableStyle.leftColor = color;
            tableStyle.leftPattern = backPatter;
            tableStyle.leftScheme = frontType;
            tableStyle.leftStyle = borderStyle;
            tableStyle.leftWidth = width;
            textpane.getTextStyle().setLeftBorderWithUndo(tableStyle);
        }

        if ((flag & 0x10) == 16) {
            tableStyle.diagDownColor = color;
            tableStyle.diagonalDownPattern = backPatter;
            tableStyle.diagonalDownScheme = frontType;
            tableStyle.diagDownStyle = borderStyle;
            tableStyle.diagDownWidth = width;
            textpane.getTextStyle().setDiagonalA(tableStyle);
        }

        if ((flag & 0x20) == 32) {
            tableStyle.diagUpColor = color;
            tableStyle.diagonalUpPattern = backPatter;
            tableStyle.diagonalUpScheme = frontType;
            tableStyle.diagUpStyle = borderStyle;
            tableStyle.diagUpWidth = width;
            textpane.getTextStyle().setDiagonalB(tableStyle);
        }
    }

    // ==================== 颜色/样式选择器 ====================

    private int getLineStyle() {
        return LineWidthManager.getInstance().getSelectedPosition();
    }

    private float getLineWidth() {
        return LineWidthManager.getInstance().getWidth();
    }

    private Color getLineColor() {
        return LineWidthManager.getInstance().getColor();
    }

    private int getGridLineStyle() {
        return LineWidthManager.getInstance().getActiveTableIndex();
    }

    private float getGridLineWidth() {
        return LineWidthManager.getInstance().getActiveWidth();
    }

    private Color getGridLineColor() {
        return LineWidthManager.getInstance().getActiveColor();
    }

    private int getGridPattern() {
        return LineWidthManager.getInstance().getActiveValue();
    }

    private ColorScheme getGridScheme() {
        return LineWidthManager.getInstance().getActiveType();
    }

    // ==================== 边框拖拽 ====================

    public void applyBorderDragged(LayoutNode lineRoot, float x1, float y1, float x2, float y2, byte bCellAlign) {
        if (lineRoot == null) {
            return;
        }
        TextFlowEditor self = (TextFlowEditor) lineRoot;
        if (self.isLocked()) {
            return;
        }
        ShapeNode shapelect = self.getShapeAttr();
        if (shapelect == null) {
            return;
        }

        // The drag is given as two corner points. Width and height come from their difference, so
        // x2 and y2 are expected to be at least x1 and y1.
        Bounds tempBounds = new Bounds(x1, y1, x2 - x1, y2 - y1);
        CellRange range = computeCellDoors(lineRoot, tempBounds, true);
        short drageAlign = ((IFrame) lineRoot).getDirection();

        // 第 5 位记录每次检测的结果
        boolean[] valid = new boolean[]{true, true, true, true, false};
        boolean[] drageTheads = new boolean[4];
        // Direction 1 swaps which corner is tested for the second and fourth sides, so hits are
        // taken from the mirrored layout.
        if (drageAlign == 1) {
            valid = findEdgeHit(self, tempBounds.x, tempBounds.y, range, true, true, valid);
            drageTheads[0] = valid[4];

            valid = checkSideCollision(self, tempBounds.x + tempBounds.width, tempBounds.y, range, true, true, valid);
            drageTheads[1] = valid[4];

            valid = findEdgeHit(self, tempBounds.x + tempBounds.width, tempBounds.y + tempBounds.height, range, false, true, valid);
            drageTheads[2] = valid[4];

            valid = checkSideCollision(self, tempBounds.x, tempBounds.y, range, false, true, valid);
            drageTheads[3] = valid[4];
        } else {
            findEdgeHit(self, tempBounds.x, tempBounds.y, range, true, true, valid);
            drageTheads[0] = valid[4];

            checkSideCollision(self, tempBounds.x, tempBounds.y, range, true, true, valid);
            drageTheads[1] = valid[4];

            findEdgeHit(self, tempBounds.x + tempBounds.width, tempBounds.y + tempBounds.height, range, false, true, valid);
            drageTheads[2] = valid[4];

            checkSideCollision(self, tempBounds.x + tempBounds.width, tempBounds.y, range, false, true, valid);
            drageTheads[3] = valid[4];
        }

        // Style 4 combined with a hit on side 1 can move the target range one column past the end
        // of the hit cell's range. This happens only when the spacing is at most 1.0.
        if (bCellAlign == 4 && drageTheads[1]) {
            if (range.getStartColumn() < shapelect.getColumnCount()) {
                PageLayout box = shapelect.getCellAt(range.getStartRow(), range.getStartColumn());
                if (box != null) {
                    CellRange tempRange = box.getRange();

                    final int col = tempRange.getEndColumn();
                    if (col > range.getEndRow() && tempRange.getStartColumn() < range.getEndColumn()) {
                        float sapceX = shapelect.getSpacing(range.getEndRow());
                        if (sapceX <= 1.0F) {
                            range.setStartColumn(col + 1);
                            range.setEndColumn(col + 1);
                        }
                    }
                }
            }
        }

        // The form control lock check runs after refresh but before the undo record is added, so
        // an edit refused because of a lock adds no undo entry.
        refresh();

        DocumentModel doc = lineRoot.getDocument();
        PageLayout box = shapelect.getCellAt(range.getStartRow(), range.getStartColumn());
        if (box != null) {
            long pos = box.getStartOffset();
            SdtController control = ContentControls.getFormStore(doc);
            ShapeElement mate = control == null ? null : control.getControlAt(pos, true);
            if (mate != null && mate.isFlag1()) {//表单域锁定状态不能操作
                return;
            }
        }
        if (doc.isRecording()) {
            // 保存操作状态
            doc.fireCommand(new ActionCommand(shapelect, 6));
        }
        // Running OLE objects are stopped only in view type 1.
        final int preCount = this.document.getViewSettings().viewType;
        if (preCount == 1) {
            IShapeMediator mediator = this.document.getShapeMediator();
            if (mediator != null) {
                SolidObjectModel model = (SolidObjectModel) mediator.getModel();
                if (model != null) {
                    // Both rows are clamped to the table's last row, so a range that runs past the
                    // table still maps to existing rows.
                    int startRow = range.getFirstRow() > shapelect.getLastRow() ? shapelect.getLastRow() : range.getFirstRow();
                    int endRow = range.getLastRow() > shapelect.getLastRow() ? shapelect.getLastRow() : range.getLastRow();

                    // When the range is a single row, an edit to side 1 widens it one row up, and
                    // an edit to side 3 widens it one row down, staying inside the table. Objects
                    // in the neighbouring row are then stopped too.
                    if (startRow == endRow) {
                        if (bCellAlign == 1) {
                            startRow = startRow > 0 ? --startRow : startRow;
                        } else if (bCellAlign == 3) {
                            endRow = endRow < shapelect.getRowCount() - 1 ? ++endRow : endRow;
                        }
                    }

                    // 停止所涉及行中正在运行的 OLE 对象
                    long pos = shapelect.getRowAt(startRow).getStartTime();
                    long count = shapelect.getRowAt(endRow).getEndTime() - pos;
                    ISolidObject[] obj = model.getObjectsInRange(pos, count);
                    if (obj != null) {
                        for (int j = 0; j < obj.length; j++) {
                            Object dataByPointer = obj[j].getDataByPointer();
                            if (dataByPointer instanceof OleObject) {
                                OleObject oleObj = (OleObject) dataByPointer;
                                if (oleObj.isOleRunning()) {
                                    oleObj.setOleRunning(false);
                                    // Each running OLE object is marked as not running first, then
                                    // passed operation code 3.
                                    oleObj.opOleObject(3);
                                }
                            }
                        }
                    }
                }
            }
        }

        float pwidth;
        pwidth = self.getContentWidth();

        short k = 0;
        // Align values 1, 2, 3 and 4 map to side masks 4, 8, 1 and 2. A protected table shows
        // message w11069 and returns after the undo record has already been added.
        switch (bCellAlign) {
            case 1:
                if (shapelect.getLayoutState().isLocked()) {
                    MessageBox.show("w11069");
                    return;
                }
                k = RangeFormatter.applyLineEdit(this.document, doc, shapelect, lineRoot, range, (short) 4, pwidth);
                break;
            case 2:
                if (shapelect.getLayoutState().isLocked()) {
                    MessageBox.show("w11069");
                    return;
                }
                k = RangeFormatter.applyLineEdit(this.document, doc, shapelect, lineRoot, range, (short) 8, pwidth);
                break;
            case 3:
                if (shapelect.getLayoutState().isLocked()) {
                    MessageBox.show("w11069");
                    return;
                }
                k = RangeFormatter.applyLineEdit(this.document, doc, shapelect, lineRoot, range, (short) 1, pwidth);
                break;
            case 4:
                if (shapelect.getLayoutState().isLocked()) {
                    MessageBox.show("w11069");
                    return;
                }
                k = RangeFormatter.applyLineEdit(this.document, doc, shapelect, lineRoot, range, (short) 2, pwidth);
                break;
            default:
                break;
        }
        // The result code picks the edit name: 1 is a border edit and 2 is a cell merge. Any other
        // value keeps the previous name.
        switch (k) {
            case 1:
                this.document.setEditName("\u8bbe\u7f6e\u8fb9\u6846\u548c\u5e95\u7eb9\u683c\u5f0f");
                break;
            case 2:
                this.document.setEditName("\u5408\u5e76\u5355\u5143\u683c");
                break;
            default:
                break;
        }
        invalidate();
    }

    /**
     * 在单元格的某一条边或斜线上进行线条编辑
     *
     * @param nodeLhead root
     * @param code 边或斜线的代码
     * @param x1 x1
     * @param y1 y1
     */
    public void editCellBorder(LayoutNode nodeLhead, byte code, float x1, float y1) {
        if (nodeLhead == null) return;

        // The node is cast to ContainerBox without a check. Its grandparent is used as the table.
        PageLayout box = ((ContainerBox) nodeLhead).getLayout();
        if (box == null) {
            return;
        }
        final ShapeNode shapelect = (ShapeNode) box.getParent().getParent();
        if (shapelect == null) {
            return;
        }
        final long pos = box.getStartOffset();
        refresh();
        DocumentModel doc = nodeLhead.getDocument();

        SdtController control = ContentControls.getFormStore(doc);
        ShapeElement mate = control == null ? null : control.getControlAt(pos, true);
        if (mate != null && mate.isFlag1()) {//表单域锁定状态不能操作
            return;
        }
        final CellStyle rectStyle = box.getTextStyle().getBorderStyle();
        final CellRange range = box.getRange();
        // For a merged cell spanning two columns in one row, a hit column test is made 6 units
        // below y1. If it lands on the cell's last column, the range is narrowed to start at that
        // column.
        if (box.isVisible() && range.getFirstRow() == range.getLastRow() && range.getFirstColumn() == range.getLastColumn() - 1) {
            TextFlowEditor lineRoot = (TextFlowEditor) nodeLhead.getParent().getParent();

            int[] interval = new int[2];
            TextFlowEditor.findColumnSpan(lineRoot, x1, x1, y1 + 6.0F, interval, false);
            if (lineRoot.hasColumnLayout() && interval[0] == interval[1] && interval[0] == range.getLastColumn()) {
                range.setStartColumn(interval[0]);
            }
        }

        // next is the cell range widened by one row and one column. Each side case then collapses
        // one dimension of it onto the edge being edited.
        CellRange next = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow() + 1, range.getEndColumn() + 1);
        boolean left = shapelect.getLayoutState().getDirection() == 1;
        short k = 0;
        LayoutNode zero = null;

        float pdw = 0;
        if (nodeLhead.getParent() != null) {
            zero = nodeLhead.getParent().getParent();
            if (zero == null) {
                return;
            }
            pdw = ((IFrame) zero).getContentWidth();
        }
        boolean isTableData = true;
        if ((box.getContent() != null) && (box.getContent() != null && !box.getContent().isEmpty())) {
            isTableData = false;
        }
        final int[] lock = shapelect.getLayoutState().getStyleInfo();
        // For style ids from 1 to 105, the cell counts as empty only if it has no nested table and
        // no content.
        if (lock[0] <= 105 && lock[0] > 0) {
            isTableData = box.getNestedTable() == null && (box.getContent() == null || box.getContent() != null && box.getContent().isEmpty());
        }
        boolean test = false;
        if (isTableData) {
            // 除被编辑的边外，其余边是否都没有边框
            int startRow = range.getStartRow();
            int startCol = range.getStartColumn();
            CellStyle2 cellStyle = TableHelper.copyCellStyleAt(doc, shapelect.getSheetIndex(), startRow, startCol);
            int topLine = cellStyle.topBorder;
            int bottomLine = cellStyle.bottomBorder;
            int leftLine = cellStyle.leftBorder;
            int rightLine = cellStyle.rightBorder;
            if (box.isVisible()) {
                rightLine = TableHelper.copyCellStyleAt(doc, shapelect.getSheetIndex(), range.getEndRow(), range.getEndColumn()).rightBorder;
                bottomLine = TableHelper.copyCellStyleAt(doc, shapelect.getSheetIndex(), range.getEndRow(), range.getStartColumn()).bottomBorder;
            }
            // test is true when every side other than the edited one has no border. The opposite
            // bottom side counts -1 as no border, while the other sides require a value below -1.
            if (code == 1) {
                test = bottomLine <= -1 && leftLine < -1 && rightLine < -1;
            } else if (code == 3) {
                test = topLine < -1 && leftLine < -1 && rightLine < -1;
            } else if (code == 2) {
                test = bottomLine <= -1 && topLine < -1 && rightLine < -1;
            } else if (code == 4) {
                test = bottomLine <= -1 && leftLine < -1 && topLine < -1;
            }
        }

        final int type = this.document.getViewSettings().viewType;
        // A borderless cell whose node spans exactly one position is removed outright instead of
        // edited. View type 2 never takes this path.
        if (test && type != 2) {
            final boolean isLastChildren = nodeLhead.getStartPosition(doc) + 1L == nodeLhead.getEndPosition(doc);
            if (isLastChildren) {
                ((DocumentPane) this.document).getTableController().getCellActions().removeCell(this.document, box.getStartOffset(), shapelect);
                return;
            }
        }

        if (this.document.getViewSettings().viewType == 1) {
            IShapeMediator mediator = this.document.getShapeMediator();
            if (mediator != null) {
                SolidObjectModel model = (SolidObjectModel) mediator.getModel();
                if (model != null) {
                    int startRow = range.getFirstRow();
                    int endRow = range.getLastRow();

                    // For code 1 the affected rows are widened one row up, and for code 3 one row
                    // down, staying inside the table, matching the drag case above.
                    if (code == 1) {
                        startRow = startRow > 0 ? --startRow : startRow;
                    } else if (code == 3) {
                        endRow = endRow < shapelect.getRowCount() - 1 ? ++endRow : endRow;
                    }

                    // 停止所涉及行中正在运行的 OLE 对象
                    long pos2 = shapelect.getRowAt(startRow).getStartTime();
                    long count = shapelect.getRowAt(endRow).getEndTime() - pos2;
                    ISolidObject[] obj = model.getObjectsInRange(pos2, count);
                    if (obj != null) {
                        for (int j = 0; j < obj.length; j++) {
                            Object data = obj[j].getDataByPointer();
                            if (data instanceof OleObject) {
                                OleObject oleObj = (OleObject) data;
                                if (oleObj.isOleRunning()) {
                                    oleObj.setOleRunning(false);
                                    oleObj.opOleObject(3);
                                }
                            }
                        }
                    }
                }
            }
        }

        switch (code) {
            case 1:
                if (shapelect.getLayoutState().isLocked()) {
                    MessageBox.show("w11069");
                    return;
                }
                next.setEndRow(next.getStartRow());
                k = RangeFormatter.applyLineEdit(this.document, doc, shapelect, zero, next, (short) 4, pdw);

                break;
            case 2:
                if (shapelect.getLayoutState().isLocked()) {
                    MessageBox.show("w11069");
                    return;
                }
                // In direction 1 the left and right masks are swapped, so code 2 and code 4 edit
                // the mirrored side.
                if (left) {
                    next.setStartColumn(next.getEndColumn());
                    k = RangeFormatter.applyLineEdit(this.document, doc, shapelect, zero, next, (short) 2, pdw);
                } else {
                    next.setEndColumn(next.getStartColumn());
                    k = RangeFormatter.applyLineEdit(this.document, doc, shapelect, zero, next, (short) 8, pdw);
                }

                break;
            case 3:
                if (shapelect.getLayoutState().isLocked()) {
                    MessageBox.show("w11069");
                    return;
                }
                next.setStartRow(next.getEndRow());
                k = RangeFormatter.applyLineEdit(this.document, doc, shapelect, zero, next, (short) 1, pdw);

                break;
            case 4:
                if (shapelect.getLayoutState().isLocked()) {
                    MessageBox.show("w11069");
                    return;
                }
                if (left) {
                    next.setEndColumn(next.getStartColumn());
                    k = RangeFormatter.applyLineEdit(this.document, doc, shapelect, zero, next, (short) 8, pdw);
                } else {
                    next.setStartColumn(next.getEndColumn());
                    k = RangeFormatter.applyLineEdit(this.document, doc, shapelect, zero, next, (short) 2, pdw);
                }

                break;
            case 5:
            {
                // Diagonal codes 5 and 6 edit the other diagonal when the requested one has no
                // line and the other one has. If neither diagonal has a line, k stays 0.
                if (rectStyle.diagDownStyle < -1
                        && rectStyle.diagUpStyle >= -1) {
                    k = RangeFormatter.applyDiagonalEdit(doc, shapelect, box, (short) 32);
                } else if (rectStyle.diagDownStyle >= -1) {
                    k = RangeFormatter.applyDiagonalEdit(doc, shapelect, box, (short) 16);
                }
            }
            break;
            case 6:
            {
                if (rectStyle.diagUpStyle < -1
                        && rectStyle.diagDownStyle >= -1) {
                    k = RangeFormatter.applyDiagonalEdit(doc, shapelect, box, (short) 16);
                } else if (rectStyle.diagUpStyle >= -1) {
                    k = RangeFormatter.applyDiagonalEdit(doc, shapelect, box, (short) 32);
                }
            }
            break;
            default:
                break;
        }

        if (doc.getSelectionModel().getSelectionType() == 2) {
            StyleUtil.applyShapeStyle(TableHelper.getSelectedFreeTableFromEvent(doc.getSelectionModel()), shapelect, shapelect.getLayoutState().getStyleOptions(), false);
        }
        document.updateLayout();

        PageLayout nextBox = shapelect.getCellAt(next.getStartRow(), next.getStartColumn());
        // Result 3 skips caret placement and later resets the caret to the edited cell's start.
        // For a covered cell, the caret goes to the merge head instead.
        if (nextBox != null && k != 3) {
            long textPos = nextBox.getStartOffset();
            if (nextBox.isFull()) {
                textPos = nextBox.getParent().getStartOffset(); //有合并的,直接返回合并格的第一格
            } else if (nextBox.isContinued()) {
                // A continued cell puts the caret one position before its start. For code 4 it is
                // moved to the start of the cell found at that position.
                textPos = textPos - 1;
                if (code == 4) {
                    textPos = shapelect.getCellAtOffset(textPos, doc).getStartOffset();
                }
            }
            this.document.getCaret().setPoint(x1, y1);
            this.document.getCaret().setPosition(textPos);
        }

        // Result 0 also covers untouched diagonal cases, so those keep the diagonal edit name.
        switch (k) {
            case 0:
                document.setEditName("\u659c\u7ebf");
                break;
            case 1:
                document.setEditName("\u8bbe\u7f6e\u8fb9\u6846\u548c\u5e95\u7eb9\u683c\u5f0f");
                break;
            case 2:
                document.setEditName("\u5408\u5e76\u5355\u5143\u683c");
                break;
            case 3:
                document.getCaret().setPosition(pos);
                document.setEditName("\u5220\u9664\u884c");
                break;
            default:
                break;
        }

        invalidate();
    }

    private static final byte FLAG_SIDE_NONE = 0;

    private LineStyle lineStyle;

    private EditState editState;

    public void deleteSelection(CellStyle targetCell, Bounds regionRect) {
        if (targetCell == null) {
            return;  //  no target cell specified
        }
        Bounds visibleBounds = TextFrame.boundsAt(targetCell, regionRect.x, regionRect.y);
        Bounds cellRect = TextFrame.clipBounds(visibleBounds, regionRect);
        if (cellRect == null || cellRect.width < 0 || cellRect.height < 0) {
            return;  //  no visible region
        }
        TextFrame frame = (TextFrame) targetCell;
        if (frame.isEmpty()) {
            return;
        }
        ShapeNode shapeNode = frame.getFrame();
        if (shapeNode == null) {
            return;
        }
        int savedAnchor = shapeNode.getLastRow();
        int savedFlip = shapeNode.getRotation();
        DocModel docModel = frame.getDocumentModel();
        CellRange editRange = computeCellDoors(targetCell, regionRect, true);
        boolean[] sideFlags = new boolean[4];
        short fillType = ((TextFlowEditor) targetCell).getFlowMode();
        boolean[] sideFlags2;
        boolean[] flags;
        // Flow mode 1 probes the second side from the right edge of the clipped region and the
        // fourth from the left edge; every other mode uses the opposite corners.
        if(fillType==1) 
        {
        	// Five slots: 0 to 3 are per-side flags and 4 records whether the last probe hit an
        	// edge. All four sides start enabled.
        	flags = new boolean[5];
        	flags[0] = flags[1] = flags[2] = flags[3] = true;
            sideFlags2 = findEdgeHit(frame, cellRect.x, cellRect.y, editRange, true, true, flags);
            // Slot 4 of the returned array is the hit result; slots 0 to 3 carry the per-side
            // state into the next probe, so each call feeds the array returned by the one before.
            sideFlags[0] = sideFlags2[4];
            flags = checkSideCollision(frame, cellRect.x + cellRect.width, cellRect.y, editRange, true, true, sideFlags2);
            sideFlags[1] = flags[4];
            sideFlags2 = findEdgeHit(frame, cellRect.x, cellRect.y + cellRect.height, editRange, false, true, flags);
            sideFlags[2] = sideFlags2[4];
            flags = checkSideCollision(frame, cellRect.x, cellRect.y, editRange, false, true, sideFlags2);
            sideFlags[3] = flags[4];
	        
        }else{
        	 flags = new boolean[5];
        	flags[0] = flags[1] = flags[2] = flags[3] = true;
            sideFlags2 = findEdgeHit(frame, cellRect.x, cellRect.y, editRange, true, true, flags);
            sideFlags[0] = sideFlags2[4];
            flags = checkSideCollision(frame, cellRect.x, cellRect.y, editRange, true, true, sideFlags2);
            sideFlags[1] = flags[4];
            sideFlags2 = findEdgeHit(frame, cellRect.x, cellRect.y + cellRect.height, editRange, false, true, flags);
            sideFlags[2] = sideFlags2[4];
            flags = checkSideCollision(frame, cellRect.x + cellRect.width, cellRect.y, editRange, false, true, sideFlags2);
            sideFlags[3] = flags[4];
        }
        // A click inside one cell that touches none of its sides leaves nothing to erase.
        if (editRange.getStartCol() == editRange.getEndCol() && editRange.getStartRow() == editRange.getEndRow()
                && !sideFlags[0] && !sideFlags[1] && !sideFlags[2] && !sideFlags[3]) {
            return;  //  single-cell click — no edge hit to operate on
        }
        PageLayout cellNode = shapeNode.getCellAt(editRange.getStartRow(), editRange.getStartCol());
        // visualDom0 stays 1 unless the cell and the one above it lie in different blocks; only
        // then is the first lookup kept as it is.
        int visualDom0 = 1;
        if (cellNode != null) {
            PageLayout nextCNode = shapeNode.getCellAt(cellNode.getRange().getRow() - 1,
                    cellNode.getRange().getColumn());
            if (nextCNode != null) {
                int blockID = LayoutUtils.getBlockId(document, cellNode.getStartOffset(), true);
                int preBlockID = LayoutUtils.getBlockId(document, nextCNode.getStartOffset(), true);
                visualDom0 = blockID == preBlockID ? 1 : 0;
            }
        }
        if (visualDom0 != 0) {
            // One row with spanned rows, or one visible cell with zero content height, is enough
            // to switch the lookup to getPageAt.
            boolean hasRowSpan = false;
            for (int row = 0; row < shapeNode.getFlipCount(); row++) {
                ContainerNode rowNode = frame.getRowView(row);
                if (rowNode.getRowInfo().getSpanCount() > 0) {
                    hasRowSpan = true;
                    break;
                }
                int count = rowNode.getEntryCount();
                for (int i = 0; i < count; i++) {
                    ContainerBox cellBox = (ContainerBox) rowNode.getChild(i);
                    if (!cellBox.isContinuation() && cellBox.getContentArea().getHeight() <= 0) {
                        hasRowSpan = true;
                        break;
                    }
                }
            }
            if (hasRowSpan) {
                cellNode = shapeNode.getCellAt(editRange.getStartRow(), editRange.getStartCol());
            } else {
                cellNode = shapeNode.getCellAt(editRange.getStartRow(), editRange.getStartCol());
            }
        }
        if (cellNode == null) {
            return;
        }
        long cursor = cellNode.getStartOffset();
        TabManager tabManager = TabManagers.getTabManager(docModel);
        TextContent content = tabManager == null ? null : tabManager.findContent(cursor, true);
        if (content != null && content.isReadOnly()) {
            return;
        }
        boolean isSubTable = false;
        ContainerNode rowNode = shapeNode.getContainerAt(cellNode.getRange().getRow());
        if (rowNode != null && rowNode.getRowType() == 2
                && shapeNode.getLastRow() != 0) {
            isSubTable = true;
        }
        // Borders can be edited directly only on a cell that no other cell covers, or whose split
        // source is covered and which is not in a row of type 2 in a table with a nonzero level.
        boolean operableBorder = ((cellNode.getCoveringCell() == null && (cellNode.getSplitSource() == null
                || cellNode.getSplitSource() != null && cellNode.getSplitSource().isCovered() && !isSubTable)));
        boolean big = false;
        if (operableBorder) {
            CellRange selRange = cellNode.getRange();
            int startRow = selRange.getStartRow();
            int startCol = selRange.getStartCol();
            CellStyle2 cell = TableHelper.getCellStyle(docModel,
                    shapeNode.getSheetIndex(), startRow, startCol);
            // Side styles below -1 count as erased; the checks below treat -2 as such.
            int topBorder = cell.topStyle, leftBorder = cell.leftStyle;
            int b = cell.bottomStyle, rt = cell.rightStyle;
            // In a merged cell the right side comes from the bottom-right cell and the left side
            // from the bottom-left cell of its range.
            if (cellNode.isVisible()) {
                rt = TableHelper.getCellStyle(docModel,
                        shapeNode.getSheetIndex(), selRange.getEndRow(), selRange.getEndCol()).rightStyle;
                leftBorder = TableHelper.getCellStyle(docModel,
                        shapeNode.getSheetIndex(), selRange.getEndRow(), selRange.getStartCol()).leftStyle;
            }
            //  -2 marks a side that is being erased
            if (sideFlags[0]) {
                topBorder = -2;
            }
            if (sideFlags[1]) {
                leftBorder = -2;
            }
            if (sideFlags[2]) {
                b = -2;
            }
            if (sideFlags[3]) {
                rt = -2;
            }
            // When three of the four sides end up erased, merging the cell does the work and the
            // border erase is skipped.
            if ((topBorder < -1 && b < -1 && leftBorder < -1)
                    || (topBorder < -1 && b < -1 && rt < -1)
                    || (topBorder < -1 && rt < -1 && leftBorder < -1)) {
                big = true;
            } else {
                big = false;
            }
        }
        // A single-flip table in view mode 2 only has its side bits cleared (1 top, 2 left, 4
        // bottom, 8 right) and then returns, with no row or column deletion.
        if (operableBorder && shapeNode.getFlipCount() == 1
                && document.getView() != null
                && document.getViewMode() == 2) {
            document.beginEdit();
            document.endEdit();
            if (sideFlags[0]) {
                BorderCommands.setBorderSide(cellNode, (short) 1, false);
            }
            if (sideFlags[1]) {
                BorderCommands.setBorderSide(cellNode, (short) 2, false);
            }
            if (sideFlags[2]) {
                BorderCommands.setBorderSide(cellNode, (short) 4, false);
            }
            if (sideFlags[3]) {
                BorderCommands.setBorderSide(cellNode, (short) 8, false);
            }
            if (docModel.isRecording()) {
                docModel.record(new ActionCommand(shapeNode, 6));
            }
            TableCommands.updateLayout(shapeNode.getDocumentRef(), shapeNode);
            TableCommands.rebuild(shapeNode);
            if (docModel.getView().getMode() == 2) {
                TableCommands.repaint(
                        TableHelper.resolveTarget(docModel.getView()),
                        docModel, false, false);
            }
            document.refresh();
            document.setEditName("删除单元格划分");
            if (document.getCaret() != null) {
                document.getCaret().resetSelection();
            }
            return;
        }
        boolean orginShap = TextFrame.isBusy();
        // The merge shortcut is not taken while TextFrame reports busy.
        if (big && !orginShap) {
            ((DocumentPane) document).getTableHandler().getMergeHandler().mergeCells(document,
                    cellNode.getStartOffset(), shapeNode);
            return;
        }
        if (shapeNode.getLayoutState().isLocked()) {
            MessageBox.show("w11069");
            return;
        }
        if (TextFrame.isCompactMode()) {
            return;
        }
        // The lock manager is disabled here and enabled again at the very end, so every return
        // between these two points would leave it disabled.
        if (orginShap) {
            document.getLockManager().setEnabled(false);
        }
        refresh();
        if (docModel.isRecording()) {
            docModel.record(new ActionCommand(shapeNode, 6));
        }
        long pos = shapeNode.getStartOffset();
        // filterEdges may clear the top or bottom flag when that edge belongs to a part of a split
        // cell; the original sideFlags stay untouched for the later checks.
        boolean[] As4F = filterEdges(frame, sideFlags, editRange, flags);
        if (document.getView().type == 1) {
            IShapeMediator shapeMediator = document.getShapeMediator();
            if (shapeMediator != null) {
                ShapeModel shapeModel = (ShapeModel) shapeMediator.getModel();
                if (shapeModel != null) {
                    // Both bounds are clamped to savedAnchor, so the containers looked up below
                    // stay inside the table that existed before the erase.
                    int startQ = editRange.getFirstCol() > savedAnchor ? savedAnchor
                            : editRange
                            .getFirstCol();
                    int endQ = editRange.getLastCol() > savedAnchor ? savedAnchor
                            : editRange.getLastCol();
                    long p = shapeNode.getContainerAt(startQ).getStartTime();
                    long e = shapeNode.getContainerAt(endQ).getEndOffset()
                            - p;
                    ISolidObject[] shs = shapeModel.getObjectsInRange(p, e);
                    if (shs != null) {
                        for (int i = 0; i < shs.length; i++) {
                            // Running OLE objects in the affected span are stopped before their
                            // surrounding cells are changed.
                            if (shs[i].getDataByPointer() instanceof OleObject) {
                                OleObject ole = (OleObject) shs[i].getDataByPointer();
                                if (ole.isOleRunning()) {
                                    ole.setOleRunning(false);
                                    ole.opOleObject(3);
                                }
                            }
                        }
                    }
                }
            }
        }
        float dpiScale = frame.getDpiScale();
        short oper;
        boolean isFLHead = CursorFinder.hasHeaderRows(frame);
        int maxLevel = shapeNode.getZOrder();
        int R = shapeNode.getShapeCount() - 1;
        // True when the range reaches the last row (zOrder) and goes past the last shape column;
        // such a range skips the header-row loop.
        boolean isAllColAndRows = (((editRange.getStartRow() >= 0) && (editRange
                .getEndRow() >= maxLevel) && (editRange.getStartCol() <= 0) && (editRange
                .getEndCol() > R)));
        // When the table has header rows, the range is erased one row view at a time from the
        // bottom up, with the inner seams forced on.
        if (isFLHead && !isAllColAndRows) {
            new Bounds(regionRect.x,
                    regionRect.y, regionRect.width, regionRect.height);
            boolean[] As4 = {sideFlags[0], sideFlags[1],
                    sideFlags[2], sideFlags[3]};
            boolean[] As4F2 = {As4F[0], As4F[1],
                    As4F[2], As4F[3], As4F[4]};
            int startRow = editRange.getStartRow();
            int B = editRange.getEndRow();
            int firstRow = startRow < 0 ? 0 : startRow;
            CellRange cr = new CellRange(startRow, editRange.getStartCol(), B,
                    editRange.getEndCol());
            int y;
            //  each pass continues above the row view handled before
            for (int kr = B; kr >= firstRow; kr = y, kr--) {
                // Rows past the last one are clamped so getRowViewIndex gets a valid row.
                if (kr >= maxLevel) {
                    kr = maxLevel - 1;
                }
                y = GeometryUtil.getRowViewIndex(frame, kr);
                ContainerNode container = frame.getRowView(y);
                if (container != null) {
                    Bounds bb = TextFrame.boundsAt(container, regionRect.x,
                            regionRect.y);
                    bb.x = regionRect.x;     //  使用指定的 X 值
                    bb.width = regionRect.width;
                    cr = computeCellDoors(targetCell, bb, true);
                }
                if (container == null) {
                    break;
                }
                cr.setStartRow(y);
                // A row view that does not start the range erases its top seam, and the filtered
                // flag for that seam is cleared.
                if (y > firstRow) {
                    As4[0] = true;
                    As4F2[0] = false;
                } else {
                    As4[0] = sideFlags[0];
                    As4F2[0] = As4F[0];
                }
                As4[1] = sideFlags[1];
                As4[3] = sideFlags[3];
                // Every pass except the first erases the bottom seam up to the row below, which
                // joins it to the piece handled before.
                if (kr < B) {
                    As4[2] = true;
                    As4F2[2] = false;
                    cr.setEndRow(kr + 1);
                } else {
                    As4[2] = sideFlags[2];
                    As4F2[2] = As4F[2];
                    cr.setEndRow(kr);
                }
                // Each piece is clamped back into the original editRange.
                if (cr.getEndRow() > editRange.getEndRow()) {
                    cr.setEndRow(editRange.getEndRow());
                }
                if (cr.getStartRow() < editRange.getStartRow()) {
                    cr.setStartRow(editRange.getStartRow());
                }
                BorderCommands.eraseBorders(document, docModel,
                        shapeNode, targetCell, cr, As4, As4F2, dpiScale);
            }
            oper = 5;
        } else {
            // The coverage test reads the anchor and level values as column and row extents of the
            // whole table.
            int colunMay = shapeNode.getAnchor() - 1;
            int rowMay = shapeNode.getLastRow() + 1;
            if ((editRange.getEndRow() == rowMay)
                    && (((editRange.getEndCol() - editRange.getStartCol()) == colunMay))) {
                if (BorderCommands.coversFullWidth(docModel,
                        shapeNode, editRange, sideFlags)) {
                    PGTableUtil.setDrawing(document, false);
                }
            }
            if (BorderCommands.coversFullColumn(docModel,
                    shapeNode, editRange, sideFlags)) {
                PGTableUtil.setDrawing(document, false);
            }
            oper = BorderCommands.eraseBorders(document, docModel,
                    shapeNode, targetCell, editRange, sideFlags, As4F,
                    dpiScale);
        }
        if (docModel.getView().getMode() == 2) {
            StyleUtil.refreshTable(TableHelper.resolveTarget(docModel.getView()),
                    shapeNode, shapeNode.getOwner().getOwnerId(), false);
        }
        document.refresh();
        //  光标设置
        int newDepth = shapeNode.getLastRow();
        int newFlip = shapeNode.getRotation();
        // oper is 5 on the header-row path; otherwise it is whatever eraseBorders returns. The
        // cases below treat 3 as a row deletion and 4 as a column deletion.
        switch (oper) {
            case 3: {
                document.setEditName("删除行");
                ContainerNode toRow = shapeNode
                        .getContainerAt(editRange.getStartRow());
                if (toRow != null) {
                    document.getCaret().setPointerLocation(regionRect.x, regionRect.y);
                    document.getCaret().setPosition(toRow.getStartTime());
                    break;
                }
                // When the deleted rows were at the end, the caret goes to the table end;
                // otherwise it goes to the last remaining row.
                if (editRange.getStartRow() >= shapeNode.getZOrder()) {
                    document.getCaret().setPointerLocation(regionRect.x, regionRect.y);
                    document.getCaret().setPosition(shapeNode.getEndOffset());
                    break;
                }
                toRow = shapeNode.getContainerAt(shapeNode.getZOrder() - 1);
                if (toRow != null) {
                    document.getCaret().setPointerLocation(regionRect.x, regionRect.y);
                    document.getCaret().setPosition(toRow.getStartTime());
                } else {
                    document.getCaret().setPointerLocation(regionRect.x, regionRect.y);
                    document.getCaret().setPosition(shapeNode.getEndOffset());
                }
                break;
            }
            case 4: {
                document.setEditName("删除列");
                PageLayout toCol = shapeNode.getCellAt(0, editRange
                        .getStartCol());
                if (toCol != null) {
                    // A covered first cell is not placed directly, so the caret moves to the cell
                    // that covers it.
                    if (toCol.isFull()) {
                        document.getCaret().setPointerLocation(regionRect.x, regionRect.y);
                        document.getCaret().setPosition(toCol.getParent().getStartOffset());
                        break;
                    }
                    document.getCaret().setPointerLocation(regionRect.x, regionRect.y);
                    document.getCaret().setPosition(toCol.getStartOffset());
                } else {
                    if (editRange.getStartCol() < 0) {
                        document.getCaret().setPointerLocation(regionRect.x, regionRect.y);
                        document.getCaret().setPosition(pos);
                        break;
                    }
                    ContainerNode firstTableRow = shapeNode.getContainerAt(0);
                    if (firstTableRow != null) {
                        document.getCaret().setPointerLocation(regionRect.x, regionRect.y);
                        // Places the caret two positions before the end of the first row.
                        document.getCaret().setPosition(firstTableRow.getEndTime() - 2L);
                    }
                }
                break;
            }
            case 5: {
                document.setEditName("删除单元格划分");
                document.getCaret().setPointerLocation(regionRect.x, regionRect.y);
                // If the level and rotation are unchanged and the rotation was 1, the caret stays
                // at the pointer location.
                if (newDepth == savedAnchor
                        && newFlip == savedFlip
                        && savedFlip == 1) {
                    break;
                }
                document.getCaret().setPosition(pos);
                break;
            }
            default:
                break;
        }
        invalidate();
        if (orginShap) {
            document.getLockManager().setEnabled(true);
        }
    }

    /**
     * Returns sideFlags (the same array, changed in place). For a continued part, the top edge is
     * cleared when its first row is the range start; for any part, the bottom edge is cleared when
     * the next type 4 part starts at the range end row.
     */
    private boolean[] filterEdges(CellStyle part,
                                        boolean[] which, CellRange cr, boolean[] sideFlags) {
        if (part == null) {
            return sideFlags;
        }
        //  跨页处理:判断某个被操作的边是否由不同的单元格所拆出来的每个单元格的边
        if (part.isContinued()) {
            if (which[0]) {
                CellStyle upPart = part.getFirstChild();
                if (upPart != null
                        && ((LayoutRow) upPart).getRowInfo().getRowIndex() == cr
                        .getStartRow()) {
                    sideFlags[0] = false;
                }
            }
            if (which[2]) {
                CellStyle nextPart = part
                        .getNextPart();
                if (nextPart != null
                        && nextPart.getType() == 4) {
                    CellStyle downPart = nextPart
                            .getFirstChild();
                    if (downPart != null
                            && ((LayoutRow) downPart).getRowInfo().getRowIndex() == cr
                            .getEndRow()) {
                        sideFlags[2] = false;
                    }
                }
            }
        } else {
            if (which[2]) {
                CellStyle nextPart = part
                        .getNextPart();
                if (nextPart != null
                        && nextPart.getType() == 4) {
                    CellStyle downPart = nextPart
                            .getFirstChild();
                    if (downPart != null
                            && ((LayoutRow) downPart).getRowInfo().getRowIndex() == cr
                            .getEndRow()) {
                        sideFlags[2] = false;
                    }
                }
            }
        }
        return sideFlags;
    }

    /**
     * Maps a rectangle to the row and column range it covers. A zero-height rectangle is looked up
     * as a line, and columns are probed 6 units below the top.
     */
    private CellRange computeCellDoors(CellStyle part,
                                             Bounds rect, boolean isMarkMode) {
        if (part == null) {
            return null;
        }
        CellRange entityCell = new CellRange();
        float x = rect.x;
        float y = rect.y;
        float r = rect.x + rect.width;
        float b = rect.y + rect.height;
        boolean byLine = (y == b);
        int[] A = new int[2];
        int[] As4 = new int[2];
        TextFrame.findRows(part, y, b, x, A, byLine, isMarkMode);
        TextFrame.findColumns(part, x, r, y + 6, As4, byLine);
        entityCell.setBounds(A[0], As4[0], A[1], As4[1]);
        return entityCell;
    }

    /**
     * Probes for a horizontal edge near (x, y): isMarkMode true for the top edge, false for the
     * bottom. It may move the start or end row of cr and writes slot 0 or 2 plus slot 4 (hit) into
     * sideFlags, which it then returns.
     */
    private boolean[] findEdgeHit(CellStyle part,
                                        float x, float y, CellRange cr, boolean isMarkMode,
                                        boolean isMarkTop, boolean[] sideFlags) {
        // A negative row means the range has no such edge, and the array comes back unchanged.
        int dothis = isMarkMode ? cr.getStartRow() : cr.getEndRow();
        if (dothis < 0) {
            return sideFlags;
        }
        if (part.getType() == 4) {
            // Because of precedence, the tolerance is 2 when isMarkTop is set, otherwise 5 /
            // SCALE.
            final float rate = isMarkTop ? 2 : 5 / TextFrame.SCALE; //  不精确检测
            TextFrame ret = (TextFrame) part;
            ContainerBox cellPart = null;
            if (ret.isEmpty()) {
                return sideFlags;
            }
            float srcX = x;
            float srcY = y;
            Bounds cellRect = TextFrame.boundsAt(part, srcX, srcY);
            float initX = (srcX - cellRect.x)
                    / TextFrame.SCALE;
            float initY = (srcY - cellRect.y)
                    / TextFrame.SCALE;
            float extend = ret.getFrame().getParent().getLineWidth()
                    / 2;
            float y2;
            // In row 0 the probe looks below the point first, since there is no row above it.
            boolean captureUnder = isMarkMode
                    && cr.getStartRow() == 0;
            if (isMarkMode) {
                if (captureUnder) {
                    y2 = initY + 1;
                    cellPart = GeometryUtil.findCellBox(ret, initX + 1,
                            y2);
                    if (cellPart == null) {
                        y2 = initY - 1;
                        cellPart = GeometryUtil.findCellBox(
                                ret, initX, y2);
                    }
                } else {
                    y2 = initY - 1;
                    cellPart = GeometryUtil.findCellBox(ret, initX + 1,
                            y2);
                    if (cellPart == null) {
                        y2 = initY + 1;
                        cellPart = GeometryUtil.findCellBox(
                                ret, initX, y2);
                    }
                }
            } else {
                y2 = initY - 1;
                cellPart = GeometryUtil.findCellBox(ret, initX - 1,
                        y2);
                if (cellPart == null) {
                    y2 = initY + 1;
                    cellPart = GeometryUtil.findCellBox(ret, initX, y2);
                }
            }
            if (cellPart == null) {
                CellStyle cellView = TextFrame.findCellView(ret, x, y);
                if (cellView != null) {
                    cellPart = (ContainerBox) cellView;
                }
            }
            float cellMasrK = 0;
            float cellMasrA = 0;
            if (cellPart != null) {
                // Continuations and non-master parts resolve to the master cell, so the insets
                // come from the cell that owns the edge.
                if (cellPart.isContinuation()) {
                    cellPart = (ContainerBox) cellPart.getPrevious();
                }
                if (!cellPart.isMaster()) {
                    cellPart = (ContainerBox) cellPart.getMaster();
                }
                cellMasrK = cellPart.getTopInset();
                cellMasrA = cellPart.getBottomInset();
            }
            // Without a cell box, rows are scanned for a top or bottom line within tolerance.
            if (cellPart == null) {
                CellStyle cellNodeNr = ret.getFirstChild();
                while (cellNodeNr != null) {
                    LayoutRow cellNode = (LayoutRow) cellNodeNr;
                    float topRow = cellNodeNr.getY();
                    float bootomRow = topRow
                            + cellNodeNr.getHeight();
                    if (cr.getStartRow() == 0) {
                        topRow = 0;
                    }
                    if ((Math.abs(topRow - initY) <= rate)) {
                        // A point above the line belongs to the next row, so the range edge moves
                        // down one row.
                        if (Math.round(initY) < Math.round(topRow)) {
                            if (isMarkMode) {
                                cr.setStartRow(cr.getStartRow() + 1);
                            } else {
                                cr.setEndRow(cr.getEndRow() + 1);
                            }
                        }
                        if (extend > 0) {
                            float upRuleH = extend;
                            CellStyle upRow = cellNode.getPrevious();
                            if (upRow != null) {
                                upRuleH += ((LayoutRow) upRow).getBorderSpace();
                            } else {
                                upRuleH += extend;
                            }
                            if (isMarkMode) {
                                // The side flag is set only when the point lies past the line
                                // width plus the neighboring border space; a point closer to the
                                // line leaves the side off.
                                sideFlags[0] = (initY < (topRow + upRuleH))
                                        ? false : true;
                            } else {
                                sideFlags[2] = (initY < (topRow + upRuleH))
                                        ? false : true;
                            }
                        }
                        sideFlags[4] = true;
                        return sideFlags;
                    }
                    float botA = bootomRow;
                    if ((Math.abs(botA - initY) <= rate + cellNode.getBorderSpace()
                            + cellMasrA )) {
                        float bottonY = bootomRow - (cellNode.getBorderSpace()
                                + cellMasrA);
                        if (initY < bottonY) {
                            if (isMarkMode) {
                                // The start row is not moved past the flip count.
                                int maxRow = ret.getFrame().getFlipCount();
                                if (cr.getStartRow() < maxRow) {
                                    cr.setStartRow(cr.getStartRow() + 1);
                                }
                            } else {
                                cr.setEndRow(cr.getEndRow() + 1);
                            }
                        }
                        if (extend > 0) {
                            float upRuleH = extend;
                            CellStyle nextRow = cellNode.getNext();
                            if (nextRow == null) {
                                upRuleH += extend;
                            }
                            if (isMarkMode) {
                                sideFlags[0] = (initY > bottonY - upRuleH)
                                        ? false : true;
                            } else {
                                sideFlags[2] = (initY > bottonY - upRuleH)
                                        ? false : true;
                            }
                        }
                        sideFlags[4] = true;
                        return sideFlags;
                    }
                    cellNodeNr = cellNodeNr.getNext();
                }
            } else {
                CellStyle rowPart = CursorFinder.findRowAt(ret, y2);
                if (rowPart == null) {
                    rowPart = cellPart.getLayoutRow();
                }
                LayoutRow cellNode = (LayoutRow) rowPart;
                float topRow = cellNode.getY();
                float bootomRow = topRow + cellPart.getY();
                float bootomRow0 = topRow + cellNode.getHeight();
                float cellBufBottom = 0;
                float cellBufTop = 0;
                float underLineH = 0;
                if (extend != 0) {
                    cellBufBottom = cellNode.getBorderSpace();
                    cellBufTop = cellPart.getBorderWidth((byte) 2);
                    bootomRow = bootomRow + cellBufTop;
                    underLineH = ret.getBorderWidth((byte) 2);
                }
                int bodyRow = cellNode.getRowInfo().getRowIndex();
                boolean hitUnder = bodyRow > dothis;
                if (initY >= topRow - rate
                        && initY <= bootomRow + rate) {
                    if (Math.round(initY) < Math.round(bootomRow
                            - cellMasrK - cellBufTop - underLineH)) {
                        if (isMarkMode) {
                            cr.setStartRow(cr.getStartRow() + 1);
                        } else {
                            cr.setEndRow(cr.getEndRow() + 1);
                        }
                    } else if (hitUnder && !isMarkMode) {
                        cr.setEndRow(bodyRow);
                    }
                    if (extend > 0) {
                        float upRuleH = extend;
                        CellStyle upRow = cellNode.getPrevious();
                        if (upRow != null) {
                            upRuleH += ((LayoutRow) upRow).getBorderSpace();
                        } else {
                            upRuleH += extend;
                        }
                        if (isMarkMode) {
                            sideFlags[0] = initY < topRow + upRuleH
                                    ? false
                                    : true;
                        } else {
                            sideFlags[2] = initY < topRow + upRuleH
                                    ? false
                                    : true;
                        }
                    }
                    sideFlags[4] = true;
                    return sideFlags;
                }
                float botA = bootomRow0;
                if ((Math.abs(botA - initY) <= rate + cellBufBottom
                        + Math.abs(cellMasrA))) {
                    float bottonY0 = bootomRow0 - (cellBufBottom
                            + Math.abs(cellMasrA));
                    if (Math.round(initY) < Math.round(bottonY0)) {
                        if (isMarkMode) {
                            int maxRow = ret.getFrame().getFlipCount();
                            if (cr.getStartRow() < maxRow) {
                                cr.setStartRow(cr.getStartRow() + 1);
                            }
                        } else {
                            cr.setEndRow(cr.getEndRow() + 1);
                        }
                    } else if (Math.round(initY) > Math.round(bottonY0)) {
                        // A point below the cell's lower edge moves the range past the whole
                        // merged cell.
                        CellRange cparent = cellPart.getLayout().getRange();
                        if (isMarkMode) {
                            if (cr.getStartRow() <= cparent.getStartRow()) {
                                cr.setStartRow(cparent.getStartRow() + 1);
                            }
                        } else {
                            if (cr.getEndRow() <= cparent.getEndRow()
                                    && cr.getStartRow() != cr.getEndRow()) {
                                cr.setEndRow(cparent.getEndRow() + 1);
                            }
                        }
                    }
                    if (extend > 0) {
                        float upRuleH = extend;
                        CellStyle nextRow = cellNode.getNext();
                        if (nextRow == null) {
                            upRuleH += extend;
                        }
                        if (isMarkMode) {
                            sideFlags[0] = (initY > bottonY0 - upRuleH)
                                    ? false : true;
                        } else {
                            sideFlags[2] = (initY > bottonY0 - upRuleH)
                                    ? false : true;
                        }
                    }
                    sideFlags[4] = true;
                    return sideFlags;
                }
            }
        }
        // Nothing was hit; the caller reads slot 4 as the hit result.
        sideFlags[4] = false;
        return sideFlags;
    }

	private TextEditor editor;

	private AttrOps attrOps;

	private boolean[] checkSideCollision(LayoutNode node, float x, float y, CellRange range, boolean start, boolean exact, boolean[] flags) {
		int edgeColumn = start ? range.getStartColumn() : range.getEndColumn();
		if (edgeColumn < 0) {
			return flags;
		}
		if (node.getNodeType() == 4) {
			TextFrame frame = (TextFrame) node;
			if (frame.isCollapsed()) {
				return flags;
			}
			Bounds bounds = TextFrame.findPosition(node, x, y);
			float[] step = this.measureStepHeight(frame, new float[]{0.0F, 0.0F});
			float stepOffset = exact ? 0.0F : step[0];
			int mode = this.editor.getParam().mode;
			if (step[1] == 1.0F && (mode == 1 || mode == 3)) {
				bounds.x -= stepOffset;
			}
			float localX = (x - bounds.x) / TextFrame.zoom;
			float localY = (y - bounds.y) / TextFrame.zoom;
			if (frame.getDirection() == 1) {
				localX = frame.getWidth() - localX;
			}
			float[] columnEdges = RangeEditor.cumulativeWidths(frame.getFrameAttr());
			float lineWidth = frame.getFrameAttr().getBorderStyle().getLineWidth();
			if (range.getStartRow() == range.getEndRow()) {
			}
			if (CursorFinder.hasRowOffsets(frame)) {
				LayoutNode rowNode = CursorFinder.findRowAt(frame, localY);
				if (rowNode == null) {
					rowNode = CursorFinder.findRowAt(frame, localY - 6.0F);
				}
				if (rowNode == null) {
					rowNode = CursorFinder.findRowAt(frame, localY + 6.0F);
				}
				if (rowNode != null) {
					int rowIndex = ((LayoutRow) rowNode).getRowIndex();
					if (rowIndex > range.getEndRow()) {
						rowNode = rowNode.getPrevious();
					} else if (rowIndex < range.getStartRow()) {
						rowNode = rowNode.getNext();
					}
				}
				if (rowNode != null) {
					localX = CursorFinder.toRowX(localX, frame, (LayoutRow) rowNode);
				}
			}
			int tolerance = exact ? 1 : 6;
			// Three windows around the edge column's left boundary: the first column, any column,
			// and the last column (edges has one more entry than columns, so length - 2 is the
			// last column index); the last one allows twice the step offset.
			if (edgeColumn == 0 && localX >= columnEdges[edgeColumn] - tolerance && localX <= columnEdges[edgeColumn] + lineWidth + tolerance + stepOffset
					|| localX >= columnEdges[edgeColumn] - tolerance && localX <= columnEdges[edgeColumn] + lineWidth + tolerance + stepOffset
					|| edgeColumn == columnEdges.length - 2 && localX >= columnEdges[edgeColumn] - tolerance && localX <= columnEdges[edgeColumn] + lineWidth + tolerance + 2.0F * stepOffset) {
				if (Math.round(localX) < Math.round(columnEdges[edgeColumn]) && localX >= 0.0F) {
					if (start) {
						range.setStartColumn(range.getStartColumn() + 1);
					} else {
						range.setEndColumn(range.getEndColumn() + 1);
					}
				}
				if (lineWidth > 0.0F) {
					float span = lineWidth;
					if (edgeColumn == 0) {
						span += lineWidth;
					}
					if (start) {
						flags[1] = !(localX > columnEdges[edgeColumn] - span);
					} else {
						flags[3] = !(localX > columnEdges[edgeColumn] - span);
					}
				}
				flags[4] = true;
				return flags;
			}
			// Pointer near the next column boundary (the right edge of edgeColumn); skipped for
			// the last column so edgeColumn + 1 stays a real boundary.
			if (edgeColumn < columnEdges.length - 2 && Math.round(Math.abs(columnEdges[edgeColumn + 1] - localX + stepOffset)) <= tolerance) {
				if (Math.round(localX) < Math.round(columnEdges[edgeColumn])) {
					if (start) {
						range.setStartColumn(range.getStartColumn() + 1);
					} else {
						range.setEndColumn(range.getEndColumn() + 1);
					}
				}
				if (lineWidth > 0.0F) {
					float span = lineWidth;
					if (edgeColumn + 1 == columnEdges.length - 2) {
						span += lineWidth;
					}
					if (start) {
						flags[1] = !(localX < columnEdges[edgeColumn + 1] + span);
					} else {
						flags[3] = !(localX < columnEdges[edgeColumn + 1] + span);
					}
				}
				flags[4] = true;
				return flags;
			}
			// Same tests as above but measured from the far side of the border line, so a pointer
			// on a thick line still counts as a hit.
			if (Math.round(Math.abs(columnEdges[edgeColumn] + lineWidth - localX + stepOffset)) <= tolerance) {
				if (Math.round(localX) < Math.round(columnEdges[edgeColumn] + lineWidth) && localX >= 0.0F) {
					if (start) {
						range.setStartColumn(range.getStartColumn() + 1);
					} else {
						range.setEndColumn(range.getEndColumn() + 1);
					}
				}
				if (lineWidth > 0.0F) {
					float span = lineWidth;
					if (edgeColumn == 0) {
						span += lineWidth;
					}
					if (start) {
						flags[1] = !(localX > columnEdges[edgeColumn] - span);
					} else {
						flags[3] = !(localX > columnEdges[edgeColumn] - span);
					}
				}
				flags[4] = true;
				return flags;
			}
			if (edgeColumn < columnEdges.length - 2 && Math.round(Math.abs(columnEdges[edgeColumn + 1] + lineWidth - localX + stepOffset)) <= tolerance) {
				if (Math.round(localX) < Math.round(columnEdges[edgeColumn + 1] + lineWidth)) {
					if (start) {
						range.setStartColumn(range.getStartColumn() + 1);
					} else {
						range.setEndColumn(range.getEndColumn() + 1);
					}
				}
				if (lineWidth > 0.0F) {
					float span = lineWidth;
					if (edgeColumn + 1 == columnEdges.length - 2) {
						span += lineWidth;
					}
					if (start) {
						flags[1] = !(localX < columnEdges[edgeColumn + 1] + span);
					} else {
						flags[3] = !(localX < columnEdges[edgeColumn + 1] + span);
					}
				}
				flags[4] = true;
				return flags;
			}
		}
		flags[4] = false;
		return flags;
	}

	/**
	 * Row counterpart of checkSideCollision: true when the pointer lies on a horizontal border of
	 * the range's start or end row, and may move that row index forward by one.
	 */
	private boolean findFreeSlot(LayoutNode node, float x, float y, CellRange range, boolean start, boolean exact) {
		int edgeRow = start ? range.getStartRow() : range.getEndRow();
		if (edgeRow < 0) {
			return false;
		}
		if (node.getNodeType() == 4) {
			float tolerance = exact ? 2.0F : 5.0F / TextFrame.zoom;
			TextFrame frame = (TextFrame) node;
			if (frame.isCollapsed()) {
				return false;
			}
			float pointerX = x;
			float pointerY = y;
			Bounds bounds = TextFrame.findPosition(node, x, y);
			float localX = (x - bounds.x) / TextFrame.zoom;
			float localY = (y - bounds.y) / TextFrame.zoom;
			float halfBorder = frame.getFrameAttr().getBorderStyle().getLineWidth() / 2.0F;
			float probeY;
			ContainerBox cell;
			// Probe one unit off the pointer so a hit exactly on a border line still lands in a
			// cell; for the top row of the table the probe goes down first, otherwise up, with the
			// other direction as fallback.
			if (start && range.getStartRow() == 0) {
				cell = GeometryUtil.hitCell(frame, localX + 1.0F, probeY = localY + 1.0F);
				if (cell == null) {
					cell = GeometryUtil.hitCell(frame, localX, probeY = localY - 1.0F);
				} else if (cell.getLayout().getRange().getColumn() < range.getStartColumn()) {
					cell = GeometryUtil.hitCell(frame, localX + cell.getWidth() + 1.0F, probeY = localY - 1.0F);
				}
			} else if (start) {
				cell = GeometryUtil.hitCell(frame, localX + 1.0F, probeY = localY - 1.0F);
				if (cell == null) {
					cell = GeometryUtil.hitCell(frame, localX, probeY = localY + 1.0F);
				} else if (cell.getLayout().getRange().getColumn() < range.getStartColumn()) {
					cell = GeometryUtil.hitCell(frame, localX + cell.getWidth() + 1.0F, probeY = localY - 1.0F);
				}
			} else {
				cell = GeometryUtil.hitCell(frame, localX - 1.0F, probeY = localY - 1.0F);
				if (cell == null) {
					cell = GeometryUtil.hitCell(frame, localX, probeY = localY + 1.0F);
				}
			}
			if (cell == null) {
				LayoutNode found = TextFrame.findCell(frame, pointerX, pointerY);
				if (found != null) {
					cell = (ContainerBox) found;
				} else {
					// Still no cell: a pointer left of the row takes its first cell, one right of
					// the row takes the cell before its last child.
					LayoutNode rowNode = CursorFinder.findRowAt(frame, probeY);
					if (rowNode != null) {
						float rowX = rowNode.getX();
						if (rowX > localX) {
							cell = (ContainerBox) rowNode.getFirstChild();
						} else if (rowX + rowNode.getWidth() < localX) {
							cell = (ContainerBox) rowNode.getLastChild().getPrevious();
						}
					}
				}
			}
			float topInset = 0.0F;
			float bottomInset = 0.0F;
			if (cell != null) {
				// A placeholder cell stands in for the cell before it, and a covered cell for its
				// main cell, so insets come from the cell that owns the area.
				if (cell.isContinuation()) {
					cell = (ContainerBox) cell.getPrevious();
				}
				if (!cell.isMainCell()) {
					cell = (ContainerBox) cell.getMainCell();
				}
				topInset = cell.getTopInset();
				bottomInset = cell.getBottomInset();
			}
			if (cell == null) {
				// No cell under the pointer: test the top and bottom edges of every row.
				for (LayoutNode rowNode = frame.getFirstChild(); rowNode != null; rowNode = rowNode.getNext()) {
					LayoutRow layoutRow = (LayoutRow) rowNode;
					float bottomSpan = halfBorder;
					float topSpan = halfBorder;
					if (layoutRow.getPrevious() == null) {
						// The outer border of the first and last row counts twice, as the whole
						// line lies on one side of the edge.
						topSpan = halfBorder * 2.0F;
					}
					if (layoutRow.getNext() == null) {
						bottomSpan = halfBorder * 2.0F;
					}
					float rowTop = rowNode.getY();
					float rowBottom = rowTop + rowNode.getHeight();
					// When the range starts on the first row its top edge is measured from the
					// frame's top.
					if (range.getStartRow() == 0) {
						rowTop = 0.0F;
					}
					float borderHeight = 0.0F;
					if (halfBorder > 0.0F) {
						borderHeight = layoutRow.getBorderHeight();
					}
					if (Math.abs(rowTop - localY) <= tolerance) {
						if (Math.round(localY) < Math.round(rowTop)) {
							if (start) {
								range.setStartRow(range.getStartRow() + 1);
							} else {
								range.setEndRow(range.getEndRow() + 1);
							}
						}
						return true;
					}
					if (Math.abs(rowBottom - localY) <= tolerance + borderHeight + Math.abs(bottomSpan)) {
						float edge = rowBottom - (borderHeight + Math.abs(bottomSpan));
						if (Math.round(localY) < Math.round(edge)) {
							if (start) {
								// The start row is never pushed past the table's last row.
								int lastRow = frame.getFrameAttr().getLastRow();
								if (range.getStartRow() < lastRow) {
									range.setStartRow(range.getStartRow() + 1);
								}
							} else {
								range.setEndRow(range.getEndRow() + 1);
							}
						}
						return true;
					}
				}
				return false;
			}
			LayoutNode rowNode = CursorFinder.findRowAt(frame, probeY);
			if (rowNode == null) {
				rowNode = cell.getLayoutRow();
			}
			PageLayout cellLayout = cell.getLayout();
			LayoutRow layoutRow = (LayoutRow) rowNode;
			int cellRow = layoutRow.getRowSpec().getIndex();
			// The row under the probe may lie outside the rows spanned by a merged cell; the
			// cell's own row is used instead.
			if (cellRow > cellLayout.getRange().getEndRow() || cellRow < cellLayout.getRange().getStartRow()) {
				layoutRow = cell.getLayoutRow();
				cellRow = layoutRow.getRowSpec().getIndex();
			}
			float rowTop = layoutRow.getY();
			float cellBottom = rowTop + cell.getY();
			float rowBottom = layoutRow.getY() + layoutRow.getHeight();
			float borderHeight = 0.0F;
			float cellBorder = 0.0F;
			// Without a border line this width is kept and only used in the upper-half test below.
			float frameBorder = 9.0F;
			if (halfBorder != 0.0F) {
				borderHeight = layoutRow.getBorderHeight();
				cellBorder = cell.getBorderWidth((byte) 2);
				frameBorder = frame.getBorderWidth((byte) 2);
				cellBottom += cellBorder;
			}
			boolean belowEdge = cellRow > edgeRow;
			if (localY >= rowTop - tolerance && localY <= cellBottom + tolerance) {
				// Pointer above the cell's content edge means the border belongs to the next row;
				// otherwise, for an end edge, the end row follows the cell's row.
				if (Math.round(localY) < Math.round(cellBottom - topInset - cellBorder - frameBorder)) {
					if (start) {
						range.setStartRow(range.getStartRow() + 1);
					} else {
						range.setEndRow(range.getEndRow() + 1);
					}
				} else if (belowEdge && !start) {
					range.setEndRow(cellRow);
				}
				return true;
			}
			if (Math.abs(rowBottom - localY) <= tolerance + borderHeight + Math.abs(bottomInset)) {
				float edge = rowBottom - (borderHeight + Math.abs(bottomInset));
				if (Math.round(localY) < Math.round(edge)) {
					if (start) {
						int lastRow = frame.getFrameAttr().getLastRow();
						if (range.getStartRow() < lastRow) {
							range.setStartRow(range.getStartRow() + 1);
						}
					} else {
						range.setEndRow(range.getEndRow() + 1);
					}
				} else if (Math.round(localY) > Math.round(edge)) {
					CellRange cellRange = cell.getLayout().getRange();
					if (start) {
						if (range.getStartRow() <= cellRange.getStartRow()) {
							range.setStartRow(cellRange.getStartRow() + 1);
						}
					} else if (range.getEndRow() <= cellRange.getEndRow() && range.getStartRow() != range.getEndRow()) {
						range.setEndRow(cellRange.getEndRow() + 1);
					}
				}
				// A hit on the bottom border of the edge row itself always means the boundary
				// after that row.
				if (edgeRow == cellRow) {
					if (start) {
						range.setStartRow(edgeRow + 1);
					} else {
						range.setEndRow(edgeRow + 1);
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Like checkSideCollision but returns only hit or miss, with the windows centred on the border
	 * line (half a line width either side), and the column shift judged from the pointer x shifted
	 * by the step offset.
	 */
	private boolean checkSlotClearance(LayoutNode node, float x, float y, CellRange range, boolean start, boolean exact) {
		int edgeColumn = start ? range.getStartColumn() : range.getEndColumn();
		if (edgeColumn < 0) {
			return false;
		}
		if (node.getNodeType() == 4) {
			TextFrame frame = (TextFrame) node;
			if (frame.isCollapsed()) {
				return false;
			}
			Bounds bounds = TextFrame.findPosition(node, x, y);
			float[] step = this.measureStepHeight(frame, new float[]{0.0F, 0.0F});
			float stepOffset = exact ? 0.0F : step[0];
			float shiftedX = x;
			int mode = this.editor.getParam().mode;
			if (step[1] == 1.0F && (mode == 1 || mode == 3)) {
				bounds.x -= stepOffset;
				shiftedX -= stepOffset;
			} else if (step[1] == 1.0F && edgeColumn == 0 && mode == 2) {
				bounds.x -= stepOffset;
				shiftedX -= stepOffset;
			}
			float localX = (x - bounds.x) / TextFrame.zoom;
			// shiftedLocalX decides whether the column index moves; localX decides whether the
			// pointer is near a boundary at all.
			float shiftedLocalX = (shiftedX - bounds.x) / TextFrame.zoom;
			float localY = (y - bounds.y) / TextFrame.zoom;
			if (frame.getDirection() == 1) {
				localX = frame.getWidth() - localX;
			}
			float[] columnEdges = RangeEditor.cumulativeWidths(frame.getFrameAttr());
			float lineWidth = frame.getFrameAttr().getBorderStyle().getLineWidth();
			if (range.getStartRow() == range.getEndRow()) {
			}
			LayoutNode rowNode = CursorFinder.findRowAt(frame, localY);
			if (rowNode == null) {
				rowNode = CursorFinder.findRowAt(frame, localY - 6.0F);
			}
			if (rowNode == null) {
				rowNode = CursorFinder.findRowAt(frame, localY + 6.0F);
			}
			if (rowNode != null) {
				int rowIndex = ((LayoutRow) rowNode).getRowIndex();
				if (rowIndex > range.getEndRow()) {
					rowNode = rowNode.getPrevious();
				} else if (rowIndex < range.getStartRow()) {
					rowNode = rowNode.getNext();
				}
			}
			if (rowNode != null) {
				localX = CursorFinder.toRowX(localX, frame, (LayoutRow) rowNode);
				shiftedLocalX = CursorFinder.toRowX(shiftedLocalX, frame, (LayoutRow) rowNode);
			}
			int tolerance = exact ? 1 : 6;
			if (edgeColumn == 0 && localX >= columnEdges[edgeColumn] - tolerance && localX <= columnEdges[edgeColumn] + lineWidth + tolerance + stepOffset
					|| localX >= columnEdges[edgeColumn] - lineWidth / 2.0F - tolerance && localX <= columnEdges[edgeColumn] + lineWidth / 2.0F + tolerance + stepOffset
					|| edgeColumn == columnEdges.length - 2 && localX >= columnEdges[edgeColumn] - lineWidth / 2.0F - tolerance && localX <= columnEdges[edgeColumn] + lineWidth / 2.0F + tolerance + 2.0F * stepOffset) {
				if (Math.round(shiftedLocalX - lineWidth / 2.0F) < Math.round(columnEdges[edgeColumn] - lineWidth / 2.0F) && shiftedLocalX >= 0.0F) {
					if (start) {
						range.setStartColumn(range.getStartColumn() + 1);
					} else {
						range.setEndColumn(range.getEndColumn() + 1);
					}
				}
				return true;
			}
			if (edgeColumn < columnEdges.length - 2 && Math.round(Math.abs(columnEdges[edgeColumn + 1] - localX + stepOffset)) <= tolerance) {
				// Unlike the first window, equality here also moves the column.
				if (Math.round(shiftedLocalX - lineWidth / 2.0F) <= Math.round(columnEdges[edgeColumn + 1] - lineWidth / 2.0F)) {
					if (start) {
						range.setStartColumn(range.getStartColumn() + 1);
					} else {
						range.setEndColumn(range.getEndColumn() + 1);
					}
				}
				return true;
			}
			if (Math.round(Math.abs(columnEdges[edgeColumn] + lineWidth - localX + stepOffset)) <= tolerance) {
				if (Math.round(shiftedLocalX) < Math.round(columnEdges[edgeColumn] + lineWidth) && shiftedLocalX >= 0.0F) {
					if (start) {
						range.setStartColumn(range.getStartColumn() + 1);
					} else {
						range.setEndColumn(range.getEndColumn() + 1);
					}
				}
				return true;
			}
			if (edgeColumn < columnEdges.length - 2 && Math.round(Math.abs(columnEdges[edgeColumn + 1] + lineWidth - localX + stepOffset)) <= tolerance) {
				if (Math.round(shiftedLocalX) <= Math.round(columnEdges[edgeColumn + 1] + lineWidth)) {
					if (start) {
						range.setStartColumn(range.getStartColumn() + 1);
					} else {
						range.setEndColumn(range.getEndColumn() + 1);
					}
				}
				return true;
			}
		}
		return false;
	}

	// result[0]: widest half border of the first-column cells;
	// result[1]: 0 when the first such row already widened the given value, else 1.
	private float[] measureStepHeight(LayoutNode node, float[] result) {
		// Starts from result[0], so the caller's seed is a floor for the maximum.
		float maxBorder = result[0];
		LayoutNode rowNode = node.getFirstChild();
		int steps = 0;
		boolean firstRow = true;
		while (rowNode != null) {
			LayoutRow layoutRow = (LayoutRow) rowNode;
			// Rows after the first collapsed row are not examined.
			if (layoutRow.isCollapsed()) {
				break;
			}
			// Only rows whose first cell sits in column 0 contribute their left border width.
			if (layoutRow.getRowModel().getRange().getColumn() == 0) {
				float cellBorder = ((ContainerBox) layoutRow.getFirstChild()).getBorderWidth((byte) 0) / 2.0F;
				// Widths within half a unit of the current maximum are treated as equal. Example:
				// seed 0, first row border 3, half 1.5: maxBorder becomes 1.5 and steps is 1, so
				// result is {1.5, 0}. If the first row's half border is 0.4, it does not widen,
				// steps stays 0, and result[1] is 1.
				if (cellBorder - maxBorder > 0.5) {
					maxBorder = cellBorder;
					if (firstRow) {
						firstRow = false;
						steps++;
					}
				}
				// Only the first qualifying row can count a step; later wider rows raise the
				// maximum without changing result[1].
				if (firstRow) {
					firstRow = false;
				}
			}
			rowNode = rowNode.getNext();
		}
		result[0] = maxBorder;
		if (steps == 1) {
			result[1] = 0.0F;
		} else {
			result[1] = 1.0F;
		}
		return result;
	}

    /**
     * Applies a drawn line to the table under the pointer. atStart true treats the stroke as
     * horizontal (modes 1/4, top edge flag); false treats it as vertical (modes 2/8, left edge
     * flag). The cell range is snapped to real cell boundaries before the edit, and the cursor and
     * IME/selection positions are restored afterwards. Returns with no change when no frame, row,
     * table or target cell rectangle is found.
     */
    public void applyBorderEdit(LayoutNode node, Bounds bounds, boolean atStart) {
        // With no node given, the frame is located one unit inside the top-left corner of the cell
        // bounds, so the probe lands inside the cell and not on its border.
        if (node == null) {
            Bounds cellBounds = TextFrame.findCellBounds(bounds);
            if (cellBounds != null) {
                node = TextFrame.findLayoutAt(this.document,
                        TextFrame.toPoint(cellBounds.x + 1.0F, cellBounds.y + 1.0F),
                        (cellBounds.x + 1.0F) / TextFrame.scale,
                        (cellBounds.y + 1.0F) / TextFrame.scale);
            }
        }
        if (node == null) {
            return;
        }
        Bounds currentRowBounds = TextFrame.findBoundsAt(node, bounds.x, bounds.y);
        if (currentRowBounds == null) {
            return;
        }
        TextFrame frame = (TextFrame) node;
        if (frame.isEmpty()) {
            return;
        }
        ShapeNode table = frame.getFrame();
        if (table == null) {
            return;
        }
        DocumentModel model = frame.getDocument();
        CellRange cellRangeAtPoint = computeCellDoors(node, bounds, false);
        ArrayList imeRange = null;
        ArrayList selection = null;
        int styleIdx = EditorHelper.getStyleIndex(table.getKind());
        if (this.document instanceof DocumentPane
                && ((DocumentPane) this.document).isImeActive()
                && styleIdx != 5) {
            long tablePos = table.getStartOffset();
            if (!LockedTextHelper.canEditText((DocumentPane) this.document, tablePos - 1L, 1L)) {
                return;
            }
            DocumentGuard guard = ((DocumentPane) this.document).getImeHandler();
            imeRange = guard.getRangeMarks(tablePos, true);
            if (imeRange != null) {
                // imeRange arrives holding two position indices at [0] and [1]. Their current
                // positions are appended at [2] and [3] so they can be compared after the edit.
                imeRange.add(Long.valueOf(model.getLayoutCache().getPosition(((Integer) imeRange.get(0)).intValue())));
                imeRange.add(Long.valueOf(model.getLayoutCache().getPosition(((Integer) imeRange.get(1)).intValue())));
            }
            ArrayList selectedIndices = guard.getRangeList();
            if (selectedIndices.size() > 0) {
                selection = new ArrayList<>();
                selection.add((Integer) selectedIndices.get(0));
                selection.add((Integer) selectedIndices.get(1));
                // selection layout is [0], [1] position indices, then [2], [3] their positions.
                // Later only [2] (to find the table) and [1] (to reset) are read.
                selection.add(Long.valueOf(model.getLayoutCache().getPosition(((Integer) selectedIndices.get(0)).intValue())));
                selection.add(Long.valueOf(model.getLayoutCache().getPosition(((Integer) selectedIndices.get(1)).intValue())));
            }
        }

        // [0] top, [1] left, [2] bottom, [3] right edge hit
        boolean[] edges = new boolean[4];
        // The top and left flags are probed at the start point, and the bottom and right flags at
        // the far corner. The top and bottom flags come from findFreeSlot; the left and right
        // flags come from checkSlotClearance.
        edges[0] = this.findFreeSlot(frame, bounds.x, bounds.y, cellRangeAtPoint, true, false);
        edges[1] = this.checkSlotClearance(frame, bounds.x,
                atStart ? bounds.y : bounds.y + 6.0F, cellRangeAtPoint, true, false);
        // A zero-height stroke is a horizontal line. Its bottom flag copies the top flag and the
        // range collapses to one row.
        if (bounds.height == 0.0F) {
            edges[2] = edges[0];
            if (cellRangeAtPoint.getStartRow() != cellRangeAtPoint.getEndRow()) {
                cellRangeAtPoint.setEndRow(cellRangeAtPoint.getStartRow());
            }
        } else {
            edges[2] = this.findFreeSlot(frame, bounds.x + bounds.width, bounds.y + bounds.height,
                    cellRangeAtPoint, false, false);
        }
        // A zero-width stroke is a vertical line. Its right flag copies the left flag and the
        // range collapses to one column.
        if (bounds.width == 0.0F) {
            edges[3] = edges[1];
            if (cellRangeAtPoint.getStartCol() != cellRangeAtPoint.getEndCol()) {
                cellRangeAtPoint.setEndCol(cellRangeAtPoint.getStartCol());
            }
        } else {
            edges[3] = this.checkSlotClearance(frame, bounds.x + bounds.width, bounds.y + bounds.height,
                    cellRangeAtPoint, false, false);
        }
        // End row is capped at getZOrder(). End column is pulled back to getShapeCount() - 1 only
        // when it runs past getShapeCount().
        if (cellRangeAtPoint.getEndRow() > table.getZOrder()) {
            cellRangeAtPoint.setEndRow(table.getZOrder());
        }
        if (cellRangeAtPoint.getEndCol() > table.getShapeCount()) {
            cellRangeAtPoint.setEndCol(table.getShapeCount() - 1);
        }
        // A non-zero table border width is read as the table being selected. This blocks widening
        // the start column to a merged cell.
        boolean isSelected = table.getBorderProps().getBorderWidth() != 0.0F;
        if (atStart && cellRangeAtPoint.getStartCol() >= 0
                && cellRangeAtPoint.getStartCol() < table.getShapeCount()) {
            // When the top edge was hit, the line belongs to the row above, so the cell one row up
            // is inspected.
            PageLayout cell = table.getCellAt(edges[0] ? cellRangeAtPoint.getStartRow() - 1
                    : cellRangeAtPoint.getStartRow(), cellRangeAtPoint.getStartCol());
            if (cell != null && cell.isVisible()) {
                int minColIdx = cell.getRange().getMinCol();
                int maxColIdx = cell.getRange().getMaxCol();
                // Widens the start column to the merged cell's first column, unless the start
                // already sits on that cell's last column.
                if (minColIdx < cellRangeAtPoint.getStartCol() && !isSelected
                        && cellRangeAtPoint.getStartCol() != maxColIdx) {
                    cellRangeAtPoint.setStartCol(minColIdx);
                }
            }
            if (cell == null && !edges[0]) {
                if (edges[0]) {
                    ContainerNode rowObj = table.getRowAt(cellRangeAtPoint.getStartRow() - 1);
                    if (rowObj != null) {
                        cellRangeAtPoint.setStartCol(rowObj.getDoor().getMinCol());
                    }
                } else {
                    ContainerNode rowObj = table.getRowAt(cellRangeAtPoint.getStartRow());
                    if (rowObj != null) {
                        cellRangeAtPoint.setStartCol(rowObj.getDoor().getMinCol());
                    }
                }
            }
        }
        // A horizontal stroke on row getZOrder() that is not on the top edge has no cell below it
        // to draw on.
        if (atStart && cellRangeAtPoint.getStartRow() == table.getZOrder() && !edges[0]) {
            return;
        }
        // Start column equal to getShapeCount() is one past the last column. If neither the first
        // nor the last row has a cell there, the range shifts one column left.
        if (!atStart && edges[1] && cellRangeAtPoint.getStartCol() == table.getShapeCount()) {
            PageLayout targetCell = table.getCellAt(cellRangeAtPoint.getStartRow(),
                    cellRangeAtPoint.getStartCol());
            PageLayout endCell = table.getCellAt(cellRangeAtPoint.getEndRow() - 1,
                    cellRangeAtPoint.getStartCol());
            if (targetCell == null && endCell == null) {
                cellRangeAtPoint.setStartCol(cellRangeAtPoint.getStartCol() - 1);
                cellRangeAtPoint.setEndCol(cellRangeAtPoint.getEndCol() - 1);
            }
        } else if (!atStart && edges[1] && cellRangeAtPoint.getStartCol() < table.getShapeCount()) {
            boolean adjusted = false;
            PageLayout targetCell = table.getCellAt(cellRangeAtPoint.getStartRow(),
                    cellRangeAtPoint.getStartCol());
            if (targetCell != null && targetCell.isVisible()) {
                CellRange currentRow = targetCell.getRange();
                if (cellRangeAtPoint.getStartCol() == currentRow.getStartCol()) {
                    adjusted = true;
                }
                if (cellRangeAtPoint.getStartCol() > currentRow.getStartCol()
                        && cellRangeAtPoint.getEndCol() <= currentRow.getEndCol()) {
                    // Columns no wider than 6 units are treated as too narrow to hold the line, so
                    // it moves to the next column. For a merged cell spanning columns 1..5, end
                    // column 3 becomes 4, while end column 5 (the cell's end) becomes 6.
                    if (table.getColumnWidth(cellRangeAtPoint.getEndCol()) <= 6.0F) {
                        int col = cellRangeAtPoint.getEndCol() < currentRow.getEndCol()
                                ? cellRangeAtPoint.getEndCol() + 1
                                : currentRow.getEndCol() + 1;
                        cellRangeAtPoint.setStartCol(col);
                        cellRangeAtPoint.setEndCol(col);
                        adjusted = true;
                    }
                } else if (cellRangeAtPoint.getStartCol() == currentRow.getStartCol() + 1
                        && table.getColumnWidth(currentRow.getStartCol()) <= 6.0F) {
                    cellRangeAtPoint.setStartCol(currentRow.getStartCol());
                    cellRangeAtPoint.setEndCol(currentRow.getStartCol());
                    adjusted = true;
                }
            } else if (targetCell == null) {
                // With no cell at the start, a range exactly covering the first cell's rows but
                // left of it is snapped onto that cell's first column.
                ContainerNode startRowObj = table.getRowAt(cellRangeAtPoint.getStartRow());
                if (startRowObj != null) {
                    PageLayout firstCell = startRowObj.getChild(0);
                    if (firstCell != null) {
                        CellRange currentRow = firstCell.getRange();
                        if (cellRangeAtPoint.getStartRow() == currentRow.getStartRow()
                                && cellRangeAtPoint.getEndRow() - 1 == currentRow.getEndRow()
                                && cellRangeAtPoint.getStartCol() < currentRow.getStartCol()) {
                            cellRangeAtPoint.setStartCol(currentRow.getStartCol());
                            cellRangeAtPoint.setEndCol(currentRow.getStartCol());
                            adjusted = true;
                        }
                    }
                }
            }
            // If the start row gave no answer, the same narrow-column rules are tried on the last
            // row of the range. The end row acts as one past the last row here, hence getEndRow()
            // - 1.
            if (!adjusted) {
                PageLayout endCell = table.getCellAt(cellRangeAtPoint.getEndRow() - 1,
                        cellRangeAtPoint.getStartCol());
                if (endCell != null && endCell.isVisible()) {
                    CellRange currentRow = endCell.getRange();
                    if (cellRangeAtPoint.getStartCol() > currentRow.getStartCol()
                            && cellRangeAtPoint.getEndCol() <= currentRow.getEndCol()) {
                        if (table.getColumnWidth(cellRangeAtPoint.getEndCol()) <= 6.0F) {
                            // Unlike the start-row case, an end column equal to the cell's end
                            // stays on that column (5 stays 5 in the example above) and does not
                            // move past it.
                            int col = cellRangeAtPoint.getEndCol() < currentRow.getEndCol()
                                    ? cellRangeAtPoint.getEndCol() + 1
                                    : currentRow.getEndCol();
                            cellRangeAtPoint.setStartCol(col);
                            cellRangeAtPoint.setEndCol(col);
                            adjusted = true;
                        }
                    } else if (cellRangeAtPoint.getStartCol() == currentRow.getStartCol() + 1
                            && table.getColumnWidth(currentRow.getStartCol()) <= 6.0F) {
                        cellRangeAtPoint.setStartCol(currentRow.getStartCol());
                        cellRangeAtPoint.setEndCol(currentRow.getStartCol());
                        adjusted = true;
                    }
                    if (!adjusted && cellRangeAtPoint.getStartCol() > currentRow.getStartCol()
                            && cellRangeAtPoint.getEndCol() <= currentRow.getEndCol()
                            && table.getColumnWidth(edges[1] ? cellRangeAtPoint.getEndCol() - 1
                                    : cellRangeAtPoint.getEndCol()) <= 6.0F) {
                        cellRangeAtPoint.setStartCol(cellRangeAtPoint.getEndCol() - 1);
                        cellRangeAtPoint.setEndCol(cellRangeAtPoint.getEndCol() - 1);
                    }
                } else if (endCell == null) {
                    ContainerNode startRowObj = table.getRowAt(cellRangeAtPoint.getStartRow());
                    if (startRowObj != null) {
                        PageLayout firstCell = startRowObj.getChild(0);
                        if (firstCell != null) {
                            CellRange currentRow = firstCell.getRange();
                            if (cellRangeAtPoint.getStartRow() == currentRow.getStartRow()
                                    && cellRangeAtPoint.getEndRow() - 1 == currentRow.getEndRow()
                                    && cellRangeAtPoint.getStartCol() < currentRow.getStartCol()) {
                                cellRangeAtPoint.setStartCol(currentRow.getStartCol());
                                cellRangeAtPoint.setEndCol(currentRow.getStartCol());
                            }
                        }
                    }
                }
            }
        }
        // A vertical stroke that reaches the bottom edge is stretched to cover the whole grouped
        // cell. The end row is set to the group's last row + 1, keeping the end exclusive.
        if (!atStart && edges[2]) {
            if (edges[1]) {
                PageLayout cell = table.getCellAt(cellRangeAtPoint.getEndRow(), cellRangeAtPoint.getStartCol());
                PageLayout leftCell = table.getCellAt(cellRangeAtPoint.getEndRow(),
                        cellRangeAtPoint.getStartCol() - 1);
                if (cell != null && (cell.isGroupEnd() || leftCell != null
                        && cell.getParent().getRange().getEndRow() == leftCell.getParent().getRange().getEndRow())) {
                    PageLayout groupCell = table.getCellAt(cellRangeAtPoint.getEndRow(),
                            cellRangeAtPoint.getStartCol() - 1);
                    if (groupCell != null && groupCell.isGroupStart()) {
                        cellRangeAtPoint.setEndRow(groupCell.getParent().getRange().getEndRow() + 1);
                    }
                }
            } else {
                PageLayout target = table.getCellAt(cellRangeAtPoint.getEndRow(), cellRangeAtPoint.getEndCol());
                if (target != null && target.isGroupStart()) {
                    cellRangeAtPoint.setEndRow(target.getParent().getRange().getEndRow() + 1);
                }
            }
        }
        // While the cursor is in the table, a vertical stroke may not extend past the row end
        // reported by GeometryUtil for its start row.
        if (CursorFinder.isCursorInTable(frame) && !atStart) {
            int startRow = cellRangeAtPoint.getStartRow();
            int endRow = cellRangeAtPoint.getEndRow();
            int rowEnd = GeometryUtil.getRowEndIndex(frame, startRow);
            if (rowEnd + 1 < endRow) {
                cellRangeAtPoint.setEndRow(rowEnd + 1);
            }
        }
        // Must run before the style fields are read, because the border settings below come from
        // it.
        this.loadStyles();
        CellStyle style = new CellStyle();
        style.topColor = this.lineColor;
        style.topStyle = this.borderStyle;
        style.topScheme = this.borderStyle2;
        style.topWidth = this.lineWidth;
        style.topKind = this.borderKind;
        style.bottomColor = this.lineColor;
        style.bottomStyle = this.borderStyle;
        style.bottomScheme = this.borderStyle2;
        style.bottomWidth = this.lineWidth;
        style.bottomKind = this.borderKind;
        style.leftColor = this.lineColor;
        style.leftStyle = this.borderStyle;
        style.leftScheme = this.borderStyle2;
        style.leftWidth = this.lineWidth;
        style.leftKind = this.borderKind;
        style.rightColor = this.lineColor;
        style.rightStyle = this.borderStyle;
        style.rightScheme = this.borderStyle2;
        style.rightWidth = this.lineWidth;
        style.rightKind = this.borderKind;
        int firstIndex = 0;
        // Row indices in a split frame start at the row group's first index, not 0. This bounds
        // the step up to the previous row.
        if (frame.hasIndex()) {
            LayoutNode layoutRow = frame.getParentRow();
            if (layoutRow != null) {
                ContainerNode rowGroup = ((LayoutRow) layoutRow).getRowGroup();
                if (rowGroup != null) {
                    firstIndex = rowGroup.getFirstIndex();
                }
            }
        }
        // A horizontal stroke on the top edge measures against the row above, unless it is already
        // the first row of this frame. A vertical stroke on the left edge likewise measures
        // against the column to its left, unless it is column 0.
        int rowIdx = !atStart ? cellRangeAtPoint.getStartRow()
                : cellRangeAtPoint.getStartRow() > firstIndex && edges[0]
                        ? cellRangeAtPoint.getStartRow() - 1
                        : cellRangeAtPoint.getStartRow();
        int colIdx = atStart ? cellRangeAtPoint.getStartCol()
                : cellRangeAtPoint.getStartCol() > 0 && edges[1]
                        ? cellRangeAtPoint.getStartCol() - 1
                        : cellRangeAtPoint.getStartCol();
        Bounds cellRect = TextFrame.findRectAt(frame, rowIdx, colIdx, bounds.x, bounds.y);
        if (cellRect == null) {
            return;
        }
        // hit tolerance in pixels, the same whether zoomed or not
        int tolerance = TextFrame.isZoomed() ? 6 : 6;
        float halfBorder = table.getBorderProps().getBorderWidth() / 2.0F;
        PageLayout startCell = table.getCellAt(cellRangeAtPoint.getStartRow(), cellRangeAtPoint.getStartCol());
        boolean removeControl = false;
        SdtController formStore = null;
        ShapeElement control = null;
        if (startCell != null) {
            long pos = startCell.getStartOffset();
            // A control flagged with isFlag0 at the start cell is removed after the edit, but only
            // when the view feature is off. A control flagged with isFlag2 aborts the whole edit.
            if (!DocumentViewUtils.isFeatureEnabled(model.getSettings().getViewSettings().getFeatureMask())) {
                SdtController store = ContentControls.getFormStore(model);
                ShapeElement existing = store == null ? null : store.getControlAt(pos, true);
                if (existing != null && existing.isFlag0()) {
                    removeControl = true;
                }
            }
            long cellPos = startCell.getStartOffset();
            formStore = ContentControls.getFormStore(model);
            control = formStore == null ? null : formStore.getControlAt(cellPos, true);
            if (control != null && control.isFlag2()) {
                return;
            }
        }
        short result;
        if (atStart) {
            // A read-only table still accepts a stroke on its outer top edge (or left edge for
            // vertical); any other stroke shows the message and stops.
            if (!edges[0] && table.getLayoutState().isLocked()) {
                MessageBox.show("w11069");
                return;
            }
            float offsetY = bounds.y - cellRect.y;
            // Mode 4 applies when the stroke is within tolerance of the cell top or at/below its
            // bottom; otherwise mode 1 applies.
            boolean nearEdge = offsetY <= tolerance || offsetY >= cellRect.height;
            result = SheetEditHelper.applyCellEdit(model, table, cellRangeAtPoint, edges[0],
                    nearEdge ? (short) 4 : (short) 1, style, frame,
                    this.alignRectToRow(frame, bounds, cellRangeAtPoint), this.toRelativeRect(frame, bounds));
            if (removeControl) {
                formStore.detachControl(control);
            }
        } else {
            if (!edges[1] && table.getLayoutState().isLocked()) {
                MessageBox.show("w11069");
                return;
            }
            float offsetX = bounds.x - currentRowBounds.x;
            TextFlow flow = frame.getChildAt(cellRangeAtPoint.getStartRow());
            if (flow != null) {
                // The x offset is corrected against the row's own layout before being converted
                // back to an absolute x.
                offsetX = CursorFinder.adjustOffset(offsetX, frame, (LayoutRow) flow);
            }
            float pointX = offsetX + currentRowBounds.x;
            float pastRight = pointX - cellRect.x - cellRect.width;
            // A point less than one unit past the cell's right edge is not treated as a split.
            // With cellRect.x 100 and width 50, x = 150.5 gives pastRight 0.5 and mode 2.
            boolean justPastRight = pastRight > 0.0F && pastRight < 1.0F;
            float fromLeft = pointX - cellRect.x - halfBorder;
            // For cells narrower than the tolerance, adding the tolerance means the left-side test
            // passes only when fromLeft ≤ 0. With width 4, fromLeft 3 gives 9 > 6, so it is not
            // near the edge.
            boolean nearEdge = fromLeft + (cellRect.width < tolerance ? tolerance : 0) <= tolerance
                    || fromLeft >= (int) (cellRect.width + halfBorder);
            boolean split = justPastRight ? false : nearEdge;
            result = SheetEditHelper.applyCellEdit(model, table, cellRangeAtPoint, edges[1],
                    split ? (short) 8 : (short) 2, style, frame,
                    this.alignRectToRow(frame, bounds, cellRangeAtPoint), this.toRelativeRect(frame, bounds));
            if (removeControl) {
                formStore.detachControl(control);
            }
        }
        // If the edit grew the IME range's end, its start is moved forward by the same amount.
        // Shrinking leaves it as it was.
        if (imeRange != null) {
            long rangeStart = (Long) imeRange.get(2);
            long rangeEnd = (Long) imeRange.get(3);
            long growth = model.getLayoutCache().getPosition((Integer) imeRange.get(1)) - rangeEnd;
            if (growth > 0L) {
                model.getLayoutCache().update((Integer) imeRange.get(0), rangeStart + growth);
            }
        }
        // When the saved selection still lies in this table, its end index is reset to the table's
        // position, which the edit may have moved.
        if (selection != null) {
            ShapeNode selectedTable = TableHelper.getTableAt((Long) selection.get(2), model);
            if (selectedTable != null && selectedTable.equals(table)) {
                int index = (Integer) selection.get(1);
                long tablePos = table.getStartOffset();
                model.getLayoutCache().update(index, tablePos);
            }
        }
        // View type 2 with result 8 or 9 reapplies the shape style to the selected free table. A
        // clone of the selected indexes is passed, so the table's own array is not handed over.
        boolean freeTableView = model != null && model.getActiveView() != null
                && model.getActiveView().getViewType() == 2;
        if (freeTableView && (result == 9 || result == 8)) {
            int[] indexes = table.getBorderProps().getSelectedIndexes().clone();
            StyleUtil.applyShapeStyle(TableHelper.getSelectedFreeTableFromEvent(model.getActiveView()),
                    table, indexes, false);
        }
        // Pending layout is flushed first so the cursor move and the positions below reflect the
        // edited table.
        this.document.flushPending();
        this.document.getCursor().moveTo(bounds.x, bounds.y);
        // Results 7, 8 and 9 reposition the cursor. A group-start cell uses its parent's position;
        // a group-end cell steps back before its end mark.
        switch (result) {
            case 7: {
                long cursorPos = this.document.getCursor().getPosition();
                PageLayout cell = table.getCellAtOffset(cursorPos, model);
                if (cell != null) {
                    if (cell.isGroupStart()) {
                        long parentPos = cell.getParent().getStartOffset();
                        this.document.getCursor().setPosition(parentPos);
                    } else if (cell.isGroupEnd()) {
                        // Two positions back from the hit position, one further than cases 8 and
                        // 9, which step back one from the cell's own position.
                        this.document.getCursor().setPosition(cursorPos - 1L - 1L);
                    }
                }
                this.document.setEditName("\u8bbe\u7f6e\u8fb9\u6846\u548c\u5e95\u7eb9\u683c\u5f0f");
                break;
            }
            case 8: {
                PageLayout cell = table.getCellAt(cellRangeAtPoint.getStartRow(), cellRangeAtPoint.getStartCol());
                if (cell != null) {
                    long pos = cell.getStartOffset();
                    if (cell.isGroupStart()) {
                        pos = cell.getParent().getStartOffset();
                    } else if (cell.isGroupEnd()) {
                        pos -= 1L;
                    }
                    this.document.getCursor().setPosition(pos);
                }
                this.document.setEditName("\u63d2\u5165\u884c");
                break;
            }
            case 9: {
                // In view type 2 the cursor goes to the start row; otherwise it goes to the last
                // row of the exclusive range.
                PageLayout cell = table.getCellAt(freeTableView ? cellRangeAtPoint.getStartRow()
                        : cellRangeAtPoint.getEndRow() - 1, cellRangeAtPoint.getEndCol());
                if (cell != null) {
                    long pos = cell.getStartOffset();
                    if (cell.isGroupStart()) {
                        pos = cell.getParent().getStartOffset();
                    } else if (cell.isGroupEnd()) {
                        pos -= 1L;
                    }
                    this.document.getCursor().setPosition(pos);
                }
                this.document.setEditName("\u62c6\u5206\u5355\u5143\u683c");
                break;
            }
            default:
                break;
        }
    }

    public void createTable(LayoutNode flow, Bounds box) {
        // With no flow selected, a text frame is created at the box's content bounds; coordinates
        // are offset by 1 and divided by TextFrame.scale to get model units.
        if (flow == null) { // 尚未选择区域
            Bounds absBox = TextFrame.findContentBounds(box);
            if (absBox != null) { // 直接创建
                flow = TextFrame.createFrameAt(document, TextFrame.findPage(absBox.x + 1, absBox.y + 1), (absBox.x + 1) / TextFrame.scale, (absBox.y + 1) / TextFrame.scale);
            }
        }
        // A box narrower or shorter than 6 on either side creates nothing, and a flow that is
        // still null after the attempt above ends here too.
        if (flow == null ||
                box.width < 6f || // 宽度过小
                box.height < 6f) { // 高度过小
            return;
        }
        TextFrame row = (TextFrame) flow;
        if (row.isEmpty()) {
            return;
        }
        ShapeNode table = row.getFrame();
        // A shared table is never edited here; the message is shown and nothing is recorded for
        // undo.
        if (table.getLayoutState().isLocked()) { // 一个共享表格
            MessageBox.show("w11069");
            return;
        }
        DocumentModel model = document.getModel();
        // The undo entry is added before the range is computed, so it is recorded even when
        // computeCellRange later returns null.
        if (model.isRecording()) {
            model.fireCommand(new ActionCommand(table, 6));
        }
        CellRange range = computeCellRange(flow, box); // 选定表格或行中的区域（左上角、右下角）
        if (range == null) {
            return;
        }
        float x = 0;
        LayoutNode hostLine = row.getFirstChild();
        int startRow = 0;
        if (hostLine != null) {
            // This is the start column of the first line's cell range, even though the variable is
            // named startRow.
            startRow = ((LayoutRow) hostLine).getCell().getRange().getStartColumn();
        }
        // The anchor x is the box's left edge when the range ends past that column and starts at 0
        // or later; otherwise it is the right edge.
        if (range.getEndColumn() > startRow && range.getStartColumn() >= 0) {
            x = box.x;
        } else {
            x = box.x + box.width;
        }
        loadStyles();
        short orientation2 = row.getOrientation();
        // Index order is top, left, bottom, right in horizontal flow; in vertical flow
        // (orientation 1) slots 1 and 3 swap which physical side they test.
        boolean[] state = new boolean[4]; // 四边是否存在相邻文本行
        if (orientation2 == 1) { // 竖排
            state[0] = findFreeSlot(row, x, box.y, range, true, false); // 上边
            state[3] = checkSlotClearance(row, box.x, box.y, range, false, false); // 左边
            state[2] = findFreeSlot(row, x, box.y + box.height, range, false, false); // 下边
            state[1] = checkSlotClearance(row, box.x + box.width, box.y + box.height, range, true, false); // 右边
        } else {
            state[0] = findFreeSlot(row, x, box.y, range, true, false); // 上边
            state[1] = checkSlotClearance(row, box.x, box.y, range, true, false); // 左边
            state[2] = findFreeSlot(row, x, box.y + box.height, range, false, false); // 下边
            state[3] = checkSlotClearance(row, box.x + box.width, box.y + box.height, range, false, false); // 右边
            // With a grid, a side that fails at one corner is retried at the opposite vertical
            // corner before it is treated as having no neighbour.
            if (!state[1]) {
                if (CursorFinder.hasGrid(row)) {
                    state[1] = checkSlotClearance(row, box.x, box.y + box.height, range, true, false); // 左边
                }
            }
            if (!state[3]) {
                if (CursorFinder.hasGrid(row)) {
                    state[3] = checkSlotClearance(row, box.x + box.width, box.y, range, false, false); // 右边
                }
            }
        }
        // Columns one past the end are pulled back by one; a start equal to the column count
        // afterwards marks the right side as occupied.
        if (range.getStartColumn() > table.getColumnCount()) {
            range.setStartColumn(range.getStartColumn() - 1);
        }
        if (range.getEndColumn() > table.getColumnCount()) {
            range.setEndColumn(range.getEndColumn() - 1);
        }
        if (range.getStartColumn() == table.getColumnCount()) {
            state[1] = true; // 右侧有行
        }
        int count = table.getColumnCount();
        if (range.getStartColumn() >= 0 &&
                range.getStartColumn() < count) {
            PageLayout temp = table.getCellAt(range.getStartRow(), range.getStartColumn());
            // When the start cell opens a merge whose next cell closes it, the start moves just
            // past the merged block's right column.
            if (temp != null && temp.isMergeStart()) {
                PageLayout next = temp.getNext();
                if (next != null && next.isMergeEnd()) { // 合并结束
                    range.setStartColumn(temp.getRange().getRightColumn() + 1);
                }
            }
            // Without a start cell but with a right neighbour, the end column is clipped to where
            // the merge owning the cell before it begins.
            if (temp == null && state[3]) {
                int top = range.getEndColumn();
                temp = table.getCellAt(range.getStartRow(), top - 1);
                if (temp != null) {
                    temp = temp.getParent();
                    CellRange tempRange = temp.getRange();
                    if (range.getEndColumn() > tempRange.getStartColumn()) {
                        range.setEndColumn(tempRange.getStartColumn());
                    }
                }
            }
            if (temp != null && range.getStartColumn() < count && range.getEndColumn() >= count) {
                int maxCol = table.getRowCount();
                // A start column 6 wide or narrower is skipped when the range reaches the last
                // column. maxCol holds the row count.
                if (range.getStartRow() < maxCol && range.getEndRow() >= 0 && table.getColumnWidth(range.getStartColumn()) <= 6) {
                    range.setStartColumn(range.getStartColumn() + 1);
                }
            }
        }
        // style
        CellStyle style = new CellStyle();
        style.leftColor = lineColor; // 左边框
        style.leftStyle = borderStyle;
        style.leftScheme = borderStyle2;
        style.leftWidth = lineWidth;
        style.leftKind = borderKind;
        style.topColor = lineColor; // 上边框
        style.topStyle = borderStyle;
        style.topScheme = borderStyle2;
        style.topWidth = lineWidth;
        style.topKind = borderKind;
        style.rightColor = lineColor; // 右边框
        style.rightStyle = borderStyle;
        style.rightScheme = borderStyle2;
        style.rightWidth = lineWidth;
        style.rightKind = borderKind;
        style.bottomColor = lineColor; // 下边框
        style.bottomStyle = borderStyle;
        style.bottomScheme = borderStyle2;
        style.bottomWidth = lineWidth;
        style.bottomKind = borderKind;
        int row0 = range.getStartRow();
        int col0 = range.getStartColumn();
        // A one-column range with no left neighbour drops the right neighbour as well.
        if (range.getStartColumn() == range.getEndColumn() && !state[1] && state[3]) {
            state[3] = false;
        }
        short result = TableCommands
                .createTable(document, row.getContainer(), table, flow, range, state, style, alignRectToCell(flow, box, range));
        document.refresh();
        // Only result 10 moves the caret and closes the edit; for any other result the edit stays
        // open.
        if (result == 10) {
            // The caret cell is shifted one row or column inward where no neighbour exists, then
            // clamped to 0 and to at most the row and column counts.
            if (!state[0]) { // 下方没有行，上移
                row0++;
            }
            if (!state[1]) { // 右侧没有列，左移
                col0++;
            }
            if (row0 < 0) {
                row0 = 0;
            }
            if (col0 < 0) {
                col0 = 0;
            }
            if (row0 > table.getRowCount()) {
                row0--;
            }
            if (col0 > table.getColumnCount()) {
                col0--;
            }
            PageLayout psd = table.getCellAt(row0, col0);
            if (psd != null) { // 在重排时调整插入点
                document.getCaret().moveTo(box.x, box.y);
                long offset = psd.getStartOffset();
                // A covered cell puts the caret at its merge owner's offset; a merge-end cell puts
                // it one position earlier.
                if (psd.isFull()) {
                    offset = psd.getParent().getStartOffset(); // 前一个开始
                } else if (psd.isMergeEnd()) {
                    offset = offset - 1; // 插入点在前一个
                }
                document.getCaret().setPosition(offset);
            }
            document.endEdit("\u521b\u5efa\u8868\u683c");
        }
    }

    /**
     * 计算创建一个表格的区域（区域的左上及右下两个单元格）
     * @param flow 响应方法所在的文本行
     * @param box 响应的框
     * @return 区域；如果查找失败，返回null
     */
    private CellRange computeCellRange(LayoutNode flow, Bounds box) {
        Bounds rect = TextFrame.getFrameBounds(flow, box.x, box.y); // 框/行
        if (rect == null) {
            return null;
        }
        CellRange range = new CellRange(); // 目标区域
        float x0 = box.x;
        float y0 = box.y;
        // A box 1 wide or less counts as a single point, so the bottom-right equals the top-left.
        float x1 = box.width > 1 ? box.x + box.width : x0; // 只选了一个点，不计算右下
        float y1 = box.height > 1 ? box.y + box.height : y0;
        boolean useTop = y0 == y1;
        int[] cellTL = new int[2]; // 单元格左上行列
        int[] cellBR = new int[2];
        TextFrame.findRows(flow, y0, y1, x0, cellTL, useTop);
        // A click above the frame sets the top-left row to -1, meaning before the table, and uses
        // the bottom edge for the column search.
        if (box.y < rect.y) { // 在框的上方
            cellTL[0] = -1; // 认为在表格前边
            y0 = y1;
        }
        TextFrame.findColumns(flow, x0, x1, y0, cellBR, cellTL[0], useTop);
        TextFrame row = (TextFrame) flow;
        if (row.isEmpty()) {
            return null;
        }
        if (row.getOrientation() == 1) {
            // In vertical flow, a box reaching past the frame's right edge sets cellBR[0] to -1,
            // meaning not computed.
            if (box.x + box.width > rect.x + rect.width) { // 超过最右边，作为未计算
                cellBR[0] = -1;
            }
        } else {
            // When column 0 is found in a grid, the line is located from the click's y, or failing
            // that from the top-left row, and the aligned x decides whether the point lies left of
            // the table.
            if (cellBR[0] == 0 &&
                    CursorFinder.hasGrid(row)) {
                LayoutNode lastLine = CursorFinder.findLineAt(flow, box.y - rect.y); // 最后相邻一行
                if (lastLine == null) { // 使用原点识别行
                    if (cellTL[0] == -1) {
                        lastLine = flow.getFirstChild();
                    } else if (cellTL[0] >= 0) {
                        lastLine = ((TextFlowEditor) flow).getLineAt(cellTL[0]);
                    } else if (box.y - rect.y < -2) {
                        lastLine = flow.getFirstChild();
                    }
                }
                if (lastLine != null) {
                    float left = CursorFinder.toRowX(box.x, (TextFrame) flow, (LayoutRow) lastLine);
                    if (left < rect.x) {
                        cellBR[0] = -1; // 在表格左侧，作为自由区域，由后面代码处理
                    }
                }
            }
            if (box.x < rect.x) {
                cellBR[0] = -1; // 在表格左侧，作为自由区域，由后面代码处理
            }
        }
        // setRange takes both rows first and then both columns, so cellTL holds the start row and
        // column and cellBR the end ones.
        range.setBounds(cellTL[0], cellBR[0], cellTL[1], cellBR[1]);
        return range;
    }

    /**
     * 计算表格选择框
     * @param flow 响应方法所在的文本行
     * @param box 响应的框（相对于对象的原点）
     * @param range 行/列
     * @return 实际选择框
     */
    private Bounds alignRectToCell(LayoutNode flow, Bounds box, CellRange range) {
        Bounds rect = TextFrame.getFrameBounds(flow, box.x, box.y); // 框/行
        if (rect == null) {
            return box;
        }
        float x = box.x - rect.x;
        float y = box.y - rect.y;
        // In right-to-left vertical flow x is mirrored. For example, width 100, x 10 and box width
        // 20 give 100 - 10 - 20 = 70.
        if (((TextFlowEditor) flow).getOrientation() == 1) { // 从右到左的竖排格式
            x = rect.width - x - box.width;
        }
        int row = range.getStartRow(); // 表格的起点
        // If the start row is -1, meaning before the table, the end row anchors the x alignment.
        if (row < 0) {
            row = range.getEndRow();
        }
        TextFlow hostRow = ((TextFlowEditor) flow).getLineAt(row); // 第一个文本行
        if (hostRow != null) { // 精确处理表格位置
            x = CursorFinder.toRowX(x, (TextFrame) flow, (LayoutRow) hostRow);
        }
        // Results are divided by TextFrame.scale, so callers receive model units rather than
        // screen units.
        return new Bounds(x / TextFrame.scale, y / TextFrame.scale, box.width / TextFrame.scale, box.height / TextFrame.scale);
    }

    /**
     * 检测矩形区域相对于内容框的位置。
     * @param flow 矩形相对的文本行
     * @param box 绝对位置的矩形
     * @return 处理后的矩形(原点相对于文本框的原点)
     */
    private Bounds toRelativeRect(LayoutNode flow, Bounds box) {
        Bounds rect = TextFrame.getFrameBounds(flow, box.x, box.y); // 框/行
        if (rect == null) {
            return box;
        }
        float x = box.x - rect.x;
        float y = box.y - rect.y;
        if (((TextFlowEditor) flow).getOrientation() == 1) { // 从右到左的竖排格式
            x = rect.width - x - box.width;
        }
        return new Bounds(x / TextFrame.scale, y / TextFrame.scale, box.width / TextFrame.scale, box.height / TextFrame.scale);
    }

    /**
     * 计算表格选择框
     * @param flow 响应方法所在的文本行
     * @param box 响应的框（相对于对象的原点）
     * @param range 行/列
     * @return 实际选择框
     */
    private Bounds alignRectToRow(LayoutNode flow, Bounds box, CellRange range) {
        Bounds rect = TextFrame.getFrameBounds(flow, box.x, box.y); // 框/行
        if (rect == null) {
            return box;
        }
        float x = box.x - rect.x;
        float y = box.y - rect.y;
        if (((TextFlowEditor) flow).getOrientation() == 1) { // 从右到左的竖排格式
            x = rect.width - x - box.width;
        }
        // 要减去超出框一半的文本行部分
        LayoutNode row = CursorFinder.findLineAt(flow, y / TextFrame.scale);
        if (row != null) {
            LayoutRow textRow = (LayoutRow) flow.getFirstChild();
            if (textRow.isEmpty()) {
                return box;
            }
            // Half the top margin of each line up to the hit line is subtracted, plus half the
            // bottom margin of each line passed. The last line in the flow loses a second half of
            // its top margin instead.
            while (textRow != null) {
                y -= textRow.getTopMargin() / 2f; // 超出顶一半
                LayoutNode next = textRow.getNext();
                if (next == null) {
                    y -= textRow.getTopMargin() / 2f;
                    break;
                }
                if (textRow == row) { // 最后一个文本行
                    break;
                }
                y -= textRow.getBottomMargin() / 2f; // 超出下一半
                textRow = (LayoutRow) next;
            }
        }
        TextFlow hostRow = ((TextFlowEditor) flow).getLineAt(range.getStartRow()); // 第一个文本行
        if (hostRow != null) { // 精确处理表格位置
            x = CursorFinder.toRowX(x, (TextFrame) flow, (LayoutRow) hostRow);
        }
        return new Bounds(x / TextFrame.scale, y / TextFrame.scale, box.width / TextFrame.scale, box.height / TextFrame.scale);
    }

    private boolean hasContentBetween(TextEditor doc, DocumentModel model, long start, long end) {
        if (model.hasHandler(1)) { // 如果不存在，就不需要任何成本
            // 普通内容
            long pos;
            // The range is walked one paragraph at a time, and each step is capped at end.
            for (long cur = start; cur < end; cur = pos) {
                pos = model.getParagraphElement(cur).getEndOffset(model);
                if (pos > end) {
                    pos = end;
                }
                long temp = ((CommentManager) model.getHandler(1)).getStart(pos - 1);
                long temp2 = ((CommentManager) model.getHandler(1)).getEnd(pos - 1);
                long temp3 = ((CommentManager) model.getHandler(1)).getInnerStart(pos - 1);
                long temp4 = ((CommentManager) model.getHandler(1)).getInnerEnd(pos - 1);
                // Content counts as present at any paragraph end that is not a field and either
                // has a comment start or has a comment boundary that does not sit exactly at pos -
                // 1.
                if (!LinkRemover.isField(model, pos) && // 不是域
                        (temp >= 0 || // 在原有数据中插入点不能恰在表格中间
                                temp2 != pos - 1 || temp3 != pos - 1 || temp4 != pos - 1)) {
                    return true;
                }
            }
        }
        TocBuilder index = (TocBuilder) model.getHandler(14);
        // When the range lies in an empty index, the answer depends only on whether start or end
        // falls strictly inside the mark; touching its bounds is allowed.
        if (index.containsRange(start, end - start)) { // 说明在空索引内
            CharInfo marker = index.findMark(start, end); // 获取空索引
            if (marker != null) { // 检测开始结束位置
                long markStart = marker.getStart(model);
                long markEnd = marker.getEnd(model);
                if (start > markStart && start < markEnd || end > markStart && end < markEnd) { // 禁止修改索引对象
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    private boolean isCellSplit(TextEditor doc, DocumentModel model, long pos) {
        if (model.hasHandler(1)) { // 如果不存在，就不需要任何成本
            if (!LinkRemover.isField(model, pos)) { // 不是域
                long temp = ((CommentManager) model.getHandler(1)).getStart(pos);
                long temp2 = ((CommentManager) model.getHandler(1)).getEnd(pos);
                long temp3 = ((CommentManager) model.getHandler(1)).getInnerStart(pos);
                long temp4 = ((CommentManager) model.getHandler(1)).getInnerEnd(pos);
                // A cell split is reported when pos lies within a comment's outer span or strictly
                // inside its inner span.
                if (temp >= 0 && pos < temp2 || pos > temp3 && pos < temp4) { // 有内容分隔单元格
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only styles 2 (top) and 3 (bottom) are measured; any other style returns 0. size is given in
     * points and converted to pixels, and results are floored at 0.5.
     */
    private float measureBorderWidth(byte style, int pattern, float size, Color clr) {
        float result = 0;
        switch (style) {
            case 2:
                result = new LayeredStyle(null, BorderStrokeFactory.createStroke(pattern, clr, size * DlgUtility.POINT_TO_PIXEL), null, null, false).getTopWidth();
                if (result < 0.5f) {
                    result = 0.5f;
                } // 最细线是0.5像素
                break;
            case 3:
                result = new LayeredStyle(null, null, null, BorderStrokeFactory.createStroke(pattern, clr, size * DlgUtility.POINT_TO_PIXEL), false).getBottomWidth();
                if (result < 0.5f) {
                    result = 0.5f;
                } // 最细线是0.5像素
                break;
        }
        return result;
    }
}
