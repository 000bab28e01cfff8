/*
 * Shows recent documents in a scrollable panel, grouped by when they were last modified: today,
 * this week and earlier. loadItems reads the application's recent-file list and takes each entry's
 * time from a matching shortcut in the Recent folder, or from the file itself. It buckets each
 * entry with addByDate, sorts and trims the three lists to the configured limit, and wraps every
 * FileItem in a DocumentItem held in three field arrays. When a cloud user is signed in, cloud
 * entries are either fetched on a background thread or taken from cachedFiles by
 * populateFromFileInfos, which repeats the same sort, trim and wrap steps. doLayout rebuilds the
 * content panel from the arrays on each layout pass and triggers a reload when the sign-in state
 * flips.
 */
package app.template.ui;

import app.cloud.account.CloudAccount;
import game.commonkit.WebOfficeHelper;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.net.SimpleFileinfo;
import emo.system.AppContext2;
import emo.system.AppPaths;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

public class RecentPanel extends EPanel implements ActionListener {
	private AppContext2 context;
	/**
	 * Rebuilt by loadItems and populateFromFileInfos and read by doLayout; a null array means the
	 * group has no entries, and doLayout then hides its label and separator.
	 */
	private DocumentItem[] todayItems;
	private DocumentItem[] weekItems;
	private DocumentItem[] earlierItems;
	private JSeparator todaySeparator;
	private JSeparator weekSeparator;
	private JSeparator earlierSeparator;
	private ELabel todayLabel;
	private ELabel weekLabel;
	private ELabel earlierLabel;
	private EPanel contentPanel;
	private JScrollPane scrollPane;
	/**
	 * Value 0 selects leftMarginMode0 and itemGapMode0; any other value selects the Mode1
	 * constants.
	 */
	private int layoutMode;
	/**
	 * Created on first use; both loaders set it to the same sort mode before each sort.
	 */
	private FileComparator sorter;
	/**
	 * Scratch value for the entry currently handled in loadItems; each entry overwrites it, either
	 * from a shortcut or from the file itself.
	 */
	private long lastModified;
	// 是否已从Recent目录的快捷方式中取到修改时间
	private boolean timeFound = false;
	/**
	 * Whether a cloud user was present at the last load; doLayout compares it with the current
	 * state to detect sign-in or sign-out.
	 */
	private boolean sessionActive = false;
	/**
	 * Static, so it is shared by every panel instance; each cloud fetch started from loadItems
	 * replaces the reference.
	 */
	private static java.lang.Thread loadThread;
	// 云文档列表缓存（SimpleFileinfo）
	private List cachedFiles;

	/**
	 * 最近文件面板，按今日、本周、更早分组显示最近打开的文件。
	 *
	 * @param context      程序的Context
	 * @param layoutMode   布局模式，决定左边距与列间距
	 */
	public RecentPanel(AppContext2 context, int layoutMode) {
		// The constructor ends by building the components, so creating a panel already runs a full
		// forced load, including a cloud request when a user is signed in.
		super();
		this.context = context;
		this.setOpaque(false);
		this.layoutMode = layoutMode;
		this.setOpaque(true);
		this.setBackground(TemplateStyle.panelBackground);
		this.buildComponents();
	}

	/**
	 * Build panel components.
	 */
	public void buildComponents() {
		// Each component is created only when its field is null, so this method can run again
		// after clearComponents and rebuild only what was released; re-adding an existing child in
		// Swing just moves it.
		if (contentPanel == null) {
			contentPanel = new EPanel();
			contentPanel.setOpaque(true);
			contentPanel.setBackground(TemplateStyle.panelBackground);
		}
		if (scrollPane == null) {
			scrollPane = new RibbonScrollPane(contentPanel);
			scrollPane.setViewportView(contentPanel);
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setWheelScrollingEnabled(true);
			// One wheel or arrow step scrolls 50 pixels.
			scrollPane.getVerticalScrollBar().setUnitIncrement(50);
			scrollPane.getHorizontalScrollBar().setUnitIncrement(50);
			scrollPane.setBorder(null);
			scrollPane.getViewport().setBorder(null);
		}
		// The scroll pane's bounds are set by hand in doLayout on every pass.
		this.add(scrollPane);

		if (todayLabel == null)
			todayLabel = new ELabel("\u4eca\u65e5");
		contentPanel.add(todayLabel);

		if (weekLabel == null)
			weekLabel = new ELabel("\u672c\u5468");
		contentPanel.add(weekLabel);

		if (earlierLabel == null)
			earlierLabel = new ELabel("\u66f4\u65e9");
		contentPanel.add(earlierLabel);

		if (todaySeparator == null) {
			todaySeparator = new JSeparator(JSeparator.HORIZONTAL);
			todaySeparator.setBackground(TemplateStyle.panelBackground);
			todaySeparator.setForeground(TemplateStyle.separatorColor);
		}
		contentPanel.add(todaySeparator);

		if (weekSeparator == null) {
			weekSeparator = new JSeparator(JSeparator.HORIZONTAL);
			weekSeparator.setBackground(TemplateStyle.panelBackground);
			weekSeparator.setForeground(TemplateStyle.separatorColor);
		}
		contentPanel.add(weekSeparator);

		if (earlierSeparator == null) {
			earlierSeparator = new JSeparator(JSeparator.HORIZONTAL);
			earlierSeparator.setBackground(TemplateStyle.panelBackground);
			earlierSeparator.setForeground(TemplateStyle.separatorColor);
		}
		contentPanel.add(earlierSeparator);
		refreshView(); // 初始化时，将所有存在列表中的数据放进去
	}

	@Override
	public void doLayout() {
		// Everything runs inside one try block, so any exception ends the layout pass quietly, and
		// the bounds set up to that point stay in place.
		try {
			if (contentPanel == null) {
				contentPanel = new EPanel();
				contentPanel.setOpaque(true);
				contentPanel.setBackground(TemplateStyle.panelBackground);
			}
			// Clearing and re-adding keeps the children in step with the current arrays after each
			// reload; labels and separators of empty groups are taken out again further down.
			contentPanel.removeAll();
			int c = todayItems == null ? 0 : todayItems.length;
			if (c > 0) {
				for (int i = 0; i < c; i++) {
					contentPanel.add(todayItems[i]);
				}
			}
			c = weekItems == null ? 0 : weekItems.length;
			if (c > 0) {
				for (int i = 0; i < c; i++) {
					contentPanel.add(weekItems[i]);
				}
			}
			c = earlierItems == null ? 0 : earlierItems.length;
			if (c > 0) {
				for (int i = 0; i < c; i++) {
					contentPanel.add(earlierItems[i]);
				}
			}
			contentPanel.add(todayLabel);
			contentPanel.add(weekLabel);
			contentPanel.add(earlierLabel);
			contentPanel.add(todaySeparator);
			contentPanel.add(weekSeparator);
			contentPanel.add(earlierSeparator);

			// Items start at startX and each group moves curY down; the scroll pane is 20
			// DPI-scaled pixels narrower and shorter than this panel.
			int startX = layoutMode == 0 ? TemplateStyle.leftMarginMode0 : TemplateStyle.leftMarginMode1;
			int startY = 0;
			int width = this.getWidth();
			int scrollHeight = this.getHeight();
			scrollPane.setBounds(0, startY, width - UIConstants.DPIAdjust(20), scrollHeight - UIConstants.DPIAdjust(20));
			boolean resize = false;
			// When the panel is too narrow for one minimum-width item plus the scroll bar, width
			// is raised to that minimum and later used as the preferred width of the content.
			if (width - startX < TemplateStyle.minItemWidth + UIConstants.DPIAdjust(20)) {// 这里因为内容面板的滚动条会占用20个像素。所以，要再加上20个像素。
				resize = true;
				width = startX + TemplateStyle.minItemWidth + UIConstants.DPIAdjust(20);
			}
			int curY = startY;
			int startXTmp = startX;
			// gapWidth holds the minimum item width and itemWidth holds the column gap; below,
			// itemWidth is the space between two columns and xGap is the width of each item.
			int gapWidth = TemplateStyle.minItemWidth;
			int itemWidth = layoutMode == 0 ? TemplateStyle.itemGapMode0 : TemplateStyle.itemGapMode1;

			// 绘制今日操作的文件
			c = todayItems == null ? 0 : todayItems.length;
			if (c == 0) {
				contentPanel.remove(todayLabel);
				contentPanel.remove(todaySeparator);
			}
			if (c > 0) {
				// Each group moves down 10 pixels for its label, 10 more for the separator and 10
				// more before the first row, all DPI-scaled; each row then adds itemHeight plus 2.
				curY = curY + UIConstants.DPIAdjust(10);
				todayLabel.setBounds(startX, curY, UIConstants.DPIAdjust(50), UIConstants.DPIAdjust(20));
				curY = curY + UIConstants.DPIAdjust(10);
				todaySeparator.setBounds(startX + UIConstants.DPIAdjust(50), curY, getWidth() - startX - UIConstants.DPIAdjust(50),
						UIConstants.DPIAdjust(10));
				curY = curY + UIConstants.DPIAdjust(10);
				// Two columns only when the panel is wider than two minimum items plus two gaps
				// plus 20; for example, a width of 700 with a gap of 20 gives xGap = (700 - 40 -
				// 20) / 2 = 320, so the second item starts at startX + 340.
				boolean b2 = getWidth() > 2 * (gapWidth + itemWidth) + UIConstants.DPIAdjust(20);
				int m = b2 ? 2 : 1;
				// Rows are c divided by m, rounded up; 5 items in two columns give 3 rows, and the
				// last row holds only index 4, because the check on c skips the missing right-hand
				// item.
				int row = c % m == 0 ? c / m : c / m + 1;
				int xGap = (getWidth() - m * itemWidth - UIConstants.DPIAdjust(20)) / m;
				startXTmp = startX;
				for (int i = 0; i < row; i++) {
					if (b2) {
						todayItems[2 * i].setBounds(startXTmp, curY, xGap, TemplateStyle.itemHeight);
						if (c > 2 * i + 1) {
							todayItems[2 * i + 1].setBounds(startXTmp + xGap + itemWidth, curY, xGap, TemplateStyle.itemHeight);
						}
					} else {
						// In one column, when the computed width is smaller than leftMarginMode0
						// plus minItemWidth, the item gets that sum minus 20 instead, leaving room
						// for the vertical scroll bar.
						if (xGap < TemplateStyle.leftMarginMode0 + TemplateStyle.minItemWidth) { // 当只能放一个时，宽度要减去滚动条的宽度
							todayItems[i].setBounds(startXTmp, curY, (TemplateStyle.leftMarginMode0 + TemplateStyle.minItemWidth) - UIConstants.DPIAdjust(20), TemplateStyle.itemHeight);
						} else {
							todayItems[i].setBounds(startXTmp, curY, xGap, TemplateStyle.itemHeight);
						}
					}
					curY += TemplateStyle.itemHeight + UIConstants.DPIAdjust(2);
				}
			}

			// 绘制本周操作的文件
			c = weekItems == null ? 0 : weekItems.length;
			// The week group uses the same steps as the today group, starting at the curY left by
			// the today rows.
			if (c == 0) {
				contentPanel.remove(weekLabel);
				contentPanel.remove(weekSeparator);
			}
			if (c > 0) {
				curY = curY + UIConstants.DPIAdjust(10);
				weekLabel.setBounds(startX, curY, UIConstants.DPIAdjust(50), UIConstants.DPIAdjust(20));
				curY = curY + UIConstants.DPIAdjust(10);
				weekSeparator.setBounds(startX + UIConstants.DPIAdjust(50), curY, getWidth() - startX - UIConstants.DPIAdjust(50),
						UIConstants.DPIAdjust(10));
				curY = curY + UIConstants.DPIAdjust(10);
				boolean b2 = getWidth() > 2 * (gapWidth + itemWidth) + UIConstants.DPIAdjust(20);
				int m = b2 ? 2 : 1;
				int row = c % m == 0 ? c / m : c / m + 1;
				int xGap = (getWidth() - m * itemWidth - UIConstants.DPIAdjust(20)) / m;
				startXTmp = startX;
				for (int i = 0; i < row; i++) {
					if (b2) {
						weekItems[2 * i].setBounds(startXTmp, curY, xGap, TemplateStyle.itemHeight);
						if (c > 2 * i + 1) {
							weekItems[2 * i + 1].setBounds(startXTmp + xGap + itemWidth, curY, xGap, TemplateStyle.itemHeight);
						}
					} else {
						if (xGap < TemplateStyle.leftMarginMode0 + TemplateStyle.minItemWidth) { // 当只能放一个时，宽度要减去滚动条的宽度
							weekItems[i].setBounds(startXTmp, curY, (TemplateStyle.leftMarginMode0 + TemplateStyle.minItemWidth) - UIConstants.DPIAdjust(20), TemplateStyle.itemHeight);
						} else {
							weekItems[i].setBounds(startXTmp, curY, xGap, TemplateStyle.itemHeight);
						}
					}
					curY += TemplateStyle.itemHeight + UIConstants.DPIAdjust(2);
				}
			}
			// 绘制更早操作的文件
			c = earlierItems == null ? 0 : earlierItems.length;
			if (c == 0) {
				contentPanel.remove(earlierLabel);
				contentPanel.remove(earlierSeparator);
			}
			if (c > 0) {
				curY = curY + UIConstants.DPIAdjust(10);
				// The earlier group's label is 40 pixels wide, but its separator still starts 50
				// pixels right of startX, as in the other groups.
				earlierLabel.setBounds(startX, curY, UIConstants.DPIAdjust(40), UIConstants.DPIAdjust(20));
				curY = curY + UIConstants.DPIAdjust(10);
				earlierSeparator.setBounds(startX + UIConstants.DPIAdjust(50), curY, getWidth() - startX - UIConstants.DPIAdjust(50),
						UIConstants.DPIAdjust(10));
				curY = curY + UIConstants.DPIAdjust(10);
				boolean b2 = getWidth() > 2 * (gapWidth + itemWidth) + UIConstants.DPIAdjust(20);
				int m = b2 ? 2 : 1;
				int row = c % m == 0 ? c / m : c / m + 1;
				int xGap = (getWidth() - m * itemWidth - UIConstants.DPIAdjust(20)) / m;
				startXTmp = startX;
				for (int i = 0; i < row; i++) {
					if (b2) {
						earlierItems[2 * i].setBounds(startXTmp, curY, xGap, TemplateStyle.itemHeight);
						if (c > 2 * i + 1) {
							earlierItems[2 * i + 1].setBounds(startXTmp + xGap + itemWidth, curY, xGap, TemplateStyle.itemHeight);
						}
					} else {
						if (xGap < TemplateStyle.leftMarginMode0 + TemplateStyle.minItemWidth) {// 当只能放一个时，宽度要减去滚动条的宽度
							earlierItems[i].setBounds(startXTmp, curY, (TemplateStyle.leftMarginMode0 + TemplateStyle.minItemWidth) - UIConstants.DPIAdjust(20), TemplateStyle.itemHeight);
						} else {
							earlierItems[i].setBounds(startXTmp, curY, xGap, TemplateStyle.itemHeight);
						}
					}
					curY += TemplateStyle.itemHeight + UIConstants.DPIAdjust(2);
				}
			}
			// The preferred height is never less than the visible viewport height, so short
			// content still fills the view; the width is the widened minimum when resize is set,
			// else the scroll pane width minus 20.
			contentPanel.setPreferredSize(
					new Dimension(resize ? width : scrollPane.getWidth() - UIConstants.DPIAdjust(20), curY < scrollHeight - UIConstants.DPIAdjust(20) ? scrollHeight - UIConstants.DPIAdjust(20) : curY));
			contentPanel.updateUI();

			// 登录状态变化时重新载入
			if (sessionActive ^ CloudAccount.getUserProperties() != null) {
				sessionActive = !sessionActive;
				refreshView();
			}
		} catch (Exception ex) {
			// Nothing happen.
		}
	}

	/**
	 * 刷新列表（需要重新读服务器）
	 */
	public void refresh() {
		// 强制
		loadItems(true);
	}

	/**
	 * 重新载入所有文件并展示
	 */
	public void loadItems(boolean force) {
		// Recording the state first means the check in doLayout does not start a second reload
		// right after this one.
		sessionActive = CloudAccount.getUserProperties() == null ? false : true;
		String[] files = context.getRecentFileList().getRecentFiles();

		// These local copy-on-write lists shadow the DocumentItem array fields until the
		// this-prefixed assignments; they may also be handed to a background thread below, and
		// copy-on-write lists allow concurrent reads and writes.
		CopyOnWriteArrayList todayItems = new CopyOnWriteArrayList();
		CopyOnWriteArrayList weekItems = new CopyOnWriteArrayList();
		CopyOnWriteArrayList earlierItems = new CopyOnWriteArrayList();
		if (files != null) {
			int count = files.length;
			FileItem fileItem;
			File file;
			Icon icon;
			// The loop bound also tests count, so a list with more than 50 entries loads no local
			// item at all.
			for (int i = 0; i < count && count <= 50; i++) { // 超过50条时不加载
				file = new File(files[i]);
				if (file != null) {
					String showPath = files[i];
					int index;
					// showPath is the folder part: ftp entries are cut at the last slash, entries
					// starting with user_ have slashes turned into backslashes first, and others
					// are cut at the platform separator; an index of 0 or none keeps the whole
					// string.
					if (files[i].toLowerCase().startsWith("ftp://")) {
						index = showPath.lastIndexOf("/");
					} else {
						if (files[i].toLowerCase().startsWith("user_")) {
							showPath = showPath.replaceAll("/", "\\\\");
						}
						index = showPath.lastIndexOf(File.separator);
					}
					if (index > 0)
						showPath = showPath.substring(0, index);
					int k = files[i].lastIndexOf('\\');
					int j = files[i].lastIndexOf('/');
					k = k < j ? j : k;
					String fileName = k >= 0 ? files[i].substring(k + 1) : files[i];
					icon = FileTypes.getFileIcon(context, fileName, 32);
					// Reset for each entry, so a time found for an earlier entry is never reused.
					timeFound = false;
					String fullPath = AppPaths.getPath(4).concat(File.separator)
							.concat("Recent");
					File dir = new File(fullPath);
					File[] fileArray = dir.listFiles();
					if (fileArray != null) {
						int length = fileArray.length;
						for (int fileIndex = 0; fileIndex < length; fileIndex++) {
							// Shortcut names are matched against the file name alone once .lnk is
							// stripped, so a.txt.lnk matches a.txt; the first matching shortcut
							// ends the search.
							String path = fileArray[fileIndex].getName();
							int lastSlashIndex = path.lastIndexOf('\\');
							int firstSlashIndex = path.lastIndexOf('/');
							lastSlashIndex = lastSlashIndex < firstSlashIndex ? firstSlashIndex : lastSlashIndex;
							// 去掉快捷方式的.lnk后缀
							if (path != null && path.endsWith(".lnk")) {
								path = path.substring(0, path.lastIndexOf("."));
							}
							path = lastSlashIndex >= 0 ? path.substring(lastSlashIndex + 1) : path;
							if (path.equals(fileName)) {
								// When UIConstants.OS is 1, the time is read with NIO without
								// following links, so it is the shortcut's own time; if reading
								// fails, timeFound stays false and the file's own time is used
								// instead.
								if (UIConstants.OS == 1) {
									try {
										BasicFileAttributeView basicView = Files.getFileAttributeView(fileArray[fileIndex].toPath(), BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
										BasicFileAttributes attributes = basicView.readAttributes();
										lastModified = attributes.lastModifiedTime().toMillis();
										timeFound = true;
									} catch (Exception ex) {
										timeFound = false;
									}

								} else {
									lastModified = fileArray[fileIndex].lastModified();
									timeFound = true;
								}
								break;
							}
						}
					}
					// File.lastModified returns 0 for a missing file, so such an entry gets the
					// epoch as its date.
					if (!timeFound) {
						lastModified = file.lastModified();
					}
					fileItem = new FileItem(fileName, icon, showPath, fileName, file.length(),
							new Date(lastModified), file.isDirectory(), true, null, 0, null);
					// 按日期分组
					addByDate(fileItem, todayItems, weekItems, earlierItems);
				}
			}
		}

		// With a cloud user signed in and no cache, or when forced, cloud loading starts on a new
		// thread with the partly filled lists, and this method goes on to publish the local items
		// at once; with a cache, populateFromFileInfos adds cached cloud items and finishes the
		// work, so this method returns.
		if (sessionActive) {
			// 只在云文档缓存没有，还是强制刷新是，才在外面起线程去调接口，其他情况都是从之前的List里拿数据过来
			if (cachedFiles == null || force) {
				loadThread = new java.lang.Thread(new TextLayout2(this, todayItems, weekItems, earlierItems, force));
				loadThread.start();
			}else{
				populateFromFileInfos(todayItems, weekItems, earlierItems, force);
				return;
			}
			
		}

		// populateFromFileInfos uses the same sort mode, so local-only and mixed lists come out in
		// the same order.
		int order = 3;
		if (sorter == null) {
			sorter = new FileComparator(order);
		} else {
			sorter.setSortMode(order);
		}
		Collections.sort(todayItems, sorter);
		Collections.sort(weekItems, sorter);
		Collections.sort(earlierItems, sorter);

		// The limit covers all groups together, filled in order today, week, earlier; for example,
		// with a limit of 10 and sizes 6, 7 and 3, week is cut to 4 and earlier is cleared.
		int count = context.getOptions().getRecentFileLimit();
		int size1 = todayItems != null ? todayItems.size() : 0;
		int size2 = weekItems != null ? weekItems.size() : 0;
		int size3 = earlierItems != null ? earlierItems.size() : 0;

		if (size1 > count) {
			for (int i = size1; i > count; i--) {
				todayItems.remove(i - 1);
			}
			if (weekItems != null) {
				weekItems.clear();
			}
			if (earlierItems != null) {
				earlierItems.clear();
			}
		} else if (size1 + size2 > count) {
			for (int i = size2; i > count - size1; i--) {
				weekItems.remove(i - 1);
			}
			if (earlierItems != null) {
				earlierItems.clear();
			}
		} else if (size1 + size2 + size3 > count) {
			for (int i = size3; i > count - size1 - size2; i--) {
				earlierItems.remove(i - 1);
			}
		}
		// 面板已释放时不再更新
		if (contentPanel == null) {
			return;
		}

		// Each field is set to null first and replaced only when its list is non-empty, which is
		// what doLayout relies on to hide empty groups; every DocumentItem gets this panel as its
		// action listener.
		this.todayItems = null;
		size1 = todayItems != null ? todayItems.size() : 0;
		if (size1 > 0) {
			DocumentItem[] items = new DocumentItem[size1];
			for (int i = 0; i < size1; i++) {
				items[i] = new DocumentItem(context, (FileItem) todayItems.get(i));
				items[i].addActionListener(this);
			}
			this.todayItems = items;
		}
		this.weekItems = null;
		size2 = weekItems != null ? weekItems.size() : 0;
		if (size2 > 0) {
			DocumentItem[] items = new DocumentItem[size2];
			for (int i = 0; i < size2; i++) {
				items[i] = new DocumentItem(context, (FileItem) weekItems.get(i));
				items[i].addActionListener(this);
			}
			this.weekItems = items;
		}
		this.earlierItems = null;
		size3 = earlierItems != null ? earlierItems.size() : 0;
		if (size3 > 0) {
			DocumentItem[] items = new DocumentItem[size3];
			for (int i = 0; i < size3; i++) {
				items[i] = new DocumentItem(context, (FileItem) earlierItems.get(i));
				items[i].addActionListener(this);
			}
			this.earlierItems = items;
		}

		this.todayItems = null;
		size1 = todayItems != null ? todayItems.size() : 0;
		if (size1 > 0) {
			DocumentItem[] items = new DocumentItem[size1];
			for (int i = 0; i < size1; i++) {
				items[i] = new DocumentItem(context, (FileItem) todayItems.get(i));
				items[i].addActionListener(this);
			}
			this.todayItems = items;
		}
		this.weekItems = null;
		size2 = weekItems != null ? weekItems.size() : 0;
		if (size2 > 0) {
			DocumentItem[] items = new DocumentItem[size2];
			for (int i = 0; i < size2; i++) {
				items[i] = new DocumentItem(context, (FileItem) weekItems.get(i));
				items[i].addActionListener(this);
			}
			this.weekItems = items;
		}
		this.earlierItems = null;
		size3 = earlierItems != null ? earlierItems.size() : 0;
		if (size3 > 0) {
			DocumentItem[] items = new DocumentItem[size3];
			for (int i = 0; i < size3; i++) {
				items[i] = new DocumentItem(context, (FileItem) earlierItems.get(i));
				items[i].addActionListener(this);
			}
			this.earlierItems = items;
		}

		// Labels and separators are recreated if released, so doLayout always finds non-null
		// components to add and position.
		if (todayLabel == null)
			todayLabel = new ELabel("\u4eca\u65e5");
		if (weekLabel == null)
			weekLabel = new ELabel("\u672c\u5468");
		if (earlierLabel == null)
			earlierLabel = new ELabel("\u66f4\u65e9");

		if (todaySeparator == null) {
			todaySeparator = new JSeparator(JSeparator.HORIZONTAL);
			todaySeparator.setBackground(TemplateStyle.panelBackground);
			todaySeparator.setForeground(TemplateStyle.separatorColor);
		}
		if (weekSeparator == null) {
			weekSeparator = new JSeparator(JSeparator.HORIZONTAL);
			weekSeparator.setBackground(TemplateStyle.panelBackground);
			weekSeparator.setForeground(TemplateStyle.separatorColor);
		}
		if (earlierSeparator == null) {
			earlierSeparator = new JSeparator(JSeparator.HORIZONTAL);
			earlierSeparator.setBackground(TemplateStyle.panelBackground);
			earlierSeparator.setForeground(TemplateStyle.separatorColor);
		}
		// updateUI reinstalls the UI delegate, which revalidates and repaints, so doLayout runs
		// again with the new arrays.
		updateUI();
	}

	/**
	 * 从web层拿出来一个个用SimpleFileinfo构造成一个个需要的FileItem
	 */
	public void populateFromFileInfos(CopyOnWriteArrayList todayItems, CopyOnWriteArrayList weekItems, CopyOnWriteArrayList earlierItems, boolean force) {

		// The panel state is checked both before and after the fetch, because the call can take a
		// while and clearComponents may run in between.
		if (contentPanel == null) {
			return;
		}
		List<SimpleFileinfo> fileInfos = null;
		// The fetch result is cached even when null, and a null cache leads to a new fetch on the
		// next load.
		if (cachedFiles == null || force) {
			fileInfos = WebOfficeHelper.fetchRootFileList(CloudAccount.getUserProperties());
			cachedFiles = fileInfos;
		} else {
			fileInfos = cachedFiles;
		}

		if (contentPanel == null) {
			return;
		}
		// The lists already hold the local entries added by loadItems; cloud entries are appended,
		// and the combined lists are sorted and trimmed together.
		if (fileInfos != null) {
			int currentIndex = 0;
			while (currentIndex < fileInfos.size()) {
				SimpleFileinfo info = (SimpleFileinfo) fileInfos.get(currentIndex);
				String showPath = info.getShowPath();
				Icon icon = FileTypes.getFileIcon(context, info.fileName, 32);
				FileItem fileItem = new FileItem(info.fileName, icon, showPath, info.fileName, info.size,
						info.getModifiedTime(), info.isFolder, false, info.getFileId(), 1, info.getFolderId());
				// 按日期分组
				addByDate(fileItem, todayItems, weekItems, earlierItems);
				currentIndex++;
			}
		}
		int order = 3;
		if (sorter == null) {
			sorter = new FileComparator(order);
		} else {
			sorter.setSortMode(order);
		}
		Collections.sort(todayItems, sorter);
		Collections.sort(weekItems, sorter);
		Collections.sort(earlierItems, sorter);

		// Same trimming as in loadItems: today's entries are kept first, then week, then earlier,
		// until the shared limit is reached.
		int count = context.getOptions().getRecentFileLimit();
		int size1 = todayItems != null ? todayItems.size() : 0;
		int size2 = weekItems != null ? weekItems.size() : 0;
		int size3 = earlierItems != null ? earlierItems.size() : 0;

		if (size1 > count) {
			for (int i = size1; i > count; i--) {
				todayItems.remove(i - 1);
			}
			if (weekItems != null) {
				weekItems.clear();
			}
			if (earlierItems != null) {
				earlierItems.clear();
			}
		} else if (size1 + size2 > count) {
			for (int i = size2; i > count - size1; i--) {
				weekItems.remove(i - 1);
			}
			if (earlierItems != null) {
				earlierItems.clear();
			}
		} else if (size1 + size2 + size3 > count) {
			for (int i = size3; i > count - size1 - size2; i--) {
				earlierItems.remove(i - 1);
			}
		}
		// 面板已释放时不再更新
		if (contentPanel == null) {
			return;
		}

		// Publishing follows the same rules as in loadItems: null for an empty group, a new
		// DocumentItem for each kept FileItem, and this panel as the listener.
		this.todayItems = null;
		size1 = todayItems != null ? todayItems.size() : 0;
		if (size1 > 0) {
			DocumentItem[] items = new DocumentItem[size1];
			for (int i = 0; i < size1; i++) {
				items[i] = new DocumentItem(context, (FileItem) todayItems.get(i));
				items[i].addActionListener(this);
			}
			this.todayItems = items;
		}
		this.weekItems = null;
		size2 = weekItems != null ? weekItems.size() : 0;
		if (size2 > 0) {
			DocumentItem[] items = new DocumentItem[size2];
			for (int i = 0; i < size2; i++) {
				items[i] = new DocumentItem(context, (FileItem) weekItems.get(i));
				items[i].addActionListener(this);
			}
			this.weekItems = items;
		}
		this.earlierItems = null;
		size3 = earlierItems != null ? earlierItems.size() : 0;
		if (size3 > 0) {
			DocumentItem[] items = new DocumentItem[size3];
			for (int i = 0; i < size3; i++) {
				items[i] = new DocumentItem(context, (FileItem) earlierItems.get(i));
				items[i].addActionListener(this);
			}
			this.earlierItems = items;
		}

		this.todayItems = null;
		size1 = todayItems != null ? todayItems.size() : 0;
		if (size1 > 0) {
			DocumentItem[] items = new DocumentItem[size1];
			for (int i = 0; i < size1; i++) {
				items[i] = new DocumentItem(context, (FileItem) todayItems.get(i));
				items[i].addActionListener(this);
			}
			this.todayItems = items;
		}
		this.weekItems = null;
		size2 = weekItems != null ? weekItems.size() : 0;
		if (size2 > 0) {
			DocumentItem[] items = new DocumentItem[size2];
			for (int i = 0; i < size2; i++) {
				items[i] = new DocumentItem(context, (FileItem) weekItems.get(i));
				items[i].addActionListener(this);
			}
			this.weekItems = items;
		}
		this.earlierItems = null;
		size3 = earlierItems != null ? earlierItems.size() : 0;
		if (size3 > 0) {
			DocumentItem[] items = new DocumentItem[size3];
			for (int i = 0; i < size3; i++) {
				items[i] = new DocumentItem(context, (FileItem) earlierItems.get(i));
				items[i].addActionListener(this);
			}
			this.earlierItems = items;
		}

		if (todayLabel == null)
			todayLabel = new ELabel("\u4eca\u65e5");
		if (weekLabel == null)
			weekLabel = new ELabel("\u672c\u5468");
		if (earlierLabel == null)
			earlierLabel = new ELabel("\u66f4\u65e9");

		if (todaySeparator == null) {
			todaySeparator = new JSeparator(JSeparator.HORIZONTAL);
			todaySeparator.setBackground(TemplateStyle.panelBackground);
			todaySeparator.setForeground(TemplateStyle.separatorColor);
		}
		if (weekSeparator == null) {
			weekSeparator = new JSeparator(JSeparator.HORIZONTAL);
			weekSeparator.setBackground(TemplateStyle.panelBackground);
			weekSeparator.setForeground(TemplateStyle.separatorColor);
		}
		if (earlierSeparator == null) {
			earlierSeparator = new JSeparator(JSeparator.HORIZONTAL);
			earlierSeparator.setBackground(TemplateStyle.panelBackground);
			earlierSeparator.setForeground(TemplateStyle.separatorColor);
		}
		// Reinstalling the UI delegate leads to a new layout pass that positions the rebuilt
		// items.
		updateUI();
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
	}

	public void addByDate(FileItem fileItem, CopyOnWriteArrayList todayItems, CopyOnWriteArrayList weekItems,
			CopyOnWriteArrayList earlierItems) {
		// Only the day of year and the week of year are compared with now; the week number follows
		// the default Calendar's rules for the first day of the week, and an item matching neither
		// goes to earlier.
		Calendar calendar = Calendar.getInstance();
		int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		int currentWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
		calendar.setTime(fileItem.getModified());
		int itemDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		int itemWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
		if (itemDayOfYear == currentDayOfYear) {
			todayItems.add(fileItem);
		} else if (itemWeekOfYear == currentWeekOfYear) {
			weekItems.add(fileItem);
		} else {
			earlierItems.add(fileItem);
		}
	}

	/**
	 * Always a forced reload, so each call fetches the cloud list again when a user is signed in.
	 */
	public void refreshView() {
		// 从后台拿最新数据，只需更新内容，不需要再重新构建contentPanel
		this.refresh();
	}

	/**
	 * 释放内存
	 */
	public void clearComponents() {
		// Only the references are dropped; the loaders test contentPanel and stop before
		// publishing new items once it is null.
		todayItems = null;
		weekItems = null;
		earlierItems = null;
		todaySeparator = null;
		weekSeparator = null;
		earlierSeparator = null;
		todayLabel = null;
		weekLabel = null;
		earlierLabel = null;
		contentPanel = null;
		scrollPane = null;
	}

	public void onStateChanged(boolean isRibbon) {
	}

	/**
	 * Refresh all.
	 */
	public void refreshAll() {
		// Same as refreshView: a full forced reload.
		refreshView();
	}

	public void reloadItems(boolean force) {
		// With force false, an existing cloud cache is reused instead of being fetched again.
		loadItems(force);
	}
}
