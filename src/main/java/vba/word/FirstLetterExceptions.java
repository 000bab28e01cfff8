/*
 * Collection view over list 0 of an ExceptionList. add and item record the chosen name in
 * firstLetterExceptionName before returning a new FirstLetterException that reads that name back,
 * so the name must be recorded first. getAllFirstLetterException copies the entries into a new
 * ArrayList on each call, and getCount asks the list directly.
 */
package vba.word;

import java.util.ArrayList;

import tools.wp.autocorrect.ExceptionList;
import vba.office.OfficeBaseImpl;

public class FirstLetterExceptions extends OfficeBaseImpl {	
	private String firstLetterExceptionName;
	private ExceptionList mExceptions ;
	private static final short clsid = 78;
	
	public FirstLetterExceptions(Application app, Object parent, ExceptionList mExceptions) {
		super(app, parent);	
		this.mExceptions =mExceptions;
	}

	//1.添加例外
	public FirstLetterException add(String Name){
		writeLog("FirstLetterExceptions::add(" + Name + ")");	
		// The name is added to list 0 and then recorded, so the returned object reports it as its
		// name.
		mExceptions.add(0, Name);
		setFirstLetterExceptionName(Name);
		return new FirstLetterException((Application)getApplication(), getParent(), this,mExceptions);
	}
	
	//2.使用FirstLetterExceptions对象中例外的个数
	public int getCount() {
		writeLog("FirstLetterExceptions::getCount");
		return mExceptions.getCount(0);
	}
	
	//3.返回索引或名称返回某个首字母的例外
	  public FirstLetterException item(Object Name)
	  {
		  writeLog("FirstLetterExceptions::item(" + Name + ")");
		    if(Name == null)
		        return null;
		    if(Name instanceof Number)
		    {
		        // Numeric lookups are 1-based: 0, negative numbers and values above getCount
		        // return null. With 3 entries, item(3) records the entry at position 2. A
		        // fractional Number is truncated by intValue.
		        if(((Number)Name).intValue() <= 0 || ((Number)Name).intValue() > getCount())
		            return null;
		        setFirstLetterExceptionName((String)getAllFirstLetterException().get(((Number)Name).intValue() - 1));
		    } else
		    {
		        // Types other than Number and String return null. A string lookup uses exact,
		        // case-sensitive equals and takes the first match; an unknown name returns null
		        // and leaves the recorded name unchanged.
		        if(!(Name instanceof String))
		            return null;
		        ArrayList arrNames = getAllFirstLetterException();
		        for(int i = 0; i < arrNames.size(); i++)
		        {
		            String exceptionName = (String)arrNames.get(i);
		            if(!((String)Name).equals(exceptionName))
		                continue;
		            setFirstLetterExceptionName(exceptionName);
		            return new FirstLetterException((Application)getApplication(), getParent(), this,mExceptions);
		        }  
		        return null;
		    }
		    return new FirstLetterException((Application)getApplication(), getParent(), this,mExceptions);
	}
    
    private void setFirstLetterExceptionName(String name){
        firstLetterExceptionName = name;
	}
	
	//4.得到存储的例子名称
	public String getFirstLetterExceptionName() {
		writeLog("FirstLetterExceptions::getFirstLetterExceptionName");
		return firstLetterExceptionName;
	}
	
	//5.得到所有的首字母例外名称
	public ArrayList getAllFirstLetterException(){
		writeLog("FirstLetterExceptions::getAllFirstLetterException");
		int count = getCount();
		ArrayList arrNames = new ArrayList();
		// Reads positions 0..count-1 of list 0, keeping the list's order.
		for (int i = 0; i < count; ++i) {
			arrNames.add(mExceptions.get(0, i));
		}	
		return arrNames;
	}	
}
