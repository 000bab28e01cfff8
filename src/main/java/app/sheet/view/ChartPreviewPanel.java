/*
 * Shows one chart preview, picked by index from the cells the instant-bar wizard collects, inside
 * a white box with a green border. The constructor stores the size used for painting and sets the
 * insets, then calls showChart, which places the preview at the inset offset with a fixed size.
 */
package app.sheet.view;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import app.ui3.StatusBarMetrics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Vector;

public class ChartPreviewPanel extends EPanel {

	Insets insets;
	PanelPopup chartModel;
	emo.chart.dialog.wizard.ChartPreviewPanel chartPanel;
	int width;
	int height;
	final QuickAnalysisBar owner;	
	
	public ChartPreviewPanel(QuickAnalysisBar owner, PanelPopup chartModel, int i, int w, int h) {
		super();
		this.owner = owner;
		setFocusable(false);
		this.chartModel = chartModel;
		
		width = w;
		height = h;
		
		insets = getInsets();
		insets.right = StatusBarMetrics.STATUS_BAR_5;
		insets.top = StatusBarMetrics.STATUS_BAR_4;
		insets.left = StatusBarMetrics.STATUS_BAR_5;
		insets.bottom = StatusBarMetrics.STATUS_BAR_4;
		
		showChart(i);
	}
	
	private void showChart(int i) {
		removeAll();
		// The cell at index i must exist; when collectCells returns null, chartPanel keeps its
		// earlier value.
		Vector charts = owner.docView.getInstantBarHost().getWizard(false).collectCells();			
		if(charts != null)
			chartPanel = (emo.chart.dialog.wizard.ChartPreviewPanel)charts.get(i);
		if(chartPanel != null) {
			chartPanel.setWidth(StatusBarMetrics.STATUS_BAR_6);
			chartPanel.setHeight(StatusBarMetrics.STATUS_BAR_7);
			add(chartPanel);
			EBeanUtilities.setBounds(chartPanel, this, insets.left, insets.top, StatusBarMetrics.STATUS_BAR_6, StatusBarMetrics.STATUS_BAR_7);			
		}
	}

	@Override
	protected void paintComponent(Graphics g) {	
		Graphics2D g2 = (Graphics2D)g;		
		g2.setColor(Color.white);
		// Paints from the width and height given to the constructor, not the current component
		// size; the border stops one DPI-scaled pixel short on the right and bottom.
		g2.fill(new Rectangle(0, 0, width, height));
		g2.setStroke(new BasicStroke(1.4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.setColor(new Color(33, 115, 70));
		g2.drawRect(0, 0, width-UIConstants.DPIAdjust(1), height-UIConstants.DPIAdjust(1));
	}
	
	public void reset() {
		removeAll();
		insets = null;		
	}
}
