/*
 * Gives macro code access to the caption label names held by a CaptionRegistry, looking them up by
 * name, by index or by built-in ID. add and item first record the chosen name in captionLabelName
 * and then build a new CaptionLabel that reads that field through getCaptionLabelName. Since this
 * field is shared, every label from one collection reports whichever name was selected last.
 */
package vba.word;

import app.bridge.StyleBridge;
import app.word.caption.CaptionRegistry;

import java.util.ArrayList;

import vba.office.OfficeBaseImpl;

public class CaptionLabels extends OfficeBaseImpl
{

	private static final short clsid = 25;

	private CaptionRegistry mCaptions;

	private String captionLabelName;

	public CaptionLabels(Application app, Object parent, CaptionRegistry caption)
	{
		super(app, parent);
		mCaptions = caption;
	}

	public CaptionLabel add(String name)
	{
		writeLog("CaptionLabels::add(" + name + ")" );
		String[] captionNames = mCaptions.getNames();
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < captionNames.length; i++)
			list.add(captionNames[i]);
		// A name already registered is not added again; the existing label is returned through
		// item.
		if (!list.contains(name))
		{
			mCaptions.addName(name);
			setCaptionLabelName(name);
			CaptionLabel caption = new CaptionLabel((Application) getApplication(), getParent(), this, new StyleBridge(
					((Application) getApplication()).getActiveDocument().getMDocument().getStyleModel()));
			return caption;
		}
		else
		{
			return item(name);
		}
	}

	public int getCount()
	{
		writeLog("CaptionLabels::getCount" );
		return mCaptions.getNames().length;

	}

	/**
	 * 根据ID、序号或名称 返回 CaptionLabel
	 * 
	 * @param index
	 */
	public CaptionLabel item(Object index)
	{
		writeLog("CaptionLabels::item(" + index + ")" );
		if (index == null)
			return null;
		String[] captionNames = mCaptions.getNames();
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < captionNames.length; i++)
			list.add(captionNames[i]);
		// Integer lookup runs only when the value is at most getCount(); larger integers, and any
		// type other than Integer or String, end at the final return null.
		if (index instanceof Integer && ((Integer) index).intValue() <= getCount())
		{
			// 根据ID返回
			int id = (Integer) index;
			String name = null;
			switch (id)
			{
				case -3:
					name = "公式";
					break;
				case -2:
					name = "表格";
					break;
				case -1:
					name = "Figure";
					break;
				default:
					break;
			}

			if (name != null)
				return item(name);
			// Index 1 with no Figure registered adds Figure first.
			if (index.equals(1) && !list.contains("Figure"))
			{
				return add("Figure");
			}

			if (((Integer) index).intValue() > 1)
			{
				// Index n reads captionNames[n - 2]: with names {A, B, C}, index 2 gives A and
				// index 3 gives B; index 4 fails the count check and returns null.
				name = captionNames[((Integer) index).intValue() - 2];
				setCaptionLabelName(name);
				return new CaptionLabel((Application) getApplication(), getParent(), this, new StyleBridge(
						((Application) getApplication()).getActiveDocument().getMDocument().getStyleModel()));
			}
			else
			{
				return item("Figure");
			}
		}
		// 根据名称返回
		else if (index instanceof String)
		{
			// Asking for Figure by name registers it when missing.
			if (index.equals("Figure") && !list.contains("Figure"))
			{
				return add("Figure");
			}
			for (int i = 0; i < captionNames.length; i++)
			{
				if (captionNames[i].equals(index))
				{
					setCaptionLabelName(captionNames[i]);
					return new CaptionLabel((Application) getApplication(), getParent(), this, new StyleBridge(
							((Application) getApplication()).getActiveDocument().getMDocument().getStyleModel()));
				}
			}
		}
		return null;
	}

	private void setCaptionLabelName(String name)
	{
		this.captionLabelName = name;

	}

	public String getCaptionLabelName()
	{
		writeLog("CaptionLabels::getCaptionLabelName" );
		return this.captionLabelName;
	}

}
