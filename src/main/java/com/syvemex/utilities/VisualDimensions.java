/*
 * Draws a labelled dimension marker on an Android Canvas from the public coordinate and text
 * fields: two end lines, two connector lines that leave a gap, and the text placed in that gap.
 * Callers set the fields, then call draw. draw reconfigures the Paint it is given and leaves it in
 * fill style.
 */
package com.syvemex.utilities;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

public class VisualDimensions {
    public int y1 = 0;
    public int x1 = 0;
    public int y0 = 0;
    public int x0 = 0;
    public String txt = "";

    /**
     * bHorizontal picks which layout is drawn. nSize and nSpacing stay zero, so the offsets that
     * use them add nothing.
     */
    public void draw(Canvas c, Paint p, boolean bHorizontal) {
        p.setStrokeWidth(2.0f);
        p.setAntiAlias(true);
        p.setColor(Color.BLACK);
        p.setStyle(Style.STROKE);
        int nSize = 0;
        int nSpacing = 0;
        int nStringWidth = (int) p.measureText(this.txt, 0, this.txt.length());
        if (bHorizontal) {
            // With x0=0, x1=200 and a 40px label, nCen is 100. The connectors end at 60 and 140,
            // while the text spans 80 to 120.
            int nCen = ((this.x0 + nSpacing) + (this.x1 - nSpacing)) / 2;
            int nCenY = (this.y0 + this.y1) / 2;
            c.drawLine(this.x0 + nSpacing, this.y0 - nSize, this.x0 + nSpacing, this.y1 + nSize, p);
            c.drawLine(this.x1 - nSpacing, this.y0 - nSize, this.x1 - nSpacing, this.y1 + nSize, p);
            c.drawLine(this.x0 + nSpacing, this.y0, nCen - nStringWidth, this.y1, p);
            c.drawLine(nCen + nStringWidth, this.y0, this.x1 - nSpacing, this.y1, p);
            p.setStyle(Style.FILL);
            c.drawText(this.txt, nCen - (nStringWidth / 2), nCenY + 5, p);
            return;
        }
        int nCen = (this.x0 + this.x1) / 2;
        int nCenY = ((this.y0 + nSpacing) + (this.y1 - nSpacing)) / 2;
        // nCen becomes the text's left edge.
        nCen -= nStringWidth / 2;
        c.drawLine(this.x0 - nSize, this.y0 + nSpacing, this.x0 + nSize, this.y0 + nSpacing, p);
        c.drawLine(this.x0 - nSize, this.y1 - nSpacing, this.x0 + nSize, this.y1 - nSpacing, p);
        // The gap here is a fixed 20px above and below nCenY, whatever the text width.
        c.drawLine(this.x0, this.y0 + nSpacing, this.x1, nCenY - 20, p);
        c.drawLine(this.x0, nCenY + 20, this.x1, this.y1 - nSpacing, p);
        p.setStyle(Style.FILL);
        c.drawText(this.txt, nCen, nCenY + 5, p);
    }
}
