/*
 * Builds and runs the series page of a chart wizard: a list of the chart's series on the left and
 * up to five range editors that show and edit the selected series' data, with each accepted edit
 * written back through the wizard dialog's model. The constructor lays out every widget at fixed
 * coordinates, then removes the optional rows, which layoutFor puts back to suit the selected
 * series' type. Selection changes and mouse releases in the list go through loadSelected, which
 * first calls commitPending to write the field named by editIndex and only then fills the editors
 * for the new row. Range change events and focus loss commit one field at once, text insert and
 * remove events only mark which field is dirty, and the two buttons add or remove a series. The
 * fields editIndex, selectedItem, ignoreSelection and skipCount, together with the cached text of
 * each field, carry state between these callbacks, and dispose detaches all of it.
 */
package emo.chart.dialog.wizard;

import emo.commonkit.font.FontCache;
import emo.chart.control.ChartHelper;
import emo.commonkit.font.TextFontMetrics;
import game.commonkit.CommonKit;
import app.attr.AdjustAttr;
import app.model.attr.BaseAttr;
import app.chart.data.BorderEditor;
import app.chart.data.ChartUtil;
import app.office.labels.ChartDialogLabels;
import chart.render.ChartColors;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import emo.chart.control.ChartControl;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.system.MessageBox;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.ERange;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import ui.layout.LayoutMetrics2;
import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SeriesEditPanel extends EPanel implements ActionListener, ListSelectionListener, TextEventListener, FocusListener, ChangeListener,MouseListener {

    /**
     * Font metrics used only to measure the label strings below, so the editor column can start
     * just past the widest label.
     */
    TextFontMetrics font = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
    final String xLabelText = ChartDialogLabels.seriesDialogLabels[4];
    final String yLabelText = ChartDialogLabels.seriesDialogLabels[11];
    final String zLabelText = ChartDialogLabels.seriesDialogLabels[6];
    final String tLabelText = ChartDialogLabels.seriesDialogLabels[7];
    final String wLabelText = ChartDialogLabels.seriesDialogLabels[8];
    final String sLabelText = ChartDialogLabels.seriesDialogLabels[13];
    final String rLabelText = ChartDialogLabels.seriesDialogLabels[14];

    final int panelWidth = LayoutMetrics2.CONTENT_WIDTH;
    /**
     * Carries the label gap because it is used directly as the editor offset of the wide bottom
     * editor.
     */
    final int labelWidthW = font.stringWidth(wLabelText) + LayoutMetrics2.LABEL_GAP;
    final int xLabelWidth = font.stringWidth(xLabelText);
    final int yLabelWidth = font.stringWidth(yLabelText);
    final int zLabelWidth = font.stringWidth(zLabelText) + 0;
    final int tLabelWidth = font.stringWidth(tLabelText);
    final int sLabelWidth = font.stringWidth(sLabelText) + LayoutMetrics2.LABEL_GAP;
    final int rLabelWidth = font.stringWidth(rLabelText) + LayoutMetrics2.LABEL_GAP;

    /**
     * maxLabelWidth is the widest of the x, y, z and t labels, and editorLeft starts every aligned
     * editor past it; with widths 40, 55, 30 and 60, maxTopWidth is 55, maxBottomWidth is 60 and
     * editorLeft is 60 plus the label gap.
     */
    final int maxTopWidth = xLabelWidth >= yLabelWidth ? xLabelWidth : yLabelWidth;
    final int maxBottomWidth = zLabelWidth >= tLabelWidth ? zLabelWidth : tLabelWidth;
    final int maxLabelWidth = maxTopWidth > maxBottomWidth ? maxTopWidth : maxBottomWidth;
    final int editorLeft = maxLabelWidth + LayoutMetrics2.LABEL_GAP;
    /**
     * Width left for an editor after the list column, the label column and the right margin are
     * taken from the content width.
     */
    final int editorWidth = panelWidth - LayoutMetrics2.LIST_WIDTH - editorLeft - LayoutMetrics2.RIGHT_MARGIN;
    final int wideEditorWidth = panelWidth - labelWidthW;
    final int marginLeft = LayoutMetrics2.LEFT_INSET - LayoutMetrics2.INSET_ADJUST;
    final int listLeft = marginLeft + LayoutMetrics2.LIST_WIDTH + LayoutMetrics2.ROW_GAP;
    final int topGap = LayoutMetrics2.TOP_INSET;
    final int firstRowY = topGap;
    final int secondRowY = firstRowY + LayoutMetrics.ROW_HEIGHT;
    /**
     * Vertical offsets inside rangePanel for rows one, two and three; row zero sits at offset 0.
     */
    final int rowSpacing2 = 2 * (LayoutMetrics.ROW_HEIGHT + LayoutMetrics2.ROW_GAP);
    final int rowSpacing1 = LayoutMetrics.ROW_HEIGHT + LayoutMetrics2.ROW_GAP;
    final int rowSpacing3 = 3 * (LayoutMetrics.ROW_HEIGHT + LayoutMetrics2.ROW_GAP);
    /**
     * Buttons go under the list, which is five rows tall and starts at secondRowY, with half a row
     * gap between them.
     */
    final int buttonY = secondRowY + 5 * LayoutMetrics.ROW_HEIGHT + LayoutMetrics2.ROW_GAP / 2;
    final int titleY = buttonY + LayoutMetrics.ROW_HEIGHT;
    final int bottomPanelY = titleY + LayoutMetrics.ROW_HEIGHT;

    /**
     * Which field was edited last and not yet committed: 0 for none, then 1 x, 2 v, 3 xSub, 4 z, 5
     * t; commitPending chooses the commit method by this value.
     */
    private int editIndex;
    /**
     * Number of list rows that fit in the list area; the scroll bar is enabled only when the
     * series count reaches it.
     */
    private int visibleRows;
    private JScrollBar scrollBar;
    private EPanel rangePanel;
    private EPanel formatPanel;
    private EList itemList;
    private ETitle titleBar;

    private ETextField editorX;
    private ETextField editorXLabel;
    private ETextField editorV;
    private ETextField editorZ;
    private ETextField editorT;

    private ELabel labelMain;
    private ELabel labelX;
    private ELabel labelXSuffix;
    private ELabel labelV;
    private ELabel labelY;
    private ELabel labelZ;
    private ELabel labelT;

    private EButton applyButton;
    private EButton resetButton;

    private ERange xRange;
    private String xText;
    private ERange xSubRange;
    private String xSubText;
    private ERange vRange;
    private String vText;
    private ERange zRange;
    private String zText;
    private ERange tRange;
    private String tText;

    private DocumentModel xHandle;
    private DocumentModel xSubHandle;
    private DocumentModel vHandle;
    private DocumentModel zHandle;
    private DocumentModel tHandle;

    /**
     * AdjustAttr objects for the filtered series, in the same order as listItems; each commit
     * indexes it with selectedItem.
     */
    private Object[] items;
    private ChartWizardDialog wizardDialog;
    /**
     * Cleared when the x range reports a change or loses focus, and set when commitPending commits
     * the x field.
     */
    boolean titleEdited;
    private SheetExtension cellRenderer;
    /**
     * List index whose data is currently in the editors; a rejected commit puts the list selection
     * back to it.
     */
    private int selectedItem;

    /**
     * When 1, the next loadSelected call does nothing except reset it to 0; it is set just before
     * a rejected commit reselects the previous row, so that reselection does not run the commit
     * again.
     */
    private int skipCount = 0;
    /**
     * False right after a programmatic selection; the next commitPending then sets it back to true
     * and returns without committing anything.
     */
    private boolean ignoreSelection = true;
    /**
     * Backing data of the EList, refilled by loadItems.
     */
    private Vector listItems = new Vector();

    public SeriesEditPanel(EDialog owner) {
        setLayout(null);
        setBorder(null);
        setFont(UIConstants.FONT);
        this.wizardDialog = (ChartWizardDialog) owner;
        // Rows of the list area, each one font size plus the label gap high; a 100 pixel area with
        // a 12 point font and an 8 pixel gap gives 5.
        this.visibleRows = LayoutMetrics2.LIST_AREA_HEIGHT / (UIConstants.FONT.getSize() + LayoutMetrics2.LABEL_GAP);
        this.labelMain = new ELabel(ChartDialogLabels.seriesDialogLabels[1], 'S');
        this.labelMain.added(this, this.marginLeft, this.firstRowY);
        // Must run before the EList is built, because the list is created over listItems.
        loadItems(this.wizardDialog.getModel().chartDocument, this.wizardDialog.getModel().objectIndex);
        this.itemList = new EList(this.listItems, LayoutMetrics2.LIST_WIDTH, 5 * LayoutMetrics.ROW_HEIGHT, true);
        this.itemList.added(this, this.marginLeft, this.secondRowY);
        this.itemList.setDialog(this.wizardDialog);
        this.itemList.setTitleLabel(this.labelMain);
        this.itemList.addListSelectionListener(this);
        this.itemList.addMouseListener(this);
        this.cellRenderer = new SheetExtension(this);
        this.itemList.setCellRenderer(this.cellRenderer);
        // Apply and reset each take half the list width, less a button gap, side by side under the
        // list.
        this.applyButton = new EButton(ChartDialogLabels.seriesDialogLabels[2], 'A', this, this.marginLeft, this.buttonY, LayoutMetrics2.LIST_WIDTH / 2 - LayoutMetrics2.BUTTON_GAP, this.wizardDialog);
        this.applyButton.addActionListener(this);
        this.resetButton = new EButton(ChartDialogLabels.seriesDialogLabels[3], 'R', this, this.marginLeft + LayoutMetrics2.LIST_WIDTH / 2 + LayoutMetrics2.BUTTON_GAP, this.buttonY, LayoutMetrics2.LIST_WIDTH / 2 - LayoutMetrics2.BUTTON_GAP, this.wizardDialog);
        this.resetButton.addActionListener(this);
        this.rangePanel = new EPanel();
        this.rangePanel.setBorder(null);
        this.rangePanel.setFont(UIConstants.FONT);
        // rangePanel holds the range rows to the right of the list; formatPanel holds the single
        // wide editor below the title bar.
        EBeanUtilities.added(this.rangePanel, this, this.listLeft, this.secondRowY, panelWidth - this.listLeft + LayoutMetrics2.PANEL_EXTRA_WIDTH, LayoutMetrics2.LIST_AREA_HEIGHT);
        this.formatPanel = new EPanel();
        this.formatPanel.setBorder(null);
        this.formatPanel.setFont(UIConstants.FONT);
        EBeanUtilities.added(this.formatPanel, this, this.marginLeft, this.bottomPanelY, panelWidth, LayoutMetrics.FIELD_HEIGHT);
        // Every range follows the same pattern: keep its editor, listen for focus, cache the
        // starting text as the baseline sameText compares against, keep its document model for the
        // identity check in markFocusedEditor, and listen for range changes and document edits.
        this.xRange = new ERange("", this.editorWidth, 36952);
        this.xRange.added(this.rangePanel, 0, 0, new ELabel(this.xLabelText, 'M'), this.editorLeft, this.wizardDialog);
        this.editorX = this.xRange.editor;
        this.editorX.addFocusListener(this);
        this.xText = this.editorX.getText();
        this.xHandle = this.editorX.getDocumentModel();
        this.xRange.setChangeListener(this);
        this.xHandle.addDocumentListener(this);
        this.vRange = new ERange("", this.editorWidth, 36952);
        this.labelV = new ELabel(this.yLabelText, 'V');
        this.vRange.added(this.rangePanel, 0, this.rowSpacing2, this.labelV, this.editorLeft, this.wizardDialog);
        this.editorV = this.vRange.editor;
        this.editorV.addFocusListener(this);
        this.vHandle = this.editorV.getDocumentModel();
        this.vText = this.editorV.getText();
        this.vRange.setChangeListener(this);
        this.vHandle.addDocumentListener(this);
        this.labelX = new ELabel(this.zLabelText);
        this.labelXSuffix = new ELabel("(X):", 'X');
        this.xSubRange = new ERange("", this.editorWidth, 36952);
        // The row one label is followed by an "(X):" label; the editor is placed sLabelWidth past
        // the start of that second label.
        this.labelX.added(this.rangePanel, 0, this.rowSpacing1);
        this.xSubRange.added(this.rangePanel, this.labelX.getWidth() - LayoutMetrics2.LABEL_GAP / 2, this.rowSpacing1, this.labelXSuffix, this.sLabelWidth, this.wizardDialog);
        this.editorXLabel = this.xSubRange.editor;
        this.editorXLabel.addFocusListener(this);
        this.xSubText = this.editorXLabel.getText();
        this.xSubHandle = this.editorXLabel.getDocumentModel();
        this.xSubRange.setChangeListener(this);
        this.xSubHandle.addDocumentListener(this);
        this.labelZ = new ELabel(this.tLabelText, 'z');
        this.zRange = new ERange("", this.editorWidth, 36952);
        this.zRange.added(this.rangePanel, 0, this.rowSpacing3, this.labelZ, this.editorLeft, this.wizardDialog);
        this.editorZ = this.zRange.editor;
        this.editorZ.addFocusListener(this);
        this.zText = this.editorZ.getText();
        this.zHandle = this.editorZ.getDocumentModel();
        this.zRange.setChangeListener(this);
        this.zHandle.addDocumentListener(this);
        this.titleBar = new ETitle("", panelWidth);
        this.titleBar.added(this, this.marginLeft, this.titleY);
        this.labelT = new ELabel(this.wLabelText, 't');
        this.tRange = new ERange("", this.wideEditorWidth, 36952);
        this.tRange.added(this.formatPanel, 0, 0, this.labelT, this.labelWidthW, this.wizardDialog);
        this.editorT = this.tRange.editor;
        this.editorT.addFocusListener(this);
        this.tText = this.editorT.getText();
        this.tHandle = this.editorT.getDocumentModel();
        this.tRange.setChangeListener(this);
        this.tHandle.addDocumentListener(this);
        // The list sits inside a viewport inside a JScrollPane, so its scroll bar is found two
        // parents up.
        this.scrollBar = ((JScrollPane) this.itemList.getParent().getParent()).getVerticalScrollBar();
        // items stays null when loadItems found no series ids.
        if ((this.items != null) && (this.items.length < this.visibleRows)) {
            this.scrollBar.setEnabled(false);
        }
        // Strips the optional rows at once, which leaves only the first range row until layoutFor
        // adds back what the selected series needs.
        this.rangePanel.remove(this.labelX);
        this.rangePanel.remove(this.labelXSuffix);
        this.rangePanel.remove(this.xSubRange);
        this.rangePanel.remove(this.labelZ);
        this.rangePanel.remove(this.zRange);
        this.rangePanel.remove(this.vRange);
        this.rangePanel.remove(this.labelV);
        if (this.labelY != null) {
            this.rangePanel.remove(this.labelY);
        }
        // The wide bottom row is dropped when ChartUtil.indexOfType finds both type 4 and type 8
        // in the chart.
        int freq = ChartUtil.indexOfType(this.wizardDialog.getModel().chartDocument, this.wizardDialog.getModel().objectIndex, 4);
        if ((freq >= 0) && (ChartUtil.indexOfType(this.wizardDialog.getModel().chartDocument, this.wizardDialog.getModel().objectIndex, 8) >= 0)) {
            this.formatPanel.remove(this.labelT);
            this.formatPanel.remove(this.tRange);
        }
        this.cellRenderer.setNames(getDisplayNames());
        // With pending changes the fields are blanked and editing is switched off; otherwise the
        // selected row is loaded without a relayout, and the loaded texts become the baselines, so
        // no commit sees a change until the user types.
        if (this.wizardDialog.getModel().hasPendingChanges()) {
            this.xRange.setText("");
            this.xSubRange.setText("");
            this.vRange.setText("");
            this.zRange.setText("");
            this.tRange.setText("");
            this.editIndex = 0;
            setEditingEnabled(false);
        } else {
            loadSelected(false);
            this.xText = this.xRange.getText();
            this.vText = this.vRange.getText();
            this.xSubText = this.xSubRange.getText();
            this.zText = this.zRange.getText();
            this.tText = this.tRange.getText();
            if (this.wizardDialog.getModel().getSeriesCount() < this.visibleRows) {
                scrollBar.setEnabled(false);
            } else {
                scrollBar.setEnabled(true);
            }
        }
    }

    /**
     * Removes the optional rows, then adds back the ones that fit the series at the given visible
     * index. Types 4 and 8 hide formatPanel and show the "(X):" row, type 8 also shows the z row,
     * and both put a "(Y):" suffix on the v row; any other type restores the plain v row and, at
     * scale 1, relabels the bottom label for types 3 and 6.
     */
    protected void layoutFor(int index) {
        this.rangePanel.remove(this.labelX);
        this.rangePanel.remove(this.labelXSuffix);
        this.rangePanel.remove(this.xSubRange);
        this.rangePanel.remove(this.labelZ);
        this.rangePanel.remove(this.zRange);
        this.rangePanel.remove(this.vRange);
        this.rangePanel.remove(this.labelV);
        if (this.labelY != null) {
            this.rangePanel.remove(this.labelY);
        }
        // the series chart type is kept in the upper 16 bits
        int type = CommonKit.getTypeFlags(this.wizardDialog.getModel().chartDocument, this.wizardDialog.getModel().objectIndex, findItem(index).getValue()) >> 16;
        switch (type) {
            case 4:
                this.remove(formatPanel);
                this.rangePanel.add(this.labelX);
                this.rangePanel.add(this.labelXSuffix);
                // Moves the second editor to the first editor's x so both editors line up in one
                // column whatever the widths of their labels.
                this.xSubRange.setLocation(this.xRange.getX(), this.xSubRange.getY());
                this.rangePanel.add(this.xSubRange);

                this.labelV.setText(ChartDialogLabels.seriesDialogLabels[5]);
                this.labelV.setDisplayedMnemonic('/');
                this.labelV.added(this.rangePanel, 0, this.rowSpacing2);
                // Created once on first need and reused; the constructor and the head of this
                // method remove it only once it exists.
                if (this.labelY == null) {
                    this.labelY = new ELabel("(Y):", 'Y');
                }
                this.labelY.added(this.rangePanel, 0, this.rowSpacing2);
                this.vRange.added(this.rangePanel, this.labelV.getWidth() - LayoutMetrics2.LABEL_GAP / 2, this.rowSpacing2, this.labelY, this.rLabelWidth, this.wizardDialog);
                this.vRange.setLocation(this.xRange.getX(), this.vRange.getY());
                break;
            case 8:
                this.remove(formatPanel);
                this.rangePanel.add(this.labelX);
                this.rangePanel.add(this.labelXSuffix);
                this.xSubRange.setLocation(this.xRange.getX(), this.xSubRange.getY());
                this.rangePanel.add(this.xSubRange);
                this.rangePanel.add(this.labelZ);
                this.rangePanel.add(this.zRange);

                this.labelV.setText(ChartDialogLabels.seriesDialogLabels[5]);
                this.labelV.setDisplayedMnemonic('/');
                this.labelV.added(this.rangePanel, 0, this.rowSpacing2);
                if (this.labelY == null) {
                    this.labelY = new ELabel("(Y):", 'Y');
                }
                this.labelY.added(this.rangePanel, 0, this.rowSpacing2);
                this.vRange.added(this.rangePanel, this.labelV.getWidth() - LayoutMetrics2.LABEL_GAP / 2, this.rowSpacing2, this.labelY, this.rLabelWidth, this.wizardDialog);
                this.vRange.setLocation(this.xRange.getX(), this.vRange.getY());
                break;
            // The v row was removed above, so it is added back here with its default label and
            // mnemonic.
            default:
                this.labelV.setText(this.yLabelText);
                this.labelV.setDisplayedMnemonic('V');
                this.vRange.added(this.rangePanel, 0, this.rowSpacing2, this.labelV, this.editorLeft, this.wizardDialog);
                if (this.wizardDialog.getModel().scale == 1) {
                    if ((type == 3) || (type == 6)) {
                        this.labelT.setText(ChartDialogLabels.seriesDialogLabels[12]);

                    } else {
                        this.labelT.setText(ChartDialogLabels.seriesDialogLabels[8]);
                    }
                }
        }
        // The panel uses a null layout, so the new rows need only a repaint.
        repaint();
    }


    /**
     * Clears ignoreSelection first, so the selection event this causes reaches commitPending and
     * skips the commit. With pending changes nothing is selected, but the flag still waits for the
     * next commitPending.
     */
    protected void selectRow(int index) {
        this.ignoreSelection = false;
        if (!this.wizardDialog.getModel().hasPendingChanges()) {
            this.itemList.setSelectedIndex(index);
        }
    }

    /**
     * Builds one label per filtered series id, in list order, for the cell renderer; returns null
     * when the chart has no ids.
     */
    protected String[] getDisplayNames() {
        int[] shifted = ChartUtil.getItemIdsFiltered(this.wizardDialog.getModel().chartDocument, this.wizardDialog.getModel().objectIndex, false);
        if (shifted != null) {
            String[] names = new String[shifted.length];
            for (int i = 0; i < shifted.length; i++) {
                names[i] = BorderEditor.formatLabel(this.wizardDialog.getModel().chartDocument, this.wizardDialog.getModel().objectIndex, shifted[i], 2);
            }
            return names;
        }
        return null;
    }

    /**
     * Maps a visible list row to the raw series id. With ids {0, 2, 5}, row 2 gives 5; with no id
     * array the row number is returned unchanged, and the row must lie inside the array.
     */
    protected int toIndex(int visibleIndex) {
        int[] shifted = ChartUtil.getItemIdsFiltered(this.wizardDialog.getModel().chartDocument, this.wizardDialog.getModel().objectIndex, false);
        if (shifted != null) {
            return shifted[visibleIndex];
        }
        return visibleIndex;
    }

    /**
     * Searches items for the one whose value equals the raw id, and the last match wins; when none
     * matches it falls back to the first item, so items must be non-empty.
     */
    protected AdjustAttr findItem(int visibleIndex) {
        int rawIndex = toIndex(visibleIndex);
        AdjustAttr result = null;
        for (int i = 0; i < this.items.length; i++) {
            if (((AdjustAttr) this.items[i]).getValue() == rawIndex) {
                result = (AdjustAttr) this.items[i];
            }
        }
        if (result == null) {
            result = (AdjustAttr) this.items[0];
        }
        return result;
    }

    /**
     * Reloads the list and all editors after a series was added or removed, leaving newSelection
     * in the editors. With pending changes it instead blanks everything, empties the list and
     * paints the selection white so no row looks selected.
     */
    protected void refresh(int newSelection) {
        this.ignoreSelection = false;
        this.cellRenderer.setNames(getDisplayNames());
        if (!this.wizardDialog.getModel().hasPendingChanges()) {
            loadItems(this.wizardDialog.getModel().chartDocument, this.wizardDialog.getModel().objectIndex);
            // The scroll bar is enabled only when the row count reaches visibleRows.
            if (this.items != null) {
                if (this.items.length < this.visibleRows) {
                    this.scrollBar.setEnabled(false);
                } else {
                    this.scrollBar.setEnabled(true);
                }
            }
            AdjustAttr item = findItem(newSelection);
            if (item == null) {
                this.selectedItem = 0;
                this.editIndex = 0;
                this.xText = null;
                this.tText = null;
                this.zText = null;
                this.xSubText = null;
                this.vText = null;
                this.xRange.setText("");
                this.xSubRange.setText("");
                this.vRange.setText("");
                this.zRange.setText("");
                this.tRange.setText("");
                return;
            }
            setEditingEnabled(true);
            layoutFor(newSelection);
            // Each flag bit picks the source of one field: bit 0 the x field, bit 1 xSub, bit 2 v
            // and bit 3 z. A clear bit formats the literal value stored on the item, and a set bit
            // formats the reference attribute under that field's own key.
            if ((ChartHelper.getFlags(item) & 0x1) == 0) {
                this.xText = formatField(item, 0);
            } else {
                this.xText = ChartHelper.formatReference(ChartHelper.getRefAttr(item, 16236, this.wizardDialog.getModel().chartDocument, this.wizardDialog.getModel().objectIndex), this.wizardDialog.getModel().document, this.wizardDialog.getModel().getSelectedIndex(), this.wizardDialog.getModel().currentObject);
            }
            if ((ChartHelper.getFlags(item) >> 2 & 0x1) == 0) {
                this.vText = formatField(item, 2);
            } else {
                this.vText = ChartHelper.formatReference(ChartHelper.getRefAttr(item, 16238, this.wizardDialog.getModel().chartDocument, this.wizardDialog.getModel().objectIndex), this.wizardDialog.getModel().document, this.wizardDialog.getModel().getSelectedIndex(), this.wizardDialog.getModel().currentObject);
            }
            if ((ChartHelper.getFlags(item) >> 1 & 0x1) == 0) {
                this.xSubText = formatField(item, 1);
            } else {
                this.xSubText = ChartHelper.formatReference(ChartHelper.getRefAttr(item, 16237, this.wizardDialog.getModel().chartDocument, this.wizardDialog.getModel().objectIndex), this.wizardDialog.getModel().document, this.wizardDialog.getModel().getSelectedIndex(), this.wizardDialog.getModel().currentObject);
            }
            if ((ChartHelper.getFlags(item) >> 3 & 0x1) == 0) {
                this.zText = formatField(item, 3);
            } else {
                this.zText = ChartHelper.formatReference(ChartHelper.getRefAttr(item, 16239, this.wizardDialog.getModel().chartDocument, this.wizardDialog.getModel().objectIndex), this.wizardDialog.getModel().document, this.wizardDialog.getModel().getSelectedIndex(), this.wizardDialog.getModel().currentObject);
            }

            // The bottom editor shows the same text as the xSub field.
            this.tText = this.xSubText;
            this.xRange.setText(this.xText);
            this.vRange.setText(this.vText);
            this.xSubRange.setText(this.xSubText);
            this.zRange.setText(this.zText);
            this.tRange.setText(this.tText);
            // Caret at 0 keeps the start of a long reference in view.
            this.xRange.editor.setCaretPosition(0);
            this.vRange.editor.setCaretPosition(0);
            this.xSubRange.editor.setCaretPosition(0);
            this.zRange.editor.setCaretPosition(0);
            this.tRange.editor.setCaretPosition(0);
            // The editors now match the stored data, so nothing is dirty.
            this.editIndex = 0;
            this.selectedItem = newSelection;
            this.itemList.setListData(this.listItems);
        } else {
            this.xText = null;
            this.tText = null;
            this.zText = null;
            this.xSubText = null;
            this.vText = null;
            this.xRange.setText("");
            this.xSubRange.setText("");
            this.vRange.setText("");
            this.zRange.setText("");
            this.tRange.setText("");
            this.selectedItem = 0;
            this.editIndex = 0;
            this.listItems.removeAllElements();
            this.itemList.clearSelection();
            this.itemList.setSelectionBackground(Color.WHITE);
            this.itemList.setSelectionForeground(Color.WHITE);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e == null) {
            return;
        }
        Object source = e.getSource();
        if (source == this.applyButton) {
            addItem();
        } else if (source == this.resetButton) {
            removeSelected();
            if (this.resetButton.isEnabled()) {
                this.resetButton.requestFocus();
            }
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        loadSelected(true);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (e == null) {
            return;
        }
        Object source = e.getSource();
        if (source == this.xRange) {
            this.titleEdited = false;
            this.editIndex = 1;
            commitFirstRange(true);
        }
        if (source == this.vRange) {
            this.editIndex = 2;
            commitSecondRange(true);
        }
        if (source == this.xSubRange) {
            this.editIndex = 3;
            commitThirdRange(true);
        }
        if (source == this.zRange) {
            this.editIndex = 4;
            commitFourthRange(true);
        }
        if (source == this.tRange) {
            this.editIndex = 5;
            commitFifthRange(true);
        }
        this.selectedItem = this.itemList.getSelectedIndex();
        this.wizardDialog.repaint();
    }

    @Override
    public void textInserted(TextEvent e) {
        // Only inserts and removals mark a field dirty.
        markFocusedEditor(e);
    }

    @Override
    public void textRemoved(TextEvent e) {
        markFocusedEditor(e);
    }

    /**
     * Attribute-style changes are ignored; they do not mark a field dirty.
     */
    @Override
    public void textChanged(TextEvent e) {
    }

    @Override
    public void textUpdated(TextEvent e) {
    }

    /**
     * Finds the edited field by document model identity and records it in editIndex. Only the most
     * recent field is kept: after typing in x and then v, editIndex is 2, and x is committed only
     * through its own focus loss.
     */
    private void markFocusedEditor(TextEvent evt) {
        DocumentModel handle = evt.getDocument();
        if (handle == this.xHandle) {
            this.editIndex = 1;
        }
        if (handle == this.vHandle) {
            this.editIndex = 2;
        }
        if (handle == this.xSubHandle) {
            this.editIndex = 3;
        }
        if (handle == this.zHandle) {
            this.editIndex = 4;
        }
        if (handle == this.tHandle) {
            this.editIndex = 5;
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        Component next = e.getOppositeComponent();
        if ((!(next instanceof ETextField)) && (!(next instanceof EList)) && ((!(next instanceof EButton)) || (((next instanceof EButton)) && ((next == this.wizardDialog.getCancel()) || (next == this.resetButton))))) {
            return;
        }
        boolean isTrue = true;
        Object source = e.getSource();
        if (source == this.editorV) {
            isTrue = commitSecondRange(true);
        } else if (source == this.editorX) {
            this.titleEdited = false;
            isTrue = commitFirstRange(true);
        } else if (source == this.editorT) {
            isTrue = commitFifthRange(true);
        } else if (source == this.editorXLabel) {
            isTrue = commitThirdRange(true);
        } else if (source == this.editorZ) {
            isTrue = commitFourthRange(true);
        }
        // When the commit was rejected, the button that took focus has its pressed state cleared.
        if ((!isTrue) && (next instanceof EButton) && (((EButton) next).getModel().isPressed())) {
            ((EButton) next).getModel().setPressed(false);
        }
        this.wizardDialog.repaint();
    }

    /**
     * Decides whether formatPanel is shown, then adds or removes rangePanel according to the flag.
     * formatPanel is hidden with pending changes or a row count of 8, and also at scale 1 with a
     * row count of 4. At scales above 1 it is shown only when bit 3 is set in either of the two
     * values read; in every other case it is shown. Reset is enabled exactly when editing is,
     * which every commit method checks first.
     */
    protected void setEditingEnabled(boolean enabled) {
        if ((!this.wizardDialog.getModel().hasPendingChanges()) && (this.wizardDialog.getModel().countRows() != 8)) {
            if ((this.wizardDialog.getModel().scale == 1) && (this.wizardDialog.getModel().countRows() == 4)) {
                remove(this.formatPanel);
            } else if (this.wizardDialog.getModel().scale > 1) {
                int x1 = CommonKit.read(this.wizardDialog.getModel().chartDocument, this.wizardDialog.getModel().objectIndex, 131072, 0, -189);
                int x2 = CommonKit.read(this.wizardDialog.getModel().chartDocument, this.wizardDialog.getModel().objectIndex, 131072, 2, -189);
                if ((!CommonKit.isBitSet(x1, 3)) && (!CommonKit.isBitSet(x2, 3))) {
                    remove(this.formatPanel);
                } else {
                    add(this.formatPanel);
                }
            } else {
                add(this.formatPanel);
            }
        } else {
            remove(this.formatPanel);
        }
        if (enabled) {
            add(this.rangePanel);
        } else {
            remove(this.rangePanel);
        }
        this.resetButton.setEnabled(enabled);
        this.rangePanel.repaint();
        this.formatPanel.repaint();
        revalidate();
        repaint();
    }

    /**
     * Builds an array constant such as ={a,b,c}. When every value is plain they are joined as they
     * are; otherwise each value is quoted unless it already starts with a quote, so {a, "b"}
     * becomes ={"a","b"}. A null or empty array gives an empty string. The shared buffer is reset
     * first, and toString copies its contents out.
     */
    private String formatArray(String[] values) {
        StringBuffer buf = ChartColors.sharedBuffer;
        buf.setLength(0);
        if ((values != null) && (values.length > 0)) {
            buf.append("={");
            if (allPlain(values)) {
                int k = 0;
                int num = values.length;
                for (k = 0; k < num; k++) {
                    buf.append(values[k]);
                    if (k < values.length - 1) {
                        buf.append(",");
                    }
                }
            } else {
                int k = 0;
                int num = values.length;

                for (k = 0; k < num; k++) {
                    // empty or not already quoted values get quotes
                    boolean x1;
                    if (values[k].length() != 0) {
                        x1 = (values[k].length() > 0) && (values[k].charAt(0) != '"');
                    } else {
                        x1 = true;
                    }
                    if (x1) {
                        buf.append('"');
                    }
                    buf.append(values[k]);
                    if (x1) {
                        buf.append('"');
                    }
                    if (k < values.length - 1) {
                        buf.append(",");
                    }
                }
            }
            buf.append("}");
        }
        return buf.toString();
    }

    /**
     * Commits the field named by editIndex before the editors are reloaded, and returns false when
     * that commit was rejected. A pending ignoreSelection is consumed instead, returning true
     * without committing.
     */
    protected boolean commitPending() {
        if (!this.ignoreSelection) {
            this.ignoreSelection = true;
            return true;
        }
        boolean committed = true;
        switch (this.editIndex) {
            case 1:
                this.titleEdited = true;
                committed = commitFirstRange(true);
                break;
            case 2:
                committed = commitSecondRange(true);
                break;
            case 3:
                committed = commitThirdRange(true);
                break;
            case 4:
                committed = commitFourthRange(true);
                break;
            case 5:
                committed = commitFifthRange(true);
                break;
            default:
                committed = true;
        }
        this.wizardDialog.repaint();
        return committed;
    }


    /**
     * Writes the x field. It does nothing while editing is disabled or when the text still equals
     * the cached baseline. Text that starts with '=' and not '="' is first tried as a formula
     * through setItemText: an empty error code ends there, the two listed codes show a message and
     * reject, and any other code falls back to parsing the text as a literal. Empty text is passed
     * to setItemText as it is.
     */
    protected boolean commitFirstRange(boolean flag) {
        if (this.resetButton.isEnabled() && this.xRange != null && !sameText(this.xRange.getText(), this.xText)) {
            boolean hasError = true;
            this.xRange.setEnabled(true);
            if (this.xRange.getText().equals(this.xText)) {
                return true;
            }
            // A true flag takes the editor text; a false flag takes the cached baseline.
            String text = flag ? this.xRange.getText() : this.xText;
            int itemValue = ((AdjustAttr) this.items[this.selectedItem]).getValue();
            if ((text != null) && (text.length() > 0)) {
                if ((text.charAt(0) == '=') && (text.length() > 1) && (text.charAt(1) != '"')) {
                    String errorCode = this.wizardDialog.getModel().setItemText(text, itemValue);
                    if (errorCode.length() == 0) {
                        hasError = false;
                    } else if ((errorCode.equals("W10444")) || (errorCode.equals("W10071"))) {
                        MessageBox.showMessage(this.wizardDialog, errorCode);
                        this.xRange.editor.requestFocus();
                        this.xRange.editor.selectAll();
                        return false;
                    }
                }
                // Reached for literal text or an unlisted formula error; a parse failure marks the
                // error span and rejects.
                if (hasError) {
                    try {
                        this.wizardDialog.getModel().setText(ChartHelper.parseText(text), itemValue);
                    } catch (Exception exception) {
                        reportError(this.xRange);
                        return false;
                    }
                }
            } else {
                this.wizardDialog.getModel().setItemText(text, itemValue);
            }
            // The series count may have changed, so the scroll bar rule is applied again.
            if (this.wizardDialog.getModel().getSeriesCount() < this.visibleRows) {
                this.scrollBar.setEnabled(false);
            } else {
                this.scrollBar.setEnabled(true);
            }
            // The accepted text becomes the new baseline, and the list is repainted because series
            // labels may have changed.
            this.xText = text;
            this.itemList.revalidate();
            this.itemList.repaint();
            return true;
        }
        return true;
    }

    /**
     * Writes the v field, which is always stored as a formula: a lone number is wrapped in braces
     * and '=' is prefixed, so 5 becomes {5} and then ={5}, and A1:A3 becomes =A1:A3.
     */
    protected boolean commitSecondRange(boolean flag) {
        if (this.resetButton.isEnabled() && this.vRange != null && !sameText(this.vRange.getText(), this.vText)) {
            boolean hasError = true;
            String text = flag ? this.vRange.getText() : this.vText;
            // a single number becomes an array constant
            try {
                Double.valueOf(text);
                text = "{".concat(text).concat("}");
            } catch (NumberFormatException exception) {
            }
            this.vRange.setEnabled(true);
            if ((text != null) && (text.length() > 0) && (text.charAt(0) != '=')) {
                text = "=".concat(text);
            }
            int itemValue = ((AdjustAttr) this.items[this.selectedItem]).getValue();
            // Empty text or a bare '=' is rejected with a message, so this field can never be
            // cleared.
            if ((text != null) && (text.length() > 1)) {
                if ((text.charAt(0) == '=') && (text.charAt(1) != '"')) {
                    // An empty code accepts; W10071 retries the text as a number list; W10444
                    // shows its message and rejects; any other non-empty code refocuses the editor
                    // and rejects without a message.
                    String errorCode = this.wizardDialog.getModel().formatLabel(text, itemValue);
                    if (errorCode.length() == 0) {
                        hasError = false;
                    }
                    if (errorCode.equals("W10071")) {
                        try {
                            this.wizardDialog.getModel().setNumbers(ChartHelper.parseNumbers(text), itemValue);
                            hasError = false;
                        } catch (Exception exception) {
                            reportError(this.vRange);
                            return false;
                        }
                    } else if (errorCode.equals("W10444")) {
                        MessageBox.showMessage(this.wizardDialog, errorCode);
                        this.editorV.requestFocus();
                        return false;
                    }
                    if (hasError) {
                        this.editorV.requestFocus();
                        return false;
                    }
                }
                // Reached only for text that starts with '="', which is parsed straight as a
                // number list.
                if (hasError) {
                    try {
                        this.wizardDialog.getModel().setNumbers(ChartHelper.parseNumbers(text), itemValue);
                    } catch (Exception exception) {
                        reportError(this.vRange);
                        return false;
                    }
                }
            } else {
                this.editorV.requestFocus();
                MessageBox.showMessage(this.wizardDialog, "w10489");
                this.wizardDialog.repaint();
                return false;
            }
            if (this.wizardDialog.getModel().getSeriesCount() < this.visibleRows) {
                this.scrollBar.setEnabled(false);
            } else {
                this.scrollBar.setEnabled(true);
            }
            this.vText = text;
            this.itemList.revalidate();
            this.itemList.repaint();
            return true;
        }
        return true;
    }

    /**
     * Writes the xSub field. Non-empty text gets a leading '=' when it lacks one, so Jan becomes
     * =Jan and goes through buildLabel, while text starting with a quote becomes =" and is parsed
     * as a name list. W10444 rejects; other error codes fall back to the name parse. Empty text
     * clears the field through buildLabel.
     */
    protected boolean commitThirdRange(boolean flag) {
        if (this.resetButton.isEnabled() && this.xSubRange != null && !sameText(this.xSubRange.getText(), this.xSubText)) {
            boolean hasError = true;
            String text = flag ? this.xSubRange.getText() : this.xSubText;
            this.xSubRange.setEnabled(true);
            if (text.equals(this.xSubText)) {
                return true;
            }
            if ((text != null) && (text.length() > 0) && (text.charAt(0) != '=')) {
                text = "=".concat(text);
            }
            int itemValue = ((AdjustAttr) this.items[this.selectedItem]).getValue();
            if ((text != null) && (text.length() > 0)) {
                if ((text.charAt(0) == '=') && (text.length() > 1) && (text.charAt(1) != '"')) {
                    String errorCode = this.wizardDialog.getModel().buildLabel(text, itemValue);
                    if (errorCode.length() == 0) {
                        hasError = false;
                    } else if (errorCode.equals("W10444")) {
                        MessageBox.showMessage(this.wizardDialog, errorCode);
                        this.xSubRange.editor.selectAll();
                        this.xSubRange.editor.requestFocus();
                        return false;
                    }
                }
                if (hasError) {
                    try {
                        this.wizardDialog.getModel().fillNames(ChartHelper.parseNames(text), itemValue);
                    } catch (Exception exception) {
                        reportError(this.xSubRange);
                        return false;
                    }
                }
            } else {
                this.wizardDialog.getModel().buildLabel(text, itemValue);
            }
            if (this.wizardDialog.getModel().getSeriesCount() < this.visibleRows) {
                this.scrollBar.setEnabled(false);
            } else {
                this.scrollBar.setEnabled(true);
            }
            this.xSubText = text;
            this.itemList.revalidate();
            this.itemList.repaint();
            return true;
        }
        return true;
    }

    /**
     * Writes the z field in the same way as the xSub field, but through buildValueText,
     * parseValues and fillValues.
     */
    protected boolean commitFourthRange(boolean flag) {
        if (this.resetButton.isEnabled() && this.zRange != null && (!sameText(this.zRange.getText(), this.zText))) {
            boolean hasError = true;
            String text = flag ? this.zRange.getText() : this.zText;
            this.zRange.setEnabled(true);
            if (text.equals(this.zText)) {
                return true;
            }
            if ((text != null) && (text.length() > 0) && (text.charAt(0) != '=')) {
                text = "=".concat(text);
            }
            int itemValue = ((AdjustAttr) this.items[this.selectedItem]).getValue();
            if ((text != null) && (text.length() > 0)) {
                if ((text.charAt(0) == '=') && (text.length() > 1) && (text.charAt(1) != '"')) {
                    String errorCode = this.wizardDialog.getModel().buildValueText(text, itemValue);
                    if (errorCode.length() == 0) {
                        hasError = false;
                    } else if (errorCode.equals("W10444")) {
                        MessageBox.showMessage(this.wizardDialog, errorCode);
                        this.zRange.editor.selectAll();
                        this.zRange.editor.requestFocus();
                        return false;
                    }
                }
                if (hasError) {
                    try {
                        // A true flag passes the list's selected row index to fillValues, and a
                        // false flag passes the item's value.
                        this.wizardDialog.getModel().fillValues(ChartHelper.parseValues(text), (flag ? this.itemList.getSelectedIndex() : itemValue));
                    } catch (Exception exception) {
                        reportError(this.zRange);
                        return false;
                    }
                }
            } else {
                this.wizardDialog.getModel().buildValueText(text, itemValue);
            }
            if (this.wizardDialog.getModel().getSeriesCount() < this.visibleRows) {
                this.scrollBar.setEnabled(false);
            } else {
                this.scrollBar.setEnabled(true);
            }
            this.zText = text;
            this.itemList.revalidate();
            this.itemList.repaint();
            return true;
        }
        return true;
    }

    /**
     * Writes the bottom field in the same way, through setAllFormulas and parseLists; empty text
     * clears it by passing null to setAllFormulas.
     */
    protected boolean commitFifthRange(boolean flag) {
        if (this.resetButton.isEnabled() && this.tRange != null && !sameText(this.tRange.getText(), this.tText)) {
            boolean hasError = true;
            String text = flag ? this.tRange.getText() : this.tText;
            if ((text != null) && (text.length() > 0) && (text.charAt(0) != '=')) {
                text = "=".concat(text);
            }
            this.tRange.setEnabled(true);
            int itemValue = ((AdjustAttr) this.items[this.selectedItem]).getValue();
            if ((text != null) && (text.length() > 0)) {
                if ((text.charAt(0) == '=') && (text.length() > 1) && (text.charAt(1) != '"')) {
                    String errorCode = this.wizardDialog.getModel().setAllFormulas(text, itemValue);
                    if (errorCode.length() == 0) {
                        hasError = false;
                    } else if (errorCode.equals("W10444")) {
                        MessageBox.showMessage(this.wizardDialog, errorCode);
                        this.tRange.editor.selectAll();
                        this.tRange.editor.requestFocus();
                        return false;
                    }
                }
                if (hasError) {
                    try {
                        this.wizardDialog.getModel().setAllLists(ChartHelper.parseLists(text), itemValue);
                    } catch (Exception exception) {
                        reportError(this.tRange);
                        return false;
                    }
                }
            } else {
                this.wizardDialog.getModel().setAllFormulas(null, itemValue);
            }
            if (this.wizardDialog.getModel().getSeriesCount() < this.visibleRows) {
                this.scrollBar.setEnabled(false);
            } else {
                this.scrollBar.setEnabled(true);
            }
            this.tText = text;
            this.itemList.revalidate();
            this.itemList.repaint();
            return true;
        }
        return true;
    }

    /**
     * Commits any pending edit, then fills all editors from the list's selected series, relaying
     * out first when updateEnabled is true. It returns at once while xRange is unset, which is the
     * case until the constructor creates it and again after dispose.
     */
    protected void loadSelected(boolean updateEnabled) {
        if (this.xRange == null) {
            return;
        }
        if (this.skipCount == 1) {
            this.skipCount = 0;
            return;
        }
        // A rejected commit keeps the user on the row whose text failed.
        if (!commitPending()) {
            // keep the previous row selected; the resulting selection event is skipped
            this.skipCount = 1;
            this.itemList.setSelectedIndex(this.selectedItem);
            return;
        }
        int idx = this.itemList.getSelectedIndex();
        if ((idx >= 0) && (!this.wizardDialog.getModel().hasPendingChanges())) {
            // A selection past the last series falls back to row 0.
            if (idx > this.wizardDialog.getModel().getSeriesCount() - 1) {
                this.itemList.setSelectedIndex(0);
                layoutFor(0);
                this.selectedItem = 0;
                return;
            }
            AdjustAttr item = findItem(idx);
            if (item == null) {
                return;
            }
            if (updateEnabled) {
                setEditingEnabled(true);
                layoutFor(idx);
            }
            if ((ChartHelper.getFlags(item) & 0x1) == 0) {
                this.xText = formatField(item, 0);
            } else {
                this.xText = ChartHelper.formatReference(ChartHelper.getRefAttr(item, 16236, this.wizardDialog.getModel().chartDocument, this.wizardDialog.getModel().objectIndex), this.wizardDialog.getModel().document, this.wizardDialog.getModel().getSelectedIndex(), this.wizardDialog.getModel().currentObject);
            }
            if ((ChartHelper.getFlags(item) >> 2 & 0x1) == 0) {
                this.vText = formatField(item, 2);
            } else {
                this.vText = ChartHelper.formatReference(ChartHelper.getRefAttr(item, 16238, this.wizardDialog.getModel().chartDocument, this.wizardDialog.getModel().objectIndex), this.wizardDialog.getModel().document, this.wizardDialog.getModel().getSelectedIndex(), this.wizardDialog.getModel().currentObject);
            }
            if ((ChartHelper.getFlags(item) >> 1 & 0x1) == 0) {
                this.xSubText = formatField(item, 1);
            } else {
                this.xSubText = ChartHelper.formatReference(ChartHelper.getRefAttr(item, 16237, this.wizardDialog.getModel().chartDocument, this.wizardDialog.getModel().objectIndex), this.wizardDialog.getModel().document, this.wizardDialog.getModel().getSelectedIndex(), this.wizardDialog.getModel().currentObject);
            }
            if ((ChartHelper.getFlags(item) >> 3 & 0x1) == 0) {
                this.zText = formatField(item, 3);
            } else {
                this.zText = ChartHelper.formatReference(ChartHelper.getRefAttr(item, 16239, this.wizardDialog.getModel().chartDocument, this.wizardDialog.getModel().objectIndex), this.wizardDialog.getModel().document, this.wizardDialog.getModel().getSelectedIndex(), this.wizardDialog.getModel().currentObject);
            }
            // Example of the stripping below: =Sheet1!$B$2 has its '!' at index 7, so only $B$2 is
            // kept.
            if (this.wizardDialog.getModel().currentObject.isLocalReference()) {
                // drop the sheet prefix up to '!'
                int x0 = this.xText.indexOf(33);
                this.xText = x0 < 0 ? this.xText : this.xText.substring(x0 + 1);
                x0 = this.vText.indexOf(33);
                this.vText = x0 < 0 ? this.vText : this.vText.substring(x0 + 1);
                x0 = this.xSubText.indexOf(33);
                this.xSubText = x0 < 0 ? this.xSubText : this.xSubText.substring(x0 + 1);
                x0 = this.zText.indexOf(33);
                this.zText = x0 < 0 ? this.zText : this.zText.substring(x0 + 1);
                x0 = this.tText.indexOf(33);
                this.tText = x0 < 0 ? this.tText : this.tText.substring(x0 + 1);
            }
            // Copies xSub into the bottom field after the stripping, so its own stripped value is
            // replaced.
            this.tText = this.xSubText;
            this.xRange.setText(this.xText);
            this.vRange.setText(this.vText);
            this.xSubRange.setText(this.xSubText);
            this.zRange.setText(this.zText);
            this.tRange.setText(this.tText);
            this.editIndex = 0;
            this.xRange.editor.setCaretPosition(0);
            this.vRange.editor.setCaretPosition(0);
            this.xSubRange.editor.setCaretPosition(0);
            this.zRange.editor.setCaretPosition(0);
            this.tRange.editor.setCaretPosition(0);
            this.selectedItem = idx;
        } else {
            setEditingEnabled(false);
        }
    }

    /**
     * Equality that allows nulls: two nulls are equal, and one null is never equal to a string.
     */
    private boolean sameText(String str1, String str2) {
        if (str1 == str2) {
            return true;
        }
        if ((str1 == null) || (str2 == null)) {
            return false;
        }
        return str1.equals(str2);
    }

    /**
     * Adds a series through the model, then selects the new last row: with four series, row 3 is
     * refreshed, selected with the commit skipped, and scrolled into view.
     */
    private void addItem() {
        if (this.wizardDialog.getModel().hasPendingChanges()) {
            setEditingEnabled(true);
        }
        nextIndex();
        this.wizardDialog.getModel().buildChartData();
        if (this.wizardDialog.getModel().getSeriesCount() < this.visibleRows) {
            this.scrollBar.setEnabled(false);
        } else {
            this.scrollBar.setEnabled(true);
        }
        int selection = this.wizardDialog.getModel().getSeriesCount() - 1;
        refresh(selection);
        selectRow(selection);
        this.itemList.scrollRectToVisible(this.itemList.getCellBounds(selection, selection));
    }

    // first free number after the consecutive run of series values starting at 0
    private int nextIndex() {
        ChartControl ctrl = this.wizardDialog.getModel().chartControl2;
        DoorData dd = ctrl.document;
        int document = ctrl.chartIndex;
        // A zero from getIndexAt leaves nothing to scan.
        if (dd.getIndexAt(document) == 0) {
            return 0;
        }
        Object[] mainRow = dd.getRow(document);
        BaseAttr mainAttr = (BaseAttr) mainRow[0];
        Object baseRow = null;
        // Looks up the series row through attribute 16208 on the main row; Integer.MAX_VALUE or -1
        // means it was not found.
        int idx = DoorsUtil.indexOf(mainAttr.getAttributes(), 16208);
        if ((idx == Integer.MAX_VALUE) || (idx == -1)) {
            return 0;
        }
        Object[] row = dd.getRow(idx);
        int len = CommonKit.countItems(row);
        AdjustAttr[] attrs = new AdjustAttr[len];
        for (int i = 0; i < len; i++) {
            attrs[i] = (AdjustAttr) row[i];
        }
        // Counts up while the values stay consecutive from 0. For {0, 1, 2, 5}, idx goes 0, 1, 2,
        // then stops at 3 because 5 breaks the run; for {0, 1, 2}, the loop ends at 2, which
        // equals the last value, so the result is 3. A first value other than 0 gives 0.
        idx = attrs[0].getValue();
        if (idx == 0) {
            for (int i = 1; i < attrs.length; i++) {
                if (idx == attrs[i].getValue() - 1) {
                    idx++;
                } else {
                    idx++;
                    break;
                }
            }
            if (idx == attrs[attrs.length - 1].getValue()) {
                idx++;
            }
            return idx;
        } else {
            return 0;
        }
    }

    /**
     * Removes the selected series by its raw id. If the last row was removed, the selection moves
     * up one, so removing row 2 of three leaves row 1. If the model reports pending changes
     * afterwards, there is no selection and editing is switched off.
     */
    private void removeSelected() {
        int selectedIndex = this.itemList.getSelectedIndex();
        if ((selectedIndex >= 0) && (!this.wizardDialog.getModel().hasPendingChanges())) {
            this.wizardDialog.getModel().reloadChartData(toIndex(selectedIndex));
            if (!this.wizardDialog.getModel().hasPendingChanges()) {
                if (selectedIndex > this.wizardDialog.getModel().getSeriesCount() - 1) {
                    selectedIndex--;
                    this.selectedItem = selectedIndex;
                }
                if (this.wizardDialog.getModel().getSeriesCount() < this.visibleRows) {
                    this.scrollBar.setEnabled(false);
                } else {
                    this.scrollBar.setEnabled(true);
                }
            } else {
                selectedIndex = -1;
                setEditingEnabled(false);
            }
            refresh(selectedIndex);
            selectRow(selectedIndex);
        }
    }

    /**
     * Formats one stored field as editor text: 0 the quoted name, 1 the text array, 2 and 3 two
     * numeric arrays under different keys; any other type gives an empty string.
     */
    private String formatField(AdjustAttr item, int fieldType) {
        switch (fieldType) {
            case 0:
                return quoteText(ChartHelper.getName(this.wizardDialog.getModel().chartDocument, item));
            case 1:
                return formatArray(ChartHelper.getTexts(this.wizardDialog.getModel().chartDocument, item));
            case 2:
                return formatNumbers(ChartHelper.getValues(this.wizardDialog.getModel().chartDocument, item, 32760));
            case 3:
                return formatNumbers(ChartHelper.getValues(this.wizardDialog.getModel().chartDocument, item, 32761));
        }
        return "";
    }

    /**
     * Doubles every embedded quote and wraps the result as a quoted formula, so ab"c becomes
     * ="ab""c". The scan runs from the end so each inserted quote lands after positions already
     * visited. Null or empty text gives an empty string.
     */
    private String quoteText(String text) {
        if ((text == null) || (text.length() == 0)) {
            return "";
        }
        StringBuffer buf = ChartColors.sharedBuffer;
        buf.setLength(0);
        buf.append(text);
        for (int i = buf.length() - 1; i >= 0; i--) {
            if (buf.charAt(i) == '"') {
                buf.insert(i + 1, '"');
            }
        }
        buf.insert(0, "=\"");
        buf.append("\"");
        return buf.toString();
    }

    /**
     * Joins numbers as ={1,2.5}, each formatted by ChartHelper.formatNumber; null or empty input
     * gives an empty string.
     */
    private String formatNumbers(double[] nums) {
        StringBuffer buf = ChartColors.sharedBuffer;
        buf.setLength(0);
        if ((nums != null) && (nums.length > 0)) {
            buf.append("={");
            int k = 0;
            int num = nums.length;
            for (k = 0; k < num; k++) {
                buf.append(ChartHelper.formatNumber(nums[k]));
                if (k < nums.length - 1) {
                    buf.append(",");
                }
            }
            buf.append("}");
        }
        return buf.toString();
    }

    /**
     * True only when the array is non-empty and every value is plain.
     */
    private static boolean allPlain(String[] values) {
        if ((values == null) || (values.length == 0)) {
            return false;
        }
        for (String form : values) {
            if (!ChartHelper.isPlainValue(form)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the parse error message and selects the span ChartHelper recorded during the last
     * parse. A negative end means the end of the text, so with 10 characters, errorStart 3 and
     * errorEnd -1, characters 3 to 10 are selected; a start past the end selects everything.
     */
    private void reportError(ERange box) {
        box.editor.requestFocus();
        MessageBox.showMessage(this.wizardDialog, "w10728");
        int end = ChartHelper.errorEnd;
        if (end < 0) {
            end = box.getText().length();
        }
        if (ChartHelper.errorStart > end) {
            box.editor.selectAll();
        } else {
            box.editor.selectRange(ChartHelper.errorStart, end );
        }
    }

    /**
     * Refills listItems and items with one object per filtered series id, in id order; with no ids
     * the list is left empty and items is not replaced.
     */
    private void loadItems(DoorData cd, int chartIndex) {
        this.listItems.removeAllElements();
        int[] data = ChartUtil.getItemIdsFiltered(cd, chartIndex, false);
        if (data == null) {
            return;
        }
        int all = data.length;
        this.items = new Object[all];
        for (int i = 0; i < all; i++) {
            this.items[i] = ChartUtil.getObject(cd, chartIndex, 720896, data[i]);
            this.listItems.add(this.items[i]);
        }
    }

    /**
     * Detaches every listener this panel registered and drops its component references; afterwards
     * loadSelected returns at once because xRange is null.
     */
    public void dispose() {
        this.removeAll();
        this.scrollBar = null;
        this.items = null;
        this.titleBar = null;
        this.labelMain = null;
        if (this.rangePanel != null) {
            this.rangePanel.removeAll();
            this.rangePanel.clearReference();
            this.rangePanel = null;
        }
        if (this.formatPanel != null) {
            this.formatPanel.removeAll();
            this.formatPanel.clearReference();
            this.formatPanel = null;
        }
        if (this.applyButton != null) {
            this.applyButton.removeActionListener(this);
            this.applyButton.clearReference();
            this.applyButton = null;
        }
        if (this.resetButton != null) {
            this.resetButton.removeActionListener(this);
            this.resetButton.clearReference();
            this.resetButton = null;
        }
        if (this.xRange != null) {
            this.editorX.removeFocusListener(this);
            this.editorX.clearReference();
            this.xHandle.removeDocumentListener(this);
            this.xRange.setChangeListener(null);
            this.xRange.clearReference();
            this.editorX = null;
            this.xRange = null;
        }
        if (this.xSubRange != null) {
            this.editorXLabel.removeFocusListener(this);
            this.editorXLabel.clearReference();
            this.xSubHandle.removeDocumentListener(this);
            this.xSubRange.setChangeListener(null);
            this.xSubRange.clearReference();
            this.xSubRange = null;
        }
        if (this.vRange != null) {
            this.editorV.removeFocusListener(this);
            this.editorV.clearReference();
            this.vHandle.removeDocumentListener(this);
            this.vRange.setChangeListener(null);
            this.vRange.clearReference();
            this.vRange = null;
        }
        if (this.zRange != null) {
            this.editorZ.removeFocusListener(this);
            this.editorZ.clearReference();
            this.zHandle.removeDocumentListener(this);
            this.zRange.setChangeListener(null);
            this.zRange.clearReference();
            this.zRange = null;
        }
        if (this.tRange != null) {
            this.editorT.removeFocusListener(this);
            this.editorT.clearReference();
            this.tHandle.removeDocumentListener(this);
            this.tRange.setChangeListener(null);
            this.tRange.clearReference();
            this.tRange = null;
        }
        if (this.itemList != null) {
            this.itemList.removeListSelectionListener(this);
            this.itemList.setCellRenderer(null);
            this.itemList.clearReference();
            // Clears the renderer's link back to this panel.
            this.cellRenderer.owner = null;
            this.cellRenderer = null;
            this.itemList = null;
        }
        this.labelX = null;
        this.labelXSuffix = null;
        this.labelV = null;
        this.labelY = null;
        this.labelZ = null;
        this.labelT = null;
        this.wizardDialog = null;
    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {
        this.loadSelected(true);
    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }
}
