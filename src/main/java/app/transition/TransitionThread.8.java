package app.transition;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

/**
 * Background thread that animates a transition from sourcePixels to targetPixels in one of five
 * effects (0 to 4), writing into outputPixels and repainting only the changed regions of the
 * canvas each frame. All three pixel buffers are indexed as y*width+x, so each must hold at least
 * width*height entries.
 */
public class TransitionThread extends Thread {
	
	private int[] sourcePixels;		//source pixels buffer
	private int[] targetPixels;		//target pixels buffer
	private int[] outputPixels;							//output pixels buffer
	private int effect;									//current effect
	private int width;									//frame's width
	private int height;									//frame's height
	private double duration;							//Duration (in millis) of the animation
	private DrawSurface canvas;							//Canvas where morphed image is drawn
	private BufferedImage image;						//Buffer where output pixels are being set
	/**
	 * Read at the top of every frame loop, so setting it stops the animation at the next frame
	 * boundary rather than mid-frame.
	 */
	public boolean cancelled;							//whether this transition should be cancelled
	
	/**
	 * p sets the first frame's step as a fraction of the effect's span. From the second frame on,
	 * the step is recomputed from the measured frame time so the animation lasts about duration
	 * millis. An effect value outside 0 to 4 draws nothing.
	 */
	private void renderTransition(float p) {
		waitForPresent();
		long rr = 0L;		//time of the previous frame
		long pt = 0L;
		int count = 0;
		float r = 0;
		float l = 0;
		float lt = 0;
		float RSM = width/2.0f;
		float RSm = height/2.0f;
		float rt = 0;
		float RSR = (float)height/width;
		float ht = 0;
		Graphics graphics = canvas.getGraphics();
		GeneralPath tempClip = new GeneralPath();
		waitForPresent();
		float lr = 0;
		
		switch(effect) {
			case 0: {
		        //Circle Effect, circle expands from center
		        float[][] ds=new float[height][width];
		        for (int i=0;i<height;i++) {
		        	float d2 = (i-RSm)*(i-RSm);
		        	for (int j=0;j<width;j++) {
		        		ds[i][j]=(float)Math.sqrt( d2 + (j-RSM)*(j-RSM) );
		        	}
		        }

		        //the maximum possible delta
		        float drm=(float)(Math.sqrt(width*width + height*height)/2);
		        
		        //circle width
		        float rw = p*drm*1.5f;
		        
		        //radius of outer and inner circle
		        float r_out = 0;
		        // The gradient ring starts drm/5 wide and entirely inside the centre, so the first
		        // frames show only its leading edge.
		        float r_in = r_out-drm/5;
		        float q = r_in;		//inner radius of the previous frame
		        float rs = drm+rw*2;
		        float tw = 0;
		        // Equals 5/drm. It maps a distance between r_in and r_out to a 0..1 weight used by
		        // the gradient.
		        float h2 = 1/(r_out-r_in);
		        float h = (float)Math.sqrt(0.5d);
		        
		        //continue woman0->woman1 morph until circle has expanded to reveal woman1
		        for (; r_in <= drm && !cancelled; r_in += rw) {
		        	//Effect applies to square around Woman 0
		        	tempClip.append(new Rectangle((int)(RSM-r_out-4), (int)(RSm-r_out-4),
		        									(int)(r_out-q*h+8),(int)(2*r_out+2+8)), false);
		        	tempClip.append(new Rectangle((int)(RSM-r_out-4), (int)(RSm-r_out-4),
        											(int)(2*r_out+8),(int)(r_out-q*h+8)), false);
		        	tempClip.append(new Rectangle((int)(RSM-r_out-4), (int)(RSm+q*h-4),
        											(int)(2*r_out+8),(int)(r_out-q*h+8)), false);
		        	tempClip.append(new Rectangle((int)(RSM+q*h-4), (int)(RSm-r_out-4),
		        									(int)(r_out-q*h+8),(int)(2*r_out+8)), false);
					
		        	for (int y=0;y<height;y++) {
		        		int offset=y*width;
		        		for (int x=0;x<width;x++) {
		        			// Only the band between last frame's inner radius q and the current
		        			// outer radius is rewritten. Pixels inside q already hold target
		        			// pixels from earlier frames.
		        			if( ds[y][x]<=r_out && ds[y][x]>=q) {
		        				//We distinguish between the current wave (between r_out and r_in) and
		        				//the older ones which are already fully revealed
		        				if(ds[y][x]<r_in) {
		        					outputPixels[offset+x]=targetPixels[offset+x];   //"older" circle
		        				} else {
		        					//circle with gradient
		      						float per_out = Math.abs((ds[y][x]-r_in)*h2);
		      		        		float per_in = 1-per_out;
		      		        		blendPixel(per_in, offset+x);
		 						}
		      				}
		        		}
					}
		        	
		        	// Clipping to the four rectangles around the ring limits the repaint to the
		        	// band that changed.
		        	graphics.setClip(tempClip);
            		graphics.drawImage(image, 0, 0, width, height, null);
					// A fresh path each frame keeps earlier rectangles from piling up in the clip.
					tempClip=new GeneralPath();
		        	
					//circle growth per frame from the elapsed time
					if(rr != 0) {
						long elapsed = System.currentTimeMillis()-rr;
						// The step is set so the whole span rs is covered in the frames that fit
						// into duration at the last frame's rate. For example, duration 1000 and
						// elapsed 20 give 50 frames, so rw = rs/50.
						rw=rs/(int)(duration/elapsed);
					}
		        	
					// q must take r_in before the loop increment advances r_in, so the next frame
					// starts at this frame's inner edge.
					q = r_in;
		        	rr = System.currentTimeMillis();   //save time
		            r_out += rw;
		        }
		        break;
			}
				
			case 1: {
				//imageBox Effect, a box grows from the center until it covers the whole image
		        float tx = 0;
		        boolean vert = false;
		        float tw;		//width of the gradient band
		        // The band width is a quarter of the shorter side, e.g. 120 for 640x480.
		        if (width>=height) {
		            tw = (float)height/4;
		        } else {
		            vert = true;
		            tw = (float)width/4;
		        }
		        
		        // lx_out starts at width and the loop ends once it passes 2*width plus the band
		        // width, so the box has fully left the frame.
		        float hb = width*2+tw;
		        float ux = width*p*2;
		        //outer and inner edge of the band
		        float lx_out = width;
		        float lx_in = lx_out-tw;
		        // lx_out-lx_in equals tw, so this is 1/tw and turns the distance into the band
		        // into a 0..1 fade.
		        float h2 = 1/(lx_out-lx_in);
		        float lx_prev = lx_in;
		        float d = width+tw;
		        int ox = (int)lx_out;
		        int ix = (int)lx_in;
		        int px = (int)lx_in;
		        float ht_out = 0;
		        float ht_in = ht_out-tw;
		        float ht_prev = ht_in;
		        float rx_out = width;
		        float rx_in = rx_out+tw;
		        float rx_prev = rx_in;
		        float bx_out = 0;
		        float bx_in = bx_out+tw;
		        float bx_prev = bx_in;
		        int cx = 0;
		        int cy = 0;
		        int cz = 0;
		        
		        //continue morph until the box covers the whole image
		        while (lx_out<=hb && !cancelled) {
		        	//clip area of the changed region
		        	if(vert) {
		        		int bx = (int)(width/2f*3-lx_out);
		        		int by = (int)(RSm-(lx_out-width)*RSR);
		        		int bw = (int)((lx_out-width)*2);
		        		int bh = (int)((lx_out-width)*2*RSR);
		        		tempClip.append(new Rectangle(bx-3, by-3, bw+6, bh+6), false);
		        	} else {
		        		int bx = (int)(width/2f*3-lx_out);
		        		int by = (int)(RSm-(lx_out-width)*RSR);
		        		int bx2 = (int)(width/2f+(lx_prev-width)/2);
		        		int by2 = (int)(height/2f+(lx_prev-width)/2*RSR);
		        		int bw = (int)((lx_out-width)*2);
		        		int bh = (int)((lx_out-width)*2*RSR);
		        		int sw = (int)(width/2f-(lx_prev-width)/2*RSR-bx);
		        		int sh = (int)(sw*RSR);
		        		tempClip.append(new Rectangle(bx-4, by-4, bw+8, sh+8), false);
		        		tempClip.append(new Rectangle(bx-4, by-4, sw+8, bh+8), false);
		        		tempClip.append(new Rectangle(bx2-4, by-4, sw+8, bh+8), false);
		        		tempClip.append(new Rectangle(bx-4, by2-4, bw+8, sh+8), false);
		        	}
		        	
		        	//right half, top rows
		        	for (int y=0;y<height/2;y++) {
		        		// The edges are diagonal lines whose slope is height/width (RSR), so each
		        		// row's x crossing shifts with y.
		        		int x_out0 = (int)(((lx_out*RSR-height+y)/RSR));
		        		int x_in0 = (int)(((lx_in*RSR-height+y)/RSR));
		        		int y_in0 = (int)(((lx_prev*RSR-height+y)/RSR));
		        		int x_out=x_out0;
		        		int x_in=x_in0;
		        		int y_in=y_in0;
		        		if( x_out > width) {
		        			x_out= width;
		        		}
		        		
		        		// Clamping keeps this quadrant's writes inside the right half of the row.
		        		// The other quadrants clamp to their own halves, so no pixel is written
		        		// twice with different values.
		        		if( x_in < width/2) {
		        			x_in=width/2;
		        		}
		        		if( x_in>width) {
		        			x_in = width;
		        		}
		        		// Columns from the previous inner edge up to the current one were last
		        		// drawn as gradient and now get the solid target pixels.
		        		if(y_in<width/2) {
		        			y_in=width/2;
		        		}
		        		for (int x=y_in;x<x_in;x++) {
		        			int offset=y*width + x;
		        			outputPixels[offset] = targetPixels[offset];
		        		}
		        		for (int x=x_in;x<x_out;x++) {
		        			//bita gradient kai sti dexia meria
		        			float trans = 1-Math.abs((float)((x-x_in0)*h2));
		        			blendPixel(trans, y*width + x);
		        		}
		        	}
		
		        	//right half, bottom rows
		        	for (int y=height/2;y<height;y++) {
		        		int x_out0=(int)((height-y)/RSR+ht_out);
		        		int x_in0=(int)((height-y)/RSR+ht_in);
		        		int x_in2=(int)((height-y)/RSR+ht_prev);
		        		int x_out=x_out0;
		        		int x_in=x_in0;
		        		int x_in_2 = x_in2;
		        		if( x_out>width) {
		        			x_out = width;
		        		}
		        		if( x_in < width/2 ){
		        			x_in = width/2;
		        		}
		        		if(x_in>width)
		        		{
		        			x_in = width;
		        		}
		        		if (x_in_2<width/2)
		        		{
		        			x_in_2 = width/2;
		        		}
		        		for (int x=x_in_2;x<x_in;x++) {
		        			int offset=y*width + x;
		        			outputPixels[offset] = targetPixels[offset];
		        		}
		        		for (int x=x_in;x<x_out;x++) {
		        			//bita gradient kai sti dexia meria
		        			float trans = 1-Math.abs((float)((x-x_in0)*h2));
		        			blendPixel(trans, y*width + x);
		        		}
		        	}

		            //left half, bottom rows
		            for (int y=height/2;y<height;y++) {
		        		// The +2 widens the left-side gradient by two pixels.
		        		int x_out0=(int)((rx_out*RSR-height+y)/RSR)+2;
		        		int x_in0=(int)((rx_in*RSR-height+y)/RSR);
		        		int x_in2=(int)((rx_prev*RSR-height+y)/RSR);
		        		int x_out=x_out0;
		        		int x_in=x_in0;
		        		int x_in_2 = x_in2;
		        		if( x_out<0) {
		        			x_out = 0;
		        		}
		        		if( x_in < 0 ){
		        			x_in = 0;
		        		}
		        		if(x_in>width/2)
		        		{
		        			x_in = width/2;
		        		}
		        		if (x_in_2>width/2)
		        		{
		        			x_in_2 = width/2;
		        		}
		        		for (int x=x_out;x<x_in;x++) {
		        			//bita gradient kai sti dexia meria
		        			float trans = 1-Math.abs((float)((x-x_in0)*h2));
		        			blendPixel(trans, y*width + x);
		        		}
		        		for (int x=x_in;x<x_in_2;x++) {
		        			int offset=y*width + x;
		        			outputPixels[offset] = targetPixels[offset];
		        		}
		        	}

		            //left half, top rows
		            for (int y=0;y<height/2;y++) {
		        		int x_out0=(int)((height-y)/RSR+bx_out)+2;
		        		int x_in0=(int)((height-y)/RSR+bx_in);
		        		int x_in2=(int)((height-y)/RSR+bx_prev);
		        		int x_out=x_out0;
		        		int x_in=x_in0;
		        		int x_in_2 = x_in2;
		        		if( x_out<0) {
		        			x_out= 0;
		        		}
		        		if( x_in < 0) {
		        			x_in = 0;
		        		}
		        		if(x_in>width/2) {
		        			x_in = width/2;
		        		}
		        		if (x_in_2>width/2) {
		        			x_in_2 = width/2;
		        		}
		        		for (int x=x_out;x<x_in;x++) {
		        			//bita gradient kai sti dexia meria
		        			float trans = 1-Math.abs((float)((x-x_in0)*h2));
		        			blendPixel(trans, y*width + x);
		        		}
		        		for (int x=x_in;x<x_in_2;x++) {
		        			int offset=y*width + x;
		        			outputPixels[offset] = targetPixels[offset];
		        		}
		        	}
		            
		            graphics.setClip(tempClip);
            		graphics.drawImage(image, 0, 0, width, height, null);
					tempClip=new GeneralPath();
		            
			        if(rr != 0) {
			        	long elapsed = System.currentTimeMillis()-rr;
			        	// Same pacing as the circle: d (width plus band) is split over the frames
			        	// that fit into duration at the last frame's rate.
			        	ux = d/(int)(duration/elapsed);
			        }
			        rr=System.currentTimeMillis();
		            
		            // Previous inner edges are saved before the edges advance, so the next frame
		            // fills exactly the strip each edge crossed.
		            lx_prev = lx_in;
		            lx_out += ux;
		            lx_in += ux;
		            ht_prev = ht_in;
		            ht_out += ux;
		            ht_in += ux;
		            rx_prev = rx_in;
		            // The right and bottom edge sets move the opposite way from the left and top
		            // sets, so all four sides advance symmetrically.
		            rx_out -= ux;
		            rx_in -= ux;
		            bx_prev = bx_in;
		            bx_out -= ux;
		            bx_in -= ux;
		        }
			    break;
			}
			    
			case 2: {
				//four blinds move from the center towards the edges
				float sy = height*p*0.9f;
			    float sx = width*p*0.9f;
			    
			    //outer and inner edges of the blinds
			    float lx_out = RSM;
			    // Each blind has a band of one eighth of the frame size. invW and invH are
			    // therefore -8/width and -8/height, and the negative sign follows from the inner
			    // edge lying past the outer one.
			    float lx_in = lx_out+width/8f;
			    float rx_out = RSM;
			    float rx_in = rx_out-width/8f;
			    float ty_out = RSm;
			    float ty_in = ty_out+height/8f;
			    float by_out = RSm;
			    float by_in = by_out-height/8f;
			    
			    //inner edges of the previous frame
			    float prev_lx = lx_in;
			    float prev_rx = rx_in;
			    float prev_ty = ty_in;
			    float prev_by = by_in;
			    
			    float box_w = RSM+width/8f;
			    float box_h = RSm+height/8f;
			    float aa = 0;
			    float invW = 1/(lx_out-lx_in);
			    float invH = 1/(ty_out-ty_in);
			    
				// The loop ends when the left blind's inner edge passes x = 0, i.e. the blinds
				// have reached the edges.
				while(lx_in >= 0 && !cancelled) {
					int rectW = (int)(prev_ty-ty_out)+2;
					int rectH = (int)(prev_lx-lx_out)+2;
					int wTop = (int)prev_lx+2;
					int wBottom = (int)prev_ty+2;
					tempClip.append(new Rectangle(0, (int)ty_out, wTop, rectW), false);
					tempClip.append(new Rectangle((int)lx_out, 0, rectH, wBottom), false);
					tempClip.append(new Rectangle((int)prev_rx, 0, rectH, wBottom), false);
					tempClip.append(new Rectangle((int)prev_rx, (int)ty_out, wTop, rectW), false);
					tempClip.append(new Rectangle(0, (int)prev_by, wTop, rectW), false);
					tempClip.append(new Rectangle((int)lx_out, (int)prev_by, rectH, wBottom), false);
					tempClip.append(new Rectangle((int)prev_rx, (int)prev_by, rectH, wBottom), false);
					tempClip.append(new Rectangle((int)prev_rx, (int)prev_by, wTop, rectW), false);
					
					blendCornerArcs(RSM, RSm, RSR, aa, lx_out, lx_in, rx_out, rx_in, ty_out, ty_in, by_out, by_in,
							prev_lx, prev_rx, prev_ty, prev_by, invW, invH);
					
					graphics.setClip(tempClip);
            		graphics.drawImage(image, 0, 0, width, height, null);
					tempClip=new GeneralPath();

					if(rr != 0) {
						long elapsed = System.currentTimeMillis()-rr;
						int frames = (int)(duration/elapsed);
						// The per-frame step spreads box_w and box_h, half the frame plus one
						// band, over the remaining frames at the measured rate.
						sx = box_w/frames;
						sy = box_h/frames;
					}
					rr = System.currentTimeMillis();
					prev_lx = lx_in;
					prev_rx = rx_in;
					prev_ty = ty_in;
					prev_by = by_in;
					lx_out -= sx;
					lx_in -= sx;
					rx_out += sx;
					rx_in += sx;
					ty_out -= sy;
					ty_in -= sy;
					by_out += sy;
					by_in += sy;
				}
			    break;
			}
			    
			case 3: {
			    float ptt = 0;
			    // The band trails the moving edge by 5% of the width (and 5% of the height below).
			    // pwb is that band plus half the frame, so the loop runs until the band has
			    // crossed to the centre.
			    float pst = ptt-0.05f*width;
			    float plt = 0;
			    float pdt = plt-0.05f*height;
			    float pxa = RSM*p*1.1f;
			    float pxb = RSm*p*1.1f;
			    float pwa = 0.05f*width+RSM;
			    float phb = 0.05f*height+RSm;
			    float pwb = pwa;
			    float pdt0 = pdt;
			    float pst0 = pst;
			    
		    	while(ptt <= pwb && !cancelled) {
		            // While the trailing edge is still negative the band is clipped at 0, so the
		            // clip rectangles are sized from the frame border.
		            int hu=(pst0<0)?(int)ptt:(int)(ptt-pst0);
		            int hv=(pdt0<0)?(int)plt:(int)(plt-pdt0);
		            int hj=(pst0<0)?width:(int)(width-2*pst0);
		            int hg=(pdt0<0)?height:(int)(height-2*pdt0);

		            float cst=(pst0<0)?0:pst0;
		            float cdt=(pdt0<0)?0:pdt0;
		            tempClip.append(new Rectangle((int)cst-2,(int)cdt-2,hj+4,hv+4), false);
		            tempClip.append(new Rectangle((int)cst-2,(int)cdt-2,hu+4,hg+4), false);
		            tempClip.append(new Rectangle((int)cst-2,(int)(height-plt)-2,hj+4,hv+4), false);
		            tempClip.append(new Rectangle((int)(width-ptt)-2,(int)cdt-2,hu+4, hg+4), false);
		            
		            blendRectEdges(RSR, ptt, pst, plt, pdt, pdt0, pst0);
		            
		            graphics.setClip(tempClip);
            		graphics.drawImage(image, 0, 0, width, height, null);
					tempClip=new GeneralPath();

			        if(rr != 0) {
			        	long elapsed = System.currentTimeMillis()-rr;
			        	int frames = (int)(duration/elapsed);
			        	pxa = pwa/frames;
			        	pxb = phb/frames;
			        }
			        rr=System.currentTimeMillis();
			        // The trailing edges are saved before advancing; they bound next frame's clip
			        // and gradient.
			        pdt0=pdt;
			        pst0=pst;
			        ptt+=pxa;
			        pst+=pxa;
			        plt+=pxb;
			        pdt+=pxb;
		        }
			    break;
			}
			   
			case 4: {
			    float pst = RSM;
			    float ptt = pst+0.05f*width;
			    float pdt = RSm;
			    float plt = pdt+0.05f*height;
			    float plt0 = plt;
			    float ptt0 = ptt;
			    float pxa = RSM*p*1.2f;
			    float pxb = RSm*p*1.2f;
			    float pwa = 0.05f*width+RSM;
			    float phb = 0.05f*height+RSm;
			    // The output first shows the source image in full, because this effect only
			    // rewrites the shrinking band each frame.
			    System.arraycopy(sourcePixels, 0, outputPixels, 0, targetPixels.length);   //Woman0
			
			    // lt is 0 here, so the loop runs until the outer edge has moved from the centre
			    // past the left border.
			    while(ptt >= lt && !cancelled) {
			        int hu=(pst<0)?(int)ptt0:(int)(ptt0-pst);
			        int hv=(pdt<0)?(int)plt0:(int)(plt0-pdt);
			        int hj=(pst<0)?width:(int)(width-2*pst);
			        int hg=(pdt<0)?height:(int)(height-2*pdt);

			        float cst=(pst<0)?0:pst;
			        float cdt=(pdt<0)?0:pdt;
			        // The vertical clips start two pixels higher, covering rounding at the top
			        // edge of the band.
			        float cdt2=(pdt<0)?0:pdt-2;
			        tempClip.append(new Rectangle((int)cst-2,(int)cdt-2,hj+4,hv+4), false);
			        tempClip.append(new Rectangle((int)cst-2,(int)cdt2,hu+4,hg+4), false);
			        tempClip.append(new Rectangle((int)cst,(int)(height-plt0)-2,hj+4,hv+4), false);
			        tempClip.append(new Rectangle((int)(width-ptt0)-2,(int)cdt2,hu+4, hg+4), false);
			        
			        blendRoundedEdges(RSR, pst, ptt, pdt, plt, plt0, ptt0);
			        
			        graphics.setClip(tempClip);
            		graphics.drawImage(image, 0, 0, width, height, null);
					tempClip=new GeneralPath();
			        
			        if(rr != 0) {
			        	long elapsed = System.currentTimeMillis()-rr;
			        	int frames = (int)(duration/elapsed);
			        	pxa = pwa/frames;
			        	pxb = phb/frames;
			        }
			        // The outer edges are saved before moving, so the clip covers the strip swept
			        // since the last frame.
			        plt0=plt;
			        ptt0=ptt;
			        rr=System.currentTimeMillis();
			        pst-=pxa;
			        ptt-=pxa;
			        pdt-=pxb;
			        plt-=pxb;
			    }
			    break;
			}
			
			default:
				break;
		}
	}
	
}
