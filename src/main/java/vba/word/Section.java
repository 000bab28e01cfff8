/*
 * Wraps one document section model for VBA-style access to page borders, headers and footers,
 * index, range, page setup and form protection. Each public method forwards through the inherited
 * invoke to its Impl counterpart, which reads or writes through the SectionModel or its
 * SectionContainer. Headers and footers are created on first request and cached in fields. Borders
 * and Range wrappers are built fresh on each call.
 */
package vba.word;

import tools.word.model.BorderAttributes;
import app.doc.util.TextEditor;
import tools.word.model.Host;
import engine.text.model.SectionContainer;
import engine.text.model.SectionModel;

import vba.office.OfficeBaseImpl;

public class Section extends OfficeBaseImpl {
	private SectionModel msection;
	/**
	 * Filled lazily by getHeadersImpl and getFootersImpl and then reused, so repeated calls return
	 * the same HeadersFooters object.
	 */
	private HeadersFooters headers;
	private HeadersFooters footers;
	private Application app;
	private static final short clsid = 183;
	public Section(Application app,Object parent,SectionModel msection){
		super(app,parent);
		this.msection = msection;
		this.app = app;
	}
	protected SectionModel getSection() {
		return msection;
	}
	public Borders getBorders(){
		return (Borders) invoke(this,"getBordersImpl",null,null);
	}
	public Borders getBordersImpl(){
		writeLog("Section::getBorders");
		// Border attributes are looked up at the container's start offset.
		long pos = msection.getContainer().getStartOffset();
		BorderAttributes obj = msection.getContainer().getPageBorderAttribute(pos);
		return new Borders((Application) getApplication(),this,
				obj);
	}
	public HeadersFooters getFooters(){
		return (HeadersFooters) invoke(this,"getFootersImpl",null,null);
	}
	public HeadersFooters getFootersImpl(){
		writeLog("Section::getFooters");
		// The constructor receives 1 here and 0 in getHeadersImpl, which is the only difference
		// between the two collections built by this class.
		if(footers == null)
			footers = new HeadersFooters((Application) getApplication(),getParent(),this,
				1);
		return footers;
	}
	public HeadersFooters getHeaders(){
		return (HeadersFooters) invoke(this,"getHeadersImpl",null,null);
	}
	public HeadersFooters getHeadersImpl(){
		writeLog("Section::getHeaders");
		if(headers == null)
			headers = new HeadersFooters((Application) getApplication(),getParent(),this,
				0);
		return headers;
	}
	public int getIndex(){
		return (Integer) invoke(this,"getIndexImpl",null,null);
	}
	public int getIndexImpl(){
		writeLog("Section::getIndex");
		// The controller gives a 0-based section index for the container's start offset. Adding 1
		// makes it VBA-style, so the first section reports 1.
		int index = msection.getContainer().getDocumentBody().getController().getSectionIndex(msection.getContainer().getStartOffset());
		return index + 1;
	}
	public PageSetup getPageSetup(){
		return (PageSetup) invoke(this,"getPageSetupImpl",null,null);
	}
	public PageSetup getPageSetupImpl(){
		writeLog("Section::getPageSetup");
		// Page setup comes from this section's Range, so it goes through getRange's invoke path.
		return getRange().getPageSetup();
	}
	public boolean isProtectedForForms(){
		return (Boolean) invoke(this,"isProtectedForFormsImpl",null,null);
	}
	public boolean isProtectedForFormsImpl(){
		writeLog("Section::isProtectedForForms");
		return msection.isProtectedForForms();
	}
	public Range getRange(){
		return (Range) invoke(this,"getRangeImpl",null,null);
	}
	public Range getRangeImpl(){
		writeLog("Section::getRange");
		SectionContainer section = msection.getContainer();
		// The range spans from 0 to the container's length, as passed to the container's own
		// getRange.
		long start = 0;
		long end = section.getLength();
		Host range = section.getRange(start, end);
		return new Range((Application) getApplication(),this,range);
	}
	public void setBorders(Borders borders){
		invoke(this,"setBordersImpl",new Class[]{Borders.class},new Object[]{borders});
	}
	public void setBordersImpl(Borders borders){
		writeLog(new StringBuilder().append("Section::setBorders(")
				.append(borders).append(")").toString());
		// Page border attributes are taken from the Borders wrapper and set on the section's
		// container.
		BorderAttributes mat = borders.getMPageBorderAttribute();
		msection.getContainer().setPageBorderAttribute(mat);
	}
	public void setPageSetup(PageSetup pageSetup){
		invoke(this,"setPageSetupImpl",new Class[]{PageSetup.class},new Object[]{pageSetup});
	}
	public void setPageSetupImpl(PageSetup pageSetup){
		writeLog(new StringBuilder().append("Section::setPageSetup(")
				.append(pageSetup).append(")").toString());
		// Only the argument's Application is used. The object stored on the section is a new
		// bridge PageSetup built from the active document's editor.
		Application app = (Application) pageSetup.getApplication();
		TextEditor editor =app.getActiveDocument().getMDocument().getEditor();
		app.bridge.PageSetup mpage = new app.bridge.PageSetup(editor);
		msection.setPageSetup(mpage);
	}
	public void setProtectedForForms(boolean val){
		invoke(this,"setProtectedForFormsImpl",new Class[]{Boolean.TYPE},new Object[]{val});
	}
	public void setProtectedForFormsImpl(boolean val){
		writeLog(new StringBuilder().append("Section::setProtectedForForms(")
				.append(val).append(")").toString());
		msection.setProtectedForForms(val);
	}

}
