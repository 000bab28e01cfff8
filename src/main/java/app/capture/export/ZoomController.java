/*
 * Backs a zoom dialog for the slide editor. The constructor opens a ZoomDialog with this object as
 * the source of zoom steps and current values, and the chosen zoom comes back through setZoomIndex
 * and setZoom. pageMode is passed into the queries on the main view. Every method except
 * isFitSelected casts that view to SlideEditorPanel.
 */
package app.capture.export;

import app.capture.edit.EditorHelper;
import app.imagecache.DocumentModel;
import app.slide.view.SlideEditorPanel;
import app.macro.record.support.SlideDao;
import app.gridmenu.FrameEdge;
import app.gridmenu.ZoomDialog;
import emo.system.AppContext2;

import java.awt.Frame;

public class ZoomController implements FrameEdge {
	
	AppContext2 app;
	
	private int zoomIndex;
	
	/**
	 * Preset zoom factors for each view mode. The last slot of fullZoomSteps is overwritten with
	 * the current zoom each time that array is returned.
	 */
	private float[] zoomSteps = new float[] { 1, 0.5f, 0.33f };
	
	private float[] fullZoomSteps = new float[] { 2, 1, 0.66f, 0.6f };
	
	private float[] halfZoomSteps = new float[] { 2, 1, 0.5f };
	
	private boolean pageMode;

	public ZoomController(AppContext2 app, final Frame f, final boolean prop, boolean pageMode) {
		this.app = app;
		this.pageMode = pageMode;
		new ZoomDialog(f, prop, this, app);
		
	}

	@Override
	public int[] getZoomRange() {
		int[] size = new int[2];
		((SlideEditorPanel) this.app.getMainView()).setZoomRange(this.pageMode);
		size[0] = ((SlideEditorPanel) this.app.getMainView()).getZoomWidth();
		size[1] = ((SlideEditorPanel) this.app.getMainView()).getZoomHeight();
		return size;
	}

	@Override
	public float getZoom() {
		float curr = ((SlideEditorPanel) this.app.getMainView()).getZoomPercentFlag(this.pageMode);
		// The view reports a percentage, so 150 becomes 1.5.
		return curr / 100f;
	}

	@Override
	public void setZoomIndex(int p) {
		this.zoomIndex = p;
		
	}

	public int getSelectedIndex() {
		return this.zoomIndex;
	}

	@Override
	public void setZoom(float p) {
		SlideEditorPanel view = (SlideEditorPanel) this.app.getMainView();
		// Index 3 selects fit mode. Any other index turns fit off and applies p as a whole
		// percent, e.g. 0.5 gives (int) (500 / 10) = 50. The refresh and the zoom recording run in
		// both cases.
		if (this.getSelectedIndex() != 3) {
			view.setFitModeFlag(false, this.pageMode);
			view.applyZoom((int) (p * 1000 / 10), this.pageMode);
		}
		if (this.getSelectedIndex() == 3) {
			view.setFitMode(true);
			view.fitZoom();
		}
		EditorHelper.refreshZoom(view);
		SlideDao.recordZoom(p);
	}

	@Override
	public float[] getScaleFactors() {
		SlideEditorPanel view = (SlideEditorPanel) this.app.getMainView();
		final int currentMode = view.getCurrentMode();
		// Page mode on a navigable view, and modes 2, 5, 7, 8 and 9, return fullZoomSteps with
		// slot 3 set to the current zoom, e.g. 75 gives 0.75. Mode 3 returns halfZoomSteps, and
		// every other mode returns zoomSteps. The same array objects are returned on every call.
		if (this.pageMode && view.isNavigable(currentMode)) {
			fullZoomSteps[3] = (float) (view.getCurrentZoom() / 100.0);
			return fullZoomSteps;
		}
		if (currentMode == 1 || currentMode == 4) {
			return zoomSteps;
		}
		if (currentMode == 2) {
			fullZoomSteps[3] = (float) (view.getCurrentZoom() / 100.0);
			return fullZoomSteps;
		}
		if (currentMode == 5) {
			fullZoomSteps[3] = (float) (view.getCurrentZoom() / 100.0);
			return fullZoomSteps;
		}
		if (currentMode == 6) {
			return zoomSteps;
		}
		if (currentMode == 7) {
			fullZoomSteps[3] = (float) (view.getCurrentZoom() / 100.0);
			return fullZoomSteps;
		}
		if (currentMode == 8) {
			fullZoomSteps[3] = (float) (view.getCurrentZoom() / 100.0);
			return fullZoomSteps;
		}
		if (currentMode == 9) {
			fullZoomSteps[3] = (float) (view.getCurrentZoom() / 100.0);
			return fullZoomSteps;
		}
		if (currentMode == 3) {
			return halfZoomSteps;
		}
		return zoomSteps;
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public boolean isFitSelected() {
		final Object obj = this.app.getMainView();
		if (obj instanceof SlideEditorPanel) {
			DocumentModel bookinfo = ((SlideEditorPanel) obj).getDocument();
			if (bookinfo != null) {
				int mode = bookinfo.getViewMode();
				// Modes 2 and 5, or a navigable mode in page mode, report the fit flag; modes 7 to
				// 9 report the fit-page flag. Any other mode, a missing document or another kind
				// of main view gives false.
				if (mode == 2 || mode == 5 || (this.pageMode && bookinfo.getViewport().isNavigable(mode))) {
					return bookinfo.isFitMode();
				}
				if (mode == 7 || mode == 8 || mode == 9) {
					return bookinfo.isFitPageMode();
				}
			}
		}
		return false;
	}
	
}
