/*
 * Holds the Chinese captions for a photo album dialog: where pictures come from, the picture list
 * with delete and preview, and album options whose picture layout and frame shape choices follow
 * as plain values. A letter in parentheses marks a caption's access key.
 */
package app.office.constants.labels;

public interface AnimationListCell {

    String album = "相册";
    String insertPictureFrom = "插入图片来自:";
    String fileMenuItem = "文件(F)...";
    String selectPicture = "选择图片(R):";
    String delete = "删除";
    String preview = "预览";
    String previewUnavailable = "此选择无法使用预览";
    String albumOptions = "相册选项";
    String pictureLayout = "图片版式(P):";
    String frameShape = "相框形状(M):";
    String theme = "主题(T):";
    String browseButton = "浏览(B)...";
    String fitToSlide = "适应幻灯片尺寸";

    String oneImage = "1 张图片";
    String twoImages = "2 张图片";
    String fourImages = "4 张图片";
    String rectangle = "矩形";
    String roundedRectangle = "圆角矩形";
    String simpleFrameWhite = "简单框架,白色";
    String simpleFrameBlack = "简单框架,黑色";
    String complexFrameBlack = "复杂框架,黑色";
    String centerShadowRect = "居中矩形阴影";
    String softEdgeRect = "柔化边缘矩形";

}
