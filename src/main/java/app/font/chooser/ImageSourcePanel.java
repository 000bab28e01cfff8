/*
 * A panel for choosing where an icon comes from. Four grouped radio buttons pick the source type,
 * a text field holds the source name, a browse button is enabled only for file and classpath, and
 * a scroll pane previews the icon. The constructor sets the controls from the owner's current
 * value. Later actions build text such as "File: /path" and pass it to owner.setAsText, or clear
 * the value, then show owner.getValue again in the preview.
 */
package app.font.chooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Panel presenting the PropertyEditor for the Image Source panel.
 * 
 *  
 */
class ImageSourcePanel extends JPanel implements ActionListener {

	JRadioButton urlButton;
	JRadioButton fileButton;
	JRadioButton classpathButton;
	JRadioButton noPictureButton;

	JTextField sourceNameField;
	JButton browseButton;
	JScrollPane previewScroll;
	
	final IconEditor owner;

	 /**
	  * Builds the panel and shows the editor's current icon.
	  */
	 ImageSourcePanel(IconEditor owner) {
		super();
		this.owner = owner;
		setLayout(new BorderLayout(6,6));
		setBorder(new EmptyBorder(6, 6, 6, 6));
	 	JPanel upperPanel = new JPanel(new BorderLayout(3,3));
	 	JPanel radioBorder = new JPanel(new BorderLayout());
	 	radioBorder.setBorder(new TitledBorder(new EtchedBorder(),"ImageSourceType"));
		JPanel radioPanel = new JPanel();
		radioPanel.setBorder(new EmptyBorder(0, 3, 0, 3));
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
	    radioPanel.setLayout(gridBag);
	    gbc.anchor = GridBagConstraints.WEST;
		
		radioPanel.add(urlButton = new JRadioButton("URL"));
		gbc.gridwidth = 1;
		gridBag.setConstraints(urlButton, gbc);
		JLabel l;
		radioPanel.add(l = new JLabel("URLExample"));
		gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
		gridBag.setConstraints(l, gbc);
	
		radioPanel.add(fileButton = new JRadioButton("CTL_File"));
		gbc.gridwidth = 1;
		gridBag.setConstraints(fileButton, gbc);
		radioPanel.add(l = new JLabel("FileExample"));
		gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
		gridBag.setConstraints(l, gbc);
		
		radioPanel.add(classpathButton = new JRadioButton("Classpath"));
		gbc.gridwidth = 1;
		gridBag.setConstraints(classpathButton, gbc);
		radioPanel.add(l = new JLabel("ClasspathExample"));
		gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
	    gridBag.setConstraints(l, gbc);
	    
		radioPanel.add(noPictureButton = new JRadioButton("NoPicture"));
		gbc.gridwidth = 1;
		gridBag.setConstraints(noPictureButton, gbc);
		radioPanel.add(l = new JLabel("Null"));
		gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
	    gridBag.setConstraints(l, gbc);
	    
		ButtonGroup bg = new ButtonGroup();
		bg.add(urlButton);
		bg.add(fileButton);
		bg.add(classpathButton);
		bg.add(noPictureButton);
		 // URL is the default choice; the current value checked below may override it.
		 urlButton.setSelected(true);
	
		radioBorder.add(radioPanel,BorderLayout.WEST);
		upperPanel.add(radioBorder, BorderLayout.NORTH);
	
		JPanel aFieldPanel = new JPanel(new BorderLayout(6, 6));
		aFieldPanel.add(new JLabel("ImageSourceName"),
			BorderLayout.WEST);
		aFieldPanel.add(sourceNameField = new JTextField(), BorderLayout.CENTER);
		aFieldPanel.add(browseButton = new JButton("..."), BorderLayout.EAST);
		browseButton.setEnabled(false);
		upperPanel.add(aFieldPanel, BorderLayout.SOUTH);
		add(upperPanel,BorderLayout.NORTH);
		previewScroll = new JScrollPane();
		previewScroll.setPreferredSize(new Dimension(60,60));
		add(previewScroll,BorderLayout.CENTER);
		sourceNameField.addActionListener(this);
		urlButton.addActionListener(this);
		fileButton.addActionListener(this);
		classpathButton.addActionListener(this);
		noPictureButton.addActionListener(this);
		browseButton.addActionListener(this);
		// Show the current icon.
		refreshPreview();
    // A null value selects No picture and disables both the field and browse, because no source
    // text applies.
    Icon currentValue = (Icon) owner.getValue ();


    if (currentValue == null) {
        noPictureButton.setSelected(true);
		browseButton.setEnabled(false);
		sourceNameField.setEnabled(false);
        return;
    }
     
    // An icon that is not an ImageSourceIcon keeps the defaults, with URL selected and an empty
    // name field.
    if (!(currentValue instanceof ImageSourceIcon))
        return;
     
    // Source types 1, 2 and 3 select URL, file and classpath. Any other type, such as 0 from the
    // no-argument constructor, keeps URL selected but still copies sourceText into the field.
    switch (((ImageSourceIcon)currentValue).sourceType) {
        case 1: // URL
            urlButton.setSelected(true);
            browseButton.setEnabled(false);
            break;
        case 2: // file
            fileButton.setSelected(true);
            browseButton.setEnabled(true);
            break;
        case 3: // classpath
            classpathButton.setSelected(true);
            browseButton.setEnabled(true);
            break;
    }
    sourceNameField.setText(((ImageSourceIcon)currentValue).sourceText);
	 }

	 /**
	  * Rebuilds the preview from the owner's current value, using an empty label for null. It then
	  * validates so the scroll pane lays out the new view.
	  */
	 void refreshPreview() {
		Icon currentValue = (Icon) owner.getValue();
		previewScroll.setViewportView(currentValue == null ? new JLabel() : new JLabel(currentValue));
		validate();
	 }

	 void applySource() {
		// The prefix follows the selected button. With No picture selected it stays empty, and the
		// bare field text is passed on.
		String prefix = "";
		if (urlButton.isSelected()) {
			prefix = "URL: ";
		} else if (fileButton.isSelected()) {
			prefix = "File: ";
		} else if (classpathButton.isSelected()) {
			prefix = "Classpath: ";
		}
		try {
			owner.setAsText(prefix + sourceNameField.getText());
		} catch (IllegalArgumentException ex) {
			// the editor rejected the source; leave the value as it is
		}
		refreshPreview();
	 }

	 public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == sourceNameField) {
			applySource();
		} else if (src == urlButton) {
			browseButton.setEnabled(false);
			sourceNameField.setEnabled(true);
			applySource();
		} else if (src == fileButton) {
			browseButton.setEnabled(true);
			sourceNameField.setEnabled(true);
			applySource();
			refreshPreview();
		} else if (src == classpathButton) {
			browseButton.setEnabled(true);
			sourceNameField.setEnabled(true);
			applySource();
		} else if (src == noPictureButton) {
			browseButton.setEnabled(false);
			sourceNameField.setEnabled(false);
			// No picture clears the value directly instead of going through setAsText.
			owner.setValue(null);
			refreshPreview();
		} else if (src == browseButton && fileButton.isSelected()) {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new ImageFileFilter());
			// Directories can be approved as well as files, and the chosen path is applied either
			// way.
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			// The absolute path is put into the field, so applySource sends "File: " followed by
			// that path.
			sourceNameField.setText(chooser.getSelectedFile().getAbsolutePath());
			applySource();
		}
	 }
}
