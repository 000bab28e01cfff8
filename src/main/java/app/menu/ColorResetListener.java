/*
 * Timer callback that opens a screen-capture dialog and, when a color comes back, stores it in the
 * shared context under the Timer class key. It then re-enters command 755 with state -1, whose
 * branch takes that stored color out again through putKey.
 */
package app.menu;

import emo.system.AppContext2;

import app.capture.ScreenCaptureDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

// picks a color from the screen and applies it as the highlight color
class ColorResetListener implements ActionListener {
   final ViewCommands commands;
   private final AppContext2 control;

   ColorResetListener(ViewCommands viewCommands, AppContext2 appContext2) {
      this.commands = viewCommands;
      this.control = appContext2;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      Color col = new ScreenCaptureDialog(this.control.ownerWindow).getColor();
      if (col != null) {
         this.control.putKey(Timer.class, col);
         this.commands.perform(755, 0, null, -1, 0);
      }
   }
}
