/*
 * Pairs a string with a byte tag; toString returns the string alone.
 */
package formula.eval;

class TextHolder {
    String text;
    byte kind;

    @Override
    public String toString() {
        return this.text;
    }
}
