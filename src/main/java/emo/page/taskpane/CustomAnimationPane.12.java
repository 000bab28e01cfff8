package emo.page.taskpane;

import application.beans.EButton;

import app.color.picker.ColorPickerItem;
import app.resource.bundle.text.ActionCommands;
import app.transition.AnimationUtils;
import app.doc.menu.AnimationUtil;
import app.imagecache.DocumentModel;
import animation.effect.AnimationEffect;
import app.slide.model.event.AnimationModelListener;
import app.slide.layout.AnimationScheme;
import app.slide.view.EditMediator;
import app.ui.pane.event.AnimationPaneListener;
import game.commonkit.ColorUtil;
import game.commonkit.NumberUtil;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ETPAnimationList;
import emo.ebeans.taskpane.ETPComboBox;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import emo.system.AppContext2;

import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;
import javax.swing.JPanel;

public final class CustomAnimationPane extends JPanel implements ActionListener, FocusListener, ICellRenderer, ITaskPanel, KeyListener, AnimationPaneListener, AnimationModelListener, ShapeChangeListener, MouseMotionListener, MouseListener {
    private ETPAnimationList list;
    private EButton addMenu;
    private ELabel title;
    private ETPComboBox startCombo;
    private ELabel attribute;
    private ETPComboBox attributeCombo;
    private ELabel speed;
    private ETPComboBox speedCombo;
    private DocumentModel model;
    private ISolidObject[] solidObject;
    private Vector listVector;
    private AnimationScheme item;
    public static int[][] enterState;
    public static int[][] stressState;
    public static int[][] exitState;
    public String[] stressAttrTitle;
    public int isSelected;
    private boolean isAttributeEnable;
    private boolean isSpeedEnable;
    private int speedCount;
    private int[] selectState;
    private boolean isLock;
    public String[] fontNames;
    private ActionTarget colorCombo;
    private int colorIndex = -1;
    private boolean[] fontStyle = new boolean[3];
    private EditMediator mediator;
    private boolean notEditPath;
    public int speedDisable;
    public int speedState;
    private AppContext2 mainControl;
    private float emphCustomScaleSize;

    public void setSelectedState() {
        // In view state 3 the pane is left as it is and the list is not refreshed.
        if (model.getViewState() == 3) return;
        // The list is refreshed first so the selected indices read next refer to the current
        // effects.
        this.refreshList();
        int[] selectedIndex = this.list.getSelectedIndex();
        if (selectedIndex == null) {
            this.addMenu.setEnabled(this.mediator.getSelectedObjects() != null);
            this.setPaneState(false);
            // With no object selected, the four related commands are disabled as well.
            if (this.mediator.getSelectedObjects() == null || this.mediator.getSelectedObjects().length <= 0) {
                this.mainControl.getCommandManager().setCommandEnabled(771, false);
                this.mainControl.getCommandManager().setCommandEnabled(772, false);
                this.mainControl.getCommandManager().setCommandEnabled(811, false);
                this.mainControl.getCommandManager().setCommandEnabled(263, false);
            }
        } else {
            this.mainControl.getCommandManager().setCommandEnabled(772, true);
            this.addMenu.setEnabled(true);
            // Without a stored list of shapes the add button becomes the change button, and
            // command 1017 is updated to match.
            if (this.solidObject == null) {
                this.addMenu.setText("\u66f4\u6539");
                this.mainControl.getCommandManager().updateCommand(1017, -1, 1);
            }

            this.setPaneState(true);
            // The speed counters are reset here because the multi-selection branch only ever
            // counts them upward.
            this.speedDisable = 0;
            this.speedState = 0;
            int count = selectedIndex.length;
            int customIdx = -1;
            if (count == 1) {
                AnimationEffect selectedItem = null;
                if (selectedIndex[count - 1] < this.listVector.size()) {
                    // With no animations in the scheme there is nothing to show, so the pane keeps
                    // the disabled-free state set above without filling the combos.
                    if (this.item.getAnimationCount() == 0) {
                        return;
                    }

                    selectedItem = this.getSelectedAnimation(selectedIndex[0]);
                } else {
                    // Indices at or below 65535 that are past the end of listVector have no effect
                    // behind them; the pane is disabled and "add" follows whether any objects are
                    // selected.
                    if (selectedIndex[0] <= 65535) {
                        this.addMenu.setEnabled(this.mediator.getSelectedObjects() != null);
                        this.setPaneState(false);
                        return;
                    }

                    // Indices above 65535 are looked up even when they are past the end of
                    // listVector; a failed lookup leaves selectedItem null, which ends the method
                    // just below.
                    try {
                        selectedItem = this.getSelectedAnimation(selectedIndex[0]);
                    } catch (Exception e) {
                    }
                }

                if (selectedItem == null) {
                    return;
                }

                int effectType = selectedItem.getEffectType();
                int effectId = selectedItem.getEffectId();
                this.startCombo.setSelectedItem(selectedItem.getDirection());
                this.attributeCombo.setPopup(true);
                this.attributeCombo.setRenderer(null);
                this.speed.setText("\u901f\u5ea6:");
                switch(effectType) {
                    case 0: {
                        this.title.setText("\u4fee\u6539:".concat(" ").concat(ActionCommands.entranceNames[effectId]));
                        if (enterState[effectId][0] == -1) {
                            this.attribute.setText("\u5c5e\u6027:");
                            this.attribute.setEnabled(false);
                            this.attributeCombo.setEnabled(false);
                            this.isAttributeEnable = false;
                        } else {
                            this.attribute.setEnabled(true);
                            // Entrance effect 8 and exit effect 7 use the alternate attribute
                            // title, and id 29 uses its own fixed title; all other entrance and
                            // exit effects show the direction title.
                            if (effectId == 8) {
                                this.attribute.setText(ActionCommands.altAttributeTitles[0]);
                            } else if (effectId == 29) {
                                this.attribute.setText("\u663e\u793a\u6bd4\u4f8b:");
                            } else {
                                this.attribute.setText("\u65b9\u5411:");
                            }

                            this.attributeCombo.setEnabled(true);
                            // The option list is set before setAttributeCombo and the selection,
                            // so the selected index refers to this effect's own options.
                            this.attributeCombo.setData(ActionCommands.entranceOptions[effectId]);
                            this.isSelected = selectedItem.getLevel9();
                            this.setAttributeCombo(this.attributeCombo, enterState[effectId][1], enterState[effectId][2], ActionCommands.entranceOptions[effectId]);
                            this.attributeCombo.setSelectedItem(this.isSelected);
                        }

                        if (enterState[effectId][5] == -1) {
                            this.speed.setEnabled(false);
                            this.speedCombo.setEnabled(false);
                        } else {
                            this.speed.setEnabled(true);
                            this.speedCombo.setEnabled(true);
                            int timing = selectedItem.getTiming();
                            // A timing of -1 means the effect has no preset speed, so the combo
                            // gets an extra first row showing the real length (end minus start,
                            // rounded to two places) and that row is selected. For example, start
                            // 1.0 and end 3.456 show "3.46" plus the seconds suffix.
                            if (timing == -1) {
                                float secondDuration = (float) NumberUtil.round(selectedItem.getEnd() - selectedItem.getStart(), 2.0D);
                                this.speedCombo.setData(new Object[]{(new StringBuilder()).append(secondDuration).toString().concat(" \u79d2"), ActionCommands.speedOptions[0], ActionCommands.speedOptions[1], ActionCommands.speedOptions[2], ActionCommands.speedOptions[3], ActionCommands.speedOptions[4]});
                                this.speedCombo.setSelectedItem(0);
                                this.speedCount = 6;
                            } else {
                                if (effectId == 32) {
                                    this.speedCombo.setData(new Object[]{"0.08".concat(" \u79d2"), ActionCommands.speedOptions[0], ActionCommands.speedOptions[1], ActionCommands.speedOptions[2], ActionCommands.speedOptions[3], ActionCommands.speedOptions[4]});
                                    this.speedCount = 6;
                                } else if (effectId == 51) {
                                    this.speedCombo.setData(new Object[]{"15.0".concat(" \u79d2"), ActionCommands.speedOptions[0], ActionCommands.speedOptions[1], ActionCommands.speedOptions[2], ActionCommands.speedOptions[3], ActionCommands.speedOptions[4]});
                                    this.speedCount = 6;
                                } else {
                                    this.speedCombo.setData(ActionCommands.speedOptions);
                                    this.speedCount = ActionCommands.speedOptions.length;
                                }

                                // speedOptions is used as is here, so a speedCount of 5 means the
                                // combo holds only the preset speeds and the stored timing is
                                // already the combo index; with the extra leading duration entry
                                // (count 6) the timing is shifted by one. For example, a timing of
                                // 2 selects item 3 when a fixed-duration entry sits at index 0.
                                if (this.speedCount == 5) {
                                    this.speedCombo.setSelectedItem(timing);
                                } else {
                                    // This shift by one matches the six-entry lists built for
                                    // effect ids 32 and 51, whose first row is a fixed duration
                                    // text.
                                    this.speedCombo.setSelectedItem(timing + 1);
                                }
                            }
                        }
                        break;
                    }
                    case 1: {
                        this.title.setText("\u4fee\u6539:".concat(" ").concat(ActionCommands.emphasisNames[effectId]));
                        if (stressState[effectId][0] == -1) {
                            this.attribute.setText("\u5c5e\u6027:");
                            this.attribute.setEnabled(false);
                            this.attributeCombo.setEnabled(false);
                            this.isAttributeEnable = false;
                        } else {
                            this.isAttributeEnable = true;
                            this.attribute.setEnabled(true);
                            this.attribute.setText(this.stressAttrTitle[effectId]);
                            this.attributeCombo.setEnabled(true);
                            switch(stressState[effectId][0]) {
                                case 0:
                                    this.attributeCombo.setData(ActionCommands.emphasisOptions[effectId]);
                                    if (effectId == 0) {
                                        // Fill type -1 marks a custom size; it is shown as option
                                        // 4 and its scale is kept in emphCustomScaleSize so
                                        // setEmphCustomSizeValue can fill in the custom value.
                                        this.isSelected = this.selectState[0] = selectedItem.getFillType();
                                        if (this.isSelected == -1) {
                                            this.emphCustomScaleSize = selectedItem.getOpacityScale();
                                            this.selectState[0] = 4;
                                            this.isSelected = 4;
                                        }

                                        // selectState[1] holds the colour mode shifted by 5, so
                                        // its values never overlap the fill choices 0 to 4 kept in
                                        // selectState[0].
                                        this.selectState[1] = selectedItem.getColorMode() + 5;
                                    } else if (effectId != 3 && effectId != 7) {
                                        if (effectId == 6) {
                                            // Bits 1, 2 and 4 of the raw flags are the three style
                                            // switches; the first set bit, in that order, picks
                                            // the combo row, and with none set the combo shows a
                                            // sample text instead.
                                            int styleFlags = selectedItem.getFlagsRaw();
                                            this.fontStyle[0] = (styleFlags & 1) != 0;
                                            this.fontStyle[1] = (styleFlags & 2) != 0;
                                            this.fontStyle[2] = (styleFlags & 4) != 0;
                                            if (this.fontStyle[0]) {
                                                this.attributeCombo.setSelectedItem(0);
                                            } else if (this.fontStyle[1]) {
                                                this.attributeCombo.setSelectedItem(1);
                                            } else if (this.fontStyle[2]) {
                                                this.attributeCombo.setSelectedItem(2);
                                            } else {
                                                this.attributeCombo.setText("\u793a\u4f8b");
                                            }
                                        } else if (effectId == 8) {
                                            this.selectState[0] = this.isSelected = selectedItem.getFillType();
                                            if (this.isSelected == -1) {
                                                this.emphCustomScaleSize = selectedItem.getOpacityScale();
                                                this.selectState[0] = 4;
                                                this.isSelected = 4;
                                            }

                                            // As for effect 0, a custom value is shown as option 4
                                            // and the group id is stored shifted by 5 in
                                            // selectState[1].
                                            this.selectState[1] = selectedItem.getGroupId() + 5;
                                        }
                                    } else {
                                        this.isSelected = selectedItem.getFillType();
                                    }

                                    // Effect 6 has already chosen its row from the style flags, so
                                    // the common selection by isSelected is skipped for it.
                                    if (effectId != 6) {
                                        this.attributeCombo.setSelectedItem(this.isSelected);
                                        if (effectId == 0) {
                                            this.setEmphCustomSizeValue();
                                        }

                                        if (effectId == 8) {
                                            this.setEmphAngleValue();
                                        }
                                    }
                                    break;
                                case 1:
                                    this.colorIndex = selectedItem.getClipId();
                                    // A clip id of -1 means a custom colour taken from the stroke
                                    // id; the colour picker is built on first use from the slide's
                                    // document and colour table and reused after that.
                                    if (this.colorIndex == -1) {
                                        if (this.colorCombo != null) {
                                            this.colorCombo.setCustomColor(ColorUtil.toColor(selectedItem.getStrokeId()));
                                        } else {
                                            this.colorCombo = new ActionTarget(new ColorPickerItem(this.model.getSlide().getDocument(), this.model.getSlide().getColorTable()));
                                            this.colorCombo.setCustomColor(ColorUtil.toColor(selectedItem.getStrokeId()));
                                        }
                                    }

                                    this.setStressAttriColorCombo(this.attributeCombo);
                                    this.attributeCombo.repaint();
                                    break;
                                case 2: {
                                    this.attributeCombo.setPopup(false);
                                    this.attributeCombo.setData(this.fontNames);
                                    // A font name that is null or not in fontNames is replaced by
                                    // the default UI font, and the replacement is written back
                                    // into the effect before it is shown.
                                    String fontName = selectedItem.getText();
                                    if (fontName != null) {
                                        int fontCount = this.fontNames.length;
                                        boolean found = false;

                                        for (int k = 0; k < fontCount; ++k) {
                                            // The match ignores case, so a stored name that
                                            // differs from the list only in letter case is kept as
                                            // stored.
                                            if (fontName.equalsIgnoreCase(this.fontNames[k])) {
                                                found = true;
                                                break;
                                            }
                                        }

                                        if (!found) {
                                            fontName = UIConstants.FONT_NAME;
                                            selectedItem.setText(fontName);
                                        }
                                    } else {
                                        fontName = UIConstants.FONT_NAME;
                                        selectedItem.setText(fontName);
                                    }

                                    this.attributeCombo.setSelectedItem(fontName);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }

                        if (stressState[effectId][5] == -1) {
                            this.speed.setEnabled(false);
                            this.speedCombo.setEnabled(false);
                            this.isSpeedEnable = false;
                        } else {
                            this.isSpeedEnable = true;
                            this.speed.setEnabled(true);
                            this.speedCombo.setEnabled(true);
                            // Emphasis effects 4, 6, 7, 28 and 30 use the alternate speed title
                            // and option list; every other emphasis effect uses the normal speed
                            // list.
                            if (effectId != 4 && effectId != 6 && effectId != 7 && effectId != 28 && effectId != 30) {
                                this.speed.setText("\u901f\u5ea6:");
                                int timing = selectedItem.getTiming();
                                if (timing == -1) {
                                    float mainDuration = (float) NumberUtil.round(selectedItem.getEnd() - selectedItem.getStart(), 2.0D);
                                    this.speedCombo.setData(new Object[]{(new StringBuilder()).append(mainDuration).toString().concat(" \u79d2"), ActionCommands.speedOptions[0], ActionCommands.speedOptions[1], ActionCommands.speedOptions[2], ActionCommands.speedOptions[3], ActionCommands.speedOptions[4]});
                                    this.speedCombo.setSelectedItem(0);
                                    this.speedCount = 6;
                                } else {
                                    this.speedCombo.setData(ActionCommands.speedOptions);
                                    this.speedCount = ActionCommands.speedOptions.length;
                                    // Unlike entrance and exit, the emphasis list is never given a
                                    // fixed-duration row when a timing is set, so the timing is
                                    // used as the combo index unchanged.
                                    this.speedCombo.setSelectedItem(timing);
                                }
                            } else {
                                this.speed.setText(ActionCommands.altSpeedTitles[0]);
                                int timing = selectedItem.getTiming();
                                if (timing == -1) {
                                    float percentDuration = (float) NumberUtil.round(selectedItem.getEnd() - selectedItem.getStart(), 2.0D);
                                    this.speedCombo.setData(new Object[]{(new StringBuilder()).append(percentDuration).toString().concat(" \u79d2"), ActionCommands.altSpeedOptions[0], ActionCommands.altSpeedOptions[1], ActionCommands.altSpeedOptions[2], ActionCommands.altSpeedOptions[3], ActionCommands.altSpeedOptions[4], ActionCommands.altSpeedOptions[5], ActionCommands.altSpeedOptions[6]});
                                    this.speedCombo.setSelectedItem(0);
                                    // The count is one more than the alternate options because of
                                    // the leading row with the measured length.
                                    this.speedCount = ActionCommands.altSpeedOptions.length + 1;
                                } else {
                                    this.speedCombo.setData(ActionCommands.altSpeedOptions);
                                    this.speedCount = ActionCommands.altSpeedOptions.length;
                                    this.speedCombo.setSelectedItem(timing);
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        this.title.setText("\u4fee\u6539:".concat(" ").concat(ActionCommands.exitNames[effectId]));
                        if (exitState[effectId][0] == -1) {
                            this.attribute.setText("\u5c5e\u6027:");
                            this.attribute.setEnabled(false);
                            this.attributeCombo.setEnabled(false);
                            this.isAttributeEnable = false;
                        } else {
                            this.attribute.setEnabled(true);
                            if (effectId == 7) {
                                this.attribute.setText(ActionCommands.altAttributeTitles[0]);
                            } else if (effectId == 29) {
                                this.attribute.setText("\u663e\u793a\u6bd4\u4f8b:");
                            } else {
                                this.attribute.setText("\u65b9\u5411:");
                            }

                            this.attributeCombo.setEnabled(true);
                            this.attributeCombo.setData(ActionCommands.exitOptions[effectId]);
                            this.isSelected = selectedItem.getLevel9();
                            this.setAttributeCombo(this.attributeCombo, exitState[effectId][1], exitState[effectId][2], ActionCommands.exitOptions[effectId]);
                            this.attributeCombo.setSelectedItem(this.isSelected);
                        }

                        if (exitState[effectId][5] == -1) {
                            this.speed.setEnabled(false);
                            this.speedCombo.setEnabled(false);
                        } else {
                            this.speed.setEnabled(true);
                            this.speedCombo.setEnabled(true);
                            int timing = selectedItem.getTiming();
                            if (timing == -1) {
                                float mainDuration = (float) NumberUtil.round(selectedItem.getEnd() - selectedItem.getStart(), 2.0D);
                                this.speedCombo.setData(new Object[]{(new StringBuilder()).append(mainDuration).toString().concat(" \u79d2"), ActionCommands.speedOptions[0], ActionCommands.speedOptions[1], ActionCommands.speedOptions[2], ActionCommands.speedOptions[3], ActionCommands.speedOptions[4]});
                                this.speedCombo.setSelectedItem(0);
                                this.speedCount = 6;
                            } else {
                                if (effectId == 32) {
                                    this.speedCombo.setData(new Object[]{"0.08".concat(" \u79d2"), ActionCommands.speedOptions[0], ActionCommands.speedOptions[1], ActionCommands.speedOptions[2], ActionCommands.speedOptions[3], ActionCommands.speedOptions[4]});
                                    this.speedCount = 6;
                                } else if (effectId == 51) {
                                    this.speedCombo.setData(new Object[]{"15.0".concat(" \u79d2"), ActionCommands.speedOptions[0], ActionCommands.speedOptions[1], ActionCommands.speedOptions[2], ActionCommands.speedOptions[3], ActionCommands.speedOptions[4]});
                                    this.speedCount = 6;
                                } else {
                                    this.speedCombo.setData(ActionCommands.speedOptions);
                                    this.speedCount = ActionCommands.speedOptions.length;
                                }

                                // Same shift rule as for entrance effects: only a five-entry list
                                // (count 5) takes the timing unchanged; any other count skips the
                                // leading duration row.
                                if (this.speedCount == 5) {
                                    this.speedCombo.setSelectedItem(timing);
                                } else {
                                    this.speedCombo.setSelectedItem(timing + 1);
                                }
                            }
                        }
                        break;
                    }
                    case 3: {
                        if (this.model.getSlide() == null) {
                            break;
                        }

                        this.title.setText("\u4fee\u6539:".concat(" ").concat(ActionCommands.pathNames[effectId]));
                        this.attribute.setText(ActionCommands.pathAttributeTitles[0]);
                        this.attributeCombo.setData(ActionCommands.pathLockOptions);
                        Object pathObject = null;
                        ISolidObject currentSolidObject;
                        // The same index split decides where the shape comes from: above 65535 the
                        // effect's own order value names the slide object, otherwise the scheme
                        // maps the list index to an object id.
                        if (selectedIndex[0] > 65535) {
                            currentSolidObject = this.model.getSlide().getSolidObject(selectedItem.getOrder2());
                        } else {
                            int objectId = this.item.getObjectId(selectedIndex[0]);
                            currentSolidObject = this.model.getSlide().getSolidObject(objectId);
                        }

                        if (currentSolidObject != null) {
                            // An effect whose object has no matching path leaves the lock combo
                            // and the speed combo untouched, because the break leaves the whole
                            // path case.
                            if (currentSolidObject.getAnimationPath(selectedItem.getSourceId()) == null) {
                                break;
                            }

                            this.isLock = currentSolidObject.getAnimationPath(selectedItem.getSourceId()).isPathLock();
                            this.attributeCombo.setSelectedItem(this.isLock ? 1 : 0);
                        } else {
                            this.isLock = false;
                            this.attributeCombo.setSelectedItem(0);
                        }

                        int timing = selectedItem.getTiming();
                        if (timing == -1) {
                            float secondDuration = (float) NumberUtil.round(selectedItem.getEnd() - selectedItem.getStart(), 2.0D);
                            this.speedCombo.setData(new Object[]{(new StringBuilder()).append(secondDuration).toString().concat(" \u79d2"), ActionCommands.speedOptions[0], ActionCommands.speedOptions[1], ActionCommands.speedOptions[2], ActionCommands.speedOptions[3], ActionCommands.speedOptions[4]});
                            this.speedCombo.setSelectedItem(0);
                            this.speedCount = 6;
                        } else {
                            this.speedCombo.setData(ActionCommands.speedOptions);
                            this.speedCount = ActionCommands.speedOptions.length;
                            // A stored timing past the last preset is clamped to the last one and
                            // written back into the effect, so the model and the combo agree
                            // afterwards.
                            if (timing >= this.speedCount) {
                                selectedItem.setTiming(this.speedCount - 1);
                                this.speedCombo.setSelectedItem(this.speedCount - 1);
                            } else {
                                this.speedCombo.setSelectedItem(timing);
                            }
                        }
                        break;
                    }
                    case 4:
                        this.title.setText("\u4fee\u6539:".concat(" ").concat(AnimationUtils.playStopLabels[effectId]));
                        this.attribute.setText("\u5c5e\u6027:");
                        this.attribute.setEnabled(false);
                        this.attributeCombo.setEnabled(false);
                        this.isAttributeEnable = false;
                        this.speed.setEnabled(false);
                        this.speedCombo.setEnabled(false);
                        this.isSpeedEnable = false;
                        break;
                    default:
                        break;
                }

                // The custom index is worked out from the effect type and id of the single
                // selection and handed to setSlideCustomIdx at the end.
                customIdx = AnimationUtil.getEffectIndex(effectType, effectId, 1);
            } else if (count > 1) {
                // With several effects selected, the first one is compared against each of the
                // others; the counters record how many differ in name, start, attribute and speed,
                // and any difference makes that field show no selection.
                AnimationEffect selectedItem = this.getSelectedAnimation(selectedIndex[0]);
                AnimationEffect otherItem = null;
                String firstName = "";
                String otherName = "";
                int nameDiffs = 0;
                int startDiffs = 0;
                int attributeDiffs = 0;
                int attributeDisabled = 0;

                // compare every further selected effect with the first one
                for (int index = 1; index < count; ++index) {
                    otherItem = this.getSelectedAnimation(selectedIndex[index]);
                    // One missing effect ends the whole update, leaving the pane as set so far.
                    if (selectedItem == null || otherItem == null) {
                        return;
                    }

                    int effectType1 = selectedItem.getEffectType();
                    int effectId1 = selectedItem.getEffectId();
                    int effectType2 = otherItem.getEffectType();
                    int effectId2 = otherItem.getEffectId();
                    // Once a pair gives different custom indices the value stays at -2 for the
                    // rest of the loop, so -2 means the selection mixes effects.
                    customIdx = customIdx != -2 ? AnimationUtil.getEffectIndex(effectType1, effectId1, 1) : -2;
                    if (customIdx != AnimationUtil.getEffectIndex(effectType2, effectId2, 1)) {
                        customIdx = -2;
                    }

                    int attrKind1 = 0;
                    int attrKind2 = 0;
                    int speedOff1 = 0;
                    int speedOff2 = 0;
                    String[] options1 = null;
                    String[] options2 = null;
                    String[] speeds1 = ActionCommands.speedOptions;
                    String[] speeds2 = ActionCommands.speedOptions;
                    switch(effectType1) {
                        case 0:
                            firstName = ActionCommands.entranceNames[effectId1];
                            attrKind1 = enterState[effectId1][0];
                            speedOff1 = enterState[effectId1][5] == -1 ? 1 : 0;
                            options1 = ActionCommands.entranceOptions[effectId1];
                            break;
                        case 1:
                            firstName = ActionCommands.emphasisNames[effectId1];
                            attrKind1 = stressState[effectId1][0];
                            speedOff1 = stressState[effectId1][5] == -1 ? 1 : 0;
                            options1 = ActionCommands.emphasisOptions[effectId1];
                            if (effectId1 == 4 || effectId1 == 6 || effectId1 == 7 || effectId1 == 28 || effectId1 == 30) {
                                speeds1 = ActionCommands.altSpeedOptions;
                            }
                            break;
                        case 2:
                            firstName = ActionCommands.exitNames[effectId1];
                            attrKind1 = exitState[effectId1][0];
                            speedOff1 = exitState[effectId1][5] == -1 ? 1 : 0;
                            options1 = ActionCommands.exitOptions[effectId1];
                            break;
                        case 3:
                            firstName = ActionCommands.pathNames[effectId1];
                            options1 = ActionCommands.pathLockOptions;
                            break;
                        case 4:
                            firstName = AnimationUtils.playStopLabels[effectId1];
                            // Play and stop effects have neither attribute nor speed, so one of
                            // them in the selection disables both fields.
                            attributeDisabled = 1;
                            this.speedDisable = 1;
                            break;
                        default:
                            break;
                    }

                    switch(effectType2) {
                        case 0:
                            otherName = ActionCommands.entranceNames[effectId2];
                            attrKind2 = enterState[effectId2][0];
                            speedOff2 = enterState[effectId2][5] == -1 ? 1 : 0;
                            options2 = ActionCommands.entranceOptions[effectId2];
                            break;
                        case 1:
                            otherName = ActionCommands.emphasisNames[effectId2];
                            attrKind2 = stressState[effectId2][0];
                            speedOff2 = stressState[effectId2][5] == -1 ? 1 : 0;
                            options2 = ActionCommands.emphasisOptions[effectId2];
                            if (effectId2 == 4 || effectId2 == 6 || effectId2 == 7 || effectId2 == 28 || effectId2 == 30) {
                                speeds2 = ActionCommands.altSpeedOptions;
                            }
                            break;
                        case 2:
                            otherName = ActionCommands.exitNames[effectId2];
                            attrKind2 = exitState[effectId2][0];
                            speedOff2 = exitState[effectId2][5] == -1 ? 1 : 0;
                            options2 = ActionCommands.exitOptions[effectId2];
                            break;
                        case 3:
                            otherName = ActionCommands.pathNames[effectId2];
                            options2 = ActionCommands.pathLockOptions;
                            break;
                        case 4:
                            otherName = AnimationUtils.playStopLabels[effectId2];
                            attributeDisabled = 1;
                            this.speedDisable = 1;
                            break;
                        default:
                            break;
                    }

                    if (firstName != "" && otherName != "" && !firstName.equalsIgnoreCase(otherName)) {
                        ++nameDiffs;
                    }

                    if (selectedItem.getDirection() != otherItem.getDirection()) {
                        ++startDiffs;
                    }

                    // Attributes are only compared when both effects use the same kind of
                    // attribute; different kinds, or an effect without one, disable the attribute
                    // field.
                    if (attrKind1 != -1 && attrKind2 != -1 && attrKind1 == attrKind2) {
                        switch(attrKind1) {
                            case 0:
                                // Kind 0 attributes are only comparable when both option lists are
                                // the same; otherwise the field is disabled.
                                if (this.isAttriEquals(options1, options2)) {
                                    // Entrance and exit pairs compare their stored level value;
                                    // emphasis pairs only compare the scale for effect ids 0 and
                                    // 8; path pairs compare the lock flag.
                                    if (effectType1 != 0 && effectType1 != 2 || effectType2 != 0 && effectType2 != 2) {
                                        if (effectType1 == 1 && effectType2 == 1) {
                                            if ((selectedItem.getEffectId() == 0 && otherItem.getEffectId() == 0
                                                    || selectedItem.getEffectId() == 8 && otherItem.getEffectId() == 8)
                                                    && selectedItem.getOpacityScale() != otherItem.getOpacityScale()) {
                                                ++attributeDiffs;
                                            }
                                            break;
                                        }
                                        if (effectType1 == 3 && effectType2 == 3) {
                                            // Paths are looked up by source id under object type
                                            // 49 in the scheme's object table.
                                            Object path1 = this.item.getObjectTable().getObject(49, selectedItem.getSourceId());
                                            Object path2 = this.item.getObjectTable().getObject(49, otherItem.getSourceId());
                                            if (path1 != null && path2 != null) {
                                                if (((ISolidObject) path1).isPathLock() != ((ISolidObject) path2).isPathLock()) {
                                                    ++attributeDiffs;
                                                }
                                                break;
                                            }
                                            // without both paths the speed comparison is skipped for this effect
                                            continue;
                                        }
                                        break;
                                    }
                                    if (selectedItem.getLevel9() != otherItem.getLevel9()) {
                                        ++attributeDiffs;
                                    }
                                    break;
                                }
                                ++attributeDisabled;
                                break;
                            case 1: {
                                // Colours differ when the clip ids differ, or when both are custom
                                // (-1) and their stroke ids differ.
                                int clipId = selectedItem.getClipId();
                                if (clipId != otherItem.getClipId()) {
                                    ++attributeDiffs;
                                    break;
                                }
                                if (clipId == -1 && selectedItem.getStrokeId() != otherItem.getStrokeId()) {
                                    ++attributeDiffs;
                                }
                                break;
                            }
                            case 2:
                                // Font names are compared without regard to case; a missing name
                                // on either side counts as a difference.
                                if (selectedItem.getText() != null && otherItem.getText() != null) {
                                    if (selectedItem.getText() != null && !selectedItem.getText().equalsIgnoreCase(otherItem.getText())) {
                                        ++attributeDiffs;
                                    }
                                    break;
                                }
                                ++attributeDiffs;
                                break;
                            default:
                                break;
                        }
                    } else {
                        ++attributeDisabled;
                    }

                    // One effect without speed control is enough to disable the speed field, and
                    // later pairs then skip the speed comparison because speedDisable is no longer
                    // 0.
                    if (speedOff1 != 0 || speedOff2 != 0) {
                        ++this.speedDisable;
                    }

                    if (this.speedDisable == 0) {
                        // Effects with different speed lists cannot share a selection in one
                        // combo, so the speed field is disabled for them.
                        if (this.isAttriEquals(speeds1, speeds2)) {
                            if (effectType1 == 1 && (effectId1 == 4 || effectId1 == 6 || effectId1 == 7 || effectId1 == 28 || effectId1 == 30)) {
                                if (selectedItem.getTiming() != otherItem.getTiming()) {
                                    ++this.speedState;
                                }
                            } else {
                                int timing = selectedItem.getTiming();
                                if (timing != otherItem.getTiming()) {
                                    ++this.speedState;
                                } else if (timing == -1) {
                                    float duration1 = selectedItem.getEnd() - selectedItem.getStart();
                                    float duration2 = otherItem.getEnd() - otherItem.getStart();
                                    if ((float) NumberUtil.round(duration1, 2.0D) != (float) NumberUtil.round(duration2, 2.0D)) {
                                        ++this.speedState;
                                    }
                                }
                            }
                        } else {
                            ++this.speedDisable;
                        }
                    }
                }

                // The title names the effect only when every selected effect has the same name;
                // otherwise a general title is shown.
                if (nameDiffs == 0) {
                    if (firstName != "") {
                        this.title.setText("\u4fee\u6539:".concat(" ").concat(firstName));
                    }
                } else {
                    this.title.setText("\u4fee\u6539\u6240\u9009\u6548\u679c");
                }

                // Only when all start values agree is the shared value shown; -1 leaves the start
                // combo without a selection.
                if (startDiffs == 0) {
                    this.startCombo.setSelectedItem(selectedItem != null ? selectedItem.getDirection() : -1);
                } else {
                    this.startCombo.setSelectedItem(-1);
                }

                // The attribute field is filled from the first selected effect, which is valid
                // because a non-disabled field means all effects share that attribute kind.
                if (attributeDisabled > 0) {
                    this.attribute.setText("\u5c5e\u6027:");
                    this.attribute.setEnabled(false);
                    this.attributeCombo.setEnabled(false);
                } else {
                    this.attribute.setEnabled(true);
                    this.attributeCombo.setEnabled(true);
                    this.attributeCombo.setRenderer(null);
                    int effectType = selectedItem.getEffectType();
                    int effectId = selectedItem.getEffectId();
                    switch(effectType) {
                        case 0:
                            if (effectId == 8) {
                                this.attribute.setText(ActionCommands.altAttributeTitles[0]);
                            } else if (effectId == 29) {
                                this.attribute.setText("\u663e\u793a\u6bd4\u4f8b:");
                            } else {
                                this.attribute.setText("\u65b9\u5411:");
                            }

                            this.attributeCombo.setData(ActionCommands.entranceOptions[effectId]);
                            this.setAttributeCombo(this.attributeCombo, enterState[effectId][1], enterState[effectId][2], ActionCommands.entranceOptions[effectId]);
                            if (attributeDiffs == 0) {
                                this.isSelected = selectedItem.getLevel9();
                                this.attributeCombo.setSelectedItem(this.isSelected);
                            } else {
                                this.isSelected = -1;
                                this.attributeCombo.setSelectedItem(-1);
                            }
                            break;
                        case 1:
                            this.attribute.setText(this.stressAttrTitle[effectId]);
                            switch(stressState[effectId][0]) {
                                case 0:
                                    this.attributeCombo.setData(ActionCommands.emphasisOptions[effectId]);
                                    if (effectId == 0) {
                                        this.isSelected = selectedItem.getFillType();
                                        // A custom size (-1) shows as option 4 here too, but
                                        // unlike the single selection the custom scale is not
                                        // read.
                                        if (this.isSelected == -1) {
                                            this.isSelected = 4;
                                        }

                                        this.selectState[1] = selectedItem.getColorMode() + 5;
                                    } else if (effectId != 3 && effectId != 7) {
                                        if (effectId == 6) {
                                            int styleFlags = selectedItem.getFlagsRaw();
                                            this.fontStyle[0] = (styleFlags & 1) != 0;
                                            this.fontStyle[1] = (styleFlags & 2) != 0;
                                            this.fontStyle[2] = (styleFlags & 4) != 0;
                                            if (this.fontStyle[0]) {
                                                if (attributeDiffs == 0) {
                                                    this.attributeCombo.setSelectedItem(0);
                                                } else {
                                                    this.attributeCombo.setSelectedItem(-1);
                                                }
                                            } else if (this.fontStyle[1]) {
                                                if (attributeDiffs == 0) {
                                                    this.attributeCombo.setSelectedItem(1);
                                                } else {
                                                    this.attributeCombo.setSelectedItem(-1);
                                                }
                                            } else if (this.fontStyle[2]) {
                                                if (attributeDiffs == 0) {
                                                    this.attributeCombo.setSelectedItem(2);
                                                } else {
                                                    this.attributeCombo.setSelectedItem(-1);
                                                }
                                            } else {
                                                this.attributeCombo.setText("\u793a\u4f8b");
                                            }
                                        } else if (effectId == 8) {
                                            this.isSelected = selectedItem.getFillType();
                                            this.selectState[1] = selectedItem.getGroupId() + 5;
                                        }
                                    } else {
                                        this.isSelected = selectedItem.getFillType();
                                    }

                                    if (effectId != 6) {
                                        if (attributeDiffs == 0) {
                                            this.attributeCombo.setSelectedItem(this.isSelected);
                                        } else {
                                            this.isSelected = -1;
                                            this.attributeCombo.setSelectedItem(-1);
                                        }
                                    }
                                    break;
                                case 1:
                                    // When the colours agree the first effect's colour is shown;
                                    // when they differ the picker is cleared of both the chosen
                                    // and the custom colour.
                                    if (attributeDiffs == 0) {
                                        this.colorIndex = selectedItem.getClipId();
                                        if (this.colorIndex == -1) {
                                            if (this.colorCombo != null) {
                                                this.colorCombo.setCustomColor(ColorUtil.toColor(selectedItem.getStrokeId()));
                                            } else {
                                                this.colorCombo = new ActionTarget(new ColorPickerItem(this.model.getSlide().getDocument(), this.model.getSlide().getColorTable()));
                                                this.colorCombo.setCustomColor(ColorUtil.toColor(selectedItem.getStrokeId()));
                                            }
                                        }
                                    } else {
                                        this.colorIndex = -1;
                                        if (this.colorCombo != null) {
                                            this.colorCombo.setSelectedColor(null);
                                            this.colorCombo.setCustomColor(null);
                                        } else {
                                            this.colorCombo = new ActionTarget(new ColorPickerItem(this.model.getSlide().getDocument(), this.model.getSlide().getColorTable()));
                                            this.colorCombo.setSelectedColor(null);
                                            this.colorCombo.setCustomColor(null);
                                        }
                                    }

                                    this.setStressAttriColorCombo(this.attributeCombo);
                                    this.attributeCombo.repaint();
                                    break;
                                case 2:
                                    this.attributeCombo.setPopup(false);
                                    this.attributeCombo.setData(this.fontNames);
                                    if (attributeDiffs == 0) {
                                        this.attributeCombo.setSelectedItem(selectedItem.getText());
                                    } else {
                                        this.attributeCombo.setSelectedItem(-1);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            if (effectId == 7) {
                                this.attribute.setText(ActionCommands.altAttributeTitles[0]);
                            } else if (effectId == 29) {
                                this.attribute.setText("\u663e\u793a\u6bd4\u4f8b:");
                            } else {
                                this.attribute.setText("\u65b9\u5411:");
                            }

                            this.attributeCombo.setData(ActionCommands.exitOptions[effectId]);
                            this.setAttributeCombo(this.attributeCombo, exitState[effectId][1], exitState[effectId][2], ActionCommands.exitOptions[effectId]);
                            if (attributeDiffs == 0) {
                                this.isSelected = selectedItem.getLevel9();
                                this.attributeCombo.setSelectedItem(this.isSelected);
                            } else {
                                this.isSelected = -1;
                                this.attributeCombo.setSelectedItem(-1);
                            }
                            break;
                        case 3: {
                            this.attribute.setText(ActionCommands.pathAttributeTitles[0]);
                            this.attributeCombo.setData(ActionCommands.pathLockOptions);
                            Object pathObject = null;
                            ISolidObject currentSolidObject;
                            if (selectedIndex[0] > 65535) {
                                currentSolidObject = this.model.getSlide().getSolidObject(selectedItem.getOrder2());
                            } else {
                                int objectId = this.item.getObjectId(selectedIndex[0]);
                                currentSolidObject = this.model.getSlide().getSolidObject(objectId);
                            }

                            if (currentSolidObject != null) {
                                ISolidObject animationPath = currentSolidObject.getAnimationPath(selectedItem.getSourceId());
                                if (animationPath == null) {
                                    break;
                                }

                                this.isLock = animationPath.isPathLock();
                                if (attributeDiffs == 0) {
                                    this.attributeCombo.setSelectedItem(this.isLock ? 1 : 0);
                                } else {
                                    this.attributeCombo.setSelectedItem(-1);
                                }
                            } else {
                                this.isLock = false;
                                if (attributeDiffs == 0) {
                                    this.attributeCombo.setSelectedItem(0);
                                } else {
                                    this.attributeCombo.setSelectedItem(-1);
                                }
                            }

                            // This flag is set only when several path effects are shown together.
                            this.notEditPath = true;
                            break;
                        }
                        default:
                            break;
                    }
                }

                // The speed field is filled from the first and the last compared effect; a
                // duration row is only added when both of those have no preset speed and no
                // difference was found.
                if (this.speedDisable > 0) {
                    this.speed.setText("\u901f\u5ea6:");
                    this.speed.setEnabled(false);
                    this.speedCombo.setEnabled(false);
                } else {
                    this.speed.setText("\u901f\u5ea6:");
                    this.speed.setEnabled(true);
                    this.speedCombo.setEnabled(true);
                    int effectType = selectedItem.getEffectType();
                    int effectId = selectedItem.getEffectId();
                    int timing1 = selectedItem.getTiming();
                    int timing2 = otherItem.getTiming();
                    // The same five emphasis ids that use the alternate list during comparison
                    // decide the list shown here, based on the first selected effect.
                    if (effectType == 1 && (effectId == 4 || effectId == 6 || effectId == 7 || effectId == 28 || effectId == 30)) {
                        if (this.speedState == 0) {
                            if (timing1 == -1 && timing2 == -1) {
                                float percentDuration = (float) NumberUtil.round(selectedItem.getEnd() - selectedItem.getStart(), 2.0D);
                                this.speedCombo.setData(new Object[]{(new StringBuilder()).append(percentDuration).toString().concat(" \u79d2"), ActionCommands.altSpeedOptions[0], ActionCommands.altSpeedOptions[1], ActionCommands.altSpeedOptions[2], ActionCommands.altSpeedOptions[3], ActionCommands.altSpeedOptions[4], ActionCommands.altSpeedOptions[5], ActionCommands.altSpeedOptions[6]});
                                this.speedCombo.setSelectedItem(0);
                                this.speedCount = ActionCommands.altSpeedOptions.length + 1;
                            } else {
                                this.speedCombo.setData(ActionCommands.altSpeedOptions);
                                this.speedCount = ActionCommands.altSpeedOptions.length;
                                this.speedCombo.setSelectedItem(timing1);
                            }
                        } else {
                            this.speedCombo.setData(ActionCommands.altSpeedOptions);
                            this.speedCount = ActionCommands.altSpeedOptions.length;
                            this.speedCombo.setSelectedItem(-1);
                        }
                    } else if (this.speedState == 0) {
                        if (timing1 == -1 && timing2 == -1) {
                            float timeEnd = (float) NumberUtil.round(selectedItem.getEnd() - selectedItem.getStart(), 2.0D);
                            this.speedCombo.setData(new Object[]{(new StringBuilder()).append(timeEnd).toString().concat(" \u79d2"), ActionCommands.speedOptions[0], ActionCommands.speedOptions[1], ActionCommands.speedOptions[2], ActionCommands.speedOptions[3], ActionCommands.speedOptions[4]});
                            this.speedCombo.setSelectedItem(0);
                            this.speedCount = 6;
                        } else {
                            this.speedCombo.setData(ActionCommands.speedOptions);
                            this.speedCount = ActionCommands.speedOptions.length;
                            this.speedCombo.setSelectedItem(timing1);
                        }
                    } else {
                        this.speedCombo.setData(ActionCommands.speedOptions);
                        this.speedCount = ActionCommands.speedOptions.length;
                        this.speedCombo.setSelectedItem(-1);
                    }
                }
            }

            // The custom index is -1 when nothing was worked out, the shared index for a uniform
            // selection, or -2 for a mixed one.
            this.setSlideCustomIdx(customIdx);
        }

    }
}
