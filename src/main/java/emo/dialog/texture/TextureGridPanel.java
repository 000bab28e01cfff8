/*
 * Lays out a grid of PaintSwatch cells, each filled with a TexturePaint pattern, and tracks which
 * cell is hovered and which is selected. The constructor picks one of three layouts from its
 * arguments: a reduced set whose cells map to pattern indices through remapIndex, a 48-cell grid,
 * or a 61-cell preset grid built through the hyperline mapping. Mouse, key and focus handlers
 * drive setSelected and setFocused, which end in updateSelection. That method updates cell states,
 * fires "hasSelected" and "description" property changes, and sends the selected pattern to the
 * cell listener. The static createTexturePaint family turns a mode number and two colours into a
 * PatternFactory paint and can be used without a panel.
 */
package emo.dialog.texture;

import app.fill2.ObjectTaskPane;
import app.office.labels.PresetTables;
import app.format.presets.PatternFills;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.TexturePaint;

import javax.swing.border.Border;

public class TextureGridPanel extends SelectableComponent implements
        SwatchSelectable {

    /**
     * Static, like rows, columns and isSpecialSet: each constructor overwrites it, so the most
     * recently built panel sets the value every instance reads.
     */
    protected static int cellCount = 48;

    private static int rows = 6;

    private static int columns = 8;

    private static final Color defaultBackColor = Color.black;

    private static final Color defaultForeColor = Color.white;

    /**
     * One swatch per cell, in grid order; stays null when the constructor matches none of its
     * layouts.
     */
    protected PaintSwatch[] cells;

    /**
     * Paints built at construction. In the reduced layout it has 48 slots, though only the first
     * cellCount of them feed cells.
     */
    protected TexturePaint[] patterns;

    private String[] descriptions;

    /**
     * Static, so it is shared by every panel: selecting in one panel changes getSelected for all,
     * and the value outlives disposeCells. -1 means nothing is selected.
     */
    private static int selectedIndex = -1;

    /**
     * Cell under keyboard or mouse focus, drawn with a SelectionBorder; -1 when none.
     * updateSelection clears it every time it runs.
     */
    private int hoverIndex = -1;

    private PaintSwatch listener;

    private Color foreColor = Color.black;

    private Color backColor = Color.white;

    /**
     * Cleared by setEnabledState(false); setFocused then ignores exactly one call and sets it back
     * to true.
     */
    private boolean enabled = true;

    SwatchKeyHandler keyHandler;

    SwatchFocusHandler focusHandler;

    private static boolean isSpecialSet = false;
    /**
     * Copied from the constructor's issetBorder flag and passed as isHyperline to every paint this
     * panel builds, so when it is set each mode first goes through PatternFactory.mapPatternIndex.
     */
    private boolean multiMode;
    /**
     * Set by any static paint creation from any panel; only setPatternsCreated clears it.
     */
    private static boolean patternsCreated = false;

    public TextureGridPanel() {
        this(false);
    }

    public TextureGridPanel(boolean issetBorder) {
        this(issetBorder, -1);
    }

    public TextureGridPanel(boolean issetBorder, int type) {
        // Type 1 selects the reduced layout, and type 5 together with issetBorder selects the
        // preset layout. issetBorder false with any other type gives the 48-cell layout. With
        // issetBorder true and a type other than 1 or 5, no cells are created and only the
        // listeners below are added.
        boolean isOfficePresetDialog = (type == 5);
        multiMode = issetBorder;
        isSpecialSet = (type == 1);
        rows = isSpecialSet ? 3 : 6;
        columns = isSpecialSet ? 6 : 8;

        if (isSpecialSet) {
            // The cell count comes from the short name table, but patterns still gets 48 slots
            // because createPatterns fills all 48 in this layout. The name table therefore must
            // not be longer than 48, or the cell loop below runs past the patterns array.
            cellCount = PatternFills.patternFillNamesShort.length;
            cells = new PaintSwatch[cellCount];
            patterns = new TexturePaint[48];
            descriptions = new String[cellCount];
            for (int i = 0; i < cellCount; i++) {
                descriptions[i] = PatternFills.patternFillNamesShort[i];
            }
            // GridLayout with a non-zero row count ignores the column argument and derives the
            // columns from the number of added cells, so this grid always has 3 rows.
            setLayout(new GridLayout(3, 12));
            createPatterns();
            for (int i = 0; i < cellCount; i++) {
                // Each mouse handler keeps the cell position i, which is the cell index and not
                // the pattern index; remapIndex converts it wherever a paint is built.
                cells[i] = new PaintSwatch(patterns[i]);
                cells[i].addMouseListener(new SwatchMouseHandler(this, i));
                add(cells[i]);
            }

        } else if (!issetBorder) {
            cellCount = 48;
            cells = new PaintSwatch[cellCount];
            patterns = new TexturePaint[cellCount];
            descriptions = new String[cellCount];
            for (int i = 0; i < cellCount; i++) {
                descriptions[i] = PatternFills.patternFillNames[i];
            }
            setLayout(new GridLayout(6, 8));
            createPatterns();
            for (int i = 0; i < cellCount; i++) {
                cells[i] = new PaintSwatch(patterns[i]);
                cells[i].addMouseListener(new SwatchMouseHandler(this, i));
                add(cells[i]);
            }
        } else if (isOfficePresetDialog && issetBorder) {
            cellCount = 61;
            cells = new PaintSwatch[cellCount];
            patterns = new TexturePaint[cellCount];
            descriptions = new String[cellCount];
            for (int i = 0; i < cellCount; i++) {
                descriptions[i] = PresetTables.presetNames[i];
            }
            // GridLayout derives the column count from the 61 cells. Seven rows need ceil(61/7) =
            // 9 columns, so the grid is 7 by 9 with the last row holding 7 cells.
            setLayout(new GridLayout(7, 8));
            createPatterns();
            for (int i = 0; i < cellCount; i++) {
                cells[i] = new PaintSwatch(patterns[i]);
                cells[i].addMouseListener(new SwatchMouseHandler(this, i));
                add(cells[i]);
            }
        }

        // Registered in every layout, including the one that creates no cells; disposeCells
        // removes both.
        addFocusListener(focusHandler = new SwatchFocusHandler(this));
        addKeyListener(keyHandler = new SwatchKeyHandler(this));
    }

    @Override
    public int getCount() {
        // Derived from the static rows and columns, not from cellCount. This gives 3×6−1 = 17 in
        // the reduced layout and 6×8 = 48 otherwise, including the 61-cell preset layout, where
        // rows and columns keep 6 and 8.
        return isSpecialSet ? rows * columns - 1 : rows * columns;
    }

    public PaintSwatch[] getCells() {
        return cells;
    }

    @Override
    public int getColumns() {
        return columns;
    }

    @Override
    public int getRows() {
        return rows;
    }

    @Override
    public int getSelected() {
        return selectedIndex;
    }

    @Override
    public void setSelected(int index) {
        // The old value is read first so updateSelection can tell whether the selection changed.
        // Any index outside 0 to cellCount-1, including -1, clears the selection.
        int curSelectedIndex = selectedIndex;
        if (index < 0 || index >= cellCount) {
            selectedIndex = -1;
        } else {
            selectedIndex = index;
        }
        updateSelection(curSelectedIndex, selectedIndex);
    }

    @Override
    public int getFocused() {
        return hoverIndex;
    }

    @Override
    public void setFocused(int index) {
        // A disabled panel swallows this one call and re-enables itself, so setEnabledState(false)
        // suppresses only the next focus change.
        if (!enabled) {
            enabled = true;
            return;
        }

        // A new in-range cell gets a fresh SelectionBorder; calling again with the current hover
        // index changes nothing.
        if (hoverIndex != index && index >= 0 && index < cellCount) {
            hoverIndex = index;
            Border selectBorder = new SelectionBorder();
            cells[index].setBorder(selectBorder);
        } else if (index < 0 || index >= cellCount) {
            updateSelection(selectedIndex, selectedIndex);
        }
    }

    private void updateSelection(int oldSelIndex, int newSelIndex) {
        // Because selectedIndex is shared, the old index may come from a panel with more cells.
        // Such an index is passed through remapIndex, which in the reduced layout turns any index
        // beyond 16 into -1.
        if (oldSelIndex > cells.length - 1) {
            oldSelIndex = remapIndex(oldSelIndex);
        }
        // "hasSelected" fires only on the change from no selection to a selection, never when
        // moving between cells.
        if (oldSelIndex == -1 && newSelIndex != -1) {
            firePropertyChange("hasSelected", false, true);
        }

        // The hovered cell is unmarked first so that only the selected cell stays highlighted.
        if (hoverIndex != -1) {
            cells[hoverIndex].setSelected(false);
            hoverIndex = -1;
        }

        if (oldSelIndex != -1 && oldSelIndex != newSelIndex) {
            cells[oldSelIndex].setSelected(false);
        }

        // When ObjectTaskPane reports a forced layout, every cell is unmarked, so only the
        // selection set just below is shown.
        if (ObjectTaskPane.isForcedLayout()) {
            for (int i = 0; i < cells.length; i++) {
                cells[i].setSelected(false);
            }
        }

        if (newSelIndex != -1) {
            cells[newSelIndex].setSelected(true);
            // PropertyChangeSupport skips events whose old and new values are equal and non-null,
            // so an empty description fires nothing here. The clearing branch uses "oldIndex" as
            // its old value, so the change to "" is always sent.
            firePropertyChange("description", "", descriptions[newSelIndex]);
        } else {
            firePropertyChange("description", "oldIndex", "");
        }

        // The listener hears only about real changes. In the reduced layout the cell index is
        // remapped first, so cell 0 gives pattern 8. Clearing passes -1, which, when multiMode is
        // false, reaches the switch's default branch and yields pattern 0.
        if (listener != null && oldSelIndex != newSelIndex) {
            listener.setPaint(createGridPaint(isSpecialSet ? remapIndex(newSelIndex) : newSelIndex, multiMode));
        }
    }

    public void setForeColor(Color foreColor) {
        // Colours are compared by reference, so an equal but distinct Color still rebuilds every
        // cell. null falls back to black through defaultBackColor.
        if (this.foreColor == foreColor) {
            return;
        }
        if (foreColor == null) {
            this.foreColor = defaultBackColor;
        } else {
            this.foreColor = foreColor;
        }
        // Each cell's paint is rebuilt with the new colour while the panel is hidden. The patterns
        // array keeps the paints built at construction.
        setVisible(false);
        for (int i = 0; i < cellCount; i++) {
            cells[i].setPaint(createGridPaint(isSpecialSet ? remapIndex(i) : i, multiMode));
        }
        setVisible(true);
    }

    public void setBackColor(Color backColor) {
        if (this.backColor == backColor) {
            return;
        }
        if (backColor == null) {
            // null falls back to white through defaultForeColor.
            this.backColor = defaultForeColor;
        } else {
            this.backColor = backColor;
        }
        setVisible(false);
        for (int i = 0; i < cellCount; i++) {
            cells[i].setPaint(createGridPaint(isSpecialSet ? remapIndex(i) : i, multiMode));
        }
        setVisible(true);

    }

    private void createPatterns() {
        // In the reduced layout all 48 slots are filled. Slots past 16 map through remapIndex to
        // -1 and so get the default-branch paint.
        for (int i = 0; i < (isSpecialSet ? 48 : cellCount); i++) {
            patterns[i] = createGridPaint(isSpecialSet ? remapIndex(i) : i, multiMode);
        }
    }

    public TexturePaint getSelectedPattern() {
        // With no selection this builds the paint for index -1 (after remapping, still -1), which
        // lands in the switch's default branch.
        return createGridPaint(isSpecialSet ? remapIndex(selectedIndex) : selectedIndex, multiMode);
    }

    private TexturePaint createDefaultPaint(int mode) {
        return createTexturePaint(mode, foreColor, backColor);
    }

    private TexturePaint createGridPaint(int mode, boolean isHyperline) {
        return createTexturePaint(mode, foreColor, backColor, isHyperline);
    }

    public final static TexturePaint createTexturePaint(int mode, Color foreColor, Color backColor) {
        // Same as the four-argument form with isHyperline false, so the mode reaches the switch
        // without any index mapping.
        return createTexturePaint(mode, foreColor, backColor, false);
    }

    public final static TexturePaint createTexturePaint(int mode, Color foreColor, Color backColor,
                                                        boolean isHyperline) {
        // Passes isRotate as false; callers that need the rotation flag for mode 48 must call
        // createPaintWithMapping or createPaintWithVariant directly.
        return createPaintWithMapping(mode, foreColor, backColor, isHyperline, false);
    }

    public final static TexturePaint createPaintWithVariant(int mode, Color foreColor, Color backColor,
                                                            boolean isHyperline, boolean isRotate) {
        // Differs from createPaintWithMapping only in remapping a hyperline mode through
        // PatternFactory.mapVariantPatternIndex instead of mapPatternIndex. The colour defaults
        // and the switch are the same.
        TexturePaint painter = null;
        // A null foreground falls back to the window font colour. The hyperline check comes before
        // the background default, so hyperline mode 0 with no background returns null instead of a
        // paint.
        if (foreColor == null) {
            foreColor = UIConstants.WINDOW_FONTCOLOR;
        }
        if (isHyperline) {
            if (backColor == null && (mode == 0)) {
                return null;
            }
            mode = PatternFactory.mapVariantPatternIndex(mode);
        }
        if (backColor == null) {
            backColor = UIConstants.WINDOW_BACKCOLOR;
        }

        // Set before the switch, so even a call that ends with a null paint counts as having
        // created patterns.
        patternsCreated = true;
        // Modes 0 to 60 each select one PatternFactory builder. Only some builders take
        // isHyperline; mode 48 uses only backColor and isRotate, and mode 49 is a solid fill built
        // from foreColor alone.
        switch (mode) {
            case 0:
                painter = PatternFactory.createPattern0(foreColor, backColor, isHyperline);
                break;
            case 1:
                painter = PatternFactory.createPattern1(foreColor, backColor, isHyperline);
                break;
            case 2:
                painter = PatternFactory.createPattern2(foreColor, backColor);
                break;
            case 3:
                painter = PatternFactory.createPattern3(foreColor, backColor);
                break;
            case 4:
                painter = PatternFactory.createPattern4(foreColor, backColor);
                break;
            case 5:
                painter = PatternFactory.createPattern5(foreColor, backColor);
                break;
            case 6:
                painter = PatternFactory.createPattern6(foreColor, backColor);
                break;
            case 7:
                painter = PatternFactory.createPattern7(foreColor, backColor);
                break;
            case 8:
                painter = PatternFactory.createPattern8(foreColor, backColor, isHyperline);
                break;
            case 9:
                painter = PatternFactory.createPattern9(foreColor, backColor, isHyperline);
                break;
            case 10:
                painter = PatternFactory.createPattern10(foreColor, backColor);
                break;
            case 11:
                painter = PatternFactory.createPattern11(foreColor, backColor);
                break;
            case 12:
                painter = PatternFactory.createPattern12(foreColor, backColor);
                break;
            case 13:
                painter = PatternFactory.createPattern13(foreColor, backColor);
                break;
            case 14:
                painter = PatternFactory.createPattern14(foreColor, backColor);
                break;
            case 15:
                painter = PatternFactory.createPattern15(foreColor, backColor);
                break;
            case 16:
                painter = PatternFactory.createPattern16(foreColor, backColor, isHyperline);
                break;
            case 17:
                painter = PatternFactory.createPattern17(foreColor, backColor, isHyperline);
                break;
            case 18:
                painter = PatternFactory.createPattern18(foreColor, backColor);
                break;
            case 19:
                painter = PatternFactory.createPattern19(foreColor, backColor);
                break;
            case 20:
                painter = PatternFactory.createPattern20(foreColor, backColor);
                break;
            case 21:
                painter = PatternFactory.createPattern21(foreColor, backColor);
                break;
            case 22:
                painter = PatternFactory.createPattern22(foreColor, backColor);
                break;
            case 23:
                painter = PatternFactory.createPattern23(foreColor, backColor);
                break;
            case 24:
                painter = PatternFactory.createPattern24(foreColor, backColor, isHyperline);
                break;
            case 25:
                painter = PatternFactory.createPattern25(foreColor, backColor, isHyperline);
                break;
            case 26:
                painter = PatternFactory.createPattern26(foreColor, backColor);
                break;
            case 27:
                painter = PatternFactory.createPattern27(foreColor, backColor);
                break;
            case 28:
                painter = PatternFactory.createPattern28(foreColor, backColor);
                break;
            case 29:
                painter = PatternFactory.createPattern29(foreColor, backColor);
                break;
            case 30:
                painter = PatternFactory.createPattern30(foreColor, backColor);
                break;
            case 31:
                painter = PatternFactory.createPattern31(foreColor, backColor);
                break;
            case 32:
                painter = PatternFactory.createPattern32(foreColor, backColor, isHyperline);
                break;
            case 33:
                painter = PatternFactory.createPattern33(foreColor, backColor, isHyperline);
                break;
            case 34:
                painter = PatternFactory.createPattern34(foreColor, backColor);
                break;
            case 35:
                painter = PatternFactory.createPattern35(foreColor, backColor);
                break;
            case 36:
                painter = PatternFactory.createPattern36(foreColor, backColor);
                break;
            case 37:
                painter = PatternFactory.createPattern37(foreColor, backColor);
                break;
            case 38:
                painter = PatternFactory.createPattern38(foreColor, backColor);
                break;
            case 39:
                painter = PatternFactory.createPattern39(foreColor, backColor);
                break;
            case 40:
                painter = PatternFactory.createPattern40(foreColor, backColor, isHyperline);
                break;
            case 41:
                painter = PatternFactory.createPattern41(foreColor, backColor, isHyperline);
                break;
            case 42:
                painter = PatternFactory.createPattern42(foreColor, backColor);
                break;
            case 43:
                painter = PatternFactory.createPattern43(foreColor, backColor);
                break;
            case 44:
                painter = PatternFactory.createPattern44(foreColor, backColor);
                break;
            case 45:
                painter = PatternFactory.createPattern45(foreColor, backColor);
                break;
            case 46:
                painter = PatternFactory.createPattern46(foreColor, backColor);
                break;
            case 47:
                painter = PatternFactory.createPattern47(foreColor, backColor);
                break;
            case 48:
                painter = PatternFactory.createPattern48(backColor, isRotate);
                break;
            case 49:
                painter = PatternFactory.fill(foreColor);
                break;
            case 50:
                painter = PatternFactory.createPattern50(foreColor, backColor);
                break;
            case 51:
                painter = PatternFactory.createPattern51(foreColor, backColor);
                break;
            case 52:
                painter = PatternFactory.createPattern52(foreColor, backColor);
                break;
            case 53:
                painter = PatternFactory.createPattern53(foreColor, backColor);
                break;
            case 54:
                painter = PatternFactory.createPattern54(foreColor, backColor);
                break;
            case 55:
                painter = PatternFactory.createPattern55(foreColor, backColor);
                break;
            case 56:
                painter = PatternFactory.createPattern56(foreColor, backColor);
                break;
            case 57:
                painter = PatternFactory.createPattern57(foreColor, backColor);
                break;
            case 58:
                painter = PatternFactory.createPattern58(foreColor, backColor);
                break;
            case 59:
                painter = PatternFactory.createPattern59(foreColor, backColor);
                break;
            case 60:
                painter = PatternFactory.createPattern60(foreColor, backColor);
                break;
            // Any other mode, such as the -1 from remapIndex or from an empty selection, gives
            // pattern 0 unless isHyperline is set, in which case the result is null.
            default:
                if (!isHyperline) {
                    painter = PatternFactory.createPattern0(foreColor, backColor, isHyperline);
                }
        }
        return painter;
    }

    public final static TexturePaint createPaintWithMapping(int mode, Color foreColor, Color backColor,
                                                            boolean isHyperline, boolean isRotate) {
        // Every panel paint comes through here via createTexturePaint. With multiMode set, the
        // cell index is translated by PatternFactory.mapPatternIndex, so the case chosen below
        // need not equal the index the caller passed.
        TexturePaint painter = null;
        if (foreColor == null) {
            foreColor = UIConstants.WINDOW_FONTCOLOR;
        }
        if (isHyperline) {
            if (backColor == null && (mode == 0)) {
                return null;
            }
            mode = PatternFactory.mapPatternIndex(mode);
        }
        if (backColor == null) {
            backColor = UIConstants.WINDOW_BACKCOLOR;
        }

        // As in createPaintWithVariant, the shared flag is raised before the mode is checked,
        // whatever the switch returns.
        patternsCreated = true;
        switch (mode) {
            case 0:
                painter = PatternFactory.createPattern0(foreColor, backColor, isHyperline);
                break;
            case 1:
                painter = PatternFactory.createPattern1(foreColor, backColor, isHyperline);
                break;
            case 2:
                painter = PatternFactory.createPattern2(foreColor, backColor);
                break;
            case 3:
                painter = PatternFactory.createPattern3(foreColor, backColor);
                break;
            case 4:
                painter = PatternFactory.createPattern4(foreColor, backColor);
                break;
            case 5:
                painter = PatternFactory.createPattern5(foreColor, backColor);
                break;
            case 6:
                painter = PatternFactory.createPattern6(foreColor, backColor);
                break;
            case 7:
                painter = PatternFactory.createPattern7(foreColor, backColor);
                break;
            case 8:
                painter = PatternFactory.createPattern8(foreColor, backColor, isHyperline);
                break;
            case 9:
                painter = PatternFactory.createPattern9(foreColor, backColor, isHyperline);
                break;
            case 10:
                painter = PatternFactory.createPattern10(foreColor, backColor);
                break;
            case 11:
                painter = PatternFactory.createPattern11(foreColor, backColor);
                break;
            case 12:
                painter = PatternFactory.createPattern12(foreColor, backColor);
                break;
            case 13:
                painter = PatternFactory.createPattern13(foreColor, backColor);
                break;
            case 14:
                painter = PatternFactory.createPattern14(foreColor, backColor);
                break;
            case 15:
                painter = PatternFactory.createPattern15(foreColor, backColor);
                break;
            case 16:
                painter = PatternFactory.createPattern16(foreColor, backColor, isHyperline);
                break;
            case 17:
                painter = PatternFactory.createPattern17(foreColor, backColor, isHyperline);
                break;
            case 18:
                painter = PatternFactory.createPattern18(foreColor, backColor);
                break;
            case 19:
                painter = PatternFactory.createPattern19(foreColor, backColor);
                break;
            case 20:
                painter = PatternFactory.createPattern20(foreColor, backColor);
                break;
            case 21:
                painter = PatternFactory.createPattern21(foreColor, backColor);
                break;
            case 22:
                painter = PatternFactory.createPattern22(foreColor, backColor);
                break;
            case 23:
                painter = PatternFactory.createPattern23(foreColor, backColor);
                break;
            case 24:
                painter = PatternFactory.createPattern24(foreColor, backColor, isHyperline);
                break;
            case 25:
                painter = PatternFactory.createPattern25(foreColor, backColor, isHyperline);
                break;
            case 26:
                painter = PatternFactory.createPattern26(foreColor, backColor);
                break;
            case 27:
                painter = PatternFactory.createPattern27(foreColor, backColor);
                break;
            case 28:
                painter = PatternFactory.createPattern28(foreColor, backColor);
                break;
            case 29:
                painter = PatternFactory.createPattern29(foreColor, backColor);
                break;
            case 30:
                painter = PatternFactory.createPattern30(foreColor, backColor);
                break;
            case 31:
                painter = PatternFactory.createPattern31(foreColor, backColor);
                break;
            case 32:
                painter = PatternFactory.createPattern32(foreColor, backColor, isHyperline);
                break;
            case 33:
                painter = PatternFactory.createPattern33(foreColor, backColor, isHyperline);
                break;
            case 34:
                painter = PatternFactory.createPattern34(foreColor, backColor);
                break;
            case 35:
                painter = PatternFactory.createPattern35(foreColor, backColor);
                break;
            case 36:
                painter = PatternFactory.createPattern36(foreColor, backColor);
                break;
            case 37:
                painter = PatternFactory.createPattern37(foreColor, backColor);
                break;
            case 38:
                painter = PatternFactory.createPattern38(foreColor, backColor);
                break;
            case 39:
                painter = PatternFactory.createPattern39(foreColor, backColor);
                break;
            case 40:
                painter = PatternFactory.createPattern40(foreColor, backColor, isHyperline);
                break;
            case 41:
                painter = PatternFactory.createPattern41(foreColor, backColor, isHyperline);
                break;
            case 42:
                painter = PatternFactory.createPattern42(foreColor, backColor);
                break;
            case 43:
                painter = PatternFactory.createPattern43(foreColor, backColor);
                break;
            case 44:
                painter = PatternFactory.createPattern44(foreColor, backColor);
                break;
            case 45:
                painter = PatternFactory.createPattern45(foreColor, backColor);
                break;
            case 46:
                painter = PatternFactory.createPattern46(foreColor, backColor);
                break;
            case 47:
                painter = PatternFactory.createPattern47(foreColor, backColor);
                break;
            case 48:
                painter = PatternFactory.createPattern48(backColor, isRotate);
                break;
            case 49:
                painter = PatternFactory.fill(foreColor);
                break;
            case 50:
                painter = PatternFactory.createPattern50(foreColor, backColor);
                break;
            case 51:
                painter = PatternFactory.createPattern51(foreColor, backColor);
                break;
            case 52:
                painter = PatternFactory.createPattern52(foreColor, backColor);
                break;
            case 53:
                painter = PatternFactory.createPattern53(foreColor, backColor);
                break;
            case 54:
                painter = PatternFactory.createPattern54(foreColor, backColor);
                break;
            case 55:
                painter = PatternFactory.createPattern55(foreColor, backColor);
                break;
            case 56:
                painter = PatternFactory.createPattern56(foreColor, backColor);
                break;
            case 57:
                painter = PatternFactory.createPattern57(foreColor, backColor);
                break;
            case 58:
                painter = PatternFactory.createPattern58(foreColor, backColor);
                break;
            case 59:
                painter = PatternFactory.createPattern59(foreColor, backColor);
                break;
            case 60:
                painter = PatternFactory.createPattern60(foreColor, backColor);
                break;
            // Unknown modes follow the same rule as in createPaintWithVariant: pattern 0 without
            // hyperline, null with it.
            default:
                if (!isHyperline) {
                    painter = PatternFactory.createPattern0(foreColor, backColor, isHyperline);
                }
        }
        return painter;
    }

    /**
     * The swatch given here receives the selected pattern on each selection change; null stops
     * these updates.
     */
    public void setCellListener(PaintSwatch cellListener) {
        listener = cellListener;
    }

    protected void setEnabledState(boolean state) {
        enabled = state;
    }

    /**
     * Removes the handlers and child cells and nulls the arrays and listener. cells is null
     * afterwards, so this must be the panel's last use. Static state such as selectedIndex is left
     * as it is.
     */
    public void disposeCells() {
        removeFocusListener(focusHandler);
        focusHandler = null;
        removeKeyListener(keyHandler);
        keyHandler = null;
        removeAll();
        // Only cellCount slots are cleared; in the reduced layout the remaining pattern slots are
        // released along with the array itself.
        for (int i = cellCount - 1; i >= 0; i--) {
            cells[i] = null;
            patterns[i] = null;
        }
        cells = null;
        patterns = null;
        listener = null;
    }

    public String getDescription(int value) {
        // value is a cell index from 0 to cellCount-1; any other value throws
        // ArrayIndexOutOfBoundsException.
        return descriptions[value];
    }

    // Maps a cell of the reduced grid to its pattern index.
    private static int remapIndex(int oldIndex) {
        // In the other layouts a cell index is already a pattern index. Examples: reduced cell 4
        // gives pattern 1, cell 8 gives 43, and anything outside 0 to 16, including -1, gives -1.
        if (!isSpecialSet) {
            return oldIndex;
        }
        switch (oldIndex) {
            case 0:
                return 8;
            case 1:
                return 16;
            case 2:
                return 24;
            case 3:
                return 32;
            case 4:
                return 1;
            case 5:
                return 17;
            case 6:
                return 11;
            case 7:
                return 3;
            case 8:
                return 43;
            case 9:
                return 35;
            case 10:
                return 2;
            case 11:
                return 10;
            case 12:
                return 18;
            case 13:
                return 26;
            case 14:
                return 23;
            case 15:
                return 38;
            case 16:
                return 7;
            default:
                break;
        }
        return -1;
    }


    public static boolean isPatternsCreated() {
        // Reports whether any paint-creating call has run since the flag was last cleared through
        // setPatternsCreated.
        return patternsCreated;
    }

    public static void setPatternsCreated(boolean patternsCreated) {
        TextureGridPanel.patternsCreated = patternsCreated;
    }
}
