/*
 * Opens an embedded OLE object for editing and then updates the shape that hosts it. The work is
 * done on a separate thread through run(). When UIConstants.OS is not 0, run() only offers to
 * convert the object or shows a message. When it is 0, run() backs up the native data, records the
 * current sizes, and hands this instance to OleInsertHelper.editOleInternal while OleRunManager
 * tracks the object. It then handles the returned result code. updateOlePreview swaps in a new
 * preview picture and rescales the shape against the sizes stored in the old* fields, then stores
 * the new sizes as the next baseline.
 */
package emo.file.ole;

import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.draw.SelectionUtil;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeEditView;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ObjectBoundsAction;
import app.shape.GroupShape2;
import app.imagecache.DocumentModel;
import app.transition.PageRenderer;
import app.slide.view.EditMediator;
import app.text.edit.link.LinkRemover;
import app.text.layout3.FlowItem;
import app.text.view.EditorUpdater;
import sheet.edit.CompoundEdit;

import java.io.File;

/**
 * OLE编辑类，启用单独线程，来进行对外部程序的操作。
 * 
 */
public class EditOle implements Runnable {
	/**
	 * The shape whose pointer data run() casts to the OleObject being edited.
	 */
	private ISolidObject oleShape;
	private ShapeView shapeView;
	transient CompoundEdit mStateUndo = null;
	/**
	 * Baseline sizes used by updateOlePreview to scale the shape. run() takes them before editing
	 * and again after a successful edit, and every preview update refreshes them at its end.
	 */
	private int oldWidth;
	private int oldHeight;
	private float oldShapeWidth;
	private float oldShapeHeight;
	private float oldWDpi;
	/**
	 * Set in run() to the meta path with its suffix replaced by ".emf". updateOlePreview falls
	 * back to picPath when this file is missing.
	 */
	private String tempPicPath;
	private String picPath;
	private String metaPath;
	private OleObject oleObject;

	/**
	 * Defaults to OLEIVERB_PRIMARY until a constructor or setVerbState supplies another verb.
	 */
	private int verbState = 0;
	/**
	 * Once true, getVerbState returns the explicit verb instead of deriving one from the prog ID.
	 */
	private transient boolean bSetVerb = false;
	/**
	 * Only the first updateOlePreview call builds an undo group. Later calls take the branch that
	 * fires change events and marks the sheet dirty.
	 */
	private transient boolean bInitStateUndo = false;

	public static final transient int OLEIVERB_PRIMARY = 0;
	public static final transient int OLEIVERB_SHOW = -1;
	public static final transient int OLEIVERB_OPEN = -2;

	/**
	 * Reads getProgId before branching, so oleObject must already have been assigned by run().
	 * With an explicit verb and a slide prog ID, PRIMARY is mapped to SHOW and OPEN is kept. Any
	 * other verb is returned unchanged.
	 */
	public int getVerbState() {
		String s = oleObject.getProgId();
		if (bSetVerb) {
			String oleP = oleObject.getOleProgID();
			if (oleP != null && oleP.contains("PowerPoint.Slide")) {
				if (verbState == OLEIVERB_PRIMARY)
					return OLEIVERB_SHOW;
				if (verbState == OLEIVERB_OPEN)
					return OLEIVERB_OPEN;
			}
			return verbState;
		} else {
			// With no explicit verb, fixed prog IDs map to PRIMARY, SHOW or OPEN. Any other prog
			// ID keeps the stored verbState.
			if ("package".equals(s) || "PowerPoint.OpenDocumentPresentation.12".equals(s))
				return OLEIVERB_PRIMARY;
			else if ("YozoPG.Slide.1".equals(s)) {
				return OLEIVERB_SHOW;
			} else if ("PowerPoint.Show.12".equals(s) || "PowerPoint.Show.8".equals(s)) {
				return OLEIVERB_OPEN;
			} else
				return verbState;
		}
	}

	/**
	 * Also sets bSetVerb, so the given state takes priority in getVerbState.
	 */
	public void setVerbState(int state) {
		this.verbState = state;
		bSetVerb = true;
	}

	public EditOle(ShapeView shapeView, ISolidObject shape) {
		this.oleShape = shape;
		this.shapeView = shapeView;
	}

	public EditOle(ShapeView shapeView, ISolidObject shape, int state) {
		this.oleShape = shape;
		this.shapeView = shapeView;
		this.verbState = state;
		bSetVerb = true;
	}

	public OleObject getOleObject() {
		return oleObject;
	}

	/**
	 * 输入部分为文件名，缺省值在不变的情况不应更改 上一次的图片
	 */
	public boolean updatePreviewPicture(String picName) {
		// Refreshes only when the object reports a changed preview. The return value tells the
		// caller whether anything was refreshed.
		if (oleObject.isPreviewChanged()) {
			updateOlePreview(picName);
			return true;
		} else
			return false;
	}

	public void updateOlePreview(String picPath) {
		// 设置变量
		AppContext2.setBusy(false);
		int picType = oleObject.getDisTpye();
		IShapeMediator med = shapeView.getMediator();
		// Without a mediator nothing changes, and bInitStateUndo stays false for a later call.
		if (med == null)
			return;
		CompoundEdit undo = null;
		ISolidObject[] shapes = { oleShape };
		// undo is a fresh local here, so only the bInitStateUndo flag decides whether an undo
		// group is built.
		if (undo == null && !bInitStateUndo) {
			bInitStateUndo = true;
			// The group bundles an OLE undo at the current back index with a bounds undo, so one
			// undo step restores both content and size.
			undo = new BarcodeEditCommand(med, shapes, new ISolidObject[] { oleShape });
			// 加入OLE编辑Undo事件
			undo.addEdit(new OleUndoAction(oleShape, oleObject.getCurrBackIndex()));
			// 加入形状边框改变的Undo事件
			undo.addEdit(new ObjectBoundsAction(med, shapes));
		}
		// 如果是选用本地模式
		if (picType == 0) {
			// 读取图片并且预览图显示。
			if ((tempPicPath == null) || !(new File(tempPicPath)).exists())
				tempPicPath = this.picPath;
			if (oleObject != null) {
				// Clears old content and zeroes the picture size before the new picture file is
				// set.
				oleObject.clearContent();
				oleObject.setPicHeight(0.0);
				oleObject.setPicWidth(0.0);
				// The parameter picPath shadows the field; only the fallback line above reads
				// this.picPath. A differing parameter causes the previous temp picture file to be
				// deleted and replaced by the parameter.
				if (picPath != null) {
					if (!tempPicPath.equals(picPath))
						(new File(tempPicPath)).delete();
					tempPicPath = picPath;
				}
				// 图片直接存储
				oleObject.setPicFilePath(tempPicPath, true);
				try {

					int[] bounds = { oleObject.getPhysicalWidth(), oleObject.getPhysicalHeight() };

					// The shape is resized only when the physical size differs from the baseline.
					if (bounds[0] != oldWidth || bounds[1] != oldHeight) {
						// do not adjust
						boolean doNotAdjust = false;

						// Wide pictures keep their height/width ratio. Example: bounds 2000x1000
						// gives ratio 0.5. With DPI unchanged, DPIZoom 2, shape width 300 and
						// oldWidth 1500, the width becomes 2000/2*(300/1500)=200 and the height
						// becomes 100.
						if (bounds[0] > 1000) {
							float proportion = bounds[1] * 1.f / bounds[0];// 高/宽的比例
							if (bounds[0] > 1000) {
								if (oleObject.getDpiX() == oldWDpi && oldWidth > 0) {
									bounds[0] = (int) (bounds[0] / UIConstants.DPIZoom * (oleShape.getWidth() / oldWidth));
									doNotAdjust = true;
								}
							}
							// A width of 20 or less is replaced by 200, and the height follows the
							// ratio.
							if (bounds[0] <= 20)
								bounds[0] = 200;
							bounds[1] = (int) (bounds[0] * proportion);
						}

						String pId = oleObject.getProgId();
						// Objects with these prog IDs get their previous shape size back instead
						// of being scaled.
						if (pId != null && (pId.contains("PowerPoint") || pId.contains("YozoPG"))) {
							oleShape.setSize(oldShapeWidth, oldShapeHeight);// 恢复宽高
						} else {
							if (!doNotAdjust) {
								// Scales the old shape size by the change in physical size.
								// Example: old physical 400x300, shape 200x150, new physical
								// 800x300 gives a shape of 400x150.
								float widthPro = bounds[0] * 1.f * oldShapeWidth / oldWidth;// 放大或者缩小的倍数
								float heightPro = bounds[1] * 1.f * oldShapeHeight / oldHeight;// 放大或者缩小的倍数
								oleShape.setSize(widthPro, heightPro);
							} else {
								// The DPI-adjusted bounds from above are used as the shape size
								// directly.
								oleShape.setSize(bounds[0], bounds[1]);
							}
						}

						// A parent group must recompute its bounds after a child resizes.
						if (oleShape.getParentObject() != null) {
							Object parentShape = oleShape.getParentObject();
							if (parentShape instanceof GroupShape2) {
								((GroupShape2) parentShape).setRecalcBounds(true);
							}
						}

						// Reflows the text editor so the resized object is laid out again.
						TextEditor editor = shapeView.getMediator().getWord();
						if (editor != null)
							EditorUpdater.refresh(editor);
					}
				} catch (Exception e) {
				}
			}
		}
		// 设置新meta信息。
		oleObject.setMetaFilePath(metaPath);
		// Marks the object as edited whether or not a picture was reloaded.
		oleObject.setEdited(true);

		// The undo group exists only on the first call. It is nested into the object's pending
		// edit when there is one, otherwise it is fired as its own undo step. A selection-state
		// event follows unless appType is 1.
		if (undo != null) {
			undo.end();
			CompoundEdit undo2 = oleObject.getEditOleEdit();
			if (undo2 != null) {
				undo2.addEdit(undo);
				oleObject.clearEditOleEdit();
			} else
				med.fireUndoableEditUpdate(undo, "编辑对象");
			med.synchronizeState(shapes);
			if (med.getMainControl().appType != 1) {
				med.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(shapeView, shapes, false));
			}
		} else {
			// On later calls there is no undo step, so the view is only notified and the active
			// sheet is marked dirty.
			shapeView.getMediator().fireChangeEvent(null);
			shapeView.getMediator().getActiveCellSheet().getSheetView().setDirty(true);
			if (shapeView.getMediator() instanceof EditMediator)
				shapeView.getMediator().fireChangeEvent(oleShape);
		}

		// Stores the current sizes as the baseline for the next preview update.
		oldWidth = oleObject.getPhysicalWidth();
		oldHeight = oleObject.getPhysicalHeight();
		oldShapeWidth = oleShape.getWidth();
		oldShapeHeight = oleShape.getHeight();
		oldWDpi = oleObject.getDpiX();
	}

	/**
	 * Clears ObjectRenderUtil.ready on the paths that reach its final statements, and on most
	 * early returns.
	 */
	public void run() {
		if (UIConstants.OS != 0) {
			ObjectRenderUtil.ready = false;
			oleObject = (OleObject) oleShape.getDataByPointer();
			if (oleObject.getCanTranslate()) {
				IShapeMediator med = shapeView.getMediator();
				// While editing inside text, the mediator of the document found in the selection
				// is used instead.
				if (med != null && med.getView().isEditing()) {
					TextEditor editor = SelectionUtil.findDocument(med.getSelectedObjectsAndComment(2));
					if (editor != null)
						med = editor.getShapeMediator();
				}
				// 处理单击编辑原对象的情况
				int type = oleObject.getOleObjectType();
				// Types 0, 1 and 3 are converted directly. Types 5 and 6 are refused with a
				// message in embedded mode. Any other type except -1 opens the conversion dialog.
				if (type == 1 || type == 3 || type == 0) {
					OleConvertDialog.convertObject(oleShape, med, false, null);
				} else if (type != -1) {
					if (shapeView.getMediator().getMainControl().getEmbeddedType() != -1
							&& (type == 5 || type == 6))
						MessageBox.show("w11589");
					else {
						AppContext2 control = med.getMainControl();
						boolean inComment = control.panes.isVisible(35)
								|| control.getSelectionState().objectInfo.isInCommentObject()
								|| control.getSelectionState().objectInfo.isSSCommondEditing();
						new OleConvertDialog(control.getFrame(), true, med, control.appType, inComment);
					}
				}
			} else {
				MessageBox.show("w10258");
			}
		} else {
			// This path launches external editing of the object.
			oleObject = (OleObject) oleShape.getDataByPointer();
			// Objects for which isOleCom is true are not edited here; a message is shown and the
			// method stops.
			if (oleObject.isOleCom()) {
				ObjectRenderUtil.ready = false;
				MessageBox.show("c10989");
				return;
			}
			picPath = oleObject.getPicFilePath();
			metaPath = oleObject.getMetaFile();
			// Backs up the native data before editing. saveBakEdit is called only when the edit
			// returns 0.
			oleObject.bakLastNativeFile();

			// Editing needs an existing meta file; otherwise a message is shown and the method
			// stops.
			if ((metaPath == null) || !(new File(metaPath).exists())) {
				ObjectRenderUtil.ready = false;
				MessageBox.show("w10259");
				return;
			}

			// 创建编辑环境参数
			int type = oleObject.getOleObjectType();

			// 设置用户临时图片路径
			int dotIndex = metaPath.lastIndexOf(46);
			// Stays empty when the character passed to lastIndexOf is absent from the meta path.
			tempPicPath = "";
			if (dotIndex >= 0)
				tempPicPath = metaPath.substring(0, dotIndex) + ".emf";

			// Saved so the fill can be restored when editing fails or is cancelled.
			int oldFillType = oleShape.getFillAttLib();
			// The shadow is painted only while the external edit is in progress.
			oleObject.paintShadow(true);
			oldWidth = oleObject.getPhysicalWidth();
			oldHeight = oleObject.getPhysicalHeight();
			oldShapeWidth = oleShape.getWidth();
			oldShapeHeight = oleShape.getHeight();
			oldWDpi = oleObject.getDpiX();

			shapeView.getMediator().fireChangeEvent(null);

			int picType = oleObject.getDisTpye();
			oleObject.unlockOleSrc();
			boolean frame = false;
			// Detects a frame page in appType 2. For a frame page the main window is not brought
			// to the front afterwards.
			if (shapeView.getAppType() == 2) {
				PageRenderer pr = ((DocumentModel) shapeView.getMediator().getModel()).getPageManager().getCurrentPage();
				if (pr != null) {
					int pageType = pr.getPageType();
					if (pageType == 0 && pr.isFrame()) {
						frame = true;
					}
				}
			}
			oleObject.addClosedNotify();
			oleObject.setOleRunning(true);
			// A "package" prog ID is replaced by the object's OLE prog ID before opening.
			if ("package".equals(oleObject.getProgId())) {
				oleObject.setProgId(oleObject.getOleProgID());
			}
			// The object stays registered with OleRunManager only for the editOleInternal call and
			// is removed by meta path afterwards.
			OleRunManager.getInstance().open(oleObject);
			int result = OleInsertHelper.editOleInternal(this, shapeView.getMediator().getMainControl(), tempPicPath,
					metaPath, picType, frame, OleRunManager.getInstance().getPort());
			OleRunManager.getInstance().removeByMetaPath(metaPath);
			oleObject.paintShadow(false);

			// Result 2 skips all handling. Result 0 saves the backup and resets the baseline. -1
			// ends the running state and converts or restores. -2 shows a message and restores. -3
			// restores here and is handled again further down.
			if (result != 2) {
				if (result == 0) {
					oleObject.saveBakEdit();
					if (shapeView.getMediator() != null) {
						shapeView.getMediator().fireChangeEvent(null);
					}
					oldWidth = oleObject.getPhysicalWidth();
					oldHeight = oleObject.getPhysicalHeight();

					oldShapeWidth = oleShape.getWidth();
					oldShapeHeight = oleShape.getHeight();
					oldWDpi = oleObject.getDpiX();
				} else {
					if (result == -1) {
						oleObject.setOleRunning(false);

						if (type == 1 || type == 3 || type == 0) {
							SheetComponent sc = OleConvertDialog.convertObject(oleShape, shapeView.getMediator(), false, null);
							// 表格
							if (sc != null) {
								AppContext2 getMainControl = shapeView.getMediator().getMainControl();
								int currSelType = getMainControl.getSelectionType();
								// Selection type 1 removes the flow item whose sheet component
								// data id matches the converted one, flagged so the removal joins
								// undo. Type 2 begins editing the first selected object.
								if (currSelType == 1) {
									TextEditor activeEditor = EditorHelper.getActiveEditor(getMainControl);
									if (activeEditor != null) {
										FlowItem[] ins = LinkRemover.getItems(activeEditor, false);
										// Returns before the final reset at the end of run().
										if (ins == null || ins.length == 0)
											return;
										FlowItem item;
										// 使其加入Undo
										for (FlowItem s : ins) {
											if (s.getSheetComponent().getData().getId() == sc
													.getData().getId()) {
												item = s;
												item.addToUndo = true;
												LinkRemover.remove(item, activeEditor);
												item.addToUndo = true;
												break;
											}
										}
									}
								} else if (currSelType == 2) {
									((ShapeEditView) shapeView).beginEdit(
											shapeView.getMediator().getSelectedObjects()[0], false);
								}
							}
						} else {
							MessageBox.show("w10258");
							// 还原外壳
							oleShape.setFillAttLib(oldFillType);
							shapeView.getMediator().fireChangeEvent(oleShape);
						}
					} else if (result == -2) {
						MessageBox.show("w10259");
						// 还原外壳
						oleShape.setFillAttLib(oldFillType);
						shapeView.getMediator().fireChangeEvent(oleShape);
					} else if (result == -3) { // 还原外壳
						oleShape.setFillAttLib(oldFillType);
						shapeView.getMediator().fireChangeEvent(oleShape);
					}
				}
			}
			// Marks the edit done and waits 300 ms before locking the source again.
			oleObject.setEditDone(true);
			try {
				Thread.sleep(300);
			} catch (Exception e) {
			}
			oleObject.lockOleSrc();
			if (!frame) {
				try {
					shapeView.getMediator().getMainControl().getFrame().toFront();
				} catch (Exception ex) {
				}
			}

			// For result -3, the object is converted or the conversion dialog is offered.
			// Conversion uses the selected child objects, and an empty selection resets the flags
			// and returns.
			if (result == -3) {
				if (type == 1 || type == 3 || type == 0) {
					IShapeMediator med = shapeView.getMediator();
					if (med != null && med.getView().isEditing()) {
						TextEditor editor = SelectionUtil.findDocument(med.getSelectedObjectsAndComment(2));
						if (editor != null)
							med = editor.getShapeMediator();
					}
					ISolidObject[] objs = med.getSelectedObjects();
					objs = ShapeObjectUtils.getSelectedChildren(objs);
					if (objs == null || objs.length == 0) {
						ObjectRenderUtil.ready = false;
						oleObject.setOleRunning(false);
						return;
					}
					SheetComponent sc = OleConvertDialog.convertObject(objs[0], med, false, null);
					// 表格

					if (sc != null) {
						AppContext2 getMainControl = shapeView.getMediator().getMainControl();
						int currSelType = getMainControl.getSelectionType();
						if (currSelType == 1) {
							TextEditor activeEditor = EditorHelper.getActiveEditor(getMainControl);
							if (activeEditor != null) {
								FlowItem[] ins = LinkRemover.getItems(activeEditor, false);
								if (ins == null || ins.length == 0) {
									ObjectRenderUtil.ready = false;
									return;
								}
								FlowItem item;
								// 使其加入Undo
								for (FlowItem s : ins) {
									if (s.getSheetComponent().getData().getId() == sc
											.getData().getId()) {
										item = s;
										item.addToUndo = true;
										LinkRemover.remove(item, activeEditor);
										item.addToUndo = true;
										break;
									}
								}
							}
						} else if (currSelType == 2) {
							((ShapeEditView) shapeView).beginEdit(shapeView.getMediator().getSelectedObjects()[0], false);
						}
					}
				} else if (type != -1 && type != 100) {
					// Unlike the other branch, types 5 and 6 in embedded mode return without a
					// message.
					AppContext2 control = shapeView.getMediator().getMainControl();
					if (control.getEmbeddedType() != -1 && (type == 5 || type == 6)) {
						ObjectRenderUtil.ready = false;
						oleObject.setOleRunning(false);
						return;
					}
					boolean inComment = control.panes.isVisible(35)
							|| control.getSelectionState().objectInfo.isInCommentObject()
							|| control.getSelectionState().objectInfo.isSSCommondEditing();
					new OleConvertDialog(control.getFrame(), true, shapeView.getMediator(), control.appType, inComment);
				} else {
					ObjectRenderUtil.ready = false;
					MessageBox.show("w10258");
				}
			}
			// Final reset of the render flag and the running state.
			ObjectRenderUtil.ready = false;
			oleObject.setOleRunning(false);
		}
	}

}
