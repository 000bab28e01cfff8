/*
 * An empty public class with no fields or methods, so it carries no behavior.
 */
package game.commonkit;

public class Placeholder {
}
