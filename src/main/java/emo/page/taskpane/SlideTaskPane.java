/*
 * Shows the slide layouts of the active slide document as grouped thumbnails in a task pane and
 * applies, reapplies or clears a layout when the user picks a cell or a popup menu item.
 * rebuildList turns the document's layout tree into list groups, a flat thumbnail array and
 * groupIndexMap, which toSlideIndex and findListIndex then use to convert between list cell
 * indexes and packed layout codes. The pane registers with the document's event source and calls
 * rebuildList again, through checkInfo and onDocumentChanged, when the active editor changes or
 * layouts change. updateEnabledState decides from the view mode and selection whether the list is
 * usable, and selectionLocked gates both menus and list picks.
 */
package emo.page.taskpane;

import app.chart.style.LayoutRecord;
import app.animation.effect.names.ActionCommands;
import app.shape.draw.ShapeUtil;
import app.imagecache.DocumentModel;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SlideLayout;
import app.slide.page.binder.BinderImpl;
import app.slide.view.EditorActions;
import app.slide.view.SlideEditorPanel;
import app.view.layout.ApplyScope;
import app.view.layout.event.AnimationPaneListener;
import app.view.layout.event.SlideEvent;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.taskpane.ETPList;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.AppContext2;
import ui.LayoutMetrics;
import ui.pane.TaskPaneLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class SlideTaskPane extends JPanel implements ActionListener, ICellRenderer, ITaskPanel, AnimationPaneListener {
    private ETPList slideList;
    private ELabel hintLabel;
    private ECheckBox showOnInsertCheckBox;
    private DocumentModel slideManager;
    private SlideEditorPanel document;
    private AppContext2 application;
    private JScrollPane scrollPane;
    /**
     * True when the document has nothing a layout can be applied to; it disables the first two
     * popup items and makes list picks return early while the document has a selection.
     */
    private boolean selectionLocked;
    /**
     * Row k mirrors list group k; for example a layout with id 4 and children 7 and 9 gives {4, 7,
     * 9}, so list cell (k << 16) | 1 maps to child id 9.
     */
    private int[][] groupIndexMap; // the first value is layout id, others are its child layouts' ids.
    private int thumbWidth;
    private int thumbHeight;
    /**
     * List cell index of the last popup request, packed as group in the high 16 bits and item in
     * the low 16; menu commands handled later in actionPerformed act on it.
     */
    private int popupIndex;
    private SlideThumbnail[] thumbnails;
    private BinderImpl slideRenderer;
    /**
     * Set when the layout set may be stale; onDocumentChanged rebuilds the list only if this is
     * set and the view mode is 0 to 3, or always in mode 5.
     */
    private boolean needsRebuild;

    public SlideTaskPane(AppContext2 applicationContext) {
        // A null layout manager means every child is positioned by hand in layoutComponents.
        super(null);
        application = applicationContext;

        document = (SlideEditorPanel) applicationContext.getActiveEditor();
        if (document != null) {
            slideManager = document.getDocument();
        }

        thumbWidth = TaskPaneLayout.LARGE_CELL_WIDTH;
        thumbHeight = TaskPaneLayout.LARGE_CELL_HEIGHT;

        hintLabel = new ELabel("应用幻灯片版式:");
        this.add(hintLabel);

        // Without a document there are no layouts to list, so the list is built later in
        // hasBeenAdded or checkInfo.
        if (document != null) {
            rebuildList();
        }

        showOnInsertCheckBox = new ECheckBox();
        showOnInsertCheckBox.setText("插入新幻灯片时显示此面板");
        showOnInsertCheckBox.setSelected(applicationContext.getOptions().isShowPanelOnInsert());
        showOnInsertCheckBox.addActionListener(this);
        this.add(showOnInsertCheckBox);

        // The pane listens to the document only when one is bound; willBeRemoved and checkInfo
        // undo this registration.
        if (document != null) {
            slideManager.addShapeEvent(this);
        } else {
            hintLabel.setEnabled(false);
        }
    }

    /**
     * Builds one list group per top-level layout that has children, one thumbnail per child, and
     * fills groupIndexMap in the same order so list indexes can be mapped back to layout ids.
     */
    public void rebuildList() {
        if (slideManager != null) {
            // Cleared first so a rebuild triggered from onDocumentChanged is not repeated until
            // something sets the flag again.
            needsRebuild = false;

            int layoutCount = slideManager.getFlatCount();
            slideList =
                    new ETPList(layoutCount, this, TaskPaneLayout.CELL_WIDTH, TaskPaneLayout.CELL_HEIGHT,
                            TaskPaneLayout.MARGIN * 2, 3);
            slideList.setLargeCell(TaskPaneLayout.LARGE_CELL_WIDTH, TaskPaneLayout.LARGE_CELL_HEIGHT);

            groupIndexMap = new int[layoutCount][]; // build layout map
            if (slideRenderer == null) {
                slideRenderer = new BinderImpl();
            }

            // Layouts without children still get a one-element row holding only their own id, but
            // no list group is added for them.
            for (int k = 0; k < layoutCount; k++) {
                SlideLayout layout = slideManager.getFlatById(k);
                SlideLayout[] children = slideManager.getChildLayouts(layout.getId());
                int childrenCount = children != null ? children.length : 0;
                groupIndexMap[k] = new int[childrenCount + 1];
                groupIndexMap[k][0] = layout.getId();
                if (childrenCount > 0) {
                    SlideThumbnail[] thumbs = new SlideThumbnail[childrenCount];
                    String[] names = new String[childrenCount];
                    for (int m = 0; m < childrenCount; ++m) {
                        groupIndexMap[k][m + 1] = children[m].getId();
                        names[m] = children[m].getName();
                        // All thumbnails share slideRenderer; each one sets size and content on it
                        // before painting.
                        thumbs[m] = new SlideThumbnail(slideRenderer, children[m], thumbWidth, thumbHeight);
                    }
                    slideList.addGroup(layout.getName(), childrenCount, thumbs, names);
                    // The flat thumbnails array grows by this group's thumbnails so
                    // updateEnabledState and disposeThumbnails can reach every cell without
                    // walking the list groups.
                    int oldLaySize = (thumbnails == null ? 0 : thumbnails.length);
                    if (oldLaySize == 0) {
                        thumbnails = thumbs;
                    } else {
                        SlideThumbnail[] all = new SlideThumbnail[oldLaySize + thumbs.length];

                        System.arraycopy(thumbnails, 0, all, 0, thumbnails.length);
                        System.arraycopy(thumbs, 0, all, thumbnails.length, thumbs.length);

                        thumbnails = all;
                        all = null;
                    }

                }
            }
        }

        // The scroll pane comes from the new list, so callers that rebuild must first remove the
        // previous one from this panel.
        scrollPane = slideList.getScrollPane();
        this.add(scrollPane);

        slideList.addActionListener(this);
        slideList.setTitleMid(true);
    }

    @Override
    public void doLayout() {
        layoutComponents(this.getWidth(), true);
    }

    /**
     * Places the hint at the top and the checkbox at the bottom; the list, when doList is set,
     * fills the height between them, which is the full height minus two top gaps and the checkbox
     * height.
     */
    private void layoutComponents(int w, boolean doList) {
        EBeanUtilities.setBounds(hintLabel, this, TaskPaneLayout.MARGIN, 0, 0, 0);
        EBeanUtilities.setBounds(showOnInsertCheckBox, this,
            TaskPaneLayout.MARGIN, this.getHeight() - LayoutMetrics.bottomGap - LayoutMetrics.checkBoxHeight, 0, 0);

        if (doList && scrollPane != null) {
            EBeanUtilities.setBounds(scrollPane, this, TaskPaneLayout.MARGIN, LayoutMetrics.topGap,
                    w - TaskPaneLayout.MARGIN * 2,
                    this.getHeight() - LayoutMetrics.topGap * 2 - LayoutMetrics.checkBoxHeight);
        }

    }

    @Override
    public Component getCellRenderer(Component list, Object value, int cell, boolean selected, boolean hasFocus) {
        // Cells are the SlideThumbnail components themselves, passed in as the cell values by
        // addGroup.
        return (Component) value;
    }

    @Override
    public Object getCellToolTip(Component list, Object value, int cell) {
        return null;
    }

    @Override
    public boolean hasPopupMenu(Component list, Object value, int cell) {
        return true;
    }

    @Override
    public Component[] getPopupMenus(Component list, Object value, int cell) {
        // Remembered so the command chosen from this menu, handled later in actionPerformed,
        // applies to the right cell.
        popupIndex = cell;

        EMenuItem mi1 = EMenuItem.create(ActionCommands.commands[0], 'S', 0, this);
        EMenuItem mi2 = EMenuItem.create(ActionCommands.commands[1], 'L', 1, this);
        EMenuItem mi3 = EMenuItem.create(ActionCommands.commands[2], 'N', 2, this);

        // With selection locked the apply and reapply items are disabled; the third item stays
        // enabled either way.
        if (selectionLocked) {
            mi1.setEnabled(false);
            mi2.setEnabled(false);
        } else {
            mi1.setEnabled(true);
            PresentationSlide[] slides = slideManager.getSlides();
            Set<Integer> set = new HashSet<>();
            if (slides != null) {
                // Collects a code for each slide's layout in use: the layout type code, with the
                // video object index shifted into the high 16 bits when the slide has a
                // placeholder and its layout has a video object.
                for(int k = slides.length; k-- > 0; ) {
                    int id = slides[k].getLayoutRecord().getTypeCode();
                    if (slides[k].getPlaceholder() != null && slides[k].getLayout().findVideoObject() != -1) {
                        id = (slides[k].getLayout().findVideoObject() << 16) | id;
                    }
                    set.add(id);
                }
            }
            // Reapply is offered only when some slide already uses the layout under the popup
            // cell, comparing the packed value from toSlideIndex against the codes collected
            // above.
            mi2.setEnabled(set.contains(toSlideIndex(popupIndex)));
        }

        Component[] components = new Component[4];
        components[0] = mi1; components[1] = mi2; components[3] = mi3;
        return components;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public int getMinHeight(int w) {
        // Positions label and checkbox for width w without touching the list; the minimum height
        // fits one thumbnail row plus gaps and margins.
        layoutComponents(w, false);
        return LayoutMetrics.topGap * 2 + thumbHeight + TaskPaneLayout.MARGIN * 2;
    }

    @Override
    public void willBeRemoved() {
        // Teardown order: listeners and list first, then the document registration, then the
        // shared renderer, and last the thumbnails that referred to it.
        hintLabel = null;
        showOnInsertCheckBox = null;

        if (slideList != null) {
            slideList.removeActionListener(this);
            slideList.removeAll();
        }
        slideList = null;
        groupIndexMap = null;
        scrollPane = null;

        EBeanUtilities.clearComponent(this);

        if (slideManager != null) {
            slideManager.removeShapeEvent(this);
            slideManager = null;
        }

        if (slideRenderer != null) {
            slideRenderer.dispose();
            slideRenderer = null;
        }
        document = null;
        disposeThumbnails();
    }

    private void disposeThumbnails() {
        if (thumbnails != null) {
            for(int k = 0, len = thumbnails.length; k < len; ++k) {
                if (thumbnails[k] != null) {
                    thumbnails[k].release();
                }
                thumbnails[k] = null;
            }
        }
    }

    @Override
    public void hasBeenAdded() {
        // Already bound to a document: just refresh. Otherwise bind to the active editor if it is
        // a slide editor, or disable the pane.
        if (document != null && slideManager !=null) {
            onDocumentChanged();
        } else {
            if (application.getActiveEditor() instanceof SlideEditorPanel) {
                document = (SlideEditorPanel) application.getActiveEditor();
                slideManager = document.getDocument();
                slideManager.addShapeEvent(this);
                onDocumentChanged();
            } else {
                hintLabel.setEnabled(false);
                if (slideList != null) {
                    slideList.setCurrentIndex(-1);
                    slideList.repaint();
                    slideList.setEnabled(false);
                }
            }
        }
    }

    private void onDocumentChanged() {
        // Nothing is done while the document is loading or saving, so the list is not rebuilt from
        // a model that is still changing.
        if (!slideManager.isLoading() && !slideManager.isSaving()) {
            int mode = slideManager.getViewMode();
            if ((needsRebuild && mode >= 0 && mode < 4) || mode == 5) {
                // The old list, its scroll pane and thumbnails are released before rebuildList
                // adds a new scroll pane, so only one list stays in the panel.
                if (slideList != null) {
                    slideList.removeActionListener(this);
                    remove(scrollPane);
                    slideList.clearReference();
                    slideList = null;
                    scrollPane = null;
                }
                disposeThumbnails();
                rebuildList();
            }
            updateEnabledState();

            if (showOnInsertCheckBox != null) {
                showOnInsertCheckBox.setSelected(application.getOptions().isShowPanelOnInsert());
            }
        }
    }

    @Override
    public Object checkInfo(int n, Object info) {
        switch (n) {
            case 0:
                SlideEditorPanel newDoc = (SlideEditorPanel) application.getActiveEditor();
                // Only a different editor causes a rebind; the same document keeps its list and
                // thumbnails.
                if (document != newDoc) {
                    if (slideList != null) {
                        slideList.removeActionListener(this);
                        remove(scrollPane);
                        slideList.clearReference();
                    }
                    slideList = null;
                    scrollPane = null;

                    if (slideManager != null) {
                        slideManager.removeShapeEvent(this);
                        slideManager = null;
                    }

                    disposeThumbnails();
                    document = newDoc;
                    slideManager = document.getDocument();
                    // Registration moves to the new document before rebuildList reads its layouts.
                    slideManager.addShapeEvent(this);
                    rebuildList();
                    this.doLayout();
                    this.updateEnabledState();
                    this.revalidate();
                }
                break;
            case 1:
                hintLabel.setEnabled(false);
                if (slideList != null) {
                    slideList.removeActionListener(this);
                    slideList.clearReference();
                    slideList.repaint();
                    slideList.setEnabled(false);
                }
                // Marks the list stale so the next attachment through hasBeenAdded rebuilds it;
                // thumbnails are kept but drawn disabled.
                needsRebuild = true;
                showOnInsertCheckBox.setEnabled(false);
                document = null;
                if (slideManager != null) {
                    slideManager.removeShapeEvent(this);
                    slideManager = null;
                }
                if (thumbnails != null) {
                    for(int k = 0; k < thumbnails.length; k++) {
                        if (thumbnails[k] != null) {
                            thumbnails[k].setEnabled(false);
                        }
                    }
                }
                break;
            case 4:
                hasBeenAdded();
                return null;
            case 18:
            case 19:
                hintLabel.setEnabled(false);
                if (slideList != null) {
                    slideList.setCurrentIndex(-1);
                    slideList.repaint();
                    slideList.setEnabled(false);
                }
                showOnInsertCheckBox.setEnabled(false);
                break;
        }

        return null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        Object src = e.getSource();

        // Checkbox clicks only update the option and return before document is used.
        if (src == showOnInsertCheckBox) {
            application.getOptions().setShowPanelOnInsert(application, showOnInsertCheckBox.isSelected());
            return;
        }

        EditorActions inputHandler = document.getInputHandler();
        // Commands are compared by reference, which works because the menu items were created with
        // these same ActionCommands.commands strings.
        if (cmd == ActionCommands.commands[0]) {
            int index = toSlideIndex(popupIndex);
            if (document.hasEventListener()) {
                // Any registered event listener is told of the apply before the input handler
                // performs it.
                document.getEventListener().onApply(document, index, ApplyScope.Select);
            }
            inputHandler.applyToIndex(index, ApplyScope.Select);
            slideList.setCurrentIndex(popupIndex);
        } else if (cmd == ActionCommands.commands[1]) {
            int index = toSlideIndex(popupIndex);
            if (document.hasEventListener()) {
                document.getEventListener().onApply(document, index, ApplyScope.ReApply);
            }
            // Reapply acts on the whole document; the packed index only goes to the listener.
            inputHandler.reapplyAll();
        } else if (cmd == ActionCommands.commands[2]) {
            inputHandler.clearAt(toSlideIndex(popupIndex));
            slideList.setCurrentIndex(popupIndex);
        }

        // A cell picked in the list applies its layout when the editor has a selection and
        // otherwise clears it at that index.
        if (src == slideList) { // from slide list selection
            int indexPair = toSlideIndex(slideList.getCurrentIndex());

            // Ignored while the pane is locked and the document has a selection, so nothing is
            // applied to an unsuitable target.
            if (slideManager.getSelectionCount() > 0 && selectionLocked) {
                return;
            }

            if (inputHandler.getSelection().getSelectionCount() > 0) {
                if (document.hasEventListener()) {
                    document.getEventListener().onApply(document, indexPair, ApplyScope.Select);
                }
                inputHandler.applyToIndex(indexPair, ApplyScope.Select);
            } else {
                inputHandler.clearAt(indexPair);
            }
        }

        // After any layout change the current mode's zoom flag is set and the text panel, if
        // present, reloads its content.
        document.setModeZoomFlag(document.getCurrentMode(), true);
        if (document.getTextPanel() != null) {
            document.getTextPanel().refreshContent();
        }
    }

    /**
     * Enables the list only in view modes 0 to 3; in those modes the lock is set when there is no
     * selection, when mode 3's text panel allows insertion, or when the normal panel's content is
     * empty, and otherwise the highlight is synced to the selection.
     */
    private void updateEnabledState() {
        if (showOnInsertCheckBox != null) {
            showOnInsertCheckBox.setEnabled(true);
        }

        // Reads slideList without a null check, so a list must already exist whenever this runs.
        int mode = slideManager.getViewMode();
        if (mode >= 0 && mode < 4) {
            hintLabel.setEnabled(true);
            slideList.setEnabled(true);
            if (slideManager.getSelectionCount() == 0) {
                selectionLocked = true;
                slideList.setCurrentIndex(-1);
                slideList.repaint();
                this.revalidate();
            } else {
                if (mode == 3) {
                    if (document.getTextPanel() != null && document.getTextPanel().isInsertAllowed()) {
                        selectionLocked = true;
                        slideList.setCurrentIndex(-1);
                        slideList.repaint();
                        this.revalidate();
                    } else {
                        selectionLocked = false;
                        updateSelection();
                    }
                } else {
                    if (document.getNormalPanel() != null && document.getNormalPanel().getContent().isEmpty()) {
                        selectionLocked = true;
                        slideList.setCurrentIndex(-1);
                        slideList.repaint();
                        this.revalidate();
                    } else {
                        selectionLocked = false;
                        updateSelection();
                    }
                }
            }

            if (thumbnails != null) {
                for(int i = 0; i < thumbnails.length; ++i) {
                    if (thumbnails[i] != null) {
                        thumbnails[i].setEnabled(true);
                    }
                }
            }
        } else { // Leave normal mode.
            hintLabel.setEnabled(false);
            slideList.setEnabled(false);
            slideList.repaint();
            this.revalidate();
            showOnInsertCheckBox.setEnabled(false);

            if (thumbnails != null) {
                for(int i = 0; i < thumbnails.length; ++i) {
                    if (thumbnails[i] != null) {
                        thumbnails[i].setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Highlights the layout shared by the selected slides, or clears the highlight with -1 when
     * they differ or no match is found.
     */
    private void updateSelection() {
        int[] selectedIndices = slideManager.getSelectedIndexes();
        if (selectedIndices != null) {
            int itemIndex = -1, selectionCount = selectedIndices.length;

            if (selectionCount > 1) {
                int count = 0;
                // Counts selected slides whose layout record equals the first one's and stops at
                // the first mismatch; a null slide is skipped uncounted, so any null or mismatch
                // leaves count below selectionCount.
                for(int t = 0; t < selectionCount; ++t) {
                    if (slideManager.getSlide(selectedIndices[0]) != null && slideManager.getSlide(selectedIndices[t]) != null) {
                        if (slideManager.getSlide(selectedIndices[0]).getLayoutRecord().equals(
                                slideManager.getSlide(selectedIndices[t]).getLayoutRecord())) {
                            ++count;
                        } else {
                            break;
                        }
                    }
                }
                if (count == selectionCount) {
                    itemIndex = findListIndex(slideManager.getSlide(selectedIndices[0]).getLayoutRecord());
                }
            } else {
                // With zero or one selected index the highlight follows the last object the
                // document reports.
                itemIndex = findListIndex(slideManager.getLastObject().getLayoutRecord());
            }

            slideList.setCurrentIndex(itemIndex);
            slideList.repaint();
            this.revalidate();
        }
    }

    /**
     * Unpacks a list index (group in the high 16 bits, item in the low 16 via the short cast) and
     * returns the group's layout id in the high 16 bits ORed with the code of the slide for the
     * child's id; for example 0x00020001 reads groupIndexMap[2][2].
     */
    private int toSlideIndex(int index) {
        int indexPair = index >> 16, itemIndex = (short)index;

        return (groupIndexMap[indexPair][0] << 16) |
                slideManager.getSlideForCode(groupIndexMap[indexPair][itemIndex + 1]).getCode();
    }

    /**
     * Inverse of the list packing: finds the layout record matching the placement, then its group
     * and position; for example group 1, row entry 3 gives (1 << 16) | 2 = 65538, and -1 means not
     * listed.
     */
    public int findListIndex(LayoutRecord placement) {
        int placeCode = placement.getTypeCode();
        // User type codes are converted to attribute types only when the document uses compact
        // layouts, so the lookup matches how those layouts are stored.
        placeCode = (ShapeUtil.isUserType(placeCode) && slideManager.isCompactLayout()
                ? ShapeUtil.toAttrType(placeCode) : placeCode);
        int placeId = placement.getSubType();
        SlideLayout record = slideManager.findLayout(slideManager.toKind(placeId), placeCode);
        if (record == null) {
            return -1;
        }
        // Find the item in slideList
        int rid = record.getId();
        for(int k = 0; k < groupIndexMap.length; ++k) {
            // The group is chosen by the placement's subtype, then the match is searched among
            // that group's child ids starting at entry 1, skipping the group id.
            if (groupIndexMap[k][0] == placeId) {
                for(int j = 1; j < groupIndexMap[k].length; ++j) {
                    if (groupIndexMap[k][j] == rid) {
                        return (k << 16) | (j - 1);
                    }
                }
            }
        }
        return -1;
    }

    // Maps a placement's type code (and its child types) to an edit type code, -1 if unknown.
    public static int getEditTypeCode(LayoutRecord placement) {
        int placeCode = placement.getTypeCode();
        int placeId = placement.getSubType();

        // Codes 1 and 8 depend on the first one or two placeholder types; combinations not listed
        // fall through to -1.
        switch(placeCode) {
            case 0:
                return 0;
            case 1: {
                int type2 = placement.getPlaceholderType(1);

                if (type2 == 14) {
                    return 2;
                } else if (type2 == 18) {
                    return 4;
                } else if (type2 == 22) {
                    return 65537;
                } else if (type2 == 21) {
                    return 196608;
                } else if (type2 == 24) {
                    return 196609;
                } else if (type2 == 20) {
                    return 196615;
                }

                return -1;
            }
            case 7:
                return 1;
            case 8: {
                int type2 = placement.getPlaceholderType(1);
                int type3 = placement.getPlaceholderType(2);

                if (type2 == 14 && type3 == 14) {
                    return 3;
                } else if (type2 == 14 && type3 == 22) {
                    return 131072;
                } else if (type2 == 22 && type3 == 14) {
                    return 131073;
                } else if (type2 == 22 && type3 == 18) {
                    return 131074;
                } else if (type2 == 18 && type3 == 22) {
                    return 131075;
                } else if (type2 == 14 && type3 == 24) {
                    return 196610;
                } else if (type2 == 24 && type3 == 14) {
                    return 196611;
                } else if (type2 == 14 && type3 == 20) {
                    return 196612;
                } else if (type2 == 20 && type3 == 14) {
                    return 196613;
                }

                return -1;
            }
            case 16:
                return 65536;
            case 17:
                return 5;
            case 18:
                return 196614;
            // Code 99 and any code of 100 or more pack the subtype above the code; for example
            // subtype 3 and code 120 give (3 << 16) | 120 = 196728.
            case 99:
                return (placeId << 16) | placeCode;
        }

        if (placeCode >= 100) {
            return (placeId << 16) | placeCode;
        }

        return -1;
    }

    @Override
    public void onSlideEvent(SlideEvent event) {
        switch(event.getType()) {
            // These events only refresh enablement and selection highlighting.
            case 105:
            case 119: {
                updateEnabledState();
                break;
            }
            case 114:
            case 108:
            case 109:
            case 110:
            case 111:
            case 126:
            case 127:
            case 128:
            case 129:
            case 101:
            case 122:
            case 103:
            case 104:
            case 100:
            case 121:
            case 125: {
                // These events rebuild the list only when the preview is not empty, by setting
                // needsRebuild and reattaching through checkInfo(4), which reaches
                // onDocumentChanged.
                if (!slideManager.getPreview().isEmpty()) {
                    needsRebuild = true;
                    checkInfo(4, null);
                }
                break;
            }
        }
    }
}
