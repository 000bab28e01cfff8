/*
 * Lays out a DocumentPanel's viewport, two scroll bars, row and column headers and three corners,
 * in the manner of a Swing scroll pane layout. Components are registered by ScrollPaneConstants
 * key through addLayoutComponent and held in fields that the sizing methods and layoutContainer
 * read. Each of those three calls first copies the panel's current scroll bar policies into the
 * shared policy fields. layoutContainer takes the headers, then the frame border, then the bars
 * out of the panel area, checks bar need again after the viewport is sized, and finally derives
 * header, bar and corner bounds from what is left. dispose releases the held views and clears
 * every slot.
 */
package app.ui.scroll2;

import emo.interfaces.spreadsheet.SheetModel;

import app.doc.util.TextEditor;
import g.a9.a.menu.ScrollBarView;
import g.a9.a.menu.ScrollViewport;
import app.editor.input.BidiSettings;
import app.editor.input.DocumentPane;
import app.editor.input.RulerView;
import app.constants2.GlyphSpacing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.border.Border;

public class ScrollLayout extends JComponent implements LayoutManager, ScrollPaneConstants, Serializable
{
   /**
    * Detaches the previous occupant of a slot from its parent before the new one takes over.
    * Nothing is removed if the slot was empty or the same component is added again, and the
    * returned component is what the caller stores.
    */
   protected Component replaceComponent(Component oldc, Component newc)
   {
     if (oldc != null && oldc != newc)
     {
        oldc.getParent().remove(oldc);
     }
     return newc;
   }

   /**
    * The casts mean the viewport and header keys need a ScrollViewport and the bar keys need a
    * ScrollBarView, or a ClassCastException ends the call. A null key fails on equals, and any key
    * other than the eight listed throws IllegalArgumentException.
    */
   public void addLayoutComponent(String s, Component c)
   {
       if (s.equals(VIEWPORT)) {
           viewport = (ScrollViewport)replaceComponent(viewport,c);
       }
       else if (s.equals(VERTICAL_SCROLLBAR)) {
           verticalBar = (ScrollBarView)replaceComponent(verticalBar,c);
       }
       else if (s.equals(HORIZONTAL_SCROLLBAR)) {
           horizontalBar = (ScrollBarView)replaceComponent(horizontalBar,c);
       }
       else if (s.equals(ROW_HEADER)) {
           rowHeader = (ScrollViewport)replaceComponent(rowHeader,c);
       }
       else if (s.equals(COLUMN_HEADER)) {
           columnHeader = (ScrollViewport)replaceComponent(columnHeader,c);
       }
       else if (s.equals(LOWER_RIGHT_CORNER)) {
          lowerRightCorner = replaceComponent(lowerRightCorner,c);
       }
       else if (s.equals(UPPER_RIGHT_CORNER)) {
           upperRightCorner = replaceComponent(upperRightCorner,c);
       } 
       else if (s.equals(UPPER_LEFT_CORNER))
       {
          upperLeftCorner = replaceComponent(upperLeftCorner,c);
       }
       else {
           throw new IllegalArgumentException("invalid layout key " + s);
       }
   }

   /**
    * Only the first slot holding c, compared by identity, is cleared; a component not held in any
    * slot is ignored.
    */
   public void removeLayoutComponent(Component c) {
       if (c == viewport) {
           viewport = null;
       }
       else if (c == verticalBar) {
           verticalBar = null;
       }
       else if (c == horizontalBar) {
           horizontalBar = null;
       }
       else if (c == rowHeader) {
           rowHeader = null;
       }
       else if (c == columnHeader) {
           columnHeader = null;
       }
       else if (c == lowerRightCorner) {
           lowerRightCorner = null;
       }
       else if (c == upperLeftCorner)
       {
          upperLeftCorner = null;
       }
       else if (c == upperRightCorner) {
           upperRightCorner = null;
       }
   }

   /**
    * Sums the insets, the viewport's preferred size when it has a view, the frame border insets,
    * visible header sizes and bar sizes; a viewport with no view adds nothing.
    */
   public Dimension preferredLayoutSize(Container parent)
   {
        DocumentPanel scrollPane = (DocumentPanel)parent;
        verticalPolicy = scrollPane.getVerticalPolicy();
        horizontalPolicy = scrollPane.getHorizontalPolicy();
        Insets insets = parent.getInsets();
        int prefWidth = insets.left + insets.right;
        int prefHeight = insets.top + insets.bottom;
        Dimension extentSize = null;
        Dimension viewPreferredSize = null;
        Component view = null;
        if (viewport != null) {
          view = viewport.getViewComponent();
          if (view == null) {
            extentSize = new Dimension(0,0);
          }
          else {
            viewPreferredSize = viewport.getPreferredSize();
            extentSize = viewPreferredSize;
          }
        }

        if (viewPreferredSize != null) {
          prefWidth += viewPreferredSize.width;
          prefHeight += viewPreferredSize.height;
        }

     FrameBorder border = scrollPane.getFrameBorder();
     if (border != null)
     {
        Insets fInsets = border.getBorderInsets(parent);
        prefWidth += fInsets.left + fInsets.right;
        prefHeight += fInsets.top + fInsets.bottom;
     }

        if (rowHeader != null && rowHeader.isVisible()) {
            prefWidth += rowHeader.getPreferredSize().width;
        }

        if (columnHeader != null && columnHeader.isVisible()) {
            prefHeight += columnHeader.getPreferredSize().height;
        }

        // A bar whose policy is ALWAYS always adds its preferred width. Under the as-needed
        // policy, min drops to 0 when a Scrollable view tracks the viewport height, which keeps
        // the bar out of the total.
        if (verticalBar != null && verticalPolicy != VERTICAL_SCROLLBAR_NEVER) {
            if (verticalPolicy == VERTICAL_SCROLLBAR_ALWAYS) {
                prefWidth += verticalBar.getPreferredSize().width;
            }
            else if ((extentSize != null) && (viewPreferredSize != null))
            {
                int min = 1;
                if (view instanceof Scrollable)
                    min = ((Scrollable) view).getScrollableTracksViewportHeight() ? 0 : 1;
                if (min != 0 && extentSize.height>viewPreferredSize.height)
                    prefWidth += verticalBar.getPreferredSize().width;
            }
        }

        if (horizontalBar != null && horizontalPolicy != HORIZONTAL_SCROLLBAR_NEVER) {
            if (horizontalPolicy == HORIZONTAL_SCROLLBAR_ALWAYS) {
                prefHeight += horizontalBar.getPreferredSize().height;
            }
            else if ((extentSize != null) && (viewPreferredSize != null))
            {
                int min = 1;
                if (view instanceof Scrollable)
                    min = ((Scrollable) view).getScrollableTracksViewportWidth() ? 0 : 1;
                if (min != 0 && extentSize.width>viewPreferredSize.width)
                    prefHeight += horizontalBar.getPreferredSize().height;
            }
        }

        return new Dimension(prefWidth, prefHeight);
    }

    /**
     * Parts beside the viewport add their width and only raise the height to their own, while
     * parts above or below add height and only raise the width. With zero insets and no border, a
     * 100x50 viewport and a row header of minimum 20x80 give 120x80 before the bars.
     */
    public Dimension minimumLayoutSize(Container parent)
    {
        DocumentPanel scrollPane = (DocumentPanel)parent;
        verticalPolicy = scrollPane.getVerticalPolicy();
        horizontalPolicy = scrollPane.getHorizontalPolicy();
        Insets insets = parent.getInsets();
        int minWidth = insets.left + insets.right;
        int minHeight = insets.top + insets.bottom;

        if (viewport != null) {
            Dimension size = viewport.getMinimumSize();
            minWidth += size.width;
            minHeight += size.height;
        }

        Border border = scrollPane.getFrameBorder();
        if (border != null)
        {
           Insets fInsets = border.getBorderInsets(parent);
           minWidth += fInsets.left + fInsets.right;
           minHeight += fInsets.top + fInsets.bottom;
        }

        if (rowHeader != null && rowHeader.isVisible()) {
            Dimension d = rowHeader.getMinimumSize();
            minWidth += d.width;
            minHeight = Math.max(minHeight, d.height);
        }
        if (columnHeader != null && columnHeader.isVisible()) {
            Dimension d = columnHeader.getMinimumSize();
            minWidth = Math.max(minWidth, d.width);
            minHeight += d.height;
        }
        if (verticalBar != null && verticalPolicy != VERTICAL_SCROLLBAR_NEVER) {
            Dimension d = verticalBar.getMinimumSize();
            minWidth += d.width;
            minHeight = Math.max(minHeight, d.height);
        }
        if (horizontalBar != null && horizontalPolicy != HORIZONTAL_SCROLLBAR_NEVER) {
            Dimension d = horizontalBar.getMinimumSize();
            minWidth = Math.max(minWidth, d.width);
            minHeight += d.height;
        }

        return new Dimension(minWidth, minHeight);
    }

    //缺省的 jcontainer节点布局时调用
    public void layoutContainer(Container parent)
    {
      // Policies are refreshed from the panel so the bar decisions below follow its current
      // settings.
      DocumentPanel scrollPane = (DocumentPanel)parent;
      verticalPolicy = scrollPane.getVerticalPolicy();
      horizontalPolicy = scrollPane.getHorizontalPolicy();

      // The bounds are moved to the panel's own origin, because children are placed in its
      // coordinate space, and then the insets are taken off.
      Rectangle availR = scrollPane.getBounds();
      availR.x = availR.y = 0;

      Insets insets = parent.getInsets();
      availR.x = insets.left;
      availR.y = insets.top;
      availR.width -= insets.left + insets.right;
      availR.height -= insets.top + insets.bottom;

      boolean leftToRight3 = isLeftToRight3(scrollPane);

      // leftOver collects the column header bounds and colHead the row header bounds. The header
      // strips are reserved before the border insets, so they sit outside the border while the
      // viewport and bars sit inside it.
      Rectangle leftOver = new Rectangle(0, availR.y, 0, 0);

      if (columnHeader != null && columnHeader.isVisible()) {
        // Header strips take their preferred size regardless of the space left, so a large header
        // can leave availR small or even negative.
        int ySpacing = columnHeader.getPreferredSize().height;
        leftOver.height = ySpacing;
        availR.y += ySpacing;
        availR.height -= ySpacing;
      }

      Rectangle colHead = new Rectangle( 0, 0, 0, 0);

      if (rowHeader != null && rowHeader.isVisible()) {
        int xSpacing = rowHeader.getPreferredSize().width;

        colHead.width = xSpacing;
        availR.width -= xSpacing;
        // In left-to-right layout the row header takes the left strip and pushes the viewport
        // right. Otherwise it is placed past the right edge of the remaining width, and availR.x
        // stays where it is.
        if (leftToRight3) {
          colHead.x = availR.x;
          availR.x += xSpacing;
        } else {
          colHead.x = availR.x + availR.width;
        }
      }

      Insets bInsets = new Insets( 0, 0, 0, 0);
      FrameBorder border = scrollPane.getFrameBorder();
      if (border != null)
      {
         bInsets = border.getBorderInsets(parent);
         availR.x += bInsets.left;
         availR.y += bInsets.top;
         availR.width -= bInsets.left + bInsets.right;
         availR.height -= bInsets.top + bInsets.bottom;
      }

      Component view = (viewport != null ? viewport.getViewComponent() : null);
      Dimension viewPrefSize = (view != null ? view.getPreferredSize() : new Dimension(0,0));
      // extentSize is what the viewport would show in the space now left; comparing it with the
      // view's preferred size decides the as-needed bars.
      Dimension extentSize = (viewport != null ? viewport.toExtentSize(availR.getSize()) : new Dimension(0,0));

      // 按行数估算视图高度，行数过多时取最大值
      if (view != null && view instanceof TextEditor)
      {
        TextEditor te = (TextEditor)view;
        int mode = te.getDocProps().getSettings().mode;
        // Applies only to a TextEditor in mode -1 with RulerView.verbose off and a sheet model
        // present. Above 2500000 rows the height becomes Integer.MAX_VALUE; otherwise, for
        // example, a 400 pixel extent and 1000 rows give 400000, so the vertical test below sees a
        // tall view.
        if (mode == -1 && !RulerView.verbose)
        {
           SheetModel sm = te.getSheetHost().getSheetModel();
           if (sm != null)
           {
              int maxRow = sm.rowCount();
              if (maxRow > 2500000)
                viewPrefSize.height = Integer.MAX_VALUE;
              else
                viewPrefSize.height = extentSize.height * maxRow;
           }
        }
      }
      // Both tracking flags stay false for a view that is not Scrollable, so such a view is judged
      // only by comparing sizes.
      boolean
         viewTracksViewportWidth3 = false,
         viewTracksViewportHeight3 = false;
      Scrollable scrollable = null;
      if (view instanceof Scrollable)
      {
        scrollable = (Scrollable)view;
        viewTracksViewportWidth3 = scrollable.getScrollableTracksViewportWidth();
        viewTracksViewportHeight3 = scrollable.getScrollableTracksViewportHeight();
      }

      // The viewport is switched to fixed layout only for a DocumentPane view whose contextMenu()
      // returns 1, and is switched back on every other layout pass.
      if (viewport != null) {
        if (view != null && view instanceof DocumentPane && ((DocumentPane)view).contextMenu() == 1) {
            viewport.setFixedLayout(true);
        }
        else
            viewport.setFixedLayout(false);
      }

      Rectangle vsbR = new Rectangle(0, 0, 0, 0);
      boolean
         vsbNeeded;
      // ALWAYS and NEVER decide outright. Under as-needed, the bar appears when the view does not
      // track the viewport height and is taller than the extent.
      if (verticalPolicy == VERTICAL_SCROLLBAR_ALWAYS) {
        vsbNeeded = true;
      }
      else if (verticalPolicy == VERTICAL_SCROLLBAR_NEVER) {
        vsbNeeded = false;
      }
      else {  // verticalPolicy == VERTICAL_SCROLLBAR_AS_NEEDED
        vsbNeeded = !viewTracksViewportHeight3 && 
            viewPrefSize.height > extentSize.height;
      }

      // Reserving the vertical bar here narrows availR before the horizontal check, so a vertical
      // bar can make the horizontal one necessary.
      if (verticalBar != null && vsbNeeded)
      {
        layoutVerticalBar(true, availR, vsbR, bInsets, leftToRight3);
      }

      Rectangle hsbR = new Rectangle(0, 0, 0,0);
      boolean
          hsbNeeded;
      if (horizontalPolicy == HORIZONTAL_SCROLLBAR_ALWAYS) {
        hsbNeeded = true;
      } else if (horizontalPolicy == HORIZONTAL_SCROLLBAR_NEVER) {
        hsbNeeded = false;
      } else { // horizontalPolicy == HORIZONTAL_SCROLLBAR_AS_NEEDED
        hsbNeeded = !viewTracksViewportWidth3 && 
             (viewPrefSize.width > extentSize.width);
      }

      if ((this.horizontalBar != null) && hsbNeeded)
      {
        layoutHorizontalBar(true, availR, hsbR, bInsets);
 
        // The horizontal bar has just taken height from availR, so a view that fit before may now
        // be taller than the new extent.
        if (verticalBar != null && (!vsbNeeded) && (verticalPolicy != VERTICAL_SCROLLBAR_NEVER)) 
        {
          // 需要重新检测，再次确认是否需要垂直条 
          extentSize = viewport.toExtentSize(availR.getSize());
          vsbNeeded = (viewPrefSize.height > extentSize.height);
          if (vsbNeeded)
          {
            layoutVerticalBar(true, availR, vsbR, bInsets, leftToRight3);
          }
        }
      }
      if (viewport != null)
      {
        // Sizing the viewport first lets a Scrollable view answer the tracking questions for its
        // real size, which is why the flags are read again below.
        viewport.setBounds(availR);
        if (scrollable != null)
        {
          extentSize = viewport.toExtentSize(availR.getSize());
          // The earlier need flags, kept as 0 or 1, let the end of this block tell whether either
          // bar changed.
          int oldHsbNeeded = (hsbNeeded)?1:0, oldVsbNeeded = (vsbNeeded)?1:0;

          viewTracksViewportWidth3 = scrollable.getScrollableTracksViewportWidth();
          viewTracksViewportHeight3 = scrollable.getScrollableTracksViewportHeight();

          if (verticalBar != null && verticalPolicy == VERTICAL_SCROLLBAR_AS_NEEDED)
          {
            boolean newVsbNeeded = !viewTracksViewportHeight3 && 
                                     (viewPrefSize.height > extentSize.height);
                                     
            // A change to false calls layoutVerticalBar with false, which hands the bar width back
            // to availR; for example, a 342 wide area with a 16 pixel bar returns to 358.
            if (newVsbNeeded != vsbNeeded)
            {
              vsbNeeded = newVsbNeeded;
              layoutVerticalBar(vsbNeeded, availR, vsbR, bInsets, leftToRight3);
              // viewport需要重新检测
              extentSize = viewport.toExtentSize(availR.getSize());
            }
          }
          if (this.horizontalBar != null
              && horizontalPolicy == HORIZONTAL_SCROLLBAR_AS_NEEDED) 
          {
             boolean newHsbbNeeded = !viewTracksViewportWidth3 && 
                                     (viewPrefSize.width > extentSize.width);
             // Switching the horizontal bar off gives its height back. Switching it on takes
             // height, which can again make a vertical bar necessary.
             if (newHsbbNeeded != hsbNeeded)
             {
               hsbNeeded = newHsbbNeeded;
               layoutHorizontalBar(hsbNeeded, availR, hsbR, bInsets);
               if (verticalBar != null && (!vsbNeeded) && (verticalPolicy != VERTICAL_SCROLLBAR_NEVER)) 
               {
                  // 需要重新检测，再次确认是否需要垂直条 
                  extentSize = viewport.toExtentSize(availR.getSize());
                  vsbNeeded = (viewPrefSize.height > extentSize.height);
                  if (vsbNeeded)
                  {
                    layoutVerticalBar(true, availR, vsbR, bInsets, leftToRight3);
                  }
              }
            }
          }
          // The viewport is resized only when a bar toggled, since only then has availR changed
          // after the first setBounds.
          if ((oldHsbNeeded != ((hsbNeeded)?1:0)) || (oldVsbNeeded != ((vsbNeeded)?1:0)))
            viewport.setBounds(availR);
        }
      }

      if ((rowHeader != null) && (!rowHeader.isVisible()))
      {
         // A row header that exists but is hidden still reserves a strip of
         // GlyphSpacing.scrollBarSize minus 5 for colHead. This happens after the viewport was
         // placed and narrows the rectangles derived below.
         int scrollBarSize = GlyphSpacing.scrollBarSize - 5;
         colHead.width = scrollBarSize;
         availR.width -= scrollBarSize;
         if (leftToRight3) {
            colHead.x = availR.x;
            availR.x += scrollBarSize;
         } else {
            colHead.x = availR.x + availR.width;
         }
      }

      // 调整 corner,
      colHead.height = availR.height + bInsets.top + bInsets.bottom;
      // The headers and bars are stretched back over the border insets to meet the frame's outer
      // edge, and vsbR keeps y at 0 so it runs beside the column header. For example, take a
      // 400x300 panel in left-to-right layout with zero insets, a 20 high column header, a 40 wide
      // row header, border insets of 1 and a 16 wide bar. availR ends at 41,21 with size 342x278,
      // colHead at y 20 and 280 high, leftOver at x 40 and 344 wide, and vsbR at x 384, 300 high.
      leftOver.width = availR.width + bInsets.left + bInsets.right;
      vsbR.height = availR.height + bInsets.top + bInsets.bottom + (availR.y - bInsets.top);
      hsbR.width = availR.width + bInsets.left + bInsets.right + (availR.x - bInsets.left);
      colHead.y = availR.y - bInsets.top;
      leftOver.x = availR.x - bInsets.left;

      if (this.rowHeader != null) {
        rowHeader.setBounds(colHead);
      }

      if (columnHeader != null) {
        columnHeader.setBounds(leftOver);
      }

      if (verticalBar != null) {
        // For a TextEditor in mode 1, the bar maximum is set to the view's preferred height when
        // they differ. The bar's own layout then runs at once so its parts match the new bounds.
        if (vsbNeeded) {
          verticalBar.setVisible(true);
          verticalBar.setBounds(vsbR);
          if (view instanceof TextEditor)
          {
            TextEditor te = (TextEditor)view;
            if (te.getDocProps().getSettings().mode == 1 &&
                (viewPrefSize.height != verticalBar.getMaximum()))
            {
              verticalBar.setMaximum(viewPrefSize.height);
            }
          }
          verticalBar.getLayout().layoutContainer(verticalBar);
        }
        else
        {
          verticalBar.setVisible(false);
        }
      }

      if (this.horizontalBar != null) {
        // The bar is widened beyond the computed width: by 24 pixels, or, with bidi support on, by
        // 30 with x moved to -30 past the panel's left edge.
        if (hsbNeeded)
        {
          this.horizontalBar.setVisible(true);
          if (BidiSettings.isBidiEnabled())
          {
             hsbR.x = -30;
             hsbR.width += 30;
          }
          else
            hsbR.width += 24;
          this.horizontalBar.setBounds(hsbR);
          this.horizontalBar.getLayout().layoutContainer(this.horizontalBar);
        }
        else
        {
          this.horizontalBar.setVisible(false);
        }
      }

      // Corners take the column of the vertical bar, or of the row header outside left-to-right
      // layout, and the row of the horizontal bar or column header. An absent bar leaves its
      // rectangle at zero size, so the corner has no extent along that axis.
      if (lowerRightCorner != null) {
        lowerRightCorner.setBounds((leftToRight3) ?
            vsbR.x :
            colHead.x,
            hsbR.y,
            (leftToRight3) ?
            vsbR.width :
            colHead.width,
            hsbR.height);
      }

      if (upperLeftCorner != null) {
        upperLeftCorner.setBounds((leftToRight3) ?
            colHead.x :
            vsbR.x,
            leftOver.y,
            (leftToRight3) ?
            colHead.width :
            vsbR.width,
            leftOver.height);
      }

      // This corner gets zero height whenever cornerCollapsed is true.
      if (upperRightCorner != null) {
        upperRightCorner.setBounds((leftToRight3) ?
            vsbR.x :
            colHead.x,
            leftOver.y,
            (leftToRight3) ?
            vsbR.width :
            colHead.width,
            cornerCollapsed ? 0 : leftOver.height);
      }
    }

    /**
     * With true, takes the bar's preferred width out of availR. In left-to-right layout vsbR goes
     * just past the right border inset; otherwise it goes at the left border edge and availR
     * shifts right. With false it only adds the width back, so it must follow an earlier true
     * call.
     */
    private void layoutVerticalBar(boolean isVsbNeeded, Rectangle availR, Rectangle vsbR,
           Insets bInsets, boolean leftToRight3)
    {
      int vsbWidth = this.verticalBar.getPreferredSize().width;

      if (isVsbNeeded)
      {
        availR.width -= vsbWidth;
        vsbR.width = vsbWidth;
        if (leftToRight3) {
          vsbR.x = availR.x + availR.width + bInsets.right;
        } else {
          vsbR.x = availR.x - bInsets.left;
          availR.x += vsbWidth;
        }
      } else {
        availR.width += vsbWidth;
      }
    }

    /**
     * Takes the bar height from the bottom of availR and places hsbR below the bottom border
     * inset; false returns the height. hsbR.x and hsbR.width are left for layoutContainer to set.
     */
    private void layoutHorizontalBar(boolean isHsbNeeded, Rectangle availR, Rectangle hsbR, Insets bInsets)
    {
      int hsbHeight = this.horizontalBar.getPreferredSize().height;

      if (isHsbNeeded)
      {
        availR.height -= hsbHeight;
        hsbR.y = availR.y + availR.height + bInsets.bottom;
        hsbR.height = hsbHeight;
      }
      else
      {
        availR.height += hsbHeight;
      }
    }

  /**
   * True only when bidi support is on and the component reads left to right, so with bidi off
   * every left-to-right branch in layoutContainer is skipped.
   */
  public boolean isLeftToRight3(Component c)
  {
     if (!BidiSettings.isBidiEnabled())
        return false;
     return c.getComponentOrientation().isLeftToRight();
  }

    /**
     * The viewport, both bars and both headers are released before being cleared; the corner
     * components are only dropped. A second call finds every slot null and releases nothing.
     */
    public void dispose()
    {
      if (viewport != null)
         viewport.release();
      viewport = null;

      if (verticalBar != null)
         verticalBar.release();
      verticalBar = null;

      if (horizontalBar != null)
         horizontalBar.release();
      horizontalBar = null;

      if (rowHeader != null)
         rowHeader.release();
      rowHeader = null;

      if (columnHeader != null)
         columnHeader.release();
      columnHeader = null;

      lowerRightCorner = null;
      upperLeftCorner = null;
      upperRightCorner = null;
    }

    private boolean cornerCollapsed;    // need collapse the coner of scrolls
    private ScrollViewport viewport;
    private ScrollBarView verticalBar;
    private ScrollBarView horizontalBar;
    private ScrollViewport rowHeader;
    private ScrollViewport columnHeader;
    private Component lowerRightCorner;
    private Component upperLeftCorner;
    private Component upperRightCorner;
    /**
     * These defaults hold only until the first sizing or layout call, which overwrites both
     * policies from the DocumentPanel.
     */
    private int verticalPolicy = VERTICAL_SCROLLBAR_AS_NEEDED;
    private int horizontalPolicy = HORIZONTAL_SCROLLBAR_AS_NEEDED;

}
