package vba.powerpoint;

import emo.system.AppContext2;

/**
 * The presentation application as the factory hands it out: adds nothing to Application but its
 * own clsid.
 */
public class Global extends Application {
	private static final short clsid = 3000;

	public Global(AppContext2 mc) {
		super(mc);
	}
}
