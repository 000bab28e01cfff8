/*
 * Drives the find, replace and go-to tabs of FindReplaceDialog2: the constructor builds the shared
 * controls, the init* methods add the text combos and the go-to list, and the layout* methods
 * position everything on the dialog's panels. Search options, histories and format criteria sit in
 * static fields, so choices survive from one panel instance to the next. Actions go either to
 * dialog.target, which also turns the go-to tab into a slide list with a preview, or to a lazily
 * created ReplaceCommand over the active sheet. Format dialogs return their results through the
 * implemented interfaces. isFindMode picks whether those results fill the find criteria
 * (cellFormat) or the replacement criteria (cellFormatAlt), and non-empty summary labels decide
 * whether those criteria reach the engine and which buttons are enabled.
 */
package app.search;

import game.commonkit.ColorUtil;
import game.commonkit.CompareContext;
import game.commonkit.ReflectUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.TextMeasure;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFileParseKit;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.EButtonMenu;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.MoreButton;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellStyleStore;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.MessageBox;
import emo.doors.ConfigStore;
import emo.doors.Document2;

import app.chart.mouse.ChartMediator;
import app.color.picker.ColorTable;
import app.fill.ConfigHolder;
import app.core.FindTargets;
import app.format2.BackgroundSpec;
import emo.doors.CellRange;
import app.format2.CellStyle2;
import app.format2.FormatSettings;
import app.chart.style2.CharacterStyle;
import app.chart.style2.ChartStyle;
import app.doc.api.control.DocumentController;
import app.view.layout.ContentEditor;
import app.view.layout.DrawObject;
import app.view.layout.SheetContext;
import app.view.layout.event.AnimationPaneListener;
import app.view.layout.event.SlideEvent;
import app.sheet.dialog.format.BorderFormatHelper;
import sheet.formula.text.FormulaUtil;
import formula.eval.CellEvaluator;
import g.a4.n.event.ViewListener;
import app.sheet.fill.PrintNames;
import app.chart.interaction.CommentShape;
import app.text.layout.CellEditor2;
import app.sheet.edit.SheetUtil;
import app.sheet.view.SheetView;
import app.find.labels.FindReplaceLabels;
import app.text.format.font.UnderlineStyles;
import app.filedialog.CenteredHeaderRenderer;
import ui.LayoutMetrics;

import app.layout6.RulerLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.Timer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * The format sub-dialogs read the current criteria through getStyle, getConfig, copyFontSpec and
 * copyBorderSpec, and hand new ones back through setStyle, setConfig, execute and attach. Slide
 * changes arrive through onSlideEvent.
 */
public class FindReplacePanel implements DocumentController, ConfigHolder, CellStyleStore, ViewListener, AnimationPaneListener {
    @Override
    public AppContext2 getIMainControl() {
        return this.mainControl;
    }

    /**
     * Application context used to reach the active view, the shape mediator, the frame and the
     * callback handler. Every sheet-mode action casts getActiveView() to SheetView, so in that
     * mode it must point at a spreadsheet window.
     */
    private AppContext2 mainControl;
    /**
     * The first performFind creates both match-count labels: this one on the find panel and
     * headerCountLabel on the replace panel. updateMatchCount writes the same text to both and
     * does nothing until they exist.
     */
    ELabel tableCountLabel;
    ELabel headerCountLabel;
    /**
     * Match count from the last performFind, computed as the collector's results size divided by
     * three, so 12 entries give 4. After a hit, doFindNext and doFindPrevious display this value,
     * or 1 while it is still null.
     */
    Integer matchCount;
    /**
     * Find-side format criteria live in the unsuffixed statics and replace-side ones in the *Alt
     * statics; each setter picks the pair by isFindMode. Because they are static, criteria chosen
     * before the dialog closes are still there for the next panel.
     */
    private static ChartStyle borderSpec;
    private static ChartStyle borderSpecAlt;
    private static BackgroundSpec backgroundSpec;
    private static BackgroundSpec backgroundSpecAlt;
    private static CharacterStyle fontSpec;
    private static CharacterStyle fontSpecAlt;
    private static FormatSettings alignSpec;
    private static FormatSettings alignSpecAlt;
    /**
     * Merged criteria that the search engine receives. The spec fields above keep only what each
     * format sub-dialog needs to reopen with the previous choice.
     */
    private static CellStyle2 cellFormat;
    private static CellStyle2 cellFormatAlt;
    /**
     * Slides listed in the go-to tab. updateSlideSelection treats list index i in resultList as
     * slides[i].
     */
    private DrawObject[] slides;
    private EPanel previewPanel;
    /**
     * Preview renderer, created by reflection in layoutLocatePanel and pointed at the chosen slide
     * by updateSlideSelection.
     */
    ContentEditor slidePreviewRenderer;
    /**
     * Selects the criteria set that the format setters, clearSearchState, copyFontSpec, getConfig
     * and getStyle work on: true means the find criteria, false the replacement criteria.
     */
    protected static boolean isFindMode = true;
    /**
     * Search options kept across dialog instances. The constructor seeds the check boxes from
     * them, and updateOptionsText and collectSearchOptions write them back from the boxes.
     */
    protected static boolean matchCase;
    protected static boolean matchCellOnly;
    protected static boolean wholeWord;
    protected static boolean advancedExpanded;
    protected static boolean halfWidthMatch;
    FindReplaceDialog2 dialog;
    /**
     * Current search string, read by performFind and updateButtonStates. A null value still allows
     * a search; only an empty string with no format disables the find buttons.
     */
    protected static String searchText;
    private ELabel optionsSummaryLabel;
    private ELabel formatSummaryLabel;
    private ELabel replaceFormatSummaryLabel;
    protected static String defaultText = "";
    protected EList resultList;
    protected EComboBox findCombo;
    protected EComboBox replaceCombo;
    protected EComboBox searchInCombo;
    protected EComboBox orderCombo;
    protected EComboBox sheetScopeCombo;
    protected ECheckBox caseSensitiveBox;
    protected ECheckBox cellMatchBox;
    protected ECheckBox wholeWordBox;
    protected ECheckBox halfWidthBox;
    protected EButton replaceButton;
    protected EButton replaceAllButton;
    protected EButton findPrevButton;
    protected EButton findNextButton;
    protected EButton findAllButton;
    protected EButton cancelButton;
    protected EButton formatButton;
    protected EButton specialCharButton;
    protected EButton noLimitFormatButton;
    protected EButton closeButton;
    protected EButton locateButton;
    protected EButton specialLocateButton;
    protected EButton okButton;
    //从单元格选择格式
    protected EButton fromCellButton;
    protected MoreButton advancedButton;

    /**
     * Six-entry limit, the same size addRecentLocation keeps recentLocations to.
     */
    private static final int HISTORY_SIZE = 6;
    /**
     * Shared history vectors. The first constructor call creates all four together, guarded by the
     * findHistory null check. The find and replace combo models are built directly on findHistory
     * and replaceHistory.
     */
    private static Vector findHistory;
    private static Vector replaceHistory;
    private static Vector recentLocations;
    /**
     * Items for the go-to list. In sheet mode these are the localized recent locations followed by
     * print names; in slide mode, one label per slide. The field is public and static, so every
     * panel shares it.
     */
    public static Vector cachedItems;
    ETextField locateField;
    private ComboBoxModel findModel;
    private ComboBoxModel replaceModel;
    private ListModel locateListModel;
    private ELabel replaceLabel;
    private EButtonMenu formatMenu;

    private ELabel searchLabel;
    //查找内容
    private ELabel findContentLabel;
    private ELabel locateLabel;
    private ELabel refLabel;
    private ELabel scopeLabel;
    private ELabel sheetScopeLabel;
    private ETitle advancedTitle;
    private ETitle searchOptionsTitle;
    private ETitle positionTitle;
    /**
     * Last selected indices of the order, scope and sheet-range combos. The constructor and
     * layoutReplaceExtended restore them into the combos.
     */
    private static int lastOrderIndex;
    private static int lastScopeIndex;
    SheetContext slideManager;
    private static int lastSheetIndex;
    private JScrollPane resultScrollPane;
    /**
     * Find-all result table and its selection model. The first performFind builds them lazily and
     * later runs reuse them.
     */
    SheetTable resultTable;
    ResultSelectionModel resultSelectionModel;
    private EMenuItem[] formatMenuItems;
    private MenuActionListener formatMenuListener;
    private PreviewPanel previewComponent;
    private CallbackHandler contextSource;
    /**
     * Sheet search engine. It is created on first use by any find or replace action, and setSheet
     * or performFind rebinds it to another workbook.
     */
    private ReplaceCommand searchEngine;

    /**
     * Builds the buttons, combos and check boxes shared by every tab and points their actions at
     * the dialog; the text combos and go-to controls come later from the init* methods.
     * cancelButton gets its listener only in layoutFindRow, and closeButton gets none here.
     * sheetScopeCombo exists only when a view is given, and sheet-mode code reads it without a
     * check, so sheet-mode callers must pass a view.
     */
    protected FindReplacePanel(FindReplaceDialog2 dlg, SheetView view, AppContext2 mainControl) {
        this.dialog = dlg;
        this.mainControl = mainControl;
        if (findHistory == null) {
            findHistory = new Vector();
            cachedItems = new Vector();
            recentLocations = new Vector();
            replaceHistory = new Vector();
        }
        // The advanced toggle starts in its expand form. removeAllControls restores this text,
        // icon pair and mnemonic, and layoutSearchTab switches it to the 常规(L) form.
        this.advancedButton = new MoreButton("高级(V)", 1085, 8623, 'V');
        this.advancedButton.addActionListener(dlg);
        this.replaceButton = new EButton("替换(R)", 'R');
        this.replaceButton.addActionListener(dlg);
        this.replaceAllButton = new EButton("全部替换(A)", 'A');
        this.replaceAllButton.addActionListener(dlg);
        this.findPrevButton = new EButton("查找上一个(P)", 'P');
        this.findPrevButton.addActionListener(dlg);
        this.findNextButton = new EButton("查找下一个(F)", 'F');
        this.findNextButton.addActionListener(dlg);
        this.findAllButton = new EButton("查找全部(D)", 'D');
        this.findAllButton.addActionListener(dlg);
        this.cancelButton = new EButton("取消");
        this.specialCharButton = new EButton("特殊字符(E)", 'E');
        this.specialCharButton.addActionListener(dlg);
        this.formatButton = new EButton("格式(O)", 'O');
        this.formatButton.addActionListener(dlg);
        this.fromCellButton = new EButton("从单元格选择格式(C)...", 'C');
        this.fromCellButton.addActionListener(dlg);
        this.noLimitFormatButton = new EButton("不限定格式(T)", 'T');
        this.noLimitFormatButton.addActionListener(dlg);
        // The no-limit button is as wide as its label plus 12 pixels, so the longer text is not
        // clipped.
        this.noLimitFormatButton.setPreferredSize(new Dimension(TextMeasure.textWidth("不限定格式(T)") + 12, LayoutMetrics.buttonHeight));
        this.closeButton = new EButton("关闭");
        this.okButton = new EButton("确定");
        this.okButton.addActionListener(dlg);
        // Combo width fits the wider of the two range labels plus arrow and padding, and is never
        // less than a standard button. For example, a 75-pixel button and a 90-pixel label total
        // give 90-pixel combos.
        int comboWidth = Math.max(LayoutMetrics.buttonWidth, Math.max(RulerLayout.arrowWidth + LayoutMetrics.comboPadding + TextMeasure.textWidth("工作表"), RulerLayout.arrowWidth + LayoutMetrics.comboPadding + TextMeasure.textWidth("电子表格文档")));
        this.orderCombo = new EComboBox(new String[]{"按行", "按列"}, comboWidth);
        this.orderCombo.setSelectedIndex(lastOrderIndex);
        this.searchInCombo = new EComboBox(new String[]{"公式", "内容", "批注"}, comboWidth);
        this.searchInCombo.setSelectedIndex(lastScopeIndex);
        if (view != null) {
            // Document mode 0 offers both the sheet range and the whole-document range and
            // restores the last choice. Any other mode offers only the sheet range and selects it.
            this.sheetScopeCombo = new EComboBox(view.getDocumentMode() == 0 ? new String[]{"工作表", "电子表格文档"} : new String[]{"工作表"}, comboWidth);
            this.sheetScopeCombo.setSelectedIndex(view.getDocumentMode() == 0 ? lastSheetIndex : 0);
        }
        this.caseSensitiveBox = new ECheckBox(" 区分大小写(H)", matchCase, 'H');
        this.halfWidthBox = new ECheckBox(" 区分全/半角(M)", halfWidthMatch, 'M');
        this.wholeWordBox = new ECheckBox(" 整个单词匹配(Y)", wholeWord, 'Y');
        this.cellMatchBox = new ECheckBox(" 单元格匹配(E)", matchCellOnly, 'E');
    }

    /**
     * Creates the find combo on findHistory and the two summary labels. It must run before
     * layoutFindRow, updateOptionsText and updateButtonStates, which all use these labels. Text
     * carried in FindReplaceDialog2.findText is put back into the editor, and the dialog receives
     * item, focus, input and update events.
     */
    void initFindControls() {
        this.findModel = new DefaultComboBoxModel(findHistory);
        this.findCombo = new EComboBox(this.findModel, RulerLayout.comboWidth);
        this.findCombo.setEditable(true);
        this.findCombo.editor.setMode(1);
        if (FindReplaceDialog2.findText != null) {
            this.findCombo.editor.setText(FindReplaceDialog2.findText);
        }
        this.findCombo.addItemListener(this.dialog);
        this.findCombo.editor.addFocusListener(this.dialog);
        this.findCombo.editor.addInputListener(this.dialog);
        this.findCombo.editor.setUpdateListener(this.dialog);
        this.formatSummaryLabel = new ELabel("");
        this.optionsSummaryLabel = new ELabel("");
        // The format summary is filled first because updateButtonStates reads its text length to
        // decide whether a format alone enables the find buttons.
        updateFormatSummary();
        this.updateButtonStates();
    }

    /**
     * Replace-side twin of initFindControls, backed by replaceHistory. The dialog registers only
     * focus and input listeners here, no item or update listener.
     */
    void initReplaceControls() {
        this.replaceModel = new DefaultComboBoxModel(replaceHistory);
        this.replaceCombo = new EComboBox(this.replaceModel, RulerLayout.comboWidth);
        this.replaceCombo.setEditable(true);
        this.replaceFormatSummaryLabel = new ELabel("");
        this.replaceCombo.editor.setMode(1);
        if (FindReplaceDialog2.replaceText != null) {
            this.replaceCombo.editor.setText(FindReplaceDialog2.replaceText);
        }
        this.replaceCombo.editor.addFocusListener(this.dialog);
        this.replaceCombo.editor.addInputListener(this.dialog);
        updateReplaceFormatSummary();
        this.updateButtonStates();
    }

    /**
     * Builds the go-to controls. With a dialog target it prepares a bevelled preview frame for
     * slides. Otherwise it creates the reference field, fills cachedItems from the recent
     * locations and then the print names, and copies the first item into the field.
     */
    void initLocateControls() {
        this.locateButton = new EButton("定位(T)", 'T');
        this.locateListModel = new StringListModel();
        this.resultList = new EList(this.locateListModel, RulerLayout.listWidth, RulerLayout.listHeight, true);
        this.resultList.needHorScroll();
        this.resultList.addListSelectionListener(this.dialog);
        if (this.dialog.target != null) {
            this.previewPanel = new EPanel(null, RulerLayout.CAPTION_WIDTH, RulerLayout.CAPTION_HEIGHT);
            this.previewPanel.setOpaque(false);
            this.previewPanel.setBorder(BorderFactory.createBevelBorder(0, Color.gray, Color.black, Color.white, Color.lightGray));
        } else {
            this.specialLocateButton = new EButton("特殊定位(S)...", 'S');
            this.specialLocateButton.addActionListener(this.dialog);
            this.locateField = new ETextField("", RulerLayout.fieldWidth);
            // Order matters here: resolveRecentLocations clears cachedItems before adding history,
            // and loadSheetNames then appends, so history entries come first.
            this.resolveRecentLocations();
            this.loadSheetNames();
            if (cachedItems.size() != 0) {
                this.locateField.setText((String)this.locateListModel.getElementAt(0));
            }
            // While searchFlag is set, special go-to stays disabled. updateButtonStates uses the
            // same flag to disable the replace buttons.
            if (FindReplaceDialog2.searchFlag) {
                this.specialLocateButton.setEnabled(false);
            }
        }
    }

    /**
     * Drops every recent location whose sheet part, as extracted by extractSheetName, equals the
     * document title ignoring case. On a removal, len and i both step back so the element that
     * shifts into slot i is checked next. For [A, B, A] where A matches, the loop removes index 0,
     * keeps B, then removes the last A.
     */
    public static void removeLocationHistory(SpreadsheetView book) {
        int i = 0;
        int len;
        if (book != null && recentLocations != null && (len = recentLocations.size()) > 0) {
            String refSheetName = book.getDocument().getTitle();
            if (refSheetName != null) {
                refSheetName.length();
            }
            while (i < len) {
                String histSheetName = FindReplacePanel.extractSheetName((String)recentLocations.get(i));
                if (refSheetName.equalsIgnoreCase(histSheetName)) {
                    recentLocations.remove(i);
                    --len;
                    --i;
                }
                ++i;
            }
        }
    }

    /**
     * Returns the text between the first '[' and the last ']' of the part before the first '!'.
     * The input comes back unchanged when any piece is missing or the brackets enclose nothing.
     * For "bk[Doc]S1!A1" the result is "Doc"; for "[]S1!A1" it is the whole string. Null returns
     * null.
     */
    private static String extractSheetName(String location) {
        int close;
        int open;
        String loc = location;
        if (loc != null) {
            int idx = loc.indexOf(33);
            if (idx >= 0) {
                String sheetPart = loc.substring(0, idx);
                open = sheetPart.indexOf(91);
                close = sheetPart.lastIndexOf(93);
                if (open >= 0 && close > open + 1) {
                    return sheetPart.substring(open + 1, close);
                }
            }
        }
        return location;
    }

    /**
     * Rewrites each recent location into the active workbook's local reference form, stores it
     * back, and adds a display form to cachedItems. Entries shaped like 'wb[doc]ws'!ref lose their
     * prefix, and the offset wb+doc+3 skips the quote and both brackets. With wb "bk", doc "d" and
     * active sheet "S1", "'bk[d]S1'!A1" becomes "A1"; if the sheet part were "S2" it would become
     * "'S2'!A1".
     */
    private void resolveRecentLocations() {
        int size = recentLocations.size();
        cachedItems.clear();
        if (size == 0) {
            return;
        }
        SpreadsheetView book = ((SheetView)this.mainControl.getActiveView()).getSheet();
        for (int i = 0; i < size; ++i) {
            String loc = RangeHelper.localizeReference(book, (String)recentLocations.get(i));
            recentLocations.setElementAt(loc, i);
            String wbName = book.getAltName();
            String sheetName = book.getDocument().getTitle();
            if (loc.lastIndexOf(String.valueOf(wbName) + '[' + sheetName + ']') != -1) {
                String rest = loc.substring(wbName.concat(sheetName).length() + 3, loc.length());
                String wsName = book.getActiveSheet().getName();
                if (rest.lastIndexOf(wsName.concat("'!")) != -1) {
                    loc = rest.substring(wsName.length() + 2, rest.length());
                } else {
                    loc = "'".concat(rest);
                }
            }
            cachedItems.addElement(loc);
        }
    }

    /**
     * Appends the print names defined for the active sheet to cachedItems and syncs RangeHelper's
     * R1C1 default with the formula setting. It does nothing when the dialog has a target.
     */
    private void loadSheetNames() {
        if (this.dialog.target != null) {
            return;
        }
        SheetView view = (SheetView)this.mainControl.getActiveView();
        PrintNames pageSetup = PrintNames.find(view.getSheet());
        String[] sheetNames = pageSetup != null ? pageSetup.getNames(view.getSheet().getActiveSheet()) : null;
        if (sheetNames != null) {
            int len = sheetNames.length;
            for (int i = 0; i < len; ++i) {
                cachedItems.addElement(sheetNames[i]);
            }
        }
        RangeHelper.defaultR1C1Mode = SheetFormulaUtil.isEnabled();
    }

    /**
     * Replaces the go-to items with the given array and puts the last one into the field. A null
     * or empty array leaves both the list and the field empty.
     */
    void setLocateItems(String[] items) {
        cachedItems.clear();
        this.locateField.setText("");
        if (items == null || items.length == 0) {
            return;
        }
        int len = items.length;
        for (int i = 0; i < len; ++i) {
            cachedItems.addElement(items[i]);
        }
        this.locateField.setText(items[len - 1]);
    }

    /**
     * Lays out the row shared by the find and replace tabs: the find combo with its label, the
     * options and format summaries below it, then find-previous, find-next and cancel on the
     * button row. Sheet mode adds find-all and either the advanced options or the result table.
     * Target mode instead stacks the case, whole-word and half-width boxes above the buttons. A 50
     * ms one-shot timer then runs FocusActionListener with selector 0.
     */
    private void layoutFindRow(FindReplaceDialog2 dlg, JPanel panel) {
        //查找内容(N)
        if (this.findContentLabel == null) {
            this.findContentLabel = new ELabel("查找内容(N):", 'N');
        }
        findCombo.added(panel, RulerLayout.leftMargin, RulerLayout.topMargin, this.findContentLabel, RulerLayout.labelWidth - UIConstants.DPIAdjust(1), dlg);
        EBeanUtilities.setBounds(this.optionsSummaryLabel, panel, RulerLayout.leftMargin, RulerLayout.topMargin + LayoutMetrics.labelHeight, RulerLayout.dialogWidth - LayoutMetrics.gap * 3, LayoutMetrics.labelHeight);
        EBeanUtilities.setBounds(this.formatSummaryLabel, panel, RulerLayout.leftMargin, RulerLayout.topMargin + LayoutMetrics.labelHeight * 2, RulerLayout.dialogWidth - LayoutMetrics.gap * 3, LayoutMetrics.labelHeight);
        if (dlg.target == null) {
            // Both modes give the two find buttons the same size; they differ only in small
            // DPI-adjusted x offsets.
            findNextButton.setPreferredSize(new Dimension(RulerLayout.findButtonWidth + 2, LayoutMetrics.buttonHeight));
            findPrevButton.setPreferredSize(new Dimension(RulerLayout.findButtonWidth + 2, LayoutMetrics.buttonHeight));
            findPrevButton.added(panel, RulerLayout.rightButtonX - 0 - LayoutMetrics.buttonWidth - RulerLayout.buttonGap - LayoutMetrics.gap - UIConstants.DPIAdjust(88), RulerLayout.buttonRowY, dlg);
            findNextButton.added(panel, RulerLayout.rightButtonX - 0 - LayoutMetrics.buttonWidth - RulerLayout.buttonGap - LayoutMetrics.gap + UIConstants.DPIAdjust(2), RulerLayout.buttonRowY, dlg);
        } else {
            findNextButton.setPreferredSize(new Dimension(RulerLayout.findButtonWidth + 2, LayoutMetrics.buttonHeight));
            findPrevButton.setPreferredSize(new Dimension(RulerLayout.findButtonWidth + 2, LayoutMetrics.buttonHeight));
            findPrevButton.added(panel, RulerLayout.rightButtonX - 0 - LayoutMetrics.buttonWidth - RulerLayout.buttonGap - LayoutMetrics.gap - UIConstants.DPIAdjust(90), RulerLayout.buttonRowY, dlg);
            findNextButton.added(panel, RulerLayout.rightButtonX - 0 - LayoutMetrics.buttonWidth - RulerLayout.buttonGap - LayoutMetrics.gap, RulerLayout.buttonRowY, dlg);
        }
        cancelButton.added(panel, RulerLayout.rightButtonX, RulerLayout.buttonRowY, dlg);
        // Removing the listener before adding it keeps a single registration on cancel when this
        // row is laid out again.
        cancelButton.removeActionListener(dlg);
        cancelButton.addActionListener(dlg);
        if (dlg.target == null) {
            panel.add(this.optionsSummaryLabel);
            panel.add(this.formatSummaryLabel);
            findAllButton.setPreferredSize(new Dimension(RulerLayout.findButtonWidth, LayoutMetrics.buttonHeight));
            findAllButton.added(panel, this.findPrevButton.getX() - RulerLayout.findButtonWidth - LayoutMetrics.gap + UIConstants.DPIAdjust(2), RulerLayout.buttonRowY, dlg);
            // When advanced options are expanded, the options for the selected tab take the space
            // below. Otherwise, a result table that is already visible is re-added under cancel
            // with the same geometry performFind uses.
            if (advancedExpanded) {
                if (dlg.tabbedPane.getSelectedIndex() == 0) {
                    this.layoutSearchOptions(dlg, panel);
                } else {
                    this.layoutReplaceAdvanced(dlg, panel);
                }
            } else if (this.resultScrollPane != null && this.resultScrollPane.isVisible()) {
                int sy = cancelButton.getY() + cancelButton.getHeight() + UIConstants.DPIAdjust(5);
                EBeanUtilities.added(this.resultScrollPane, panel, RulerLayout.leftMargin, sy, RulerLayout.dialogWidth - RulerLayout.leftMargin * 2, RulerLayout.expandedHeight - RulerLayout.collapsedHeight - RulerLayout.leftMargin - RulerLayout.tableBottomMargin + RulerLayout.tableExtraHeight);
            }
        } else {
            // Each box is detached with remove() before added(), so a repeated layout moves it
            // instead of placing it twice.
            caseSensitiveBox.remove();
            caseSensitiveBox.added(panel, RulerLayout.leftMargin * 2, RulerLayout.buttonRowY - LayoutMetrics.buttonHeight - LayoutMetrics.rowGap);
            caseSensitiveBox.setDialog(dlg);
            caseSensitiveBox.addActionListener(dlg);
            wholeWordBox.remove();
            wholeWordBox.added(panel, RulerLayout.leftMargin * 2, RulerLayout.buttonRowY - LayoutMetrics.buttonHeight);
            wholeWordBox.setDialog(dlg);
            wholeWordBox.addActionListener(dlg);
            halfWidthBox.remove();
            halfWidthBox.added(panel, RulerLayout.leftMargin * 2, RulerLayout.buttonRowY);
            halfWidthBox.setDialog(dlg);
        }
        // The timer fires once, after the current event has been handled, because repeats are
        // turned off.
        Timer timer = new Timer(50, new FocusActionListener(this, 0));
        timer.setRepeats(false);
        timer.start();
        if (dlg.target == null) {
            this.updateOptionsText();
        }
        dlg.setButton(findNextButton, cancelButton);
    }

    /**
     * Find tab layout: the shared row plus, in sheet mode, the advanced toggle. The toggle is
     * sized to its text, at least one button wide, and placed a button gap left of find-all, which
     * layoutFindRow has already positioned.
     */
    void layoutFindButtons(FindReplaceDialog2 dlg, JPanel panel) {
        this.layoutFindRow(dlg, panel);
        if (dlg.target == null) {
            int advWidth = TextMeasure.textWidth(advancedButton.getText()) + LayoutMetrics.buttonPadding;
            advWidth = Math.max(LayoutMetrics.buttonWidth, advWidth) + 0;
            advancedButton.added(panel, findAllButton.getX() - advWidth - RulerLayout.buttonGap, RulerLayout.buttonRowY, advWidth, dlg);
        }
    }

    /**
     * Replace tab layout: the shared row, then replace-all left of find-all in sheet mode or left
     * of find-previous in target mode. Replace sits one button plus a gap further left. The
     * replace combo and its format summary go three and four label rows below the top.
     * layoutFindRow must run first because these x positions are read from buttons it places.
     */
    void layoutReplaceButtons(FindReplaceDialog2 dlg, JPanel panel) {
        this.layoutFindRow(dlg, panel);
        if (this.replaceLabel == null) {
            this.replaceLabel = new ELabel("替换内容(I):", 'I');
        }
        // Replace-all is as wide as its label plus arrow room, and at least one button wide.
        int replWidth = Math.max(RulerLayout.arrowWidth + TextMeasure.textWidth("全部替换(A)"), LayoutMetrics.buttonWidth);
        int nextX = dlg.target == null ? this.findAllButton.getX() : this.findPrevButton.getX();
        int replAllX = nextX - RulerLayout.buttonGap - replWidth;
        this.replaceAllButton.added(panel, replAllX + UIConstants.DPIAdjust(5), RulerLayout.buttonRowY, replWidth, dlg);
        int replX = replAllX - (LayoutMetrics.buttonWidth + LayoutMetrics.gap);
        replaceCombo.added(panel, RulerLayout.leftMargin, RulerLayout.topMargin + LayoutMetrics.labelHeight * 3, replaceLabel, RulerLayout.labelWidth, dlg);
        EBeanUtilities.setBounds(this.replaceFormatSummaryLabel, panel, RulerLayout.leftMargin, RulerLayout.topMargin + LayoutMetrics.labelHeight * 4, RulerLayout.dialogWidth - LayoutMetrics.gap * 3, LayoutMetrics.labelHeight);
        this.replaceButton.added(panel, replX + UIConstants.DPIAdjust(8), RulerLayout.buttonRowY, dlg);
        if (dlg.target == null) {
            int advWidth = TextMeasure.textWidth(this.advancedButton.getText()) + LayoutMetrics.gap;
            advWidth = Math.max(LayoutMetrics.buttonWidth, advWidth);
            int advX = replX - (advWidth + LayoutMetrics.gap);
            panel.add(this.replaceFormatSummaryLabel);
            this.advancedButton.added(panel, advX + UIConstants.DPIAdjust(10), RulerLayout.buttonRowY, advWidth, dlg);
        } else if (this.halfWidthBox != null && RulerLayout.leftMargin * 2 + this.halfWidthBox.getWidth() > replX) {
            this.halfWidthBox.remove();
            this.halfWidthBox.added(panel, RulerLayout.dialogWidth - this.halfWidthBox.getWidth() - RulerLayout.leftMargin * 3, this.caseSensitiveBox.getY());
            this.halfWidthBox.setDialog(dlg);
            this.halfWidthBox.setDialog(dlg);
        }
    }

    /**
     * Rebuilds the one-line options summary from the controls and saves the choices into the
     * statics. The comment scope (index 2) disables picking a format from a cell and the format
     * button, and blanks both format summaries. For order by rows, range index 1, content scope
     * and match case, the text reads "选项:按行；搜索范围:电子表格文档,内容,区分大小写".
     */
    void updateOptionsText() {
        boolean is_comment = this.searchInCombo.getSelectedIndex() == 2;
        if (is_comment) {
            this.fromCellButton.setEnabled(false);
        } else {
            this.fromCellButton.setEnabled(true);
        }
        String optionsText = this.orderCombo.getSelectedIndex() == 0 ? "选项:按行" : "选项:按列";
        // The range text uses lastSheetIndex as stored so far. The value from sheetScopeCombo is
        // saved only near the end of this method.
        optionsText = optionsText.concat("；搜索范围:").concat(FindReplacePanel.lastSheetIndex == 0 ? "工作表" : "电子表格文档");
        // On the middle tab of a three-tab dialog the scope always reads as formulas and
        // lastScopeIndex keeps its old value. This matches collectSearchOptions, which sends scope
        // 0 for that tab.
        if (dialog.tabbedPane.getTabCount() == 3 && dialog.tabbedPane.getSelectedIndex() == 1) {
            optionsText = optionsText.concat(",公式");
        } else {
            FindReplacePanel.lastScopeIndex = this.searchInCombo.getSelectedIndex();
            if (this.searchInCombo.getSelectedIndex() == 0) {
                optionsText = optionsText.concat(",公式");
            } else if (FindReplacePanel.lastScopeIndex == 1) {
                optionsText = optionsText.concat(",内容");
            } else {
                optionsText = optionsText.concat(",批注");
            }
        }
        FindReplacePanel.matchCellOnly = this.cellMatchBox.isSelected();
        FindReplacePanel.matchCase = this.caseSensitiveBox.isSelected();
        if (FindReplacePanel.matchCase) {
            optionsText = optionsText.concat(",区分大小写");
        }
        // Cell-only matching is stored even for the comment scope, but it is listed only when the
        // scope is not comments.
        if (FindReplacePanel.matchCellOnly && !is_comment) {
            optionsText = optionsText.concat(",单元格匹配");
        }
        FindReplacePanel.halfWidthMatch = this.halfWidthBox.isSelected();
        if (FindReplacePanel.halfWidthMatch) {
            optionsText = optionsText.concat(",区分全/半角");
        }
        FindReplacePanel.lastSheetIndex = this.sheetScopeCombo.getSelectedIndex();
        FindReplacePanel.lastOrderIndex = this.orderCombo.getSelectedIndex();
        this.optionsSummaryLabel.setText(optionsText);
        this.formatSummaryLabel.setEnabled(!is_comment);
        this.formatButton.setEnabled(!is_comment);
        this.updateFormatSummary();
        if (this.replaceFormatSummaryLabel != null) {
            this.replaceFormatSummaryLabel.setEnabled(!is_comment);
            this.updateReplaceFormatSummary();
        }
    }

    /**
     * The summary is empty when there is no find format or the scope is comments. Elsewhere a
     * non-empty summary is the signal to pass cellFormat to the engine, so this label decides
     * whether formats take part in a search. In target mode the label is not touched.
     */
    void updateFormatSummary() {
        if (this.dialog.target != null) {
            return;
        }
        this.formatSummaryLabel.setText(cellFormat == null ? "" : (this.searchInCombo.getSelectedIndex() == 2 ? "" : this.describeFormat(cellFormat)));
    }

    /**
     * Replace-side counterpart. A non-empty text here makes doReplaceAll and doReplaceFromDialog
     * pass cellFormatAlt.
     */
    private void updateReplaceFormatSummary() {
        if (this.dialog.target != null) {
            return;
        }
        this.replaceFormatSummaryLabel.setText(cellFormatAlt == null ? "" : (this.searchInCombo.getSelectedIndex() == 2 ? "" : this.describeFormat(cellFormatAlt)));
    }

    /**
     * Builds the go-to tab at collapsed height. Sheet mode shows the history list, the reference
     * field, special go-to, OK and cancel. Target mode lists the slides, draws a scaled preview
     * beside the list, registers for slide events and selects the first slide. Both modes end by
     * handing OK and cancel to the dialog.
     */
    void layoutLocatePanel(FindReplaceDialog2 dlg, JPanel panel) {
        dlg.tabbedPane.setBounds(0, 0, RulerLayout.dialogWidth, RulerLayout.collapsedHeight + 0);
        dlg.setPanel(RulerLayout.dialogWidth, RulerLayout.collapsedHeight + 0, true);
        if (dlg.target == null) {
            if (this.locateLabel == null) {
                this.locateLabel = new ELabel("定位(G):", 'G');
            }
            this.resultList.added(panel, RulerLayout.leftMargin * 2, RulerLayout.topMargin / 2, this.locateLabel, -1, dlg);
            if (this.refLabel == null) {
                this.refLabel = new ELabel("输入单元格(区域)的引用或名称(R):", 'R');
            }
            this.locateField.added(panel, RulerLayout.rightButtonX - 2 * (LayoutMetrics.buttonWidth + LayoutMetrics.gap), RulerLayout.topMargin + 2 * LayoutMetrics.buttonHeight, this.refLabel, -1, dlg);
            this.specialLocateButton.setPreferredSize(new Dimension(TextMeasure.minTextWidth("特殊定位(S)...") + LayoutMetrics.gap, LayoutMetrics.buttonHeight));
            this.specialLocateButton.added(panel, RulerLayout.rightButtonX - TextMeasure.minTextWidth("特殊定位(S)...") - LayoutMetrics.gap - LayoutMetrics.buttonWidth - 2 * LayoutMetrics.gap, RulerLayout.buttonRowY, dlg);
            SheetView view = (SheetView)this.mainControl.getActiveView();
            // A chart counts as active when the shape mediator is the chart mediator, or when the
            // single selected object is a group whose single selected child is a chart.
            boolean isChart = false;
            IShapeMediator current = this.mainControl.getShapeMediator();
            if (current instanceof ChartMediator) {
                isChart = true;
            } else {
                ISolidObject[] group;
                ISolidObject[] selected = current.getSelectedObjects();
                if (selected != null && selected.length == 1 && selected[0].isGroup() && (group = selected[0].getSelectedObjects()) != null && group.length == 1 && group[0].isChartType()) {
                    isChart = true;
                }
            }
            // Special go-to is also disabled while a shape is selected or a cell is being edited.
            this.specialLocateButton.setEnabled(!view.getEditTarget().isShapeSelected() && !view.isCellEditing() && !isChart);
            Timer t = new Timer(100, new FocusActionListener(this, 1));
            t.setRepeats(false);
            t.start();
            this.okButton.added(panel, RulerLayout.rightButtonX - LayoutMetrics.buttonWidth - LayoutMetrics.gap, RulerLayout.buttonRowY, dlg);
            this.cancelButton.added(panel, RulerLayout.rightButtonX, RulerLayout.buttonRowY, dlg);
        } else if (this.mainControl != null) {
            int length;
            String[] names;
            // The slide context comes from the callback handler. If the handler is null,
            // slideManager and slides keep their earlier values.
            this.contextSource = this.mainControl.getCallbackHandler();
            if (this.contextSource != null) {
                this.slideManager = (SheetContext)this.contextSource.queryValue(46, null);
                this.slides = this.slideManager.getSlides();
            }
            if (this.previewComponent == null) {
                this.previewComponent = new PreviewPanel(this);
            }
            if (this.slidePreviewRenderer == null) {
                this.slidePreviewRenderer = (ContentEditor)ReflectUtil.newInstance2("g.z.g.b.g");
            }
            cachedItems.clear();
            if (this.slides != null) {
                names = dlg.target.getSlideLabels(this.slides);
                length = names.length;
                for (int i = 0; i < length; ++i) {
                    // Items are added back to front, so cachedItems runs in the opposite order to
                    // the array the target returns.
                    cachedItems.add(names[length - 1 - i]);
                }
            }
            this.resultList.setListData(cachedItems);
            this.resultList.added(panel, RulerLayout.leftMargin * 2, RulerLayout.topMargin / 2, new ELabel("定位到幻灯片(L):", 'L'), -1, dlg);
            new ELabel("幻灯片预览:").added(panel, RulerLayout.rightButtonX - LayoutMetrics.buttonWidth * 3 / 2 - LayoutMetrics.gap + UIConstants.DPIAdjust(6), RulerLayout.topMargin);
            this.previewPanel.added(panel, RulerLayout.rightButtonX - LayoutMetrics.buttonWidth * 3 / 2 - LayoutMetrics.gap + UIConstants.DPIAdjust(6), RulerLayout.topMargin + LayoutMetrics.labelHeight);
            this.previewPanel.setBorder(EBorder.TEXT_BORDER);
            if (this.slides != null) {
                if (dlg.target != null) {
                    this.slideManager.addShapeEvent(this);
                    // Preview box sizing uses ratio = getColumnIndex()/getRowCount(), in
                    // DPI-adjusted units. Above 1 the box is 125 wide and 125/ratio high, and py
                    // centres it in the 94-high area. Otherwise it is 94 high and 94*ratio wide,
                    // and px centres it in the 125-wide area. For example, ratio 0.75 gives a
                    // 70x94 box, and px adds (125-70)/2 = 27 to the left edge.
                    float ratio = this.slideManager.getColumnIndex() / (this.slideManager.getRowCount() * 1.0F);
                    int px = RulerLayout.rightButtonX - LayoutMetrics.buttonWidth * 3 / 2 - LayoutMetrics.gap + UIConstants.DPIAdjust(8) + (UIConstants.DPIAdjust(125) - (int)(UIConstants.DPIAdjust(94) * ratio)) / 2;
                    int py = RulerLayout.topMargin + LayoutMetrics.labelHeight + 2 + (UIConstants.DPIAdjust(94) - (int)(UIConstants.DPIAdjust(125) / ratio)) / 2;
                    int mx = RulerLayout.rightButtonX - LayoutMetrics.buttonWidth * 3 / 2 - LayoutMetrics.gap + UIConstants.DPIAdjust(6);
                    int my = RulerLayout.topMargin + LayoutMetrics.labelHeight;
                    if (ratio > 1.0f) {
                        this.slidePreviewRenderer.setContentSize(UIConstants.DPIAdjust(125), (int)(UIConstants.DPIAdjust(125) / ratio));
                        EBeanUtilities.added(this.previewComponent, panel, RulerLayout.rightButtonX - LayoutMetrics.buttonWidth * 3 / 2 - LayoutMetrics.gap + UIConstants.DPIAdjust(8), py, UIConstants.DPIAdjust(125), (int)(UIConstants.DPIAdjust(125) / ratio));
                        int slideW = this.previewComponent.getWidth();
                        int slideH = this.previewComponent.getHeight();
                        // Scale factors are preview size divided by slide size. For example, a
                        // 125-pixel preview of a 1000-unit wide slide gives 0.125.
                        float sw = (float)slideW / this.slideManager.getSlideSize().width;
                        float sh = (float)slideH / this.slideManager.getSlideSize().height;
                        this.previewComponent.setPaintParams(slideW, slideH, sw, sh);
                        this.previewComponent.repaint();
                    } else {
                        this.slidePreviewRenderer.setContentSize((int)(UIConstants.DPIAdjust(94) * ratio), UIConstants.DPIAdjust(94));
                        EBeanUtilities.added(this.previewComponent, panel, px, RulerLayout.topMargin + LayoutMetrics.labelHeight + 2, (int)(UIConstants.DPIAdjust(94) * ratio), UIConstants.DPIAdjust(94));
                        int slideW = this.previewComponent.getWidth();
                        int slideH = this.previewComponent.getHeight();
                        // A rotated setup swaps slide width and height before dividing, so the
                        // scale follows the turned slide.
                        float sw = (float)slideW / (this.slideManager.getSettings().isRotated() ? this.slideManager.getSlideSize().height : this.slideManager.getSlideSize().width);
                        int sh = this.slideManager.getSettings().isRotated() ? this.slideManager.getSlideSize().width : this.slideManager.getSlideSize().height;
                        this.previewComponent.setPaintParams(slideW, slideH, sw, (float)slideH / sh);
                        this.previewComponent.repaint();
                    }
                }
            } else {
                // Without slides, the renderer still gets the full 125x94 box.
                this.slidePreviewRenderer.setContentSize(UIConstants.DPIAdjust(125), UIConstants.DPIAdjust(94));
            }
            // Selecting index 0 first gives updateSlideSelection a slide to preview. A deferred
            // FocusActionListener with selector 2 follows after 100 ms.
            this.resultList.setSelectedIndex(0);
            Timer t = new Timer(100, new FocusActionListener(this, 2));
            t.setRepeats(false);
            t.start();
            this.updateSlideSelection();
            this.okButton.added(panel, RulerLayout.rightButtonX - LayoutMetrics.buttonWidth * 3 / 2 - LayoutMetrics.gap * 2, RulerLayout.buttonRowY, dlg);
            this.cancelButton.added(panel, RulerLayout.rightButtonX - LayoutMetrics.buttonWidth / 2 - LayoutMetrics.gap, RulerLayout.buttonRowY, dlg);
        }
        dlg.setButton(this.okButton, this.cancelButton);
    }

    @Override
    public void onSlideEvent(SlideEvent evt) {
        int type = evt.getType();
        if ((type == 105 || type == 103 || type == 104) && this.dialog != null) {
            this.slides = this.slideManager.getSlides();
            cachedItems.clear();
            if (this.slides != null) {
                String[] names = this.dialog.target.getSlideLabels(this.slides);
                int length = names.length;
                for (int i = 0; i < length; ++i) {
                    cachedItems.add(names[length - 1 - i]);
                }
            }
            if (resultList != null) {
                this.resultList.setListData(cachedItems);
                this.updateSlideSelection();
            }
            if (this.previewComponent != null) {
                this.previewComponent.repaint();
            }
        }
    }

    /**
     * Switches to a new callback handler. The panel stops listening to the old slide context,
     * starts listening to the one returned by queryValue, and rebuilds the list through
     * buildSlideLabels. Both the handler and the returned context are used without checks, so
     * neither may be null.
     */
    public void setCallbackHandler(CallbackHandler controller) {
        this.contextSource = controller;
        if (this.slideManager != null) {
            this.slideManager.removeShapeEvent(this);
        }
        this.slideManager = (SheetContext)this.contextSource.queryValue(46, null);
        this.slideManager.addShapeEvent(this);
        this.slides = this.slideManager.getSlides();
        if (cachedItems != null) {
            cachedItems.clear();
        }
        if (this.slides != null) {
            String[] names = FindReplacePanel.buildSlideLabels(this.slides);
            int length = names.length;
            for (int i = 0; i < length; ++i) {
                cachedItems.add(names[length - 1 - i]);
            }
        }
        if (this.resultList != null) {
            this.resultList.setListData(cachedItems);
            this.updateSlideSelection();
        }
        if (this.resultList != null) {
            this.previewComponent.repaint();
        }
    }

    /**
     * Builds display labels in reverse slide order. Visible slides read "n. title" and hidden ones
     * "(n)title", with n counted from 1. For slides A, B (hidden) and C the result is ["3. C",
     * "(2)B", "1. A"]. setCallbackHandler adds them back to front, so its list again runs A, B, C.
     * A null array returns null.
     */
    public static String[] buildSlideLabels(DrawObject[] slides) {
        if (slides == null) {
            return null;
        }
        int length = slides.length;
        String[] names = new String[length];
        int i = length;
        while (i-- > 0) {
            if (slides[i].isHidden()) {
                names[length - i - 1] = new StringBuilder(String.valueOf('(')).append(String.valueOf(i + 1)).append(')').append(slides[i].getTitle()).toString();
                continue;
            }
            names[length - i - 1] = new StringBuilder(String.valueOf(String.valueOf(i + 1))).append(". ").append(slides[i].getTitle()).toString();
        }
        return names;
    }

    /**
     * Base of every expanded options layout. It clears all option controls, switches the advanced
     * button to its collapse label and icon, and places the options title with the case and
     * half-width boxes below the button row.
     */
    private void layoutSearchTab(FindReplaceDialog2 dlg, JPanel panel) {
        this.removeAllControls(panel);
        this.advancedButton.setText("常规(L)");
        this.advancedButton.setIconID(1133, 8624);
        this.advancedButton.setMnemonic('L');
        if (this.searchOptionsTitle == null) {
            this.searchOptionsTitle = new ETitle("搜索选项", RulerLayout.dialogWidth);
        }
        this.searchOptionsTitle.added(panel, RulerLayout.leftMargin, RulerLayout.buttonRowY + LayoutMetrics.buttonHeight);
        this.caseSensitiveBox.remove();
        this.caseSensitiveBox.added(panel, RulerLayout.leftMargin * 2, RulerLayout.buttonRowY + LayoutMetrics.buttonHeight * 2 + LayoutMetrics.rowGap);
        this.caseSensitiveBox.setDialog(dlg);
        this.caseSensitiveBox.addActionListener(dlg);
        this.halfWidthBox.remove();
        this.halfWidthBox.added(panel, RulerLayout.leftMargin * 2, RulerLayout.buttonRowY + LayoutMetrics.buttonHeight * 3 + LayoutMetrics.rowGap);
        this.halfWidthBox.setDialog(dlg);
        this.halfWidthBox.addActionListener(dlg);
    }

    /**
     * Adds to the base layout the order combo, the cell-match box, and the scope and range combos
     * in a right-hand column at half the dialog width, plus the row of format buttons. The
     * half-width box is re-added one row gap lower than layoutSearchTab put it, so it is removed
     * first. Action listeners are added again on every call.
     */
    private void layoutReplaceTab(FindReplaceDialog2 dlg, JPanel panel) {
        this.layoutSearchTab(dlg, panel);
        this.orderCombo.remove();
        this.orderCombo.setEnabled(true);
        if (this.searchLabel == null) {
            this.searchLabel = new ELabel("搜索(S):", 'S');
        }
        this.orderCombo.added(panel, RulerLayout.leftMargin * 2, RulerLayout.buttonRowY + LayoutMetrics.buttonHeight * 2, this.searchLabel, RulerLayout.searchLabelWidth, dlg);
        this.orderCombo.addActionListener(dlg);
        this.cellMatchBox.remove();
        this.cellMatchBox.added(panel, RulerLayout.leftMargin * 2, RulerLayout.buttonRowY + LayoutMetrics.buttonHeight * 2 + LayoutMetrics.rowGap * 2);
        this.cellMatchBox.setDialog(dlg);
        this.cellMatchBox.addActionListener(dlg);
        this.halfWidthBox.remove();
        this.halfWidthBox.added(panel, RulerLayout.leftMargin * 2, RulerLayout.buttonRowY + LayoutMetrics.buttonHeight * 3 + LayoutMetrics.rowGap * 2);
        this.halfWidthBox.setDialog(dlg);
        this.halfWidthBox.addActionListener(dlg);
        this.searchInCombo.remove();
        if (this.scopeLabel == null) {
            this.scopeLabel = new ELabel("搜索范围(K):", 'K');
        }
        // Both right-hand labels share one width, measured from the scope label plus two menu
        // offsets, so the two combos line up.
        int labelW = FontCache.getFontMetrics(UIConstants.FONT).stringWidth("搜索范围(K):") + LayoutMetrics.menuOffset * 2;
        this.searchInCombo.added(panel, RulerLayout.dialogWidth / 2, RulerLayout.buttonRowY + LayoutMetrics.buttonHeight * 2, this.scopeLabel, labelW, dlg);
        this.searchInCombo.addActionListener(dlg);
        this.sheetScopeCombo.remove();
        this.sheetScopeCombo.setEnabled(true);
        if (this.sheetScopeLabel == null) {
            this.sheetScopeLabel = new ELabel("范围(G):", 'G');
        }
        this.sheetScopeCombo.added(panel, RulerLayout.dialogWidth / 2, RulerLayout.buttonRowY + LayoutMetrics.buttonHeight * 3, this.sheetScopeLabel, labelW, dlg);
        this.sheetScopeCombo.addActionListener(dlg);
        // When the dialog has a target, the range combo is forced to index 0 and disabled.
        if (dlg.target != null) {
            if (this.sheetScopeCombo.getSelectedIndex() != 0) {
                this.sheetScopeCombo.setSelectedIndex(0);
            }
            this.sheetScopeCombo.setEnabled(false);
        }
        // In the format button row, from-cell sits right of centre. Format steps left by one
        // button and two margins, and special characters by two buttons and four margins. No-limit
        // sits half a margin plus a small gap right of from-cell.
        int fcbW = TextMeasure.textWidth("从单元格选择格式(C)...") + RulerLayout.arrowWidth;
        int fcbX = RulerLayout.dialogWidth / 2 - fcbW / 2 + LayoutMetrics.rowGap + 40;
        int fcbY = RulerLayout.buttonRowY + LayoutMetrics.buttonHeight * 2 + LayoutMetrics.rowGap * 7;
        this.fromCellButton.added(panel, fcbX, fcbY, fcbW, dlg);
        this.formatButton.added(panel, fcbX - RulerLayout.leftMargin * 2 - LayoutMetrics.buttonWidth, fcbY, dlg);
        this.specialCharButton.added(panel, fcbX - RulerLayout.leftMargin * 4 - LayoutMetrics.buttonWidth * 2, fcbY, dlg);
        this.noLimitFormatButton.added(panel, fcbX + fcbW + RulerLayout.leftMargin / 2 + LayoutMetrics.smallGap, fcbY, dlg);
    }

    /**
     * Used for the first tab. It restores the content and comment scopes if layoutFindOnlyTab
     * trimmed the combo to one item, then re-selects the saved scope.
     */
    void layoutReplaceExtended(FindReplaceDialog2 dlg, JPanel panel) {
        this.layoutReplaceTab(dlg, panel);
        if (this.searchInCombo.getItemCount() == 1) {
            this.searchInCombo.addItem("内容");
            this.searchInCombo.addItem("批注");
        }
        this.searchInCombo.setEnabled(true);
        this.searchInCombo.setSelectedIndex(lastScopeIndex);
        if (dlg.target != null) {
            if (this.sheetScopeCombo.getSelectedIndex() != 0) {
                this.sheetScopeCombo.setSelectedIndex(0);
            }
            this.sheetScopeCombo.setEnabled(false);
        }
    }

    /**
     * Used for the replace tab, leaving formulas as the only scope. Items are removed from index 2
     * down to 1 so the second removal still hits the intended entry.
     */
    void layoutFindOnlyTab(FindReplaceDialog2 dlg, JPanel panel) {
        this.layoutReplaceTab(dlg, panel);
        if (this.searchInCombo.getItemCount() >= 3) {
            this.searchInCombo.removeItemAt(2);
            this.searchInCombo.removeItemAt(1);
        }
    }

    /**
     * Detaches every optional control, both from the panel and through the control's own remove(),
     * and resets the advanced button to its expand label and icon. Titles and labels that were
     * never created are skipped.
     */
    void removeAllControls(JPanel panel) {
        if (this.searchOptionsTitle != null) {
            panel.remove(this.searchOptionsTitle);
        }
        if (this.positionTitle != null) {
            panel.remove(this.positionTitle);
        }
        if (this.advancedTitle != null) {
            panel.remove(this.advancedTitle);
        }
        panel.remove(this.orderCombo);
        this.orderCombo.remove();
        if (this.searchLabel != null) {
            panel.remove(this.searchLabel);
        }
        this.advancedButton.setText("高级(V)");
        this.advancedButton.setIconID(1085, 8623);
        this.advancedButton.setMnemonic('V');
        panel.remove(this.searchInCombo);
        this.searchInCombo.remove();
        if (this.scopeLabel != null) {
            panel.remove(this.scopeLabel);
        }
        panel.remove(this.sheetScopeCombo);
        this.sheetScopeCombo.remove();
        if (this.sheetScopeLabel != null) {
            panel.remove(this.sheetScopeLabel);
        }
        panel.remove(this.caseSensitiveBox);
        this.caseSensitiveBox.remove();
        panel.remove(this.halfWidthBox);
        this.halfWidthBox.remove();
        panel.remove(this.cellMatchBox);
        this.cellMatchBox.remove();
        panel.remove(this.specialCharButton);
        this.specialCharButton.remove();
        panel.remove(this.formatButton);
        this.formatButton.remove();
        panel.remove(this.noLimitFormatButton);
        this.noLimitFormatButton.remove();
        panel.remove(this.fromCellButton);
        this.fromCellButton.remove();
    }

    /**
     * Flips the shared expanded state and lays out the selected tab again (the find panel for tab
     * 0, the replace panel otherwise). It then schedules a focus update with selector 3.
     */
    void toggleAdvanced(FindReplaceDialog2 dlg) {
        advancedExpanded = !advancedExpanded;
        if (dlg.tabbedPane.getSelectedIndex() == 0) {
            this.layoutSearchOptions(dlg, dlg.findPanel);
        } else {
            this.layoutReplaceAdvanced(dlg, dlg.replacePanel);
            this.dialog.repaint();
        }
        Timer t = new Timer(100, new FocusActionListener(this, 3));
        t.setRepeats(false);
        t.start();
    }

    /**
     * Find-all in sheet mode. It ends any cell edit or clears the selection state, collapses
     * advanced options, builds or resets the result table, and runs the engine with the collector
     * exposed through FindReplace.resultCollector. It then either shows the rows with the dialog
     * grown to expanded height or reports no match. The dialog's saved x and y go to moveCursorBy
     * after the focus changes.
     */
    void performFind(FindReplaceDialog2 dlg) {
        SheetView view = (SheetView)this.mainControl.getActiveView();
        int dlgX = dlg.getX();
        int dlgY = dlg.getY();
        JPanel panel = dlg.tabbedPane.getSelectedIndex() == 0 ? dlg.findPanel : dlg.replacePanel;
        if (this.searchEngine == null) {
            this.searchEngine = new ReplaceCommand(view.getSheet());
        } else {
            this.searchEngine.setWorkbook(view.getSheet());
        }
        // An active cell edit is committed before searching; without one, the view's selection
        // state is cleared instead.
        this.searchEngine.editMode = view.getEditManager().isActive();
        if (this.searchEngine.editMode) {
            view.commitEdit(view, 1);
            this.searchEngine.editMode = false;
        } else {
            view.clearSelectionState();
        }
        if (advancedExpanded) {
            advancedExpanded = false;
        }
        ResultCollector model;
        // On the first run this builds the table, the header renderers and the two count labels.
        // Later runs reuse the table, point the selection model at the current view and reset the
        // collector to the current sheet.
        if (this.resultScrollPane == null) {
            this.headerCountLabel = new ELabel("");
            this.tableCountLabel = new ELabel("");
            model = new ResultCollector(view.getSheet());
            this.resultTable = new SheetTable(model);
            JTableHeader header = this.resultTable.getTableHeader();
            header.setFont(UIConstants.FONT);
            TableMouseHandler header_listener = new TableMouseHandler(header, model, this.resultTable);
            this.resultTable.getTableHeader().addMouseListener(header_listener);
            this.resultTable.addKeyListener(header_listener);
            this.resultTable.addMouseListener(header_listener);
            this.resultTable.setAutoResizeMode(0);
            this.resultTable.getTableHeader().setReorderingAllowed(false);
            TableColumnModel cm = this.resultTable.getColumnModel();
            cm.setColumnMargin(0);
            this.resultTable.setRowMargin(0);
            for (int i = 0; i < model.getColumnCount(); ++i) {
                CenteredHeaderRenderer cr = new CenteredHeaderRenderer(false);
                cr.setColumn(i);
                cr.addActionListener(dlg);
                cm.getColumn(i).setHeaderRenderer(cr);
            }
            this.resultSelectionModel = new ResultSelectionModel(this.resultTable, view, dlg);
            this.resultTable.setSelectionModel(this.resultSelectionModel);
            this.resultTable.setFont(FontCache.getFont("Dialog", 0, UIConstants.DPIAdjust(12)));
            this.resultTable.setRowHeight(UIConstants.FONT.getSize() + UIConstants.DPIAdjust(5));
            this.resultTable.setShowGrid(false);
            this.resultTable.setBackground(UIConstants.WINDOW_BACKCOLOR);
            this.resultTable.getSelectionModel().setLeadSelectionIndex(-1);
            this.resultTable.getSelectionModel().setSelectionMode(2);
            this.resultTable.setSelectionBackground(UIConstants.C2019_SELECTED);
            this.resultTable.setSelectionForeground(Color.WHITE);
            this.resultScrollPane = EBeanUtilities.getPane(this.resultTable, 16);
            this.tableCountLabel.setPreferredSize(new Dimension(RulerLayout.dialogWidth, LayoutMetrics.labelHeight));
            this.tableCountLabel.added(dlg.findPanel, RulerLayout.countLabelLeft, RulerLayout.countLabelTop + RulerLayout.countLabelLeft);
            this.headerCountLabel.setPreferredSize(new Dimension(RulerLayout.dialogWidth, LayoutMetrics.labelHeight));
            this.headerCountLabel.added(dlg.replacePanel, RulerLayout.countLabelLeft, RulerLayout.countLabelTop + RulerLayout.countLabelLeft);
        } else {
            this.resultSelectionModel.setView(view);
            this.resultScrollPane.setVisible(true);
            model = (ResultCollector)this.resultTable.getModel();
            model.clearResults();
            model.setSheet(view.getSheet());
        }
        // The collector is published only while findAll runs and fills it. It is cleared right
        // afterwards so later searches do not write into this table.
        FindReplace.resultCollector = model;
        int[] options = this.collectSearchOptions();
        // The cell format is passed only when its summary text is non-empty, so the comment scope,
        // which blanks the summary, searches without it.
        this.searchEngine.findAll(options, searchText, this.formatSummaryLabel.getText().length() > 0 ? cellFormat : null, true);
        // searchText is appended at the end here, whereas rememberText inserts entries in sorted
        // position.
        if (!findHistory.contains(searchText)) {
            findHistory.add(searchText);
        }
        FindReplace.resultCollector = null;
        // new int[1] is {0}, so the first result row gets selected.
        if (model.getRowCount() > 0) {
            this.resultSelectionModel.selectRows(new int[1]);
            this.findNextButton.requestFocus();
            dlg.moveCursorBy(dlgX, dlgY);
            this.resultTable.updateUI();
            this.matchCount = Integer.valueOf(model.results.size()).intValue() / 3;
            this.updateMatchCount(this.matchCount);
            // The table goes 5 DPI units below cancel and spans the dialog width minus both
            // margins.
            int sy = cancelButton.getY() + cancelButton.getHeight() + UIConstants.DPIAdjust(5);
            EBeanUtilities.added(this.resultScrollPane, panel, RulerLayout.leftMargin, sy, RulerLayout.dialogWidth - RulerLayout.leftMargin * 2, RulerLayout.expandedHeight - RulerLayout.collapsedHeight - RulerLayout.leftMargin - RulerLayout.tableBottomMargin + RulerLayout.tableExtraHeight);
            dlg.resizeTabs(RulerLayout.dialogWidth, RulerLayout.expandedHeight);
            return;
        }
        MessageBox.showMessage(dlg, "w10064");
        this.findCombo.editor.requestFocus();
        this.resultTable.updateUI();
        this.updateMatchCount(0);
    }

    /**
     * Writes "<n> 个单元格被找到" to both tab labels. Before the first find-all the labels do not exist
     * and nothing happens.
     */
    void updateMatchCount(Integer num) {
        if (tableCountLabel != null) {
            tableCountLabel.setText(num.toString().concat(" 个单元格被找到"));
            headerCountLabel.setText(num.toString().concat(" 个单元格被找到"));
            tableCountLabel.setBackground(Color.red);
        }
    }

    /**
     * Expand or collapse on the find tab. Expanding grows the dialog, hides the result table and
     * shows the full option set; collapsing removes the options and shrinks the dialog back.
     */
    private void layoutSearchOptions(FindReplaceDialog2 dlg, JPanel panel) {
        if (advancedExpanded) {
            dlg.resizeTabs(RulerLayout.dialogWidth, RulerLayout.expandedHeight);
            if (this.resultScrollPane != null) {
                this.resultScrollPane.setVisible(false);
            }
            this.layoutReplaceExtended(dlg, panel);
            this.dialog.repaint();
        } else {
            this.removeAllControls(panel);
            dlg.resizeTabs(RulerLayout.dialogWidth, RulerLayout.collapsedHeight + 0);
        }
    }

    /**
     * Replace-tab version of layoutSearchOptions, using the formula-only scope layout.
     */
    private void layoutReplaceAdvanced(FindReplaceDialog2 dlg, JPanel panel) {
        if (advancedExpanded) {
            dlg.resizeTabs(RulerLayout.dialogWidth, RulerLayout.expandedHeight);
            this.layoutFindOnlyTab(dlg, panel);
            if (this.resultScrollPane != null) {
                this.resultScrollPane.setVisible(false);
            }
        } else {
            this.removeAllControls(panel);
            dlg.resizeTabs(RulerLayout.dialogWidth, RulerLayout.collapsedHeight + 0);
        }
    }

    /**
     * Reads the controls into the statics and packs them into the 11-slot array the engines take:
     * 0 match case, 1 cell only, 2 whole word, 3 to 6 always 0, 7 order, 8 scope, 9 half-width, 10
     * sheet range. Without a target the cell-only, order, scope and range values come from the
     * controls; with a target the stored values are sent. On the find-only tab the scope slot is 0
     * and lastScopeIndex is left alone.
     */
    private int[] collectSearchOptions() {
        FindReplacePanel.matchCase = this.caseSensitiveBox.isSelected();
        FindReplacePanel.wholeWord = this.wholeWordBox.isSelected();
        boolean isFindOnly = dialog.tabbedPane.getTabCount() == 3 && dialog.tabbedPane.getSelectedIndex() == 1;
        if (dialog.target == null) {
            FindReplacePanel.matchCellOnly = this.cellMatchBox.isSelected();
            FindReplacePanel.lastOrderIndex = this.orderCombo.getSelectedIndex();
            if (!isFindOnly) {
                FindReplacePanel.lastScopeIndex = this.searchInCombo.getSelectedIndex();
            }
            lastSheetIndex = this.sheetScopeCombo.getSelectedIndex();
        }
        FindReplacePanel.halfWidthMatch = this.halfWidthBox.isSelected();
        int[] options = new int[]{FindReplacePanel.matchCase ? 1 : 0, FindReplacePanel.matchCellOnly ? 1 : 0, FindReplacePanel.wholeWord ? 1 : 0, 0, 0, 0, 0, FindReplacePanel.lastOrderIndex, isFindOnly ? 0 : FindReplacePanel.lastScopeIndex, FindReplacePanel.halfWidthMatch ? 1 : 0, FindReplacePanel.lastSheetIndex};
        return options;
    }

    /**
     * Searches backwards. With a target, a modified dialog first resets the target's search, and
     * focus returns to the editor when nothing is found. In sheet mode the engine runs with the
     * find format when its summary is set. On a hit, any comment selection is ended, the table
     * selection is cleared and the count is shown again.
     */
    void doFindPrevious() {
        SheetView view = (SheetView)this.mainControl.getActiveView();
        int dlgX = this.dialog.getX();
        int dlgY = this.dialog.getY();
        int[] options = this.collectSearchOptions();
        // Recording the texts also places them in the histories; the returned find text is what
        // gets searched.
        String text = this.rememberFindText();
        if (this.replaceCombo != null) {
            this.rememberReplaceText();
        }
        if (this.dialog.target != null) {
            if (this.dialog.modified) {
                this.dialog.target.resetSearch();
                this.dialog.modified = false;
            }
            this.dialog.target.findPrevious(options, text);
            if (this.dialog.target.isNotFound()) {
                this.findCombo.editor.requestFocus();
            } else {
                if (this.dialog.target.getMatchPosition() != -1L) {
                    this.updateButtonStates();
                }
                this.findPrevButton.requestFocus();
            }
        } else {
            if (this.searchEngine == null) {
                this.searchEngine = new ReplaceCommand(view.getSheet());
            }
            this.searchEngine.editMode = view.getEditManager().isActive();
            if (!this.searchEngine.editMode) {
                view.clearSelectionState();
            }
            if (!this.searchEngine.findPrevious(options, text, this.formatSummaryLabel.getText().length() > 0 ? cellFormat : null)) {
                MessageBox.showMessage(this.dialog, "w10064");
                this.findCombo.editor.requestFocus();
            } else {
                CommentShape comment = view.getSelectionMediator();
                if (comment != null && comment.getSelectedObjects() != null && comment.getSelectedObjects().length > 0) {
                    comment.stopEditingView();
                    comment.deSelectAll();
                    view.setGridFocused(true);
                }
                if (this.resultSelectionModel != null) {
                    this.resultSelectionModel.selectRows(null);
                }
                this.updateMatchCount(this.matchCount == null ? 1 : this.matchCount.intValue());
                this.findPrevButton.requestFocus();
                this.dialog.moveCursorBy(dlgX, dlgY);
            }
        }
    }

    /**
     * Forward twin of doFindPrevious. Here an active comment selection is ended before the engine
     * searches, not after a hit.
     */
    void doFindNext() {
        SheetView view = (SheetView)this.mainControl.getActiveView();
        int dlgX = this.dialog.getX();
        int dlgY = this.dialog.getY();
        int[] options = this.collectSearchOptions();
        String text = this.rememberFindText();
        if (this.replaceCombo != null) {
            this.rememberReplaceText();
        }
        if (this.dialog.target != null) {
            if (this.dialog.modified) {
                this.dialog.target.resetSearch();
                this.dialog.modified = false;
            }
            this.dialog.target.findNext(options, text);
            if (this.dialog.target.isNotFound()) {
                this.findCombo.editor.requestFocus();
            } else {
                if (this.dialog.target.getMatchPosition() != -1L) {
                    this.updateButtonStates();
                }
                this.findNextButton.requestFocus();
            }
        } else {
            if (this.searchEngine == null) {
                this.searchEngine = new ReplaceCommand(view.getSheet());
            }
            this.searchEngine.editMode = view.getEditManager().isActive();
            if (!this.searchEngine.editMode) {
                view.clearSelectionState();
            }
            CommentShape comment = view.getSelectionMediator();
            if (comment != null && comment.getSelectedObjects() != null && comment.getSelectedObjects().length > 0) {
                comment.stopEditingView();
                comment.deSelectAll();
                view.setGridFocused(true);
            }
            if (!this.searchEngine.findNext(options, text, this.formatSummaryLabel.getText().length() > 0 ? cellFormat : null)) {
                MessageBox.showMessage(this.dialog, "w10064");
                this.findCombo.editor.requestFocus();
            } else {
                if (this.resultSelectionModel != null) {
                    this.resultSelectionModel.selectRows(null);
                }
                this.updateMatchCount(this.matchCount == null ? 1 : this.matchCount.intValue());
                this.findNextButton.requestFocus();
                this.dialog.moveCursorBy(dlgX, dlgY);
            }
        }
    }

    /**
     * Replaces every match. Slot 8 (scope) is forced to 0 whatever the combo says. Sheet mode
     * hands the engine both formats, each only when its summary label is non-empty, and passes the
     * dialog as well.
     */
    void doReplaceAll() {
        int[] options = this.collectSearchOptions();
        options[8] = 0;
        String findValue = this.rememberFindText();
        String replaceValue = this.rememberReplaceText();
        if (this.dialog.target != null) {
            if (this.dialog.modified) {
                this.dialog.target.resetSearch();
                this.dialog.modified = false;
            }
            this.dialog.target.replaceAll(options, findValue, replaceValue);
            if (this.dialog.target.isNotFound()) {
                this.findCombo.editor.requestFocus();
            } else {
                this.replaceButton.requestFocus();
            }
        } else {
            if (this.searchEngine == null) {
                this.searchEngine = new ReplaceCommand(((SheetView)this.mainControl.getActiveView()).getSheet());
            }
            this.searchEngine.editMode = ((SheetView)this.mainControl.getActiveView()).getEditManager().isActive();
            this.searchEngine.replaceAll(options, findValue, this.formatSummaryLabel.getText().length() > 0 ? cellFormat : null, replaceValue, this.replaceFormatSummaryLabel.getText().length() > 0 ? cellFormatAlt : null, this.dialog);
        }
    }

    /**
     * Single replace step with the same preparation as doReplaceAll. The target uses
     * replaceWithDialog, and sheet mode calls ReplaceCommand.execute.
     */
    void doReplaceFromDialog(FindReplaceDialog2 dlg) {
        int[] options = this.collectSearchOptions();
        options[8] = 0;
        String findValue = this.rememberFindText();
        String replaceValue = this.rememberReplaceText();
        if (dlg.target != null) {
            if (dlg.modified) {
                dlg.target.resetSearch();
                dlg.modified = false;
            }
            dlg.target.replaceWithDialog(options, findValue, replaceValue);
            if (dlg.target.isNotFound()) {
                this.findCombo.editor.requestFocus();
            } else {
                dlg.requestFocus();
            }
        } else {
            if (this.searchEngine == null) {
                this.searchEngine = new ReplaceCommand(((SheetView)this.mainControl.getActiveView()).getSheet());
            }
            this.searchEngine.editMode = ((SheetView)this.mainControl.getActiveView()).getEditManager().isActive();
            this.searchEngine.execute(options, findValue, this.formatSummaryLabel.getText().length() > 0 ? cellFormat : null, replaceValue, this.replaceFormatSummaryLabel.getText().length() > 0 ? cellFormatAlt : null, dlg);
        }
    }

    /**
     * Shows the special-character menu under the special-character button, offset by menuOffset in
     * both directions.
     */
    void showFormatMenu() {
        this.formatMenu = this.createSpecialCharMenu();
        this.formatMenu.show(this.specialCharButton, LayoutMetrics.menuOffset, LayoutMetrics.menuOffset);
    }

    /**
     * Builds the special-character menu from pairs in LINE_BREAK_LABEL_PAIRS. Even entries are
     * item texts, the first character of each odd entry is the mnemonic, and WILDCARD_CHARS
     * supplies each item's action command. For example, six label entries give three items. The
     * item array and listener are created once, but the items themselves are recreated on every
     * call.
     */
    EButtonMenu createSpecialCharMenu() {
        EButtonMenu menu = new EButtonMenu(3853);
        menu.exFlag |= 0x400008;
        String[] labels = FindReplaceLabels.LINE_BREAK_LABEL_PAIRS;
        int count = labels.length / 2;
        String[] cmds = FindReplaceLabels.WILDCARD_CHARS;
        if (this.formatMenuListener == null) {
            this.formatMenuListener = new MenuActionListener(this);
        }
        if (this.formatMenuItems == null) {
            this.formatMenuItems = new EMenuItem[count];
        }
        int i = 0;
        while (i < count) {
            this.formatMenuItems[i] = new EMenuItem(labels[2 * i], labels[2 * i + 1].charAt(0));
            this.formatMenuItems[i].setActionCommand(cmds[i]);
            this.formatMenuItems[i].addActionListener(this.formatMenuListener);
            menu.add(this.formatMenuItems[i]);
            ++i;
        }
        return menu;
    }

    /**
     * Popup for the four format dialogs (cell, font, background, border), sending ids 0 to 3 to
     * the dialog. When UIConstants.OS is 1 the items use a font three points smaller than the
     * menu's.
     */
    void showFormatSubmenu() {
        EButtonMenu submenu0 = new EButtonMenu(3853);
        submenu0.exFlag |= 0x400008;
        if (UIConstants.OS != 1) {
            submenu0.add(EMenuItem.create("单元格(E)... ", "E".charAt(0), 0, this.dialog));
            submenu0.add(EMenuItem.create("字体(F)... ", "F".charAt(0), 1, this.dialog));
            submenu0.add(EMenuItem.create("背景(B)... ", "B".charAt(0), 2, this.dialog));
            submenu0.add(EMenuItem.create("边框(D)... ", "D".charAt(0), 3, this.dialog));
            submenu0.show(this.formatButton, LayoutMetrics.menuOffset, LayoutMetrics.menuOffset);
        } else {
            Font menuFont = submenu0.getFont();
            Font font2 = new Font(menuFont.getName(), menuFont.getStyle(), menuFont.getSize() - 3);
            submenu0.add(EMenuItem.create("单元格(E)... ", "E".charAt(0), 0, this.dialog)).setFont(font2);
            submenu0.add(EMenuItem.create("字体(F)... ", "F".charAt(0), 1, this.dialog)).setFont(font2);
            submenu0.add(EMenuItem.create("背景(B)... ", "B".charAt(0), 2, this.dialog)).setFont(font2);
            submenu0.add(EMenuItem.create("边框(D)... ", "D".charAt(0), 3, this.dialog)).setFont(font2);
            submenu0.show(this.formatButton, LayoutMetrics.menuOffset, LayoutMetrics.menuOffset);
        }
    }

    /**
     * No-limit-format action. It discards every criterion of the active set, refocuses that set's
     * text field and refreshes its summary; updateButtonStates then sees the empty summary.
     */
    void clearSearchState() {
        if (isFindMode) {
            cellFormat = null;
            alignSpec = null;
            fontSpec = null;
            borderSpec = null;
            backgroundSpec = null;
            this.findCombo.editor.requestFocus();
            this.updateFormatSummary();
        } else {
            cellFormatAlt = null;
            alignSpecAlt = null;
            fontSpecAlt = null;
            borderSpecAlt = null;
            backgroundSpecAlt = null;
            this.replaceCombo.editor.requestFocus();
            this.updateReplaceFormatSummary();
        }
        this.updateButtonStates();
    }

    /**
     * Closes this dialog before opening the special go-to dialog for the active view.
     */
    void openAdvancedDialog(FindReplaceDialog2 dlg) {
        dlg.closeDialog();
        new SpecialLocateDialog(this.mainControl.getFrame(), (SheetView)this.mainControl.getActiveView(), true).show();
    }

    /**
     * Go-to. With a target it jumps to the selected slide, or the first slide when nothing is
     * selected, then closes. In sheet mode an empty reference shows message w10071 and keeps the
     * dialog open.
     */
    void doLocate(FindReplaceDialog2 dlg, SheetView view) {
        if (dlg.target != null) {
            if (this.slideManager == null) {
                this.slideManager = (SheetContext)this.contextSource.queryValue(46, null);
            }
            if (this.resultList.getSelectedIndex() == -1) {
                dlg.target.gotoSlide(this.slideManager, 0);
            } else {
                dlg.target.gotoSlide(this.slideManager, this.resultList.getSelectedIndex());
            }
            dlg.closeDialog();
            return;
        }
        String refText = this.locateField.getText();
        if (refText == null || refText.length() == 0) {
            MessageBox.showMessage(dlg, "w10071");
            this.locateField.requestFocus();
            return;
        }
        // While a cell is being edited, the text is evaluated as a formula relative to the active
        // cell, so "A1:B2" becomes "=A1:B2". Every resolved range is then selected directly.
        if (view.isCellEditing() && view.getEditManager().getEditor() instanceof CellEditor2) {
            SheetModel2 cell = view.getEditTarget();
            if (refText.charAt(0) != '=') {
                refText = new StringBuilder(String.valueOf('=')).append(refText).toString();
            }
            Object target = FormulaUtil.evaluateRange(refText, cell, cell.getActiveRow(), cell.getActiveColumn());
            if (!(target instanceof SheetStorage)) {
                MessageBox.show("w10071");
                return;
            }
            CellRange[] ranges = CellEvaluator.resolve((SheetStorage)target, cell, cell.getActiveRow(), cell.getActiveColumn());
            if (ranges == null || ranges.length == 0) {
                return;
            }
            String ext = null;
            SpreadsheetView book = view.getSheet();
            ConfigStore oa = view.getFrameView().getBooks();
            int count = -1;
            // Each range must be valid (start row and column not -1) and local (no file path). All
            // book names must match the first one ignoring case, and all sheet names must name the
            // same sheet, which count tracks. Any violation shows w10071 and stops before anything
            // is selected.
            for (int i = 0; i < ranges.length; ++i) {
                if (ranges[i] == null || ranges[i].startRow == -1 || ranges[i].startColumn == -1 || ranges[i].filePath != null && ranges[i].filePath.length() > 0) {
                    MessageBox.show("w10071");
                    return;
                }
                if (ranges[i].bookName != null && ranges[i].bookName.length() > 0) {
                    if (ext == null) {
                        ext = ranges[i].bookName;
                        Document2 indexBook = oa.findBinder(ext);
                        if (indexBook == null) {
                            MessageBox.show("w10071");
                            return;
                        }
                        // Later sheet names are looked up in the workbook the reference names, not
                        // in the view's own.
                        book = indexBook.getActiveSheet();
                    } else if (!ext.equalsIgnoreCase(ranges[i].bookName)) {
                        MessageBox.show("w10071");
                        return;
                    }
                }
                if (ranges[i].sheetName != null && ranges[i].sheetName.length() > 0) {
                    if (count != -1 && CompareContext.compareString(book.getSheetName(count), ranges[i].sheetName, false) != 0) {
                        MessageBox.show("w10071");
                        return;
                    }
                    SheetModel2 indexSheet = book.getSheetByName(ranges[i].sheetName);
                    if (indexSheet == null) {
                        MessageBox.show("w10071");
                        return;
                    }
                    count = indexSheet.getIndex();
                    SheetModel2 matchedSheet = indexSheet;
                }
            }
            // Each range is selected by its start cell and then extended to its end cell.
            for (int i = 0; i < ranges.length; ++i) {
                view.getInputHandler().selectCell(ranges[i].startRow, ranges[i].startColumn);
                view.getInputHandler().extendSelection(ranges[i].endRow, ranges[i].endColumn);
            }
            dlg.closeDialog();
            return;
        }
        // Outside cell editing, RangeHelper.pasteText resolves the text. A non-empty result is
        // stored as a recent location and the dialog closes. Otherwise the dialog closes only when
        // a shape is selected with protection bits 1 and 2 clear, or when the result is exactly
        // empty; in all other cases focus returns to the field.
        refText = new RangeHelper(view.getSheet()).pasteText(refText, false);
        if (refText != null && !"".equals(refText)) {
            this.addRecentLocation(refText);
            dlg.closeDialog();
            return;
        }
        SheetModel2 active = view.getEditTarget();
        int disableState = active.getProtectionFlags();
        if (active.isShapeSelected() && (disableState & 1) == 0 && (disableState & 2) == 0) {
            dlg.closeDialog();
            return;
        }
        if ("".equals(refText)) {
            dlg.closeDialog();
            return;
        }
        this.locateField.requestFocus();
    }

    /**
     * Moves an existing equal entry to the end, so the newest location is last, and keeps at most
     * six by dropping the oldest. For example, [A, B, C] plus B gives [A, C, B].
     */
    private void addRecentLocation(Object item) {
        int size = recentLocations.size();
        int i = 0;
        while (i < size) {
            if (((String)recentLocations.get(i)).equals(item)) {
                recentLocations.remove(i);
                break;
            }
            ++i;
        }
        recentLocations.addElement((String)item);
        if (recentLocations.size() > 6) {
            recentLocations.remove(recentLocations.firstElement());
        }
    }

    /**
     * Points the preview at the selected slide, or at slide 0 when nothing is selected. An index
     * beyond the slide array leaves the preview as it was.
     */
    public void updateSlideSelection() {
        if (this.resultList.getSelectedIndex() == -1) {
            if (this.slides != null) {
                this.slidePreviewRenderer.setContentTarget(this.slides[0]);
            }
        } else if (this.slides != null && this.slides.length > this.resultList.getSelectedIndex()) {
            this.slidePreviewRenderer.setContentTarget(this.slides[this.resultList.getSelectedIndex()]);
        }
        if (this.slides != null) {
            this.previewComponent.repaint();
        }
    }

    /**
     * Rebuilds the go-to controls from the current history and puts the selected item, or the
     * first, into the field.
     */
    public void refreshLocateList() {
        this.initLocateControls();
        if (cachedItems.size() != 0) {
            int idx = this.resultList.getSelectedIndex();
            if (idx < 0) {
                idx = 0;
            }
            this.locateField.setText((String)this.locateListModel.getElementAt(idx));
        } else {
            this.locateField.setText("");
        }
        this.dialog.repaint();
    }

    /**
     * Copies the selected list entry into the reference field. Nothing happens when both the item
     * cache and the history are empty.
     */
    void selectLocateItem() {
        if (cachedItems.size() == 0 && recentLocations.size() == 0) {
            return;
        }
        this.locateField.setText((String)this.locateListModel.getElementAt(this.resultList.getSelectedIndex()));
    }

    /**
     * The find buttons are enabled when there is a search string or a format, and a null string
     * also counts; an empty string with no format disables all three. Replace needs searchFlag
     * off, and with a target also a current match and no not-found state. Replace-all follows
     * searchFlag in sheet mode, but with a target only canFind. No-limit-format is enabled when
     * the active set's summary is non-empty.
     */
    void updateButtonStates() {
        if (this.findNextButton == null) {
            return;
        }
        boolean hasFormat = this.formatSummaryLabel.getText().length() > 0;
        boolean canFind = searchText == null || searchText.length() != 0 || hasFormat;
        this.findNextButton.setEnabled(canFind);
        this.findAllButton.setEnabled(canFind);
        this.findPrevButton.setEnabled(canFind);
        if (this.dialog.target != null) {
            this.replaceButton.setEnabled(!FindReplaceDialog2.searchFlag && canFind && (this.dialog.target.getMatchPosition() != -1L || this.dialog.target.hasMatch()) && !this.dialog.target.isNotFound());
        } else {
            this.replaceButton.setEnabled(!FindReplaceDialog2.searchFlag && canFind);
        }
        this.replaceAllButton.setEnabled(!FindReplaceDialog2.searchFlag && canFind);
        if (this.dialog.target != null) {
            this.replaceAllButton.setEnabled(canFind);
        }
        if (FindReplacePanel.isFindMode) {
            this.noLimitFormatButton.setEnabled(hasFormat);
        } else if (this.replaceFormatSummaryLabel != null) {
            this.noLimitFormatButton.setEnabled(this.replaceFormatSummaryLabel.getText().length() > 0);
        }
    }

    /**
     * Returns the field's text and records it in history, keeping the vector in descending
     * compareString order: the text goes before the first entry it compares greater than. For
     * example, ["b","a"] plus "ab" becomes ["b","ab","a"]. An equal entry leaves the history
     * unchanged. Empty text returns "" and a null field returns null, and neither is recorded. No
     * size limit is applied here.
     */
    private String rememberText(ETextField field, Vector history) {
        if (field == null) {
            return null;
        }
        String text = field.getText();
        if (text == null || text.length() == 0) {
            return "";
        }
        int size = history.size();
        if (size != 0) {
            for (int i = 0; i < size; ++i) {
                int c = CompareContext.compareString(text, (String)history.get(i), false);
                if (c == 0) {
                    return text;
                }
                if (c <= 0) continue;
                history.insertElementAt(text, i);
                return text;
            }
            history.add(text);
            return text;
        }
        history.add(text);
        return text;
    }

    String rememberFindText() {
        return this.rememberText(this.findCombo.editor, findHistory);
    }

    String rememberReplaceText() {
        return this.rememberText(this.replaceCombo.editor, replaceHistory);
    }

    /**
     * Drops both merged criteria while leaving the per-dialog specs in place, and disables
     * no-limit-format.
     */
    void clearFindState() {
        cellFormat = null;
        cellFormatAlt = null;
        this.noLimitFormatButton.setEnabled(false);
    }

    /**
     * Border dialog result. It keeps the spec for reopening and rewrites the border fields of the
     * active merged format through applyBorderSpec, creating the format if it does not exist yet.
     */
    public void setBorderSpec(ChartStyle spec) {
        if (isFindMode) {
            borderSpec = spec;
            if (cellFormat == null) {
                cellFormat = new CellStyle2(this.mainControl);
            }
            FindReplacePanel.applyBorderSpec(spec, cellFormat);
            this.updateFormatSummary();
        } else {
            borderSpecAlt = spec;
            if (cellFormatAlt == null) {
                cellFormatAlt = new CellStyle2(this.mainControl);
            }
            FindReplacePanel.applyBorderSpec(spec, cellFormatAlt);
            this.updateReplaceFormatSummary();
        }
        this.updateButtonStates();
    }

    /**
     * Clears the cell's borders, then copies each side whose spec value is not mixed and marks it
     * as set. Mixed sides stay unset and so take no part in matching. For source type 1 or 3, the
     * bottom and right types go through ChartStyle.mirrorType(1, ...).
     */
    public static void applyBorderSpec(ChartStyle spec, CellStyle2 cell) {
        cell.clearBorders();
        if (spec == null) {
            return;
        }
        int thickness2 = spec.getSourceType();
        if (!spec.isTopMixed()) {
            cell.topSet = true;
            cell.topStyle = spec.getTopType();
            cell.topWidth = spec.getTopWidth();
            cell.topColor = spec.getTopColor();
        }
        if (!spec.isBottomMixed()) {
            cell.bottomSet = true;
            if (thickness2 != 1 && thickness2 != 3) {
                cell.bottomStyle = spec.getBottomType();
            } else {
                cell.bottomStyle = ChartStyle.mirrorType(1, spec.getBottomType());
            }
            cell.bottomWidth = spec.getBottomWidth();
            cell.bottomColor = spec.getBottomColor();
        }
        if (!spec.isLeftMixed()) {
            cell.leftSet = true;
            cell.leftStyle = spec.getLeftType();
            cell.leftWidth = spec.getLeftWidth();
            cell.leftColor = spec.getLeftColor();
        }
        if (!spec.isRightMixed()) {
            cell.rightSet = true;
            if (thickness2 != 1 && thickness2 != 3) {
                cell.rightStyle = spec.getRightType();
            } else {
                cell.rightStyle = ChartStyle.mirrorType(1, spec.getRightType());
            }
            cell.rightWidth = spec.getRightWidth();
            cell.rightColor = spec.getRightColor();
        }
        if (!spec.isRightDiagonalMixed()) {
            cell.rightDiagonalSet = true;
            cell.rightDiagonalStyle = spec.getRightDiagonalStyle();
            cell.rightDiagonalWidth = spec.getRightDiagonalWidth();
            cell.rightDiagonalColor = spec.getRightDiagonalColor();
        }
        if (!spec.isLeftDiagonalMixed()) {
            cell.leftDiagonalSet = true;
            cell.leftDiagonalStyle = spec.getLeftDiagonalStyle();
            cell.leftDiagonalWidth = spec.getLeftDiagonalWidth();
            cell.leftDiagonalColor = spec.getLeftDiagonalColor();
        }
    }

    /**
     * Font dialog result. It clears the font part of the active merged format, or creates the
     * format, copies the font into it and keeps the font for reopening.
     */
    private void setFontSpec(CharacterStyle font) {
        float size = font.getFontSize();
        if (size != -1.0f) {
            font.setFontSize(size);
        }
        if (isFindMode) {
            if (cellFormat == null) {
                cellFormat = new CellStyle2(this.mainControl);
            } else {
                FindReplacePanel.clearFormat(cellFormat);
            }
            fontSpec = font;
            FindReplacePanel.copyFontToFormat(cellFormat, font);
            this.updateFormatSummary();
        } else {
            if (cellFormatAlt == null) {
                cellFormatAlt = new CellStyle2(this.mainControl);
            } else {
                FindReplacePanel.clearFormat(cellFormatAlt);
            }
            FindReplacePanel.copyFontToFormat(cellFormatAlt, font);
            fontSpecAlt = font;
            this.updateReplaceFormatSummary();
        }
        this.updateButtonStates();
    }

    /**
     * Marks most attributes as set, so a format picked from a cell matches on all of them. attach
     * calls this before copying.
     */
    private void enableAllFormatFlags(CellStyle2 format) {
        format.fontSet = true;
        format.westernFontSet = true;
        format.sizeSet = true;
        format.styleSet = true;
        format.colorSet = true;
        format.underlineSet = true;
        format.underlineColorSet = true;
        format.strikeSet = true;
        format.scriptSet = true;
        format.effectSet = true;
        format.capsSet = true;
        format.numberFormatSet = true;
        format.horizontalSet = true;
        format.verticalSet = true;
        format.indentSet = true;
        format.rotationSet = true;
        format.backgroundSet = true;
        format.wrapSet = true;
        format.verticalTextSet = true;
        format.distributedSet = true;
        format.shrinkSet = true;
        format.bottomSet = true;
        format.topSet = true;
        format.leftSet = true;
        format.rightSet = true;
        format.rightDiagonalSet = true;
        format.leftDiagonalSet = true;
    }

    @Override
    public void initView(SheetView view) {
        view.setCursor(SheetUtil.defaultCursor);
        this.dialog.show();
    }

    @Override
    public void reset() {
        this.dialog.closeDialog();
    }

    @Override
    public Object execute(Object value, int code, int dir) {
        switch (code) {
            case 1: 
                this.setFontSpec((CharacterStyle)value);
                break;
            case 4: 
                if (dir == 0) {
                    this.setBorderSpec((ChartStyle)value);
                    break;
                }
                if (dir == 4) {
                    return BorderFormatHelper.prepareBorder((ChartStyle)value);
                }
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Returns a clone of the active set's font, or null when none was chosen.
     */
    public CharacterStyle copyFontSpec() {
        if (isFindMode) {
            return fontSpec == null ? null : (CharacterStyle)fontSpec.clone();
        }
        return fontSpecAlt == null ? null : (CharacterStyle)fontSpecAlt.clone();
    }

    @Override
    public BackgroundSpec getConfig() {
        if (isFindMode) {
            if (backgroundSpec != null) {
                return (BackgroundSpec)backgroundSpec.clone();
            }
        } else if (backgroundSpecAlt != null) {
            return (BackgroundSpec)backgroundSpecAlt.clone();
        }
        return new BackgroundSpec();
    }

    @Override
    public FormatSettings getStyle(AppContext2 mainControl) {
        if (isFindMode) {
            if (alignSpec != null) {
                return (FormatSettings)alignSpec.clone();
            }
        } else if (alignSpecAlt != null) {
            return (FormatSettings)alignSpecAlt.clone();
        }
        FormatSettings settings = new FormatSettings(mainControl);
        settings.setMergeState(1);
        settings.setHorizontalAlign(-1);
        settings.setVerticalAlign(-1);
        settings.setIndent(-1);
        settings.setDistributedState(-1);
        settings.setWrapState(1);
        settings.setShrinkState(1);
        settings.setTextDirection(1);
        settings.setRotation(100);
        settings.setNumberCategory(-1);
        settings.setNumberPattern("");
        settings.setDistributedState(1);
        return settings;
    }

    public ChartStyle copyBorderSpec() {
        ChartStyle stylePane = isFindMode ? borderSpec : borderSpecAlt;
        if (stylePane != null) {
            return (ChartStyle)stylePane.clone();
        }
        return BorderFormatHelper.prepareBorder(stylePane);
    }

    public void setDialogVisible(boolean visible) {
        this.dialog.setVisible(visible);
    }

    /**
     * Alignment dialog result. If wrap is not 1 and shrink is not 0, shrink is reset to 1, so wrap
     * 2 with shrink 2 becomes shrink 1. The settings are then kept and applied to the active
     * merged format after its alignment fields are cleared.
     */
    @Override
    public void setStyle(AppContext2 spreadsheet, FormatSettings alignSpec) {
        if (alignSpec.getWrapState() != 1 && alignSpec.getShrinkState() != 0) {
            alignSpec.setShrinkState(1);
        }
        if (isFindMode) {
            FindReplacePanel.alignSpec = alignSpec;
            if (cellFormat == null) {
                cellFormat = new CellStyle2(spreadsheet);
            } else {
                FindReplacePanel.clearAlignFlags(cellFormat);
            }
            cellFormat.applyAlignment(alignSpec);
            this.updateFormatSummary();
        } else {
            FindReplacePanel.alignSpecAlt = alignSpec;
            if (cellFormatAlt == null) {
                cellFormatAlt = new CellStyle2(spreadsheet);
            } else {
                FindReplacePanel.clearAlignFlags(cellFormatAlt);
            }
            cellFormatAlt.applyAlignment(alignSpec);
            this.updateReplaceFormatSummary();
        }
        this.updateButtonStates();
    }

    @Override
    public void setConfig(BackgroundSpec spec) {
        if (isFindMode) {
            backgroundSpec = spec;
            if (cellFormat == null) {
                cellFormat = new CellStyle2(this.mainControl);
            } else {
                cellFormat.backgroundSet = false;
                cellFormat.backgroundIndex = 0;
            }
            cellFormat.setBackgroundSpec(backgroundSpec);
            this.updateFormatSummary();
        } else {
            backgroundSpecAlt = spec;
            if (cellFormatAlt == null) {
                cellFormatAlt = new CellStyle2(this.mainControl);
            } else {
                cellFormatAlt.backgroundSet = false;
                cellFormatAlt.backgroundIndex = 0;
            }
            cellFormatAlt.setBackgroundSpec(backgroundSpecAlt);
            this.updateReplaceFormatSummary();
        }
        this.updateButtonStates();
    }

    @Override
    public void attach(SheetView spreadsheet, CellStyle2 format) {
        if (this.dialog.target != null) {
            if (this.sheetScopeCombo.getSelectedIndex() != 0) {
                this.sheetScopeCombo.setSelectedIndex(0);
            }
            this.sheetScopeCombo.setEnabled(false);
        }
        SheetModel2 cell = spreadsheet.getEditTarget();
        // An empty active cell clears the view's painter before the default cursor is restored.
        if (cell.getCellObject(cell.getActiveRow(), cell.getActiveColumn()) == null) {
            spreadsheet.setPainter(null);
        }
        spreadsheet.setCursor(SheetUtil.defaultCursor);
        if (format == null) {
            format = spreadsheet.getSheet().getCurrentCellStyle();
        }
        if (format == null) {
            format = new CellStyle2(spreadsheet.getSheet());
        }
        this.enableAllFormatFlags(format);
        if (isFindMode) {
            if (cellFormat == null) {
                cellFormat = new CellStyle2(spreadsheet.getSheet());
            } else {
                cellFormat.reset();
            }
            cellFormat.copyFrom(format);
            fontSpec = FindReplacePanel.buildFontSpec(fontSpec, format);
            borderSpec = FindReplacePanel.buildBorderSpec(borderSpec, format);
            if (format.backgroundIndex >= 0) {
                if (backgroundSpec == null) {
                    backgroundSpec = new BackgroundSpec();
                }
                backgroundSpec.setColorIndex(format.backgroundIndex);
            } else {
                backgroundSpec = null;
            }
            alignSpec = FindReplacePanel.buildAlignSpec(alignSpec, format, spreadsheet.getSheet());
            this.updateFormatSummary();
        } else {
            if (cellFormatAlt == null) {
                cellFormatAlt = new CellStyle2(spreadsheet.getSheet());
            } else {
                cellFormatAlt.reset();
            }
            cellFormatAlt.copyFrom(format);
            fontSpecAlt = FindReplacePanel.buildFontSpec(fontSpecAlt, format);
            borderSpecAlt = FindReplacePanel.buildBorderSpec(borderSpecAlt, format);
            if (format.backgroundIndex >= 0) {
                if (backgroundSpecAlt == null) {
                    backgroundSpecAlt = new BackgroundSpec();
                }
                backgroundSpecAlt.setColorIndex(format.backgroundIndex);
            } else {
                backgroundSpecAlt = null;
            }
            alignSpecAlt = FindReplacePanel.buildAlignSpec(alignSpecAlt, format, spreadsheet.getSheet());
            this.updateReplaceFormatSummary();
        }
        this.updateButtonStates();
        this.dialog.show();
    }

    @Override
    public void removeStyle(FormatSettings settings) {}

    /**
     * Writes the number, alignment, protection, orientation, wrap, shrink and merge parts of a
     * format into the buffer after the "单元格格式:" prefix, each followed by a comma. If nothing
     * follows the prefix, the buffer is emptied so describeFormat skips it. Number categories 0 to
     * 11 each have a name, and every category except 0 also adds the pattern.
     */
    private static void describeCellFormat(StringBuffer buffer, CellStyle2 format) {
        buffer.setLength(0);
        buffer.append("单元格格式:");
        if (format.numberFormatSet && format.numberCategory >= 0) {
            switch (format.numberCategory) {
                case 0:
                    {
                        buffer.append("常规型").append(",");
                        break;
                    }
                case 1:
                    {
                        buffer.append("数值型").append(",").append(format.numberPattern).append(",");
                        break;
                    }
                case 2:
                    {
                        buffer.append("货币型").append(",").append(format.numberPattern).append(",");
                        break;
                    }
                case 3:
                    {
                        buffer.append("会计型").append(",").append(format.numberPattern).append(",");
                        break;
                    }
                case 4:
                    {
                        buffer.append("日期型").append(",").append(format.numberPattern).append(",");
                        break;
                    }
                case 5:
                    {
                        buffer.append("时间型").append(",").append(format.numberPattern).append(",");
                        break;
                    }
                case 6:
                    {
                        buffer.append("百分数").append(",").append(format.numberPattern).append(",");
                        break;
                    }
                case 7:
                    {
                        buffer.append("分数型").append(",").append(format.numberPattern).append(",");
                        break;
                    }
                case 8:
                    {
                        buffer.append("科学型").append(",").append(format.numberPattern).append(",");
                        break;
                    }
                case 9:
                    {
                        buffer.append("文本型").append(",").append(format.numberPattern).append(",");
                        break;
                    }
                case 10:
                    {
                        buffer.append("特殊型").append(",").append(format.numberPattern).append(",");
                        break;
                    }
                case 11:
                    {
                        buffer.append("自定义").append(",").append(format.numberPattern).append(",");
                        break;
                    }
                default:
                    break;
            }
        }
        if (format.horizontalSet) {
            buffer.append("水平对齐:").append(horizontalAlignName(format.horizontalAlign)).append(",");
        }
        if (format.verticalSet) {
            buffer.append("垂直对齐:").append(verticalAlignName(format.verticalAlign)).append(",");
        }
        if (format.indentSet && format.indent != 0) {
            buffer.append("左缩进:").append(format.indent).append(",");
        }
        if (format.locked) {
            buffer.append("锁定(L)").append(",");
        }
        // Hidden formula, vertical text and rotation exclude one another here; only the first that
        // applies is listed.
        if (format.formulaHidden) {
            buffer.append("隐藏公式(I)").append(",");
        } else if (format.verticalText) {
            buffer.append("文字竖排").append(",");
        } else if (format.rotationSet && format.rotation != 0) {
            buffer.append("旋转角度:").append(format.rotation).append(",");
        }
        if (format.wrapSet) {
            buffer.append(format.wrapText ? "自动换行" : "非自动换行").append(",");
        }
        // Shrink is described only when wrapping is not switched on.
        if (format.shrinkSet && (!format.wrapSet || !format.wrapText)) {
            buffer.append(format.shrinkToFit ? "缩小字体填充" : "非缩小字体填充")
                    .append(",");
        }
        if (format.mergeSet) {
            buffer.append(format.merged ? "合并单元格" : "非合并单元格").append(",");
        }
        if (buffer.length() == "单元格格式:".length()) {
            buffer.setLength(0);
        }
    }

    /**
     * Describes each set border side as style name, width and colour, or as "没有" for style -1;
     * other negative styles add nothing. The style value indexes lineStyles, and its empty entries
     * produce an empty name.
     */
    private static void describeBorders(StringBuffer buffer, CellStyle2 format) {
        // display names indexed by border line style
        String[] lineStyles = {"单线", "连续线", "虚线", "短划线", "点划线",
                "多点划线", "双线", "三线", "浓细小间距线",
                "细浓小间距线", "", "", "", "", "浓细大间距线",
                "细浓大间距线", "两线一粗大间距线", "", "", "",
                "", "", ""};
        buffer.setLength(0);
        if (!format.topSet && !format.bottomSet && !format.leftSet && !format.rightSet && !format.leftDiagonalSet && !format.rightDiagonalSet) {
            return;
        }
        if (format.topSet) {
            if (format.topStyle >= 0) {
                buffer.append("上边框: ").append(lineStyles[format.topStyle]).append(", 线宽:").append(format.topWidth)
                        .append(",").append(describeColor(format.topColor));
            } else if (format.topStyle == -1) {
                buffer.append("上边框: ").append("没有").append(",");
            }
        }
        if (format.leftSet) {
            if (format.leftStyle >= 0) {
                buffer.append("左边框: ").append(lineStyles[format.leftStyle]).append(", 线宽:").append(format.leftWidth)
                        .append(",").append(describeColor(format.leftColor));
            } else if (format.leftStyle == -1) {
                buffer.append("左边框: ").append("没有").append(",");
            }
        }
        if (format.rightSet) {
            if (format.rightStyle >= 0) {
                buffer.append("右边框: ").append(lineStyles[format.rightStyle]).append(", 线宽:").append(format.rightWidth)
                        .append(",").append(describeColor(format.rightColor));
            } else if (format.rightStyle == -1) {
                buffer.append("右边框: ").append("没有").append(",");
            }
        }
        if (format.bottomSet) {
            if (format.bottomStyle >= 0) {
                buffer.append("下边框: ").append(lineStyles[format.bottomStyle]).append(", 线宽:").append(format.bottomWidth)
                        .append(",").append(describeColor(format.bottomColor));
            } else if (format.bottomStyle == -1) {
                buffer.append("下边框: ").append("没有").append(",");
            }
        }
        if (format.leftDiagonalSet) {
            if (format.leftDiagonalStyle >= 0) {
                buffer.append("左斜线边框: ").append(lineStyles[format.leftDiagonalStyle]).append(", 线宽:")
                        .append(format.leftDiagonalWidth).append(",").append(describeColor(format.leftDiagonalColor));
            } else if (format.leftDiagonalStyle == -1) {
                buffer.append("左斜线边框: ").append("没有").append(",");
            }
        }
        if (format.rightDiagonalSet) {
            if (format.rightDiagonalStyle >= 0) {
                buffer.append("右斜线边框: ").append(lineStyles[format.rightDiagonalStyle]).append(", 线宽:")
                        .append(format.rightDiagonalWidth).append(",").append(describeColor(format.rightDiagonalColor));
            } else if (format.rightDiagonalStyle == -1) {
                buffer.append("右斜线边框: ").append("没有").append(",");
            }
        }
    }

    /**
     * Font part of the summary: Western and Chinese names, style, size, colour, underline, strike,
     * script, effects and capitalisation, each only when its flag is set. A buffer holding only
     * the prefix is emptied.
     */
    private static void describeFont(StringBuffer buffer, CellStyle2 format) {
        buffer.setLength(0);
        buffer.append("字体:");
        String[] styleNames = {"常规", "粗体", "斜体", "粗斜体"};
        if (format.westernFontSet) {
            buffer.append("西文字体:").append(format.westernFontName).append(",");
        }
        if (format.eastFontSet) {
            buffer.append("中文字体:").append(format.eastFontName).append(",");
        }
        if (format.styleSet) {
            // fontStyle indexes styleNames, so it must lie in 0..3 whenever styleSet is true.
            buffer.append("字形: ").append(styleNames[format.fontStyle]).append(",");
        }
        if (format.sizeSet) {
            buffer.append("字号: ").append(formatPointSize(format.fontSize)).append(",");
        }
        if (format.colorSet) {
            buffer.append("字体颜色: ").append(describeColor(format.fontColor));
        }
        if (format.underlineSet && format.underlineType != -1) {
            buffer.append("字体下划线:").append(UnderlineStyles.NAMES[format.underlineType]).append(",");
        }
        if (format.underlineColorSet) {
            buffer.append("字体下划线颜色:").append(describeColor(format.underlineColor));
        }
        if (format.strikeSet) {
            // strikeType 1 is single strike and any higher value double strike; 0 or below lists
            // both as off.
            if (format.strikeType > 0) {
                buffer.append(format.strikeType == 1 ? "删除线" : "双删除线").append(",");
            } else {
                buffer.append("非删除线").append(",").append("非双删除线")
                        .append(",");
            }
        }
        if (format.scriptSet) {
            if (format.superscript) {
                buffer.append("上标").append(",");
            }
            if (format.subscript) {
                buffer.append("下标").append(",");
            }
            if (!format.superscript && !format.subscript) {
                buffer.append("非上标").append(",");
                buffer.append("非下标").append(",");
            }
        }
        // effects is a bit mask with 1 shadow, 2 outline, 4 emboss and 8 engrave, the same bits
        // buildFontSpec reads and combineEffects produces.
        if (format.effectSet) {
            if ((format.effects & 1) != 0) {
                buffer.append("阴影").append(",");
            }
            if ((format.effects & 2) != 0) {
                buffer.append("空心").append(",");
            }
            if ((format.effects & 4) != 0) {
                buffer.append("阳文").append(",");
            }
            if ((format.effects & 8) != 0) {
                buffer.append("阴文").append(",");
            }
        }
        if (format.capsSet) {
            if (format.capsType == 2) {
                buffer.append("全部大写").append(",");
            } else if (format.capsType == 1) {
                buffer.append("全部小写").append(",");
            } else if (format.capsType == 0) {
                buffer.append("非全部大写").append(",");
                buffer.append("非全部小写").append(",");
            }
        }
        if (buffer.length() == "字体:".length()) {
            buffer.setLength(0);
        }
    }

    /**
     * Formats a point size with a default DecimalFormat and appends the 磅 unit. With '.' as the
     * decimal separator, 12f gives "12 磅" and 10.5f gives "10.5 磅".
     */
    public static String formatPointSize(float size) {
        float value = size;
        if (1 == 0) {
            return String.valueOf(value).concat(" 磅");
        }
        return new DecimalFormat().format(size).concat(" 磅");
    }

    /**
     * Joins the cell, font, border and background descriptions, removes a trailing comma, and
     * returns empty for a result of one character or less. Null gives an empty string. The
     * background colour is looked up in the active sheet's colour context, so the active view must
     * be a SheetView.
     */
    public String describeFormat(CellStyle2 format) {
        if (format == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        StringBuffer part = new StringBuffer();
        describeCellFormat(part, format);
        if (part.length() > 0) {
            buffer.append(part);
        }
        describeFont(part, format);
        if (part.length() > 0) {
            buffer.append(part);
        }
        describeBorders(part, format);
        if (part.length() > 0) {
            buffer.append(part);
        }
        if (format.backgroundSet) {
            Color color = ColorUtil.getColor(((SheetView)this.mainControl.getActiveView()).getSheet().getColorContext(), 268435479, format.backgroundIndex);
            if (color != null) {
                buffer.append("背景: ").append(describeColor(color));
            } else {
                buffer.append("背景: ").append("无".concat(","));
            }
        }
        if (buffer.length() <= 1) {
            return "";
        }
        if (buffer.charAt(buffer.length() - 1) == ",".charAt(0)) {
            buffer.setLength(buffer.length() - 1);
        }
        return buffer.toString();
    }

    /**
     * Names a colour. Null gives "自动", a colour equal to a ColorTable entry gets that entry's
     * name, and any other colour gets its RGB values, so (10, 20, 30) gives "颜色（RGB（10,20,30））". A
     * comma is always appended.
     */
    public static String describeColor(Color color) {
        if (color == null) {
            return "自动";
        }
        Color[] colors = ColorTable.COLORS;
        int length = colors.length;
        int index = -1;
        String colorName = "";
        for (int i = 0; i < length; i++) {
            if (color.equals(colors[i])) {
                index = i;
                break;
            }
        }
        String text;
        if (index == -1) {
            text = new StringBuilder("颜色（RGB（").append(String.valueOf(color.getRed())).append(",")
                    .append(String.valueOf(color.getGreen())).append(",").append(String.valueOf(color.getBlue()))
                    .append("））").toString();
        } else {
            text = ColorTable.getColorName(index);
        }
        return text.concat(",");
    }

    /**
     * Turns a merged cell format back into a font-dialog spec, reusing the given object after a
     * reset. Tri-state fields use 2 for on, 0 for off and 1 for undetermined: strikeType 1 sets
     * strike 2 and double 0, and -1 sets both to 1. A CJK Western font name is also set as the
     * Asian font. The size is cast to int, so 10.5 becomes 10.
     */
    public static CharacterStyle buildFontSpec(CharacterStyle font, CellStyle2 format) {
        if (font == null) {
            font = new CharacterStyle(true);
        } else {
            font.reset();
        }
        if (format == null) {
            return font;
        }
        if (format.westernFontSet) {
            font.setLatinFontName(format.westernFontName);
            font.setLatinFontSet(true);
            if (FontFileParseKit.isCJKFont(format.westernFontName)) {
                font.setAsiaFontName(format.westernFontName);
                font.setAsiaFontSet(true);
            }
        }
        if (format.styleSet) {
            font.setFontStyle((byte) format.fontStyle);
            font.setFontStyleSet(true);
        }
        if (format.sizeSet) {
            font.setFontSize((int) format.fontSize);
            font.setFontSizeSet(true);
        }
        if (format.colorSet) {
            font.setForeground(format.fontColor);
            font.setForegroundAuto(false);
            font.setForegroundSet(true);
        }
        if (format.underlineSet) {
            font.setUnderlineType(format.underlineType);
            font.setUnderlineTypeSet(true);
        }
        if (format.underlineColorSet) {
            font.setUnderlineColor(format.underlineColor);
            font.setUnderlineColorAuto(false);
            font.setUnderlineColorSet(true);
        }
        if (format.strikeSet) {
            switch (format.strikeType) {
                case -1:
                    font.setStrikeThrough((byte) 1);
                    font.setDoubleStrike((byte) 1);
                    break;
                case 0:
                    font.setStrikeThrough((byte) 0);
                    font.setDoubleStrike((byte) 0);
                    break;
                case 1:
                    font.setStrikeThrough((byte) 2);
                    font.setDoubleStrike((byte) 0);
                    break;
                case 2:
                    font.setStrikeThrough((byte) 0);
                    font.setDoubleStrike((byte) 2);
                    break;
                default:
                    break;
            }
            font.setStrikeThroughSet(true);
            font.setDoubleStrikeSet(true);
        }
        if (format.scriptSet) {
            switch (format.scriptType) {
                case -1:
                    font.setSuperScript((byte) 1);
                    font.setSubScript((byte) 1);
                    break;
                case 0:
                    font.setSuperScript((byte) 0);
                    font.setSubScript((byte) 0);
                    break;
                case 1:
                    font.setSuperScript((byte) 2);
                    font.setSubScript((byte) 0);
                    break;
                case 2:
                    font.setSuperScript((byte) 0);
                    font.setSubScript((byte) 2);
                    break;
                default:
                    break;
            }
            font.setSuperScriptSet(true);
            font.setSubScriptSet(true);
        }
        if (format.effectSet) {
            font.setFontShadowSet(true);
            if ((format.effects & 1) != 0) {
                font.setFontShadow((byte) 2);
            } else {
                font.setFontShadow((byte) 0);
            }
            font.setOutlineSet(true);
            if ((format.effects & 2) != 0) {
                font.setOutline((byte) 2);
            } else {
                font.setOutline((byte) 0);
            }
            font.setEmbossSet(true);
            if ((format.effects & 4) != 0) {
                font.setEmboss((byte) 2);
            } else {
                font.setEmboss((byte) 0);
            }
            font.setEngraveSet(true);
            if ((format.effects & 8) != 0) {
                font.setEngrave((byte) 2);
            } else {
                font.setEngrave((byte) 0);
            }
        }
        if (format.capsSet) {
            switch (format.capsType) {
                case -1:
                    font.setSmallcaps((byte) 1);
                    font.setAllcaps((byte) 1);
                    break;
                case 0:
                    font.setSmallcaps((byte) 0);
                    font.setAllcaps((byte) 0);
                    break;
                case 1:
                    font.setSmallcaps((byte) 2);
                    font.setAllcaps((byte) 0);
                    break;
                case 2:
                    font.setSmallcaps((byte) 0);
                    font.setAllcaps((byte) 2);
                    break;
                default:
                    break;
            }
            font.setSmallcapsSet(true);
            font.setAllcapsSet(true);
        }
        // Hidden is written as 1 and flagged as set for every spec built here.
        font.setHidden((byte) 1);
        font.setHiddenSet(true);
        return font;
    }

    /**
     * Builds a border-dialog spec from the four sides of a format. Sides that are not set are
     * cleared to type -1, width 0.5 and no colour. Diagonals are not transferred, and the source
     * type is 2 for every spec built here.
     */
    public static ChartStyle buildBorderSpec(ChartStyle spec, CellStyle2 format) {
        if (spec == null) {
            spec = new ChartStyle();
        }
        spec.setSourceType(2);
        spec.setAllChanged(true);
        if (format.topSet) {
            spec.setTopChanged(true);
            spec.setTopType(format.topStyle);
            spec.setTopWidth(format.topWidth);
            spec.setTopColor(format.topColor);
        } else {
            spec.setTopCleared(true);
            spec.setTopType(-1);
            spec.setTopWidth(0.5F);
            spec.setTopColor(null);
        }
        if (format.leftSet) {
            spec.setLeftChanged(true);
            spec.setLeftType(format.leftStyle);
            spec.setLeftWidth(format.leftWidth);
            spec.setLeftColor(format.leftColor);
        } else {
            spec.setLeftCleared(true);
            spec.setLeftType(-1);
            spec.setLeftWidth(0.5F);
            spec.setLeftColor(null);
        }
        if (format.rightSet) {
            spec.setRightChanged(true);
            spec.setRightType(format.rightStyle);
            spec.setRightWidth(format.rightWidth);
            spec.setRightColor(format.rightColor);
        } else {
            spec.setRightCleared(true);
            spec.setRightType(-1);
            spec.setRightWidth(0.5F);
            spec.setRightColor(null);
        }
        if (format.bottomSet) {
            spec.setBottomChanged(true);
            spec.setBottomType(format.bottomStyle);
            spec.setBottomWidth(format.bottomWidth);
            spec.setBottomColor(format.bottomColor);
        } else {
            spec.setBottomCleared(true);
            spec.setBottomType(-1);
            spec.setBottomWidth(0.5F);
            spec.setBottomColor(null);
        }
        spec.setBorderMask(spec.getBorderMask());
        return spec;
    }

    /**
     * Turns the alignment and number parts of a format into alignment-dialog settings. Tri-state
     * values map true to 2, false to 0 and unset to 1. Unset alignments, indent and number
     * category become -1, and an unset rotation becomes 100. Merge state is written only when
     * mergeSet is true; otherwise a reused object keeps its previous value.
     */
    private static FormatSettings buildAlignSpec(FormatSettings settings, CellStyle2 format, SpreadsheetView book) {
        if (settings == null) {
            settings = new FormatSettings(book);
        }
        if (format.numberFormatSet) {
            settings.setNumberCategory(format.numberCategory);
            settings.setNumberPattern(format.numberPattern);
        } else {
            settings.setNumberCategory(-1);
            settings.setNumberPattern(null);
        }
        if (format.horizontalSet) {
            settings.setHorizontalAlign(format.horizontalAlign);
        } else {
            settings.setHorizontalAlign(-1);
        }
        if (format.verticalSet) {
            settings.setVerticalAlign(format.verticalAlign);
        } else {
            settings.setVerticalAlign(-1);
        }
        if (format.indentSet) {
            settings.setIndent(format.indent);
        } else {
            settings.setIndent(-1);
        }
        if (format.shrinkSet) {
            settings.setShrinkState(format.shrinkToFit ? 2 : 0);
        } else {
            settings.setShrinkState(1);
        }
        if (format.wrapSet) {
            settings.setWrapState(format.wrapText ? 2 : 0);
        } else {
            settings.setWrapState(1);
        }
        if (format.distributedSet) {
            settings.setDistributedState(format.distributed ? 2 : 0);
        } else {
            settings.setDistributedState(1);
        }
        settings.setTextDirection(format.verticalText ? 0 : 1);
        if (format.rotationSet) {
            settings.setRotation(format.rotation);
        } else {
            settings.setRotation(100);
        }
        if (format.mergeSet) {
            settings.setMergeState(format.merged ? 2 : 0);
        }
        return settings;
    }

    /**
     * Resets every font attribute of a format to unset: flags become false, names and fonts null,
     * numeric codes -1 and colours black. A null format is ignored.
     */
    public static void clearFormat(CellStyle2 format) {
        if (format == null) {
            return;
        }
        format.clearFont();
        format.fontSet = false;
        format.westernFontSet = false;
        format.westernFontName = null;
        format.westernFont = null;
        format.eastFontSet = false;
        format.eastFontName = null;
        format.eastFont = null;
        format.sizeSet = false;
        format.fontSize = -1.0F;
        format.colorSet = false;
        format.fontColor = Color.black;
        format.underlineSet = false;
        format.underlineType = -1;
        format.underlineColorSet = false;
        format.underlineColor = Color.BLACK;
        format.styleSet = false;
        format.fontStyle = -1;
        format.capsSet = false;
        format.capsType = -1;
        format.effectSet = false;
        format.effects = -1;
        format.strikeSet = false;
        format.strikeType = -1;
        format.scriptSet = false;
        format.scriptType = -1;
    }

    /**
     * Resets the number, alignment, indent, wrap, shrink, distributed, direction and rotation
     * fields to unset before new alignment settings are applied.
     */
    public static void clearAlignFlags(CellStyle2 format) {
        format.numberFormatSet = false;
        format.numberCategory = -1;
        format.numberPattern = null;
        format.horizontalSet = false;
        format.horizontalAlign = -1;
        format.verticalSet = false;
        format.verticalAlign = -1;
        format.indentSet = false;
        format.indent = -1;
        format.shrinkSet = false;
        format.shrinkToFit = false;
        format.wrapSet = false;
        format.wrapText = false;
        format.distributedSet = false;
        format.distributed = false;
        format.verticalTextSet = false;
        format.verticalText = false;
        format.rotationSet = false;
        format.rotation = -1;
    }

    /**
     * Copies a font-dialog spec into the flat format fields. A Latin name takes priority; without
     * one, an Asian name is stored in westernFontName. Each tri-state pair is folded by
     * combineStates and the four effects by combineEffects, with -1 meaning unset. Underline
     * colour is unset when automatic, otherwise set, and it carries the colour only when the
     * underline type is positive.
     */
    public static void copyFontToFormat(CellStyle2 format, CharacterStyle font) {
        String westernName = font.getLatinFontName();
        if (westernName != null && westernName.length() > 0) {
            format.westernFontSet = true;
            format.westernFontName = font.getLatinFontName();
        } else {
            format.westernFontSet = false;
            format.westernFontName = null;
        }
        if (!format.westernFontSet) {
            String eastName = font.getAsiaFontName();
            if (eastName != null && eastName.length() > 0) {
                format.westernFontSet = true;
                format.westernFontName = font.getAsiaFontName();
            } else {
                format.westernFontSet = false;
                format.westernFontName = null;
            }
        }
        if (font.getFontStyle() != -1) {
            format.styleSet = true;
            format.fontStyle = font.getFontStyle();
        } else {
            format.styleSet = false;
            format.fontStyle = -1;
        }
        if (font.getFontSize() != -1.0F) {
            format.sizeSet = true;
            format.fontSize = font.getFontSize();
        } else {
            format.sizeSet = false;
            format.fontSize = -1.0F;
        }
        if (!font.isForegroundAuto()) {
            format.colorSet = true;
            format.fontColor = font.getForeground();
        } else {
            format.colorSet = false;
            format.fontColor = null;
        }
        if (font.getUnderlineType() > 0 && !font.isUnderlineColorAuto()) {
            format.underlineColor = font.getUnderlineColor();
            format.underlineColorSet = true;
        } else {
            format.underlineColor = null;
            format.underlineColorSet = true;
            if (font.isUnderlineColorAuto()) {
                format.underlineColorSet = false;
            }
        }
        if (font.getUnderlineType() != -1) {
            format.underlineSet = true;
            format.underlineType = font.getUnderlineType();
        } else {
            format.underlineSet = false;
            format.underlineType = -1;
        }
        int strike = combineStates(font.getStrikeThrough(), font.getDoubleStrike());
        if (strike != -1) {
            format.strikeSet = true;
            format.strikeType = strike;
        } else {
            format.strikeSet = false;
            format.strikeType = -1;
        }
        int script = combineStates(font.getSuperScript(), font.getSubScript());
        if (script != -1) {
            format.scriptSet = true;
            format.scriptType = script;
            format.superscript = format.scriptType == 1;
            format.subscript = format.scriptType == 2;
        } else {
            format.scriptSet = false;
            format.scriptType = -1;
            format.superscript = false;
            format.subscript = false;
        }
        int effects = combineEffects(font.getFontShadow(), font.getOutline(), font.getEmboss(), font.getEngrave());
        if (effects != -1) {
            format.effectSet = true;
            format.effects = effects;
        } else {
            format.effectSet = false;
            format.effects = -1;
        }
        int caps = combineStates(font.getSmallcaps(), font.getAllcaps());
        if (caps != -1) {
            format.capsSet = true;
            format.capsType = caps;
        } else {
            format.capsSet = false;
            format.capsType = -1;
        }
    }

    /**
     * Same mapping as copyFontToFormat with two differences: westernOnly skips the Asian-name
     * fallback, and an underline type of -1 still marks underlineSet as true.
     */
    public static void copyFontToFormatFiltered(CellStyle2 format, CharacterStyle font, boolean westernOnly) {
        String westernName = font.getLatinFontName();
        if (westernName != null && westernName.length() > 0) {
            format.westernFontSet = true;
            format.westernFontName = font.getLatinFontName();
        } else {
            format.westernFontSet = false;
            format.westernFontName = null;
        }
        if (!format.westernFontSet) {
            String eastName = font.getAsiaFontName();
            if (eastName != null && eastName.length() > 0 && !westernOnly) {
                format.westernFontSet = true;
                format.westernFontName = font.getAsiaFontName();
            } else {
                format.westernFontSet = false;
                format.westernFontName = null;
            }
        }
        if (font.getFontStyle() != -1) {
            format.styleSet = true;
            format.fontStyle = font.getFontStyle();
        } else {
            format.styleSet = false;
            format.fontStyle = -1;
        }
        if (font.getFontSize() != -1.0F) {
            format.sizeSet = true;
            format.fontSize = font.getFontSize();
        } else {
            format.sizeSet = false;
            format.fontSize = -1.0F;
        }
        if (!font.isForegroundAuto()) {
            format.colorSet = true;
            format.fontColor = font.getForeground();
        } else {
            format.colorSet = false;
            format.fontColor = null;
        }
        if (font.getUnderlineType() > 0 && !font.isUnderlineColorAuto()) {
            format.underlineColor = font.getUnderlineColor();
            format.underlineColorSet = true;
        } else {
            format.underlineColor = null;
            format.underlineColorSet = true;
            if (font.isUnderlineColorAuto()) {
                format.underlineColorSet = false;
            }
        }
        if (font.getUnderlineType() != -1) {
            format.underlineSet = true;
            format.underlineType = font.getUnderlineType();
        } else {
            format.underlineSet = true;
            format.underlineType = -1;
        }
        int strike = combineStates(font.getStrikeThrough(), font.getDoubleStrike());
        if (strike != -1) {
            format.strikeSet = true;
            format.strikeType = strike;
        } else {
            format.strikeSet = false;
            format.strikeType = -1;
        }
        int script = combineStates(font.getSuperScript(), font.getSubScript());
        if (script != -1) {
            format.scriptSet = true;
            format.scriptType = script;
            format.superscript = format.scriptType == 1;
            format.subscript = format.scriptType == 2;
        } else {
            format.scriptSet = false;
            format.scriptType = -1;
            format.superscript = false;
            format.subscript = false;
        }
        int effects = combineEffects(font.getFontShadow(), font.getOutline(), font.getEmboss(), font.getEngrave());
        if (effects != -1) {
            format.effectSet = true;
            format.effects = effects;
        } else {
            format.effectSet = false;
            format.effects = -1;
        }
        int caps = combineStates(font.getSmallcaps(), font.getAllcaps());
        if (caps != -1) {
            format.capsSet = true;
            format.capsType = caps;
        } else {
            format.capsSet = false;
            format.capsType = -1;
        }
    }

    // -1 when both are unchanged (1), 0 when neither is on (2), else 1 for the first, 2 for the second
    private static int combineStates(int first, int second) {
        // For example, (1, 1) gives -1, (0, 1) gives 0, (2, 0) gives 1 and (0, 2) gives 2. (2, 2)
        // gives 1 because the first state is tested first.
        if (first == 1 && second == 1) {
            return -1;
        }
        if (first != 2 && second != 2) {
            return 0;
        }
        return first == 2 ? 1 : 2;
    }

    // folds shadow, outline, emboss and engrave states into an effect bit mask
    private static int combineEffects(int shadow, int outline, int emboss, int engrave) {
        // Only shadow together with outline yields a combined mask (3). Otherwise the first effect
        // in 2 state wins, in the order shadow, outline, emboss, engrave, so (0, 0, 2, 2) gives 4.
        if (shadow == 1 && outline == 1 && emboss == 1 && engrave == 1) {
            return -1;
        }
        if (shadow != 2 && outline != 2 && emboss != 2 && engrave != 2) {
            return 0;
        }
        if (shadow == 2 && outline == 2) {
            return 3;
        }
        return shadow == 2 ? 1 : outline == 2 ? 2 : emboss == 2 ? 4 : 8;
    }

    /**
     * Codes 0 to 3 have their own names; any other code falls back to the code-0 name.
     */
    private static String verticalAlignName(int align) {
        switch (align) {
            case 0:
                return "靠上";
            case 1:
                return "居中";
            case 2:
                return "靠下";
            case 3:
                return "上下两端对齐";
            default:
                return "靠上";
        }
    }

    /**
     * Codes 0 to 7 have their own names; any other code falls back to the code-0 name.
     */
    private static String horizontalAlignName(int align) {
        switch (align) {
            case 0:
                return "常规";
            case 1:
                return "左对齐";
            case 2:
                return "居中";
            case 3:
                return "右对齐";
            case 4:
                return "填充";
            case 5:
                return "两端对齐";
            case 6:
                return "跨列居中";
            case 7:
                return "分散对齐";
            default:
                return "常规";
        }
    }

    /**
     * Stops receiving slide events and forgets the context. layoutLocatePanel and
     * setCallbackHandler register again when next called.
     */
    public void detachSlideManager() {
        if (this.slideManager != null) {
            this.slideManager.removeShapeEvent(this);
            this.slideManager = null;
        }
    }

    /**
     * Unregisters the dialog's listeners, clears the global find and replace targets, and drops
     * the references to the slides and controls. Afterwards the panel cannot be laid out again
     * because dialog is null. The static histories, options and format criteria are kept for the
     * next panel.
     */
    void dispose() {
        if (this.findCombo != null) {
            this.findCombo.removeItemListener(this.dialog);
            this.findCombo.editor.removeFocusListener(this.dialog);
            this.findCombo.editor.removeInputListener(this.dialog);
        }
        if (this.replaceCombo != null) {
            this.replaceCombo.editor.removeFocusListener(this.dialog);
            this.replaceCombo.editor.removeInputListener(this.dialog);
        }
        if (this.resultList != null) {
            this.resultList.removeListSelectionListener(this.dialog);
        }
        FindTargets.setFindTarget(null);
        FindTargets.setReplaceTarget(null);
        this.slideManager = null;
        if (this.formatMenuListener != null && this.formatMenuItems != null) {
            for (int i = 0; i < this.formatMenuItems.length; i++) {
                this.formatMenuItems[i].removeActionListener(this.formatMenuListener);
                this.formatMenuItems[i] = null;
            }
        }
        this.formatMenuListener = null;
        if (this.slides != null) {
            int length = this.slides.length;
            while (length-- > 0) {
                this.slides[length] = null;
            }
        }
        this.slides = null;
        this.previewPanel = null;
        this.slidePreviewRenderer = null;
        this.dialog = null;
        this.optionsSummaryLabel = null;
        this.formatSummaryLabel = null;
        this.replaceFormatSummaryLabel = null;
        this.resultList = null;
        this.findCombo = null;
        this.replaceCombo = null;
        this.searchInCombo = null;
        this.orderCombo = null;
        this.sheetScopeCombo = null;
        this.caseSensitiveBox = null;
        this.cellMatchBox = null;
        this.wholeWordBox = null;
        this.halfWidthBox = null;
        this.replaceButton = null;
        this.replaceAllButton = null;
        this.findPrevButton = null;
        this.findNextButton = null;
        this.cancelButton = null;
        this.formatButton = null;
        this.specialCharButton = null;
        this.noLimitFormatButton = null;
        this.closeButton = null;
        this.locateButton = null;
        this.specialLocateButton = null;
        this.okButton = null;
        this.fromCellButton = null;
        this.advancedButton = null;
        this.locateField = null;
        this.findModel = null;
        this.replaceModel = null;
        this.locateListModel = null;
        this.replaceLabel = null;
        this.searchLabel = null;
        this.findContentLabel = null;
        this.locateLabel = null;
        this.refLabel = null;
        this.scopeLabel = null;
        this.sheetScopeLabel = null;
        this.advancedTitle = null;
        this.searchOptionsTitle = null;
        this.positionTitle = null;
        this.formatMenu = null;
        if (this.resultTable != null) {
            this.resultTable.dispose();
        }
    }

    /**
     * Rebinds an existing search engine to the given workbook; without an engine nothing changes,
     * and the next action creates one.
     */
    protected void setSheet(SheetView view, SpreadsheetView book) {
        if (this.searchEngine != null) {
            this.searchEngine.setWorkbook(book);
        }
    }

    /**
     * Replaces the application context used for all later view and frame lookups.
     */
    public void setMainControl(AppContext2 mainControl) {
        this.mainControl = mainControl;
    }
}
