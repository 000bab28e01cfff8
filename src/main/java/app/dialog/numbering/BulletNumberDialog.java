package app.dialog.numbering;

import app.attrs.CellFormat;
import app.chart.style2.BorderData;
import app.doc.api.control.DocumentController;
import app.doc.util.TextEditor;

import doc.paragraph.Paragraph;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETabbedPane;
import emo.system.AppContext2;

import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 项目符号和编号对话框: a page of bullets, a page of numbering and a page of multi-level lists,
 * each a grid whose first cell ("无") removes the list and whose other cells hold the seven
 * styles of the page. The numbering of the selection is read through the data source when the
 * dialog opens. OK, or a double click on a cell, hands the chosen style back to the data source;
 * Customize hides the dialog and opens the dialog that edits the chosen style, which shows this
 * one again when cancelled and hands its result to applyFormat or applyMultiResult when
 * accepted.
 */
public class BulletNumberDialog extends EDialog implements ActionListener, ChangeListener {

    /** The styles on a page, besides the "无" cell. */
    private static final int STYLE_COUNT = 7;
    private static final int ROWS = 2;
    private static final int COLUMNS = 4;
    private static final String[] PAGE_TITLES = {"项目符号(B)", "编号(N)", "多级编号(U)"};
    private static int dialogPosition;

    /** The callback that opened the dialog from another dialog; null when an editor opened it. */
    DocumentController host;
    /** The editor whose paragraphs are numbered; null when a callback opened the dialog. */
    TextEditor dialogHost;
    AppContext2 mainControl;
    /**
     * Set when the dialog only picks a list for a style or template: the customizing dialogs then
     * don't show it again when they close.
     */
    boolean isAutoTemplate;
    /** The size of a picture bullet, in percent of the text size. */
    ESpinner sizeSpinner;

    private CellBinding dataSource;
    /** The ranges the choice is applied to; null for the whole document. */
    private long[] ranges;
    /** The kind of document the dialog works for; kinds 1, 3 and 4 keep the stored styles. */
    private int mode;
    private BorderData settings;
    private CellFormat docInfo;
    private int styleKind;
    private String[] styleNames;
    private String sourceName;

    private ETabbedPane pages;
    private GridPanel[] grids = new GridPanel[3];
    /** The bullet and the numbering styles of the first two pages. */
    private Paragraph[][] singleStyles = new Paragraph[2][];
    /** The nine levels of each multi-level style. */
    private Paragraph[][] multiStyles;
    private EButton customButton;

    /**
     * Opens the dialog for the selection of an editor.
     *
     * @param page the page shown first: 0 bullets, 1 numbering, 2 multi-level
     */
    public BulletNumberDialog(Frame frame, TextEditor editor, CellBinding dataSource, long[] ranges, int mode, int page) {
        super(frame, true);
        this.dialogHost = editor;
        this.mainControl = editor.getMainControl();
        this.dataSource = dataSource;
        this.ranges = ranges;
        this.mode = mode;
        this.styleNames = editor.getDocument().getStyleManager().getActiveNames();
        initialize(page);
    }

    /**
     * Opens the dialog from another dialog that picks a list for the style sourceName; the levels
     * chosen are linked to that style.
     */
    public BulletNumberDialog(EDialog parent, DocumentController host, CellBinding dataSource, String sourceName,
                              String[] styleNames, int mode, int page) {
        super(parent, true);
        this.host = host;
        this.mainControl = host.getIMainControl();
        this.dataSource = dataSource;
        this.sourceName = sourceName;
        this.styleNames = styleNames;
        this.mode = mode;
        this.isAutoTemplate = true;
        initialize(page);
    }

    private void initialize(int page) {
        setTitle("项目符号和编号");
        settings = (BorderData) dataSource.read(ranges);
        docInfo = AlignParams.getPageFormat(mainControl);
        styleKind = settings.isVerticalText() ? 1 : 0;
        for (int i = 0; i < 2; i++) {
            singleStyles[i] = new Paragraph[STYLE_COUNT];
            for (int j = 0; j < STYLE_COUNT; j++) {
                singleStyles[i][j] = AlignParams.loadSingleLevel(mainControl, docInfo, i == 0, false, j + 1);
            }
        }
        multiStyles = AlignParams.loadMultiLevels(mainControl, docInfo);
        buildUi(page);
        show();
    }

    private void buildUi(int page) {
        int cellWidth = LayoutMetrics.buttonWidth + LayoutMetrics.buttonGap;
        int gridWidth = COLUMNS * cellWidth + (COLUMNS - 1) * LayoutMetrics.gridGap;
        int gridHeight = ROWS * cellWidth + (ROWS - 1) * LayoutMetrics.gridGap;
        int width = gridWidth + 2 * LayoutMetrics.margin;

        pages = new ETabbedPane();
        for (int i = 0; i < 3; i++) {
            EPanel pagePanel = new EPanel();
            pagePanel.setLayout(null);
            grids[i] = new GridPanel(ROWS, COLUMNS, i + 1, 0, LayoutMetrics.gridGap, LayoutMetrics.gridGap,
                    docInfo, mode, styleKind, this);
            EBeanUtilities.added(grids[i], pagePanel, LayoutMetrics.margin, LayoutMetrics.margin, gridWidth, gridHeight);
            grids[i].layoutCells();
            if (i < 2) {
                grids[i].setValues(singleStyles[i]);
            } else {
                grids[i].setRows(multiStyles);
            }
            grids[i].setSelectedIndex(0, false);
            pages.addTab(PAGE_TITLES[i], pagePanel);
        }
        int pagesHeight = gridHeight + 2 * LayoutMetrics.margin + LayoutMetrics.rowHeight;
        EBeanUtilities.added(pages, panel, 0, 0, width, pagesHeight);
        pages.setSelectedIndex(page);
        pages.addChangeListener(this);

        int y = pagesHeight + LayoutMetrics.gridGap;
        sizeSpinner = new ESpinner(100, 1, LayoutMetrics.buttonWidth, 0, "%", this);
        sizeSpinner.setLimit(1, 400, true, false, 100);
        EBeanUtilities.added(sizeSpinner, sizeSpinner, panel, 0, y, new ELabel("图片大小(S):", 'S'), LayoutMetrics.buttonWidth);

        y += LayoutMetrics.rowHeight + LayoutMetrics.bottomMargin;
        customButton = new EButton("自定义(T)...", 'T', panel, 0, y, LayoutMetrics.buttonWidth, this);
        ok = new EButton("确定", panel, width - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap, y, this);
        cancel = new EButton("取消", panel, width - LayoutMetrics.buttonWidth, y, this);
        setButton(ok, cancel);
        updateControls();
        dialogPosition = init(dialogPosition, width, y + LayoutMetrics.buttonHeight);
    }

    /** Customize works on a style, not on "无"; the picture size concerns bullets only. */
    private void updateControls() {
        int page = pages.getSelectedIndex();
        customButton.setEnabled(grids[page].getSelectedIndex() > 0);
        sizeSpinner.setEnabled(page == 0);
    }

    public int getStyleKind() {
        return styleKind;
    }

    public CellFormat getDocInfo() {
        return docInfo;
    }

    public BorderData getSettings() {
        return settings;
    }

    /** The paragraph style names the levels of a multi-level list can be linked to. */
    public String[] getStyleNames() {
        return styleNames;
    }

    /** The style the dialog picks a list for; null when an editor opened it. */
    public String getSourceName() {
        return sourceName;
    }

    /**
     * A cell of a grid was chosen; a double click (apply) takes it as OK does.
     */
    public void commitFromView(int index, boolean apply) {
        updateControls();
        if (apply) {
            applyChoice();
        }
    }

    /**
     * Applies a bullet or numbering level.
     *
     * @param applyMode 0 for the whole list, 2 for the selected paragraphs only
     * @param keepIndex whether the level keeps the list, the start numbers and the positions of
     *        the selection (a change of the single level)
     * @param level the level format
     * @param restart whether the start number was changed, so the list numbers anew
     */
    public void applyFormat(int applyMode, boolean keepIndex, Paragraph level, boolean restart) {
        int page = pages.getSelectedIndex();
        int index = Math.max(grids[page].getSelectedIndex(), 1);
        settings.setSelectedIndex(page * STYLE_COUNT + index);
        settings.setApplyMode(applyMode);
        settings.setParagraph(level);
        settings.setUseIndex(keepIndex && !restart);
        writeChoice();
    }

    /**
     * Applies the nine levels of a multi-level list.
     *
     * @param scope 0 for the whole list, 1 from the insertion point on, 2 for the selection
     * @param keepPrevious whether the list continues the one before it
     */
    public void applyMultiResult(int scope, boolean keepPrevious, Paragraph[] levels) {
        int index = Math.max(grids[2].getSelectedIndex(), 1);
        settings.setSelectedIndex(2 * STYLE_COUNT + index);
        settings.setApplyMode(scope);
        settings.setLevels(levels);
        settings.setUseIndex(keepPrevious);
        writeChoice();
    }

    private void applyChoice() {
        int page = pages.getSelectedIndex();
        int index = grids[page].getSelectedIndex();
        if (index <= 0) {
            settings.setSelectedIndex(0);
            writeChoice();
        } else if (page < 2) {
            applyFormat(0, false, (Paragraph) singleStyles[page][index - 1].clone(), false);
        } else {
            Paragraph[] levels = new Paragraph[multiStyles[index - 1].length];
            for (int i = 0; i < levels.length; i++) {
                levels[i] = (Paragraph) multiStyles[index - 1][i].clone();
            }
            applyMultiResult(0, false, levels);
        }
    }

    /** Hands the choice to the data source and closes the dialog. */
    private void writeChoice() {
        setDialogResult(-1);
        dataSource.writeTo(settings, ranges);
        close();
    }

    /** Opens the customizing dialog of the page for the chosen style, hiding this dialog. */
    private void customize() {
        int page = pages.getSelectedIndex();
        int index = grids[page].getSelectedIndex();
        if (index <= 0) {
            return;
        }
        boolean readOnly = mode == 1 || mode == 3 || mode == 4;
        setVisible(false);
        if (page == 0) {
            new CustomBulletDialog(this, index, (Paragraph) singleStyles[0][index - 1].clone(), false, this, mode);
        } else if (page == 1) {
            new NumberFormatDialog(this, index, (Paragraph) singleStyles[1][index - 1].clone(),
                    Math.max(settings.getLevel(), 0), false, this, readOnly);
        } else {
            Paragraph[] levels = new Paragraph[multiStyles[index - 1].length];
            int[] starts = new int[levels.length];
            for (int i = 0; i < levels.length; i++) {
                levels[i] = (Paragraph) multiStyles[index - 1][i].clone();
                starts[i] = levels[i].getStartNumber();
            }
            new CustomMultiDialog(this, index, levels, starts, false, this);
        }
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == ok) {
            applyChoice();
        } else if (source == cancel) {
            close();
        } else if (source == customButton) {
            customize();
        }
    }

    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == pages) {
            updateControls();
        }
    }

    protected void extraAction() {
        for (int i = 0; i < grids.length; i++) {
            if (grids[i] != null) {
                grids[i].release();
            }
        }
        if (dataSource != null) {
            dataSource.reset();
            dataSource = null;
        }
    }
}
