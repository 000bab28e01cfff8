/*
 * Handles a group of menu commands that superPerform picks by index: recent documents and
 * printing, the certificate dialog, chat, macros, collaboration, restoring the main window,
 * options, password, sharing, security and the chat-user commands 462 to 464. Each handled index
 * returns true and an unlisted index returns false. Collaboration is switched on or off by
 * applyChatState. Command 188 drives it from an explicit option or by flipping the current check
 * state of action 188, and cases 175 and 426 reach it by breaking out of the switch. doSpecial
 * serves command 187 for flagged macro menu items, running the macro stored at the item's menu
 * order.
 */
package app.shape.menu;

import app.desktop.MainFrame;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.macro.support.ViewFactory;
import app.options.proofing.OptionDialog;
import app.recent.RecentDocuments;
import g.i.security.PasswordDialog;
import app.security.SecurityPanel;
import app.share.ShareDialog;
import cert.ui.CertDialog;
import emo.doors.Document2;
import emo.ebeans.EComboItem;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.Methods;
import emo.file.print.PrintConstants2;
import emo.file.print.PrintController;
import emo.macro.model.MacroController;
import emo.net.onlinediscussion.ChatClient;
import emo.net.onlinediscussion.ChatServer;
import emo.net.onlinediscussion.RecsWindow;
import emo.net.onlinediscussion.SUtility;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.awt.Frame;

public class ChatMenuActions extends Methods {
    /**
     * Turning on needs the collaboration dialog to be confirmed; if it is declined, the check flag
     * of action 188 is cleared so the menu does not show collaboration as on. Turning off needs no
     * confirmation and resets the active document, tracking, the collaborating option and the text
     * service.
     */
    public void applyChatState(boolean isSelected) {
        if (isSelected) {
            if (ViewFactory.showCollaborationDialog(mainControl, mainControl.getMainFrame(), true).isConfirmed()) {
                mainControl.getOptions().setCollaborating(true);
                // Only application type 1 has its text service switched, and its editor is
                // refreshed only when an active one exists.
                if (mainControl.getApplicationType() == 1) {
                    EditorHelper.getTextService().setCollaboration(mainControl, true);
                    TextEditor editor = EditorHelper.getActiveEditor(mainControl);
                    if (editor != null) {
                        editor.refresh();
                    }
                }

                // The selection monitor is refreshed only when there is an active view.
                if (mainControl.getActiveView() != null) {
                    mainControl.getSelectionMonitor().refresh();
                }
            } else {
                mainControl.getActionManager().setSelectedFlag(188, false);
            }
        } else {
            app.desktop.AppContext2.getController().setActiveDocument(null);
            mainControl.setTracking(false);
            mainControl.getOptions().setCollaborating(false);
            EditorHelper.getTextService().setCollaboration(mainControl, false);
            // Unlike the switch-on path, this path checks the monitor itself for null, because it
            // can run with no view set up.
            if (mainControl.getSelectionMonitor() != null) {
                mainControl.getSelectionMonitor().refresh();
            }
        }
    }

    @Override
    public final boolean superPerform(int index, int link, EMenuItem mcb, int linkType, int option) {
        switch (index) {
            case 168: {
                // linkType 0 opens the recent documents window, 1 opens the latest document, 2
                // prints directly and 3 opens print preview; any other value does nothing but
                // still reports the command as handled.
                if (linkType == 0) {
                    new RecentDocuments(mainControl, true);
                } else if (linkType == 1) {
                    RecentDocuments.openLatest(mainControl);
                } else if (linkType == 2) {
                    new PrintController(mainControl, mainControl.appType).run(PrintConstants2.MODE_DIRECT);
                } else if (linkType == 3) {
                    new PrintController(mainControl, mainControl.appType).run(PrintConstants2.MODE_PREVIEW);
                }
                return true;
            }
            case 175: {
                // Only linkType 4 opens the certificate dialog; any other value breaks out of the
                // switch and ends in applyChatState(false) below.
                if (linkType == 4) {
                    new CertDialog(mainControl.getMainFrame(), true, mainControl, null).show();
                    return true;
                }
                break;
            }
            case 177: {
                // Wizard window 24 is made visible before the chat window is shown.
                mainControl.wizardWindow.setVisible(24, true);
                SUtility.showChatWindow(mainControl, mainControl.getMainFrame());
                return true;
            }
            case 187: {
                // A menu item whose flag has bit 0x8000000 set runs its macro directly through
                // doSpecial with its menu order; every other item goes through the permission
                // check and the macro dialog.
                if (mcb != null && mcb.menuData != null && (mcb.menuData.flag & 0x8000000) != 0) {
                    doSpecial(187, mcb.menuData.menuOrder, null);
                } else {
                    AppContext2 control = mainControl;
                    Document2 document = control.getDocumentManager().getCurrent();
                    if (document != null) {
                        MacroController macroController = app.desktop.AppContext2.getController();
                        // When the controller refuses the current document, the warning is shown
                        // instead of the dialog; with no current document or no controller the
                        // dialog opens without this check.
                        if (macroController != null && macroController.canRunMacro(document) == false) {
                            MessageBox.show("w10478");
                            return true;
                        }
                    }

                    ViewFactory.showMacroDialog(mainControl, mainControl.getMainFrame(), true);
                }
                return true;
            }
            case 188: {
                // With link 630 the option sets the new state, and any non-zero value means on;
                // any other link flips the check state action 188 now shows, so a selected item
                // leads to applyChatState(false).
                if (link == 630) {
                    applyChatState(option != 0);
                } else {
                    applyChatState(!mainControl.getActionManager().isSelected(188));
                }
                return true;
            }
            case 189: {
                app.desktop.AppContext2.getListener(mainControl).attach(mainControl);

                MainFrame frame = app.desktop.AppContext2.getMainFrame(mainControl);
                // An iconified frame is first set back to the normal state, so show and
                // checkFirstShow act on a restored window.
                if (frame.getState() == Frame.ICONIFIED) {
                    frame.setState(Frame.NORMAL);
                }
                frame.show();
                frame.checkFirstShow();

                return true;
            }
            case 190: {
                // Opens the same dialog as case 855; the two calls differ only in the last
                // argument, -1 here and 0 there.
                new OptionDialog(mainControl, mainControl.getMainFrame(), true, -1, null, -1);
                return true;
            }
            case 1028: {
                String title = "文档加密";
                new PasswordDialog(mainControl, true, title);
                return true;
            }
            case 462:
            case 463:
            case 464: {
                ActionManager actionManager = mainControl.getActionManager();
                switch (linkType) {
                    case 0:
                        // The selected user is looked up by reference in the array stored as
                        // property 6, scanning from the end. With three items and a match at index
                        // 1, i goes from 3 to 2 (no match) and then to 1 (match), and the loop
                        // stops there. With no match, i ends at -1 and the earlier selection in
                        // property 7 is used instead.
                        java.lang.Object selectedUser = ((EComboItem) mcb).getSelectedItem();
                        Object value = actionManager.getProperty(index, 6);
                        if (value instanceof String[]) {
                            String[] items = (String[]) value;
                            int i = items.length;
                            while (i-- > 0 && selectedUser != items[i]);
                            if (i >= 0) {
                                ChatClient.getInstance(mainControl).setSeleIndex(i);
                            } else {
                                selectedUser = actionManager.getProperty(index, 7);
                            }
                            // Property 7 is always rewritten, so it holds the last selection that
                            // was found in the list.
                            actionManager.setProperty(index, 7, 0, selectedUser);
                            // When no user or the server's own name is selected, action 463 gets
                            // state 2; otherwise state -3 is set, but only while 463 is selected.
                            if (selectedUser == null || selectedUser.equals(ChatServer.getEBRName(mainControl))) {
                                actionManager.setState(463, 2);
                            } else {
                                if (actionManager.isSelected(463)) {
                                    actionManager.setState(463, -3);
                                }
                            }
                        }
                        break;
                    case 1:
                        SUtility.showCallDlg(mainControl, mainControl.getMainFrame());
                        break;
                    case 2:
                        // Ends the session of the user named by action 462's "selected" value,
                        // then moves the user selection back to index 0.
                        String oval = (String) actionManager.getValue(462, "selected");
                        ChatServer.instance(mainControl).kill(oval);
                        SUtility.setSelectedUserIndex(mainControl, 0);
                        break;
                    case 4:
                        SUtility.showChatWindow(mainControl, mainControl.getMainFrame());
                        break;
                    case 5:
                        RecsWindow.getInstance(mainControl, mainControl.getMainFrame(), false).
                                setVisible(true);
                        break;
                    default:
                        // Any other linkType leaves the session: the server is quit while 463 is
                        // selected, otherwise the client is quit, and each only when the
                        // confirmation returns 0.
                        if (actionManager.isSelected(463)) {
                            int r = MessageBox.show("w20226");
                            if (r == 0) {
                                ChatServer.instance(mainControl).quit();
                            }
                        } else {
                            int r = MessageBox.show("w20227");
                            if (r == 0) {
                                ChatClient.getInstance(mainControl).quit();
                            }
                            break;
                        }
                        break;
                }
                return true;
            }

            case 758: {
                new ShareDialog(mainControl, mainControl.getMainFrame(), true);
                return true;
            }

            case 763: {
                new SecurityPanel(mainControl.getMainFrame(), mainControl).setVisible(true);
                return true;
            }

            case 855: {
                new OptionDialog(mainControl, mainControl.getMainFrame(), true, -1, null, 0);
                return true;
            }

            // Case 426 has no action of its own; like case 175 with a linkType other than 4, it
            // leaves the switch and turns collaboration off below.
            case 426:
                break;

            default:
                return false;
        }

        // Reached only through the breaks in cases 175 and 426; every other case returns inside
        // the switch.
        applyChatState(false);
        return true;
    }

    @Override
    public Object doSpecial(int method, int subAction, Object option) {
        switch (method) {
            case 187: {
                // The value stored at menu position subAction is run only when it is a String,
                // using the centerKey of the wizard window's view; returning this marks code 187
                // as handled, and every other code gives null.
                Object value = mainControl.getMacroMenu().getItemValue(subAction);
                if (value instanceof String) {
                    app.desktop.AppContext2.runMacro(mainControl.wizardWindow.windowView.centerKey, (String) value);
                }
                return this;
            }
        }
        return null;
    }
}
