package emo.equ.navigation;

import emo.system.AppContext2;

import app.kernel.events.MaterialListener;

import java.io.IOException;

/**
 * 素材库模型：一个应用上下文的符号（素材）数据。保存分类树信息、最近使用列表和搜索列表的数据，
 * 以及当前选中的符号（插入或搜索的对象），由 ImageLibraryFile 读写，由 BasePanel 使用。
 * <p>
 * The recent list (recentData) and the search list (searchData) keep the layouts that
 * ImageLibraryFile builds: four parallel arrays of label, item, symbol file and index in the
 * file (fields 3..6 of the recent list, 2..5 of the search list).
 */
public class ChartModel {
    /**
     * 素材库文件访问器
     */
    public ImageLibraryFile libraryFile = new ImageLibraryFile();
    /**
     * 模型所属的应用上下文
     */
    public AppContext2 surface;
    /**
     * 接收素材变化通知的科教面板，没有面板时为null
     */
    public MaterialListener listener;
    /**
     * 分类树信息（逻辑数据文件中保存的目录列表）
     */
    public Object[] recentList;
    /**
     * 最近使用列表的数据
     */
    public Object[] recentData;
    /**
     * 搜索列表的数据
     */
    public Object[] searchData;
    /**
     * 当前符号的标签文字
     */
    public Object firstValue;
    /**
     * 当前符号的内容（图像或字符串数组）
     */
    public Object secondValue;
    /**
     * 当前符号所在的符号文件
     */
    public String symbolName;
    /**
     * 当前符号在符号文件中的序号
     */
    public int symbolType;
    /**
     * 树节点的选取状态，0 为没有待处理的状态
     */
    private int nodeCondition;

    public ChartModel(AppContext2 ctx) {
        this.surface = ctx;
    }

    /**
     * Sets the panel that receives the change notices; null when the panel is removed.
     */
    public void setBasePanel(BasePanel panel) {
        this.listener = panel;
    }

    /**
     * Tells the panel to refresh itself after the data changed.
     */
    public void refresh() {
        if (listener != null) {
            listener.onPanelRefresh();
        }
    }

    /**
     * 返回分类树信息：首先从逻辑数据文件中读出，读不出时重新列出符号目录并保存。
     */
    public Object[] getTreeInfo() throws IOException {
        if (recentList == null) {
            recentList = libraryFile.loadLogicalData(surface, this);
        }
        if (recentList == null) {
            libraryFile.saveRecentList(surface, null, this);
        }
        return recentList;
    }

    public int getNodeCondition() {
        return nodeCondition;
    }

    public void setNodeCondition(int condition) {
        this.nodeCondition = condition;
    }

    /**
     * Whether the recent list holds any entry.
     */
    public boolean hasRecentItems() {
        return recentData != null && ((Object[]) recentData[3]).length > 0;
    }

    /**
     * Removes every entry of the recent list and writes the emptied list to the recent file.
     */
    public void clearRecentItems() {
        if (recentData == null) {
            return;
        }
        int count = ((Object[]) recentData[3]).length;
        for (int i = count - 1; i > 0; i--) {
            ImageLibraryFile.removeRecentColumn(i, this);
        }
        if (count > 0) {
            libraryFile.removeRecentAt(surface, 0, this);
        }
    }

    /**
     * 搜索文件的路径
     */
    public String getSearchFilePath() {
        return ImageLibraryFile.getSearchFilePath(surface);
    }

    /**
     * Makes a search hit the current symbol: its label, its item, the symbol file it stands in
     * and its index there. commitSearchIndex then adds it to the search list.
     */
    public void setSearchIndex(AppContext2 ctx, String label, Object item, String file, int index) {
        this.surface = ctx;
        this.firstValue = label;
        this.secondValue = item;
        this.symbolName = file;
        this.symbolType = index;
    }

    /**
     * 将当前符号添加到搜索列表的末尾
     */
    public void commitSearchIndex() {
        libraryFile.addSearchEntry(surface, this);
    }

    /**
     * Makes the item the current symbol, the target of the next insert and of the recent list.
     * The recent bar passes no label: it is then taken from the recent entry of the same file and
     * index. Returns false when no symbol file is given, and nothing is set.
     */
    public boolean setInsertIndex(AppContext2 ctx, String label, Object item, String file, int index,
            int row, boolean isRecentUsed) {
        if (file == null) {
            return false;
        }
        Object text = label;
        if (text == null && recentData != null) {
            Object[] files = (Object[]) recentData[5];
            Object[] indexes = (Object[]) recentData[6];
            for (int i = 0; i < files.length; i++) {
                if (file.equals(files[i]) && indexes[i] instanceof Integer
                        && ((Integer) indexes[i]).intValue() == index) {
                    text = ((Object[]) recentData[3])[i];
                    break;
                }
            }
        }
        this.surface = ctx;
        this.firstValue = text;
        this.secondValue = item;
        this.symbolName = file;
        this.symbolType = index;
        return true;
    }

    /**
     * A dragged symbol that was dropped outside the panels goes to the front of the recent list.
     */
    public void addDraggedToRecent() {
        if (symbolName != null) {
            libraryFile.updateRecentEntry(surface, this);
        }
    }
}
