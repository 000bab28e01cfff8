/*
 * Swing component drawn as a hatched frame with eight square handles around an embedded sheet
 * object's editor, letting the user move the frame or resize it by whole rows and columns.
 * contains() sorts each pointer position into a hit code that the press, drag, release and cursor
 * code all read. A press records the starting state, each drag walks rows and columns under the
 * pointer and redraws an XOR outline on the host's graphics, and the release applies the new
 * location or row and column counts to the model and its solid object. bounds is cached only by
 * paintComponent, so hit-testing needs one paint first.
 */
package app.sheet.view;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.interfaces.spreadsheet.WorksheetModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class ResizeOverlay extends JComponent {
   private Component host;
   private SheetComponent model;
   private WorksheetModel layout;
   private int sheetIndex;
   /**
    * Side of each square handle and width of the move band along each edge, in pixels; shared by
    * all instances.
    */
   protected static int handleSize = 4;
   /**
    * Set as a side effect of contains(): 0 inner area, 1-8 a handle, 9 the move band.
    */
   private int hitCode;
   /**
    * Cached in paintComponent; contains() answers false while it is still null.
    */
   private Rectangle bounds;
   private boolean moving;
   /**
    * While true, contains() claims every point, so drag events keep arriving after the pointer
    * leaves the frame.
    */
   private boolean dragging;
   /**
    * Previous outline, kept so XOR drawing can erase it; both outline methods null it after use.
    */
   private Rectangle lastRect;
   private Point lastPoint;
   private Point pressPoint;
   /**
    * Host graphics taken on a press that hits a handle or band, used for XOR outlines and disposed
    * on release.
    */
   private Graphics graphics;
   /**
    * startX holds the last row index and startY the last column index as they were at the press,
    * for comparison with row and column on release.
    */
   private int startX;
   private int startY;
   private int row;
   private int column;
   /**
    * Frame size in pixels during a resize: editor size plus one handle width on each side, changed
    * by each row or column taken or given back.
    */
   private int frameHeight;
   private int frameWidth;
   private Point currentPoint;
   private Rectangle dragRect;
   private static Cursor northCursor;
   private static Cursor eastCursor;
   private static Cursor northEastCursor;
   private static Cursor northWestCursor;
   private static Cursor defaultCursor;

   public ResizeOverlay(Component host, SheetComponent model, int sheetIndex) {
      super();
      // 16 and 32 are AWT's mouse and mouse-motion event masks, so the process methods below
      // receive events without listeners.
      this.enableEvents(16L);
      this.enableEvents(32L);
      this.host = host;
      this.model = model;
      // The model's editor must be a SheetView; its sheet supplies the layout used for row and
      // column sizes.
      this.layout = ((SheetView)model.getEditor()).getSheet().getWorksheet(sheetIndex);
      this.sheetIndex = sheetIndex;
      // hitCode starts at 0, so this sets the default cursor.
      this.updateCursor();
   }

   // Hit codes: 1-8 are the resize handles clockwise from the top-left corner,
   // 9 is the border band used for moving, 0 is the inner area.
   public boolean contains(int x, int y) {
      // While dragging, every point counts as inside, even outside the frame.
      if(this.dragging) {
         return true;
      } else if(this.bounds == null) {
         return false;
      } else if(x >= 0 && y >= 0 && x <= handleSize && y <= handleSize) {
         // Handle boxes are tested before the bands and include both ends, so each spans
         // handleSize+1 pixels; with handleSize 4, (2,3) gives 1.
         this.hitCode = 1;
         return true;
      } else if(x >= this.bounds.width / 2 && y >= 0 && x <= this.bounds.width / 2 + handleSize && y <= handleSize) {
         // Middle handles start at half the width rather than centring on it: for width 100, code
         // 2 covers x 50 to 54 with y 0 to 4.
         this.hitCode = 2;
         return true;
      } else if(x >= this.bounds.width - handleSize && y >= 0 && x <= this.bounds.width && y <= handleSize) {
         this.hitCode = 3;
         return true;
      } else if(x >= 0 && y >= this.bounds.height / 2 && x <= handleSize && y <= this.bounds.height / 2 + handleSize) {
         this.hitCode = 8;
         return true;
      } else if(x >= 0 && y >= this.bounds.height - handleSize && x <= handleSize && y <= this.bounds.height) {
         this.hitCode = 7;
         return true;
      } else if(x >= this.bounds.width / 2 && y >= this.bounds.height - handleSize && x <= this.bounds.width / 2 + handleSize && y <= this.bounds.height) {
         this.hitCode = 6;
         return true;
      } else if(x >= this.bounds.width - handleSize && y >= this.bounds.height - handleSize && x <= this.bounds.width && y <= this.bounds.height) {
         this.hitCode = 5;
         return true;
      } else if(x >= this.bounds.width - handleSize && y >= this.bounds.height / 2 && x <= this.bounds.width && y <= this.bounds.height / 2 + handleSize) {
         this.hitCode = 4;
         return true;
      } else if(x >= -handleSize && x < 0 && y > handleSize && y < this.bounds.height - handleSize) {
         // Bands reach handleSize pixels outside the left and top edges as well as inside every
         // edge, skipping the corner handles' extent; in a 100 by 60 frame, (-2,30) and (20,2)
         // both give 9.
         this.hitCode = 9;
         return true;
      } else if(y >= -handleSize && y < 0 && x > handleSize && x < this.bounds.width - handleSize) {
         this.hitCode = 9;
         return true;
      } else if(x >= 0 && x < handleSize && y > handleSize && y < this.bounds.height - handleSize) {
         this.hitCode = 9;
         return true;
      } else if(y >= 0 && y < handleSize && x > handleSize && x < this.bounds.width - handleSize) {
         this.hitCode = 9;
         return true;
      } else if(x >= this.bounds.width - handleSize && x < this.bounds.width && y > handleSize && y < this.bounds.height - handleSize) {
         this.hitCode = 9;
         return true;
      } else if(y >= this.bounds.height - handleSize && y < this.bounds.height && x > handleSize && x < this.bounds.width - handleSize) {
         this.hitCode = 9;
         return true;
      } else {
         // Anything else gets 0 and counts as inside only within the cached bounds, e.g. (20,20)
         // in a 100 by 60 frame.
         this.hitCode = 0;
         return x >= 0 && y >= 0 && x <= this.bounds.width && y <= this.bounds.height;
      }
   }

   private void handlePress(MouseEvent e) {
      // A pending cell edit is committed first; if that fails the editor is cleaned up instead,
      // before any move or resize starts.
      if(!((SheetView)this.model.getEditor()).commitEdit()) {
         ((SheetView)this.model.getEditor()).cleanupEditor();
      }

      this.pressPoint = e.getPoint();
      this.lastPoint = new Point(this.pressPoint);
      // A press in the inner area records the point but starts no drag.
      if(this.hitCode == 0) {
         return;
      }

      this.graphics = this.host.getGraphics();
      if(this.hitCode == 9) {
         // A move starts from this component's current bounds in its parent.
         this.dragRect = this.getBounds();
         this.moving = true;
      } else if(this.hitCode >= 3 && this.hitCode <= 7) {
         // Codes 3 to 7 each touch the right or bottom edge, the only edges handleDrag resizes;
         // row and column become the last ones the object covers, e.g. first row 4 with 3 rows
         // gives 6.
         this.startX = this.row = this.layout.getFirstRow(this.sheetIndex, 0) + this.model.getRowCount() - 1;
         this.startY = this.column = this.layout.getFirstColumn(this.sheetIndex, 0) + this.model.getColumnCount() - 1;
         this.frameWidth = this.model.getEditor().getBounds().width + 2 * handleSize;
         this.frameHeight = this.model.getEditor().getBounds().height + 2 * handleSize;
         this.dragging = true;
         // An empty rectangle lets the release branch see a resize in progress; handleDrag sets
         // its size to the frame.
         this.dragRect = new Rectangle(0, 0, 0, 0);
      }

      this.dragging = true;
   }

   private void handleRelease(MouseEvent e) {
      // Nothing happens unless a handle or band press obtained the host graphics.
      if(this.graphics != null) {
         int dx = e.getX() - this.pressPoint.x;
         int dy = e.getY() - this.pressPoint.y;
         ISolidObject so = (ISolidObject)this.model.getSolidObject();
         if(this.hitCode == 9) {
            if(this.moving) {
               Point loc = this.getLocation();
               // Moves by the whole press-to-release delta; the outlines drawn while dragging were
               // only previews.
               this.setLocation(loc.x + dx, loc.y + dy);
               ((SheetView)this.model.getEditor()).updateAfterMove();
               if(so != null && so.getShapeByPointer() != null) {
                  // Repaints the solid object's old area, shifts it by the delta divided by the
                  // sheet zoom, then repaints the new area; sizes are rounded half up.
                  this.getParent().repaint((int)so.getX(), (int)so.getY(), (int)(so.getWidth() + 0.5D), (int)(so.getHeight() + 0.5D));
                  so.setXY(so.getX() + dx / this.layout.getZoom(this.sheetIndex), so.getY() + dy / this.layout.getZoom(this.sheetIndex));
                  this.getParent().repaint((int)so.getX(), (int)so.getY(), (int)(so.getWidth() + 0.5D), (int)(so.getHeight() + 0.5D));
               }

               this.moving = false;
               if(this.dragRect != null) {
                  // Moving the outline into lastRect and dropping dragRect lets clearOutline XOR
                  // away the last preview.
                  this.lastRect = (Rectangle)this.dragRect.clone();
                  this.dragRect = null;
               }

               this.clearOutline(this.graphics);
               this.graphics.dispose();
               this.currentPoint = null;
            }
         } else if(this.hitCode != 0 && this.dragRect != null) {
            if(this.column >= 0) {
               // Each count changes by the dragged-to last index minus the one saved at the press;
               // moving the last row from 10 to 13 adds 3 rows, from 10 to 8 removes 2.
               this.model.setColumnCount(this.model.getColumnCount() + this.column - this.startY);
            }

            if(this.row >= 0) {
               this.model.setRowCount(this.model.getRowCount() + this.row - this.startX);
            }

            this.startY = 0;
            this.column = 0;
            this.startX = 0;
            this.row = 0;
            // The overlay takes the frame size and the editor sits inside it, inset by one handle
            // width on each side.
            this.setSize(this.frameWidth, this.frameHeight);
            this.model.getEditor().setBounds(handleSize, handleSize, this.frameWidth - 2 * handleSize, this.frameHeight - 2 * handleSize);
            this.model.getEditor().revalidate();
            this.model.getEditor().repaint();
            if(so != null && so.getShapeByPointer() != null) {
               Rectangle2D.Float compBnds = so.getShowBounds();
               // The solid object takes the model's offsets as its size, with its change-content
               // flag off for the call and back on afterwards.
               so.setChangeContent(false);
               so.setBounds(compBnds.x, compBnds.y, this.model.getOffsetX(), this.model.getOffsetY());
               so.setChangeContent(true);
            }

            Component parent = this.getParent();
            if(parent != null) {
               parent.repaint();
            }

            if(this.dragRect != null) {
               this.lastRect = (Rectangle)this.dragRect.clone();
               this.dragRect = null;
            }

            // lastRect holds the final outline size, so this XORs over the last preview and
            // removes it.
            this.drawOutline(this.graphics);
            this.graphics.dispose();
            this.dragging = false;
            this.currentPoint = null;
         }

         // Both flags are cleared after either branch, including a release with code 0.
         this.moving = false;
         this.dragging = false;
      }
   }

   private void refreshCursor() {
      this.updateCursor();
   }

   private void updateCursor() {
      // Opposite handles share a cursor: 2 and 6 north, 1 and 5 north-west, 4 and 8 east, 3 and 7
      // north-east; the band and inner area get the default.
      if(this.hitCode != 6 && this.hitCode != 2) {
         if(this.hitCode != 5 && this.hitCode != 1) {
            if(this.hitCode != 4 && this.hitCode != 8) {
               if(this.hitCode != 3 && this.hitCode != 7) {
                  this.setCursor(defaultCursor);
               } else {
                  this.setCursor(northEastCursor);
               }
            } else {
               this.setCursor(eastCursor);
            }
         } else {
            this.setCursor(northWestCursor);
         }
      } else {
         this.setCursor(northCursor);
      }

   }

   private void handleDrag(MouseEvent e) {
      if(this.hitCode != 0) {
         this.currentPoint = e.getPoint();
         // Direction is judged against the previous drag event, not the press.
         boolean down = this.currentPoint.y - this.lastPoint.y > 0;
         boolean right = this.currentPoint.x - this.lastPoint.x > 0;
         if(this.hitCode == 9) {
            // The old rectangle is kept so clearOutline can swap the old outline for the moved
            // one.
            if(this.dragRect != null) {
               this.lastRect = (Rectangle)this.dragRect.clone();
               this.dragRect.x += this.currentPoint.x - this.lastPoint.x;
               this.dragRect.y += this.currentPoint.y - this.lastPoint.y;
               this.clearOutline(this.graphics);
               this.moving = true;
            }
         } else {
            boolean exposeIntersection = false;
            int w;
            int h;
            int j;
            // Rows change only for the three bottom handles and columns only for the three
            // right-hand ones, so the bottom-right handle changes both.
            if(this.hitCode == 5 || this.hitCode == 6 || this.hitCode == 7) {
               // Grows only while moving down with the pointer below the frame; w is the overshoot
               // in pixels.
               if(down && this.lastPoint.y > this.frameHeight) {
                  w = this.lastPoint.y - this.frameHeight;
                  h = this.row;

                  // Take in visible rows while the pointer covers at least half of the next one.
                  while(w > 0 && this.row < 1048575) {
                     ++this.row;
                     // Hidden rows are passed without using up overshoot or adding height.
                     if(!this.layout.isRowHidden(this.row)) {
                        j = this.layout.getRowHeight(this.row, this.sheetIndex);
                        // Heights under 1 count as 1, so each visible row uses at least one pixel.
                        if(j < 1) {
                           j = 1;
                        }

                        // A row is taken when the overshoot covers at least half of it: with 25
                        // pixels and two 20-pixel rows, the first is taken leaving 5, the second
                        // needs 10, so row steps back.
                        if(w * 2 < j) {
                           --this.row;
                           break;
                        }

                        w -= j;
                        this.frameHeight += j;
                        exposeIntersection = true;
                     }
                  }

                  // 1048575 is the highest row this loop reaches; stopping there on hidden rows
                  // backs row up to the last visible one, but not below where it started.
                  if(this.row == 1048575) {
                     while(this.row > h && this.layout.isRowHidden(this.row)) {
                        --this.row;
                     }
                  }
               } else if(!down && this.lastPoint.y < this.frameHeight) {
                  // Shrinks while moving up with the pointer above the frame's bottom, walking
                  // back from the current last row.
                  w = this.frameHeight - this.lastPoint.y;

                  while(w > 0 && this.row > 0) {
                     if(this.layout.isRowHidden(this.row)) {
                        --this.row;
                     } else {
                        j = this.layout.getRowHeight(this.row, this.sheetIndex);
                        if(j < 1) {
                           j = 1;
                        }

                        // The same half rule gives a row back only when the pointer has left at
                        // least half its height.
                        if(w * 2 < j) {
                           break;
                        }

                        w -= j;
                        this.frameHeight -= j;
                        --this.row;
                        exposeIntersection = true;
                     }
                  }
               }
            }

            if(this.hitCode == 4 || this.hitCode == 5 || this.hitCode == 3) {
               if(right && this.lastPoint.x > this.frameWidth) {
                  w = this.lastPoint.x - this.frameWidth;
                  h = this.column;

                  // Columns follow the row rules, with 16383 as the highest column.
                  while(w > 0 && this.column < 16383) {
                     ++this.column;
                     if(!this.layout.isColumnHidden(this.column)) {
                        j = this.layout.getColumnWidth(this.column, this.sheetIndex);
                        if(j < 1) {
                           j = 1;
                        }

                        if(w * 2 < j) {
                           --this.column;
                           break;
                        }

                        w -= j;
                        this.frameWidth += j;
                        exposeIntersection = true;
                     }
                  }

                  if(this.column == 16383) {
                     while(this.column > h && this.layout.isColumnHidden(this.column)) {
                        --this.column;
                     }
                  }
               } else if(!right && this.lastPoint.x < this.frameWidth) {
                  w = this.frameWidth - this.lastPoint.x;

                  while(w > 0 && this.column > 0) {
                     if(this.layout.isColumnHidden(this.column)) {
                        --this.column;
                     } else {
                        j = this.layout.getColumnWidth(this.column, this.sheetIndex);
                        if(j < 1) {
                           j = 1;
                        }

                        if(w * 2 < j) {
                           break;
                        }

                        w -= j;
                        this.frameWidth -= j;
                        --this.column;
                        exposeIntersection = true;
                     }
                  }
               }
            }

            // Redraws only when at least one row or column changed; the previous size is XORed
            // away.
            if(exposeIntersection) {
               if(this.dragRect != null) {
                  this.lastRect = (Rectangle)this.dragRect.clone();
                  this.dragRect.width = this.frameWidth;
                  this.dragRect.height = this.frameHeight;
               }

               this.drawOutline(this.graphics);
            }
         }

         // Stored after the walk, so the next event compares against this one.
         this.lastPoint.x = this.currentPoint.x;
         this.lastPoint.y = this.currentPoint.y;
      }
   }

   private void handleExit(MouseEvent e) {
      // 16 is the button-1 mask: while the left button is held the cursor stays as it is, so a
      // drag out of the frame keeps its resize cursor.
      if((e.getModifiers() & 16) == 0) {
         this.setCursor(defaultCursor);
      }
   }

   private void handleEnter(MouseEvent e) {
      if((e.getModifiers() & 16) == 0) {
         this.updateCursor();
      }
   }

   public void processMouseEvent(MouseEvent e) {
      // Pressed, released, exited and entered are handled here; other mouse events get default
      // processing.
      if(e.getID() == 501) {
         this.handlePress(e);
      } else if(e.getID() == 502) {
         this.handleRelease(e);
      } else if(e.getID() == 505) {
         this.handleExit(e);
      } else if(e.getID() == 504) {
         this.handleEnter(e);
      } else {
         super.processMouseEvent(e);
      }

   }

   public void processMouseMotionEvent(MouseEvent e) {
      // 506 is a drag; 503, a plain move, refreshes the cursor from the current hit code.
      if(e.getID() == 506) {
         this.handleDrag(e);
      } else if(e.getID() == 503) {
         this.refreshCursor();
      } else {
         super.processMouseEvent(e);
      }

   }

   // Fills the area white and hatches it with diagonal lines 6 pixels apart.
   private void paintGrid(Graphics g, int width, int height) {
      Graphics2D g2d = (Graphics2D)g;
      // The caller's hints are restored at the end, so antialiasing applies only to the hatch
      // lines.
      RenderingHints hints = g2d.getRenderingHints();
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      int startx = 6;
      int starty = 0;
      int endx = 0;
      int endy = 6;
      int span = 6;
      g2d.setColor(Color.white);
      g2d.fillRect(0, 0, width, height);
      g2d.setColor(Color.black);

      // Line starts walk along the top then down the right side; ends walk down the left side then
      // along the bottom. For 12 by 12 this draws (6,0)-(0,6), (12,0)-(0,12), (12,6)-(6,12) and
      // (12,12)-(12,12) before endx passes 12.
      while(endx <= width) {
         g2d.drawLine(startx, starty, endx, endy);
         if(startx >= width) {
            startx = width;
            starty += span;
         } else {
            startx += span;
         }

         if(endy >= height) {
            endx += span;
            endy = height;
         } else {
            endy += span;
         }
      }

      g2d.setRenderingHints(hints);
   }

   public void paintComponent(Graphics g) {
      // contains() relies on this cached value, so hit-testing depends on a prior paint.
      this.bounds = this.getBounds();
      Color saveColor = g.getColor();
      this.paintGrid(g, this.bounds.width + handleSize, this.bounds.height + handleSize);
      g.setColor(Color.black);
      // The eight handle squares sit where contains() tests for codes 1 to 8.
      g.fillRect(0, 0, handleSize, handleSize);
      g.fillRect(this.bounds.width / 2, 0, handleSize, handleSize);
      g.fillRect(this.bounds.width - handleSize, 0, handleSize, handleSize);
      g.fillRect(0, this.bounds.height / 2, handleSize, handleSize);
      g.fillRect(0, this.bounds.height - handleSize, handleSize, handleSize);
      g.fillRect(this.bounds.width / 2, this.bounds.height - handleSize, handleSize, handleSize);
      g.fillRect(this.bounds.width - handleSize, this.bounds.height - handleSize, handleSize, handleSize);
      g.fillRect(this.bounds.width - handleSize, this.bounds.height / 2, handleSize, handleSize);
      g.setColor(saveColor);
      Object reference = null;
   }

   private void clearOutline(Graphics g) {
      if(g != null) {
         Color c = g.getColor();
         // XOR with light gray restores pixels when the same rectangle is drawn twice, so drawing
         // dragRect shows the new outline and drawing lastRect erases the old one.
         g.setXORMode(Color.lightGray);
         if(this.dragRect != null) {
            // One less on each side because drawRect covers one pixel more than its size
            // arguments.
            g.drawRect(this.dragRect.x, this.dragRect.y, this.dragRect.width - 1, this.dragRect.height - 1);
         }

         if(this.lastRect != null) {
            g.drawRect(this.lastRect.x, this.lastRect.y, this.lastRect.width - 1, this.lastRect.height - 1);
            this.lastRect = null;
         }

         g.setPaintMode();
         g.setColor(c);
      }
   }

   private void drawOutline(Graphics g) {
      if(g != null) {
         // Outlines are anchored at this component's location; only the widths and heights of
         // dragRect and lastRect are used, with every edge two pixels thick.
         int startx = this.getX();
         int starty = this.getY();
         Color c = g.getColor();
         g.setXORMode(Color.lightGray);
         if(this.dragRect != null) {
            g.drawLine(startx, starty, startx + this.dragRect.width, starty);
            g.drawLine(startx, starty + 1, startx + this.dragRect.width, starty + 1);
            g.drawLine(startx, starty, startx, starty + this.dragRect.height);
            g.drawLine(startx + 1, starty, startx + 1, starty + this.dragRect.height);
            g.drawLine(startx + this.dragRect.width, starty, startx + this.dragRect.width, starty + this.dragRect.height);
            g.drawLine(startx + this.dragRect.width + 1, starty, startx + this.dragRect.width + 1, starty + this.dragRect.height);
            g.drawLine(startx, starty + this.dragRect.height, startx + this.dragRect.width, starty + this.dragRect.height);
            g.drawLine(startx, starty + this.dragRect.height + 1, startx + this.dragRect.width, starty + this.dragRect.height + 1);
         }

         if(this.lastRect != null) {
            g.drawLine(startx, starty, startx + this.lastRect.width, starty);
            g.drawLine(startx, starty + 1, startx + this.lastRect.width, starty + 1);
            g.drawLine(startx, starty, startx, starty + this.lastRect.height);
            g.drawLine(startx + 1, starty, startx + 1, starty + this.lastRect.height);
            g.drawLine(startx + this.lastRect.width, starty, startx + this.lastRect.width, starty + this.lastRect.height);
            g.drawLine(startx + this.lastRect.width + 1, starty, startx + this.lastRect.width + 1, starty + this.lastRect.height);
            g.drawLine(startx, starty + this.lastRect.height, startx + this.lastRect.width, starty + this.lastRect.height);
            g.drawLine(startx, starty + this.lastRect.height + 1, startx + this.lastRect.width, starty + this.lastRect.height + 1);
            this.lastRect = null;
         }

         g.setPaintMode();
         g.setColor(c);
      }
   }

   /**
    * The model given to the constructor must be an EmbeddedObjectEditor, or this cast fails.
    */
   public void notifyEditor() {
      ((EmbeddedObjectEditor) this.model).updateSizeToContent();
   }

   static {
      // Created once and shared by every overlay.
      northCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
      eastCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
      northEastCursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
      northWestCursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
      defaultCursor = Cursor.getDefaultCursor();
   }
}
