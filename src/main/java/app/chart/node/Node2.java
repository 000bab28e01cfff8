package app.chart.node;

import app.chart.io.RecordReader;
import app.view2.ViewItem;
import emo.doors.DoorData;
import emo.system.AppContext2;

import java.io.IOException;

public interface Node2
{
	/**得到当前结点的属性。
	  **/
	public AttributeSet2 getStyle();
	/** 得到当前结点要显示字符的文档位置索引。
	 */
	public int getStart();
	/**得到当前结点的所包含的最大的文档位置索引，注意这个索引值不在结点的范围内。它可能是下一个结点的起始偏移量。
	 **/
	public int getEnd();
	/**
	 * 得到当前结点的实际长度。
	 **/
	public int getLength();
	/**得到当前结点的深度。
	 **/
	public int getDepth();
	/**得到当前结点的类型
	 **/
	public int getType();
	/**
	 * 结点是否被禁止。
	 */
	public boolean isEnabled();
	/**把当前结点作为group返回
	 **/
	public TreeAccess asContainer();
	/**得到字符样式。
	 */
	public MarkerList getCharStyle();
	/**进行树的分层。
	 *@param root 父结点。
	 *@param start 字符的起始偏移量。
	 *@return The length the node have been layout。
	 **/
	public int layout(Node2 root,int start);
	/**返回当前结点层次中父结点的引用。
	 **/
	public Node2 getParent();
	/**表示结点是否是原子结点。
	 */
	public boolean isAtomic();
	/**
	 * 从文件中进行读取
	 */
	public Node2 read(AppContext2 appc, RecordReader reader)
	throws IOException;

	/**
	 * 建立当前节点的视图
	 *
	 */
	public ViewItem createView(DoorData ve);

	 /** 返回字符映射后的编码值。
	  **/
	 public short mapChar(short ch);
}
