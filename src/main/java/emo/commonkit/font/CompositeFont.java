/*
 * Bundles several FamilyFont objects under one java.awt.Font: a normal, an Asian, an Arabic, a
 * reserved-character and a fallback font, plus linked Font objects for normal and Asian text. The
 * superclass is built from the normal font's family, style and size, so plain Font callers see the
 * normal font. Constructors fill the members and set bits in styleFlags from FontUtils and
 * FontFileParseKit checks. The deriveFont overloads and deriveForFamily derive or replace member
 * fonts and return a new composite built from the results.
 */
package emo.commonkit.font;

import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.util.Map;

/**
 * 组合字体
 * <p>需要指定多个字体时使用,例如汉字使用黑体,英文使用Arial时候</p>
 */
public class CompositeFont extends Font {
	// 普通字体
	public FamilyFont normalFont;
	// 亚洲字体
	public FamilyFont asianFont;
	// 阿拉伯字体
	public FamilyFont arabFont;
	// 保留字符字体
	public FamilyFont reservedFont;

	// 普通链接字体
	public Font normalLinkFont;

	// 亚洲链接字体
	public Font asianLinkFont;

	// 缺省字体
	public FamilyFont fallbackFont;

	/**
	 * Bit set filled by the constructors: 4 for a symbol normal family, 8 for a linked normal
	 * font, 2 for a symbol normal link family, 16 for a symbol reserved family, 32 (0x20) for a
	 * linked Asian font, 2097152 again for a symbol normal family, plus the bits from
	 * getNeedAntiAliasingFontType. equals compares it exactly.
	 */
	public int styleFlags;

	/**
	 * getFamily returns this in preference to the superclass family; deriveForFamily overwrites it
	 * with the new family name.
	 */
	String familyName;	// 这个复合字体需要使用哪个普通字体进行缺省的布局
	
	/**
	 * Every argument except arabFont is dereferenced here, so those must not be null; the fallback
	 * is the normal font itself.
	 */
	public CompositeFont(FamilyFont normalFont, FamilyFont asianFont, FamilyFont arabFont, 
			FamilyFont reservedFamily, Font normalLinkFont, Font asianLinkFont) {
		super(normalFont.getFamily(), normalFont.getStyle(), normalFont.getSize());
		this.familyName = normalFont.familyName;
		this.normalFont = normalFont;
		this.asianFont = asianFont;
		this.arabFont = arabFont;
		this.reservedFont = reservedFamily;
		this.normalLinkFont = normalLinkFont;
		this.asianLinkFont = asianLinkFont;
		this.fallbackFont = normalFont;

		/* 要先检查FamilyFont对象的集合属性 */
		this.styleFlags |= FontUtils.isSymbolFont(familyName) ? 4 : 0;
		// Bit 2 is only considered for a linked normal font, and it is taken from the link font's
		// own family rather than familyName.
		if (FontFileParseKit.isLinkFont(normalLinkFont.getFamily())) {
			this.styleFlags |= 8;
			this.styleFlags |= FontUtils.isSymbolFont(normalLinkFont.getFamily()) ? 2 : 0;
		}
		this.styleFlags |= FontUtils.isSymbolFont(reservedFamily.familyName) ? 16 : 0;
		this.styleFlags |= FontFileParseKit.isLinkFont(asianLinkFont.getFamily()) ? 32 : 0;
		// Anti-aliasing type bits are OR'ed in for both the Asian and the normal family, so a bit
		// from either one ends up in the flags.
		this.styleFlags |= FontFileParseKit.getNeedAntiAliasingFontType(asianFont.familyName);
		this.styleFlags |= FontFileParseKit.getNeedAntiAliasingFontType(familyName);
		this.styleFlags |= FontUtils.isSymbolFont(familyName) ? 2097152 : 0;
	}

	/**
	 * Same as above but with an explicit fallback font; most deriveFont overloads use this form so
	 * the derived fallback is carried over.
	 */
	public CompositeFont(FamilyFont normalFont, FamilyFont asianFont, FamilyFont arabFont, 
			FamilyFont reservedFamily, Font normalLinkFont, Font asianLinkFont, FamilyFont fallbackFont) {
		super(normalFont.getFamily(), normalFont.getStyle(), normalFont.getSize());
		this.familyName = normalFont.familyName;
		this.normalFont = normalFont;
		this.asianFont = asianFont;
		this.arabFont = arabFont;
		this.reservedFont = reservedFamily;
		this.normalLinkFont = normalLinkFont;
		this.asianLinkFont = asianLinkFont;
		this.fallbackFont = fallbackFont;

		/* 要先检查FamilyFont对象的集合属性 */
		this.styleFlags |= FontUtils.isSymbolFont(familyName) ? 4 : 0;
		if (FontFileParseKit.isLinkFont(normalLinkFont.getFamily())) {
			this.styleFlags |= 8;
			this.styleFlags |= FontUtils.isSymbolFont(normalLinkFont.getFamily()) ? 2 : 0;
		}
		this.styleFlags |= FontUtils.isSymbolFont(reservedFamily.familyName) ? 16 : 0;
		this.styleFlags |= FontFileParseKit.isLinkFont(asianLinkFont.getFamily()) ? 32 : 0;
		this.styleFlags |= FontFileParseKit.getNeedAntiAliasingFontType(asianFont.familyName);
		this.styleFlags |= FontFileParseKit.getNeedAntiAliasingFontType(familyName);
		this.styleFlags |= FontUtils.isSymbolFont(familyName) ? 2097152 : 0;
	}

	/**
	 * 只需要指定四种不同的字体,非链接字体时链接字体就是普通字体
	 */
	public CompositeFont(String normalName, String asianName, String arabName, String reservedName, int style, float size) {
		// Only the superclass gets the truncated size, e.g. 10.5 becomes 10, while each FamilyFont
		// member keeps the full float; fallbackFont is left null by this constructor, which
		// hashCode allows for.
		super(normalName, style, (int)size);	// 这里我们肯定使用的是整数字号
		this.familyName = normalName;
		this.normalFont = new FamilyFont(normalName, style, size);
		
		if(asianName == null) {	// 如果为空则亚洲字体使用普通字体
			this.asianFont = normalFont;
		}
		else
			this.asianFont = new FamilyFont(asianName, style, size);
		this.arabFont = new FamilyFont(arabName, style, size);
		this.reservedFont = new FamilyFont(reservedName, style, size);
		this.styleFlags |= FontUtils.isSymbolFont(familyName) ? 4 : 0;
		// A linked normal family takes its linked Font from FontCache and sets bit 8; otherwise
		// the normal FamilyFont serves as its own link font. Bit 2 is not set by the string
		// constructors.
		if (FontFileParseKit.isLinkFont(normalName)) {
			this.normalLinkFont = FontCache.getLinkedFont(familyName, style, size);
			this.styleFlags |= 8;
		} else
			this.normalLinkFont = normalFont;
		
		// The same rule for the Asian name sets bit 0x20; when asianName is null the Asian member
		// is the normal FamilyFont.
		if (FontFileParseKit.isLinkFont(asianName)) {
			this.asianLinkFont = FontCache.getLinkedFont(asianName, style, size);
			this.styleFlags |= 0x20;
		} else
			this.asianLinkFont = asianFont;
		
		this.styleFlags |= FontUtils.isSymbolFont(reservedName) ? 16 : 0;
	}

	/**
	 * Same as the previous constructor, plus a fallback FamilyFont built from fallbackName with
	 * the same style and size.
	 */
	public CompositeFont(String normalName, String asianName, String arabName, String reservedName, 
			String fallbackName, int style, float size) {
		super(normalName, style, (int)size);	// 这里我们肯定使用的是整数字号
		this.familyName = normalName;
		this.normalFont = new FamilyFont(normalName, style, size);
		
		if(asianName == null) {	// 如果为空则亚洲字体使用普通字体
			this.asianFont = normalFont;
		}
		else
			this.asianFont = new FamilyFont(asianName, style, size);
		this.arabFont = new FamilyFont(arabName, style, size);
		this.reservedFont = new FamilyFont(reservedName, style, size);
		this.fallbackFont = new FamilyFont(fallbackName, style, size);
		this.styleFlags |= FontUtils.isSymbolFont(familyName) ? 4 : 0;
		if (FontFileParseKit.isLinkFont(normalName)) {
			this.normalLinkFont = FontCache.getLinkedFont(familyName, style, size);
			this.styleFlags |= 8;
		} else
			this.normalLinkFont = normalFont;
		
		if (FontFileParseKit.isLinkFont(asianName)) {
			this.asianLinkFont = FontCache.getLinkedFont(asianName, style, size);
			this.styleFlags |= 0x20;
		} else
			this.asianLinkFont = asianFont;
		
		this.styleFlags |= FontUtils.isSymbolFont(reservedName) ? 16 : 0;
	}

	/**
	 * 复制
	 */
	public CompositeFont copy() {
		// Each FamilyFont is copied through its copy constructor and the link fonts are rebuilt
		// from family, style and size only. The six-argument constructor then recomputes
		// styleFlags and makes the copy's fallback its new normal font.
		FamilyFont normalFontcopy = new FamilyFont(this.normalFont);
		FamilyFont asianFontcopy = new FamilyFont(this.asianFont);
		FamilyFont arabFontcopy = new FamilyFont(this.arabFont);
		FamilyFont reservedFontcopy = new FamilyFont(this.reservedFont);
		Font normalLinkFont=new Font(this.normalLinkFont.getFamily(),this.normalLinkFont.getStyle(),this.normalLinkFont.getSize());
		Font asianLinkFont=new Font(this.asianLinkFont.getFamily(),this.asianLinkFont.getStyle(),this.asianLinkFont.getSize());
		return new CompositeFont(normalFontcopy, asianFontcopy, arabFontcopy, reservedFontcopy, 
				normalLinkFont, asianLinkFont);
	}

	/**
	 * Combines the normal, Asian, Arabic and reserved hashes in that order as result = 37 * result
	 * + h, starting from 17; the fallback hash is mixed in only when fallbackFont is set.
	 */
	public int hashCode() {
		// 先取素数
		int result = 17;
		result = 37 * result + normalFont.hashCode();
		result = 37 * result + asianFont.hashCode();
		result = 37 * result + arabFont.hashCode();
		result = 37 * result + reservedFont.hashCode();
		if (fallbackFont != null)
			result = 37 * result + fallbackFont.hashCode();
		return result;
	}

	/**
	 * A match needs equal normal, Asian, Arabic and reserved fonts and identical styleFlags; link
	 * fonts and the fallback are not compared.
	 */
	public boolean equals(Object otherObj) {
		if(otherObj == this) {
			return true;
		}
		if (otherObj instanceof CompositeFont) {
			CompositeFont composite = (CompositeFont) otherObj;
			if (!composite.normalFont.equals(this.normalFont))
				return false;
			if (!composite.asianFont.equals(this.asianFont))
				return false;
			if (!composite.arabFont.equals(this.arabFont))
				return false;
			if (!composite.reservedFont.equals(this.reservedFont))
				return false;
			if (composite.styleFlags != this.styleFlags)
				return false;
			return true;
		}
		return false;
	}

	public String toString() {
		StringBuffer buff = new StringBuffer(10);
		buff.append("normalFaimly: ");
		buff.append(normalFont.toString());
		buff.append("      asianFamily: ");
		buff.append(asianFont.toString());
		
		buff.append("      arabFamily: ");
		buff.append(arabFont.toString());
		
		buff.append("      reservedFamily: ");
		buff.append(reservedFont.toString());
		return buff.toString();
	}
	
	/**
	 * The casts require each FamilyFont's deriveFont to return a FamilyFont. This overload uses
	 * the six-argument constructor, so the new fallback is the derived normal font.
	 */
	public Font deriveFont(int style,float size){
		FamilyFont newNormalFont = (FamilyFont)normalFont.deriveFont(style,size);
		FamilyFont newAsianFont = (FamilyFont)asianFont.deriveFont(style,size);
		FamilyFont newArabFont = (FamilyFont)arabFont.deriveFont(style,size);
		FamilyFont newReservedFont = (FamilyFont)reservedFont.deriveFont(style,size);
		
		Font newNormalLinkFont=normalLinkFont.deriveFont(style,size);
		Font newAsianLinkFont=asianLinkFont.deriveFont(style,size);
		
		return new CompositeFont(newNormalFont, newAsianFont, newArabFont, newReservedFont, 
				newNormalLinkFont, newAsianLinkFont);
	}
	
	/**
	 * This and the later overloads also derive the fallback and pass it to the seven-argument
	 * constructor.
	 */
	public Font deriveFont(int style,AffineTransform affineTrans){
		FamilyFont newNormalFont = (FamilyFont)normalFont.deriveFont(style,affineTrans);
		FamilyFont newAsianFont = (FamilyFont)asianFont.deriveFont(style,affineTrans);
		FamilyFont newArabFont = (FamilyFont)arabFont.deriveFont(style,affineTrans);
		FamilyFont newReservedFont = (FamilyFont)reservedFont.deriveFont(style,affineTrans);
		
		Font newNormalLinkFont=normalLinkFont.deriveFont(style,affineTrans);
		Font newAsianLinkFont=asianLinkFont.deriveFont(style,affineTrans);
		
		Font newFallbackFont = fallbackFont.deriveFont(style,affineTrans);
		
		return new CompositeFont(newNormalFont, newAsianFont, newArabFont, newReservedFont, 
				newNormalLinkFont, newAsianLinkFont, (FamilyFont) newFallbackFont);
	}
	
	public Font deriveFont(float size){
		FamilyFont newNormalFont = (FamilyFont)normalFont.deriveFont(size);
		FamilyFont newAsianFont = (FamilyFont)asianFont.deriveFont(size);
		FamilyFont newArabFont = (FamilyFont)arabFont.deriveFont(size);
		FamilyFont newReservedFont = (FamilyFont)reservedFont.deriveFont(size);
		
		Font newNormalLinkFont=normalLinkFont.deriveFont(size);
		Font newAsianLinkFont=asianLinkFont.deriveFont(size);
		
		Font newFallbackFont = fallbackFont.deriveFont(size);
		
		return new CompositeFont(newNormalFont, newAsianFont, newArabFont, newReservedFont, 
				newNormalLinkFont, newAsianLinkFont, (FamilyFont) newFallbackFont);
	}
	
	public Font deriveFont(int style){
		FamilyFont newNormalFont = (FamilyFont)normalFont.deriveFont(style);
		FamilyFont newAsianFont = (FamilyFont)asianFont.deriveFont(style);
		FamilyFont newArabFont = (FamilyFont)arabFont.deriveFont(style);
		FamilyFont newReservedFont = (FamilyFont)reservedFont.deriveFont(style);
		
		Font newNormalLinkFont=normalLinkFont.deriveFont(style);
		Font newAsianLinkFont=asianLinkFont.deriveFont(style);
		
		Font newFallbackFont = fallbackFont.deriveFont(style);
		
		return new CompositeFont(newNormalFont, newAsianFont, newArabFont, newReservedFont, 
				newNormalLinkFont, newAsianLinkFont, (FamilyFont) newFallbackFont);
	}
	
	/**
	 * Picks which members to replace by the kind of the given family. A CJK family replaces the
	 * normal, Asian and fallback fonts, a complex-text family replaces the Arabic, normal and
	 * fallback fonts, and any other family replaces the normal and fallback fonts. The reserved
	 * font is always kept. This object's own familyName, and possibly its styleFlags, change as
	 * well.
	 */
	public Font deriveForFamily(String familyName){
		FamilyFont newNormalFont;
		FamilyFont newAsianFont; 
		FamilyFont newArabFont; 
		FamilyFont newReservedFont;
		
		Font newNormalLinkFont;
		Font newAsianLinkFont;
		
		FamilyFont newFallbackFont;
		
		boolean isChinese=FontFileParseKit.isCJKFont(familyName);
		this.familyName = familyName;
		if(isChinese) {
			// Each new font takes the matching member's pointSize and this Font's style field, so
			// differing member sizes carry over.
			newNormalFont = new FamilyFont(familyName,style,this.normalFont.pointSize);
			newAsianFont = new FamilyFont(familyName,style,this.asianFont.pointSize);
			newFallbackFont=new FamilyFont(familyName,style,this.fallbackFont.pointSize);
			
			// For a linked CJK family the linked Font comes from FontCache at this Font's size,
			// and bit 0x20 is set on this object.
			if(FontFileParseKit.isLinkFont(familyName)){
                newAsianLinkFont = FontCache.getLinkedFont(familyName, style, this.size);
                this.styleFlags |= 0x20;
			}else{
				newAsianLinkFont = this.asianFont;
			}
			newNormalLinkFont = this.normalFont;
			newArabFont = this.arabFont;
			
		}else if(FontFileParseKit.isComplexTextFont(familyName)){
			newArabFont = new FamilyFont(familyName,style,this.arabFont.pointSize);
			newAsianFont=this.asianFont;
			if(isChinese){
				newNormalFont = this.normalFont;
				newFallbackFont = this.fallbackFont;
			}else{
				// Here the new fonts take this Font's size rather than a member's pointSize.
				newNormalFont = new FamilyFont(familyName,style,this.size);
				newFallbackFont =new FamilyFont(familyName,style,this.size);
			}
			newNormalLinkFont=this.normalFont;
			newAsianLinkFont=this.asianFont;
		}else{
			newNormalFont = new FamilyFont(familyName,style,this.size);
			newFallbackFont = new FamilyFont(familyName,style,this.size);
			
			newAsianFont=this.asianFont;
			// this.familyName already holds the new name at this point, so the link check and the
			// FontCache lookup both use it.
			if (FontFileParseKit.isLinkFont(this.familyName)) {
				newNormalLinkFont = FontCache.getLinkedFont(this.familyName, style, this.size);
				this.styleFlags |= 8;
			} else
				newNormalLinkFont = this.normalFont;
			newAsianLinkFont = this.asianFont;
			newArabFont = this.arabFont;
		}
		
		newReservedFont = this.reservedFont;
		// The returned Font comes from FontCache.getFullCompositeFont, not from a constructor
		// call.
		Font compositeFont = FontCache.getFullCompositeFont(newNormalFont,
				newAsianFont, newArabFont, newReservedFont, newNormalLinkFont, newAsianLinkFont,newFallbackFont);
		return compositeFont; 
		
	}
	
	public Font deriveFont(Map attributes){
		FamilyFont newNormalFont = (FamilyFont)normalFont.deriveFont(attributes);
		FamilyFont newAsianFont = (FamilyFont)asianFont.deriveFont(attributes);
		FamilyFont newArabFont = (FamilyFont)arabFont.deriveFont(attributes);
		FamilyFont newReservedFont = (FamilyFont)reservedFont.deriveFont(attributes);
		
		Font newNormalLinkFont=normalLinkFont.deriveFont(attributes);
		Font newAsianLinkFont=asianLinkFont.deriveFont(attributes);
		
		Font newFallbackFont = fallbackFont.deriveFont(attributes);
		
		return new CompositeFont(newNormalFont, newAsianFont, newArabFont, newReservedFont, 
				newNormalLinkFont, newAsianLinkFont, (FamilyFont) newFallbackFont);
	}
	
	public Font deriveFont(AffineTransform affineTrans){
		FamilyFont newNormalFont = (FamilyFont)normalFont.deriveFont(affineTrans);
		FamilyFont newAsianFont = (FamilyFont)asianFont.deriveFont(affineTrans);
		FamilyFont newArabFont = (FamilyFont)arabFont.deriveFont(affineTrans);
		FamilyFont newReservedFont = (FamilyFont)reservedFont.deriveFont(affineTrans);
		
		Font newNormalLinkFont=normalLinkFont.deriveFont(affineTrans);
		Font newAsianLinkFont=asianLinkFont.deriveFont(affineTrans);
		
		Font newFallbackFont = fallbackFont.deriveFont(affineTrans);
		
		return new CompositeFont(newNormalFont, newAsianFont, newArabFont, newReservedFont, 
				newNormalLinkFont, newAsianLinkFont, (FamilyFont) newFallbackFont);
	}
	
	public Font getNormalFont() {
		return normalFont;
	}
	public Font getAsianFont() {
		return asianFont;
	}
	public Font getArabFont() {
		return arabFont;
	}
	public Font getReservedFont() {
		return reservedFont;
	}
	/**
	 * 普通链接字体
	 */
	public Font getNormalLinkFont() {
		return normalLinkFont;
	}
	/**
	 * 亚洲链接字体
	 */
	public Font getAsianLinkFont() {
		return asianLinkFont;
	}
	/**
	 * 获取缺省字体
	 */
	public Font getFallbackFont() {
		return fallbackFont;
	}
	
	/**
	 * Falls back to the superclass family when familyName is null, for example after release, and
	 * keeps that value.
	 */
	public String getFamily(){
		if(familyName == null)
			familyName = super.getFamily();
		return familyName;
	}
	
	/**
	 * Clears every FamilyFont's family and drops all references. Afterwards, methods that
	 * dereference members, such as hashCode, equals or deriveFont, would throw
	 * NullPointerException.
	 */
	public void release(){
        this.normalFont.clearFamily();
        this.normalFont=null;
        this.asianFont.clearFamily();
        this.asianFont=null;
        this.arabFont.clearFamily();
        this.arabFont=null;
        this.reservedFont.clearFamily();
        this.reservedFont=null;
        this.fallbackFont.clearFamily();
        this.fallbackFont=null;
        this.normalLinkFont=null;
        this.asianLinkFont=null;
        this.familyName=null;
        this.styleFlags=0;
	}
}
