package app.help;

/**
 * 产品名称接口，定义产品名称常量
 */
public interface ProductNameStrings {
    /** 产品名称 */
    String productName = "恒远Office";
}
