package emo.file.print;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.draw.PageLimits;
import app.text.format.util.FormatUtil;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayoutView;
import app.view.layout.SheetContext;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import emo.system.AppContext2;

import java.util.Vector;

/**
 *  页码范围解析并验证
 */
public class PageRangeParser {

	public static int maxPage = 100;
	/**
	 * Normalized and validated range text; null when the input was empty, there was no application
	 * context, or validation failed, and then parseRanges returns null.
	 */
	private String rangeText;
	/**
	 * Sentinel returned by convertSections and shiftPageNumbers on failure; it is letters only, so
	 * it cannot pass the digit-and-separator pattern in validateRange, and either path ends as
	 * null.
	 */
	private String errorText = "error";
	/**
	 * Raw Vector of int[2] pairs filled by the add helpers; entries accumulate across calls to
	 * parseRanges.
	 */
	private Vector ranges=new Vector();
	private int rangeType;
	private int rangeTextLength;
	/**
	 * Taken from the sheet context in the three-argument constructor.
	 */
	private int pageMin, pageMax;
	/**
	 * False only when the current piece matches one of the three section-to-section shapes in
	 * convertSections; resolvePageInfo and checkSectionBounds read it to allow a physical-index
	 * match and a reversed range.
	 */
	private boolean noSectionSpan;

	/**
	 * Shared by computeSectionStart and checkSectionBounds; convertSections sets it to -1 before
	 * each piece, and computeSectionStart sets it to 0 or 1 for a range start after a form feed,
	 * or to 2 (then 3 when the section ends exactly at the page end) when that page is the last in
	 * the view.
	 */
	private int rangeState;

	/**
	 * Always validates in mode 2, so numbers are checked against PageLimits.
	 */
	public PageRangeParser(AppContext2 appContext2,String pagesArg,SheetContext sheetContext) {

		this.pageMin=sheetContext.getFromPage();
		this.pageMax=sheetContext.getToPage();
		initialize(appContext2,pagesArg,2);
	}

	/**
	 * Mode 0 drops commas from digit-and-comma input, mode 1 accepts section-qualified tokens and
	 * checks against the document's page count, mode 2 checks against PageLimits; any other value
	 * only gets the offset shift.
	 */
	public PageRangeParser(AppContext2 appContext2,String pagesArg, int mode) {
		initialize(appContext2,pagesArg,mode);
	}

	private void initialize(AppContext2 appContext2,String pagesArg, int mode) {
		this.rangeType = mode;
		if (pagesArg == null || pagesArg.isEmpty()) {
			this.rangeText = null;
			this.rangeTextLength = 0;
		} else {
			// Fullwidth digits, comma and hyphen come back as ASCII here, so "１－３" becomes "1-3"
			// before the regexes run.
			pagesArg = toHalfWidth(pagesArg);
			pagesArg=pagesArg.replace('\uff0c', ',');
			pagesArg=pagesArg.replace('\uff0d','-');
			pagesArg=pagesArg.replace(" ","");
			// Without an application context nothing is validated and the range text stays null.
			pagesArg = appContext2 != null ? validateRange(appContext2,pagesArg, mode) : null;
			this.rangeText = pagesArg;
			this.rangeTextLength = pagesArg != null ? pagesArg.length() : 0;
		}
	}

	/**
	 * Splits rangeText into inclusive pairs, e.g. "1-3,5" gives [1,3] and [5,5]; returns null when
	 * there is no text, nothing was added, or a number fails to parse in the comma or dash
	 * branches.
	 */
	public Vector parseRanges() {
		if (this.rangeText != null && this.rangeTextLength != 0) {
			// One scratch array is reused; every add stores a clone, so the stored pairs stay
			// independent.
			int[] newRange = new int[2];
			String rangeStr=this.rangeText;
			int sub=rangeStr.indexOf(',');
			int dec=rangeStr.indexOf('-');
			int len;
			// Mixed input: each comma piece is parsed on its own, as a dash range or as a single
			// page.
			if (sub != -1) {
				if(dec!=-1){
					try {
						// String.split drops trailing empty pieces, so "1-3," yields only "1-3",
						// while a leading empty piece reaches addSinglePage and makes the whole
						// result null.
						String[]temps=rangeStr.split(",");
						len=temps.length;
						for(int i=0;i<len;i++){
							dec=temps[i].indexOf("-");
							if(dec!=-1){
								addDashRange(newRange,temps[i],dec);

							}else{
								addSinglePage(newRange,temps[i]);
							}
						}
					} catch (NumberFormatException ex) {
						return null;
					}
				}else{
					// Commas only: "1,3,5" takes "1" and then "3" off the front, leaving "5" for
					// the single-page add after the loop.
					try {
						while (sub!=-1){
							addPrefixPage(newRange,rangeStr,sub);
							rangeStr=rangeStr.substring(sub+1);
							sub=rangeStr.indexOf(',');
						}
						// A trailing comma leaves an empty remainder, which is skipped.
						if(rangeStr!=null&&rangeStr.length()!=0)
							addSinglePage(newRange,rangeStr);
					} catch (NumberFormatException ex) {
						return null;
					}
				}
			} else if (dec != -1) {
				// Dash only, e.g. "4-" becomes [4, -200].
				try {
					addDashRange(newRange,rangeStr,dec);
				} catch (NumberFormatException ex) {
					return null;
				}
			} else {
				// A lone number yields a one-page range such as [7,7].
				newRange[0] = Integer.valueOf(rangeStr);
				newRange[1] = Integer.valueOf(rangeStr);
				ranges.add(newRange.clone());
			}

			if (ranges.isEmpty()) {
				return null;
			} else {
				return ranges;
			}
		}else{
			return null;
		}
	}

	/**
	 * Splits at the dash index; an empty side is stored as -100 for a missing start or -200 for a
	 * missing end, so "-5" gives [-100,5].
	 */
	private void addDashRange(int[] newRange,String rangeStr,int dec){
		String headSection=rangeStr.substring(0, dec);
		String footSection=rangeStr.substring(dec + 1);
		int start, end;
		if (headSection.length() == 0) {
			start = -100;
		} else {
			start = Integer.valueOf(headSection);
		}
		if (footSection.length() == 0) {
			end = -200;
		} else {
			end = Integer.valueOf(footSection);
		}
		newRange[0] = start;
		newRange[1] = end;
		ranges.add(newRange.clone());
	}

	/**
	 * Adds the page before the comma at index sub; an empty prefix, as in ",2", throws
	 * NumberFormatException.
	 */
	private void addPrefixPage(int[] newRange,String rangeStr,int sub){
		String page=rangeStr.substring(0,sub);
		addSinglePage(newRange,page);
	}

	/**
	 * Integer.valueOf throws on empty or non-numeric text, and parseRanges turns that into a null
	 * result.
	 */
	private void addSinglePage(int[]newRange,String page){
		int singlePage=Integer.valueOf(page);
		newRange[0] = singlePage;
		newRange[1] = singlePage;
		ranges.add(newRange.clone());
	}

	/**
	 * Returns the rewritten range text or null. type holds the page-format start number minus one,
	 * so with numbering that starts at 5 the input "5-7" is shifted to "1-3", and the limit checks
	 * then add type back.
	 */
	private String validateRange(AppContext2 appContext2,String pagesArg, int mode) {

		TextEditor editor = EditorHelper.getActiveEditor(appContext2);
		int type = 0;
		// The offset applies only when an editor is active and appType is non-zero; otherwise type
		// stays 0.
		if (editor != null && appContext2.appType != 0) {
			type = FormatUtil.getPageFormat(editor).getStartNumber() - 1;
		}

		if (mode == 1) {
			// A token is digits or one or two p/s-prefixed numbers, and the whole string must be
			// such tokens joined by dashes or commas; two p groups or two s groups alone, like
			// "p1p2", are refused.
			String first = "((\\d)*|((p|P|s|S)(\\d)+){1,2})";
			// 支持带节标识的页码输入
			if (pagesArg.matches(first + "([-,]" + first + ")*")
					&& !pagesArg.matches("((p|P)(\\d)+){2}")
					&& !pagesArg.matches("((s|S)(\\d)+){2}")) {
				// Section tokens become physical view positions that already account for the
				// numbering offset, so type is cleared.
				pagesArg = convertSections(editor, editor.getDocument(), pagesArg);
				type = 0;
			}
		}
		if(mode==0){
			// Only strings made of digits and commas lose their commas, e.g. "1,2" becomes "12".
			pagesArg=stripCommas(pagesArg);
		}
		// Passes only digits, dashes and commas, so the error sentinel from convertSections ends
		// here as null.
		if (!pagesArg.isEmpty() && pagesArg.matches("(\\d)*([-,](\\d)*){0,}")) {
			String newStr = shiftPageNumbers(pagesArg, type);
			if (this.errorText.equals(newStr)) {
				return null;
			}
			if (mode == 1) {
				//with or without chapterSection.
				String[] strRanges = newStr.toLowerCase().split(",");
				// Document page count, with a double page counted as two.
				int pageSize = countPages(editor, 10);
				for (String singleStr : strRanges) {
					String[] numbers = singleStr.split("-");
					for (String number : numbers) {
						if (!number.isEmpty()) {
							// Each bound plus type must lie in 1..pageSize, e.g. input 11 with
							// type 4 is shifted to 7, and 7 + 4 = 11 is refused for a 10-page
							// document.
							if ((Integer.parseInt(number) + type) > pageSize || (Integer.parseInt(number) + type) < 1) {
								return null;
							}
						}
					}
				}
				return newStr;
			} else if (mode == 2) {
				// Inputs made only of separators, or ending in one, are refused; the remaining
				// bounds must then lie within the PageLimits minimum and maximum.
				boolean illegal = false;
				// pages
				if (newStr.matches("(,|-)+") || newStr.endsWith(",") || newStr.endsWith("-")) {
					return null;
				}
				String[] strRanges = newStr.toLowerCase().split(",");
				int pageSize = PageLimits.getMaxPage();
				for (String singleStr : strRanges) {
					String[] numbers = singleStr.split("-");
					for (String number : numbers) {
						if (number != null && number.length() != 0
								&& ((Integer.parseInt(number) + type) > pageSize
								|| (Integer.parseInt(number) + type) < PageLimits.getMinPage())) {
							illegal = true;
							break;
						}
					}
					if (illegal)
						return null;
				}
			}
			// Modes other than 1 and 2 return the shifted text without a range check.
			return newStr;
		} else {
			return null;
		}

	}

	/**
	 * 转换节标识到页码
	 */
	private String convertSections(TextEditor editor, DocumentModel model, String input) {
		// Optional p-number followed by an optional s-number; it also matches a bare "s2" or "p3".
		String regex = "((p|P)(\\d)+)?((s|S)(\\d)+)?";//有或者没章节节标识的页码
		String changedInputs = "";
		// The input is lowercased here, so only lowercase p and s are handled from this point on.
		String[] inputs = input.toLowerCase().split(",");
		String regex1 = "(p|P)(\\d)+(-)((p|P)(\\d)+)+(s|S)(\\d)+";
		String regex2 = "(p|P)(\\d)+(s|S)(\\d)+(-)(s|S)(\\d)+";
		String regex3 = "(s|S)(\\d)+(-)((p|P)(\\d)+)+(s|S)(\\d)+";
		for (int m = 0, len = inputs.length; m < len; m++) {
			if (inputs[m].matches(regex1) || inputs[m].matches(regex2) || inputs[m].matches(regex3)) {
				this.noSectionSpan = false;
			} else {
				this.noSectionSpan = true;
			}
			// More than one dash in a piece fails the whole input.
			int indexOfFirst = inputs[m].indexOf("-");
			if (indexOfFirst >= 0 && indexOfFirst != inputs[m].lastIndexOf("-"))
				return this.errorText;
			if (indexOfFirst != -1) {
				String[] nums = inputs[m].split("-");
				// "a-a" collapses to the single token "a", so "p3-p3" is handled as one page.
				if (nums.length > 1 && nums[0].equals(nums[1])) {
					inputs[m] = nums[0];
					indexOfFirst = -1;
				}
			}
			// rangeState starts unset for every piece, and computeSectionStart fills it in.
			this.rangeState = -1;
			if (indexOfFirst != -1) {
				// 2个页码

				String[]numbers=inputs[m].split("-");
				int rangeCount=numbers.length;
				// Slots 0 and 1 hold the start's first page and, for a bare section, its last
				// page; slots 2 and 3 hold the same for the end. Null in an odd slot means that
				// end resolved to one page, and "" in both means that end was omitted.
				String[] rangeSection = new String[4];
				int start;
				boolean isSuccess=false;
				boolean hasStartSecMark=false,hasEndSecMark=false;

				for (int i=0;i<2;i++){
					// An omitted end, as in "p3-" or "-p5", leaves both of its slots empty.
					if(i>rangeCount-1||numbers[i].isEmpty()){
						rangeSection[2*i]="";
						rangeSection[2*i+1]="";
						continue;
					}

					if(numbers[i].matches(regex)){
						// Splitting on "s" separates the page part from the section number: "p2s3"
						// gives ["p2","3"] and "s3" gives ["","3"].
						String []sectionParts=numbers[i].split("s");
						int num;
						if((num=sectionParts.length)>1){
							if(sectionParts[0]!=null&&sectionParts[0].length()>0){
								//带节标识的页码
								String rangeStartStr = (i==0||!hasStartSecMark) ? null : rangeSection[0];
								start = computeSectionStart(editor,model,sectionParts,i, rangeStartStr);
								if (start == -1) {
									return this.errorText;
								}

								if(i==0){
									hasStartSecMark=true;
								}
								if(i==1){
									hasEndSecMark=true;
								}

								rangeSection[2*i]=String.valueOf(start);
								rangeSection[2*i+1]=null;
								isSuccess=true;
								continue;

							}else if(sectionParts[0]!=null&&sectionParts[0].length()==0){

								//只有节标识
								if(!computeSectionEnd(editor,model,sectionParts,i))
									return this.errorText;

								// computeSectionEnd left "first-last" in sectionParts[0], e.g.
								// "3-5" for a section spanning view pages 3 to 5.
								String[]headTail=sectionParts[0].split("-");
								rangeSection[2*i]=headTail[0];
								rangeSection[2*i+1]=headTail[1];
								isSuccess=true;
								continue;
							}
						}else if(num==1){
							// The end is resolved against the start token as typed, so
							// resolvePageInfo can choose a section at or after the start.
							String refStr=i==1?numbers[0]:null;
							String[] startPageInfo=resolvePageInfo(editor,model,sectionParts[0],refStr,true);
							if (startPageInfo == null) {
								return this.errorText;
							}
							//将数据放入rangeSection
							rangeSection[2*i]=startPageInfo[0];
							rangeSection[2*i+1]=null;
							// The section number that was found is written back into the piece:
							// "p3-p5" becomes "p3s2-p5" and then "p3s2-p5s2", so
							// checkSectionBounds can compare sections.
							if(i==1){
								inputs[m]+="s"+startPageInfo[1];
							}else{
								if(numbers.length>1){
									inputs[m]=numbers[0]+"s"+startPageInfo[1]+"-"+numbers[1];
								}else{
									inputs[m]=numbers[0]+"s"+startPageInfo[1]+"-";
								}
							}
							isSuccess=true;
							continue;
						}
					}else if(numbers[i].matches("(\\d)+")){
						String refStr=i==1?numbers[0]:null;
						String[] startPageInfo=resolvePageInfo(editor,model,numbers[i],refStr,true);
						if (startPageInfo == null) {
							return this.errorText;
						}
						//将数据放入rangeSection
						rangeSection[2*i]=startPageInfo[0];
						rangeSection[2*i+1]=null;
						if(i==1){
							inputs[m]+="s"+startPageInfo[1];
						}else{
							if(numbers.length>1){
								inputs[m]=numbers[0]+"s"+startPageInfo[1]+"-"+numbers[1];
							}else{
								inputs[m]=numbers[0]+"s"+startPageInfo[1]+"-";
							}
						}
						isSuccess=true;
						continue;
					}else{
						return this.errorText;
					}

				}

				// isSuccess stays false only when both ends were empty, and then the piece is kept
				// unchanged.
				if(isSuccess){
					// A null result fails the whole input; otherwise the returned pair may change
					// both the start and the end bound.
					String[] bounds=checkSectionBounds(editor,model,inputs[m],rangeSection,hasStartSecMark,hasEndSecMark);

					if(bounds==null)
						return this.errorText;

					if(bounds.length==2){
						rangeSection[0]=bounds[0];
						// The end bound goes back to the slot that holds the end: slot 3 for a
						// bare section, otherwise slot 2.
						if(rangeSection[3]==null){
							rangeSection[2]=bounds[1];
						}else{
							rangeSection[3]=bounds[1];
						}
					}

					// The piece becomes "start-end", with the end taken from slot 3 when it is set
					// and from slot 2 otherwise; e.g. "s2-s3" with sections on pages 3-5 and 6-8
					// gives "3-8".
					if(rangeSection[1]==null&&rangeSection[3]==null){
						inputs[m]=rangeSection[0]+"-"+rangeSection[2];
						continue;
					}
					if(rangeSection[1]==null){
						inputs[m]=rangeSection[0]+"-"+rangeSection[3];
						continue;
					}
					if(rangeSection[3]==null){
						inputs[m]=rangeSection[0]+"-"+rangeSection[2];
						continue;
					}

					inputs[m]=rangeSection[0]+"-"+rangeSection[3];
					continue;
				}

			} else if (!inputs[m].isEmpty()) {
				// Single token: "pNsM" maps to one physical page, "sM" expands to that section's
				// "first-last" range, and "pN" or plain digits map through resolvePage.
				if (inputs[m].matches(regex)) {
					String[] strs = inputs[m].split("s");
					int count = strs.length;
					int start = -1;
					if (count > 1) {
						if (strs[0] != null && strs[0].length() > 0) {
							start = computeSectionStart(editor,model, strs,-1,null);
							if (start == -1) {
								return this.errorText;
							}
							strs[0] = String.valueOf(start);
						} else if (strs[0] != null && strs[0].length() == 0) {
							if (!computeSectionEnd(editor,model, strs,-1)) {
								return this.errorText;
							}
						}
						// For "sM" this is the "first-last" text written by computeSectionEnd.
						inputs[m] = strs[0];
					} else if (count == 1) {
						String page = resolvePage(editor,model, inputs[m], null);
						if (page == null) {
							return this.errorText;
						} else {
							inputs[m] = page;
						}

					}

				} else if (inputs[m].matches("(\\d)+")) {
					String page = resolvePage(editor,model, inputs[m], null);
					if (page == null) {
						return this.errorText;
					} else {
						inputs[m] = page;
					}
				} else {
					return this.errorText;
				}
			}

		}
		// Rejoins the converted pieces with commas, skipping empty ones.
		for (int m = 0, len = inputs.length; m < len; m++) {
			if (!inputs[m].isEmpty()) {
				changedInputs += inputs[m];
				changedInputs += (m < len - 1 ? "," : "");
			}
		}
		return changedInputs;
	}

	private String resolvePage(TextEditor editor,DocumentModel model, String page, String refStr) {
		String[] pageInfo = resolvePageInfo(editor,model, page, refStr, false);
		if (pageInfo == null) {
			return null;
		}
		return pageInfo[0];
	}

	/**
	 * 获取页码的物理页和节标识信息
	 *
	 * @param page      请求的页码
	 * @param refStr    起点页码及其节信息，可为 null
	 * @param isSection 是否同时返回节序号
	 */
	private String [] resolvePageInfo(TextEditor editor,DocumentModel model,String page, String refStr, boolean isSection) {

		// Walks the sections in order and maps a displayed page number to its 1-based view
		// position; e.g. in a section whose first view page is 4 and numbered 1, page 2 maps to 4
		// + (2 - 1) = 5. It returns that position and, when isSection is set, the 1-based section
		// number.
		if (page.indexOf("p") == 0) {
			page = page.substring(1);
		}
		// Nine digits or fewer always fit in an int; longer input gives null.
		if (page.length() > 9) {
			return null;
		}
		long pageNumber = Integer.valueOf(page);
		// 对传入的refStr进行处理，将refStr中的页码、章节信息提取出
		int newMode = refStr == null || refStr.isEmpty() ? 1 : 0;
		int sectionIndex = -1;
		int partnerPageNumber = -1;
		// 传入的页码为请求页码，refStr中传入第一个页码的节信息
		if (newMode == 0) {
			// E.g. refStr "p3s2" gives sectionIndex 2 and partnerPageNumber 3, while "p3" or "3"
			// gives only the page.
			String[] temps = refStr.split("s");
			if (temps.length > 1) {
				sectionIndex = Integer.valueOf(temps[1]);
				String[] number = temps[0].split("p");
				if (number.length > 1) {
					partnerPageNumber = Integer.valueOf(number[1]);
				} else if (!number[0].isEmpty()) {
					partnerPageNumber = Integer.valueOf(number[0]);
				}
			} else {
				temps = refStr.split("p");
				if (temps.length > 1) {
					partnerPageNumber = Integer.valueOf(temps[1]);
				} else {
					partnerPageNumber = Integer.valueOf(temps[0]);
				}
			}
		}
		// maxIndex is the section holding the last offset of area 0, which bounds the scan.
		int maxIndex = model.getSectionIndex(model.getAreaLength(0) - 1);
		for (int m = 0; m <= maxIndex; m++) {
			// 遍历每个section
			TextRun section = model.getSection(m);
			if (section != null) {
				long startIndex = section.getStartOffset(model), endIndex = section.getEndOffset(model);

				Anchor pageItem = LayoutUtils.getNodeAtOffset(editor,startIndex, false);
				long poffset = pageItem.getStartOffset(model);

				// pageStart is the displayed number of the section's first page; startPageIndex
				// and endPageIndex are the view positions of its first and last pages.
				int pageStart = pageItem != null ? pageItem.getPageNumber() : 0;
				long startPageIndex = indexOfSection(model, pageItem, startIndex);
				int endPageIndex = getSectionIndexAt(editor,model, endIndex, true);

				// When the section starts exactly at a double page's start, the position and the
				// number both step back one, so the first half is included.
				if (pageItem.isDoublePage() && startPageIndex > 0 && (poffset == startIndex)) {
					startPageIndex--;
					pageStart--;
				}

				// The displayed range runs from pageStart to pageStart plus the section's span in
				// view pages.
				if (pageNumber >= pageStart && pageNumber <= pageStart + endPageIndex - startPageIndex) {
					pageNumber = startPageIndex + (pageNumber - pageStart);

					if (newMode == 0) {
						// For a range end, this section is skipped while the start's page number
						// is greater than the mapped page (only when spanning is allowed), or
						// while the requested section comes later than this one.
						if (!this.noSectionSpan && partnerPageNumber >= 0 && partnerPageNumber > pageNumber) {
							continue;
						} else if (sectionIndex >= 0) {
							if (sectionIndex > m + 1) {
								continue;
							} else if (sectionIndex < m + 1) {
								// When the requested section comes earlier, the result is capped
								// at one past the page index of that section's end page, and that
								// section is reported.
								TextRun lastRun = model.getSection(sectionIndex - 1);
								long lastEndIndex = lastRun.getEndOffset(model);
								pageItem=LayoutUtils.getNodeAtOffset(editor,lastEndIndex,false);
								Anchor lastPageItem=pageItem;
								int lastEndPageIndex = lastPageItem.getPageIndex() + 1;
								if (pageNumber > lastEndPageIndex) {
									pageNumber = lastEndPageIndex;
									m = sectionIndex - 1;
								}
							}
						}
					}
					return new String[]{String.valueOf(pageNumber), isSection ? String.valueOf(m + 1) : null};
				}else{
					// When spanning is not allowed, a number outside the displayed range can still
					// match as a view position inside this section.
					if(this.noSectionSpan){
						if(pageNumber>=startPageIndex&&pageNumber<=endPageIndex){
							return new String[]{String.valueOf(pageNumber), isSection ? String.valueOf(m + 1) : null};
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 计算节的起止物理页，以"起-止"形式写入 sections[0]
	 *
	 * @param sections     按"s"拆分后的输入，sections[1]为节序号
	 * @param sectionIndex 在范围中的位置：0 为起点，1 为终点，-1 为单个页码
	 */
	private boolean computeSectionEnd(TextEditor editor, DocumentModel model, String[] sections, int sectionIndex) {
		// Handles a bare "sM" token by writing the section's first and last view positions into
		// sections[0]; it fails when the number has more than nine digits, is past the section
		// count, or names no section.
		if (sections[1].length() > 9) {
			return false;
		}
		int sectionNumber = Integer.valueOf(sections[1]);
		if (sectionNumber > model.getSectionCount()) {
			return false;
		}
		TextRun section = model.getSection(sectionNumber - 1);
		if (section == null) {
			return false;
		}
		long startIndex = section.getStartOffset(model), endIndex = section.getEndOffset(model);

		Anchor pageItem =LayoutUtils.getNodeAtOffset(editor,startIndex, false);

		int startPageIndex;
		// preStr is the character just before the section; a form feed there means the section
		// begins after an explicit break.
		String preStr = model.getText(startIndex - 1, 1).toString();
		long poffset = pageItem.getStartOffset(model);

		startPageIndex = indexOfSection(model, pageItem, startIndex);
		int endPageIndex = getSectionIndexAt(editor,model, endIndex, true);
		// A section that starts exactly on a double page moves back one to take in the first half.
		if (pageItem.isDoublePage() && startPageIndex >= 1 && poffset == startIndex) {
			--startPageIndex;
		} else if ("\f".equals(preStr)) {
			// When the section's first page also holds earlier text, the start moves to the next
			// page. A single token fails if the section has no page of its own, and for a range
			// end the step is undone when it passes the last page.
			if (poffset < startIndex) {
				if (pageItem.getNext() == null) {
					if (endIndex < pageItem.getEndOffset(model)) {
						if (sectionIndex < 0) {
							return false;
						}
					}
				} else {
					if (++startPageIndex > endPageIndex) {
						if (sectionIndex < 0) {
							return false;
						} else if (sectionIndex == 1) {
							--startPageIndex;
						}
					}
				}
			}
		}
		// E.g. a section spanning view pages 3 to 5 gives "3-5".
		sections[0] = String.valueOf(startPageIndex) + "-" + String.valueOf(endPageIndex);
		return true;
	}

	/**
	 * 获取节内页码所在物理页
	 *
	 * @param sections        按"s"拆分后的输入，sections[0]为页码，sections[1]为节序号
	 * @param sectionIndex    在范围中的位置：0 为起点，1 为终点，-1 为单个页码
	 * @param endReferenceStr 范围起点已换算的页码，可为 null
	 * @return 物理页，无效时为 -1
	 * @throws NumberFormatException
	 */
	private int computeSectionStart(TextEditor editor,DocumentModel model, String[] sections, int sectionIndex, String endReferenceStr) {
		// Maps "pNsM" to a view position: section M's first page shows the number startPage at
		// position startPageIndex, so page N becomes startPageIndex + N - startPage; e.g. section
		// 3 starting at position 7 and numbered 1 maps "p2s3" to 8. Returns -1 for over-long
		// numbers, a missing section, or a page outside the section.
		int pageStart, pageEnd;
		if (sections[0].indexOf("p") == 0) {
			sections[0] = sections[0].substring(1);
		}
		int defPage = 0;
		// The nine-digit cap keeps parseInt within int range.
		if (sections[0].length() > 9 || sections[1].length() > 9) {
			return -1;
		} else {
			if (sections[0] == null || sections[0].length() == 0) {
				pageStart = 0;
			} else {
				pageStart = Integer.parseInt(sections[0]);
			}
		}
		int sectionIndex2 = Integer.parseInt(sections[1]);
		TextRun section = model.getSection(sectionIndex2 - 1);
		if (section == null) {
			return -1;
		}
		long startIndex = section.getStartOffset(model), endIndex = section.getEndOffset(model);
		Anchor pageItem =(LayoutUtils.getNodeAtOffset(editor,startIndex, false));
		int startPage = pageItem != null ? pageItem.getPageNumber() : 0;
		String preStr = model.getText(startIndex - 1, 1).toString();
		int endPageIndex;
		int startPageIndex;
		long poffset = pageItem.getStartOffset(model);
		startPageIndex = indexOfSection(model, pageItem, startIndex);
		endPageIndex = getSectionIndexAt(editor,model, endIndex, true);
		// pageEnd counts the section's pages after its first one.
		pageEnd = endPageIndex - startPageIndex;
		// A section that starts on a double page gains that page's first half, so the position and
		// the number drop by one and pageEnd grows by one.
		if (pageItem.isDoublePage() && startPageIndex >= 1 && poffset == startIndex) {
			--startPageIndex;
			--startPage;
			++pageEnd;
		} else if ("\f".equals(preStr)) {
			// When the section shares its first page with earlier text and that page is the last
			// one, rangeState becomes 2, or 3 if the section ends where the page ends; a single
			// token that names the shared page fails.
			if (poffset < startIndex) {
				long endPageIndex2 = pageItem.getEndOffset(model);
				if (pageItem.getNext() == null) {
					this.rangeState = this.rangeState >= 0 ? this.rangeState : 2;
					if (endIndex == endPageIndex2) {
						++this.rangeState;
					} else if (pageStart == startPage && sectionIndex < 0) {
						return -1;
					}
				} else {
					// Otherwise a token that names the shared page moves to the next page: a range
					// start always does (setting rangeState to 0, or 1 if the section ends within
					// that page), a range end does only when the resolved start lies beyond it,
					// and a single token fails.
					if (pageStart == startPage) {
						if (sectionIndex < 0) {
							return -1;

						} else if (sectionIndex == 1 && endReferenceStr != null) {
							int preEndPageIndex = Integer.valueOf(endReferenceStr);
							// 起点页码大于当前页码时，自增
							if (preEndPageIndex > pageStart) {
								++pageStart;
								++startPageIndex;
								++startPage;
							}
						}
						if (sectionIndex == 0) {
							this.rangeState = this.rangeState >= 0 ? this.rangeState : 0;
							if (this.rangeState == 0 && endIndex <= endPageIndex2) {
								this.rangeState = 1;
							}
							++pageStart;
							++startPageIndex;
							++startPage;
						}
					}
				}
			}
		}

		// 页码位数不能超过节内页数的位数加一
		int temp = 1, count = pageEnd;
		// temp ends one above the digit count of pageEnd, e.g. pageEnd 12 allows up to three
		// digits.
		while (count > 0) {
			count /= 10;
			++temp;
		}
		if (sections[0].length() > temp) {
			return -1;
		}
		// A page outside startPage..startPage + pageEnd gives -1.
		defPage = (pageStart < startPage || pageStart > pageEnd + startPage) ? -1 : (startPageIndex + pageStart - startPage);
		// With rangeState 1, the end may not fall below the resolved start minus one.
		if (this.rangeState == 1 && endReferenceStr != null && !endReferenceStr.isEmpty()
				&& (Integer.valueOf(endReferenceStr) - 1) > defPage) {
			return -1;
		}
		return defPage;
	}

	/**
	 * 纯页码(无字母前缀)输入偏移页码
	 *
	 * @param src  输入
	 * @param type 偏移量
	 * @return 偏移后的字符串，出错时为 errorText
	 */
	private String shiftPageNumbers(String src, int type) {

		// Subtracts type from every run of digits and copies the separators, e.g. "10-12" with
		// type 4 gives "6-8"; a run longer than nine digits, or a final number that drops below
		// zero, returns errorText.
		String temp = "";
		String dest = "";
		String tmp;
		int tmpInt;

		if (src == null || "".equals(src)) {
			return dest;
		}

		for (int i = 0, len = src.length(); i < len; i++) {
			// 当前字符为数字，且下一字节非数字。
			if (i < len - 1) {
				if (src.charAt(i) >= '0' && src.charAt(i) <= '9'
						&& (src.charAt(i + 1) < '0' || src.charAt(i + 1) > '9')) {
					temp += src.charAt(i);
					if (temp.length() > 9)// 单个连续1-9位数字
						return this.errorText;
					tmpInt = Integer.parseInt(temp) - type;
					tmp = String.valueOf(tmpInt);

					dest += tmp;
					temp = "";
				}
				// 当前字符为数字，且下一字节为数字。
				else if (src.charAt(i) >= '0' && src.charAt(i) <= '9') {
					temp += src.charAt(i);
				} else {
					// 当前字符为非数字
					dest += src.charAt(i);
				}
			} else {
				temp += src.charAt(i);
				if (temp.length() > 9)// 单个连续1-9位数字
					return this.errorText;
				// A trailing dash or comma is copied unchanged.
				if (!(src.charAt(i) == '-' || src.charAt(i) == ',')) {
					tmpInt = Integer.parseInt(temp) - type;
					if (tmpInt < 0) {
						return this.errorText;
					}
					temp = String.valueOf(tmpInt);
				}

				dest += temp;
			}
		}
		return dest;
	}

	/**
	 * 计算页码总数
	 *
	 * @param editor   文本编辑器
	 * @param viewType 视图类型
	 * @return 页数
	 */
	private static int countPages(TextEditor editor, int viewType) {
		// Counts the page items in view type 10 of the editor's document, with one extra for each
		// double page, stores the count on the view and returns it; returns 1 when that view is
		// absent or of another type.
		Container2 container = EditorHelper.getNavigationService().getView(editor.getDocument(), viewType);
		if (container == null || container.getType() != viewType)
			return 1;
		PageLayoutView pView = ((PageLayoutView) container);
		int size = 0;
		Anchor pageItem = (Anchor) pView.getFirstChild();
		for (; pageItem != null; pageItem = (Anchor) pageItem.getNext()) {
			size++;
			if (pageItem.isDoublePage()) {
				size++;
			}
		}
		pView.setPageCount(size);
		return size;
	}

	/**
	 * 输入字符串转换为半角字符
	 *
	 * @param input 输入
	 * @return 半角字符串
	 */
	private String toHalfWidth(String input) {
		// Maps the fullwidth forms U+FF01..U+FF5E to ASCII by subtracting 0xFEE0, and the
		// ideographic space U+3000 to a plain space; returns the same instance when nothing
		// changed.
		if (input.length() == 0)
			return "";
		char[] chars = input.toCharArray();
		boolean hasConverted = false;
		for (int i = 0, len = chars.length; i < len; i++) {
			char ch = chars[i];
			if (ch >= 65281 && ch <= 65374) {
				chars[i] = (char) (ch - 65248);
				hasConverted = true;
			} else if (ch == 12288) {
				chars[i] = ' ';
				hasConverted = true;
			}
		}
		if (hasConverted) {
			return new String(chars);
		}
		return input;
	}

	/**
	 * 检查页码上下限，返回修改后的值
	 *
	 * @param rangeSection    起点、终点的页码与节信息
	 * @param hasStartSection 起点页码是否有节标识
	 * @param hasEndSection   终点页码是否有节标识
	 * @return 起止页码，无效时为 null
	 */
	private String[] checkSectionBounds(TextEditor editor,DocumentModel model, String inputStr, String[] rangeSection, boolean hasStartSection,
			boolean hasEndSection) {
		// Returns [start, end], with end "" when it was omitted, or null when the range is
		// invalid; an empty start counts as page 1.
		int startPageNumber = rangeSection[0].isEmpty() ? 1 : Integer.valueOf(rangeSection[0]);
		int endPageNumber = 0;
		boolean hasEndPageNumber = true;
		// The end bound comes from slot 2 when the end resolved to one page, from slot 3 for a
		// bare section end, and is absent otherwise.
		if (rangeSection[3] == null && !rangeSection[2].isEmpty()) {
			// 尾页码无节标识
			endPageNumber = Integer.valueOf(rangeSection[2]);
		} else if (!rangeSection[3].isEmpty()) {
			// 尾页码有节标识
			endPageNumber = Integer.valueOf(rangeSection[3]);
		} else {
			hasEndPageNumber = false;
		}

		// 处理前一个页码范围错误的情况
		if (rangeSection[1] != null && !rangeSection[1].isEmpty() && (startPageNumber > Integer.valueOf(rangeSection[1]))) {
			String[] signals = inputStr.split("-");
			if (signals.length == 2 && !signals[1].isEmpty() && signals[1].matches("((p|P)(\\d)+)")) {
				return null;
			}
		}

		// Equal bounds are accepted outright when both ends were section-marked and rangeState is
		// 0 or 3; otherwise the section numbers embedded in the piece are compared.
		if (startPageNumber == endPageNumber) {
			if (hasStartSection && hasEndSection && (this.rangeState == 0 || this.rangeState == 3)) {
				// Do nothing.
			} else {
				// 1s1 - 1s2
				String[] tails = inputStr.split("-");
				String startSectionNumber, endSectionNumber;
				String[] startSection = tails[0].split("s");
				String[] endSection = tails[1].split("s");
				if (startSection.length == 2) {
					if (!startSection[1].isEmpty()) {
						startSectionNumber = startSection[1];
					} else {
						startSectionNumber = null;
					}
				} else {
					startSectionNumber = null;
				}

				if (endSection.length == 2) {
					if (!endSection[1].isEmpty()) {
						endSectionNumber = endSection[1];
					} else {
						endSectionNumber = null;
					}
				} else {
					endSectionNumber = null;
				}
				// The comparison runs only when both tokens carry a section number and their page
				// parts match or one of them is empty.
				if (startSectionNumber != null && endSectionNumber != null
						&& (startSection[0].equals("") || endSection[0].equals("")
								|| startSection[0].equals(endSection[0]))) {
					// 比较起止节序号
					int preSectionNumber = Integer.valueOf(startSectionNumber);
					int nextSectionNumber = Integer.valueOf(endSectionNumber);
					// A start section after the end section is invalid; the same section is
					// invalid when it lies wholly inside the last view page without touching
					// either edge.
					if (preSectionNumber > nextSectionNumber) {
						return null;
					} else if (preSectionNumber == nextSectionNumber) {
						// 节的开头和结尾落在同一页内时，该页码无效
						TextRun section = model.getSection(preSectionNumber - 1);
						if (section == null) {
							return null;
						}

						long startIndex = section.getStartOffset(model), endIndex = section.getEndOffset(model);
						Anchor pageItem=LayoutUtils.getNodeAtOffset(editor,endIndex, false);

						if (pageItem.getNext() == null
								&& endIndex < pageItem.getEndOffset(model) && startIndex > pageItem.getStartOffset(model)) {
							return null;
						}

					}
				}
			}
		} else if (startPageNumber > endPageNumber && hasEndPageNumber) {
			if ((hasStartSection && hasEndSection && this.rangeState != 1) || this.noSectionSpan) {

				if (this.rangeState == 2 || this.rangeState == 0) {
					startPageNumber--;
				}
			} else
				return null;
		}

		if (hasEndPageNumber == false) {
			return new String[] { String.valueOf(startPageNumber), "" };
		} else {
			return new String[] { String.valueOf(startPageNumber), String.valueOf(endPageNumber) };
		}
	}

	/**
	 * 指定位置所在页在页面视图中的序号(从1开始)
	 *
	 * @param pos         索引位置
	 * @param displayNext 传给 LayoutUtils.getPageAt 的标志
	 */
	private int getSectionIndexAt(TextEditor editor,DocumentModel model, long pos, boolean displayNext) {
		// Finds the page item at pos and returns its 1-based view position through indexOfSection.
		return indexOfSection(model, LayoutUtils.getNodeAtOffset(editor,pos,displayNext), pos);
	}

	/**
	 * 指定页在页面视图中的序号(从1开始)
	 *
	 * @param pageItem 页
	 */
	private int indexOfSection(DocumentModel model, Anchor pageItem, long offset) {
		// Counts the view's children from 1 until it reaches pageItem; returns one past the last
		// child if pageItem is not found, and 1 when view type 10 is absent or pageItem is null.
		Container2 container = EditorHelper.getNavigationService().getView(model, 10);
		if (!(container == null || container.getType() != 10)) {
			PageLayoutView pView = (PageLayoutView) container;
			Anchor displayItem = pageItem;
			if (displayItem != null) {
				LayoutNode tmp = pView.getFirstChild();
				int count = 1;
				while (tmp != null) {
					if (tmp == displayItem) {
						return count;
					}
					tmp = tmp.getNext();
					count++;
				}
				return count;
			}
		}
		return 1;
	}

	private String stripCommas(String inputStr){
		// Only digit-and-comma strings, including "" and ",,", lose every comma; any other string
		// comes back unchanged.
		if(inputStr.matches("^(\\d)*(,)*$")){
			return inputStr.replaceAll(",","");
		}else{
			return inputStr;
		}
	}
}
