/*
 * Wraps a slide model held in mSlide as a macro-facing slide, exposing its properties and actions.
 * Most public methods hand the name of a matching ...Impl method, with its parameter types and
 * arguments, to the inherited invoke helper, while a few call their Impl directly. Impl methods
 * usually log the call, then delegate to the wrapped model, build and cache a child wrapper such
 * as shapes, comments, design or color scheme on first use, or return a fixed default. Several
 * actions cast the parent to Presentation, so those only work when the slide was created under a
 * presentation.
 */
package vba.powerpoint;

import emo.interfaces.ss.ma.Workbook2;

import app.script.slide.ChangeListener2;
import app.script.slide.LineChain;

import java.io.File;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Scripts;
import vba.office.ThemeColorScheme;

/**
 * Most Impl methods begin with writeLog of their own name and arguments, so a macro run leaves a
 * trace of each call.
 */
public class Slide extends OfficeBaseImpl {

	private final static short clsid = 0x1046;

	/**
	 * The wrapped slide model that reads and writes go to; it is set once in the constructor and
	 * also handed to the Shapes wrapper.
	 */
	private ChangeListener2 mSlide;

	/**
	 * The shapes, design, colorScheme and comments fields are filled on the first call of their
	 * getter and then returned unchanged on later calls.
	 */
	private Shapes shapes;

	private Hyperlinks hyperlinks;

	private Design design;

	private ColorScheme colorScheme;

	private Comments comments;
	/**
	 * Added to the model's slide number to form the ID that getSlideID reports.
	 */
	private int idOffset = 256;
	public Slide(Object app, Object parent, ChangeListener2 slide) {
		super(app, parent);
		mSlide = slide;
	}

	/**
	 * Accessors like this pass the name of their Impl twin to invoke instead of calling it; with
	 * no arguments, both the type array and the value array are null.
	 */
	public ShapeRange getBackground() {
		return (ShapeRange) invoke(this, "getBackgroundImpl", null, null);
	}

	/**
	 * Logs the call and returns null; the setters below whose Impl only logs likewise leave the
	 * model untouched.
	 */
	public ShapeRange getBackgroundImpl() {
		writeLog("Slide::getBackground");
		return null;
	}
	
	public int getBackgroundStyle() {
		return ((Integer) invoke(this, "getBackgroundStyleImpl", null, null));
	}

	public int getBackgroundStyleImpl() {
		writeLog("Slide::getBackgroundStyle");
		return 0;
	}

	public void setBackgroundStyle(int style) {
		// Integer.TYPE picks the int signature of setBackgroundStyleImpl, and the int is autoboxed
		// into the argument array.
		invoke(this, "setBackgroundStyleImpl",
				new Class<?>[]{Integer.TYPE}, new Object[]{style});
	}

	public void setBackgroundStyleImpl(int style) {
		writeLog("Slide::setBackgroundStyle(" + style + ")");
	}

	public ColorScheme getColorScheme() {
		return (ColorScheme) invoke(this, "getColorSchemeImpl", null, null);
	}

	public ColorScheme getColorSchemeImpl() {
		writeLog("Slide::getColorScheme");
		// Built on the first call and cached; later calls return the cached scheme, including one
		// stored by setColorSchemeImpl.
		if (colorScheme == null)
			colorScheme = new ColorScheme(getApplication(), this, mSlide.g());
		return colorScheme;
	}

	public void setColorScheme(ColorScheme colorScheme) {
		invoke(this, "setColorSchemeImpl",
				new Class<?>[]{ColorScheme.class}, new Object[]{colorScheme});
	}

	public void setColorSchemeImpl(ColorScheme colorScheme) {
		writeLog("Slide::setColorScheme(" + colorScheme + ")");
		// A null scheme is ignored, so a macro cannot clear the cache back to null.
		if (colorScheme == null)
			return;

		this.colorScheme = colorScheme;
	}

	public Comments getComments() {
		// Calls its Impl directly instead of going through invoke, as getCustomLayout, getDesign,
		// getNotesPage, getShapes, getSlideShowTransition and getTimeLine also do.
		return getCommentsImpl();
	}

	public Comments getCommentsImpl() {
		writeLog("Slide::getComments");
		// Building the comments wrapper calls getShapes, so the shapes cache is filled as a side
		// effect.
		if (comments == null)
			comments = new Comments(getApplication(), this, getShapes()
					, mSlide.M());
		return comments;
	}

	public CustomerData getCustomerData() {
		return (CustomerData) invoke(this, "getCustomerDataImpl", null, null);
	}

	public CustomerData getCustomerDataImpl() {
		writeLog("Slide::getCustomerData");
		return null;
	}

	public CustomLayout getCustomLayout() {
		return getCustomLayoutImpl();
	}

	public CustomLayout getCustomLayoutImpl() {
		writeLog("Slide::getCustomLayout");
		return null;
	}

	public void setCustomLayout(CustomLayout customLayout) {
		invoke(this, "setCustomLayoutImpl",
				new Class<?>[]{CustomLayout.class}, new Object[]{customLayout});
	}

	public void setCustomLayoutImpl(CustomLayout customLayout) {
		writeLog("Slide::setCustomLayout(" + customLayout + ")");
	}

	public Design getDesign() {
		return getDesignImpl();
	}

	public Design getDesignImpl() {
		writeLog("Slide::getDesign");
		// Cached on first use, in the same way as the color scheme.
		if (design == null)
			design = new Design(getApplication(), this, mSlide.i());
		return design;
	}

	public void setDesign(Design design) {
		invoke(this, "setDesignImpl",
				new Class<?>[]{Design.class}, new Object[]{design});
	}

	public void setDesignImpl(Design design) {
		writeLog("Slide::setDesign(" + design + ")");
		// Null is ignored; otherwise the model behind the given design is passed to the slide
		// model, while the cached design field stays as it was.
		if (design == null)
			return;
		mSlide.E(design.getMDesign());
	}

	public int getDisplayMasterShapes() {
		return ((Integer) invoke(this, "getDisplayMasterShapesImpl",
				null, null));
	}

	public int getDisplayMasterShapesImpl() {
		writeLog("Slide::getDisplayMasterShapes");
		return 0;
	}

	public void setDisplayMasterShapes(int show) {
		invoke(this, "setDisplayMasterShapesImpl",
				new Class<?>[]{Integer.TYPE}, new Object[]{show});
	}

	public void setDisplayMasterShapesImpl(int show) {
		writeLog("Slide::setDisplayMasterShapes(" + show + ")");
	}

	public int getFollowMasterBackground() {
		return ((Integer) invoke(this, "getFollowMasterBackgroundImpl",
				null, null));
	}

	public int getFollowMasterBackgroundImpl() {
		writeLog("Slide::getFollowMasterBackground");
		return 0;
	}

	public void setFollowMasterBackground(int follow) {
		invoke(this, "setFollowMasterBackgroundImpl", new Class<?>[]{Integer.TYPE}, new Object[]{follow});
	}

	public void setFollowMasterBackgroundImpl(int follow) {
		writeLog("Slide::setFollowMasterBackground(" + follow + ")");
	}

	public int getHasNotesPage() {
		return ((Integer) invoke(this, "getHasNotesPageImpl", null, null));
	}

	public int getHasNotesPageImpl() {
		writeLog("Slide::getHasNotesPage");
		return 0;
	}

	public HeadersFooters getHeadersFooters() {
		return (HeadersFooters) invoke(this, "getHeadersFootersImpl", null, null);
	}

	public HeadersFooters getHeadersFootersImpl() {
		writeLog("Slide::getHeadersFooters");
		return null;
	}

	public Hyperlinks getHyperlinks() {
		return (Hyperlinks) invoke(this, "getHyperlinksImpl", null, null);
	}

	public Hyperlinks getHyperlinksImpl() {
		writeLog("Slide::getHyperlinks");
		return hyperlinks;
	}

	public int getLayout() {
		return ((Integer) invoke(this, "getLayoutImpl", null, null));
	}

	public int getLayoutImpl() {
		writeLog("Slide::getLayout");
		return 0;
	}

	public void setLayout(int layout) {
		invoke(this, "setLayoutImpl", new Class<?>[]{Integer.TYPE}, new Object[]{layout});
	}

	public void setLayoutImpl(int layout) {
		writeLog("Slide::setLayout(" + layout + ")");

		// maps the macro layout value to the internal layout index
		int index = 0;

		// Several macro values share one index: 5, 6 and 26 all give 109, and 3, 9, 10, 17 and 18
		// all give 104; any value not listed, such as 7, keeps the starting 0, the same index as
		// -2.
		switch (layout) {
			case -2: index = 0; break;
			case 1: index = 101; break;
			case 2: index = 102; break;
			case 3: index = 104; break;
			case 4: index = 108; break;
			case 5: index = 109; break;
			case 6: index = 109; break;
			case 8: index = 102; break;
			case 9: index = 104; break;
			case 10: index = 104; break;
			case 11: index = 106; break;
			case 12: index = 107; break;
			case 17: index = 104; break;
			case 18: index = 104; break;
			case 25: index = 110; break;
			case 26: index = 109; break;
			case 27: index = 117; break;
			case 28: index = 117; break;
			default: break;
		}

		// Only the mapped index reaches the model, never the macro value itself.
		mSlide.applyLayout(index);
	}

	public Master getMaster() {
		return (Master) invoke(this, "getMasterImpl", null, null);
	}

	public Master getMasterImpl() {
		writeLog("Slide::getMaster");
		return null;
	}

	public String getName() {
		return (String) invoke(this, "getNameImpl", null, null);
	}

	public String getNameImpl() {
		writeLog("Slide::getName");
		return mSlide.Y();
	}

	public void setName(String name) {
		invoke(this, "setNameImpl", new Class<?>[]{String.class}, new Object[]{name});
	}

	public void setNameImpl(String old) {
		writeLog("Slide::setName(" + old + ")");
		// A null, empty or whitespace-only name is dropped with no change, while a name with
		// spaces around its text is passed on untrimmed.
		if (old == null || old.trim().length() < 1)
			return;

		mSlide.Z(old);
	}

	public SlideRange getNotesPage() {
		return getNotesPageImpl();
	}

	public SlideRange getNotesPageImpl() {
		writeLog("Slide::getNotesPage");
		return null;
	}
	
	public int getPrintSteps() {
		return ((Integer) invoke(this, "getPrintStepsImpl", null, null));
	}

	public int getPrintStepsImpl() {
		writeLog("Slide::getPrintSteps");
		return 0;
	}
	
	public Scripts getScripts() {
		return (Scripts) invoke(this, "getScriptsImpl", null, null);
	}

	public Scripts getScriptsImpl() {
		writeLog("Slide::getScripts");
		return null;
	}
	
	public int getsectionIndex() {
		return ((Integer) invoke(this, "getsectionIndexImpl", null, null));
	}
	
	public int getsectionIndexImpl() {
		writeLog("Slide::getsectionIndex");
		return 0;
	}
	
	public int getSectionNumber() {
		return (Integer) invoke(this, "getSectionNumberImpl", null, null);
	}

	public int getSectionNumberImpl() {
		writeLog("Slide::getSectionNumber");
		return 0;
	}

	public Shapes getShapes() {
		return getShapesImpl();
	}

	public Shapes getShapesImpl() {
		writeLog("Slide::getShapes");
		if (shapes == null)
			shapes = new Shapes(getApplication(), this, mSlide);
		return shapes;
	}

	public int getSlideID() {
		return ((Integer) invoke(this, "getSlideIDImpl", null, null)).intValue();
	}

	public int getSlideIDImpl() {
		writeLog("Slide::getSlideID");
		// For example, a model number of 3 yields the ID 259.
		return mSlide.getNumber()+idOffset;
	}

	public int getSlideIndex() {
		return ((Integer) invoke(this, "getSlideIndexImpl", null, null)).intValue();
	}

	public int getSlideIndexImpl() {
		writeLog("Slide::getSlideIndex");
		// Model positions count from 0 and macro indexes from 1, so position 0 reports index 1.
		return mSlide.getPosition() + 1;
	}

	public int getSlideNumber() {
		return ((Integer) invoke(this, "getSlideNumberImpl", null, null)).intValue();
	}

	public int getSlideNumberImpl() {
		writeLog("Slide::getSlideNumber");
		// Returned as the model gives it, with no offset, unlike getSlideIndex.
		return mSlide.getAbsolutePosition();
	}

	public SlideShowTransition getSlideShowTransition() {
		return getSlideShowTransitionImpl();
	}

	public SlideShowTransition getSlideShowTransitionImpl() {
		writeLog("Slide::getSlideShowTransition");
		// Not cached: each call builds a fresh transition wrapper.
		return new SlideShowTransition(getApplication(), this
				, mSlide.p());
	}

	public Tags getTags() {
		return (Tags) invoke(this, "getTagsImpl", null, null);
	}

	public Tags getTagsImpl() {
		writeLog("Slide::getTags");
		return null;
	}

	public ThemeColorScheme getThemeColorScheme() {
		return (ThemeColorScheme) invoke(this, "getThemeColorSchemeImpl", null, null);
	}

	public ThemeColorScheme getThemeColorSchemeImpl() {
		writeLog("Slide::getThemeColorScheme");
		return null;
	}

	public TimeLine getTimeLine() {
		return getTimeLineImpl();
	}

	public TimeLine getTimeLineImpl() {
		writeLog("Slide::getTimeLine");
		return null;
	}

	public void applyTemplate(String fileName) {
		invoke(this, "applyTemplateImpl",
				new Class<?>[]{String.class}, new Object[]{fileName});
	}

	public void applyTemplateImpl(String fileName) {
		writeLog("Slide::applyTemplate(" + fileName + ")");
		mSlide.D(fileName);
	}

	public void applyTemplate(String fileName, String name) {
		invoke(this, "applyTemplateImpl",
				new Class<?>[]{String.class, String.class}
				, new Object[]{fileName, name});
	}

	public void applyTemplateImpl(String fileName, String name) {
		writeLog("Slide::applyTemplate(" + fileName + "," + name + ")");
		// The name argument only appears in the log; both overloads apply the same file to the
		// model.
		mSlide.D(fileName);
	}

	public void applyTheme(String fileName) {
		invoke(this, "applyThemeImpl",
				new Class<?>[]{String.class}, new Object[]{fileName});
	}

	public void applyThemeImpl(String fileName) {
		writeLog("Slide::applyTheme(" + fileName + ")");
	}

	public void applyThemeColorScheme(String fileName) {
		invoke(this, "applyThemeColorSchemeImpl",
				new Class<?>[]{String.class}, new Object[]{fileName});
	}

	public void applyThemeColorSchemeImpl(String fileName) {
		writeLog("Slide::applyThemeColorScheme(" + fileName + ")");
	}

	public void copy() {
		invoke(this, "copyImpl", null, null);
	}

	public void copyImpl() {
		writeLog("Slide::copy");
		mSlide.copy();
	}

	public void cut() {
		invoke(this, "cutImpl", null, null);
	}

	public void cutImpl() {
		writeLog("Slide::cut");
		mSlide.cut();
	}

	public void delete() {
		invoke(this, "deleteImpl", null, null);
	}

	public void deleteImpl() {
		writeLog("Slide::delete");
		mSlide.delete();
	}

	public SlideRange duplicate() {
		return (SlideRange) invoke(this, "duplicateImpl", null, null);
	}

	public SlideRange duplicateImpl() {
		writeLog("Slide::duplicate");
		// A null result from the model is passed back to the macro as null.
		LineChain slide = mSlide.A();
		if (slide != null) {
			// The cast requires the parent to be a Presentation.
			return new SlideRange(getApplication()
					, (Presentation) getParent(), slide);
		}
		return null;
	}

	public void export(String filename
			, String filter
			, int scaleWidth
			, int scaleHeight) {
		// Calls exportImpl directly, bypassing invoke.
		exportImpl(filename, filter, scaleWidth, scaleHeight);
	}

	public void exportImpl(String filename
			, String filter
			, int scaleWidth
			, int scaleHeight) {
		writeLog("Slide::export(" + filename + ","
				+ filter + "," + scaleWidth + "," + scaleHeight + ")");

		if (filename == null)
			return;

		// Sizes are clamped: zero or negative width becomes 720 and height 540, and anything above
		// 3072 is capped, so a request of 5000 by 0 exports at 3072 by 540.
		if (scaleWidth <= 0)
			scaleWidth = 720;
		if (scaleWidth > 3072)
			scaleWidth = 3072;

		if (scaleHeight <= 0)
			scaleHeight = 540;
		if (scaleHeight > 3072)
			scaleHeight = 3072;

		// Missing parent directories are created first; a bare file name has no parent and skips
		// this step.
		File parentDir = new File(filename).getParentFile();
		if (parentDir != null)
			parentDir.mkdirs();

		mSlide.exportImage(filename, filter, scaleWidth, scaleHeight);
	}

	public void moveTo(int toPos) {
		invoke(this, "moveToImpl", new Class<?>[]{Integer.TYPE}, new Object[]{toPos});
	}

	public void moveToImpl(int toPos) {
		writeLog("Slide::moveTo(" + toPos + ")");

		Presentation presentation = (Presentation) getParent();
		int count = presentation.getSlides().getCount();
		// Positions are one-based and bounded by the presentation's current slide count: with 5
		// slides, 0 and 6 throw while 1 and 5 pass.
		if (toPos < 1 || toPos > count)
			throw new MacroRunException("参数越界: " + toPos);

		// Converted to the zero-based position the model expects, so a macro value of 3 becomes 2.
		toPos = toPos - 1;
		mSlide.moveTo(toPos);
	}

	public void moveToSectionStart(int sectionIndex) {
		invoke(this, "moveToSectionStartImpl", new Class<?>[]{Integer.TYPE}, new Object[]{sectionIndex});
	}

	public void moveToSectionStartImpl(int sectionIndex) {
		writeLog("Slide::moveToSectionStart(" + sectionIndex + ")");
	}

	public void publishSlides(String path
			, boolean blankSlidePerImg, boolean followMaster) {
		invoke(this, "publishSlidesImpl",
				new Class[]{String.class, boolean.class, boolean.class}
				, new Object[]{path, blankSlidePerImg, followMaster});
	}

	public void publishSlidesImpl(String path
			, boolean blankSlidePerImg, boolean followMaster) {
		writeLog("Slide::publishSlides(" + path + ","
				+ blankSlidePerImg + "," + followMaster + ")");
		// A blank path, or one that is not an existing directory, ends the call without any error.
		if (path == null || path.trim().length() == 0)
			return;

		File d = new File(path);
		if (!d.isDirectory())
			return;

		// The parent must be a Presentation, whose workbook is passed to the save.
		Presentation presentation = (Presentation) getParent();
		Workbook2 book = presentation.getMWorkbook();

		// The save runs only when book.y() is false; book.B() is called first, and an exception
		// from either call is logged instead of reaching the macro.
		if (!book.y()) {
			try {
				book.B();
				mSlide.saveAsPresentation(book, path, blankSlidePerImg, followMaster);
			} catch (Exception e) {
				writeLog(e);
			}
		}
	}

	public void select() {
		invoke(this, "selectImpl", null, null);
	}

	public void selectImpl() {
		writeLog("Slide::select");
		mSlide.select();
	}
	
	public void setNativeHandle(int handle) {
		invoke(this, "setNativeHandleImpl", new Class[]{Integer.TYPE}
		, new Object[]{Integer.valueOf(handle)});
	}
	
	public void setNativeHandleImpl(int handle)
	{
		writeLog("Slide::setNativeHandle" + handle);
		mSlide.a1(handle);
	}
	
	public int getNativeHandle()
	{
		return ((Integer) invoke(this, "getNativeHandleImpl", null, null))
				.intValue();
	}
	
	public int getNativeHandleImpl()
	{
		// The handle is read before logging, so the log line carries the value being returned.
		int index = mSlide.a2();
		writeLog("Slide::getNativeHandle" + index);
		return index;
	}
	
	public String createPreviewPicForOle()
	{
		return (String) invoke(this, "createPreviewPicForOleImpl", null,
				null);
	}
	
	public String createPreviewPicForOleImpl()
	{
		// Returns the model's thumbnail path unchanged and, unlike most Impl methods, writes no
		// log entry.
		String fullPath = mSlide.exportThumbnail();
		return fullPath;
	}
	
	@Override
	public String toString() {
		// Even toString goes through invoke.
		return (String) invoke(this, "toStringImpl", null, null);
	}
	
	public String toStringImpl() {
		StringBuilder builder = new StringBuilder();
		builder.append(getClass().getName()).append("[");
		builder.append("name=");
		// getName also goes through invoke, so the text shows the model's current name.
		builder.append(getName());
		builder.append("]");
		return builder.toString();
	}
}
