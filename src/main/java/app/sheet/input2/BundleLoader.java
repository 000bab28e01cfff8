/*
 * Wraps a ResourceBundle lookup for a fixed base name and locale as a PrivilegedAction whose run
 * returns the loaded bundle.
 */
package app.sheet.input2;

import java.security.PrivilegedAction;
import java.util.Locale;
import java.util.ResourceBundle;

final class BundleLoader implements PrivilegedAction {
   private final String baseName;
   private final Locale locale;

   public BundleLoader(String baseName, Locale locale) {
      this.baseName = baseName;
      this.locale = locale;
   }

   @Override
   public Object run() {
      // A missing bundle makes getBundle throw MissingResourceException.
      return ResourceBundle.getBundle(this.baseName, this.locale);
   }
}
