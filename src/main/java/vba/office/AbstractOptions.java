/*
 * Exposes application options, mostly delegating to the options object of the main control taken
 * from the application at construction. The run-in-thread and OFD progress dialog accessors go
 * through the inherited invoke with the name of a matching Impl method that does the real work.
 * Embedded fonts and proxy call the options directly, and the HTTPS flag lives only in this
 * object.
 */
package vba.office;

import emo.system.AppContext2;
import g.x.b.OfdExporter;

@SuppressWarnings("rawtypes")
public class AbstractOptions extends OfficeBaseImpl {

    protected AppContext2 mainControl;
    private boolean generalHttps = false;// 默认不支持全局HTTPS

    public AbstractOptions(AbstractApplication application, Object provider) {
        super(application, provider);
        mainControl = application.getMainControl();
    }

    public void setRunInThread(boolean bl) {
        // The Impl method is named as a string here, so renaming it or changing its parameter type
        // must be matched in this call.
        invoke(this, "setRunInThreadImpl", new Class[]{boolean.class}, new Object[]{bl});
    }

    public void setRunInThreadImpl(boolean bl) {
        mainControl.getOptions().setRunInThread(bl);
    }

    public boolean isRunInThread() {
        Object result = invoke(this, "isRunInThreadImpl", null, null);
        // If the invoked call yields anything but a Boolean, null included, the getter reports
        // true.
        if (result instanceof Boolean) {
            return ((Boolean) result).booleanValue();
        }
        return true;
    }

    public boolean isRunInThreadImpl() {
        return mainControl.getOptions().isRunInThread();
    }

    public boolean isShowOFDProgressDlg() {
        Object result = invoke(this, "isShowOFDProgressDlgImpl", null, null);
        if (result instanceof Boolean) {
            return ((Boolean) result).booleanValue();
        }
        return true;
    }

    public boolean isShowOFDProgressDlgImpl() {
        // The flag is static state of OfdExporter, so it is shared by every options object rather
        // than held per instance.
        return OfdExporter.isActive();
    }

    public void setShowOFDProgressDlg(boolean show) {

        invoke(this, "setShowOFDProgressDlgImpl", new Class[]{boolean.class}, new Object[]{show});
    }

    public void setShowOFDProgressDlgImpl(boolean show) {
        OfdExporter.setActive(show);
    }

    /**
     * 获取是否使用嵌入字体.
     *
     * @return true|false
     */
    public boolean isUseEmbedFonts() {
        return mainControl.getOptions().isUseEmbedFonts();
    }

    /**
     * 设置是否使用嵌入字体.
     *
     * @param u true|false
     */
    public void setUseEmbedFonts(boolean u) {
        mainControl.getOptions().setUseEmbedFonts(u);
    }

    /**
     * 判断是否设置全局HTTPS
     * @return true:是,false:否
     */
    public boolean isGeneralHttps(){
        writeLog("AbstractOptions::isGeneralHttps()::generalHttps=" + this.generalHttps);
        return generalHttps;
    }

    /**
     * 设置全局用HTTPS标识
     * @param generalHttps true:是,false:否
     */
    public void setGeneralHttps(boolean generalHttps){
        writeLog("AbstractOptions::setGeneralHttps(" + generalHttps + ")");
        this.generalHttps = generalHttps;
    }

    /**
     * 设置代理
     * @param enabled 是否启用代理
     * @param host 代理设置中的地址和端口
     */
    public void setProxy(boolean enabled, String host){
        mainControl.getOptions().setProxy(enabled, host);
    }
}
