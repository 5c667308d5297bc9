/*
 * Reads a whole image resource through the shared DataLoader into memory, decodes it, mirrors it
 * horizontally when the path ends in '*', and keeps the result in a static table only when the
 * caller asks.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Loads images through the resource loader and optionally caches them.
 * A trailing '*' in the path loads the image mirrored.
 */
public final class ImageCache {

	/**
	 * Keys are the requested paths including any trailing '*', so mirrored and plain copies of one
	 * file are separate entries.
	 */
	private static Hashtable cache = new Hashtable();
	private static DataLoader resourceLoader = null;
	
	public static void setResourceLoader(DataLoader loader) {
		resourceLoader = loader;
	}
	
	public static Image getImage(String path) {
		return loadImage(path, false);
	}
	
	public static Image loadImage(String path, boolean keep) {
		
		// Nothing loads before setResourceLoader is called.
		if (path == null || resourceLoader == null) { return null; }
		
		Object result;
		
		if ((result = cache.get(path)) == null) { 
			InputStream inputStream = null;
			try {
				boolean mirror = false;
				// An empty path throws here; that and any read or decode failure end in the empty
				// catch, so the method returns null.
				if (path.charAt(path.length() - 1) == '*') {
					mirror = true;
					path = path.substring(0, path.length() - 1);
				}
				
				inputStream = resourceLoader.getStream(path);
				byte[] buffer = new byte[8192];
				
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				
				// Copies until read returns 0 or -1, so the image size is not limited by the
				// buffer.
				for (int bytesRead = inputStream.read(buffer); bytesRead > 0; bytesRead = inputStream.read(buffer)) {
					byteArrayOutputStream.write(buffer, 0, bytesRead);
				}
				
				byte[] output;
				Image decodedImage = Image.createImage(output = byteArrayOutputStream.toByteArray(), 0, output.length);
				byteArrayOutputStream.close();
				if (mirror) {
					result = Image.createImage(decodedImage, 0, 0, decodedImage.getWidth(), decodedImage.getHeight(), Sprite.TRANS_MIRROR);
				} else {
					result = decodedImage;
				}
				
				if (keep) {
					// path lost its '*' above, so it is put back to match the key looked up on the
					// next call.
					cache.put(mirror ? path + "*" : path, result);
				}
			} catch (Exception e) {
				
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
					
				}
			}
		}
		
		return (Image) result;
	}
	
	public static void clearCache() {
		cache = new Hashtable();
	}

}
