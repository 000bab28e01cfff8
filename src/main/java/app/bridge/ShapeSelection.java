/*
 * Selection view over one shape. It exposes the shape's current text run when the shape holds
 * JalsaLioData, and it selects ranges in the editor.
 */
package app.bridge;

import app.api.view.SelectableView;
import app.jalsalio.JalsaLioData;
import app.doc.model.TextRun;
import app.doc.util.TextEditor;
import emo.interfaces.graphics.ISolidObject;

public class ShapeSelection extends RangeViewBase implements SelectableView{
    private ISolidObject shape;

    public ShapeSelection(TextEditor document, int index, ISolidObject shape){
        super(document, index);
        this.shape = shape;
    }

    @Override
    public TextRun[] getRanges(){
        // Any other data behind the shape yields null rather than an empty array.
        if(this.shape.getDataByPointer() instanceof JalsaLioData){
            JalsaLioData data = (JalsaLioData)this.shape.getDataByPointer();
            return new TextRun[]{data.getCurrentRun()};
        }else{
            return null;
        }
    }

    @Override
    public void selectRange(int start, int length){
        // clampRange returns the start and length to use, and the editor selection spans from that
        // start to the start plus the length.
        long[] range = this.clampRange(start, length);
        long from = range[0];
        long count = range[1];
        this.document.select(from, from + count);
    }
}
