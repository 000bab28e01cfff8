/*
 * Transparent overlay that turns mouse input into annotations over a screenshot and paints them,
 * in list order, from a list shared with its owner. Outside text mode, a press appends a shape,
 * and drags and the release reshape the last list entry. In text mode, a release opens an
 * EditTextArea child at the click point, and dragging near it moves it. A release away from it, or
 * a tool change, commits it: the area is painted into an image that becomes an ImageAnnotation. A
 * double click asks the owner to copy and close.
 */
package app.textedit;

import game.commonkit.DlgUtility;
import emo.ebeans.EPanel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

public class AnnotationPanel extends EPanel implements KeyListener,
    MouseListener, MouseMotionListener  {
  
    private ScreenshotPanel owner;
    
    /**
     * Same list the owner passed in, so adds and removes here change it in place; its last entry
     * is the shape currently being drawn.
     */
    private ArrayList annotations;
    
    /**
     * One of the Annotation TYPE_ codes; it starts at 0, which is TYPE_PEN.
     */
    private int tool;
    
    private EditTextArea textArea;
    
    /**
     * Set by mouseMoved when the pointer is within 3 pixels of the text area's bounds; it decides
     * whether a drag moves the area and whether a release commits it.
     */
    private boolean hoveringText;
    
    Cursor defaultCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
    
    /**
     * Pointer position relative to the text area's top-left corner at press time, so a drag keeps
     * the grab point under the pointer.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    
    public AnnotationPanel(ArrayList annotations, ScreenshotPanel owner) { 
        super();
        this.annotations = annotations;
        this.owner = owner;
        setLayout(null);
        setOpaque(false);
        addMouseListener(this);
        addMouseMotionListener(this);
    }
    
    /**
     * Leaving text mode commits any open text area, so its text is kept as an image rather than
     * left as a live component.
     */
    public void setTool(int tool) {
        if (this.tool == Annotation.TYPE_TEXT && this.tool != tool) {
            commitText(false);
        }
        this.tool = tool;
    }
    
    /**
     * Does nothing when no text area is open; the size is converted to pixels by fontSizeToPixels
     * before the font is applied.
     */
    public void setFontSize(int size) {
        if (textArea == null) return;
        int fs = textArea.getFont().getSize();
        textArea.setFont(new Font("", Font.PLAIN, DlgUtility.fontSizeToPixels(size)));
        if (fs < size) textArea.resizeToFit(0, textArea.getDocument().getLength());
        textArea.requestFocus();
    }

    public void setTextColor(Color color) {
        if (textArea == null) return;
        textArea.setForeground(color);
        textArea.requestFocusInWindow();
    }
    
    public void paintComponent(Graphics g) {    
        for(Annotation a : (ArrayList<Annotation>) annotations) { 
            a.draw((Graphics2D) g);
        }
    }
    
    /**
     * Only a double click with a non-right button acts here: the owner copies the result and
     * closes.
     */
    public void mouseClicked(MouseEvent e) { 
        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }
        else {
            if (e.getClickCount() == 2) {
                owner.copyAndClose();
            } 
        }
    }
    
    public void mouseEntered(MouseEvent e) { }
    public void mouseExited(MouseEvent e) { }
    public void mousePressed(MouseEvent e) { 
        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }
        else {
            Point p = e.getPoint();
            // Each press outside text mode starts a new shape with the toolbar color and opacity,
            // appended last so the following drags and the release reshape it.
            if (tool != Annotation.TYPE_TEXT) { 
                ShapeAnnotation a = new ShapeAnnotation(tool, owner.getToolbarColor(), owner.getToolbarOpacity()); 
                annotations.add(a);
                a.setPosition(p);
            } 
            else { 
                // In text mode a press only records the grab offset for a possible drag of the
                // open area.
                if (textArea != null) {
                    Point tl = textArea.getLocation();
                    dragOffsetX = p.x - tl.x;
                    dragOffsetY = p.y - tl.y;
                }
            }
        }
    }
    
    public void mouseReleased(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e))  {
            return;
        }
        else {
            Point p = e.getPoint();
            if (tool != Annotation.TYPE_TEXT) {
                Annotation a = (Annotation) annotations.get(annotations.size() - 1);
                // A layer-1 annotation released at the exact point where it was placed is removed
                // again, so a click without movement leaves no entry.
                if (a.getLayer() == 1 && a.getPosition().equals(p)) {
                    annotations.remove(annotations.size() - 1);
                    return;
                }
                // Arrows move their end point; every other type takes the point through
                // updatePoint.
                if (a.getType() == Annotation.TYPE_ARROW) a.updateEndPoint(p);
                else a.updatePoint(p);
                repaint();
            }
            else {
                // With an area open, releasing away from it commits it, while releasing on or near
                // it keeps editing; with none open, a double click closes and a single click
                // inside the panel opens a new area.
                if (textArea != null) {
                    if (!hoveringText) commitText(false);
                }
                else {
                    if (e.getClickCount() == 2) {
                        owner.copyAndClose();
                    } 
                    else {
                        if (contains(p)) createTextArea(p); 
                    }
                }
            }
        }
    }
    
    /**
     * Opens a 35 by 25 text area at p in the toolbar color; its maximum size is the room left to
     * the panel's right and bottom edges, so it cannot grow past them.
     */
    private void createTextArea(Point p) {
        textArea = new EditTextArea();
        textArea.setMaximumSize(new Dimension(
                getWidth() - p.x, getHeight() - p.y));
        textArea.addKeyListener(this);
        textArea.setBounds(p.x, p.y, 35, 25);
        textArea.setForeground(owner.getToolbarColor());
        textArea.setFont(new Font("", Font.PLAIN, DlgUtility.fontSizeToPixels((int)owner.getToolbarOpacity())));
        add(textArea);
        textArea.requestFocusInWindow();
        repaint();
    }
    
    /**
     * Closes the open text area. With cancel false and non-empty text, its rendering becomes an
     * ImageAnnotation at the area's location; otherwise the text is dropped.
     */
    public void commitText(boolean cancel) {
        if (textArea == null) return;
        
        // finish any pending input-method composition
        textArea.getInputContext().endComposition();
        // reset hides the caret and clears the selection so neither is painted into the image.
        textArea.reset();
        
        if (!cancel) {
            String text = textArea.getText();
            if (text == null || text.length() == 0) {
                // skip if empty
            }
            else {
                // The dashed editing border is removed so it does not appear in the image.
                textArea.setBorder(null);

                // An ARGB image keeps the non-opaque area's background transparent over the
                // screenshot.
                BufferedImage img = new BufferedImage(
                        textArea.getWidth(), textArea.getHeight(), BufferedImage.TYPE_INT_ARGB
                );
                Graphics2D g2 = img.createGraphics();
                textArea.paint(g2);
                g2.dispose();

                Annotation a = new ImageAnnotation(img);
                a.setPosition(textArea.getLocation());
                annotations.add(a);
            }
        }
        // The component is removed in every case, including cancel and empty text.
        remove(textArea);
        textArea = null;
        setCursor(defaultCursor);
        repaint();
    }

    public void mouseDragged(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }
        else {
            Point p = e.getPoint();

            if (tool != Annotation.TYPE_TEXT) {
                Annotation a = (Annotation) annotations.get(annotations.size() - 1);
                if (a.getType() == Annotation.TYPE_ARROW) a.updateEndPoint(p);
                else a.updatePoint(p);
                repaint();
            }
            else {
                // Moves the area with the pointer, clamped inside the panel, then recomputes its
                // maximum size from the new spot. Example: panel width 800, area width 100, p.x
                // 750 and offset 10 give rx 740, which overflows to 840 and becomes 700; an rx of
                // -5 becomes 0.
                if (textArea != null && hoveringText) {
                    int rx = p.x - dragOffsetX;
                    rx = (rx + textArea.getWidth()) > getWidth() ? (getWidth() - textArea.getWidth()) : (rx > 0 ? rx : 0);
                    int ry = p.y - dragOffsetY;
                    ry = (ry + textArea.getHeight()) > getHeight() ? (getHeight() - textArea.getHeight()) : (ry > 0 ? ry : 0);
                    textArea.setLocation(rx, ry);
                    textArea.setMaximumSize(new Dimension(
                            getWidth() - rx, getHeight() - ry));
                }
            }
        }
    }
    
    public void mouseMoved(MouseEvent e) {
        if (textArea != null) {
            Rectangle r = textArea.getBounds();
            // The hit test grows the area's bounds by 3 pixels on each side, so an area at 100,50
            // sized 35x25 is tested as 97,47 sized 41x31.
            r.setBounds(r.x - 3, r.y - 3, r.width + 6, r.height + 6);
            hoveringText = r.contains(e.getPoint());
            if (hoveringText) {
                setCursor(new Cursor(Cursor.MOVE_CURSOR));
            }
            else {
                setCursor(defaultCursor);
            }
        }
    }
    
    /**
     * Escape in the text area discards it without keeping its text.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            commitText(true);
        }
    }
    
    public void keyReleased(KeyEvent e) { }
    public void keyTyped(KeyEvent e) { }
    
    /**
     * Discards an open text area in text mode, without keeping its text, and reports whether one
     * was open.
     */
    public boolean finishTextEdit() {
        if (tool == Annotation.TYPE_TEXT && textArea != null) {
            commitText(true);
            return true;
        }
        return false;
    }
    
    public void releaseResources() {
        owner = null;
        annotations = null;
        textArea = null;
    }
}
