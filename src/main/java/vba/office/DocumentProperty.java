/*
 * Wraps one builtin or custom property of a spreadsheet or word-processor document for macro code.
 * Both constructors resolve the underlying Document2 (binder) from the parent of the owning
 * DocumentProperties, and binder stays null for any other application, so most operations then
 * return early or give defaults. Each public setter, delete and toString pass the name and
 * parameter types of their Impl counterpart to invoke, so renaming an Impl method or changing its
 * parameters must be mirrored there. Behavior splits on docPros.getType(): 0 addresses builtin
 * properties by numeric index, anything else addresses custom properties by name through
 * DocumentPropertyUtils.
 */
package vba.office;

import emo.doors.Document2;

import java.io.File;

import app.office.props.custom.CustomPropertyTypes;
import app.settings.DocumentPropertyUtils;
import vba.excel.Application;
import vba.excel.Workbook;

public class DocumentProperty extends OfficeBaseImpl
{
    private static final short clsid = 10022;

    /**
     * Position of a builtin property; set only by the index constructor, so it stays 0 for
     * properties created by name.
     */
    private int index;

    /**
     * Key of a custom property; null for properties created by index until setNameImpl assigns it.
     */
    private String propertyName;

    private DocumentProperties docPros;

    /**
     * Resolved document that every read and write goes through; null unless the application is the
     * spreadsheet or word Application.
     */
    private Document2 binder = null;
    
    public DocumentProperty(Object parent, Object app, DocumentProperties docPros, int index)
    {
        super(parent, app);
        this.index = index;
        this.docPros = docPros;
        // The parent of docPros must be a Workbook here, or a vba.word.Document in the next
        // branch, otherwise the cast throws ClassCastException.
        if (getApplication() instanceof Application)
            binder = (Document2)((Workbook)this.docPros.getParent()).getMWorkbook();
        else if (getApplication() instanceof vba.word.Application)
        {
            binder = ((vba.word.Document)this.docPros.getParent()).getMWorkbook();
        }
    }
    
    public DocumentProperty(Object parent, Object app, DocumentProperties docPros, String propertyName)
    {
        super(parent, app);
        this.docPros = docPros;
        this.propertyName = propertyName;
        if (getApplication() instanceof Application)
            binder = (Document2)((Workbook)this.docPros.getParent()).getMWorkbook();
        else if (getApplication() instanceof vba.word.Application)
        {
            binder = ((vba.word.Document)this.docPros.getParent()).getMWorkbook();
        }
    }
    
    protected int getIndex()
    {
        return index;
    }

    public void delete()
    {
        invoke(this, "deleteImpl", null, null);
    }

    /**
     * Removes the custom entry keyed by propertyName; a property built by index has a null name
     * here, and the builtin/custom type is not checked.
     */
    public void deleteImpl()
    {
        writeLog("DocumentProperty::delete");
        if(binder == null)
            return;
        DocumentPropertyUtils.removeCustomProperty(binder, propertyName);
    }

    public void setLinkSource(String value)
    {
        invoke(this, "setLinkSourceImpl", new Class[] { String.class }, new Object[] { value });
    }

    public void setLinkSourceImpl(String value)
    {
        writeLog("DocumentProperty::setLinkSource(" + value + ")");
    }
    
    /**
     * Link getters and setters only log; getters run directly rather than through invoke.
     */
    public String getLinkSource()
    {
        writeLog("DocumentProperty::getLinkSource");
        return null;
    }

    public void setLinkToContent(boolean value)
    {
        invoke(this, "setLinkToContentImpl", new Class[] { boolean.class }, new Object[] { value });
    }

    public void setLinkToContentImpl(boolean value)
    {
        writeLog("DocumentProperty::setLinkToContent(" + value + ")");
    }
    
    public boolean isLinkToContent()
    {
        writeLog("DocumentProperty::isLinkToContent");
        return false;
    }

    public void setName(String propertyName)
    {
        invoke(this, "setNameImpl", new Class[] { String.class }, new Object[] { propertyName });
    }

    /**
     * Builtin names go only into builtinMap and only for index above 30 with a trimmed length
     * other than 1, e.g. index 31 with "Owner" is stored untrimmed, while "A" or index 5 are
     * ignored.
     */
    public void setNameImpl(String propertyName)
    {
        writeLog("DocumentProperty::setName(" + propertyName + ")");
        if(docPros.getType() == 0)
        {
			if (index > 30 && propertyName != null && propertyName.trim().length() != 1) 
	        	docPros.builtinMap.put(index, propertyName);
		}
        else{
        	if(binder != null){
        		// Renaming is done as remove plus re-add: the existing entry's element 0 (type
        		// name) and element 2 (value) are carried over, with null in the third argument.
        		String[] strs = DocumentPropertyUtils.getCustomProperty(binder, this.propertyName);
        		if(strs != null){
        			DocumentPropertyUtils.removeCustomProperty(binder, this.propertyName);
        			DocumentPropertyUtils.setCustomProperty(binder, propertyName, null, strs[0], strs[2]);
        		}else{
        			// With no existing entry under the old name, a new entry is created with an
        			// empty type name and a null value.
        			DocumentPropertyUtils.setCustomProperty(binder, propertyName, null, "", null);
        		}
        	}
        	// Updated even when binder is null, so later lookups use the new key.
        	this.propertyName = propertyName;
        }
    }
    
    public String getName()
    {
        writeLog("DocumentProperty::getName");
        if(docPros.getType() == 0)
		{
        	// Returns null when builtinMap holds nothing for this index.
        	Object obj = docPros.builtinMap.get(index);
        	return obj != null ? obj.toString() : null;
        }
        else
        	return propertyName;
    }

    public void setType(int type)
    {
        invoke(this, "setTypeImpl", new Class[] { int.class }, new Object[] { type });
    }

    public void setTypeImpl(int type)
    {
        writeLog("DocumentProperty::setType(" + type + ")");
    }
    
    /**
     * Translates a custom property's stored type name into a numeric code by its position in
     * CustomPropertyTypes.typeNames, e.g. a match on typeNames[1] gives 3 and typeNames[3] gives
     * 2; builtin properties, a null binder, a missing entry or an unknown name all give 4.
     */
    public int getType()
    {
        writeLog("DocumentProperty::getType");
        if(docPros.getType() == 0)
        	return 4;
        if(binder == null)
			return 4;
        String[] strs = DocumentPropertyUtils.getCustomProperty(binder, propertyName);
        int ret = 4;
        if(strs != null && strs.length > 0){
        	if(CustomPropertyTypes.typeNames[0].equals(strs[0]))
        		ret = 4;
        	else if(CustomPropertyTypes.typeNames[1].equals(strs[0]))
        		ret = 3;
        	else if(CustomPropertyTypes.typeNames[2].equals(strs[0]))
        		ret = 1;
        	else if(CustomPropertyTypes.typeNames[3].equals(strs[0]))
        		ret = 2;
        }
        return ret;
    }

    public void setValue(Object value)
    {
        invoke(this, "setValueImpl", new Class[] { Object.class }, new Object[] { value });
    }

    /**
     * A null value is ignored; for builtin properties only indexes 1–5, 8, 20 and 21 are written
     * and others are silently dropped.
     */
    public void setValueImpl(Object value)
    {
        writeLog("DocumentProperty::setValue(" + value + ")");
        if (value == null)
            return;
        
        if(docPros.getType() == 0)
        {
            // Shadows the field with the same value.
            int index = getIndex();
            if(binder == null)
                return;
            switch (index)
            {
                case 1:
                	// Non-String values on these indexes throw ClassCastException from the cast.
                	DocumentPropertyUtils.setTitle(binder, (String) value);
                    break;
                case 2:
                	DocumentPropertyUtils.setSubject(binder, (String) value);
                    break;
                case 3:
                	DocumentPropertyUtils.setAuthor(binder, (String) value);
                    break;
                case 4:
                	DocumentPropertyUtils.setKeywords(binder, (String) value);
                    break;
                case 5:
                	DocumentPropertyUtils.setComments(binder, (String) value);
                    break;
                case 8:
                	// Revision is only written for Integer values; any other type is skipped
                	// without error.
                	if(value instanceof Integer)
                		DocumentPropertyUtils.setRevision(binder, (Integer)value);
                    break;
                case 20:
                	DocumentPropertyUtils.setManager(binder, (String) value);
                    break;
                case 21:
                	DocumentPropertyUtils.setCompany(binder, (String) value);
                    break;
            }
        }else{
        	if(binder == null)
                return;
            // Only an existing custom entry is updated, keeping its elements 1 and 0 and storing
            // the value as text, e.g. Integer 42 becomes "42"; an unknown name is not created.
            String[] strs = DocumentPropertyUtils.getCustomProperty(binder, propertyName);
            if(strs != null){
            	DocumentPropertyUtils.setCustomProperty(binder, propertyName, strs[1], strs[0], String.valueOf(value));
            }
        }
    }

    /**
     * For builtin properties the index selects a getter, a fixed value, a statistic or a
     * MacroRunException; indexes outside 1–30 fall through to null. Custom properties return their
     * stored text.
     */
    public Object getValue()
    {
        writeLog("DocumentProperty::getValue");
        if(docPros.getType() == 0)
        {
            if(binder == null)
                return null;
            int index = getIndex();
            // doc is set only under the word Application, so statistic indexes 14–16, 23, 24 and
            // 30 return 0 for spreadsheets.
            vba.word.Document doc = null;
            if (getApplication() instanceof vba.word.Application)
            	doc = (vba.word.Document)getParent();
            switch (index)
            {
                case 1:
                    return DocumentPropertyUtils.getTitle(binder);
                case 2:
                	return DocumentPropertyUtils.getSubject(binder);
                case 3:
                	return DocumentPropertyUtils.getAuthor(binder);
                case 4:
                	return DocumentPropertyUtils.getKeywords(binder);
                case 5:
                	return DocumentPropertyUtils.getComments(binder);
                case 6:
                	throw new MacroRunException("Not yet implemented");
                case 7:
                	return DocumentPropertyUtils.getLastAuthor(binder);
                case 8:
                	return DocumentPropertyUtils.getRevision(binder);
                case 9:
                	// Index 9 reports the application's own name rather than anything read from
                	// the document.
                	return ((AbstractApplication)getApplication()).getName();
                case 10:
                	return DocumentPropertyUtils.getPrintTime(binder);
                case 11:
                	return DocumentPropertyUtils.getCreated(binder);
                case 12:
                	return "";
                case 13:
                	return DocumentPropertyUtils.getEditTime(binder);
                case 14:
                	if(doc != null)
                		return doc.getMDocument().getLayout().getPageCount();
                	else
                		return 0;
                case 15:
                		if(doc != null)
                			return doc.getContent().getMRange().getStatistics(true).getWordCount();
                		else
                			return 0;
                case 16:
                	if(doc != null)
                		return doc.getContent().getMRange().getStatistics(true).getSpacedCharCount(false);
                	else
                		return 0;
                case 17:
                	throw new MacroRunException("Not yet implemented");
                case 18:
                	throw new MacroRunException("Not yet implemented");
                case 19:
                	throw new MacroRunException("Not yet implemented");
                case 20:
                	return DocumentPropertyUtils.getManager(binder);
                case 21:
                	return DocumentPropertyUtils.getCompany(binder);
                case 22:
                	// File length in bytes of the document's path; File.length gives 0 when the
                	// file does not exist.
                	return new File(binder.getFilePath()).length();
                case 23:
                	if(doc != null)
                		return doc.getContent().getMRange().getStatistics(true).getLineCount();
                	else
                		return 0;
                case 24:
                	if(doc != null)
                		return doc.getContent().getMRange().getStatistics(true).getParagraphCount();
                	else
                		return 0;
                case 25:
                	throw new MacroRunException("Not yet implemented");
                case 26:
                	throw new MacroRunException("Not yet implemented");
                case 27:
                	throw new MacroRunException("Not yet implemented");
                case 28:
                	throw new MacroRunException("Not yet implemented");
                case 29:
                	throw new MacroRunException("Not yet implemented");
                case 30:
                	if(doc != null)
                		return doc.getContent().getMRange().getStatistics(true).getSpacedCharCount(true);
                	else
                		return 0;
            }
        }else{
			if(binder == null)
			    return null;
			String[] strs = DocumentPropertyUtils.getCustomProperty(binder, propertyName);
			if(strs != null){
				// Element 2 is the value as text, whatever type the entry declares.
				return strs[2];
			}
        }
        return null;
    }

    @Override
    public String toString()
    {
        return (String) invoke(this, "toStringImpl", null, null);
    }
    
    /**
     * Builtin properties render as "index : name", e.g. "31 : Owner" or "3 : null" when unnamed;
     * custom ones as "name : value", which calls getValue and so reads the binder.
     */
    public String toStringImpl()
    {
        writeLog("DocumentProperty::toString");
        if(docPros.getType() == 0)
        return String.valueOf(index) + " : " + getName();
        else
        return propertyName + " : " + getValue();
    }
}
