package app.text.run;

/**
 * A fill by its type: 1 solid colour (solid), 2 gradient (gradient), 3 texture placed in the
 * filled bounds (texture), 4 two-colour pattern (pattern); 0 is a fill with no detail. Only the
 * part of the type is read.
 */
public class TypedEffect implements Cloneable {

	public byte type;

	public ColorIndexStyle solid;

	public GradientStyle gradient;

	public TextStyle texture;

	public ColorPairStyle pattern;

	protected Object clone() throws CloneNotSupportedException {
		TypedEffect o = (TypedEffect) super.clone();
		o.solid = solid != null ? (ColorIndexStyle) solid.clone() : null;
		o.gradient = gradient != null ? (GradientStyle) gradient.clone() : null;
		o.texture = texture != null ? (TextStyle) texture.clone() : null;
		o.pattern = pattern != null ? (ColorPairStyle) pattern.clone() : null;
		return o;
	}
}
