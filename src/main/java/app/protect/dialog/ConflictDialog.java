/*
 * A dialog that shows one of the current user's changes beside a conflicting change from another
 * user and records which choice button was pressed. The constructor builds two single-entry lists
 * and the buttons from a four-string message, then shows the dialog. actionPerformed maps the
 * clicked button to an integer and closes the dialog, and the caller reads that integer through
 * getResult.
 */
package app.protect.dialog;

import game.commonkit.TextMeasure;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;

import ui.LayoutMetrics;
import ui.layout.DrawSurface;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;

/**
 * 协同编辑时的冲突解决对话框。
 * <p>
 * 当有其他用户也对当前用户正在编辑的区域进行修改时，弹出此对话框让用户选择如何处理冲突：
 * 接受本用户的更改、接受其他用户的更改、全部接受本用户、全部接受其他用户或取消。
 */
public class ConflictDialog extends EDialog implements ActionListener {
    private EButton acceptOtherButton;
    private EButton acceptAllMineButton;
    private EButton acceptAllOthersButton;
    /**
     * Each model holds exactly one entry: the change description taken from msg[1] or msg[3].
     */
    private DefaultListModel mineModel;
    private DefaultListModel othersModel;
    /**
     * Stays 0 unless actionPerformed sets it, so closing the dialog any other way reads as 0.
     */
    private int result;
    /**
     * Static, so the position that init returns carries over from one conflict dialog to the next.
     */
    private static int lastY = 0;

    /**
     * @param frame 父窗口
     * @param msg   字符串数组，[0] 工作表名，[1] 本用户改动描述，[2] 他人用户名，[3] 他人改动描述
     */
    public ConflictDialog(Frame frame, String[] msg) {
        super(frame, true);
        this.setTitle("解决冲突");
        layout(msg);
        show();
    }

    /** 构建冲突对比对话框布局（含列表框和操作按钮）。 */
    private void layout(String[] msg) {
        // msg needs at least four entries or this throws ArrayIndexOutOfBoundsException, and a
        // null sheet name or user name throws NullPointerException in the concat calls below.
        String sheet = msg[0];
        String myChange = msg[1];
        String another = msg[2];
        String otherChange = msg[3];
        this.mineModel = new DefaultListModel();
        this.mineModel.addElement(myChange);
        this.othersModel = new DefaultListModel();
        this.othersModel.addElement(otherChange);
        EList list = new EList(this.mineModel, DrawSurface.CONFLICT_LIST_W,
                LayoutMetrics.LIST_ROW_H * 2 + LayoutMetrics.LIST_EXTRA, true);
        list.added(this.panel, 0, 0,
                new ELabel("在工作表\u201c".concat(sheet).concat("\u201d上的更改:")), -1, this);
        // Each list is 2*LIST_ROW_H + LIST_EXTRA tall and the second starts 4*LIST_ROW_H down, so
        // the bottom button row lands at 8*LIST_ROW_H.
        int y = LayoutMetrics.LIST_ROW_H * 4;
        list = new EList(this.othersModel, DrawSurface.CONFLICT_LIST_W,
                LayoutMetrics.LIST_ROW_H * 2 + LayoutMetrics.LIST_EXTRA, true);
        list.added(this.panel, 0, y, new ELabel(another.concat("的更改发生冲突:")),
                -1, this);
        y = y + LayoutMetrics.LIST_ROW_H * 4;
        // The side buttons sit just right of the lists: the first starts at height 2*GAP - PAD and
        // the second 4*GAP below it.
        int x = DrawSurface.CONFLICT_LIST_W + LayoutMetrics.PAD;
        int yy = LayoutMetrics.GAP * 2 - LayoutMetrics.PAD;
        // The accept-mine choice is the inherited ok button, which actionPerformed treats the same
        // as cancel and maps to 0.
        this.ok = new EButton("接受本用户(M)", 'M', this.panel, x, yy, DrawSurface.CONFLICT_BTN_W, this);
        this.ok.addActionListener(this);
        yy += LayoutMetrics.GAP * 4;
        this.acceptOtherButton = new EButton("接受其他用户(O)", 'O', this.panel, x, yy, DrawSurface.CONFLICT_BTN_W, this);
        this.acceptOtherButton.addActionListener(this);
        // Bottom-row widths come from the label text plus PAD on each side, and each button starts
        // BUTTON_GAP after the one before, so Cancel sits at w1 + w2 + 2*BUTTON_GAP.
        int w1 = TextMeasure.minTextWidth("全部接受本用户(A)") + LayoutMetrics.PAD * 2;
        this.acceptAllMineButton = new EButton("全部接受本用户(A)", 'A', this.panel, 0, y, w1, this);
        this.acceptAllMineButton.addActionListener(this);
        int w2 = TextMeasure.minTextWidth("全部接受其他用户(S)") + LayoutMetrics.PAD * 2;
        x = w1 + LayoutMetrics.BUTTON_GAP;
        this.acceptAllOthersButton = new EButton("全部接受其他用户(S)", 'S', this.panel, x, y, w2, this);
        this.acceptAllOthersButton.addActionListener(this);
        x = x + w2 + LayoutMetrics.BUTTON_GAP;
        this.cancel = new EButton("取消", 'c', this.panel, x, y, DrawSurface.CONFLICT_BTN_W, this);
        y = y + LayoutMetrics.BOTTOM_MARGIN;
        lastY = init(lastY, DrawSurface.CONFLICT_DLG_W, y);
    }

    /** 各按钮点击后设置对应的操作结果并关闭对话框。 */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        // Any source other than the three named buttons, including ok and cancel, falls through to
        // 0.
        if (src == this.acceptOtherButton)
            this.result = 1;
        else if (src == this.acceptAllMineButton)
            this.result = 2;
        else if (src == this.acceptAllOthersButton)
            this.result = 3;
        else
            this.result = 0;
        this.close();
    }

    /**
     * 获取用户的选择结果。
     * @return 0=接受本用户或取消, 1=接受他用户, 2=全部接受本用户, 3=全部接受他用户
     */
    public int getResult() {
        return this.result;
    }
}
