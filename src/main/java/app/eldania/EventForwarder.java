package app.eldania;

import com.braze.events.IEventSubscriber;
import com.braze.events.internal.dispatchmanager.c_2;
import com.braze.events.internal.o_2;
import com.braze.requests.framework.g_2;

/**
 * Event subscriber that forwards each event to g_2.a on target; mode picks the event type.
 */
public final class EventForwarder implements IEventSubscriber {
   public final int mode;
   public final g_2 target;

   public EventForwarder(g_2 target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final void trigger(Object event) {
      switch(this.mode) {
      case 0:
         // Mode 0 expects c_2 events; other modes expect o_2, and a mismatch throws
         // ClassCastException.
         g_2.a(this.target, (c_2)event);
         break;
      default:
         g_2.a(this.target, (o_2)event);
      }

   }
}
