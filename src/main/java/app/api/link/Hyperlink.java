package app.api.link;

import emo.system.AppContext2;
import tools.word.model.Host;

/**
 * A hyperlink of a text document, as the document's hyperlink list hands it out
 * (app.bridge.HyperlinkList returns app.bridge.Hyperlink2 objects through it).
 */
public interface Hyperlink
   {
      void setText(String value);

      String getText();

      /** The text range the link covers. */
      Host getRange();

      void setAddress(String value);

      String getAddress();

      void setTarget(String value);

      String getTarget();

      void setFrame(int value);

      int getFrame();

      void setIndexValue(int value);

      int getIndexValue();

      void setBookmark(String value);

      String getBookmark();

      void setMode(int value);

      void setFlag(int value);

      void setType(int value);

      void setDisplay(String value);

      String getDisplay();

      void setLevel(int value);

      void setStep(int value);

      int getStep();

      void setCount(int value);

      int getCount();

      void setSize(int value);

      int getSize();

      int getWidth();

      int getHeight();

      int getOffset();

      int getAnchor();

      String getDisplayText();

      void setDisplayText(String value);

      /** The text shown when the pointer rests on the link. */
      String getScreenTip();

      void setScreenTip(String tip);

      /** The address the link leads to, resolved against the application. */
      String resolve(AppContext2 app);

      void refresh();
   }
