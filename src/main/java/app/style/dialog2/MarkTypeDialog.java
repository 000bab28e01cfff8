/*
 * Lets the user pick a top or bottom mark style from a StylePanel grid. On OK, it writes the
 * chosen style code under -93 and the mark type under -94 into the shared attribute pair buffer.
 * It then either creates a new equation item from the flushed key, or updates `markTarget` when
 * the dialog was opened on an existing item. The title tells insert from convert, and top from
 * bottom.
 */
package app.style.dialog2;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.system.AppContext2;

import app.view2.TextView;
import app.view2.ViewItem;
import app.doc.group.GroupNode;
import app.doc.group.EquationFactory;
import app.metrics.ThumbnailLayout;
import app.doc.util.EquationUtil;
import emo.doors.ShortPairBuffer;

import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MarkTypeDialog extends EDialog implements ActionListener
{
	private AppContext2 app;
	
	private static int dialogState;
	private boolean topMark;
	private StylePanel stylePanel;
	private GroupNode markTarget;
	public MarkTypeDialog(AppContext2 app,Frame parent,boolean topMark){
		this(app, parent, topMark, null);
	}
	
	public MarkTypeDialog(AppContext2 app,Frame parent,boolean topMark,GroupNode markTarget)
	{
		super(parent, true);
		this.app = app;
		this.topMark = topMark;
		this.markTarget = markTarget;
		buildLayout();
		show();
	}
	
	public void buildLayout(){
		if (topMark)
		{
			if (markTarget != null)
				setTitle("顶标记类型转换");
			else
			setTitle("顶标记类型");
		} else {
			if (markTarget != null)
				setTitle("底标记类型转换");
			else
				setTitle("底标记类型");
		}
		stylePanel = new StylePanel(app, ThumbnailLayout.PANEL_WIDTH, ThumbnailLayout.PANEL_HEIGHT, topMark, markTarget, this) ;
		stylePanel.added(panel, 0, 0);
		ok = new EButton("确定", panel,ThumbnailLayout.DIALOG_WIDTH - LayoutMetrics.BUTTON_WIDTH * 2 - LayoutMetrics.BUTTON_GAP,
				ThumbnailLayout.PANEL_HEIGHT + LayoutMetrics.SECTION_GAP, this);
		ok.addActionListener(this);
		cancel = new EButton("取消", panel,ThumbnailLayout.DIALOG_WIDTH - LayoutMetrics.BUTTON_WIDTH,ok.getY(), this);
		
		dialogState = init(dialogState, ThumbnailLayout.DIALOG_WIDTH, ok.getY() + LayoutMetrics.BUTTON_HEIGHT + 3);
	}

	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == ok)
		{
			// The mark type is 11 for a top mark and 12 for a bottom mark.
			int markType = topMark? 11 : 12;
			
			// -93 存放样式代码, -94 存放顶/底标记类型
			ShortPairBuffer pairBuffer = EquationUtil.resolveAttrTable(app, null).getPairBuffer();
			pairBuffer.putPair(-93, getSelectedType());
			pairBuffer.putPair(-94, markType);
			
			if (markTarget == null)
			{
				// With no existing item, the buffer is flushed with -1 and a new item is built
				// from the returned key.
				int key = pairBuffer.flushTo(268435504, -1);
				TextView textView = app.getActiveView();
				markTarget = EquationFactory.createItem(textView.getPageView().getDocument(), key);
				textView.removeShapes(new ViewItem[] { markTarget });
				
			} else {
				// The item's current -93 and -94 values are read before the buffer is flushed, and
				// are paired index by index with the new values for `notifyChange`.
				int[] attrs = new int[] {
						EquationUtil.getAttr(markTarget, -93),
						EquationUtil.getAttr(markTarget, -94) };
				int[] values = new int[]{getSelectedType(),markType};
				int key = pairBuffer.flushTo(268435504, markTarget.getKey());
				markTarget.notifyChange(attrs, values, key);
			}
			// Cleared so a later action cannot touch the item that was just edited.
			markTarget = null;
			close();
		}
	}
	
	protected void close()
	{
		super.close();
	}
	
	/**
	 * Uses the selected radio index to pick the matching cell. A cell's code is set only in
	 * `drawStyle`, so it stays -1 until that cell has been painted.
	 */
	protected byte getSelectedType()
	{
		return stylePanel.getStyleCells()[stylePanel.getButtonGroup().getSelectIndex()].getStyleCode();
	}
	
	/**
	 * The prefix is the current title, so it follows the top or bottom mode and whether an item is
	 * being converted.
	 */
	protected String getPrefix(Object obj) {
		return getTitle();
	}
}
