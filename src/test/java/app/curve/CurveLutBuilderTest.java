/*
 * Checks that the curve lookup table reproduces a straight line when every knot lies on one.
 */
package app.curve;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The tone-curve spline the photo filters map levels through. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CurveLutBuilderTest {

    @Test
    public void knotsOnOneLineGiveThatLine() {
        int[] lut = CurveLutBuilder.buildCurveLut(new CurvePoint[]{
                new CurvePoint(0, 64), new CurvePoint(128, 128), new CurvePoint(255, 191.5f)});
        for (int i = 0; i < 256; i++) {
            // The knots (0,64), (128,128) and (255,191.5) all fit 64 + x/2. Each of the 256
            // entries must lie within one level of that line, which allows for rounding to ints.
            assertEquals("level " + i, 64 + i / 2f, lut[i], 1);
        }
    }
}
