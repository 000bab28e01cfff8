package app.font.chooser;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * The icon type for the definition of an ImageSourceIcon. This
 * is simply a derivative of the ImageIcon which remembers where
 * its image came from.
 *
 */
public class ImageSourceIcon extends ImageIcon implements Externalizable {

   // 1 = URL, 2 = file, 3 = classpath
   int sourceType;
   String sourceText;
   
   /**
    * Default constructor used in the deserialization.
    */
   public ImageSourceIcon() {
   }

   
   ImageSourceIcon(URL url) {
      super(url);
      sourceType = 1;
   }
   
   
   ImageSourceIcon(String name) {
      super(name);
      sourceType = 2;
   }
   
   
/**
    * Save the external description of the Image Source.
    * @param out The output stream to receive the external description.
    */
   public void writeExternal (ObjectOutput out) throws IOException {
      
      // Writes a boxed Integer and then a String. readExternal reads them back in this order.
      out.writeObject (new Integer (sourceType));
      out.writeObject (sourceText);
   }

   
   
 /**
    * Reads the external description of the Image Source and reloads
    * the image from it.
    * @param in The Input stream providing the stored external image source information.
    */
   public void readExternal (ObjectInput in) throws IOException, ClassNotFoundException {
      
      // Must read exactly the objects and order written by writeExternal.
      sourceType = ((Integer)in.readObject()).intValue();
      sourceText = (String) in.readObject();

      ImageIcon icon = null;
      // Only URL (1) and file (2) reload an image. Any other type keeps its type and text but gets
      // no image.
      switch (sourceType) {
      
          case 1:
              try {
                  icon = new ImageIcon(new java.net.URL (sourceText));
              }
              catch (MalformedURLException e) {
                  // A malformed URL leaves the icon without an image, but the fields just read are
                  // kept.
                  return;
              }
              break;
              
          case 2:
              icon = new ImageIcon (sourceText);
              break;
      }
      
      if (icon != null) {
         setImage (icon.getImage());
      }
      
   }
}
