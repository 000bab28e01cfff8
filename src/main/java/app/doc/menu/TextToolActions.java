/*
 * Handles the slide editor's text-tool menu commands. perform receives a menu id and swallows it
 * while the panel's popup is active. Otherwise it forwards an animation event and dispatches to
 * spell check, thesaurus, pinyin guide, text options, copying shape text, the option dialog,
 * Chinese variant conversion or fitting text to a shape. execute is the DocumentController entry
 * handed to the option and pinyin dialogs: action 25 applies a style, 37 syncs the caret and
 * repaints, and 77 feeds data into text input. Most commands find a TextEditor from the selection
 * and wrap changes in beginEdit/endEdit with a named edit.
 */
package app.doc.menu;

import game.commonkit.ShapeObjectUtils;
import emo.commonkit.spell.spelling.ControlSpelling;
import emo.commonkit.spell.thesaurus.ThesaurusDialog;
import emo.commonkit.spell.thesaurus.ThesaurusKit;
import emo.ebeans.EMenuItem;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.CallbackHandler;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import app.doc.api.control.DocumentController;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.autofill.EditorDialog;
import app.shape.menu.ChatMenuActions;
import app.options.proofing.OptionDialog;
import app.transition.AnimationUtils;
import app.sheet.edit5.ShapeTextOps;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.slide.view.SlideView2;
import app.dalsavia.AppState;
import app.draw.SelectionUtil;
import app.shape.draw.TextAutoFitter;
import app.shape.draw.TextFormatUtils;
import app.pinyin.guide.PinyinGuideDialog;
import app.editor.input.ClipSession;
import app.editor.input.InputUtil;
import app.editor.input.TextContent;
import app.doc.layout.DocumentHelper2;
import app.text.layout2.RunLayoutBuilder;
import app.macro.support.EventLog;
import app.macro.support.log.SlideDao;
import app.layout4.CommandRunner;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ShapeSnapshot;
import app.shape.ShapeObject;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import g.a2.b.text.TextStyleData;

import java.awt.Component;

public class TextToolActions extends ChatMenuActions implements DocumentController {
    /**
     * Opens the option dialog over the parent frame with the current view mode, passing -1
     * unchanged as its last argument.
     */
    public void openDialog() {
        int value = -1;

        new OptionDialog(mainControl, mainControl.getParentFrame(), true,
                mainControl.viewMode, this, value);
    }

    /**
     * Pastes the text of every text-bearing shape on every slide, one block after another and in
     * sortObjects order per slide, into the active editor's document. It runs only when option
     * flag 1 is set and the search from the current node returns a result.
     */
    public void copyTextOfShapes() {
        if (AppState.isFlagSet(mainControl.getOptions().flags, 1) == false) {
            return;
        }

        // 是否自动更新
        boolean b = mainControl.isAutoUpdate();
        // The whole copy runs with auto-update off, and auto-update is switched back on at the end
        // only if it was on before.
        if (b) {
            mainControl.setAutoUpdate(false);
        }

        SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActiveHandler();
        if (mainControl.getSearchEngine().search(mainControl.getCurrentSelection().getCurrentNode(),
                null, 1, 0, false) == null) {
            return;
        }

        TextEditor te = EditorHelper.getActiveEditor(mainControl);
        DocumentModel destDoc = te.getDocument();

        // Running insertion offset in the destination, so each block starts where the previous one
        // ended: blocks of 5 and 8 characters go to offsets 0 and 5, leaving destEnd at 13.
        long destEnd = 0;
        int sc = panel.getDocument().getSlideCount();
        for (int k = 0; k < sc; k++) {
            ISolidObject[] objs = panel.getDocument().getSlide(k).getChildren();
            if (objs == null) {
                continue;
            }
            objs = ShapeObjectUtils.sortObjects(objs);
            // 处理每个形状区中的objs，将其中的文本拷贝出来粘贴到目标
            for (ISolidObject obj : objs) {
                SolidContentInterface data = obj.getDataByPointer();
                // Shapes without TextContent data and shapes reporting isPGFreeTable are skipped
                // and add nothing to destEnd.
                if (!(data instanceof TextContent) || obj.isPGFreeTable()) {
                    continue;
                }

                TextContent textCan = (TextContent) data;

                RowSpanElement elem = textCan.getContent();

                DocumentModel doc = textCan.getEditor().getDocument();
                // Length of the shape's range, measured in its own document model; the same value
                // sizes the copy and advances destEnd.
                long strLen = elem.getEndPosition(doc) - elem.getStartPosition(doc);
                // 转换为其他文档模型，粘贴到指定地方
                ClipItem clipItem = mainControl.getClipBoard().createClipItem(mainControl);
                doc.copyTo(elem.getStartPosition(doc), strLen, clipItem);
                // A collapsed selection at destEnd makes the paste insert rather than replace;
                // operator 4 is passed through unchanged.
                long[] destSel = new long[]{destEnd, destEnd};
                int operator = 4;
                ClipSession.ClipHelper.paste(operator, te, clipItem,
                        destSel);
                destEnd += strLen;
                clipItem.dispose();
            }

        }

        // If nothing was pasted, destEnd stays 0 and no character is removed.
        if (destEnd != 0) {
            // 最后一个分段符不处理
            long pos = destDoc.getAreaLength(0) - 1;
            destDoc.removeText(pos, 1);
        }

        // The caret goes to the last position of area 0 (its length minus 1); recording then stops
        // and the edit ends.
        long pos = destDoc.getAreaLength(0) - 1;
        te.getCaret().setPosition(pos);
        te.setRecording(false);
        te.endEdit();
        if (b) {
            mainControl.setAutoUpdate(true);
            SlideDao.refresh();
        }
    }

    /**
     * 转换为简体中文
     */
    public void toSimplifiedChinese() {
        // With shapes selected and the view not editing, whole shapes are converted by
        // convertChineseVariant with code 20. Otherwise the found editor's selection ranges are
        // converted with the same code inside a named edit.
        final IShapeMediator med = mainControl.getMediator();
        ISolidObject[] shapes = med.getSelectedObjects();
        if (shapes != null && !med.getView().isEditing()) {
            ShapeTextOps.convertChineseVariant(med, shapes, 20);
        } else {
            TextEditor editor = SelectionUtil.findTextEditor(mainControl);
            editor.beginEdit();
            ShapeTextOps.setRangeIndent(20, editor, editor.getSelectionRanges());
            editor.setEditName("繁体中文转换为简体中文");
        }

        // 判断选择区域，如果是SmartArt, 需要退出
        final ISolidObject parent = med != null ? med.getCurrentCanvas() : null;
        // When the current canvas is JalsaLio, command 12 is run after the conversion. The null
        // check on med comes after med has already been dereferenced above.
        if (parent != null && parent.isJalsaLioCan()) {
            CommandRunner.getInstance(mainControl).execute(12, true);
        }
    }

    /**
     * 转换为繁体中文
     */
    public void toTraditionalChinese() {
        // Mirrors toSimplifiedChinese but passes code 21 in both branches and sets a different
        // edit name.
        final IShapeMediator med = mainControl.getMediator();
        ISolidObject[] shapes = med.getSelectedObjects();
        if (shapes != null && !med.getView().isEditing()) {
            ShapeTextOps.convertChineseVariant(med, shapes, 21);
        } else {
            TextEditor editor = SelectionUtil.findTextEditor(mainControl);
            editor.beginEdit();
            ShapeTextOps.setRangeIndent(21, editor, editor.getSelectionRanges());
            editor.setEditName("简体中文转换为繁体中文");
        }

        // 判断选择区域，如果是SmartArt, 需要退出
        final ISolidObject parent = med != null ? med.getCurrentCanvas() : null;
        if (parent != null && parent.isJalsaLioCan()) {
            CommandRunner.getInstance(mainControl).execute(12, true);
        }

    }

    public void showThesaurus() {

        // Auto-update is suspended around the dialog and restored, with EventLog.record(2), only
        // when it was on before.
        boolean b = mainControl.isAutoUpdate();
        if (b) {
            mainControl.setAutoUpdate(false);
        }
        TextEditor editor = (TextEditor) EditorHelper.getActiveEditor(mainControl);
        ThesaurusKit thesaurusKit = new ThesaurusKit();
        // With no thesaurus session, the method returns before any dialog is built.
        if (thesaurusKit.getSession() == null) {
            return;
        }
        ThesaurusDialog dialog = new ThesaurusDialog(thesaurusKit, mainControl.getParentFrame(), true, editor);
        // 释放资源
        thesaurusKit.freeThesaurus();
        if (b) {
            mainControl.setAutoUpdate(true);
            EventLog.record(2);
        }
    }

    /**
     * 改变选中文字的属性
     */
    public void applyCharStyle(int type) {
        // Edit mode 2 does nothing. In mode 0 with a selection, exactly one shape must be selected
        // and its own TextContent editor receives the style; several shapes or non-text data
        // return silently. Any other case uses the editor found from the selection, and type goes
        // unchanged to changeCharStyle.
        IShapeMediator mediator = mainControl.getMediator();
        ISolidObject[] shapes = mediator.getSelectedObjects();

        int mode = mediator.getView().getEditMode();
        TextEditor editor = null;
        if (mode == 2) {
            return;
        }

        if (mode == 0 && shapes != null) {
            if (shapes.length > 1) {
                return;
            }

            SolidContentInterface data = shapes[0].getDataByPointer();
            if (data instanceof TextContent) {
                editor = ((TextContent) data).getEditor();
            }
            if (editor == null) {
                return;
            }
            editor.getActionHandler().changeCharStyle(editor, type);
        } else {
            TextEditor edit = SelectionUtil.findTextEditor(mainControl);
            if (edit == null) {
                return;
            }
            edit.getActionHandler().changeCharStyle(edit, type);
        }
    }

    /**
     * With an active text editor, data goes straight to performCommand as command 0. Otherwise,
     * when exactly one shape is selected, editing on it is begun and the object command runs with
     * the selection editor's caret.
     */
    public void startTextInput(int startPos, Object data) {
        TextEditor edit = SelectionUtil.findTextEditor(mainControl);

        IShapeMediator mediator = mainControl.getMediator();
        ISolidObject[] shapes = mediator.getSelectedObjects();
        int editMode = mediator.getView().getEditMode();
        if (editMode == 2) {
            return;
        }

        if (edit == null) {
            ISolidObject[] objs = mediator.getSelectedObjects();
            ISolidObject canvas = null;
            boolean result = false;
            if (objs != null && objs.length == 1) {
                result = TextFormatUtils.beginTextEditing(objs[0], (app.imagecache.DocumentModel) mediator.getModel());
                canvas = objs[0];
            }

            edit = SelectionUtil.getSelectionEditor(objs);
            Component comp = TextFormatUtils.getMainComponent(mainControl);

            // 启动文本编辑
            if (edit != null) {
                ShapeTextOps.executeObjectCommand(comp, shapes, edit.getCaret(),
                        "文字工具", data);
            }

            // The view enters editing on the shape only when beginTextEditing reported success;
            // with zero or several selected shapes result stays false.
            if (result) {
                mediator.getView().beginEdit(canvas);
            }
        } else {
            edit.getActionHandler().performCommand(edit, 0, data);
        }
    }

    /**
     * Casts the active handler to SlideEditorPanel, so this expects the slide editor to be active;
     * its spelling source feeds the spelling dialog.
     */
    public void showSpellCheck() {
        new ControlSpelling(mainControl, mainControl.getParentFrame(), true,
                ((SlideEditorPanel) mainControl.getActiveHandler()).getSpellingSource());
    }

    /**
     * 显示拼音指南对话框
     */
    public void showPinyinDialog() {
        // Refused in edit mode 0 with shapes selected. Otherwise the active editor's selection
        // must be non-empty, not only whitespace, and contain at least one character that
        // isWordChar rejects; each failure shows the same message and returns.
        IShapeMediator mediator = mainControl.getMediator();
        ISolidObject[] shapes = mediator.getSelectedObjects();
        int editMode = mediator.getView().getEditMode();
        TextEditor edit = null;
        if (editMode == 0 && shapes != null) {
            return;
        }

        edit = EditorHelper.getActiveEditor(mainControl);

        DocumentModel docModel = edit.getDocument();
        long selStart = edit.getSelectionStart();
        long selEnd = edit.getSelectionEnd();
        if (selStart == selEnd) {
            MessageBox.show("w10340");
            return;
        }

        if (docModel.getText(selStart, selEnd - selStart).toString().trim().isEmpty()) {
            MessageBox.show("w10340");
            return;
        }

        // 选区中至少有一个字符不是单词字符时才可加拼音
        boolean b = false;
        // Checks one character at a time and stops at the first non-word character: a selection
        // from 3 to 6 tests offsets 3, 4 and 5.
        for (int i = 0; i < selEnd - selStart; i++) {
            TextRun run = docModel.getLeafElement(selStart + i);
            if (!DocumentHelper2.isWordChar(docModel,
                    docModel.getText(selStart + i, 1).charAt(0), run)) {
                b = true;
                break;
            }
        }

        if (b) {

        } else {
            MessageBox.show("w10340");
            return;
        }

        // Handler 7 is cast to RunLayoutBuilder; applyPinyin writes the dialog's style back
        // through the same handler.
        RunLayoutBuilder attrView = (RunLayoutBuilder) docModel
                .getHandler(7);
        TextStyleData style = attrView
                .getAttributes(selStart, selEnd);

        // The dialog gets this object as its controller, so execute can later receive the chosen
        // style.
        new PinyinGuideDialog(mainControl.getParentFrame(), true, style, this);
    }

    public void showTextOptions() {
        // Works only in view mode 2.
        if (mainControl.viewMode != 2) {
            return;
        }

        SlideEditorPanel slidePanel = (SlideEditorPanel) mainControl.getActiveHandler();
        // The flag is true when the panel's mode is 1 or 3, or when the mediator's view is
        // editing; && binds tighter than ||, so the null checks guard only the editing test.
        new EditorDialog(mainControl, mainControl.getParentFrame(), true,
                slidePanel.getCurrentMode() == 1 || slidePanel.getCurrentMode() == 3 || slidePanel.getMediator() != null && slidePanel.getMediator().getView() != null && slidePanel.getMediator().getView().isEditing());
    }

    @Override
    public Object execute(Object obj, int action, int arg2) {
        Object ret = null;
        switch (action) {
            case 25:
                ret = applyPinyin((TextStyleData) obj);
                break;
            case 37:
                IShapeMediator mediator = mainControl.getMediator();
                if (mediator.getView() != null) {
                    // Only an EditMediator has its caret offset synced; any mediator with a view
                    // is cast to SlideView2 and repainted.
                    if (mediator instanceof EditMediator) {
                        EditMediator md = (EditMediator) mediator;
                        InputUtil.syncCaret(md.getContext().getNode().getCaretOffset(), 0);
                    }
                    SlideView2 view = (SlideView2) (mediator.getView());
                    view.repaint();
                }
                break;
            case 77:
                // Action 77 acts only when arg2 is 0. With no editor, startTextInput begins
                // editing on the selected shape first.
                if (arg2 != 0) {
                    break;
                }
                TextEditor edit = SelectionUtil.findTextEditor(mainControl);
                if (edit != null) {
                    edit.getActionHandler().performCommand(edit, 0, obj);
                } else {
                    startTextInput(0, obj);
                }
                break;
        }
        return ret;
    }

    /**
     * Applies the style to the current selection through handler 7 inside an edit and names it;
     * returns null, including when no editor is found.
     */
    private Object applyPinyin(TextStyleData style) {
        TextEditor edit = SelectionUtil.findTextEditor(mainControl);
        if (edit == null) {
            return null;
        }

        edit.beginEdit();
        edit.beginEdit();

        DocumentModel docModel = edit.getDocument();
        RunLayoutBuilder attrView = (RunLayoutBuilder) docModel.getHandler(7);
        attrView.applyAttributes(style, edit.getSelectionStart(),
                edit.getSelectionEnd());

        edit.endEdit();

        edit.setEditName("拼音");
        return null;
    }

    /**
     * 适应文字
     */
    private void fitTextToShape(int style) {
        // Runs only in view mode 2 with a mediator and an edit object. The object's data is cast
        // to TextContent, so the edit object is expected to hold text.
        if (mainControl.viewMode != 2) {
            return;
        }

        SlideEditorPanel panel = (SlideEditorPanel) mainControl.getActiveHandler();
        IShapeMediator mediator = panel.getMediator();
        if (mediator == null) {
            return;
        }

        ISolidObject obj = mediator.getEditObject();

        if (obj == null) {
            return;
        }

        TextContent textContent = (TextContent) obj.getDataByPointer();
        TextEditor edit = textContent.getEditor();
        edit.beginEdit();

        ISolidObject[] ors = new ISolidObject[]{obj};
        // A ShapeSnapshot of the object is fired as a document command before any attribute
        // changes.
        ShapeSnapshot ss = new ShapeSnapshot(mediator, ors,
                10, true);

        DocumentModel doc = edit.getDocument();
        doc.fireCommand(ss);

        ((ShapeObject) obj).setSingleCellRange(false);
        // A style of 0 applies attribute value 1, and any other style applies 0. Auto-fit is then
        // reset and re-adjusted against the view.
        AttLibUtil.applyTextAttrS(mainControl, ors, style == 0 ? 1 : 0);
        TextAutoFitter.resetAndAdjust(obj, mediator.getView());

        edit.refresh();
        edit.setEditName("适应文字");
    }

    @Override
    public boolean perform(int menuId, int key, EMenuItem menu, int value, int flags) {
        CallbackHandler handler = (CallbackHandler) this.mainControl.getActiveHandler();
        if (handler != null && handler instanceof SlideEditorPanel) {
            final SlideEditorPanel panel = (SlideEditorPanel) handler;
            if (panel != null && panel.isPopupActive()) {
                return true;
            }
        }

        // Runs for every id that reaches the switch, including ids that end up unhandled.
        AnimationUtils.handleAnimationEvent(mainControl);

        switch (menuId) {
            case 162:
                showSpellCheck();
                return true;
            case 164:
                // Id 164 is consumed with no action.
                return true;
            case 165:
                showThesaurus();
                return true;
            case 166:
                showPinyinDialog();
                return true;
            case 169:
                showTextOptions();
                return true;
            case 186:
                copyTextOfShapes();
                return true;
            case 190:
                // Id 190 opens the dialog only for value 0 when the options frame exists and is
                // not iconified; otherwise it returns false.
                if (value != 0) {
                    return false;
                }
                if (mainControl.getOptions().frame != null && !mainControl.getOptions().frame.isIcon()) {
                    openDialog();
                    return true;
                }
                return false;
            case 284:
                // Value 2 repeats the conversion stored in option 284: 0 gives simplified, and
                // anything else, including the default -1, gives traditional.
                if (value == 2) {
                    if (mainControl.getOptions().getInt(284, -1) == 0) {
                        toSimplifiedChinese();
                    } else {
                        toTraditionalChinese();
                    }
                    return true;
                }

                // Value 0 stores 1 and converts to traditional; any other value, such as 1, stores
                // 0 and converts to simplified.
                if (value == 0) {
                    mainControl.getOptions().setState(284, 1);
                    toTraditionalChinese();
                    return true;
                }
                mainControl.getOptions().setState(284, 0);
                toSimplifiedChinese();
                return true;
            case 1117:
                // The menu value becomes the fit style, so value 0 applies attribute 1.
                fitTextToShape(value);
                return true;
        }

        return false;
    }
}
