package emo.page.taskpane;

import app.chart.style2.NumberUtils2;
import app.resource.ui.labels.ActionCommands;
import app.imagecache.DocumentModel;
import animation.effect.AnimationEffect;
import app.slide.model.event.AnimationModelListener;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.sheet.edit5.TextLayouts;
import app.transition.AnimationUtils;
import app.slide.view.EditMediator;
import app.view.layout.event.AnimationPaneListener;
import emo.ebeans.taskpane.ETPAnimationList;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * “自定义动画”任务窗格的UI
 */
public final class CustomAnimationPane extends JPanel implements ActionListener, FocusListener, ICellRenderer, ITaskPanel, KeyListener, AnimationPaneListener, AnimationModelListener, ShapeChangeListener, MouseMotionListener,MouseListener {


    /**列表组件*/
    private ETPAnimationList list;

    //单击启动的图标
    private ImageIcon mouseIcon;
    //用来指代自动播放
    private ImageIcon timeIcon;

    /**幻灯片模型*/
    private DocumentModel model;

    private AnimationItemList animationList;

    /**存储项*/
    private Vector listVector;

    /**幻灯片动画方案*/
    private AnimationScheme item;

    private int number = 0;

    /**动画选项下拉项的助记符*/
    public static char[][] mnemonic;

    /**进入动画选项属性的状态数据*/
    public static int[][] enterState;

    /**强调动画选项属性的状态数据*/
    public static int[][] stressState;
    /**退出动画选项属性的状态数据*/
    public static int[][] exitState;

    /**强调动画属性索引*/
    private static int[][] stressAttrIndex;

    /**强调动画中属性标题*/
    public String[] stressAttrTitle;

    /*动画动画的类型*/
    private int animationType = -1;
    /*动画动画的序号*/
    private int effectIndex = -1;

    /*选择的动画选项的一组对象*/
    private int[] selectState;

    /**字体名*/
    public String[] fontNames;

    private EditMediator mediator;

    private ArrayList triggerTipList;

    private ArrayList tipList;

    /**
     * 对动画选项属性的初始化
     */
    private void initAttrData(){
        // Holds the two indices of the chosen animation option; starts zeroed.
        selectState = new int[2];
        fontNames = NumberUtils2.getFontNames();
        // One mnemonic row per option drop-down; row lengths match that drop-down's entry count,
        // and a letter may repeat within a row.
        mnemonic = new char[][]{
                {'H', 'V'},
                {'B', 'L', 'R', 'T'},
                {'B', 'L', 'R', 'T', 'E', 'I', 'O', 'P'},
                {'I', 'O'},
                {'L', 'E', 'R', 'I'},
                {'1', '2', '3', '4', '8'},
                {'H', 'O', 'V', 'E'},
                {'A', 'D'},
                {'A', 'B', 'L', 'R', 'T'},
                {'I', 'C', 'I', 'O', 'B', 'U'},
                {'U', 'L', 'E', 'R'},
                {'A', 'U'},
                {'O', 'C', 'U', 'I', 'B', 'I'},
                {'T', 'S', 'L', 'E', 'U', 'H', 'V', 'B'},
                {'T', 'S', 'L', 'E'},
                {'B', 'I', 'U'},
                {'2', '5', '7', '1'},
                {'Q', 'H', 'F', 'T', 'U', 'C', 'O'}
        };
        //动画属性索引
        stressAttrIndex = new int[][]{
                {2, 7},
                {5},
                {5},
                {2},
                {0},
                {5},
                {0},
                {1},
                {2, 4},
                {},
                {},
                {},
                {},
                {5},
                {5},
                {},
                {},
                {5},
                {},
                {},
                {},
                {5},
                {5},
                {0},
                {0},
                {},
                {5},
                {},
                {},
                {},
                {5}
        };

        //动画属性标题
        stressAttrTitle = new String[]{
                "尺寸:",
                ActionCommands.STRESS_TITLE_1[0],
                ActionCommands.STRESS_TITLE_2[0],
                ActionCommands.STRESS_TITLE_3[0],
                ActionCommands.STRESS_TITLE_4[0],
                ActionCommands.STRESS_TITLE_5[0],
                ActionCommands.STRESS_TITLE_6[0],
                ActionCommands.STRESS_TITLE_7[0],
                ActionCommands.STRESS_TITLE_7[0],
                "",
                "",
                "",
                "",
                ActionCommands.STRESS_TITLE_13[0],
                ActionCommands.STRESS_TITLE_13[0],
                "",
                "",
                ActionCommands.STRESS_TITLE_13[0],
                "",
                "",
                "",
                ActionCommands.STRESS_TITLE_13[0],
                ActionCommands.STRESS_TITLE_13[0],
                ActionCommands.STRESS_TITLE_13[0],
                ActionCommands.STRESS_TITLE_13[0],
                "",
                ActionCommands.STRESS_TITLE_13[0],
                "",
                "",
                "",
                ActionCommands.STRESS_TITLE_13[0]
        };

        //进入动画 52 项
        int[][] ten_atates = new int[52][];
        int[] tslues1 = new int[6];
        tslues1[1] = -1;
        tslues1[3] = -1;
        tslues1[5] = 4;
        ten_atates[0] = tslues1;

        int[] tslues2 = new int[6];
        tslues2[1] = 1;
        tslues2[2] = 1;
        tslues2[3] = -1;
        tslues2[5] = 4;
        ten_atates[1] = tslues2;

        int[] tslues3 = new int[6];
        tslues3[0] = -1;
        tslues3[1] = -1;
        tslues3[2] = -1;
        tslues3[3] = -1;
        tslues3[4] = -1;
        tslues3[5] = -1;
        ten_atates[2] = tslues3;

        int[] tslues4 = new int[6];
        tslues4[2] = 2;
        tslues4[3] = -1;
        tslues4[5] = 4;
        ten_atates[3] = tslues4;

        int[] tslues5 = new int[6];
        tslues5[1] = -1;
        tslues5[2] = 3;
        tslues5[3] = -1;
        tslues5[5] = 4;
        ten_atates[4] = tslues5;

        int[] tslues6 = new int[6];
        tslues6[1] = 1;
        tslues6[2] = 1;
        tslues6[3] = -1;
        ten_atates[5] = tslues6;

        int[] tslues7 = new int[6];
        tslues7[1] = -1;
        tslues7[2] = 4;
        tslues7[3] = -1;
        tslues7[5] = 4;
        ten_atates[6] = tslues7;

        int[] tslues8 = new int[6];
        tslues8[1] = -1;
        tslues8[2] = 3;
        tslues8[3] = -1;
        tslues8[5] = 2;
        ten_atates[7] = tslues8;

        int[] tslues9 = new int[6];
        tslues9[1] = -1;
        tslues9[2] = 5;
        tslues9[3] = -1;
        tslues9[4] = 3;
        tslues9[5] = 2;
        ten_atates[8] = tslues9;

        int[] tslues10 = new int[6];
        tslues10[1] = -1;
        tslues10[2] = 6;
        tslues10[3] = -1;
        tslues10[5] = 4;
        ten_atates[9] = tslues10;

        int[] tslues11 = new int[6];
        tslues11[1] = -1;
        tslues11[2] = 7;
        tslues11[3] = -1;
        tslues11[5] = 4;
        ten_atates[10] = tslues11;

        int[] tslues12 = new int[6];
        tslues12[1] = 1;
        tslues12[2] = 1;
        tslues12[3] = -1;
        tslues12[5] = 4;
        ten_atates[11] = tslues12;

        int[] tslues13 = new int[6];
        tslues13[0] = -1;
        tslues13[1] = -1;
        tslues13[2] = -1;
        tslues13[3] = -1;
        tslues13[4] = -1;
        tslues13[5] = 3;
        ten_atates[12] = tslues13;

        int[] tslues14 = new int[6];
        tslues14[0] = -1;
        tslues14[1] = -1;
        tslues14[2] = -1;
        tslues14[3] = -1;
        tslues14[4] = -1;
        tslues14[5] = 2;
        ten_atates[13] = tslues14;

        int[] tslues15 = new int[6];
        tslues15[1] = -1;
        tslues15[2] = 3;
        tslues15[3] = -1;
        tslues15[5] = 2;
        ten_atates[14] = tslues15;

        int[] tslues16 = new int[6];
        tslues16[1] = -1;
        tslues16[3] = -1;
        tslues16[5] = 4;
        ten_atates[15] = tslues16;

        int[] tslues17 = new int[6];
        tslues17[0] = -1;
        tslues17[1] = -1;
        tslues17[2] = -1;
        tslues17[3] = -1;
        tslues17[4] = -1;
        tslues17[5] = -1;
        ten_atates[16] = tslues17;

        int[] tslues18 = new int[6];
        tslues18[0] = -1;
        tslues18[1] = -1;
        tslues18[2] = -1;
        tslues18[3] = -1;
        tslues18[4] = -1;
        tslues18[5] = 4;
        ten_atates[17] = tslues18;

        int[] tslues19 = new int[6];
        tslues19[1] = -1;
        tslues19[2] = 3;
        tslues19[3] = -1;
        tslues19[5] = 2;
        ten_atates[18] = tslues19;

        int[] tslues20 = new int[6];
        tslues20[0] = -1;
        tslues20[1] = -1;
        tslues20[2] = -1;
        tslues20[3] = -1;
        tslues20[4] = -1;
        tslues20[5] = 2;
        ten_atates[19] = tslues20;

        int[] tslues21 = new int[6];
        tslues21[0] = -1;
        tslues21[1] = -1;
        tslues21[2] = -1;
        tslues21[3] = -1;
        tslues21[4] = -1;
        tslues21[5] = 2;
        ten_atates[20] = tslues21;

        int[] tslues22 = new int[6];
        tslues22[0] = -1;
        tslues22[1] = -1;
        tslues22[2] = -1;
        tslues22[3] = -1;
        tslues22[4] = -1;
        tslues22[5] = 4;
        ten_atates[21] = tslues22;

        int[] tslues23 = new int[6];
        tslues23[0] = -1;
        tslues23[1] = -1;
        tslues23[2] = -1;
        tslues23[3] = -1;
        tslues23[4] = -1;
        tslues23[5] = 3;
        ten_atates[22] = tslues23;

        int[] tslues24 = new int[6];
        tslues24[0] = -1;
        tslues24[1] = -1;
        tslues24[2] = -1;
        tslues24[3] = -1;
        tslues24[4] = -1;
        tslues24[5] = 3;
        ten_atates[23] = tslues24;

        int[] tslues25 = new int[6];
        tslues25[0] = -1;
        tslues25[1] = -1;
        tslues25[2] = -1;
        tslues25[3] = -1;
        tslues25[4] = -1;
        tslues25[5] = 4;
        ten_atates[24] = tslues25;

        int[] tslues26 = new int[6];
        tslues26[0] = -1;
        tslues26[1] = -1;
        tslues26[2] = -1;
        tslues26[3] = -1;
        tslues26[4] = -1;
        tslues26[5] = 3;
        ten_atates[25] = tslues26;

        int[] tslues27 = new int[6];
        tslues27[0] = -1;
        tslues27[1] = -1;
        tslues27[2] = -1;
        tslues27[3] = -1;
        tslues27[4] = -1;
        tslues27[5] = 3;
        ten_atates[26] = tslues27;

        int[] tslues28 = new int[6];
        tslues28[1] = 2;
        tslues28[2] = 8;
        tslues28[3] = -1;
        tslues28[5] = 4;
        ten_atates[27] = tslues28;

        int[] tslues29 = new int[6];
        tslues29[0] = -1;
        tslues29[1] = -1;
        tslues29[2] = -1;
        tslues29[3] = -1;
        tslues29[4] = -1;
        tslues29[5] = 3;
        ten_atates[28] = tslues29;

        int[] tslues30 = new int[6];
        tslues30[1] = -1;
        tslues30[2] = 9;
        tslues30[3] = -1;
        tslues30[5] = 4;
        ten_atates[29] = tslues30;

        int[] tslues31 = new int[6];
        tslues31[0] = -1;
        tslues31[1] = -1;
        tslues31[2] = -1;
        tslues31[3] = -1;
        tslues31[4] = -1;
        tslues31[5] = 3;
        ten_atates[30] = tslues31;

        int[] tslues32 = new int[6];
        tslues32[0] = -1;
        tslues32[1] = -1;
        tslues32[2] = -1;
        tslues32[3] = -1;
        tslues32[4] = -1;
        tslues32[5] = 3;
        ten_atates[31] = tslues32;

        int[] tslues33 = new int[6];
        tslues33[0] = -1;
        tslues33[1] = -1;
        tslues33[2] = -1;
        tslues33[3] = -1;
        tslues33[4] = -1;
        ten_atates[32] = tslues33;

        int[] tslues34 = new int[6];
        tslues34[0] = -1;
        tslues34[1] = -1;
        tslues34[2] = -1;
        tslues34[3] = -1;
        tslues34[4] = -1;
        tslues34[5] = 3;
        ten_atates[33] = tslues34;

        int[] tslues35 = new int[6];
        tslues35[0] = -1;
        tslues35[1] = -1;
        tslues35[2] = -1;
        tslues35[3] = -1;
        tslues35[4] = -1;
        tslues35[5] = 3;
        ten_atates[34] = tslues35;

        int[] tslues36 = new int[6];
        tslues36[0] = -1;
        tslues36[1] = -1;
        tslues36[2] = -1;
        tslues36[3] = -1;
        tslues36[4] = -1;
        tslues36[5] = 2;
        ten_atates[35] = tslues36;

        int[] tslues37 = new int[6];
        tslues37[0] = -1;
        tslues37[1] = -1;
        tslues37[2] = -1;
        tslues37[3] = -1;
        tslues37[4] = -1;
        tslues37[5] = 2;
        ten_atates[36] = tslues37;

        int[] tslues38 = new int[6];
        tslues38[0] = -1;
        tslues38[1] = -1;
        tslues38[2] = -1;
        tslues38[3] = -1;
        tslues38[4] = -1;
        tslues38[5] = 3;
        ten_atates[37] = tslues38;

        int[] tslues39 = new int[6];
        tslues39[0] = -1;
        tslues39[1] = -1;
        tslues39[2] = -1;
        tslues39[3] = -1;
        tslues39[4] = -1;
        tslues39[5] = 3;
        ten_atates[38] = tslues39;

        int[] tslues40 = new int[6];
        tslues40[0] = -1;
        tslues40[1] = -1;
        tslues40[2] = -1;
        tslues40[3] = -1;
        tslues40[4] = -1;
        tslues40[5] = 3;
        ten_atates[39] = tslues40;

        int[] tslues41 = new int[6];
        tslues41[0] = -1;
        tslues41[1] = -1;
        tslues41[2] = -1;
        tslues41[3] = -1;
        tslues41[4] = -1;
        tslues41[5] = 4;
        ten_atates[40] = tslues41;

        int[] tslues42 = new int[6];
        tslues42[0] = -1;
        tslues42[1] = -1;
        tslues42[2] = -1;
        tslues42[3] = -1;
        tslues42[4] = -1;
        tslues42[5] = 4;
        ten_atates[41] = tslues42;

        int[] tslues43 = new int[6];
        tslues43[0] = -1;
        tslues43[1] = -1;
        tslues43[2] = -1;
        tslues43[3] = -1;
        tslues43[4] = -1;
        tslues43[5] = 3;
        ten_atates[42] = tslues43;

        int[] tslues44 = new int[6];
        tslues44[0] = -1;
        tslues44[1] = -1;
        tslues44[2] = -1;
        tslues44[3] = -1;
        tslues44[4] = -1;
        tslues44[5] = 3;
        ten_atates[43] = tslues44;

        int[] tslues45 = new int[6];
        tslues45[0] = -1;
        tslues45[1] = -1;
        tslues45[2] = -1;
        tslues45[3] = -1;
        tslues45[4] = -1;
        tslues45[5] = 3;
        ten_atates[44] = tslues45;

        int[] tslues46 = new int[6];
        tslues46[0] = -1;
        tslues46[1] = -1;
        tslues46[2] = -1;
        tslues46[3] = -1;
        tslues46[4] = -1;
        tslues46[5] = 3;
        ten_atates[45] = tslues46;

        int[] tslues47 = new int[6];
        tslues47[0] = -1;
        tslues47[1] = -1;
        tslues47[2] = -1;
        tslues47[3] = -1;
        tslues47[4] = -1;
        tslues47[5] = 3;
        ten_atates[46] = tslues47;

        int[] tslues48 = new int[6];
        tslues48[0] = -1;
        tslues48[1] = -1;
        tslues48[2] = -1;
        tslues48[3] = -1;
        tslues48[4] = -1;
        tslues48[5] = 2;
        ten_atates[47] = tslues48;

        int[] tslues49 = new int[6];
        tslues49[0] = -1;
        tslues49[1] = -1;
        tslues49[2] = -1;
        tslues49[3] = -1;
        tslues49[4] = -1;
        tslues49[5] = 4;
        ten_atates[48] = tslues49;

        int[] tslues50 = new int[6];
        tslues50[1] = -1;
        tslues50[3] = -1;
        ten_atates[49] = tslues50;

        int[] tslues51 = new int[6];
        tslues51[0] = -1;
        tslues51[1] = -1;
        tslues51[2] = -1;
        tslues51[3] = -1;
        tslues51[4] = -1;
        tslues51[5] = 4;
        ten_atates[50] = tslues51;

        int[] tslues52 = new int[6];
        tslues52[0] = -1;
        tslues52[1] = -1;
        tslues52[2] = -1;
        tslues52[3] = -1;
        tslues52[4] = -1;
        ten_atates[51] = tslues52;


        enterState = ten_atates;

        //强调 31个属性
        int[][] palsulDates = new int[31][];
        int[] pslues1 = new int[6];
        pslues1[1] = -1;
        pslues1[2] = 13;
        pslues1[3] = 4;
        pslues1[5] = 2;
        palsulDates[0] = pslues1;

        int[] pslues2 = new int[6];
        pslues2[0] = 1;
        pslues2[1] = -1;
        pslues2[2] = -1;
        pslues2[3] = -1;
        pslues2[4] = 1;
        pslues2[5] = 2;
        palsulDates[1] = pslues2;

        int[] pslues3 = new int[6];
        pslues3[0] = 1;
        pslues3[1] = -1;
        pslues3[2] = -1;
        pslues3[3] = -1;
        pslues3[4] = 2;
        pslues3[5] = 2;
        palsulDates[2] = pslues3;

        int[] pslues4 = new int[6];
        pslues4[1] = -1;
        pslues4[2] = 14;
        pslues4[3] = -1;
        pslues4[4] = 3;
        pslues4[5] = 2;
        palsulDates[3] = pslues4;

        int[] pslues5 = new int[6];
        pslues5[0] = 2;
        pslues5[1] = -1;
        pslues5[2] = -1;
        pslues5[3] = -1;
        pslues5[4] = 4;
        pslues5[5] = 6;
        palsulDates[4] = pslues5;

        int[] pslues6 = new int[6];
        pslues6[0] = 1;
        pslues6[1] = -1;
        pslues6[2] = -1;
        pslues6[3] = -1;
        pslues6[4] = 5;
        pslues6[5] = 2;
        palsulDates[5] = pslues6;

        int[] pslues7 = new int[6];
        pslues7[1] = 4;
        pslues7[2] = 15;
        pslues7[3] = -1;
        pslues7[4] = 6;
        pslues7[5] = 6;
        palsulDates[6] = pslues7;

        int[] pslues8 = new int[6];
        pslues8[1] = -1;
        pslues8[2] = 16;
        pslues8[3] = -1;
        pslues8[4] = 7;
        pslues8[5] = 6;
        palsulDates[7] = pslues8;

        int[] pslues9 = new int[6];
        pslues9[1] = -1;
        pslues9[2] = 17;
        pslues9[3] = 4;
        pslues9[4] = 8;
        pslues9[5] = 2;
        palsulDates[8] = pslues9;

        int[] pslues10 = new int[6];
        pslues10[0] = -1;
        pslues10[1] = -1;
        pslues10[2] = -1;
        pslues10[3] = -1;
        pslues10[4] = -1;
        pslues10[5] = 4;
        palsulDates[9] = pslues10;

        int[] pslues11 = new int[6];
        pslues11[0] = -1;
        pslues11[1] = -1;
        pslues11[2] = -1;
        pslues11[3] = -1;
        pslues11[4] = -1;
        pslues11[5] = 4;
        palsulDates[10] = pslues11;

        int[] pslues12 = new int[6];
        pslues12[0] = -1;
        pslues12[1] = -1;
        pslues12[2] = -1;
        pslues12[3] = -1;
        pslues12[4] = -1;
        pslues12[5] = 4;
        palsulDates[11] = pslues12;

        int[] pslues13 = new int[6];
        pslues13[0] = -1;
        pslues13[1] = -1;
        pslues13[2] = -1;
        pslues13[3] = -1;
        pslues13[4] = -1;
        pslues13[5] = 4;
        palsulDates[12] = pslues13;

        int[] pslues14 = new int[6];
        pslues14[0] = 1;
        pslues14[1] = -1;
        pslues14[2] = -1;
        pslues14[3] = -1;
        pslues14[4] = 13;
        pslues14[5] = 3;
        palsulDates[13] = pslues14;

        int[] pslues15 = new int[6];
        pslues15[0] = 1;
        pslues15[1] = -1;
        pslues15[2] = -1;
        pslues15[3] = -1;
        pslues15[4] = 14;
        pslues15[5] = 1;
        palsulDates[14] = pslues15;

        int[] pslues16 = new int[6];
        pslues16[0] = -1;
        pslues16[1] = -1;
        pslues16[2] = -1;
        pslues16[3] = -1;
        pslues16[4] = -1;
        pslues16[5] = 4;
        palsulDates[15] = pslues16;

        int[] pslues17 = new int[6];
        pslues17[0] = -1;
        pslues17[1] = -1;
        pslues17[2] = -1;
        pslues17[3] = -1;
        pslues17[4] = -1;
        pslues17[5] = 4;
        palsulDates[16] = pslues17;

        int[] pslues18 = new int[6];
        pslues18[0] = 1;
        pslues18[1] = -1;
        pslues18[2] = -1;
        pslues18[3] = -1;
        pslues18[4] = 17;
        pslues18[5] = 4;
        palsulDates[17] = pslues18;

        int[] pslues19 = new int[6];
        pslues19[0] = -1;
        pslues19[1] = -1;
        pslues19[2] = -1;
        pslues19[3] = -1;
        pslues19[4] = -1;
        pslues19[5] = 2;
        palsulDates[18] = pslues19;

        int[] pslues20 = new int[6];
        pslues20[0] = -1;
        pslues20[1] = -1;
        pslues20[2] = -1;
        pslues20[3] = -1;
        pslues20[4] = -1;
        pslues20[5] = 4;
        palsulDates[19] = pslues20;

        int[] pslues21 = new int[6];
        pslues21[0] = -1;
        pslues21[1] = -1;
        pslues21[2] = -1;
        pslues21[3] = -1;
        pslues21[4] = -1;
        pslues21[5] = 4;
        palsulDates[20] = pslues21;

        int[] pslues22 = new int[6];
        pslues22[0] = 1;
        pslues22[1] = -1;
        pslues22[2] = -1;
        pslues22[3] = -1;
        pslues22[4] = 21;
        pslues22[5] = 4;
        palsulDates[21] = pslues22;

        int[] pslues23 = new int[6];
        pslues23[0] = 1;
        pslues23[1] = -1;
        pslues23[2] = -1;
        pslues23[3] = -1;
        pslues23[4] = 22;
        pslues23[5] = 4;
        palsulDates[22] = pslues23;

        int[] pslues24 = new int[6];
        pslues24[0] = -1;
        pslues24[1] = -1;
        pslues24[2] = -1;
        pslues24[3] = -1;
        pslues24[4] = 23;
        pslues24[5] = 3;
        palsulDates[23] = pslues24;

        int[] pslues25 = new int[6];
        pslues25[0] = 1;
        pslues25[1] = -1;
        pslues25[2] = -1;
        pslues25[3] = -1;
        pslues25[4] = 24;
        pslues25[5] = 4;
        palsulDates[24] = pslues25;

        int[] pslues26 = new int[6];
        pslues26[0] = -1;
        pslues26[1] = -1;
        pslues26[2] = -1;
        pslues26[3] = -1;
        pslues26[4] = -1;
        pslues26[5] = 4;
        palsulDates[25] = pslues26;

        int[] pslues27 = new int[6];
        pslues27[0] = 1;
        pslues27[1] = -1;
        pslues27[2] = -1;
        pslues27[3] = -1;
        pslues27[4] = 26;
        pslues27[5] = 2;
        palsulDates[26] = pslues27;

        int[] pslues28 = new int[6];
        pslues28[0] = -1;
        pslues28[1] = -1;
        pslues28[2] = -1;
        pslues28[3] = -1;
        pslues28[4] = -1;
        pslues28[5] = 4;
        palsulDates[27] = pslues28;

        int[] pslues29 = new int[6];
        pslues29[0] = -1;
        pslues29[1] = -1;
        pslues29[2] = -1;
        pslues29[3] = -1;
        pslues29[4] = -1;
        pslues29[5] = 6;
        palsulDates[28] = pslues29;

        int[] pslues30 = new int[6];
        pslues30[0] = -1;
        pslues30[1] = -1;
        pslues30[2] = -1;
        pslues30[3] = -1;
        pslues30[4] = -1;
        pslues30[5] = 3;
        palsulDates[29] = pslues30;

        int[] pslues31 = new int[6];
        pslues31[0] = 1;
        pslues31[1] = -1;
        pslues31[2] = -1;
        pslues31[3] = -1;
        pslues31[4] = 30;
        pslues31[5] = 4;
        palsulDates[30] = pslues31;
        stressState = palsulDates;

        //退出动画大多复用进入动画的数据
        int[][] extSltes = new int[52][];
        extSltes[0] = enterState[0];
        extSltes[1] = enterState[1];
        int[] extDates3 = new int[6];
        extDates3[1] = 5;
        extDates3[2] = 2;
        extDates3[3] = -1;
        extDates3[5] = 4;
        extSltes[2] = extDates3;
        // The mapping is not one-to-one: several exit slots point at shifted or reordered entry
        // rows (for example exit 17 uses entry 2, exit 23 uses entry 27, exit 46 to 48 use entry
        // 47, 48, 46), so reordering entry rows changes exit options as well.
        extSltes[3] = enterState[4];
        int[] extDates5 = new int[6];
        extDates5[1] = 6;
        extDates5[2] = 1;
        extDates5[3] = -1;
        extSltes[4] = extDates5;
        extSltes[5] = enterState[6];
        extSltes[6] = enterState[7];
        extSltes[7] = enterState[8];
        extSltes[8] = enterState[9];
        int[] extDates10 = new int[6];
        extDates10[1] = -1;
        extDates10[2] = 11;
        extDates10[3] = -1;
        extDates10[5] = 4;
        extSltes[9] = extDates10;
        int[] extDates11 = new int[6];
        extDates11[1] = 6;
        extDates11[2] = 1;
        extDates11[3] = -1;
        extDates11[5] = 4;
        extSltes[10] = extDates11;
        extSltes[11] = enterState[12];
        extSltes[12] = enterState[13];
        extSltes[13] = enterState[14];
        extSltes[14] = enterState[15];
        extSltes[15] = enterState[16];
        extSltes[16] = enterState[17];
        extSltes[17] = enterState[2];
        extSltes[18] = enterState[18];
        extSltes[19] = enterState[19];
        extSltes[20] = enterState[20];
        extSltes[21] = enterState[21];
        extSltes[22] = enterState[22];
        extSltes[23] = enterState[27];
        extSltes[24] = enterState[23];
        extSltes[25] = enterState[24];
        extSltes[26] = enterState[25];
        extSltes[27] = enterState[26];
        extSltes[28] = enterState[28];

        int[] extDates30 = new int[6];
        extDates30[1] = -1;
        extDates30[2] = 12;
        extDates30[3] = -1;
        extDates30[5] = 4;
        extSltes[29] = extDates30;

        extSltes[30] = enterState[30];
        extSltes[31] = enterState[31];
        extSltes[32] = enterState[32];
        extSltes[33] = enterState[33];
        extSltes[34] = enterState[34];
        extSltes[35] = enterState[35];
        extSltes[36] = enterState[36];
        extSltes[37] = enterState[37];
        extSltes[38] = enterState[38];
        extSltes[39] = enterState[39];
        extSltes[40] = enterState[40];
        extSltes[41] = enterState[41];
        extSltes[42] = enterState[42];
        extSltes[43] = enterState[43];

        extSltes[44] = enterState[44];



        extSltes[45] = enterState[45];

        extSltes[46] = enterState[47];



        extSltes[47] = enterState[48];
        extSltes[48] = enterState[46];
        extSltes[49] = enterState[49];
        extSltes[50] = enterState[50];
        extSltes[51] = enterState[51];

        exitState = extSltes;
    }

    /**
     * 初始化动画列表
     *
     * @param benginIndex 		要处理的动画项数
     */

    private void initAnimationList(int benginIndex) {
        // number is reset on every rebuild so sequence labels restart at the first click step.
        number = 0;
        AnimationEffect effect = null;
        ISolidObject so = null;
        ISolidObject tempSo = null;
        if (mediator.getView() != null) {
            tempSo = mediator.getView().getEditObject();
        }
        int line = -1;
        int id = -1;
        //获取当前编辑对象的文本行数和ID
        if (tempSo != null && tempSo.getObjectType() != 13) {
            line = TextLayouts.getLineCount(tempSo);
            id = tempSo.getObjectID();
        }
        int preIndex = -1;
        // Walks the first benginIndex effects of the scheme and appends one list cell per effect
        // that maps to a live object; number tracks the sequence label shown for on-click effects
        // and preIndex the label of the current cell.
        for (int i = 0; i < benginIndex; i++) {
            if (item == null) {
                return;
            }
            effect = item.getEffect(i);//获取该索引处的动画对象

            //该索引处可能没有动画对象
            if (effect == null) {
                // Removing the null effect shifts every later effect down one slot, so the loop
                // bound and i are both decremented to revisit the same index without running past
                // the new end of the scheme.
                item.removeEffect(i);//移除该空项
                --benginIndex;
                --i;
                // The skipped entry must not consume a sequence number, so the running label is
                // stepped back and number is resynced to it before continuing.
                --preIndex;
                number = preIndex;
                continue;
            }

            int state = effect.getStartType();
            // Start type 0 is the click-started case (it gets the mouse icon in getAnimationComp);
            // each such effect opens a new numbered step, one past the last assigned number.
            // Example: three click effects in a row get labels 1, 2, 3.
            if (state == 0) {
                if (i == 0) {
                    preIndex = i + 1;
                } else if (i > 0) {
                    preIndex = number + 1;
                }
                number = preIndex;

            } else if (state > 0) {
                // Effects with a positive start type continue the previous step instead of opening
                // a new one; only the very first effect gets label 0, every later one -1 so its
                // cell shows no number.
                preIndex = (i == 0) ? 0 : -1;
            }
            //动画对象是否为当前编辑对象
            int tempId = item.getObjectId(i);
            // When the effect belongs to the object being edited, its live text line count decides
            // whether a line-level effect still has a line to animate.
            if (tempId == id) {
                so = tempSo;
                int lineIndex = effect.getLineIndex();
                if (lineIndex > -1) {
                    // A line index at or past the line count points at text that no longer exists.
                    // The effect is not added and i is stepped back, but unlike the null case
                    // nothing is removed from the scheme, so the same index is read again on the
                    // next pass.
                    if (line <= lineIndex) {//文本行数不大于该行索引，说明文本行已经被删除
                        --benginIndex;
                        --i;
                        --preIndex;
                        number = preIndex;
                        continue;
                    }
                }
            } else if ((so == null || so.getObjectID() != tempId) && model.getDocument() != null) {
                so = model.getDocument().getObjectById(tempId);
            }
            //找不到动画对应的对象
            if (so == null) {
                number = --preIndex;
                continue;
            }
            // bool starts true except for whole-object effects (no line index) whose text is
            // grouped or has a nonzero group level; those show the object caption rather than a
            // single line.
            boolean bool = !(effect.getLineIndex() <= -1
                    && (effect.getTextGroupLevel() != 0 || effect.isTextGrouped()));//过滤动画提示
            String str = animationList.getDetailText(so);
            if (str != null) {
                // Detail text made only of whitespace that starts with a line break counts as no
                // text, so the caption falls back to the object's own description.
                if (str.trim().length() == 0 && str.length() != 0) {
                    if (str.charAt(0) == '\r' || str.charAt(0) == '\n') {
                        bool = false;
                    }
                }
            } else {
                bool = false;
            }
            String animationTips = "";
            if (bool == false) {
                // The object caption is fetched only when detail text will not be used alone;
                // otherwise animationTips stays empty.
                animationTips = model.getDocument().getObjectText(so.getObjectID());//获取显示的对象文本
            }
            if (bool) { //文本动画提示
                int detailIndex = effect.getLineIndex();
                if (detailIndex > -1) {
                    // For a line-level effect the caption is narrowed to the text of that single
                    // line.
                    str = TextLayouts.getLineText(so, detailIndex);
                }
            }
            // A null object caption means the item cannot be labelled; it is left out of the list
            // and its sequence number returned.
            if (animationTips != null) {
                listVector.add(getAnimationComp(effect, preIndex, animationTips, str, false));
            } else {
                number--;
            }
        }
    }

    /**
     * 获取动画项
     *
     * @param effect
     *            动画对象
     * @param num
     *            动画列表的数
     * @param objAnmiTip
     *            对象提示文本
     * @param detailText
     *            对象的详细文本
     * @param isPrimary
     *            为true时提示加入触发动画的提示列表
     * @return 动画列表项
     */
    private ItemCaptionCell getAnimationComp(AnimationEffect effect, int num, String objAnmiTip, String detailText, boolean isPrimary) {
        // Builds one list cell for an effect and records a tooltip pair of start-type tip and
        // "effect name : caption" in either the trigger list or the regular tip list. Also
        // overwrites animationType and effectIndex with this effect's values as a side effect.
        int tipsType = effect.getStartType();
        ImageIcon mouseType;//启动方式图标
        // Start type 0 shows the mouse icon and 2 the timer icon; type 1 and any other value show
        // no start icon.
        switch (tipsType) {
            case 0:
                mouseType = mouseIcon;
                break;
            case 1:
                mouseType = null;
                break;
            case 2:
                mouseType = timeIcon;
                break;
            default:
                mouseType = null;
                break;
        }
        animationType = effect.getAnimationType();
        effectIndex = effect.getEffectIndex();
        String tip = "";
        if (detailText != null) {
            boolean bool = true;//过滤动画提示
            // Same whitespace rule as in initAnimationList: blank text beginning with a line break
            // is treated as absent and only the object caption is used.
            if (detailText.trim().length() == 0 && detailText.length() != 0) {
                if (detailText.charAt(0) == '\r' || detailText.charAt(0) == '\n') {
                    bool = false;
                } else {
                    bool = true;
                }
            }
            if (bool == false) {
                tip = objAnmiTip;
            } else {
                // A line-level effect shows the line text alone; a grouped whole-object effect
                // shows "caption :  text" so the object and its text are both visible.
                if (effect.getLineIndex() > -1) {
                    bool = true;
                } else if (effect.getTextGroupLevel() != 0 || effect.isTextGrouped()) {
                    bool = false;
                } else {
                    bool = true;
                }
                if (bool) {//文本动画提示
                    tip = detailText;
                } else {
                    tip = objAnmiTip.concat(" :  ").concat(detailText);
                }
            }
        } else {
            tip = objAnmiTip;
        }
        ItemCaptionCell item = new ItemCaptionCell(list);
        item.setItem(num, mouseType, getImageIcon(animationType, effectIndex), tip);
        if (isPrimary) {
            // isPrimary routes the tooltip to triggerTipList, which is kept separate from the
            // ordinary sequence tips in tipList.
            triggerTipList.add(new String[]{getStartTip(tipsType), AnimationUtils.getAnimationName(effect).concat(" : ").concat(tip)});
        } else {
            tipList.add(new String[]{getStartTip(tipsType), AnimationUtils.getAnimationName(effect).concat(" : ").concat(tip)});
        }
        return item;
    }

}
