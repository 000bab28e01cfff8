/*
 * Builds a task-pane panel that lists slide animation schemes, applies the chosen scheme to the
 * selected slides or to whole layouts, and drives preview playback. Clicks arrive in
 * actionPerformed, where a list pick is decoded from a packed group/item index and written to the
 * slide. For the named groups, buildAnimations expands the pick into per-placeholder settings,
 * removeExistingAnimations clears the old effects, and buildAnimationEntries inserts the new ones.
 * Every change is gathered into the shared undoEdit compound edit: helpers create it when it is
 * null, and the outermost step ends it, fires it as one undoable update and clears it. The
 * document listeners and the task-pane callbacks keep sheet and docView pointed at the active
 * editor and refresh which controls are enabled.
 */
package emo.page.taskpane;

import emo.doors.DoorData;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.taskpane.ETPButton;
import emo.ebeans.taskpane.ETPList;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import app.view.layout.event.AnimationPaneListener;
import app.view.layout.event.DropEvent;
import app.view.layout.event.SlideEvent;
import app.chart.style.PlaySettings;
import app.shape.edit.ArrowHelper;
import app.command2.AnimationEdit;
import app.command2.UndoableSlideEdit;
import app.doc.menu.AnimationUtil;
import app.imagecache.DocumentModel;
import animation.effect.AnimationEffect;
import app.presentation.model.event.DropListener;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.GridKey;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.presentation.text.TextObjectUtil;
import app.transition.AnimationUtils;
import app.transition.PageRenderer;
import app.slide.view.SlideEditorPanel;
import app.animation.effect.names.ActionCommands;
import app.slideshow.strings.TransitionLabels;
import app.shape.draw.ShapeUtil;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import ui.LayoutMetrics;
import ui.layout.LayoutConstants2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Listens to its own controls, to slide events from the document and to drop events. The task-pane
 * host calls its ITaskPanel methods to size, attach, notify and detach it.
 */
public final class SlideAnimationPanel extends JPanel
        implements ActionListener, ITaskPanel, AnimationPaneListener, DropListener {

    private ELabel hintLabel;
    /**
     * Grouped list whose selection is a packed index, with the group in the high 16 bits and the
     * item in the low 16, so group 3 item 2 is (3 << 16) + 2 = 196610.
     */
    private ETPList effectList;
    private JScrollPane listScroll;
    private ECheckBox autoPreview;
    private ETPButton playButton;
    private ETPButton playFromCurrentButton;
    private ETPButton applyAllButton;
    /**
     * Added to the panel only while layoutControls finds more than one object in the document;
     * otherwise it is removed.
     */
    private ETPButton applyMasterButton;

    /**
     * Document of the attached editor; null when no slide editor panel was active or after the
     * panel detaches.
     */
    private DocumentModel sheet;
    private SlideEditorPanel docView;
    private AppContext2 context;

    /**
     * Compound edit shared by actionPerformed and the helper methods. Any step that needs it
     * creates it if null and appends its edits. The top-level step calls end(), fires it on the
     * sheet as one undoable update and sets it back to null.
     */
    private CompoundEdit undoEdit;

    /**
     * Recently used effect names and their detail arrays, kept as parallel vectors in oldest-first
     * order and capped at five entries by applyToSlides.
     */
    private Vector recentNames;
    private Vector recentGroups;
    /**
     * Newest-first copies of the recent vectors, in the form handed to list group 0 and saved
     * through PlaySettings; for a pick in group 0, itemPart indexes currentNames.
     */
    private String[] currentNames;
    private String[][] currentGroups;

    /**
     * Height computed by layoutControls and returned from getMinHeight.
     */
    private int panelMinHeight;
    /**
     * True when the document holds more than one object; decides whether the apply-to-master
     * button is shown and how much height is reserved for it.
     */
    private boolean multiSelected;
    /**
     * Set while the panel is cut off from a document by checkInfo actions 1, 18 and 19.
     * layoutControls then treats the panel as single-object, and setControlsEnabled still relays
     * out when disabling.
     */
    private boolean detached;
    /**
     * Value last passed by buildAnimations to applyEffectToObjects, which writes it to slides with
     * setColorOpacity. A repeat pick of the slide's current group and item counts as already
     * applied only when the slide's color opacity still equals it; cases that do not set it keep
     * the previous value.
     */
    private int animType;

    /**
     * Creates every control, restores recent effects from PlaySettings and attaches to the active
     * view's document when there is a view; with no view, the controls start disabled.
     */
    public SlideAnimationPanel(AppContext2 appContext) {
        super(null);
        context = appContext;
        // A null active view leaves docView null and takes the disabled branch at the end of the
        // constructor.
        docView = (SlideEditorPanel) appContext.getActiveView();

        hintLabel = new ELabel("应用于所选幻灯片:");
        add(hintLabel);

        recentNames = new Vector();
        recentGroups = new Vector();

        // Each saved name is resolved with locateItem to its place in the second, third or fourth
        // name table, so the recent group can show the same detail array as the full list.
        currentNames = PlaySettings.getRecentEffects();
        currentGroups = null;
        if (currentNames != null) {
            int count = currentNames.length;
            currentGroups = new String[count][];
            int[] pair = new int[2];
            for (int i = 0; i < count; i++) {
                recentNames.add(currentNames[i]);
                int[] match = locateItem(currentNames[i]);
                switch (match[0]) {
                case 2:
                    currentGroups[i] = ActionCommands.SECOND_GROUP_DETAILS[match[1]];
                    break;
                case 3:
                    currentGroups[i] = ActionCommands.THIRD_GROUP_DETAILS[match[1]];
                    break;
                case 4:
                    currentGroups[i] = ActionCommands.FOURTH_GROUP_DETAILS[match[1]];
                    break;
                default:
                    break;
                }
                recentGroups.add(currentGroups[i]);
            }
        }

        // Group order matters. Group 0 holds the recent effects, group 1 holds one entry titled
        // with its own group title, and groups 2 to 4 are the three named tables, matching the
        // group numbers that locateItem returns and that buildAnimations switches on.
        effectList = new ETPList(5, null, 0, LayoutMetrics.labelHeight, 0, 3);
        int size = recentNames.size();
        // With no recent names an empty group is still added, so the later groups keep their
        // indexes.
        if (size == 0) {
            effectList.addGroup(null, 0, null, null);
        } else {
            effectList.addGroup(ActionCommands.GROUP_TITLES[0], size, currentNames, currentGroups);
        }
        effectList.addGroup(ActionCommands.GROUP_TITLES[1], 1, new Object[] { ActionCommands.GROUP_TITLES[1] },
                new Object[] { ActionCommands.GROUP_TITLES[1] });
        effectList.addGroup(ActionCommands.GROUP_TITLES[2], ActionCommands.SECOND_GROUP_NAMES.length,
                ActionCommands.SECOND_GROUP_NAMES, ActionCommands.SECOND_GROUP_DETAILS);
        effectList.addGroup(ActionCommands.GROUP_TITLES[3], ActionCommands.THIRD_GROUP_NAMES.length,
                ActionCommands.THIRD_GROUP_NAMES, ActionCommands.THIRD_GROUP_DETAILS);
        effectList.addGroup(ActionCommands.GROUP_TITLES[4], ActionCommands.FOURTH_GROUP_NAMES.length,
                ActionCommands.FOURTH_GROUP_NAMES, ActionCommands.FOURTH_GROUP_DETAILS);
        listScroll = effectList.getScrollPane();
        add(listScroll);
        effectList.addActionListener(this);
        effectList.setTitleMid(true);

        applyAllButton = new ETPButton("应用于所有幻灯片", null, null);
        add(applyAllButton);
        applyAllButton.addActionListener(this);

        playButton = new ETPButton("播放", null, ImageLoader.getIcon(1584));
        add(playButton);
        playButton.addActionListener(this);

        playFromCurrentButton = new ETPButton("放映幻灯片", "从当前幻灯片开始放映(Shift + F5)", ImageLoader.getIcon(2513));
        add(playFromCurrentButton);
        playFromCurrentButton.addActionListener(this);

        autoPreview = new ECheckBox("自动预览", PlaySettings.isAutoPreview(), '\0');
        add(autoPreview);
        autoPreview.addActionListener(this);

        // Not added to the panel here; layoutControls adds or removes it according to
        // multiSelected.
        applyMasterButton = new ETPButton("应用于母版", null, null);
        applyMasterButton.addActionListener(this);

        // Registers for slide events and drops so that onSlideEvent and handleDropEvent keep the
        // list in step with the document.
        if (docView != null) {
            sheet = docView.getDocument();
            multiSelected = sheet.getObjectCount() > 1;
            sheet.addShapeEvent(this);
            sheet.addDropListener(this);
        } else {
            multiSelected = false;
            setControlsEnabled(false);
            playFromCurrentButton.setEnabled(false);
        }
    }

    @Override
    public void doLayout() {
        // Lays out at the current width and also sets the bounds of the list.
        layoutControls(getWidth(), true);
    }

    /**
     * Places controls bottom-up: first the play row, then the apply row above it, and the list
     * gets the height left below the hint label. With applyBounds false, the list bounds are
     * skipped but the other controls are still placed and panelMinHeight is still computed.
     */
    private void layoutControls(int availableWidth, boolean applyBounds) {
        // Recomputed on every layout so the apply-to-master button follows the current object
        // count; a detached panel counts as single-object.
        multiSelected = sheet != null && !detached && (sheet.getObjectCount() > 1);
        int innerW = availableWidth - LayoutConstants2.margin * 2;
        int totalH = getHeight() - LayoutMetrics.verticalGap;
        EBeanUtilities.setBounds(hintLabel, this, LayoutConstants2.margin, 0, 0, 0);

        // Width needed to fit the two play buttons on one row, and then the two buttons plus the
        // auto-preview box on one row.
        int rowWidthSingle = playButton.getPreferredSize().width + LayoutMetrics.horizontalGap
                + playFromCurrentButton.getPreferredSize().width;
        int rowWidthDouble = playButton.getPreferredSize().width + LayoutMetrics.horizontalGap * 2
                + playFromCurrentButton.getPreferredSize().width + autoPreview.getPreferredSize().width;
        int bottomY = totalH - LayoutMetrics.lineHeight;

        // There are three arrangements. If even the two buttons do not fit, all three controls
        // stack in three rows. If only the check box does not fit, the buttons share a row with
        // the box below. Otherwise all three share the bottom row with the box right-aligned. For
        // example, with innerW 200, a single-row width of 180 and a double-row width of 260, the
        // middle arrangement is chosen.
        if (rowWidthSingle > innerW) {
            EBeanUtilities.setBounds(playButton, this, LayoutConstants2.margin,
                    bottomY - LayoutMetrics.lineHeight * 2 - LayoutMetrics.verticalGap * 2, 0, 0);
            EBeanUtilities.setBounds(playFromCurrentButton, this, LayoutConstants2.margin,
                    bottomY - LayoutMetrics.lineHeight - LayoutMetrics.verticalGap, 0, 0);
            EBeanUtilities.setBounds(autoPreview, this, LayoutConstants2.margin, bottomY, 0, LayoutMetrics.lineHeight);
        } else if (rowWidthDouble > innerW) {
            EBeanUtilities.setBounds(playButton, this, LayoutConstants2.margin,
                    bottomY - LayoutMetrics.lineHeight - LayoutMetrics.verticalGap, 0, 0);
            EBeanUtilities.setBounds(playFromCurrentButton, this,
                    LayoutConstants2.margin + playButton.getWidth() + LayoutMetrics.horizontalGap,
                    bottomY - LayoutMetrics.lineHeight - LayoutMetrics.verticalGap, 0, 0);
            EBeanUtilities.setBounds(autoPreview, this, LayoutConstants2.margin, totalH - LayoutMetrics.lineHeight, 0,
                    LayoutMetrics.lineHeight);
        } else {
            EBeanUtilities.setBounds(playButton, this, LayoutConstants2.margin, bottomY, 0, 0);
            EBeanUtilities.setBounds(playFromCurrentButton, this,
                    LayoutConstants2.margin + playButton.getWidth() + LayoutMetrics.horizontalGap, bottomY, 0, 0);
            EBeanUtilities.setBounds(autoPreview, this,
                    innerW - autoPreview.getPreferredSize().width + LayoutConstants2.margin, bottomY, 0,
                    LayoutMetrics.lineHeight);
        }

        // Width the apply-to-master and apply-to-all buttons need to share one row above the play
        // buttons.
        int applyRowW = applyMasterButton.getPreferredSize().width + applyAllButton.getPreferredSize().width
                + LayoutMetrics.horizontalGap;
        if (multiSelected) {
            add(applyMasterButton);
            // Too narrow for one row: apply-to-master goes two rows above the play row and
            // apply-to-all sits in the row between.
            if (applyRowW > innerW) {
                EBeanUtilities.setBounds(applyMasterButton, this, LayoutConstants2.margin,
                        playButton.getY() - LayoutMetrics.lineHeight * 2 - LayoutMetrics.verticalGap * 2, 0, 0);
                EBeanUtilities.setBounds(applyAllButton, this, LayoutConstants2.margin,
                        applyMasterButton.getY() + LayoutMetrics.lineHeight + LayoutMetrics.verticalGap, 0, 0);
            } else {
                EBeanUtilities.setBounds(applyMasterButton, this, LayoutConstants2.margin,
                        playButton.getY() - LayoutMetrics.lineHeight - LayoutMetrics.verticalGap, 0, 0);
                EBeanUtilities.setBounds(applyAllButton, this,
                        applyMasterButton.getX() + applyMasterButton.getWidth() + LayoutMetrics.horizontalGap,
                        playButton.getY() - LayoutMetrics.lineHeight - LayoutMetrics.verticalGap, 0, 0);
            }
        } else {
            // Single object: the master button is taken out and apply-to-all takes the row just
            // above the play button.
            if (applyMasterButton != null) {
                remove(applyMasterButton);
            }
            EBeanUtilities.setBounds(applyAllButton, this, LayoutConstants2.margin,
                    playButton.getY() - LayoutMetrics.lineHeight - LayoutMetrics.verticalGap, 0, 0);
        }

        // The list height subtracts the rows the bottom area uses: five lines and four gaps when
        // stacked, four lines and three gaps, or three lines and two gaps. With lineHeight 20,
        // verticalGap 4 and totalH 300 in the one-row case, listH is 300 - 60 - 8 = 232.
        int listH;
        if (rowWidthSingle > innerW) {
            listH = totalH - LayoutMetrics.lineHeight * 5 - LayoutMetrics.verticalGap * 4;
        } else if (rowWidthDouble > innerW) {
            listH = totalH - LayoutMetrics.lineHeight * 4 - LayoutMetrics.verticalGap * 3;
        } else {
            listH = totalH - LayoutMetrics.lineHeight * 3 - LayoutMetrics.verticalGap * 2;
        }

        // When the two apply buttons need separate rows, the list gives up one more line and gap.
        if (multiSelected && applyRowW > innerW) {
            if (applyBounds) {
                EBeanUtilities.setBounds(listScroll, this, LayoutConstants2.margin, LayoutMetrics.labelHeight, innerW,
                        listH - LayoutMetrics.lineHeight - LayoutMetrics.verticalGap);
            }
            // The minimum height counts one extra line and gap for the split apply row.
            panelMinHeight = LayoutMetrics.lineHeight * 11 + LayoutMetrics.verticalGap * 5;
        } else {
            if (applyBounds) {
                EBeanUtilities.setBounds(listScroll, this, LayoutConstants2.margin, LayoutMetrics.labelHeight, innerW,
                        listH);
            }
            panelMinHeight = LayoutMetrics.lineHeight * 10 + LayoutMetrics.verticalGap * 4;
        }
        // A shown master button adds a button height and a gap; for example, 10 * 20 + 4 * 4 = 216
        // becomes 216 + buttonHeight + 4.
        panelMinHeight = multiSelected ? panelMinHeight + LayoutMetrics.buttonHeight + LayoutMetrics.verticalGap
                : panelMinHeight;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public int getMinHeight(int width) {
        // Runs the layout pass for the given width without resizing the list, so the host can
        // learn the needed height before placing the pane.
        layoutControls(width, false);
        return panelMinHeight;
    }

    @Override
    public void willBeRemoved() {
        // Drops references and listeners when the host removes the pane: list contents, the check
        // box and master button listeners, and the document's slide and drop listeners.
        hintLabel = null;
        if (effectList != null) {
            effectList.removeAll();
        }
        effectList = null;
        listScroll = null;
        autoPreview.removeActionListener(this);
        autoPreview = null;
        playButton = null;
        playFromCurrentButton = null;
        applyAllButton = null;
        EBeanUtilities.clearComponent(this);
        if (sheet != null) {
            sheet.removeShapeEvent(this);
            sheet.removeDropListener(this);
            sheet = null;
        }
        docView = null;
        if (applyMasterButton != null) {
            applyMasterButton.removeActionListener(this);
            applyMasterButton = null;
        }
    }

    @Override
    public void hasBeenAdded() {
        // Called when the pane is shown. It reuses an already bound document, or binds to the
        // active view if that is a slide editor panel (registering only the slide-event listener
        // in that path); otherwise it disables the controls.
        detached = false;
        if (docView != null && sheet != null) {
            refreshState();
        } else if (context.getActiveView() instanceof SlideEditorPanel) {
            docView = (SlideEditorPanel) context.getActiveView();
            sheet = docView.getDocument();
            sheet.addShapeEvent(this);
            refreshState();
        } else {
            multiSelected = false;
            setControlsEnabled(false);
            playFromCurrentButton.setEnabled(false);
        }
    }

    @Override
    public Object checkInfo(int action, Object param) {
        // Host notifications by action code: 0 rebinds to a changed active view, 1 detaches fully,
        // 18 and 19 disable the controls without dropping the document, and 4 repeats
        // hasBeenAdded. Other codes are ignored, and every path returns null.
        switch (action) {
        case 0: {
            detached = false;
            SlideEditorPanel view = (SlideEditorPanel) context.getActiveView();
            // Documents are switched only when the active view differs, and the old document's
            // slide listener is removed first so its events stop arriving.
            if (docView != view) {
                if (sheet != null) {
                    sheet.removeShapeEvent(this);
                }
                docView = view;
                sheet = docView.getDocument();
                sheet.addShapeEvent(this);
                refreshState();
            }
            break;
        }
        case 1:
            detached = true;
            setControlsEnabled(false);
            playFromCurrentButton.setEnabled(false);
            docView = null;
            if (sheet != null) {
                sheet.removeShapeEvent(this);
                sheet = null;
            }
            break;
        case 18:
        case 19:
            detached = true;
            multiSelected = false;
            setControlsEnabled(false);
            playFromCurrentButton.setEnabled(false);
            break;
        case 4:
            hasBeenAdded();
            return null;
        }
        return null;
    }

    /**
     * Searches the second, third and fourth name tables in that order, ignoring case, and returns
     * {group, index} for the first match. For example, a name at index 3 of THIRD_GROUP_NAMES
     * gives {3, 3}; if no table contains the name, null is returned.
     */
    private int[] locateItem(String name) {
        int count = ActionCommands.SECOND_GROUP_NAMES.length;
        int[] result = null;
        for (int i = 0; i < count; ++i) {
            if (name.equalsIgnoreCase(ActionCommands.SECOND_GROUP_NAMES[i])) {
                result = new int[] { 2, i };
                return result;
            }
        }
        count = ActionCommands.THIRD_GROUP_NAMES.length;
        for (int i = 0; i < count; ++i) {
            if (name.equalsIgnoreCase(ActionCommands.THIRD_GROUP_NAMES[i])) {
                result = new int[] { 3, i };
                return result;
            }
        }
        count = ActionCommands.FOURTH_GROUP_NAMES.length;
        for (int i = 0; i < count; ++i) {
            if (name.equalsIgnoreCase(ActionCommands.FOURTH_GROUP_NAMES[i])) {
                result = new int[] { 4, i };
                return result;
            }
        }
        return null;
    }

    /**
     * Syncs the list selection with the last object's stored effect, then enables the controls
     * according to the view mode and the read-only state of the view that shows the slide.
     */
    private void refreshState() {
        int n = sheet.getSlideCount();
        int viewIndex = sheet.getViewMode();
        SheetModel slide = sheet.getLastObject();
        if (slide != null) {
            int groupIdx = slide.getEffectGroup();
            int itemIdx = slide.getEffectItem();
            // Group and item 0/0 mean the slide has no effect of its own, so the layout's effect
            // is shown instead. If that is also 0/0, the list selects 65536, which decodes to
            // group 1 item 0, and play is disabled.
            if (groupIdx == 0 && itemIdx == 0) {
                if (slide instanceof PresentationSlide) {
                    SlideLayout layout = ((PresentationSlide) slide).getLayout();
                    int layoutGroup = layout == null ? 0 : layout.getEffectGroup();
                    int layoutItem = layout == null ? 0 : layout.getEffectItem();
                    if (layoutGroup == 0 && layoutItem == 0) {
                        effectList.setCurrentIndex(65536);
                        playButton.setEnabled(false);
                    } else {
                        effectList.setCurrentIndex((layoutGroup << 16) + layoutItem);
                    }
                } else {
                    effectList.setCurrentIndex(65536);
                    playButton.setEnabled(false);
                }
            } else {
                effectList.setCurrentIndex((groupIdx << 16) + itemIdx);
            }
        }
        // With no slides, play-from-current is off, and only view mode 5 can still enable editing,
        // through its side view's read-only flag.
        if (n == 0) {
            playFromCurrentButton.setEnabled(false);
            if (viewIndex == 5) {
                setControlsEnabled(!docView.getOutlinePanel().getSideView().isReadOnly());
            } else {
                setControlsEnabled(false);
            }
        } else {
            playFromCurrentButton.setEnabled(true);
            // Modes 0 to 2 use the normal panel's slide editor, mode 3 the text panel's lock and
            // mode 5 the outline side view. A missing panel counts as editable, and any other mode
            // disables the controls.
            if (viewIndex >= 0 && viewIndex < 3) {
                setControlsEnabled(docView.getNormalPanel() != null
                        ? !docView.getNormalPanel().getSlideEditor().isReadOnly() : true);
            } else if (viewIndex == 5) {
                setControlsEnabled(!docView.getOutlinePanel().getSideView().isReadOnly());
            } else if (viewIndex == 3) {
                setControlsEnabled(docView.getTextPanel() != null ? !docView.getTextPanel().isLocked() : true);
            } else {
                setControlsEnabled(false);
            }
        }
    }

    /**
     * Applies the flag to the editing controls and relays out only when enabling or detached. It
     * then sets the play button from the last object's content.
     */
    private void setControlsEnabled(boolean enabled) {
        hintLabel.setEnabled(enabled);
        effectList.setEnabled(enabled);
        if (applyMasterButton != null) {
            applyMasterButton.setEnabled(enabled);
        }
        if (enabled || detached) {
            doLayout();
            effectList.revalidate();
            effectList.repaint();
            repaint();
        }
        applyAllButton.setEnabled(enabled);
        autoPreview.setEnabled(enabled);
        SheetModel slide = sheet != null ? sheet.getLastObject() : null;
        if (slide != null && enabled) {
            // A slide with no children cannot be animated, so the list resets to group 1 item 0
            // and play is disabled.
            if (slide.getChildCount() == 0) {
                effectList.setCurrentIndex(65536);
                playButton.setEnabled(false);
            } else if (sheet.getSelectionCount() > 1) {
                playButton.setEnabled(false);
                autoPreview.setEnabled(false);
            } else {
                // Play is enabled unless the slide has no transition, no scheme effects, at most
                // one build and no effect group above 0.
                playButton.setEnabled(!(slide.getTransition() <= 0
                        && slide.getAnimationList().getScheme().getEffectCount() <= 0 && slide.getBuildCount() <= 1
                        && slide.getEffectGroup() <= 0));
                // Title masters and tables fall back to the effect stored on their container's
                // selected key. When that key's group is above 1, play is enabled and the effect
                // is copied onto the slide.
                if (!playButton.isEnabled() && (slide.isTitleMaster() || slide.isTable())) {
                    GridKey grid = (GridKey) slide.getContainer().getSelectedKey();
                    if (grid != null && grid.getEffectGroup() > 1) {
                        playButton.setEnabled(true);
                        slide.selectEffect(grid.getEffectGroup(), grid.getEffectItem());
                    }
                }
                // Ordinary slides fall back first to their layout's effect, then to the selected
                // key of the layout's master. Each match with a group above 1 enables play and
                // copies that effect onto the slide.
                if (!playButton.isEnabled() && slide instanceof PresentationSlide) {
                    SlideLayout layout = ((PresentationSlide) slide).getLayout();
                    if (layout != null && layout.getEffectGroup() > 1) {
                        playButton.setEnabled(true);
                        slide.selectEffect(layout.getEffectGroup(), layout.getEffectItem());
                    }
                    if (layout != null) {
                        GridKey grid = (GridKey) layout.getMaster().getSelectedKey();
                        if (grid != null && grid.getEffectGroup() > 1) {
                            playButton.setEnabled(true);
                            slide.selectEffect(grid.getEffectGroup(), grid.getEffectItem());
                        }
                    }
                }
            }
        } else {
            playButton.setEnabled(false);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Dispatches clicks from the list, the apply buttons, the check box and the play buttons.
        // The list and apply branches end by repainting the editors.
        Object source = ev.getSource();
        if (source == effectList) {
            AnimationUtils.handleAnimationEvent(context);
            // Decodes the packed index: for 196610, groupPart is 3 and itemPart is 2. A low half
            // of all ones casts to -1, meaning no item, and the click is ignored.
            int idx = effectList.getCurrentIndex();
            int groupPart = idx >> 16;
            short itemPart = (short) idx;
            if (itemPart == -1) {
                return;
            }

            // A pick on a slide without children is refused, and the list snaps back to group 1
            // item 0.
            SheetModel slide = sheet.getLastObject();
            if (slide != null && slide.getChildCount() == 0) {
                effectList.setCurrentIndex(65536);
                playButton.setEnabled(false);
            } else {
                if (undoEdit == null) {
                    undoEdit = new CompoundEdit();
                }
                playButton.setEnabled(true);
                // Group 1 clears the style. For each selected slide, the effect class, sharpen
                // value, transition sound and loop sound are reset and the placeholder animations
                // removed, with an undo record added before each change.
                if (groupPart == 1) {
                    setAnimationFlags(-1);
                    sheet.getSystemContext().getActionManager().setEnabled3(786, false);
                    SheetModel[] slides = null;
                    // View mode 5 supplies selected objects instead of selected shapes, the same
                    // choice that buildAnimations makes.
                    if (sheet.getViewMode() != 5) {
                        slides = sheet.getSelectedShapes();
                    } else {
                        slides = sheet.getSelectedObjects();
                    }
                    if (slides == null) {
                        return;
                    }
                    UndoableSlideEdit e1 = new UndoableSlideEdit(slides, -651, 0);
                    UndoableSlideEdit e2 = new UndoableSlideEdit(slides, -650, 2);
                    UndoableSlideEdit e3 = new UndoableSlideEdit(slides, -236, 0);
                    UndoableSlideEdit e4 = new UndoableSlideEdit(slides, -235, false);
                    int len = slides.length;
                    for (int i = 0; i < len; ++i) {
                        undoEdit.addEdit(e1);
                        slides[i].setEffectClass(0);
                        undoEdit.addEdit(e2);
                        slides[i].setSharpen(2);
                        undoEdit.addEdit(e3);
                        slides[i].setTransitionSound(0);
                        undoEdit.addEdit(e4);
                        slides[i].setLoopSound(false);
                        removeExistingAnimations(null, null, null, slides[i]);
                    }
                    // Closes and publishes the compound edit so the whole reset undoes in one
                    // step.
                    undoEdit.end();
                    sheet.fireUndoableEditUpdate(undoEdit, "动画设置");
                    undoEdit = null;
                    slide.selectEffect(1, 0);
                    // Play stays enabled only if the slide still has a transition, scheme effects
                    // or more than one build.
                    playButton.setEnabled(slide.getTransition() > 0
                            || slide.getAnimationList().getScheme().getEffectCount() > 0 || slide.getBuildCount() > 1);
                } else if (groupPart > 1) {
                    // Re-picking the slide's current group and item with the same animType applies
                    // nothing; it only starts a preview when auto-preview is on.
                    if (groupPart == slide.getEffectGroup() && itemPart == slide.getEffectItem()
                            && animType == slide.getColorOpacity()) {
                        if (autoPreview.isSelected()) {
                            ShapeView sv = sheet.getMediator().getView();
                            if (sv != null) {
                                sv.stopEdit();
                            }
                            playButton.setText("停止");
                            playButton.setIcon(ImageLoader.getIcon(1587));
                            docView.getPlayController().play(4);
                        }
                    } else {
                        // Records the slide's old and new group and item before applyEffect
                        // changes them.
                        AnimationEdit edit = new AnimationEdit(sheet, slide, slide.getEffectGroup(),
                                slide.getEffectItem(), groupPart, itemPart);
                        undoEdit.addEdit(edit);
                        // On a master, the pick also goes to each of its layouts, and from
                        // title-master or table layouts on to their child slides, each change with
                        // its own undo record.
                        if (slide.isMaster()) {
                            SlideLayout[] masterSlides = sheet.getLayouts(slide.getMasterId());
                            if (masterSlides != null && masterSlides.length > 0) {
                                int masterLen = masterSlides.length;
                                for (int i = 0; i < masterLen; ++i) {
                                    AnimationEdit me = new AnimationEdit(sheet, masterSlides[i],
                                            masterSlides[i].getEffectGroup(), masterSlides[i].getEffectItem(),
                                            groupPart, itemPart);
                                    undoEdit.addEdit(me);
                                    masterSlides[i].selectEffect(groupPart, itemPart);
                                    if (!masterSlides[i].isTitleMaster() && !masterSlides[i].isTable()) {
                                        continue;
                                    }
                                    PresentationSlide[] members = masterSlides[i].getChildSlides(false);
                                    if (members != null && members.length > 0) {
                                        int memLen = members.length;
                                        for (int j = 0; j < memLen; ++j) {
                                            AnimationEdit mem = new AnimationEdit(sheet, members[j],
                                                    members[j].getEffectGroup(), members[j].getEffectItem(),
                                                    groupPart, itemPart);
                                            undoEdit.addEdit(mem);
                                            members[j].selectEffect(groupPart, itemPart);
                                        }
                                    }
                                }
                            }
                        } else if (slide.isTitleMaster() || slide.isTable()) {
                            // A title master or table passes the pick on to its dependent slides.
                            PresentationSlide[] members = (PresentationSlide[]) slide.getDependentSlides(false);
                            if (members != null && members.length > 0) {
                                int memLen = members.length;
                                for (int i = 0; i < memLen; ++i) {
                                    AnimationEdit se = new AnimationEdit(sheet, members[i],
                                            members[i].getEffectGroup(), members[i].getEffectItem(), groupPart,
                                            itemPart);
                                    undoEdit.addEdit(se);
                                    members[i].selectEffect(groupPart, itemPart);
                                }
                            }
                        }
                        // applyEffect selects the effect on the last object, rebuilds the
                        // animations and closes the compound edit.
                        applyEffect(groupPart, itemPart);
                    }
                } else {
                    // Group 0 is the recent list, so itemPart indexes the newest-first
                    // currentNames, and the name is mapped back to its real group and item.
                    int[] idxMatch = locateItem(currentNames[itemPart]);
                    refreshState();
                    // Names not found and picks matching the slide's current effect only preview;
                    // any other pick is applied as a normal pick.
                    if (idxMatch == null
                            || idxMatch[0] == slide.getEffectGroup() && idxMatch[1] == slide.getEffectItem()) {
                        if (autoPreview.isSelected()) {
                            ShapeView sv = sheet.getMediator().getView();
                            if (sv != null) {
                                sv.stopEdit();
                            }
                            docView.getPlayController().play(4);
                        }
                    } else {
                        applyEffect(idxMatch[0], idxMatch[1]);
                    }
                }
            }
            repaintSelection();
        } else if (source == applyAllButton) {
            if (undoEdit == null) {
                undoEdit = new CompoundEdit();
            }
            // Apply-to-all copies the last object's group and item to every slide, resetting each
            // slide's effect class and placeholder animations.
            SheetModel current = sheet.getLastObject();
            int g = current.getEffectGroup();
            int i = current.getEffectItem();
            int total = sheet.getSlideCount();
            for (int j = 0; j < total; j++) {
                sheet.getSlide(j).selectEffect(g, i);
                sheet.getSlide(j).setEffectClass(0);
                removeExistingAnimations(null, null, null, sheet.getSlide(j));
            }
            // For an effect group other than 0 or 1, every layout from getGroupById also gets the
            // effect and is rebuilt through applyToSlides, which in this mode leaves the compound
            // edit open for this branch to close.
            if (g != 1 && g != 0) {
                int altCount = sheet.getObjectCount();
                for (int j = 0; j < altCount; j++) {
                    SlideLayout layout = sheet.getGroupById(j);
                    layout.selectEffect(g, i);
                    applyToSlides(g, i, layout);
                }
                if (undoEdit != null) {
                    undoEdit.end();
                    sheet.fireUndoableEditUpdate(undoEdit, "动画设置");
                    undoEdit = null;
                }
                if (autoPreview.isSelected()) {
                    docView.getPlayController().play(4);
                }
            } else {
                // For group 0 or 1, title masters and layouts get the same reset as the slides,
                // and no animations are rebuilt.
                int altCount = sheet.getTitleMasterCount();
                for (int j = 0; j < altCount; j++) {
                    SlideLayout layout = sheet.getTitleMaster(j);
                    layout.selectEffect(g, i);
                    layout.setEffectClass(0);
                    removeExistingAnimations(null, null, null, layout);
                }
                altCount = sheet.getObjectCount();
                for (int j = 0; j < altCount; j++) {
                    SlideLayout layout = sheet.getGroupById(j);
                    layout.selectEffect(g, i);
                    layout.setEffectClass(0);
                    removeExistingAnimations(null, null, null, layout);
                }
                undoEdit.end();
                sheet.fireUndoableEditUpdate(undoEdit, "动画设置");
                undoEdit = null;
                playButton.setEnabled(current.getTransition() > 0
                        || current.getAnimationList().getScheme().getEffectCount() > 0 || current.getBuildCount() > 1);
            }
            repaintAll();
        } else if (source == applyMasterButton) {
            // Apply-to-master copies the current slide's effect to its layout; it does nothing for
            // objects that are not presentation slides or that have no layout.
            SheetModel current = sheet.getLastObject();
            if (current instanceof PresentationSlide) {
                if (undoEdit == null) {
                    undoEdit = new CompoundEdit();
                }
                PresentationSlide ps = (PresentationSlide) current;
                int g = current.getEffectGroup();
                int i = current.getEffectItem();
                SlideLayout layout = ps.getLayout();
                if (layout == null) {
                    return;
                }
                // For group 0 or 1, the layout's animations are removed, the edit is published,
                // and the layout is set to group 1 with item -1.
                if (g == 1 || g == 0) {
                    removeExistingAnimations(null, null, null, layout);
                    undoEdit.end();
                    sheet.fireUndoableEditUpdate(undoEdit, "动画设置");
                    undoEdit = null;
                    layout.selectEffect(1, -1);
                    playButton.setEnabled(layout.getTransition() > 0
                            || layout.getAnimationList().getScheme().getEffectCount() > 0
                            || layout.getBuildCount() > 1);
                } else {
                    // Otherwise the current slide's animations are cleared and the layout is
                    // rebuilt with the slide's group and item.
                    removeExistingAnimations(null, null, null, current);
                    layout.selectEffect(g, i);
                    applyToSlides(g, i, layout);
                }
                // Publishes the edit when the branch above has not already done so.
                if (undoEdit != null) {
                    undoEdit.end();
                    sheet.fireUndoableEditUpdate(undoEdit, "动画设置");
                    undoEdit = null;
                }
                repaintAll();
            }
        } else if (source == autoPreview) {
            // Stores the preference and mirrors it into the action manager's matching selected
            // state.
            PlaySettings.setAutoPreview(autoPreview.isSelected());
            context.getActionManager().setSelectedState(756, 58, autoPreview.isSelected());
        }

        // Play-from-current is checked outside the chain above. It flags the view, starts playback
        // mode 3 and raises the show window if one exists.
        if (source == playFromCurrentButton) {
            docView.setPendingFlag(true);
            docView.getPlayController().play(3);
            if (SlideEditorPanel.slideShowWindow != null) {
                SlideEditorPanel.slideShowWindow.toFront();
            }
            return;
        }

        // The play button toggles by its caption. The play caption switches to stop and starts
        // preview mode 4; any other caption stops a playing or paused renderer and restores the
        // play caption and icon.
        if (source == playButton) {
            PageRenderer sr = docView.getPageRenderer();
            if (playButton.getText().equalsIgnoreCase("播放")) {
                playButton.setText("停止");
                playButton.setIcon(ImageLoader.getIcon(1587));
                docView.getPlayController().play(4);
            } else if (sr != null && (sr.isPlaying() || sr.isPaused())) {
                playButton.setText("播放");
                playButton.setIcon(ImageLoader.getIcon(1584));
                sr.stop();
            }
        }
    }

    /**
     * Applies a group and item to the last object and rebuilds its placeholder animations. Passing
     * a null slide makes applyToSlides close the compound edit.
     */
    public void applyEffect(int group, int item) {
        sheet.getLastObject().selectEffect(group, item);
        applyToSlides(group, item, null);
    }

    /**
     * With slide null, works on the sheet's current objects and closes the undo record itself
     * (mode 0). Given a slide, it works on that slide's children and leaves the record open for
     * the caller (mode 1).
     */
    private void applyToSlides(int group, int item, SheetModel slide) {
        String effectName = "";
        String[] displayNames = null;
        ISolidObject shape = null;
        int mode = 0;

        ISolidObject[] shapes;
        if (slide == null)
            shapes = sheet.getCurrentObjects();
        else {
            mode = 1;
            shapes = slide.getChildren();
        }
        // Slot 0 receives a title-like placeholder, slot 1 the first body-like one and slot 2 the
        // second, after which scanning stops. For example, children of types title, 2 and 10 fill
        // all three slots; other types are ignored.
        ISolidObject[] selection = new ISolidObject[3];
        // Stays true when no child fills any slot, meaning there is nothing to animate.
        boolean newFlag = true;

        int total = shapes == null ? 0 : shapes.length;
        for (int i = 0; i < total; ++i) {
            int shapeType = shapes[i].getPlaceHolderType();
            if (!ShapeUtil.isTitleType(shapeType) && shapeType != 1 && shapeType != 3 && shapeType != 27) {
                if (ShapeUtil.isFooterLike(shapeType) || shapeType == 2 || shapeType == 10 || shapeType == 26
                        || shapeType == 28) {
                    if (shape != null) {
                        selection[2] = shapes[i];
                        newFlag = false;
                        break;
                    }
                    shape = shapes[i];
                    selection[1] = shape;
                    newFlag = false;
                }
            } else {
                selection[0] = shapes[i];
                newFlag = false;
            }
        }
        if (undoEdit == null) {
            undoEdit = new CompoundEdit();
        }
        // The group's name and detail tables supply the entry recorded in the recent list.
        switch (group) {
        case 2:
            effectName = ActionCommands.SECOND_GROUP_NAMES[item];
            displayNames = ActionCommands.SECOND_GROUP_DETAILS[item];
            break;
        case 3:
            effectName = ActionCommands.THIRD_GROUP_NAMES[item];
            displayNames = ActionCommands.THIRD_GROUP_DETAILS[item];
            break;
        case 4:
            effectName = ActionCommands.FOURTH_GROUP_NAMES[item];
            displayNames = ActionCommands.FOURTH_GROUP_DETAILS[item];
            break;
        default:
            break;
        }
        buildAnimations(selection, group, item, slide);
        // With no placeholders and no transition, the slide falls back to group 1 item 0.
        if (newFlag) {
            if (sheet.getLastObject().getTransition() == 0) {
                sheet.getLastObject().selectEffect(1, 0);
            }
        }
        if (mode == 0) {
            undoEdit.end();
            sheet.fireUndoableEditUpdate(undoEdit, "动画设置");
            undoEdit = null;
        }

        // In that case play is re-evaluated, the list is reset, and the method returns before
        // touching the recent list.
        if (newFlag && sheet.getLastObject().getTransition() == 0) {
            SheetModel currentSlide = sheet.getLastObject();
            playButton.setEnabled(currentSlide.getTransition() > 0
                    || currentSlide.getAnimationList().getScheme().getEffectCount() > 0
                    || currentSlide.getBuildCount() > 1);
            effectList.setCurrentIndex(65536);
            return;
        }

        // Auto-preview first ends any edit in progress in the view; playback starts only in mode
        // 0.
        if (autoPreview.isSelected()) {
            ShapeView sv = sheet.getMediator().getView();
            if (sv != null) {
                sv.stopEdit();
            }
            if (mode == 0) {
                playButton.setText("停止");
                playButton.setIcon(ImageLoader.getIcon(1587));
                docView.getPlayController().play(4);
            }
        }

        // An effect not yet listed is appended, evicting the oldest when five are held; with A to
        // E stored, adding F leaves B to F. Names are compared case-sensitively here.
        if (!containsItem(recentNames, effectName)) {
            if (recentNames.size() < 5) {
                recentNames.add(effectName);
            } else {
                recentNames.remove(0);
                recentNames.add(effectName);
            }
            if (recentGroups.size() < 5) {
                recentGroups.add(displayNames);
            } else {
                recentGroups.remove(0);
                recentGroups.add(displayNames);
            }
        }

        // Reverses the vectors into newest-first arrays, saves the names and refreshes list group
        // 0, so the latest effect appears at the top.
        int sz = recentNames.size();
        currentNames = new String[sz];
        currentGroups = new String[sz][];
        for (int i = 0; i < sz; ++i) {
            currentNames[i] = (String) recentNames.get(sz - 1 - i);
            currentGroups[i] = (String[]) recentGroups.get(sz - 1 - i);
        }
        PlaySettings.setRecentEffects(currentNames);
        effectList.modifyGroup(0, ActionCommands.GROUP_TITLES[0], sz, currentNames, currentGroups);
    }

    /**
     * Linear search using equals, so matching is case-sensitive, unlike locateItem.
     */
    private boolean containsItem(Vector list, String name) {
        int sz = list.size();
        for (int i = 0; i < sz; ++i) {
            if (name.equals(list.get(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSlideEvent(SlideEvent e) {
        // Every slide event refreshes the selection and enabled state; event types 108, 109, 126,
        // 127 and 101 also trigger a full relayout and repaint.
        refreshState();
        int action = e.getType();
        if (action == 108 || action == 109 || action == 126 || action == 127 || action == 101) {
            doLayout();
            effectList.revalidate();
            effectList.repaint();
            repaint();
        }
    }

    /**
     * Turns a group/item pick into per-slot animation settings for up to three animation sets,
     * clears the slide's placeholder animations and inserts the new ones. It returns without
     * changes when there is no last object.
     */
    private void buildAnimations(ISolidObject[] selection, int group, int item, SheetModel slide) {
        int[] objectIds = new int[3];
        // A given slide is rebuilt; otherwise the last object is rebuilt.
        SheetModel curSlide = slide == null ? sheet.getLastObject() : slide;

        // In both branches, emptyLayout comes from whether the last object's layout type is 0, and
        // it switches several effect variants below.
        boolean emptyLayout = true;
        if (slide == null) {
            if (curSlide != null) {
                emptyLayout = curSlide.getLayoutType() == 0;
            } else {
                return;
            }
        } else {
            if (sheet.getLastObject() != null) {
                emptyLayout = sheet.getLastObject().getLayoutType() == 0;
            } else {
                return;
            }
        }

        DoorData doorData = curSlide.getModel();

        // first animation set of each placeholder
        int[] categories = new int[3];
        int[] effectIds = new int[3];
        int[] speeds = new int[3];
        int[] afterEffects = new int[3];
        int[] dimColors = new int[3];
        int[] startModes = new int[3];
        int[] textModes = new int[3];
        int[] directions = new int[3];
        // optional second animation set
        int[] categories2 = null;
        int[] effectIds2 = null;
        int[] speeds2 = null;
        int[] afterEffects2 = null;
        int[] dimColors2 = null;
        int[] startModes2 = null;
        int[] textModes2 = null;
        int[] directions2 = null;
        // optional third animation set
        int[] categories3 = null;
        int[] effectIds3 = null;
        int[] speeds3 = null;
        int[] afterEffects3 = null;
        int[] dimColors3 = null;
        int[] startModes3 = null;
        int[] textModes3 = null;
        int[] directions3 = null;

        // Slides that receive transition settings from applyEffectToObjects: the selection when
        // the current slide is being rebuilt, otherwise every slide.
        SheetModel[] slides = null;
        if (slide == null) {
            if (sheet.getViewMode() != 5) {
                slides = sheet.getSelectedShapes();
            } else {
                slides = sheet.getSelectedObjects();
            }
            if (slides == null) {
                return;
            }
            // Before rebuilding, records the old effect class, resets it to 0 and posts slide
            // event 113 to the sheet.
            UndoableSlideEdit reset = new UndoableSlideEdit(slides, -651, 0);
            undoEdit.addEdit(reset);
            curSlide.setEffectClass(0);
            SlideEvent evt = new SlideEvent(sheet, 113);
            sheet.setActionSink(evt);
        } else {
            slides = sheet.getSlides();
        }

        // whether the title placeholder decides the menu state
        boolean useTitle = true;
        // Each case fills the slot arrays. A slot with no shape, or one the effect does not use,
        // gets object id -1 and is skipped later. Cases that never fill slot 0 set useTitle false
        // so the menu state follows slot 1.
        switch (group) {
        case 2:
            switch (item) {
            case 0:
                // Only body slots 1 and 2 are animated; the title slot is marked -1 after the
                // loop.
                for (int i = 1; i < 3; i++) {
                    if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        categories[i] = 0;
                        effectIds[i] = 2;
                        speeds[i] = 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                objectIds[0] = -1;
                useTitle = false;
                break;
            case 1:
                for (int i = 1; i < 3; i++) {
                    if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        categories[i] = 0;
                        effectIds[i] = 2;
                        speeds[i] = 4;
                        // afterEffects 1 with a gray dimColors value makes buildAnimationEntries
                        // anchor that color on the entry.
                        afterEffects[i] = 1;
                        dimColors[i] = Color.gray.getRGB();
                    } else {
                        objectIds[i] = -1;
                    }
                }
                objectIds[0] = -1;
                useTitle = false;
                break;
            case 2:
                for (int i = 0; i < 3; i++) {
                    if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[i] = 1;
                        categories[i] = 0;
                        effectIds[i] = 19;
                        speeds[i] = 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 3:
                for (int i = 0; i < 3; i++) {
                    if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        // Only slot 0's start mode is set, whichever slot is being filled, so the
                        // body slots keep start mode 0.
                        startModes[0] = 1;
                        categories[i] = 0;
                        effectIds[i] = 19;
                        speeds[i] = 2;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 4:
                for (int i = 0; i < 3; i++) {
                    if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[0] = 1;
                        categories[i] = 0;
                        effectIds[i] = 19;
                        speeds[i] = 4;
                        if (i > 0) {
                            afterEffects[i] = 1;
                            dimColors[i] = Color.gray.getRGB();
                        }
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 5:
                for (int i = 0; i < 3; i++) {
                    if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[0] = 1;
                        categories[i] = 0;
                        effectIds[i] = 19;
                        speeds[i] = 4;
                        textModes[i] = 2;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 6:
                for (int i = 0; i < 3; i++) {
                    if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[0] = 1;
                        categories[i] = 0;
                        // The title uses effect 21; body slots use 19 unless the layout is empty,
                        // in which case they also use 21.
                        effectIds[i] = i == 0 ? 21 : !emptyLayout ? 19 : 21;
                        speeds[i] = 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 7:
                for (int i = 0; i < 3; i++) {
                    // Only the title slot is animated; the body slots get -1.
                    if (i == 0 && selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[i] = 1;
                        categories[i] = 1;
                        effectIds[i] = 20;
                        textModes[i] = 2;
                        speeds[i] = 2;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 8:
                for (int i = 0; i < 3; i++) {
                    if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[0] = 1;
                        categories[i] = 0;
                        effectIds[i] = 17;
                        speeds[i] = 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 9:
                for (int i = 0; i < 3; i++) {
                    if (i == 0 && selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[i] = 1;
                        categories[i] = 1;
                        effectIds[i] = 16;
                        speeds[i] = 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 10:
                // Also fills a second set, which is handled in phase 1 of buildAnimationEntries by
                // the per-paragraph branch for category 1 effect 7.
                categories2 = new int[3];
                effectIds2 = new int[3];
                speeds2 = new int[3];
                afterEffects2 = new int[3];
                dimColors2 = new int[3];
                startModes2 = new int[3];
                textModes2 = new int[3];
                directions2 = new int[3];
                for (int i = 1; i < 3; i++) {
                    if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[i] = !emptyLayout ? 1 : 0;
                        categories[i] = 1;
                        effectIds[i] = 7;
                        speeds[i] = 4;
                        categories2[i] = 1;
                        effectIds2[i] = 7;
                        speeds2[i] = 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                objectIds[0] = -1;
                useTitle = false;
                break;
            case 11:
                for (int i = 0; i < 3; i++) {
                    if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[0] = 1;
                        categories[i] = 0;
                        effectIds[i] = 15;
                        speeds[i] = 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 12:
                for (int i = 0; i < 3; i++) {
                    if (i == 0 && selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[i] = 1;
                        categories[i] = 0;
                        effectIds[i] = 19;
                        speeds[i] = 2;
                    } else if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        categories[i] = 0;
                        effectIds[i] = 1;
                        directions[i] = 1;
                        speeds[i] = 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            default:
                for (int i = 0; i < 3; i++) {
                    objectIds[i] = -1;
                }
                break;
            }
            break;

        case 3:
            switch (item) {
            case 0:
                for (int i = 1; i < 3; i++) {
                    if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        categories[i] = 0;
                        effectIds[i] = 26;
                        startModes[i] = emptyLayout ? 1 : 0;
                        speeds[i] = 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                objectIds[0] = -1;
                useTitle = false;
                break;
            case 1:
                for (int i = 1; i < 3; i++) {
                    if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        categories[i] = 0;
                        effectIds[i] = 30;
                        speeds[i] = 4;
                        textModes[i] = 2;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                objectIds[0] = -1;
                useTitle = false;
                break;
            case 2:
                animType = 2;
                // Some effects also set a slide transition: applyEffectToObjects receives
                // operation -651 with a transition index and animType for every collected slide.
                applyEffectToObjects(-651, 5, animType, slides);
                for (int i = 0; i < 3; i++) {
                    if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[0] = 1;
                        categories[i] = 0;
                        effectIds[i] = 31;
                        speeds[i] = 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 3:
                animType = 0;
                applyEffectToObjects(-651, 2, animType, slides);
                for (int i = 0; i < 3; i++) {
                    if (i == 0 && selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[0] = 1;
                        categories[i] = 0;
                        effectIds[i] = 25;
                        speeds[i] = 4;
                    } else if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        categories[i] = 0;
                        effectIds[i] = 27;
                        speeds[i] = 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 4:
                animType = 0;
                applyEffectToObjects(-651, 4, animType, slides);
                for (int i = 0; i < 3; i++) {
                    if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[0] = 1;
                        categories[i] = 0;
                        effectIds[i] = 28;
                        speeds[i] = 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 5:
                for (int i = 0; i < 3; i++) {
                    if (i == 0 && selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[0] = 1;
                        categories[i] = 0;
                        effectIds[i] = 30;
                        speeds[i] = 4;
                    } else if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        categories[i] = 0;
                        effectIds[i] = 3;
                        speeds[i] = 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 6:
                for (int i = 0; i < 3; i++) {
                    if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[i] = i == 0 ? 1 : emptyLayout ? 1 : 0;
                        categories[i] = 0;
                        effectIds[i] = 24;
                        speeds[i] = 4;
                        if (i > 0 && !emptyLayout) {
                            textModes[i] = 2;
                        }
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 7:
                animType = 2;
                applyEffectToObjects(-651, 3, animType, slides);
                for (int i = 0; i < 3; i++) {
                    if (i == 0 && selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[i] = 1;
                        categories[i] = 0;
                        effectIds[i] = 3;
                        directions[i] = 6;
                        speeds[i] = 4;
                        textModes[i] = 2;
                    } else if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        categories[i] = 0;
                        effectIds[i] = 22;
                        speeds[i] = 4;
                        textModes[i] = 2;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 8:
                for (int i = 0; i < 3; i++) {
                    if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[0] = 1;
                        categories[i] = 0;
                        effectIds[i] = 29;
                        speeds[i] = 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            default:
                for (int i = 0; i < 3; ++i) {
                    objectIds[i] = -1;
                }
                break;
            }
            break;

        case 4:
            switch (item) {
            case 0:
                animType = 2;
                applyEffectToObjects(-651, 15, animType, slides);
                for (int i = 0; i < 3; i++) {
                    if (i == 0 && selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[i] = 1;
                        categories[i] = 0;
                        effectIds[i] = 36;
                        speeds[i] = 4;
                    } else if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        categories[i] = 0;
                        effectIds[i] = 21;
                        speeds[i] = 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 1:
                animType = 2;
                applyEffectToObjects(-651, 3, animType, slides);
                for (int i = 0; i < 3; i++) {
                    if (i == 0 && selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[i] = 1;
                        categories[i] = 0;
                        effectIds[i] = 35;
                        speeds[i] = 4;
                    } else if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        categories[i] = 0;
                        effectIds[i] = 33;
                        speeds[i] = 4;
                        textModes[i] = 2;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 2:
                for (int i = 0; i < 3; i++) {
                    if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[i] = 1;
                        categories[i] = 0;
                        effectIds[i] = 51;
                        // A speed of -1 makes buildAnimationEntries give the entry a 0 to 15
                        // timing.
                        speeds[i] = -1;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 3:
                animType = 6;
                applyEffectToObjects(-651, 4, animType, slides);
                for (int i = 0; i < 3; i++) {
                    if (i == 0 && selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[i] = 1;
                        // Category 3 entries get a motion path shape, created in
                        // buildAnimationEntries.
                        categories[i] = 3;
                        effectIds[i] = 15;
                        speeds[i] = 2;
                        textModes[i] = 2;
                    } else if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        // The body slots choose between a path entry and a plain entry according
                        // to emptyLayout.
                        categories[i] = emptyLayout ? 3 : 0;
                        effectIds[i] = emptyLayout ? 16 : 19;
                        startModes[i] = emptyLayout ? 1 : 0;
                        speeds[i] = emptyLayout ? 2 : 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 4:
                animType = 0;
                applyEffectToObjects(-651, 17, animType, slides);
                for (int i = 0; i < 3; i++) {
                    if (i == 0 && selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[i] = 1;
                        categories[i] = 0;
                        effectIds[i] = 38;
                        speeds[i] = 4;
                    } else if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        categories[i] = 0;
                        effectIds[i] = 30;
                        speeds[i] = 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 5:
                for (int i = 0; i < 3; i++) {
                    if (i == 0 && selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[i] = 1;
                        categories[i] = 3;
                        effectIds[i] = 63;
                        speeds[i] = 4;
                        textModes[i] = 2;
                    } else if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        categories[i] = 0;
                        effectIds[i] = 28;
                        speeds[i] = 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 6:
                for (int i = 0; i < 3; i++) {
                    if (i == 0 && selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[i] = 1;
                        categories[i] = 0;
                        effectIds[i] = 47;
                        speeds[i] = 4;
                        textModes[i] = 2;
                    } else if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        categories[i] = 0;
                        effectIds[i] = 11;
                        speeds[i] = 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 7:
                animType = 0;
                applyEffectToObjects(-651, 10, animType, slides);
                for (int i = 0; i < 3; i++) {
                    if (i == 0 && selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[i] = 1;
                        categories[i] = 0;
                        effectIds[i] = 45;
                        speeds[i] = 4;
                    } else if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        categories[i] = 0;
                        effectIds[i] = 1;
                        speeds[i] = 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 8:
                // Two sets; the second set uses category 2 on the same slots.
                categories2 = new int[3];
                effectIds2 = new int[3];
                speeds2 = new int[3];
                afterEffects2 = new int[3];
                dimColors2 = new int[3];
                startModes2 = new int[3];
                textModes2 = new int[3];
                directions2 = new int[3];
                animType = 0;
                applyEffectToObjects(-651, 9, animType, slides);
                for (int i = 0; i < 3; i++) {
                    if (i == 0 && selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        categories[i] = 0;
                        effectIds[i] = 37;
                        startModes[i] = 1;
                        speeds[i] = 4;
                        categories2[i] = 2;
                        effectIds2[i] = 37;
                        speeds2[i] = 4;
                    } else if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        categories[i] = 0;
                        effectIds[i] = 40;
                        speeds[i] = 4;
                        categories2[i] = 2;
                        effectIds2[i] = 1;
                        startModes2[i] = 1;
                        speeds2[i] = 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 9:
                // Three sets. The body slots have category -1 in the first set, which
                // buildAnimationEntries skips, so they animate only in sets two and three.
                categories2 = new int[3];
                effectIds2 = new int[3];
                speeds2 = new int[3];
                afterEffects2 = new int[3];
                dimColors2 = new int[3];
                startModes2 = new int[3];
                textModes2 = new int[3];
                directions2 = new int[3];
                categories3 = new int[3];
                effectIds3 = new int[3];
                speeds3 = new int[3];
                afterEffects3 = new int[3];
                dimColors3 = new int[3];
                startModes3 = new int[3];
                textModes3 = new int[3];
                directions3 = new int[3];
                animType = 6;
                applyEffectToObjects(-651, 9, animType, slides);
                for (int i = 0; i < 3; i++) {
                    if (i == 0 && selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        categories[i] = 0;
                        effectIds[i] = 48;
                        startModes[i] = 1;
                        speeds[i] = 4;
                        categories2[i] = 1;
                        effectIds2[i] = 0;
                        speeds2[i] = 4;
                        categories3[i] = 2;
                        effectIds3[i] = 29;
                        speeds3[i] = 4;
                    } else if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        categories[i] = -1;
                        categories2[i] = 0;
                        effectIds2[i] = 29;
                        startModes2[i] = 1;
                        speeds2[i] = 4;
                        categories3[i] = 2;
                        effectIds3[i] = 29;
                        startModes3[i] = 1;
                        speeds3[i] = 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            case 10:
                categories2 = new int[3];
                effectIds2 = new int[3];
                speeds2 = new int[3];
                afterEffects2 = new int[3];
                dimColors2 = new int[3];
                startModes2 = new int[3];
                textModes2 = new int[3];
                directions2 = new int[3];
                animType = 0;
                applyEffectToObjects(-651, 5, animType, slides);
                for (int i = 0; i < 3; i++) {
                    if (i == 0 && selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        startModes[i] = 1;
                        categories[i] = 0;
                        effectIds[i] = 48;
                        speeds[i] = 4;
                        categories2[i] = 2;
                        effectIds2[i] = 47;
                        speeds2[i] = 4;
                    } else if (selection[i] != null) {
                        objectIds[i] = selection[i].getObjectID();
                        categories[i] = 0;
                        effectIds[i] = 48;
                        speeds[i] = 4;
                        categories2[i] = 2;
                        effectIds2[i] = 47;
                        startModes2[i] = 1;
                        speeds2[i] = 4;
                    } else {
                        objectIds[i] = -1;
                    }
                }
                break;
            default:
                for (int i = 0; i < 3; i++) {
                    objectIds[i] = -1;
                }
                break;
            }
            break;
        default:
            break;
        }

        int currentMode;
        if (useTitle) {
            // The menu index comes from the title slot, or from slot 1 when useTitle is false;
            // setAnimationFlags then selects it in the action manager.
            currentMode = AnimationUtil.getMenuIndex(categories[0], effectIds[0], 1);
        } else {
            currentMode = AnimationUtil.getMenuIndex(categories[1], effectIds[1], 1);
        }
        setAnimationFlags(currentMode);
        AnimationItemList timelines = curSlide.getAnimationList();
        // Old placeholder animations are removed first, then the sets are inserted third, second,
        // first. Since most inserts go to position 0, the first set ends up at the front of the
        // scheme.
        removeExistingAnimations(null, null, null, curSlide);
        if (categories3 != null) {
            buildAnimationEntries(2, timelines, group, doorData, objectIds, selection, categories3, effectIds3,
                    speeds3, afterEffects3, dimColors3, startModes3, textModes3, directions3);
        }
        if (categories2 != null) {
            buildAnimationEntries(1, timelines, group, doorData, objectIds, selection, categories2, effectIds2,
                    speeds2, afterEffects2, dimColors2, startModes2, textModes2, directions2);
        }
        buildAnimationEntries(0, timelines, group, doorData, objectIds, selection, categories, effectIds, speeds,
                afterEffects, dimColors, startModes, textModes, directions);
        // Re-enables action 786, which the group 1 branch of actionPerformed disables.
        sheet.getSystemContext().getActionManager().setEnabled3(786, true);
    }

    /**
     * Creates the effects of one set (phase) and inserts them into the slide's scheme slot by
     * slot. Each used slot is wrapped in an AnimationEdit that captures the order and triggers
     * before and after. Nothing is built for group 1, and all new entries are handed to the
     * mediator for refresh at the end.
     */
    private void buildAnimationEntries(int phase, AnimationItemList timelines, int group, DoorData doorData,
            int[] objectIds, ISolidObject[] shapes, int[] categories, int[] effectIds, int[] speeds,
            int[] afterEffects, int[] dimColors, int[] startModes, int[] textModes, int[] directions) {
        Vector entries = new Vector();
        Vector paths = new Vector();
        int count = objectIds.length;
        // Counting down from slot 2 with inserts at position 0 puts slot 0, the title, first in
        // the scheme.
        while (count-- > 0 && group != 1) {
            AnimationEdit edit1 = new AnimationEdit(timelines, sheet, 1);
            edit1.setOldState(timelines.getScheme().getOrderState(), timelines.getScheme().getTriggerList());
            // Slots with object id -1 or category -1 get an edit object that is never added to the
            // undo record.
            if (objectIds[count] != -1 && categories[count] != -1) {
                AnimationScheme scheme = timelines.getScheme();
                int type = shapes[count].getPlaceHolderType();
                // Body placeholders that are text objects (type 7) get one entry per paragraph,
                // and other body shapes get a single entry animated as one; title-like shapes go
                // to the last branch.
                if (!ShapeUtil.isTitleType(type) && type != 1 && type != 3) {
                    if (shapes[count].getObjectTypeDirect() == 7) {
                        int paragraphCount = TextObjectUtil.getParagraphCount(shapes[count]);
                        int paragraph = paragraphCount;
                        // Paragraphs are visited from last to first and inserted at position 0, so
                        // paragraph 0 ends up first.
                        while (paragraph-- > 0) {
                            // In phase 1, category 1 effect 7 appends entries at the end of the
                            // scheme instead. With a single paragraph, one entry of type 0, id 2
                            // is added.
                            if (phase == 1 && categories[count] == 1 && effectIds[count] == 7) {
                                if (paragraphCount == 1) {
                                    AnimationEffect entry = new AnimationEffect(doorData);
                                    entry.setEffectTypeAndId(0, 2);
                                    entry.setSplitMode(textModes[count]);
                                    entry.setParagraphIndex(0);
                                    entry.setShapeTarget(2);
                                    entry.setAnimateAsOne(false);
                                    entry.setRepeatType(objectIds[count]);
                                    int position = scheme.getEffectCount();
                                    scheme.insert(objectIds[count], entry, position);
                                    entries.add(entry);
                                    continue;
                                }
                                boolean first = true;
                                // With several paragraphs, each pass gives every paragraph except
                                // one a half-opacity entry. The excluded index is paragraphCount -
                                // paragraph - 1, which rises 0, 1, 2 as paragraph falls 2, 1, 0,
                                // so three paragraphs yield six entries.
                                for (int other = 0; other < paragraphCount; other++) {
                                    if (other != paragraphCount - paragraph - 1) {
                                        AnimationEffect entry = new AnimationEffect(doorData);
                                        entry.setEffectTypeAndId(categories[count], effectIds[count]);
                                        entry.setDirection(first ? 0 : 1);
                                        entry.setSpeed(speeds[count]);
                                        entry.setSplitMode(textModes[count]);
                                        entry.setParagraphIndex(other);
                                        entry.setShapeTarget(2);
                                        entry.setAnimateAsOne(false);
                                        entry.setRepeatType(objectIds[count]);
                                        entry.setFillType(1);
                                        entry.setOpacityScale(0.5F);
                                        int position = scheme.getEffectCount();
                                        scheme.insert(objectIds[count], entry, position);
                                        first = false;
                                        entries.add(entry);
                                    }
                                }
                                continue;
                            }
                            AnimationEffect entry = new AnimationEffect(doorData);
                            entry.setEffectTypeAndId(categories[count], effectIds[count]);
                            entry.setRepeatType(objectIds[count]);
                            entry.setDirection(startModes[count]);
                            entry.setDirection(directions[count]);
                            entry.setSpeed(speeds[count]);
                            if (speeds[count] == -1) {
                                entry.setTiming(0.0F, 15.0F);
                            }
                            // An after-effect of 0 becomes loop type 2, and an after-effect of 1
                            // also anchors the entry to the dim color.
                            entry.setLoopType(afterEffects[count] == 0 ? 2 : afterEffects[count]);
                            if (afterEffects[count] == 1) {
                                entry.setAnchorId(-1);
                                entry.setAnchorRgb(dimColors[count]);
                            }
                            entry.setSplitMode(textModes[count]);
                            entry.setParagraphIndex(paragraph);
                            entry.setShapeTarget(2);
                            entry.setAnimateAsOne(false);
                            // Category 3 builds a path shape sized to a 4:3 frame cut from the
                            // slide: 1280 x 720 gives 960 x 720, and 600 x 800 gives 600 x 450.
                            if (categories[count] == 3) {
                                Dimension docPix = sheet.getSlideSize();
                                int cx = (int) docPix.getWidth();
                                int cy = (int) docPix.getHeight();
                                if (cx >= cy) {
                                    cx = cy * 4 / 3;
                                } else {
                                    cy = cx * 3 / 4;
                                }
                                ISolidObject shapePath = ArrowHelper.createShape(
                                        sheet.getLastObject().getModel(),
                                        AnimationUtils.getAnimationPathName(effectIds[count]), cx, cy);
                                // Effect ids 17 to 47 mark the path with info 1; all others use 9.
                                if (effectIds[count] >= 17 && effectIds[count] <= 47) {
                                    shapePath.setPathObjectInfo(1);
                                } else {
                                    shapePath.setPathObjectInfo(9);
                                }
                                shapes[count].addAnimationPath(shapePath);
                                entry.setSourceId(shapePath.getColumnNumber());
                                edit1.addPath(shapePath);
                                // With several paragraphs the path is linked to its entry through
                                // the mediator; a single paragraph skips this step.
                                if (paragraphCount > 1) {
                                    sheet.getMediator().linkAnimationPath(shapes[count], shapePath, entry);
                                }
                                // Only paragraph 0 keeps the direction set above; later paragraphs
                                // with a path get direction 0.
                                if (paragraph != 0) {
                                    entry.setDirection(0);
                                }
                                paths.add(shapes[count]);
                                paths.add(shapePath);
                            } else if (categories[count] == 1 && effectIds[count] == 7) {
                                if (paragraph != 0) {
                                    entry.setDirection(1);
                                }
                                entry.setFillType(1);
                                entry.setOpacityScale(0.5F);
                            } else if (paragraph != 0 && categories[count] == 0 && effectIds[count] == 24) {
                                entry.setDirection(0);
                            }
                            scheme.insert(objectIds[count], entry, 0);
                            entries.add(entry);
                        }
                    } else {
                        AnimationEffect entry = new AnimationEffect(doorData);
                        entry.setEffectTypeAndId(categories[count], effectIds[count]);
                        entry.setRepeatType(objectIds[count]);
                        entry.setDirection(startModes[count]);
                        entry.setDirection(directions[count]);
                        entry.setSpeed(speeds[count]);
                        entry.setShapeTarget(0);
                        if (speeds[count] == -1) {
                            entry.setTiming(0.0F, 15.0F);
                        }
                        entry.setLoopType(afterEffects[count] == 0 ? 2 : afterEffects[count]);
                        if (afterEffects[count] == 1) {
                            entry.setAnchorId(-1);
                            entry.setAnchorRgb(dimColors[count]);
                        }
                        entry.setAnimateAsOne(true);
                        // Non-text shapes always link their path through the mediator and reset
                        // the direction to 0.
                        if (categories[count] == 3) {
                            Dimension docPix = sheet.getSlideSize();
                            int cx = (int) docPix.getWidth();
                            int cy = (int) docPix.getHeight();
                            if (cx >= cy) {
                                cx = cy * 4 / 3;
                            } else {
                                cy = cx * 3 / 4;
                            }
                            ISolidObject shapePath = ArrowHelper.createShape(sheet.getLastObject().getModel(),
                                    AnimationUtils.getAnimationPathName(effectIds[count]), cx, cy);
                            if (effectIds[count] >= 17 && effectIds[count] <= 47) {
                                shapePath.setPathObjectInfo(1);
                            } else {
                                shapePath.setPathObjectInfo(9);
                            }
                            shapes[count].addAnimationPath(shapePath);
                            entry.setSourceId(shapePath.getColumnNumber());
                            edit1.addPath(shapePath);
                            sheet.getMediator().linkAnimationPath(shapes[count], shapePath, entry);
                            entry.setDirection(0);
                            paths.add(shapes[count]);
                            paths.add(shapePath);
                        } else if (categories[count] == 1 && effectIds[count] == 7) {
                            entry.setDirection(1);
                            entry.setFillType(1);
                            entry.setOpacityScale(0.5F);
                        } else if (categories[count] == 0 && effectIds[count] == 24) {
                            entry.setDirection(0);
                        }
                        scheme.insert(objectIds[count], entry, 0);
                        entries.add(entry);
                    }
                } else {
                    // Title-like shapes animate as a whole with paragraph index -1, and their path
                    // is not linked through the mediator.
                    AnimationEffect entry = new AnimationEffect(doorData);
                    entry.setDirection(startModes[count]);
                    entry.setDirection(directions[count]);
                    entry.setSpeed(speeds[count]);
                    // a speed of -1 marks a repeating effect
                    if (speeds[count] == -1) {
                        entry.setTiming(0.0F, 15.0F);
                    }
                    entry.setLoopType(afterEffects[count] == 0 ? 2 : afterEffects[count]);
                    if (afterEffects[count] == 1) {
                        entry.setAnchorId(-1);
                        entry.setAnchorRgb(dimColors[count]);
                    }
                    entry.setSplitMode(textModes[count]);
                    entry.setShapeTarget(0);
                    entry.setParagraphIndex(-1);
                    entry.setAnimateAsOne(false);
                    if (categories[count] == 3) {
                        Dimension docPix = sheet.getSlideSize();
                        int cx = (int) docPix.getWidth();
                        int cy = (int) docPix.getHeight();
                        if (cx >= cy) {
                            cx = cy * 4 / 3;
                        } else {
                            cy = cx * 3 / 4;
                        }
                        ISolidObject shapePath = ArrowHelper.createShape(sheet.getLastObject().getModel(),
                                AnimationUtils.getAnimationPathName(effectIds[count]), cx, cy);
                        if (effectIds[count] >= 17 && effectIds[count] <= 47) {
                            shapePath.setPathObjectInfo(1);
                        } else {
                            shapePath.setPathObjectInfo(9);
                        }
                        shapes[count].addAnimationPath(shapePath);
                        entry.setSourceId(shapePath.getColumnNumber());
                        edit1.addPath(shapePath);
                        paths.add(shapes[count]);
                        paths.add(shapePath);
                    }
                    entry.setRepeatType(objectIds[count]);
                    entry.setEffectTypeAndId(categories[count], effectIds[count]);
                    scheme.insert(objectIds[count], entry, 0);
                    entries.add(entry);
                }
                // The new order state completes the slot's undo record.
                edit1.setNewState(timelines.getScheme().getOrderState(), timelines.getScheme().getTriggerList());
                undoEdit.addEdit(edit1);
            }
        }
        // The refresh runs for the last object even when a different slide was rebuilt.
        sheet.getMediator().refreshAnimations(sheet.getLastObject(), entries, true, false);
    }

    /**
     * Removes every scheme effect that targets one of the slide's three placeholder slots, then
     * removes placeholder effects from the trigger groups, with an undo record for each removal.
     * Every call in this class passes null for the first three arguments, so the slots are found
     * from the slide's children.
     */
    private void removeExistingAnimations(AnimationItemList timelines, ISolidObject[] selection, int[] effectTypes,
            SheetModel slide) {
        AnimationScheme scheme;
        if (timelines == null) {
            ISolidObject[] shapes = slide.getChildren();
            timelines = slide.getAnimationList();
            scheme = timelines.getScheme();
            if (scheme == null) {
                return;
            }
            // Slots are chosen as in applyToSlides. A new int array is zero-filled, so the -1 test
            // below never skips a slot built here.
            selection = new ISolidObject[3];
            effectTypes = new int[3];
            int total = shapes == null ? 0 : shapes.length;
            for (int i = 0; i < total; ++i) {
                int shapeType = shapes[i].getPlaceHolderType();
                if (!ShapeUtil.isTitleType(shapeType) && shapeType != 1 && shapeType != 3 && shapeType != 27) {
                    if (ShapeUtil.isFooterLike(shapeType) || shapeType == 2 || shapeType == 10 || shapeType == 26
                            || shapeType == 28) {
                        if (selection[1] != null) {
                            selection[2] = shapes[i];
                            break;
                        }
                        selection[1] = shapes[i];
                    }
                } else {
                    selection[0] = shapes[i];
                }
            }
        } else {
            scheme = timelines.getScheme();
        }
        if (scheme != null) {
            int[] objTypes = new int[3];
            for (int i = 0; i < 3; i++) {
                if (selection[i] != null) {
                    objTypes[i] = selection[i].getObjectID();
                } else {
                    objTypes[i] = -1;
                }
            }
            // Walks from the last index down, so removing an effect does not shift the indexes
            // still to be visited.
            int count = scheme.getEffectCount();
            while (count-- > 0) {
                int objType = scheme.getObjectId(count);
                for (int i = 0; i < 3; i++) {
                    if (objType == objTypes[i] && effectTypes[i] != -1) {
                        AnimationEdit edit = new AnimationEdit(timelines, sheet, 2);
                        edit.setOldState(scheme.getOrderState(), scheme.getTriggerList());
                        AnimationEffect entry = scheme.getEffect(count);
                        ISolidObject object = slide.findChildById(objType);
                        // Category 3 effects also own a path shape, which is saved in the edit and
                        // then detached from the object.
                        if (entry.getCategory() == 3) {
                            edit.addPath(object.getAnimationPath(entry.getSourceId()));
                            object.removeAnimationPath(entry.getSourceId());
                        }
                        scheme.remove(count);
                        edit.setNewState(scheme.getOrderState(), scheme.getTriggerList());
                        undoEdit.addEdit(edit);
                    }
                }
            }
        }
        // For each trigger row, the row's first element is passed to removeEffect with the row and
        // position j + 1. Only effects on title, body or the listed placeholder types are removed.
        int[][] groupMap = timelines.getTriggerGroups();
        int groupCount = timelines.getSlotCount();
        for (int i = 0; i < groupCount; i++) {
            int[] subGroup = groupMap[i];
            int count = subGroup.length - 1;
            for (int j = 0; j < count; j++) {
                AnimationEffect entry = timelines.getEffect(i, j);
                if (entry != null) {
                    // Targets are looked up on the last object, not on the slide argument.
                    ISolidObject object = sheet.getLastObject().findChildById(entry.getRepeatType());
                    if (object != null) {
                        ISolidObject anchor = null;
                        int shapeType = object.getPlaceHolderType();
                        if (ShapeUtil.isTitleType(shapeType) || ShapeUtil.isFooterLike(shapeType) || shapeType == 1
                                || shapeType == 2 || shapeType == 3 || shapeType == 10 || shapeType == 26
                                || shapeType == 28 || shapeType == 27) {
                            if (entry.getCategory() == 3) {
                                anchor = object.getAnimationPath(entry.getSourceId());
                                object.removeAnimationPath(entry.getSourceId());
                            }
                            ActionList move = timelines.removeEffect(subGroup[0], i, j + 1);
                            if (anchor != null) {
                                ((AnimationEdit) move).addPath(anchor);
                            }
                            undoEdit.addEdit(move);
                        }
                    }
                }
            }
        }
    }

    /**
     * Repaints the view showing the selection: the outline side view in mode 5, otherwise the
     * slide editor and the text panel.
     */
    public void repaintSelection() {
        if (sheet.getViewMode() == 5) {
            docView.getOutlinePanel().getSideView().repaint();
        } else if (sheet.getViewMode() >= 0) {
            if (sheet.getLayerCount() >= 0) {
                if (docView != null && docView.getNormalPanel() != null) {
                    docView.getNormalPanel().getSlideEditor().repaint();
                }
                if (docView.getTextPanel() != null) {
                    docView.getTextPanel().repaint();
                }
            }
        }
    }

    /**
     * Repaints the text panel and the slide editor for any non-negative view mode.
     */
    public void repaintAll() {
        if (sheet.getViewMode() >= 0) {
            if (docView.getTextPanel() != null) {
                docView.getTextPanel().repaint();
            }
            if (docView != null && docView.getNormalPanel() != null) {
                docView.getNormalPanel().getSlideEditor().repaint();
            }
        }
    }

    @Override
    public void handleDropEvent(DropEvent ev) {
        // Nothing happens before a document is attached. After a drop, an empty last object is
        // reset to 0/0, the list to group 1 item 0, and play is disabled.
        if (sheet == null) {
            return;
        }
        SheetModel sp = sheet.getLastObject();
        if (sp != null && sp.getChildCount() == 0) {
            effectList.setCurrentIndex(65536);
            sp.selectEffect(0, 0);
            effectList.repaint();
            playButton.setEnabled(false);
        }
    }

    public void setAutoPreview(boolean selected) {
        autoPreview.setSelected(selected);
    }

    public void resetPlayButton() {
        // Skips the update once willBeRemoved has cleared the button.
        if (playButton != null) {
            playButton.setText("播放");
            playButton.setIcon(ImageLoader.getIcon(1584));
        }
    }

    /**
     * Records a slide setting and applies it to the given slides; a null array does nothing. For
     * -651, the setting also reaches related slides: a master's layouts and their title-master or
     * table children, or a title master's or table's dependents. Each of these slides gets effect
     * class opData, color opacity animType and a sharpen value. Other codes only add the first
     * undo record.
     */
    private void applyEffectToObjects(int opCode, int opData, int animType, SheetModel[] slides) {
        if (slides == null) {
            return;
        }
        UndoableSlideEdit edit = new UndoableSlideEdit(slides, opCode, opData);
        undoEdit.addEdit(edit);
        if (opCode == -651) {
            UndoableSlideEdit edit2 = new UndoableSlideEdit(slides, -650, TransitionLabels.DEFAULT_DURATIONS[0]);
            undoEdit.addEdit(edit2);
            UndoableSlideEdit edit3 = new UndoableSlideEdit(slides, -237, animType);
            undoEdit.addEdit(edit3);
        }
        int length = slides.length;
        for (int i = 0; i < length; i++) {
            if (opCode == -651) {
                // The table is indexed by opData row and animType column; for example, opData 5
                // with animType 2 reads DEFAULT_DURATIONS[5][2].
                int value = TransitionLabels.DEFAULT_DURATIONS[opData][animType];
                if (slides[i].isMaster()) {
                    SlideLayout[] layouts = sheet.getLayouts(slides[i].getMasterId());
                    if (layouts != null && layouts.length > 0) {
                        UndoableSlideEdit edit4 = new UndoableSlideEdit(layouts, opCode, opData);
                        undoEdit.addEdit(edit4);
                        UndoableSlideEdit edit5 = new UndoableSlideEdit(layouts, -650, value);
                        undoEdit.addEdit(edit5);
                        UndoableSlideEdit edit6 = new UndoableSlideEdit(layouts, -237, animType);
                        undoEdit.addEdit(edit6);
                        int mLen = layouts.length;
                        for (int j = 0; j < mLen; j++) {
                            if (layouts[j].isTitleMaster() || layouts[j].isTable()) {
                                PresentationSlide[] slidesArray = layouts[j].getChildSlides(false);
                                if (slidesArray != null && slidesArray.length > 0) {
                                    UndoableSlideEdit edit7 = new UndoableSlideEdit(slidesArray, opCode, opData);
                                    undoEdit.addEdit(edit7);
                                    UndoableSlideEdit edit8 = new UndoableSlideEdit(slidesArray, -650, value);
                                    undoEdit.addEdit(edit8);
                                    UndoableSlideEdit edit9 = new UndoableSlideEdit(slidesArray, -237, animType);
                                    undoEdit.addEdit(edit9);
                                    int sLen = slidesArray.length;
                                    for (int k = 0; k < sLen; k++) {
                                        slidesArray[k].setEffectClass(opData);
                                        slidesArray[k].setColorOpacity(animType);
                                        slidesArray[k].setSharpen(value);
                                    }
                                }
                            }
                            layouts[j].setEffectClass(opData);
                            layouts[j].setColorOpacity(animType);
                            layouts[j].setSharpen(value);
                        }
                    }
                } else if (slides[i].isTitleMaster() || slides[i].isTable()) {
                    PresentationSlide[] slidesArray = (PresentationSlide[]) slides[i].getDependentSlides(false);
                    if (slidesArray != null && slidesArray.length > 0) {
                        UndoableSlideEdit edit4 = new UndoableSlideEdit(slidesArray, opCode, opData);
                        undoEdit.addEdit(edit4);
                        UndoableSlideEdit edit5 = new UndoableSlideEdit(slidesArray, -650, value);
                        undoEdit.addEdit(edit5);
                        UndoableSlideEdit edit6 = new UndoableSlideEdit(slidesArray, -237, animType);
                        undoEdit.addEdit(edit6);
                        int sLen = slidesArray.length;
                        for (int m = 0; m < sLen; m++) {
                            slidesArray[m].setEffectClass(opData);
                            slidesArray[m].setColorOpacity(animType);
                            slidesArray[m].setSharpen(value);
                        }
                    }
                }
                slides[i].setEffectClass(opData);
                slides[i].setColorOpacity(animType);
                slides[i].setSharpen(value);
            }
        }
        // Posts slide event 113 after the changes, as buildAnimations does.
        SlideEvent evt = new SlideEvent(sheet, 113);
        sheet.setActionSink(evt);
    }

    /**
     * Selects the menu entry in one of three action-manager lists and clears the other two; -2
     * clears all three. The code is shifted by 2: modeCode 14 becomes 16 and goes to list 811, 26
     * becomes 28 and goes to 771, and 3 becomes 5 and goes to 263.
     */
    private void setAnimationFlags(int modeCode) {
        ActionManager sm = sheet.getSystemContext().getActionManager();
        if (modeCode == -2) {
            sm.setSelectedIndex(263, -1);
            sm.setSelectedIndex(771, -1);
            sm.setSelectedIndex(811, -1);
        } else {
            int mode = modeCode + 2;
            if (mode == 16 || mode >= 20 && mode <= 22 || mode >= 24 && mode <= 27) {
                sm.setSelectedIndex(263, -1);
                sm.setSelectedIndex(811, mode);
                sm.setSelectedIndex(771, -1);
            } else if (mode >= 28 && mode <= 33) {
                sm.setSelectedIndex(263, -1);
                sm.setSelectedIndex(811, -1);
                sm.setSelectedIndex(771, mode);
            } else {
                sm.setSelectedIndex(263, mode);
                sm.setSelectedIndex(811, -1);
                sm.setSelectedIndex(771, -1);
            }
        }
    }
}
