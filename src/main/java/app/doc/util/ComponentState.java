/*
 * Holds per-editor view state for a text editor and answers the ViewListener queries. The
 * editor-bound constructor caches the caret, the editor's document model and that model's cell
 * format, creates three style caches, picks a kind from the application mode and copies the
 * line-wrap setting. getState reads the caret position, and computeState turns it into a single
 * state bit using the position's type bits and the leaf run's depth and tab stops. Most other
 * members are plain properties. The auto-width, auto-height and fixed switches share the flags
 * field, where a cleared bit means enabled. clear drops the references, and after that any query
 * that goes through the editor throws.
 */
package app.doc.util;

import java.awt.Dimension;

import javax.swing.JComponent;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.view.text.caret.CaretState;
import app.api.text.ui.ViewListener;
import app.attrs.BitMaskUtil;
import app.attrs.CellFormat;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import emo.system.AppContext2;

/**
 * 文本编辑器状态类。
 * 实现ViewListener接口，管理编辑器视图相关的状态信息。
 */
public class ComponentState implements ViewListener {

    /**
     * Cell width and height are only set and read through the accessors below; nothing in this
     * class derives them.
     */
    private int  cellWidth;
    private int  cellHeight;

    /**
     * Kind starts at 0; initKind may replace it with 2 or 3 depending on the application mode.
     */
    protected int kind = 0;
    protected String identifier = "";
    protected String subtitle = "";
    protected String label = "";
    protected String description = "";
    protected int order;
    protected String hint = "";
    protected String tooltip = "";
    protected String iconPath = "";
    /** 语言标识。 */
    protected String language = "\u4e2d\u6587(\u4e2d\u56fd)";
    protected boolean selectable = true;
    protected boolean resizable = true;
    protected boolean movable = true;
    protected boolean printable = true;
    protected boolean deletable = true;
    protected boolean copyable = true;
    protected boolean pasteable = true;
    protected boolean searchable = false;
    protected boolean groupable = false;
    protected boolean wrappable = false;
    protected int level;
    protected boolean hidden = false;
    /**
     * Starts at -1 rather than 0 until setIndex is called.
     */
    protected int index = -1;
    protected String name;
    protected String path;

    /**
     * Scale starts at 1, unlike the other int properties, which start at 0.
     */
    protected int scale = 1;
    protected int count;
    /** 由count和totalSize计算得出。 */
    protected int visibleCount;
    /**
     * Divided by 40 in computeVisibleCount, so values below 40 contribute nothing there.
     */
    protected int totalSize;

    protected boolean locked = false;

    /** 编辑器实例。 */
    protected TextEditor owner;
    private int gapX;
    private int gapY;
    /** 标志位，按位存储各项状态。 */
    protected int flags;

    /**
     * Cell format taken from the document model in initialize; computeState fetches it again from
     * view instead of reading this field.
     */
    protected CellFormat document;

    /**
     * Document model obtained from the owner in initialize; computeState looks up leaf runs in it.
     */
    protected DocumentModel view;

    protected long anchor;

    /**
     * Starts at -1 and only changes through setTimestamp.
     */
    protected long timestamp = -1L;

    protected boolean dirty;

    protected long lastIndex;

    /** 编辑器的CaretState。 */
    protected CaretState context;

    /**
     * The three style caches are created together in initialize; only cacheA is handed out,
     * through getStyleCache.
     */
    protected ShapeStyle cacheA;

    protected ShapeStyle cacheB;

    protected ShapeStyle cacheC;

    protected long stamp;

    protected int sequence;

	/**
	 * 构造函数，创建实例。
	 */
	public ComponentState() {
	}

	/**
	 * 构造函数，创建实例并绑定到指定编辑器。
	 *
	 * @param editor 文本编辑器实例
	 */
	public ComponentState(TextEditor editor) {
		// The editor is stored before anything else because initialize and initKind read it.
		this.owner = editor;

		// The caret is only cached when an editor is given, but initialize dereferences owner
		// anyway, so this constructor needs a non-null editor.
		if (this.owner != null)
			this.context = this.owner.getCaret();

        initialize();
	}

    /**
     * 初始化视图、文档属性、格式缓存，并重置标志位。
     */
    private void initialize() {
        // The view must be set first: the next line reads the cell format from it, and initKind
        // reads its line-wrap setting.
        this.view = this.owner.getDocument();

        this.document = this.view.getEditor();

        this.cacheA = new ShapeStyle();
        this.cacheB = new ShapeStyle();
        this.cacheC = new ShapeStyle();

        // initKind runs after view is set because it copies view.isLineWrap().
        initKind();

        // Zero flags make isAutoWidth, isAutoHeight and isFixed all return true, because those
        // getters treat a cleared bit as enabled.
        this.flags = 0;
    }

    /**
     * 根据应用设置的模式设置组件类型，并同步换行状态。
     */
    private void initKind() {
    	// Mode -1 gives kind 2 and mode 2 gives kind 3. Any other mode leaves kind unchanged,
    	// which is 0 for a new instance.
    	if (this.owner.getMainControl().getOptions().mode == -1)
    		this.setKind(2);
    	else if(this.owner.getMainControl().getOptions().mode == 2)
    		this.setKind(3);
    	
        // Wrappable is a one-time copy of the view's line-wrap state; later changes in the view
        // are not tracked here.
        this.setWrappable(this.view.isLineWrap());
    }

	/**
	 * The ViewListener setters for scale, offset, size, position, margin, indent, spacing, ruler
	 * and style values have empty bodies, so the arrays passed in are dropped.
	 */
	@Override
	public void setScaleValues(float[] values) {
	}

	@Override
	public void setOffsetValues(float[] values) {
	}

	@Override
	public void setSizeValues(float[] values) {
	}

	@Override
	public void setPositionValues(float[] values) {
	}

	@Override
	public void setMarginValues(float[] values) {
	}

	@Override
	public void setIndentValues(float[] values) {
	}

	@Override
	public void setSpacingValues(float[] values) {
	}

	@Override
	public void setRulerValues(float[] values) {
	}

	@Override
	public void setStyleValues(short[] shorts, float[] values, short[] shorts2) {
	}

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }
    
    public long getStamp() {
        return this.stamp;
    }

    public void reset() {
    }

    /**
     * 获取关联的编辑器组件。
     *
     * @return JComponent 编辑器组件
     */
    public JComponent getComponent() {
        // The editor itself is returned as the component, so the result is null after clear.
        return this.owner;
    }

	@Override
	public TextEditor getEditor() {
		return this.owner;
	}

	@Override
	public void setEditor(TextEditor editor) {
		this.owner = editor;
	}

	@Override
	public Dimension getPreferredSize() {
       // When the editor UI reports no size, a new 0 by 0 dimension is returned instead of null;
       // the maximum and minimum queries below follow the same rule.
       final Dimension size = this.owner.getEditorUI().getPreferredSize(this.owner);
       return (size != null) ? size : new Dimension(0, 0);
	}

	@Override
	public Dimension getMaximumSize() {
       final Dimension size = this.owner.getEditorUI().getMaximumSize(this.owner);
       return (size != null) ? size : new Dimension(0, 0);
	}

	@Override
	public Dimension getMinimumSize() {
       final Dimension size = this.owner.getEditorUI().getMinimumSize(this.owner);
       return (size != null) ? size : new Dimension(0, 0);
	}

	@Override
	public void setRenderHint(int rendHint) {
	}
	
	/**
	 * 根据当前光标位置计算组件状态。
	 *
	 * @return 组件状态值
	 */
	@Override
	public int getState() {
		int state = 0;
		// The dot is read fresh from the owner's caret rather than from the cached context.
		final long anchor = this.owner.getCaret().getDot();
		state = computeState(anchor);
		return state;
	}

    /**
     * 根据文档位置计算组件状态。
     */
    public int computeState(long anchor) {
        int state = 0;
        // Only the type bits of the position are compared. Two fixed values select 0x2 and 0x4,
        // and any other value falls through to the document lookup.
        final long p = BitMaskUtil.getTypeBits(anchor);
        if (p == 1152921504606846976L) {
            state |= 0x2;
        }
        else if (p == 2305843009213693952L) {
            state |= 0x4;
        }
        else {
            // For ordinary positions the leaf run decides; when none is found the result is 0x8.
            final TextRun run = this.view.getLeafElement(anchor);
            final CellFormat doc = this.view.getEditor();
            if (run != null) {
                final int depth = doc.getDepth(run.getOffset());
                // A result of 16 needs non-null tab stops at the run offset and a depth of 0 or 4.
                // For example, depth 4 with tab stops gives 16, depth 1 with tab stops gives 8,
                // and depth 0 without tab stops gives 8.
                final int v = (doc.getTabStops2(run.getOffset()) != null && (depth == 0 || depth == 4)) ? 16 : 8;
                state |= v;
            }
            else {
                state |= 0x8;
            }
        }
        // Exactly one bit is set in the result, since each path ORs a single constant into 0.
        return state;
    }
    
    public ShapeStyle getStyleCache() {
    	// Returns the same cache instance on every call, not a copy, so callers share it and can
    	// change it.
    	return this.cacheA;
    }

    public ParaStyle getParaStyle() {
         // No paragraph style is kept here; callers always get null.
         return null;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }
    
    public int getKind() {
        return this.kind;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getDescription() {
        return this.description;
    }
    
    public void setDescription(String des) {
        this.description = des;
    }
    
    public String getSubtitle() {
        return this.subtitle;
    }
    
    public void setTotalSize(int b) {
        this.totalSize = b;
    }
    
    public int getTotalSize() {
        return this.totalSize;
    }
    
    public int computeVisibleCount() {
        // Stores and returns the smaller of count*40 and totalSize/40, using integer division.
        // With count 3 and totalSize 10000 that is min(120, 250) = 120; with count 10 it is
        // min(400, 250) = 250.
        return this.visibleCount = ((this.count * 40 < this.totalSize / 40) ? (this.count * 40) : (this.totalSize / 40));
    }

    public int getScale() {
        return this.scale;
    }
    
    public void setScale(int scale) {
        this.scale = scale;
    }
    
    public void setSubtitle(String st) {
        this.subtitle = st;
    }
    
    public String getLabel() {
        return this.label;
    }

    public void setLabel(String s) {
        this.label = s;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLanguage(String lan) {
        this.language = lan;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setIconPath(String icon) {
        this.iconPath = icon;
    }

    public String getIconPath() {
        return this.iconPath;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return this.order;
    }

    public void setHint(String key) {
        this.hint = key;
    }

    public String getHint() {
        return this.hint;
    }

    public void setTooltip(String tip) {
        this.tooltip = tip;
    }

    public String getTooltip() {
        return this.tooltip;
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    public void setSelectable(boolean flag) {
        this.selectable = flag;
    }

    public boolean isPrintable() {
        return this.printable;
    }
    
    public void setPrintable(boolean flag) {
        this.printable = flag;
    }
    
    public boolean isResizable() {
        return this.resizable;
    }
    
    public void setResizable(boolean flag) {
        this.resizable = flag;
    }
    
    public boolean isMovable() {
        return this.movable;
    }
    
    public void setMovable(boolean flag) {
        this.movable = flag;
    }

    public boolean isDeletable() {
        return this.deletable;
    }
    
    public void setDeletable(boolean flag) {
        this.deletable = flag;
    }
    
    public boolean isCopyable() {
        return this.copyable;
    }
    
    public void setCopyable(boolean flag) {
        this.copyable = flag;
    }
    
    public boolean isPasteable() {
        return this.pasteable;
    }
    
    public void setPasteable(boolean flag) {
        this.pasteable = flag;
    }

    public boolean isSearchable() {
        return this.searchable;
    }
    
    public void setSearchable(boolean flag) {
        this.searchable = flag;
    }

    public boolean isGroupable() {
        return this.groupable;
    }

    public void setGroupable(boolean flag) {
        this.groupable = flag;
    }
    
    public boolean isWrappable() {
        return this.wrappable;
    }
    
    public void setWrappable(boolean flag) {
        this.wrappable = flag;
    }
    
    public boolean isHidden() {
        return this.hidden;
    }
    
    public void setHidden(boolean flag) {
        this.hidden = flag;
    }
    
    public int getLevel() {
        return this.level;
    }
    
    public void setLevel(int lev) {
        this.level = lev;
    }
    
    public int getIndex() {
        return this.index;
    }
    
    public void setIndex(int index) {
        this.index = index;
    }
    
    public String getName() {
        return this.name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getPath() {
        return this.path;
    }
    
    public void setPath(String path) {
        this.path = path;
    }
    
    public int getGapX() {
        return this.gapX;
    }
    
    public void setGapX(int x) {
        this.gapX = x;
    }
 
    public int getGapY() {
        return this.gapY;
    }
    
    public void setGapY(int y) {
        this.gapY = y;
    }
    
    public void setCellWidth(int x) {
        this.cellWidth = x;
    }
    
    public int getCellWidth() {
        return this.cellWidth;
    }
    
    public int getCellHeight() {
        return this.cellHeight;
    }
    
    public void setCellHeight(int y) {
        this.cellHeight = y;
    }
    
    public void activate(final boolean b) {
        // Both branches pass the requested state straight to the view controller for the owner's
        // view. Any exception from the lookup or the switch is caught here and not passed on to
        // the caller.
        try {
            if (b) {
                this.owner.getViewController().setActive(this.owner.getView(), true);
            }
            else {
            	this.owner.getViewController().setActive(this.owner.getView(), false);
            }
        }
        catch (Exception ex) {
        }
    }
    
    public void clear() {
        // Drops the editor, model, caret and two of the caches. After this, getState, the size
        // queries and getAppContext dereference a null field and throw NullPointerException.
        this.owner = null;
        this.view = null;
        this.document = null;
        this.context = null;
        this.cacheA = null;
        this.cacheB = null;
    }
    
	public boolean isLocked() {
		return this.locked;
	}
	
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
   
    /**
     * 设置自适应宽度标志（标志位0x1）。
     *
     * @param flag true表示启用自适应宽度，false表示禁用
     */
    public void setAutoWidth(final boolean flag) {
        if (flag) {
            // Enabling clears bit 0x1 and disabling sets it, so the stored bit records that auto
            // width is off.
            this.flags &= 0xFFFFFFFE;
        }
        else {
            this.flags |= 0x1;
        }
    }

    /**
     * 检查自适应宽度标志状态。
     *
     * @return true表示已启用自适应宽度，false表示未启用
     */
    public boolean isAutoWidth() {
        return (this.flags & 0x1) == 0x0;
    }

    /**
     * 设置自适应高度标志（标志位0x2）。
     *
     * @param flag true表示启用自适应高度，false表示禁用
     */
    public void setAutoHeight(final boolean flag) {
        if (flag) {
            // Same inverted encoding on bit 0x2: passing true clears the bit.
            this.flags &= 0xFFFFFFFD;
        }
        else {
            this.flags |= 0x2;
        }
    }

    /**
     * 检查自适应高度标志状态。
     *
     * @return true表示已启用自适应高度，false表示未启用
     */
    public boolean isAutoHeight() {
        return (this.flags & 0x2) == 0x0;
    }

    /**
     * 设置固定状态标志（标志位0x4）。
     *
     * @param flag true表示固定，false表示取消固定
     */
    public void setFixed(final boolean flag) {
        if (flag) {
            // Same inverted encoding on bit 0x4, so a fresh instance with flags 0 reports fixed as
            // true.
            this.flags &= 0xFFFFFFFB;
        }
        else {
            this.flags |= 0x4;
        }
    }
    
    /**
     * 检查固定状态标志。
     *
     * @return true表示已固定，false表示未固定
     */
    public boolean isFixed() {
        return (this.flags & 0x4) == 0x0;
    }

	/**
	 * 获取应用程序上下文。
	 *
	 * @return 应用程序上下文
	 */
	@Override
	public AppContext2 getAppContext() {
		// The owner's main control serves as the application context, so this needs a bound
		// editor.
		return this.owner.getMainControl();
	}

	/**
	 * 设置时间戳。
	 *
	 * @param anchor 时间戳值
	 */
	@Override
	public void setTimestamp(long anchor) {
		this.timestamp = anchor;
	}

	/**
	 * 设置内容修改标志。
	 *
	 * @param mod 内容修改标志
	 */
	@Override
	public void setDirty(boolean mod) {
		this.dirty = mod;
	}

	/**
	 * 获取内容修改标志。
	 *
	 * @return 内容修改标志
	 */
	@Override
	public boolean isDirty() {
        return this.dirty;
	}
}
