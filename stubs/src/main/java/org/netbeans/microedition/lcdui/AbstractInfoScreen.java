// Stand-in for the NetBeans MIDP component org.netbeans.microedition.lcdui.AbstractInfoScreen
// (no registry serves it): a Canvas showing an image and a text, with the members 1.41 calls.
package org.netbeans.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AbstractInfoScreen extends Canvas {
    private final Display display;
    private Image image;
    private String text;
    private Displayable next;

    public AbstractInfoScreen(Display display) throws IllegalArgumentException {
        if (display == null) throw new IllegalArgumentException("display is null");
        this.display = display;
    }

    public Display getDisplay() { return display; }
    public void setImage(Image image) { this.image = image; repaint(); }
    public Image getImage() { return image; }
    public void setText(String text) { this.text = text; repaint(); }
    public String getText() { return text; }
    public void setNextDisplayable(Displayable next) { this.next = next; }
    public Displayable getNextDisplayable() { return next; }

    protected void paint(Graphics g) {
        int w = getWidth(), h = getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        g.setColor(0x000000);
        int y = h / 2;
        if (image != null) {
            g.drawImage(image, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
            y = h / 2 + image.getHeight() / 2 + 2;
        }
        String s = text != null ? text : getTitle();
        if (s != null) g.drawString(s, w / 2, y, Graphics.HCENTER | Graphics.TOP);
    }
}
