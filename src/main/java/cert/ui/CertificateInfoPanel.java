/*
 * Fills a panel with a certificate summary, top to bottom: a heading, a separator, a text area for
 * the status or description, a second separator, and a text area with subject, issuer and validity
 * dates. Each step advances y by the part's height plus a gap. The subject, issuer and dates come
 * from detail rows 3 to 6 by index, and release is called on the certificate at the end.
 */
package cert.ui;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.ebeans.ETitle;

import app.cert.model.Certificate2;

import ui.LayoutMetrics;

import java.awt.Color;

import javax.swing.BorderFactory;

/**
 *
 * 数字证书--证书基本信息
 */
public class CertificateInfoPanel extends EPanel {
    private static final long serialVersionUID = 1L;

    /**
     * 构造器
     * @param cert
     * @param panelWidth
     * @param panelHeight
     * @param fill
     */
    public CertificateInfoPanel(Certificate2 cert, int panelWidth, int panelHeight, Color fill){
        super();
        buildContent(cert, panelWidth, panelHeight, fill);
    }

    /**
     * 构建控件并填充内容
     * @param cert
     * @param panelWidth
     * @param panelHeight
     * @param fill
     */
    private void buildContent(Certificate2 cert, int panelWidth, int panelHeight, Color fill){

        int labelWidth = panelWidth - LayoutMetrics.MARGIN * 2;
        int textWidth = labelWidth - LayoutMetrics.MARGIN * 2;

        int x, y = LayoutMetrics.GAP;
        ELabel cla = new ELabel("证书信息");
        // x is set to twice the margin here and reused as the left edge of both text areas, so
        // they sit indented past the separator lines.
        EBeanUtilities.added(cla, this, x = LayoutMetrics.MARGIN * 2, y, 0, LayoutMetrics.LINE_HEIGHT);
        //最后 更新Y值
        y += cla.getHeight() + LayoutMetrics.GAP;
        ETitle l = new ETitle("", labelWidth);
        l.added(this, LayoutMetrics.MARGIN, y);
        y += LayoutMetrics.LINE_HEIGHT + LayoutMetrics.GAP;


        // 主题1
        String str = cert.getDescription();
        // Status messages win in the order revoked, not yet valid, expired; otherwise str keeps
        // the description.
        if (cert.isRevoked()){
            str = "该证书已经被吊销。";
        }else if (cert.isNotYetValid()){
            str = "该证书还未生效。";
        }else if (cert.isExpired()){
            str = "该证书已经过期。";
        }
        ETextArea tf = new ETextArea(str, this, x, y, textWidth, LayoutMetrics.LINE_HEIGHT * 4);
        tf.setLineWrap(true);
        tf.setOpaque(false);
        tf.setEditable(false);
        tf.setText(cert.getDescription());
        tf.setBorder(BorderFactory.createEmptyBorder());
        y += 4 * LayoutMetrics.LINE_HEIGHT + LayoutMetrics.GAP;

        // 另一个主题
        l = new ETitle("", labelWidth);
        l.added(this, LayoutMetrics.MARGIN, y);
        y += LayoutMetrics.LINE_HEIGHT + LayoutMetrics.GAP;

        str = "";
        String[][] infos = cert.getDetails();

        str += "颁发给";
        str += "   ";
        // Only the text after the last ", " is shown, so "CN=a, O=b" gives "O=b"; a name without
        // that separator is shown whole.
        String name = infos[6][1];
        int index = name.lastIndexOf(", ");
        if (index != -1){
            name = name.substring(index + 2);
        }
        str += name;
        str += "\n\n";
        str += "颁发者";
        str += "   ";
        name = infos[3][1];
        index = name.lastIndexOf(", ");
        if (index != -1){
            name = name.substring(index + 2);
        }
        str += name;
        str += "\n\n";
        str += "有效期从";
        str += "   ";
        str += infos[4][1];
        str += "  到   ";
        str += infos[5][1];

        tf = new ETextArea(str, this, x, y, labelWidth - LayoutMetrics.MARGIN * 2, LayoutMetrics.LINE_HEIGHT * 6);
        tf.setLineWrap(true);
        tf.setOpaque(false);
        tf.setEditable(false);
        y += 6 * LayoutMetrics.LINE_HEIGHT + LayoutMetrics.GAP;

        // Runs after every read of cert in this method.
        cert.release();
    }
}
