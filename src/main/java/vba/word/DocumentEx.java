/*
 * Validates thirteen loosely typed barcode values, packs them into a BarcodeInfo, and inserts a
 * barcode shape at the document field named "条码". The public insertDocumentBarcode passes its
 * arguments, by method name and parameter types, to insertDocumentBarcodeImpl through invoke, and
 * the Impl does the work. Each value is type-checked, turned into text with String.valueOf and
 * measured in GBK bytes by getByteLength. The first failed check returns its error code and
 * nothing is inserted. When all checks pass, display settings are read from a new BarcodeData, the
 * barcode goes into the field's cell range, and the caret returns to the field start.
 */
package vba.word;

import app.barcode.data.BarcodeData;
import app.core.barcode.BarcodeSettings;
import tools.word.model.Host;
import dialog.secrecy.BarcodeInfo;
import app.doc.util.TextEditor;
import app.editor.input.SelectionUtil;
import app.shape.edit.ShapeController;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Vector;

import vba.office.OfficeBaseImpl;

public class DocumentEx extends OfficeBaseImpl {
    private static final short clsid = 0x010F;

    private Document doc;

    public DocumentEx(Object parent, Object mObject) {
        super(parent, mObject);
        // The wrapped object must be a Document, or this cast throws ClassCastException; every
        // later lookup of fields and of the editor goes through it.
        doc = (Document) mObject;
    }
    /**
     * 在名为“条码”的公文域处插入密级条码
     * 
     * @param identifier
     *            {Variant} 文件标识
     * @param encLevel
     *            {Variant} 密级状态
     * @param dispatchNo
     *            {Variant} 发文字号
     * @param office
     *            {Variant} 发布机关
     * @param totalText
     *            {Variant} 文件页数与附件页数总和
     * @param secrecyText
     *            {Variant} 密级说明
     * @param confidential
     *            {Variant} 保密级别
     * @param protocol
     *            {Variant} 文件传输协议
     * @param secrecyEndPeriod
     *            {Variant} 密级期限
     * @param specialType
     *            {Variant} 文件类型
     * @param barcodeNo
     *            {Variant} 条码流水号
     * @param archPeriod
     *            {Variant} 归档截止日期
     * @param signIdentifier
     *            {Variant} 新签章文件标识
     * @param flag
     *            {Integer} 为0时设置插入条码
     * @param paperLevel
     *            {Integer} 未使用
     * @param barcodeLevel
     *            {Integer} 未使用
     * @return {Integer} 返回端点的标志
     *              0：表示操作成功
     *              1：表示参数检查出错
     *              2：表示传入的参数类型不匹配
     *              3：表示书签不存在
     *              500：表示信息太长
     */
    public int insertDocumentBarcode(Object identifier, Object encLevel, Object dispatchNo, 
            Object office, Object totalText, Object secrecyText, Object confidential, Object protocol, 
            Object secrecyEndPeriod, Object specialType, Object barcodeNo, Object archPeriod, Object signIdentifier, 
            int flag, int paperLevel, int barcodeLevel) 
    {
        // The class array must match the Impl signature exactly, thirteen Object slots then three
        // int slots, or the name-based call cannot find the method. The result is unboxed, so it
        // has to come back as an Integer.
        return ((Integer) invoke(this, "insertDocumentBarcodeImpl", new Class[] {Object.class, Object.class,
                Object.class, Object.class, Object.class, Object.class, Object.class, Object.class,
                Object.class, Object.class, Object.class, Object.class, Object.class, int.class,
                int.class ,int.class }, new Object[] {identifier, encLevel, dispatchNo, 
                office, totalText, secrecyText, confidential, protocol, 
                secrecyEndPeriod, specialType, barcodeNo, archPeriod, signIdentifier, flag,
                paperLevel ,barcodeLevel
                })).intValue();
    }
    public int insertDocumentBarcodeImpl(Object identifier, Object encLevel, Object dispatchNo, 
            Object office, Object totalText, Object secrecyText, Object confidential, Object protocol, 
            Object secrecyEndPeriod, Object specialType, Object barcodeNo, Object archPeriod, Object signIdentifier,
            int flag, int paperLevel, int barcodeLevel) 
    {
        writeLog("DocumentEx::insertDocumentBarcode(" + identifier +"," + encLevel+"," + 
                dispatchNo +"," + office +"," + totalText+"," + secrecyText+"," + confidential+"," + 
                protocol +"," + secrecyEndPeriod+"," + specialType+"," + barcodeNo+"," + archPeriod+"," + signIdentifier+","+ 
                flag +"," + paperLevel +","+barcodeLevel+")");
        int ret = 0;    // 已累计的条码数据字节数
        // 检查书签是否存在
        DocumentFields fields = doc.getDocumentFields();
        // Both a missing collection and a missing field return 3. These checks run before any
        // argument is validated, so a document without the field returns 3 even when the arguments
        // are bad.
        if (fields == null) {
            return 3;
        }
        DocumentField field = fields.item("条码");
        if (field == null) {
            return 3;
        }
        // 条码数据构造
        BarcodeInfo info = new BarcodeInfo();
        // 1.文件标识
        if (!(identifier instanceof String) && !(identifier instanceof Integer)) {
            return 2;
        }
        // Lengths below are GBK byte counts, not characters: an ASCII character counts 1 and a
        // Chinese character 2. "AB123456" is 8 bytes and passes, while the Integer 1234567 gives
        // "1234567", 7 bytes, and returns 2.
        String ss = String.valueOf(identifier);
        int count = getByteLength(ss);
        if (count < 8 || count > 20) {
            return 2;
        }
        // The length check runs first, so only an 8 to 20 byte value reaches this pattern, which
        // allows ASCII letters and digits only; a value with '-' or Chinese text returns 1.
        if (!ss.matches("^[0-9a-zA-Z]+$")) {
            return 1;
        }
        info.setIdentifier(ss);
        ret += count;
        // 2.密级状态
        if (!(encLevel instanceof String) && !(encLevel instanceof Number)
                && !(encLevel instanceof Boolean)) {
            return 2;
        }
        // Booleans become "true" or "false" and Numbers become their decimal text; for example,
        // Integer 1 gives "1", which is 1 byte and returns 2.
        ss = String.valueOf(encLevel);
        count = getByteLength(ss);
        if (count < 2 || count > 40) {
            return 2;
        }
        info.setEncLevel(ss);
        ret += count;
        // 3.发文字号
        if (!(dispatchNo instanceof String) && !(dispatchNo instanceof Number)
                && !(dispatchNo instanceof Boolean)) {
            return 2;
        }
        ss = String.valueOf(dispatchNo);
        count = getByteLength(ss);
        if (count < 0 || count > 30) {
            return 2;
        }
        // An empty optional value is stored as "" and adds nothing to the total; totalText,
        // secrecyText, specialType and signIdentifier follow the same rule.
        info.setDispatchNo(count == 0 ? "" : ss);
        ret += count;
        // 4.发布机关
        if (!(office instanceof String) && !(office instanceof Number) 
                && !(office instanceof Boolean)) {
            return 2;
        }
        ss = String.valueOf(office);
        count = getByteLength(ss);
        if (count < 1 || count > 30) {
            return 2;
        }
        info.setOffice(ss);
        ret += count;
        // 5.文件页数与附件页数总和
        if (!(totalText instanceof String) && !(totalText instanceof Number) 
                && !(totalText instanceof Boolean)) {
            return 2;
        }
        ss = String.valueOf(totalText);
        count = getByteLength(ss);
        if (count < 0 || count > 40) {
            return 2;
        }
        info.setTotalText(count == 0 ? "" : ss);
        ret += count;
        // 6.密级说明
        if (!(secrecyText instanceof String) && !(secrecyText instanceof Number)
                && !(secrecyText instanceof Boolean)) {
            return 2;
        }
        ss = String.valueOf(secrecyText);
        count = getByteLength(ss);
        if (count < 0 || count > 160) {
            return 2;
        }
        info.setSecrecyText(count == 0 ? "" : ss);
        ret += count;
        // 7.保密级别
        if (!(confidential instanceof String)) {
            return 2;
        }
        ss = String.valueOf(confidential);
        count = getByteLength(ss);
        if (count < 2 || count > 16) {
            return 2;
        }
        // Allowed values are exactly "无", anything starting with "秘密" or "机密", or a value starting
        // with "绝密" only when the secrecyText argument is the String "". So "机密10年" (8 bytes)
        // passes, while "绝密" with a non-empty secrecyText returns 1.
        if (!ss.equals("无") && !ss.startsWith("秘密") && !ss.startsWith("机密") &&
                !(ss.startsWith("绝密") && "".equals(secrecyText))) {
            return 1;
        }
        info.setConfidential(ss);
        ret += count;

        // 8.文件传输协议
        if (!(protocol instanceof String)) {
            return 2;
        }
        ss = String.valueOf(protocol);
        count = getByteLength(ss);
        if (count < 2 || count > 4) {
            return 2;
        }
        // Two Chinese characters are 4 bytes, so the 2 to 4 byte window admits these two-character
        // keywords. Each keyword is stored with a prefix chosen by case: "特提" becomes "电报特提" and
        // "急件" becomes "公文急件". Any other text returns 1.
        switch (ss) {
        case "急件":
            info.setProtocol("公文" + ss);
            break;
        case "特急":
            info.setProtocol("公文" + ss);
            break;
        case "加急":
            info.setProtocol("电报" + ss);
            break;
        case "特提":
            info.setProtocol("电报" + ss);
            break;
        case "平急":
            info.setProtocol("电报" + ss);
            break;
        case "无":
            info.setProtocol("公文" + ss);
            break;
        default:
            return 1;
        }
        // The total adds the caller's 4-byte keyword, not the longer prefixed text that is stored.
        ret += count;
        // 9.密级期限
        if (!(secrecyEndPeriod instanceof String) && !(secrecyEndPeriod instanceof Integer)) {
            return 2;
        }
        ss = String.valueOf(secrecyEndPeriod);
        count = getByteLength(ss);
        // Exactly 8 bytes are required, such as "20301231" or the Integer 20301231.
        if (count == 8) {
            if (checkDate(ss, "yyyyMMdd")) {
                info.setSecrecyEndPeriod(ss);
                ret += count;
            }
        } else {
            return 2;
        }

        // 10.文件类型
        if (!(specialType instanceof String)) {
            return 2;
        }
        ss = String.valueOf(specialType);
        count = getByteLength(ss);
        if (count < 0 || count > 8) {
            return 2;
        }
        info.setSpecialType(count == 0 ? "" : ss);
        ret += count;
        // 11.条码流水号
        if (!(barcodeNo instanceof String) && !(barcodeNo instanceof Number) 
                && !(barcodeNo instanceof Boolean)) {
            return 2;
        }
        ss = String.valueOf(barcodeNo);
        count = getByteLength(ss);
        if (count < 2 || count > 20) {
            return 2;
        }
        info.setBarcodeNo(ss);
        ret += count;
        // 12.归档截止日期
        if (!(archPeriod instanceof String) && !(archPeriod instanceof Integer)) {
            return 2;
        }
        ss = String.valueOf(archPeriod);
        count = getByteLength(ss);
        if (count == 8) {
            if (checkDate(ss, "yyyyMMdd")) {
                info.setArchPeriod(ss);
                ret += count;
            }
        } else {
            return 2;
        }
        // 13.新签章文件标识
        if (!(signIdentifier instanceof String) && !(signIdentifier instanceof Number) 
                && !(signIdentifier instanceof Boolean)) {
            return 2;
        }
        ss = String.valueOf(signIdentifier);
        count = getByteLength(ss);
        if (count < 0 || count > 110) {
            return 2;
        }
        info.setSignIdentifier(count == 0 ? "" : ss);
        ret += count;
        // 条码数据总长度不能超过500字节
        if (ret > 500) {
            return 500;
        }

        // 条码参数构造
        Vector param = new Vector(13);
        BarcodeSettings dt = new BarcodeData();
        // Only flag 0 turns insertion on; any other value leaves the BarcodeData default
        // unchanged.
        if (flag == 0) {
            dt.setInsertBarcode(true); // 是否插入条码
        }
        
        dt.setAutoSerialNo(false);    // 是否自动计算条码流水号
        // Vector.add with an index requires index <= size, so entries must be added in this order
        // starting at 0. The slot positions are what insertBarcode receives.
        param.add(0, true);                            // 条码是否居中
        param.add(1, 1);                               // 空格数
        param.add(2, info);                            // 条码信息数据
        // The encoding is inverted: 0 when the settings say to save the serial number, 1
        // otherwise.
        param.add(3, new Integer(dt.isSaveSerialNo() ? 0 : 1));     // 是否保存条码流水号
        param.add(4, new Integer(dt.getBarcodeType()));             // 条码类型
        param.add(5, new Integer(dt.getEndBarcodeType()));          // 结束条码类型
        param.add(6, new Integer(dt.getCornerRadius()));            // 条码圆角
        param.add(7, new Integer(dt.getErrorCorrection()));         // 条码容错率
        param.add(8, Color.BLACK);                     // 条码颜色(黑)
        param.add(9, Color.WHITE);                     // 条码背景色(白)
        param.add(10, new Integer(dt.getScale()));     // 条码放大倍数
        param.add(11, dt.isShowComment());             // 条码注释
        
        TextEditor editor = doc.getMDocument().getEditor();
        Range docRange = field.getRange();
        Host range = docRange.getMRange();
        int nType = SelectionUtil.getSelectionType(range.getSelectionInfo());
        // 选区类型为1或2时先清除当前选区
        if  (nType == 1 || nType == 2) {
            editor.getSelectionHandler().clearSelection(editor, true);
        }
        ShapeController shapeCon = (ShapeController)editor.getShapeEditor();
        // 插入条码并设置替代文字: qt_temp
        shapeCon.insertBarcode(param, field.getMDocumentField()).setAlternativeText("qt_temp");
        // 插入条码后重新选中原位置
        SelectionUtil.selectAt(editor, range.getStart(), true);
        return 0;
    }
    
    private int getByteLength(String ss) {
        int count = 0;
        try {
            // GBK encodes an ASCII character as 1 byte and a Chinese character as 2. If encoding
            // throws, the stack trace is printed and 0 is returned.
            count = ss.getBytes("GBK").length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }
    
    private boolean checkDate(String date, String format) {
        try {
            SimpleDateFormat df = new SimpleDateFormat(format);
            // With leniency off, a month 13 or a day 32 throws instead of rolling into a later
            // date. Any parse failure prints the stack trace and returns false.
            df.setLenient(false);
            df.parse(date);
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
