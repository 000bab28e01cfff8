/*
 * Exposes the autocorrect options as a scripting object, and each public accessor forwards to a
 * matching "...Impl" method. The accessor hands the Impl method's name, parameter types and
 * arguments to the inherited invoke and casts the result. Most Impl methods log the call and then
 * read or write one flag on the AutoCorrectBackend given to the constructor. The Hangul,
 * keyboard-setting, table-cell, options-button and spelling-checker Impls only log: their getters
 * return false and their setters keep nothing. The collection getters build their wrapper object
 * on first use and keep it in a field, so later calls return that same instance.
 */
package vba.word;

import vba.office.OfficeBaseImpl;
import tools.text.autocorrect.AutoCorrectBackend;

/**
 * 此对象的属性和方法提供对“自动更正”选项的访问权限。
 */
public class AutoCorrect extends OfficeBaseImpl {
    private static final short clsid=(short)9;
    /**
     * Holds the option flags. Every delegating Impl method goes through it, so it must be non-null
     * before any of them runs.
     */
    private AutoCorrectBackend mAutoCorrect;
    /**
     * Stays null until getEntriesImpl first runs. From then on it is reused, so later changes to
     * the backend's entries object are not picked up.
     */
    private AutoCorrectEntries autoCorrectEntries;
    /**
     * The three exception wrappers are each built lazily from their own call to
     * mAutoCorrect.getExceptions(). They are built independently, but all from the same backend
     * method.
     */
    private FirstLetterExceptions firstLetterExceptions;
    private OtherCorrectionsExceptions otherCorrectionsExceptions;
    private TwoInitialCapsExceptions twoInitialCapsExceptions;

    /**
     * Only stores the backend. None of the collection wrappers is created here.
     */
    public AutoCorrect(Application app, Object parent, AutoCorrectBackend mAutoCorrect) {
        super(app,parent);
        this.mAutoCorrect = mAutoCorrect;
    }

    public boolean isCorrectCapsLock() {
        // The Boolean cast is unboxed to a primitive boolean, so a null result from invoke would
        // throw a NullPointerException here.
        return (Boolean)invoke(this, "isCorrectCapsLockImpl", null, null);
    }

    public boolean isCorrectCapsLockImpl() {
        writeLog("AutoCorrect::isCorrectCapsLock");
        return mAutoCorrect.isCorrectCapsLock();
    }

    public void setCorrectCapsLock(boolean bCorrectCapsLock) {
        // The Class array has to name the primitive boolean type to match setCorrectCapsLockImpl's
        // parameter, while the argument itself travels boxed in the Object array.
        invoke(this, "setCorrectCapsLockImpl", new Class[]{boolean.class}, new Object[]{bCorrectCapsLock});
    }

    public void setCorrectCapsLockImpl(boolean bCorrectCapsLock) {
        writeLog("AutoCorrect::setCorrectCapsLock("+bCorrectCapsLock+")");
        mAutoCorrect.setCorrectCapsLock(bCorrectCapsLock);
    }

    public boolean isCorrectDays() {
        return (Boolean)invoke(this, "isCorrectDaysImpl", null, null);
    }

    public boolean isCorrectDaysImpl() {
        writeLog("AutoCorrect::isCorrectDays");
        return mAutoCorrect.isCorrectDays();
    }

    public void setCorrectDays(boolean bCorrectDays) {
        invoke(this, "setCorrectDaysImpl", new Class[]{boolean.class}, new Object[]{bCorrectDays});
    }

    public void setCorrectDaysImpl(boolean bCorrectDays) {
        writeLog("AutoCorrect::setCorrectDays("+bCorrectDays+")");
        mAutoCorrect.setCorrectDays(bCorrectDays);
    }

    /**
     * @return 如果将更正适合韩文和字母数字字符间距的混合韩文和字母数字字符，则为 True。
     */
    public boolean isCorrectHangulAndAlphabet() {
        return (Boolean)invoke(this, "isCorrectHangulAndAlphabetImpl", null, null);
    }

    public boolean isCorrectHangulAndAlphabetImpl() {
        writeLog("AutoCorrect::isCorrectHangulAndAlphabet");
        // Hard-coded. Since the setter stores nothing, this stays false whatever a macro has set.
        return false;
    }

    /**
     * @param bCorrectHangulAndAlphabet 如果将更正适合韩文和字母数字字符间距的混合韩文和字母数字字符，则为 True。
     */
    public void setCorrectHangulAndAlphabet(boolean bCorrectHangulAndAlphabet) {
        invoke(this, "setCorrectHangulAndAlphabetImpl", new Class[]{boolean.class}, new Object[]{bCorrectHangulAndAlphabet});
    }

    public void setCorrectHangulAndAlphabetImpl(boolean bCorrectHangulAndAlphabet) {
        // Logs the requested value and then drops it; neither the backend nor any field changes.
        writeLog("AutoCorrect::setCorrectHangulAndAlphabet("+bCorrectHangulAndAlphabet+")");
    }

    /**
     * @return 如果将更正两个开头大写字母的情况，则为 True。
     */
    public boolean isCorrectInitialCaps() {
        return (Boolean)invoke(this, "isCorrectInitialCapsImpl", null, null);
    }

    public boolean isCorrectInitialCapsImpl() {
        writeLog("AutoCorrect::isCorrectInitialCaps");
        return mAutoCorrect.isCorrectInitialCaps();
    }

    /**
     * @param bCorrectInitialCaps 如果将更正两个开头大写字母的情况，则为 True。
     */
    public void setCorrectInitialCaps(boolean bCorrectInitialCaps) {
        invoke(this, "setCorrectInitialCapsImpl", new Class[]{boolean.class}, new Object[]{bCorrectInitialCaps});
    }

    public void setCorrectInitialCapsImpl(boolean bCorrectInitialCaps) {
        writeLog("AutoCorrect::setCorrectInitialCaps("+bCorrectInitialCaps+")");
        mAutoCorrect.setCorrectInitialCaps(bCorrectInitialCaps);
    }

    /**
     * @return 如果将使用当前键盘语言的适当自动更正条目替换与键盘定义对应的自动更正条目，则为 True。
     */
    public boolean isCorrectKeyboardSetting() {
        return (Boolean)invoke(this, "isCorrectKeyboardSettingImpl", null, null);
    }

    public boolean isCorrectKeyboardSettingImpl() {
        writeLog("AutoCorrect::isCorrectKeyboardSetting");
        // Fixed at false, just like the table-cell, options-button and spelling-checker getters
        // below.
        return false;
    }

    /**
     * @param bCorrectKeyboardSetting 如果将使用当前键盘语言的适当自动更正条目替换与键盘定义对应的自动更正条目，则为 True。
     */
    public void setCorrectKeyboardSetting(boolean bCorrectKeyboardSetting) {
        invoke(this, "setCorrectKeyboardSettingImpl", new Class[]{boolean.class}, new Object[]{bCorrectKeyboardSetting});
    }

    public void setCorrectKeyboardSettingImpl(boolean bCorrectKeyboardSetting) {
        // Only logging happens here, so a later isCorrectKeyboardSetting still reports false.
        writeLog("AutoCorrect::setCorrectKeyboardSetting("+bCorrectKeyboardSetting+")");
    }

    /**
     * @return 如果将自动更正每个句子的第一个单词的大写字母，则为 True。
     */
    public boolean isCorrectSentenceCaps() {
        return (Boolean)invoke(this, "isCorrectSentenceCapsImpl", null, null);
    }

    public boolean isCorrectSentenceCapsImpl() {
        writeLog("AutoCorrect::isCorrectSentenceCaps");
        return mAutoCorrect.isCorrectSentenceCaps();
    }

    /**
     *  @param bCorrectSentenceCaps 如果将自动更正每个句子的第一个单词的大写字母，则为 True。
     */
    public void setCorrectSentenceCaps(boolean bCorrectSentenceCaps) {
        invoke(this, "setCorrectSentenceCapsImpl", new Class[]{boolean.class}, new Object[]{bCorrectSentenceCaps});
    }

    public void setCorrectSentenceCapsImpl(boolean bCorrectSentenceCaps) {
        writeLog("AutoCorrect::setCorrectSentenceCaps("+bCorrectSentenceCaps+")");
        mAutoCorrect.setCorrectSentenceCaps(bCorrectSentenceCaps);
    }

    public boolean isCorrectTableCells() {
        return (Boolean)invoke(this, "isCorrectTableCellsImpl", null, null);
    }

    public boolean isCorrectTableCellsImpl() {
        writeLog("AutoCorrect::isCorrectTableCells");
        return false;
    }

    public void setCorrectTableCells(boolean bCorrectTableCells) {
        invoke(this, "setCorrectTableCellsImpl", new Class[]{boolean.class}, new Object[]{bCorrectTableCells});
    }

    public void setCorrectTableCellsImpl(boolean bCorrectTableCells) {
        writeLog("AutoCorrect::setCorrectTableCells("+bCorrectTableCells+")");
    }

    /**
     * @return 如果将显示自动更正选项按钮，则为 True。
     */
    public boolean isDisplayAutoCorrectOptions() {
        return (Boolean)invoke(this, "isDisplayAutoCorrectOptionsImpl", null, null);
    }

    public boolean isDisplayAutoCorrectOptionsImpl() {
        writeLog("AutoCorrect::isDisplayAutoCorrectOptions");
        return false;
    }

    /**
     * @param bDisplayAutoCorrectOptions 如果将显示自动更正选项按钮，则为 True。
     */
    public void setDisplayAutoCorrectOptions(boolean bDisplayAutoCorrectOptions) {
        invoke(this, "setDisplayAutoCorrectOptionsImpl", new Class[]{boolean.class}, new Object[]{bDisplayAutoCorrectOptions});
    }

    public void setDisplayAutoCorrectOptionsImpl(boolean bDisplayAutoCorrectOptions) {
        writeLog("AutoCorrect::setDisplayAutoCorrectOptions("+bDisplayAutoCorrectOptions+")");
    }

    /**
     * @return 包含所有自动更正词条的一个集合。
     */
    public AutoCorrectEntries getEntries() {
        return (AutoCorrectEntries)invoke(this, "getEntriesImpl", null, null);
    }

    public AutoCorrectEntries getEntriesImpl(){
        writeLog("AutoCorrect::getEntries");
        // Built on first call from the backend's entries object. The wrapper receives this
        // object's parent, not this AutoCorrect itself.
        if(this.autoCorrectEntries == null)
            this.autoCorrectEntries = new AutoCorrectEntries((Application)this.getApplication(),this.getParent(), this.mAutoCorrect.getEntries());
        return this.autoCorrectEntries;
    }

    public boolean isFirstLetterAutoAdd() {
        return (Boolean)invoke(this, "isFirstLetterAutoAddImpl", null, null);
    }

    public boolean isFirstLetterAutoAddImpl() {
        writeLog("AutoCorrect::isFirstLetterAutoAdd");
        return mAutoCorrect.isFirstLetterAutoAdd();
    }

    public void setFirstLetterAutoAdd(boolean bFirstLetterAutoAdd) {
        invoke(this, "setFirstLetterAutoAddImpl", new Class[]{boolean.class}, new Object[]{bFirstLetterAutoAdd});
    }

    public void setFirstLetterAutoAddImpl(boolean bFirstLetterAutoAdd) {
        writeLog("AutoCorrect::setFirstLetterAutoAdd("+bFirstLetterAutoAdd+")");
        mAutoCorrect.setFirstLetterAutoAdd(bFirstLetterAutoAdd);
    }

    /**
     * @return 首字母大写例外项的集合。
     */
    public FirstLetterExceptions getFirstLetterExceptions(){
        return (FirstLetterExceptions)invoke(this, "getFirstLetterExceptionsImpl", null, null);
    }

    public FirstLetterExceptions getFirstLetterExceptionsImpl(){
        writeLog("AutoCorrect::getFirstLetterExceptions");

        // Same lazy pattern as getEntriesImpl: the first call wraps the backend's exceptions
        // object and later calls return the cached wrapper.
        if(this.firstLetterExceptions == null)
            this.firstLetterExceptions = new FirstLetterExceptions((Application)getApplication(),getParent(), mAutoCorrect.getExceptions());
        return this.firstLetterExceptions;
    }

    public boolean isHangulAndAlphabetAutoAdd() {
        return (Boolean)invoke(this, "isHangulAndAlphabetAutoAddImpl", null, null);
    }

    public boolean isHangulAndAlphabetAutoAddImpl() {
        writeLog("AutoCorrect::isHangulAndAlphabetAutoAdd");
        // Returns false whatever was passed to setHangulAndAlphabetAutoAdd, because that setter
        // only logs.
        return false;
    }

    public void setHangulAndAlphabetAutoAdd(boolean bHangulAndAlphabetAutoAdd) {
        invoke(this, "setHangulAndAlphabetAutoAddImpl", new Class[]{boolean.class}, new Object[]{bHangulAndAlphabetAutoAdd});
    }

    public void setHangulAndAlphabetAutoAddImpl(boolean bHangulAndAlphabetAutoAdd) {
        writeLog("AutoCorrect::setHangulAndAlphabetAutoAdd("+bHangulAndAlphabetAutoAdd+")");
    }

    /**
     * @return 对输入时自动更正功能忽略的单词的韩文集合的访问权。
     */
    public HangulAndAlphabetExceptions getHangulAndAlphabetExceptions() {
        return (HangulAndAlphabetExceptions)invoke(this, "getHangulAndAlphabetExceptionsImpl", null, null);
    }

    public HangulAndAlphabetExceptions getHangulAndAlphabetExceptionsImpl() {
        writeLog("AutoCorrect::getHangulAndAlphabetExceptions");
        // There is no Hangul exception collection, so callers always receive null and must check
        // for it before use.
        return null;
    }

    public boolean isOtherCorrectionsAutoAdd() {
        return (Boolean)invoke(this, "isOtherCorrectionsAutoAddImpl", null, null);
    }

    public boolean isOtherCorrectionsAutoAddImpl() {
        writeLog("AutoCorrect::isOtherCorrectionsAutoAdd");
        return mAutoCorrect.isOtherCorrectionsAutoAdd();
    }

    public void setOtherCorrectionsAutoAdd(boolean bOtherCorrectionsAutoAdd) {
        invoke(this, "setOtherCorrectionsAutoAddImpl", new Class[]{boolean.class}, new Object[]{bOtherCorrectionsAutoAdd});
    }

    public void setOtherCorrectionsAutoAddImpl(boolean bOtherCorrectionsAutoAdd) {
        writeLog("AutoCorrect::setOtherCorrectionsAutoAdd("+bOtherCorrectionsAutoAdd+")");
        mAutoCorrect.setOtherCorrectionsAutoAdd(bOtherCorrectionsAutoAdd);
    }

    public OtherCorrectionsExceptions getOtherCorrectionsExceptions() {
        return (OtherCorrectionsExceptions)invoke(this, "getOtherCorrectionsExceptionsImpl", null, null);
    }

    public OtherCorrectionsExceptions getOtherCorrectionsExceptionsImpl() {
        writeLog("AutoCorrect::getOtherCorrectionsExceptions");
        // Wraps the same backend getExceptions() result that the first-letter and two-initial-caps
        // wrappers use.
        if(this.otherCorrectionsExceptions == null)
            this.otherCorrectionsExceptions = new OtherCorrectionsExceptions((Application)getApplication(),getParent(), mAutoCorrect.getExceptions());
        return this.otherCorrectionsExceptions;
    }

    public boolean isReplaceText() {
        return (Boolean)invoke(this, "isReplaceTextImpl", null, null);
    }

    public boolean isReplaceTextImpl() {
        writeLog("AutoCorrect::isReplaceText");
        return mAutoCorrect.isReplaceText();
    }

    public void setReplaceText(boolean bReplaceText) {
        invoke(this, "setReplaceTextImpl", new Class[]{boolean.class}, new Object[]{bReplaceText});
    }

    public void setReplaceTextImpl(boolean bReplaceText) {
        writeLog("AutoCorrect::setReplaceText("+bReplaceText+")");
        mAutoCorrect.setReplaceText(bReplaceText);
    }

    public boolean isReplaceTextFromSpellingChecker() {
        return (Boolean)invoke(this, "isReplaceTextFromSpellingCheckerImpl", null, null);
    }

    public boolean isReplaceTextFromSpellingCheckerImpl() {
        writeLog("AutoCorrect::isReplaceTextFromSpellingChecker");
        // Hard-coded false, so setReplaceTextFromSpellingChecker has no visible effect.
        return false;
    }

    public void setReplaceTextFromSpellingChecker(boolean bReplaceTextFromSpellingChecker) {
        invoke(this, "setReplaceTextFromSpellingCheckerImpl", new Class[]{boolean.class}, new Object[]{bReplaceTextFromSpellingChecker});
    }

    public void setReplaceTextFromSpellingCheckerImpl(boolean bReplaceTextFromSpellingChecker) {
        writeLog("AutoCorrect::setReplaceTextFromSpellingChecker("+bReplaceTextFromSpellingChecker+")");
    }

    public boolean isTwoInitialCapsAutoAdd() {
        return (Boolean)invoke(this, "isTwoInitialCapsAutoAddImpl", null, null);
    }

    public boolean isTwoInitialCapsAutoAddImpl() {
        writeLog("AutoCorrect::isTwoInitialCapsAutoAdd");

        return mAutoCorrect.isTwoInitialCapsAutoAdd();
    }

    public void setTwoInitialCapsAutoAdd(boolean bWtoInitialCapsAutoAdd) {
        // The parameter name is used as it stands. The value reaches the backend through
        // setTwoInitialCapsAutoAddImpl.
        invoke(this, "setTwoInitialCapsAutoAddImpl", new Class[]{boolean.class}, new Object[]{bWtoInitialCapsAutoAdd});
    }

    public void setTwoInitialCapsAutoAddImpl(boolean bWtoInitialCapsAutoAdd) {
        writeLog("AutoCorrect::setTwoInitialCapsAutoAdd("+bWtoInitialCapsAutoAdd+")");

        mAutoCorrect.setTwoInitialCapsAutoAdd(bWtoInitialCapsAutoAdd);
    }

    /**
     * @return 对包含在自动更正功能中更正连续两个开始的大写字母的异常集合的访问权。
     */
    public TwoInitialCapsExceptions getTwoInitialCapsExceptions() {
        return (TwoInitialCapsExceptions)invoke(this, "getTwoInitialCapsExceptionsImpl", null, null);
    }

    public TwoInitialCapsExceptions getTwoInitialCapsExceptionsImpl() {
        writeLog("AutoCorrect::getTwoInitialCapsExceptions");
        // Built lazily on the first request and cached, like the other exception wrappers.
        if(this.twoInitialCapsExceptions == null)
            this.twoInitialCapsExceptions = new TwoInitialCapsExceptions((Application)getApplication(),getParent(), mAutoCorrect.getExceptions());
        return this.twoInitialCapsExceptions;
    }
}
