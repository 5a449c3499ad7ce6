package com.syvemex.utilities;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

/**
 * Draws a dimension annotation between (x0,y0) and (x1,y1): two end ticks, a line split around the
 * label, and the label text at the midpoint.
 */
public class VisualDimensions {
    public int y1 = 0;
    public int x1 = 0;
    public int y0 = 0;
    public int x0 = 0;
    public String txt = "";

    /**
     * Leaves the paint in FILL style with width 2 and anti-aliasing on; callers reusing the paint
     * inherit these settings.
     */
    public void draw(Canvas c, Paint p, boolean bHorizontal) {
        p.setStrokeWidth(2.0f);
        p.setAntiAlias(true);
        // -16777216 is 0xFF000000, opaque black.
        p.setColor(-16777216);
        p.setStyle(Style.STROKE);
        // Both are zero, so the end ticks have no length beyond y0..y1 or around x0, and spacing
        // never shifts the endpoints.
        int nSize = 0;
        int nSpacing = 0;
        int nStringWidth = (int) p.measureText(this.txt, 0, this.txt.length());
        if (bHorizontal) {
            int nCen = ((this.x0 + nSpacing) + (this.x1 - nSpacing)) / 2;
            int nCenY = (this.y0 + this.y1) / 2;
            c.drawLine((float) (this.x0 + nSpacing), (float) (this.y0 - nSize), (float) (this.x0 + nSpacing), (float) (this.y1 + nSize), p);
            c.drawLine((float) (this.x1 - nSpacing), (float) (this.y0 - nSize), (float) (this.x1 - nSpacing), (float) (this.y1 + nSize), p);
            // The gap spans nStringWidth on each side of the centre, twice the label width; e.g.
            // label 40 wide centred at 100 leaves 60..140 clear.
            c.drawLine((float) (this.x0 + nSpacing), (float) this.y0, (float) (nCen - nStringWidth), (float) this.y1, p);
            c.drawLine((float) (nCen + nStringWidth), (float) this.y0, (float) (this.x1 - nSpacing), (float) this.y1, p);
            p.setStyle(Style.FILL);
            // The +5 roughly drops the baseline so the text sits vertically centred on the line.
            c.drawText(this.txt, (float) (nCen - (nStringWidth / 2)), (float) (nCenY + 5), p);
            return;
        }
        int nCen = (this.x0 + this.x1) / 2;
        int nCenY = ((this.y0 + nSpacing) + (this.y1 - nSpacing)) / 2;
        // nCen becomes the text's left edge here, not the centre.
        nCen -= nStringWidth / 2;
        c.drawLine((float) (this.x0 - nSize), (float) (this.y0 + nSpacing), (float) (this.x0 + nSize), (float) (this.y0 + nSpacing), p);
        c.drawLine((float) (this.x0 - nSize), (float) (this.y1 - nSpacing), (float) (this.x0 + nSize), (float) (this.y1 - nSpacing), p);
        // Leaves a fixed 40-pixel gap from nCenY-20 to nCenY+20 for the label, whatever its width.
        c.drawLine((float) this.x0, (float) (this.y0 + nSpacing), (float) this.x1, (float) (nCenY - 20), p);
        c.drawLine((float) this.x0, (float) (nCenY + 20), (float) this.x1, (float) (this.y1 - nSpacing), p);
        p.setStyle(Style.FILL);
        c.drawText(this.txt, (float) nCen, (float) (nCenY + 5), p);
    }
}
