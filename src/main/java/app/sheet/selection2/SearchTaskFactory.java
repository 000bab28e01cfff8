/*
 * Creates a SearchTask for each query, bound to this book's sheet whose ID matches the given
 * position's sheet.
 */
package app.sheet.selection2;

import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.CellPosition;
import emo.interfaces.ss.ma.SearchQuery;
import emo.interfaces.ss.ma.SearchQueryFactory;

public class SearchTaskFactory implements SearchQueryFactory{
	private SpreadsheetView book;
	private WorksheetImpl settings;

	public SearchTaskFactory(final SpreadsheetView book, final WorksheetImpl settings) {
        this.book = book;
        this.settings = settings;
    }

	@Override
	public SearchQuery createQuery(final Object source, final CellPosition range, final Object context) {
        final SearchTask task = new SearchTask(this.book.getSheetById(range.getSheet().getID()));
        // Only the source, start cell and context are copied onto the task. Every other option
        // keeps the task's default until the caller sets it.
        task.setSource(source);
        task.setRow(range.getRow());
        task.setColumn(range.getColumn());
        task.setContext(context);
        return task;
    }
}
