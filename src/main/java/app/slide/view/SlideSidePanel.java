package app.slide.view;

import emo.ebeans.ELabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The side panel of the presentation window: a title and a subtitle above the component it shows
 * (the slide browser, the outline of the text being edited and so on).
 */
public class SlideSidePanel extends JPanel {

    private final ELabel titleLabel = new ELabel();
    private final ELabel subtitleLabel = new ELabel();
    private Component content;

    public SlideSidePanel() {
        super(new BorderLayout());
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        JPanel header = new JPanel(new BorderLayout());
        header.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        header.add(titleLabel, BorderLayout.NORTH);
        header.add(subtitleLabel, BorderLayout.SOUTH);
        // The subtitle line takes no room until a subtitle is set.
        subtitleLabel.setVisible(false);
        add(header, BorderLayout.NORTH);
    }

    public String getTitle() {
        return titleLabel.getText();
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public String getSubtitle() {
        return subtitleLabel.getText();
    }

    /** Sets the line under the title; null or an empty text hides it. */
    public void setSubtitle(String subtitle) {
        subtitleLabel.setText(subtitle);
        subtitleLabel.setVisible(subtitle != null && subtitle.length() > 0);
        revalidate();
    }

    public Component getContent() {
        return content;
    }

    /** Shows the component below the title in place of the one shown before; null shows none. */
    public void setContent(Component component) {
        if (component == content) {
            return;
        }
        if (content != null) {
            remove(content);
        }
        content = component;
        if (component != null) {
            add(component, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }
}
