package app.tools.api;

/**
 * The motion path of an effect, reached through {@link IEffectOptions#getPath()}.
 */
public interface IEffectPath {
}
