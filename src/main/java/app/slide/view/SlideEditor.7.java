package app.slide.view;
import emo.interfaces.graphics.ShapeView;

import app.view.layout.event.SlideEvent;
import app.view.layout.ApplyScope;
import java.util.Vector;
import app.imagecache.DocumentModel;
import app.imagecache.FrameSettings;
import app.imagecache.ObjectStyle;
import app.slide.model.sheet.AbstractSlide;
import app.slide.layout.SlideLayout;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeGroup;
import app.slideshow.strings.TransitionLabels;
import app.command2.ScaleCommand;
import app.command2.UndoableSlideEdit;
import sheet.edit.CompoundEdit;
import app.chart.style.PlaySettings;
import app.ui.headerfooter.HeaderFooterDialog;
import emo.page.taskpane.SlideEffectPanel;

/**
 * 幻灯片的编辑操作：网格设置、切换效果和格式应用。
 *
 */
public final class SlideEditor {

	private EditorHost editor;

	private DocumentModel document;

    /**
     * 设置网格和参考线。
     *
     * @param applyAll 是否同时更新网格大小的全局设置。
     */
    public void applyGridSettings(boolean changeSize, float inc, boolean visible, boolean snapToGrid, boolean snapToShape, boolean applyAll) {
        // With applyAll false, the global grid size and change-size flag stay as they were.
        // Visibility and snapping are always written to the global settings.
        if (applyAll) {
            PlaySettings.setGridSize(inc);
            PlaySettings.setChangeSize(changeSize);
        }
        PlaySettings.setGridVisible(visible);
        PlaySettings.setSnapToGrid(snapToGrid);
        PlaySettings.setSnapToShape(snapToShape);

        boolean old = document.isGridChangeSize();
        // Both sizes are compared at 0.001, so float noise alone does not add an undo step. The
        // edit is built before the document's grid values are overwritten.
        if ((roundToThousandth(document.getGridSize()) != roundToThousandth(inc)) || (old != changeSize)) {
            ScaleCommand edit = new ScaleCommand(document, changeSize, inc);
            document.fireUndoableEditUpdate(edit, "网格和参考线");
            document.setGridChangeSize(changeSize);
            document.setGridSize(inc);
        }

        ShapeView graphicsView = document.getViewContainer().getView();
        // Only a FrameEdge view is repainted here.
        if (graphicsView instanceof FrameEdge) {
            ((FrameEdge)graphicsView).repaint();
        }
        ErrorLogger.update(document);
    }

    /**
     * 按千分之一四舍五入。
     * @param f 数字。
     */
    private float roundToThousandth(float f) {
        // Example: 2.3456 becomes 2345.6, rounds to 2346 and returns 2.346. Inputs above about
        // 2147483 wrap when the long result is cast to int.
        return (int) Math.round(f * 1000.0) / 1000.0F;
    }

    /**
     * 设置当前选中幻灯片的切换属性。
     *
     * @param flag 属性标识。
     * @param value 属性值。
     */
    public void applyPropertyToSelection(int flag, int value) {
        AbstractSlide[] pages;
        // In view mode 5 the selected layouts are edited instead of the selected slides.
        if (document.getViewMode() != 5) {
            pages = document.getSelectedSlides();
        }
        else {
            pages = document.getSelectedLayouts();
        }

        applyPropertyToShapes(flag, value, pages);
        // The observer gets the same flag and value with null settings, after the document has
        // already changed.
        if (editor.hasObserver()) {
            editor.getObserver().onTransitionChanged(editor, flag, value, null);
        }
    }

	/**
	 * 设置指定幻灯片的切换属性，母版的设置同时作用于其下属版式及引用它们的幻灯片。
	 *
	 * @param flag 属性标识。
	 * @param value 对应属性的值。
	 * @param pages 幻灯片。
	 */
	public void applyPropertyToShapes(int flag, int value, AbstractSlide[] pages) {
		// A null array returns before any edit or event. An empty array still posts an empty
		// compound edit and fires event 113.
		if (pages == null) {
			return;
		}

		// Every edit for this call goes into this one compound edit, which is posted once under
		// the name "幻灯片切换".
		CompoundEdit compoundEdit = new CompoundEdit();

        // Every branch below creates its edits before calling the setters on the same slides. Keep
        // that order when adding a branch.
        UndoableSlideEdit edit = new UndoableSlideEdit(pages, flag, value);
		compoundEdit.addEdit(edit);

		// Choosing -651 also writes -650 and resets -237 to 0, so three edits are recorded for
		// each group of slides. For example, value 3 sets J650 to transitionDurations[3][0] and
		// I237 to 0.
		if (flag == -651) {
            edit = new UndoableSlideEdit(pages, -650, TransitionLabels.transitionDurations[value][0]);
			compoundEdit.addEdit(edit);

            edit = new UndoableSlideEdit(pages, -237, 0);
			compoundEdit.addEdit(edit);
		}

		// Only flags -651, -237, -650 and -236 write attributes in this loop. Any other flag still
		// records the edit built above and fires the event, but changes nothing.
		int count = pages.length;
		for (int i = 0; i < count; i++) {
			if (flag == -651) {
				if (pages[i].isMaster()) {
                    // A master's change reaches the layouts that getCellRow returns for its id,
                    // and then the dependent slides of each of those layouts.
                    SlideLayout[] subPages = document.getCellRow(pages[i].getId());
					if (subPages != null && subPages.length > 0) {
                        edit = new UndoableSlideEdit(subPages, flag, value);
						compoundEdit.addEdit(edit);

                        edit = new UndoableSlideEdit(subPages, -650, TransitionLabels.transitionDurations[value][0]);
						compoundEdit.addEdit(edit);

                        edit = new UndoableSlideEdit(subPages, -237, 0);
						compoundEdit.addEdit(edit);

						int count1 = subPages.length;
						for (int j = 0; j < count1; j++) {
							if (subPages[j].hasChildSlides() || subPages[j].hasLinkedSlides()) {
                                PresentationSlide[] subPages1 = subPages[j].getDependentSlides(false);
								if (subPages1 != null && subPages1.length > 0) {
                                    edit = new UndoableSlideEdit(subPages1, flag, value);
									compoundEdit.addEdit(edit);

                                    edit = new UndoableSlideEdit(subPages1, -650, TransitionLabels.transitionDurations[value]);
									compoundEdit.addEdit(edit);

                                    edit = new UndoableSlideEdit(subPages1, -237, 0);
									compoundEdit.addEdit(edit);

									int count2 = subPages1.length;
									for (int k = 0; k < count2; k++) {
										subPages1[k].setAttrB651(value);
										subPages1[k].setAttrJ650(TransitionLabels.transitionDurations[value][0]);
                                        subPages1[k].setAttrI237(0);
									}
								}
							}
							subPages[j].setAttrB651(value);
							subPages[j].setAttrJ650(TransitionLabels.transitionDurations[value][0]);
							subPages[j].setAttrI237(0);
						}
					}
				}
				else if (pages[i].hasChildSlides() || pages[i].hasLinkedSlides()) {
                    PresentationSlide[] subPages = (PresentationSlide[])pages[i].getDependentSlides(false);

					if (subPages != null && subPages.length > 0) {
                        edit = new UndoableSlideEdit(subPages, flag, value);
						compoundEdit.addEdit(edit);

                        edit = new UndoableSlideEdit(subPages, -650, value > 100 ? TransitionLabels.transitionDurations[value - 42] : TransitionLabels.transitionDurations[value]);
						compoundEdit.addEdit(edit);

                        edit = new UndoableSlideEdit(subPages, -237, 0);
						compoundEdit.addEdit(edit);

						int count2 = subPages.length;
						for (int j = 0; j < count2; j++) {
							subPages[j].setAttrB651(value);
							subPages[j].setAttrJ650(TransitionLabels.transitionDurations[value][0]);
                            subPages[j].setAttrI237(0);
						}
					}
				}
				pages[i].setAttrB651(value);
				pages[i].setAttrJ650(TransitionLabels.transitionDurations[value][0]);

                pages[i].setAttrI237(0);
			}
            else if (flag == -237) {
				if (pages[i].isMaster()) {
                    SlideLayout[] subPages = document.getCellRow(pages[i].getId());
					if (subPages != null && subPages.length > 0) {
                        edit = new UndoableSlideEdit(subPages, flag, value);
						compoundEdit.addEdit(edit);

                        // Under -237 the J650 value is looked up as
                        // transitionDurations[B651][value]. The row comes from the master's
                        // current B651 and the column from the new value, so B651 2 with value 1
                        // gives transitionDurations[2][1].
                        edit = new UndoableSlideEdit(subPages, -650, TransitionLabels.transitionDurations[pages[i].getAttrB651()][value]);
						compoundEdit.addEdit(edit);

						int count1 = subPages.length;
						for (int j = 0; j < count1; j++) {
							if (subPages[j].hasChildSlides() || subPages[j].hasLinkedSlides()) {
                                PresentationSlide[] subPages1 = subPages[j].getDependentSlides(false);
								if (subPages1 != null && subPages1.length > 0) {
                                    edit = new UndoableSlideEdit(subPages1, flag, value);
									compoundEdit.addEdit(edit);

                                    edit = new UndoableSlideEdit(subPages1, -650, TransitionLabels.transitionDurations[value]);
									compoundEdit.addEdit(edit);

									int count2 = subPages1.length;
									for (int k = 0; k < count2; k++) {
                                        subPages1[k].setAttrI237(value);
                                        subPages1[k].setAttrJ650(TransitionLabels.transitionDurations[pages[i].getAttrB651()][value]);
									}
								}
							}
                            subPages[j].setAttrI237(value);
                            subPages[j].setAttrJ650(TransitionLabels.transitionDurations[pages[i].getAttrB651()][value]);
						}
					}
				}
				else if (pages[i].hasChildSlides() || pages[i].hasLinkedSlides()) {
                    PresentationSlide[] subPages = (PresentationSlide[])pages[i].getDependentSlides(false);

					if (subPages != null && subPages.length > 0) {
                        edit = new UndoableSlideEdit(subPages, flag, value);
						compoundEdit.addEdit(edit);

                        edit = new UndoableSlideEdit(subPages, -650, value > 100 ? TransitionLabels.transitionDurations[value - 42] : TransitionLabels.transitionDurations[value]);
						compoundEdit.addEdit(edit);

						int count2 = subPages.length;
						for (int j = 0; j < count2; j++) {
                            subPages[j].setAttrI237(value);
                            subPages[j].setAttrJ650(TransitionLabels.transitionDurations[pages[i].getAttrB651()][value]);
						}
					}
				}
                pages[i].setAttrI237(value);
                pages[i].setAttrJ650(TransitionLabels.transitionDurations[pages[i].getAttrB651()][value]);
			}
			else if (flag == -650) {
				if (pages[i].isMaster()) {
                    SlideLayout[] subPages = document.getCellRow(pages[i].getId());
					if (subPages != null && subPages.length > 0) {
                        edit = new UndoableSlideEdit(subPages, flag, value);
						compoundEdit.addEdit(edit);

						int count1 = subPages.length;
						for (int j = 0; j < count1; j++) {
							if (subPages[j].hasChildSlides() || subPages[j].hasLinkedSlides()) {
                                PresentationSlide[] subPages1 = subPages[j].getDependentSlides(false);
								if (subPages1 != null && subPages1.length > 0) {
                                    edit = new UndoableSlideEdit(subPages1, flag, value);
									compoundEdit.addEdit(edit);
									for (PresentationSlide ssv : subPages1) {
                                        ssv.setAttrJ650(value);
									}
								}
							}
							subPages[j].setAttrJ650(value);
						}
					}
				}
				else if (pages[i].hasChildSlides() || pages[i].hasLinkedSlides()) {
                    PresentationSlide[] subPages = (PresentationSlide[])pages[i].getDependentSlides(false);

					if (subPages != null && subPages.length > 0) {
                        edit = new UndoableSlideEdit(subPages, flag, value);
						compoundEdit.addEdit(edit);
						for (PresentationSlide ssv : subPages) {
                            ssv.setAttrJ650(value);
						}
					}
				}
				pages[i].setAttrJ650(value);
			}
            else if (flag == -236) {
				if (pages[i].isMaster()) {
                    SlideLayout[] subPages = document.getCellRow(pages[i].getId());
					if (subPages != null && subPages.length > 0) {
                        edit = new UndoableSlideEdit(subPages, flag, value);
						compoundEdit.addEdit(edit);

						int count1 = subPages.length;
						for (int j = 0; j < count1; j++) {
							if (subPages[j].hasChildSlides() || subPages[j].hasLinkedSlides()) {
                                PresentationSlide[] subPages1 = subPages[j].getDependentSlides(false);
								if (subPages1 != null && subPages1.length > 0) {
                                    edit = new UndoableSlideEdit(subPages1, flag, value);
									compoundEdit.addEdit(edit);
									for (PresentationSlide ssv : subPages1) {
                                        ssv.setAttrE240(value);
									}
								}
							}
							subPages[j].setAttrE240(value);
						}
					}
				}
				else if (pages[i].hasChildSlides() || pages[i].hasLinkedSlides()) {
                    PresentationSlide[] subPages = (PresentationSlide[])pages[i].getDependentSlides(false);

					if (subPages != null && subPages.length > 0) {
                        edit = new UndoableSlideEdit(subPages, flag, value);
						compoundEdit.addEdit(edit);
						for (PresentationSlide ssv : subPages) {
                            ssv.setAttrE240(value);
						}
					}
				}
                pages[i].setAttrE240(value);
			}
		}

		// The compound edit is closed before it is posted, and event 113 is fired only after the
		// attributes are written.
		compoundEdit.end();
		document.fireUndoableEditUpdate(compoundEdit, "幻灯片切换");
		SlideEvent ssve = new SlideEvent(document, 113);
		document.fireSlideEvent(ssve);
	}

	/**
	 * 按任务窗格的设置应用幻灯片切换。
	 *
	 * @param effectPanel 任务窗格。
	 * @param scope 应用范围。
	 */
	public void applyTaskPaneSettings(SlideEffectPanel effectPanel, ApplyScope scope) {
		FrameSettings sst = new FrameSettings(effectPanel);
		applyPaneSettingsToScope(sst, scope);

		// The scope is attached to the settings only when an observer exists, and only after they
		// have been applied. The observer gets flag 0 and value 0 along with the settings object.
		if (editor.hasObserver()) {
			sst.setScope(scope);
			editor.getObserver().onTransitionChanged(editor, 0, 0, sst);
		}
	}

	/**
     * 按应用范围设置幻灯片切换效果。
     */
	public void applyPaneSettingsToScope(FrameSettings sst, ApplyScope scope) {
		int delay = sst.getDelay();
		int sound = sst.getSound();
		int transition = sst.getTransition();
		// When a slide is active, its E240 takes the place of the pane's background sound in every
		// scope.
		int bSound = document.getActiveSlide() != null ? document.getActiveSlide().getAttrE240() : sst.getBackgroundSound();
		// Only a value of 1 counts as true for loop and auto.
		boolean loop = (sst.getLoop() == 1) ? true : false;
		boolean auto = (sst.getAuto() == 1) ? true : false;
		int pageCount = document.getSlideCount();
		int direction = sst.getDirection();

		UndoableSlideEdit edit;
		AbstractSlide[] pageList;

		if (scope == ApplyScope.Select) {
			// 选中的幻灯片
			CompoundEdit compoundEdit = new CompoundEdit();
			pageList = document.getSelectedSlides();
			if (pageList == null) {
				return;
			}
			int count = pageList.length;
			for (int i = 0; i < count; i++) {
				AbstractSlide temp = (AbstractSlide)pageList[i];
				// Undo edits for the whole selection are recorded once, on the first pass, before
				// any slide in the loop is modified.
				if (i == 0) {
					PresentationSlide[] pages = document.getSelectedSlides();

                    edit = new UndoableSlideEdit(pages, -651, delay);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -237, sound);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -650, transition);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -236, bSound);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -234, loop);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -241, auto);
					compoundEdit.addEdit(edit);
				}
				// resetStyleAttrs runs before the setters, so the values written below are not
				// overwritten by it.
				temp.resetStyleAttrs();

				// A delay or sound of -1, or a negative transition or background sound, leaves
				// that attribute as reset. G235, H234 and D241 are always written, and C242 only
				// when auto is on.
				if (delay != -1) {
					temp.setAttrB651(delay);
				}
				if (sound != -1) {
					temp.setAttrI237(sound);
				}
				if (transition >= 0) {
					temp.setAttrJ650(transition);
				}

				temp.setAttrG235(sst.getShowBackground() == 1 ? true : false);

				if (bSound >= 0) {
					temp.setAttrE240(bSound);
				}
				temp.setAttrH234(loop);
				temp.setAttrD241(auto);
				if (auto) {
					temp.setAttrC242(sst.getDirection());
				}
			}
			compoundEdit.end();

			document.fireUndoableEditUpdate(compoundEdit, "幻灯片切换");
			SlideEvent ssve = new SlideEvent(document, 113);
			document.fireSlideEvent(ssve);
		}
		else if (scope == ApplyScope.All) {
			// 所有页
			CompoundEdit compoundEdit = new CompoundEdit();
			// With no selection this scope returns before touching any slide, even though it edits
			// every slide.
			if (document.getSelectedSlides() == null) {
				return;
			}

			for (int i = 0; i < pageCount; i++) {
				AbstractSlide temp = document.getSlide(i);

				if (i == 0) {
					PresentationSlide[] pages = document.getSlides();

                    edit = new UndoableSlideEdit(pages, -651, delay);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -237, sound);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -650, transition);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -236, bSound);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -234, loop);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -241, auto);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -242, direction);
					compoundEdit.addEdit(edit);
				}

				temp.resetStyleAttrs();

				if (delay != -1) {
					temp.setAttrB651(delay);
				}
				if (sound != -1) {
					temp.setAttrI237(sound);
				}
				if (transition >= 0) {
					temp.setAttrJ650(transition);
				}

				temp.setAttrG235(sst.getShowBackground() == 1 ? true : false);

				if (bSound >= 0) {
					temp.setAttrE240(bSound);
				}
				temp.setAttrH234(loop);
				temp.setAttrD241(auto);
				if (auto) {
					temp.setAttrC242(sst.getDirection());
				}
			}
			// After the slides, every layout and each row that getCellRow gives for its id get the
			// same values. Layouts are not reset first.
			int count = document.getLayoutCount();

			for (int i = 0; i < count; i++) {
                SlideLayout sl = document.getLayout(i);

				if (i == 0) {
					SlideLayout[] layouts = document.getLayouts();

                    edit = new UndoableSlideEdit(layouts, -651, delay);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(layouts, -237, sound);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(layouts, -650, transition);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(layouts, -236, bSound);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(layouts, -234, loop);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(layouts, -241, auto);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(layouts, -242, direction);
					compoundEdit.addEdit(edit);
				}

				SlideLayout[] tempSlide = document.getCellRow(sl.getId());
				int currLayout = tempSlide != null ? tempSlide.length : 0;

				if (currLayout > 0) {
					edit = new UndoableSlideEdit(tempSlide, -651, delay);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(tempSlide, -237, sound);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(tempSlide, -650, transition);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(tempSlide, -236, bSound);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(tempSlide, -234, loop);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(tempSlide, -241, auto);
					compoundEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(tempSlide, -242, direction);
					compoundEdit.addEdit(edit);
				}
				if (delay != -1) {
					sl.setAttrB651(delay);
					for (int j = 0; j < currLayout; j++) {
						tempSlide[j].setAttrB651(delay);
					}
				}
				if (sound != -1) {
					sl.setAttrI237(sound);
					for (int j = 0; j < currLayout; j++) {
						tempSlide[j].setAttrI237(sound);
					}
				}
				if (transition >= 0) {
					sl.setAttrJ650(transition);
					for (int j = 0; j < currLayout; j++) {
						tempSlide[j].setAttrJ650(transition);
					}
				}

				boolean showBackground = sst.getShowBackground() == 1;
				sl.setAttrG235(showBackground);

				if (bSound >= 0) {
					sl.setAttrE240(bSound);
					for (int j = 0; j < currLayout; j++) {
						tempSlide[j].setAttrE240(bSound);
					}
				}
				sl.setAttrH234(loop);
				sl.setAttrD241(auto);

				for (int j = 0; j < currLayout; j++) {
					tempSlide[j].setAttrG235(showBackground);
					tempSlide[j].setAttrH234(loop);
					tempSlide[j].setAttrD241(auto);
				}

				if (auto) {
					int angle = sst.getDirection();
					sl.setAttrC242(angle);
					for (int j = 0; j < currLayout; j++) {
						tempSlide[j].setAttrC242(angle);
					}
				}
			}

			compoundEdit.end();
			document.fireUndoableEditUpdate(compoundEdit, "幻灯片切换");
			SlideEvent ssve = new SlideEvent(document, 113);
			document.fireSlideEvent(ssve);
		}
		else if (scope == ApplyScope.Master) {
			// 母版
			PresentationSlide[] currentPageList = document.getSelectedSlides();
			SlideLayout[] temp = document.getViewMode() == 5 ? document.getSelectedLayouts() : document.getSelectionLayouts();
			CompoundEdit comEdit = new CompoundEdit();

			// pageVector holds the layouts of the selected slides. dataVector then gathers every
			// slide in the document that uses one of those layouts, whether or not it is selected.
			Vector<Object> pageVector = new Vector<Object>();
			Vector<AbstractSlide> dataVector = null;
			for (int i = 0, count = temp.length; i < count; i++) {
				pageVector.add(currentPageList[i].getModel().getLayout());
			}
			for (int i = 0; i < pageCount; i++) {
				if (pageVector.contains(document.getSlide(i).getModel().getLayout())) {
					if (dataVector == null) {
						dataVector = new Vector<AbstractSlide>();
					}
					dataVector.add(document.getSlide(i));
				}
			}

			// If no slide matches, no slide edits are recorded and only the layouts are changed.
			int dataCount = (dataVector == null) ? 0 : dataVector.size();

			for (int i = 0; i < dataCount; i++) {
				if (i == 0) {
					PresentationSlide[] pages = new PresentationSlide[dataCount];
					dataVector.copyInto(pages);

                    edit = new UndoableSlideEdit(pages, -651, delay);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -237, sound);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -650, transition);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -236, bSound);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -234, loop);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(pages, -241, auto);
					comEdit.addEdit(edit);
				}
				dataVector.get(i).resetStyleAttrs();

				if (delay != -1) {
					dataVector.get(i).setAttrB651(delay);
				}
				if (sound != -1) {
					dataVector.get(i).setAttrI237(sound);
				}
				if (transition >= 0) {
					dataVector.get(i).setAttrJ650(transition);
				}

				dataVector.get(i).setAttrG235(sst.getShowBackground() == 1 ? true : false);

				if (bSound >= 0) {
					dataVector.get(i).setAttrE240(bSound);
				}
				dataVector.get(i).setAttrH234(loop);
				dataVector.get(i).setAttrD241(auto);
				if (auto) {
					int rotateAngle = sst.getDirection();
					dataVector.get(i).setAttrC242(rotateAngle);
				}
			}

			SlideLayout[] tempSlide = null;
			SlideLayout sl = null;
			int currLayout = -1;
			// Each collected layout and its getCellRow rows get the same values, with the edits
			// recorded before the writes.
			for (int i = 0, count = pageVector.size(); i < count; i++) {
				sl = (SlideLayout)pageVector.get(i);
				if (i == 0) {
					ShapeGroup[] grs = new ShapeGroup[count];
					pageVector.copyInto(grs);

                    edit = new UndoableSlideEdit(grs, -651, delay);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(grs, -237, sound);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(grs, -650, transition);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(grs, -236, bSound);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(grs, -234, loop);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(grs, -241, auto);
					comEdit.addEdit(edit);
				}
				tempSlide = document.getCellRow(sl.getId());
				currLayout = tempSlide != null ? tempSlide.length : 0;
				if (currLayout > 0) {
					edit = new UndoableSlideEdit(tempSlide, -651, delay);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(tempSlide, -237, sound);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(tempSlide, -650, transition);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(tempSlide, -236, bSound);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(tempSlide, -234, loop);
					comEdit.addEdit(edit);

                    edit = new UndoableSlideEdit(tempSlide, -241, auto);
					comEdit.addEdit(edit);
				}
				if (delay != -1) {
					sl.setAttrB651(delay);

					for (int j = 0; j < currLayout; j++) {
						tempSlide[j].setAttrB651(delay);
					}
				}
				if (sound != -1) {
					sl.setAttrI237(sound);

					for (int j = 0; j < currLayout; j++) {
						tempSlide[j].setAttrI237(sound);
					}
				}
				if (transition >= 0) {
					sl.setAttrJ650(transition);
					for (int j = 0; j < currLayout; j++) {
						tempSlide[j].setAttrJ650(transition);
					}
				}

				boolean showBackground = sst.getShowBackground() == 1;
				sl.setAttrG235(showBackground);

				for (int j = 0; j < currLayout; j++) {
					tempSlide[j].setAttrG235(showBackground);
					tempSlide[j].setAttrH234(loop);
					tempSlide[j].setAttrD241(auto);
				}
				if (bSound >= 0) {
					sl.setAttrE240(bSound);

					for (int j = 0; j < currLayout; j++) {
						tempSlide[j].setAttrE240(bSound);
					}
				}
				sl.setAttrH234(loop);
				sl.setAttrD241(auto);
				if (auto) {
					int angle = sst.getDirection();
					sl.setAttrC242(angle);

					for (int j = 0; j < currLayout; j++) {
						tempSlide[j].setAttrC242(angle);
					}
				}
			}
			comEdit.end();
			document.fireUndoableEditUpdate(comEdit, "幻灯片切换");
			SlideEvent ssve = new SlideEvent(document, 113);
			document.fireSlideEvent(ssve);
		}
	}

	/**
     * 按页眉页脚对话框的设置应用到选中的幻灯片。
     *
	 * @param hfDialog 页眉页脚对话框。
	 * @param scope 应用范围。
	 */
	public void applyDialogSettings(HeaderFooterDialog hfDialog, ApplyScope scope) {
		ObjectStyle style = new ObjectStyle(hfDialog);
		// View mode 5 formats the selected layouts, and any other mode formats the selected
		// slides.
		AbstractSlide[] pages = (document.getViewMode() == 5) ? document.getSelectedLayouts() : document.getSelectedSlides();

		applyFormat(style, scope, pages);

		if (editor.hasObserver()) {
			editor.getObserver().onFormatApplied(editor, style, scope);
		}
	}

}
