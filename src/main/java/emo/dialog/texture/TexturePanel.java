/*
 * Hosts a texture chooser list (EditorHost) in a scroll pane, together with a caption, a
 * description line and a button that loads an image file as a custom texture. The chooser's
 * property and action events come back to this panel, which republishes them as its own
 * "stateChange", "FocusChange" and "ActionPerformed" changes. setTexture reads a texture from an
 * attribute table into the chooser, and findSelectedIndex writes the chooser's choice back into
 * that same table, so setTexture must run first. release detaches the listeners and nulls the
 * parts.
 */
package emo.dialog.texture;

import app.storage.ContentHelper;
import game.commonkit.CellAttributes3;
import emo.commonkit.image.ImageUtils;
import emo.doors.AttrTable;
import emo.doors.ImageObject2;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.system.AppContext2;
import emo.system.MessageBox;
import ui.LayoutMetrics;
import app.panel.geometry.ColorDialogGeometry;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class TexturePanel extends JPanel implements
		PropertyChangeListener, ActionListener {

	private AppContext2 context;
	private ELabel textureLabel;
	private JScrollPane scrollPane;
	private ELabel descriptionLabel;
	private EButton otherButton;
	private char otherMnemonic = 'O';
	private EditorHost chooser;
	/**
	 * Index of the entry in document; it stays -1 until setTexture or findSelectedIndex sets it.
	 */
	private int selectedIndex = -1;

	private boolean fileAccepted;

	private AttrTable document;
	private int attrKey = 268435479;
	private EDialog dialog;

	public TexturePanel(AppContext2 appContext, EDialog dialog) {
		this.context = appContext;
		this.dialog = dialog;
		chooser = new EditorHost();
		scrollPane = chooser.getScrollPane();
		// With a null layout, every child is placed by explicit bounds taken from
		// ColorDialogGeometry.
		this.setLayout(null);

		// add texture chooser panel to this panel
		textureLabel = new ELabel("\u7eb9\u7406(T):");
		textureLabel.added(this, ColorDialogGeometry.left, ColorDialogGeometry.top);
		textureLabel.setDisplayedMnemonic('T');
		textureLabel.setLabelFor(chooser);

		// Registers VK_T, which matches the label's mnemonic, on the dialog for reaching the
		// chooser.
		dialog.addKey(chooser, KeyEvent.VK_T);
		chooser.addPropertyChangeListener(this);
		chooser.addActionListener(this);
		this.add(scrollPane);
		scrollPane.setBounds(ColorDialogGeometry.left + 0,
				ColorDialogGeometry.top * 2 + LayoutMetrics.labelHeight,
				ColorDialogGeometry.listWidth, ColorDialogGeometry.listHeight);

		// add pattern description label to this panel
		descriptionLabel = new ELabel("");
		descriptionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		descriptionLabel.setBorder(EBorder.TEXT_BORDER);
		// The description sits one gap below the list, and the button sits below it, right-aligned
		// with the list's right edge.
		descriptionLabel.added(this, ColorDialogGeometry.left, scrollPane.getY()
				+ LayoutMetrics.gap + ColorDialogGeometry.listHeight);
		descriptionLabel.setSize(new Dimension(ColorDialogGeometry.listWidth,
				ColorDialogGeometry.descriptionHeight));

		// add other button
		otherButton = new EButton("\u5176\u4ed6\u7eb9\u7406(O)...");
		otherButton.added(this, ColorDialogGeometry.left - ColorDialogGeometry.buttonWidth	+ ColorDialogGeometry.listWidth,
						descriptionLabel.getHeight() + descriptionLabel.getY()
								+ LayoutMetrics.gap, ColorDialogGeometry.buttonWidth,null);
		otherButton.setMnemonic(otherMnemonic);
		otherButton.addActionListener(this);
	}

	// This method forwards the chooser's events and updates the pattern description label
	public void propertyChange(PropertyChangeEvent evt) {
		// "hasSelected" is passed on only when the chooser actually has a selection.
		if (evt.getPropertyName().equals("hasSelected")) {
			if (chooser.getSelectedIndex() != -1)
				firePropertyChange("stateChange", false, true);
		} else if (evt.getPropertyName().equals("description")) {
			String label = (String) evt.getNewValue();
			// Only the file name is shown: with "/" as separator, "/textures/wood.png" becomes
			// "wood.png". The new value must be a non-null String.
			if (label.lastIndexOf(File.separator) != -1) {
				label = label.substring(label.lastIndexOf(File.separator) + 1);
			}
			descriptionLabel.setText(label);
		} else if (evt.getPropertyName().equals("FocusChange")) {
			firePropertyChange("FocusChange", false, true);
		}
	}

	// This method applies the texture attribute to the chooser
	
	public void setTexture(AttrTable attrTable, int index, BufferedImage image) {
		document = attrTable;
		selectedIndex = index;

		// A variant of -1 means the entry has no texture, and the chooser's selection is cleared.
		if (CellAttributes3.getGradientVariant(attrTable, attrKey, selectedIndex) != -1) {// fill mode
			int textureMode = chooser.getSelectedIndex();
			// show custom texture
			int txtrMode = CellAttributes3.getGradientVariant(attrTable, attrKey, selectedIndex);
			// Variants of 32 and above take the custom-texture path; smaller values are used
			// directly as chooser indices.
			if (txtrMode >= 32) {
				// A ready image is handed over with its path and name; otherwise the chooser loads
				// the file at the stored path.
				if (image != null) {
					chooser.setTextureImage(CellAttributes3.getTexturePath(attrTable, attrKey, selectedIndex), image,
							   CellAttributes3.getPictureName(attrTable, attrKey, selectedIndex));
				} else {
					ImageObject2 iol = CellAttributes3.getTextureObject(attrTable, attrKey, selectedIndex);
					String attval = CellAttributes3.getTexturePath(attrTable, attrKey, selectedIndex);
					if (attval != null) {
						// When the stored image object's link path differs from the stored texture
						// path, the path is first resolved against the link path.
						if (iol != null && ! (ContentHelper.isSamePath(iol.getLinkPath(), attval)) ) {
							attval = ContentHelper.resolvePath(iol.getLinkPath(), attval);
						}
						chooser.setTextureFile(attval, CellAttributes3.getPictureName(attrTable, attrKey, selectedIndex));
					}
				}
			} else {// not show custom texture
				// The selection changes only when it differs from the current one.
				if (textureMode != txtrMode) {
					chooser.setSelectedIndex(txtrMode);
				}
			}
		} else {
			if (chooser.getSelectedIndex() != -1) {
				chooser.setSelectedIndex(-1);
			}
		}

	}

	// This method selects texture of the editor host
	protected void selectTexture(int index) {
		chooser.select(index);
		chooser.revalidate();
	}

	// This method encodes chooser's texture 
	public int findSelectedIndex() {
		// Writes the chooser's index, texture name and file path into document under attrKey;
		// document stays null until setTexture has run.
		selectedIndex = CellAttributes3.encodeText(document, attrKey, -1, chooser.getSelectedIndex(),
				chooser.getTextureName(), chooser.getFilePath(), 0);
		return selectedIndex;
	}

	// This method anchors the texture at the destination shape's bounds
	public TexturePaint getClippedPaint(Shape dstShape) {
		TexturePaint tp = chooser.getTexturePaint(false);
		// Re-anchors the chooser's tile at the shape's integer bounds, so tiling starts at the
		// shape's top-left, and cuts the tile size to whole pixels. Bounds at (40, 30) with a
		// 64.7×32 tile give Rectangle(40, 30, 64, 32). With no shape or no paint, the chooser's
		// paint is returned as it is, possibly null.
		if(dstShape != null && tp != null) {
			Rectangle shapeBounds = dstShape.getBounds();
			TexturePaint clippedPaint = new TexturePaint(tp.getImage(), new Rectangle(shapeBounds.x, shapeBounds.y, (int)tp.getAnchorRect().getWidth(), (int)tp.getAnchorRect().getHeight()));
			return clippedPaint;
		}
		return tp;
	}

	// Return selected index.
	public int getSelectedIndex() {
		return chooser.getSelectedIndex();
	}

	// Return the chooser's color.
	public Color getColor() {
		return chooser.getColor();
	}

	// Pass the swatch on to the chooser.
	public void setTextureStyle(PaintSwatch s) {
		chooser.setSwatch(s);
	}

	protected EditorHost getChooser() {
		return chooser;
	}

	// "Other Texture" button response
	public void actionPerformed(ActionEvent e) {
		// Here the only EButton source is the other-texture button; actions from the chooser fall
		// through to the else branch.
		if (e.getSource() instanceof EButton) {
			String[] filePath = ImageUtils.chooseImagesFromDialog(context, dialog, "\u9009\u62e9\u7eb9\u7406");
			
			this.revalidate();

			// A cancelled dialog, or one with no first path, does nothing more. A path with no '.'
			// anywhere is rejected with a warning and is not loaded.
			if (filePath == null || filePath[0] == null)
				return;
			
			if(filePath[0].indexOf('.') == -1) {				
				MessageBox.showMessage("w10247",filePath[0],"");
				return;
			}
			
			// FocusChange is fired only when the chooser accepted the file.
			fileAccepted = chooser.loadFile(filePath[0]);
			if (fileAccepted) {
				firePropertyChange("FocusChange", false, true);
			}
		} else {
			firePropertyChange("ActionPerformed", false, true);
		}
	}

	void setDialog(EDialog dialog) {
		otherButton.setDialog(dialog);
	}

	public void release() {
		// Listeners come off first. The panel's methods rely on chooser, so the panel must not be
		// used after this.
		otherButton.removeActionListener(this);
		chooser.removePropertyChangeListener(this);
		chooser.removeActionListener(this);
		scrollPane.removeAll();
		scrollPane.setAutoscrolls(false);
		scrollPane = null;
		this.chooser.release();
		chooser = null;
		removeAll();

		textureLabel.setLabelFor(null);
		textureLabel = null;
		selectedIndex = -1;
		otherButton = null;
	}

	// This method checks if texture file exists
	public boolean checkFileExists() {
		// getFilePath must be non-null. An empty path counts as no file and passes; a path that
		// does not exist shows a warning and returns false.
		String file = chooser.getFilePath();
		if(!file.equals("")){
			File f = new File(file);
			if (f != null) {
				if (f.exists()) {
					//Texture file is set
				}
				else{
					//Texture file is not exists
					MessageBox.show("w11535");
					return false;
				}
			}
		}
		return true;
	}
	
	// This method returns the texture image
	public BufferedImage getTextureImage() {
		TexturePaint tp = chooser.getTexturePaint(false);
		// Returns null when the chooser has no texture paint.
		if (tp == null) {
			return null;
		}
		return tp.getImage();
	}
}
