/*
 * Builds and fills a Swing panel showing the current document's properties: a side strip with the
 * document's path and base name, and a column of read-only facts (size, pages, word count, edit
 * time, dates, last modifier) next to editable descriptive inputs. The constructor captures the
 * current document and its DocInfo, calls refresh to create or reuse every widget, and only then
 * calls fillFields. fillFields reads values from document cells, the file on disk, the active
 * editor view and DocInfo. doLayout places everything with absolute bounds scaled by
 * UIConstants.DPIAdjust. saveField and loadField move the eight descriptive values between the
 * inputs and either the document cells or the DocInfo record with one shared index numbering,
 * while the mouse handlers end editing and open the advanced properties view.
 */
package app.docprops;

import emo.doors.Document2;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.ImageLoader;

import ui.LayoutMetrics;
import app.doc.util.TextEditor;
import app.dalsavia.AppState;
import g.a9.view.DocumentPanel;
import app.filebrowser.AppStyles;
import app.recent.DocInfo;
import app.recent.InfoTextField;
import app.settings.DocumentPropertyUtils;
import app.slide.view.SlideEditorPanel;
import app.template.ui.FileTypes;
import app.template.ui.Theme;
import app.quaverio.WordCounter;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * Acts as its own MouseListener: it is registered on mainPanel and on advancedButton, and the
 * handlers tell those two sources apart with e.getSource() where it matters.
 */
public class DocPropsPanel extends EPanel implements MouseListener {

    /**
     * Application context that supplies the document manager, the main frame's active view, and
     * the action that opens the advanced properties view.
     */
    AppContext2 host;
    /**
     * mainPanel holds the heading, the side panel and the property panel; these containers and
     * every widget below are created once and reused by later builds.
     */
    private EPanel sidePanel;
    private EPanel mainPanel;
    private EPanel propertyPanel;

    private ELabel headingLabel;

    private ELabel nameLabel;
    private ELabel pathLabel;

    /**
     * Saved property record looked up by displayName; it may be null, and then fillFields skips
     * its block and loadField and saveField skip their DocInfo branches.
     */
    DocInfo docInfo;
    /**
     * Current document at construction time, or null when none is open; it is not re-read
     * afterwards, so the panel keeps describing the same document.
     */
    Document2 document;
    /**
     * File name cut at its first dot, used both as the DocInfo key and as the side panel's second
     * line.
     */
    String displayName;
    private String location;
    /**
     * leftWidth is set by layoutSidePanel and read by layoutPropertyPanel; panelWidth and
     * panelHeight hold this panel's size raised to at least Theme.minWidth and Theme.minHeight.
     */
    private int leftWidth;
    private int rightWidth;
    private int panelWidth;
    private int panelHeight;
    /**
     * Captured once in the constructor; a value other than -1 that is at most 2 selects
     * Theme.accentColors[styleIndex] for accent text and the hover border, so 1 picks
     * accentColors[1] while 3 falls back to Theme.defaultAccent.
     */
    int styleIndex;

    CustomBarActionListener navigator;

    // -------------------- 属性 --------------------
    private ELabel attrHeaderLabel;
    private ELabel sizeLabel;
    private InfoTextField sizeField;
    private ELabel pageLabel;
    private InfoTextField pageField;
    private ELabel wordCountLabel;
    private InfoTextField wordCountField;
    private ELabel editTimeLabel;
    private InfoTextField editTimeField;

    // -------------------- 描述性数据 --------------------
    private ELabel titleLabel;
    /**
     * Editable inputs; saveField and loadField address them by index 1 to 8 as title, note,
     * category, theme, keyword, unit, manager and author. Each one except manager and author
     * starts with a prompt text that saveField writes back as an empty string.
     */
    ActionTarget titleInput;
    private ELabel noteLabel;
    private BinderImpl noteInput;
    private ELabel categoryLabel;
    ActionTarget categoryInput;
    private ELabel themeLabel;
    ActionTarget themeInput;
    private ELabel keywordLabel;
    ActionTarget keywordInput;
    private ELabel unitLabel;
    ActionTarget unitInput;

    // -------------------- 日期 --------------------
    private ELabel relatedDateLabel;
    private ELabel lastModifiedLabel;
    private InfoTextField lastModifiedField;
    private ELabel createdLabel;
    private InfoTextField createdField;
    private ELabel lastPrintedLabel;
    private InfoTextField lastPrintedField;

    // -------------------- 人员 --------------------
    private ELabel relatedStaffLabel;
    private ELabel managerLabel;
    ActionTarget managerInput;
    private ELabel authorLabel;
    ActionTarget authorInput;
    private ELabel lastModifierLabel;
    private InfoTextField lastModifierField;

    // -------------------- 高级属性按钮 --------------------
    private JMenuItem advancedButton;

    // -------------------- 滚动面板 --------------------
    JScrollPane scrollPane;
    JScrollBar scrollBar;

    /**
     * Order matters: refresh must run before fillFields, because fillFields and the loadField
     * calls it makes write into widgets that build creates. Called the other way round, those
     * field references would still be null.
     */
    public DocPropsPanel(AppContext2 context, CustomBarActionListener navigator) {
        this.host = context;
        this.styleIndex = context.getThemeIndex();
        this.navigator = navigator;

        document = context.getDocumentManager().getCurrent();

        // Without a document the name is empty. The extension is cut at the first dot only when
        // that dot is not the first character, so "report.v2.doc" becomes "report", while
        // ".config" and "readme" stay as they are.
        displayName = document != null ? document.getFileName() : "";
        if (displayName != null && displayName.indexOf(".") > 0)
            displayName = displayName.substring(0, displayName.indexOf("."));

        location = (document != null ? document.getFilePath() : "");

        // The record is keyed by the stripped name, so two documents whose names differ only after
        // the first dot look up the same DocInfo.
        docInfo = AppState.loadDocInfo(context, displayName);

        refresh();
        fillFields();
    }

    /**
     * Only rebuilds the component tree and does not call fillFields, so reused widgets keep
     * whatever text they already hold.
     */
    public void refresh() {
        build();
    }

    /**
     * Detaches all children, then re-adds the cached containers and widgets, creating each one
     * only on the first call; a second build therefore reuses every component rather than
     * allocating new ones.
     */
    public void build() {
        this.removeAll();
        this.revalidate();

        if (mainPanel == null) {
            mainPanel = new EPanel();
            mainPanel.setOpaque(true);
            mainPanel.setBackground(Theme.background);
            mainPanel.addMouseListener(this);
        }
        this.add(mainPanel);

        if (headingLabel == null) {
            headingLabel = new ELabel("文档属性");
            // The font depends on whether UIConstants.OS is 1, a test repeated for most headings
            // below; any other value uses the Theme or AppStyles font.
            if (UIConstants.OS == 1) {
                headingLabel.setFont(FileTypes.scaledFont(24, Font.PLAIN));
            } else {
                headingLabel.setFont(AppStyles.titleFont);
            }
        }
        mainPanel.add(headingLabel);

        if (propertyPanel == null) {
            propertyPanel = new EPanel();
            propertyPanel.setOpaque(true);
            propertyPanel.setBackground(Theme.background);
        }
        mainPanel.add(propertyPanel);

        // The side panel is added to mainPanel after propertyPanel, and both are repopulated on
        // every build.
        buildSidePanel();
        buildPropertyPanel();
    }

    private void buildSidePanel() {
        if (sidePanel == null) {
            sidePanel = new EPanel();
            sidePanel.setForeground(Color.WHITE);
            // A one-pixel matte border on the right edge separates the side strip from the
            // property column.
            sidePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.borderColor));
        }
        mainPanel.add(sidePanel);

        if (nameLabel == null) {
            // nameLabel is given the file path and pathLabel the base name; both texts, fonts and
            // colors are fixed when the labels are first created.
            nameLabel = new ELabel(location);
            if (UIConstants.OS == 1) {
                nameLabel.setFont(FileTypes.scaledFont(16, Font.PLAIN));
            } else {
                nameLabel.setFont(Theme.textFont);
            }
            nameLabel.setForeground(styleIndex != -1 && styleIndex <= 2 ? Theme.accentColors[styleIndex] : Theme.defaultAccent);
        }
        sidePanel.add(nameLabel);

        if (pathLabel == null) {
            pathLabel = new ELabel(displayName);
            pathLabel.setFont(UIConstants.OS == 1 ? UIConstants.FONT : Theme.textFont);
            pathLabel.setForeground(Theme.secondaryText);
        }
        sidePanel.add(pathLabel);
    }

    private void buildPropertyPanel() {
        if (attrHeaderLabel == null) {
            attrHeaderLabel = new ELabel("属性");
            if (UIConstants.OS == 1) {
                attrHeaderLabel.setFont(FileTypes.scaledFont(16, Font.BOLD));
            } else {
                attrHeaderLabel.setFont(Theme.headerFont);
            }
        }
        // Unlike nameLabel, this header's accent color is reapplied on every build, although
        // styleIndex never changes after construction.
        attrHeaderLabel.setForeground(styleIndex != -1 && styleIndex <= 2 ? Theme.accentColors[styleIndex] : Theme.defaultAccent);
        propertyPanel.add(attrHeaderLabel);

        if (sizeLabel == null) {
            sizeLabel = new ELabel("大小:");
            sizeLabel.setFont(UIConstants.FONT);
        }
        propertyPanel.add(sizeLabel);

        if (sizeField == null) {
            // Read-only facts use InfoTextField with editing turned off; their on-screen width
            // comes from the inputWidth bounds set in layoutPropertyPanel.
            sizeField = new InfoTextField(LayoutMetrics.fieldWidth);
            sizeField.setFont(UIConstants.FONT);
            sizeField.setEditable(false);
        }
        propertyPanel.add(sizeField);

        if (pageLabel == null) {
            pageLabel = new ELabel("页:");
            pageLabel.setFont(UIConstants.FONT);
        }
        propertyPanel.add(pageLabel);

        if (pageField == null) {
            pageField = new InfoTextField(LayoutMetrics.fieldWidth);
            pageField.setFont(UIConstants.FONT);
            pageField.setEditable(false);
        }
        propertyPanel.add(pageField);

        if (wordCountLabel == null) {
            wordCountLabel = new ELabel("字数:");
            wordCountLabel.setFont(UIConstants.FONT);
        }
        propertyPanel.add(wordCountLabel);

        if (wordCountField == null) {
            wordCountField = new InfoTextField(LayoutMetrics.fieldWidth);
            wordCountField.setFont(UIConstants.FONT);
            wordCountField.setEditable(false);
        }
        propertyPanel.add(wordCountField);

        if (editTimeLabel == null) {
            editTimeLabel = new ELabel("编辑时间总计:");
            editTimeLabel.setFont(UIConstants.FONT);
        }
        propertyPanel.add(editTimeLabel);

        if (editTimeField == null) {
            editTimeField = new InfoTextField(LayoutMetrics.fieldWidth);
            editTimeField.setFont(UIConstants.FONT);
            editTimeField.setEditable(false);
        }
        propertyPanel.add(editTimeField);

        if (titleLabel == null) {
            titleLabel = new ELabel("标题:");
            titleLabel.setFont(UIConstants.FONT);
        }
        propertyPanel.add(titleLabel);

        if (titleInput == null) {
            // The second argument is the prompt text that loadField shows when the document cell
            // is null and that saveField turns back into an empty string. The literal here must
            // match the one tested in both methods.
            titleInput = new ActionTarget(this, "添加标题", LayoutMetrics.fieldWidth);
            titleInput.setFont(UIConstants.FONT);
            // The same length cap is applied to every single-line descriptive input.
            titleInput.setMaxLength(3276);
        }
        propertyPanel.add(titleInput);

        if (noteLabel == null) {
            noteLabel = new ELabel("备注:");
            noteLabel.setFont(UIConstants.FONT);
        }
        propertyPanel.add(noteLabel);

        if (noteInput == null) {
            // Multi-line note input created with three lines' height; layoutPropertyPanel later
            // sets its height to DPIAdjust(50), and loadField writes its text through textArea
            // rather than textField.
            noteInput = new BinderImpl(this, "添加备注", LayoutMetrics.fieldWidth, 3 * LayoutMetrics.lineHeight, false);
            noteInput.setFont(UIConstants.FONT);
            noteLabel.setLabelFor(noteInput);
        }
        propertyPanel.add(noteInput);

        if (categoryLabel == null) {
            categoryLabel = new ELabel("类别:");
            categoryLabel.setFont(UIConstants.FONT);
        }
        propertyPanel.add(categoryLabel);

        if (categoryInput == null) {
            categoryInput = new ActionTarget(this, "添加类别", LayoutMetrics.fieldWidth);
            categoryInput.setFont(UIConstants.FONT);
            categoryInput.setMaxLength(3276);
        }
        propertyPanel.add(categoryInput);

        if (themeLabel == null) {
            themeLabel = new ELabel("主题:");
            themeLabel.setFont(UIConstants.FONT);
        }
        propertyPanel.add(themeLabel);

        if (themeInput == null) {
            themeInput = new ActionTarget(this, "添加主题", LayoutMetrics.fieldWidth);
            themeInput.setFont(UIConstants.FONT);
            themeInput.setMaxLength(3276);
        }
        propertyPanel.add(themeInput);

        if (keywordLabel == null) {
            keywordLabel = new ELabel("关键词:");
            keywordLabel.setFont(UIConstants.FONT);
        }
        propertyPanel.add(keywordLabel);

        if (keywordInput == null) {
            keywordInput = new ActionTarget(this, "添加关键字", LayoutMetrics.fieldWidth);
            keywordInput.setFont(UIConstants.FONT);
            keywordInput.setMaxLength(3276);
        }
        propertyPanel.add(keywordInput);

        if (unitLabel == null) {
            unitLabel = new ELabel("单位:");
            unitLabel.setFont(UIConstants.FONT);
        }
        propertyPanel.add(unitLabel);

        if (unitInput == null) {
            unitInput = new ActionTarget(this, "指定单位", LayoutMetrics.fieldWidth);
            unitInput.setFont(UIConstants.FONT);
            unitInput.setMaxLength(3276);
        }
        propertyPanel.add(unitInput);

        // Section headings like this one use a bold copy of UIConstants.TITLE_FONT when OS is 1,
        // and they get no field beside them in the layout.
        if (relatedDateLabel == null) {
            relatedDateLabel = new ELabel("相关日期");
            relatedDateLabel.setFont(UIConstants.OS == 1 ?
                    new Font(UIConstants.TITLE_FONT.getFontName(), Font.BOLD, UIConstants.TITLE_FONT.getSize()) : Theme.headerFont);
        }
        propertyPanel.add(relatedDateLabel);

        if (lastModifiedLabel == null) {
            lastModifiedLabel = new ELabel("上次修改时间:");
            lastModifiedLabel.setFont(UIConstants.FONT);
        }
        propertyPanel.add(lastModifiedLabel);

        if (lastModifiedField == null) {
            lastModifiedField = new InfoTextField(LayoutMetrics.fieldWidth);
            lastModifiedField.setFont(UIConstants.FONT);
            lastModifiedField.setEditable(false);
        }
        propertyPanel.add(lastModifiedField);

        if (createdLabel == null) {
            createdLabel = new ELabel("创建时间:");
            createdLabel.setFont(UIConstants.FONT);
        }
        propertyPanel.add(createdLabel);

        if (createdField == null) {
            createdField = new InfoTextField(LayoutMetrics.fieldWidth);
            createdField.setFont(UIConstants.FONT);
            createdField.setEditable(false);
            createdField.setLimit(3276);
        }
        propertyPanel.add(createdField);

        if (lastPrintedLabel == null) {
            lastPrintedLabel = new ELabel("上次打印时间:");
            lastPrintedLabel.setFont(UIConstants.FONT);
        }
        propertyPanel.add(lastPrintedLabel);

        if (lastPrintedField == null) {
            lastPrintedField = new InfoTextField(LayoutMetrics.fieldWidth);
            lastPrintedField.setFont(UIConstants.FONT);
            lastPrintedField.setEditable(false);
        }
        propertyPanel.add(lastPrintedField);

        if (relatedStaffLabel == null) {
            relatedStaffLabel = new ELabel("相关人员");
            relatedStaffLabel.setFont(UIConstants.OS == 1 ?
                    new Font(UIConstants.TITLE_FONT.getFontName(), Font.BOLD, UIConstants.TITLE_FONT.getSize()) : Theme.headerFont);
        }
        propertyPanel.add(relatedStaffLabel);

        if (managerLabel == null) {
            managerLabel = new ELabel("经理:");
            managerLabel.setFont(UIConstants.FONT);
        }
        propertyPanel.add(managerLabel);

        if (managerInput == null) {
            // Manager and author have an empty prompt, so saveField stores their values exactly as
            // typed and loadField shows an empty field when the cell is null.
            managerInput = new ActionTarget(this, "", LayoutMetrics.fieldWidth);
            managerInput.setFont(UIConstants.FONT);
            managerInput.setMaxLength(3276);
        }
        propertyPanel.add(managerInput);

        if (authorLabel == null) {
            authorLabel = new ELabel("作者:");
            authorLabel.setFont(UIConstants.FONT);
        }
        propertyPanel.add(authorLabel);

        if (authorInput == null) {
            authorInput = new ActionTarget(this, "", LayoutMetrics.fieldWidth);
            authorInput.setFont(UIConstants.FONT);
            authorInput.setMaxLength(3276);
        }
        propertyPanel.add(authorInput);

        if (lastModifierLabel == null) {
            lastModifierLabel = new ELabel("上次修改者:");
            lastModifierLabel.setFont(UIConstants.FONT);
        }
        propertyPanel.add(lastModifierLabel);

        if (lastModifierField == null) {
            lastModifierField = new InfoTextField(LayoutMetrics.fieldWidth);
            lastModifierField.setFont(UIConstants.FONT);
            lastModifierField.setEditable(false);
        }
        propertyPanel.add(lastModifierField);

        if (advancedButton == null) {
            // A JMenuItem serves as the link to the advanced properties; its border starts light
            // gray and is swapped by mouseEntered and mouseExited.
            advancedButton = new JMenuItem("高级属性(查看更多文档属性)", ImageLoader.getIcon(0x201f));
            advancedButton.setToolTipText("高级属性(查看更多文档属性)");
            advancedButton.setMnemonic(0);
            advancedButton.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
            advancedButton.setFont(UIConstants.FONT);
            advancedButton.setBackground(Color.white);
            // Its left-button release is handled in mouseReleased, which opens the advanced
            // properties view.
            advancedButton.addMouseListener(this);
        }
        propertyPanel.add(advancedButton);
    }

    /**
     * The explicit setBounds calls after super.doLayout replace whatever positions the inherited
     * layout gave these components. This method needs build to have run already, because it
     * dereferences the cached widgets.
     */
    @Override
    public void doLayout() {
        super.doLayout();

        panelWidth = getWidth();
        panelHeight = getHeight();

        // mainPanel always matches the real size, but the children are placed against the clamped
        // size. In a panel shorter than Theme.minHeight, the side and property panels get the
        // minimum height and extend below the visible area.
        mainPanel.setBounds(0, 0, panelWidth, panelHeight);

        if (getWidth() < Theme.minWidth) {
            panelWidth = Theme.minWidth;
        }
        if (getHeight() < Theme.minHeight) {
            panelHeight = Theme.minHeight;
        }

        headingLabel.setBounds(Theme.leftMargin, UIConstants.DPIAdjust(10), panelWidth - Theme.leftMargin, UIConstants.DPIAdjust(30));

        // The side panel goes first because layoutPropertyPanel computes rightWidth from the
        // leftWidth that layoutSidePanel sets.
        layoutSidePanel();
        layoutPropertyPanel();
    }

    private void layoutSidePanel() {
        leftWidth = Theme.sidePanelWidth;
        sidePanel.setBounds(0, 0, leftWidth, panelHeight);

        int leftMargin = UIConstants.DPIAdjust(50);
        int topMargin = UIConstants.DPIAdjust(60);
        int itemHeight = UIConstants.DPIAdjust(22);
        int itemGap = UIConstants.DPIAdjust(29);

        // Both labels share the left margin and a width of leftWidth minus margin minus itemGap.
        // The second row starts itemHeight plus DPIAdjust(10) lower, so at a scale where
        // DPIAdjust(n) is n they sit at y 60 and 92.
        nameLabel.setBounds(leftMargin, topMargin, leftWidth - leftMargin - itemGap, itemHeight);
        topMargin += itemHeight + UIConstants.DPIAdjust(10);
        pathLabel.setBounds(leftMargin, topMargin, leftWidth - leftMargin - itemGap, itemHeight);
    }

    private void layoutPropertyPanel() {
        rightWidth = panelWidth - leftWidth;
        // The property panel starts where the side panel ends and is DPIAdjust(30) narrower than
        // the remaining width.
        propertyPanel.setBounds(leftWidth, 0, rightWidth - UIConstants.DPIAdjust(30), panelHeight);

        int margin = Theme.leftMargin;
        int y = UIConstants.DPIAdjust(20);
        int headerHeight = UIConstants.DPIAdjust(22);
        attrHeaderLabel.setBounds(margin, y, UIConstants.DPIAdjust(90), headerHeight);

        int labelWidth = UIConstants.DPIAdjust(150);
        int y_start = UIConstants.DPIAdjust(50);
        int itemHeight = UIConstants.DPIAdjust(24);
        int itemGap = UIConstants.DPIAdjust(4);

        // input fields take the remaining width, but never less than 150
        int inputWidth = rightWidth - labelWidth - UIConstants.DPIAdjust(50);
        // At a scale where DPIAdjust(n) is n, a rightWidth of 600 gives 600 - 150 - 50 = 400,
        // while a rightWidth of 320 gives 120, which is raised to 150. Only the read-only fields
        // use inputWidth.
        if (inputWidth <= UIConstants.DPIAdjust(150)) {
            inputWidth = UIConstants.DPIAdjust(150);
        }

        // Each row puts its label at margin and its field at x = labelWidth, then moves down
        // itemHeight + itemGap, which is 28 pixels per row at unit scale.
        sizeLabel.setBounds(margin, y_start, labelWidth, itemHeight);
        sizeField.setBounds(labelWidth, y_start, inputWidth, itemHeight);
        y_start += itemHeight + itemGap;

        pageLabel.setBounds(margin, y_start, labelWidth, itemHeight);
        pageField.setBounds(labelWidth, y_start, inputWidth, itemHeight);
        y_start += itemHeight + itemGap;

        wordCountLabel.setBounds(margin, y_start, labelWidth, itemHeight);
        wordCountField.setBounds(labelWidth, y_start, inputWidth, itemHeight);
        y_start += itemHeight + itemGap;

        editTimeLabel.setBounds(margin, y_start, labelWidth, itemHeight);
        editTimeField.setBounds(labelWidth, y_start, inputWidth, itemHeight);
        y_start += itemHeight + itemGap;

        titleLabel.setBounds(margin, y_start, labelWidth, itemHeight);
        // Editable inputs keep the fixed LayoutMetrics.fieldWidth instead of inputWidth, which is
        // the same width truncateToWidth measures loaded text against.
        titleInput.setBounds(labelWidth, y_start, LayoutMetrics.fieldWidth, itemHeight);
        y_start += itemHeight + itemGap;

        noteLabel.setBounds(margin, y_start, labelWidth, itemHeight);
        noteInput.setBounds(labelWidth, y_start, LayoutMetrics.fieldWidth, UIConstants.DPIAdjust(50));
        // The note row advances by the height just assigned to noteInput, DPIAdjust(50), rather
        // than by itemHeight.
        y_start += noteInput.getHeight() + itemGap;

        categoryLabel.setBounds(margin, y_start, labelWidth, itemHeight);
        categoryInput.setBounds(labelWidth, y_start, LayoutMetrics.fieldWidth, itemHeight);
        y_start += itemHeight + itemGap;

        themeLabel.setBounds(margin, y_start, labelWidth, itemHeight);
        themeInput.setBounds(labelWidth, y_start, LayoutMetrics.fieldWidth, itemHeight);
        y_start += itemHeight + itemGap;

        keywordLabel.setBounds(margin, y_start, labelWidth, itemHeight);
        keywordInput.setBounds(labelWidth, y_start, LayoutMetrics.fieldWidth, itemHeight);
        y_start += itemHeight + itemGap;

        unitLabel.setBounds(margin, y_start, labelWidth, itemHeight);
        unitInput.setBounds(labelWidth, y_start, LayoutMetrics.fieldWidth, itemHeight);
        y_start += itemHeight + itemGap;

        // Heading rows take a full row step but have no field.
        relatedDateLabel.setBounds(margin, y_start, labelWidth, itemHeight);
        y_start += itemHeight + itemGap;

        lastModifiedLabel.setBounds(margin, y_start, labelWidth, itemHeight);
        lastModifiedField.setBounds(labelWidth, y_start, inputWidth, itemHeight);
        y_start += itemHeight + itemGap;

        createdLabel.setBounds(margin, y_start, labelWidth, itemHeight);
        createdField.setBounds(labelWidth, y_start, inputWidth, itemHeight);
        y_start += itemHeight + itemGap;

        lastPrintedLabel.setBounds(margin, y_start, labelWidth, itemHeight);
        lastPrintedField.setBounds(labelWidth, y_start, inputWidth, itemHeight);
        y_start += itemHeight + itemGap;

        relatedStaffLabel.setBounds(margin, y_start, labelWidth, itemHeight);
        y_start += itemHeight + itemGap;

        managerLabel.setBounds(margin, y_start, labelWidth, itemHeight);
        managerInput.setBounds(labelWidth, y_start, LayoutMetrics.fieldWidth, itemHeight);
        y_start += itemHeight + itemGap;

        authorLabel.setBounds(margin, y_start, labelWidth, itemHeight);
        authorInput.setBounds(labelWidth, y_start, LayoutMetrics.fieldWidth, itemHeight);
        y_start += itemHeight + itemGap;

        lastModifierLabel.setBounds(margin, y_start, labelWidth, itemHeight);
        lastModifierField.setBounds(labelWidth, y_start, inputWidth, itemHeight);
        // A larger DPIAdjust(20) gap separates the last field from the button, which is two rows
        // tall; when OS is 1 the button is DPIAdjust(10) wider.
        y_start += itemHeight + UIConstants.DPIAdjust(20);

        if (UIConstants.OS == 1) {
            advancedButton.setBounds(margin, y_start, labelWidth + UIConstants.DPIAdjust(60), 2 * itemHeight);
        } else {
            advancedButton.setBounds(margin, y_start, labelWidth + UIConstants.DPIAdjust(50), 2 * itemHeight);
        }
    }

    /**
     * Values are written in stages, so later stages overwrite earlier ones: DocInfo dates come
     * first, then the document's descriptive cells, then file-based dates and size, then page and
     * word counts, and finally edit time.
     */
    private void fillFields() {
        if (docInfo != null) {
            createdField.setText(docInfo.getCreated());
            lastModifiedField.setText(docInfo.getLastModified());
            lastPrintedField.setText(docInfo.getLastPrinted());
            lastModifierField.setText(docInfo.getLastModifier());

            // This loop runs only when docInfo exists, yet it passes isDocument true, so all eight
            // inputs are filled from document cells with truncation. The trailing date-refresh
            // block of loadField also runs on each of the eight calls.
            for (int i = 1; i < 9; i++) {
                loadField(document, true, docInfo, i, true);
            }
        }

        // When a document is open but its cell at column 18 reads null, everything after this
        // point is skipped, and size, page, word count and edit time stay as they were.
        if (document != null && document.getCellData(0x927C1, 1, 18) == null) return;

        // No file is read in this branch: the creation date comes only from DocumentPropertyUtils,
        // or shows the unknown placeholder, and the modification date always shows the
        // placeholder.
        if (document == null || document.getFileHandle().getSaveState() == 0) {
            String createDate = null;
            if (document != null) {
                createDate = DocumentPropertyUtils.getCreateDateText(document);
            }

            if (createDate != null) {
                createdField.setText(createDate);
            } else {
                createdField.setText("(未知)");
            }
            lastModifiedField.setText("(未知)");
        } else {
            // The size is read from the file only when the document is not unsaved.
            if (!document.isUnsaved())
                sizeField.setText(DocumentPropertyUtils.formatFileSize(document.getFileHandle().getFile()));

            // When OS is 0, the creation time comes from the native call, which fills timeInfo and
            // reports success; only timeInfo[0] is used, as milliseconds for Date.
            if (UIConstants.OS == 0) {
                long[] timeInfo = new long[3];
                boolean result = ENativeMethods.getFileTimeInfo(document.getFileHandle().getFile().getAbsolutePath(), timeInfo);
                if (result) {
                    createdField.setText(DateFormat.getDateTimeInstance().format(new Date(timeInfo[0])));
                } else {
                    createdField.setText("(未知)");
                }
            } else if (UIConstants.OS == 1) {
                String createTime = DocumentPropertyUtils.getCreateDateText(document);
                if (createTime == null) {
                    DocumentPropertyUtils.setCreated(document, System.currentTimeMillis());
                    createTime = DocumentPropertyUtils.getCreateDateText(document);
                }

                if (createTime != null) {
                    createdField.setText(createTime);
                } else {
                    createdField.setText("(未知)");
                }
            } else {
                createdField.setText("(未知)");
            }

            // File.lastModified returns 0 when the time cannot be read, and that value is shown as
            // the unknown placeholder instead of being formatted as the epoch.
            lastModifiedField.setText(document.getFileHandle().getFile().lastModified() == 0 ? "(未知)" :
                    DateFormat.getDateTimeInstance().format(new Date(document.getFileHandle().getFile().lastModified())));
        }

        // For app type 1, page and word counts come from the current editor of the main frame's
        // active view, and only when that view is a DocumentPanel; here the size is set again
        // without the unsaved check.
        if (document != null && document.getAppType() == 1) {
            CallbackHandler imageView = this.host.getMainFrame().workspace.getActiveView();
            if (imageView instanceof DocumentPanel) {
                TextEditor editor = ((DocumentPanel) imageView).getCurrentEditor();
                int pageCount = editor.getPageCount();
                int wordCount = WordCounter.countWords(editor);
                pageField.setText(pageCount + "");
                wordCountField.setText(wordCount + "");
                sizeField.setText(DocumentPropertyUtils.formatFileSize(document.getFileHandle().getFile()));
            }
        }

        if (document != null && document.getAppType() == 2) {
            // For app type 2, the page field shows the slide count of the document in the static
            // active view, which the cast requires to be a SlideEditorPanel.
            int slideCount = ((SlideEditorPanel) AppContext2.getActiveView()).getDocument().getSlideCount();
            pageField.setText(slideCount + "");
        }

        if (document != null) {
            // Edit time is shown for any open document, even when the date and size branches above
            // produced placeholders.
            String dateStr = DocumentPropertyUtils.formatDuration(DocumentPropertyUtils.getEditTime(document));
            editTimeField.setText(dateStr + "");
        }
    }

    /**
     * With isDocument true, writes one value into the document, choosing the column by index: 1
     * title to 8, 2 note to 15, 3 category to 13, 4 theme to 9, 5 keyword to 14, 6 unit to 12, 7
     * manager to 11, 8 author to 10. Any other index writes nothing, and label is not used. A
     * value still equal to its prompt is stored as an empty string, so an untouched title saves
     * "".
     */
    void saveField(Document2 document, boolean isDocument, String label, DocInfo docInfo, int index) {
        if (isDocument) {
            switch (index) {
                case 1:
                    document.setCellData(0x927C1, 1, 8, titleInput.getValue().equals("添加标题") ? "" : titleInput.getValue());
                    break;
                case 2:
                    document.setCellData(0x927C1, 1, 15, noteInput.getValue().equals("添加备注") ? "" : noteInput.getValue());
                    break;
                case 3:
                    document.setCellData(0x927C1, 1, 13, categoryInput.getValue().equals("添加类别") ? "" : categoryInput.getValue());
                    break;
                case 4:
                    document.setCellData(0x927C1, 1, 9, themeInput.getValue().equals("添加主题") ? "" : themeInput.getValue());
                    break;
                case 5:
                    document.setCellData(0x927C1, 1, 14, keywordInput.getValue().equals("添加关键字") ? "" : keywordInput.getValue());
                    break;
                case 6:
                    document.setCellData(0x927C1, 1, 12, unitInput.getValue().equals("指定单位") ? "" : unitInput.getValue());
                    break;
                case 7:
                    document.setCellData(0x927C1, 1, 11, managerInput.getValue());
                    break;
                case 8:
                    document.setCellData(0x927C1, 1, 10, authorInput.getValue());
                    break;
            }
        } else {
            // The DocInfo branch ignores index and copies all eight inputs at once, without the
            // prompt check, then persists the record under label. It needs a non-null document,
            // because the save uses that document's context.
            if (docInfo != null) {
                docInfo.setTitle(titleInput.getValue());
                docInfo.setSubject(themeInput.getValue());
                docInfo.setAuthor(authorInput.getValue());
                docInfo.setManager(managerInput.getValue());
                docInfo.setUnit(unitInput.getValue());
                docInfo.setCategory(categoryInput.getValue());
                docInfo.setKeywords(keywordInput.getValue());
                docInfo.setNote(noteInput.getValue());
                AppState.saveDocInfo(document.getContext(), label, docInfo);
            }
        }
    }

    /**
     * Mirror of saveField: with isDocument true, it reads the cell chosen by index using the same
     * column mapping and shows the prompt when the cell is null. When truncate is set, it shortens
     * single-line values with type 0 and the note with type 1 before writing straight into
     * textField or textArea.
     */
    void loadField(Document2 document, boolean isDocument, DocInfo docInfo, int index, boolean truncate) {
        if (isDocument) {
            switch (index) {
                case 1: {
                    String title = (String) document.getCellData(0x927C1, 1, 8) != "" && document.getCellData(0x927C1, 1, 8) != null ? (String) document.getCellData(0x927C1, 1, 8) : "添加标题";
                    if (truncate) title = truncateToWidth(title, 0);
                    titleInput.textField.setText(title);
                }
                    break;
                case 2: {
                    String note = (String) document.getCellData(0x927C1, 1, 15) != "" && document.getCellData(0x927C1, 1, 15) != null ? (String) document.getCellData(0x927C1, 1, 15) : "添加备注";
                    if (truncate) note = truncateToWidth(note, 1);
                    noteInput.textArea.setText(note);
                }
                    break;
                case 3: {
                    String category = (String) document.getCellData(0x927C1, 1, 13) != "" && document.getCellData(0x927C1, 1, 13) != null ? (String) document.getCellData(0x927C1, 1, 13) : "添加类别";
                    if (truncate) category = truncateToWidth(category, 0);
                    categoryInput.textField.setText(category);
                }
                    break;
                case 4: {
                    String theme = (String) document.getCellData(0x927C1, 1, 9) != "" && document.getCellData(0x927C1, 1, 9) != null ? (String) document.getCellData(0x927C1, 1, 9) : "添加主题";
                    if (truncate) theme = truncateToWidth(theme, 0);
                    themeInput.textField.setText(theme);
                }
                    break;
                case 5: {
                    String keyword = (String) document.getCellData(0x927C1, 1, 14) != "" && document.getCellData(0x927C1, 1, 14) != null ? (String) document.getCellData(0x927C1, 1, 14) : "添加关键字";
                    if (truncate) keyword = truncateToWidth(keyword, 0);
                    keywordInput.textField.setText(keyword);
                }
                    break;
                case 6: {
                    String unit = (String) document.getCellData(0x927C1, 1, 12) != "" && document.getCellData(0x927C1, 1, 12) != null ? (String) document.getCellData(0x927C1, 1, 12) : "指定单位";
                    if (truncate) unit = truncateToWidth(unit, 0);
                    unitInput.textField.setText(unit);
                }
                    break;
                case 7: {
                    String manager = (String) document.getCellData(0x927C1, 1, 11) != "" && document.getCellData(0x927C1, 1, 11) != null ? (String) document.getCellData(0x927C1, 1, 11) : "";
                    if (truncate) manager = truncateToWidth(manager, 0);
                    managerInput.textField.setText(manager);
                }
                    break;
                case 8: {
                    String author = (String) document.getCellData(0x927C1, 1, 10) != "" && document.getCellData(0x927C1, 1, 10) != null ? (String) document.getCellData(0x927C1, 1, 10) : "";
                    if (truncate) author = truncateToWidth(author, 0);
                    authorInput.textField.setText(author);
                }
                    break;
            }

            // This check and the date refresh below run after the switch on every call, whatever
            // the index.
            if (document.getCellData(1013, 1, 1) == null) {
                document.getContext().getDocumentManager().updateState(1, 17, 1);
            }

            // The cell is unboxed as Boolean; when it is true, the created, last modified, last
            // printed and last modifier fields are refreshed with the same per-OS logic that
            // fillFields uses.
            if ((Boolean) document.getCellData(0x927C1, 1, 18)) {
                if (UIConstants.OS == 0) {
                    long[] timeInfo = new long[3];
                    boolean result = ENativeMethods.getFileTimeInfo(document.getFileHandle().getFile().getAbsolutePath(), timeInfo);
                    if (result) {
                        createdField.setText(DateFormat.getDateTimeInstance().format(new Date(timeInfo[0])));
                    } else {
                        createdField.setText("(未知)");
                    }
                } else if (UIConstants.OS == 1) {
                    String createDate = DocumentPropertyUtils.getCreateDateText(document);
                    if (createDate == null) {
                        DocumentPropertyUtils.setCreated(document, System.currentTimeMillis());
                        createDate = DocumentPropertyUtils.getCreateDateText(document);
                    }

                    if (createDate != null) {
                        createdField.setText(createDate);
                    } else {
                        createdField.setText("(未知)");
                    }
                } else {
                    createdField.setText("(未知)");
                }

                lastModifiedField.setText(document.getFileHandle().getFile().lastModified() == 0 ? "(未知)" :
                        DateFormat.getDateTimeInstance().format(new Date(document.getFileHandle().getFile().lastModified())));

                // The cell may hold a Long, which is formatted as milliseconds, or a String, which
                // is shown as stored. Nothing is written when the document is unsaved or the cell
                // is null, so the field keeps its earlier text.
                Object modDate = document.getCellData(0x927C1, 1, 7);
                if (!document.isUnsaved() && modDate != null) {
                    if (modDate instanceof Long)
                        lastPrintedField.setText(DateFormat.getDateTimeInstance().format(new Date(((Long) modDate).longValue())));
                    else
                        lastPrintedField.setText((String) modDate);
                }

                lastModifierField.setText(DocumentPropertyUtils.getLastAuthor(document));
            }
        } else if (docInfo != null) {
            titleInput.textField.setText(docInfo.getTitle());
            themeInput.textField.setText(docInfo.getSubject());
            authorInput.textField.setText(docInfo.getAuthor());
            managerInput.textField.setText(docInfo.getManager());
            unitInput.textField.setText(docInfo.getUnit());
            categoryInput.textField.setText(docInfo.getCategory());
            keywordInput.textField.setText(docInfo.getKeywords());
            noteInput.textArea.setText(docInfo.getNote());

            createdField.setText(docInfo.getCreated());
            lastModifiedField.setText(docInfo.getLastModified());
            lastPrintedField.setText(docInfo.getLastPrinted());
            lastModifierField.setText(docInfo.getLastModifier());
        }
    }

    /**
     * Shortens text one character per pass until its width in UIConstants.FONT fits. Type 0 allows
     * LayoutMetrics.fieldWidth minus DPIAdjust(2), type 1 allows three times that minus another
     * DPIAdjust(2), and any other type returns text unchanged. Each pass keeps one fewer original
     * character and appends "...", so "abcdefghij" becomes "abcdef..." and then "abcde...". Once
     * length drops below 3 the loop stops and returns the current text even if it is still too
     * wide. A null text throws NullPointerException at length().
     */
    public String truncateToWidth(String text, int type) {
        int length = text.length();
        if (type == 0) {
            while (EBeanUtilities.getTextWidth(text, UIConstants.FONT, Font.PLAIN, 0) > LayoutMetrics.fieldWidth - UIConstants.DPIAdjust(2)) {
                --length;
                if (length < 3) {
                    break;
                }
                text = text.substring(0, length - 3).concat("...");
            }
        } else if (type == 1) {
            // multi-line field: allow roughly three lines of text
            while (EBeanUtilities.getTextWidth(text, UIConstants.FONT, Font.PLAIN, 0) > (3 * (LayoutMetrics.fieldWidth - UIConstants.DPIAdjust(2))) - UIConstants.DPIAdjust(2)) {
                --length;
                if (length < 3) {
                    break;
                }
                text = text.substring(0, length - 3).concat("...");
            }
        }
        return text;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (titleInput.isEditing()) {
            titleInput.stopEditing();
        } else if (categoryInput.isEditing()) {
            categoryInput.stopEditing();
        } else if (themeInput.isEditing()) {
            themeInput.stopEditing();
        } else if (keywordInput.isEditing()) {
            keywordInput.stopEditing();
        } else if (unitInput.isEditing()) {
            unitInput.stopEditing();
        } else if (managerInput.isEditing()) {
            managerInput.stopEditing();
        } else if (authorInput.isEditing()) {
            authorInput.stopEditing();
        } else if (noteInput.isEditing()) {
            noteInput.stopEditing();
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Only a left-button release from advancedButton acts. Because AWT delivers the release to
        // the component that received the press, pressing the button and releasing elsewhere still
        // opens the view. showPanel(null, false) is called before the advanced properties action.
        if (e.getSource() == advancedButton && e.getButton() == MouseEvent.BUTTON1) {
            host.showPanel(null, false);
            host.actions.showDocumentProperties();
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // The hover border uses the same accent choice as the headings; mouseExited restores the
        // light gray border the button was created with.
        if (e.getSource() == advancedButton) {
            advancedButton.setBorder(BorderFactory.createLineBorder(styleIndex != -1 && styleIndex <= 2 ? Theme.accentColors[styleIndex] : Theme.defaultAccent));
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if (e.getSource() == advancedButton) {
            advancedButton.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        }
    }
}
