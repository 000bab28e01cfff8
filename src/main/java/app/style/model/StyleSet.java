/*
 * Groups a required base style entry with up to twelve optional extra entries, plus the row/lib
 * position they belong to. The constructor creates only baseStyle; the extras stay null until they
 * are assigned. copy duplicates the whole group and dispose releases it.
 */
package app.style.model;

/**
 * 样式组
 */
public class StyleSet {
	public int attRow;
	public int attLib;
	public StyleEntry baseStyle;
	public StyleEntry extraStyle1;
	public StyleEntry extraStyle2;
	public StyleEntry extraStyle3;
	public StyleEntry extraStyle4;
	public StyleEntry extraStyle5;
	public StyleEntry extraStyle6;
	public StyleEntry extraStyle7;
	public StyleEntry extraStyle8;
	public StyleEntry extraStyle9;
	public StyleEntry extraStyle10;
	public StyleEntry extraStyle11;
	public StyleEntry extraStyle12;
	
	/**
	 * The att argument reaches only the base entry; extra entries are built and assigned
	 * elsewhere.
	 */
	public StyleSet(Object att) {
		baseStyle = new StyleEntry(att);
	}
	
	/**
	 * Each entry is deep-copied with the new att, and null extras stay null in the copy. baseStyle
	 * must be non-null, so copying after dispose throws NullPointerException.
	 */
	public StyleSet copy(Object att) {
		StyleSet result = new StyleSet(att);
		result.attRow = attRow;
		result.attLib = attLib;
		result.baseStyle = baseStyle.copy(att);
		if (extraStyle1 != null)
			result.extraStyle1 = extraStyle1.copy(att);
		if (extraStyle2 != null)
			result.extraStyle2 = extraStyle2.copy(att);
		if (extraStyle3 != null)
			result.extraStyle3 = extraStyle3.copy(att);
		if (extraStyle4 != null)
			result.extraStyle4 = extraStyle4.copy(att);
		if (extraStyle5 != null)
			result.extraStyle5 = extraStyle5.copy(att);
		if (extraStyle6 != null)
			result.extraStyle6 = extraStyle6.copy(att);
		if (extraStyle7 != null)
			result.extraStyle7 = extraStyle7.copy(att);
		if (extraStyle8 != null)
			result.extraStyle8 = extraStyle8.copy(att);
		if (extraStyle9 != null)
			result.extraStyle9 = extraStyle9.copy(att);
		if (extraStyle10 != null)
			result.extraStyle10 = extraStyle10.copy(att);
		if (extraStyle11 != null)
			result.extraStyle11 = extraStyle11.copy(att);
		if (extraStyle12 != null)
			result.extraStyle12 = extraStyle12.copy(att);
		
		return result;
	}
	
	/**
	 * Each non-null entry is disposed before its field is cleared, so the entries' own styles are
	 * dropped too. Calling dispose again is harmless because every field is checked for null.
	 */
	public void dispose() {
		if (baseStyle != null) {
			baseStyle.dispose();
			baseStyle = null;
		}
		if (extraStyle1 != null) {
			extraStyle1.dispose();
			extraStyle1 = null;
		}
		if (extraStyle2 != null) {
			extraStyle2.dispose();
			extraStyle2 = null;
		}
		if (extraStyle3 != null) {
			extraStyle3.dispose();
			extraStyle3 = null;
		}
		if (extraStyle4 != null) {
			extraStyle4.dispose();
			extraStyle4 = null;
		}
		if (extraStyle5 != null) {
			extraStyle5.dispose();
			extraStyle5 = null;
		}
		if (extraStyle6 != null) {
			extraStyle6.dispose();
			extraStyle6 = null;
		}
		if (extraStyle7 != null) {
			extraStyle7.dispose();
			extraStyle7 = null;
		}
		if (extraStyle8 != null) {
			extraStyle8.dispose();
			extraStyle8 = null;
		}
		if (extraStyle9 != null) {
			extraStyle9.dispose();
			extraStyle9 = null;
		}
		if (extraStyle10 != null) {
			extraStyle10.dispose();
			extraStyle10 = null;
		}
		if (extraStyle11 != null) {
			extraStyle11.dispose();
			extraStyle11 = null;
		}
		if (extraStyle12 != null) {
			extraStyle12.dispose();
			extraStyle12 = null;
		}
	}
}
