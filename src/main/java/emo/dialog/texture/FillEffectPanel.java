/*
 * Builds a vertical panel that edits one fill: a colour section on top and a style section below.
 * The colour section has one-colour, two-colour and preset-gradient modes, switched by a card
 * layout. The style section has six direction buttons and a GradientSwatchPanel of variants.
 * applyDocument reads a stored entry from an AttrTable through CellAttributes3 and pushes its
 * kind, colours, stops and style into the sub-panels; resolveIndex does the reverse, encoding the
 * current choices and returning the new entry index. Mode and style clicks arrive in selected,
 * update the shared scheme and colour fields, and repaint the optional target swatch. Only the
 * five-argument constructor creates the sub-panels that the other methods use.
 */
package emo.dialog.texture;

import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.UIConstants;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import app.chart.style.ColorPalette;
import app.props.ColorScheme;
import ui.geometry.ChartPreviewModel;

/**
 * 填充效果面板组件
 */
public class FillEffectPanel extends JPanel implements PropertyChangeListener, ActionListener, EButtonGroupListener {
	
	/**渐变色面板*/
	private GradientColorPanel2 colorPanel;
	/**阴影样式面板*/
	private GradientStylePanel stylePanel;
	
	/**
	 * Cached paint returned by getPaint; it is built lazily from fillModel, replaced when a style
	 * button is chosen, and cleared by dispose.
	 */
	private Paint paint;
	
	/**
	 * Variant grid shared with both sub-panels; its selected cell and mode feed every preview
	 * paint and the value encoded by resolveIndex.
	 */
	private GradientSwatchPanel fillModel;

    /**
     * Groups the six direction buttons; selected tells style events from mode events by comparing
     * the group with this field. GradientStylePanel.dispose sets it to null.
     */
    EButtonGroup styleGroup;
	
    /**
     * Groups the colour panel's mode buttons; its indices 0, 1 and 2 select the one-colour,
     * two-colour and preset cards.
     */
    EButtonGroup modeGroup;
    
    /**
     * Font that GradientStylePanel reads for its titled border.
     */
    Font font = UIConstants.FONT;
	
	/**目标纹理面板*/
	private PaintSwatch target;
	
	/**
	 * Entry in document being edited; set by applyDocument and overwritten by the index each
	 * encode call returns in resolveIndex.
	 */
	private int presetIndex;//索引号
	
	private AttrTable document;
	
	/**
	 * Passed unchanged to every CellAttributes3 read and encode call in this class.
	 */
	private int flags = 268435479;//属性标志
	
	int colorIndex = -1;
	/**第一个色彩方案（单色渐变）*/
	private int scheme1 = -1;
	/**
	 * With scheme1 and color1, the first colour in its three forms (scheme index, ColorScheme,
	 * plain Color), taken from the document or copied from the editors.
	 */
	private ColorScheme extra1 = null;
	private Color color1;
	
	/**第二个色彩方案（双色渐变）*/
	private int scheme2 = -1;
	/**
	 * With scheme2 and color2, the second colour in the same three forms; case 0 of selected
	 * always refills it from the second swatch.
	 */
	private ColorScheme extra2 = null;
	private Color color2;
 
	
	/**
	 * Forwarded to GradientSwatchPanel and both sub-panels when they are built.
	 */
	private int type;
	public FillEffectPanel(int type) { 
		super();
		this.type = type;
	}
	

	/**
	 * fillModel is created first because initLayout hands it to both sub-panels. This panel then
	 * listens to itself and to fillModel, so "hasSelected" events fired from selected come back to
	 * propertyChange. Finally fillModel is registered with the dialog's mnemonic handling.
	 */
	public FillEffectPanel(int type,ColorPalette dataSource,EDialog addListener, int scheme, int[] extra) {
        super(); 
        this.type = type;
        fillModel = new GradientSwatchPanel(type, 0);
        colorIndex = scheme;
        initLayout(dataSource,addListener, extra);
        addPropertyChangeListener(this);
        fillModel.addPropertyChangeListener(this);
        fillModel.addListener(this);
        addListener.addMnemonic(fillModel, 65);
    }
	
	/**
	 * 初始化布局
	 */
	private void initLayout(ColorPalette content ,EDialog addListener, int[] extra) {
		// Children are added before the preferred width is widened by
		// ChartPreviewModel.GradientPanel2y, so the extra width is added on top of the children's
		// combined size.
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS)); 
		colorPanel = new GradientColorPanel2(this,type, addListener, fillModel, content, extra);//进入颜色面板
		colorPanel.setOpaque(false); 
		this.add(colorPanel);
		
		stylePanel = new GradientStylePanel(this, type, fillModel);
		stylePanel.setOpaque(false); 
		this.add(stylePanel);
		this.add(Box.createVerticalStrut(ChartPreviewModel.GradientPanel2x));
		this.setPreferredSize(new Dimension((this.getPreferredSize()).width+ChartPreviewModel.GradientPanel2y, this.getPreferredSize().height));
		
		// The groups wrap the button arrays the sub-panels have just created, so they must come
		// after both panels; each reports clicks to selected.
		styleGroup = new EButtonGroup(stylePanel.radioButtons, addListener, this);
		
		modeGroup = new EButtonGroup(colorPanel.modeButtons, addListener, this);
	}
	
	/**
	 * 给面板应用（显示）指定索引号的文档数据
	 */
	public void applyDocument(AttrTable doc, int index) { 
		// Both values are kept so that a later resolveIndex encodes against the same table and
		// flags.
		document = doc;
		presetIndex = index; 
		// Fill type 0 is handled as one defined fill; any other value takes the mixed branch,
		// which clears every selection.
		if (CellAttributes3.getFillType(document, flags, (int)presetIndex) == 0) {
			// The stored kind picks the mode (0 one colour, 1 two colours, 2 preset gradient); the
			// button is clicked only when it differs from the current mode.
			int turn = CellAttributes3.getFillKind(document, flags, presetIndex);
			if (colorPanel.selectedIndex != turn) {
				colorPanel.selectButton(turn);
			}
            if(turn >= 0 && turn <= 2){
                if (turn == 2) {
                	int selected = CellAttributes3.getShadingStyle(document,
							flags, presetIndex);
                	// Preset styles are valid only from 0 to 27; for example a stored 28 or -1
                	// shows no preset selected.
                	if(selected>=28||selected<0){
                		colorPanel.presetPanel.setSelected(-1);
                	}else{
                		if (colorPanel.presetPanel.getSelected()!=selected) {
							colorPanel.presetPanel.setSelected(selected);
						}
                	}
                    
                    Color[] colors = CellAttributes3.resolveColors(document, flags, (int)presetIndex,colorPanel.gradient,colorPanel.stops);
                    int[] schemes = CellAttributes3.getColorIndices(document, flags, (int)presetIndex);
                    float[] fs = CellAttributes3.getGradientPositions(document, flags, (int)presetIndex);
                    ColorScheme brush = AttrStyleApplier.getBrushAt(document, flags, (int)presetIndex);
                    if(colors != null && fs != null)
                    {
                    }
                    else
                    {
                    	// Fallback when colours or stops are missing: two colours with a single
                    	// stop at 0.5, the same one-fewer-stop shape GradientFillPaint requires.
                    	colors = new Color[]{Color.black,Color.gray};
                    	fs = new float[]{0.5f};
                    }
                    fillModel.setColorsAndFractions(colors, fs);
                    int len = colors.length;
                    // The first and last gradient colours seed the one- and two-colour editors;
                    // with three colours len is 3, so indices 0 and 2 are used. Missing schemes or
                    // brush give -1 and null.
                    colorPanel.oneColorPanel.applyColorAndNotify(schemes!=null?schemes[0]:-1, colors[0], brush!=null?brush.extractSegment(0):null, -1, false, false);
                    colorPanel.twoColorPanel.setTwoColorsFlagged(schemes!=null?schemes[0]:-1, colors[0], brush!=null?brush.extractSegment(0):null, schemes!=null?schemes[len-1]:-1, colors[len-1], brush!=null?brush.extractSegment(len-1):null, false);
                }
                else {
                    // Kinds 0 and 1 store explicit fore and back colours; both editors receive the
                    // same pair, with the active mode's editor filled through the non-flagged
                    // call.
                    scheme1 = CellAttributes3.getForeColorIndex(document, flags, (int)presetIndex);
                    extra1 = CellAttributes3.getForeScheme(document, flags, (int)presetIndex);
                    color1 = CellAttributes3.getForeColor(document, flags, (int)presetIndex);
                    
                    scheme2 = CellAttributes3.getBackColorIndex(document, flags, (int)presetIndex);
                    extra2 = CellAttributes3.getBackScheme(document, flags, (int)presetIndex);
                    color2 = CellAttributes3.getBackColor(document, flags, (int)presetIndex);
                    if(turn == 0)
                    {
                    	colorPanel.oneColorPanel.applyColor(scheme1,color1,extra1,CellAttributes3.getPatternStyle(document, flags, (int)presetIndex));
                    	colorPanel.twoColorPanel.setTwoColorsFlagged(scheme1, color1, extra1, scheme2, color2, extra2, false);
                    }
                    else
                    {
                    	colorPanel.twoColorPanel.setTwoColors(scheme1, color1, extra1, scheme2, color2, extra2);
                    	colorPanel.oneColorPanel.applyColorAndNotify(scheme1, color1, extra1, -1, false, false);
                    }
                }
            }
			// The gradient angle selects one of the six direction buttons; a value outside 0..5
			// leaves the current direction untouched.
			int styleTurn = CellAttributes3.getGradientAngle(document, flags, (int)presetIndex);
			if ((styleTurn >= 0) && (styleTurn <= 5)) {
				if (stylePanel.selectedIndex != styleTurn)
					stylePanel.selectButton(styleTurn);
			}
			// The stored focus value becomes the selected variant cell.
			int shadowIndex = CellAttributes3.getGradientFocus(document, flags, (int)presetIndex);
			fillModel.setSelected(shadowIndex);
			
			// The preview is repainted only when a target is set and a variant cell is selected.
			if ((target != null) && (fillModel.getSelected() != -1)) {
				target.setPaint(fillModel.createPaint(new Rectangle(target.getSize())));
			}
		} else {  //面板为混合状态
            // Mixed state: the mode, direction and variant are cleared, but fore and back colours
            // are still loaded; only this branch passes true as the last argument to
            // applyColorAndNotify.
            colorPanel.clearSelection();
            stylePanel.clearSelection();
            fillModel.setSelected(-1);
            
            scheme1 = CellAttributes3.getForeColorIndex(document, flags, (int)presetIndex);
            extra1 = CellAttributes3.getForeScheme(document, flags, (int)presetIndex);
            color1 = CellAttributes3.getForeColor(document, flags, (int)presetIndex);
            scheme2 = CellAttributes3.getBackColorIndex(document, flags, (int)presetIndex);
            extra2 = CellAttributes3.getBackScheme(document, flags, (int)presetIndex);
            color2 = CellAttributes3.getBackColor(document, flags, (int)presetIndex);
            colorPanel.oneColorPanel.applyColorAndNotify(scheme1, color1, extra1, -1, false, true);
            colorPanel.twoColorPanel.setTwoColorsFlagged(scheme1, color1, extra1, scheme2, color2, extra2, false);
        }
    }

	/**
	 * 根据当前选中的模式生成索引号
	 */
	public int resolveIndex() { 
        // Each mode encodes a new entry with -1 as the index argument and stores the result. If no
        // mode 0..2 is selected, the previous presetIndex is returned unchanged.
        if (colorPanel.selectedIndex == 0) {
            // One colour: the colour box's three forms and the alpha scroll bar value, then the
            // direction and variant cell.
            presetIndex = CellAttributes3.setPatternStyleFill(document,flags, -1,
            colorPanel.oneColorPanel.colorBox.getScheme(),colorPanel.oneColorPanel.colorBox.getExtra(),colorPanel.oneColorPanel.colorBox.getColor(), colorPanel.oneColorPanel.alphaScrollBar.getValue(),0,0,
			 stylePanel.selectedIndex, (int)fillModel.getSelected()); 
        }
        else if (colorPanel.selectedIndex == 1) {
            // Two colours: both swatches' three forms, then the direction and variant cell.
            presetIndex = CellAttributes3.encodeColorPair(document,flags, -1, colorPanel.twoColorPanel.firstSwatch.getScheme(),colorPanel.twoColorPanel.firstSwatch.getExtra(),colorPanel.twoColorPanel.firstSwatch.getColor(), colorPanel.twoColorPanel.secondSwatch.getScheme(),colorPanel.twoColorPanel.secondSwatch.getExtra(),colorPanel.twoColorPanel.secondSwatch.getColor(),
                    0,0,stylePanel.selectedIndex, (int)fillModel.getSelected()); 
        }
        else if (colorPanel.selectedIndex == 2) {
        	// Without a chosen preset, the custom gradient's colours and fractions are encoded; if
        	// fillModel has no primary fill, nothing is encoded and the old index is returned.
        	// With a preset, only its number is stored and the arrays are null.
        	int presetSelected = colorPanel.presetPanel.getSelected();
        	if(presetSelected == -1)
        	{
        		GradientFillPaint gradient = fillModel.getPrimaryFill();
        		if(gradient == null)return presetIndex;
        		presetIndex = CellAttributes3.encodeGradient(document,flags, -1,presetSelected, gradient.getColors(), gradient.getFractions(), 0,0,stylePanel.selectedIndex, (int)fillModel.getSelected());
        	}
        	else
        	{
        		presetIndex = CellAttributes3.encodeGradient(document,flags, -1,presetSelected,null,null, 0,0,stylePanel.selectedIndex, (int)fillModel.getSelected());
        	}
        }
        return presetIndex;
    }

	/**
	 * 获取当前的paint
	 */
	public Paint getPaint(Shape object) {
        // Built only on the first call, so later shapes receive the paint made for the first shape
        // until selected replaces it.
        if (paint == null) {
            paint = fillModel.createPaint(object);
        }
        return paint;
    }

	/**
	 * 响应面板选中状态的变化
	 */
	public void propertyChange(PropertyChangeEvent e) {
        String propertyName = e.getPropertyName();
        // Fired by selected when no variant is chosen: each section lacking a selection gets its
        // default through selectButton(-1), fillModel falls back to cell 0, and "stateChange"
        // fires only if a cell is then selected.
        if (propertyName.equals("hasSelected")) {
            if (!colorPanel.isAnySelected())
                colorPanel.selectButton(-1);
            if (!stylePanel.hasSelection())
                stylePanel.selectButton(-1);
            if (fillModel.getSelected() == -1)
                fillModel.setSelected(0);
            if (fillModel.getSelected() != -1) { 
                firePropertyChange("stateChange", false, true);
            }
        }
    }
	
	/**
	 * 设置面板的大小
	 */
    public void setBounds(int x, int y, int width, int height) {
        // The requested width and height are ignored in favour of the preferred size, so a layout
        // manager cannot stretch or shrink the panel.
        super.setBounds(x, y, getPreferredSize().width, getPreferredSize().height);
    }

    /**
     * 设置目标纹理面板
     */
	public void setTarget(PaintSwatch target) {
        // One preview swatch is shared by fillModel, the preset panel and both colour editors, so
        // any of them can repaint it.
        this.target = target;
        fillModel.setPreview(this.target);
        colorPanel.presetPanel.setTarget(this.target);
        colorPanel.oneColorPanel.setPreview(this.target);
		colorPanel.twoColorPanel.setPaintSource(this.target);
    }
	
	/**
	 * ActionListener接口方法
	 */
	public void actionPerformed(ActionEvent ae) {
        // Every action reaching this panel is re-fired as an "ActionPerformed" property change.
        firePropertyChange("ActionPerformed", false, true);
    }
	
	/**
	 * 格式化标签
	 */
	static String trimLabel(String s) {
        // Cuts the text at the first '(' and trims it; for example " Horizontal(Z)" becomes
        // "Horizontal", and text without '(' is only trimmed.
        int index = -1;
        if ((index = s.indexOf("(")) != -1)
            s = s.substring(0, index);
        return s.trim();
    }
	
	/**
	 * Listeners are removed before fillModel is released and nulled. After this the sub-panel
	 * fields are null, so the panel must not be used again.
	 */
	public void dispose() {
        removePropertyChangeListener(this);
        fillModel.removePropertyChangeListener(this);
        fillModel.removeListener(this);
        if(stylePanel != null){
	    stylePanel.dispose();
	    stylePanel = null;
	}
        paint = null;
        fillModel.release();
        fillModel = null;
        removeAll();
        colorPanel.release();
        colorPanel = null;
        target = null;
        color1 = null;
        color2 = null;
    }

	/**
	 * EButtonGroupListener接口方法
	 */
	public void selected(EButtonGroup group, int index) {
        // colorPanel.selectedIndex still holds the previous mode inside each case, which lets the
        // new mode take its colours from the editor that was active.
        if (group == modeGroup) {
            colorPanel.cardPanel.setVisible(true);
            // One colour: the first colour comes from the colour box, unless the previous mode was
            // two colours, in which case the first swatch wins. The second colour always comes
            // from the second swatch.
            switch (index) {
                case 0:
                    ((CardLayout) colorPanel.cardPanel.getLayout()).show(colorPanel.cardPanel, "One Color");
                    scheme1 = colorPanel.oneColorPanel.colorBox.getScheme();
                    extra1 = colorPanel.oneColorPanel.colorBox.getExtra();
                    color1 = colorPanel.oneColorPanel.colorBox.getColor();
                    scheme2 = -1;
                    extra2 = null;
                    color2 = null;
                    if(colorPanel.selectedIndex == 1){
                    	scheme1 = colorPanel.twoColorPanel.firstSwatch.getScheme();
                        extra1 = colorPanel.twoColorPanel.firstSwatch.getExtra();
                        color1 = colorPanel.twoColorPanel.firstSwatch.getColor();
                        scheme2 = colorPanel.twoColorPanel.secondSwatch.getScheme();
                        extra2 = colorPanel.twoColorPanel.secondSwatch.getExtra();
                        color2 = colorPanel.twoColorPanel.secondSwatch.getColor();
                    }else{
                    	scheme2 = colorPanel.twoColorPanel.secondSwatch.getScheme();
                        extra2 = colorPanel.twoColorPanel.secondSwatch.getExtra();
                        color2 = colorPanel.twoColorPanel.secondSwatch.getColor();
                    }
                    int alpha = -1;
                    Color colorx = color1;
                    // With no previous mode and a scheme index from 0 to 7, the box's resolved
                    // real colour is tested instead of the stored one.
                    if(colorPanel.selectedIndex == -1 && (scheme1>=0&&scheme1<=7)){
                    	colorx = colorPanel.oneColorPanel.colorBox.getRealColor();
                    }
                    int value = 0;
                    // A black colour passes the value 510 to applyColor; any other colour keeps
                    // the alpha scroll bar's current value.
                    if(colorx!=null&&colorx.equals(Color.black)){
                    	value = 510;
                    }else{
                    	value = colorPanel.oneColorPanel.alphaScrollBar.getValue();
                    }
                    colorPanel.oneColorPanel.applyColor(scheme1, color1, extra1, value);
                    colorPanel.twoColorPanel.setTwoColorsFlagged(scheme1, color1, extra1, scheme2, color2, extra2, false);
                    // The new mode is recorded only after the old one has been consulted above.
                    colorPanel.selectedIndex = index;
                    if (fillModel.getSelected() == -1)
                        firePropertyChange("hasSelected", false, true);
                    break;

                // Two colours: the swatch pair is used, but a previous one-colour mode supplies
                // the first colour. If the first (resolved) colour is white, the second is forced
                // to black.
                case 1:
                    ((CardLayout) colorPanel.cardPanel.getLayout()).show(colorPanel.cardPanel, "Two Colors");
                    scheme1 = colorPanel.twoColorPanel.firstSwatch.getScheme();
                    extra1 = colorPanel.twoColorPanel.firstSwatch.getExtra();
                    color1 = colorPanel.twoColorPanel.firstSwatch.getColor();
                    scheme2 = colorPanel.twoColorPanel.secondSwatch.getScheme();
                    extra2 = colorPanel.twoColorPanel.secondSwatch.getExtra();
                    color2 = colorPanel.twoColorPanel.secondSwatch.getColor();
                    if(colorPanel.selectedIndex == 0){
                    	scheme1 = colorPanel.oneColorPanel.colorBox.getScheme();
                        extra1 = colorPanel.oneColorPanel.colorBox.getExtra();
                        color1 = colorPanel.oneColorPanel.colorBox.getColor();
                    }
                    Color temp = color1;
                    if(colorPanel.selectedIndex == -1 && (scheme1>=0&&scheme1<=7)){
                    	temp = colorPanel.oneColorPanel.colorBox.getRealColor();
                    }
                    if(temp!=null&&temp.equals(Color.white)){
                    	color2 = Color.black;
                    }
                    colorPanel.twoColorPanel.setTwoColors(scheme1, color1, extra1, scheme2, color2, extra2);
                    int alpha1 = -1;
                    int value1 = colorPanel.oneColorPanel.alphaScrollBar.getValue();
                    colorPanel.oneColorPanel.applyColorAndNotify(scheme1, color1, extra1, value1, true, false);
                    colorPanel.selectedIndex = index;
                    if (fillModel.getSelected() == -1)
                        firePropertyChange("hasSelected", false, true);
                    break;

                // Preset mode falls back to preset 0 when none is chosen; here selectedIndex is
                // set before the card is shown.
                case 2:
                    colorPanel.selectedIndex = index;
                    int selection = colorPanel.presetPanel.getSelected();
                    if (selection == -1)
                        selection = 0;
                    colorPanel.presetPanel.setSelected(selection);
                    ((CardLayout) colorPanel.cardPanel.getLayout()).show(colorPanel.cardPanel, "Preset Colors");
                    if (fillModel.getSelected() == -1)
                        firePropertyChange("hasSelected", false, true);
                    break;
            }
            // Every mode change repaints the target from fillModel at the target's current size.
            if (target != null) {
				target.setPaint(fillModel.createPaint(new Rectangle(target.getSize())));
			}
        }
        else if (group == styleGroup) {
            // Direction change: the clicked button takes focus and fillModel switches mode; the
            // current cell is then set again, and the cached paint is taken from the visible
            // swatch at that cell.
            stylePanel.radioButtons[index].setFocusFlag(true);
            stylePanel.radioButtons[index].requestFocus();
            stylePanel.selectedIndex = index;
            fillModel.setMode(index);
			fillModel.setSelected(fillModel.getSelected());
			if (fillModel.getSelected() != -1) {
				paint = ((PaintSwatch)fillModel.getVisibleCells()[fillModel.getSelected()]).getPaint();
			}
			if (fillModel.getSelected() == -1) {
				firePropertyChange("hasSelected", false, true);
			}
			if (target != null) {
				target.setPaint(fillModel.createPaint(new Rectangle(target.getSize())));
			}
        }

    }
	/**
	 * Reports whether the colour card area has been made visible, which selected does on the first
	 * mode choice.
	 */
	protected boolean isCardVisible()
	{
		return colorPanel.cardPanel.isVisible();
	}
}
