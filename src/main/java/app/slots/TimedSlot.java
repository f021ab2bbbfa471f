package app.slots;

import pooling.Slot;

public final class TimedSlot extends Slot {
   /**
    * Public and mutable; set by whoever reads or updates the slot.
    */
   public long lastAccessTime;

   public TimedSlot(int mode) {
      super(mode);
   }
}
