/*
 * Draws one line of text at a position scaled down by setPosition. When the text is longer than
 * visibleChars, it shows a window of the text that refresh moves one character forward and wraps
 * back to the start. setPosition must run before paint: until then visibleChars is 0 and any
 * nonempty text draws as an empty string.
 */
package com.obvevia.player;

import javax.microedition.lcdui.Graphics;

public final class ScrollingText implements Screen
{
    private String text;
    private int x, y, drawX, drawY, color;
    private boolean visible;
    
    /**
     * Window width in characters, 34 divided by scaleW, cut toward zero.
     */
    private int visibleChars;
    private int scrollOffset; 

    public ScrollingText(String txt, int x, int y, 
            boolean visible, int color)
    {
        this.x = x;
        this.y = y;
        this.text = txt;
        this.visible = visible;
        this.color = color;
    
        this.scrollOffset = 0; 
    }

    /**
     * Shows the text when active, hides it otherwise.
     */
    public final void setActive(boolean active)
    {
        this.visible = active;
    }

    /**
     * scaleW drives drawX and visibleChars, scaleH drives drawY. E.g. x 120, scaleW 2 gives
     * drawX 60 and visibleChars 17.
     */
    public final void setPosition(double scaleH, double scaleW)
    {
        if (scaleW <= 1)
        {
            drawX = x;
        }
        else
        {
            drawX = (int)(x / scaleW);
        }

        if (scaleH <= 1)
        {
            drawY = y;
        }
        else
        {
            drawY = (int)(y / scaleH);
        }
        
        
        this.visibleChars = (int)(34./scaleW); 
        
    }

    public final void paint(Graphics g)
    {
        if (visible)
        {
            // The caller's color is restored so later drawing on the same Graphics is unchanged.
            int oldColor = g.getColor();
            g.setColor(color);
            String textToDraw = this.text; 
            if (this.text.length() > this.visibleChars)
            {
                int endOffset = this.scrollOffset + this.visibleChars;
                if (endOffset > this.text.length())
                {
                    endOffset = this.text.length();
                }
                
                textToDraw = this.text.substring(this.scrollOffset, endOffset);
            }
            g.drawString(textToDraw, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            
            g.setColor(oldColor);
        }
    }

    public final void setTitle(String title)
    {
        this.text = title;
        this.scrollOffset = 0;
    }

    /**
     * For a 40-character text with visibleChars 34, the offset runs 0 to 6 and then wraps to 0;
     * text that fits resets it to 0 on every call.
     */
    public final void refresh()
    {
        this.scrollOffset++;
        if (this.scrollOffset > this.text.length() - this.visibleChars)
        {
            this.scrollOffset = 0;
        }
     
    }
}
