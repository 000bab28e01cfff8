/*
 * A toggle button whose icon is picked per state: getIcon reads openIcons in open mode (entered by
 * setAlignment), otherwise changeIcons indexed by selection and rollover, resolving and
 * DPI-scaling each slot on first use and caching it. The mouse and focus handlers keep isRollover,
 * skipRollover and isFocus current and repaint. ToggleUI, installed by updateUI, reads those
 * fields together with insets, toggleGap and toggleAlignment to paint the button. Changing the
 * mnemonic or visibility, and calling setDialog or setGroup, re-registers the button with the
 * key-listening dialog held in the dialog field or removes it; clearReference drops the group, UI
 * and listeners.
 */
package emo.ebeans;

import emo.system.ImageLoader;

import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;

import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 *“press off”按钮 
 */
public class EToggleButton extends JToggleButton implements Fireable, Groupable{
	/** 禁用图标 */
	private Icon disabledIcon;
	//圖標集 0:normal,1:rollover,2:selected,3:pressed
	public Object[] changeIcons;
	//跳過rollover屬性
	protected boolean skipRollover;
	//是否是Rollover狀態
	public boolean isRollover;
	/**
	 * Set by processFocusEvent: true on FOCUS_GAINED and false on any other focus event.
	 */
	protected boolean isFocus;
	//獲取焦點
	private boolean focusFlag;
	//是否允許取得焦點
	private boolean enableFocus;
	//按鈕圖標與按鈕文本換位
	public boolean toggleAlignment;
	//是否在展開模式下
	private boolean isOpen;
	/**
	 * Slots 0 and 1 cache the resolved normal and active icons for open mode; slot 2 keeps the
	 * int[] of image indices passed to the constructor.
	 */
	private Object[] openIcons;
	private Color[] color;//顔色集
	//圖標和文字間距
	public int toggleGap;
	/** 按鈕屬於的組*/
	protected EButtonGroup group;
	/**
	 * Result of EBeanUtilities.add, or null when not registered; initDialog re-applies it after a
	 * mnemonic change or when the button is shown again.
	 */
	private WeakReference dialog;
    //左、上、右、下
    public short insets;
	
	/**
	 * false is not an int, so this resolves to the text/icon/selected/alignment constructor, which
	 * turns focus on, packs the default insets and sets a gap of 1.
	 */
	public EToggleButton() {
		this(null, null, false, false);
	}
	public EToggleButton(Icon icon, String text) {
		this(icon, text, LayoutMetrics.ICON_WIDTH, LayoutMetrics.ICON_HEIGHT);
	}
	/**
	 * @param o 圖標或圖標索引
	 * @param text 文本
	 * @param w 按鈕的寬度
	 * @param h 按鈕的高度
	 */
	public EToggleButton(Object o, String text, int w, int h){
		super(null, null, false);
		if(text != null){
			setToolTipText(text);
		}
		
		// An Icon is used directly; an int[] goes to openIcons[2] for open mode; any other
		// non-null object goes to changeIcons[4] as the source for the per-state icons built in
		// getIcon.
		if(o instanceof Icon){
			setIcon((Icon)o);
		}else if(o instanceof int[]){
			openIcons = new Object[3];
			openIcons[2] = o;
		}else if(o != null){
			changeIcons = new Object[5];
			changeIcons[4] = o;
		}
		// enableFocus stays false in this constructor, so isFocusable returns false until
		// setType(true, ...) is called.
		focusFlag = true;
        setRequestFocusEnabled(false);
		// The OR is positive only when neither value is negative and at least one is non-zero,
		// e.g. w=0, h=20 gives 20 and sets a 0x20 size, while w=-1 skips it.
		if ((w | h) > 0)
			setPreferredSize(new Dimension(w, h));
		enableInputMethods(false);
	}
	/**
	 * @param text 文本
	 * @param icon 圖標
	 * @param b 是否被選中 
	 */
	public EToggleButton(String text, Icon icon, boolean b){
		this(text, icon, b, false);
	}
	
	public EToggleButton(String text, Icon icon, boolean b,boolean toggleAlignment){
		super(text, icon, b);
		this.toggleAlignment = toggleAlignment;
		enableFocus=true;
		// Four 4-bit values that ToggleUI decodes as left = bits 0-3 (4), top = bits 4-7 (3),
		// right = bits 8-11 (4) and bottom = bits 12-15 (3), i.e. 0x3434.
		insets=(3<<12)+(4<<8)+(3<<4)+4;
		setFocusFlag(true);
		setFocusPainted(false);
		toggleGap = 1;
		enableInputMethods(false);
	}
	
	/**
	 * Nothing in this class clears isOpen again, so open mode persists; in it ToggleUI puts the
	 * icon at x 22 and the text 8 pixels after it.
	 */
	public void setAlignment(boolean r){
		isOpen = true;
		toggleAlignment = r;
	}
	/**
	 * 設置按鈕的Icon的顔色集，初始化按鈕的顔色集。
     * 0, 1, 2按鈕表面的選中，上按壓，不活動狀態時的顔色；
     * 3：按鈕的輪廓；
     * 4：按鈕文字未被按下時的顔色；
     * 5：按鈕文字被按下時的顔色；
     * 6：選中文字的顔色，不活動文字的顔色；
     * 7：文字前方框的顔色
     *@param color 按鈕新Icon的顔色集	 
	 */
	public void setColor(Color[] color){
		this.color=color;
	}
	/**
	 * 返回按鈕Icon的顔色集
	 * @return 按鈕Icon的顔色集
	 */
	public Color[] getColor(){
		return color;
	}
	/** 按下Alt+空格鍵時不處理按鍵綁定 */
    protected boolean processKeyBinding(KeyStroke ks,
    		KeyEvent ke, int i, boolean f) {
    	// A modifier mask of exactly 8 (Alt alone) with Space is refused, so Alt+Space never
    	// triggers the button's bindings.
    	if(ke.getKeyCode()==KeyEvent.VK_SPACE && ke.getModifiers()==8){
    		return false;
    	}
        return super.processKeyBinding(ks, ke, i, f);
    }
    public boolean isOpen() {
		return isOpen;
	}
    
	public String getName(){
		return ".B04";
	}
	/**
	 * Non-opaque so ToggleUI draws its own rounded state background instead of filling the
	 * rectangle.
	 */
	public void updateUI() {
        setUI(new ToggleUI());
        setOpaque(false);
        setFont(UIConstants.FONT);
    }
	/** 
	 * 將按鈕設置為指定的狀態（文字按鈕用，實現按鈕文本切換）
	 * @param f 是否選中按鍵
	 */
	public void setFlag(boolean f){
		if(f != isSelected()){
			setSelected(f);
		}
	}
	/** 
	 * 將按鈕設置該快捷鍵,並且設置設置按鍵系統的焦點控制
	 * @param b 是否設置焦點
	 * @param c 快捷鍵字符
	 */
	public void setType(boolean b, char c){
		// enableFocus feeds isFocusable, and setRequestFocusEnabled controls mouse focus requests,
		// so one flag governs both.
		enableFocus=b;
		setRequestFocusEnabled(b);
		setMnemonic(c);
	}
	/**
	 * 設置焦點、快捷鍵及背景色
	 * @param b 是否設置焦點
	 * @param c 快捷鍵字符
	 * @param bg 背景色
	 */
	public void setType(boolean b, char c, Color bg){
		setType(b, c);
		if(bg != null)
		setBackground(bg);
	}
	public void setToolTipText(String text) {
		EBeanUtilities.setToolTip(this, text);
	}
	public void setMnemonic(char mnemonic){
		super.setMnemonic(mnemonic);
		// Re-registers with the current dialog so the new mnemonic takes effect; does nothing when
		// there is no dialog.
		initDialog(dialog);
	}
	public void setMnemonic(int mnemonic){
		super.setMnemonic(mnemonic);
		initDialog(dialog);
	}
	private void initDialog(Object o){
		if(o != null){
			setDialog(o);
		}
	}
	public void setDialog(Object o){
		// Null unregisters the button and forgets the dialog; otherwise the returned reference
		// replaces the old one.
		if(o == null){
			remove();
			dialog = null;
			return;
		}
		dialog = EBeanUtilities.add(o, this, getMnemonic());
	}
	/**
	 * 將當前按鈕從按鍵監聽對話框中移除.
	 */ 
	public void remove(){
		EBeanUtilities.remove(this, dialog);
	}
	public void setVisible(boolean flag){
		super.setVisible(flag);
		// Hidden buttons leave the dialog so their mnemonic stops firing; showing the button
		// registers it again.
		if(flag){
			initDialog(dialog);
		}else{
			remove();
		}
	}
	/** 
	 * 將按鈕添加到指定按鈕分組
     *@param b 按鈕分組
     *@param l 按鈕按鍵監聽器 
     */
	public void setGroup(EButtonGroup b, Object l) {
		// A null group turns the call into a rollover reset: a null l clears rollover, and a
		// non-null l other than this button sets skipRollover, which stops getIcon from using the
		// rollover slots.
		if(b == null){
			if(l == null){
				isRollover = false;
			}else{
				skipRollover = l != this;
			}
			repaint();
			return;
		}
		initDialog(l);
		group = b;
	}
	
	public EButtonGroup getButtonGroup() {
		return group;
	}
	
	/**
	 * Always false here, so mouse moves update the group's index whenever a group is set and focus
	 * is enabled.
	 */
	public boolean isSelectedFocus(){
		return false;
	}
	/** 將部件添加到指定的容器中
	 * @param container 放置部件的容器
	 * @param length1 部件開始位置的X坐標
	 * @param length2 部件開始位置的Y坐標
	 */
	public void added(Container container, int length1, int length2){
		EBeanUtilities.added(this, container, length1, length2, 0, 0);
	}
	public void added(Container container, int length1, int length2, int length3, int length4, EListener l){
		EBeanUtilities.added(this, container, length1, length2, length3, length4);
		initDialog(l);
	}
	/** 
	 * 按鈕按鍵事件響應
     *@param ae 要響應的按鍵事件
     */
	public void fireActionPerformed(ActionEvent ae){
		super.fireActionPerformed(ae);
	}
	/**
	 * 定義按鈕可否被鍵盤獲取焦點
     *@return 如允許通過鍵盤獲取焦點，則返回true，否則返回false
     */
    public boolean isFocusable(){
    	if(focusFlag && enableFocus){
			return true;
		}
        return false;
    }
    public void setFocusFlag(boolean focusFlag) {
		this.focusFlag = focusFlag;
	}
    /**
     * 過濾按鈕接收到的鼠標事件，並啟動相應的事件處理函數
     *@param e 要處理的鼠標事件
     */
    protected void processMouseEvent(MouseEvent e){
    	// Events that EShortcut reports as consumed never reach Swing, so they change neither
    	// rollover nor the model.
    	if (EShortcut.isConsumed(this, e, 1)){
            return;
        }
    	int id = e.getID();
    	if (id == MouseEvent.MOUSE_PRESSED) {
    		// An Alt+press outside an EDialog is dropped before Swing sees it, so the button is
    		// not armed.
    		if((e.getModifiers() & InputEvent.ALT_MASK) != 0 && SwingUtilities.getWindowAncestor(this)
    					instanceof EDialog == false){
    			return;
    		}
    	} else if (id == MouseEvent.MOUSE_EXITED ||
    		         ((id == MouseEvent.MOUSE_ENTERED) &&
    		          ((e.getModifiers() == 0) || model.isPressed()))) {
    		// Exit always clears rollover, but enter only counts with no modifiers or while
    		// pressed; skipRollover is reset so the rollover icon can show.
    		boolean b = id == MouseEvent.MOUSE_ENTERED;
    		if (b != isRollover) {
    			isRollover = b;
    			skipRollover = false;
    			repaint();
    		}
    	}
    	super.processMouseEvent(e);
    }
    /**
     * 過濾按鈕接收到的鼠標事件，並啟動相應的事件處理函數
     *@param e 要處理的鼠標事件
     */
    protected void processMouseMotionEvent(MouseEvent e){
    	if (EShortcut.isConsumed(this, e, 1)){
            return;
        }
    	// A move sets rollover even when the enter event was filtered out by its modifiers.
    	if (e.getID() == MouseEvent.MOUSE_MOVED){
    		if (!isRollover) {
    			skipRollover = false;
        		isRollover = true;
        		repaint();
    		}
    		if(group != null && enableFocus && !isSelectedFocus()){
    			group.updateIndex(this, -2, 0, 34);
    		}
        }
    	super.processMouseMotionEvent(e);
    }
    /**
     * 過濾按鈕接收到的焦點事件，並啟動相應的事件處理函數
     *@param e 要處理的焦點事件
     */
    protected void processFocusEvent(FocusEvent e){
    	isFocus = e.getID() == FocusEvent.FOCUS_GAINED;
    	repaint();
    	super.processFocusEvent(e);
    }
	/**
	 * No border is returned; ToggleUI uses the packed insets field for padding instead.
	 */
	public Border getBorder() {
		return null;
	}
	public Icon getDisabledIcon() {
		// Built from the current getIcon result on first use and cached until setIcon clears it.
		if(disabledIcon == null){
			setDisabledIcon(disabledIcon = EBeanUtilities.createDisabledImage(this, getIcon()));
		}
		return disabledIcon;
	}
	public void setIcon(Icon defaultIcon){
		disabledIcon = null;
		super.setIcon(defaultIcon);
	}
	public Icon getIcon() {
		// Open mode uses slot 1 when selected, pressed or rolled over, otherwise slot 0, loading
		// the image index from the int[] in slot 2.
		if(isOpen && openIcons != null){
			int i = (model.isSelected() || model.isPressed() || isRollover) ? 1 : 0;
			Object o = openIcons[i];
			if(o == null){
				o = openIcons[i] = EBeanUtilities.DPIAdjust(ImageLoader.getIcon(((int[])openIcons[2])[i]), 0.0);
			}
			return (Icon)o;
		}
		if(changeIcons == null){
			return super.getIcon();
		}else{
			// Index 0 normal, 1 rollover, 2 selected, 3 selected with rollover; e.g. selected with
			// rollover and skipRollover false gives 3.
			boolean rv = isRollover & !skipRollover;
			int i = isSelected() ? (rv ? 3 : 2) : (rv ? 1 : 0);
			Object o = changeIcons[i];
			if(o == null){
				Object defaultIcon = changeIcons[4];
				// A short[] source gives a separate index for each state; any other source passes
				// the state index and the object itself, with the index placed in the high 16
				// bits.
				if(defaultIcon instanceof short[]){
					defaultIcon = EShortcut.checkObject(this, ((short[])defaultIcon)[i] << 16 | 52, null);
				}else{
					defaultIcon = EShortcut.checkObject(this, i << 16 | 52, defaultIcon);
				}
				o = changeIcons[i] = EBeanUtilities.DPIAdjust((Icon)defaultIcon, 0.0);
			}
			return (Icon)o;
		}
	}
	/**
	 * The group field is cleared before group.clearReference is called; the UI is uninstalled and
	 * every listener array slot is nulled in place.
	 */
	public void clearReference() {
		disabledIcon = null;
		dialog = null;
		if(group != null){
			EButtonGroup group = this.group;
			this.group = null;
			group.clearReference();
		}
		if(ui != null){
			ui.uninstallUI(this);
			ui = null;
		}
		Object[] o = listenerList.getListenerList();
		int i = o.length;
		while(i-- > 0){
			o[i] = null;
		}
	}
	/**
	 * Falls back to the shared UIConstants colours unless a colour was set explicitly.
	 */
	public Color getBackground() {
		if(isBackgroundSet())
			return super.getBackground();
		return UIConstants.OBJECT_BACKCOLOR;
	}
	public Color getForeground() {
		if(isForegroundSet()){
			return super.getForeground();
		}
		return UIConstants.OBJECT_FONTCOLOR;
	}
	public boolean isRollover() {
		return isRollover;
	}
}
