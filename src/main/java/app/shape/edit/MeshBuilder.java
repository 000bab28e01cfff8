/*
 * Supplies ImageWarper with two pieces. buildMesh interpolates a point grid between two opposite
 * edges of a quadrilateral, and solveAffine derives the affine map carrying one triangle onto
 * another.
 */
package app.shape.edit;

class MeshBuilder {

    private MeshGrid mesh; 

    
    //由三对对应点求解仿射变换系数。
    public static double[] solveAffine(double[] A, double[] B, double[] C) {
        // For each vertex, indices 0 and 1 are the source x and y, and indices 2 and 3 are the
        // target x and y. Example: A(0,0) to (0,0), B(1,1) to (2,2), C(0,1) to (0,2) gives a01=1,
        // b0=-1, k1=2, k2=0, k3=0, k4=0, k5=2, k6=0, a uniform scale by 2.
        double Ax = A[0], Ay = A[1], Az = A[2];
        double Bx = B[0], By = B[1], Bz = B[2];
        double Cx = C[0], Cy = C[1], Cz = C[2];
        double Dx = A[3], Dy = B[3], Dz = C[3];
        
        double a01 = By-Ay;
        double a02 = Cy-By;
        double a03 = Ay-Cy;
        // b0 equals minus twice the signed area of the source triangle, so it is zero when the
        // source points are collinear. It and a01 are replaced by 0.001 before dividing so a
        // degenerate triangle yields very large coefficients instead of a division by zero.
        double b0 = a01 * Cx + a02 * Ax + a03 * Bx;
        if (a01 == 0) a01 = 0.001; 
        if (b0 == 0) b0 = 0.001; 
        double k1 = (a01*Cz+a02*Az+a03*Bz) / b0;
        double k2 = (Bz-Az-(Bx-Ax)*k1) / a01;
        double k3 = Az-Ax*k1-Ay*k2;
        double k4 = (a01*Dz+a02*Dx+a03*Dy) / b0;
        double k5 = (Dy-Dx-(Bx-Ax)*k4) / a01;
        double k6 = Dx-Ax*k4-Ay*k5;
        
        return new double[] { k1 , k2 , k3 , k4 , k5  , k6 };  
    }
  
    /**
     * Row y lies between point1 + y/size*(point4 - point1) and point2 + y/size*(point3 - point2),
     * split into size equal steps. Point (x, y) is stored at 2*(y*(size+1)+x) with truncated int
     * coordinates. With size 10, row 0 column 10 is point2 and row 10 column 0 is point4.
     */
    public MeshGrid buildMesh(int size, float[] point1, float[] point2,  
            float[] point3, float[] point4) {  
        double xe = (point4[0] - point1[0]) / size;            //第一条边的等分间距x
        double ye = (point4[1] - point1[1]) / size;            //第一条边的等分间距y

        double xa = (point3[0] - point2[0]) / size;               //第二条边的等分间距x
        double ya = (point3[1] - point2[1]) / size;               //第二条边的等分间距y
          
        // A new grid is made on every call, so a grid returned earlier is not overwritten.
        mesh = new MeshGrid(size);  
        
        //横向划分0-10
        for (int y = 0; y <= size; ++y) {  
            double x_1 = point1[0] + xe * y;  
            double y_1 = point1[1] + ye * y;  
            double x_2 = point2[0] + xa * y;  
            double y_2 = point2[1] + ya * y;
            for (int x = 0; x <= size; ++x) {  
            	//纵向划分0-10
                double xa2 = (x_2 - x_1)/ size * x;                           //两边对应点之间的偏移x
                double ya2 = (y_2 - y_1)/ size * x;                           //两边对应点之间的偏移y
                mesh.getPoints()[2 * (y * (size + 1) + x)] = (int) (x_1 + xa2);         //网格点坐标
                mesh.getPoints()[2 * (y * (size + 1) + x) + 1] = (int) (y_1 + ya2);                    
            }
        }  
        return mesh;  
    }  
    
}
