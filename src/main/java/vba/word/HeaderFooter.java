/*
 * Wraps one header or footer story of a Word section for macro code. It can be built from a Range,
 * which finds the section at the range start, picks the index with initIndex and both header and
 * footer hosts, or from a section, type and index, which resolves only the host matching the type.
 * The index also decides headerFooterType, the slot key passed to the document model. The three
 * setters route through invoke to their Impl methods; the getters log and read state directly.
 */
package vba.word;

import app.attrs.BitMaskUtil;
import app.doc.util.TextEditor;
import app.editor.input.SelectionUtil;
import app.style2.TextEditUtil;

import app.doc.model.DocumentModel;
import engine.model.text.HeaderFooterPart;
import tools.word.model.Host;
import engine.model.text.SectionInfo;
import engine.model.text.SegmentSource;

import java.util.Vector;

import vba.office.OfficeBaseImpl;

/**
 * 		页眉或页脚
 */
public class HeaderFooter extends OfficeBaseImpl
{
	private static final short clsid = 95;
	private Document doc;		//该页眉/页脚所在的Document
	private Section section;	//该页眉/页脚所在的Section
	private Host header;		//页眉
	private Host footer;		//页脚
	/**
	 * Stays -1 when the Range constructor finds the position in neither a header nor a footer
	 * story; isHeader is then false and getShapes returns null.
	 */
	private int type;			//HeadersFooters.HEADER_TYPE or HeadersFooters.FOOTER_TYPE
	private int index;			//WdHeaderFooterIndex
	/**
	 * Derived from index: 1 gives 1, 2 gives 2, 3 gives 0, and any other index keeps the default
	 * 2.
	 */
	private int headerFooterType;
	
	public HeaderFooter(Application app, Object parent, Range range)
	{
		super(app, parent);
		doc = range.getDocument();
		long position = range.getMRange().getStart();
		DocumentModel model = doc.getMDocument().getModel();
		int sectionIndex = model.getSectionIndex(position);
		// The model's section index is zero-based while Sections.item is one-based, so model
		// section 0 becomes item(1).
		section = doc.getSections().item(sectionIndex + 1);
		index = initIndex(doc, section);
		headerFooterType = 2;
		switch(index)
		{
			case 1:
				headerFooterType = 1;
				break;
			case 2:
				headerFooterType = 2;
				break;
			case 3:
				headerFooterType = 0;
				break;
		}
		// A story kind of 1 marks a header position and 2 a footer position.
		int storyKind = BitMaskUtil.sectionIndex(position);
		type = -1;
		if(storyKind == 1)
			type = HeadersFooters.HEADER_TYPE;
		else if(storyKind == 2)
			type = HeadersFooters.FOOTER_TYPE;
		// Both hosts are filled here, so getShapes can pass two hosts for a Range-built object.
		header = section.getHeaders().item(index).getRange().getMRange();
		footer = section.getFooters().item(index).getRange().getMRange();
	}
	
	public HeaderFooter(Application app, Object parent, Section section, int type, int index)
	{
		super(app, parent);
		this.type = type;
		Object sectionParent = section.getParent();
		//上级可能是Selection，也可能是Document
		if(sectionParent instanceof Selection)
			this.doc = ((Selection)sectionParent).getDocument();
		else
			this.doc = (Document)sectionParent;
		this.section = section;
		this.index = index;
		// Converts the one-based Section index back to the model's zero-based index.
		int sectionIndex = section.getIndex() - 1;
		headerFooterType = 2;
		switch(index)
		{
			case 1:
				headerFooterType = 1;
				break;
			case 2:
				headerFooterType = 2;
				break;
			case 3:
				headerFooterType = 0;
				break;
		}
		DocumentModel model = doc.getMDocument().getModel();
		// Only the host matching type is filled; the other stays null, which getShapes and
		// getRange tolerate because they choose by type.
		if(type == HeadersFooters.HEADER_TYPE) {
			HeaderFooterPart part = model.getSection(sectionIndex).getHeaderPart(headerFooterType);
			long segmentStart = part.getStart();
			// Offsets are relative to the part's own start, so a part spanning 100 to 140 yields
			// getSubRange(0, 40), the whole part.
			header = part.getSubRange(part.getStart() - segmentStart, part.getEnd() - segmentStart);
		} else {
			SegmentSource part = model.getSection(sectionIndex).getFooterPart(headerFooterType);
			long segmentStart = part.getStart();
			footer = part.getSubRange(part.getStart() - segmentStart, part.getEnd() - segmentStart);
		}
	}
	
	/**
	 * With one page, a different first page gives 2, otherwise 1. With more pages the parity
	 * decides: 4 pages give 3 and 5 pages give 1.
	 */
	private int initIndex(Document doc,  Section section)
	{
		int f = 1;
		int pageCount = doc.getMDocument().getModel().getPageCount();
		PageSetup pageSetup = section.getPageSetup();
		int diffHF = pageSetup.getDifferentFirstPageHeaderFooter();
		int dispOddEven = pageSetup.getOddAndEvenPagesHeaderFooter();
		if(pageCount == 1)	//编辑区域总页数。只有一页时，对应的index可能是1，2
		{
			if(diffHF == -1)
				f = 2;
			else if(dispOddEven == -1)
				f = 1;
		}
		else		//有两页或两页以上
		{
			if(pageCount % 2 == 0)
				f = 3;
			else
				f = 1;
		}
		return f;
	}

	/**
	 * 	该节在其起始位置是否有页眉
	 */
	public boolean isExists()
	{
		writeLog("HeaderFooter::isExists");
		if(section != null)
		{
			// Not routed through invoke; it only logs and queries the section's header part keyed
			// by the run count at the section start.
			int pos = TextEditUtil.getRunCount(doc.getMDocument().getModel(), section.getRange().getMRange().getStart());
			if(section.getSection().getHeaderPart(pos) != null)
				return true;
			return false;
		}
		return false;
	}
	
	/**
	 * 勾选页面设置中的“页眉和页脚”
	 */
	public void setExists(boolean flag)
	{
		invoke(this,  "setExistsImpl", new Class[]{boolean.class}, new Object[] {Boolean.valueOf(flag)});
	}
	
	public void setExistsImpl(boolean flag)
	{
		writeLog("HeaderFooter::setExists(" + flag + ")");
		if(section != null)
		{
			// Index 2 toggles the different-first-page setting and index 1 the odd-and-even
			// setting, with -1 for true and 0 for false; any other index changes nothing.
			if(index == 2)		//首页
			{
				section.getPageSetup().setDifferentFirstPageHeaderFooter(flag ? -1 : 0);
			}
			else if(index == 1)
			{
				section.getPageSetup().setOddAndEvenPagesHeaderFooter(flag ? -1 : 0);
			}
		}
	}
	
	/**
	 * Return the type of Header or Footer(WdHeaderFooterIndex).
	 */
	public int getIndex()
	{
		writeLog("HeaderFooter::getIndex");
		return index;
	}
	
	/**
	 * True -> Header, false -> Footer
	 */
	public boolean isHeader()
	{
		writeLog("HeaderFooter::isHeader");
		if(type == HeadersFooters.HEADER_TYPE)	//页眉
			return true;
		return false;
	}
	
	public boolean isLinkToPrevious()
	{
		writeLog("HeaderFooter::isLinkToPrevious");
		// The run style checked is 102 for a header and 103 for anything else.
		int linkStyle = 102;
		if(type != HeadersFooters.HEADER_TYPE)	//页脚
			linkStyle = 103;	
		return TextEditUtil.checkRunStyle(doc.getMDocument().getModel(), section.getIndex() - 1, headerFooterType, linkStyle);
	}
	
	public void setLinkToPrevious(boolean linkToPrev)
	{
		invoke(this,  "setLinkToPreviousImpl", new Class[]{boolean.class}, new Object[] {Boolean.valueOf(linkToPrev)});
	}
	
	public void setLinkToPreviousImpl(boolean linkToPrev)
	{
		writeLog("HeaderFooter::setLinkToPrevious(" + linkToPrev + ")");
		(type == HeadersFooters.HEADER_TYPE ? header : footer).prepareEdit();
		TextEditor e = doc.getMDocument().getEditor();
		((Application)getApplication()).setShowErrorDialog(false);
		e.getLinkManager().linkToPrevious(e, section.getIndex() - 1, headerFooterType, type == HeadersFooters.HEADER_TYPE);
		((Application)getApplication()).setShowErrorDialog(true);
	}
	
	public PageNumbers getPageNumbers()
	{
		writeLog("HeaderFooter::getPageNumbers");
		SectionInfo sectionInfo = section.getSection().getSectionInfo();
		return new PageNumbers((Application) (this.getApplication()), this.getParent(), doc, section.getSection(), sectionInfo, type);
	}
	
	/**
	 * Return header or footer's range.
	 */
	public Range getRange()
	{
		writeLog("HeaderFooter::getRange");
		if(type == HeadersFooters.HEADER_TYPE)	//页眉
			return new Range((Application) (this.getApplication()), this.getParent(), header);
		else
			return new Range((Application) (this.getApplication()), this.getParent(), footer);
	}
	
	public Shapes getShapes()
	{
		writeLog("HeaderFooter::getShapes");
		Vector<Host> temp = new Vector<Host>();
		if(header != null)
			temp.add(header);
		if(footer != null)
			temp.add(footer);
		Host[] hosts = new Host[temp.size()];
		temp.toArray(hosts);
		if(type == HeadersFooters.HEADER_TYPE)	//页眉
		{
			// Both hosts are passed, but the story id comes from the host matching type.
			return new Shapes((Application)getApplication(),this,hosts,header.getTextEditor().getModel().getStoryId());
		}
		else if(type == HeadersFooters.FOOTER_TYPE)	//页脚
		{
			return new Shapes((Application)getApplication(),this,hosts,footer.getTextEditor().getModel().getStoryId());
		}
		return null;
	}
}
