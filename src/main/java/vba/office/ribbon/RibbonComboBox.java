/*
 * Ribbon combo box that keeps its text, image and item labels in fields, and copies items into a
 * BinderImpl widget once one exists. Items added before createImpl are held in itemDataList and
 * pushed in one setItems call when createImpl gets the widget from parent.addControl. Items added
 * later are also appended straight to the widget. Each public method hands off by name to its
 * matching Impl method through invoke, and the Impl methods hold the logic. Text and image changes
 * never reach the widget here.
 */
package vba.office.ribbon;

import tools.ui.control.BinderImpl;

import java.util.Vector;

import vba.office.AbstractApplication;

public class RibbonComboBox extends RibbonControl
{
	private int nativeComboBox;
	private String text;
	private String image;
	/**
	 * Label of every item added, in insertion order; createImpl builds the widget's list from it.
	 */
	private Vector itemDataList;

	private static final short clsid = 10102;

	public RibbonComboBox(Object application, Object parent, int nativeComboBox)
	{
		super(application, parent, null);
		this.itemDataList = new Vector(0);
		initialize(nativeComboBox);
	}

	private void initialize(int nativeComboBox)
	{
		this.nativeComboBox = nativeComboBox;
	}

	@Override
	public String getText()
	{
		return (String) invoke(this, "getTextImpl", null, null);
	}

	@Override
	public String getTextImpl()
	{
		writeLog("RibbonComboBox::getText");
		return this.text;
	}

	@Override
	public void setText(String text)
	{
		invoke(this, "setTextImpl", new Class[] { String.class }, new Object[] { text });
	}

	@Override
	public void setTextImpl(String text)
	{
		// Only the local field changes; unlike RibbonControl.setTextImpl, nothing is pushed to a
		// control.
		writeLog("RibbonComboBox::setText(" + text + ")");
		this.text = text;
	}

	public String getImage()
	{
		return (String) invoke(this, "getImageImpl", null, null);
	}

	public String getImageImpl()
	{
		writeLog("RibbonComboBox::getImage");
		return this.image;
	}

	public void setImage(String image)
	{
		invoke(this, "setImageImpl", new Class[] { String.class }, new Object[] { image });
	}

	public void setImageImpl(String image)
	{
		writeLog("RibbonComboBox::setImage(" + image + ")");
		this.image = image;
	}

	public void add(Object item)
	{
		invoke(this, "addImpl", new Class[] { Object.class }, new Object[] { item });
	}

	public void addImpl(Object item)
	{
		writeLog("RibbonComboBox::add(" + item + ")");
		if (item == null)
			return;
		// An item that is neither a String nor a RibbonDropDownItem still adds an entry, with an
		// empty label.
		String text = "";
		if ((item instanceof String))
		{
			text = item.toString();
		}
		else if ((item instanceof RibbonDropDownItem))
		{
			RibbonDropDownItem rdi = (RibbonDropDownItem) item;
			text = rdi.getLabel();
		}
		this.itemDataList.add(text);
		if (this.mControl != null)
		{
			BinderImpl control = (BinderImpl) this.mControl;
			// Inserting at the current item count appends, so the widget order matches
			// itemDataList.
			control.insertItem(text, control.getItemCount());
		}
	}

	public void create(RibbonControls parent)
	{
		invoke(this, "createImpl", new Class[] { RibbonControls.class }, new Object[] { parent });
	}

	public void createImpl(RibbonControls parent)
	{
		writeLog("RibbonComboBox::create(" + parent + ")");
		RibbonControl ctrl = parent.addControl(-1, -1, 12, getLabel(), false);
		if (ctrl != null)
		{
			this.mControl = ctrl.getMContorl();
			// If the returned control has no widget, stop before wiring the action or copying
			// items.
			if (this.mControl == null)
				return;
			AbstractApplication ab = (AbstractApplication) getApplication();
			RibbonButtonAction a = new RibbonButtonAction(ab, -3, this.nativeComboBox, null, 12);
			setAction(ab.getCommandBars().getActionID(), a);
			int size = this.itemDataList.size();
			if (size > 0)
			{
				BinderImpl control = (BinderImpl) this.mControl;
				// Copies the buffer in insertion order; setItems is skipped when no items were
				// added.
				control.setItems((String[]) this.itemDataList.toArray(new String[size]));
			}
		}
	}
}
