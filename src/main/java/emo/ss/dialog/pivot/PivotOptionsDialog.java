/*
 * Shows the field layout options dialog, which edits a DataItem's display mode, subtotal position,
 * blank lines and page breaks. The two radio buttons pick tabular or outline form. The
 * subtotal-at-top check box is enabled only while outline is selected, and OK uses that enabled
 * state to decide the form to save. Nothing is written to the model until OK is pressed.
 */
package emo.ss.dialog.pivot;

import app.filter.rule.DataItem;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import ui.LayoutMetrics;
import ui.layout.LayoutMetrics2;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 数据透视表格式设置对话框
 */
public class PivotOptionsDialog extends EDialog implements ActionListener,EButtonGroupListener
{
   /**
    *对话框初始化状态
    */
   
   private static int layoutState;
   
   /**
    * Its enabled state always matches whether the outline button is selected, so actionPerformed
    * reads the display mode from it.
    */
   private ECheckBox totalCheckBox;
   private ECheckBox blankLineCheckBox;
   private ECheckBox pageBreakCheckBox;
   private EButtonGroup displayModeGroup;
   
   /**
    * A layout cursor shared by addDisplayOptions and addPrintOptions, which advance it with +=
    * inside each call. The two must run in that order, and layoutButtons reassigns it afterwards.
    */
   private int layoutX;
   private int layoutY;
   
   private DataItem pivotModel;
   
   /**
    * 创建“报表布局”对话框
    * @param owner 父窗口
    * @param model 数据透视表选项
    */
   public PivotOptionsDialog(Dialog owner,DataItem model){
      super(owner,true);
      super.setTitle("数据透视表字段布局");
      
      pivotModel = model;
      
      
      this.createButtons();
      layoutState = super.init(layoutState,LayoutMetrics2.LAYOUT_DIALOG_WIDTH,LayoutMetrics2.LAYOUT_DIALOG_HEIGHT);
      
      this.addDisplayOptions();
      this.addPrintOptions();
      this.layoutButtons();
   }
   
   /**
    * 添加显示选项
    */
   private void addDisplayOptions(){
      new ETitle("显示选项",LayoutMetrics2.LAYOUT_DIALOG_WIDTH).added(super.panel,layoutX,layoutY);
      // Both branches build the same controls and differ only in which radio button starts
      // selected and whether the subtotal box starts enabled.
      if(pivotModel.isTabularForm()){   //报表形式
         ERadioButton tabular = new ERadioButton("以报表形式显示项目(T)",true,'T');
         ERadioButton outline = new ERadioButton("以大纲形式显示项目(O)",false,'O');
         
         // layoutX is indented once here and stays indented for the controls below; the subtotal
         // box gets one more indent on top of that.
         tabular.added(super.panel,layoutX+=LayoutMetrics.INDENT,layoutY+=LayoutMetrics.RADIO_ROW_HEIGHT);
         outline.added(super.panel,layoutX,layoutY+=LayoutMetrics.RADIO_ROW_HEIGHT);
         
         
         displayModeGroup = new EButtonGroup(new ERadioButton[]{tabular,outline},this,super.ok,this);
         
         totalCheckBox = new ECheckBox("在组的顶部显示汇总(D)",pivotModel.isSubtotalAtTop(),'D',this);
         totalCheckBox.added(super.panel,layoutX+LayoutMetrics.INDENT,layoutY+=LayoutMetrics.RADIO_ROW_HEIGHT);
         totalCheckBox.setEnabled(false);
      }
      else{   //大纲形式
         ERadioButton tabular = new ERadioButton("以报表形式显示项目(T)",false,'T');
         ERadioButton outline = new ERadioButton("以大纲形式显示项目(O)",true,'O');
         
         tabular.added(super.panel,layoutX+=LayoutMetrics.INDENT,layoutY+=LayoutMetrics.RADIO_ROW_HEIGHT);
         outline.added(super.panel,layoutX,layoutY+=LayoutMetrics.RADIO_ROW_HEIGHT);
         
         displayModeGroup = new EButtonGroup(new ERadioButton[]{tabular,outline},this,super.ok,this);
         
         totalCheckBox = new ECheckBox("在组的顶部显示汇总(D)",pivotModel.isSubtotalAtTop(),'D',this);
         totalCheckBox.added(super.panel,layoutX+LayoutMetrics.INDENT,layoutY+=LayoutMetrics.RADIO_ROW_HEIGHT);
      }
      
      blankLineCheckBox = new ECheckBox("每项后面插入空行(B)",pivotModel.isBlankLineAfterItem(),'B',this);
      blankLineCheckBox.added(super.panel,layoutX,layoutY+=LayoutMetrics.CHECKBOX_ROW_HEIGHT);
   }
   
   /**
    * 添加打印选项
    */
   private void addPrintOptions(){
      // Subtracting INDENT puts the print title back at the display title's left edge.
      new ETitle("打印选项",LayoutMetrics2.LAYOUT_DIALOG_WIDTH).added(super.panel,layoutX-LayoutMetrics.INDENT,layoutY+=LayoutMetrics.CHECKBOX_ROW_HEIGHT);
      
      pageBreakCheckBox = new ECheckBox("每项后面插入分页符(P)",pivotModel.isPageBreakAfterItem(),'P',this);
      pageBreakCheckBox.added(super.panel,layoutX,layoutY+=LayoutMetrics.CHECKBOX_ROW_HEIGHT);
   }
   
   private void createButtons(){
      super.cancel = new EButton("取消");
      super.ok = new EButton("确定",'N');
   }
   
   private void layoutButtons(){
      layoutX = LayoutMetrics2.LAYOUT_DIALOG_WIDTH - LayoutMetrics.BUTTON_WIDTH;
      layoutY = LayoutMetrics2.LAYOUT_DIALOG_HEIGHT - LayoutMetrics.BUTTON_BOTTOM;
      super.cancel.added(super.panel,layoutX,layoutY,this);
      super.ok.added(super.panel,layoutX - LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.BUTTON_GAP,layoutY,this);
      super.ok.addActionListener(this);
   }
   
   @Override
   public void actionPerformed(ActionEvent ae){
      if (ae.getSource()==super.ok){
         // An enabled subtotal box means outline form, so the subtotal position is saved only in
         // that case; otherwise tabular form is saved and the box's state is ignored.
         if(totalCheckBox.isEnabled()){
            pivotModel.setTabularForm(false);
            pivotModel.setSubtotalAtTop(totalCheckBox.isSelected());
         }else{
            pivotModel.setTabularForm(true);
         }
         pivotModel.setBlankLineAfterItem(blankLineCheckBox.isSelected());
         pivotModel.setPageBreakAfterItem(pageBreakCheckBox.isSelected());
         
         
         super.close();
      }
   }
   
   //对话框扮演EButtonGroupListener，对话框中的单选按钮将由事件源对其进行管理
   @Override
   public void selected(EButtonGroup source,int selectedIndex){
      // Index 1 is the outline button; choosing it enables the subtotal box, and choosing tabular
      // disables it.
      totalCheckBox.setEnabled(displayModeGroup.getSelectIndex() == 1);
   }
   
   @Override
   protected void extraAction(){
      // The listener is removed before the group reference is dropped, so the group no longer
      // calls back into this dialog.
      displayModeGroup.removeEButtonGroupListener(this);
      totalCheckBox = null;
      blankLineCheckBox = null;
      pageBreakCheckBox = null;
      displayModeGroup = null;
      pivotModel = null;
   }
}
