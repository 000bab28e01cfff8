package app.style;

import java.awt.Color;
import app.format2.CellStyle;

/**
 * Static lookup tables that turn a style index into border settings on a CellStyle. Both methods
 * write into the object passed in and return that same instance, so the caller's CellStyle changes
 * even if the return value is ignored.
 */
public class CellStyles {

	
	// 이부분을 인덱싱 처리해서 엑셀 스타일 대로 적용.
	public static CellStyle applyStyle2(int c, CellStyle cs) {
		// Each case sets only the fields it names, and every other field keeps whatever the
		// incoming cs already held. Reusing one CellStyle across indices therefore carries
		// leftovers over: running case 14 and then case 2 leaves the second, third and fourth
		// styles at -2. A null cs throws NullPointerException on any listed index, but an unlisted
		// index returns it unchanged.
		switch (c) {
		case 2:
				// Width varies with the index range here: 2-6 use .5f, 7-20 use .25f, and 21-62 go
				// back to .5f.
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(191,191,191);
				return cs;
		case 3:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(127,127,127);
					return cs;
		case 6:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(127,127,127);
				// This is the same first border as case 3. The only difference is that the third
				// and fourth styles are set to -2 here.
				cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 7:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(102,102,102);
					return cs;
		case 8:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(156,194,229);
					return cs;
		case 9:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(244,176,131);
					return cs;
		case 10:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(201,201,201);
					return cs;
		case 11:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(255,217,102);
					return cs;
		case 12:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(142,170,219);
					return cs;
		case 13:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(168,208,141);
					return cs;
		case 14:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(102,102,102);
				// For 14-20 the second style is set to -2 here, while applyBorderStyle sets it to
				// 6 for the same indices. Whichever method runs last decides the second border, so
				// applyStyle2 has to run first if the style-6 border is wanted.
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 15:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(156,194,229);
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 16:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(244,176,131);
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 17:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(201,201,201);
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 18:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(255,217,102);
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 19:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(142,170,219);
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 20:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.25f;cs.firstBorderColor=new Color(168,208,141);
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 21:
				// Cases 21-27 and 49-55 assign the same values in a different statement order, so
				// the two ranges give identical results.
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(102,102,102);
				cs.secondBorderStyle=-2;cs.fourthBorderStyle=-2;cs.thirdBorderStyle=-2;
					return cs;
		case 22:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(156,194,229);
				cs.secondBorderStyle=-2;cs.fourthBorderStyle=-2;cs.thirdBorderStyle=-2;
					return cs;
		case 23:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(244,176,131);
				cs.secondBorderStyle=-2;cs.fourthBorderStyle=-2;cs.thirdBorderStyle=-2;
					return cs;
		case 24:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(201,201,201);
				cs.secondBorderStyle=-2;cs.fourthBorderStyle=-2;cs.thirdBorderStyle=-2;
					return cs;
		case 25:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,217,102);
				cs.secondBorderStyle=-2;cs.fourthBorderStyle=-2;cs.thirdBorderStyle=-2;
					return cs;
		case 26:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(142,170,219);
				cs.secondBorderStyle=-2;cs.fourthBorderStyle=-2;cs.thirdBorderStyle=-2;
					return cs;
		case 27:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(168,208,141);
				cs.secondBorderStyle=-2;cs.fourthBorderStyle=-2;cs.thirdBorderStyle=-2;
					return cs;
		case 28:
				// Cases 28-34, 70-76 and 91-97 produce identical results in this method. Only
				// 91-97 also get a second border from applyBorderStyle.
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(0,0,0);
					return cs;
		case 29:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(91,155,213);
					return cs;
		case 30:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(237,125,49);
					return cs;
		case 31:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(165,165,165);
					return cs;
		case 32:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,192,0);
					return cs;
		case 33:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(68,114,196);
					return cs;
		case 34:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(112,173,71);
					return cs;
		case 35:
				// Cases 35-41 are identical and touch only the second border, which becomes style
				// 0 in white. The first border's style, width and color are left as they were on
				// cs.
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(255,255,255);
				cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 36:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(255,255,255);
				cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 37:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(255,255,255);
				cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 38:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(255,255,255);
				cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 39:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(255,255,255);
				cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 40:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(255,255,255);
				cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 41:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(255,255,255);
				cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
					return cs;
		case 42:
				// Cases 42-48 and 77-83 set identical values. They use the same seven colors as
				// 7-13, but with width .5f instead of .25f.
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(102,102,102);
					return cs;
		case 43:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(156,194,229);
					return cs;
		case 44:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(244,176,131);
					return cs;
		case 45:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(201,201,201);
					return cs;
		case 46:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,217,102);
					return cs;
		case 47:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(142,170,219);
					return cs;
		case 48:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(168,208,141);
					return cs;
		case 49:
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(102,102,102);
					return cs;
		case 50:
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(156,194,229);
					return cs;
		case 51:
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(244,176,131);
					return cs;
		case 52:
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(201,201,201);
					return cs;
		case 53:
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,217,102);
					return cs;
		case 54:
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(142,170,219);
					return cs;
		case 55:
				cs.secondBorderStyle=-2;cs.thirdBorderStyle=-2;cs.fourthBorderStyle=-2;
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(168,208,141);
					return cs;
		case 56:
				// Cases 56-62 set the same first border as 49-55 but leave the second to fourth
				// styles untouched. applyBorderStyle then gives these indices a second border in
				// the matching color.
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(102,102,102);
					return cs;
		case 57:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(156,194,229);
					return cs;
		case 58:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(244,176,131);
					return cs;
		case 59:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(201,201,201);
					return cs;
		case 60:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,217,102);
					return cs;
		case 61:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(142,170,219);
					return cs;
		case 62:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(168,208,141);
					return cs;
		// No cases exist for 63-69, so those indices fall through to the final return and leave cs
		// unmodified.
		case 70:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(0,0,0);
					return cs;
		case 71:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(91,155,213);
					return cs;
		case 72:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(237,125,49);
					return cs;
		case 73:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(165,165,165);
					return cs;
		case 74:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,192,0);
					return cs;
		case 75:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(68,114,196);
					return cs;
		case 76:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(112,173,71);
					return cs;
		case 77:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(102,102,102);
					return cs;
		case 78:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(156,194,229);
					return cs;
		case 79:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(244,176,131);
					return cs;
		case 80:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(201,201,201);
					return cs;
		case 81:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,217,102);
					return cs;
		case 82:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(142,170,219);
					return cs;
		case 83:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(168,208,141);
					return cs;
		case 84:
				// Cases 84-90 are identical: each sets a style 0 first border in white.
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,255,255);
					return cs;
		case 85:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,255,255);
					return cs;
		case 86:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,255,255);
					return cs;
		case 87:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,255,255);
					return cs;
		case 88:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,255,255);
					return cs;
		case 89:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,255,255);
					return cs;
		case 90:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,255,255);
					return cs;
		case 91:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(0,0,0);
					return cs;
		case 92:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(91,155,213);
					return cs;
		case 93:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(237,125,49);
					return cs;
		case 94:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(165,165,165);
					return cs;
		case 95:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,192,0);
					return cs;
		case 96:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(68,114,196);
					return cs;
		case 97:
				cs.firstBorderStyle=6;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(112,173,71);
					return cs;
		case 98:
				// Cases 98-104 reuse the colors of 91-97 with style 0 in place of 6. They get no
				// second border from applyBorderStyle.
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(0,0,0);
					return cs;
		case 99:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(91,155,213);
					return cs;
		case 100:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(237,125,49);
					return cs;
		case 101:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(165,165,165);
					return cs;
		case 102:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(255,192,0);
					return cs;
		case 103:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(68,114,196);
					return cs;
		case 104:
				cs.firstBorderStyle=0;cs.firstBorderWidth=.5f;cs.firstBorderColor=new Color(112,173,71);
					return cs;
		}
		// This is reached for any unlisted index (0, 1, 4, 5, 63-69, negatives or anything above
		// 104), and cs comes back unmodified.
		return cs;
	}
	
	// Returns null for an index without a second-border style.
	public static CellStyle applyBorderStyle(int c, CellStyle cs) {
		// Only 14-20, 56-62 and 91-97 have entries, and only the second border is written. The
		// first border stays as applyStyle2 left it. Callers must null-check the result and keep
		// their own reference to cs, since an unlisted index does not hand it back.
		switch (c) {
		case 14:
				// Each entry repeats the first-border style, width and color that applyStyle2 sets
				// for the same index. For example, 14 gets style 6, .25f and (102,102,102) on both
				// borders.
				cs.secondBorderStyle=6;cs.secondBorderWidth=.25f;cs.secondBorderColor=new Color(102,102,102);
					return cs;
		case 15:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.25f;cs.secondBorderColor=new Color(156,194,229);
					return cs;
		case 16:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.25f;cs.secondBorderColor=new Color(244,176,131);
					return cs;
		case 17:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.25f;cs.secondBorderColor=new Color(201,201,201);
					return cs;
		case 18:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.25f;cs.secondBorderColor=new Color(255,217,102);
					return cs;
		case 19:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.25f;cs.secondBorderColor=new Color(142,170,219);
					return cs;
		case 20:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.25f;cs.secondBorderColor=new Color(168,208,141);
					return cs;
		case 56:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(102,102,102);
					return cs;
		case 57:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(156,194,229);
					return cs;
		case 58:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(244,176,131);
					return cs;
		case 59:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(201,201,201);
					return cs;
		case 60:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(255,217,102);
					return cs;
		case 61:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(142,170,219);
					return cs;
		case 62:
				cs.secondBorderStyle=0;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(168,208,141);
					return cs;
		case 91:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(0,0,0);
					return cs;
		case 92:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(91,155,213);
					return cs;
		case 93:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(237,125,49);
					return cs;
		case 94:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(165,165,165);
					return cs;
		case 95:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(255,192,0);
					return cs;
		case 96:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(68,114,196);
					return cs;
		case 97:
				cs.secondBorderStyle=6;cs.secondBorderWidth=.5f;cs.secondBorderColor=new Color(112,173,71);
					return cs;
		}
		// cs is left unmodified on this path even though it is not returned.
		return null;
	}
}
