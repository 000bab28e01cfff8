/*
 * Shows a non-editable PopupPanel for one comment next to the comment's spot in the active slide
 * view, and takes it down again. showPopup converts the comment's offsets into view coordinates
 * and then screen coordinates, keeps the popup inside the view, and marks it shown. hidePopup
 * submits the panel and then calls releasePopup, which recycles the popup and nulls every
 * reference, so one holder covers a single show and hide.
 */
package app.slide.view;

import emo.ebeans.EDefaultPopupFactory;

import app.shape.Comment2;
import emo.ebeans.EPopup;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.geom.Point2D;

public class PopupHolder {
    boolean popupShown;
    AppContext2 sheetView;
    Comment2 sheetModel;
    PopupPanel panel;
    EPopup popup;

    public PopupHolder(AppContext2 sheetView, Comment2 sheetModel) {
        this.sheetView = sheetView;
        this.sheetModel = sheetModel;
        popupShown = false;
        panel = new PopupPanel(sheetModel, sheetView);
        panel.setEditable(false);
        panel.setLocked(false);
    }

    public void showPopup() {

        SlideEditorPanel slideEditorPanel = (SlideEditorPanel) sheetView.getActiveView();
        SlideView view = slideEditorPanel.getViewPanel();

        Point2D location = view.getViewLocation();
        double startX = location != null ? location.getX() : 0.0D;
        double startY = location != null ? location.getY() : 0.0D;

        double W2HV = slideEditorPanel.getViewPanel().getViewScale();
        double relV = UIConstants.DPIAdjust(0.0D);
        double curX = startX + sheetModel.getOffsetX() * W2HV + relV;
        double curY = startY + sheetModel.getOffsetY() * W2HV + UIConstants.DPIAdjust(25.0D);

        // The right edge is clamped: with a view 800 wide and DPIAdjust leaving values unchanged,
        // x 700 becomes 560.
        if (curX >= view.getWidth() - UIConstants.DPIAdjust(240.0D))
            curX = view.getWidth() - UIConstants.DPIAdjust(240.0D);
        // Near the bottom the popup is moved up by 181 instead of clamped: with a height of 600, y
        // 500 becomes 319.
        if (curY >= view.getHeight() - UIConstants.DPIAdjust(156.0D)) {
            curY -= UIConstants.DPIAdjust(181.0D);
        }

        curX += view.getLocationOnScreen().getX();
        curY += view.getLocationOnScreen().getY();
        this.popup = EDefaultPopupFactory.getPopup(this.panel, view, (int) curX, (int) curY, 1024);
        this.popup.show(view, (int) curX, (int) curY);
        this.panel.clearContent();
        popupShown = true;
    }

    public boolean isPopupShown() {
        return popupShown;
    }

    public PopupPanel getPanel() {
        return panel;
    }

    public void hidePopup() {
        if (panel != null) {
            panel.submit();
            popupShown = false;
        }
        releasePopup();
    }

    public void releasePopup() {
        EDefaultPopupFactory.recyclePopup(popup, panel, true);
        popup = null;
        sheetView = null;
        sheetModel = null;
        panel = null;
    }
}
