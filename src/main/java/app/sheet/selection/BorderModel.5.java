package app.sheet.selection;
import emo.doors.Disposable;
import emo.interfaces.spreadsheet.SheetHost;
import emo.interfaces.spreadsheet.Updatable;
import app.sheet.view.SheetView;
import java.awt.Rectangle;

public class BorderModel implements Disposable, SheetHost, Updatable{
	private SheetView sheetView;
	private Rectangle lastRect;
	private Rectangle []rects;
	private int anchorIndex;
	

	//去掉空矩形，再从后面的矩形中减去与前面矩形重叠的部分（容差minD），最后拆分包含焦点单元格的矩形
	private Rectangle []subtractOverlaps(Rectangle []src, int focusRow, int focusCol){
		// Empty rectangles are removed first, so one with zero width or height never reaches the
		// overlap tests. If every input is empty, the result is an empty array and no focus
		// rectangle is rebuilt.
		int n = src.length;
		int count = n;
		// This writes nulls into the caller's array. The rectangles that are kept are cloned, so
		// splitting below never changes the caller's Rectangle objects.
		for (int i = 0 ; i < n; ++i) {
			if(src[i].width==0 || src[i].height==0) {
				src[i]=null;
				count--;
			}
		}
		Rectangle []src_nulltmp = new Rectangle[count];
		int k=0;
		for (int i = 0 ; i < n; ++i) {
			if(src[i]!=null) {
				src_nulltmp[k] = (Rectangle)src[i].clone();
				k++;
			}
		}
		src = new Rectangle[k];
		System.arraycopy(src_nulltmp, 0, src, 0, k);
		
		// Tolerance in pixels, used both for the overlap tests and for matching the focus cell
		// below.
		int minD = 3;
		for (int i = 0; i < src.length-1; i++) {
			if(src[i]==null) continue;
			
			int x_i = src[i].x+minD;
			int y_i = src[i].y+minD;
			int xr_i = src[i].x + src[i].width-minD;
			int yd_i = src[i].y + src[i].height - minD;
			
			// src can grow inside this loop. The bound is read again on each pass, so new pieces
			// at j+1 onward are tested against the same i, and the outer loop later uses them as i
			// too.
			for (int j = i+1; j < src.length; j++) {
				if(src[j]==null) continue;
				
				int x_j = src[j].x+minD;
				int y_j = src[j].y+minD;
				int xr_j = src[j].x + src[j].width-minD;
				int yd_j = src[j].y + src[j].height - minD;
				//j完全包含i：保留j的上、左、右、下四部分
				if(x_i>x_j && xr_i<xr_j && y_i>y_j && yd_i<yd_j) {
					Rectangle []temp = new Rectangle[src.length+4];
					System.arraycopy(src, 0, temp, 0, j);
					// Each piece reaches minD pixels into i, so the pieces still meet i's border
					// with no gap between them.
					temp[j+1] = new Rectangle(src[j].x, src[j].y, src[j].width, src[i].y-src[j].y+minD);	
					temp[j+2] = new Rectangle(src[j].x, src[i].y, src[i].x-src[j].x + minD, src[i].height);
					temp[j+3] = new Rectangle(src[i].x + src[i].width-minD, src[i].y,src[j].x + src[j].width-src[i].x-src[i].width+minD, src[i].height);
					temp[j+4] = new Rectangle(src[j].x, src[i].y+src[i].height-minD, src[j].width, src[j].y+src[j].height-src[i].y-src[i].height+minD);
					
					// The slot of the split rectangle stays null and its pieces follow it, so
					// later indices shift by the number of pieces. Every loop here skips null
					// entries, and the returned array can hold nulls too, so callers must skip
					// them.
					temp[j] = null;
					if(src.length>j)System.arraycopy(src, j+1, temp, j+5, src.length-j-1);
					src = new Rectangle[temp.length];
					System.arraycopy(temp, 0, src, 0, temp.length);
				}else {
					boolean inside = x_i<=x_j && xr_i>=xr_j && y_i<=y_j && yd_i>=yd_j;
					if(inside){//i包含j
						src[j] = null;
					}else if(x_i<=x_j && y_i>y_j && xr_i>=xr_j && yd_i<yd_j){//i横向覆盖j：保留j的上、下部分
						Rectangle []temp = new Rectangle[src.length+2];
						System.arraycopy(src, 0, temp, 0, j);
						temp[j+1] = new Rectangle(src[j].x, src[j].y, src[j].width, src[i].y-src[j].y+minD);	
						temp[j+2] = new Rectangle(src[j].x, src[i].y+src[i].height-minD, src[j].width, src[j].y+src[j].height-src[i].y-src[i].height+minD);	
						
						temp[j] = null;
						if(src.length>j)System.arraycopy(src, j+1, temp, j+3, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
						
					}else if(x_i>x_j && y_i<=y_j && xr_i<xr_j && yd_i>=yd_j){//i纵向覆盖j：保留j的左、右部分
						Rectangle []temp = new Rectangle[src.length+2];
						System.arraycopy(src, 0, temp, 0, j);
						// The width works out to i.x - j.x + minD, the same left piece that the
						// other splits build.
						temp[j+1] = new Rectangle(src[j].x, src[j].y, src[j].width - src[j].x-src[j].width + src[i].x+minD, src[j].height);
						temp[j+2] = new Rectangle(src[i].x+src[i].width-minD,src[j].y,  src[j].x + src[j].width-src[i].x-src[i].width+minD, src[j].height);
						
						temp[j] = null;
						if(src.length>j)System.arraycopy(src, j+1, temp, j+3, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
						
					}else if(x_i>x_j && y_i>y_j && x_i<xr_j && y_i<yd_j && xr_i>=xr_j && yd_i>=yd_j){//i覆盖j的右下角：保留j的上、左部分
						Rectangle []temp = new Rectangle[src.length+2];
						System.arraycopy(src, 0, temp, 0, j);
						temp[j+1] = new Rectangle(src[j].x, src[j].y, src[j].width, src[i].y-src[j].y+minD);
						temp[j+2] = new Rectangle(src[j].x, src[i].y, src[i].x-src[j].x+minD, src[j].y+src[j].height-src[i].y);
						
						temp[j] = null;
						if(src.length>j)System.arraycopy(src, j+1, temp, j+3, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
						
					}else if(x_i<=x_j && xr_i>x_j && y_i<yd_j && yd_i>=yd_j && xr_i<xr_j && y_i>y_j){//i覆盖j的左下角：保留j的上、右部分
						Rectangle []temp = new Rectangle[src.length+2];
						System.arraycopy(src, 0, temp, 0, j);
						temp[j+1] = new Rectangle(src[j].x, src[j].y, src[j].width, src[i].y-src[j].y+minD);
						temp[j+2] = new Rectangle(src[i].x-minD + src[i].width, src[i].y,src[j].x + src[j].width-src[i].x-src[i].width+minD, src[j].y+src[j].height-src[i].y);
						
						temp[j] = null;
						if(src.length>j)System.arraycopy(src, j+1, temp, j+3, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
						
					}else if(x_i<xr_j && x_i>x_j && xr_i>=xr_j && y_i<=y_j && yd_i>y_j && xr_i>x_j && yd_i<yd_j){//i覆盖j的右上角：保留j的左、下部分
					
						Rectangle []temp = new Rectangle[src.length+2];
						System.arraycopy(src, 0, temp, 0, j);
						temp[j+1] = new Rectangle(src[j].x, src[j].y, src[i].x-src[j].x+minD, src[i].y+src[i].height-src[j].y);
						temp[j+2] = new Rectangle(src[j].x, src[i].y+src[i].height-minD, src[j].width, src[j].y+src[j].height-src[i].y-src[i].height+minD);
						
						temp[j] = null;
						if(src.length>j) System.arraycopy(src, j+1, temp, j+3, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
					}else if(x_i<=x_j && xr_i>x_j && y_i<=y_j && yd_i>y_j && xr_i<xr_j && yd_i<yd_j){//i覆盖j的左上角：保留j的右、下部分
						
						Rectangle []temp = new Rectangle[src.length+2];
						System.arraycopy(src, 0, temp, 0, j);
						temp[j+1] = new Rectangle(src[i].x + src[i].width-minD, src[j].y, src[j].x + src[j].width-src[i].x-src[i].width+minD, src[i].y+src[i].height-src[j].y);
						temp[j+2] = new Rectangle(src[j].x, src[i].y+src[i].height-minD, src[j].width, src[j].y+src[j].height-src[i].y-src[i].height+minD);
						
						temp[j] = null;
						if(src.length>j)System.arraycopy(src, j+1, temp, j+3, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
						
					}else if(x_i<=x_j && xr_i>=xr_j && y_i<yd_j && yd_i>=yd_j && y_i>y_j){//i覆盖j的下部：保留j的上部分
						
						Rectangle []temp = new Rectangle[src.length+1];
						System.arraycopy(src, 0, temp, 0, j);
						
						temp[j+1] = new Rectangle(src[j].x, src[j].y, src[j].width, src[i].y-src[j].y+minD);
						temp[j] = null;
						if(src.length>j)System.arraycopy(src, j+1, temp, j+2, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
					}else if(x_i<=x_j && xr_i>x_j && xr_i<xr_j && yd_i>=yd_j && y_i<=y_j){//i覆盖j的左部：保留j的右部分
						
						Rectangle []temp = new Rectangle[src.length+1];
						System.arraycopy(src, 0, temp, 0, j);
						
						temp[j+1] = new Rectangle(src[i].x + src[i].width-minD, src[j].y, src[j].x + src[j].width-src[i].x-src[i].width+minD, src[j].height);
						
						temp[j] = null;
						if(src.length>j)System.arraycopy(src, j+1, temp, j+2, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
					}else if(x_i>x_j && x_i<xr_j && xr_i >= xr_j && yd_i>=yd_j && y_i<=y_j){//i覆盖j的右部：保留j的左部分
					
						Rectangle []temp = new Rectangle[src.length+1];
						System.arraycopy(src, 0, temp, 0, j);
						
						temp[j+1] = new Rectangle(src[j].x, src[j].y, src[i].x-src[j].x+minD, src[j].height);
						temp[j] = null;
						if(src.length>j)System.arraycopy(src, j+1, temp, j+2, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
					}else if(x_i<=x_j && xr_i>=xr_j && y_i<=y_j && yd_i>y_j && yd_i<yd_j){//i覆盖j的上部：保留j的下部分
						
						Rectangle []temp = new Rectangle[src.length+1];
						System.arraycopy(src, 0, temp, 0, j);
						
						temp[j+1] = new Rectangle(src[j].x, src[i].y+src[i].height-minD, src[j].width, src[j].y+src[j].height-src[i].y-src[i].height+minD);
						temp[j] = null;
						if(src.length>j) System.arraycopy(src, j+1, temp, j+2, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
					}else if(x_i>x_j && xr_i<xr_j && y_i>y_j && y_i<yd_j && yd_i>=yd_j){//i覆盖j的中下部：保留j的左、上、右部分
						
						Rectangle []temp = new Rectangle[src.length+3];
						System.arraycopy(src, 0, temp, 0, j);
						
						temp[j+1] = new Rectangle(src[j].x, src[j].y, src[i].x-src[j].x + minD, src[j].height);
						temp[j+2] =  new Rectangle(src[i].x, src[j].y, src[i].width, src[i].y-src[j].y+minD);
						temp[j+3] = new Rectangle(src[i].x+src[i].width-minD, src[j].y, src[j].x+src[j].width-src[i].x-src[i].width+minD, src[j].height);
						
						temp[j] = null;
						if(src.length>j) System.arraycopy(src, j+1, temp, j+4, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
					}else if(x_i>x_j && x_i<xr_j && xr_i>=xr_j && y_i>y_j && yd_i<yd_j){//i覆盖j的中右部：保留j的上、左、下部分
						
						Rectangle []temp = new Rectangle[src.length+3];
						System.arraycopy(src, 0, temp, 0, j);
						
						temp[j+1] = new Rectangle(src[j].x, src[j].y, src[j].width, src[i].y-src[j].y+minD);
						temp[j+2] =  new Rectangle(src[j].x, src[i].y, src[i].x-src[j].x+minD, src[i].height);
						temp[j+3] = new Rectangle(src[j].x, src[i].y+src[i].height-minD, src[j].width, src[j].y+src[j].height-src[i].y-src[i].height+minD);
						
						temp[j] = null;
						if(src.length>j) System.arraycopy(src, j+1, temp, j+4, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
					}else if(x_i<=x_j && xr_i>x_j && xr_i<xr_j && y_i>y_j && yd_i<yd_j){//i覆盖j的中左部：保留j的上、右、下部分
						
						Rectangle []temp = new Rectangle[src.length+3];
						System.arraycopy(src, 0, temp, 0, j);
						
						temp[j+1] = new Rectangle(src[j].x, src[j].y, src[j].width, src[i].y-src[j].y+minD);
						temp[j+2] =  new Rectangle(src[i].x+src[i].width-minD, src[i].y, src[j].x+src[j].width-src[i].x-src[i].width+minD, src[i].height);
						temp[j+3] = new Rectangle(src[j].x, src[i].y + src[i].height-minD, src[j].width, src[j].y+src[j].height-src[i].y-src[i].height+minD);
						
						temp[j] = null;
						if(src.length>j) System.arraycopy(src, j+1, temp, j+4, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
					}else if(x_i>x_j && xr_i<xr_j && y_i<=y_j && yd_i>y_j && yd_i<yd_j){//i覆盖j的中上部：保留j的左、下、右部分
						
						Rectangle []temp = new Rectangle[src.length+3];
						System.arraycopy(src, 0, temp, 0, j);
						
						temp[j+1] = new Rectangle(src[j].x, src[j].y, src[i].x-src[j].x + minD, src[j].height);
						temp[j+2] =  new Rectangle(src[i].x, src[i].y + src[i].height-minD, src[i].width, src[j].y+src[j].height-src[i].y-src[i].height+minD);
						temp[j+3] = new Rectangle(src[i].x+src[i].width-minD, src[j].y, src[j].x+src[j].width-src[i].x-src[i].width+minD, src[j].height);
						
						temp[j] = null;
						if(src.length>j) System.arraycopy(src, j+1, temp, j+4, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
					}
				}
			}
		}
		
		Rectangle focusRect = sheetView.computeCellRect(0, focusRow, focusCol, false);
		
		n = src.length;
		int flag = -1;
		for (int i = 0; i < n; i++) {
			// The focus cell matches the first non-null rectangle that holds it, with minD pixels
			// of slack on each side. Only that one rectangle is rebuilt.
			if(src[i]!=null && focusRect.x>=src[i].x-minD && focusRect.y>=src[i].y-minD && focusRect.x+focusRect.width<=src[i].x+src[i].width+minD && focusRect.y+focusRect.height<=src[i].y+src[i].height+minD) {
				flag = i;
				break;
			}
		}
		//用重新拆分后的矩形替换包含焦点单元格的矩形
		if(flag!=-1) {
			Rectangle []mm = new Rectangle[1];
			if(n==0) {
				mm[0] = focusRect;
			}else {
				mm[0] = src[flag];
			}
			if(mm[0]!=null && n!=0) {

				Rectangle []mm_modify = buildFrameRects(mm, focusRow, focusCol);
				// Element 0 of the frame rectangles is dropped, and its null takes the slot of
				// src[flag]; the rest are inserted right after it. Example: n=5 and 3 frame
				// rectangles give 5+3-1=7 entries.
				mm_modify[0] = null;
				int temp_length = mm_modify.length;
				Rectangle []temp = new Rectangle[n];
				System.arraycopy(src, 0, temp, 0, src.length);
				src = new Rectangle[n+temp_length-1];
				System.arraycopy(temp, 0, src, 0, flag);
				System.arraycopy(mm_modify, 0, src, flag, temp_length);
				System.arraycopy(temp, flag+1, src, flag+temp_length, n-flag-1);
			}
		}
		return src;
	}

	

}
