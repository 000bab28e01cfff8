package vba.word.event;

import java.util.EventListener;

/**
 * <p>
 * <code>DocumentListener</code> 文档事件的侦听器：文档打开后、关闭前
 * </p>
 */
public interface DocumentListener extends EventListener {

    /**
     * 文档打开后
     */
    void open(DocumentEvent event);

    /**
     * 文档关闭前
     */
    void close(DocumentEvent event);
}
