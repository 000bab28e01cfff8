/*
 * Contract for reading a ViewSettings and applying one within an application context.
 */
package app.sheet.format;

import emo.system.AppContext2;

public interface ViewSettingsProvider {

	public ViewSettings getSettings();

	public void apply(AppContext2 app, ViewSettings settings);

}
