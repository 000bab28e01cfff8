/*
 * Keeps one controller per AppContext that caches the 3D settings and type of the current chart
 * and pushes them into whichever task panel is attached. A ChartTaskPanel gets type, subtype, hash
 * and style index; a RotatePanel or Chart3DPanel gets elevation, rotation, depth, scale, the two
 * flags and a layout state. updateChartState reads a chart and refreshes the panel, while
 * resetState2 disables the panel when no usable chart exists. Separately it tracks an active flag,
 * kept in flagSet bit 64 and option 543, together with the chart and sheet recorded on activation.
 */
package emo.chart.control;

import app.chart.data.ChartStyles;
import app.sheet.view.SheetView;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.AppContext2;

import java.util.HashMap;

public class ChartEffectController
{
	/**
	 * Maps each AppContext to its controller; entries are created lazily by getInstance and
	 * removed only by clearInstances.
	 */
	private static HashMap instances = new HashMap();

	private int elevation = 100;

	private int rotation = 100;

	private int depth = 100;

	private int scale = 100;

	private boolean rightAngled;

	private boolean autoHeight;

	/**
	 * -1 until a chart with 3D effects is read, and again after resetState2; the panels compare it
	 * with specific values such as 3 and 4.
	 */
	private int layoutState = -1;

	private int styleId;

	private int chartType;

	private int chartSubType;

	private int chartId;

	private ChartControl chart;

	private SheetView sheetView;

	private ITaskPanel taskPanel;

	/**
	 * Static, so shared by every context: set when refreshOnSelection deactivates, and consumed
	 * when it later resets an active chart.
	 */
	private static boolean applied3DStyle;

	public static ChartEffectController getInstance(AppContext2 context)
	{
		if (instances == null)
		{
			return null;
		}

		if (instances.get(context) != null)
		{
			return (ChartEffectController)instances.get(context);
		}
		else
		{
			instances.put(context, new ChartEffectController());

			return (ChartEffectController)instances.get(context);
		}
	}

	private ChartEffectController()
	{

	}

	public void setTaskPanel(ITaskPanel panel)
	{
		this.taskPanel = panel;
	}

	/**
	 * Also zeroes chartType, so getChartType reads 0 until the next chart is read.
	 */
	public void detachTaskPanel()
	{
		taskPanel = null;
		chartType = 0;
	}

	/**
	 * A null chart, or a view in mode 1 that is locked, disables the attached panel instead; with
	 * no panel attached, nothing is stored.
	 */
	public void updateChartState(ChartControl chart)
	{
		if (chart == null)
		{
			resetState2();

			return;
		}
		
		int mode = chart.getSurface().getViewState().mode;
		if (mode == 1 && chart.getSurface().getViewState().locked)
		{
			resetState2();

			return;
		}

		// 更新图表类型面板
		if (taskPanel != null && taskPanel instanceof ChartTaskPanel)
		{
			this.chartType = chart.getOriginX();

			this.chartSubType = chart.getOriginY();

			this.chartId = chart.hashCode();

			this.styleId = ChartStyles.styleIndex(chart);

			((ChartTaskPanel)taskPanel).setState(chartType, chartSubType, chartId, styleId);

		}
		// 更新图表缩放面板
		else if (taskPanel != null && (taskPanel instanceof RotatePanel || taskPanel instanceof Chart3DPanel))
		{
			// Charts without 3D effect support disable the panel and leave the cached values
			// unchanged.
			if (!chart.getAuxHandles().isEffectsSupported())
			{
				resetState2();

				return;
			}
			this.elevation = chart.getAuxHandles().getView3D().getElevation();

			this.rotation = chart.getAuxHandles().getView3D().getRotation();

			this.depth = chart.getAuxHandles().getView3D().getDepthPercent();

			this.scale = chart.getAuxHandles().getView3D().getHeightPercent();
			
			this.rightAngled = chart.getAuxHandles().getView3D().isRightAngleAxes();
			
			this.autoHeight = chart.getAuxHandles().getView3D().isAutoHeight();


			// Layout state comes from origin X and Y: X 1, 10, 11 or 12 with Y 3..5 gives 3; X 3
			// with Y 1 or 3 gives 4; X 0, 10, 11 or 12 with Y 6 gives 0; everything else gives 2.
			// For example X 10, Y 4 gives 3.
			int originX = chart.getOriginX();
			int originY = chart.getOriginY();
			
			// 按图表类型与子类型确定布局状态
			if ((originX == 1 || originX == 10 || originX == 11 || originX == 12)
					&& originY >= 3 && originY <= 5)
			{
				layoutState = 3;
			}
			else if (originX == 12 && originY >= 3 && originY <= 5)
			{
				layoutState = 13;
			}
			else if (originX == 3 && (originY == 1 || originY == 3))
			{
				layoutState = 4;
				
				// Layout 4 takes rotation from a document sub-value rather than View3D, and clamps
				// elevation to 10..80, so 5 becomes 10 and 85 becomes 80.
				rotation = CommonKit.read(chart.document, chart.chartIndex, 196608, 58, -126);
				
				if(this.elevation < 10)
				{
					this.elevation = 10;
				}else if(this.elevation > 80)
				{
					this.elevation = 80;
				}
			}
			else if ((originX == 0 || originX == 10 || originX == 11 || originX == 12) && originY == 6)
			{
				layoutState = 0;
			}
			else
			{
				layoutState = 2;
			}

			if (taskPanel instanceof RotatePanel)
			{
				((RotatePanel)taskPanel).refreshView();
			}
			else
			{
				((Chart3DPanel)taskPanel).refreshControls();
			}
		}
	}

	/**
	 * Disables the attached panel; for the type panel it zeroes chartType, for the 3D panels it
	 * sets layoutState back to -1. Cached numeric values are kept.
	 */
	public void resetState2()
	{
		if (taskPanel != null && taskPanel instanceof ChartTaskPanel)
		{
			((ChartTaskPanel)taskPanel).resetState();

			chartType = 0;
		}
		else if (taskPanel != null && (taskPanel instanceof RotatePanel || taskPanel instanceof Chart3DPanel))
		{
			if (taskPanel instanceof RotatePanel)
			{
				((RotatePanel)taskPanel).disableControls();
			}
			else
			{
				((Chart3DPanel)taskPanel).disableControls();
			}
			layoutState = -1;
		}
	}

	public int getChartType()
	{
		return chartType;
	}

	public int getStyleId()
	{
		return styleId;
	}

	public void disableEffects(AppContext2 context)
	{
		context.getOptions().setState(325, false);

		context.getOptions().setState(162, false);
	}

	public void enableEffects(AppContext2 context)
	{
		context.getOptions().setState(325, true);

		context.getOptions().setState(162, true);
	}

	public int getElevation()
	{
		return elevation;
	}

	public int getRotation()
	{
		return rotation;
	}

	public int getDepth()
	{
		return depth;
	}

	public int getScale()
	{
		return scale;
	}

	public boolean isRightAngled()
	{
		return rightAngled;
	}

	public boolean isAutoHeight()
	{
		return autoHeight;
	}

	public int getLayoutState()
	{
		return layoutState;
	}

	/**
	 * Calls apply with active false for either argument value, clearing bit 64 and option 543
	 * without touching the recorded chart.
	 */
	public void setActive(AppContext2 context, boolean active)
	{
		apply(context, null, (SheetView)context.getActiveMediator(), false, false);
	}

	public boolean isActive(AppContext2 context)
	{
		return context.flagSet.isSet(64);
	}

	public void setChartAndSheet(ChartControl chart, SheetView sheet)
	{
		this.chart = chart;

		this.sheetView = sheet;
	}

	/**
	 * When active, re-activates with a null chart and sheet, which clears the recorded pair but
	 * keeps the flag; otherwise it only clears the pair.
	 */
	public void refresh(AppContext2 context)
	{
		if (isActive(context))
		{
			activate(context, null, null);
		}
		else
		{
			ChartEffectController.getInstance(context).setChartAndSheet(null, null);
		}
	}

	public void activate(AppContext2 context, ChartControl chart, SheetView sheet)
	{
		apply(context, chart, sheet, true, false);
	}

	/**
	 * Option 543 mirrors the active argument; chart and sheet are recorded only on activation.
	 */
	private void apply(AppContext2 context, ChartControl chart, SheetView sheet, boolean active, boolean unused)
	{
		// 关闭时清除标志
		if (!active)
		{
			context.flagSet.set(64, false);
		}
		// 开启时记录图表与视图并设置标志
		else
		{
			getInstance(context).setChartAndSheet(chart, sheet);

			context.flagSet.set(64, true);
		}
		context.getOptions().setState(543, active);
	}

	// 选定对象变化时刷新状态
	public static void refreshOnSelection(SheetView sheetView)
	{
		ChartEffectController controller = getInstance(sheetView.getAppContext());
		ChartControl chart = (ChartControl)ChartUtils.getSelectedChart(sheetView.getAppContext());
		boolean chartSelected = chart != null;

		// active is read before any change, so the repaint at the end also runs on the call that
		// deactivates.
		boolean active = controller.isActive(sheetView.getAppContext());

		// 已激活且无选定图表或图表未在编辑时关闭
		if (active && (!chartSelected || (chartSelected && ChartUtils.isChartSelectionKind() && !((ChartControl)chart)
				.getChartEditor().isEditing())))
		{
			controller.setActive(sheetView.getAppContext(), false);

			// Marks that a later selection of an active chart should be reset through applyMode 0
			// and 5.
			applied3DStyle = true;
		}
		// 未激活且图表处于活动状态时复位
		else if (!active && chartSelected && ((ChartControl)chart).isActive() && applied3DStyle)
		{
			applied3DStyle = false;

			((ChartControl)chart).applyMode(0, false, -1);

			((ChartControl)chart).applyMode(5, false, -1);
		}

		if (active)
		{
			sheetView.repaint();
		}
	}


	public void clearInstances()
	{
		instances.clear();
	}
}
