/*
 * Keeps a page indicator and four page-navigation actions in step with the active text editor, and
 * moves that editor between pages on key input. The one-based current page is stored as the label
 * of action 592: updatePageIndicator and showPage write it, getCurrentPage parses it back, and
 * handleKeyNavigation steps up or down from that value. Both writers then call updateNavButtons,
 * which enables or disables the four navigation actions from the zero-based page and the page
 * count.
 */
package app.pagetext;

import emo.system.ActionManager;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.edit.input.Dialogs2;
import app.shape.draw.ShapeUtil;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;

public class PageNavigator {

    /***
     *  更新页码显示及翻页按钮状态
     *
     * @param context
     */
    public static void updatePageIndicator(AppContext2 context) {
        TextEditor editor = EditorHelper.getActiveEditor(context);
        if (editor != null) {
            // The border service gives the zoom factor between layout and view coordinates.
            float zoom = EditorHelper.getBorderService().getZoom(editor);
            Rectangle viewRect = editor.getVisibleRect();
            // 获取可视区域顶部所在的页
            Anchor hostPage = LayoutUtils.findNodeAtPoint((TextEditor) editor, viewRect.x, (int) ((viewRect.y + editor.getTopInset()) / zoom));
            // Page that holds the caret dot.
            Anchor caretPage = LayoutUtils.getFirstAt((TextEditor) editor, editor.getCaret().getDot());
            // Both lookups must succeed; otherwise the label and buttons are left unchanged.
            if (hostPage != null && caretPage != null) {
                // 插入点所在页可见时使用该页
                if (!(viewRect.y + editor.getTopInset() > (caretPage.getY() + caretPage.getHeight()) * zoom)
                        && !(viewRect.y + viewRect.height - editor.getTopInset() < caretPage.getY() * zoom)) {
                    // The caret page replaces the top page unless its bottom, scaled by zoom, lies
                    // above the view top plus inset, or its top lies below the view bottom minus
                    // inset.
                    hostPage = caretPage;
                }
                // getIndex is zero-based, so the label shows index + 1.
                int newPage = hostPage.getIndex() + 1;
                context.getActionManager().setLabel(592, String.valueOf(newPage));
                updateNavButtons(context, editor, newPage - 1, EditorHelper.getTextService().countPages((TextEditor) editor));
            }
        }
    }

    public static void showPage(AppContext2 context, int pageNumber, int count) {
        // The label is written even when no editor is active; the buttons are updated only when
        // there is one.
        context.getActionManager().setLabel(592, String.valueOf(pageNumber));
        TextEditor editor = EditorHelper.getActiveEditor(context);
        if (editor != null) {
            updateNavButtons(context, editor, pageNumber - 1, count);
        }
    }

    // 更新导航按钮状态
    public static void updateNavButtons(AppContext2 contex, TextEditor editor, int page, int pageCount) {
        // All four actions start enabled and are then switched off at the ends: 590 and 591 on the
        // first page, 593 and 594 on the last. A one-page document (page 0, pageCount 1) therefore
        // disables all four.
        ActionManager acManager = contex.getActionManager();
        acManager.setEnabled3(590, true);
        acManager.setEnabled3(591, true);
        acManager.setEnabled3(593, true);
        acManager.setEnabled3(594, true);
        if (page == 0) {
            acManager.setEnabled3(590, false);
            acManager.setEnabled3(591, false);
        }
        if (page == pageCount - 1) {
            acManager.setEnabled3(593, false);
            acManager.setEnabled3(594, false);
        }
    }

    public static int getCurrentPage(AppContext2 context) {
        // Property 7 of action 592 holds the label text. Any failure to read or parse it,
        // including a null value, yields 0; otherwise the result is the label minus 1.
        Object o = context.getActionManager().getProperty(592, 7);
        try {
            return Integer.parseInt(o.toString()) - 1;
        } catch (Throwable e) {
            return 0;
        }
    }

    public static void handleKeyNavigation(AppContext2 context, int keyCode, int pageNumber) {
        TextEditor editor = EditorHelper.getActiveEditor(context);
        if (editor != null) {
            // In input mode 2 with ShapeUtil.inPictureExport set, the arrow keys scroll by one
            // page through Dialogs2. Any other key refocuses the editor and moves to pageNumber.
            if (context.getInputContext().mode == 2 && ShapeUtil.inPictureExport) {
                if (keyCode == KeyEvent.VK_UP) {
                    Dialogs2.scrollPage(editor, false, 1);
                } else if (keyCode == KeyEvent.VK_DOWN) {
                    Dialogs2.scrollPage(editor, true, 1);
                } else {
                    editor.requestFocus();
                    Dialogs2.moveToPage(editor, pageNumber);
                }
            } else {
                float zoom = EditorHelper.getBorderService().getZoom(editor);

                if (keyCode == KeyEvent.VK_UP) {
                    int page = getCurrentPage(context);

                    // Up stops at the first page.
                    if (page <= 0)
                        return;

                    editor.getActionHandler().gotoPage(editor, page - 1, zoom);
                } else if (keyCode == KeyEvent.VK_DOWN) {
                    int pageCount = LayoutUtils.getCountCurrent(editor);
                    int page = getCurrentPage(context);

                    // Down returns when the current page is at or past the page count from
                    // LayoutUtils.
                    if (page >= pageCount)
                        return;

                    editor.getActionHandler().gotoPage(editor, page + 1, zoom);
                } else {
                    // Other keys jump to the one-based pageNumber. pageNumber 0 (page -1) goes to
                    // the first page. pageNumber -1 (page -2) and any number past the count go to
                    // the last; for example 50 with 10 pages gives page 9.
                    int page = pageNumber - 1;
                    int pageCount = LayoutUtils.getCountCurrent(editor);
                    if (page >= pageCount || page == -2) {
                        page = pageCount - 1;
                    }

                    if (page == -1) {
                        page = 0;
                    }
                    editor.getActionHandler().gotoPage(editor, page, zoom);
                }
            }
        }
    }

}
