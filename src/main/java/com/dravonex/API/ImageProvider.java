/*
 * Steps forward and back through Displayable images and is told when the current one is deleted or
 * updated with JSON.
 */
package com.dravonex.API;

public interface ImageProvider {
	public Displayable getNextImage();
	public Displayable getPrevImage();
	public void currentImageDeleted(int imageOrder);
	public void currentImageUpdated(String json);
}
