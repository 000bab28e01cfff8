/*
 * Wraps a StyleModel taken from a StyleDefinition collection so it can be used as a Word-style
 * Style object. Getters read the name, description, font, paragraph and shading data from the
 * model, and many other properties just log and return fixed values. The setters that change data
 * (base style, font, paragraph format) update the model and then call modify, which writes the
 * model back into the collection under its name. Several public members do not do the work
 * themselves: they pass an Impl method name, parameter types and arguments to the inherited
 * invoke.
 */
package vba.word;

import engine.text.attribute.ParagraphAttributes;
import app.api.format.ColorFormat;
import app.text.attrs.FontAttributes;
import app.api.model.StyleDefinition;
import app.api.model.StyleModel;

import vba.office.OfficeBaseImpl;

public class Style extends OfficeBaseImpl {
    private static final short clsid = 205;
    /**
     * Collection that owns the wrapped style; it is used to look up the base style, write changes
     * back and delete the style.
     */
    private StyleDefinition mStyles;
    private StyleModel mStyle;
    
    public Style(Object application,Object parent,StyleDefinition styles, StyleModel style) {
        super(application, parent);
        this.mStyles = styles;
        this.mStyle = style;
    }

    /**
     * Lets setBaseStyleImpl read the underlying model name when another Style wrapper is passed
     * in.
     */
    protected StyleModel getMStyle() {
        return this.mStyle;
    }

    public boolean isAutomaticallyUpdate() {
        writeLog("Style::isAutomaticallyUpdate");
        return true;
    }

    /**
     * The base style is found by looking up the model's description in the collection, because
     * setBaseStyleImpl stores the base style name in the description. Each call builds a new
     * wrapper, and the application object must be an Application for the cast to succeed.
     */
    public Object getBaseStyle() {
        writeLog("Style::getBaseStyle");
        return new Style((Application)getApplication(), getParent(), mStyles, mStyles.getStyle(mStyle.getDescription()));
    }

    /**
     * The name string and parameter types passed to invoke must stay in step with the Impl
     * method's signature; the same holds for every invoke wrapper below.
     */
    public Borders getBorders() {
        return (Borders) invoke(this, "getBordersImpl", null, null);
    }

    public Borders getBordersImpl() {
        writeLog("Style::getBorders");        
        return null;
    }

    public boolean isBuiltIn() {
        writeLog("Style::isBuiltIn");
        return true;
    }

    /**
     * After setBaseStyle has run, this returns the base style name, since both use the same model
     * field.
     */
    public String getDescription() {
        writeLog("Style::getDescription");
        return mStyle.getDescription();
    }

    /**
     * Returns null when the model has no font attributes; otherwise a new Font is built over them,
     * with this style as its parent.
     */
    public Font getFont() {
        writeLog("Style::getFont");
        FontAttributes fontAtt = this.mStyle.getFormatter();
        if (fontAtt == null) {
            return null;            
        }
        return new Font((Application)getApplication(), this, fontAtt, false);
    }

    public Frame getFrame() {
        return (Frame) invoke(this, "getFrameImpl", null, null);
    }

    public Frame getFrameImpl() {
        writeLog("Style::getFrame");
        return null;
    }

    public boolean isInUse() {        
        writeLog("Style::isInUse");
        return true;
    }

    public int getLanguageID() {
        writeLog("Style::getLanguageID");
        return 0;
    }

    public int getLanguageIDFarEast() {
        writeLog("Style::getLanguageIDFarEast");
        return 0;
    }

    public Object getLinkStyle() {
        writeLog("Style::getLinkStyle");
        return null;
    }

    public int getListLevelNumber() {
        writeLog("Style::getListLevelNumber");
        return 0;
    }

    public ListTemplate getListTemplate() {
        writeLog("Style::getListTemplate");
        return null;        
    }

    public boolean isLocked() {
        writeLog("Style::isLocked");
        return true;
    }

    /**
     * Returns the model name, which is also the key that modify and deleteImpl use in the
     * collection.
     */
    public String getNameLocal() {
        writeLog("Style::getNameLocal");
        return mStyle.getName();
    }

    public Object getNextParagraphStyle() {
        writeLog("Style::getNextParagraphStyle");
        return null;
    }

    public int getNoProofing() {
        writeLog("Style::getNoProofing");
        return 0;
    }

    public boolean isNoSpaceBetweenParagraphsOfSameStyle() {
        writeLog("Style::isNoSpaceBetweenParagraphsOfSameStyle");
        return true;
    }

    /**
     * A model with no layout gives null instead of an empty ParagraphFormat.
     */
    public ParagraphFormat getParagraphFormat() {
        writeLog("Style::getParagraphFormat");
        ParagraphAttributes paragraphAtt = mStyle.getLayout();
        if (paragraphAtt == null) {
            return null;            
        }
        return new ParagraphFormat((Application)getApplication(), this, null, paragraphAtt);
    }

    /**
     * Returns null when the model has no shading colour format.
     */
    public Shading getShading() {
        writeLog("Style::getShading");
        ColorFormat shadingAtt = this.mStyle.getShadingAttributes();
        if (shadingAtt == null) {
            return null;            
        }
        return new Shading((Application)getApplication(), this, shadingAtt);
    }

    public TableStyle getTable() {
        return (TableStyle) invoke(this, "getTableImpl", null, null);
    }

    public TableStyle getTableImpl() {
        writeLog("Style::getTable");
        return null;
    }

    /**
     * Unboxes the Object returned by invoke; getTypeImpl currently supplies 0.
     */
    public int getType() {
        return (int) invoke(this, "getTypeImpl", null, null);
    }

    public int getTypeImpl() {
        writeLog("Style::getType");
        return 0;
    }

    /**
     * This setter, like the others that only reach a logging Impl, leaves the model and the
     * collection unchanged.
     */
    public void setAutomaticallyUpdate(boolean AutomaticallyUpdate) {
        invoke(this, "setAutomaticallyUpdateImpl", new Class[]{Boolean.TYPE}, new Object[]{AutomaticallyUpdate});
    }

    public void setAutomaticallyUpdateImpl(boolean automaticallyUpdate) {
        writeLog("Style::setAutomaticallyUpdate(" + automaticallyUpdate + ")");
    }

    public void setBaseStyle(Object BaseStyle) {
        invoke(this, "setBaseStyleImpl", new Class[]{Object.class}, new Object[]{BaseStyle});
    }

    /**
     * Accepts either a Style wrapper, whose model name is used, or a plain name string. Null or
     * any other type leaves baseStyle null, so nothing is stored and modify is skipped. For
     * example, passing "Heading 1" stores "Heading 1" as the description, and a later getBaseStyle
     * looks up "Heading 1".
     */
    public void setBaseStyleImpl(Object BaseStyle) {
        writeLog("Style::setBaseStyle(" + BaseStyle + ")");
        String baseStyle = null;
        if (BaseStyle instanceof Style) {
            baseStyle = ((Style)BaseStyle).getMStyle().getName();
        } else if (BaseStyle instanceof String) {
            baseStyle = (String)BaseStyle;
        }
        if (baseStyle != null) {
            this.mStyle.setDescription(baseStyle);
            modify();
        }
    }
    
    /**
     * Writes the whole model back under its current name. It must run after each change to the
     * model, or the collection keeps the old state.
     */
    protected void modify() {
        mStyles.modifyStyle(mStyle.getName(), mStyle);
    }

    public void setBorders(Borders Borders) {
        invoke(this, "setBordersImpl", new Class[]{Borders.class}, new Object[]{Borders});
    }

    public void setBordersImpl(Borders borders) {
        writeLog("Style::setBorders(" + borders + ")");
    }

    public void setFont(Font font) {
        invoke (this, "setFontImpl", new Class[]{Font.class}, new Object[]{font});
    }

    /**
     * A null font makes font.getMFontAttribute throw a NullPointerException before anything is
     * stored.
     */
    public void setFontImpl(Font font) {
        writeLog("Style::setFont(" + font + ")");
        this.mStyle.setFormatter(font.getMFontAttribute());
        modify();
    }

    /**
     * Only logs the language ID; getLanguageID still returns 0 afterwards.
     */
    public void setLanguageID(int LanguageID) {
        invoke(this, "setLanguageIDImpl", new Class[]{Integer.TYPE}, new Object[]{LanguageID});
    }

    public void setLanguageIDImpl(int languageID) {
        writeLog("Style::setLanguageID(" + languageID + ")");
    }

    public void setLanguageIDFarEast(int LanguageIDFarEast) {
        invoke(this, "setLanguageIDFarEastImpl", new Class[]{Integer.TYPE}, new Object[]{LanguageIDFarEast});
    }

    public void setLanguageIDFarEastImpl(int languageIDFarEast) {
        writeLog("Style::setLanguageIDFarEast(" + languageIDFarEast + ")");
    }

    public void setLinkStyle(Object LinkStyle) {
        invoke(this, "setLinkStyleImpl", new Class[]{Object.class}, new Object[]{LinkStyle});
    }

    public void setLinkStyleImpl(Object linkStyle) {
        writeLog("Style::setLinkStyle(" + linkStyle + ")");
    }

    public void setLocked(boolean Locked) {
        invoke(this, "setLockedImpl", new Class[]{Boolean.TYPE}, new Object[]{Locked});
    }

    public void setLockedImpl(boolean locked) {
        writeLog("Style::setLocked(" + locked + ")");
    }

    /**
     * The model name is not changed here, so the collection key used by modify and deleteImpl
     * stays the same.
     */
    public void setNameLocal(String NameLocal) {
        invoke(this, "setNameLocalImpl", new Class[]{String.class}, new Object[]{NameLocal});
    }

    public void setNameLocalImpl(String nameLocal) {
        writeLog("Style::setNameLocal(" + nameLocal + ")");
    }

    public void setNextParagraphStyle(Object NextParagraphStyle) {
        invoke(this, "setNextParagraphStyleImpl", new Class[]{Object.class}, new Object[]{NextParagraphStyle});
    }

    public void setNextParagraphStyleImpl(Object nextParagraphStyle) {
        writeLog("Style::setNextParagraphStyle(" + nextParagraphStyle + ")");
    }

    public void setNoProofing(int NoProofing) {
        invoke(this, "setNoProofingImpl", new Class[]{Integer.TYPE}, new Object[]{NoProofing});
    }

    public void setNoProofingImpl(int noProofing) {
        writeLog("Style::setNoProofing(" + noProofing + ")");
    }

    public void setNoSpaceBetweenParagraphsOfSameStyle(boolean NoSpaceBetweenParagraphsOfSameStyle) {
        invoke(this, "setNoSpaceBetweenParagraphsOfSameStyleImpl", new Class[]{Boolean.TYPE}, new Object[]{NoSpaceBetweenParagraphsOfSameStyle});
    }

    public void setNoSpaceBetweenParagraphsOfSameStyleImpl(boolean noSpaceBetweenParagraphsOfSameStyle) {
        writeLog("Style::setNoSpaceBetweenParagraphsOfSameStyle(" + noSpaceBetweenParagraphsOfSameStyle + ")");
    }

    public void setParagraphFormat(ParagraphFormat ParagraphFormat) {
        invoke (this, "setParagraphFormatImpl", new Class[]{ParagraphFormat.class}, new Object[]{ParagraphFormat});
    }

    /**
     * The layout is replaced by the argument's paragraph attributes and then saved through modify.
     * A null argument throws a NullPointerException before any change is made.
     */
    public void setParagraphFormatImpl(ParagraphFormat paragraphFormat) {
        writeLog("Style::setParagraphFormat(" + paragraphFormat + ")");
        this.mStyle.setLayout(paragraphFormat.getMParagraphFormat());
        modify();
    }
    
    public void delete() {
        invoke(this, "deleteImpl", null, null);
    }

    /**
     * The name comes from getNameLocal, and the type comes from getType, which goes back through
     * invoke to getTypeImpl and so is 0 at present. Both calls also write their own log lines.
     */
    public void deleteImpl() {
        writeLog("Style::delete");
        mStyles.deleteStyle(getNameLocal(), getType());
    }

    public void LinkToListTemplate(ListTemplate List, Object ListLevelNumber) {
        invoke(this, "LinkToListTemplateImpl", new Class[]{ListTemplate.class, Object.class}, new Object[]{List, ListLevelNumber});
    }

    /**
     * Only logs the list template and level; no link is stored in the model.
     */
    public void LinkToListTemplateImpl(ListTemplate List, Object ListLevelNumber) {
        writeLog("Style::LinkToListTemplate(" + List + "," + ListLevelNumber + ")");
    }
}
