package emo.chart.control;

import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import app.chart.base.ChartModel;
import app.chart.data.ChartUtil;
import chart.render.BitFields;
import chart.render.ChartColors;
import chart.render.ChartRenderState;
import doc.edit.ShapeEditor;
import app.effect.image.BackgroundImage;
import app.fill2.ObjectTaskPane;
import app.shape.draw.ShapeUtil;
import app.attrs.TextLeaf;
import app.ui.chart.ChartFrame;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;

public class ChartControl extends JComponent
		implements Runnable,
		ChartFrame,
		ShapeEditor,
		SSAwtInvokeInterface {
	private boolean editing;
	public int chartIndex;
	public DoorData document;
	private float lastWidth;
	private float lastHeight;
	private int editMode = -1;
	private int activeIndex;
	private int activeIndex2;
	private int cachedColCount;
	private double[][] valueGrid;
	private CellVisitState areaElement;
	private ActionTarget2 axisElement;
	private ActionTarget2 axisPart;
	private ActionTarget2 chartState;
	private ActionTarget2 categoryAxisElement;
	private ActionTarget2 annotationPart;
	private ActionTarget2 commentD;
	private AuxHandleSet auxHandles;
	private ChartModel chartModel;
	private boolean autoLayoutX = true;
	private boolean clicked;
	private boolean activate;
	private boolean selected;
	private int[][] vertexHandles;
	private ChartHelperManager chartNotifier;
	private int clickLimit = 1;
	public AppContext2 appContext;
	private BackgroundImage background;
	private ChartRenderState dataSource;

	public void prepareTextItems(int category) {
		if (category == 6 || category == 5) {
			int[] chartIds = ChartUtil.getChartIds(document, chartIndex, true, true, false);
			int groupId = -1;
			if (chartIds != null && (chartIds.length > 0)) {
				groupId = CommonKit.getChartTypeInfo(document, chartIndex, chartIds[0]);
				// The chart type info keeps the group in its high 16 bits; for example 0x00040002
				// >> 16 gives group 4. Groups 3 and 6 and an empty id list (-1) get no text items.
				groupId = groupId >> 16;
			}
			if (groupId != -1 && groupId != 3 && groupId != 6) {
				// Category 6 reads axis index 0 and uses item id 5; category 5 reads axis index 1
				// and uses item id 6. The text is created only when bit 6 of attribute -140 is set
				// and format id -138 is positive.
				if (category == 6) {
					boolean on = CommonKit.isBitSet(CommonKit.getAxisAttribute(document, chartIndex, 131072, 0, 29, -140),
							6);
					int formatId = CommonKit.getAxisAttribute(document, chartIndex, 131072, 0, 29, -138);
					if (formatId > 0 && chartState == null && on) {
						chartState = new ActionTarget2(this);
						// The item is registered whenever the field was null, even if the document
						// already holds a text item; the text is only created when none exists, so
						// an existing label keeps its content.
						chartState.setItemId(5);
						if (ChartUtil.getTextItem(document, chartIndex, 786432, 5) == null) {
							String patternName = getPatternName(formatId);
							int colorIndex = CommonKit.getChartAttribute(document, chartIndex, 196608, 10);
							if (colorIndex == -1) {
								colorIndex = CommonKit.getDefaultColorIndex(document);
							}
							// The label text always ends in a newline; the colour falls back to
							// the document default when the chart attribute 10 gives -1.
							TextLeaf textObject0 = new TextLeaf(colorIndex, patternName.concat("\n").toCharArray(), document);
							ChartUtil.setTextItem(document, chartIndex, 786432, 5, textObject0);
						}
					}
				}
				if (category == 5) {
					boolean on = CommonKit.isBitSet(CommonKit.getAxisAttribute(document, chartIndex, 131072, 1, 29, -140), 6);
					int formatId = CommonKit.getAxisAttribute(document, chartIndex, 131072, 1, 29, -138);
					if (formatId > 0 && categoryAxisElement == null && on) {
						categoryAxisElement = new ActionTarget2(this);
						// 对象需要修改ID
						categoryAxisElement.setItemId(6);
						if (ChartUtil.getTextItem(document, chartIndex, 786432, 6) == null) {
							String patternName = getPatternName(formatId);
							int colorIndex = CommonKit.getChartAttribute(document, chartIndex, 196608, 10);
							if (colorIndex == -1) {
								colorIndex = CommonKit.getDefaultColorIndex(document);
							}
							TextLeaf textObject0 = new TextLeaf(colorIndex, patternName.concat("\n").toCharArray(), document);
							ChartUtil.setTextItem(document, chartIndex, 786432, 6, textObject0);
						}
					}
				}
			}
		}
		if (category == 19 || category == 20) {
			// Unlike the first lookup, the first boolean flag is false here, so groups for
			// categories 19 and 20 may come from a different set of chart ids.
			int[] chartIds = ChartUtil.getChartIds(document, chartIndex, false, true, false);
			int groupId = -1;
			if (chartIds != null && (chartIds.length > 0)) {
				groupId = CommonKit.getChartTypeInfo(document, chartIndex, chartIds[0]);
				groupId = groupId >> 16;
			}
			// Category 19 reads axis index 3 with item id 8, and category 20 reads axis index 2
			// with item id 7; the pairing is crossed, so keep it in step with collectItemViews.
			if (groupId != -1 && groupId != 3 && groupId != 6
					&& category == 19) {
				boolean on = CommonKit.isBitSet(CommonKit.getAxisAttribute(document, chartIndex, 131072, 3, 29, -140),
						6);
				int formatId = CommonKit.getAxisAttribute(document, chartIndex, 131072, 3, 29, -138);

				if (formatId > 0 && annotationPart == null && on) {
					annotationPart = new ActionTarget2(this);
					// 对象需要修改ID
					annotationPart.setItemId(8);
					if (ChartUtil.getTextItem(document, chartIndex, 786432, 8) == null) {
						String patternName = getPatternName(formatId);
						int colorIndex = CommonKit.getChartAttribute(document, chartIndex, 196608, 10);
						if (colorIndex == -1) {
							colorIndex = CommonKit.getDefaultColorIndex(document);
						}
						TextLeaf textObject0 = new TextLeaf(colorIndex, patternName.concat("\n").toCharArray(), document);
						ChartUtil.setTextItem(document, chartIndex, 786432, 8, textObject0);
					}
				}
			}
			if (groupId != -1 && groupId != 3 && groupId != 6
					&& category == 20) {
				boolean on = CommonKit.isBitSet(CommonKit.getAxisAttribute(document, chartIndex, 131072, 2, 29, -140),
						6);
				int formatId = CommonKit.getAxisAttribute(document, chartIndex, 131072, 2, 29, -138);

				if (formatId > 0 && commentD == null && on) {
					commentD = new ActionTarget2(this);
					// 对象需要修改ID
					commentD.setItemId(7);
					if (ChartUtil.getTextItem(document, chartIndex, 786432, 7) == null) {
						String patternName = getPatternName(formatId);
						int colorIndex = CommonKit.getChartAttribute(document, chartIndex, 196608, 10);
						if (colorIndex == -1) {
							colorIndex = CommonKit.getDefaultColorIndex(document);
						}
						TextLeaf textObject0 = new TextLeaf(colorIndex, patternName.concat("\n").toCharArray(), document);
						ChartUtil.setTextItem(document, chartIndex, 786432, 7, textObject0);
					}
				}
			}
		}
	}

	public void setTaskPanelVisible(boolean b) {
		ITaskPanel taskPanel = appContext.getTaskPaneManager().getTaskPanel(67);
		if (b) {
			if (taskPanel instanceof ObjectTaskPane) {
				((ObjectTaskPane) taskPanel).rebuildPanels();
			}
		} else {
			// The second test is always true once taskPanel is null, so the pane is shown only
			// when panel 67 does not yet exist.
			if ((taskPanel == null) && (!(taskPanel instanceof ObjectTaskPane))) {
				// 显示对象任务窗格
				appContext.getTaskPaneManager().showTaskPanel(67, true);
			}
		}
	}

	public ChartHelperManager getLayoutManager() {
		return chartNotifier;
	}

	public boolean isLocked() {
		return editing;
	}

	public boolean isDrawingLayer() {
		return document.duplicate() instanceof SheetModel2;
	}

	/**
	 * Types 1, 2, 7 and 8 depend only on whether the element exists; types 6 and 5 also need the
	 * first or second handle at index 0 to be enabled. Any other type gives false.
	 */
	public boolean hasItem(int type) {
		if (auxHandles != null && type == 1) {
			return true;
		}
		if (areaElement != null && type == 2) {
			return true;
		}
		if (auxHandles != null && auxHandles.getFirstHandle(0) != null && auxHandles.getFirstHandle(0).isEnabled()
				&& type == 6) {
			return true;
		}
		if (auxHandles != null && auxHandles.getSecondHandle(0) != null && auxHandles.getSecondHandle(0).isEnabled()
				&& type == 5) {
			return true;
		}
		if (axisElement != null && type == 7) {
			return true;
		}
		if (axisPart != null && type == 8) {
			return true;
		}
		return false;
	}

	/**
	 * Up and Right move to the next existing item up to 9, wrapping to 0; Down and Left move to
	 * the previous one down to -1, then wrap from 8. Modes 13 and 14 step through sub-items
	 * instead.
	 */
	public void handleKeyMove(int code) {
		if (isReady()) {
			return;
		}
		int[] selectIds = getSelectionIndices();
		// 向上
		if (code == KeyEvent.VK_UP) {
			if (editMode == 13 || editMode == 14) {
				// activeIndex2 packs a group number in the high 16 bits and a 1-based point in the
				// low 16 bits. Here the group grows by one with the point reset to 0; for example
				// 0x00020003 becomes 0x00030000.
				setHandleSize((2 + (activeIndex2 >> 16) - 1) << 16);
				if (selectIds != null && selectIds.length == (activeIndex2 >> 16) - 1) {
					setStrokeWidth(0);
				}
			} else {
				for (int i = editMode + 1; i <= 9; i++) {
					if (hasItem(i)) {
						setStrokeWidth(i);
						break;
					}
					if (i == 9) {
						setStrokeWidth(0);
					}
				}
			}
		}
		// 向下
		if (code == KeyEvent.VK_DOWN) {
			if (editMode == 13 || editMode == 14) {
				setHandleSize(((activeIndex2 >> 16) - 1) << 16);
				// When the group falls below zero, leave sub-item mode and select the highest
				// existing item from 8 down.
				if ((activeIndex2 >> 16) - 1 == -1) {
					setStrokeWidth(0);
					for (int i = 8; i >= 0; i--) {
						if (hasItem(i)) {
							setStrokeWidth(i);
							break;
						}
					}
				}
			} else {
				for (int i = editMode - 1; i >= -1; i--) {
					if (hasItem(i)) {
						setStrokeWidth(i);
						break;
					}
					if (i == -1) {
						for (int i2 = 8; i2 >= 0; i2--) {
							if (hasItem(i2)) {
								setStrokeWidth(i2);
								break;
							}
						}
					}
				}
			}
		}
		int dotSize = getItemCount();

		if (code == KeyEvent.VK_LEFT) {
			if (editMode == 13) {
				setStrokeWidth(14);
				// Entering point mode from mode 13 moves to the last point of the current group:
				// the low part grows by the item count less one.
				setHandleSize(activeIndex2 + dotSize - 1);

			} else if (editMode == 14) {
				if ((activeIndex2 & 0xffff) > 1) {
					setHandleSize(activeIndex2 - 1);

				} else {
					// Left on point 1 of group 1 ends sub-item mode; on any other group it goes
					// back to the previous group in mode 13.
					if ((activeIndex2 >> 16) - 1 == 0 && (activeIndex2 & 0xffff) == 1) {
						setStrokeWidth(0);
					} else {
						setStrokeWidth(13);
						setHandleSize(((activeIndex2 >> 16) - 1) << 16);
					}
				}

			} else {
				for (int i = editMode - 1; i >= -1; i--) {
					if (hasItem(i)) {
						setStrokeWidth(i);
						break;
					}
					if (i == -1) {
						for (int i2 = 8; i2 >= 0; i2--) {
							if (hasItem(i2)) {
								setStrokeWidth(i2);
								break;
							}
						}
					}
				}
			}

		}
		if (code == KeyEvent.VK_RIGHT) {
			if (editMode == 13 || editMode == 14) {
				if ((activeIndex2 & 0xffff) < dotSize) {
					setHandleSize(activeIndex2 + 1);
				} else {
					// Right past the last point of the last selected group leaves sub-item mode;
					// otherwise it moves on to the next group.
					if (selectIds != null && selectIds.length == (activeIndex2 >> 16) && (activeIndex2 & 0xffff) == dotSize) {
						setStrokeWidth(0);
					} else {
						setHandleSize((2 + (activeIndex2 >> 16) - 1) << 16);
					}
				}
			} else {
				for (int i = editMode + 1; i <= 9; i++) {
					if (hasItem(i)) {
						setStrokeWidth(i);
						break;
					}
					if (i == 9) {
						setStrokeWidth(0);
					}
				}
			}

		}
		// The task pane is rebuilt and the view flushed after every key, even when no selection
		// changed.
		setTaskPanelVisible(true);
		flush();
	}

	private boolean dirty2;

	public void setReadOnly2(boolean b) {
		dirty2 = b;
	}
	
	public int getScale2(){
		return clickLimit;
	}

	public boolean isLargeData() {
		// More than 100000 cells in columns times rows counts as large; the product is int, so
		// very large grids can overflow.
		if (valueGrid != null && cachedColCount * valueGrid.length > 100000) {
			return true;
		}
		return false;
	}

	public ChartRenderState getRenderer() {
		return dataSource;
	}

	@Override
	public void setTolerance(float v) {
		lastWidth = v;
	}

	@Override
	public float getTolerance() {
		return lastWidth;
	}

	@Override
	public void setPrecision(float v) {
		lastHeight = v;
	}

	@Override
	public float getPrecisionValue() {
		return lastHeight;
	}

	public HashMap buildStyleMap() {
		HashMap model = new HashMap();
		model.put("x", 0);
		model.put("y", 0);
		model.put("width", getWidthPixels());
		model.put("height", getHeightPixels());
		int radii = 0;
		// Bit 2 of chart attribute -199 turns on rounded corners with a radius of 26.
		if ((((CommonKit.getChartAttribute(document, chartIndex, 196608, -199)) >> 2) & 0x1) == 1)
			radii = 26;
		model.put("r", radii);

		int transparency = CommonKit.getTransparency(document, chartIndex);
		int alpha = CommonKit.getAlpha(document, chartIndex);
		AttrTable attr = document.getData().getAttrTable();
		HashMap attrs = new HashMap();
		HashMap fo = null;
		HashMap lo = null;
		int rowIndex = getRowCount();
		int foType = CommonKit.getAttributeValue(document, 268435479, rowIndex, -210);
		int colIndex = getTickCount();
		int styleType = CommonKit.getAttributeValue(document, 268435487, colIndex, -155);
		int pattern = -1;
		Paint obj = null;
		Color c = null;
		float width = 0;
		boolean fillValid = true;
		switch (foType) {
			case 1:
				break;
			case 2:
				obj = CellAttributes3.createPaint(attr, 268435479, rowIndex,
						new Rectangle(0, 0, getWidthPixels(), getHeightPixels()), false, null, 0, null);
				break;
			default:
				if (alpha > 0) {
					obj = BitFields.toPaint(alpha, 0, new Rectangle(0, 0, getWidthPixels(), getHeightPixels()));
					// A pure white fill over a background image is dropped so the image shows
					// through; any set transparency does the same.
					if (background != null && obj instanceof Color && ShapeUtil.hasDocument(document)) {
						if (((Color) obj).getRed() == 255 && ((Color) obj).getGreen() == 255
								&& ((Color) obj).getBlue() == 255)
							fillValid = false;
						else
							fillValid = true;
					}
				}
				if (transparency >= 0 && background != null) {
					fillValid = false;
				}
				// When the fill stays valid but no colour was found, the window background colour
				// is used.
				if (fillValid) {
					if (obj == null) {
						obj = UIConstants.WINDOW_BACKCOLOR;
					}
				} else {
					obj = null;
				}

		}
		if (obj != null) {
			fo = new HashMap();
			if (obj instanceof Color) {
				fo.put("pureColor", new int[] { ((Color) obj).getRed(), ((Color) obj).getGreen(), ((Color) obj).getBlue() });
			} else {
				fo.put("others", "others");
			}

		}
		attrs.put("fill", fo);
		// The border is only described when the fill stays valid. A style below 1 means automatic:
		// a 1-wide solid line in the fill colour, grey when transparent, else black. Style 1 gives
		// no line.
		if (fillValid) {
			if (styleType < 1) {// 自动，未设置
				pattern = 1;
				if (alpha > 0) {
					c = BitFields.toColor(alpha, 0);
				} else {
					if (transparency >= 0) {
						c = ColorUtil.getColor(158, 158, 158);
					} else {
						c = Color.black;
					}
				}
				width = 1;
			} else if (styleType > 1) {
				pattern = CommonKit.getAttributeValue(document, 268435487, colIndex, -154);
				c = ChartColors.getLineColor(document, -1, colIndex, styleType, -1, -1, -1, -1);
				width = ChartColors.getLineWidth(document, -1, colIndex);
			}
			if (c != null) {
				lo = new HashMap();
				lo.put("pattern", pattern);
				lo.put("color", new int[] { c.getRed(), c.getGreen(), c.getBlue() });
				// The width is doubled in the map, so a 1-wide automatic border is reported as 2.
				lo.put("width", width * 2);
			}
		}
		attrs.put("line", lo);
		model.put("style", attrs);
		return model;
	}

	public ArrayList collectItemViews() {
		ArrayList result = new ArrayList();
		if (ChartUtil.getItem(document, chartIndex, 786432, 0) != null && getOwner() != null) {
			result.add(getOwner().getItemView());
		}
		if (ChartUtil.getItem(document, chartIndex, 786432, 1) != null && getXAxisHandle() != null) {
			result.add(getXAxisHandle().getItemView());
		}
		if (ChartUtil.getItem(document, chartIndex, 786432, 2) != null && getYAxisHandle() != null) {
			result.add(getYAxisHandle().getItemView());
		}
		if (ChartUtil.getItem(document, chartIndex, 786432, 4) != null && getPlotHandle() != null) {
			result.add(getPlotHandle().getItemView());
		}
		int[] chartIds = ChartUtil.getChartIds(document, chartIndex, true, true, false);
		int groupId = -1;
		if (chartIds != null && (chartIds.length > 0)) {
			groupId = CommonKit.getChartTypeInfo(document, chartIndex, chartIds[0]);
			groupId = groupId >> 16;
		}
		// The item with id 5 is listed only for groups 4 and 8, while the other axis labels are
		// listed for any group.
		if (groupId == 4 || groupId == 8) {
			boolean on = CommonKit.isBitSet(CommonKit.getAxisAttribute(document, chartIndex, 131072, 0, 29, -140),
					6);
			int formatId = CommonKit.getAxisAttribute(document, chartIndex, 131072, 0, 29, -138);
			if (ChartUtil.getItem(document, chartIndex, 786432, 5) != null && formatId > 0 && getSeriesHandle() != null && on
					&& !isNumericAxis()) {
				result.add(getSeriesHandle().getItemView());
			}
		}
		boolean on = CommonKit.isBitSet(CommonKit.getAxisAttribute(document, chartIndex, 131072, 1, 29, -140),
				6);
		int formatId = CommonKit.getAxisAttribute(document, chartIndex, 131072, 1, 29, -138);
		// Each label view needs the document item, a handle, the visible bit and a positive format
		// id, and is skipped on a numeric axis.
		if (ChartUtil.getItem(document, chartIndex, 786432, 6) != null && formatId > 0 && getLabelHandle() != null && on && !isNumericAxis()) {
			result.add(getLabelHandle().getItemView());
		}
		on = CommonKit.isBitSet(CommonKit.getAxisAttribute(document, chartIndex, 131072, 3, 29, -140),
				6);
		formatId = CommonKit.getAxisAttribute(document, chartIndex, 131072, 3, 29, -138);
		if (ChartUtil.getItem(document, chartIndex, 786432, 8) != null && formatId > 0 && getAxisHandle() != null && on && !isNumericAxis()) {
			result.add(getAxisHandle().getItemView());
		}
		on = CommonKit.isBitSet(CommonKit.getAxisAttribute(document, chartIndex, 131072, 2, 29, -140),
				6);
		formatId = CommonKit.getAxisAttribute(document, chartIndex, 131072, 2, 29, -138);
		if (ChartUtil.getItem(document, chartIndex, 786432, 7) != null && formatId > 0 && getGridHandle() != null && on && !isNumericAxis()) {
			result.add(getGridHandle().getItemView());
		}
		return result;
	}

	@Override
	public void repaint_T(long tm, int x, int y, int width, int height) {
		super.repaint(tm, x, y, width, height);
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height) {

		// Painting is sent through the async dispatcher to repaint_T, which calls the Swing
		// method; calling super.repaint here directly would skip that dispatch.
		SheetFormulaUtil.invokeMethodAsync(this, "repaint_T",
				new Class[] { long.class, int.class, int.class, int.class, int.class },
				new Object[] { tm, x, y, width, height },
				true, -1, true);

	}

	@Override
	public void validate_T() {
		super.validate();
	}

	@Override
	public void validate() {

		SheetFormulaUtil.invokeMethodAsync(this, "validate_T",
				null,
				null,
				true, -1, true);

	}

	@Override
	public void revalidate_T() {
		super.revalidate();
	}

	@Override
	public void revalidate() {

		SheetFormulaUtil.invokeMethodAsync(this, "revalidate_T",
				null,
				null,
				true, -1, true);

	}

	public void setBoundsDispatched(int x, int y, int width, int height, String bOnDispatched) {

		SheetFormulaUtil.invokeMethodAsync(this, "setBounds_T",
				new Class[] { int.class, int.class, int.class, int.class, String.class },
				new Object[] { x, y, width, height, bOnDispatched },
				true, -1, true);

	}

	/**
	 * The body is empty, so bounds sent through setBoundsDispatched never change the component.
	 */
	@Override
	public void setBounds_T(int x, int y, int width, int height) {
	}

	@Override
	public void requestFocus_T() {
		super.requestFocus();
	}

	@Override
	public void requestFocus() {
		SheetFormulaUtil.invokeMethodAsync(this, "requestFocus_T",
				null,
				null,
				true, -1, true);
	}

	@Override
	public boolean requestFocusInWindow() {
		// Unlike the other overrides, this call waits for its result and unboxes it; a null result
		// would throw.
		return (Boolean) SheetFormulaUtil.invokeMethod(this, "requestFocusInWindow_T",
				null,
				null,
				true, -1, true);
	}

}
