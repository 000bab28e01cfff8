/*
 * Maps macro-style fill properties of a shape onto the formatting attributes stored in the shape's
 * attribute slot 0. Each property has a public method that forwards to an Impl method: most by
 * name through the inherited invoke, a few by a direct call. Getters read fields of that
 * FormatAttributes object and convert them into macro-side codes and units. Setters change the
 * same object and then write it back through apply. The field spacingRule holds the fill kind and
 * decides which color field the color accessors use; its values are -1 solid, 0 gradient, 2
 * pattern, 1 texture and 3 picture, as given by the code's own comments and getTypeImpl.
 */
package vba.excel;

import app.clipboard.ShapeObject;
import app.model.attr.AttributeSink;
import app.macro.support.FormatAttributes;

import java.awt.Color;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.PictureEffects;
import vba.office.Utilities;

/**
 * Wraps a single ShapeObject; every read and write goes through shape.getAttributes(0), so two
 * instances built on the same shape share the same stored fill state.
 */
public class FillFormat extends OfficeBaseImpl{

	private static final short clsid=2071;
	/**
	 * Source and target of all attribute reads and writes; the constructor sets it and the class
	 * never checks it for null.
	 */
	private ShapeObject shape=null;
	/**
	 * Kept here as well as passed to super, so that getParentImpl can return it directly.
	 */
	private Object parent=null;

	public FillFormat(Application app, Object parent,ShapeObject shape) {
		super(app, parent);
		this.shape=shape;
		this.parent=parent;
	}
	
	/**
	 * 获取背景方法
	 * @return
	 */
	public ColorFormat getBackColor(){
		// Unlike most wrappers in this class, the color and type accessors call their Impl
		// directly instead of going through invoke.
		return getBackColorImpl();
	}
	
	/**
	 * Returns the background color for the current fill kind and falls back to white when the
	 * matching field is null or the kind has no background field. For example, a gradient fill
	 * with fillColor red yields red, and a texture fill (spacingRule 1) yields white.
	 */
	public ColorFormat getBackColorImpl() {
		writeLog("FillFormat::getBackColor");
		int color=Color.WHITE.getRGB();
		AttributeSink attr=shape.getAttributes(0);
		if(((FormatAttributes)attr).spacingRule==-1) { //实色填充
			if (((FormatAttributes) attr).color != null) {
				color = ((FormatAttributes) attr).color.getRGB();
			}
		}
		// A gradient keeps its background in fillColor, while its foreground is in backColor (see
		// getForeColorImpl).
		if(((FormatAttributes)attr).spacingRule==0){ //渐变填充
			if (((FormatAttributes) attr).fillColor != null) {
				color = ((FormatAttributes) attr).fillColor.getRGB();
				}
			}else if(((FormatAttributes)attr).spacingRule==2){ //图案填充
			if (((FormatAttributes) attr).highlightBack != null) {
				color = ((FormatAttributes) attr).highlightBack.getRGB();
			}
		}
		return new ColorFormat((Application)getApplication(),getParent(), shape, color,0 ,1);
	}
	/**
	 * 设置背景色
	 * @param clFormat
	 */
	public void setBackColor(ColorFormat clFormat){
		setBackColorImpl(clFormat);
	}
	
	/**
	 * Stores the new color in the field that the current fill kind uses. For kinds other than -1,
	 * 0 and 2, nothing is stored, but the attributes are still written back.
	 */
	public void setBackColorImpl(ColorFormat clFormat){
		writeLog("FillFormat::setBackColor("+clFormat +")");
		AttributeSink attr=shape.getAttributes(0);
		 // The macro-side RGB value is converted by Utilities.translateToJavaColor before it
		 // becomes a java.awt.Color.
		 Color color=new Color(Utilities.translateToJavaColor(clFormat.getRGB()));
		if(((FormatAttributes)attr).spacingRule==-1){ //实色填充
			((FormatAttributes)attr).color=color;
		}else if(((FormatAttributes)attr).spacingRule==0){ //渐变填充
			((FormatAttributes)attr).fillColor=color;
		}else if(((FormatAttributes)attr).spacingRule==2)//图案填充
		((FormatAttributes)attr).highlightBack=color;
		// A gradient is rebuilt from its two colors with style 4, which transTwoColorGradientImpl
		// turns into topSpacing 3 and angle 135. Other kinds are written back as they are.
		if(((FormatAttributes)attr).spacingRule==0){
			transTwoColorGradient(attr, 4,1);
		}else{
			apply(attr);
		}
	}

	/**
	 * 获取前景色的方法
	 * 
	 * @return
	 */
	public ColorFormat getForeColor() {
		return getForeColorImpl();
	}
	
	/**
	 * 获取前景色
	 * @return
	 */
	public ColorFormat getForeColorImpl(){
		writeLog("FillFormat::getForeColor");
		int color=Color.WHITE.getRGB(); //设置默认白色
		// Unlike getBackColorImpl, this method tolerates a null attribute object and returns white
		// in that case.
		AttributeSink attr=shape.getAttributes(0);
		if (attr != null) {
			if (((FormatAttributes) attr).spacingRule == -1) { //实色填充
				if (((FormatAttributes) attr).color != null)
					color = ((FormatAttributes) attr).color.getRGB();
			} else {
				// The gradient foreground is read from backColor, the field that
				// transTwoColorGradientImpl and oneColorGradientImpl use for the first gradient
				// color.
				if (((FormatAttributes) attr).spacingRule == 0) { //渐变填充
					if (((FormatAttributes) attr).backColor != null)
						color = ((FormatAttributes) attr).backColor.getRGB();
				} else if (((FormatAttributes) attr).spacingRule == 2) //图案填充
					if (((FormatAttributes) attr).highlight != null) {
						color = ((FormatAttributes) attr).highlight.getRGB();
					}
			}
		}
		return new ColorFormat((Application)getApplication(),getParent(), shape,color,0,0);	
	}
	
	/**
	 * 设置前景色
	 * @param cl
	 */
	public void setForeColor(ColorFormat cl){
		setForeColorImpl(cl);
	}
	
	/**
	 * Mirrors setBackColorImpl, but writes into color, backColor or highlight. A gradient is again
	 * rebuilt with style 4, variant 1.
	 */
	public void setForeColorImpl(ColorFormat cl){
		writeLog("FillFormat::setForeColor("+cl+")");
		AttributeSink attr=shape.getAttributes(0);
		Color color=new Color(Utilities.translateToJavaColor(cl.getRGB()));
		if(((FormatAttributes)attr).spacingRule==-1){ //实色填充
			((FormatAttributes)attr).color=color;
		}else if(((FormatAttributes)attr).spacingRule==0){//渐变填充
			((FormatAttributes)attr).backColor=color;
		}else if(((FormatAttributes)attr).spacingRule==2)
			((FormatAttributes)attr).highlight=color;
		if(((FormatAttributes)attr).spacingRule==0){
			transTwoColorGradient(attr, 4, 1);
		}else{
			apply(attr);
		}
	}
	
	/**
	 * 获取当前填充的角度
	 * @return
	 */
	public double getGradientAngle(){
		// Forwards by method name. The string and the Class array must match the Impl signature
		// exactly, so renaming an Impl method or changing its parameters requires the same change
		// here.
		return (double)invoke(this, "getGradientAngleImpl", null, null);
	}
	
	public double getGradientAngleImpl() {
		writeLog("FillFormat::getGradientAngle");
		return shape.getAttributes(0).getGradientAngle();
	}
	
	/**
	 * 设置填充的角度
	 * @param angle
	 */
	public void setGradientAngle(double angle){
		invoke(this, "setGradientAngleImpl", new Class[]{double.class,}, new Object[]{angle,});
	}
	
	public void setGradientAngleImpl(double angle) {
		writeLog("FillFormat::setGradientAngle("+angle+")");
		int type=getType();
		// The angle can only be set on a gradient fill (getType 3); for any other kind a
		// MacroRunException is thrown before anything changes.
		if(type!=3)
			throw new MacroRunException("方法 "+"GradientAngle作用于“FillFormat”时失败"+" ");
		AttributeSink attr=shape.getAttributes(0);
		attr.setGradientAngle((float)angle);
		apply(attr);
	}
	
	/**
	 * 返回渐变色的类型
	 * @return
	 */
	public int getGradientColorType(){
		return (int)invoke(this, "getGradientColorTypeImpl", null, null);
	}
	
	public int getGradientColorTypeImpl() {
		writeLog("FillFormat::getGradientColorType");
		// The stored level distinguishes gradient builders: oneColorGradientImpl and the two-color
		// builders store 1, and presetGradientImpl stores 2.
		return shape.getAttributes(0).getIndentLevel();
	}
	
	/**
	 * 返回渐变色梯度
	 * @return
	 */
	public double getGradientDegree(){
		return (double)invoke(this, "getGradientDegreeImpl", null, null);
	}
	
	/**
	 * Returns -1 for fills that are not gradients. For a gradient, leftIndent is scaled by 1/510,
	 * so a stored 255 gives 0.5 and 510 gives 1.0.
	 */
	public double getGradientDegreeImpl() {
		writeLog("FillFormat::getGradientDegree");
		int type=getType();
		if(type==3){
			float color=((FormatAttributes)shape.getAttributes(0)).leftIndent;
			// An unset leftIndent (-1) is reported as the midpoint 0.5.
			if(color ==-1) return 0.5;
			return color/(255.0f*2.0f);
		}else
			return -1;
	}
	
	/**
	 * 获取渐变的类型
	 * @return
	 */
	public int getGradientStyle(){
		return (int)invoke(this, "getGradientStyleImpl", null, null);
	}
	
	public int getGradientStyleImpl() {
		writeLog("FillFormat::getGradientStyle");
		return transGradientStyleToMS(shape.getAttributes(0).getTopSpacing());
	}
	
	/**
	 * 获取渐变的方式
	 * @return
	 */
	public int getGradientVariant(){
		return (int)invoke(this, "getGradientVariantImpl", null, null);
	}
	
	public int getGradientVariantImpl() {
		writeLog("FillFormat::getGradientVariant");
		int spacingRule = ((FormatAttributes) shape.getAttributes(0)).spacingRule;
		// Reports 1 for any gradient fill and 0 for all other kinds; the stored variant in
		// bottomSpacing is not consulted.
		if (spacingRule == 0) {
			return 1;
		} else {
			return 0;
		}
	}
	/**
	 * 用单一颜色设置对象的填充
	 * @param style
	 * @param variant
	 * @param degree
	 */
	public void oneColorGradient(int style,int variant,double degree){
		invoke(this,"oneColorGradientImpl",new Class[]{int.class,int.class,double.class},new Object[]{style,variant,degree});	
	}
	
	/**
	 * Builds a gradient from the current foreground color and a second color that is darkened or
	 * lightened from it according to degree. The style is converted to its stored code and to an
	 * angle.
	 */
	public void oneColorGradientImpl(int style, int variant, double degree) {
		writeLog("FillFormat::oneColorGradient("+style+","+variant+","+degree+")");
		AttributeSink attr=shape.getAttributes(0);
		attr.setFillType(0);
		attr.setIndentLevel(1);
		 // Reads the foreground through getForeColor, so the first color depends on the fill kind
		 // in effect before setFillType(0) takes hold.
		 Color  color1=new Color(Utilities.translateToJavaColor(getForeColor().getRGB()));
		attr.setBackColor(color1.getRed(), color1.getGreen(), color1.getBlue());
		attr.setTabStop(-1);
		// The degree is folded into the range 0..255. For example, 0.25 gives 127, while 0.75
		// gives 382, which becomes 510-382=128.
		int right=(int)(degree*255*2);
		if(right>255)
			right=255*2-right;
		Color  color2 ;
		// Below 0.5, each channel is scaled toward black: with right=127, a red of 200 becomes
		// 127*200>>8 = 99.
		if(degree<0.5){
			color2=new Color(right*color1.getRed()>>8,right*color1.getGreen()>>8,right*color1.getBlue()>>8);
		}else if(degree >0.5){
			int base=(255-right)*255;
			color2=new Color((base+right*color1.getRed())>>8,(base+right*color1.getGreen())>>8,(base+right*color1.getBlue())>>8);	
		}else{
			// A degree of exactly 0.5 keeps the foreground color unchanged.
			color2=color1;
		}
		attr.setFillColor(color2.getRed(), color2.getGreen(), color2.getBlue());
		attr.setHangingIndent(-1);
		// Stores the folded value of 0..255, not the degree itself.
		attr.setGradientDegree(right);
		// The style is converted twice: once into the stored style code (for example 3 becomes 2)
		// and once into an angle (3 becomes 45).
		attr.setTopSpacing(transGradientStyleToEIO(style));
		attr.setGradientAngle(getAngleFromMsStyle(style));//设置角度
		attr.setBottomSpacing(0);
		apply(attr);
	}
	
	/**
	 * 返回该对象的父对象
	 * @return
	 */
	@Override
	public Object getParent(){
		// Overrides the inherited accessor and routes it through invoke like the other properties.
		return invoke(this, "getParentImpl", null, null);
	}
	
	public Object getParentImpl() {
		writeLog("FillFormat::getParent");
		return parent;
	}

	public int getPattern(){
		return (int)invoke(this, "getPatternImpl", null, null);
	}
	
	
	public int getPatternImpl() {
		writeLog("FillFormat::getPattern");
		FormatAttributes fa=(FormatAttributes)shape.getAttributes(0);
		int pat=fa.spaceAfter;
		// The stored pattern code is in spaceAfter and is translated to the macro-side code; any
		// unknown stored value becomes -2.
		return changeYzoTypeToMsType(pat);
	}
	
	/**
	 * 为对象设置图案化的填充的格式
	 * @param pattern
	 */
	public void patterned(int pattern){
		invoke(this,"patternedImpl",new Class[]{int.class},new Object[]{pattern});
	}
	
	public void patternedImpl(int pattern) {
		writeLog("FillFormat::patterned("+pattern+")");
		// Pattern codes below 1 are ignored, and the fill stays as it was.
		if(pattern <1)
			return;
		AttributeSink attr=shape.getAttributes(0);
		attr.setFillType(2);
		// The macro-side code is translated before storing. An unlisted code becomes 0, which
		// reads back as 1.
		attr.setPatternType(changeMSTypeToYzoType(pattern));
		apply(attr);
	}
	
	/**
	 * 返回图片图片效果的方法
	 * @return
	 */
	public PictureEffects getPictureEffects(){
		return (PictureEffects)invoke(this, "getPictureEffectsImpl", null, null);
	}
	
	public PictureEffects getPictureEffectsImpl() {
		writeLog("FillFormat::getPictureEffects");
		return new PictureEffects(getApplication(),this);
	}
	
	/**
	 * 将填充为指定预设渐变的方法
	 * @param style
	 * @param variant
	 * @param type
	 */
	public void presetGradient(int style,int variant,int type){
		invoke(this, "presetGradientImpl", new Class[]{int.class,int.class,int.class}, new Object[]{style,variant,type,});
	}
	
	public void presetGradientImpl(int style, int variant, int type) {
		writeLog("FillFormat::presetGradient("+style+","+variant+","+type+")");
		AttributeSink  attr=shape.getAttributes(0);
		attr.setFillType(0);//设置为渐变填充
		attr.setIndentLevel(2);//设置渐变填充类型
		attr.setTopSpacing(transGradientStyleToEIO(style)); //设置渐变样式
		// The preset type is stored offset by 99, so a type of 3 is stored as 102. The variant is
		// stored one lower in bottomSpacing.
		attr.setRightIndent(type -1 +100);//设置渐变类型
		attr.setBottomSpacing(variant-1);//设置渐变变体
		apply(attr);
	}
	
	/**
	 * 获取渐变填充的类型
	 * @return
	 */
	public int getPresetGradientType(){
		return (int)invoke(this, "getPresetGradientTypeImpl", null, null);
	}
	
	public int getPresetGradientTypeImpl() {
		writeLog("FillFormat::getPresetGradientType");
		int type=((FormatAttributes) shape.getAttributes(0)).rightIndent;
		// The stored value is returned as it is, except that an unset -1 is reported as -2.
		if(type==-1) type=-2;
		return type;
	}
	
	/**
	 * 获取纹理填充的预设类型
	 * @return
	 */
	public int getPresetTexture(){
		return (int)invoke(this, "getPresetTextureImpl", null, null);
	}
	
	public int getPresetTextureImpl() {
		writeLog("FillFormat::getPresetTexture");
		FormatAttributes fa=(FormatAttributes)shape.getAttributes(0);
		// The preset texture is stored in lineWidth; an unset -1 is reported as -2.
		int textureType=fa.lineWidth;
		if(textureType==-1) textureType=-2;
		return textureType;
	}
	
	/**
	 * 设置纹理填充的预设类型
	 * @param texture
	 */
	public void presetTextured(int texture){
		invoke(this, "presetTexturedImpl", new Class[]{int.class,}, new Object[]{texture,});
	}
	
	/**
	 * The texture number is stored unchanged, and there is no range check.
	 */
	public void presetTexturedImpl(int texture) {
		writeLog("FillFormat::presetTextured("+texture+")");
		AttributeSink attr=shape.getAttributes(0);
		attr.setFillType(1);//设置为纹理填充
		attr.setLineWidth(texture);//设置预设纹理
		apply(attr);
	}
	
	public int getTextureAlignment(){
		return (int)invoke(this, "getTextureAlignmentImpl", null, null);
	}
	
	public int getTextureAlignmentImpl() {
		writeLog("FillFormat::getTextureAlignment");
		return shape.getAttributes(0).getTextureAlignment();
	}
	
	/**
	 * 设置填充纹理对齐方式
	 * @param align
	 */
	public void setTextureAlignment(int align){
		invoke(this, "setTextureAlignmentImpl", new Class[]{int.class,}, new Object[]{align,});
	}
	
	public void setTextureAlignmentImpl(int align) {
		writeLog("FillFormat::setTextureAlignment("+align+")");
		AttributeSink attr=shape.getAttributes(0);
		attr.setTextureAlignment(align);
		apply(attr);
	}
	
	public double getTextureHorizontalScale(){
		return (double)invoke(this, "getTextureHorizontalScaleImpl", null, null);
	}
	
	public double getTextureHorizontalScaleImpl() {
		writeLog("FillFormat::getTextureHorizontalScale");
		// The stored scale is in percent, so 150 reads back as 1.5.
		return shape.getAttributes(0).getTextureHorizontalScale()/100.0f;
	}
	
	/**
	 * 设置水平缩放
	 * @param scale
	 */
	public void setTextureHorizontalScale(double scale){
		invoke(this, "setTextureHorizontalScaleImpl", new Class[]{double.class,}, new Object[]{scale,});
	}
	
	public void setTextureHorizontalScaleImpl(double scale) {
		writeLog("FillFormat::setTextureHorizontalScale("+ scale+")");
		AttributeSink attr=shape.getAttributes(0);
		// Converts the factor to percent, so 1.5 is stored as 150; this method does not call
		// apply.
		attr.setTextureHorizontalScale((float)scale*100);
	}
	
	public void solid(){
		invoke(this, "solidImpl", null, null);
	}
	
	/**
	 * Only logs; the fill attributes are not changed.
	 */
	public void solidImpl() {
		writeLog("FillFormat::solid");
	}
	
	public String getTextureName(){
		return (String)invoke(this, "getTextureNameImpl", null, null);
	}
	
	public String getTextureNameImpl() {
		writeLog("FillFormat::getTextureName");
		// The texture name is read from the fontFace field.
		return ((FormatAttributes)shape.getAttributes(0)).fontFace;
	}
	
	public double getTextureOffsetX(){
		return (double)invoke(this, "getTextureOffsetXImpl", null, null);
	}
	
	public double getTextureOffsetXImpl() {
		writeLog("FillFormat::getTextureOffsetX");
		// Converts the stored pixel offset to points, and the int cast drops the fraction, so 10.7
		// points are returned as 10.0.
		return (int)Utilities.pixelToPoint(((FormatAttributes)shape.getAttributes(0)).getTextureOffsetX());
	}
	
	/**
	 * 设置X方向上对纹理的偏移量
	 * @param move
	 */
	public void setTextureOffsetX(double move){	
		invoke(this, "setTextureOffsetXImpl", new Class[]{double.class}, new Object[]{move});
	}
	
	/**
	 * The point value is converted to pixels with pointToFloatPixel and set directly on the
	 * attribute object, without apply.
	 */
	public void setTextureOffsetXImpl(double move) {
		writeLog("FillFormat::setTextureOffsetX("+move+")");
		((FormatAttributes)shape.getAttributes(0)).setTextureOffsetX(Utilities.pointToFloatPixel((float)move));
	}
	
	public double getTextureOffsetY(){
		return (double)invoke(this, "getTextureOffsetYImpl", null, null);
	}
	
	public double getTextureOffsetYImpl() {
		writeLog("FillFormat::getTextureOffsetY");
		return (int)Utilities.pixelToPoint(((FormatAttributes)shape.getAttributes(0)).getTextureOffsetY());
	}
	
	public void setTextureOffsetY(double move){
		invoke(this, "setTextureOffsetYImpl", new Class[]{double.class}, new Object[]{move});
	}
	
	public void setTextureOffsetYImpl(double move) {
		writeLog("FillFormat::setTextureOffsetY("+move+")");
		((FormatAttributes)shape.getAttributes(0)).setTextureOffsetY(Utilities.pointToFloatPixel((float)move));
	}
	
	public int getTextureTile(){
		return (int)invoke(this, "getTextureTileImpl", null, null);
	}
	
	public int getTextureTileImpl() {
		writeLog("FillFormat::getTextureTile");
		// Tiling is kept in the landscape flag and reported with the macro boolean convention: -1
		// for true, 0 for false.
		return ((FormatAttributes)shape.getAttributes(0)).landscape ? -1:0;
	}
	
	/**
	 * 如果填充纹理，则返回或设置一个值，利用所导入的图片、图形、或纹理的多个副
		本平铺填充区域。
	 * @param tile
	 */
	public void setTextureTile(int tile){
		invoke(this, "setTextureTileImpl", new Class[]{int.class}, new Object[]{tile});
	}
	
	public void setTextureTileImpl(int tile) {
		writeLog("FillFormat::setTextureTile("+tile+")");
		AttributeSink attr=shape.getAttributes(0);
		// Only -1 turns tiling on; every other value, including 1, turns it off.
		attr.setTextureTile(tile==-1);
		apply(attr);
	}
	
	public int getTextureType(){
		return (int)invoke(this, "getTextureTypeImpl", null, null);
	}
	
	public int getTextureTypeImpl() {
		writeLog("FillFormat::getTextureType");
		// Derives the texture source from the preset number: above 31 gives 2, 0..31 gives 1, and
		// an unset value (-2) gives -2.
		int preset_type=getPresetTexture();
		int type;
		if(preset_type>31) return 2; //当预设类型大于31，说明则说明是用户自定义类型
		else if(preset_type >=0) return 1; //否则是从列表中选择的类型
		else
			type= -2;
		return type;
	}
	
	/**
	 * 如果为纹理填充，则返回或设置应用于填充区域的纹理或标记垂直缩放的百分比
	 * @return
	 */
	public double getTextureVerticalScale(){
		return (double)invoke(this, "getTextureVerticalScaleImpl", null, null);
	}
	
	/**
	 * The stored percent is divided by 100, so 80 reads back as 0.8.
	 */
	public double getTextureVerticalScaleImpl() {
		writeLog("FillFormat::getTextureVerticalScale");
		return shape.getAttributes(0).getTextureVerticalScale()/100.0f;
	}
	
	/**
	 * 如果为纹理填充，则设置应用于填充区域的纹理或标记垂直缩放的百分比
	 * @param scale
	 */
	public void setTextureVerticalScale(double scale){
		invoke(this, "setTextureVerticalScaleImpl", new Class[]{double.class}, new Object[]{scale});
	}
	
	public void setTextureVerticalScaleImpl(double scale) {
		writeLog("FillFormat::setTextureVerticalScale("+scale+")");
		shape.getAttributes(0).setTextureVerticalScale((float)scale*100f);
	}
	
	public double getTransparency(){
		return (double)invoke(this, "getTransparencyImpl", null, null);
	}
	
	/**
	 * 获取填充的透明度，如果不设置则默认为-1
	 * @return
	 */
	public double getTransparencyImpl() {
		writeLog("FillFormat::getTransparency");
		int trans= shape.getAttributes(0).getTransparency();
		// An unset -1 passes through unchanged; otherwise the stored percent becomes a fraction,
		// so 35 reads back as 0.35.
		return trans ==-1 ? trans : trans/100.0;
	}
	
	/**
	 * 设置填充的透明度
	 * @param trans
	 */
	public void setTransparency(double trans){
		invoke(this, "setTransparencyImpl", new Class[]{double.class}, new Object[]{trans});
	}
	
	public void setTransparencyImpl(double trans) {
		writeLog("FillFormat::setTransparency("+trans+")");
		// The value is clamped to 0..1 and then stored as a whole percent; 0.357 is stored as 35,
		// and 1.4 as 100.
		if(trans <0) trans=0;
		if(trans >1) trans =1;
		AttributeSink attr=shape.getAttributes(0);
		attr.setTransparency((int)(trans *100));
		apply(attr);
	}
	
	/*
	 * 用双色填充渐变设置对象的填充
	 */
	public void twoColorGradient(int style,int variant){
		invoke(this, "twoColorGradientImpl", new Class[]{int.class,int.class},new Object[]{style,variant});
	}
	
	/**
	 * Builds a gradient from the current foreground as the first color and white as the second
	 * color, and takes the style code and angle from style. The variant is logged but not stored.
	 */
	public void twoColorGradientImpl(int style, int variant) {
		writeLog("FillFormat::twoColorGradient("+style+","+variant+")");
		AttributeSink attr=shape.getAttributes(0);
		attr.setFillType(0);//设置为渐变填充
		attr.setIndentLevel(1);//设置为渐变类型
		 Color  fcolor=new Color(Utilities.translateToJavaColor(getForeColor().getRGB())); //获取前景色
		 if(fcolor ==null)
			 fcolor=new Color(0x9A,0xB5,0xE4);//前景色为默认颜色
		attr.setBackColor(fcolor.getRed(), fcolor.getGreen(), fcolor.getBlue());
		attr.setTabStop(-1);
		// The second color is always white here, whatever the previous background was.
		Color color1=Color.white;//第二种颜色设置为白色
		attr.setFillColor(color1.getRed(),color1.getGreen(),color1.getBlue());
		attr.setHangingIndent(-1);
		attr.setTopSpacing(transGradientStyleToEIO(style));
		attr.setGradientAngle(getAngleFromMsStyle(style));//设置角度
		attr.setBottomSpacing(0);
		apply(attr);		
	}
	
	/**
	 * 返回对象的填充的变形
	 * @return
	 */
	public int getType(){
		return getTypeImpl();
	}
	
	public int getTypeImpl() {
		writeLog("FillFormat::getType");
		int type=0;
		FormatAttributes fa=(FormatAttributes)shape.getAttributes(0);
		// Converts the stored fill kind to the macro-side type: solid 1, pattern 2, gradient 3,
		// texture 4 and picture 6.
		switch(fa.spacingRule){ //返回的填充的类型
			case -1: //实色填充
				type=1;break;
			case 0: //渐变填充
				type =3;break;
			case 2:
				type=2;break;//图案填充
			case 1: //纹理填充
				type=4;break;
			case 3: //图片填充
				type=6;break;
			default:
				// Any other stored kind is reported as -2.
				type=-2;
		}
		return type;
	}
	
	/**
	 * 传入填充图片的路径
	 * @param path
	 */
	public void userPicture(String path){
		invoke(this, "userPictureImpl", new Class[]{String.class,}, new Object[]{path,});
	}
	
	public void userPictureImpl(String path) {
		writeLog("FillFormat::userPicture("+path+")");
		// A null or blank path leaves the fill unchanged.
		if(path == null || path.trim().length() == 0){
			return;
		}
		// The path goes through Utilities.download, and the returned string is what gets stored as
		// the picture source in the language field.
		path=Utilities.download(path); 
		AttributeSink attr=shape.getAttributes(0);
		attr.setFillType(3);
		attr.setLanguage(path);
		apply(attr);
	}
	
	/**
	 * 传入填充的纹理的路径
	 * @param path
	 */
	public void userTextured(String path){
		invoke(this, "userTexturedImpl", new Class[]{String.class}, new Object[]{path});
	}
	
	public void userTexturedImpl(String path) {
		writeLog("FillFormat::userTextured("+path+")");
		if(path == null || path.trim().length() == 0){
			return ;
		}
		AttributeSink attr=shape.getAttributes(0);
		attr.setFillType(3);
		attr.setLanguage(path);
		// Uses the same fill kind (3) and source field as userPictureImpl, but keeps the path as
		// given and turns tiling on.
		attr.setTextureTile(true);
		apply(attr);
	}

	/**
	 * 返回或设置一个逻辑值
	 * @return
	 */
	public int getVisible(){
		return (int)invoke(this, "getVisibleImpl", null, null);
	}
	
	public int getVisibleImpl() {
		writeLog("FillFormat::getVisible");
		// Visibility uses the macro boolean convention: -1 when visible, 0 when hidden.
		return shape.getAttributes(0).isVisible() ? -1 : 0;
	}
	
	public void setVisible(int vis){
		invoke(this, "setVisibleImpl", new Class[]{int.class}, new Object[]{vis});
	}
	
	public void setVisibleImpl(int vis) {
		writeLog("FillFormat::setVisible("+vis+")");
		AttributeSink attr=shape.getAttributes(0);
		// Only -1 makes the fill visible; any other value hides it.
		attr.setVisible(vis==-1);
		apply(attr);
	}
	
	public int getRotateWithObject(){
		return (int)invoke(this, "getRotateWithObjectImpl", null, null);
	}
	
	public int getRotateWithObjectImpl() {
		writeLog("FillFormat::getRotateWithObject");
		// The rotate-with-object flag is kept in the underline attribute, with the same -1/0
		// convention.
		return shape.getAttributes(0).isUnderline() ? -1 :0;
	}
	
	public void setRotateWithObject(int vis){
		invoke(this, "setRotateWithObjectImpl", new Class[]{int.class}, new Object[]{vis});
	}
	
	public void setRotateWithObjectImpl(int vis) {
		writeLog("FillFormat::setRotateWithObject("+vis+")");
		AttributeSink attr=shape.getAttributes(0);
		attr.setUnderline(vis==-1);
		apply(attr);
	}
	
	/**
	 * 将属性应用于对象
	 * @param s
	 */
	private void apply(AttributeSink  s){
		// Writes the edited attribute object back to slot 0 of the shape; the Impl setters end by
		// calling this.
		shape.setAttributes(s,0);
	}
	/**
	 * Translates a macro-side pattern code into the stored pattern code through a fixed table. For
	 * example, 15 becomes 18, and changeYzoTypeToMsType turns 18 back into 15.
	 */
	public static int changeMSTypeToYzoType(int pat){
		int yzopat=0;
		switch(pat){
		case 1:
			yzopat=0;
			break;
		case 7:
			yzopat=1;
			break;
		case 15:
			yzopat=18;
			break;
		case 9:
			yzopat=17;
			break;
		case 19:
			yzopat=11;
			break;
		case 17:
			yzopat=23;
			break;
		case 29:
			yzopat=19;
			break;
		case 27:
			yzopat=12;
			break;
		case 39:
			yzopat=47;
			break;
		case 34:
			yzopat=15;
			break;
		case 44:
			yzopat=37;
			break;
		case 24:
			yzopat=22;
			break;
		case 11:
			yzopat=33;
			break;
		case 4:
			yzopat=24;
			break;
		case 38:
			yzopat=5;
			break;
		case 20:
			yzopat=3;
			break;
		case 46:
			yzopat=6;
			break;
		case 2:
			yzopat=8;
			break;
		case 36:
			yzopat=31;
			break;
		case 28:
			yzopat=4;
			break;
		case 18:
			yzopat=38;
			break;
		case 8:
			yzopat=9;
			break;
		case 3:
			yzopat=16;
			break;
		case 10:
			yzopat=25;
			break;
		case 45:
			yzopat=14;
			break;
		case 35:
			yzopat=29;
			break;
		case 25:
			yzopat=34;
			break;
		case 47:
			yzopat=30;
			break;
		case 30:
			yzopat=27;
			break;
		case 22:
			yzopat=10;
			break;
		case 12:
			yzopat=41;
			break;
		case 6:
			yzopat=40;
			break;
		case 48:
			yzopat=13;
			break;
		case 21:
			yzopat=2;
			break;
		case 37:
			yzopat=36;
			break;
		case 33:
			yzopat=44;
			break;
		case 43:
			yzopat=46;
			break;
		case 13:
			yzopat=43;
			break;
		case 23:
			yzopat=7;
			break;
		case 41:
			yzopat=39;
			break;
		case 31:
			yzopat=28;
			break;
		case 5:
			yzopat=32;
			break;
		case 32:
			yzopat=20;
			break;
		case 26:
			yzopat=42;
			break;
		case 42:
			yzopat=45;
			break;
		case 14:
			yzopat=35;
			break;
		case 16:
			yzopat=26;
			break;
		case 40:
			yzopat=21;
			break;
		// Unlisted codes leave the result at 0.
		default:}
		return yzopat;
	}
	
	/**
	 * 将应用程序的定义的类型转换为Microsoft定义的类型
	 * @param pat
	 * @return
	 */
	public static int changeYzoTypeToMsType(int pat){
		// The reverse table, used by getPatternImpl to report the stored pattern.
		switch(pat){
		case 0:
			return 1;
		case 1:
			return 7;
		case 2:
			return 21;
		case 3:
			return 20;
		case 4:
			return 28;
		case 5:
			return 38;
		case 6:
			return 46;
		case 7:
			return 23;
		case 8:
			return 2;
		case 9:
			return 8;
		case 10:
			return 22;
		case 11:
			return 19;
		case 12:
			return 27;
		case 13:
			return 48;
		case 14: 
			return 45;
		case 15: 
			return 34;
		case 16:
			return 3;
		case 17: 
			return 9;
		case 18:
			return 15;
		case 19:
			return 29;
		case  20:
			return 32;
		case 21:
			return 40;
		case 22:
			return 24;
		case 23:
			return 17;
		case 24:
			return 4;
		case 25:
			return 10;
		case 26: 
			return 16;
		case 27:
			return 30;
		case 28:
			return 31;
		case 29 :
			return 35;
		case 30:
			return 47;
		case 31:
			return 36;
		case 32:
			return 5;
		case 33:
			return 11;
		case 34:
			return 25;
		case 35:
			return 14;
		case 36: 
			return 37;
		case 37: 
			return 44;
		case  38: 
			return 18;
		case 39: 
			return 41;
		case 40: 
			return 6;
		case 41: 
			return 12;
		case 42: 
			return 26;
		case 43: 
			return 13;
		case 44:
			return 33;
		case 45: 
			return 42;
		case 46: 
			return 43;
		case 47: 
			return 39;
		// Stored values outside 0..47 are reported as -2.
		default:
			return -2;
	}
}
	/**
	 * Only styles 1, 3 and 4 give a nonzero angle (90, 45 and 135); every other style, including
	 * -2, gives 0.
	 */
	private  int getAngleFromMsStyle(int style){
		switch(style){
		case -2:
			return 0;
		case 1:
			return 90;
		case 2:
			return 0;
		case 3:
			return 45;
		case 4:
			return 135;
		case 5:
			return 0;
		case 7:
			return 0;
		default:
			return 0;
		}
	}
	public void transTwoColorGradient(AttributeSink attr,int style,int variant){
		invoke(this, "transTwoColorGradientImpl", new Class[]{AttributeSink.class,int.class,int.class}, new Object[]{attr,style,variant});
	}
	/**
	 * Rebuilds a two-color gradient on the given sink from its own backColor and fillColor, and
	 * then writes it back. setBackColorImpl and setForeColorImpl call it after storing a new
	 * gradient color.
	 */
	public void transTwoColorGradientImpl(AttributeSink dest, int style, int variant) {
		writeLog("FillFormat::transTwoColorGradient("+dest+","+ style+","+variant+")");
		AttributeSink  attr=dest;
		attr.setFillType(0);//设置为渐变填充
		attr.setIndentLevel(1);//设置为渐变类型
		 // A missing color falls back to the same default blue that twoColorGradientImpl uses.
		 Color  fcolor= ((FormatAttributes)attr).backColor; //获取前景色
		 if(fcolor ==null)
			 fcolor=new Color(0x9A,0xB5,0xE4);//前景色为默认颜色
		attr.setBackColor(fcolor.getRed(), fcolor.getGreen(), fcolor.getBlue());
		attr.setTabStop(-1);
		Color color1= ((FormatAttributes)attr).fillColor;//获取背景色
		if(color1 ==null)
			color1=new Color(0x9A,0xB5,0xE4);//默认颜色
		attr.setFillColor(color1.getRed(),color1.getGreen(),color1.getBlue());
		attr.setHangingIndent(-1);
		int s=0;
		// Matches transGradientStyleToEIO for styles 1–5 and 7, but an unknown style maps to 0
		// here instead of -1.
		switch(style){
		case 1:
			s=0;break;
		case 2:
			s=1;break;
		case 3:
			s=2;break;
		case 4:
			s=3;break;
		case 5:
			s=4;break;
		case 7:
			s=5;break;
		default:
			s=0;
		}
		attr.setTopSpacing(s);
		attr.setGradientAngle(getAngleFromMsStyle(style));
		attr.setBottomSpacing(0);
		apply(attr);	
	}
	
	/**
	 * Converts a macro-side gradient style into the stored style code: 1→0, 2→1, 3→2, 4→3, 5→4 and
	 * 7→5. Both -2 and any unlisted value give -1.
	 */
	private int transGradientStyleToEIO(int gsConstant){
		int ret ;
		switch(gsConstant){ //根据渐变定义的常量，设置渐变样式
		case 7:
			ret = 5;
			break;
		case 4:
			ret= 3;
			break;
		case 3:
			ret =2;
			break;
		case 5:
			ret=4;
			break;
		case 1:
			ret=0;
			break;
		case 2:
			ret=1;
			break;
		case -2:
			ret =-1;
			break;
		default:ret=-1;
	  }
		return ret;
	}
	
	/**
	 * The inverse of transGradientStyleToEIO, used by getGradientStyleImpl, so style 4 stored as 3
	 * reads back as 4, and the stored -1 reads back as -2.
	 */
	private int transGradientStyleToMS(int eio){ //根据渐变样式，进行渐变定义常量设置
		int ret;
		switch(eio){
		case -1:
			ret = -2;
			break;
		case 0:
			ret = 1;
			break;
		case 1:
			ret = 2;
			break;
		case 2:
			ret = 3;
			break;
		case 3: 
			ret = 4;
			break;
		case 4:
			ret = 5;
			break;
		case 5: 
			ret = 7;
			break;
		// Stored codes outside -1..5 are reported as -1, not as -2.
		default:ret=-1;
		}
		return ret;
	}
}
