/*
 * Wraps one index table model and passes most property reads and writes straight to it with a log
 * line; only delete and update go through invoke to their Impl methods. getRange wraps the model's
 * range. deleteImpl clears that range, and updateImpl checks it against document protection before
 * calling the model's update.
 */
package vba.word;

import tools.wp.model.HheaTable;
import tools.word.model.Host;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class Index extends OfficeBaseImpl {
	private static final short clsid = 104;
	private HheaTable mIndex;
	public Index(Application application,Object parent,HheaTable mIndex) {
		super(application,parent);
		this.mIndex = mIndex;
	}
	public void setAccentedLetters(boolean flag){
		// Goes to the model directly without invoke, as the other property accessors in this class
		// do.
		writeLog("Index::setAccentedLetters(" + flag + ")");
		mIndex.setAccentedLetters(flag);
	}
	public boolean isAccentedLetters(){
		writeLog("Index::isAccentedLetters");
		return mIndex.isAccentedLetters();
	}
	public void delete() {
		invoke(this,"deleteImpl",null,null);
	}
	public void deleteImpl() {
		writeLog("Index::delete");
		// Clears the text under the index through the model range of a new Range wrapper.
		getRange().getMRange().clearRange();
	}
	public int getFilter(){
		writeLog("Index::getFilter");
		return mIndex.getFilter();
	}
	public void setFilter(int flag){
		writeLog("Index::setFilter(" + flag + ")");
		mIndex.setFilter(flag);
	}
	public int getHeadingSeparator(){
		writeLog("Index::getHeadingSeparator");
		return mIndex.getHeadingSeparator();
	}
	public void setHeadingSeparator(int flag){
		writeLog("Index::setHeadingSeparator(" + flag + ")");
		mIndex.setHeadingSeparator(flag);
	}
	//属性
	public int getIndexLanguage(){
		writeLog("Index::getIndexLanguage");
		return 0;
	}
	public void setIndexLanguage(int flag){
		writeLog("Index::setIndexLanguage(" + flag + ")");
	}
	
	//属性
	public int getNumberOfColumns(){
		writeLog("Index::getNumberOfColumns");
		// Integer.valueOf converts the model's value and the result is unboxed. The setter below
		// passes the count as decimal text, so 3 is passed as "3".
		return Integer.valueOf(mIndex.getNumberOfColumns());
	}
	public void setNumberOfColumns(int flag){
		writeLog("Index::setNumberOfColumns(" + flag + ")");
		mIndex.setNumberOfColumns(String.valueOf(flag));
	}
	public Range getRange(){
		writeLog("Index::getRange");
		return new Range(getApplication(),getParent(),mIndex.getRange());
	}
	public void setRightAlignPageNumbers(boolean flag){
		writeLog("Index::setRightAlignPageNumbers(" + flag + ")");
		mIndex.setRightAlignPageNumbers(flag);
	}
	public boolean isRightAlignPageNumbers(){
		writeLog("Index::isRightAlignPageNumbers");
		return mIndex.isRightAlignPageNumbers();
	}
	public int getSortBy(){
		writeLog("Index::getSortBy");
		return mIndex.getSortBy();
	}
	public void setSortBy(int flag){
		writeLog("Index::setSortBy(" + flag + ")");
		mIndex.setSortBy(flag);
	}
	public int getTabLeader(){
		writeLog("Index::getTabLeader");
		return mIndex.getTabLeader();
	}
	public void setTabLeader(int flag){
		writeLog("Index::setTabLeader(" + flag + ")");
		mIndex.setTabLeader(flag);
	}
	public int getType(){
		writeLog("Index::getType");
		return mIndex.getType();
	}
	public void setType(int flag){
		writeLog("Index::setType(" + flag + ")");
		mIndex.setType(flag);
	}
	public void update(){
		invoke(this,"updateImpl",null,null);
	}
	public void updateImpl(){
		writeLog("Index::update");
		Host host = mIndex.getRange();
		// The span's start and end come from the model range. If WPUtil reports the span as
		// protected, MacroRunException is thrown and update is not called.
		if(WPUtil.isProtected(WPUtil.getDocument(getParent()),host.getStart(),host.getEnd())) {
			throw new MacroRunException("该文档处于保护状态，请先取消文档保护");
		}
		mIndex.update();
	}
}
