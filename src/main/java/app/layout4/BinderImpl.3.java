package app.layout4;

import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.link.ClipItem;
import app.shape.edit.BarcodeEditCommand;
import app.shape.JalsaLioShape;
import app.shape.ShapeObject;
import sheet.edit.ActionList;

/**
 * Holds the node-tree adjustments that a JalsaLio shape gets according to its layout type.
 */
public class BinderImpl {

	// Adds or removes the child and assistant nodes that the JalsaLio layout type needs.
	protected static void adjustJalsaLioNodes(JalsaLioShape jalsaLio, BarcodeEditCommand edit, IShapeMediator mediator, DialogConfig config) {
		ISolidObject[] employees = jalsaLio.getEmployeeObjects();
		// A null employee array counts as zero employees.
		int employeeCount = employees == null ? 0 : employees.length;
		int type = jalsaLio.getJalsaLio_Type();
		// Without employees only type 121 does anything: it resets each assistant's fill and
		// attributes.
		if(employeeCount < 1) {
			if(type == 121) {
				ActionTarget target = new ActionTarget(jalsaLio);
				ISolidObject[] assists = jalsaLio.getAssistObjects();
				int assistCount = assists != null ? assists.length : 0;

				for(int i = 0; i < assistCount; ++i) {
					ISolidObject assist = assists[i];
					applyNodeFill(mediator, assists[i], target, edit);
					// Every assistant gets the same four values, 100000, 100000, 0 and 0, as the
					// trailing assistants in case 121.
					LeaderResolver.setPrimaryAttr(assist, 100000);
					LeaderResolver.setSecondaryAttr(assist, 100000);
					LeaderResolver.setTertiaryAttr(assist, 0);
					LeaderResolver.setQuaternaryAttr(assist, 0);
				}
			}

		} else {
			// Set before the switch so every branch that passes config sees the current mediator.
			config.setMediator(mediator);
			DoorData sheet = jalsaLio.getCellObjectSheet();
			// Null when there is no mediator. Every new ShapeObject receives this value as given.
			int[] masterLibs = mediator == null ? null : mediator.getActiveMasterLibs();
			switch(type) {
			case 4:
				// Without a mediator, type 4 changes nothing. Only nodes two levels below the
				// employees are cloned.
				if(mediator != null) {
					for(int i = 0; i < employeeCount; ++i) {
						ISolidObject[] children = employees[i].getEmployeeObjects();
						int childCount = children == null ? 0 : children.length;

						for(int j = 0; j < childCount; ++j) {
							ISolidObject[] grandChildren = children[j].getEmployeeObjects();
							int grandCount = grandChildren == null ? 0 : grandChildren.length;

							for(int m = 0; m < grandCount; ++m) {
								ClipItem item = ChartPreviewModel.getClipItem(type, grandChildren[m], true, mediator, 1, employeeCount);
								ISolidObject node = null;
								// A node is cloned only when a clip item exists, and the item is
								// applied only to a node actually cloned.
								if(item != null) {
									node = LeaderResolver.cloneNode(jalsaLio, grandChildren[m], false, edit, false, 1, mediator, config, null);
								}
								if(node != null && item != null) {
									config.applyClipItem(type, node, item, employeeCount, -1, 4);
								}
							}
						}
					}
				}
				break;
			case 14: {
				// employeeCount is at least 1 in this branch, so the last index is valid.
				ISolidObject last = employees[employeeCount - 1];
				ISolidObject[] children = last.getEmployeeObjects();
				int childCount = children == null ? 0 : children.length;
				// The last employee ends with at most two children. With no children it gets one.
				// With one child of node type 4 it becomes [existing, new]. With any other single
				// child, or with two or more, nothing changes.
				boolean addChild = childCount < 2;
				if(addChild && childCount == 1 && children[0].getJalsaLio_NodeType() != 4) {
					addChild = false;
				}
				if(addChild) {
					ISolidObject child = new ShapeObject(sheet, 1, 127, masterLibs, mediator, 0);
					config.addObject(jalsaLio, child, edit, 7);
					child.setLeader(last.getColumnNumber());
					config.setEmployees(edit, last,
							childCount == 0 ? new int[] { child.getColumnNumber() }
							: new int[] { children[0].getColumnNumber(), child.getColumnNumber() });
				}
				// Runs whether or not a child was added.
				arrangeLayersType14(jalsaLio, edit);
				break;
			}
			case 35:
			case 47:
			case 87: {
				// Only type 35 adds assistants. Types 47 and 87 only clone children.
				boolean withAssist = type == 35;

				for(int i = 0; i < employeeCount; ++i) {
					ISolidObject[] children = employees[i].getEmployeeObjects();
					int childCount = children == null ? 0 : children.length;

					for(int j = 0; j < childCount; ++j) {
						ClipItem item = ChartPreviewModel.getClipItem(type, children[j], true, mediator, 1, employeeCount);
						ISolidObject node = null;
						if(item != null) {
							node = LeaderResolver.cloneNode(jalsaLio, children[j], false, edit, false, 1, mediator, config, null);
						}

						if(node != null && item != null) {
							config.applyClipItem(type, node, item, employeeCount, -1, 4);
						}
					}

					int assistCount = employees[i].getAssistCount();
					// Exactly one assistant becomes two. The new one is inserted at the existing
					// assistant's layer and listed after it.
					if(withAssist && assistCount == 1) {
						int[] assistIds = new int[2];
						ISolidObject assist = employees[i].getAssistObjects()[0];
						assistIds[0] = assist.getColumnNumber();
						int layer = jalsaLio.getLayer(assist);
						ISolidObject added = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
						config.insertObject(jalsaLio, added, layer, edit, 7);
						added.setLeader(employees[i].getColumnNumber());
						assistIds[1] = added.getColumnNumber();
						config.setAssists(edit, employees[i], assistIds);
						// Descends at most one level: if the last child has employees, its last
						// employee is the node checked for an assistant.
						if(childCount > 0) {
							ISolidObject lastChild = children[childCount - 1];
							int lastChildCount = lastChild.getEmployeeCount();
							if(lastChildCount > 0) {
								lastChild = lastChild.getEmployeeObjects()[lastChildCount - 1];
							}

							if(lastChild.getAssistCount() == 0) {
								int lastLayer = jalsaLio.getLayer(lastChild);
								ISolidObject lastAssist = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
								config.insertObject(jalsaLio, lastAssist, lastLayer, edit, 7);
								lastAssist.setLeader(lastChild.getColumnNumber());
								config.setAssists(edit, lastChild, new int[] { lastAssist.getColumnNumber() });
							}
						}
					}
				}
				break;
			}
			case 37:
			case 55:
			case 56:
			case 59:
			case 60:
			case 61:
			case 65:
			case 66:
			case 67: {
				ISolidObject last = employees[employeeCount - 1];
				if(last.getEmployeeCount() == 0) {
					int shapeType = ActionTarget.getShapeType(type, employeeCount - 1, 1, 0, employeeCount);
					ISolidObject child = new ShapeObject(sheet, 1, shapeType, masterLibs, mediator, 0);
					int layer;
					// Type 56 places the child by employee count, not by the leader's layer. Type
					// 61 inserts at the last employee's own layer. The others insert one above it,
					// so a last employee on layer 5 gives 5 for type 61 and 6 otherwise.
					if(type == 56) {
						layer = employeeCount - 1;
					} else {
						int offset = type == 61 ? 0 : 1;
						layer = jalsaLio.getLayer(last) + offset;
					}

					config.insertObject(jalsaLio, child, layer, edit, 6);
					child.setLeader(last.getColumnNumber());
					config.setEmployees(edit, last, new int[] { child.getColumnNumber() });
				}
				break;
			}
			case 38:
			case 39:
			case 40:
			case 41:
			case 42: {
				ISolidObject last = employees[employeeCount - 1];
				ISolidObject[] children = last.getEmployeeObjects();
				int childCount = children == null ? 0 : children.length;
				boolean addChild = childCount < 2;
				// Only type 39 skips adding a second child when the single existing child's node
				// type is not 4. For 38, 40, 41 and 42 a lone child always gets a sibling.
				if(addChild && type == 39 && childCount == 1 && children[0].getJalsaLio_NodeType() != 4) {
					addChild = false;
				}

				if(addChild) {
					// Layer offset from the last employee depends on type. Type 40 uses +2, type
					// 39 uses 0, type 42 uses -1, and types 38 and 41 use +1.
					int offset = type == 40 ? 2 : type == 39 ? 0 : type == 42 ? -1 : 1;
					int layer = jalsaLio.getLayer(last) + offset;
					int shapeType = ActionTarget.getShapeType(type, employeeCount - 1, 1, 0, employeeCount);
					int flag = type == 41 ? 6 : 7;
					ISolidObject child = new ShapeObject(sheet, 1, shapeType, masterLibs, mediator, 0);
					config.insertObject(jalsaLio, child, layer, edit, flag);
					child.setLeader(last.getColumnNumber());
					// Types 39 and 42 put the new child before the existing one. The other types
					// append it after.
					if(childCount == 0) {
						config.setEmployees(edit, last, new int[] { child.getColumnNumber() });
					} else if(type != 39 && type != 42) {
						config.setEmployees(edit, last, new int[] { children[0].getColumnNumber(), child.getColumnNumber() });
					} else {
						config.setEmployees(edit, last, new int[] { child.getColumnNumber(), children[0].getColumnNumber() });
					}
				}
				break;
			}
			case 52: {
				ISolidObject last = employees[employeeCount - 1];
				int childCount = last.getEmployeeCount();
				// Pads every child of the last employee to exactly four grandchildren, keeping
				// existing ids first. One grandchild becomes [g0, new, new, new]. Children with
				// four or more are left alone.
				if(childCount > 0) {
					ISolidObject[] children = last.getEmployeeObjects();

					for(int i = 0; i < childCount; ++i) {
						int grandCount = children[i].getEmployeeCount();
						if(grandCount < 4) {
							int[] ids = new int[4];
							if(grandCount > 0) {
								System.arraycopy(children[i].getEmployee(), 0, ids, 0, grandCount);
							}

							for(int j = grandCount; j < 4; ++j) {
								ISolidObject child = new ShapeObject(sheet, 1, 20, masterLibs, mediator, 0);
								config.addObject(jalsaLio, child, edit, 8);
								ids[j] = child.getColumnNumber();
								child.setLeader(children[i].getColumnNumber());
							}

							config.setEmployees(edit, children[i], ids);
						}
					}
				}
				break;
			}
			case 53: {
				// Only the first three employees are touched. Employees 0 and 1 get two assistants
				// when they have none, and employee 2 loses all of its assistants.
				int count = Math.min(3, employeeCount);
				for(int i = 0; i < count; ++i) {
					int assistCount = employees[i].getAssistCount();
					if(i < 2 && assistCount < 1) {
						int[] ids = new int[2];
						ISolidObject[] added = new ISolidObject[2];

						for(int j = 0; j < 2; ++j) {
							added[j] = new ShapeObject(sheet, 1, 742, masterLibs, mediator, 0);
							config.addObject(jalsaLio, added[j], edit, 8);
							ids[j] = added[j].getColumnNumber();
							added[j].setLeader(employees[i].getColumnNumber());
						}

						config.setAssists(edit, employees[i], ids);
					} else if(i > 1 && assistCount > 0) {
						ISolidObject[] assists = employees[i].getAssistObjects();
						if(assists != null) {
							ActionList removed = jalsaLio.removeObjects(assists, 0);
							if(edit != null && removed != null) {
								edit.addEdit(removed);
							}

							config.setAssists(edit, employees[i], null);
						}
					}

					int childCount = employees[i].getEmployeeCount();
					if(i == 0 && childCount > 0) {
						ISolidObject[] children = employees[i].getEmployeeObjects();

						for(int j = 0; j < childCount; ++j) {
							// For employee 0 the target grandchild count depends only on the child
							// index. Child 0 gets 2, child 1 gets 1, child 2 gets 0, child 3 gets
							// 2, and child 4 or later gets 0.
							int wanted = i > 0 ? 0 : (j != 0 && j != 3 ? (j == 1 ? 1 : 0) : 2);
							int grandCount = children[j].getEmployeeCount();
							if(wanted == 0) {
								if(grandCount > 0) {
									ActionList removed = jalsaLio.removeObjects(children[j].getEmployeeObjects(), 0);
									if(edit != null && removed != null) {
										edit.addEdit(removed);
									}

									config.setEmployees(edit, children[j], null);
								}
							} else if(grandCount < wanted) {
								int[] ids = new int[wanted];
								if(grandCount > 0) {
									System.arraycopy(children[j].getEmployee(), 0, ids, 0, grandCount);
								}

								for(int m = grandCount; m < wanted; ++m) {
									ISolidObject child = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
									config.addObject(jalsaLio, child, edit, 7);
									ids[m] = child.getColumnNumber();
									child.setLeader(children[j].getColumnNumber());
								}

								config.setEmployees(edit, children[j], ids);
							} else if(grandCount > wanted) {
								ISolidObject[] grandChildren = children[j].getEmployeeObjects();
								int[] ids = new int[wanted];
								// Keeps the first ids in their order and removes the trailing
								// grandchildren. Each removal is recorded on edit only when both
								// exist.
								System.arraycopy(children[j].getEmployee(), 0, ids, 0, wanted);

								for(int m = wanted; m < grandCount; ++m) {
									ActionList removed = jalsaLio.removeObject(grandChildren[m], 0);
									if(edit != null && removed != null) {
										edit.addEdit(removed);
									}
								}

								config.setEmployees(edit, children[j], ids);
							}
						}
					} else if(i == 1 && childCount > 0) {
						ISolidObject[] children = employees[i].getEmployeeObjects();

						for(int j = 0; j < childCount; ++j) {
							if(children[j].getEmployeeCount() > 0) {
								ActionList removed = jalsaLio.removeObjects(children[j].getEmployeeObjects(), 0);
								if(edit != null && removed != null) {
									edit.addEdit(removed);
								}

								config.setEmployees(edit, children[j], null);
							}
						}

						splitEmployeeItems(jalsaLio, mediator, edit, config, employees[i], employeeCount, 1);
					} else if(i == 2 && childCount > 1) {
						mergeEmployeeObjects(jalsaLio, mediator, edit, config, employees[i], employeeCount, 1);
					}
				}

				// Runs once, after all three employees have been reshaped.
				arrangeThreeBranchLayers(jalsaLio, edit);
				break;
			}
			case 54: {
				ISolidObject first = employees[0];
				int assistCount = first.getAssistCount();
				int columnNumber = first.getColumnNumber();
				if(assistCount < 1) {
					// The 18 assistants go on consecutive layers after the first employee's
					// subtree. A first employee on layer 2 with 3 employees uses layers 6 through
					// 23.
					int layer = jalsaLio.getLayer(first) + first.getEmployeeCount() + 1;
					int[] ids = new int[18];

					for(int i = 0; i < 18; ++i) {
						ISolidObject assist = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
						config.insertObject(jalsaLio, assist, layer + i, edit, 6);
						assist.setLeader(columnNumber);
						ids[i] = assist.getColumnNumber();
					}

					config.setAssists(edit, first, ids);
				}
				break;
			}
			case 64: {
				int count = Math.min(3, employeeCount);
				for(int i = 0; i < count; ++i) {
					if(employees[i].getEmployeeCount() < 1) {
						ISolidObject child = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
						// Child of employee i goes on layer i + 1.
						config.insertObject(jalsaLio, child, i + 1, edit, 7);
						child.setLeader(employees[i].getColumnNumber());
						config.setEmployees(edit, employees[i], new int[] { child.getColumnNumber() });
					}
				}
				break;
			}
			case 88:
			case 89:
			case 90:
			case 91:
			case 92:
			case 94:
			case 95:
			case 96:
				// The flag is true only for types 90 and 91.
				arrangeEmployeeLayers(jalsaLio, edit, type == 91 || type == 90);
				break;
			case 99:
				for(int i = 0; i < employeeCount; ++i) {
					int childCount = employees[i].getEmployeeCount();
					if(childCount > 0) {
						// Mode 5 applies when there are more than four children, mode 6 otherwise.
						int mode = childCount > 4 ? 5 : 6;
						adjustAssistObjects(jalsaLio, edit, mediator, config, employees[i], mode, sheet, masterLibs);
						ISolidObject[] children = employees[i].getEmployeeObjects();

						for(int j = 0; j < childCount; ++j) {
							// Child index picks the mode. Child 0 gets 2, child 1 gets 3, children
							// 2 and 3 get 1, child 4 gets 2, and any later child gets 0.
							int childMode = j == 1 ? 3 : (j != 0 && j != 4 ? (j > 4 ? 0 : 1) : 2);
							adjustAssistObjects(jalsaLio, edit, mediator, config, children[j], childMode, sheet, masterLibs);
						}
					}
				}
				break;
			case 101: {
				int assistCount = jalsaLio.getAssistCount();
				// With two or more assistants nothing changes. Otherwise an existing first
				// assistant is reused, a missing one is inserted at layer 0, and a new second one
				// always goes at layer 1.
				if(assistCount < 2) {
					int[] ids = new int[2];
					ISolidObject first;
					if(assistCount == 0) {
						first = new ShapeObject(sheet, 1, 722, masterLibs, mediator, 0);
						config.insertObject(jalsaLio, first, 0, edit, 7);
						first.setLeader(jalsaLio.getColumnNumber());
					} else {
						first = jalsaLio.getAssistObjects()[0];
					}

					ids[0] = first.getColumnNumber();
					ISolidObject second = new ShapeObject(sheet, 1, 20, masterLibs, mediator, 0);
					config.insertObject(jalsaLio, second, 1, edit, 7);
					second.setLeader(jalsaLio.getColumnNumber());
					ids[1] = second.getColumnNumber();
					config.setAssists(edit, jalsaLio, ids);
				}
				break;
			}
			case 121: {
				// At most five employees and assistants are shaped. With 7 employees only indices
				// 0 to 4 are visited.
				int limit = employeeCount > 5 ? 5 : employeeCount;
				ISolidObject[] assists = jalsaLio.getAssistObjects();
				int assistCount = assists == null ? 0 : assists.length;

				// the assistant at index i keeps exactly i + 1 children
				for(int i = 0; i < limit; ++i) {
					ISolidObject[] children = assists[i].getEmployeeObjects();
					int childCount = children == null ? 0 : children.length;
					if(childCount < i + 1) {
						int[] ids = new int[i + 1];
						if(childCount > 0) {
							System.arraycopy(assists[i].getEmployee(), 0, ids, 0, childCount);
						}

						int layer = jalsaLio.getLayer(assists[i]);

						// New children sit directly after their assistant, at layer + j + 1.
						for(int j = childCount; j < i + 1; ++j) {
							ISolidObject child = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
							config.insertObject(jalsaLio, child, layer + j + 1, edit, 7);
							ids[j] = child.getColumnNumber();
							child.setLeader(assists[i].getColumnNumber());
						}

						config.setEmployees(edit, assists[i], ids);
					} else if(childCount > i + 1) {
						int[] ids = new int[i + 1];
						System.arraycopy(assists[i].getEmployee(), 0, ids, 0, i + 1);

						for(int j = i + 1; j < childCount; ++j) {
							ActionList removed = jalsaLio.removeObject(children[j], 0);
							if(edit != null && removed != null) {
								edit.addEdit(removed);
							}
						}

						config.setEmployees(edit, assists[i], ids);
					}
				}

				// Tops the assistants up to five. A new assistant at index i gets i + 1 children.
				// Starting from 3 assistants, index 3 gets 4 children and index 4 gets 5.
				if(assistCount < 5) {
					int columnNumber = jalsaLio.getColumnNumber();
					int[] assistIds = jalsaLio.getAssist();
					int[] ids = new int[5];
					System.arraycopy(assistIds, 0, ids, 0, assistCount);
					int layer = jalsaLio.getLayer(assists[assistCount - 1]) + assistCount + 1;

					for(int i = assistCount; i < 5; ++i) {
						ISolidObject assist = new ShapeObject(sheet, 1, 1, masterLibs, mediator, 0);
						config.insertObject(jalsaLio, assist, layer, edit, 5);
						assist.setLeader(columnNumber);
						ids[i] = assist.getColumnNumber();
						int[] childIds = new int[i + 1];

						for(int j = 0; j < i + 1; ++j) {
							ISolidObject child = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
							config.insertObject(jalsaLio, child, layer + 1 + j, edit, 7);
							childIds[j] = child.getColumnNumber();
							child.setLeader(ids[i]);
						}

						config.setEmployees(edit, assist, childIds);
					}

					config.setAssists(edit, jalsaLio, ids);
				}

				// the employee at index i keeps exactly i + 1 children
				for(int i = 0; i < limit; ++i) {
					int[] childIds = employees[i].getEmployee();
					int childCount = childIds == null ? 0 : childIds.length;
					int wanted = i + 1;
					if(childCount > wanted) {
						int[] ids = new int[wanted];
						System.arraycopy(childIds, 0, ids, 0, wanted);
						ISolidObject[] children = employees[i].getEmployeeObjects();

						for(int j = wanted; j < childCount; ++j) {
							ActionList removed = jalsaLio.removeObject(children[j], 0);
							if(edit != null && removed != null) {
								edit.addEdit(removed);
							}
						}

						config.setEmployees(edit, employees[i], ids);
					} else if(childCount < wanted) {
						int[] ids = new int[wanted];
						System.arraycopy(childIds, 0, ids, 0, childCount);
						int layer = jalsaLio.getLayer(employees[i].getEmployeeObjects()[childCount - 1]) + 1;

						// Ids are filled from the last slot backwards, while every new child goes
						// into the same layer just past the last existing child.
						for(int j = wanted - 1; j >= childCount; --j) {
							ISolidObject child = new ShapeObject(sheet, 1, 3, masterLibs, mediator, 0);
							config.insertObject(jalsaLio, child, layer, edit, 7);
							child.setLeader(employees[i].getColumnNumber());
							ids[j] = child.getColumnNumber();
						}

						config.setEmployees(edit, employees[i], ids);
					}
				}

				// Assistants from index limit up to the fifth get the same fill and attribute
				// reset as in the no-employee path. With 3 employees and 5 assistants, assistants
				// 3 and 4 are reset.
				if(limit < 5) {
					ActionTarget target = new ActionTarget(jalsaLio);
					int end = Math.min(5, assistCount);

					for(int i = limit; i < end; ++i) {
						ISolidObject assist = assists[i];
						applyNodeFill(mediator, assists[i], target, edit);
						LeaderResolver.setPrimaryAttr(assist, 100000);
						LeaderResolver.setSecondaryAttr(assist, 100000);
						LeaderResolver.setTertiaryAttr(assist, 0);
						LeaderResolver.setQuaternaryAttr(assist, 0);
					}
				}
				break;
			}
			// Other layout types leave the node tree unchanged.
			default:
				break;
			}

		}
	}
}
