package app.jalsalio.style;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

// Builds and places glyph outlines, with helpers for joining, translating, copying and
// centring shape arrays.
public class GlyphShapes
{

  private static GeneralPath subtractShapes( Shape shape, Shape shape1 )
  {
    Area area = new Area( shape );
    area.subtract( new Area( shape1 ) );
    return new GeneralPath( area );
  }

  private static GeneralPath unionShapes( Shape shape, Shape shape1 )
  {
    Area area = new Area( shape );
    area.add( new Area( shape1 ) );
    return new GeneralPath( area );
  }

  private static Shape[] buildGlyphShapes( int i, int j )
  {
    // Each recognised (i, j) pair yields exactly two shapes, which getPlacedShapes relies on.
    if( i == 94 &&  j == 2 )
      return new Shape[]{ createRectangle( 32, 0, 58, 8 ), createRectangle( 32, 12, 58, 20 ) };
    if( i == 95 &&  j == 2 )
      return new Shape[]{ createRectangle( 13, 13, 41, 21 ), createRectangle( 13, 23, 41, 31 ) };
    if( i == 96 &&  j == 2 )
      return new Shape[]{ createRoundRect( 34, 0, 58, 12, 4 ), createRoundRect( 34, 14, 58, 26, 4 ) };
    if( i == 97 &&  j == 3 )
      return new Shape[]{ createRoundRect( 34, 15, 57, 27, 4 ), createRoundRect( 34, 28, 57, 40, 4 ) };
    return null;
  }

  /**
   * Returns null when the (i, j) pair has no template; otherwise returns two new transformed
   * shapes and leaves the templates unchanged.
   */
  public static Shape[] getPlacedShapes( BinderImpl corefontbinder, int i, int j )
  {
    Shape ashape[] = buildGlyphShapes( i, j );
    if( ashape == null )
      return null;
    // Only the first shape's bounds set the anchor, so the second shape keeps its gap relative to
    // the first.
    Rectangle rectangle = ashape[0].getBounds();
    int k = rectangle.x;
    int l = rectangle.y;
    Shape ashape1[] = corefontbinder.getShapes();
    // Index j picks the binder shape, so the binder must hold more than j shapes or this throws.
    rectangle = ashape1[j].getBounds();
    // Moves the first template shape's top-left bounds corner onto the binder shape's top-left
    // corner, keeping the pair's spacing. For example, a template at (32, 0) and a binder shape at
    // (100, 50) give a shift of (68, 50).
    AffineTransform affinetransform = AffineTransform.getTranslateInstance( rectangle.x - k, rectangle.y - l );
    return new Shape[]{ affinetransform.createTransformedShape( ashape[0] ), affinetransform.createTransformedShape( ashape[1] ) };
  }

  private static GeneralPath joinShapes( Shape ashape[] )
  {
    GeneralPath generalpath = new GeneralPath();
    for( int i = 0; i < ashape.length; i++ )
      generalpath.append( ashape[i], false );

    return generalpath;
  }

  private static GeneralPath createLine( int i, int j, int k, int l )
  {
    GeneralPath generalpath = new GeneralPath();
    generalpath.moveTo( i, j );
    generalpath.lineTo( k, l );
    return generalpath;
  }

  private static GeneralPath createPolyPath( int ai[][] )
  {
    int i = ai.length;
    GeneralPath generalpath = new GeneralPath();
    for( int j = 0; j < i; j++ )
    {
      int ai1[] = ai[j];
      int k = ai1.length;
      // Each row holds x, y pairs, and each row starts a new subpath; rows are left open.
      for( int l = 0; l < k; l += 2 )
      {
        int i1 = ai1[l];
        int j1 = ai1[l + 1];
        if( l == 0 )
          generalpath.moveTo( i1, j1 );
        else
          generalpath.lineTo( i1, j1 );
      }

    }

    return generalpath;
  }

  private static GeneralPath rotatePath( GeneralPath generalpath, double d )
  {
    // Converts degrees to radians. The rotation turns about the origin, not the path's centre.
    double d1 = ( d * 3.1415926535897931D ) / 180D;
    AffineTransform affinetransform = AffineTransform.getRotateInstance( d1 );
    // Works on a copy, so the caller's path is not changed.
    GeneralPath generalpath1 = new GeneralPath( generalpath );
    generalpath1.transform( affinetransform );
    return generalpath1;
  }

  private static GeneralPath createArcRing( int i, int j, int k, int l, int i1, int j1 )
  {
    // Arc closure 2 is PIE, so the outer arc is a wedge from the centre. The full inner circle is
    // then cut out, leaving a ring segment between radius l and radius k.
    java.awt.geom.Arc2D.Float float1 = new java.awt.geom.Arc2D.Float( i - k, j - k, k * 2, k * 2, i1, j1, 2 );
    GeneralPath generalpath = new GeneralPath( float1 );
    java.awt.geom.Arc2D.Float float2 = new java.awt.geom.Arc2D.Float( i - l, j - l, l * 2, l * 2, 0.0F, 360F, 2 );
    GeneralPath generalpath1 = new GeneralPath( float2 );
    Area area = new Area( generalpath );
    area.subtract( new Area( generalpath1 ) );
    return new GeneralPath( area );
  }

  private static Shape[] buildShapes( int ai[], int ai1[] )
  {
    return buildPositionedShapes( ai, ai1, true );
  }

  private static Shape[] buildPositionedShapes( int ai[], int ai1[], boolean flag )
  {
    // Each (x, y) pair in ai1 places one copy of the ai polygon, so an odd trailing value is
    // ignored.
    int i = ai1.length;
    int j = i / 2;
    int ai2[][] = new int[j][];
    for( int i1 = 0; i1 < i; i1 += 2 )
    {
      int j1 = ai1[i1];
      int k1 = ai1[i1 + 1];
      int ai3[] = offsetCoordinates( ai, j1, k1 );
      ai2[i1 / 2] = ai3;
    }

    Shape ashape[] = new Shape[j];
    for( int l = 0; l < j; l++ )
      ashape[l] = createPolygon( ai2[l] );

    if( flag )
      centerShapes( ashape );
    return ashape;
  }

  // Moves the shapes so that their combined bounds sit in the middle of the canvas.
  private static void centerShapes( Shape ashape[] )
  {
    int i = FrameEdge.width;
    int j = FrameEdge.height;
    GeneralPath generalpath = new GeneralPath();
    for( int k = 0; k < ashape.length; k++ )
      generalpath.append( ashape[k], false );

    // Closing adds no area, so the bounds come only from the appended shapes.
    generalpath.closePath();
    Rectangle rectangle = generalpath.getBounds();
    int l = rectangle.x;
    int i1 = rectangle.y;
    int j1 = rectangle.width;
    int k1 = rectangle.height;
    // Integer halving rounds toward zero. A 100-wide canvas and a 31-wide group at x = 10 shift by
    // 34 - 10 = 24.
    translateShapes( ashape, ( ( i - j1 ) / 2 ) - l, ( ( j - k1 ) / 2 ) - i1 );
  }

  private static void translateShapes( Shape ashape[], int i, int j )
  {
    AffineTransform affinetransform = AffineTransform.getTranslateInstance( i, j );
    // The cast assumes every element is a GeneralPath, and it moves the shapes in place rather
    // than copying them.
    for( int k = 0; k < ashape.length; k++ )
      ((GeneralPath)ashape[k]).transform( affinetransform );

  }

  private static Shape createRectangle( int i, int j, int k, int l )
  {
    // Corners run clockwise in screen coordinates from (i, j) to (k, l).
    return createPolygon( new int[]{ i, j, k, j, k, l, i, l } );
  }

  private static Shape createRoundRect( int i, int j, int k, int l, int i1 )
  {
    // The corner value is used as both the arc width and the arc height, measured as a diameter.
    java.awt.geom.RoundRectangle2D.Float float1 = new java.awt.geom.RoundRectangle2D.Float( i, j, k - i, l - j, i1, i1 );
    return new GeneralPath( float1 );
  }

  private static Shape createPolygon( int ai[] )
  {
    return createOffsetPolygon( ai, 0, 0, true );
  }

  private static Shape createOffsetPolygon( int ai[], int i, int j, boolean flag )
  {
    int k = ai.length;
    GeneralPath generalpath = new GeneralPath();
    for( int l = 0; l < k; l += 2 )
    {
      int i1 = ai[l] + i;
      int j1 = ai[l + 1] + j;
      if( l == 0 )
        generalpath.moveTo( i1, j1 );
      else
        generalpath.lineTo( i1, j1 );
    }

    if( flag )
      generalpath.closePath();
    return generalpath;
  }

  private static int[] offsetCoordinates( int ai[], int i, int j )
  {
    int k = ai.length;
    int ai1[] = new int[k];
    // Shifts the polygon so its first point lands on (i, j). For example, a first point of (5, 5)
    // and a target of (20, 0) add (15, -5) to every point.
    int l = i - ai[0];
    int i1 = j - ai[1];
    for( int j1 = 0; j1 < k; j1 += 2 )
    {
      int k1 = ai[j1];
      int l1 = ai[j1 + 1];
      ai1[j1] = k1 + l;
      ai1[j1 + 1] = l1 + i1;
    }

    return ai1;
  }

  private static Shape[] concatShapes( Shape ashape[], Shape ashape1[] )
  {
    int i = ashape.length;
    int j = ashape1.length;
    Shape ashape2[] = new Shape[i + j];
    for( int k = 0; k < i; k++ )
      ashape2[k] = ashape[k];

    int l = i;
    for( int i1 = 0; i1 < j; i1++ )
    {
      ashape2[l] = ashape1[i1];
      l++;
    }

    return ashape2;
  }

  private static Shape[] repeatShape( Shape shape, int ai[] )
  {
    return copyShapesAtOffsets( new Shape[]{ shape }, ai );
  }

  private static Shape copyShapeAt( Shape shape, int i, int j )
  {
    return repeatShape( shape, new int[]{ i, j } )[0];
  }

  private static Shape[] copyShapesAt( Shape ashape[], int i, int j )
  {
    return copyShapesAtOffsets( ashape, new int[]{ i, j } );
  }

  /**
   * The offsets are read as (dx, dy) pairs. Each pair gets a fresh copy of the whole group, so the
   * result has length shapes × pairs, grouped by offset.
   */
  private static Shape[] copyShapesAtOffsets( Shape ashape[], int ai[] )
  {
    int i = ashape.length;
    int j = ai.length / 2;
    int k = i * j;
    Shape ashape1[] = new Shape[k];
    int l = 0;
    int i1 = 0;
    while( l < k )
    {
      // Cloning first keeps translateShapes from moving the caller's shapes.
      Shape ashape2[] = cloneShapes( ashape );
      translateShapes( ashape2, ai[i1], ai[i1 + 1] );
      for( int j1 = 0; j1 < i; j1++ )
      {
        ashape1[l] = ashape2[j1];
        l++;
      }

      i1 += 2;
    }
    return ashape1;
  }

  private static Shape[] cloneShapes( Shape ashape[] )
  {
    int i = ashape.length;
    Shape[] ashape1 = new Shape[ i ];
    for( int j = 0; j < i; j++ )
      ashape1[j] = new GeneralPath( ashape[j] );

    return ashape1;
  }

  private static GeneralPath createCircle( float f, float f1, float f2 )
  {
    // The width and height are both f2, so f2 is a diameter and (f, f1) is the top-left corner,
    // not the centre.
    java.awt.geom.Arc2D.Float float1 = new java.awt.geom.Arc2D.Float( f, f1, f2, f2, 0.0F, 360F, 0 );
    return new GeneralPath( float1 );
  }

}
