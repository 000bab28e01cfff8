/*
 * Exposes a DropCapSettings instance's distance, font, line count and position to macros. Each
 * setter changes the shared settings and then calls apply, which hands the same settings object to
 * the parent paragraph's model, but only when the parent is a Paragraph. Public setters forward by
 * name through invoke to their Impl counterparts. Distances are stored in pixels and converted
 * from and to points through Utilities.
 */
package vba.word;

import tools.word.model.DropCapSettings;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

/**
 * 文档首字下沉内容。<p>
 */
public class ElriNor extends OfficeBaseImpl {
    /**
     * 标识此类
     */
    private static final short clsid = 55;

    /**
     * The settings object shared with the paragraph; every change made here is pushed back to the
     * paragraph through apply.
     */
    private DropCapSettings  mDroCap;
    
    /**
     * 构造函数
     * @param parent Object
     */
    public ElriNor(Object application, Object parent, DropCapSettings elriNor) {
        super(application, parent);
        this.mDroCap = elriNor;
    }

//---------------------------------------------------- function ---------------------------------------------------------
    /**
     * 设置首字下沉实例与其后文本的距离
     * @param pos 距离(磅)
     */
    public void setDistanceFromText(double pos) {
        invoke(this, "setDistanceFromTextImpl", new Class[] {double.class}, new Object[]{new Double(pos)});
    }

    /**
     * 设置首字下沉实例与其后文本的距离
     * @param pos 距离(磅)
     */
    public void setDistanceFromTextImpl(double pos) {
        writeLog("ElriNor::setDistanceFromText(" + pos + ")");

        // The accepted range is 0 to 1584 points with a 0.001 tolerance at the top: 1584.0005
        // passes, while 1584.01 and any negative value throw.
        if (pos < 0 || pos - 1584 > 0.001 ) {

            throw new MacroRunException("参数越界: " + pos);
        }

        // Stored in pixels, so the point value is converted first; getDistanceFromText converts
        // back.
        float distance = Utilities.pointToFloatPixel((float) pos);

        mDroCap.setDistance(distance);

        apply();
    }
    
    /**
     * 获取首字下沉实例与其下文档文本的距离
     * @return double
     */
    public double getDistanceFromText() {
        writeLog("ElriNor::getDistanceFromText");
        
        // Converts the stored pixel distance back to points, so values read back are in the same
        // unit setDistanceFromText accepts.
        return Utilities.pixelToPoint( mDroCap.getDistance() );
    }

    /**
     * 获取首字下沉实例中文本的字体名称
     * @return String
     */
    public String getFontName() {
        writeLog("ElriNor::getFontName");
        
        return mDroCap.getFontName();
    }

    /**
     * 设置首字下沉实例中文本的字体, 注意设置的字体不存在可能导致文字不显示
     * @param fontName String
     */
    public void setFontName(String fontName) {
        invoke(this, "setFontNameImpl", new Class[] {String.class}, new Object[]{fontName});
    }
    
    /**
     * 设置首字下沉实例中文本的字体, 注意设置的字体不存在可能导致文字不显示
     * @param fontName String
     */
    public void setFontNameImpl(String fontName) {
        writeLog("ElriNor::setFontName(" + fontName + ")");
        
        // A null, empty or whitespace-only name is ignored and nothing is applied.
        if (fontName == null || fontName.trim().length() == 0 ){
            return;
        }
        
        mDroCap.setFontName(fontName);
        
        apply();
    }

    /**
     * 获取指定首字下沉实例将占据的行数
     * @return int
     */
    public int getLinesToDrop() {
        writeLog("ElriNor::getLinesToDrop");
        
        return mDroCap.getLines();
    }

    /**
     * 返回/设置指定首字下沉实例将占据的行数
     * @param lines var
     */
    public void setLinesToDrop(int lines) {
        invoke(this, "setLinesToDropImpl", new Class[] {int.class}, new Object[]{new Integer(lines)});
    }

    /**
     * 返回/设置指定首字下沉实例将占据的行数
     * @param lines var
     */
    public void setLinesToDropImpl(int lines) {
        writeLog("ElriNor::setLinesToDrop(" + lines + ")");

        // Only 1 to 10 lines are accepted; for example, 0 or 11 throws before the settings change.
        if (lines < 1 || lines > 10) {
            throw new MacroRunException("参数越界: " + lines);
        }

        mDroCap.setLines(lines);
        
        apply();
    }
    
    /**
     * 获取首字下沉实例相对于段落的位置
     * @return int
     */
    public int getPosition() {
        writeLog("ElriNor::getPosition");
        
        return mDroCap.getPosition();
    }

    /**
     * 设置首字下沉实例相对于段落的位置
     * @param position int
     */
    public void setPosition(int position) {
        invoke(this, "setPositionImpl", new Class[] {int.class}, new Object[]{new Integer(position)});
    }
    
    /**
     * 设置首字下沉实例相对于段落的位置
     * @param position int
     */
    public void setPositionImpl(int position) {
        writeLog("ElriNor::setPosition(" + position + ")");
        
        // No range check is made here; the value is stored as given.
        mDroCap.setPosition(position);
        
        apply();
    }

    /**
     * 取消首字下沉
     */
    public void clear() {
        writeLog("ElriNor::clear");
        
        // setPosition goes through invoke to setPositionImpl, which already applies the settings,
        // so the apply below runs a second time.
        setPosition(0);
        apply();
    }

    /**
     * 启用指定的首字下沉实例
     */
    public void enable() {
        writeLog("ElriNor::enable");
        
        setPosition(1);
        apply();
    }
    
    //------------------------------------------------------------------------------//
    /**
     * 把首字下沉设置应用到所属段落
     */
    private void apply(){
        Object parent = getParent();
        // With any other kind of parent, the settings change stays local and nothing is pushed.
        if (parent instanceof Paragraph){
            ((Paragraph)parent).getMParagraph().setElriNor(mDroCap);
        }
    }    
}
