package app.sheet.calc;

/**
 * One dependent registered against a range of a sheet's dependency cache: what depends on the
 * range (a ViewState) and the next dependent registered against the same range.
 */
class EdgeNode {
    final ViewState payload;
    EdgeNode next;

    EdgeNode(ViewState payload) {
        this.payload = payload;
    }
}
