/*
 * Shows a dialog for the selected OLE shape that either converts it into a native spreadsheet,
 * chart, document or slide object, or switches it between picture display and icon display. The
 * constructor runs initDialog, which reads the object's type, decides whether conversion is
 * possible, copies the frame picture for undo, builds the controls and shows the dialog. The two
 * check boxes update the shared fields canConvert, showAsIcon, displayName, clsid and iconIndex,
 * then refresh the preview icon and the description text. On OK, the dialog either calls the
 * static convertObject, which imports the OLE file and replaces the shape, or changes the display
 * type and records an undo edit through recordUndo.
 */
package emo.file.ole;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import game.commonkit.CellAttributes3;
import game.commonkit.ReflectUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.image.ImageUtils;
import emo.commonkit.image.PicPathUndoEdit;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.DocumentImporter;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.EPopupMenu;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;
import emo.system.ErrorLog;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.chart.ChartContent;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.doors.model.ClipUtils;
import app.editor.input.FormatController;
import app.dalsavia.AppState;
import app.office.labels.ChartObjectLabels;
import app.slide.view.EditMediator;
import app.rentavia.DocumentConverter;
import sheet.edit.Command;
import sheet.edit.CompoundEdit;

import ui.LayoutMetrics;
import layout.dialog.ConvertDialogLayout;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JSeparator;

/**
 * Dialog that listens to its own OK, cancel and change-icon buttons and to both check boxes; all
 * of its state describes the first selected OLE child shape.
 */
public class OleConvertDialog extends EDialog
		implements ActionListener, ItemListener {
	/**
	 * Shared by every instance of the dialog: init receives the current value and its return value
	 * is stored back here.
	 */
	private static int dialogCount = 0;
	private IShapeMediator mediator;
	//选择了多个图形对象时，只有一个能转换
	private ISolidObject solidObject;
	/**
	 * Type code read from the OleObject; it selects the type names, the type icons and the import
	 * path in convertObject, and -1 or 100 are shown as unknown.
	 */
	private int oleType;
	private ELabel convertLabel; // 转换提示标签
	private JSeparator separator;
	private ELabel currentTypeLabel; // 当前图形类型标签
	private ECheckBox convertCheckBox;
	private ECheckBox iconCheckBox;
	// 更改图标
	private EButton changeIconButton;
	// 结果提示标签
	private ELabel resultLabel;
	private JSeparator resultSeparator;
	private EPanel iconPanel;
	private ELabel iconLabel; // 显示当前行为
	/**
	 * Starts true when the object already displays as an icon (display type 1); the icon check box
	 * then updates it.
	 */
	private boolean showAsIcon;
	private ImageIcon iconImage;//显示为图标预览图
	/**
	 * Path of the image shown as the icon; it is set to the old picture path when the object is
	 * already an icon, otherwise loadPreviewIcon fills it the first time it runs.
	 */
	private String iconFilePath;
	// 描述
	private ETextArea descriptionArea; // 文本域
	//是否转换成office对象
	private boolean canConvert;
	private String convertTypeName;
	private String currentTypeName;
	/**
	 * Memo for buildTypeIcon, so the composed type icon is drawn only once per dialog.
	 */
	private ImageIcon cachedTypeIcon;
	/**
	 * Holds the value from readIconTitle or OleInsertHelper.getIconPath; it is passed to the
	 * native icon calls in loadPreviewIcon.
	 */
	private String clsid;
	private int iconIndex;
	private String displayName;
	/**
	 * Memo for resolveClsid; it stays null until the native lookup returns a non-null value.
	 */
	private String clsidCache;
	//选择的ole对象列表
	private ISolidObject[] selectedObjects;
	//原帧图片文件路径
	private String picFilePath;
	//更改图标的undoedit
	private Command undoEdit;
	/**
	 * Set true by checkConvertible for types 0, 1, 5 and 6; it keeps the icon check box enabled
	 * even when conversion is unchecked.
	 */
	private boolean canShowIcon;

	/**
	 * Stores the mediator and the selected children used later for undo edits, then builds and
	 * shows the dialog; the oleType and canConvert arguments are not stored here, because
	 * initDialog derives both again from the object.
	 */
	public OleConvertDialog(Frame frame, boolean modal, IShapeMediator mediator,int oleType, boolean canConvert) {
		super(frame, modal);
		this.mediator = mediator;
		selectedObjects = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
		initDialog(mediator, canConvert);
	}

	/**
	 * Derives the type names and flags first, then lays out the controls in a fixed order, because
	 * the description and the icon panel read those fields.
	 */
	private void initDialog(IShapeMediator mediator, boolean canConvert) {
		// 取得图形类型
		solidObject = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects())[0]; // 当前数据
		// oleimpl
		OleObject oleImpl = (OleObject) solidObject.getDataByPointer();
		oleType = oleImpl.getOleObjectType(); // 图形类型
		setTitle("转换"); // 标题
		// Types 5 and 6 get fixed word-processing and presentation names; the next check
		// overwrites both names for types 0 to 4 and marks -1 and 100 as unknown.
		if (oleType == 5) {
			convertTypeName = "NovaSuite 文字处理文档";
			currentTypeName = "Microsoft Office Word";
		} else if (oleType == 6) {
			convertTypeName = "NovaSuite 简报制作文档";
			currentTypeName = "Microsoft Office PowerPoint";
		}
		// Types 0 to 4 index the label tables directly, so a type 2 object takes entry 2 of both
		// convertTypeNames and currentTypeNames.
		if (oleType >= 0 && oleType <= 4) {
			convertTypeName = ChartObjectLabels.convertTypeNames[oleType];
			currentTypeName = ChartObjectLabels.currentTypeNames[oleType];
		} else if (oleType == -1 || oleType == 100) {
			convertTypeName = "未知";
			currentTypeName = "未知";
		}
		// On OS 0 the current name comes from the object itself, with the meta file as a fallback;
		// canConvert is still false here, so readIconTitle always performs its icon-path lookup.
		if (UIConstants.OS == 0) {
			currentTypeName = oleImpl.getOleTypeName();
			if (currentTypeName==null){
				currentTypeName=oleImpl.getOleTypeNameForConvert(oleImpl.getMetaFile());
			}
			clsid = readIconTitle(); // 取得控件与其他类型中对应的注册表信息
			iconIndex = OleInsertHelper.getIconIndex(resolveClsid(), 1);
		}
		// Any type not matched above leaves the current name null until this point, so the label
		// and description never show "null".
		if (currentTypeName == null) {
			currentTypeName = "未知";
		}
		// 转换提示
		convertLabel = new ELabel("转换");
		// The heading label sits at the panel origin, and the separator after it is placed half a
		// label height down so that it lines up with the text.
		convertLabel.added(panel, 0, 0);
		// 分隔线
		separator = new EPopupMenu.Separator(0);
		separator.setForeground(UIConstants.C2019_GENERAL_BORDER);
		EBeanUtilities.added(separator, panel, ConvertDialogLayout.separatorX, LayoutMetrics.labelHeight / 2,
				ConvertDialogLayout.separatorWidth, ConvertDialogLayout.separatorHeight);
		// 当前类型标签
		currentTypeLabel = new ELabel("当前类型: " + this.currentTypeName);
		currentTypeLabel.added(panel, ConvertDialogLayout.typeLabelX, ConvertDialogLayout.typeLabelY);
		// 转换复选框
		convertCheckBox = new ECheckBox(" 转换为(V): " + this.convertTypeName, oleImpl.getCanTranslate(), 'V', this); // (V):

		// Conversion is offered only when the object reports that it can translate and no edit is
		// currently active; otherwise the box is forced unchecked and disabled.
		if (oleImpl.getCanTranslate()&&mediator.getMainControl().getEditState().activeEdit == null) {
			this.canConvert = true;
		} else {
			convertCheckBox.setSelected(false);
			convertCheckBox.setEnabled(false);
			this.canConvert = false;
		}

		// The name that the icon preview is drawn with is the converted type's name when
		// converting, otherwise the current type's name.
		this.displayName = this.canConvert ? convertTypeName : currentTypeName;
		//原帧图片文件路径
		picFilePath = oleImpl.getPicFilePath();
		//原本是图标
		if (oleImpl.getDisTpye() == 1) {
			//原有图片文件名
			this.iconFilePath = picFilePath;
			//原有是图标
			this.showAsIcon = true;
		}
		// 复制原帧图片文件，供undo使用
		File file = new File(picFilePath);
		// Builds the undo copy's name by replacing ".emf", so "frame.emf" becomes "framenew.emf";
		// after a successful copy picFilePath points at the copy, and recordUndo uses it as the
		// old path.
		String newPicFilePath = picFilePath.replace(".emf", "new.emf");
		if (file.exists()) {
			// If the copy fails, a message is shown and initDialog returns before the remaining
			// controls are built and before the dialog is shown.
			if (!AppState.copyFile(file, new File(newPicFilePath), 0, file.length())) {
				MessageBox.show("w10259");
				return;
			}
			picFilePath = newPicFilePath;
		}

		// 复选框为图标
		iconCheckBox = new ECheckBox(" 显示为图标(A)", this.showAsIcon, 'A', this); // (A)
		// checkConvertible also sets canShowIcon itself; the assignment here stores the same
		// result.
		canShowIcon =checkConvertible();
	    iconCheckBox.setEnabled(this.canConvert||canShowIcon);
		//非Windows平台或不转换时不可选
		if(UIConstants.OS != 0 || !this.canConvert)
			iconCheckBox.setEnabled(false);
		// Item listeners are added after the initial selection states are set, so building the
		// boxes does not trigger itemStateChanged.
		convertCheckBox.added(panel, ConvertDialogLayout.checkBoxX, ConvertDialogLayout.convertCheckBoxY);
		convertCheckBox.addItemListener(this);
		iconCheckBox.added(panel, ConvertDialogLayout.checkBoxX, ConvertDialogLayout.iconCheckBoxY);
		iconCheckBox.addItemListener(this);
		// 当前选中图形行为（图标或演示）
		updateIconPanel();
		// 结果提示
		resultLabel = new ELabel("结果");
		// The result heading and its separator mirror the top heading, offset to resultLabelY.
		resultLabel.added(panel, 0, ConvertDialogLayout.resultLabelY);
		// 分隔线
		resultSeparator = new EPopupMenu.Separator(0);
		resultSeparator.setForeground(UIConstants.C2019_GENERAL_BORDER);
		EBeanUtilities.added(resultSeparator, panel, ConvertDialogLayout.resultSeparatorX,
				(ConvertDialogLayout.resultLabelY + LayoutMetrics.labelHeight / 2),
				ConvertDialogLayout.resultSeparatorWidth, LayoutMetrics.separatorHeight);
		// The description reflects the flags as they stand after the checks above.
		String desStr = buildDescription();
		// 文本框
		descriptionArea = new ETextArea(desStr, panel, ConvertDialogLayout.textAreaX, ConvertDialogLayout.textAreaY,
				ConvertDialogLayout.textAreaWidth, ConvertDialogLayout.textAreaHeight);

		// 依次创建按钮：确定，取消按钮
		ok = new EButton("确定", panel, ConvertDialogLayout.dialogWidth - LayoutMetrics.buttonWidth * 2
				- LayoutMetrics.buttonGap, ConvertDialogLayout.dialogHeight - LayoutMetrics.buttonHeight, this);
		// Registers the dialog itself as listener for OK; cancel is created with the dialog as its
		// listener argument.
		ok.addActionListener(this);

		cancel = new EButton("取消", panel, ConvertDialogLayout.dialogWidth - LayoutMetrics.buttonWidth,
				ConvertDialogLayout.dialogHeight - LayoutMetrics.buttonHeight, this);

		// init sizes the dialog and returns the updated shared counter.
		dialogCount = init(dialogCount, ConvertDialogLayout.dialogWidth, ConvertDialogLayout.dialogHeight);
		show();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches on which button fired the event.
		Object source = e.getSource();
		if (source == ok) {
			// When converting, the active book is cleared first; the captured preview image is
			// passed so that the replacement can show the same icon.
			if (this.canConvert) {
				mediator.getMainControl().getBookManager().setActiveBook(null);
				convertObject(solidObject, mediator, this.showAsIcon, captureIcon());
			} else {
				// The non-converting path only changes how the existing OLE object is displayed,
				// and sets undo to true when something changed.
				OleObject oleImpl = (OleObject) solidObject.getDataByPointer();
				//记录原有播放器内容的显示为图片，图标情况
				boolean undo = false;
				// 设置为图标
				if (this.showAsIcon) {
					//如果原帧的图片路径与替换的图标不同
					if (oleImpl.getPicFilePath() != this.iconFilePath) {
						//设置图片文件路径为图标文件路径
						oleImpl.setPicFilePath(this.iconFilePath);
						//原先是帧显示图片
						if (oleImpl.getDisTpye() == 0) {
							// The size edit is captured before setSize, so undo restores the frame
							// size only when the object used to show a frame picture.
							this.undoEdit = mediator.getSolidObjectUndoEdit(selectedObjects);
							//修改为适合图标大小显示
							solidObject.setSize(oleImpl.getIconWidth(), oleImpl.getIconHeight());
						}
						// Marks that a picture-path and state undo must be recorded.
						undo = true;
					}
					//图片类型为图像
					oleImpl.setDisType(1);
				} else {
					// 设置为帧
					if (oleImpl.getDisTpye() != 0) {
						//对象大小恢复为原帧图片大小
						this.undoEdit = mediator.getSolidObjectUndoEdit(selectedObjects);
						// Switching back to frame display captures the size edit first, and
						// insertOle then restores the object's size from the frame picture.
						OleInsertHelper.insertOle(solidObject);
						undo = true;
					}
				}
				// Runs before the change event so that the undo entry covers the state change just
				// made.
				recordUndo(undo);
				if ((mediator != null) && (mediator.getView() != null)) {
					mediator.fireChangeEvent(new ISolidObject[] { solidObject }, -1);
				}
			}
			// Both OK paths close the dialog.
			closeDialog();
		} else if (source == changeIconButton) {
			// 浏览
			iconImage = null;
			// Clears the cached preview before opening the icon chooser, which receives this
			// dialog as its owner.
			new ChangeIconDialog(mediator.getMainControl(), this, true);
		} else if (source == cancel) {
			// 取消
			closeDialog();
		}
	}

	/**
	 * Replaces an OLE shape with native content built from its file and returns the created sheet
	 * component, or null on every other path; exceptions are logged, and the finally block always
	 * resets the converting flag and restores the binder's enabled state.
	 */
	public static SheetComponent convertObject(ISolidObject obj, IShapeMediator mediator,
			boolean isShowIcon, BufferedImage img) {
		AppState.converting = true;

		AppState be = null;
		boolean enable = true;
		SheetComponent sheetComponent = null;
		try {
			// Records the icon choice on the shape before any import, so the replacement can read
			// it.
			obj.setIsShowIcon(isShowIcon ? 1 : 0);
			SolidContentInterface oleObject = obj.getDataByPointer();
			// Returns inside the try block, so the finally block still clears AppState.converting.
			if (oleObject == null || !(oleObject instanceof OleObject))
				return null;
			OleObject oleImpl = (OleObject) oleObject;
			int oleObjectType = oleImpl.getOleObjectType();
			String oleFilePath = oleImpl.getMetaFile();

			// A missing OLE file stops the conversion before the binder state is touched.
			File file = new File(oleFilePath);
			if (!file.exists())
				return null;
			DoorData doorData = obj.getCellObjectSheet();

			// Disables the binder's app state during the import and remembers its previous enabled
			// value for restoring.
			be = doorData.getBinder().getAppState();
			be.prepare();
			enable = be.isEnabled();
			be.setEnabled(false);

			// For app type 1, the document-side mediator is notified first when it has a view.
			if (mediator.getMainControl().getAppType() == 1) {
				IShapeMediator docMediator = (IShapeMediator) EditorHelper.getNavigationService()
						.getContext(doorData.size()).getMediator(2);
				if (docMediator != null && docMediator.getView() != null) {
					docMediator.fireChangeEvent(new ISolidObject[] { obj }, -1);
				}
			}
			// Slot of the OLE data in the shape's data table, used at the end to clear that slot.
			int nIndex = obj.getDataPointer(); // 源数据引用列表下标
			AppContext2 mcCur = mediator.getMainControl();
			Document2 docsCur = mcCur.getDocumentManager().getCurrent();
			int docsType = mcCur.getAppType();

			boolean needDisposeOle = true;
			// Types other than 0, 1 and 3 take this branch; only 5 and 6 import anything, and any
			// other type falls through to the disposal step.
			if (oleObjectType != 1 && oleObjectType != 3 && oleObjectType != 0) {
				if (oleObjectType == 5) {
					// Loads the OLE file as a separate document, imports it into the current
					// document at partIndex, links the content, closes the source, then swaps the
					// shape for the imported part.
					Document2 source = DocumentConverter.loadDocument(mediator.getMainControl(), file, 4, 2, false);
					if (source == null)
						return null;
					int partIndex = DocumentImporter.importInto(source, docsCur);
					mediator.getMainControl().getObjectManager().linkContent(docsCur, docsCur.getObject(partIndex).getRange(),
							mediator.getMainControl().getObjectManager().getDefaultTarget(docsCur, 1));
					source.close();
					ClipUtils.replaceWithDocument(docsCur.getObject(partIndex), obj, img);
				} else if (oleObjectType == 6) {
					Document2 source = DocumentConverter.loadDocument(mediator.getMainControl(), file, 6, 2, false);
					// Same sequence as type 5, with the content linked to default target 2 and the
					// shape replaced with slides.
					int partIndex = DocumentImporter.importInto(source, docsCur);
					mediator.getMainControl().getObjectManager().linkContent(docsCur, docsCur.getObject(partIndex).getRange(),
							mediator.getMainControl().getObjectManager().getDefaultTarget(docsCur, 2));
					source.close();
					ClipUtils.replaceWithSlides(docsCur.getObject(partIndex), obj, img);
				}
			} else {
				// Types 0, 1 and 3 import the OLE file as a spreadsheet book.
				SpreadsheetView sheetView = null;
				Document2 dataSource = null;
				int[] areas = null;
				// In app types 1 and 2 a sheet component is created inside the text editor or
				// slide view and its spreadsheet view becomes the target; otherwise the current
				// document's active sheet is used.
				if (docsType == 1) {
					TextEditor pane = (TextEditor) mcCur.getViewManager().getView(0, null);
					sheetComponent = (SheetComponent) ReflectUtil.newInstanceWithArgs("g.a4.f.j", docsCur, 10, 6,
							pane.getDocumentView());
					sheetView = sheetComponent.getCell().getSpreadsheetView();
				} else if (docsType == 2) {
					Object vw = mediator;
					if (!(vw instanceof EditMediator))
						return null;
					sheetComponent = (SheetComponent) ReflectUtil.newInstanceWithArgs("g.a4.f.j", docsCur, 10, 6,
							((EditMediator) vw).getSlideView());
					sheetView = sheetComponent.getCell().getSpreadsheetView();
				} else {
					sheetView = docsCur.getActiveSheet();
				}
				// Element 0 of params holds the area bounds, or null, and element 1 the loaded
				// document; the last argument is true only for type 3.
				Object[] params = DocumentConverter.loadDocumentWithLayout(mcCur, file, false, oleObjectType == 3);

				areas = (int[]) params[0];
				dataSource = (Document2) params[1];
				if (dataSource == null)
					return null;
				SpreadsheetView sourceView = dataSource.getActiveSheet();

				// Creates a spreadsheet view on the current document when no target view was
				// found.
				if (sheetView == null) {
					sheetView = (SpreadsheetView) ReflectUtil.newInstanceWithArgs("emo.spreadsheet.CellEditor2", (mediator
							.getMainControl().getDocumentManager().getCurrent()));
				}

				// 将 sheetComponent 的内容复制到 sheetView
				if (sheetComponent != null) {
					// Moves the component's sheet data into the target view and disposes the
					// component's own model.
					SheetModel2 sheetComponentSp = sheetComponent.getCell();
					sheetView.setSheetData(sheetComponentSp.getDoors());
					sheetComponentSp.dispose();
				}
				// In text or slide documents the copy goes to the source's current sheet index; -1
				// is passed otherwise.
				int sub = 0;
				if (docsType == 2 || docsType == 1) {
					sub = sourceView.getCurrentSheetIndex();
				} else {
					sub = -1;
				}
				// 插入整个 Book
				int[] newIndices = sourceView.copySheetsTo(sourceView.getSheets(), sheetView, sub);
				// A failed or empty copy aborts the conversion, with the finally block restoring
				// state.
				if (newIndices == null || newIndices.length == 0) {
					return null;
				}
				int count = newIndices.length;

				// newIndices holds pairs of (source index, new index); for {0,3,1,4} with active
				// sheet 1, the loop finds index 4.
				int bindex = sourceView.getActiveSheetIndex();
				int index = -1;
				for (int i = 0; index == -1 && i < count; i += 2) {
					if (newIndices[i] == bindex) {
						index = newIndices[i + 1];
					}
				}

				// Inside this branch only type 3 reaches here, the chart path.
				if (oleObjectType != 0 && oleObjectType != 1) {
					if (oleObjectType == 3) {
						// Outside text and slide documents, the sheet is registered, its first
						// shape is selected as the chart, the old shape's fill is hidden, and the
						// chart marked as converted replaces the shape.
						if (docsType != 1 && docsType != 2) {
							SheetModel2 sheet = sheetView.getSheetByIndex(index);
							mediator.getMainControl().getObjectManager().registerSheet(sheetView.getDocument().getTitle(), sheet);
							ISolidObject chart = ((ISolidObject[]) sheet.getShapeModel().call(1, null))[0];
							chart.setSelected(mediator.getView(), true);
							obj.setLineOtherLib(CellAttributes3.setFillVisible(obj.getShareAttLib(), obj
									.getFillAttRow(), obj.getLineOtherLib(), false));
							((ChartContent) chart.getDataByPointer()).setConverted(true);
							ClipUtils.replaceWithChart(chart, obj, img);
						} else if (sheetComponent != null) {
							// Points the component at the copied sheet and binds it to the
							// imported book by title.
							sheetComponent.setIndex(index);
							// 从 excel 容器转换 激活
							sheetComponent.setBookId(sheetView.getDocument().getTitle());

							int newRows = 0;
							int newColumns = 0;
							if (areas != null) {
								// Row and column counts are end minus start here, so areas
								// {2,10,1,5} give 8 rows and 4 columns.
								newRows = (areas.length < 4) ? 0 : areas[1] - areas[0];
								newColumns = (areas.length < 4) ? 0 : areas[3] - areas[2];
							}
							if(areas!=null){
								// An areas[0] of -1 marks height-only data, with the row height in
								// areas[1]; the grid is then sized from the shape's size divided
								// by the default cell size, where adding 0.5 before truncation
								// rounds 4.69 up to 5.
								if (areas[0] != -1 && newRows > 0 && newColumns > 0) {
									sheetComponent.setRowCount(newRows);
									sheetComponent.setColumnCount(newColumns);
								} else {
									// 单独计算高度
									if (areas[0] == -1 && areas.length >= 2) {
										sheetComponent.setRowHeight(areas[1]);
									}
									newColumns = (int) (obj.getWidth() / sheetComponent.getCell().getDefaultColumnWidth() + 0.5);
									newRows = (int) (obj.getHeight() / sheetComponent.getCell().getDefaultRowHeight() + 0.5);

									sheetComponent.setRowCount(newRows);
									sheetComponent.setColumnCount(newColumns);
								}
							}

							// 替换文章对象
							if (docsType == 1) {
								// Checks that the text editor accepts the component before
								// deleting the OLE shape, so a refusal leaves the document
								// unchanged.
								TextEditor pane = (TextEditor) mcCur.getViewManager().getView(0, null);
								if (!((FormatController) pane.getController()).canInsert(pane, 1023)) {
									return null;
								}
								mediator.deleteSelectObjects();
								((FormatController) pane.getController()).insertComponent(pane, sheetComponent);
							}
							// In slides, the selected shapes are deleted, the component is added,
							// and the selected object that results is given the old shape's
							// bounds.
							if (docsType == 2 && mediator instanceof EditMediator) {
								mediator.deleteSelectObjects();
								((EditMediator) mediator).addComponent(sheetComponent);
								ISolidObject so = mediator.getSelectedObjects()[0];
								so.setBounds(obj.getX(), obj.getY(), obj.getWidth(), obj.getHeight());
							}
						}
					} else {
						needDisposeOle = false;
					}
				} else if (docsType != 1 && docsType != 2) {
					// Types 0 and 1 outside text and slide documents: a chart sheet is replaced as
					// a chart sheet, otherwise a cell range from areas is used, passed in the
					// order row start, column start, row end, column end, with 0,0,8,8 when areas
					// is null.
					SheetModel2 sheet = sheetView.getSheetByIndex(index);
					// 传递 excel原始信息
					mediator.getMainControl().getObjectManager().registerSheet(sheetView.getDocument().getTitle(), sheet);
					if (sheet.isChartSheet()) {
						obj.setLineOtherLib(CellAttributes3.setFillVisible(obj.getShareAttLib(), obj
								.getFillAttRow(), obj.getLineOtherLib(), false));
						ClipUtils.replaceWithChartSheet(sheet, obj, img);
					} else if (areas == null)
						ClipUtils.replaceWithRange(obj, sheet, 0, 0, 8, 8, img);
					else{
						ClipUtils.replaceWithRange(obj, sheet, areas[0], areas[2], areas[1], areas[3], img);
					}
				} else if (sheetComponent != null) {
					// Text and slide documents embed a component that also receives copies of
					// every imported sheet.
					sheetComponent.setIndex(index);
					// 从 excel 容器转换 激活
					sheetComponent.setBookId(sheetView.getDocument().getTitle());
					sheetComponent.copySheets(sourceView, newIndices);

					int newRows = 0;
					int newColumns = 0;
					if (areas != null) {
						// Here the bounds are inclusive, so areas {2,10,1,5} give 9 rows and 5
						// columns.
						newRows = (areas.length < 4) ? 0 : areas[1] - areas[0] + 1;
						newColumns = (areas.length < 4) ? 0 : areas[3] - areas[2] + 1;
					}

					if(areas!=null){
						if (areas[0] != -1 && newRows > 0 && newColumns > 0) {
							sheetComponent.setRowCount(newRows);
							sheetComponent.setColumnCount(newColumns);
						} else {
							// 单独计算高度
							if (areas[0] == -1 && areas.length >= 2) {
								sheetComponent.setRowHeight(areas[1]);
							}
							newColumns = (int) (obj.getWidth() / sheetComponent.getCell().getDefaultColumnWidth() + 0.5);
							newRows = (int) (obj.getHeight() / sheetComponent.getCell().getDefaultRowHeight() + 0.5);

							sheetComponent.setRowCount(newRows);
							sheetComponent.setColumnCount(newColumns);
						}
					}
					// 替换文章对象
					if (docsType == 1) {
						// Takes the active editor for the capability check; a refusal returns null
						// before the shape is deleted.
						TextEditor pane = EditorHelper.getActiveEditor(mcCur);
						if (!((FormatController) pane.getController()).canInsert(pane, 1023)) {
							return null;
						}
						mediator.deleteSelectObjects();
						((FormatController) pane.getController()).insertComponent(pane, sheetComponent);
					}
					if (docsType == 2 && mediator instanceof EditMediator) {
						mediator.deleteSelectObjects();
						((EditMediator) mediator).addComponent(sheetComponent);
						ISolidObject so = mediator.getSelectedObjects()[0];
						so.setBounds(obj.getX(), obj.getY(), obj.getWidth(), obj.getHeight());
					}
				}

				// Restores the binder state before the imported book is released.
				be.setEnabled(enable);

				int minIndex = 0;
				int askipLength = 1;
				int shiftNumb = 1;
				if (count > askipLength) {
					minIndex = newIndices[1];
					for (int i = shiftNumb; i < count; i += 2) {
						if (newIndices[i] < minIndex) {
							minIndex = newIndices[i];
						}
					}
				}
				// Releases the imported book by title without saving and closes the loaded source
				// document.
				mediator.getMainControl().getBookManager().releaseBook(sheetView.getDocument().getTitle(), false);
				dataSource.close();
			}
			if ((mediator != null) && (mediator.getView() != null)) {
				mediator.fireChangeEvent(new ISolidObject[] { obj }, -1);
			}

			// Notifies the document and refreshes its views after the replacement.
			docsCur.fireDocumentChanged();
			mediator.getMainControl().getDocumentManager().refreshViews();
			// Disposes the OLE data and clears table 48's slot only while that slot still holds
			// this same object; negative and Integer.MAX_VALUE pointers are skipped.
			if (needDisposeOle && oleImpl != null) {
				oleImpl.dispose();
				if (nIndex >= 0 && nIndex != Integer.MAX_VALUE) {
					if (doorData.getEntry(48, nIndex) == oleImpl) {
						doorData.replaceItem(48, nIndex, null);
					}
				}
				oleImpl = null;
			}
		} catch (Exception ex) {
			ErrorLog.log(ex);
		} finally {
			// Always clears the converting flag, even after an early return or an exception.
			AppState.converting = false;
			if (be != null)
				be.setEnabled(enable);
		}
		return sheetComponent;
	}

	/**
	 * The icon panel is created lazily the first time icon display is on, and later calls only
	 * show or hide it.
	 */
	private void updateIconPanel() {
		if (showAsIcon) {
			// 计算按钮宽度
			int maxWidth = Math.max(LayoutMetrics.buttonWidth, getFontMetrics(UIConstants.FONT).stringWidth("更改图标(I)...")
					+ 2 * LayoutMetrics.textMargin);
			if (iconPanel == null) {
				// 创建
				iconPanel = new EPanel(null, ConvertDialogLayout.iconPanelWidth, ConvertDialogLayout.iconPanelHeight);
				iconLabel = new ELabel();
				refreshPreview();
				// The preview is set before the label is added, so the label is added with the
				// icon's size already applied.
				iconLabel.added(iconPanel, ConvertDialogLayout.iconPanelWidth / 4, LayoutMetrics.panelInset);
				// The change-icon button exists only on OS 0; its width is the larger of the
				// standard button width and the text width plus two margins.
				if (UIConstants.OS == 0) {
					changeIconButton = new EButton("更改图标(I)...", 'I');
					changeIconButton.added(iconPanel, ConvertDialogLayout.iconPanelWidth - maxWidth - LayoutMetrics.panelInset,ConvertDialogLayout.iconPanelHeight - LayoutMetrics.buttonHeight - LayoutMetrics.panelInset, maxWidth, this);
					changeIconButton.addActionListener(this);
				}
				iconPanel.added(panel, ConvertDialogLayout.iconPanelX, ConvertDialogLayout.iconPanelY);
			}
			iconPanel.setVisible(true);
		} else if (iconPanel != null) {
			iconPanel.setVisible(false);
		}
		// Repaints in both cases, so hiding the panel clears it from the screen.
		panel.repaint();

	}

	/**
	 * Once iconFilePath is set, the image is simply reloaded from that file; otherwise the path is
	 * derived from the OLE file and an EMF is generated there first.
	 */
	public ImageIcon loadPreviewIcon() {
		// 图标类型
		if (iconFilePath != null) {
			//原图标文件
			BufferedImage image = ImageUtils.loadImageFor(iconFilePath, false,null,false);
			if(image == null){
				return null;
			}
			iconImage = new ImageIcon(image);
			return iconImage;
		} else {
			iconFilePath = ((OleObject)solidObject.getDataByPointer()).getOleFilePath(1);
			// Swaps the extension of the OLE file path, so "obj.bin" becomes "obj.emf".
			iconFilePath = iconFilePath.substring(0, iconFilePath.lastIndexOf(".")).concat(".emf");
		}
		if(iconFilePath!=null){
			// When the native lookup reports no icons, an EMF holding only the display name is
			// created; otherwise the icon at iconIndex is extracted with the name; failure in
			// either case yields null.
			if(ENativeMethods.getFileIconNum(this.clsid)<=0){
				if(!ENativeMethods.createNullEmf(iconFilePath, this.displayName)){
					return null;
				}
			}else{
				if(!ENativeMethods.getFileIconByIndex(iconFilePath, this.clsid,this.iconIndex,this.displayName)){
					return null;
				}
			}
			BufferedImage image = ImageUtils.loadImageFor(iconFilePath, false,null,false);
			if(image == null){
				return null;
			}
			iconImage = new ImageIcon(image);
			return iconImage;
		}
		return null;
	}

	public ImageIcon getTypeIcon() {

		int iconId = -1;
		// Maps the type to a built-in icon id, the same mapping buildTypeIcon uses; other types
		// get no icon.
		if (this.oleType == 1) {
			iconId = 467;
		} else if (this.oleType == 5) {
			iconId = 471;
		} else if (this.oleType == 6) {
			iconId = 462;
		} else if (this.oleType == 0
				|| this.oleType == 3) {
			iconId = 2379;
		} else {
			return null;
		}
		return ImageLoader.getCachedIcon(iconId, true);
	}

	/**
	 * Returns the memoized icon when present; otherwise it composes the type's built-in image with
	 * a two-word label made of the suite name and a type word.
	 */
	private ImageIcon buildTypeIcon() {
		if (this.cachedTypeIcon != null)
			return this.cachedTypeIcon;
		String officeTypeName = "NovaSuite";
		String typeName = "";
		int iconId = -1;
		if (this.oleType == 1) {
			iconId = 467;
			typeName = "工作表";
		} else if (this.oleType == 5) {
			iconId = 471;
			typeName = "文档";
		} else if (this.oleType == 6) {
			iconId = 462;
			typeName = "幻灯片";
		} else if (this.oleType == 0
				|| this.oleType == 3) {
			iconId = 2379;
			typeName = "图表";
		} else {
			return null;
		}
		Image image = ImageLoader.getImageFor(iconId, true);
		return cachedTypeIcon = composeIcon(image, officeTypeName +" "+  typeName);
	}

	/**
	 * 图标下面显示图标对应的文件类型
	 * 
	 * @param srcImage
	 * @param name
	 */
	public ImageIcon composeIcon(Image srcImage, String name) {
		// A null name or a failed split returns null and no icon is drawn.
		String[] labels = splitLabel(name);
		if (labels == null)
			return null;
		FontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
		int firstWidth = metrics.stringWidth(labels[0]);
		int secondWidth = metrics.stringWidth(labels[1]);
		// The canvas width is the width of the reference suite name plus a margin, which is the
		// same limit splitLabel wraps against; the height covers the image, two text lines and
		// four gaps.
		int width = metrics.stringWidth("NovaSuite") + LayoutMetrics.textMargin;
		int height = srcImage.getHeight(null) + metrics.getHeight() * 2 + 4 * LayoutMetrics.iconGap;
		BufferedImage buffImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics gc = buffImg.getGraphics();
		gc.setColor(java.awt.Color.BLACK);
		// Centres the image horizontally one gap from the top; a negative x occurs when the image
		// is wider than the canvas.
		gc.drawImage(srcImage, (width - srcImage.getWidth(null)) / 2, LayoutMetrics.iconGap, null);// 判断宽度为负数的情况
		// Each text line is centred and clamped to x 0; the second line sits one text height and
		// one gap below the first.
		EBeanUtilities.paintText(gc, labels[0], (width - firstWidth) / 2 > 0 ? (width - firstWidth) / 2 : 0, srcImage
				.getHeight(null)
				+ 2
				* LayoutMetrics.iconGap, UIConstants.FONT, 0);
		EBeanUtilities.paintText(gc, labels[1], (width - secondWidth) / 2 > 0 ? (width - secondWidth) / 2 : 0, srcImage
				.getHeight(null)
				+ metrics.getHeight() + 3 * LayoutMetrics.iconGap, UIConstants.FONT, 0);
		gc.dispose();
		return new ImageIcon(buffImg);
	}

	// 设置预览图标
	public void setPreviewIcon(ImageIcon icon, String strName) {
		// Redraws the given icon with the name under it before showing it; the label stays
		// unchanged after the dialog has closed and cleared it.
		icon = composeIcon(icon.getImage(), strName);
		if (iconLabel != null) {

			iconLabel.setIcon(icon);
			iconLabel.setSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
		}
	}

	/**
	 * Splits a name into two lines at about the width of the reference string; any exception
	 * prints its trace and returns null.
	 */
	private String[] splitLabel(String name) {
		try {
			if (name == null)
				return null;
			String[] names = new String[2];
			int index = -1;
			FontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
			int width = metrics.stringWidth("NovaSuite");
			// A name that fits the reference width stays on line one with an empty second line.
			if (metrics.stringWidth(name) <= width) {
				names[0] = name;
				names[1] = "";
			} else {
				int i = 0;
				String temp = name;
				int count = 1;
				// Grows a prefix one character at a time until it reaches the reference width,
				// remembering the end of the last prefix that ends in a space; if the width equals
				// six characters, "ABCD EFGHIJ" splits into "ABCD " and "EFGHIJ".
				while (i < width) {
					temp = name.substring(0, count++);
					if (temp.endsWith(" ")) {
						index = (temp).length();
					}
					i = metrics.stringWidth(temp);
				}
				if (index != -1) {
					names[0] = name.substring(0, index);
					names[1] = name.substring(index);
				} else {
					// With no space, the break falls after the first prefix that reached the
					// width, so that line may be slightly wider than the reference.
					names[0] = name.substring(0, count - 1);
					names[1] = name.substring(count - 1);
				}
			}
			return names;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Both registered item sources are ECheckBoxes, so the cast holds.
		ECheckBox checkbox = (ECheckBox) e.getSource();
		OleObject oleObject = (OleObject)solidObject.getDataByPointer();
		if (checkbox == iconCheckBox) {

			// Toggling the icon box rebuilds the description, re-reads the icon source on OS 0
			// when not converting, then refreshes the preview and shows or hides the panel.
			this.showAsIcon = checkbox.isSelected();
			// 描述
			this.descriptionArea.setText(buildDescription());
			if (this.canConvert == false&&UIConstants.OS == 0) {
				clsid = readIconTitle();
				iconIndex = OleInsertHelper.getIconIndex(resolveClsid(), 1);
			}
			this.displayName = this.canConvert ? convertTypeName : currentTypeName;
			refreshPreview();
			updateIconPanel();

		} else if (checkbox == convertCheckBox) {
			// Toggling conversion changes which name and icon the preview uses.
			this.canConvert = checkbox.isSelected();
			if (UIConstants.OS == 0) {
				// Without canShowIcon, the icon box falls back to the object's current display
				// type.
				iconCheckBox.setEnabled(this.canConvert||canShowIcon);
				if(canShowIcon == false){
					iconCheckBox.setSelected(oleObject.getDisTpye() == 1);
				}
			}
			if (this.canConvert == false&&UIConstants.OS == 0) {
			    // When not converting, the icon source comes from the object's meta path with mode
			    // 2, rather than the class id lookup used by readIconTitle.
			    clsid = OleInsertHelper.getIconPath(oleObject.getMetaPath(), 2);
				iconIndex = OleInsertHelper.getIconIndex(resolveClsid(), 1);
			}
			this.displayName = this.canConvert ? convertTypeName : currentTypeName;
			refreshPreview();
			this.descriptionArea.setText(buildDescription());
			this.repaint();
		}
	}

	/**
	 * 更新预览图标
	 */
	private void refreshPreview() {
		// Does nothing until the icon label exists or when icon display is off; a null icon keeps
		// the previous image.
		if (iconLabel != null) {
			if (this.showAsIcon) {
				// 更新预览
				ImageIcon icon = null;
				if (canConvert) {
					icon = buildTypeIcon();
				} else {
					icon = loadPreviewIcon();
				}
				if (icon == null)
					return;
				iconLabel.setIcon(icon);
				iconLabel.setSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
			}
		}
	}

	protected void setClsid(String _clsid) {
		clsid = _clsid;
	}

	protected void setIcon(ImageIcon icon) {
		// Unlike setPreviewIcon, the icon is shown as given, without a composed name.
		if (iconLabel != null) {
			iconLabel.setIcon(icon);
		iconLabel.setSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
		}
	}

	/**
	 * 获取显示对应的文件名称（将最终转换成功显示的名称）
	 * 
	 * @return displayName
	 */
	protected String getDisplayName() {
		// Falls back to the name that matches the conversion choice when no name has been set.
		if (this.displayName != null)
			return this.displayName;
		return this.canConvert ? this.convertTypeName : this.currentTypeName;
	}

	/**
	 * 设置显示对应的文件名称
	 * 
	 * @param name
	 */
	protected void setDisplayName(String name) {
		this.displayName = name;
	}

	private String buildDescription() {
		// For current "X", convert name "Y", conversion on and icon off, this yields
		// 将选中的“X”永久更改为“Y”类型的对象并显示为图片。
		return "将选中的“" + currentTypeName + "”" + (canConvert ? ("永久更改为“" + convertTypeName + "”" + "类型的对象") : "") + (canConvert ? "并" : "")
				+ "显示为" + (this.showAsIcon ? "图标。" : "图片。");
	}

	private BufferedImage captureIcon() {
		// Copies the label's current icon into a new ARGB image for convertObject; it returns null
		// when icon display is off or the dialog has closed.
		if (showAsIcon && iconLabel != null) {
			Image img = ((ImageIcon) iconLabel.getIcon()).getImage();
			BufferedImage result = new BufferedImage(img.getWidth(null), img.getHeight(null),
					BufferedImage.TYPE_INT_ARGB);
			Graphics ag = result.getGraphics();
			if (img != null) {
				ag.drawImage(img, 0, 0, null);
			}
			return result;
		}
		return null;
	}
	//获取文件图标文件路径
	private String readIconTitle() {
		String metafile = null;
		// The lookup runs only while conversion is off; a quoted result such as "abc" inside
		// double quotes becomes abc.
		if (this.canConvert == false) {
			metafile = OleInsertHelper.getIconPath(resolveClsid(), 1);
			if (metafile != null && metafile.startsWith("\"") && metafile.endsWith("\""))
				metafile = metafile.substring(1, metafile.length() - 1);
		}
		return metafile;
	}

	private String resolveClsid() {
		// A null result is not memoized, so the native lookup repeats until it returns a value.
		if (this.clsidCache != null)
			return this.clsidCache;
		this.clsidCache = ENativeMethods.getCLSIDFromFile(((OleObject) solidObject
				.getDataByPointer()).getMetaPath(), true);
		return this.clsidCache;
	}
	// getClsid
	protected String getClsid() {
		return clsid;
	}
	//是否为office对象
	protected boolean isConvertChecked() {
		return canConvert;
	}

	/**
	 * 设置图标的序号
	 * @param _iconIndex
	 */
	protected void setIconIndex(int _iconIndex) {
		iconIndex = _iconIndex;

	}

	/**
	 * 获取图标的序号
	 */
	protected int getIconIndex() {
		return iconIndex;
	}
	/**
	 * set图标文件路径
	 * @param _iconFilePath
	 */
	protected void setIconFilePath(String _iconFilePath) {
		this.iconFilePath = _iconFilePath;
	}
	
	private void closeDialog() {
		// Clearing the label makes later setIcon and refreshPreview calls no-ops.
		this.iconLabel = null;
		this.showAsIcon = false;
		super.close();
	}

	/**
	 * 操作后记录undo
	 * @param undo 是否记录undo
	 */
	private void recordUndo(boolean undo){
		// The converting branch deletes the selected objects as an undoable "清除" step.
		if(this.canConvert){
			//转换成office对象时建立删除undo
			Command deleteUndo = mediator.deleteSelectObjects();
			mediator.fireUndoableEditUpdate(deleteUndo, "清除");
		} else {
			// Builds a compound edit holding the picture-path change, from the copied old path to
			// the current path, plus any size edit captured in actionPerformed, then ends it and
			// publishes it as "转换".
			String newFile = ((OleObject) solidObject.getDataByPointer()).getCurrentPicPath();
			if (undo) {
				CompoundEdit undoEdit = mediator.getStateUndoEdit(selectedObjects, selectedObjects);
				undoEdit.addEdit(new PicPathUndoEdit(this.selectedObjects[0], 
						-300, picFilePath, newFile));
				if (this.undoEdit != null) {
					undoEdit.addEdit(this.undoEdit);
				}
				if ((mediator != null) && (mediator.getView() != null)) {
					mediator.fireChangeEvent(new ISolidObject[] { solidObject }, -1);
				}
				undoEdit.end();
				mediator.fireUndoableEditUpdate(undoEdit, "转换");
			}
		}
	}

	private boolean checkConvertible() {
		// Re-reads the type when it is -1, then allows icon display only for types 0, 1, 5 and 6.
		if(oleType == -1){
			oleType =((OleObject)solidObject.getDataByPointer()).getOleObjectType();
		}
		if (oleType != 0 && oleType != 1
				&& oleType != 5 && oleType != 6) {
			return false;
		}
		canShowIcon = true;
		return true;
	}
}
