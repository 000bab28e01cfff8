/*
 * Dialog for viewing and editing a slide's speaker notes: a title label showing the slide number,
 * a text area, and OK and Cancel buttons. loadSlideNote copies the note text from the slide's text
 * document range into the area, or clears the area when the note is empty. OK writes the area's
 * document back through AttrApplier only when the text changed ignoring case. close lets the
 * owning slide show continue once setOwner has been called.
 */
package app.capture.export;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextArea;

import app.attrs.BitMaskUtil;
import app.transition.SlideShowFrame;
import app.slide.layout.PresentationSlide;
import app.sheet.edit5.AttrApplier;
import app.attrs.TextDocument;
import app.doc.model.TextRun;
import app.shape.draw.TextFormatUtils;

import ui.LayoutMetrics;
import ui.UiMetrics;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 此类实现备注属性设置对话框
 */

public class SpeakerNoteDialog extends EDialog implements ActionListener {
	/*
	 * 对话框中组件
	 */
	EButton okButton = new EButton("确定");
	EButton cancelButton = new EButton("取消");
	// 对话框大小
	protected Dimension size;
	/**
	 * The total height stacks the text area, its label, a gap and the button row.
	 */
	final int noteAreaHeight = UiMetrics.NoteSize.areaHeight + LayoutMetrics.labelHeight +
                                LayoutMetrics.vGap + LayoutMetrics.buttonHeight;

	protected PresentationSlide slide;

	/**
	 * 原始备注文本
	 */
	protected String originalNote;

	protected ELabel titleLabel; // 题注
	
	protected ETextArea noteArea;

	private String placeholderText = "单击此处添加备注";

	protected static int dialogId = 0; // 顺序号

	/**
	 * 构造函数
	 *
	 * @param modal
	 */
	public SpeakerNoteDialog(boolean modal) {
		this(new Frame(), modal);
	}

	/**
	 * 构造函数
	 *
	 * @param frame
	 * @param modal
	 */
	public SpeakerNoteDialog(Frame frame, boolean modal) {

		super(frame, modal);
		size = new Dimension(UiMetrics.NoteSize.width,
                              noteAreaHeight);
		setTitle("演讲者备注");
		// 设置对话框边距
		panel.setBorder(null);

		// Temporary caption; updateTitle replaces it when a slide is given.
		titleLabel = new ELabel("幻灯片(S): orderID", 'S');
		noteArea = new ETextArea("", size.width, UiMetrics.NoteSize.areaHeight, true);
		noteArea.setMargin(new Insets(2, 2, 2, 2));

		noteArea.added(panel, 0, 0, titleLabel, -1, this);

		noteArea.setMode(0xFFFFFF7F);

		setButton(okButton, cancelButton);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		// Both buttons sit on the bottom row. OK starts two button widths plus a gap from the
		// right edge, and Cancel is right-aligned after it.
		okButton.added(panel, (size.width - LayoutMetrics.buttonWidth*2 - LayoutMetrics.buttonGap), noteAreaHeight - LayoutMetrics.buttonHeight);
		cancelButton.added(panel, (int)(size.width - cancelButton.getPreferredSize().getWidth()), noteAreaHeight - LayoutMetrics.buttonHeight);
		dialogId = init(0, size.width, size.height);
	}

	/**
	 * 构造函数，加载指定幻灯片的备注
	 *
	 * @param slide
	 *            . PresentationSlide
	 */
	public SpeakerNoteDialog(Frame frame, boolean modal,
			PresentationSlide slide) {
		// Builds the controls first, then loads the note. updateTitle dereferences slide, so this
		// constructor needs a non-null slide.
		this(frame, modal);
		this.slide = slide;
		loadSlideNote(slide);
		updateTitle();
	}

    /**
     * 备注是否为空
     */
    boolean noteEmpty;

    /**
     * 点击按钮时触发，确定时保存修改的备注
     * @param e 事件e
     */
    public void actionPerformed(ActionEvent e) {
        String mdlNoteText = "";
        // Only OK with a loaded slide saves; every button closes the dialog.
        if (slide != null && e.getSource() == okButton) {
			mdlNoteText = noteArea.getText();
			// The comparison ignores case, so changing "Note" to "note" alone is not saved.
			if (originalNote == null
					|| !originalNote.equalsIgnoreCase(mdlNoteText)) {
				if (mdlNoteText.equals(""))
					noteEmpty = true;
				else
					noteEmpty = false;

				AttrApplier.applyNote(noteArea.getDocument(), slide);
			}
		}
		this.close();
	}

	private void updateTitle() {
		// The number is the slide's position in its document plus the first slide number. For
		// example, position 2 with a first number of 1 shows 3.
		int ind = slide.getParentDocument().indexOfShape(slide) + slide.getParentDocument().getFirstSlideNumber();
		titleLabel.setText("幻灯片(S): " + ind);
	}

    public void setNote(String note) {
    	originalNote = note;
    	// An empty string is replaced by the placeholder text; null is passed to the area
    	// unchanged.
    	if(originalNote != null && originalNote.length() <= 0)
    		originalNote = placeholderText;

		noteArea.setText(originalNote);
		// Moves the caret to the end of the loaded text.
		if(originalNote != null && originalNote.length() > 0)
			noteArea.setCaretPosition(originalNote.length());
    }

    /**
     * 根据幻灯片加载备注
     *
     */
    public void loadSlideNote(PresentationSlide slide) {
    	this.slide = slide;
    	if(this.slide != null && this.slide.getEditObject() != null){
    		noteEmpty = this.slide.isNoteEmpty();
    		if(!noteEmpty){
    			TextRun tr = this.slide.getEditObject();
    			TextDocument dmp = TextFormatUtils.forDocument(this.slide.getParentDocument()).getTextDocument();
    			// The run's end offset less one is passed as the third argument, so the text stops
    			// before the run's last offset.
    			long len = tr.getEndOffset(dmp) -1L;
    			this.setNote(BitMaskUtil.getText(dmp, tr.getStartOffset(dmp), len).toString());
    		}else{
    			// An empty note clears the area's own document instead of calling setNote.
    			TextDocument doc = noteArea.getDocument();
    			if(doc != null){
    				long sl = doc.getContentLength(0L);
    				doc.removeText(0L, sl);
    			}
    		}
    	}else{
			// With no slide or no edit object, the area is given null.
			this.setNote(null);
    	}
    }

    private SlideShowFrame owner;
    
    /**
	 * close：
	 */
	@Override
	public void close() {
		super.close();
		// Resumes the slide show only if an owner was set through setOwner.
		if(owner != null)
			owner.setPaused(false);

	}

	/**
	 * 设置该对话框的拥有者
	 * @param owner - 拥有者
	 */

	public void setOwner(SlideShowFrame owner) {
		this.owner = owner;
	}
}
