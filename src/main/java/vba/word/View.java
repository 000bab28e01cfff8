/*
 * Exposes a document window's view settings to macro code as a View object, reading and writing
 * them through three collaborators fixed at construction: the view mode controller, the
 * application context and the document body with its editor. Some settings are not passed on at
 * all and only round-trip through private fields of this object. Several public setters do no work
 * themselves; they hand a method name, its parameter types and the boxed argument to the inherited
 * invoke helper, and the matching public ...Impl method does the real work. View type numbers
 * cross between the macro side and the internal side through two switch-based mapping helpers.
 * Most methods first record their name and arguments through writeLog.
 */
package vba.word;

import emo.doors.Document2;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.editor.input.SelectionUtil;
import app.control.ViewModeController;
import tools.word.model.DocumentBody;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

/**
 * <p>
 * 视图
 * </p>
 * 
 */
public class View extends OfficeBaseImpl {

    private static final short clsid = 0xf5;

    /**
     * Receives the calls for page boundaries, reading layout, revision viewing, seek view,
     * editable-range shading, table gridlines and the view type; it is supplied by the caller and
     * never replaced.
     */
    private ViewModeController mView;

    /**
     * Document body this view works on; editor-level commands such as header/footer navigation,
     * outline headings and markup mode go through its editor.
     */
    private DocumentBody viewDoc;

    /**
     * Application context taken from the Application at construction; it is the target for field
     * shading, full screen, hidden text, paragraph marks, spaces and tabs.
     */
    private AppContext2 mainControl;

    /**
     * This and the other plain flag and number fields below hold values that live only in this
     * object: the setter stores them and the getter returns them, and no other shown method reads
     * them.
     */
    private boolean isDisplayBackgrounds; // 显示背景

    private boolean isDisplayPageBoundaries; // 显示页边界

    private boolean isDisplaySmartTags; // 显示智能标记

    private boolean isDraft; // 草稿

    private boolean isMagnifier; // 放大镜

    private boolean isMailMergeDataView; // 邮件合并数据视图

    private boolean isReadingLayoutActualView; // 阅读版式视图

    private boolean isReadingLayoutAllowMultiplePages; // 阅读版式是否允许多页

    private boolean isRevisionsBalloonShowConnectingLines; // 修订连线框

    /**
     * Stored as given; no range check is made, so any int set is returned unchanged by
     * getRevisionsBalloonSide.
     */
    private int revisionsBalloonSide; // 连接框位置

    /**
     * Kept as float although the macro API uses double, so values set are narrowed on the way in.
     */
    private float revisionsBalloonWidth; // 连接框宽度

    private int revisionsBalloonWidthType; // 连接框宽度类型

    private int revisionsMode; // 修订模式

    private int shadeEditableRanges; // 显示可编辑区域

    private boolean isShowAnimation; // 显示动画

    private boolean isShowDrawings; // 显示绘图

    private boolean isShowFieldCodes; // 显示域代码

    private boolean isShowFormatChanges; // 显示格式化修改

    private boolean isShowHighlight; // 显示高亮

    private boolean isShowHyphens; // 显示连字符

    private boolean isShowInkAnnotations; // 显示墨迹标记

    private boolean isShowInsertionsAndDeletions; // 显示插入删除的内容

    private boolean isShowMainTextLayer; // 显示主控层

    private boolean isShowObjectAnchors; // 显示对象的锚

    private boolean isShowOptionalBreaks;

    private boolean isShowPicturePlaceHolders; // 显示图片占位符

    private boolean isShowTextBoundaries; // 显示文本边框

    private boolean isShowXMLMarkup;

    /**
     * Stored and returned as given by setSplitSpecial and getSplitSpecial; no validation is
     * applied.
     */
    private int splitSpecial;

    private boolean isTableGridlines; // 表格边框线

    private boolean isWrapToWindow; // 根据窗口自动换行

    /**
     * 构造函数
     * 
     * @param app
     *            Application
     * @param p
     *            Object
     * @param view
     *            ViewModeController
     * @param vDoc
     *            DocumentBody
     */
    public View(Object app, Object p, ViewModeController view, DocumentBody vDoc) {
        // The parent object goes to the base class; app is passed there too and also cast below,
        // so it must be an Application or the constructor throws ClassCastException.
        super(app, p);
        mView = view;
        viewDoc = vDoc;
        // Fetched once here and kept; a few methods below fetch it again from the application
        // instead of using this field.
        mainControl = ((Application) app).getMainControl();
    }

    public void setDisplayBackgrounds(boolean isWrapMode) {
        writeLog("View::setDisplayBackgrounds(" + isWrapMode + ")");
        // Forwards the flag, then makes a second, argument-free call on the same object returned
        // by dm().
        viewDoc.dm().bj(isWrapMode);
        viewDoc.dm().cd();
    }

    public boolean isDisplayBackgrounds() {
        writeLog("View::isDisplayBackgrounds");
        return isDisplayBackgrounds;
    }

    public void setDisplayPageBoundaries(boolean isWrapMode) {
        writeLog("View::setDisplayPageBoundaries(" + isWrapMode + ")");
        this.isDisplayPageBoundaries = isWrapMode;
        // Forwards the value to the view controller as well as keeping it, so the getter returns
        // the last value set through this object.
        mView.p(isWrapMode);
    }

    public boolean isDisplayPageBoundaries() {
        writeLog("View::isDisplayPageBoundaries");
        return isDisplayPageBoundaries;
    }

    public void setDisplaySmartTags(boolean isWrapMode) {
        writeLog("View::setDisplaySmartTags(" + isWrapMode + ")");
        this.isDisplaySmartTags = isWrapMode;
    }

    public boolean isDisplaySmartTags() {
        writeLog("View::isDisplaySmartTags");
        return isDisplaySmartTags;
    }

    public void setDraft(boolean isWrapMode) {
        writeLog("View::setDraft(" + isWrapMode + ")");
        this.isDraft = isWrapMode;
    }

    public boolean isDraft() {
        writeLog("View::isDraft");
        return isDraft;
    }

    public void setFieldShading(int brightness) {
        writeLog("View::setFieldShading(" + brightness + ")");
        // Accepts only 0, 1 or 2; for example setFieldShading(3) or setFieldShading(-1) throws a
        // MacroRunException before anything is forwarded.
        if (brightness < 0 || brightness > 2) {
            throw new MacroRunException("参数越界: ");
        }
        mainControl.K().x(brightness);
    }

    public int getFieldShading() {
        writeLog("View::getFieldShading");
        // Reads the current value back from the application context, so it reflects changes made
        // outside this object too.
        return mainControl.K().w();
    }

    public boolean isShowFirstLineOnly() {
        writeLog("View::isShowFirstLineOnly");
        // Read from the application context, while the setter below goes through the editor
        // instead.
        return mainControl.K().ho();
    }

    public void setShowFirstLineOnly(boolean isFirst) {
        writeLog("View::setShowFirstLineOnly(" + isFirst + ")");
        TextEditor ted = viewDoc.getEditor();
        // Passes the editor itself along with the flag to the editor-level call.
        ted.M().e7(ted, isFirst);
    }

    public void setFullScreen(boolean isFull) {
        // Public entry point for macros; the method name string and the Class array must keep
        // matching setFullScreenImpl's name and boolean parameter, or invoke will not reach it.
        invoke(this, "setFullScreenImpl",
                new Class[] { boolean.class },
                new Object[] { Boolean.valueOf(isFull) });
    }

    public void setFullScreenImpl(boolean isFull) {
        writeLog("View::setFullScreen(" + isFull + ")");
        if (isFull) {
            // Both branches pass the value through unchanged: true when isFull is true, false
            // otherwise.
            mainControl.a3(isFull);
        } else {
            mainControl.a3(false);
        }
    }

    /**
     * 如果文档窗口处于全屏状态，返回true
     * 
     * @return true表示全屏
     */
    public boolean isFullScreen() {
        writeLog("View::isFullScreen");
        return mainControl.isFullScreen();
    }

    public void setMagnifier(boolean isWrap) {
        writeLog("View::setMagnifier(" + isWrap + ")");
        this.isMagnifier = isWrap;
    }

    public boolean isMagnifier() {
        writeLog("View::isMagnifier");
        return isMagnifier;
    }

    public void setMailMergeDataView(boolean isDisplay) {
        writeLog("View::setMailMergeDataView(" + isDisplay + ")");
        this.isMailMergeDataView = isDisplay;
    }

    public boolean isMailMergeDataView() {
        writeLog("View::isMailMergeDataView");
        return isMailMergeDataView;
    }

    /**
     * setMarkupMode
     * 
     * @param mode
     *            int 修订的标记方式
     */
    public void setMarkupMode(int mode) {
        writeLog("View::setMarkupMode(" + mode + ")");
        TextEditor ted = viewDoc.getEditor();
        // The mode number is forwarded without any range check.
        ted.M().dn(ted, mode);
    }

    /**
     * getMarkupMode
     * 
     * @return int
     */
    public int getMarkupMode() {
        writeLog("View::getMarkupMode");
        return 0;
    }

    public void setReadingLayout(boolean isReading) {
        writeLog("View::setReadingLayout(" + isReading + ")");
        mView.i(isReading);
    }

    public boolean isReadingLayout() {
        writeLog("View::isReadingLayout");
        // Read back from the view controller, so it reports the layout state even when it was
        // changed elsewhere.
        return mView.h();
    }

    public void setReadingLayoutActualView(boolean isActual) {
        writeLog("View::setReadingLayoutActualView(" + isActual + ")");
        this.isReadingLayoutActualView = isActual;
    }

    public boolean isReadingLayoutActualView() {
        writeLog("View::isReadingLayoutActualView");
        return isReadingLayoutActualView;
    }

    /**
     * 是否允许阅读视图下显示多页
     * 
     * @param isAllow
     *            boolean true为显示多页，false为不显示多页
     */
    public void setReadingLayoutAllowMultiplePages(boolean isAllow) {
        writeLog("View::setReadingLayoutAllowMultiplePages(" + isAllow + ")");
        this.isReadingLayoutAllowMultiplePages = isAllow;
    }

    /**
     * 判断在阅读视图下是否显示多页
     * 
     * @return true为显示多页，false为不显示多页
     */
    public boolean isReadingLayoutAllowMultiplePages() {
        writeLog("View::isReadingLayoutAllowMultiplePages");
        return isReadingLayoutAllowMultiplePages;
    }

    public Reviewers getReviewers() {
        writeLog("View::getReviewers");
        // Builds a new Reviewers object on each call, parented to this view and given the list
        // obtained from the view controller.
        return new Reviewers((Application) this.getApplication(), this,
                mView.g());
    }

    public void setRevisionsBalloonShowConnectingLines(
            boolean isRevisionsBalloon) {
        writeLog("View::setRevisionsBalloonShowConnectingLines("
                + isRevisionsBalloon + ")");
        // Balloon connecting lines are applied to the document body's object; the getter below
        // reads from the same object, so set and get stay in step.
        viewDoc.dm().b6().F(isRevisionsBalloon);
    }

    public boolean isRevisionsBalloonShowConnectingLines() {

        writeLog("View::isRevisionsBalloonShowConnectingLines");
        return viewDoc.dm().b6().G();
    }

    public void setRevisionsBalloonSide(int revision) {
        writeLog("View::setRevisionsBalloonSide(" + revision + ")");
        this.revisionsBalloonSide = revision;
    }

    public int getRevisionsBalloonSide() {
        writeLog("View::getRevisionsBalloonSide");
        return revisionsBalloonSide;
    }

    public void setRevisionsBalloonWidth(double revisionsWidth) {
        writeLog("View::setRevisionsBalloonWidth(" + revisionsWidth + ")");
        // Narrowed to float; for example 0.1 comes back from the getter as 0.10000000149011612,
        // since the float value is widened to double.
        this.revisionsBalloonWidth = (float) revisionsWidth;
    }

    public double getRevisionsBalloonWidth() {
        writeLog("View::getRevisionsBalloonWidth");
        return this.revisionsBalloonWidth;
    }

    public void setRevisionsBalloonWidthType(int revisionsWidthType) {
        writeLog("View::setRevisionsBalloonWidthType(" + revisionsWidthType
                + ")");
        this.revisionsBalloonWidthType = revisionsWidthType;
    }

    public int getRevisionsBalloonWidthType() {
        writeLog("View::getRevisionsBalloonWidthType");
        return revisionsBalloonWidthType;
    }

    public void setRevisionsMode(int revisionsMode) {
        writeLog("View::setRevisionsMode(" + revisionsMode + ")");
        this.revisionsMode = revisionsMode;
    }

    public int getRevisionsMode() {
        writeLog("View::getRevisionsMode");
        return revisionsMode;
    }

    /**
     * 设置修订的查看模式
     * 
     * @param revisionsView
     *            修订的查看模式
     */
    public void setRevisionsView(int revisionsView) {
        writeLog("View::setRevisionsView(" + revisionsView + ")");
        // The number is passed straight through; getRevisionsView does not return it as given but
        // folds it as shown below.
        mView.b(revisionsView);
    }

    public int getRevisionsView() {
        writeLog("View::getRevisionsView");
        int reviewMode = 0;
        // 内部的四种修订显示方式归并为两种
        switch (mView.a()) {
        case 0:
        case 1:
            reviewMode = 0;
            break;
        case 2:
        case 3:
            reviewMode = 1;
            break;
        default:
            reviewMode = 0;
        }
        return reviewMode;
    }

    public void setSeekView(int seekViews) {
        // Routed through invoke like setFullScreen; the string and the int.class entry must match
        // setSeekViewImpl.
        invoke(this, "setSeekViewImpl",
                new Class[] { int.class },
                new Object[] { Integer.valueOf(seekViews) });
    }

    public void setSeekViewImpl(int seekViews) {
        writeLog("View::setSeekView(" + seekViews + ")");
        mView.j(seekViews);
    }

    public int getSeekView() {
        writeLog("View::getSeekView");
        // Returns the controller's value directly, with no mapping in either direction.
        return mView.k();
    }

    public void setShadeEditableRanges(int isShade) {
        // Routed through invoke; the string and int.class entry must match
        // setShadeEditableRangesImpl.
        invoke(this, "setShadeEditableRangesImpl",
                new Class[] { int.class },
                new Object[] { Integer.valueOf(isShade) });
    }

    public void setShadeEditableRangesImpl(int isShade) {
        writeLog("View::setShadeEditableRanges(" + isShade + ")");
        // Any nonzero int counts as on; for example 5 and -1 both turn shading on, and 0 turns it
        // off.
        mView.n(isShade != 0);
    }

    public int getShadeEditableRanges() {
        writeLog("View::getShadeEditableRanges");
        // Reports on as -1 and off as 0, the integer form of VBA True and False, so
        // setShadeEditableRanges(5) is later read back as -1.
        return mView.o() ? -1 : 0;
    }

    public void setShowAll(boolean isShow) {
        invoke(this, "setShowAllImpl",
                new Class[] { boolean.class },
                new Object[] { Boolean.valueOf(isShow) });
    }

    public void setShowAllImpl(boolean isShow) {
        writeLog("View::setShowAll(" + isShow + ")");
        // Fetches the application context afresh rather than using the field; the local name hides
        // the field inside this method.
        AppContext2 mainControl = ((Application) getApplication())
                .getMainControl();
        // Passes the context itself along with the flag.
        mainControl.K().g9(mainControl, isShow);
        // After the setting changes, the editor receives the same call with 15 that
        // setShowBookmarksImpl also makes after its change.
        viewDoc.getEditor().M().b(viewDoc.getEditor(), 15);
    }

    public boolean isShowAll() {
        writeLog("View::isShowAll");
        AppContext2 mainControl = ((Application) getApplication())
                .getMainControl();
        // Reads the show-all state from the same freshly fetched context the setter uses.
        return mainControl.K().g8(mainControl);
    }

    public void setShowAnimation(boolean isShow) {
        writeLog("View::setShowAnimation(" + isShow + ")");
        this.isShowAnimation = isShow;
    }

    public boolean isShowAnimation() {
        writeLog("View::isShowAnimation");
        return isShowAnimation;
    }

    public void setShowBookmarks(boolean showB) {
        // Routed through invoke; the string and boolean.class entry must match
        // setShowBookmarksImpl.
        invoke(this, "setShowBookmarksImpl",
                new Class[] { boolean.class },
                new Object[] { Boolean.valueOf(showB) });
    }

    public void setShowBookmarksImpl(boolean showB) {
        writeLog("View::setShowBookmarks(" + showB + ")");
        // 显示书签
        AppContext2 mainControl = ((Application) getApplication())
                .getMainControl();
        // Updates the bookmark setting on the context, then the editor receives the same follow-up
        // call with 15 as in setShowAllImpl.
        mainControl.K().fK(mainControl, showB);
        viewDoc.getEditor().M().b(viewDoc.getEditor(), 15);
    }

    public boolean isShowBookmarks() {
        writeLog("View::isShowBookmarks");
        AppContext2 mainControl = ((Application) getApplication())
                .getMainControl();
        return mainControl.K().fJ();
    }

    public void setShowComments(boolean isShow) {
        // Routed through invoke; the string and boolean.class entry must match
        // setShowCommentsImpl.
        invoke(this, "setShowCommentsImpl",
                new Class[] { boolean.class },
                new Object[] { Boolean.valueOf(isShow) });
    }

    public void setShowCommentsImpl(boolean isShow) {
        writeLog("View::setShowComments(" + isShow + ")");
        // Comment visibility is set on the object reached through the document body, and
        // isShowComments reads it back from the same object.
        viewDoc.dm().ae().Q(isShow);
    }

    public boolean isShowComments() {
        writeLog("View::isShowComments");
        return viewDoc.dm().ae().R();
    }

    public void setShowDrawings(boolean isShow) {
        writeLog("View::setShowDrawings(" + isShow + ")");
        this.isShowDrawings = isShow;
    }

    public boolean isShowDrawings() {
        writeLog("View::isShowDrawings");
        return isShowDrawings;
    }

    public void setShowFieldCodes(boolean isShow) {
        writeLog("View::setShowFieldCodes(" + isShow + ")");
        this.isShowFieldCodes = isShow;
    }

    public boolean isShowFieldCodes() {
        writeLog("View::isShowFieldCodes");
        return isShowFieldCodes;
    }

    public void setShowFormatChanges(boolean isShow) {
        writeLog("View::setShowFormatChanges(" + isShow + ")");
        this.isShowFormatChanges = isShow;
    }

    public boolean isShowFormatChanges() {
        writeLog("View::isShowFormatChanges");
        return isShowFormatChanges;
    }

    public void setShowHiddenText(boolean isShow) {
        writeLog("View::setShowHiddenText(" + isShow + ")");
        // The setting is changed on the application context first, then the selection helper runs
        // on the editor, then the editor repaints.
        mainControl.K().g5(mainControl, isShow);
        TextEditor ted = viewDoc.getEditor();
        SelectionUtil.eo(ted);
        ted.repaint();
    }

    public boolean isShowHiddenText() {
        writeLog("View::isShowHiddenText");
        // Read from the editor rather than from the application context the setter writes to.
        return viewDoc.getEditor().eU();
    }

    public void setShowHighlight(boolean isShow) {
        writeLog("View::setShowHighlight(" + isShow + ")");
        this.isShowHighlight = isShow;
    }

    public boolean isShowHighlight() {
        writeLog("View::isShowHighlight");
        return isShowHighlight;
    }

    public void setShowHyphens(boolean isShow) {
        writeLog("View::setShowHyphens(" + isShow + ")");
        this.isShowHyphens = isShow;
    }

    public boolean isShowHyphens() {
        writeLog("View::isShowHyphens");
        return isShowHyphens;
    }

    public void setShowInkAnnotations(boolean isShow) {
        writeLog("View::setShowInkAnnotations(" + isShow + ")");
        this.isShowInkAnnotations = isShow;
    }

    public boolean isShowInkAnnotations() {
        writeLog("View::isShowInkAnnotations");
        return isShowInkAnnotations;
    }

    public void setShowInsertionsAndDeletions(boolean isShow) {
        writeLog("View::setShowInsertionsAndDeletions(" + isShow + ")");
        this.isShowInsertionsAndDeletions = isShow;
    }

    public boolean isShowInsertionsAndDeletions() {
        writeLog("View::isShowInsertionsAndDeletions");
        return isShowInsertionsAndDeletions;
    }

    public void setShowMainTextLayer(boolean isShow) {
        writeLog("View::setShowMainTextLayer(" + isShow + ")");
        this.isShowMainTextLayer = isShow;
    }

    public boolean isShowMainTextLayer() {
        writeLog("View::isShowMainTextLayer");
        return isShowMainTextLayer;
    }

    public void setShowObjectAnchors(boolean isShow) {
        writeLog("View::setShowObjectAnchors(" + isShow + ")");
        this.isShowObjectAnchors = isShow;
    }

    public boolean isShowObjectAnchors() {
        writeLog("View::isShowObjectAnchors");
        return isShowObjectAnchors;
    }

    public void setShowOptionalBreaks(boolean isShow) {
        writeLog("View::setShowOptionalBreaks(" + isShow + ")");
        this.isShowOptionalBreaks = isShow;
    }

    public boolean isShowOptionalBreaks() {
        writeLog("View::isShowOptionalBreaks");
        return isShowOptionalBreaks;
    }

    /**
     * setShowParagraphs
     * 
     * @param isShow
     *            boolean
     */
    public void setShowParagraphs(boolean isShow) {
        writeLog("View::setShowParagraphs(" + isShow + ")");
        // Paragraph marks, spaces and tabs all follow one pattern: the setter passes the context
        // and the flag, and the getter reads the matching value back from the same K() object.
        mainControl.K().fY(mainControl, isShow);
    }

    /**
     * isShowParagraphs
     * 
     * @return boolean
     */
    public boolean isShowParagraphs() {
        writeLog("View::isShowParagraphs");
        return mainControl.K().fX();
    }

    public void setShowPicturePlaceHolders(boolean isShow) {
        writeLog("View::setShowPicturePlaceHolders(" + isShow + ")");
        this.isShowPicturePlaceHolders = isShow;
    }

    public boolean isShowPicturePlaceHolders() {
        writeLog("View::isShowPicturePlaceHolders");
        return isShowPicturePlaceHolders;
    }

    /**
     * setShowRevisionsAndComments
     * 
     * @param isShow
     *            boolean
     */
    public void setShowRevisionsAndComments(boolean isShow) {
        writeLog("View::setShowRevisionsAndComments(" + isShow + ")");
        // 切换显示时保留文档原有的修改状态
        Document2 doc2x = viewDoc.X().aw().q();
        // Must be read before the toggle below and written back after it; moving either step loses
        // the saved state.
        boolean modify = doc2x.O();
        mView.c(isShow);
        doc2x.N(modify);
    }

    public boolean isShowRevisionsAndComments() {
        writeLog("View::isShowRevisionsAndComments");
        // Read from the view controller, the same object the setter toggles.
        return mView.d();
    }

    /**
     * setShowSpaces
     * 
     * @param isShow
     *            boolean
     */
    public void setShowSpaces(boolean isShow) {
        writeLog("View::setShowSpaces(" + isShow + ")");
        mainControl.K().fV(mainControl, isShow);
    }

    /**
     * isShowSpaces
     * 
     * @return boolean
     */
    public boolean isShowSpaces() {
        writeLog("View::isShowSpaces");
        return mainControl.K().fU();
    }

    /**
     * setShowTabs
     * 
     * @param isShow
     *            boolean
     */
    public void setShowTabs(boolean isShow) {
        writeLog("View::setShowTabs(" + isShow + ")");
        mainControl.K().fS(mainControl, isShow);
    }

    /**
     * isShowTabs
     * 
     * @return boolean
     */
    public boolean isShowTabs() {
        writeLog("View::isShowTabs");
        return mainControl.K().fR();
    }

    public void setShowTextBoundaries(boolean isShow) {
        writeLog("View::setShowTextBoundaries(" + isShow + ")");
        this.isShowTextBoundaries = isShow;
    }

    public boolean isShowTextBoundaries() {
        writeLog("View::isShowTextBoundaries");
        return isShowTextBoundaries;
    }

    public void setShowXMLMarkup(int isShow) {
        writeLog("View::setShowXMLMarkup(" + isShow + ")");
        // Takes an int as the macro API does and stores nonzero as true; the getter returns a
        // boolean, so setShowXMLMarkup(-1) reads back as true.
        this.isShowXMLMarkup = (isShow != 0);
    }

    public boolean isShowXMLMarkup() {
        writeLog("View::isShowXMLMarkup");
        return isShowXMLMarkup;
    }

    /**
     * 窗口的拆分方式
     * 
     * @param splitFullOption
     *            int
     */
    public void setSplitSpecial(int splitFullOption) {
        writeLog("View::setSplitSpecial(" + splitFullOption + ")");
        this.splitSpecial = splitFullOption;
    }

    public int getSplitSpecial() {
        writeLog("View::getSplitSpecial");
        return splitSpecial;
    }

    public void setTableGridlines(boolean isSplit) {
        writeLog("View::setTableGridlines(" + isSplit + ")");
        // The parameter name aside, this only forwards the gridline flag, and isTableGridlines
        // reads it back from the same controller.
        mView.l(isSplit);
    }

    public boolean isTableGridlines() {
        writeLog("View::isTableGridlines");
        return mView.m();
    }

    public void setType(int type) {
        // Routed through invoke; the string and int.class entry must match setTypeImpl.
        invoke(this, "setTypeImpl",
                new Class[] { int.class },
                new Object[] { Integer.valueOf(type) });
    }

    public void setTypeImpl(int type) {
        writeLog("View::setType(" + type + ")");
        // The macro-side number is translated before it reaches the controller; for example 4
        // becomes internal 5.
        int nType = changeViewTypeToEIO(type);
        mView.f(nType);
    }

    public int getType() {
        writeLog("View::getType");
        // Translates the controller's number back; a round trip is not always the identity, since
        // setType(5) stores internal 1 and getType then returns 2.
        return changeViewTypeToMS(mView.e());
    }

    // 内部视图类型转换为 VBA 的视图类型
    private int changeViewTypeToMS(int type) {

        int t;
        // Internal 0 and 3 and any unlisted value give 3; 1 gives 2, 2 gives 6, 5 gives 4 and 25
        // gives 7.
        switch (type) {
        case 0: {
            t = 3;
            break;
        }
        case 1: {
            t = 2;
            break;
        }
        case 2: {
            t = 6;
            break;
        }
        case 3: {
            t = 3;
            break;
        }
        case 5: {
            t = 4;
            break;
        }
        case 25: {
            t = 7;
            break;
        }
        default: {
            t = 3;
            break;
        }
        }
        return t;
    }

    // VBA 的视图类型转换为内部视图类型
    protected static int changeViewTypeToEIO(int type) {

        int t;
        // Macro values 1 and 3 and any unlisted value give internal 0; 2 and 5 both give 1, 4
        // gives 5, 6 gives 2 and 7 gives 25, so setType(1) is later reported by getType as 3.
        switch (type) {
        case 1: {
            t = 0;
            break;
        }
        case 2:
        case 5: {
            t = 1;
            break;
        }
        case 3: {
            t = 0;
            break;
        }
        case 4: {
            t = 5;
            break;
        }
        case 6: {
            t = 2;
            break;
        }
        case 7: {
            t = 25;
            break;
        }
        default: {
            t = 0;
            break;
        }
        }
        return t;
    }

    public void setWrapToWindow(boolean isWrap) {
        writeLog("View::setWrapToWindow(" + isWrap + ")");
        this.isWrapToWindow = isWrap;
    }

    public boolean isWrapToWindow() {
        writeLog("View::isWrapToWindow");
        return isWrapToWindow;
    }

    /**
     * 页面缩放比例对象
     * 
     * @return Zoom
     */
    public Zoom getZoom() {
        writeLog("View::getZoom");
        // Creates a new Zoom on each call and passes this view both as parent and as a second
        // argument; getMDoc below lets such helpers in the package reach the document body.
        return new Zoom((Application) getApplication(), this, this);
    }

    public RevisionsFilter getRevisionsFilter() {
        // Like getZoom, builds a new object per call with this view passed twice; unlike most
        // methods it writes no log entry.
        return new RevisionsFilter((Application) getApplication(), this, this);
    }

    /**
     * collapseOutline
     * 
     * @param range
     *            Object
     */
    public void collapseOutline(Object range) {
        // Routed through invoke; the string and the Object.class entry must match
        // collapseOutlineImpl.
        invoke(this, "collapseOutlineImpl",
                new Class[] { Object.class },
                new Object[] { range });
    }

    public void collapseOutlineImpl(Object range) {
        // 大纲视图没有实现  
        writeLog("View::collapseOutline(" + range + ")");
    }

    /**
     * expandOutline
     * 
     * @param range
     *            Object
     */
    public void expandOutline(Object range) {
        // Routed through invoke; the string and the Object.class entry must match
        // expandOutlineImpl.
        invoke(this, "expandOutlineImpl",
                new Class[] { Object.class },
                new Object[] { range });
    }

    public void expandOutlineImpl(Object range) {
        // 大纲视图没有实现  
        writeLog("View::expandOutline(" + range + ")");
    }

    /**
     * nextHeaderFooter
     */
    public void nextHeaderFooter() {
        writeLog("View::nextHeaderFooter");
        TextEditor ted = viewDoc.getEditor();
        // Next and previous use the same editor call and differ only in the flag: false here, true
        // in previousHeaderFooter.
        ted.M().cW(ted, false);
    }

    /**
     * previousHeaderFooter
     */
    public void previousHeaderFooter() {
        writeLog("View::previousHeaderFooter");
        TextEditor ted = viewDoc.getEditor();
        ted.M().cW(ted, true);
    }

    /**
     * 显示所有标题
     */
    public void showAllHeadings() {
        writeLog("View::showAllHeadings");
        TextEditor ted = viewDoc.getEditor();
        // Uses the same editor call as showHeading with level 10, so this behaves like
        // showHeading(10).
        ted.M().e5(ted, 10);
    }

    /**
     * 显示或者隐藏大纲视图的格式设置
     * 
     * @param isShow
     *            true,显示格式设置
     */
    public void setShowFormat(boolean isShow) {
        writeLog("View::setShowFormat(" + isShow + ")");
        TextEditor ted = viewDoc.getEditor();
        // The setter goes through the editor, while isShowFormat reads from the application
        // context.
        ted.M().e0(ted, isShow);
    }

    /**
     * 大纲视图是否显示格式设置
     * 
     * @return true,显示格式设置
     */
    public boolean isShowFormat() {
        writeLog("View::isShowFormat");
        return mainControl.K().hp();
    }

    /**
     * 只显示指定大纲级别的标题
     * 
     * @param level
     *            大纲级别
     */
    public void showHeading(int level) {
        writeLog("View::showHeading(" + level + ")");
        if (level < 1 && level > 10) {
            throw new MacroRunException("参数越界: " + level);
        }
        TextEditor ted = viewDoc.getEditor();
        // The level is forwarded as given to the same call that showAllHeadings makes with 10.
        ted.M().e5(ted, level);
    }

    protected DocumentBody getMDoc() {
        // Exposes the document body to classes in this package and subclasses, with no copy made.
        return viewDoc;
    }

}
