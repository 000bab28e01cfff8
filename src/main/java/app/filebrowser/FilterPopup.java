/*
 * Shows a popup with five toggle items, one per file type, whose selections mirror bits of the
 * owner's sortFlags: 1, 0x10, 0x100, 0x1000 and 0x10000. buildContent loads the flags into the
 * items. actionPerformed rebuilds the flags from all five items, then asks the owner to reload its
 * files and refresh its view. The popup hides itself when it loses focus.
 */
package app.filebrowser;

import static emo.ebeans.UIConstants.DPIAdjust;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.border.LineBorder;

import game.commonkit.ColorUtil;
import emo.system.AppContext2;
import emo.system.ImageLoader;

public class FilterPopup extends emo.ebeans.EDefaultPopupFactory.WindowPopup implements ActionListener, FocusListener {
    final RecentPanel owner;

    private EMenuItem integratedItem, textItem, briefItem, tableItem, pdfItem;
    private ELabel integratedLabel, textLabel, briefLabel, tableLabel, pdfLabel, typeLabel;
    private EPanel panel;
    /**
     * Set by buildContent and read by the constructor's setSize, so buildContent has to run first.
     */
    private int popupWidth;

    public FilterPopup(RecentPanel panel, AppContext2 ctx) {
        super(ctx.getFrame(), 0);
        this.owner = panel;
        buildContent();
        setSize(new Dimension(DPIAdjust(popupWidth), DPIAdjust(96)));
        // Focus is requested so that a later focusLost can close the popup.
        addFocusListener(this);
        setFocusable(true);
        requestFocus();
    }

    public void buildContent() {
        panel = new EPanel();
        panel.setBorder(new LineBorder(Color.lightGray));
        panel.setBackground(Color.WHITE);
        panel.setOpaque(true);

        // 每种文件类型对应 sortFlags 中的一个标志位
        if (integratedItem == null) {
            // Each item is created once and gets its listener once. Later buildContent calls only
            // resync its selection, while the labels and the panel are rebuilt each time.
            integratedItem = emo.ebeans.EMenuItem.create("", ImageLoader.getIcon(8264), null, 0, 32, 67108864);
            integratedItem.addActionListener(this);
        }
        integratedItem.setSelected((owner.sortFlags & 1) != 0);

        if (textItem == null) {
            textItem = emo.ebeans.EMenuItem.create("", ImageLoader.getIcon(8265), null, 0, 32, 67108864);
            textItem.addActionListener(this);
        }
        textItem.setSelected((owner.sortFlags & 0x10) != 0);

        if (briefItem == null) {
            briefItem = emo.ebeans.EMenuItem.create("", ImageLoader.getIcon(8266), null, 0, 32, 67108864);
            briefItem.addActionListener(this);
        }
        briefItem.setSelected((owner.sortFlags & 0x100) != 0);

        if (tableItem == null) {
            tableItem = emo.ebeans.EMenuItem.create("", ImageLoader.getIcon(8267), null, 0, 32, 67108864);
            tableItem.addActionListener(this);
        }
        tableItem.setSelected((owner.sortFlags & 0x1000) != 0);

        if (pdfItem == null) {
            pdfItem = emo.ebeans.EMenuItem.create("", ImageLoader.getIcon(8268), null, 0, 32, 67108864);
            pdfItem.addActionListener(this);
        }
        pdfItem.setSelected((owner.sortFlags & 0x10000) != 0);

        typeLabel=new ELabel("文件类型");
        typeLabel.setForeground(ColorUtil.getColor(0x88, 0x88, 0x88));
        integratedLabel = new ELabel("集成");
        integratedLabel.setForeground(ColorUtil.getColor(0x22, 0x22, 0x22));
        textLabel = new ELabel("文字");
        textLabel.setForeground(ColorUtil.getColor(0x22, 0x22, 0x22));
        briefLabel = new ELabel("简报");
        briefLabel.setForeground(ColorUtil.getColor(0x22, 0x22, 0x22));
        tableLabel = new ELabel("表格");
        tableLabel.setForeground(ColorUtil.getColor(0x22, 0x22, 0x22));
        pdfLabel = new ELabel("pdf");
        pdfLabel.setForeground(ColorUtil.getColor(0x22, 0x22, 0x22));
        
        // Items are placed 44 scaled pixels apart starting at x 16 on the row at y 34. Each
        // caption sits 4 pixels right of its item on the row at y 66.
        EBeanUtilities.added(integratedItem, panel, DPIAdjust(16), DPIAdjust(34), DPIAdjust(32), DPIAdjust(32));
        EBeanUtilities.added(textItem, panel, DPIAdjust(60), DPIAdjust(34), DPIAdjust(32), DPIAdjust(32));
        EBeanUtilities.added(briefItem, panel, DPIAdjust(104), DPIAdjust(34), DPIAdjust(32), DPIAdjust(32));
        EBeanUtilities.added(tableItem, panel, DPIAdjust(148), DPIAdjust(34), DPIAdjust(32), DPIAdjust(32));
        EBeanUtilities.added(pdfItem, panel, DPIAdjust(192), DPIAdjust(34), DPIAdjust(32), DPIAdjust(32));
        // All captions are measured with the heading label's font metrics.
        FontMetrics fm = typeLabel.getFontMetrics(typeLabel.getFont());
        int len = fm.stringWidth(typeLabel.getText());   
        EBeanUtilities.added(typeLabel, panel, DPIAdjust(20), DPIAdjust(12), len,DPIAdjust(12));
        len = fm.stringWidth(integratedLabel.getText());        
        EBeanUtilities.added(integratedLabel, panel, DPIAdjust(20), DPIAdjust(66), len,DPIAdjust(24));
        len = fm.stringWidth(textLabel.getText());
        EBeanUtilities.added(textLabel, panel, DPIAdjust(64), DPIAdjust(66), len,DPIAdjust(24));
        len = fm.stringWidth(briefLabel.getText());
        EBeanUtilities.added(briefLabel, panel, DPIAdjust(108), DPIAdjust(66), len,DPIAdjust(24));
        len = fm.stringWidth(tableLabel.getText());
        EBeanUtilities.added(tableLabel, panel, DPIAdjust(152), DPIAdjust(66), len,DPIAdjust(24));
        len = fm.stringWidth(pdfLabel.getText());
        EBeanUtilities.added(pdfLabel, panel, DPIAdjust(196), DPIAdjust(66), Math.max(len, DPIAdjust(24)),DPIAdjust(24));
       
        // After the last measurement, len holds the pdf caption width. The popup is therefore at
        // least 240 scaled pixels wide and grows only when that caption is wider than 44. Example
        // at scale 1 with a 20-pixel caption: max(224, max(216, 220)) is 224, and max(224, 240)
        // gives 240.
        popupWidth=Math.max(Math.max(DPIAdjust(192) + DPIAdjust(32), Math.max(DPIAdjust(196)+len, DPIAdjust(196)+DPIAdjust(24))),DPIAdjust(240));
        EBeanUtilities.added(panel, this, 0, 0,  popupWidth, DPIAdjust(96));
        
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        // Only clicks on the five type items change the filter.
        if (src == integratedItem || src == textItem || src == briefItem || src == tableItem || src == pdfItem) {

            // Flags are cleared first so that deselected items lose their bit. Example: text and
            // pdf selected give 0x10 | 0x10000 = 0x10010.
            owner.sortFlags = 0;
            if (integratedItem.isSelected()) {
                owner.sortFlags |= 1;
            }
            if (textItem.isSelected()) {
                owner.sortFlags |= 0x10;
            }
            if (briefItem.isSelected()) {
                owner.sortFlags |= 0x100;
            }
            if (tableItem.isSelected()) {
                owner.sortFlags |= 0x1000;
            }
            if (pdfItem.isSelected()) {
                owner.sortFlags |= 0x10000;
            }
            // The second argument is true only for source type 0.
            owner.loadFiles(owner.sortFlags, RecentPanel.sourceType == 0);
            owner.updateView();
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Only the popup losing focus hides it.
        if (e.getSource() == this) {
            setVisible(false);
        }
    }

    public void dismiss() {
        setVisible(false);
    }
}
