package app.docprops;

import emo.ebeans.EPanel;
import emo.system.AppContext2;

import java.awt.BasicStroke;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 发送面板：以邮件发送文件。
 * <p>
 * 其按钮由 {@link ButtonPainter} 按文档类型（docLevel）着色；悬停时的虚线框共用本面板的矩形与笔画。
 * 暂存的远程文件（remotePaths、remoteNames）优先于当前文档发送，发送后由 {@link MailSender} 清空。
 */
public class SendPanel extends EPanel implements ActionListener {

    /** Files staged for the next send, with the names the mail shows for them; null when none. */
    public static String[] remotePaths;
    public static String[] remoteNames;

    /** The application window whose active book is sent when no files are staged. */
    final AppContext2 context;
    /** The document type that picks the button colours: -1 default, 0 sheet, 1 text, 2 presentation. */
    final int docLevel;
    /** The rectangle the painter sets to each button's hover outline. */
    final Rectangle measureRect = new Rectangle();
    /** The one-pixel dotted stroke of the hover outline. */
    final Stroke dashedStroke = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0F,
            new float[]{1.0F, 1.0F}, 0.0F);

    private ToolButton sendButton;

    public SendPanel(AppContext2 context) {
        super(new FlowLayout(FlowLayout.LEFT));
        this.context = context;
        this.docLevel = context.getDocLevel();
        setOpaque(false);
        this.sendButton = new ToolButton(this, "\u53d1\u9001\u90ae\u4ef6(M)", 'M');
        this.sendButton.addActionListener(this);
        add(this.sendButton);
    }

    /** Sends on a thread of its own, so the window stays responsive while the mail client works. */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.sendButton) {
            new MailSender(this).start();
        }
    }
}
