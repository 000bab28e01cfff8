package app.template.ui;

import app.docprops.TemplateInfo;
import app.docprops.TemplateThumbnail;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.EToggleButton;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.CaptionButtonPanel;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * 新建面板: the templates to start a new document from, in tabs by document type (all, text,
 * spreadsheet, presentation), a blank template first, laid out in a grid of thumbnails whose
 * pictures load on a background thread.
 */
public class TemplatePanel extends EPanel implements EButtonGroupListener {

    /** The selected tab: 0 all, 1 text, 2 spreadsheet, 3 presentation. */
    public static int selectedTab;

    /** Whether the new-document panel is the one showing in the start window. */
    public static boolean initialized;

    /** Blank templates: for all types, text (type 1), spreadsheet (type 0) and presentation (type 2). */
    public static TemplateInfo[] blankTemplates = {
        new TemplateInfo("空白文档", "", "空白文档", "", "", "", true, -1, false),
        new TemplateInfo("空白文字", "", "空白文字", "", "", "", true, 1, false),
        new TemplateInfo("空白表格", "", "空白表格", "", "", "", true, 0, false),
        new TemplateInfo("空白演示", "", "空白演示", "", "", "", true, 2, false)
    };

    /** Tab names, in tab order. */
    private static final String[] TAB_NAMES = {"全部", "文字", "表格", "演示"};

    /** The document type of each tab (-1 for all types). */
    private static final int[] TAB_TYPES = {-1, 1, 0, 2};

    private AppContext2 context;

    /** The templates shown now. */
    TemplateInfo[] templates;

    /** Whether the grid shows search results rather than a tab's templates. */
    boolean searchMode;

    /** The document type whose templates are shown (-1 for all types). */
    int docType = -1;

    /** Thumbnail pictures already loaded, by template file. */
    HashMap<File, ImageIcon> cache;

    /** Set when the panel is taken down: thumbnail loaders still running stop. */
    volatile boolean ready;

    /** The vertical scroll bar of the grid. */
    JScrollBar scrollBar;

    private EButtonGroup tabGroup;

    private EToggleButton[] tabs;

    private EPanel gridPanel;

    private JScrollPane scrollPane;

    /** The tab whose templates the grid holds; -1 before the first layout. */
    private int shownTab = -1;

    /**
     * @param context the application the new documents open in
     * @param owner the start window that shows the panel
     */
    public TemplatePanel(AppContext2 context, CaptionButtonPanel owner) {
        this.context = context;
        setOpaque(true);
        setBackground(Theme.background);
        buildTabs();
        gridPanel = new EPanel();
        gridPanel.setOpaque(true);
        gridPanel.setBackground(Theme.background);
        scrollPane = new JScrollPane(gridPanel);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(false);
        scrollBar = scrollPane.getVerticalScrollBar();
        scrollBar.setUnitIncrement(50);
        add(scrollPane);
    }

    private void buildTabs() {
        tabGroup = new EButtonGroup();
        tabs = new EToggleButton[TAB_NAMES.length];
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = new EToggleButton(TAB_NAMES[i], null, false);
            tabs[i].setFont(Theme.fontRegular14);
            tabGroup.add(tabs[i]);
            add(tabs[i]);
        }
        if (selectedTab < 0 || selectedTab >= tabs.length) {
            selectedTab = 0;
        }
        tabGroup.setSelectIndex(selectedTab);
        tabGroup.addEButtonGroupListener(this);
    }

    @Override
    public void doLayout() {
        super.doLayout();
        int width = getWidth();
        int height = getHeight();
        int x = Theme.leftMargin;
        int y = Theme.headerPadding;
        int tabHeight = UIConstants.DPIAdjust(30);
        for (int i = 0; i < tabs.length; i++) {
            int tabWidth = tabs[i].getFontMetrics(Theme.fontRegular14).stringWidth(TAB_NAMES[i])
                    + UIConstants.DPIAdjust(30);
            tabs[i].setBounds(x, y, tabWidth, tabHeight);
            tabs[i].setVisible(!searchMode);
            x += tabWidth;
        }
        y += tabHeight + Theme.headerPadding;
        scrollPane.setBounds(Theme.leftMargin, y, Math.max(0, width - 2 * Theme.leftMargin), Math.max(0, height - y));
        if (!searchMode && shownTab != selectedTab && width > 0) {
            shownTab = selectedTab;
            docType = TAB_TYPES[selectedTab];
            templates = loadTemplates(docType);
            layoutTemplates(templates, true, docType, false);
        }
    }

    @Override
    public void selected(EButtonGroup group, int index) {
        if (index < 0 || index >= tabs.length) {
            return;
        }
        selectedTab = index;
        searchMode = false;
        revalidate();
        doLayout();
        scrollBar.setValue(scrollBar.getMinimum());
    }

    /** The template files of the type (-1 for every type) under the template folder. */
    private TemplateInfo[] loadTemplates(int type) {
        ArrayList<TemplateInfo> list = new ArrayList<TemplateInfo>();
        collect(new File(FileTypes.getTemplateDir()), type, list);
        return list.toArray(new TemplateInfo[0]);
    }

    private void collect(File folder, int type, ArrayList<TemplateInfo> list) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String name = file.getName();
            if (file.isDirectory()) {
                collect(file, type, list);
            } else if (FileTypes.matchesTemplateType(name, type)) {
                int fileType = FileTypes.matchesTemplateType(name, 0) ? 0
                        : FileTypes.matchesTemplateType(name, 2) ? 2 : 1;
                int dot = name.lastIndexOf('.');
                list.add(new TemplateInfo(dot > 0 ? name.substring(0, dot) : name, "", file.getPath(), "", "",
                        "", true, fileType, false));
            }
        }
    }

    /** The templates of the shown type whose names hold word. */
    public ArrayList<TemplateInfo> search(String word) {
        ArrayList<TemplateInfo> found = new ArrayList<TemplateInfo>();
        if (word == null || word.trim().length() == 0) {
            return found;
        }
        TemplateInfo[] all = loadTemplates(docType);
        for (int i = 0; i < all.length; i++) {
            if (all[i].getName().contains(word.trim())) {
                found.add(all[i]);
            }
        }
        return found;
    }

    /**
     * Lays the templates out in the grid, the blank template of the type first when withBlank is
     * set; an empty search result shows a line that nothing was found.
     */
    public void layoutTemplates(TemplateInfo[] list, boolean withBlank, int type, boolean searchResult) {
        gridPanel.removeAll();
        ArrayList<TemplateInfo> shown = new ArrayList<TemplateInfo>();
        if (withBlank) {
            shown.add(blankTemplates[type == -1 ? 0 : type == 1 ? 1 : type == 0 ? 2 : 3]);
        }
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                shown.add(list[i]);
            }
        }
        int listWidth = Math.max(scrollPane.getWidth(), TemplateThumbnail.panelWidth);
        if (shown.isEmpty() && searchResult) {
            ELabel hint = new ELabel("没有找到相关的模板");
            hint.setFont(Theme.fontRegular14);
            EBeanUtilities.added(hint, gridPanel, 0, Theme.leftMargin, listWidth, UIConstants.DPIAdjust(30));
            gridPanel.setPreferredSize(new Dimension(listWidth, UIConstants.DPIAdjust(30) + Theme.leftMargin));
            gridPanel.revalidate();
            gridPanel.repaint();
            return;
        }
        int cellWidth = TemplateThumbnail.panelWidth + UIConstants.DPIAdjust(20);
        int cellHeight = TemplateThumbnail.panelHeight + UIConstants.DPIAdjust(40);
        int columns = Math.max(1, listWidth / cellWidth);
        int rows = (shown.size() + columns - 1) / columns;
        TemplateThumbnail[][] cells = new TemplateThumbnail[rows][columns];
        for (int n = 0; n < shown.size(); n++) {
            TemplateInfo template = shown.get(n);
            int row = n / columns;
            int column = n % columns;
            int cellType = template.getType() != -1 ? template.getType() : type != -1 ? type : 0;
            TemplateThumbnail cell = new TemplateThumbnail(context, this, template, cellType);
            int x = column * cellWidth;
            int y = row * cellHeight;
            EBeanUtilities.added(cell, gridPanel, x, y, cell.getPanelWidth(template.getType()),
                    cell.getPanelHeight(template.getType()));
            ELabel label = new ELabel(template.getName());
            label.setFont(Theme.titleFont);
            label.setForeground(Theme.titleColor);
            EBeanUtilities.added(label, gridPanel, x, y + cell.getPanelHeight(template.getType())
                    + UIConstants.DPIAdjust(5), TemplateThumbnail.panelWidth, UIConstants.DPIAdjust(20));
            cells[row][column] = cell;
        }
        gridPanel.setPreferredSize(new Dimension(listWidth - UIConstants.DPIAdjust(20), rows * cellHeight));
        gridPanel.revalidate();
        gridPanel.repaint();
        ready = false;
        new Thread(new IconLoadTask(this, cells, context)).start();
        initialized = true;
    }

    /** Stops the thumbnail loaders and lets go of the templates, the pictures and the context. */
    public void clearState() {
        ready = true;
        initialized = false;
        if (tabGroup != null) {
            tabGroup.removeEButtonGroupListener(this);
        }
        gridPanel.removeAll();
        removeAll();
        templates = null;
        cache = null;
        tabs = null;
        tabGroup = null;
        context = null;
    }
}
