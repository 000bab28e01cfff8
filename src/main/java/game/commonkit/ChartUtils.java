package game.commonkit;

import emo.chart.control.ChartControl;
import emo.chart.control.ChartControlUtil;
import emo.chart.control.ChartUndo;
import emo.chart.dialog.wizard.ChartWizardCache;
import emo.chart.dialog.wizard.ChartWizardDialog;
import emo.chart.dialog.wizard.ChartWizardState;
import emo.doors.AttributeReader;
import emo.doors.BookDocument;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.DocumentFrame;
import emo.system.MessageBox;
import emo.system.ShapeContextMenu;

import app.api.chart.ChartBuilder;
import app.api.text.caret.Caret;
import app.chart.attr.axis.AxisInfo;
import app.chart.draw.ChartShapeMediator;
import app.chart.data.ChartObject;
import app.chart.model.SeriesUtil;
import app.format.FormatUtil;
import constants.ShapeTypeTable;
import app.obj.TextBoxContent;
import app.obj.data.CellAttributes;
import app.obj.data.DataReference;
import app.obj.style.TextStyleSource;
import app.office.labels.ChartSampleData;
import app.clipboard.SelectionEvent;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeUtils;
import app.shape.group.CompoundShape;
import app.shape.GroupShape;
import app.sheet.draw.shape.SheetDrawingLayer;
import app.sheet.draw.shape.SheetShapeView;
import app.sheet.model.range.CellBlock;
import app.sheet.view.SheetPane;
import app.text.content.EmbeddedChartContent;
import app.text.edit.shape.ShapePositionUtil;
import app.text.edit.shape.TextShapeMediator;
import app.text.layout3.ChartLayoutView;
import app.text.layout3.LayoutUtils;
import app.text.pos.PositionUtil;
import app.ui.layout.LayoutManagerUtil;
import app.undo.cmd.ChartCommand;
import sheet.edit.CompoundEdit;
import app.undo.edit.UndoableEdit;
import app.doc.util.TextEditor;
import app.word.doc.WordUtil;
import app.word.shape.ShapeLookup;
import app.word.style.ShapeStyleAttr;
import app.panel.geometry.ChartGeometry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Vector;

import javax.swing.JComponent;

public class ChartUtils {
	public static final double HALF_SCALE = 1.0D / 2;
	public static final Color LIGHT_GRAY = new Color(200, 200, 200);
	public static final Color MEDIUM_GRAY = new Color(140, 140, 140);
	public static final Color DARK_GRAY = new Color(125, 125, 125);
	public static final Color DARKEST_GRAY = new Color(75, 75, 75);
	private static boolean flag = false;
	public static StringBuffer textBuffer = new StringBuffer();
	public static Rectangle tempBounds = new Rectangle();
	private static int selectionType;
	private static boolean refreshing;

	public static Color getShadowColor(Color color) {
		return getScaledShadowColor(color, false);
	}

	public static Color getScaledShadowColor(Color color, boolean light) {
		if (color.equals(Color.white)) {
			return light ? LIGHT_GRAY : MEDIUM_GRAY;
		} else {
			return color.equals(Color.black)
					? (light ? Color.black : DARKEST_GRAY)
					: ColorUtil.getColor(Math.max((int) (color.getRed() * HALF_SCALE), 0),
							Math.max((int) (color.getGreen() * HALF_SCALE), 0),
							Math.max((int) (color.getBlue() * HALF_SCALE), 0), color.getAlpha());
		}
	}

	public static final boolean getFlag() {
		return flag;
	}

	public static final void setFlag(boolean value) {
		flag = value;
	}

	public static ShapeStyleAttr createAttributes(TextStyleSource source) {
		if (source == null) {
			return null;
		} else {
			ShapeStyleAttr attr = new ShapeStyleAttr();
			attr.styleType = (byte) source.getStyleType();
			attr.styleValue = source.getStyleValue();
			attr.weightMode = source.getPrimaryWeight() > 0 ? (byte) 1 : source.getSecondaryWeight() > 0 ? (byte) 2 : (byte) 0;
			attr.postureMode = source.getPrimaryPosture() > 0 ? (byte) 1 : source.getSecondaryPosture() > 0 ? (byte) 2 : (byte) 0;
			attr.underlined = source.getUnderline() > 0;
			attr.scriptMode = source.getSuperscript() > 0 ? (byte) 2 : source.getSubscript() > 0 ? (byte) 3 : (byte) 0;
			attr.strikeMode = source.getPrimaryStrike() > 0 ? (byte) 1 : source.getSecondaryStrike() > 0 ? (byte) 2 : (byte) 0;
			return attr;
		}
	}

	public static String insertLineBreaks(String text, float[] breaks) {
		if (text != null && breaks != null) {
			if (text.length() != 0 && breaks.length >= 3) {
				String normalized = text.replace('\u000b', '\n');
				int length = normalized.length();
				StringBuffer buffer = textBuffer;
				buffer.setLength(0);
				int end = (int) breaks[breaks.length - 1];
				if (end > 0 && end <= normalized.length()) {
					buffer.append(normalized.substring(0, end));
				} else {
					buffer.append(normalized);
				}

				// insert from the back so earlier positions stay valid
				for (int index = breaks.length - 1; index > 1; index--) {
					int position = (int) breaks[index];
					if (position - 1 >= 0 && position - 1 < normalized.length()) {
						char previous = normalized.charAt(position - 1);
						if (position < length && previous != '\n' && previous != '\r') {
							buffer.insert(position - (Character.isHighSurrogate(previous) ? 1 : 0), '\n');
						}
					}
				}

				String result = buffer.toString();
				char last = result.charAt(result.length() - 1);
				if (last != '\n' && last != '\r') {
					result = result + '\n';
				}

				return result;
			} else {
				return text;
			}
		} else {
			return "";
		}
	}

	public static final void applyChartFlags(DoorData door, int index) {
		int count = door.getRowLength(index);

		for (int i = 0; i < count; ++i) {
			ISolidObject object = (ISolidObject) door.getValue(index, i);
			if (object != null && object.isSelected() && object.getObjectType() == 3) {
				SolidContentInterface content = object.getDataByPointer();
				if (content != null && content instanceof ChartObject) {
					((ChartObject) content).setNeedsLayout(true);
					((ChartObject) content).setNeedsRepaint(true);
				}
			}
		}

	}

	public static float computeChartBounds(Rectangle bounds, ObjectMediatorHub hub, boolean useZoom) {
		float zoom = 1.0F;
		if (bounds != null && hub != null) {
			if (useZoom) {
				zoom = ((SheetPane) hub).getZoom();
			}

			if (zoom != 1.0F) {
				if (((SheetPane) hub).getSplitMode() == 0) {
					SheetModel2 sheet = ((SheetPane) hub).getSheet();
					CellBlock[] blocks = ((SheetPane) hub).getSelectionModel().getBlocks();
					int column = ((SheetPane) hub).getFirstColumn(blocks[0].getId());
					int row = ((SheetPane) hub).getFirstRow(blocks[0].getId());
					double zoomedX = sheet.getColumnsWidth(0, column, zoom);
					double zoomedY = sheet.getRowsHeight(0, row, zoom);
					double plainX = sheet.getColumnsWidth(0, column, 1.0F);
					double plainY = sheet.getRowsHeight(0, row, 1.0F);
					ChartControl chart = (ChartControl) hub.invoke(26, null);
					if (chart != null) {
						chart.setScale((float) (zoomedX / plainX));
						chart.setRotationAngle((float) (zoomedY / plainY));
					}

					((SheetDrawingLayer) sheet.getShapeModel()).setScaleDirty(true);
				}
			} else if (((SheetPane) hub).getSheet().getShapeLayer() != null) {
				ChartControl chart = (ChartControl) hub.invoke(26, null);
				if (chart != null) {
					chart.setScale(1.0F);
					chart.setRotationAngle(1.0F);
				}
			}

			Rectangle area = ((JComponent) hub).getBounds();
			int margin = (Integer) hub.invoke(50, (Integer) hub.invoke(12, null));
			float maxWidth = 360.0F * DlgUtility.POINT_TO_PIXEL + 10.0F;
			float maxHeight = 216.0F * DlgUtility.POINT_TO_PIXEL + 10.0F;
			double heightRatio = (area.height - margin) * 1.0D / maxHeight;
			double widthRatio = (area.width - margin) * 1.0D / maxWidth;
			int width;
			int height;
			int x;
			int y;
			if (heightRatio <= widthRatio) {
				width = (int) (heightRatio * maxWidth * zoom);
				height = (int) ((area.height - margin) * zoom);
				x = (area.width - width - margin) / 2;
				y = 0;
			} else {
				width = (int) ((area.width - margin) * zoom);
				height = (int) (widthRatio * maxHeight * zoom);
				x = 0;
				y = (area.height - height - margin) / 2;
			}

			bounds.x = x + 5;
			bounds.y = y + 5;
			bounds.width = width - 10;
			bounds.height = height - 10;
			return zoom;
		} else {
			return 1.0F;
		}
	}

	public static ISolidObject createChartObject(Document2 book, String[] names) {
		if (book != null && names != null && names.length == 1) {
			book.getApp().stopEditing();
			SpreadsheetView view = book.getView();
			boolean created = view == null;
			String sheetName = created ? names[0] + 1 : view.createSheetName(names[0]);
			if (created) {
				ReflectUtil.newInstanceWithArgs("emo.spreadsheet.CellEditor2", book, 1);
			}

			SpreadsheetView sheetView = book.getView();
			if (sheetView.isProtected()) {
				MessageBox.show("w11414");
				return null;
			} else {
				SheetModel2 sheet = created ? sheetView.getActiveSheet() : sheetView.addSheet();
				sheetView.renameSheet(sheet, sheetName);
				sheetView.setFlags(2097152L);
				book.getApp().getSheetManager().activate(book, null);
				names[0] = sheetName;
				String[] columnTitles = ChartSampleData.quarterLabels;
				String[] rowTitles = ChartSampleData.directions;
				int[][] values = new int[][] { { 35, 78, 71, 75 }, { 30, 28, 83, 73 }, { 38, 64, 70, 60 } };
				int rowCount = rowTitles.length;
				int columnCount = columnTitles.length;

				for (int row = 0; row <= rowCount; ++row) {
					for (int column = 0; column <= columnCount; ++column) {
						if (row != 0 && column != 0) {
							sheet.setCellValue(row, column, (long) values[row - 1][column - 1]);
						} else {
							String title = null;
							if (row > 0) {
								title = rowTitles[row - 1];
							} else if (column > 0) {
								title = columnTitles[column - 1];
							}

							sheet.setCellValue(row, column, title);
						}
					}
				}

				Vector ranges = new Vector<>();
				ranges.addElement(new CellRange(0, 0, rowCount, columnCount));
				return ((ChartBuilder) ReflectUtil.newInstanceWithArgs("emo.chart.dialog.wizard.r", sheet, true, false,
						null)).createChart(ranges);
			}
		} else {
			return null;
		}
	}

	public static ISolidObject createChartWithData(SheetModel2 sheet) {
		String[] columnTitles = ChartSampleData.quarterLabels;
		String[] rowTitles = ChartSampleData.directions;
		int[][] values = new int[][] { { 35, 78, 71, 75 }, { 30, 28, 83, 73 }, { 38, 64, 70, 60 } };
		int rowCount = rowTitles.length;
		int columnCount = columnTitles.length;

		for (int row = 0; row <= rowCount; ++row) {
			for (int column = 0; column <= columnCount; ++column) {
				if (row != 0 && column != 0) {
					sheet.setCellValue(row, column, (long) values[row - 1][column - 1]);
				} else {
					String title = null;
					if (row > 0) {
						title = rowTitles[row - 1];
					} else if (column > 0) {
						title = columnTitles[column - 1];
					}

					sheet.setCellValue(row, column, title);
				}
			}
		}

		Vector ranges = new Vector<>();
		ranges.addElement(new CellRange(0, 0, rowCount, columnCount));
		ChartBuilder builder = (ChartBuilder) ReflectUtil.newInstanceWithArgs("emo.chart.dialog.wizard.r", sheet, true,
				false, null);
		if (sheet.isCellChartSheet()) {
			sheet.prepareChartData();
			return builder.createCellChart(ranges, sheet.getChartSource(0), sheet.getChartAnchor(0));
		} else {
			return builder.createChart(ranges);
		}
	}

	public static ChartObject editChart(DoorData door, IShapeMediator mediator) {
		AppContext2 context = door.getBinder().getApp();
		Object subEditor = context.getAttribute("subChartEditor");
		if (subEditor != null) {
			if (((AppContext2) subEditor).getMainFrame().isVisible() || context.getAppType() != 2) {
				int choice = MessageBox.show("w12043");
				if (choice == 0 || choice == 2) {
					ENativeMethods.notifyOfficeCommand(2, (Object[]) null);
				}

				return null;
			}

			bringChartEditorToFront(context);
			context.putProperty("subChartEditor", null);
		}

		ChartWizardState.setWizardType(1);
		ChartWizardCache.reset();
		ISolidObject target = null;
		int wizardType = 4;
		int chartIndex = -1;
		ChartControl chart = null;
		if (mediator != null) {
			ISolidObject[] objects = ShapeObjectUtils.expandGroups(mediator.getSelectedObjects());
			if (objects != null && objects[0].getDataByPointer() != null
					&& objects[0].getDataByPointer() instanceof ChartObject) {
				ChartObject document = (ChartObject) objects[0].getDataByPointer();
				chart = document.getChartEditor();
				TextEditor word = mediator.getWord();
				if (chart != null && (chart.getEditState() != -1 || word != null && word.getViewMode() == 2)) {
					chartIndex = document.getEmbedIndex();
					target = objects[0];
					wizardType = 0;
				}
			}
		}

		if (wizardType == 0) {
			emo.chart.dialog.wizard.r wizard = new emo.chart.dialog.wizard.r(wizardType, null, chart, 0, target,
					(IShapeMediator) mediator);
			wizard.setChartIndex(chartIndex);

			try {
				(new ChartWizardDialog(door.getBinder().getApp().getMainFrame(), wizardType, wizard)).show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		} else {
			BookDocument book = (BookDocument) door.getBinder();
			SpreadsheetView view = new emo.spreadsheet.CellEditor2(book, true);
			SheetModel2 sheet = view.addSheet();
			int viewIndex = book.getViewIndex(view);
			emo.chart.dialog.wizard.r wizard = new emo.chart.dialog.wizard.r(door, viewIndex, sheet, wizardType, false,
					false, target);
			String[] columnTitles = ChartSampleData.seriesNames;
			String[] rowTitles = ChartSampleData.categoryNames;
			double[][] values = ChartSampleData.sampleMatrixA;
			int rowCount = rowTitles.length;
			int columnCount = columnTitles.length;

			for (int row = 0; row <= rowCount; ++row) {
				for (int column = 0; column <= columnCount; ++column) {
					if (row != 0 && column != 0) {
						sheet.setCellValue(row, column, values[row - 1][column - 1]);
					} else {
						String title = null;
						if (row > 0) {
							title = rowTitles[row - 1];
						} else if (column > 0) {
							title = columnTitles[column - 1];
						}

						sheet.setCellValue(row, column, title);
					}
				}
			}

			Vector ranges = new Vector<>();
			ranges.addElement(new CellRange(0, 0, rowCount, columnCount));
			if (wizard.prepare(ranges)) {
				try {
					(new ChartWizardDialog(door.getBinder().getApp().getMainFrame(), wizardType, wizard)).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (wizard.getCreatedObject() == null) {
				door.getBinder().removeSpreadsheetView(view);
				return null;
			} else {
				ChartObject document = (ChartObject) wizard.getCreatedObject().getDataByPointer();
				document.setEmbedIndex(viewIndex);
				return document;
			}
		}
	}

	public static void applyChartWizardSetting(SheetModel2 sheet, int kind, int subKind, int style, String title,
			ChartCommand command) {
		ChartBuilder builder = (ChartBuilder) ReflectUtil.newInstanceWithArgs("emo.chart.dialog.wizard.r", sheet, true,
				false, null);
		builder.applySetting(kind, subKind, style, title, command);
	}

	public static ChartControl getSelectedChart(AppContext2 context) {
		return findSelectedChart(context, false, false);
	}

	public static ChartControl findSelectedChart(AppContext2 context, boolean ignoreGrouped, boolean strict) {
		if (strict && context.getRuntimeState().locked) {
			return null;
		} else if (context.getDocumentManager().getCurrent() == null) {
			return null;
		} else {
			ChartControl chart = null;
			SpreadsheetView view = context.getDocumentManager().getCurrent().getActiveSheet();
			if (view != null) {
				selectionType = 0;
				SheetModel2 sheet = view.getActiveSheet();
				ObjectMediatorHub hub = context.getSheetComponent();
				if (context.viewMode == 0 && hub != null) {
					if (strict && ((SpreadsheetView) hub.invoke(23, null)).isEditing()) {
						return getSingleSelectedChart(context);
					}

					IShapeMediator mediator = (IShapeMediator) hub.invoke(21, null);
					ISolidObject[] objects = mediator == null ? null
							: ShapeObjectUtils.expandGroups(mediator.getSelectedObjects());
					if (objects != null && objects.length == 1 && objects[0].getObjectType() == 3) {
						if (objects[0].isSelected() && objects[0].getDataByPointer() instanceof ChartObject) {
							chart = ((ChartObject) objects[0].getDataByPointer()).getChartEditor();
							selectionType = 1;
							if (strict) {
								if (ShapeObjectUtils.expandGroups(chart.getShapeMediator().getSelectedObjects()) != null) {
									chart = null;
								} else if (objects[0].getGroup() != null) {
									chart = null;
								}
							}
						}
					} else if (sheet != null && sheet.isChartSheet()) {
						ChartObject sheetChart = view.getSheetChart(sheet.getIndex());
						if (sheetChart instanceof ChartObject) {
							chart = sheetChart.getChartEditor();
							selectionType = 2;
							ISolidObject[] innerObjects = ShapeObjectUtils
									.expandGroups(chart.getShapeMediator().getSelectedObjects());
							if (strict) {
								if (innerObjects != null) {
									if (innerObjects.length == 1 && innerObjects[0].getObjectType() == 3
											&& innerObjects[0].isSelected()) {
										if ((!ignoreGrouped || innerObjects[0].getGroup() == null)
												&& innerObjects[0].getDataByPointer() instanceof ChartObject) {
											chart = ((ChartObject) innerObjects[0].getDataByPointer()).getChartEditor();
											selectionType = 1;
											if (ShapeObjectUtils.expandGroups(
													chart.getShapeMediator().getSelectedObjects()) != null) {
												chart = null;
											} else if (hub.invoke(20, null) != null
													&& ((ChartControl) hub.invoke(20, null)).getShapeMediator()
															.isObjectSelect()) {
												chart = null;
											} else if (innerObjects[0].getGroup() != null) {
												chart = null;
											}
										}
									} else {
										chart = null;
									}
								}
							} else if (innerObjects != null && innerObjects.length == 1
									&& innerObjects[0].getObjectType() == 3
									&& innerObjects[0].isSelected()
									&& (!ignoreGrouped || innerObjects[0].getGroup() == null)
									&& innerObjects[0].getDataByPointer() instanceof ChartObject) {
								chart = ((ChartObject) innerObjects[0].getDataByPointer()).getChartEditor();
								selectionType = 1;
							}
						}
					} else if (sheet != null) {
						Object cellObject = view.getCellObject(sheet.getIndex(), sheet.getActiveRow(),
								sheet.getActiveColumn());
						if (cellObject instanceof ChartObject && ((ChartObject) cellObject).getChartEditor().getEditState() >= 0) {
							boolean active = hub != null && hub.invoke(36, null) == Boolean.TRUE;
							if (active || !strict) {
								chart = ((ChartObject) cellObject).getChartEditor();
								selectionType = 3;
							}
						} else if (cellObject instanceof ChartObject && strict
								&& ((ChartObject) cellObject).getChartEditor().getEditState() == -1) {
							chart = ((ChartObject) cellObject).getChartEditor();
							selectionType = 3;
						}
					}

					return chart;
				} else {
					return getSingleSelectedChart(context);
				}
			} else {
				return getSingleSelectedChart(context);
			}
		}
	}

	public static ChartControl findSelectedChartStrict(AppContext2 context, boolean ignoreGrouped, boolean strict) {
		if (strict && context.getRuntimeState().locked) {
			return null;
		}
		if (context.getDocumentManager().getCurrent() == null) {
			return null;
		}
		ChartControl chart = null;
		SpreadsheetView view = context.getDocumentManager().getCurrent().getActiveSheet();
		if (view != null) {
			selectionType = 0;
			SheetModel2 sheet = view.getActiveSheet();
			ObjectMediatorHub hub = context.getSheetComponent();
			ISolidObject[] objects = ShapeObjectUtils
					.expandGroups(((IShapeMediator) hub.invoke(21, null)).getSelectedObjects());
			if (objects != null && objects.length == 1 && objects[0].getObjectType() == 3) {
				if (objects[0].isSelected() && objects[0].getDataByPointer() instanceof ChartObject) {
					chart = ((ChartObject) objects[0].getDataByPointer()).getChartEditor();
					selectionType = 1;
					if (strict) {
						if (ShapeObjectUtils.expandGroups(chart.getShapeMediator().getSelectedObjects()) != null) {
							chart = null;
						} else if (((IShapeMediator) hub.invoke(21, null)).isObjectSelect()) {
							chart = null;
						} else if (objects[0].getGroup() != null) {
							chart = null;
						}
					}
				}
			} else if (sheet != null && sheet.isChartSheet()) {
				ChartObject sheetChart = view.getSheetChart(sheet.getIndex());
				if (sheetChart instanceof ChartObject) {
					chart = sheetChart.getChartEditor();
					selectionType = 2;
					ISolidObject[] innerObjects = ShapeObjectUtils
							.expandGroups(chart.getShapeMediator().getSelectedObjects());
					if (strict) {
						if (innerObjects != null) {
							if (innerObjects.length == 1 && innerObjects[0].getObjectType() == 3
									&& innerObjects[0].isSelected()) {
								if ((!ignoreGrouped || innerObjects[0].getGroup() == null)
										&& innerObjects[0].getDataByPointer() instanceof ChartObject) {
									chart = ((ChartObject) innerObjects[0].getDataByPointer()).getChartEditor();
									selectionType = 1;
									if (ShapeObjectUtils.expandGroups(chart.getShapeMediator().getSelectedObjects()) != null) {
										chart = null;
									} else if (hub.invoke(20, null) != null
											&& ((ChartControl) hub.invoke(20, null)).getShapeMediator()
													.isObjectSelect()) {
										chart = null;
									} else if (innerObjects[0].getGroup() != null) {
										chart = null;
									}
								}
							} else {
								chart = null;
							}
						}
					} else if (innerObjects != null && innerObjects.length == 1 && innerObjects[0].getObjectType() == 3
							&& innerObjects[0].isSelected()
							&& (!ignoreGrouped || innerObjects[0].getGroup() == null)
							&& innerObjects[0].getDataByPointer() instanceof ChartObject) {
						chart = ((ChartObject) innerObjects[0].getDataByPointer()).getChartEditor();
						selectionType = 1;
					}
				}
			} else if (sheet != null) {
				Object cellObject = view.getCellObject(sheet.getIndex(), sheet.getActiveRow(), sheet.getActiveColumn());
				if (cellObject instanceof ChartObject) {
					chart = ((ChartObject) cellObject).getChartEditor();
					selectionType = 3;
				}
			}
		}

		return chart;
	}

	public static ChartControl getSingleSelectedChart(AppContext2 context) {
		ChartControl chart = null;
		if (context.getShapeMediator() != null) {
			ISolidObject[] objects = ShapeObjectUtils.expandGroups(context.getShapeMediator().getSelectedObjects());
			if (objects != null && objects.length == 1
					&& objects[0].getObjectType() == 3 && objects[0].isSelected()
					&& objects[0].getDataByPointer() instanceof ChartObject) {
				chart = ((ChartObject) objects[0].getDataByPointer()).getChartEditor();
			}
		}

		return chart;
	}

	public static int getSelectionType() {
		return selectionType;
	}

	public static boolean isChartSelectionKind() {
		return selectionType == 3;
	}

	public static String getDisplayText(ISolidObject object) {
		if (object.isGroup()) {
			object = ShapeObjectUtils.expandGroups(new ISolidObject[] { object })[0];
		}

		return object.getShowText();
	}

	public static String getFirstWord(String text) {
		return text.indexOf(" ") < 0 ? text : text.substring(0, text.indexOf(" "));
	}

	public static boolean hasChartModel(AppContext2 context) {
		ChartControl chart = findSelectedChart(context, false, false);
		if (chart != null) {
			ShapeModel model = chart.getShapeModel();
			if (model != null && model.getCurrentObjects() != null) {
				return true;
			}
		}

		return false;
	}

	public static void refreshChartMenus(ChartControl chart) {
		updateChartMenuState(chart, true);
	}

	public static void updateChartMenuState(ChartControl chart, boolean full) {
		if (chart == null) {
			return;
		}

		try {
			int element = chart.getEditState();
			if (chart.getEditState() >= 0 || chart.getEditState() == -2) {
				if (isFillDisabled(chart)) {
					chart.getAppContext().getActionManager().setEnabledState(320, -33);
					chart.getAppContext().getActionManager().setEnabledState(366, 32);
				} else {
					chart.getAppContext().getActionManager().setEnabledState(320, -33);
					chart.getAppContext().getActionManager().setEnabledState(366, -33);
				}
			}

			ActionManager actions = chart.getAppContext().getActionManager();
			boolean enabled = chart.getAppContext().getRuntimeState().editMode != 1
					|| !chart.getAppContext().getRuntimeState().editable;
			actions.setEnabled3(815, true);
			if (!full) {
				return;
			}
			if (chart != null && element >= 0) {
				boolean areaLike = element == 6 || element == 5 || element == 19 || element == 20 || element == 30
						|| element == 31 || element == 10 || element == 11;
				if (areaLike || element == 21) {
					chart.getAppContext().getActionManager().setEnabledState(320, 32);
					chart.getAppContext().getActionManager().setEnabledState(1132, 32);
				}

				AppContext2 context = chart.getAppContext();
				if (context.getAppType() == 1 || context.getAppType() == 2) {
					updateChartMenuItems(chart.getAppContext());
				}

				actions.setEnabled3(-71, false);
				actions.setEnabled3(-69, false);
				actions.setEnabled3(792, false);
				actions.setEnabled3(794, false);
				actions.setEnabled3(795, false);
				actions.setEnabled3(796, false);
				actions.setEnabled3(812, false);
				actions.setEnabled3(804, false);
				actions.setEnabled3(-70, ((ChartControl) chart).hasDataSheet());
				AxisInfo axis;
				if (((ChartControl) chart).hasDataSheet() && chart.getOriginX() != 3) {
					axis = new AxisInfo(((ChartControl) chart).document, ((ChartControl) chart).chartIndex,
							chart.getEditState());
				} else {
					axis = new AxisInfo(((ChartControl) chart).document, ((ChartControl) chart).chartIndex);
				}

				if (ChartControlUtil.canEditDataTable(chart.getAppContext())) {
					actions.setEnabled3(812, enabled);
				}

				if (element != 38 && element != 40 && element != 39) {
					if (element == 37) {
						actions.setEnabled3(-69, enabled);
						actions.setEnabled3(-70, enabled);
						if (axis.getAxisType() != 1) {
							actions.setEnabled3(796, enabled);
						}
					} else if (element == 21) {
						actions.setEnabled3(792, enabled);
					} else if (element == 1 && chart.getOriginX() != 3 && chart.getOriginX() != 6) {
						actions.setEnabled3(804, enabled);
						if (axis.getAxisType() != 1) {
							actions.setEnabled3(794, enabled);
						}
					}
				} else {
					actions.setEnabled3(-71, enabled);
					actions.setEnabled3(-70, enabled);
					if (axis.getAxisType() != 1) {
						actions.setEnabled3(795, enabled);
					}
				}

				if (isTextRelatedType(element)) {
					actions.setEnabledState(138, -9);
				}

				if (!isTextRelatedType(element) && !((ChartControl) chart).isReadOnly()
						&& ((ChartControl) chart).getChartEditor().isEditing()) {
					actions.setEnabledState(325, 32);
					actions.setEnabledState(138, 32);
				} else if ((isTextRelatedType(element) || !((ChartControl) chart).getChartEditor().isEditing())
						&& !((ChartControl) chart).isReadOnly()) {
					actions.setEnabledState(325, -33);
					actions.setEnabledState(138, -33);
				}
			}

			((ChartControl) chart).getChartEditor().getRenderer().invalidate();
			DoorData door = chart.document;
			int chartIndex = chart.getChartIndex();
			int layoutKind = AttributeUtil.getChartLayoutKind(door, chartIndex);
			actions.setEnabled3(805, false);
			actions.setEnabled3(806, false);
			actions.setEnabled3(807, false);
			actions.setEnabled3(808, false);
			actions.setEnabled3(809, false);
			actions.setEnabled3(810, false);
			if (!ChartControlUtil.isLocked(chart.getAppContext())) {
				if (layoutKind < 0) {
					actions.setEnabled3(806, false);
					actions.setEnabled3(-70, false);
				} else if (layoutKind == 1) {
					switch (chart.getOriginX()) {
					case 3:
					case 6:
						actions.setEnabled3(805, enabled);
						actions.setEnabled3(806, enabled);
						actions.setEnabled3(807, enabled);
						break;
					case 4:
					case 7:
					case 8:
						actions.setEnabled3(805, enabled);
						actions.setEnabled3(809, enabled);
						actions.setEnabled3(810, enabled);
						actions.setEnabled3(806, enabled);
						actions.setEnabled3(807, enabled);
						break;
					case 13:
						actions.setEnabled3(805, enabled);
						actions.setEnabled3(809, enabled);
						actions.setEnabled3(810, enabled);
						actions.setEnabled3(806, enabled);
						break;
					default:
						actions.setEnabled3(805, enabled);
						actions.setEnabled3(809, enabled);
						actions.setEnabled3(810, enabled);
						actions.setEnabled3(806, enabled);
						actions.setEnabled3(807, enabled);
						actions.setEnabled3(808, enabled);
						break;
					}
				} else {
					actions.setEnabled3(805, enabled);
					actions.setEnabled3(809, enabled);
					int[] primary = SeriesUtil.findSeries(door, chartIndex, true, false, false);
					if (primary != null) {
						int primaryKind = AttributeUtil.getSeriesKind(door, chartIndex, primary[0]) >> 16;
						int[] secondary = SeriesUtil.findSeries(door, chartIndex, false, false, false);
						if (secondary != null) {
							int secondaryKind = AttributeUtil.getSeriesKind(door, chartIndex, secondary[0]) >> 16;
							if ((primaryKind == 3 || primaryKind == 6) && (secondaryKind == 3 || secondaryKind == 6)) {
								actions.setEnabled3(809, false);
							}
						}
					}

					boolean skipTrend = false;
					int[] first = SeriesUtil.findSeriesByIndex(door, chartIndex, 0);
					if (first != null) {
						int firstKind = AttributeUtil.getSeriesKind(door, chartIndex, first[0]) >> 16;
						skipTrend = AttributeUtil.getSeriesAttribute(door, chartIndex, 655360, first[0], -180) == 1
								&& (firstKind == 3 || firstKind == 6);
					}

					if (!skipTrend) {
						actions.setEnabled3(810, enabled);
					}

					actions.setEnabled3(806, enabled);
					actions.setEnabled3(807, enabled);
					if (SeriesUtil.hasSecondaryAxis(door, chartIndex)) {
						actions.setEnabled3(808, enabled);
					}
				}
			}
		} catch (Exception e) {
		}

	}

	private static boolean isTextRelatedType(int element) {
		return element == 0 || element == 2 || element == 3 || element == 12 || element == 6 || element == 5
				|| element == 19 || element == 20 || element == 33 || element == 7 || element == 9 || element == 8
				|| element == 23 || element == 22 || element == 34 || element == 16 || element == 15
				|| element == 25 || element == 24 || element == 17 || element == 18 || element == 32;
	}

	public static boolean isFillDisabled(ChartControl chart) {
		if (chart != null && !chart.isDataEditing()) {
			IShapeMediator mediator = chart.getShapeMediator();
			ISolidObject[] selected = mediator.getSelectedObjects();
			if (selected != null && selected.length > 0) {
				return !mediator.getToolbarInfo().canFill();
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	public static boolean isSelectedCellChart(AppContext2 context) {
		ChartControl chart = findSelectedChart(context, false, false);
		return chart != null && ((SheetModel2) chart.document.getOwner()).isCellChartSheet();
	}

	public static int getChartType(AppContext2 context) {
		ChartControl chart = findSelectedChart(context, false, false);
		return chart != null ? chart.getEditState() : -1;
	}

	public static void showChartDialog(ChartControl chart, int x, int y) {
		if (chart == null) {
			return;
		}
		int element = chart.getEditState();
		if (element < 0) {
			return;
		}
		if (chart.getAppContext().getRuntimeState().locked) {
			return;
		}
		int defaultMode = 5;
		int readOnlyMode = 4;
		boolean readOnly = ((ChartControl) chart).isReadOnly();
		int editMode = 103;
		chart.getAppContext().getActionManager().setEnabled3(-4, true);
		if (element == 2) {
			(new ShapeContextMenu(chart.getAppContext(), 1)).showAt(defaultMode, (Component) chart, x, y);
		} else if (element == 3) {
			(new ShapeContextMenu(chart.getAppContext(), chart.getOriginX() == 13 ? 106 : 6)).showAt(defaultMode,
					(Component) chart, x, y);
		} else if (element == 4) {
			(new ShapeContextMenu(chart.getAppContext(), 7)).showAt(defaultMode, (Component) chart, x, y);
		} else if (element == 7) {
			(new ShapeContextMenu(chart.getAppContext(), 0)).showAt(defaultMode, (Component) chart, x, y);
		} else if (element != 16 && element != 15 && element != 25 && element != 24) {
			if (element != 9 && element != 8 && element != 23 && element != 22 && element != 34) {
				if (element != 6 && element != 5 && element != 19 && element != 20 && element != 33) {
					if (element != 11 && element != 10 && element != 31 && element != 30 && element != 35
							&& element != 36 && element != 46 && element != 45 && element != 48
							&& element != 47) {
						if (element == 12) {
							(new ShapeContextMenu(chart.getAppContext(), 4)).showAt(defaultMode, (Component) chart, x, y);
						} else if (element == 1) {
							if (readOnly) {
								(new ShapeContextMenu(chart.getAppContext(), 11)).showAt(readOnlyMode, (Component) chart, x, y);
							} else {
								(new ShapeContextMenu(chart.getAppContext(), 11)).showAt(editMode, (Component) chart, x, y);
							}
						} else if (element == 13) {
							chart.getAppContext().getActionManager().setEnabled3(-4, true);
							if (readOnly) {
								(new ShapeContextMenu(chart.getAppContext(), 8)).showAt(readOnlyMode, (Component) chart, x, y);
							} else {
								(new ShapeContextMenu(chart.getAppContext(), 8)).showAt(editMode, (Component) chart, x, y);
							}
						} else if (element == 14) {
							chart.getAppContext().getActionManager().setEnabled3(-4, true);
							if (readOnly) {
								(new ShapeContextMenu(chart.getAppContext(), 9)).showAt(readOnlyMode, (Component) chart, x, y);
							} else {
								(new ShapeContextMenu(chart.getAppContext(), 9)).showAt(editMode, (Component) chart, x, y);
							}
						} else if (element == 21) {
							(new ShapeContextMenu(chart.getAppContext(), 13)).showAt(defaultMode, (Component) chart, x, y);
						} else if (element == 0) {
							int sourceCount = AttributeUtil.getLinkedSourceCount(chart.document, chart.getChartIndex());
							if (chart.document.getOwner() instanceof SheetModel2
									&& ((IShapeMediator) chart.getAppContext().getSheetComponent().invoke(21, null))
											.getSelectedObjects() == null) {
								if (sourceCount <= 0) {
									(new ShapeContextMenu(chart.getAppContext(), 10, true)).showAt(readOnlyMode,
											(Component) chart, x, y);
								} else {
									(new ShapeContextMenu(chart.getAppContext(), 10)).showAt(readOnlyMode,
											(Component) chart, x, y);
								}
							}
						} else if (element == 41) {
							(new ShapeContextMenu(chart.getAppContext(), 16)).showAt(defaultMode, (Component) chart, x, y);
						} else if (element == 44) {
							(new ShapeContextMenu(chart.getAppContext(), 17)).showAt(defaultMode, (Component) chart, x, y);
						} else if (element == 26) {
							chart.getAppContext().getActionManager().setEnabled3(-48, true);
							chart.getAppContext().getActionManager().setEnabled3(-47, true);
							chart.getAppContext().getActionManager().setIntValue(-47, 0);
							(new ShapeContextMenu(chart.getAppContext())).showAt(69, (Component) chart, x, y);
						} else if (element == 27) {
							chart.getAppContext().getActionManager().setEnabled3(-48, true);
							chart.getAppContext().getActionManager().setEnabled3(-47, true);
							chart.getAppContext().getActionManager().setIntValue(-47, 1);
							(new ShapeContextMenu(chart.getAppContext())).showAt(69, (Component) chart, x, y);
						} else if (element == 38) {
							(new ShapeContextMenu(chart.getAppContext())).showAt(89, (Component) chart, x, y);
						} else if (element == 40) {
							(new ShapeContextMenu(chart.getAppContext())).showAt(90, (Component) chart, x, y);
						} else if (element == 39) {
							(new ShapeContextMenu(chart.getAppContext())).showAt(91, (Component) chart, x, y);
						} else if (element == 37) {
							(new ShapeContextMenu(chart.getAppContext())).showAt(88, (Component) chart, x, y);
						} else {
							(new ShapeContextMenu(chart.getAppContext(), 15)).showAt(defaultMode, (Component) chart, x, y);
						}
					} else {
						(new ShapeContextMenu(chart.getAppContext(), 3)).showAt(defaultMode, (Component) chart, x, y);
					}
				} else {
					if (element == 6 && chart.hasPrimaryVariant() || element == 20 && chart.hasSecondaryVariant()) {
						chart.getAppContext().getActionManager().setIntValue(-4, 1);
					} else {
						chart.getAppContext().getActionManager().setIntValue(-4, 0);
					}

					(new ShapeContextMenu(chart.getAppContext(), 2)).showAt(defaultMode, (Component) chart, x, y);
				}
			} else {
				(new ShapeContextMenu(chart.getAppContext(), 5)).showAt(defaultMode, (Component) chart, x, y);
			}
		} else {
			(new ShapeContextMenu(chart.getAppContext(), 14)).showAt(defaultMode, (Component) chart, x, y);
		}
	}

	public static void refreshSelectedCharts(IShapeMediator mediator, boolean deselect) {
		if (mediator == null) {
			return;
		}

		try {
			ISolidObject[] selected = mediator.getSelectedObjects();
			if (selected != null) {
				int count = selected.length;

				for (int i = 0; i < count; ++i) {
					if (selected[i].getObjectType() == 3) {
						ISolidObject object = selected[i];
						if (object != null && object.getDataByPointer() instanceof ChartObject) {
							ChartObject content = (ChartObject) object.getDataByPointer();
							ChartControl chart = content.getChartEditor();
							content.detachView((JComponent) mediator.getView(), false);
							chart.clearSelection();
							if (deselect) {
								if (chart.document.getBinder().getApp().getSheetComponent() != null) {
									object.setSelected((ShapeView) chart.document.getBinder().getApp()
											.getSheetComponent().invoke(22, null), false);
								}

								chart.setSelectedIndex(-1);
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}

	}

	public static void stopChartEdit2(AppContext2 context) {
		ObjectMediatorHub hub = context.getSheetComponent();
		if (hub != null) {
			((SheetPane) hub).getChartEditor().stopChartEdit();
		}

	}

	public static void repaintChart(AppContext2 context) {
		if (context == null) {
			return;
		}

		ObjectMediatorHub hub = context.getSheetComponent();
		if (hub != null && !AppContext2.batchUpdating) {
			hub.invoke(41, null);
			((JComponent) hub).repaint();
		}

	}

	public static Color getPaletteColor(int index) {
		if (index > ShapeTypeTable.PALETTE.length - 1) {
			index %= ShapeTypeTable.PALETTE.length - 1;
		}

		return ShapeTypeTable.PALETTE[index];
	}

	public static Color getSeriesColor(int index, int count, int scheme, int mode) {
		return getSeriesColorEx(index, count, scheme, mode, -1);
	}

	public static Color getSeriesColorEx(int index, int count, int scheme, int mode, int unused) {
		if (scheme == -1 || mode == -1 || mode == 0) {
			return getPaletteColor(index);
		}

		return computeGradientColor(index, count, scheme);
	}

	private static Color computeGradientColor(int index, int count, int scheme) {
		int schemeIndex;
		if (scheme % 8 > 1) {
			schemeIndex = (scheme % 8 - 1) % 7;
		} else {
			if (scheme % 8 == 1) {
				return getDefaultColor(index);
			}

			schemeIndex = scheme % 8 % 7;
		}

		int offset = schemeIndex * 3;
		float baseHue = ShapeTypeTable.SCHEME_HSV[offset];
		float baseSaturation = ShapeTypeTable.SCHEME_HSV[offset + 1];
		float baseValue = ShapeTypeTable.SCHEME_HSV[offset + 2];
		float hue = baseHue;
		float saturation = baseSaturation;
		float value = baseValue;
		// logarithmic curves for the darker half of the series
		float darkSaturationSlope = (float) (-0.0993 * Math.log(count + 1) / Math.log(2.718281828459045) + 1.0807);
		float darkSaturationBase = baseSaturation;
		float darkValueSlope = (float) (3.9425 * Math.log(count + 1) / Math.log(2.718281828459045) + -22.942);
		float darkValueBase = baseValue;
		// logarithmic curves for the lighter half of the series
		float lightHueSlope = (float) (-2.4451 * Math.log((count + 1) / 1.0F) / Math.log(2.718281828459045) + 10.182);
		float lightHueBase = baseHue;
		float lightSaturationSlope = (float) (13.142 * Math.log((count + 1) / 1.3F) / Math.log(2.718281828459045)
				- 59.558);
		float lightSaturationBase = baseSaturation;
		float lightValueSlope = (float) (-3.0327 * Math.log((count + 1) / 4.0F) / Math.log(2.718281828459045) + 16.273);
		float lightValueBase = baseValue;
		boolean oddCount = (count + 1) % 2 != 0;
		int step;
		boolean lighter;
		if (oddCount) {
			if (index < count / 2) {
				step = count / 2 - index;
				lighter = false;
			} else {
				if (index <= count / 2) {
					return createHsvColor(hue / 359.0F, saturation / 100.0F, value / 100.0F);
				}

				step = index - count / 2;
				lighter = true;
			}
		} else if (index <= count / 2) {
			step = count / 2 - index + 1;
			lighter = false;
		} else {
			step = index - count / 2;
			lighter = true;
		}

		++step;
		if (lighter) {
			if (count > 79) {
				hue = lightHueBase - step * 360.0F / (count + 1) * 5.0F / 180.0F;
				saturation = lightSaturationBase - step * lightSaturationBase / (count + 1);
				value = lightValueBase + step * (100.0F - lightValueBase) / (count + 1);
			} else {
				hue = (float) (lightHueSlope * Math.log(step) / Math.log(2.718281828459045) + lightHueBase);
				saturation = (float) (lightSaturationSlope * Math.log(step) / Math.log(2.718281828459045)
						+ lightSaturationBase);
				value = (float) (lightValueSlope * Math.log(step) / Math.log(2.718281828459045) + lightValueBase);
			}
		} else if (count > 79) {
			saturation = darkSaturationBase + step * (100.0F - lightSaturationBase) / (count + 1);
			value = darkValueBase - step * darkValueBase / (count + 1);
		} else {
			saturation = (float) (darkSaturationSlope * Math.log(step) / Math.log(2.718281828459045)
					+ darkSaturationBase);
			value = (float) (darkValueSlope * Math.log(step) / Math.log(2.718281828459045) + darkValueBase);
		}

		if (hue > 359.0F) {
			hue = 359.0F;
		} else if (hue < 0.0F) {
			hue = 0.0F;
		}

		if (saturation > 100.0F) {
			saturation = 100.0F;
		} else if (saturation < 0.0F) {
			saturation = 0.0F;
		}

		if (value > 90.0F) {
			value = 90.0F;
		} else if (value < 40.0F) {
			value = 40.0F;
		}

		return createHsvColor(hue / 359.0F, saturation / 100.0F, value / 100.0F);
	}

	private static Color createHsvColor(float hue, float saturation, float value) {
		return new Color(hsvToRgb(hue, saturation, value));
	}

	protected static int hsvToRgb(float hue, float saturation, float value) {
		// quantize hue and saturation to the picker's resolution first
		int hueStep = (int) (hue * ChartGeometry.hueSteps);
		int saturationGap = ChartGeometry.saturationSteps - (int) (saturation * ChartGeometry.saturationSteps);
		int saturationSteps = ChartGeometry.saturationSteps;
		int hueSteps = ChartGeometry.hueSteps;
		float gapRatio = (float) saturationGap / saturationSteps;
		float huePosition = hueStep * (1.0F / hueSteps);
		float chroma = 1.0F - gapRatio;
		int red = 0;
		int green = 0;
		int blue = 0;
		if (chroma == 0.0F) {
			int gray = (int) (value * 255.0F);
			blue = gray;
			green = gray;
			red = gray;
		} else {
			double scaled = value * 255.0;
			int top = (int) scaled;
			double sector = (huePosition >= 0.0F ? huePosition - (int) huePosition
					: huePosition - Math.floor(huePosition)) * 6.0;
			int sectorIndex = (int) sector;
			double fraction = sector - sectorIndex;
			int low = (int) (scaled * (1.0 - chroma));
			int falling = (int) (scaled * (1.0 - chroma * fraction));
			int rising = (int) (scaled * (1.0 - chroma * (1.0 - fraction)));
			switch (sectorIndex) {
			case 0:
				red = top;
				green = rising;
				blue = low;
				break;
			case 1:
				red = falling;
				green = top;
				blue = low;
				break;
			case 2:
				red = low;
				green = top;
				blue = rising;
				break;
			case 3:
				red = low;
				green = falling;
				blue = top;
				break;
			case 4:
				red = rising;
				green = low;
				blue = top;
				break;
			case 5:
				red = top;
				green = low;
				blue = falling;
				break;
			default:
				break;
			}
		}

		return 0xff000000 | red << 16 | green << 8 | blue << 0;
	}

	public static Color getDefaultColor(int index) {
		int offset = index % 16 * 3;
		return createHsvColor(ShapeTypeTable.DEFAULT_HSV[offset] / 359.0F, ShapeTypeTable.DEFAULT_HSV[offset + 1] / 100.0F,
				ShapeTypeTable.DEFAULT_HSV[offset + 2] / 100.0F);
	}

	public static void setRefreshing(boolean value) {
		refreshing = value;
	}

	public static boolean isRefreshing() {
		return refreshing;
	}

	public static boolean isCellDataValid(DoorData door, int index, DataReference reference) {
		SpreadsheetView view = ChartControlUtil.findSpreadsheetView(door, reference.getSource(), index);
		if (view == null) {
			return false;
		}
		SheetModel2 sheet;
		if ((reference.getFlags() & 0x60000) == 0 && reference.getSheetIndex() >= 0
				&& (sheet = view.getSheet(reference.getSheetIndex())) != null) {
			int[] startRows = reference.getStartRows();
			int[] startColumns = reference.getStartColumns();
			int[] endRows = reference.getEndRows();
			int[] endColumns = reference.getEndColumns();
			if (startRows != null && startColumns != null && endRows != null && endColumns != null
					&& startRows.length != 0) {
				boolean singleRow = startRows[0] == endRows[0];
				int count = startRows.length;
				if (singleRow) {
					for (int i = 0; i < count; ++i) {
						int startRow = startRows[i];
						int startColumn = startColumns[i];
						int endRow = endRows[i];
						int endColumn = endColumns[i];
						if (sheet.isRowHidden(startRow)) {
							return true;
						}

						for (int column = startColumn; column <= endColumn; ++column) {
							if (!sheet.isColumnHidden(column)) {
								return false;
							}
						}
					}

					return true;
				}

				for (int i = 0; i < count; ++i) {
					int startRow = startRows[i];
					int startColumn = startColumns[i];
					int endRow = endRows[i];
					int endColumn = endColumns[i];
					if (sheet.isColumnHidden(startColumn)) {
						return true;
					}

					for (int row = startRow; row <= endRow; ++row) {
						if (!sheet.isRowHidden(row)) {
							return false;
						}
					}
				}

				return true;
			}
			return false;
		}
		return false;
	}

	public static boolean canEditFormulaCell(DoorData door, int index, CellAttributes attributes) {
		if ((AttributeUtil.getAttributeFlags(door, index, 196608, -197) & 1) != 1) {
			return false;
		}
		int options = AttributeReader.getInt(attributes.getAttributes(), 16240);
		if (options != Integer.MAX_VALUE && (options >> 2 & 1) != 0) {
			int listIndex = AttributeUtil.getAttributeInt(door, index, 196608, 16210);
			int itemIndex = AttributeReader.getInt(attributes.getAttributes(), 16238);
			int sourceIndex = AttributeUtil.getAttributeInt(door, index, 196608, 16697);
			if (listIndex != -1 && itemIndex != Integer.MAX_VALUE) {
				Object[] references = door.getRow(listIndex);
				if (references != null && itemIndex >= 0 && itemIndex < references.length
						&& references[itemIndex] != null) {
					if (!isCellDataValid(door, sourceIndex, (DataReference) references[itemIndex])) {
						String bookName = AttributeUtil.getAttributeString(door, index, 196608, 16698);
						if (bookName != null && !"".equals(bookName)
								&& door.getBinder().getApp().getDocumentManager().findBinder(bookName) == null) {
							String[] rows = (String[]) AttributeReader.getValue(attributes.getAttributes(), 32619, door);
							String[] columns = (String[]) AttributeReader.getValue(attributes.getAttributes(), 32620,
									door);
							if (rows == null && columns == null) {
								return true;
							}
						}

						return false;
					}

					return true;
				}
			}
		} else if ((options >> 2 & 1) == 0
				&& AttributeReader.getValue(attributes.getAttributes(), 32760, door) == null) {
			return true;
		}
		return false;
	}

	public static void beginChartTextEdit(ISolidObject object, ChartObject content, ShapeView view,
			Point2D location) {
		if (object.getCellObjectSheet().getBinder().getApp().getPermissionManager()
				.canEdit(object.getCellObjectSheet().getBinder().getApp())) {
			if (content != null && !content.isEditing()) {
				if (!(view instanceof SheetShapeView)) {
					view.beginEdit(object);
				} else {
					double viewScale = view.getViewScale();
					Rectangle2D textBounds;
					if (ShapeObjectUtils.needsComputedTextBounds(object)) {
						textBounds = ShapeUtils.getTextBounds(object, 1.0D, 1.0D, null);
					} else {
						textBounds = object.getShapeByPointer().getTextSize();
					}

					content.setEditingText(true);
					view.setChartEdit(true);
					if (location == null) {
						location = view.getViewLocation();
					}

					float heightScale = (float) (viewScale / view.getWHScale());
					double x = textBounds.getX() * viewScale + location.getX();
					double y = textBounds.getY() * heightScale + location.getY();
					double width = textBounds.getWidth() * viewScale;
					double height = textBounds.getHeight() * heightScale;
					tempBounds.setFrame(x, y, width, height);
					ChartControl chart = content.getChartEditor();
					if (chart != null) {
						chart.setScale((float) viewScale);
						chart.setRotationAngle(heightScale);
					}

					content.beginEdit(view.getComponent(), (float) x, (float) y, (float) width,
							(float) height, 0.0D, (float) viewScale);
				}
			}
		}
	}

	public static Rectangle2D.Float getChartEditModeRect(ShapeView view) {
		if (view != null && view.getMediator() != null) {
			IShapeMediator mediator = view.getMediator();
			return (Rectangle2D.Float) mediator.call(8, null);
		} else {
			return null;
		}
	}

	public static void setChartStyle(AppContext2 context, int style, boolean apply, int index) {
		ChartControl chart = (ChartControl) getSelectedChart(context);
		if (chart != null) {
			chart.performCommand(style, apply, index);
		}

	}

	public static int getChartEditMode(ChartObject document) {
		if (document != null && document.getCurrentShape() != null
				&& !(document.getCurrentShape().getOwner() instanceof SheetModel2)) {
			return document.getEmbedIndex() != -1 ? 1 : 2;
		} else {
			return 0;
		}
	}

	public static void createTextBox(ChartObject document, String text, CompoundEdit edit) {
		ChartControl chart = document.getChartEditor();
		if (chart == null) {
			return;
		}

		IShapeMediator mediator = chart.getShapeMediator();
		if (!(mediator instanceof ChartShapeMediator)) {
			return;
		}

		IShapeMediator editMediator = (ChartShapeMediator) mediator;
		ISolidObject solidObject = mediator.getSolidObject(0);
		TextBoxContent content = (TextBoxContent) solidObject.getDataByPointer();
		if (content == null) {
			content = new TextBoxContent(editMediator.getMainControl(), text);
			solidObject.setDataByPointer(content);
		} else {
			content.setText(text);
		}

		content.setDoorData(document.getCurrentShape());
		Dimension size = new Dimension(content.getPreferredWidth(), content.getPreferredHeight());
		if (size.width > chart.getWidth()) {
			size.width = chart.getWidth() - 6;
		}

		if (size.height > chart.getHeight()) {
			size.height = chart.getHeight() - 6;
		}

		solidObject.setBounds(3.0F, 3.0F, size.width, size.height);
		if (edit != null) {
			edit.addEdit(new BarcodeEditCommand(editMediator, editMediator.getSelectedObjects(), null));
		}

		editMediator.deSelectAll();
		UndoableEdit addEdit = editMediator.addObject(solidObject);
		if (edit != null) {
			edit.addEdit(addEdit);
		}

		editMediator.getModel().fireStateChangeEvent(
				SelectionEvent.obtainSingleFlagged(editMediator.getView(), solidObject, false));
		editMediator.select(solidObject, true);
		editMediator.synchronizeState(solidObject);
	}

	public static int getChartEditModeAt(DoorData door, int index) {
		if (door == null) {
			return -1;
		} else {
			Object[] objects = door.getRow(index);
			if (!(objects[0] instanceof ChartControl)) {
				return -1;
			} else {
				ChartObject document = ((ChartControl) objects[0]).getChartEditor();
				if (document != null && document.getCurrentShape() != null
						&& !(document.getCurrentShape().getOwner() instanceof SheetModel2)) {
					return document.getEmbedIndex() != -1 ? 1 : 2;
				} else {
					return 0;
				}
			}
		}
	}

	public static void openChartEditor(IShapeMediator mediator, AppContext2 context) {
		ISolidObject[] selected = mediator.getSelectedObjects();
		if (selected != null && selected.length == 1) {
			int count = selected.length;

			for (int i = 0; i < count; ++i) {
				if (selected[i].getObjectType() == 3) {
					ISolidObject object = selected[i];
					if (object.getDataByPointer() instanceof ChartObject) {
						ChartObject document = (ChartObject) object.getDataByPointer();
						if (!(document.getCurrentShape().getOwner() instanceof SheetModel2)) {
							ChartControl chart = document.getChartEditor();
							chart.getShapeMediator().deSelectAll(false);
							chart.clearSelection();
							chart.setSelectedIndex(-1);
							mediator.deSelectAll(object);
							TextEditor word = WordUtil.getWordDocument(context);
							if (word != null && WordUtil.isTextDocument(word.getEditorType())) {
								Caret caret = word.getCaret();
								long[] selection = word.getSelection();
								long offset = ShapePositionUtil.getObjectOffset(word.getDocumentId(), object);
								if (PositionUtil.getArea(offset) == 5764607523034234880L) {
									selection[2] = offset;
									selection[3] = offset + 1L;
									ISolidObject textObject = ShapeLookup.findObjectAt(word, offset);
									if (textObject != null) {
										ShapeView view = mediator.getView();
										textObject.setSelected(view, true);
										if (textObject.getObjectType() == 23) {
											view.beginEdit(textObject);
										} else if (!textObject.isEditing()) {
											view.beginEdit();
										}
									}
								}

								caret.setNotify(false);
								caret.setMark(selection[2]);
								caret.moveTo(selection[2], true);
								caret.setNotify(true);
							}
						}
					}
				}
			}

		}
	}

	public static void onSheetChanged(TextEditor document) {
	}

	public static boolean hasMainChartEditor(AppContext2 context) {
		return context.getAttribute("mainChartEditor") != null;
	}

	public static AppContext2 getChartEditor(DoorData door) {
		if (door.getBinder() != null && door.getBinder() instanceof SheetModel2) {
			SheetModel2 sheet = (SheetModel2) door.getBinder();
			if (sheet.getSpreadsheetView() != null) {
				return sheet.getSpreadsheetView().getOwnerContext();
			}
		}

		return door.getBinder().getApp();
	}

	public static void updateChartLayout(AppContext2 context, boolean value) {
		LayoutManagerUtil.updateLayout(context, value);
	}

	public static void updateChartMenuItems(AppContext2 context) {
		if (context.docSettings.selectChart != -1) {
			ISolidObject[] selected = context.getShapeMediator().getSelectedObjects();
			boolean enabled = selected == null || selected.length != 1 || selected[0] == null
					|| !selected[0].isGroup();
			ActionManager actions = context.getActionManager();
			actions.setEnabled3(816, enabled);
			actions.setEnabled3(815, enabled);
			actions.setEnabled3(817, enabled);
			actions.setEnabled3(1105, enabled);
			ChartControl chart = getSingleSelectedChart(context);
			if (chart != null) {
				actions.setEnabled3(-70, enabled && ((ChartControl) chart).getDataModel().isEditable());
				int sourceCount = AttributeUtil.getLinkedSourceCount(((ChartControl) chart).document,
						((ChartControl) chart).chartIndex);
				actions.setEnabled3(-70, enabled && sourceCount > 0 && ((ChartControl) chart).getDataModel().isEditable());
				actions.setProperty(815, 119, 3, enabled && sourceCount <= 0);
			}
		}

	}

	public static boolean openFileInShell(AppContext2 context, String path) {
		String verb = "open";
		ENativeMethods.shellExe(40, verb, path, "", 1);
		boolean opened = ENativeMethods.shellExe(40, verb, path, "", 1);
		if (context != null) {
			int documentCount = context.getDocumentCount();
			if (context.getMainFrame() != null && documentCount > 0
					&& FileExtensionHelper.isSupportedFile(context, new File(path), false)
					&& context.getPermissionManager().isForeground(context)
					|| context.getAppType() == 2 && documentCount == -1 && path.endsWith(".eio")) {
				context.getMainFrame().toBack();
			}
		}

		return opened;
	}

	public static void bringChartEditorToFront(Object source) {
		if (source != null) {
			AppContext2 editor = null;
			if (source instanceof ISolidObject) {
				ISolidObject object = (ISolidObject) source;
				if (object.getDataByPointer() instanceof ChartObject) {
					editor = ((ChartObject) object.getDataByPointer()).getEditorContext();
				}
			} else if (source instanceof ISolidObject[]) {
				ISolidObject[] objects = (ISolidObject[]) source;
				int count = objects.length;

				for (int i = 0; i < count; ++i) {
					ISolidObject object = objects[i];
					if (object.getDataByPointer() instanceof ChartObject) {
						editor = ((ChartObject) object.getDataByPointer()).getEditorContext();
					}
				}
			} else if (source instanceof ChartObject) {
				editor = ((ChartObject) source).getEditorContext();
			} else if (source instanceof ChartControl) {
				editor = ((ChartControl) source).getChartEditor().getEditorContext();
			} else if (source instanceof AppContext2) {
				editor = (AppContext2) ((AppContext2) source).getAttribute("subChartEditor");
			}

			if (editor != null && editor.getAttribute("mainChartEditor") != null
					&& editor.frameWindow != null) {
				editor.showMainFrame();
			}

		}
	}

	public static void setSubChartEditorVisible(AppContext2 context, boolean visible) {
		Object editor = context.getAttribute("subChartEditor");
		if (editor != null && ((AppContext2) editor).getMainFrame() != null) {
			((AppContext2) editor).getMainFrame().setVisible(visible);
			((AppContext2) editor).getMainFrame().setExtendedState(visible ? 0 : 1);
			((AppContext2) editor).getMainFrame().setEnabled(visible);
		}

	}

	public static ISolidObject getSubChartObject(AppContext2 context) {
		Object editor = context.getAttribute("subChartEditor");
		return editor != null
				? (ISolidObject) ((ChartObject) ((AppContext2) editor).getAttribute(ChartObject.class))
						.getSolidObject()
				: null;
	}

	public static boolean isChartWizardPanel(Object source) {
		if (source == null) {
			return false;
		} else if (source instanceof ChartWizardDialog) {
			return ((ChartWizardDialog) source).getDailogType() == 1;
		} else if (source instanceof MessageBox) {
			MessageBox box = (MessageBox) source;
			if (box.getParent() instanceof DocumentFrame) {
				return hasMainChartEditor(((DocumentFrame) box.getParent()).getAppContext());
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public static int getChartId(DoorData door) {
		if (door.getBinder() instanceof SheetModel2) {
			SheetModel2 sheet = (SheetModel2) door.getBinder();
			if (!sheet.getSpreadsheetView().isEmbedded()) {
				return -1;
			} else {
				return sheet.getSheet().getViewIndex(sheet.getSpreadsheetView());
			}
		} else {
			return -1;
		}
	}

	public static String getChartName(ChartObject document) {
		if (document == null) {
			return "";
		} else {
			String title = document.getTitle();
			return "".equals(title) ? (FormatUtil.usesAlternateTitle(document.getCurrentShape()) ? ChartSampleData.CHART_TITLES[2]
					: ChartSampleData.CHART_TITLES[1])
					: title;
		}
	}

	public static void resizeSelectedChart(AppContext2 context) {
		if (context == null) {
			return;
		}

		IShapeMediator mediator = context.getShapeMediator();
		if (mediator == null) {
			return;
		}

		ISolidObject[] selected = mediator.getSelectedObjects();
		if (selected != null && selected.length == 1
				&& selected[0].getDataByPointer() instanceof ChartObject && mediator instanceof TextShapeMediator) {
			ChartObject document = (ChartObject) selected[0].getDataByPointer();
			TextEditor word = WordUtil.getWordDocument(context);
			if (document != null && word != null && document.isEditing()) {
				Rectangle rectangle = new Rectangle();
				Rectangle origin = LayoutUtils.getObjectOrigin(selected[0].getX(), selected[0].getY(), rectangle, word);
				float zoom = word.getZoom();
				document.resetSize((float) ((origin.getX() + selected[0].getX()) * zoom),
						(float) ((origin.getY() + selected[0].getY()) * zoom),
						selected[0].getWidth() * zoom, selected[0].getHeight() * zoom, zoom);
			}

		}
	}

	public static void fireChartChange(AppContext2 context) {
		if (context != null && context.getAppType() == 2) {
			IShapeMediator mediator = context.getShapeMediator();
			if (mediator != null) {
				mediator.getModel().fireStateChangeEvent(
						SelectionEvent.obtainMultiFlaggedAtLevel(mediator.getView(), mediator.getSelectedObjects(), false, 147));
			}
		}

	}

	public static boolean hasSelectedChartType(SheetPane pane) {
		if (pane == null) {
			return false;
		} else {
			IShapeMediator mediator = (IShapeMediator) pane.getAttribute(21, null);
			if (mediator != null && mediator.getModel() != null) {
				ISolidObject[] allObjects = mediator.getModel().getAllObjects(false);
				if (allObjects == null || allObjects.length == 0) {
					return false;
				}

				int count = allObjects.length;

				for (int i = 0; i < count; ++i) {
					ISolidObject object = allObjects[i];
					if (object.isChartType() && object.isSelected()) {
						return true;
					}
				}

				return false;
			} else {
				return false;
			}
		}
	}

	public static void finishChartEdit(AppContext2 context, ChartControl chart, SheetPane pane) {
		if (chart.isModified()) {
			chart.selectElement(-1, false);
			chart.performCommand(5, true, -1);
			ChartUndo.postEdit(context, chart, ChartUndo.createEdit(chart, -1, chart.getEditState()));
			if ((Boolean) pane.getAttribute(36, null)) {
				pane.getAttribute(3, null);
			}

			if (context.statusBar != null) {
				context.statusBar.reset(0);
			}

			chart.repaint();
		}
	}

	public static void refreshChartObjects(AppContext2 context, IShapeMediator mediator) {
		if (hasMainChartEditor(context)) {
			ISolidObject[] current = mediator.getModel().getCurrentObjects();
			if (current != null && current.length > 0) {
				try {
					int count = current.length;

					for (int i = 0; i < count; ++i) {
						ISolidObject object = current[i];
						if (object.getDataByPointer() instanceof EmbeddedChartContent) {
							EmbeddedChartContent content = (EmbeddedChartContent) object.getDataByPointer();
							content.refresh();
							ChartLayoutView layoutView = content.getLayoutView();
							if (content.getTextEngine().getAppContext() != context) {
								content.getTextEngine().setAppContext(context);
							}

							layoutView.setLayoutBounds(content.getTextEngine().getLayoutInfo().getBounds());
						} else {
							if (object instanceof GroupShape) {
								ISolidObject[] children = ((GroupShape) object).getObjects();
								int childCount = children.length;

								for (int j = 0; j < childCount; ++j) {
									ISolidObject child = children[j];
									if (child.getDataByPointer() instanceof EmbeddedChartContent) {
										EmbeddedChartContent content = (EmbeddedChartContent) child.getDataByPointer();
										content.getLayoutView().setLayoutBounds(content.getTextEngine().getLayoutInfo().getBounds());
									}
								}
								continue;
							}
							if (object instanceof CompoundShape) {
								ISolidObject[] children = ((CompoundShape) object).getObjects();
								int childCount = children.length;

								for (int j = 0; j < childCount; ++j) {
									ISolidObject child = children[j];
									if (child.getDataByPointer() instanceof EmbeddedChartContent) {
										EmbeddedChartContent content = (EmbeddedChartContent) child.getDataByPointer();
										content.getLayoutView().setLayoutBounds(content.getTextEngine().getLayoutInfo().getBounds());
									}
								}
							}
						}
					}
				} catch (Exception e) {
				}

				mediator.deSelectAll();
			}
		}
	}

	public static int getFirstChartIndex(DoorData door, int index) {
		int listIndex = AttributeUtil.getAttributeInt(door, index, 196608, 16210);
		Object[] references = door.getRow(listIndex);
		if (references != null) {
			int count = references.length;

			for (int i = 0; i < count; ++i) {
				if (references[i] != null) {
					return ((DataReference) references[i]).getSheetIndex();
				}
			}

			return 0;
		} else {
			return 0;
		}
	}
}
