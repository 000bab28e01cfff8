/*
 * Wraps a ribbon label whose create step asks a RibbonControls collection for a control with type
 * code 4096 and the current label, then adopts the returned native control.
 */
package vba.office.ribbon;

public class RibbonLabel extends RibbonControl
{
	private int nativeLabel;
	private final static short clsid = 10113;

	public RibbonLabel(Object App, Object Parent, int nativeLabel) 
	{
		super(App, Parent, null);
		this.nativeLabel = nativeLabel;
	}

	public void create(RibbonControls Controls)
	{
		invoke(this, "createImpl", new Class[] { RibbonControls.class }, new Object[] { Controls });
	}

	public void createImpl(RibbonControls Controls) 
	{
		writeLog("RibbonLabel::create(" + Controls + ")");
		RibbonControl rc = Controls.addControl(-1, -1, 4096, getLabel(), false);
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
