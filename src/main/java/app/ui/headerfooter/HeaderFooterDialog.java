/*
 * Builds a two-tab dialog for choosing the header and footer elements shown on slides (first tab)
 * and on notes and handout pages (second tab), then applies the choice to the current slide or to
 * all of them. The constructor reads the starting flags from the slide and page contexts in
 * initState, builds both tabs from those flags, derives each control's enabled state, mirrors the
 * check boxes into two preview panels and shows the dialog. While it is open, actionPerformed
 * dispatches every click, and a 100 ms Swing timer carries deferred enable and focus work selected
 * by the shared pendingAction code. The apply paths hand the dialog itself to the viewport input
 * handler and save both tabs through SlideDao before closing, and extraAction detaches listeners
 * and clears references.
 */
package app.ui.headerfooter;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETabbedPane;
import emo.ebeans.ETextField;
import emo.interfaces.graphics.IShapeMediator;

import app.text.table.LocaleOptions;
import app.view.layout.DrawObject;
import app.view.layout.ApplyScope;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SlideLayout;
import app.slide.layout.SheetModel;
import app.imagecache.DocumentModel;
import app.imagecache.ObjectStyle;
import app.imagecache.SlideUtils;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.shape.draw.ShapeUtil;
import app.common.FrameEdge;
import app.macro.support.dao.SlideDao;

import ui.LayoutMetrics;
import metrics.ui.BorderWidths;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

// 页眉和页脚对话框
public class HeaderFooterDialog extends EDialog implements ChangeListener, FocusListener, ActionListener, EButtonGroupListener, PopupMenuListener {

    /**
     * Width of each tab's bordered content panel: the field indent plus the field width plus the
     * check-box indent.
     */
    final int panelWidth = BorderWidths.fieldIndent + BorderWidths.fieldWidth + BorderWidths.checkIndent;
    /**
     * Height of the slide tab's content panel: three check-box rows, two combo rows, three label
     * rows and two paddings. The top term uses integer division, so a topInset of 15 adds 22
     * rather than 22.5.
     */
    final int panelHeight1 = 3 * LayoutMetrics.topInset / 2 + 3 * LayoutMetrics.checkRowHeight + 2 * LayoutMetrics.comboRowHeight + LayoutMetrics.labelRowHeight * 3 + 2 * BorderWidths.rowPadding;
    /**
     * The notes tab's panel is one check-box row and one padding taller than panelHeight1, because
     * that tab has four check boxes (date, header, page number, footer) against three on the slide
     * tab.
     */
    final int panelHeight2 = 3 * LayoutMetrics.topInset / 2 + 4 * LayoutMetrics.checkRowHeight + 2 * LayoutMetrics.comboRowHeight + LayoutMetrics.labelRowHeight * 3 + 3 * BorderWidths.rowPadding;
    /**
     * Tab width is four margins plus the content panel and the preview column beside it; the
     * trailing zero adds nothing.
     */
    final int tabWidth = 4 * BorderWidths.margin + panelWidth + BorderWidths.previewWidth + 0;
    /**
     * Tab height starts from the taller panelHeight2, so one tabbed-pane size fits both tabs, and
     * then adds the top margin, tab header, top inset and two button gaps.
     */
    final int tabHeight = panelHeight2 + BorderWidths.topMargin + LayoutMetrics.tabHeaderHeight + LayoutMetrics.topInset + LayoutMetrics.buttonGap * 2 + 0;
    /**
     * Set in stateChanged whenever its tab is shown and read through isTab1Visited. The
     * constructor calls stateChanged directly, so the starting tab is marked visited before the
     * dialog appears.
     */
    private boolean tab1Visited;
    private boolean tab2Visited;
    /**
     * Taken from the mediator in the constructor. It supplies the type code, the auto-fit flag,
     * the default date and footer texts, and the viewport used by the apply and cancel paths.
     */
    private DocumentModel document; // ppt document
    /**
     * True when the document's type code equals 5. In that case initState and buildTab1 read the
     * slide settings by casting context1 to SlideLayout.
     */
    private boolean isSpecialDocument;
    /**
     * Language index recorded when a language list opens. actionPerformed rebuilds the date-format
     * list only when the new selection differs from it. Both language combos share this one field.
     */
    private int lastLanguageIndex;

    /**
     * Passed unchanged to the viewport state manager's restore call when either cancel button is
     * pressed.
     */
    private boolean applyFlag;
    /**
     * Static, so the value returned by init carries from one dialog instance to the next and is
     * fed back in on the next construction.
     */
    private static int lastState = 0;
    /**
     * Holds the two tab panels. Its change events drive stateChanged, and its first focus event is
     * forwarded to the open tab's date check box.
     */
    private ETabbedPane tabbedPane;
    /**
     * Both tab panels use a null layout, so every control below is placed by explicit coordinates
     * computed from the metric constants.
     */
    private JPanel tab1Panel;
    private JPanel tab2Panel;

    // Tab 1
    private EPanel contentPanel1;
    private EPanel previewHost1;
    private ECheckBox dateCheckBox1;// showSlideDate
    private ECheckBox slideNumberCheckBox;// showSlideNum
    private ECheckBox footerCheckBox1;// showSlideFooter
    private ECheckBox titleSlideCheckBox;// showTitleSlideContent
    private ERadioButton autoUpdateRadio1;// autoSlideDate
    private ERadioButton fixedRadio1;// fixSlideDate
    private EButton applyAllButton1;
    private EButton applyButton1;
    private EComboBox dateFormatCombo1;// slideDateFormat
    private ETextField fixedDateField1;
    private ETextField footerTextField1;
    private EButton cancelButton1;
    /**
     * Groups the auto-update and fixed radios. Its selected callback passes an index to
     * updateSlideFieldState, where 0 enables the auto-update controls and 1 enables the fixed-date
     * field.
     */
    private EButtonGroup dateButtonGroup1;
    /**
     * Preview whose three lit slots follow the date, footer and slide-number check boxes, in that
     * order.
     */
    private KeyPadHost previewPanel1;// KeyPadHost

    // Tab 2
    private EPanel contentPanel2;
    private EPanel previewHost2;
    private ECheckBox dateCheckBox2;
    private ECheckBox footerCheckBox2;
    private ERadioButton autoUpdateRadio2;
    private ERadioButton fixedRadio2;
    private EButton applyAllButton2;
    private EComboBox dateFormatCombo2;
    private ETextField fixedDateField2;
    private ETextField footerTextField2;
    private EButton cancelButton2;
    private ECheckBox headerCheckBox;
    private ETextField headerTextField;
    private ECheckBox pageNumberCheckBox;
    /**
     * Groups the notes tab's two date radios; its selection index is handled by
     * updateHeaderFieldState.
     */
    private EButtonGroup dateButtonGroup2;
    /**
     * Notes-page preview with four flash slots: 1 is the date, 2 the footer, 3 the header and 4
     * the page number.
     */
    private GridHost previewPanel2;

    // flags
    private int initialTab;
    /**
     * Starting values filled in once by initState and used as the initial selection of the
     * matching controls. After construction the controls themselves, not these fields, hold the
     * live state read by the accessors and apply paths.
     */
    private boolean dateOn1;
    private boolean autoUpdateOn1;
    private boolean fixedOn1;
    private boolean slideNumberOn;
    private boolean footerOn1;
    /**
     * When true, the title-slide check box starts selected. initState always sets it to the
     * inverse of the document's auto-fit flag.
     */
    private boolean titleSlideHidden;

    private boolean dateOn2;
    private boolean autoUpdateOn2;
    private boolean fixedOn2;
    private boolean headerOn;
    private boolean pageNumberOn;
    private boolean footerOn2;

    /**
     * Mediator passed to the constructor; its document is the one this dialog reads from and
     * applies to.
     */
    private EditMediator pageModel;
    /**
     * Chooses the starting tab in initState.
     */
    private boolean frameFlag;
    /**
     * Single 100 ms timer with this dialog as its listener. Each tick runs the deferred step
     * chosen by pendingAction, and every start follows an assignment of that code.
     */
    private Timer refreshTimer;
    /**
     * Code for the next timer tick: 1 slide footer, 2 header, 3 notes footer, 4 and 6 focus the
     * slide fixed-date field, 5 and 7 focus the notes one, and -1 means nothing pending.
     */
    private int pendingAction = -1;
    private EComboBox calendarCombo1;// calendarComboBox1（日历类型）
    private EComboBox calendarCombo2;// calendarComboBox2（日历类型）
    /**
     * Guards every branch that builds, enables or reads the calendar-type label and combo. It also
     * guards the combined format index in which 11 is added for calendar type 1 under language
     * index 2.
     */
    private boolean calendarMode;
    /**
     * When true, the constructor swaps in a four-entry language list.
     */
    private boolean localeFlag;

    /**
     * Slide whose settings seed the first tab. It is cast to SlideLayout for the special document
     * type, read through its header-footer object when it is a ShapeCollection, and read directly
     * otherwise.
     */
    private SheetModel context1;
    /**
     * Notes and handout layout whose settings seed the second tab, except for a ShapeCollection
     * slide, where initState takes the page flags from context1.
     */
    private SlideLayout context2;

    private EComboBox languageCombo1;// localeCodeCB1（语言）
    private EComboBox languageCombo2;// localeCodeCB2（语言）
    private ELabel languageLabel1;
    private ELabel languageLabel2;
    private ELabel calendarLabel1;
    private ELabel calendarLabel2;
    /**
     * Items of both language combos. Selecting index 2 is what enables the calendar controls and
     * switches to the calendar-aware format lists.
     */
    private String[] languageNames;

    /**
     * Casts the generic mediator and draw objects to the concrete types the main constructor needs
     * and passes false as the cancel restore flag. A mismatched runtime type raises
     * ClassCastException here.
     */
    public HeaderFooterDialog(Frame parent, boolean modal, IShapeMediator model, DrawObject slide, DrawObject view, boolean flag) {
        this(parent, modal, (EditMediator) model, (SheetModel) slide, (SlideLayout) view, flag, false);
    }

    /**
     * defaultFlag is kept as applyFlag for the cancel path, and flag opens the dialog on the notes
     * tab.
     */
    public HeaderFooterDialog(Frame parent, boolean modal, EditMediator shapeModel, SheetModel current, SlideLayout slideRef, boolean flag, boolean defaultFlag) {
        super(parent, modal);

        setTitle("页眉和页脚");
        pageModel = shapeModel;
        context1 = current;
        context2 = slideRef;
        frameFlag = flag;
        applyFlag = defaultFlag;
        // The document is reached through the mediator, so shapeModel must not be null.
        document = pageModel.getDocument();
        isSpecialDocument = document.getDocumentType() == 5;
        calendarMode = false;
        localeFlag = false;
        // The timer starts out repeating; a tick that runs a step switches it to one-shot.
        refreshTimer = new Timer(100, this);
        tabbedPane = new ETabbedPane();
        // The focus listener on the pane lets focusGained forward the first focus to the date
        // check box of the open tab.
        tabbedPane.addFocusListener(this);

        tab1Panel = new JPanel(null);
        tab1Panel.setOpaque(false);
        tab2Panel = new JPanel(null);
        tab2Panel.setOpaque(false);
        // Tab order matters: index 0 is the slide tab and index 1 the notes tab, and initialTab,
        // stateChanged and focusGained all rely on these indexes.
        tabbedPane.add("幻灯片", tab1Panel);
        tabbedPane.addTab("备注与讲义", tab2Panel);

        tabbedPane.addChangeListener(this);
        // Places the pane at the origin of the dialog's content panel at the computed tab size.
        EBeanUtilities.added(tabbedPane, panel, 0, 0, tabWidth, tabHeight);
        languageNames = LocaleOptions.languageNames;

        if (localeFlag) {
            languageNames = new String[]{LocaleOptions.languageNames[0], LocaleOptions.languageNames[1], "蒙古语（传统蒙古文，中国）", "蒙古语（西里尔文,蒙古）"};
        }

        // Order matters. initState fills the flags the builders read, both tabs must exist before
        // the enable passes touch their controls, and the previews read check boxes that must
        // already be built.
        initState();
        buildTab1();
        buildTab2();
        applyTab1Enabled();
        applyTab2Enabled();
        syncPreview1();
        syncPreview2();
        // setSelectedIndex fires no change event when initialTab is already the current index 0,
        // so stateChanged is called directly to set the default and cancel buttons in either case.
        tabbedPane.setSelectedIndex(initialTab);
        stateChanged(null);
        // init receives the previous static lastState and the tab size, and its result is stored
        // for the next dialog.
        lastState = init(lastState, tabWidth, tabHeight);

        show();
    }

    /*
     * 初始化按钮状态
     */
    private void initState() {
        // frameFlag false opens on the slide tab and true on the notes tab.
        if (!frameFlag) {
            initialTab = 0;
        } else {
            initialTab = 1;
        }

        // There are three sources. The special document type reads both tabs from SlideLayout
        // objects, a ShapeCollection reads slide flags through its header-footer object and page
        // flags from itself, and any other slide reads from context1 and context2. In every case
        // the fixed flag is the inverse of auto-update, so exactly one date radio starts selected.
        if (isSpecialDocument) {
            SlideLayout slide = (SlideLayout) context1;

            dateOn1 = slide.isShowDate();
            autoUpdateOn1 = slide.isAutoUpdateDate();
            fixedOn1 = !autoUpdateOn1;
            slideNumberOn = slide.isShowNumber();
            footerOn1 = slide.isShowFooter();
            // Title-slide suppression comes from the document rather than the slide: it is the
            // inverse of the auto-fit flag.
            titleSlideHidden = !document.getAutoFit();
            dateOn2 = context2.isShowDate();
            autoUpdateOn2 = context2.isAutoUpdateDate();
            fixedOn2 = !autoUpdateOn2;
            headerOn = context2.isShowHeader();
            pageNumberOn = context2.isShowNumber();
            footerOn2 = context2.isShowFooter();
        } else if (context1 instanceof ShapeCollection) {
            // For a collection, each slide-tab flag is read through the header-footer getter on
            // its line.
            dateOn1 = ((ShapeCollection) context1).getHeaderFooter().isTitleShown();
            autoUpdateOn1 = ((ShapeCollection) context1).getHeaderFooter().isSlideNumberShown();
            fixedOn1 = !autoUpdateOn1;
            slideNumberOn = ((ShapeCollection) context1).getHeaderFooter().isHeaderShown();
            footerOn1 = ((ShapeCollection) context1).getHeaderFooter().isNotesShown();
            titleSlideHidden = !document.getAutoFit();
            // 此时备注页的设置同样取自当前幻灯片
            dateOn2 = context1.isShowDate();
            autoUpdateOn2 = context1.isAutoUpdateDate();
            fixedOn2 = !autoUpdateOn2;
            headerOn = context1.isShowHeader();
            pageNumberOn = context1.isShowNumber();
            footerOn2 = context1.isShowFooter();
        } else {
            // Plain slide: the slide tab reads context1 and the notes tab reads context2.
            dateOn1 = context1.isShowDate();
            autoUpdateOn1 = context1.isAutoUpdateDate();
            fixedOn1 = !autoUpdateOn1;
            slideNumberOn = context1.isShowNumber();
            footerOn1 = context1.isShowFooter();
            titleSlideHidden = !document.getAutoFit();
            dateOn2 = context2.isShowDate();
            autoUpdateOn2 = context2.isAutoUpdateDate();
            fixedOn2 = !autoUpdateOn2;
            headerOn = context2.isShowHeader();
            pageNumberOn = context2.isShowNumber();
            footerOn2 = context2.isShowFooter();
        }
    }

    /*
     * 根据幻灯片对话框标签的当前状态应用可用性
     */
    private void applyTab1Enabled() {
        // Date controls are enabled only under the date flag. Within that, the format and language
        // controls follow auto-update and the fixed text field follows the fixed flag. For
        // example, with the date on and fixed chosen, both radios and the text field are enabled
        // while format, language and calendar are disabled.
        if (dateOn1) {
            autoUpdateRadio1.setEnabled(true);
            fixedRadio1.setEnabled(true);
            if (autoUpdateOn1) {
                dateFormatCombo1.setEnabled(true);
                languageLabel1.setEnabled(true);
                languageCombo1.setEnabled(true);
                // Calendar controls stay enabled only while language index 2 is selected, even
                // under auto-update.
                if (calendarMode) {
                    calendarLabel1.setEnabled(languageCombo1.getSelectedIndex() == 2);
                    calendarCombo1.setEnabled(languageCombo1.getSelectedIndex() == 2);
                }
            } else {
                dateFormatCombo1.setEnabled(false);
                languageLabel1.setEnabled(false);
                languageCombo1.setEnabled(false);
                if (calendarMode) {
                    calendarLabel1.setEnabled(false);
                    calendarCombo1.setEnabled(false);
                }
            }
            if (fixedOn1) {
                fixedDateField1.setEnabled(true);
            } else {
                fixedDateField1.setEnabled(false);
            }
        } else {
            // With the date flag off, every date control is disabled, but their selections and
            // text are kept.
            autoUpdateRadio1.setEnabled(false);
            fixedRadio1.setEnabled(false);
            dateFormatCombo1.setEnabled(false);
            languageLabel1.setEnabled(false);
            languageCombo1.setEnabled(false);
            if (calendarMode) {
                calendarLabel1.setEnabled(false);
                calendarCombo1.setEnabled(false);
            }
            fixedDateField1.setEnabled(false);
        }

        // The footer text field depends only on the footer flag, whatever the date settings are.
        if (footerOn1) {
            footerTextField1.setEnabled(true);
        } else {
            footerTextField1.setEnabled(false);
        }
    }

    /**
     * Applies the same rules as applyTab1Enabled to the notes tab, with the header text field
     * following headerOn and the footer field following footerOn2.
     */
    private void applyTab2Enabled() {
        if (dateOn2) {
            autoUpdateRadio2.setEnabled(true);
            fixedRadio2.setEnabled(true);
            if (autoUpdateOn2) {
                dateFormatCombo2.setEnabled(true);
                languageLabel2.setEnabled(true);
                languageCombo2.setEnabled(true);
                if (calendarMode) {
                    calendarLabel2.setEnabled(languageCombo2.getSelectedIndex() == 2);
                    calendarCombo2.setEnabled(languageCombo2.getSelectedIndex() == 2);
                }
            } else {
                dateFormatCombo2.setEnabled(false);
                languageLabel2.setEnabled(false);
                languageCombo2.setEnabled(false);
                if (calendarMode) {
                    calendarLabel2.setEnabled(false);
                    calendarCombo2.setEnabled(false);
                }
            }
            if (fixedOn2) {
                fixedDateField2.setEnabled(true);
            } else {
                fixedDateField2.setEnabled(false);
            }
        } else {
            autoUpdateRadio2.setEnabled(false);
            fixedRadio2.setEnabled(false);
            dateFormatCombo2.setEnabled(false);
            languageLabel2.setEnabled(false);
            languageCombo2.setEnabled(false);
            if (calendarMode) {
                calendarLabel2.setEnabled(false);
                calendarCombo2.setEnabled(false);
            }
            fixedDateField2.setEnabled(false);
        }

        if (headerOn) {
            headerTextField.setEnabled(true);
        } else {
            headerTextField.setEnabled(false);
        }

        if (footerOn2) {
            footerTextField2.setEnabled(true);
        } else {
            footerTextField2.setEnabled(false);
        }
    }

    private void buildTab1() {
        // slideRef is non-null only when context1 is a ShapeCollection, and it makes the
        // header-footer object the data source below.
        ShapeCollection slideRef = context1 instanceof ShapeCollection ? (ShapeCollection) context1 : null;
        // k is the stored date-format index and l the language index; both are clamped before they
        // select combo entries.
        int k;
        int l;
        String as[];

        contentPanel1 = new EPanel("幻灯片包括内容", panelWidth, panelHeight1, null);
        contentPanel1.setLayout(null);
        EBeanUtilities.added(contentPanel1, tab1Panel, BorderWidths.margin, BorderWidths.topMargin, panelWidth, panelHeight1);

        dateCheckBox1 = new ECheckBox("日期和时间(D)", dateOn1, 'd', this);
        dateCheckBox1.added(contentPanel1, BorderWidths.checkIndent, LayoutMetrics.topInset);

        autoUpdateRadio1 = new ERadioButton("自动更新(U)", autoUpdateOn1, 'u');
        autoUpdateRadio1.added(contentPanel1, BorderWidths.radioIndent, LayoutMetrics.topInset + LayoutMetrics.checkRowHeight);

        // The three-way choice of source matches initState: SlideLayout for the special type, the
        // collection's header-footer object, or the slide itself.
        if (isSpecialDocument) {
            k = ((SlideLayout) context1).getDateFormatIndex();
            l = ((SlideLayout) context1).getDateLanguage();
        } else if (slideRef != null) {
            k = slideRef.getHeaderFooter().getDateFormat();
            l = slideRef.getHeaderFooter().getSlideKind();
        } else {
            k = context1.getDateFormat();
            l = context1.getSlideKind();
        }

        // -1 means no stored format, and the slide tab then falls back to index 1 (the notes tab
        // uses 0).
        if (k == -1) {
            k = 1;
        }

        // With calendar controls and language 2, the format list is fetched with a variant
        // argument derived from whether k exceeds 10, and the combo uses the short field width.
        // Otherwise the list is fetched with -1 at full width.
        if (l == 2 && calendarMode) {
            as = SlideUtils.getDateFormats(l, k > 10 ? 0 : 1);
            dateFormatCombo1 = new EComboBox(as, BorderWidths.shortFieldWidth);
        } else {
            as = SlideUtils.getDateFormats(l, -1);
            dateFormatCombo1 = new EComboBox(as, BorderWidths.fieldWidth);
        }

        // An index past the end of the list falls back to 1. For example, 12 against an 11-entry
        // list becomes 1, so setSelectedIndex receives a position inside the list.
        if (k >= as.length) {
            k = 1;
        }

        // s2 feeds the fixed-date field and s3 the footer field. A plain slide without its own
        // header-footer settings shows the document's default texts.
        String s2 = null;
        String s3 = null;
        if (isSpecialDocument) {
            s2 = ((SlideLayout) context1).getFixedDateText();
            s3 = ((SlideLayout) context1).getFooterContent();
        } else if (slideRef != null) {
            s2 = slideRef.getHeaderFooter().getFooterText();
            s3 = slideRef.getHeaderFooter().getSlideName();
        } else {
            if (context1.hasOwnHeaderFooter()) {
                s2 = context1.getFixedDateText();
                s3 = context1.getFooterContent();
            } else {
                s2 = document.getDefaultDateText();
                s3 = document.getDefaultFooterText();
            }
        }
        // The format combo sits one combo row below the auto-update radio. The language label,
        // language combo, fixed radio and fixed-date field then stack downward, and after groupGap
        // come the slide-number, footer and footer-text rows.
        dateFormatCombo1.added(contentPanel1, BorderWidths.fieldIndent, LayoutMetrics.topInset + LayoutMetrics.checkRowHeight + LayoutMetrics.comboRowHeight, null, 0, this);
        dateFormatCombo1.addActionListener(this);
        languageLabel1 = new ELabel("语言(国家/地区)(L):", 'L');
        languageLabel1.added(contentPanel1, BorderWidths.fieldIndent, LayoutMetrics.topInset + LayoutMetrics.checkRowHeight + LayoutMetrics.comboRowHeight + LayoutMetrics.labelRowHeight);
        languageCombo1 = new EComboBox(languageNames, BorderWidths.languageWidth);
        languageCombo1.added(contentPanel1, BorderWidths.fieldIndent, LayoutMetrics.topInset + LayoutMetrics.checkRowHeight + LayoutMetrics.comboRowHeight + LayoutMetrics.labelRowHeight * 2, null, -1, this);
        // Binding the label to the combo lets the label's L mnemonic move focus to the language
        // list.
        languageLabel1.setLabelFor(languageCombo1);

        // A language index past the list falls back to the first entry; a null name list skips the
        // clamp.
        if (languageNames != null && l >= languageNames.length) {
            l = 0;
        }

        languageCombo1.setSelectedIndex(l);

        if (calendarMode) {
            calendarLabel1 = new ELabel("日历类型(C)", 'C');
            // The calendar label and combo sit to the right of the language controls, three column
            // gaps past the language combo's width, on the same two rows.
            calendarLabel1.added(contentPanel1, BorderWidths.fieldIndent + BorderWidths.languageWidth + LayoutMetrics.columnGap * 3, LayoutMetrics.topInset + LayoutMetrics.checkRowHeight + LayoutMetrics.comboRowHeight + LayoutMetrics.labelRowHeight);
            calendarCombo1 = new EComboBox(LocaleOptions.calendarTypes, BorderWidths.calendarWidth);
            calendarCombo1.added(contentPanel1, BorderWidths.fieldIndent + BorderWidths.languageWidth + LayoutMetrics.columnGap * 3, LayoutMetrics.topInset + LayoutMetrics.checkRowHeight + LayoutMetrics.comboRowHeight + LayoutMetrics.labelRowHeight * 2, null, -1, this);
            calendarLabel1.setLabelFor(calendarCombo1);
            // A stored format above 10 selects calendar type 1, and anything else selects type 0.
            calendarCombo1.setSelectedIndex(k > 10 ? 1 : 0);
        }

        // Under the calendar encoding, 11 is subtracted to get the position within that calendar's
        // list. For example, a stored 13 selects entry 2 with calendar type 1.
        if (calendarMode && l == 2) {
            dateFormatCombo1.setSelectedIndex(k > 10 ? k - 11 : k);
        } else {
            dateFormatCombo1.setSelectedIndex(k);
        }

        fixedRadio1 = new ERadioButton("固定(X)", fixedOn1, 'x');
        fixedRadio1.added(contentPanel1, BorderWidths.radioIndent, LayoutMetrics.topInset + LayoutMetrics.checkRowHeight + LayoutMetrics.comboRowHeight + LayoutMetrics.labelRowHeight * 3);
        fixedRadio1.addFocusListener(this);
        fixedDateField1 = new ETextField(s2, BorderWidths.fieldWidth);
        fixedDateField1.added(contentPanel1, BorderWidths.fieldIndent, LayoutMetrics.topInset + LayoutMetrics.checkRowHeight + 2 * LayoutMetrics.comboRowHeight + LayoutMetrics.labelRowHeight * 3);
        // The auto-update and fixed radios share this group. Its selected callback, registered at
        // the end of this method, switches the dependent fields.
        dateButtonGroup1 = new EButtonGroup(2, this, applyAllButton1, null);
        dateButtonGroup1.add(autoUpdateRadio1);
        dateButtonGroup1.add(fixedRadio1);
        dateButtonGroup1.setMode(1);
        slideNumberCheckBox = new ECheckBox("幻灯片编号(N)", slideNumberOn, 'n', this);
        slideNumberCheckBox.added(contentPanel1, BorderWidths.checkIndent, LayoutMetrics.topInset + LayoutMetrics.checkRowHeight + 2 * LayoutMetrics.comboRowHeight + LayoutMetrics.labelRowHeight * 3 + LayoutMetrics.groupGap);
        footerCheckBox1 = new ECheckBox("页脚(F)", footerOn1, 'f', this);
        footerCheckBox1.added(contentPanel1, BorderWidths.checkIndent, LayoutMetrics.topInset + 2 * LayoutMetrics.checkRowHeight + 2 * LayoutMetrics.comboRowHeight + LayoutMetrics.labelRowHeight * 3 + LayoutMetrics.groupGap);
        footerTextField1 = new ETextField(s3, BorderWidths.radioIndent - BorderWidths.checkIndent + BorderWidths.fieldWidth);
        footerTextField1.added(contentPanel1, BorderWidths.radioIndent, LayoutMetrics.topInset + 3 * LayoutMetrics.checkRowHeight + 2 * LayoutMetrics.comboRowHeight + LayoutMetrics.labelRowHeight * 3 + LayoutMetrics.groupGap);
        titleSlideCheckBox = new ECheckBox("不显示在标题幻灯片上(S)", titleSlideHidden, 's', this);
        // The title-slide option sits on the tab panel itself, panelGap below the content panel's
        // height, not inside the bordered panel.
        titleSlideCheckBox.added(tab1Panel, BorderWidths.checkIndent + BorderWidths.margin, panelHeight1 + LayoutMetrics.panelGap);

        // Buttons are centred in the preview column: x is two margins plus the panel width plus
        // half the spare width. For example, a previewWidth of 200 and a buttonWidth of 80 give an
        // offset of 60 into the column.
        applyAllButton1 = new EButton("全部应用(Y)", 'y', tab1Panel, 2 * BorderWidths.margin + panelWidth + (BorderWidths.previewWidth - BorderWidths.buttonWidth) / 2, BorderWidths.topMargin, BorderWidths.buttonWidth, this);
        applyButton1 = new EButton("应用(A)", 'a', tab1Panel, 2 * BorderWidths.margin + panelWidth + (BorderWidths.previewWidth - BorderWidths.buttonWidth) / 2, BorderWidths.topMargin + LayoutMetrics.buttonHeight + LayoutMetrics.buttonGap, BorderWidths.buttonWidth, this);

        // While picture export is active, applying to a single slide stays enabled only in layout
        // modes 0 and 2.
        if (ShapeUtil.inPictureExport) {
            if (FrameEdge.layoutMode != 0 && FrameEdge.layoutMode != 2) {
                applyButton1.setEnabled(false);
            }
        }

        cancelButton1 = new EButton("取消");
        EButton button1 = cancelButton1;
        // Cancel is the third button in the column, two button heights and gaps below apply-all.
        EBeanUtilities.added(button1, tab1Panel, 2 * BorderWidths.margin + panelWidth + (BorderWidths.previewWidth - BorderWidths.buttonWidth) / 2, BorderWidths.topMargin + 2 * (LayoutMetrics.buttonHeight + LayoutMetrics.buttonGap), BorderWidths.buttonWidth, LayoutMetrics.buttonHeight);

        previewHost1 = new EPanel("预览", BorderWidths.previewWidth, BorderWidths.slidePreviewHeight, null);
        previewHost1.setSize(2 * BorderWidths.margin + panelWidth, 0);
        // The preview host's y is topMargin + topInset + panelHeight1 - slidePreviewHeight, so its
        // bottom lies topInset below the content panel's bottom edge.
        previewHost1.added(tab1Panel, 2 * BorderWidths.margin + panelWidth, BorderWidths.topMargin + LayoutMetrics.topInset + panelHeight1 - BorderWidths.slidePreviewHeight);
        // The preview is inset by checkIndent on both sides, placed topInset from the host's top,
        // and is 3*topInset/2 shorter than its host.
        previewPanel1 = new KeyPadHost(BorderWidths.previewWidth - 2 * BorderWidths.checkIndent, BorderWidths.slidePreviewHeight - 3 * LayoutMetrics.topInset / 2);
        previewHost1.add(previewPanel1);
        previewPanel1.setBounds(BorderWidths.checkIndent, LayoutMetrics.topInset, BorderWidths.previewWidth - 2 * BorderWidths.checkIndent, BorderWidths.slidePreviewHeight - 3 * LayoutMetrics.topInset / 2);

        // Most action listeners are attached here, after every control of the tab exists. The
        // format combo registered right after it was placed, and the calendar combo only when
        // calendarMode is set.
        dateCheckBox1.addActionListener(this);
        footerCheckBox1.addActionListener(this);
        languageCombo1.addActionListener(this);
        languageCombo1.addPopupMenuListener(this);
        slideNumberCheckBox.addActionListener(this);
        dateButtonGroup1.addEButtonGroupListener(this);
        applyAllButton1.addActionListener(this);
        applyButton1.addActionListener(this);
        fixedRadio1.addActionListener(this);
        if (calendarMode) {
            calendarCombo1.addActionListener(this);
        }
        cancelButton1.addActionListener(this);
    }

    /**
     * Mirrors buildTab1 for notes and handout pages. It always reads from context2, has no
     * single-page apply button or title-slide option, and adds header and page-number rows.
     */
    private void buildTab2() {
        contentPanel2 = new EPanel("页面中包括内容", panelWidth, panelHeight2, null);
        contentPanel2.setLayout(null);
        EBeanUtilities.added(contentPanel2, tab2Panel, BorderWidths.margin, BorderWidths.topMargin, panelWidth, panelHeight2);
        dateCheckBox2 = new ECheckBox("日期和时间(D)", dateOn2, 'd', this);
        dateCheckBox2.added(contentPanel2, BorderWidths.checkIndent, LayoutMetrics.topInset);
        autoUpdateRadio2 = new ERadioButton("自动更新(U)", autoUpdateOn2, 'u');
        autoUpdateRadio2.added(contentPanel2, BorderWidths.radioIndent, LayoutMetrics.topInset + LayoutMetrics.checkRowHeight);
        int k = context2.getDateFormatIndex();
        int l = context2.getDateLanguage();

        // Unlike on the slide tab, a missing (-1) or out-of-range format index falls back to 0
        // here.
        if (k == -1) {
            k = 0;
        }

        String as[];
        if (l == 2 && calendarMode) {
            as = SlideUtils.getDateFormats(l, k > 10 ? 0 : 1);
            dateFormatCombo2 = new EComboBox(as, BorderWidths.shortFieldWidth);
        } else {
            as = SlideUtils.getDateFormats(l, -1);
            dateFormatCombo2 = new EComboBox(as, BorderWidths.fieldWidth);
        }

        if (k >= as.length) {
            k = 0;
        }

        dateFormatCombo2.added(contentPanel2, BorderWidths.fieldIndent, LayoutMetrics.topInset + LayoutMetrics.checkRowHeight + LayoutMetrics.comboRowHeight, null, 0, this);
        dateFormatCombo2.addActionListener(this);
        languageLabel2 = new ELabel("语言(国家/地区)(L):", 'L');
        languageLabel2.added(contentPanel2, BorderWidths.fieldIndent, LayoutMetrics.topInset + LayoutMetrics.checkRowHeight + LayoutMetrics.comboRowHeight + LayoutMetrics.labelRowHeight);
        languageCombo2 = new EComboBox(languageNames, BorderWidths.languageWidth);
        languageCombo2.added(contentPanel2, BorderWidths.fieldIndent, LayoutMetrics.topInset + LayoutMetrics.checkRowHeight + LayoutMetrics.comboRowHeight + LayoutMetrics.labelRowHeight * 2, null, -1, this);
        languageLabel2.setLabelFor(languageCombo2);

        if (languageNames != null && l >= languageNames.length) {
            l = 0;
        }

        languageCombo2.setSelectedIndex(l);

        if (calendarMode) {
            calendarLabel2 = new ELabel("日历类型(C)", 'C');
            calendarLabel2.added(contentPanel2, BorderWidths.fieldIndent + BorderWidths.languageWidth + LayoutMetrics.columnGap * 3, LayoutMetrics.topInset + LayoutMetrics.checkRowHeight + LayoutMetrics.comboRowHeight + LayoutMetrics.labelRowHeight);
            calendarCombo2 = new EComboBox(LocaleOptions.calendarTypes, BorderWidths.calendarWidth);
            calendarCombo2.added(contentPanel2, BorderWidths.fieldIndent + BorderWidths.languageWidth + LayoutMetrics.columnGap * 3, LayoutMetrics.topInset + LayoutMetrics.checkRowHeight + LayoutMetrics.comboRowHeight + LayoutMetrics.labelRowHeight * 2, null, -1, this);
            calendarLabel2.setLabelFor(calendarCombo2);
            calendarCombo2.setSelectedIndex(k > 10 ? 1 : 0);
        }

        // Same calendar decoding as the slide tab: a stored 12 under language 2 selects entry 1 of
        // calendar type 1.
        if (calendarMode && l == 2) {
            dateFormatCombo2.setSelectedIndex(k > 10 ? k - 11 : k);
        } else {
            dateFormatCombo2.setSelectedIndex(k);
        }

        fixedRadio2 = new ERadioButton("固定(X)", fixedOn2, 'x');
        fixedRadio2.added(contentPanel2, BorderWidths.radioIndent, LayoutMetrics.topInset + LayoutMetrics.checkRowHeight + LayoutMetrics.comboRowHeight + LayoutMetrics.labelRowHeight * 3);
        fixedRadio2.addFocusListener(this);
        // The fixed-date, header and footer texts all come from context2, even when initState took
        // the page flags from a collection slide.
        fixedDateField2 = new ETextField(context2.getFixedDateText(), BorderWidths.fieldWidth);
        fixedDateField2.added(contentPanel2, BorderWidths.fieldIndent, LayoutMetrics.topInset + LayoutMetrics.checkRowHeight + 2 * LayoutMetrics.comboRowHeight + LayoutMetrics.labelRowHeight * 3);
        dateButtonGroup2 = new EButtonGroup(2, this, applyAllButton2, null);
        dateButtonGroup2.add(autoUpdateRadio2);
        dateButtonGroup2.add(fixedRadio2);
        dateButtonGroup2.setMode(1);
        // The header check box and its text field take the rows after the first groupGap, and page
        // number and footer follow after a second groupGap.
        headerCheckBox = new ECheckBox("页眉(H)", headerOn, 'h', this);
        headerCheckBox.added(contentPanel2, BorderWidths.checkIndent, LayoutMetrics.topInset + LayoutMetrics.checkRowHeight + 2 * LayoutMetrics.comboRowHeight + LayoutMetrics.labelRowHeight * 3 + LayoutMetrics.groupGap);
        headerTextField = new ETextField(context2.getHeaderContent(), BorderWidths.fieldWidth + BorderWidths.fieldIndent - BorderWidths.radioIndent);
        headerTextField.added(contentPanel2, BorderWidths.radioIndent, LayoutMetrics.topInset + 2 * LayoutMetrics.checkRowHeight + 2 * LayoutMetrics.comboRowHeight + LayoutMetrics.labelRowHeight * 3 + LayoutMetrics.groupGap);
        pageNumberCheckBox = new ECheckBox("页码(P)", pageNumberOn, 'p', this);
        pageNumberCheckBox.added(contentPanel2, BorderWidths.checkIndent, LayoutMetrics.topInset + 2 * LayoutMetrics.checkRowHeight + 2 * LayoutMetrics.comboRowHeight + LayoutMetrics.labelRowHeight * 3 + 2 * LayoutMetrics.groupGap);
        footerCheckBox2 = new ECheckBox("页脚(F)", footerOn2, 'f', this);
        footerCheckBox2.added(contentPanel2, BorderWidths.checkIndent, LayoutMetrics.topInset + 3 * LayoutMetrics.checkRowHeight + 2 * LayoutMetrics.comboRowHeight + LayoutMetrics.labelRowHeight * 3 + 2 * LayoutMetrics.groupGap);
        footerTextField2 = new ETextField(context2.getFooterContent(), BorderWidths.fieldWidth + BorderWidths.fieldIndent - BorderWidths.radioIndent);
        footerTextField2.added(contentPanel2, BorderWidths.radioIndent, LayoutMetrics.topInset + 4 * LayoutMetrics.checkRowHeight + 2 * LayoutMetrics.comboRowHeight + LayoutMetrics.labelRowHeight * 3 + 2 * LayoutMetrics.groupGap);
        // This tab has only apply-all and cancel, so cancel sits where the slide tab's apply
        // button is.
        applyAllButton2 = new EButton("全部应用(Y)", 'y', tab2Panel, 2 * BorderWidths.margin + panelWidth + (BorderWidths.previewWidth - BorderWidths.buttonWidth) / 2, BorderWidths.topMargin, BorderWidths.buttonWidth, this);
        cancelButton2 = new EButton("取消");
        EButton button2 = cancelButton2;
        EBeanUtilities.added(button2, tab2Panel, 2 * BorderWidths.margin + panelWidth + (BorderWidths.previewWidth - BorderWidths.buttonWidth) / 2, BorderWidths.topMargin + LayoutMetrics.buttonHeight + LayoutMetrics.buttonGap, BorderWidths.buttonWidth, LayoutMetrics.buttonHeight);
        previewHost2 = new EPanel("预览", BorderWidths.previewWidth, BorderWidths.pagePreviewHeight, null);
        // The preview's y is panelHeight2 + topMargin - pagePreviewHeight, which lines its bottom
        // up with the content panel's bottom edge.
        previewHost2.added(tab2Panel, 2 * BorderWidths.margin + panelWidth, panelHeight2 + BorderWidths.topMargin - BorderWidths.pagePreviewHeight);
        previewPanel2 = new GridHost(BorderWidths.previewWidth - 2 * BorderWidths.checkIndent, BorderWidths.pagePreviewHeight - 3 * LayoutMetrics.topInset / 2);
        previewHost2.add(previewPanel2);
        previewPanel2.setBounds(BorderWidths.checkIndent, LayoutMetrics.topInset, BorderWidths.previewWidth - 2 * BorderWidths.checkIndent, BorderWidths.pagePreviewHeight - 3 * LayoutMetrics.topInset / 2);
        dateCheckBox2.addActionListener(this);
        headerCheckBox.addActionListener(this);
        languageCombo2.addActionListener(this);
        languageCombo2.addPopupMenuListener(this);
        footerCheckBox2.addActionListener(this);
        pageNumberCheckBox.addActionListener(this);
        dateButtonGroup2.addEButtonGroupListener(this);
        applyAllButton2.addActionListener(this);
        fixedRadio2.addActionListener(this);
        if (calendarMode) {
            calendarCombo2.addActionListener(this);
        }
        cancelButton2.addActionListener(this);
    }

    /**
     * Lights the preview slots from the check boxes: first the date, second the footer, third the
     * slide number. It runs from the constructor; later changes go through the toggle handlers and
     * timer steps.
     */
    private void syncPreview1() {
        previewPanel1.setFirstLit(dateCheckBox1.isSelected());
        previewPanel1.setSecondLit(footerCheckBox1.isSelected());
        previewPanel1.setThirdLit(slideNumberCheckBox.isSelected());
    }

    /**
     * Sets the four notes preview slots from the date, footer, header and page-number check boxes.
     */
    private void syncPreview2() {
        previewPanel2.setFlash1(dateCheckBox2.isSelected());
        previewPanel2.setFlash2(footerCheckBox2.isSelected());
        previewPanel2.setFlash3(headerCheckBox.isSelected());
        previewPanel2.setFlash4(pageNumberCheckBox.isSelected());
    }

    @Override
    public void stateChanged(ChangeEvent changeevent) {
        // Runs on every tab switch and once from the constructor with a null event, which is not
        // read. setButton receives the open tab's apply-all and cancel buttons.
        if (tabbedPane.getSelectedIndex() == 0) {
            setButton(applyAllButton1, cancelButton1);
            tab1Visited = true;
        } else {
            setButton(applyAllButton2, cancelButton2);
            tab2Visited = true;
        }
    }

    /**
     * True once the notes tab has been shown.
     */
    public boolean isTab2Visited() {
        return tab2Visited;
    }

    /**
     * True once the slide tab has been shown.
     */
    public boolean isTab1Visited() {
        return tab1Visited;
    }

    private void updateSlideFieldState(int mode) {
        // enable auto-update controls
        switch (mode) {
            // Mode 0 (auto-update) enables format and language, plus the calendar controls only
            // under language 2, and locks the fixed text; mode 1 does the reverse. Any other value
            // changes nothing, and the date check box is not consulted.
            case 0:
                dateFormatCombo1.setEnabled(true);
                languageLabel1.setEnabled(true);
                languageCombo1.setEnabled(true);
                if (calendarMode) {
                    calendarLabel1.setEnabled(languageCombo1.getSelectedIndex() == 2);
                    calendarCombo1.setEnabled(languageCombo1.getSelectedIndex() == 2);
                }
                // disable fixed-date controls
                fixedDateField1.setEnabled(false);
                break;

            // enable fixed-date text field
            case 1:
                dateFormatCombo1.setEnabled(false);
                languageLabel1.setEnabled(false);
                languageCombo1.setEnabled(false);
                if (calendarMode) {
                    calendarLabel1.setEnabled(false);
                    calendarCombo1.setEnabled(false);
                }
                fixedDateField1.setEnabled(true);
                break;
        }
    }

    /**
     * Notes-tab counterpart of updateSlideFieldState, driven by dateButtonGroup2.
     */
    private void updateHeaderFieldState(int mode) {
        // enable auto-update controls
        switch (mode) {
            case 0:
                dateFormatCombo2.setEnabled(true);
                languageLabel2.setEnabled(true);
                languageCombo2.setEnabled(true);
                if (calendarMode) {
                    calendarLabel2.setEnabled(languageCombo2.getSelectedIndex() == 2);
                    calendarCombo2.setEnabled(languageCombo2.getSelectedIndex() == 2);
                }
                // disable fixed-date controls
                fixedDateField2.setEnabled(false);
                break;

            // enable fixed-date text field
            case 1:
                dateFormatCombo2.setEnabled(false);
                languageLabel2.setEnabled(false);
                languageCombo2.setEnabled(false);
                if (calendarMode) {
                    calendarLabel2.setEnabled(false);
                    calendarCombo2.setEnabled(false);
                }
                fixedDateField2.setEnabled(true);
                break;
        }
    }

    private void onDateToggled1() {
        // Recomputes the date controls from the live check box and radios rather than the initial
        // flags, then lights or clears the first preview slot and repaints.
        if (dateCheckBox1.isSelected()) {
            autoUpdateRadio1.setEnabled(true);
            fixedRadio1.setEnabled(true);

            if (autoUpdateRadio1.isSelected()) {
                dateFormatCombo1.setEnabled(true);
                languageLabel1.setEnabled(true);
                languageCombo1.setEnabled(true);
                if (calendarMode) {
                    calendarLabel1.setEnabled(languageCombo1.getSelectedIndex() == 2);
                    calendarCombo1.setEnabled(languageCombo1.getSelectedIndex() == 2);
                }
            } else {
                dateFormatCombo1.setEnabled(false);
                languageLabel1.setEnabled(false);
                languageCombo1.setEnabled(false);
                if (calendarMode) {
                    calendarLabel1.setEnabled(false);
                    calendarCombo1.setEnabled(false);
                }
            }

            // The fixed-date field follows the fixed radio independently of the auto-update branch
            // above.
            if (fixedRadio1.isSelected()) {
                fixedDateField1.setEnabled(true);
            } else {
                fixedDateField1.setEnabled(false);
            }

            previewPanel1.setFirstLit(true);
        } else {
            // Unchecking disables every date control but keeps their current selections, so
            // checking again restores them.
            autoUpdateRadio1.setEnabled(false);
            fixedRadio1.setEnabled(false);
            dateFormatCombo1.setEnabled(false);
            languageLabel1.setEnabled(false);
            languageCombo1.setEnabled(false);
            if (calendarMode) {
                calendarLabel1.setEnabled(false);
                calendarCombo1.setEnabled(false);
            }
            fixedDateField1.setEnabled(false);

            previewPanel1.setFirstLit(false);
        }
        // Slot changes are not visible until the preview is repainted.
        previewPanel1.repaint();
    }

    private void onSlideNumberToggled() {
        // Mirrors the slide-number box into the third preview slot.
        if (slideNumberCheckBox.isSelected()) {
            previewPanel1.setThirdLit(true);
        } else {
            previewPanel1.setThirdLit(false);
        }

        previewPanel1.repaint();
    }

    private void onDateToggled2() {
        // Notes-tab version of onDateToggled1, driving flash slot 1.
        if (dateCheckBox2.isSelected()) {
            autoUpdateRadio2.setEnabled(true);
            fixedRadio2.setEnabled(true);

            if (autoUpdateRadio2.isSelected()) {
                dateFormatCombo2.setEnabled(true);
                languageLabel2.setEnabled(true);
                languageCombo2.setEnabled(true);
                if (calendarMode) {
                    calendarLabel2.setEnabled(languageCombo2.getSelectedIndex() == 2);
                    calendarCombo2.setEnabled(languageCombo2.getSelectedIndex() == 2);
                }
            } else {
                dateFormatCombo2.setEnabled(false);
                languageLabel2.setEnabled(false);
                languageCombo2.setEnabled(false);
                if (calendarMode) {
                    calendarLabel2.setEnabled(false);
                    calendarCombo2.setEnabled(false);
                }
            }

            if (fixedRadio2.isSelected()) {
                fixedDateField2.setEnabled(true);
            } else {
                fixedDateField2.setEnabled(false);
            }

            previewPanel2.setFlash1(true);
        } else {
            autoUpdateRadio2.setEnabled(false);
            fixedRadio2.setEnabled(false);
            dateFormatCombo2.setEnabled(false);
            languageLabel2.setEnabled(false);
            languageCombo2.setEnabled(false);
            if (calendarMode) {
                calendarLabel2.setEnabled(false);
                calendarCombo2.setEnabled(false);
            }
            fixedDateField2.setEnabled(false);

            previewPanel2.setFlash1(false);
        }

        previewPanel2.repaint();
    }

    private void onPageNumberToggled() {
        // Mirrors the page-number box into flash slot 4 and repaints.
        previewPanel2.setFlash4(pageNumberCheckBox.isSelected());
        previewPanel2.repaint();
    }

    private void applyAllSlidesAndClose() {
        // During picture export, the settings go to the input handler of the editor panel held by
        // FrameEdge; otherwise they go to the document viewport's handler. Both get this dialog
        // with the All scope, and the dialog closes once either way. This path saves nothing
        // through SlideDao.
        if (ShapeUtil.inPictureExport) {
            ((SlideEditorPanel) FrameEdge.editorPanel).getInputHandler().applyDialogSettings(this, ApplyScope.All);
            close();
            return;
        } else {
            document.getViewport().getInputHandler().applyDialogSettings(this, ApplyScope.All);
        }

        close();
    }

    private void applyCurrentSlideAndClose() {
        if (ShapeUtil.inPictureExport) {
            // In picture export, a style built from this dialog is applied to context1 alone with
            // the Select scope.
            ObjectStyle property = new ObjectStyle(this);

            ((SlideEditorPanel) FrameEdge.editorPanel).getInputHandler().applyStyle(property, ApplyScope.Select, new SheetModel[]{context1});

            // The same style and scope are announced to the viewport's event listener only when
            // one is registered.
            if (document.getViewport().hasEventListener()) {
                document.getViewport().getEventListener().fireEvent(document.getViewport(), property, ApplyScope.Select);
            }
        } else {
            document.getViewport().getInputHandler().applyDialogSettings(this, ApplyScope.Select);
        }

        int k;
        // Combined format index: with calendar controls and language 2, calendar type 1 adds 11,
        // so entry 3 of that calendar is stored as 14. Otherwise the plain list position is
        // stored.
        if (calendarMode && languageCombo1.getSelectedIndex() == 2) {
            k = dateFormatCombo1.getSelectedIndex() + (calendarCombo1.getSelectedIndex() == 0 ? 0 : 11);
        } else {
            k = dateFormatCombo1.getSelectedIndex();
        }

        // The last argument is the include-title-slide flag, the inverse of the check box.
        SlideDao.saveSlideOptions(k, fixedDateField1.getText(), footerTextField1.getText(), dateCheckBox1.isSelected(), footerCheckBox1.isSelected(), slideNumberCheckBox.isSelected(), autoUpdateRadio1.isSelected(),
                !titleSlideCheckBox.isSelected());

        if (calendarMode && languageCombo2.getSelectedIndex() == 2) {
            k = dateFormatCombo2.getSelectedIndex() + (calendarCombo2.getSelectedIndex() == 0 ? 0 : 11);
        } else {
            k = dateFormatCombo2.getSelectedIndex();
        }
        // The notes tab is saved on the same call as the slide tab, even though only the slide tab
        // has this apply button.
        SlideDao.savePageOptions(k, fixedDateField2.getText(), footerTextField2.getText(), dateCheckBox2.isSelected(), footerCheckBox2.isSelected(), pageNumberCheckBox.isSelected(), autoUpdateRadio2.isSelected(),
                headerTextField.getText(), headerCheckBox.isSelected());
        // Commits the options saved above for the selected slide before the dialog closes.
        SlideDao.commitSelected();
        close();
    }

    private void applyAllPagesAndClose() {
        // Picture export routes through the editor panel only when the viewport's view-state mode
        // is 2; any other case uses the document viewport.
        if (ShapeUtil.inPictureExport && (document.getViewport()).getController().getViewState().mode == 2) {
            ((SlideEditorPanel) FrameEdge.editorPanel).getInputHandler().applyDialogSettings(this, ApplyScope.All);
        } else {
            document.getViewport().getInputHandler().applyDialogSettings(this, ApplyScope.All);
        }
        int k;
        if (calendarMode && languageCombo1.getSelectedIndex() == 2) {
            k = dateFormatCombo1.getSelectedIndex() + (calendarCombo1.getSelectedIndex() == 0 ? 0 : 11);
        } else {
            k = dateFormatCombo1.getSelectedIndex();
        }

        // Both tabs are saved for all slides and pages, with the same index encoding as the
        // single-slide path, and then committed with commitAll.
        SlideDao.saveSlideOptionsForAll(k, fixedDateField1.getText(), footerTextField1.getText(), dateCheckBox1.isSelected(), footerCheckBox1.isSelected(), slideNumberCheckBox.isSelected(), autoUpdateRadio1.isSelected(),
                !titleSlideCheckBox.isSelected());

        if (calendarMode && languageCombo2.getSelectedIndex() == 2) {
            k = dateFormatCombo2.getSelectedIndex() + (calendarCombo2.getSelectedIndex() == 0 ? 0 : 11);
        } else {
            k = dateFormatCombo2.getSelectedIndex();
        }

        SlideDao.savePageOptionsForAll(k, fixedDateField2.getText(), footerTextField2.getText(), dateCheckBox2.isSelected(), footerCheckBox2.isSelected(), pageNumberCheckBox.isSelected(), autoUpdateRadio2.isSelected(),
                headerTextField.getText(), headerCheckBox.isSelected());
        SlideDao.commitAll();
        close();
    }

    /**
     * The accessors below read the live controls. The apply paths pass this dialog to the input
     * handler and to ObjectStyle, which can read them. They rely on fields that extraAction sets
     * to null.
     */
    public boolean isDateShown1() {
        return dateCheckBox1.isSelected();
    }

    public boolean isDateShown2() {
        return dateCheckBox2.isSelected();
    }

    public boolean isAutoUpdate1() {
        return autoUpdateRadio1.isSelected();
    }

    public boolean isAutoUpdate2() {
        return autoUpdateRadio2.isSelected();
    }

    /**
     * Returns the chosen format pattern under auto-update and otherwise the fixed text typed by
     * the user, so the caller gets one of two kinds of string.
     */
    public String getSlideDateFormat() {
        if (autoUpdateRadio1.isSelected()) {
            return (String) dateFormatCombo1.getSelectedItem();
        } else {
            return fixedDateField1.getText();
        }
    }

    public String getHeaderDateFormat() {
        if (autoUpdateRadio2.isSelected()) {
            return (String) dateFormatCombo2.getSelectedItem();
        } else {
            return fixedDateField2.getText();
        }
    }

    public int getSlideLanguageIndex() {
        return languageCombo1.getSelectedIndex();
    }

    public int getHeaderLanguageIndex() {
        return languageCombo2.getSelectedIndex();
    }

    /**
     * Recombines the calendar encoding: calendar type 1 with language 2 adds 11 to the format
     * position. A missing calendar combo, another calendar type or another language returns the
     * plain position. For example, position 4 on calendar 1 returns 15.
     */
    public int getSlideCalendarIndex() {
        if (calendarCombo1 != null && calendarCombo1.getSelectedIndex() == 1 && languageCombo1.getSelectedIndex() == 2) {
            return dateFormatCombo1.getSelectedIndex() + 11;
        } else {
            return dateFormatCombo1.getSelectedIndex();
        }
    }

    /**
     * Notes-tab counterpart of getSlideCalendarIndex.
     */
    public int getHeaderCalendarIndex() {
        if (calendarCombo2 != null && calendarCombo2.getSelectedIndex() == 1 && languageCombo2.getSelectedIndex() == 2) {
            return dateFormatCombo2.getSelectedIndex() + 11;
        } else {
            return dateFormatCombo2.getSelectedIndex();
        }
    }

    public boolean isSlideNumberShown() {
        return slideNumberCheckBox.isSelected();
    }

    public boolean isPageNumberShown() {
        return pageNumberCheckBox.isSelected();
    }

    public boolean isSlideFooterShown() {
        return footerCheckBox1.isSelected();
    }

    /**
     * Footer visibility for notes and handout pages, taken from the second tab's footer box.
     */
    public boolean isHeaderFooterShown() {
        return footerCheckBox2.isSelected();
    }

    public String getSlideFooterText() {
        return footerTextField1.getText();
    }

    /**
     * Header state as an int: 1 when checked and 0 otherwise.
     */
    public int getHeaderFlag() {
        return headerCheckBox.isSelected() ? 1 : 0;
    }

    public String getSlideHeaderText() {
        return headerTextField.getText();
    }

    public String getHeaderFooterText() {
        return footerTextField2.getText();
    }

    /**
     * Returns the inverse of the title-slide check box.
     */
    public boolean isTitleSlideIncluded() {
        return !titleSlideCheckBox.isSelected();
    }

    @Override
    public void focusGained(FocusEvent focusevent) {
        // The pane's first focus is forwarded to the open tab's date check box, and the pane then
        // stops listening so later focus stays where the user puts it. A selected fixed radio
        // receiving focus schedules code 4 or 5, which moves focus to its date text field at the
        // next tick.
        Object obj = focusevent.getSource();
        if (obj == tabbedPane) {
            if (tabbedPane.getSelectedIndex() == 0) {
                dateCheckBox1.requestFocusInWindow();
            } else {
                dateCheckBox2.requestFocusInWindow();
            }
            tabbedPane.removeFocusListener(this);
        } else if (obj == fixedRadio1 && fixedRadio1.isSelected()) {
            pendingAction = 4;
            refreshTimer.start();
        } else if (obj == fixedRadio2 && fixedRadio2.isSelected()) {
            pendingAction = 5;
            refreshTimer.start();
        }
    }

    @Override
    public void focusLost(FocusEvent focusevent) {
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // One handler serves every source. Timer ticks run the pending step and return early, and
        // other sources are matched by identity in the else-if chain, where the first match wins.
        Object obj = evt.getSource();

        // refresh
        if (obj == refreshTimer) {
            // Each handled step clears pendingAction first and switches the timer to one-shot, so
            // a later tick lands in the default branch, which only clears the code.
            switch (pendingAction) {
                // The slide footer text follows its check box once the click has finished. When
                // checked, the field is enabled, focused and the second preview slot lit;
                // otherwise the field is disabled and the slot cleared.
                case 1:
                    pendingAction = -1;
                    if (footerCheckBox1.isSelected()) {
                        footerTextField1.setEnabled(true);
                        footerTextField1.requestFocusInWindow();
                        previewPanel1.setSecondLit(true);
                    } else {
                        footerTextField1.setEnabled(false);
                        previewPanel1.setSecondLit(false);
                    }
                    previewPanel1.repaint();
                    refreshTimer.setRepeats(false);
                    refreshTimer.start();
                    break;

                // Notes header row: enable and focus the text field and light slot 3, or disable
                // the field and clear the slot.
                case 2:
                    pendingAction = -1;
                    if (headerCheckBox.isSelected()) {
                        headerTextField.setEnabled(true);
                        previewPanel2.setFlash3(true);
                        headerTextField.requestFocusInWindow();
                    } else {
                        headerTextField.setEnabled(false);
                        previewPanel2.setFlash3(false);
                    }
                    previewPanel2.repaint();
                    refreshTimer.setRepeats(false);
                    refreshTimer.start();
                    break;

                // Notes footer row: enable and focus the text field and light slot 2, or disable
                // the field and clear the slot.
                case 3:
                    pendingAction = -1;
                    if (footerCheckBox2.isSelected()) {
                        footerTextField2.setEnabled(true);
                        previewPanel2.setFlash2(true);
                        footerTextField2.requestFocusInWindow();
                    } else {
                        footerTextField2.setEnabled(false);
                        previewPanel2.setFlash2(false);
                    }

                    previewPanel2.repaint();
                    refreshTimer.setRepeats(false);
                    refreshTimer.start();
                    break;

                // Codes 4 and 6 both move focus to the slide fixed-date field; 4 comes from focus
                // reaching the radio and 6 from clicking it.
                case 4:
                    pendingAction = -1;
                    fixedDateField1.requestFocusInWindow();
                    refreshTimer.setRepeats(false);
                    refreshTimer.start();
                    break;

                // Codes 5 and 7 are the notes-tab counterparts for fixedDateField2.
                case 5:
                    pendingAction = -1;
                    fixedDateField2.requestFocusInWindow();
                    refreshTimer.setRepeats(false);
                    refreshTimer.start();
                    break;

                case 6:
                    pendingAction = -1;
                    fixedDateField1.requestFocusInWindow();
                    refreshTimer.setRepeats(false);
                    refreshTimer.start();
                    break;

                case 7:
                    pendingAction = -1;
                    fixedDateField2.requestFocusInWindow();
                    refreshTimer.setRepeats(false);
                    refreshTimer.start();
                    break;

                default:
                    pendingAction = -1;
                    break;
            }

            return;
        }
        // click
        else if (obj == dateCheckBox1) {
            onDateToggled1();
        } else if (obj == dateFormatCombo1) {
            // 选择日期格式时无需处理
        } else if (obj == languageCombo1) {
            // On a language change, the calendar controls follow index 2, and the format list is
            // rebuilt only when the index differs from the one recorded as the popup opened. The
            // new model starts on its first entry, so the earlier format choice is dropped.
            int j = languageCombo1.getSelectedIndex();
            if (calendarMode) {
                calendarLabel1.setEnabled(j == 2);
                calendarCombo1.setEnabled(j == 2);
            }

            // Only a switch to a language other than 2 stores the index as the new reference; a
            // switch to 2 leaves lastLanguageIndex unchanged.
            if (j != lastLanguageIndex) {
                if (j == 2) {
                    if (calendarMode) {
                        dateFormatCombo1.setModel(new DefaultComboBoxModel(SlideUtils.getDateFormats(j, calendarCombo1.getSelectedIndex())));
                    } else {
                        dateFormatCombo1.setModel(new DefaultComboBoxModel(SlideUtils.getDateFormats(j, -1)));
                    }
                } else {
                    dateFormatCombo1.setModel(new DefaultComboBoxModel(SlideUtils.getDateFormats(j, -1)));
                    lastLanguageIndex = j;
                }
            }
        } else if (obj == footerCheckBox1) {
            // Footer and header check boxes hand their work to the timer, so the text field is
            // enabled and focused after the click has finished.
            pendingAction = 1;
            refreshTimer.start();
        } else if (obj == slideNumberCheckBox) {
            onSlideNumberToggled();
        } else if (obj == applyAllButton1) {
            applyAllSlidesAndClose();
        } else if (obj == applyButton1) {
            applyCurrentSlideAndClose();
        } else if (obj == fixedRadio1) {
            // Clicking the fixed radio schedules focus to its text field at the next tick.
            pendingAction = 6;
            refreshTimer.start();
        } else if (obj == dateCheckBox2) {
            onDateToggled2();
        } else if (obj == dateFormatCombo2) {
            // 选择日期格式时无需处理
        } else if (obj == languageCombo2) {
            // Same language handling as the slide tab, applied to the notes combos and sharing the
            // same lastLanguageIndex.
            int i = languageCombo2.getSelectedIndex();
            if (calendarMode) {
                calendarLabel2.setEnabled(i == 2);
                calendarCombo2.setEnabled(i == 2);
            }
            if (i != lastLanguageIndex) {
                if (i == 2) {
                    if (calendarMode) {
                        dateFormatCombo2.setModel(new DefaultComboBoxModel(SlideUtils.getDateFormats(i, calendarCombo2.getSelectedIndex())));
                    } else {
                        dateFormatCombo2.setModel(new DefaultComboBoxModel(SlideUtils.getDateFormats(i, -1)));
                    }
                } else {
                    dateFormatCombo2.setModel(new DefaultComboBoxModel(SlideUtils.getDateFormats(i, -1)));
                    lastLanguageIndex = i;
                }
            }
        } else if (obj == headerCheckBox) {
            pendingAction = 2;
            refreshTimer.start();
        } else if (obj == footerCheckBox2) {
            pendingAction = 3;
            refreshTimer.start();
        } else if (obj == pageNumberCheckBox) {
            onPageNumberToggled();
        } else if (obj == applyAllButton2) {
            applyAllPagesAndClose();
        } else if (obj == fixedRadio2) {
            pendingAction = 7;
            refreshTimer.start();
        } else if (obj == cancelButton1 || obj == cancelButton2) {
            // Either cancel button restores the viewport state with applyFlag and closes without
            // saving.
            document.getViewport().getStateManager().restore(applyFlag);
            close();
        } else if (calendarMode && obj == calendarCombo1) {
            // A calendar-type change reloads the language-2 format list for the chosen calendar,
            // again resetting the selection to the first entry.
            dateFormatCombo1.setModel(new DefaultComboBoxModel(SlideUtils.getDateFormats(2, calendarCombo1.getSelectedIndex())));
        } else if (calendarMode && obj == calendarCombo2) {
            dateFormatCombo2.setModel(new DefaultComboBoxModel(SlideUtils.getDateFormats(2, calendarCombo2.getSelectedIndex())));
        }
    }

    @Override
    public void selected(EButtonGroup ebuttongroup, int i) {
        // Routes a radio selection to the tab whose group fired it, passing the index on
        // unchanged.
        if (ebuttongroup == dateButtonGroup1) {
            updateSlideFieldState(i);
        } else if (ebuttongroup == dateButtonGroup2) {
            updateHeaderFieldState(i);
        }
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent popupmenuevent) {
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent popupmenuevent) {
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent popupmenuevent) {
        // Records the language index as the list opens, giving actionPerformed the reference it
        // compares against.
        Object obj = popupmenuevent.getSource();
        if (obj == languageCombo1) {
            lastLanguageIndex = languageCombo1.getSelectedIndex();
        } else if (obj == languageCombo2) {
            lastLanguageIndex = languageCombo2.getSelectedIndex();
        }
    }

    @Override
    protected void extraAction() {
        // Cleanup hook: removes this dialog from the controls it listens to and drops the
        // references. Each detach is guarded by a null check, so a repeated call skips the
        // detaching.
        if (dateCheckBox1 != null) {
            dateCheckBox1.removeActionListener(this);
            dateCheckBox1 = null;
        }

        if (slideNumberCheckBox != null) {
            slideNumberCheckBox.removeActionListener(this);
            slideNumberCheckBox = null;
        }

        if (footerCheckBox1 != null) {
            footerCheckBox1.removeActionListener(this);
            footerCheckBox1 = null;
        }

        // Controls this dialog registered no listener on are only cleared.
        titleSlideCheckBox = null;
        autoUpdateRadio1 = null;

        if (fixedRadio1 != null) {
            fixedRadio1.removeActionListener(this);
            fixedRadio1 = null;
        }

        if (applyAllButton1 != null) {
            applyAllButton1.removeActionListener(this);
            applyAllButton1 = null;
        }

        if (applyButton1 != null) {
            applyButton1.removeActionListener(this);
            applyButton1 = null;
        }

        dateFormatCombo1 = null;
        fixedDateField1 = null;
        footerTextField1 = null;

        if (cancelButton1 != null) {
            cancelButton1.removeActionListener(this);
            cancelButton1 = null;
        }

        if (dateButtonGroup1 != null) {
            dateButtonGroup1.removeEButtonGroupListener(this);
            dateButtonGroup1 = null;
        }

        previewPanel1 = null;
        contentPanel2 = null;
        previewHost2 = null;

        if (dateCheckBox2 != null) {
            dateCheckBox2.removeActionListener(this);
            dateCheckBox2 = null;
        }

        if (footerCheckBox2 != null) {
            footerCheckBox2.removeActionListener(this);
            footerCheckBox2 = null;
        }

        autoUpdateRadio2 = null;

        if (fixedRadio2 != null) {
            fixedRadio2.removeActionListener(this);
            fixedRadio2 = null;
        }

        if (applyAllButton2 != null) {
            applyAllButton2.removeActionListener(this);
            applyAllButton2 = null;
        }

        dateFormatCombo2 = null;
        fixedDateField2 = null;
        footerTextField2 = null;

        if (cancelButton2 != null) {
            cancelButton2.removeActionListener(this);
            cancelButton2 = null;
        }

        if (headerCheckBox != null) {
            headerCheckBox.removeActionListener(this);
            headerCheckBox = null;
        }

        headerTextField = null;

        if (pageNumberCheckBox != null) {
            pageNumberCheckBox.removeActionListener(this);
            pageNumberCheckBox = null;
        }

        if (dateButtonGroup2 != null) {
            dateButtonGroup2.removeEButtonGroupListener(this);
            dateButtonGroup2 = null;
        }

        // Language combos also carry the popup listener, so both listener kinds are removed.
        if (languageCombo1 != null) {
            languageCombo1.removeActionListener(this);
            languageCombo1.removePopupMenuListener(this);
            languageCombo1 = null;
        }

        if (languageCombo2 != null) {
            languageCombo2.removeActionListener(this);
            languageCombo2.removePopupMenuListener(this);
            languageCombo2 = null;
        }

        previewPanel2 = null;
        languageLabel1 = null;
        languageLabel2 = null;
        calendarLabel1 = null;
        calendarLabel2 = null;
        contentPanel1 = null;
        previewHost1 = null;
        tabbedPane = null;
        tab1Panel = null;
        tab2Panel = null;
        // References to the mediator, timer, contexts, name list and document are cleared last.
        pageModel = null;
        refreshTimer = null;
        context1 = null;
        context2 = null;
        languageNames = null;
        document = null;
    }
}
