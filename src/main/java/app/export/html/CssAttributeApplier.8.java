package app.export.html;

import app.attrs.AttributeSet2;
import app.format2.IntList;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import app.style2.WpDocument;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import java.awt.Color;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import tools.graphics.model.common.DefaultValues;

public class CssAttributeApplier {

	/**
	 * Entries are keyed by index and hold the attribute set that getStyleAt reads.
	 */
	private IntObjectTable entryById = new IntObjectTable(12);
	/**
	 * Maps a name to its Integer index, which lookupIndex reads.
	 */
	private Hashtable indexByName = new Hashtable();
	private Hashtable displayNames = new Hashtable();
	private IntObjectTable fragmentById = new IntObjectTable(12);
	protected IntList declaredRules = new IntList();
	protected IntList inheritedRules = new IntList();
	private Hashtable styleCache = new Hashtable(100);
	private short[] savedFontData = null;
	protected AttributeSet2 defaultStyle;
	/**
	 * Selector keys, kept index-aligned with parseStates.
	 */
	private Vector keys = new Vector(100);
	/**
	 * Parsed states, where entry i belongs to keys entry i.
	 */
	private Vector parseStates = new Vector(100);
	/**
	 * Scratch buffer used only by findMatches.
	 */
	private Vector items = new Vector();
	/**
	 * Cache of sorted findMatches results, keyed by the combined selector text.
	 */
	private Hashtable attributeMap = new Hashtable();
	private ViewSpan currentState = new ViewSpan();
	private Hashtable styleByName = new Hashtable();
	private AttributeSet2 baseStyle = new AttributeSet2(DefaultValues.DEFAULT);
	protected AttributeSet2 defaultStyle2 = new AttributeSet2(DefaultValues.DEFAULT);

	// Maps a language tag to its Windows locale id, or -1 when the tag is not known.
	private int localeToLcid(String locale) {
		// Matching ignores case, so "en-us" also yields 1033. A null tag never matches because
		// equalsIgnoreCase(null) is false, so it returns -1.
		int tag = -1;
		if ("EN-US".equalsIgnoreCase(locale)) {
			tag = 1033;
		} else if ("ZH-CN".equalsIgnoreCase(locale)) {
			tag = 2052;
		} else if ("ZH-TW".equalsIgnoreCase(locale)) {
			tag = 1028;
		} else if ("JA".equalsIgnoreCase(locale)) {
			tag = 1041;
		} else if ("ZH-MO".equalsIgnoreCase(locale)) {
			tag = 5124;
		} else if ("ZH-HK".equalsIgnoreCase(locale)) {
			tag = 3076;
		} else if ("ZH-SG".equalsIgnoreCase(locale)) {
			tag = 4100;
		} else if ("EN-IE".equalsIgnoreCase(locale)) {
			tag = 6153;
		} else if ("EN-AU".equalsIgnoreCase(locale)) {
			tag = 3081;
		} else if ("EN-BZ".equalsIgnoreCase(locale)) {
			tag = 10249;
		} else if ("EN-PH".equalsIgnoreCase(locale)) {
			tag = 13321;
		} else if ("EN-CARRIBEAN".equalsIgnoreCase(locale)) {
			tag = 9225;
		} else if ("EN-CA".equalsIgnoreCase(locale)) {
			tag = 4105;
		} else if ("EN-ZW".equalsIgnoreCase(locale)) {
			tag = 12297;
		} else if ("EN-ZA".equalsIgnoreCase(locale)) {
			tag = 7177;
		} else if ("EN-TT".equalsIgnoreCase(locale)) {
			tag = 11273;
		} else if ("EN-NZ".equalsIgnoreCase(locale)) {
			tag = 5129;
		} else if ("EN-JM".equalsIgnoreCase(locale)) {
			tag = 8201;
		} else if ("EN-GB".equalsIgnoreCase(locale)) {
			tag = 2057;
		} else if ("SQ".equalsIgnoreCase(locale)) {
			tag = 1052;
		} else if ("AR-DZ".equalsIgnoreCase(locale)) {
			tag = 5121;
		} else if ("AR-AE".equalsIgnoreCase(locale)) {
			tag = 14337;
		} else if ("AR-OM".equalsIgnoreCase(locale)) {
			tag = 8193;
		} else if ("AR-EG".equalsIgnoreCase(locale)) {
			tag = 3073;
		} else if ("AR-BH".equalsIgnoreCase(locale)) {
			tag = 15361;
		} else if ("AR-QA".equalsIgnoreCase(locale)) {
			tag = 16385;
		} else if ("AR-KW".equalsIgnoreCase(locale)) {
			tag = 13313;
		} else if ("AR-LB".equalsIgnoreCase(locale)) {
			tag = 12289;
		} else if ("AR-LY".equalsIgnoreCase(locale)) {
			tag = 4097;
		} else if ("AR-MA".equalsIgnoreCase(locale)) {
			tag = 6145;
		} else if ("AR-SA".equalsIgnoreCase(locale)) {
			tag = 1025;
		} else if ("AR-TN".equalsIgnoreCase(locale)) {
			tag = 7169;
		} else if ("AR-SY".equalsIgnoreCase(locale)) {
			tag = 10241;
		} else if ("AR-YE".equalsIgnoreCase(locale)) {
			tag = 9217;
		} else if ("AR-IQ".equalsIgnoreCase(locale)) {
			tag = 2049;
		} else if ("AR-JO".equalsIgnoreCase(locale)) {
			tag = 11265;
		} else if ("AS".equalsIgnoreCase(locale)) {
			tag = 1101;
		} else if ("AZ-LATIN".equalsIgnoreCase(locale)) {
			tag = 1068;
		} else if ("AZ-CYR".equalsIgnoreCase(locale)) {
			tag = 2092;
		} else if ("ET".equalsIgnoreCase(locale)) {
			tag = 1061;
		} else if ("OR".equalsIgnoreCase(locale)) {
			tag = 1096;
		} else if ("EU".equalsIgnoreCase(locale)) {
			tag = 1069;
		} else if ("BE".equalsIgnoreCase(locale)) {
			tag = 1059;
		} else if ("XH".equalsIgnoreCase(locale)) {
			tag = 1076;
		} else if ("BG".equalsIgnoreCase(locale)) {
			tag = 1026;
		} else if ("IS".equalsIgnoreCase(locale)) {
			tag = 1039;
		} else if ("PL".equalsIgnoreCase(locale)) {
			tag = 1045;
		} else if ("FA".equalsIgnoreCase(locale)) {
			tag = 1065;
		} else if ("BO".equalsIgnoreCase(locale)) {
			tag = 1105;
		} else if ("KO".equalsIgnoreCase(locale)) {
			tag = 1042;
		} else if ("TN".equalsIgnoreCase(locale)) {
			tag = 1074;
		} else if ("TS".equalsIgnoreCase(locale)) {
			tag = 1073;
		} else if ("TT".equalsIgnoreCase(locale)) {
			tag = 1092;
		} else if ("DA".equalsIgnoreCase(locale)) {
			tag = 1030;
		} else if ("DE-AT".equalsIgnoreCase(locale)) {
			tag = 3079;
		} else if ("DE".equalsIgnoreCase(locale)) {
			tag = 1031;
		} else if ("DE-LI".equalsIgnoreCase(locale)) {
			tag = 5127;
		} else if ("DE-LU".equalsIgnoreCase(locale)) {
			tag = 4103;
		} else if ("DE-CH".equalsIgnoreCase(locale)) {
			tag = 2055;
		} else if ("RU".equalsIgnoreCase(locale)) {
			tag = 1049;
		} else if ("RU-MO".equalsIgnoreCase(locale)) {
			tag = 2073;
		} else if ("FO".equalsIgnoreCase(locale)) {
			tag = 1080;
		} else if ("FR".equalsIgnoreCase(locale)) {
			tag = 1036;
		} else if ("FR-BE".equalsIgnoreCase(locale)) {
			tag = 2060;
		} else if ("FR-CA".equalsIgnoreCase(locale)) {
			tag = 3084;
		} else if ("FR-CM".equalsIgnoreCase(locale)) {
			tag = 11276;
		} else if ("FR-CI".equalsIgnoreCase(locale)) {
			tag = 12300;
		} else if ("FR-RE".equalsIgnoreCase(locale)) {
			tag = 8204;
		} else if ("FR-LU".equalsIgnoreCase(locale)) {
			tag = 5132;
		} else if ("FR-ML".equalsIgnoreCase(locale)) {
			tag = 13324;
		} else if ("FR-MC".equalsIgnoreCase(locale)) {
			tag = 6156;
		} else if ("FR-CH".equalsIgnoreCase(locale)) {
			tag = 4108;
		} else if ("FR-SN".equalsIgnoreCase(locale)) {
			tag = 10252;
		} else if ("FR-WINDIES".equalsIgnoreCase(locale)) {
			tag = 7180;
		} else if ("FR-CD".equalsIgnoreCase(locale)) {
			tag = 9228;
		} else if ("SA".equalsIgnoreCase(locale)) {
			tag = 1103;
		} else if ("FI".equalsIgnoreCase(locale)) {
			tag = 1035;
		} else if ("FY".equalsIgnoreCase(locale)) {
			tag = 1122;
		} else if ("GA".equalsIgnoreCase(locale)) {
			tag = 2108;
		} else if ("GD".equalsIgnoreCase(locale)) {
			tag = 1084;
		} else if ("KHM".equalsIgnoreCase(locale)) {
			tag = 1107;
		} else if ("GEO\\/KAT".equalsIgnoreCase(locale)) {
			tag = 1079;
		} else if ("KOK".equalsIgnoreCase(locale)) {
			tag = 1111;
		} else if ("GU".equalsIgnoreCase(locale)) {
			tag = 1095;
		} else if ("KZ".equalsIgnoreCase(locale)) {
			tag = 1087;
		} else if ("NL".equalsIgnoreCase(locale)) {
			tag = 1043;
		} else if ("NL-BE".equalsIgnoreCase(locale)) {
			tag = 2067;
		} else if ("KY".equalsIgnoreCase(locale)) {
			tag = 1088;
		} else if ("GL".equalsIgnoreCase(locale)) {
			tag = 1110;
		} else if ("CA".equalsIgnoreCase(locale)) {
			tag = 1027;
		} else if ("CS".equalsIgnoreCase(locale)) {
			tag = 1029;
		} else if ("KN".equalsIgnoreCase(locale)) {
			tag = 1099;
		} else if ("HR".equalsIgnoreCase(locale)) {
			tag = 1050;
		} else if ("KS".equalsIgnoreCase(locale)) {
			tag = 1120;
		} else if ("LV".equalsIgnoreCase(locale)) {
			tag = 1062;
		} else if ("LAO".equalsIgnoreCase(locale)) {
			tag = 1108;
		} else if ("RM".equalsIgnoreCase(locale)) {
			tag = 1047;
		} else if ("LT".equalsIgnoreCase(locale)) {
			tag = 1063;
		} else if ("RO".equalsIgnoreCase(locale)) {
			tag = 1048;
		} else if ("RO-MO".equalsIgnoreCase(locale)) {
			tag = 2072;
		} else if ("MT".equalsIgnoreCase(locale)) {
			tag = 1082;
		} else if ("MR".equalsIgnoreCase(locale)) {
			tag = 1102;
		} else if ("ML".equalsIgnoreCase(locale)) {
			tag = 1100;
		} else if ("MS".equalsIgnoreCase(locale)) {
			tag = 1086;
		} else if ("MS-BN".equalsIgnoreCase(locale)) {
			tag = 2110;
		} else if ("MK".equalsIgnoreCase(locale)) {
			tag = 1071;
		} else if ("MNI".equalsIgnoreCase(locale)) {
			tag = 1112;
		} else if ("MN-MONG-CN".equalsIgnoreCase(locale)) {
			tag = 2128;
		} else if ("MN".equalsIgnoreCase(locale)) {
			tag = 1104;
		} else if ("BN".equalsIgnoreCase(locale)) {
			tag = 1093;
		} else if ("MY".equalsIgnoreCase(locale)) {
			tag = 1109;
		} else if ("AF".equalsIgnoreCase(locale)) {
			tag = 1078;
		} else if ("NE".equalsIgnoreCase(locale)) {
			tag = 1121;
		} else if ("NO-BOK".equalsIgnoreCase(locale)) {
			tag = 1044;
		} else if ("NO-NYN".equalsIgnoreCase(locale)) {
			tag = 2068;
		} else if ("PA".equalsIgnoreCase(locale)) {
			tag = 1094;
		} else if ("PT".equalsIgnoreCase(locale)) {
			tag = 2070;
		} else if ("PT-BR".equalsIgnoreCase(locale)) {
			tag = 1046;
		} else if ("SV".equalsIgnoreCase(locale)) {
			tag = 1053;
		} else if ("SV-FI".equalsIgnoreCase(locale)) {
			tag = 2077;
		} else if ("I-SAMI-NO".equalsIgnoreCase(locale)) {
			tag = 1083;
		} else if ("SR".equalsIgnoreCase(locale)) {
			tag = 2074;
		} else if ("SR-CYR".equalsIgnoreCase(locale)) {
			tag = 3098;
		} else if ("SK".equalsIgnoreCase(locale)) {
			tag = 1051;
		} else if ("SL".equalsIgnoreCase(locale)) {
			tag = 1060;
		} else if ("SW".equalsIgnoreCase(locale)) {
			tag = 1089;
		} else if ("SX".equalsIgnoreCase(locale)) {
			tag = 1072;
		} else if ("SB".equalsIgnoreCase(locale)) {
			tag = 1070;
		} else if ("TG".equalsIgnoreCase(locale)) {
			tag = 1064;
		} else if ("TE".equalsIgnoreCase(locale)) {
			tag = 1098;
		} else if ("TA".equalsIgnoreCase(locale)) {
			tag = 1097;
		} else if ("TH".equalsIgnoreCase(locale)) {
			tag = 1054;
		} else if ("TR".equalsIgnoreCase(locale)) {
			tag = 1055;
		} else if ("TK".equalsIgnoreCase(locale)) {
			tag = 1090;
		} else if ("CY".equalsIgnoreCase(locale)) {
			tag = 1106;
		} else if ("VEN".equalsIgnoreCase(locale)) {
			tag = 1075;
		} else if ("ER".equalsIgnoreCase(locale)) {
			tag = 1056;
		} else if ("UK".equalsIgnoreCase(locale)) {
			tag = 1058;
		} else if ("UZ".equalsIgnoreCase(locale)) {
			tag = 1091;
		} else if ("UZ-CYR".equalsIgnoreCase(locale)) {
			tag = 2115;
		} else if ("ES-AR".equalsIgnoreCase(locale)) {
			tag = 11274;
		} else if ("ES-PY".equalsIgnoreCase(locale)) {
			tag = 15370;
		} else if ("ES-PA".equalsIgnoreCase(locale)) {
			tag = 6154;
		} else if ("ES-PR".equalsIgnoreCase(locale)) {
			tag = 20490;
		} else if ("ES-BO".equalsIgnoreCase(locale)) {
			tag = 16394;
		} else if ("ES-TRAD".equalsIgnoreCase(locale)) {
			tag = 1034;
		} else if ("ES-DO".equalsIgnoreCase(locale)) {
			tag = 7178;
		} else if ("ES-EC".equalsIgnoreCase(locale)) {
			tag = 12298;
		} else if ("ES-CO".equalsIgnoreCase(locale)) {
			tag = 9226;
		} else if ("ES-CR".equalsIgnoreCase(locale)) {
			tag = 5130;
		} else if ("ES-HN".equalsIgnoreCase(locale)) {
			tag = 18442;
		} else if ("ES-PE".equalsIgnoreCase(locale)) {
			tag = 10250;
		} else if ("ES-MX".equalsIgnoreCase(locale)) {
			tag = 2058;
		} else if ("ES-NI".equalsIgnoreCase(locale)) {
			tag = 19466;
		} else if ("ES-SV".equalsIgnoreCase(locale)) {
			tag = 17418;
		} else if ("ES-GT".equalsIgnoreCase(locale)) {
			tag = 4106;
		} else if ("ES-VE".equalsIgnoreCase(locale)) {
			tag = 8202;
		} else if ("ES-UY".equalsIgnoreCase(locale)) {
			tag = 14346;
		} else if ("ES".equalsIgnoreCase(locale)) {
			tag = 3082;
		} else if ("ES-CL".equalsIgnoreCase(locale)) {
			tag = 13322;
		} else if ("HE".equalsIgnoreCase(locale)) {
			tag = 1037;
		} else if ("EL".equalsIgnoreCase(locale)) {
			tag = 1032;
		} else if ("SD".equalsIgnoreCase(locale)) {
			tag = 1113;
		} else if ("HU".equalsIgnoreCase(locale)) {
			tag = 1038;
		} else if ("HY".equalsIgnoreCase(locale)) {
			tag = 1067;
		} else if ("IT".equalsIgnoreCase(locale)) {
			tag = 1040;
		} else if ("IT-CH".equalsIgnoreCase(locale)) {
			tag = 2064;
		} else if ("HI".equalsIgnoreCase(locale)) {
			tag = 1081;
		} else if ("IN".equalsIgnoreCase(locale)) {
			tag = 1057;
		} else if ("VI".equalsIgnoreCase(locale)) {
			tag = 1066;
		} else if ("ZU".equalsIgnoreCase(locale)) {
			tag = 1077;
		}
		return tag;
	}

	private WpDocument docContext;
	private AttrStyleManager styleWriter;
	private DoorData currentSection;
	private AlignParams currentEntry;
	protected Hashtable fontObjects = new Hashtable();
	protected Hashtable attributeCache = new Hashtable();
	protected Vector pageNames = new Vector();

	protected Vector list;

	private Hashtable listIndexMap = new Hashtable();

	private IntList defaultIndexes;

	protected IntList activeIndexes;

	private String baseDirectory;

	private String alignName;

	private CellAttr defaultStyleSource;

	/**
	 * Fixed at seven entries, and reset sets it to null.
	 */
	protected boolean[] flags = new boolean[7];

	private IntList scratchList = new IntList();

	private IntList footerBorders = new IntList();
	private Color borderColor;

	/**
	 * Returns null for an unregistered name, and Hashtable throws on a null name.
	 */
	protected AttributeSet2 findStyle(String name) {
		return (AttributeSet2) styleByName.get(name);
	}

	/**
	 * Returns -1 when the name has no index. A null name throws NullPointerException, because
	 * Hashtable rejects null keys.
	 */
	protected int lookupIndex(String name) {
		int idx = -1;
		if (indexByName.get(name) != null) {
			idx = ((Integer) indexByName.get(name)).intValue();
		}
		return idx;
	}

	/**
	 * Adds the index to both rule lists, skipping either list that already holds it, so repeated
	 * calls never duplicate entries.
	 */
	protected void ensureIndexed(int idx) {
		if (!inheritedRules.contains(idx)) {
			inheritedRules.add(idx);
		}
		if (!declaredRules.contains(idx)) {
			declaredRules.add(idx);
		}
	}

	/**
	 * A missing index yields a new default attribute set each time. Changes made to that set are
	 * not kept anywhere.
	 */
	protected AttributeSet2 getStyleAt(int idx) {
		if (entryById.get(idx) != null) {
			return ((AlignParams) entryById.get(idx)).attributes;
		} else {
			return new AttributeSet2(DefaultValues.DEFAULT);
		}
	}

	/**
	 * Returns the first state stored under this name whose start is 1, or null. Other states with
	 * the same name are passed over.
	 */
	protected ViewSpan findByName(String name) {
		ViewSpan result = null;
		int size = keys.size();
		for (int i = 0; i < size; i++) {
			Object key = keys.get(i);
			// name must not be null, since equals is called on it.
			if (name.equals(key)) {
				ViewSpan state = (ViewSpan) parseStates.get(i);
				if (state.start == 1) {
					result = state;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Collects every parsed state whose selector key matches this prefix and class combination,
	 * and caches the sorted result. For example, prefix "p" and first ".a" give the cache key
	 * "p.a", and "p.a:link" when link is set.
	 */
	protected ViewSpan[] findMatches(String prefix, String first, String second, boolean link) {
		String key = prefix;
		if (first != null) {
			key = new StringBuilder(String.valueOf(key)).append(first).toString();
		}
		if (second != null) {
			key = new StringBuilder(String.valueOf(key)).append(second).toString();
		}
		if (link) {
			key = new StringBuilder(String.valueOf(key)).append(":link").toString();
		}
		// Only non-empty results are ever stored, so a combination with no matches returns null
		// and is searched again on each call.
		ViewSpan[] result = (ViewSpan[]) attributeMap.get(key);
		if (result == null) {
			// items is a shared scratch vector, cleared here and reused on every cache miss. Its
			// contents are only valid until the next miss.
			items.clear();
			// Combined keys are built only for parts that are present, so a null first or second
			// never produces a "null" text key.
			String firstKey = first != null ? new StringBuilder(String.valueOf(prefix)).append(first).toString() : null;
			String secondKey = second != null ? new StringBuilder(String.valueOf(prefix)).append(second).toString()
					: null;
			String linkKey = null;
			String firstLinkKey = null;
			String firstCombined = null;
			String secondLinkKey = null;
			String secondCombined = null;
			if (link) {
				linkKey = new StringBuilder(String.valueOf(prefix)).append(":link").toString();
				if (first != null) {
					firstLinkKey = new StringBuilder(String.valueOf(first)).append(":link").toString();
					firstCombined = new StringBuilder(String.valueOf(prefix)).append(firstLinkKey).toString();
				}
				if (second != null) {
					secondLinkKey = new StringBuilder(String.valueOf(second)).append(":link").toString();
					secondCombined = new StringBuilder(String.valueOf(prefix)).append(secondLinkKey).toString();
				}
			}
			int count = keys.size();
			for (int i = 0; i < count; i++) {
				// keys and parseStates are parallel vectors, and every key must be a String. Index
				// i in one must describe index i in the other.
				String k = (String) keys.get(i);
				// Accepts the bare prefix, each part alone, each part joined to the prefix, and,
				// for links, the ":link" forms of all of these.
				if (k.equals(prefix) || first != null && (k.equals(first) || k.equals(firstKey))
						|| second != null && (k.equals(second) || k.equals(secondKey)) || link
								&& (k.equals(linkKey)
										|| first != null && (k.equals(firstLinkKey) || k.equals(firstCombined))
										|| second != null && (k.equals(secondLinkKey) || k.equals(secondCombined)))) {
					items.addElement((ViewSpan) parseStates.get(i));
				}
			}
			int n = items.size();
			if (n > 0) {
				result = (ViewSpan[]) items.toArray(new ViewSpan[n]);
				// Arrays.sort on an object array needs ViewSpan to be Comparable, otherwise it
				// throws ClassCastException at runtime.
				Arrays.sort(result);
				attributeMap.put(key, result);
			}
		}
		return result;
	}

	/**
	 * Clears and drops every table, list and cached style. Afterwards most fields are null, so any
	 * lookup on this object throws NullPointerException. Call it only once the export is finished.
	 */
	protected void reset() {
		savedFontData = null;
		currentEntry = null;
		// Each field is checked for null first, so a second call does nothing instead of failing.
		if (entryById != null) {
			entryById.clear();
			entryById = null;
		}
		if (indexByName != null) {
			indexByName.clear();
			indexByName = null;
		}
		if (displayNames != null) {
			displayNames.clear();
			displayNames = null;
		}
		if (fragmentById != null) {
			fragmentById.clear();
			fragmentById = null;
		}
		if (declaredRules != null) {
			declaredRules.clear();
			declaredRules = null;
		}
		if (inheritedRules != null) {
			inheritedRules.clear();
			inheritedRules = null;
		}
		if (styleCache != null) {
			styleCache.clear();
			styleCache = null;
		}
		if (pageNames != null) {
			pageNames.clear();
			pageNames = null;
		}
		if (fontObjects != null) {
			fontObjects.clear();
			fontObjects = null;
		}
		if (attributeCache != null) {
			attributeCache.clear();
			attributeCache = null;
		}
		defaultStyle = null;
		// currentState is released rather than cleared, so its own resources are freed before the
		// reference is dropped.
		if (currentState != null) {
			currentState.release();
			currentState = null;
		}
		if (attributeMap != null) {
			attributeMap.clear();
			attributeMap = null;
		}
		if (keys != null) {
			keys.clear();
			keys = null;
		}
		if (parseStates != null) {
			parseStates.clear();
			parseStates = null;
		}
		if (items != null) {
			items.clear();
			items = null;
		}
		if (styleByName != null) {
			styleByName.clear();
			styleByName = null;
		}
		baseStyle = null;
		defaultStyle2 = null;
		styleWriter = null;
		docContext = null;
		if (activeIndexes != null) {
			activeIndexes.clear();
			activeIndexes = null;
		}
		currentSection = null;
		if (list != null) {
			list.clear();
			list = null;
		}
		if (listIndexMap != null) {
			listIndexMap.clear();
			listIndexMap = null;
		}
		if (defaultIndexes != null) {
			defaultIndexes.clear();
			defaultIndexes = null;
		}
		// These two lists are disposed instead of cleared, and then dropped.
		if (scratchList != null) {
			scratchList.dispose();
			scratchList = null;
		}
		if (footerBorders != null) {
			footerBorders.dispose();
			footerBorders = null;
		}
		borderColor = null;
		baseDirectory = null;
		alignName = null;
		defaultStyleSource = null;
		flags = null;
	}

}
