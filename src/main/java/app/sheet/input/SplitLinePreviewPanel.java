/*
 * Shows a note, a title and a scrolled PreviewTextPanel for the column-line step of the split
 * dialog. refresh first enables or disables each scroll bar from the wrapper's size. It then runs
 * whichever wrapper passes the wrapper's flags turn on, in a fixed order (computeColumns,
 * splitByDelimiters, splitByCharClass, relayout), and finally resizes the preview. Vertical
 * scrolling snaps to whole rows and reruns the same passes but only repaints the preview.
 */
package app.sheet.input;

import ui.LayoutMetrics;
import dialog.layout.LayoutConstants;
import static ui.layout.LayoutConstants.MARGIN;
import static ui.layout.LayoutConstants.MIN_WIDTH;
import static ui.layout.LayoutConstants.lineHeight;
import static ui.layout.LayoutConstants.panelHeight;
import static ui.layout.LayoutConstants.panelWidth;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * 预览面板类
 */
public class SplitLinePreviewPanel extends JPanel implements AdjustmentListener,
		ActionListener
{

	private static final long serialVersionUID = 1L;
	private FontMetrics metrics;
	private  ELabel noteLabel  ;
	private ETitle previewTitle ;
	private  PreviewTextPanel previewPanel ;
    private JScrollBar horizontalBar, verticalBar ;
	private TextWrapper modelSettings = null;
	
	
	/**
	 * verticalLimit and horizontalLimit are the content height and width up to which the matching
	 * scroll bar stays disabled.
	 */
	private  int textWidth, horizontalLimit, verticalLimit ;
	private JScrollPane scrollPane ;//滚动面板

	public SplitLinePreviewPanel(TextWrapper dlgSettings,
			String contentText, DialogHost dlg)
	{
		super(null);
		modelSettings = dlgSettings;
		setOpaque(false);
		
		setPreferredSize(new Dimension(panelWidth, panelHeight));
		metrics = getFontMetrics(UIConstants.FONT);
		// 说明文字
		noteLabel = new ELabel("注:点击分列线可取消分列，再次点击可添加分列");
		int x = 0, y = 0;
		noteLabel.added(this, x, y);

		// 预览标题
		y += LayoutMetrics.z;
		previewTitle = new ETitle("预览", panelWidth);
		previewTitle.added(this, x, y);
		// 预览表格
		y = (LayoutMetrics.c * 2);
		// textWidth is one 'w' width minus 1 pixel and is handed to the preview panel.
		textWidth = metrics.stringWidth("w") - 1;
		previewPanel = new PreviewTextPanel(modelSettings ,
				 textWidth, null); // 预览

		verticalLimit = LayoutConstants.r + LayoutMetrics.D + LayoutConstants.q;
		horizontalLimit = MIN_WIDTH - MARGIN;// 对表格水平坐标进行限制
		// 预览

		JScrollPane pre = EBeanUtilities.getPane(previewPanel, 16);
		previewPanel.setScrollPane(pre);
		horizontalBar = pre.getHorizontalScrollBar();
		verticalBar = pre.getVerticalScrollBar();
		horizontalBar.setUnitIncrement(metrics.stringWidth("M"));
		verticalBar.setUnitIncrement(lineHeight);
		if (dlgSettings.getTotalHeight() <= verticalLimit)
		{	
			verticalBar.setEnabled(false);
		}
		if (dlgSettings.getMaxWidth() <= horizontalLimit)
		{	
			horizontalBar.setEnabled(false);
		}
		verticalBar.addAdjustmentListener(this);
		// Viewport height r - D + q matches the minimum height updateSize gives the preview, so
		// the preview always fills the view.
		ELabel.add(this, pre, x, y,
				panelWidth, LayoutConstants.r - LayoutMetrics.D
						+ LayoutConstants.q);
	}

	protected void refresh()
	{
		int maxWidth = modelSettings.getMaxWidth(); // 获取最大宽度
		int totalHeight = modelSettings.getTotalHeight();

		if (maxWidth <= horizontalLimit)
		{
			horizontalBar.setEnabled(false);

		}
		else
		{
			horizontalBar.setEnabled(true);
		}

		// The vertical threshold here is verticalLimit + 10 while the constructor uses
		// verticalLimit, so a height in between starts enabled and is disabled by the first
		// refresh.
		if (totalHeight <= verticalLimit + 10)
		{
			verticalBar.setEnabled(false);
		}
		else
		{
			verticalBar.setEnabled(true);

		}

		// Each pass runs only when its wrapper flag is set, always in this order, and several can
		// run in one refresh.
		if (modelSettings.bracketAware)
		{
			modelSettings.computeColumns();
		}
		if (modelSettings.delimiterSplit)
		{
			modelSettings.splitByDelimiters(
					modelSettings.getSeparators(),
					modelSettings.isWordBreakEnabled(),
					modelSettings.isAsciiBreakEnabled());
		}

		if (modelSettings.sequentialSplit)
		{
			modelSettings.splitByCharClass(
					modelSettings.isNumberBreakEnabled(),
					modelSettings.isSymbolBreakEnabled(),
					modelSettings.isPunctBreakEnabled());
		}

		if (modelSettings.unsplittable)
		{
			modelSettings.relayout();
		}

		// updateSize follows the passes so the preview's preferred size reflects the new layout.
		previewPanel.updateSize();
		repaint(); // 重新绘制表格
	}

	protected void onVerticalScroll()
	{
		int firstRow = verticalBar.getValue() / verticalBar.getUnitIncrement();
		modelSettings.layoutRows(firstRow);
	}

	/**
	 * References are nulled after removeAll; refresh, onVerticalScroll and adjustmentValueChanged
	 * dereference them, so none may run after dispose.
	 */
	protected void dispose()
	{
		removeAll();
		horizontalBar = null;
		verticalBar.addAdjustmentListener(null);
		verticalBar = null;
		scrollPane = null;
		previewTitle = null ;
		noteLabel = null ;
		previewPanel = null ;
		
	}

	public void actionPerformed(ActionEvent e)
	{
	}



	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		int value = e.getValue();
		// Row step c + DPIAdjust(4): with step 20, value 45 jumps the bar to 60, which fires this
		// listener again with an aligned value.
		int topRow = (value / (LayoutMetrics.c + UIConstants.DPIAdjust(4)) + 1)
				* (LayoutMetrics.c + UIConstants.DPIAdjust(4));
		int rem = value % (LayoutMetrics.c + UIConstants.DPIAdjust(4));

		JScrollBar source = (JScrollBar) e.getAdjustable();

		if (rem != 0)
		{
			source.setValue(topRow);
		}
		// The top row divides by c + 4. The same passes as refresh follow, but only the preview
		// repaints and its preferred size is left as it was.
		modelSettings.layoutRows(source.getValue()
				/ (LayoutMetrics.c + 4));
		if (modelSettings.bracketAware)
		{
			modelSettings.computeColumns();
		}
		if (modelSettings.delimiterSplit)
		{
			modelSettings
					.splitByDelimiters(modelSettings.getSeparators(),
							modelSettings.isWordBreakEnabled(),
							modelSettings.isAsciiBreakEnabled());
		}

		if (modelSettings.sequentialSplit)
		{
			modelSettings.splitByCharClass(
					modelSettings.isNumberBreakEnabled(),
					modelSettings.isSymbolBreakEnabled(),
					modelSettings.isPunctBreakEnabled());
		}

		if (modelSettings.unsplittable)
		{
			modelSettings.relayout();
		}
		previewPanel.repaint();
	}
}
