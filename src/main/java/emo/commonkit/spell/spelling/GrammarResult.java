/*
 * Extends SpellCheckerChooser with a position getter, unchanged correction handling and two
 * notification hooks that do nothing.
 */
package emo.commonkit.spell.spelling;

public class GrammarResult extends SpellCheckerChooser {
	private long position;
	
	public long getPosition() {
		return position;
	}
	
	@Override
	public void applyCorrection(String s) {
		super.applyCorrection(s);
	}
	
	public void notifyText(String s) {
	}
	
	public void notifyPair(String s1, String s2) {
	}
}
