package emo.page.taskpane;

import application.beans.EButton;
import game.commonkit.ColorUtil2;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.ColorPanel;
import emo.ebeans.ECheckBox;
import emo.ebeans.EMenuItem;
import emo.ebeans.taskpane.ETPAnimationList;
import emo.ebeans.taskpane.ETPButton;
import emo.ebeans.taskpane.ETPComboBox;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import emo.system.ActionManager;
import emo.system.AppContext2;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.imagecache.DocumentModel;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.GridKey;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import animation.effect.AnimationEffect;
import app.slide.model.event.AnimationPaneListener;
import app.command2.AnimationEdit;
import app.color.picker.ColorPickerItem;
import app.format.presets.PatternFills;
import app.res.text.motion.ActionCommands;
import app.layout4.JalsaLioUtil;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.ui.pane.event.TaskPaneHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public final class CustomAnimationPane extends JPanel
        implements ActionListener, FocusListener, ICellRenderer, ITaskPanel, KeyListener, TaskPaneHandler,
        AnimationPaneListener, ShapeChangeListener, MouseMotionListener, MouseListener {

    private ETPAnimationList list;
    private EButton addMenu;

    private ECheckBox autoCheck;

    private ETPButton play;

    private ETPButton show;


    private DocumentModel model;
    private AnimationItemList animationList;
    private Vector listVector;
    private AnimationScheme item;

    public static ImageIcon[][] menuIcon;
    public static char[][] mnemonic;

    private EMenuItem[] menuItem;
    private boolean[] select;
    private EMenuItem[] stressMenuItem;
    private boolean[] stressSelect;

    private int animationType = -1;
    private int effectIndex = -1;

    public int isSelected;

    public SlideEditorPanel view;

    private int[] selectState;
    private EMenuItem pathU;
    private EMenuItem pathL;
    private EMenuItem pathE;
    private EMenuItem pathR;
    private boolean isLock;
    private boolean isEdit;

    private ColorPanel colorPanel;
    private EMenuItem moreMenu;
    private ColorCellRenderer colorCombo;
    private Color[] colors;
    private int colorIndex = -1;
    private Color color;

    private boolean[] fontStyle = new boolean[3];
    private EMenuItem[] fontMenu = new EMenuItem[3];


    private EditMediator mediator;

    private boolean notEditPath;

    private ArrayList tipList;

    private float emphCustomScaleSize;

    /**
     * Maps an effect menu index to one of three action-manager selections (263, 811, 771) and
     * clears the other two, so that exactly one selection is marked at a time.
     */
    private void setSlideCustomIdx(int action) {
        ActionManager am = model.getApplication().getActionManager();
        // The value -2 clears all three selections.
        if (action == -2) {
            am.setSelectedIndex(263, -1);
            am.setSelectedIndex(771, -1);
            am.setSelectedIndex(811, -1);
        } else {
            // Indexes are shifted by 2 before range-testing. For example, an action of 14 becomes
            // 16 and goes to 811, 26 becomes 28 and goes to 771, and 0 becomes 2 and goes to 263.
            action += 2;
            if (action == 16 || (action >= 20 && action <= 22) || (action >= 24 && action <= 27)) {
                am.setSelectedIndex(263, -1);
                am.setSelectedIndex(811, action);
                am.setSelectedIndex(771, -1);
            } else if (action >= 28 && action <= 33) {
                am.setSelectedIndex(263, -1);
                am.setSelectedIndex(811, -1);
                am.setSelectedIndex(771, action);
            } else {
                am.setSelectedIndex(263, action);
                am.setSelectedIndex(811, -1);
                am.setSelectedIndex(771, -1);
            }
        }
    }


    /**
     * Returns the shapes behind the selected list rows, one per row and in selection order.
     * Returns null when the list or scheme is missing, or when nothing is selected.
     */
    public ISolidObject[] setListStateNoChooseObj() {
        ISolidObject[] objs = null;
        if (list == null || item == null) {
            return null;
        }

        int[] indexs = list.getSelectedIndex();
        SheetModel sheet = view.getDocument().getCurrentSheet();
        if (indexs != null && indexs.length > 0) {
            objs = new ISolidObject[indexs.length];
            for (int i = 0; i < indexs.length; i++) {
                AnimationEffect effect = getSelectedAnimation(indexs[i]);
                // Rows above 0xffff are grouped entries, and their shape is found through the
                // effect's getOrder2 id instead of the scheme's object id.
                if (indexs[i] > 0xffff) {
                    objs[i] = sheet.getObjectById(effect.getOrder2());
                    continue;
                }
                objs[i] = sheet.getObjectById(item.getObjectId(indexs[i]));

            }
            return objs;
        }
        return objs;
    }


    /**
     * Compares element by element, ignoring case. A null array on either side counts as unequal,
     * and arrays of different lengths are never equal.
     */
    private boolean isAttriEquals(String[] attris, String[] copy) {
        if (attris == null || copy == null) {
            return false;
        }

        int alen = attris.length;
        if (alen != copy.length) {
            return false;
        }
        for (int i = 0; i < alen; i++) {
            if (!attris[i].equalsIgnoreCase(copy[i])) {
                return false;
            }
        }
        return true;
    }


    /**
     * Set Animation Attribute
     */
    private void setAttributeCombo(ETPComboBox attriCombo, int icon, int accelERator, String[] attris) {
        // This replaces menuItem and select with fresh arrays, so earlier items stop being
        // referenced by this pane. Only the item at isSelected is checked.
        attriCombo.setData(attris);
        int num = attris == null ? 0 : attris.length;

        ImageIcon[] icons = icon == -1 ? null : menuIcon[icon];
        char[] mnemonics = accelERator == -1 ? null : mnemonic[accelERator];

        menuItem = new EMenuItem[num];
        select = new boolean[num];

        for (int i = 0; i < num; i++) {

            select[i] = isSelected == i ? true : false;

            // mnemonics[i] is read unconditionally, so accelERator must not be -1 when attris is
            // non-empty.
            menuItem[i] = EMenuItem.createCheck(attris[i], icons == null ? null : icons[i], mnemonics[i], select[i]);
            menuItem[i].addActionListener(this);
            attriCombo.add(menuItem[i]);
        }
    }

    /**
     * fontMenu and fontStyle have three slots, so attris must hold no more than three entries.
     * Each item's check state comes from fontStyle.
     */
    private void setFontAttriCombo(ETPComboBox attriCombo, int icon, int accelERator, String[] attris) {
        attriCombo.setData(attris);
        int num = attris == null ? 0 : attris.length;

        ImageIcon[] icons = icon == -1 ? null : menuIcon[icon];
        char[] mnemonics = accelERator == -1 ? null : mnemonic[accelERator];

        for (int i = 0; i < num; i++) {

            fontMenu[i] = EMenuItem.createCheck(attris[i], icons == null ? null : icons[i], mnemonics[i], fontStyle[i]);
            fontMenu[i].addActionListener(this);
            attriCombo.add(fontMenu[i]);
        }
    }


    /**
     * Entries 0..type form the first block and are checked from selectState[0]. Entries after type
     * follow a separator and are checked from selectState[1].
     */
    private void setStressAttriCombo(ETPComboBox attriCombo, int accelERator, int type, String[] attris) {
        attriCombo.setData(attris);
        int num = attris == null ? 0 : attris.length;

        char[] mnemonics = accelERator == -1 ? null : mnemonic[accelERator];

        stressMenuItem = new EMenuItem[num];
        stressSelect = new boolean[num];

        int realSelectIndex = -1;
        // For emphasis effect 0 the checked entry comes from the stored size. A size of -1 means
        // none is stored, so emphCustomScaleSize is used in its place.
        if (animationType == 1 && effectIndex == 0) {
            float custom = getSize(selectState[0], 0);
            if (custom == -1) {
                custom = emphCustomScaleSize;
            }
            realSelectIndex = getRealSelectIndex(custom);
        }

        // Effect 8 works the same way but maps the value to an angle entry.
        if (animationType == 1 && effectIndex == 8) {
            float custom = getSize(selectState[0], 8);
            if (custom == -1) {
                custom = emphCustomScaleSize;
            }
            realSelectIndex = getRealAngleSelectIndex(custom);
        }

        for (int i = 0; i < num; i++) {

            if (i <= type) {

                stressSelect[i] = i == selectState[0] ? true : false;
                // For effects 0 and 8 the size-derived index overrides the plain selectState[0]
                // match.
                if (animationType == 1 && (effectIndex == 0 || effectIndex == 8)) {
                    stressSelect[i] = i == realSelectIndex ? true : false;
                }
                if (stressSelect[i]) {
                    attriCombo.setSelectedItem(i);
                }
            } else {
                stressSelect[i] = i == selectState[1] ? true : false;
            }

            stressMenuItem[i] = EMenuItem.createCheck(attris[i], null, mnemonics[i], stressSelect[i]);
            stressMenuItem[i].addActionListener(this);
            attriCombo.add(stressMenuItem[i]);
            if (i == type) {
                attriCombo.addSeparator();
            }
        }

        // Runs after the items are added so the custom value is applied to the finished combo.
        if (animationType == 1 && effectIndex == 0) {
            setEmphCustomSizeValue();
        }

        if (animationType == 1 && effectIndex == 8) {
            setEmphAngleValue();
        }
    }

    /**
     * The renderer is created once and then reused on later calls.
     */
    private void setStressAttriColorCombo(ETPComboBox attriCombo) {
        if (colorCombo == null) {
            colorCombo = new ColorCellRenderer(new ColorPickerItem(model.getCurrentSheet().getColorScheme(),
                    model.getCurrentSheet().getThemeColors()));
        }
        attriCombo.setRenderer(colorCombo);
        moreMenu = EMenuItem.create("\u5176\u4ed6\u989c\u8272(M)...", 'M', 1, this);
        colors = (Color[]) view.getApp().getSettings().getValue(14, null);
        // colorIndex 0..11 selects from the settings colour list, values from 0x40 upward are
        // palette colours, and -1 takes the renderer's current background. Values 12..63 leave
        // color as it was.
        if (colorIndex >= 0 && colorIndex <= 11) {
            color = colors[colorIndex];
        } else if (colorIndex >= 0x40) {
            color = ColorUtil2.paletteColor(colorIndex);
        } else if (colorIndex == -1) {
            color = colorCombo.getBackgroundColor();
        }

        if (color != null) {
            colorCombo.setSelectedColor(color);
            colorCombo.setBackgroundColor(color);
        }

        // The panel is told a selection exists only for indexes 0..11.
        int selected = colorIndex >= 0 && colorIndex <= 11 ? colorIndex : -1;
        colorPanel = ColorPanel.getPanel(attriCombo, null, null, null, this, color, moreMenu, selected != -1 ? 1 : -1, 0, 0);
        colorPanel.addColors(this, 0, colors, PatternFills.backgroundEffectNames, selected);
    }


    /**
     * Items U and L are checked from opposite values of isLock, so exactly one of them shows as
     * checked. Item E is disabled while notEditPath is set.
     */
    private void setPathAttributeCombo(ETPComboBox attriCombo) {
        pathU = EMenuItem.createCheck(ActionCommands.PATH_ITEMS[0], null, 'U', !isLock);
        attriCombo.add(pathU);
        pathU.addActionListener(this);
        pathL = EMenuItem.createCheck(ActionCommands.PATH_ITEMS[1], null, 'L', isLock);
        attriCombo.add(pathL);
        pathL.addActionListener(this);
        attriCombo.addSeparator();
        pathE = EMenuItem.createCheck(ActionCommands.PATH_ITEMS[2], menuIcon[3][2], 'E', isEdit);
        attriCombo.add(pathE);
        pathE.addActionListener(this);
        pathE.setEnabled(!notEditPath);
        pathR = EMenuItem.create(ActionCommands.PATH_ITEMS[3], menuIcon[3][3], null, 82, 0, 0);
        attriCombo.add(pathR);
        pathR.addActionListener(this);
    }

    public void setPathEdit(boolean e) {
        this.isEdit = e;
    }

    /**
     * Deletes the selected animation effects.
     */
    public void delAction() {
        delAction(null);
    }

    /**
     * When a caller supplies edit, the removals are appended to it and the caller ends and fires
     * it. Otherwise a new compound edit is created and fired here.
     */
    public void delAction(CompoundEdit edit) {
        int[] sel = list.getSelectedIndex();
        if (sel != null) {
            int length = sel.length;
            boolean hasEdit = edit != null;
            if (edit == null) {
                edit = new CompoundEdit();
            }
            // Removes from the last selected row to the first so that deleting one row does not
            // shift the rows still to be deleted.
            for (int i = length - 1; i >= 0; i--) {
                if (sel[i] > 0xffff) {
                    // grouped entries encode (group + 1) in the high word and the position in the low word
                    int row = sel[i] / 0x10000 - 1;
                    int column = (short) sel[i];
                    int[][] index = animationList.getGroupIndexes();
                    AnimationEffect effect = animationList.getEffect(row, (short) column);
                    ISolidObject obj = null;
                    // Type 3 effects own a motion path on the shape. The path is detached and kept
                    // in the edit so that undo can restore it.
                    if (effect.getEffectType() == 3) {
                        ISolidObject temp = model.getCurrentSheet().getObjectById(effect.getOrder2());
                        if (temp.isJalsaLio()) {
                            temp = JalsaLioUtil.getRealObject(temp);
                        }
                        obj = temp.getAnimationPath(effect.getSourceId());
                        temp.removeAnimationPath(effect.getSourceId());
                        view.getApp().getActiveEditor().getView().setLineEdit(false);
                        ((Component) mediator.getView()).repaint();
                    }
                    // The group's removal takes the group's first index and a column offset by
                    // one.
                    ActionList edit2 = animationList.removeGroupEffect(index[row][0], row, column + 1);
                    if (obj != null) {
                        ((AnimationEdit) edit2).setPathObject(obj);
                    }
                    edit.addEdit(edit2);
                    mediator.refreshAnimation(model.getCurrentSheet(), null, false, true);
                    continue;
                }
                // The scheme state is captured before and after the removal so the edit can swap
                // between the two states.
                AnimationEdit animationEdit = new AnimationEdit(animationList, model, 2);
                animationEdit.setOldState(animationList.getScheme().getEffectData(), animationList.getScheme().getObjectData());
                AnimationEffect effect = item.getEffect(sel[i]);
                if (effect == null) {
                    return;
                }
                refreshAnimationScheme(item, sel[i]);
                if (effect.getEffectType() == 3) {
                    ISolidObject object = model.getCurrentSheet().getObjectById(item.getObjectId(sel[i]));
                    ISolidObject temp = object.isJalsaLio() ? JalsaLioUtil.getRealObject(object) : object;
                    if (temp != null) {
                        animationEdit.setPathObject(temp.getAnimationPath(effect.getSourceId()));
                        temp.removeAnimationPath(effect.getSourceId());
                        if (!AppContext2.headless) {
                            view.getApp().getActiveEditor().getView().setLineEdit(false);
                            ((Component) mediator.getView()).repaint();
                        }
                    }
                }
                // The path is taken off before the effect is removed, because
                // item.getEffect(sel[i]) is no longer valid afterwards.
                item.removeEffect(sel[i]);
                animationEdit.setNewState(animationList.getScheme().getEffectData(), animationList.getScheme().getObjectData());
                edit.addEdit(animationEdit);
                mediator.refreshAnimation(model.getCurrentSheet(), null, true, false);
            }
            if (!hasEdit) {
                edit.end();
                model.fireUndoableEditUpdate(edit, "\u52a8\u753b\u8bbe\u7f6e");
            }

            // The list is rebuilt before the selection is repaired, because the old row indexes
            // may no longer exist.
            resetList(item.getEffectCount());

            if (list.getSelectedIndex() != null) {
                int index = list.getSelectedIndex()[0];
                AnimationEffect effect = null;
                ISolidObject object = null;

                // collect all indexes still present so the selection can move to the next one
                Vector temp = new Vector();
                int eCount = item.getEffectCount();
                for (int i = 0; i < eCount; i++) {
                    temp.add(i);
                }
                int[][] indexs = animationList.getGroupIndexes();
                int groupCount = animationList.getGroupCount();
                if (groupCount > 0) {
                    for (int i = 0; i < groupCount; i++) {
                        int len = indexs[i].length - 1;
                        for (int j = 0; j < len; j++) {
                            temp.add((i + 1) * 0x10000 + j);
                        }
                    }
                }
                // If the old selection is gone, it moves to the first valid index above it, or to
                // the last valid index when none is larger.
                if (!temp.contains(index)) {
                    boolean find = false;
                    int size = temp.size();
                    for (int i = 0; i < size; i++) {
                        if (index < (Integer) temp.get(i)) {
                            index = (Integer) temp.get(i);
                            find = true;
                            break;
                        }
                    }
                    if (!find) {
                        index = (Integer) temp.get(size - 1);
                    }
                }
                list.setSelectedIndex(new int[]{index}, list.getSelectMode());
                if (index > 0xffff) {
                    int row = index / 0x10000 - 1;
                    int column = (short) index;
                    effect = animationList.getEffect(row, (short) column);
                    object = model.getCurrentSheet().getObjectById(effect.getOrder2());
                } else {
                    effect = item.getEffect(index);
                    object = model.getCurrentSheet().getObjectById(item.getObjectId(index));
                }
                // Selecting a path effect also selects its path shape in the editor.
                if (effect != null && effect.getEffectType() == 3) {
                    ISolidObject path = object.getAnimationPath(effect.getSourceId());
                    if (path != null) {
                        mediator.select(path, false, false);
                    }
                }
                setSelectedState();
            }
            setPlayButtonState(item.getEffectCount());
        }

        setAnimationImage();
    }

    /**
     * Nothing is repainted when headless. View type 5 repaints the outline preview, and types 0..2
     * repaint the edit panel only when a slide is current.
     */
    public void setAnimationImage() {
        if (AppContext2.headless) {
            return;
        }
        int state = model.getViewType();
        if (state == 5) {
            view.getOutlinePanel().getPreviewPanel().repaint();
        } else if (state >= 0 && state < 3 && model.getCurrentSlideIndex() >= 0) {
            view.getNormalPanel().getEditPanel().repaint();
        }
    }


    private void setSlideList() {
        // refreshList runs first so the checks below see up-to-date state.
        refreshList();
        if (model == null || model.getCurrentSheet() == null) {
            addMenu.setEnabled(false);
            setPaneState(false);
            clearList();
            list.setEnabled(false);
            play.setEnabled(false);
            autoCheck.setEnabled(false);
            show.setEnabled(false);
            return;
        }

        int state = model.getViewType();
        int pstate = model.getSlideCount();
        // Without a list selection, or without action 516, the add menu and effect settings are
        // disabled, and the list is then rebuilt only in view types where the editing panel is
        // unlocked.
        if (list.getSelectedIndex() == null || (view.getApp().actions.getAction(516) == null)) {
            addMenu.setEnabled(false);
            setPaneState(false);
            // With no slides, the show button stays disabled in every view.
            if (pstate == 0) {
                show.setEnabled(false);
                if (state == 5) {
                    if (view.getOutlinePanel().getPreviewPanel().isLocked()) {
                        clearList();
                        list.setEnabled(false);
                        play.setEnabled(false);
                        autoCheck.setEnabled(false);
                    } else {
                        animationList = model.getCurrentSheet().getAnimationItemList();
                        item = animationList.getScheme();
                        int vectorCount = item.getEffectCount();
                        list.setEnabled(true);
                        autoCheck.setEnabled(true);
                        resetList(vectorCount);
                    }
                } else {
                    clearList();
                    list.setEnabled(false);
                    play.setEnabled(false);
                    autoCheck.setEnabled(state == 8);
                }
                return;
            }
            if (state >= 0 && state < 3) {
                if (AppContext2.headless || view.getNormalPanel().getEditPanel().isLocked()) {
                    clearList();
                    list.setEnabled(false);
                    play.setEnabled(false);
                    autoCheck.setEnabled(false);
                    show.setEnabled(true);
                } else if (model.getCurrentSheet() != null) {
                    animationList = model.getCurrentSheet().getAnimationItemList();
                    item = animationList.getScheme();
                    int vectorCount = item.getEffectCount();
                    list.setEnabled(true);
                    if (vectorCount == 0) {
                        play.setEnabled(false);
                    }
                    autoCheck.setEnabled(true);
                    show.setEnabled(true);
                    resetList(vectorCount);
                } else {
                    addMenu.setEnabled(false);
                    setPaneState(false);
                    clearList();
                    list.setEnabled(false);
                    play.setEnabled(false);
                    autoCheck.setEnabled(false);
                    show.setEnabled(false);
                }
            } else if (state == 5) {
                if (view.getOutlinePanel().getPreviewPanel().isLocked()) {
                    clearList();
                    list.setEnabled(false);
                    play.setEnabled(false);
                    autoCheck.setEnabled(false);
                    show.setEnabled(true);
                } else {
                    animationList = model.getCurrentSheet().getAnimationItemList();
                    item = animationList.getScheme();
                    int vectorCount = item.getEffectCount();
                    list.setEnabled(true);
                    autoCheck.setEnabled(true);
                    show.setEnabled(true);
                    resetList(vectorCount);
                }
            } else if (state == 3) {
                clearList();
                list.setEnabled(false);
                show.setEnabled(true);
                if (model.getSelectedSlideCount() > 1) {
                    play.setEnabled(false);
                    autoCheck.setEnabled(false);
                    return;
                }

                if (view.getTextPanel() != null && !view.getTextPanel().isReadOnly()) {
                    setPlayButtonState(item != null ? item.getEffectCount() : 0);
                } else {
                    play.setEnabled(false);
                }
                autoCheck.setEnabled(view.getTextPanel() == null || !view.getTextPanel().isReadOnly());
            } else {
                clearList();
                list.setEnabled(false);
                play.setEnabled(false);
                autoCheck.setEnabled(state == 9 || state == 8);
                show.setEnabled(true);
            }
        } else {
            // With a selection, the list is rebuilt and the settings are refreshed from the
            // selected rows.
            if (animationList != null) {
                resetList(item.getEffectCount());
            }
            setSelectedState();
            if (pstate == 0) {
                show.setEnabled(false);
            }
        }
    }

    /**
     * Rebuilds the animation list for the current sheet.
     */
    public void resetList(int vectorCount) {
        // Without a current sheet, every control is disabled and nothing is rebuilt.
        if (model == null || model.getCurrentSheet() == null) {
            addMenu.setEnabled(false);
            setPaneState(false);
            clearList();
            list.setEnabled(false);
            play.setEnabled(false);
            autoCheck.setEnabled(false);
            show.setEnabled(false);
            return;
        }
        // Groups, rows and tips are all cleared before initAnimationList refills them, so no stale
        // rows survive the rebuild.
        clearList();
        listVector.clear();
        tipList.clear();
        initAnimationList(vectorCount);
        setList(true);
        setPlayButtonState(vectorCount);
        // With no effects and no groups, nothing stays selected. The add menu is enabled only if
        // no selected shape, or child of a selected group, is of type 8, and no selected non-group
        // shape other than type 20 has a parent.
        if (animationList == null || (vectorCount == 0 && animationList.getGroupCount() == 0)) {
            list.setSelectedIndex(null, list.getSelectMode());
            setPaneState(false);
            if (mediator.getSelectedObjects() != null) {
                ISolidObject[] objs = mediator.getSelectedObjects();
                boolean enable = false;
                if (objs != null) {
                    objs = ShapeObjectUtils.getSelectedChildren(objs);
                    if (objs != null) {
                        int sLen = objs.length;
                        for (int i = 0; i < sLen; i++) {
                            if (objs[i] != null) {
                                if (objs[i].isGroup()) {
                                    ISolidObject[] children = objs[i].getObjects();
                                    if (children != null) {
                                        int cLen = children.length;
                                        for (int j = 0; j < cLen; j++) {
                                            if (children[j] != null && children[j].getObjectType() == 8) {
                                                enable = true;
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    int type = objs[i].getObjectType();
                                    if (type == 8 || (type != 20 && objs[i].getParentObject() != null)) {
                                        enable = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                addMenu.setEnabled(!enable);
            } else {
                addMenu.setEnabled(false);
            }
        }
        setSpringList();
    }

    /**
     * Empties every group of the list widget but keeps the groups themselves.
     */
    private void clearList() {
        if (list != null) {
            for (int i = 0; i < list.groupCount; i++) {
                list.modifyGroup(i, null, 0, null, null);
            }
        }
    }

    /**
     * Play is enabled when the sheet has its own effects or inherits some. With no current sheet,
     * the play state is left untouched.
     */
    private void setPlayButtonState(int vectorCount) {
        boolean enable = false;
        SheetModel model = null;
        int aCount = 0;
        if (this.model.getCurrentSheet() != null) {
            model = this.model.getCurrentSheet();
            int modelType = model.getSheetType();
            boolean isAuto = model.isAutoLayout();
            aCount = vectorCount == 0 ? 0 : vectorCount;
            if (aCount == 0) {
                // Sheet types 1 and 6 count effects from their master. An inherited effect counts
                // when its shape is missing, is a placeholder (type 1 or more), or the sheet is
                // not auto-laid-out.
                if (modelType == 1 || modelType == 6) {
                    SlideLayout normal = ((SlideLayout) model).getMaster();
                    AnimationScheme scheme = normal.getAnimationItemList().getScheme();
                    int len = scheme == null ? 0 : scheme.getEffectCount();
                    ISolidObject object;
                    for (int i = 0; i < len; i++) {
                        object = normal.getObjectById(scheme.getObjectId(i));
                        if (object == null || object.getPlaceHolderType() >= 1 || !isAuto) {
                            aCount++;
                        }
                    }
                } else if (modelType == 4) {
                    SlideLayout layout = ((PresentationSlide) model).getLayout();
                    AnimationScheme scheme = layout.getAnimationItemList().getScheme();
                    int len = scheme == null ? 0 : scheme.getEffectCount();
                    ISolidObject object;
                    for (int i = 0; i < len; i++) {
                        object = layout.getObjectById(scheme.getObjectId(i));
                        if (object == null || object.getPlaceHolderType() >= 1 || !isAuto) {
                            aCount++;
                        }
                    }
                    if ((scheme == null || scheme.getEffectCount() <= 0) && layout.getShapeCount() <= 0) {
                        GridKey key = layout.getMaster();
                        scheme = key.getAnimationItemList().getScheme();
                        len = scheme == null ? 0 : scheme.getEffectCount();
                        for (int i = 0; i < len; i++) {
                            object = key.getObjectById(scheme.getObjectId(i));
                            if (object == null || object.getPlaceHolderType() >= 1 || !isAuto) {
                                aCount++;
                            }
                        }
                    }
                }
            }
        }

        if (model == null) {
            return;
        }
        enable = aCount > 0 ? true : false;
        play.setEnabled(enable);
    }

    /**
     * Tips are passed only when there is exactly one per row. Otherwise null is passed so rows and
     * tips cannot be mismatched.
     */
    private void setList(boolean update) {
        if (update) {
            int cLen = listVector.size();
            Object[] contens = new Object[cLen];
            for (int i = 0; i < cLen; i++) {
                contens[i] = listVector.get(i);
            }
            int tipLen = tipList.size();
            Object[] tips = new Object[tipLen];
            for (int i = 0; i < tipLen; i++) {
                tips[i] = tipList.get(i);
            }
            list.modifyGroup(0, null, cLen, contens, cLen == tipLen ? tips : null);
        }
    }
}
