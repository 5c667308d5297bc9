/*
 * Keeps two growable pools of reusable slot objects, one of info records and one of cursors,
 * handed out by obtain and returned by release. Each pool is an array plus a next index that
 * points at a free, already created slot. Obtain hands that slot out, then scans forward for the
 * next free or empty slot, creating a slot or growing the array as needed. Release marks a slot
 * free, resets it and pulls the next index back if the slot lies lower, so the lowest released
 * slots are reused first. Release-all frees every taken slot and restarts from slot 0.
 */
package unnamed;

public final class CallPool {
   /**
    * Index of the slot the next obtainInfo call returns; obtain reads it with no null or free
    * check, so it must always name a created, free slot.
    */
   private int nextInfo = 0;
   private int nextCursor = 0;
   private PooledInfo[] infos;
   private PooledCursor[] cursors;
   public final Info defaultInfo;

   public CallPool() {
      new Cursor();
      this.defaultInfo = new Info();
      // The info pool starts at 100 slots and the cursor pool at 20; only slot 0 of each is
      // created up front, the rest as obtain reaches them.
      this.infos = new PooledInfo[100];
      this.cursors = new PooledCursor[20];
      this.infos[0] = new PooledInfo(this, 0, null);
      this.nextInfo = 0;
      this.cursors[0] = new PooledCursor(this, 0, null);
      this.nextCursor = 0;
   }

   public final Info obtainInfo() {
      PooledInfo taken = this.infos[this.nextInfo];
      ++this.nextInfo;
      PooledInfo.setFree(taken, false);
      int free = -1;

      // Looks for the next slot to hand out, starting just past the taken one: a null slot is
      // filled with a new object for that index, and a released slot is reused as is.
      for(int index = this.nextInfo; index < this.infos.length; ++index) {
         if(this.infos[index] == null) {
            this.infos[index] = new PooledInfo(this, index, null);
            free = index;
            break;
         }

         if(PooledInfo.isFree(this.infos[index])) {
            free = index;
            break;
         }
      }

      // no free slot left: grow the pool and use the first new slot
      if(free == -1) {
         // Example: with 100 slots and slot 99 taken last, the scan finds nothing, the array grows
         // to 200 and new slot 100 becomes next.
         int length = this.infos.length;
         this.growInfos();
         this.infos[length] = new PooledInfo(this, length, null);
         free = length;
      }

      this.nextInfo = free;
      return taken;
   }

   private void growInfos() {
      PooledInfo[] old = this.infos;
      this.infos = new PooledInfo[old.length + 100];
      System.arraycopy(old, 0, this.infos, 0, old.length);
   }

   public final void releaseInfo(Info info) {
      int index;
      // The slot index is read from the object itself, so the argument is cast to the pooled type;
      // null arguments and indexes outside the array are ignored.
      if(info != null && (index = PooledInfo.indexOf((PooledInfo)info)) >= 0 && index < this.infos.length) {
         PooledInfo.setFree(this.infos[index], true);
         this.infos[index].reset();
         // Moving the next index down keeps lower slots in use first; the released slot is free,
         // so the invariant on the next index still holds.
         if(index < this.nextInfo) {
            this.nextInfo = index;
         }
      }

   }

   public final void releaseAllInfos() {
      for(int index = 0; index < this.infos.length; ++index) {
         if(this.infos[index] != null && !PooledInfo.isFree(this.infos[index])) {
            PooledInfo.setFree(this.infos[index], true);
            this.infos[index].reset();
         }
      }

      if(this.infos.length < 0) {
         this.growInfos();
      }

      // Slot 0 must exist because the next index restarts at 0 and obtain reads that slot without
      // a null check.
      if(this.infos[0] == null) {
         this.infos[0] = new PooledInfo(this, 0, null);
      }

      this.nextInfo = 0;
   }

   public final Cursor obtainCursor() {
      PooledCursor taken;
      PooledCursor.setFree(taken = this.cursors[this.nextCursor], false);
      ++this.nextCursor;
      int free = -1;

      // Same forward scan as for infos, but the cursor pool grows by 20 slots at a time.
      for(int index = this.nextCursor; index < this.cursors.length; ++index) {
         if(this.cursors[index] == null) {
            this.cursors[index] = new PooledCursor(this, index, null);
            free = index;
            break;
         }

         if(PooledCursor.isFree(this.cursors[index])) {
            free = index;
            break;
         }
      }

      // no free slot left: grow the pool and use the first new slot
      if(free == -1) {
         int length = this.cursors.length;
         this.growCursors();
         this.cursors[length] = new PooledCursor(this, length, null);
         free = length;
      }

      this.nextCursor = free;
      return taken;
   }

   private void growCursors() {
      PooledCursor[] old = this.cursors;
      this.cursors = new PooledCursor[old.length + 20];
      System.arraycopy(old, 0, this.cursors, 0, old.length);
   }

   public final void releaseCursor(Cursor cursor) {
      int index;
      if(cursor != null && (index = PooledCursor.indexOf((PooledCursor)cursor)) >= 0 && index < this.cursors.length) {
         PooledCursor.setFree(this.cursors[index], true);
         this.cursors[index].reset();
         if(index < this.nextCursor) {
            this.nextCursor = index;
         }
      }

   }

   /**
    * Frees and resets every taken cursor, then restarts handing out from slot 0.
    */
   public final void releaseAllCursors() {
      for(int index = 0; index < this.cursors.length; ++index) {
         if(this.cursors[index] != null && !PooledCursor.isFree(this.cursors[index])) {
            PooledCursor.setFree(this.cursors[index], true);
            this.cursors[index].reset();
         }
      }

      if(this.cursors.length < 0) {
         this.growCursors();
      }

      if(this.cursors[0] == null) {
         this.cursors[0] = new PooledCursor(this, 0, null);
      }

      this.nextCursor = 0;
   }
}
