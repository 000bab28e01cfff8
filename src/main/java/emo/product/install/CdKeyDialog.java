/*
 * Collects a 29-character CD key in five fields of 6, 6, 6, 6 and 5 characters and hands it back
 * through getResult after OK. The dialog listens to its own fields. onBeforeEdit and
 * onDocumentEdit cap each field, move focus forward and spread a whole key typed or pasted into
 * field one across the other fields. keyPressed splits Ctrl+V clipboard text, read through native
 * calls, into the focused field and the fields after it. actionPerformed checks the trimmed
 * lengths, joins the parts and hides the dialog, while Cancel or Escape ends the whole process
 * instead.
 */
package emo.product.install;

import app.view.text.caret.CaretState;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import game.commonkit.DocumentFileKit;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.ShellMethods;

import ui.LayoutMetrics;

import ui.layout.metrics.r.ToolbarMetrics;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * CD Key输入对话框
 */
final public class CdKeyDialog extends EDialog implements ActionListener, TextEventListener, KeyListener {
	private ETextField[] keyFields;
	private ETextField keyPart1;
	private ETextField keyPart2;
	private ETextField keyPart3;
	private ETextField keyPart4;
	private ETextField keyPart5;

	/**
	 * The layout comes from shared metrics: the field row sits below the prompt label and the
	 * buttons below the row, and the width holds five fields spaced fieldStep apart plus a margin
	 * on each side.
	 */
	private final int startX = ToolbarMetrics.marginLeft;
	private final int startY = ToolbarMetrics.marginTop + LayoutMetrics.labelHeight + LayoutMetrics.vGap;
	private final int buttonY = startY + LayoutMetrics.fieldHeight + LayoutMetrics.rowGap;
	private final int contentBottom = buttonY + LayoutMetrics.buttonHeight;
	private final int dialogWidth = startX * 2 + ToolbarMetrics.fieldStep * 4 + ToolbarMetrics.fieldWidth;
	/**
	 * OK and Cancel sit side by side against the right edge: Cancel ends at okButtonX +
	 * buttonWidth + buttonGap + buttonWidth, which equals dialogWidth.
	 */
	private final int okButtonX = dialogWidth - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap;
	
	/** 用户输入的key */
	String keyText="";
	/**
	 * The joined key returned by getResult; it stays empty until OK accepts a key of valid length.
	 */
	private String result = "";
	
	static String lastValue;
	/**
	 * Static, so the value init returns for one dialog is passed into init for the next dialog
	 * built.
	 */
	static int initResult;
	
	/**
	 * Trimmed length of field one just before its latest edit. onBeforeEdit sets it and each
	 * onDocumentEdit pass on field one resets it to 0, so a value above 0 means the field held
	 * non-blank text before the edit.
	 */
	private int lastTrimmedLength;
	/**
	 * Untrimmed length of field one as the previous onDocumentEdit pass left it.
	 */
	private int lastLength;
	private AppContext2 app;

	public CdKeyDialog(Frame owner, boolean modal, AppContext2 app) {
		super(owner, modal);
		dialogFlag = 2;
		this.app=app;
		setTitle("欢迎使用示例办公套件");
		buildControls();
		// On UIConstants.OS 1 the height gets one extra rowGap; centerOnScreen reads getSize, so
		// it runs after init has been given the extent.
		initResult = init(initResult, dialogWidth,
				UIConstants.OS == 1 ? LayoutMetrics.rowGap + contentBottom : contentBottom);
		centerOnScreen();
	}

	private void buildControls() {
		new ELabel("请正确输入 CD Key:").added(panel, ToolbarMetrics.marginLeft, ToolbarMetrics.marginTop);
		// Each dash label sits just right of field k, at startX + fieldWidth + k * fieldStep +
		// dashOffset, between that field and the next.
		new ELabel("_").added(panel, startX + ToolbarMetrics.fieldWidth + ToolbarMetrics.dashOffset, (startY + LayoutMetrics.fieldHeight) / 2);
		new ELabel("_")
				.added(panel, startX + ToolbarMetrics.fieldWidth + ToolbarMetrics.fieldStep + ToolbarMetrics.dashOffset, (startY + LayoutMetrics.fieldHeight) / 2);
		new ELabel("_").added(panel, startX + ToolbarMetrics.fieldWidth + 2 * ToolbarMetrics.fieldStep + ToolbarMetrics.dashOffset,
				(startY + LayoutMetrics.fieldHeight) / 2);
		new ELabel("_").added(panel, startX + ToolbarMetrics.fieldWidth + 3 * ToolbarMetrics.fieldStep + ToolbarMetrics.dashOffset,
				(startY + LayoutMetrics.fieldHeight) / 2);

		keyFields = new ETextField[5];
		// 第一部分
		keyPart1 = new ETextField("", ToolbarMetrics.fieldWidth);
		// Field one gets a different mode and no six-character limit, so a whole key can land in
		// it and be split by onDocumentEdit.
		keyPart1.setMode(4);
		keyPart1.setAutoSelect(true);
		keyPart1.added(panel, startX, startY);
		// 设置对话框显示时获得焦点的组件
		setDefaultFocus(keyPart1);

		keyPart2 = new ETextField("", ToolbarMetrics.fieldWidth);
		keyPart2.setMode(68);
		keyPart2.setLimit(6);
		keyPart2.setAutoSelect(true);
		keyPart2.added(panel, startX + ToolbarMetrics.fieldStep, startY);

		keyPart3 = new ETextField("", ToolbarMetrics.fieldWidth);
		keyPart3.setMode(68);
		keyPart3.setLimit(6);
		keyPart3.setAutoSelect(true);
		keyPart3.added(panel, startX + 2 * ToolbarMetrics.fieldStep, startY);

		keyPart4 = new ETextField("", ToolbarMetrics.fieldWidth);
		keyPart4.setMode(68);
		keyPart4.setLimit(6);
		keyPart4.setAutoSelect(true);
		keyPart4.added(panel, startX + 3 * ToolbarMetrics.fieldStep, startY);

		keyPart5 = new ETextField("", ToolbarMetrics.fieldWidth);
		keyPart5.setMode(68);
		keyPart5.setLimit(6);
		keyPart5.setAutoSelect(true);
		keyPart5.added(panel, startX + 4 * ToolbarMetrics.fieldStep, startY);

		// keyPressed and indexOfField rely on indexes 0 to 4 following the left-to-right order of
		// the fields.
		keyFields[0] = keyPart1;
		keyFields[1] = keyPart2;
		keyFields[2] = keyPart3;
		keyFields[3] = keyPart4;
		keyFields[4] = keyPart5;
		
		// 其中的键被按下和释放
		keyPart1.addKeyListener(this);
		keyPart2.addKeyListener(this);
		keyPart3.addKeyListener(this);
		keyPart4.addKeyListener(this);
		keyPart5.addKeyListener(this);
		// 文档编辑监听
		keyPart1.getDocumentModel().addTextEventListener(this);
		keyPart2.getDocumentModel().addTextEventListener(this);
		keyPart3.getDocumentModel().addTextEventListener(this);
		keyPart4.getDocumentModel().addTextEventListener(this);
		keyPart5.getDocumentModel().addTextEventListener(this);
		
		// 禁用输入法
		keyPart1.enableInputMethods(false);
		keyPart2.enableInputMethods(false);
		keyPart3.enableInputMethods(false);
		keyPart4.enableInputMethods(false);
		keyPart5.enableInputMethods(false);

		ok = new EButton("确定", panel, okButtonX, buttonY, this);
		ok.addActionListener(this);
		cancel = new EButton("取消", panel, okButtonX + LayoutMetrics.buttonWidth + LayoutMetrics.buttonGap, buttonY,
				this);
		cancel.addActionListener(this);
	}

	void setResult(String result) {
		this.result = result;
	}

	/**
	 * Needs exactly 29 characters with no separators; any other length shows message w10077 and
	 * leaves the fields as they are, and the cuts at 6, 12, 18 and 24 give the last field five
	 * characters.
	 */
	public void fillFromCode(String code) {
		if(code.length()!=29) {
			MessageBox.show("w10077");
			return;
		}
		keyPart1.setText(code.substring(0, 6));
		keyPart2.setText(code.substring(6, 12));
		keyPart3.setText(code.substring(12, 18));
		keyPart4.setText(code.substring(18, 24));
		keyPart5.setText(code.substring(24, 29));
	}
	
	public String getResult() {
		return this.result;
	}

	void centerOnScreen() {
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screenSize = kit.getScreenSize();
		// 当前窗口大小
		Dimension size = this.getSize();

		if (size.height > screenSize.height) {
			size.height = screenSize.height;
		}

		if (size.width > screenSize.width) {
			size.width = screenSize.width;
		}

		// The size is clamped to the screen first so the offsets cannot go negative; a 400-wide
		// dialog on a 1920-wide screen lands at x = 760.
		this.setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Cancel closes the shell and ends the whole program with status 0, so the dialog cannot
		// be left without a key.
		if (ae.getSource() == cancel) {
			dispose();
			ShellMethods.closeShell();
			System.exit(0);
		} else {
			// 检查输入的合法性
			boolean  vaile = keyPart1.getText().trim().length() == 6 && keyPart2.getText().trim().length()==6 &&
							keyPart3.getText().trim().length()==6 && keyPart4.getText().trim().length()==6
							&& keyPart5.getText().trim().length()==5;
			// Groups must trim to 6, 6, 6, 6 and 5 characters, so surrounding blanks are ignored
			// and inner ones count; on failure focus is asked to move to the component after
			// Cancel.
			if(!vaile){
				MessageBox.show("w10077");
				cancel.transferFocus();
				return;
			}
			// 拼接切掉前后空白的各部分
			keyText = new StringBuilder().append(keyPart1.getText().trim()).append(keyPart2.getText().trim())
					.append(keyPart3.getText().trim()).append(keyPart4.getText().trim()).append(keyPart5.getText().trim()).
					toString();
			if ((keyText != null) && (keyText.length() == 29)) {
				keyText = keyText.trim();
			} else {
				MessageBox.show("w10077");
				return;
			}

			// Hiding rather than disposing ends the blocking show of a modal dialog and keeps
			// result readable through getResult.
			if (!keyText.equals("")) {
				this.setResult(keyText);
				this.setVisible(false);
			}
			
		}
	}
	
	@Override
	public void checkEscAndCR(int keyCode) {
		// Escape quits the program like Cancel; other keys go on to the inherited handling.
		if (keyCode == KeyEvent.VK_ESCAPE) {
			ShellMethods.closeShell();
			System.exit(0);
		}
		super.checkEscAndCR(keyCode);
	}
	
	@Override
	public void onDocumentEdit(TextEvent e){
		DocumentModel doc=e.getDocument();
		
		// Field one has no length limit, so overflow is handled here: the first six trimmed
		// characters stay as group one, and the rest, with spaces and dashes removed, decides what
		// happens next.
		if(doc==keyPart1.getDocumentModel() ){
			
			String str=keyPart1.getText();
			int length=str.length();
			int firstAlnumIndex=findFirstAlnumIndex(str);
			String newText = str.trim();
			
			String[] text=new String[5];
			int len=newText.length();
			
			if(len>=6){
				text[0] = newText.substring(0, 6);
				
				newText = newText.substring(6);
				if(newText.indexOf(" ")>=0)
					newText = newText.replaceAll(" ", "");
				if(newText.indexOf("-")>=0)
					newText = newText.replaceAll("-", "");
				int len2 = newText.length();
				// 23 more characters make a whole key. Example: "
				// ABCDEF-GHIJKL-MNOPQR-STUVWX-YZ123" leaves ABCDEF as group one and
				// GHIJKLMNOPQRSTUVWXYZ123 as the rest. firstAlnumIndex is 2, so text from offset 8
				// on is removed, then the two leading blanks, leaving ABCDEF, and the other fields
				// get GHIJKL, MNOPQR, STUVWX and YZ123.
				if (len2 >= 23) {
					// 粘贴了完整的key，分配到其余输入框
					keyPart1.getDocumentModel().beginEdit();
					// The tail goes before the leading blanks because removing the blanks first
					// would shift the offset 6 + firstAlnumIndex.
					keyPart1.removeText(6 + firstAlnumIndex,
							length - 6 - firstAlnumIndex);
					
					if (firstAlnumIndex > 0) {
						
						keyPart1.removeText(0, firstAlnumIndex);
					}
					
					text[1] = newText.substring(0, 6);
					text[2] = newText.substring(6, 12);
					text[3] = newText.substring(12, 18);
					text[4] = newText.substring(18);
					
					keyPart2.setText(text[1]);
					keyPart3.setText(text[2]);
					keyPart4.setText(text[3]);
					keyPart5.setText(text[4]);
					ok.requestFocus();
					
				}else{
					boolean selected=false;
					long start=keyPart1.getSelStartOffset();
					
					long end=keyPart1.getSelEndOffset();
					
					System.out.println("dilaog:"+end);
					
					if(start!=end)	selected=true;
					else selected=false;
					// Selection starting at offset 5, empty or one character wide, with nothing
					// beyond group one: the sixth character was just entered, so focus moves to
					// the next component.
					if(!selected && start ==5 && len2==0 ||selected &&start==5&&end==6&&len2==0){
						keyPart1.getDocumentModel().beginEdit();
						keyPart1.removeText(6,len2-6);
						keyPart1.transferFocus();
					}else{
						// If the field held non-blank text before this edit, removal starts at the
						// selection start shifted by the blanks it had (lastLength -
						// lastTrimmedLength), takes len - lastLength characters and moves focus
						// on. Otherwise it removes the trimmed length minus six from the selection
						// start.
						if ( lastTrimmedLength> 0) {
							keyPart1.getDocumentModel().beginEdit();
							keyPart1.removeText((int) start + lastLength - lastTrimmedLength, len - lastLength);
							
							keyPart1.transferFocus();
						} else {
							keyPart1.getDocumentModel().beginEdit();
							keyPart1.removeText(start, keyPart1.getText().trim().length() -6);
						}
					}
				}
			}
			// Reset so the next pass only sees a value recorded by a fresh onBeforeEdit.
			lastTrimmedLength = 0;
			lastLength=keyPart1.getText().length();
			
		}else if(doc==keyPart2.getDocumentModel()){
			int length=keyPart2.getText().length();
			
			// Fields two to four are cut back to six characters by removing everything past offset
			// 6; at exactly six the removal is empty.
			if(length>=6){
				keyPart2.getDocumentModel().beginEdit();
				keyPart2.removeText(6, length-6);
		
			}
		}else if(doc==keyPart3.getDocumentModel()){
			int length=keyPart3.getText().length();
			
			if(length>=6){
				keyPart3.getDocumentModel().beginEdit();
				keyPart3.removeText(6, length-6);
			}
		}else if(doc==keyPart4.getDocumentModel()){
			int length=keyPart4.getText().length();
			
			if(length>=6){
				keyPart4.getDocumentModel().beginEdit();
				keyPart4.removeText(6, length-6);
			}
		}else if(doc==keyPart5.getDocumentModel()){
			int length=keyPart5.getText().length();
			
			// Field five holds five characters, and reaching five moves focus to OK even when
			// nothing had to be removed.
			if(length>=5){
				keyPart5.getDocumentModel().beginEdit();
				keyPart5.removeText(5, length-5);
				ok.requestFocus();
			}
		}
		
	}
	
	/**
	 * Returns the index of the first ASCII letter or digit, -1 for null, and 0 when there is none,
	 * which is the same as a match at the first character; " -A1" gives 2.
	 */
	private int findFirstAlnumIndex(String str){
		if(str==null)	return -1;
		int index=0;
		for(int i=0;i<str.length();i++){
			char ch=str.charAt(i);
			if((ch>='0'&&ch<='9')||(ch>='a'&&ch<='z')||(ch>='A'&&ch<='Z')){
				index=i;
				break;
			}
		}
		return index;
	}

	@Override
	public void onEditCancel(TextEvent e) {}

	@Override
	public void onBeforeEdit(TextEvent e){
		DocumentModel doc = e.getDocument();
		// Only field one is tracked; the value feeds the trimming in onDocumentEdit.
		if(doc==keyPart1.getDocumentModel())
			lastTrimmedLength = keyPart1.getText().trim().length();
	}

	@Override
	public void onEditUndo(TextEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Ctrl+V is taken over only on UIConstants.OS 1, and only when the application's own
		// clipboard has no item at index 0; the system selection is then written by native calls
		// to a temp file named from the current time.
		if(UIConstants.OS == 1&&e.isControlDown()&&e.getKeyCode()==KeyEvent.VK_V){
			if(app.getClipBoard().getClipItem(app, 0)!=null){
				return;
			}
			int[] result=ENativeMethods.queryFormatForSelection();
			if(result==null || result[1]==0) return;
			// 将系统剪贴板的内容写入临时文件后读取
			String tmpFile = DocumentFileKit.getTempPath()+System.currentTimeMillis();
			int c=ENativeMethods.getDataForSelection(1, tmpFile,0);
			if(c<=0) return;
			
			StringBuilder builder=new StringBuilder();
			// The file is read as UTF-8 in 4096-char chunks; any exception is swallowed and
			// whatever was read so far is used.
			try{
				FileInputStream fis=new FileInputStream(new File(tmpFile));
				InputStreamReader reader=new InputStreamReader(fis,"UTF-8");
				char[] text=new char[4096];
				int tmp;
				while((tmp=reader.read(text))>0)
					builder.append(text, 0, tmp);
				reader.close();
			}catch(Exception ex){
			}
			String tmpText=builder.toString();
			// Only the last U+FFFD replacement character is dropped, then CRLF becomes LF and one
			// trailing newline is cut.
			int index=tmpText.lastIndexOf(0xFFFD);
			if(index!=-1)
				tmpText=builder.deleteCharAt(index).toString();
			tmpText=tmpText.replaceAll("\r\n", "\n");
			if(tmpText.endsWith("\n"))
				tmpText=tmpText.substring(0,tmpText.length() - 1);
			int textIndex=indexOfField(e.getComponent());
			String[] text=new String[5];
			
			if(tmpText.indexOf(" ")>=0)
				tmpText = tmpText.replaceAll(" ", "");
			if(tmpText.indexOf("-")>=0)
				tmpText = tmpText.replaceAll("-", "");
			
			int len=tmpText.length();
			// Cuts the cleaned text into six-character chunks: 29 characters give 6, 6, 6, 6 and
			// 5, while 10 give 6 and 4 and leave chunks 2 to 4 null.
			for(int i=0;i<5;i++){
				if(len>=6*(i+1)){
					text[i]=tmpText.substring(6*i, 6*(i+1));
				}else if(len>6*i){
					text[i]=tmpText.substring(6*i);
				}
			}
			
			int i=0,len2=text.length;
            // Chunk i goes to field textIndex + i, so pasting a whole key into field three fills
            // fields three to five with the first three chunks and drops the rest.
            for (int j=textIndex; j < 5 && i < len2; j++, i++){
				if(text[i]!=null){
					
					String oldText=keyFields[j].getText();

					// A non-blank field other than the one pasted into is replaced outright. In
					// the pasted-into field, its selection (ordered so begin <= end) is replaced
					// by the chunk, and the result is trimmed and cut to six characters.
					if(oldText!=null&&oldText.trim().length()!=0){
						CaretState state=keyFields[j].getCaretState();
						int begin=(int)state.getStart();
						int end=(int)state.getEnd();
						int tmp=begin>end?begin:end;
						begin=begin>end?end:begin;
						end=tmp;

						if(j!=textIndex){
							keyFields[j].getDocumentModel().beginEdit();
							keyFields[j].removeText(0, oldText.length());
							keyFields[j].setText(text[i].trim());
						}else{
							String newText=new StringBuilder().append(oldText.substring(0, begin)).
									append(text[i].trim()).append(oldText.substring(end)).toString();
							
							keyFields[j].getDocumentModel().beginEdit();
							keyFields[j].removeText(0, oldText.length());
							
							newText=newText!=null?newText.trim():newText;
							
							if(newText != null && newText.length() > 6)
								newText=newText.substring(0, 6);

							keyFields[j].setText(newText);
						}

					}else{
						keyFields[j].setText(text[i].trim());
					}
				}
            }
				
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}
	
	/**
	 * Falling back to 0 makes a paste from an unknown component start at field one.
	 */
	private int indexOfField(Component comp){
		for(int i=0;i<5;i++){
			if(keyFields[i]==comp) return i;
		}
		return 0;
	}
	
	@Override
	public void dispose(){
		keyFields=null;
	}
}
