package app.tools.api;

/**
 * The enhancement of an effect: the preset it plays, by name, or a linked name.
 */
public interface IEffectEnhancement {

	String getPresetName();

	void setPresetName(String s);

	void clearPreset();

	void setLinkName(String s);
}
