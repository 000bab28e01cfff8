/*
 * Carries out View menu commands on the shared mainControl: zoom and view options, color schemes,
 * panel and wizard window visibility, display modes, layout refresh and the editor background
 * color. superPerform dispatches on the menu index and returns false only for indexes it does not
 * list. The last argument, space, becomes the checked flag, which most cases pass on as a
 * visibility or mode. Background choice 56 is not applied directly: scheduleDelayedPerform hands
 * command 927 to a DelayedPerformListener fired once by a 5 ms Swing Timer.
 */
package app.shape.menu;

import game.commonkit.ColorUtil;
import game.commonkit.ColorUtil2;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.data.Methods;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import app.color.chooser.ColorChooser;
import app.macro.support.log.EventLog;
import app.ui.toolbarmenu.ShortcutDialog;
import app.slide.view.SlideEditorPanel;
import app.search.result.SearchPanel;
import app.layout4.CommandRunner;
import app.shape.JalsaLioShape;

import java.awt.Color;
import java.util.Vector;

import javax.swing.Timer;

public class ViewMenuActions extends Methods {
    @Override
    public final boolean superPerform(int index, int action, EMenuItem mcb, int selectedIndex, int space) {
        // Any non-zero space means checked; some cases below override this value.
        boolean checked = space != 0;
        switch (index) {
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            // selectedIndex packs the zoom level above bit 4 and a sub-option in the low three
            // bits. For example, 83 gives zoom 83 >> 4 = 5 and doSpecial argument 83 & 7 = 3.
            // Index 660 stores the view option only after doSpecial and skips the search panel
            // update; the other indexes do both first.
            case 660: {
                if (index == 55 || index == 56)
                    mainControl.getCommands().perform(13, -22, 0, null, 0, 0);
                mainControl.zoomControl.setZoom(selectedIndex >> 4);
                if (index != 660) {
                    mainControl.getOptions().setViewOption(selectedIndex);
                    SearchPanel.update(mainControl);
                }
                mainControl.getCommands().doSpecial(2, index, selectedIndex & 7, null);
                if (index == 660) {
                    mainControl.getOptions().setViewOption(selectedIndex);
                }
                return true;
            }
            case 61: {
                // After the scheme is set and saved, every AppContext2 instance, from last to
                // first, receives the broadcast and updates action state, so all open windows
                // reflect the new scheme.
                mainControl.getCommands().doSpecial(10, index, selectedIndex, null);
                UIConstants.setScheme(selectedIndex);
                EventLog.saveColorScheme(mainControl, selectedIndex);
                Vector list = AppContext2.instances;
                for (int i = list.size(); i-- > 0; ) {
                    AppContext2 control = (AppContext2) list.get(i);
                    control.getDocumentManager().broadcast(0, 3,
                            2, selectedIndex);
                    control.getActionManager().setState(index, selectedIndex);
                }
                return true;
            }
            case 62: {
                // Choice 4 toggles panel 4 against its current visibility and ignores checked; any
                // other choice drives panel 0 from checked.
                if (selectedIndex == 4) {
                    mainControl.panelManager.setPanelVisible(selectedIndex, !mainControl.panelManager.isPanelVisible(selectedIndex));
                } else {
                    mainControl.panelManager.setPanelVisible(0, checked);
                }
                return true;
            }
            case 63: {
                // While the slide editor panel reports busy, the command is swallowed and panel
                // -10 is left unchanged.
                CallbackHandler callback = mainControl.getCallbackHandler();
                if (callback != null && callback instanceof SlideEditorPanel) {
                    SlideEditorPanel slidePane = (SlideEditorPanel) callback;
                    if (slidePane != null && slidePane.isBusy()) {
                        return true;
                    }
                }
                mainControl.panelManager.setPanelVisible(-10, checked);

                return true;
            }
            case 65: {
                mainControl.panelManager.setPanelVisible(1, checked);

                return true;
            }
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 74: {

                // For wizard windows 41 and 43, checked is replaced by the inverse of their
                // current visibility, so these two act as toggles; the action state then mirrors
                // the final value.
                if (selectedIndex == 41 || selectedIndex == 43) {
                    checked = !mainControl.wizardWindow.isVisible(selectedIndex);
                }
                mainControl.wizardWindow.setVisible(selectedIndex, checked);
                mainControl.getActionManager().setSelectedState(index, selectedIndex, checked);
                return true;
            }
            case 73: {
                new ShortcutDialog(mainControl, mainControl.getMainFrame(), -1).show();
                return true;
            }
            case 75: {
                // The display mode is applied and logged before doSpecial, so doSpecial runs with
                // the new mode.
                mainControl.getCommands().setDisplayMode(selectedIndex);
                EventLog.saveGridMode(mainControl, selectedIndex);
                mainControl.getCommands().doSpecial(2, index, selectedIndex, null);
                return true;
            }
            case 76: {
                // With a callback handler, the switch is logged only for a non-zero action while
                // the app is active; without one, refresh 4 runs instead.
                if (mainControl.getCallbackHandler() != null) {
                    if (action != 0 && mainControl.isActive()) {
                        EventLog.saveModeSwitch(mainControl, checked);
                    }
                } else {
                    mainControl.getCommands().refresh(4);
                }
                // When action 84 is selected, a non-zero action sets the editor's mode switch but
                // leaves flag 76 unchanged. Otherwise only application type 1 sets the mode
                // switch, and flag 76 always follows checked.
                if (action != 0 && mainControl.getActionManager().isSelected(84)) {
                    mainControl.getEditorView().setModeSwitch(checked);
                } else {
                    if (mainControl.appType == 1) {
                        mainControl.getEditorView().setModeSwitch(checked);
                    }
                    mainControl.getActionManager().setSelectedFlag(76, checked);
                }
                return true;
            }
            case 84: {
                mainControl.showFrameView(-1);
                return true;
            }
            case 791: {
                // space is reduced to display mode 0 or 1.
                mainControl.getCommands().setDisplayMode(space == 0 ? 0 : 1);
                EventLog.saveDisplayMode(mainControl, space != 0);
                return true;
            }
            case 800: {
                mainControl.applyLayout(null, null, -2, 0);

                // Only when 902 is selected is a JalsaLio canvas rebuilt and laid out again after
                // the general layout.
                if (mainControl.getActionManager().isSelected(902)) {
                    IShapeMediator mediator = mainControl.getShapeMediator();
                    if (mediator != null) {
                        ISolidObject obj = mediator.getCurrentCanvas();
                        if (obj != null && obj.isJalsaLioCan()) {
                            JalsaLioShape shape = (JalsaLioShape) obj;
                            shape.rebuild();
                            CommandRunner.relayout(mainControl, 0, null, true, false);
                        }
                    }
                }

                // After layout, a slide editor's controller is updated so it reflects the new
                // layout.
                CallbackHandler callback = mainControl.getCallbackHandler();
                if (callback != null && callback instanceof SlideEditorPanel) {
                    ((SlideEditorPanel) callback).getController().update();
                }
                return true;
            }
            case 829: {
                mainControl.getActionManager().setProperty(821, 2,
                        -16, -1);
                EventLog.saveTemplateState(mainControl, checked);
                return true;
            }
            case 842: {
                mainControl.getActionManager().setState(index, selectedIndex);
                mainControl.getActionManager().setProperty(821, -3,
                        -2, selectedIndex);
                return true;
            }
            case 927: {
                Object cv = null;
                // The current background color is both what an EButtonMenu reapplies and the
                // starting color for the chooser dialog.
                Color color = mainControl.getEditorView().getBackgroundColor();

                if (mcb instanceof EButtonMenu) {
                    cv = color;
                } else {
                    // Palette indexes of 64 and above and fixed choice 40 (RGB 207, 232, 204)
                    // force checked to true; choice 41 asks the chooser; other indexes use the
                    // palette and keep checked from space.
                    if (selectedIndex < 0) {
                        cv = mainControl.putKey(Timer.class, null);
                    } else if (selectedIndex == 56) {
                        scheduleDelayedPerform(927);
                        return true;
                    } else if (selectedIndex >= 64) {
                        cv = ColorUtil2.paletteColor(selectedIndex);

                        checked = true;
                    } else if (selectedIndex == 40) {
                        cv = ColorUtil.getColor(207, 232, 204); //绿豆沙
                        checked = true;
                    } else if (selectedIndex == 41) {
                        cv = ColorChooser.showDialog(mainControl.appType, mainControl.getMainFrame(), "颜色", color);
                    } else {
                        cv = ColorUtil2.paletteColor(selectedIndex);
                    }
                }
                // A null value from any branch ends the command before anything is changed.
                if (cv == null) return true;
                mainControl.getEditorView().setBackgroundColor((Color) cv);
                mainControl.getEditorView().setCustomBackground(checked);
                // The menu property and selected state are read back from isCustomBackground
                // rather than from checked, so the menu always matches what the view stored.
                mainControl.getActionManager().setProperty(927, 8, 0, mainControl.getEditorView().isCustomBackground());
                mainControl.getActionManager().setSelectedState(927, 0, mainControl.getEditorView().isCustomBackground());
                mainControl.contentPane.repaint();
            }
            return true;
        }
        return false;
    }

    protected void scheduleDelayedPerform(int commandId) {
        AppContext2 control = mainControl;
        // The timer fires once after 5 ms; its listener receives this object, the control and the
        // command id.
        Timer restartTimer = new Timer(5, new DelayedPerformListener(this, control, commandId));
        restartTimer.setRepeats(false);
        restartTimer.start();
    }
}
