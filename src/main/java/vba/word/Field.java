/*
 * Wraps one FieldEntry as a scripting-facing field object: reads and edits its code text, data,
 * lock state and result range, and moves to neighbouring fields. It works through the owning
 * Fields collection, whose FieldCollection (cast to FieldManager) supplies indexes, next entries
 * and removal. Most mutating calls go through the base class's invoke with an Impl method name and
 * parameter types. Reaching the document goes through getResult, so code, copy and cut depend on
 * the result range.
 */
package vba.word;

import app.bridge.FieldManager;
import tools.text.model.FieldEntry;
import tools.word.model.Host;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class Field extends OfficeBaseImpl
{
	private static final short clsid=69;
	/**
	 * Owning collection, shared with sibling Field objects; its scope type and collection drive
	 * delete, getIndex, getNext and getPrevious.
	 */
	private Fields fields;
	private FieldEntry mfield;
	public Field(Application application,Object parent,Fields fields,FieldEntry field) {
		super(application,parent);
		this.mfield=field;
		this.fields=fields;
	}
	public Range getCode() 
	{
		writeLog("Field::getCode");
		// The code host lies strictly inside the field's delimiters, e.g. start 10 and codeEnd 20
		// give a host from 11 to 19.
		long start=mfield.getStart()+1;
		long end=mfield.getCodeEnd()-1;
		Host h=getResult().getDocument().getMDocument().getModel().getRangeHost(start, end);
		h.setShowAll(true);
		return new Range(getApplication(),getParent(),h);
	}
	public void setCode(Range range) 
	{
		// The Impl method is named by string with its parameter types, so renaming setCodeImpl or
		// changing its signature means changing this call too.
		invoke(this, "setCodeImpl", new Class[]{Range.class}, new Object[]{range});
	}
	public void setCodeImpl(Range range) 
	{
		writeLog("Field::setCode("+range+")");
		mfield.setCodeText(range.getText());
	}
	public void copy() 
	{
		writeLog("Field::copy");
		getResult().getDocument().getRange(mfield.getStart(), mfield.getEnd()).copy();
	}
	public void cut() 
	{
		invoke(this, "cutImpl",(Class[])null,(Object[])null);
	}
	public void cutImpl() 
	{
		writeLog("Field::cut");
		Document document=getResult().getDocument();
		// The current selection is saved before cutting and reselected afterwards, so the caller's
		// selection survives the cut.
		Range r=document.getSelection().getRange();
		document.getRange(mfield.getStart(), mfield.getEnd()).cut();
		r.select();
	}
	public void setData(String data) 
	{
		invoke(this, "setDataImpl", new Class[]{String.class}, new Object[]{data});
	}
	/**
	 * Data is stored only when getType() reports 81, which after the getType mapping is true for
	 * entries whose internal type is 134, as created by Fields.add with type 81; any other field
	 * ignores the call.
	 */
	public void setDataImpl(String data) 
	{
		writeLog("Field::setData("+data+")");
		// 81: add-in field
		if(getType()==81) mfield.setData(data);
	}
	public String getData() 
	{
		writeLog("Field::getData");
		// Non-add-in fields report an empty string rather than null.
		if(getType()==81) return mfield.getData();
		else return "";
	}
	public void delete() 
	{
		invoke(this, "deleteImpl",(Class[])null,(Object[])null);
	}
	public void deleteImpl() 
	{
		writeLog("Field::delete");
		// As in cutImpl, the selection range is captured first and reselected after the entry is
		// removed from the collection.
		Range r=getResult().getDocument().getSelection().getRange();
		fields.getMFields().remove(mfield);
		r.select();
	}
	public void doClick() 
	{
		invoke(this, "doClickImpl",(Class[])null,(Object[])null);
	}
	public void doClickImpl() 
	{
		writeLog("Field::doClick");
	}
	public int getIndex() {
		writeLog("Field::getIndex");
		int Index = 0;
		// The cast requires the owning collection to be a FieldManager; getPrevious treats the
		// returned index as 1-based.
		Index = ((FieldManager)fields.getMFields()).indexOfField(mfield);		
		return Index;
	}
	public FieldEntry getMfield(){
		return mfield;
	}
	public InlineShape getInlineShape() {
		return (InlineShape)invoke(this, "getInlineShapeImpl",(Class[])null,(Object[])null);
	}
	public InlineShape getInlineShapeImpl() {
		writeLog("Field::getInlineShape");
		return null;
	}
	public Field getKind() {
			return null;
	}
	public LinkFormat getLinkFormat() {
		return (LinkFormat)invoke(this, "getLinkFormatImpl",(Class[])null,(Object[])null);
	}
	public LinkFormat getLinkFormatImpl() {
		writeLog("Field::getLinkFormat");
		return null;
	}
	//设置Field可编辑或锁定
	public void setLocked(boolean islocked) {
		writeLog("Field::setLocked("+islocked+")");
		mfield.setLocked(islocked);
	}
	//获取Field是否可编辑或锁定
	public boolean isLocked() {
		writeLog("Field::isLocked");
		return mfield.isLocked();
	}
	//下一个 Field 对象
	public Field getNext() {
		writeLog("Field::getNext");
		// A new wrapper is built for the following entry, sharing this field's parent and owning
		// collection; null when there is no next entry.
		FieldEntry f=((FieldManager)fields.getMFields()).getNextField(mfield);
		if(f!=null) return new Field((Application)getApplication(),getParent(),fields,f);
		return null;
	}
	public OLEFormat getOLEFormat() {
		return (OLEFormat) invoke(this, "getOLEFormatImpl",(Class[])null,(Object[])null);
	}
	public OLEFormat getOLEFormatImpl() {
		writeLog("Field::getOLEFormat");
		return null;
	}
	//获取上一个 Field 对象
	public Field getPrevious() {
		writeLog("Field::getPrevious");
		FieldEntry previousField=null;
		// The pool of candidate fields depends on the collection's scope: the whole document
		// content for type 0, otherwise the parent range's span.
		int type=fields.getType();
		Object parent=getParent();
		FieldEntry[] fieldpool=null;
		// 0: the fields belong to a whole document
		if(type==0){
			Document document=(Document)parent;
			fieldpool=fields.getMFields().getFieldsInRange(0, document.getContent().getEnd());
		}else{
			Range range=(Range)parent;
			fieldpool=fields.getMFields().getFieldsInRange(range.getStart(), range.getEnd());
		}
		int cur=getIndex();
		// The index is 1-based, so the first field has no predecessor; for index 3 the previous
		// field is fieldpool[1].
		if(cur==1) return null;
		previousField=fieldpool[cur-2];
		if(previousField!=null) return new Field((Application)getApplication(),getParent(),fields,previousField);
		return null;
	}
	//获取域结果信息区域
	public Range getResult() {
		writeLog("Field::getResult");
		// The result range is tied back to this field through the fourth constructor argument.
		return new Range(getApplication(), getParent(), mfield.getResultHost(),this);
	}
	public void select() {
	   invoke(this, "selectImpl",(Class[])null,(Object[])null);
	}
	public void selectImpl() {
		writeLog("Field::select");
		mfield.select();
	}
	public void setShowCodes(boolean showcodes){
		invoke(this, "setShowCodesImpl",new Class[]{boolean.class}, new Object[]{showcodes});
	}
	public void setShowCodesImpl(boolean showcodes){
		writeLog("Field::setShowCodes("+showcodes+")");
	}
	public boolean getShowCodes(){
		writeLog("Field::getShowCodes");
		return false;
	}
	public int getType() {
		writeLog("Field::getType");
		// Internal codes without a case are returned unchanged; for example internal 55 becomes
		// 33, the inverse of Fields.add, which stores type 33 as code 55.
		int type=mfield.getType();
		// maps the internal field code to the Word field type number
		switch(type){
			case 55: type=33;break;
			case 56: type=24;break;
			case 57: type=65;break;
			case 58: type=66;break;
			case 59: type=12;break;
			case 64: type=79;break;
			case 70: type=72;break;
			case 71: type=37;break;
			case 73: type=3;break;
			case 74: type=10;break;
			case 75: type=21;break;
			case 76: type=31;break;
			case 77: type=25;break;
			case 78: type=23;break;
			case 79: type=22;break;
			case 80: type=32;break;
			case 81: type=8;break;
			case 86: type=13;break;
			case 87: type=4;break;
			case 88: type=17;break;
			case 89: type=19;break;
			case 90: type=85;break;
			case 91: type=29;break;
			case 93: type=69;break;
			case 94: type=14;break;
			case 95: type=18;break;
			case 96: type=20;break;
			case 97: type=28;break;
			case 98: type=26;break;
			case 99: type=27;break;
			case 100: type=16;break;
			case 101: type=30;break;
			case 102: type=15;break;
			case 109: type=62;break;
			case 110: type=61;break;
			case 111: type=60;break;
			case 117: type=59;break;
			case 134: type=81;break;
			default: break;
		}
		return type;
	} 
	//断开链接
	public void unlink() {
		writeLog("Field::unlink");
		mfield.unlink();
	}
	public boolean update() {
		return (Boolean)invoke(this, "updateImpl",(Class[])null,(Object[])null);
	}
	public boolean updateImpl() {
		writeLog("Field::update");
		// Only the field's own protected span is checked; a protected span stops the update with a
		// MacroRunException before the entry is touched.
		if(WPUtil.isProtected(WPUtil.getDocument(getParent()), mfield.getProtectedStart(), mfield.getProtectedEnd()))
		{
			throw new MacroRunException("该文档处于保护状态，请先取消文档保护");
		}
		return mfield.update();
	}
	public void updateSource() {
		invoke(this, "updateSourceImpl",(Class[])null,(Object[])null);
	}
	public void updateSourceImpl() {
		writeLog("Field::updateSource");
	}
}
