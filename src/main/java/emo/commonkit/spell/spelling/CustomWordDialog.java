/*
 * A modal dialog for editing the user word list. The list shows the lexicon's words, sorted by
 * WordSorter, followed by the lines of custom.dic. As the user edits the text field, caretUpdate
 * and keyReleased look the text up with the binary search in findInsertIndex, then enable either
 * Add or Delete. addWord sends words made only of ASCII letters and '.' to the lexicon, and
 * Han-leading words to custom.dic. deleteWord tries custom.dic first and then the lexicon.
 * findInsertIndex leaves its result in the shared fields insertIndex and foundIndex, which its
 * callers read.
 */
package emo.commonkit.spell.spelling;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ETextField;
import emo.system.MessageBox;
import emo.system.ErrorLog;
import emo.system.AppContext2;

import app.api.chart.ChartCallback;
import app.api.edit.listener.CellEditorInterface;
import app.dict.core.data.base.Dispatch;
import app.dict.core.data.base.Lexicon;
import app.dict.core.data.util.WordSorter;
import dict.lexicon.DictFileUtil;
import app.dict.tools.suggest.Suggester;
import text.chinese.ChineseUtils;
import app.doc.util.EditEvent;
import app.sync.dict.event.DictEvents;

import ui.LayoutMetrics;
import gui.frame.FrameEdge;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 自定义用户词典对话框
 *
 */
public class CustomWordDialog extends EDialog
		implements ActionListener, KeyListener, ListSelectionListener,
		MouseListener, CellEditorInterface {
	/**
	 * Static, so every instance shares the height that init returns, and each new dialog passes in
	 * the previous value.
	 */
	private static int layoutHeight;

	private EButton addWordButton;
	private EButton deleteWordButton;

	private ETextField wordField;

	private ELabel listLabel;

	transient EList wordList;

	/**
	 * 词典列表模型
	 */
	transient DefaultListModel wordModel;

	/**
	 * The trimmed text of the last add or delete; addWord and deleteWord overwrite it before use.
	 */
	transient String currentWord = "";

	protected Lexicon lexicon;

	private ChartCallback lexiconManager;

	/**
	 * Checked before the characters in addWord; for example, a 65-character entry gets message
	 * w11125 and is never added.
	 */
	private int maxWordLength = 64;

	private AppContext2 host;

	private String customDictFile;

	// 置位时跳过下一次列表选择事件
	private boolean suppressSelection;

	// 单词对应的索引
	private int insertIndex;

	// 已存在单词在列表中的索引
	private int foundIndex;

	// 文本框上最近的文本
	private String lastText;

	/**
	 * Builds the controls, sizes the dialog and loads the words before show(). Selecting row 0
	 * fires valueChanged, which copies that word into the field and enables Delete.
	 */
	public CustomWordDialog(AppContext2 host, JDialog frame, Lexicon lexicon, ChartCallback tableManager) {
		super(frame, true);

		setTitle("自定义用户词典");

		this.lexicon = lexicon;
		lexiconManager = tableManager;
		this.host = host;

		// Resolves custom.dic under the chineseDic folder of the host's lexicon directory; Han
		// words are added to and removed from this file as plain lines.
		customDictFile = new StringBuilder().append(ChineseUtils.getLexiconDir(host)).append(
				"chineseDic").append(File.separator).append("custom.dic")
				.toString();
		buildUi();

		layoutHeight = init(layoutHeight, FrameEdge.DIALOG_WIDTH, LayoutMetrics.ROW_HEIGHT * 2 + LayoutMetrics.LABEL_GAP + FrameEdge.LIST_HEIGHT);
		loadWords();

		if (wordModel.size() > 0) {
			wordList.setSelectedIndex(0);
		}

		show();
	}

	private void buildUi() {
		// cancel is a field inherited from EDialog; addWord moves focus to it after a successful
		// insert.
		cancel = new EButton("确定");
		cancel.added(panel, FrameEdge.BUTTON_X, LayoutMetrics.ROW_HEIGHT * 2 + LayoutMetrics.LABEL_GAP + FrameEdge.LIST_HEIGHT - LayoutMetrics.BUTTON_HEIGHT, FrameEdge.BUTTON_WIDTH, this);

		addWordButton = new EButton("添加单词(A)", 'A', panel, FrameEdge.BUTTON_X, FrameEdge.BUTTON_Y,
				FrameEdge.BUTTON_WIDTH, this);
		deleteWordButton = new EButton("删除单词(D)", 'D', panel, FrameEdge.BUTTON_X, addWordButton.getY()
				+ LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BUTTON_GAP, FrameEdge.BUTTON_WIDTH,
				this);
		// Both buttons stay disabled until the field text or a list selection tells which action
		// applies.
		addWordButton.setEnabled(false);
		deleteWordButton.setEnabled(false);

		wordField = new ETextField("", FrameEdge.FIELD_WIDTH);
		wordField.added(panel, FrameEdge.FIELD_X, FrameEdge.FIELD_Y,
				new ELabel("单词(W):", 'W'), -1, this);

		listLabel = new ELabel("单词列表(L):", 'L');

		wordModel = new DefaultListModel();
		wordList = new EList(FrameEdge.LIST_WIDTH, FrameEdge.LIST_HEIGHT);
		wordList.added(panel, 0, LayoutMetrics.ROW_HEIGHT + LayoutMetrics.LABEL_GAP, listLabel, -1, this);
		wordList.setModel(wordModel);
		wordList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		wordField.addEditListener(this);

		wordList.addMouseListener(this);
		wordList.addListSelectionListener(this);
		wordList.addKeyListener(this);
		addWordButton.addActionListener(this);
		deleteWordButton.addActionListener(this);
	}

	/**
	 * 加载用户自定义词典
	 */
	private void loadWords() {
		wordModel.removeAllElements();
		// Sized from getWordCount, so the words() enumeration must yield exactly that many entries
		// to fill the array without gaps.
		String[] words = new String[lexicon.getWordCount()];

		int j = 0;

		for (Enumeration enumeration = lexicon.words(); enumeration.hasMoreElements(); ) {
			words[j++] = (String) enumeration.nextElement();
		}

		WordSorter.sort(words);

		int size = words.length;

		for (j = 0; j < size; j++) {
			wordModel.addElement(words[j]);
		}
		// The custom.dic lines are appended after the sorted lexicon words, not merged into their
		// order. A null result counts as an empty file.
		ArrayList list = DictFileUtil.readUniqueLines(customDictFile);
		size = list != null ? list.size() : 0;
		for (j = 0; j < size; j++) {
			wordModel.addElement(list.get(j));
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();

		if (source == addWordButton) {
			addWord();
		} else if (source == deleteWordButton) {
			deleteWord();
		}
	}

	/**
	 * 将文本框中的单词添加进词典，有选择的添加
	 */
	private void addWord() {
		// Trimming here means " cat " is stored as "cat", whereas caretUpdate and keyReleased
		// search with normalizeText's output.
		currentWord = (wordField.getText()).trim();

		int wordLen = currentWord.length();

		// Only letters A–Z, a–z and '.' go into the lexicon; other input is accepted only when
		// ChineseUtils.startsWithHan holds and it is appended to custom.dic.
		if (wordLen <= maxWordLength) {
			// 是否是英文或者英文相关的符号word
			// 可以添加文本框中的
			// words 到字典中
			boolean canAddEnglish = true;

			// Stops at the first character outside A–Z, a–z and '.'. For example, "don't" fails at
			// the apostrophe and takes the custom.dic branch instead.
			for (int i = 0; i < wordLen; i++) {
				if (!isWordChar(currentWord.charAt(i))) {
					canAddEnglish = false;

					break;
				}
			}

			//对已输入的词(必须不为中文)只要处于 可以添加单词 状态就添加到词典中
			if (currentWord.length() > 0 && canAddEnglish) {
				try {
					// 105 and the empty string are passed through unchanged. The word is encoded
					// by Dispatch before it reaches the lexicon.
					lexicon.addWord(Dispatch.encode(currentWord), 105, "");
					DictEvents.fireWordAdded(host, currentWord);
				} catch (Exception e) {
					ErrorLog.log("WP021092", e);
					return;
				} finally {
					// The finally block also runs after the catch returns, so lexiconManager, the
					// buttons and the list are updated even when addWord threw.
					lexiconManager.updateWord(currentWord.length(),
							currentWord, 1, true);

					insertIndex = findInsertIndex(wordModel, currentWord);
					addWordButton.setEnabled(false);
					deleteWordButton.setEnabled(true);

					// A negative index means findInsertIndex found the word already listed, so it
					// is not inserted twice.
					if (insertIndex < 0) {
						return;
					}

					wordModel.insertElementAt(currentWord, insertIndex);

					wordList.setSelectedIndex(insertIndex);

					// 添加到列表框后将焦点转移到cancel按钮
					cancel.requestFocus();
				}
			} else if (!canAddEnglish) {
				// The file is appended only after the Han check passes, because the &&
				// short-circuits. If the append reports failure, the same w11501 message appears
				// as for rejected input.
				if (currentWord.length() > 0
						&& ChineseUtils.startsWithHan(currentWord)
						&& DictFileUtil.appendLine(customDictFile,
						currentWord)) {
					// The custom.dic path saves the Suggester as well; the lexicon path does not
					// call saveLexicon.
					saveLexicon();
					lexiconManager.updateWord(currentWord.length(),
							currentWord, 1, true);

					insertIndex = findInsertIndex(wordModel, currentWord);

					if (insertIndex > -1) {
						wordModel.insertElementAt(currentWord, insertIndex);

						wordList.setSelectedIndex(insertIndex);

						// 添加到列表框后将焦点转移到cancel按钮
						cancel.requestFocus();
					}
				} else {
					MessageBox.show("w11501");
					wordField.requestFocus();
					wordField.selectAll();
				}
			}
		} else {
			MessageBox.show("w11125");
			wordField.requestFocus();
			wordField.selectAll();
		}
	}

	/**
	 * 检查单词中是否单个非法字符
	 *
	 * @param ch 检查的字符
	 * @return 如果是合法字符返回true，否则返回false
	 */
	private boolean isWordChar(char ch) {
		// Only ASCII letters and the period count as word characters; digits, hyphens and
		// non-ASCII letters all return false.
		if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
				|| ch == '.') {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 删除词典中选中的单词
	 */
	private void deleteWord() {
		// The word comes from the text field, not the list selection, so the two must agree for
		// the right row to be removed.
		currentWord = (wordField.getText()).trim();

		// A Han word that removeLine finds in custom.dic is removed here and the method returns
		// early. Any other word falls through to the lexicon.
		if (ChineseUtils.startsWithHan(currentWord) && DictFileUtil.removeLine(customDictFile, currentWord)) {
			// 从自定义的词典删除了该单词，直接删除成功
			saveLexicon();
			lexiconManager.updateWord(currentWord.length(),
					currentWord, 1, false);
			wordModel.removeElement(currentWord);
			deleteWordButton.setEnabled(false);
			addWordButton.setEnabled(false);
			wordField.setText("");
			wordField.requestFocus();
			return;
		}

		try {
			// As in addWord, the finally block runs even after the catch returns, so the row is
			// removed from the list whether or not the lexicon removal succeeded.
			lexicon.removeWord(currentWord);
			DictEvents.fireWordRemoved(host, currentWord);
		} catch (Exception e) {
			ErrorLog.log("WP021091", e);
			return;
		} finally {
			lexiconManager.updateWord(currentWord.length(),
					currentWord, 1, false);
			wordModel.removeElement(currentWord);
			deleteWordButton.setEnabled(false);
			addWordButton.setEnabled(false);
			wordField.setText("");
			wordField.requestFocus();
		}
	}

	/**
	 * Does nothing when the list is empty or nothing is selected. Otherwise it copies the
	 * selection into the field and offers Delete.
	 */
	private void fillFromSelection() {
		if ((wordList.getModel()).getSize() > 0
				&& wordList.getSelectedValue() != null) {
			String select = (wordList.getSelectedValue()).toString();
			wordField.setText(select);
			addWordButton.setEnabled(false);
			deleteWordButton.setEnabled(true);
		}
	}

	/**
	 * 查找单词字典中的正确的位置
	 *
	 * @param dict 单词列表模型
	 * @param item 要插入的单词
	 * @return 插入的位置, -1表示该单词已经在字典中
	 */
	private int findInsertIndex(DefaultListModel dict, String item) {
		int size = dict.size();

		// 空表的特殊情况
		if (size == 0) {
			return 0;
		}

		// 使用二分查找标准插入位置
		int start = 0;
		int end = size;

		int index = 0;
		int res = 0;

		// Keeps start below end, with start's element less than the item. The loop stops when end
		// is start+1. For example, ["apple","cat","dog"] and "bee": index 1 gives "cat" > "bee",
		// so end becomes 1.
		while (start < end - 1) {
			index = (start + end) / 2;
			res = item.compareToIgnoreCase(dict.elementAt(index).toString());

			if (res > 0) {
				start = index;
			} else if (res == 0) {
				// 重复录入，返回表示已存在的index
				foundIndex = index;
				return -1;
			} else {
				end = index;
			}
		}

		// 转移到最后的比较
		index = (start + end) / 2;
		res = item.compareToIgnoreCase(dict.elementAt(index).toString());

		if (res == 0) {
			foundIndex = index;
			return -1;
		}

		// For "aa" against the same list, the final comparison with "apple" is negative, so 0 is
		// returned and the item goes first.
		return (res > 0) ? end : start;
	}

	/**
	 * Invoked when a key has been pressed.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		// Enter on the list closes the dialog, and so does a double-click in mouseClicked.
		if (e.getSource() == wordList) {
			if (e.getKeyChar() == '\n') {
				close();
			}
		}
	}

	@Override
	public void caretUpdate(EditEvent event) {
		// lastText filters out caret moves that leave the text unchanged, so a lookup runs only
		// when the content actually changes.
		if (event.getEditor().equals(wordField)) {
			String contentNew = wordField.getText();

			if (!contentNew.equals(lastText)) {
				lastText = contentNew;

				boolean isAlNum = false;

				//不支持反向查找中有空格和TAB
				//如果录入的是英文的话，空格或TAB之后的都不用加入到词典中
				if (ChineseUtils.startsWithHan(contentNew)) {
					isAlNum = true;
				} else {
					// For non-Han input, the text is rejected if normalizeText returns null,
					// leaves a space or tab, or leaves only blanks.
					contentNew = SpellCheckThread.normalizeText(contentNew);
					if (contentNew != null
							&& contentNew.indexOf(' ') == -1
							&& contentNew.indexOf('\t') == -1
							&& !contentNew.trim().equals("")) {
						isAlNum = true;
					}
				}
				if (isAlNum) {
					insertIndex = findInsertIndex(wordModel, contentNew);
					//匹配的字符串都没找到
					if (insertIndex > -1) {
						addWordButton.setEnabled(true);
						deleteWordButton.setEnabled(false);
					}//找到了，选中这个词
					else {
						// The word is already listed, so its row is selected, which lets Delete
						// act on it.
						wordList.setSelectedIndex(foundIndex);
						addWordButton.setEnabled(false);
						deleteWordButton.setEnabled(true);
					}
				} else {
					// Input that fails both checks disables both buttons. keyReleased, by
					// contrast, leaves them as they were in that case.
					addWordButton.setEnabled(false);
					deleteWordButton.setEnabled(false);
				}
			}
		}

	}

	/**
	 * Invoked when a key has been released.
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		// Reads the field text whatever component raised the key event. Enter adds the word, while
		// Space and Tab are ignored.
		int code = e.getKeyCode();

		if (code == KeyEvent.VK_ENTER) {
			addWord();
		} else if (code == KeyEvent.VK_SPACE || code == KeyEvent.VK_TAB) {

		} else {
			String strMatch = wordField.getText();
			boolean isAlNum = false;

			//不支持反向查找中有空格和TAB
			//如果录入的是英文的话，空格或TAB之后的都不用加入到词典中
			if (ChineseUtils.startsWithHan(strMatch)) {
				isAlNum = true;
			} else {
				strMatch = SpellCheckThread.normalizeText(strMatch);
				if (strMatch != null
						&& strMatch.indexOf(' ') == -1
						&& strMatch.indexOf('\t') == -1
						&& !strMatch.trim().equals("")) {
					isAlNum = true;
				}
			}

			if (isAlNum) {
				insertIndex = findInsertIndex(wordModel, strMatch);

				if (insertIndex > -1) {
					addWordButton.setEnabled(true);
					deleteWordButton.setEnabled(false);
				} else {
					wordList.setSelectedIndex(foundIndex);
					addWordButton.setEnabled(false);
					deleteWordButton.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Invoked when a key has been typed.
	 */
	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * <code>ValueChanged</code>被通知列表中某个值改变了。
	 *
	 * @param e 选择改变事件。
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// One set of suppressSelection swallows exactly one selection event, because the flag is
		// reset right away.
		if (!suppressSelection) {
			fillFromSelection();
		} else {
			suppressSelection = false;
		}
	}

	/**
	 * Invoked when the mouse button has been clicked (pressed and released) on
	 * a component.
	 *
	 * @param e 用户引发的事件
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// A single click fills the field from the selected row; a double click closes the dialog.
		// Other click counts are ignored.
		int clickNum = e.getClickCount();

		if (clickNum == 1) {
			fillFromSelection();
		} else if (clickNum == 2) {
			close();
		}
	}

	/**
	 * Invoked when the mouse enters a component.
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * Invoked when the mouse exits a component.
	 */
	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * 由当前对话框控制lexicon的保存
	 */
	public void saveLexicon() {
		// Does nothing when no Suggester is registered for this host.
		Suggester suggester = SpellCheckThread.getSuggester(host);
		if (suggester != null) {
			suggester.save();
		}
	}

	/**
	 * Invoked when the mouse button has been pressed on a component.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
	}

	/**
	 * Invoked when mouse button has been released on a component.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
	}
}
