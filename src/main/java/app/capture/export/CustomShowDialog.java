/*
 * Manages the document's custom shows as a list of names with buttons to create, edit, delete,
 * copy and play them. Creating and editing first fill package fields (pending name, slide titles,
 * element names and ids) and then open CustomShowDialog2 with this dialog and an Item. Deleting
 * and copying change the document's item list directly and record SnapshotCommand edits in one
 * CompoundEdit, which finishEdit posts to the document as a single undoable step. Playing maps the
 * chosen show's slide ids to 1-based slide positions, hides the dialog and starts the show from a
 * one-shot timer, which closes the dialog when it fires.
 */
package app.capture.export;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;

import app.format2.ItemList;
import app.chart.style.Item;
import sheet.edit.CompoundEdit;
import app.imagecache.DocumentModel;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.transition.PageRenderer;
import app.command2.SnapshotCommand;
import app.slide.layout.PresentationSlide;

import ui.LayoutMetrics;
import ui.metrics.DialogMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.Timer;

/**
 * 自定义放映
 */
public class CustomShowDialog extends EDialog implements ActionListener, MouseListener, KeyListener {
    /**
     * The list sits at the left and the column of buttons to its right, one H_GAP apart.
     */
    final int dialogWidth = DialogMetrics.LIST_WIDTH + LayoutMetrics.H_GAP + LayoutMetrics.BUTTON_WIDTH;

    final int dialogHeight = DialogMetrics.LIST_HEIGHT + LayoutMetrics.LINE_HEIGHT
            + LayoutMetrics.V_GAP + LayoutMetrics.BUTTON_HEIGHT;

    private EditMediator host;

    /**
     * Shared by all instances: the constructor passes it to init and stores what init returns.
     */
    private static int dialogState;

    /**
     * One-shot timer created by startPreview; when it fires, actionPerformed starts the show.
     * extraAction stops and drops it.
     */
    private Timer previewTimer;


    private ELabel titleLabel;

    DefaultListModel listModel;

    EList slideList;

    private EButton newButton;


    EButton editButton;

    EButton deleteButton;

    EButton copyButton;

    private EButton closeButton;

    EButton playButton;

    /**
     * addSlide resets this to 1 after each use, so every new name search starts from 1.
     */
    int nextNameIndex = 1; // next "Custom Show" name to use

    String pendingName; // name passed to CustomShowDialog2

    boolean editing; // boolean to indicate editing

    int selectedRow; // selected row number

    String[] slideNames = new String[0]; // slide names array

    String[] elementNames = new String[0]; // element names array

    int[] elementIds = new int[0]; // element ids array

    ItemList items; // original items

    DocumentModel document; // presentation document

    boolean canEditAny; // flag to enable/disable Edit button

    boolean canDeleteAny; // flag to enable/disable Delete button

    boolean canCopyAny; // flag to enable/disable Copy button

    boolean canPlayAny; // flag to enable/disable Play button

    /**
     * Gathers the delete and copy snapshots made while the dialog is open; finishEdit ends it and
     * posts it only if it holds at least one edit.
     */
    CompoundEdit undoManager = new CompoundEdit();

    private SlideEditorPanel context;

    /**
     * 1-based positions of the chosen show's slides in the document, filled by startPreview and
     * handed to the renderer when the timer fires.
     */
    private int[] pendingIndices;

    public CustomShowDialog(Frame parent, boolean modal, SlideEditorPanel p) {
        super(parent, modal);
        context = p;
        document = p.getDocument();
        host = p.getDocument().getMediator();
        setTitle("自定义放映");
        items = p.getDocument().getCustomShowList();

        // Play button 播放按钮
        playButton = new EButton("播放(S)", 's', panel,
                DialogMetrics.LIST_WIDTH + LayoutMetrics.H_GAP, dialogHeight
                - LayoutMetrics.BUTTON_HEIGHT, LayoutMetrics.BUTTON_WIDTH, this);

        // 添加（AddButton）
        newButton = new EButton("新建(N)...", 'n', panel, DialogMetrics.LIST_WIDTH
                + LayoutMetrics.H_GAP, DialogMetrics.BUTTON_TOP,
                LayoutMetrics.BUTTON_WIDTH, this);

        // the custom show list 自定义显示列表
        titleLabel = new ELabel("自定义放映(U):", 'U');
        // The model is filled before the EList is built; loadSlideList also sets the can* flags
        // that decide which buttons start enabled.
        listModel = new DefaultListModel();
        loadSlideList();
        slideList = new EList(listModel, DialogMetrics.LIST_WIDTH, DialogMetrics.LIST_HEIGHT,
                false);
        slideList.added(panel, 0, 0, titleLabel, -1, this);
        slideList.addKeyListener(this);
        slideList.addMouseListener(this);

        // Edit button 编辑按钮
        editButton = new EButton("编辑(E)...", 'e', panel, DialogMetrics.LIST_WIDTH
                + LayoutMetrics.H_GAP,
                DialogMetrics.BUTTON_TOP + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BUTTON_V_GAP,
                LayoutMetrics.BUTTON_WIDTH, this);

        // Delete button 删除按钮
        deleteButton = new EButton("删除(R)", 'r', panel, DialogMetrics.LIST_WIDTH
                + LayoutMetrics.H_GAP, DialogMetrics.BUTTON_TOP + 2
                * (LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BUTTON_V_GAP),
                LayoutMetrics.BUTTON_WIDTH, this);

        // Copy button 副本按钮
        copyButton = new EButton("复制(Y)", 'y', panel, DialogMetrics.LIST_WIDTH
                + LayoutMetrics.H_GAP, DialogMetrics.BUTTON_TOP + 3
                * (LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BUTTON_V_GAP),
                LayoutMetrics.BUTTON_WIDTH, this);

        // listen to the buttons
        newButton.addActionListener(this);
        editButton.addActionListener(this);
        deleteButton.addActionListener(this);
        copyButton.addActionListener(this);

        // Close button 关闭按钮
        closeButton = new EButton("关闭(C)", 'c', panel, DialogMetrics.LIST_WIDTH
                - LayoutMetrics.BUTTON_WIDTH,
                dialogHeight - LayoutMetrics.BUTTON_HEIGHT, LayoutMetrics.BUTTON_WIDTH,
                this);
        closeButton.addActionListener(this);
        playButton.addActionListener(this);

        // enable or disable buttons appropriately
        editButton.setEnabled(canEditAny);
        deleteButton.setEnabled(canDeleteAny);
        copyButton.setEnabled(canCopyAny);
        playButton.setEnabled(canPlayAny);

        // init runs after all controls are placed, using the sizes computed from the list and
        // button metrics.
        dialogState = init(dialogState, dialogWidth, dialogHeight);

        // With no slides in the document, new, play and edit are disabled whatever the list holds;
        // delete and copy still follow the list.
        if (document.getSlideCount() < 1) {
            newButton.setEnabled(false);
            playButton.setEnabled(false);
            editButton.setEnabled(false);
        }

        // Focus goes to Play when there is a show to play, otherwise to New.
        if (slideList.getModel().getSize() > 0) {
            playButton.requestFocus();
        } else {
            newButton.requestFocus();

        }
        show();
    }

    /**
     * Dispatches on the event source. Any source not matched earlier, which leaves the Play
     * button, starts a preview.
     */
    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
        // The timer has fired: a renderer on the document is handed to the show manager, plays the
        // positions that startPreview collected, and then this dialog closes.
        if (src == previewTimer) {
            PageRenderer renderer = new PageRenderer(document, 0);
            document.getShowManager().start(renderer);
            renderer.playSlides(pendingIndices);
            close();
        } else if (src == newButton)
            addSlide();
        else if (src == editButton)
            editSlide();
        else if (src == deleteButton)
            deleteSlide();
        else if (src == copyButton)
            copySlide();
        else if (src == closeButton)
            finishEdit(true);
        else {
            startPreview();
        }
    }


    /**
     * Adds the name of each non-null item to the list model; if any name was added, all four
     * per-show buttons are marked as enabled.
     */
    private void loadSlideList() {
        String[] customShows;
        customShows = new String[items.getCount()];
        for (int i = 0, items = customShows.length; i < items; i++) {
            if (this.items.getItem(i) != null) {
                customShows[i] = this.items.getItem(i).getName();
                listModel.addElement(customShows[i]);
            }
        }
        if (listModel.getSize() != 0) {
            canEditAny = true;
            canDeleteAny = true;
            canCopyAny = true;
            canPlayAny = true;
        }
    }


    /**
     * Picks the first name of the form 自定义放映N that is not in the list, stores it in pendingName
     * and opens CustomShowDialog2 with a new Item carrying that name. Nothing opens when the
     * document has no slides.
     */
    private void addSlide() {
        editing = false;
        // The inner scan repeats once per entry so that names in any order are caught: for the
        // list [自定义放映2, 自定义放映1], the first pass finds 1 and moves to 2, the second finds 2 and
        // moves to 3, giving 自定义放映3.
        for (int i = 0, size = listModel.getSize(); i < size; i++) {
            for (int j = 0, size2 = listModel.getSize(); j < size2; j++) {
                if (("自定义放映" + nextNameIndex).equals(listModel.getElementAt(j))) {
                    nextNameIndex++;
                }
            }
        }
        pendingName = ("自定义放映" + nextNameIndex);
        nextNameIndex = 1;
        slideNames = getSlideNames();
        elementNames = getExtraNames();
        if (slideNames.length == 0)
            return;
        Item item = new Item();
        item.setName(pendingName);
        new CustomShowDialog2(
                context.getApp().getFrame(), true, this, item).show();
    }

    /**
     * Uses the selected row as the index into items; selectedRow, pendingName, the slide titles
     * and the show's element names and ids are set before CustomShowDialog2 opens on that Item.
     */
    private void editSlide() {
        editing = true;
        selectedRow = slideList.getSelectedIndex();
        Item item = items.getItem(selectedRow);
        pendingName = item.getName();
        slideNames = getSlideNames();
        elementNames = getElementNames(slideList.getSelectedIndex());
        elementIds = getElementIds(slideList.getSelectedIndex());
        new CustomShowDialog2(
                context.getApp().getFrame(), true, this, item).show();
    }

    /**
     * Records a snapshot of the item and its index before removing it from both the items and the
     * list model, so the removal can be undone as part of undoManager.
     */
    private void deleteSlide() {
        int selectedIndex = slideList.getSelectedIndex();
        if (selectedIndex == document.getShadowIndex()) {
            // When the deleted row equals the document's shadow index, its fill type is set to 0.
            document.setFillType(0);
        }
        Item item = items.getItem(selectedIndex);
        SnapshotCommand c = new SnapshotCommand(items);
        c.setupIndexed(item, selectedIndex);
        undoManager.addEdit(c);
        items.removeItem(selectedIndex);
        listModel.removeElementAt(selectedIndex);
        if (document.getShowSettings() != null)
            document.getShowSettings().refresh(false);
        // After a delete the selection stays at the same row, or moves up one if the last row was
        // removed: deleting row 2 of 3 leaves 2 rows and selects row 1. An empty list disables the
        // per-show buttons and focuses New.
        if (listModel.getSize() != 0) {
            if (selectedIndex == listModel.getSize()) // if was last item
                selectedIndex--; // select previous item
            slideList.setSelectedIndex(selectedIndex);
        } else {
            deleteButton.setEnabled(false);
            editButton.setEnabled(false);
            copyButton.setEnabled(false);
            playButton.setEnabled(false);
            newButton.requestFocusInWindow();
        }
        slideList.ensureIndexIsVisible(selectedIndex);
    }

    /**
     * Clones the selected show under a new unique name and appends it to the end of both the list
     * model and the items, so the new row and the new item share the same index; the snapshot is
     * recorded for undo.
     */
    private void copySlide() {
        int size = listModel.getSize();
        int selectedIndex = slideList.getSelectedIndex();
        Item item = items.getItem(selectedIndex);
        String name = item.getName();
        Item dupItem = (Item) item.clone();
        SnapshotCommand c = new SnapshotCommand(items);
        c.setupSnapshot(dupItem);
        undoManager.addEdit(c);
        dupItem.setName(uniqueCopyName(name));
        listModel.add(size, dupItem.getName());
        items.addItem(dupItem);
        slideList.setSelectedIndex(size);
        slideList.ensureIndexIsVisible(size);
    }

    /**
     * Builds a name (复件N)name that no item uses yet. For a name already starting with (复件, only
     * the single character before the first ) is read as N and incremented, and the prefix is
     * stripped: (复件1)演示 becomes base 演示 with search from 2, giving (复件2)演示 if that is free. If
     * that character is not a digit, the search starts at 1.
     */
    private String uniqueCopyName(String name) {
        String result = name;
        int num = 1;
        if (name.startsWith("(复件")) {
            int pos = name.indexOf(")");
            try {
                num = Integer.parseInt(name.substring(pos - 1, pos));
                num++;
            } catch (Exception ex) {
            }
            name = name.substring(pos + ")".length());
        }
        // Existing names are collected once, and then numbers are tried upward from num until one
        // gives an unused name.
        ArrayList existing = new ArrayList();
        for (int i = 0, cnt = items.getCount(); i < cnt; i++)
            existing.add(items.getItem(i).getName());
        for (int i = num; i < Integer.MAX_VALUE; i++) {
            result = "(复件" + i + ")" + name;
            if (!existing.contains(result))
                break;
        }
        return result;
    }

    /**
     * Posts the collected edits as one undoable step labelled 自定义放映, then either closes the dialog
     * or only hides it; the preview uses hiding so that the timer can still close the dialog
     * later.
     */
    public void finishEdit(boolean doClose) {
        if ((undoManager.getEdits().size() > 0)) {
            undoManager.end();
            document.fireUndoableEditUpdate(undoManager, "自定义放映");
        }
        if (doClose) {
            close();
        } else {
            setVisible(false);
        }
    }

    /**
     * Hides the dialog, stops any edit in the host's view, converts the selected show's slide ids
     * into 1-based document positions, and schedules the show 50 ms later on a non-repeating
     * timer, and only if the document has a show manager.
     */
    private void startPreview() {
        finishEdit(false);
        if (host.getView() != null)
            host.getView().stopEdit();
        Item item = items
                .getItem(slideList.getSelectedIndex());
        if (item != null) {
            pendingIndices = new int[item.getSlideCount()];
            if (pendingIndices.length > 0) {
                PresentationSlide[] slides = document.getSlides();
                int[] ids = item.getSlideIds();
                // Each id is matched against the slide ids in document order. The match at index
                // col is stored as col + 1; an id with no match leaves its entry at 0.
                for (int i = 0, count = pendingIndices.length; i < count; i++) {
                    for (int col = 0, total = slides.length; col < total; col++)
                        if (ids[i] == slides[col].getId()) {
                            pendingIndices[i] = (col + 1);
                            break;
                        }
                }
            }
        }
        if ((document.getShowManager() != null)) {
            // start the show after a short delay
            previewTimer = new Timer(50, this);
            previewTimer.setRepeats(false);
            previewTimer.start();
        }
    }

    /**
     * One title per document slide, in slide order; empty when the document has no slides.
     */
    public String[] getSlideNames() {
        String[] titles = new String[document.getSlideCount()];
        for (int i = 0, max = titles.length; i < max; i++) {
            titles[i] = document.getSlide(i).getTitle();
        }
        return titles;
    }

    /**
     * Returns null for no selection (-1). Otherwise it first removes from the show every slide id
     * for which document.getObjectByIndex returns null, then returns the titles of the remaining
     * ones in show order.
     */
    public String[] getElementNames(int index) {
        if (index == -1)
            return null;
        int[] ids = items.getItem(index).getSlideIds();
        for (int i = 0, length = ids.length; i < length; i++) {
            int prestentEle = ids[i];
            if (document.getObjectByIndex(prestentEle) == null) {
                items.getItem(index).removeSlide(prestentEle);
            }
        }
        String[] extraName = new String[items.getItem(index).getSlideIds().length];
        for (int i = 0, length = extraName.length; i < length; i++) {
            extraName[i] = document.getObjectByIndex(items.getItem(index)
                    .getSlideIds()[i]).getTitle();
        }
        return extraName;
    }

    /**
     * Applies the same pruning as getElementNames and returns the show's remaining slide ids; null
     * for index -1.
     */
    public int[] getElementIds(int index) {
        if (index == -1)
            return null;
        int[] ids = items.getItem(index).getSlideIds();
        for (int i = 0, length = ids.length; i < length; i++) {
            int prestentEle = ids[i];
            if (document.getObjectByIndex(prestentEle) == null) {
                items.getItem(index).removeSlide(prestentEle);
            }
        }
        int[] extraName = items.getItem(index)
                .getSlideIds();
        return extraName;
    }

    /**
     * Always returns an empty array; addSlide stores it as elementNames for a new show.
     */
    public String[] getExtraNames() {
        return new String[0];
    }

    /**
     * Invoked when a mouse button has been clicked (pressed and released) on a
     * component.
     */
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Invoked when the mouse enters a component.
     */
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * Invoked when the mouse exits a component.
     */
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Invoked when a mouse button has been pressed on a component.
     */
    public void mousePressed(MouseEvent e) {
        // A double press on the list opens the editor for the selected show, if there is one.
        if ((e.getSource() == slideList) && (e.getClickCount() == 2)) {
            if (slideList.getSelectedValue() != null)
                editSlide();
        }

    }

    /**
     * Invoked when a mouse button has been released on a component.
     */
    public void mouseReleased(MouseEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        if (e.getSource() == slideList) {
            // Enter in the list also opens the editor for the selected row.
            if ((e.getKeyCode() == KeyEvent.VK_ENTER)) {
                editSlide();
            }
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Stops the pending preview timer, if any, so it cannot fire later, and drops the references
     * to the host, document, context and controls.
     */
    protected void extraAction() {
        if (previewTimer != null) {
            previewTimer.stop();
            previewTimer = null;
        }
        host = null;
        titleLabel = null;
        listModel = null;
        slideList = null;
        newButton = null;
        editButton = null;
        deleteButton = null;
        copyButton = null;
        closeButton = null;
        document = null;
        context = null;
    }
}
