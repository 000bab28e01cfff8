/*
 * Builds a task-pane list of the active document's chapters, one row per text run, where each run
 * is classed as a cover (type 1), a table of contents (type 2) or ordinary, and placeholder rows
 * make each kind appear at least once. loadChapters flattens the runs into chapterData, rebuild
 * turns that data into row widgets working from the bottom row up, and doLayout places every
 * widget by hand and embeds the tocList scroll pane under the selected row. Caret and document
 * events map the caret to a chapter id and reselect that row, and renames go through
 * ChapterPanelHelper as one named edit. selectedRow, layoutPending, scrollPending and refreshMode
 * are shared by these paths, and rebuild must run before doLayout so that the row arrays exist.
 */
package app.comment;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import app.api.edit.listener.CellEditorInterface;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.doc.model.TextRun;
import app.attrs.CellFormat;
import app.doc.util.EditEvent;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.editor.input.SelectionUtil;

import ui.LayoutMetrics;
import ui.layout.LayoutConstants2;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class ChapterPanel extends EPanel implements ActionListener, ITaskPanel, TextEventListener, CellEditorInterface, FocusListener, Runnable, KeyListener {

    /**
     * Lower bound for the height of the embedded list; when less space is left, doLayout clamps to
     * this value and lets the content grow taller than the viewport.
     */
    int minPanelHeight = UIConstants.DPIAdjust(430);
    int compactWidth = UIConstants.DPIAdjust(210);
    ImageIcon plainIcon = ImageLoader.getIcon(21714);
    ImageIcon selectedIcon = ImageLoader.getIcon(21719);
    ImageIcon deleteIcon = ImageLoader.getIcon(622);
    Dimension itemSize = new Dimension(LayoutMetrics.c, LayoutMetrics.c);
    private TextEditor docView;
    private AppContext2 appContext;
    private int itemCount;
    /**
     * -2 means nothing is selected yet: loadChapters replaces it with the last row and arms
     * layoutPending, and clearChapterData puts it back so the next load selects again.
     */
    private int selectedRow = -2;
    /**
     * While true, doLayout opens tocScrollPane under selectedRow; clicking the selected last row
     * flips it to collapse or reopen the list.
     */
    private boolean layoutPending;
    private int plainCount;
    /**
     * Set by caretUpdate and consumed by doLayout, but only in a layout where the list height was
     * clamped.
     */
    private boolean scrollPending = false;
    /**
     * Row of the name field that last gained focus; keyReleased reads it when Enter is released.
     */
    private int focusedRow;
    private JScrollPane scrollPane;
    private ELabel titleLabel;
    private EPanel contentPanel;
    /**
     * Parallel per-row arrays of length itemCount, indexed by row from the top; removeRows
     * detaches and nulls them.
     */
    private EPanel[] rowPanels;
    private BinderImpl[] toggleButtons;
    private BinderImpl[] deleteButtons;
    private BinderImpl[] titleLabels;
    private ETextField[] nameFields;
    private CachedLayoutEngine tocList;
    protected JScrollPane tocScrollPane;
    // each chapter takes four entries: run, index, name, type
    private ArrayList chapterData;
    /**
     * Per row, the run index (field 1 of a chapterData entry), -1 for a cover placeholder or -2
     * for a contents placeholder; loadChapters stores loop indices from 0 up, so negative ids
     * never match an entry.
     */
    private int[] chapterIds;
    private String[] chapterNames;
    private int fieldsPerChapter = 4;
    /**
     * While true, structureChanged skips refresh and caretUpdate returns at once; the helper's
     * pause and resume methods and keyReleased toggle it.
     */
    private boolean ignoreUpdates;
    /**
     * Tells run what to do: 0 reselects the current chapter in tocList, 1 does a full layout and
     * caret sync. It is a single field, so the value set last before a queued run executes is the
     * one that run sees.
     */
    private int refreshMode;

    /**
     * Registers for document and caret events, builds the rows, then selects the chapter at the
     * start of the previous page; the editor returned here must be non-null because its model is
     * used at once.
     */
    public ChapterPanel(AppContext2 appContext) {
        this.appContext = appContext;
        this.docView = EditorHelper.getActiveEditor(appContext);
        docView.getModel().addDocumentListener(this);
        docView.addCaretListener(this);
        rebuild();
        restorePosition();
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public int getMinHeight(int width) {
        return UIConstants.DPIAdjust(430);
    }

    @Override
    public void willBeRemoved() {
        this.release();
        this.appContext = null;
    }

    /**
     * Detaches from the current editor before tearing down the widgets; willBeRemoved then drops
     * appContext.
     */
    private void release() {
        if (this.docView != null) {
            this.docView.removeCaretListener(this);
            this.docView.getModel().removeDocumentListener(this);
        }

        this.removeRows();
        EBeanUtilities.clearComponent(this);
    }

    /**
     * Returns early when no rows exist. Otherwise it unhooks this panel from each row's widgets
     * and nulls every child reference, tocList included, so the next rebuild creates fresh
     * components.
     */
    private void removeRows() {
        if (this.rowPanels == null) {
            return;
        }

        for (int i = 0; i < this.itemCount; ++i) {
            this.rowPanels[i].removeAll();
            this.toggleButtons[i].removeActionListener(this);
            this.deleteButtons[i].removeActionListener(this);
            this.titleLabels[i].removeActionListener(this);
            this.nameFields[i].removeActionListener(this);
            this.nameFields[i].removeFocusListener(this);
            this.toggleButtons[i] = null;
            this.deleteButtons[i] = null;
            this.titleLabels[i] = null;
            this.nameFields[i] = null;
        }

        this.contentPanel.removeAll();
        this.toggleButtons = null;
        this.deleteButtons = null;
        this.titleLabels = null;
        this.nameFields = null;
        this.rowPanels = null;
        this.titleLabel = null;
        this.contentPanel = null;
        this.scrollPane = null;
        this.tocScrollPane = null;
        this.tocList = null;
        this.removeAll();
    }

    @Override
    public void hasBeenAdded() {
    }

    @Override
    public Object checkInfo(int id, Object info) {
        return null;
    }

    /**
     * Discards the old rows, reloads the chapter entries and creates one row of widgets per item.
     * Rows get their data from the end of chapterData backwards, so unfilled rows end up at the
     * top.
     */
    public void rebuild() {
        this.removeRows();
        this.loadChapters();
        this.titleLabel = new ELabel("章节导航");
        this.add(this.titleLabel);
        this.contentPanel = new EPanel();
        this.scrollPane = new JScrollPane();
        this.scrollPane.setViewportView(this.contentPanel);
        this.add(this.scrollPane);
        this.scrollPane.setHorizontalScrollBarPolicy(31);
        this.rowPanels = new EPanel[this.itemCount];
        this.toggleButtons = new BinderImpl[this.itemCount];
        this.deleteButtons = new BinderImpl[this.itemCount];
        this.titleLabels = new BinderImpl[this.itemCount];
        this.nameFields = new ETextField[this.itemCount];
        this.chapterIds = new int[this.itemCount];
        this.chapterNames = new String[this.itemCount];
        // i indexes chapterData entries from the last one down; j records the row used as contents
        // entry and k the cover row, both -1 until chosen.
        int i = this.chapterData.size() / this.fieldsPerChapter - 1;
        int j = -1;
        int k = -1;

        for (int row = this.itemCount - 1; row >= 0; --row) {
            this.rowPanels[row] = new EPanel();
            this.chapterIds[row] = i >= 0 ? (Integer) this.chapterData.get(this.fieldsPerChapter * i + 1) : -1;
            String name = i >= 0 ? (String) this.chapterData.get(this.fieldsPerChapter * i + 2) : "";
            this.chapterNames[row] = name;
            int type = i >= 0 ? (Integer) this.chapterData.get(this.fieldsPerChapter * i + 3) : 0;
            int placeholder = 0;
            // A cover run reached while no contents row exists yet turns this row into a contents
            // placeholder with id -2. Because i is not decremented, the same cover entry fills the
            // row above.
            if (type == 1) {
                if (j == -1) {
                    type = 2;
                    name = "";
                    placeholder = 1;
                    j = row;
                    this.chapterIds[row] = -2;
                }

                if (k == -1) {
                    k = row;
                }
            } else if (type == 2) {
                if (j == -1) {
                    j = row;
                }
            }

            // Rows left after all entries are used: first the contents placeholder (-2), then the
            // cover placeholder (-1). For example, runs of types 0 and 0 give 4 rows: rows 3 and 2
            // take the chapters, row 1 becomes contents and row 0 becomes cover.
            if (i < 0) {
                if (j == -1) {
                    type = 2;
                    j = row;
                    this.chapterIds[row] = -2;
                } else if (k == -1) {
                    type = 1;
                    k = row;
                    this.chapterIds[row] = -1;
                }

                name = "";
                placeholder = 1;
            }

            String title;
            // Numbered titles use i + 1, so i = 2 gives heading 3; a named cover wraps its name in
            // a cover tag, while empty names fall back to a not-inserted caption for cover or
            // contents, or to a default-name caption otherwise.
            if (name.length() > 0) {
                if (type == 1) {
                    title = "\u7b2c" + (i + 1) + "节:" + "封面" + "(" + name + ")";
                } else {
                    title = "\u7b2c" + (i + 1) + "节:" + name;
                }
            } else if (type == 1) {
                title = "封面页".concat("(未插入)");
            } else if (type == 2) {
                title = "目录页".concat("(未插入)");
            } else {
                title = "\u7b2c" + (i + 1) + "节:" + "未命名";
            }

            // Only real rows consume a chapterData entry; placeholders leave i for the next row
            // up.
            if (placeholder == 0) {
                --i;
            }

            this.titleLabels[row] = new BinderImpl(title);
            this.titleLabels[row].setHorizontalAlignment(2);
            // The field starts with the title text, but setEditing replaces it with the bare
            // chapter name before showing it.
            this.nameFields[row] = new ETextField(title, LayoutMetrics.c);
            this.toggleButtons[row] = new BinderImpl(this.plainIcon, "");
            this.deleteButtons[row] = new BinderImpl(this.deleteIcon, "");
            this.contentPanel.add(this.rowPanels[row]);
            this.rowPanels[row].add(this.toggleButtons[row]);
            this.rowPanels[row].add(this.titleLabels[row]);
            this.rowPanels[row].add(this.nameFields[row]);
            this.rowPanels[row].add(this.deleteButtons[row]);
            // With no layout manager, the row shows nothing until doLayout sets each child's
            // bounds.
            this.rowPanels[row].setLayout(null);
            this.toggleButtons[row].addActionListener(this);
            this.deleteButtons[row].addActionListener(this);
            this.titleLabels[row].addActionListener(this);
            this.nameFields[row].addActionListener(this);
            this.nameFields[row].addKeyListener(this);
            this.nameFields[row].addFocusListener(this);
        }

        if (this.tocList == null) {
            this.tocList = new CachedLayoutEngine(this.docView, 0, this);
        } else {
            this.tocList.reset();
        }

        // The embedded list sits inside contentPanel; doLayout positions it directly under the
        // selected row and shows it only there.
        this.tocScrollPane = new JScrollPane();
        this.scrollPane.getVerticalScrollBar().setUnitIncrement(15);
        this.tocScrollPane.getVerticalScrollBar().setUnitIncrement(15);
        this.tocScrollPane.setViewportView(this.tocList);
        this.contentPanel.add(this.tocScrollPane);
        this.tocScrollPane.setHorizontalScrollBarPolicy(31);
    }

    /**
     * Appends four entries per run (run, its index, label or "", type) without clearing
     * chapterData first, so refresh and setView clear it through clearChapterData before
     * rebuilding.
     */
    private void loadChapters() {
        DocumentModel model = this.docView.getModel();
        int count = model.getRunCount();
        CellFormat format = model.getEditor();
        int coverCount = 0;
        int tocCount = 0;
        this.plainCount = 0;

        for (int i = 0; i < count; ++i) {
            TextRun run = model.getLeafElement(i);
            int type = format.getIndex(run);
            String label = format.getLabel(run);
            if (this.chapterData == null) {
                this.chapterData = new ArrayList();
            }

            this.chapterData.add(run);
            this.chapterData.add(i);
            this.chapterData.add(label == null ? "" : label);
            this.chapterData.add(type);
            if (type == 1) {
                ++coverCount;
            } else if (type == 2) {
                ++tocCount;
            } else {
                ++this.plainCount;
            }
        }

        // Reserves at least one row per kind: runs of types 1, 0, 0 give 1 + 1 + 2 = 4 rows, and
        // an empty document still gets 3.
        this.itemCount = Math.max(1, coverCount) + Math.max(1, tocCount) + Math.max(1, this.plainCount);
        if (this.selectedRow == -2) {
            this.selectedRow = this.itemCount - 1;
            this.layoutPending = true;
        }

    }

    @Override
    public void doLayout() {
        // Follows the active editor: when it has changed, listeners and tocList move to the new
        // one, and a null editor tears the panel down.
        TextEditor previous = this.docView;
        this.docView = EditorHelper.getActiveEditor(this.appContext);
        if (previous != this.docView) {
            previous.removeCaretListener(this);
            if (this.tocList != null) {
                this.tocList.setDocument(this.docView);
            }

            if (previous != null && previous.getModel() != null) {
                previous.getModel().removeDocumentListener(this);
            }

            if (this.docView == null) {
                this.release();
                this.repaint();
                return;
            }

            if (this.docView.getModel() != null) {
                this.docView.getModel().addDocumentListener(this);
            }
        }

        if (previous == null && this.docView == null) {
            return;
        }

        this.tocList.setVisible(true);
        int gap = LayoutConstants2.n;
        int width = this.getWidth() - LayoutConstants2.n * 2;
        int panelY = this.getHeight();
        int borderWidth = width;
        // This value is the scroll pane's height: panel height minus the title line c and B.
        // panelHeight is what stays for the list after one c-high line per row and D.
        int buttonWidth = panelY - (LayoutMetrics.c + LayoutMetrics.B);
        int panelHeight = buttonWidth - LayoutMetrics.c * this.itemCount - LayoutMetrics.D;
        int contentHeight;
        // Example: c = 24, D = 4, 3 rows and a scroll height of 400 give 400 - 72 - 4 = 324, which
        // is below 430, so the list gets 430 and the content is 430 + 76 = 506 high.
        if (panelHeight < this.minPanelHeight) {
            contentHeight = this.minPanelHeight + buttonWidth - panelHeight;
            panelHeight = this.minPanelHeight;
            borderWidth -= LayoutConstants2.n * 2;
        } else {
            contentHeight = buttonWidth - LayoutMetrics.D;
        }

        // Each row holds the toggle at 0, then the title label and name field overlaid over
        // labelWidth = borderWidth - 3c, then the delete-slot button.
        int labelWidth = borderWidth - LayoutMetrics.c * 3;
        EBeanUtilities.setBounds(this.titleLabel, this, gap, 0, 0, 0);
        EBeanUtilities.setBounds(this.scrollPane, this, gap, LayoutMetrics.c, width, buttonWidth);
        this.contentPanel.setPreferredSize(new Dimension(width - LayoutMetrics.D, contentHeight));
        boolean tocShown = false;
        int panelHeightOffset = 0;

        for (int i = 0; i < this.itemCount; ++i) {
            EBeanUtilities.setBounds(this.rowPanels[i], this.contentPanel, gap, panelHeightOffset, borderWidth, LayoutMetrics.c);
            EBeanUtilities.setBounds(this.toggleButtons[i], this.rowPanels[i], 0, 0, LayoutMetrics.c, LayoutMetrics.c);
            EBeanUtilities.setBounds(this.titleLabels[i], this.rowPanels[i], LayoutMetrics.c, 0, labelWidth, LayoutMetrics.c);
            EBeanUtilities.setBounds(this.nameFields[i], this.rowPanels[i], LayoutMetrics.c, 0, labelWidth, LayoutMetrics.c);
            EBeanUtilities.setBounds(this.deleteButtons[i], this.rowPanels[i], LayoutMetrics.c + labelWidth, 0, LayoutMetrics.c, LayoutMetrics.c);
            panelHeightOffset += LayoutMetrics.c;
            // Only the selected row, while layoutPending is set, gets the list beneath it, and the
            // offset jumps by panelHeight so later rows sit below the list.
            if (this.layoutPending && i == this.selectedRow) {
                tocShown = true;
                EBeanUtilities.setBounds(this.tocScrollPane, this.contentPanel, gap, panelHeightOffset, borderWidth - LayoutConstants2.n * 3, panelHeight);
                // Scrolls only when a caret move asked for it and the content overflows; the
                // target starts three rows above the list.
                if (this.scrollPending && panelHeight == this.minPanelHeight) {
                    this.contentPanel.scrollRectToVisible(new Rectangle(gap, panelHeightOffset - LayoutMetrics.c * 3, borderWidth - LayoutConstants2.n * 3, panelHeight));
                    this.scrollPending = false;
                }

                // Sizing is repeated after select because layoutTable reads the current row
                // height, so the list matches whatever height the selection leaves.
                this.layoutTable(gap, 0, borderWidth, panelHeight);
                this.tocList.select(this.chapterIds[i]);
                this.layoutTable(gap, 0, borderWidth, panelHeight);
                // The delete-slot button appears only on a real chapter; placeholder rows (ids -1
                // and -2) hide it.
                this.deleteButtons[i].setVisible(this.chapterIds[i] >= 0);
                this.toggleButtons[i].setSelected(true);
                this.titleLabels[i].setSelected(true);
                this.toggleButtons[i].setIcon(this.selectedIcon);
                panelHeightOffset += panelHeight;
            } else {
                this.deleteButtons[i].setVisible(false);
            }

            // Every layout hides the name fields; setEditing shows one again afterwards.
            this.nameFields[i].setVisible(false);
        }

        panelHeightOffset += LayoutMetrics.B;
        this.tocScrollPane.setVisible(tocShown);
        if (!this.tocList.isReady()) {
            this.tocList.setVisible(false);
        }

    }

    /**
     * Width is the given width minus three gaps; the height comes from tocList.getRowHeight().
     */
    private void layoutTable(int x, int y, int width, int height) {
        int rowHeight = this.tocList.getRowHeight();
        this.tocList.setPreferredSize(new Dimension(width - LayoutConstants2.n * 3, rowHeight));
        EBeanUtilities.setBounds(this.tocList, this.tocScrollPane, x, y, width - LayoutConstants2.n * 3, rowHeight);
    }

    /**
     * Finds the row whose widget fired. Toggle and title keep each other's selection in sync and
     * both go to onRowClicked, the delete-slot button switches rename editing by its own selected
     * state, and an action from a name field commits it.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();

        for (int i = 0; i < this.itemCount; ++i) {
            if (source == this.toggleButtons[i]) {
                boolean selected = this.toggleButtons[i].isSelected();
                this.toggleButtons[i].setIcon(selected ? this.selectedIcon : this.plainIcon);
                this.onRowClicked(i);
                this.titleLabels[i].setSelected(selected);
                break;
            }

            if (source == this.titleLabels[i]) {
                boolean selected = this.titleLabels[i].isSelected();
                this.toggleButtons[i].setSelected(selected);
                this.toggleButtons[i].setIcon(selected ? this.selectedIcon : this.plainIcon);
                this.onRowClicked(i);
                break;
            }

            if (source == this.deleteButtons[i]) {
                boolean selected = this.deleteButtons[i].isSelected();
                this.setEditing(i, selected);
                break;
            }

            if (source == this.nameFields[i]) {
                this.commitEdit(i);
                break;
            }
        }

    }

    /**
     * Linear search for the entry whose run index equals the row's id. For example, id 5 finds the
     * entry with index field 5; placeholder ids give -1.
     */
    private int findChapterIndex(int row) {
        int chapterId = this.chapterIds[row];
        int count = this.chapterData.size() / this.fieldsPerChapter;

        for (int i = 0; i < count; ++i) {
            if ((Integer) this.chapterData.get(i * this.fieldsPerChapter + 1) == chapterId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Same search as findChapterIndex, returning the entry's run, or null for placeholders.
     */
    private TextRun getChapter(int row) {
        int chapterId = this.chapterIds[row];
        int count = this.chapterData.size() / this.fieldsPerChapter;

        for (int i = 0; i < count; ++i) {
            if ((Integer) this.chapterData.get(i * this.fieldsPerChapter + 1) == chapterId) {
                return (TextRun) this.chapterData.get(this.fieldsPerChapter * i);
            }
        }

        return null;
    }

    /**
     * A click on the selected last row toggles the list open or closed; a click on any other
     * selected row moves selection one row down; otherwise the clicked row is selected.
     */
    private void onRowClicked(int row) {
        if (this.selectedRow == row) {
            if (this.selectedRow == this.itemCount - 1) {
                this.layoutPending = !this.layoutPending;
                this.doLayout();
            } else {
                this.selectRow(row + 1);
            }
        } else {
            this.selectRow(row);
        }

    }

    /**
     * Shows the field with the stored chapter name rather than the title, and moves focus to it.
     */
    private void setEditing(int row, boolean editing) {
        this.nameFields[row].setVisible(editing);
        this.titleLabels[row].setVisible(!editing);
        if (editing) {
            this.nameFields[row].setText(this.chapterNames[row]);
            this.nameFields[row].requestFocus();
        }

    }

    /**
     * Renames only when the text differs from the stored name.
     */
    private void commitEdit(int row) {
        String name = this.nameFields[row].getText();
        if (!name.equals(this.chapterNames[row])) {
            this.renameChapter(name, row);
        }

    }

    /**
     * Placeholder rows have no entry and are ignored. Otherwise the label is written into the
     * document, the cached name and title are updated (numbered index + 1, as in rebuild), and
     * reselecting the row hides the editor and lays out again. chapterData keeps the old label
     * until a refresh reloads it.
     */
    private void renameChapter(String name, int row) {
        int index = this.findChapterIndex(row);
        if (index < 0) {
            return;
        } else {
            TextRun run = (TextRun) this.chapterData.get(index * this.fieldsPerChapter);
            ChapterPanelHelper.applyChapterRename(this.docView, this.docView.getModel(), name, run);
            this.chapterNames[row] = name;
            String title;
            if ((Integer) this.chapterData.get(this.fieldsPerChapter * index + 3) == 1) {
                title = "\u7b2c" + (index + 1) + "节:" + "封面" + "(" + name + ")";
            } else {
                title = "\u7b2c" + (index + 1) + "节:" + name;
            }

            this.titleLabels[row].setText(title);
            this.selectRow(row);
        }
    }

    /**
     * hideEditor must run before selectedRow changes, because it resets the widgets of the
     * previously selected row.
     */
    private void selectRow(int row) {
        this.hideEditor();
        this.layoutPending = true;
        this.selectedRow = row;
        this.doLayout();
    }

    /**
     * Requires selectedRow to be a real row index; the -2 sentinel is replaced during rebuild
     * before any call reaches here.
     */
    private void hideEditor() {
        this.nameFields[this.selectedRow].setVisible(false);
        this.titleLabels[this.selectedRow].setVisible(true);
        this.toggleButtons[this.selectedRow].setIcon(this.plainIcon);
    }

    /**
     * Resetting the sentinel makes the next load select the last row again, and emptying the list
     * stops loadChapters from appending onto stale entries.
     */
    private void clearChapterData() {
        this.selectedRow = -2;
        if (this.chapterData != null) {
            this.chapterData.clear();
        }

    }

    /**
     * Rebuilds now; layout and caret sync run later on the event thread through run.
     */
    public void refresh() {
        this.clearChapterData();
        this.rebuild();
        this.refreshMode = 1;
        SwingUtilities.invokeLater(this);
    }

    /**
     * Listeners move only when a previous editor with a model existed. Unlike the constructor,
     * this path does not register on a view when there was none before, but it still rebuilds
     * against it.
     */
    public void setView(TextEditor view) {
        TextEditor previous = this.docView;
        this.docView = view;
        if (previous != view && previous != null && previous.getModel() != null) {
            previous.removeCaretListener(this);
            previous.getModel().removeDocumentListener(this);
            view.addCaretListener(this);
            view.getModel().addDocumentListener(this);
        }

        this.appContext = view.getMainControl();
        this.clearChapterData();
        this.rebuild();
        this.tocList.setDocument(view);
        this.doLayout();
        this.focusCurrentChapter();
    }

    /**
     * Chapter ids are run indices; nothing happens when no row matches or when that row is already
     * selected.
     */
    public void selectChapter(int chapterId) {
        int row = -1;

        for (int i = 0; i < this.itemCount; ++i) {
            if (this.chapterIds[i] == chapterId) {
                row = i;
                break;
            }
        }

        if (row != -1 && row != this.selectedRow) {
            this.selectRow(row);
        }

    }

    /**
     * Defers reselection through run, but resizes the list to its row height immediately.
     */
    @Override
    public void textChanged(TextEvent event) {
        this.refreshMode = 0;
        SwingUtilities.invokeLater(this);
        this.layoutTable(0, 0, 0, 0);
    }

    /**
     * Structural changes rebuild the whole panel unless updates are paused.
     */
    @Override
    public void structureChanged(TextEvent event) {
        if (!this.ignoreUpdates) {
            this.refresh();
        }

    }

    @Override
    public void textInserted(TextEvent event) {
    }

    @Override
    public void textRemoved(TextEvent event) {
    }

    @Override
    public void run() {
        // The tocList check guards against a panel already released.
        if (this.refreshMode == 0 && this.tocList != null) {
            this.tocList.select(this.chapterIds[this.selectedRow]);
        } else if (this.refreshMode == 1) {
            this.doLayout();
            this.focusCurrentChapter();
        }

    }

    public void setIgnoreUpdates(boolean ignoreUpdates) {
        this.ignoreUpdates = ignoreUpdates;
    }

    public boolean getIgnoreUpdates() {
        return this.ignoreUpdates;
    }

    /**
     * Does nothing once release has nulled tocList.
     */
    public void refreshTable() {
        if (this.tocList != null) {
            this.tocList.refreshLayout();
        }

    }

    /**
     * Arms scrollPending so that a clamped layout brings the list into view, then follows the
     * caret.
     */
    @Override
    public void caretUpdate(EditEvent event) {
        if (this.docView == null || this.ignoreUpdates) {
            return;
        } else {
            this.scrollPending = true;
            this.focusCurrentChapter();
        }
    }

    /**
     * The caret offset from getCurrentPage gives the first layout anchor there; its start offset
     * maps to a chapter id, which selects the matching row.
     */
    private void focusCurrentChapter() {
        if (this.hasDocument()) {
            long caret = ChapterPanelHelper.getCurrentPage(this.docView);
            DocumentModel model = this.docView.getModel();
            Anchor anchor = LayoutUtils.getFirstAt(this.docView, caret);
            long offset = anchor.getStartOffset(model);
            this.selectChapter(SelectionUtil.getPosition(this.docView, offset));
            if (this.tocList != null) {
                this.tocList.updateView();
            }

        }
    }

    /**
     * Returns Long.MIN_VALUE without a document; otherwise the start offset of the layout child at
     * page number minus one.
     */
    private long findPreviousPosition() {
        long position = -9223372036854775808L;
        if (!this.hasDocument()) {
            return position;
        } else {
            int pageNumber = SelectionUtil.getPageNumber2(this.docView);
            return LayoutUtils.findChildByIndex(this.docView, pageNumber - 1, true).getStartOffset(this.docView.getModel());
        }
    }

    /**
     * Works like focusCurrentChapter, but starts from the previous page's start instead of the
     * caret.
     */
    private void restorePosition() {
        if (this.hasDocument()) {
            long position = this.findPreviousPosition();
            DocumentModel model = this.docView.getModel();
            Anchor anchor = LayoutUtils.getFirstAt(this.docView, position);
            long offset = anchor.getStartOffset(model);
            this.selectChapter(SelectionUtil.getPosition(this.docView, offset));
            if (this.tocList != null) {
                this.tocList.updateView();
            }

        }
    }

    private boolean hasDocument() {
        // Editors of type 23 count as having no document, so caret sync and position restore skip
        // them.
        return this.docView != null && this.docView.getModel() != null && this.docView.getEditorType() != 23;
    }

    @Override
    public void focusGained(FocusEvent event) {
        Object source = event.getSource();

        // Records which name field has focus so that Enter handling knows the row.
        for (int i = 0; i < this.itemCount; ++i) {
            if (source == this.nameFields[i]) {
                this.focusedRow = i;
            }
        }

    }

    /**
     * On leaving a name field, empty text gets the default-name literal; otherwise the typed text
     * is applied, even when it equals the stored name.
     */
    @Override
    public void focusLost(FocusEvent event) {
        Object source = event.getSource();

        for (int i = 0; i < this.itemCount; ++i) {
            if (source == this.nameFields[i]) {
                String text = this.nameFields[i].getText();
                if (text.equals("")) {
                    this.renameChapter("\u672a\u547d\u540d", i);
                } else if (text.equals(this.chapterNames[i])) {
                    this.renameChapter(this.chapterNames[i], i);
                } else if (!text.equals(this.chapterNames[i])) {
                    this.renameChapter(text, i);
                }
                break;
            }
        }

    }

    @Override
    public void keyPressed(KeyEvent event) {
    }

    /**
     * When Enter is released, the rename uses the default-name literal whenever the stored name is
     * empty. The caret then moves to the start of the layout child at tocList's selected index,
     * with updates ignored so caretUpdate does not reselect during that move.
     */
    @Override
    public void keyReleased(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ENTER) {
            String text = this.nameFields[this.focusedRow].getText();
            if (this.chapterNames[this.focusedRow].equals("")) {
                this.renameChapter("\u672a\u547d\u540d", this.focusedRow);
            } else if (text.equals(this.chapterNames[this.focusedRow])) {
                this.renameChapter(this.chapterNames[this.focusedRow], this.focusedRow);
            } else if (!text.equals(this.chapterNames[this.focusedRow])) {
                this.renameChapter(text, this.focusedRow);
            }

            int selectedIndex = this.tocList.getSelectedIndex();
            if (selectedIndex >= 0) {
                long offset = LayoutUtils.findChildByIndex(this.docView, selectedIndex, true).getStartOffset(this.docView.getModel());
                this.setIgnoreUpdates(true);
                SelectionUtil.navigateSelection(this.docView, offset, offset, false);
                this.docView.getCaret().setAnchored(false);
                this.setIgnoreUpdates(false);
            }
        }

    }

    @Override
    public void keyTyped(KeyEvent event) {
    }
}
