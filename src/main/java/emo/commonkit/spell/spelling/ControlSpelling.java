/*
 * Runs spell checking through a shared static SpellCheckThread that hasSpellingEngine creates
 * lazily. The constructor runs a whole session: it checks that an engine and the shared provider
 * are ready and asks the callback to begin. It then prepares a DocumentPane editor and opens a
 * SpellCheckDialog, and afterwards drops the thread and tells the callback to end. Static helpers
 * give suggestions, add words to the dictionary and check one sentence.
 */
package emo.commonkit.spell.spelling;

import emo.system.MessageBox;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import app.spell.check.SpellCheckController;
import app.chart.api.ChartCallback;
import text.chinese.ChineseUtils;
import app.common.spell.engine.core.SpellEngine;
import app.common.spell.engine.core.SuggestionList;

import java.awt.Frame;

public class ControlSpelling {

	protected static boolean hasChecked;
	private static SpellCheckThread checkThread;
	protected static final int MIN_SUGGEST_DEPTH = 30;
	protected static boolean isCheckEnd;
	/**
	 * Once readiness passes, freeLexicon and endSpellCheck run whether or not beginSpellCheck
	 * agreed; a failed test only resets provider.busy.
	 */
	public ControlSpelling(AppContext2 actx, Frame frame, boolean showMsg, ChartCallback callBack) { 
		if (hasSpellingEngine(actx, frame)&&SpellCheckThread.provider.available&&!SpellCheckThread.provider.busy) {
			isCheckEnd = false;
			if (callBack.beginSpellCheck(checkThread)) {
				TextEditor text = null;
				if (callBack instanceof SpellCheckController){
					
					text = ((SpellCheckController) callBack).getEditor();
				}
				if(text!=null && text instanceof DocumentPane ){
					((DocumentPane)text).hideLayoutButton();	
					((DocumentPane)text).hidePopups();
					text.unlockRefresh();
				}
				new SpellCheckDialog(actx, frame, showMsg, callBack);

			}
			freeLexicon();
			callBack.endSpellCheck();
		}else {
			SpellCheckThread.provider.busy = false;
		}
		
	}

	/**
	 * Shows w10800 when there is no engine and the provider is neither available nor busy. Shows
	 * w10798 when there is no engine and the provider is available but not busy. A busy provider
	 * passes even without an engine.
	 */
	private static boolean hasSpellingEngine(AppContext2 actx, Frame frame) {
		if(checkThread == null) {
			checkThread = new SpellCheckThread(actx);
		}
		if (SpellCheckThread.getEngine(actx) == null && !SpellCheckThread.provider.available&&!SpellCheckThread.provider.busy) {
			MessageBox.showMessage(frame, "w10800");
			return false;
		} else if (SpellCheckThread.getEngine(actx) == null&&!SpellCheckThread.provider.busy) {
			MessageBox.showMessage(frame, "w10798");
			return false;
		}
		return true;
	}
	/**
	 *  *获取拼错单词的建议列表
	 *  *@param word拼错的单词
	 *  *@return directionsArray与单词相似或相关的其他单词列表
	 
	 */
	public static String[] getSuggestions(AppContext2 actx, String word) {
		// word must be non-empty; a word starting with a Han character goes to the separate
		// suggester.
		if (ChineseUtils.startsWithHan(word.substring(0, 1))) {
			 return (SpellCheckThread.getSuggester(actx).getSuggestions(word));
		} else {
			String[] directionsArray = null;
			SpellEngine engine = SpellCheckThread.getEngine(actx);
			String directions;
			SuggestionList suggestions = new SuggestionList(16); 
			engine.suggest(word, MIN_SUGGEST_DEPTH, engine.suggestMode, suggestions);
			int size = suggestions.size(); 
			// No suggestions gives null, not an empty array.
			if (size > 0)
			{
				directionsArray = new String[ size ];
				for (int i =0; i < size; i++)
				{
					directions = suggestions.get(i);
					directionsArray[ i ] =  directions;
				}
				
			}
			
			return directionsArray;
		}
	}
	/**
	 *  *将字符串加入字典
	 *  *@param word需要加入的字符串
	 
	 */
	public static void addToDictional(AppContext2 actx, String word) {
		if (ChineseUtils.startsWithHan(word)) {
		} else {
			SpellEngine engine = SpellCheckThread.getEngine(actx);
			SpellCheckDialog.setProviders(engine.providers);
			SpellCheckDialog.addWord(word, engine.getComponents());
		}
	}

	/**
	 * 返回当前文档是否已检查
	 */
	public static boolean hasChecked() {
		return hasChecked;
	}
	/**
	 * 对输入的字符串进行拼写检查
	 */
	public static int[] checkSentence(AppContext2 actx, String text) {		
		// 当对输入文字进行语法检查时，词典没导入时，不探测					
		if (!hasSpellingEngine(actx, actx.getFrame())) {
			return null;
		}
		// Collecting is on only for this check, and the spans are read after it ends.
		checkThread.setCollecting(true);
		checkThread.check(text);
		checkThread.setCollecting(false);
		return checkThread.getErrorSpans();
	}
	/**
	 * @return 返回字符检查是否结束
	 */
	public static boolean isCheckEnd() {
		return isCheckEnd;
	}
	/**
	 * @param isCheckEnd 设置字符检查是否结束
	 */
	public static void setIsCheckEnd(boolean isCheckEnd) {
		ControlSpelling.isCheckEnd = isCheckEnd;
	}

	private void freeLexicon() {
		// The next hasSpellingEngine call then creates a new thread.
		checkThread = null;
	}

}
