/*
 * Dialog that asks for a cover name and a category, then, on OK, checks the name for forbidden
 * characters and looks for an existing file with that name in the category directory. The OK
 * button is enabled only while the name field holds text, kept in step by the text listener
 * callbacks. After the dialog closes, the caller reads isOK, getCoverName and getCategoryIndex,
 * which keep the values captured at the last OK press.
 */
package app.cover;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.dalsavia.AppState;
import app.ui.text2.AttrOps;

import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;

import ui.LayoutMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultComboBoxModel;

/**
 * 文件“新建封面”对话框
 */
public class NewCoverDialog extends EDialog implements ActionListener, TextEventListener{
	private boolean confirmed;  // 是否有新建的命令
	private ETextField nameField;  // 新建封面名称
	private EComboBox categoryBox;  // 选择新建哪类封面
	private String coverName;
	private int categoryIndex;
	private	DefaultComboBoxModel categoryModel;
	private AppContext2 document;
	private static final int DIALOG_WIDTH = UIConstants.DPIAdjust(300);
	private static final int DIALOG_HEIGHT = UIConstants.DPIAdjust(80);
	/**
	 * Shared by all instances: passed to init and replaced by its return value on each
	 * construction.
	 */
	private static int dialogHandle;

	public NewCoverDialog(AppContext2 document, boolean b) {
		super(document.getMainFrame(), b);
		this.document = document;
		this.setTitle("新建封面");
		/**
		 * 行距
		 */
		int jp = LayoutMetrics.ROW_HEIGHT;

		int width = DIALOG_WIDTH;
		int height = DIALOG_HEIGHT;
		TextFontMetrics fm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
		// The label column is as wide as the wider of the two measured strings plus one gap on
		// each side; the input controls take the rest of the dialog width.
		int labelWidth = Math.max(fm.stringWidth("名称(N):"), fm.stringWidth("选项(O):")) + 2 * LayoutMetrics.GAP;

		/*封面名称输入框*/
		nameField = new ETextField("", width - labelWidth);
		nameField.setLimit(32);
		ELabel label = new ELabel("名称(N):", 'N');
		nameField.added(panel, 0, 0, label, labelWidth, this);
		/*封面类别选择框*/
		int y1 = jp + LayoutMetrics.GAP;
		// Registering here lets textInserted and textRemoved switch the OK button as the user
		// types.
		nameField.getTextModel().addTextEventListener(this);
		categoryBox = new EComboBox(width - labelWidth);
		categoryModel = new DefaultComboBoxModel();
		categoryModel.addElement(AttrOps.CATEGORY_NAME_GENERAL);
		categoryModel.addElement(AttrOps.CATEGORY_NAME_PORTRAIT);
		categoryModel.addElement("横向");
		categoryBox.setModel(categoryModel);
		// Index 1 is the second entry added above, so the portrait category is preselected.
		categoryBox.setSelectedIndex(1);
		ELabel label1 = new ELabel("类别(C):", 'C');
		categoryBox.added(panel, 0, y1, label1, labelWidth, this);
		/*确定按钮*/
		ok = new EButton("确定");
		ok.added(panel, width - LayoutMetrics.BUTTON_WIDTH * 2 - LayoutMetrics.GAP, height - LayoutMetrics.BUTTON_HEIGHT, this);
		ok.addActionListener(this);
		// The field is created empty, so OK starts disabled until text is inserted.
		if(nameField.getText() == null || nameField.getText().equals("")){
			ok.setEnabled(false);
		}
		/*取消按钮*/
		cancel = new EButton("取消");
		cancel.added(panel, width - LayoutMetrics.BUTTON_WIDTH, height - LayoutMetrics.BUTTON_HEIGHT, this);
		this.setButton(ok, cancel);
		dialogHandle = init(dialogHandle, width, height);
		show();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == ok) {
			// Reset first so that a press rejected by a check below leaves isOK false.
			confirmed = false;
			coverName = nameField.getText();
			categoryIndex = categoryBox.getSelectedIndex();
			String categorys = "";
			// Index 1 maps to the portrait directory and 2 to the landscape directory; any other
			// index, including 0, maps to the general directory.
			if(categoryIndex == 1){
				categorys = CoverConstants.PORTRAIT_DIR;
			}else if(categoryIndex == 2){
				categorys = CoverConstants.LANDSCAPE_DIR;
			}else{
				categorys = CoverConstants.GENERAL_DIR;
			}
			//封面名称不能包含"\/*:?"<>| 
			if(coverName.contains("/")||coverName.contains("\\")||coverName.contains(":")||
					coverName.contains("*")||coverName.contains("?")||coverName.contains("\"")||
					coverName.contains("<")||coverName.contains(">")||coverName.contains("|")){
				//错误提示
				MessageBox.show("e11015");
				nameField.requestFocus();
				return;
			}
			//检查是否存在相同的文件
			 String path= CoverPageHelper.getCoverPageDir(document)+File.separator+categorys+File.separator+coverName+ ".eio";
			 File file = new File(path);
			 if(file.exists()){
				 // Any answer other than 0 sends focus back to the name field and keeps the dialog
				 // open.
				 if(MessageBox.showConfirm(this, "c51836", coverName, "") != 0){
						nameField.requestFocus();
						return;
					}
				 //删除同名文件的预览图像
				File corver = AppState.getPreviewFile(document, file);
				if(corver!=null&&corver.exists())
					ENativeMethods.deleteImageByImg(corver.getAbsolutePath());
			}
			 // Reached only after the name check passes and any overwrite is accepted.
			 this.confirmed = true;
			 close();
		}
		
	}

	public int getCategoryIndex() {
		return categoryIndex;
	}

	public String getCoverName() {
		return coverName;
	}
	
	@Override
	public boolean isOK(){
		return confirmed;
	}

	@Override
	public void attributesChanged(TextEvent arg0) {
	}

	@Override
	public void textRemoved(TextEvent arg0) {
		// Disables OK only once the field is fully emptied; removing part of the text leaves it
		// enabled.
		String str = nameField.getText();
		if(str == null || str.equals("")){
			ok.setEnabled(false);
		}
	}

	@Override
	public void textChanged(TextEvent arg0) {
	}

	@Override
	public void textInserted(TextEvent arg0) {
		// Any non-empty text enables OK again after it was disabled.
		String str = nameField.getText();
		if(str != null && str.length() > 0){
			ok.setEnabled(true);
		}
		
	}

}
