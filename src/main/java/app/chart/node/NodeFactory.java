/*
 * Maps stream type codes to new, empty node instances and returns null for unknown codes. Also
 * builds one character node per char of a content array.
 */
package app.chart.node;

public class NodeFactory
{
	public static Node2 createNode(short type)
	{
		switch(type)
		{
		case 1:
			return new StyledNode();

		case 3:
			return new ColumnIndexNode();

		case 14:
			return new TableNode();

		case 19:
			return new RawDataNode();

		case 17:
			return new MarkNode();

		case 16:
			return new ParagraphNode();

		case 15:
			return new ChoiceNode();

		case 18:
			return new SparseGroupNode();

		case 6:
			return new ScaledGroupNode();

		case 5:
			return new SparseNode();

		case 12:
			return new GroupNode();

		case 13:
			return new ListNode();

		case 11:
			return new SingleNode();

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

		// Every node shares the same style reference, and empty content yields an empty array.
		for(int i = 0; i < length; i++)
		{
			leafs[i] = new CharNode(content[ i ],style);
		}
		return leafs;
	}
}
