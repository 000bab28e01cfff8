/*
 * Adapts a BorderState link record, tied to a TextEditor, to the Hyperlink API so callers can read
 * and write link properties through one object. Nearly every accessor forwards straight to the
 * BorderState. getRange builds a TextRange3 over the editor from the link's span or its stored
 * offsets, and refresh reopens the link while message boxes are kept silent. The wrapper holds no
 * state beyond its two references, so it can be created freshly each time a link is looked up.
 */
package app.bridge;

import app.api.link.Hyperlink;
import tools.word.model.Host;
import app.doc.attrs.TextSpan;
import app.doc.util.TextEditor;
import app.hyperlink.dialog.BorderState;
import app.hyperlink.dialog.ExternalLinks;
import app.doc.model.DocumentModel;
import emo.system.AppContext2;
import emo.system.MessageBox;

public class Hyperlink2 implements Hyperlink
   {
      /**
       * Editor whose document gives span positions their meaning and which owns any TextRange3
       * returned from getRange.
       */
      private TextEditor document;
      /**
       * Backing link record; all reads and writes go to it, so changes show up in every wrapper
       * around the same record.
       */
      private BorderState hyperlink;

      public Hyperlink2(TextEditor document, BorderState hyperlink)
      {
         this.document = document;
         this.hyperlink = hyperlink;
      }

      @Override
      public void setText(String value)
      {
         hyperlink.setText(value);
      }

      @Override
      public String getText()
      {
         return hyperlink.getText();
      }

      /**
       * Prefers the span, whose positions are resolved against the current document, and falls
       * back to the stored start and length only when no span exists.
       */
      @Override
      public Host getRange()
      {
         DocumentModel doc = document.getDocument();
         TextSpan span = hyperlink.getSpan();
         long start, end;
         if (span != null) {
            start = span.getStartPosition(doc);
            end = span.getEndPosition(doc);
         } else {
            // Without a span, end is start plus length, e.g. start 10 and length 5 give the range
            // 10 to 15.
            start = hyperlink.getStart();
            end = start + hyperlink.getLength();
         }
         return new TextRange3(document, start, end);
      }

      @Override
      public void setAddress(String value)
      {
         hyperlink.setAddress(value);
      }

      @Override
      public String getAddress()
      {
         return hyperlink.getAddress();
      }

      @Override
      public void setTarget(String value)
      {
         hyperlink.setTarget(value);
      }

      @Override
      public String getTarget()
      {
         return hyperlink.getAddress();
      }

      @Override
      public void setFrame(int value)
      {
         hyperlink.setFrame(value);
      }

      @Override
      public int getFrame()
      {
         return hyperlink.getFrame();
      }

      @Override
      public void setIndexValue(int value)
      {
         hyperlink.setIndexValue(value);
      }

      @Override
      public int getIndexValue()
      {
         return hyperlink.getIndexValue();
      }

      @Override
      public void setBookmark(String value)
      {
         hyperlink.setBookmarkName(value);
      }

      @Override
      public String getBookmark()
      {
         return hyperlink.getBookmarkName();
      }

      @Override
      public String getScreenTip()
      {
         return hyperlink.getTooltip();
      }

      @Override
      public void setScreenTip(String tip)
      {
         hyperlink.setTooltip(tip);
      }

      @Override
      public void setMode(int value)
      {
         hyperlink.setMode(value);
      }

      @Override
      public void setFlag(int value)
      {
         hyperlink.setFlag(value);
      }

      @Override
      public void setType(int value)
      {
         hyperlink.setType(value);
      }

      /**
       * Display text is written through setText, so setting it also changes what getText returns.
       */
      @Override
      public void setDisplay(String value)
      {
         hyperlink.setText(value);
      }

      @Override
      public String getDisplay()
      {
         return hyperlink.getDisplay();
      }

      @Override
      public void setLevel(int value)
      {
         hyperlink.setLevel(value);
      }

      @Override
      public void setStep(int value)
      {
         hyperlink.setStep(value);
      }

      @Override
      public int getStep()
      {
         return hyperlink.getStep();
      }

      @Override
      public void setCount(int value)
      {
         hyperlink.setCount(value);
      }

      @Override
      public int getCount()
      {
         return hyperlink.getCount();
      }

      @Override
      public void setSize(int value)
      {
         hyperlink.setSize(value);
      }

      @Override
      public int getSize()
      {
         return hyperlink.getSize();
      }

      @Override
      public int getWidth()
      {
         return hyperlink.getWidth();
      }

      @Override
      public int getHeight()
      {
         return hyperlink.getHeight();
      }

      @Override
      public int getOffset()
      {
         return hyperlink.getOffset();
      }

      @Override
      public int getAnchor()
      {
         return hyperlink.getAnchor();
      }

      /**
       * Reads the same value as getDisplay; setDisplayText likewise ends in setText.
       */
      @Override
      public String getDisplayText()
      {
         return getDisplay();
      }

      @Override
      public void setDisplayText(String value)
      {
         setDisplay(value);
      }

      /**
       * Resolution is left entirely to the BorderState, using the given application context.
       */
      @Override
      public String resolve(AppContext2 app)
      {
         return hyperlink.resolve(app);
      }

      @Override
      public void refresh()
      {
         // The current silent setting is saved first so it can be put back after the link opens,
         // rather than forcing it off.
         boolean disable = MessageBox.isSilent();
         MessageBox.setSilent(true);
         // Opening runs while silent, so any message boxes it would raise are suppressed.
         ExternalLinks.openLink(hyperlink);
         MessageBox.setSilent(disable);
      }
   }
