/*
 * Answers resolve requests for a shell application. When the low 16 bits of the symbol equal 4234,
 * it registers a sample application with the context's menu resource, using an executable path
 * that depends on the OS value; it always returns null.
 */
package test;

import emo.ebeans.UIConstants;
import emo.system.ImageLoader;
import emo.system.AppContext2;
import emo.system.ValueResolver;

import javax.swing.ImageIcon;

/**
 *  Java指示响应类示例；
 */
public class ShellAppSample implements ValueResolver {

    private AppContext2 mainControl;

    public ShellAppSample(AppContext2 control) {
        this.mainControl = control;
    }

    @Override
    public Object resolve(int symbol, Object nls) {
        Object result = null;
        // For example the symbol 0x1108A casts to 0x108A, which is 4234.
        switch ((short) symbol)                                         //只取低16位进行比较
        {
            case 4234:                                                  //创建应用处理
                String path = UIConstants.OS == 0 ? "ShellAppSample\\ShellAppSample.exe" : "ShellAppSample";
                ImageIcon icon = ImageLoader.getIcon(462);
                mainControl.menuResource.register(1074790400, "样例应用", icon, path);
                break;
        }
        return result;
    }
}
