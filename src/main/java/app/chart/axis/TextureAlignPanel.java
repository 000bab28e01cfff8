/*
 * Builds a null-layout sub-panel for the texture dialog that keeps a reference to its TexturePanel
 * owner and sizes itself from shared combo and layout metrics. layoutControls measures the offset,
 * alignment, mirror and scale label texts with the dialog font and ends by fixing the panel size.
 * setPanelWidth and stateChanged have empty bodies, so width changes and change events leave the
 * panel as laid out.
 */
package app.chart.axis;

import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import java.awt.FontMetrics;

import app.dialog.line.widget.SwingUtils;
import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//对齐
public class TextureAlignPanel extends EPanel implements ChangeListener{
    final TexturePanel owner;

    public TextureAlignPanel(TexturePanel owner){
        super();
        this.owner = owner;
        layoutControls();
    }

    private void layoutControls()
    {
        this.setLayout(null);

        FontMetrics fm = this.getFontMetrics(UIConstants.FONT);
        int lsx = LayoutMetrics.margin + LayoutMetrics.indent;
        int lsy = 0;
        int sysW = ComboSizes.comboTextW - LayoutMetrics.padding;

        int label_maxw = SwingUtils.maxStringWidth(new String[] { "偏移量 X(O)", "偏移量 Y(E)", "对齐方式(L)", "镜像类型(M)" }, fm, 0)
                + LayoutMetrics.margin * 2;

        int space_maxw = SwingUtils.maxStringWidth(new String[] { "缩放比例 X(X)", "缩放比例 Y(Y)" }, fm, 0)
                + LayoutMetrics.margin * 2;

        int y2 = lsy + (LayoutMetrics.groupHeight - LayoutMetrics.groupPadding);

        setSize(ComboSizes.comboDropW - LayoutMetrics.margin - LayoutMetrics.rowHeight, ComboSizes.comboMaxH + ComboSizes.comboTextW);
    }

    public void setPanelWidth(int productWidth) {

    }


    @Override
    public void stateChanged(ChangeEvent e) {
    }
    
    /**
	 * 清除对父面板的引用
	 */
	protected void clearOwner() {
		// Clears the parentPanel field held by the shared TexturePanel, the same field the mode
		// panel's key and focus handlers read through owner.parentPanel.
		owner.parentPanel = null;
	}
}
