package app.export.html;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.AttributeSet;

import app.attrs.AttributeSet2;
import app.attrs.StyleUtil;
import app.doc.model.CellRef;
import app.format2.IntList;
import app.list.format.ListNumbering;
import app.numfmt.NumberParser;
import app.style2.CellAttr;
import app.style2.FrameStyleExtractor;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import doc.paragraph.Paragraph;
import emo.doors.IntObjectTable;

public class CssAttributeApplier {

	private IntObjectTable entryById = new IntObjectTable(12);

	private CellAttr defaultStyleSource;

	private Vector items = new Vector();
	private Hashtable attributeMap = new Hashtable();

	private FrameStyleExtractor styleWriter = null;
	private WpDocument docContext = null;

	protected boolean flagC;

	private short[] styleAttributes;

	protected boolean flagK;
	protected boolean flagL;

	private String alignName;

	private IntList defaultIndexes;
	protected IntList activeIndexes;

	protected Vector list;

	private Hashtable listIndexMap = new Hashtable();

	private int currentLevel = 0;
	private String baseDirectory;

	protected boolean[] flags = new boolean[7];

	protected boolean flagH;

	protected String elementName;

	private Hashtable styleCache = new Hashtable(100);

	private String stripMarker(String content) {
		int marker = content.indexOf(" !msorm");
		// A marker at the very start (index 0) is kept, so the content never becomes empty here.
		if (marker > 0)
			content = content.substring(0, marker);
		return content;
	}

	protected CellAttr getFrameProps() {
		return defaultStyleSource;
	}

	/**
	 * Returns the frame held by the entry for this index, or null when none is registered.
	 */
	protected CellAttr findFrame(int index) {
		if (entryById.get(index) != null) {
			TextProps text = (TextProps) entryById.get(index);
			return text.paragraph;
		}
		return null;
	}

	private void applyFrameStyle(AttributeSet attrib, AttributeSet2 attrib2, boolean isLast) {
		this.defaultStyleSource = null;
		// With isLast the frame starts empty rather than from the style's frame, and no text
		// direction is written.
		if (!isLast) {
			this.defaultStyleSource = this.findFrame(this.styleWriter.getStyleIndex(attrib2));
		}

		String mso_element = (String) attrib.getAttribute("mso-element");
		if (CssValues.isNonEmpty(mso_element) && "frame".equalsIgnoreCase(mso_element) || "elrinor-dropped".equalsIgnoreCase(mso_element)
				|| "elrinor-in-margin".equalsIgnoreCase(mso_element)) {

			// the frame is dropped again when every property keeps its default
			boolean autoWidth = true;
			boolean autoHeight = true;
			boolean autoWrap = false;
			boolean defaultVertical = true;
			boolean defaultHorizontal = true;
			boolean defaultLeft = true;
			boolean topAtZero = false;

			if (this.defaultStyleSource == null) {
				this.defaultStyleSource = new CellAttr();
			}

			String width = (String) attrib.getAttribute("mso-element-frame-width");
			if (CssValues.isNonEmpty(width)) {
				float w = CssValues.toPoints(width);
				autoWidth = w == 0f;
				this.defaultStyleSource.setWidthRule(autoWidth ? 0 : 1);
				this.defaultStyleSource.setWidth(w);
			}
			String height = (String) attrib.getAttribute("mso-element-frame-height");
			if (CssValues.isNonEmpty(height)) {
				float h = CssValues.toPoints(height);
				this.defaultStyleSource.setHeight(h);
				// A zero height sets height rule 0 and still counts as automatic.
				if (h == 0f) {
					this.defaultStyleSource.setHeightRule(0);
				} else {
					autoHeight = false;
					String heightRule = (String) attrib.getAttribute("mso-height-rule");
					if ("exactly".equalsIgnoreCase(heightRule))
						this.defaultStyleSource.setHeightRule(2);
					else
						this.defaultStyleSource.setHeightRule(1);
				}
			}
			String marginStart = (String) attrib.getAttribute("mso-element-frame-hspace");
			if (CssValues.isNonEmpty(marginStart)) {
				this.defaultStyleSource.setHorizontalSpace(CssValues.toPoints(marginStart));
			}
			String margin = (String) attrib.getAttribute("mso-element-frame-vspace");
			if (CssValues.isNonEmpty(margin)) {
				this.defaultStyleSource.setVerticalSpace(CssValues.toPoints(margin));
			}
			String space = (String) attrib.getAttribute("mso-element-wrap");
			if (CssValues.isNonEmpty(space)) {
				if ("around".equals(space))
					this.defaultStyleSource.setWrap(1);
				else if ("auto".equals(space)) {
					// "auto" leaves the wrap unset; it only marks the frame as a candidate for
					// dropping.
					autoWrap = true;
				} else
					this.defaultStyleSource.setWrap(0);
			}
			String relativeV = (String) attrib.getAttribute("mso-element-anchor-vertical");
			if (CssValues.isNonEmpty(relativeV)) {
				if ("page".equals(relativeV)) {
					defaultVertical = false;
					this.defaultStyleSource.setVerticalAnchor(1);
				} else if ("paragraph".equals(relativeV)) {
					defaultVertical = false;
					this.defaultStyleSource.setVerticalAnchor(2);
				} else {
					this.defaultStyleSource.setVerticalAnchor(0);
				}
			}
			String relativeH = (String) attrib.getAttribute("mso-element-anchor-horizontal");
			if (CssValues.isNonEmpty(relativeH)) {
				if ("page".equals(relativeH)) {
					defaultHorizontal = false;
					this.defaultStyleSource.setHorizontalAnchor(1);
				} else if ("column".equals(relativeH)) {
					this.defaultStyleSource.setHorizontalAnchor(2);
				} else {
					defaultHorizontal = false;
					this.defaultStyleSource.setHorizontalAnchor(0);
				}
			}
			String xpositionType = (String) attrib.getAttribute("mso-element-left");
			if (CssValues.isNonEmpty(xpositionType)) {
				if ("left".equals(xpositionType))
					this.defaultStyleSource.setHorizontalPosition(2147483646);
				else if ("right".equals(xpositionType)) {
					defaultLeft = false;
					this.defaultStyleSource.setHorizontalPosition(2147483645);
				} else if ("center".equals(xpositionType)) {
					defaultLeft = false;
					this.defaultStyleSource.setHorizontalPosition(2147483644);
				} else if ("inside".equals(xpositionType)) {
					defaultLeft = false;
					this.defaultStyleSource.setHorizontalPosition(2147483643);
				} else if ("outside".equals(xpositionType)) {
					defaultLeft = false;
					this.defaultStyleSource.setHorizontalPosition(2147483642);
				} else {
					defaultLeft = false;
					// Numeric positions are kept in hundredths of a point, offset by -5; e.g.
					// "12pt" gives 1200 - 5 = 1195.
					this.defaultStyleSource.setHorizontalPosition((int) (CssValues.toPoints(xpositionType) * 100) - 5);
				}
			}

			String xposition = (String) attrib.getAttribute("mso-element-top");
			if (CssValues.isNonEmpty(xposition)) {
				if ("top".equals(xposition))
					this.defaultStyleSource.setVerticalPosition(2147483646);
				else if ("bottom".equals(xposition)) {
					this.defaultStyleSource.setVerticalPosition(2147483645);
				} else if ("middle".equals(xposition)) {
					this.defaultStyleSource.setVerticalPosition(2147483644);
				} else if ("inside".equals(xposition)) {
					this.defaultStyleSource.setVerticalPosition(2147483643);
				} else if ("outside".equals(xposition)) {
					this.defaultStyleSource.setVerticalPosition(2147483642);
				} else {
					int value = (int) (CssValues.toPoints(xposition) * 100);
					topAtZero = value == 0;
					this.defaultStyleSource.setVerticalPosition(value - 5);
				}
			}

			String anchorsig = (String) attrib.getAttribute("mso-element-anchor-lock");
			if (CssValues.isNonEmpty(anchorsig)) {
				this.defaultStyleSource.setAnchorLocked(!"auto".equals(anchorsig));
			}

			// The frame is discarded only when the wrap was given as "auto" and the top was given
			// as a number that rounds to 0; leaving out either attribute keeps it.
			if (autoWidth && autoHeight && autoWrap && defaultVertical && defaultHorizontal && defaultLeft && topAtZero)
				this.defaultStyleSource = null;
		}
		if (this.defaultStyleSource != null) {
			this.styleWriter.setWrappedArray(attrib2, this.defaultStyleSource);

			if (!isLast) {
				int dir = 0;
				String directione = (String) attrib.getAttribute("layout-flow");
				if (CssValues.isNonEmpty(directione)) {
					if ("vertical-ideographic".equals(directione))
						dir = 1;
					else if ("horizontal-ideographic".equals(directione)) {
						dir = 4;
					} else if ("vertical".equals(directione))
						dir = 7;
				}
				// A rotation of 90 or -90 overrides any direction from layout-flow.
				String rotate = (String) attrib.getAttribute("mso-rotate");
				if (CssValues.isNonEmpty(rotate)) {
					if ("90".equals(rotate))
						dir = 2;
					else if ("-90".equals(rotate))
						dir = 3;
				}
				this.styleWriter.setTextDirection(attrib2, dir);
			}
		}
	}

	private void applyMarginLength(String value, AttributeSet2 attrs) {
		String marginString = value.toLowerCase();
		// A value of just "gd" has no number and is skipped, as are "rem" values.
		if (marginString.endsWith("gd")) {
			if (marginString.length() > 2) {
				float num = NumberParser.parseFloat(marginString.substring(0, marginString.length() - 2), 0);
				this.styleWriter.setMarginGrid(attrs, num);
				this.styleWriter.setMarginAuto(attrs, false);
			}
		} else if (!marginString.endsWith("rem")) {
			float num = CssValues.toPoints(marginString);
			// Margins are clamped to 0..1584 pt and switch the automatic margin off.
			if (num < 0f)
				num = 0f;
			else if (num > 1584f)
				num = 1584f;
			this.styleWriter.setMargin(attrs, num);
			this.styleWriter.setMarginAuto(attrs, false);
		}
	}

	private void applySpacingLength(String value, AttributeSet2 attrs) {
		String marginString = value.toLowerCase();
		if (marginString.endsWith("gd")) {
			if (marginString.length() > 2) {
				float num = NumberParser.parseFloat(marginString.substring(0, marginString.length() - 2), 0);
				this.styleWriter.setSpacingGrid(attrs, num);
				this.styleWriter.setSpacingAuto(attrs, false);
			}
		} else if (!marginString.endsWith("rem")) {
			// Same clamp to 0..1584 pt as margins.
			float num = CssValues.toPoints(marginString);
			if (num < 0f) {
				num = 0f;
			} else if (num > 1584f) {
				num = 1584f;
			}
			this.styleWriter.setSpacing(attrs, num);
			this.styleWriter.setSpacingAuto(attrs, false);
		}
	}

	private void applyMinLength(String value, AttributeSet2 attrs) {
		String marginString = value.toLowerCase();
		if (marginString.endsWith("gd")) {
			if (marginString.length() > 2) {
				float num = NumberParser.parseFloat(marginString.substring(0, marginString.length() - 2), (float) 0);
				this.styleWriter.setMinLengthGrid(attrs, num);
			}
		} else if (!marginString.endsWith("rem")) {
			// Unlike margins and spacing, minimum lengths and padding are not clamped.
			float num = CssValues.toPoints(marginString);
			this.styleWriter.setMinLength(attrs, num);
		}
	}

	private void applyPaddingLength(String value, AttributeSet2 attrs) {
		String marginString = value.toLowerCase();
		if (marginString.endsWith("gd")) {
			if (marginString.length() > 2) {
				float num = NumberParser.parseFloat(marginString.substring(0, marginString.length() - 2), 0);
				this.styleWriter.setPaddingGrid(attrs, num);
			}
		} else if (!marginString.endsWith("rem")) {
			float num = CssValues.toPoints(marginString);
			this.styleWriter.setPadding(attrs, num);
		}
	}

	private float computeContentWidth(CellRef area) {
		// Adds both sides of attribute -293, held in hundredths; e.g. width 100, scale 1, value
		// 500 gives 100 + 10 = 110. Negative results become 0.
		float width = this.styleWriter.getWidth(area) * this.styleWriter.getScale(area)
				+ (2 * this.styleWriter.getIntAttribute(area, -293)) / 100.0f;
		return width > 0 ? width : 0;
	}

	private void applyTabStops(String attrVal, AttributeSet2 attrs) {
		int styleVal = 0;
		float prevPos = -1f;
		// The list level's tab stop becomes a candidate for clearing when the paragraph has
		// attribute -10, a list id and a level.
		if (SprmUtil.hasAttribute(attrs, -10, this.docContext)) {
			int confNo = this.styleWriter.getListId(attrs);
			if (confNo > -1) {
				byte levEl = this.styleWriter.getListLevel(attrs);
				if (levEl > -1) {
					Paragraph numEl = ListNumbering.getLevel(this.docContext, confNo, levEl);
					if (numEl != null && !numEl.hasNoTabStop()) {
						prevPos = numEl.getTabStop();
					}
				}
			}
		}
		String[] values = CssValues.split(attrVal);
		short ams[] = null;
		int alignVal = 0;
		float pos = 0f;
		for (String val : values) {
			if (val.endsWith("pt")) {
				// A position that fails to parse reuses the previous one, so a bad token adds a
				// second stop at the same place.
				pos = CssValues.toPointsOr(val, pos);
				ams = SprmUtil.addTabStop(ams, pos, alignVal, styleVal);
				// A list tab stop the new list repeats is not cleared later.
				if (pos == prevPos) {
					prevPos = -1f;
				}
			} else if (parseLeaderCode(val) == -1) {
				alignVal = parseTabAlignment(val);
			} else {
				styleVal = parseLeaderCode(val);
			}
		}
		this.styleWriter.setTabStops(attrs, ams);
		// Without a style this one slot holds just the list level's tab stop.
		float[] attrV = new float[1];
		int available = 0;
		int confNo = this.styleWriter.getStyleIndex(attrs);
		if (confNo > -1) {
			short ache[] = this.styleWriter.getStyleAttributes(confNo);
			if (ache != null) {
				AttributeSet2 cloneAs = new AttributeSet2(ache);
				short old[] = this.styleWriter.getTabStops(cloneAs);
				int coutOld = StyleUtil.getAttrTripleCount(old);

				// inherited tab stops missing from the new list are collected to be cleared
				attrV = new float[coutOld + 1];
				available = 0;
				float nextPos;
				int pos02 = 0;
				int coutNew = StyleUtil.getAttrTripleCount(ams);
				for (int pos01 = 0; pos01 < coutOld; pos01++) {
					nextPos = StyleUtil.getFloatValue(old, pos01);
					// pos02 is not reset between old stops, so this merge relies on both lists
					// being in ascending position order. An inherited stop is cleared only when
					// the walk passes it without finding it in the new list.
					for (; pos02 < coutNew; pos02++) {
						float data = StyleUtil.getFloatValue(ams, pos02);
						if (nextPos == data) {
							break;
						}
						if (nextPos < data) {
							// The list level's own tab stop is slotted into the cleared list in
							// position order, unless it equals the inherited stop being cleared.
							if (prevPos > -1f) {
								if (prevPos < nextPos) {
									attrV[available++] = prevPos;
									prevPos = -1f;
								} else if (prevPos == nextPos) {
									prevPos = -1f;
								}
							}
							attrV[available++] = nextPos;
							break;
						}
					}
				}
			}
		}
		if (prevPos != -1f) {
			attrV[available++] = prevPos;
		}
		if (available > 0) {
			float[] sgmp = new float[available];
			for (int pos03 = 0; pos03 < available; pos03++) {
				sgmp[pos03] = attrV[pos03];
			}
			this.styleWriter.setClearedTabs(attrs, sgmp);
		}
	}

	private int parseLeaderCode(String s) {
		if (s.equalsIgnoreCase("Blank"))
			return 0;
		if (s.equalsIgnoreCase("dotted"))
			return 1;
		if (s.equalsIgnoreCase("dashed"))
			return 2;
		if (s.equalsIgnoreCase("lined"))
			return 3;
		if (s.equalsIgnoreCase("middot"))
			return 4;
		return -1;
	}

	private int parseTabAlignment(String s) {
		if (s.equalsIgnoreCase("left") || s.equalsIgnoreCase("List"))
			return 0;
		if (s.equalsIgnoreCase("center"))
			return 1;
		if (s.equalsIgnoreCase("right"))
			return 2;
		if (s.equalsIgnoreCase("Decimal"))
			return 3;
		if (s.equalsIgnoreCase("Bar"))
			return 4;
		return -1;
	}

	protected void applyStyle(AttributeSet attributeset, AttributeSet2 attrs) {
		applyStyleWithFlag(attributeset, attrs, false);
	}

	protected void applyStyleWithFlag(AttributeSet ats, AttributeSet2 attrset, boolean hasMargin) {
		applyCharAttributes(ats, attrset, hasMargin, false, false);
	}

}
