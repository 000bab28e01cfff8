/*
 * Lays out a scroll pane made of a viewport, two scroll bars, row and column headers, three
 * corners, a view button and a page button bar, each registered by a string key. Sizing reads the
 * bar policies from the pane on every call and sums the parts' sizes. layoutContainer shrinks one
 * working rectangle as each strip is taken: column header, row header, border, vertical bar,
 * horizontal bar. It rechecks the bars whenever one changes the space left. Some view modes resize
 * or rezoom the view against that space, and the result of each pass is kept to detect changes on
 * the next.
 */
package app.grid.header;

import emo.ebeans.UIConstants;

import app.doc.util.TextEditor;

import app.geom.render.LayoutNode;

import app.slide.view.SlideSorterPanel2;
import app.slide.view.SlideView2;
import app.slide.view.ThumbnailPageView;

import app.shape.draw.ShapeUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.border.Border;

public final class ScrollPaneLayout implements LayoutManager , ScrollPaneConstants {
    /**
     * Holds the component added under "Viewport"; layoutContainer dereferences it in several view
     * modes without a null check, so those modes need it present.
     */
    protected SlideScrollPane viewport;
    protected JScrollBar verticalScrollBar;
    protected JScrollBar horizontalScrollBar;
    private JComponent viewButton;
    private JPanel pageButtonBar;
    /**
     * The vertical bar policy, refreshed from the pane at the start of every sizing or layout
     * call: 2 always shows the bar, 1 never does, and any other value shows it only when the view
     * is taller than the space.
     */
    protected int verticalPolicy = 0;
    /**
     * The horizontal bar policy, with the same values as the vertical one and refreshed at the
     * same points.
     */
    protected int horizontalPolicy = 0;
    /**
     * Whether the vertical bar was shown by the previous layout pass; the zoom step compares it
     * with the new decision to catch a bar that is about to disappear.
     */
    private boolean verticalVisible;
    /**
     * Whether the horizontal bar was shown by the previous layout pass; a change from it triggers
     * the view resize step in layoutContainer.
     */
    private boolean horizontalVisible;
    /**
     * -1 means the mode has not been read yet; the first layout copies it from the pane's owner,
     * and later layouts never refresh it.
     */
    private int viewMode = -1;
    private SlideScrollPane rowHeader;
    private SlideScrollPane columnHeader;
    private Component lowerRightCorner;
    private Component upperLeftCorner;
    private Component upperRightCorner;
    
    /**
     * Removes the old component c from its parent when it is being replaced by a different one,
     * then returns the new one for the caller to store; re-adding the same component is left
     * alone.
     */
    protected Component replaceComponent(Component c, Component d) {
        if(c != null && c != d)
            c.getParent().remove(c); 
        return d;
    }
    
    /**
     * Stores the component in the slot for its key, so each key holds at most one component; an
     * unknown key throws IllegalArgumentException, and a null key throws NullPointerException
     * because equals is called on it.
     */
    @Override
    public void addLayoutComponent(String layoutKey, Component c) {
        
        if(layoutKey.equals("Viewport")) 
            viewport = (SlideScrollPane)replaceComponent(viewport, c);
        else if(layoutKey.equals("VSB"))
            verticalScrollBar = (JScrollBar)replaceComponent(verticalScrollBar, c);
        else if(layoutKey.equals("HSB"))
            horizontalScrollBar = (JScrollBar)replaceComponent(horizontalScrollBar, c);
        else if(layoutKey.equals("ViewButton"))
            viewButton = (JComponent)replaceComponent(viewButton, c);
        else if(layoutKey.equals("PageButtonBar"))
            pageButtonBar = (JPanel)replaceComponent(pageButtonBar, c);
        else if(layoutKey.equals("ROW_HEADER"))
            rowHeader = (SlideScrollPane)replaceComponent(rowHeader, c);
        else if(layoutKey.equals("COLUMN_HEADER"))
            columnHeader = (SlideScrollPane)replaceComponent(columnHeader, c);
        else if(layoutKey.equals("LOWER_RIGHT_CORNER"))
            lowerRightCorner = replaceComponent(lowerRightCorner, c);
        else if(layoutKey.equals("UPPER_LEFT_CORNER"))
            upperLeftCorner = replaceComponent(upperLeftCorner, c);
        else if(layoutKey.equals("UPPER_RIGHT_CORNER"))
            upperRightCorner = replaceComponent(upperRightCorner, c);
        else
            throw new IllegalArgumentException("invalid layout key " + layoutKey);
    }
    
    
    /**
     * Clears only the first slot holding this component; a component held by no slot is ignored.
     */
    @Override
    public void removeLayoutComponent(Component c) {
        if(c == viewport)
            viewport = null; 
        else if(c == verticalScrollBar) 
            verticalScrollBar = null; 
        else if(c == horizontalScrollBar) 
            horizontalScrollBar = null; 
        else if(c == viewButton)
            viewButton = null; 
        else if(c == pageButtonBar)
            pageButtonBar = null; 
        else if(c == rowHeader)
            rowHeader = null; 
        else if(c == columnHeader)
            columnHeader = null; 
        else if(c == lowerRightCorner)
            lowerRightCorner = null; 
        else if(c == upperLeftCorner)
            upperLeftCorner = null; 
        else if(c == upperRightCorner)
            upperRightCorner = null; 
    }
    
    /**
     * Sums the insets, the viewport's preferred size, the viewport border and the visible headers,
     * then adds a bar's thickness when its policy is 2. Under another policy it adds it when the
     * viewport's view size exceeds its preferred size and the view does not track that axis.
     */
    @Override
    public Dimension preferredLayoutSize(Container parent) {
        // The cast makes this layout usable only on a ViewScrollPane; any other parent throws
        // ClassCastException.
        ViewScrollPane scrollPane = (ViewScrollPane)parent;
        verticalPolicy = scrollPane.getRowCount();
        horizontalPolicy = scrollPane.getColumnCount();
        Insets insets = parent.getInsets();
        int dw = insets.left + insets.right;
        int dh = insets.top + insets.bottom;
        Dimension viewPrefSize = null;
        Dimension extentSize = null;
        Component view = null;
        if(viewport != null) {
            viewPrefSize = viewport.getPreferredSize();
            extentSize = viewport.getViewSize();
            view = viewport.getView();
        }
        if(viewPrefSize != null) {
            dw += viewPrefSize.width;
            dh += viewPrefSize.height;
        }
        
        Border viewportBorder = scrollPane.getViewportBorder();
        if(viewportBorder != null) {
            Insets vpbi = viewportBorder.getBorderInsets(parent);
            dw += vpbi.left + vpbi.right;
            dh += vpbi.top + vpbi.bottom;
        }
        if(rowHeader != null && rowHeader.isVisible()) 
            dw += rowHeader.getPreferredSize().width;
        if(columnHeader != null && columnHeader.isVisible()) 
            dh += columnHeader.getPreferredSize().height;
        
        // Example: view size 800 high, preferred height 600, a non-tracking view and policy 0 add
        // the vertical bar's preferred width to dw.
        if(verticalScrollBar != null && verticalPolicy != 1) {
            if(verticalPolicy == 2) {
                dw += verticalScrollBar.getPreferredSize().width;
            } else if(extentSize != null && viewPrefSize != null) {
                boolean canScroll = true;
                if(view instanceof Scrollable) {
                    canScroll = !((Scrollable)view).getScrollableTracksViewportHeight();
                }
                if(canScroll && extentSize.height > viewPrefSize.height)
                    dw += verticalScrollBar.getPreferredSize().width;
            }
        }
        
        // The horizontal case mirrors the vertical one, comparing widths and adding the bar's
        // height to dh.
        if(horizontalScrollBar != null && horizontalPolicy != 1) {
            if(horizontalPolicy == 2) {
                dh += horizontalScrollBar.getPreferredSize().height;
            } else if(extentSize != null && viewPrefSize != null) {
                boolean canScroll = true;
                if(view instanceof Scrollable) {
                    canScroll = !((Scrollable)view).getScrollableTracksViewportWidth();
                }
                if(canScroll && extentSize.width > viewPrefSize.width)
                    dh += horizontalScrollBar.getPreferredSize().height;
            }
        }
        return new Dimension(dw, dh);
    }

    /**
     * Parts stacked along an axis add their minimum along it, while across it only the larger
     * value is kept. For example, dh 100 with a vertical bar whose minimum height is 48 stays 100.
     * Bars count here unless their policy is 1, with no size test.
     */
    @Override
    public Dimension minimumLayoutSize(Container parent) {
        ViewScrollPane scrollPane = (ViewScrollPane)parent;
        verticalPolicy = scrollPane.getRowCount();
        horizontalPolicy = scrollPane.getColumnCount();        
        Insets insets = parent.getInsets();
        int dw = insets.left + insets.right;
        int dh = insets.top + insets.bottom;
        if(viewport != null) {
            Dimension minSize = viewport.getMinimumSize();
            dw += minSize.width;
            dh += minSize.height;
        }
        Border viewportBorder = scrollPane.getViewportBorder();
        if(viewportBorder != null) {
            Insets vpbi = viewportBorder.getBorderInsets(parent);
            dw += vpbi.left + vpbi.right;
            dh += vpbi.top + vpbi.bottom;
        }
        if(rowHeader != null && rowHeader.isVisible()) {
            Dimension minSize = rowHeader.getMinimumSize();
            dw += minSize.width;
            dh = Math.max(dh, minSize.height);
        }
        if(columnHeader != null && columnHeader.isVisible()) {
            Dimension minSize = columnHeader.getMinimumSize();
            dw = Math.max(dw, minSize.width);
            dh += minSize.height;
        }
        if(verticalScrollBar != null && verticalPolicy != 1) {
            Dimension minSize = verticalScrollBar.getMinimumSize();
            dw += minSize.width;
            dh = Math.max(dh, minSize.height);
        }
        if(horizontalScrollBar != null && horizontalPolicy != 1) {
            Dimension minSize = horizontalScrollBar.getMinimumSize();
            dw = Math.max(dw, minSize.width);
            dh += minSize.height;
        }
        return new Dimension(dw, dh);
    }

    
    /**
     * Policies, bounds and insets are read first. Headers take their strips, then the border, then
     * the bars, each narrowing availR. The viewport is placed, headers, bars, corners and the view
     * button are set from the rectangles, and finally the result is stored and the bars are
     * enabled or disabled.
     */
    @Override
    public void layoutContainer(Container parent) {
        ViewScrollPane scrollPane = (ViewScrollPane)parent;
        
        if(viewMode == -1)
            viewMode = scrollPane.getOwner().getViewMode();
        
        verticalPolicy = scrollPane.getRowCount();
        horizontalPolicy = scrollPane.getColumnCount();
        
        Rectangle availR = scrollPane.getBounds();
        
        // The layout returns only when both sides are non-positive, so a pane with width 0 but
        // positive height is still laid out.
        if(availR == null || (availR.width <= 0 && availR.height <= 0))
            return;

        // The pane's bounds are in its parent's coordinates, so the origin is reset before the
        // insets move it inside the pane.
        availR.y = availR.x = 0;

        Insets insets = parent.getInsets();
        availR.x = insets.left;
        availR.y = insets.top;
        availR.width -= insets.left + insets.right;
        availR.height -= insets.top + insets.bottom;
        
        // ltr is fixed to true, so every ltr test below takes its left-to-right branch.
        boolean ltr = true;
        
        // The column header takes a strip of its preferred height across the top, and the viewport
        // area moves down by that height.
        Rectangle colHeadR = new Rectangle(0, availR.y, 0, 0);
        if(columnHeader != null && columnHeader.isVisible()) {
            int colHeadHeight = columnHeader.getPreferredSize().height;
            colHeadR.height = colHeadHeight;
            availR.y += colHeadHeight;
            availR.height -= colHeadHeight;
        }
        
        // The row header takes a strip of its preferred width on the left; its height is set
        // later, once the bars have taken their share.
        Rectangle rowHeadR = new Rectangle(0, 0, 0, 0);
        if(rowHeader != null && rowHeader.isVisible()) {
            int rowHeadWidth = rowHeader.getPreferredSize().width;
            rowHeadR.width = rowHeadWidth;
            availR.width -= rowHeadWidth;
            if(ltr) {
                rowHeadR.x = availR.x;
                availR.x += rowHeadWidth;
            } else {
                rowHeadR.x = availR.x + availR.width;
            }
        }
        
        // Without a border, zero insets are used so the bar and header arithmetic below needs no
        // null checks.
        Border viewportBorder = scrollPane.getViewportBorder();
        Insets vpbInsets;
        if(viewportBorder != null) {
            vpbInsets = viewportBorder.getBorderInsets(parent);
            availR.x += vpbInsets.left;
            availR.y += vpbInsets.top;
            availR.width -= vpbInsets.left + vpbInsets.right;
            availR.height -= vpbInsets.top + vpbInsets.bottom;
        } else {
            vpbInsets = new Insets(0, 0, 0, 0);
        }
        
        Component view = (viewport != null) ? viewport.getView() : null;
        Dimension viewPrefSize;        
        // Modes 1, 4 and 6 measure the view through the viewport, and modes 11 and 12 use the
        // sorter panel's size at its current zoom. Other modes use the view's preferred size, or 0
        // by 0 when there is no view.
        if (viewMode == 1 || viewMode == 4 || viewMode == 6) {
            viewPrefSize = viewport.getViewSize();
        } else {
            if (view != null) {
                if (viewMode == 11 || viewMode == 12) {
                    viewPrefSize = ((SlideSorterPanel2) view).getPreferredSizeAtZoom();
                } 
                else {
                    Dimension d = view.getPreferredSize();
                    viewPrefSize = d;
                }
            }
            else {
                viewPrefSize = new Dimension(0, 0);
            }
        }
        
        // The extent is the space left for the view, converted to view coordinates, so it can be
        // compared directly with the view's size.
        Dimension extentSize = (viewport != null) ? viewport.toViewCoordinates(availR.getSize()) : new Dimension(0, 0);
        boolean viewTracksViewportWidth = false;
        boolean viewTracksViewportHeight = false;
        Scrollable sv;
        if(view instanceof Scrollable) {
            sv = (Scrollable)view;
            viewTracksViewportWidth = sv.getScrollableTracksViewportWidth();
            viewTracksViewportHeight = sv.getScrollableTracksViewportHeight();
        } else {
            sv = null;
        }

        // The bar rectangles start at the viewport's outer edge, border included; their length is
        // filled in after all bars are decided.
        Rectangle vsbR = new Rectangle(0, availR.y - vpbInsets.top, 0, 0);
        boolean vsbNeeded;
        if(verticalPolicy == 2) {
            vsbNeeded = true;
        } else if(verticalPolicy == 1) {
            vsbNeeded = false;
        } else {
            vsbNeeded = !viewTracksViewportHeight && viewPrefSize.height > extentSize.height;
        }
        // Taking the bar's width narrows the viewport, so the extent is recomputed before the
        // horizontal test uses it.
        if(verticalScrollBar != null && vsbNeeded) {
            layoutVerticalBar(true, availR, vsbR, vpbInsets, ltr);
            extentSize = viewport.toViewCoordinates(availR.getSize());
        }
        
        Rectangle hsbR = new Rectangle(availR.x - vpbInsets.left, 0, 0, 0);
        boolean hsbNeeded;
        if(horizontalPolicy == 2) {
            hsbNeeded = true;
        } else if(horizontalPolicy == 1) {
            hsbNeeded = false;
        } else {
            // a view only slightly wider than the extent does not need the bar
            hsbNeeded = !viewTracksViewportWidth && viewPrefSize.width > extentSize.width + UIConstants.DPIAdjust(6);
        } 
        // Taking the bar's height can make a view that fitted vertically too tall, so the vertical
        // bar is rechecked here by comparing heights only.
        if(horizontalScrollBar != null && hsbNeeded) {
            layoutHorizontalBar(true, availR, hsbR, vpbInsets);
            if(verticalScrollBar != null && !vsbNeeded && verticalPolicy != 1) {
                extentSize = viewport.toViewCoordinates(availR.getSize());
                vsbNeeded = viewPrefSize.height > extentSize.height;
                if(vsbNeeded) {
                    layoutVerticalBar(true, availR, vsbR, vpbInsets, ltr);
                }
            }
        }
        
        // When the horizontal bar's visibility changed since the last pass in modes 1, 4, 5 or 6,
        // the slide view is told the new area. If the bar was visible before, the view is measured
        // again and the bar re-added if still needed, after which the view is told the smaller
        // area.
        if(hsbNeeded != horizontalVisible && horizontalPolicy == 0
                && (viewMode == 1 || viewMode == 6 || viewMode == 5 || viewMode == 4 )) {
            ((SlideView2)viewport.getView()).updateLayoutSize(availR.width, availR.height, true);
            if(horizontalVisible) {   
                // Mode 5 measures the view's own preferred size, while modes 4, 1 and 6 measure
                // through the viewport, matching how viewPrefSize was first read.
                if (viewMode == 5) viewPrefSize = view.getPreferredSize();
                else                          viewPrefSize = viewport.getViewSize();
                if (horizontalScrollBar != null) {
                    hsbNeeded = !viewTracksViewportWidth && viewPrefSize.width > extentSize.width + UIConstants.DPIAdjust(6);
                    if (hsbNeeded) {
                        layoutHorizontalBar(true, availR, hsbR, vpbInsets);
                        ((SlideView2)viewport.getView()).updateLayoutSize(availR.width, availR.height, true);
                    }
                }
            }
        } 
        if(verticalPolicy == 0) {
            // Modes 11 and 12 rezoom the sorter panel to the area; when a bar shown last time is
            // no longer needed, the new zoom size is checked and the bar put back and the zoom
            // redone if the view still overflows.
            if(viewMode == 11 || viewMode == 12) {
                ((SlideSorterPanel2)viewport.getView()).setZoomAt(availR.width, availR.height, vsbNeeded); 
                if (verticalVisible && vsbNeeded != verticalVisible) { 
                    viewPrefSize = ((SlideSorterPanel2)view).getPreferredSizeAtZoom();                
                    if(verticalScrollBar != null) {
                        vsbNeeded = !viewTracksViewportHeight && viewPrefSize.height > extentSize.height;
                        if(vsbNeeded) {
                            layoutVerticalBar(true, availR, vsbR, vpbInsets, ltr);
                            ((SlideSorterPanel2)viewport.getView()).setZoomAt(availR.width, availR.height, true);                      
                        }
                    }
                }
            } else if (viewMode == 0 && view instanceof TextEditor) {
                // fit the page root of the first document to the available area
                TextEditor editor = (TextEditor)view;
                // Only a layout root of type 21 is cast to ThumbnailPageView; any other root
                // leaves the size unchanged.
                LayoutNode root = editor.getEditorView().getDocument().getLayoutRoot();                
                if (root.getType() == 21) {
                    if (ShapeUtil.getDocumentOf(editor.getTextDocument()).getIndex() == 0) {
                        ((ThumbnailPageView)root).setPageSize(availR.width, availR.height, true);                      
                        // The page size just set changes the view's size, so it is read again for
                        // the bar checks that follow.
                        viewPrefSize = view.getPreferredSize();
                    }
                }
            }            
        }

        // For a Scrollable view the tracking flags are read again after the viewport gets its
        // bounds, since they may depend on the new size. A bar whose need changed is added or
        // removed, with false handing its space back to availR.
        if (viewport != null) {
            viewport.setBounds(availR);
            if (sv != null) {
                extentSize = viewport.toViewCoordinates(availR.getSize());
                boolean oldHSBNeeded = hsbNeeded;
                boolean oldVSBNeeded = vsbNeeded;
                viewTracksViewportWidth = sv.getScrollableTracksViewportWidth();
                viewTracksViewportHeight = sv.getScrollableTracksViewportHeight();
                if(verticalScrollBar != null && verticalPolicy == 0) {
                    boolean newVSBNeeded = !viewTracksViewportHeight && viewPrefSize.height > extentSize.height;
                    if(newVSBNeeded != vsbNeeded) {
                        vsbNeeded = newVSBNeeded;
                        layoutVerticalBar(vsbNeeded, availR, vsbR, vpbInsets, ltr);
                        extentSize = viewport.toViewCoordinates(availR.getSize());
                    }
                }
                if(horizontalScrollBar != null && horizontalPolicy == 0) {
                    boolean newHSBbNeeded = !viewTracksViewportWidth && viewPrefSize.width > extentSize.width;
                    if(newHSBbNeeded != hsbNeeded) {
                        hsbNeeded = newHSBbNeeded;
                        layoutHorizontalBar(hsbNeeded, availR, hsbR, vpbInsets);
                        if(verticalScrollBar != null && !vsbNeeded && verticalPolicy != 1) {
                            extentSize = viewport.toViewCoordinates(availR.getSize());
                            vsbNeeded = viewPrefSize.height > extentSize.height;
                            if(vsbNeeded) {
                                layoutVerticalBar(true, availR, vsbR, vpbInsets, ltr);
                            }
                        }
                    }
                }
                
                // The viewport is moved again only when a bar changed, because availR then no
                // longer matches the bounds set above.
                if(oldHSBNeeded != hsbNeeded || oldVSBNeeded != vsbNeeded) {
                    viewport.setBounds(availR);
                }
            }
            // Only on OS value 0 and in modes 1 and 6 does the slide view get an explicit bounds
            // update and repaint after layout.
            if(view != null && UIConstants.OS == 0) {
                if (viewMode == 1  || viewMode == 6) {
                    ((SlideView2)view).updateBoundsIfNeeded();
                    ((SlideView2)view).repaintView();
                }
            }
        }

        // The bars span the viewport plus its border, now that all bars are decided and availR is
        // final.
        vsbR.height = availR.height + vpbInsets.top + vpbInsets.bottom;
        hsbR.width = availR.width + vpbInsets.left + vpbInsets.right;
        Rectangle viewR = new Rectangle(0,0);

        // The view button sits at the start of the horizontal bar's row at its preferred size, and
        // the bar is shifted right and narrowed by the button's width.
        if (scrollPane.isScrollable() && viewButton != null) {
            if(ltr) {
                viewR.x = hsbR.x;
                viewR.y = hsbR.y;
                viewR.width = viewButton.getPreferredSize().width;
                viewR.height = viewButton.getPreferredSize().height;
                viewButton.setBounds(viewR);
                hsbR.x += viewR.width;
                hsbR.width -= viewR.width;
            }
            else {
                viewR.width = viewButton.getPreferredSize().width;
                viewR.height = viewButton.getPreferredSize().height;
                viewR.x = scrollPane.getBounds().width - viewButton.getPreferredSize().width;
                viewR.y = hsbR.y;
                viewButton.setBounds(viewR);
                hsbR.x = 0;
                hsbR.width = scrollPane.getBounds().width - viewR.width;
                
            }
        }

        // The bar is dereferenced without a check, so modes 1, 4 and 6 need a component added
        // under "PageButtonBar". Example: preferred height 40, no horizontal bar, vertical strip
        // 400 gives a bar height of 56, placed at vsbR.y + 344, and the strip shrinks to 344.
        if (viewMode == 1 || viewMode == 4 || viewMode == 6) {
            if (vsbNeeded) {
                // the page button bar takes the lower end of the vertical bar
                Rectangle pageBarR = new Rectangle();
                if (hsbNeeded) pageBarR.height = pageButtonBar.getPreferredSize().height;
                else pageBarR.height = pageButtonBar.getPreferredSize().height + 16;
                pageBarR.x = vsbR.x;
                pageBarR.y = vsbR.y + vsbR.height - pageBarR.height;
                pageBarR.width = pageButtonBar.getPreferredSize().width;
                pageButtonBar.setBounds(pageBarR);
                vsbR.height -= pageBarR.height;
            }
        }
        // Example: availR width 600, no border, a 16 wide vertical bar, a 40 wide row header and
        // no corners give a column header 656 wide that also covers the bar and row header
        // columns.
        rowHeadR.height = availR.height + vpbInsets.top + vpbInsets.bottom;
        if(ltr)
            colHeadR.width = availR.width + vpbInsets.left + vpbInsets.right +
                    (upperRightCorner != null && upperRightCorner.isVisible() ? 0 : vsbR.width) +
                    (upperLeftCorner != null && upperLeftCorner.isVisible() ? 0 : rowHeadR.width);
        else
            colHeadR.width = availR.width + vpbInsets.left + vpbInsets.right +
                    (upperRightCorner != null && upperRightCorner.isVisible() ? 0 : rowHeadR.width) +
                    (upperLeftCorner != null && upperLeftCorner.isVisible() ? 0 : vsbR.width);

        // Without an upper left corner the column header starts at the row header's x, covering
        // the spot the corner would take.
        rowHeadR.y = availR.y - vpbInsets.top;
        if(ltr)
            colHeadR.x = (upperLeftCorner != null && upperLeftCorner.isVisible() ? availR.x - vpbInsets.left : rowHeadR.x);
        else
            colHeadR.x = (upperLeftCorner != null && upperLeftCorner.isVisible() ? availR.x - vpbInsets.left : vsbR.x);

        // Headers get bounds whenever present, even when hidden, so a header shown later already
        // has a place.
        if(rowHeader != null) {
            rowHeader.setBounds(rowHeadR);
        }
        if(columnHeader != null){
            columnHeader.setBounds(colHeadR);
        }

        if(verticalScrollBar != null) {
            if(vsbNeeded) {
                verticalScrollBar.setVisible(true);
                verticalScrollBar.setBounds(vsbR);                
            } else {
                verticalScrollBar.setVisible(false);
            }
        }
        if(horizontalScrollBar != null) {
            if(hsbNeeded) {
                horizontalScrollBar.setVisible(true);
                // With a visible row header the horizontal bar, and the view button before it,
                // move left by the row header's width so the bar also runs under the row header.
                if(rowHeader != null && rowHeader.isVisible()) {
                    if (scrollPane.isScrollable() && viewButton != null) {
                        viewR.x -= rowHeadR.width;
                        viewButton.setBounds(viewR);                                          
                    }
                    if(ltr) {
                        hsbR.x -= rowHeadR.width;
                        hsbR.width += rowHeadR.width;
                    } else { 
                        hsbR.x = vsbR.x;
                        hsbR.width += vsbR.width;
                    }
                }
                 horizontalScrollBar.setBounds(hsbR);
            } else {
                horizontalScrollBar.setVisible(false);
            }

        }

        // Each corner fills the cell where the vertical bar's column meets the horizontal bar's
        // row or the column header's row.
        if(lowerRightCorner != null && lowerRightCorner.isVisible()) {
            lowerRightCorner.setBounds((ltr ? vsbR.x : rowHeadR.x),
                    hsbR.y,
                    (ltr ? vsbR.width : rowHeadR.width),
                    hsbR.height);
        }
        if(upperLeftCorner != null && upperLeftCorner.isVisible()) {
            upperLeftCorner.setBounds((ltr ? rowHeadR.x : vsbR.x),
                    colHeadR.y,
                    (ltr ? rowHeadR.width : vsbR.width),
                    colHeadR.height);
        }
        if(upperRightCorner != null && upperRightCorner.isVisible()) {
            upperRightCorner.setBounds((ltr ? vsbR.x : rowHeadR.x),
                    colHeadR.y,
                    (ltr ? vsbR.width : rowHeadR.width),
                    colHeadR.height);
        }
        // These results are what the next pass compares against in the resize and rezoom steps.
        verticalVisible = vsbNeeded;
        horizontalVisible = hsbNeeded;
        
        // The pane's own bars are enabled only when the view's preferred size exceeds the final
        // area. For example, a view 500 wide in an area 600 wide disables the horizontal bar, even
        // one shown by policy 2.
        if(viewPrefSize != null) {
            if(viewPrefSize.width <= availR.width) {
                scrollPane.getHorizontalScrollBar().setEnabled(false);
            } else {
                scrollPane.getHorizontalScrollBar().setEnabled(true);
            }
            if(viewPrefSize.height <= availR.height) {
                scrollPane.getVerticalScrollBar().setEnabled(false);
            } else {
                scrollPane.getVerticalScrollBar().setEnabled(true);
            }
        }

    }
    
    
    /**
     * With required true, the bar's preferred width is taken from the right of availR and the bar
     * is placed past the border's right inset. Example: availR x 10, width 600 and a bar 16 wide
     * give width 584 and bar x 594 plus the right inset. False only adds the width back, so it
     * must follow an earlier true call.
     */
    private void layoutVerticalBar(boolean required, Rectangle availR, Rectangle vb, Insets vpbInsets, boolean ltr) {
        int vsbWidth = verticalScrollBar.getPreferredSize().width;
        if(required) {
            availR.width -= vsbWidth;
            vb.width = vsbWidth;
            if(ltr) {
                vb.x = availR.x + availR.width + vpbInsets.right;
            } else {
                vb.x = (availR.x - vpbInsets.left);
                availR.x += vsbWidth;
            }
        } else {
            availR.width += vsbWidth;
        }
    }

    /**
     * With required true, the bar's preferred height is taken from the bottom of availR and the
     * bar is placed below the border's bottom inset; false adds the height back and must likewise
     * undo an earlier true call.
     */
    private void layoutHorizontalBar(boolean required, Rectangle availR, Rectangle hb, Insets vpbInsets) {
        int hsbHeight = horizontalScrollBar.getPreferredSize().height;
        if(required) {
            availR.height -= hsbHeight;
            hb.y = availR.y + availR.height + vpbInsets.bottom;
            hb.height = hsbHeight;
        } else {
            availR.height += hsbHeight;
        }
    }
    

     
}
