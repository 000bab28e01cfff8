/*
 * Lets a holder expose and replace the ChartStyle options and ShapeStyle line style it shares with
 * other border components.
 */
package app.border.ui;

import app.chart.style2.ChartStyle;
import app.chart.style2.ShapeStyle;

public interface BorderStateHolder {

	public ChartStyle getOptions();

	public void setOptions(ChartStyle options);

	public ShapeStyle getLineStyle();

	public void setLineStyle(ShapeStyle lineStyle);

}
