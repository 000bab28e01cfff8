/*
 * Builds ISolidObject shapes from a raw Vector of objects, optionally at a point or with a type
 * and mediator, and draws labels.
 */
package doc.edit;

import app.props.CellAddress;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import java.util.Vector;

public interface ShapeFactory
{
    ISolidObject createShape(Vector objects);

    ISolidObject createShapeAt(Vector objects, float x, float y);

    ISolidObject createShapeWith(Vector objects, int type, IShapeMediator mediator);

    void drawLabel(int x, int y, int type, String label, CellAddress address);
    
}
