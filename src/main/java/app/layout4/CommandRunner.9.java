package app.layout4;

import app.doc.jalsalio.data.JalsaLioData;
import shape.undo.DataPointerAction;
import shape.undo.ShapeTypeSwapAction;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.shape.edit.BarcodeEditCommand;
import game.commonkit.ShapeObjectUtils;
import emo.doors.CellObjectSheet;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.link.ClipItem;
import java.util.ArrayList;

/**
 * 处理智能图节点操作的类。
 */
public class CommandRunner implements ShapeInteractionListener, ShapeHandler, Runnable{
	/**
	 * When non-null, this tree is edited alongside the shapes. Each branch checks for null and
	 * otherwise counts data-backed nodes.
	 */
	private JalsaLioRoot pendingState;
	private ISolidObject target;
	private IShapeMediator mediator;

	/**
	 * 删除指定的智能图的节点。
	 * 
	 * @param shape 指定的智能图。
	 * @param nodesToRemove 要删除的节点。
	 * @param interaction 接收撤销编辑的对象。
	 * @param ignoreOppositePosition 为true且存在对立节点时，只更新节点样式而不删除。
	 * @param oppositeNode 对立位置的节点。
	 * @param reAnchor 删除后是否选中下一个节点。
	 * @param createObject 节点不足时是否补建占位节点。
	 * @return 如果处理了删除返回true，否则返回false。
	 */
	private boolean editNode(JalsaLioShape shape, ISolidObject nodesToRemove, BarcodeEditCommand interaction, boolean ignoreOppositePosition, ISolidObject oppositeNode, boolean reAnchor, boolean createObject) {
		// Null input changes nothing and reports false, as does a veto from the layout rules
		// below.
		if(shape==null || nodesToRemove==null) return false;
		JalsaLioLayoutHelper helper = new JalsaLioLayoutHelper(shape);
		if (LayoutRules.preventsRemoval(mediator, nodesToRemove, helper, interaction))
			return false;
		int st = shape.getJalsaLio_Type();
		ISolidObject context = nodesToRemove.getLeaderObject();
		ISolidObject[] nodesA = context.getEmployeeObjects();
		int nodesALen = nodesA == null ? 0 : nodesA.length;
		// A parent without a child list is not handled.
		if (nodesALen < 1) return false;
		int[] employees = shape.getEmployee();
		int elen = employees == null ? 0 : employees.length;
		boolean hasO = oppositeNode != null;
		int leader = nodesToRemove.getLeader();
		boolean isCol = false;
		// The opposite node has two roles. If its column equals the node's leader, it is the
		// parent itself (isCol). If it shares the node's leader, it is a sibling. Otherwise it is
		// dropped. hasO and n_link are taken before the drop, so they still describe the argument
		// that was passed in.
		int n_link = hasO ? oppositeNode.getColumnNumber() : -1;
		if (oppositeNode != null) {
			if (leader == n_link) {
				isCol = true;
			} else if (leader != oppositeNode.getLeader()){
				oppositeNode = null;
			}
		}
		int column = nodesToRemove.getColumnNumber();
		int sColumn = shape.getColumnNumber();
		int layer = 0;
		//计算层级
		if (sColumn != leader) {
			ISolidObject pre = context;
			int pc = leader;
			while(pc != sColumn){
				pc = (pre = pre.getLeaderObject()).getColumnNumber();
				layer++;
			}
		}

		ISolidObject[] nodesO = nodesToRemove.getEmployeeObjects();//当前节点的子节点
		int nodesOLen = nodesO == null ? 0 : nodesO.length;//当前节点的子节点数量
		ISolidObject[] nodesO_order = JalsaLioUtil.filterNodes(nodesO);
		int nodesOLen_t = nodesO_order == null ? 0 : nodesO_order.length;//过滤后的子节点数量
		// The removal mode depends on the layout type and the layer. At the top level it uses the
		// filtered child count, and below that the sibling count.
		int choice = LayoutRules.getRemoveMode(st, layer == 0 ? nodesOLen_t : nodesALen, layer);
		// Type 110 always uses mode 1. With exactly 5 siblings it adds assists first and then
		// treats the node as childless, so later steps neither move nor delete its children.
		// nodesOLen_t is not reset.
		if(st == 110) {
			choice = 1;
			if (nodesALen == 5) {
				addAssistNodes(shape, interaction, shape.getCellObjectSheet(), mediator.getActiveMasterLibs(), nodesA, false);
				nodesO = null;
				nodesOLen = 0;
			}
		}
		// Mode 0 hands the whole removal to clearNodes.
		if (choice == 0) {
			LayoutRules.clearNodes(mediator, shape, new ISolidObject[]{nodesToRemove}, interaction, pendingState);
			return true;
		}

		int[] employeesO = context.getEmployee();
		// For mode 2, unfiltered children also count as a placeholder, as set below.
		boolean hasPlaceholder = nodesOLen_t > 0;

		if (choice == 1 || choice == 2) {
			if (choice == 2 && !hasPlaceholder && nodesOLen > 0) {
				hasPlaceholder = true;
			}
			//index是删除节点对应的状态中的位置
			int index = -1;
			// For a childless node below the top level, the entry in the shape's list is found
			// through its parent's column. Otherwise it is found through its own column. If
			// nothing matches, index stays -1.
			int searchColumn = layer != 0 && !hasPlaceholder? leader : column;
			for(int i = 0; i < elen; i++){
				if(searchColumn == employees[i]){
					index = i;
					break;
				}
			}
			// Childless node below the top level. It alone is handled here, and one placeholder
			// entry is dropped from the state's child list, searching from the end.
			boolean canProcess = layer != 0 && !hasPlaceholder;
			if (canProcess) {
				if(pendingState != null){
					pendingState.prepareEdit();
					JalsaLioNode removed = (JalsaLioNode)pendingState.getChildAt(index);
					for (int i = (removed == null ? 0 : removed.getChildCount()) - 1; i >= 0; i--) {
						JalsaLioNode sn = (JalsaLioNode) removed.getChildAt(i);
						if(sn.isPlaceholder()) {
							removed.remove(i);
							break;
						}
					}
				}

				// With an opposite node and ignoreOppositePosition set, the node stays and is only
				// restyled.
				boolean removeO = hasO && ignoreOppositePosition;
				if (!removeO) {
					if(choice == 1) {
						if (nodesALen > 1) {
							// Rebuilds the parent's list without this column. The array is sized
							// for exactly one match. A single child clears the list to null.
							int[] eN = new int[nodesALen - 1];
							int idx = 0;
							for (int i = 0; i < nodesALen; i++) {
								int idx2 = employeesO[i];
								if (idx2 != column) {
									eN[idx] = idx2;
									idx++;
								}
							}
							setEmployees(interaction, context, eN);
						} else {
							setEmployees(interaction, context, null);
						}
						interaction.addEdit(shape.removeObject(nodesToRemove, 0));
					} else {
						// Mode 2 keeps the shape. The content pointer change is recorded for undo
						// before the content is reset.
						interaction.addEdit(new DataPointerAction(nodesToRemove, true));
						resetNodeContent(nodesToRemove);
					}
				} else {
					applyRangeStyle(st, nodesToRemove, LayoutRules.getStyleIndex(shape, nodesToRemove), layer, 2);
				}
				if (reAnchor) {
					// Selects the shape's top-level entry at the position found above.
					ISolidObject next_target = (ISolidObject) shape.getCellObjectSheet().getCellObject(49, employees[index]);
					mediator.select(next_target, true, false, true);
				}
			} else {
				// Working copy of the parent's child ids. It is edited in place and written back
				// by setChildIndices.
				ArrayList<Integer> changedNodes = new ArrayList<Integer>();
				for(int i = 0; i < nodesALen; i++) {
					changedNodes.add(employeesO[i]);
				}

				boolean hasTop = false;
				// The first filtered child is a placeholder and there is no opposite node. Its
				// content is copied up into the removed node, and the node itself is not deleted.
				if(oppositeNode == null && nodesOLen_t > 0 && LayoutRules.isPlaceholderNode((ShapeObject)nodesO_order[0])) {
					hasTop = true;
				}
				//由于过程中有交换，故此在开始处理状态
				if(pendingState != null){
					// The state promotes a child only if the shapes do the same below: an opposite
					// node exists, there is no placeholder top, and this is not the single-child
					// mode-2 case.
					boolean promote = !hasTop && (nodesOLen_t != 1 || choice != 2) && hasO && nodesOLen_t > 0;
					collapseNode((JalsaLioNode)pendingState.getChildAt(index), index, nodesOLen_t, promote);
				}
				int eO = LayoutRules.getStyleIndex(shape, nodesToRemove);
				if(hasTop) {
					pasteClipItem(st, nodesToRemove, JalsaLioEditor.copyNode(st, nodesO_order[0], true, mediator, 3, eO), eO, layer, 6);
					applyRangeStyle(st, nodesO_order[0], eO, layer + 1, 2);
				} else if (oppositeNode == null && nodesOLen_t == 1 && choice == 2) {
					pasteClipItem(st, nodesToRemove, JalsaLioEditor.copyNode(st, nodesO_order[0], true, mediator, 3, eO), eO, layer, 6);
					interaction.addEdit(new DataPointerAction(nodesO_order[0], true));
					if (nodesO_order[0].isSelected()) {
						mediator.deSelect(nodesO_order[0]);
					}
					resetNodeContent(nodesO_order[0]);
					if (st == 6) {
						nodesToRemove.changeType(ShapeObjectUtils.composeType(2, 4));
					}
					if (reAnchor && nodesToRemove != null && st == 29) {
						mediator.select(nodesToRemove, true);
					}
				} else if (nodesOLen_t == 0 && choice == 2 && layer == 0 && st == 98 && elen < 3 && index == elen - 1) {
					interaction.addEdit(new DataPointerAction(nodesToRemove, true));
					resetNodeContent(nodesToRemove);
					ISolidObject next_target = null;
					if (reAnchor) {
						int nxt = index < elen - 1 ? index + 1 : index - 1;
						if (nxt != -1) {
							next_target = nxt > index ? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
						}
					}
					if (reAnchor && next_target != null) {
						mediator.select(next_target, true, false, true);
					}
				} else {
					ISolidObject next_target = null;
					if (oppositeNode != null && nodesOLen_t > 0) {
						// Some children were filtered out. Positions in nnodes mirror nodesO
						// because it is a clone of the removed node's list. Node-type 4 children
						// move under the opposite node and take the place of its matching type-4
						// child, which is deleted. The other children are deleted, and their slots
						// take the opposite node's existing ids. j walks the opposite node's
						// children in step with these swaps.
						if (nodesOLen != nodesOLen_t) {
							ISolidObject[] nodesTemp = oppositeNode.getEmployeeObjects();
							int[] temp = oppositeNode.getEmployee();
							int[] nnodes = (int[]) nodesToRemove.getEmployee().clone();
							int j = 0;
							for (int i = 0; i < nodesOLen; i++) {
								if (nodesO[i].getJalsaLio_NodeType() == 4) {
									interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
									nodesO[i].setLeader(n_link);
									if (j < temp.length && nodesTemp[j].getJalsaLio_NodeType() == 4) {
										interaction.addEdit(shape.removeObject(nodesTemp[j], 0));
										j++;
									}
								} else {
									nnodes[i] = temp[j];
									j++;
									interaction.addEdit(shape.removeObject(nodesO[i], 0));
								}
							}
							setEmployees(interaction, oppositeNode, nnodes);
							if (st == 42) {
								interaction.addEdit(shape.shiftLayer(oppositeNode, true, 1));
							} else if (st != 9 && st != 10) {
								if (st == 12 || st == 122 || st == 131) {
									interaction.addEdit(shape.shiftLayer(nodesO[2], false, 1));
								}
							} else {
								interaction.addEdit(shape.shiftLayer(nodesO[0], false, 2));
							}
						} else {
							// Counts match, so every child moves under the opposite node. The
							// opposite node's own children are deleted, and it adopts the removed
							// node's child list. The removal has to come before setEmployees,
							// because afterwards getEmployeeObjects would return the moved
							// children.
							boolean moveFirst = st == 116 || st == 117 || st == 23 || st == 6 || st == 6 || st == 46;
							for (int i = 0; i < nodesOLen; i++) {
								interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
								nodesO[i].setLeader(n_link);
							}
							if (nodesOLen > 0 && moveFirst) {
								interaction.addEdit(shape.shiftLayer(nodesO[0], false, 1));
							}
							ISolidObject[] nodesTemp = oppositeNode.getEmployeeObjects();
							if (nodesTemp != null) {
								interaction.addEdit(shape.removeObjects(nodesTemp, 0));
							}
							setEmployees(interaction, oppositeNode, (int[]) nodesToRemove.getEmployee().clone());
						}
						// The removed column leaves the parent's list, and the opposite node
						// becomes the next selection.
						removeColumn(changedNodes, column);
						next_target = oppositeNode;
					} else if (nodesOLen_t > 0) {
						interaction.addEdit(new ShapeTypeSwapAction(nodesO_order[0]));
						int n1 = nodesO_order[0].getColumnNumber();
						if (nodesOLen > 1) {
							int[] nnodes = new int[nodesOLen - 1];
							int nnlen = 0;
							for (int i = 0; i < nodesOLen; i++) {
								if (nodesO[i].getColumnNumber() != n1) {
									nnodes[nnlen] = nodesO[i].getColumnNumber();
									interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
									nodesO[i].setLeader(n1);
									nnlen++;
								}
							}
							nodesO_order[0].setEmployee(nnodes);
							if (shape.getJalsaLio_Type() == 5) {
								LayoutRules.setShapeType(interaction, nodesToRemove, ShapeObjectUtils.composeType(2, 4), true);
							}
						}
						nodesO_order[0].setLeader(sColumn);//新的顶级点，其上级是原点的上级。
						LayoutRules.setShapeType(null, nodesO_order[0], nodesToRemove.getShapeType(), true);
						changedNodes.set(index, n1);
						applyRangeStyle(st, nodesO_order[0], eO, layer, 2);//替换原节点位置
						next_target = nodesO_order[0];
						// Assists move to the promoted child. A clone is stored so that the two
						// nodes never share one array.
						int[] asch = nodesToRemove.getAssist();
						if (asch != null) {
							ISolidObject[] assistO = nodesToRemove.getAssistObjects();
							for (int i = 0; i < asch.length; i++) {
								assistO[i].setLeader(n1);
							}
							nodesO_order[0].setAssist((int[]) asch.clone());
						}
						// Type 33 shifts the promoted child by the layer difference, so it takes
						// the removed node's stacking position.
						if (st == 33 && elen > 1) {
							int removedLayer = shape.getLayer(nodesToRemove);
							int newLayer = shape.getLayer(nodesO_order[0]);
							interaction.addEdit(shape.shiftLayer(nodesO_order[0], false, newLayer - removedLayer));
						}
					} else {
						// No child survives. Children and assists are deleted with the node, and
						// its column is dropped.
						if (nodesO != null) {
							interaction.addEdit(shape.removeObjects(nodesO, 0));
						}
						ISolidObject[] asch = nodesToRemove.getAssistObjects();
						if (asch != null) {
							interaction.addEdit(shape.removeObjects(asch, 0));
						}
						removeColumn(changedNodes, column);
						// Type 58 updates siblings at the top level. For type 54, removing the
						// last top-level entry gives the new last entry shape type 3.
						if (st == 58 && layer == 0) {
							updateSiblingShapes(interaction, nodesA, 1, index);
						} else if (st == 54 && layer == 0 && index > 0 && index == nodesALen - 1) {
							LayoutRules.setShapeType(interaction, nodesA[index - 1], 3, true);
						}
					}
					// The node is removed only after its children and assists have been
					// re-parented or deleted.
					interaction.addEdit(shape.removeObject(nodesToRemove, 0));
					if (st == 98 && elen == 2) {
						CellObjectSheet sh = shape.getCellObjectSheet();
						int[] mp = mediator.getActiveMasterLibs();
						//新建一个占位顶级图形，以维持最少的结构。
						ISolidObject p_obj = new ShapeObject(sh, 7, nodesToRemove.getShapeType(), mp, mediator, 0);
						resetNodeContent(p_obj);
						insertNode(shape, p_obj, interaction);
						// The placeholder joins the shape's list and is written back by
						// setChildIndices below.
						changedNodes.add(p_obj.getColumnNumber());
						p_obj.setLeader(sColumn);
					}
					setChildIndices(shape, changedNodes, interaction);
					if (st == 62) {
						int[] assist = shape.getAssist();
						int assistLen = assist == null ? 0 : assist.length;
						int size = changedNodes.size();
						// Keeps 10 assists, plus a number that depends on the sibling count: size
						// 2 keeps 10, 3 keeps 12, 4 keeps 13, 5 keeps 15, 6 keeps 17, and 7 or
						// more keeps 18. For example, with 20 assists and size 4, keep is 13.
						// Entries 0..5 and the last seven (13..19) survive, and the loop below
						// deletes 6..12.
						int keep = 10 + (size < 3 ? 0 : size == 5 ? 5 : size >= 7 ? 8 : size < 5 ? size - 1 : 7);
						if (assistLen > keep) {
							// 保留前面的和最后7个辅助图形，删除中间多余的
							ISolidObject[] assistO = shape.getAssistObjects();
							int[] nassist = new int[keep];
							System.arraycopy(assist, 0, nassist, 0, keep - 7);
							System.arraycopy(assist, assist.length - 7, nassist, keep - 7, 7);
							// Index i-7 runs from keep-7 to assistLen-8, so only the middle block
							// is deleted. The first keep-7 entries and the last seven are never
							// touched.
							for (int i = keep; i < assistLen; i++) {
								interaction.addEdit(shape.removeObject(assistO[i - 7], 0));
							}
							shape.setAssist(nassist);
						}
					}
					// Fallback selection: the next sibling if there is one, or else the last
					// descendant of the previous one. For index 0 with a single entry, nothing is
					// selected.
					if (reAnchor && next_target == null) {
						int nxt = index < elen - 1 ? index + 1 : index - 1;
						if (nxt != -1) {
							next_target = nxt > index ? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
						}
					}
					if (reAnchor && next_target != null) {
						mediator.select(next_target, true, false, true);
					}
				}
			}
			return true;
		} else if (choice == 6) {
			int index = -1;
			for (int i = 0; i < nodesALen; i++) {//找到节点在分组中的索引
				if (column == employeesO[i]) {
					index = i;
					break;
				}
			}
			ArrayList<Integer> changedNodes = new ArrayList<Integer>();
			for (int i = 0; i < nodesALen; i++) {
				changedNodes.add(employeesO[i]);
			}
			int count = 0;
			if (pendingState != null) {
				// The count is taken before the removal, so it includes the removed node.
				count = pendingState.getChildCount();
				pendingState.remove(index);
			} else {
				for (int i = 0; i < nodesALen; i++) {
					SolidContentInterface data = nodesA[i].getDataByPointer();
					if (data != null && data instanceof JalsaLioData) {
						count++;
					}
				}
			}
			// Minimum group size that the layout keeps. Groups with more than one node keep 4.
			// Type 105 steps up instead: more than 5 keeps 9, 3 to 5 keeps 4, 2 keeps 1, and
			// otherwise 0. Zero means the whole group is removed at once.
			int min = count > 1 ? 4 : 0;
			if (st == 105) {
				min = count > 5 ? 9 : count > 2 ? 4 : count > 1 ? 1 : 0;
			}
			// The count of removals is the threshold: every sibling is dropped from the list and
			// all are deleted together.
			if (min == 0) {
				for (int i = changedNodes.size() - 1; i >= 0; i--) {
					removeColumn(changedNodes, employeesO[i]);
				}
				interaction.addEdit(shape.removeObjects(nodesA, 0));
				setChildIndices(shape, changedNodes, interaction);
				return true;
			}
			// The last entry is never deleted here. Its content is reset instead, and the previous
			// entry is selected. The state entry was already removed above, so the state changes
			// on this path too.
			if(index == count - 1) {
				interaction.addEdit(new DataPointerAction(nodesToRemove, true));
				resetNodeContent(nodesToRemove);
				if (--index != -1) {
					mediator.select(nodesA[index], true, false, true);
				}
				return true;
			}

			removeColumn(changedNodes, column);
			interaction.addEdit(shape.removeObject(nodesToRemove, 0));
			// Dropping to the minimum or below adds a placeholder under the shape, so the group
			// keeps its size.
			if(count <= min) {//保持节点数量在阈值内
				CellObjectSheet sh = shape.getCellObjectSheet();
				int[] mp = mediator.getActiveMasterLibs();
				ISolidObject p_obj = new ShapeObject(sh, 7, nodesToRemove.getShapeType(), mp, mediator, 0);
				resetNodeContent(p_obj);
				insertNode(shape, p_obj, interaction);

				changedNodes.add(p_obj.getColumnNumber());
				p_obj.setLeader(sColumn);
			} else if(st == 105 && min > 0 && nodesALen - 1 > min && min < 9) {
				for(int j = nodesALen - 1; j > min; j--) {
					removeColumn(changedNodes, employeesO[j]);
					interaction.addEdit(shape.removeObject(nodesA[j], 0));
				}
			}
			setChildIndices(shape, changedNodes, interaction);
			if (reAnchor) {//选择下一个
				// nodesA still holds the removed node, so index+1 is the entry that followed it.
				// Going backwards selects the last descendant of the previous entry.
				int next = index < count - 1 ? index + 1 : index -1;
				if(next != -1) {
					ISolidObject next_target = next > index ? nodesA[next] : findLastDescendant(nodesA[next]);
					mediator.select(next_target, true, false, true);
					return true;
				}
			}
			return true;
		} else if (choice == 5) {
			int index = -1;
			int searchColumn = layer != 0 && !hasPlaceholder ? leader : column;
			for (int i = 0; i < elen; i++) {
				if (searchColumn == employees[i]) {
					index = i;
					break;
				}
			}
			// Childless nested node. Unless only restyled, it clears the parent's entire child
			// list and selects the parent.
			if (layer != 0 && !hasPlaceholder) {
				if (pendingState != null) {
					JalsaLioNode snrc = (JalsaLioNode)pendingState.getChildAt(index);
					int c = snrc == null? 0 : snrc.getChildCount();
					for (int i = c - 1; i >= 0; i--) {
						JalsaLioNode sn = (JalsaLioNode) snrc.getChildAt(i);
						if (sn.isPlaceholder()) {
							snrc.remove(i);
							break;
						}
					}
				}
				boolean removeO = hasO && ignoreOppositePosition;
				if (removeO) {
					applyRangeStyle(st, nodesToRemove, LayoutRules.getStyleIndex(shape, nodesToRemove), layer, 2);
					return true;
				}
				setEmployees(interaction, context, null);
				interaction.addEdit(shape.removeObject(nodesToRemove, 0));
				if (reAnchor) {
					mediator.select(context, true, false, true);
				}
				return true;
			}
			ArrayList<Integer> changedNodes = new ArrayList<Integer>();
			for (int i = 0; i < nodesALen; i++) {
				changedNodes.add(employeesO[i]);
			}
			boolean hasTop = false;
			if(oppositeNode == null && nodesOLen_t > 0 && LayoutRules.isPlaceholderNode((ShapeObject)nodesO_order[0])) {
				hasTop = true;
			}
			if(pendingState != null){
				boolean promote = hasO && nodesOLen_t > 0;
				collapseNode((JalsaLioNode)pendingState.getChildAt(index), index, nodesOLen_t, promote);
			}
			int eO = LayoutRules.getStyleIndex(shape, nodesToRemove);
			if (hasTop) {
				pasteClipItem(st, nodesToRemove, JalsaLioEditor.copyNode(st, nodesO_order[0], true, mediator, 3, eO), eO, layer, 6);
				applyRangeStyle(st, nodesO_order[0], eO, layer + 1, 2);
				return true;
			}
			// Filtered sibling count. It sets the minimum below and bounds the next-sibling
			// choice.
			ISolidObject[] cells = JalsaLioUtil.filterNodes(nodesA);
			int count = cells == null ? 0 : cells.length;
			ISolidObject next_target = null;
			if (oppositeNode != null && nodesOLen_t > 0) {
				for (int i = 0; i < nodesOLen; i++) {
					interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
					nodesO[i].setLeader(n_link);
				}
				setEmployees(interaction, oppositeNode, (int[]) nodesToRemove.getEmployee().clone());
				removeColumn(changedNodes, column);
				next_target = oppositeNode;
			} else if (nodesOLen_t > 0) {
				interaction.addEdit(new ShapeTypeSwapAction(nodesO_order[0]));
				int n1 = nodesO_order[0].getColumnNumber();
				nodesO_order[0].setLeader(sColumn);
				LayoutRules.setShapeType(null, nodesO_order[0], nodesToRemove.getShapeType(), true);
				changedNodes.set(index, n1);
				applyRangeStyle(st, nodesO_order[0], eO, layer, 2);
				next_target = nodesO_order[0];
			} else {
				removeColumn(changedNodes, column);
				if ((count > 1 ? 4 : 0) == 0) {
					for (int i = changedNodes.size(); i > 0; i--) {
						removeColumn(changedNodes, employeesO[i]);
						interaction.addEdit(shape.removeObject(nodesA[i], 0));
					}
				}
			}
			interaction.addEdit(shape.removeObject(nodesToRemove, 0));
			int min = count > 1 ? 4 : 0;
			// Too few entries after removal. A placeholder is added under the same parent and
			// shifted 2 layers.
			if (changedNodes.size() < min) {
				CellObjectSheet sh = shape.getCellObjectSheet();
				int[] mp = mediator.getActiveMasterLibs();
				//新建一个占位图形，以维持最少的结构。
				ISolidObject p_obj = new ShapeObject(sh, 7, nodesToRemove.getShapeType(), mp, mediator, 0);
				resetNodeContent(p_obj);
				insertNode(shape, p_obj, interaction);

				changedNodes.add(p_obj.getColumnNumber());
				p_obj.setLeader(leader);
				interaction.addEdit(shape.shiftLayer(p_obj, false, 2));
			}
			int size = changedNodes.size();
			int[] employees1 = new int[size];
			for(int i = 0; i < size; i++) {
				employees1[i] = changedNodes.get(i);
			}
			setEmployees(interaction, context, employees1);
			// Type 86 always picks the adjacent sibling, even when a target is already set.
			if (reAnchor && (next_target == null || st == 86) && size > 0) {
				int nxt = index < count - 1 ? index + 1: index -1;
				if(nxt != -1) {
					next_target = nxt > index? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
				}
			}
			if (reAnchor && next_target != null) {
				mediator.select(next_target, true, false, true);
			}
			return true;
		} else if (choice == 7) {
			int index = -1;
			for (int i = 0; i < nodesALen; i++) {
				if (column == employeesO[i]) {
					index = i;
					break;
				}
			}
			boolean bb = layer != 0 && !hasPlaceholder;
			if (bb) {
				int nodeIds = -1;
				if(pendingState != null){
					// nodeIds is the sibling count in the state before removal. Without a state
					// entry, it falls back to counting data-backed siblings.
					JalsaLioNode snrc = pendingState.findNodeByColumn(nodesToRemove, layer);
					if(snrc != null) {
						JalsaLioNode parent = (JalsaLioNode)snrc.getParent();
						nodeIds = parent.getChildCount();
						parent.remove(parent.getIndex(snrc));
					}
				}
				if(nodeIds == -1){
					nodeIds = 0;
					for (int i = 0; i < nodesALen; i++) {
						SolidContentInterface sci = nodesA[i] == null? null : nodesA[i].getDataByPointer();
						if(sci != null && sci instanceof JalsaLioData) nodeIds++;
					}
				}
				boolean removeO = hasO && ignoreOppositePosition;
				if (removeO) {
					applyRangeStyle(st, nodesToRemove, LayoutRules.getStyleIndex(shape, nodesToRemove), layer, 2);
					return true;
				}
				interaction.addEdit(shape.removeObject(nodesToRemove, 0));
				// Groups of 4 or fewer keep 4 slots, so the last slot can take a new placeholder
				// below. Larger groups just lose one entry. For example, 4 siblings leave 3 kept
				// plus 1 placeholder. The loop assumes the column appears exactly once.
				int[] nEmployees = new int[nodeIds <= 4 ? 4 : nodesALen - 1];
				int ccc = 0;
				for (int i = 0; i < nodesALen; i++) {
					int idx2 = employeesO[i];
					if (idx2 != column) {
						nEmployees[ccc] = idx2;
						ccc++;
					}
				}
				// The next target is chosen before the placeholder is inserted, so it is always an
				// existing sibling.
				ISolidObject next_target = null;
				if(reAnchor) {//选择下一个
					int nxt = index < nodeIds - 1 ? index + 1: index -1;
					if(nxt != -1) {
						next_target = nxt > index? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
					}
				}
				// The placeholder is inserted at the parent's layer and fills the last slot of the
				// list.
				if (createObject && nodeIds <= 4) {//保持不小于4
					int stl = shape.getLayer(context);
					CellObjectSheet sh = shape.getCellObjectSheet();
					int[] mp = mediator.getActiveMasterLibs();
					ISolidObject temp = new ShapeObject(sh, 7, nodesToRemove.getShapeType(), mp, mediator, 0);
					resetNodeContent(temp);
					insertNodeAtLayer(shape, temp, stl, interaction);
					nEmployees[nEmployees.length - 1] = temp.getColumnNumber();
					temp.setLeader(leader);
				}
				setEmployees(interaction, context, nEmployees);
				if (reAnchor && next_target == null) {
					next_target = context;
				}
				if (reAnchor && next_target != null) {
					mediator.select(next_target, true, false, true);
				}
				return true;
			} else {
				ArrayList<Integer> changedNodes = new ArrayList<Integer>();
				for (int i = 0; i < nodesALen; i++) {
					changedNodes.add(employeesO[i]);
				}

				if(pendingState != null){
					boolean promote = hasO && nodesOLen_t > 0;
					collapseNode((JalsaLioNode)pendingState.getChildAt(index), index, nodesOLen_t, promote);
				}
				ISolidObject next_target = null;
				boolean oppositeynodeA = oppositeNode != null && nodesOLen_t > 0;
				if (oppositeynodeA ) {
					for(int i = 0; i < nodesOLen; i++){
						interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
						nodesO[i].setLeader(n_link);
					}
					// The opposite node is shifted by the number of arriving children before its
					// own children are deleted.
					interaction.addEdit(shape.shiftLayer(oppositeNode, true, nodesOLen));
					interaction.addEdit(shape.removeObjects(oppositeNode.getEmployeeObjects(), 0));
					setEmployees(interaction, oppositeNode, (int[])nodesToRemove.getEmployee().clone());
					removeColumn(changedNodes, column);
					next_target = oppositeNode;
				} else if(nodesOLen_t > 0){
					interaction.addEdit(new ShapeTypeSwapAction(nodesO_order[0]));
					int n1 = nodesO_order[0].getColumnNumber();
					int[] nnodes = new int[nodesOLen - 1];
					int nnlen = 0;
					for(int i = 0; i < nodesOLen; i++){
						int n2 = nodesO[i].getColumnNumber();
						if(n2 != n1) {
							nnodes[nnlen] = nodesO[i].getColumnNumber();
							interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
							nodesO[i].setLeader(n1);
							nnlen++;
						}
					}
					nodesO_order[0].setEmployee(nnodes);
					nodesO_order[0].setLeader(leader);//新的顶级点，其上级是原点的上级。
					LayoutRules.setShapeType(null, nodesO_order[0], nodesToRemove.getShapeType(), true);

					changedNodes.set(index, n1);
					next_target = nodesO_order[0];
					// The promoted child is shifted one layer per adopted sibling.
					interaction.addEdit(shape.shiftLayer(nodesO_order[0], true, nodesOLen - 1));
				} else{
					if(nodesO != null){
						interaction.addEdit(shape.removeObjects(nodesO,0));
					}
					removeColumn(changedNodes, column);
				}
				interaction.addEdit(shape.removeObject(nodesToRemove, 0));
				setChildIndices(context, changedNodes, interaction);
				updateShapeLayout(shape, interaction);
				if (reAnchor && next_target == null) {
					int nxt = index < nodesALen - 1 ? index + 1: index -1;
					if(nxt != -1) {
						next_target = nxt > index? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
					}
				}
				if (reAnchor && next_target != null) {
					mediator.select(next_target, true, false, true);
				}
				return true;
			}
		} else if(st == 47) {
			int index = -1;
			// Index is the position in the parent's list, used for both the state and the shape
			// lists.
			int searchColumn = !hasPlaceholder && nodesO != null && nodesOLen_t != 0 ? leader : column;
			for(int i = 0; i < nodesALen; i++){
				if(searchColumn == employeesO[i]){
					index = i;
					break;
				}
			}
			if (hasPlaceholder) {
				ArrayList<Integer> changedNodes = new ArrayList<Integer>();
				for (int i = 0; i < nodesALen; i++) {
					changedNodes.add(employeesO[i]);
				}

				boolean hasTop = false;
				if(oppositeNode == null && nodesOLen_t > 0 && LayoutRules.isPlaceholderNode((ShapeObject)nodesO_order[0])) {
					hasTop = true;
				}
				if(pendingState != null){
					boolean promote = !hasTop && oppositeNode != null && nodesOLen_t > 0;
					collapseNode(pendingState.findNodeByColumn(nodesToRemove, layer), index, nodesOLen_t, promote);
				}
				ISolidObject next_target = null;
				int eO = LayoutRules.getStyleIndex(shape, nodesToRemove);
				if(hasTop) {
					pasteClipItem(st, nodesToRemove, JalsaLioEditor.copyNode(st, nodesO_order[0], true, mediator, 3, eO), eO, layer, 6);
					applyRangeStyle(st, nodesO_order[0], eO, layer, 2);
					return true;
				}
				if(oppositeNode != null && nodesOLen_t > 0) {
					if (!isCol) {
						for(int i = 0; i < nodesOLen; i++){
							interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
							nodesO[i].setLeader(n_link);
						}
						setEmployees(interaction, oppositeNode, (int[])nodesToRemove.getEmployee().clone());
					} else if (nodesOLen > 0) {
						// The opposite node is the parent itself. The first child's text decides
						// whether it becomes one node or several.
						ClipItem[] items = JalsaLioEditor.splitTextItems(nodesO[0], mediator, 0, -1L);
						int itemCount = items == null ? 0 : items.length;
						if (itemCount != 1) {
							CellObjectSheet sh = shape.getCellObjectSheet();
							int[] mp = mediator.getActiveMasterLibs();
							int sl = shape.getLayer(nodesO[0]);
							//按文本项拆分为多个节点
							for (int i = itemCount - 1; i >= 0; i--) {
								ISolidObject temp = new ShapeObject(sh, 7, nodesO[0].getShapeType(), mp, mediator, 0);
								insertNodeAtLayer(shape, temp, sl, interaction);
								ISolidObject dblin = new ShapeObject(sh, 1, 3, mp, mediator, 0);
								insertShapeAtLayer(shape, dblin, sl, interaction, 7);
								int ncol = temp.getColumnNumber();
								temp.setAssist(new int[]{dblin.getColumnNumber()});
								dblin.setLeader(ncol);
								temp.setLeader(n_link);
								// Prepending puts the lifted nodes before the parent's existing
								// children. The removed column is dropped from the list
								// afterwards.
								changedNodes.add(0, ncol);
								applyClipItem(st, temp, items[i], layer, true);
							}
							interaction.addEdit(shape.removeObject(nodesO[0], 0));
						} else {
							nodesO[0].setLeader(n_link);
							changedNodes.add(0, nodesO[0].getColumnNumber());
							applyRangeStyle(st, nodesO[0], eO, layer, 2);
						}
					}
					removeColumn(changedNodes, column);
					next_target = oppositeNode;
					// Assists of the removed node are deleted with it.
					ISolidObject[] asch = nodesToRemove.getAssistObjects();
					if (asch != null) {
						interaction.addEdit(shape.removeObjects(asch, 0));
					}
				} else if(nodesOLen_t > 0) {
					interaction.addEdit(new ShapeTypeSwapAction(nodesO_order[0]));
					int n1 = nodesO_order[0].getColumnNumber();
					boolean keepChildren = layer == 0;
					int[] childIds = keepChildren ? nodesO_order[0].getEmployee() : null;
					int c_l = childIds == null ? 0 : childIds.length;
					// At the top level the grandchildren are kept at the front of the list. For
					// example, 1 grandchild and 3 children give 1 + 3 - 1 = 3 entries. If that
					// grandchild's text splits into 3 items, the list grows to 5: the items fill
					// 0..2 and the siblings fill 3..4.
					int[] nnodes = c_l + nodesOLen - 1 == 0 ? null : new int[c_l + nodesOLen - 1];
					if (c_l > 0) {
						ISolidObject[] nodesTemp = nodesO_order[0].getEmployeeObjects();
						ClipItem[] items = JalsaLioEditor.splitTextItems(nodesTemp[0], mediator, 0, -1L);
						int itemCount = items == null ? 0 : items.length;
						if (itemCount != 1) {
							nnodes = new int[nnodes.length + itemCount - 1];
							CellObjectSheet sh = shape.getCellObjectSheet();
							int[] mp = mediator.getActiveMasterLibs();
							int olc = nodesO_order[0].getColumnNumber();
							int sl = shape.getLayer(nodesTemp[0]);
							// Fills nnodes[0..itemCount-1] with the new nodes in text order, each
							// under the promoted child. The original grandchild is deleted once
							// every item has its node.
							for (int i = itemCount - 1; i >= 0; i--) {
								ISolidObject temp = new ShapeObject(sh, 7, nodesTemp[0].getShapeType(), mp, mediator, 0);
								insertNodeAtLayer(shape, temp, sl, interaction);
								ISolidObject dblin = new ShapeObject(sh, 1, 3, mp, mediator, 0);
								insertShapeAtLayer(shape, dblin, sl, interaction, 7);
								nnodes[i] = temp.getColumnNumber();
								temp.setAssist(new int[]{dblin.getColumnNumber()});
								dblin.setLeader(nnodes[i]);
								temp.setLeader(olc);
								applyClipItem(st, temp, items[i], layer, true);
							}
							interaction.addEdit(shape.removeObject(nodesTemp[0], 0));
							c_l = itemCount;
						} else {
							System.arraycopy(childIds, 0, nnodes, 0, c_l);
						}
					}
					if (nodesOLen > 1) {
						int nnlen = 0;
						for(int i = 0; i < nodesOLen; i++){
							if(nodesO[i].getColumnNumber() != n1) {
								nnodes[nnlen + c_l] = nodesO[i].getColumnNumber();
								interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
								nodesO[i].setLeader(n1);
								nnlen++;
							}
						}
					}
					// Below the top level, the promoted child's own children are deleted, not
					// merged.
					if (!keepChildren) {
						ISolidObject[] nodesTemp = nodesO_order[0].getEmployeeObjects();
						if (nodesTemp != null) {
							interaction.addEdit(shape.removeObjects(nodesTemp, 0));
						}
					}
					nodesO_order[0].setEmployee(nnodes);
					// The promoted child's own assists are replaced by those of the removed node.
					ISolidObject[] asch = nodesO_order[0].getAssistObjects();
					if (asch != null) {
						interaction.addEdit(shape.removeObjects(asch, 0));
					}
					nodesO_order[0].setLeader(leader);
					LayoutRules.setShapeType(null, nodesO_order[0], nodesToRemove.getShapeType(), true);

					changedNodes.set(index, n1);
					next_target = nodesO_order[0];
					int[] assist = nodesToRemove.getAssist();
					if (assist != null) {
						ISolidObject[] assistO = nodesToRemove.getAssistObjects();
						for (int i = 0; i < assist.length; i++) {
							assistO[i].setLeader(n1);
						}
						nodesO_order[0].setAssist((int[]) assist.clone());
					}
				} else{
					if(nodesO != null){
						interaction.addEdit(shape.removeObjects(nodesO, 0));
					}
					ISolidObject[] asch = nodesToRemove.getAssistObjects();
					if (asch != null) {
						interaction.addEdit(shape.removeObjects(asch, 0));
					}
					removeColumn(changedNodes, column);
				}
				interaction.addEdit(shape.removeObject(nodesToRemove, 0));
				setChildIndices(context, changedNodes, interaction);

				if (reAnchor && next_target == null) {
					int nxt = index < nodesALen - 1 ? index + 1: index -1;
					if(nxt != -1) {
						next_target = nxt > index? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
					}
				}
				if (reAnchor && next_target != null) {
					mediator.select(next_target, true, false, true);
				}
				return true;
			} else {
				if(pendingState != null){
					JalsaLioNode snrc = pendingState.findNodeByColumn(nodesToRemove, layer);
					int c = snrc == null? 0 : snrc.getChildCount();
					for (int i = c - 1; i >= 0; i--) {
						JalsaLioNode sn = (JalsaLioNode) snrc.getChildAt(i);
						// Removes the state child matching the removed column, searching from the
						// end.
						if (sn.getColumnNumber() == column) {
							snrc.remove(i);
							break;
						}
					}
				}
				ISolidObject next_target = null;
				if(nodesALen > 1){
					int[] eN = new int[nodesALen - 1];
					int idx = 0;
					for(int i = 0; i < nodesALen; i++){
						int idx2 = employeesO[i];
						if(idx2 != column){
							eN[idx] = idx2;
							idx++;
						}
					}

					int nxt = index < employeesO.length - 1 ? index + 1 : index - 1;
					if(nxt != -1) {
						next_target = nxt > index? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
					}
					// Type 30 at the top level: when the last entry goes, the new last entry gets
					// shape type 1.
					if(st == 30 && layer == 0 && index == nodesALen - 1){
						LayoutRules.setShapeType(interaction,nodesA[index - 1], 1, true);
					}
					setEmployees(interaction, context, eN);
				} else {
					setEmployees(interaction, context, null);
					next_target = context;
				}
				if(nodesO != null) interaction.addEdit(shape.removeObjects(nodesO,0));
				ISolidObject[] asch = nodesToRemove.getAssistObjects();
				if(asch != null) interaction.addEdit(shape.removeObjects(asch, 0));
				interaction.addEdit(shape.removeObject(nodesToRemove, 0));
				// Selects a neighbour of the parent within the grandparent's list. Going
				// backwards, it selects that neighbour's last descendant.
				if (reAnchor && next_target == null) {//选择上一级中相邻的节点
					int cind = -1;
					ISolidObject uper = context.getLeaderObject();
					int[] nodes = null;
					if(uper != null) {
						nodes = uper.getEmployee();
						for(int i = 0; i < nodes.length; i++) {
							if(leader == nodes[i]) {
								cind = i;
								break;
							}
						}
					}
					int nxt = cind < 0 ? -1 : cind < nodes.length - 1 ? cind + 1 :  cind - 1;
					ISolidObject p1 = nxt == -1 ? null : (ISolidObject) shape.getCellObjectSheet().getCellObject(49, nodes[nxt]);
					if(nxt != -1 && nxt < cind) {
						next_target = findLastDescendant(p1);
					} else {
						next_target = nxt == -1 ? null : p1;
					}
				}
				if (reAnchor && next_target != null) {
					mediator.select(next_target, true, false, true);
				}
				return true;
			}
		} else if(st == 99) {
			int index = -1;
			int searchColumn = !hasPlaceholder && nodesO != null && nodesOLen_t != 0 ? leader : column;
			for(int i = 0; i < nodesALen; i++){
				if(searchColumn == employeesO[i]){
					index = i;
					break;
				}
			}
			if (hasPlaceholder) {
				ArrayList<Integer> changedNodes = new ArrayList<Integer>();
				for (int i = 0; i < nodesALen; i++) {
					changedNodes.add(employeesO[i]);
				}

				if(pendingState != null){
					boolean promote = oppositeNode != null && nodesOLen_t > 0;
					collapseNode(pendingState.findNodeByColumn(nodesToRemove, layer), index, nodesOLen_t, promote);
				}
				ISolidObject next_target = null;
				boolean oppositeynodeA = oppositeNode != null && nodesOLen_t > 0;
				if(oppositeynodeA) {
					for(int i = 0; i < nodesOLen; i++){
						interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
						nodesO[i].setLeader(n_link);
					}
					setEmployees(interaction, oppositeNode, (int[])nodesToRemove.getEmployee().clone());

					removeColumn(changedNodes, column);
					next_target = oppositeNode;
				} else if(nodesOLen_t > 0) {
					interaction.addEdit(new ShapeTypeSwapAction(nodesO_order[0]));
					int n1 = nodesO_order[0].getColumnNumber();
					int[] nnodes = nodesOLen - 1 == 0 ? null : new int[nodesOLen - 1];
					int nnlen = 0;
					if (nodesOLen > 1) {
						for (int i = 0; i < nodesOLen; i++) {
							int n2 = nodesO[i].getColumnNumber();
							if (n2 != n1) {
								nnodes[nnlen] = nodesO[i].getColumnNumber();
								interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
								nodesO[i].setLeader(n1);
								nnlen++;
							}
						}
					}
					nodesO_order[0].setEmployee(nnodes);
					ISolidObject[] asch = nodesO_order[0].getAssistObjects();
					if (asch != null) interaction.addEdit(shape.removeObjects(asch, 0));
					nodesO_order[0].setLeader(leader);
					LayoutRules.setShapeType(null, nodesO_order[0], nodesToRemove.getShapeType(), true);

					changedNodes.set(index, n1);
					next_target = nodesO_order[0];
					int[] assist = nodesToRemove.getAssist();
					if(assist != null){
						ISolidObject[] assistO = nodesToRemove.getAssistObjects();
						for(int i = 0; i < assist.length; i++) {
							assistO[i].setLeader(n1);
						}
						nodesO_order[0].setAssist((int[]) assist.clone());
						// The promoted child is shifted by one layer per inherited assist.
						interaction.addEdit(shape.shiftLayer(nodesO_order[0], false, assist.length));
					}
				} else{
					if(nodesO != null){
						interaction.addEdit(shape.removeObjects(nodesO, 0));
					}
					ISolidObject[] asch = nodesToRemove.getAssistObjects();
					if(asch != null){
						interaction.addEdit(shape.removeObjects(asch, 0));
					}
					removeColumn(changedNodes, column);
				}
				interaction.addEdit(shape.removeObject(nodesToRemove, 0));
				setChildIndices(context, changedNodes, interaction);
				if (reAnchor && next_target == null) {
					int nxt = index < nodesALen - 1 ? index + 1: index -1;
					if(nxt != -1) {
						next_target = nxt > index? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
					}
				}
				if (reAnchor && next_target != null) {
					mediator.select(next_target, true, false, true);
				}
				return true;
			} else {
				if(pendingState != null){
					JalsaLioNode snrc = pendingState.findNodeByColumn(nodesToRemove, layer);
					int c = snrc == null? 0 : snrc.getChildCount();
					for (int i = c - 1; i >= 0; i--) {
						JalsaLioNode sn = (JalsaLioNode) snrc.getChildAt(i);
						if (sn.getColumnNumber() == column) {
							snrc.remove(i);
							break;
						}
					}
					// At the top level the state node itself is removed from the root as well.
					if(layer == 0) {
						pendingState.remove(snrc);
					}
				}
				ISolidObject next_target = null;
				if(nodesALen > 1){
					int[] eN = new int[nodesALen - 1];
					int idx = 0;
					for(int i = 0; i < nodesALen; i++){
						int idx2 = employeesO[i];
						if(idx2 != column){
							eN[idx] = idx2;
							idx++;
						}
					}

					int nxt = index < employeesO.length - 1 ? index + 1 : index - 1;
					if(nxt != -1) {
						next_target = nxt > index? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
					}
					if(st == 30 && layer == 0 && index == nodesALen - 1){
						LayoutRules.setShapeType(interaction,nodesA[index - 1], 1, true);
					}
					setEmployees(interaction, context, eN);
				} else {
					setEmployees(interaction, context, null);
					next_target = context;
				}
				if(nodesO != null) interaction.addEdit(shape.removeObjects(nodesO,0));
				ISolidObject[] asch = nodesToRemove.getAssistObjects();
				if(asch != null) interaction.addEdit(shape.removeObjects(asch, 0));
				interaction.addEdit(shape.removeObject(nodesToRemove, 0));
				if (reAnchor && next_target == null) {//选择上一级中相邻的节点
					int cind = -1;
					ISolidObject uper = context.getLeaderObject();
					int[] nodes = null;
					if(uper != null) {
						nodes = uper.getEmployee();
						for(int i = 0; i < nodes.length; i++) {
							if(leader == nodes[i]) {
								cind = i;
								break;
							}
						}
					}
					int nxt = cind < 0 ? -1 : cind < nodes.length - 1 ? cind + 1 :  cind - 1;
					ISolidObject p1 = nxt == -1 ? null : (ISolidObject) shape.getCellObjectSheet().getCellObject(49, nodes[nxt]);
					if(nxt != -1 && nxt < cind) {
						next_target = findLastDescendant(p1);
					} else {
						next_target = nxt == -1 ? null : p1;
					}
				}
				if (reAnchor && next_target != null) {
					mediator.select(next_target, true, false, true);
				}
				return true;
			}
		} else if (choice == 4) {
			// Types 91 and 90 link connectors to the new parent's first assist, not to the parent
			// itself.
			boolean isA = st == 91 || st == 90;
			int index = -1;
			int searchColumn = !LayoutRules.isFlatLayout(st) && !hasPlaceholder && nodesO != null && nodesOLen_t != 0 ? leader : column;
			for(int i = 0; i < nodesALen; i++){
				if(searchColumn == employeesO[i]){
					index = i;
					break;
				}
			}
			// Layout types 88 to 97 are passed on to the connector lookup.
			boolean canVN = st >= 88 && st <= 97;
			if (hasPlaceholder) {
				ArrayList<Integer> changedNodes = new ArrayList<Integer>();
				for (int i = 0; i < nodesALen; i++) {
					changedNodes.add(employeesO[i]);
				}

				boolean hasTop = false;
				if(oppositeNode == null && nodesOLen_t > 0 && LayoutRules.isPlaceholderNode((ShapeObject)nodesO_order[0])) {
					hasTop = true;
				}

				if(pendingState != null){
					boolean promoteo = !hasTop && oppositeNode != null && nodesOLen_t > 0;
					collapseNode(pendingState.findNodeByColumn(nodesToRemove, layer), index, nodesOLen_t, promoteo);
				}
				ISolidObject next_target = null;
				int eO = LayoutRules.getStyleIndex(shape, nodesToRemove);
				if(hasTop) {
					pasteClipItem(st, nodesToRemove, JalsaLioEditor.copyNode(st, nodesO_order[0], true, mediator, 3, eO), eO, layer, 6);
					applyRangeStyle(st, nodesO_order[0], eO, layer + 1, 2);
					return true;
				}
				boolean localRelPosition = oppositeNode != null && nodesOLen_t > 0;
				if(localRelPosition) {
					if (isCol) {
						if (nodesOLen > 0) {
							ISolidObject next_o = isA ? oppositeNode.getAssistObjects()[0] : oppositeNode;
							// The opposite node is the parent. Going from last to first while
							// prepending keeps the children in their original order at the front
							// of its list.
							for(int i = nodesOLen - 1; i >= 0; i--){
								// Each moving child's connector is re-attached to its new parent
								// before it is re-parented.
								ISolidObject p_obj = JalsaLioUtil.findConnector(shape, nodesO[i], canVN, isA);
								if(p_obj != null){
									LayoutRules.attachConnector(p_obj, next_o, null, interaction, true);
								}
								interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
								nodesO[i].setLeader(n_link);
								changedNodes.add(0, nodesO[i].getColumnNumber());
							}
						}
					} else {
						if (nodesOLen > 0) {
							ISolidObject next_o = isA ? oppositeNode.getAssistObjects()[0] : oppositeNode;
							for(int i = 0; i < nodesOLen; i++){
								ISolidObject p_obj = JalsaLioUtil.findConnector(shape, nodesO[i], canVN, isA);
								if(p_obj != null){
									LayoutRules.attachConnector(p_obj, next_o, null, interaction, true);
								}
								interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
								nodesO[i].setLeader(n_link);
							}
						}
						setEmployees(interaction, oppositeNode, (int[])nodesToRemove.getEmployee().clone());
					}
					removeColumn(changedNodes, column);
					next_target = oppositeNode;
				}else if(nodesOLen_t > 0) {
					interaction.addEdit(new ShapeTypeSwapAction(nodesO_order[0]));
					int n1 = nodesO_order[0].getColumnNumber();
					// When the removed node sits at layer minOC-1 or deeper, the promoted child
					// cannot keep children of its own, and they are deleted below. For example,
					// with minOC 3, layer 2 drops them and layer 1 keeps them. -1 means no limit.
					int minOC = LayoutRules.getMaxLevel(st, false, eO, layer);
					boolean replaceNode = !(minOC != -1 && layer >= minOC - 1);
					int[] childIds = replaceNode ? nodesO_order[0].getEmployee() : null;
					int c_l = childIds == null ? 0 : childIds.length;
					// The promoted child's own children go first, followed by its former siblings.
					// With 2 grandchildren and 3 children, the list has 2 + 3 - 1 = 4 entries. An
					// empty result is stored as null, not as a zero-length array.
					int[] nnodes = c_l + nodesOLen - 1 == 0 ? null : new int[c_l + nodesOLen - 1];
					if(c_l > 0) System.arraycopy(childIds, 0, nnodes, 0, c_l);
					if (nodesOLen > 1) {
						ISolidObject next_o = isA ? nodesO_order[0].getAssistObjects()[0] : nodesO_order[0];
						int nnlen = 0;
						for (int i = 0; i < nodesOLen; i++) {
							int n2 = nodesO[i].getColumnNumber();
							if (n2 != n1) {
								ISolidObject p_obj = JalsaLioUtil.findConnector(shape, nodesO[i], canVN, isA);
								if(p_obj != null){
									LayoutRules.attachConnector(p_obj, next_o, null, interaction, true);
								}
								nnodes[nnlen + c_l] = nodesO[i].getColumnNumber();
								interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
								nodesO[i].setLeader(n1);
								nnlen++;
							}
						}
					}
					if (!replaceNode) {
						ISolidObject[] nodesTemp = nodesO_order[0].getEmployeeObjects();
						if (nodesTemp != null) {
							interaction.addEdit(shape.removeObjects(nodesTemp, 0));
						}
					}
					nodesO_order[0].setEmployee(nnodes);
					ISolidObject p_obj = JalsaLioUtil.findConnector(shape, nodesO_order[0], canVN, isA);
					if(p_obj != null){
						// At the top level there is no parent to link to, so the connector is
						// detached.
						if(layer == 0) {
							LayoutRules.detachConnector(shape, p_obj, interaction);
						} else {
							LayoutRules.attachConnector(p_obj, !isA ? context : context.getAssistObjects()[0], null, interaction, true);
						}
					}
					nodesO_order[0].setLeader(leader);
					LayoutRules.setShapeType(null, nodesO_order[0], nodesToRemove.getShapeType(), true);
					// A top-level promoted child becomes node type 4 if it was 3, and type 1
					// otherwise.
					if(layer == 0) {
						int nt = nodesO_order[0].getNodeType();
						nodesO_order[0].setNodeType(nt == 3 ? 4 : 1);
					}
					changedNodes.set(index, n1);
					next_target = nodesO_order[0];
				} else {
					removeColumn(changedNodes, column);
				}
				// Connectors and related shapes go before the node itself.
				removeRelatedObjects(shape, interaction, nodesToRemove, canVN, isA);
				interaction.addEdit(shape.removeObject(nodesToRemove, 0));
				setChildIndices(context, changedNodes, interaction);
				if (reAnchor && next_target == null) {
					int nxt = index < nodesALen - 1 ? index + 1: index -1;
					if(nxt != -1) {
						next_target = nxt > index? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
					}
				}
				if (reAnchor && next_target != null) {
					mediator.select(next_target, true, false, true);
				}
				return true;
			} else {
				if(pendingState != null){
					JalsaLioNode snrc = pendingState.findNodeByColumn(nodesToRemove, layer);
					int c = snrc == null? 0 : snrc.getChildCount();
					for (int i = c - 1; i >= 0; i--) {
						JalsaLioNode sn = (JalsaLioNode) snrc.getChildAt(i);
						if (sn.getColumnNumber() == column) {
							snrc.remove(i);
							break;
						}
					}
					if(layer == 0) {
						pendingState.remove(snrc);
					}
				}
				ISolidObject next_target = null;
				if(nodesALen > 1){
					int[] eN = new int[nodesALen - 1];
					int idx = 0;
					for(int i = 0; i < nodesALen; i++){
						int idx2 = employeesO[i];
						if(idx2 != column){
							eN[idx] = idx2;
							idx++;
						}
					}

					int nxt = index < employeesO.length - 1 ? index + 1 : index - 1;
					if(nxt != -1) {
						next_target = nxt > index? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
					}
					if(st == 30 && layer == 0 && index == nodesALen - 1){
						LayoutRules.setShapeType(interaction,nodesA[index - 1], 1, true);
					}
					setEmployees(interaction, context, eN);
				} else {
					setEmployees(interaction, context, null);
					next_target = context;
				}
				removeRelatedObjects(shape, interaction, nodesToRemove, canVN, isA);
				interaction.addEdit(shape.removeObject(nodesToRemove, 0));
				if (reAnchor && next_target == null) {//选择上一级中相邻的节点
					int cind = -1;
					ISolidObject uper = context.getLeaderObject();
					int[] nodes = null;
					if(uper != null) {
						nodes = uper.getEmployee();
						for(int i = 0; i < nodes.length; i++) {
							if(leader == nodes[i]) {
								cind = i;
								break;
							}
						}
					}
					int nxt = cind < 0 ? -1 : cind < nodes.length - 1 ? cind + 1 :  cind - 1;
					ISolidObject p1 = nxt == -1 ? null : (ISolidObject) shape.getCellObjectSheet().getCellObject(49, nodes[nxt]);
					if(nxt != -1 && nxt < cind) {
						next_target = findLastDescendant(p1);
					} else {
						next_target = nxt == -1 ? null : p1;
					}
				}
				if (reAnchor && next_target != null) {
					mediator.select(next_target, true, false, true);
				}
				return true;
			}
		} else{
			int index = -1;
			int searchColumn = !hasPlaceholder && nodesO != null && nodesOLen_t != 0 ? leader : column;
			for(int i = 0; i < nodesALen; i++){
				if(searchColumn == employeesO[i]){
					index = i;
					break;
				}
			}
			if (hasPlaceholder) {
				ArrayList<Integer> changedNodes = new ArrayList<Integer>();
				for (int i = 0; i < nodesALen; i++) {
					changedNodes.add(employeesO[i]);
				}

				boolean hasTop = false;
				if(oppositeNode == null && nodesOLen_t > 0 && LayoutRules.isPlaceholderNode((ShapeObject)nodesO_order[0])) {
					hasTop = true;
				}
				if(pendingState != null){
					boolean promote = !hasTop && oppositeNode != null && nodesOLen_t > 0;
					collapseNode(pendingState.findNodeByColumn(nodesToRemove, layer), index, nodesOLen_t, promote);
				}
				ISolidObject next_target = null;
				int eO = LayoutRules.getStyleIndex(shape, nodesToRemove);
				if(hasTop) {
					pasteClipItem(st, nodesToRemove, JalsaLioEditor.copyNode(st, nodesO_order[0], true, mediator, 3, eO), eO, layer, 6);
					applyRangeStyle(st, nodesO_order[0], eO, layer + 1, 2);
					return true;
				}
				// Set when assists move to the promoted child, so that they are not deleted with
				// the removed node.
				boolean needSpace = false;
				if(oppositeNode != null && nodesOLen_t > 0) {
					if (!isCol) {
						if(nodesOLen != nodesOLen_t) {
							int[] temp = oppositeNode.getEmployee();
							int[] nnodes = (int[])nodesToRemove.getEmployee().clone();
							int j = 0;
							for(int i = 0; i < nodesOLen; i++){
								if(nodesO[i].getJalsaLio_NodeType() == 4) {
									ISolidObject p_obj = JalsaLioUtil.findConnector(shape, nodesO[i], false, false);
									if(p_obj != null){
										LayoutRules.attachConnector(p_obj, oppositeNode, null, interaction, true);
									}
									interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
									nodesO[i].setLeader(n_link);
								} else {
									nnodes[i] = temp[j];
									j++;
									interaction.addEdit(shape.removeObject(nodesO[i], 0));
								}
							}
							setEmployees(interaction, oppositeNode, nnodes);
						} else {
							for(int i = 0; i < nodesOLen; i++){
								interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
								nodesO[i].setLeader(n_link);
							}
							ISolidObject[] nodesTemp = oppositeNode.getEmployeeObjects();
							if(nodesTemp != null) {
								interaction.addEdit(shape.removeObjects(nodesTemp, 0));
							}
							// Type 11 shifts the opposite node by the number of children it
							// receives.
							if(st == 11){
								interaction.addEdit(shape.shiftLayer(oppositeNode, true, nodesOLen));
							}
							setEmployees(interaction, oppositeNode, (int[])nodesToRemove.getEmployee().clone());
						}
					} else if (nodesOLen > 0) {
						for (int i = nodesOLen - 1; i >= 0; i--) {
							nodesO[i].setLeader(n_link);
							changedNodes.add(0, nodesO[i].getColumnNumber());
						}
					}

					removeColumn(changedNodes, column);
					next_target = oppositeNode;
				} else if(nodesOLen_t > 0) {
					interaction.addEdit(new ShapeTypeSwapAction(nodesO_order[0]));
					int n1 = nodesO_order[0].getColumnNumber();
					int minOC = LayoutRules.getMaxLevel(st, false, eO, layer);
					boolean replaceNode = !(minOC != -1 && layer >= minOC - 1);
					int[] childIds = replaceNode ? nodesO_order[0].getEmployee() : null;
					int c_l = childIds == null ? 0 : childIds.length;
					int[] nnodes = c_l + nodesOLen - 1 == 0 ? null : new int[c_l + nodesOLen - 1];
					if(c_l > 0) System.arraycopy(childIds, 0, nnodes, 0, c_l);
					int n_t_l = c_l;
					int p = 0;
					if (nodesOLen > 1) {
						for (int i = 0; i < nodesOLen; i++) {
							int n2 = nodesO[i].getColumnNumber();
							if (n2 != n1) {
								ISolidObject p_obj = JalsaLioUtil.findConnector(shape, nodesO[i], false, false);
								if(p_obj != null){
									LayoutRules.attachConnector(p_obj, nodesO_order[0], null, interaction, true);
								}
								nnodes[p + n_t_l] = nodesO[i].getColumnNumber();
								interaction.addEdit(new ShapeTypeSwapAction(nodesO[i]));
								nodesO[i].setLeader(n1);
								p++;
							}
						}
					}
					if(!replaceNode){
						ISolidObject[] asch = nodesO_order[0].getEmployeeObjects();
						if(asch != null){
							interaction.addEdit(shape.removeObjects(asch, 0));
						}
					}
					nodesO_order[0].setEmployee(nnodes);

					ISolidObject p_obj = JalsaLioUtil.findConnector(shape, nodesO_order[0], false, false);
					if(p_obj != null){
						if(st != 34 && layer != 0) {
							LayoutRules.attachConnector(p_obj, context, null, interaction, true);
						} else {
							LayoutRules.detachConnector(shape, p_obj, interaction);
						}
					}

					ISolidObject[] asch = nodesO_order[0].getAssistObjects();
					if(asch != null){
						interaction.addEdit(shape.removeObjects(asch, 0));
					}
					nodesO_order[0].setLeader(leader);
					LayoutRules.setShapeType(null, nodesO_order[0], nodesToRemove.getShapeType(), true);

					changedNodes.set(index, n1);
					next_target = nodesO_order[0];

					// Type 11 shifts the promoted child once per adopted sibling.
					if(st == 11 && nodesOLen_t - 1 > 0){
						interaction.addEdit(shape.shiftLayer(nodesO_order[0], true, nodesOLen_t - 1));
					}

					int[] assist = nodesToRemove.getAssist();
					if(assist != null){
						needSpace = true;
						ISolidObject[] assistO = nodesToRemove.getAssistObjects();
						for(int i = 0; i < assist.length; i++) {
							assistO[i].setLeader(n1);
						}
						nodesO_order[0].setAssist((int[]) assist.clone());
					}
				} else{
					if(nodesO != null){
						interaction.addEdit(shape.removeObjects(nodesO, 0));
					}
					ISolidObject[] asch = nodesToRemove.getAssistObjects();
					if(asch != null){
						interaction.addEdit(shape.removeObjects(asch, 0));
					}
					removeColumn(changedNodes, column);
				}
				// The removed node's own connector is detached before the node goes.
				ISolidObject sibiling = JalsaLioUtil.findConnector(shape, nodesToRemove, false, false);
				if(sibiling != null){
					LayoutRules.detachConnector(shape, sibiling, interaction);
				}

				if(!needSpace){
					ISolidObject[] asch = nodesToRemove.getAssistObjects();
					if(asch != null){
						// Type 4 below the top level moves the opposite node's first assist to the
						// layer of the deleted assist.
						if(st == 4 && layer > 0) {
							ISolidObject[] asch2 = oppositeNode.getAssistObjects();
							interaction.addEdit(shape.shiftLayer(asch2[0], true, shape.getLayer(asch[0]) - shape.getLayer(asch2[0])));
						}
						interaction.addEdit(shape.removeObjects(asch, 0));
					}
				}

				interaction.addEdit(shape.removeObject(nodesToRemove, 0));
				setChildIndices(context, changedNodes, interaction);
				if (reAnchor && next_target == null) {
					int nxt = index < nodesALen - 1 ? index + 1: index -1;
					if(nxt != -1) {
						next_target = nxt > index? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
					}
				}
				if (reAnchor && next_target != null) {
					mediator.select(next_target, true, false, true);
				}
				return true;
			} else {
				if(pendingState != null){
					JalsaLioNode snrc = pendingState.findNodeByColumn(nodesToRemove, layer);
					int c = snrc == null? 0 : snrc.getChildCount();
					for (int i = c - 1; i >= 0; i--) {
						JalsaLioNode sn = (JalsaLioNode) snrc.getChildAt(i);
						if (sn.getColumnNumber() == column) {
							snrc.remove(i);
							break;
						}
					}
					// The state is updated before the ignore-opposite check, so it changes on both
					// paths.
					if(layer == 0) {
						pendingState.remove(snrc);
					}
				}
				ISolidObject next_target = null;
				// With an opposite node and ignoreOppositePosition set, only the style changes. No
				// shape is removed.
				boolean canProcess = hasO && ignoreOppositePosition;
				if(canProcess) {
					applyRangeStyle(st, nodesToRemove, LayoutRules.getStyleIndex(shape, nodesToRemove), layer, 2);
				} else{
					if(nodesALen > 1){
						int[] eN = new int[nodesALen - 1];
						int idx = 0;
						for(int i = 0; i < nodesALen; i++){
							int idx2 = employeesO[i];
							if(idx2 != column){
								eN[idx] = idx2;
								idx++;
							}
						}
						int nxt = index < employeesO.length - 1 ? index + 1 : index - 1;
						if(nxt != -1) {
							next_target = nxt > index? nodesA[nxt] : findLastDescendant(nodesA[nxt]);
						}
						if(st == 30 && layer == 0 && index == nodesALen - 1){
							LayoutRules.setShapeType(interaction,nodesA[index - 1], 1, true);
						}
						setEmployees(interaction, context, eN);
					} else {
						setEmployees(interaction, context, null);
						next_target = context;
					}
					ISolidObject sibiling = JalsaLioUtil.findConnector(shape, nodesToRemove, false, false);
					if(sibiling != null){
						LayoutRules.detachConnector(shape, sibiling, interaction);
					}
					if(nodesO != null) interaction.addEdit(shape.removeObjects(nodesO,0));
					ISolidObject[] asch = nodesToRemove.getAssistObjects();
					if(asch != null) interaction.addEdit(shape.removeObjects(asch, 0));
					interaction.addEdit(shape.removeObject(nodesToRemove, 0));
				}
				if (reAnchor && next_target == null) {//选择上一级中相邻的节点
					int cind = -1;
					ISolidObject uper = context.getLeaderObject();
					int[] nodes = null;
					if(uper != null) {
						nodes = uper.getEmployee();
						for(int i = 0; i < nodes.length; i++) {
							if(leader == nodes[i]) {
								cind = i;
								break;
							}
						}
					}
					int nxt = cind < 0 ? -1 : cind < nodes.length - 1 ? cind + 1 :  cind - 1;
					ISolidObject p1 = nxt == -1 ? null : (ISolidObject) shape.getCellObjectSheet().getCellObject(49, nodes[nxt]);
					if(nxt != -1 && nxt < cind) {
						next_target = findLastDescendant(p1);
					} else {
						next_target = nxt == -1 ? null : p1;
					}
				}
				if (reAnchor && next_target != null) {
					mediator.select(next_target, true, false, true);
				}
				return true;
			}
		}
	}

}
