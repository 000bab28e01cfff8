/*
 * Exposes one editor drawing surface as a scriptable Word-style pane, built from the application,
 * a parent object and a DrawSurface. Getters read live from the application options, the surface's
 * document body or fields of this object. Each setter and action passes a matching Impl method's
 * name and parameter types to invoke, and that Impl method logs the call. The minimum font size
 * and vertical scroll percentage are stored only here.
 */
package vba.word;

import app.control.ViewModeController;
import app.editor.view.DrawSurface;
import tools.word.model.DocumentBody;

import vba.office.OfficeBaseImpl;

public class Pane extends OfficeBaseImpl {

    private final static short clsid = 157;
    private Frameset frameset;
    /**
     * Supplies the document body for getDocument and getView. It is set once in the constructor
     * and never null-checked, so a null surface makes those calls throw NullPointerException.
     */
    private DrawSurface mpane;
    private int browseWidth;
    private int index;
    private Pane next;
    private Pane previous;
    private Selection selection;
    /**
     * Starts at 0 and changes only through setMinimumFontSizeImpl. Nothing in this class passes it
     * on to the surface.
     */
    private int minimumFontSize;
    private Zooms zooms;
    /**
     * Starts at 0 and is only stored and returned. Setting it does not move the surface.
     */
    private int verticalPercentScrolled;
    
    /**
     * The parent must be a Window for getPages to work, because getPages casts getParent() to
     * Window.
     */
    public Pane(Object appliaction, Object parent, DrawSurface pane) {
        super(appliaction, parent);
        this.mpane = pane;
    }
    
    public boolean isDisplayRulers() { 
        writeLog("Pane::isDisplayRulers");
        // Reads the single ruler flag in the application options, the same flag
        // isDisplayVerticalRuler reads.
        return ((Application) getApplication()).getMainControl().getOptions().isRulerVisible(); 
    }
    
    public void setDisplayRulers(boolean rulers) {
        // The method name and Class array given to invoke must match setDisplayRulersImpl's name
        // and signature, or the call will not reach it.
        invoke(this, "setDisplayRulersImpl", new Class[]{boolean.class}, new Object[]{rulers});
    }
    
    public void setDisplayRulersImpl(boolean rulers) { 
        writeLog("Pane::setDisplayRulers(" + rulers + ")");
        Application appliaction = (Application) getApplication();
        // Writes the shared ruler flag, so turning rulers off here also makes
        // isDisplayVerticalRuler return false.
        appliaction.getMainControl().getOptions().setRulerVisible(appliaction.getMainControl(), rulers, 1);
    }
    
    public boolean isDisplayVerticalRuler() { 
        writeLog("Pane::isDisplayVerticalRuler");
        return ((Application) getApplication()).getMainControl().getOptions().isRulerVisible(); 
    }
    
    public void setDisplayVerticalRuler(boolean pvrRuler) {
        invoke(this, "setDisplayVerticalRulerImpl", new Class[]{boolean.class}, new Object[]{pvrRuler});
    }
    
    public void setDisplayVerticalRulerImpl(boolean pvrRuler) { 
        writeLog("Pane::setDisplayVerticalRuler(" + pvrRuler + ")");
        Application appliaction = (Application) getApplication();
        // Sets the same flag with the same arguments as setDisplayRulersImpl, so horizontal and
        // vertical rulers cannot be toggled separately.
        appliaction.getMainControl().getOptions().setRulerVisible(appliaction.getMainControl(), pvrRuler, 1);
    }
    
    public int getMinimumFontSize() { 
        writeLog("Pane::getMinimumFontSize");
        return minimumFontSize; 
    }
    
    public void setMinimumFontSize(int pSize) {
        invoke(this, "setMinimumFontSizeImpl", new Class[]{int.class}, new Object[]{pSize});
    }
    
    public void setMinimumFontSizeImpl(int pSize) { 
        writeLog("Pane::setMinimumFontSize(" + pSize + ")");
        minimumFontSize = pSize; 
    }
    
    public int getVerticalPercentScrolled() { 
        writeLog("Pane::getVerticalPercentScrolled");
        return verticalPercentScrolled; 
    }
    
    public void setVerticalPercentScrolled(int verticalPercentScrolled) {
        invoke(this, "setVerticalPercentScrolledImpl", new Class[] { int.class }, new Object[] { verticalPercentScrolled });
    }
    
    public void setVerticalPercentScrolledImpl(int verticalPercentScrolled) { 
        writeLog("Pane::setVerticalPercentScrolled(" + verticalPercentScrolled + ")");
        this.verticalPercentScrolled = verticalPercentScrolled; 
    }
    
    public void setHorizontalPercentScrolled(int lHscroll) {
        invoke(this, "setHorizontalPercentScrolledImpl", new Class[]{int.class}, new Object[]{lHscroll});
    }
    
    public void setHorizontalPercentScrolledImpl(int lHscroll) { 
        writeLog("Pane::setHorizontalPercentScrolled(" + lHscroll + ")");
    }
    
    public int getBrowseWidth() { 
        writeLog("Pane::getBrowseWidth");
        return browseWidth; 
    }
    
    public int getIndex() { 
        writeLog("Pane::getIndex");
        return index; 
    }
    
    public Document getDocument() { 
        writeLog("Pane::getDocument");
        // Maps the surface's DocumentBody back to its Document wrapper through the application's
        // Documents collection.
        DocumentBody documentBody = mpane.getDocumentBody();
        return ((Application) getApplication()).getDocuments().getDocument(documentBody); 
    }
    
    public Frameset getFrameset() { 
        writeLog("Pane::getFrameset");
        return frameset; 
    }
    
    public Pages getPages() { 
        writeLog("Pane::getPages");
        // Takes the document from the parent Window rather than from mpane. It builds a fresh
        // Pages wrapper over the layout's pages on every call.
        Document document = ((Window) getParent()).getDocument();
        return new Pages((Application) getApplication(), getParent(), document.getMDocument().getLayout().getPages());
    }
    
    public Pane getNext() { 
        return next; 
    }
    
    public Pane getPrevious() { 
        return previous; 
    }
    
    public Selection getSelection() { 
        writeLog("Pane::getSelection");
        return selection; 
    }
    public View getView() { 
        writeLog("Pane::getView");
        // Refreshes the surface before reading its document body, so the View is built on the
        // current state. Each call creates a new View and ViewModeController.
        mpane.refresh();
        DocumentBody documentBody = mpane.getDocumentBody();
        return new View(getApplication(), this, new ViewModeController(getApplication(), documentBody), documentBody);
    }
    
    public Zooms getZooms() {
        writeLog("Pane::getZooms");
        // The check is not synchronized, so two threads calling at once could each create a Zooms.
        if (zooms == null) {
            zooms = new Zooms((Application) getApplication(), this);
        }
        return zooms;
    }
    
    public void activate() {
        // Null type and argument arrays select the parameterless activateImpl. The other
        // no-argument actions use the same form.
        invoke(this, "activateImpl", null, null);
    }
    
    public void activateImpl() { 
        writeLog("Pane::activate");
    }
    
    public void autoScroll(int wdAutoScrollRate) {
        invoke(this, "autoScrollImpl", new Class[]{int.class}, new Object[]{wdAutoScrollRate});
    }
    
    public void autoScrollImpl(int wdAutoScrollRate) { 
        writeLog("Pane::autoScroll(" + wdAutoScrollRate + ")");
    }
    
    public void close() {
        invoke(this, "closeImpl", null, null);
    }
    
    public void closeImpl() { 
        writeLog("Pane::close");
    }
    
    public void largeScroll(int rows, int columns, int paragraphs, int items) {
        // The four ints are boxed in the same order as the Class array, and both must match
        // largeScrollImpl's parameters.
        invoke(this, "largeScrollImpl", new Class[]{int.class, int.class, int.class, int.class}, new Object[]{rows, columns, paragraphs, items});
    }
    
    public void largeScrollImpl(int rows, int columns, int paragraphs, int items) { 
        writeLog("Pane::largeScroll(" + rows + "," + columns + "," + paragraphs + "," + items + ")");
    }
    
    public void newFrameset() {
        invoke(this, "newFramesetImpl", null, null);
    }
    
    public void newFramesetImpl() { 
        writeLog("Pane::newFrameset");
    }
    
    public void pageScroll(int i, int j) {
        invoke(this, "pageScrollImpl", new Class[] { int.class, int.class }, new Object[]{ i, j });
    }
    
    public void pageScrollImpl(int i, int j) { 
        writeLog("Pane::pageScroll(" + i + "," + j + ")");
    }
    
    public void smallScroll(int i, int j, int k, int l) {
        invoke(this, "smallScrollImpl", new Class[] { int.class, int.class, int.class, int.class }, new Object[]{ i, j, k, l });
    }
    
    public void smallScrollImpl(int i, int j, int k, int l) { 
        writeLog("Pane::smallScroll(" + i + "," + j + "," + k + "," + l + ")");
    }
    
    public void tocInFrameset() {
        invoke(this, "tocInFramesetImpl", null, null);
    }
    
    public void tocInFramesetImpl() { 
        writeLog("Pane::tocInFrameset");
    }
}
