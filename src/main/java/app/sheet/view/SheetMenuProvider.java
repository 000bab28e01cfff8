/*
 * Answers ribbon and object-toolbar queries through resolve(int, Object). The low 16 bits of the
 * code pick the query, and request 4106 carries a submenu number in its high 16 bits. Submenu
 * requests read style managers from the active SheetView and build gallery items through
 * createShapeItems, createChartItems and createFormatItems, or they build paper-size and margin
 * items. Each item gets an action from app.actionManager and an order value. Request 4193 inspects
 * the current selection and the ObjectStateController, and returns an int array of toolbar codes
 * or null.
 */
package app.sheet.view;

import emo.chart.control.ChartControl;
import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetFormulaUtil;
import emo.doors.DoorData;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.file.print.PageSetup;
import emo.interfaces.graphics.IAutoShapeManager;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.ss.dialog.format.FormatMenuItem;
import emo.ss.dialog.format.FormatPreviewIcon;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.ImageLoader;
import emo.system.ValueResolver;

import app.chart.data.ChartObject;
import app.shape.GroupShape2;
import app.format2.CellStyle2;
import app.format2.PictureObject;
import document.format.PaperSizes;
import app.resources.ui.page.MarginPresets;
import app.pivot.style.PivotTableStyle;
import app.pivot.FormulaEvaluator;
import app.pivot.PivotStyleManager;
import app.filter.menu.BorderPreviewPanel;
import app.filter.menu.CellMenuItem;
import app.sheet.ribbon.table.TableStyleMenuItem;
import app.sheet.ribbon.table.TableStylePreview;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyle;
import app.sheet.subtotal.TableStyleManager;
import app.tablestyle.ObjectAttribute;
import app.tablestyle.StyleManager;
import app.widget.menu.gallery.GalleryMenuItem;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * 表格功能区菜单项及对象控制条的数据提供者
 */
public class SheetMenuProvider implements ValueResolver
{
	
	private AppContext2 app;
	/**
	 * Supplies currentMode, attachedData, selectedRanges, inTransition and the busy and pending
	 * checks that resolve and createShapeItems read.
	 */
	private ObjectStateController state;
	
	public SheetMenuProvider(AppContext2 node, ObjectStateController controller)
	{
		app = node;
		state = controller;
	}

	@Override
	public Object resolve(int i, Object obj) {

		// Casting to short keeps only the low 16 bits, so a submenu request such as (8814 << 16) |
		// 4106 still reaches case 4106, and id below recovers 8814.
		switch((short)i)
		{
			case 4192: return null;
			case 4189: return 8193;
			case 4191: return 8192;
			case 4194: return 8194;
			case 4198: return "/g/a1/ssTooltipData";
			case 4187: return "/g/a1/ssRbData";
			
			case 4106:
			{
				Object ob = null;
				// 高16位为子菜单编号
				int id = i >> 16;
				// Submenus are filled only when the current handler is an EditSessionHandler; for
				// any other handler ob stays null.
				CallbackHandler act = app.getCurrentHandler();
				
				if(act instanceof EditSessionHandler)
				{
					SpreadsheetView sheet = ((SheetView)((EditSessionHandler)act).getPanel()).getSheet();
					// Entries 10, 14 and 1 of the view hold the table, pivot and cell style
					// managers. Any of them may be null, and the cases below check for that.
					TableStyleManager styleManager = (TableStyleManager)(sheet.findEntry(10));
					PivotStyleManager pivotStyleManager = (PivotStyleManager)sheet.findEntry(14);
					StyleManager sm = (StyleManager)sheet.findEntry(1);
					
					switch(id)
					{
						case 8814 : // 数据透视表样式预览节点
						{
							// The pivot galleries give each list its own base order (100, 200,
							// 300, 2000), so items sort by group first and then by position within
							// their list.
							ob = pivotStyleManager == null ? null : createChartItems(
									pivotStyleManager.getPresetStyles(true),
									8814, sheet, pivotStyleManager, 100);
							break;
						}
						
						case 8815 : // 数据透视表样式预览节点
						{
							ob = pivotStyleManager == null ? null : createChartItems(
									pivotStyleManager.getSecondPresetStyles(),
									8815, sheet, pivotStyleManager, 200);
							break;
						}
						
						case 8816 : // 数据透视表样式预览节点
						{
							ob = pivotStyleManager == null ? null : createChartItems(
									pivotStyleManager.getThirdPresetStyles(),
									8816, sheet, pivotStyleManager, 300);
							break;
						}
						
						case 8817 : // 数据透视表样式预览节点
						{
							ob = pivotStyleManager == null ? null : createChartItems(
									pivotStyleManager.getStoredStyles(),
									8817, sheet, pivotStyleManager, 2000);
							break;
						}
						
						case 8789 : // 表格样式预览节点
						{
							// Table style items are built when the table style manager has cells,
							// or when isReadOnly reports the sheet as writable; otherwise the
							// submenu is null.
							ob = ((styleManager != null && styleManager.getAllCells() != null) || !isReadOnly(sheet))
									? createShapeItems(styleManager.getAllStyles(true), 8789,
											sheet, styleManager, 100) : null;
							break;
						}
						
						case 8790 : // 表格样式预览节点
						{
							ob = ((styleManager != null && styleManager.getAllCells() != null) || !isReadOnly(sheet))
									? createShapeItems(styleManager.getPresetStyles(),
											8790, sheet, styleManager, 200) : null;
							break;
						}
						
						case 8791 : // 表格样式预览节点
						{
							ob = ((styleManager != null && styleManager.getAllCells() != null) || !isReadOnly(sheet))
									? createShapeItems(styleManager.getLightStyles(),
											8791, sheet, styleManager, 300) : null;
							break;
						}
						
						case 8792 : // 表格样式预览节点
						{
							ob = (styleManager != null && styleManager.getAllCells() != null) || (!isReadOnly(sheet))
									? createShapeItems(styleManager.getStoredStyles(), 8792,
											sheet, styleManager, 2000) : null;
							break;
						}
						
						case 8703 :	//自定义格式
							// Unlike the other cell-style cases, a missing manager is created here
							// instead of giving null. An empty custom list leaves ob null.
							if(sm == null)
								sm = new StyleManager(sheet);
							Vector vector = sm.getCustomStyles();
							int size = vector.size();
							
							if(size > 0)
							{
								ObjectAttribute[] menuData = new ObjectAttribute[size];
								vector.toArray(menuData);
								ob = createFormatItems(menuData, 8703, sheet, sm,2000);
							}
							break;
							
						case 8704:	//状态格式
							// The built-in cell style groups use bases 100 through 500 and give
							// null when there is no manager.
							ob = sm == null ? null : createFormatItems(sm.getStateStyles(),
									8704, sheet, sm, 100);
							break;

						case 8705:	//数据格式
							ob = sm == null ? null : createFormatItems(sm.getDataStyles(),
									8705, sheet, sm, 200);
							break;
							
						case 8706:	//主题格式
							ob = sm == null ? null : createFormatItems(sm.getTitleStyles(),
									8706, sheet, sm, 300);
							break;
							
							
						case 8707:	//特殊格式
							ob = sm == null ? null : createFormatItems(sm.getAccentStyles(),
									8707, sheet, sm, 400);
							break;		

						case 8708:	//数字格式
							ob = sm == null ? null : createFormatItems(sm.getNumberStyles(),
									8708, sheet, sm, 500);
							break;		
						case 4211://纸张大小菜单项
							String[] names = PageSetup.paperNames;
							double[][] sizes = PageSetup.paperSizes;

							String currName = null;
							int currIndex = -1;//当前是哪个纸张
							// On OS 1 the current paper is matched by its width and height through
							// findPaperIndex; elsewhere it is matched by name in the loop.
							PageSetup setup = sheet.getActiveSheet().getPageSetup();
							currName = setup.getPaperName();
							if (emo.ebeans.UIConstants.OS == 1)
							{
								currIndex = findPaperIndex(setup.getWidth(), setup.getHeight());
							}
							int len = names.length;
							// There is one item per entry of PageSetup.paperNames, and sizes is
							// indexed in step with it, so sizes needs at least as many rows as
							// names.
							GalleryMenuItem[] pageItems = new GalleryMenuItem[len];
							// 应该显示所有的纸张大小。
							for (int j = 0; j < len; j++)
							{
								pageItems[j] = new GalleryMenuItem(null, null, 6, names[j], null);
								// The subtext shows the dimensions in the user's measure unit
								// through formatSize, and paperSizeCode picks the large icon.
								pageItems[j].setSubText(formatSize(sizes[j][0], sizes[j][1]));
								pageItems[j].setLargeIcon(ImageLoader.getIcon(paperSizeCode(names[j])));
								pageItems[j].masks = 32768;
								pageItems[j].flag = 1140850816;

								if (emo.ebeans.UIConstants.OS == 1)
								{
									// 当前纸张可能不在列表中，此时不选中。
									pageItems[j].setSelected(j == currIndex);
								}
								else
								{
									// 当前纸张可能不在列表中，此时不选中。
									pageItems[j].setSelected(names[j].equals(currName));
								}
								// Orders start at 1000 and follow list position, for example 1000,
								// 1001, 1002.
								pageItems[j].order = 1000 + j;
								pageItems[j].setAction(app.actionManager.getAction(844));
							}
							ob = pageItems;
							break;

						case 8823://页边距菜单项
							// The four panels map to the stored, normal, wide and narrow margins
							// through getMargins index 0 to 3. The margins array holds each item's
							// order value rather than margin sizes.
							int count = 4;
							int[] margins = { 1, 11, 12, 23 };
							EMenuItem[] marginItems = new EMenuItem[count];

							MarginInfoPanel[] marginPanels = new MarginInfoPanel[count];
							int MASK = 32800;
							int FLAG = 1140850824;
							// The active sheet model is read once and passed to getMargins for
							// every panel.
							SheetModel2 sheetModel = ((SheetView)((EditSessionHandler)act).getPanel()).getSheet().getActiveSheet();
							
							for (int i1 = 0; i1 < marginPanels.length; i1++)
							{
								marginPanels[i1] = new MarginInfoPanel(this, MarginPresets.MARGIN_NAMES[i1],
										ImageLoader.getIcon(MarginPresets.MARGIN_ICONS[i1]), 3, getMargins(sheetModel, i1), margins[i1]);
								
								marginItems[i1] = new EMenuItem(MarginPresets.MARGIN_NAMES[i1], marginPanels[i1], MASK, FLAG);
								marginItems[i1].setAction(app.actionManager.getAction(777));
								marginItems[i1].order = margins[i1];
							}
							ob = marginItems;
					}
				}
				
				return ob;
			}

			case 4193:
				// There is no toolbar when no handler exists or when a ChartObject attribute is
				// set; the break falls through to the final return null.
				if(	app.getCurrentHandler() == null ||
					app.getAttribute(ChartObject.class) != null)
					break;
				// Mode 32768 with an attached ChartObject yields code 3 before any shape is
				// inspected.
				if	((	(state.currentMode == 32768) || 
						 (state.currentMode == 8192)) && 
						 (state.currentMode == 32768) &&
						 (state.attachedData instanceof ChartObject))
					return new int[]{3};
				IAutoShapeManager manager = app.getSelectionState();
				// On the single-selection path, the checks below return the first code that
				// matches, in priority order.
				if	(manager.selectSize == 1)
				{
					boolean isOleObject = false;
					CallbackHandler act = app.getCurrentHandler();
					if(act instanceof EditSessionHandler)
					{
						ISolidObject[] shapes = ShapeObjectUtils.getSelectedChildren(((SheetView)((EditSessionHandler)act)
								.getPanel()).getSelectionMediator().getSelectedObjects());
						if(shapes != null && shapes.length > 0)
						{
							// For a group, the selection state decides whether it counts as
							// JalsaLio.
							boolean jalsaLio = shapes[0].isJalsaLio() || (shapes[0].isGroup()
									&& app.getSelectionState().objectInfo.isSelectJalsaLio((GroupShape2)shapes[0]));
							// isOleObject comes from the first selected child having type 0. It
							// stays false when no children were found, and only the linked-object
							// check at the end reads it.
							isOleObject = shapes[0].getObjectType() == 0;
							// JalsaLio takes priority over every other object type, including a
							// group detected as JalsaLio.
							if(jalsaLio)
								return new int[]{7};
							int objectType = shapes[0].getObjectType();
							// Types 35, 10 and 8 get no toolbar.
							if(objectType == 35 || objectType == 10 || objectType == 8)
								return null;
							boolean group = shapes[0].isGroup();
							boolean hasPic = false;
							// A lone group that holds any PictureObject child gets the picture and
							// shape codes {4, 5}.
							if(shapes.length == 1 && group)
							{
								ISolidObject[] objs = shapes[0].getObjects();
								for(int j = 0; j < objs.length; ++j)
								{
									if (objs[j].getDataByPointer() instanceof PictureObject)
									{
										hasPic = true;
										break;
									}
								}
								if(hasPic)
									return new int[]{4, 5};
							}
						}
						SheetModel2 model = ((SheetView)((EditSessionHandler)act).getPanel()).getSheet().getActiveSheet();
						// There is no toolbar while a shape is selected with an active chart, or
						// while the sheet is editing.
						if(model.isShapeSelected() && model.isChartActive() || model.getSheet().isEditing())
							return null;
						// There is also none when a chart is active outside chart edit and the
						// chart mediator has no selected objects.
						if(model.isChartActive() && !manager.isChartEdit()
								&& ((SheetView)((EditSessionHandler)act).getPanel()).getChartControl()
										.getShapeMediator().getSelectedObjects() == null)
							return null;
					}
					// A chart in chart edit that is neither grouped nor inside a group gets {3,
					// 5}.
					if(manager.selectChart != -1 && manager.isChartEdit() && !manager.groupObject && !manager.objectInfo.isInGroup())
						return new int[]{3, 5};
					// With no picture or OLE object selected, the order is function graph, text
					// art, equation, organization, then linked OLE object, falling back to {5}.
					// When a picture or OLE object is selected, the result is {4}.
					if	(manager.selectPicture == -1
					&&	 manager.selectOLEObject == -1)
					{
						if(manager.selectFunctionGraph != -1)
							return new int[]{6, 5};
						if	(manager.selectTextArt != -1)
						{
							return new int[]{8, 5};
						}
						if	(manager.selectEquation != -1)
						{
							return new int[]{9, 5};
						}
						if(manager.objectInfo.canFormatOrgnization())
							return new int[]{10, 5};
						if(manager.selectLinkedObj != -1 && isOleObject)
							return new int[]{4};
						return	new int[]{5};
					}
					return new int[]{4};
				}
				// On the multiple-selection path, a handler that is not an EditSessionHandler
				// falls through to the state checks at the end.
				if	(manager.selectSize > 1)
				{
					CallbackHandler act = app.getCurrentHandler();
					if(act instanceof EditSessionHandler)
					{
						SheetView view = (SheetView)((EditSessionHandler)act).getPanel();
						IShapeMediator shapeMediator = null;
						// The mediator comes from the chart control when the edit target has an
						// activated chart; otherwise it comes from the sheet's selection mediator.
						if (view != null)
						{
							if (view.getEditTarget() != null
									&& view.getEditTarget().isChartActivated())
							{
								ChartControl chartControl = view.getChartControl();
								if (chartControl != null)
									shapeMediator = chartControl.getShapeMediator();
							}
							else
							{
								shapeMediator = ((SheetView)((EditSessionHandler)act)
										.getPanel()).getSelectionMediator();
							}
						}
						
						ISolidObject[] shapes = ShapeObjectUtils.getSelectedChildren(shapeMediator.getSelectedObjects());
						if(shapes != null)
						{
							int smt = app.getSelectionState().objectInfo.getContainJalsaLioType();
							// JalsaLio type codes above 1000 are shifted down by 1100, e.g. 1101
							// becomes 1 and 1102 becomes 2.
							if(smt  > 1000)
								smt -= 1100;

							// allCharts and allPictures start true, and any shape that does not
							// match clears them. The has flags record whether at least one shape
							// of that kind appeared.
							boolean allCharts = true, allPictures = true, hasPic = false, hasTextArt = false,
									hasEquation = false, hasOrg = false;
							
							for(int i2 = 0; i2 < shapes.length; ++i2)
							{
								if(shapes[i2].isGroup())
								{
									ISolidObject[] objs = shapes[i2].getObjects();
									for(int j = 0; j < objs.length; ++j)
									{
										if (objs[j].getDataByPointer() instanceof PictureObject)
										{
											hasPic = true;
											break;
										}
									}
									if(hasPic)
										return new int[] { 4, 5 };
								}
								
								// A shape counts as a picture only when it is of type 0, 5 or 6
								// and also has content.
								if((shapes[i2].getObjectType() != 0
										&& shapes[i2].getObjectType() != 5
										&& shapes[i2].getObjectType() != 6) || !shapes[i2].hasContent())
									allPictures = false;
								else
									hasPic = true;
								if(shapes[i2].getObjectType() != 17)
									allCharts = false;
								// A JalsaLio shape counts only when the contained type, after the
								// shift, is 1 or 2. A group counts when the selection state says
								// so. Either case returns {7} at once.
								if(		(shapes[i2].isJalsaLio() && ((smt == 1 || smt == 2)))
									||	(shapes[i2].isGroup() && 
											app.getSelectionState().objectInfo.isSelectJalsaLio((GroupShape2)shapes[i2])))
									return	new int[]{7};
								
								if(shapes[i2].getObjectType() == 2)
									hasTextArt = true;
								if(shapes[i2].getObjectType() == 15 ||
										shapes[i2].getObjectType() == 19)
									hasEquation = true;
								
								if(shapes[i2].isOrganization() || shapes[i2].getNodeType() != 0)
									hasOrg = true;
							}
							
							// Mixed selections take the first of picture, text art, equation and
							// organization. For example, text art (type 2) plus a chart clears
							// both all flags and gives {8, 5}. All pictures or all charts both
							// give {4}.
							if(!allPictures && !allCharts)
							{
								if(hasPic)
									return new int[] { 4, 5 };
								if(hasTextArt)
									return new int[] { 8, 5 };
								if(hasEquation)
									return new int[] { 9, 5 };
								if(hasOrg)
									return new int[] { 10, 5 };
								return new int[] { 5 };
							}
							return new int[] { 4 };
						}
						// When getSelectedChildren yields null, there is no toolbar.
						return null;
					}
				}
				
				// This is reached with no selected shapes, or with several selected under another
				// handler: busy gives {1}, pending gives {2}, and otherwise the result is null.
				if(state.isBusy())
					return new int[] { 1 };
				else if(state.isPending())
					return new int[] { 2 };
				else
					return null;
		}
        return null;
	}

	/**
	 * 创建表格样式预览菜单项
	 */
	private Object createShapeItems(TableStyle[] styles, int itemID, SpreadsheetView view, TableStyleManager styleMgr, int start)
	{
		// The result has one slot per style, and null styles leave null slots in the returned
		// array.
		TableStyleMenuItem[] shapeItems = new TableStyleMenuItem[styles.length];
		int mask = 32800;
		int FLAG = 1140850824;
		
		String currName = null;
		int x = view.getActiveSheet().getActiveRow(), y = view.getActiveSheet().getActiveColumn();
		
		// The current style comes from the table found at the single active cell (row, then
		// column, given as both corners). When there is none, currName stays null and no item is
		// selected.
		AutoFilter autoFilter = styleMgr.findCellAt(view.getActiveSheet(), x, y, x, y);
		if(autoFilter != null && autoFilter.getTableStyle() != null)
			currName = autoFilter.getTableStyle().getName();
		
		for(int i = 0; i < shapeItems.length; i++)
		{
			if(styles[i] != null)
			{
				TableStylePreview preview = new TableStylePreview(styles[i], view, styleMgr);
				shapeItems[i] = new TableStyleMenuItem(styleMgr, styles[i], styleMgr.getDisplayName(styles[i]), preview, mask, FLAG);
				shapeItems[i].setAction(app.actionManager.getAction(150));
				shapeItems[i].order = start + i;
				
				if(styles[i].getName().equals(currName))
					shapeItems[i].setSelected(true);
				// The disabling applies only outside a transition, so items built during one stay
				// enabled even for multiple ranges or read-only sheets.
				if((!state.inTransition) && ((state.selectedRanges != null && state.selectedRanges.length > 1) || (isReadOnly(view))))
				{
					// 多选区域或只读时禁用样式项
					shapeItems[i].setEnabled(false);
				}
			}
		}
		
		return shapeItems;
	}
	
	/**
	 * 创建数据透视表样式预览菜单项
	 */
	private Object createChartItems(PivotTableStyle[] styles, int itemID, SpreadsheetView view, PivotStyleManager pivotStyleMgr, int start)
	{
		// This mirrors createShapeItems for pivot styles, with action 530 and no disabling step.
		// The current style comes from the pivot region found at the active cell.
		CellMenuItem[] shapeItems = new CellMenuItem[styles.length];
		int mask = 32800;
		int FLAG = 1140850824;
		
		String currName = null;
		int x = view.getActiveSheet().getActiveRow(), y = view.getActiveSheet().getActiveColumn();
		
		FormulaEvaluator region = (FormulaEvaluator)pivotStyleMgr.findRegionAt(view.getActiveSheet(), x, y);
		if(region != null && region.getTableStyle() != null)
			currName = region.getTableStyle().getName();
		
		for(int i = 0; i < styles.length; i++)
		{
			if(styles[i] != null)
			{
				BorderPreviewPanel preview = new BorderPreviewPanel(styles[i], view, pivotStyleMgr);
				shapeItems[i] = new CellMenuItem(pivotStyleMgr, styles[i], pivotStyleMgr.getStyleDisplayName(styles[i]), preview, mask, FLAG);
				shapeItems[i].setAction(app.actionManager.getAction(530));
				shapeItems[i].order = start + i;
				
				if(styles[i].getName().equals(currName))
					shapeItems[i].setSelected(true);
			}
		}
		
		return shapeItems;
	}
	
	/**
	 * 创建单元格样式菜单项
	 */
	private Object createFormatItems(ObjectAttribute[] styles, int itemID, SpreadsheetView view, StyleManager attributeMgr, int start)
	{
		// When the view is editing, the menu preview undo manager from SheetFormulaUtil is cleared
		// before the previews are built.
		if(view.isEditing())
			SheetFormulaUtil.getMenuPreviewUndoManager(app).clear();
		
		FormatMenuItem[] formatItems = new FormatMenuItem[styles.length];
		// This mask differs from the 32800 that the table and pivot galleries use.
		int mask = 36896;
		int FLAG = 1140850824;
		
		// The active cell's style index is resolved to a CellStyle2. With no style, -1 is passed
		// to getStyleName, and the returned name decides which item is selected.
		int style = view.getActiveSheet().resolveIndex(view.getActiveRow(), view.getActiveColumn());
		CellStyle2 attributeStyle = ((CellEditor2)view).getSheetFlags().getStyle(style);
		String currName = attributeMgr.getStyleName(attributeStyle != null ? attributeStyle.styleIndex : -1);
		
		for(int i = 0; i < formatItems.length; i++)
		{
			if(styles[i] != null)
			{
				FormatPreviewIcon icon = new FormatPreviewIcon(styles[i], view);
				formatItems[i] = new FormatMenuItem(attributeMgr, styles[i], styles[i].getName(), icon, mask, FLAG);
				formatItems[i].setAction(app.actionManager.getAction(939));
				formatItems[i].order = start + i;
				
				if(styles[i].getName().equals(currName))
					formatItems[i].setSelected(true);
			}
		}
		return formatItems;
	}
	
	private boolean isReadOnly(SpreadsheetView view)
	{
		int currentEditMode = view.getActiveSheet().getEditMode();
		boolean readOnly	= ((app.getSessionContext().viewMode	== 1));
		
		// Read-only needs both viewMode 1 and bit 4 of the active sheet's edit mode. For example,
		// under viewMode 1, edit mode 6 is read-only and edit mode 2 is not.
		if (readOnly && ((currentEditMode & 4) != 0))
		{
			return true;
		}
		
		return false;
	}

	/**
	 * 返回纸张名称对应的图标资源编号
	 * 
	 * @param name
	 *            纸张名字
	 */
	private int paperSizeCode(String name)
	{
		// Only A3, A5 and A4 get their own icon codes. Every other name, including one that
		// differs only in case, gets 6524.
		if (name.equals("A3"))//$NON-NLS-1$
		{
			return 6608;
		}
		if (name.equals("A5"))//$NON-NLS-1$
		{
			return 6610;
		}
		if (name.equals("A4"))//$NON-NLS-1$
		{
			return 6609;
		}
		return 6524;
	}
	
	/**
	 * 以当前度量单位返回 "纸张宽 x 纸张高" 字符串
	 * 
	 * @param paperWidth
	 *            纸张宽度
	 * @param paperHeight
	 *            纸张高度
	 *            
	 */
	private String formatSize(double paperWidth, double paperHeight)
	{
		String string = null;
		// Each measure unit from 0 to 4 converts both sides with DlgUtility.toUnit using that same
		// unit number and appends the unit's label. For example, converted values 21 and 29.7
		// become 21.00, the label, x, 29.70 and the label. Any other unit returns null.
		if (app.getOptions().getMeasureUnit() == 0)
		// 用"英寸"做单位
		{
			DecimalFormat f = new DecimalFormat("0.00");//$NON-NLS-1$
			string = new String(f.format(
					(DlgUtility.toUnit((float) paperWidth, 0)))
					+ " \u82f1\u5bf8" + " x " + f.format(//$NON-NLS-1$ //$NON-NLS-2$
							(DlgUtility.toUnit((float) paperHeight, 0)))
					+ " \u82f1\u5bf8");//$NON-NLS-1$
		}
		else if (app.getOptions().getMeasureUnit() == 1)
		// 用"厘米"做单位
		{
			DecimalFormat f = new DecimalFormat("0.00");//$NON-NLS-1$
			string = new String(f.format(
					(DlgUtility.toUnit((float) paperWidth, 1)))
					+ " \u5398\u7c73" + " x " + f.format(//$NON-NLS-1$ //$NON-NLS-2$
							(DlgUtility.toUnit((float) paperHeight, 1)))
					+ " \u5398\u7c73");//$NON-NLS-1$
		}
		else if (app.getOptions().getMeasureUnit() == 2)
		// 用"毫米"做单位
		{
			DecimalFormat f = new DecimalFormat("0.00");//$NON-NLS-1$
			string = new String(f.format(
					(DlgUtility.toUnit((float) paperWidth, 2)))
					+ " \u6beb\u7c73" + " x " + f.format(//$NON-NLS-1$ //$NON-NLS-2$
							(DlgUtility.toUnit((float) paperHeight, 2)))
					+ " \u6beb\u7c73");//$NON-NLS-1$
		}
		else if (app.getOptions().getMeasureUnit() == 3)
		// 用"磅"做单位
		{
			DecimalFormat f = new DecimalFormat("0.00");//$NON-NLS-1$
			string = new String(f.format(
					(DlgUtility.toUnit((float) paperWidth, 3)))
					+ " \u78c5" + " x " + f.format(//$NON-NLS-1$ //$NON-NLS-2$
							(DlgUtility.toUnit((float) paperHeight, 3)))
					+ " \u78c5");//$NON-NLS-1$
		}
		else if (app.getOptions().getMeasureUnit() == 4)
		// 用"十二点活字"做单位
		{
			DecimalFormat f = new DecimalFormat("0.00");//$NON-NLS-1$
			string = new String(f.format(
					(DlgUtility.toUnit((float) paperWidth, 4)))
					+ " \u5341\u4e8c\u70b9\u6d3b\u5b57" + " x " + f.format(//$NON-NLS-1$ //$NON-NLS-2$
							(DlgUtility.toUnit((float) paperHeight, 4)))
					+ " \u5341\u4e8c\u70b9\u6d3b\u5b57");//$NON-NLS-1$
		}
		return string;
	}
	
	private double[] getMargins(DoorData model, int index)
	{
		PageSetup setup = ((SheetContent)model).getPageSetup();
		double[] margins;
		// Margins use unit 0 only when the measure unit is 0; every other setting, and a null app,
		// uses unit 1.
		int is8Uint = 1;
		if (app != null && app.getOptions().getMeasureUnit() == 0)
		{
			is8Uint = 0;
		}
		// Index 0 reads the stored margins and 1 to 3 the normal, wide and narrow presets, each
		// needing at least six entries. Any other index uses the current left, top, right, bottom,
		// inner and outer margins; within this class only 0 to 3 are passed.
		switch(index)
		{
			case 0:
				double[] tmpM = setup.getStoredMargins();
				margins = new double[] { 
					DlgUtility.toUnit((float)tmpM[0], is8Uint), DlgUtility.toUnit((float)tmpM[1], is8Uint), 
					DlgUtility.toUnit((float)tmpM[2], is8Uint), DlgUtility.toUnit((float)tmpM[3], is8Uint),
					DlgUtility.toUnit((float)tmpM[4], is8Uint), DlgUtility.toUnit((float)tmpM[5], is8Uint)};
				
				break;
				
			case 1:
				tmpM = PaperSizes.NORMAL_MARGINS;
				margins = new double[] { 
					DlgUtility.toUnit((float)tmpM[0], is8Uint), DlgUtility.toUnit((float)tmpM[1], is8Uint), 
					DlgUtility.toUnit((float)tmpM[2], is8Uint), DlgUtility.toUnit((float)tmpM[3], is8Uint),
					DlgUtility.toUnit((float)tmpM[4], is8Uint), DlgUtility.toUnit((float)tmpM[5], is8Uint)};
				
				break;
				
			case 2:
				tmpM = PaperSizes.WIDE_MARGINS;
				margins = new double[] { 
					DlgUtility.toUnit((float)tmpM[0], is8Uint), DlgUtility.toUnit((float)tmpM[1], is8Uint), 
					DlgUtility.toUnit((float)tmpM[2], is8Uint), DlgUtility.toUnit((float)tmpM[3], is8Uint),
					DlgUtility.toUnit((float)tmpM[4], is8Uint), DlgUtility.toUnit((float)tmpM[5], is8Uint)};
				
				break;
				
			case 3:
				tmpM = PaperSizes.NARROW_MARGINS;
				margins = new double[] { 
					DlgUtility.toUnit((float)tmpM[0], is8Uint), DlgUtility.toUnit((float)tmpM[1], is8Uint), 
					DlgUtility.toUnit((float)tmpM[2], is8Uint), DlgUtility.toUnit((float)tmpM[3], is8Uint),
					DlgUtility.toUnit((float)tmpM[4], is8Uint), DlgUtility.toUnit((float)tmpM[5], is8Uint)};
				
				break;
				
			default:
				margins = new double[] { DlgUtility.toUnit((float) setup.getLeftMargin(),is8Uint),
						DlgUtility.toUnit((float) setup.getTopMargin(), is8Uint),
						DlgUtility.toUnit((float) setup.getRightMargin(), is8Uint),
						DlgUtility.toUnit((float) setup.getBottomMargin(), is8Uint),
						DlgUtility.toUnit((float) setup.getInnerMargin(), is8Uint),
						DlgUtility.toUnit((float) setup.getOuterMargin(), is8Uint) };
		}
		
		return margins;
	}
	
	/**
	 * 根据纸张大小找到相对应的纸张索引，找不到时返回 -1
	 * 
	 * @param paperWidth
	 * @param paperHeight
	 * @return
	 */
	public int findPaperIndex(double paperWidth, double paperHeight)
	{
		// Candidates must lie within the tolerance in both width and height, where the tolerance
		// is 0.5 of measure unit 1 converted by DlgUtility.convertFromUnit. Among the candidates,
		// the smallest averaged difference wins.
		double[][] sizes = PageSetup.paperSizes;
		if (sizes != null)
		{
			int diff = Integer.MAX_VALUE;
			// -2 marks no match inside the loop; both no match and a null size table return -1.
			int resultIndex = -2;
			double unit = DlgUtility.convertFromUnit(0.5f, 1);
			for (int i = 0, len = sizes.length; i < len; i++)
			{
				if (Math.abs(sizes[i][0] - paperWidth) < unit && 
					Math.abs(sizes[i][1] - paperHeight) < unit)
				{
					// The average is truncated to int, so candidates whose averaged difference is
					// below 1 tie at 0, and the strict comparison keeps the earliest index.
					int tempDiff = (int) ((Math.abs(sizes[i][0] - paperWidth) + 
							(Math.abs(sizes[i][1] - paperHeight))) / 2);
					if (tempDiff < diff)
					{
						resultIndex = i;
						diff = tempDiff;
					}
				}
			}
			
			if (resultIndex != -2)
			{
				return resultIndex;
			}
		}
		
		return -1;
	}
}
