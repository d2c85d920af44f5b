/*
 * Drawable component: scaled into position, painted with a Graphics, titled, activated or
 * deactivated, and refreshed.
 */
package com.obvevia.player;

import javax.microedition.lcdui.Graphics;

public interface Screen 
{
    public void setPosition(double scaleH, double scaleW);
    
    public void paint(Graphics g);
    
    public void setTitle(String title);
    
    public void setActive(boolean visible);
    
    public void refresh();
}
