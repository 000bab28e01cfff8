/*
 * A dialog for editing borders, page borders and shading. It hands the edited style objects to a
 * DocumentController when OK is pressed. Constructors store their inputs and then reach
 * createDialog, which lays out a tabbed pane and the buttons and calls initTabs. initTabs takes
 * baseline clones of each style object, builds the line swatches, adds the tabs and picks the
 * first one. switchTab fills each tab lazily and moves the shared preview onto it. On OK,
 * applyChanges collects the edited objects from the tabs, and commitChanges raises change flags by
 * comparing them with the baseline clones.
 */
package app.border.ui;

import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import emo.commonkit.font.TextFontMetrics;
import emo.commonkit.font.FontCache;

import app.chart.style2.BorderLine;
import app.chart.style2.ChartStyle;
import app.chart.style2.ShapeStyle;
import app.border2.TableHelper;
import app.doc.model.DocumentModel;
import app.doc.util.EditorHelper;
import app.doc.util.MathUtil;
import app.doc.util.TextEditor;

import app.doc.api.control.DocumentController;

import emo.dialog.texture.TextureFillPanel;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;

import ui.LayoutMetrics;
import app.panel.geometry.SpreadsheetGeometry;

import ui.controls.AlignIconButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BorderDialog2 extends EDialog implements ActionListener, ChangeListener, Runnable {
    /**
     * Field initializers run in declaration order, so this flag must stay above the sizes that
     * read it. Because it is false, every ternary below takes its second value; for example
     * leftColumnWidth is DPIAdjust(115).
     */
    protected boolean compact = false;
    protected int leftColumnWidth = UIConstants.DPIAdjust(compact ? 125 : 115);
    protected int middleColumnX = leftColumnWidth + (int) ((compact ? 1.5 : 2) * LayoutMetrics.gap);
    protected int settingsWidth = UIConstants.DPIAdjust(compact ? 320 : 290);
    /**
     * The middle column fills what is left of the settings area after the left column and one
     * trailing gap.
     */
    protected int middleColumnWidth = settingsWidth - middleColumnX - LayoutMetrics.gap;
    protected int previewX = settingsWidth + UIConstants.DPIAdjust(47);
    protected int secondColumnX = settingsWidth + UIConstants.DPIAdjust(60);
    protected int secondColumnMiddleX = secondColumnX + UIConstants.DPIAdjust(35);
    protected int thirdColumnX = secondColumnX + UIConstants.DPIAdjust(70);
    protected int fourthColumnX = thirdColumnX + UIConstants.DPIAdjust(49);
    protected int sideWidth = UIConstants.DPIAdjust(UIConstants.OS == 1 ? 215 : 200);
    /**
     * Total height of the tab content: the preview plus four rows, four row gaps, three button
     * heights and both margins.
     */
    protected int contentHeight = SpreadsheetGeometry.previewHeight + 4 * LayoutMetrics.rowHeight + 4 * LayoutMetrics.rowGap
            + 3 * LayoutMetrics.buttonHeight + LayoutMetrics.topMargin + LayoutMetrics.bottomMargin;
    /**
     * Width is the settings area, two gaps, the panel width and the side column; the tab pane and
     * both button x positions derive from it.
     */
    protected int contentWidth = settingsWidth + 2 * LayoutMetrics.gap + SpreadsheetGeometry.panelWidth + sideWidth;
    protected int tabWidth = contentWidth + 0;
    protected int tabHeight = contentHeight + 0 + UIConstants.DPIAdjust(10);
    /**
     * The OK and Cancel buttons sit at dialogHeight minus one button height, directly below the
     * tab pane.
     */
    protected int dialogHeight = tabHeight + LayoutMetrics.buttonHeight + LayoutMetrics.bottomMargin;
    /**
     * Static, so the value that init returns is carried from one dialog to the next.
     */
    private static int initState;
    protected FontMetrics fontMetrics;
    /**
     * Static colour given to every BorderLine swatch in initTabs; setGradientColor sets it and
     * extraAction clears it to null.
     */
    private static Color lineColor;
    /**
     * Static and shared by all instances; storeStops points it at the current swatch array on
     * apply.
     */
    protected static BorderLine[] gradientStops;
    private int initialTab;
    private boolean modified;
    protected ETabbedPane tabbedPane;
    private EButton toolbarButton;
    /**
     * Each edited object is paired with a clone taken in initTabs; commitChanges compares the two
     * to decide which change flags to raise.
     */
    private ChartStyle borderSettings, originalBorderSettings;
    private ChartPreviewModel pageBorder, originalPageBorder;
    private ShapeStyle shadingSettings, originalShadingSettings;
    protected Binder shadingTab;
    private ActionTarget borderTab;
    private CellRange pageBorderTab;
    private String selectionText = "";
    private DelayTimer borderPreview;
    private ActionTarget2 pageBorderPreview;
    private Paint fillPaint;
    /**
     * Stays -1 unless initTabs reads a pattern, which happens only when colorIndex is above 0;
     * commitChanges compares the final pattern against it.
     */
    private int originalPattern = -1;
    private Color originalPatternColor, originalFillColor;
    protected int colorIndex;
    private DefaultListModel lineModel;
    private BorderLine[] lines;
    private boolean toolbarVisible;
    private final boolean editable = true;
    private boolean accepting = true;
    private int selectedBorderIndex;
    private int pageBorderIndex;
    /**
     * On input the slots hold: 0 the selection text, 1 the toolbar flag, 2 the border style, 3 a
     * tab index or a page border, 4 the shading. On OK, slots 0 to 3 are overwritten with the
     * results.
     */
    private List arguments;
    /**
     * openMode keeps its default of -1 for the List constructors; this "list mode" is the only
     * mode that has page border and shading tabs.
     */
    private int dialogType, openMode = -1, tabIndex;
    protected DocumentController controller;
    private EPanel previewPanel, pageBorderPreviewPanel;
    private boolean narrowLayout;

    /**
     * The style-based constructors set openMode from mode and go through init, which chooses the
     * title. The List-based constructors set dialogType instead and keep openMode at -1.
     */
    public BorderDialog2(Dialog dialog, boolean modal, int mode, ChartStyle borderStyle, DocumentController documentController) {
        super(dialog, modal);
        this.borderSettings = borderStyle;
        this.controller = documentController;
        // This must be set before init, because init chooses the title from it and may remap it.
        openMode = mode;
        init();
    }

    public BorderDialog2(Dialog dialog, boolean modal, int mode, List args, DocumentController documentController) {
        super(dialog, modal);
        // dialogType steers loadArguments and initTabs, which decide how slot 3 is read and which
        // tabs are disabled.
        this.dialogType = mode;
        this.arguments = args;
        this.controller = documentController;
        setTitle("\u8fb9\u6846\u548c\u5e95\u7eb9");
        createDialog();
    }

    public BorderDialog2(Frame frame, boolean modal, int mode, ChartStyle args, DocumentController documentController) {
        super(frame, modal);
        this.borderSettings = args;
        this.controller = documentController;
        openMode = mode;
        // Only the Frame-owned style constructor sets this bit of the inherited dialog flags
        // before building.
        dialogFlag |= 4;
        init();
    }

    public BorderDialog2(Frame frame, boolean modal, int mode, List args, DocumentController documentController) {
        super(frame, modal);
        this.dialogType = mode;
        this.arguments = args;
        this.controller = documentController;
        setTitle("\u8fb9\u6846\u548c\u5e95\u7eb9");
        createDialog();
    }

    public BorderDialog2(Frame frame, boolean modal, int mode, List args, DocumentController documentController, int initialTab) {
        super(frame, modal);
        this.dialogType = mode;
        this.arguments = args;
        this.controller = documentController;
        // A value of 1 or 2 bypasses the automatic tab choice in initTabs; any other value lets
        // that logic pick the tab.
        this.initialTab = initialTab;
        setTitle("\u8fb9\u6846\u548c\u5e95\u7eb9");
        createDialog();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source == ok) {
            // Remembers the open tab so the next dialog can start on it, unless that dialog is
            // embedded or overridden.
            DlgUtility.lastBorderTab = tabbedPane.getSelectedIndex();
            // In list mode the results are written back into the caller's argument list, and the
            // whole list goes to the controller. Otherwise only the border style is sent. In both
            // paths the dialog closes before execute runs.
            if (controller != null && openMode == -1) {
                applyChanges();
                arguments.set(0, borderSettings);
                arguments.set(1, pageBorder);
                arguments.set(2, shadingSettings);
                // Slot 3 receives the apply-to value of whichever tab is showing.
                arguments.set(3, new Integer(getTabValue()));
                close();
                controller.execute(arguments, 4, 0);
            } else {
                applyChanges();
                close();
                controller.execute(borderSettings, 4, 0);
            }
        }

        // Shows toolbar 37 only if the caller reported it hidden, then closes without applying any
        // edits.
        if (source == toolbarButton) {
            if (!toolbarVisible && controller.getIMainControl() != null) {
                controller.getIMainControl().toolBars.setVisible(37, true);
            }
            close();
        }
    }

    public void applyChanges() {
        // The border tab exists in every mode, so this call does not check for null, unlike the
        // other two tabs.
        ChartStyle borderStyle = borderTab.getEditedBorder();
        // In list mode the current swatch array is published to the static stops before any edits
        // are collected.
        if (openMode == -1) {
            storeStops();
        }
        if (borderStyle != null) {
            setBorderSettings(borderStyle);
        }
        // Page border and shading results are collected only in list mode, where those tabs exist.
        if (openMode == -1) {
            if (pageBorderTab != null) {
                ChartPreviewModel pageBorder = pageBorderTab.getEditedPageBorder();
                if (pageBorder != null) {
                    setPageBorder(pageBorder);
                }
            }
            // Shading is read only after its tab has been built; a component count of 0 means it
            // was never opened, so the loaded shading is kept.
            if (shadingTab != null && shadingTab.getComponentCount() > 0 && shadingTab.getEditedShading() != null) {
                // The pattern and fill colour are copied from the texture panel only when it
                // reports that the user changed them.
                if (shadingTab.getTexturePanel().isPatternChanged()) {
                    shadingTab.getEditedShading().setPattern(shadingTab.getSelectedPattern());
                }
                if (shadingTab.getTexturePanel().isFillColorChanged()) {
                    shadingTab.getEditedShading().setFillColor(shadingTab.getSelectedFillColor());
                }
                setShadingSettings(shadingTab.getEditedShading());
            }
        }
        // Must run last, because it compares the objects just installed by the setters above
        // against the baselines.
        commitChanges();
    }

    public void applyAndClose() {
        applyChanges();
        // Passes 1 instead of the 0 that OK uses, and runs execute before close, the reverse of
        // the OK order.
        controller.execute(borderSettings, 4, 1);
        close();
    }

    @Override
    protected void extraAction() {
        // Each tab is disposed only if its content was built; unbuilt tabs have no children to
        // release.
        if (borderTab != null && borderTab.getComponentCount() > 0) {
            borderTab.disposeBorderTab();
            borderTab = null;
        }
        if (pageBorderTab != null && pageBorderTab.getComponentCount() > 0) {
            pageBorderTab.disposePageBorderTab();
            pageBorderTab = null;
        }
        if (shadingTab != null && shadingTab.getComponentCount() > 0) {
            shadingTab.disposeShadingTab();
            shadingTab = null;
        }
        tabbedPane = null;
        controller = null;
        arguments = null;
        originalBorderSettings = null;
        borderSettings = null;
        originalPageBorder = null;
        pageBorder = null;
        originalShadingSettings = null;
        shadingSettings = null;
        if (lineModel != null) {
            lineModel.removeAllElements();
            lineModel = null;
        }
        if (borderPreview != null) {
            borderPreview.disposePreview();
            borderPreview = null;
        }
        toolbarButton = null;
        if (pageBorderPreview != null) {
            pageBorderPreview.disposePageBorderPreview();
            pageBorderPreview = null;
        }
        fillPaint = null;
        // lineColor is static, so clearing it here also affects swatches built by any later dialog
        // until setGradientColor runs again.
        lineColor = null;
        lines = null;
        controller = null;
        previewPanel = null;
        pageBorderPreviewPanel = null;
        fontMetrics = null;
    }

    public ChartStyle getBorderSettings() {
        return borderSettings;
    }

    public int getSelectedBorderIndex() {
        return selectedBorderIndex;
    }

    public boolean isModified() {
        return modified;
    }

    private void loadArguments() {
        if (arguments != null) {
            // The casts assume the slot layout described on the arguments field; a different
            // layout fails with a ClassCastException.
            selectionText = (String) arguments.get(0);
            toolbarVisible = ((Integer) arguments.get(1)).intValue() != 0;
            borderSettings = (ChartStyle) arguments.get(2);
            shadingSettings = (ShapeStyle) arguments.get(4);
            // For dialogType 2, slot 3 is an Integer tab index. Tab 0 sets mode and style index to
            // 1, and any other tab sets both to 0; for example tabIndex 0 gives setMode(1) and
            // setStyleIndex(1).
            if (dialogType == 2) {
                tabIndex = (Integer) arguments.get(3);
                borderSettings.setMode(tabIndex == 0 ? 1 : 0);
                shadingSettings.setStyleIndex(tabIndex == 0 ? 1 : 0);
            } else if (dialogType == 5) {
                borderSettings.setMode(1);
                shadingSettings.setStyleIndex(1);
            } else {
                // For the remaining types, slot 3 holds the page border model.
                pageBorder = (ChartPreviewModel) arguments.get(3);
            }
        }
        // This applies whether or not an argument list was supplied.
        if (dialogType == 3) {
            borderSettings.setSimpleMode(true);
        }
    }

    private int getTabValue() {
        // Tabs 0 and 2 use the border tab's apply-to value, and any other index uses the page
        // border tab's; for example index 1 reads pageBorderTab.
        return tabbedPane.getSelectedIndex() != 0 && tabbedPane.getSelectedIndex() != 2
                ? pageBorderTab.getPageBorderApplyTo() : borderTab.getBorderApplyTo();
    }

    public DefaultListModel getSwatchModel() {
        return lineModel;
    }

    public ChartPreviewModel getPageBorder() {
        return pageBorder;
    }

    public int getPageBorderIndex() {
        return pageBorderIndex;
    }

    public ShapeStyle getShadingSettings() {
        return shadingSettings;
    }

    public int getOpenMode() {
        return openMode;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public int getCurrentTabIndex() {
        return tabbedPane.getSelectedIndex();
    }

    public Paint getFillPaint() {
        // Returns null until the shading tab has been built, because only its texture panel holds
        // the current paint.
        if (shadingTab != null && shadingTab.getComponentCount() > 0 && shadingTab.getEditedShading() != null) {
            return shadingTab.getTexturePanel().getPaint();
        }
        return null;
    }

    @Override
    public int getType_() {
        return dialogType;
    }

    public boolean isNarrowLayout() {
        return narrowLayout;
    }

    private void createDialog() {
        // The metrics are used below to size the toolbar button to its label.
        fontMetrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        tabbedPane = new ETabbedPane();
        // View mode 2 selects the narrow layout, which drops the page border tab and makes the tab
        // pane DPIAdjust(20) shorter.
        narrowLayout = controller.getIMainControl().viewMode == 2;
        tabbedPane.setBounds(0, 0, tabWidth, narrowLayout ? tabHeight - UIConstants.DPIAdjust(20) : tabHeight);
        // Arguments must be loaded before initTabs, so the baseline clones are taken from the
        // caller's values.
        if (openMode == -1) {
            loadArguments();
        }
        // Cancel is right-aligned at contentWidth minus one button width. OK sits one button width
        // and one gap to its left.
        ok = new EButton("\u786e\u5b9a", panel, contentWidth - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.gap,
                dialogHeight - LayoutMetrics.buttonHeight, this);
        cancel = new EButton("\u53d6\u6d88", panel, contentWidth - LayoutMetrics.buttonWidth,
                dialogHeight - LayoutMetrics.buttonHeight, this);
        ok.addActionListener(this);
        initTabs();
        panel.add(tabbedPane);

        // The toolbar button appears only in list mode, outside dialogType 5, and when the main
        // control is not embedded. Its width is the label width plus two gaps.
        if (openMode == -1 && dialogType != 5 && !controller.getIMainControl().embedded) {
            int x = fontMetrics.stringWidth("\u663e\u793a\u5de5\u5177\u680f(T)") + 2 * LayoutMetrics.gap;
            toolbarButton = new EButton("\u663e\u793a\u5de5\u5177\u680f(T)", 't');
            toolbarButton.added(panel, 0, dialogHeight - LayoutMetrics.buttonHeight, x, this);
            toolbarButton.addActionListener(this);
            // The button is disabled when the caller reported the toolbar as already visible.
            toolbarButton.setEnabled(!toolbarVisible);
        }

        // The static state is fed into the inherited init and replaced by its result, so sizing
        // state carries over between dialogs.
        initState = init(initState, tabWidth, dialogHeight);
        setResizable(false);
        // Called last, after all components are in place; for a modal dialog this call blocks
        // until the dialog closes.
        show();
    }

    private void init() {
        // The title is chosen from openMode before createDialog runs, so any remapped value is
        // already in place when the tabs are built.
        if (openMode == 1) {
            setTitle("\u8fb9\u6846\u6761\u4ef6");
        } else if (openMode == 2) {
            setTitle("\u67e5\u627e\u8fb9\u6846");
        } else if (openMode == -2) {
            setTitle("\u66ff\u6362\u8fb9\u6846");
            // After its title is set, -2 becomes 2, so the rest of the code treats it the same as
            // mode 2.
            openMode = 2;
        } else {
            setTitle("\u8fb9\u6846");
        }
        createDialog();
    }

    private void initTabs() {
        // With an argument list, the loaded objects are kept and only missing ones are replaced by
        // new defaults. The selected border index is taken from the loaded shape.
        if (arguments != null) {
            if (borderSettings != null) {
                selectedBorderIndex = borderSettings.getShape();
            } else {
                borderSettings = new ChartStyle();
            }
            if (pageBorder != null) {
                pageBorderIndex = pageBorder.getArtIndex();
            } else {
                pageBorder = new ChartPreviewModel();
            }
            if (shadingSettings == null) {
                shadingSettings = new ShapeStyle();
            }
            colorIndex = shadingSettings.getColorIndex();
            // The shading's paint, pattern and two colours are read only for a positive colour
            // index. These values become the shading baselines that commitChanges compares
            // against.
            if (colorIndex > 0) {
                fillPaint = CellAttributes3.resolvePaintFlagged(shadingSettings.getAttributeSet(), 268435479, colorIndex, true);
                originalPattern = CellAttributes3.getPictureMode(shadingSettings.getAttributeSet(), 268435479, colorIndex);
                originalPatternColor = CellAttributes3.getSecondaryColor(shadingSettings.getAttributeSet(), 268435479, colorIndex);
                originalFillColor = CellAttributes3.getFillColor(shadingSettings.getAttributeSet(), 268435479, colorIndex);
            }
        } else {
            if (borderSettings == null) {
                borderSettings = new ChartStyle();
            }
            pageBorder = new ChartPreviewModel();
            shadingSettings = new ShapeStyle();
        }
        // Clones are taken before any tab is built, so every later difference comes from user
        // edits made in the dialog.
        originalBorderSettings = (ChartStyle) borderSettings.clone();
        originalPageBorder = (ChartPreviewModel) pageBorder.clone();
        originalShadingSettings = (ShapeStyle) shadingSettings.clone();
        // One preview object is shared by the border and shading tabs; switchTab moves it between
        // them.
        borderPreview = new DelayTimer(this, fillPaint, SpreadsheetGeometry.previewWidth + 2 * LayoutMetrics.gap,
                SpreadsheetGeometry.previewHeight, selectionText);
        borderPreview.setSize(SpreadsheetGeometry.previewWidth + 2 * LayoutMetrics.gap, SpreadsheetGeometry.previewHeight);
        lineModel = new DefaultListModel<>();
        // List mode gets 24 swatches and other modes get 17. The first 17 are the same in both:
        // styles 0 to 7 have width 0.5 and styles 8 to 16 have width 3.0. In list mode, styles 17,
        // 18, 22 and 23 add width 0.75, and 19 to 21 add width 3.0.
        if (openMode == -1) {
            lines = new BorderLine[24];
            lines[0] = new BorderLine(0, lineColor, 0.5f);
            lines[1] = new BorderLine(1, lineColor, 0.5f);
            lines[2] = new BorderLine(2, lineColor, 0.5f);
            lines[3] = new BorderLine(3, lineColor, 0.5f);
            lines[4] = new BorderLine(4, lineColor, 0.5f);
            lines[5] = new BorderLine(5, lineColor, 0.5f);
            lines[6] = new BorderLine(6, lineColor, 0.5f);
            lines[7] = new BorderLine(7, lineColor, 0.5f);
            lines[8] = new BorderLine(8, lineColor, 3.0f);
            lines[9] = new BorderLine(9, lineColor, 3.0f);
            lines[10] = new BorderLine(10, lineColor, 3.0f);
            lines[11] = new BorderLine(11, lineColor, 3.0f);
            lines[12] = new BorderLine(12, lineColor, 3.0f);
            lines[13] = new BorderLine(13, lineColor, 3.0f);
            lines[14] = new BorderLine(14, lineColor, 3.0f);
            lines[15] = new BorderLine(15, lineColor, 3.0f);
            lines[16] = new BorderLine(16, lineColor, 3.0f);
            lines[17] = new BorderLine(17, lineColor, 0.75f);
            lines[18] = new BorderLine(18, lineColor, 0.75f);
            lines[19] = new BorderLine(19, lineColor, 3.0f);
            lines[20] = new BorderLine(20, lineColor, 3.0f);
            lines[21] = new BorderLine(21, lineColor, 3.0f);
            lines[22] = new BorderLine(22, lineColor, 0.75f);
            lines[23] = new BorderLine(23, lineColor, 0.75f);
        } else {
            lines = new BorderLine[17];
            lines[0] = new BorderLine(0, lineColor, 0.5f);
            lines[1] = new BorderLine(1, lineColor, 0.5f);
            lines[2] = new BorderLine(2, lineColor, 0.5f);
            lines[3] = new BorderLine(3, lineColor, 0.5f);
            lines[4] = new BorderLine(4, lineColor, 0.5f);
            lines[5] = new BorderLine(5, lineColor, 0.5f);
            lines[6] = new BorderLine(6, lineColor, 0.5f);
            lines[7] = new BorderLine(7, lineColor, 0.5f);
            lines[8] = new BorderLine(8, lineColor, 3.0f);
            lines[9] = new BorderLine(9, lineColor, 3.0f);
            lines[10] = new BorderLine(10, lineColor, 3.0f);
            lines[11] = new BorderLine(11, lineColor, 3.0f);
            lines[12] = new BorderLine(12, lineColor, 3.0f);
            lines[13] = new BorderLine(13, lineColor, 3.0f);
            lines[14] = new BorderLine(14, lineColor, 3.0f);
            lines[15] = new BorderLine(15, lineColor, 3.0f);
            lines[16] = new BorderLine(16, lineColor, 3.0f);
        }
        int numBorders = lines.length;
        // Swatches are added in array order, so each list model index equals the style number
        // given to its BorderLine.
        for (int i = 0; i < numBorders; i++) {
            lineModel.addElement(lines[i]);
        }
        // The border tab is always tab index 0.
        borderTab = new ActionTarget(this, borderSettings, selectionText, borderPreview);
        tabbedPane.addTab("\u8fb9\u6846", borderTab);

        // The page border and shading tabs exist only in list mode. In the narrow layout the page
        // border tab is not added, so shading becomes tab index 1.
        if (openMode == -1) {
            pageBorderPreview = new ActionTarget2(this, SpreadsheetGeometry.previewWidth + 2 * LayoutMetrics.gap,
                    SpreadsheetGeometry.previewHeight, selectionText);
            pageBorderPreview.setSize(SpreadsheetGeometry.previewWidth + 2 * LayoutMetrics.gap, SpreadsheetGeometry.previewHeight);
            pageBorderTab = new CellRange(this, pageBorder, pageBorderPreview);
            shadingTab = new Binder(controller.getIMainControl(), this, shadingSettings, borderPreview, colorIndex, dialogType, narrowLayout);
            if (!narrowLayout) {
                tabbedPane.addTab("\u9875\u9762\u8fb9\u6846", pageBorderTab);
            }
            tabbedPane.addTab("\u5e95\u7eb9", shadingTab);
        }
        // The automatic choice runs only when the caller did not request tab 1 or 2.
        if (initialTab != 1 && initialTab != 2) {
            // Starts from the tab remembered at the last OK, unless the main control is embedded.
            if (!controller.getIMainControl().embedded) {
                initialTab = DlgUtility.lastBorderTab;
            }
            if (dialogType == 1) {
                initialTab = 1;
            }
            // Because && binds tighter than ||, a non-zero border state always selects tab 0.
            // Non-empty selection text selects tab 0 only when the shading tab was not already
            // chosen.
            if (borderSettings.computeStateCode() != 0 || !selectionText.equals("") && selectionText != null && initialTab != 2) {
                initialTab = 0;
            }
            // In application type 2, when no text editor is active, the editing sheet is used to
            // find the document.
            TextEditor activeEditor = EditorHelper.getActiveEditor(controller.getIMainControl());
            if (activeEditor == null && controller.getIMainControl().getApplicationType() == 2) {
                activeEditor = TableHelper.getEditingSheet(controller.getIMainControl());
            }

            DocumentModel viewContext = activeEditor != null ? activeEditor.getDocument() : null;
            // Tab 1 is disabled for dialogType 2 or 5, in list mode when the document's cell
            // alignment is 2, or for dialogType 4 in view mode 0. If tab 1 was the pending choice,
            // it falls back to tab 0.
            if (dialogType == 2 || dialogType == 5 || (controller.getIMainControl() != null
                    && (openMode == -1 && EditorHelper.getCellAlignment(viewContext) == 2
                    || dialogType == 4 && controller.getIMainControl().viewMode == 0))) {
                if (initialTab == 1) {
                    initialTab = 0;
                }
                tabbedPane.setEnabledAt(1, false);
            }
            // Outside list mode only the border tab exists, so it is always selected.
            if (openMode != -1) {
                initialTab = 0;
            }
            if (dialogType == 5) {
                // When the symbol is not filled, both border tabs are disabled and the dialog
                // opens on shading; otherwise it opens on the border tab.
                if (!borderSettings.isSymbolFilled()) {
                    tabbedPane.setEnabledAt(0, false);
                    tabbedPane.setEnabledAt(1, false);
                    initialTab = 2;
                } else {
                    tabbedPane.setEnabledAt(1, false);
                    initialTab = 0;
                }
            }
        }
        // The tab is selected and switchTab is called before the listener is added, so the initial
        // selection does not also arrive through stateChanged.
        tabbedPane.setSelectedIndex(initialTab);
        switchTab(initialTab);
        tabbedPane.addChangeListener(this);
        // Deferring to run() lets focus go to a style button after the dialog has been laid out.
        SwingUtilities.invokeLater(this);
    }

    // Moves the shared preview panel onto the tab that is being shown.
    private void switchTab(int index) {
        // The parent is captured before anything moves; it is whichever panel, if any, currently
        // holds a preview.
        Container parent = borderPreview.getParent();
        // One panel is created, on first use, and reused by tabs 0 and 2, because both show the
        // same borderPreview.
        if (previewPanel == null && (index == 0 || index == 2)) {
            previewPanel = new EPanel("", SpreadsheetGeometry.previewWidth + 2 * LayoutMetrics.gap, SpreadsheetGeometry.previewHeight);
            previewPanel.add(borderPreview);
        }
        if (pageBorderPreviewPanel == null && index == 1) {
            pageBorderPreviewPanel = new EPanel("", SpreadsheetGeometry.previewWidth + 2 * LayoutMetrics.gap,
                    SpreadsheetGeometry.previewHeight);
            pageBorderPreviewPanel.add(pageBorderPreview);
        }

        if (index == 0) {
            // The border tab's content is built the first time the tab is shown.
            if (borderTab.getComponentCount() == 0) {
                borderTab.buildBorderTab();
            }
            // The previous holder is taken off any other built tab before the preview panel is
            // added here, so a panel has only one parent at a time.
            if (pageBorderTab != null && pageBorderTab.getComponentCount() > 0 && parent != null) {
                pageBorderTab.remove(parent);
                addRemovedComponent(parent);
            }
            TextureFillPanel textureFill = null;
            if (shadingTab != null && shadingTab.getComponentCount() > 0) {
                textureFill = shadingTab.getTexturePanel();
                if (parent != null) {
                    shadingTab.remove(parent);
                    addRemovedComponent(parent);
                }
                // The texture fill is shown in the preview only when the border mode equals the
                // shading style index; for example mode 1 with style index 1 shows the paint.
                if (borderSettings.getMode() != shadingSettings.getStyleIndex()) {
                    borderPreview.setFillPaint(null);
                } else {
                    borderPreview.setFillPaint(textureFill.getPaint());
                    borderPreview.refreshFill();
                }
                // The style buttons default to a white background and no paint; pattern colours
                // and paint apply only when a pattern colour exists and the modes match.
                Color textureColor = Color.white;
                Paint texturePaint = null;
                if (textureFill.getPatternColor() != null && borderSettings.getMode() == shadingSettings.getStyleIndex()) {
                    textureColor = textureFill.getPatternColor();
                    texturePaint = textureFill.getPaint();
                }
                // Every button shares one renderer, so the loop sets the same background on it
                // each time and repaints each button.
                AlignIconButton[] styleButtons = borderTab.getStyleButtons();
                int length = styleButtons.length;
                LeaderResolver palette = borderTab.getPreviewRenderer();
                for (int i = 0; i < length; i++) {
                    palette.setBackgroundColor(textureColor);
                    palette.setBackgroundPaint(texturePaint);
                    styleButtons[i].repaint();
                }
                borderTab.updateShading(textureFill.getPaint(), textureFill.getPatternColor(), shadingSettings.getStyleIndex());
            }
            // The preview is placed at previewX, three row heights from the top, at the same size
            // in every tab.
            EBeanUtilities.added(previewPanel, borderTab, previewX, 3 * LayoutMetrics.rowHeight,
                    SpreadsheetGeometry.previewWidth + 2 * LayoutMetrics.gap, SpreadsheetGeometry.previewHeight);
            SwingUtilities.invokeLater(borderTab);
            tabbedPane.setNextFocusableComponent(borderTab.getFirstFocusComponent());
        } else if (index == 1) {
            // pageBorderTab is null outside list mode, so this branch builds content only when
            // that tab exists.
            if (pageBorderTab != null && pageBorderTab.getComponentCount() == 0) {
                pageBorderTab.buildPageBorderTab();
            }
            if (shadingTab != null && shadingTab.getComponentCount() > 0 && parent != null) {
                shadingTab.remove(parent);
                addRemovedComponent(parent);
            }
            if (borderTab.getComponentCount() > 0 && parent != null) {
                borderTab.remove(parent);
                addRemovedComponent(parent);
            }
            EBeanUtilities.added(pageBorderPreviewPanel, pageBorderTab, previewX, 3 * LayoutMetrics.rowHeight,
                    SpreadsheetGeometry.previewWidth + 2 * LayoutMetrics.gap, SpreadsheetGeometry.previewHeight);
            SwingUtilities.invokeLater(pageBorderTab);
            tabbedPane.setNextFocusableComponent(pageBorderTab.getFirstPageFocusComponent());
        } else if (index == 2) {
            // The shading content is built on first view with the current attribute set, dialog
            // type and layout.
            if (shadingTab.getComponentCount() == 0) {
                shadingTab.buildShadingTab(shadingSettings.getAttributeSet(), dialogType, narrowLayout);
            }
            if (borderTab.getComponentCount() > 0) {
                if (parent != null) {
                    borderTab.remove(parent);
                    addRemovedComponent(parent);
                }
                // Records the first selected style button as the selected border index; if none is
                // selected, the old value stays.
                AlignIconButton[] styleButtons = borderTab.getStyleButtons();
                int numButtons = styleButtons.length;
                for (int i = 0; i < numButtons; i++) {
                    if (styleButtons[i].isSelected()) {
                        selectedBorderIndex = i;
                        break;
                    }
                }
            }
            TextureFillPanel textureFill = null;
            if (shadingTab.getComponentCount() > 0) {
                textureFill = shadingTab.getTexturePanel();
            }
            if (pageBorderTab != null && pageBorderTab.getComponentCount() > 0 && parent != null) {
                pageBorderTab.remove(parent);
                addRemovedComponent(parent);
            }
            EBeanUtilities.added(previewPanel, shadingTab, previewX, 3 * LayoutMetrics.rowHeight,
                    SpreadsheetGeometry.previewWidth + 2 * LayoutMetrics.gap, SpreadsheetGeometry.previewHeight);
            // Links the texture panel to the shared preview, so shading edits redraw the preview.
            shadingTab.getTexturePanel().setPreview(borderPreview);
            // In this branch the texture paint is pushed into the preview only when the border
            // mode differs from the shading style index.
            if (borderSettings.getMode() != shadingSettings.getStyleIndex()) {
                borderPreview.setFillPaint(textureFill.getPaint());
                borderPreview.refreshFill();
            }
            tabbedPane.setNextFocusableComponent(shadingTab.getFirstShadingFocusComponent());
        }
        // The preview is repainted after every switch, because its panel may have moved and its
        // fill may have changed.
        borderPreview.repaint();
    }

    public boolean isAccepting() {
        if (accepting) {
            return true;
        }
        return false;
    }

    @Override
    public void run() {
        if (initialTab == 0) {
            // A computeKind of -1 falls back to the first style button; any other value picks the
            // button at that index.
            borderTab.getStyleButtons()[borderSettings.computeKind() == -1 ? 0 : borderSettings.computeKind()].requestFocus();
        } else if (initialTab == 1) {
            // The page style button is chosen the same way from the page border's focus index. Tab
            // 2 gets no explicit focus.
            pageBorderTab.getPageStyleButtons()[pageBorder.getFocusIndex() == -1 ? 0 : pageBorder.getFocusIndex()].requestFocus();
        }
    }

    protected void storeStops() {
        // The array reference is shared rather than copied, so the static stops and this dialog
        // hold the same swatch objects.
        gradientStops = lines;
    }

    public void setBorderSettings(ChartStyle borderSettings) {
        this.borderSettings = borderSettings;
    }

    // Flags every setting that differs from the copy taken when the dialog was opened.
    private void commitChanges() {
        int borderType;
        boolean updateStyle = false;
        // The current border mode also decides below which width checks and type mirroring apply.
        int shapeStyle = borderSettings.getMode();
        if (originalBorderSettings.getMode() != shapeStyle) {
            borderSettings.setModeChanged(true);
        }
        // After any change is flagged, the baseline takes the current mode, so a second call in
        // the same session does not flag it again.
        originalBorderSettings.setMode(shapeStyle);
        borderSettings = getBorderSettings();
        // In mode 0, a line change reported by the border tab forces the width flag on every side
        // and on every inner line.
        if (openMode == 0) {
            updateStyle = borderTab.isLineChanged();
        }

        int topBorder = borderSettings.getShape();
        // Shape 0 is always flagged, even when it did not change.
        if (originalBorderSettings.getShape() != topBorder || topBorder == 0) {
            borderSettings.setShapeChanged(true);
        }
        // For a custom setting with shape 0, a changed top type also resets the top width to -1
        // and flags it.
        if (originalBorderSettings.getTopType() != borderSettings.getTopType()) {
            if (borderSettings.isCustomSetting() && borderSettings.getShape() == 0) {
                borderSettings.setTopWidth(-1);
                borderSettings.setTopWidthChanged(true);
            }
            borderSettings.setTopTypeChanged(true);
        }
        // A baseline of automatic colour always flags. Otherwise the comparison is null-safe: two
        // null colours are equal, and null against a colour counts as a change.
        if (originalBorderSettings.isTopColorAuto() || (originalBorderSettings.getTopColor() != null
                ? !originalBorderSettings.getTopColor().equals(borderSettings.getTopColor()) : borderSettings.getTopColor() != null)) {
            borderSettings.setTopColorChanged(true);
        }
        int borderStyle = borderSettings.getLeftType();
        // For shapes above 1 with size 1 or 3, the current border type is passed through
        // ChartStyle.mirrorType before it is compared with the opening value. Only that
        // converted value can raise the top width flag.
        if (shapeStyle > 1 && (borderSettings.getShape() == 1 || borderSettings.getShape() == 3)) {
            borderStyle = ChartStyle.mirrorType(1, borderStyle);
        }
        if (originalBorderSettings.getLeftType() != borderStyle) {
            borderSettings.setTopWidthChanged(true);
        }
        if (originalBorderSettings.getLeftWidth() != borderSettings.getLeftWidth()) {
            borderSettings.setTopSpacingChanged(true);
        }
        // This parses as (mode 1 and top width changed) or updateStyle, so updateStyle alone is
        // enough to raise the flag.
        if (1 == shapeStyle && originalBorderSettings.getTopWidth() != borderSettings.getTopWidth() || updateStyle) {
            borderSettings.setTopWidthChanged(true);
        }
        // The bottom side repeats the top-side checks: type, colour, width, spacing and the mode-1
        // width check.
        if (originalBorderSettings.getBottomType() != borderSettings.getBottomType()) {
            if (borderSettings.isCustomSetting() && borderSettings.getShape() == 0) {
                borderSettings.setBottomWidth(-1);
                borderSettings.setBottomWidthChanged(true);
            }
            borderSettings.setBottomTypeChanged(true);
        }
        if (originalBorderSettings.isBottomColorAuto() || (originalBorderSettings.getBottomColor() != null
                ? !originalBorderSettings.getBottomColor().equals(borderSettings.getBottomColor()) : borderSettings.getBottomColor() != null)) {
            borderSettings.setBottomColorChanged(true);
        }
        if (originalBorderSettings.getBottomWidth() != borderSettings.getBottomWidth()) {
            borderSettings.setBottomWidthChanged(true);
        }
        if (originalBorderSettings.getBottomSpacing() != borderSettings.getBottomSpacing()) {
            borderSettings.setBottomSpacingChanged(true);
        }
        if (1 == shapeStyle && originalBorderSettings.getBottomWidth() != borderSettings.getBottomWidth() || updateStyle) {
            borderSettings.setBottomWidthChanged(true);
        }
        // The left type is compared here without mirroring, for its own type and width flags.
        if (originalBorderSettings.getLeftType() != borderSettings.getLeftType()) {
            if (borderSettings.isCustomSetting() && borderSettings.getShape() == 0) {
                borderSettings.setLeftWidth(-1);
                borderSettings.setLeftWidthChanged(true);
            }
            borderSettings.setLeftTypeChanged(true);
        }
        if (originalBorderSettings.isLeftColorAuto() || (originalBorderSettings.getLeftColor() != null
                ? !originalBorderSettings.getLeftColor().equals(borderSettings.getLeftColor()) : borderSettings.getLeftColor() != null)) {
            borderSettings.setLeftColorChanged(true);
        }
        if (originalBorderSettings.getLeftWidth() != borderSettings.getLeftWidth()) {
            borderSettings.setLeftWidthChanged(true);
        }
        if (originalBorderSettings.getLeftSpacing() != borderSettings.getLeftSpacing()) {
            borderSettings.setLeftSpacingChanged(true);
        }
        if (1 == shapeStyle && originalBorderSettings.getLeftWidth() != borderSettings.getLeftWidth() || updateStyle) {
            borderSettings.setLeftWidthChanged(true);
        }
        // The right side checks type and colour, then runs its type through the same mirror rule
        // as the left to decide the right width flag.
        if (originalBorderSettings.getRightType() != borderSettings.getRightType()) {
            if (borderSettings.isCustomSetting() && borderSettings.getShape() == 0) {
                borderSettings.setRightWidth(-1);
                borderSettings.setRightWidthChanged(true);
            }
            borderSettings.setRightTypeChanged(true);
        }
        if (originalBorderSettings.isRightColorAuto() || (originalBorderSettings.getRightColor() != null
                ? !originalBorderSettings.getRightColor().equals(borderSettings.getRightColor()) : borderSettings.getRightColor() != null)) {
            borderSettings.setRightColorChanged(true);
        }
        borderType = borderSettings.getRightType();
        if (shapeStyle > 1 && (borderSettings.getShape() == 1 || borderSettings.getShape() == 3)) {
            borderType = ChartStyle.mirrorType(1, borderType);
        }
        if (originalBorderSettings.getRightType() != borderType) {
            borderSettings.setRightWidthChanged(true);
        }
        if (originalBorderSettings.getRightSpacing() != borderSettings.getRightSpacing()) {
            borderSettings.setRightSpacingChanged(true);
        }
        if (1 == shapeStyle && originalBorderSettings.getRightWidth() != borderSettings.getRightWidth() || updateStyle) {
            borderSettings.setRightWidthChanged(true);
        }
        // The frame colour uses the same null-safe comparison, but has no automatic-colour case.
        if (originalBorderSettings.getFrameColor() != null
                ? !originalBorderSettings.getFrameColor().equals(borderSettings.getFrameColor()) : borderSettings.getFrameColor() != null) {
            borderSettings.setFrameColorChanged(true);
        }
        if (originalBorderSettings.getFrameWidth() != borderSettings.getFrameWidth()) {
            borderSettings.setFrameWidthChanged(true);
        }
        if (originalBorderSettings.getFrameSpacing() != borderSettings.getFrameSpacing()) {
            borderSettings.setFrameSpacingChanged(true);
        }
        // The frame weight is compared only in mode 1, where it raises the frame width flag.
        if (1 == shapeStyle && originalBorderSettings.getFrameWeight() != borderSettings.getFrameWeight()) {
            borderSettings.setFrameWidthChanged(true);
        }
        // Each margin is compared on its own and raises only its own flag.
        if (originalBorderSettings.getTopMargin() != borderSettings.getTopMargin()) {
            borderSettings.setTopMarginChanged(true);
        }
        if (originalBorderSettings.getBottomMargin() != borderSettings.getBottomMargin()) {
            borderSettings.setBottomMarginChanged(true);
        }
        if (originalBorderSettings.getLeftMargin() != borderSettings.getLeftMargin()) {
            borderSettings.setLeftMarginChanged(true);
        }
        if (originalBorderSettings.getRightMargin() != borderSettings.getRightMargin()) {
            borderSettings.setRightMarginChanged(true);
        }

        // The inner horizontal, vertical and diagonal lines are checked only when at least one of
        // them is present.
        if (borderSettings.hasHorizontal() || borderSettings.hasVertical() || borderSettings.hasDiagonalDown()
                || borderSettings.hasDiagonalUp()) {
            if (originalBorderSettings.getHorizontalStyle() != borderSettings.getHorizontalStyle()) {
                borderSettings.setHorizontalStyleChanged(true);
            }
            if (borderSettings.isHorizontalColorAuto() || (originalBorderSettings.getFrameColor() != null
                    ? !originalBorderSettings.getFrameColor().equals(borderSettings.getFrameColor()) : borderSettings.getFrameColor() != null)) {
                borderSettings.setHorizontalColorChanged(true);
            }
            if (originalBorderSettings.getHorizontalWidth() != borderSettings.getHorizontalWidth()) {
                borderSettings.setHorizontalWidthChanged(true);
            }
            if (originalBorderSettings.getHorizontalSpacing() != borderSettings.getHorizontalSpacing()) {
                borderSettings.setHorizontalSpacingChanged(true);
            }
            if (updateStyle) {
                borderSettings.setHorizontalWidthChanged(true);
            }
            // The vertical line checks the same four properties as the horizontal, and updateStyle
            // forces its width flag.
            if (originalBorderSettings.getVerticalStyle() != borderSettings.getVerticalStyle()) {
                borderSettings.setVerticalStyleChanged(true);
            }
            if (borderSettings.isVerticalColorAuto() || (originalBorderSettings.getVerticalColor() != null
                    ? !originalBorderSettings.getVerticalColor().equals(borderSettings.getVerticalColor()) : borderSettings.getVerticalColor() != null)) {
                borderSettings.setVerticalColorChanged(true);
            }
            if (originalBorderSettings.getVerticalWidth() != borderSettings.getVerticalWidth()) {
                borderSettings.setVerticalWidthChanged(true);
            }
            if (originalBorderSettings.getVerticalSpacing() != borderSettings.getVerticalSpacing()) {
                borderSettings.setVerticalSpacingChanged(true);
            }
            if (updateStyle) {
                borderSettings.setVerticalWidthChanged(true);
            }
            // The two diagonals are checked the same way: type, colour, width and spacing, each
            // with its own flag.
            if (originalBorderSettings.getFirstDiagonalType() != borderSettings.getFirstDiagonalType()) {
                borderSettings.setFirstDiagonalTypeChanged(true);
            }
            if (borderSettings.isDiagonalDownColorAuto() || (originalBorderSettings.getFirstDiagonalColor() != null
                    ? !originalBorderSettings.getFirstDiagonalColor().equals(borderSettings.getFirstDiagonalColor())
                    : borderSettings.getFirstDiagonalColor() != null)) {
                borderSettings.setFirstDiagonalColorChanged(true);
            }
            if (originalBorderSettings.getFirstDiagonalWidth() != borderSettings.getFirstDiagonalWidth()) {
                borderSettings.setFirstDiagonalWidthChanged(true);
            }
            if (originalBorderSettings.getDiagonalDownSpacing() != borderSettings.getDiagonalDownSpacing()) {
                borderSettings.setDiagonalDownSpacingChanged(true);
            }
            if (updateStyle) {
                borderSettings.setFirstDiagonalWidthChanged(true);
            }
            if (originalBorderSettings.getSecondDiagonalType() != borderSettings.getSecondDiagonalType()) {
                borderSettings.setSecondDiagonalTypeChanged(true);
            }
            if (borderSettings.isDiagonalUpColorAuto() || (originalBorderSettings.getSecondDiagonalColor() != null
                    ? !originalBorderSettings.getSecondDiagonalColor().equals(borderSettings.getSecondDiagonalColor())
                    : borderSettings.getSecondDiagonalColor() != null)) {
                borderSettings.setSecondDiagonalColorChanged(true);
            }
            if (originalBorderSettings.getSecondDiagonalWidth() != borderSettings.getSecondDiagonalWidth()) {
                borderSettings.setSecondDiagonalWidthChanged(true);
            }
            if (originalBorderSettings.getDiagonalUpSpacing() != borderSettings.getDiagonalUpSpacing()) {
                borderSettings.setDiagonalUpSpacingChanged(true);
            }
            if (updateStyle) {
                borderSettings.setSecondDiagonalWidthChanged(true);
            }
        }

        // Outside list mode there is no page border or shading to compare.
        if (openMode != -1) {
            return;
        }

        // The page border setting follows the border mode rule: the change is flagged, then the
        // baseline is synced to the current value.
        if (originalPageBorder.getSetting() != pageBorder.getSetting()) {
            pageBorder.setSettingChanged(true);
        }
        originalPageBorder.setSetting(pageBorder.getSetting());
        pageBorder = getPageBorder();
        if (originalPageBorder.getArtIndex() != pageBorder.getArtIndex()) {
            pageBorder.setArtIndexChanged(true);
        }
        // Each page side compares colour null-safely, then width and style, and raises one flag
        // per property.
        if (originalPageBorder.getPageTopColor() != null
                ? !originalPageBorder.getPageTopColor().equals(pageBorder.getPageTopColor()) : pageBorder.getPageTopColor() != null) {
            pageBorder.setPageTopColorChanged(true);
        }
        if (originalPageBorder.getPageTopWidth() != pageBorder.getPageTopWidth()) {
            pageBorder.setPageTopWidthChanged(true);
        }
        if (originalPageBorder.getPageTopStyle() != pageBorder.getPageTopStyle()) {
            pageBorder.setPageTopStyleChanged(true);
        }
        if (originalPageBorder.getPageBottomColor() != null
                ? !originalPageBorder.getPageBottomColor().equals(pageBorder.getPageBottomColor()) : pageBorder.getPageBottomColor() != null) {
            pageBorder.setPageBottomColorChanged(true);
        }
        if (originalPageBorder.getPageBottomWidth() != pageBorder.getPageBottomWidth()) {
            pageBorder.setPageBottomWidthChanged(true);
        }
        if (originalPageBorder.getPageBottomStyle() != pageBorder.getPageBottomStyle()) {
            pageBorder.setPageBottomStyleChanged(true);
        }
        if (originalPageBorder.getPageLeftColor() != null
                ? !originalPageBorder.getPageLeftColor().equals(pageBorder.getPageLeftColor()) : pageBorder.getPageLeftColor() != null) {
            pageBorder.setPageLeftColorChanged(true);
        }
        if (originalPageBorder.getPageLeftWidth() != pageBorder.getPageLeftWidth()) {
            pageBorder.setPageLeftWidthChanged(true);
        }
        if (originalPageBorder.getPageLeftStyle() != pageBorder.getPageLeftStyle()) {
            pageBorder.setPageLeftStyleChanged(true);
        }
        if (originalPageBorder.getPageRightColor() != null
                ? !originalPageBorder.getPageRightColor().equals(pageBorder.getPageRightColor()) : pageBorder.getPageRightColor() != null) {
            pageBorder.setPageRightColorChanged(true);
        }
        if (originalPageBorder.getPageRightWidth() != pageBorder.getPageRightWidth()) {
            pageBorder.setPageRightWidthChanged(true);
        }
        if (originalPageBorder.getPageRightStyle() != pageBorder.getPageRightStyle()) {
            pageBorder.setPageRightStyleChanged(true);
        }
        // Page margins, margin origin, art position and apply range are compared one by one
        // against the clone.
        if (originalPageBorder.getPageTopMargin() != pageBorder.getPageTopMargin()) {
            pageBorder.setPageTopMarginChanged(true);
        }
        if (originalPageBorder.getPageBottomMargin() != pageBorder.getPageBottomMargin()) {
            pageBorder.setPageBottomMarginChanged(true);
        }
        if (originalPageBorder.getPageLeftMargin() != pageBorder.getPageLeftMargin()) {
            pageBorder.setPageLeftMarginChanged(true);
        }
        if (originalPageBorder.getPageRightMargin() != pageBorder.getPageRightMargin()) {
            pageBorder.setPageRightMarginChanged(true);
        }
        if (originalPageBorder.getMarginOrigin() != pageBorder.getMarginOrigin()) {
            pageBorder.setMarginOriginChanged(true);
        }
        if (originalPageBorder.getArtPosition() != pageBorder.getArtPosition()) {
            pageBorder.setArtPositionChanged(true);
        }
        if (originalPageBorder.getApplyRange() != pageBorder.getApplyRange()) {
            pageBorder.setApplyRangeChanged(true);
        }

        shadingSettings = getShadingSettings();
        // colorIndex holds the value read in initTabs, so a different index on the edited shading
        // counts as a change.
        if (colorIndex != shadingSettings.getColorIndex()) {
            shadingSettings.setShadingChanged(true);
        }
        // Pattern or fill colour changes raise their own flag and the general shading flag.
        if (originalPatternColor != null
                ? !originalPatternColor.equals(shadingSettings.getShadingColor()) : shadingSettings.getShadingColor() != null) {
            shadingSettings.setPatternColorChanged(true);
            shadingSettings.setShadingChanged(true);
        }
        if (originalFillColor != null
                ? !originalFillColor.equals(shadingSettings.getShadingColor()) : shadingSettings.getShadingColor() != null) {
            shadingSettings.setFillColorChanged(true);
            shadingSettings.setShadingChanged(true);
        }
        // When no pattern was read at open time, the baseline is -1, so any other pattern value
        // flags a change.
        if (originalPattern != shadingSettings.getPattern()) {
            shadingSettings.setShadingChanged(true);
        }
        // Style index and transparency are compared with the shading clone taken in initTabs.
        if (originalShadingSettings.getStyleIndex() != shadingSettings.getStyleIndex()) {
            shadingSettings.setStyleIndexChanged(true);
        }
        if (originalShadingSettings.getTransparency() != shadingSettings.getTransparency()) {
            shadingSettings.setTransparencyChanged(true);
        }
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    protected void setNextFocus(Component component) {
        tabbedPane.setNextFocusableComponent(component);
    }

    public void setAccepting(boolean accept) {
        accepting = accept;
    }

    public void setPageBorder(ChartPreviewModel pageBorder) {
        this.pageBorder = pageBorder;
    }

    public void setShadingSettings(ShapeStyle shadingStyle) {
        shadingSettings = shadingStyle;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == tabbedPane) {
            int index = tabbedPane.getSelectedIndex();
            // The narrow layout has no page border tab, so index 1 is the shading tab; it is
            // mapped to 2, the index switchTab uses for shading.
            if (narrowLayout && index == 1) {
                index = 2;
            }
            switchTab(index);
        }
    }

    public static BorderLine[] getGradientStops() {
        // Returns whatever storeStops or setGradientStops stored last, and null if neither has
        // run.
        return gradientStops;
    }

    public static void main(String[] args) {
        // Only initializes the UI constants with -1; no dialog is created.
        UIConstants.initialize(-1);
    }

    public static void setGradientStops(BorderLine[] gradientStops) {
        BorderDialog2.gradientStops = gradientStops;
    }

    public static void setGradientColor(Color gradientColor) {
        // Affects only swatches built by later calls to initTabs; existing BorderLine objects keep
        // the colour they were given.
        lineColor = gradientColor;
    }
}
