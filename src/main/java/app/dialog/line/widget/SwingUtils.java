package app.dialog.line.widget;

import java.awt.FontMetrics;
import java.awt.Image;

import javax.swing.ImageIcon;

public class SwingUtils
{
    /**
     * 获取一组字符串中最大项的宽度
     * @param text
     * @param fontMetrics
     * @param minWidth 要比较的底线
     * @return 如果最大宽度小于要比较的底线，将要比较的底线值返回
     */
    public static int maxStringWidth(String[] text, FontMetrics fontMetrics, int minWidth) {
        //获取文字的最大长度
        int maxWidth = -1;
        int len = text.length;
        if (len > 0) {
            for (int i=0; i<len; i++) {
                // 检测文字宽度
                int width = fontMetrics.stringWidth(text[i]);
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
        }

        return (maxWidth > minWidth) ? maxWidth : minWidth;
    }
    
    /**
     * 重新缩放ImageIcon大小
     * @param src ImageIcon.
     * @param width 要设置的宽度.
     * @param height 要设置的高度.
     * @return 设置完后的ImageIcon
     */
    public static ImageIcon scaleIcon(ImageIcon src, int width, int height) {
        Image image = src.getImage();
        // A width or height of -1 keeps the aspect ratio; 0 is rejected by getScaledInstance.
        Image scaledImage = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
        
        return new ImageIcon(scaledImage);
    }    
}
