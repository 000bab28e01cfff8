package app.layout4;

import game.commonkit.DlgUtility;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.layout4.util.ShapeTextUtil;
import app.shape.ShapeObject;

/**
 * Lays out an org chart below one parent node using fixed proportion tables, one set per child
 * count from 1 to 7, mirrored for right-to-left layout.
 */
public class OrgChartLayout2 {

	/**
	 * Positions the parent's children, each child's first two subordinates and the assistant
	 * nodes, then centres the whole group inside the parent's box. Nodes after the seventh child
	 * and after each child's second subordinate are not positioned here.
	 */
	public static void layoutOrgChart(ISolidObject parent, IShapeMediator mediator) {
		ISolidObject[] employees = parent.getEmployeeObjects();
		ISolidObject[] assists = parent.getAssistObjects();
		// A null assistant array is treated the same as an empty one, so later loops never index
		// into it.
		int assistCount = assists == null ? 0 : assists.length;
		if (employees == null || employees.length == 0) { // 如果没有子节点，隐藏所有助理节点
			if (assistCount > 0) {
				for (int i = 0; i < assistCount; i++) {
					assists[i].setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
					assists[i].setHide(1);
					assists[i].setDrawSelectFlag(false);
				}
			}
			return;
		}

		// This returns before the assistants are touched, so they keep whatever bounds and
		// visibility they had.
		if (employees[0] == null) { // 异常
			return;
		}
		int childCount = employees.length;
		final int maxNum = 7;
		// setLayoutType receives the full array, including any children past the seventh, before
		// childCount is clamped. Only the first seven children are placed below.
		setLayoutType(employees, maxNum);
		if (childCount > maxNum) childCount = maxNum;

		float px = parent.getX(), py = parent.getY();
		float pw = parent.getWidth(), ph = parent.getHeight();
		boolean bLayoutFromLeft = parent.isLayoutFromLeftToRight();

		// Only the first childCount children are checked, so an eighth child with many
		// subordinates does not change which table group is used.
		boolean hasChild2 = false; // 是否有子节点拥有两个以上的下级
		for (int i = 0; i < childCount; i++) {
			ISolidObject[] subEmployees = employees[i].getEmployeeObjects();
			if (subEmployees != null && subEmployees.length > 1) {
				hasChild2 = true;
				break;
			}
		}

		float scaleA; // 排列区域的宽高比
		float wh; // 助理节点的边长（相对于排列区域宽度）
		// Each child has two groups of x, y, w and h. The first group is used when hasChild2 is
		// true and the second otherwise; see rectOffset.
		float[] leftToRights; // 每个子节点8个值：两组 x, y, w, h
		float[] secondLeftToRights; // 每个子节点的第二个下级：x1, x2, y, h
		float[] lowRankRects; // 每个子节点的第一个下级：两组 x, y, w, h
		float[] assistRects; // 助理节点的中心点，每个两组 x, y
		float[] secondAssistRects; // 第二层助理节点的中心点，每个两组 x, y
		// Every table value is a fraction of the arrangement area computed below: x values scale
		// with its width and y values with its height.
		if (childCount == 1) {
			scaleA = hasChild2 ? 2.7F : 2.0F;
			wh = hasChild2 ? 0.0247F : 0.0333F;
			leftToRights = bLayoutFromLeft ?
				new float[] {
					0.2711F, 0.9603F, 0.5325F, 0.3856F,
					0.366F, 0.7113F, 0.7189F, 0.3856F
			} : new float[] {
					0.7289F, 0.9603F, 0.5325F, 0.3856F,
					0.634F, 0.7113F, 0.7189F, 0.3856F
			};
			secondLeftToRights = bLayoutFromLeft ?
				new float[] {
					0.8036001F, 1.0F, 0.9603F, 0.3856F
			} : new float[] {
					0.0F, 0.19639999F, 0.9603F, 0.3856F
			};
			lowRankRects = bLayoutFromLeft ?
				new float[] {
					0.2469F, 0.9F, 0.2469F, 0.6667F,
					0.3333F, 0.6667F, 0.3333F, 0.6667F
			} : new float[] {
					0.7531F, 0.9F, 0.2469F, 0.6667F,
					0.6667F, 0.6667F, 0.3333F, 0.6667F
			};
			// With one child both assistant tables are empty, so every assistant falls through to
			// the hide branch.
			assistRects = new float[0];
			secondAssistRects = new float[0];
		} else if (childCount == 2) {
			// For two to four children the top edge moves down and the height shrinks by the same
			// amount, so the bottom edge stays where it was.
			py += 10.0F; ph -= 10.0F;
			scaleA = hasChild2 ? 2.0F : 1.5073F;
			wh = hasChild2 ? 0.0188F : 0.025F;
			leftToRights = bLayoutFromLeft ?
				new float[] {
					0.197F, 0.8169F, 0.4064F, 0.218F,
					0.2614F, 0.8086F, 0.5392F, 0.218F,
					0.3688F, 0.3905F, 0.4064F, 0.218F,
					0.4893F, 0.3822F, 0.5392F, 0.218F
			} : new float[] {
					0.803F, 0.8169F, 0.4064F, 0.218F,
					0.7386F, 0.8086F, 0.5392F, 0.218F,
					0.6312F, 0.3905F, 0.4064F, 0.218F,
					0.5107F, 0.3822F, 0.5392F, 0.218F
			};
			secondLeftToRights = bLayoutFromLeft ?
				new float[] {
					0.6034F, 1.0F, 0.8169F, 0.218F,
					0.7752F, 1.0F, 0.3905F, 0.218F
			} : new float[] {
					0.0F, 0.39659998F, 0.8169F, 0.218F,
					0.0F, 0.22480002F, 0.3905F, 0.218F
			};
			lowRankRects = bLayoutFromLeft ?
				new float[] {
					0.1785F, 0.7834F, 0.1884F, 0.3768F,
					0.2369F, 0.7834F, 0.25F, 0.3768F,
					0.3503F, 0.357F, 0.1884F, 0.3768F,
					0.4648F, 0.357F, 0.25F, 0.3768F
			} : new float[] {
					0.8215F, 0.7834F, 0.1884F, 0.3768F,
					0.7631F, 0.7834F, 0.25F, 0.3768F,
					0.6497F, 0.357F, 0.1884F, 0.3768F,
					0.5352F, 0.357F, 0.25F, 0.3768F
			};
			assistRects = bLayoutFromLeft ?
				new float[] {
					0.3221F, 0.5911F, 0.4274F, 0.5911F,
					0.3056F, 0.644F, 0.4055F, 0.644F,
					0.2859F, 0.6898F, 0.3794F, 0.6898F
			} : new float[] {
					0.6779F, 0.5911F, 0.5726F, 0.5911F,
					0.6944F, 0.644F, 0.5945F, 0.644F,
					0.7141F, 0.6898F, 0.6206F, 0.6898F
			};
			secondAssistRects = bLayoutFromLeft ?
				new float[] {
					0.3095F, 0.0587F, 0.4106F, 0.0587F,
					0.3346F, 0.0287F, 0.444F, 0.0287F,
					0.3597F, -0.0013F, 0.4773F, -0.0013F,
					0.3848F, 0.0287F, 0.5106F, 0.0287F,
					0.41F, 0.0587F, 0.544F, 0.0587F,
					0.3597F, 0.062F, 0.4773F, 0.062F,
					0.3597F, 0.1253F, 0.4773F, 0.1253F
			} : new float[] {
					0.6905F, 0.0587F, 0.5894F, 0.0587F,
					0.6654F, 0.0287F, 0.556F, 0.0287F,
					0.6403F, -0.0013F, 0.5227F, -0.0013F,
					0.6152F, 0.0287F, 0.4894F, 0.0287F,
					0.59F, 0.0587F, 0.456F, 0.0587F,
					0.6403F, 0.062F, 0.5227F, 0.062F,
					0.6403F, 0.1253F, 0.5227F, 0.1253F
			};
		} else if (childCount == 3) {
			py += 5.0F; ph -= 5.0F;
			scaleA = hasChild2 ? 1.75F : 1.4161F;
			wh = hasChild2 ? 0.0162F : 0.02F;
			leftToRights = bLayoutFromLeft ?
				new float[] {
					0.1487F, 0.8596F, 0.3491F, 0.1638F,
					0.1837F, 0.8551F, 0.4314F, 0.1638F,
					0.3732F, 0.6469F, 0.3491F, 0.1638F,
					0.4612F, 0.6424F, 0.4314F, 0.1638F,
					0.4763F, 0.3243F, 0.3491F, 0.1638F,
					0.5886F, 0.3198F, 0.4314F, 0.1638F
			} : new float[] {
					0.8513F, 0.8596F, 0.3491F, 0.1638F,
					0.8163F, 0.8551F, 0.4314F, 0.1638F,
					0.6268F, 0.6469F, 0.3491F, 0.1638F,
					0.5388F, 0.6424F, 0.4314F, 0.1638F,
					0.5237F, 0.3243F, 0.3491F, 0.1638F,
					0.4114F, 0.3198F, 0.4314F, 0.1638F
			};
			secondLeftToRights = bLayoutFromLeft ?
				new float[] {
					0.4978F, 1.0F, 0.8596F, 0.1638F,
					0.7223F, 1.0F, 0.6469F, 0.1638F,
					0.8254F, 1.0F, 0.3243F, 0.1638F
			} : new float[] {
					0.0F, 0.5022F, 0.8596F, 0.1638F,
					0.0F, 0.2777F, 0.6469F, 0.1638F,
					0.0F, 0.1746F, 0.3243F, 0.1638F
			};
			lowRankRects = bLayoutFromLeft ?
				new float[] {
					0.1328F, 0.8361F, 0.1618F, 0.2832F,
					0.1641F, 0.8361F, 0.2F, 0.2832F,
					0.3573F, 0.6234F, 0.1618F, 0.2832F,
					0.4416F, 0.6234F, 0.2F, 0.2832F,
					0.4604F, 0.3008F, 0.1618F, 0.2832F,
					0.569F, 0.3008F, 0.2F, 0.2832F
			} : new float[] {
					0.8672F, 0.8361F, 0.1618F, 0.2832F,
					0.8359F, 0.8361F, 0.2F, 0.2832F,
					0.6427F, 0.6234F, 0.1618F, 0.2832F,
					0.5584F, 0.6234F, 0.2F, 0.2832F,
					0.5396F, 0.3008F, 0.1618F, 0.2832F,
					0.431F, 0.3008F, 0.2F, 0.2832F
			};
			assistRects = bLayoutFromLeft ?
				new float[] {
					0.2981F, 0.763F, 0.3684F, 0.763F,
					0.2676F, 0.7887F, 0.3307F, 0.7887F,
					0.2357F, 0.809F, 0.2912F, 0.809F,
					0.4445F, 0.4655F, 0.5494F, 0.4655F,
					0.4323F, 0.5178F, 0.5342F, 0.5178F
			} : new float[] {
					0.7019F, 0.763F, 0.6316F, 0.763F,
					0.7324F, 0.7887F, 0.6693F, 0.7887F,
					0.7643F, 0.809F, 0.7088F, 0.809F,
					0.5555F, 0.4655F, 0.4506F, 0.4655F,
					0.5677F, 0.5178F, 0.4658F, 0.5178F
			};
			secondAssistRects = bLayoutFromLeft ?
				new float[] {
					0.4236F, 0.0718F, 0.5234F, 0.0718F,
					0.446F, 0.0468F, 0.5512F, 0.0468F,
					0.4685F, 0.0218F, 0.579F, 0.0218F,
					0.491F, 0.0468F, 0.6068F, 0.0468F,
					0.5135F, 0.0718F, 0.6346F, 0.0718F,
					0.4685F, 0.0745F, 0.579F, 0.0745F,
					0.4685F, 0.1273F, 0.579F, 0.1273F
			} : new float[] {
					0.5764F, 0.0718F, 0.4766F, 0.0718F,
					0.554F, 0.0468F, 0.4488F, 0.0468F,
					0.5315F, 0.0218F, 0.421F, 0.0218F,
					0.509F, 0.0468F, 0.3932F, 0.0468F,
					0.4865F, 0.0718F, 0.3654F, 0.0718F,
					0.5315F, 0.0745F, 0.421F, 0.0745F,
					0.5315F, 0.1273F, 0.421F, 0.1273F
			};
		} else if (childCount == 4) {
			py += 8.0F; ph -= 8.0F;
			scaleA = hasChild2 ? 1.55F : 1.2675F;
			wh = hasChild2 ? 0.0136F : 0.0167F;
			leftToRights = bLayoutFromLeft ?
				new float[] {
					0.1466F, 0.9095F, 0.294F, 0.1222F,
					0.1793F, 0.9064F, 0.3595F, 0.1222F,
					0.4105F, 0.762F, 0.294F, 0.1222F,
					0.502F, 0.7589F, 0.3595F, 0.1222F,
					0.5229F, 0.5294F, 0.294F, 0.1222F,
					0.6394F, 0.5263F, 0.3595F, 0.1222F,
					0.5722F, 0.2523F, 0.294F, 0.1222F,
					0.6997F, 0.2492F, 0.3595F, 0.1222F
			} : new float[] {
					0.8534F, 0.9095F, 0.294F, 0.1222F,
					0.8207F, 0.9064F, 0.3595F, 0.1222F,
					0.5895F, 0.762F, 0.294F, 0.1222F,
					0.498F, 0.7589F, 0.3595F, 0.1222F,
					0.4771F, 0.5294F, 0.294F, 0.1222F,
					0.3606F, 0.5263F, 0.3595F, 0.1222F,
					0.4278F, 0.2523F, 0.294F, 0.1222F,
					0.3003F, 0.2492F, 0.3595F, 0.1222F
			};
			secondLeftToRights = bLayoutFromLeft ?
				new float[] {
					0.44059998F, 1.0F, 0.9095F, 0.1222F,
					0.70449996F, 1.0F, 0.762F, 0.1222F,
					0.8169F, 1.0F, 0.5294F, 0.1222F,
					0.8662F, 1.0F, 0.2523F, 0.1222F
			} : new float[] {
					0.0F, 0.55939996F, 0.9095F, 0.1222F,
					0.0F, 0.2955F, 0.762F, 0.1222F,
					0.0F, 0.18310001F, 0.5294F, 0.1222F,
					0.0F, 0.1338F, 0.2523F, 0.1222F
			};
			lowRankRects = bLayoutFromLeft ?
				new float[] {
					0.1333F, 0.8922F, 0.1363F, 0.2113F,
					0.163F, 0.8922F, 0.1667F, 0.2113F,
					0.3972F, 0.7447F, 0.1363F, 0.2113F,
					0.4857F, 0.7447F, 0.1667F, 0.2113F,
					0.5095F, 0.5121F, 0.1363F, 0.2113F,
					0.6231F, 0.5121F, 0.1667F, 0.2113F,
					0.5588F, 0.235F, 0.1363F, 0.2113F,
					0.6834F, 0.235F, 0.1667F, 0.2113F
			} : new float[] {
					0.8667F, 0.8922F, 0.1363F, 0.2113F,
					0.837F, 0.8922F, 0.1667F, 0.2113F,
					0.6028F, 0.7447F, 0.1363F, 0.2113F,
					0.5143F, 0.7447F, 0.1667F, 0.2113F,
					0.4905F, 0.5121F, 0.1363F, 0.2113F,
					0.3769F, 0.5121F, 0.1667F, 0.2113F,
					0.4412F, 0.235F, 0.1363F, 0.2113F,
					0.3166F, 0.235F, 0.1667F, 0.2113F
			};
			assistRects = bLayoutFromLeft ?
				new float[] {
					0.3253F, 0.8215F, 0.3978F, 0.8215F,
					0.2949F, 0.843F, 0.3606F, 0.843F,
					0.2635F, 0.8607F, 0.3223F, 0.8607F,
					0.2313F, 0.8745F, 0.2829F, 0.8745F,
					0.4675F, 0.6419F, 0.5717F, 0.6419F,
					0.5486F, 0.3784F, 0.6709F, 0.3784F
			} : new float[] {
					0.6747F, 0.8215F, 0.6022F, 0.8215F,
					0.7051F, 0.843F, 0.6394F, 0.843F,
					0.7365F, 0.8607F, 0.6777F, 0.8607F,
					0.7687F, 0.8745F, 0.7171F, 0.8745F,
					0.5325F, 0.6419F, 0.4283F, 0.6419F,
					0.4514F, 0.3784F, 0.3291F, 0.3784F
			};
			secondAssistRects = bLayoutFromLeft ?
				new float[] {
					0.5267F, 0.0496F, 0.6441F, 0.0496F,
					0.5462F, 0.0282F, 0.6679F, 0.0282F,
					0.5657F, 0.0068F, 0.6917F, 0.0068F,
					0.5851F, 0.0282F, 0.7155F, 0.0282F,
					0.6046F, 0.0496F, 0.7394F, 0.0496F,
					0.5657F, 0.052F, 0.6917F, 0.052F,
					0.5657F, 0.0972F, 0.6917F, 0.0972F
			} : new float[] {
					0.4733F, 0.0496F, 0.3559F, 0.0496F,
					0.4538F, 0.0282F, 0.3321F, 0.0282F,
					0.4343F, 0.0068F, 0.3083F, 0.0068F,
					0.4149F, 0.0282F, 0.2845F, 0.0282F,
					0.3954F, 0.0496F, 0.2606F, 0.0496F,
					0.4343F, 0.052F, 0.3083F, 0.052F,
					0.4343F, 0.0972F, 0.3083F, 0.0972F
			};
		} else if (childCount == 5) {
			scaleA = hasChild2 ? 1.41F : 1.1643F;
			wh = hasChild2 ? 0.0118F : 0.0143F;
			leftToRights = bLayoutFromLeft ?
				new float[] {
					0.1746F, 0.9304F, 0.2544F, 0.0962F,
					0.2115F, 0.928F, 0.3081F, 0.0962F,
					0.3982F, 0.8167F, 0.2544F, 0.0962F,
					0.4822F, 0.8143F, 0.3081F, 0.0962F,
					0.5194F, 0.6524F, 0.2544F, 0.0962F,
					0.629F, 0.65F, 0.3081F, 0.0962F,
					0.5827F, 0.4412F, 0.2544F, 0.0962F,
					0.7057F, 0.4388F, 0.3081F, 0.0962F,
					0.618F, 0.2262F, 0.2544F, 0.0962F,
					0.7484F, 0.2238F, 0.3081F, 0.0962F
			} : new float[] {
					0.8254F, 0.9304F, 0.2544F, 0.0962F,
					0.7885F, 0.928F, 0.3081F, 0.0962F,
					0.6018F, 0.8167F, 0.2544F, 0.0962F,
					0.5178F, 0.8143F, 0.3081F, 0.0962F,
					0.4806F, 0.6524F, 0.2544F, 0.0962F,
					0.371F, 0.65F, 0.3081F, 0.0962F,
					0.4173F, 0.4412F, 0.2544F, 0.0962F,
					0.2943F, 0.4388F, 0.3081F, 0.0962F,
					0.382F, 0.2262F, 0.2544F, 0.0962F,
					0.2516F, 0.2238F, 0.3081F, 0.0962F
			};
			secondLeftToRights = bLayoutFromLeft ?
				new float[] {
					0.42900002F, 1.0F, 0.9304F, 0.0926F,
					0.65260005F, 1.0F, 0.8167F, 0.0926F,
					0.7738F, 1.0F, 0.6524F, 0.0926F,
					0.8371F, 1.0F, 0.4412F, 0.0926F,
					0.8724F, 1.0F, 0.2262F, 0.0926F
			} : new float[] {
					0.0F, 0.571F, 0.9304F, 0.0962F,
					0.0F, 0.3474F, 0.8167F, 0.0962F,
					0.0F, 0.22619998F, 0.6524F, 0.0962F,
					0.0F, 0.16289997F, 0.4412F, 0.0962F,
					0.0F, 0.12759998F, 0.2262F, 0.0952F
			};
			lowRankRects = bLayoutFromLeft ?
				new float[] {
					0.1631F, 0.9169F, 0.118F, 0.1663F,
					0.1975F, 0.9169F, 0.1429F, 0.1663F,
					0.3866F, 0.8032F, 0.118F, 0.1663F,
					0.4682F, 0.8032F, 0.1429F, 0.1663F,
					0.5078F, 0.6389F, 0.118F, 0.1663F,
					0.615F, 0.6389F, 0.1429F, 0.1663F,
					0.5712F, 0.4277F, 0.118F, 0.1663F,
					0.6917F, 0.4277F, 0.1429F, 0.1663F,
					0.6064F, 0.2127F, 0.118F, 0.1663F,
					0.7344F, 0.2127F, 0.1429F, 0.1663F
			} : new float[] {
					0.8369F, 0.9169F, 0.118F, 0.1663F,
					0.8025F, 0.9169F, 0.1429F, 0.1663F,
					0.6134F, 0.8032F, 0.118F, 0.1663F,
					0.5318F, 0.8032F, 0.1429F, 0.1663F,
					0.4922F, 0.6389F, 0.118F, 0.1663F,
					0.385F, 0.6389F, 0.1429F, 0.1663F,
					0.4288F, 0.4277F, 0.118F, 0.1663F,
					0.3083F, 0.4277F, 0.1429F, 0.1663F,
					0.3936F, 0.2127F, 0.118F, 0.1663F,
					0.2656F, 0.2127F, 0.1429F, 0.1663F
			};
			assistRects = bLayoutFromLeft ?
				new float[] {
					0.3263F, 0.8674F, 0.3951F, 0.8674F,
					0.3001F, 0.8824F, 0.3634F, 0.8824F,
					0.2733F, 0.8948F, 0.331F, 0.8948F,
					0.2462F, 0.9044F, 0.2981F, 0.9044F,
					0.4691F, 0.7222F, 0.5681F, 0.7222F,
					0.4484F, 0.7518F, 0.543F, 0.7518F,
					0.5549F, 0.5422F, 0.672F, 0.5422F,
					0.601F, 0.3229F, 0.7278F, 0.3229F
			} : new float[] {
					0.6737F, 0.8674F, 0.6049F, 0.8674F,
					0.6999F, 0.8824F, 0.6366F, 0.8824F,
					0.7267F, 0.8948F, 0.669F, 0.8948F,
					0.7538F, 0.9044F, 0.7019F, 0.9044F,
					0.5309F, 0.7222F, 0.4319F, 0.7222F,
					0.5516F, 0.7518F, 0.457F, 0.7518F,
					0.4451F, 0.5422F, 0.328F, 0.5422F,
					0.399F, 0.3229F, 0.2722F, 0.3229F
			};
			secondAssistRects = bLayoutFromLeft ?
				new float[] {
					0.5779F, 0.0635F, 0.6999F, 0.0635F,
					0.5951F, 0.0448F, 0.7207F, 0.0448F,
					0.6123F, 0.026F, 0.7415F, 0.026F,
					0.6295F, 0.0448F, 0.7624F, 0.0448F,
					0.6467F, 0.0635F, 0.7832F, 0.0635F,
					0.6123F, 0.0656F, 0.7415F, 0.0656F,
					0.6123F, 0.1052F, 0.7415F, 0.1052F
			} : new float[] {
					0.4221F, 0.0635F, 0.3001F, 0.0635F,
					0.4049F, 0.0448F, 0.2793F, 0.0448F,
					0.3877F, 0.026F, 0.2585F, 0.026F,
					0.3705F, 0.0448F, 0.2376F, 0.0448F,
					0.3533F, 0.0635F, 0.2168F, 0.0635F,
					0.3877F, 0.0656F, 0.2585F, 0.0656F,
					0.3877F, 0.1052F, 0.2585F, 0.1052F
			};
		} else if (childCount == 6) {
			scaleA = hasChild2 ? 1.33F : 1.1223F;
			wh = hasChild2 ? 0.0105F : 0.0125F;
			leftToRights = bLayoutFromLeft ?
				new float[] {
					0.2091F, 0.9433F, 0.2275F, 0.0811F,
					0.2479F, 0.9416F, 0.2696F, 0.0811F,
					0.4273F, 0.8468F, 0.2275F, 0.0811F,
					0.5064F, 0.8451F, 0.2696F, 0.0811F,
					0.5349F, 0.7023F, 0.2275F, 0.0811F,
					0.6339F, 0.7006F, 0.2696F, 0.0811F,
					0.5998F, 0.5441F, 0.2275F, 0.0811F,
					0.7108F, 0.5424F, 0.2696F, 0.0811F,
					0.6416F, 0.3737F, 0.2275F, 0.0811F,
					0.7604F, 0.372F, 0.2696F, 0.0811F,
					0.6644F, 0.2061F, 0.2275F, 0.0811F,
					0.7874F, 0.2044F, 0.2696F, 0.0811F
			} : new float[] {
					0.7909F, 0.9433F, 0.2275F, 0.0811F,
					0.7522F, 0.9416F, 0.2696F, 0.0811F,
					0.5727F, 0.8468F, 0.2275F, 0.0811F,
					0.4937F, 0.8451F, 0.2696F, 0.0811F,
					0.4651F, 0.7023F, 0.2275F, 0.0811F,
					0.3662F, 0.7006F, 0.2696F, 0.0811F,
					0.4002F, 0.5441F, 0.2275F, 0.0811F,
					0.2893F, 0.5424F, 0.2696F, 0.0811F,
					0.3584F, 0.3737F, 0.2275F, 0.0811F,
					0.2397F, 0.372F, 0.2696F, 0.0811F,
					0.3356F, 0.2061F, 0.2275F, 0.0811F,
					0.2127F, 0.2044F, 0.2696F, 0.0811F
			};
			secondLeftToRights = bLayoutFromLeft ?
				new float[] {
					0.4366F, 1.0F, 0.9433F, 0.0811F,
					0.6548F, 1.0F, 0.8468F, 0.0811F,
					0.76240003F, 1.0F, 0.7023F, 0.0811F,
					0.8273F, 1.0F, 0.5441F, 0.0811F,
					0.86910003F, 1.0F, 0.3737F, 0.0811F,
					0.8919F, 1.0F, 0.2061F, 0.0811F
			} : new float[] {
					0.0F, 0.5634F, 0.9433F, 0.0811F,
					0.0F, 0.3452F, 0.8468F, 0.0811F,
					0.0F, 0.23759998F, 0.7023F, 0.0811F,
					0.0F, 0.1727F, 0.5441F, 0.0811F,
					0.0F, 0.13089998F, 0.3737F, 0.2397F,
					0.0F, 0.10809998F, 0.2061F, 0.0811F
			};
			lowRankRects = bLayoutFromLeft ?
				new float[] {
					0.1988F, 0.9322F, 0.1055F, 0.1403F,
					0.2356F, 0.9322F, 0.125F, 0.1403F,
					0.4169F, 0.8357F, 0.1055F, 0.1403F,
					0.4941F, 0.8357F, 0.125F, 0.1403F,
					0.5245F, 0.6912F, 0.1055F, 0.1403F,
					0.6216F, 0.6912F, 0.125F, 0.1403F,
					0.5894F, 0.533F, 0.1055F, 0.1403F,
					0.6985F, 0.533F, 0.125F, 0.1403F,
					0.6313F, 0.3626F, 0.1055F, 0.1403F,
					0.7481F, 0.3626F, 0.125F, 0.1403F,
					0.6541F, 0.195F, 0.1055F, 0.1403F,
					0.7751F, 0.195F, 0.125F, 0.1403F
			} : new float[] {
					0.8012F, 0.9322F, 0.1055F, 0.1403F,
					0.7644F, 0.9322F, 0.125F, 0.1403F,
					0.5831F, 0.8357F, 0.1055F, 0.1403F,
					0.5059F, 0.8357F, 0.125F, 0.1403F,
					0.4755F, 0.6912F, 0.1055F, 0.1403F,
					0.3784F, 0.6912F, 0.125F, 0.1403F,
					0.4106F, 0.533F, 0.1055F, 0.1403F,
					0.3015F, 0.533F, 0.125F, 0.1403F,
					0.3687F, 0.3626F, 0.1055F, 0.1403F,
					0.2519F, 0.3626F, 0.125F, 0.1403F,
					0.3459F, 0.195F, 0.1055F, 0.1403F,
					0.2249F, 0.195F, 0.125F, 0.1403F
			};
			assistRects = bLayoutFromLeft ?
				new float[] {
					0.3608F, 0.8839F, 0.4276F, 0.8839F,
					0.3384F, 0.8967F, 0.401F, 0.8967F,
					0.3155F, 0.9076F, 0.3739F, 0.9076F,
					0.2923F, 0.9165F, 0.3464F, 0.9165F,
					0.2688F, 0.9234F, 0.3186F, 0.9234F,
					0.4883F, 0.764F, 0.5786F, 0.764F,
					0.4695F, 0.7878F, 0.5564F, 0.7878F,
					0.5696F, 0.6227F, 0.675F, 0.6227F,
					0.6247F, 0.4556F, 0.7403F, 0.4556F,
					0.6509F, 0.2816F, 0.7714F, 0.2816F
			} : new float[] {
					0.6392F, 0.8839F, 0.5724F, 0.8839F,
					0.6616F, 0.8967F, 0.599F, 0.8967F,
					0.6845F, 0.9076F, 0.6261F, 0.9076F,
					0.7077F, 0.9165F, 0.6536F, 0.9165F,
					0.7312F, 0.9234F, 0.6814F, 0.9234F,
					0.5117F, 0.764F, 0.4214F, 0.764F,
					0.5305F, 0.7878F, 0.4436F, 0.7878F,
					0.4304F, 0.6227F, 0.325F, 0.6227F,
					0.3753F, 0.4556F, 0.2597F, 0.4556F,
					0.3491F, 0.2816F, 0.2286F, 0.2816F
			};
			secondAssistRects = bLayoutFromLeft ?
				new float[] {
					0.6281F, 0.0748F, 0.7443F, 0.0748F,
					0.6437F, 0.0581F, 0.7628F, 0.0581F,
					0.6593F, 0.0414F, 0.7814F, 0.0414F,
					0.675F, 0.0581F, 0.7999F, 0.0581F,
					0.6906F, 0.0748F, 0.8184F, 0.0748F,
					0.6593F, 0.0766F, 0.7814F, 0.0766F,
					0.6593F, 0.1118F, 0.7814F, 0.1118F
			} : new float[] {
					0.3719F, 0.0748F, 0.2557F, 0.0748F,
					0.3563F, 0.0581F, 0.2372F, 0.0581F,
					0.3407F, 0.0414F, 0.2187F, 0.0414F,
					0.325F, 0.0581F, 0.2001F, 0.0581F,
					0.3094F, 0.0748F, 0.1816F, 0.0748F,
					0.3407F, 0.0766F, 0.2187F, 0.0766F,
					0.3407F, 0.1118F, 0.2187F, 0.1118F
			};
		} else { // 7 个子节点
			scaleA = hasChild2 ? 1.25F : 1.096F;
			wh = hasChild2 ? 0.0097F : 0.0111F;
			leftToRights = bLayoutFromLeft ?
				new float[] {
					0.2556F, 0.8856F, 0.2101F, 0.0704F,
					0.2915F, 0.8845F, 0.2396F, 0.0704F,
					0.4535F, 0.7956F, 0.2101F, 0.0704F,
					0.5172F, 0.7946F, 0.2396F, 0.0704F,
					0.5511F, 0.673F, 0.2101F, 0.0704F,
					0.6285F, 0.672F, 0.2396F, 0.0704F,
					0.6132F, 0.538F, 0.2101F, 0.0704F,
					0.6994F, 0.5369F, 0.2396F, 0.0704F,
					0.6576F, 0.3951F, 0.2101F, 0.0704F,
					0.75F, 0.394F, 0.2396F, 0.0704F,
					0.6828F, 0.2531F, 0.2101F, 0.0704F,
					0.7788F, 0.252F, 0.2396F, 0.0704F,
					0.6966F, 0.1162F, 0.2101F, 0.0704F,
					0.7945F, 0.1151F, 0.2396F, 0.0704F
			} : new float[] {
					0.7444F, 0.8856F, 0.2101F, 0.0704F,
					0.7085F, 0.8845F, 0.2396F, 0.0704F,
					0.5465F, 0.7956F, 0.2101F, 0.0704F,
					0.4828F, 0.7946F, 0.2396F, 0.0704F,
					0.4489F, 0.673F, 0.2101F, 0.0704F,
					0.3715F, 0.672F, 0.2396F, 0.0704F,
					0.3868F, 0.538F, 0.2101F, 0.0704F,
					0.3006F, 0.5369F, 0.2396F, 0.0704F,
					0.3424F, 0.3951F, 0.2101F, 0.0704F,
					0.25F, 0.394F, 0.2396F, 0.0704F,
					0.3172F, 0.2531F, 0.2101F, 0.0704F,
					0.2212F, 0.252F, 0.2396F, 0.0704F,
					0.3034F, 0.1162F, 0.2101F, 0.0704F,
					0.2055F, 0.1151F, 0.2396F, 0.0704F
			};
			secondLeftToRights = bLayoutFromLeft ?
				new float[] {
					0.4657F, 1.0F, 0.8856F, 0.0704F,
					0.66359997F, 1.0F, 0.7956F, 0.0704F,
					0.7612F, 1.0F, 0.673F, 0.0704F,
					0.8233F, 1.0F, 0.538F, 0.0704F,
					0.8677F, 1.0F, 0.3951F, 0.0704F,
					0.8929F, 1.0F, 0.2531F, 0.0704F,
					0.9067F, 1.0F, 0.1162F, 0.0704F
			} : new float[] {
					0.5343F, 0.0F, 0.8856F, 0.0704F,
					0.33640003F, 0.0F, 0.7956F, 0.0704F,
					0.23880002F, 0.0F, 0.673F, 0.0704F,
					0.1767F, 0.0F, 0.538F, 0.0704F,
					0.13230002F, 0.0F, 0.3951F, 0.0704F,
					0.10710001F, 0.0F, 0.2531F, 0.0704F,
					0.093300015F, 0.0F, 0.1162F, 0.0704F
			};
			lowRankRects = bLayoutFromLeft ?
				new float[] {
					0.246F, 0.8769F, 0.0974F, 0.1218F,
					0.2806F, 0.8769F, 0.1111F, 0.1218F,
					0.4439F, 0.787F, 0.0974F, 0.1218F,
					0.5063F, 0.787F, 0.1111F, 0.1218F,
					0.5415F, 0.6644F, 0.0974F, 0.1218F,
					0.6176F, 0.6644F, 0.1111F, 0.1218F,
					0.6037F, 0.5294F, 0.0974F, 0.1218F,
					0.6885F, 0.5294F, 0.1111F, 0.1218F,
					0.648F, 0.3864F, 0.0974F, 0.1218F,
					0.7391F, 0.3864F, 0.1111F, 0.1218F,
					0.6733F, 0.2444F, 0.0974F, 0.1218F,
					0.7679F, 0.2444F, 0.1111F, 0.1218F,
					0.6871F, 0.1075F, 0.0974F, 0.1218F,
					0.7836F, 0.1075F, 0.1111F, 0.1218F
			} : new float[] {
					0.754F, 0.8769F, 0.0974F, 0.1218F,
					0.7194F, 0.8769F, 0.1111F, 0.1218F,
					0.5561F, 0.787F, 0.0974F, 0.1218F,
					0.4937F, 0.787F, 0.1111F, 0.1218F,
					0.4585F, 0.6644F, 0.0974F, 0.1218F,
					0.3824F, 0.6644F, 0.1111F, 0.1218F,
					0.3963F, 0.5294F, 0.0974F, 0.1218F,
					0.3115F, 0.5294F, 0.1111F, 0.1218F,
					0.352F, 0.3864F, 0.0974F, 0.1218F,
					0.2609F, 0.3864F, 0.1111F, 0.1218F,
					0.3267F, 0.2444F, 0.0974F, 0.1218F,
					0.2321F, 0.2444F, 0.1111F, 0.1218F,
					0.3129F, 0.1075F, 0.0974F, 0.1218F,
					0.2164F, 0.1075F, 0.1111F, 0.1218F
			};
			assistRects = bLayoutFromLeft ?
				new float[] {
					0.3909F, 0.8342F, 0.4459F, 0.8342F,
					0.3721F, 0.8448F, 0.4244F, 0.8448F,
					0.353F, 0.8539F, 0.4026F, 0.8539F,
					0.3337F, 0.8615F, 0.3806F, 0.8615F,
					0.3142F, 0.8676F, 0.3584F, 0.8676F,
					0.5088F, 0.7255F, 0.5803F, 0.7255F,
					0.4926F, 0.7454F, 0.5618F, 0.7454F,
					0.5836F, 0.6026F, 0.6656F, 0.6026F,
					0.6371F, 0.4632F, 0.7266F, 0.4632F,
					0.6701F, 0.3187F, 0.7643F, 0.3187F,
					0.6853F, 0.1763F, 0.7816F, 0.1763F
			} : new float[] {
					0.6091F, 0.8342F, 0.5541F, 0.8342F,
					0.6279F, 0.8448F, 0.5756F, 0.8448F,
					0.647F, 0.8539F, 0.5974F, 0.8539F,
					0.6663F, 0.8615F, 0.6194F, 0.8615F,
					0.6858F, 0.8676F, 0.6416F, 0.8676F,
					0.4912F, 0.7255F, 0.4197F, 0.7255F,
					0.5074F, 0.7454F, 0.4382F, 0.7454F,
					0.4164F, 0.6026F, 0.3344F, 0.6026F,
					0.3629F, 0.4632F, 0.2734F, 0.4632F,
					0.3299F, 0.3187F, 0.2357F, 0.3187F,
					0.3147F, 0.1763F, 0.2184F, 0.1763F
			};
			secondAssistRects = bLayoutFromLeft ?
				new float[] {
					0.6627F, -0.0099F, 0.7558F, -0.0099F,
					0.6773F, -0.0239F, 0.7725F, -0.0239F,
					0.6919F, -0.0378F, 0.7892F, -0.0378F,
					0.7065F, -0.0239F, 0.8058F, -0.0239F,
					0.7212F, -0.0099F, 0.8225F, -0.0099F,
					0.6919F, -0.0084F, 0.7892F, -0.0084F,
					0.6919F, 0.0211F, 0.7892F, 0.0211F
			} : new float[] {
					0.3373F, -0.0099F, 0.2442F, -0.0099F,
					0.3227F, -0.0239F, 0.2275F, -0.0239F,
					0.3081F, -0.0378F, 0.2108F, -0.0378F,
					0.2935F, -0.0239F, 0.1942F, -0.0239F,
					0.2788F, -0.0099F, 0.1775F, -0.0099F,
					0.3081F, -0.0084F, 0.2108F, -0.0084F,
					0.3081F, 0.0211F, 0.2108F, 0.0211F
			};
		}

		// 按照宽高比计算实际排列区域
		float childNodeX, childNodeY, childNodeW, childNodeH;
		// A parent wider than scaleA times its height is sized by height, and the area is centred
		// horizontally. Otherwise it is sized by width and centred vertically. For example, pw =
		// 400, ph = 100 and scaleA = 2 give an area of 200 × 100 at px + 100.
		if (pw >= ph * scaleA) {
			// Only the children, their first two subordinates and the assistants are checked. Any
			// shape-scale factor other than 1 shrinks the area to 65.8% of the height, leaving
			// room for enlarged nodes.
			boolean needScale = false; // 是否有节点被缩放过
			for (int i = 0; i < childCount; i++) {
				ISolidObject solid = employees[i];
				if (getShapeX(solid) != 1.0F || getShapeY(solid) != 1.0F) {
					needScale = true;
					break;
				}
				ISolidObject[] children = solid.getEmployeeObjects();
				if (children != null && children.length > 0) {
					ISolidObject child = children[0];
					if (getShapeX(child) != 1.0F || getShapeY(child) != 1.0F) {
						needScale = true;
						break;
					}
				}
				if (children != null && children.length > 1) {
					ISolidObject child = children[1];
					if (getShapeX(child) != 1.0F || getShapeY(child) != 1.0F) {
						needScale = true;
						break;
					}
				}
			}
			if (!needScale) {
				for (int i = 0; i < assistCount; i++) {
					ISolidObject assist = assists[i];
					if (getShapeX(assist) != 1.0F || getShapeY(assist) != 1.0F) {
						needScale = true;
						break;
					}
				}
			}
			childNodeH = ph * (needScale ? 0.658F : 1.0F);
			childNodeW = childNodeH * scaleA;
			childNodeX = px + (pw - childNodeW) / 2.0F;
			childNodeY = py + (ph - childNodeH) / 2.0F;
		} else {
			// On this branch the area is never shrunk, even when nodes are scaled.
			childNodeW = pw;
			childNodeH = childNodeW / scaleA;
			childNodeX = px;
			childNodeY = py + (ph - childNodeH) / 2.0F;
		}

		// 把节点按照计算的值依次排列，同时记录所有节点的外接矩形
		float sx1 = Float.MAX_VALUE, sy1 = Float.MAX_VALUE, sx2 = Float.MIN_VALUE, sy2 = Float.MIN_VALUE;
		for (int i = 0; i < childCount; i++) {
			ISolidObject solid = employees[i];
			float sx = getShapeX(solid);
			float sy = getShapeY(solid);
			// Offset 0 selects the first group of four values for each child and offset 4 selects
			// the second, so each child uses a stride of 8.
			int rectOffset = hasChild2 ? 0 : 4;
			float w = childNodeW * leftToRights[i * 8 + rectOffset + 2];
			float scaledW = w * sx;
			// A scaled size is capped at the parent's width or height, so one enlarged node cannot
			// grow past the parent box.
			if (scaledW > pw) scaledW = pw;
			float h = childNodeH * leftToRights[i * 8 + rectOffset + 3];
			float scaledH = h * sy;
			if (scaledH > ph) scaledH = ph;
			// The scaled box keeps the unscaled box's centre. When laying out from the left, the
			// table x is the box's left edge. Otherwise it is the right edge, which is why w is
			// subtracted. For example, anchor 100, w = 40 and scaledW = 60 give x = 50 from the
			// right, a centre of 80.
			float x = bLayoutFromLeft ? childNodeX + childNodeW * leftToRights[i * 8 + rectOffset] + w / 2.0F - scaledW / 2.0F
					: childNodeX + childNodeW * leftToRights[i * 8 + rectOffset] - w / 2.0F - scaledW / 2.0F;
			float y = childNodeY + childNodeH * leftToRights[i * 8 + rectOffset + 1] + h / 2.0F - scaledH / 2.0F;
			solid.setBoundsByLayout(x, y, scaledW, scaledH);
			sx1 = Math.min(x, sx1);
			sx2 = Math.max(x + scaledW, sx2);
			sy1 = Math.min(y, sy1);
			sy2 = Math.max(y + scaledH, sy2);
			// Rotation is reset here, so a rotated node is drawn upright after every layout.
			setObjectRotation(solid, 0.0F);
			((ShapeObject) solid).setTextScale(0.0F);
			solid.setHide(0);
			solid.setDrawSelectFlag(true);
			// 文本在靠近下级的一侧留出边距
			float textMargin = 0.212F * w / DlgUtility.POINT_TO_PIXEL;
			if (bLayoutFromLeft) {
				ShapeTextUtil.setTextMargins(solid, -1.0F, -1.0F, textMargin, -1.0F);
			} else {
				ShapeTextUtil.setTextMargins(solid, -1.0F, -1.0F, -1.0F, textMargin);
			}
			// Content is resized after the bounds and margins are set, so it uses the final
			// values.
			solid.resetContentSize(mediator);

			// Only the first two subordinates are placed, and the first uses lowRankRects while
			// the second uses secondLeftToRights.
			ISolidObject[] children = solid.getEmployeeObjects();
			if (children != null && children.length > 0) {
				ISolidObject child = children[0];
				float childSx = getShapeX(child);
				float childSy = getShapeY(child);
				float cw = childNodeW * lowRankRects[i * 8 + rectOffset + 2] * childSx;
				if (cw > pw) cw = pw;
				float ch = childNodeH * lowRankRects[i * 8 + rectOffset + 3] * childSy;
				if (ch > ph) ch = ph;
				// lowRankRects stores centre points, so half the scaled size is subtracted on both
				// axes.
				float cx = childNodeX + childNodeW * lowRankRects[i * 8 + rectOffset] - cw / 2.0F;
				float cy = childNodeY + childNodeH * lowRankRects[i * 8 + rectOffset + 1] - ch / 2.0F;
				child.setBoundsByLayout(cx, cy, cw, ch);
				sx1 = Math.min(cx, sx1);
				sx2 = Math.max(cx + cw, sx2);
				sy1 = Math.min(cy, sy1);
				sy2 = Math.max(cy + ch, sy2);
				setObjectRotation(child, 0.0F);
				child.setHide(0);
				child.setDrawSelectFlag(true);
			}
			if (children != null && children.length > 1) {
				ISolidObject child = children[1];
				float childSx = getShapeX(child);
				float childSy = getShapeY(child);
				// For the second subordinate the table stores a horizontal span x1 to x2, plus a
				// top y and a height. Its width is the span, and its x is centred on the span's
				// midpoint.
				float cw = childNodeW * (secondLeftToRights[i * 4 + 1] - secondLeftToRights[i * 4]) * childSx;
				if (cw > pw) cw = pw;
				float ch = childNodeH * secondLeftToRights[i * 4 + 3] * childSy;
				if (ch > ph) ch = ph;
				float cx = childNodeX + childNodeW * (secondLeftToRights[i * 4] + secondLeftToRights[i * 4 + 1]) / 2.0F - cw / 2.0F;
				// The centre y is top plus half the height. For example, y = 0.3905, h = 0.218 and
				// an area height of 100 give a centre of 50.0, before half of ch is subtracted.
				float cy = childNodeY + childNodeH * (secondLeftToRights[i * 4 + 2] + secondLeftToRights[i * 4 + 3] / 2.0F) - ch / 2.0F;
				child.setBoundsByLayout(cx, cy, cw, ch);
				sx1 = Math.min(cx, sx1);
				sx2 = Math.max(cx + cw, sx2);
				sy1 = Math.min(cy, sy1);
				sy2 = Math.max(cy + ch, sy2);
				setObjectRotation(child, 0.0F);
				((ShapeObject) child).setTextScale(0.0F);
				child.setHide(0);
				child.setDrawSelectFlag(true);
				child.resetContentSize(mediator);
			}
		}

		// 助理节点：先排第一层，再排第二层，放不下的隐藏
		if (assistCount > 0) {
			// Each assistant uses four floats (two x, y points), so a layer holds length / 4
			// assistants. For three children that is 20 / 4 = 5 in the first layer and 28 / 4 = 7
			// in the second.
			int firstLength = assistRects.length;
			int secondLength = secondAssistRects.length;
			for (int i = 0; i < assistCount; i++) {
				if (i * 4 < firstLength) {
					ISolidObject assist = assists[i];
					float sx = getShapeX(assist);
					float sy = getShapeY(assist);
					// Offset 0 selects the first point of the pair and offset 2 the second,
					// following the same hasChild2 choice as rectOffset.
					int pointOffset = hasChild2 ? 0 : 2;
					// The assistant base size is a square side taken from the area width only,
					// then scaled per axis by the node's own factors.
					float size = childNodeW * wh;
					float w = size * sx;
					if (w > pw) w = pw;
					float h = size * sy;
					if (h > ph) h = ph;
					// Assistant table values are centre points.
					float x = childNodeX + childNodeW * assistRects[i * 4 + pointOffset] - w / 2.0F;
					float y = childNodeY + childNodeH * assistRects[i * 4 + pointOffset + 1] - h / 2.0F;
					assist.setBoundsByLayout(x, y, w, h);
					sx1 = Math.min(x, sx1);
					sx2 = Math.max(x + w, sx2);
					sy1 = Math.min(y, sy1);
					sy2 = Math.max(y + h, sy2);
					setObjectRotation(assist, 0.0F);
					assist.setHide(0);
					assist.setDrawSelectFlag(true);
				} else if (i * 4 < firstLength + secondLength) {
					ISolidObject assist = assists[i];
					float sx = getShapeX(assist);
					float sy = getShapeY(assist);
					int pointOffset = hasChild2 ? 0 : 2;
					float size = childNodeW * wh;
					float w = size * sx;
					if (w > pw) w = pw;
					float h = size * sy;
					if (h > ph) h = ph;
					// Subtracting firstLength starts the second table at index 0. For example,
					// with firstLength = 20, assistant 5 reads entries 0 and 1.
					float x = childNodeX + childNodeW * secondAssistRects[i * 4 - firstLength + pointOffset] - w / 2.0F;
					float y = childNodeY + childNodeH * secondAssistRects[i * 4 - firstLength + pointOffset + 1] - h / 2.0F;
					assist.setBoundsByLayout(x, y, w, h);
					sx1 = Math.min(x, sx1);
					sx2 = Math.max(x + w, sx2);
					sy1 = Math.min(y, sy1);
					sy2 = Math.max(y + h, sy2);
					setObjectRotation(assist, 0.0F);
					assist.setHide(0);
					assist.setDrawSelectFlag(true);
				} else {
					// Hidden assistants keep zero bounds and are left out of the bounding box, so
					// they do not affect the centring.
					ISolidObject assist = assists[i];
					assist.setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
					assist.setHide(1);
					assist.setDrawSelectFlag(false);
				}
			}
		}

		// 将所有节点整体移到父框的中心
		float offsetX = px + pw / 2.0F - (sx2 + sx1) / 2.0F;
		float offsetY = py + ph / 2.0F - (sy2 + sy1) / 2.0F;
		for (int i = 0; i < childCount; i++) {
			ISolidObject solid = employees[i];
			solid.setBoundsByLayout(solid.getX() + offsetX, solid.getY() + offsetY, solid.getWidth(),
					solid.getHeight());
			// The position is clamped after the shift, so a node pushed outside the parent is
			// pulled back. This can break the common offset for that node only.
			constrainToBounds(solid, px, py, pw, ph, false);
			ISolidObject[] children = solid.getEmployeeObjects();
			if (children != null && children.length > 0) {
				ISolidObject child = children[0];
				child.setBoundsByLayout(child.getX() + offsetX, child.getY() + offsetY, child.getWidth(),
						child.getHeight());
				constrainToBounds(child, px, py, pw, ph, false);
			}
			if (children != null && children.length > 1) {
				ISolidObject child = children[1];
				child.setBoundsByLayout(child.getX() + offsetX, child.getY() + offsetY, child.getWidth(),
						child.getHeight());
				constrainToBounds(child, px, py, pw, ph, false);
			}
		}
		if (assistCount > 0) {
			int firstLength = assistRects.length;
			int secondLength = secondAssistRects.length;
			// These branches must match the placement loop, so hidden assistants are not moved
			// away from their zero bounds.
			for (int i = 0; i < assistCount; i++) {
				if (i * 4 < firstLength) {
					ISolidObject assist = assists[i];
					assist.setBoundsByLayout(assist.getX() + offsetX, assist.getY() + offsetY, assist.getWidth(),
							assist.getHeight());
					constrainToBounds(assist, px, py, pw, ph, false);
				} else if (i * 4 < firstLength + secondLength) {
					ISolidObject assist = assists[i];
					assist.setBoundsByLayout(assist.getX() + offsetX, assist.getY() + offsetY, assist.getWidth(),
							assist.getHeight());
					constrainToBounds(assist, px, py, pw, ph, false);
				}
			}
		}
	}
}
