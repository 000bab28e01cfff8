package emo.chart.dialog.wizard;

import app.chart.data.ChartUtil;
import app.chart.props.ChartScriptBuilder;
import doc.edit.ShapeFactory;
import app.attr.AdjustAttr;
import app.attr.CountAttr;
import app.attr.SeriesRefAttr;
import app.props.CellAddress;
import emo.chart.control.ChartControl;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

// This part covers the chart type and data handling of the chart edit task:
// applying a chart type, building and reloading series data, and the state
// getters and setters. Members used here but declared in other parts:
//   private void loadArrays()
//   private void loadFlags()
//   private void loadCategoryLabels()
//   private void applyDefaults()
//   private int countVisible()
//   public boolean hasPendingChanges()
//   protected void loadChartData()
//   public void clearBorderStyle(int flags)
//   public void resetBorderFlags(int flags)
//   public void applyBorderDefaults(int flags)
public class ChartEditTask implements ShapeFactory {
   private final static int CHART_TYPE_LEGEND = 6;
   private final static int CHART_TYPE_PIE = 9;
   private final static int CHART_TYPE_SCATTER = 4;

   private final static int CHART_TYPE = 16209;

   private final static int COLUMN_IDS = 16203;
   private final static int ROW_IDS = 16208;

   private final static int CHART_MODE8 = 8;

   private final static int DATA_RANGE_ID = 16237;

   private final static int ANGLE = 29;

   private final static int CHART_MODE4 = 4;

   private static final int CHART_TYPE_SURFACE = 13;

   private final static int OLD_ANGLE2 = 2;

   private final static int ITEM_ID = 16426;

   private final static int ITEM_ID2 = 16427;
   private final static int ITEM_ID3 = 16424;
   private final static int ITEM_ID4 = 16425;
    protected int mode;
    private int chartSubtype;
	protected SheetModel2 sheetView;
	protected int activeIndex = -1;
	protected SheetModel2 currentObject;
	protected DoorData document;
    public DoorData chartDocument;
	protected int baseIndex = -1;
	public int objectIndex = -1;
	private String customTitle;
    protected int dataType;
	protected ChartControl chartControl2;

	/**
	 * 上一次设置的图表类型
	 */
	protected int rowIndex;
	protected int subType;
    private int altType;
    private int altSub = -1;

	protected boolean autoFormat = true;

	private String subtitle = "";
	private String xAxisTitle = "";
	private String yAxisTitle = "";
	private String zAxisTitle = "";
	private String legendText = "";

	private Object[] items;
	private Object[] cachedFormats;

	private String[] labels;

	private int rowCount;
	private int cachedIndex2;

	protected String formulaText = "";

	protected boolean hasFormula;

	private boolean inUpdate;
	private boolean showGrid = true;
	private boolean autoScaleY = true;
	private boolean dirty;
	private boolean italic;
	private boolean dataTableVisible;
	private boolean firstPass = true;
	private boolean autoScale = true;
	private boolean allowClear = true;
	private boolean roundedCorners = true;
	private boolean changed;
	private boolean bottomBorderOn;
	private boolean invertedColors;
	private boolean busy;
	private boolean borderInner;
	private boolean borderOuter;
	private boolean locked;
    private boolean blank;
	private boolean rightBorderDash;
	private boolean bottomRightDash;
	private boolean active = true;
	private boolean allowAutoFit;
	private int alignment = 4;
	private boolean busy2;
	private boolean autoFit = true;

	private DoorObject cellDoor;
	private DoorObject categoryBinding;
	private DoorObject backupDoc;


	private int combinedFlags;
	private int columnCount;
	private int dirtyFlags;
	private String currentFormula;
	private int baseFlags;
	private int[] attachIds;
	private int[] categoryIndexes;
	private int[] attachAttributes;
	private boolean appliedFlag;
	private float minValue = -1f;
	private float anchorX = -1f;
	private float anchorY = -1f;
	protected int chartMode = 0;
	protected int selectedIndex = -1;
	private ISolidObject solidObject;
	private int cacheVersion = 0;
	public int scale = 1;
	protected int hoverIndex = -1;
	private IShapeMediator mediator;
	protected ChartControl chartControl;
	private int axisMode;
	private boolean hasAxis;
	private boolean dirty2;
	private boolean dirtyLayout;
	public AppContext2 settings;
	public int[] leftIndices;
	public int[] rightIndices;
	private boolean busy3;
	private void applyChartType(int type, int sub) {
        int packed = CommonKit.getSeriesProperty(document, baseIndex, 655360, selectedIndex, 16243, false);
        // Integer.MAX_VALUE means the selected series has no type of its own, so the chart-wide
        // type is used instead.
        if (packed==Integer.MAX_VALUE)
            packed = CommonKit.getProperty(document, baseIndex, 196608, CHART_TYPE);
        // The stored chart type packs the main type in the high 16 bits and the subtype in the low
        // 16 bits; for example type 9, subtype 2 is stored as 0x00090002.
        int currentSub = packed & 0xFFFF;
        int currentType = (packed >> 16);

		if (type == currentType && sub == currentSub) {
			return;
		}

		// A fixed type on either side cannot be mixed with other series types, so nothing in the
		// document is changed and only chartMode reports the refusal.
		if (ChartUtil.isFixedType(type, sub) || ChartUtil.isFixedType(currentType, currentSub)) {
            // Throughout this method chartMode is forced to -1 while hasPendingChanges() is true;
            // otherwise the value records why the type change stopped or that it succeeded (0).
            chartMode = hasPendingChanges() ? -1 : 5;
            return;
        }

        // For type 9 only chartMode and altSub are set; the document is not changed here. altSub
        // follows the number of cached formats: 3 gives 0, 4 gives 1, 5 gives 3, and any other
        // count leaves the previous altSub.
        if (type == CHART_TYPE_PIE) {
            chartMode = hasPendingChanges() ? -1 : CHART_MODE4;
            // cachedFormats must be non-null here, or this throws.
            int length = cachedFormats.length;
            if (length==3) {
                altSub = 0;
            } else if (length==4) {
                altSub = 1;
            } else if (length==5) {
                altSub = 3;
            }
            return;
        }

        if (type==CHART_MODE8 || currentType==CHART_MODE8) {
            chartMode = hasPendingChanges() ? -1 : 2;
            return;
        }

		int seriesCount = CommonKit.getGroupCount(chartDocument, objectIndex);
		int horizontal = -1;
		int vertical = -1;

		// Each group is judged by its first series. The selected series, when it is alone in its
		// group and currently of type 3 or 6, is counted as the new type so its own orientation
		// does not decide the result.
		for (int i = 0; i < seriesCount; i++) {
			int[] relatedSeries = ChartUtil.getGroupSeries(chartDocument, objectIndex, i);
			int seriesType = CommonKit.getSeriesType(chartDocument, objectIndex, relatedSeries[0]) >> 16;
			if (selectedIndex == relatedSeries[0] && relatedSeries.length == 1) {
				if (seriesType == 3 || seriesType == 6) {
					seriesType = type;
				}
			}

			// horizontal and vertical keep the first value found (1 for types 3 or 0, 0 for types
			// 6 or 1); -1 means no group decided it.
			if (horizontal == -1) {
				if (seriesType == 3) {
					horizontal = 1;
				} else if (seriesType == 6) {
					horizontal = 0;
				}
			}
			if (vertical == -1) {
				if (seriesType == 0) {
					vertical = 1;
				} else if (seriesType == 1) {
					vertical = 0;
				}
			}
		}

		// If no existing group decided an orientation, the requested type supplies it.
		if (horizontal == -1) {
			if (type == 3) {
				horizontal = 1;
			} else if (type == 6) {
				horizontal = 0;
			}
		}
		if (vertical == -1) {
			if (type == 0) {
				vertical = 1;
			} else if (type == 1) {
				vertical = 0;
			}
		}

        boolean movedSeries = false;
		boolean updateMainType = true;
        int number;
        // A value of 1 for property -180 means the selected series is on the secondary axis; the
        // array holds the series on that same axis.
        int mode = CommonKit.getValue(chartDocument, objectIndex, 655360, selectedIndex, -180);
        int[] array = ChartUtil.getAxisSeries(chartDocument, objectIndex, mode==1, false, false);
		if (mode==1) {
			// The selected series is the only one on its axis, so it can take any type without a
			// compatibility check.
			if (array != null && array.length == 1
                    && array[0] == selectedIndex) {
                CommonKit.setSeriesProperty(chartDocument, objectIndex, 655360, selectedIndex, 16243, (type << 16) + sub);
				if (type == 3 || type == 6) {
                    ChartUtil.resetItem(chartDocument, objectIndex, 196608, -1, -1, ITEM_ID3, false);
					ChartUtil.clearItem(chartDocument, objectIndex, ITEM_ID);
				}

			} else if (ChartUtil.isCompatible(chartDocument, objectIndex, type, array[0])) {
                CommonKit.setSeriesProperty(chartDocument, objectIndex, 655360, selectedIndex, 16243, (type << 16) + sub);
				if (type == 3 || type == 6) {
                    ChartUtil.resetItem(chartDocument, objectIndex, 196608, -1, -1, ITEM_ID3, false);
					ChartUtil.clearItem(chartDocument, objectIndex, ITEM_ID);
				}

			} else {
				// The type does not fit the series on the current axis, so the series is tried on
				// the other axis; if that axis rejects the type too, the change stops with
				// chartMode 6.
				if (ChartUtil.hasOtherAxis(chartDocument, objectIndex)) {
					array = ChartUtil.getAxisSeries(chartDocument, objectIndex, false, false, false);
					if (!ChartUtil.isCompatible(chartDocument, objectIndex, type, array[0])) {
						movedSeries = false;
                        chartMode = hasPendingChanges() ? -1 : CHART_TYPE_LEGEND;
						return;
					}

                    CommonKit.setSeriesProperty(chartDocument, objectIndex, 655360, selectedIndex, 16243, (type << 16) + sub);
					if (type == 3 || type == 6) {
                        ChartUtil.resetItem(chartDocument, objectIndex, 196608, -1, -1, ITEM_ID4, false);
						ChartUtil.clearItem(chartDocument, objectIndex, ITEM_ID2);
					}

					int[] array1 = ChartUtil.getAxisSeries(chartDocument, objectIndex, true, false, false);
                    // Property -180 is set to 1 only if a single series is left on the secondary
                    // axis.
                    CommonKit.setValue(chartDocument, objectIndex, 655360, selectedIndex, -180, array1.length == 1 ? 1 : 0);
					movedSeries = false;
				} else {
                    CommonKit.setSeriesProperty(chartDocument, objectIndex, 655360, selectedIndex, 16243, (type << 16) + sub);
                    CommonKit.setValue(chartDocument, objectIndex, 655360, selectedIndex, -180, 0);
					if (type == 3 || type == 6) {
                        ChartUtil.resetItem(chartDocument, objectIndex, 196608, -1, -1, ITEM_ID4, false);
						ChartUtil.clearItem(chartDocument, objectIndex, ITEM_ID2);
					}
					movedSeries = false;
				}
			}

		} else {
			if (array != null && array.length == 1
                    && array[0] == selectedIndex) {
				// The series is the only one on the primary axis. The main chart type is not
				// rewritten at the end, and array is re-read so it ends up holding the primary
				// axis series for changeChartType.
				array = ChartUtil.getAxisSeries(chartDocument, objectIndex, true, false, false);
				updateMainType = false;
                CommonKit.setSeriesProperty(chartDocument, objectIndex, 655360, selectedIndex, 16243, (type << 16) + sub);
				if (type == 3 || type == 6) {
                    ChartUtil.resetItem(chartDocument, objectIndex, 196608, -1, -1, ITEM_ID4, false);
					ChartUtil.clearItem(chartDocument, objectIndex, ITEM_ID2);
				}

				array = ChartUtil.getAxisSeries(chartDocument, objectIndex, false, false, false);
				movedSeries = true;
			} else if (ChartUtil.isCompatible(chartDocument, objectIndex, type, array[0])) {
                CommonKit.setSeriesProperty(chartDocument, objectIndex, 655360, selectedIndex, 16243, (type << 16) + sub);
				if (type == 3 || type == 6) {
                    ChartUtil.resetItem(chartDocument, objectIndex, 196608, -1, -1, ITEM_ID4, false);
					ChartUtil.clearItem(chartDocument, objectIndex, ITEM_ID2);
				}

				movedSeries = true;
			} else {
				// The type does not fit the primary axis, so the series is moved to the secondary
				// axis (property -180 set to 1) when that axis accepts it; otherwise the change
				// stops with chartMode 6.
				array = ChartUtil.getAxisSeries(chartDocument, objectIndex, true, false, false);
				if (!ChartUtil.isCompatible(chartDocument, objectIndex, type, array[0])) {
					movedSeries = false;
                    chartMode = hasPendingChanges() ? -1 : CHART_TYPE_LEGEND;
					return;
				} else {
					movedSeries = true;
				}

                CommonKit.setSeriesProperty(chartDocument, objectIndex, 655360, selectedIndex, 16243, (type << 16) + sub);
                CommonKit.setValue(chartDocument, objectIndex, 655360, selectedIndex, -180, 1);
				if (type == 3 || type == 6) {
                    ChartUtil.resetItem(chartDocument, objectIndex, 196608, -1, -1, ITEM_ID3, false);
					ChartUtil.clearItem(chartDocument, objectIndex, ITEM_ID);
				}
			}
		}

        chartMode = hasPendingChanges() ? -1 : 0;
        // The old type is rebuilt from rowIndex and subType in the same packed form, so these two
        // fields must hold the previously applied type.
        LineChain.changeChartType(chartDocument, objectIndex,
                array, (rowIndex << 16) + subType, (type << 16) + sub);

		boolean hasBinding = CommonKit.isBitSet(CommonKit.getFlags(chartDocument, objectIndex, 196608, -197), 6);
		// Type 1 only sets the axis flag. The types 0, 2, 3, 4, 5 and 6 re-apply the orientation
		// after a move; a series that was not moved always re-applies it.
		if (movedSeries) {
			if (type == 1) {
				hasBinding = true;
			} else if (type == 0 || type == 4 || type == 2 || type == 5 || type == 3 || type == 6) {
                ChartUtil.applyOrientation(chartDocument, objectIndex, horizontal, vertical);
			}
		} else {
            ChartUtil.applyOrientation(chartDocument, objectIndex, horizontal, vertical);
        }

        int id;

        id = CommonKit.getValue(chartDocument, objectIndex, 131072, 0, ANGLE);
        // Bit 9 of shared value -140 is set for both angle entries (0 and OLD_ANGLE2);
        // putSharedValue returns the id that is then stored back on the chart.
        number = CommonKit.setBit(CommonKit.getSharedValue(chartDocument, 268435489, id, -140),
                true, 9);
        number = CommonKit.putSharedValue(chartDocument, 268435489, id, -140, number);
        CommonKit.setValue(chartDocument, objectIndex, 131072, 0, ANGLE, number);

        id = CommonKit.getValue(chartDocument, objectIndex, 131072, OLD_ANGLE2, ANGLE);
        number = CommonKit.setBit(CommonKit.getSharedValue(chartDocument, 268435489, id, -140),
                true, 9);
        number = CommonKit.putSharedValue(chartDocument, 268435489, id, -140, number);
        CommonKit.setValue(chartDocument, objectIndex, 131072, OLD_ANGLE2, ANGLE, number);

        LineChain.refreshSeries(chartDocument, objectIndex, selectedIndex);

        ChartUtil.applyAxisFlag(chartDocument, objectIndex, hasBinding);

        ChartUtil.syncSeries(document, baseIndex, chartDocument, objectIndex, selectedIndex);
        ChartUtil.updateSeries(chartDocument, objectIndex, selectedIndex);

        // The main type is recomputed from all series and written back unless the selected series
        // was the only one on the primary axis; a main type of 3 clears both axis item sets.
        int keyObject = ChartUtil.getMainType(chartDocument, objectIndex);
		if (keyObject != -1 && updateMainType) {
            CommonKit.setProperty(chartDocument, objectIndex, 196608, CHART_TYPE, keyObject);
			if ((keyObject >> 16) == 3) {
                ChartUtil.resetItem(chartDocument, objectIndex, 196608, -1, -1, ITEM_ID3, false);
                ChartUtil.resetItem(chartDocument, objectIndex, 196608, -1, -1, ITEM_ID4, false);
				ChartUtil.clearItem(chartDocument, objectIndex, ITEM_ID);
				ChartUtil.clearItem(chartDocument, objectIndex, ITEM_ID2);
			}
		}
	}

	/**
	 * Rebuilds the chart's series from a single template attribute, copying the data range or text
	 * values of the first existing series, then reloads the cached rows, labels and formula.
	 */
	protected void buildChartData() {
		AdjustAttr adjustAttr;
		if (items != null) {
            int[] indices = ChartUtil.getSeriesIndices(chartDocument, objectIndex, 0, false);
			adjustAttr = ChartUtil.getSeriesData(chartDocument, objectIndex, indices[0]);

            int iId = CommonKit.getSeriesProperty(chartDocument, objectIndex, 655360, indices[0], 16243, false);
            if (iId == Integer.MAX_VALUE) {
                iId = CommonKit.getProperty(chartDocument, objectIndex, 196608, CHART_TYPE);
            }

		} else {
			adjustAttr = null;
		}

		AdjustAttr attr = new AdjustAttr();

		LineChain.setValues(chartDocument, attr, 32760, new double[]{1});
        if (altType==CHART_MODE8) {
            LineChain.setValues(chartDocument, attr, 32761, new double[]{0});
        }

        int flag = 0;
		// The source series data is copied only when series already exist and the alternate type
		// is neither 4 nor 8.
		if (items != null && altType != CHART_TYPE_SCATTER && altType!=CHART_MODE8) {
			int opt = LineChain.getDataFlags(adjustAttr);

            if (CommonKit.isBitSet(opt, 1)) {
				SeriesRefAttr refAttr = LineChain.getRefAttr(adjustAttr, DATA_RANGE_ID, chartDocument, objectIndex);
				if (refAttr != null) {
                    flag = CommonKit.setBit(flag, true, 1);
					// The range reference is cloned, not shared, so the new attribute does not
					// alias the old series.
					SeriesRefAttr refAttr1 = (SeriesRefAttr) refAttr.clone(chartDocument, -1, chartDocument, -1, 268435456);
					LineChain.setRefAttr(attr, DATA_RANGE_ID, chartDocument, objectIndex, refAttr1);
				}
            } else {
				String[] ids1 = LineChain.getTextValues(chartDocument, adjustAttr);
				if (ids1 != null) {
                    flag = CommonKit.setBit(flag, false, 1);
					String[] ids2 = ids1.clone();
					LineChain.setTextValues(chartDocument, attr, ids2);
				}
			}
		}

		LineChain.setDataFlags(attr, flag);

		ChartUtil.applySeriesData(chartDocument, objectIndex, attr, true);

		// rowID, colID
        rowCount = CommonKit.getProperty(chartDocument, objectIndex, 196608, ROW_IDS);
        // The row and column ids are read after applySeriesData because it replaces the rows they
        // point to.
        items = CommonKit.copyArray(chartDocument.getRow(rowCount));

        cachedIndex2 = CommonKit.getProperty(chartDocument, objectIndex, 196608, COLUMN_IDS);
        cachedFormats = CommonKit.copyArray(chartDocument.getRow(cachedIndex2));

		loadCategoryLabels();

        applyDefaults();

		hasFormula = LineChain.hasSourceFormula(autoFormat, chartDocument, sheetView, objectIndex);
		if (hasFormula) {
			if (sheetView != null) {
                formulaText = LineChain.getSourceFormula(chartDocument, objectIndex, activeIndex);
			}
			// An empty formula is treated as having no source formula.
			if (formulaText.equals("")) {
				hasFormula = false;
			}

		} else {
			formulaText = "";
		}

		if (rowIndex == CHART_TYPE_PIE) {
			int count = cachedFormats.length;

			// A type 9 chart needs exactly 3, 4, 4 or 5 format columns for subtypes 0 to 3; any
			// other count leaves the series unarranged and sets chartMode 3.
			if (subType == 0 && count == 3 ||
					subType == 1 && count == 4 ||
					subType == 2 && count == 4 ||
					subType == 3 && count == 5) {
                chartMode = hasPendingChanges() ? -1 : 0;
                LineChain.arrangeSeries(chartDocument, objectIndex, items, subType);

			} else {
                chartMode = hasPendingChanges() ? -1 : 3;
            }

		} else {
			chartMode = hasPendingChanges() ? -1 : 0;
            LineChain.applyValues(chartDocument, objectIndex, attr.getValue(), -1, false);
		}

        // arrangeSeries and applyValues can change the row and column ids, so they are read again
        // before the arrays are loaded.
        rowCount = CommonKit.getProperty(chartDocument, objectIndex, 196608, ROW_IDS);
        cachedIndex2 = CommonKit.getProperty(chartDocument, objectIndex, 196608, COLUMN_IDS);

        loadFlags();
        loadArrays();
		loadCategoryLabels();

        chartControl2.chartIndex = objectIndex;

        CommonKit.setDataChanged(chartDocument, objectIndex, true);
        CommonKit.setViewChanged(chartDocument, objectIndex, true);

        if (document.getData().getSettings().isRecording()) {
            ChartScriptBuilder.addSeries();
        }
    }

	/**
	 * Removes the series at index and refreshes the cached state; a negative index does nothing.
	 * If the chart has no row or column ids left, every cache is cleared and chartMode becomes -1.
	 */
	protected void reloadChartData(int index) {
		if (index < 0) {
			return;
		}
		LineChain.removeSeries(chartDocument, objectIndex, index);

        rowCount = CommonKit.getProperty(chartDocument, objectIndex, 196608, ROW_IDS);
        cachedIndex2 = CommonKit.getProperty(chartDocument, objectIndex, 196608, COLUMN_IDS);
		if (rowCount != -1 && cachedIndex2 != -1) {
            Object[] rows = chartDocument.getRow(rowCount);
			int len = CommonKit.countItems(rows);
			// Only the counted leading entries are copied, and each must be an AdjustAttr (or
			// CountAttr below), or a ClassCastException follows.
			items = new AdjustAttr[len];
			for (int i = 0; i < len; i++) {
				items[i] = (AdjustAttr) rows[i];
			}
			rows = chartDocument.getRow(cachedIndex2);
			len = CommonKit.countItems(rows);
			cachedFormats = new CountAttr[len];
			for (int i = 0; i < len; i++) {
				cachedFormats[i] = (CountAttr) rows[i];
			}
			loadCategoryLabels();
			hasFormula = LineChain.hasSourceFormula(autoFormat, chartDocument, sheetView, objectIndex);
			if (hasFormula) {
				if (sheetView != null) {
                    formulaText = LineChain.getSourceFormula(chartDocument, objectIndex, activeIndex);
				}
				if (formulaText.equals("")) {
					hasFormula = false;
				}
			} else {
				formulaText = "";
			}
            chartMode = hasPendingChanges() ? -1 : 0;
			if (rowIndex == CHART_TYPE_PIE) {
				int count = cachedFormats.length;
				if (subType == 0 && count == 3
						|| subType == 1 && count == 4
						|| subType == 2 && count == 4
						|| subType == 3 && count == 5) {
                    LineChain.arrangeSeries(chartDocument, objectIndex, items, subType);
				} else {
					chartMode = hasPendingChanges() ? -1 : 3;
				}
			}
		} else {
			labels = null;
			items = null;
			cachedFormats = null;
			chartMode = -1;
			rowCount = -1;
			cachedIndex2 = -1;
			hasFormula = false;
			formulaText = "";
		}

		loadChartData();

        CommonKit.setDataChanged(chartDocument, objectIndex, true);
        CommonKit.setViewChanged(chartDocument, objectIndex, true);

        chartControl2.resetState();

        if (document.getData().getSettings().isRecording()) {
            ChartScriptBuilder.removeSeries(index);
        }
    }

	/**
	 * True when the current data cannot produce the chosen type. A type 13 chart needs at least 2
	 * series, and type 9 needs exactly 3, 4, 4 or 5 series for subtypes 0 to 3.
	 */
	protected boolean isInvalidState() {
        int chartState = chartMode;
        int seriesCount = getSeriesCount();

        if (rowIndex == CHART_TYPE_SURFACE && seriesCount < 2) {
            return true;
        }
        boolean result = false;
        if (chartState == 0) {
            if (rowIndex == CHART_TYPE_PIE) {
                if (subType == 0 && seriesCount != 3 ||
                        subType == 1 && seriesCount != 4 ||
                        subType == 2 && seriesCount != 4 ||
                        subType == 3 && seriesCount != 5) {
                    result = true;
                }
            }
            return result;
        }

        if (chartState == 2) {
            result = true;

        } else if (chartState == 3 || chartState == -1 && rowIndex == CHART_TYPE_PIE) {
            if (subType == 0 && (seriesCount != 3 || chartState == -1)) {
                result = true;
            } else if (subType == 1 && (seriesCount != 4 || chartState == -1)) {
                result = true;
            } else if (subType == 2 && (seriesCount != 4 || chartState == -1)) {
                result = true;
            } else if (subType == 3 && (seriesCount != 5 || chartState == -1)) {
                result = true;
            }

        } else if (chartState >= CHART_MODE4 && chartState <= CHART_TYPE_LEGEND) {
            result = true;
        }
        return result;
    }

	protected String[] getSeriesNames() {
        return LineChain.getSeriesNames(dataType, mode, chartSubtype, currentObject);
	}
	protected String describeRange() {
		if (mode==0 &&
				chartSubtype==2) {
			return customTitle==null ? currentObject.getName() : customTitle;
		}
		return currentObject.getArea().getText();
	}

	protected String describeSeries() {
        return LineChain.getSeriesText(mode, chartSubtype, currentObject);
	}

	protected CellAddress createFormat() {
		CellAddress info = new CellAddress();
		info.setSheet(currentObject.getSheetId());
		info.setRow(currentObject.getRow());
		info.setColumn(currentObject.getColumn());
		return info;
	}

	/**
	 * Maps chartSubtype 2 to 0 and 1 to 2; any other value gives 1.
	 */
	protected int getLayoutType() {
		if (chartSubtype==2) {
			return 0;
		} else if (chartSubtype==1) {
			return 2;
		} else {
			return 1;
		}
	}

	public Object[] getCurrentValues() {
		return items;
	}

	/**
	 * Returns 0 when no series rows are loaded, so countVisible() is called only when items is
	 * set.
	 */
	public int getSeriesCount() {
		return items==null ?
				0 :
				countVisible();
	}

	public boolean isLegendVisible() {
		return inUpdate;
	}

	public boolean isGridVisible() {
		return showGrid;
	}

	public boolean isAxisVisible() {
		return autoScaleY;
	}

	public boolean isBusy() {
		return dirty;
	}

	public boolean isLabelVisible() {
		return italic;
	}

	public boolean isDataTableVisible() {
		return dataTableVisible;
	}

	public boolean isAutoScale() {
		return firstPass;
	}

	public boolean isMarkersVisible() {
		return autoScale;
	}

	public boolean isLocked() {
		return allowClear;
	}

	public boolean isRoundedCorners() {
		return roundedCorners;
	}

	public boolean isChartLinked() {
		return changed;
	}

	public boolean isDropLines() {
		return busy;
	}

	public boolean isHiLoLines() {
		return borderInner;
	}

	public boolean isExplodedPie() {
		return bottomBorderOn;
	}
	public boolean isAdvancedMode() {
		return borderOuter;
	}
	public boolean isGridShown() {
		return invertedColors;
	}
	public boolean isErrorBars() {
		return locked;
	}
	public boolean isDirty() {
		return rightBorderDash;
	}
	public boolean isAxisShown() {
		return bottomRightDash;
	}
	public boolean hasChanges() {
		return blank;
	}
	public boolean hasSelection() {
		return allowAutoFit;
	}
	public boolean isOpen() {
		return active;
	}
	public int getLabelPosition() {
		return alignment;
	}
	public boolean isFinished() {
		return busy2;
	}
	public boolean isLogScale() {
		return autoFit;
	}
	/**
	 * Bit 4 of flag word -197 stores this setting; turning it on also resets border 0. The field
	 * is updated last, after the document and the handle.
	 */
	public void setGridVisible(boolean visible) {
        int flagBits = CommonKit.setBit(CommonKit.getFlags(chartDocument,
                objectIndex, 196608, -197), visible, 4);
        CommonKit.setFlags(chartDocument,
                objectIndex, 196608, -197, flagBits);

        dirtyFlags = CommonKit.setBit(dirtyFlags, true, 1);
        CommonKit.setViewChanged(chartDocument, objectIndex, true);

		if (visible) {
			clearBorderStyle(0);
			resetBorderFlags(0);
			applyBorderDefaults(0);
		}
		if (chartControl2 != null
				&& chartControl2.getAuxHandles().getPrimaryHandle(0) != null) {
			chartControl2.getAuxHandles().getPrimaryHandle(0).setVisible(visible);
		}

		showGrid = visible;
	}
	/**
	 * Bit 5 of flag word -197 stores this setting; turning it on also resets border 1.
	 */
	public void setAxisVisible(boolean visible) {
        int flagBits = CommonKit.setBit(CommonKit.getFlags(chartDocument,
                objectIndex, 196608, -197), visible, 5);
        CommonKit.setFlags(chartDocument,
                objectIndex, 196608, -197, flagBits);

        dirtyFlags = CommonKit.setBit(dirtyFlags, true, 1);
        CommonKit.setViewChanged(chartDocument, objectIndex, true);

		if (visible) {
			clearBorderStyle(1);
			resetBorderFlags(1);
			applyBorderDefaults(1);
		}

		if (chartControl2 != null
				&& chartControl2.getAuxHandles().getSecondaryHandle(0) != null) {
			chartControl2.getAuxHandles().getSecondaryHandle(0).setVisible(visible);
		}

		autoScaleY = visible;
	}
	/**
	 * Bit 9 of flag word -197 stores this setting; unlike the other two setters, dirtyFlags is not
	 * marked here.
	 */
	public void setDataTableVisible(boolean visible) {
        int flagBits = CommonKit.setBit(CommonKit.getFlags(chartDocument,
                objectIndex, 196608, -197), visible, 9);
        CommonKit.setFlags(chartDocument,
                objectIndex, 196608, -197, flagBits);

        CommonKit.setViewChanged(chartDocument, objectIndex, true);

		if (visible) {
			clearBorderStyle(4);
			resetBorderFlags(4);
			applyBorderDefaults(4);
		}

		dataTableVisible = visible;
	}

}
