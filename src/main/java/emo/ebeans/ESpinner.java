/*
 * Implements a numeric spinner: a text field showing a number with a set count of decimals and an
 * optional unit, plus up and down arrows. getValue parses the editor text, removes the unit or
 * converts a typed length unit, handles blank text according to mode bits, and clamps the result
 * to [minimum, maximum], recording overflow and error. change reads that value, steps it by the
 * increment or snaps it to the next multiple, writes it back through setValue and notifies a
 * single ChangeListener. That listener is held weakly when it is an EDialog. Mode bits also choose
 * whether checkValid reports errors and how showError builds its message.
 */
package emo.ebeans;

import ui.LayoutMetrics;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ESpinner extends JComponent implements ActionListener, 
	AutoCheckable, Titleable, TextEventListener{
    /**
     * digit is the number of decimals, kept between 0 and 15 by the constructor; mode is a bit set
     * changed through setMode, enableCheck and enableBlank.
     */
    private int digit, mode, mnemonic;
    double minimum, maximum, defaultValue;
    /**
     * foreNumber is the value before the current step, readable through getForeNum while listeners
     * run; value is the last number passed to setValue.
     */
    private double foreNumber, value;
    protected double increment;
    /**
     * isUp is the direction of the last step; isKey tells listeners whether the last change came
     * from typing rather than from change.
     */
    private boolean asDefault, isUp, isKey, forPivot;
    private ELabel label;
    public EArrowButton up;

    public ESpinner(int symbol, int increment, int width){
	this(symbol, increment, width, 0, null, null);
    }

    public ESpinner(double symbol, double increment, int width, int digit, 
				String unit, ChangeListener listener){
	this(symbol, increment, width, digit, unit, listener, false);
    }

    public ESpinner(double symbol, double increment, int width, int digit, 
		String unit, ChangeListener listener, boolean forPivot){
	this(symbol, increment, width, digit, unit, 
				listener, 4227);
	this.forPivot = forPivot;
    }

    public ESpinner(double symbol, double increment, int width, int digit, 
			String unit, ChangeListener listener, int editorCols){
	super();
	// The width is raised to at least 30; the digit clamp keeps substring(0, digit+2) inside the
	// 17-character pattern in toString.
	if(width<30)width=30;
	setPreferredSize(new Dimension(width, LayoutMetrics.h));

	up=new EArrowButton(17);
	down=new EArrowButton(16);

	// The editor does not exist yet, so setUnitString only stores the unit here; setValue below
	// applies it.
	setUnitString(unit);
	addChangeListener(listener);
	this.increment=increment;
	this.digit=digit<0?0:digit>15?15:digit;

	editor = new ETextField(editorCols);
	// The value is set before the limits, so it is shown as given even if it lies below the
	// minimum of 0 that setLimit sets.
	setValue(symbol);
	setLimit(0, Double.MAX_VALUE, true, false, 0);
	enableEvents(8L);

	setUI(new ESpinnerUI());
	setFocusable(false);
    }

    public void addChangeListener(ChangeListener listener){
		// Only one listener is kept; each call replaces it. EDialog listeners are wrapped in a
		// weak reference.
		this.listener=listener instanceof EDialog?
		EBeanUtilities.weakReference(listener):listener;
    }

    public void removeChangeListener(ChangeListener l){
	// Passing null, or the current listener, clears it.
	if(l == null || l == this.listener)
	    this.listener = null;
    }

    public void setLimit(double minimum, double maximum, boolean asDefault, 
				boolean dismid, double defaultValue){
	// maximum is stored before setMinimumValue runs. The default value is then raised to at least
	// the rounded minimum.
	this.maximum=maximum;
	setMinimumValue(minimum);
	this.asDefault=asDefault;
	this.defaultValue=defaultValue<this.minimum?this.minimum:defaultValue;
	this.notTreat=dismid;
    }

    public void requestFocus(){
	editor.requestFocus();
    }

    public ETextField getEditor(){
	return editor;
    }

    public void setEnabled(boolean enabled){
	super.setEnabled(enabled);
	editor.setEnabled(enabled);
	up.setEnabled(enabled);
	down.setEnabled(enabled);
	if(label!=null)label.setEnabled(enabled);
    }

    public void added(Container panel, int x, int y){
	EBeanUtilities.added(this, this, panel, x, y, null, 0);
    }

    /**
     * Put the ETextField and the ELabel together.
     * @param panel The panel is added in.
     * @param x Cordinate
     * @param y Cordinate
     * @param label The label of this .
     */
    public void added(Container panel, int x, int y, ELabel label, 
			int mnemonic, EListener dialog){
	EBeanUtilities.added(this, this, panel, x, y, label, mnemonic);
	if(dialog != null){
	    setDialog(dialog);
	}
    }

    public void setTitleLabel(ELabel label){
		if(label != null){
			mnemonic = label.getDisplayedMnemonic();
			this.label = label;
			if(dialog != null){
				setDialog(dialog);
			}
		}
    }

    public ELabel getTitleLabel(){
	return label;
    }

    private String prefix;
    public void setPrefix(String prefix){
		this.prefix = prefix;
    }

    public String getPrefix(){
		return prefix;
    }

    /**
     * Drops every held reference and uninstalls the UI, which stops the repeat timer and removes
     * the children.
     */
    public void clearReference(){
		prefix = null;
		this.dialog = null;
		this.listener = null;
		this.unit = null;
		editorText = null;
		if(label != null){
			label.setLabelFor(null);
			label = null;
		}
		if(editor != null){
			editor.clearReference();
		}
		if(ui!=null){
			ui.uninstallUI(this);
			ui = null;
		}
    }
    WeakReference dialog;
    public void setDialog(Object dialog){
		if(dialog == null){
			remove();
			this.dialog = null;
		}else{
			// The editor is registered with the dialog under the mnemonic, and an EDialog is also
			// asked to auto-check this spinner.
			this.dialog = EBeanUtilities.add(dialog, editor, mnemonic);
			EListener listener = EBeanUtilities.toListener(this.dialog);
			if(listener instanceof EDialog){
				((EDialog)listener).registerAutoCheckable(this);
			}
		}
		if(label != null && mnemonic != 0){
			label.setLabelFor(editor);
		}
    }

    public void remove(){
		EBeanUtilities.remove(editor, dialog);
    }

    public void setVisible(boolean visible){
	super.setVisible(visible);
	if(label != null){
	    label.setVisible(visible);
	}
	// Being shown registers the editor with the dialog again; being hidden unregisters it.
	if(visible){
		if(dialog != null){
	    	    setDialog(dialog);
		}
	    }else{
		remove();
	    }
    }

    public void setDigit(int digit){
	this.digit=digit;
	reshow();
    }

    public void setIncrement(double increment){
	this.increment=increment;
    }

    private String unit;
    public void setUnitString(String unitString){
	// An empty unit counts as none. Reshow runs only after the constructor has created the editor.
	this.unit=unitString==null||unitString.length()<=0?null:unitString;
	if(editor != null){
	    reshow();
	}
    }

    /**
     * Set the Maximum.
     */
    public void setMaximumValue(double maximum){
	this.maximum=maximum;
    }

    /**
     * Rounds the minimum up to digit decimals, working in float. For digit 1 and 0.25, 2.5
     * truncates to 2 and is bumped to 3, giving 0.3.
     */
    public void setMinimumValue(double minimum){
	long multitude=1;
	int digit=this.digit;
	while(digit-->0) multitude*=10;
	long t = (long)(((float)minimum)*multitude);
	double t1 = t;
	if(t1 < ((float)minimum*multitude))t1 += 1;
	this.minimum=t1/multitude;
	defaultValue=defaultValue<this.minimum?this.minimum:defaultValue;
    }

    protected void reshow(){
	setValue(value);
    }

    /**
     * @param end if <0, end=s.length().
     * @return start in the low 16 bits, end in the high 16 bits.
     */
    protected int getStartEnd(String s, int i, int end){
	// A negative end means the whole string. Trimming spaces from both sides of "  12 " gives
	// start 2 and end 4, packed as 2 | 4<<16. Callers read the start back as a short, so indices
	// must stay below 32768.
	end=end<0?(s==null?0:s.length()):end;
	while(end>i&&s.charAt(end-1)==' ')end--;
	while(i<end&&s.charAt(i)==' ')i++;
    	return i|end<<16;
    }

    // unit index in the high 16 bits, position of the unit in the low 16 bits; -1 if none
    private int lengthUnitIndex(String unit, int end){
	// The five suffixes are tried in a fixed order; the match number goes in the high 16 bits and
	// indexes unitTable in getValue.
	int pos = endsWith(unit, end, "\u78c5");
	if(pos >= 0){
	    return 0 | pos;
	}
	pos = endsWith(unit, end, "\u5341\u4e8c\u70b9\u6d3b\u5b57");
	if(pos >= 0){
	    return 0x10000 | pos;
	}
	pos = endsWith(unit, end, "\u82f1\u5bf8");
	if(pos >= 0){
	    return 0x20000 | pos;
	}
	pos = endsWith(unit, end, "\u6beb\u7c73");
	if(pos >= 0){
	    return 0x30000 | pos;
	}
	pos = endsWith(unit, end, "\u5398\u7c73");
	if(pos >= 0){
	    return 0x40000 | pos;
	}
	return 0xFFFFFFFF;
    }

    // position where the trimmed suffix starts, trailing spaces before it removed; -1 if no match
    private int endsWith(String str, int lengthEnd, String end){
		// Both strings are trimmed first, so surrounding spaces are ignored. For "5 %" and "%",
		// the '%' matches, the space before it is skipped, and 1 is returned.
		int remain = getStartEnd(end, 0, -1);
		int endEnd = remain >> 16;
		short endStart = (short)remain;
		remain = getStartEnd(str, 0, lengthEnd);
		lengthEnd = remain >> 16;
		int lengthStart = (short) remain;
		if(lengthEnd - lengthStart < endEnd - endStart){
			return -1;
		}
		while(endEnd > endStart){
			if(end.charAt(--endEnd) != str.charAt(--lengthEnd)){
				return -1;
			}
		}
		while(lengthEnd > 0 && str.charAt(lengthEnd - 1) == ' '){
			lengthEnd--;
		}
		return lengthEnd;
    }

    public double getValue(){
	return getValue(false);
    }
    
    public double getValue(boolean dismid){
	// Every call resets overflow and error, so callers such as getErrorType and change read them
	// straight after.
	overflow=0;
	error=false;
    	String s = editor.getText();
	int remain = getStartEnd(s, 0, -1);
	int index = remain >> 16;
	short start = (short)remain;
	
	double unitValue = 1;
	// The spinner's own unit is removed first. Failing that, a typed length unit is converted, but
	// only when the unit is exactly one of those suffixes, meaning its match position is 0.
	if(unit != null && index>start){
	    		int newEnd = endsWith(s, index, unit);
	    		if(newEnd >= 0){
				index = (short)newEnd;
	    		}else{
				int mod = lengthUnitIndex(unit, -1);
				if((short) mod == 0){
		    			int newMod = lengthUnitIndex(s, index);
			    		if(newMod >= 0){
						index = (short)newMod;
						double unitTable[] = {
			    			1,//point
			    			12,//pica
			    			72,//inch
			    			2.8349246973127276,//mm
			    			28.349246973127276//cm
						};
			    			// The number is scaled by the typed entry's factor over the unit's
			    			// entry. Text ending in entry 2 (commented inch) with unit entry 0
			    			// (commented point) multiplies by 72.
			    			unitValue=unitTable[newMod>>16]/unitTable[mod>>16];
					}
		    		}
	   	 	}
	}
	
	double number=0;
	if(index>start){
	    // The parser gets the decimal count in the low 16 bits and the end of the number in the
	    // high 16 bits.
	    number=editor.getValue(s, (char)digit | index<<16);
	    if(number!=number){// NaN
		index=-1;
	    }else if(number == Double.POSITIVE_INFINITY
		|| number ==  Double.NEGATIVE_INFINITY
		){
		// Infinite input is treated like blank text.
		index = start;
	    }else{
		number *= unitValue;
	    }
	}
	
	// Blank text, or text that is only the unit, is an error unless mode bit 2 allows blanks. A
	// forPivot spinner instead reads it as 0. With bit 2 set, bit 0x10 gives infinity, a clear bit
	// 8 gives the default, and otherwise the value is 0.
	if(index==start){
	    if((mode&2)==0){
	    	index = forPivot?start:-1;
	    }else{
		if((mode&0x10)!=0){
		    return Double.POSITIVE_INFINITY;
		}
		if((mode&8)==0){
		    return defaultValue;
		}
		number=0;
	    }
	}

	if(index>=start){
	    // dismid returns the parsed number without clamping.
	    if(dismid){
	    	return number;
	    }
	    if(forPivot){
		if(number<minimum){
		    overflow=-1;
		    return minimum;
		}else if(number>maximum){
		    overflow=1;
		    return maximum;
		}
	    }else{
		// Outside pivot mode the limits are compared in float, so a double only slightly past a
		// limit is not counted as overflow.
		if((float)number<(float)minimum){
		    overflow=-1;
		    return minimum;
		}else if((float)number>(float)maximum){
		    overflow=1;
		    return maximum;
		}
	    }
	    return number;
	}
	
	error=true;
	if(dismid){
	    return Double.NaN;
	}
	if(asDefault){
	    return defaultValue;
	}
	// Double.MIN_VALUE is the smallest positive double, not a negative value.
	return Double.MIN_VALUE;
    }

    public void setValue(Object value){
	if(value instanceof Double){
	    setValue(((Double)value).doubleValue());
	}else{
	    // Anything that is neither a Double nor a String shows empty text. editorText is updated
	    // so keyReleased and textChanged do not treat this text as typing.
	    String symbol=value instanceof String?(String)value:"";
	    editorText = symbol;
	    if(!symbol.equals(editor.getText())){
		editor.setText(symbol);
		// When a selection or caret is away from 0, the caret returns to the start.
		if((editor.getSelectionStart()|editor.getSelectionEnd())!=0L){
		    editor.setCaretPosition(0);
		}
	    }
	}
    }

    public void setValue(double number){
	int digit=this.digit;

	value=number;
	String s=toString(digit, number);
	// Infinity shows as empty text with no unit. Units starting with a space, the degree sign or
	// '%' are joined directly; others get a space in front.
	if(unit != null && number != Double.POSITIVE_INFINITY){
	    char ch=unit.charAt(0);
	    s+= ch==' '||ch=='\u00b0'||ch=='%'?unit:" "+unit;
	}
	setValue(s);

    }
    public static String toString(int digit, double d){
    	if(d == Double.POSITIVE_INFINITY){
    		return "";
    	}
	if(digit == 0){
	    // With no decimals the value is cast to int, which truncates, so 2.7 shows as "2".
	    return String.valueOf((int)d);
	}
	DecimalFormat df = new DecimalFormat(
	"#.###############".substring(0,digit+2));
	String s=df.format(d);
	int ss=s.length();
	boolean f = false;
	int i2 = 0;
	// Counts characters back from the end up to the decimal point. It then cuts to digit decimals
	// and drops trailing zeros, and also the point if no decimals remain.
	for(; --ss>=0; i2++){
	    char c=s.charAt(ss);
	    if(c=='.'){
	    	if(i2>digit){
	    		i2 = digit;
	    		f = true;
	    	}
	    	i2 += ss;
		while(s.charAt(i2)=='0'){
		    f=true;
		    i2--;
		}
		if(i2==ss){
		    f=true;
		    i2--;
		}
		return f?s.substring(0,i2+1):s;
	    }
	}
	return s;
    }

    protected void change(boolean isUp){
		double value=getValue();
	this.isUp=isUp;
	double vv;
	if(!error && value!=Double.POSITIVE_INFINITY){
		// Mode bit 0x20 makes an out-of-range value start again from the default rather than from
		// the nearest limit.
		if(overflow!=0 && (mode&0x20)!=0){
			value=defaultValue;
			overflow=0;
		}
		// An out-of-range value moves to the limit it passed instead of stepping.
		if(overflow>0){
			vv = maximum;
		}else if(overflow<0){
			vv=minimum;
		}else{
		    vv = isUp?value+increment:value-increment;
		    if(increment>0){
			int v=(int)(value/increment);
			float v2=(float)((value-v*increment)/increment);
			v2=Math.abs(v2);
			// snap to a multiple of the increment when the value lies between two
			if(v2>.001&&v2<.999){
				// Off-grid values snap to the next multiple in the step's direction. With
				// increment 0.5 and value 1.2, up gives 1.5 and down gives 1.0; with -1.2, up
				// gives -1.0 and down gives -1.5.
				vv = increment*(v+(isUp?value<0?0:1:value>0?0:-1));
			}
		    }
		    if((float)vv>(float)maximum)vv=maximum;
		    else if((float)vv<(float)minimum)vv=minimum;
		    // At a limit nothing is fired; the text is only re-formatted, unless it is empty and
		    // the value equals the minimum.
		    if(vv==value){
		    	String s = editor.getText();
		    	if(!s.equals("")||value!=minimum){
		    		setValue(value);
		    	}
		    	return;
		    }
		}
	}else{
	    // Invalid or infinite text either stays as it is (notTreat) or is replaced by the default
	    // value.
	    if(notTreat)return;
	    vv=defaultValue;
	}
	// foreNumber holds the old value while listeners run, then the new one.
	foreNumber=getValue();
	setValue(vv);
	setIsKey(false);
	fireChanged();
	foreNumber=vv;
    }
    
    public double getForeNum(){
    	return foreNumber;
    }

    protected void fireChanged(){
	Object listener=this.listener;
		// A weak listener that has been collected is skipped.
		if(listener instanceof WeakReference){
			listener = EBeanUtilities.getReference((WeakReference)listener);
		}
		if(listener!=null){
	    	((ChangeListener)listener).stateChanged(new ChangeEvent(this));
		}
    }
    
    public void fireChanged1(){
    	fireChanged();
    }

    Object listener;
    
    public void enableCheck(){
    	mode |= 1;
    }

    public void enableBlank(){
    	mode |= 2;
    }
    
    public void setMode(int inst){
    	// Positive arguments set bits and others mask them, so setMode(~0x20) clears bit 0x20 and
    	// setMode(0) clears every bit.
    	mode = inst > 0 ? mode | inst: mode & inst;
    }
    
    public boolean checkValid(Object source, int uiFlag){
    	if((mode&1)==0){
    	    return true;
    	}
    	// && binds tighter than ||. uiFlag 0 always checks; otherwise mode 0x40 is needed, a
    	// source that is neither this spinner nor its editor, and either uiFlag 1 or focus in the
    	// editor.
    	if(uiFlag==0 || (mode&0x40)!=0 
			  && source != this && source != editor && (uiFlag==1 || editor.hasFocus())){
    	    int errorType = getErrorType();
    	    if(errorType > 0){
    	    	showError(errorType);
		    	return false;
	    	}
    	}
		return true;
    }

    
    public int getErrorType(){
    	getValue();// updates overflow and error
    	// Returns 3 for out of range, 2 for unreadable text with no decimals, 1 for unreadable
    	// text with decimals, and 0 when the text is valid.
    	return overflow != 0 ? 3 : error ? (digit==0 ? 2 : 1) : 0;
    }
    
    public void showError(int errorType){
		EListener listener = EBeanUtilities.toListener(this.dialog);
    	Object paramString[];
		if(errorType == 3){
			StringBuilder builder = new StringBuilder(ESpinner.toString(digit, minimum));
			int adp=0;
			// Mode bit 4 leaves units out of the range message; adp records whether the unit was
			// joined directly (-1) or after a space (1).
			if(unit != null && (mode&4) == 0){
			    char ch=unit.charAt(0);
			    if(ch==' '||ch=='\u00b0'||ch=='%'){
				builder.append(unit);
				adp=-1;
			    }else{
				adp=1;
				builder.append(' ').append(unit);
			    }
			}
			builder.append(" \u548c ").append(ESpinner.toString(digit, maximum));
			if(adp != 0){
				if(adp>0)builder.append(' ');
				builder.append(unit);
			}
			if(label != null && label.getText().equals("\u5206\u79bb\u4f4d\u7f6e(P):")){
				paramString = new Object[]{listener, "w11988"};
			}else{
				paramString = new Object[]{listener, "w10327", builder.toString(), ""};
			}
		}else{
		    paramString = new Object[]{listener, errorType == 2 ? 
		    	"w10085" : "w10326"};
		}
		EShortcut.checkObject(null, 25, paramString);

    	// Focus and a full selection go back to the editor so the user can retype the value.
    	requestFocus();
	    editor.selectAll();
    }
    
    public void actionPerformed(ActionEvent e){
		// Timer ticks step again only while the pressed arrow is still under the pointer.
		if(isUp ? up.isRollover() : down.isRollover()){
		    change(isUp);
		}
    }

    public boolean isUp(){
    	return isUp;
    }
    
    public void setChange(boolean isUp){
    	this.isUp = isUp;
    }
    
    protected boolean error;
    protected boolean notTreat;
    protected int overflow;
    
    public boolean isRollover(){
    	return (isUp ? up : down).isRollover();
    }
    protected ETextField editor;
    
    boolean eventFlag;
    public void setEventFlag(boolean e){
    	eventFlag = e;
    }
    protected EArrowButton down;
    Timer timer;
    boolean editorChangeFlag;
    public boolean editorChangeFlag1;
    public String getName(){
    	return ".B09";
    }
    
	public boolean isKey() {
		return isKey;
	}
	
	public void setIsKey(boolean isKey) {
		this.isKey = isKey;
	}
	
	public int getDigit() {
		return digit;
	}
	
	public String getUnitString() {
		return this.unit;
	}

	public int getMode() {
		return mode;
	}
	
	public double getMinValue() {
		return minimum;
	}
	
	public double getMaxValue() {
		return maximum;
	}
	
	public double getDefaultValue() {
		return defaultValue;
	}

	public boolean isAsDefault() {
		return asDefault;
	}
	
	public String getEditorValue() {
		return this.editor.getText();
	}

	public void setEditorValue(String editorValue) {
		this.editor.setText(editorValue);
	}
	
	public void selectAll() {
		this.editor.selectAll();
	}
	
	public void setEditorLimit(int len){
		this.editor.setLimit(len);
	}

	public void addEditorFocusListener(FocusListener fl) {
		this.editor.addFocusListener(fl);
	}

	public void removeEditorFocusListener(FocusListener fl) {
		this.editor.removeFocusListener(fl);
	}

	public void addEditorKeyListener(KeyListener kl) {
		this.editor.addKeyListener(kl);
	}

	public void removeEditorKeyListener(KeyListener kl) {
		this.editor.removeKeyListener(kl);
	}
	
	protected String editorText;
	
    public void removeDocumentListener(){
		editor.getTextModel().removeTextEventListener(this);
    }

    public void addDocumentListener(){
		editor.getTextModel().addTextEventListener(this);
    }
    
	/**
	 * Fires only for edits that keyTyped marked and that differ from editorText, then clears the
	 * mark. It takes effect after addDocumentListener.
	 */
	public void textChanged(TextEvent event) {
		String s = editor.getText();
		if(editorText.compareTo(s)!=0 && editorChangeFlag1){
			editorText = s;
			fireChanged();
			editorChangeFlag1 = false;
		}
	}
	
	public void textInserted(TextEvent event) {
	}

	public void textRemoved(TextEvent event) {
	}

	public void textUpdated(TextEvent event) {
	}
}
