package app.strings2;

// UI labels for inserting pictures from a scanner.
public interface ScannerStrings {

public static final String INSERT_FROM_SCANNER = "插入来自扫描仪的图片";
public static final String RECOGNIZE_FROM_SCANNER = "识别来自扫描仪的图片";
public static final String DEVICE_LIST = "设备列表";
public static final String SELECT_DEVICE = "请选择一个设备";
public static final String INSERT = "插入(I)";
public static final String CUSTOM_INSERT = "自定义插入(C)";
/**
 * Unlike INSERT and CUSTOM_INSERT, this carries no mnemonic letter.
 */
public static final String CANCEL = "取消";

} // END Interface - ScannerStrings
