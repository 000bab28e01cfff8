package app.command2;

import emo.interfaces.graphics.ISolidObject;
import sheet.edit.CompoundEdit;

public class EditCommandBase extends CompoundEdit {
	public EditCommandBase(Object model, ISolidObject[] objects) {
	}
	public EditCommandBase(Object model, ISolidObject object) {
	}
}
