/*
 * Keeps a list of dictionary files in a properties file, where each key is a file path and each
 * value is "true" or "false" for whether that file is checked. Each constructor builds the layout,
 * then loads the properties file (creating it if needed), then fills the list through refreshList,
 * and finally shows the dialog. The buttons can create an empty .dic file, add an existing file,
 * remove the selected entry, or open the word editor. New and Add store the path with "false" and
 * rebuild the list. OK writes each row's path with its current check state, while Cancel and
 * Escape save config as it stands. pathList and listModel run in parallel, so index i of pathList
 * is the full path of list row i.
 */
package emo.commonkit.spell.spelling;

import game.commonkit.DlgUtility;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;
import emo.system.AppPaths;
import emo.system.AppContext2;

import app.api.chart.ChartCallback;
import app.dict.core.data.base.Lexicon;
import dict.lexicon.DictFileUtil;
import app.filedialog.FileFilter;
import app.filedialog.OpenFileDialog;
import app.savedialog.FileSaveDialog;
import app.shape.menu.FileDialogs;
import ui.controls.ItemRenderer;
import ui.controls.ListItem;
import ui.controls.SelectionListBase;

import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 自定义词典管理对话框
 *
 */
public class CustomDictDialog extends EDialog
	implements ActionListener, MouseListener, KeyListener, ListSelectionListener {

	/**
	 * Full path strings in the same order as listModel rows. refreshList rebuilds both together,
	 * and the button and selection handlers read it using list indices.
	 */
	private ArrayList pathList = new ArrayList();
	private DefaultListModel listModel;
	private SelectionListBase wordList;
	private ELabel pathLabel;
	/**
	 * Properties file that lists each dictionary path with its checked flag. It is read in
	 * loadConfig and written by OK, Cancel and Escape.
	 */
	private String customDictPath = new StringBuilder().append(AppPaths.getPath(7)).append(File.separator).append("Lexicon")
			.append(File.separator).append("custom_dic.properties")
			.toString();
	/**
	 * Used in three places: the path label shows it first, it backs the fallback row when config
	 * has no path keys, and updateSelection disables Delete when it is selected.
	 */
	private String mainDictPath = new StringBuilder().append(AppPaths.getPath(7)).append(File.separator).append("Lexicon")
			.append(File.separator).append("chineseDic").append(File.separator).append("main.dic")
			.toString();
	private EButton modifyButton;
	private EButton newButton;
	private EButton addButton;
	private EButton deleteButton;
	private FontMetrics fontMetrics = getFontMetrics(UIConstants.FONT);
	private int pathLabelWidth;
	private int dialogWidth = UIConstants.DPIAdjust(400);
	private int listWidth = UIConstants.DPIAdjust(320);
	private Lexicon lexicon;
	private ChartCallback lexiconManager;
	private AppContext2 host;
	/**
	 * Static, so every instance shares it. buildUi passes it to init and stores the result back.
	 */
	private static int layoutHeight;
	private Properties config;
	/**
	 * savedPaths and savedChecked are a snapshot of each row's path and check state, taken at the
	 * start of refreshList so the checks survive the rebuild.
	 */
	private ArrayList savedPaths;
	private ArrayList savedChecked;

	public CustomDictDialog(Dialog parent, boolean modal) {
		super(parent, modal);
		setTitle("自定义词典");

		// buildUi must run before loadConfig, because refreshList uses listModel, wordList,
		// pathList and pathLabel.
		buildUi();
		loadConfig();
		show();
	}

	public CustomDictDialog(AppContext2 host, Frame parent, boolean modal) {
		super(parent, modal);
		setTitle("自定义词典");
		this.host = host;

		buildUi();
		loadConfig();
		show();
	}

	public CustomDictDialog(AppContext2 host, JDialog parent, Lexicon lexicon, ChartCallback lexiconManager, boolean modal) {
		super(parent, modal);
		this.host = host;

		this.lexicon = lexicon;
		this.lexiconManager = lexiconManager;

		setTitle("自定义词典");

		buildUi();
		loadConfig();
		show();
	}

	private void buildUi() {
		int startTop = 0;
		// Left edge of the top separator: the width of one caption plus four horizontal gaps.
		int itemX = fontMetrics.stringWidth("建议(N):")
				+ 4 * LayoutMetrics.H_GAP;

		JSeparator splitLine = new JSeparator();
		splitLine.setForeground(Color.gray);
		EBeanUtilities.added(splitLine, panel, itemX, startTop + LayoutMetrics.ROW_HEIGHT / 2, dialogWidth - itemX,
				LayoutMetrics.ROW_HEIGHT);
		startTop += LayoutMetrics.ROW_HEIGHT;

		// The button column is as wide as the widest of five captions plus one gap, and is
		// right-aligned. The list takes the width to its left, less one gap.
		int buttonWidth = Math.max(
						Math.max(
								Math.max(
										Math.max(
												fontMetrics.stringWidth("修改(M)..."),
												fontMetrics.stringWidth("更改默认设置(C)")),
										fontMetrics.stringWidth("新建(N)...")),
								fontMetrics.stringWidth("添加(A)...")),
						fontMetrics.stringWidth("删除(R)")) + LayoutMetrics.H_GAP;
		int buttonX = dialogWidth - buttonWidth;

		listWidth = buttonX - LayoutMetrics.H_GAP;
		modifyButton = new EButton("修改(M)...", 'M', panel, buttonX, startTop, buttonWidth, this);
		modifyButton.addActionListener(this);
		startTop += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.BUTTON_V_GAP;

		newButton = new EButton("新建(N)...", 'N', panel, buttonX, startTop, buttonWidth, this);
		newButton.addActionListener(this);
		startTop += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.BUTTON_V_GAP;

		addButton = new EButton("添加(A)...", 'A', panel, buttonX, startTop, buttonWidth, this);
		addButton.addActionListener(this);
		startTop += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.BUTTON_V_GAP;

		deleteButton = new EButton("删除(R)", 'R', panel, buttonX, startTop, buttonWidth, this);
		deleteButton.addActionListener(this);
		startTop += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GROUP_GAP;

		ELabel label = new ELabel("完整路径:");
		label.added(panel, 0, startTop);
		listModel = new DefaultListModel();
		// The list height is startTop minus one row, so the list ends one row above the "完整路径:"
		// row.
		wordList = new SelectionListBase(listModel, listWidth, startTop - LayoutMetrics.ROW_HEIGHT, false);
		wordList.disableDoubleClick();
		wordList.setCellRenderer(new ItemRenderer());
		wordList.added(panel, 0, 0, new ELabel("词典列表(L)", 'L'), -1, this);

		wordList.addListSelectionListener(this);
		wordList.addKeyListener(this);
		wordList.addMouseListener(this);

		int pathLabelX = fontMetrics.stringWidth("完整路径:")
				+ 2 * LayoutMetrics.H_GAP;
		// Width left for the path text after the caption, two gaps and the button column. fitText
		// shortens every shown path to this width.
		pathLabelWidth = dialogWidth
				- fontMetrics.stringWidth("完整路径:")
				- 2 * LayoutMetrics.H_GAP
				- buttonWidth;

		pathLabel = new ELabel(DlgUtility.fitText(mainDictPath, fontMetrics,
				pathLabelWidth));
		pathLabel.added(panel, pathLabelX, startTop);
		startTop += LayoutMetrics.ROW_HEIGHT / 2;

		splitLine = new JSeparator();
		splitLine.setForeground(Color.gray);
		EBeanUtilities.added(splitLine, panel, 0, startTop + LayoutMetrics.ROW_HEIGHT / 2, dialogWidth, LayoutMetrics.ROW_HEIGHT);
		startTop += LayoutMetrics.ROW_HEIGHT;

		ok = new EButton("确定", panel, dialogWidth - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.BUTTON_GAP, startTop, this);
		ok.addActionListener(this);
		cancel = new EButton("取消", panel, dialogWidth - LayoutMetrics.BUTTON_WIDTH, startTop, this);
		cancel.addActionListener(this);
		setButton(ok, cancel);

		startTop += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GROUP_GAP;
		layoutHeight = init(layoutHeight, dialogWidth, startTop);
	}

	private void loadConfig() {
		// If no properties file loads, one is written holding only mainDictPath with "true", and
		// then it is reloaded. The content list alternates path and flag, which is the same form
		// OK writes.
		config = DictFileUtil.loadProperties(customDictPath);

		if (config == null) {
			ArrayList content = new ArrayList();
			content.add(mainDictPath);
			content.add("true");
			DictFileUtil.writeProperties(customDictPath, content);
			config = DictFileUtil.loadProperties(customDictPath);
		}

		refreshList(null);
	}

	/**
	 * 根据config刷新词典列表
	 */
	private void refreshList(String selectedName) {
		if (config == null) {
			return;
		}

		if (savedPaths == null) {
			savedPaths = new ArrayList();
		} else {
			savedPaths.clear();
		}

		if (savedChecked == null) {
			savedChecked = new ArrayList();
		} else {
			savedChecked.clear();
		}

		// The first call, from loadConfig, finds an empty listModel, so the snapshot is empty and
		// the flags in config decide the checks. Later calls keep whatever the user has checked.
		if (listModel != null && pathList != null) {
			int size = listModel.getSize();

			for (int i = 0; i < size; i++) {
				savedPaths.add(pathList.get(i));
				savedChecked.add(Boolean.valueOf(wordList.isSelected(i)));
			}
		}

		listModel.removeAllElements();
		pathList.clear();

		int selectedIndex = 0;
		int index = 0;

		// index counts only accepted keys: a skipped key's index-- cancels the loop's increment.
		// For keys "a" then "/x/b.dic", "a" is skipped and "/x/b.dic" gets index 0. Rows follow
		// the Properties enumeration order.
		for (Enumeration e = config.propertyNames(); e.hasMoreElements(); index++) {
			String key = (String) e.nextElement();
			String value = config.getProperty(key);
			int pos;

			// Only keys containing File.separatorChar become rows. The row shows the text after
			// the last separator and is checked when the value is "true".
			if (key != null && (pos = key.lastIndexOf(String.valueOf(File.separatorChar))) >= 0) {
				// The named path becomes the selected row and is shown checked. Only the local
				// value changes; config keeps its stored flag.
				if (selectedName != null && key.equals(selectedName)) {
					selectedIndex = index;
					value = "true";
				}
				ListItem item = new ListItem(key.substring(pos + 1), "true".equals(value));
				listModel.addElement(item);
				pathList.add(key);
			} else {
				index--;
			}
		}

		// When no key qualifies, a single checked main.dic row backed by mainDictPath is shown.
		// config itself is left unchanged.
		if (listModel.size() < 1) {
			listModel.addElement(new ListItem("main.dic", true));
			pathList.add(mainDictPath);
			String path = DlgUtility.fitText(mainDictPath,
					fontMetrics, pathLabelWidth);

			pathLabel.setText(path);
		} else {
			int size = listModel.getSize();
			int saveSize = savedPaths.size();

			// Restores check states by matching paths. This runs after the forced check, so a
			// selectedName already in the snapshot keeps its old state, while a newly added path
			// stays checked.
			if (saveSize > 0) {
				for (int j = 0; j < size; j++) {
					for (int i = 0; i < saveSize; i++) {
						if (((String) pathList.get(j)).equals(savedPaths.get(i))) {
							wordList.setSelected((Boolean) savedChecked.get(i), j);
						}
					}
				}
			}
		}

		wordList.setSelectedIndex(selectedIndex);
		wordList.ensureIndexIsVisible(selectedIndex);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		// OK takes the flags from the list's check states, not from config. For each row it writes
		// the path and then "true" or "false".
		if (source == ok) {
			int size = listModel.getSize();
			ArrayList<String> content = new ArrayList<String>();

			for (int i = 0; i < size; i++) {
				content.add((String) pathList.get(i));
				content.add(String.valueOf(wordList.isSelected(i)));
			}

			DictFileUtil.writeProperties(customDictPath, content);
			close();
		} else if (source == cancel) {
			// Cancel saves config, which includes the entries added or deleted in this session.
			// Their flags are the loaded ones, or "false" for new paths, not the list's checks.
			saveAndClose();
		} else if (source == modifyButton) {
			// lexicon and lexiconManager are null unless the dialog was built with the third
			// constructor.
			new CustomWordDialog(host, this, lexicon, lexiconManager);
		} else if (source == newButton) {
			String path = null;
			File file = null;
			FileSaveDialog fileDialog = null;

			// UIConstants.OS selects which file dialog to use. Both branches leave file null when
			// nothing is chosen.
			if (UIConstants.OS == 1) {
				File[] files = FileDialogs.showSaveDialog(this, host, 1, false,
						"创建自定义词典",
						new String[]{"*.dic", "词典文件"},
						null, true);

				if (files != null && files.length > 0) {
					file = files[0];
				}
			} else {
				fileDialog = new FileSaveDialog(host, host
						.getMainFrame(), "");
				FileFilter filter = new FileFilter(new String[]{"dic"}, "词典文件");
				fileDialog.addFilter(filter);
				fileDialog.selectFilter(filter);
				fileDialog.setTitle("创建自定义词典");
				fileDialog.show();
				file = fileDialog.getSelectedFile();
			}

			// When nothing is chosen, this dialog is shown again, and the save dialog (if one was
			// created) is released before returning.
			if (file == null) {
				// 恢复窗口显示
				setVisible(true);

				if (fileDialog != null) {
					fileDialog.releaseResources();
				}

				return;
			}

			path = file.getPath();

			// Adds the extension when it is missing: "/d/my" becomes "/d/my.dic", and "/d/my.dic"
			// is kept as it is.
			if (!path.endsWith(".dic")) {
				path += ".dic";
			}

			boolean result = false;

			try {
				// Opening a FileOutputStream creates the file, or empties it if it exists. On any
				// exception result stays false and config is not touched.
				FileOutputStream fos = new FileOutputStream(path);
				fos.flush();
				fos.close();
				result = true;
			} catch (Exception ex) {
			}

			if (result) {
				if (config != null) {
					// put returns the previous value. Only a path new to config triggers a
					// rebuild; a path already listed just has its stored flag reset to "false".
					String old = (String) config.put(path, "false");

					if (old == null) {
						refreshList(path);
					}
				}
			}
		} else if (source == addButton) {
			File file = null;

			if (UIConstants.OS == 1) {
				File[] files = FileDialogs.chooseFiles(this, host, true, false, "添加自定义词典", new String[]{"*.dic", "词典文件", "*.*", "所有文件"});

				if (files != null && files.length > 0) {
					file = files[0];
				}
			} else {
				OpenFileDialog fileDialog = new OpenFileDialog(host, host.getMainFrame());
				FileFilter filter = new FileFilter("dic", "词典文件");
				fileDialog.addFilter(filter);
				fileDialog.selectFilter(filter);
				fileDialog.setTitle("添加自定义词典");
				fileDialog.show();
				file = fileDialog.getSelectedFile();
				fileDialog.releaseResources();
			}

			if (file == null) {
				setVisible(true);
				return;
			}

			// Only an existing regular file is added, with the same put-and-refresh rule as New.
			if (file != null && file.isFile()) {
				String path = file.getPath();

				if (config != null) {
					String old = (String) config.put(path, "false");

					if (old == null) {
						refreshList(path);
					}
				}
			}
		} else if (source == deleteButton) {
			// pathList still holds the old rows here. The previous row's path is selected next:
			// deleting row 2 selects old row 1's path. Deleting row 0 passes the removed path,
			// which matches no row, so row 0 stays selected.
			int index = wordList.getSelectedIndex();

			if (config != null) {
				config.remove(pathList.get(index));
			}

			if (index <= 0) {
				refreshList((String) pathList.get(0));
			} else {
				refreshList((String) pathList.get(index - 1));
			}
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Acts only once the selection has settled, so one change updates the label and button
		// once.
		if (!e.getValueIsAdjusting()) {
			updateSelection(wordList.getSelectedIndex());
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_SPACE) {
			updateSelection(wordList.getSelectedIndex());
		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			saveAndClose();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// On a left-button release over a row that ends up unchecked, the default buttons are set
		// again and focus goes back to the list.
		if (SwingUtilities.isLeftMouseButton(e)) {
			int pos = wordList.getSelectedIndex();

			if (!wordList.isSelected(pos)) {
				setButton(ok, cancel);
				wordList.requestFocus();
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Indices past the end use the last path, and a negative index gives an empty path. Delete
	 * stays disabled for the main dictionary and for an empty path.
	 */
	private void updateSelection(int index) {
		String path = "";

		if (index >= 0 && index < pathList.size()) {
			path = (String) pathList.get(index);
		} else if (index < 0) {
			path = "";
		} else {
			path = (String) pathList.get(pathList.size() - 1);
		}

		if (path.equals(mainDictPath) || path.equals("")) {
			deleteButton.setEnabled(false);
		} else {
			deleteButton.setEnabled(true);
		}

		pathLabel.setText(DlgUtility.fitText(path, fontMetrics, pathLabelWidth));
	}

	private void saveAndClose() {
		DictFileUtil.saveProperties(customDictPath, config);
		close();
	}

	@Override
	protected void extraAction() {
		// Clears references as the dialog closes. Of all the registered listeners, only ok's is
		// removed.
		ok.removeActionListener(this);

		if (listModel != null) {
			listModel.removeAllElements();
		}

		listModel = null;
		wordList = null;
		config = null;
		customDictPath = null;
		mainDictPath = null;
		modifyButton = null;
		newButton = null;
		addButton = null;
		deleteButton = null;
		pathLabel = null;
		pathList = null;
		lexicon = null;
		lexiconManager = null;
		savedPaths = null;
		savedChecked = null;
	}
}
