package emo.chart.control;
import chart.render.ChartColors;
import chart.render.Range2;
import app.numfmt.DoubleUtil;
import base.ui.chart.ChartAttributes;
import base.ui.chart.ChartElement;
import game.commonkit.CommonKit;
import emo.commonkit.font.CompositeFontMetrics;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;

/**
 * 坐标轴配置
 */
public class AxisDescriptor implements ChartElement, ChartAttributes
{

	public int mode;
	protected int extent = 1; // 数值舍入精度，默认为1
	private double minValue; // 坐标轴可显示的最小值
	private double maxValue; // 坐标轴可显示的最大值
	private double majorStep; // 主刻度步长
	private double limit;
	/**
	 * autoMin and autoMax true mean that end is derived from the data. With autoFit2 false,
	 * computeLayout keeps majorStep and derives only the count and ends. With autoFit2 true, it
	 * fills four candidate groups.
	 */
	private boolean autoMin = true, autoMax = true, autoFit2 = true;
	private int dateUnit;
	private int maxUnitLimit;
	private boolean enabled2 = true;
	public int baseMode = 0; // 底线位置：0 自动，1 最小值，2 最大值，3 零
	public int count = 0; // 刻度数目
	private int gridLines;
	private int currentAlign = 3;
	private int anchorFlag; // 为0时标签按原宽高计算，否则宽高互换
	private double gap;
	private int unitType;
	private boolean fixedStep;
	private boolean clipped;
	private double baseValue2;
	private Calendar calendar;
	protected byte[][] gridMask;
	public ChartControl chart;
	private byte[] hiddenRows;
	private Range2 bounds;

	/**
	 * 计算布局
	 * tickData 每5项一组：步长、刻度数、最大值、最小值
	 * 0.952380555555556 为刻度范围相对数据范围的留白比例
	 */
	private void computeLayout( double dataMax, double dataMin, boolean isOpposite, double[] tickData )
	{
		double majorStep = this.majorStep;
		int[] order = new int[2];
		int stepCount = 10;
		double pre_step;

		if ( dataMax >= 0 && dataMin >= 0 )
		{
			if ( !autoMin && autoMax && autoFit2 ) // 最小值用户设置，最大值自动
			{
				this.computeLowerTicks( dataMax, order, tickData, false, isOpposite );
				return;
			}
			else if ( !autoMax && autoMin && autoFit2 ) // 最大值用户设置，最小值自动
			{
				this.computeUpperTicks( dataMin, order, tickData, false, isOpposite );
				return;
			}
			else if ( !autoMax && !autoMin && autoFit2 ) // 用户设置了最大最小值
			{
				this.computeSpanTicks( order, tickData );
			}
			else if ( !autoFit2 && autoMax && autoMin )
			{
				// Same as dataMin >= dataMax*5/6 with unequal ends: close ends make the lower end
				// start above zero. Otherwise, including equal ends, the axis starts at zero.
				if ( !( dataMin < dataMax * 5 / 6d ) && dataMin != dataMax )
				{
					if ( dataMin >= dataMax * 5 / 6d )
					{
						if ( isOpposite )
						{
							minValue = ChartColors.roundTo( extent, minValue );
							stepCount = (int) DoubleUtil.roundUp( ( dataMax - minValue ) / majorStep, 0 );
							maxValue = minValue + stepCount * majorStep;
							maxValue = ChartColors.roundTo( extent, maxValue );
						}
						else
						{
							double step = this.isHidden() ? 6 : 3;
							int number = this.isHidden() ? 5 : 2;
							// The lower end is rounded down to a step multiple and the top is
							// rounded up to one, so the count is a whole number of steps.
							minValue = DoubleUtil.roundDown( ( step * minValue - maxValue ) / number / majorStep, 0 ) * majorStep;
							maxValue = DoubleUtil.roundUp( ( dataMax - minValue ) / 0.952380555555556 / majorStep, 0 ) * majorStep + minValue;
							maxValue = ChartColors.roundTo( extent, maxValue );
							minValue = ChartColors.roundTo( extent, minValue );
							stepCount = (int) Math.round( ( maxValue - minValue ) / majorStep );
						}
					}
				}
				else
				{
					// With both ends zero, maxValue keeps its current value and is only rounded to
					// extent.
					if ( dataMin != 0 || dataMax != 0 )
					{
						minValue = 0;
						if ( this.isSpecial() )
						{
							if ( isOpposite || this.isMarked() )
							{
								stepCount = (int) DoubleUtil.roundUp( dataMax / majorStep, 0 );
							}
							else
							{
								stepCount = (int) DoubleUtil.roundUp( dataMax / majorStep, 0 );
							}
						}
						else
						{
							if ( isOpposite || this.isMarked() )
							{
								stepCount = (int) DoubleUtil.roundUp( dataMax / majorStep, 0 );
							}
							else
							{
								stepCount = (int) DoubleUtil.roundUp( dataMax / 0.952380555555556 / majorStep, 0 );
							}
						}
						maxValue = stepCount * majorStep;
					}
					maxValue = ChartColors.roundTo( extent, maxValue );
				}

				tickData[0] = majorStep;
				tickData[1] = stepCount;
				tickData[2] = maxValue;
				tickData[3] = minValue;
			}
			else if ( !autoFit2 && !autoMax && autoMin )
			{
				this.computeDecimalTicks( dataMin, majorStep, tickData, false, isOpposite );
			}
			else if ( !autoFit2 && !autoMin && autoMax )
			{
				this.computeLinearTicks( dataMax, majorStep, tickData, false, isOpposite );
			}
			else
			{
				tickData[0] = majorStep;
				tickData[1] = stepCount;
				tickData[2] = maxValue;
				tickData[3] = minValue;
			}
		}
		else if ( dataMax > 0 && dataMin < 0 )
		{
			if ( !autoMin && autoMax && autoFit2 )
			{
				this.computeLowerTicks( dataMax, order, tickData, false, isOpposite );
			}
			else if ( !autoMax && autoMin && autoFit2 )
			{
				// The user maximum is at or below every data value, so the span is sized from its
				// magnitude alone.
				if ( maxValue <= dataMin )
				{
					pre_step = Math.abs( maxValue ) / 10;
					order[1] = (int) Math.round( Math.log10( pre_step ) ); // 计算math.log10
					for ( int j = 0; j < 4; j++ )
					{
						pre_step = roundToNiceStep( order, pre_step );
						pre_step = ChartColors.roundTo( extent, pre_step );
						int abs = (int) DoubleUtil.roundUp( Math.abs( maxValue ) / pre_step, 0 );
						minValue = maxValue - abs * pre_step;
						minValue = ChartColors.roundTo( extent, minValue );

						// Each tickData group is 5 slots wide: step, count, top, bottom. These
						// methods never write the fifth slot.
						tickData[j * 5] = pre_step;
						tickData[j * 5 + 1] = abs;
						tickData[j * 5 + 2] = maxValue;
						tickData[j * 5 + 3] = minValue;
					}
					return;
				}
				else if ( maxValue > dataMin )
				{
					pre_step = ( ( isOpposite ) ? ( maxValue - dataMin ) / 10 : ( maxValue - dataMin ) / 10 / 0.952380555555556 );
					order[1] = (int) Math.round( Math.log10( pre_step ) ); // 计算math.log10
					for ( int j = 0; j < 4; j++ )
					{
						pre_step = roundToNiceStep( order, pre_step );
						pre_step = ChartColors.roundTo( extent, pre_step );
						int abs = ( isOpposite ) ? (int) DoubleUtil.roundUp( ( maxValue - dataMin ) / pre_step, 0 ) : (int) DoubleUtil.roundUp( ( maxValue - dataMin ) / 0.952380555555556 / pre_step, 0 );

						minValue = maxValue - abs * pre_step;
						minValue = ChartColors.roundTo( extent, minValue );
						tickData[j * 5] = pre_step;
						tickData[j * 5 + 1] = abs;
						tickData[j * 5 + 2] = maxValue;
						tickData[j * 5 + 3] = minValue;
					}
					return;
				}
			}
			else if ( !autoMax && !autoMin && autoFit2 )
			{
				this.computeSpanTicks( order, tickData );
			}
			else if ( !autoFit2 && autoMax && autoMin )
			{
				if ( isOpposite )
				{
					maxValue = (int) ( DoubleUtil.roundUp( dataMax / majorStep, 0 ) ) * majorStep;
					stepCount = (int) ( DoubleUtil.roundUp( -dataMin / majorStep, 0 ) );
					minValue = -1 * stepCount * majorStep;
				}
				else
				{
					// 0.04761944444444399 = 1 - 0.952380555555556
					minValue = -1 * (int) ( DoubleUtil.roundUp( ( 0.04761944444444399 * dataMax - dataMin ) / 0.952380555555556 / majorStep, 0 ) ) * majorStep;
					stepCount = (int) ( DoubleUtil.roundUp( ( dataMax - 0.04761944444444399 * dataMin ) / 0.952380555555556 / majorStep, 0 ) );
					maxValue = stepCount * majorStep;
				}

				maxValue = ChartColors.roundTo( extent, maxValue );
				minValue = ChartColors.roundTo( extent, minValue );

				tickData[0] = majorStep; // 设置步长
				tickData[1] = stepCount; // 设置数目
				tickData[2] = maxValue;
				tickData[3] = minValue;
			}
			else if ( !autoMax && !autoFit2 && autoMin )
			{
				// 最大值取用户设置值
				if ( isOpposite )
				{
					if ( dataMin < maxValue )
					{
						stepCount = (int) DoubleUtil.roundUp( ( maxValue - dataMin ) / majorStep, 0 );
					}
					else
					{
						stepCount = 1;
					}
				}
				else
				{
					if ( dataMax <= maxValue )
					{
						// The user maximum is above the data, so the count covers the data span
						// with the margin plus the gap up to the maximum.
						stepCount = (int) DoubleUtil.roundUp( ( ( dataMax - dataMin ) / 0.952380555555556 + maxValue - dataMax ) / majorStep, 0 );
					}
					else if ( ( maxValue > dataMin ) && ( maxValue < dataMax ) ) // 用户设置值介于极小值、极大值之间
					{
						stepCount = (int) DoubleUtil.roundUp( ( maxValue - dataMin ) / 0.952380555555556 / majorStep, 0 );
					}
					else if ( dataMin >= maxValue )
					{
						stepCount = 1;
					}
				}

				minValue = maxValue - stepCount * majorStep;
				minValue = ChartColors.roundTo( extent, minValue );

				tickData[0] = majorStep; // 设置步长
				tickData[1] = stepCount; // 设置数目
				tickData[2] = maxValue;
				tickData[3] = minValue;
			}
			else if ( !autoMin && !autoFit2 && autoMax )
			{
				if ( isOpposite )
				{
					if ( dataMax > minValue )
					{
						stepCount = (int) DoubleUtil.roundUp( ( dataMax - minValue ) / majorStep, 0 );
					}
					else
					{
						stepCount = 1;
					}
				}
				else
				{
					if ( dataMin >= minValue )
					{
						// The data sit above the user minimum, so the count covers the data span
						// with the margin plus the gap down to the minimum.
						stepCount = (int) DoubleUtil.roundUp( ( ( dataMax - dataMin ) / 0.952380555555556 + dataMin - minValue ) / majorStep, 0 );
					}
					else if ( ( minValue < dataMax ) && ( minValue > dataMin ) )
					{
						stepCount = (int) DoubleUtil.roundUp( ( dataMax - minValue ) / 0.952380555555556 / majorStep, 0 );
					}
					else if ( dataMax <= minValue )
					{
						stepCount = 1;
					}
				}
				maxValue = minValue + stepCount * majorStep;
				maxValue = ChartColors.roundTo( extent, maxValue );

				tickData[0] = majorStep; // 设置步长
				tickData[1] = stepCount; // 设置数目
				tickData[2] = maxValue;
				tickData[3] = minValue;
			}
			else
			{
				tickData[0] = majorStep;
				tickData[1] = stepCount;
				tickData[2] = maxValue;
				tickData[3] = minValue;
			}
		}
		else if ( dataMax < 0 && dataMin < 0 || dataMax == 0 )
		{
			if ( !autoMin && autoMax && autoFit2 && minValue > 0 )
			{
				pre_step = minValue / 10;
				order[1] = (int) Math.round( Math.log10( pre_step ) );
				for ( int j = 0; j < 4; j++ )
				{
					pre_step = roundToNiceStep( order, pre_step );
					pre_step = ChartColors.roundTo( extent, pre_step );
					int abs = (int) DoubleUtil.roundUp( minValue / pre_step, 0 );
					maxValue = minValue + abs * pre_step;
					maxValue = ChartColors.roundTo( extent, maxValue );
					tickData[j * 5] = pre_step;
					tickData[j * 5 + 1] = abs;
					tickData[j * 5 + 2] = maxValue;
					tickData[j * 5 + 3] = minValue;
				}
				return;
			}

			if ( !autoMax && !autoMin && autoFit2 )
			{
				this.computeSpanTicks( order, tickData );
			}
			else if ( !autoMax && !autoMin && !autoFit2 )
			{
				tickData[0] = majorStep;
				tickData[1] = stepCount;
				tickData[2] = maxValue;
				tickData[3] = minValue;
			}
			else
			{
				// 取绝对值按正数计算，结果再取负
				double tempMax = Math.abs( dataMin );
				double tempMin = Math.abs( dataMax );

				if ( !autoMin && autoMax && autoFit2 )
				{
					if ( minValue > 0 )
						this.computeLowerTicks( tempMax, order, tickData, false, isOpposite );
					else
					{
						// The user minimum is mirrored into the positive frame. computeUpperTicks
						// runs on magnitudes, and isReverse negates and swaps the ends on output.
						maxValue = -minValue;
						this.computeUpperTicks( tempMin, order, tickData, true, isOpposite );
					}
				}
				else if ( !autoMax && autoMin && autoFit2 )
				{
					minValue = -maxValue;
					this.computeLowerTicks( tempMax, order, tickData, true, isOpposite );
				}
				else if ( !autoFit2 && !autoMin && autoMax )
				{
					maxValue = -minValue;
					this.computeDecimalTicks( tempMin, majorStep, tickData, true, isOpposite );
				}
				else if ( !autoFit2 && !autoMax && autoMin )
				{
					minValue = -maxValue;
					this.computeLinearTicks( tempMax, majorStep, tickData, true, isOpposite );
				}
				else
				{
					if ( !( tempMin < tempMax * 5 / 6d ) && tempMin != tempMax )
					{
						if ( tempMin >= tempMax * 5 / 6d )
						{
							if ( isOpposite )
							{
								minValue = ChartColors.roundTo( extent, minValue );
								stepCount = (int) DoubleUtil.roundUp( ( tempMax - minValue ) / majorStep, 0 );
								maxValue = minValue + stepCount * majorStep;
								maxValue = ChartColors.roundTo( extent, maxValue );
							}
							else
							{
								maxValue = DoubleUtil.roundUp( ( tempMax - minValue ) / 0.952380555555556 / majorStep, 0 ) * majorStep + minValue;
								maxValue = ChartColors.roundTo( extent, maxValue );
								minValue = ChartColors.roundTo( extent, minValue );
								stepCount = (int) Math.round( ( maxValue - minValue ) / majorStep );
							}
						}
					}
					else
					{
						minValue = 0;
						if ( isOpposite )
						{
							stepCount = (int) DoubleUtil.roundUp( tempMax / majorStep, 0 );
						}
						else
						{
							stepCount = (int) DoubleUtil.roundUp( tempMax / 0.952380555555556 / majorStep, 0 );
						}

						maxValue = stepCount * majorStep;
						maxValue = ChartColors.roundTo( extent, maxValue );
					}

					tickData[0] = majorStep;
					tickData[1] = stepCount;
					// Ends were computed on magnitudes, so negating and swapping puts -minValue on
					// top.
					tickData[2] = -minValue;
					tickData[3] = -maxValue;
				}
			}
		}
	}

	/**
	 * 最大值由用户设置时计算主刻度信息
	 */
	private void computeUpperTicks( double dblBaseValt, int[] nOrder, double[] tickData, boolean isReverse, boolean isOpposite )
	{
		double pre_step;
		if ( ( maxValue > dblBaseValt ) && dblBaseValt < ( maxValue * 5d / 6d ) )
		{
			pre_step = maxValue / 10;
			nOrder[1] = (int) Math.round( Math.log10( pre_step ) );
			for ( int j = 0; j < 4; j++ )
			{
				pre_step = roundToNiceStep( nOrder, pre_step );
				pre_step = ChartColors.roundTo( extent, pre_step );
				int abs = (int) DoubleUtil.roundUp( (int) Math.round( maxValue / pre_step ), 0 );
				minValue = ( maxValue - abs * pre_step );
				minValue = ChartColors.roundTo( extent, minValue );

				tickData[j * 5] = pre_step;
				tickData[j * 5 + 1] = abs;
				tickData[j * 5 + 2] = isReverse ? -minValue : maxValue;
				tickData[j * 5 + 3] = isReverse ? -maxValue : minValue;
			}
			return;
		}
		else if ( ( maxValue > dblBaseValt ) && ( dblBaseValt >= ( maxValue * 5d / 6d ) ) )
		{
			pre_step = ( ( isOpposite ) ? ( maxValue - dblBaseValt ) / 6 : ( ( maxValue - dblBaseValt ) * 3 / 20d ) ); // 步长初始化
			nOrder[1] = (int) Math.round( Math.log10( pre_step ) ); // 计算math.log10
			for ( int j = 0; j < 4; j++ )
			{
				pre_step = roundToNiceStep( nOrder, pre_step );
				pre_step = ChartColors.roundTo( extent, pre_step );
				// The count covers 3/2 of the gap between the user maximum and the data. Max 100,
				// data 90, step 2: 15/2 = 7.5 rounds up to 8, so the lower end is 100-16 = 84.
				int abs = (int) DoubleUtil.roundUp( ( ( maxValue - dblBaseValt ) * 3 / 2d / pre_step ), 0 );
				minValue = ( maxValue - abs * pre_step );
				minValue = ChartColors.roundTo( extent, minValue );

				tickData[j * 5] = pre_step;
				tickData[j * 5 + 1] = abs;
				tickData[j * 5 + 2] = isReverse ? -minValue : maxValue;
				tickData[j * 5 + 3] = isReverse ? -maxValue : minValue;
			}
			return;
		}
		double dblTempAxis = Math.abs( maxValue );
		pre_step = dblTempAxis / 10; // 步长初始化
		// A zero maximum would make log10 of the step negative infinity. The scan works as if the
		// magnitude were 1, starting from a step of 0.1.
		if ( maxValue == 0 )
		{
			dblTempAxis = 1;
			pre_step = 1 / 10d;
		}
		nOrder[1] = (int) Math.round( Math.log10( pre_step ) ); // 计算math.log10
		for ( int j = 0; j < 4; j++ )
		{
			pre_step = roundToNiceStep( nOrder, pre_step );
			pre_step = ChartColors.roundTo( extent, pre_step );
			int abs = (int) DoubleUtil.roundUp( dblTempAxis / pre_step, 0 );
			// 根据步长和数目求出上下端点值
			minValue = ( maxValue - abs * pre_step );
			minValue = ChartColors.roundTo( extent, minValue );

			tickData[j * 5] = pre_step;
			tickData[j * 5 + 1] = abs;
			tickData[j * 5 + 2] = isReverse ? -minValue : maxValue;
			tickData[j * 5 + 3] = isReverse ? -maxValue : minValue;
		}
	}

	/**
	 * 最小值由用户设置时计算主刻度信息
	 */
	private void computeLowerTicks( double dblBaseValt, int[] nOrder, double[] tickData, boolean isReverse, boolean isOpposite )
	{
		double pre_step;
		if ( minValue >= dblBaseValt )
		{
			double dblTempAxis = minValue;
			// A zero user minimum is handled as in computeUpperTicks: magnitude 1, starting step
			// 0.1.
			if ( minValue == 0 )
			{
				dblTempAxis = 1;
				pre_step = 1 / 10d;
			}
			else
			{
				pre_step = minValue / 10;
			}
			nOrder[1] = (int) Math.round( Math.log10( pre_step ) );// 计算math.log10
			for ( int j = 0; j < 4; j++ )
			{
				pre_step = roundToNiceStep( nOrder, pre_step );
				pre_step = ChartColors.roundTo( extent, pre_step );
				int abs = (int) DoubleUtil.roundUp( dblTempAxis / pre_step, 0 );
				// 根据步长和数目求出上下端点值
				maxValue = ( minValue + abs * pre_step );
				maxValue = ChartColors.roundTo( extent, maxValue );
				tickData[j * 5] = pre_step;
				tickData[j * 5 + 1] = abs;
				tickData[j * 5 + 2] = isReverse ? -minValue : maxValue;
				tickData[j * 5 + 3] = isReverse ? -maxValue : minValue;
			}
			return;
		}
		pre_step = ( isOpposite ) ? ( ( dblBaseValt - minValue ) / 10 ) : ( ( dblBaseValt - minValue ) / 10 / 0.952380555555556 );
		nOrder[1] = (int) Math.round( Math.log10( pre_step ) ); // 计算math.log10
		for ( int j = 0; j < 4; j++ )
		{
			pre_step = roundToNiceStep( nOrder, pre_step );
			pre_step = ChartColors.roundTo( extent, pre_step );
			int temp = (int) DoubleUtil.roundUp( ( dblBaseValt - minValue ) / 0.952380555555556 / pre_step, 0 );
			// 根据步长和数目求出上下端点值
			maxValue = ( (double) ( minValue + temp * pre_step ) );
			maxValue = ChartColors.roundTo( extent, maxValue );

			tickData[j * 5] = pre_step;
			tickData[j * 5 + 1] = temp;
			tickData[j * 5 + 2] = isReverse ? -minValue : maxValue;
			tickData[j * 5 + 3] = isReverse ? -maxValue : minValue;
		}
	}

	/**
	 * 最大值由用户设置时，按给定步长计算刻度数目和最小值
	 */
	private void computeDecimalTicks( double tempEndAxis, double dblStepHA, double[] tickData, boolean isReverse, boolean isOpposite )
	{
		int abs = 0;
		if ( tempEndAxis < maxValue && tempEndAxis < maxValue * 5d / 6d )
		{
			// The division goes through decimal strings and is rounded to 2 places HALF_UP before
			// the ceiling. A quotient that lands a hair above a whole number therefore does not
			// add an extra tick.
			BigDecimal bigEndVal = new BigDecimal( String.valueOf( maxValue ) );
			BigDecimal bigStpeWidth = new BigDecimal( String.valueOf( dblStepHA ) );
			BigDecimal bigTemp = bigEndVal.divide( bigStpeWidth, 2, RoundingMode.HALF_UP );
			abs = (int) DoubleUtil.roundUp( bigTemp.doubleValue(), 0 );
		}
		else if ( tempEndAxis < maxValue && tempEndAxis >= maxValue * 5d / 6d )
		{
			// 不改变上端点值，只调整下端点的刻度数量，取3/2(D1-D0)的刻度
			abs = (int) DoubleUtil.roundUp( ( maxValue - tempEndAxis ) * 3 / 2d / dblStepHA, 0 );
		}
		else
		{
			if ( isOpposite )
			{
				// With the user maximum at or below the data, only one or two ticks are kept below
				// it.
				abs = ( maxValue > dblStepHA ? 2 : 1 );
			}
			else
			{
				if ( maxValue > 0 && dblStepHA <= maxValue / 6d )
				{
					abs = 2;
				}
				else if ( maxValue > 0 && dblStepHA > maxValue / 6d )
				{
					abs = ( (int) DoubleUtil.roundUp( maxValue / dblStepHA, 0 ) );
				}
				else
				{
					abs = 1;
				}
			}
		}
		minValue = maxValue - abs * dblStepHA;
		minValue = ChartColors.roundTo( extent, minValue );

		tickData[0] = dblStepHA;
		tickData[1] = abs;
		tickData[2] = isReverse ? -minValue : maxValue;
		tickData[3] = isReverse ? -maxValue : minValue;
	}

	/**
	 * 最小值由用户设置时，按给定步长计算刻度数目和最大值
	 */
	private void computeLinearTicks( double tempEndAxis, double dblStepHA, double[] tickData, boolean isReverse, boolean isOpposite )
	{
		// The count is rounded up, so the top lands on or above the data end, one step at most
		// when the data sit below the minimum.
		int temp = 0;
		if ( tempEndAxis > minValue )
		{
			if ( isOpposite )
			{
				temp = (int) DoubleUtil.roundUp( ( tempEndAxis - minValue ) / dblStepHA, 0 );
			}
			else
			{
				temp = (int) DoubleUtil.roundUp( ( tempEndAxis - minValue ) / 0.952380555555556 / dblStepHA, 0 );
			}
		}
		else
		{
			// 端点值不在最小值上方时只取一个刻度
			temp = 1;
		}
		maxValue = minValue + temp * dblStepHA;
		maxValue = ChartColors.roundTo( extent, maxValue );

		tickData[0] = dblStepHA;
		tickData[1] = temp;
		tickData[2] = isReverse ? -minValue : maxValue;
		tickData[3] = isReverse ? -maxValue : minValue;
	}

	/**
	 * 最大值和最小值都由用户设置时计算主刻度信息
	 */
	private void computeSpanTicks( int[] nOrder, double[] tickData )
	{
		// Both ends are fixed here; only the step and count vary across the four candidates. The
		// count is rounded up, so count*step may exceed the span.
		double pre_step = ( maxValue - minValue ) / 10; // 步长初始化
		nOrder[1] = (int) Math.round( Math.log10( pre_step ) ); // 计算math.log10
		double temp = 0;
		for ( int j = 0; j < 4; j++ )
		{
			pre_step = roundToNiceStep( nOrder, pre_step );

			pre_step = ChartColors.roundTo( extent, pre_step );
			temp = (int) DoubleUtil.roundUp( ( maxValue - minValue ) / pre_step, 0 );

			tickData[j * 5] = pre_step;
			tickData[j * 5 + 1] = temp;
			tickData[j * 5 + 2] = maxValue;
			tickData[j * 5 + 3] = minValue;
		}
	}

	/**
	 * 根据数据范围自动计算主刻度信息
	 */
	private void computeTickSteps( double dataMax, double dataMin, boolean isVertical, double[] tickData )
	{
		boolean nMaxMinDb = false;
		// With both ends zero, log10 of a zero step would be negative infinity. A range of 0..1 is
		// used instead, and nMaxMinDb skips the margin division for it.
		if ( dataMin == 0 && dataMax == 0 )
		{
			dataMax = 1;
			nMaxMinDb = true;
		}

		int stepSizePlusOne = 10;
		int[] order = new int[2];
		int pre_stepCount;
		double pre_step;
		double pre_maxValue;
		double pre_minValue;

		if ( dataMax > 0 && dataMin < 0 )
		{
			int num = 11;

			// Data crossing zero start from a span divided into 11 parts, before any margin is
			// applied.
			pre_step = ( dataMax - dataMin ) / num / 0.826363636363636; // 步长初始化

			order[1] = (int) Math.round( Math.log10( pre_step ) ); // 计算math.log10
			for ( int j = 0; j < 4; j++ )
			{
				pre_step = roundToNiceStep( order, pre_step );

				pre_step = ChartColors.roundTo( extent, pre_step );

				double neg_min = DoubleUtil.roundUp( ( ( dataMin - dataMax ) / 0.952380555555556 + dataMax ) / pre_step, 0 ) * pre_step;

				double neg_maxValue = DoubleUtil.roundUp( ( ( dataMax - dataMin ) / 0.952380555555556 + dataMin ) / pre_step, 0 ) * pre_step;

				if ( isSpecial() )
				{
					// For isSpecial, the lower end moves up one step when that still leaves it
					// below dataMin.
					neg_min = neg_min + pre_step < dataMin ? neg_min + pre_step : neg_min;
				}
				neg_maxValue = ChartColors.roundTo( extent, neg_maxValue );
				neg_min = ChartColors.roundTo( extent, neg_min );
				pre_stepCount = (int) Math.round( ( neg_maxValue - neg_min ) / pre_step );

				tickData[j * 5] = pre_step;
				tickData[j * 5 + 1] = pre_stepCount;
				tickData[j * 5 + 2] = neg_maxValue;
				tickData[j * 5 + 3] = neg_min;
			}
			return;
		}
		// Values at or below zero are mirrored to positive magnitudes here. The ends are then
		// flipped back when written, so for -100..-90 the top is -neg_min and the bottom is
		// -neg_maxValue.
		boolean isOpposite = ( dataMax <= 0 && dataMin < 0 ); // 轴线反转

		dataMax = Math.abs( dataMax );
		dataMin = Math.abs( dataMin );

		double posMax_y = Math.max( dataMax, dataMin );
		double posMin_y = Math.min( dataMax, dataMin );

		// 两端绝对值接近时，下端点不从0开始
		if ( posMin_y >= ( posMax_y * 5 / 6d ) && posMin_y != posMax_y )
		{
			posMax_y = Math.max( dataMax, dataMin );
			posMin_y = Math.min( dataMax, dataMin );
			pre_step = ( posMax_y - posMin_y ) / ( this.isHidden() ? 9 : 6 );
			int nFactor1 = 3;
			int nFactor2 = 2;
			if ( this.isHidden() )
			{
				nFactor1 = 6;
				nFactor2 = 5;
			}

			order[1] = (int) Math.round( Math.log10( pre_step ) ); // 计算math.log10
			for ( int j = 0; j < 4; j++ )
			{
				pre_step = roundToNiceStep( order, pre_step );
				pre_step = ChartColors.roundTo( extent, pre_step );
				// Worked example, not hidden, data 90..100, step 2: (3*90-100)/2 = 85, and 85/2 =
				// 42.5 truncates to 42, giving a lower end of 84. Then
				// (100-84)/0.952380555555556/2 = 8.4 rounds up to 9, so the top is 84+9*2 = 102
				// with 9 ticks. The (int) cast truncates toward zero.
				double neg_min = (int) ( ( nFactor1 * posMin_y - posMax_y ) / nFactor2 / pre_step ) * pre_step;

				double neg_maxValue = ( DoubleUtil.roundUp( ( ( posMax_y - neg_min ) / 0.952380555555556 / pre_step ), 0 ) ) * pre_step + neg_min;

				neg_maxValue = ChartColors.roundTo( extent, neg_maxValue );
				neg_min = ChartColors.roundTo( extent, neg_min );
				pre_stepCount = (int) Math.round( ( neg_maxValue - neg_min ) / pre_step );

				tickData[j * 5] = pre_step;
				tickData[j * 5 + 1] = pre_stepCount;
				tickData[j * 5 + 2] = ( isOpposite ? neg_min * -1 : neg_maxValue );
				tickData[j * 5 + 3] = ( isOpposite ? neg_maxValue * -1 : neg_min );
			}
			return;
		}

		if ( posMin_y < ( posMax_y * 5 / 6d ) || posMin_y == posMax_y )
		{
			pre_step = ( isVertical ? posMax_y / stepSizePlusOne : ( nMaxMinDb == true ? posMax_y / stepSizePlusOne : ( posMax_y / stepSizePlusOne / 0.952380555555556 ) ) ); // 步长初始化

			if ( posMin_y == posMax_y )
			{
				double zeroValue = 0.0;
			}
			order[1] = (int) Math.round( Math.log10( pre_step ) ); // 计算math.log10
			for ( int j = 0; j < 4; j++ )
			{
				pre_step = roundToNiceStep( order, pre_step );
				// This branch rounds to the precision of the step itself rather than to extent, so
				// small steps are not flattened to the axis precision.
				int nOrderTemp = ChartColors.precisionOf( pre_step );
				pre_step = ChartColors.roundTo( nOrderTemp, pre_step );
				// A horizontal axis whose bounds end at zero on the outer side keeps the data
				// maximum as its top exactly. It gets no margin and no rounding up to a step
				// multiple.
				pre_maxValue = ( isVertical ? ( DoubleUtil.roundUp( ( posMax_y ) / pre_step, 0 ) * pre_step ) : ( ( bounds != null && bounds.max == 0 && !isOpposite ) || ( bounds != null && bounds.min == 0 && isOpposite ) ? ( posMax_y ) : ( DoubleUtil.roundUp( ( posMax_y ) / 0.952380555555556 / pre_step, 0 ) * pre_step ) ) );
				pre_minValue = 0;
				pre_maxValue = ChartColors.roundTo( nOrderTemp, pre_maxValue );
				pre_minValue = ChartColors.roundTo( nOrderTemp, pre_minValue );
				pre_stepCount = (int) Math.round( pre_maxValue / pre_step );

				tickData[j * 5] = pre_step;
				tickData[j * 5 + 1] = pre_stepCount;
				tickData[j * 5 + 2] = ( isOpposite ? pre_minValue * -1 : pre_maxValue );
				tickData[j * 5 + 3] = ( isOpposite ? pre_maxValue * -1 : pre_minValue );
			}
			return;
		}
	}

	/**
	 * 把步长调整为不小于原值的下一个规整步长，nOrder[0] 为规整系数的下标，nOrder[1] 为10的指数
	 */
	private double roundToNiceStep( int[] nOrder, double num )
	{
		// Walks NICE_STEPS from index nOrder[0], scaling each entry by 10 to the power nOrder[1],
		// and takes the first value not below num. Afterwards nOrder[0] points just past the
		// chosen entry, so the next call resumes from there. That is why the four-pass loops
		// produce successive candidates instead of the same step four times. num must be positive
		// and finite: a NaN never satisfies num <= dTemp, so the outer loop keeps raising the
		// exponent.
		int arrTemp = ChartColors.NICE_STEPS.length;
		for ( int i = 0; i < arrTemp; i++ )
		{
			// 如果已达上一个整数宿
			if ( nOrder[0] + i == arrTemp )
			{
				nOrder[1]++; // 指数增一
			}
			double dTemp = ( ChartColors.NICE_STEPS[ ( nOrder[0] + i ) % arrTemp] * Math.pow( 10, nOrder[1] ) );
			if ( num <= dTemp )
			{
				num = dTemp;
				nOrder[0] = nOrder[0] + i + 1; // 下一次开始
				nOrder[1] = nOrder[0] == arrTemp ? nOrder[1] + 1 : nOrder[1];
				nOrder[0] = nOrder[0] == arrTemp ? nOrder[0] % arrTemp : nOrder[0];
				// Setting i to arrTemp ends the for loop after a match.
				i = arrTemp;
			}
			else
			{
				if ( i == arrTemp - 1 )
				{
					// 重头开始跑，往上调一个数量级
					i = -1;
					nOrder[1]++;
				}
			}
		}
		return num;
	}

	/**
	 * 最大最小值都由用户设置且最小值不小于最大值时，改为自动最大值
	 */
	private boolean updateAutoMax()
	{
		// An inverted or empty user range would give computeSpanTicks a zero or negative span, and
		// a step whose log10 is not finite. Letting the maximum go automatic avoids that. The
		// return value reports whether the flag was changed.
		if ( !autoMin && !autoMax && minValue >= maxValue )
		{
			autoMax = true;
			return true;
		}
		return false;
	}

	/**
	 * 确定坐标轴底线的位置
	 */
	private double selectBase( double dblMin2, double dblMax2 )
	{
		double dblBaseVal = 0;
		// A disabled axis always puts the base at zero.
		if ( !enabled2 )
		{
			dblBaseVal = 0;
		}
		else
		{
			switch ( baseMode )
			{
			case 0:
				// In automatic mode, a range containing zero uses zero. All-negative data use the
				// top, and anything else uses the bottom.
				if ( dblMin2 <= 0 && dblMax2 >= 0 )
				{
					dblBaseVal = 0;
				}
				else if ( dblMin2 < 0 && dblMax2 < 0 )
				{
					dblBaseVal = dblMax2;
				}
				else
				{
					dblBaseVal = dblMin2;
				}
				break;
			case 1:
				dblBaseVal = dblMin2;
				break;
			case 2:
				dblBaseVal = dblMax2;
				break;
			case 3:
				dblBaseVal = 0;
				break;
			// Unknown modes leave the base at zero.
			default:
				break;
			}
		}
		return dblBaseVal;
	}

	/**
	 * 确定坐标轴主刻度标签字符串宽度或高度的最大值
	 */
	private int measureLabelSize( double dblBaseVal, double dblStepHA )
	{
		// Both the step label and the base label are measured, and each dimension keeps the larger
		// of the two.
		Dimension capSize = new Dimension();

		int numberFormat = extent;

		accumulateLabelSize( capSize, dblStepHA, numberFormat );

		accumulateLabelSize( capSize, dblBaseVal, numberFormat );

		// A vertical axis reports label height, any other axis reports width. This is after any
		// swap made by anchorFlag.
		double width = isVertical() ? capSize.height : capSize.width;

		return (int) width;
	}

	private void accumulateLabelSize( Dimension capSize, double val, int numberFormat )
	{
		int nFont = CommonKit.getFontIndex( chart.chartModel, chart.chartIndex, 0x20000, mode, 10 );
		// -1 means no font is set for this axis, so the chart default font is used.
		if ( nFont == -1 )
		{
			nFont = CommonKit.getDefaultFontIndex( chart.chartModel );
		}
		CompositeFontMetrics fm = ChartColors.getFontMetrics( nFont, chart.chartModel );
		// Without metrics, capSize is left as it was, so a result of 0 is possible.
		if ( fm == null )
			return;

		String s2 = ChartColors.formatValue( val, numberFormat );
		Dimension labelSize = new Dimension( fm.stringWidth( s2 ), fm.getHeight() );
		// When anchorFlag is nonzero, the label is rotated, so its height counts as width and its
		// width as height.
		if ( anchorFlag == 0 )
		{
			if ( capSize.width < labelSize.width )
			{
				capSize.width = labelSize.width;
			}
			if ( capSize.height < labelSize.height )
			{
				capSize.height = labelSize.height;
			}
		}
		else
		{
			if ( capSize.width < labelSize.height )
			{
				capSize.width = labelSize.height;
			}

			if ( capSize.height < labelSize.width )
			{
				capSize.height = labelSize.width;
			}
		}
	}

}
