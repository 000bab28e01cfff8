package vba.excel;

import vba.office.OfficeBaseImpl;

/**
 * A table built from data that an external query returns.
 */
public class QueryTable extends OfficeBaseImpl {

	public QueryTable(Object application, Object parent) {
		super(application, parent);
	}
}
