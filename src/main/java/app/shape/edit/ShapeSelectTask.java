/*
 * Undoable command that, on redo, selects a shape again and can also restore a text selection
 * inside it; undo adds nothing beyond the base command.
 */
package app.shape.edit;
import app.jalsalio.JalsaLioData;
import sheet.edit.Command;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

public class ShapeSelectTask extends Command {

    private ISolidObject object;
    private ShapeView view;
    private boolean select;
    private long startValue;
    private long endValue;

    public ShapeSelectTask(ISolidObject now, ShapeView view, boolean select, long startValue, long endValue) {
        this.object = now;
        this.view = view;
        this.select = select;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        // With select false, redo only runs the base command's redo.
        if (select) {
            IShapeMediator map = view.getMediator();
            // Both values must be non-negative to restore a text range: the object is selected,
            // its editor view starts editing it, and the caret goes to startValue extended to
            // endValue. A negative value selects the object alone.
            if (startValue >= 0 && endValue >= 0) {
                // Text selection assumes the object's data is JalsaLioData; the caret goes to
                // startValue and is extended to endValue.
                JalsaLioData data = (JalsaLioData) object.getDataByPointer();
                map.select(object, true, false);
                map.getView(data.activeEditor()).beginEdit(object);
                data.activeEditor().getCaret().setPosition(startValue);
                data.activeEditor().getCaret().extendTo(endValue, true);

            } else {
                map.select(object, true, false);
            }
        }
        return true;
    }

    /**
     * Returns false only when the base undo fails.
     */
    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        return true;
    }


}
