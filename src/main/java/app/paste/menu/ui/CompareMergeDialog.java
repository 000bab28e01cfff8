/*
 * Lets the user pick an original and a revised document, either from the context's history paths
 * or through a file chooser, and passes both to DocumentComparer to compare them (compareMode
 * true) or merge them (false). The constructor reads the four stored comparison options, builds a
 * null-layout panel and shows the dialog. actionPerformed then routes each button and combo event.
 * Two combo models hold the same path strings, and a combo's selected index is used as an index
 * into candidatePaths, so the three lists must stay in the same order. Loaded documents are kept
 * in documentCache keyed by path, and extraAction removes them from the context's store.
 */
package app.paste.menu.ui;

import game.commonkit.DocumentFileKit;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.doors.ConfigStore;
import emo.doors.Document2;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.MoreButton;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.shape.menu.FileDialogs;
import app.text.diff.TextCompare;
import app.text.diff.DocumentComparer;
import app.paste.menu.chooser.TextProcessingChooser;
import app.telriren.ListenerHub;
import app.display.update.UpdateGate;
import app.settings.DocumentPropertyUtils;
import app.dalsavia.AppState;
import app.filedialog.OpenFileDialog;
import app.filedialog.FileFilter;
import app.filedialog.ShellFileIcons;
import app.rentavia.DocumentConverter;
import app.dialog.line.widget.SwingUtils;
import app.panel.geometry.SpreadsheetGeometry;

import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class CompareMergeDialog extends EDialog implements ActionListener {
    /**
     * Supplies the frame, store, loader and history paths, and is the context against which the
     * comparison options are read and written.
     */
    private AppContext2 docContext;
    /**
     * Decides the title, labels and chooser captions, and whether OK calls compare() or merge().
     * Only in merge mode is the original author field ever enabled and filled.
     */
    private boolean compareMode;
    /**
     * Static flag that is true only while the OpenFileDialog branch of chooseFileDialog has its
     * dialog open; the platform-chooser branch never sets it.
     */
    public static boolean fileChooserOpen;

    private JPanel contentPanel;
    private EComboBox originalCombo;
    private ETextField originalAuthorField;
    private EButton originalBrowseButton;
    private EComboBox revisedCombo;
    private ETextField revisedAuthorField;
    private EButton revisedBrowseButton;
    private MoreButton moreButton;
    private ECheckBox formatCheck;
    private ECheckBox caseCheck;
    private ECheckBox footnoteCheck;
    private ECheckBox whitespaceCheck;
    private DefaultComboBoxModel originalModel;
    private DefaultComboBoxModel revisedModel;
    /**
     * Document paths in the same order as the items of both combo models, so a combo's selected
     * index is also an index into this list.
     */
    private ArrayList candidatePaths;
    /**
     * Maps a path to Object[]{Document2, name}, so a document loaded for author lookup or chosen
     * by browsing is not loaded again on OK.
     */
    private Hashtable documentCache;
    private Image moreIcon;
    private Image lessIcon;
    private int leftColumnX;
    private int panelWidth;
    private int collapsedHeight;
    private int expandedHeight;
    /**
     * Static, so whether the options section is shown carries over to the next dialog instance.
     */
    private static boolean expanded;
    private TextFontMetrics font;
    private static final int BUTTON_SIZE = UIConstants.DPIAdjust(19);
    private static final int FIELD_WIDTH = UIConstants.DPIAdjust(132);
    /**
     * Static value passed to init and replaced by its return value, so it carries from one dialog
     * instance to the next.
     */
    private static int savedDialogY;
    /**
     * Set while addModelItem adds items, so combo action events that arrive while the models are
     * being filled are ignored by actionPerformed.
     */
    private boolean updatingModels;
    /**
     * These four hold the option values read at construction; on OK they are compared with the
     * checkboxes so that only changed options are written back.
     */
    private boolean formatOption;
    private boolean caseOption;
    private boolean whitespaceOption;
    private boolean footnoteOption;

    /**
     * Construction runs loadOptions, which calls buildUI, which shows the dialog. Every field that
     * buildUI reads (icons, leftColumnX, compareMode, docContext) must therefore be assigned
     * before loadOptions is called.
     */
    public CompareMergeDialog(Frame frame, boolean modal, AppContext2 docContext, boolean compareMode) {
        super(frame, modal);
        this.moreIcon = ImageLoader.getImageFor(1085, true);
        this.lessIcon = ImageLoader.getImageFor(1133, true);
        this.leftColumnX = LayoutMetrics.GAP;
        this.updatingModels = false;
        this.compareMode = compareMode;
        this.docContext = docContext;
        this.loadOptions();
    }

    private void loadOptions() {
        // Each checkbox starts from one TextCompare getter: format from compact mode, case from
        // underline, whitespace from highlight and footnotes from shadow. The OK handler writes
        // changes back through the matching setters.
        this.formatOption = TextCompare.isCompactMode(this.docContext);
        this.caseOption = TextCompare.isUnderlineEnabled(this.docContext);
        this.whitespaceOption = TextCompare.isHighlightEnabled(this.docContext);
        this.footnoteOption = TextCompare.isShadowEnabled(this.docContext);
        this.buildUI();
    }

    private void buildUI() {
        this.originalModel = new DefaultComboBoxModel();
        this.revisedModel = new DefaultComboBoxModel();
        // Candidates must be loaded before the models are filled, because addCandidatesToModels
        // walks candidatePaths.
        this.loadCandidates();
        this.addCandidatesToModels();
        this.setTitle(this.compareMode ? "比较文档" : "合并文档");
        this.font = (TextFontMetrics)FontCache.getFontMetrics(UIConstants.FONT);
        // Width of this mode's author label plus one gap. It sizes each half of the dialog so the
        // label and its field fit side by side.
        int descriptionWidth = this.font.stringWidth(this.compareMode ? "修订者显示为(E)" : "未标记修订的修订者显示为(E)：") + LayoutMetrics.GAP;
        // Two equal columns, each holding a gap, the author label and a FIELD_WIDTH text field.
        this.panelWidth = 2 * (LayoutMetrics.GAP + descriptionWidth + FIELD_WIDTH);
        this.contentPanel = new EPanel();
        this.panel.add(this.contentPanel);
        this.contentPanel.setLayout(null);
        int y = LayoutMetrics.TOP_MARGIN;
        int leftX = 0;
        // The right column starts one gap past the middle of the panel.
        int rightDocumentX = this.panelWidth / 2 + LayoutMetrics.GAP;
        // The combo leaves room for a gap, the browse button and the gap before the separator. For
        // example, with panelWidth 400, GAP 8 and BUTTON_SIZE 19: rightDocumentX is 208 and
        // fieldWidth is 208 − 24 − 19 = 165.
        int fieldWidth = rightDocumentX - 3 * LayoutMetrics.GAP - BUTTON_SIZE;
        this.originalCombo = new EComboBox(this.originalModel, fieldWidth);
        this.originalCombo.setRenderer(new FileNameRenderer());
        this.originalCombo.setMaximumRowCount(6);
        this.originalCombo.added(this.contentPanel, leftX, y, new ELabel("原文档(O)", 'O'), -1, this);
        this.originalBrowseButton = new EButton();
        this.originalBrowseButton.setPreferredSize(new Dimension(BUTTON_SIZE, BUTTON_SIZE));
        this.originalBrowseButton.setUI(new EButtonUI());
        // One scaled icon, two DPI-adjusted pixels shorter than it is wide, is shared by both
        // browse buttons.
        ImageIcon icon = SwingUtils.scaleIcon(ImageLoader.getIcon(436), LayoutMetrics.ICON_SIZE, LayoutMetrics.ICON_SIZE - UIConstants.DPIAdjust(2));
        this.originalBrowseButton.setIcon(icon);
        this.originalBrowseButton.added(this.contentPanel, fieldWidth + LayoutMetrics.GAP, y + LayoutMetrics.ROW_OFFSET);
        this.originalBrowseButton.addActionListener(this);
        JSeparator separator = new JSeparator(1);
        separator.setForeground(Color.gray);
        // Vertical line between the two columns. Its height covers the combo row and the author
        // row below it.
        EBeanUtilities.added(separator, this.contentPanel, rightDocumentX - LayoutMetrics.GAP, y + LayoutMetrics.ROW_OFFSET, SpreadsheetGeometry.LINE_WIDTH, 2 * BUTTON_SIZE + LayoutMetrics.ROW_OFFSET + LayoutMetrics.VERTICAL_GAP);
        this.revisedCombo = new EComboBox(this.revisedModel, fieldWidth);
        this.revisedCombo.setRenderer(new FileNameRenderer());
        this.revisedCombo.setMaximumRowCount(6);
        this.revisedCombo.added(this.contentPanel, rightDocumentX, y, new ELabel("修订的文档(R)", 'R'), -1, this);
        this.revisedBrowseButton = new EButton();
        this.revisedBrowseButton.setPreferredSize(new Dimension(BUTTON_SIZE, BUTTON_SIZE));
        this.revisedBrowseButton.setUI(new EButtonUI());
        this.revisedBrowseButton.setIcon(icon);
        this.revisedBrowseButton.added(this.contentPanel, rightDocumentX + fieldWidth + LayoutMetrics.GAP - UIConstants.DPIAdjust(2), y + LayoutMetrics.ROW_OFFSET);
        this.revisedBrowseButton.addActionListener(this);
        // Moves down to the author row: one button height plus the row offset and a vertical gap.
        y += BUTTON_SIZE + LayoutMetrics.ROW_OFFSET + LayoutMetrics.VERTICAL_GAP;
        this.originalAuthorField = new ETextField("", FIELD_WIDTH);
        this.originalAuthorField.setOpaque(true);
        this.originalAuthorField.added(this.contentPanel, leftX, y, new ELabel(this.compareMode ? "修订者显示为(E)" : "未标记修订的修订者显示为(E)：", 'E'), -1, this);
        this.revisedAuthorField = new ETextField("", FIELD_WIDTH);
        this.revisedAuthorField.setOpaque(true);
        this.revisedAuthorField.added(this.contentPanel, rightDocumentX, y, new ELabel(this.compareMode ? "修订者显示为(B)" : "未标记修订的修订者显示为(B)：", 'B'), -1, this);
        y += 3 * LayoutMetrics.ROW_OFFSET;
        // The button text switches between the two captions, so the width fits the wider of them.
        // It is never narrower than a standard button.
        int width = Math.max(LayoutMetrics.BUTTON_WIDTH, 2 * LayoutMetrics.GAP + Math.max(this.font.stringWidth("更多(M)"), this.font.stringWidth("更少(L)")));
        this.moreButton = new MoreButton("更多(M)", this.moreIcon, 'M');
        this.moreButton.added(this.contentPanel, leftX, y, width, this);
        this.moreButton.addActionListener(this);
        // The collapsed dialog ends one vertical gap below the More/OK/Cancel row.
        this.collapsedHeight = y + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.VERTICAL_GAP;
        // OK and Cancel are right-aligned on the same row as the More button, Cancel flush with
        // the right edge.
        this.ok = new EButton("确定", this.contentPanel, this.panelWidth - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.BUTTON_GAP, y, this);
        this.cancel = new EButton("取消", this.contentPanel, this.panelWidth - LayoutMetrics.BUTTON_WIDTH, y, this);
        // This must run after OK is placed. If the static expanded flag is already set, it builds
        // the options section, which positions itself from ok.getY().
        this.updateMoreButton();
        // Room for two title rows of the options section, the two checkbox rows and the spacing
        // between them.
        this.expandedHeight = this.collapsedHeight + 2 * (LayoutMetrics.LINE_HEIGHT + LayoutMetrics.VERTICAL_GAP) + 3 * LayoutMetrics.TITLE_HEIGHT;
        this.contentPanel.setBounds(0, 0, this.panelWidth, expanded ? this.expandedHeight : this.collapsedHeight);
        savedDialogY = this.init(savedDialogY, this.panelWidth, expanded ? this.expandedHeight : this.collapsedHeight);
        this.ok.addActionListener(this);
        // The author fields stay disabled until refreshAuthors runs for a selection.
        this.originalAuthorField.setEnabled(false);
        this.revisedAuthorField.setEnabled(false);
        // Both combos start empty, so OK stays disabled. The combo listeners are registered only
        // after this, so clearing the selection does not trigger refreshAuthors.
        this.originalCombo.setSelectedIndex(-1);
        this.revisedCombo.setSelectedIndex(-1);
        this.originalCombo.addActionListener(this);
        this.revisedCombo.addActionListener(this);
        this.ok.setEnabled(false);
        this.show();
    }

    /**
     * Keeps the More button's caption, mnemonic and icon in line with the static expanded flag. On
     * the first expansion it also creates the checkboxes.
     */
    private void updateMoreButton() {
        if (expanded) {
            this.moreButton.setText("更少(L)", 'L');
            this.moreButton.setIcon(this.lessIcon);
            // the options section is built lazily on first expansion
            if (this.formatCheck == null) {
                this.buildOptionsPanel();
            }
        } else {
            this.moreButton.setText("更多(M)", 'M');
            this.moreButton.setIcon(this.moreIcon);
        }
    }

    private void buildOptionsPanel() {
        // In compare mode the right checkbox column sits one third across the panel; in merge mode
        // it sits halfway. For example, with panelWidth 400 and GAP 8: compare gives 392/3 + 8 =
        // 138, and merge gives 196.
        int rightGroupX = this.compareMode ? (this.panelWidth - LayoutMetrics.GAP) / 3 + LayoutMetrics.GAP : (this.panelWidth - LayoutMetrics.GAP) / 2;
        int rightWidth = this.panelWidth - rightGroupX + 2 * LayoutMetrics.GAP;
        // The section starts just below the OK button row, which is why OK must be placed before
        // this method runs.
        int y = this.ok.getY() + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.VERTICAL_GAP;
        new ETitle("比较设置", this.panelWidth).added(this.contentPanel, 0, y);
        y += LayoutMetrics.TITLE_HEIGHT;
        // Each checkbox starts from the option value read in loadOptions, not from any earlier
        // dialog instance.
        this.formatCheck = new ECheckBox("格式(F)", this.formatOption, 'F', this);
        this.formatCheck.added(this.contentPanel, this.leftColumnX, y);
        this.whitespaceCheck = new ECheckBox("空白区域(P)", this.whitespaceOption, 'P', this);
        this.whitespaceCheck.added(this.contentPanel, rightGroupX, y);
        y += LayoutMetrics.CHECK_ROW_HEIGHT;
        this.caseCheck = new ECheckBox("大小写更改(G)", this.caseOption, 'G', this);
        this.caseCheck.added(this.contentPanel, this.leftColumnX, y);
        this.footnoteCheck = new ECheckBox("脚注和尾注(D)", this.footnoteOption, 'D', this);
        this.footnoteCheck.added(this.contentPanel, rightGroupX, y);
        y += LayoutMetrics.CHECK_ROW_HEIGHT + LayoutMetrics.VERTICAL_GAP;
        new ETitle("显示修订", this.panelWidth).added(this.contentPanel, 0, y);
        y += LayoutMetrics.TITLE_HEIGHT;
        new ELabel("修订的显示位置：新文档").added(this.contentPanel, this.leftColumnX, y);
        // Only in merge mode is the dialog also added as an action listener of the format
        // checkbox.
        if (!this.compareMode) {
            this.formatCheck.addActionListener(this);
            y += LayoutMetrics.CHECK_ROW_HEIGHT + LayoutMetrics.VERTICAL_GAP;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == this.ok) {
            // OK is enabled only when both combos have a selection, so both indices here point
            // into candidatePaths.
            String selectedPath = (String)this.candidatePaths.get(this.originalCombo.getSelectedIndex());
            File selectedFile = new File(selectedPath);
            // files of this size or larger are rejected
            if (selectedFile.length() >= 76000000L) {
                MessageBox.show("w13039");
                return;
            }
            String selectedPath1 = (String)this.candidatePaths.get(this.revisedCombo.getSelectedIndex());
            if (new File(selectedPath1).length() >= 76000000L) {
                MessageBox.show("w13039");
                return;
            }
            // The checkboxes exist only if the options section was ever expanded. Otherwise the
            // stored options are left untouched.
            if (this.formatCheck != null) {
                if (this.formatOption != this.formatCheck.isSelected()) {
                    TextCompare.setCompactMode(this.docContext, this.formatCheck.isSelected());
                }
                if (this.caseOption != this.caseCheck.isSelected()) {
                    TextCompare.setUnderlineEnabled(this.docContext, this.caseCheck.isSelected());
                }
                if (this.whitespaceOption != this.whitespaceCheck.isSelected()) {
                    TextCompare.setHighlightEnabled(this.docContext, this.whitespaceCheck.isSelected());
                }
                if (this.footnoteOption != this.footnoteCheck.isSelected()) {
                    TextCompare.setShadowEnabled(this.docContext, this.footnoteCheck.isSelected());
                }
            }
            DocumentComparer comparer = new DocumentComparer(this.docContext);
            // A cached entry is used when present. Otherwise the path is resolved without dialogs,
            // with updates off around the loads. Documents resolved here are not added to
            // documentCache.
            Object[] o1 = (Object[])this.documentCache.get(selectedPath);
            UpdateGate.setUpdatesEnabled(false);
            if (o1 == null) {
                o1 = CompareMergeDialog.resolveDocument(this.docContext, selectedPath);
            }
            Object[] o2 = (Object[])this.documentCache.get(selectedPath1);
            if (o2 == null) {
                o2 = CompareMergeDialog.resolveDocument(this.docContext, selectedPath1);
            }
            UpdateGate.setUpdatesEnabled(true);
            // Element 0 of a resolved entry is the document and element 1 is its name.
            Document2 originalDocument = o1 == null ? null : (Document2)o1[0];
            String originalDocumentName = o1 == null ? null : (String)o1[1];
            Document2 revisedDocument = o2 == null ? null : (Document2)o2[0];
            String revisedDocumentName = o2 == null ? null : (String)o2[1];
            // If either document cannot be loaded, OK is disabled and the dialog stays open.
            if (originalDocument == null || revisedDocument == null) {
                this.ok.setEnabled(false);
                return;
            }
            // The boolean marks which side is the original. The author text is passed even from a
            // disabled field; in compare mode the original author field is never filled, so its
            // text stays empty.
            comparer.setDocument(originalDocument, originalDocumentName, selectedPath, true, this.originalAuthorField.getText());
            comparer.setDocument(revisedDocument, revisedDocumentName, selectedPath1, false, this.revisedAuthorField.getText());
            // The dialog is closed before the comparison or merge runs.
            this.close();
            if (this.compareMode) {
                comparer.compare();
            } else {
                comparer.merge();
            }

        } else if (o == this.moreButton) {
            // Flips the static flag, resizes both the panel and the dialog to the matching height,
            // and then lets updateMoreButton build the options section if needed.
            expanded = !expanded;
            this.contentPanel.setBounds(0, 0, this.panelWidth, expanded ? this.expandedHeight : this.collapsedHeight);
            this.setPanel(this.panelWidth, expanded ? this.expandedHeight : this.collapsedHeight, true);
            this.updateMoreButton();
        } else if (o == this.originalBrowseButton) {
            this.chooseFile(true);
        } else if (o == this.revisedBrowseButton) {
            this.chooseFile(false);
        } else if (o == this.originalCombo) {
            // Author lookup may load a file, so it is skipped while the models are being filled or
            // while the popup is still open and the user is moving through it.
            if (this.updatingModels || this.originalCombo.isPopupVisible()) {
                return;
            }
            this.refreshAuthors(true);
        } else if (o == this.revisedCombo) {
            if (this.updatingModels || this.revisedCombo.isPopupVisible()) {
                return;
            }
            this.refreshAuthors(false);
        }
    }

    /**
     * Adds every candidate without a duplicate check, so a path that appears twice in the history
     * also appears twice in each combo and indices stay aligned with candidatePaths.
     */
    private void addCandidatesToModels() {
        int count = this.candidatePaths.size();
        for (int i = 0; i < count; ++i) {
            this.addModelItem((String)this.candidatePaths.get(i), false);
        }
    }

    /**
     * The path itself is the display text. With avoidDuplicates set, an item is added to a model
     * only if that model does not already hold an equal string. The updatingModels flag is raised
     * for the duration.
     */
    private String addModelItem(String path, boolean avoidDuplicates) {
        String displayName = path;
        this.updatingModels = true;
        if (!avoidDuplicates || this.originalModel.getIndexOf(displayName) < 0) {
            this.originalModel.addElement(displayName);
        }
        if (!avoidDuplicates || this.revisedModel.getIndexOf(displayName) < 0) {
            this.revisedModel.addElement(displayName);
        }
        this.updatingModels = false;
        return displayName;
    }

    /**
     * Registers a browsed document. Its path is appended to candidatePaths if new, its cache entry
     * is replaced, and its combo item is added to both models if absent. The item is then selected
     * on the requested side and that side's author is refreshed. A null document does nothing.
     */
    private void addDocument(Document2 document, String documentName, String path, boolean selectOriginal) {
        String item;
        if (document == null) {
            return;
        }
        if (!this.candidatePaths.contains(path)) {
            this.candidatePaths.add(path);
        }
        this.documentCache.put(path, new Object[]{document, documentName});
        // Adding the first element to an empty DefaultComboBoxModel selects it. The previous
        // selections are recorded so that a combo which had no selection before can be cleared
        // again.
        int previousOriginal = this.originalCombo.getSelectedIndex();
        int previousRevised = this.revisedCombo.getSelectedIndex();
        item = this.addModelItem(path, true);
        if (selectOriginal) {
            this.originalCombo.setSelectedItem(item);
            if (previousRevised == -1 && this.revisedCombo.getSelectedIndex() != -1) {
                this.revisedCombo.setSelectedIndex(-1);
            }
            this.refreshAuthors(true);
        } else {
            if (previousOriginal == -1 && this.originalCombo.getSelectedIndex() != -1) {
                this.originalCombo.setSelectedIndex(-1);
            }
            this.revisedCombo.setSelectedItem(item);
            this.refreshAuthors(false);
        }
    }

    /**
     * Maps both combo selections to paths. It loads and fills the author only for the side named
     * by refreshOriginal, caching what it loads. It then enables OK only when both sides are
     * chosen and their paths differ ignoring case, so "C:\a.doc" against "c:\A.DOC" leaves OK
     * disabled.
     */
    private void refreshAuthors(boolean refreshOriginal) {
        String originalSelection = (String)this.originalCombo.getSelectedItem();
        String revisedSelection = (String)this.revisedCombo.getSelectedItem();
        String originalPath = null;
        String revisedPath = null;
        if (originalSelection != null) {
            // Index lookup relies on the combo models and candidatePaths having the same order.
            originalPath = (String)this.candidatePaths.get(this.originalCombo.getSelectedIndex());
            if (refreshOriginal) {
                Object[] cached = (Object[])this.documentCache.get(originalPath);
                if (cached == null) {
                    UpdateGate.setUpdatesEnabled(false);
                    cached = CompareMergeDialog.resolveDocument(this.docContext, originalPath);
                    UpdateGate.setUpdatesEnabled(true);
                    if (cached != null) {
                        this.documentCache.put(originalPath, cached);
                    }
                }
                Document2 document = cached == null ? null : (Document2)cached[0];
                // Author fallback order: "User" if the document could not be loaded, then the
                // document's author, then the user name from the document, and finally "User"
                // again if both are null.
                String author = document == null ? "User" : DocumentPropertyUtils.getAuthor(document);
                if (author == null) {
                    author = DocumentPropertyUtils.getUserName(document);
                }
                // The original side's author field is shown only when merging. In compare mode it
                // stays disabled and empty.
                if (!this.compareMode) {
                    this.originalAuthorField.setEnabled(true);
                    this.originalAuthorField.setText(author == null ? "User" : author);
                }
            }
        }
        if (revisedSelection != null) {
            revisedPath = (String)this.candidatePaths.get(this.revisedCombo.getSelectedIndex());
            if (!refreshOriginal) {
                // The revised side's author field is enabled and filled in both modes.
                this.revisedAuthorField.setEnabled(true);
                Object[] cached = (Object[])this.documentCache.get(revisedPath);
                Document2 document;
                if (cached == null) {
                    UpdateGate.setUpdatesEnabled(false);
                    cached = CompareMergeDialog.resolveDocument(this.docContext, revisedPath);
                    UpdateGate.setUpdatesEnabled(true);
                    if (cached != null) {
                        this.documentCache.put(revisedPath, cached);
                    }
                }
                document = cached == null ? null : (Document2)cached[0];
                String author = document == null ? "User" : DocumentPropertyUtils.getAuthor(document);
                if (author == null) {
                    author = DocumentPropertyUtils.getUserName(document);
                }
                this.revisedAuthorField.setText(author == null ? "User" : author);
            }
        }
        this.ok.setEnabled(originalPath != null && revisedPath != null && !originalPath.equalsIgnoreCase(revisedPath));
    }

    private void chooseFile(boolean original) {
        // A null result means the user cancelled or picked nothing, and nothing changes.
        File file = this.chooseFileDialog(this.docContext);
        if (file == null) {
            return;
        }
        // The store is cleaned before a new file is loaded into the context.
        this.docContext.getStore().cleanUp();
        this.openFile(original, file);
    }

    /**
     * Checks size, detects the file format, and loads the file by one of three routes. One set of
     * format codes goes through DocumentConverter, code 2 through AppState, and code 8 or a ".txt"
     * name through the context loader; anything else shows a message. When a loaded document has
     * several names, a chooser asks which one to use. A null choice adds nothing.
     */
    private void openFile(boolean original, File file) {
        if (file.length() >= 76000000L) {
            MessageBox.show("w13039");
            return;
        }
        String path = file.getPath();
        String fileName = file.getName().toLowerCase();
        Document2 document = null;
        int fileType = DocumentFileKit.detectFileFormat(file);
        try {
            // True when fileType is one of 1, 7, 28, 35, 31 or 13: the formats loaded through
            // DocumentConverter.
            if (!(fileType != 1 && fileType != 7 && fileType != 28 && fileType != 35 && fileType != 31 && fileType != 13)) {
                UpdateGate.setUpdatesEnabled(false);
                // Code 1 loads as 1, codes 7, 31, 13 and 35 load as their own code, and the only
                // remaining member of the set, 28, loads as 28.
                document = fileType == 1 ? DocumentConverter.loadDocument(this.docContext, file, 1, 2, false) : (fileType == 7 || fileType == 31 || fileType == 13 || fileType == 35 ? DocumentConverter.loadDocument(this.docContext, file, fileType, 2, false) : DocumentConverter.loadDocument(this.docContext, file, 28, 2, false));
                UpdateGate.setUpdatesEnabled(true);
                if (document != null) {
                    if (fileType == 1) {
                        String[] names = ListenerHub.getFieldNames(document);
                        if (names != null && names.length > 0) {
                            String documentName;
                            if (names.length > 1) {
                                Frame frame = this.docContext.getFrame();
                                TextProcessingChooser dialog = new TextProcessingChooser(frame, true, document, this.compareMode ? "选择要比较的文字处理文档" : "选择要合并的文字处理文档");
                                documentName = dialog.chooseName();
                            } else {
                                documentName = names[0];
                            }
                            if (documentName == null) {
                                return;
                            }
                            this.addDocument(document, documentName, path, original);
                            return;
                        }
                        // For code 1 a document without names shows this message. For the other
                        // converter formats a document without names is silently not added.
                        MessageBox.show("w10418");
                    } else {
                        String[] names = ListenerHub.getFieldNames(document);
                        if (names != null && names.length > 0) {
                            String documentName;
                            if (names.length > 1) {
                                Frame frame = this.docContext.getFrame();
                                TextProcessingChooser dialog = new TextProcessingChooser(frame, true, document, this.compareMode ? "选择要比较的文字处理文档" : "选择要合并的文字处理文档");
                                documentName = dialog.chooseName();
                            } else {
                                documentName = names[0];
                            }
                            if (documentName != null) {
                                this.addDocument(document, documentName, path, original);
                            }
                        }
                    }
                }
                // Returns so that the converter formats never reach the AppState or loader
                // branches below.
                return;
            }
            if (fileType != 2) {
                if (fileType == 8) {
                    document = this.docContext.loader.openFile(file, fileType, 2, 2, false);
                    if (document != null) {
                        // Lower-cased name without its last extension, for example "Report.V2.DOC"
                        // gives "report.v2". A name whose only dot is the first character, such as
                        // ".notes", is kept whole because i must be greater than 0.
                        int i = fileName.lastIndexOf(".");
                        String name = fileName.substring(0, i > 0 ? i : fileName.length());
                        this.addDocument(document, name, path, original);
                    }
                } else if (fileName.endsWith(".txt")) {
                    // For text files the canonical path becomes both the cache key and the
                    // candidate path.
                    path = DocumentFileKit.canonicalPathOf(file);
                    int i = fileName.lastIndexOf(".");
                    String name = fileName.substring(0, i > 0 ? i : fileName.length());
                    document = this.docContext.loader.openTextFile(file, 0, "", name);
                    if (document != null) {
                        this.addDocument(document, name, path, original);
                    }
                } else {
                    MessageBox.show("w10418");
                }
                return;
            }
            document = AppState.openDocument(this.docContext, path, false);
            if (document == null) {
                return;
            }
            String[] names = ListenerHub.getFieldNames(document);
            String documentName = null;
            // A document of code 2 with no names gets its own message, different from the generic
            // one.
            if (names == null || names.length <= 0) {
                MessageBox.show("w10755");
                return;
            }
            if (names.length > 1) {
                Frame frame = this.docContext.getFrame();
                TextProcessingChooser dialog = new TextProcessingChooser(frame, true, document, this.compareMode ? "选择要比较的文字处理文档" : "选择要合并的文字处理文档");
                documentName = dialog.chooseName();
            } else {
                documentName = names[0];
            }
            if (documentName != null) {
                this.addDocument(document, documentName, path, original);
            }
        }
        catch (Exception e) {
            MessageBox.show("w10418");
        }
        finally {
            // Runs on every exit, including early returns, and cleans the store whenever a
            // document was loaded.
            if (document != null) {
                Object session = null;
                this.docContext.getStore().cleanUp();
            }
        }
    }

    /**
     * Path-only entry point used by the OK handler and refreshAuthors to load a document without
     * any dialogs.
     */
    public static Object[] resolveDocument(AppContext2 context, String path) {
        File file = new File(path);
        return CompareMergeDialog.resolveDocumentFile(context, file, path);
    }

    /**
     * Non-interactive counterpart of openFile. It uses the same format routes but shows no
     * messages, skips the size check, and always takes the first name instead of asking. It
     * returns {document, name}, or null on an unsupported format, a failed load, no usable first
     * name, or any exception.
     */
    public static Object[] resolveDocumentFile(AppContext2 context, File file, String path) {
        Document2 document;
        String fileName = file.getName().toLowerCase();
        document = null;
        int fileType = DocumentFileKit.detectFileFormat(file);
        try {
            if (fileType != 1 && fileType != 7 && fileType != 28 && fileType != 35 && fileType != 31 && fileType != 13) {
                if (fileType == 2) {
                    document = AppState.openDocument(context, path, false);
                    if (document == null) {
                        return null;
                    }
                    String[] names = ListenerHub.getFieldNames(document);
                    // A document is returned only if it has at least one name and the first name
                    // is non-null.
                    Object[] object = names != null && names.length > 0 && names[0] != null ? new Object[]{document, names[0]} : null;
                    return object;
                }
                if (fileType == 8) {
                    document = context.loader.openFile(file, fileType, 2, 2, false);
                    if (document == null) {
                        return null;
                    }
                    int i = fileName.lastIndexOf(".");
                    String name = fileName.substring(0, i > 0 ? i : fileName.length());
                    Object[] object = new Object[]{document, name};
                    return object;
                }
                if (fileName.endsWith(".txt")) {
                    DocumentFileKit.canonicalPathOf(file);
                    int i = fileName.lastIndexOf(".");
                    String name = fileName.substring(0, i > 0 ? i : fileName.length());
                    document = context.loader.openTextFile(file, 0, "", name);
                    if (document == null) {
                        return null;
                    }
                    Object[] object = new Object[]{document, name};
                    return object;
                }
                // Formats outside all of the routes above are not loadable here.
                return null;
            }
            document = fileType == 1 ? DocumentConverter.loadDocument(context, file, 1, 2, false) : (fileType == 7 || fileType == 31 || fileType == 13 || fileType == 35 ? DocumentConverter.loadDocument(context, file, fileType, 2, false) : DocumentConverter.loadDocument(context, file, 28, 2, false));
            if (document != null) {
                String[] names;
                if (fileType == 1) {
                    names = ListenerHub.getFieldNames(document);
                    if (names != null && names.length > 0 && names[0] != null) {
                        Object[] object = new Object[]{document, names[0]};
                        return object;
                    }
                } else {
                    names = ListenerHub.getFieldNames(document);
                    if (names != null && names.length > 0 && names[0] != null) {
                        Object[] object = new Object[]{document, names[0]};
                        return object;
                    }
                }
            }
            // Reached when the converter returns null or the converted document lacks a usable
            // first name.
            return null;
        }
        catch (Exception ignored) {
            return null;
        }
    }

    private File chooseFileDialog(AppContext2 context) {
        // The platform chooser is used only when UIConstants.OS is 1 and
        // DocumentFileKit.isLoginHidden() is false. Only its first selected file is returned, and
        // its filter array alternates pattern and description.
        if (UIConstants.OS == 1 && !DocumentFileKit.isLoginHidden()) {
            File[] files = FileDialogs.chooseFiles(this, context, true, false, null, new String[]{"*.*", "所有文件", "*.eio", "DemoSuite 文件", "*.doc;*.docx", "Microsoft Word 文件", "*.txt", "文本文件", "*.rtf", "RTF 格式"});
            if (files != null && files.length > 0) {
                return files[0];
            }
            return null;
        }
        // Raised just before the OpenFileDialog is created and lowered after its resources are
        // released.
        fileChooserOpen = true;
        OpenFileDialog dialog = new OpenFileDialog(context, this, 11);
        dialog.setTitle("打开");
        FileFilter allFilter = new FileFilter("*", "所有文件");
        dialog.clearFilters();
        dialog.addFilter(allFilter);
        dialog.addFilter(new FileFilter("eio", "DemoSuite 文件"));
        dialog.setOkTextAndMnemonic("打开(O)", 'O');
        dialog.addFilter(new FileFilter("eit", "DemoSuite 模板文件"));
        dialog.addFilter(new FileFilter(new String[]{"doc", "docx"}, "Microsoft Word 文件"));
        dialog.addFilter(new FileFilter("txt", "文本文件"));
        dialog.addFilter(new FileFilter("rtf", "RTF 格式"));
        // restore the filter chosen last time
        if (ShellFileIcons.displayText == null) {
            dialog.selectFilter(allFilter);
        } else {
            dialog.selectFilterByName(ShellFileIcons.displayText);
        }
        dialog.show();
        // Stores the chosen filter's text in the static ShellFileIcons.displayText, so the next
        // dialog opens on the same filter.
        ShellFileIcons.displayText = dialog.getSelectedFilter().toString();
        File file = dialog.chooseFile();
        // Resources are released only after the chosen file has been read.
        dialog.releaseResources();
        fileChooserOpen = false;
        return file;
    }

    /**
     * Creates both collections, which must happen before any addDocument call, and fills
     * candidatePaths from the history paths. ".pdf" paths and detected formats -2 and -3 are
     * skipped. Format 2 is kept only if AppState finds a text document in it. Formats 4, 7, 28, 8
     * and 13 are kept. Anything else is kept only if the path ends with ".txt", checked
     * case-sensitively, unlike the ".pdf" check. A path whose check throws is skipped.
     */
    private void loadCandidates() {
        this.candidatePaths = new ArrayList();
        this.documentCache = new Hashtable();
        String[] paths = this.docContext.getHistory().getPaths();
        int count = paths == null ? 0 : paths.length;
        for (int i = 0; i < count; ++i) {
            int fileType;
            File file = new File(paths[i]);
            if (file == null || paths[i].toLowerCase().endsWith(".pdf") || (fileType = DocumentFileKit.detectFormatWithContext(this.docContext, file, true)) == -2 || fileType == -3) continue;
            try {
                if (fileType == 2 ? AppState.containsTextDocument(file, this.docContext) : (fileType == 4 || fileType == 7 || fileType == 28 || fileType == 8 || fileType == 13 ? true : paths[i].endsWith(".txt"))) {
                    this.candidatePaths.add(paths[i]);
                }
            }
            catch (Exception ignored) {
            }
        }
    }

    @Override
    public void extraAction() {
        this.ok.removeActionListener(this);
        this.moreButton.removeActionListener(this);
        this.moreButton = null;
        this.originalCombo = null;
        this.originalAuthorField = null;
        this.originalBrowseButton.removeActionListener(this);
        this.originalBrowseButton = null;
        this.revisedCombo = null;
        this.revisedAuthorField = null;
        this.revisedBrowseButton.removeActionListener(this);
        this.revisedBrowseButton = null;
        // The four checkboxes are created together, so checking one of them shows whether the
        // options section was ever built.
        if (this.formatCheck != null) {
            this.formatCheck = null;
            this.caseCheck = null;
            this.footnoteCheck = null;
            this.whitespaceCheck = null;
        }
        this.font = null;
        this.originalModel.removeAllElements();
        this.revisedModel.removeAllElements();
        this.originalModel = null;
        this.revisedModel = null;
        if (this.documentCache != null && this.documentCache.size() > 0) {
            this.documentCache.size();
            Enumeration keys = this.documentCache.keys();
            ConfigStore session = this.docContext.getStore();
            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                if (key == null) continue;
                Object[] cached = (Object[])this.documentCache.get(key);
                if (cached == null) continue;
                Document2 document = (Document2)cached[0];
                // Only documents held in documentCache are removed here.
                session.removeDocument(document);
                session.cleanUp();
            }
        }
        this.documentCache.clear();
        this.candidatePaths.clear();
    }
}
