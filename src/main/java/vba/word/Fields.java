/*
 * Exposes a FieldCollection as a scripting collection of fields, scoped either to a whole document
 * or to a range depending on the parent passed in. Field objects created here all share this
 * instance, which they later use for indexes, neighbours and removal. add translates a requested
 * field type into an internal code plus a field code string and inserts it over the given range.
 * In range scope, count, item, locking and unlink act on the collection's current selection span
 * rather than on the parent range. Update-type calls go through the base class's invoke by method
 * name.
 */
package vba.word;

import app.bridge.FieldManager;
import app.text.attrs.FontAttributes;
import tools.text.model.FieldCollection;
import tools.text.model.FieldEntry;
import tools.word.model.Host;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class Fields extends OfficeBaseImpl
{
	private static final short clsid=70;
	/**
	 * Underlying field store; Field casts it to FieldManager for index and neighbour lookups, so
	 * it must be one for those calls.
	 */
	private FieldCollection mFields;
	private int type;
	/**
	 * Last value passed to setLocked, 0 until set; getLocked returns it without reading the
	 * fields' real lock state.
	 */
	private int islock;
	public Fields(Application application,Object parent,FieldCollection fields) {
		super(application,parent);
		this.mFields=fields;
		// 0: fields of a whole document, 1: fields of a range
		this.type=parent instanceof vba.word.Document?0:1;
	}
	protected int getType(){
		return type;
	}	
	/**
	 * Both overloads dispatch to the same addImpl signature; with the second one, the int and
	 * boolean are boxed into the Object parameters.
	 */
	public Field add(vba.word.Range range,Object type,Object text,
		Object preserveformatting) {
		return (Field)invoke(this, "addImpl", 
		new Class[]{vba.word.Range.class,Object.class,Object.class,Object.class}, new Object[]{range,type,text,preserveformatting});
	}
	public Field add(vba.word.Range range,int type,String text,
		boolean preserveformatting) {
		return (Field)invoke(this, "addImpl", 
		new Class[]{vba.word.Range.class,Object.class,Object.class,Object.class}, new Object[]{range,type,text,preserveformatting});
	}
	public Field addImpl(vba.word.Range range,Object type,Object text,
	Object preserveformatting) {
		writeLog("Fields::add("+range+","+type+","+text+","+preserveformatting+")");
		// Non-string text, including null, becomes an empty string, so the code strings below
		// never hold "null".
		String src = null;
		if (text instanceof String)
			src = (String) text;
		if (src == null)
			src = "";
		
		// requested Word field type, -1 when none is given
		int fieldType = type instanceof Number ? ((Number) type).intValue() : -1;
		// A type that is not a Number becomes -1; any value without a case falls to the final
		// return and yields null with nothing added.
		switch(fieldType){
			case -1:
				{
					int code=126;
					// With no type given, only text starting with "TC" creates a field; other text
					// leaves the switch and add returns null.
					if(src.startsWith("TC")){
						// All double quotes and "TC" markers are stripped and the text is cut at "
						// /f"; e.g. TC "Intro" /f C becomes " Intro", stored as CUSTOM " Intro "\*
						// MERGEFORMAT under code 126.
						String entry=src.replaceAll("\"", "").replaceAll("TC", "");
						int indexOf=entry.indexOf(" /f");
						if(indexOf>=0) entry=entry.substring(0, indexOf);
						FieldEntry f20=mFields.addField(range.getStart(), range.getEnd(),code,"CUSTOM \""+entry+" \"\\* MERGEFORMAT");
						// The result is styled with the named style "标题 9", then bit 1 is ORed
						// into its font style so the other style bits are kept.
						f20.getResultHost().setTextStyle("标题 9");
						FontAttributes fta=f20.getResultHost().getBorderAttrs();
						fta.setFontStyleInt(fta.getFontStyleInt() | 1);
						f20.getResultHost().applyBorderAttrs(fta, false);
						return new Field((Application)getApplication(),getParent(),this,f20);
					}
					// Reached only when the text does not start with "TC"; the break leads to the
					// null return below.
					break;
				}
			case 3:
				{
					// Each typed case stores the internal code that Field.getType maps back to the
					// requested type, here 73 to 3, and appends the text directly after the
					// keyword, so the caller's text must bring its own leading separator.
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),73,"REF"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 4:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),87,"XE"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 8:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),81,"INDEX"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 10:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),74,"STYLEREF"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 12:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),59,"SEQ"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 13:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),86,"TOC"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 14:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),94,"INFO"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 15:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),102,"TITLE"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 16:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),100,"SUBJECT"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 17:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),88,"AUTHOR"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 18:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),95,"KEYWORD"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 19:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),89,"COMMENTS"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 20:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),96,"LASTSAVEBY"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 21:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),75,"CREATEDATE"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 22:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),79,"SAVEDATE"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 23:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),78,"PRINTDATE"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 24:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),56,"REVISIONNUM"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 25:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),77,"EDITTIME"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 26:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),98,"NUMPAGES"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 27:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),99,"NUMWORDS"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 28:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),97,"NUMCHARS"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 29:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),91,"FILENAME"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 30:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),101,"TEMPLATE"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 31:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),76,"DATE"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 32:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),80,"TIME"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 33:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),55,"PAGE"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 37:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),71,"PAGEREF"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 59:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),117,"MERGEFIELD"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 60:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),111,"USERNAME"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 61:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),110,"USERINITIALS"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 62:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),109,"USERADDRESS"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 65:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),57,"SECTION"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 66:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),58,"SECTIONPAGES"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 69:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),93,"FILESIZE"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 72:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),70,"NOTEREF"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 79:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),64,"AUTOTEXT"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 81:
				{
					// The add-in case uses code 134 and an "Addin " prefix with no MERGEFORMAT
					// switch; Field.setData and getData work only on fields made this way.
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),134,"Addin "+src);
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			case 85:
				{
					FieldEntry f=mFields.addField(range.getStart(), range.getEnd(),90,"DOCPROPERTY"+src+"\\* MERGEFORMAT");
					return new Field((Application)getApplication(),getParent(),this,f);
				}
			default:
				break;
		}
		return null;
	}
	public int getCount() 
	{
		writeLog("Fields::getCount");
		// Document scope counts the whole collection; range scope counts only fields inside the
		// collection's current selection span, which may differ from the parent range.
		if(type==0) return mFields.getCount();
		else{
			Host range=mFields.getSelection();
			FieldEntry[] field=mFields.getFieldsInRange(range.getStart(), range.getEnd());
			return field.length;
		}
	}
	public Field item(int index) 
	{
		writeLog("Fields::item("+index+")");
		FieldEntry field=null;
		// Index semantics are those of getField and findFieldInRange; a missing entry yields null
		// rather than an exception.
		if(type==0){
			field=mFields.getField(index);
			if(field==null) return null;
			else return new Field((Application)getApplication(),getParent(),this,field);
		}else{
			Host range=mFields.getSelection();
			field=((FieldManager)mFields).findFieldInRange(range.getStart(), range.getEnd(), index);
			if(field==null) return null;
			else return new Field((Application)getApplication(),getParent(),this,field);
		}
	}
	public void setLocked(int islocked) 
	{
		writeLog("Fields::setLocked("+islocked+")");
		Host range=mFields.getSelection();
		// Only -1 locks and 0 unlocks fields in the selection span; any other value changes no
		// field but is still recorded in islock.
		if(islocked == -1){
			mFields.setLockedInRange(range.getStart(), range.getEnd(), true);
		}else if(islocked == 0){
			mFields.setLockedInRange(range.getStart(), range.getEnd(), false);
		}
		islock = islocked;
	}
	public int getLocked()
	{
		writeLog("Fields::getLocked");
		return islock;
	}
	public void toggleShowCodes() 
	{
		invoke(this, "toggleShowCodesImpl",(Class[])null,(Object[])null);
	}
	public void toggleShowCodesImpl() 
	{
		writeLog("Fields::toggleShowCodes");
	}
	public void unlink() 
	{
		writeLog("Fields::unlink");
		// Unlinking is limited to the collection's current selection span in both scopes.
		Host h=mFields.getSelection();
		mFields.unlinkRange(h.getStart(), h.getEnd());
	}
	public int update() 
	{
		return (Integer)invoke(this, "updateImpl",(Class[])null,(Object[])null);
	}
	public int updateImpl() 
	{
		writeLog("Fields::update");
		// The -1 bounds ask for a protection check not tied to one field's span; a protected
		// document raises a MacroRunException.
		if(WPUtil.isProtected(WPUtil.getDocument(getParent()), -1L, -1L))
		{
			throw new MacroRunException("该文档处于保护状态，请先取消文档保护");
		}
		// The result is the collection's field count plus one; no field is updated here.
		return mFields.getFieldCount()+1;
	}
	public void updateSource() 
	{
		invoke(this, "updateSourceImpl",(Class[])null,(Object[])null);
	}
	public void updateSourceImpl() 
	{
		writeLog("Fields::updateSource");
	}
	/**
	 * Field relies on this accessor to remove itself and to find its index and neighbours in the
	 * shared collection.
	 */
	public FieldCollection getMFields(){
		writeLog("Fields::getMFields");
		return mFields;
	}
}
