package app.style;

import java.awt.Color;
import java.util.Vector;
import app.doc.model.DocumentModel;
import app.format2.CellStyle;

// Style-mapping lookups: pick a style code, theme flags and cell border values for a given style id.
public class CellStyles {

	/**
	 * Maps a style id to whatever computeStyleCode returns, always passing 1 and white as the
	 * second colour. Only ids 6, 21–27, 35–41, 49–55, 70–76, 84–90 and 98–104 are mapped. Every
	 * other id, including zero and negatives, falls through to the sentinel below.
	 */
	public static int resolveStyle3(DocumentModel model,int styleid)
	{
		switch(styleid)
		{
		
			case 6:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 21:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 22:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 23:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 24:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 25:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 26:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 27:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			// Ids 35–41 and 84–90 are the only ones that pass a colour other than white first. The
			// seven colours run in the same order in both groups, so 37 and 86 both pass
			// (237,125,49). The same seven, in the same order, are the bottom border colours for
			// 98–104 in applyThemeStyle2.
			case 35:
				return computeStyleCode(model,1, new Color(0,0,0), new Color(255,255,255));
				
			case 36:
				return computeStyleCode(model,1, new Color(91,155,213), new Color(255,255,255));
				
			case 37:
				return computeStyleCode(model,1, new Color(237,125,49), new Color(255,255,255));
				
			case 38:
				return computeStyleCode(model,1, new Color(165,165,165), new Color(255,255,255));
				
			case 39:
				return computeStyleCode(model,1, new Color(255,192,0), new Color(255,255,255));
				
			case 40:
				return computeStyleCode(model,1, new Color(68,114,196), new Color(255,255,255));
				
			case 41:
				return computeStyleCode(model,1, new Color(112,173,71), new Color(255,255,255));
				
			case 49:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 50:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 51:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 52:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 53:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 54:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 55:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 70:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 71:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 72:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 73:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 74:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 75:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 76:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 84:
				return computeStyleCode(model,1, new Color(0,0,0), new Color(255,255,255));
				
			case 85:
				return computeStyleCode(model,1, new Color(91,155,213), new Color(255,255,255));
				
			case 86:
				return computeStyleCode(model,1, new Color(237,125,49), new Color(255,255,255));
				
			case 87:
				return computeStyleCode(model,1, new Color(165,165,165), new Color(255,255,255));
				
			case 88:
				return computeStyleCode(model,1, new Color(255,192,0), new Color(255,255,255));
				
			case 89:
				return computeStyleCode(model,1, new Color(68,114,196), new Color(255,255,255));
				
			case 90:
				return computeStyleCode(model,1, new Color(112,173,71), new Color(255,255,255));
				
			case 98:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 99:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 100:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 101:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 102:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 103:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
			case 104:
				return computeStyleCode(model,1, new Color(255,255,255), new Color(255,255,255));
				
		}
		
		// Integer.MIN_VALUE marks an unmapped id, so a caller has to compare against it before
		// treating the result as a real code.
		return Integer.MIN_VALUE;
	}
	
	/**
	 * Returns a raw Vector of exactly three elements in a fixed order: index 0 is blnfor, index 1
	 * is blnback, index 2 is the Color. Reading by position depends on that order, so reordering
	 * the adds below changes the meaning. An unmapped id still yields a full vector of false,
	 * false and black.
	 */
	public static Vector themeFlags(int styleid)
	{
		// These defaults are what any unmapped id returns. Each case sets exactly one of the two
		// flags, never both.
		boolean blnfor=false;
		boolean blnback=false;
		// Black stays for every case that doesn't assign col. That covers 2–34, including 6 and
		// 21–27, and also 56–83.
		Color col = new Color(0,0,0);
		
		switch(styleid)
		{
			case 2:
				blnfor=true;
				break;
			case 3:
				blnfor=true;
				break;
			case 4:
				blnfor=true;
				break;
			case 5:
				blnfor=true;
				break;
			// Ids 6 and 21–27 set blnback but keep col black, unlike 49–55, which set blnback with
			// a colour.
			case 6:
				blnback=true;
				break;
			case 7:
				blnfor=true;
				break;
			case 8:
				blnfor=true;
				break;
			case 9:
				blnfor=true;
				break;
			case 10:
				blnfor=true;
				break;
			case 11:
				blnfor=true;
				break;
			case 12:
				blnfor=true;
				break;
			case 13:
				blnfor=true;
				break;
			case 14:
				blnfor=true;
				break;
			case 15:
				blnfor=true;
				break;
			case 16:
				blnfor=true;
				break;
			case 17:
				blnfor=true;
				break;
			case 18:
				blnfor=true;
				break;
			case 19:
				blnfor=true;
				break;
			case 20:
				blnfor=true;
				break;
			case 21:
				blnback=true;
				break;
			case 22:
				blnback=true;
				break;
			case 23:
				blnback=true;
				break;
			case 24:
				blnback=true;
				break;
			case 25:
				blnback=true;
				break;
			case 26:
				blnback=true;
				break;
			case 27:
				blnback=true;
				break;
			case 28:
				blnfor=true;
				break;
			case 29:
				blnfor=true;
				break;
			case 30:
				blnfor=true;
				break;
			case 31:
				blnfor=true;
				break;
			case 32:
				blnfor=true;
				break;
			case 33:
				blnfor=true;
				break;
			case 34:
				blnfor=true;
				break;
			// Ids 35–41 and 84–90 set blnfor with white. These are the same ids for which
			// resolveStyle3 passes a non-white first colour.
			case 35:
					blnfor=true;
					col=new Color(255,255,255);
					break;
			case 36:
					blnfor=true;
					col=new Color(255,255,255);
					break;
			case 37:
					blnfor=true;
					col=new Color(255,255,255);
					break;
			case 38:
					blnfor=true;
					col=new Color(255,255,255);
					break;
			case 39:
					blnfor=true;
					col=new Color(255,255,255);
					break;
			case 40:
					blnfor=true;
					col=new Color(255,255,255);
					break;
			case 41:
					blnfor=true;
					col=new Color(255,255,255);
					break;
			// Ids 42–48 and 91–97 set blnfor with a run of seven colours, and 49–55 and 98–104 set
			// blnback with the same run in the same order. For example, 44, 51, 93 and 100 all
			// give (196,89,17). This run differs from the seven colours used in resolveStyle3 and
			// applyThemeStyle2.
			case 42:
				blnfor=true;
				col=new Color(0,0,0);
				break;
			case 43:
				blnfor=true;
				col=new Color(46,116,181);
				break;
			case 44:
				blnfor=true;
				col=new Color(196,89,17);
				break;
			case 45:
				blnfor=true;
				col=new Color(123,123,123);
				break;
			case 46:
				blnfor=true;
				col=new Color(191,143,0);
				break;
			case 47:
				blnfor=true;
				col=new Color(47,84,150);
				break;
			case 48:
				blnfor=true;
				col=new Color(83,129,53);
				break;
			case 49:
				blnback=true;
				col=new Color(0,0,0);
				break;
			case 50:
				blnback=true;
				col=new Color(46,116,181);
				break;
			case 51:
				blnback=true;
				col=new Color(196,89,17);
				break;
			case 52:
				blnback=true;
				col=new Color(123,123,123);
				break;
			case 53:
				blnback=true;
				col=new Color(191,143,0);
				break;
			case 54:
				blnback=true;
				col=new Color(47,84,150);
				break;
			case 55:
				blnback=true;
				col=new Color(83,129,53);
				break;
			case 56:
				blnfor=true;
				break;	 
			case 57:
				blnfor=true;
				break;	 
			case 58:
				blnfor=true;
				break;	 
			case 59:
				blnfor=true;
				break;	 
			case 60:
				blnfor=true;
				break;	 
			case 61:
				blnfor=true;
				break;	 
			case 62:
				blnfor=true;
				break;	 
			case 63:
				blnfor=true;
				break;	 
			case 64:
				blnfor=true;
				break;	 
			case 65:
				blnfor=true;
				break;	 
			case 66:
				blnfor=true;
				break;	 
			case 67:
				blnfor=true;
				break;	 
			case 68:
				blnfor=true;
				break;	 
			case 69:
				blnfor=true;
				break;	 
			case 70:
				blnfor=true;
				break;	 
			case 71:
				blnfor=true;
				break;	 
			case 72:
				blnfor=true;
				break;	 
			case 73:
				blnfor=true;
				break;	 
			case 74:
				blnfor=true;
				break;	 
			case 75:
				blnfor=true;
				break;	 
			case 76:
				blnfor=true;
				break;	 
			case 77:
				blnfor=true;
				break;	 
			case 78:
				blnfor=true;
				break;	 
			case 79:
				blnfor=true;
				break;	 
			case 80:
				blnfor=true;
				break;	 
			case 81:
				blnfor=true;
				break;	 
			case 82:
				blnfor=true;
				break;	 
			case 83:
				blnfor=true;
				break;	 
			case 84:
				col=new Color(255,255,255);
				blnfor=true;
				break;
			case 85:
				col=new Color(255,255,255);
				blnfor=true;
				break;
			case 86:
				col=new Color(255,255,255);
				blnfor=true;
				break;
			case 87:
				col=new Color(255,255,255);
				blnfor=true;
				break;
			case 88:
				col=new Color(255,255,255);
				blnfor=true;
				break;
			case 89:
				col=new Color(255,255,255);
				blnfor=true;
				break;
			case 90:
				col=new Color(255,255,255);
				blnfor=true;
				break;
			case 91:
				blnfor=true;
				col=new Color(0,0,0);
				break;
			case 92:
				blnfor=true;
				col=new Color(46,116,181);
				break;
			case 93:
				blnfor=true;
				col=new Color(196,89,17);
				break;
			case 94:
				blnfor=true;
				col=new Color(123,123,123);
				break;
			case 95:
				blnfor=true;
				col=new Color(191,143,0);
				break;
			case 96:
				blnfor=true;
				col=new Color(47,84,150);
				break;
			case 97:
				blnfor=true;
				col=new Color(83,129,53);
				break;
			case 98:
				blnback=true;
				col=new Color(0,0,0);
				break;
			case 99:
				blnback=true;
				col=new Color(46,116,181);
				break;
			case 100:
				blnback=true;
				col=new Color(196,89,17);
				break;
			case 101:
				blnback=true;
				col=new Color(123,123,123);
				break;
			case 102:
				blnback=true;
				col=new Color(191,143,0);
				break;
			case 103:
				blnback=true;
				col=new Color(47,84,150);
				break;
			case 104:
				blnback=true;
				col=new Color(83,129,53);
				break;
		}
		
		// The booleans are autoboxed on add, so elements 0 and 1 come back as Boolean objects.
		Vector vec = new Vector();
		vec.add(blnfor);
		vec.add(blnback);
		vec.add(col);
		return vec;
		
	}
	
	/**
	 * Writes border fields straight into the passed style and returns that same instance, so the
	 * caller's object is changed. Only the fields listed in each case are touched, and every other
	 * border field keeps what the caller set. Calling this twice with different ids therefore
	 * layers both sets of changes. A null style throws NullPointerException for a mapped id but is
	 * returned as null otherwise.
	 */
	public static CellStyle applyThemeStyle2(int styleid,CellStyle style)
	{
		
		switch(styleid)
		{
			
			case 3:
				
				// Sets only the border style, leaving that side's width and colour as they were.
				style.topBorderStyle = -2;
				return style;
				
			case 6:
				
				// A side given style 0 also gets width 0.5 and a colour. Id 6 is the only one that
				// uses grey (127,127,127).
				style.bottomBorderStyle = 0;
				style.bottomBorderWidth = 0.5f;
				style.bottomBorderColor = new Color(127,127,127);
				return style;
				
			case 21:
				
				style.topBorderStyle = -2;
				style.leftBorderStyle = -2;
				style.rightBorderStyle = -2;
				return style;
				
			case 22:
				
				style.topBorderStyle = -2;
				style.leftBorderStyle = -2;
				style.rightBorderStyle = -2;
				return style;
				
			case 23:
				
				style.topBorderStyle = -2;
				style.leftBorderStyle = -2;
				style.rightBorderStyle = -2;
				return style;
				
			case 24:
				
				style.topBorderStyle = -2;
				style.leftBorderStyle = -2;
				style.rightBorderStyle = -2;
				return style;
				
			case 25:
				
				style.topBorderStyle = -2;
				style.leftBorderStyle = -2;
				style.rightBorderStyle = -2;
				return style;
				
			case 26:
				
				style.topBorderStyle = -2;
				style.leftBorderStyle = -2;
				style.rightBorderStyle = -2;
				return style;
				
			case 27:
				
				style.topBorderStyle = -2;
				style.leftBorderStyle = -2;
				style.rightBorderStyle = -2;
				return style;
				
			case 35:
				
				// Ids 35 to 40 draw white top, left and right lines at width 0.5 and leave the
				// bottom side as the caller set it.
				style.leftBorderStyle = 0;
				style.leftBorderWidth = 0.5f;
				style.leftBorderColor = new Color(255,255,255);
				style.rightBorderStyle = 0;
				style.rightBorderWidth = 0.5f;
				style.rightBorderColor = new Color(255,255,255);
				style.topBorderStyle = 0;
				style.topBorderWidth = 0.5f;
				style.topBorderColor = new Color(255,255,255);
				return style;
				
			case 36:
				
				style.leftBorderStyle = 0;
				style.leftBorderWidth = 0.5f;
				style.leftBorderColor = new Color(255,255,255);
				style.rightBorderStyle = 0;
				style.rightBorderWidth = 0.5f;
				style.rightBorderColor = new Color(255,255,255);
				style.topBorderStyle = 0;
				style.topBorderWidth = 0.5f;
				style.topBorderColor = new Color(255,255,255);
				return style;
				
			case 37:
				
				style.leftBorderStyle = 0;
				style.leftBorderWidth = 0.5f;
				style.leftBorderColor = new Color(255,255,255);
				style.rightBorderStyle = 0;
				style.rightBorderWidth = 0.5f;
				style.rightBorderColor = new Color(255,255,255);
				style.topBorderStyle = 0;
				style.topBorderWidth = 0.5f;
				style.topBorderColor = new Color(255,255,255);
				return style;
				
			case 38:
				
				style.leftBorderStyle = 0;
				style.leftBorderWidth = 0.5f;
				style.leftBorderColor = new Color(255,255,255);
				style.rightBorderStyle = 0;
				style.rightBorderWidth = 0.5f;
				style.rightBorderColor = new Color(255,255,255);
				style.topBorderStyle = 0;
				style.topBorderWidth = 0.5f;
				style.topBorderColor = new Color(255,255,255);
				return style;
				
			case 39:
				
				style.leftBorderStyle = 0;
				style.leftBorderWidth = 0.5f;
				style.leftBorderColor = new Color(255,255,255);
				style.rightBorderStyle = 0;
				style.rightBorderWidth = 0.5f;
				style.rightBorderColor = new Color(255,255,255);
				style.topBorderStyle = 0;
				style.topBorderWidth = 0.5f;
				style.topBorderColor = new Color(255,255,255);
				return style;
				
			case 40:
				
				style.leftBorderStyle = 0;
				style.leftBorderWidth = 0.5f;
				style.leftBorderColor = new Color(255,255,255);
				style.rightBorderStyle = 0;
				style.rightBorderWidth = 0.5f;
				style.rightBorderColor = new Color(255,255,255);
				style.topBorderStyle = 0;
				style.topBorderWidth = 0.5f;
				style.topBorderColor = new Color(255,255,255);
				return style;
				
			case 49:
				
				style.leftBorderStyle = -2;
				style.rightBorderStyle = -2;
				style.topBorderStyle = -2;
				return style;
				
			case 50:
				
				style.leftBorderStyle = -2;
				style.rightBorderStyle = -2;
				style.topBorderStyle = -2;
				return style;
				
			case 51:
				
				style.leftBorderStyle = -2;
				style.rightBorderStyle = -2;
				style.topBorderStyle = -2;
				return style;
				
			case 52:
				
				style.leftBorderStyle = -2;
				style.rightBorderStyle = -2;
				style.topBorderStyle = -2;
				return style;
				
			case 53:
				
				style.leftBorderStyle = -2;
				style.rightBorderStyle = -2;
				style.topBorderStyle = -2;
				return style;
				
			case 54:
				
				style.leftBorderStyle = -2;
				style.rightBorderStyle = -2;
				style.topBorderStyle = -2;
				return style;
				
			case 55:
				
				style.leftBorderStyle = -2;
				style.rightBorderStyle = -2;
				style.topBorderStyle = -2;
				return style;
				
			case 70:
				
				// Ids 70–76 touch only the bottom side, whereas 21–27 and 49–55 touch top, left
				// and right.
				style.bottomBorderStyle = -2;
				return style;
				
			case 71:
				
				style.bottomBorderStyle = -2;
				return style;
				
			case 72:
				
				style.bottomBorderStyle = -2;
				return style;
				
			case 73:
				
				style.bottomBorderStyle = -2;
				return style;
				
			case 74:
				
				style.bottomBorderStyle = -2;
				return style;
				
			case 75:
				
				style.bottomBorderStyle = -2;
				return style;
				
			case 76:
				
				style.bottomBorderStyle = -2;
				return style;
				
			case 84:
				
				// Ids 84–90 all set the same white bottom line at width 0.5.
				style.bottomBorderStyle = 0;
				style.bottomBorderWidth = 0.5f;
				style.bottomBorderColor = new Color(255,255,255);
				return style;
				
			case 85:
				
				style.bottomBorderStyle = 0;
				style.bottomBorderWidth = 0.5f;
				style.bottomBorderColor = new Color(255,255,255);
				return style;
				
			case 86:
				
				style.bottomBorderStyle = 0;
				style.bottomBorderWidth = 0.5f;
				style.bottomBorderColor = new Color(255,255,255);
				return style;
				
			case 87:
				
				style.bottomBorderStyle = 0;
				style.bottomBorderWidth = 0.5f;
				style.bottomBorderColor = new Color(255,255,255);
				return style;
				
			case 88:
				
				style.bottomBorderStyle = 0;
				style.bottomBorderWidth = 0.5f;
				style.bottomBorderColor = new Color(255,255,255);
				return style;
				
			case 89:
				
				style.bottomBorderStyle = 0;
				style.bottomBorderWidth = 0.5f;
				style.bottomBorderColor = new Color(255,255,255);
				return style;
				
			case 90:
				
				style.bottomBorderStyle = 0;
				style.bottomBorderWidth = 0.5f;
				style.bottomBorderColor = new Color(255,255,255);
				return style;
				
			case 98:
				
				// Ids 98–104 take their bottom colour by position from the seven-colour run that
				// resolveStyle3 uses for 35–41. For example, 100 gets (237,125,49), the same as
				// 37.
				style.bottomBorderStyle = 0;
				style.bottomBorderWidth = 0.5f;
				style.bottomBorderColor = new Color(0,0,0);
				return style;
				
			case 99:
				
				style.bottomBorderStyle = 0;
				style.bottomBorderWidth = 0.5f;
				style.bottomBorderColor = new Color(91,155,213);
				return style;
				
			case 100:
				
				style.bottomBorderStyle = 0;
				style.bottomBorderWidth = 0.5f;
				style.bottomBorderColor = new Color(237,125,49);
				return style;
				
			case 101:
				
				style.bottomBorderStyle = 0;
				style.bottomBorderWidth = 0.5f;
				style.bottomBorderColor = new Color(165,165,165);
				return style;
				
			case 102:
				
				style.bottomBorderStyle = 0;
				style.bottomBorderWidth = 0.5f;
				style.bottomBorderColor = new Color(255,192,0);
				return style;
				
			case 103:
				
				style.bottomBorderStyle = 0;
				style.bottomBorderWidth = 0.5f;
				style.bottomBorderColor = new Color(68,114,196);
				return style;
				
			case 104:
				
				style.bottomBorderStyle = 0;
				style.bottomBorderWidth = 0.5f;
				style.bottomBorderColor = new Color(112,173,71);
				return style;
				
		}
		
		// An unmapped id leaves the style unchanged. This includes ids such as 2, 4 and 5, which
		// themeFlags does map.
		return style;
	}
	
}
