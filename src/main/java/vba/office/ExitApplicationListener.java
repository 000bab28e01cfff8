/*
 * On an action event, shuts the program down in a fixed order. It logs, closes everything through
 * mainControl, deletes the temp directory, ends the native media process, clears the media cache,
 * and then calls System.exit(0).
 */
package vba.office;

import emo.commonkit.mediaplayer.NativeMediaServiceMethods;

import app.media.MediaInserter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExitApplicationListener implements ActionListener{
	final AbstractApplication app;
	
	ExitApplicationListener(AbstractApplication iapp) {
		app = iapp;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		app.writeLog("AbstractApplication::delay exit");
		app.mainControl.closeAll();
		app.deleteTempDir();
		NativeMediaServiceMethods.ExitProcess();
		MediaInserter.clearMediaCache();
		// Exit has to come last because no statement after it runs, so every cleanup step must
		// finish first.
		System.exit(0);
	}

}
