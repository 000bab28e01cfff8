/*
 * Warps a source image onto the outline of a shape. The outline's first four points and the image
 * rectangle are each divided by MeshBuilder into an 11x11 point grid. Each grid cell is then drawn
 * as two triangles; for each triangle, the whole image is drawn through the affine transform that
 * maps the image triangle onto the outline triangle, clipped to that triangle. The constructor
 * computes both sets of corners, and each getResult call runs the warp into a new ARGB image sized
 * to the shape's bounds.
 */
package app.shape.edit;

import emo.interfaces.graphics.ISolidObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

//该类实现绘制透视图。四边形拉伸原理，先将四边形画成多个邻近三角形，找到对应关系，再根据三角形对应关系将原三角形块排到现三角形块上。
public class ImageWarper {

    private BufferedImage source;  
    private ISolidObject owner;
    private Shape shape;
		
    float[][] controlPoints;         //形状轮廓的四角坐标
    int[] bounds;
    float[][] targetPoints;          //源图像的四角坐标
    BufferedImage result;  
    int resultWidth = 0;
    int resultHeight = 0;
    int offsetX =0;
    int offsetY = 0;
    
    //生成形状扭曲新图像
    public ImageWarper(BufferedImage image, Shape shape) {  
        this.source = image;  
        this.shape = shape;
        init();
    }  
    
    private void init() {
        // The first entry of the list returned for the shape is used as the outline's corner list.
        controlPoints = ((float[][]) ShapeUtils.toPolygonPoints(shape,
				0.5f, null, true).get(0)).clone();
        // With fewer than three outline points, four points at the origin are used instead.
        if (controlPoints.length < 3) {
        	controlPoints = new float[4][2];
        }
        
        // bounds is x, y, width, height of the source, with x and y at 0. The target corners run
        // clockwise from top-left, so a 200x100 image gives (0,0), (200,0), (200,100), (0,100).
        bounds = new int[4];
        bounds[2] = source.getWidth();
        bounds[3] = source.getHeight();
        targetPoints = new float[4][2];  
        targetPoints[0][0] = bounds[0];  
        targetPoints[0][1] = bounds[1];  
        targetPoints[1][0] = bounds[0] + bounds[2];
        targetPoints[1][1] = bounds[1];  
        targetPoints[2][0] = bounds[0] + bounds[2];  
        targetPoints[2][1] = bounds[1] + bounds[3];  
        targetPoints[3][0] = bounds[0];  
        targetPoints[3][1] = bounds[1] + bounds[3];  
	}

	public BufferedImage getResult() {
		// Every call rebuilds result from scratch.
		warp();
		if (result == null)
			return source;
		else
			return result;
	}
	
    private void warp() {  
        // 分别构建形状轮廓和源图像的网格
        MeshBuilder mb = new MeshBuilder();
        // Corners are passed as 3, 2, 1, 0. Grid index 0 is therefore corner 3, index 10 is corner
        // 2, index 110 is corner 0 and index 120 is corner 1, in both meshes.
        MeshGrid fromMesh = mb.buildMesh(10, controlPoints[3], controlPoints[2], controlPoints[1], controlPoints[0]);
        MeshGrid toMesh = mb.buildMesh(10, targetPoints[3], targetPoints[2], targetPoints[1], targetPoints[0]);
        
        // Outline coordinates have offsetX and offsetY subtracted so they land in result's own
        // pixel space. For example, with shape bounds at (50, 30), the outline point (50, 30) is
        // drawn at (0, 0).
        resultWidth = (int)shape.getBounds().getWidth();
        resultHeight = (int)shape.getBounds().getHeight();

        offsetX = (int)shape.getBounds().getX();
        offsetY = (int)shape.getBounds().getY();

         
        result = new BufferedImage(resultWidth, resultHeight,  
                BufferedImage.TYPE_INT_ARGB); 
        
        int yourHeight = source.getHeight();
        int yourWidth = source.getWidth();
        
        int[][] np = new int[yourWidth][yourHeight];
        
        for(int i = 0;i<yourWidth;i++){
        	for(int j=0;j<yourHeight;j++){ 
        		np[i][j] = source.getRGB(i,j);
        	}
        }

  
        int side = fromMesh.getSide();
        // Index j walks grid points row by row, 11 per row. The listed indices are the last point
        // of each row; they are skipped because j+1 there would wrap to the next row. The upper
        // bound stops before the last row, which has no row below it.
        for (int j = 0; j < side * side - 11; ++j) {
            if(j == 10 || j == 21 || j == 32 || j == 43 || j == 54 || j ==65 || j == 76 ||j == 87 || j == 98 || j == 109 || j == 120)//过滤数组最后一列
            	continue;
        	// For j = 0 the neighbours are 1 and 11, so the first triangle is points j, j+1 and
        	// j+11.
        	int base = neighborIndices(j,true)[0];
        	int corner = neighborIndices(j,true)[1];
        	int[] imageA = new int[]{toMesh.getPoints()[j*2],toMesh.getPoints()[j*2+1]};
        	int[] shapeA = new int[]{fromMesh.getPoints()[j*2],fromMesh.getPoints()[2*j+1]};
        	int[] imageB = new int[]{toMesh.getPoints()[base*2],toMesh.getPoints()[base*2+1]};
        	int[] shapeB = new int[]{fromMesh.getPoints()[base*2],fromMesh.getPoints()[2*base+1]};
        	int[] imageC = new int[]{toMesh.getPoints()[corner*2],toMesh.getPoints()[corner*2+1]};
        	int[] shapeC = new int[]{fromMesh.getPoints()[corner*2],fromMesh.getPoints()[2*corner+1]};
        	drawTriangle(imageB,shapeB, imageC, shapeC,imageA, shapeA);

        	// The second triangle, j+1, j+11 and j+12 (1, 11 and 12 for j = 0), covers the other
        	// half of the cell.
        	int corner2 = neighborIndices(j,false)[0];
        	drawTriangle(new int[]{toMesh.getPoints()[corner2*2],toMesh.getPoints()[corner2*2+1]}, new int[]{fromMesh.getPoints()[corner2*2],fromMesh.getPoints()[2*corner2+1]},imageB,shapeB,imageC,shapeC);
        }
    }  

    
    //取临近点索引。xAjust为真时如索引为0，则(0,1)(0,11)，索引为1，则（1,2)(1,12)；否则取n+12
    private int[] neighborIndices(int n,boolean xAjust) {  
    	// When xAjust is false only i[0] is filled; i[1] stays 0.
    	int[] i = new int[2];
        if (xAjust) {
        	i[0]= n + 1; 
        	i[1]=n + 11;
        } else {
        	i[0]=n + 12;
        }
        return i;  
    }  

    /**
     * Each argument is an (x, y) pair. The image arguments are in source pixels, and the shape
     * arguments are in shape space before the offset is removed.
     */
    public void drawTriangle(int[] imageA, int[] shapeA, int[] imageB, int[] shapeB, int[] imageC,
			int[] shapeC) {  
        Graphics2D g;  
        
        /* center 根据一个三角形的3个点的坐标(x0,y0)(x1,y1)(x2,y2),
         * 找另一个三角形的3个点的坐标(x0',y0')(x1',y1')(x2',y2'),通过找到变形之间
         * 的关系找到节点(x0,y0)的AffineTransform坐标变换
         */

        //绘制三角形
        GeneralPath mask = new GeneralPath();  
        mask.reset();
        // The clip mask is the outline triangle shifted into result coordinates.
        mask.moveTo((float) (shapeA[0]-offsetX),(float)(shapeA[1]-offsetY));
        mask.lineTo((float) (shapeB[0]-offsetX),(float) (shapeB[1]-offsetY));
        mask.lineTo((float) (shapeC[0]-offsetX),(float) (shapeC[1]-offsetY));
        mask.closePath();
          
        // Each vertex is passed as its image point followed by its shifted outline point, so the
        // coefficients map image space to result space.
        double[] k = MeshBuilder.solveAffine(new double[]{imageA[0],imageA[1],shapeA[0]-offsetX,shapeA[1]-offsetY}, new double[]{imageB[0],imageB[1],shapeB[0]-offsetX,shapeB[1]-offsetY}, new double[]{imageC[0],imageC[1],shapeC[0]-offsetX,shapeC[1]-offsetY});  
   
        // AffineTransform takes (m00, m10, m01, m11, m02, m12), so this builds x' = k1*x + k2*y +
        // k3 and y' = k4*x + k5*y + k6.
        AffineTransform at = new AffineTransform(k[0], k[3], k[1], k[4],  
                k[2], k[5]);
        int w = bounds[2], h = bounds[3];
        
        g = (Graphics2D) result.getGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        // The clip is set while the transform is still identity, so the mask stays in result
        // pixels. Setting it after setTransform would map the mask through the triangle transform
        // as well.
        g.setClip(mask);
        g.setTransform(at);
        // The whole source is drawn each time; only the clip limits it to one triangle.
        g.drawImage(source, 0, 0, w, h, null); 
        g.getPaint();
    }  
}
