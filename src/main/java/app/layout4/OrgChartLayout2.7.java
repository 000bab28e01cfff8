package app.layout4;

import app.shape.ShapeObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * Lays out the children of an org-chart node in one of three shapes: a single child, exactly two
 * children, or three or more. Each branch works in two passes. First it fills a box for every
 * laid-out node and positions those boxes. Then it shrinks each node and its dependants into
 * fractional sub-rectangles of the box it was given.
 */
public class OrgChartLayout2{
	
	/**
	 * 对一个树状节点的子节点布局
	 */
	public static void layoutHierarchy(ISolidObject jalsaLio, IShapeMediator mediator){
		// The first element is checked for null as well as the array, so an array whose leading
		// slot is empty counts as having no children and nothing is laid out.
		ISolidObject[] childNodes = jalsaLio.getEmployeeObjects();
		if(childNodes == null || childNodes.length == 0 || childNodes[0] == null) return;
		
		final int childLength = childNodes.length;
		float parentX = jalsaLio.getX(), parentY = jalsaLio.getY(), parentWidth = jalsaLio.getWidth(), parentHeight = jalsaLio.getHeight();
		
		// The direction is passed to the layout helpers as 0 (left to right) or 1 (right to left).
		// It also decides whether type-7 nodes are rotated by 180 degrees further down.
		boolean fromLeftToRight = jalsaLio.isLayoutFromLeftToRight();
		if(childLength == 1){ //仅有一个子节点
			
			float[] boundsGivens = new float[2];
			// Slots 0-3 hold the first node's own fraction as min X, max X, min Y, max Y. Slots
			// 4-7 hold its team manager's fraction, and slots 8 + 4*j onward hold one group of
			// four per assistant. All of these fractions are relative to the box the layout step
			// assigns.
			float[] boundsResults = new float[10 * 8]; //存储每个节点的布局计算结果
			
			ISolidObject firstNode = childNodes[0]; //第一个子节点
			computeNormalizedBounds(firstNode, boundsGivens, boundsResults);

			// Only one box is laid out here, so the first node's dependants do not get boxes of
			// their own. They are later carved out of the first node's box through boundsResults.
			layoutLinear(childNodes, parentX, parentY, parentWidth, parentHeight, 1.4684289f, 0, 0, boundsGivens, null, fromLeftToRight ? 0 : 1, 1, parentHeight / 1.4684289f);
			// These values must be read before firstNode is resized on the next line. The team
			// manager and the assistants are placed as fractions of this same pre-resize box.
			// Reading them after the resize would shrink each dependant twice.
			float firstNodeX = firstNode.getX(), firstNodeY = firstNode.getY(), fristNodeWidth = firstNode.getWidth(), firstNodeHeight = firstNode.getHeight();
			firstNode.setBoundsByLayout(firstNodeX + fristNodeWidth * boundsResults[0], firstNodeY + firstNodeHeight * boundsResults[2], 
					fristNodeWidth * (boundsResults[1] - boundsResults[0]), firstNodeHeight * (boundsResults[3] - boundsResults[2]));
			layoutObjectBounds(firstNode, parentX, parentY, parentWidth, parentHeight, false);
			
			setObjectRotation(firstNode, 0);
			((ShapeObject)firstNode).setTextScale(0.0f);
			firstNode.resetContentSize(mediator);
			firstNode.setHide(0);
			firstNode.setDrawSelectFlag(true);
			
			ISolidObject[] teamManagers = firstNode.getEmployeeObjects();//第一个子节点的下一级子节点
			if(teamManagers != null && teamManagers.length > 0){
				//只有一个子节点时，隐藏下一级中选出的类型为7的节点
				ISolidObject hiddenNode = teamManagers.length == 1 ? teamManagers[0] : (teamManagers[0].getJalsaLio_NodeType() == 7 ? teamManagers[0] : teamManagers[1]);
				if(hiddenNode != null){
					hiddenNode.setBoundsByLayout(0, 0, 0, 0);
					hiddenNode.setHide(1);
					hiddenNode.setDrawSelectFlag(false);
				}
			}
			// A second grandchild must exist before slots 4-7 are used. With only one grandchild,
			// that grandchild was the one hidden above.
			if(teamManagers != null && teamManagers.length > 1){
				ISolidObject teamManager = teamManagers[0];
				teamManager.setBoundsByLayout(firstNodeX + fristNodeWidth * boundsResults[4], firstNodeY + firstNodeHeight * boundsResults[6], 
						fristNodeWidth * (boundsResults[5] - boundsResults[4]), firstNodeHeight * (boundsResults[7] - boundsResults[6]));
				layoutObjectBounds(teamManager, parentX, parentY, parentWidth, parentHeight, false);
				setObjectRotation(teamManager, 0);
				((ShapeObject)teamManager).setTextScale(0.0f);
				teamManager.resetContentSize(mediator);
				teamManager.setHide(0);
				teamManager.setDrawSelectFlag(true);
			}
			ISolidObject[] assistants = firstNode.getAssistObjects();//第一个子节点的助理节点
			if(assistants != null && assistants.length > 0){
				for(int j = 0; j < 18; j ++ ){
					ISolidObject assistant = assistants[j];
					assistant.setBoundsByLayout(firstNodeX + fristNodeWidth * boundsResults[8 + 4 * j], firstNodeY + firstNodeHeight * boundsResults[10 + 4 * j], 
							fristNodeWidth * (boundsResults[9 + 4 * j] - boundsResults[8 + 4 * j]), firstNodeHeight * (boundsResults[11 + 4 * j] - boundsResults[10 + 4 * j]));
					layoutObjectBounds(assistant, parentX, parentY, parentWidth, parentHeight, false);
					setObjectRotation(assistant, 0);
					assistant.setHide(0);
					assistant.setDrawSelectFlag(true);
				}
			}
			return;
		}

		if(childLength == 2){ //有两个子节点

			// The four slots are fixed by position. Slot 0 is the first child and slot 1 is its
			// type-7 grandchild. Slot 2 is the second child's type-7 grandchild and slot 3 is the
			// second child. Slots 1 and 2 stay null when the matching child has no dependants.
			ISolidObject[] subNodes = new ISolidObject[4];
			// There are two given values per slot of subNodes: the width at index 2k and the
			// height at index 2k+1.
			float[] boundsGivens = new float[4 * 2];
			// This is 80 slots for the first node's own fractions plus four groups of four. Slots
			// 80-83 are the first team manager, 84-87 the second child's type-7 node, 88-91 the
			// second child, and 92-95 the second child's type-4 dependant.
			float[] boundsResults = new float[96];
			ISolidObject firstNode = childNodes[0]; //第一个子节点
			subNodes[0] = firstNode;
			computeNormalizedBounds(firstNode, boundsGivens, boundsResults);
			// This narrows only the width given to the first child. Its height is left as
			// computeNormalizedBounds returned it.
			boundsGivens[0] *= 0.681f;

			ISolidObject[] teamManagers = subNodes[0].getEmployeeObjects();//第一个子节点的下一级子节点
			if(teamManagers != null && teamManagers.length > 0){
				// With one dependant it is taken whatever its type. With two or more, the first is
				// used if it is type 7 and otherwise the second, and the second is not checked for
				// type.
				ISolidObject teamManager = teamManagers.length == 1 ? teamManagers[0] : (teamManagers[0].getJalsaLio_NodeType() == 7 ? teamManagers[0] : teamManagers[1]);
				subNodes[1] = teamManager;
				float teamX = getShapeX(teamManager), teamY = getShapeY(teamManager);
				// This is a box centred on 0.5 with width teamX. For example, teamX = 1 gives
				// 0..1. The composite range is then 0..1, the fractions are 0 and 1, and the given
				// width is 1 * 0.22 = 0.22.
				float teamMinX = 0.5f - 1.0f * teamX / 2;
				float teamMaxX = 0.5f + 1.0f * teamX / 2;
				float compositeMinX = Math.min(teamMinX, 0.0f);
				// The composite range always contains 0 and 0.01. This keeps the divisor below at
				// least 0.01 even when the shape width is zero.
				float compositeMaxX = Math.max(teamMaxX, 1.0f / 100);
				boundsGivens[2] = (compositeMaxX - compositeMinX) * 0.22f;
				boundsResults[10 * 8 + 0] = (teamMinX - compositeMinX) / (compositeMaxX - compositeMinX);
				boundsResults[10 * 8 + 1] = (teamMaxX - compositeMinX) / (compositeMaxX - compositeMinX);

				// For example, teamY = 1 gives 0.1923..1.0. The composite range is then 0..1.0,
				// the fractions are 0.1923 and 1.0, and the given height is 1.0 * 0.52 = 0.52.
				float teamMinY = 0.1923f + 0.40385f * (1 - teamY);
				float teamMaxY = 0.1923f + 0.40385f * (1 + teamY);
				float compositeMinY = Math.min(teamMinY, 0.0f);
				float compositeMaxY = Math.max(teamMaxY, 1.0f / 100);
				boundsGivens[3] = (compositeMaxY - compositeMinY) * 0.52f;
				boundsResults[10 * 8 + 2] = (teamMinY - compositeMinY) / (compositeMaxY - compositeMinY);
				boundsResults[10 * 8 + 3] = (teamMaxY - compositeMinY) / (compositeMaxY - compositeMinY);
			}
			ISolidObject[] secondChildNodes = childNodes[1].getEmployeeObjects();//第二个子节点的下一级子节点
			if(secondChildNodes != null && secondChildNodes.length > 0){
				ISolidObject teamManager = secondChildNodes.length == 1 ? secondChildNodes[0] : (secondChildNodes[0].getJalsaLio_NodeType() == 7 ? secondChildNodes[0] : secondChildNodes[1]);
				subNodes[2] = teamManager;
				float teamX = getShapeX(teamManager), teamY = getShapeY(teamManager);
				float teamMinX = 0.5f - 1.0f * teamX / 2;
				float teamMaxX = 0.5f + 1.0f * teamX / 2;
				float compositeMinX = Math.min(teamMinX, 0.0f);
				float compositeMaxX = Math.max(teamMaxX, 1.0f / 100);
				boundsGivens[4] = (compositeMaxX - compositeMinX) * 0.22f;
				boundsResults[10 * 8 + 4] = (teamMinX - compositeMinX) / (compositeMaxX - compositeMinX);
				boundsResults[10 * 8 + 5] = (teamMaxX - compositeMinX) / (compositeMaxX - compositeMinX);

				float teamMinY = 0.1923f + 0.40385f * (1 - teamY);
				float teamMaxY = 0.1923f + 0.40385f * (1 + teamY);
				float compositeMinY = Math.min(teamMinY, 0.0f);
				float compositeMaxY = Math.max(teamMaxY, 1.0f / 100);
				boundsGivens[5] = (compositeMaxY - compositeMinY) * 0.52f;
				boundsResults[10 * 8 + 6] = (teamMinY - compositeMinY) / (compositeMaxY - compositeMinY);
				boundsResults[10 * 8 + 7] = (teamMaxY - compositeMinY) / (compositeMaxY - compositeMinY);
			}

			float firstLevelSubWidthRatio = 0.85f;
			float firstLevelSubHeightScale = 1.6666666f;
			ISolidObject secondSubNode = childNodes[1]; //第二个子节点
			subNodes[3] = secondSubNode;
			float subX = getShapeX(secondSubNode), subY = getShapeY(secondSubNode);
			float subMinX = 0.5f - firstLevelSubWidthRatio * subX / 2;
			float subMaxX = 0.5f + firstLevelSubWidthRatio * subX / 2;
			// With the scale of 1.6666666, the centre sits at 0.117 / 1.6666666 ≈ 0.07. The
			// half-height per unit of subY is 0.85 / 1.6666666 / 2 ≈ 0.255.
			float subMinY = 0.117f / firstLevelSubHeightScale + 0.85f / firstLevelSubHeightScale / 2 * (1 - subY);
			float subMaxY = 0.117f / firstLevelSubHeightScale + 0.85f / firstLevelSubHeightScale / 2 * (1 + subY);

			// The sentinels are set so that, when no dependant exists, the min and max below
			// ignore them. Float.MIN_VALUE is the smallest positive float, not the most negative
			// one. Every other term in the max is larger, so the sentinel never wins there.
			float firstLevelSubSubMinX = Float.MAX_VALUE, firstLevelSubSubMaxX = Float.MIN_VALUE, firstLevelSubSubMinY = Float.MAX_VALUE, firstLevelSubSubMaxY = Float.MIN_VALUE;
			ISolidObject[] secondSubNodes = secondSubNode.getEmployeeObjects(); //第二个子节点的下一级子节点
			if(secondSubNodes != null && secondSubNodes.length > 1){
				ISolidObject teamManager = secondSubNodes[0].getJalsaLio_NodeType() == 4 ? secondSubNodes[0] : secondSubNodes[1];
				float teamX = getShapeX(teamManager), teamY = getShapeY(teamManager);
				firstLevelSubSubMinX = 0 + 0.5f * (1 - teamX);
				firstLevelSubSubMaxX = 0 + 0.5f * (1 + teamX);
				firstLevelSubSubMinY = 0.63f + 0.185f * (1 - teamY);
				firstLevelSubSubMaxY = 0.63f + 0.185f * (1 + teamY);
			}

			// The composite horizontal range is the union of the child's box, its dependant's box,
			// and a fixed band. The two fractions written for the child and for the dependant
			// share that one range, so they stay aligned inside a single box.
			float compositeMinX = Math.min(firstLevelSubSubMinX, Math.min(subMinX, 0.034999996f));
			float compositeMaxX = Math.max(firstLevelSubSubMaxX, Math.max(subMaxX, 0.96500003f));
			boundsGivens[6] = (compositeMaxX - compositeMinX) * 0.60f;
			boundsResults[10 * 8 + 8] = (subMinX - compositeMinX) / (compositeMaxX - compositeMinX);
			boundsResults[10 * 8 + 9] = (subMaxX - compositeMinX) / (compositeMaxX - compositeMinX);
			// When no dependant exists these fractions are extreme values built from the
			// sentinels. They are only read when a dependant is present.
			boundsResults[10 * 8 + 12] = (firstLevelSubSubMinX - compositeMinX) / (compositeMaxX - compositeMinX);
			boundsResults[10 * 8 + 13] = (firstLevelSubSubMaxX - compositeMinX) / (compositeMaxX - compositeMinX);

			float compositeMinY = Math.min(firstLevelSubSubMinY, Math.min(subMinY, 0.0f));
			float compositeMaxY = Math.max(firstLevelSubSubMaxY, Math.max(subMaxY, 1.0f / 100));
			boundsGivens[7] = (compositeMaxY - compositeMinY);
			boundsResults[10 * 8 + 10] = (subMinY - compositeMinY) / (compositeMaxY - compositeMinY);
			boundsResults[10 * 8 + 11] = (subMaxY - compositeMinY) / (compositeMaxY - compositeMinY);
			boundsResults[10 * 8 + 14] = (firstLevelSubSubMinY - compositeMinY) / (compositeMaxY - compositeMinY);
			boundsResults[10 * 8 + 15] = (firstLevelSubSubMaxY - compositeMinY) / (compositeMaxY - compositeMinY);

			// Only the second entry of the offset array is non-zero. It is -80 / 2000 = -0.04.
			layoutArc(subNodes, parentX, parentY, parentWidth, parentHeight, 1.0f, new float[]{0.0f, -80 / 2000.0f, 0.0f, 0.0f}, 0.0f, boundsGivens, null, fromLeftToRight ? 0 : 1, 0, -1);
			// The starting value assumes every slot in subNodes is filled. A null slot (a child
			// without dependants) is dereferenced here.
			float maxSubHeight = Float.MIN_VALUE;
			for(ISolidObject subNode : subNodes){
				float heightTemp = subNode.getHeight();
				if(heightTemp > maxSubHeight) maxSubHeight = heightTemp;
			}
			// This is the same vertical shift for every node. It centres the tallest laid-out box
			// inside the parent. It must be added only after the layout call, because it depends
			// on the heights that call produced.
			float hider = (parentHeight - maxSubHeight) / 2;
			float firstSubNodeX = firstNode.getX(), firstSubNodeY = firstNode.getY(), firstSubNodeWidth = firstNode.getWidth(), firstSubNodeHeight = firstNode.getHeight();
			firstNode.setBoundsByLayout(firstSubNodeX + firstSubNodeWidth * boundsResults[0],firstSubNodeY + firstSubNodeHeight * boundsResults[2]+ hider, 
					firstSubNodeWidth * (boundsResults[1] - boundsResults[0]), firstSubNodeHeight * (boundsResults[3] - boundsResults[2]));
			layoutObjectBounds(firstNode, parentX, parentY, parentWidth, parentHeight, false);
			setObjectRotation(firstNode, 0);
			((ShapeObject)firstNode).setTextScale(0.0f);
			firstNode.resetContentSize(mediator);
			firstNode.setHide(0);
			firstNode.setDrawSelectFlag(true);
			
			ISolidObject[] firstNodeSubNodes = firstNode.getEmployeeObjects();//第一个子节点的下一级子节点
			if(firstNodeSubNodes != null && firstNodeSubNodes.length > 1){
				// Here the type-4 dependant is taken, or else the second one, without checking the
				// type of the second. Its fraction is slots 4-7 from computeNormalizedBounds.
				ISolidObject teamManager = firstNodeSubNodes[0].getJalsaLio_NodeType() == 4 ? firstNodeSubNodes[0] : firstNodeSubNodes[1];
				teamManager.setBoundsByLayout(firstSubNodeX + firstSubNodeWidth * boundsResults[4], firstSubNodeY + firstSubNodeHeight * boundsResults[6]+ hider, 
						firstSubNodeWidth * (boundsResults[5] - boundsResults[4]), firstSubNodeHeight * (boundsResults[7] - boundsResults[6]));
				layoutObjectBounds(teamManager, parentX, parentY, parentWidth, parentHeight, false);
				setObjectRotation(teamManager, 0);
				((ShapeObject)teamManager).setTextScale(0.0f);
				teamManager.resetContentSize(mediator);
				teamManager.setHide(0);
				teamManager.setDrawSelectFlag(true);
			}
			ISolidObject[] assistants = firstNode.getAssistObjects();//第一个子节点的助理节点
			if(assistants != null && assistants.length > 0){
				for(int j = 0; j < 18; j ++ ){
					ISolidObject assistant = assistants[j];
					assistant.setBoundsByLayout(firstSubNodeX + firstSubNodeWidth * boundsResults[8 + 4 * j], firstSubNodeY + firstSubNodeHeight * boundsResults[10 + 4 * j]+ hider, 
							firstSubNodeWidth * (boundsResults[9 + 4 * j] - boundsResults[8 + 4 * j]), firstSubNodeHeight * (boundsResults[11 + 4 * j] - boundsResults[10 + 4 * j]));
					layoutObjectBounds(assistant, parentX, parentY, parentWidth, parentHeight, false);
					setObjectRotation(assistant, 0);
					assistant.setHide(0);
					assistant.setDrawSelectFlag(true);
				}
			}

			ISolidObject teamManager = subNodes[1];
			if(teamManager != null){
				float teamManagerX = teamManager.getX(), teamManagerY = teamManager.getY(), teamManagerWidth = teamManager.getWidth(), teamManagerHeight = teamManager.getHeight();
				teamManager.setBoundsByLayout(teamManagerX + teamManagerWidth * boundsResults[80], teamManagerY + teamManagerHeight * boundsResults[82]+ hider, 
						teamManagerWidth * (boundsResults[81] - boundsResults[80]), teamManagerHeight * (boundsResults[83] - boundsResults[82]));
				layoutObjectBounds(teamManager, parentX, parentY, parentWidth, parentHeight, false);
				// Type-7 nodes are mirrored by 180 degrees in right-to-left layouts. The other
				// nodes keep rotation 0.
				setObjectRotation(teamManager, fromLeftToRight ? 0 : 180);
				teamManager.setHide(0);
				teamManager.setDrawSelectFlag(true);
			}
			ISolidObject teamManager2 = subNodes[2];
			if(teamManager2 != null){
				float teamManagerX = teamManager2.getX(), teamManagerY = teamManager2.getY(), teamManagerWidth = teamManager2.getWidth(), teamManagerHeight = teamManager2.getHeight();
				teamManager2.setBoundsByLayout(teamManagerX + teamManagerWidth * boundsResults[84], teamManagerY + teamManagerHeight * boundsResults[86]+ hider, 
						teamManagerWidth * (boundsResults[85] - boundsResults[84]), teamManagerHeight * (boundsResults[87] - boundsResults[86]));
				layoutObjectBounds(teamManager2, parentX, parentY, parentWidth, parentHeight, false);
				setObjectRotation(teamManager2, fromLeftToRight ? 0 : 180);
				teamManager2.setHide(0);
				teamManager2.setDrawSelectFlag(true);
			}
			// The box is captured before the resize so that the type-4 dependant's slots 92-95
			// apply to the same box as slots 88-91.
			float secondChildNodeX = secondSubNode.getX(), secondChildNodeY = secondSubNode.getY(), secondChildNodeWidth = secondSubNode.getWidth(), secondChildNodeHeight = secondSubNode.getHeight();
			secondSubNode.setBoundsByLayout(secondChildNodeX + secondChildNodeWidth * boundsResults[88], secondChildNodeY + secondChildNodeHeight * boundsResults[90]+ hider, 
					secondChildNodeWidth * (boundsResults[89] - boundsResults[88]), secondChildNodeHeight * (boundsResults[91] - boundsResults[90]));
			layoutObjectBounds(secondSubNode, parentX, parentY, parentWidth, parentHeight, false);
			setObjectRotation(secondSubNode, 0);
			((ShapeObject)secondSubNode).setTextScale(0.0f);
			secondSubNode.resetContentSize(mediator);
			secondSubNode.setHide(0);
			secondSubNode.setDrawSelectFlag(true);
			ISolidObject[] secondChildSubNodes = secondSubNode.getEmployeeObjects();//第二个子节点的下一级子节点
			if(secondChildSubNodes != null && secondChildSubNodes.length > 1){
				ISolidObject secondChildTeamManager = secondChildSubNodes[0].getJalsaLio_NodeType() == 4 ? secondChildSubNodes[0] : secondChildSubNodes[1];
				secondChildTeamManager.setBoundsByLayout(secondChildNodeX + secondChildNodeWidth * boundsResults[92], secondChildNodeY + secondChildNodeHeight * boundsResults[94]+ hider, 
						secondChildNodeWidth * (boundsResults[93] - boundsResults[92]), secondChildNodeHeight * (boundsResults[95] - boundsResults[94]));
				layoutObjectBounds(secondChildTeamManager, parentX, parentY, parentWidth, parentHeight, false);
				setObjectRotation(secondChildTeamManager, 0);
				((ShapeObject)secondChildTeamManager).setTextScale(0.0f);
				secondChildTeamManager.resetContentSize(mediator);
				secondChildTeamManager.setHide(0);
				secondChildTeamManager.setDrawSelectFlag(true);
			}
			return;
			
		}else{ //有两个以上的子节点
			
			// Child i sits at slot 2i and its type-7 dependant at slot 2i+1. The last child sits
			// at 2n-2 and has no paired slot. For example, n = 3 gives 5 slots: first, its type-7,
			// middle, its type-7, last.
			ISolidObject[] subNodes = new ISolidObject[2 * childLength - 1];
			float[] boundsGivens = new float[2 * (2 * childLength - 1)];
			// After the first 80 slots, each child i from 1 to n-1 owns 12 slots from 80 + 12i -
			// 8. Offsets -8..-5 are its own box, -4..-1 its type-4 dependant, and +0..+3 its
			// type-7 dependant. The first node's type-7 dependant uses 80..83. For the last child
			// the +0..+3 group would fall past the end of the array.
			float[] boundsResults = new float[10 * 8 + 12 * (childLength - 1)];

			ISolidObject firstNode = childNodes[0]; //第一个子节点
			subNodes[0] = firstNode;
			computeNormalizedBounds(firstNode, boundsGivens, boundsResults);
			boundsGivens[0] *= 0.681f;
			
			ISolidObject[] teamManagers = firstNode.getEmployeeObjects();//第一个子节点的下一级子节点
			if(teamManagers != null && teamManagers.length > 0){
				ISolidObject teamManager = teamManagers.length == 1 ? teamManagers[0] : (teamManagers[0].getJalsaLio_NodeType() == 7 ? teamManagers[0] : teamManagers[1]);
				subNodes[1] = teamManager;
				float teamX = getShapeX(teamManager), teamY = getShapeY(teamManager);
				float teamMinX = 0.5f - 1.0f * teamX / 2;
				float teamMaxX = 0.5f + 1.0f * teamX / 2;
				float compositeMinX = Math.min(teamMinX, 0.0f);
				float compositeMaxX = Math.max(teamMaxX, 1.0f / 100);
				boundsGivens[2] = (compositeMaxX - compositeMinX) * 0.22f;
				boundsResults[10 * 8 + 0] = (teamMinX - compositeMinX) / (compositeMaxX - compositeMinX);
				boundsResults[10 * 8 + 1] = (teamMaxX - compositeMinX) / (compositeMaxX - compositeMinX);

				float teamMinY = 0.1923f + 0.40385f * (1 - teamY);
				float teamMaxY = 0.1923f + 0.40385f * (1 + teamY);
				float compositeMinY = Math.min(teamMinY, 0.0f);
				float compositeMaxY = Math.max(teamMaxY, 1.0f / 100);
				boundsGivens[3] = (compositeMaxY - compositeMinY) * 0.52f;
				boundsResults[10 * 8 + 2] = (teamMinY - compositeMinY) / (compositeMaxY - compositeMinY);
				boundsResults[10 * 8 + 3] = (teamMaxY - compositeMinY) / (compositeMaxY - compositeMinY);
			}
			// Only the middle children are handled in the loop. The last child is given a wider
			// box with a different band below it.
			for(int i = 1; i < childLength - 1; i ++ ){ //遍历首尾之间的子节点
				ISolidObject nextLevelNode = childNodes[i];
				subNodes[2 * i] = nextLevelNode;
				float fitWidthRatio = 0.5f;
				float fitHeightScale = 1.6666666f;
				float subX = getShapeX(nextLevelNode), subY = getShapeY(nextLevelNode);
				// Unlike the other branches, the width ratio here is not halved. With 0.5 the box
				// spans 0.5 ± 0.5 * subX.
				float subMinX = 0.5f - fitWidthRatio * subX;
				float subMaxX = 0.5f + fitWidthRatio * subX;
				float subMinY = 0.167f / fitHeightScale + 0.7f / fitHeightScale / 2 * (1 - subY);
				float subMaxY = 0.167f / fitHeightScale + 0.7f / fitHeightScale / 2 * (1 + subY);
				
				float nextLevelNodeSubMinX = Float.MAX_VALUE, nextLevelNodeSubMaxX = Float.MIN_VALUE;
				float nextLevelNodeSubMinY = Float.MAX_VALUE, nextLevelNodeSubMaxY = Float.MIN_VALUE;
				ISolidObject[] secondSubNodes = nextLevelNode.getEmployeeObjects(); //该子节点的下一级子节点
				if(secondSubNodes != null && secondSubNodes.length > 0){
					// The type-4 dependant is chosen first to size the lower box. The same
					// dependants are searched again for type 7 further down.
					ISolidObject teamManager = secondSubNodes.length == 1 ? secondSubNodes[0] : (secondSubNodes[0].getJalsaLio_NodeType() == 4 ? secondSubNodes[0] : secondSubNodes[1]);
					float teamX = getShapeX(teamManager), teamY = getShapeY(teamManager);
					nextLevelNodeSubMinX = 0 + 0.5f * (1 - teamX);
					nextLevelNodeSubMaxX = 0 + 0.5f * (1 + teamX);
					nextLevelNodeSubMinY = 63 / 100.0f + 18.5f / 100 * (1 - teamY);
					nextLevelNodeSubMaxY = 63 / 100.0f + 18.5f / 100 * (1 + teamY);
				}
				// The fixed band here is 0.495..0.505, narrower than the 0.035..0.965 used for the
				// last child.
				float compositeMinX = Math.min(nextLevelNodeSubMinX, Math.min(subMinX, 0.495f));
				float compositeMaxX = Math.max(nextLevelNodeSubMaxX, Math.max(subMaxX, 0.505f));
				// Given values for child i are at 4i and 4i+1, and its type-7 dependant is at 4i+2
				// and 4i+3. These match subNodes slots 2i and 2i+1.
				boundsGivens[4 * i + 0] = (compositeMaxX - compositeMinX) * 0.60f;
				boundsResults[10 * 8 + 12 * i - 8] = (subMinX - compositeMinX) / (compositeMaxX - compositeMinX);
				boundsResults[10 * 8 + 12 * i - 7] = (subMaxX - compositeMinX) / (compositeMaxX - compositeMinX);
				boundsResults[10 * 8 + 12 * i - 4] = (nextLevelNodeSubMinX - compositeMinX) / (compositeMaxX - compositeMinX);
				boundsResults[10 * 8 + 12 * i - 3] = (nextLevelNodeSubMaxX - compositeMinX) / (compositeMaxX - compositeMinX);

				float compositeMinY = Math.min(nextLevelNodeSubMinY, Math.min(subMinY, 0.0f));
				float compositeMaxY = Math.max(nextLevelNodeSubMaxY, Math.max(subMaxY, 1.0f / 100));
				boundsGivens[4 * i + 1] = (compositeMaxY - compositeMinY);
				boundsResults[10 * 8 + 12 * i - 6] = (subMinY - compositeMinY) / (compositeMaxY - compositeMinY);
				boundsResults[10 * 8 + 12 * i - 5] = (subMaxY - compositeMinY) / (compositeMaxY - compositeMinY);
				boundsResults[10 * 8 + 12 * i - 2] = (nextLevelNodeSubMinY - compositeMinY) / (compositeMaxY - compositeMinY);
				boundsResults[10 * 8 + 12 * i - 1] = (nextLevelNodeSubMaxY - compositeMinY) / (compositeMaxY - compositeMinY);
				
				// When a middle child has no dependants, slot 2i+1 stays null, and the height scan
				// after the layout call dereferences every slot.
				if(secondSubNodes != null && secondSubNodes.length > 0){
					ISolidObject teamManager = secondSubNodes.length == 1 ? secondSubNodes[0] : (secondSubNodes[0].getJalsaLio_NodeType() == 7 ? secondSubNodes[0] : secondSubNodes[1]);
					subNodes[2 * i + 1] = teamManager;
					float teamX = getShapeX(teamManager), teamY = getShapeY(teamManager);
					float teamMinX = 0.5f - 1.0f * teamX / 2;
					float teamMaxX = 0.5f + 1.0f * teamX / 2;
					float compositeMinX1 = Math.min(teamMinX, 0.0f);
					float compositeMaxX1 = Math.max(teamMaxX, 1.0f / 100);
					boundsGivens[4 * i + 2] = (compositeMaxX1 - compositeMinX1) * 0.22f;
					boundsResults[10 * 8 + 12 * i + 0] = (teamMinX - compositeMinX1) / (compositeMaxX1 - compositeMinX1);
					boundsResults[10 * 8 + 12 * i + 1] = (teamMaxX - compositeMinX1) / (compositeMaxX1 - compositeMinX1);

					float teamMinY = 0.1923f + 0.40385f * (1 - teamY);
					float teamMaxY = 0.1923f + 0.40385f * (1 + teamY);
					float compositeMinY1 = Math.min(teamMinY, 0.0f);
					float compositeMaxY1 = Math.max(teamMaxY, 1.0f / 100);
					boundsGivens[4 * i + 3] = (compositeMaxY1 - compositeMinY1) * 0.52f;
					boundsResults[10 * 8 + 12 * i + 2] = (teamMinY - compositeMinY1) / (compositeMaxY1 - compositeMinY1);
					boundsResults[10 * 8 + 12 * i + 3] = (teamMaxY - compositeMinY1) / (compositeMaxY1 - compositeMinY1);
				}

			}
			ISolidObject nextLevelNode = childNodes[childLength - 1]; //最后一个子节点
			float fitWidthRatio = 0.85f;
			float fitHeightScale = 1.6666666f;
			subNodes[2 * childLength - 2] = nextLevelNode;
			float subX = getShapeX(nextLevelNode), subY = getShapeY(nextLevelNode);
			float subMinX = 0.5f - fitWidthRatio * subX / 2;
			float subMaxX = 0.5f + fitWidthRatio * subX / 2;
			float subMinY = 0.117f / fitHeightScale + 0.85f / fitHeightScale / 2 * (1 - subY);
			float subMaxY = 0.117f / fitHeightScale + 0.85f / fitHeightScale / 2 * (1 + subY);
			float firstLevelSubSubMinX = Float.MAX_VALUE, firstLevelSubSubMaxX = Float.MIN_VALUE;
			float firstLevelSubSubMinY = Float.MAX_VALUE, firstLevelSubSubMaxY = Float.MIN_VALUE;
			ISolidObject[] secondSubNodes = nextLevelNode.getEmployeeObjects();//最后一个子节点的下一级子节点
			if(secondSubNodes != null && secondSubNodes.length > 0){
				ISolidObject teamManager = secondSubNodes.length == 1 ? secondSubNodes[0] : (secondSubNodes[0].getJalsaLio_NodeType() == 4 ? secondSubNodes[0] : secondSubNodes[1]);
				float teamX = getShapeX(teamManager), teamY = getShapeY(teamManager);
				firstLevelSubSubMinX = 0 + 0.5f * (1 - teamX);
				firstLevelSubSubMaxX = 0 + 0.5f * (1 + teamX);
				firstLevelSubSubMinY = 0.63f + 0.185f * (1 - teamY);
				firstLevelSubSubMaxY = 0.63f + 0.185f * (1 + teamY);
			}
			float compositeMinX = Math.min(firstLevelSubSubMinX, Math.min(subMinX, 0.034999996f));
			float compositeMaxX = Math.max(firstLevelSubSubMaxX, Math.max(subMaxX, 0.96500003f));
			// The last child's slot in subNodes is 2n-2, so its width is at 2(2n-2) = 4n-4 and its
			// height is at 4n-3.
			boundsGivens[4 * childLength - 4 + 0] = (compositeMaxX - compositeMinX) * 0.60f;
			boundsResults[10 * 8 + 12 * (childLength - 1) - 8] = (subMinX - compositeMinX) / (compositeMaxX - compositeMinX);
			boundsResults[10 * 8 + 12 * (childLength - 1) - 7] = (subMaxX - compositeMinX) / (compositeMaxX - compositeMinX);
			boundsResults[10 * 8 + 12 * (childLength - 1) - 4] = (firstLevelSubSubMinX - compositeMinX) / (compositeMaxX - compositeMinX);
			boundsResults[10 * 8 + 12 * (childLength - 1) - 3] = (firstLevelSubSubMaxX - compositeMinX) / (compositeMaxX - compositeMinX);

			float compositeMinY = Math.min(firstLevelSubSubMinY, Math.min(subMinY, 0.0f));
			float compositeMaxY = Math.max(firstLevelSubSubMaxY, Math.max(subMaxY, 1.0f / 100));
			boundsGivens[4 * childLength - 4 + 1] = (compositeMaxY - compositeMinY);
			boundsResults[10 * 8 + 12 * (childLength - 1) - 6] = (subMinY - compositeMinY) / (compositeMaxY - compositeMinY);
			boundsResults[10 * 8 + 12 * (childLength - 1) - 5] = (subMaxY - compositeMinY) / (compositeMaxY - compositeMinY);
			boundsResults[10 * 8 + 12 * (childLength - 1) - 2] = (firstLevelSubSubMinY - compositeMinY) / (compositeMaxY - compositeMinY);
			boundsResults[10 * 8 + 12 * (childLength - 1) - 1] = (firstLevelSubSubMaxY - compositeMinY) / (compositeMaxY - compositeMinY);

			// Every slot of subNodes is passed to the linear layout in order. The boxes are laid
			// side by side in the chosen direction before each one is subdivided.
			layoutLinear(subNodes, parentX, parentY, parentWidth, parentHeight, 1.0f, 0, 0, boundsGivens, null, fromLeftToRight ? 0 : 1, 0, -1);
			float subNodeHeight, maxSubNodeHeight = Float.MIN_VALUE;
			for(ISolidObject subNode : subNodes){
				subNodeHeight = subNode.getHeight();
				if(subNodeHeight > maxSubNodeHeight) maxSubNodeHeight = subNodeHeight;
			}
			float hider = (parentHeight - maxSubNodeHeight) / 2;
			float firstSubNodeX = firstNode.getX(), firstSubNodeY = firstNode.getY(), firstSubNodeWidth = firstNode.getWidth(), firstSubNodeHeight = firstNode.getHeight();
			firstNode.setBoundsByLayout(firstSubNodeX + firstSubNodeWidth * boundsResults[0],firstSubNodeY + firstSubNodeHeight * boundsResults[2]+ hider, 
					firstSubNodeWidth * (boundsResults[1] - boundsResults[0]), firstSubNodeHeight * (boundsResults[3] - boundsResults[2]));
			layoutObjectBounds(firstNode, parentX, parentY, parentWidth, parentHeight, false);
			setObjectRotation(firstNode, 0);
			((ShapeObject)firstNode).setTextScale(0.0f);
			firstNode.resetContentSize(mediator);
			firstNode.setHide(0);
			firstNode.setDrawSelectFlag(true);
			
			ISolidObject[] subNodes1 = firstNode.getEmployeeObjects();//第一个子节点的下一级子节点
			// This needs two dependants, as in the two-child branch. A lone dependant is placed by
			// the type-7 block below instead.
			if(subNodes1 != null && subNodes1.length > 1){
				ISolidObject teamManager = subNodes1[0].getJalsaLio_NodeType() == 4 ? subNodes1[0] : subNodes1[1];
				teamManager.setBoundsByLayout(firstSubNodeX + firstSubNodeWidth * boundsResults[4], firstSubNodeY + firstSubNodeHeight * boundsResults[6]+ hider, 
						firstSubNodeWidth * (boundsResults[5] - boundsResults[4]), firstSubNodeHeight * (boundsResults[7] - boundsResults[6]));
				layoutObjectBounds(teamManager, parentX, parentY, parentWidth, parentHeight, false);
				setObjectRotation(teamManager, 0);
				((ShapeObject)teamManager).setTextScale(0.0f);
				teamManager.resetContentSize(mediator);
				teamManager.setHide(0);
				teamManager.setDrawSelectFlag(true);
			}
			ISolidObject[] assistants = firstNode.getAssistObjects();//第一个子节点的助理节点
			if(assistants != null && assistants.length > 0){
				for(int j = 0; j < 18; j ++ ){
					ISolidObject assistant = assistants[j];
					assistant.setBoundsByLayout(firstSubNodeX + firstSubNodeWidth * boundsResults[8 + 4 * j], firstSubNodeY + firstSubNodeHeight * boundsResults[10 + 4 * j]+ hider, 
							firstSubNodeWidth * (boundsResults[9 + 4 * j] - boundsResults[8 + 4 * j]), firstSubNodeHeight * (boundsResults[11 + 4 * j] - boundsResults[10 + 4 * j]));
					layoutObjectBounds(assistant, parentX, parentY, parentWidth, parentHeight, false);
					setObjectRotation(assistant, 0);
					assistant.setHide(0);
					assistant.setDrawSelectFlag(true);
				}
			}
			// The first node's type-7 dependant uses slots 80-83 of boundsResults. These were
			// filled next to its given values at subNodes slot 1.
			if(subNodes1 != null && subNodes1.length > 0){
				ISolidObject teamManager = subNodes1.length == 1 ? subNodes1[0] : (subNodes1[0].getJalsaLio_NodeType() == 7 ? subNodes1[0] : subNodes1[1]);
				float teamManagerX = teamManager.getX(), teamManagerY = teamManager.getY(), teamManagerWidth = teamManager.getWidth(), teamManagerHeight = teamManager.getHeight();
				// The dependant's own layout box is read again here. Each dependant is subdivided
				// within its own box, not the first node's.
				teamManagerX = teamManager.getX() + teamManager.getWidth() * boundsResults[80];
				teamManagerWidth = teamManager.getWidth() * (boundsResults[81] - boundsResults[80]);
				
				teamManagerY = teamManager.getY() + teamManager.getHeight() * boundsResults[82];
				teamManagerHeight = teamManager.getHeight() * (boundsResults[83] - boundsResults[82]);
				
				teamManager.setBoundsByLayout(teamManagerX, teamManagerY+ hider, teamManagerWidth, teamManagerHeight);
				layoutObjectBounds(teamManager, parentX, parentY, parentWidth, parentHeight, false);
				setObjectRotation(teamManager, fromLeftToRight ? 0 : 180);
				teamManager.setHide(0);
				teamManager.setDrawSelectFlag(true);
			}
			// This loop covers the middle children and the last child alike. The index arithmetic
			// 80 + 12i - 8 matches the groups written for both.
			for(int i = 1; i < childLength; i ++ ){
				ISolidObject nextLevelNode1 = childNodes[i];
				ISolidObject[] secondSubNodes1 = nextLevelNode1.getEmployeeObjects();

				float nextLevelNode1X = nextLevelNode1.getX(), nextLevelNode1Y = nextLevelNode1.getY(), nextLevelNode1Width = nextLevelNode1.getWidth(), nextLevelNode1Height = nextLevelNode1.getHeight();
				nextLevelNode1.setBoundsByLayout(nextLevelNode1X + nextLevelNode1Width * boundsResults[80 + 12 * i - 8], nextLevelNode1Y + nextLevelNode1Height * boundsResults[80 + 12 * i - 6]+ hider, 
						nextLevelNode1Width * (boundsResults[80 + 12 * i - 7] - boundsResults[80 + 12 * i - 8]), nextLevelNode1Height * (boundsResults[80 + 12 * i - 5] - boundsResults[80 + 12 * i - 6]));
				layoutObjectBounds(nextLevelNode1, parentX, parentY, parentWidth, parentHeight, false);
				setObjectRotation(nextLevelNode1, 0);
				((ShapeObject)nextLevelNode1).setTextScale(0.0f);
				nextLevelNode1.resetContentSize(mediator);
				nextLevelNode1.setHide(0);
				nextLevelNode1.setDrawSelectFlag(true);
				if(secondSubNodes1 != null && secondSubNodes1.length > 0){
					// Each dependant is assigned by its type instead of by its position. If both
					// have the same type, the second overwrites the first. Dependants of any other
					// type are left untouched.
					ISolidObject teamManager = null, teamManager2 = null;
					if(secondSubNodes1.length == 1){
						if(secondSubNodes1[0].getJalsaLio_NodeType() == 4) teamManager = secondSubNodes1[0];
						else if(secondSubNodes1[0].getJalsaLio_NodeType() == 7) teamManager2 = secondSubNodes1[0];
					}else{
						if(secondSubNodes1[0].getJalsaLio_NodeType() == 4) teamManager = secondSubNodes1[0];
						else if(secondSubNodes1[0].getJalsaLio_NodeType() == 7) teamManager2 = secondSubNodes1[0];
						if(secondSubNodes1[1].getJalsaLio_NodeType() == 4) teamManager = secondSubNodes1[1];
						else if(secondSubNodes1[1].getJalsaLio_NodeType() == 7) teamManager2 = secondSubNodes1[1];
					}
					if(teamManager != null){
						teamManager.setBoundsByLayout(nextLevelNode1X + nextLevelNode1Width * boundsResults[80 + 12 * i - 4], nextLevelNode1Y + nextLevelNode1Height * boundsResults[80 + 12 * i - 2]+ hider, 
								nextLevelNode1Width * (boundsResults[80 + 12 * i - 3] - boundsResults[80 + 12 * i - 4]), nextLevelNode1Height * (boundsResults[80 + 12 * i - 1] - boundsResults[80 + 12 * i - 2]));
						layoutObjectBounds(teamManager, parentX, parentY, parentWidth, parentHeight, false);
						setObjectRotation(teamManager, 0);
						((ShapeObject)teamManager).setTextScale(0.0f);
						teamManager.resetContentSize(mediator);
						teamManager.setHide(0);
						teamManager.setDrawSelectFlag(true);
					}
					if(teamManager2 != null){
						// The type-7 fraction group of the last child lies past the end of
						// boundsResults, and that child has no slot in subNodes. So it is hidden
						// with zero bounds instead of being placed.
						if(i != childLength - 1){
							float teamManager2X = teamManager2.getX(), teamManager2Y = teamManager2.getY(), teamManager2Width = teamManager2.getWidth(), teamManager2Height = teamManager2.getHeight();
							teamManager2.setBoundsByLayout(teamManager2X + teamManager2Width * boundsResults[80 + 12 * i], teamManager2Y + teamManager2Height * boundsResults[80 + 12 * i + 2]+ hider, 
									teamManager2Width * (boundsResults[80 + 12 * i + 1] - boundsResults[80 + 12 * i]), teamManager2Height * (boundsResults[80 + 12 * i + 3] - boundsResults[80 + 12 * i + 2]));
							layoutObjectBounds(teamManager2, parentX, parentY, parentWidth, parentHeight, false);
							setObjectRotation(teamManager2, fromLeftToRight ? 0 : 180);
							teamManager2.setHide(0);
							teamManager2.setDrawSelectFlag(true);
						}else{ //最后一个子节点的类型为7的下级节点不显示
							teamManager2.setBoundsByLayout(0, 0, 0, 0);
							teamManager2.setHide(1);
							teamManager2.setDrawSelectFlag(false);
						}
					}
				}
			}
		}
	}
}
