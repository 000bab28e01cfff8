/*
 * Links a document's page setup to a TypedValueStore of print attributes keyed by integer ids. The
 * constructor makes one PageSetup for the document, and both overrides share it. applyAttributes
 * copies values from the store into that setup, skipping the ones marked absent. buildAttributes
 * goes the other way for group 1: it fills the store from the same setup and adds a print scale.
 * Values applied earlier are therefore what a later build reports.
 */
package emo.file.print;

import app.about.TypedValueStore;
import emo.doors.Document2;

public class PrintAttributeHandler extends BasePrintHandler {

	private PageSetup settings;

	public PrintAttributeHandler(Document2 document) {
		super(document);
		this.settings = PageSetup.create(document, null, 4);
		PrintConstants3.setInt(281, 4);
		PrintConstants3.setEnabled(7, false);
		PrintConstants3.setEnabled(8, false);
		PrintConstants3.setEnabled(9, false);
	}

	@Override
	protected TypedValueStore applyAttributes(TypedValueStore typedValueStore) {
		// Nothing is applied unless key 2 is set in the store; the store is returned as it came
		// either way.
		if(typedValueStore.isSet(2)) {
			int orientation = typedValueStore.getInt(285);
			if(orientation != -1) {
				// 0 means landscape, which matches what buildAttributes writes under key 285; any
				// other value except the -1 "absent" marker means portrait.
				this.settings.setLandscape(orientation == 0);
			}

			int paperIndex = typedValueStore.getInt(257);
			// The paper only changes when selectPrinterInteractive returns true.
			if(paperIndex != Double.MIN_VALUE && PrintController.selectPrinterInteractive(null, false)) {
				// An index outside paperIds, such as paperIds.length or any negative value,
				// becomes -1.
				int paperId = paperIndex >= 0 && paperIndex < PageSetup.paperIds.length ? PageSetup.paperIds[paperIndex] : -1;
				this.settings.setPaperId(paperId);
			}

			double width = typedValueStore.getDouble(512);
			// Positive infinity marks an absent double, and every double field below is tested the
			// same way.
			if(width != Double.POSITIVE_INFINITY) {
				this.settings.setWidth((double)width);
			}

			double height = typedValueStore.getDouble(513);
			if(height != Double.POSITIVE_INFINITY) {
				this.settings.setHeight((double)height);
			}

			double leftMargin = typedValueStore.getDouble(514);
			if(leftMargin != Double.POSITIVE_INFINITY) {
				this.settings.setLeftMargin((double)leftMargin);
			}

			double topMargin = typedValueStore.getDouble(515);
			if(topMargin != Double.POSITIVE_INFINITY) {
				this.settings.setTopMargin((double)topMargin);
			}

			double rightMargin = typedValueStore.getDouble(516);
			if(rightMargin != Double.POSITIVE_INFINITY) {
				this.settings.setRightMargin((double)rightMargin);
			}

			double bottomMargin = typedValueStore.getDouble(517);
			if(bottomMargin != Double.POSITIVE_INFINITY) {
				this.settings.setBottomMargin((double)bottomMargin);
			}

			double gutter = typedValueStore.getDouble(518);
			if(gutter != Double.POSITIVE_INFINITY) {
				this.settings.setGutter((double)gutter);
			}

			int bindingMode = typedValueStore.getInt(258);
			if(bindingMode != -1) {
				this.settings.setBindingMode(bindingMode);
			}

			double innerMargin = typedValueStore.getDouble(519);
			if(innerMargin != Double.POSITIVE_INFINITY) {
				this.settings.setInnerMargin((double)innerMargin);
			}

			double outerMargin = typedValueStore.getDouble(520);
			if(outerMargin != Double.POSITIVE_INFINITY) {
				this.settings.setOuterMargin((double)outerMargin);
			}
		}

		return typedValueStore;
	}

	@Override
	public TypedValueStore buildAttributes(TypedValueStore typedValueStore, int index, int group) {
		TypedValueStore result = super.buildAttributes(typedValueStore, index, group);
		// Only group 1 adds page fields; other groups get the base result unchanged.
		switch(group) {
			case 1:
				// 0 for landscape and 1 for portrait, the same coding applyAttributes reads.
				result.setInt(285, this.settings.isLandscape() ? 0 : 1);
				int paperId = this.resolvePaperId(this.settings.getPaperId());
				// -1 means the stored id did not resolve, so a paper is looked up by the page's
				// size instead.
				if(paperId == -1) {
					double width = this.settings.getWidth();
					double height = this.settings.getHeight();
					int orientation = this.settings.isLandscape() ? 0 : 1;
					// landscape pages are matched against the paper size with swapped sides
					if(orientation == 0) {
						width = this.settings.getHeight();
						height = this.settings.getWidth();
					}

					paperId = this.resolvePaperIdBySize((double)width, (double)height);
				}

				result.setInt(257, paperId);
				result.setDouble(512, this.settings.getWidth());
				result.setDouble(513, this.settings.getHeight());
				result.setDouble(514, this.settings.getLeftMargin());
				result.setDouble(515, this.settings.getTopMargin());
				result.setDouble(516, this.settings.getRightMargin());
				result.setDouble(517, this.settings.getBottomMargin());
				result.setDouble(518, this.settings.getGutter());
				result.setInt(258, this.settings.getBindingMode());
				// The scale comes from a fresh controller's settings for type 4, is passed through
				// getScaleFromSettings and is stored under key 259.
				PrintController controller = new PrintController(SystemCheck.getInstance(), 4);
				PrintSettings printSettings = controller.getSettingsFor(4);
				int scale = printSettings.getSettingScale();
				scale = PrintController.getScaleFromSettings(scale, 4, printSettings);
				result.setInt(259, scale);
		}

		return result;
	}
}
