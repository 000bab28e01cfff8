/*
 * Shared constants for the chart wizard dialogs: position and orientation codes, limits, numeric
 * codes and their "W"-prefixed lookup keys, item ids, a colour, and the wizard size scaled by DPI.
 */
package emo.chart.dialog.wizard;

import emo.ebeans.UIConstants;

import java.awt.Color;

public interface WizardConstants {

	int POSITION_TOP = 0;
	int POSITION_BOTTOM = 1;
	int POSITION_LEFT = 2;
	int POSITION_RIGHT = 3;
	int POSITION_RIGHT_TOP = 4;
	int DEFAULT_INDEX = 0;
	
	int MAX_SERIES = 6;
	
	int ORIENTATION_ROWS = 0;
	int ORIENTATION_COLUMNS = 1;
	int ORIENTATION_BOTH = 2;
	
	int SELECTION_SINGLE = 1;
	
	int KEY_DIGIT_ONE = '1';
	int KEY_DIGIT_ZERO = '0';
	int KEY_E = 'e';
	int LEVEL_TWO = 2;
	
	int KEY_Z = 'z';
	
	int MAX_BYTE = 255;
	int MIN_VALUE = 0;
	int BIT_COUNT = 8;
	int COUNT_THREE = 3;
	int MAX_CHANNEL = 255;
	int MAX_ROWS = 32000;

	int CODE_10071 = 10071;
	
	int CODE_10411 = 10411;
	int CODE_10505 = 10505;
	int CODE_10444 = 10444;
	/**
	 * Builds the key by plain concatenation, giving "W10444".
	 */
	String LOOKUP_KEY_10444 = "W" + CODE_10444;
	
	String LOOKUP_KEY_10071 = "W" + CODE_10071;
	
	String LOOKUP_KEY_11118 = "W11118";
	
	int CODE_10861 = 10861;
	
	int CODE_11118 = 11118;
	
	float ASPECT_RATIO = 0.78125F;
	//向导宽度
	int WIZARD_WIDTH = (int)(375.0 * UIConstants.DPIZoom * (UIConstants.DPIZoom > 1.5 ? 0.7f : 1.0f));
	//向导高度
	int WIZARD_HEIGHT = (int)(225.0 * UIConstants.DPIZoom * (UIConstants.DPIZoom > 1.5 ? 0.7f : 1.0f));
	
	int ITEM_ID_10 = 10;
	int ITEM_ID_11 = 11;
	int ITEM_ID_12 = 12;
	int ITEM_ID_13 = 13;
	int ITEM_ID_20 = 20;
	int ITEM_ID_21 = 21;
	int ITEM_ID_22 = 22;
	int ITEM_ID_23 = 23;
	int ITEM_ID_24 = 24;
	
	//选中
	Color R = UIConstants.C2019_SELECTED;
}
