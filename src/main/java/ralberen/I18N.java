/*
 * Looks up localized strings in the "MessageCatalog" resource bundle, which is loaded once for the
 * default locale.
 */
package ralberen;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Internationalization class.
 */
public class I18N {
  private static ResourceBundle bundle =
      ResourceBundle.getBundle("MessageCatalog", Locale.getDefault());

  public static String get(String name) {
    return bundle.getString(name);
  }
}
