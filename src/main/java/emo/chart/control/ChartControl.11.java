package emo.chart.control;

import emo.chart.dialog.wizard.ChartHelper;
import emo.chart.dialog.wizard.MoveChartDialog;
import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import app.attrs.StyleUtil;
import app.attrs.TextLeaf;
import app.attr.AdjustAttr;
import app.attr.FlagsAttr;
import app.chart.style2.CharacterStyle;
import app.chart.common.res.ChartLabels;
import app.chart.data.BorderEditor;
import app.chart.data.ChartObject;
import app.chart.data.ChartUtil;
import app.chart.mouse.ChartMediator;
import app.chart.props.BorderStyle;
import app.chart.props.LineStyle;
import app.clipboard.ShapeEditView;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.files.binder.util.BinderManager;
import app.macro.support.FormatAttributes;
import app.macro.support.StyleUtils;
import app.refs.cell.CellPosition;
import doc.edit.EditController;
import app.edit.core.EditTarget;
import app.api.text.AttributeSink;
import app.api.text.FontAttributes;
import app.api.chart.BorderFormat;
import app.api.chart.ChartEvent;
import app.api.chart.ChartFlags;
import app.api.chart.ChartFrame;
import app.api.chart.ChartListener;
import app.api.chart.ChartOutline;
import app.api.chart.ChartSettings;
import app.api.chart.LineFormat;
import app.api.shape.ShapeHandle;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

public class ChartControl extends JComponent implements Runnable, ChartFrame, EditTarget, SSAwtInvokeInterface {

	private boolean editing;

	private ISolidObject solidObject;

	private ChartMediator axisModel;

	private ChartObject chartEdit;

	public int chartIndex;

	public DoorData document;
	private boolean cacheEnabled = true;
	private int editMode = -1;
	private boolean dragged;
	private boolean initialized;
	private int activeIndex2;
	private int cachedRowCount;

	private double[][] valueGrid;
	private ChartTitle axisElement, graphicHandler, axisPart, bottomHandle, chartState, categoryAxisElement,
			annotationPart;
	private AuxHandleSet auxHandles;

	private LineStyle chartData3;

	private BorderStyle auxHolder;

	private int shadowStyle;

	private boolean autoLayoutX = true;

	private String caption;

	private boolean dirty3;

	private boolean busy2;

	private boolean showLegend;

	private boolean inverted;

	private boolean axisDirty;

	private float lastZoomX = 1;

	private boolean batchMode;

	private boolean dragActive;

	private ShapeObject propertyView;

	private EventListenerList listenerList;

	private AppContext2 appContext;

	public String getCaption() {
		return caption;
	}

	public void setShowAxes(boolean b) {
		dirty3 = b;
	}

	public boolean isShowAxes() {
		return dirty3;
	}

	public void setShowGrid(boolean b) {
		busy2 = b;
	}

	public boolean isShowGrid() {
		return busy2;
	}

	public void setShowLegend(boolean b) {
		showLegend = b;
	}

	public boolean isShowLegend() {
		return showLegend;
	}

	public void setShowTitle(boolean b) {
		inverted = b;
	}

	public boolean isShowTitle() {
		return inverted;
	}

	public void setShowLabels(boolean b) {
		axisDirty = b;
	}

	public boolean isShowLabels() {
		return axisDirty;
	}

	public void setShadowStyle(int i) {
		shadowStyle = i;
	}

	public int getShadowStyle() {
		return shadowStyle;
	}

	// the index is clamped to 0..9
	private String labelAt(int i) {
		String label = "";
		if (i > 9) {
			i = 9;
		} else if (i < 0) {
			i = 0;
		}
		return ChartLabels.names[i];
	}

	@Override
	public void setChartFont(FontAttributes fontAttr) {
		// Only CharacterStyle instances can be mapped into the style table; any other
		// FontAttributes is ignored and nothing is flushed.
		if(!(fontAttr instanceof CharacterStyle))
			return;

		int style = StyleUtil.toFontIndex((CharacterStyle) fontAttr, document.getData().getStyleTable());
		CommonKit.setAttribute(document, chartIndex, 196608, 10, style);
		flush();
	}

	@Override
	public FontAttributes getChartFont() {
		int fontIndex = CommonKit.getAttribute(document, chartIndex, 196608, 10);

		// A stored index of -1 means no font was set on this chart, so the document default font
		// stands in.
		if (fontIndex == -1)
			fontIndex = CommonKit.getDefaultFontIndex(document);

		return StyleUtil.toFont(fontIndex, document.getData().getStyleTable(), ChartAccess.fontScope);
	}

	@Override
	public LineFormat getLineFormat() {
		if (chartData3 == null)
			chartData3 = new LineStyle();

		// All four line properties are read from attribute 27 of the same record, so one LineStyle
		// instance is reused and refilled on every call; callers holding an earlier result see it
		// change.
		chartData3.setPattern(CommonKit.getSubAttribute(document, chartIndex, 196608,
				27, -155));
		chartData3.setLineType(CommonKit.getSubAttribute(document, chartIndex, 196608,
				27,
				-154));
		chartData3.setLineWidth(CommonKit.getSubAttribute(document, chartIndex, 196608,
				27, -153));
		chartData3.setColor(ColorUtil.toColor(CommonKit.getSubAttribute(document, chartIndex, 196608,
				27, -151)));

		return chartData3;
	}

	@Override
	public void setLineFormat(LineFormat data) {
		if (data == null)
			return;

		CommonKit.setSubAttribute(document, chartIndex, 196608, 27,
				-155, data.getPattern());
		CommonKit.setSubAttribute(document, chartIndex, 196608, 27,
				-154, data.getLineType());
		CommonKit.setSubAttribute(document, chartIndex, 196608, 27,
				-153, data.getLineWidth());
		// The colour is stored as a packed RGB int, and getLineFormat turns it back into a colour
		// with ColorUtil.toColor.
		CommonKit.setSubAttribute(document, chartIndex, 196608, 27,
				-151, data.getColor().getRGB());

		flush();
	}

	@Override
	public AttributeSink getTextStyle() {
		int index = CommonKit.getAttribute(document, chartIndex, 196608, 19);

		return StyleUtils.getStyle(document.getData().getStyleTable(), index);
	}

	public AttributeSink getDefaultStyle(FormatAttributes fa) {
		int defaultIndex = CommonKit.getAttribute(document, chartIndex, 196608,
				19);
		return StyleUtils.createStyle(document.getData().getStyleTable(), 268435479, defaultIndex, null, fa, 2);
	}

	@Override
	public void setTextStyle(AttributeSink sa) {
		if (!(sa instanceof FormatAttributes))
			return;

		int styleIndex = StyleUtils.toStyleIndex((FormatAttributes) sa, document.getData().getStyleTable());

		CommonKit.setAttribute(document, chartIndex, 196608, 19, styleIndex);

		flush();
	}

	@Override
	public BorderFormat getBorderFormat() {
		// One BorderStyle instance is reused and overwritten on every call, like the line format.
		if (auxHolder == null)
			auxHolder = new BorderStyle();

		int index = CommonKit.getSubAttribute(document, chartIndex, 196608,
				31, -134);

		// Bits 0 to 5 of the sub-attribute hold left, top, right, bottom, diagonal down and
		// diagonal up in that order; setBorderFormat writes the same bit positions.
		auxHolder.setLeft(CommonKit.isBitSet(index, 0));
		auxHolder.setTop(CommonKit.isBitSet(index, 1));
		auxHolder.setRight(CommonKit.isBitSet(index, 2));
		auxHolder.setBottom(CommonKit.isBitSet(index, 3));
		auxHolder.setDiagonalDown(CommonKit.isBitSet(index, 4));
		auxHolder.setDiagonalUp(CommonKit.isBitSet(index, 5));

		auxHolder.setMiddleColor(CommonKit.getSubEntry(document, chartIndex, 196608,
				31,
				125));

		auxHolder.setUseBlockColor(CommonKit.getExtAttribute(document, chartIndex, 196608,
				16422) == 1 ? true : false);

		return auxHolder;
	}

	
	@Override
	public void setBorderFormat(BorderFormat data) {
		if (data == null)
			return;

		// The current bit mask is read first so that bits above 5 are kept when only the six
		// border bits are rewritten.
		int index = CommonKit.getSubAttribute(document, chartIndex, 196608,
				31, -134);

		index = CommonKit.setBit(index, data.isLeft(),
				0);
		index = CommonKit.setBit(index, data.isTop(),
				1);
		index = CommonKit.setBit(index, data.isRight(),
				2);
		index = CommonKit.setBit(index, data.isBottom(),
				3);
		index = CommonKit.setBit(index, data.isDiagonalDown(),
				4);
		index = CommonKit.setBit(index, data.isDiagonalUp(),
				5);

		CommonKit.setSubAttribute(document, chartIndex, 196608,
				31, -134, index);

		CommonKit.setSubEntry(document, chartIndex, 196608,
				31,
				125, data.getMiddleColor());

		// Stored as 1 or 0; getBorderFormat treats only exactly 1 as true.
		CommonKit.setExtAttribute(document, chartIndex, 196608,
				16422, data.isUseBlockColor() ? 1 : 0);

		flush();
	}

	@Override
	public void setAreaBit1(boolean b) {
		// Attribute -199 is a bit field; only bit 1 is changed here, so the other bits survive the
		// read, modify and write.
		int index = CommonKit.getAttribute(document, chartIndex, 196608, -199);

		index = CommonKit.setBit(index, b, 1);

		CommonKit.setAttribute(document, chartIndex, 196608, -199, index);

		flush();
	}

	@Override
	public boolean isAreaBit1() {
		int index = CommonKit.getAttribute(document, chartIndex, 196608, -199);

		if (((index >> 1) & 1) == 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setAreaBit2(boolean b) {
		// Same bit field as setAreaBit1, but bit 2.
		int index = CommonKit.getAttribute(document, chartIndex, 196608, -199);

		index = CommonKit.setBit(index, b, 2);

		CommonKit.setAttribute(document, chartIndex, 196608, -199, index);

		flush();
	}

	@Override
	public boolean isAreaBit2() {
		int index = CommonKit.getAttribute(document, chartIndex, 196608, -199);

		if (((index >> 2) & 1) == 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public ChartSettings getSettings() {
		return auxHandles;
	}

	@Override
	public void setChartType(int dataRow, int seriesCount) {
		// Types or subtypes the helper rejects leave the chart untouched and are not flushed.
		if (ChartHelper.isUnsupportedType(dataRow) || ChartHelper.isUnsupportedSubType(dataRow, seriesCount)) {
			return;
		}

		// The origin values are read before applyChartType runs, so the value written below is the
		// one from before the change.
		int caret = getOriginX();
		int px = getOriginY();

		int seriesType = ChartHelper.applyChartType(this,
				dataRow, seriesCount, getChartObject().getSheetRow());

		if (seriesType == -2
				|| seriesType == 1) {

			// Packs the two values into one int, high 16 bits and low 16 bits; for example 3 and 2
			// give 3 * 65536 + 2 = 196610. isEditableAt unpacks attribute 16209 the same way with
			// style >> 16 and style & 0xFFFF, so the second value must fit in 16 bits.
			caret = (caret << 16) + px;
			CommonKit.setExtAttribute(document, chartIndex, 196608, 16209, caret);
		}

		// Setting autoLayoutX and the data-changed flag before flush makes the next pack redo the
		// layout from the new data.
		autoLayoutX = true;
		CommonKit.setDataChanged(document, chartIndex, true);
		flush();
	}

	@Override
	public int setDataSource(String dataRange, int seriesCount) {

		boolean b = ChartHelper.applyDataRange(document, chartIndex,
				getChartObject().getSheetRow(), dataRange, seriesCount, getOriginX(), getOriginY());

		// 数据源信息
		FlagsAttr aa = (FlagsAttr) document.getRow(chartIndex)[0];
		// The flags record in column 0 of the chart row is saved even when applyDataRange failed.
		aa.justSave(document.getData().getBinder(), document, chartIndex, 0, false, 0);

		autoLayoutX = true;
		CommonKit.setDataChanged(document, chartIndex, true);
		flush();
		// Returns 0 on success and -1 on failure.
		return b ? 0 : -1;
	}

	@Override
	public String getDataSource() {
		return ChartHelper.getDataRange(document, chartIndex,
				getChartObject().getSheetRow());
	}

	@Override
	public void setSeriesOption(boolean b) {
		Dispatch.applyOption(appContext, b);
		autoLayoutX = true;
		CommonKit.setDataChanged(document, chartIndex, true);
		flush();
	}

	@Override
	public int getSeriesOrientation() {
		// With no series the orientation is 0; otherwise bit 8 of attribute -197 chooses 1 when
		// set and 2 when clear.
		int seriesCount = CommonKit.getSeriesCount(document, chartIndex);
		if (seriesCount <= 0) {
			return 0;
		}

		int index = CommonKit.getAttribute(document, chartIndex, 196608, -197);
		return CommonKit.isBitSet(index, 8) ? 1 : 2;
	}

	@Override
	public void setTitle(int chartElementType, String captionText) {
		int axisIndex;
		// 标题索引
		switch (chartElementType) {
		case 0:
			axisIndex = 0;
			if (axisElement == null) {
				axisElement = new ChartTitle(this);
				axisElement.setTitleIndex(axisIndex);
			}
			int auxLabel = CommonKit.getItemAttribute(document, chartIndex, 786432, 0,
					-187);
			// For the main title, bit 0 of item attribute -187 is cleared before the text is
			// written.
			auxLabel = CommonKit.setBit(auxLabel, false, 0);

			CommonKit.setItemAttribute(document, chartIndex, 786432, 0,
					-187, auxLabel);

			break;
		case 1:
			axisIndex = 1;
			if (graphicHandler == null) {
				graphicHandler = new ChartTitle(this);
				graphicHandler.setTitleIndex(axisIndex);
			}
			break;
		case 2:
			axisIndex = 2;
			if (axisPart == null) {
				axisPart = new ChartTitle(this);
				axisPart.setTitleIndex(axisIndex);
			}
			break;
		case 3:
			axisIndex = 5;
			if (chartState == null) {
				chartState = new ChartTitle(this);
				chartState.setTitleIndex(axisIndex);
			}
			break;
		case 4:
			axisIndex = 6;
			if (categoryAxisElement == null) {
				categoryAxisElement = new ChartTitle(this);
				categoryAxisElement.setTitleIndex(axisIndex);
			}
			break;
		case 5:
			axisIndex = 4;
			if (bottomHandle == null) {
				bottomHandle = new ChartTitle(this);
				bottomHandle.setTitleIndex(axisIndex);
			}
			break;
		case 6:
			axisIndex = 8;
			if (annotationPart == null) {
				annotationPart = new ChartTitle(this);
				annotationPart.setTitleIndex(axisIndex);
			}
			break;
		default:
			return;
		}

		// A null or empty caption removes the title instead of storing an empty one.
		if (captionText == null || captionText.length() == 0) {
			ChartUtil.clearTitle(document, chartIndex, 786432, axisIndex);
		} else { // Y轴标题竖排

			// The Y-axis titles, types 2 and 5, get a rotation of 90 unless the origin X value is
			// 1.
			if (chartElementType == 2 && getOriginX() != 1) {
				CommonKit.setItemSubAttribute(document, chartIndex, 786432, 2,
						26, -255, 90);

			} else if (chartElementType == 5 && getOriginX() != 1) {
				CommonKit.setItemSubAttribute(document, chartIndex, 786432, 4, 26,
						-255, 90);

			}
			// The title text gets a trailing newline and takes the chart's font index from
			// attribute 10.
			TextLeaf string = new TextLeaf(CommonKit.getAttribute(document, chartIndex, 196608, 10),
					(captionText + '\n').toCharArray(), document);

			ChartUtil.putTitle(document, chartIndex, 786432, axisIndex, string);
		}

		flush();
	}

	@Override
	public ChartOutline getOutline() {
		return auxHandles;
	}

	@Override
	public void setDisplayBit2(boolean b) {
		int options = CommonKit.getAttribute(document, chartIndex, 196608, -197);

		options = CommonKit.setBit(options, b, 2);

		CommonKit.setAttribute(document, chartIndex, 196608, -197, options);

		flush();
	}

	@Override
	public boolean isDisplayBit3() {
		int options = CommonKit.getAttribute(document, chartIndex, 196608, -197);

		if (((options >> 3) & 1) == 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setDisplayBit3(boolean b) {
		int options = CommonKit.getAttribute(document, chartIndex, 196608, -197);

		options = CommonKit.setBit(options, b, 3);

		CommonKit.setAttribute(document, chartIndex, 196608, -197, options);

		flush();
	}

	@Override
	public boolean isDisplayOption(int enum_) {
		// Indexes 0 to 3 read bits 4 to 7; index 4 reads bit 9, not bit 8, because bit 8 holds the
		// series orientation.
		if (enum_ < 0 || enum_ > 4) {
			return false;
		}

		int traffic1 = CommonKit.getAttribute(document, chartIndex, 196608, -197);

		if (enum_ == 0) {
			return CommonKit.isBitSet(traffic1, 4);
		} else if (enum_ == 1) {
			return CommonKit.isBitSet(traffic1, 5);
		} else if (enum_ == 2) {
			return CommonKit.isBitSet(traffic1, 6);
		} else if (enum_ == 3) {
			return CommonKit.isBitSet(traffic1, 7);
		} else if (enum_ == 4) {
			return CommonKit.isBitSet(traffic1, 9);
		}

		return false;
	}

	@Override
	public void setDisplayOption(int enum_, boolean b) {
		// Only indexes 0 and 1 can be set, which are bits 4 and 5; indexes 2 to 4 are read-only
		// here.
		if (enum_ < 0 || enum_ > 1) {
			return;
		}

		int options = CommonKit.getAttribute(document, chartIndex, 196608, -197);

		options = CommonKit.setBit(options, b, 4 + enum_);

		CommonKit.setAttribute(document, chartIndex, 196608, -197, options);

		flush();
	}

	@Override
	public ChartFlags getFlags() {
		return auxHandles;
	}

	@Override
	public void flush() {
		// flush marks the chart modified, repacks and repaints, then tells other parts of the
		// application unless the edit mode is one of the listed ones.
		cacheEnabled = true;
		CommonKit.setModified(document, chartIndex, true);

		this.pack();
		this.repaint();

		// edit modes for which the change is not dispatched
		boolean isRight = (editMode == 7
				|| editMode == 9
				|| editMode == 8
				|| editMode == 15
				|| editMode == 16
				|| editMode == 22
				|| editMode == 23
				|| editMode == 24
				|| editMode == 25
				|| editMode == 34)
		;

		// A negative editMode, which is the initial value, never dispatches.
		if (editMode >= 0 && !isRight) {
			Dispatch.notifyChanged(appContext, this);
		}
		// Charts on the drawing layer also need the sheet's shape view refreshed, or the shapes
		// there keep showing the old picture.
		if (isDrawingLayer()) {
			((SheetModel2) this.document.getSheet()).getShapeView().refreshShapes();
		}
	}

	/**
	 * Like flush, but without repaint, change dispatch or shape refresh.
	 */
	public void markDirty() {
		cacheEnabled = true;
		CommonKit.setModified(document, chartIndex, true);

		pack();
	}

	@Override
	public void setFillEnabled(boolean b) {
		// Turning fill off stores a stroke width of -1 and turning it on stores 0; activeIndex2 is
		// reset either way.
		if (!b) {
			setStrokeWidth(-1);
		} else {
			setStrokeWidth(0);
		}
		activeIndex2 = 0;
		flush();
	}

	@Override
	public boolean isFillEnabled() {
		if (getFillMode() == 0) {
			return true;
		}
		return false;
	}

	@Override
	public void resetData() {
		ChartAccess.reset(this, false);
		flush();
	}

	@Override
	public ShapeHandle getShapeHandle() {
		if (propertyView == null) {
			propertyView = new ShapeObject(appContext, axisModel, null, 0);
		}

		return propertyView;
	}

	/**
	 * Finds the chart to move. flag is 2 when a sheet is being edited and no selected chart
	 * qualifies, 0 when a selected chart was found, and 1 when the chart comes from the active
	 * cell. Returns null when no chart is found.
	 */
	private MoveChartDialog createChartWizard() {
		ChartControl ctrl = null;
		ISolidObject solid = null;
		IShapeMediator mediator = null;
		int flag = -1;

		SpreadsheetView sheetView = document.getData().getMainControl().getFrame().getWorkbook().getSheetView();
		SheetModel2 sheetDoc = sheetView.getActiveSheet();

		if (sheetDoc.isEditing()) {
			EditController editor = sheetView.getEditController(sheetDoc.getSheetIndex());

			if (editor instanceof EditController) {

				ctrl = ((ChartObject) editor).getChartEditor();
				flag = 2;
				// Stops at the first selected chart whose fill mode is not -1, and ends that
				// chart's edit session before the dialog opens.
				ISolidObject[] solidarray = ctrl.getMediator().getSelectedObjects();
				if (solidarray != null) {
					int len = solidarray.length;

					for (int i = 0; i < len; i++) {
						if (solidarray[i].isSelected()) {
							if (solidarray[i].getDataByPointer() instanceof ChartObject) {
								ChartControl temp = ((ChartObject) solidarray[i]
										.getDataByPointer()).getChartEditor();
								if (temp != null && temp.getFillMode() != -1) {
									flag = 0;
									solid = solidarray[i];
									mediator = ctrl.getMediator();
									ctrl = temp;
									((ChartObject) solidarray[i]
											.getDataByPointer()).stopEdit((ShapeEditView) mediator
											.getView());
									break;

								}
							}
						}
					}
				}
			}
		} else {
			ISolidObject[] solid1 = (ISolidObject[]) sheetDoc.getShapeCommands()
					.call(8, null);
			if (solid1 != null && solid1.length == 1) {
				if (solid1[0].getDataByPointer() != null
						&& solid1[0].getDataByPointer() instanceof ChartObject) {
					ChartControl temp = ((ChartObject) solid1[0]
							.getDataByPointer()).getChartEditor();
					if (temp != null && temp.getFillMode() != -1) {
						flag = 0;
						solid = solid1[0];
						mediator = (IShapeMediator) appContext
								.getServices().query(
										21, null);
						ctrl = temp;
						((ChartObject) solid1[0].getDataByPointer()).stopEdit((ShapeEditView) mediator
								.getView());
					}
				} else if (solid1[0].isGroup()) {
					// A group selection clears ctrl, but the active-cell lookup below can still
					// set it.
					ctrl = null;
				} else if (solid1[0] instanceof JalsaLioShape) {
					ISolidObject[] array = ((JalsaLioShape) solid1[0])
							.getCurrentObjects();
					if (array != null) {
						JComponent comp = (JComponent) ((IShapeMediator) appContext
								.getServices().query(
										21, null)).getView();
						for (int j = 0; j < array.length; j++) {
							SolidContentInterface data = array[j]
									.getDataByPointer();
							if (data != null && data instanceof ChartObject) {
								solid = array[j];
								mediator = (IShapeMediator) appContext
										.getServices().query(
												21, null);
								((ChartObject) data).stopEdit(comp);
								ctrl = ((ChartObject) data).getChartEditor();
								flag = 0;
							}

						}
					}
				}
			}
			// Falls back to the chart at the active cell only when no selected chart was taken.
			if (flag != 0) {
				Object obj = sheetDoc.getObjectAt(sheetDoc.getActiveRow(),
						sheetDoc.getActiveColumn());
				if (obj instanceof ChartObject) {
					ctrl = ((ChartObject) obj).getChartEditor();
					flag = 1;
				}
			}
		}

		if (ctrl != null) {
			// Undo is switched off while the dialog is being built and switched back on only if it
			// was on before.
			boolean isUR = appContext.isUndoEnabled();

			if (isUR) {
				appContext.setUndoEnabled(false);
			}

			MoveChartDialog dialog = new MoveChartDialog(
					appContext
							.getMainFrame(),
					flag, ctrl, solid, mediator, appContext.getParentComponent());

			if (isUR) {
				appContext.setUndoEnabled(true);
			}

			return dialog;
		}

		return null;
	}
	//根据名字查找工作表
	private SheetModel2 findShapeByName(String chartName) {
		Vector shapeDocs;
		if (chartName == null
				|| chartName.length() == 0
				|| (shapeDocs = document.getData().getMainControl()
						.getFrame().getWorkbook().getSheetView().getSheets()) == null) {
			return null;
		}

		for (int i = 0, size = shapeDocs.size(); i < size; i++) {
			SheetModel2 shapeDoc = (SheetModel2) shapeDocs
					.elementAt(i);
			if (chartName.equals(shapeDoc.getName())) {
				return shapeDoc;
			}
		}

		return null;
	}

	@Override
	public void moveToCell(String chartName, int row, int col) {
		// Rows 0 to 1048575 and columns 0 to 16383 are accepted; anything outside that range is
		// ignored.
		if (row < 0 || row > 1048575 || col < 0
				|| col > 16383)
			return;

		SheetModel2 shapeDoc = findShapeByName(chartName);
		if (shapeDoc == null)
			return;

		// createChartWizard can return null when it finds no chart.
		MoveChartDialog dialog = createChartWizard();

		CellPosition pos = new CellPosition();
		pos.setSheet(shapeDoc.getSheetIndex());
		pos.setRow(row);
		pos.setColumn(col);

		dialog.placeAtCell(pos);
	}

	@Override
	public void moveToSheet(String chartName) {
		SheetModel2 shapeDoc = findShapeByName(chartName);
		if (shapeDoc == null)
			return;

		MoveChartDialog dialog = createChartWizard();
		dialog.placeOnSheet(chartName);
	}

	@Override
	public void moveToNewSheet(String chartName) {
		SheetModel2 shapeDoc = findShapeByName(chartName);
		// Moving to a new sheet is only done when no sheet with that name already exists.
		if (shapeDoc != null)
			return;

		MoveChartDialog dialog = createChartWizard();
		dialog.placeOnNewSheet(chartName);
	}

	@Override
	public void loadTemplate(String filePath) {
		Document2 doc;
		doc = BinderManager.openDocument(appContext, filePath);
		if (doc == null) {
			return;
		}

		DoorData data = doc.getDoorData(1);

		int max = data.getRowCount();
		// Template charts are looked for from row 250 up. Only the first row that has a flags
		// record and passes isEditableAt is copied, and then the loop stops.
		for (int i = 250; i < max; i++) {
			if (!(data.getValue(i, 0) instanceof FlagsAttr))// 没有有效格式
			{
				continue;
			}

			if (!isEditableAt(data, i))
				continue;

			ChartUtil.copyChart(data, i, document, chartIndex);
			// 设置更新事件
			CommonKit.setModified(document, chartIndex, true);
			CommonKit.setDataChanged(document, chartIndex, true);
			autoLayoutX = true;
			cacheEnabled = true;

			flush();

			break;
		}

		// The template document is closed whether or not a chart was copied.
		doc.close();
	}

	// checks the chart at idx of the given data against the series of this chart
	private boolean isEditableAt(DoorData data, int idx) {
		Object[] attrs = ChartUtil.getSeries(document, chartIndex, 720896);
		int style = CommonKit.getExtAttribute(data, idx, 196608, 16209);
			 
		int chartType = style >> 16;
		int subChartType = (style & 0x0000FFFF);

		int flag = 0;
		boolean containsNothing = allItemsHidden(attrs);

		if (chartType == 9 && !containsNothing) {
			int len = attrs.length;

			if (!((subChartType == 0 && len == 3)
					|| ((subChartType == 1 || subChartType == 2) && len == 4)
					|| (subChartType == 3 && len == 5))) { // 判断不合法
				flag = 3;
			}
		} else if (attrs != null && chartType == 8 && attrs.length == 1
				&& ChartHelper.findSeriesAttribute(document, (AdjustAttr) attrs[0], 32761) == null
				&& ChartHelper.findPointAttribute((AdjustAttr) attrs[0], 16239,
						document, chartIndex) == null) {
			flag = containsNothing ? -1 : 1;
		} else {
			flag = containsNothing ? -1 : 0;
		}

		if (flag > 0 || (flag < 0 && (chartType == 8 || chartType == 9)))
			return false;

		return true;
	}

	/**
	 * A null array or an array in which every item is hidden counts as all hidden; an empty array
	 * also returns true.
	 */
	private boolean allItemsHidden(Object[] items) {
		if (items == null)
			return true;

		int len = items.length;
		int edibleCount = len;
		for (int i = 0; i < len; i++) {
			AdjustAttr attr = (AdjustAttr) items[i];
			if(BorderEditor.isHidden(document, chartIndex, attr)) {
				edibleCount--;
			}
		}

		if (edibleCount == 0)
			return true;
		return false;
	}
	
	@Override
	public void addChartListener(ChartListener lis) {
		if (listenerList == null)
			listenerList = new EventListenerList();

		if (lis != null)
			listenerList.add(ChartListener.class, lis);

	}
	
	@Override
	public void removeChartListener(ChartListener lis) {
		if (listenerList == null)
			return;

		if (lis != null)
			listenerList.remove(ChartListener.class, lis);
	}

	private void fireEvent(ChartEvent evt) {
		if (listenerList == null)
			return;
		Object[] listenerArray = listenerList.getListenerList();
		// EventListenerList stores pairs of class and listener, so the walk goes back two slots at
		// a time, and listeners added last are notified first.
		for (int i = listenerArray.length - 2; i >= 0; i -= 2) {
			if (listenerArray[i] == ChartListener.class) {
				((ChartListener) listenerArray[i + 1]).chartChanged(evt);
			}
		}
	}

	@Override
	public void saveTemplate(String templateName) {
		if (templateName == null || templateName.length() == 0) {
			return;
		}

		// A template is only saved when the edited object is a chart-type solid; empty names are
		// ignored.
		if (chartEdit != null && chartEdit.getSolidObject() instanceof ISolidObject
				&& ((ISolidObject) chartEdit.getSolidObject()).isChartType()) {
			ChartTemplateSupport.saveChartTemplate(appContext, templateName);
		}
	}
	
}
