/*
 * Shows a two-tab dialog, with position options and text-wrapping options, for one object's
 * layout. Before building the tabs it measures prompt and label strings, so the dialog and tab
 * sizes fit the text. Both tab panels get the same settings and host. On OK, both panels save
 * their options, the host applies the changes, and the dialog closes. The static lastTabIndex and
 * contentHeight are shared by all instances, so each new dialog reopens on the last tab and reuses
 * the stored content height.
 */
package app.align;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;

import app.layout3.BarcodeState;
import app.layout3.LayoutOptions;
import app.layout3.ObjectLayoutSync;
import ui.LayoutMetrics;
import ui.geometry.DrawSurface;
import emo.system.AppContext2;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ImageOptionsDialog extends EDialog implements ActionListener, ChangeListener{
	private static final long serialVersionUID = 1L;
	/**
	 * Set to true only by the constructor that takes a Frame owner.
	 */
	private boolean ownedByFrame;
	
	private AppContext2 context;
	/**
	 * Static, so the value returned by init is passed back into the next dialog's init.
	 */
	private static int contentHeight;
	private ETabbedPane tabs;
	private AlignOptionsPanel positionPanel;
	private EditorHost textPanel;
	/**
	 * Static, so the tab chosen in one dialog becomes the starting tab of the next one.
	 */
	private static int lastTabIndex;
	/**
	 * Becomes true only when OK is handled; isConfirmed exposes it.
	 */
	private boolean confirmed;
	
	ObjectLayoutSync settings;
	BarcodeState host;
	int dialogWidth;
	
	public ImageOptionsDialog(final AppContext2 context, Dialog window, boolean modal, ObjectLayoutSync settings, BarcodeState host) {
		super(window, modal);
		this.context = context;
		this.host = host;
		this.settings = settings;
		
		setupDialog();
		// Only this constructor shows the dialog itself; the Frame constructor leaves showing to
		// the caller.
		show();
	}
	
	public ImageOptionsDialog(AppContext2 context, Frame frame, boolean modal, ObjectLayoutSync settings, BarcodeState host) {
		super(frame, modal);
		this.context = context;
		this.host = host;
		this.settings = settings;
		ownedByFrame = true;
		setupDialog();
	}
	
	private void setupDialog() {
		setTitle("高级版式");
		layoutControls();
		// Layout type 6 disables every position control and opens the wrapping tab. This runs
		// after layoutControls, so it overrides the restored lastTabIndex.
		if(host.getLayoutType() == 6) {
			positionPanel.setAllEnabled(false);
			tabs.setSelectedIndex(1);
		}
	}
	
	private void layoutControls() {
		Font f = UIConstants.FONT;
		FontMetrics fm = getFontMetrics(f);
		// Starts from the default dialog width, tab height, alignment column width, position width
		// and label width. Each can only grow below.
		int h1 = DrawSurface.dialogWidth, h2 = DrawSurface.tabHeight, h3 = DrawSurface.alignWidth, h4 = DrawSurface.positionWidth, h5 = DrawSurface.labelWidth;
		int width = 0, count;
		
		count = LayoutOptions.alignPrompts.length;
		for(int i=0; i<count; i++){
			width = Math.max(fm.stringWidth(LayoutOptions.alignPrompts[i]), width);
		}
		
		count = LayoutOptions.relationPrompts.length;
		for(int i=0; i<count; i++){
			width = Math.max(fm.stringWidth(LayoutOptions.relationPrompts[i]), width);
		}
		// The widest alignment or relation prompt, plus three indents and a gap.
		width = width + 3 * LayoutMetrics.indent + DrawSurface.gap;
		
		// Any growth of the alignment column is added to the position width and the dialog width.
		// For example, h3=100 and width=130 add 30 to both h4 and h1.
		if(h3 < width){
			h4 += width - h3;
			h1 += width - h3;
			h3 = width;
		}
		
		int width1 = fm.stringWidth("相对于(E):");
		int w2 = fm.stringWidth("相对于(O):");
		int w3 = fm.stringWidth("相对于(R):");
		int w4 = fm.stringWidth("右侧(T):");
		int w5 = fm.stringWidth("下侧(W):");
		// The widest of the five "relative to" and side labels, plus one indent, sets the minimum
		// label width. Any extra is added to the dialog width.
		int maxWidth = Math.max(width1, w2);
		maxWidth = Math.max(maxWidth, w3);
		maxWidth = Math.max(maxWidth, w4);
		maxWidth = Math.max(maxWidth, w5);
		
		maxWidth += LayoutMetrics.indent;
		if(h5 < maxWidth){
			h1 += maxWidth -h5;
			h5 = maxWidth;
		}
		
		// Adds up the four wrap-side options, each with an indent and a gap after it, starting
		// with one gap. The dialog must be at least that wide plus another gap.
		int length1 = DrawSurface.gap + (fm.stringWidth("两边(S)") + LayoutMetrics.indent + DrawSurface.gap);
		length1 += (fm.stringWidth("只在左侧(L)") + LayoutMetrics.indent + DrawSurface.gap);
		length1 += (fm.stringWidth("只在右侧(R)") + LayoutMetrics.indent + DrawSurface.gap);
		length1 += (fm.stringWidth("只在最宽的一侧(A)") + LayoutMetrics.indent + DrawSurface.gap);
		h1 = Math.max(h1, length1 + DrawSurface.gap);
		
		int length2 = 0;
		count = LayoutOptions.wrapLabels.length;
		for(int i=0; i<count; i++){
			length2 += fm.stringWidth(LayoutOptions.wrapLabels[i]);
		}
		// If the wrap labels and their padding do not fit the current width, the tab height grows
		// by one edge inset.
		if(length2 + 6 * LayoutMetrics.indent + 3 * DrawSurface.gap > h1){
			h2 += LayoutMetrics.edgeInset;
		}
		dialogWidth = h1;
		
		tabs = new ETabbedPane();
		positionPanel = new AlignOptionsPanel(context, this, settings, host);
		textPanel = new EditorHost(context, this, settings, host);
		int height = positionPanel.getHeight();
		// The tab area is as tall as the larger of the position panel's height and h2, plus an
		// inset.
		tabs.setBounds(0, 0, h1, Math.max(height, h2) + LayoutMetrics.tabInset);
		panel.add(tabs);
		tabs.addTab("位置", positionPanel);
		tabs.addTab("文字环绕", textPanel);
		tabs.addChangeListener(this);
		// The listener is already attached, so restoring a tab other than 0 also runs
		// stateChanged.
		tabs.setSelectedIndex(lastTabIndex);
		// OK is placed to the left of Cancel. Both sit on the same row below the tabs.
		ok = new EButton("确定", panel, h1 - 2 * LayoutMetrics.buttonOffset - LayoutMetrics.buttonGap, Math.max(height, h2) + LayoutMetrics.tabInset * 3, this);
		ok.addActionListener(this);
		cancel = new EButton("取消", panel, h1 - LayoutMetrics.buttonOffset, ok.getY(), this);
		contentHeight = init(contentHeight, h1, ok.getY() + LayoutMetrics.bottomInset);
	}
	
	/**
	 * Runs on each tab switch. It records the index, re-enables every position control, and then
	 * recomputes the horizontal and vertical enabling from the current selections. Enabling
	 * everything first clears any earlier full disable. Wrap style 6 then disables all position
	 * controls again.
	 */
	public void stateChanged(ChangeEvent e) {
		if(e.getSource() == tabs){
			lastTabIndex = tabs.getSelectedIndex();
			positionPanel.setAllEnabled(true);
			positionPanel.updateHorizEnabled(positionPanel.getHorizIndex());
			positionPanel.updateVertEnabled(positionPanel.getVertIndex());
			if(textPanel.getWrapStyle() == 6){
				positionPanel.setAllEnabled(false);
			}
		}
	}
	
	/**
	 * Only OK is handled here. The position options are saved before the text options, then the
	 * host applies the changes.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == ok){
			confirmed = true;
			positionPanel.saveOptions();
			textPanel.saveOptions();
			host.applyChanges();
			close();
		}
	}
	
	public void selectTab(int idx) {
		// A value of 5 selects the position tab; any other value selects the wrapping tab.
		idx = idx == 5 ? 0 : 1;
		tabs.setSelectedIndex(idx);
	}
	
	public boolean isConfirmed() {
		return confirmed;
	}
}
