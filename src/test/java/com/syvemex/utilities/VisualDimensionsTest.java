/*
 * Draws a VisualDimensions with the label "12 ft" at text size 20 into a 400 by 400 white bitmap
 * and then probes its pixels. A pixel counts as dark when its red channel is below 128. Each test
 * checks that the line reaches both ends, is broken on both sides of its centre, and has dark
 * pixels where the label sits.
 */
package com.syvemex.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A dimension line with its label, drawn into a Bitmap (the default graphics mode draws nothing).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisualDimensionsTest {
  private final Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
  private final Paint paint = new Paint();
  private final VisualDimensions dim = new VisualDimensions();
  private int labelWidth;

  private void draw(int x0, int y0, int x1, int y1, boolean horizontal) {
    bitmap.eraseColor(Color.WHITE);
    paint.setTextSize(20);
    // Measuring with the same paint and text size as the drawing lets the probe positions scale
    // with the font.
    labelWidth = (int) paint.measureText("12 ft");
    dim.x0 = x0;
    dim.y0 = y0;
    dim.x1 = x1;
    dim.y1 = y1;
    dim.txt = "12 ft";
    dim.draw(new Canvas(bitmap), paint, horizontal);
  }

  /** Whether any pixel in the box from (left, top) to (right, bottom) is dark. */
  private boolean dark(int left, int top, int right, int bottom) {
    for (int x = left; x <= right; x++) {
      for (int y = top; y <= bottom; y++) {
        if (Color.red(bitmap.getPixel(x, y)) < 128) return true;
      }
    }
    return false;
  }

  @Test
  public void horizontalLineBreaksForItsLabel() {
    draw(20, 100, 380, 100, true);
    assertTrue(dark(30, 100, 30, 100));
    assertTrue(dark(370, 100, 370, 100));
    // The probes sit three quarters of a label width from the centre at 200: if labelWidth were
    // 48, at x 164 and 236, each over rows 98 to 102, and both must be free of ink.
    int gap = labelWidth * 3 / 4;
    assertFalse(dark(200 - gap, 98, 200 - gap, 102));
    assertFalse(dark(200 + gap, 98, 200 + gap, 102));
    // Some pixel in a box the label's width wide, centred on 200 and spanning rows 90 to 105, must
    // be dark.
    assertTrue(dark(200 - labelWidth / 2, 90, 200 + labelWidth / 2, 105));
  }

  @Test
  public void verticalLineBreaksForItsLabel() {
    draw(100, 20, 100, 380, false);
    assertTrue(dark(100, 30, 100, 30));
    assertTrue(dark(100, 370, 100, 370));
    // The vertical probes use fixed rows, 184 to 186 above the centre at 200 and 212 to 214 below
    // it, not offsets scaled by labelWidth.
    assertFalse(dark(98, 184, 102, 186));
    assertFalse(dark(98, 212, 102, 214));
    // The label box is centred on x 100 across labelWidth and spans rows 190 to 205.
    assertTrue(dark(100 - labelWidth / 2, 190, 100 + labelWidth / 2, 205));
  }
}
