/*
 * Mutable pair of float x and y coordinates held in public fields.
 */
package app.curve;

public class CurvePoint {

  public float x;
  public float y;

  public CurvePoint(float x, float y) {
    this.x=x;
    this.y=y;
  }

}
