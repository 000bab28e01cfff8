/*
 * Swing action that runs one slide-editor command, chosen by an integer code with optional
 * arguments, against a SlideEditorPanel. Callers either set a code and arguments through
 * setAction, or leave the code unset so that it is inferred from the name of the controller's last
 * command. actionPerformed marks the controller busy around the work and handles SET_DATA itself
 * through the document's input method. It hands every other code to executeAction, which
 * dispatches on the code only while the editor is active. detach cuts the link to the editor,
 * after which events are ignored.
 */
package app.slide.view;

import emo.interfaces.graphics.ISolidObject;
import emo.system.link.ClipItem;

import sheet.edit.ActionList;
import app.paste.ClipCopier;
import app.paste.PasteHandler2;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import app.attrs.AttributeSet2;
import app.shape.draw.SelectionUtil;
import game.commonkit.ObjectRenderUtil;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SlideAction extends AbstractAction {

    /**
     * Stays 0 until set; any value of 0 or less makes actionPerformed infer the code.
     */
    private int actionType;
    private SlideEditorPanel editor;
    /**
     * Read by position in executeAction, with types that depend on the code, for example three
     * Integers for PASTE.
     */
    private Object[] args;

    public SlideAction(SlideEditorPanel editor) {
        this.editor = editor;
    }

    public void setAction(int action, Object... args) {
        this.actionType = action;
        this.args = args;
    }

    // Derives the action code from the name of the controller's selected item.
    private void resolveActionType() {
        ActionList item = editor.getController().getLastCommand();
        if (item == null) {
            return;
        }
        // Inferred commands carry no arguments, so the no-argument branches of NEW_SLIDE and PASTE
        // run.
        args = null;
        // If the name matches none of these labels, the code stays unset and executeAction does
        // nothing.
        String name = item.getName();
        if ("新幻灯片".equals(name)) {
            actionType = NEW_SLIDE;
        } else if ("粘贴".equals(name)) {
            actionType = PASTE;
        } else if ("插入幻灯片副本".equals(name)) {
            actionType = INSERT_SLIDE_COPY;
        } else if ("清除".equals(name)) {
            actionType = CLEAR;
        } else if ("删除幻灯片".equals(name)) {
            actionType = DELETE_SLIDE;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (editor == null) {
            return;
        }
        // The busy flag is cleared again on both exit paths below.
        editor.getController().setBusy(2, true);
        if (actionType == SET_DATA) {
            TextEditor paneIme = SelectionUtil.findDocumentFromView(editor.getApp());
            if (paneIme != null) {
                // args[0] is an Integer code and args[1] the value inserted with it; commit then
                // applies the insertion.
                Integer code = (Integer) args[0];

                ((DocumentPane) paneIme).getImeSecondary().insertValue(code, args[1]);
                ((DocumentPane) paneIme).getImeSecondary().commit();

            }
            editor.getController().setBusy(2, false);
            return;
        }

        // Once inferred, the code is stored, so later events reuse it without reading the last
        // command again.
        if (actionType <= 0) {
            resolveActionType();
        }
        executeAction();
        editor.getController().setBusy(2, false);
    }

    private void executeAction() {
        if (actionType <= 0 || editor == null) {
            return;
        }
        // Commands run only for the editor the application reports as active, and only while no
        // popup is open.
        if (editor != editor.getApp().getActiveEditor() || editor.isPopupActive()) {
            return;
        }

        // Codes without a case, RESERVED_6 and SET_DATA among them, pass through the switch with
        // no effect.
        switch (actionType) {
            case NEW_SLIDE:
                // With a position argument a slide is inserted there; without one, style option 0
                // is applied.
                if (args != null) {
                    Integer pos = (Integer) args[0];
                    editor.getInputHandler().insertSlide(pos);
                } else {
                    editor.getInputHandler().applyStyleOptions(0, true);
                }
                break;
            case PASTE:
                if (args != null) {
                    PasteHandler2.getInstance().paste(editor.getApp(), (Integer) args[0], (Integer) args[1], (Integer) args[2]);
                } else {
                    // All three positions are -1 when no arguments were given.
                    PasteHandler2.getInstance().paste(editor.getApp(), -1, -1, -1);
                }
                break;
            case COMMAND_338:
                editor.getApp().getCommands().perform(1, 338, -1, null, 0, 0);
                break;
            case INSERT_SLIDE_COPY:
                editor.getInputHandler().applyStyleOptions(1, true);
                break;
            case INSERT_OBJECT:
                ISolidObject object = (ISolidObject) args[0];
                // The single object is copied into a clip item and pasted back into the same
                // document, with the object's name as the undo label.
                ClipItem item = ClipCopier.getInstance().copyObjects(editor.getMediator(), new ISolidObject[]{object}, -1, editor.getDocument());
                String objectName = ObjectRenderUtil.getObjectName(object);
                PasteHandler2.getInstance().setUndoName(objectName);
                PasteHandler2.getInstance().pasteWithMode((EditMediator) editor.getMediator(), item, editor.getDocument(), -1, -1);
                break;
            case CLEAR:
                editor.getApp().getCommands().perform(1, 38, -1, null, 0, 0);
                break;
            case THREE_D_TYPE:
                editor.getMediator().method_setThreeDType((Integer) args[0]);
                break;
            case SHADOW_TYPE:
                editor.getMediator().method_shadowType((Integer) args[0]);
                break;
            case LINE_ARROW:
                editor.getMediator().method_formatLineArrow((Integer) args[0]);
                break;
            case LINE_DASH:
                editor.getMediator().method_formatLineDash((Integer) args[0]);
                break;
            case LINE_WIDTH:
                editor.getMediator().method_formatLineWidth((Integer) args[0]);
                break;
            case APPLY_STYLE:
                // The style in args[0] and its name in args[1] are applied to every currently
                // selected object.
                ISolidObject[] objects = editor.getMediator().getSelectedObjects();
                AttributeSet2 style = (AttributeSet2) args[0];
                String styleName = (String) args[1];
                EditorHelper.applyStyleSimple(editor.getViewPanel(), objects, style, 0, editor.getController(), styleName);
                break;
            case DELETE_SLIDE:
                // The current panel is refreshed only in mode 0 and while action 41 is enabled.
                if (editor.getCurrentMode() == 0 && editor.getApp().getActionManager().isEnabled3(41)) {
                    editor.getNormalPanel().refreshCurrentPanel().refresh();
                }
                break;
        }
    }

    public void detach() {
        // From now on actionPerformed returns at once.
        editor = null;
    }

    // Action codes accepted by setAction.
    public static final int NEW_SLIDE = 1;
    public static final int PASTE = 2;
    public static final int COMMAND_338 = 3;
    public static final int INSERT_SLIDE_COPY = 4;
    public static final int INSERT_OBJECT = 5;
    public static final int RESERVED_6 = 6;
    public static final int CLEAR = 7;
    public static final int SET_DATA = 8;
    public static final int THREE_D_TYPE = 9;
    public static final int SHADOW_TYPE = 10;
    public static final int LINE_ARROW = 11;
    public static final int LINE_DASH = 12;
    public static final int LINE_WIDTH = 13;
    public static final int APPLY_STYLE = 14;
    public static final int DELETE_SLIDE = 15;
}
