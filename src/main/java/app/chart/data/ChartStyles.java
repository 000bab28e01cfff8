/*
 * Maps between a chart's stored style code and the one-based style positions its chart type and
 * subtype offer. It builds scaled preview panels for those positions and applies a chosen position
 * to a chart's attributes. buildPreviews copies the current chart once per position, scales the
 * copy to fit ChartLimits and styles it through applyStyleDetail with the preview flag set;
 * applyStyle takes the same path without that flag. applyStyleDetail unpacks type and subtype from
 * one attribute and writes the style code from toStyleCode plus common flags, then a switch on the
 * position calls private helpers that set label layout, border bits, marker bits, data label
 * offsets and per-series values. styleIndex reads the code back through fromStyleCode, and
 * getPreviewCount decides how many positions each type and subtype offers. All state lives in the
 * DoorData attribute store reached through CommonKit; the class keeps none of its own.
 */
package app.chart.data;

import app.view.common.ChartLimits;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.chart.dialog.wizard.ChartPreviewPanel;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import java.util.Vector;

/**
 * Holds only static methods. Each one works on a chart named by a DoorData plus an int cp
 * (cc.chartIndex, or the row index copyRow returns), so callers pass the same pair to every helper
 * for one chart.
 */
public class ChartStyles {

	/**
	 * Returns the zero-based position of the chart's current style, or -1 when cc is null or its
	 * stored code has no entry for its type and subtype. getOriginX and getOriginY are passed as
	 * chart type and subtype, the same pair getPreviewCount switches on, so the result matches the
	 * vector index buildPreviews gives that style when every panel was built. Example: type 0,
	 * subtype 0 and stored code 205 give fromStyleCode 4, so the result is 3.
	 */
	public static int styleIndex(ChartControl cc)
	{
		if (cc != null) {
			int result = CommonKit.getChartStyle(cc.document, cc.chartIndex);
		
			// fromStyleCode returns 0 for a code its table lacks, and the subtraction turns that
			// into the same -1 used for a null control, so callers cannot tell the two cases
			// apart.
			return fromStyleCode(cc.getOriginX(), cc.getOriginY(), result) - 1;
		}
		
		return -1;
	}

	/**
	 * Returns one entry per offered style position, in position order, so index i shows style i +
	 * 1. A missing chart view gives an empty vector. For large-data charts every entry is a
	 * placeholder panel with no chart and zero size. Otherwise a position whose source chart has a
	 * non-positive width or height adds nothing, so the vector can be shorter than getPreviewCount
	 * reports and later indices then no longer match positions.
	 */
	public static Vector buildPreviews(AppContext2 parent) {

		Vector vector = new Vector();

		ChartControl cc = ChartAccess.getChartViewWith(parent, false, true);

		if (cc != null) {
			// idx stays -1 unless the chart sits on a drawing layer, where it becomes the table's
			// index of the binder model's sheet; getDoor uses it to pick the DoorData that
			// receives every preview copy in the loop below.
			int idx = -1;

			if (cc.isDrawingLayer()) {
				SheetModel2 model = (SheetModel2) cc.document.getBinder();
				idx = cc.document.getTable().indexOfSheet(model.getIndex());
			}

			DoorData data = cc.document.getTable().getSheets().getDoor(idx, cc.document.getSize());
			// The count depends on chart type, subtype and whether the chart has a single series;
			// a type or subtype getPreviewCount has no case for gives 0, so the loop does not run
			// and the vector stays empty.
			int count = getPreviewCount(cc);

			for (int i = 0; i < count; i++) {
				// isLargeData is tested on each pass, so a large-data chart only ever gets
				// placeholder panels and no rows are copied for it.
				if (cc.isLargeData()) {
					vector.addElement(new ChartPreviewPanel(null, 0, 0, true, cc.isLargeData()));
				} else {
					// Each pass copies the source chart into data as a new row, so each preview is
					// styled on its own copy. The copy is made before the size check, so it also
					// happens when the chart has no positive width or height and no panel follows.
					int cp = DoorsUtil.copyRow(cc.document, cc.chartIndex, data, -1, 33554432);
					int w = cc.getWidthPixels();
					int h = cc.getHeightPixels();

					// A zero height would divide by zero in the scale, and negative sizes would
					// give a negative scale, so such a position adds no panel.
					if (w > 0 && h > 0) {
						ChartControl ptr = new ChartControl(data, cp);
						ptr.setResizeSuppressed(true);

						if (CommonKit.getChartStyle(data, cp) < 0) {
							// the preview chart has no style yet, give it the defaults
							CommonKit.setAttribute(data, cp, 196608, 16629, 0);
							CommonKit.setAttribute(data, cp, 196608, 16630, 201);
							CommonKit.setAttribute(data, cp, 196608, 16432, -1);
						}
						
						// Written on every copy before scaling, whether or not the default style
						// attributes were set just above.
						CommonKit.setSubValue(data, cp, 196608, 19, -210, 0);

						// Scales to fill ChartLimits.maxHeight and keeps the aspect ratio; only
						// when the width then exceeds maxWidth is the scale redone from the width.
						// Example: a 400 by 200 chart with maxHeight 100 and maxWidth 150 gives
						// scale 0.5 and width 200, which is too wide, so scale becomes 0.375,
						// width 150 and height 75. The 1f factor makes the division float rather
						// than integer.
						float scale = 1f * ChartLimits.maxHeight / h;
						int previewHeight = ChartLimits.maxHeight;
						int previewWidth = (int) (w * scale);

						if (previewWidth > ChartLimits.maxWidth) {
							scale = 1f * ChartLimits.maxWidth / w;
							previewWidth = ChartLimits.maxWidth;
							previewHeight = (int) (h * scale);
						}

						ptr.setScale(scale);
						ptr.setRotationAngle(scale);

						// i is zero-based here; applyStyleDetail adds one through incrementLevel,
						// and preview true makes it reset the copy's series before any styling.
						ChartStyles.applyStyleDetail(data, cp, i, true);

						// The panel gets the computed preview size, not the chart's own size, so
						// both edges stay within ChartLimits.
						vector.addElement(new ChartPreviewPanel(ptr, previewWidth, previewHeight));
					}
				}
			}
		}

		return vector;
	}

	/**
	 * Applies zero-based position select to the chart at cp, skipping the series reset done for
	 * previews. Passing a preview panel's vector index gives the styling that preview showed,
	 * provided every panel up to that index was built.
	 */
	public static void applyStyle(DoorData data, int cp, int select)
	{
		applyStyleDetail(data, cp, select, false);
	}

	/**
	 * Writes the style chosen by zero-based select into the chart's attributes. Every call stores
	 * the style code, two fixed attributes and bit 4 of the -197 flag word, and adds bit 9 only
	 * when the chart has series. The switch then runs the extra steps for one-based styles 1 to 16
	 * and the chart's type and subtype. A combination with no branch, or a style outside 1 to 16,
	 * gets only these common writes.
	 */
	public static void applyStyleDetail(DoorData data, int cp, int select, boolean preview)
	{
		int packed = CommonKit.read(data, cp, 196608, 16209);
		// The packed attribute keeps the chart type in its high 16 bits and the subtype in its low
		// 16 bits. Example: 0x00030002 gives type 3, subtype 2. The shift is signed, so a negative
		// packed value gives a negative type, which matches no branch below and makes toStyleCode
		// return 201.
		int type = packed >> 16;
		int subType = packed & 0xFFFF;

		// Gives select + 1; incrementLevel does not use the type or subtype it is passed.
		int style = ChartStyles.incrementLevel(type, subType, select);

		// Only previews reset series first, so for them the per-series loops in applySeriesStyle
		// work on the reset series.
		if (preview == true) {
			ChartUtil.resetSeries(data, cp);
		}

		// toStyleCode falls back to 201 for a position it has no entry for, so an out-of-range
		// select still stores a code here even though the switch below does nothing for it.
		CommonKit.setAttribute(data, cp, 196608, 16630, ChartStyles.toStyleCode(type, subType, style));
		CommonKit.setAttribute(data, cp, 196608, 16629, 0);
		CommonKit.setAttribute(data, cp, 196608, 16432, -1);
		// setBit only turns bit 4 on, so the other bits of -197 keep their stored values;
		// setLabelLayout later reads bit 3 of this same word to decide whether to write anything.
		CommonKit.setAttribute(data, cp, 196608, -197, CommonKit.setBit(CommonKit.read(data, cp, 196608, -197), true, 4));

		if (ChartUtil.hasSeries(data, cp)) {
			CommonKit.setAttribute(data, cp, 196608, -197, CommonKit.setBit(CommonKit.read(data, cp, 196608, -197), true, 9));
		}
		
		// Within each style, each chart group usually pairs a label step (setLabelLayout, or
		// setLabelPositionFlag for types 3 and 6) with border bits, then may add data label
		// offsets, markers, series settings or direct sub-values. Because setLabelLayout writes
		// only when bit 3 of -197 is set, its effect depends on flags already stored, while
		// setLabelPositionFlag sets or clears that bit itself. Type 0 and special types are tested
		// before type 1 and range types, so types 10 to 12 reach exactly one of the first two
		// groups.
		switch (style) {
			// In style 1 most groups use layout 1 and only the second border flag; types 4 and 8
			// also pass true as the first border flag, and type 7 is the only group here using
			// layout 3.
			case 1: {
				// Special types 10 to 12 share this group with type 0: their subtypes 0 and 6
				// follow type 0 subtypes 3 and 6, and their subtypes 1 and 2 follow type 0
				// subtypes 4 and 5. Other special subtypes, such as 7, match no inner branch and
				// get only the common writes.
				if (type == 0 || isSpecialType(type, subType)) {
					if (type == 0 && subType == 0) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						// Type 0 subtype 0 gets a -132 and a -133 sub-value of item 58 in every
						// style from 1 to 16; only the numbers differ from style to style.
						CommonKit.setSubValue(data, cp, 196608, 58, -132, -27);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 219);
					} else if (type == 0 && (subType == 1 || subType == 2)) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
					} else if ((type == 0 && (subType == 3 || subType == 6)) || (isSpecialType(type, subType) && (subType == 0 || subType == 6))) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						// Offsets 20 and 15 with showPositive true and rotation 0 are the most
						// common data label setting in this switch; rotation 15 with showPositive
						// false is used for marker-style subtypes such as type 2 subtype 6.
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
					} else if ((type == 0 && (subType == 4 || subType == 5)) || (isSpecialType(type, subType) && (subType == 1 || subType == 2))) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
					}
				} else if (type == 1 || isRangeType(type, subType)) {
					if (subType == 0) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, 0);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 182);
					} else if (subType == 1 || subType == 2) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
					} else if (subType == 3) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
					} else if (subType == 4 || subType == 5) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
						// Subtypes 4 and 5 of this group also get item 58's -379 sub-value set to
						// 50, as they do in styles 1 to 8.
						CommonKit.setSubValue(data, cp, 196608, 58, -379, 50);
					}
				} else if (type == 2) {
					// Subtypes 0 to 5 share one branch and subtype 6 has its own; a negative
					// subtype also passes the first test.
					if (subType < 6) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -122, -1);
					} else if (subType == 6) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						// Marker 1 on items 0 and 4 sets bit 5 and clears bits 4, 6 and 7 in each
						// item's -189 word.
						setMarkerFlag(data, cp, 0, 1);
						setMarkerFlag(data, cp, 4, 1);
						setDataLabelOffsets(data, cp, 20, 15, false, 15);
					}
				} else if (type == 3) {
					// In style 1 all three subtype pairs of type 3 run the same two calls; subtype
					// 6 and above match none of them.
					if (subType == 0 || subType == 4) {
						setLabelPositionFlag(data, cp, 1, true);
						applyBorders(data, cp, false, true);
					} else if (subType == 2 || subType == 5) {
						setLabelPositionFlag(data, cp, 1, true);
						applyBorders(data, cp, false, true);
					} else if (subType == 1 || subType == 3) {
						setLabelPositionFlag(data, cp, 1, true);
						applyBorders(data, cp, false, true);
					}
				} else if (type == 4) {
					setLabelLayout(data, cp, 1);
					applyBorders(data, cp, true, true);
				} else if (type == 5) {
					// Type 5 splits at subtype 3: lower subtypes set item 58's -122 sub-value, and
					// higher ones get data label offsets with rotation 15 instead.
					if (subType < 3) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setMarkerFlag(data, cp, 0, 1);
						CommonKit.setSubValue(data, cp, 196608, 58, -122, 0);
					} else {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setMarkerFlag(data, cp, 0, 1);
						setMarkerFlag(data, cp, 4, 1);
						setDataLabelOffsets(data, cp, 20, 15, false, 15);
					}
				} else if (type == 6) {
					setLabelPositionFlag(data, cp, 1, true);
					applyBorders(data, cp, false, true);
					CommonKit.setSubValue(data, cp, 196608, 58, -130, 75);
				} else if (type == 7) {
					setLabelLayout(data, cp, 3);
					applyBorders(data, cp, false, true);
				} else if (type == 8) {
					if (subType == 0) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, true, true);
					} else if (subType == 1) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, true, true);
					}
				} else if (type == 9) {
					setLabelLayout(data, cp, 1);
					applyBorders(data, cp, false, true);

					// Only subtypes above 1 get applyTitleFlags; subtypes 0 and 1 stop after the
					// label and border steps, in every style that handles type 9.
					if (subType > 1) {
						applyTitleFlags(data, cp, true, false);
					}
				} else if (type == 13) {
					setLabelLayout(data, cp, 1);
					applyBorders(data, cp, false, true);
					setMarkerFlag(data, cp, 0, 1);
					setMarkerFlag(data, cp, 4, 1);
				}
				break;
			}
			// Style 2 is the only style that passes rotate true to applySeriesStyle (angle 90, for
			// type 0 subtype 0), and several of its branches clear bit 5, sometimes with bit 7, of
			// -197 after the series step.
			case 2: {
				if (type == 0 || isSpecialType(type, subType)) {
					if (type == 0 && subType == 0) {
						setLabelLayout(data, cp, 3);
						applyBorders(data, cp, true, false);
						applySeriesStyle(data, cp, true, 90, false, 0, 4);
						// The flag word is read again here rather than reused, so bits set earlier
						// in this call, such as bit 4 and bit 9, are kept; only bit 5 is cleared.
						CommonKit.setAttribute(data, cp, 196608, -197, CommonKit.setBit(CommonKit.read(data, cp, 196608, -197), false, 5));
						CommonKit.setSubValue(data, cp, 196608, 58, -132, -90);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 444);
					} else if (type == 0 && (subType == 1 || subType == 2)) {
						setLabelLayout(data, cp, 3);
						applyBorders(data, cp, true, false);
						applySeriesStyle(data, cp, false, 0, false, 0, 4);
						CommonKit.setAttribute(data, cp, 196608, -197, CommonKit.setBit(CommonKit.read(data, cp, 196608, -197), false, 5));
						CommonKit.setSubValue(data, cp, 196608, 58, -116, 100);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 79);
					} else if ((type == 0 && (subType == 3 || subType == 6)) || (isSpecialType(type, subType) && (subType == 0 || subType == 6))) {
						setLabelLayout(data, cp, 3);
						applyBorders(data, cp, false, false);
						setDataLabelOffsets(data, cp, 0, 10, false, 45);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 160);
						CommonKit.setSubValue(data, cp, 196608, 58, -117, 0);
					} else if ((type == 0 && (subType == 4 || subType == 5)) || (isSpecialType(type, subType) && (subType == 1 || subType == 2))) {
						setLabelLayout(data, cp, 3);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
					}
				} else if (type == 1 || isRangeType(type, subType)) {
					// Like the matching branch in style 9, this sets no border bits, only the
					// label layout and two item 58 sub-values.
					if (subType == 0) {
						setLabelLayout(data, cp, 3);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, -48);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 227);
					} else if (subType == 1 || subType == 2) {
						setLabelLayout(data, cp, 3);
						applyBorders(data, cp, true, false);
						applySeriesStyle(data, cp, false, 0, false, 0, 4);
						// The nested setBit calls clear bits 5 and 7 and store the result in one
						// write.
						CommonKit.setAttribute(data, cp, 196608, -197, CommonKit.setBit(CommonKit.setBit(CommonKit.read(data, cp, 196608, -197), false, 5), false, 7));
						CommonKit.setSubValue(data, cp, 196608, 58, -132, 100);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 79);
					} else if (subType == 3) {
						setLabelLayout(data, cp, 3);
						applyBorders(data, cp, false, false);
						setDataLabelOffsets(data, cp, 0, 10, false, 45);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 160);
						CommonKit.setSubValue(data, cp, 196608, 58, -117, 0);
					} else if (subType == 4 || subType == 5) {
						setLabelLayout(data, cp, 3);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
						CommonKit.setSubValue(data, cp, 196608, 58, -379, 50);
					}
				} else if (type == 2) {
					if (subType < 6) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						// Passing perSeries true stores series value 3 on every series as well as
						// on the chart, and mask 4 is ORed into the chart's 31/-134 sub-value.
						applySeriesStyle(data, cp, false, 0, true, 3, 4);
						CommonKit.setAttribute(data, cp, 196608, -197, CommonKit.setBit(CommonKit.setBit(CommonKit.read(data, cp, 196608, -197), false, 5), false, 7));
					} else if (subType == 6) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
					}
				} else if (type == 3) {
					if (subType == 0 || subType == 4) {
						setLabelPositionFlag(data, cp, 3, true);
						applyBorders(data, cp, false, true);
					} else if (subType == 2 || subType == 5) {
						setLabelPositionFlag(data, cp, 3, true);
						applyBorders(data, cp, false, true);
					} else if (subType == 1 || subType == 3) {
						// Passing false clears bit 3 of -197 and writes no label value, so for
						// these subtypes the label position attributes keep whatever they held
						// before.
						setLabelPositionFlag(data, cp, 3, false);
						applyBorders(data, cp, false, true);
						applySeriesStyle(data, cp, false, 0, true, 1, 2);
						CommonKit.setSubValue(data, cp, 196608, 58, -381, 50);
					}
				} else if (type == 4) {
					setLabelLayout(data, cp, 3);
					applyBorders(data, cp, true, true);
				} else if (type == 5) {
					if (subType < 3) {
						setLabelLayout(data, cp, 3);
						applyBorders(data, cp, false, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -122, 1);
					} else {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, false, 15);
					}
				} else if (type == 6) {
					setLabelPositionFlag(data, cp, 3, true);
					applyBorders(data, cp, false, true);
					CommonKit.setSubValue(data, cp, 196608, 58, -130, 70);
				} else if (type == 7) {
					setLabelLayout(data, cp, 3);
					applyBorders(data, cp, false, true);
				} else if (type == 8) {
					// Both type 8 subtypes only set layout 3 in style 2, with no border bits and
					// no series step.
					if (subType == 0) {
						setLabelLayout(data, cp, 3);
					} else if (subType == 1) {
						setLabelLayout(data, cp, 3);
					}
				} else if (type == 9) {
					setLabelLayout(data, cp, 1);
					applyBorders(data, cp, false, true);

					if (subType > 1) {
						applyTitleFlags(data, cp, true, false);
					}
				} else if (type == 13) {
					setLabelLayout(data, cp, 1);
					applyBorders(data, cp, false, true);
				}
				break;
			}
			// In style 3, types 3 and 6 use label value 4 together with series value 3 and mask 8.
			case 3: {
				if (type == 0 || isSpecialType(type, subType)) {
					// In style 3, type 0 subtype 0 sets only the layout and two item 58
					// sub-values, with no border bits.
					if (type == 0 && subType == 0) {
						setLabelLayout(data, cp, 3);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, -22);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 164);
					} else if (type == 0 && (subType == 1 || subType == 2)) {
						setLabelLayout(data, cp, 3);
						applyBorders(data, cp, false, true);
					} else if ((type == 0 && (subType == 3 || subType == 6)) || (isSpecialType(type, subType) && (subType == 0 || subType == 6))) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						// Zero offsets, showPositive false and rotation 50 here, unlike the 20 and
						// 15 used by most branches.
						setDataLabelOffsets(data, cp, 0, 0, false, 50);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 65);
						CommonKit.setSubValue(data, cp, 196608, 58, -117, 150);
						CommonKit.setSubValue(data, cp, 196608, 58, -379, 150);
					} else if ((type == 0 && (subType == 4 || subType == 5)) || (isSpecialType(type, subType) && (subType == 1 || subType == 2))) {
						setLabelLayout(data, cp, 3);
						applyBorders(data, cp, true, false);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
						applySeriesStyle(data, cp, false, 0, false, 0, 4);
						CommonKit.setAttribute(data, cp, 196608, -197, CommonKit.setBit(CommonKit.read(data, cp, 196608, -197), false, 5));
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 79);
					}
				} else if (type == 1 || isRangeType(type, subType)) {
					// Type 1 subtype 0 in style 3 is the one type 1 branch that runs a series step
					// with perSeries true, value 1 and mask 4.
					if (subType == 0) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						applySeriesStyle(data, cp, false, 0, true, 1, 4);
						CommonKit.setAttribute(data, cp, 196608, -197, CommonKit.setBit(CommonKit.read(data, cp, 196608, -197), false, 5));
						CommonKit.setSubValue(data, cp, 196608, 58, -132, 0);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 65);
					} else if (subType == 1 || subType == 2) {
						setLabelLayout(data, cp, 3);
						applyBorders(data, cp, false, true);
					} else if (subType == 3) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 0, 0, false, 65);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 65);
						CommonKit.setSubValue(data, cp, 196608, 58, -117, 150);
						CommonKit.setSubValue(data, cp, 196608, 58, -379, 300);
					} else if (subType == 4 || subType == 5) {
						setLabelLayout(data, cp, 3);
						applyBorders(data, cp, true, false);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
						applySeriesStyle(data, cp, false, 0, false, 0, 4);
						CommonKit.setAttribute(data, cp, 196608, -197, CommonKit.setBit(CommonKit.read(data, cp, 196608, -197), false, 5));
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 79);
						CommonKit.setSubValue(data, cp, 196608, 58, -379, 50);
					}
				} else if (type == 2) {
					if (subType < 6) {
						setLabelLayout(data, cp, 1);
						CommonKit.setSubValue(data, cp, 196608, 58, -122, 1);
					} else if (subType == 6) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setMarkerFlag(data, cp, 0, 1);
						setMarkerFlag(data, cp, 4, 1);
					}
				} else if (type == 3) {
					if (subType == 0 || subType == 4) {
						// Value 4 is neither 1 nor 3, so besides storing 4 this writes 1 to the
						// companion attribute 16225; the value-4 calls in styles 3 and 6 are the
						// only ones in this class that do.
						setLabelPositionFlag(data, cp, 4, true);
						applyBorders(data, cp, false, true);
						applySeriesStyle(data, cp, false, 0, true, 3, 8);
					} else if (subType == 2 || subType == 5) {
						setLabelPositionFlag(data, cp, 4, true);
						applyBorders(data, cp, false, true);
						applySeriesStyle(data, cp, false, 0, true, 3, 8);
					} else if (subType == 1 || subType == 3) {
						setLabelPositionFlag(data, cp, 4, true);
						applyBorders(data, cp, false, true);
						applySeriesStyle(data, cp, false, 0, true, 3, 8);
						CommonKit.setSubValue(data, cp, 196608, 58, -381, 50);
					}
				} else if (type == 4) {
					setLabelLayout(data, cp, 1);
					applyBorders(data, cp, true, true);
				} else if (type == 5) {
					if (subType < 3) {
						setLabelLayout(data, cp, 3);
						applyBorders(data, cp, false, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -122, 0);
					} else {
						setLabelLayout(data, cp, 3);
						applyBorders(data, cp, true, true);
						setMarkerFlag(data, cp, 0, 1);
						setMarkerFlag(data, cp, 4, 1);
						setDataLabelOffsets(data, cp, 20, 15, false, 15);
					}
				} else if (type == 6) {
					setLabelPositionFlag(data, cp, 4, true);
					applyBorders(data, cp, false, true);
					applySeriesStyle(data, cp, false, 0, true, 3, 8);
					CommonKit.setSubValue(data, cp, 196608, 58, -130, 50);
				} else if (type == 7) {
					setLabelLayout(data, cp, 1);
					applyBorders(data, cp, false, true);
				} else if (type == 8) {
					if (subType == 0) {
						setLabelLayout(data, cp, 3);
						applyBorders(data, cp, true, true);
					} else if (subType == 1) {
						setLabelLayout(data, cp, 1);
						applySeriesStyle(data, cp, false, 0, true, 3, 4);
					}
				} else if (type == 9) {
					setLabelLayout(data, cp, 1);
					applyBorders(data, cp, false, true);

					if (subType > 1) {
						applyTitleFlags(data, cp, true, false);
					}
				} else if (type == 13) {
					setLabelLayout(data, cp, 1);
					applyBorders(data, cp, false, true);
				}
				break;
			}
			// In style 4, type 4 is the one group that sets floor and side bits together through
			// applyBorderFlags.
			case 4: {
				if (type == 0 || isSpecialType(type, subType)) {
					if (type == 0 && subType == 0) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						applySeriesStyle(data, cp, false, 0, true, 1, 4);
						CommonKit.setAttribute(data, cp, 196608, -197, CommonKit.setBit(CommonKit.read(data, cp, 196608, -197), false, 5));
						CommonKit.setSubValue(data, cp, 196608, 58, -132, 0);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 65);
					} else if (type == 0 && (subType == 1 || subType == 2)) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						applySeriesStyle(data, cp, false, 0, false, 0, 4);
						CommonKit.setAttribute(data, cp, 196608, -197, CommonKit.setBit(CommonKit.read(data, cp, 196608, -197), false, 5));
					} else if ((type == 0 && (subType == 3 || subType == 6)) || (isSpecialType(type, subType) && (subType == 0 || subType == 6))) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
					} else if ((type == 0 && (subType == 4 || subType == 5)) || (isSpecialType(type, subType) && (subType == 1 || subType == 2))) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
					}
				} else if (type == 1 || isRangeType(type, subType)) {
					if (subType == 0) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, 0);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 100);
					} else if (subType == 1 || subType == 2) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						applySeriesStyle(data, cp, false, 0, false, 0, 4);
						CommonKit.setAttribute(data, cp, 196608, -197, CommonKit.setBit(CommonKit.setBit(CommonKit.read(data, cp, 196608, -197), false, 5), false, 7));
					} else if (subType == 3) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
					} else if (subType == 4 || subType == 5) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
						CommonKit.setSubValue(data, cp, 196608, 58, -379, 50);
					}
				} else if (type == 2) {
					if (subType < 6) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
					} else if (subType == 6) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setMarkerFlag(data, cp, 0, 1);
						setMarkerFlag(data, cp, 4, 1);
					}
				} else if (type == 3) {
					if (subType == 0 || subType == 4) {
						setLabelPositionFlag(data, cp, 1, true);
						applyBorders(data, cp, false, true);
					} else if (subType == 2 || subType == 5) {
						setLabelPositionFlag(data, cp, 1, true);
						applyBorders(data, cp, false, true);
					} else if (subType == 1 || subType == 3) {
						setLabelPositionFlag(data, cp, 1, true);
						applyBorders(data, cp, false, true);
					}
				} else if (type == 4) {
					setLabelLayout(data, cp, 3);
					// Sets bit 1 and bit 6 on both item 0 and item 1; item 4 is left as stored.
					applyBorderFlags(data, cp, true, true, false, true, true, false);
				} else if (type == 5) {
					if (subType < 3) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -122, 0);
					} else {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, false, 15);
					}
				} else if (type == 6) {
					setLabelPositionFlag(data, cp, 1, true);
					applyBorders(data, cp, false, true);
					CommonKit.setSubValue(data, cp, 196608, 58, -130, 75);
				} else if (type == 7) {
					setLabelLayout(data, cp, 3);
					applyBorders(data, cp, false, true);
				} else if (type == 8) {
					// Subtype 0 gets a series step but no border bits, while subtype 1 gets both
					// border flags and no series step.
					if (subType == 0) {
						setLabelLayout(data, cp, 1);
						applySeriesStyle(data, cp, false, 0, true, 3, 4);
					} else if (subType == 1) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, true, true);
					}
				} else if (type == 9) {
					setLabelLayout(data, cp, 1);
					applyBorders(data, cp, false, true);

					if (subType > 1) {
						applyTitleFlags(data, cp, true, false);
					}
				} else if (type == 13) {
					setLabelLayout(data, cp, 1);
					applyBorders(data, cp, false, true);
				}
				break;
			}
			// From style 5 on, type 13 has no branch, which matches toStyleCode and
			// getPreviewCount offering type 13 only four positions.
			case 5: {
				if (type == 0 || isSpecialType(type, subType)) {
					if (type == 0 && subType == 0) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, -24);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 100);
					} else if (type == 0 && (subType == 1 || subType == 2)) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
					} else if ((type == 0 && (subType == 3 || subType == 6)) || (isSpecialType(type, subType) && (subType == 0 || subType == 6))) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
					} else if ((type == 0 && (subType == 4 || subType == 5)) || (isSpecialType(type, subType) && (subType == 1 || subType == 2))) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
					}
				} else if (type == 1 || isRangeType(type, subType)) {
					if (subType == 0) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, 0);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 100);
					} else if (subType == 1 || subType == 2) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
					} else if (subType == 3) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
					} else if (subType == 4 || subType == 5) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
						CommonKit.setSubValue(data, cp, 196608, 58, -379, 50);
					}
				} else if (type == 2) {
					if (subType < 6) {
						setLabelLayout(data, cp, 1);
						// Sets bit 1 on items 0 and 1 and bit 6 on item 0 only.
						applyBorderFlags(data, cp, true, true, false, true, false, false);
					} else if (subType == 6) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setMarkerFlag(data, cp, 0, 1);
						setMarkerFlag(data, cp, 4, 1);
					}
				} else if (type == 3) {
					if (subType == 0 || subType == 4) {
						setLabelPositionFlag(data, cp, 1, true);
						applyBorders(data, cp, false, true);
					} else if (subType == 2 || subType == 5) {
						setLabelPositionFlag(data, cp, 1, true);
						applyBorders(data, cp, false, true);
					} else if (subType == 1 || subType == 3) {
						setLabelPositionFlag(data, cp, 1, true);
						applyBorders(data, cp, false, true);
					}
				} else if (type == 4) {
					setLabelLayout(data, cp, 3);
					applyBorders(data, cp, true, true);
				} else if (type == 5) {
					if (subType < 3) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setMarkerFlag(data, cp, 0, 1);
						CommonKit.setSubValue(data, cp, 196608, 58, -122, 0);
					} else {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setMarkerFlag(data, cp, 0, 1);
						setDataLabelOffsets(data, cp, 20, 15, false, 15);
					}
				} else if (type == 6) {
					setLabelPositionFlag(data, cp, 1, true);
					applyBorders(data, cp, false, true);
					CommonKit.setSubValue(data, cp, 196608, 58, -130, 75);
				} else if (type == 7) {
					setLabelLayout(data, cp, 3);
					applyBorders(data, cp, false, true);
				} else if (type == 8) {
					if (subType == 0) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, true, true);
					} else if (subType == 1) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, true, true);
					}
				} else if (type == 9) {
					setLabelLayout(data, cp, 1);
					applyBorders(data, cp, false, true);

					if (subType > 1) {
						applyTitleFlags(data, cp, true, false);
					}
				}
				break;
			}
			// In style 6, type 0 subtypes 3 and 6 (and special subtypes 0 and 6) set no border
			// bits, and type 2 subtype 6 has no branch.
			case 6: {
				if (type == 0 || isSpecialType(type, subType)) {
					if (type == 0 && subType == 0) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, -24);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 100);
					} else if (type == 0 && (subType == 1 || subType == 2)) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
					} else if ((type == 0 && (subType == 3 || subType == 6)) || (isSpecialType(type, subType) && (subType == 0 || subType == 6))) {
						setLabelLayout(data, cp, 3);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
						applySeriesStyle(data, cp, false, 0, false, 0, 4);
						CommonKit.setAttribute(data, cp, 196608, -197, CommonKit.setBit(CommonKit.read(data, cp, 196608, -197), false, 5));
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 84);
						CommonKit.setSubValue(data, cp, 196608, 58, -117, 53);
					} else if ((type == 0 && (subType == 4 || subType == 5)) || (isSpecialType(type, subType) && (subType == 1 || subType == 2))) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
					}
				} else if (type == 1 || isRangeType(type, subType)) {
					if (subType == 0) {
						setLabelLayout(data, cp, 1);
						// Type 1 subtype 0 passes true for both border flags here, unlike most
						// other styles, where only the second flag is set.
						applyBorders(data, cp, true, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, 0);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 247);
					} else if (subType == 1 || subType == 2) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
					} else if (subType == 3) {
						setLabelLayout(data, cp, 3);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
						applySeriesStyle(data, cp, false, 0, false, 0, 4);
						CommonKit.setAttribute(data, cp, 196608, -197, CommonKit.setBit(CommonKit.read(data, cp, 196608, -197), false, 5));
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 84);
						CommonKit.setSubValue(data, cp, 196608, 58, -117, 53);
					} else if (subType == 4 || subType == 5) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
						CommonKit.setSubValue(data, cp, 196608, 58, -379, 50);
					}
				} else if (type == 2) {
					if (subType < 6) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
					}
				} else if (type == 3) {
					if (subType == 0 || subType == 4) {
						setLabelPositionFlag(data, cp, 4, true);
						applyBorders(data, cp, false, true);
					} else if (subType == 2 || subType == 5) {
						setLabelPositionFlag(data, cp, 4, true);
						applyBorders(data, cp, false, true);
					} else if (subType == 1 || subType == 3) {
						setLabelPositionFlag(data, cp, 4, true);
						applyBorders(data, cp, false, true);
					}
				} else if (type == 4) {
					setLabelLayout(data, cp, 3);
					applyBorders(data, cp, true, true);
				} else if (type == 5) {
					if (subType < 3) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setMarkerFlag(data, cp, 0, 1);
						CommonKit.setSubValue(data, cp, 196608, 58, -122, 0);
					} else {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setMarkerFlag(data, cp, 0, 1);
						setMarkerFlag(data, cp, 4, 1);
						setDataLabelOffsets(data, cp, 20, 15, false, 15);
					}
				} else if (type == 6) {
					setLabelPositionFlag(data, cp, 4, true);
					applyBorders(data, cp, false, true);
					CommonKit.setSubValue(data, cp, 196608, 58, -130, 70);
				} else if (type == 7) {
					setLabelLayout(data, cp, 1);
					applyBorders(data, cp, false, true);
				} else if (type == 8) {
					if (subType == 0) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, true, true);
					} else if (subType == 1) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, true, true);
						applySeriesStyle(data, cp, false, 0, true, 3, 4);
					}
				} else if (type == 9) {
					setLabelLayout(data, cp, 1);
					// Type 9 in style 6 sets both border flags, where the other styles handling
					// type 9 set only the second.
					applyBorders(data, cp, true, true);

					if (subType > 1) {
						applyTitleFlags(data, cp, true, false);
					}
				}
				break;
			}
			// Style 7 sets bits through applyBorderFlags for type 0 and special subtypes with the
			// 4/5 grouping, for range subtypes 4 and 5, and for type 5 subtypes 3 and above.
			case 7: {
				if (type == 0 || isSpecialType(type, subType)) {
					if (type == 0 && subType == 0) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, true, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, -43);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 267);
					} else if (type == 0 && (subType == 1 || subType == 2)) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, true, true);
					} else if ((type == 0 && (subType == 3 || subType == 6)) || (isSpecialType(type, subType) && (subType == 0 || subType == 6))) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
					} else if ((type == 0 && (subType == 4 || subType == 5)) || (isSpecialType(type, subType) && (subType == 1 || subType == 2))) {
						setLabelLayout(data, cp, 1);
						// Sets bit 1 on item 1 and bit 6 on item 1; items 0 and 4 are left as
						// stored.
						applyBorderFlags(data, cp, false, true, false, false, true, false);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
					}
				} else if (type == 1 || isRangeType(type, subType)) {
					if (subType == 0) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, -20);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 115);
					} else if (subType == 1 || subType == 2) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, true, true);
					} else if (subType == 3) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
					} else if (subType == 4 || subType == 5) {
						setLabelLayout(data, cp, 1);
						applyBorderFlags(data, cp, false, true, false, false, true, false);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
						CommonKit.setSubValue(data, cp, 196608, 58, -379, 50);
					}
				} else if (type == 2) {
					if (subType < 6) {
						setLabelLayout(data, cp, 1);
						// Type 2 subtypes below 6 set no border bits in style 7, only series value
						// 3 with mask 4 and the two cleared flag bits.
						applySeriesStyle(data, cp, false, 0, true, 3, 4);
						CommonKit.setAttribute(data, cp, 196608, -197, CommonKit.setBit(CommonKit.setBit(CommonKit.read(data, cp, 196608, -197), false, 5), false, 7));
					}
				} else if (type == 3) {
					if (subType == 0 || subType == 4) {
						setLabelPositionFlag(data, cp, 1, true);
						applyBorders(data, cp, false, true);
					} else if (subType == 2 || subType == 5) {
						setLabelPositionFlag(data, cp, 1, true);
						applyBorders(data, cp, false, true);
					} else if (subType == 1 || subType == 3) {
						setLabelPositionFlag(data, cp, 1, true);
						applyBorders(data, cp, false, true);
					}
				} else if (type == 4) {
					setLabelLayout(data, cp, 1);
					applyBorders(data, cp, true, true);
				} else if (type == 5) {
					if (subType < 3) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, true, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -122, 0);
					} else {
						setLabelLayout(data, cp, 1);
						// Sets bit 1 on items 0, 1 and 4; this is the only call in the switch that
						// passes true for the third axis flag.
						applyBorderFlags(data, cp, true, true, true, false, false, false);
						setDataLabelOffsets(data, cp, 20, 15, false, 15);
					}
				} else if (type == 6) {
					setLabelPositionFlag(data, cp, 1, true);
					applyBorders(data, cp, false, true);
					CommonKit.setSubValue(data, cp, 196608, 58, -130, 75);
				} else if (type == 7) {
					setLabelLayout(data, cp, 3);
					applyBorders(data, cp, false, true);
				} else if (type == 8) {
					if (subType == 0) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, true, true);
						applySeriesStyle(data, cp, false, 0, true, 3, 4);
					} else if (subType == 1) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, true, true);
					}
				} else if (type == 9) {
					setLabelLayout(data, cp, 1);
					applyBorders(data, cp, false, true);

					if (subType > 1) {
						applyTitleFlags(data, cp, true, false);
					}
				}
				break;
			}
			// In style 8, type 3 subtypes 0, 2, 4 and 5 pass series value 1 and mask 8, while
			// subtypes 1 and 3 clear bit 3 of -197 and pass value 0 and mask 2.
			case 8: {
				if (type == 0 || isSpecialType(type, subType)) {
					if (type == 0 && subType == 0) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, -24);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 100);
					} else if (type == 0 && (subType == 1 || subType == 2)) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
					} else if ((type == 0 && (subType == 3 || subType == 6)) || (isSpecialType(type, subType) && (subType == 0 || subType == 6))) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 150);
						CommonKit.setSubValue(data, cp, 196608, 58, -117, 0);
					} else if ((type == 0 && (subType == 4 || subType == 5)) || (isSpecialType(type, subType) && (subType == 1 || subType == 2))) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
					}
				} else if (type == 1 || isRangeType(type, subType)) {
					if (subType == 0) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, -58);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 326);
					} else if (subType == 1 || subType == 2) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
					} else if (subType == 3) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 150);
						CommonKit.setSubValue(data, cp, 196608, 58, -117, 0);
					} else if (subType == 4 || subType == 5) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
						CommonKit.setSubValue(data, cp, 196608, 58, -379, 50);
					}
				} else if (type == 2) {
					if (subType < 6) {
						setLabelLayout(data, cp, 3);
						applyBorderFlags(data, cp, false, true, false, false, true, false);
					}
				} else if (type == 3) {
					if (subType == 0 || subType == 4) {
						setLabelPositionFlag(data, cp, 3, true);
						applyBorders(data, cp, false, true);
						applySeriesStyle(data, cp, false, 0, true, 1, 8);
					} else if (subType == 2 || subType == 5) {
						setLabelPositionFlag(data, cp, 3, true);
						applyBorders(data, cp, false, true);
						applySeriesStyle(data, cp, false, 0, true, 1, 8);
					} else if (subType == 1 || subType == 3) {
						setLabelPositionFlag(data, cp, 3, false);
						applyBorders(data, cp, false, true);
						applySeriesStyle(data, cp, false, 0, true, 0, 2);
					}
				} else if (type == 4) {
					setLabelLayout(data, cp, 1);
					applyBorders(data, cp, true, true);
				} else if (type == 5) {
					if (subType < 3) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setMarkerFlag(data, cp, 0, 1);
						CommonKit.setSubValue(data, cp, 196608, 58, -122, 0);
					} else {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setMarkerFlag(data, cp, 0, 1);
						setMarkerFlag(data, cp, 4, 1);
						setDataLabelOffsets(data, cp, 20, 15, false, 15);
					}
				} else if (type == 6) {
					setLabelPositionFlag(data, cp, 3, true);
					applyBorders(data, cp, false, true);
					applySeriesStyle(data, cp, false, 0, true, 3, 8);
					CommonKit.setSubValue(data, cp, 196608, 58, -130, 50);
				} else if (type == 7) {
					setLabelLayout(data, cp, 3);
					applyBorders(data, cp, false, true);
				} else if (type == 8) {
					if (subType == 0) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, true, true);
					} else if (subType == 1) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, true, true);
					}
				} else if (type == 9) {
					setLabelLayout(data, cp, 1);
					applyBorders(data, cp, false, true);

					if (subType > 1) {
						applyTitleFlags(data, cp, true, false);
					}
				}
				break;
			}
			// Style 9 has no type 7 branch and no branch for type 0 subtypes 4 and 5 or special
			// subtypes 1 and 2; for those groups getPreviewCount offers only 8 positions, so
			// previews never reach style 9.
			case 9: {
				if (type == 0 || isSpecialType(type, subType)) {
					if (type == 0 && subType == 0) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, -70);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 355);
					} else if (type == 0 && (subType == 1 || subType == 2)) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -116, 100);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 50);
					} else if ((type == 0 && (subType == 3 || subType == 6)) || (isSpecialType(type, subType) && (subType == 0 || subType == 6))) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
					}
				} else if (type == 1 || isRangeType(type, subType)) {
					if (subType == 0) {
						setLabelLayout(data, cp, 3);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, -48);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 227);
					} else if (subType == 1 || subType == 2) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, 100);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 50);
					} else if (subType == 3) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
					}
				} else if (type == 2) {
					if (subType < 6) {
						setLabelLayout(data, cp, 3);
						applyBorders(data, cp, true, true);
					}
				} else if (type == 3) {
					if (subType == 0 || subType == 4) {
						setLabelPositionFlag(data, cp, 1, false);
						applyBorders(data, cp, false, true);
						applySeriesStyle(data, cp, false, 0, true, 0, 2);
					} else if (subType == 2 || subType == 5) {
						setLabelPositionFlag(data, cp, 1, false);
						applyBorders(data, cp, false, true);
						applySeriesStyle(data, cp, false, 0, true, 0, 2);
					} else if (subType == 1 || subType == 3) {
						setLabelPositionFlag(data, cp, 1, true);
						applyBorders(data, cp, false, true);
						applySeriesStyle(data, cp, false, 0, true, 1, 8);
						CommonKit.setSubValue(data, cp, 196608, 58, -381, 50);
					}
				} else if (type == 4) {
					setLabelLayout(data, cp, 1);
					applyBorders(data, cp, true, true);
				} else if (type == 5) {
					if (subType < 3) {
						setLabelLayout(data, cp, 1);
						applySeriesStyle(data, cp, false, 0, false, 0, 4);
						applyBorders(data, cp, false, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -122, 0);
					} else {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setMarkerFlag(data, cp, 0, 1);
						setMarkerFlag(data, cp, 4, 1);
						setDataLabelOffsets(data, cp, 20, 15, false, 15);
					}
				} else if (type == 6) {
					setLabelPositionFlag(data, cp, 1, true);
					applyBorders(data, cp, false, true);
					applySeriesStyle(data, cp, false, 0, true, 3, 8);
					CommonKit.setSubValue(data, cp, 196608, 58, -130, 70);
				} else if (type == 8) {
					if (subType == 0) {
						setLabelLayout(data, cp, 3);
						applyBorders(data, cp, true, true);
					} else {
						applyBorders(data, cp, true, true);
						applySeriesStyle(data, cp, false, 0, true, 3, 4);
					}
				} else if (type == 9) {
					// Type 9 in style 9 sets only the label layout; no border bits and no
					// applyTitleFlags.
					setLabelLayout(data, cp, 1);
				}
				break;
			}
			// Style 10 is the only style where type 9 subtypes above 1 also get the vertical title
			// flag, and it uses mask 10 for type 3 and type 6.
			case 10: {
				if (type == 0 || isSpecialType(type, subType)) {
					if (type == 0 && subType == 0) {
						setLabelLayout(data, cp, 3);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, -35);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 164);
					} else if (type == 0 && (subType == 1 || subType == 2)) {
						setLabelLayout(data, cp, 3);
						applyBorderFlags(data, cp, false, true, false, false, true, false);
					} else if ((type == 0 && (subType == 3 || subType == 6)) || (isSpecialType(type, subType) && (subType == 0 || subType == 6))) {
						setLabelLayout(data, cp, 1);
						applyBorderFlags(data, cp, false, true, false, false, true, false);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
					}
				} else if (type == 1 || isRangeType(type, subType)) {
					if (subType == 0) {
						setLabelLayout(data, cp, 3);
						applyBorderFlags(data, cp, false, true, false, false, true, false);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, 0);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 269);
					} else if (subType == 1 || subType == 2) {
						setLabelLayout(data, cp, 3);
						applyBorderFlags(data, cp, false, true, false, false, true, false);
					} else if (subType == 3) {
						setLabelLayout(data, cp, 1);
						applyBorderFlags(data, cp, false, true, false, false, true, false);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
					}
				} else if (type == 2) {
					if (subType < 6) {
						setLabelLayout(data, cp, 3);
						applyBorders(data, cp, true, true);
					}
				} else if (type == 3) {
					if (subType == 0 || subType == 4) {
						// Passing false clears bit 3 of -197 without storing a label value, for
						// subtypes 0, 2, 4 and 5; subtypes 1 and 3 set bit 3 instead.
						setLabelPositionFlag(data, cp, 1, false);
						applyBorders(data, cp, false, true);
						applySeriesStyle(data, cp, false, 0, true, 1, 10);
					} else if (subType == 2 || subType == 5) {
						setLabelPositionFlag(data, cp, 1, false);
						applyBorders(data, cp, false, true);
						applySeriesStyle(data, cp, false, 0, true, 1, 10);
					} else if (subType == 1 || subType == 3) {
						setLabelPositionFlag(data, cp, 1, true);
						applyBorders(data, cp, false, true);
					}
				} else if (type == 4) {
					setLabelLayout(data, cp, 1);
					applyBorders(data, cp, true, true);
				} else if (type == 5) {
					if (subType < 3) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setMarkerFlag(data, cp, 0, 1);
						CommonKit.setSubValue(data, cp, 196608, 58, -122, 0);
					} else {
						// For type 5 subtypes 3 and above, bit 5 is cleared before the series step
						// rather than after it, and no label layout or border bits are set.
						CommonKit.setAttribute(data, cp, 196608, -197, CommonKit.setBit(CommonKit.read(data, cp, 196608, -197), false, 5));
						applySeriesStyle(data, cp, false, 0, false, 0, 4);
					}
				} else if (type == 6) {
					setLabelPositionFlag(data, cp, 1, false);
					applyBorders(data, cp, false, true);
					applySeriesStyle(data, cp, false, 0, true, 3, 10);
					CommonKit.setSubValue(data, cp, 196608, 58, -130, 50);
				} else if (type == 8) {
					if (subType == 0) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, true, true);
					}
				} else if (type == 9) {
					setLabelLayout(data, cp, 3);
					applyBorderFlags(data, cp, false, true, false, false, true, false);

					if (subType > 1) {
						applyTitleFlags(data, cp, true, true);
					}
				}
				break;
			}
			// Style 11 runs its type 8 branch for any subtype, with no subtype test.
			case 11: {
				if (type == 0 || isSpecialType(type, subType)) {
					if (type == 0 && subType == 0) {
						setLabelLayout(data, cp, 3);
						applyBorderFlags(data, cp, false, true, false, false, true, false);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, 0);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 199);
					} else if (type == 0 && (subType == 1 || subType == 2)) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
					} else if ((type == 0 && (subType == 3 || subType == 6)) || (isSpecialType(type, subType) && (subType == 0 || subType == 6))) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
					}
				} else if (type == 1 || isRangeType(type, subType)) {
					if (subType == 0) {
						setLabelLayout(data, cp, 3);
						applyBorders(data, cp, true, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, -50);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 182);
					} else if (subType == 1 || subType == 2) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
					} else if (subType == 3) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						setDataLabelOffsets(data, cp, 20, 15, true, 0);
					}
				} else if (type == 2) {
					if (subType < 6) {
						setLabelLayout(data, cp, 3);
						applyBorders(data, cp, true, false);
					}
				} else if (type == 3) {
					if (subType == 0 || subType == 4) {
						setLabelPositionFlag(data, cp, 1, true);
						applyBorders(data, cp, false, true);
						applySeriesStyle(data, cp, false, 0, true, 1, 8);
					} else if (subType == 2 || subType == 5) {
						setLabelPositionFlag(data, cp, 1, true);
						applyBorders(data, cp, false, true);
						applySeriesStyle(data, cp, false, 0, true, 1, 8);
					}
				} else if (type == 4) {
					setLabelLayout(data, cp, 1);
					applyBorders(data, cp, true, true);
				} else if (type == 5) {
					// Only type 5 subtypes below 3 are handled in style 11, and they get no label
					// layout or border bits.
					if (subType < 3) {
						applySeriesStyle(data, cp, false, 0, false, 0, 4);
						CommonKit.setAttribute(data, cp, 196608, -197, CommonKit.setBit(CommonKit.read(data, cp, 196608, -197), false, 5));
						CommonKit.setSubValue(data, cp, 196608, 58, -122, 1);
					}
				} else if (type == 8) {
					applyBorders(data, cp, true, true);
					applySeriesStyle(data, cp, false, 0, true, 3, 4);
				} else if (type == 9) {
					setLabelLayout(data, cp, 1);
					applyBorders(data, cp, false, true);

					if (subType > 1) {
						applyTitleFlags(data, cp, true, false);
					}
				}
				break;
			}
			// From style 12 on, the first group tests subtypes alone inside its branches, and the
			// second group tests only type 1, so range types 10 to 12 get no extra steps.
			case 12: {
				if (type == 0 || isSpecialType(type, subType)) {
					if (type == 0 && subType == 0) {
						setLabelLayout(data, cp, 3);
						applyBorders(data, cp, true, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, -40);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 315);
					} else if (subType == 3) {
						applyBorders(data, cp, true, false);
						setDataLabelOffsets(data, cp, 20, 15, false, 15);
					} else if (subType == 6) {
						applyBorders(data, cp, true, false);
						setDataLabelOffsets(data, cp, 20, 15, false, 15);
						CommonKit.setSubValue(data, cp, 196608, 58, -117, 0);
					}
				} else if (type == 1) {
					if (subType == 0) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, -20);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 115);
					}
				} else if (type == 2) {
					if (subType < 6) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
					}
				} else if (type == 3) {
					if (subType == 0 || subType == 4) {
						setLabelPositionFlag(data, cp, 1, true);
						applyBorders(data, cp, false, true);
					} else if (subType == 2 || subType == 5) {
						setLabelPositionFlag(data, cp, 1, true);
						applyBorders(data, cp, false, true);
					}
				} else if (type == 4) {
					applyBorders(data, cp, true, true);
				}
				break;
			}
			// Styles 13 to 16 serve only types 0, 1 and 2, and only a few subtypes of each; every
			// other combination gets just the common writes.
			case 13: {
				if (type == 0) {
					if (subType == 0) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, 25);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 80);
					}
				} else if (type == 1) {
					if (subType == 0) {
						applyBorders(data, cp, false, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, -20);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 269);
					}
				} else if (type == 2) {
					if (subType < 6) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
					}
				}
				break;
			}
			case 14: {
				if (type == 0) {
					if (subType == 0) {
						setLabelLayout(data, cp, 1);
						applyBorders(data, cp, false, true);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, -24);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 100);
					}
				} else if (type == 2) {
					if (subType < 6) {
						// Type 2 in style 14 sets only item 58's -122 sub-value, with no label or
						// border step.
						CommonKit.setSubValue(data, cp, 196608, 58, -122, 1);
					}
				}
				break;
			}
			case 15: {
				if (type == 0) {
					if (subType == 0) {
						applyBorders(data, cp, true, false);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, -20);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 269);
					}
				} else if (type == 2) {
					if (subType < 6) {
						applySeriesStyle(data, cp, false, 0, true, 3, 4);
						CommonKit.setAttribute(data, cp, 196608, -197, CommonKit.setBit(CommonKit.read(data, cp, 196608, -197), false, 5));
						CommonKit.setSubValue(data, cp, 196608, 58, -122, 1);
					}
				}
				break;
			}
			// Style 16 is handled only for type 0 subtype 0, which getPreviewCount offers only to
			// single-series charts (16 positions instead of 14).
			case 16: {
				if (type == 0) {
					if (subType == 0) {
						applyBorders(data, cp, false, false);
						applySeriesStyle(data, cp, false, 0, true, 1, 4);
						// The flag word is read after the series step and written back after the
						// two sub-values, with only bit 5 cleared.
						int flags = CommonKit.setBit(CommonKit.read(data, cp, 196608, -197), false, 5);
						CommonKit.setSubValue(data, cp, 196608, 58, -132, 0);
						CommonKit.setSubValue(data, cp, 196608, 58, -133, 41);
						CommonKit.setAttribute(data, cp, 196608, -197, flags);
						break;
					}
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Stores value in attribute 16220 of group 458752 only when bit 3 of the chart's -197 word is
	 * set, and pairs it with 16225: 0 for values 1 and 3, 1 for anything else. Every call in this
	 * class passes 1 or 3, so 16225 is written as 0 whenever this writes. With bit 3 clear nothing
	 * changes, so the outcome depends on stored flags or an earlier setLabelPositionFlag call.
	 */
	private static void setLabelLayout(DoorData data, int cp, int value)
	{
		if (CommonKit.isBitSet(CommonKit.read(data, cp, 196608, -197), 3)) {
			CommonKit.setAttribute(data, cp, 458752, 16220, value);

			if (value == 1 || value == 3) {
				CommonKit.setAttribute(data, cp, 458752, 16225, 0);
			} else {
				CommonKit.setAttribute(data, cp, 458752, 16225, 1);
			}
		}
	}

	/**
	 * Maps axes to the first flag and walls to the second flag of applyBorderFlags; the third
	 * axis, floor, side and back flags stay false. Example: applyBorders(data, cp, false, true)
	 * only sets bit 1 of item 1's -190 word.
	 */
	private static void applyBorders(DoorData data, int cp, boolean axes, boolean walls)
	{
		applyBorderFlags(data, cp, axes, walls, false, false, false, false);
	}

	/**
	 * Each true flag reads one item's -190 word in group 131072, sets one bit and writes it back.
	 * yAxis, xAxis and zAxis set bit 1 on items 0, 1 and 4; floor, side and back set bit 6 on the
	 * same three items. A false flag leaves the bit as stored. Nothing here clears bits, so styles
	 * applied one after another accumulate. Each write rereads the word, so setting both bit 1 and
	 * bit 6 on one item keeps both.
	 */
	private static void applyBorderFlags(DoorData data, int cp, boolean yAxis, boolean xAxis, boolean zAxis, boolean floor, boolean side, boolean back)
	{
		if (yAxis == true) {
			CommonKit.setSubValue(data, cp, 131072, 0, -190, CommonKit.setBit(CommonKit.read(data, cp, 131072, 0, -190), true, 1));
		}
		if (xAxis == true) {
			CommonKit.setSubValue(data, cp, 131072, 1, -190, CommonKit.setBit(CommonKit.read(data, cp, 131072, 1, -190), true, 1));
		}
		if (zAxis == true) {
			CommonKit.setSubValue(data, cp, 131072, 4, -190, CommonKit.setBit(CommonKit.read(data, cp, 131072, 4, -190), true, 1));
		}
		if (floor == true) {
			CommonKit.setSubValue(data, cp, 131072, 0, -190, CommonKit.setBit(CommonKit.read(data, cp, 131072, 0, -190), true, 6));
		}
		if (side == true) {
			CommonKit.setSubValue(data, cp, 131072, 1, -190, CommonKit.setBit(CommonKit.read(data, cp, 131072, 1, -190), true, 6));
		}
		if (back == true) {
			CommonKit.setSubValue(data, cp, 131072, 4, -190, CommonKit.setBit(CommonKit.read(data, cp, 131072, 4, -190), true, 6));
		}
	}

	/**
	 * Called only for chart type 9 with a subtype above 1; horizontal is true at every call and
	 * vertical only in style 10.
	 */
	private static void applyTitleFlags(DoorData data, int cp, boolean horizontal, boolean vertical)
	{
		if (horizontal == true) {
			CommonKit.setSubValue(data, cp, 131072, 3, -190, CommonKit.setBit(CommonKit.read(data, cp, 131072, 1, -190), true, 1));
		}
		if (vertical == true) {
			CommonKit.setSubValue(data, cp, 131072, 3, -190, CommonKit.setBit(CommonKit.read(data, cp, 131072, 1, -190), true, 6));
		}
	}

	/**
	 * Sets or clears bit 3 of -197 from multiline, using one read of the flag word made before
	 * either branch. When multiline is true it also stores value in 16220 and the 0-or-1 companion
	 * 16225 as setLabelLayout does, with no bit 3 test because the bit has just been set. When
	 * false, only bit 3 is cleared, so a later setLabelLayout on the same chart would write
	 * nothing.
	 */
	private static void setLabelPositionFlag(DoorData data, int cp, int value, boolean multiline)
	{
		int flags = CommonKit.read(data, cp, 196608, -197);

		if (multiline == true) {
			CommonKit.setAttribute(data, cp, 196608, -197, CommonKit.setBit(flags, true, 3));
			CommonKit.setAttribute(data, cp, 458752, 16220, value);

			if (value == 1 || value == 3) {
				CommonKit.setAttribute(data, cp, 458752, 16225, 0);
			} else {
				CommonKit.setAttribute(data, cp, 458752, 16225, 1);
			}
		} else {
			CommonKit.setAttribute(data, cp, 196608, -197, CommonKit.setBit(flags, false, 3));
		}
	}

	/**
	 * Stores seriesValue on the chart and runs three typed actions on each series id and each
	 * style id, then ORs mask into the chart's 31/-134 sub-value. A null id array skips its loop.
	 * perSeries also stores seriesValue on each series. rotate stores angle and 0 in two
	 * sub-attributes of each series' attribute 26 and may copy that attribute to the chart.
	 */
	private static void applySeriesStyle(DoorData data, int cp, boolean rotate, int angle, boolean perSeries, int seriesValue, int mask)
	{
		// Written before the ids are fetched and before the per-series loop, so the chart-level
		// value is set even when there are no series.
		CommonKit.setAttribute(data, cp, 196608, 16577, seriesValue);
		int[] series = ChartUtil.getItemIds(data, cp);
		int[] points = ChartUtil.getStyleIds(data, cp);

		if (series != null) {
			int length = series.length;
			for (int n = 0; n < length; n++) {
				ChartUtil.applyTypedAction(data, cp, 655360, series[n], -1, 16577, false);
				ChartUtil.applyTypedAction(data, cp, 655360, series[n], -1, 16447, false);
				ChartUtil.applyTypedAction(data, cp, 655360, series[n], -1, 16448, false);

				if (rotate == true) {
					CommonKit.setSubAttr(data, cp, 655360, series[n], 26, -255, angle);
					CommonKit.setSubAttr(data, cp, 655360, series[n], 26, -256, 0);
					int itemValue = CommonKit.read(data, cp, 655360, series[n], 26);

					// copy the first series value to the chart when the chart has none
					if (CommonKit.read(data, cp, 196608, 26) == -1) {
						// A series whose own value is -1 leaves the chart at -1, so the next
						// series gets the chance; once a value other than -1 is copied, later
						// series leave it alone.
						CommonKit.setAttribute(data, cp, 196608, 26, itemValue);
					}
				}
				// Without perSeries, each series' 16577 value is only what the typed action above
				// left it as.
				if (perSeries == true) {
					CommonKit.setSubValue(data, cp, 655360, series[n], 16577, seriesValue);
				}
			}
		}
		if (points != null) {
			int length = points.length;
			for (int n = 0; n < length; n++) {
				ChartUtil.applyTypedAction(data, cp, 327680, points[n], -1, 16577, false);
				ChartUtil.applyTypedAction(data, cp, 327680, points[n], -1, 16447, false);
				ChartUtil.applyTypedAction(data, cp, 327680, points[n], -1, 16448, false);
			}
		}
		// The OR only adds bits. Example: a stored 1 with mask 4 becomes 5, and a later call with
		// mask 8 gives 13. The masks used in this class are 2, 4, 8 and 10.
		CommonKit.setSubValue(data, cp, 196608, 31, -134, CommonKit.read(data, cp, 196608, 31, -134) | mask);
	}

	/**
	 * Writes the horizontal offset, vertical offset and rotation as three sub-values of item 58,
	 * then updates item 58's -103 flag word. A read of Integer.MAX_VALUE is replaced by 1 before
	 * the bit change. Bit 1 is then set when showPositive is true and cleared otherwise, and the
	 * other bits stay as read.
	 */
	private static void setDataLabelOffsets(DoorData data, int cp, int hOffset, int vOffset, boolean showPositive, int rotation)
	{
		CommonKit.setSubValue(data, cp, 196608, 58, -380, hOffset);
		CommonKit.setSubValue(data, cp, 196608, 58, -381, vOffset);
		CommonKit.setSubValue(data, cp, 196608, 58, -69, rotation);
		int flags = CommonKit.getItemAttr(data, cp, 196608, 58, -103, false);

		if (flags == Integer.MAX_VALUE) {
			flags = 1;
		}
		flags = CommonKit.setBit(flags, showPositive, 1);
		CommonKit.setSubValue(data, cp, 196608, 58, -103, flags);
	}

	/**
	 * A marker from 0 to 3 selects exactly one of bits 4 to 7 in the -189 word of the item
	 * numbered series: the chosen bit is set and the other three are cleared in one write.
	 * Example: marker 1 sets bit 5 and clears 4, 6 and 7. A marker outside 0 to 3 writes nothing.
	 * Every call in this class passes marker 1 with item 0 or 4.
	 */
	private static void setMarkerFlag(DoorData data, int cp, int series, int marker)
	{
		if (marker >= 0 && marker <= 3) {
			CommonKit.setSubValue(data, cp, 131072, series, -189, CommonKit.setBit(CommonKit.setBit(CommonKit.setBit(CommonKit.setBit(CommonKit.read(data, cp, 131072, series, -189), marker == 0, 4), marker == 1, 5), marker == 2, 6), marker == 3, 7));
		}
	}

	// Converts a zero-based style position to the one-based style number.
	public static int incrementLevel(int charttype, int subtype, int position)
	{
		// Example: preview index 4 becomes style 5, which toStyleCode and the switch in
		// applyStyleDetail then look up.
		return position + 1;
	}

	/**
	 * Looks up the stored code for a one-based position in the table chosen by chart type and
	 * subtype, grouped as in applyStyleDetail and fromStyleCode. A position or group without an
	 * entry returns 201, which is also the code for type 0 subtype 0 position 1, so a miss looks
	 * like that style. Example: type 3 subtype 5, position 1 gives 333; type 10 subtype 4 is a
	 * range type and uses type 1's subtype 4 table, so position 3 gives 310.
	 */
	public static int toStyleCode(int charttype, int subtype, int position) 
	{
		if ((charttype == 0) || isSpecialType(charttype, subtype)) {
			// Positions 13 to 16 are not in code order (215, 340, 214, 360), and fromStyleCode
			// mirrors this, so a new entry must be added to both methods at the same position.
			if (charttype == 0 && subtype == 0) {
				switch (position) {
					case 1: return 201;
					case 2: return 202;
					case 3: return 203;
					case 4: return 205;
					case 5: return 206;
					case 6: return 207;
					case 7: return 208;
					case 8: return 209;
					case 9: return 210;
					case 10: return 211;
					case 11: return 212;
					case 12: return 213;
					case 13: return 215;
					case 14: return 340;
					case 15: return 214;
					case 16: return 360;
				}
			} else if (charttype == 0 && (subtype == 1 || subtype == 2)) {
				switch (position) {
					case 1: return 297;
					case 2: return 298;
					case 3: return 299;
					case 4: return 300;
					case 5: return 301;
					case 6: return 302;
					case 7: return 303;
					case 8: return 304;
					case 9: return 305;
					case 10: return 306;
					case 11: return 348;
				}
			} else if ((charttype == 0 && (subtype == 3 || subtype == 6)) || (isSpecialType(charttype, subtype) && (subtype == 0 || subtype == 6))) {
				switch (position) {
					case 1: return 286;
					case 2: return 287;
					case 3: return 288;
					case 4: return 289;
					case 5: return 290;
					case 6: return 291;
					case 7: return 292;
					case 8: return 293;
					case 9: return 294;
					case 10: return 296;
					case 11: return 347;
					case 12: return 295;
				}
			} else if ((charttype == 0 && (subtype == 4 || subtype == 5)) || (isSpecialType(charttype, subtype) && (subtype == 1 || subtype == 2))) {
				switch (position) {
					case 1: return 286;
					case 2: return 299;
					case 3: return 310;
					case 4: return 289;
					case 5: return 290;
					case 6: return 294;
					case 7: return 296;
					case 8: return 347;
				}
			}
		} else if ((charttype == 1) || isRangeType(charttype, subtype)) {
			if (subtype == 0) {
				switch (position) {
					case 1: return 216;
					case 2: return 217;
					case 3: return 218;
					case 4: return 219;
					case 5: return 220;
					case 6: return 221;
					case 7: return 222;
					case 8: return 223;
					case 9: return 224;
					case 10: return 225;
					case 11: return 339;
					case 12: return 341;
					case 13: return 226;
				}
			} else if (subtype == 1 || subtype == 2) {
				switch (position) {
					case 1: return 297;
					case 2: return 298;
					case 3: return 299;
					case 4: return 300;
					case 5: return 301;
					case 6: return 302;
					case 7: return 303;
					case 8: return 304;
					case 9: return 305;
					case 10: return 306;
					case 11: return 348;
				}
			} else if (subtype == 3) {
				switch (position) {
					case 1: return 286;
					case 2: return 287;
					case 3: return 288;
					case 4: return 289;
					case 5: return 290;
					case 6: return 291;
					case 7: return 292;
					case 8: return 293;
					case 9: return 294;
					case 10: return 296;
					case 11: return 347;
					case 12: return 295;
				}
			} else if (subtype == 4 || subtype == 5) {
				switch (position) {
					case 1: return 286;
					case 2: return 299;
					case 3: return 310;
					case 4: return 289;
					case 5: return 290;
					case 6: return 294;
					case 7: return 296;
					case 8: return 347;
				}
			}
		} else if (charttype == 2) {
			// The codes skip 229 and 238 in sequence and place them at positions 14 and 15, the
			// two positions getPreviewCount offers only to single-series charts (15 instead of
			// 13).
			if (subtype < 6) {
				switch (position) {
					case 1: return 227;
					case 2: return 228;
					case 3: return 230;
					case 4: return 231;
					case 5: return 232;
					case 6: return 233;
					case 7: return 234;
					case 8: return 235;
					case 9: return 236;
					case 10: return 237;
					case 11: return 239;
					case 12: return 332;
					case 13: return 342;
					case 14: return 229;
					case 15: return 238;
				}
			} else if (subtype == 6) {
				switch (position) {
					case 1: return 307;
					case 2: return 311;
					case 3: return 308;
					case 4: return 309;
				}
			}
		} else if (charttype == 3) {
			// Subtypes 2 and 5 keep codes 252 and 258 to 261 and 344 at the same positions as
			// subtypes 0 and 4 and replace the rest.
			if (subtype == 0 || subtype == 4) {
				switch (position) {
					case 1: return 251;
					case 2: return 252;
					case 3: return 253;
					case 4: return 254;
					case 5: return 255;
					case 6: return 256;
					case 7: return 257;
					case 8: return 258;
					case 9: return 259;
					case 10: return 260;
					case 11: return 261;
					case 12: return 344;
				}
			} else if (subtype == 2 || subtype == 5) {
				switch (position) {
					case 1: return 333;
					case 2: return 252;
					case 3: return 334;
					case 4: return 335;
					case 5: return 336;
					case 6: return 337;
					case 7: return 338;
					case 8: return 258;
					case 9: return 259;
					case 10: return 260;
					case 11: return 261;
					case 12: return 344;
				}
			} else if (subtype == 1 || subtype == 3) {
				switch (position) {
					case 1: return 262;
					case 2: return 263;
					case 3: return 264;
					case 4: return 265;
					case 5: return 266;
					case 6: return 267;
					case 7: return 268;
					case 8: return 259;
					case 9: return 261;
					case 10: return 345;
				}
			}
		} else if (charttype == 4) {
			switch (position) {
				case 1: return 240;
				case 2: return 241;
				case 3: return 242;
				case 4: return 243;
				case 5: return 244;
				case 6: return 245;
				case 7: return 246;
				case 8: return 248;
				case 9: return 249;
				case 10: return 250;
				case 11: return 343;
				case 12: return 247;
			}
		} else if (charttype == 5) {
			// A type 5 subtype outside 0 to 5 matches neither table and falls back to 201.
			if (subtype >= 0 && subtype < 3) {
				switch (position) {
					case 1: return 276;
					case 2: return 277;
					case 3: return 278;
					case 4: return 279;
					case 5: return 280;
					case 6: return 281;
					case 7: return 282;
					case 8: return 283;
					case 9: return 284;
					case 10: return 346;
					case 11: return 285;
				}
			} else if (subtype >= 3 && subtype < 6) {
				switch (position) {
					case 1: return 276;
					case 2: return 312;
					case 3: return 313;
					case 4: return 314;
					case 5: return 280;
					case 6: return 281;
					case 7: return 282;
					case 8: return 315;
					case 9: return 350;
					case 10: return 316;
				}
			}
		} else if (charttype == 6) {
			// Type 6 reuses type 3's codes 251 to 258 at the same positions, but gives 261 at
			// position 9 and 260 at position 10.
			switch (position) {
				case 1: return 251;
				case 2: return 252;
				case 3: return 253;
				case 4: return 254;
				case 5: return 255;
				case 6: return 256;
				case 7: return 257;
				case 8: return 258;
				case 9: return 261;
				case 10: return 260;
			}
		} else if (charttype == 7) {
			// Positions 3 and 6 reuse type 0 subtype 0's codes 206 and 207.
			switch (position) {
				case 1: return 317;
				case 2: return 318;
				case 3: return 206;
				case 4: return 319;
				case 5: return 320;
				case 6: return 207;
				case 7: return 321;
				case 8: return 351;
			}
		} else if (charttype == 8) {
			// Subtype 1 drops code 271 and moves each later entry up one position.
			if (subtype == 0) {
				switch (position) {
					case 1: return 269;
					case 2: return 270;
					case 3: return 271;
					case 4: return 272;
					case 5: return 246;
					case 6: return 242;
					case 7: return 273;
					case 8: return 248;
					case 9: return 274;
					case 10: return 343;
					case 11: return 275;
				}
			} else if (subtype == 1) {
				switch (position) {
					case 1: return 269;
					case 2: return 270;
					case 3: return 272;
					case 4: return 246;
					case 5: return 242;
					case 6: return 273;
					case 7: return 248;
					case 8: return 343;
					case 9: return 275;
				}
			}
		} else if (charttype == 9) {
			switch (position) {
				case 1: return 322;
				case 2: return 323;
				case 3: return 324;
				case 4: return 325;
				case 5: return 326;
				case 6: return 327;
				case 7: return 328;
				case 8: return 329;
				case 9: return 330;
				case 10: return 331;
				case 11: return 352;
			}
		} else if (charttype == 13) {
			// For type 13 only position 1 depends on subtype: 276 for subtypes 0 and 1, 201 for
			// others.
			switch (position) {
				case 1: {
					if (subtype == 0 || subtype == 1) {
						return 276;
					} else {
						return 201;
					}
				}
				case 2: return 206;
				case 3: return 207;
				case 4: return 209;
			}
		}
		
		return 201;
	}

	/**
	 * Reverses toStyleCode for the same type and subtype grouping: it returns the one-based
	 * position whose entry holds code, or 0 when that group has no such code. Example: type 4 with
	 * code 247 gives 12, matching toStyleCode's position 12; type 0 subtype 0 with code 214 gives
	 * 15. styleIndex subtracts one from the result.
	 */
	private static int fromStyleCode(int charttype, int subtype, int code) 
	{
		if ((charttype == 0) || isSpecialType(charttype, subtype)) {
			if (charttype == 0 && subtype == 0) {
				switch (code) {
					case 201: return 1;
					case 202: return 2;
					case 203: return 3;
					case 205: return 4;
					case 206: return 5;
					case 207: return 6;
					case 208: return 7;
					case 209: return 8;
					case 210: return 9;
					case 211: return 10;
					case 212: return 11;
					case 213: return 12;
					// Cases are keyed by code, so their order does not matter; 214 gives 15 and
					// 215 gives 13, mirroring toStyleCode.
					case 214: return 15;
					case 215: return 13;
					case 340: return 14;
					case 360: return 16;
				}
			} else if (charttype == 0 && (subtype == 1 || subtype == 2)) {
				switch (code) {
					case 297: return 1;
					case 298: return 2;
					case 299: return 3;
					case 300: return 4;
					case 301: return 5;
					case 302: return 6;
					case 303: return 7;
					case 304: return 8;
					case 305: return 9;
					case 306: return 10;
					case 348: return 11;
				}
			} else if ((charttype == 0 && (subtype == 3 || subtype == 6)) || (isSpecialType(charttype, subtype) && (subtype == 0 || subtype == 6))) {
				switch (code) {
					case 286: return 1;
					case 287: return 2;
					case 288: return 3;
					case 289: return 4;
					case 290: return 5;
					case 291: return 6;
					case 292: return 7;
					case 293: return 8;
					case 294: return 9;
					case 296: return 10;
					case 347: return 11;
					case 295: return 12;
				}
			} else if ((charttype == 0 && (subtype == 4 || subtype == 5)) || (isSpecialType(charttype, subtype) && (subtype == 1 || subtype == 2))) {
				switch (code) {
					case 286: return 1;
					case 299: return 2;
					case 310: return 3;
					case 289: return 4;
					case 290: return 5;
					case 294: return 6;
					case 296: return 7;
					case 347: return 8;
				}
			}
		} else if ((charttype == 1) || isRangeType(charttype, subtype)) {
			if (subtype == 0) {
				switch (code) {
					case 216: return 1;
					case 217: return 2;
					case 218: return 3;
					case 219: return 4;
					case 220: return 5;
					case 221: return 6;
					case 222: return 7;
					case 223: return 8;
					case 224: return 9;
					case 225: return 10;
					case 339: return 11;
					case 341: return 12;
					case 226: return 13;
				}
			} else if (subtype == 1 || subtype == 2) {
				switch (code) {
					case 297: return 1;
					case 298: return 2;
					case 299: return 3;
					case 300: return 4;
					case 301: return 5;
					case 302: return 6;
					case 303: return 7;
					case 304: return 8;
					case 305: return 9;
					case 306: return 10;
					case 348: return 11;
				}
			} else if (subtype == 3) {
				switch (code) {
					case 286: return 1;
					case 287: return 2;
					case 288: return 3;
					case 289: return 4;
					case 290: return 5;
					case 291: return 6;
					case 292: return 7;
					case 293: return 8;
					case 294: return 9;
					case 296: return 10;
					case 347: return 11;
					case 295: return 12;
				}
			} else if (subtype == 4 || subtype == 5) {
				switch (code) {
					case 286: return 1;
					case 299: return 2;
					case 310: return 3;
					case 289: return 4;
					case 290: return 5;
					case 294: return 6;
					case 296: return 7;
					case 347: return 8;
				}
			}
		} else if (charttype == 2) {
			if (subtype < 6) {
				switch (code) {
					case 227: return 1;
					case 228: return 2;
					case 230: return 3;
					case 231: return 4;
					case 232: return 5;
					case 233: return 6;
					case 234: return 7;
					case 235: return 8;
					case 236: return 9;
					case 237: return 10;
					case 239: return 11;
					case 332: return 12;
					case 342: return 13;
					case 229: return 14;
					case 238: return 15;
				}
			} else if (subtype == 6) {
				switch (code) {
					case 307: return 1;
					case 311: return 2;
					case 308: return 3;
					case 309: return 4;
				}
			}
		} else if (charttype == 3) {
			if (subtype == 0 || subtype == 4) {
				switch (code) {
					case 251: return 1;
					case 252: return 2;
					case 253: return 3;
					case 254: return 4;
					case 255: return 5;
					case 256: return 6;
					case 257: return 7;
					case 258: return 8;
					case 259: return 9;
					case 260: return 10;
					case 261: return 11;
					case 344: return 12;
				}
			} else if (subtype == 2 || subtype == 5) {
				switch (code) {
					case 333: return 1;
					case 252: return 2;
					case 334: return 3;
					case 335: return 4;
					case 336: return 5;
					case 337: return 6;
					case 338: return 7;
					case 258: return 8;
					case 259: return 9;
					case 260: return 10;
					case 261: return 11;
					case 344: return 12;
				}
			} else if (subtype == 1 || subtype == 3) {
				switch (code) {
					case 262: return 1;
					case 263: return 2;
					case 264: return 3;
					case 265: return 4;
					case 266: return 5;
					case 267: return 6;
					case 268: return 7;
					case 259: return 8;
					case 261: return 9;
					case 345: return 10;
				}
			}
		} else if (charttype == 4) {
			switch (code) {
				case 240: return 1;
				case 241: return 2;
				case 242: return 3;
				case 243: return 4;
				case 244: return 5;
				case 245: return 6;
				case 246: return 7;
				case 247: return 12;
				case 248: return 8;
				case 249: return 9;
				case 250: return 10;
				case 343: return 11;
			}
		} else if (charttype == 5) {
			if (subtype >= 0 && subtype < 3) {
				switch (code) {
					case 276: return 1;
					case 277: return 2;
					case 278: return 3;
					case 279: return 4;
					case 280: return 5;
					case 281: return 6;
					case 282: return 7;
					case 283: return 8;
					case 284: return 9;
					case 346: return 10;
					case 285: return 11;
				}
			} else if (subtype >= 3 && subtype < 6) {
				switch (code) {
					case 276: return 1;
					case 312: return 2;
					case 313: return 3;
					case 314: return 4;
					case 280: return 5;
					case 281: return 6;
					case 282: return 7;
					case 315: return 8;
					case 350: return 9;
					case 316: return 10;
				}
			}
		} else if (charttype == 6) {
			switch (code) {
				case 251: return 1;
				case 252: return 2;
				case 253: return 3;
				case 254: return 4;
				case 255: return 5;
				case 256: return 6;
				case 257: return 7;
				case 258: return 8;
				// 260 gives 10 and 261 gives 9, matching toStyleCode's order at those two
				// positions for type 6.
				case 260: return 10;
				case 261: return 9;
			}
		} else if (charttype == 7) {
			switch (code) {
				case 317: return 1;
				case 318: return 2;
				case 206: return 3;
				case 319: return 4;
				case 320: return 5;
				case 207: return 6;
				case 321: return 7;
				case 351: return 8;
			}
		} else if (charttype == 8) {
			if (subtype == 0) {
				switch (code) {
					case 269: return 1;
					case 270: return 2;
					case 271: return 3;
					case 272: return 4;
					case 246: return 5;
					case 242: return 6;
					case 273: return 7;
					case 248: return 8;
					case 274: return 9;
					case 343: return 10;
					case 275: return 11;
				}
			} else if (subtype == 1) {
				switch (code) {
					case 269: return 1;
					case 270: return 2;
					case 272: return 3;
					case 246: return 4;
					case 242: return 5;
					case 273: return 6;
					case 248: return 7;
					case 343: return 8;
					case 275: return 9;
				}
			}
		} else if (charttype == 9) {
			switch (code) {
				case 322: return 1;
				case 323: return 2;
				case 324: return 3;
				case 325: return 4;
				case 326: return 5;
				case 327: return 6;
				case 328: return 7;
				case 329: return 8;
				case 330: return 9;
				case 331: return 10;
				case 352: return 11;
			}
		} else if (charttype == 13) {
			switch (code) {
				case 201: return 1;
				case 206: return 2;
				case 207: return 3;
				case 209: return 4;
			}
		}
		
		// Also reached for any type without a table, so a type outside those listed always gives
		// 0.
		return 0;
	}

	/**
	 * Returns how many style positions the chart's type (origin X) and subtype (origin Y) offer;
	 * buildPreviews makes one preview per position, so this bounds the select values it passes to
	 * applyStyleDetail. For each group toStyleCode has a table for, the count is that table's
	 * size, or that size less the extra positions offered only when isSingleSeries is true.
	 * Unknown types, and subtypes with no case for types 0, 1 and 3, give 0.
	 */
	private static int getPreviewCount(ChartControl cc)
	{
		int x = cc.getOriginX();
		int y = cc.getOriginY();
		boolean plot = cc.isSingleSeries();

		switch (x) {
			case 0: {
				switch (y) {
					case 0:
						// Example: a single-series type 0 subtype 0 chart gets 16 positions, the
						// full table including codes 214 and 360; any other gets 14, so positions
						// 15 and 16 are not previewed.
						return plot == true ? 16 : 14;
					case 1:
					case 2:
						return 11;
					case 3:
					case 6:
						return plot == true ? 12 : 11;
					case 4:
					case 5:
						return 8;
				}
				break;
			}
			case 1: {
				switch (y) {
					case 0:
						return plot == true ? 13 : 12;
					case 1:
					case 2:
						return 11;
					case 3:
						return plot == true ? 12 : 11;
					case 4:
					case 5:
						return 8;
				}
				break;
			}
			case 2: {
				// Subtype 6 has its own four-entry table; every other subtype, including negative
				// ones and those above 6, gets 15 or 13.
				if (y == 6) {
					return 4;
				}
				return plot == true ? 15 : 13;
			}
			case 3: {
				switch (y) {
					case 0:
					case 4:
						return 12;
					case 1:
					case 3:
						return 10;
					case 2:
					case 5:
						return 12;
				}
				break;
			}
			case 4:
				return plot == true ? 12 : 11;
			case 5: {
				if (y < 3) {
					return plot == true ? 11 : 10;
				}
				else {
					return plot == true ? 10 : 9;
				}
			}
			case 6: {
				return plot == true ? 10 : 9;
			}
			case 7: {
				return 8;
			}
			case 8: {
				if (y == 0) {
					return plot == true ? 11 : 10;
				}
				else {
					return plot == true ? 9 : 8;
				}
			}
			case 9: {
				return 11;
			}
			case 10:
			case 11:
			case 12: {
				// For types 10 to 12, subtypes 0 and 6 are special types using the 12-entry table,
				// subtype 3 is a range type using type 1's subtype 3 table, and the remaining
				// subtypes get 8.
				if (y == 0 || y == 6) {
					return plot == true ? 12 : 11;
				} else {
					if (y == 3) {
						return 12;
					}
					return 8;
				}
			}
			case 13: {
				return 4;
			}
			default:
				break;
		}

		return 0;
	}

	/**
	 * True for chart types 10, 11 and 12 whenever the subtype is not 3, 4 or 5, so negative or
	 * large subtypes count as well. With isRangeType it splits types 10 to 12 so each subtype is
	 * in exactly one of the two, and both are false for every other type.
	 */
	private static boolean isSpecialType(int chartType, int subType) 
	{
		if ((chartType == 10 || chartType == 11 || chartType == 12) && (subType != 3 && subType != 4 && subType != 5)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Example: (11, 4) is a range type and is styled through type 1's subtype 4 branches, while
	 * (11, 2) is special and uses the table of type 0 subtypes 4 and 5.
	 */
	private static boolean isRangeType(int chartType, int subType) 
	{
		if ((chartType == 10 || chartType == 11 || chartType == 12) && (subType >= 3 && subType <= 5)) {
			return true;
		}
		
		return false;
	}
}
