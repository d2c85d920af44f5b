package com.obvevia.player;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a window of visibleChars characters that advances one character per refresh().
 */
public final class ScrollingText implements Screen
{
    private String text;
    private int width, height, x, y, color;
    private boolean visible;
    
    private int visibleChars;
    private int scrollOffset; 

    public ScrollingText(String txt, int width, int height, 
            boolean visible, int color)
    {
        this.width = width;
        this.height = height;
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
     * Note the crossing: yProportion drives x and xProportion drives y. E.g. width 120,
     * yProportion 2 gives x 60 and visibleChars 17.
     */
    public final void setPosition(double xProportion, double yProportion)
    {
        if (yProportion <= 1)
        {
            x = width;
        }
        else
        {
            x = (int)(width / yProportion);
        }

        if (xProportion <= 1)
        {
            y = height;
        }
        else
        {
            y = (int)(height / xProportion);
        }
        
        
        // visibleChars is zero until this is called, so paint() before setPosition shows a
        // substring from the scroll offset.
        this.visibleChars = (int)(34./(double)yProportion); 
        
    }

    public final void paint(Graphics g)
    {
        if (visible)
        {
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
            g.drawString(textToDraw, x, y, Graphics.TOP | Graphics.LEFT);
            
            g.setColor(oldColor);
        }
    }

    public final void setTitle(String title)
    {
        this.text = title;
        this.scrollOffset = 0;
    }

    /**
     * Wraps to 0 once the window would run past the end; text shorter than the window always
     * resets to 0.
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
