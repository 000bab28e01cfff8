package app.text.run;

/**
 * The effects a run draws its text with, as the style attributes give them: the fill of the
 * glyphs (solid, gradient, pattern or picture by its type), the shading drawn with them (solid or
 * gradient), their border line, the margin, and the effect mode with its level, scale and offset.
 * A part that is not set stays null. PreviewController reads and merges them from the attributes;
 * a run keeps its own copy and hands it to the graphics while it draws (turning the gradients by
 * its text direction and back), then sets NONE so that the runs after it draw plain text.
 */
public class TextEffects implements Cloneable {

	/** No effect at all: set on the graphics after a run with effects has drawn. */
	public static final TextEffects NONE = new TextEffects();

	/** The fill of the glyphs. */
	public TypedEffect fill;

	/** The border line of the glyphs. */
	public BorderStyle border;

	public MarginStyle margin;

	/** The effect mode; 0 is none. */
	public int effectMode;

	public float effectLevel;

	public float effectScale;

	public float effectOffset;

	/** The shading drawn with the text. */
	public ShadingStyle shading;

	/**
	 * A copy that shares no part with this one: every set part is cloned too, so a run's copy can
	 * be changed (the runs turn a gradient's angle while they draw) without touching the effects
	 * it was copied from.
	 */
	@Override
	public Object clone() {
		try {
			TextEffects o = (TextEffects) super.clone();
			o.fill = fill != null ? (TypedEffect) fill.clone() : null;
			o.border = border != null ? (BorderStyle) border.clone() : null;
			o.margin = margin != null ? (MarginStyle) margin.clone() : null;
			o.shading = shading != null ? (ShadingStyle) shading.clone() : null;
			return o;
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	/** Drops the parts; a run calls it before it lets its effects go. */
	public void dispose() {
		fill = null;
		border = null;
		margin = null;
		shading = null;
	}
}
