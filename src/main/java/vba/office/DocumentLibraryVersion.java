/*
 * Stands for one version of a document in a library. Every operation routes through invoke to an
 * Impl that logs the call and returns a fixed placeholder: empty strings for comments and
 * modifier, 0 for index, and null for modified, open and restore. delete only logs.
 */
package vba.office;

public class DocumentLibraryVersion extends OfficeBaseImpl
{
	private static final short clsid = 10019;

	public DocumentLibraryVersion(Object application, Object parentImpl)
	{
		super(application, parentImpl);
	}

	public String getComments()
	{
		return (String)invoke(this, "getCommentsImpl", null, null);
	}

	public String getCommentsImpl()
	{
		writeLog("DocumentLibraryVersion::getComments");
		return "";
	}

	public int getIndex()
	{
		// The Impl's int comes back from invoke boxed as an Integer and is unboxed here.
		return ((Integer)invoke(this, "getIndexImpl", null, null)).intValue();
	}

	public int getIndexImpl()
	{
		writeLog("DocumentLibraryVersion::getIndex");
		return 0;
	}

	public Object getModified()
	{
		return invoke(this, "getModifiedImpl", null, null);
	}

	public Object getModifiedImpl()
	{
		writeLog("DocumentLibraryVersion::getModified");
		return null;
	}

	public String getModifiedBy()
	{
		return (String)invoke(this, "getModifiedByImpl", null, null);
	}

	public String getModifiedByImpl()
	{
		writeLog("DocumentLibraryVersion::getModifiedBy");
		return "";
	}

	public void delete()
	{
		invoke(this, "deleteImpl", null, null);
	}

	public void deleteImpl()
	{
		writeLog("DocumentLibraryVersion::delete");
	}

	public Object open()
	{
		return invoke(this, "openImpl", null, null);
	}

	public Object openImpl()
	{
		writeLog("DocumentLibraryVersion::open");
		return null;
	}

	public Object restore()
	{
		return invoke(this, "restoreImpl", null, null);
	}

	public Object restoreImpl()
	{
		writeLog("DocumentLibraryVersion::restore");
		return null;
	}
}
