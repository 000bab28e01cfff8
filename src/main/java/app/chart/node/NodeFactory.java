package app.chart.node;

public class NodeFactory
{
	public static Node2 createNode(short type)
	{
		switch(type)
		{
		case 1:
			return new BodyNode();

		case 3:
			return new InlineNode();

		case 14:
			return new TableNode();

		case 19:
			return new CellNode();

		case 17:
			return new ImageNode();

		case 16:
			return new RadicalNode();

		case 15:
			return new FractionNode();

		case 18:
			return new ScriptNode();

		case 6:
			return new FenceNode();

		case 5:
			return new OperatorNode();

		case 12:
			return new BlockNode();

		case 13:
			return new LineNode();

		case 11:
			return new DrawingNode();

		case 100:
			return new GroupNode2();
		
		case 106:
			return new CharNode();

		case 0:
			return new RootNode3();

		default:
			return null;
		}
	}

	/**
	 * Generate an array of char nodes for the content, each with the given style.
	 */
	public static final Node2[] createCharNodes(char[] content, AttributeSet2 style)
	{
		int length = content.length;
		Node2[] leafs = new Node2[ length ];

		for(int i = 0; i < length; i++)
		{
			leafs[i] = new CharNode(content[ i ],style);
		}
		return leafs;
	}
}
