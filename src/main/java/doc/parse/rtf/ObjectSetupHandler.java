/*
 * Saves the current character attributes as the document's defaults and resets the live ones; at
 * onEndElement it merges what the group set into those defaults. Text is ignored, and unlike the
 * paragraph case nothing is registered afterwards.
 */
package doc.parse.rtf;

import tools.core.model.values.DefaultValues;
import app.style2.SprmUtil;

class ObjectSetupHandler extends ChartModel {
    final DocState document;

    public ObjectSetupHandler(DocState outer, DocState state) {
        super(state);
        this.document = outer;
        this.document.defaultCharAttrs = this.document.charAttrs.copy();
        this.document.charAttrs.reset(DefaultValues.DEFAULT);
    }

    @Override
    public void onText(String str) {
    }

    @Override
    public void onEndElement() {
        SprmUtil.merge(this.document.defaultCharAttrs, this.document.charAttrs);
    }
}
