/*
 * Shows seven mutually exclusive radio buttons for changing text case or character width,
 * preselects one from the first element of the caller's parameter list, and on OK hands the chosen
 * index back through the document controller. The constructor stores the list and callback, then
 * builds the options and the OK and Cancel buttons, sizes the window through init and shows it.
 * The static bounds value is passed into init and stored back, so it carries over from one opening
 * to the next. extraAction unhooks the OK listener and clears control references as cleanup.
 */
package app.paste.menu.dialog;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EDialog;
import emo.ebeans.ERadioButton;

import ui.LayoutMetrics;
import app.panel.geometry.PanelSizes;
import app.doc.api.control.DocumentController;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

/**
 * Class: CaseDialog：选择大小写对话框
 */
public class CaseDialog
	extends EDialog
	implements ActionListener
{
        // 对话框的宽度和高度
        private int baseX = PanelSizes.DIALOG_WIDTH + 0 + 0;
        /**
         * Height fits five option rows, one per case option in the first column, plus the button
         * row and the top and bottom gaps.
         */
        private int baseY = 5 * LayoutMetrics.ROW_HEIGHT + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BOTTOM_GAP + LayoutMetrics.TOP_GAP;

        //init 返回的对话框状态，下次打开时再传入
        private static int savedBounds = 0;
        //按钮组对象
        private EButtonGroup caseGroup;

        //选择大小写的选择项对象
        private ERadioButton capitalizeFirstButton;
        private ERadioButton lowercaseButton;
        private ERadioButton uppercaseButton;
        private ERadioButton titleCaseButton;
        private ERadioButton toggleCaseButton;
        private ERadioButton halfWidthButton;
        private ERadioButton fullWidthButton;

        //保留的单选按钮
        private ERadioButton spareButtonA;
        private ERadioButton spareButtonB;

        //参数集合对象
        private List params;
        //回调对象，用于执行相应方法
        private DocumentController callback;
        //执行方法用的模式值
        private int mode;

        /**
         * A null params skips preselection, and a null params or callback makes OK just close; all
         * arguments are stored before setupDialog runs because building the options reads params.
         */
        public CaseDialog(Frame frame, boolean b, List params, DocumentController callback, int mode)
        {
                super(frame, b);

                this.params = params;
                this.callback = callback;
                this.mode = mode;

                setupDialog();
        }

        /**
         * 安装按钮及其他组件
         */
        private void setupDialog()
        {
                setTitle("更改大小写");

                createRadioButtons();

                //创建对话框按钮及布局
                ok = new EButton("确定", panel, baseX - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.BUTTON_GAP, baseY - LayoutMetrics.BUTTON_HEIGHT, this);
                // Both buttons sit on the bottom row with Cancel flush right and OK one gap to its
                // left; for a width of 300, button width 80 and gap 10, OK starts at x 130 and
                // Cancel at x 220.
                cancel = new EButton("取消", panel, baseX - LayoutMetrics.BUTTON_WIDTH, baseY - LayoutMetrics.BUTTON_HEIGHT, this);

                // init receives the value kept from the previous dialog and returns the one to
                // keep, and it is called after every control is created and before show.
                savedBounds = init(savedBounds, baseX, baseY);
                ok.addActionListener(this);
                setResizable(false);

                show();
        }

        /**
         * 创建单选按钮集合
         */
        private void createRadioButtons()
        {
                //创建选择项对象数组
                capitalizeFirstButton =
                        new ERadioButton("句首字母大写(S)", true, 'S');
                // The first option sits at the top gap and each later one is placed one row below
                // the previous button's y, so these calls must stay in this order.
                capitalizeFirstButton.added(panel, 0, LayoutMetrics.TOP_GAP);
                lowercaseButton =
                        new ERadioButton("全部小写(L)", false, 'l');
                lowercaseButton.added(panel, 0, capitalizeFirstButton.getY() + LayoutMetrics.ROW_HEIGHT);
                uppercaseButton =
                        new ERadioButton("全部大写(U)", false, 'U');
                uppercaseButton.added(panel, 0, lowercaseButton.getY() + LayoutMetrics.ROW_HEIGHT);
                titleCaseButton =
                        new ERadioButton("词首字母大写(T)", false, 'T');
                titleCaseButton.added(panel, 0, uppercaseButton.getY() + LayoutMetrics.ROW_HEIGHT);
                toggleCaseButton =
                        new ERadioButton("转换大小写(G)", false, 'G');
                toggleCaseButton.added(panel, 0, titleCaseButton.getY() + LayoutMetrics.ROW_HEIGHT);
                //创建半角/全角选择项

                halfWidthButton = new ERadioButton("半角(W)", false, 'W');
                fullWidthButton = new ERadioButton("全角(F)", false, 'F');
                // The width options form a second column aligned with the first two case rows.
                halfWidthButton.added(panel, PanelSizes.SECOND_COLUMN_X + 0, capitalizeFirstButton.getY());
                fullWidthButton.added(panel, PanelSizes.SECOND_COLUMN_X + 0, lowercaseButton.getY());

                //创建EButtonGroup对象并初始化
                caseGroup = new EButtonGroup(
                        new ERadioButton[]{capitalizeFirstButton, lowercaseButton, uppercaseButton, titleCaseButton, toggleCaseButton, halfWidthButton, fullWidthButton}, this, null);
                // Group indexes follow the array order: 0 sentence case, 1 lowercase, 2 uppercase,
                // 3 title case, 4 toggle, 5 half width, 6 full width; the same numbering is sent
                // back on OK.
                if (params != null)
                {
                        // A non-null list must hold at least one element, otherwise get(0) throws
                        // IndexOutOfBoundsException, and a non-null first element must be an
                        // Integer or the cast fails.
                        Object o = params.get(0);
                        if (o != null)
                        {
                                int m = ((Integer)o).intValue();
                                if (m >= 0 && m <=8)
                                {
                                        // For example a stored 2 preselects the uppercase option;
                                        // without a valid value the sentence-case button stays
                                        // selected from its constructor.
                                        caseGroup.setSelectIndex(m);
                                }
                        }
                }
        }

        /**
         * 动作事件方法
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
                if (e.getSource() == ok)
                {
                        if (this.callback != null && params != null)
                        {
                                // Both values are inserted at the front, shifting the caller's
                                // elements right, so the list must be modifiable; a list [3] with
                                // uppercase chosen becomes [2, 0, 3].
                                params.add(0, new Integer(this.caseGroup.getSelectIndex()));
                                params.add(1, Integer.valueOf(0));
                                this.callback.execute(params, 10, 0);
                        }
                        // The dialog closes on OK whether or not the callback was run.
                        close();
                }
        }                                // end of actionPerformed(ActionEvent e)

        //对话框关闭前的清理工作
        @Override
        protected void extraAction()
        {
                //释放事件侦听器
                ok.removeActionListener(this);

                //释放控件的引用
                toggleCaseButton = null;
                titleCaseButton = null;
                uppercaseButton = null;
                lowercaseButton = null;
                capitalizeFirstButton = null;
                // Dropping these references lets the controls be collected once the dialog is
                // gone.
                caseGroup = null;
        }
} // end of Class CaseDialog
