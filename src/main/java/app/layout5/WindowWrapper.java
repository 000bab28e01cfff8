/*
 * Adapts a slide show frame and its document to the show-engine, single-window and
 * window-collection interfaces, mostly by forwarding each call to the wrapped frame or its
 * controller. The frame comes either from the two-argument constructor or from the document's
 * viewport via attach, which show also calls; a wrapper built with only the document needs one of
 * those before any forwarding call. Collection methods read a shared window list and wrap each
 * entry in a fresh wrapper bound to this document. Size and position setters change the frame's
 * AWT bounds directly.
 */
package app.layout5;

import app.script.slide.ChangeListener2;
import tools.office.presentation.ShowWindowCollection;
import tools.office.presentation.ShowWindowCore;
import tools.office.presentation.SlideShowEngine;
import app.imagecache.DocumentModel;
import app.shape.draw.ShapeUtil;
import app.slide.view.SlideEditorPanel;
import app.transition.SlideShowFrame;
import emo.system.ShapeContextMenu;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class WindowWrapper implements SlideShowEngine, ShowWindowCore, ShowWindowCollection {
    private DocumentModel host;
    /**
     * Stays null after the one-argument constructor until attach or show assigns it.
     */
    private SlideShowFrame view;

    public WindowWrapper(DocumentModel host){
        this.host = host;
    }

    public WindowWrapper(DocumentModel host, SlideShowFrame view) {
        this.host = host;
        this.view = view;
    }

    @Override
    public void exitDrawing() {
        view.exitDrawing();
    }

    @Override
    public void closeController() {
        view.closeController();
    }

    @Override
    public void advance() {
        view.advance();
    }

    @Override
    public void endShowAt(int anInt) {
        // Selects the requested page first, so the show ends on that page rather than on the
        // current one.
        view.selectPage(anInt, -1);
        view.endShow(true);
    }

    @Override
    public void setTool(int pencil) {
        // The tool is stored in a static field, so every wrapper and menu reading it sees the
        // latest choice.
        ShapeContextMenu.fillMode = pencil;
        view.handleTool(pencil);
    }

    @Override
    public void retreat() {
        view.retreat();
    }

    @Override
    public void startPlayback() {
        view.startPlayback();
    }

    @Override
    public void gotoStep(int effect) {
        ShapeUtil.setSessionActive(true);
        // Reselects the controller's current page before stepping, so the step runs on the page
        // the controller already reports.
        view.selectPage(view.getController().getCurrentIndex(), -1);
        view.getController().gotoStep(effect);
    }

    @Override
    public void attach() {
        // Changes the viewport mode and the main window's dock before reading the frame, so the
        // frame is fetched after both changes.
        host.getViewport().showMode(3);
        host.getViewport().getApp().mainWindow.setDock(34);
        view = host.getViewport().getSlideShowFrame();
    }

    @Override
    public void show() {
        attach();
        view.requestFocus();
    }

    @Override
    public boolean isVisible() {
        return view.isVisible();
    }

    @Override
    public int getHeight() {
        return view.getHeight();
    }

    @Override
    public int getX() {
        return view.getX();
    }

    @Override
    public DocumentModel getDocument() {
        return  host;
    }

    @Override
    public int getY() {
        return view.getY();
    }

    @Override
    public int getWidth() {
        return view.getWidth();
    }

    @Override
    public boolean isFullScreen() {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Needs an exact match with the default screen size: a 1920x1080 frame on a 1920x1080
        // screen is true, while the 1920x1079 size that setFullScreen(false) produces is false.
        if (d.width == getWidth() && d.height == getHeight()) {
            return true;
        }
        return false;
    }

    @Override
    public void setHeight(int i) {
        // Keeps the current width and changes only the height; setWidth does the reverse.
        view.setSize(getWidth(), i);
    }

    @Override
    public void moveToScreen(int index) {
        GraphicsDevice[] l = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        Rectangle b = null;
        // index 0 picks the screen at x == 0, any other index a screen elsewhere
        for (GraphicsDevice d : l) {
            b = d.getDefaultConfiguration().getBounds();
            if (b.x == 0 && index == 0) break;
            if (b.x != 0 && index != 0) break;
        }
        // Without a match the loop stops on the last device, so its bounds are used; b is null
        // only when there are no screen devices.
        if (b != null) {
            view.setBounds(b);
            // The controller gets the screen's size too, so its view matches the new frame bounds.
            view.getController().setViewSize(b.width, b.height);
        }
    }

    @Override
    public void setY(int i) {
        view.setLocation(view.getX(), i);
    }

    @Override
    public void setX(int i) {
        view.setLocation(i, view.getY());
    }

    @Override
    public void gotoSlide(int i) {
        view.selectPage(i, -1);
    }

    @Override
    public int getCurrentSlideIndex() {
        return view.getController().getCurrentIndex();
    }

    @Override
    public void endShow() {
        view.endShow(true);
    }

    @Override
    public void setWidth(int i) {
        view.setSize(i, getHeight());
    }

    @Override
    public int getSharedCount() {
        return SlideEditorPanel.getWindowList().count();
    }

    @Override
    public ShowWindowCore getWindow(int i) {
        SlideShowFrame frame = SlideEditorPanel.getWindowList().entryAt(i);
        // Each call returns a new wrapper, so two calls for the same index give different objects
        // over the same frame.
        return new WindowWrapper(host, frame);
    }

    @Override
    public void setFullScreen(boolean is) {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        if (is) {
            view.setSize(d);
        } else {
            // One pixel short of the screen height, so the window still almost fills the screen
            // but isFullScreen reports false.
            view.setSize(d.width, d.height - 1);
        }
    }

    @Override
    public SlideShowEngine getCurrentWindow() {
        SlideShowFrame frame = host.getViewport().getSlideShowFrame();
        return new WindowWrapper(host, frame);
    }

    @Override
    public int[] getSlideIndexes() {
        return view.getSlideIndexes();
    }

    @Override
    public int getPageCount() {
        // Returns -1 instead of a count when the frame has no controller.
        return view.getController() == null ? -1 : view.getSlideCount();
    }

    @Override
    public ChangeListener2 getCurrentDocument() {
        return view.getCurrentDocument();
    }
}
