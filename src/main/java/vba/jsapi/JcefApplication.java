package vba.jsapi;

import vba.office.AbstractApplication;
import vba.office.ApplicationFactory;

/**
 * Jcef插件用到的与office相关的应用类,工厂类
 */
public class JcefApplication
{
	/**
	 * 获取office中不同应用类的实例化对象,factory设计模式
	 * @param appType 应用类别 0: Excel 1: word 2: PPT
	 * @return 对应的应用对象，类别未知时返回null
	 */
	public static Object getApplication(int appType)
	{
		AbstractApplication app = null;
		// Unknown types return null.
		if(appType == 0) //excel
			app = ApplicationFactory.getExcelApp();
		else if(appType == 1) //word
			app = ApplicationFactory.getWordApp();
		else if(appType == 2) {//PPT
			app = ApplicationFactory.getPPTApp(null);
		}
		
		return app;
	}

}
