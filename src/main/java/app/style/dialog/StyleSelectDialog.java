/*
 * Dialog for picking a style to search for or to replace with. The list holds a placeholder entry
 * at index 0 followed by the supplied names. Choosing a real style shows its description, fetched
 * from the controller with execute(style, 55, 10) and read from the returned ShapeProperties.
 * Pressing OK sends the chosen name, or an empty string for the placeholder, through
 * execute(result, 55, 0) and closes. getResult returns that same string afterwards.
 */
package app.style.dialog;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ETextArea;
import emo.ebeans.ETitle;

import app.chart.style2.ShapeProperties;

import ui.LayoutMetrics;
import app.panel.geometry.AlignParams;

import app.doc.api.control.DocumentController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class StyleSelectDialog extends EDialog implements ActionListener, ListSelectionListener {
    private static int savedState;

    private DefaultListModel listModel;

    private String selectedStyle;

    private String[] styleInfo;

    private DocumentController styleManager;

    private ETextArea styleInfoDisplay;

    private EList styleListComponent;

    private String result;

    public StyleSelectDialog(EDialog parentDialog, boolean modal, String[] styles, String selectedStyle, boolean searchStyle, DocumentController controller) {
        super(parentDialog, modal);
        this.result = "";
        this.selectedStyle = "";
        this.setTitle(searchStyle ? "查找样式" : "替换样式");
        // selectedStyle and styleInfo must be set before layoutControls, which fills the list from
        // styleInfo and preselects selectedStyle.
        this.selectedStyle = selectedStyle;
        this.styleInfo = styles;
        // styleManager must also be set first, since the preselection fetches a description.
        this.styleManager = controller;
        this.layoutControls();
        this.ok = new EButton("确定", this.panel, AlignParams.dialogWidth - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap, AlignParams.dialogHeight - LayoutMetrics.buttonHeight, this);
        this.cancel = new EButton("取消", this.panel, AlignParams.dialogWidth - LayoutMetrics.buttonWidth, AlignParams.dialogHeight - LayoutMetrics.buttonHeight, this);
        StyleSelectDialog.savedState = this.init(StyleSelectDialog.savedState, AlignParams.dialogWidth, AlignParams.dialogHeight);
        this.ok.addActionListener(this);
        this.cancel.addActionListener(this);
        this.setResizable(false);
        this.show();
    }

    private void layoutControls() {
        (new ETitle("描述", AlignParams.dialogWidth)).added(this.panel, 0, LayoutMetrics.labelHeight + AlignParams.listHeight);
        // The model must exist before the EList is built from it.
        this.fillStyleList();
        this.styleListComponent = new EList(this.listModel, AlignParams.dialogWidth - 2 * AlignParams.margin, AlignParams.listHeight, true);
        this.styleListComponent.added(this.panel, AlignParams.margin, 0, new ELabel("搜索什么样式(F):", 'F'), -1, this);
        this.styleInfoDisplay = new ETextArea("", AlignParams.dialogWidth - 2 * AlignParams.margin, AlignParams.descriptionHeight + 2 * LayoutMetrics.lineHeight, true);
        this.styleInfoDisplay.setSelectionColor(this.panel.getBackground());
        this.styleInfoDisplay.setLineWrap(true);
        this.styleInfoDisplay.setBackground(this.panel.getBackground());
        this.styleInfoDisplay.setEditable(false);
        this.styleInfoDisplay.setFocusable(false);
        this.styleInfoDisplay.added(this.panel, AlignParams.margin, 2 * LayoutMetrics.labelHeight + AlignParams.listHeight, null, 0,this);
        // Preselects and describes the initial style before the listener is attached, so this
        // setup does not pass through valueChanged.
        if(this.selectedStyle != null && this.selectedStyle.length() > 0) {
            this.styleListComponent.setSelectedValue(this.selectedStyle, true);
            this.showDescription(this.selectedStyle);
        }

        this.styleListComponent.addListSelectionListener(this);
    }

    @Override
	public void valueChanged(ListSelectionEvent event) {
        // Index 0 is the placeholder and has no description, so selecting it clears the text.
        if(event.getSource() == this.styleListComponent && this.styleListComponent.getSelectedIndex() != 0) {
            this.selectedStyle = (String)this.styleListComponent.getSelectedValue();
            this.showDescription(this.selectedStyle);
        } else {
            this.styleInfoDisplay.setText("");
        }

    }

    private void fillStyleList() {
        this.listModel = new DefaultListModel();
        this.listModel.addElement("(无样式)");
        if(this.styleInfo == null) {
            // A null style array is treated as empty, leaving only the placeholder.
            this.styleInfo = new String[0];
        }

        int len = this.styleInfo.length;

        for(int i = 0; i < len; ++i) {
            this.listModel.addElement(this.styleInfo[i]);
        }

    }

    private void showDescription(String style) {
        Object val = styleManager.execute(style, 55, 10);
        // The controller's reply must be a ShapeProperties. A null description clears the text
        // area.
        String description = ((ShapeProperties) val).getDescription();
        if(description != null) {
            this.styleInfoDisplay.setText("" + description);
        } else {
            this.styleInfoDisplay.setText("");
        }
    }

    public String getResult() {
        return this.result;
    }

    @Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == ok) {
			// result stays empty when the placeholder is chosen, and execute still receives it.
			if (styleListComponent.getSelectedIndex() != 0) {
				result = selectedStyle;
			}
            styleManager.execute(result, 55, 0);
			close();
		}
    }

	@Override
	protected void extraAction() {
		// Detach the listener before dropping the components so no later selection event reaches
		// nulled fields.
		styleListComponent.removeListSelectionListener(this);
		styleInfoDisplay = null;
		styleListComponent = null;
	}

}
