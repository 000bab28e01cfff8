package g.a4.n.event;

import app.sheet.view.SheetView;
import emo.doors.CellRange;
import emo.system.AppContext2;
import emo.system.DocumentFrame;

/**
 * Visibility, spans, widths, captions, lock and dirty state of a sheet view.
 */
public interface SheetViewState {

	public abstract void setVisible(boolean visible);

	public abstract boolean isVisible();

	public abstract void setSpans(int[][] spans);

	public abstract void setEditable(boolean editable);

	public abstract int[][] getSpans();

	public abstract void setWidths(int[] widths);

	public abstract int[] getWidths();

	public abstract String[] getNames();

	public abstract String[] getLabels();

	public abstract String[] getTitles();

	public abstract String[] getHeaders(AppContext2 app);

	/**
	 * The flag tells whether current selections survive the refresh.
	 */
	public abstract void refresh(SheetView view, boolean keepSelections);

	/**
	 * The same refresh for the sheet view of a document window (the sort options dialog passes the
	 * active frame when the sort direction changed).
	 */
	public abstract void refresh(DocumentFrame frame, boolean keepSelections);

	public abstract boolean isDirty();

	public abstract boolean isLocked();

	public abstract void setLocked(boolean islocked);

	public abstract CellRange getBounds();
}
