package game.commonkit;

/**
 * MAGNIFICATION scales stored integers; pt divides by it, so a value equal to MAGNIFICATION gives
 * 1.0.
 */
public class UnitConverter {
	
	/**
	 * 将指定度量单位的值归一化为浮点值
	 * @param unit 度量单位
	 * @param value 待归一化的值
	 * @return 归化为浮点值
	 * */
	public static float unitToFloat(int unit, int value) {
		float result = 0f;
		switch (unit) {
		case 0: //pt  
			result = value * 1.0f / DlgUtility.MAGNIFICATION;
			break;
		case 1: //mm
			result = value * 2.53975f / DlgUtility.MAGNIFICATION;
			break;
		case 2: //cm
			result = value * 25.3975f / DlgUtility.MAGNIFICATION;
			break;
		case 3: //inch
			result = value * (72f/ DlgUtility.MAGNIFICATION);
			break;
		case 4: //Pica
			
			// Pica ignores MAGNIFICATION: 32 gives 2.0.
			result = value / 16f;
			break;
		// Unknown units return 0.
		default:
			break;
		}
		return result;
	}
	
	/**
	 * 将指定度量单位的浮点值转换为指定度量单位下的值
	 * @param unit 目标度量单位
	 * @param value 待转换的值
	 * @return 转换后的值
	 * */
	public static int floatToUnitInt(int unit, float value) {
		int result = 0;
		switch (unit) {
		case 0: //pt  
			// Inverse of unitToFloat, rounded to the nearest int.
			result = Math.round(value * DlgUtility.MAGNIFICATION);
			break;
		case 1: //mm
			result = Math.round(value * DlgUtility.MAGNIFICATION / 2.53975f);
			break;
		case 2: //cm
			result = Math.round(value * DlgUtility.MAGNIFICATION / 25.3975f);
			break;
		case 3: //inch
			result = Math.round(value / (72f/ DlgUtility.MAGNIFICATION));
			break;
		case 4: //Pica
			
			result = Math.round(value * 16);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * 将指定度量单位的浮点值归一化为pt度量单位的浮点值
	 * @param unit 目标度量单位
	 * @param value 待归一化的值
	 * @return 转换后的值
	 * */
	public static float normalizeUnit(int unit, float value) {
		float result = 0F;
		switch (unit) {
		case 0: //pt  
			result = value * 1.0f / DlgUtility.MAGNIFICATION;
			break;
		case 1: //mm
			result = value * 2.53975f / DlgUtility.MAGNIFICATION;
			break;
		case 2: //cm
			result = value * 25.3975f / DlgUtility.MAGNIFICATION;
			break;
		case 3: //inch
			result = value * (72.0f / DlgUtility.MAGNIFICATION);
			break;
		case 4: //Pica
			
			result = value / 16f;
			break;
		// Unit 5 only rounds the value, unlike unitToFloat, which returns 0 for it.
		case 5://Point
			result = Math.round(value);
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * 将归一化为pt的值还原为指定单位的值
	 * @param unit 目标度量单位
	 * @param value 待反归一化的值
	 * @return 反归一化后的值
	 * */
	public static float denormalizeUnit(int unit, float value) {
		float result = 0f;
		switch (unit) {
		case 0: //pt  
			result = value * DlgUtility.MAGNIFICATION;
			break;
		case 1: //mm
			result = value * DlgUtility.MAGNIFICATION / 2.53975f;
			break;
		case 2: //cm
			result = value * DlgUtility.MAGNIFICATION / 25.3975f;
			break;
		case 3: //inch
			result = value / (72f / DlgUtility.MAGNIFICATION);
			break;
		case 4: //Pica
			
			result = value * 16f;
			break;
		case 5://Point
			// Unit 5 returns the value unchanged; unknown units return 0.
			result =  value;
			break;
		default:
			break;
		}
		return result;
	}
}
