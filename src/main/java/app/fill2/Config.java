/*
 * Holds pixel sizes as interface constants. Each one is computed once, when the interface is
 * initialized, by passing a base size through UIConstants.DPIAdjust, so the values follow the
 * display scaling in effect at that moment. Classes read them by static reference or by
 * implementing the interface.
 */
package app.fill2;

import emo.ebeans.UIConstants;

public interface Config {

	// DPI-scaled layout sizes

	public static final int metric1 = UIConstants.DPIAdjust(44);

	/**
	 * Each constant is independent even where base sizes repeat, so editing one base value changes
	 * only that constant.
	 */
	public static final int metric2 = UIConstants.DPIAdjust(28);

	public static final int metric3 = UIConstants.DPIAdjust(103);

	public static final int metric4 = UIConstants.DPIAdjust(25);

	public static final int metric5 = UIConstants.DPIAdjust(100);

	public static final int metric6 = UIConstants.DPIAdjust(20);

	public static final int metric7 = UIConstants.DPIAdjust(15);

	public static final int metric8 = UIConstants.DPIAdjust(56);

	public static final int metric9 = UIConstants.DPIAdjust(25);

	/**
	 * metric10 and metric11 share the base size 7 but remain separate values.
	 */
	public static final int metric10 = UIConstants.DPIAdjust(7);

	public static final int metric11 = UIConstants.DPIAdjust(7);

	public static final int metric12 = UIConstants.DPIAdjust(24);

	public static final int metric13 = UIConstants.DPIAdjust(17);

	public static final int metric14 = UIConstants.DPIAdjust(60);

	public static final int metric15 = UIConstants.DPIAdjust(16);

	/**
	 * metric16 through metric19 repeat the base sizes of metric1 through metric4 (44, 28, 103 and
	 * 25) as distinct constants.
	 */
	public static final int metric16 = UIConstants.DPIAdjust(44);

	public static final int metric17 = UIConstants.DPIAdjust(28);

	public static final int metric18 = UIConstants.DPIAdjust(103);

	public static final int metric19 = UIConstants.DPIAdjust(25);

	public static final int metric20 = UIConstants.DPIAdjust(70);

	public static final int metric21 = UIConstants.DPIAdjust(20);

	public static final int metric22 = UIConstants.DPIAdjust(55);
	
	public static final int metric23 = UIConstants.DPIAdjust(80);
	
	public static final int metric24 = UIConstants.DPIAdjust(25);

	public static final int metric25 = UIConstants.DPIAdjust(159);
	
	public static final int metric26 = UIConstants.DPIAdjust(28);
	
	public static final int metric27 = UIConstants.DPIAdjust(26);
	
	public static final int metric28 = UIConstants.DPIAdjust(28);
	
	public static final int metric29 = UIConstants.DPIAdjust(66);
	
	public static final int metric30 = UIConstants.DPIAdjust(27);

	/**
	 * metric31 and metric35 through metric38 use bases between 272 and 350, and metric32 has the
	 * largest base of all, 680.
	 */
	public static final int metric31 = UIConstants.DPIAdjust(301);
	
	public static final int metric32 = UIConstants.DPIAdjust(680);
	
	public static final int metric33 = UIConstants.DPIAdjust(68);
	
	public static final int metric34 = UIConstants.DPIAdjust(112);
	
	public static final int metric35 = UIConstants.DPIAdjust(272);

	public static final int metric36 = UIConstants.DPIAdjust(282);

	public static final int metric37 = UIConstants.DPIAdjust(350);

	public static final int metric38 = UIConstants.DPIAdjust(280);
}
