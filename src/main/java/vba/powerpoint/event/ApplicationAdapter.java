/*
 * Gives every ApplicationListener method an empty body so a subclass overrides only the events it
 * needs; the boolean methods return false.
 */
package vba.powerpoint.event;

public abstract class ApplicationAdapter implements ApplicationListener {

    @Override
    public void afterNewPresentation(ApplicationEvent e) {
    }

    @Override
    public void afterPresentationOpen(ApplicationEvent e) {
    }

    @Override
    public void colorSchemeChanged(ApplicationEvent e) {
    }

    @Override
    public void newPresentation(ApplicationEvent e) {
    }

    /**
     * To veto a close, an override calls e.setCancel(true); the bridge returns the negation of
     * that flag.
     */
    @Override
    public void presentationBeforeClose(ApplicationEvent e) {
    }

    /**
     * The bridge ignores this return value and reads only e.isCancel(), so returning true cancels
     * nothing there.
     */
    @Override
    public boolean presentationBeforeSave(ApplicationEvent e) {
        return false;
    }

    @Override
    public void presentationClose(ApplicationEvent e) {
    }

    @Override
    public void presentationCloseFinal(ApplicationEvent e) {
    }

    @Override
    public void presentationNewSlide(ApplicationEvent e) {
    }

    @Override
    public void presentationOpen(ApplicationEvent e) {
    }

    @Override
    public void presentationPrint(ApplicationEvent e) {
    }

    @Override
    public void presentationSave(ApplicationEvent e) {
    }

    @Override
    public void presentationSync(ApplicationEvent e) {
    }

    @Override
    public void protectedViewWindowActivate(ApplicationEvent e) {
    }

    @Override
    public void protectedViewWindowBeforeClose(ApplicationEvent e) {
    }

    @Override
    public void protectedViewWindowBeforeEdit(ApplicationEvent e) {
    }

    @Override
    public void protectedViewWindowDeactivate(ApplicationEvent e) {
    }

    @Override
    public void protectedViewWindowOpen(ApplicationEvent e) {
    }

    @Override
    public void slideSelectionChanged(ApplicationEvent e) {
    }

    @Override
    public void slideShowBegin(ApplicationEvent e) {
    }

    @Override
    public void slideShowEnd(ApplicationEvent e) {
    }

    @Override
    public void slideShowNextBuild(ApplicationEvent e) {
    }

    @Override
    public void slideShowNextClick(ApplicationEvent e) {
    }

    @Override
    public void slideShowNextSlide(ApplicationEvent e) {
    }

    @Override
    public void slideShowOnNext(ApplicationEvent e) {
    }

    @Override
    public void slideShowOnPrevious(ApplicationEvent e) {
    }

    /**
     * The bridge calls this only for a presentation it found, and only while beforeCloseBinder is
     * not present on mainControl.
     */
    @Override
    public void windowActivate(ApplicationEvent e) {
    }

    @Override
    public boolean windowBeforeDoubleClick(ApplicationEvent e) {
        return false;
    }

    @Override
    public boolean windowBeforeRightClick(ApplicationEvent e) {
        return false;
    }

    @Override
    public void windowDeactivate(ApplicationEvent e) {
    }

    @Override
    public void windowSelectionChange(ApplicationEvent e) {
    }

}
