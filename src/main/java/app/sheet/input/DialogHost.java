/*
 * Runs a multi-step wizard that splits sheet text into columns or imports text, and writes the
 * result into the sheet through the handler. Each step's panel is stacked on a layered pane, and
 * showStep makes one of them visible at a time. The constructor reads positions from the handler
 * and builds the buttons and the first two panels. It then opens at the method step, or runs an
 * automatic analysis and opens at the smart-result step or the fixed-position step. Every button
 * click goes through actionPerformed, which updates the shared split settings, switches steps and
 * finally calls applySplit or applyImport. Panels after the first two are created the first time
 * they are needed, so many steps guard them with null checks.
 */
package app.sheet.input;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.datasource.dialog2.ConfirmImportDialog;
import app.props.CellAddress;
import app.sheet.paste.ClipItemFactory;
import sheet.edit.CompoundEdit;
import ui.LayoutMetrics;
import ui.layout.LayoutConstants;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLayeredPane;

/**
 * Registers itself as the listener of its own buttons, so every click reaches actionPerformed,
 * which tells buttons apart by comparing the event source with the button fields by identity.
 */
public class DialogHost extends EDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Application context that supplies the frame for message boxes and the confirm dialog, the
	 * progress bar, the busy flag, the current document and the macro recording state.
	 */
	AppContext2 host;
	
    /**
     * Shared by all instances of the dialog; at the end of the constructor it is passed to init
     * together with the dialog size, and replaced by the value init returns.
     */
    private static int openCount = 0;
    
    /**
     * 选中单元区域的第一个单元格行号
     */
    private int startRow;
    
    /**
     * 选中单元区域的第一个单元格列号
     */
    private int startCol;
    
    /**
     * 目标区域的第一个单元格行号
     */
    private int firstRow;

    /**
     * 目标区域的第一个单元格列号
     */
    private int firstCol;

    /**
     * 初始目标区域的起始行
     */
    private int prevRow;

    /**
     * 初始目标区域的起始列
     */
    private int prevCol;
    
    /**
     * Set in applySplit only when the target block is not blank and the handler reports embedded
     * objects in it; while it is true, the first-row and first-column block is cleared before the
     * text is written.
     */
    private boolean needsInsert;
    
    /**
     * True when the fixed-width method was taken from step 1, false for the delimiter method. It
     * is passed to the handler's setTrimValues, and while recording it picks the fixed-width
     * replay call over the text-format replay call.
     */
    private boolean wasAutoRun;
    
    /**
     * Copied from the settings' offset mode before loadState runs. It picks a branch in loadState,
     * turns on start-line validation at step 1, and, when selectionCount is zero, sends the finish
     * button to the import path instead of applySplit.
     */
    private boolean hasExistingData;
    /**
     * Index of the step shown now, from 0 to 8. Only showStep assigns it, and the back and next
     * handlers switch on it to decide where to go.
     */
    private int stepMode;
    /**
     * Step that was shown before the most recent showStep call. When initialized is set, the back
     * button returns here before its own switch runs.
     */
    private int previousStep;
            
    /**
     * 分列开始行
     */
    private int columnIndex;
    /**
     * Value of the handler's getImportMode. Zero anchors the source at row 0 and column 0, and
     * together with hasExistingData it routes the finish button to applyImport.
     */
    private int selectionCount;
    /**
     * Formatted cell address built at the end of loadState. Every ColumnFormatPanel receives it
     * when it is created.
     */
    private String sampleText;
    /**
     * Starts empty, and becomes the handler's source path only when hasExistingData is set. It is
     * passed to the method, preview and delimiter panels when they are built.
     */
    private String sourceName;
    /**
     * Line offsets read from the handler. Their count is the row count: applySplit reloads it
     * before writing, and applyImport uses the count plus one.
     */
    private Long[] dataValues;
    
    /**
     * Settings object shared with every panel. Its flags bracketAware, sequentialSplit and
     * delimiterSplit, plus the skip-marking state, decide which splitting call the manual and next
     * handlers run.
     */
    private TextWrapper splitSettings;
    /**
     * Stops the finish button from starting a second write while the first one is still running.
     * Each failure path in the finish branch, applySplit and applyImport resets it to false, so
     * the user can press finish again.
     */
    private boolean isFinishing;
    /**
     * Back, next and finish move between steps. showStep enables back and next at every step, and
     * each case then disables whichever one does not apply there.
     */
    private EButton prevButton;
    private EButton nextButton;
    private EButton finishButton;
    /**
     * Shown only on the smart-result step; pressing it jumps to the manual step that matches the
     * active mode flag.
     */
    private EButton manualButton;
    
    /**
     * “分隔符号(D)”选项按钮
     */
    private EButton separatorButton;
    
    /**
     * “文本类型(V)”选项按钮
     */
    private EButton textTypeButton;
    
    /**
     * “按关键字(K)”选项按钮
     */
    private EButton keywordButton;
    
    /**
     * “固定宽度(W)”选项按钮
     */
    private EButton fixedWidthButton;
    /**
     * Holds every step panel at the same bounds, so the only panel that can be seen is the one
     * showStep makes visible.
     */
    private JLayeredPane layerPane;
    
    /**
     * 智能分列结果面板
     */
    private SplitLinePreviewPanel previewPanel;
    
    /**
     * Step 5 panel, created the first time showStep(5) runs.
     */
    private DelimiterPanel separatorPanel;
    
    /**
     * Step 6 panel, created the first time showStep(6) runs.
     */
    private ColumnSplitPanel textTypePanel;
    
    /**
     * Step 7 panel, created the first time showStep(7) runs.
     */
    private KeywordSplitPanel keywordPanel;
    
    /**
     * Step 8 panel. It is created inside showStep(8), which is why the constructor can scroll and
     * refresh it right after calling showStep(8).
     */
    private SplitPositionPanel fixedWidthPanel;
    
    /**
     * 分割方法面板
     */
    private SplitMethodPanel inputPanel;
    /**
     * Step 2 panel. The next and back handlers create it only after their first showStep(2) call,
     * so showStep's null check skips it on that first call.
     */
    private SeparatorOptionsPanel separatorOptionsPanel;
    /**
     * Step 3 panel, created after showStep(3) on first use. While it is still null, applySplit
     * reads its target cell from the first range of the sheet selection instead.
     */
    ColumnFormatPanel formatPanel;    
    /**
     * Step 4 panel, created after the first showStep(4) call, in the same way as the step 2 panel.
     */
    private FixedWidthSplitPanel widthPanel;
    
    /**
     * Handler that reads positions and text from the sheet, checks target ranges and warnings, and
     * performs the final split or import writes.
     */
    private SheetDataHandler sheetModel;
    /**
     * Picks the import or split wording for titles. It sends finish to the confirm dialog, and
     * decides whether applyImport inserts columns or opens a sheet file.
     */
    private boolean isImport;
    /**
     * Set only when the constructor opens at step 0 or step 8. Only then does the back button
     * first restore previousStep.
     */
    private boolean initialized;
    
    /**
     * 创建文本分列/导入向导对话框
     */
    public DialogHost(AppContext2 context, Frame frame, boolean modal,
    		TextWrapper settings, SheetDataHandler handler, boolean importMode, int startMode) {
        super(frame, modal);
        
        this.isImport = importMode;
        this.setTitle(importMode ? "文本导入向导 --- 步骤一" : "文本分列向导 --- 步骤一");
        this.host = context;
        this.splitSettings = settings;
        // Must be read before loadState runs, because loadState branches on this flag.
        this.hasExistingData = this.splitSettings.isOffsetMode();
        this.sheetModel = handler;
        // X positions of the four option buttons. Each slot is two button widths plus one gap; for
        // example, with gap 10 and width 80 the buttons start at 10, 180, 350 and 520.
        int firstX = LayoutMetrics.gap;
        int optionY = LayoutConstants.contentTop + 3;
        int secondX = 2 * LayoutMetrics.gap + LayoutMetrics.buttonWidth * 2;
        int thirdX = 3 * LayoutMetrics.gap + LayoutMetrics.buttonWidth * 4;
        int fourthX = 4 * LayoutMetrics.gap + LayoutMetrics.buttonWidth * 6;
        this.textTypeButton = new EButton("文本类型(V)");
        this.textTypeButton.added(this, secondX, optionY);
        this.textTypeButton.addActionListener(this);
        this.textTypeButton.setSize(LayoutMetrics.buttonWidth * 2, LayoutMetrics.buttonHeight + 5);
        this.keywordButton = new EButton("按关键字(K)");
        this.keywordButton.added(this, thirdX, optionY);
        this.keywordButton.addActionListener(this);
        this.keywordButton.setSize(LayoutMetrics.buttonWidth * 2, LayoutMetrics.buttonHeight + 5);
        this.fixedWidthButton = new EButton("固定宽度(W)");
        this.fixedWidthButton.added(this, fourthX, optionY);
        this.fixedWidthButton.addActionListener(this);
        this.fixedWidthButton.setSize(LayoutMetrics.buttonWidth * 2, LayoutMetrics.buttonHeight + 5);
        // The bottom row is laid out right to left from the finish button, each button one width
        // plus margin left of the next. For example, panel width 500, width 80 and margin 5 give
        // finish 420, next 335, back 250 and cancel 165.
        int manualX = LayoutMetrics.gap * 3;
        int bottomY = LayoutConstants.panelHeight + LayoutMetrics.gap;
        int finishX = LayoutConstants.panelWidth - LayoutMetrics.buttonWidth;
        int nextX = finishX - LayoutMetrics.buttonWidth - LayoutMetrics.margin - 0;
        int prevX = nextX - LayoutMetrics.buttonWidth - LayoutMetrics.margin - 0;
        int cancelX = prevX - LayoutMetrics.buttonWidth - LayoutMetrics.margin;
        // Runs before any panel is built, because the panels below take sourceName, and sampleText
        // must exist before a format panel can be created.
        this.loadState();
        this.layerPane = new JLayeredPane();
        // The layered pane covers the whole content area, and every step panel is later added to
        // it at the same bounds.
        ELabel.add(this.panel, this.layerPane, 0, 0, LayoutConstants.panelWidth, LayoutConstants.panelHeight);
        this.separatorButton = new EButton("分隔符号(D)", 'D', this.panel, firstX,
        		optionY, LayoutMetrics.buttonWidth, this);
        this.separatorButton.addActionListener(this);
        this.separatorButton.setSize(LayoutMetrics.buttonWidth * 2, LayoutMetrics.buttonHeight + 5);
        this.textTypeButton = new EButton("文本类型(V)", 'V', this.panel, secondX,
        		optionY, LayoutMetrics.buttonWidth, this);
        this.textTypeButton.addActionListener(this);
        this.textTypeButton.setSize(LayoutMetrics.buttonWidth * 2, LayoutMetrics.buttonHeight + 5);
        this.keywordButton = new EButton("按关键字(K)", 'K', this.panel, thirdX,
        		optionY, LayoutMetrics.buttonWidth, this);
        this.keywordButton.addActionListener(this);
        this.keywordButton.setSize(LayoutMetrics.buttonWidth * 2, LayoutMetrics.buttonHeight + 5);
        this.fixedWidthButton = new EButton("固定宽度(W)", 'W', this.panel, fourthX,
        		optionY, LayoutMetrics.buttonWidth, this);
        this.fixedWidthButton.addActionListener(this);
        this.fixedWidthButton.setSize(LayoutMetrics.buttonWidth * 2, LayoutMetrics.buttonHeight + 5);
        this.cancel = new EButton("取消", this.panel, cancelX, bottomY, this);
        this.prevButton = new EButton("< 上一步(B)", 'B', this.panel, prevX, bottomY,
        		LayoutMetrics.buttonWidth, this);
        this.prevButton.addActionListener(this);
        this.nextButton = new EButton("下一步(N) >", 'N', this.panel, nextX, bottomY,
        		LayoutMetrics.buttonWidth, this);
        this.nextButton.addActionListener(this);
        this.manualButton = new EButton("手动设置(M)", 'R', this.panel, manualX, bottomY,
        		LayoutMetrics.buttonWidth + 5, this);
        this.manualButton.addActionListener(this);
        this.finishButton = new EButton("完成(F)", 'F', this.panel, finishX, bottomY, this);
        this.finishButton.addActionListener(this);
        // The method and preview panels are built right away, since several showStep cases use
        // inputPanel without a null check.
        this.inputPanel = new SplitMethodPanel(this.splitSettings, this.sourceName,
        		this);
        ELabel.add(this.layerPane, this.inputPanel, 0, 0, LayoutConstants.panelWidth,
        		LayoutConstants.panelHeight);
        this.previewPanel = new SplitLinePreviewPanel(this.splitSettings,
        		this.sourceName, this);
        ELabel.add(this.layerPane, this.previewPanel, 0, 0, LayoutConstants.panelWidth,
        		LayoutConstants.panelHeight);
        // Focus traversal order is handed to DialogFocusPolicy, which receives this dialog.
        this.setFocusTraversalPolicy(new DialogFocusPolicy(this));
        // startMode 0 opens at the method step. Any other value runs analyzeAndSplit: true shows
        // the smart result at step 0, and false falls back to the fixed-position step 8, then
        // scrolls and refreshes the panel that showStep(8) just created.
        if (startMode == 0) {
            this.showStep(1);
        } else if (this.splitSettings.analyzeAndSplit()) {
            this.showStep(0);
            this.initialized = true;
        } else {
            this.showStep(8);
            this.fixedWidthPanel.onVerticalScroll();
            this.fixedWidthPanel.refresh();
            this.initialized = true;
        }

        // Replaces the shared counter with the value init returns for this dialog's width and its
        // height plus 3.
        openCount = init(openCount, LayoutConstants.panelWidth, LayoutConstants.dialogHeight + 3);
        ClipItemFactory.prepare(context);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = null;
        // A null event is ignored.
        if (event == null) {
            return;
        }

        source = event.getSource();
        if (source == this.prevButton) {
            // For a dialog opened at step 0 or 8, back first hides the format panel, shows the
            // option buttons and restores previousStep. The switch below then runs on the restored
            // step; for example, going back from step 3 to step 5 hits the default case and does
            // nothing more.
            if (this.initialized) {
                if (this.formatPanel != null) {
                    this.formatPanel.setVisible(false);
                    this.formatPanel.setEnabled(false);
                }

                this.showOptionButtons();
                this.showStep(this.previousStep);
            }

            // Steps 0 and 1 have no earlier step. From steps 2 and 4, back returns to the method
            // step; from step 3 it returns to the delimiter or fixed-width panel that matches the
            // chosen method.
            switch (this.stepMode) {
                case 0:
                default:
                    break;
                case 1:
                    break;
                case 2:
                    this.showStep(1);
                    this.inputPanel.syncScrollToModel();
                    this.inputPanel.refresh();
                    break;
                case 3:
                    // Method 0 leads to the delimiter options at step 2; any other value leads to
                    // the fixed-width panel at step 4.
                    if (this.inputPanel.getSplitMethod() == 0) {
                        this.showStep(2);
                        if (this.separatorOptionsPanel == null) {
                            this.separatorOptionsPanel = new SeparatorOptionsPanel(this.splitSettings, this);
                            ELabel.add(this.layerPane, this.separatorOptionsPanel, 0, 0,
                            		LayoutConstants.panelWidth, LayoutConstants.panelHeight);
                        }

                        this.separatorOptionsPanel.applyVerticalScroll();
                        // Columns are recomputed after the scroll is applied and before the
                        // refresh, so the redrawn preview uses the current settings.
                        this.splitSettings.computeColumns();
                        this.separatorOptionsPanel.refresh();
                    } else {
                        // Skip marking is held true while the fixed-width panel syncs its scroll
                        // and the settings lay out again, then cleared.
                        this.splitSettings.setSkipMarking(true);
                        this.showStep(4);
                        if (this.widthPanel == null) {
                            this.widthPanel = new FixedWidthSplitPanel(this.splitSettings);
                            ELabel.add(this.layerPane, this.widthPanel, 0, 0,
                            		LayoutConstants.panelWidth, LayoutConstants.panelHeight);
                        }

                        this.widthPanel.syncScrollToModel();
                        this.splitSettings.relayout();
                        this.widthPanel.refreshScroll();
                        this.splitSettings.setSkipMarking(false);
                    }
                    break;
                case 4:
                    this.showStep(1);
                    this.inputPanel.syncScrollToModel();
                    this.inputPanel.refresh();
            }
        } else if (source == this.nextButton) {
            // Step 0 leads to the format step and repeats the split for each mode flag that is
            // set. The option buttons leave at most one of these flags true, and after the
            // fixed-width button none is set, so no split is repeated in that case.
            switch (this.stepMode) {
                case 0:
                    this.showStep(3);
                    this.setTitle("文本分列向导 2 步骤之 2");
                    if (this.formatPanel == null) {
                        // The flag passed to the panel is the same condition the finish button
                        // uses to send the flow to applyImport.
                        this.formatPanel = new ColumnFormatPanel(this.splitSettings,
                        		this.sampleText, this.hasExistingData
                        		&& this.selectionCount == 0, this);
                        ELabel.add(this.layerPane, this.formatPanel, 0, 0,
                        		LayoutConstants.panelWidth, LayoutConstants.panelHeight);
                    }

                    if (this.splitSettings.bracketAware) {
                        this.formatPanel.applyVerticalScroll();
                        this.splitSettings.computeColumns();
                        this.formatPanel.rebuildColumns();
                    }

                    if (this.splitSettings.sequentialSplit) {
                        this.formatPanel.applyVerticalScroll();
                        this.splitSettings.splitByCharClass(this.splitSettings.isNumberBreakEnabled(),
                        		this.splitSettings.isSymbolBreakEnabled(),
                        		this.splitSettings.isPunctBreakEnabled());
                        this.formatPanel.rebuildColumns();
                    }

                    if (this.splitSettings.delimiterSplit) {
                        this.formatPanel.applyVerticalScroll();
                        this.splitSettings.splitByDelimiters(this.splitSettings.getSeparators(),
                        		this.splitSettings.isWordBreakEnabled(),
                        		this.splitSettings.isAsciiBreakEnabled());
                        this.formatPanel.rebuildColumns();
                    }
                    break;
                case 1:
                    // Start-line validation runs only when hasExistingData is set. If autoCheck or
                    // validateColumns fails, the dialog stays on step 1.
                    if (this.hasExistingData) {
                        boolean passed = super.autoCheck(this.inputPanel);
                        if (!passed || !this.validateColumns()) {
                            return;
                        }
                    }

                    if (this.inputPanel.getSplitMethod() == 0) {
                        this.showStep(2);
                        if (this.separatorOptionsPanel == null) {
                            this.separatorOptionsPanel = new SeparatorOptionsPanel(this.splitSettings, this);
                            ELabel.add(this.layerPane, this.separatorOptionsPanel, 0, 0,
                            		LayoutConstants.panelWidth, LayoutConstants.panelHeight);
                        }

                        // Delimiter path: the options panel scrolls and refreshes, the help for
                        // next is shown, and then columns are computed. wasAutoRun is cleared to
                        // mark the delimiter choice.
                        this.separatorOptionsPanel.applyVerticalScroll();
                        this.separatorOptionsPanel.refresh();
                        this.showHelp(this.nextButton, null);
                        this.splitSettings.computeColumns();
                        this.wasAutoRun = false;
                    } else {
                        this.showStep(4);
                        if (this.widthPanel == null) {
                            this.widthPanel = new FixedWidthSplitPanel(this.splitSettings);
                            ELabel.add(this.layerPane, this.widthPanel, 0, 0,
                            		LayoutConstants.panelWidth, LayoutConstants.panelHeight);
                        }

                        // Fixed-width path: monospaced layout is switched on before the panel
                        // syncs and lays out, and wasAutoRun is set.
                        this.splitSettings.setMonospaced(true);
                        this.widthPanel.syncScrollToModel();
                        this.splitSettings.relayout();
                        this.widthPanel.refreshScroll();
                        this.showHelp(this.nextButton, null);
                        this.wasAutoRun = true;
                    }
                    break;
                case 2:
                    this.showStep(3);
                    if (this.formatPanel == null) {
                        this.formatPanel = new ColumnFormatPanel(this.splitSettings,
                        		this.sampleText, this.hasExistingData
                        		&& this.selectionCount == 0, this);
                        ELabel.add(this.layerPane, this.formatPanel, 0, 0,
                        		LayoutConstants.panelWidth, LayoutConstants.panelHeight);
                    }

                    this.formatPanel.applyVerticalScroll();
                    this.splitSettings.computeColumns();
                    this.formatPanel.rebuildColumns();
                    break;
                // Next is disabled at step 3, where finish is the default button, so nothing is
                // done here.
                case 3:
                	break;
                // From the fixed-width panel, the format step is reached with skip marking held
                // true during the relayout, then cleared.
                case 4:
                    this.splitSettings.setSkipMarking(true);
                    this.showStep(3);
                    if (this.formatPanel == null) {
                        this.formatPanel = new ColumnFormatPanel(this.splitSettings,
                        		this.sampleText, this.hasExistingData
                        		&& this.selectionCount == 0, this);
                        ELabel.add(this.layerPane, this.formatPanel, 0, 0,
                        		LayoutConstants.panelWidth, LayoutConstants.panelHeight);
                    }

                    this.formatPanel.applyVerticalScroll();
                    this.splitSettings.relayout();
                    this.formatPanel.rebuildColumns();
                    this.splitSettings.setSkipMarking(false);
                    break;
                // Steps 5 to 8 each lead to the format step and rerun their own split before
                // rebuilding columns: step 5 computes columns, step 6 splits by character class,
                // step 7 splits by delimiters, and step 8 lays out again.
                case 5:
                    this.showStep(3);
                    this.setTitle("文本分列向导 2 步骤之 2");
                    if (this.formatPanel == null) {
                        this.formatPanel = new ColumnFormatPanel(this.splitSettings,
                        		this.sampleText, this.hasExistingData
                        		&& this.selectionCount == 0, this);
                        ELabel.add(this.layerPane, this.formatPanel, 0, 0,
                        		LayoutConstants.panelWidth, LayoutConstants.panelHeight);
                    }

                    this.formatPanel.applyVerticalScroll();
                    this.splitSettings.computeColumns();
                    this.formatPanel.rebuildColumns();
                    break;
                case 6:
                    this.showStep(3);
                    this.setTitle("文本分列向导 2 步骤之 2");
                    if (this.formatPanel == null) {
                        this.formatPanel = new ColumnFormatPanel(this.splitSettings,
                        		this.sampleText, this.hasExistingData
                        		&& this.selectionCount == 0, this);
                        ELabel.add(this.layerPane, this.formatPanel, 0, 0,
                        		LayoutConstants.panelWidth, LayoutConstants.panelHeight);
                    }

                    this.formatPanel.applyVerticalScroll();
                    this.splitSettings.splitByCharClass(this.splitSettings.isNumberBreakEnabled(),
                    		this.splitSettings.isSymbolBreakEnabled(),
                    		this.splitSettings.isPunctBreakEnabled());
                    this.formatPanel.rebuildColumns();
                    break;
                case 7:
                    this.showStep(3);
                    this.setTitle("文本分列向导 2 步骤之 2");
                    if (this.formatPanel == null) {
                        this.formatPanel = new ColumnFormatPanel(this.splitSettings,
                        		this.sampleText, this.hasExistingData
                        		&& this.selectionCount == 0, this);
                        ELabel.add(this.layerPane, this.formatPanel, 0, 0,
                        		LayoutConstants.panelWidth, LayoutConstants.panelHeight);
                    }

                    this.formatPanel.applyVerticalScroll();
                    this.splitSettings.splitByDelimiters(this.splitSettings.getSeparators(),
                    		this.splitSettings.isWordBreakEnabled(),
                    		this.splitSettings.isAsciiBreakEnabled());
                    this.formatPanel.rebuildColumns();
                    break;
                case 8:
                    this.showStep(3);
                    this.setTitle("文本分列向导 2 步骤之 2");
                    if (this.formatPanel == null) {
                        this.formatPanel = new ColumnFormatPanel(this.splitSettings,
                        		this.sampleText, this.hasExistingData
                        		&& this.selectionCount == 0, this);
                        ELabel.add(this.layerPane, this.formatPanel, 0, 0,
                        		LayoutConstants.panelWidth, LayoutConstants.panelHeight);
                    }

                    this.formatPanel.applyVerticalScroll();
                    this.splitSettings.relayout();
                    this.formatPanel.rebuildColumns();
                    break;
                default:
                    break;
            }
        } else if (source == this.manualButton) {
            if (this.splitSettings.bracketAware) {
                this.showStep(5);
            }

            if (this.splitSettings.sequentialSplit) {
                this.showStep(6);
            }

            if (this.splitSettings.delimiterSplit) {
                this.showStep(7);
            }

            if (this.splitSettings.isSkipMarking()) {
                this.showStep(8);
            }
        } else if (source == this.textTypeButton) {
            this.splitSettings.sequentialSplit = true;
            this.splitSettings.setSkipMarking(false);
            this.splitSettings.bracketAware = false;
            this.splitSettings.delimiterSplit = false;
            this.showStep(6);
            this.textTypePanel.scrollGridToRow();
            this.splitSettings.splitByCharClass(this.splitSettings.isNumberBreakEnabled(),
            		this.splitSettings.isSymbolBreakEnabled(),
            		this.splitSettings.isPunctBreakEnabled());
            this.textTypePanel.updateScrollState();
        } else if (source == this.separatorButton) {
            this.splitSettings.sequentialSplit = false;
            this.splitSettings.setSkipMarking(false);
            this.splitSettings.bracketAware = true;
            this.splitSettings.delimiterSplit = false;
            this.showStep(5);
            this.separatorPanel.onVerticalScroll();
            this.splitSettings.computeColumns();
            this.separatorPanel.refresh();
        } else if (source == this.keywordButton) {
            this.splitSettings.sequentialSplit = false;
            this.splitSettings.setSkipMarking(false);
            this.splitSettings.bracketAware = false;
            this.splitSettings.delimiterSplit = true;
            this.showStep(7);
            this.keywordPanel.updatePageFromScroll();
            this.splitSettings.splitByDelimiters(this.splitSettings.getSeparators(),
            		this.splitSettings.isWordBreakEnabled(),
            		this.splitSettings.isAsciiBreakEnabled());
            this.keywordPanel.refreshPreview();
        } else if (source == this.fixedWidthButton) {
            // Skip marking is true only around the relayout, so once this handler ends, none of
            // the mode flags or the skip-marking state is set.
            this.splitSettings.sequentialSplit = false;
            this.splitSettings.setSkipMarking(true);
            this.splitSettings.bracketAware = false;
            this.splitSettings.delimiterSplit = false;
            this.showStep(8);
            this.fixedWidthPanel.onVerticalScroll();
            this.splitSettings.relayout();
            this.fixedWidthPanel.refresh();
            this.splitSettings.setSkipMarking(false);
        } else if (source == this.finishButton) {
            // The split method comes from the method panel's choice, whatever step is shown now.
            boolean byDelimiter = this.inputPanel.getSplitMethod() == 0;
            this.close();
            if (this.stepMode == 1 && this.hasExistingData) {
                boolean passed = super.autoCheck(this.inputPanel);
                if (!passed || !this.validateColumns()) {
                    return;
                }
            }

            // Ignores finish while an earlier finish is still being applied.
            if (this.isFinishing) {
                return;
            }

            this.isFinishing = true;
            // With existing data and no selection, the flow goes to the import path. In import
            // mode this dialog is disposed and a ConfirmImportDialog takes over; otherwise
            // applyImport runs at once.
            if (this.hasExistingData && this.selectionCount == 0) {
                if (this.isImport) {
                    this.close();
                    this.dispose();
                    new ConfirmImportDialog(this.host.getFrame(), true, this, byDelimiter).show();
                    return;
                }
                if (!this.applyImport(byDelimiter)) {
                    this.isFinishing = false;
                    return;
                }
            } else {
                // When a target address was typed, the handler checks it against the source start
                // cell and read column. If the check passes, the first row and column are taken
                // from the handler.
                if (this.formatPanel != null && this.formatPanel.getTargetText().length() != 0) {
                    if (!this.sheetModel.checkCellNotInRange(
                    		(CellAddress) this.formatPanel.getTargetRange().getCellAddress(),
                    		this.startRow, this.startCol, this.sheetModel.readCol)) {
                        this.isFinishing = false;
                        return;
                    }

                    this.firstRow = this.sheetModel.findFirstRow();
                    this.firstCol = this.sheetModel.getTargetCol();
                }

                // At step 1, the fixed-width choice is stored in wasAutoRun before writing.
                if (this.stepMode == 1) {
                    this.wasAutoRun = !byDelimiter;
                }

                if (!this.applySplit(byDelimiter)) {
                    this.isFinishing = false;
                    return;
                }
            }
        }
    }

    /**
     * 初始化选中区域和目标区域的位置
     */
    private void loadState() {
        this.sourceName = "";
        // A selection count of zero anchors the source at row 0, column 0; otherwise the handler's
        // first row and column are used.
        this.selectionCount = this.sheetModel.getImportMode();
        if (this.selectionCount == 0) {
            this.startRow = 0;
            this.startCol = 0;
        } else {
            this.startRow = this.sheetModel.findFirstRow();
            this.startCol = this.sheetModel.findFirstColumn();
        }
        
        if (this.hasExistingData) {
            if (this.selectionCount == 0) {
                this.firstRow = 0;
                this.firstCol = 0;
            } else {
                this.firstRow = this.sheetModel.getTargetRow();
                this.firstCol = this.sheetModel.getTargetCol();
            }

            this.prevRow = -1;
            this.prevCol = -1;
            this.columnIndex = 0;
            this.sourceName = this.sheetModel.getSourcePath();
        } else {
            this.firstRow = this.startRow;
            this.firstCol = this.startCol;
            this.prevRow = this.firstRow;
            this.prevCol = this.firstCol;
            this.columnIndex = this.startRow;
            this.splitSettings.setStartLine(this.columnIndex + 1);
        }
        
        // The sample address is the target start when data exists; otherwise it is the handler's
        // target row with its end column.
        this.dataValues = this.sheetModel.getLineOffsets();
        int row = 0;
        int col = 0;
        if (this.hasExistingData) {
            row = this.firstRow;
            col = this.firstCol;
        } else {
            row = this.sheetModel.getTargetRow();
            col = this.sheetModel.getEndCol();
        }

        this.sampleText = this.sheetModel.formatCellAddress(row, col);
    }

    /**
     * 校验分列开始行是否有效
     */
    private boolean validateColumns() {
        this.columnIndex = this.splitSettings.getStartLine();
        if (this.inputPanel.startRowSpinner != null
        		&& this.inputPanel.startRowSpinner.getValue(true) <= 0.0
        		|| this.columnIndex > this.splitSettings.getLineOffsets().length) {
            if (this.inputPanel.startRowSpinner != null) {
                this.inputPanel.startRowSpinner.getEditor().requestFocusInWindow();
            }

            // Focus goes back to the spinner editor, and the message receives the range text built
            // from 1 and the offset count, for example "1 和 10".
            MessageBox.showMessage(this.host.getFrame(), "w10327", "1".concat(" 和 ")
            		+ this.splitSettings.getLineOffsets().length, "");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 设置第<code>step</code>步的页面。
     *
     * @param step 步骤索引
     */
    private void showStep(int step) {
        // Enter defaults to next, and step 3 switches it to finish. Back and next are re-enabled
        // here, and each case disables whatever does not apply to it.
        this.ok = this.nextButton;
        // The old step must be stored before stepMode is overwritten, otherwise back could not
        // return to it.
        this.previousStep = this.stepMode;
        this.stepMode = step;
        this.prevButton.setEnabled(true);
        this.nextButton.setEnabled(true);
        switch (step) {
            // The smart-result step hides the option buttons and cancel, disables back, and moves
            // focus to the manual button.
            case 0:
            	/* 智能分列结果 */
                this.hideOptionButtons();
                if (this.inputPanel != null) {
                    this.inputPanel.setVisible(false);
                    this.inputPanel.setEnabled(false);
                }

                if (this.previewPanel != null) {
                    this.previewPanel.setVisible(true);
                    this.previewPanel.setEnabled(true);
                    this.previewPanel.onVerticalScroll();
                    this.previewPanel.refresh();
                    this.manualButton.setVisible(true);
                    this.manualButton.setEnabled(true);
                    this.manualButton.requestFocus();
                }

                this.setTitle("智能分列结果");
                this.cancel.setVisible(false);
                this.prevButton.setEnabled(false);
                break;
            // The method step hides every other panel that may already exist and disables back.
            case 1:
            	/* 分割方法面板 */
                this.hideOptionButtons();
                this.manualButton.setVisible(false);
                this.manualButton.setEnabled(false);
                this.setTitle(this.isImport ? "文本导入向导 --- 步骤一"
                		: "文本分列向导 --- 步骤一");
                this.prevButton.setEnabled(false);
                this.inputPanel.setVisible(true);
                this.inputPanel.setEnabled(true);
                if (this.previewPanel != null) {
                    this.previewPanel.setVisible(false);
                    this.previewPanel.setEnabled(false);
                }

                if (this.separatorOptionsPanel != null) {
                    this.separatorOptionsPanel.setVisible(false);
                    this.separatorOptionsPanel.setEnabled(false);
                }

                if (this.formatPanel != null) {
                    this.formatPanel.setVisible(false);
                    this.formatPanel.setEnabled(false);
                }

                if (this.widthPanel != null) {
                    this.widthPanel.setVisible(false);
                    this.widthPanel.setEnabled(false);
                }
                break;
            case 2:
                this.hideOptionButtons();
                this.setTitle(this.isImport ? "文本导入向导 --- 步骤二（分隔符号）"
                		: "文本分列向导 --- 步骤二（分隔符号）");
                this.inputPanel.setVisible(false);
                this.inputPanel.setEnabled(false);
                if (this.separatorOptionsPanel != null) {
                    this.separatorOptionsPanel.setVisible(true);
                    this.separatorOptionsPanel.setEnabled(true);
                }

                if (this.formatPanel != null) {
                    this.formatPanel.setVisible(false);
                    this.formatPanel.setEnabled(false);
                }

                if (this.widthPanel != null) {
                    this.widthPanel.setVisible(false);
                    this.widthPanel.setEnabled(false);
                }
                break;
            // The format step hides every other panel, disables next, and registers finish and
            // cancel as the dialog's buttons.
            case 3:
            	// 列格式面板
                this.hideOptionButtons();
                this.setTitle(this.isImport ? "文本导入向导 --- 步骤三" : "文本分列向导 --- 步骤三");
                this.ok = this.finishButton;
                this.nextButton.setEnabled(false);
                this.inputPanel.setVisible(false);
                this.inputPanel.setEnabled(false);
                if (this.separatorOptionsPanel != null) {
                    this.separatorOptionsPanel.setVisible(false);
                    this.separatorOptionsPanel.setEnabled(false);
                }

                if (this.formatPanel != null) {
                    this.formatPanel.setVisible(true);
                    this.formatPanel.setEnabled(true);
                }

                if (this.widthPanel != null) {
                    this.widthPanel.setVisible(false);
                    this.widthPanel.setEnabled(false);
                }

                if (this.separatorPanel != null) {
                    this.separatorPanel.setVisible(false);
                    this.separatorPanel.setEnabled(false);
                }

                if (this.previewPanel != null) {
                    this.previewPanel.setVisible(false);
                    this.previewPanel.setEnabled(false);
                }

                if (this.textTypePanel != null) {
                    this.textTypePanel.setVisible(false);
                    this.textTypePanel.setEnabled(false);
                }

                if (this.fixedWidthPanel != null) {
                    this.fixedWidthPanel.setVisible(false);
                    this.fixedWidthPanel.setEnabled(false);
                }

                if (this.keywordPanel != null) {
                    this.keywordPanel.setVisible(false);
                    this.keywordPanel.setEnabled(false);
                }

                this.manualButton.setVisible(false);
                this.manualButton.setEnabled(true);
                this.setButton(this.ok, this.cancel);
                break;
            case 4:
            	//固定宽度面板
                this.hideOptionButtons();
                this.setTitle(this.isImport ? "文本导入向导 --- 步骤二（固定宽度）"
                		: "文本分列向导 --- 步骤二（固定宽度）");
                this.inputPanel.setVisible(false);
                this.inputPanel.setEnabled(false);
                if (this.separatorOptionsPanel != null) {
                    this.separatorOptionsPanel.setVisible(false);
                    this.separatorOptionsPanel.setEnabled(false);
                }

                if (this.formatPanel != null) {
                    this.formatPanel.setVisible(false);
                    this.formatPanel.setEnabled(false);
                }

                if (this.widthPanel != null) {
                    this.widthPanel.setVisible(true);
                    this.widthPanel.setEnabled(true);
                }
                break;
            // Steps 5 to 8 keep the option buttons visible and disable back. Each one creates its
            // panel on first entry, adds it to the layered pane, and shows it.
            case 5:
            	// 分隔符号
                this.setTitle(this.isImport ? "文本导入向导 --- 步骤一" : "文本分列向导 --- 步骤一");
                this.previewPanel.setVisible(false);
                this.previewPanel.setEnabled(false);
                this.manualButton.setVisible(false);
                this.manualButton.setEnabled(false);
                if (this.inputPanel != null) {
                    this.inputPanel.setVisible(false);
                    this.inputPanel.setEnabled(false);
                }

                if (this.previewPanel != null) {
                    this.previewPanel.setVisible(false);
                    this.previewPanel.setEnabled(false);
                }

                if (this.keywordPanel != null) {
                    this.keywordPanel.setVisible(false);
                    this.keywordPanel.setEnabled(false);
                }

                if (this.fixedWidthPanel != null) {
                    this.fixedWidthPanel.setVisible(false);
                    this.fixedWidthPanel.setEnabled(false);
                }

                if (this.textTypePanel != null) {
                    this.textTypePanel.setVisible(false);
                    this.textTypePanel.setEnabled(false);
                }

                if (this.separatorPanel == null) {
                    this.separatorPanel = new DelimiterPanel(this.splitSettings,
                    		this.sourceName, this);
                    ELabel.add(this.layerPane, this.separatorPanel, 0, 0,
                    		LayoutConstants.panelWidth, LayoutConstants.panelHeight);
                    this.prevButton.setEnabled(false);
                }

                this.separatorPanel.setVisible(true);
                this.separatorPanel.setEnabled(true);
                this.separatorPanel.onVerticalScroll();
                // Columns are computed after the scroll is applied; the caller refreshes the
                // delimiter panel itself.
                this.splitSettings.computeColumns();
                this.prevButton.setEnabled(false);
                this.showOptionButtons();
                this.separatorButton.requestFocus();
                break;
            case 6:
            	// 文本类型
                this.setTitle(this.isImport ? "文本导入向导 --- 步骤一" : "文本分列向导 --- 步骤一");
                this.showOptionButtons();
                this.manualButton.setVisible(false);
                this.manualButton.setEnabled(false);
                if (this.inputPanel != null) {
                    this.inputPanel.setVisible(false);
                    this.inputPanel.setEnabled(false);
                }

                if (this.previewPanel != null) {
                    this.previewPanel.setVisible(false);
                    this.previewPanel.setEnabled(false);
                }

                if (this.separatorPanel != null) {
                    this.separatorPanel.setVisible(false);
                    this.separatorPanel.setEnabled(false);
                }

                if (this.keywordPanel != null) {
                    this.keywordPanel.setVisible(false);
                    this.keywordPanel.setEnabled(false);
                }

                if (this.fixedWidthPanel != null) {
                    this.fixedWidthPanel.setVisible(false);
                    this.fixedWidthPanel.setEnabled(false);
                }

                if (this.textTypePanel == null) {
                	this.textTypePanel = new ColumnSplitPanel(this.splitSettings,
                    		null, this);
                    ELabel.add(this.layerPane, this.textTypePanel, 0, 0,
                    		LayoutConstants.panelWidth, LayoutConstants.panelHeight);
                }

                this.textTypePanel.setVisible(true);
                this.textTypePanel.setEnabled(true);
                // Text-type entry scrolls the grid, splits by character class and updates the
                // scroll state here, so the text-type button handler repeats the same sequence.
                this.textTypePanel.scrollGridToRow();
                this.splitSettings.splitByCharClass(this.splitSettings.isNumberBreakEnabled(),
                		this.splitSettings.isSymbolBreakEnabled(),
                		this.splitSettings.isPunctBreakEnabled());
                this.textTypePanel.updateScrollState();
                this.textTypeButton.requestFocus();
                this.prevButton.setEnabled(false);
                break;
            case 7:
            	//关键字
                this.setTitle(this.isImport ? "文本导入向导 --- 步骤一" : "文本分列向导 --- 步骤一");
                this.showOptionButtons();
                this.manualButton.setVisible(false);
                this.manualButton.setEnabled(false);
                if (this.inputPanel != null) {
                    this.inputPanel.setVisible(false);
                    this.inputPanel.setEnabled(false);
                }

                if (this.previewPanel != null) {
                    this.previewPanel.setVisible(false);
                    this.previewPanel.setEnabled(false);
                }

                if (this.textTypePanel != null) {
                    this.textTypePanel.setVisible(false);
                    this.textTypePanel.setEnabled(false);
                }

                if (this.separatorPanel != null) {
                    this.separatorPanel.setVisible(false);
                    this.separatorPanel.setEnabled(false);
                }

                if (this.fixedWidthPanel != null) {
                    this.fixedWidthPanel.setVisible(false);
                    this.fixedWidthPanel.setEnabled(false);
                }

                if (this.keywordPanel == null) {
                	this.keywordPanel = new KeywordSplitPanel(this.splitSettings,
                    		null, this);
                    ELabel.add(this.layerPane, this.keywordPanel, 0, 0,
                    		LayoutConstants.panelWidth, LayoutConstants.panelHeight);
                }

                this.keywordPanel.setVisible(true);
                this.keywordPanel.setEnabled(true);
                // Keyword entry updates the page and splits by delimiters here before refreshing
                // the preview.
                this.keywordPanel.updatePageFromScroll();
                this.splitSettings.splitByDelimiters(this.splitSettings.getSeparators(),
                		this.splitSettings.isWordBreakEnabled(),
                		this.splitSettings.isAsciiBreakEnabled());
                this.keywordPanel.refreshPreview();
                this.keywordButton.requestFocus();
                this.prevButton.setEnabled(false);
                break;
            // Unlike steps 5 to 7, this step computes no split; its callers run the relayout and
            // refresh themselves.
            case 8:
            	//固定宽度
                this.setTitle(this.isImport ? "文本导入向导 --- 步骤一" : "文本分列向导 --- 步骤一");
                this.showOptionButtons();
                this.manualButton.setVisible(false);
                this.manualButton.setEnabled(false);
                if (this.inputPanel != null) {
                    this.inputPanel.setVisible(false);
                    this.inputPanel.setEnabled(false);
                }

                if (this.previewPanel != null) {
                    this.previewPanel.setVisible(false);
                    this.previewPanel.setEnabled(false);
                }

                if (this.separatorPanel != null) {
                    this.separatorPanel.setVisible(false);
                    this.separatorPanel.setEnabled(false);
                }

                if (this.textTypePanel != null) {
                    this.textTypePanel.setVisible(false);
                    this.textTypePanel.setEnabled(false);
                }

                if (this.keywordPanel != null) {
                    this.keywordPanel.setVisible(false);
                    this.keywordPanel.setEnabled(false);
                }

                if (this.fixedWidthPanel == null) {
                	this.fixedWidthPanel = new SplitPositionPanel(this.splitSettings,
                    		null, this);
                    ELabel.add(this.layerPane, this.fixedWidthPanel, 0, 0,
                    		LayoutConstants.panelWidth, LayoutConstants.panelHeight);
                }

                this.fixedWidthPanel.setVisible(true);
                this.fixedWidthPanel.setEnabled(true);
                this.fixedWidthPanel.onVerticalScroll();
                this.prevButton.setEnabled(false);
                this.fixedWidthButton.requestFocus();
        }

    }

    /**
     * Hides and disables all four option buttons; showOptionButtons below undoes this.
     */
    private void hideOptionButtons() {
        this.separatorButton.setVisible(false);
        this.separatorButton.setEnabled(false);
        this.textTypeButton.setVisible(false);
        this.textTypeButton.setEnabled(false);
        this.keywordButton.setVisible(false);
        this.keywordButton.setEnabled(false);
        this.fixedWidthButton.setVisible(false);
        this.fixedWidthButton.setEnabled(false);
    }

    private void showOptionButtons() {
        this.separatorButton.setVisible(true);
        this.separatorButton.setEnabled(true);
        this.textTypeButton.setVisible(true);
        this.textTypeButton.setEnabled(true);
        this.keywordButton.setVisible(true);
        this.keywordButton.setEnabled(true);
        this.fixedWidthButton.setVisible(true);
        this.fixedWidthButton.setEnabled(true);
    }

    /**
     * 校验目标区域并将分列结果写入工作表
     */
    private boolean applySplit(boolean byDelimiter) {
        // When the handler asks for a refresh, the flag is cleared first. The settings then reload
        // the full text and line offsets, and the source start cell is read again.
        if (this.sheetModel.forceRefresh) {
            this.sheetModel.forceRefresh = false;
            this.splitSettings.setText(this.sheetModel.getFullText());
            this.splitSettings.setLineOffsets(this.sheetModel.getLineOffsets());
            this.startRow = this.sheetModel.findFirstRow();
            this.startCol = this.sheetModel.findFirstColumn();
        }

        // Text and cell values are buffered from the handler's read position, so the line offsets
        // fetched next give the row count.
        this.sheetModel.loadTextBuffer(this.sheetModel.readRow,
        		this.sheetModel.readCol, this.sheetModel.readSheet);
        this.sheetModel.loadCellValues(this.sheetModel.readRow,
        		this.sheetModel.readCol, this.sheetModel.readSheet);
        this.dataValues = this.sheetModel.getLineOffsets();
        int rowCount = this.dataValues.length;  //总行数
        // At step 1, the method choice sets wasAutoRun, and the fixed-width choice also marks
        // common spaces.
        if (this.stepMode == 1) {
            this.wasAutoRun = !byDelimiter;
            if (!byDelimiter) {
                this.splitSettings.markCommonSpaces();
            }
        }

        int columnCount = 0;
        //各列的类型
        int[] columnTypes = this.splitSettings.getColumnStarts();
        if (columnTypes == null) {
            this.splitSettings.computeColumns();
            columnTypes = this.splitSettings.getColumnStarts();
        }

        int typeCount = columnTypes.length;

        for (int i = 0; i < typeCount; ++i) {
            if (columnTypes[i] != 3) {
                ++columnCount;
            }
        }
        
        int lastRow = this.firstRow + rowCount - 1; // 最后一行的行索引
        if (this.hasExistingData) {
            lastRow -= this.splitSettings.getStartLine() + 1;
        }

        // With n columns the block ends n-1 columns to the right; a count of zero gives firstCol -
        // 1.
        int lastCol = columnCount == 1 ? this.firstCol : this.firstCol + columnCount - 1;
        int oldRow = this.prevRow;
        int oldCol = this.prevCol;
        int checkRow;
        int checkCol;
        // If the target is still where loadState put it, the blank check starts one column to the
        // right, because the first target column is the source column itself. For example, a
        // source at column 2 is checked from column 3.
        if (oldRow == this.firstRow && oldCol == this.firstCol) {
            checkRow = this.firstRow;
            checkCol = this.firstCol + 1;
        } else {
            checkRow = this.firstRow;
            checkCol = this.firstCol;
        }

        // The write target comes from the handler, or from the first range of the active sheet's
        // selection when no format panel exists.
        int targetRow = this.sheetModel.getTargetRow();
        int targetCol = this.sheetModel.getTargetCol();
        if (this.formatPanel == null) {
            CellRange range = (CellRange) this.sheetModel.getContext().getActiveSheet().getSelectionList().elementAt(0);
            targetRow = range.getStartRow();
            targetCol = range.getStartColumn();
        }

        // Edit permission is checked over the whole block; zero columns checks a single column.
        if (!this.sheetModel.canEditRange(targetRow, targetCol, targetRow + rowCount - 1,
        		columnCount == 0 ? targetCol : targetCol + columnCount - 1)) {
            if (this.formatPanel != null) {
                this.formatPanel.focusTargetEditor();
            }

            this.isFinishing = false;
            return false;
        }

        // 超出工作表最大行列时，经用户确认后截断
        if (lastRow > 1048575 || lastCol > 16383) {
            if (!this.sheetModel.isWarningAccepted("w20060")) {
                if (this.formatPanel != null) {
                    this.formatPanel.focusTargetEditor();
                }

                this.isFinishing = false;
                return false;
            }

            if (lastRow > 1048575) {
                rowCount += 1048575 - lastRow;
            }

            if (lastCol > 16383) {
                columnCount += 16383 - lastCol;
            }
        }

        // A target that is not blank needs confirmation. Which warning appears depends on whether
        // embedded objects are found, and only the embedded-object case marks the range for
        // clearing.
        if (!this.sheetModel.isBlankRegion(targetRow, checkCol, targetRow + rowCount - 1, lastCol)) {
            this.needsInsert = this.sheetModel.hasEmbeddedObjects(checkRow, checkCol, lastRow, lastCol);
            if (this.needsInsert) {
                if (!this.sheetModel.isWarningAccepted("w20506")) {
                    if (this.formatPanel != null) {
                        this.formatPanel.focusTargetEditor();
                    }

                    this.isFinishing = false;
                    return false;
                }
            } else if (!this.sheetModel.isWarningAccepted("w20009")) {
                if (this.formatPanel != null) {
                    this.formatPanel.focusTargetEditor();
                }

                this.isFinishing = false;
                return false;
            }
        }

        if (this.needsInsert) {
            this.sheetModel.clearCellRange(this.firstRow, this.firstCol, this.firstRow + rowCount - 1, this.firstCol + columnCount - 1);
        }
        // With existing data the write goes to the first row and column, with a progress bar and a
        // low-priority refresh thread that receives the counts. Otherwise it goes to the target
        // cell with no progress or refresh.
        if (this.hasExistingData) {
        	//显示进度条
            this.host.progress.start(0, 100, Color.blue, Color.lightGray, "", false, "");
            this.host.setBusy(true);
            this.host.progress.setValue(10);
            if (this.formatPanel != null) {
                this.sheetModel.setDecimalSeparator(this.formatPanel.getDecimalSeparator());
                this.sheetModel.setThousandsSeparator(this.formatPanel.getThousandsSeparator());
            }
            this.sheetModel.setTrimValues(this.wasAutoRun);
            this.sheetModel.setSeparatorChar(this.splitSettings.getSeparatorChar());
            this.sheetModel.splitTextColumns(byDelimiter, rowCount, columnCount, columnTypes, this.firstRow, this.firstCol, this.splitSettings.getBreakMarks(), this.hasExistingData ? this.splitSettings.getStartLine() : 0, this.splitSettings.isOffsetMode(), this.splitSettings.getFlags(), this.splitSettings.getSeparatorMode(), this.splitSettings);
            RefreshThread refresher = new RefreshThread(this);
            refresher.setPriority(1);
            refresher.setOffset(rowCount, columnCount);
            refresher.start();
        } else {
            if (this.formatPanel != null) {
                this.sheetModel.setDecimalSeparator(this.formatPanel.getDecimalSeparator());
                this.sheetModel.setThousandsSeparator(this.formatPanel.getThousandsSeparator());
            }
            this.sheetModel.setTrimValues(this.wasAutoRun);
            this.sheetModel.setSeparatorChar(this.splitSettings.getSeparatorChar());
            this.sheetModel.splitTextColumns(byDelimiter, rowCount, columnCount, columnTypes, targetRow, targetCol, this.splitSettings.getBreakMarks(), this.hasExistingData ? this.splitSettings.getStartLine() : 0, this.splitSettings.isOffsetMode(), this.splitSettings.getFlags(), this.splitSettings.getSeparatorMode(), this.splitSettings);
        }

        // While recording, the split is replayed as a fixed-width or text-format call, skipping
        // start line plus one rows when data exists.
        if (this.host.isRecording()) {
            int skipRows = 0;
            if (this.hasExistingData) {
                skipRows = this.splitSettings.getStartLine() + 1;
            }

            if (this.wasAutoRun) {
                int markCount = 0;
                int[] marks = this.splitSettings.getBreakMarks();
                if (marks != null) {
                    markCount = marks.length;
                }

                int[] widths = null;
                int widthIndex = 0;
                int width = 0;
                if (markCount > 0) {
                    widths = new int[markCount];
                }

                // Turns break marks into widths: each position adds one to the running width, and
                // a mark of 1 closes a column. For example, marks {0,0,1,0} fill the first entries
                // with 3 and then 1.
                for (int i = 0; i < markCount; ++i) {
                    ++width;
                    if (marks[i] == 1) {
                        //widths 中存放的是每一列的宽度
                        widths[widthIndex++] = width;
                        width = 0;
                    }
                }

                if (widths != null) {
                    widths[widthIndex] = width;
                }
                this.sheetModel.applyFixedWidthSplit(skipRows, this.firstRow, this.firstCol, widths, columnTypes);
            } else {
                this.sheetModel.applyTextSplitFormat(skipRows, this.firstRow, this.firstCol, this.splitSettings.getFlags(), this.splitSettings.getSeparatorChar(), this.splitSettings.getQuoteChar(), columnTypes);
            }
        }

        return true;
    }

    /**
     * Writes the whole text at the first target cell for the no-selection path. It counts rows as
     * offsets plus one, checks sheet limits with prompts, and in import mode inserts columns when
     * the active cell holds an object. It then starts the split, the progress bar and the refresh
     * thread. Returns false only when a limit prompt is declined.
     */
    public boolean applyImport(boolean byDelimiter) {
        int rowCount = this.dataValues.length + 1;
        if (this.stepMode == 1) {
            this.wasAutoRun = !byDelimiter;
            // At step 1 the method choice sets wasAutoRun, and the delimiter choice marks common
            // spaces.
            if (byDelimiter) {
                this.splitSettings.markCommonSpaces();
            }
        }

        boolean checkColumns = true;
        int lastRow = this.firstRow + rowCount - 1;
        if (lastRow - this.splitSettings.getStartLine() > 1048575) {
            if (MessageBox.prompt("w20891") != 0) {
                return false;
            }
            checkColumns = false;
        }

        int columnCount = 0;
        int[] columnTypes = this.splitSettings.getColumnStarts();
        if (columnTypes == null) {
            this.splitSettings.computeColumns();
            columnTypes = this.splitSettings.getColumnStarts();
        }

        int typeCount = columnTypes.length;

        for (int i = 0; i < typeCount; ++i) {
            if (columnTypes[i] != 3) {
                ++columnCount;
            }
        }

        Document2 document = this.host.getDocumentManager().getCurrent();
        CompoundEdit edit = new CompoundEdit();
        // Only in import mode, with an object at the active cell, is one column inserted per
        // output column. A single column is then widened to the settings' max width plus 72.
        if (document != null && this.isImport) {
            SpreadsheetView view = document.getView();
            SheetModel2 sheet = view.getActiveSheet();
            if (sheet.getCellObject(sheet.getActiveRow(), sheet.getActiveColumn()) != null) {
                for (int i = 0; i < columnCount; ++i) {
                    view.insertColumn();
                }

                if (columnCount == 1) {
                    sheet.setColumnWidth(this.firstCol, this.splitSettings.getMaxWidth() + 72, false, edit);
                }
            }
        }

        CellRange range = new CellRange();
        range.setStartRow(this.firstRow);
        range.setStartColumn(this.firstCol);
        range.setEndColumn(this.firstCol + columnCount);
        range.setEndRow(this.firstRow + rowCount);
        int lastCol = this.firstCol + columnCount - 1;
        // The column prompt appears only if the row prompt did not already run and get accepted.
        if (lastCol > 16383 && checkColumns && MessageBox.prompt("w20891") != 0) {
            return false;
        }

        // Counts are cut so the block ends on the last row or column index.
        if (lastRow > 1048575) {
            rowCount += 1048575 - lastRow;
        }

        if (lastCol > 16383) {
            columnCount += 16383 - lastCol;
        }

        this.host.progress.start(0, 100, Color.blue, Color.lightGray, "", false, "");
        this.host.setBusy(true);
        this.host.progress.setValue(10);
        // Outside import mode, the handler opens a sheet file before writing.
        if (!this.isImport) {
            this.sheetModel.openSheetFile(this.host);
        }

        if (this.formatPanel != null) {
            this.sheetModel.setDecimalSeparator(this.formatPanel.getDecimalSeparator());
            this.sheetModel.setThousandsSeparator(this.formatPanel.getThousandsSeparator());
        }

        this.sheetModel.setTrimValues(this.wasAutoRun);
        // The split write is skipped when auto wrap is set, but the refresh thread starts either
        // way.
        if (!this.splitSettings.isAutoWrap()) {
            this.sheetModel.setSeparatorChar(this.splitSettings.getSeparatorChar());
            this.sheetModel.splitTextColumns(byDelimiter, rowCount, columnCount, this.splitSettings.getColumnStarts(), this.firstRow, this.firstCol, this.splitSettings.getBreakMarks(), this.splitSettings.getStartLine(), true, this.splitSettings.getFlags(), this.splitSettings.getSeparatorMode(), this.splitSettings);
        }

        RefreshThread refresher = new RefreshThread(this);
        refresher.setPriority(1);
        refresher.setOffset(rowCount, columnCount);
        refresher.start();
        if (this.host.isRecording()) {
            int skipRows = 0;
            if (this.hasExistingData) {
                skipRows = this.splitSettings.getStartLine() + 1;
            }

            if (this.wasAutoRun) {
                // A fixed-width replay here passes an empty width array.
                int[] widths = new int[0];
                this.sheetModel.applyFixedWidthSplit(skipRows, this.firstRow, this.firstCol, widths, columnTypes);
            } else {
                this.sheetModel.applyTextSplitFormat(skipRows, this.firstRow, this.firstCol, this.splitSettings.getFlags(), this.splitSettings.getSeparatorChar(), this.splitSettings.getQuoteChar(), columnTypes);
            }
        }

        return true;
    }

    /**
     * Exposes the step 1 method panel.
     */
    protected SplitMethodPanel getInputPanel() {
        return this.inputPanel;
    }

    /**
     * Clears the button references and releases the preview, method, options, format and width
     * panels. The preview panel needs no null check because the constructor always creates it.
     */
    @Override
    protected void extraAction() {
        this.prevButton = null;
        this.nextButton = null;
        this.finishButton = null;
        this.previewPanel.dispose();
        if (this.inputPanel != null) {
            this.inputPanel.release();
        }

        this.inputPanel = null;
        if (this.separatorOptionsPanel != null) {
            this.separatorOptionsPanel.releaseResources();
            this.separatorOptionsPanel = null;
        }

        if (this.formatPanel != null) {
            this.formatPanel.releaseResources();
            this.formatPanel = null;
        }

        if (this.widthPanel != null) {
            this.widthPanel.release();
            this.widthPanel = null;
        }

    }

    public SheetDataHandler getSheetModel() {
        return this.sheetModel;
    }

    /**
     * Replaces the target start row that applySplit and applyImport write to.
     */
    public void setFirstRow(int row) {
        this.firstRow = row;
    }

    /**
     * Replaces the target start column that applySplit and applyImport write to.
     */
    public void setFirstCol(int col) {
        this.firstCol = col;
    }

    /**
     * Closes the dialog for callers outside it.
     */
    public void closeDialog() {
        this.close();
    }
}
