/*
 * Command subclass that only keeps, in a final field, the BarcodeEditCommand it belongs to.
 */
package app.shape.edit;

import sheet.edit.Command;

class OwnedTask extends Command {
    final BarcodeEditCommand owner;

    OwnedTask(BarcodeEditCommand command) {
        this.owner = command;
    }
}
