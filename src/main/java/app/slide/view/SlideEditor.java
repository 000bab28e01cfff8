package app.slide.view;

import app.chart.style.ColorPalette;
import app.dalsavia.AppState;
import app.shape.draw.ShapeUtil;
import sheet.edit.ActionList;
import sheet.edit.Command;
import sheet.edit.CompoundEdit;
import app.macro.support.script.SlideDao;
import app.shape.edit.ShapeEffects;
import app.shape.edit.ShapeToolbarState;
import app.fill2.ObjectTaskPane;
import app.paste.ClipCopier;
import app.paste.PasteHandler2;
import app.command2.DeferredCommand;
import app.command2.ObjectLinkCommand;
import app.slide.command.PaletteCommand;
import app.command2.SelectionState;
import app.command2.UndoManager2;
import app.capture.export.NoteDialogLauncher;
import app.slide.model.SlideDocument;
import app.imagecache.SlideUtils;
import app.slide.layout.ChartSelector;
import app.slide.layout.PageTemplate;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.view.layout.ApplyScope;
import app.view.layout.DrawObject;
import app.view.layout.event.SlideEvent;
import game.commonkit.AttrStyleApplier;
import emo.doors.Document2;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.AppContext2;
import java.util.ArrayList;

import javax.swing.Action;

/**
 * <p>
 * 幻灯片编辑器操作接口。
 * </p>
 */
public final class SlideEditor {

	private SlideEditorPanel editor;
	private SlideDocument document;
	private static boolean suppressed = false;
	private boolean dirty;

	public static boolean isSuppressed() {
		return suppressed;
	}

	protected SlideEditor(SlideEditorPanel editor, SlideDocument document) {
		this.editor = editor;
		this.document = document;
	}

	public SlideDocument getPage() {
		return document;
	}

	

	public void refreshView() {
		editor.getApp().commands.setCommandEnabled(514, true);
	}

	public void openDialog() {
		NoteDialogLauncher compDialog = new NoteDialogLauncher(editor);
		compDialog.show(editor.getApp().getMainFrame());
	}

	/**
	 * 应用指定样式到所选对象。
	 * 
	 * @param index -1为只对选中对象应用
	 */
	public void applyStyle(int index) {
		applyToSelection(index, null, true);
	}

	public void applyToSelection(int index, ApplyScope scope, boolean draptest) {
		SlideDocument doc = editor.getDocument();
		int layout = doc.getLayoutType();

		// 要应用的对象
		SheetModel[] objs = null;
		// 是否同时按样式处理子对象
		boolean applyToChildren = false;

		// Each layout code picks its target objects and settles the scope. An index of -1 always
		// means only the selected objects, with scope Select. A layout code not listed leaves objs
		// null, and nothing happens.
		if (layout == 5 || layout == 11) {
			objs = doc.collectSelection();
			if (index == -1) {
				scope = ApplyScope.Select;
			} else if (scope == null) {
				scope = ApplyScope.Master;
			} else if (scope == ApplyScope.All) {
				objs = doc.getSelectionSnapshot();
				scope = ApplyScope.Master;
			}
		} else if (layout == 8) {
			objs = new SheetModel[1];
			objs[0] = doc.getMainPage();
			if (scope == null) {
				scope = ApplyScope.Master;
			}
		} else if (layout == 7) {
			objs = new SheetModel[1];
			objs[0] = doc.getMasterPage();
			if (scope == null) {
				scope = ApplyScope.Master;
			}
		} else if (layout == 9) {
			objs = new SheetModel[1];
			if (index == -1) {
				objs[0] = doc.getCurrentSheet();
				scope = ApplyScope.Select;
			} else {
				// A null or All scope targets the main page and restyles its children too. Any
				// other scope styles only the current sheet.
				if (scope == null || scope == ApplyScope.All) {
					objs[0] = doc.getMainPage();
					scope = ApplyScope.All;
					applyToChildren = true;
				} else {
					objs[0] = doc.getCurrentSheet();
					scope = ApplyScope.Select;
				}
			}
		} else if (layout == 0
				|| layout == 3
				|| layout == 10) {
			if (index == -1) {
				objs = doc.getSelectedShapes();
				scope = ApplyScope.Select;
			} else {
				// Any scope other than null, Master or All leaves objs null here, so no style is
				// applied.
				if (scope == null || scope == ApplyScope.Master) {
					objs = doc.getSelectedObjects();
					scope = ApplyScope.Master;
					applyToChildren = true;
				} else if (scope == ApplyScope.All) {
					objs = doc.getSelectionSnapshot();
					applyToChildren = true;
				}
			}
		}

		if (objs != null) {

			// An undo edit is collected only when draptest is true. It is fired only if it holds
			// edits, while the event is recorded in either case.
			CompoundEdit ce = null;
			if (draptest) {
				ce = new CompoundEdit();
			}

			for (int i = 0; i < objs.length; i++) {

				// index == -1 tells the applier to restyle only the selected object.
				AttrStyleApplier.refreshGroupStyle(objs[i].getParam(), objs[i], index, index == -1, ce);
				// 清除属性标识
				SlideUtils.setAttrFlag(objs[i], 0);

				// A root-level object also refreshes every cell in its row with index -1.
				if (objs[i].isRootLevel()) {
					SlideLayout[] cells = doc.getCellRow(objs[i].getLevelId());
					if (cells != null)
						for (int c = 0; c < cells.length; c++) {
							AttrStyleApplier.refreshGroupStyle(
									cells[c].getParam(), cells[c], -1, true, ce);
							SlideUtils.setAttrFlag(cells[c], 0);
						}
				}

				DrawObject[] pos = objs[i].getChildrenOf(true);
				if (pos != null) {
					for (int j = 0; j < pos.length; j++) {
						SheetModel so = (SheetModel) pos[j];
						// Children always have their attribute flag cleared, but are restyled only
						// when applyToChildren is set.
						if (applyToChildren) {
							AttrStyleApplier.refreshGroupStyle(
									so.getParam(), so, -1, true, ce);
						}
						SlideUtils.setAttrFlag(so, 0);
					}
				}

			}

			if (draptest) {
				ce.finish();
			}

			SlideEvent ins = new SlideEvent(doc, 121);
			ins.setTargets(objs);
			ins.setScope(scope);

			doc.recordEvent(ins);

			
			if (draptest && !ce.isEmpty()) {
				doc.fireUndoableEditUpdate(ce, "背景");
			}

			// The object task pane is rebuilt only while the editor is not running.
			if (!editor.isRunning()) {
				ITaskPanel element = doc.getApp().commands.getTaskPane(67);

				if (element instanceof ObjectTaskPane) {
					((ObjectTaskPane) element).rebuildPanels();
				}
			}

		}

	}
	/** 应用颜色方案 */
	public ActionList applyColorScheme(ColorPalette table,
			ApplyScope scope) {

		return this.applyColorSchemeWith(table, scope, null);
	}

	/**
	 * 应用颜色方案。
	 */
	public ActionList applyColorSchemeWith(ColorPalette table,
			ApplyScope scope, ColorPalette[] colorTable) {
		editor.ensureEditorPane();
		// 加入批执行标记，在 finally 中结束
		AppState appSts = null;
		Document2 appdoc = editor.getApp().getCurrentController().getDocument2();
		// Start a batch only if none is running. When an outer caller already holds one, appSts is
		// reset to null so the finally block never ends a batch this method did not begin.
		if (appdoc != null) {
			appSts = appdoc.getAppState();
			if (!appSts.isBatching()) {
				appSts.beginBatch();
			} else {
				appSts = null;
			}
		}
		try {
			// Work on a clone so the caller's palette is never modified by apply.
			ColorPalette te = (ColorPalette)table.clone();
			Command object = null;
			UndoManager2 manager = document.getHistory().getUndoManager();
			int layout = document.getLayoutType();

			// Any running mediator action is stopped before the palette is applied, when a picture
			// is being edited.
			if(ShapeUtil.isEditingPicture(editor.getApp())) {
				document.getMediator().stopAll();
			}

			if (layout == 7) {
				ChartSelector masterPage = document.getChartSelector();
				CompoundEdit ce = new CompoundEdit();

				boolean contentModified = false;
					// The link command is built before apply and joins the edit only when apply
					// returns true.
					ObjectLinkCommand ol = new ObjectLinkCommand(masterPage);
					// Edits recorded by the undo manager between startGroup(2) and endGroup(2)
					// come back from endGroup and are folded into ce. Every startGroup needs its
					// endGroup before leaving the branch.
					manager.startGroup(2);
					if (masterPage.apply(te)) {
						ce.addEdit(ol);
						contentModified = true;
					}
				ce.addEdit(manager.endGroup(2));

				// 刷新参数
				ShapeEffects.flushState();

				// 产生应用颜色方案事件
				SlideEvent ins = new SlideEvent(document, 114);
				ins.setScope(scope);
				document.recordEvent(ins);

				// 是否添加到编辑中用于撤消恢复
				if (contentModified) {
					// The same event is wrapped around the edits, first with true and last with
					// false, so undo and redo replay it on both sides of the change. This happens
					// only when apply reported a change, so null is returned otherwise.
					ce.addFirst(new DeferredCommand(document, ins, true));
					ce.addEdit(new DeferredCommand(document, ins, false));
					ce.finish();
					object = ce;
					document.fireUndoableEditUpdate(object, "幻灯片配色方案");
				}
				return object;
			} else if (layout == 8) {
				PageTemplate masterPage = document.getTemplate();
				ObjectLinkCommand ol = new ObjectLinkCommand(masterPage);
				CompoundEdit ce = new CompoundEdit();

				boolean contentModified = false;
					manager.startGroup(2);
					if (masterPage.apply(te)) {
						ce.addEdit(ol);
						contentModified = true;
					}
				ce.addEdit(manager.endGroup(2));

				// 刷新参数
				ShapeEffects.flushState();

				// 产生应用颜色方案事件
				SlideEvent ins = new SlideEvent(document, 114);
				ins.setScope(scope);
				document.recordEvent(ins);

				// 是否添加到编辑中用于撤消恢复
				if (contentModified) {
					ce.addFirst(new DeferredCommand(document, ins, true));
					ce.addEdit(new DeferredCommand(document, ins, false));
					ce.finish();
					object = ce;
					document.fireUndoableEditUpdate(object, "幻灯片配色方案");
				}
				return object;

			} else {
				// Open an edit session and clear the current selection before the targets change.
				// The session is committed further down only when the editor is not running.
				SelectionState appState = document.openEditSession(true);
				document.getMediator().stopAll();
				document.getMediator().deSelectAll();
				if (scope == ApplyScope.All) {

					CompoundEdit ce = new CompoundEdit();
					manager.startGroup(2);

					if (layout == 5
							|| layout == 3
							|| layout == 0) {
						int index = document.getLayoutCount();

						for (int n = 0; n < index; n++) {
							SlideLayout assistantLayout = document.getLayoutAt(n);
							if (!te.equals(assistantLayout.getBackground())) {
								// The first target may take te directly; every later target gets
								// its own clone, so no two targets share one palette instance.
								if (n != 0) {
									te = (ColorPalette)te.clone();
								}
								ObjectLinkCommand ol = new ObjectLinkCommand(assistantLayout);
								if (assistantLayout.apply(te)) {
									ce.addEdit(ol);
								}
							}
						}

						index = document.getMasterCount();

						for (int n = 0; n < index; n++) {
							SlideLayout masterLayout = document.getMasterAt(n);
							if (!masterLayout.isGrouped()) {
								ObjectLinkCommand ol = new ObjectLinkCommand(masterLayout);
								if (masterLayout.apply(null)) {
									ce.addEdit(ol);
								}
							}
						}

						// Layout code 5 updates layouts and masters only, not slides.
						if (document.getLayoutType() != 5) {
							index = document.getItemCount();

							for (int n = 0; n < index; n++) {
								PresentationSlide slidePage = document.getSlideAt(n);
								if (!slidePage.isGrouped()) {
									ObjectLinkCommand ol = new ObjectLinkCommand(slidePage);
									if (slidePage.apply(null)) {
										ce.addEdit(ol);
									}
								}
							}
						}
						ce.addEdit(manager.endGroup(2));
					} else if (layout == 8
							|| layout == 9) {

						PageTemplate masterPage = document.getMainPage();
						ObjectLinkCommand pgLink = new ObjectLinkCommand(masterPage);
						manager.startGroup(2);
						if (masterPage.apply(te)) {
							ce.addEdit(pgLink);
						}
						// 对其它组也起作用。
						int index = document.getItemCount();
						for (int n = 0; n < index; n++) {
							ShapeCollection shapes = document.getItemAt(n);
							// Null items are skipped.
							if (shapes == null) {
								continue;
							}
							if (!shapes.isGrouped()) {
								pgLink = new ObjectLinkCommand(shapes);
								if (shapes.apply(null)) {
									ce.addEdit(pgLink);
								}
							}
						}

						ce.addEdit(manager.endGroup(2));
					}
					// The compound edit is kept only when it holds edits. Otherwise object stays
					// null and is replaced by an empty edit further down.
					if (ce.getEdits() != null && ce.getEdits().size() > 0) {
						object = ce;
					}
					
				} else if (scope == ApplyScope.Select) {
					if (layout == 0
							|| layout == 3) {
						int[] indexs = document.getSelectedIndexes();
						CompoundEdit ce = new CompoundEdit();
						manager.startGroup(2);
						for (int i = 0, count = document
								.getSelectedCount(); i < count; i++) {
							if (i != 0) {
								te = (ColorPalette)te.clone();
							}
							PresentationSlide p = document.getSlideAt(indexs[i]);
							ObjectLinkCommand ol = new ObjectLinkCommand(p);
							if (p.applyTextStyle(te, true)) {
								ce.addEdit(ol);
							}
						}
						ce.addEdit(manager.endGroup(2));
						if (ce.getEdits() != null && ce.getEdits().size() > 0) {

								object = ce;
						}
					} else if (layout == 5) { // 可以同时应用多个选择
						CompoundEdit ce = new CompoundEdit();
						manager.startGroup(2);
						SlideLayout[] pages = document.collectSelection();
						ArrayList<Integer> list = new ArrayList<Integer>();
						for (int i = 0, count = pages.length; i < count; i++) {
							SlideLayout backPage = pages[i];
							// A non-root selection is replaced by its getSheet23 owner. Level ids
							// are tracked so each level and its cell row is processed once, even
							// when several selections share it.
							if (!pages[i].isRootLevel()) {
								backPage = pages[i].getSheet23();
							}
							if (!list.contains(backPage.getLevelId())) {
								list.add(backPage.getLevelId());
								SlideLayout[] cells = document.getCellRow(backPage.getLevelId());
								if (cells != null && cells.length > 0) {
									for (SlideLayout cell : cells) {
										if (!cell.isGrouped()) {
											ObjectLinkCommand ol = new ObjectLinkCommand(cell);
											if (cell.applyTextStyle(null, true)) {
												ce.addEdit(ol);
											}
										}
									}
								}

								ObjectLinkCommand ol = new ObjectLinkCommand(backPage);
								if (i != 0) {
									te = (ColorPalette)te.clone();
								}
								if (backPage.apply(te)) {
									ce.addEdit(ol);
								}

							}
						}
						ce.addEdit(manager.endGroup(2));

						if (ce.getEdits() != null && ce.getEdits().size() > 0) {
							object = ce;
						}
					} else if (layout == 9) {
						CompoundEdit ce = new CompoundEdit();
						ShapeCollection shapes = document.getSelectedCollection();
						ObjectLinkCommand ol = new ObjectLinkCommand(shapes);
						manager.startGroup(2);
						if (shapes.apply(te)) {
							ce.addEdit(ol);
						}
						ce.addEdit(manager.endGroup(2));
						// Unlike the other branches, this result is kept even when no edit was
						// added.
						object = ce;
					}
				} else if (scope == ApplyScope.PairMaster) { // 应用到第一个版式及其配对版式
					SlideLayout backPage = document.getLayoutAt(0);
					SlideLayout[] backArrs = null;
					if (backPage.getPairedLayout() != null) {
						backArrs = new SlideLayout[]{backPage,
								backPage.getPairedLayout()};
					} else {
						backArrs = new SlideLayout[]{backPage};
					}
					CompoundEdit ce = new CompoundEdit();
					manager.startGroup(2);
					for (int i = 0; i < backArrs.length; i++) {
						ObjectLinkCommand ol = new ObjectLinkCommand(backArrs[i]);
						if (i != 0) {
							te = (ColorPalette)te.clone();
						}
						if (backArrs[i].apply(te)) {
							ce.addEdit(ol);
						}
					}
					ce.addEdit(manager.endGroup(2));
					if (ce.getEdits() != null && ce.getEdits().size() > 0) {
						object = ce;
					}

					// PairMaster is reported to listeners as All.
					scope = ApplyScope.All;
				} else if (scope == ApplyScope.Master) {
					if (layout == 0
							|| layout == 3) {

						SlideLayout[] shapes = document.getSelectedObjects();
						CompoundEdit ce = new CompoundEdit();
						manager.startGroup(2);
						if(shapes != null) {
							for (int i = 0, count = shapes.length; i < count; i++) {
								if (i != 0) {
									te = (ColorPalette)te.clone();
								}
								ObjectLinkCommand ol = new ObjectLinkCommand(shapes[i]);
								if (shapes[i].apply(te)) {
									ce.addEdit(ol);
								}
								SlideLayout[] cells = document.getCellRow(shapes[i].getLevelId());
								if (cells != null) {
									for (SlideLayout cell : cells) {
										if (!cell.isGrouped()) {
											ObjectLinkCommand ol2 = new ObjectLinkCommand(cell);
											if (cell.apply(null)) {
												ce.addEdit(ol2);
											}
										}
									}
								}
								PresentationSlide[] slides = shapes[i].getPlaceholderObjects();
								if (slides != null) {
									for (PresentationSlide slide : slides) {
										if (!slide.isGrouped()) {
											ObjectLinkCommand ol2 = new ObjectLinkCommand(slide);
											if (slide.apply(null)) {
												ce.addEdit(ol2);
											}
										}
									}
								}
							}
						}

						ce.addEdit(manager.endGroup(2));
						if (ce.getEdits() != null && ce.getEdits().size() > 0) {
							object = ce;

						}
					} else if (layout == 5) {

						SlideLayout[] shapes = document.getDisplayObjects();
						CompoundEdit ce = new CompoundEdit();
						manager.startGroup(2);

						if (shapes != null) {
							for (int i = 0, count = shapes.length; i < count; i++) {
								if (i != 0) {
									te = (ColorPalette)te.clone();
								}
								ObjectLinkCommand ol = new ObjectLinkCommand(shapes[i]);
								if (shapes[i].apply(te)) {
									ce.addEdit(ol);
								}

								SlideLayout[] cells = document.getCellRow(shapes[i].getLevelId());
								if (cells != null) {
									for (SlideLayout cell : cells) {
										if (!cell.isGrouped()) {
											ObjectLinkCommand ol2 = new ObjectLinkCommand(cell);
											if (cell.apply(null)) {
												ce.addEdit(ol2);
											}
										}
									}
								}
								PresentationSlide[] slides = shapes[i].getPlaceholderObjects();
								if (slides != null) {
									for (PresentationSlide slide : slides) {
										if (!slide.isGrouped()) {
											ObjectLinkCommand ol2 = new ObjectLinkCommand(slide);
											if (slide.apply(null)) {
												ce.addEdit(ol2);
											}
										}
									}
								}

							}
						}

						ce.addEdit(manager.endGroup(2));
						if (ce.getEdits() != null && ce.getEdits().size() > 0) {

							object = ce;
						}
					} else if (layout == 9) {
						ShapeCollection shapes = document.getSelectedCollection();
						ObjectLinkCommand ol = new ObjectLinkCommand(shapes);

						if (shapes.apply(te)) {
							object = ol;
						}

					}
				}

				ShapeEffects.flushState();
				// 记录当前页的配色方案列表
				if (colorTable != null) {
					SheetModel current = document.getCurrentSheet();
					int paletteIndex = current.getPaletteIndex();
					// The command takes the palette index read before setPalettes, so it holds the
					// prior state.
					PaletteCommand paletteCommand = new PaletteCommand(current, paletteIndex);
					if (object == null) {
						object = new CompoundEdit();
					}
					object.addEdit(paletteCommand);
					// An empty colorTable clears the sheet's palettes to null instead of storing
					// an empty array.
					current.setPalettes(colorTable.length > 0 ? colorTable : null);
				}
				if (appState != null && !editor.isRunning()) {
					appState.commit(document, 114);
				}
				// From here object is never null, so the colour-scheme event is always recorded
				// and fired, even when nothing changed.
				if (object == null) {
					object = new CompoundEdit();
				}
				if (object != null) {
					SlideEvent ins = new SlideEvent(document, 114);
					ins.setScope(scope);
					((CompoundEdit) object).addFirst(new DeferredCommand(document, ins, true));
					object.addEdit(new DeferredCommand(document, ins, false));
					((CompoundEdit) object).finish();
					document.recordEvent(ins);
					document.fireUndoableEditUpdate(object, "幻灯片配色方案");
				}
				if (!editor.isRunning()) {
					ITaskPanel element = document.getApp().commands.getTaskPane(67);
					if (element instanceof ObjectTaskPane) {
						((ObjectTaskPane) element).rebuildPanels();
					}
				}
			}
			return object;
		} finally {
			if (appSts != null) {
				appSts.endBatch();
			}
		}
	}

	/**
	 * 插入幻灯片并应用按样式编号映射得到的版式。
	 */
	public void applyStyleIndex(int style) {
		int layout = mapLayoutType(style);
		// Insert at position 0 with the layout mapped from the style number, then apply that same
		// layout through the redo action.
		insertSlide(0, false, layout);
		editor.getRedoAction().apply(1, layout);
	}

	/**
	 * 插入幻灯片，不指定版式。
	 */
	public void applyStyleOptions(int style, boolean recompose) {
		insertSlide(style, recompose, -1);
	}

	/**
	 * 粘贴操作，按当前编辑模式分别处理。
	 */
	public void paste() {
		int mode = this.editor.getCurrentMode();
		AppContext2 dapp = this.document.getApp();
		EditMediator mermediator = this.document.getMediator();
		if(mode == 6) {
			// Command 3856 must be allowed, or the paste in this mode stops before anything
			// changes.
			if(!dapp.checkCommand(3856, null, null)) {
				return;
			}
			if(mermediator.getSelectedObjects() != null) {
				mermediator.deSelectAll();
			}
			editor.setCurrentMode(6);

			
			ClipCopier.getInstance().copySelection(0, editor);
			
			dapp.getToolbarManager().setItemEnabled(22, true);
			int currentMode = editor.getCurrentMode();
			if(currentMode != 0 && currentMode != 6) {
				if(currentMode == 4) {
					TemplatePanel templatePanel = editor.getTemplatePanel();
					if(templatePanel != null) {
						templatePanel.updateToolbarState();
					}
				}
			} else {
				SlideSorterPanel2 sorterPanel;
				if(currentMode == 0) {
					sorterPanel = editor.getNormalPanel().selectSelectedRange();
				} else {

					sorterPanel = editor.getOutlinePanel().getFocusTarget();
				}
				
				if(sorterPanel != null) {
					ShapeToolbarState state = new ShapeToolbarState(mermediator);
					// With at least one item selected, the selection manager gets type 16384 and
					// toolbar item 38 is enabled. With none, the selected object is cleared.
					if(sorterPanel.getSelectionList().size() >= 1) {
						dapp.getSelectionManager().setSelectedObject(new int[] { 16384 }, state);
						
						dapp.getToolbarManager().setItemEnabled(38, true);
					} else {
						dapp.getSelectionManager().setSelectedObject(null, state);
					}
				}
			}

			// begin and end use the same active-and-shown check, so they are called as a pair
			// around the paste.
			if(dapp.isActive() && dapp.isShown()) {
				SlideDao.begin(dapp);
			}
			if(!dapp.checkCommand(3849, null, null)) {
				return;
			}
			if(!dapp.checkCommand(3847, null, null)) {
				return;
			}
			PasteHandler2.getInstance().setUndoName("粘贴");
			PasteHandler2.getInstance().paste(dapp, -1, -1, -1);

			if(dapp.isActive() && dapp.isShown()) {
				SlideDao.end(dapp);
			}

		} else if(mode != 1 && mode != 0 && mode != 4) {
			if(mermediator.getSelectedObjects() != null) {
				// The selection is copied unless the first selected object is being edited. Chart
				// objects are copied even while being edited.
				if(!mermediator.getSelectedObjects()[0].isEditing() || mermediator.getSelectedObjects()[0].isChartType()) {
					copySelection();
				}
			}
		} else {
			// In modes 0, 1 and 4, paste inserts a slide, but only when action 91 exists and is
			// enabled.
			Action action = dapp.actions.getAction(91);
			if(action != null && action.isEnabled()) {
				applyStyleOptions(1, true);
			}
		}

	}

}
