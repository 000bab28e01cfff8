/*
 * Collects a scheme name and stores the solver's current constraint ranges as a new named scenario
 * in the workbook. The result dialog hides itself and opens this one, passing itself as
 * parentDialog. A successful OK and Cancel both close this dialog and show the parent again. A
 * rejected OK leaves this dialog open with focus back in the name field. The constructor only
 * builds the layout, and all saving work happens in actionPerformed.
 */
package app.solver;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.system.MessageBox;

import app.names.ScenarioModel;
import g.a4.h.protect.ProtectDialog;
import g.a4.h.protect.SchemeMergeHost;

import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class SaveSchemeDialog extends EDialog implements ActionListener {
    private Frame owner;
    private EDialog parentDialog;
    private String schemeName;
    private ETextField nameField;
    private SolverModel solverHost;

    /** 构造新对话框。 */
    public SaveSchemeDialog(Frame owner, EDialog parentDialog,
            int dialogId, boolean modal, SolverModel model) {
        super(owner,modal);
        this.owner = owner;
        this.parentDialog = parentDialog;
        solverHost = model;
        setTitle("保存方案");
        //根据字体大小计算对话框的标准单位
        int dialogWidth = 3*LayoutMetrics.unit;
        // Height covers one field row plus the button row beneath it, with margin and gaps.
        int dialogHeight = LayoutMetrics.margin+LayoutMetrics.rowHeight
                + LayoutMetrics.spacing + LayoutMetrics.rowGap;
        // OK starts a fifth of the way across, and Cancel follows it after two spacings and a gap.
        int okX = dialogWidth/5;
        int cancelX = okX+2*LayoutMetrics.spacing+LayoutMetrics.gap;
        int btnY = LayoutMetrics.margin + LayoutMetrics.rowHeight + LayoutMetrics.spacing;
        nameField = new ETextField("",dialogWidth);
        nameField.added(panel,0,0,new ELabel("方案名称:"),-1,this);
        ok = new EButton("确定", panel, okX, btnY,this);
        ok.addActionListener(this);
        cancel = new EButton("取消", panel, cancelX, btnY,this);
        cancel.addActionListener(this);
        init(dialogId, dialogWidth, dialogHeight);
    }

    //Process action events.
    public void actionPerformed(ActionEvent e){
        Object source = e.getSource();
        // The name is read on every event but is used only on the OK path.
        schemeName = nameField.getText();
        if (source == ok) {
            if (schemeName.length() == 0){
                MessageBox.show( "q11373");
                nameField.requestFocus();
                return;
            }
            // Parses the solver's constraint text against the workbook into the cell ranges that
            // the scenario will record.
            Vector ranges = ProtectDialog.parseRanges(solverHost.workbook,
                    solverHost.constraintText,false);
            // More than 32 ranges (0x20) is refused before any scenario is built, so nothing is
            // added to the host.
            if (ranges.size() > 0x20){
                MessageBox.show( "q11375");
                nameField.requestFocus();
                return;
            }
            SchemeMergeHost host = new SchemeMergeHost(owner,
                    solverHost.workbook, false);
            // The scenario records the active sheet, the next id from the host, the typed name, a
            // creation stamp built from the workbook author, the parsed ranges and the document
            // title.
            ScenarioModel schemeStr = new ScenarioModel(solverHost.workbook,
                    solverHost.sheet.getIndex(), host.nextScenarioId(), schemeName,
                    ProtectDialog.creationStamp(solverHost.workbook.getAuthor()),
                    ranges,false,solverHost.sheet.getIndex(),solverHost.workbook.getDocument().getTitle());
            schemeStr.setFormula(solverHost.constraintText);

            // A name that clashes with an existing scenario closes the host, reports the clash and
            // keeps this dialog open so another name can be typed.
            if( host.containsScenario( schemeName, schemeStr)){
                host.close();
                MessageBox.show( "q11374");
                nameField.requestFocus();
                return;
            }
            host.addScenario(schemeStr,schemeName);
            close();
            // Control returns to the hidden result dialog, so the user can still keep or restore
            // the solved values.
            parentDialog.show();
        }else{
            close();
            parentDialog.show();
        }
    }
}
