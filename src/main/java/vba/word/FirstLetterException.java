/*
 * Represents one first-letter autocorrect exception in list 0 of an ExceptionList. Its name is not
 * stored per instance: getName reads whichever name the owning FirstLetterExceptions recorded
 * last, so a later add or item call changes what this object reports, deletes and indexes.
 */
package vba.word;

import java.util.ArrayList;

import tools.wp.autocorrect.ExceptionList;
import vba.office.OfficeBaseImpl;

public class FirstLetterException extends OfficeBaseImpl {
	private FirstLetterExceptions firstLetterExceptions;
	private ExceptionList mExceptions ;
	private static final short clsid = 77;
	
	public FirstLetterException(Application app, Object parent, FirstLetterExceptions firstLetterExceptions, ExceptionList mExceptions){
		super(app, parent);
		this.firstLetterExceptions = firstLetterExceptions;
		this.mExceptions = mExceptions;
	}

	//1.删除例外
	public void delete() {
		writeLog("FirstLetterException::delete");
		// Removes the entry from list 0 by the name currently recorded in the collection.
		mExceptions.remove(0, getName());
	}	

	//2.得到例外索引号
	public int getIndex() {
		writeLog("FirstLetterException::getIndex");
		// The index is the 1-based position of the name in a fresh copy of the list, or 0 when the
		// name is absent. For names [a, b, c], the name "b" gives 2.
		ArrayList arrNames = firstLetterExceptions.getAllFirstLetterException();
		for (int i = 0; i < arrNames.size(); i++) {
			String temp = (String) arrNames.get(i);
			if (getName().equals(temp)) {
				return (i + 1);
			}
		}
		return 0;
	}

	//3.得到例外名称
	public String getName() {
		writeLog("FirstLetterException::getName");
		return firstLetterExceptions.getFirstLetterExceptionName();
	}
}
