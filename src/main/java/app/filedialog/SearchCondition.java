package app.filedialog;

/**
 * A file search set up in the search dialog, kept to be run or saved under a name: the folder
 * searched, whether its subfolders are searched too, the scope mode of the dialog, and the
 * conditions (FtpSiteEntry each: and/or, attribute, comparison, value).
 */
public class SearchCondition
{
	private Object[] conditions;
	private boolean subfolder;
	private int mode;
	private String path;

	public SearchCondition()
	{
	}

	public Object[] getConditions()
	{
		return conditions;
	}

	public void setConditions(Object[] conditions)
	{
		this.conditions = conditions;
	}

	public boolean isSubfolder()
	{
		return subfolder;
	}

	public void setSubfolder(boolean subfolder)
	{
		this.subfolder = subfolder;
	}

	/** The scope of the search, as the dialog's scope choice gives it (0, 1 or 2). */
	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}
}
