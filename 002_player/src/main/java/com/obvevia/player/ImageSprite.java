package com.obvevia.player;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Sprite that contains a single image. */
public final class ImageSprite implements Screen {

	/** Image for sprite. */
	private Image image;

	/** Width and height values for image. */
	int imageWidth, imageHeight;

	/** Position. */
	private int x, y;

	/** Draw position. */
	private int drawX, drawY;

	/** State. */
	private boolean visible;

	/** Draw size. */
	private int drawWidth, drawHeight;
	

	/**
	 * Creates ImageSprite instance for named image representing single sprite.
	 * 
	 * @param imageName
	 *            name of image for sprite
	 * @param x0
	 *            location of sprite in component along X axis
	 * @param y0
	 *            location of sprite in component along Y axis
	 * @param active
	 *            is sprite active at instantiation
	 */
	public ImageSprite(final String imageName, final int x0, final int y0,
			   final boolean active) {
		try {
			image = Image.createImage(imageName);
		} catch (IOException e) {
			e.printStackTrace();	

		}
		// If the image failed to load, image is null and these calls throw, so a bad name fails
		// construction.
		imageHeight = image.getHeight();
		imageWidth = image.getWidth();
		x = x0;
		y = y0;

		visible = active;
	}

	/** Set position and size parameters */
	public final void setPosition(double scaleH, double scaleW) {
                if (image == null) return;
	
		if (scaleW <= 1) {
	          drawWidth = imageWidth;
	          drawX = x;
		} else {
	          drawWidth = (int) (imageWidth / scaleW);
                  drawX =  (int) (x / scaleW);
		}
                
		if (scaleH <= 1) {
	          drawHeight = imageHeight;
	          drawY = y;
		} else {
	          drawHeight = (int) (imageHeight / scaleH);
	          drawY = (int) (y / scaleH);
		}

	        // The stored image is replaced by the scaled copy, so calling this again scales the
	        // already reduced image further.
	        if (scaleH > 1 || scaleW > 1) 
		  image = scaleImage(image, drawWidth, drawHeight);

	}
	
	/**
	 * Scales image to given width and height.
	 * 
	 * @param image
	 *            image to be scaled
	 * @param newW
	 *            width to which the image is to be scaled
	 * @param newH
	 *            height to which the image is to be scaled
	 * @return the scaled image
	 */
        private static Image scaleImage(final Image image, final int newW, final int newH) {
		new StringBuffer().append("rescaling to... w=")
		.append(newW).append(", height=").append(newH).toString();
	        Image scaledImage;

		int width = image.getWidth();
		int height = image.getHeight();

		scaledImage = Image.createImage(newW,newH); 
                Graphics graphics = scaledImage.getGraphics(); 

		// Nearest-neighbour scaling: for each target pixel the clip is one pixel and the source is
		// offset so that source pixel x*width/newW lands there. For example, width 100 to newW 50
		// puts source pixel 2x at target x.
		for(int y = 0; y < newH; y++) {
                           for(int x = 0; x < newW; x++) {
	                        graphics.setClip(x, y, 1, 1);
	                        graphics.drawImage(image,  x - x * width / newW, y - y * height / newH, Graphics.LEFT | Graphics.TOP); 
	
			   }
		} 
		
		// Converts the mutable buffer into an immutable Image.
		return Image.createImage(scaledImage);
	}

	/** Paint itself. */
	public final void paint(final Graphics g) {
		if (visible) {
			g.drawImage(image, drawX, drawY, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Replaces the image of the sprite. Names starting with "h" are loaded
	 * through ObveViaService, others as resources.
	 * 
	 * @param img
	 *            name of the new Image for sprite
	 */
	public final void setTitle(final String img) {
                if (image == null) return; 
		
		try {
		  Image new_image;
		  
		  // Names starting with "h" are fetched through ObveViaService; any other name is a
		  // resource path.
		  if (!img.startsWith("h")) 
                    new_image = Image.createImage(img);
		  else
                    new_image = ObveViaService.loadImage(img);
		    

		  if (new_image != null) {
		    // Only images taller than the draw height are scaled down, to the current draw size;
		    // shorter images are used as they are.
		    if (drawHeight < new_image.getHeight()) {
		      image = scaleImage(new_image, drawWidth, drawHeight);
		    } else {
		      image = new_image;
		    }
		  }
		} catch (IOException e) {
		    e.printStackTrace();	
		}

	}

	/**
	 * @param newState
	 *            true if the sprite is to be activated, false for deactivation
	 */
	public final void setActive(final boolean newState) {
		visible = newState;
	}

	/** ImageSprite does not require refresh().*/
	public final void refresh() {
	}
}
