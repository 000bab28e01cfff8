/*
 * Turns keyboard commands into editor actions, choosing by the mode and command id it was built
 * with. Escape in mode 0 clears the shape selection and hands control back to the text caret. Mode
 * 2 shortcuts send argument arrays to CommentManager.host or run copy, paste and cut on the
 * TextEditor, then queue a ToolbarFocusTask so focus returns to the dialog canvas. The flag
 * passToSuper decides whether the inherited AutoFormatAction handling runs as well.
 */
package app.comment2;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.AutoFormatAction;
import app.editor.input.SelectionUtil;
import app.barcode.ShapeLayoutUtil;
import app.sheet.paste.ClipItemFactory;
import app.doc.model.DocumentModel;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

public class KeyCommandHandler extends AutoFormatAction {

    private TextEditor document;

    private AppContext2 host;

    public KeyCommandHandler(AppContext2 c, TextEditor doc, int mode, int cmd) {
        super(c, mode, cmd);
        this.document = doc;
        this.host = c;
    }

    /**
     * The mode and command id come from the inherited AutoFormatAction. A branch that returns
     * early skips both the focus task and the superclass call, while a break leaves passToSuper to
     * decide.
     */
    public void actionPerformed(ActionEvent e) {
        int keyCode = getCommandId();
        boolean passToSuper = true;
        switch (getMode()) {
            case 0:
                if (keyCode == KeyEvent.VK_ESCAPE) {
                    // The shape mediator is looked up on the active editor first and on the
                    // application context only when the editor is missing or has none.
                    TextEditor te = EditorHelper.getActiveEditor(this.host);
                    IShapeMediator sm = null;
                    if (te != null) {
                        sm = SelectionUtil.getShapeMediator(te);
                    }
                    if (sm == null) {
                        sm = host.getShapeMediator();
                    }
                    if (sm != null) {
                        ISolidObject[] solids = sm.getSelectedObjects();
                        if (solids != null) {
                            // The kind of selection is judged by its first element alone.
                            if (!solids[0].isJalsaLioCan()) {
                                int solidLength = solids.length;
                                // Any running activity on the current canvas is stopped before the
                                // objects are deselected one at a time.
                                if (sm.getCurrentCanvas() != null) {
                                    sm.stopAll();
                                }
                                for (int i = 0; i < solidLength; ++i) {
                                    sm.deSelect(solids[i]);
                                }
                                // Once the shapes are released, navigation is reset and the caret
                                // is updated so that typing goes back to the text.
                                if (te != null) {
                                    EditorHelper.getNavigationService().reset(te);
                                    te.getCaret().update();
                                }
                                return;
                            } else {
                                // For a JalsaLio canvas the caret is placed at the text offset of
                                // the former selection, adjusted for layout.
                                sm.getView().setCursor(Cursor.getDefaultCursor());
                                sm.deSelectAll();
                                if (te != null) {
                                    DocumentModel doc = te.getModel();
                                    te.getCaret().setActive(true);
                                    // The offset is taken from the selected objects before the
                                    // nearest valid document position is looked up, and the model
                                    // is refreshed afterwards.
                                    long offset = SelectionUtil.getObjectPosition(doc, solids);
                                    te.getCaret().setPosition(ShapeLayoutUtil.findNearestPosition(doc, offset));
                                    te.refresh();
                                }
                            }
                        }
                    }

                    // Escape always ends here, so the superclass never sees it, even when nothing
                    // was selected.
                    return;
                } else if (keyCode == KeyEvent.VK_F1) {
                    // F1 falls through to the break, so the superclass handles it as well.
                    CommentManager.host.invokeWithArgs(19, new Object[]{10, 280, 360, null, 0, 0});
                }
                break;
            case 1:
                break;
            case 2:
                switch (keyCode) {
                    case KeyEvent.VK_EQUALS:
                        // The last element is 1 when attribute 514 is not yet 6 and 0 when it is.
                        // If the value is 6 the call gets 0, and if it is 5 the call gets 1.
                        CommentManager.host.invokeWithArgs(19, new Object[]{12, 514, 0, null, 6, host.getAttributes().getValue(514) != 6 ? 1 : 0});
                        break;
                    case KeyEvent.VK_B:
                        CommentManager.host.invokeWithArgs(19, new Object[]{12, 299, 0, null, 1, (host.getAttributes().getValue(299) & 2) != 2 ? 1 : 0});
                        break;
                    case KeyEvent.VK_C: {
                        // With no caret, the handler returns at once and no focus task is queued.
                        // Otherwise the shared static isCut flag is reset before copying, and the
                        // superclass is skipped.
                        if (document.getCaret() != null) {
                            ClipItemFactory.isCut = false;
                            document.getActionHandler().copy(document);
                            passToSuper = false;
                        } else {
                            return;
                        }
                        break;
                    }
                    case KeyEvent.VK_E: {
                        CommentManager.host.invokeWithArgs(19, new Object[]{12, 300, 0, null, 2, host.getAttributes().getValue(514) != 2 ? 1 : 0});
                        break;
                    }
                    case KeyEvent.VK_I:
                        CommentManager.host.invokeWithArgs(19, new Object[]{12, 299, 0, null, 2, (host.getAttributes().getValue(299) & 4) != 4 ? 1 : 0});
                        break;
                    case KeyEvent.VK_J:
                        CommentManager.host.invokeWithArgs(19, new Object[]{12, 300, 0, null, 4, host.getAttributes().getValue(514) != 4 ? 1 : 0});
                        break;
                    case KeyEvent.VK_L: {
                        CommentManager.host.invokeWithArgs(19, new Object[]{12, 300, 0, null, 1, host.getAttributes().getValue(514) != 1 ? 1 : 0});
                        break;
                    }
                    case KeyEvent.VK_O: {
                        CommentManager.host.invokeWithArgs(19, new Object[]{0, 1, 2, null, 0, 0});
                        break;
                    }
                    case KeyEvent.VK_P: {
                        CommentManager.host.invokeWithArgs(19, new Object[]{0, 14, 16, null, 0, 0});
                        break;
                    }
                    case KeyEvent.VK_R: {
                        CommentManager.host.invokeWithArgs(19, new Object[]{12, 300, 0, null, 3, host.getAttributes().getValue(514) != 3 ? 1 : 0});
                        break;
                    }
                    case KeyEvent.VK_S: {
                        CommentManager.host.invokeWithArgs(19, new Object[]{0, 4, 5, null, 0, 0});
                        break;
                    }
                    case KeyEvent.VK_U: {
                        CommentManager.host.invokeWithArgs(19, new Object[]{12, 299, 0, null, 3, 0});
                        break;
                    }
                    case KeyEvent.VK_V: {
                        // Pasting runs only when the document has no mainControl or that control
                        // has attribute flag 22 set. The commands from refreshAll are sent under
                        // id 10.
                        if (document.mainControl == null || document.mainControl.getAttributes().getFlag(22)) {
                            ArrayList cmdList = CommentManager.refreshAll(document, false, true);
                            CommentManager.host.invokeWithArgs(10, cmdList);
                            passToSuper = false;
                        } else {
                            return;
                        }

                        break;
                    }
                    case KeyEvent.VK_X: {
                        if (document.getCaret() != null) {
                            // Both caret ends and the selection flag are read before refreshAll
                            // and the copy run. The last argument is true when the two ends
                            // differ, so a caret at 40 to 40 gives false and one at 40 to 52 gives
                            // true.
                            long currentSelectionEndCharId = document.getCaret().getEnd();
                            long nextSelectionStartCharId = document.getCaret().getStart();
                            this.host.getShapeMediator().setMark(true);
                            boolean hasSelection = CommentManager.hasSelection(document);

                            ArrayList cmdList = CommentManager.refreshAll(document, false, true);
                            document.getActionHandler().copy(document);
                            // The shape mediator is marked before this call, and the superclass is
                            // not invoked for this command.
                            CommentManager.host.invokeWithArgs(13, new Object[]{cmdList, hasSelection, currentSelectionEndCharId != nextSelectionStartCharId});
                            passToSuper = false;
                        } else {
                            return;
                        }
                        break;
                    }
                    // Y and Z queue the focus task themselves and return, so the superclass is
                    // never called for them.
                    case KeyEvent.VK_Y:
                        CommentManager.host.invokeWithArgs(19, new Object[]{1, 19, 0, null, 0, 0});
                        SwingUtilities.invokeLater(new ToolbarFocusTask(this));
                        return;
                    case KeyEvent.VK_Z:
                        CommentManager.host.invokeWithArgs(19, new Object[]{1, 18, 0, null, 0, 0});
                        SwingUtilities.invokeLater(new ToolbarFocusTask(this));
                        return;
                }

                // Every mode 2 command that reaches a break ends here, so focus goes back to the
                // canvas after the host call.
                SwingUtilities.invokeLater(new ToolbarFocusTask(this));
                break;
            // Comma, period and equals pass 1 as the last element only when their attribute does
            // not already hold the target value.
            case 3:
                switch (keyCode) {
                    case KeyEvent.VK_COMMA:
                        CommentManager.host.invokeWithArgs(19, new Object[]{12, 325, 0, null, 12, host.getAttributes().getValue(325) != 12 ? 1 : 0});
                        break;
                    case KeyEvent.VK_PERIOD:
                        CommentManager.host.invokeWithArgs(19, new Object[]{12, 325, 0, null, 11, host.getAttributes().getValue(325) != 11 ? 1 : 0});
                        break;
                    case KeyEvent.VK_EQUALS:
                        CommentManager.host.invokeWithArgs(19, new Object[]{12, 514, 0, null, 5, host.getAttributes().getValue(514) != 5 ? 1 : 0});
                        break;
                }
                break;
            default:
                // Unknown modes call the superclass here directly, and passToSuper is cleared so
                // that it does not run a second time.
                passToSuper = false;
                super.actionPerformed(e);
                break;
        }
        // This runs for mode 0 F1, for mode 1, for mode 3, and for any mode 2 command other than
        // C, V and X.
        if (passToSuper) {
            super.actionPerformed(e);
        }
    }
}
