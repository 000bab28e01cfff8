package app.align;

import app.shape.picture.ui.Slider;
import app.ui.toolbar.ComboSizes;

import game.commonkit.DlgUtility;
import game.commonkit.SheetUtils;
import emo.ebeans.ECheckBox;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;

import java.awt.Font;

import javax.swing.JScrollBar;
import javax.swing.JSlider;

/**************************************
 * 操作微调框的工具类
 **************************************/
public class SpinnerUtil {
	private static int DEFAULT_DPI = 96;	// 默认屏幕分辩率
	/**************************************************************************
	 *	为ESpinner设置数值
	 *	@param spin ESpinner类对象
	 *	@param value float值
	 *	@param precision 精度，精确到多少位小数, 如果要取所有的精度，则precision
	 *                   值<0或>4
	 ***************************************************************************/
	public static void setSpinnerValue(ESpinner spin,float value,int precision)
	{
		setSpinnerValueWithMode(spin,value,precision,true);
	}
	
	/**************************************************************************
	 *	为ESpinner设置数值
	 *	@param spin ESpinner类对象
	 *	@param value float值
	 *	@param precision 精度，精确到多少位小数, 如果要取所有的精度，则precision
	 *                   值<0或>4
	 *	@param maxBlank 当为true时,value等于"Spinner.MAX_VALUE"，即2.14748E9，
	 *                  框内置空，当为false时,value等于-1，ATTR_PROPORTION等于-1
	 *                  时，flag置空.
	 ***************************************************************************/
	public static void setSpinnerValueWithMode(ESpinner spin,float value,int precision,boolean maxBlank)
	{
		if (maxBlank) {
			// 2.1474836E9F is Integer.MAX_VALUE rounded to float, the same value
			// getSpinnerValueOrDefault returns for a blank box, so the pair round-trips a blank
			// field.
			if (value == 2.1474836E9F) {
				spin.getEditor().setText("");
				return;
			}
		} else {
			// With maxBlank false, -1 is the blank marker instead.
			if (value == -1) {
				spin.getEditor().setText("");
				return;
			}
		}
		
		// Out-of-range precision means whole numbers: 2.6 is shown as 3.
		if (precision < 0 || precision > 4) {
			spin.setValue(Math.round(value));
		} else {
			// Scaling by 100 before rounding keeps two decimals, e.g. a converted 1234.56 rounds
			// to 1235 and is set as 12.35.
			float pvalue = DlgUtility.toUnit(100.0f * value, precision);
			spin.setValue(Math.round(pvalue) / 100.0f);
		}
	}
	
	/**
	 * 获取字体
	 * @param style 样式
	 * @return
	 */
	public static Font getUiFont(int style){
		// Font name and size depend on UIConstants.OS.
		if (UIConstants.OS == 1) {
			return SheetUtils.createFont(UIConstants.FONT.getFontName(), style,ComboSizes.comboFooter);
		} else {
			return SheetUtils.createFont(UIConstants.ASIAN_FONT_NAME, style, ComboSizes.comboSeparator);
		}
	}
	
	/**
	 * 获取分组标题的字体（粗体）
	 * @param os 操作系统，同 UIConstants.OS
	 * @return
	 */
	public static Font getTitleFont(int os){
		if (os == 1) {
			return SheetUtils.createFont(UIConstants.FONT.getFontName(), Font.BOLD, ComboSizes.comboFooter);
		} else {
			return SheetUtils.createFont(UIConstants.ASIAN_FONT_NAME, Font.BOLD, ComboSizes.comboSeparator);
		}
	}
	
	/**
	 *	取得ESpinner的值
	 *	@param spin ESpinner类对象
	 *	@return float
	 *	@param precision 精度，精确到多少位小数, 如果要取所有的精度，则precision
	 *                   值<0或>4
	 */
	public static float getSpinnerValue(ESpinner spin,int precision)
	{
		return getSpinnerValueOrDefault(spin,precision,true);
	}
	
	/**
	*	取得ESpinner的值,如果取得的框内是空的，则返回默认值
	*	框内置空，当为false时,value等于-1.
	*  @param spin ESpinner类对象
	*  @param rpecision 精确
	*/
	public static float getSpinnerValueOrDefault(ESpinner spin,int precision,boolean maxBlank)
	{
	if (isSpinnerBlank(spin)) {
	// The blank marker matches what setSpinnerValueWithMode treats as empty, so a blank read and
	// rewrite stays blank.
	return maxBlank? Integer.MAX_VALUE : -1;
	} else {
	// Same hundredfold scale-and-round as when setting, so values keep two decimals.
	float n = DlgUtility.fromUnit((float) spin.getValue() * 100f, precision);
	return Math.round(n) / 100f;
	}
	}
	
	/*****************************************
	 * 判断微调框是否为空
	 * @param spin 微调框
	 * @return 若微调框为空则返回true，否则返回false
	 *****************************************/
	private static boolean isSpinnerBlank(ESpinner spin){
		return spin.getEditor().getText().trim().equals("");
	}
	
	/*************************************************************
	 * 为ECheckBox设置状态
	 * @param box ECheckBox对象
	 * @param flag 一个整数值，取值可为0表示未选中，1表示选中，
	 *             其他值表示半选中
	 * @return 无
	 *************************************************************/
	public static void setCheckState(ECheckBox box, int flag) {
		if (box != null) {
			// 0 and 1 give an ordinary two-state box; any other value switches to three-state and
			// sets state 1, the partial state.
			if (flag == 0) {
				box.setThreeState(false);
				box.setSelected(false);
			} else if (flag == 1) {
				box.setThreeState(false);
				box.setSelected(true);
			} else {
				box.setThreeState(true);
				box.setState(1);
			}
		}
	}
	
	/*************************************************************
	 * 获取ECheckBox状态
	 * @param box ECheckBox对象
	 * @return 一个整数值，0表示未选中，1表示选中，-1表示半选中
	 *************************************************************/
	public static int getCheckState(ECheckBox box) {
		// The box reports 0 unchecked, 2 checked and any other value as partial, which maps to -1;
		// null is not checked here, unlike setCheckState.
		int flag = box.getState();
		if (flag == 0) {
			return 0;
		} else if (flag == 2) {
			return 1; 
		} else {
			return -1;
		}		
	}
	
	/*********************************************************
	 * 设置滚动条的值
	 * @param pScrollBar 滚动条
	 * @param pSlider 滑块
	 * @param pSpinner 微调框
	 * @param pValue 设置的值
	 *********************************************************/
	public static void setScrollValue(JScrollBar pScrollBar, JSlider pSlider, ESpinner pSpinner, int pValue) {
		// -1 means mixed or unknown: the bar goes to 0 and the spinner is cleared.
		if (pValue == -1) {
			pScrollBar.setValue(0);
			pSpinner.setValue(null);
		} else {
			pScrollBar.setValue(pValue);
			pSpinner.setValue(pValue);
		}
	}
	
	/********************************************************
	 * 设置滑块的值
	 * @param pScrollBar 滚动条
	 * @param pSlider 滑块
	 * @param pSpinner 微调框
	 * @param pValue 设置的值
	 ********************************************************/
	public static void setSliderValue(Slider pSlider, JSlider pScrollBar, ESpinner pSpinner,
			int pValue) {
		// Same -1 convention as setScrollValue; the JSlider argument is not used.
		if (pValue == -1) {
			pSlider.setValue(0);
			pSpinner.setValue(null);
		} else {
			pSlider.setValue(pValue);
			pSpinner.setValue(pValue);
		}
	}

}
