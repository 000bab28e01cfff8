package vba.office;

import emo.system.MessageBox;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * ToolKit.java
 */
public class ToolKit extends OfficeBaseImpl {

    /**
     * The class id.
     */
    private static final short clsid = 10123;

    /**
     * create
     * @param parent The parent object.
     */
    public ToolKit(Object app, Object parent) {
        super(app, parent);
    }

    /**
     * 判断文件是否存在。
     * @param path 文件路径。
     * @return True 为存在。
     */
    public boolean isExistFile(String path) {
        File file = new File(path);
        // Also true for directories, not only regular files.
        if(file.exists()){
            return true;
        }
        return false;
    }

    /**
     * 返回文件最后修改日期。
     * @param path 文件路径。
     * @return 文件最后修改日期。
     */
    public String lastModifiedTime(String path) {
        File file = new File(path);
        Calendar cal = Calendar.getInstance();
        // File.lastModified returns 0 when the file is missing or unreadable, so a missing path
        // gives the epoch time in the local zone, not an error.
        long time = file.lastModified();
        //设置时间显示格式
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //格式化文件修改时间
        cal.setTimeInMillis(time);
        String timeStr = formatter.format(cal.getTime());

        return timeStr;
    }

    /**
     * 显示带指定标题、消息和单选按钮和命令按钮的窗体并返回 Integer，指示用户单击的按钮。
     * @param msg 对话框中显示的消息。
     * @param type 对话框中显示的按钮的数字和类型以及使用的图标样式。
     * @param title 对话框标题栏中显示的字符串表达式。
     * @return Integer.
     */
    public int showMessageDialog(String msg,int type,String title) {
        return (Integer)invoke(this,"showMessageDialogImpl",new Class[]{String.class, int.class, String.class},new Object[]{msg,type,title});
    }
    public int showMessageDialogImpl(String msg,int type,String title) {
        writeLog("ToolKit::showMessageDialog(" + msg + "," + type + "," + title + ")");
        // Turns message suppression back on for good, so the dialog is shown even if a macro had
        // suppressed message boxes, and it stays unsuppressed afterwards.
        if(MessageBox.isSilent()) MessageBox.setSilent(false);
        // A null owner window; the int from showDialog identifies the button the user clicked.
        return MessageBox.showFrameMessage(null, msg, type, title);
    }
}
