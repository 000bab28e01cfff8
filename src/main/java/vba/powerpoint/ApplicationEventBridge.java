/*
 * Translates document events into calls on one ApplicationListener. Each onEvent handler looks up
 * the Presentation for the event's node, wraps it in a new ApplicationEvent and passes it to the
 * listener. Handlers that return a boolean give back the negation of the event's cancel flag, so a
 * listener cancels by calling setCancel(true). When events are disabled on the application, those
 * handlers return true without calling the listener. The close and window-activation handlers also
 * test a named switch with isEnableEvents(name) and remove that name from runningEvents in a
 * finally block.
 */
package vba.powerpoint;

import emo.system.ErrorLog;

import app.browser.event.DocEvent;
import vba.powerpoint.event.ApplicationEvent;
import vba.powerpoint.event.ApplicationListener;
import vba.powerpoint.event.MainAdapter;

class ApplicationEventBridge extends MainAdapter {
    
    /**
     * Supplies the enable-events switches, the log, the presentation lookup, mainControl and the
     * runningEvents set that the handlers below clear.
     */
    final Application application;
    
    /**
     * Receives every translated event.
     */
    private final ApplicationListener listener;

    /**
     * type is only stored by MainAdapter and handed back by getType; the bridge itself never reads
     * it.
     */
    ApplicationEventBridge(Application app, int type, ApplicationListener listener) {
        super(type);
        this.application = app;
        this.listener = listener;
    }
    
    /**
     * The event carries type 6 and goes to presentationPrint. The result is true unless the
     * listener set cancel; setCancel(true) makes it false.
     */
    @Override
    public boolean onEvent248(DocEvent e){
        if(!application.isEnableEvents()){
            return true;
        }
        Presentation presentation = application.getPresentations().getPresentation(e.getNode());
        ApplicationEvent event = new ApplicationEvent(application , presentation, 6);
        listener.presentationPrint(event);
        return !event.isCancel();
    }

    /**
     * Same shape as onEvent248, but the event is tagged with type 13 and sent to afterPrint.
     */
    @Override
    public boolean onEvent252(DocEvent e) {
        if (!application.isEnableEvents()) {
            return true;
        }
        Presentation presentation = application.getPresentations()
                .getPresentation(e.getNode());
        ApplicationEvent event = new ApplicationEvent(application, presentation,
                13);
        listener.afterPrint(event);
        return !event.isCancel();
    }
    
    /**
     * Neither this handler nor onEvent245 checks isEnableEvents, so the call is logged and the
     * listener is always notified. The event's type stays 0 because the two-argument constructor
     * is used.
     */
    @Override
    public void onEvent247(DocEvent e){
        application.writeLog(new StringBuilder().append("Application::afterNewPresentation(").append(e).append(")").toString());
        Presentation presentation = application.getPresentations().getPresentation(e.getNode());
        ApplicationEvent event = new ApplicationEvent(application , presentation);
        listener.afterNewPresentation(event);
    }

    @Override
    public void onEvent245(DocEvent e) {
        application.writeLog(new StringBuilder().append("Application::afterPresentationOpen(").append(e)
                .append(")").toString());
        Presentation presentation = application.getPresentations().getPresentation(e.getNode());
        ApplicationEvent event = new ApplicationEvent(application , presentation);
        listener.afterPresentationOpen(event);
    }

    /**
     * No-op. MainAdapter declares no method of this name, so this and the other empty methods
     * below do nothing unless called directly.
     */
    public void afterPresentationSave(DocEvent e){}

    /**
     * The general switch is checked before the named one, so with events off this returns true and
     * never touches runningEvents. A false isEnableEvents("beforeCloseBinder") returns false
     * before the try, and on that path the finally does not run. An exception from the lookup or
     * the listener is logged and turned into true.
     */
    @Override
    public boolean onEvent246(DocEvent e) {
        application.writeLog(new StringBuilder().append(
                "Application::presentationBeforeClose(").append(e).append(")").toString());
        if (!application.isEnableEvents()) {
            return true;
        }
        // the "beforeCloseBinder" marker stays registered only while the listener runs
        if (!application.isEnableEvents("beforeCloseBinder")) {
            return false;
        }
        try {
            Presentation presentation = application.getPresentations()
                    .getPresentation(e.getNode());
            ApplicationEvent event = new ApplicationEvent(application, presentation);
            listener.presentationBeforeClose(event);
            return !event.isCancel();
        } catch (Exception ex) {
            ErrorLog.log(ex);
            return true;
        } finally {
            application.runningEvents.remove("beforeCloseBinder");
        }
    }

    /**
     * The boolean that presentationBeforeSave returns is not read; only the cancel flag on the
     * event decides the result.
     */
    @Override
    public boolean onEvent249(DocEvent e) {
        application.writeLog(new StringBuilder().append(
                "Application::presentationBeforeSave(").append(e).append(")").toString());
        if (!application.isEnableEvents()) {
            return true;
        }
        Presentation presentation = application.getPresentations().getPresentation(e.getNode());
        ApplicationEvent event = new ApplicationEvent(application, presentation);
        listener.presentationBeforeSave(event);
        return !event.isCancel();
    }
    
    public void afterPresentationClose(DocEvent e){}

    public void afterSlideShowBegin(DocEvent e) {
    }

    public void afterSlideShowEnd(DocEvent e) {
    }

    public void afterWindowSelectionChange(DocEvent e) {
    }

    public void afterPresentationNewSlide(DocEvent e) {
    }

    public void afterPresentationSync(DocEvent e) {
    }

    public void onColorSchemeChanged(ApplicationEvent e) {
    }

    public void onPresentationCloseFinal(ApplicationEvent e) {
    }

    public void onPresentationNewSlideEvent(ApplicationEvent e) {
    }

    public void onPresentationSave(ApplicationEvent e) {
    }

    public void onPresentationSync(ApplicationEvent e) {
    }

    public void onProtectedViewActivate(ApplicationEvent e) {
    }

    public void onProtectedViewBeforeClose(ApplicationEvent e) {
    }

    public void onProtectedViewBeforeEdit(ApplicationEvent e) {
    }

    public void onProtectedViewDeactivate(ApplicationEvent e) {
    }

    public void onProtectedViewOpen(ApplicationEvent e) {
    }

    public void onSlideSelectionChanged(ApplicationEvent e) {
    }

    public void onSlideShowNextBuild(ApplicationEvent e) {
    }

    public void onSlideShowNextClick(ApplicationEvent e) {
    }

    public void onSlideShowNextSlide(ApplicationEvent e) {
    }

    /**
     * Two exits come before the try: a non-null lookup of windowActivate on mainControl, or a
     * false isEnableEvents("windowActivated"). Only exits inside the try reach the finally that
     * removes windowActivated from runningEvents. Exceptions are logged and swallowed, because the
     * method returns nothing.
     */
    @Override
    public void onEvent242(DocEvent e) {
        if (application.mainControl.lookup("windowActivate") != null) {
            return;
        }
        if (!application.isEnableEvents("windowActivated")) {
            return;
        }
        try {
            Presentation presentation = application.getPresentations()
                    .getPresentation(e.getNode());
            // no activation event while a presentation is being closed
            if (presentation == null
                    || application.mainControl.lookup("beforeCloseBinder") != null) {
                return;
            }
            ApplicationEvent event = new ApplicationEvent(application, presentation);
            listener.windowActivate(event);
        } catch (Exception ex) {
            ErrorLog.log(ex);
            return;
        } finally {
            application.runningEvents.remove("windowActivated");
        }
    }

    public void onSlideShowOnNext(ApplicationEvent e) {
    }

    public void onSlideShowOnPrevious(ApplicationEvent e) {
    }

    public void onWindowDeactivate(ApplicationEvent e) {
    }

    public void onWindowSelectionChange(ApplicationEvent e) {
    }
    
    // dispatches by event id
    @Override
    public boolean onEvent3846(DocEvent e){
        // Ids other than the five handled fall through and still return true. No branch checks
        // isEnableEvents or reads the cancel flag, so a listener cannot veto these events.
        if(e.getID() == 3858){
            application.writeLog(new StringBuilder().append("Application::presentationOpen(").append(e).append(")").toString());
            Presentation presentation = application.getPresentations().getPresentation(e.getNode());
            ApplicationEvent event = new ApplicationEvent(application , presentation);
            listener.presentationOpen(event);
        }else if(e.getID() == 3848){
            application.writeLog(new StringBuilder().append("Application::presentationPrint(").append(e).append(")").toString());
            Presentation presentation = application.getPresentations().getPresentation(e.getNode());
            ApplicationEvent event = new ApplicationEvent(application , presentation);
            listener.presentationPrint(event);
        }else if(e.getID() == 3879){
            application.writeLog(new StringBuilder().append("Application::presentationPrint(").append(e).append(")").toString());
            // This branch passes the raw node as the source instead of a looked-up Presentation.
            // ApplicationEvent.getPresentation resolves it only if the node is one of the source
            // types it recognizes.
            ApplicationEvent event = new ApplicationEvent(application , e.getNode());
            listener.presentationClose(event);
        }else if(e.getID() == 3880){
            application.writeLog(new StringBuilder().append("Application::slideShowEnd(").append(e).append(")").toString());
            Presentation presentation = application.getPresentations().getPresentation(e.getNode());
            ApplicationEvent event = new ApplicationEvent(application , presentation);
            listener.slideShowEnd(event);
        }else if(e.getID() == 3888){
            application.writeLog(new StringBuilder().append("Application::statusChanged(").append(e).append(")").toString());
            application.writeLog(new StringBuilder().append("Application::statusChanged()::id=").append(e.getID()).toString());
            Presentation presentation = application.getPresentations().getPresentation(e.getNode());
            // Only this branch sets a type, 3888, so a listener can tell it apart through getType;
            // the other branches leave type at 0.
            ApplicationEvent event = new ApplicationEvent(application, presentation, 3888);
            listener.statusChanged(event);
        }
        return true;
    }

    /**
     * Logs and returns true instead of MainAdapter's default of false; no listener method is
     * called.
     */
    @Override
    public boolean onEvent241(DocEvent e) {
        application.writeLog(new StringBuilder().append("Application::beforeExit(").append(e)
                .append(")").toString());
        return true;
    }

}
