package app.dialog.numbering;

import app.attrs.CellFormat;

import doc.paragraph.Paragraph;

import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import java.awt.AWTEvent;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * A cell of a GridPanel: the "无" cell, a bullet or number level, or the levels of a multi-level
 * list, drawn by a TextIcon the size of the cell. A click chooses the cell, a double click chooses
 * and applies it; the grid is told through onCellSelected. The chosen cell is drawn with a
 * frame, and the cell that has the keyboard focus with a dotted one.
 */
public class BinderImpl extends EPanel {

    private GridPanel grid;
    /** The text of a text cell ("无"); null for a cell that shows levels. */
    private String text;
    /** 0 for a text cell, 1 to 3 for a bullet, number or multi-level cell, 4 for a symbol. */
    private int mode;
    /** The level a multi-level cell shows on its first row. */
    private int level;
    private CellFormat context;
    /** The kind of document the grid is shown for, as TextIcon takes it. */
    private int style;
    private int index;
    private boolean chosen;
    private boolean focusShown;
    /** The levels shown, and their start numbers. */
    private Paragraph[] levels;
    private int[] startNumbers;
    /** Draws the content; made again when the cell is resized or its levels change. */
    private TextIcon icon;

    /** A text cell. */
    public BinderImpl(GridPanel grid, String text, int mode, CellFormat context, int style, int styleKind) {
        this.grid = grid;
        this.text = text;
        this.mode = mode;
        this.context = context;
        this.style = style;
        init();
    }

    /** A cell showing a level, or for mode 3 the levels of a list from level on. */
    public BinderImpl(GridPanel grid, int mode, int level, CellFormat context, int style, int styleKind) {
        this.grid = grid;
        this.mode = mode;
        this.level = level;
        this.context = context;
        this.style = style;
        init();
    }

    private void init() {
        setOpaque(false);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
        repaint();
    }

    public void setFocusShown(boolean focusShown) {
        this.focusShown = focusShown;
    }

    /** Shows one level: a bullet, a number or a symbol. */
    public void setValue(Paragraph paragraph) {
        setLevels(paragraph == null ? null : new Paragraph[]{paragraph});
    }

    /** Shows the levels of a list. */
    public void setLevels(Paragraph[] paragraphs) {
        levels = paragraphs;
        startNumbers = null;
        if (paragraphs != null) {
            startNumbers = new int[paragraphs.length];
            for (int i = 0; i < paragraphs.length; i++) {
                startNumbers[i] = paragraphs[i] != null ? paragraphs[i].getStartNumber() : 1;
            }
        }
        releaseIcon();
        repaint();
    }

    /** Shows the levels numbered from the given start numbers instead of their own. */
    public void setIndexes(int[] starts) {
        if (starts == null) {
            setLevels(levels);
            return;
        }
        startNumbers = (int[]) starts.clone();
        releaseIcon();
        repaint();
    }

    public void setBounds(int x, int y, int width, int height) {
        if (width != getWidth() || height != getHeight()) {
            releaseIcon();
        }
        super.setBounds(x, y, width, height);
    }

    /** The TextIcon for the current size and levels; a symbol is drawn as a bullet level. */
    private TextIcon getIcon() {
        if (icon == null) {
            int width = getWidth() - 2 * UIConstants.DPIAdjust(3);
            int height = getHeight() - 2 * UIConstants.DPIAdjust(3);
            if (text != null || levels == null || levels.length == 0 || levels[0] == null) {
                icon = new TextIcon(text != null ? text : "", 0, width, height, context, style);
            } else {
                icon = new TextIcon(mode == 4 ? 1 : mode, level, width, height, context, style);
                icon.setOffsets(startNumbers);
                icon.setPictures(levels);
            }
        }
        return icon;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int inset = UIConstants.DPIAdjust(3);
        if (getWidth() <= 2 * inset || getHeight() <= 2 * inset) {
            return;
        }
        getIcon().paintIcon(this, g, inset, inset);
        if (chosen) {
            g.setColor(UIConstants.C2019_THUMB_LINE);
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
        }
        if (focusShown) {
            g.setColor(UIConstants.C2019_FONT);
            BasicGraphicsUtils.drawDashedRect(g, 2, 2, getWidth() - 4, getHeight() - 4);
        }
    }

    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED && isEnabled() && grid != null) {
            grid.requestFocus();
            grid.onCellSelected(index, e.getClickCount() >= 2);
        }
        super.processMouseEvent(e);
    }

    private void releaseIcon() {
        if (icon != null) {
            icon.clearReference();
            icon = null;
        }
    }

    public void release() {
        releaseIcon();
        grid = null;
        context = null;
        levels = null;
    }
}
