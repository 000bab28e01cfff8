/*
 * Wraps one template workbook for the scripting layer. Each public member hands its work to a
 * matching Impl method through the inherited invoke call, passing the Impl name as a string with
 * its parameter types and values; the Impl logs the call and then does the work. Name, location,
 * path, saved state and saving go to the wrapped workbook. Document properties go through the
 * Document that the application's document collection keeps for that same workbook. The
 * line-break, language, justification, kerning and proofing settings live only in fields of this
 * object.
 */
package vba.word;

import emo.interfaces.ss.ma.Workbook2;

import app.api.office.WorkbookManager;
import app.doc.base.autotext.AutoTextStore;

import java.io.File;

import vba.office.DocumentProperties;
import vba.office.OfficeBaseImpl;

public class Template extends OfficeBaseImpl {
	private static final short clsid = 230;
	/**
	 * Document manager taken from the application's main control in the constructor;
	 * openAsDocumentImpl uses it to reopen this template as a document.
	 */
	private WorkbookManager books;
	/**
	 * Workbook this object stands for; every workbook-backed member dereferences it, so it has to
	 * be non-null before those members are called.
	 */
	private Workbook2 book;
	
	/**
	 * Built on the first request by getAutoTextEntriesImpl and returned unchanged on every later
	 * request.
	 */
	private AutoTextEntries autoTextEntries;
	/**
	 * This field, the next one and noProofing only hold what their setters store; none of them is
	 * written to the workbook, and each starts at 0.
	 */
	private int farEastLineBreakLanguage;
	private int farEastLineBreakLevel;
	private int noProofing;
	private boolean isSaved;
	
	public Template(Application app, Object parent,Workbook2 book) {
		super(app, parent);
		this.book = book;
		// Looked up once here so that openAsDocumentImpl can reach the document manager without
		// going back through the application.
		books = ((Application) getApplication()).getMainControl().getDocumentManager();
	}
	
	public AutoTextEntries getAutoTextEntries(){
		// The Impl is named only by this string, so renaming getAutoTextEntriesImpl means changing
		// the string here too; the same pairing holds for every forwarding method in this class.
		return (AutoTextEntries)invoke(this, "getAutoTextEntriesImpl",null,null);
	}
	
	public AutoTextEntries getAutoTextEntriesImpl(){
		writeLog("Template::getAutoTextEntries");
		// The first call builds the collection over a new AutoTextStore on the main control, and
		// later calls reuse it. The collection gets this template's parent as its parent, not the
		// template itself.
		if(autoTextEntries == null){
			autoTextEntries = new AutoTextEntries((Application) getApplication(), getParent(),
					new AutoTextStore(((Application) getApplication())
							.getMainControl()));
		}
		return this.autoTextEntries;
	}
	
	public Object getBuiltInDocumentProperties(){
		return (DocumentProperties)invoke(this, "getBuiltInDocumentPropertiesImpl",null,null);
	}
	
	public Object getBuiltInDocumentPropertiesImpl(){
		writeLog("Template::getBuiltInDocumentProperties");
		// Finds the Document that the application's document collection keeps for this workbook;
		// the null check below covers the case where it gives none.
		Document doc = ((Application) getApplication()).getDocuments().getDocument(book);
		return doc != null? doc.getBuiltInDocumentProperties() : null;
	}
	
	public DocumentProperties getCustomDocumentProperties(){
		return (DocumentProperties)invoke(this, "getCustomDocumentPropertiesImpl",null,null);
	}
	
	public DocumentProperties getCustomDocumentPropertiesImpl(){
		writeLog("Template::getCustomDocumentProperties");
		// This is the same lookup as for the built-in properties, but the result is used without a
		// check, so a Document has to be registered for this workbook.
		Document doc = ((Application) getApplication()).getDocuments().getDocument(book);
		return (DocumentProperties)doc.getCustomDocumentProperties();
	}
	
	public void setFarEastLineBreakLanguage(int farEastLineBreakLanguage){
		invoke(this, "setFarEastLineBreakLanguageImpl", new Class[] { int.class },
				new Object[] {farEastLineBreakLanguage });
	}
	
	public void setFarEastLineBreakLanguageImpl(int farEastLineBreakLanguage){
		writeLog("Template::setFarEastLineBreakLanguage("+farEastLineBreakLanguage+")");
		this.farEastLineBreakLanguage = farEastLineBreakLanguage;
	}
	
	public int getFarEastLineBreakLanguage(){
		// The Impl's int comes back boxed from invoke and is unboxed here, so a null result would
		// throw NullPointerException; the same holds for every primitive getter in this class.
		return (Integer)invoke(this, "getFarEastLineBreakLanguageImpl",null,null);
	}
	
	public int getFarEastLineBreakLanguageImpl(){
		writeLog("Template::getFarEastLineBreakLanguage");
		return this.farEastLineBreakLanguage;
	}
	
	public void setFarEastLineBreakLevel(int farEastLineBreakLevel){
		invoke(this, "setFarEastLineBreakLevelImpl", new Class[] { int.class },
				new Object[] {farEastLineBreakLevel });
	}
	
	public void setFarEastLineBreakLevelImpl(int farEastLineBreakLevel){
		writeLog("Template::setFarEastLineBreakLevel("+farEastLineBreakLevel+")");
		this.farEastLineBreakLevel = farEastLineBreakLevel;
	}
	
	public int getFarEastLineBreakLevel(){
		return (Integer)invoke(this, "getFarEastLineBreakLevelImpl",null,null);
	}
	
	public int getFarEastLineBreakLevelImpl(){
		writeLog("Template::getFarEastLineBreakLevel");
		return this.farEastLineBreakLevel;
	}
	
	public  String getFullName(){
		return (String)invoke(this, "getFullNameImpl",null,null);
	}
	
	public  String getFullNameImpl(){
		writeLog("Template::getFullName");
		// The full name is the workbook's stored location as it is, directory included;
		// getPathImpl trims this same value.
		return book.getLocation();
	}

    /**
     * Like the fields declared further down next to their accessors, this only keeps the last
     * value set; it starts at 0, false or null by type.
     */
    private int justificationMode;
	public void setJustificationMode(int justificationMode){
		invoke(this, "setJustificationModeImpl", new Class[] { int.class },
				new Object[] {justificationMode });
	}
	
	public void setJustificationModeImpl(int justificationMode){
		writeLog("Template::setJustificationMode("+justificationMode+")");
		this.justificationMode = justificationMode;
	}
	
	public int getJustificationMode(){
		return (Integer)invoke(this, "getJustificationModeImpl",null,null);
	}
	
	public int getJustificationModeImpl(){
		writeLog("Template::getJustificationMode");
		return this.justificationMode;
	}
	
	private boolean isKerningByAlgorithm;
	public void setKerningByAlgorithm(boolean isKerningByAlgorithm){
		invoke(this, "setKerningByAlgorithmImpl", new Class[] { boolean.class },
				new Object[] {isKerningByAlgorithm });
	}
	
	public void setKerningByAlgorithmImpl(boolean isKerningByAlgorithm){
		writeLog("Template::setKerningByAlgorithm("+isKerningByAlgorithm+")");
		this.isKerningByAlgorithm = isKerningByAlgorithm;
	}
	
	public boolean isKerningByAlgorithm(){
		return (Boolean)invoke(this, "isKerningByAlgorithmImpl",null,null);
	}
	
	public boolean isKerningByAlgorithmImpl(){
		writeLog("Template::isKerningByAlgorithm");
		return this.isKerningByAlgorithm;
	}
	
	private int languageID;
	public void setLanguageID(int languageID){
		invoke(this, "setLanguageIDImpl", new Class[] { int.class },
				new Object[] {languageID });
	}
	
	public void setLanguageIDImpl(int languageID){
		writeLog("Template::setLanguageID("+languageID+")");
		this.languageID = languageID;
	}
	
	public int getLanguageID(){
		return (Integer)invoke(this, "getLanguageIDImpl",null,null);
	}
	
	public int getLanguageIDImpl(){
		writeLog("Template::getLanguageID");
		return this.languageID;
	}
	
	private int languageIDFarEast;
	public void setLanguageIDFarEast(int languageIDFarEast){
		invoke(this, "setLanguageIDFarEastImpl", new Class[] { int.class },
				new Object[] {languageIDFarEast });
	}
	
	public void setLanguageIDFarEastImpl(int languageIDFarEast){
		writeLog("Template::setLanguageIDFarEast("+languageIDFarEast+")");
		this.languageIDFarEast = languageIDFarEast;
	}
	
	public int getLanguageIDFarEast(){
		return (Integer)invoke(this, "getLanguageIDFarEastImpl",null,null);
	}
	
	public int getLanguageIDFarEastImpl(){
		writeLog("Template::getLanguageIDFarEast");
		return this.languageIDFarEast;
	}
	
	public ListTemplates getListTemplates(){
		return (ListTemplates)invoke(this, "getListTemplatesImpl",null,null);
	}
	
	public ListTemplates getListTemplatesImpl(){
		writeLog("Template::getListTemplates");
		return null;
	}
	
	public  String getName(){
		return (String)invoke(this, "getNameImpl",null,null);
	}
	
	public  String getNameImpl(){
		writeLog("Template::getName");
		// The name is the workbook title; Templates matches lookups by string against this value.
		return book.getTitle();
	}
	
	private  String noLineBreakAfter;
	public void setNoLineBreakAfter( String noLineBreakAfter){
		invoke(this, "setNoLineBreakAfterImpl", new Class[] { String.class },
				new Object[] {noLineBreakAfter });
	}
	
	public void setNoLineBreakAfterImpl( String noLineBreakAfter){
		writeLog("Template::setNoLineBreakAfter("+noLineBreakAfter+")");
		this.noLineBreakAfter = noLineBreakAfter;
	}
	
	public  String getNoLineBreakAfter(){
		return (String)invoke(this, "getNoLineBreakAfterImpl",null,null);
	}
	
	public  String getNoLineBreakAfterImpl(){
		writeLog("Template::getNoLineBreakAfter");
		return this.noLineBreakAfter;
	}
	
	private  String noLineBreakBefore;
	public void setNoLineBreakBefore( String noLineBreakBefore){
		invoke(this, "setNoLineBreakBeforeImpl", new Class[] { String.class },
				new Object[] {noLineBreakBefore });
	}
	
	public void setNoLineBreakBeforeImpl( String noLineBreakBefore){
		writeLog("Template::setNoLineBreakBefore("+noLineBreakBefore+")");
		this.noLineBreakBefore = noLineBreakBefore;
	}
	
	public  String getNoLineBreakBefore(){
		return (String)invoke(this, "getNoLineBreakBeforeImpl",null,null);
	}
	
	public  String getNoLineBreakBeforeImpl(){
		writeLog("Template::getNoLineBreakBefore");
		return this.noLineBreakBefore;
	}
	
	public void setNoProofing(int noProofing){
		invoke(this, "setNoProofingImpl", new Class[] { int.class },
				new Object[] {noProofing });
	}
	
	public void setNoProofingImpl(int noProofing){
		writeLog("Template::setNoProofing("+noProofing+")");
		this.noProofing = noProofing;
	}
	
	public int getNoProofing(){
		return (Integer)invoke(this, "getNoProofingImpl",null,null);
	}
	
	public int getNoProofingImpl(){
		writeLog("Template::getNoProofing");
		return this.noProofing;
	}
	
	public  String getPath(){
		return (String)invoke(this, "getPathImpl",null,null);
	}
	
	public  String getPathImpl(){
		writeLog("Template::getPath");
		String path = book.getLocation();
		// Takes whichever separator appears last, the platform one or a forward slash, since
		// lastIndexOf gives -1 for one that is absent. Example on Windows: for dir/sub\a.eit, '/'
		// is at 3 and '\' is at 7, so the path is dir/sub.
		int pos = Math.max(path.lastIndexOf(File.separator),
				path.lastIndexOf("/"));
		// With no separator at all the result is the empty string, not null; the trailing
		// separator is never included.
		return pos != -1 ? path.substring(0, pos) : "";
	}

	public void setSaved(boolean isSaved){
		invoke(this, "setSavedImpl", new Class[] { boolean.class },
				new Object[] {isSaved });
	}
	
	public void setSavedImpl(boolean isSaved){
		writeLog("Template::setSaved("+isSaved+")");
		// The saved state is kept on the workbook itself, and isSavedImpl reads it back from
		// there.
		this.book.setSaved(isSaved);
	}
	
	public boolean isSaved(){
		return (Boolean)invoke(this, "isSavedImpl",null,null);
	}
	
	public boolean isSavedImpl(){
		writeLog("Template::isSaved");
		boolean b = this.book.isSaved();
		// Logs the returned flag as well as the call, unlike the other getters here.
		writeLog("return "+b);
		return b;
	}
	
	public int getType(){
		return (Integer)invoke(this, "getTypeImpl",null,null);
	}
	
	public int getTypeImpl(){
		writeLog("Template::getType");
		return 0;
	}
	
	public Document openAsDocument(){
		return (Document)invoke(this, "openAsDocumentImpl",null,null);
	}
	
	public Document openAsDocumentImpl(){
		writeLog("Template::openAsDocument");
		// Reopens the template file at the workbook's location through the document manager; this
		// local book shadows the field and refers to the newly opened workbook.
		Workbook2 book = this.books.openTemplateAs(this.book.getLocation(), 1);
		// The Document is looked up for the new workbook, not for the one this template wraps.
		return ((Application)getApplication()).getDocuments().getDocument(book);
	}
	
	public void save(){
		invoke(this, "saveImpl",null,null);
	}
	
	public void saveImpl(){
		writeLog("Template::save");
		try {
			this.book.save();
		} catch (Exception e) {
			// The exception is printed and then swallowed, so callers get no sign that the save
			// failed.
			e.printStackTrace();
		}
	}

	
	
}
