/*
 * A root node wrapping exactly one GroupNode2 body. Child lookups, offsets and length all come
 * from the body, and layout lays out the body with this node as its parent.
 */
package app.chart.node;

import app.chart.io.RecordReader;
import app.doc.group.ContainerNode;
import app.doc.group.GroupNode;
import app.view2.ViewItem;
import emo.doors.DoorData;
import emo.system.AppContext2;

import java.io.IOException;

public class RootNode3 extends AbstractNode
{
	GroupNode2 body;

	RootNode3()
	{
		body = new GroupNode2();
	}

	RootNode3(Node2[] children)
	{
		body = new GroupNode2(children);
	}

	public final int layout(Node2 parent, int offset)
	{
		super.layout(parent,offset);
		return body.layout(this,offset);
	}

	public static final RootNode3 create(Node2[] children)
	{
		return new RootNode3(children);
	}

	public int getType()
	{
		return 0;
	}

	public GroupNode2 getBody()
	{
		return body;
	}

	public MarkerList getCharStyle()
	{
		return parent.getCharStyle();
	}

	public Node2 read(AppContext2 appc, RecordReader reader)
		throws IOException
	{
		// The stream must hold a type 100 group here, or the cast throws ClassCastException.
		this.body = (GroupNode2)NodeReader.readNode(appc, reader);
		return this;
	}

	public int indexAt(int offset)
	{
		// Returns 0 when the offset lies in the body's [start, end) range, else -1.
		return (body.getStart() <= offset && body.getEnd() > offset)? 0 : -1;
	}

	public Node2 childAt(int index)
	{
		return body;
	}

	public int getStart()
	{
		return body.getStart();
	}

	public int getEnd()
	{
		return body.getEnd();
	}

	public int getLength()
	{
		return body.getLength();
	}

	public ViewItem createView(DoorData ve)
	{
		GroupNode group = new GroupNode(ve, 0);
		ContainerNode[] ch = new ContainerNode[1];
		// The body's view is wrapped in a single-child GroupNode.
		ch[0] = (ContainerNode)childAt(0).createView(ve);
		group.setChildren(ch);
		return group;
	}
}
