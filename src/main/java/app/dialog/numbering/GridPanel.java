/*
 * Shows a grid of BinderImpl cells placed by absolute coordinates, and tracks which cell is
 * selected as the user clicks, uses the arrow keys or moves focus. layoutCells must run once the
 * panel has its final size, because it divides getWidth and getHeight among the cells, and it must
 * run before any setter that indexes into cells. The selection is held in two fields:
 * selectedIndex is the current choice, and lastSelected is the cell still marked chosen, which the
 * next move clears. onCellSelected passes each choice on to the owning dialog, and release drops
 * all cells until layoutCells runs again.
 */
package app.dialog.numbering;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;

import app.chart.style2.CharacterStyle;
import app.attrs.CellFormat;
import doc.paragraph.Paragraph;

import java.awt.AWTEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

public class GridPanel extends EPanel {
    private CellFormat context;
    private BinderImpl[] cells; // 单元格
    /**
     * Stays -1 until a cell is picked by click, key or setSelectedIndex; focus gain alone leaves
     * it at -1.
     */
    private int selectedIndex = -1; // 选中的单元格索引
    /**
     * The cell that currently carries the chosen and focus marks, so the next selection can clear
     * them; it also seeds arrow navigation when selectedIndex is -1.
     */
    private int lastSelected = -1;
    private int rows = 1;
    private int columns = 1;
    private int horizontalGap; // 水平间距
    private int verticalGap; // 垂直间距
    /**
     * Values 1 to 4 decide how cells are built and how up and down keys move.
     */
    private int layoutMode; // 单元格类型
    private int cellExtra;
    private String helpMessage;
    private String helpTitle;
    /**
     * cellLimit and cellCount are handed unchanged to every cell created in layoutCells.
     */
    private int cellLimit;
    private int cellCount;
    private EDialog owner;

    public GridPanel(int rows, int columns, int layoutMode, int cellExtra, int horizontalGap,
                     int verticalGap, CellFormat context, int cellLimit,
                     int cellCount, EDialog owner) {
        this.rows = rows;
        this.columns = columns;
        this.horizontalGap = horizontalGap;
        this.verticalGap = verticalGap;
        this.layoutMode = layoutMode;
        this.cellExtra = cellExtra;
        this.context = context;
        this.cellLimit = cellLimit;
        this.cellCount = cellCount;
        this.owner = owner;
    }

    // 布局单元格
    public void layoutCells() {
        if (rows < 1 || columns < 1) {
            return;
        }

        enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
        int width = getWidth(); // 面板宽度
        int height = getHeight(); // 面板高度
        // Gaps exist only between cells, so for a width of 300, 3 columns and a gap of 10 each
        // cell is (300 - 20) / 3 = 93 pixels wide.
        int w = (width - (columns - 1) * horizontalGap) / columns; // 单元格宽度
        int h = (height - (rows - 1) * verticalGap) / rows; // 单元格高度

        setLayout(null);
        cells = new BinderImpl[rows * columns];

        // Modes 1 to 3 reserve cell 0 for a fixed "无" entry, so data for these modes starts at
        // cell 1.
        if (layoutMode == 1 || layoutMode == 2) { // 首格为“无”
            cells[0] = new BinderImpl(this, "无", 0, context, cellLimit, cellCount);
            for (int i = 1; i < rows * columns; i++) {
                cells[i] = new BinderImpl(this, layoutMode, 0, context, cellLimit, cellCount);
            }
        } else if (layoutMode == 3) {
            cells[0] = new BinderImpl(this, "无", 0, context, cellLimit, cellCount);
            for (int i = 1; i < rows * columns; i++) {
                cells[i] = new BinderImpl(this, layoutMode, cellExtra, context, cellLimit, cellCount);
            }
        } else if (layoutMode == 4) {
            // 创建单元格
            for (int i = 0; i < rows * columns; i++) {
                cells[i] = new BinderImpl(this, layoutMode, 0, context, cellLimit, cellCount);
            }
        }

        // Indexes are assigned after creation so each cell knows its own position in the row-major
        // array.
        for (int i = 0; i < rows * columns; i++) {
            cells[i].setIndex(i);
        }

        int x, y;
        for (int j = 0; j < columns; j++) {
            for (int i = 0; i < rows; i++) {
                x = j * (w + horizontalGap);
                y = i * (h + verticalGap);
                // The index j + columns * i is row-major: with 3 columns, row 1 and column 1 give
                // cell 4 at x = 1 * (w + gap).
                EBeanUtilities.added(cells[j + columns * i], this, x, y, w, h);
            }
        }

        // Restores the previous selection marks on a rebuilt grid, since the new cells start
        // unmarked.
        if (lastSelected > -1) {
            cells[lastSelected].setChosen(true);
            cells[lastSelected].setFocusShown(true);
        }
    }

    @Override
    public void processKeyEvent(KeyEvent e) {
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            handleArrowKey(e);
            // Focus is pulled back to the panel after each key press so later arrow keys keep
            // reaching this handler.
            requestFocus();
        }

        super.processKeyEvent(e);
    }

    @Override
    public void processFocusEvent(FocusEvent e) {
        // The help text is pushed on every focus event; setHelpText turns null into an empty
        // string, so a message is only missing when setHelpMessage was never called.
        if (helpMessage != null && helpTitle != null) {
            EBeanUtilities.setHelpMessage(helpTitle, helpMessage);
        }

        int id = e.getID();
        if (id == FocusEvent.FOCUS_GAINED) {
            if (selectedIndex > -1) {
                cells[selectedIndex].setFocusShown(true);
                cells[selectedIndex].repaint();
            } else {
                // With nothing selected yet, cell 0 shows the focus ring and becomes the start
                // point for arrow keys.
                lastSelected = 0;
                cells[0].setFocusShown(true);
                cells[0].repaint();
            }
        } else if (id == FocusEvent.FOCUS_LOST && cells != null) {
            if (selectedIndex > -1) {
                cells[selectedIndex].setFocusShown(false);
                cells[selectedIndex].repaint();
            } else {
                cells[0].setFocusShown(false);
                cells[0].repaint();
            }
        }
    }

    private void handleArrowKey(KeyEvent e) {
        int keyCode = e.getKeyCode();
        if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT
                || keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_UP) {
            if (selectedIndex == -1) {
                // The first arrow key continues from the last marked cell.
                selectedIndex = lastSelected;
            }
            // 最后一格的索引
            int total = rows * columns - 1;

            // 方向
            int direction = -1;
            if (keyCode == KeyEvent.VK_LEFT) {
                direction = 1;
            } else if (keyCode == KeyEvent.VK_RIGHT) {
                direction = 2;
            } else if (keyCode == KeyEvent.VK_UP) {
                // Mode 4 treats up and down as previous and next; other modes move by whole rows.
                direction = layoutMode == 4 ? 1 : 3;
            } else if (keyCode == KeyEvent.VK_DOWN) {
                direction = layoutMode == 4 ? 2 : 3;
            }

            // 左键，计算左边格
            if (direction == 1) {
                // Moving left wraps from cell 0 to the last cell: with 2 rows and 3 columns, total
                // is 5, so left from 0 gives 5.
                selectedIndex = selectedIndex == 0 ? total : selectedIndex - 1;

                // 找到 enabled
                while (!cells[selectedIndex].isEnabled()) {
                    selectedIndex = selectedIndex == 0 ? total : selectedIndex - 1;
                }
            } else if (direction == 2) // 右键
            {
                selectedIndex = selectedIndex == total ? 0 : selectedIndex + 1;

                while (!cells[selectedIndex].isEnabled()) {
                    selectedIndex = selectedIndex == total ? 0 : selectedIndex + 1;
                }
            } else if (direction == 3) // 上下键
            {
                // Cells outside the first row move up one row and first-row cells move down one
                // row; with 3 columns, 4 becomes 1 and 1 becomes 4.
                selectedIndex = (selectedIndex / columns) > 0 ?
                        selectedIndex - columns : selectedIndex + columns;

                while (!cells[selectedIndex].isEnabled()) {
                    selectedIndex = (selectedIndex / columns) > 0 ?
                            selectedIndex - columns : selectedIndex + columns;
                }
            }

            // Only arrow keys set a direction, so other keys change neither the marks nor the
            // repaint.
            if (direction > 0) {
                if (lastSelected > -1) {
                    cells[lastSelected].setChosen(false);
                    cells[lastSelected].setFocusShown(false);
                }

                if (selectedIndex > -1) {
                    cells[selectedIndex].setChosen(true);
                    cells[selectedIndex].setFocusShown(true);
                    lastSelected = selectedIndex;
                }
                repaint();
            }
        }
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index, boolean repaint) {
        // Out-of-range indexes are ignored and leave the current selection unchanged.
        if (index < 0 || index >= (rows * columns)) {
            return;
        }
        if (lastSelected > -1 && lastSelected != index) {
            cells[lastSelected].setChosen(false);
            cells[lastSelected].setFocusShown(false);
        }

        if (index > -1) {
            cells[index].setChosen(true);
            // The flag decides only whether the focus ring is shown; the panel is repainted either
            // way.
            cells[index].setFocusShown(repaint);
        }
        lastSelected = index;
        selectedIndex = index;

        repaint();
    }

    public void setCellValue(Paragraph paragraph, int i) {
        if ((i < 0) || (i >= (rows * columns))) {
            return;
        }
        // Like the other per-cell setters below, an index outside the grid is silently ignored.
        cells[i].setValue(paragraph);
    }

    public void setCellImage(CharacterStyle image, int i) {
        if ((i < 0) || (i >= (rows * columns))) {
            return;
        }
        cells[i].setCharacterStyle(image, 0, 0, false);
    }

    public void setValues(Paragraph[] paragraph) {
        // In mode 4 paragraph i goes to cell i; in the other modes it goes to cell i + 1, past the
        // "无" cell.
        if (layoutMode == 4) {
            for (int i = 0; i < paragraph.length; i++) {
                cells[i].setValue(paragraph[i]);
            }
        } else {
            for (int i = 0; i < paragraph.length; i++) {
                cells[i + 1].setValue(paragraph[i]);
            }
        }
    }

    public void setRows(Paragraph[][] paragraph) {
        for (int i = 0; i < paragraph.length; i++) {
            // Always starts at cell 1, leaving cell 0 untouched.
            cells[i + 1].setLevels(paragraph[i]);
        }
    }

    public void setRowValues(Paragraph[] paragraph, int i) {
        if ((i < 0) || (i >= (rows * columns))) {
            return;
        }
        cells[i].setLevels(paragraph);
    }

    public void setCellFlag(int i, int j) {
        if ((j < 0) || (j >= (rows * columns))) {
            return;
        }
        cells[j].setFlag(i);
    }

    public void setCellIndexes(int[] i, int j) {
        if ((j < 0) || (j >= (rows * columns))) {
            return;
        }
        cells[j].setIndexes(i);
    }

    private void setHelpText(String string) {
        if (string == null) {
            helpMessage = "";
        } else {
            // After trimming, a trailing three-character marker such as "(N)" or "(3)" is removed,
            // so "Numbering (N)" becomes "Numbering " with its inner space kept; strings of three
            // characters or fewer are kept whole.
            string = string.trim();

            int len = string.length();
            // 去掉末尾的(A~Z)或(1~9)部分
            if (len > 3) {
                String s = string.substring(len - 3);
                if (s.charAt(0) == '(' && s.charAt(2) == ')' &&
                        ((s.charAt(1) >= 'A' && s.charAt(1) <= 'Z') || (s.charAt(1) >= '1' && s.charAt(1) <= '9'))) {
                    string = string.substring(0, len - 3);
                }
            }
            helpMessage = string;
        }
    }

    public void setHelpMessage(String helpTitle, String helpMessage) {
        this.helpTitle = helpTitle;
        this.setHelpText(helpMessage);
    }

    protected void onCellSelected(int index, boolean recd) {
        // The index is stored before the marks are updated, so the old cell is cleared only when
        // it differs from the new one.
        selectedIndex = index;

        if (lastSelected > -1 && (lastSelected != selectedIndex)) {
            cells[lastSelected].setChosen(false);
            cells[lastSelected].setFocusShown(false);
        }
        if (selectedIndex > -1) {
            // A disabled cell is not marked chosen, yet it still becomes lastSelected and is still
            // reported to the owner.
            if (cells[selectedIndex].isEnabled()) {
                cells[selectedIndex].setChosen(true);
                cells[selectedIndex].setFocusShown(true);
            }
            lastSelected = selectedIndex;
        }

        // The choice and the recd flag go to whichever of the two known dialog types owns this
        // panel; any other owner is not notified.
        if (owner instanceof BulletNumberDialog) {
            ((BulletNumberDialog)owner).commitFromView(index, recd);
        } else if (owner instanceof CustomBulletDialog) {
            ((CustomBulletDialog)owner).selectAndApply(index, recd);
        }
    }

    public void release() {
        context = null;
        // Each cell releases its own resources before the array is dropped, so any later call that
        // reaches cells needs a new layoutCells.
        for (int i = cells.length - 1; i >= 0; i--) {
            cells[i].release();
            cells[i] = null;
        }
        cells = null;
    }

    @Override
    public String getName() { // 标记
        // Returns the same fixed marker as the other panels in this package.
        return ".N00";
    }

}
