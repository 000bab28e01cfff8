/*
 * Presents a label layout as a VBA CustomLabel, passing each size, pitch, margin, count and name
 * to the wrapped panel and logging every call. Double values from VBA are narrowed to float on the
 * way in, the index is shifted from zero-based to one-based, and page sizes are translated in both
 * directions so that VBA code 13 and internal code 11 stand for each other.
 */
package vba.word;

import engine.api.model.AllChartsPanel;

import vba.office.OfficeBaseImpl;

public class CustomLabel extends OfficeBaseImpl {

    private static final short clsid = 40;

    /**
     * All state lives in this panel; this wrapper keeps no copy of any value.
     */
    AllChartsPanel mLabel;

    public CustomLabel(Application app, Object parent, AllChartsPanel label) {
        super(app, parent);
        mLabel = label;
    }

    public void delete() {
        writeLog("CustomLabel::delete");
        // Deletion is handed to the panel; this wrapper holds no state of its own to clear.
        mLabel.delete();
    }

    public boolean isDotMatrix() {
        writeLog("CustomLabel::isDotMatrix");

        // Always false; the panel is not consulted.
        return false;
    }

    public void setHeight(double height) {
        writeLog("CustomLabel::setHeight(" + height + ")");
        // The double is cast to float, so precision beyond float is lost and a getter may return a
        // slightly different value; the other double setters behave the same way.
        mLabel.setHeight((float) height);

    }

    public double getHeight() {
        writeLog("CustomLabel::getHeight");
        return mLabel.getHeight();
    }

    public int getIndex() {
        writeLog("CustomLabel::getIndex");
        // The panel counts from zero and VBA from one, so an internal index of 0 is reported as 1.
        return mLabel.getIndex() + 1;
    }

    public void setHorizontalPitch(double horizontal) {
        writeLog("CustomLabel::setHorizontalPitch(" + horizontal + ")");
        mLabel.setHorizontalPitch((float) horizontal);

    }

    public double getHorizontalPitch() {
        writeLog("CustomLabel::getHorizontalPitch");
        return mLabel.getHorizontalPitch();
    }

    public void setNumberAcross(int vAcross) {
        writeLog("CustomLabel::setNumberAcross(" + vAcross + ")");
        mLabel.setNumberAcross(vAcross);

    }

    public int getNumberAcross() {
        writeLog("CustomLabel::getNumberAcross");
        return mLabel.getNumberAcross();
    }

    public void setNumberDown(int vdown) {
        writeLog("CustomLabel::setNumberDown(" + vdown + ")");
        mLabel.setNumberDown(vdown);

    }

    public int getNumberDown() {
        writeLog("CustomLabel::getNumberDown");
        return mLabel.getNumberDown();
    }

    public void setPageSize(int size) {
        writeLog("CustomLabel::setPageSize(" + size + ")");
        // the VBA custom size 13 is stored internally as 11
        if (size == 13) {
            size = 11;
        } else if (size > 10) {
            return;
        }
        mLabel.setPageSize(size);
    }

    public int getPageSize() {
        writeLog("CustomLabel::getPageSize");
        int size = mLabel.getPageSize();
        // Reverses the setter's translation: a stored 11 is reported as 13, and every other stored
        // value is returned unchanged.
        switch (size) {
            case 11:
                return 13;
            default:
                return size;
        }
    }

    public void setSideMargin(double mar) {
        writeLog("CustomLabel::setSideMargin(" + mar + ")");
        mLabel.setSideMargin((float) mar);

    }

    public double getSideMargin() {
        writeLog("CustomLabel::getSideMargin");
        return mLabel.getSideMargin();
    }

    public void setTopMargin(double mar) {
        writeLog("CustomLabel::setTopMargin(" + mar + ")");
        mLabel.setTopMargin((float) mar);

    }

    public double getTopMargin() {
        writeLog("CustomLabel::getTopMargin");
        return mLabel.getTopMargin();
    }

    public boolean isValid() {
        writeLog("CustomLabel::isValid");
        // Always false; the panel is not consulted.
        return false;
    }

    public void setVerticalPitch(double vertical) {
        writeLog("CustomLabel::setVerticalPitch(" + vertical + ")");
        mLabel.setVerticalPitch((float) vertical);

    }

    public double getVerticalPitch() {
        writeLog("CustomLabel::getVerticalPitch");
        return mLabel.getVerticalPitch();
    }

    public void setWidth(double width) {
        writeLog("CustomLabel::setWidth(" + width + ")");
        mLabel.setWidth((float) width);

    }

    public double getWidth() {
        writeLog("CustomLabel::getWidth");
        return mLabel.getWidth();
    }

    public void setName(String name) {
        writeLog("CustomLabel::setName(" + name + ")");
        mLabel.setName(name);

    }

    public String getName() {
        writeLog("CustomLabel::getName");
        return mLabel.getName();
    }

}
