/*
 * Presents one table cell as a single-run segment. The run is either the one passed in, or the run
 * at a fixed position among the runs that cover the owning section's run. Layer styling is not
 * supported: setLayer does nothing and getLayer returns null.
 */
package app.bridge;

import app.doc.util.TextEditor;
import app.style2.TextEditUtil;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.api.text.ChartStyleLayout;
import tools.script.model.SegmentHolder;

public class CellRange extends LayerNode implements SegmentHolder {
    private int index;
    private TextRun cellInfo;

    /**
     * Index-based form: the cell run is looked up again on every getSegments call rather than
     * stored.
     */
    public CellRange(TextEditor doc, int type, int index, TableSection owner) {
        super(doc, type, index, owner);
        this.index = index;
    }

    /**
     * Passes -1 as the index; with a non-null cellinfo, getSegments returns that run directly and
     * never looks anything up.
     */
    public CellRange(TextEditor doc, int type, TextRun cellinfo, TableSection owner) {
        super(doc, type, -1, owner);
        this.index = -1;
        this.cellInfo = cellinfo;
    }

    @Override
    public TextRun[] getSegments() {
        TextRun[] res;
        if (cellInfo == null) {
            DocumentModel mod = document.getDocument();
            TextRun cell = owner.getRun();
            long pos = cell.getStart(mod);
            // Collects the runs from the owner run's start for its length (end minus start). For
            // example, start 100 and end 140 give length 40, and entry index of the result is the
            // cell.
            TextRun[] cells = TextEditUtil.getRunsInRange(mod, pos, cell.getEnd(mod) - pos);
            res = new TextRun[] {cells[index]};
        } else {
            res = new TextRun[] {cellInfo};
        }
        return res;
    }

    @Override
    public void setLayer(ChartStyleLayout layer) {}

    @Override
    public ChartStyleLayout getLayer() { return null; }
}
