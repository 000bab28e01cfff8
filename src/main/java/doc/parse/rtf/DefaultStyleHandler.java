/*
 * Saves the paragraph attributes that are current when the handler is created as the document's
 * defaults, resets the live attributes, and at onEndElement merges what the group set into those
 * defaults and registers them; text is ignored.
 */
package doc.parse.rtf;

import tools.core.model.values.DefaultValues;
import app.style2.SprmUtil;

class DefaultStyleHandler extends ChartModel {
    final DocState document;

    public DefaultStyleHandler(DocState outer, DocState state) {
        super(state);
        this.document = outer;
        this.document.defaultParaAttrs = this.document.paraAttrs.copy();
        this.document.paraAttrs.reset(DefaultValues.DEFAULT);
    }

    @Override
    public void onText(String str) {
    }

    @Override
    public void onEndElement() {
        SprmUtil.merge(this.document.defaultParaAttrs, this.document.paraAttrs);
        this.document.registerParaAttrs(this.document.defaultParaAttrs);
    }
}
