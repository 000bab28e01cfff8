/*
 * Shows the first page of the three-step pivot table wizard, where the user picks the kind of data
 * source from four radio buttons. Construction runs in a fixed order. The Next and Cancel buttons
 * are created first, because the radio group takes ok. The dialog is then sized, and the picture,
 * the radio group and the bottom button row are added. selected keeps the picture and the Finish
 * button's enabled state in step with the chosen radio button. Next closes this page and opens the
 * next-step dialog for the chosen source, while Finish builds a pivot table directly where it can
 * and otherwise falls back to Next.
 */
package emo.ss.dialog.pivot;

import app.sheet.pivot.model.PivotModel;
import app.pivot.style2.BorderPainter;
import app.pivot.FormulaEvaluator;
import app.pivot.PivotStyleManager;
import app.sheet.subtotal.AutoFilter;
import app.sheet.view.ObjectStateController;
import app.sheet.view.SheetView;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.ImageLoader;
import emo.system.MessageBox;

import ui.LayoutMetrics;
import ui.layout.LayoutMetrics2;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * 数据透视表向导对话框<br>
 * Step1：请指定待分析数据的数据源类型
 * */
public class PivotGuideOneDialog extends EDialog implements ActionListener, EButtonGroupListener {
    private static final long serialVersionUID = 1L;
    /**
     * Shared across instances: init's return value is kept here and passed back the next time the
     * wizard opens.
     */
    private static int id;
    private SheetView table;
    private PivotModel pivotModel;
    private ELabel photoLabel;//图片Label
    private EButtonGroup dataHeadstreamButtonGroup;//数据源类型
    private EButton backButton, completeButton;//上一步、完成
    private AutoFilter list;
    private FormulaEvaluator pivot;
    private String cellRange;
    /**
     * Preselects a kind of data source. The value 0, which the first constructor leaves in place,
     * keeps the first radio button selected.
     */
    private int type;

    public PivotGuideOneDialog(Frame owner, SheetView table, AutoFilter list) {
        super(owner, true);
        init(table, list);
    }

    /**
     * type:2,表示另一个数据透视表
     * type:3,表示外部数据源
     * type:4,表示多重合并计算数据区域
     * 其他非0值,表示电子表格数据列表
     */
    public PivotGuideOneDialog(Frame owner, SheetView table, int type, AutoFilter list) {
        super(owner, true);
        this.type = type;
        init(table, list);
    }

    /**
     * pivot, pivotModel and cellRange are stored after init has built the page. They are read only
     * later, by okAction, where a non-null pivot sends the existing model and range on to the next
     * step.
     */
    public PivotGuideOneDialog(Frame owner, SheetView table, int type, AutoFilter list, FormulaEvaluator pivot, PivotModel pivotModel, String cellRange) {
        super(owner, true);
        this.type = type;
        init(table, list);
        this.pivot = pivot;
        this.pivotModel = pivotModel;
        this.cellRange = cellRange;
    }

    private void init(SheetView table, AutoFilter list) {
        this.table = table;
        this.list = list;
        this.setTitle("数据透视表向导--3 步骤之 1");
        this.initButton();
        // Sizing happens after both buttons exist but before any child is placed. addPhoto must
        // run before addDataHeadstream, which may replace the picture's icon.
        id = this.init(id, LayoutMetrics2.GUIDE_DIALOG_WIDTH,
                LayoutMetrics2.GUIDE_DIALOG_HEIGHT);
        this.addPhoto();
        this.addDataHeadstream();
        this.addButton();
    }

    /**
     * 添加图片
     */
    private void addPhoto() {
        ImageIcon icon = ImageLoader.getIcon(4011);
        photoLabel = new ELabel(icon);
        EBeanUtilities.added(photoLabel, panel, 0, 0,
                LayoutMetrics2.GUIDE_ICON_WIDTH, LayoutMetrics2.GUIDE_ICON_HEIGHT);
    }

    /**
     * Running placement cursor that starts at 0 and is advanced by addDataHeadstream. addButton
     * reads x to align the button row and overwrites y.
     */
    private int x, y;
    private void addDataHeadstream() {
        ETitle eTitle = new ETitle("请指定待分析数据的数据源类型:", LayoutMetrics2.GUIDE_DIALOG_WIDTH - LayoutMetrics2.GUIDE_ICON_WIDTH);
        // After this step and the next one, x is GUIDE_ICON_WIDTH plus two horizontal gaps, so the
        // radio buttons are indented one gap deeper than the title.
        x += LayoutMetrics2.GUIDE_ICON_WIDTH + LayoutMetrics.HORIZONTAL_GAP;
        y += LayoutMetrics.ROW_GAP;
        eTitle.added(panel, x, y);
        ERadioButton erb1 = new ERadioButton("Sample Suite 电子表格数据列表(L)", true, 'L');
        x += LayoutMetrics.HORIZONTAL_GAP;
        y += LayoutMetrics.RADIO_GAP;
        erb1.added(panel, x, y);
        ERadioButton erb2 = new ERadioButton("外部数据源(E)", false, 'E');
        y += LayoutMetrics.RADIO_GAP;
        erb2.added(panel, x, y);
        ERadioButton erb3 = new ERadioButton("多重合并计算数据区域(C)", false, 'C');
        y += LayoutMetrics.RADIO_GAP;
        erb3.added(panel, x, y);
        ERadioButton erb4 = new ERadioButton("另一个数据透视表(A)", false, 'A');
        y += LayoutMetrics.RADIO_GAP;
        erb4.added(panel, x, y);
        dataHeadstreamButtonGroup = new EButtonGroup(new ERadioButton[]{erb1,
                erb2, erb3, erb4}, this, ok, this);

        // The other-pivot option is enabled only if a sheet in the selection list has at least one
        // pivot table. The loop walks the list from its end and stops at the first hit. A missing
        // style manager leaves the option disabled.
        erb4.setEnabled(false);
        PivotStyleManager styleManager = (PivotStyleManager) table.getSheet().findEntry(14);
        Vector data = table.getSheet().getActiveSheet().getSelectionList();
        for (int i = data.size(); i-- > 0; ) {
            FormulaEvaluator[] pivot = styleManager == null ? null : styleManager.getPivotsOf((SheetModel2) data.get(i));
            if (pivot != null && pivot.length > 0) {
                erb4.setEnabled(true);
                break;
            }
        }
        // Maps the requested type to a radio index and a matching picture: 2 selects index 3, 3
        // selects index 1, 4 selects index 2, and any other non-zero value selects index 0.
        if(type!=0){
            switch(type){
                case 2:
                    dataHeadstreamButtonGroup.setSelectIndex(3);
                    photoLabel.setIcon(ImageLoader.getIcon(4013));
                    break;
                case 3:
                    dataHeadstreamButtonGroup.setSelectIndex(1);
                    photoLabel.setIcon(ImageLoader.getIcon(4012));
                    break;
                case 4:
                    dataHeadstreamButtonGroup.setSelectIndex(2);
                    photoLabel.setIcon(ImageLoader.getIcon(4014));
                    break;
                default:
                    dataHeadstreamButtonGroup.setSelectIndex(0);
                    photoLabel.setIcon(ImageLoader.getIcon(4011));
                    break;
            }
        }
    }

    /**
     * 初始化按钮
     */
    private void initButton() {
        cancel = new EButton("取消");
        ok = new EButton("下一步(N) >", 'N');
    }

    /**
     * 添加按钮
     */
    private void addButton() {
        // x - HORIZONTAL_GAP equals GUIDE_ICON_WIDTH plus one gap, the title's left edge, so
        // Cancel lines up with the title. Each following button moves right by one item width and
        // one gap.
        int gap = x - LayoutMetrics.HORIZONTAL_GAP;
        y = LayoutMetrics2.GUIDE_DIALOG_HEIGHT - LayoutMetrics.ROW_HEIGHT;
        cancel.added(panel, gap, y, LayoutMetrics.ITEM_WIDTH, this);
        gap += LayoutMetrics.ITEM_WIDTH + LayoutMetrics.GAP;
        backButton = new EButton("< 上一步(B)", 'B', panel, gap, y, LayoutMetrics.ITEM_WIDTH, this);
        gap += LayoutMetrics.ITEM_WIDTH + LayoutMetrics.GAP;
        ok.added(panel, gap, y, LayoutMetrics.ITEM_WIDTH, this);
        gap += LayoutMetrics.ITEM_WIDTH + LayoutMetrics.GAP;
        completeButton = new EButton("完成(F)", 'F', panel, gap, y, this);
        // Finish starts disabled only when the external source is selected, matching the rule in
        // selected. A type of 3 passed to a constructor therefore also disables it.
        completeButton.setEnabled(dataHeadstreamButtonGroup.getSelectIndex() != 1 ? true : false);
        // Back stays disabled on this first page.
        backButton.setEnabled(false);
        ok.addActionListener(this);
        completeButton.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == ok) {
            okAction();
        } else if (e.getSource() == completeButton) {
            completeAction();
        }
    }

    @Override
    public void selected(EButtonGroup bg, int index) {
        if (bg == dataHeadstreamButtonGroup) {//数据源类型选择
            switch (index) {
                case 0:
                    photoLabel.setIcon(ImageLoader.getIcon(4011));
                    completeButton.setEnabled(true);
                    break;
                case 2:
                    photoLabel.setIcon(ImageLoader.getIcon(4013));
                    completeButton.setEnabled(true);
                    break;
                case 1:
                    photoLabel.setIcon(ImageLoader.getIcon(4012));
                    completeButton.setEnabled(false);
                    break;
                case 3:
                    photoLabel.setIcon(ImageLoader.getIcon(4014));
                    completeButton.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 下一步
     */
    private void okAction() {
        // Each branch closes this page before opening the next-step dialog for the chosen source,
        // passing on the sheet view and the list. An index outside 0 to 3 only saves the location.
        super.saveLocation();

        if (dataHeadstreamButtonGroup.getSelectIndex() == 0) {
            this.close();
            // When the third constructor supplied a pivot, the next step starts from its model and
            // cell range rather than from the list alone.
            if (this.pivot == null) {
                ChartPreviewModel pivotTableDialog = new ChartPreviewModel(table.getAppContext().getDocument(), table, this.list);
                pivotTableDialog.setVisible(true);
            } else {
                ChartPreviewModel pivotTableDialog = new ChartPreviewModel(table.getAppContext().getDocument(), table, this.pivotModel, this.list, this.cellRange);
                pivotTableDialog.setVisible(true);
            }
        } else if (dataHeadstreamButtonGroup.getSelectIndex() == 1) {
            this.close();
            ShapeThemeChooser dialog = new ShapeThemeChooser(table.getAppContext().getDocument(), table, null, this.list);
            dialog.setVisible(true);
        } else if (dataHeadstreamButtonGroup.getSelectIndex() == 2) {
            this.close();
            PaintDispatch dialog = new PaintDispatch(table.getAppContext().getDocument(), table, this.list);
            dialog.setVisible(true);
        } else if (dataHeadstreamButtonGroup.getSelectIndex() == 3) {
            this.close();
            AreaEditor dialog = new AreaEditor(table.getAppContext().getDocument(), table, this.list);
            dialog.setVisible(true);
        }
    }

    /**
     * 完成
     */
    private void completeAction(){
        // An invalid target sheet closes the wizard, then shows a message and stops.
        SpreadsheetView targetSheet = table.getEditTarget().getSheet();
        if(targetSheet.isInvalid()){
            this.close();
            MessageBox.show("w11414");
            return;
        }
        SheetModel2 sheet = targetSheet.getActiveSheet();

        PivotModel lfp = null;
        // Each case tries to produce a pivot model. Cases 1 and 3 may leave lfp null, which sends
        // control to okAction below and so to the next-step dialog.
        switch(dataHeadstreamButtonGroup.getSelectIndex()){
            case 0://电子表格数据列表
                lfp = BorderPainter.createPivotTableFromSelection(sheet);
                break;

            case 1://外部数据源，由下一步处理
                break;

            case 2://多重合并计算数据区域
                // The consolidation source does not finish here. A message is shown and the
                // next-step dialog opens with a null model, returning before any pivot table is
                // built.
                MessageBox.show("w11104");
                this.close();
                TabView dialog = new TabView(table.getAppContext().getDocument(), table, lfp, true, this.list);
                dialog.setVisible(true);
                return ;

            case 3://另外一个透视表
                PivotStyleManager styleManager = (PivotStyleManager)table.getSheet().findEntry(14);
                Vector data = table.getSheet().getActiveSheet().getSelectionList();
                // Unlike the check in addDataHeadstream, this loop scans the selection list from
                // its start and uses the column items of the first pivot found.
                for(int i = 0; i < data.size(); i++){
                    FormulaEvaluator[] range = styleManager == null?null:styleManager.getPivotsOf((SheetModel2)data.get(i));
                    if(range != null && range.length > 0){
                        FormulaEvaluator fp = (FormulaEvaluator)range[0];
                        lfp = new PivotModel(table.getAppContext(), fp.getPivotSettings().getColumnItems());
                        break;
                    }
                }
                break;

            default:
                return;
        }

        // Also reached for the external source, and for the other-pivot case when no pivot is
        // found.
        if(lfp==null){
            this.okAction();
            return;
        }

        SheetView sheetView = table;
        // The wizard closes before the table is built. If refreshTarget fails, the method returns
        // without changing the selection or refreshing the view.
        this.close();
        sheetView.addSelection(sheet);
        SheetModel2 apc = targetSheet.getActiveSheet();
        FormulaEvaluator pivotTable = new FormulaEvaluator(lfp, apc);
        if(pivotTable.refreshTarget(lfp, apc, -1)){
            pivotTable.getHandler().attach(sheetView);
        }else{
            return;
        }
        // On success, the new table's range becomes the selection, the command-state controller is
        // marked busy, the binder is refreshed and a controller flag is set.
        sheetView.setSelectionRanges(pivotTable.getTableRange());
        ObjectStateController ctrl = (ObjectStateController)sheetView.getAppContext().getCommandState().getController(null, 0);
        ctrl.busy = true;
        sheetView.getAppContext().binder.refresh();
        sheetView.getAppContext().getController().setFlags(8388608);
    }

    @Override
    protected void extraAction() {
        photoLabel = null;
        dataHeadstreamButtonGroup.removeEButtonGroupListener(this);
        dataHeadstreamButtonGroup = null;
        completeButton = null;
        table = null;
    }

}
