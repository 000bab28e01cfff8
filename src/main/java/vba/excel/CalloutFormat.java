/*
 * Exposes Excel-style callout settings for a shape by mapping each property onto an elbow
 * connector taken from the shape's first object. Each public method hands the name of a matching
 * Impl method, plus any argument values and their types, to the inherited invoke and casts any
 * result back. The Impl method logs the call, then reads or writes the connector. The connector is
 * resolved once in the constructor and shared by all methods; when it is absent, setters do
 * nothing and getters return false or zero.
 */
package vba.excel;

import emo.interfaces.graphics.IBaseShape;

import app.clipboard.ShapeObject;

import app.shape.connector.ElbowConnector;

import vba.office.OfficeBaseImpl;

public class CalloutFormat extends OfficeBaseImpl {
    private static final short clsid = 2021;

    private ShapeObject mShape;
    /**
     * Null unless the shape's first object is an ElbowConnector; every Impl method checks it
     * before touching the connector.
     */
    private ElbowConnector callout;

    public CalloutFormat(Application application, Object parent, ShapeObject pShape) {
        super(application, parent);
        mShape = pShape;
        // Only element 0 of getObjects() is examined, so the shape must hold at least one object
        // or the indexing throws; any further objects are ignored.
        IBaseShape obj = mShape.getObjects()[0].getShapeByPointer();
        if (obj instanceof ElbowConnector) {
            callout = (ElbowConnector) obj;
        }
    }

    public void setAccent(int accent) {
        Class[] paramtypes = {int.class};
        Object[] params = {accent};
        // Forwarding is by method name, so renaming setAccentImpl or changing its parameter type
        // must be matched in the name string and the paramtypes array here; the same pairing holds
        // for every wrapper below.
        invoke(this, "setAccentImpl", paramtypes, params);
    }

    //设置强调线条
    public void setAccentImpl(int accent) {
        writeLog("CalloutFormat::setAccent(" + accent + ")");
        // Any nonzero value counts as on, so both 1 and the VBA True value -1 enable the extended
        // end; only 0 disables it.
        boolean b = ((accent == 0)? false : true);
        if (callout != null) {
            callout.setExtendEnd(b);
        }
    }

    public boolean isAccent() {
        // The Object returned by invoke is unboxed by this cast, so it must be a Boolean.
        return (boolean) invoke(this, "isAccentImpl", null, null);
    }

    //强调线条
    public boolean isAccentImpl() {
        writeLog("CalloutFormat::isAccent");
        if (callout != null) {
            return callout.getExtendEnd();
        }else {
            return false;
        }
    }

    public void setAngle(int angle) {
        Class[] paramtypes = {int.class};
        Object[] params = {angle};
        invoke(this, "setAngleImpl", paramtypes, params);
    }

    //线条的角度
    public void setAngleImpl(int angle) {
        writeLog("CalloutFormat::setAngle(" + angle + ")");
        if (callout != null) {
            // The angle is passed through unconverted, and getAngleImpl returns the stored bend
            // angle as it is.
            callout.setBendAngle(angle);
        }
    }

    public int getAngle() {
        return (int) invoke(this, "getAngleImpl", null, null);
    }

    //线条的角度
    public int getAngleImpl() {
        writeLog("CalloutFormat::getAngle");
        if (callout != null) {
            return callout.getBendAngle();
        }
        return 0;
    }

    public void setAutoAttach(int autoAttach) {
        Class[] paramtypes = {int.class};
        Object[] params = {autoAttach};
        invoke(this, "setAutoAttachImpl", paramtypes, params);
    }

    //自动连接设置
    public void setAutoAttachImpl(int autoAttach) {
        writeLog("CalloutFormat::setAutoAttach("+autoAttach+")");
        // Nonzero maps to true on the connector's fixed-ends flag, which isAutoAttachImpl reads
        // back unchanged.
        boolean b = ((autoAttach == 0)?false:true);
        if (callout != null) {
            callout.setFixedEnds(b);
        }
    }

    public boolean isAutoAttach() {
        return (boolean) invoke(this, "isAutoAttachImpl", null, null);
    }

    //自动连接
    public boolean isAutoAttachImpl() {
        writeLog("CalloutFormat::isAutoAttach");
        if (callout != null) {
            return callout.getFixedEnds();
        }
        return false;
    }

    public boolean isAutoLength() {
        return (boolean) invoke(this, "isAutoLengthImpl", null, null);
    }

    public boolean isAutoLengthImpl() {
        writeLog("CalloutFormat::isAutoLength");
        if (callout != null) {
            // Returns the same extend-end flag that setAccentImpl writes, so the result follows
            // the last accent setting.
            return callout.getExtendEnd();
        }
        return false;
    }

    public void automaticLength() {
        invoke(this, "automaticLengthImpl", null, null);
    }

    //自动确定线条的长度
    public void automaticLengthImpl() {
        writeLog("CalloutFormat::automaticLength");

    }

    public void setBorder(int border) {
        Class[] paramtypes = {int.class};
        Object[] params = {border};
        invoke(this, "setBorderImpl", paramtypes, params);
    }

    //设置边框
    public void setBorderImpl(int border) {
        writeLog("CalloutFormat::setBorder("+border+")");
        // Nonzero shows the connector's outline; isBorderImpl returns that flag.
        boolean b = ((border == 0)?false:true);
        if (callout != null) {
            callout.setShowOutline(b);
        }
    }

    public boolean isBorder() {
        return (boolean) invoke(this, "isBorderImpl", null, null);
    }

    //边框
    public boolean isBorderImpl() {
        writeLog("CalloutFormat::isBorder");
        if (callout != null) {
            return callout.isShowOutline();
        }
        return false;
    }

    public void customDrop(double drop) {
        Class[] paramtypes = {double.class};
        Object[] params = {drop};
        invoke(this, "customDropImpl", paramtypes, params);
    }

    //自定义线条的落差
    public void customDropImpl(double drop) {
        writeLog("CalloutFormat::customDrop("+drop+")");

    }

    public void customLength(double length) {
        Class[] paramtypes = {double.class};
        Object[] params = {length};
        invoke(this, "customLengthImpl", paramtypes, params);
    }

    //自定义线条长度
    public void customLengthImpl(double length) {
        writeLog("CalloutFormat::customLength("+length+")");

    }

    public double getDrop() {
        return (double) invoke(this, "getDropImpl", null, null);
    }

    //线条的落差
    public double getDropImpl() {
        writeLog("CalloutFormat::getDrop");
        if (callout != null) {
            // The drop is read from the connector's vertical gap.
            return callout.getVerticalGap();
        }
        return 0;
    }

    public int getDropType() {
        return (int) invoke(this, "getDropTypeImpl", null, null);
    }

    //确定线条类型
    public int getDropTypeImpl() {
        writeLog("CalloutFormat::getDropType");
        if (callout != null) {
            // Returns the extra style stored by presetDropImpl, so a preset value comes back
            // unchanged.
            return callout.getExtraStyle();
        }
        return 0;
    }

    public void setGap(double gap) {
        Class[] paramtypes = {double.class};
        Object[] params = {gap};
        invoke(this, "setGapImpl", paramtypes, params);
    }

    //从批注或框到引出线起点的距离
    public void setGapImpl(double gap) {
        writeLog("CalloutFormat::setGap("+gap+")");
        if (callout != null) {
            // The double is narrowed to float, so getGapImpl may return a slightly different
            // value; for example, 0.1 comes back as about 0.100000001 when widened again.
            callout.setHorizontalGap((float) gap);
        }
    }

    public float getGap() {
        // Cast to float because getGapImpl returns float, unlike the double taken by setGap.
        return (float) invoke(this, "getGapImpl", null, null);
    }

    public float getGapImpl() {
        writeLog("CalloutFormat::getGap");
        if (callout != null) {
            return callout.getHorizontalGap();
        }
        return 0;
    }

    public double getLength() {
        return (double) invoke(this, "getLengthImpl", null, null);
    }

    //长度
    public double getLengthImpl() {
        writeLog("CalloutFormat::getLength");
        if (callout != null) {
            // Length comes from the connector's limit distance.
            return callout.getLimitDistance();
        }
        return 0;
    }

    public void presetDrop(int dropType) {
        Class[] paramtypes = {int.class};
        Object[] params = {dropType};
        invoke(this, "presetDropImpl", paramtypes, params);
    }

    //预设线条类型
    public void presetDropImpl(int dropType) {
        writeLog("CalloutFormat::presetDrop("+dropType+")");
        if (callout != null) {
            callout.setExtraStyle(dropType);
        }
    }

    public void setType(int calloutType) {
        Class[] paramtypes = {int.class};
        Object[] params = {calloutType};
        invoke(this, "setTypeImpl", paramtypes, params);
    }

    //线的类型：VBA 类型 1~4 对应内部类型值 117~120
    public void setTypeImpl(int calloutType) {
        writeLog("CalloutFormat::setType("+calloutType+")");
        // Starts at 117, so any calloutType outside 1 to 4 stores the type 1 value; for example,
        // setTypeImpl(7) stores 117 and getTypeImpl then reports 1.
        int type = 117;
        if (callout != null) {
            switch (calloutType) {
                case 1:
                    type = 117;
                    break;
                case 2:
                    type = 118;
                    break;
                case 3:
                    type = 119;
                    break;
                case 4:
                    type = 120;
                    break;
            }
            callout.setType(type);
        }
    }

    public int getType() {
        return (int) invoke(this, "getTypeImpl", null, null);
    }

    //线条类型：内部类型值 117~120 对应 VBA 类型 1~4
    public int getTypeImpl() {
        writeLog("CalloutFormat::getType");
        if (callout != null) {
            int type = callout.getType();
            // Defaults to 1, so an internal type outside 117 to 120 is reported as type 1; 0 is
            // returned only when there is no connector.
            int result = 1;
            switch (type) {
                case 117:
                    result = 1;
                    break;
                case 118:
                    result = 2;
                    break;
                case 119:
                    result = 3;
                    break;
                case 120:
                    result = 4;
                    break;
            }
            return result;
        }
        return 0;
    }
}
