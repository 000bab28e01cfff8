/*
 * Click handling for editors whose line chain flow type is 2 or 4; presses, releases, drags and
 * moves defer to MouseInputHandler. After the base click handling, a single left click with no
 * modifier or with Ctrl alone moves the caret extent to the text start unless item bounds load. A
 * double left click selects the whole layout node under the caret. Each case records its kind on
 * the click tracker.
 */
package app.contextmenu;

import app.doc.util.EditorHelper;
import app.doc.util.MouseInputHandler;
import app.doc.util.TextEditor;
import app.view.text.caret.CaretState;
import app.model.text.caret.LineChain;
import app.geom.render.LayoutNode;
import app.border2.BorderResolver;
import app.doc.layout.DocumentHelper2;
import app.comment.nav.CommentSorter;
import app.text.layout3.LayoutUtils;
import app.view.ZoomView;

import java.awt.event.MouseEvent;

public class SelectMouseHandler extends MouseInputHandler {
    private TextEditor view;

    public SelectMouseHandler(TextEditor view) {
        super(view);
        this.view = view;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // 当前鼠标点击的视图
        TextEditor targetView = EditorHelper.getActiveEditor(this.view.getMainControl());
        // A zoom view handles its own clicks. Other views use the active editor and first drop any
        // shape selection when there is markup and a comment is being edited.
        if (view instanceof ZoomView) {
            targetView = view;
        } else {
            // 点击区域有批注的修订，取消批注选择
            if (DocumentHelper2.hasMarkup(targetView.getDocument(), 0) && ((CommentSorter) targetView.getDocument().getHandler(3)).findEditingObject(targetView) != null)
                targetView.getShapeMediator().deSelectAll();
        }
        super.mouseClicked(e);
        LineChain lineChain = targetView.getLineChain();
        CaretState caret = targetView.getCaret();
        if (lineChain == null) {
            return;
        }
        int type = lineChain.getFlow().getFlowType();
        if (type != 2 && type != 4) {
            return;
        }
        // Modulo 16 strips the legacy button mask bits, so 0 means no modifier key and 2 means
        // Ctrl only.
        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1
            && (e.getModifiers() % 16 == 0 || e.getModifiers() % 16 == 2)) {
            if (!BorderResolver.loadItemBounds(targetView, targetView.getCaret().getDot())) {
                long pos = LayoutUtils.findTextStart(targetView,targetView.getCaret().getDot(), false);
                targetView.getCaret().extendTo(pos, true);
            }
            targetView.getEventContext().getClickTracker().setKind((byte) 1);
        } else if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
            // Selects the layout node's full offset span and marks the click tracker with kind 2,
            // where a single click marks kind 1.
            LayoutNode layoutNode = LayoutUtils.findLeafNode(targetView,caret.getDot(), false);
            long offset1 = layoutNode.getStartOffset(targetView.getDocument());
            long offset2 = layoutNode.getEndOffset(targetView.getDocument());
            caret.setStart(offset1, false);
            caret.extendTo(offset2, true);
            targetView.getEventContext().getClickTracker().setKind((byte) 2);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        super.mouseEntered(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        super.mouseDragged(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        super.mouseMoved(e);
    }
}
