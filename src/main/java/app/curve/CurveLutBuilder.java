package app.curve;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Build;
import android.view.animation.PathInterpolator;

/**
 * Turns two or more knots on a 0..255 grid into a 256-entry lookup table of output levels, each
 * clamped to 0..255.
 */
public final class CurveLutBuilder {

  // Computes one Bezier control point between each pair of consecutive knots
  private static  CurvePoint[] computeControlPoints(CurvePoint[] mKnots) {

    int n = mKnots.length - 1;

    CurvePoint[] mControlPoints = new CurvePoint[n];

    // With one segment there is no system to solve, and rhs[0] and rhs[n - 1] would be the same
    // slot. The point sits a third of the way along, e.g. knots (0,0) and (255,255) give (85,85).
    if (n == 1) { // Special case: Bezier curve should be a
      // straight line.
      mControlPoints[0] = new CurvePoint((2 *
        mKnots[0].x +
        mKnots[1].x) /
        3f, (2 *
        mKnots[0].y +
        mKnots[1].y) /
        3f);

      return mControlPoints;
    }

    // Calculate first Bezier control points
    // Right hand side vector
    float[] rhs = new float[n];

    // Set right hand side X values
    for (int i = 1; i < n - 1; ++i) {
      rhs[i] = 4 * mKnots[i].x + 2 * mKnots[i + 1].x;
    }
    rhs[0] = mKnots[0].x + 2 * mKnots[1].x;
    // For n == 2 the middle loop is empty and only rows 0 and 1 are set.
    rhs[n - 1] = (8 * mKnots[n - 1].x + mKnots[n].x) / 2.0f;

    // Get first control points X-values
    float[] x = solveTangents(rhs);

    // Set right hand side Y values
    for (int i = 1; i < n - 1; ++i) {
      rhs[i] = 4 * mKnots[i].y + 2 * mKnots[i + 1].y;
    }
    rhs[0] = mKnots[0].y + 2 * mKnots[1].y;
    rhs[n - 1] = (8 * mKnots[n - 1].y + mKnots[n].y) / 2.0f;

    // Get first control points Y-values
    float[] y = solveTangents(rhs);

    // Build Bezier control points arrays
    for (int i = 0; i < n; i++) {
      mControlPoints[i] = new CurvePoint(x[i], y[i]);
    }

    return mControlPoints;
  }


  /**
   * Throws on null or on fewer than two knots. On API 21+ samples with PathInterpolator, otherwise
   * walks the path with PathMeasure.
   */
  public static int[] buildCurveLut(CurvePoint[] mKnots) {

    if (mKnots == null) {
      throw new NullPointerException("Knots cannot be null");
    }

    if (mKnots.length - 1 < 1) {
      throw new IllegalArgumentException("Atleast two points are required");
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return buildLutFromPath(mKnots);
    } else {
      return buildLutFromMeasure(mKnots);
    }

  }

  /**
   * Thomas algorithm for a tridiagonal system with 1 off the diagonal; pivots start at 2, are 4 in
   * middle rows and 3.5 in the last. r is left unchanged.
   */
  private static float[] solveTangents(float[] r) {

    float[] x = new float[r.length];
    float[] tmp = new float[r.length];

    float b = 2.0f;
    x[0] = r[0] / b;

    for (int i = 1; i < x.length; i++) { // Decomposition and forward substitution
      tmp[i] = 1.0f / b;
      b = (i < x.length - 1 ? 4.0f : 3.5f) - tmp[i];
      x[i] = (r[i] - x[i - 1]) / b;
    }
    for (int i = 1; i < x.length; i++) {
      x[x.length - i - 1] -= tmp[x.length - i] * x[x.length - i]; // Backsubstitution
    }
    return x;
  }

  private static int[] buildLutFromPath(CurvePoint[] mKnots) {

    CurvePoint[] mControlPoints = computeControlPoints(mKnots);

    Path path = new Path();

    // PathInterpolator needs a path from (0,0) to (1,1), hence the lead-in and lead-out lines on
    // the unit square.
    path.moveTo(0, 0);
    path.lineTo(mKnots[0].x / 255f, mKnots[0].y / 255f);
    path.moveTo(mKnots[0].x / 255f, mKnots[0].y / 255f);

    for (int i = 1; i < mKnots.length; i++) {
      path.quadTo(mControlPoints[i - 1].x / 255f,
        mControlPoints[i - 1].y / 255f,
        mKnots[i].x / 255f,
        mKnots[i].y / 255f); // Quadratic Bezier
      path.moveTo(mKnots[i].x / 255f, mKnots[i].y / 255f);
    }

    path.lineTo(1, 1);
    path.moveTo(1, 1);

    float array[] = new float[256];

    for (int i = 0; i < 256; i++) {
      array[i] = new PathInterpolator(path).getInterpolation(i / 255f) * 255f;
    }

    // Pins both ends to the first and last knot outputs, overriding the lead-in and lead-out
    // lines.
    array[0] = mKnots[0].y;
    array[255] = mKnots[mKnots.length - 1].y;

    return clampToBytes(array);

  }

  private static int[] buildLutFromMeasure(CurvePoint[] mKnots) {

    CurvePoint[] mControlPoints = computeControlPoints(mKnots);

    Path path = new Path();

    path.moveTo(0, 0);
    path.lineTo(mKnots[0].x, mKnots[0].y);
    path.moveTo(mKnots[0].x, mKnots[0].y);

    for (int i = 1; i < mKnots.length; i++) {
      path.quadTo(mControlPoints[i - 1].x,
        mControlPoints[i - 1].y,
        mKnots[i].x,
        mKnots[i].y); // Quadratic Bezier
      path.moveTo(mKnots[i].x, mKnots[i].y);
    }

    path.lineTo(255, 255);
    path.moveTo(255, 255);

    float array[] = new float[256];
    PathMeasure pm = new PathMeasure(path, false);

    for (int i = 0; i < 256; i++) {
      // -1 marks entries no sample has reached; the gap fill below copies the previous entry into
      // them.
      array[i] = -1f;
    }

    float pos[] = {0.0f, 0.0f};
    int index = 0;

    // Walk each contour in small steps and sample y whenever x passes the next index
    do {
      float pathLength = pm.getLength();
      // A 0.08 step along the path moves x by less than 1, and each step fills at most one index.
      for (float dist = 0; dist <= pathLength; dist += 0.08f) {
        pm.getPosTan(dist, pos, null);

        // Index i takes y from the first sample whose truncated x exceeds i.
        if ((int) pos[0] > index && index < 256) {
          array[index] = pos[1];
          index++;
        }

        if (index > 255) {
          break;
        }
      }
    } while (pm.nextContour());

    // Set before the gap fill, which copies from i - 1, so entry 0 is not left at -1.
    array[0] = mKnots[0].y;

    for (int i = 0; i < 256; i++) {
      if (array[i] == -1) {
        array[i] = array[i - 1];
      }
    }

    array[255] = mKnots[mKnots.length - 1].y;

    return clampToBytes(array);

  }

  /**
   * Above 255 gives 255, below 0 gives 0, the rest rounds half up, e.g. 12.5 gives 13; NaN fails
   * both tests and rounds to 0.
   */
  private static int[] clampToBytes(float array[]) {

    int lut[] = new int[256];

    for (int i = 0; i < 256; i++) {

      if (array[i] > 255.0f) {
        lut[i] = 255;
        continue;
      } else if (array[i] < 0.0f) {
        lut[i] = 0;
        continue;
      }

      lut[i] = Math.round(array[i]);
    }

    return lut;
  }


}
