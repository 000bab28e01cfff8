/*
 * Wraps a DrawOptions search object (mFind) behind a VBA-style Find interface: most setters and
 * getters read or write mFind, and several options are only logged and report fixed values. Both
 * execute overloads go through invoke to executeImpl, which turns loosely typed arguments into
 * flags, writes them into mFind, and then calls find, replace or replaceAll depending on the
 * Replace argument. The outcome of the last run is kept in result and read back by isFound. When
 * the parent is a Selection, the search range is reset from it on every run, and the replacement
 * options are shared with the Replacement created lazily by getReplacement.
 */
package vba.word;

import app.chart.style2.CharacterStyle;
import app.chart.style2.DrawSource;
import app.doc.util.TextEditor;
import app.text.attrs.FontAttributes;
import tools.wp.attr.ParagraphAttributes;
import tools.wp.model.DrawOptions;
import tools.word.model.Host;
import tools.wp.model.ReplaceOptions;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class Find extends OfficeBaseImpl {		
	/**
	 * Holds all search and replace settings; every property below that is not a fixed stub reads
	 * or writes this object.
	 */
	private DrawOptions mFind;
	private Application app;
	private Replacement replace;
	private transient boolean first = true;
	/**
	 * Set only when the parent is a Range or by resetRangeImpl, and read by the replace branch of
	 * executeImpl.
	 */
	public Range range;	
	private boolean result ;
	private static final short clsid = 76;

	/**
	 * For any parent other than a Range, range stays null until resetRange is called.
	 */
	public Find(Application app, Object parent, DrawOptions mFind) {
		super(app, parent);
		this.mFind = mFind;
		this.app = app;
		if (parent instanceof Range) {
			this.range = (Range) parent;
		}
	}
	
	//1.清除查找内容的格式
	public void clearFormatting() {		
		writeLog("Find::clearFormatting");
		mFind.clearFormat();
		// Only forwards to the Replacement if getReplacement has already created it.
		if (replace !=null ) {
			replace.clearFormatting();
		}
	}

	//2.设置是否区分大小写
	public void setMatchCase(boolean flag) {
		writeLog("Find::setMatchCase(" + flag + ")");
		mFind.setMatchCase(flag);
	}
	
	//3.检查查找是否区分大小写
	public boolean isMatchCase() {
		writeLog("Find::isMatchCase");
		return mFind.isMatchCase();
	}
	
	//4.设置查找内容
	public void setText(String text) {
		writeLog("Find::setText(" + text + ")");
		mFind.setText(text);
	}
	
	//5.得到查找内容
	public String getText() {
		writeLog("Find::getText");
		return mFind.getText();
	}

	//6.设置是否查找整个单词
	public void setWholeWord(boolean flag) {
		writeLog("Find::setWholeWord(" + flag + ")");
		mFind.setWholeWord(flag);
	}

	//7.检查是否查找整个单词
	public boolean isWholeWord() {
		writeLog("Find::isWholeWord");
		return mFind.isWholeWord();
	}
	
	//8.查找并替换
	public boolean execute(String FindText , String ReplaceWith )
	{
		// Calls executeImpl by name through invoke, so the name and parameter types given here
		// must match that method's signature.
		return (Boolean) invoke(this, "executeImpl", 
				new Class[] { String.class,String.class }, 
				new Object[] { FindText ,ReplaceWith });
	}
	public boolean executeImpl( String FindText , String ReplaceWith )
	{
		writeLog("Find::execute(" + FindText + "," + ReplaceWith + ")");
		
		result=false;
		// Passes Forward 0, Wrap 1 and Replace 1, so a run ends with direction 1, wrap on and the
		// single-replace path; a null ReplaceWith falls back to the stored replacement text
		// because Replace is nonzero.
		result=execute(FindText, false, false, false, false, false, 0, 1, false, ReplaceWith, 1,  false, false, false, false);
		
		return result;
	}
	
	public boolean execute(Object FindText, Object MatchCase, Object MatchWholeWord, Object MatchWildcards,
			Object MatchSoundsLike, Object MatchAllWordForms, Object Forward, Object Wrap, Object Format,
			Object ReplaceWith, Object Replace, Object MatchKashida, Object MatchDiacritics, Object MatchAlefHamza,
			Object MatchControl) {
		return (Boolean) invoke(this, "executeImpl", 
				new Class[] { Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class,
				Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class }, 
				new Object[] { FindText, MatchCase, MatchWholeWord, MatchWildcards,
				MatchSoundsLike, MatchAllWordForms, Forward, Wrap,
				Format, ReplaceWith, Replace, MatchKashida, MatchDiacritics, MatchAlefHamza,
				MatchControl });
	}
	
	//8.1查找并替换（全部参数）
	public boolean executeImpl(Object FindText, Object MatchCase, Object MatchWholeWord, Object MatchWildcards,
			Object MatchSoundsLike, Object MatchAllWordForms, Object Forward, Object Wrap, Object Format,
			Object ReplaceWith, Object Replace, Object MatchKashida, Object MatchDiacritics, Object MatchAlefHamza,
			Object MatchControl) {
		writeLog("FInd.execute(FindText: " + FindText + ",MatchCase:" + MatchCase + ",MatchWholeWord: " + MatchWholeWord
				+ ",MatchWildcards: " + MatchWildcards + ",MatchSoundsLike: " + MatchSoundsLike + ",MatchAllWordForms: "
				+ MatchAllWordForms + ",Forward: " + Forward + ",Wrap: " + Wrap + ",Format: " + Format + ",ReplaceWith: "
				+ ReplaceWith + ",Replace: " + Replace + ",MatchKashida: " + MatchKashida + ",MatchDiacritics: "
				+ MatchDiacritics + ",MatchAlefHamza: " + MatchAlefHamza + ",MatchControl: " + MatchControl + ")");

		// 查找内容
		String mFindText = null;
		// Any non-String FindText, null included, leaves mFindText null, so the text already
		// stored in mFind is searched.
		if (FindText instanceof String) {
			mFindText = String.valueOf(FindText);
		}

		boolean mMatchCase = false;
		// Like the flags below, null or a non-Boolean value counts as false.
		if (MatchCase == null) {
			mMatchCase = false;
		} else if (MatchCase instanceof Boolean) {
			mMatchCase = ((Boolean) MatchCase).booleanValue();
		}

		boolean mMatchWholeWord = false;
		if (MatchWholeWord == null) {
			mMatchWholeWord = false;
		} else if (MatchWholeWord instanceof Boolean) {
			mMatchWholeWord = ((Boolean) MatchWholeWord).booleanValue();
		}

		boolean mMatchWildcards = false;
		if (MatchWildcards == null) {
			mMatchWildcards = false;
		} else if (MatchWildcards instanceof Boolean) {
			mMatchWildcards = ((Boolean) MatchWildcards).booleanValue();
		}

		boolean mMatchSoundsLike = false;
		if (MatchSoundsLike == null) {
			mMatchSoundsLike = false;
		} else if (MatchSoundsLike instanceof Boolean) {
			mMatchSoundsLike = ((Boolean) MatchSoundsLike).booleanValue();
		}

		// 匹配每个单词的所有形态
		boolean mMatchAllWordForms = false;
		if (MatchAllWordForms == null) {
			mMatchAllWordForms = false;
		} else if (MatchAllWordForms instanceof Boolean) {
			mMatchAllWordForms = ((Boolean) MatchAllWordForms).booleanValue();
		}

		// 查找方向：-1 向前，0 向后
		int mForward = -1;
		if (Forward instanceof Boolean) {

			if (!((Boolean) Forward).booleanValue()) {
				mForward = 0;
			}
		} else if (Forward instanceof Number) {
			if (((Number) Forward).intValue() == 0) {
				mForward = 0;
			}
		}
		// Starts from the stored wrap flag; numbers outside 0 to 2 leave it as stored, and since
		// only mWrap != 0 is used later, 1 and 2 both turn wrapping on.
		int mWrap = mFind.isWrap() ? 1 : 0;
		if (Wrap instanceof Boolean) {
			mWrap = ((Boolean) Wrap).booleanValue() ? 1 : 0;
		} else if (Wrap instanceof Number) {
			switch (((Number) Wrap).intValue()) {
			case 0:
				mWrap = 0;
				break;
			case 1:
				mWrap = 1;
				break;
			case 2:
				mWrap = 2;
				break;
			}
		}

		// A Number counts as true when nonzero, so Format 2 enables format matching.
		boolean m_Format = mFind.isFormat();
		if (Format instanceof Boolean) {
			m_Format = ((Boolean) Format).booleanValue();
		} else if (Format instanceof Number) {
			m_Format = ((Number) Format).intValue() == 0 ? false : true;
		}

		// Any non-Number value also means 0; values outside 0 to 2 are clamped back to 0 only in
		// the replace branch.
		int mResplaceType = 0;
		if (Replace == null) {
			mResplaceType = 0;
		} else if (Replace instanceof Number) {
			mResplaceType = ((Number) Replace).intValue();
		}

		// 替换为
		String mReplaceWith = null;
		if (ReplaceWith instanceof String) { // 1.有替换的字符串的情况
			mReplaceWith = String.valueOf(ReplaceWith);
		}
		// With Replace 1 or 2 but no replacement string, the text already held in the replace
		// options is used.
		if (mReplaceWith == null && mResplaceType != 0) {
			mReplaceWith = mFind.getReplaceOptions().getText();
		}

		// 由于软件支持的有限所以以下参数并没有实现功能
		boolean mMatchKashida = false;
		if (MatchKashida == null) {
			mMatchKashida = false;
		} else if (MatchKashida instanceof Boolean) {
			mMatchKashida = ((Boolean) MatchKashida).booleanValue();
		}

		boolean mMatchDiacritics = false;
		if (MatchDiacritics == null) {
			mMatchDiacritics = false;
		} else if (MatchDiacritics instanceof Boolean) {
			mMatchDiacritics = ((Boolean) MatchDiacritics).booleanValue();
		}

		boolean mMatchAlefHamza = false;
		if (MatchAlefHamza == null) {
			mMatchAlefHamza = false;
		} else if (MatchAlefHamza instanceof Boolean) {
			mMatchAlefHamza = ((Boolean) MatchAlefHamza).booleanValue();
		}

		boolean mMatchControl = false;
		if (MatchControl == null) {
			mMatchControl = false;
		} else if (MatchControl instanceof Boolean) {
			mMatchControl = ((Boolean) MatchControl).booleanValue();
		}

		// Turning format off drops any stored format before the search runs.
		if (!m_Format) {
			mFind.clearFormat();
		}
		result=false;	

		// 1赋值查找内容
		mFind.setText(mFindText == null ? mFind.getText() : mFindText);
		// 2赋值区分大小写
		mFind.setMatchCase(!mMatchCase ? mFind.isMatchCase() : mMatchCase);
		// 3判断是否只查找全字符
		if (mFindText != null) {
			// Whole-word matching is forced off when the text holds anything but ASCII letters and
			// digits; "ab12" keeps the requested flag, "a b" turns it off.
			if (!isAllLetterOrDigit(mFindText) ) {
				mFind.setWholeWord(false);
			} else {
				mFind.setWholeWord(!mMatchWholeWord ? mFind.isWholeWord() : mMatchWholeWord);
			}
		} else {
			mFind.setWholeWord(!mMatchWholeWord ? mFind.isWholeWord() : mMatchWholeWord);
		}
		// 4判断是否使用通配符
		if (!mFind.isMatchWildcards()) {
			mFind.setMatchByte(false);
		}
		// 5赋值查找方向
		mFind.setDirection(mResplaceType == 2 ? 2 : mForward != 0 ? 0 : 1);
		// 6赋值查找格式
		FontAttributes oldFont = mFind.getFontAttributes();
		if (m_Format && oldFont != null && oldFont.hasAnyFlag()) {
			mFind.setFontAttributes(oldFont);
		}
		// 7赋值段落格式
		ParagraphAttributes oldParagraph = mFind.getParagraphAttributes();
		if (m_Format && oldParagraph != null && oldParagraph.hasAttributes()) {
			mFind.setParagraphAttributes(mFind.getParagraphAttributes());
		}
		// 8赋值选定文本的情况
		if (getParent() instanceof Selection) {
			Selection select = (Selection) getParent();
			resetRange(select.getRange());
		}
		// Applied after the range reset so the wrap flag holds for the new range.
		mFind.setWrap(mWrap != 0);

		// Without any replacement text the run is a plain find, as in the else branch below.
		if (mReplaceWith != null) {
			// Needs range to be set, either from a Range parent or an earlier resetRange.
			Host pos = range.getMRange();
			// 1赋值替换字符
			ReplaceOptions dfFind = mFind.getReplaceOptions();
			dfFind.setText(mReplaceWith);
			// 2赋值查找格式到替换格式上
			FontAttributes replaceFont = dfFind.getFontAttributes();
			ParagraphAttributes replaceParagraph = dfFind.getParagraphAttributes();
			// With format off, replacement formatting is removed so only text is substituted.
			if (!m_Format) {
				dfFind.setFontAttributes(null);
				dfFind.setParagraphAttributes(null);
			} else {
				if (replaceFont != null && replaceFont.hasAnyFlag()) {
					dfFind.setFontAttributes(dfFind.getFontAttributes());
				}
				if (replaceParagraph != null && replaceParagraph.hasAttributes()) {
					dfFind.setParagraphAttributes(dfFind.getParagraphAttributes());
				}
			}
			// 3判断是否全部替换
			if (mResplaceType < 0 || mResplaceType > 2)
				mResplaceType = 0;
			Host hp = pos;
			// The editor is taken from the range's host and used for direct edits and view
			// refreshes in cases 1 and 2.
			TextEditor editor = hp.getEditor().getEditor();
			switch (mResplaceType) {
			// Replacement text is still written to the options above, but only a search is done.
			case 0: { // 仅查找
				boolean replace;
				replace = mFind.find();
				
				first = true;
				result = replace;
				return replace;				
			}
			case 1: { // 插入替换
				// An empty replacement deletes the found text directly; if nothing is found or the
				// match is empty, control falls through to mFind.replace().
				if (mReplaceWith.equals("")) {
					boolean replace;
					replace = mFind.find();
					long start = editor.getSelectionStart();
					long end = editor.getSelectionEnd();
					if (replace && end > start) {
						// 1.若是查找为真，直接替换成 ""
						editor.getActionHandler().checkEditable(editor, 1023);
						// For a match spanning 10 to 15 this removes 5 characters at 10 and puts
						// the caret at 10.
						editor.remove(start, end - start);
						editor.getCaret().setPosition(start);
						editor.getActionHandler().updateView(editor, 15);
						this.result = true;
						return true;
					}
				}
				boolean replace = mFind.replace();
				result = replace;				
				return replace;
			}
			case 2: { // 全面替换
				first = true;
				// Caret positions are saved before replaceAll and restored after the view update,
				// so the user's selection stays where it was.
				long[] tempRange = pos.getEditor()
						.getCaret().savePositions();// 备份原选区
				boolean replace;
				result = replace = mFind.replaceAll();
				editor.getActionHandler().updateView(editor, 15);
				pos.getEditor()
						.getCaret().restorePositions(tempRange).refresh();
				return replace;
			}
			default:
				break;
			}
		} else {
			boolean replace;
			result = replace = mFind.find();
			return replace;
		}
		// Only the default branch leads here, and the clamp to 0 to 2 above keeps mResplaceType
		// out of it.
		return false;
	}
	
	/**
	 * An empty string has no failing character and returns true.
	 */
	private  boolean isAllLetterOrDigit(String name) {
		int len = name.length();
		for (int i = 0; i < len; i++) {
			char a = name.charAt(i);
			if (!isLetterOrDigit(a)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only ASCII ranges count, unlike Character.isLetterOrDigit; accented or CJK letters return
	 * false.
	 */
	private boolean isLetterOrDigit(char c) {
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return true;
		} else if (c >= '0' && c <= '9') {
			return true;
		}
		return false;
	}


	//9.清除所有模糊选项
	public void clearAllFuzzyOptions() {
		// Routed through invoke like the other Impl methods; the Impl only logs.
		invoke(this, "clearAllFuzzyOptionsImpl", null, null);
	}
	public void clearAllFuzzyOptionsImpl() {
		writeLog("Find::clearAllFuzzyOptions");
	}

	//10.设置是否查找韩文字母的各种结尾
	public void setCorrectHangulEndings(boolean Value) {
		invoke(this, "setCorrectHangulEndingsImpl", new Class[] { boolean.class }, new Object[] { Value });
	}
	public void setCorrectHangulEndingsImpl(boolean Value) {
		writeLog("Find::setCorrectHangulEndings(" + Value + ")");
	}
	
	//11.查找韩文字母的各种结尾
	public boolean isCorrectHangulEndings() {
		return (Boolean) invoke(this, "isCorrectHangulEndingsImpl", null, null);
	}
	public boolean isCorrectHangulEndingsImpl() {
		writeLog("Find::isCorrectHangulEndings");
		// Always reports false; the setter above only logs.
		return false;
	}

	//12.设置要查找的文字格式
	public void setFont(Font font) {
		writeLog("Find::setFont(" + font + ")");
		// A null font is ignored and the stored font attributes are kept.
		if (font != null)
			mFind.setFontAttributes(font.getMFontAttribute());
	}	
	
	//12.1得到文本格式
	public Font getFont() {		
		writeLog("Find::getFont");
		FontAttributes attributes = mFind.getFontAttributes();
		// When no font attributes are stored, a new CharacterStyle is stored first, so the
		// returned Font always wraps attributes read back from mFind.
		if(attributes == null){
			mFind.setFontAttributes(new CharacterStyle(true));
			attributes = mFind.getFontAttributes();
		}
		return new Font(app, this, attributes, true);
	}
	
	//13.设置是否查找格式 
	public void setFormat(boolean flag) {
		writeLog("Find::setFormat(" + flag + ")");
		// Passing true changes nothing; isFormat reports what mFind holds.
		if (!flag) {
			mFind.clearFormat();
		}
	}

	//14.得到是否查找格式
	public boolean isFormat() {
		writeLog("Find::isFormat");
		return mFind.isFormat();
	}
	
	//15.是否向下查找
	public void setForward(boolean forward) {
		writeLog("Find::setForward(" + forward + ")");
		if (forward) {
			mFind.setDirection(0);
		} else {
			mFind.setDirection(1);
		}
	}
	
	//15.1得到是否向下查找
	public boolean isForward() {
		writeLog("Find::isForward");
		boolean flag = false;
		// Directions 0 and 2 report forward, 1 reports backward, and any other code falls to
		// false.
		switch (mFind.getDirection()) {
		case 0:
			flag =  true;
			break;
		case 1:
			flag =  false;
			break;
		case 2:
			flag =  true;
			break;		
		}
		return flag;
	}
	
	//16.是否已查找找到
	public boolean isFound() {
		writeLog("Find::isFound");
		// Outcome of the most recent execute; false before any run, and each run first resets it
		// to false.
		return result;
	}

	//17.是否获取图文混排内容的区域
	public Frame isFrame() {
		writeLog("Find::isFrame");
		return null;
	}
	
	//18.查找的文本是否高亮显示
	public int getHighlight() {
		writeLog("Find::getHighlight");
		// Maps stored codes 0, 1 and 2 to the returned values; any other code returns 0.
		switch (mFind.getHighlight()) {
		case 0:
			return 0;
		case 1:
			return -1;
		case 2:
			return 9999999;
		}
		return 0;
	}
	
	//18.1设置查找的文本是否高亮显示
	public void setHighlight(int flag) {
		writeLog("Find::setHighlight(" + flag + ")");
		// Only -1, 0 and 1 pass; -1 stores 1, while 0 and 1 both store 0 because 1 has no case of
		// its own.
		if ((flag < -1) || (flag > 1)) {
			throw new MacroRunException("参数越界: ");
		}
		int i = 0;
		switch (flag) {
		case -1:
			i = 1;
			break;
		case 0:
			i = 0;
			break;
		case 9999999:
			i = 2;
			break;		
		}
		mFind.setHighlight(i);
	}
	
	//20.得到查找格式的语言ID
	public int getLanguageID() {
		writeLog("Find::getLanguageID");
		// The language ID getters here return 0 and their setters only log.
		return 0;
	}

	//20.1设置查找格式的语言ID
	public void setLanguageID(int LangID) {
		writeLog("Find::setLanguageID(" + LangID + ")");
	}
	
	//21.得到查找格式的远东语言环境的语言ID
	public int getLanguageIDFarEast() {
		writeLog("Find::getLanguageIDFarEast");
		return 0;
	}

	//21.1设置查找格式的远东语言环境的语言ID
	public void setLanguageIDFarEast(int LangID) {
		writeLog("Find::setLanguageIDFarEast(" + LangID + ")");
	}

	//22.得到查找格式的非远东语言环境的语言ID
	public int getLanguageIDOther() {
		writeLog("Find::getLanguageIDOther");
		return 0;
	}

	//22.1设置查找格式的非远东语言环境的语言ID
	public void setLanguageIDOther(int value) {
		writeLog("Find::setLanguageIDOther(" + value + ")");
	}
	
	//23.判读是否使用"Alef Hamza"搜索
	public boolean isMatchAlefHamza() {
		writeLog("Find::isMatchAlefHamza");
		// These Match getters for options mFind does not hold return false, and their setters only
		// log.
		return false;
	}

	//23.1设置是否使用"Alef Hamza"搜索
	public void setMatchAlefHamza(boolean value) {
		writeLog("Find::setMatchAlefHamza(" + value + ")");
	}
	
	//24.是否值查找与单词所有形式相匹配
	public boolean isMatchAllWordForms() {
		writeLog("Find::isMatchAllWordForms");
		return false;
	}

	//24.1设置是否值查找与单词所有形式相匹配
	public void setMatchAllWordForms(boolean value) {
		writeLog("Find::setMatchAllWordForms(" + value + ")");
	}
	
	//25.是否查找双字节字符
	public boolean isMatchByte() {
		writeLog("Find::isMatchByte");
		return mFind.isMatchByte();
	}

	//25.1设置是否查找双字节字符
	public void setMatchByte(boolean flag) {
		writeLog("Find::setMatchByte(" + flag + ")");
		mFind.setMatchByte(flag);
	}
	
	//26.是否仅在控制符号的左、右边搜索。
	public boolean isMatchControl() {
		writeLog("Find::isMatchControl");
		return false;
	}

	//26.1设置是否仅在控制符号的左、右边搜索。
	public void setMatchControl(boolean value) {
		writeLog("Find::setMatchControl(" + value + ")");
	}
	
	//27.是否使用发音符号搜索。
	public boolean isMatchDiacritics() {
		writeLog("Find::isMatchDiacritics");
		return false;
	}

	//27.1设置是否使用发音符号搜索。
	public void setMatchDiacritics(boolean value) {
		writeLog("Find::setMatchDiacritics(" + value + ")");
	}
	
	//28.判断是否根据模糊匹配规则查找
	public boolean isMatchFuzzy() {
		writeLog("Find::isMatchFuzzy");
		return false;
	}

	//28.1设置是否根据模糊匹配规则查找
	public void setMatchFuzzy(boolean value) {
		writeLog("Find::setMatchFuzzy(" + value + ")");
	}
	
	//29.是否使用阿拉伯文中的 "Kashida" 字符。
	public boolean isMatchKashida() {
		writeLog("Find::isMatchKashida");
		return false;
	}

	//29.1设置是否使用阿拉伯文中的 "Kashida" 字符。
	public void setMatchKashida(boolean value) {
		writeLog("Find::setMatchKashida(" + value + ")");
	}
	
	//30.是否元音搜索
	public boolean isMatchSoundsLike() {
		writeLog("Find::isMatchSoundsLike");
		return false;
	}

	//30.1设置是否元音搜索
	public void setMatchSoundsLike(boolean value) {
		writeLog("Find::setMatchSoundsLike(" + value + ")");
	}
	
	//31.判断是否要查找完整的字词
	public boolean isMatchWholeWord() {
		writeLog("Find::isMatchWholeWord");
		return mFind.isWholeWord();
	}

	//31.1设置是否要查找完整的字词
	public void setMatchWholeWord(boolean flag) {
		writeLog("Find::setMatchWholeWord(" + flag + ")");
		mFind.setWholeWord(flag);
	}
	
	//32.是否用通配符搜索
	public boolean isMatchWildcards() {
		writeLog("Find::isMatchWildcards");
		return mFind.isMatchWildcards();
	}

	//32.1设置是否用通配符搜索
	public void setMatchWildcards(boolean flag) {
		writeLog("Find::setMatchWildcards(" + flag + ")");
		mFind.setMatchWildcards(flag);
	}
	
	//33.得到选项以禁止对特定范围拼写检查或句法检查
	public int getNoProofing() {
		writeLog("Find::getNoProofing");
		return 0;
	}

	//33.1设置选项以禁止对特定范围拼写检查或句法检查
	public void setNoProofing(int value) {
		writeLog("Find::setNoProofing(" + value + ")");
	}
	
	//34.得到对查找范围应用段落格式
	public ParagraphFormat getParagraphFormat() {
		writeLog("Find::getParagraphFormat");
		ParagraphAttributes attributes = mFind.getParagraphAttributes();
		if(attributes == null){
			// When no paragraph attributes are stored, a new DrawSource is stored first so the
			// returned format wraps stored attributes.
			mFind.setParagraphAttributes(new DrawSource());
			attributes = mFind.getParagraphAttributes();
		}
		return new ParagraphFormat(app, this, null,attributes);
	}
	
	//34.1设置对查找范围应用段落格式
	public void setParagraphFormat(ParagraphFormat format) {
		writeLog("Find::setParagraphFormat(" + format + ")");
		// A null format is ignored.
		if (format != null)
			mFind.setParagraphAttributes(format.getMParagraphFormat());
	}

	//35.得到替换文本
	public Replacement getReplacement() {
		writeLog("Find::getReplacement");
		// Created once, with the application's parent and mFind's replace options, so Replacement
		// edits change what executeImpl substitutes.
		if (replace==null) {
			replace =new Replacement(app, app.getParent(), mFind.getReplaceOptions());
		}
		return replace;
	}

	//36.设置所有模糊取值以便进行搜索
	public void setAllFuzzyOptions() {
		invoke(this, "setAllFuzzyOptionsImpl", null, null);
	}

	public void setAllFuzzyOptionsImpl() {
		writeLog("Find::setAllFuzzyOptions");
	}
	
	//37.得到查找格式的样式
	public Object getStyle() {
		writeLog("Find::getStyle");
		// Always null, even after setStyle has stored a name.
		return null;
	}
	
	//37.1设置查找格式的样式
	public void setStyle(Object style) {
		writeLog("Find::setStyle(" + style + ")");
		// Only a String style name is stored; other values are logged and ignored.
		if (style instanceof String)
			mFind.setStyle((String) style);
	}

	//38.得到是否重复搜索
	public int getWrap() {
		writeLog("Find::getWrap");
		// Returns 1 or 2, never 0, so setWrap(2) followed by getWrap gives 2 again.
		if (mFind.isWrap()){
			return 1;
		}else {
			return 2;
		}
	}
	
	//38.1设置是否重复搜索
	public void setWrap(int Wrap) {
		// Only 1 turns wrapping on; 0, 2 and any other value turn it off.
		mFind.setWrap(Wrap == 1);
	}
	
	public void resetRange(Range range) {
		// Routed through invoke; executeImpl calls this for Selection parents.
		invoke(this, "resetRangeImpl", 
				new Class[] { Range.class }, new Object[] { range });
	}
	public void resetRangeImpl(Range range) {
		// A null range leaves both the field and mFind's range unchanged.
		if (range == null)
			return;
		this.range = range;
		mFind.setRange(range.getMRange());
	}
}
