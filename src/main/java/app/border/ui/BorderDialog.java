/*
 * Shows a border-settings dialog over the provider's active sheet. The constructor stores its
 * inputs, then setupTitle picks a title from the mode and buildContent creates the BorderPanel2,
 * adds the two buttons, sizes the dialog and shows it, so the dialog appears during construction.
 * On OK the dialog closes, the panel commits its editor state and the style is passed to the
 * controller. extraAction drops the references it holds, releases the panel and disposes the
 * shared EdgeStrokeFactory.
 */
package app.border.ui;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.chart.style2.ChartStyle;
import app.panel.geometry.SpreadsheetGeometry;
import app.doc.api.control.DocumentController;
import ui.LayoutMetrics;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class BorderDialog extends EDialog implements ActionListener {
    /**
     * Shared by every instance: it is passed to init and replaced by init's return value.
     */
    private static int lastDialogId;
    private EButton cancelButton;
    private boolean modified;
    private ChartStyle data;
    private int dialogType;
    /**
     * The constructor overwrites this; setupTitle turns -2 into 2.
     */
    private int mode = -1;
    protected DocumentController context;
    private SpreadsheetView provider;
    private BorderPanel2 contentPanel;

    /**
     * All fields are assigned before setupTitle because buildContent reads data, provider, mode
     * and context.
     */
    public BorderDialog(Dialog owner, SpreadsheetView provider, boolean modal, int mode, ChartStyle data,
                        DocumentController context) {
        super(owner, modal);
        this.data = data;
        this.context = context;
        this.mode = mode;
        this.provider = provider;
        this.setupTitle();
    }

    public BorderDialog(Frame owner, SpreadsheetView provider, boolean modal, int mode, ChartStyle data,
                        DocumentController context) {
        super(owner, modal);
        this.data = data;
        this.context = context;
        this.mode = mode;
        this.provider = provider;
        // Only the Frame-owned constructor ORs 4 into dialogFlag.
        this.dialogFlag |= 4;
        this.setupTitle();
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == this.ok) {
            this.close();
            // The panel commits its editor state before execute, so the controller receives the
            // style with the edits applied.
            this.contentPanel.commitEditorState();
            this.context.execute(this.data, 4, 0);
        }

        if (source == this.cancelButton) {
            // Toolbar item 37 is shown again only when modified is false and a main control
            // exists.
            if (!this.modified && this.context.getIMainControl() != null) {
                this.context.getIMainControl().toolBars.setVisible(37, true);
            }

            this.close();
        }

    }

    private void setupTitle() {
        if (this.mode == 1) {
            this.setTitle("边框条件");
        } else if (this.mode == 2) {
            this.setTitle("查找边框");
        } else if (this.mode == -2) {
            // the replace variant works like the find mode afterwards
            this.setTitle("替换边框");
            // The title is set from -2 first; afterwards getMode returns 2 and BorderPanel2 is
            // built with 2.
            this.mode = 2;
        } else {
            this.setTitle("边框");
        }

        this.buildContent();
    }

    private void buildContent() {
        this.contentPanel = new BorderPanel2(this, this.data, this.provider.getActiveSheet(),
                                             this.mode, this.context);
        this.contentPanel.setBounds(LayoutMetrics.margin, LayoutMetrics.topInset, SpreadsheetGeometry.contentWidth,
                                    SpreadsheetGeometry.panelHeight);
        // Cancel sits at buttonRight - buttonWidth and OK one button width plus margin further
        // left, so the gap between them equals margin. With buttonRight 400, width 80 and margin
        // 10, cancel is at 320 and OK at 230, ending at 310.
        this.ok = new EButton("确定", this.panel,
                              SpreadsheetGeometry.buttonRight - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.margin,
                              SpreadsheetGeometry.dialogHeight - LayoutMetrics.buttonOffset, this);
        this.cancel = new EButton("取消", this.panel, SpreadsheetGeometry.buttonRight - LayoutMetrics.buttonWidth,
                                  SpreadsheetGeometry.dialogHeight - LayoutMetrics.buttonOffset, this);
        this.ok.addActionListener(this);
        this.panel.add(this.contentPanel);
        lastDialogId = this.init(lastDialogId, SpreadsheetGeometry.contentWidth,
                                 SpreadsheetGeometry.dialogHeight + 3);
        this.setResizable(false);
        this.show();
    }

    public ChartStyle getData() {
        return this.data;
    }

    public int getItemCount() {
        // Delegates to the style's getShape.
        return this.data.getShape();
    }

    public int getMode() {
        return this.mode;
    }

    protected SpreadsheetView getProvider() {
        return this.provider;
    }

    public int getType_() {
        return this.dialogType;
    }

    protected void extraAction() {
        this.context = null;
        this.data = null;
        this.cancelButton = null;
        this.context = null;
        if (this.contentPanel != null) {
            this.contentPanel.releaseResources();
        }

        // Nulling the shared factory after dispose means a second call skips it instead of
        // disposing it again.
        if (EdgeStrokeFactory.shared != null) {
            EdgeStrokeFactory.shared.dispose();
            EdgeStrokeFactory.shared = null;
        }

    }
}
