/*
 * Translates command identifiers between two ID spaces: yozo menu, toolbar, action and control IDs
 * on one side, and MS menu and toolbar IDs, OLECMDID values, icon IDs and idMso strings on the
 * other. getToolKit hands out one lazily created instance, which holds no per-call data, so every
 * conversion is a pure lookup in a switch table. The two public transfer methods choose a pair of
 * private tables from the application type, ask the menu table first and fall back to the toolbar
 * table, with -1 meaning no match. The other public methods are standalone tables for actions,
 * OLECMDIDs, icons and idMso names.
 */
package vba.office;

public class ConstantsTransferToolKit {
	/**
	 * The single shared instance; it stays null until the first getToolKit call creates it.
	 */
	private static ConstantsTransferToolKit toolkit = null;

	/**
	 * Private so that getToolKit is the only way to obtain an instance.
	 */
	private ConstantsTransferToolKit() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call; the
	 * object has no fields of its own, so sharing it carries no per-caller data.
	 */
	public static ConstantsTransferToolKit getToolKit() {
		if (toolkit == null) {
			toolkit = new ConstantsTransferToolKit();
		}
		return toolkit;
	}

	/**
	 * yozo对应到微软的命令ID( menu 或者toolbar)
	 *
	 * @param iApplicationType
	 *            区分yozo sheet 还是 yozo word
	 * @param yozoID
	 *            yozo的菜单ID或者toolBarID
	 * @return 微软的命令ID，没有对应时为-1
	 */
	public int transferYozoMenuID(int iApplicationType, int yozoID) {
		// Application type 0 selects the sheet tables and 1 the word-processing tables; any other
		// value falls to the default and yields -1 without a lookup.
		switch (iApplicationType) {
		case 0:// yozo_sheet

			// The menu table wins whenever it has the key. For yozoID 16 it returns 4, and the
			// toolbar table's own entry for 16 (2521) is never reached through this method.
			int msMenuID = transferYozoSSMenuID(yozoID);
			if (msMenuID != -1) {
				return msMenuID;
			}
			// Only reached when the menu table returned the -1 sentinel. For example, yozoID 385
			// is absent from the sheet menu table, so the toolbar table supplies 1576.
			msMenuID = transferYozoSSToolbarID(yozoID);
			if (msMenuID != -1) {
				return msMenuID;
			}
			return -1;
		case 1:
			// msMenuID is still in scope from case 0, because switch cases share one block, so it
			// is reassigned here rather than declared again.
			msMenuID = transferYozoWPMenuID(yozoID);
			if (msMenuID != -1) {
				return msMenuID;
			}
			// Same fallback order as the sheet branch. For yozoID 27 the menu table gives 2787, so
			// the toolbar mapping 27→1576 applies only to IDs the menu table lacks.
			msMenuID = transferYozoWPToolbarID(yozoID);
			if (msMenuID != -1) {
				return msMenuID;
			}
			return -1;
		// Unknown application types report no mapping instead of throwing, so callers must treat
		// -1 as "not translated".
		default:
			return -1;
		}
	}

	/**
	 * 将微软的宏命令ID(菜单ID 或者toolbarID)转换成yozo对应的（菜单ID或者toolBarID）
	 * 
	 * @param iApplicationType
	 *            区分office word 和 excel
	 * @param msMenuID
	 *            微软的菜单ID或者toolbarID
	 * @return yozo对应的ID，没有对应时为-1
	 */
	public int transferMSMenuID(int iApplicationType, int msMenuID) {
		// Application type 0 uses the Excel tables and 1 the Word tables; every other value
		// returns -1.
		switch (iApplicationType) {
		case 0:// ms_excel

			// Menu first, toolbar second. MS ID 1576 shows the effect: the menu table maps it to
			// 170, so the toolbar value 385 is not returned, and a round trip 385 → 1576 → 170
			// does not come back to 385.
			int msMenuID2 = transferExcelMenuID(msMenuID);
			if (msMenuID2 == -1) {
				msMenuID2 = transferExcelToolBarID(msMenuID);
			}
			if (msMenuID2 == -1) {
				return -1;
			}
			return msMenuID2;
		case 1:
			// msMenuID2 was declared in case 0 and is reused here, since every case of the switch
			// shares one scope.
			msMenuID2 = transferWordMenuID(msMenuID);
			if (msMenuID2 == -1) {
				// Fallback only on -1. MS ID 22 hits the menu table first and gives 25, so the
				// toolbar mapping 22→378 is bypassed; yozo toolbar 378 therefore maps out to 22
				// but comes back as 25.
				msMenuID2 = transferWordToolBarID(msMenuID);
			}
			if (msMenuID2 == -1) {
				return -1;
			}
			return msMenuID2;
		default:
			return -1;
		}
	}

	/**
	 * 将microsft excel中的菜单ID换成yozo中的ID
	 *
	 * @param msMenuID
	 * @return yozo中的ID，没有对应时为-1
	 */
	private int transferExcelMenuID(int msMenuID) {
		int yozoid;

		// Keys are MS menu IDs and values are sheet-side yozo IDs. Many entries mirror
		// transferYozoSSMenuID, for example 2↔217 and 18↔1092, so changing one side without the
		// other breaks the round trip.
		switch (msMenuID) {
		// A negative key that is distinct from the -1 sentinel, so it maps normally to 1418, and
		// transferYozoSSMenuID maps 1418 back to -100001.
		case -100001:
			yozoid = 1418;
			break;
		case 2:
			yozoid = 217;
			break;
		case 3:
			yozoid = 5;
			break;
		case 4:
			yozoid = 16;
			break;
		case 18:
			yozoid = 1092;
			break;
		case 19:
			yozoid = 24;
			break;
		case 21:
			yozoid = 23;
			break;
		case 22:
			yozoid = 25;
			break;
		case 23:
			yozoid = 2;
			break;
		case 106:
			yozoid = 3;
			break;
		case 109:
			yozoid = 15;
			break;
		case 128:
			yozoid = 21;
			break;
		case 178:
			yozoid = 102;
			break;
		case 247:
			yozoid = 10;
			break;
		case 254:
			yozoid = 207;
			break;
		case 295:
			yozoid = 105;
			break;
		case 296:
			yozoid = 106;
			break;
		case 297:
			yozoid = 107;
			break;
		case 298:
			yozoid = 353;
			break;
		case 302:
			yozoid = 356;
			break;
		case 303:
			yozoid = 352;
			break;
		case 305:
			yozoid = 240;
			break;
		case 308:
			yozoid = 140;
			break;
		case 313:
			yozoid = 50;
			break;
		case 371:
			yozoid = 32;
			break;
		case 372:
			yozoid = 31;
			break;
		case 385:
			yozoid = 134;
			break;
		case 443:
			yozoid = 357;
			break;
		case 451:
			yozoid = 315;
			break;
		case 453:
			yozoid = 318;
			break;
		case 462:
			yozoid = 322;
			break;
		case 463:
			yozoid = 316;
			break;
		case 464:
			yozoid = 321;
			break;
		case 478:
			yozoid = 45;
			break;
		case 486:
			yozoid = 314;
			break;
		case 509:
			yozoid = 133;
			break;
		case 541:
			yozoid = 189;
			break;
		case 542:
			yozoid = 196;
			break;
		case 723:
			yozoid = 54;
			break;
		case 724:
			yozoid = 55;
			break;
		case 748:
			yozoid = 7;
			break;
		case 750:
			yozoid = 18;
			break;
		case 752:
			yozoid = 19;
			break;
		case 755:
			yozoid = 26;
			break;
		case 757:
			yozoid = 51;
			break;
		case 759:
			yozoid = 52;
			break;
		case 762:
			yozoid = 99;
			break;
		case 786:
			yozoid = 205;
			break;
		case 793:
			yozoid = 233;
			break;
		case 797:
			yozoid = 93;
			break;
		case 806:
			yozoid = 306;
			break;
		case 846:
			yozoid = 8;
			break;
		case 847:
			yozoid = 177;
			break;
		case 848:
			yozoid = 178;
			break;
		case 850:
			yozoid = 95;
			break;
		case 852:
			yozoid = 176;
			break;
		case 855:
			yozoid = 172;
			break;
		case 856:
			yozoid = 308;
			break;
		case 857:
			yozoid = 310;
			break;
		case 860:
			yozoid = 303;
			break;
		case 861:
			yozoid = 304;
			break;
		case 862:
			yozoid = 309;
			break;
		case 863:
			yozoid = 312;
			break;
		case 865:
			yozoid = 354;
			break;
		case 866:
			yozoid = 355;
			break;
		case 867:
			yozoid = 33;
			break;
		case 868:
			yozoid = 34;
			break;
		case 869:
			yozoid = 35;
			break;
		case 870:
			yozoid = 36;
			break;
		case 871:
			yozoid = 37;
			break;
		case 872:
			yozoid = 41;
			break;
		case 873:
			yozoid = 42;
			break;
		case 874:
			yozoid = 43;
			break;
		case 878:
			yozoid = 136;
			break;
		case 879:
			yozoid = 137;
			break;
		case 880:
			yozoid = 139;
			break;
		case 881:
			yozoid = 138;
			break;
		case 882:
			yozoid = 190;
			break;
		case 883:
			yozoid = 191;
			break;
		case 884:
			yozoid = 192;
			break;
		case 885:
			yozoid = 197;
			break;
		case 886:
			yozoid = 198;
			break;
		case 887:
			yozoid = 199;
			break;
		case 888:
			yozoid = 200;
			break;
		case 889:
			yozoid = 46;
			break;
		case 890:
			yozoid = 179;
			break;
		case 891:
			yozoid = 180;
			break;
		case 893:
			yozoid = 1291;
			break;
		case 894:
			yozoid = 1314;
			break;
		case 899:
			yozoid = 300;
			break;
		case 900:
			yozoid = 301;
			break;
		case 901:
			yozoid = 302;
			break;
		case 904:
			yozoid = 325;
			break;
		case 905:
			yozoid = 326;
			break;
		case 906:
			yozoid = 327;
			break;
		case 925:
			yozoid = 103;
			break;
		case 928:
			yozoid = 298;
			break;
		case 932:
			yozoid = 1573;
			break;
		case 943:
			yozoid = 232;
			break;
		case 950:
			yozoid = 101;
			break;
		case 1576:
			yozoid = 170;
			break;
		case 1589:
			yozoid = 143;
			break;
		case 1594:
			yozoid = 100;
			break;
		case 1849:
			yozoid = 49;
			break;
		case 1950:
			yozoid = 330;
			break;
		case 1951:
			yozoid = 331;
			break;
		case 1957:
			yozoid = 150;
			break;
		case 1964:
			yozoid = 40;
			break;
		case 2034:
			yozoid = 305;
			break;
		case 2054:
			yozoid = 1402;
			break;
		case 2619:
			yozoid = 159;
			break;
		case 2787:
			yozoid = 27;
			break;
		case 3058:
			yozoid = 203;
			break;
		case 3059:
			yozoid = 1378;
			break;
		case 3159:
			yozoid = 323;
			break;
		case 3160:
			yozoid = 324;
			break;
		case 3829:
			yozoid = 1420;
			break;
		case 5686:
			yozoid = 1552;
			break;
		case 5687:
			yozoid = 1564;
			break;
		case 6059:
			yozoid = 1177;
			break;
		case 6262:
			yozoid = 1396;
			break;
		case 6997:
			yozoid = 1292;
			break;
		// Zero is a real yozo ID here, not a failure value; only -1 signals a missing mapping.
		case 30002:
			yozoid = 0;
			break;
		case 30003:
			yozoid = 20;
			break;
		case 30004:
			yozoid = 53;
			break;
		case 30005:
			yozoid = 104;
			break;
		case 30006:
			yozoid = 171;
			break;
		case 30007:
			yozoid = 216;
			break;
		case 30009:
			yozoid = 351;
			break;
		case 30010:
			yozoid = 358;
			break;
		case 30011:
			yozoid = 297;
			break;
		case 30017:
			yozoid = 255;
			break;
		case 30020:
			yozoid = 30;
			break;
		case 30021:
			yozoid = 39;
			break;
		case 30023:
			yozoid = 135;
			break;
		case 30025:
			yozoid = 211;
			break;
		case 30028:
			yozoid = 313;
			break;
		case 30029:
			yozoid = 235;
			break;
		case 30031:
			yozoid = 299;
			break;
		case 30032:
			yozoid = 320;
			break;
		case 30045:
			yozoid = 71;
			break;
		case 30095:
			yozoid = 17;
			break;
		case 30101:
			yozoid = 328;
			break;
		case 30138:
			yozoid = 238;
			break;
		case 30180:
			yozoid = 157;
			break;
		case 30255:
			yozoid = 12;
			break;
		// Unlisted IDs give -1, which makes transferMSMenuID try transferExcelToolBarID next.
		default:
			yozoid = -1;
			break;
		}

		return yozoid;
	}

	/**
	 * 将microsoft excel toolBar中的命令换成yozo中的控件ID
	 *
	 * @param msToolBarID
	 * @return yozo中的控件ID，没有对应时为-1
	 */
	private int transferExcelToolBarID(int msToolBarID) {
		int yozoid;
		// Keys are MS toolbar IDs and values are yozo control IDs. This table is consulted only
		// after transferExcelMenuID has returned -1 for the same key.
		switch (msToolBarID) {
		case 3:
			yozoid = 5;
			break;
		// Also a key in the menu table (19→24), so transferMSMenuID never returns this 1133 for
		// Excel input 19.
		case 19:
			yozoid = 1133;
			break;
		case 21:
			yozoid = 23;
			break;
		case 23:
			yozoid = 2;
			break;
		case 108:
			yozoid = 382;
			break;
		case 109:
			yozoid = 15;
			break;
		case 113:
			yozoid = 402;
			break;
		case 114:
			yozoid = 403;
			break;
		case 115:
			yozoid = 404;
			break;
		case 120:
			yozoid = 405;
			break;
		case 121:
			yozoid = 407;
			break;
		case 122:
			yozoid = 406;
			break;
		case 128:
			yozoid = 383;
			break;
		case 129:
			yozoid = 384;
			break;
		case 203:
			yozoid = 449;
			break;
		case 204:
			yozoid = 394;
			break;
		case 210:
			yozoid = 392;
			break;
		case 211:
			yozoid = 393;
			break;
		case 226:
			yozoid = 391;
			break;
		case 385:
			yozoid = 380;
			break;
		case 395:
			yozoid = 420;
			break;
		case 396:
			yozoid = 430;
			break;
		case 397:
			yozoid = 431;
			break;
		case 398:
			yozoid = 432;
			break;
		case 399:
			yozoid = 433;
			break;
		case 401:
			yozoid = 466;
			break;
		case 402:
			yozoid = 416;
			break;
		case 403:
			yozoid = 469;
			break;
		case 404:
			yozoid = 470;
			break;
		case 436:
			yozoid = 150;
			break;
		case 458:
			yozoid = 300;
			break;
		// Shadowed by the menu table entry 1576→170 whenever it is reached through
		// transferMSMenuID.
		case 1576:
			yozoid = 385;
			break;
		case 1589:
			yozoid = 143;
			break;
		case 1590:
			yozoid = 612;
			break;
		case 1591:
			yozoid = 613;
			break;
		case 1592:
			yozoid = 616;
			break;
		case 1593:
			yozoid = 614;
			break;
		case 1594:
			yozoid = 100;
			break;
		case 1691:
			yozoid = 462;
			break;
		case 1728:
			yozoid = 400;
			break;
		case 1731:
			yozoid = 401;
			break;
		case 1733:
			yozoid = 397;
			break;
		case 2520:
			yozoid = 371;
			break;
		// Lands on the same yozo ID 16 that menu ID 4 produces. The reverse sheet menu table sends
		// 16 back to 4, not to 2521.
		case 2521:
			yozoid = 16;
			break;
		case 3161:
			yozoid = 448;
			break;
		case 3162:
			yozoid = 447;
			break;
		case 3738:
			yozoid = 17;
			break;
		case 6002:
			yozoid = 378;
			break;
		default:
			yozoid = -1;
			break;
		}
		return yozoid;
	}

	/**
	 * 将microsofe word中的菜单ID 换成yozo中的控件ID
	 *
	 * @param msMenuID
	 * @return yozo中的控件ID，没有对应时为-1
	 */
	private int transferWordMenuID(int msMenuID) {
		int yozoid;
		// Keys are MS Word menu IDs and values are word-processing yozo IDs, mostly mirrored by
		// transferYozoWPMenuID.
		switch (msMenuID) {
		case -100001:
			yozoid = 1418;
			break;
		case 3:
			yozoid = 5;
			break;
		case 4:
			yozoid = 16;
			break;
		case 9:
			yozoid = 211;
			break;
		// Differs from the Excel menu table, where the same key 18 maps to 1092, so the
		// application type passed to transferMSMenuID changes the result.
		case 18:
			yozoid = 1;
			break;
		case 19:
			yozoid = 24;
			break;
		case 21:
			yozoid = 23;
			break;
		case 22:
			yozoid = 25;
			break;
		case 23:
			yozoid = 2;
			break;
		case 106:
			yozoid = 3;
			break;
		case 109:
			yozoid = 15;
			break;
		case 128:
			yozoid = 21;
			break;
		case 141:
			yozoid = 49;
			break;
		case 144:
			yozoid = 205;
			break;
		case 178:
			yozoid = 102;
			break;
		case 186:
			yozoid = 256;
			break;
		case 224:
			yozoid = 56;
			break;
		case 247:
			yozoid = 10;
			break;
		case 253:
			yozoid = 173;
			break;
		case 287:
			yozoid = 57;
			break;
		case 289:
			yozoid = 213;
			break;
		case 292:
			yozoid = 272;
			break;
		case 293:
			yozoid = 271;
			break;
		case 294:
			yozoid = 270;
			break;
		case 295:
			yozoid = 267;
			break;
		case 298:
			yozoid = 353;
			break;
		case 300:
			yozoid = 98;
			break;
		case 302:
			yozoid = 356;
			break;
		case 303:
			yozoid = 352;
			break;
		case 309:
			yozoid = 215;
			break;
		case 313:
			yozoid = 50;
			break;
		case 335:
			yozoid = 22;
			break;
		case 522:
			yozoid = 259;
			break;
		// Key 748 and key 3823 below both map to 7, but the reverse table sends 7 only to 748, so
		// input 3823 round-trips to 748.
		case 748:
			yozoid = 7;
			break;
		case 750:
			yozoid = 18;
			break;
		case 752:
			yozoid = 19;
			break;
		case 755:
			yozoid = 26;
			break;
		case 756:
			yozoid = 44;
			break;
		case 757:
			yozoid = 51;
			break;
		case 759:
			yozoid = 52;
			break;
		case 762:
			yozoid = 99;
			break;
		case 764:
			yozoid = 1398;
			break;
		case 779:
			yozoid = 174;
			break;
		case 780:
			yozoid = 212;
			break;
		case 781:
			yozoid = 183;
			break;
		case 782:
			yozoid = 214;
			break;
		case 783:
			yozoid = 182;
			break;
		case 792:
			yozoid = 231;
			break;
		case 793:
			yozoid = 233;
			break;
		case 794:
			yozoid = 247;
			break;
		case 797:
			yozoid = 93;
			break;
		case 798:
			yozoid = 278;
			break;
		case 800:
			yozoid = 279;
			break;
		case 801:
			yozoid = 276;
			break;
		case 802:
			yozoid = 275;
			break;
		case 803:
			yozoid = 274;
			break;
		case 805:
			yozoid = 288;
			break;
		case 806:
			yozoid = 291;
			break;
		case 807:
			yozoid = 294;
			break;
		case 808:
			yozoid = 280;
			break;
		case 846:
			yozoid = 8;
			break;
		case 872:
			yozoid = 41;
			break;
		case 925:
			yozoid = 103;
			break;
		case 928:
			yozoid = 293;
			break;
		case 929:
			yozoid = 292;
			break;
		case 1695:
			yozoid = 258;
			break;
		case 1709:
			yozoid = 223;
			break;
		case 1714:
			yozoid = 69;
			break;
		case 2041:
			yozoid = 628;
			break;
		case 2059:
			yozoid = 816;
			break;
		case 2067:
			yozoid = 287;
			break;
		case 2068:
			yozoid = 286;
			break;
		case 2327:
			yozoid = 206;
			break;
		case 2338:
			yozoid = 1434;
			break;
		case 2522:
			yozoid = 9;
			break;
		case 2566:
			yozoid = 217;
			break;
		case 2780:
			yozoid = 257;
			break;
		// yozo 27 is also the Word toolbar target of 1576. Going back, transferYozoMenuID(1, 27)
		// returns 2787, because the menu table is checked before the toolbar table.
		case 2787:
			yozoid = 27;
			break;
		case 2816:
			yozoid = 295;
			break;
		case 3252:
			yozoid = 96;
			break;
		case 3392:
			yozoid = 262;
			break;
		case 3510:
			yozoid = 1152;
			break;
		case 3512:
			yozoid = 187;
			break;
		case 3627:
			yozoid = 1394;
			break;
		case 3655:
			yozoid = 1313;
			break;
		case 3678:
			yozoid = 277;
			break;
		case 3679:
			yozoid = 269;
			break;
		case 3681:
			yozoid = 265;
			break;
		case 3683:
			yozoid = 266;
			break;
		case 3685:
			yozoid = 263;
			break;
		case 3687:
			yozoid = 264;
			break;
		case 3704:
			yozoid = 296;
			break;
		// Second source key for yozo ID 7; see the entry for 748.
		case 3823:
			yozoid = 7;
			break;
		case 3907:
			yozoid = 283;
			break;
		case 3908:
			yozoid = 284;
			break;
		case 3909:
			yozoid = 285;
			break;
		case 3961:
			yozoid = 289;
			break;
		case 3964:
			yozoid = 1160;
			break;
		case 3969:
			yozoid = 186;
			break;
		case 3972:
			yozoid = 248;
			break;
		case 4387:
			yozoid = 58;
			break;
		case 5746:
			yozoid = 68;
			break;
		case 5757:
			yozoid = 207;
			break;
		case 5911:
			yozoid = 246;
			break;
		case 6070:
			yozoid = 245;
			break;
		case 6400:
			yozoid = 281;
			break;
		case 6547:
			yozoid = 1125;
			break;
		case 7024:
			yozoid = 42;
			break;
		case 7116:
			yozoid = 234;
			break;
		case 7391:
			yozoid = 97;
			break;
		case 7698:
			yozoid = 1294;
			break;
		case 9377:
			yozoid = 1259;
			break;
		case 30002:
			yozoid = 0;
			break;
		case 30003:
			yozoid = 20;
			break;
		case 30004:
			yozoid = 53;
			break;
		case 30005:
			yozoid = 104;
			break;
		case 30006:
			yozoid = 171;
			break;
		case 30007:
			yozoid = 216;
			break;
		case 30008:
			yozoid = 260;
			break;
		case 30009:
			yozoid = 351;
			break;
		case 30010:
			yozoid = 358;
			break;
		case 30017:
			yozoid = 255;
			break;
		case 30021:
			yozoid = 39;
			break;
		case 30045:
			yozoid = 71;
			break;
		case 30182:
			yozoid = 218;
			break;
		case 30403:
			yozoid = 184;
			break;
		case 30444:
			yozoid = 261;
			break;
		case 30445:
			yozoid = 268;
			break;
		case 30446:
			yozoid = 273;
			break;
		case 30447:
			yozoid = 290;
			break;
		case 30460:
			yozoid = 282;
			break;
		case 30463:
			yozoid = 185;
			break;
		case 31171:
			yozoid = 244;
			break;
		// A -1 here sends transferMSMenuID on to transferWordToolBarID.
		default:
			yozoid = -1;
			break;
		}
		return yozoid;
	}

	/**
	 * 将microsoft word 的toolBar转换成yozo对应的控件
	 *
	 * @param msToolBarID
	 * @return yozo对应的控件ID，没有对应时为-1
	 */
	private int transferWordToolBarID(int msToolBarID) {
		int yozoid;
		// Keys are MS Word toolbar IDs and values are yozo control IDs. It is consulted only when
		// transferWordMenuID has no entry, so keys shared with that table (3, 19, 21, 22, 23, 109,
		// 128, 2566, 3969, 5757) are answered by the menu table.
		switch (msToolBarID) {
		case 3:
			yozoid = 5;
			break;
		case 9:
			yozoid = 389;
			break;
		case 11:
			yozoid = 443;
			break;
		case 12:
			yozoid = 442;
			break;
		case 19:
			yozoid = 1133;
			break;
		case 21:
			yozoid = 23;
			break;
		// Shadowed by the Word menu entry 22→25 when reached through transferMSMenuID.
		case 22:
			yozoid = 378;
			break;
		case 23:
			yozoid = 2;
			break;
		case 57:
			yozoid = 866;
			break;
		case 58:
			yozoid = 867;
			break;
		case 62:
			yozoid = 469;
			break;
		case 63:
			yozoid = 470;
			break;
		case 108:
			yozoid = 382;
			break;
		case 109:
			yozoid = 15;
			break;
		case 113:
			yozoid = 402;
			break;
		case 114:
			yozoid = 403;
			break;
		case 121:
			yozoid = 407;
			break;
		case 122:
			yozoid = 406;
			break;
		case 123:
			yozoid = 408;
			break;
		case 128:
			yozoid = 383;
			break;
		case 129:
			yozoid = 384;
			break;
		case 142:
			yozoid = 388;
			break;
		case 204:
			yozoid = 394;
			break;
		case 333:
			yozoid = 387;
			break;
		case 340:
			yozoid = 465;
			break;
		case 386:
			yozoid = 1142;
			break;
		case 401:
			yozoid = 466;
			break;
		case 916:
			yozoid = 386;
			break;
		// Maps into yozo 27, the same target as Word menu ID 2787; see the mirrored entry in
		// transferYozoWPToolbarID.
		case 1576:
			yozoid = 27;
			break;
		case 1714:
			yozoid = 69;
			break;
		case 1728:
			yozoid = 400;
			break;
		case 1731:
			yozoid = 401;
			break;
		case 1732:
			yozoid = 399;
			break;
		case 1733:
			yozoid = 397;
			break;
		case 2520:
			yozoid = 371;
			break;
		case 2521:
			yozoid = 375;
			break;
		case 2566:
			yozoid = 217;
			break;
		case 2792:
			yozoid = 409;
			break;
		case 2872:
			yozoid = 390;
			break;
		case 3472:
			yozoid = 448;
			break;
		case 3473:
			yozoid = 447;
			break;
		case 3511:
			yozoid = 220;
			break;
		case 3517:
			yozoid = 467;
			break;
		case 3518:
			yozoid = 468;
			break;
		case 3738:
			yozoid = 17;
			break;
		case 3900:
			yozoid = 396;
			break;
		case 3962:
			yozoid = 404;
			break;
		case 3969:
			yozoid = 186;
			break;
		case 4026:
			yozoid = 377;
			break;
		case 5734:
			yozoid = 435;
			break;
		case 5757:
			yozoid = 207;
			break;
		case 7226:
			yozoid = 1261;
			break;
		// -1 is the final answer of transferMSMenuID for Word when both tables miss.
		default:
			yozoid = -1;
			break;
		}

		return yozoid;
	}

	/**
	 * 将yozo sheet中的菜单ID换成microsoft excel中的菜单ID
	 *
	 * @param yozoID
	 * @return microsoft excel中的菜单ID，没有对应时为-1
	 */
	private int transferYozoSSMenuID(int yozoID) {
		int msID;
		// Keys are sheet-side yozo menu IDs and values are MS Excel menu IDs; transferYozoMenuID
		// checks this table before transferYozoSSToolbarID.
		switch (yozoID) {
		// yozo ID 0 is a valid key that maps to 30002, mirroring the Excel menu entry 30002→0.
		case 0:
			msID = 30002;
			break;
		case 2:
			msID = 23;
			break;
		case 3:
			msID = 106;
			break;
		case 5:
			msID = 3;
			break;
		case 7:
			msID = 748;
			break;
		case 8:
			msID = 846;
			break;
		case 10:
			msID = 247;
			break;
		case 12:
			msID = 30255;
			break;
		case 15:
			msID = 109;
			break;
		case 16:
			msID = 4;
			break;
		case 17:
			msID = 30095;
			break;
		case 18:
			msID = 750;
			break;
		case 19:
			msID = 752;
			break;
		case 20:
			msID = 30003;
			break;
		case 21:
			msID = 128;
			break;
		case 23:
			msID = 21;
			break;
		case 24:
			msID = 19;
			break;
		case 25:
			msID = 22;
			break;
		case 26:
			msID = 755;
			break;
		case 27:
			msID = 2787;
			break;
		case 30:
			msID = 30020;
			break;
		case 31:
			msID = 372;
			break;
		case 32:
			msID = 371;
			break;
		case 33:
			msID = 867;
			break;
		case 34:
			msID = 868;
			break;
		case 35:
			msID = 869;
			break;
		case 36:
			msID = 870;
			break;
		case 37:
			msID = 871;
			break;
		case 39:
			msID = 30021;
			break;
		case 40:
			msID = 1964;
			break;
		case 41:
			msID = 872;
			break;
		case 42:
			msID = 873;
			break;
		case 43:
			msID = 874;
			break;
		case 45:
			msID = 478;
			break;
		case 46:
			msID = 889;
			break;
		case 49:
			msID = 1849;
			break;
		case 50:
			msID = 313;
			break;
		case 51:
			msID = 757;
			break;
		case 52:
			msID = 759;
			break;
		case 53:
			msID = 30004;
			break;
		case 54:
			msID = 723;
			break;
		case 55:
			msID = 724;
			break;
		case 71:
			msID = 30045;
			break;
		case 93:
			msID = 797;
			break;
		case 95:
			msID = 850;
			break;
		case 99:
			msID = 762;
			break;
		case 100:
			msID = 1594;
			break;
		case 101:
			msID = 950;
			break;
		case 102:
			msID = 178;
			break;
		case 103:
			msID = 925;
			break;
		case 104:
			msID = 30005;
			break;
		case 105:
			msID = 295;
			break;
		case 106:
			msID = 296;
			break;
		case 107:
			msID = 297;
			break;
		case 133:
			msID = 509;
			break;
		case 134:
			msID = 385;
			break;
		case 135:
			msID = 30023;
			break;
		case 136:
			msID = 878;
			break;
		case 137:
			msID = 879;
			break;
		case 138:
			msID = 881;
			break;
		case 139:
			msID = 880;
			break;
		case 140:
			msID = 308;
			break;
		case 143:
			msID = 1589;
			break;
		case 150:
			msID = 1957;
			break;
		case 157:
			msID = 30180;
			break;
		case 159:
			msID = 2619;
			break;
		case 170:
			msID = 1576;
			break;
		case 171:
			msID = 30006;
			break;
		case 172:
			msID = 855;
			break;
		case 176:
			msID = 852;
			break;
		case 177:
			msID = 847;
			break;
		case 178:
			msID = 848;
			break;
		case 179:
			msID = 890;
			break;
		case 180:
			msID = 891;
			break;
		case 189:
			msID = 541;
			break;
		case 190:
			msID = 882;
			break;
		case 191:
			msID = 883;
			break;
		case 192:
			msID = 884;
			break;
		case 196:
			msID = 542;
			break;
		case 197:
			msID = 885;
			break;
		case 198:
			msID = 886;
			break;
		case 199:
			msID = 887;
			break;
		case 200:
			msID = 888;
			break;
		case 203:
			msID = 3058;
			break;
		case 205:
			msID = 786;
			break;
		case 207:
			msID = 254;
			break;
		case 211:
			msID = 30025;
			break;
		case 216:
			msID = 30007;
			break;
		case 217:
			msID = 2;
			break;
		case 232:
			msID = 943;
			break;
		case 233:
			msID = 793;
			break;
		case 235:
			msID = 30029;
			break;
		case 238:
			msID = 30138;
			break;
		case 240:
			msID = 305;
			break;
		case 255:
			msID = 30017;
			break;
		case 297:
			msID = 30011;
			break;
		case 298:
			msID = 928;
			break;
		case 299:
			msID = 30031;
			break;
		case 300:
			msID = 899;
			break;
		case 301:
			msID = 900;
			break;
		case 302:
			msID = 901;
			break;
		case 303:
			msID = 860;
			break;
		case 304:
			msID = 861;
			break;
		case 305:
			msID = 2034;
			break;
		case 306:
			msID = 806;
			break;
		case 308:
			msID = 856;
			break;
		case 309:
			msID = 862;
			break;
		case 310:
			msID = 857;
			break;
		case 312:
			msID = 863;
			break;
		case 313:
			msID = 30028;
			break;
		case 314:
			msID = 486;
			break;
		case 315:
			msID = 451;
			break;
		case 316:
			msID = 463;
			break;
		case 318:
			msID = 453;
			break;
		case 320:
			msID = 30032;
			break;
		case 321:
			msID = 464;
			break;
		case 322:
			msID = 462;
			break;
		case 323:
			msID = 3159;
			break;
		case 324:
			msID = 3160;
			break;
		case 325:
			msID = 904;
			break;
		case 326:
			msID = 905;
			break;
		case 327:
			msID = 906;
			break;
		case 328:
			msID = 30101;
			break;
		case 330:
			msID = 1950;
			break;
		case 331:
			msID = 1951;
			break;
		case 351:
			msID = 30009;
			break;
		case 352:
			msID = 303;
			break;
		case 353:
			msID = 298;
			break;
		case 354:
			msID = 865;
			break;
		case 355:
			msID = 866;
			break;
		case 356:
			msID = 302;
			break;
		case 357:
			msID = 443;
			break;
		case 358:
			msID = 30010;
			break;
		case 1092:
			msID = 18;
			break;
		case 1177:
			msID = 6059;
			break;
		case 1291:
			msID = 893;
			break;
		case 1292:
			msID = 6997;
			break;
		case 1314:
			msID = 894;
			break;
		case 1378:
			msID = 3059;
			break;
		case 1396:
			msID = 6262;
			break;
		case 1402:
			msID = 2054;
			break;
		// Maps to the negative MS ID -100001. It is a real result, so callers should compare
		// against -1 exactly, not test for any negative value.
		case 1418:
			msID = -100001;
			break;
		case 1420:
			msID = 3829;
			break;
		case 1552:
			msID = 5686;
			break;
		case 1564:
			msID = 5687;
			break;
		case 1573:
			msID = 932;
			break;
		// -1 here makes transferYozoMenuID try the sheet toolbar table.
		default:
			msID = -1;
			break;
		}
		return msID;
	}

	/**
	 * 将yozo sheet中的toolBar ID换成microsoft excel中的toolBar ID
	 *
	 * @param yozoID
	 * @return microsoft excel中的toolBar ID，没有对应时为-1
	 */
	private int transferYozoSSToolbarID(int yozoID) {
		int msID;
		// Keys are sheet-side yozo toolbar IDs and values are MS Excel toolbar IDs, reached only
		// after transferYozoSSMenuID returns -1.
		switch (yozoID) {
		case 2:
			msID = 23;
			break;
		case 5:
			msID = 3;
			break;
		case 15:
			msID = 109;
			break;
		// Shadowed by the menu table entry 16→4 when called through transferYozoMenuID.
		case 16:
			msID = 2521;
			break;
		case 17:
			msID = 3738;
			break;
		case 23:
			msID = 21;
			break;
		case 100:
			msID = 1594;
			break;
		case 143:
			msID = 1589;
			break;
		case 150:
			msID = 436;
			break;
		case 300:
			msID = 458;
			break;
		case 371:
			msID = 2520;
			break;
		case 378:
			msID = 6002;
			break;
		case 380:
			msID = 385;
			break;
		case 382:
			msID = 108;
			break;
		case 383:
			msID = 128;
			break;
		case 384:
			msID = 129;
			break;
		// Reached because 385 is absent from the sheet menu table, so transferYozoMenuID(0, 385)
		// returns 1576.
		case 385:
			msID = 1576;
			break;
		case 391:
			msID = 226;
			break;
		case 392:
			msID = 210;
			break;
		case 393:
			msID = 211;
			break;
		case 394:
			msID = 204;
			break;
		case 397:
			msID = 1733;
			break;
		case 400:
			msID = 1728;
			break;
		case 401:
			msID = 1731;
			break;
		case 402:
			msID = 113;
			break;
		case 403:
			msID = 114;
			break;
		case 404:
			msID = 115;
			break;
		case 405:
			msID = 120;
			break;
		case 406:
			msID = 122;
			break;
		case 407:
			msID = 121;
			break;
		case 416:
			msID = 402;
			break;
		case 420:
			msID = 395;
			break;
		case 430:
			msID = 396;
			break;
		case 431:
			msID = 397;
			break;
		case 432:
			msID = 398;
			break;
		case 433:
			msID = 399;
			break;
		case 447:
			msID = 3162;
			break;
		case 448:
			msID = 3161;
			break;
		case 449:
			msID = 203;
			break;
		case 462:
			msID = 1691;
			break;
		case 466:
			msID = 401;
			break;
		case 469:
			msID = 403;
			break;
		case 470:
			msID = 404;
			break;
		case 612:
			msID = 1590;
			break;
		case 613:
			msID = 1591;
			break;
		case 614:
			msID = 1593;
			break;
		case 616:
			msID = 1592;
			break;
		case 1133:
			msID = 19;
			break;
		default:
			msID = -1;
			break;
		}
		return msID;
	}

	/**
	 * 将yozo word中的菜单ID换成microsoft word中的菜单ID
	 *
	 * @param yozoID
	 * @return microsoft word中的菜单ID，没有对应时为-1
	 */
	private int transferYozoWPMenuID(int yozoID) {
		int msID;
		// Keys are word-processing yozo menu IDs and values are MS Word menu IDs, checked before
		// transferYozoWPToolbarID.
		switch (yozoID) {
		case 0:
			msID = 30002;
			break;
		case 1:
			msID = 18;
			break;
		case 2:
			msID = 23;
			break;
		case 3:
			msID = 106;
			break;
		case 5:
			msID = 3;
			break;
		// Only one reverse target for 7, although the Word menu table has two keys (748 and 3823)
		// that produce it.
		case 7:
			msID = 748;
			break;
		case 8:
			msID = 846;
			break;
		case 9:
			msID = 2522;
			break;
		case 10:
			msID = 247;
			break;
		case 15:
			msID = 109;
			break;
		case 16:
			msID = 4;
			break;
		case 18:
			msID = 750;
			break;
		case 19:
			msID = 752;
			break;
		case 20:
			msID = 30003;
			break;
		case 21:
			msID = 128;
			break;
		case 22:
			msID = 335;
			break;
		case 23:
			msID = 21;
			break;
		case 24:
			msID = 19;
			break;
		case 25:
			msID = 22;
			break;
		case 26:
			msID = 755;
			break;
		// Wins over the toolbar mapping 27→1576 in transferYozoMenuID, since the menu table is
		// checked first.
		case 27:
			msID = 2787;
			break;
		case 39:
			msID = 30021;
			break;
		case 41:
			msID = 872;
			break;
		case 42:
			msID = 7024;
			break;
		case 44:
			msID = 756;
			break;
		case 49:
			msID = 141;
			break;
		case 50:
			msID = 313;
			break;
		case 51:
			msID = 757;
			break;
		case 52:
			msID = 759;
			break;
		case 53:
			msID = 30004;
			break;
		case 56:
			msID = 224;
			break;
		case 57:
			msID = 287;
			break;
		case 58:
			msID = 4387;
			break;
		case 68:
			msID = 5746;
			break;
		case 69:
			msID = 1714;
			break;
		case 71:
			msID = 30045;
			break;
		case 93:
			msID = 797;
			break;
		case 96:
			msID = 3252;
			break;
		case 97:
			msID = 7391;
			break;
		case 98:
			msID = 300;
			break;
		case 99:
			msID = 762;
			break;
		case 102:
			msID = 178;
			break;
		case 103:
			msID = 925;
			break;
		case 104:
			msID = 30005;
			break;
		case 171:
			msID = 30006;
			break;
		case 173:
			msID = 253;
			break;
		case 174:
			msID = 779;
			break;
		case 182:
			msID = 783;
			break;
		case 183:
			msID = 781;
			break;
		case 184:
			msID = 30403;
			break;
		case 185:
			msID = 30463;
			break;
		case 186:
			msID = 3969;
			break;
		case 187:
			msID = 3512;
			break;
		case 205:
			msID = 144;
			break;
		case 206:
			msID = 2327;
			break;
		case 207:
			msID = 5757;
			break;
		case 211:
			msID = 9;
			break;
		case 212:
			msID = 780;
			break;
		case 213:
			msID = 289;
			break;
		case 214:
			msID = 782;
			break;
		case 215:
			msID = 309;
			break;
		case 216:
			msID = 30007;
			break;
		case 217:
			msID = 2566;
			break;
		case 218:
			msID = 30182;
			break;
		case 223:
			msID = 1709;
			break;
		case 231:
			msID = 792;
			break;
		case 233:
			msID = 793;
			break;
		case 234:
			msID = 7116;
			break;
		case 244:
			msID = 31171;
			break;
		case 245:
			msID = 6070;
			break;
		case 246:
			msID = 5911;
			break;
		case 247:
			msID = 794;
			break;
		case 248:
			msID = 3972;
			break;
		case 255:
			msID = 30017;
			break;
		case 256:
			msID = 186;
			break;
		case 257:
			msID = 2780;
			break;
		case 258:
			msID = 1695;
			break;
		case 259:
			msID = 522;
			break;
		case 260:
			msID = 30008;
			break;
		case 261:
			msID = 30444;
			break;
		case 262:
			msID = 3392;
			break;
		case 263:
			msID = 3685;
			break;
		case 264:
			msID = 3687;
			break;
		case 265:
			msID = 3681;
			break;
		case 266:
			msID = 3683;
			break;
		case 267:
			msID = 295;
			break;
		case 268:
			msID = 30445;
			break;
		case 269:
			msID = 3679;
			break;
		case 270:
			msID = 294;
			break;
		case 271:
			msID = 293;
			break;
		case 272:
			msID = 292;
			break;
		case 273:
			msID = 30446;
			break;
		case 274:
			msID = 803;
			break;
		case 275:
			msID = 802;
			break;
		case 276:
			msID = 801;
			break;
		case 277:
			msID = 3678;
			break;
		case 278:
			msID = 798;
			break;
		case 279:
			msID = 800;
			break;
		case 280:
			msID = 808;
			break;
		case 281:
			msID = 6400;
			break;
		case 282:
			msID = 30460;
			break;
		case 283:
			msID = 3907;
			break;
		case 284:
			msID = 3908;
			break;
		case 285:
			msID = 3909;
			break;
		case 286:
			msID = 2068;
			break;
		case 287:
			msID = 2067;
			break;
		case 288:
			msID = 805;
			break;
		case 289:
			msID = 3961;
			break;
		case 290:
			msID = 30447;
			break;
		case 291:
			msID = 806;
			break;
		case 292:
			msID = 929;
			break;
		case 293:
			msID = 928;
			break;
		case 294:
			msID = 807;
			break;
		case 295:
			msID = 2816;
			break;
		case 296:
			msID = 3704;
			break;
		case 351:
			msID = 30009;
			break;
		case 352:
			msID = 303;
			break;
		case 353:
			msID = 298;
			break;
		case 356:
			msID = 302;
			break;
		case 358:
			msID = 30010;
			break;
		case 628:
			msID = 2041;
			break;
		case 816:
			msID = 2059;
			break;
		case 1125:
			msID = 6547;
			break;
		case 1152:
			msID = 3510;
			break;
		case 1160:
			msID = 3964;
			break;
		case 1259:
			msID = 9377;
			break;
		case 1294:
			msID = 7698;
			break;
		case 1313:
			msID = 3655;
			break;
		case 1394:
			msID = 3627;
			break;
		case 1398:
			msID = 764;
			break;
		// Same negative MS ID as in the sheet table; it is a valid result and not the -1 sentinel.
		case 1418:
			msID = -100001;
			break;
		case 1434:
			msID = 2338;
			break;
		// A -1 result sends transferYozoMenuID on to the word-processing toolbar table.
		default:
			msID = -1;
			break;
		}
		return msID;
	}

	/**
	 * 将yozo word中的toolBar ID换成microsoft word中的toolBar ID
	 *
	 * @param yozoID
	 * @return microsoft word中的toolBar ID，没有对应时为-1
	 */
	private int transferYozoWPToolbarID(int yozoID) {
		int msID;
		// Keys are word-processing yozo toolbar IDs and values are MS Word toolbar IDs, used only
		// when transferYozoWPMenuID misses.
		switch (yozoID) {
		case 2:
			msID = 23;
			break;
		case 5:
			msID = 3;
			break;
		case 15:
			msID = 109;
			break;
		case 17:
			msID = 3738;
			break;
		case 23:
			msID = 21;
			break;
		// Unreachable through transferYozoMenuID, because the menu table already maps 27 to 2787.
		case 27:
			msID = 1576;
			break;
		case 69:
			msID = 1714;
			break;
		case 186:
			msID = 3969;
			break;
		case 207:
			msID = 5757;
			break;
		case 217:
			msID = 2566;
			break;
		case 220:
			msID = 3511;
			break;
		case 371:
			msID = 2520;
			break;
		case 375:
			msID = 2521;
			break;
		case 377:
			msID = 4026;
			break;
		// Reached because the menu table has no 378. The MS ID 22 it yields maps back through
		// transferMSMenuID to 25, not 378.
		case 378:
			msID = 22;
			break;
		case 382:
			msID = 108;
			break;
		case 383:
			msID = 128;
			break;
		case 384:
			msID = 129;
			break;
		case 386:
			msID = 916;
			break;
		case 387:
			msID = 333;
			break;
		case 388:
			msID = 142;
			break;
		case 389:
			msID = 9;
			break;
		case 390:
			msID = 2872;
			break;
		case 394:
			msID = 204;
			break;
		case 396:
			msID = 3900;
			break;
		case 397:
			msID = 1733;
			break;
		case 399:
			msID = 1732;
			break;
		case 400:
			msID = 1728;
			break;
		case 401:
			msID = 1731;
			break;
		case 402:
			msID = 113;
			break;
		case 403:
			msID = 114;
			break;
		case 404:
			msID = 3962;
			break;
		case 406:
			msID = 122;
			break;
		case 407:
			msID = 121;
			break;
		case 408:
			msID = 123;
			break;
		case 409:
			msID = 2792;
			break;
		case 435:
			msID = 5734;
			break;
		case 442:
			msID = 12;
			break;
		case 443:
			msID = 11;
			break;
		case 447:
			msID = 3473;
			break;
		case 448:
			msID = 3472;
			break;
		case 465:
			msID = 340;
			break;
		case 466:
			msID = 401;
			break;
		case 467:
			msID = 3517;
			break;
		case 468:
			msID = 3518;
			break;
		case 469:
			msID = 62;
			break;
		case 470:
			msID = 63;
			break;
		case 866:
			msID = 57;
			break;
		case 867:
			msID = 58;
			break;
		case 1133:
			msID = 19;
			break;
		case 1142:
			msID = 386;
			break;
		case 1261:
			msID = 7226;
			break;
		default:
			msID = -1;
			break;
		}
		return msID;
	}

	/**
	 * 从yozo的动作ID映射到微软的OLECMDID
	 *
	 * @param yozoActionID
	 *            yozo的动作ID
	 * @return 命令ID
	 */
	public int getMSOLECMDIDFromYozo(int yozoActionID) {
		// Starts at -1 so that any action ID without a case returns the no-match value through the
		// empty default.
		int msoleCMDID = -1;
		switch (yozoActionID) {
		case 0:
			msoleCMDID = 2;
			break;
		case 1:
			msoleCMDID = 1;
			break;
		// Several yozo actions (2, 3 and 17) collapse to the same OLECMDID 45, so
		// getYozoActionIDFromMS(45) can give back only one of them, namely 2.
		case 2:
		case 3:
			msoleCMDID = 45;
			break;
		case 4:
			msoleCMDID = 3;
			break;
		// Not a mirror of getYozoActionIDFromMS: yozo 5 gives OLECMDID 4, but OLECMDID 4
		// translates back to yozo 6.
		case 5:
			msoleCMDID = 4;
			break;
		case 13:
			msoleCMDID = 7;
			break;

		case 14:
			msoleCMDID = 6;
			break;
		case 17:
			msoleCMDID = 45;
			break;
		default:
			break;
		}
		return msoleCMDID;

	}

	/**
	 * 功能：得到MsId对应的Yozo的ID
	 *
	 * @param msId
	 *            微软中的命令ID
	 * @return yozo命令ID
	 */
	public int getYozoActionIDFromMS(int msId) {
		// Only returned through the default path; every matched case returns directly from inside
		// the switch.
		int actionID = -1;
		switch (msId) {
		case 1:
			return 1;
		case 2:
			return 0;
		case 3:
			return 4;
		case 4:
			return 6;
		// Round-trips with getMSOLECMDIDFromYozo for this pair: yozo 14 gives 6 and 6 gives back
		// 14, likewise 13↔7, 0↔2 and 1↔1.
		case 6:
			return 14;
		case 7:
			return 13;
		case 8:
			return 9;
		case 9:
			return 162;
		case 10:
			return 16;
		case 11:
			return 20;
		case 12:
			return 21;
		case 13:
			return 22;
		case 14:
			return 24;
		case 15:
			return 18;
		case 16:
			return 19;
		case 17:
			return 40;
		case 18:
			return 38;
		case 19:
			return 85;
		// The single reverse target for OLECMDID 45, chosen from the three yozo actions that map
		// to it.
		case 45:
			return 2;
		default:
			break;
		}
		return actionID;

	}

	/**
	 * Converts an MS icon ID to a yozo icon ID for the ten listed values. Any other input is
	 * returned unchanged rather than as -1, so an unmapped 100 comes back as 100 and a -1 input
	 * comes back as -1; callers cannot detect a missed lookup from the result.
	 */
	public int getYozoIconIDFromMS(int msIconID) {
		switch (msIconID) {
		case 38:
			return 21713;
		case 40:
			return 21716;
		case 39:
			return 1597;
		case 67:
			return 21077;
		case 59:
			return 1334;
		case 481:
			return 699;
		case 2174:
			return 6;
		case 31:
			return 245;
		case 34:
			return 445;
		case 2144:
			return 7493;
		default:
			break;
		}
		// Pass-through for unmapped icons, unlike the other tables in this class, which return -1.
		return msIconID;

	}

	/**
	 * Maps an idMso name to a yozo action ID. The comparison is exact and case-sensitive, because
	 * a Java string switch matches by equals. Null or unknown names give -1.
	 */
	public int getYozoActionIDFromIdMso(String id_mso) {
		int yozoActionID = -1;
		// Required before the switch, since switching on a null String throws
		// NullPointerException.
		if (id_mso == null) {
			return yozoActionID;
		}
		switch (id_mso) {
		case "FileNew":
			return 0;
		// Action numbering differs from getControlIDFromIdMso, where FileOpen gives 2 and FileSave
		// gives 5; pick the method that matches the ID space the caller needs.
		case "FileOpen":
			return 1;
		case "FileClose":
			return 2;
		case "FileSave":
			return 4;
		case "FileSaveAs":
			return 6;
		case "FilePrintPreview":
			return 13;
		case "FilePrint":
			return 14;
		case "PageSetupDialog":
			return 9;
		case "FileProperties":
			return 16;
		case "Cut":
			return 20;
		case "Copy":
			return 21;
		case "Paste":
			return 22;
		case "PasteSpecialDialog":
			return 24;
		case "Undo":
			return 18;
		case "Redo":
			return 19;
		case "SelectAll":
			return 40;
		// Returns an action ID with no counterpart in getYozoActionIDFromMS; the control-ID method
		// below resolves Bold differently.
		case "Bold":
			return 299;
		case "Spelling":
			return 162;
		case "ZoomDialog":
			return 85;
		case "SelectionPane":
			return 589;
		case "MinimizeRibbon":
			return 1205;
		case "ClearContentsWord":
			return 38;
		}
		// Reached for names without a case, because the switch has no default and falls through to
		// here.
		return yozoActionID;

	}

	/**
	 * 将ms word和excel中的idMso转化为yozo的控件ID。
	 * "ShapesUnion": 4952 "ShapesCombine": 4953 "ObjectsGroup": 4947
	 * "ShapesIntersect": 4955 "ShapesSubtract": 4956 "ShapesFragment": 4954
	 *
	 * @param app
	 *            用于判断是否为Ribbon视图
	 * @param id_Mso
	 * @return 控件ID，没有对应时为-1
	 */
	public int getControlIDFromIdMso(AbstractApplication app, String id_Mso) {
		// Returns -1 for null or unrecognised names. The app argument is dereferenced only in the
		// Bold case, so other names never touch it.
		int controlID = -1;
		// Guards the string switch, which would otherwise throw NullPointerException on a null
		// name.
		if (null == id_Mso) {
			return controlID;
		}
		switch (id_Mso) {
		case "FileNew":
			return 0;
		case "FileOpen":
			// FileOpen and FileClose share control ID 2, so this mapping cannot be inverted for
			// those two names.
			return 2;
		case "FileClose":
			return 2;
		// Here 5, whereas getYozoActionIDFromIdMso returns 4 for the same name, because the two
		// methods target different ID spaces.
		case "FileSave":
			return 5;
		case "FileSaveAs":
			return 6;
		case "FilePrintPreview":
			return 13;
		case "FilePrint":
			return 14;
		case "PageSetupDialog":
			return 9;
		case "FileProperties":
			return 16;
		case "Cut":
			return 20;
		case "Copy":
			return 21;
		case "Paste":
			return 22;
		case "PasteSpecialDialog":
			return 24;
		case "Undo":
			return 18;
		case "Redo":
			return 19;
		case "SelectAll":
			return 40;
		case "Bold":
			// The only layout-dependent entry: it asks app.isRibbonView() on every call and
			// returns 4136 in ribbon view, 402 otherwise. A null app throws NullPointerException
			// here.
			return app.isRibbonView() ? 4136 : 402;
		case "Spelling":
			return 162;
		case "ClearContentsWord":
			return 38;
		case "ZoomDialog":
			return 85;
		case "ObjectsGroup":
			return 4947;
		case "ShapesCombine":
			return 4953;
		case "ShapesFragment":
			return 4954;
		case "ShapesSubtract":
			return 4956;
		case "ShapesUnion":
			return 4952;
		case "ShapesIntersect":
			return 4955;

		}
		// Reached only when no case matched, since the switch has no default.
		return controlID;

	}
}
