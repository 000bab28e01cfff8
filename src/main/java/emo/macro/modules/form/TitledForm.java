package emo.macro.modules.form;

import emo.macro.model.FormModelRef;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * The window of a macro form in the macro editor: its title, the view that shows the form's
 * controls as they are laid out (the object view) and the view of its code, with the buttons that
 * switch between the two, and the option of exporting the form as its code text only.
 */
public class TitledForm extends JInternalFrame {

    private static final long serialVersionUID = 1L;

    private static final String OBJECT = "object";

    private static final String CODE = "code";

    private final FormModelRef form;

    private final String name;

    private String documentName;

    private final Layer designView = new Layer();

    private final JPanel cards = new JPanel(new CardLayout());

    private final JToggleButton objectButton = new JToggleButton("对象");

    private final JToggleButton codeButton = new JToggleButton("代码");

    private final JCheckBox textOnlyOption = new JCheckBox("仅导出代码");

    /**
     * @param name the form's name, the window's first title
     * @param container where the window is shown, or null
     * @param form the form the window shows
     */
    public TitledForm(String name, Container container, FormModelRef form) {
        super(name, true, true, true, true);
        this.form = form;
        this.name = name;

        ButtonGroup views = new ButtonGroup();
        views.add(objectButton);
        views.add(codeButton);
        objectButton.setSelected(true);
        ActionListener switcher = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showView(codeButton.isSelected());
            }
        };
        objectButton.addActionListener(switcher);
        codeButton.addActionListener(switcher);

        JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        bar.add(objectButton);
        bar.add(codeButton);
        bar.add(textOnlyOption);

        cards.add(designView, OBJECT);
        getContentPane().add(bar, BorderLayout.NORTH);
        getContentPane().add(cards, BorderLayout.CENTER);
        setSize(400, 300);

        if (container != null) {
            container.add(this);
        }
    }

    /**
     * Shows the form's code (code true) or its controls.
     */
    private void showView(boolean code) {
        if (code) {
            Object view = form.getCodeView();
            if (view instanceof Component && ((Component) view).getParent() != cards) {
                cards.add((Component) view, CODE);
            }
        }
        ((CardLayout) cards.getLayout()).show(cards, code ? CODE : OBJECT);
    }

    /**
     * Sets the name of the document that the form belongs to, shown before the form's name.
     */
    public void setDocumentName(String documentName) {
        this.documentName = documentName;
        refresh();
    }

    /**
     * Shows the form's head text (or its name) after the document's name as the title and lays the
     * controls out again.
     */
    public void refresh() {
        String head = form.getHeadText();
        String title = head != null && head.length() > 0 ? head : name;
        setTitle(documentName == null ? title : documentName + " - " + title);
        designView.revalidate();
        designView.repaint();
        repaint();
    }

    /**
     * @return the form the window shows
     */
    public FormModelRef getFormModel() {
        return form;
    }

    public FormModelRef getModel() {
        return form;
    }

    public TitledForm getView() {
        return this;
    }

    /**
     * @return the view that holds the form's controls
     */
    public JPanel getDesignView() {
        return designView;
    }

    public AbstractButton getObjectButton() {
        return objectButton;
    }

    public AbstractButton getCodeButton() {
        return codeButton;
    }

    public AbstractButton getTextOnlyOption() {
        return textOnlyOption;
    }
}
