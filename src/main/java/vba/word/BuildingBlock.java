package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * A building block (a stored piece of document content of a gallery) as the macro object model
 * hands it out; a content control's getBuildingBlock and insertBuildingBlock take it.
 */
public class BuildingBlock extends OfficeBaseImpl {

	public BuildingBlock(Application application, Object parent) {
		super(application, parent);
	}
}
