package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * The data source that a mail merge takes its records from.
 */
public class MailMergeDataSource extends OfficeBaseImpl {

	public MailMergeDataSource(Object application, Object parent) {
		super(application, parent);
	}
}
