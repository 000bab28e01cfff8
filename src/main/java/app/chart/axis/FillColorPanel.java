/*
 * Edits a chart's pattern fill through a pattern grid and foreground and background color boxes,
 * all laid out at fixed positions. loadParams binds the panel to an AxisSettings object and to the
 * document's attribute table. After that, a color pick in actionPerformed, or a description change
 * from the grid, runs computeTextureIndex and then applyFill. computeTextureIndex encodes the
 * selected pattern and both colors into the table; applyFill stores the resulting index in the
 * settings and commits it to the chart as an undoable edit. refreshColors keeps the grid's drawing
 * colors and the preview swatch in step with the cached colors, and releaseResources and
 * clearReferences tear the panel down.
 */
package app.chart.axis;

import emo.ebeans.ELabel;

import app.align.AutoColorBox;
import app.align.StyleAttributes;
import app.chart.edit.ChartEditAction;
import app.chart.style.ColorPalette;
import app.fill2.ObjectTaskPane;
import app.fill2.SizeConstants;
import app.format.presets.PatternFills;
import ui.LayoutMetrics;
import app.ui.geometry.PatternGridBounds;
import app.ui.toolbar.DialogMetrics;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.CellAttributes3;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.dialog.texture.DefaultColors;
import emo.dialog.texture.MnemonicLabel;
import emo.dialog.texture.PaintSwatch;
import emo.dialog.texture.TextureGridPanel;
import emo.doors.AttrTable;
import emo.ebeans.ColorBox;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public class FillColorPanel extends EPanel implements PropertyChangeListener, ActionListener, ITaskPanel {
    protected ColorBox foregroundBox;
    protected ColorBox backgroundBox;
    private ETitle title;
    /**
     * Filled from source.getColors only when a palette is given; otherwise it stays null.
     */
    private Color[] colorScheme;
    private String[] schemeNames;
    private ColorPalette colorSource;
    private EPanel parentPanel;
    private AppContext2 appContext;
    private AxisSettings fillParams;
    /**
     * Lowest y of the background box, fixed once in the constructor; relayout keeps the boxes' y,
     * so it stays valid.
     */
    private int bottomEdge;
    /**
     * Cached colors, not read back from the boxes. loadParams pushes them into the boxes,
     * actionPerformed and reloadColors refresh them, and computeTextureIndex encodes them.
     */
    protected Color foregroundColor = Color.black;
    protected Color backgroundColor = Color.white;
    private PaintSwatch optionsPanel;
    /**
     * Last index returned by computeTextureIndex. It is -1 before the first call and after
     * releaseResources, and actionPerformed looks up its picture mode.
     */
    private int textureIndex = -1;
    TextureGridPanel patternChooser;
    /**
     * Only the value 1 changes behavior: it sends grid positions through mapPatternIndex.
     */
    private int chartType = -1;
    private AttrTable chartModel;
    /**
     * Attribute key passed to encodeEffectSimple and to the lookup in actionPerformed. It equals
     * the literal 0x10000017 in reloadColors and propertyChange and the decimal 268435479 in
     * loadParams.
     */
    private int fillFlags = 0x10000017;
    private int layoutFlags = 17;
    /**
     * Baseline that isChanged compares the grid selection and the cached colors against.
     */
    private int savedPattern;
    private Color savedForeground;
    private Color savedBackground;
    ObjectTaskPane chartEditor;

    public FillColorPanel(AppContext2 ac, ColorPalette source, EPanel ep2, int chartType, ObjectTaskPane editor) {
        this.appContext = ac;
        this.colorSource = source;
        this.parentPanel = ep2;
        this.chartType = chartType;
        this.chartEditor = editor;
        if (chartType == 1) {
            this.foregroundBox = new AutoColorBox(DialogMetrics.colorBoxType);
        } else {
            this.foregroundBox = new AutoColorBox(DialogMetrics.colorBoxType);
        }
        this.backgroundBox = new AutoColorBox(DialogMetrics.colorBoxType);
        this.foregroundBox.setToolTipText("\u524d\u666f\u8272");
        this.backgroundBox.setToolTipText("\u80cc\u666f\u8272");
        // With a palette, both boxes get its colors and the PatternFills names, the foreground
        // starting at scheme index 0 and the background at 5. Without one they are set to plain
        // black and white, and actionPerformed then reads getColor instead of getRealColor.
        if (this.colorSource != null) {
            this.colorScheme = source.getColors();
            this.schemeNames = PatternFills.backgroundEffectNames;
            this.foregroundBox.setScheme(this.colorScheme, this.schemeNames, 0, null);
            this.backgroundBox.setScheme(this.colorScheme, this.schemeNames, 5, null);
        } else {
            this.foregroundBox.setColor(Color.BLACK);
            this.backgroundBox.setColor(Color.WHITE);
        }
        this.foregroundBox.setMore("\u5176\u4ed6\u989c\u8272(M)...", "\u5176\u4ed6\u989c\u8272", 'M');
        this.backgroundBox.setMore("\u5176\u4ed6\u989c\u8272(M)...", "\u5176\u4ed6\u989c\u8272", 'M');
        this.foregroundBox.addActionListener(this);
        this.backgroundBox.addActionListener(this);
        // Absolute layout: ypos grows by the title, label and pattern-area heights. The color rows
        // add fixed DPI-adjusted offsets, 77 for labels and 72 for boxes, so each label sits 5
        // units below its box's top.
        this.setLayout(null);
        int xpos = LayoutMetrics.margin + LayoutMetrics.indent;
        int ypos = LayoutMetrics.margin;
        this.title = new ETitle("", DialogMetrics.titleWidth);
        this.title.added(this, 0, 0);
        ypos += LayoutMetrics.titleHeight;
        ELabel l = new ELabel("\u56fe\u6848");
        l.added(this, xpos, ypos);
        ypos += LayoutMetrics.labelHeight;
        this.patternChooser = new PatternChooser(this);
        this.patternChooser.addPropertyChangeListener(this);
        this.patternChooser.addListener(this);
        this.add(this.patternChooser);
        this.patternChooser.setBounds(PatternGridBounds.left, ypos, PatternGridBounds.width - UIConstants.DPIAdjust(63), PatternGridBounds.height + UIConstants.DPIAdjust(71));
        ypos += DialogMetrics.patternAreaHeight + LayoutMetrics.margin + LayoutMetrics.largeGap / 3;
        MnemonicLabel ml = new MnemonicLabel("\u524d\u666f(F)");
        ml.setDisplayedMnemonic('F');
        ml.added(this, xpos, ypos + UIConstants.DPIAdjust(77));
        EBeanUtilities.added(this.foregroundBox, this, UIConstants.DPIAdjust(179), ypos + UIConstants.DPIAdjust(72), LayoutMetrics.colorBoxWidth, LayoutMetrics.colorBoxHeight);
        ml.setLabelFor(this.foregroundBox);
        ypos += DialogMetrics.rowHeight + LayoutMetrics.margin + LayoutMetrics.smallGap / 2;
        ml = new MnemonicLabel("\u80cc\u666f(C)");
        ml.setDisplayedMnemonic('C');
        ml.added(this, xpos, ypos + UIConstants.DPIAdjust(77));
        EBeanUtilities.added(this.backgroundBox, this, UIConstants.DPIAdjust(179), ypos + UIConstants.DPIAdjust(72), LayoutMetrics.colorBoxWidth, LayoutMetrics.colorBoxHeight);
        ml.setLabelFor(this.backgroundBox);
        // Taken after the background box is placed, so it marks the bottom of the lowest control.
        this.bottomEdge = this.backgroundBox.getY() + this.backgroundBox.getHeight();
        this.setSize(DialogMetrics.panelWidth - LayoutMetrics.leftInset - LayoutMetrics.rightInset, DialogMetrics.panelHeight);
    }

    /**
     * Must run before applyFill, reloadColors or propertyChange, which all use fillParams and
     * chartModel. The boxes show the cached colors (black and white until changed), not colors
     * from the table. Only the pattern is read back, and a missing picture mode (-1) selects the
     * first cell, 0.
     */
    public void loadParams(AxisSettings fillParams) {
        this.fillParams = fillParams;
        this.chartModel = fillParams.document.getBinder().getAttrTable();
        this.foregroundBox.setProperty(9, this.foregroundColor);
        this.foregroundBox.setColor(this.foregroundColor);
        this.backgroundBox.setProperty(9, this.backgroundColor);
        this.backgroundBox.setColor(this.backgroundColor);
        int index = fillParams.getFillIndex();
        int patternIndex = CellAttributes3.getPictureMode(this.chartModel, 268435479, index);
        this.patternChooser.setSelected(patternIndex == -1 ? 0 : patternIndex);
        this.patternChooser.setFocused(patternIndex == -1 ? 0 : patternIndex);
    }

    /**
     * The panel takes the given width, but controls are placed as if it were at least 275
     * DPI-adjusted units wide. The boxes go 112 units left of that edge at their current y, and
     * the title spans all but 65 units. With w = 300 the boxes land at 188; with w = 200 the width
     * is clamped to 275 and they land at 163.
     */
    public void relayout(int w, int h2) {
        this.setSize(w, h2);
        w = w > UIConstants.DPIAdjust(275) ? w : UIConstants.DPIAdjust(275);
        int xpos = w - UIConstants.DPIAdjust(112);
        EBeanUtilities.setBounds(this.title, this, 0, 0, w - UIConstants.DPIAdjust(65), UIConstants.DPIAdjust(20));
        EBeanUtilities.setBounds(this.foregroundBox, this, xpos, this.foregroundBox.getY(), SizeConstants.metric16, SizeConstants.metric17);
        EBeanUtilities.setBounds(this.backgroundBox, this, xpos, this.backgroundBox.getY(), SizeConstants.metric16, SizeConstants.metric17);
    }

    public int getBottomEdge() {
        return this.bottomEdge;
    }

    /**
     * Unlike loadParams, reads both colors and the pattern from the attribute table for the
     * current fill index and caches them. A null background falls back to
     * DefaultColors.background. A null foreground is kept, and refreshColors then draws the grid
     * in the window font color. A picture mode of -1 is passed through, leaving the grid with no
     * selection.
     */
    public void reloadColors() {
        int patternIndex = this.fillParams.getFillIndex();
        Color foreground = CellAttributes3.getFillColor(this.chartModel, 0x10000017, patternIndex);
        Color background = CellAttributes3.getSecondaryColor(this.chartModel, 0x10000017, patternIndex);
        if (background == null) {
            background = DefaultColors.background;
        }
        this.foregroundBox.setProperty(9, foreground);
        this.foregroundBox.setColor(foreground);
        this.foregroundColor = foreground;
        this.backgroundBox.setProperty(9, background);
        this.backgroundBox.setColor(background);
        this.backgroundColor = background;
        int patternIndex2 = CellAttributes3.getPictureMode(this.chartModel, 0x10000017, patternIndex);
        this.patternChooser.setSelected(patternIndex2);
        this.patternChooser.setFocused(patternIndex2);
        this.refreshColors();
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        // A grid selection is forwarded to listeners as stateChange only when a cell is actually
        // selected.
        if (pce.getPropertyName().equals("hasSelected")) {
            if (this.patternChooser.getSelected() != -1) {
                this.firePropertyChange("stateChange", false, true);
            }
        } else if (pce.getPropertyName().equals("description")) {
            // Applies the grid choice only when the table already holds a picture mode for this
            // fill and it differs from the grid's selection, so a matching selection triggers no
            // edit.
            int index = this.fillParams.getFillIndex();
            if (CellAttributes3.getPictureMode(this.chartModel, 0x10000017, index) != -1 && this.patternChooser.getSelected() != CellAttributes3.getPictureMode(this.chartModel, 0x10000017, index)) {
                this.applyFill(this.computeTextureIndex());
            }
        }
    }

    /**
     * For chart type 1 the grid position is remapped first, so position 0 is encoded as pattern 8.
     * The index is cached in textureIndex, and callers pass it to applyFill.
     */
    public int computeTextureIndex() {
        int selected = this.patternChooser.getSelected();
        if (this.chartType == 1) {
            selected = this.mapPatternIndex(selected);
        }
        this.textureIndex = CellAttributes3.encodeEffectSimple(this.chartModel, this.fillFlags, -1, selected, this.foregroundBox.getScheme(), this.foregroundColor, this.backgroundBox.getScheme(), this.backgroundColor, 0);
        return this.textureIndex;
    }

    // Maps a grid position to the pattern id used for chart type 1.
    private int mapPatternIndex(int index) {
        if (this.chartType != 1) {
            return index;
        }
        // Positions 0 to 16 each map to one id: position 4 gives 1 and position 8 gives 43.
        // Anything else, including -1 for no selection, gives -1.
        switch (index) {
            case 0: {
                return 8;
            }
            case 1: {
                return 16;
            }
            case 2: {
                return 24;
            }
            case 3: {
                return 32;
            }
            case 4: {
                return 1;
            }
            case 5: {
                return 17;
            }
            case 6: {
                return 11;
            }
            case 7: {
                return 3;
            }
            case 8: {
                return 43;
            }
            case 9: {
                return 35;
            }
            case 10: {
                return 2;
            }
            case 11: {
                return 10;
            }
            case 12: {
                return 18;
            }
            case 13: {
                return 26;
            }
            case 14: {
                return 23;
            }
            case 15: {
                return 38;
            }
            case 16: {
                return 7;
            }
            default: {
                return -1;
            }
        }
    }

    protected void applyFill(int pattern) {
        ChartControl chart = ChartAccess.getChartViewWith(this.appContext, false, true);
        if (chart == null) {
            return;
        }
        SpreadsheetView sv = chart.document.getBinder().getActiveSheet();
        // Skip when the view is protected and flag 0x2000 is not set.
        if (sv != null && sv.getActiveSheet() != null && sv.getActiveSheet().isShapeSelected() && (sv.getActiveSheet().getProtectionFlags() & 0x2000) == 0) {
            return;
        }
        ChartEditAction action = ChartActions.createEditAction(chart);
        // The fill index and change mode 2 are set only when the pattern differs. hasChanges is
        // asked either way, so an edit is committed whenever it reports one, even for an unchanged
        // pattern.
        if (pattern != this.fillParams.getFillIndex()) {
            this.fillParams.setFillIndex(pattern);
            this.fillParams.setChangeMode(2);
        }
        if (this.fillParams.hasChanges()) {
            // The commit route is chosen in this order: chart selection kind, then drawing layer,
            // then a direct undoable-edit event. All three use the same undo label.
            if (ChartUtils.isChartSelectionKind()) {
                ChartHelper.commitChartEdit(chart.getSurface(), chart.getOwnerObject(), action, "\u586b\u5145\u6548\u679c");
            } else if (chart.isDrawingLayer()) {
                SheetFormulaUtil.applyFormula(chart.getSurface(), action, "\u586b\u5145\u6548\u679c", sv.getPath(), sv.getSelectedIndices(), true, true, true);
            } else {
                chart.getSurface().getShapeMediator().fireUndoableEditUpdate(action, "\u586b\u5145\u6548\u679c");
            }
            // After the commit, the chart is refreshed and repainted, its entry and the binder are
            // flagged modified, and chartEditor is refreshed. chartEditor must therefore be
            // non-null whenever a change is committed.
            ChartAccess.refreshChart(chart);
            chart.repaint();
            CommonKit.setModified(chart.document, chart.chartIndex, true);
            chart.document.getBinder().markModified();
            this.chartEditor.refresh();
        }
    }

    protected void refreshColors() {
        if (this.foregroundColor == null) {
            this.patternChooser.setForeColor(UIConstants.WINDOW_FONTCOLOR);
        } else if (this.foregroundColor.getRGB() == Color.white.getRGB() && this.backgroundColor.getRGB() == Color.white.getRGB()) {
            this.patternChooser.setForeColor(Color.black);
        } else {
            this.patternChooser.setForeColor(this.foregroundColor);
        }
        this.patternChooser.setBackColor(this.backgroundColor);
        // The foreground box is enabled when both colors exist. A null background disables it and
        // clears the grid selection; a null foreground alone leaves its enabled state as it was.
        if (this.backgroundColor != null && this.foregroundColor != null) {
            this.foregroundBox.setEnabled(true);
        } else if (this.backgroundColor == null) {
            this.foregroundBox.setEnabled(false);
            if (this.patternChooser.getSelected() != -1) {
                this.patternChooser.setSelected(-1);
            }
        }
        // The preview swatch exists only after setOptionsPanel and receives null when no cell is
        // selected.
        if (this.optionsPanel != null) {
            this.optionsPanel.setPaint(this.getPreviewPaint());
        }
    }

    /**
     * Minimum, preferred and maximum sizes all report the same fixed dimension.
     */
    @Override
    public Dimension getMinimumSize() {
        return new Dimension(DialogMetrics.panelWidth - LayoutMetrics.leftInset - LayoutMetrics.rightInset, DialogMetrics.panelHeight);
    }

    @Override
    public Dimension getPreferredSize() {
        return this.getMinimumSize();
    }

    @Override
    public Dimension getMaximumSize() {
        return this.getMinimumSize();
    }

    /**
     * Ignores the requested width and height. The width follows parentPanel but is at least
     * SizeConstants.metric31, and the height is the preferred height plus
     * DialogMetrics.extraHeight. parentPanel must be non-null, so this fails after
     * clearReferences.
     */
    @Override
    public void setBounds(int x2, int y, int width, int height) {
        super.setBounds(x2, y, this.parentPanel.getWidth() > SizeConstants.metric31 ? this.parentPanel.getWidth() : SizeConstants.metric31, this.getPreferredSize().height + DialogMetrics.extraHeight);
    }

    public TexturePaint getPreviewPaint() {
        if (this.patternChooser.getSelected() == -1) {
            return null;
        }
        return this.patternChooser.getSelectedPattern();
    }

    /**
     * Besides letting refreshColors update the swatch, this registers it as the grid's cell
     * listener.
     */
    public void setOptionsPanel(PaintSwatch optionsPanel) {
        this.optionsPanel = optionsPanel;
        this.patternChooser.setCellListener(optionsPanel);
    }

    protected TextureGridPanel getPatternChooser() {
        return this.patternChooser;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == this.foregroundBox) {
            // With a palette, getRealColor is cached rather than getColor; the choice follows
            // colorSource, as in the constructor.
            if (this.colorSource != null) {
                this.foregroundColor = this.foregroundBox.getRealColor();
            } else {
                this.foregroundColor = this.foregroundBox.getColor();
            }
            this.refreshColors();
            this.applyFill(this.computeTextureIndex());
        } else if (source == this.backgroundBox) {
            if (this.colorSource != null) {
                this.backgroundColor = this.backgroundBox.getRealColor();
            } else {
                this.backgroundColor = this.backgroundBox.getColor();
            }
            this.refreshColors();
            this.applyFill(this.computeTextureIndex());
        }
        // Runs for every source. If the grid has no selection and the last encoded index has no
        // picture mode, the first cell is selected. It is skipped before loadParams, while
        // chartModel is null.
        if (this.chartModel != null && this.patternChooser.getSelected() == -1 && CellAttributes3.getPictureMode(this.chartModel, this.fillFlags, this.textureIndex) == -1) {
            this.patternChooser.setSelected(0);
        }
        // Actions from the grid itself are re-announced as an ActionPerformed property change.
        if (source == this.patternChooser) {
            this.firePropertyChange("ActionPerformed", false, true);
        }
    }

    /**
     * Dereferences the boxes and the grid without null checks, so it must run before
     * clearReferences and at most once. It also disposes the grid's cells and removes all child
     * components, which clearReferences does not.
     */
    public void releaseResources() {
        this.foregroundBox.removeActionListener(this);
        this.backgroundBox.removeActionListener(this);
        this.patternChooser.removePropertyChangeListener(this);
        this.patternChooser.removeListener(this);
        this.foregroundBox = null;
        this.backgroundBox = null;
        this.patternChooser.disposeCells();
        this.patternChooser = null;
        this.removeAll();
        this.optionsPanel = null;
        this.textureIndex = -1;
    }

    /**
     * Colors are compared by reference, so an equal color held in a different Color object counts
     * as a change.
     */
    protected boolean isChanged() {
        if (this.savedPattern != this.patternChooser.getSelected()) {
            return true;
        }
        if (this.savedForeground != this.foregroundColor) {
            return true;
        }
        return this.savedBackground != this.backgroundColor;
    }

    /**
     * StyleAttributes carries the panel state in borrowed slots, matching saveState: z-order holds
     * the grid selection, border color the foreground and fill color the background. The grid
     * colors are set directly rather than through refreshColors, so this method leaves the box
     * enabled state and the preview swatch as they were.
     */
    protected void restoreState(StyleAttributes s) {
        this.patternChooser.setSelected(s.getZOrder());
        this.foregroundBox.setColor(s.getBorderColor());
        this.backgroundBox.setColor(s.getFillColor());
        this.foregroundBox.setProperty(9, s.getBorderColor());
        this.backgroundBox.setProperty(9, s.getFillColor());
        this.patternChooser.setForeColor(s.getBorderColor());
        this.patternChooser.setBackColor(s.getFillColor());
        this.foregroundColor = s.getBorderColor();
        this.backgroundColor = s.getFillColor();
    }

    /**
     * Reads the boxes' getColor values, not the cached fields that actionPerformed fills from
     * getRealColor when a palette is set.
     */
    protected void saveState(StyleAttributes s) {
        s.setZOrder(this.patternChooser.getSelected());
        s.setBorderColor(this.foregroundBox.getColor());
        s.setFillColor(this.backgroundBox.getColor());
    }

    /**
     * Null checks let it run after releaseResources. It unhooks the same listeners but leaves the
     * grid cells and child components in place.
     */
    protected void clearReferences() {
        this.title = null;
        this.parentPanel = null;
        this.fillParams = null;
        this.appContext = null;
        this.chartModel = null;
        this.colorScheme = null;
        this.schemeNames = null;
        if (this.foregroundBox != null) {
            this.foregroundBox.removeActionListener(this);
            this.foregroundBox = null;
        }
        if (this.backgroundBox != null) {
            this.backgroundBox.removeActionListener(this);
            this.backgroundBox = null;
        }
        if (this.patternChooser != null) {
            this.patternChooser.removeListener(this);
            this.patternChooser.removePropertyChangeListener(this);
            this.patternChooser = null;
        }
    }

    /**
     * ITaskPanel members with fixed answers: no separate component, a minimum height of 0 and no
     * info; hasBeenAdded does nothing.
     */
    @Override
    public JComponent getComponent() {
        return null;
    }

    @Override
    public int getMinHeight(int arg0) {
        return 0;
    }

    @Override
    public void willBeRemoved() {
        this.clearReferences();
    }

    @Override
    public void hasBeenAdded() {
    }

    @Override
    public Object checkInfo(int arg0, Object arg1) {
        return null;
    }
}
