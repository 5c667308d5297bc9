/*
 * Serves image resource streams from the application's own classpath: open creates an empty lookup
 * table and registers this loader with ImageCache, getStream opens on first use and returns a
 * classpath resource, and release drops the table and clears the image cache.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class ResourceCache extends DataLoader {
   private Hashtable entries;

   public ResourceCache(RecordStoreManager manager) {
      super(manager);
      this.loader = "images";
      this.data = null;
   }

   public final boolean open() {
      if(this.entries == null) {
         this.entries = new Hashtable(0);
      }

      ImageCache.setResourceLoader(this);
      return true;
   }

   public final InputStream getStream(String path) {
      if(this.entries == null) {
         this.open();
      }

      Object entry = null;
      this.entries.get(path);
      return this.getClass().getResourceAsStream(path);
   }

   protected final void readIndex(DataInputStream stream) {
   }

   /**
    * Numeric ids are turned into a file name by Config2 and served like paths.
    */
   public final InputStream getStream(int id) {
      return this.getStream(Config2.getFileName(id));
   }

   public final void release() {
      this.entries = null;
      ImageCache.clearCache();
   }
}
