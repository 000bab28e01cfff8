package app.paste.menu.chooser;

import emo.doors.Document2;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.EList;
import emo.ebeans.UIConstants;

import app.telriren.ListenerHub;

import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 选择文件中的一个文字处理文档：列出 ListenerHub.getFieldNames 给出的文档名，
 * 确定时交回所选的名字，取消时交回 null。
 */
public class TextProcessingChooser extends EDialog implements ActionListener {

    /** 列表的宽度 */
    private static final int LIST_WIDTH = UIConstants.DPIAdjust(220);
    /** 列表的高度 */
    private static final int LIST_HEIGHT = UIConstants.DPIAdjust(150);

    /** 用于保存对话框位置 */
    private static int dialogId = 0;

    /** 文件中的文字处理文档名 */
    private final String[] names;
    /** 文档名列表 */
    private EList nameList;
    /** 确定时选中的文档名，取消时为 null */
    private String chosenName;

    /**
     * 构造方法
     * @param owner 父窗口
     * @param modal 是否有模式
     * @param document 打开的文件
     * @param title 对话框标题
     */
    public TextProcessingChooser(Frame owner, boolean modal, Document2 document, String title) {
        super(owner, modal);
        setTitle(title);
        String[] fieldNames = ListenerHub.getFieldNames(document);
        this.names = fieldNames != null ? fieldNames : new String[0];
        initControls();
    }

    /**
     * 初始化控件：文档名列表，确定和取消按钮
     */
    private void initControls() {
        nameList = new EList(names, LIST_WIDTH, LIST_HEIGHT, true);
        if (names.length > 0) {
            nameList.setSelectedIndex(0);
        }
        nameList.added(panel, 0, 0);

        int x = LIST_WIDTH + LayoutMetrics.hGap;
        EButton okButton = new EButton("确定");
        EButton cancelButton = new EButton("取消");
        okButton.added(panel, x, 0, LayoutMetrics.buttonWidth, this);
        cancelButton.added(panel, x, LayoutMetrics.buttonHeight + LayoutMetrics.buttonGap,
                LayoutMetrics.buttonWidth, this);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        okButton.setEnabled(names.length > 0);
        setButton(okButton, cancelButton);
        setDefaultFocus(nameList);
        dialogId = init(dialogId, x + LayoutMetrics.buttonWidth, LIST_HEIGHT);
    }

    /**
     * 显示对话框（有模式时等到它关闭），返回选中的文档名；取消或未选时返回 null。
     * @return 选中的文档名
     */
    public String chooseName() {
        chosenName = null;
        setVisible(true);
        return chosenName;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == ok) {
            int index = nameList.getSelectedIndex();
            if (index >= 0) {
                chosenName = names[index];
                setDialogResult(-1);
            }
        }
        close();
    }
}
