package vba.excel;

import app.sheet.selection2.SearchTaskFactory;

import vba.office.OfficeBaseImpl;

/**
 * The query tables of a worksheet, as Worksheet.getQueryTables hands them out: the sheet's query
 * table factory.
 */
public class QueryTables extends OfficeBaseImpl {

	private SearchTaskFactory mQueryTables;

	public QueryTables(Object application, Object parent, SearchTaskFactory queryTables) {
		super(application, parent);
		mQueryTables = queryTables;
	}
}
