package g.a1.a.reading;

/**
 * Holds titles and tooltips only; search here has the same text as the search label in
 * PageNavigationStrings but is a separate constant.
 */
public interface PdfToolStrings {
    // 工具窗口标题
    String pdfReading = "PDF \u9605\u8bfb"; // PDF 阅读
    String permanentPdfReading = "\u793a\u4f8b PDF \u9605\u8bfb"; // 示例 PDF 阅读
    String bookmark = "\u4e66\u7b7e"; // 书签
    String search = "\u641c\u7d22"; // 搜索
    
    // 工具提示
    String insertAnnotationText = "\u63d2\u5165\u6587\u5b57\u6279\u6ce8"; // 插入文字批注
    String deleteAnnotationText = "\u5220\u9664\u6587\u5b57\u6279\u6ce8"; // 删除文字批注
    String moveAnnotation = "\u79fb\u52a8\u6279\u6ce8"; // 移动批注
    String zoomAnnotation = "\u7f29\u653e\u6279\u6ce8"; // 缩放批注
}
