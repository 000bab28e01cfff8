/*
 * Legend entry for one chart series, tied to its owning ChartLegend. It holds the entry's geometry
 * and reads and writes the series' font, line and fill formatting in the chart document through
 * CommonKit. Each value is keyed by the owner chart's index, a record group, seriesIndex and a
 * property code. Font and fill selection are kept on the owner chart as a stroke width and handle
 * size, using 3 for font and 4 for fill. release nulls the geometry fields and the cached line
 * style, so the getters that return them must not be used afterwards.
 */
package emo.chart.control;

import app.attrs.StyleUtil;
import app.chart.props.LineStyle;
import app.macro.support.FormatAttributes;
import app.macro.support.StyleUtils;
import app.model.attr.AttributeSink;
import app.text.attrs.FontAttributes;
import app.model.shape.ColorSpec;
import app.model.shape.ShapeAccess;
import app.model.shape.ShapeSource;
import app.chart.style2.CharacterStyle;
import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public class ChartShapeModel implements ShapeSource, ShapeAccess, app.model.chart.LegendEntryModel
{
	public Point origin = new Point();
	
	public Point pivot = new Point();
	
	public Point offset = new Point();

	public Dimension size = new Dimension();

	public Dimension baseSize = new Dimension();

	/**
	 * Unscaled bounds. getBounds hands out this same instance, while getScaledBounds returns a new
	 * scaled copy.
	 */
	private Rectangle bounds = new Rectangle();

	public String label = "";

	public int seriesIndex;

	private boolean visible = true;

	private ChartLegend owner;

	private LineStyle style;		

	public ChartShapeModel(ChartLegend owner)
	{
		this.owner = owner;
	}

	/**
	 * Multiplies by the chart's scale factors and truncates to int. Example: bounds (10, 20, 100,
	 * 40) at scale 1.5 give (15, 30, 150, 60).
	 */
	public Rectangle getScaledBounds()
	{
		return new Rectangle((int)(bounds.x * owner.chart.getScaleX()), 
							(int)(bounds.y * owner.chart.getScaleY()),
							(int)(bounds.width * owner.chart.getScaleX()), 
							(int)(bounds.height * owner.chart.getScaleY()));
	}

	public Rectangle getBounds()
	{
		return bounds;
	}

	public void setVisible(boolean state)
	{
		visible = state;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void release()
	{
		label = null;

		size = null;

		origin = null;

		pivot = null;

		offset = null;

		baseSize = null;

		bounds = null;

		if (style != null)
		{
			style.clearColor();

			style = null;
		}
	}

	@Override
	public ShapeAccess getAccess()
	{
		return this;
	}

	@Override
	public void setFontAttributes(FontAttributes external)
	{
		// Attributes of any other type are ignored.
		if (!(external instanceof CharacterStyle))
		{
			return;
		}
		final CharacterStyle attr = (CharacterStyle)external;

		// Turns the character style into an attribute-table value, which is stored under group
		// 524288, property 10 for this series.
		int style = StyleUtil.measureText(attr, owner.chart.document.getBinder().getAttrTable());

		CommonKit.setSubValue(owner.chart.document, owner.chart.chartIndex, 
				524288, 
				seriesIndex, 10, style);
	}

	@Override
	public FontAttributes getFontAttributes()
	{
		int style = CommonKit.read(owner.chart.document, owner.chart.chartIndex, 
				524288, 
				seriesIndex, 10);
		// A stored value of -1 means the series has no own font, so the document's default
		// attribute is used.
		if (style == -1)
		{
			style = CommonKit.getDefaultAttr(owner.chart.document);
		}
		return StyleUtil.createDefaultStyle(style, owner.chart.document.getBinder().getAttrTable());
	}

	@Override
	public void setFontSelected(boolean flag)
	{
		// Selecting the font sets stroke width 3 and handle size to this series index. Deselecting
		// resets them to -1 and 0.
		if (flag)
		{
			owner.chart.setStrokeWidth(3);

			owner.chart.setHandleSize(seriesIndex);
		}
		else
		{
			owner.chart.setStrokeWidth(-1);

			owner.chart.setHandleSize(0);
		}
	}

	@Override
	public boolean isFontSelected()
	{
		// True only when the chart's fill mode is 3 and its handle size equals this series index.
		if (owner.chart.getFillMode() == 3 && owner.chart.getHandleSize() == seriesIndex)
		{
			return true;
		}
		return false;
	}

	@Override
	public int getIndex()
	{
		return seriesIndex;
	}

	@Override
	public ColorSpec getLineStyle()
	{
		// One LineStyle is created on first use and reused. Each call reloads its weight, dash,
		// arrow and color from sub-record 72 of group 655360.
		if (style == null)
		{
			style = new LineStyle();
		}
		style.setWeight(CommonKit.read(owner.chart.document, owner.chart.chartIndex, 
				655360, 
				seriesIndex, 72, -155));

		style.setDashStyle(CommonKit.read(owner.chart.document, owner.chart.chartIndex, 
				655360, 
				seriesIndex, 72, -154));

		style.setArrowStyle(CommonKit.read(owner.chart.document, owner.chart.chartIndex, 
				655360, 
				seriesIndex, 72, -153));

		style.setColor(ColorUtil.getColor(CommonKit.read(owner.chart.document, 
				655360, 
				seriesIndex, 72, -151)));
		return style;
	}

	@Override
	public void setLineStyle(ColorSpec paint)
	{
		// A null argument leaves the stored line untouched. The color is stored as its RGB
		// integer.
		if (paint == null)
		{
			return;
		}
		CommonKit.setSubAttr(owner.chart.document, owner.chart.chartIndex, 
				655360, 
				seriesIndex, 72, -155, 
				paint.getWeight());

		CommonKit.setSubAttr(owner.chart.document, owner.chart.chartIndex, 
				655360, 
				seriesIndex, 72, -154, 
				paint.getDashStyle());

		CommonKit.setSubAttr(owner.chart.document, owner.chart.chartIndex, 
				655360, 
				seriesIndex, 72, -153, 
				paint.getArrowStyle());

		CommonKit.setSubAttr(owner.chart.document, owner.chart.chartIndex, 
				655360, 
				seriesIndex, 72, -151, 
				paint.getColor().getRGB());
	}

	@Override
	public void setFillAttributes(AttributeSink source)
	{
		if (!(source instanceof FormatAttributes))
		{
			return;
		}
		final FormatAttributes fillStyle = (FormatAttributes)source;

		// Stores the fill as an attribute-table value under group 655360, property 66.
		int style = StyleUtils.applyDefaultStyle(fillStyle, owner.chart.document.getBinder().getAttrTable());

		CommonKit.setSubValue(owner.chart.document, owner.chart.chartIndex, 
				655360, 
				seriesIndex, 66, style);
	}

	@Override
	public AttributeSink getFillAttributes()
	{
		int style = CommonKit.read(owner.chart.document, owner.chart.chartIndex, 
				655360, 
				seriesIndex, 66);
		return StyleUtils.readDefaultStyle(owner.chart.document.getBinder().getAttrTable(), style);
	}

	/**
	 * Reads the same stored fill as getFillAttributes, but through readStyleInto with the given
	 * host.
	 */
	public AttributeSink getFillSource(FormatAttributes host)
	{
		int style = CommonKit.read(owner.chart.document, owner.chart.chartIndex, 
				655360, 
				seriesIndex, 66);
		return StyleUtils.readStyleInto(owner.chart.document.getBinder().getAttrTable(), 268435479, 
				style, null, host, 2);
	}

	@Override
	public boolean isFillIndependent()
	{
		// The flag is stored as 1 or 0. Any other stored value reads as false.
		if (CommonKit.read(owner.chart.document, owner.chart.chartIndex, 
				655360, 
				seriesIndex, -182) == 1)
		{
			return true;
		}
		return false;
	}

	@Override
	public void setFillIndependent(boolean state)
	{
		CommonKit.setSubValue(owner.chart.document, owner.chart.chartIndex, 
				655360, 
				seriesIndex, -182, state ? 1 : 0);
	}

	@Override
	public void setFillSelected(boolean flag)
	{
		// Fill selection mirrors setFontSelected but uses stroke width 4, which pairs with the
		// fill-mode check of 4 in isFillSelected.
		if (flag)
		{
			owner.chart.setStrokeWidth(4);

			owner.chart.setHandleSize(seriesIndex);
		}
		else
		{
			owner.chart.setStrokeWidth(-1);

			owner.chart.setHandleSize(0);
		}
	}

	@Override
	public boolean isFillSelected()
	{
		if (owner.chart.getFillMode() == 4 && owner.chart.getHandleSize() == seriesIndex)
		{
			return true;
		}
		return false;
	}
}
