package app.shape.edit;

import app.attrs.RowSpanElement;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeEditView;
import app.clipboard.ShapeMouseHandler;
import app.clipboard.SolidObjectGroup;
import app.data.JalsaLioData;
import app.dispatch.Handler2;
import app.doc.model.ShapeEditHandler;
import app.doc.model.ViewFilter;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.TipPanel;
import app.shape.GroupShape2;
import app.shape.line.CurveLine;
import app.style2.ObjectNode;
import doc.edit.EditController;
import emo.doors.Document2;
import emo.file.ole.OleDisplay;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.system.AppContext2;
import emo.system.link.ClipItem;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ShapeController implements Runnable, OleDisplay, ActionListener, IShapeMediator {
    protected AppContext2 application;
    protected ShapeModel model;
    protected ShapeView view;
    protected ShapeEditor undoKit;
    /**
     * Stays -1 until setFormatsheetID is called.
     */
    private int copiedSheetId = -1;
    private Vector yutongVector;
    private ISolidObject animatedObject;
    private Timer animationTimer;
    private int animationStep, animationLimit;
    private boolean inkMarking, lineEditing;
    private int markPenType = 10;
    private Object color = Color.BLACK;
    /**
     * The default style 3 maps to width 1.0 in the getMarkLineWidth table.
     */
    private int lineWidth = 3;
    private boolean dirty;
    private transient short cursorType = -1;

    @Override
    public void resetYutongVector(boolean clear) {
        // Only with clear set and a non-empty vector are the saved objects reselected; the vector
        // is emptied in every case.
        if(clear) {
            int size = yutongVector != null ? yutongVector.size() : 0;
            if(yutongVector != null && size > 0) {
                deSelectAll(false);
                for(int i = 0; i < size; i++) {
                    // The selection must be in place first, because deleteSelectObjects removes
                    // whatever is selected.
                    select((ISolidObject) yutongVector.get(i), false, false, false);
                }
                if(this instanceof ShapeEditHandler) {
                    TextEditor word = getWord();
                    word.getViewController().refresh(word);
                    getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(view, getSelectedObjects(), false));
                }else if(getAppType() == 2) {
                    ActionList  undo = deleteSelectObjects();
                    model.fireUndoableEditUpdate(undo, "清除");
                }
            }
        }
        if(yutongVector != null)
            yutongVector.clear();
    }

    @Override
    public Vector getYutongVector() {
        if(yutongVector == null) {
            yutongVector = new Vector();
        }
        return yutongVector;
    }

    @Override
    public boolean yutongPlay(ISolidObject[] selectedObjects) {
        // Plays only when exactly one object is selected and it is a record; true is returned for
        // such an object even when it is neither a group nor a CurveLine and no timer starts.
        if(selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].isRecord()) {
            animatedObject = selectedObjects[0];
            if(animatedObject.isGroup()) {
                GroupShape2 group = (GroupShape2) animatedObject;
                animationLimit = group.getObjects().length;
                for(int i = 0; i < animationLimit; i++) {
                    // Every child is hidden first, so animationStep starting at 0 counts the
                    // children up to animationLimit.
                    group.getObjects()[i].setHide(1);
                }
                animationStep = 0;
                getDelayTimer(200).start();
                return true;
            }
            if(animatedObject.getShapeByPointer() instanceof CurveLine) {
                animationLimit = ((CurveLine) animatedObject.getShapeByPointer()).getSize();
                animationStep = 0;
                getDelayTimer(200).start();
            }
            return true;
        }
        return false;
    }

    /**
     * A single Swing Timer is reused and only its delay is updated, so repeated plays never add
     * another listener; it fires actionPerformed on this controller.
     */
    private Timer getDelayTimer(int delay) {
        if(animationTimer == null) {
            animationTimer = new Timer(delay, this);
        }else {
            animationTimer.setDelay(delay);
        }
        return animationTimer;
    }


    @Override
    public void startMark() {
        getView().setInkMark(true);
        // Only pen types 4, 10 and 11 turn the isf flag on.
        setIsfMark(markPenType == 4 || markPenType == 10 || markPenType == 11);
    }

    @Override
    public void endMark() {
        getMarkState().eventTime = 0;
        if(getView().isInsertMark()) {
            endInkMark();
        }
        getView().setInkMark(false);
        if(isSelectMarkMode()) {
            setSelectMarkMode(false, false);
        }
        if(getMarkRubberMode()) {
            setMarkRubberMode(false, false);
        }
        application.getActionManager().setSelected(527, false);
        synchronizeState(getSelectedObjects());
        getMarkState().active2 = true;
    }


    @Override
    public void startInkMark() {
        application.getToolBar().resetButton();
        application.getToolBar().resetButton();
        application.getActionManager().setSelected(527, false);
        application.getEventDispatcher().dispatch(23, null);
        startMark();
        deSelectAll();
        getView().setInsertMark(true);
        application.setInkMarkState(1);
        setSelectMarkMode(false, false);
        setMarkRubberMode(false, false);
        application.updateInkButtons(new int[]{1, 0, 5});
        resetCursor();
    }

    /**
     * 结束笔迹编辑模式
     */
    @Override
    public void endInkMark() {
        // Does nothing unless ink marking is on, or while yutong mode is 2 or 6.
        if(!view.isInkMark() || getYutongMode() == 2 || getYutongMode() == 6)
            return;
        getView().setInsertMark(false);
        getView().setIsfMark(false);
        setSelectMarkMode(false);
        setMarkRubberMode(false, false);
        application.getActionManager().setSelected(527, false);
        application.setInkMarkState(0);
        application.setInkToolBarVisible(false);
        application.restoreEditState();
        synchronizeState(getSelectedObjects());
    }

    @Override
    public void setSelectMarkMode(boolean flag) {
        setSelectMarkMode(flag, true);
    }

    @Override
    public void setSelectMarkMode(boolean flag, boolean changeState) {
        this.inkMarking = flag;
        if(changeState) {
            if(getView().isInsertMark()) {
                getView().setInsertMark(false);// 当时选择拨片时，要关闭插入新笔迹状态
            }
            if(flag) {
                // Keeps only bit 2 of the ink state, leaves insert mode when bit 1 is set, then
                // sets bit 4; for example state 3 becomes 6.
                int i = application.getInkMarkState() & 2;
                if((application.getInkMarkState() & 1) != 0)
                    application.exitInkInsert();
                application.setInkMarkState(4 + i);
                startMark();
                setMarkRubberMode(false, false);
            }else if((application.getInkMarkState() & 4) != 0) {
                endMark();
            }else {
                endMark();
            }
        }
    }

    @Override
    public boolean isSelectMarkMode() {
        return inkMarking;
    }

    @Override
    public void setMarkPenType(int type) {
        application.getEventDispatcher().dispatch(23, null);
        // Stored before startMark because startMark reads markPenType to choose the isf flag.
        markPenType = type;
        startMark();
        if(!getView().isInsertMark())
            startInkMark();
        else
            resetCursor();// 选择固定笔/荧光笔状态下，当在改变笔型式，重设鼠标形状
        setSelectMarkMode(false, false);
        setMarkRubberMode(false, false);
        getMarkState().active2 = true;
        getMarkState().eventTime -= 2000L;
    }

    @Override
    public void setIsfMark(boolean isf) {
        getView().setIsfMark(isf);
    }

    @Override
    public boolean isIsfMark() {
        return getView().isIsfMark();
    }

    @Override
    public boolean isInkMark() {
        return getView() == null ? false : getView().isInkMark();
    }

    @Override
    public int getMarkPenType() {
        return markPenType;
    }

    @Override
    public Object getMarkTexture() {
        // In a yutong mode above 0, other than 2 and 6, the colour and width come from this
        // controller's own fields and the shared mark settings are left untouched; the setters and
        // getters below follow the same rule.
        if(getYutongMode() > 0 && getYutongMode() != 2 && getYutongMode() != 6)
            return color;
        int flag = application.getMarkSettings().getPenColor();
        if(markPenType == 3 || markPenType == 12) {
            flag = application.getMarkSettings().getHighlighterColor();
        }else if(markPenType == 4) {
            flag = application.getMarkSettings().getPen4Color();
        }else if(markPenType == 10) {
            flag = application.getMarkSettings().getPen10Color();
        }else if(markPenType == 11) {
            flag = application.getMarkSettings().getPen11Color();
        }
        // Colour settings are stored as ints: -1 stands for Boolean.FALSE, -3 for Boolean.TRUE,
        // and -2 for the default colour (yellow for pen types 3 and 12, black for the rest); any
        // other value is taken as an RGB int.
        if(flag == -1) return false;
        if(flag == -3) return true;
        if(flag == -2) return markPenType == 3 || markPenType == 12 ? Color.YELLOW : Color.black;
        return new Color(flag);
    }

    @Override
    public void setMarkTexture(Object obj) {
        if(getYutongMode() > 0 && getYutongMode() != 2 && getYutongMode() != 6) {
            color = obj;
        }else {
            // The in-progress ink is inserted before the setting is written, while the old value
            // is still in effect.
            if(isInkMark())
                getView().insertInkMarkNow();
            // Stays -2 unless obj is a Color or one of the two Boolean constants, and in that case
            // no setting is written.
            int value = -2;
            if(obj instanceof Color)
                value = ((Color) obj).getRGB();
            else if(obj == Boolean.FALSE)
                value = -1;
            else if(obj == Boolean.TRUE)
                value = -3;
            if(value != -2) {
                // Pen type 1 writes the pen colour, types 4, 10 and 11 write their own slots, and
                // every other type writes the highlighter colour.
                if(markPenType == 1)
                    application.getMarkSettings().setPenColor(value);
                else if(markPenType == 4)
                    application.getMarkSettings().setPen4Color(value);
                else if(markPenType == 10)
                    application.getMarkSettings().setPen10Color(value);
                else if(markPenType == 11)
                    application.getMarkSettings().setPen11Color(value);
                else
                    application.getMarkSettings().setHighlighterColor(value);
            }
        }
        // Moves the handler's recorded event time back 2000 ms after each setting change; endMark
        // sets it to 0.
        getMarkState().eventTime -= 2000L;
    }

    @Override
    public void setMarkLineStyle(int style) {
        // Out-of-range styles are ignored, which keeps the getMarkLineWidth table index within 0
        // to 8.
        if(style < 0 || style > 8)
            return;
        if(getYutongMode() > 0 && getYutongMode() != 2 && getYutongMode() != 6) {
            lineWidth = style;
        }else {
            if(isInkMark())
                getView().insertInkMarkNow();
            if(markPenType == 1) {
                application.getMarkSettings().setPenLineStyle(style);
            }else if(markPenType == 4) {
                application.getMarkSettings().setPen4LineStyle(style);
            }else if(markPenType == 10) {
                application.getMarkSettings().setPen10LineStyle(style);
            }else if(markPenType == 11) {
                application.getMarkSettings().setPen11LineStyle(style);
            }else {
                application.getMarkSettings().setHighlighterLineStyle(style);
            }
            getMarkState().eventTime -= 2000L;
        }
    }

    @Override
    public void setMarkLineStyle(int index, boolean reset, AppContext2 ac) {
        if(!reset)
            setMarkLineStyle(index);
        // With a unified style only the pen and highlighter styles are written, whatever the
        // current pen type; the 0 to 8 range check applies only through the single-argument path.
        if(ac.isUnifiedMarkStyle()) {
            ac.getMarkSettings().setPenLineStyle(index);
            ac.getMarkSettings().setHighlighterLineStyle(index);
        }else {
            if(isInkMark())
                getView().insertInkMarkNow();
            if(markPenType == 1) {
                ac.getMarkSettings().setPenLineStyle(index);
            }else if(markPenType == 4) {
                ac.getMarkSettings().setPen4LineStyle(index);
            }else if(markPenType == 10) {
                ac.getMarkSettings().setPen10LineStyle(index);
            }else if(markPenType == 11) {
                ac.getMarkSettings().setPen11LineStyle(index);
            }else {
                ac.getMarkSettings().setHighlighterLineStyle(index);
            }
        }
        getMarkState().eventTime -= 2000L;
    }

    @Override
    public int getMarkLineStyle() {
        if(getYutongMode() > 0 && getYutongMode() != 2 && getYutongMode() != 6)
            return lineWidth;
        if(markPenType == 1)
            return application.getMarkSettings().getPenLineStyle();
        else if(markPenType == 4)
            return application.getMarkSettings().getPen4LineStyle();
        else if(markPenType == 10)
            return application.getMarkSettings().getPen10LineStyle();
        else if(markPenType == 11)
            return application.getMarkSettings().getPen11LineStyle();
        else
            return application.getMarkSettings().getHighlighterLineStyle();
    }

    @Override
    public double getMarkLineWidth() {
        // values above 10 hold a width in thousandths, smaller ones index the width table
        int pen = application.getMarkSettings().getPenLineStyle();
        // The first setting above 10 is returned whatever the current pen type, checked in the
        // order pen, highlighter, pen 4, pen 10, pen 11; for example a stored 2250 returns 2.25.
        if(pen > 10)
            return pen / 1000.0;
        int highlighter = application.getMarkSettings().getHighlighterLineStyle();
        if(highlighter > 10)
            return highlighter / 1000.0;
        int pen4 = application.getMarkSettings().getPen4LineStyle();
        if(pen4 > 10)
            return pen4 / 1000.0;
        int pen10 = application.getMarkSettings().getPen10LineStyle();
        if(pen10 > 10)
            return pen10 / 1000.0;
        int pen11 = application.getMarkSettings().getPen11LineStyle();
        if(pen11 > 10)
            return pen11 / 1000.0;
        // Entries 0 to 8 are widths for style indices 0 to 8, the range setMarkLineStyle(int)
        // accepts; for example style 4 gives 1.5 and style 8 gives 6.
        double[] width = {0.25, 0.5, 0.75, 1f, 1.5f, 2.25f, 3, 4.5f, 6};
        if(getYutongMode() > 0 && getYutongMode() != 2 && getYutongMode() != 6)
            return width[lineWidth];
        // Each pen type indexes the table with its own stored style, and every type other than 1,
        // 4, 10 and 11 uses the highlighter style; a highlighter style of -1 returns 6.0 without
        // using the table.
        if(markPenType == 1)
            return width[pen];
        else if(markPenType == 4)
            return width[pen4];
        else if(markPenType == 10)
            return width[pen10];
        else if(markPenType == 11)
            return width[pen11];
        else if(highlighter == -1)
            return 6.0;
        else
            return width[highlighter];
    }

    @Override
    public void setMarkRubberMode(boolean flag) {
        setMarkRubberMode(flag, true);
    }

    @Override
    public void setMarkRubberMode(boolean rubber, boolean reset) {
        lineEditing = rubber;
        application.getEventDispatcher().dispatch(23, null);
        if(reset) {
            getMarkState().active2 = true;
            if((application.getInkMarkState() & 4) != 0) {
                setSelectMarkMode(false, false);
                // Subtracting 4 clears only bit 4, because the test above ensures it is set; for
                // example 6 becomes 2.
                application.setInkMarkState(application.getInkMarkState() - 4);
            }
        }
        // Actions 366 and 367 stay disabled for as long as rubber mode is on.
        application.getActionManager().setEnabled(366, !rubber);
        application.getActionManager().setEnabled(367, !rubber);
    }

    @Override
    public boolean getMarkRubberMode() {
        return lineEditing;
    }

    @Override
    public void setMarkHide(boolean flag, boolean after) {
    }

    @Override
    public boolean isMarkHide() {
        return false;
    }

    @Override
    public void hideMarkByAlternativeAuthor(String author, boolean hide) {
        // A null author never matches because equals(null) is false.
        ISolidObject[] current = getModel().getCurrentObjects();
        if(current != null) {
            for(ISolidObject cur : current)
                if(cur.isInkMark()) {
                    String alt = ShapeUtils.normalizeAuthor(cur.getAlternativeText());
                    if(alt != null && alt.equals(author)) {
                        cur.setHide(hide ? 1 : 0);
                    }
                }
        }
    }

    @Override
    public void hideMarkByAlternativeAuthor(String au, boolean flag, boolean after) {
    }

    @Override
    public List getAllAuthorByAlternative() {
        ISolidObject[] current = getModel().getCurrentObjects();
        // Authors are de-duplicated through the set, so the returned list has no fixed order; it
        // is empty, never null, when nothing matches.
        HashSet authorSet = new HashSet();
        List<String> authorList = new ArrayList();
        if(current != null) {
            for(ISolidObject cur : current) {
                if(cur.isInkMark()) {
                    String Alternative = ShapeUtils.normalizeAuthor(cur.getAlternativeText());
                    if(Alternative != null && !"".equals(Alternative)) {
                        authorSet.add(Alternative);
                    }
                }
            }
            if(authorSet.size() > 0) {
                final Object[] array = authorSet.toArray();
                for(int i = 0; i < array.length; i++) {
                    authorList.add(array[i].toString());
                }
            }
        }
        return authorList;
    }

    @Override
    public boolean isMarkHide(String author) {
        ISolidObject[] current = getModel().getCurrentObjects();
        // The first ink mark by this author decides the answer, and later marks by the same author
        // are not looked at.
        for(ISolidObject cur : current) {
            if(cur.isInkMark() ) {
                String Alternative = ShapeUtils.normalizeAuthor(cur.getAlternativeText());
                if(Alternative != null && !"".equals(Alternative)) {
                    if(author.equals(Alternative)) {
                        if(cur.getHide() == 1) {
                            return true;
                        }
                        return false;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void setObjectsHideByAuthor(String author, boolean hide) {
        ISolidObject[] current = getModel().getCurrentObjects();
        for(int i = 0; i < current.length; i++) {
            String Alternative = (String) current[i].getOthersIDByPointer(24, 32696);
            if(Alternative.equals(author)) {
                current[i].setHide(hide ? 1 : 0);
            }
        }
    }

    /**
     * Returns null when there is no view; setMouseEndTime, endMark and the setters above call it
     * without a check.
     */
    public ShapeMouseHandler getMarkState() {
        if(view == null)
            return null;
        return ((ShapeEditView) view).getMouseHandler();
    }

    @Override
    public ShapeEditor getUndoEditKit() {
        if(undoKit == null) {
            undoKit = new ShapeEditor(this);
        }
        return undoKit;
    }

    @Override
    public void showVerifySealDialog()
    {

    }

    @Override
    public void setDrawComponent(int type) {
        ShapeView view = getView();
        // Edit mode 0, or mode 1 outside app type 2, only leaves line editing; every other mode
        // stops the editor.
        if(view.getEditMode() == 0 || (view.getEditMode() == 1 && view.getAppType() != 2)) {
            if(view.isLineEdit()) {
                view.setLineEdit(false);
                fireChangeEvent();
            }
        }else {
            view.stopEdit();
        }
    }

    @Override
    public void resetEditorBounds() {
        getView().resetEditorBounds();
    }

    public void scheduleRefresh() {
        // Locked because the check and the update of cursorType must not interleave between
        // callers.
        synchronized(this) {
            // -1 means nothing is pending: the first call queues this runnable on the event thread
            // once and marks it 1, later calls do nothing while it stays 1, and any other value
            // resets the editor bounds at once.
            if(cursorType == -1) {
                cursorType = 1;
                SwingUtilities.invokeLater(this);
            }else if(cursorType != 1) {
                if(view != null)
                    view.resetEditorBounds();
            }
        }
    }

    @Override
    public void setObjectSelected(boolean flag) {
        dirty = flag;
    }

    @Override
    public boolean isObjectSelect() {
        return dirty;
    }

    @Override
    public ActionList clearContent(ISolidObject object) {
        return null;
    }

    @Override
    public CompoundEdit clearFormat(ISolidObject object) {
        return null;
    }

    @Override
    public SheetComponent insertTable(int colCount, int rowCount, boolean redo) {
        return null;
    }

    @Override
    public void disposeTableEditor() {
        stopTableEdit();
    }

    @Override
    public void stopTableEdit() {
        stopTableEdit(false);
    }

    @Override
    public void stopTableEdit(boolean action) {
        // Only edit mode 3 is stopped here.
        if(view != null && view.getEditMode() == 3)
            view.stopEdit();
    }

    @Override
    public void stopMedia() {

    }

    @Override
    public boolean text2TextBox() {
        return false;
    }

    @Override
    public void updateHolder(ISolidObject[] selectedObjects, int flag) {

    }

    @Override
    public void showChartToolTip(MouseEvent event) {
        if(getMarkState() == null || (getMarkState() != null && getMarkState().isInputLocked()))
            return;
        ISolidObject currentChart = getMarkState().getHitResult().getHitObject();
        if(currentChart != null && currentChart.getObjectType() == 3) {
            if(currentChart.getDataByPointer() instanceof EditController) {
                EditController controller = (EditController) currentChart.getDataByPointer();
                if(controller == null || controller.isEditing() || controller.isModified())
                    return;
                doc.edit.ShapeEditor tool = controller.getTool();
                // Captured before translatePoint changes the event, so the tip appears at the
                // original mouse position.
                Point currentPoint = event.getPoint();
                double scale = view.getViewScale();
                Point2D pt = view.getViewLocation();
                // move the event into the chart's own coordinates
                int mousePositonX = -(int) (currentChart.getX() * scale + pt.getX());
                int mousePositonY = -(int) (currentChart.getY() * scale / view.getWHScale() + pt.getY());
                event.translatePoint(mousePositonX, mousePositonY);
                String description = tool.describeEvent(event, null);
                if(description != null) {
                    TipPanel tip = EditorHelper.getDrawingService();
                    tip.showTimedTip(description, (ShapeEditView) getView(), currentPoint, 500);
                }
            }
        }else if(currentChart != null && currentChart.getObjectType() == 22) {
            ISolidObject[] objects = currentChart.getObjects();
            if(objects != null) {
                ISolidObject temp = null;
                // Children are tested from last to first, and the first whose scaled text
                // rectangle contains the mouse is used.
                for(int i = objects.length - 1; i >= 0; i--) {
                    if(objects[i] != null && objects[i].getShapeByPointer() != null) {
                        Rectangle2D textRect = objects[i].getShapeByPointer().getTextSize();
                        double scale = view.getViewScale();
                        Rectangle rect = new Rectangle();
                        rect.setFrame(textRect.getX() * scale + view.getViewLocation().getX(),
                                textRect.getY() * scale / view.getWHScale() + view.getViewLocation().getY(),
                                textRect.getWidth() * scale, textRect.getHeight() * scale / view.getWHScale());
                        if(rect.contains(event.getPoint())) {
                            temp = objects[i];
                            break;
                        }
                    }
                }
                if(temp != null) {
                    if(temp.getObjectType() == 3 && temp.getDataByPointer() instanceof EditController) {
                        EditController controller = (EditController) temp.getDataByPointer();
                        if(controller == null || controller.isEditing() || controller.isModified())
                            return;
                        doc.edit.ShapeEditor tool = controller.getTool();
                        Point currentPoint = event.getPoint();
                        double scale = view.getViewScale();
                        Point2D pt = view.getViewLocation();
                        int mousePositonX = -(int) (temp.getX() * scale + pt.getX());
                        int mousePositonY = -(int) (temp.getY() * scale / view.getWHScale() + pt.getY());
                        event.translatePoint(mousePositonX, mousePositonY);
                        String description = tool.describeEvent(event, null);
                        if(description != null) {
                            TipPanel tip = EditorHelper.getDrawingService();
                            tip.showTimedTip(description, (ShapeEditView) getView(), currentPoint, 500);
                        }
                    }else {
                        // A hit child that is not a type 3 chart hides any type 10 tip unless tips
                        // are suppressed.
                        TipPanel tip = EditorHelper.getDrawingService();
                        if(!tip.isSuppressed())
                            tip.hideIfType(10);
                    }
                }
            }
        }else {
            TipPanel tip = EditorHelper.getDrawingService();
            if(!tip.isSuppressed())
                tip.hideIfType(10);
        }
    }

    @Override
    public void hideChartToolTip() {
        if(getMarkState() == null){
            return;
        }
        ISolidObject currentChart = getMarkState().getHitResult().getHitObject();
        if(currentChart != null && currentChart.getObjectType() == 3) {
            TipPanel tip = EditorHelper.getDrawingService();
            if(!tip.isSuppressed())
                tip.hideIfType(10);
        }else if(currentChart != null && currentChart.getObjectType() == 22) {
            ISolidObject[] objects = currentChart.getObjects();
            if(objects != null) {
                // The tip is hidden once for every type 3 child of a type 22 object.
                for(int i = objects.length - 1; i >= 0; i--) {
                    if(objects[i] != null && objects[i].getObjectType() == 3) {
                        TipPanel tip = EditorHelper.getDrawingService();
                        if(!tip.isSuppressed())
                            tip.hideIfType(10);
                    }
                }
            }
        }
    }

    @Override
    public int getDocFieldCount() {
        return 0;
    }

    @Override
    public void setDocFieldCount(int count) {

    }

    @Override
    public boolean isMouseInEditor() {
        return false;
    }

    @Override
    public void setMouseEndTime(long time1) {
        getMarkState().eventTime = time1;
    }

    @Override
    public void method_setMouseMoveObject() {
        if(((ShapeEditView) ShapeUtils.editorView).getMouseHandler() != null)
            ((ShapeEditView) ShapeUtils.editorView).getMouseHandler().onFocusChanged(true);
    }

    @Override
    public Object handleLink(int type, Object... args) {
        return null;
    }

    @Override
    public void processMacroComponentForRefreshView(boolean refreshAll) {
        ShapeView view = getView();
        if(view == null)
            return;
        // Level -1 refreshes everything, otherwise level 101 is passed.
        getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(view, getModel().getCurrentObjects(), false, refreshAll ? -1 : 101));
    }

    @Override
    public void setFormatsheetID(int sheetID) {
        copiedSheetId = sheetID;
    }

    @Override
    public int getFormatsheetID() {
        return copiedSheetId;
    }

    @Override
    public void parentGainFocus(boolean focus) {

    }

    @Override
    public void processContentBeforeClone(ClipItem ci, ISolidObject[] selectedObjects, int flag) {
        if(selectedObjects == null) return;
        // Stays -1 unless the clip's assistant is a SolidObjectGroup, and then no range is set on
        // the nodes.
        int index = -1;
        Handler2 assist = ci.getAssistant();
        if(assist instanceof SolidObjectGroup) {
            index = ((SolidObjectGroup) assist).getIndex();
        }
        List objectNodeList = new ArrayList<>();
        Document2 dataBinder = ci.getDataBinder();
        for(int i = 0; i < selectedObjects.length; i++) {
            ISolidObject[] shapeObjects;
            // For composite selections only the direct children are scanned for JalsaLio data.
            if(selectedObjects[i].isComposite()) {
                shapeObjects = selectedObjects[i].getObjects();
            }else {
                shapeObjects = new ISolidObject[] { selectedObjects[i] };
            }
            for(int j = 0; j < shapeObjects.length; j++) {
                SolidContentInterface cbox = shapeObjects[j].getDataByPointer();
                if(cbox != null && cbox instanceof JalsaLioData) {
                    JalsaLioData sa = (JalsaLioData) cbox;
                    RowSpanElement re = sa.getElement();
                    // Each node is created against the clip's data binder from the JalsaLio
                    // element.
                    ViewFilter tbox = (ViewFilter) sa.getOwner().getNodeFactory().createNode(dataBinder, re);
                    objectNodeList.add(tbox);
                }
            }
        }
        int size = objectNodeList.size();
        // Text nodes are set on the clip only when at least one JalsaLio node was found.
        if(size > 0) {
            Handler2[] texts = new Handler2[size];
            for(int i = 0; i < size; i++) {
                texts[i] = (Handler2) objectNodeList.get(i);
                if(index != -1 && texts[i] instanceof ObjectNode) {
                    ((ObjectNode) texts[i]).setRange(index, ci.getSourceSheetID());
                }
            }
            ci.setTextObjectNodes(texts);
        }

    }
}
