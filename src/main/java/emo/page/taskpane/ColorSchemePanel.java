/*
 * Task-pane panel that shows the color schemes of a slide sheet as preview cells and applies the
 * chosen one to the active slide editor's document. It registers as a shape-event listener on that
 * editor's document in the constructor, in hasBeenAdded or on checkInfo message 0, and unregisters
 * in willBeRemoved or on message 1; each slide event then reruns refreshState. refreshState
 * decides from document type, view mode and lock state whether the list is enabled. If it is,
 * applySchemesForMode picks a sheet, loadSchemes rebuilds the scheme, color and preview arrays,
 * list group 0 is replaced and the sheet's palette is selected. A list click applies
 * schemes[index] with a scope chosen from slide count and view mode, while popup items apply
 * schemes[popupIndex], which is recorded when the menu is built.
 */
package emo.page.taskpane;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.taskpane.ETPList;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.AppContext2;

import app.slide.view.SlideEditorPanel;
import app.view.layout.ApplyScope;
import app.view.layout.event.AnimationPaneListener;
import app.view.layout.event.SlideEvent;
import app.imagecache.DocumentModel;
import app.slide.layout.SheetModel;
import app.chart.style.ColorPalette;
import app.slide.color.preview.SchemePreview;
import app.slide.color.preview.SchemePreviewSize;
import app.transition.AnimationUtils;
import app.animation.effect.names.ActionCommands;
import ui.LayoutMetrics;
import ui.pane.TaskPaneLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class ColorSchemePanel extends JPanel implements ActionListener, ICellRenderer, ITaskPanel, AnimationPaneListener {
    
    private ELabel schemeLabel;
    
    private ETPList schemeList;
    
    private JScrollPane scrollPane;
    
    /**
     * Number of schemes in the last loaded sheet, which is also the row count of schemeColors and
     * the length of schemes and schemePanels.
     */
    private int groupCount;
    
    /**
     * Read at construction and when checkInfo switches editors; refreshes load their sheet through
     * applySchemesForMode instead.
     */
    private SheetModel currentScheme;
    
    private SlideEditorPanel activeDoc;
    
    /**
     * Twelve colors per scheme, one row for each entry of schemes, handed to the matching preview.
     */
    private Color[][] schemeColors;
    
    private ColorPalette[] schemes;
    
    /**
     * Preview components that serve directly as list cells, because getCellRenderer returns the
     * cell value itself.
     */
    private SchemePreview[] schemePanels;
    
    /**
     * Set to true in the constructor and never changed here, so the large cell sizes are used for
     * the list and for every preview.
     */
    private boolean largeCells;
    
    /**
     * Document of activeDoc on which this panel is registered as a shape-event listener; null
     * while unbound.
     */
    private DocumentModel view;
    
    /**
     * View mode and cell index captured when the popup menu was built; actionPerformed applies
     * schemes[popupIndex] for menu commands.
     */
    private int currentMode, popupIndex;
    
    private AppContext2 context;
    
    public ColorSchemePanel(AppContext2 appContext) {
        // Null layout: layoutChildren positions the children by hand.
        super(null);
        
        context = appContext;
        
        activeDoc = (SlideEditorPanel) appContext.getActiveEditor();
        schemeLabel = new ELabel("应用配色方案:");
        add(schemeLabel);
        
        largeCells = true;
        schemeList = new ETPList(1, this, SchemePreviewSize.DEFAULT_WIDTH, SchemePreviewSize.DEFAULT_HEIGHT, TaskPaneLayout.MARGIN * 2, 3);
        schemeList.addActionListener(this);
        scrollPane = schemeList.getScrollPane();
        add(scrollPane);
        
        if (largeCells)
            schemeList.setLargeCell(TaskPaneLayout.LARGE_CELL_WIDTH, TaskPaneLayout.LARGE_CELL_HEIGHT);
        
        // view is always null at this point, so the branch depends only on whether an active slide
        // editor exists.
        if (activeDoc != null && view == null) {
            view = activeDoc.getDocument();
            view.addShapeEvent(this);
            // If the current page is null, loadSchemes does nothing, groupCount stays 0 and the
            // group is added empty with a null array.
            currentScheme = view.getCurrentPage();
            loadSchemes(currentScheme);
            schemeList.addGroup(null, groupCount, schemePanels, null);
            selectScheme((currentScheme == null) ? null : currentScheme.getPalette());
        } else {
            schemeLabel.setEnabled(false);
            setListEnabled(false);
        }
    }
    
    public void doLayout() {
        layoutChildren(getWidth(), true);
    }
    
    /**
     * Places the label at the top left. When all is true, the scroll pane fills the space below
     * one row, inset by MARGIN on both sides and by BOTTOM_MARGIN at the bottom. getMinHeight
     * passes false, so only the label moves.
     */
    private void layoutChildren(int width, boolean all) {
        EBeanUtilities.setBounds(schemeLabel, this, TaskPaneLayout.MARGIN, 0, 0, 0);
        if (all)
            EBeanUtilities.setBounds(scrollPane, this, TaskPaneLayout.MARGIN, LayoutMetrics.ROW_HEIGHT, width - TaskPaneLayout.MARGIN * 2, getHeight() - LayoutMetrics.ROW_HEIGHT - LayoutMetrics.BOTTOM_MARGIN);
    }
    
    public Component getCellRenderer(Component c, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        return (Component) value;
    }
    
    public Object getCellToolTip(Component c, Object value, int index) {
        return null;
    }

    public boolean hasPopupMenu(Component target, Object source, int index) {
        return true;
    }
    
    /**
     * Builds the popup for the cell at index and records index and view mode. Modes 0 to 3 give
     * the two menuCommands items, preceded by the "应用于母版(M)" item only when the document has more
     * than one slide. Mode 5 gives the two OUTLINE_ITEMS, 7 and 8 one item each, 9 the two
     * OTHER_VIEW_ITEMS, and any other mode the two menuCommands items. For example, mode 2 with
     * one slide yields { ai, si }.
     */
    public Component[] getPopupMenus(Component target, Object source, int index) {
        popupIndex = index;
        currentMode = view.getViewMode();
        
        // Created up front because every mode except 5, 7, 8 and 9 returns these two items.
        EMenuItem ai = EMenuItem.create(ActionCommands.menuCommands[0], 'A', 1, this);
        EMenuItem si = EMenuItem.create(ActionCommands.menuCommands[1], 'S', 2, this);

        EMenuItem hi;
        EMenuItem xi;
        if(currentMode >= 0 && currentMode < 4) {
            hi = null;
            xi = null;

            boolean ni = view.getSlideCount() > 1;
            if(ni) {
                xi = EMenuItem.create("应用于母版(M)", 'M', 0, this);
            }

            if(ni) {
                return new Component[] { xi, ai, si };
            } else {
                return new Component[] { ai, si };
            }
        }

        if(currentMode == 5) {
            hi = EMenuItem.create(ActionCommands.OUTLINE_ITEMS[0], 'A', 0, this);
            xi = EMenuItem.create(ActionCommands.OUTLINE_ITEMS[1], 'S', 1, this);
            return new Component[] { hi, xi };
        }

        if(currentMode == 7) {
            hi = EMenuItem.create("应用于讲义母版(H)", 'H', 0, this);
            return new Component[] { hi };
        }

        if(currentMode == 8) {
            hi = EMenuItem.create("应用于备注母版(N)", 'N', 0, this);
            return new Component[] { hi };
        }

        return currentMode == 9 ? new Component[] { EMenuItem.create(ActionCommands.OTHER_VIEW_ITEMS[0], 'A', 0, this), EMenuItem.create(ActionCommands.OTHER_VIEW_ITEMS[1], 'N', 1, this) } : new Component[] { ai, si };
    }
    
    public JComponent getComponent() {
        return this;
    }
    
    /**
     * Sums two rows, three gaps, the bottom margin, one cell height and twice the margin; because
     * largeCells is always true, the large cell height is used. The layoutChildren call only
     * repositions the label.
     */
    public int getMinHeight(int width) {
        layoutChildren(width, false);
        return largeCells ? LayoutMetrics.ROW_HEIGHT * 2 + TaskPaneLayout.GAP * 3 + LayoutMetrics.BOTTOM_MARGIN + TaskPaneLayout.LARGE_CELL_HEIGHT + TaskPaneLayout.MARGIN * 2 : LayoutMetrics.ROW_HEIGHT * 2 + TaskPaneLayout.GAP * 3 + LayoutMetrics.BOTTOM_MARGIN + SchemePreviewSize.DEFAULT_HEIGHT + TaskPaneLayout.MARGIN * 2;
    }
    
    /**
     * Drops references and unregisters from the list and the document. After this, no method that
     * touches schemeLabel or schemeList may run, because both are null.
     */
    public void willBeRemoved() {
        schemeLabel = null;
        int i = 0, n;
        if (schemePanels != null) {
            n = schemePanels.length;
            for (i = 0; i < n; i++)
                schemePanels[i] = null;
        }
        
        if (schemeList != null) {
            schemeList.removeActionListener(this);
            schemeList.removeAll();
        }
        
        schemeList = null;
        
        scrollPane = null;
        
        currentScheme = null;
        
        EBeanUtilities.clearComponent(this);
        
        if (view != null) {
            view.removeShapeEvent(this);
            view = null;
        }
    }
    
    /**
     * Refreshes if the panel is already bound. Otherwise it binds only when the active editor is a
     * SlideEditorPanel, and if not, shows the controls disabled.
     */
    public void hasBeenAdded() {
        if (activeDoc != null && view != null)
            refreshState();
        else if (context.getActiveEditor() instanceof SlideEditorPanel) {
            activeDoc = (SlideEditorPanel) context.getActiveEditor();
            view = activeDoc.getDocument();
            view.addShapeEvent(this);
            refreshState();
        } else {
            schemeLabel.setEnabled(false);
            setListEnabled(false);
        }
    }
    
    /**
     * Always returns null. Type 0 rebinds to the active editor when it differs from activeDoc,
     * moving the listener registration; type 1 unbinds and disables; 4 reruns hasBeenAdded; 18 and
     * 19 disable without unbinding; other types are ignored.
     */
    public Object checkInfo(int messageType, Object message) {
        switch (messageType) {
            case 0:
                SlideEditorPanel t = (SlideEditorPanel) context.getActiveEditor();
                if (activeDoc != t) {
                    // The panel unregisters from the old document first, so it never stays
                    // subscribed to a document it no longer shows.
                    if (view != null)
                        view.removeShapeEvent(this);
                    activeDoc = t;
                    view = activeDoc.getDocument();
                    view.addShapeEvent(this);
                    currentScheme = view.getCurrentPage();
                    refreshState();
                }
                break;
            case 1:
                activeDoc = null;
                if (view != null) {
                    view.removeShapeEvent(this);
                    view = null;
                }
                schemeLabel.setEnabled(false);
                setListEnabled(false);
                break;
            case 4:
                hasBeenAdded();
                break;
            case 18:
            case 19:
                schemeLabel.setEnabled(false);
                setListEnabled(false);
                break;
        }
        return null;
    }
    
    /**
     * Group 0 is emptied before the enabled state is set, so disabling also removes the previews,
     * and enabling leaves the list empty until applySchemesForMode refills it.
     */
    private void setListEnabled(boolean enabled) {
        schemeList.modifyGroup(0, null, 0, null, null);
        schemeList.setEnabled(enabled);
    }
    
    /**
     * Scans schemes with equals and keeps the last match; if nothing matches, the list selection
     * is left as it is. Callers pass a palette only after loadSchemes has filled schemes from the
     * same sheet.
     */
    private void selectScheme(ColorPalette s) {
        if (s == null)
            return;
        int index = -1, i = 0, n = schemes.length;
        for (; i < n; i++)
            if (s.equals(schemes[i]))
                index = i;
        if (index != -1)
            schemeList.setCurrentIndex(index);
    }
    
    /**
     * Rebuilds schemes, schemeColors and schemePanels from the sheet's style copy; a null sheet
     * leaves all three, and groupCount, as they were. For example, a sheet with 3 styles gives a 3
     * x 12 color table and 3 previews.
     */
    private void loadSchemes(SheetModel s) {
        if (s == null)
            return;
        schemes = s.getStylesCopy();
        groupCount = schemes.length;
        
        schemeColors = new Color[groupCount][12];
        schemePanels = new SchemePreview[groupCount];
        
        for (int i = 0; i < groupCount; i++) {
            // Each preview gets its scheme's twelve colors, indices 0 to 11.
            for (int j = 0; j < 12; j++)
                schemeColors[i][j] = schemes[i].getColor(j);
            schemePanels[i] = new SchemePreview(null, largeCells ? TaskPaneLayout.LARGE_CELL_WIDTH : SchemePreviewSize.DEFAULT_WIDTH, largeCells ? TaskPaneLayout.LARGE_CELL_HEIGHT : SchemePreviewSize.DEFAULT_HEIGHT);
            schemePanels[i].setCellSize(largeCells ? TaskPaneLayout.LARGE_CELL_WIDTH : SchemePreviewSize.DEFAULT_WIDTH, largeCells ? TaskPaneLayout.LARGE_CELL_HEIGHT : SchemePreviewSize.DEFAULT_HEIGHT, largeCells);
            schemePanels[i].setColors(schemeColors[i]);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        AnimationUtils.handleAnimationEvent(context);
        Object source = e.getSource();
        String s = e.getActionCommand();
        int index;
        if (source == schemeList) {
            // With no current selection, the first scheme is used.
            index = schemeList.getCurrentIndex();
            if (index == -1)
                index = 0;

            // Scope: more than one slide in mode 0 or 3 applies to the master, and more than one
            // slide in mode 5 applies to the selection without notifying the event listener.
            // Anything else, including any one-slide document, applies to all; for example, one
            // slide in mode 0 gives All.
            if(view.getSlideCount() > 1 && (view.getViewMode() == 0 || view.getViewMode() == 3)) {
                if(activeDoc.hasEventListener()) {
                    activeDoc.getEventListener().notifyColorScheme(activeDoc, schemes[index], ApplyScope.Master);
                }
                activeDoc.getInputHandler().applyColorScheme(schemes[index], ApplyScope.Master);
            } else if(view.getSlideCount() > 1 && view.getViewMode() == 5) {
                activeDoc.getInputHandler().applyColorScheme(schemes[index], ApplyScope.Select);
            } else {
                if(activeDoc.hasEventListener()) {
                    activeDoc.getEventListener().notifyColorScheme(activeDoc, schemes[index], ApplyScope.All);
                }
                activeDoc.getInputHandler().applyColorScheme(schemes[index], ApplyScope.All);
            }

            context.getActionManager().setProperty(296, -3, -1, null);
        }

        // Command strings are compared with ==, by identity, against the constants used in
        // getPopupMenus; equal literals are interned into one object, but an equal string built at
        // run time matches no branch. Only the two menuCommands items notify the event listener.
        if(s == ActionCommands.menuCommands[0]) {
            if(activeDoc.hasEventListener()) {
                activeDoc.getEventListener().notifyColorScheme(activeDoc, schemes[popupIndex], ApplyScope.All);
            }
            activeDoc.getInputHandler().applyColorScheme(schemes[popupIndex], ApplyScope.All);
            schemeList.setCurrentIndex(popupIndex);
        } else if(s == ActionCommands.menuCommands[1]) {
            if(activeDoc.hasEventListener()) {
                activeDoc.getEventListener().notifyColorScheme(activeDoc, schemes[popupIndex], ApplyScope.Select);
            }
            activeDoc.getInputHandler().applyColorScheme(schemes[popupIndex], ApplyScope.Select);
            schemeList.setCurrentIndex(popupIndex);
        } else if(s == ActionCommands.OUTLINE_ITEMS[0]) {
            activeDoc.getInputHandler().applyColorScheme(schemes[popupIndex], ApplyScope.All);
            schemeList.setCurrentIndex(popupIndex);
        } else if(s == ActionCommands.OUTLINE_ITEMS[1]) {
            activeDoc.getInputHandler().applyColorScheme(schemes[popupIndex], ApplyScope.Select);
            schemeList.setCurrentIndex(popupIndex);
        } else if(s == "应用于讲义母版(H)") {
            activeDoc.getInputHandler().applyColorScheme(schemes[popupIndex], ApplyScope.Select);
            schemeList.setCurrentIndex(popupIndex);
        } else if(s == "应用于备注母版(N)") {
            activeDoc.getInputHandler().applyColorScheme(schemes[popupIndex], ApplyScope.Master);
            schemeList.setCurrentIndex(popupIndex);
        } else if(s == ActionCommands.OTHER_VIEW_ITEMS[0]) {
            activeDoc.getInputHandler().applyColorScheme(schemes[popupIndex], ApplyScope.All);
            schemeList.setCurrentIndex(popupIndex);
        } else if(s == ActionCommands.OTHER_VIEW_ITEMS[1]) {
            activeDoc.getInputHandler().applyColorScheme(schemes[popupIndex], ApplyScope.Select);
            schemeList.setCurrentIndex(popupIndex);
        } else if(s == "应用于母版(M)") {
            activeDoc.getInputHandler().applyColorScheme(schemes[popupIndex], ApplyScope.Master);
        }
    }
    
    @Override
    public void onSlideEvent(SlideEvent e) {
        refreshState();
    }
    
    /**
     * Enables and clears the list, then decides by document type. Type 0 offers schemes only in
     * mode 5 with the outline side view unlocked, and in modes 7 and 8; other modes disable both
     * the label and the list. Any other type keeps the label enabled and checks the lock of the
     * panel for the mode: the text panel in 3, the outline side view in 5, the normal editor
     * otherwise. If that panel is locked, only the list is disabled.
     */
    private void refreshState() {
        int mode = view.getViewMode();
        int docType = view.getDocumentType();
        setListEnabled(true);
        if (docType == 0) {
            if (mode == 5) {
                schemeLabel.setEnabled(true);
                if(activeDoc.getOutlinePanel().getSideView().isLocked()) {
                    setListEnabled(false);
                } else
                applySchemesForMode(mode);
            } else if (mode == 7 || mode == 8) {
                schemeLabel.setEnabled(true);
                applySchemesForMode(mode);
            } else {
                schemeLabel.setEnabled(false);
                setListEnabled(false);
            }
        } else {
        	schemeLabel.setEnabled(true);
            if ((mode == 3) ? activeDoc.getTextPanel() != null && activeDoc.getTextPanel().isLocked() : ((mode == 5) ? activeDoc.getOutlinePanel().getSideView().isLocked() : activeDoc.getNormalPanel() != null && activeDoc.getNormalPanel().getEditor().isLocked())) {
                setListEnabled(false);
            } else {
                applySchemesForMode(mode);
            } 
        }
    }

    /**
     * Static form of refreshState's decision for a given editor and mode, without touching any
     * panel: for example, document type 0 gives true in mode 7 and false in mode 0. For other
     * types in mode 5, a missing outline panel or side view counts as applicable.
     */
    public static boolean isApplicable(SlideEditorPanel slidePanel, int mode) {
        int docType = slidePanel.getDocument().getDocumentType();
        if (docType == 0) {
            if (mode == 5) {
                if (slidePanel.getOutlinePanel().getSideView().isLocked())
                    return false;
                else
                    return true;
            } else if (mode == 7 || mode == 8)
                return true;
            else
                return false;
        } else {
            if (mode == 3) {
                if (slidePanel.getTextPanel() != null && slidePanel.getTextPanel().isLocked())
                    return false;
                else
                    return true;
            } else if (mode == 5) {
                if (slidePanel.getOutlinePanel() == null || slidePanel.getOutlinePanel().getSideView() == null || !slidePanel.getOutlinePanel().getSideView().isLocked())
                    return true;
                else
                    return false;
            } else {
                if (slidePanel.getNormalPanel() != null && slidePanel.getNormalPanel().getEditor().isLocked())
                    return false;
                else
                    return true;
            }
        }
    }

    /**
     * Picks the sheet for the mode: the outline sheet for 5, the active object for 8, the current
     * object for 7 and the last object otherwise. It then reloads group 0 and selects that sheet's
     * palette. With a null sheet, loadSchemes keeps the previous arrays, so the earlier previews
     * are put back.
     */
    private void applySchemesForMode(int mode) {
        SheetModel s;
        if(mode == 5) {
            s = view.getOutlineSheet();
        } else if(mode == 8) {
            s = view.getActiveObject();
        } else if(mode == 7) {
            s = view.getCurrentObject();
        } else {
            s = view.getLastObject();
        }

        schemeList.setEnabled(true);
        loadSchemes(s);
        schemeList.modifyGroup(0, null, groupCount, schemePanels, null);
        selectScheme(s != null ? s.getPalette() : null);
    }
}
