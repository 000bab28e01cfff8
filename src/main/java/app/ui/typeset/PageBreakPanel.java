/*
 * Shows pagination and line-number flags of a DrawSource as check boxes whose states run 0, 1 or
 * 2, and records edits back into that bean. initComponents first snapshots the bean's bytes into
 * fields through loadSettings, then lays the boxes out with absolute positions and registers this
 * panel as their change listener. stateChanged and actionPerformed write each edit straight into
 * the caller's bean. buildSettings gathers the box states into a separate DrawSource and marks
 * which flags changed. pushChanges compares the bean with the snapshot to set the bean's own
 * changed flags.
 */
package app.ui.typeset;

import emo.ebeans.ECheckBox;
import emo.ebeans.EPanel;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import app.chart.style2.DrawSource;

import ui.LayoutMetrics;

import layout.geometry.CellVisitState;

import app.style.dialog.ParagraphPreview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PageBreakPanel extends EPanel implements ChangeListener, ActionListener {

	 	// added in constructor
    private ParagraphDialog dialog;
    /**
     * The caller's bean, written at once by both listeners and read by buildSettings and
     * pushChanges, so its values always include edits made so far.
     */
    private DrawSource settingsBean;
    private ParagraphPreview owner;
    /**
     * When mode is 2, every box gets true as its last constructor argument instead of a value
     * derived from its flag being 1.
     */
    private int mode;
    
    		// added in initComponents()
    private ETitle pageTitle;
    private ECheckBox singleLineCheck;
    private ECheckBox sectionCheck;
    private ECheckBox beforeParaCheck;
    private ECheckBox nextSectionCheck;
    private ECheckBox syllableCheck;
    private ECheckBox longCharCheck;
    private ETitle lineNumTitle;
    private ECheckBox cancelLineNumCheck;
    
    
    /**
     * Snapshot filled once by loadSettings before any box exists, so buildSettings and pushChanges
     * compare against the values from before editing. keepHeadingNext has no box and is used only
     * in pushChanges.
     */
    private byte singleLineControl;
    private byte sectionNoPageBreak;
    private byte nextSectionSamePage;
    private byte beforeParagraphPage;
    private byte cancelLineNumber;
    private byte keepHeadingNext;
    private byte syllableBreak;
    private byte longCharMode;
    /**
     * Created by the first buildSettings call and reused on later calls. Its changed flags are
     * only ever set to true, so once marked they stay marked.
     */
    private DrawSource settings;
    /**
     * Set only by buildSettings and never cleared.
     */
    private boolean changed;

    /**
     * Only stores references; initComponents must run before requestInitialFocus, buildSettings or
     * release touch the boxes.
     */
    public PageBreakPanel(ParagraphDialog dialog, ParagraphPreview owner, DrawSource settings, int mode) {
        this.dialog = dialog;
        this.settingsBean = settings;
        this.owner = owner;
        this.mode = mode;
    }

    protected void initComponents() {
        // Runs first because each box below is built from the snapshot fields it fills.
        loadSettings(settingsBean);
        setLayout(null);
        final int w = ParagraphDialog.contentWidth;
        final int x = LayoutMetrics.GAP;
        final int y = 0;
        pageTitle = new ETitle("\u5206\u9875", w - 2 * x);
        pageTitle.added(this, x, y);

        int cx = x * 2;
        // Left-column boxes sit at twice the gap from the edge, and each row advances by
        // ROW_HEIGHT starting below the title.
        int cy = pageTitle.getY() + LayoutMetrics.ROW_HEIGHT;

        //lonely line control
        singleLineCheck = new ECheckBox("孤行控制(W)", singleLineControl == 2, 'W', dialog, null, mode == 2 ? true : singleLineControl == 1);
        // setState restores the exact 0, 1 or 2 value, since the constructor only learns whether
        // the flag is 2 and, outside mode 2, whether it is 1; the same pattern repeats for every
        // box.
        singleLineCheck.setState(singleLineControl);

        singleLineCheck.added(this, cx, cy);

        //section no page break
        sectionCheck = new ECheckBox("段中不分页(K)", sectionNoPageBreak == 2, 'K', dialog, null, mode == 2 ? true : sectionNoPageBreak == 1);
        sectionCheck.setState(sectionNoPageBreak);
        // cy is reassigned inside the call, which places this box one row below the single-line
        // box.
        sectionCheck.added(this, cx, cy = singleLineCheck.getY() + LayoutMetrics.ROW_HEIGHT);

        //next section pagetogether
        int keepWidth = Math.max((w - 3 * x) / 2, Math.max(
                Math.max(dialog.fontMetrics.stringWidth("孤行控制(W)"),
                        dialog.fontMetrics.stringWidth("段中不分页(K)")), dialog.fontMetrics.stringWidth("取消行号(S)")) + LayoutMetrics.ROW_HEIGHT + 3 * x);
        Math.max(dialog.fontMetrics.stringWidth("与下段同页(X)"), dialog.fontMetrics.stringWidth("段前分页(B)"));
        // The right column starts at keepWidth, the larger of half the usable width and the widest
        // of three left-side labels plus a row height and three gaps. For example, w = 400, x =
        // 10, a widest label of 80 and a ROW_HEIGHT of 24 give max(185, 134) = 185.
        nextSectionCheck = new ECheckBox("与下段同页(X)", nextSectionSamePage == 2, 'X', dialog, null, mode == 2 ? true : nextSectionSamePage == 1);
        nextSectionCheck.setState(nextSectionSamePage);
        // This box shares the row of the single-line box.
        nextSectionCheck.added(this, keepWidth, cy = singleLineCheck.getY());

        //page break before paragraph
        beforeParaCheck = new ECheckBox("段前分页(B)", beforeParagraphPage == 2, 'B', dialog, null, mode == 2 ? true : beforeParagraphPage == 1);
        beforeParaCheck.setState(beforeParagraphPage);
        // The before-paragraph box sits under the next-paragraph box, on the row of the section
        // box.
        beforeParaCheck.added(this, nextSectionCheck.getX(), cy = sectionCheck.getY());

        //按音节断行和拉长字符模式不显示
        boolean pagePropResourceXml = false;
        // With this flag false, both this block and the long-char block are skipped, so
        // syllableCheck and longCharCheck stay null; registerListeners and buildSettings test them
        // for null.
        if(pagePropResourceXml)
        {
	        //按音节断行
	        syllableCheck = new ECheckBox("按音节断行(Y)", syllableBreak == 2, 'Y', dialog, null, mode == 2 ? true : syllableBreak == 1);
	        syllableCheck.setState(syllableBreak);
	        syllableCheck.added(this, cx, cy = sectionCheck.getY() + LayoutMetrics.ROW_HEIGHT);
      }
        //line number
        lineNumTitle = new ETitle("", w - 2 * x);
        // The line-number title sits one row plus a group gap below the last left-column box,
        // which is the syllable box only when it exists.
        lineNumTitle.added(this, cx, (syllableCheck != null ? syllableCheck.getY() : sectionCheck.getY()) + LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GROUP_GAP);

        //cancel line number
        cy = lineNumTitle.getY() + LayoutMetrics.ROW_HEIGHT;
        cancelLineNumCheck = new ECheckBox("取消行号(S)", cancelLineNumber == 2, 'S', dialog, null, mode == 2 ? true : cancelLineNumber == 1);
        cancelLineNumCheck.setState(cancelLineNumber);
        cancelLineNumCheck.added(this, cx, cy);

        //extend char mode
        if (pagePropResourceXml)
        {
	        longCharCheck = new ECheckBox("拉长字符模式(M)", longCharMode == 2, 'M', dialog, null, mode == 2 ? true : longCharMode == 1);
	        longCharCheck.setState(longCharMode);
	        longCharCheck.added(this, cx + keepWidth, cy);
       }
       
       // With a ruler the preview title sits 12 scaled pixels lower; owner is then added as the
       // preview component.
       if(dialog.hasRuler()) {
            ETitle previewTitle = new ETitle("预览", ParagraphDialog.contentWidth - LayoutMetrics.GAP - LayoutMetrics.GAP);
            previewTitle.added(this, LayoutMetrics.GAP, CellVisitState.topEdge + UIConstants.DPIAdjust(12));

        } else {
            ETitle previewTitle = new ETitle("预览", ParagraphDialog.contentWidth - LayoutMetrics.GAP - LayoutMetrics.GAP);
            previewTitle.added(this, LayoutMetrics.GAP, CellVisitState.topEdge);
        }
        add(owner);

        // Listeners are attached only after all the setState calls above have run.
        registerListeners();
    }

    private void registerListeners() {
        singleLineCheck.addChangeListener(this);
        sectionCheck.addChangeListener(this);
        nextSectionCheck.addChangeListener(this);
        beforeParaCheck.addChangeListener(this);
        cancelLineNumCheck.addChangeListener(this);
        if(syllableCheck != null) {
            syllableCheck.addChangeListener(this);
        }
        if (longCharCheck != null)
        {
 	       longCharCheck.addChangeListener(this);
        }
    }
    protected void requestInitialFocus() {
        singleLineCheck.requestFocus();
    }

    /**
     * Each box is stored in the bean as 2 when selected and 0 otherwise, so these branches never
     * store 1. The next-paragraph box is the exception: it copies its raw state, which can be 1.
     */
    public void stateChanged(ChangeEvent cae) {
        Object source = cae.getSource();

        if(source == singleLineCheck) {
        	//如果是选中，置上标志位
            if(singleLineCheck.isSelected()) settingsBean.setSingleLine((byte)2);
            else settingsBean.setSingleLine((byte)0);
        } else if(source == sectionCheck) {
        	//如果是选中，置上标志位
            if(sectionCheck.isSelected()) settingsBean.setSectionNoPageBreak((byte)2);
            else settingsBean.setSectionNoPageBreak((byte)0);
        } else if(source == nextSectionCheck) {
        	int state = nextSectionCheck.getState();
        	settingsBean.setNextSectionSamePage((byte)(state)); 
        } else if(source == beforeParaCheck) {
        	//如果是选中，置上标志位
            if(beforeParaCheck.isSelected()) settingsBean.setBeforeParagraphPage((byte)2);
            else settingsBean.setBeforeParagraphPage((byte)0);
        } else if(source == cancelLineNumCheck) {
        	//如果是选中，置上标志位
            if(cancelLineNumCheck.isSelected()) settingsBean.setCancelLineNumber((byte)2);
            else settingsBean.setCancelLineNumber((byte)0);
        } else if(source == syllableCheck) {
        	//如果是选中，置上标志位
            if(syllableCheck.isSelected()) settingsBean.setSyllableBreak((byte)2);
            else settingsBean.setSyllableBreak((byte)0);
        } else if (source == longCharCheck)
        {
        	//如果是选中，置上标志位
            if(longCharCheck.isSelected()) settingsBean.setLongCharMode((byte)2);
            else settingsBean.setLongCharMode((byte)0);
        }
    }

    /**
     * Called from initComponents; copies eight flags, including keepHeadingNext, into the snapshot
     * fields.
     */
    private void loadSettings(DrawSource bean) {
        singleLineControl = bean.getSingleLine();
        sectionNoPageBreak = bean.getSectionNoPageBreak();
        nextSectionSamePage = bean.getNextSectionSamePage();
        beforeParagraphPage = bean.getBeforeParagraphPage();
        syllableBreak = bean.getSyllableBreak();
        cancelLineNumber = bean.getCancelLineNumber();
        keepHeadingNext = bean.getKeepHeadingNext();
        longCharMode = bean.getLongCharMode();
    }

    /**
     * For each box, the state is written into settings. The changed flag is set when the state is
     * not 1 and either differs from the snapshot or is already marked changed in the bean. For
     * example, snapshot 0 with state 2 marks a change; any flag in state 1 marks none; snapshot 2
     * with state 2 marks one only if the bean's flag is set.
     */
    protected DrawSource buildSettings() {
        if(settings == null) {
            settings = new DrawSource();
        }
        byte newVal = (byte)singleLineCheck.getState();
        settings.setSingleLine(newVal);
        if(newVal != 1 && (newVal != singleLineControl || settingsBean.isSingleLineChanged())) {
            settings.setSingleLineChanged(true);
            changed = true;
        }
        newVal = (byte)sectionCheck.getState();
        settings.setSectionNoPageBreak(newVal);
        if(newVal != 1 && (newVal != sectionNoPageBreak || settingsBean.isSectionChanged())) {
            settings.setSectionChanged(true);
            changed = true;
        }
        newVal = (byte)nextSectionCheck.getState();
        settings.setNextSectionSamePage(newVal);
        if(newVal != 1 && (newVal != nextSectionSamePage || settingsBean.isNextSectionChanged())) {
            settings.setNextSectionChanged(true);
            changed = true;
        }
        newVal = (byte)beforeParaCheck.getState();
        settings.setBeforeParagraphPage(newVal);
        if(newVal != 1 && (newVal != beforeParagraphPage || settingsBean.isBeforeParaChanged())) {
            settings.setBeforeParaChanged(true);
            changed = true;
        }
        newVal = (byte)cancelLineNumCheck.getState();
        settings.setCancelLineNumber(newVal);
        if(newVal != 1 && (newVal != cancelLineNumber || settingsBean.isCancelLineChanged())) {
            settings.setCancelLineChanged(true);
            changed = true;
        }
        // The syllable and long-char values are copied only when their boxes exist, so otherwise
        // settings keeps what it held before.
        if(syllableCheck != null) {
            newVal = (byte)syllableCheck.getState();
            settings.setSyllableBreak(newVal);
            if(newVal != 1 && (newVal != syllableBreak || settingsBean.isSyllableChanged())) {
                settings.setSyllableChanged(true);
                changed = true;
            }
        }
        if(longCharCheck != null) {
            newVal = (byte)longCharCheck.getState();
            settings.setLongCharMode(newVal);
            if(newVal != 1 && (newVal != longCharMode || settingsBean.isLongCharChanged())) {
                settings.setLongCharChanged(true);
                changed = true;
            }
        }
        return settings;
    }

    protected boolean isChanged() {
        return changed;
    }

    /**
     * Each changed flag in the bean becomes whether the bean now differs from the snapshot. A
     * value edited back to its original therefore clears its flag, and keepHeadingNext is compared
     * even though no box edits it here.
     */
    void pushChanges() {
        settingsBean.setSingleLineChanged(singleLineControl != settingsBean.getSingleLine());
        settingsBean.setSectionChanged(sectionNoPageBreak != settingsBean.getSectionNoPageBreak());
        settingsBean.setNextSectionChanged(nextSectionSamePage != settingsBean.getNextSectionSamePage());
        settingsBean.setBeforeParaChanged(beforeParagraphPage != settingsBean.getBeforeParagraphPage());
        settingsBean.setCancelLineChanged(cancelLineNumber != settingsBean.getCancelLineNumber());
        settingsBean.setKeepHeadingChanged(keepHeadingNext != settingsBean.getKeepHeadingNext());
        settingsBean.setSyllableChanged(syllableBreak != settingsBean.getSyllableBreak());
        settingsBean.setLongCharChanged(longCharMode != settingsBean.getLongCharMode());
    }
    
    /**
     * buildSettings and pushChanges dereference the boxes or the bean cleared here, so they cannot
     * run afterwards.
     */
    public void release() {
        pageTitle = null;
        longCharCheck = null;
        syllableCheck = null;
        cancelLineNumCheck = null;
        nextSectionCheck = null;
        beforeParaCheck = null;
        sectionCheck = null;
        singleLineCheck = null;
        dialog = null;
        settingsBean = null;
        owner = null;
    }
    
    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e) {
    	// Cycles the source box 0 to 1 to 2 and back to 0, then copies the new state into the
    	// bean, so unlike most stateChanged branches it can store 1. For example, a box at 2 goes
    	// to 0 and the bean flag becomes 0.
    	Object obj = e.getSource();
    	//孤行控制
    	if (obj==this.singleLineCheck) {
    		int index = singleLineCheck.getState();
    		if(index==0)
    			singleLineCheck.setState(1);
    		else if (index==1)
    			singleLineCheck.setState(2);
    		else if (index==2) {
    			singleLineCheck.setState(0);
    		}
    		settingsBean.setSingleLine((byte)singleLineCheck.getState());
    	}
    	//段中不分页
    	else if (obj==this.sectionCheck) {
    		int index = sectionCheck.getState();
    		if(index==0)
    			sectionCheck.setState(1);
    		else if (index==1)
    			sectionCheck.setState(2);
    		else if (index==2) {
    			sectionCheck.setState(0);
    		}
    		settingsBean.setSectionNoPageBreak((byte)sectionCheck.getState());
    	}
    	//与下段同页
    	else if (obj==this.nextSectionCheck) {
    		int index = nextSectionCheck.getState();
    		if(index==0)
    			nextSectionCheck.setState(1);
    		else if (index==1)
    			nextSectionCheck.setState(2);
    		else if (index==2) {
    			nextSectionCheck.setState(0);
    		}
    		settingsBean.setNextSectionSamePage((byte)nextSectionCheck.getState());
    	}
    	//段前分页
    	else if (obj==this.beforeParaCheck) {
    		int index = beforeParaCheck.getState();
    		if(index==0)
    			beforeParaCheck.setState(1);
    		else if (index==1)
    			beforeParaCheck.setState(2);
    		else if (index==2) {
    			beforeParaCheck.setState(0);
    		}
    		settingsBean.setBeforeParagraphPage((byte)beforeParaCheck.getState());
    	}
    	//取消行号
    	else if (obj==this.cancelLineNumCheck) {
    		int index = cancelLineNumCheck.getState();
    		if(index==0)
    			cancelLineNumCheck.setState(1);
    		else if (index==1)
    			cancelLineNumCheck.setState(2);
    		else if (index==2) {
    			cancelLineNumCheck.setState(0);
    		}
    		settingsBean.setCancelLineNumber((byte)cancelLineNumCheck.getState());
    	}
    	//按音节断句
    	else if (obj==this.syllableCheck) {
    		int index = syllableCheck.getState();
    		if(index==0)
    			syllableCheck.setState(1);
    		else if (index==1)
    			syllableCheck.setState(2);
    		else if (index==2) {
    			syllableCheck.setState(0);
    		}
    		settingsBean.setSyllableBreak((byte)syllableCheck.getState());
    	}
    	//拉长字符模式
    	else if (obj==this.longCharCheck) {
    		int index = longCharCheck.getState();
    		if(index==0)
    			longCharCheck.setState(1);
    		else if (index==1)
    			longCharCheck.setState(2);
    		else if (index==2) {
    			longCharCheck.setState(0);
    		}
    		settingsBean.setLongCharMode((byte)longCharCheck.getState());
    	}
    }

}
