package app.layout4;

import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import app.shape.edit.BarcodeEditCommand;
import app.shape.JalsaLioShape;
import app.shape.ShapeObject;
import app.shape.connector.PresetShape;
import shape.undo.ShapeTypeSwapAction;

/**
 * Handles shape interaction commands. insertNode adds a sibling node to a JalsaLio tree and
 * records each structural change in the given undo group.
 */
public class CommandRunner implements ShapeInteractionListener, AttrOps, Runnable {
  private IShapeMediator mediator;
  private ISolidObject target;

  /**
   * Inserts a new node after node, at the same level, laid out by the diagram's type code. Every
   * return in this method is true. Nodes refer to each other by their getColumnNumber value: a
   * leader holds the parent's number and an employee array holds the children's numbers.
   */
  protected boolean insertNode(JalsaLioShape jalsaLio, ISolidObject node, BarcodeEditCommand group) {
    ISolidObject employee;
    int jalsaLioTypeCode = jalsaLio.getJalsaLio_Type();
    int rootAttrValue = jalsaLio.getColumnNumber();
    int nodeParentValue = node.getLeader();
    int nodeAttrValue = node.getColumnNumber();

    // Inserting on the root itself: pick the top-level node to insert after
    if (nodeAttrValue == rootAttrValue) {
      ISolidObject[] childNodes = JalsaLioLayout2.filterJalsaLioNodes(jalsaLio.getEmployeeObjects());
      // For type 86, the first of the first four top-level nodes with no children is chosen. If
      // all four have children, node stays the root.
      if (jalsaLioTypeCode == 86) {
        int availableSlots = Math.min(4, childNodes.length);
        for (int slotIndex = 0; slotIndex < availableSlots; ++slotIndex) {
          if (childNodes[slotIndex].getEmployeeCount() != 0) continue;
          node = childNodes[slotIndex];
          break;
        }
      } else if (jalsaLioTypeCode == 36) {
        // Type 36 inserts after the first top-level node. All other types insert after the last
        // one. Both index into childNodes and need at least one top-level node.
        node = childNodes[0];
      } else {
        node = childNodes[childNodes.length - 1];
      }
      // The insert becomes a child of the root regardless of the node chosen.
      nodeParentValue = rootAttrValue;
      nodeAttrValue = node.getColumnNumber();
    }

    // Depth of the parent below the root; employee is the top-level ancestor
    int depth = 0;
    ISolidObject parentNode = node.getLeaderObject();
    employee = null;
    if (rootAttrValue != nodeParentValue) {
      int currentAttrValue = nodeParentValue;
      ISolidObject currentNode = parentNode;
      // Each step moves one level up, and the loop ends on reaching the root's number. A parent
      // chain that never reaches the root would hit a node with no leader.
      while (currentAttrValue != rootAttrValue) {
        employee = currentNode;
        currentNode = currentNode.getLeaderObject();
        currentAttrValue = currentNode.getColumnNumber();
        ++depth;
      }
    }

    // siblings is the raw child array and is also used later by index. validSiblings is the
    // filtered view used for counting and for finding node. A null filtered array counts as zero
    // siblings.
    ISolidObject[] siblings = parentNode.getEmployeeObjects();
    ISolidObject[] validSiblings = JalsaLioLayout2.filterJalsaLioNodes(siblings);
    int siblingCount = validSiblings == null ? 0 : validSiblings.length;
    int siblingIndex = -1;
    // Matches by column number. The first match wins, and no match leaves siblingIndex at -1.
    for (int idx = 0; idx < siblingCount; ++idx) {
      if (nodeAttrValue != validSiblings[idx].getColumnNumber()) continue;
      siblingIndex = idx;
      break;
    }

    // path is the parent's child-number list that each insert path rebuilds.
    int[] path = parentNode.getEmployee();
    int pathLength = path.length;
    // Defaults to node's own index. When node is below top level, it becomes the top-level
    // ancestor's index in the diagram's own list and stays unchanged if that ancestor is not
    // listed.
    int targetEmployees = siblingIndex;
    int[] jalsaLioEmployees = jalsaLio.getEmployee();
    int jalsaLioEmployeesLength = jalsaLioEmployees.length;
    if (employee != null) {
      for (int idx = 0; idx < jalsaLioEmployeesLength; ++idx) {
        if (employee.getColumnNumber() != jalsaLioEmployees[idx]) continue;
        targetEmployees = idx;
        break;
      }
    }

    // From here on, siblingIndex is the insert position, just after node. If node was not found
    // among the filtered siblings, -1 becomes 0 and the insert goes at the front.
    ++siblingIndex;
    // The template for the new node is a copy of node on the same sheet.
    ISolidObject newNode = (ISolidObject) ((ShapeObject) node).clone(node.getCellObjectSheet(), node.getCellObjectSheet(), 0x20000000, false);
    if (newNode != null) {
      // A copy whose shape type was changed per node is reset to the type from getShapeTypeSM. Its
      // attributes are then cleared.
      if (newNode.isChangeShapeTypeSM() != false) {
        newNode.changeType(newNode.getShapeTypeSM(), 1);
      }
      JalsaLioLayout2.clearAllAttrs(newNode);
    }

    // Shift mode applies only to top-level inserts in types 98 and 86. It moves the following
    // siblings instead of just filling the end slot.
    boolean isShiftNode = depth == 0 && (jalsaLioTypeCode == 98 || jalsaLioTypeCode == 86);
    // These types keep a fixed set of placeholder slots. Type 114 uses them only one level down.
    if (jalsaLioTypeCode == 113 || jalsaLioTypeCode == 115 || jalsaLioTypeCode == 105 || isShiftNode || jalsaLioTypeCode == 114 && depth == 1) {
      // Capacity is never below the current list length. Type 98 has a floor of two slots and the
      // other fixed-slot types a floor of four.
      int maxAllowed = Math.max(pathLength, jalsaLioTypeCode == 98 ? 2 : 4);
      if (jalsaLioTypeCode == 105) {
        // For type 105, capacity grows in steps of 1, 4 and 9. A pathLength of 1 gives 1, 2 to 4
        // give 4, 5 gives 9, and 12 stays 12.
        maxAllowed = Math.max(pathLength, pathLength > 4 ? 9 : (pathLength > 1 ? 4 : 1));
      }
      // A free placeholder slot exists: fill it instead of adding a node
      if (siblingCount < maxAllowed) {
        // Reads the raw, unfiltered array at the filtered count. This takes the first entry after
        // the kept siblings, so it relies on kept nodes coming before placeholders in that array.
        ISolidObject targetNode = siblings[siblingCount];
        // siblingIndex never exceeds siblingCount, so this test means "inserting at the end".
        // Outside the shift types, the empty placeholder is then just opened for text editing.
        if (siblingCount <= siblingIndex && !isShiftNode) {
          this.beginTextEdit(targetNode, group, false);
        } else {
          // Rebuilds the parent's list so the new node sits at siblingIndex and uses up the first
          // free slot. For example, pathLength 4, siblingCount 2 and siblingIndex 1 give
          // shiftCount 1. The copies produce [p0, new, p1, p3], and p2, the free slot, is dropped.
          int[] newEmployees = new int[maxAllowed];
          int shiftCount = siblingCount - siblingIndex;
          // This copy must run before the shift copy. Both read from path and write to disjoint
          // parts of newEmployees, so only the slot at siblingIndex is left unset.
          System.arraycopy(path, 0, newEmployees, 0, siblingIndex);
          // Entries after the consumed slot keep their indices. With pathLength 4 and siblingCount
          // 2, only p3 is copied, to index 3.
          System.arraycopy(path, siblingCount + 1, newEmployees, siblingCount + 1, pathLength - siblingCount - 1);
          // Moves the real siblings from siblingIndex up by one, into the gap the consumed slot
          // left. When siblingIndex equals siblingCount, shiftCount is 0 and nothing moves.
          System.arraycopy(path, siblingIndex, newEmployees, siblingIndex + 1, shiftCount);

          targetNode = newNode;
          // The layer is read from the slot before that slot is removed from the diagram. The new
          // node goes shiftCount layers below it, for example layer 7 minus 1 gives 6.
          int currentLayer = jalsaLio.getLayer(siblings[siblingCount]);
          this.placeAtLayer(jalsaLio, targetNode, currentLayer - shiftCount, group);
          newEmployees[siblingIndex] = targetNode.getColumnNumber();
          // The new node takes the slot's leader. This has to happen before removeObject below
          // drops the slot.
          targetNode.setLeader(siblings[siblingCount].getLeader());

          this.attachEmployees(jalsaLio, group, newNode, node);
          this.connectEmployees(group, parentNode, newEmployees);
          // The consumed slot is removed and the removal is recorded in group. Its layer and
          // leader were already read, so this must stay after those reads.
          group.addUndo(jalsaLio.removeObject(siblings[siblingCount], 0));
          this.mediator.select(targetNode, true, false, false);
        }
        // Passes the siblingCount, not siblingIndex, as the position for this path.
        applyJalsaLioChange(jalsaLioTypeCode, targetNode, siblingCount, depth);
        // This return skips the final adjustJalsaLioNodes call that the switch paths reach.
        return true;
      }
    }

    DoorData dd = jalsaLio.getCellObjectSheet();
    int[] activeLibs = this.mediator.getActiveMasterLibs();
    // The extra assist group for type 121 does not return. Execution continues into the general
    // insert below, so type 121 also gets the node built in its own case.
    if (jalsaLioTypeCode == 121 && siblingIndex < 4) {
      int nextIndex = siblingIndex + 1;
      ISolidObject[] nodes = jalsaLio.getAssistObjects();
      int nodeCount = nodes == null ? 0 : nodes.length;
      int[] srcTreeAssist = jalsaLio.getAssist();
      int[] newTreeAssist = new int[nodeCount + 1];
      // Inserts the new assist at siblingIndex in the diagram's assist list and shifts the rest up
      // by one. For example, 3 assists and siblingIndex 1 give [a0, new, a1, a2].
      System.arraycopy(srcTreeAssist, 0, newTreeAssist, 0, siblingIndex);
      System.arraycopy(srcTreeAssist, siblingIndex, newTreeAssist, nextIndex, nodeCount - siblingIndex);
      // Needs getAssistObjects to hold more than siblingIndex entries. A null array or a shorter
      // one fails here.
      int layerIndex = jalsaLio.getLayer(nodes[siblingIndex]);
      ISolidObject theSecond = new ShapeObject(dd, 1, 1, activeLibs, this.mediator, 0);
      this.placeNode(jalsaLio, theSecond, layerIndex, group, 5);
      theSecond.setLeader(rootAttrValue);
      newTreeAssist[siblingIndex] = theSecond.getColumnNumber();
      // The assist at position k gets k + 1 children. For example, siblingIndex 2 gives three
      // children at layers layerIndex + 1 to layerIndex + 3.
      int[] secondsEm = new int[nextIndex];
      for (int index = 0; index < nextIndex; ++index) {
        ISolidObject sibling2 = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, sibling2, layerIndex + 1 + index, group, 7);
        secondsEm[index] = sibling2.getColumnNumber();
        sibling2.setLeader(newTreeAssist[siblingIndex]);
      }
      this.connectEmployees(group, theSecond, secondsEm);
      this.finishLayout(group, jalsaLio, newTreeAssist);
    }

    // The general path grows the parent's list by one and leaves slot siblingIndex for each case
    // to fill. For example, [a, b, c] with siblingIndex 1 becomes [a, _, b, c].
    int sArtLayer = jalsaLio.getLayer(node);
    int siblingNum = node.getEmployeeCount();
    // The position reported to applyJalsaLioChange is the sibling index at top level and the
    // top-level ancestor's index deeper down.
    int nodeDepth = depth == 0 ? siblingIndex : targetEmployees;
    int[] newEmployees = new int[pathLength + 1];
    System.arraycopy(path, 0, newEmployees, 0, siblingIndex);
    System.arraycopy(path, siblingIndex, newEmployees, siblingIndex + 1, pathLength - siblingIndex);
    ISolidObject[] nodeChildren = node.getEmployeeObjects();
    ISolidObject locNode = newNode;
    // Blocked positions take a simple sibling insert under the real parent and return before the
    // per-type switch. This return also skips the final adjustJalsaLioNodes.
    boolean isSecondColumnNode = LayoutRules.isFillBlockedAt(jalsaLioTypeCode, depth, targetEmployees);
    if (isSecondColumnNode) {
      // For types 93 and 97, an append after the last sibling goes to layer 0. Every other case
      // here goes just above node.
      this.placeAtLayer(jalsaLio, locNode, (jalsaLioTypeCode == 93 || jalsaLioTypeCode == 97) && siblingIndex >= pathLength ? 0 : sArtLayer + 1, group);
      newEmployees[siblingIndex] = locNode.getColumnNumber();
      locNode.setLeader(nodeParentValue);
      if (jalsaLioTypeCode == 93 || jalsaLioTypeCode == 97) {
        locNode.setNodeType(1);
      }
      this.connectEmployees(group, parentNode, newEmployees);
      this.attachEmployees(jalsaLio, group, newNode, node);
      applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
      this.selectAndEdit(locNode, false);
      return true;
    }

    ISolidObject childNode = null;
    ISolidObject auxNode = null;
    // Computed from the grown list length, so the new count is what decides the type.
    int successorType = JalsaLioLayoutHelper.getChildShapeType(jalsaLioTypeCode, siblingIndex, depth, newEmployees.length);
    switch (jalsaLioTypeCode) {
      case 1: 
      case 5: 
      case 15: 
      case 23: 
      case 27: 
      case 28: 
      case 32: 
      case 36: 
      case 43: 
      case 44: 
      case 45: 
      case 49: 
      case 50: 
      case 51: 
      case 70: 
      case 72: 
      case 73: 
      case 78: 
      case 81: 
      case 98: 
      case 101: 
      case 106: 
      case 111: 
      case 112: 
      case 113: 
      // These types are flat. The new node's leader is the root, and parentNode's rebuilt list is
      // written onto jalsaLio, which treats node's parent as the root.
      case 115: {
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        this.connectEmployees(group, jalsaLio, newEmployees);
        this.attachEmployees(jalsaLio, group, newNode, node);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 2: 
      case 31: 
      case 48: 
      case 74: 
      case 75: 
      case 79: 
      case 102: 
      case 104: {
        // Type 75 gives 8, types 31 and 104 give 7, and the rest give 6.
        int leaderType = jalsaLioTypeCode == 75 ? 8 : (jalsaLioTypeCode != 31 && jalsaLioTypeCode != 103 && jalsaLioTypeCode != 104 ? 6 : 7);
        int leaderLeaderType = JalsaLioLayoutHelper.getParentShapeType(jalsaLioTypeCode, siblingIndex, depth + 1, 0, newEmployees.length);
        ISolidObject bckObject = null;
        int bckObjectCount = nodeChildren == null ? 0 : nodeChildren.length;
        // Finds node's first child of node type 4. That child is moved under the new node.
        for (int i = 0; i < bckObjectCount; ++i) {
          if (nodeChildren[i].getJalsaLio_NodeType() != 4) continue;
          bckObject = nodeChildren[i];
          break;
        }
        // Places the new node after node and all of node's children. For example, layer 5 with 2
        // children gives 8, and the helper goes to 9.
        int addLayerNumber = sArtLayer + bckObjectCount + 1;
        this.placeAtLayer(jalsaLio, locNode, addLayerNumber, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        ISolidObject tmpLeaderObject = new ShapeObject(dd, 1, leaderLeaderType, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpLeaderObject, addLayerNumber + 1, group, leaderType);
        tmpLeaderObject.setLeader(newEmployees[siblingIndex]);
        if (bckObject != null) {
          // node keeps only its second child number. This needs node to have at least two children
          // when a type-4 child exists.
          this.connectEmployees(group, node, new int[]{node.getEmployee()[1]});
          // The moved child comes first in the new node's list and the new helper second.
          locNode.setEmployee(new int[]{bckObject.getColumnNumber(), tmpLeaderObject.getColumnNumber()});
          // The undo entry is added before the leader changes. Keep this order.
          group.addUndo(new ShapeTypeSwapAction(bckObject));
          bckObject.setLeader(newEmployees[siblingIndex]);
          group.addUndo(jalsaLio.recordChange(bckObject, true, 2));
        } else {
          locNode.setEmployee(new int[]{tmpLeaderObject.getColumnNumber()});
        }
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 3: 
      case 16: 
      case 33: 
      case 58: 
      case 63: 
      case 71: 
      case 118: 
      case 123: 
      case 124: 
      case 125: 
      case 126: 
      case 129: {
        int lnType = JalsaLioLayoutHelper.getParentShapeType(jalsaLioTypeCode, siblingIndex, 1, 0, newEmployees.length);
        // Types 63 and 71 give 7, type 33 gives 6, and the rest give 5.
        int leaderType = jalsaLioTypeCode != 63 && jalsaLioTypeCode != 71 ? (jalsaLioTypeCode == 33 ? 6 : 5) : 7;
        ISolidObject bckObject = null;
        int bckObjectCount = nodeChildren == null ? 0 : nodeChildren.length;
        for (int i = 0; i < bckObjectCount; ++i) {
          if (nodeChildren[i].getJalsaLio_NodeType() != 4) continue;
          bckObject = nodeChildren[i];
          break;
        }
        int layer2 = sArtLayer + bckObjectCount + 1;
        ISolidObject leaderNode;
        if (jalsaLioTypeCode == 58) {
          int layerCode = LayoutRules.computeAlternateLayerCode(siblingIndex, newEmployees.length);
          leaderNode = new ShapeObject(dd, 1, layerCode, activeLibs, this.mediator, 0);
          // Type 58 takes its helper's type from the position and the new count. The helper goes
          // one layer before the new node.
          this.placeNode(jalsaLio, leaderNode, layer2 - 1, group, 7);
        } else {
          leaderNode = new ShapeObject(dd, 1, lnType, activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, leaderNode, layer2 - 1, group, leaderType);
        }
        this.placeAtLayer(jalsaLio, locNode, layer2, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        leaderNode.setLeader(newEmployees[siblingIndex]);
        if (bckObject != null) {
          // node keeps its first child number. The moved child comes second in the new node's
          // list, after the helper.
          this.connectEmployees(group, node, new int[]{node.getEmployee()[0]});
          locNode.setEmployee(new int[]{leaderNode.getColumnNumber(), bckObject.getColumnNumber()});
          group.addUndo(new ShapeTypeSwapAction(bckObject));
          bckObject.setLeader(newEmployees[siblingIndex]);
          if (jalsaLioTypeCode == 58) {
            group.addUndo(jalsaLio.recordChange(bckObject, true, 2));
          }
        } else {
          locNode.setEmployee(new int[]{leaderNode.getColumnNumber()});
        }
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        // Only type 58 also updates sibling positions.
        if (jalsaLioTypeCode != 58) break;
        this.updateSiblingPositions(group, siblings, 2, siblingIndex);
        break;
      }
      case 4: {
        ISolidObject senumObject = new ShapeObject(dd, 1, 20, activeLibs, this.mediator, 0);
        // At top level, the assist comes before the new node. Deeper down, it goes after the new
        // node, offset from node's first assist if node has any.
        if (depth == 0) {
          this.placeNode(jalsaLio, senumObject, sArtLayer + 1, group, 7);
          this.placeAtLayer(jalsaLio, locNode, sArtLayer + 2, group);
        } else {
          ISolidObject[] tmpNodes = node.getAssistObjects();
          int addLayerNumber = sArtLayer;
          if (tmpNodes != null) {
            addLayerNumber = jalsaLio.getLayer(tmpNodes[0]);
            // Records node's first assist with offset addLayerNumber minus sArtLayer minus 1. For
            // example, a node at 4 with its assist at 6 gives 1.
            group.addUndo(jalsaLio.recordChange(tmpNodes[0], false, addLayerNumber - sArtLayer - 1));
          }
          this.placeAtLayer(jalsaLio, locNode, sArtLayer + 2, group);
          this.placeNode(jalsaLio, senumObject, addLayerNumber + 2, group, 7);
        }
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        senumObject.setLeader(newEmployees[siblingIndex]);
        locNode.setLeader(nodeParentValue);
        this.attachEmployees(jalsaLio, group, newNode, node);
        locNode.setAssist(new int[]{senumObject.getColumnNumber()});
        this.connectEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 6: 
      case 7: 
      case 11: 
      case 24: 
      case 26: 
      case 46: {
        int tmpLayer = JalsaLioLayoutHelper.getChildShapeType(jalsaLioTypeCode, 0, 1, targetEmployees);
        ISolidObject tmpSiblingNum = new ShapeObject(dd, 7, tmpLayer, activeLibs, this.mediator, 0);
        this.markAuxiliary(tmpSiblingNum);
        // Types 24 and 7 place both new objects just above node. The others put the auxiliary
        // before node and record each existing child with offset 1.
        if (jalsaLioTypeCode != 24 && jalsaLioTypeCode != 7) {
          this.placeAtLayer(jalsaLio, locNode, sArtLayer + 1, group);
          this.placeAtLayer(jalsaLio, tmpSiblingNum, sArtLayer - 1, group);
          // The bound is node's employee count while nodeChildren is indexed, so the two counts
          // must agree.
          for (int i2 = 0; i2 < siblingNum; ++i2) {
            group.addUndo(jalsaLio.recordChange(nodeChildren[i2], true, 1));
          }
        } else {
          this.placeAtLayer(jalsaLio, locNode, sArtLayer + 1, group);
          this.placeAtLayer(jalsaLio, tmpSiblingNum, sArtLayer + 1, group);
        }
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpSiblingNum.setLeader(nodeAttrValue);
        // All of node's children move under the new node, which gets a copy of node's list. node
        // is then left with only the new auxiliary.
        for (int i3 = 0; i3 < siblingNum; ++i3) {
          group.addUndo(new ShapeTypeSwapAction(nodeChildren[i3]));
          nodeChildren[i3].setLeader(newEmployees[siblingIndex]);
        }
        locNode.setEmployee((int[]) node.getEmployee().clone());
        this.connectEmployees(group, node, new int[]{tmpSiblingNum.getColumnNumber()});
        this.connectEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 8: {
        // At top level, the new node gets two assists at the next two layers and sits after them.
        // Deeper down, it gets one child instead.
        if (depth == 0) {
          int addLayerNumber = sArtLayer + 1;
          ISolidObject[] assistNodes = new ISolidObject[2];
          int[] assistEm = new int[2];
          for (int i = 0; i < 2; ++i) {
            assistNodes[i] = new ShapeObject(dd, 1, 1, activeLibs, this.mediator, 0);
            this.placeNode(jalsaLio, assistNodes[i], addLayerNumber + i, group, 7);
            assistEm[i] = assistNodes[i].getColumnNumber();
          }
          this.placeAtLayer(jalsaLio, locNode, addLayerNumber + 2, group);
          this.attachEmployees(jalsaLio, group, newNode, node);
          locNode.setAssist(assistEm);
          newEmployees[siblingIndex] = locNode.getColumnNumber();
          for (int i = 0; i < 2; ++i) {
            assistNodes[i].setLeader(newEmployees[siblingIndex]);
          }
        } else {
          int addLayerNumber = sArtLayer + 1;
          ISolidObject tmpObject = new ShapeObject(dd, 1, 1, activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, tmpObject, addLayerNumber, group, 7);
          this.placeAtLayer(jalsaLio, locNode, addLayerNumber + 1, group);
          locNode.setEmployee(new int[]{tmpObject.getColumnNumber()});
          newEmployees[siblingIndex] = locNode.getColumnNumber();
          tmpObject.setLeader(newEmployees[siblingIndex]);
        }
        locNode.setLeader(nodeParentValue);
        this.connectEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 9: 
      case 40: {
        // Needs node to have at least two children. The first child moves to the new node, and a
        // copy of it stays with node as an auxiliary.
        ISolidObject senumObject = nodeChildren[0];
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 3, group);
        ISolidObject tmpObject = (ISolidObject) ((ShapeObject) senumObject).clone(senumObject.getCellObjectSheet(), senumObject.getCellObjectSheet(), 0x20000000, false);
        this.placeAtLayer(jalsaLio, tmpObject, sArtLayer + 1, group);
        this.markAuxiliary(tmpObject);
        ISolidObject tmpLocNode;
        if (jalsaLioTypeCode == 9) {
          tmpLocNode = this.createPlacedNode(jalsaLio, group, dd, activeLibs, siblingIndex, sArtLayer + 5);
        } else {
          tmpLocNode = new ShapeObject(dd, 1, 13, activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, tmpLocNode, sArtLayer + 5, group, 7);
        }
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpObject.setLeader(nodeAttrValue);
        tmpLocNode.setLeader(newEmployees[siblingIndex]);
        group.addUndo(jalsaLio.recordChange(senumObject, true, 2));
        group.addUndo(new ShapeTypeSwapAction(senumObject));
        senumObject.setLeader(newEmployees[siblingIndex]);
        locNode.setEmployee(new int[]{senumObject.getColumnNumber(), tmpLocNode.getColumnNumber()});
        // node's list becomes the copy plus its former second child number.
        this.connectEmployees(group, node, new int[]{tmpObject.getColumnNumber(), node.getEmployee()[1]});
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 10: {
        ISolidObject senumObject = nodeChildren[0];
        ISolidObject tmpObject = (ISolidObject) ((ShapeObject) senumObject).clone(senumObject.getCellObjectSheet(), senumObject.getCellObjectSheet(), 0x20000000, false);
        // Type 10 puts the copy at node's own layer, places the new helper at plus 4, and records
        // the moved child with offset 3.
        this.placeAtLayer(jalsaLio, tmpObject, sArtLayer, group);
        this.markAuxiliary(tmpObject);
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 3, group);
        ISolidObject tmpLocNode = this.createPlacedNode(jalsaLio, group, dd, activeLibs, siblingIndex, sArtLayer + 4);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpObject.setLeader(nodeAttrValue);
        tmpLocNode.setLeader(newEmployees[siblingIndex]);
        group.addUndo(jalsaLio.recordChange(senumObject, true, 3));
        group.addUndo(new ShapeTypeSwapAction(senumObject));
        senumObject.setLeader(newEmployees[siblingIndex]);
        locNode.setEmployee(new int[]{senumObject.getColumnNumber(), tmpLocNode.getColumnNumber()});
        this.connectEmployees(group, node, new int[]{tmpObject.getColumnNumber(), node.getEmployee()[1]});
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 12: {
        // A third child, if present, moves to the new node. node keeps its first two child
        // numbers.
        ISolidObject senumObject = nodeChildren != null && nodeChildren.length > 2 ? nodeChildren[2] : null;
        int[] tmpObjectCode = new int[]{3, 710};
        ShapeObject[] tmpObjectList = new ShapeObject[2];
        for (int i9 = 0; i9 < 2; ++i9) {
          tmpObjectList[i9] = new ShapeObject(dd, 1, tmpObjectCode[i9], activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, tmpObjectList[i9], sArtLayer + 1 + i9, group, 7);
        }
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 3, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        // The new node's list has the two new children, plus the moved one when it exists.
        int[] tmpObjectEm = new int[senumObject == null ? 2 : 3];
        for (int i10 = 0; i10 < 2; ++i10) {
          tmpObjectEm[i10] = tmpObjectList[i10].getColumnNumber();
          tmpObjectList[i10].setLeader(newEmployees[siblingIndex]);
        }
        if (senumObject != null) {
          int[] tmpEm = new int[2];
          System.arraycopy(node.getEmployee(), 0, tmpEm, 0, 2);
          this.connectEmployees(group, node, tmpEm);
          tmpObjectEm[2] = senumObject.getColumnNumber();
          group.addUndo(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
          group.addUndo(jalsaLio.recordChange(senumObject, true, 3));
        }
        locNode.setEmployee(tmpObjectEm);
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 13: {
        // Same structure as type 12 with different child types, and without the layer record for
        // the moved child.
        ISolidObject senumObject = nodeChildren != null && nodeChildren.length > 2 ? nodeChildren[2] : null;
        int[] tmpObjectCode = new int[]{710, 709};
        ShapeObject[] tmpObjectList = new ShapeObject[2];
        for (int i9 = 0; i9 < 2; ++i9) {
          tmpObjectList[i9] = new ShapeObject(dd, 1, tmpObjectCode[i9], activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, tmpObjectList[i9], sArtLayer + 1 + i9, group, 7);
        }
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 3, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        for (int i9 = 0; i9 < 2; ++i9) {
          tmpObjectList[i9].setLeader(newEmployees[siblingIndex]);
        }
        locNode.setLeader(rootAttrValue);
        int[] tmpObjectEm = new int[senumObject == null ? 2 : 3];
        for (int i10 = 0; i10 < 2; ++i10) {
          tmpObjectEm[i10] = tmpObjectList[i10].getColumnNumber();
          tmpObjectList[i10].setLeader(newEmployees[siblingIndex]);
        }
        if (senumObject != null) {
          int[] tmpEm = new int[2];
          System.arraycopy(node.getEmployee(), 0, tmpEm, 0, 2);
          this.connectEmployees(group, node, tmpEm);
          tmpObjectEm[2] = senumObject.getColumnNumber();
          group.addUndo(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
        }
        locNode.setEmployee(tmpObjectEm);
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 14: {
        // Takes node's first child only when node has more than one child. node then keeps its
        // second child number.
        ISolidObject senumObject = nodeChildren != null && nodeChildren.length > 1 ? nodeChildren[0] : null;
        this.prepareNode(jalsaLio, locNode, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        ISolidObject tmpObject = new ShapeObject(dd, 1, 127, activeLibs, this.mediator, 0);
        this.placeNodeDefault(jalsaLio, tmpObject, group, 7);
        tmpObject.setLeader(newEmployees[siblingIndex]);
        if (senumObject != null) {
          this.connectEmployees(group, node, new int[]{node.getEmployee()[1]});
          locNode.setEmployee(new int[]{senumObject.getColumnNumber(), tmpObject.getColumnNumber()});
          group.addUndo(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
        } else {
          locNode.setEmployee(new int[]{tmpObject.getColumnNumber()});
        }
        this.connectEmployees(group, jalsaLio, newEmployees);
        // Layers for type 14 are assigned generically and then rearranged in one pass here.
        LayoutRules.arrangeLayersType14(jalsaLio, group);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 17: 
      case 18: 
      case 19: 
      case 20: 
      case 21: 
      case 127: 
      case 128: {
        // node's second child moves when node has more than one child, and node keeps the first.
        ISolidObject senumObject = siblingNum > 1 ? nodeChildren[1] : null;
        // Types 21 and 17 use type 3 for the helper. The others use the computed successor type.
        int lmType = jalsaLioTypeCode != 21 && jalsaLioTypeCode != 17 ? successorType : 3;
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 1 + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        ISolidObject tmpObject = new ShapeObject(dd, 1, lmType, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject, sArtLayer + 1 + 2, group, 5);
        tmpObject.setLeader(newEmployees[siblingIndex]);
        if (senumObject != null) {
          this.connectEmployees(group, node, new int[]{node.getEmployee()[0]});
          locNode.setEmployee(new int[]{tmpObject.getColumnNumber(), senumObject.getColumnNumber()});
          group.addUndo(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
        } else {
          locNode.setEmployee(new int[]{tmpObject.getColumnNumber()});
        }
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 22: 
      case 57: {
        boolean isCreateAssist = jalsaLioTypeCode == 22;
        int addLayerNumber = sArtLayer + 1;
        // One level down, a child is created first and the new node goes one layer after it.
        if (depth == 1) {
          if (isCreateAssist) {
            childNode = this.createPlacedNode(jalsaLio, group, dd, activeLibs, siblingIndex, addLayerNumber);
          } else {
            childNode = new ShapeObject(dd, 1, 13, activeLibs, this.mediator, 0);
            this.placeNode(jalsaLio, childNode, addLayerNumber, group, 7);
          }
          ++addLayerNumber;
        }
        this.placeAtLayer(jalsaLio, locNode, addLayerNumber, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(nodeParentValue);
        if (depth == 1) {
          childNode.setLeader(newEmployees[siblingIndex]);
          // The new node's own list is set without an undo group. The parent update below does use
          // one.
          this.connectEmployees(null, locNode, new int[]{childNode.getColumnNumber()});
        } else {
          this.attachEmployees(jalsaLio, group, newNode, node);
        }
        this.connectEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 25: {
        // Needs at least eight children on node for the move. The eighth child moves, and node
        // keeps its first seven.
        ISolidObject senumObject = siblingNum > 7 ? nodeChildren[7] : null;
        // Goes after node and all its children. For example, layer 10 with 8 children gives 19,
        // and the seven helpers take 20 to 26.
        int addLayerNumber = sArtLayer + siblingNum + 1;
        this.placeAtLayer(jalsaLio, locNode, addLayerNumber, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        int[] newEm = new int[senumObject != null ? 8 : 7];
        for (int i = 0; i < 7; ++i) {
          ISolidObject tmpObjectItem = new ShapeObject(dd, 1, 55, activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, tmpObjectItem, addLayerNumber + i + 1, group, 7);
          tmpObjectItem.setLeader(newEmployees[siblingIndex]);
          newEm[i] = tmpObjectItem.getColumnNumber();
        }
        if (senumObject != null) {
          int[] tmpSenum = new int[7];
          System.arraycopy(node.getEmployee(), 0, tmpSenum, 0, 7);
          this.connectEmployees(group, node, tmpSenum);
          newEm[7] = senumObject.getColumnNumber();
          group.addUndo(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
          group.addUndo(jalsaLio.recordChange(senumObject, true, 8));
        }
        locNode.setEmployee(newEm);
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 29: 
      case 85: {
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(nodeParentValue);
        this.connectEmployees(group, parentNode, newEmployees);
        this.attachEmployees(jalsaLio, group, newNode, node);
        // Only a top-level type 29 insert does this. node's child list is replaced by a single new
        // auxiliary.
        if (jalsaLioTypeCode == 29 && depth == 0) {
          ISolidObject tmpObject = new ShapeObject(dd, 7, successorType, activeLibs, this.mediator, 0);
          this.markAuxiliary(tmpObject);
          this.placeAtLayer(jalsaLio, tmpObject, sArtLayer + 1, group);
          tmpObject.setLeader(nodeAttrValue);
          this.connectEmployees(group, node, new int[]{tmpObject.getColumnNumber()});
        }
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 30: {
        // The new node shares node's layer.
        this.placeAtLayer(jalsaLio, locNode, sArtLayer, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        this.connectEmployees(group, jalsaLio, newEmployees);
        this.attachEmployees(jalsaLio, group, newNode, node);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        // On an append at the end, the previous last sibling changes to type 79.
        if (siblingIndex == newEmployees.length - 1) {
          LayoutRules.changeShapeType(group, siblings[siblingIndex - 1], 79, true);
        }
        // Records node with its employee count as the offset.
        group.addUndo(jalsaLio.recordChange(node, true, siblingNum));
        break;
      }
      case 34: 
      case 83: 
      case 84: 
      case 87: 
      case 107: {
        int tmpLayer_A = sArtLayer + 1;
        if (depth != 0) {
          // One level down, a connector goes before the new node and links parent to new node.
          // Type 84 uses 13, 107 uses 66, 34 uses 34, and the rest use 20.
          int tmpLayer_B = 20;
          switch (jalsaLioTypeCode) {
            case 84: {
              tmpLayer_B = 13;
              break;
            }
            case 107: {
              tmpLayer_B = 66;
              break;
            }
            case 34: {
              tmpLayer_B = 34;
            }
          }
          auxNode = new ShapeObject(dd, 1, tmpLayer_B, activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, auxNode, tmpLayer_A, group, 8);
          tmpLayer_A = tmpLayer_A + 1;
        }
        this.placeAtLayer(jalsaLio, locNode, tmpLayer_A, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(nodeParentValue);
        if (auxNode != null) {
          LayoutRules.setNodeLinks(auxNode, parentNode, locNode, group, false);
          // Type 83 adjusts the connector's arrow ends after linking.
          if (jalsaLioTypeCode == 83) {
            PresetShape ps = (PresetShape) auxNode.getShapeByPointer();
            ps.setBeginArrowStyle(0);
            ps.setEndArrowStyle(0);
            ps.setEndArrowSize(7);
          }
        }
        this.attachEmployees(jalsaLio, group, newNode, node);
        this.connectEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 35: {
        ISolidObject tmpObject = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
        // At top level, two assists share layer plus 1 and the new node goes to plus 3. Deeper
        // down, one assist and the new node share layer plus 2.
        if (depth == 0) {
          this.placeNode(jalsaLio, tmpObject, sArtLayer + 1, group, 7);
          auxNode = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, auxNode, sArtLayer + 1, group, 7);
          this.placeAtLayer(jalsaLio, locNode, sArtLayer + 3, group);
          locNode.setAssist(new int[]{tmpObject.getColumnNumber(), auxNode.getColumnNumber()});
        } else {
          this.placeNode(jalsaLio, tmpObject, sArtLayer + 2, group, 7);
          this.placeAtLayer(jalsaLio, locNode, sArtLayer + 2, group);
          locNode.setAssist(new int[]{tmpObject.getColumnNumber()});
        }
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(nodeParentValue);
        tmpObject.setLeader(newEmployees[siblingIndex]);
        if (auxNode != null) {
          auxNode.setLeader(newEmployees[siblingIndex]);
        }
        this.connectEmployees(group, parentNode, newEmployees);
        this.attachEmployees(jalsaLio, group, newNode, node);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 37: 
      case 55: 
      case 59: 
      case 65: 
      case 66: 
      case 67: {
        int leaderNodeCode;
        // Type 65 uses leader code 5, and the others use 13.
        switch (jalsaLioTypeCode) {
          case 65: {
            leaderNodeCode = 5;
            break;
          }
          default: {
            leaderNodeCode = 13;
          }
        }
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 2, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        ISolidObject tmpObject = new ShapeObject(dd, 1, leaderNodeCode, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject, sArtLayer + 3, group, 6);
        tmpObject.setLeader(locNode.getColumnNumber());
        locNode.setEmployee(new int[]{tmpObject.getColumnNumber()});
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 38: {
        ISolidObject tmpObject = new ShapeObject(dd, 1, 714, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject, sArtLayer + 2, group, 7);
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 3, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpObject.setLeader(newEmployees[siblingIndex]);
        ISolidObject tmpObjectZ = new ShapeObject(dd, 1, 5, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObjectZ, sArtLayer + 4, group, 7);
        tmpObjectZ.setLeader(newEmployees[siblingIndex]);
        locNode.setEmployee(new int[]{tmpObject.getColumnNumber(), tmpObjectZ.getColumnNumber()});
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 39: 
      case 61: {
        ISolidObject senumObject = nodeChildren != null && nodeChildren.length > 1 ? nodeChildren[1] : null;
        // Type 39 uses child type 740 placed with 7. Type 61 uses type 1 placed with 6.
        boolean isSenumNodeAssistant = jalsaLioTypeCode == 39;
        int lnType = isSenumNodeAssistant ? 740 : 1;
        ISolidObject tmpObject = new ShapeObject(dd, 1, lnType, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject, sArtLayer + 1, group, isSenumNodeAssistant ? 7 : 6);
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 2, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpObject.setLeader(newEmployees[siblingIndex]);
        if (senumObject != null) {
          // node keeps its first child number, and its second child moves to the new node.
          this.connectEmployees(group, node, new int[]{node.getEmployee()[0]});
          group.addUndo(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
          locNode.setEmployee(new int[]{tmpObject.getColumnNumber(), senumObject.getColumnNumber()});
        } else {
          locNode.setEmployee(new int[]{tmpObject.getColumnNumber()});
        }
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 41: {
        int[] tmpEm = new int[2];
        ISolidObject tmpObject = new ShapeObject(dd, 1, successorType, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject, sArtLayer + 2, group, 5);
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 3, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpObject.setLeader(newEmployees[siblingIndex]);
        ISolidObject tmpObjectZ = new ShapeObject(dd, 1, 13, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObjectZ, sArtLayer + 4, group, 6);
        tmpObjectZ.setLeader(newEmployees[siblingIndex]);
        tmpEm[0] = tmpObject.getColumnNumber();
        tmpEm[1] = tmpObjectZ.getColumnNumber();
        locNode.setEmployee(tmpEm);
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 42: {
        // Needs at least two children on node. The second child moves, and node keeps its first
        // child plus a new auxiliary placed before node.
        ISolidObject senum = nodeChildren[1];
        ISolidObject tmpObject = new ShapeObject(dd, 1, 741, activeLibs, this.mediator, 0);
        ISolidObject tmpObjectZ = new ShapeObject(dd, 7, successorType, activeLibs, this.mediator, 0);
        this.placeAtLayer(jalsaLio, tmpObjectZ, sArtLayer - 1, group);
        this.placeNode(jalsaLio, tmpObject, sArtLayer + 2, group, 7);
        this.markAuxiliary(tmpObjectZ);
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 3, group);
        group.addUndo(jalsaLio.recordChange(senum, true, 2));
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpObject.setLeader(newEmployees[siblingIndex]);
        tmpObjectZ.setLeader(nodeAttrValue);
        group.addUndo(new ShapeTypeSwapAction(senum));
        senum.setLeader(newEmployees[siblingIndex]);
        locNode.setEmployee(new int[]{tmpObject.getColumnNumber(), senum.getColumnNumber()});
        this.connectEmployees(group, node, new int[]{node.getEmployee()[0], tmpObjectZ.getColumnNumber()});
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 47: {
        // Inserts two levels down are passed to insertChildNode one level up. Control still
        // reaches the final adjustment.
        if (depth == 2) {
          this.insertChildNode(jalsaLioTypeCode, node, group, -1, targetEmployees, depth - 1);
          break;
        }
        // Top-level inserts use assist type 23, and deeper ones use 3.
        int lnType = depth == 0 ? 23 : 3;
        ISolidObject tmpObject = new ShapeObject(dd, 1, lnType, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject, sArtLayer + 1, group, 7);
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 2, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(nodeParentValue);
        tmpObject.setLeader(newEmployees[siblingIndex]);
        this.attachEmployees(jalsaLio, group, newNode, node);
        locNode.setAssist(new int[]{tmpObject.getColumnNumber()});
        this.connectEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 52: {
        // Below top level, four type-20 children take the next four layers and the new node
        // follows them.
        if (depth != 0) {
          int[] bckObjectEm = new int[4];
          ISolidObject[] bckObject = new ISolidObject[4];
          for (int i2 = 0; i2 < 4; ++i2) {
            bckObject[i2] = new ShapeObject(dd, 1, 20, activeLibs, this.mediator, 0);
            this.placeNode(jalsaLio, bckObject[i2], sArtLayer + i2 + 1, group, 8);
            bckObjectEm[i2] = bckObject[i2].getColumnNumber();
          }
          this.placeAtLayer(jalsaLio, locNode, sArtLayer + 5, group);
          newEmployees[siblingIndex] = locNode.getColumnNumber();
          locNode.setLeader(nodeParentValue);
          for (int i4 = 0; i4 < 4; ++i4) {
            bckObject[i4].setLeader(newEmployees[siblingIndex]);
          }
          this.connectEmployees(null, locNode, bckObjectEm);
        } else {
          this.placeAtLayer(jalsaLio, locNode, sArtLayer + 1, group);
          newEmployees[siblingIndex] = locNode.getColumnNumber();
          locNode.setLeader(nodeParentValue);
          this.attachEmployees(jalsaLio, group, newNode, node);
        }
        this.connectEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 53: {
        this.prepareNode(jalsaLio, locNode, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(nodeParentValue);
        if (depth == 0) {
          // At top level, only the first two positions get two assists. Elsewhere the assist list
          // is set to null.
          int assistCount = siblingIndex < 2 ? 2 : 0;
          int[] assistEm = new int[assistCount];
          ISolidObject[] assistNodes = new ISolidObject[assistCount];
          for (int i = 0; i < assistCount; ++i) {
            assistNodes[i] = new ShapeObject(dd, 1, 742, activeLibs, this.mediator, 0);
            this.placeNodeDefault(jalsaLio, assistNodes[i], group, 8);
            assistEm[i] = assistNodes[i].getColumnNumber();
            assistNodes[i].setLeader(newEmployees[siblingIndex]);
          }
          this.attachEmployees(jalsaLio, group, newNode, node);
          locNode.setAssist(assistCount > 0 ? assistEm : null);
        } else {
          int jalsaLioParentIndex = -1;
          ISolidObject leaderLeader = parentNode.getLeaderObject();
          if (leaderLeader != null) {
            int[] tmpSiblingList = leaderLeader.getEmployee();
            for (int i2 = 0; i2 < tmpSiblingList.length; ++i2) {
              if (nodeParentValue == tmpSiblingList[i2]) {
                jalsaLioParentIndex = i2;
                break;
              }
            }
          }
          // When the parent is not the first child of its own leader, no children are added.
          // Otherwise position 0 or 3 gets 2, position 1 gets 1, and others get 0. A parent not
          // found counts as first.
          int employeeCount = jalsaLioParentIndex > 0 ? 0 : (siblingIndex != 0 && siblingIndex != 3 ? (siblingIndex == 1 ? 1 : 0) : 2);
          if (employeeCount > 0) {
            int[] childEm = new int[employeeCount];
            for (int i = 0; i < employeeCount; ++i) {
              ISolidObject tmpObject = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
              this.placeNodeDefault(jalsaLio, tmpObject, group, 7);
              childEm[i] = tmpObject.getColumnNumber();
              tmpObject.setLeader(newEmployees[siblingIndex]);
            }
            locNode.setEmployee(childEm);
          } else {
            locNode.setEmployee(null);
          }
        }
        this.connectEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        // Layers for type 53 are rearranged after the list is connected.
        LayoutRules.arrangeLayersType53(jalsaLio, group);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 54: {
        ISolidObject bckObjectLeader = nodeChildren != null && nodeChildren.length > 1 ? nodeChildren[0] : null;
        // An insert at position 1 is pushed 18 layers further. The same 18 is added to the offset
        // recorded for the moved child.
        int addDiff = siblingIndex == 1 ? 18 : 0;
        // One more layer is used when node's first child moves across.
        int addLayerNumber = sArtLayer + addDiff + (bckObjectLeader == null ? 2 : 3);
        this.placeAtLayer(jalsaLio, locNode, addLayerNumber, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(nodeParentValue);
        ISolidObject bckObject = new ShapeObject(dd, 1, 55, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, bckObject, addLayerNumber + 1, group, 7);
        bckObject.setLeader(newEmployees[siblingIndex]);
        if (bckObjectLeader != null) {
          this.connectEmployees(group, node, new int[]{node.getEmployee()[1]});
          this.resetAssistNodes(group, locNode, new int[]{bckObjectLeader.getColumnNumber(), bckObject.getColumnNumber()}, null);
          group.addUndo(new ShapeTypeSwapAction(bckObjectLeader));
          bckObjectLeader.setLeader(newEmployees[siblingIndex]);
          group.addUndo(jalsaLio.recordChange(bckObjectLeader, true, 2 + addDiff));
        } else {
          this.resetAssistNodes(group, locNode, new int[]{bckObject.getColumnNumber()}, null);
        }
        this.connectEmployees(group, parentNode, newEmployees);
        JalsaLioLayout2.applyPositionRules(group, jalsaLioTypeCode, newEmployees.length, null, siblingIndex, node, depth);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 56: 
      case 80: 
      case 103: {
        int tmpLayer = JalsaLioLayoutHelper.getParentShapeType(jalsaLioTypeCode, 0, 1, 0, targetEmployees);
        int leaderNodeCode = jalsaLioTypeCode == 56 ? 6 : 7;
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        ISolidObject tmpObject = new ShapeObject(dd, 1, tmpLayer, activeLibs, this.mediator, 0);
        // The child layer is twice the new node's layer. For example, node at 3 gives 8.
        this.placeNode(jalsaLio, tmpObject, 2 * (sArtLayer + 1), group, leaderNodeCode);
        tmpObject.setLeader(locNode.getColumnNumber());
        locNode.setEmployee(new int[]{tmpObject.getColumnNumber()});
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 60: {
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        ISolidObject tmpObject = new ShapeObject(dd, 1, 34, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject, sArtLayer + 2, group, 8);
        locNode.setEmployee(new int[]{tmpObject.getColumnNumber()});
        PresetShape formerPs = (PresetShape) tmpObject.getShapeByPointer();
        formerPs.setBeginArrowStyle(0);
        formerPs.setEndArrowStyle(2);
        formerPs.setEndArrowSize(7);
        // Links the arrow from the new node to the sibling now after it. An append at the end
        // wraps to the first sibling.
        LayoutRules.setNodeLinks(tmpObject, locNode, siblings[siblingIndex == pathLength ? 0 : siblingIndex], group, false);
        if (siblingIndex > 0) {
          // The previous sibling's first child is re-linked so it ends at the new node.
          LayoutRules.setNodeLinks(siblings[siblingIndex - 1].getEmployeeObjects()[0], null, locNode, group, true);
        }
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 62: {
        int numOfAssistNodes = 0;
        int[] tmpTreeAssist = null;
        // For new counts from 3 to 7, assists are added to the diagram: one when the count is 4 or
        // 7, otherwise two.
        if (newEmployees.length > 2 && newEmployees.length < 8) {
          numOfAssistNodes = newEmployees.length != 4 && newEmployees.length != 7 ? 2 : 1;
          int[] srcTreeAssist = jalsaLio.getAssist();
          tmpTreeAssist = new int[srcTreeAssist.length + numOfAssistNodes];
          System.arraycopy(srcTreeAssist, 0, tmpTreeAssist, 0, srcTreeAssist.length - 7);
          // The last seven assist entries stay last, and the new ones go just before them. For
          // example, 9 entries and 2 new give new ones at 2 and 3 and the old tail at 4 to 10.
          // This needs at least seven entries.
          System.arraycopy(srcTreeAssist, srcTreeAssist.length - 7, tmpTreeAssist, srcTreeAssist.length - 7 + numOfAssistNodes, 7);
          for (int i = 0; i < numOfAssistNodes; ++i) {
            ISolidObject tmpLeaderObject = this.createAuxNode(jalsaLio, group, dd, activeLibs, 3, srcTreeAssist.length - 7 + numOfAssistNodes + i);
            tmpTreeAssist[srcTreeAssist.length - 7 + i] = tmpLeaderObject.getColumnNumber();
          }
        }
        ISolidObject senumObject = siblingNum > 1 ? nodeChildren[1] : null;
        // The new node and its child shift down by the number of assists added.
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 2 + numOfAssistNodes, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        ISolidObject tmpLocNode = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpLocNode, sArtLayer + 3 + numOfAssistNodes, group, 5);
        tmpLocNode.setLeader(newEmployees[siblingIndex]);
        if (senumObject != null) {
          this.connectEmployees(group, node, new int[]{node.getEmployee()[0]});
          locNode.setEmployee(new int[]{tmpLocNode.getColumnNumber(), senumObject.getColumnNumber()});
          group.addUndo(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
        } else {
          locNode.setEmployee(new int[]{tmpLocNode.getColumnNumber()});
        }
        if (tmpTreeAssist != null) {
          this.resetAssistNodes(group, jalsaLio, newEmployees, tmpTreeAssist);
        } else {
          this.connectEmployees(group, jalsaLio, newEmployees);
        }
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 64: {
        ISolidObject bckObject = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
        // The child layer is an absolute index from the position, not relative to node.
        this.placeNode(jalsaLio, bckObject, siblingIndex + 1, group, 7);
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 2, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        if (bckObject != null) {
          bckObject.setLeader(newEmployees[siblingIndex]);
          locNode.setEmployee(new int[]{bckObject.getColumnNumber()});
        }
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 68: {
        int sameLayer = 0;
        // The new node shares node's layer.
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + sameLayer, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        this.connectEmployees(group, jalsaLio, newEmployees);
        this.attachEmployees(jalsaLio, group, newNode, node);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        // An append within the first four makes node type 3. Otherwise, an insert before position
        // 3 in a list longer than four makes the old third sibling type 1.
        if (siblingIndex == newEmployees.length - 1 && siblingIndex < 4) {
          LayoutRules.changeShapeType(group, node, 3, true);
          break;
        }
        if (siblingIndex >= 3 || newEmployees.length <= 4) break;
        LayoutRules.changeShapeType(group, siblings[2], 1, true);
        break;
      }
      case 69: {
        ISolidObject senumObject = siblingNum > 1 ? nodeChildren[0] : null;
        // Counts back from the end of the direct children. For example, 20 children, a new count
        // of 5 and position 2 give 18.
        int addLayerNumber = jalsaLio.getDirectChild().length - newEmployees.length + siblingIndex + 1;
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        ISolidObject tmpObject = new ShapeObject(dd, 1, 741, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject, addLayerNumber, group, 7);
        tmpObject.setLeader(locNode.getColumnNumber());
        if (senumObject != null) {
          // node keeps its second child number, and its first child moves when node has more than
          // one child.
          this.connectEmployees(group, node, new int[]{node.getEmployee()[1]});
          locNode.setEmployee(new int[]{senumObject.getColumnNumber(), tmpObject.getColumnNumber()});
          group.addUndo(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
        } else {
          locNode.setEmployee(new int[]{tmpObject.getColumnNumber()});
        }
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 76: 
      case 77: {
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        ISolidObject tmpObject = new ShapeObject(dd, 1, 743, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject, sArtLayer + 2, group, 8);
        locNode.setEmployee(new int[]{tmpObject.getColumnNumber()});
        if (jalsaLioTypeCode == 76) {
          PresetShape ps = (PresetShape) tmpObject.getShapeByPointer();
          ps.setBeginArrowStyle(0);
          ps.setEndArrowStyle(2);
          ps.setEndArrowSize(7);
        }
        LayoutRules.setNodeLinks(tmpObject, locNode, siblings[siblingIndex == pathLength ? 0 : siblingIndex], group, false);
        if (siblingIndex > 0) {
          LayoutRules.setNodeLinks(siblings[siblingIndex - 1].getEmployeeObjects()[0], null, locNode, group, true);
        }
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 82: {
        if (depth == 1) {
          auxNode = new ShapeObject(dd, 1, 742, activeLibs, this.mediator, 0);
          // One level down, the assist goes at an absolute layer equal to the position.
          this.placeNode(jalsaLio, auxNode, siblingIndex, group, 7);
        }
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 2, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(nodeParentValue);
        if (auxNode != null) {
          locNode.setEmployee(new int[]{auxNode.getColumnNumber()});
          auxNode.setLeader(newEmployees[siblingIndex]);
        } else {
          this.attachEmployees(jalsaLio, group, newNode, node);
        }
        this.connectEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 86: {
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(nodeParentValue);
        this.connectEmployees(group, parentNode, newEmployees);
        this.attachEmployees(jalsaLio, group, newNode, node);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 88: 
      case 89: 
      case 90: 
      case 91: 
      case 92: 
      case 94: 
      case 95: 
      case 96: {
        boolean hasDuty = jalsaLioTypeCode == 89;
        // Type 90 adds two assists after the new node, types 91 and 92 add one, and the rest add
        // none.
        int afterAssistNodeCount = jalsaLioTypeCode == 90 ? 2 : (jalsaLioTypeCode != 91 && jalsaLioTypeCode != 92 ? 0 : 1);
        boolean isFromRateAssist = jalsaLioTypeCode == 91 || jalsaLioTypeCode == 90;
        int nodeType = node.getNodeType();
        // Node types 1 and 4 insert without a connector. Types 2 and 3 add a connector first. Any
        // other type inserts nothing, but layers are still rearranged.
        if (nodeType != 1 && nodeType != 4) {
          if (nodeType == 2 || nodeType == 3) {
            int tmpLayer_A = sArtLayer + 1 + (hasDuty ? 1 : 0);
            ISolidObject tmpLocNode = new ShapeObject(dd, 1, 34, activeLibs, this.mediator, 0);
            this.placeNode(jalsaLio, tmpLocNode, tmpLayer_A, group, 8);
            int[] tmpTreeAssist = afterAssistNodeCount == 0 ? null : new int[afterAssistNodeCount];
            ISolidObject[] assistLocNodes = this.createAssistNodes(jalsaLio, jalsaLioTypeCode, afterAssistNodeCount, group, dd, activeLibs, tmpLayer_A + 1);
            this.placeAtLayer(jalsaLio, locNode, tmpLayer_A + 1 + afterAssistNodeCount, group);
            newEmployees[siblingIndex] = locNode.getColumnNumber();
            locNode.setLeader(nodeParentValue);
            tmpLocNode.setNodeType(nodeType);
            locNode.setNodeType(nodeType);
            if (afterAssistNodeCount > 0 && assistLocNodes != null) {
              for (int i = 0; i < afterAssistNodeCount; ++i) {
                assistLocNodes[i].setLeader(newEmployees[siblingIndex]);
                tmpTreeAssist[i] = assistLocNodes[i].getColumnNumber();
              }
              locNode.setAssist(tmpTreeAssist);
            }
            // For types 90 and 91, the connector runs from the parent's first assist to the new
            // node's first assist. Both need at least one assist.
            if (isFromRateAssist) {
              LayoutRules.setNodeLinks(tmpLocNode, parentNode.getAssistObjects()[0], assistLocNodes[0], group, false);
            } else {
              LayoutRules.setNodeLinks(tmpLocNode, parentNode, locNode, group, false);
            }
            // Type 89 adds a duty node after the assists, and the new node's layer base moves down
            // by one.
            if (hasDuty) {
              ISolidObject tmpLocNode0 = new ShapeObject(dd, 7, 1, activeLibs, this.mediator, 0);
              this.placeNode(jalsaLio, tmpLocNode0, tmpLayer_A + 2, group, 9);
              tmpLocNode0.setLeader(newEmployees[siblingIndex]);
              locNode.setDuty(tmpLocNode0.getColumnNumber());
            }
            this.attachEmployees(jalsaLio, group, newNode, node);
            this.connectEmployees(group, parentNode, newEmployees);
            applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
            this.selectAndEdit(locNode, false);
          }
        } else {
          int tmpLayer_A = sArtLayer + 1 + (hasDuty ? 1 : 0);
          int[] tmpTreeAssist = afterAssistNodeCount == 0 ? null : new int[afterAssistNodeCount];
          ISolidObject[] assistLocNodes = this.createAssistNodes(jalsaLio, jalsaLioTypeCode, afterAssistNodeCount, group, dd, activeLibs, tmpLayer_A);
          this.placeAtLayer(jalsaLio, locNode, tmpLayer_A + afterAssistNodeCount, group);
          newEmployees[siblingIndex] = locNode.getColumnNumber();
          locNode.setNodeType(nodeType);
          locNode.setLeader(nodeParentValue);
          if (afterAssistNodeCount > 0 && assistLocNodes != null) {
            for (int i = 0; i < afterAssistNodeCount; ++i) {
              assistLocNodes[i].setLeader(newEmployees[siblingIndex]);
              tmpTreeAssist[i] = assistLocNodes[i].getColumnNumber();
            }
            locNode.setAssist(tmpTreeAssist);
          }
          if (hasDuty) {
            ISolidObject tmpLocNode0 = new ShapeObject(dd, 7, 1, activeLibs, this.mediator, 0);
            this.placeNode(jalsaLio, tmpLocNode0, tmpLayer_A + 1, group, 9);
            tmpLocNode0.setLeader(newEmployees[siblingIndex]);
            locNode.setDuty(tmpLocNode0.getColumnNumber());
          }
          this.attachEmployees(jalsaLio, group, newNode, node);
          // This branch writes the list onto jalsaLio, while the connector branch writes it onto
          // parentNode.
          this.connectEmployees(group, jalsaLio, newEmployees);
          applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
          this.selectAndEdit(locNode, false);
        }
        LayoutRules.arrangeEmployeeLayers(jalsaLio, group, isFromRateAssist);
        break;
      }
      case 93: 
      case 97: {
        int nodeType = node.getNodeType();
        if (nodeType != 1 && nodeType != 4) {
          // Node types other than 1 to 4 insert nothing. Only the final adjustment runs.
          if (nodeType != 2 && nodeType != 3) {
            break;
          }
          int tmpLayer = sArtLayer + 1;
          ISolidObject tmpLocNode = new ShapeObject(dd, 1, 34, activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, tmpLocNode, tmpLayer, group, 8);
          this.placeAtLayer(jalsaLio, locNode, tmpLayer + 1, group);
          newEmployees[siblingIndex] = locNode.getColumnNumber();
          locNode.setLeader(nodeParentValue);
          tmpLocNode.setNodeType(nodeType);
          locNode.setNodeType(nodeType);
          LayoutRules.setNodeLinks(tmpLocNode, parentNode, locNode, group, false);
          this.attachEmployees(jalsaLio, group, newNode, node);
          this.connectEmployees(group, parentNode, newEmployees);
          applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
          this.selectAndEdit(locNode, false);
          break;
        }
        // Node types 1 and 4 go to a layer one less than the diagram's employee count.
        this.placeAtLayer(jalsaLio, locNode, jalsaLioEmployeesLength - 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setNodeType(nodeType);
        locNode.setLeader(nodeParentValue);
        this.attachEmployees(jalsaLio, group, newNode, node);
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 99: {
        // Goes after node's assists.
        int addLayerNumber = sArtLayer + 1 + node.getAssistCount();
        this.placeAtLayer(jalsaLio, locNode, addLayerNumber, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(nodeParentValue);
        int assistCount;
        if (depth == 0) {
          assistCount = 6;
        } else {
          // At top level, 6 assists are added. Deeper down, position 1 gets 3, positions 0 and 4
          // get 2, positions 2 and 3 get 1, and beyond 4 gets 0.
          assistCount = siblingIndex == 1 ? 3 : (siblingIndex != 0 && siblingIndex != 4 ? (siblingIndex > 4 ? 0 : 1) : 2);
        }
        int[] assistEm = new int[assistCount];
        for (int i = 0; i < assistCount; ++i) {
          ISolidObject tmpObject = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, tmpObject, addLayerNumber + i + 1, group, 6);
          assistEm[i] = tmpObject.getColumnNumber();
          tmpObject.setLeader(newEmployees[siblingIndex]);
        }
        this.attachEmployees(jalsaLio, group, newNode, node);
        locNode.setAssist(assistEm);
        this.connectEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 100: {
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 4, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        int[] tmpEm = new int[3];
        for (int i = 0; i < 3; ++i) {
          ISolidObject tmpObject = new ShapeObject(dd, 1, successorType, activeLibs, this.mediator, 0);
          // The middle of the three children is placed with 5 and the outer two with 7.
          this.placeNode(jalsaLio, tmpObject, sArtLayer + 5 + i, group, i == 1 ? 5 : 7);
          tmpEm[i] = tmpObject.getColumnNumber();
          tmpObject.setLeader(newEmployees[siblingIndex]);
        }
        locNode.setEmployee(tmpEm);
        this.connectEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 105: {
        // An empty placeholder at the insert position is reused for editing
        if (siblingCount < Math.max(pathLength, pathLength > 4 ? 9 : (pathLength > 1 ? 4 : 1))
            && siblings[siblingIndex].getDataByPointer() == null) {
          this.beginTextEdit(siblings[siblingIndex], group, true);
          applyJalsaLioChange(jalsaLioTypeCode, siblings[siblingIndex], siblingIndex, depth);
          break;
        }
        // These thresholds differ from the slot check: pathLength 4 gives capacity 4 there but
        // targetSize 9 here.
        int targetSize = pathLength >= 4 ? 9 : (pathLength >= 1 ? 4 : 1);
        // With four raw children but fewer than four filled, the list keeps its length and the
        // last entry is dropped. For example, [a, b, c, d] at position 1 becomes [a, new, b, c].
        if (siblingCount < 4 && siblings.length == 4) {
          newEmployees = new int[pathLength];
          System.arraycopy(path, 0, newEmployees, 0, siblingIndex);
          System.arraycopy(path, siblingIndex, newEmployees, siblingIndex + 1, pathLength - siblingIndex - 1);
        } else if (siblingCount < targetSize && pathLength < targetSize) {
          newEmployees = new int[targetSize];
          System.arraycopy(path, 0, newEmployees, 0, siblingIndex);
          System.arraycopy(path, siblingIndex, newEmployees, siblingIndex + 1, pathLength - siblingIndex);
        }
        this.placeAtLayer(jalsaLio, locNode, siblingIndex, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        if (siblingCount < targetSize) {
          // Slots from siblingCount + 1 up to targetSize get new auxiliary nodes at matching
          // layers. For example, siblingCount 2 and targetSize 4 fill slot 3.
          for (int index = siblingCount + 1; index < targetSize; ++index) {
            ISolidObject tmpObject_B = new ShapeObject(dd, 7, successorType, activeLibs, this.mediator, 0);
            this.placeAtLayer(jalsaLio, tmpObject_B, index, group);
            newEmployees[index] = tmpObject_B.getColumnNumber();
            tmpObject_B.setLeader(rootAttrValue);
            this.markAuxiliary(tmpObject_B);
          }
        }
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 108: {
        ISolidObject senumObject = siblingNum > 1 ? nodeChildren[1] : null;
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        int addLayerNumber = siblingIndex;
        ISolidObject tmpObject = new ShapeObject(dd, 1, 20, activeLibs, this.mediator, 0);
        // The child layer is an absolute index equal to the position.
        this.placeNode(jalsaLio, tmpObject, addLayerNumber, group, 6);
        tmpObject.setLeader(newEmployees[siblingIndex]);
        if (senumObject != null) {
          this.connectEmployees(group, node, new int[]{node.getEmployee()[0]});
          locNode.setEmployee(new int[]{tmpObject.getColumnNumber(), senumObject.getColumnNumber()});
          group.addUndo(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
        } else {
          locNode.setEmployee(new int[]{tmpObject.getColumnNumber()});
        }
        this.connectEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 109: {
        int[] tmpEm = new int[3];
        ISolidObject[] tmpArray = new ISolidObject[3];
        tmpArray[0] = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
        // The first child's layer counts back from the list end. For example, pathLength 5 and
        // position 2 give 3.
        this.placeNode(jalsaLio, tmpArray[0], pathLength - siblingIndex, group, 7);
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 4, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpArray[1] = new ShapeObject(dd, 1, 20, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpArray[1], sArtLayer + 5, group, 7);
        tmpArray[2] = new ShapeObject(dd, 1, 20, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpArray[2], sArtLayer + 6, group, 7);
        for (int i = 0; i < 3; ++i) {
          tmpEm[i] = tmpArray[i].getColumnNumber();
          tmpArray[i].setLeader(newEmployees[siblingIndex]);
        }
        locNode.setEmployee(tmpEm);
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 110: {
        boolean isCreateAssist = newEmployees.length > 4;
        // With exactly four siblings, assist nodes are added first, so node's layer is read again
        // afterwards.
        if (siblingCount == 4) {
          this.addAssistNodes(jalsaLio, group, dd, activeLibs, siblings, true);
          sArtLayer = jalsaLio.getLayer(node);
        }
        int auxLayer = sArtLayer + 1;
        // Once the list exceeds four, the new node gets one child one layer before it.
        if (isCreateAssist) {
          childNode = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, childNode, auxLayer, group, 6);
          ++auxLayer;
        }
        this.placeAtLayer(jalsaLio, locNode, auxLayer, group);
        if (siblingCount == 4) {
          // At the four-sibling boundary, the new node takes the successor type.
          locNode.changeType(successorType);
          locNode.setShapeTypeSM(successorType);
        }
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        if (isCreateAssist) {
          childNode.setLeader(newEmployees[siblingIndex]);
          this.connectEmployees(null, locNode, new int[]{childNode.getColumnNumber()});
        } else {
          this.attachEmployees(jalsaLio, group, newNode, node);
        }
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 114: {
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(nodeParentValue);
        this.attachEmployees(jalsaLio, group, newNode, node);
        int auxCount = depth == 0 ? 4 : 0;
        // At top level, node's child list is replaced by four auxiliaries on the four layers
        // before node. This needs node's layer to be at least 4.
        if (auxCount == 4) {
          group.addUndo(jalsaLio.recordChange(node, false, siblingNum));
          ISolidObject[] tmpArray = new ISolidObject[auxCount];
          int[] tmpArrayEm = new int[auxCount];
          for (int i3 = 0; i3 < auxCount; ++i3) {
            tmpArray[i3] = new ShapeObject(dd, 7, 720, activeLibs, this.mediator, 0);
            this.placeAtLayer(jalsaLio, tmpArray[i3], sArtLayer - 4 + i3, group);
            this.markAuxiliary(tmpArray[i3]);
            tmpArrayEm[i3] = tmpArray[i3].getColumnNumber();
            tmpArray[i3].setLeader(nodeAttrValue);
          }
          this.connectEmployees(group, node, tmpArrayEm);
        }
        this.connectEmployees(group, parentNode, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 116: 
      case 117: {
        ISolidObject senumObject = siblingNum > 0 ? nodeChildren[0] : null;
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        if (senumObject != null) {
          // node's list is cleared and its first child moves to the new node.
          this.connectEmployees(group, node, null);
          locNode.setEmployee(new int[]{senumObject.getColumnNumber()});
          group.addUndo(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
          group.addUndo(jalsaLio.recordChange(senumObject, true, 1));
        } else {
          locNode.setEmployee(null);
        }
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 119: {
        int[] tmpObjectEm = new int[2];
        ISolidObject tmpObject = new ShapeObject(dd, 1, 20, activeLibs, this.mediator, 0);
        // The first child goes at an absolute layer equal to the position.
        this.placeNode(jalsaLio, tmpObject, siblingIndex, group, 6);
        ISolidObject tmpLocNode = this.createPlacedNode(jalsaLio, group, dd, activeLibs, siblingIndex, sArtLayer + 1);
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 2, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpObjectEm[0] = tmpObject.getColumnNumber();
        tmpObjectEm[1] = tmpLocNode.getColumnNumber();
        tmpObject.setLeader(newEmployees[siblingIndex]);
        tmpLocNode.setLeader(newEmployees[siblingIndex]);
        locNode.setEmployee(tmpObjectEm);
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 120: {
        // A fourth child moves to the new node, and node keeps its first three.
        ISolidObject senumObject = siblingNum > 3 ? nodeChildren[3] : null;
        ISolidObject[] tmpObject = new ISolidObject[3];
        tmpObject[0] = new ShapeObject(dd, 1, 712, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject[0], sArtLayer + 1, group, 7);
        tmpObject[1] = new ShapeObject(dd, 1, 1, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject[1], sArtLayer + 2, group, 7);
        tmpObject[2] = this.createPlacedNode(jalsaLio, group, dd, activeLibs, siblingIndex, sArtLayer + 3);
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 4, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        int[] locNewEm = new int[senumObject == null ? 3 : 4];
        for (int i2 = 0; i2 < 3; ++i2) {
          locNewEm[i2] = tmpObject[i2].getColumnNumber();
          tmpObject[i2].setLeader(newEmployees[siblingIndex]);
        }
        if (senumObject != null) {
          int[] tmpSenum = new int[3];
          System.arraycopy(node.getEmployee(), 0, tmpSenum, 0, 3);
          this.connectEmployees(group, node, tmpSenum);
          locNewEm[3] = senumObject.getColumnNumber();
          group.addUndo(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
        }
        locNode.setEmployee(locNewEm);
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 121: {
        // Position k gets k + 1 children. For example, position 2 gives three children at plus 1
        // to plus 3 and the new node at plus 4.
        int childCount = siblingIndex + 1;
        int[] tmpObjectEm = new int[childCount];
        ISolidObject[] tmpObject = new ISolidObject[childCount];
        for (int i5 = 0; i5 < childCount; ++i5) {
          tmpObject[i5] = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
          this.placeNode(jalsaLio, tmpObject[i5], sArtLayer + 1 + i5, group, 7);
        }
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + childCount + 1, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        for (int i6 = 0; i6 < childCount; ++i6) {
          tmpObjectEm[i6] = tmpObject[i6].getColumnNumber();
          tmpObject[i6].setLeader(newEmployees[siblingIndex]);
        }
        locNode.setEmployee(tmpObjectEm);
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 122: 
      case 131: {
        int outNodeNum = node.getEmployeeCount();
        ISolidObject senumObject = outNodeNum > 2 ? nodeChildren[2] : null;
        ISolidObject[] tmpArray = new ISolidObject[2];
        int lnType = jalsaLioTypeCode == 122 ? 1 : 20;
        tmpArray[0] = new ShapeObject(dd, 1, lnType, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpArray[0], sArtLayer + 1, group, 7);
        tmpArray[1] = this.createPlacedNode(jalsaLio, group, dd, activeLibs, siblingIndex, sArtLayer + 2);
        // Sized to node's employee count, so node needs at least two. With more than two, its
        // third child moves and node keeps its first two.
        int[] tmpObjectEm = new int[outNodeNum];
        tmpObjectEm[0] = tmpArray[0].getColumnNumber();
        tmpObjectEm[1] = tmpArray[1].getColumnNumber();
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 3, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpArray[0].setLeader(newEmployees[siblingIndex]);
        tmpArray[1].setLeader(newEmployees[siblingIndex]);
        if (senumObject != null) {
          int[] tmpEm = new int[2];
          System.arraycopy(node.getEmployee(), 0, tmpEm, 0, 2);
          this.connectEmployees(group, node, tmpEm);
          tmpObjectEm[2] = senumObject.getColumnNumber();
          group.addUndo(new ShapeTypeSwapAction(senumObject));
          senumObject.setLeader(newEmployees[siblingIndex]);
          group.addUndo(jalsaLio.recordChange(senumObject, true, 3));
        }
        locNode.setEmployee(tmpObjectEm);
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 130: {
        int[] tmpEm = new int[3];
        ISolidObject tmpObject = new ShapeObject(dd, 1, 23, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject, sArtLayer + 2, group, 6);
        ISolidObject tmpLocNode = this.createPlacedNode(jalsaLio, group, dd, activeLibs, siblingIndex, sArtLayer + 3);
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 4, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        ISolidObject tmpObjectZ = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObjectZ, sArtLayer + 5, group, 6);
        tmpEm[0] = tmpObject.getColumnNumber();
        tmpEm[1] = tmpLocNode.getColumnNumber();
        tmpEm[2] = tmpObjectZ.getColumnNumber();
        tmpObject.setLeader(newEmployees[siblingIndex]);
        tmpLocNode.setLeader(newEmployees[siblingIndex]);
        tmpObjectZ.setLeader(newEmployees[siblingIndex]);
        locNode.setEmployee(tmpEm);
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 132: {
        int[] tmpEm = new int[2];
        ISolidObject tmpLocNode = this.createPlacedNode(jalsaLio, group, dd, activeLibs, siblingIndex, sArtLayer + 1);
        ISolidObject tmpObject = new ShapeObject(dd, 1, 20, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpObject, sArtLayer + 2, group, 6);
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 3, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpObject.setLeader(newEmployees[siblingIndex]);
        tmpLocNode.setLeader(newEmployees[siblingIndex]);
        tmpEm[1] = tmpObject.getColumnNumber();
        // The placed node comes first in the list even though it is created first and placed
        // before the type-20 child.
        tmpEm[0] = tmpLocNode.getColumnNumber();
        locNode.setEmployee(tmpEm);
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 133: {
        int[] tmpEm = new int[5];
        ISolidObject[] tmpArray = new ShapeObject[5];
        tmpArray[0] = this.createPlacedNode(jalsaLio, group, dd, activeLibs, siblingIndex, sArtLayer + 5);
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 6, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        for (int i7 = 1; i7 < 5; ++i7) {
          tmpArray[i7] = new ShapeObject(dd, 1, 713, activeLibs, this.mediator, 0);
          // The four type-713 children go at plus 8 to plus 11, after the new node at plus 6.
          this.placeNode(jalsaLio, tmpArray[i7], sArtLayer + 7 + i7, group, 6);
        }
        for (int i8 = 0; i8 < 5; ++i8) {
          tmpEm[i8] = tmpArray[i8].getColumnNumber();
          tmpArray[i8].setLeader(newEmployees[siblingIndex]);
        }
        locNode.setLeader(rootAttrValue);
        locNode.setEmployee(tmpEm);
        this.connectEmployees(group, jalsaLio, newEmployees);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      case 134: {
        // Helpers go at absolute layers from the position. For example, position 1 gives 6, 7 and
        // 8.
        int index2 = 3 * (siblingIndex + 1);
        ISolidObject[] tmpArray = new ISolidObject[3];
        tmpArray[0] = new ShapeObject(dd, 1, 23, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpArray[0], index2, group, 6);
        tmpArray[1] = new ShapeObject(dd, 1, 3, activeLibs, this.mediator, 0);
        this.placeNode(jalsaLio, tmpArray[1], index2 + 1, group, 6);
        tmpArray[2] = this.createPlacedNode(jalsaLio, group, dd, activeLibs, siblingIndex, index2 + 2);
        this.placeAtLayer(jalsaLio, locNode, sArtLayer + 4, group);
        newEmployees[siblingIndex] = locNode.getColumnNumber();
        locNode.setLeader(rootAttrValue);
        tmpArray[0].setLeader(newEmployees[siblingIndex]);
        tmpArray[1].setLeader(newEmployees[siblingIndex]);
        tmpArray[2].setLeader(newEmployees[siblingIndex]);
        this.connectEmployees(null, locNode, new int[]{tmpArray[0].getColumnNumber(), tmpArray[1].getColumnNumber(), tmpArray[2].getColumnNumber()});
        // Type 134 rewrites the diagram's list through resetAssistNodes instead of
        // connectEmployees.
        this.resetAssistNodes(group, jalsaLio, newEmployees, null);
        applyJalsaLioChange(jalsaLioTypeCode, locNode, nodeDepth, depth);
        this.selectAndEdit(locNode, false);
        break;
      }
      // Types not listed insert nothing here. Only the final adjustment runs.
      default: {
        break;
      }
    }

    // Every path that leaves the switch runs this adjustment, including types that insert nothing.
    // The early returns in the slot-fill and blocked-position paths do not.
    LayoutRules.adjustJalsaLioNodes(jalsaLio, group, this.mediator, this);
    return true;
  }
}
