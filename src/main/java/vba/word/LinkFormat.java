/*
 * Presents a link's properties and actions to macro code without touching any document data.
 * Getters return fixed values (false, an empty string or 0). Each setter and action only passes
 * through the inherited invoke to an Impl method that writes a log line.
 */
package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * 表示应用程序链接。
 */
public class LinkFormat extends OfficeBaseImpl{

	//class 118
	private final static short clsid = 0x76;
	
	public LinkFormat(Application parent, Object baseObject)
	{
		super(parent, baseObject);
	}

	public void breakLink()
	{
		// Null parameter types and arguments select the no-argument breakLinkImpl.
		invoke(this, "breakLinkImpl", null, null);
	}

	public void breakLinkImpl()
	{
		writeLog("LinkFormat::breakLink");
	}

	/**
	 * 返回或设置一个布尔值，该值指定在打开主文档时是否自动更新此链接。
	 * @return boolean 
	 */
	public boolean isAutoUpdate()
	{
		writeLog("LinkFormat::isAutoUpdate");
		return false;
	}


	/**
	 * 返回或设置一个布尔值，该值指定在打开主文档时是否自动更新此链接。
	 * @param autoUpdate boolean
	 */
	public void setAutoUpdate(boolean autoUpdate)
	{
		// The primitive boolean is boxed, and Boolean.TYPE describes setAutoUpdateImpl's
		// parameter, so the name and type array must stay in step with that method.
		invoke(this, "setAutoUpdateImpl", new Class[]{Boolean.TYPE}, new Object[]{new Boolean(autoUpdate)});
	}
	
	public void setAutoUpdateImpl(boolean autoUpdate)
	{
		writeLog("LinkFormat::setAutoUpdate(" + autoUpdate + ")");
	}

	/**
	 * 判断链接是否锁定。
	 * @return boolean 
	 */
	public boolean isLocked()
	{
		writeLog("LinkFormat::isLocked");
		return false;
	}


	/**
	 * 设置链接是否锁定。
	 * @param locked boolean
	 */
	public void setLocked(boolean locked)
	{
		// Same boxed-boolean form as setAutoUpdate, aimed at setLockedImpl.
		invoke(this, "setLockedImpl", new Class[]{Boolean.TYPE}, new Object[]{new Boolean(locked)});
	}
	
	public void setLockedImpl(boolean locked)
	{
		writeLog("LinkFormat::setLocked(" + locked + ")");
	}

	/**
	 * 判断文档中是否也保存了图片。
	 * @return boolean 
	 */
	public boolean isSavePictureWithDocument()
	{
		writeLog("LinkFormat::isSavePictureWithDocument");
		return false;
	}


	/**
	 * 设置文档中是否也保存了图片。
	 * @param savePictureWithDocument boolean
	 */
	public void setSavePictureWithDocument(boolean savePictureWithDocument)
	{
		invoke(this, "setSavePictureWithDocumentImpl", new Class[]{Boolean.TYPE}, new Object[]{new Boolean(savePictureWithDocument)});
	}
	
	public void setSavePictureWithDocumentImpl(boolean savePictureWithDocument)
	{
		writeLog("LinkFormat::setSavePictureWithDocument(" + savePictureWithDocument + ")");
	}

	/**
	 * 返回源文档的完整路径和文件名。
	 * @return String 
	 */
	public String getSourceFullName()
	{
		writeLog("LinkFormat::getSourceFullName");
		return "";
	}


	/**
	 * 设置源文档的完整路径和文件名。
	 * @param sourceFullName String
	 */
	public void setSourceFullName(String sourceFullName)
	{
		// String.class matches the single parameter of setSourceFullNameImpl.
		invoke(this, "setSourceFullNameImpl", new Class[]{String.class}, new Object[]{sourceFullName});
	}
	
	public void setSourceFullNameImpl(String sourceFullName)
	{
		writeLog("LinkFormat::setSourceFullName(" + sourceFullName + ")");
	}

	/**
	 * 返回源文档的名称（包括文件扩展名）。
	 * @return String 
	 */
	public String getSourceName()
	{
		writeLog("LinkFormat::getSourceName");
		return "";
	}

	/**
	 * 返回包含源文档的目录的路径。
	 * @return String 
	 */
	public String getSourcePath()
	{
		writeLog("LinkFormat::getSourcePath");
		return "";
	}

	/**
	 * 更新上次指定的链接。
	 */
	public void update()
	{
		// Same no-argument form as breakLink, reaching updateImpl.
		invoke(this, "updateImpl", null, null);
	}

	public void updateImpl()
	{
		writeLog("LinkFormat::update");
	}

	public int getType()
	{
		writeLog("LinkFormat::getType");
		// Reports type 0 for every link.
		return 0;
	}
}
