package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * The Footers collection contains all the Footer objects in a section. The HeadersFooters collection contains both Header and Footer objects.
 *	NP:由于没有下级Collection，所以这个Collection的个数始终是3：
 *	wdHeaderFooterFirstPage,wdHeaderFooterEvenPages,wdHeaderFooterPrimary
 *
 */
public class HeadersFooters extends OfficeBaseImpl
{
	/**
	 * HEADER_TYPE and FOOTER_TYPE are compared against the type field in HeaderFooter.
	 */
	public static final int HEADER_TYPE = 0;
	public static final int FOOTER_TYPE = 1;
	private static final short clsid = 96;
	private Section section;
	private int type;
	
	public HeadersFooters(Application app, Object parent, Section section, int type)
	{
		super(app, parent);
		this.section = section;
		this.type = type;
	}

	/**
	 * Always return 3.
	 */
	public int getCount()
	{
		writeLog("HeadersFooters::getCount");
		// Fixed at three, one for each index value: first page, even pages and primary.
		return 3;
	}
	
	/**
	 * Get a HeaderFooter in terms of the index.
	 * @param index	The index could be WdHeaderFooterIndex.
	 */
	public HeaderFooter item(int index)
	{
		writeLog("HeadersFooters::item(" + index + ")");
		// Creates a new HeaderFooter on every call and does not check the index.
		return new HeaderFooter((Application) (this.getApplication()), this.getParent(), section, type, index);
	}
}
