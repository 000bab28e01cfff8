package app.chart.axis;

import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;
import emo.ebeans.taskpane.ITaskPanel;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import emo.dialog.texture.MnemonicLabel;
import emo.doors.AttrTable;
import emo.doors.ImageObject2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.MessageBox;
import game.commonkit.CellAttributes3;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.commonkit.image.ImageUtils;
import app.align.StyleAttributes;
import app.chart.edit.ChartEditAction;
import app.dialog.line.widget.SwingUtils;
import app.dialog.line.widget.TaskPaneMenu;
import app.fill2.ObjectTaskPane;
import app.fill2.SizeConstants;
import app.ui.toolbar.ComboSizes;
import ui.LayoutMetrics;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TexturePanel extends EPanel implements ChangeListener, AdjustmentListener, ActionListener, ITaskPanel, EButtonGroupListener, FocusListener, KeyListener
{
	EPanel parentPanel;
	ChartControl chartControl;
	private FillBorderPanel host;
	AppContext2 system;
	AxisSettings target;
	private AttrTable document;


	protected String textureName;


	private TaskPaneMenu textureView;
	private MnemonicLabel textureLabel;
	private int panelHeight;
	private EButton openButton;
	private EButton pasteDrawingButton;
	private TextureModePanel bitmapPanel;
	private int bitmapPanelY;
	EButtonGroup alignGroup;
	ERadioButton radioFile;

	TextureOffsetPanel tileGrid;

	int selectedMode = 0;
	private int pictureIndex;
	ERadioButton radioPlain;
	ERadioButton radioTiled;
	MnemonicLabel ratioBox;
	ETextField ratioField;

	String ratioText = "1";
	MnemonicLabel offsetBox;

	ESpinner offsetSpinnerX;
	double offsetX;
	MnemonicLabel scaleBox;
	ESpinner offsetSpinnerY;
	double offsetY;
	MnemonicLabel angleBox;
	ESpinner angleSpinner;
	double angle;
	MnemonicLabel skewBox;
	ESpinner skewSpinner;
	double skew;
	private int bitmapPanelBottom;
	private boolean enabledFlag = true;
	boolean mirrorFlag = true;
	boolean wasTiled = false;
	boolean autoRefresh = true;
	boolean pendingFlag = false;

	private boolean fillFlag = true;
	boolean textChanged = false;
	protected EAction actionGroup;

	private String texturePath;
	private String picturePath;
	private ETitle titleBar;

	private String[] alignNames = { "左上对齐", "靠上", "右上对齐", "靠左", "居中", "靠右", "左下对齐", "靠下", "右下对齐" };

	private String[] repeatNames = { "无", "水平", "垂直", "两者" };

	private ImageIcon[] textureIcons = {
		ImageLoader.getIcon(1170),
		ImageLoader.getIcon(1171),
		ImageLoader.getIcon(1172),
		ImageLoader.getIcon(1173),
		ImageLoader.getIcon(1174),
		ImageLoader.getIcon(1175),
		ImageLoader.getIcon(1176),
		ImageLoader.getIcon(1177),
		ImageLoader.getIcon(1178),
		ImageLoader.getIcon(1179),
		ImageLoader.getIcon(1180),
		ImageLoader.getIcon(1181),
		ImageLoader.getIcon(1182),
		ImageLoader.getIcon(1183),
		ImageLoader.getIcon(1184),
		ImageLoader.getIcon(1185),
		ImageLoader.getIcon(1186),
		ImageLoader.getIcon(1187),
		ImageLoader.getIcon(1188),
		ImageLoader.getIcon(1189),
		ImageLoader.getIcon(1190),
		ImageLoader.getIcon(1191),
		ImageLoader.getIcon(1192),
		ImageLoader.getIcon(1193),
		ImageLoader.getIcon(1194),
		ImageLoader.getIcon(1195),
		ImageLoader.getIcon(1196),
		ImageLoader.getIcon(1197),
		ImageLoader.getIcon(1198),
		ImageLoader.getIcon(1199),
		ImageLoader.getIcon(1200),
		ImageLoader.getIcon(1201)
	};

	private String textureNames[] = { "皮革", "标本", "水粉画", "荡漾", "月影", "大理石", "浮雕", "织物", "闪烁", "弹簧", "动感", "蓝色水纹", "波浪",
			"微风", "天然石纹", "方格", "花格", "印花布", "花布", "地毯", "古钱币", "壁纸 I", "壁纸 II", "壁纸 III", "水晶", "新闻用纸", "砂砾", "马赛克",
			"粗麻布", "水波", "星光灿烂", "木片" };

	protected Timer repaintTimer;
	private float offsetXValue;

	private float offsetYValue;
	private float scaleXValue = 100.0f;

	private float scaleYValue = 100.0f;
	private int tileXValue;
	private int tileYValue;
	private float rotateX;
	private float rotateY;
	private float skewXValue;
	private float skewYValue;

	private int lastIndex;
	private boolean mirrorMode;
	protected int stateCode;
	int pendingState;
	protected boolean hasSource;
	private int fillIndex = -1;

	private int textureIndex = -1;
	private int scrollOffset;

	private int panelWidth;
	
	ObjectTaskPane owner;

	public TexturePanel(AppContext2 c, FillBorderPanel host, EPanel parentPanel,ObjectTaskPane owner)
	{
		this.host = host;
		this.parentPanel = parentPanel;
		system = c;
		this.owner=owner;
		setup(c);
	}

	private void setup(AppContext2 system)
	{

		buildControls();
		addListeners();
		repaintTimer = new Timer(10, new AutoRepaintListener(this, system));
	}

	private void buildControls()
	{
		setLayout(null);
		FontMetrics fm=getFontMetrics(UIConstants.FONT);
		int x=LayoutMetrics.leftMargin;
		int y=LayoutMetrics.topMargin;

		titleBar = new ETitle("", ComboSizes.comboTextWidth);
		titleBar.added(this, 0, 0);

		y+=LayoutMetrics.titleHeight;

		ELabel label = new ELabel("插入图片来自");
		label.added(this, x, y);
		String str[]={"文件(F)...","剪贴板(C)","剪贴画(R)..."};
		int w=SwingUtils.maxStringWidth(str, fm, 0)+LayoutMetrics.buttonPadding;

		y+=LayoutMetrics.labelHeight+LayoutMetrics.rowGap/2;
		openButton = new EButton("文件(F)...", (char) 'F');
		openButton.added(this, x, y);
		openButton.setSize(w, SizeConstants.buttonHeight);
		pasteDrawingButton = new EButton("剪贴画(R)...", (char) 'R');
		pasteDrawingButton.setSize(w, LayoutMetrics.controlHeight - LayoutMetrics.verticalInset);

		y+=LayoutMetrics.buttonRowHeight;
		textureLabel=new MnemonicLabel("纹理(U)");
		textureLabel.setDisplayedMnemonic('U');
		textureLabel.added(this,x,y);
		textureView = new TaskPaneMenu(ImageLoader.getIcon(5895),0,0,1073741824);
		textureView.setToolTipText("纹理");
		EBeanUtilities.added(textureView,this,ComboSizes.comboTextWidth-LayoutMetrics.iconButtonWidth,
				y-LayoutMetrics.verticalInset,LayoutMetrics.iconButtonWidth,LayoutMetrics.iconButtonHeight);

		textureLabel.setLabelFor(textureView);

		x=LayoutMetrics.leftMargin/2;
		bitmapPanelY=y;
		bitmapPanel = new TextureModePanel(this);
		bitmapPanel.added(this, LayoutMetrics.leftMargin, y);
		y =LayoutMetrics.topMargin+LayoutMetrics.titleHeight+LayoutMetrics.labelHeight+LayoutMetrics.rowGap/2+LayoutMetrics.buttonRowHeight*2+LayoutMetrics.spacing*4+x*3+LayoutMetrics.spacing+x;

		tileGrid = new TextureOffsetPanel(this);
		tileGrid.added(this, LayoutMetrics.leftMargin, y);
		bitmapPanelBottom = y;

		ImageIcon tmpIcons[]=new ImageIcon[textureIcons.length];
		for( int i=0,size=tmpIcons.length; i<size; i++)
		{
			tmpIcons[i]=SwingUtils.scaleIcon(textureIcons[i],80-UIConstants.DPIAdjust(20),80-UIConstants.DPIAdjust(20));
		}
		Object items[]=new Object[textureNames.length+2];
		items[1]=5;
		for( int i=2,size=items.length; i<size; i++){;
		items[i]=new Object[]{tmpIcons[i-2],textureNames[i-2]};
		}
		MenuData menuData = MenuData.create( -1, -1, 32768, null, 0, 0, items);
		menuData.modify( 0, 30 , '\u0001');
		actionGroup = new EAction();
		menuData.modify( 1, actionGroup, '\0');
		MenuGroup group = new MenuGroup(null,menuData,this);
		textureView.add( group);
		setSize(ComboSizes.comboDropWidth-LayoutMetrics.rightMargin-LayoutMetrics.spacing, ComboSizes.comboPopupWidth+ComboSizes.comboIconGap);
	}

	public void updateLayout(int width, int height)
	{
		setSize(width, height);
		width = width > UIConstants.DPIAdjust(285) ? width : UIConstants.DPIAdjust(285);
		this.setPanelWidth(width);

		int x=width-UIConstants.DPIAdjust(112);

		int y=	UIConstants.DPIAdjust(57);
		EBeanUtilities.setBounds(titleBar, this, 0, 0, width-UIConstants.DPIAdjust(65), UIConstants.DPIAdjust(20));
		EBeanUtilities.setBounds(openButton, this, x-UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(66), SizeConstants.rowHeight);
		EBeanUtilities.setBounds(textureView, this, x, y, SizeConstants.dropButtonWidth, SizeConstants.rowHeight);

		int prtType = target.getTargetType();
		int fillMode = target.getFillType();
		boolean fillsVisible = (prtType==0 || prtType==1) && (fillMode==0 || fillMode==1 || fillMode == 2) && (chartControl.getFillMode() == 13 || chartControl.getFillMode() == 14);

		if (fillsVisible)
		{
			selectedMode= target.tileMode==-1?0:target.tileMode;
			alignGroup.setSelectIndex(selectedMode);

			if (selectedMode==0)
			{
				radioFile.setEnabled(true);
				ratioBox.setEnabled(false);
				ratioField.setEnabled(false);
				enabledFlag = true;
				if (!tileGrid.isEnabled())
				{
					tileGrid.setEnabled(true);
					tileGrid = new TextureOffsetPanel(this);
					tileGrid.added(this, LayoutMetrics.leftMargin, bitmapPanelBottom);
				}
			}

			offsetX=target.offsetX;
			offsetSpinnerX.setValue(offsetX);
			offsetY=target.offsetY;
			offsetSpinnerY.setValue(offsetY);
			angle=target.angle;
			angleSpinner.setValue(angle);
			skew=target.skew;
			skewSpinner.setValue(skew);

			tileGrid.setPanelWidth(width);
			tileGrid.updateUI();


			ratioText=String.valueOf(target.ratio);
			if( ratioText.indexOf(".")>0)
			{
				ratioText=ratioText.replaceAll("0+?$", "");
				ratioText=ratioText.replaceAll("[.]$", "");
			}
			ratioField.setText(ratioText);

			bitmapPanel.setPanelWidth(width);
			if (selectedMode==1)
			{
				tileGrid.removeAll();
				tileGrid.setEnabled(false);
				radioPlain.setEnabled(true);
				ratioBox.setEnabled(false);
				ratioField.setEnabled(false);
				enabledFlag = false;
			}
			if (selectedMode==2)
			{
				tileGrid.removeAll();
				tileGrid.setEnabled(false);
				radioTiled.setEnabled(true);
				if (chartControl.getOriginX() == 13)
				{
					ratioBox.setEnabled(false);
					ratioField.setEnabled(false);
				}
				else
				{
					ratioBox.setEnabled(true);
					ratioField.setEnabled(true);
				}
				enabledFlag = false;
			}
		}
	}

	public void bind(AxisSettings target, ChartControl tab)
	{
		this.target=target;
		chartControl = tab;
		document = target.document.getBinder().getAttrTable();
		actionGroup.setSelectedIndex(0);
		textureName = "皮革";
		if (((target.tileMode == 0) || (target.tileMode == -1)) && mirrorFlag == true)
		{
			enabledFlag = true;
		}
		if (target.tileMode != 0 && mirrorFlag == false)
		{
			enabledFlag = false;
		}
		if ((target.tileMode != 0) && (target.tileMode != -1) && (mirrorFlag == true))
		{
			enabledFlag = false;
			if (selectedMode == 0 && wasTiled == true)
				enabledFlag = true;
		}
		else
		{
			mirrorFlag = true;
		}
	}

	public int computeHeight()
	{
		wasTiled = false;
		int prtType = target.getTargetType();
		int fillMode = target.getFillType();
		boolean fillsVisible = (prtType == 0 || prtType == 1) &&
		(fillMode == 0 || fillMode == 1 || fillMode == 2) &&
		(chartControl.getFillMode() == 13 || chartControl.getFillMode() == 14);
		if (enabledFlag && fillsVisible)
		{
			if (!bitmapPanel.isEnabled())
			{
				addBitmapPanel();
			}
			if (!tileGrid.isEnabled())
			{
				addTileGrid();
			}
			panelHeight = textureView.getY()+textureView.getHeight() + (LayoutMetrics.spacing+LayoutMetrics.leftMargin/2)*8;
			return panelHeight;
		}
		if (fillsVisible)
		{
			if (!bitmapPanel.isEnabled())
			{
				addBitmapPanel();
			}
			panelHeight = textureView.getY()+textureView.getHeight() + (LayoutMetrics.spacing+LayoutMetrics.leftMargin/2)*4;
			return panelHeight;
		}
		else
		{
			radioTiled.setEnabled(true);
			bitmapPanel.setEnabled(false);
			bitmapPanel.removeAll();
			tileGrid.setEnabled(false);
			tileGrid.removeAll();
			panelHeight = textureView.getY()+textureView.getHeight();
			return panelHeight;
		}
	}

	private void addListeners()
	{
		openButton.addActionListener(this);
		pasteDrawingButton.addActionListener(this);

	}

	public void loadFillSelection()
	{
		int oid = target.getObjectId();
		int index = CellAttributes3.getGradientVariant(document, 268435479,oid);
		if (target instanceof AxisStyle || target instanceof ElementStyle)
		{
			index = CellAttributes3.getGradientVariant(document, 268435479,oid);
			ImageObject2 io = CellAttributes3.getTextureObject(document, 268435479,oid) ;
			if( io != null){
				if( picturePath == null || picturePath != io.getPicturePath()){
					picturePath = io.getPicturePath();
				}
				if(( texturePath == null || texturePath != picturePath) && picturePath != null){
					texturePath = picturePath;
				}
			} 
			io = CellAttributes3.getPictureObject(document, 268435479,oid) ;
			if( io != null){
				if( picturePath == null || picturePath != io.getPicturePath()){
					picturePath = io.getPicturePath();
				}
				if(( texturePath == null || texturePath != picturePath) && picturePath != null){
					texturePath = picturePath;
				}
			}
			if (index >= 32)
			{
				actionGroup.setSelectedIndex(-1);
				fillFlag = false;
			}
			else
			{
				actionGroup.setSelectedIndex(index);
				fillFlag = true;
			}
		}
		else
		{
		if( index >= 32)
		{
			picturePath = CellAttributes3.getTexturePath(document, 268435479,oid);
			actionGroup.setSelectedIndex(-1);
		}
		else
		{
			actionGroup.setSelectedIndex(index);
		}
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == openButton)
		{
			String filename[] = ImageUtils.chooseFilesInFrame(system, system.getMainFrame(), "插入图片", false);
			if (filename == null)
				return ;
			if (filename[0] != null)
			{
				textChanged = !filename[0].equals(texturePath);
				texturePath = filename[0];
				picturePath = null;
				fillFlag = false;
				actionGroup.setSelectedIndex(-1);
				fillIndex = 800;
				applyTexture(CellAttributes3.encodeLabel(document, 268435479,-1,filename[0], 3, 0), target.tileMode);
			}
		}
		else if (e.getSource() instanceof EMenuItem)
		{
			int index = ((EMenuItem)e.getSource()).order;
			textChanged = (index != actionGroup.getSelectedIndex());
			actionGroup.setSelectedIndex(index);
			actionGroup.setProperty( 2, index, true);
			fillFlag = true;
			textureName = ((EMenuItem)e.getSource()).getText();
			texturePath = null;
			applyTexture(CellAttributes3.encodeText(document, 268435479,-1,index, ((EMenuItem)e.getSource()).getText(), "", 0), target.tileMode);
		}
		int prtType = chartControl.getFillMode();
		int chartType = chartControl.getOriginX();
		if (prtType == 13)
		{
			if (chartType == 3 || chartType == 6)
			{
				scrollOffset += (LayoutMetrics.rowGap * 3);
			}
		}
		host.doLayout();
	}

	public void selected(EButtonGroup buttonGroup, int value)
	{
	}


	final void setMode(int mode, boolean isEnabled)
	{
		enabledFlag = isEnabled;
		switch (mode)
		{
		case 0 :

			tileGrid.setEnabled(true);
			tileGrid = new TextureOffsetPanel(this);
			tileGrid.added(this, LayoutMetrics.leftMargin, bitmapPanelBottom);
			break;
		case 1 :
		case 2 :
			break;
		}
		owner.rebuildPanels();
	}

	protected void applyTexture(int pictureIndex, int isTiled)
	{
		this.pictureIndex = pictureIndex;
		ChartControl tab = ChartAccess.getChartViewWith(system, false, true);
		if (tab != null)
		{
			SpreadsheetView cs = tab.document.getBinder().getActiveSheet();
			if( cs != null){
				if(cs.getSelectedChart() != null && cs.getSelectedChart().isEditing()){
					int chartType=cs.getSelectedChart().getSelectType();
					if((chartType & 0x2000)==0){
						return;
					}
				}
			}
			ChartEditAction ca = ChartActions.createEditAction(tab);
			if (target instanceof AxisStyle || target instanceof ElementStyle)
			{
				Object estyle[] = new Object[4];

				estyle[0] = new Object [] { isFillFlag(), getFillIndex(), getPicturePath(), getTexturePath(), isTiled, textChanged};
				estyle[1] = isTiled;
				estyle[2] = getSpinnerValues();
				estyle[3] = Float.parseFloat(ratioText);
				target.applyStyle(estyle);
				if (isTiled == -1)
				{
						alignGroup.setSelectIndex(0);
				}
			}
			else
			{
				if (pictureIndex > 0)
				{
					target.setPictureIndex(pictureIndex);
					target.setFillKind(2);
				}
			}
			boolean storeFormula = target.hasChanged();
			if (storeFormula)
			{
				if(ChartUtils.isChartSelectionKind()){
					ChartHelper.commitChartEdit( tab.getSurface(), tab.getOwnerObject(), ca, "填充效果" );
				}else if(tab.isDrawingLayer()){
					SheetFormulaUtil.applyFormula( tab.getSurface(),ca,"填充效果",cs.getPath(),
							cs.getSelectedIndices(),true,true,true);
				}else
					tab.getSurface().getShapeMediator().fireUndoableEditUpdate( ca, "填充效果" );
			    ChartAccess.refreshChart(tab);
			    tab.repaint();
				CommonKit.setModified(tab.document,tab.chartIndex,true);
				tab.document.getBinder().refreshView();

				if(autoRefresh)
				{
					owner.refreshPreview();
				}

			}

		}
	}

	private void addBitmapPanel()
	{
		bitmapPanel = new TextureModePanel(this);
		bitmapPanel.added(this, LayoutMetrics.leftMargin, bitmapPanelY);
		bitmapPanel.setEnabled(true);
		bitmapPanel.updateUI();

	}
	private void addTileGrid()
	{
		tileGrid = new TextureOffsetPanel(this);
		tileGrid.added(this, LayoutMetrics.leftMargin, bitmapPanelBottom);
		tileGrid.setEnabled(true);
		writeSpinner(offsetSpinnerX, offsetX);
		writeSpinner(offsetSpinnerY, offsetY);
		writeSpinner(angleSpinner, angle);
		writeSpinner(skewSpinner, skew);
		tileGrid.updateUI();
	}
	private void clearTileGrid()
	{

	}

	public void stateChanged(ChangeEvent e)
	{

	}

	private void clearBitmapPanel()
	{
	}
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
	}

	public void showHelp()
	{
		if (UIConstants.OS == 1)
		{
			MessageBox.show("w11546");
		}
		else
		{
			MessageBox.show("w10602");
		}
	}
	protected void release()
	{
		chartControl = null;
		host = null;
		target = null;
		document = null;
		parentPanel = null;
		repaintTimer = null;
		system = null;
		textureLabel = null;
		titleBar = null;
		pasteDrawingButton = null;
		actionGroup = null;
		if (textureView != null)
		{
			textureView.removeAll();
		}
		textureView = null;
		if (openButton != null)
		{
			openButton.removeActionListener(this);
			openButton = null;
		}
		if (pasteDrawingButton != null)
		{
			pasteDrawingButton.removeActionListener(this);
			pasteDrawingButton = null;
		}
	}
	public boolean isFillFlag()
	{
		return fillFlag;
	}
	public String getPicturePath()
	{
		return picturePath;
	}
	public int getFillIndex()
	{
		int index = actionGroup.getSelectedIndex();
		return index >= 0 ? index : fillIndex;
	}
	public void setEnabledFlag(boolean enabledFlag)
	{
		this.enabledFlag = enabledFlag;
	}
	public String getTexturePath()
	{
		return texturePath;
	}
	protected boolean isPictureChanged()
	{
		if (hasSource == false)
			return false;
		return textChanged;
	}
	public void setMirrorMode(int mode)
	{
		if (mode == 0)
			mirrorMode = false;
		else if (mode == 1)
			mirrorMode = true;
		else
			mirrorMode = false;
	}
	public void resetTextureIndex(int pictureIndex)
	{
		textureIndex=-1;
	}
	public void applyFillParams(float params[], int ints[])
	{
		if (params == null)
			return;
		offsetXValue = params[0];
		offsetYValue = params[1];
		scaleXValue = params[2];
		scaleYValue = params[3];
		tileXValue = (int)params[4];
		tileYValue = (int)params[5];
		if (ints == null)
			return;
		if ((ints[0] == 2) || (ints[1] == 2) || (ints[2] == 2) || (ints[3] == 2))
			return;
		boolean isChanged = (ints[4] >= 0);
	}
	public void applyPatternParams(float params[], int ints[])
	{
		if (params == null)
			return;
		rotateX = params[0];
		rotateY = params[1];
		skewXValue = params[2];
		skewYValue = params[3];
		if (ints == null)
			return;
		if ((ints[0] == 2) || (ints[1] == 2) || (ints[2] == 2))
			return;
		boolean isChanged = (ints[3] >= 0);
	}

	public void refresh()
	{
	}
	public double[] getSpinnerValues()
	{
		double x = readSpinner(offsetSpinnerX, offsetX);
		double y = readSpinner(offsetSpinnerY, offsetY);
		double a = readSpinner(angleSpinner, angle);
		double s = readSpinner(skewSpinner, skew);
		double values[] = new double[] { x, y, a, s };
		return values;
	}
	private double readSpinner(ESpinner spinner, double d)
	{
		double l;
		boolean isLoaded = (spinner != null && spinner.getParent() != null && spinner.getParent().getParent() != null);
		if (isLoaded)
		{
			String s = spinner.getEditorValue().trim();
			l = (s.length() == 0) ? d : (float)spinner.getValue();
		}
		else
		{
			l = d;
		}
		return l;
	}
	private void writeSpinner(ESpinner spinner, double value)
	{
		// a NaN value leaves the editor empty
		if (value != value)
			spinner.getEditor().setText("");
		else
			spinner.setValue(value);
	}
	protected void setFillIndex(int fillIndex)
	{
		this.fillIndex = fillIndex;
		actionGroup.setSelectedIndex(fillIndex);
	}

	protected void loadState(StyleAttributes styleAttr)
	{
		if( styleAttr.getMode() == 0){
			styleAttr.setMode((byte)0x01);
		}
		if( styleAttr.getMode() == 0x01){
			if (styleAttr.getOpacity() >= 0)
				offsetXValue = styleAttr.getOpacity();
			if (styleAttr.getBlur() >= 0)
				offsetYValue = styleAttr.getBlur();
			if (styleAttr.getScaleX() >= 0)
				scaleXValue = styleAttr.getScaleX();
			if (styleAttr.getScaleY() >= 0)
				scaleYValue = styleAttr.getScaleY();
			tileXValue = styleAttr.getTint();
			tileYValue = styleAttr.getShade();
		}else if( styleAttr.getMode() == 0x00){

		}
		if (styleAttr.getRotation() >= 0 && styleAttr.getRotation() <= 23)
			actionGroup.setSelectedIndex(styleAttr.getRotation());
		styleAttr.getThickness();
		String path ;
		if (( path = styleAttr.getLabel())!= null)
		{
			setTextureName(path);
		}
		clearBitmapPanel();
	}

	protected void saveState(StyleAttributes styleAttr)
	{
	
		styleAttr.setRotation(getFillIndex());
		styleAttr.setLabel(texturePath);
	}

	protected void setTextureName(String pictureName)
	{
		texturePath = pictureName;
	}

	protected void setPicturePath(String picturePath)
	{
		this.picturePath = picturePath;
	}

	protected void setFillFlag(boolean fillFlag)
	{
		this.fillFlag = fillFlag;
	}

	public EAction getActionGroup()
	{
		return actionGroup;
	}

	public void onShow(){
	}
	public void setPanelWidth(int panelWidth)
	{
		this.panelWidth = panelWidth;
	}

	public int getPanelWidth()
	{
		return panelWidth;
	}
	public void keyPressed(KeyEvent e)
	{
	}

	public void keyReleased(KeyEvent e)
	{
	}

	public void keyTyped(KeyEvent e)
	{
	}

	private void onEvent(Object obj)
	{

	}

	public void focusGained(FocusEvent focusEvent)
	{
	}
	public void focusLost(FocusEvent focusEvent)
	{
	}


	public JComponent getComponent()
	{
		return null;
	}
	public int getMinHeight(int l)
	{
		return 0;
	}
	public void willBeRemoved()
	{
		release();
	}
	public void hasBeenAdded()
	{
	}
	public Object checkInfo(int id, Object message)
	{
		return null;
	}
}
