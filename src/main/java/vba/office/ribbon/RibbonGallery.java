/*
 * Wraps a ribbon gallery for the VBA object model: each public accessor hands its Impl method's
 * name and parameter types to invoke, and the Impl method logs the call and reads or writes a
 * field. The image and selected index live only in this object. createImpl asks a RibbonControls
 * collection for a native control and adopts it.
 */
package vba.office.ribbon;

public class RibbonGallery extends RibbonControl
{
	private int nativeGallery;
	private String image;
	/**
	 * Holds the selected index as last set. It starts at 0 and is never checked against an item
	 * count.
	 */
	private int selectIndex;
	private final static short clsid = 10110;

	public RibbonGallery(Object App, Object Parent, int nativeGallery) 
	{
		super(App, Parent, null);
		this.nativeGallery = nativeGallery;
	}

	public String getImage()
	{
		return (String) invoke(this, "getImageImpl", null, null);
	}

	public String getImageImpl()
	{
		writeLog("RibbonGallery::getImage");
		return image;
	}

	public void setImage(String Image)
	{
		invoke(this, "setImageImpl", new Class[] { String.class }, new Object[] { Image });
	}

	public void setImageImpl(String Image)
	{
		writeLog("RibbonGallery::setImage(" + Image + ")");
		this.image = Image;
	}

	public int getSelectedItemIndex()
	{
		return (Integer) invoke(this, "getSelectedItemIndexImpl", null, null);
	}

	public int getSelectedItemIndexImpl()
	{
		writeLog("RibbonGallery::getSelectedItemIndex");
		return selectIndex;
	}

	public void setSelectedItemIndex(int SelectedItemIndex)
	{
		invoke(this, "setSelectedItemIndexImpl", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(SelectedItemIndex) });
	}

	public void setSelectedItemIndexImpl(int SelectedItemIndex)
	{
		writeLog("RibbonGallery::setSelectedItemIndex(" + SelectedItemIndex + ")");
		this.selectIndex = SelectedItemIndex;
	}

	public void create(RibbonControls Controls)
	{
		invoke(this, "createImpl", new Class[] { RibbonControls.class }, new Object[] { Controls });
	}

	/**
	 * Adds a control with type code 0 at position -1, -1 using the label held by RibbonControl,
	 * then takes over the returned wrapper's native control. A null result leaves mControl
	 * unchanged.
	 */
	public void createImpl(RibbonControls Controls)
	{
		writeLog("RibbonGallery::create(" + Controls + ")");
		RibbonControl rc = Controls.addControl(-1, -1, 0, getLabel(), false);
		if(rc != null) 
		{
			mControl = rc.getMContorl();
			if(mControl == null) 
			{
				return;
			}
		}
	}
}
