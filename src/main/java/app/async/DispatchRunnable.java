package app.async;

import java.util.concurrent.Future;

import strings.DescriptionBuilder;

import client.TimeoutTask;
import client.TimeoutTimerTask;
import client.TimerCancellation;
import client.ReleaseTask;
import client.ManagedEngine;
import client.SocketManager;
import client.Subscription;

import billing.BillingStatuses;
import billing.BillingStatus;

import bytestrings.ByteSequence;

import viewcompat.ViewAnimators;

import futureutil.FutureValues;

import inputfield.DropdownMenuDelegate;
import inputfield.ToggleIconDelegate;

import diffing.DiffOutcome;

import android.app.Application;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.fragment.app.A0_2;
import androidx.recyclerview.widget.p_2;

import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.internal.play_billing.zzca;
import com.google.android.gms.internal.play_billing.zzjs;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.syvinor.shake.internal.domain.models.ActivityEvent;
import com.syvinor.shake.internal.domain.models.SystemEvent;
import com.syvinor.shake.internal.e9_2;
import com.syvinor.shake.internal.u6;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import coroutine.TaskDispatcher;

import kotlin.Unit;

/**
 * Runs one of many unrelated tasks chosen by mode; first and second hold that task's inputs, cast
 * per case, so the constructor must pair each mode with the right argument types or run throws
 * ClassCastException.
 */
public final class DispatchRunnable implements Runnable {
   public final int mode;
   public final Object first;
   public final Object second;

   public DispatchRunnable(int mode, Object first, Object second) {
      this.mode = mode;
      this.first = first;
      this.second = second;
   }

   /**
    * The boolean only selects this overload; it is never stored and the order of first and second
    * is as named.
    */
   public DispatchRunnable(int mode, Object second, Object first, boolean reversed) {
      this.mode = mode;
      this.second = second;
      this.first = first;
   }

   /**
    * Fixed to mode 22, which falls to the default case: the swipe settle loop that reposts itself
    * while the drag helper keeps settling.
    */
   public DispatchRunnable(SwipeDismissBehavior behavior, View view, boolean reversed) {
      this.mode = 22;
      this.second = behavior;
      this.first = view;
   }

   @Override
   public final void run() {
      int selected = this.mode;
      Object missing = null;
      switch(selected) {
      case 0: {
         ResultCallback callback = (ResultCallback)this.second;
         Future future = (Future)this.first;
         Object result;
         // ExecutionException is unwrapped so the callback sees the task's own failure; any other
         // throwable, cancellation included, is passed through as is.
         try {
            result = futures.FutureResults.awaitResult(future);
         } catch (ExecutionException e) {
            callback.onFailure(e.getCause());
            return;
         } catch (Throwable e) {
            callback.onFailure(e);
            return;
         }
         // Called outside the try, so an exception thrown by onSuccess is not reported back
         // through onFailure.
         callback.onSuccess(result);
         return;
      }
      case 1: {
         SocketManager manager = (SocketManager)this.second;
         URI uri = manager.uri;
         LinkedList subscriptions = manager.subscriptions;
         Logger logger = SocketManager.logger;
         Level level = Level.FINE;
         if (logger.isLoggable(level)) {
            int state = manager.readyState;
            // Codes map as 1 CLOSED, 2 OPENING, 3 OPEN; anything else logs "null".
            logger.fine("readyState ".concat(state != 1 ? state != 2 ? state != 3 ? "null" : "OPEN" : "OPENING" : "CLOSED"));
         }

         int state = manager.readyState;
         // Only opens when neither OPEN nor OPENING, so a repeated call does not start a second
         // engine.
         if (state != 3 && state != 2) {
            if (logger.isLoggable(level)) {
               logger.fine("opening " + uri);
            }

            ManagedEngine managedEngine = new ManagedEngine(uri, manager.options);
            manager.engine = managedEngine;
            // Marked OPENING before listeners attach, so a reentrant run sees the attempt already
            // in progress.
            manager.readyState = 2;
            manager.skipReconnect = false;
            managedEngine.on("transport", new client.ManagerListener(manager, 0));
            client.ConnectionListener openListener = new client.ConnectionListener(this, manager, 0);
            managedEngine.on("open", openListener);
            Subscription openSubscription = new Subscription(managedEngine, "open", openListener);
            client.ConnectionListener errorListener = new client.ConnectionListener(this, manager, 1);
            managedEngine.on("error", errorListener);
            Subscription errorSubscription = new Subscription(managedEngine, "error", errorListener);
            long timeout = manager.timeout;
            TimeoutTask timeoutTask = new TimeoutTask(timeout, openSubscription, managedEngine);
            // A zero timeout posts the timeout task straight away and skips both storing the
            // subscriptions and opening the engine.
            if (timeout == 0L) {
               threading.EventQueue.post(timeoutTask);
            } else {
               // A negative timeout schedules no timer but still opens the engine.
               if (timeout > 0L) {
                  logger.fine(String.format("connection attempt will timeout after %d", Long.valueOf(timeout)));
                  Timer timer = new Timer();
                  timer.schedule(new TimeoutTimerTask(timeoutTask, 0), timeout);
                  // Kept with the other subscriptions so the timer can be cancelled together with
                  // them.
                  subscriptions.add(new TimerCancellation(timer, 0));
               }

               subscriptions.add(openSubscription);
               subscriptions.add(errorSubscription);
               ManagedEngine engineToOpen = manager.engine;
               threading.EventQueue.post(new engine.EngineTask(engineToOpen, 5));
            }
         }
         return;
      }
      case 2: {
         fonts.FontCallbackHolder holder = (fonts.FontCallbackHolder)this.first;
         Typeface typeface = (Typeface)this.second;
         typefaces.TypefaceCallback callback = (typefaces.TypefaceCallback)holder.callback;
         if (callback != null) {
            callback.onTypeface(typeface);
         }
         return;
      }
      case 3: {
         billing.BillingConnection connection = (billing.BillingConnection)this.first;
         purchases.PurchaseQueryListener listener = (purchases.PurchaseQueryListener)this.second;
         zzjs reason = zzjs.EXECUTE_ASYNC_TIMEOUT;
         BillingStatus status = BillingStatuses.timedOut;
         // Reports a timeout for the pending query and answers the listener with that status and
         // an empty result.
         connection.logFailure(9, status, reason);
         listener.onQueryFinished(status, zzca.zzk());
         return;
      }
      case 4: {
         Future future = (Future)this.first;
         // Does nothing if the task already finished or was cancelled, so the timeout callback
         // runs at most once per future here.
         if (!future.isDone() && !future.isCancelled()) {
            Runnable onTimeout = (Runnable)this.second;
            // Interrupts the running task; onTimeout may be null.
            future.cancel(true);
            zzc.zzn("BillingClient", "Async task is taking too long, cancel it!");
            if (onTimeout != null) {
               onTimeout.run();
            }
         }
         return;
      }
      case 5: {
         engine.EngineSocket socket = (engine.EngineSocket)this.second;
         String message = (String)this.first;
         socket.sendPacket(new parser.WebSocketFrame("message", message));
         return;
      }
      case 6: {
         events.EventEmitter emitter = (engine.EngineSocket)this.first;
         events.EventListener[] listeners = (events.EventListener[])this.second;
         // Both events are removed using only the first listener in the array.
         emitter.off("upgrade", listeners[0]);
         emitter.off("upgradeError", listeners[0]);
         return;
      }
      case 7:
         transports.Transport.logger.fine("paused");
         ((transports.Transport)this.first).state = 4;
         ((ReleaseTask)((futureutil.TaskHolder)this.second).task).run();
         return;
      case 8:
         ((transports.PollDataHandler)this.second).transport.emit("responseHeaders", ((Object[])this.first)[0]);
         return;
      case 9: {
         Object[] arguments = (Object[])this.first;
         // A call with no arguments gives null data, which is handled below as an error packet.
         Object data = arguments.length > 0 ? arguments[0] : missing;
         transports.PollingTransport transport = ((transports.PollDataHandler)this.second).transport;
         String payload = (String)data;
         Logger logger = transports.Transport.logger;
         if (logger.isLoggable(Level.FINE)) {
            logger.fine("polling got data " + payload);
         }

         app.camera.support.TaggedDelegate packetHandler = new app.camera.support.TaggedDelegate(transport, 21);
         parser.WebSocketFrame errorPacket = parser.PacketParser.errorPacket;
         // A null or empty payload produces a single error packet instead of parsing.
         if (payload != null && payload.length() != 0) {
            // packets are separated by the record separator; a leading 'b' marks a base64 payload
            for (String encoded : payload.split(String.valueOf('\u001e'))) {
               parser.WebSocketFrame packet;
               decode: {
                  if (encoded == null) {
                     packet = errorPacket;
                  } else {
                     if (encoded.charAt(0) == 'b') {
                        byte[] bytes = encoded.substring(1).getBytes();
                        int length = bytes.length;
                        // Sized for the largest output: for example 8 input characters give 6
                        // bytes; the array is trimmed later if padding or skipped characters yield
                        // fewer.
                        int capacity = length * 3 / 4;
                        byte[] output = new byte[capacity];
                        int[] table = parser.Base64Codec.decodeTable;
                        int stage = 0;
                        int position = 0;
                        int accumulator = 0;
                        int written = 0;
                        while (true) {
                           input: {
                              if (position < length) {
                                 if (stage == 0) {
                                    // fast path: four valid characters at a time
                                    while (true) {
                                       // Decodes whole four-character groups while every table
                                       // value is non-negative; one invalid or padding character
                                       // makes the combined value negative and drops to the
                                       // per-character path.
                                       int next = position + 4;
                                       if (next <= length) {
                                          accumulator = table[bytes[position] & 0xff] << 18
                                                | table[bytes[position + 1] & 0xff] << 12
                                                | table[bytes[position + 2] & 0xff] << 6
                                                | table[bytes[position + 3] & 0xff];
                                          if (accumulator >= 0) {
                                             output[written + 2] = (byte)accumulator;
                                             output[written + 1] = (byte)(accumulator >> 8);
                                             output[written] = (byte)(accumulator >> 16);
                                             written += 3;
                                             position = next;
                                             continue;
                                          }
                                       }
                                       if (position >= length) {
                                          break input;
                                       }
                                       break;
                                    }
                                 }

                                 int next = position + 1;
                                 // In the table, -1 means a character to skip and -2 means
                                 // padding; any other negative stops decoding as an error.
                                 int value = table[bytes[position] & 0xff];
                                 // Stage counts characters taken in the current group (0 to 3); 4
                                 // means one padding seen after two characters, 5 means the group
                                 // is complete after padding.
                                 if (stage != 0) {
                                    if (stage != 1) {
                                       if (stage != 2) {
                                          if (stage != 3) {
                                             if (stage != 4) {
                                                if (stage == 5 && value != -1) {
                                                   break;
                                                }
                                             } else if (value == -2) {
                                                stage++;
                                             } else if (value != -1) {
                                                break;
                                             }
                                          } else if (value >= 0) {
                                             accumulator = accumulator << 6 | value;
                                             output[written + 2] = (byte)accumulator;
                                             output[written + 1] = (byte)(accumulator >> 8);
                                             output[written] = (byte)(accumulator >> 16);
                                             written += 3;
                                             stage = 0;
                                          } else if (value == -2) {
                                             // Three characters then padding hold 18 bits, giving
                                             // two bytes.
                                             output[written + 1] = (byte)(accumulator >> 2);
                                             output[written] = (byte)(accumulator >> 10);
                                             written += 2;
                                             stage = 5;
                                          } else if (value != -1) {
                                             break;
                                          }
                                       } else if (value < 0) {
                                          if (value == -2) {
                                             // Two characters then padding hold 12 bits, giving
                                             // one byte.
                                             output[written] = (byte)(accumulator >> 4);
                                             written++;
                                             stage = 4;
                                          } else if (value != -1) {
                                             break;
                                          }
                                       } else {
                                          value |= accumulator << 6;
                                          stage++;
                                          accumulator = value;
                                       }
                                    } else if (value < 0) {
                                       if (value != -1) {
                                          break;
                                       }
                                    } else {
                                       value |= accumulator << 6;
                                       stage++;
                                       accumulator = value;
                                    }
                                 } else if (value < 0) {
                                    if (value != -1) {
                                       break;
                                    }
                                 } else {
                                    stage++;
                                    accumulator = value;
                                 }
                                 position = next;
                                 continue;
                              }
                           }

                           // Input ran out: a single leftover character (stage 1) or waiting for a
                           // second pad (stage 4) is rejected as bad base-64.
                           if (stage != 1) {
                              int size;
                              if (stage != 2) {
                                 if (stage != 3) {
                                    if (stage == 4) {
                                       break;
                                    }
                                 } else {
                                    // Three leftover characters without padding still produce two
                                    // bytes.
                                    int nextIndex = written + 1;
                                    output[written] = (byte)(accumulator >> 10);
                                    written += 2;
                                    output[nextIndex] = (byte)(accumulator >> 2);
                                 }
                                 size = written;
                              } else {
                                 // Two leftover characters without padding produce one byte.
                                 size = written + 1;
                                 output[written] = (byte)(accumulator >> 4);
                              }

                              if (size != capacity) {
                                 byte[] trimmed = new byte[size];
                                 System.arraycopy(output, 0, trimmed, 0, size);
                                 output = trimmed;
                              }

                              packet = new parser.WebSocketFrame("message", output);
                              break decode;
                           }
                           break;
                        }

                        throw new IllegalArgumentException("bad base-64");
                     }

                     packet = parser.PacketParser.decodePacket(encoded);
                  }
               }

               // A packet equal to the error packet is handed on once and ends processing of the
               // remaining packets.
               if (errorPacket.type.equals(packet.type) && ((String)errorPacket.data).equals(packet.data)) {
                  packetHandler.onPacket(errorPacket);
                  break;
               }

               // The handler returning false stops processing of the remaining packets in this
               // payload.
               if (!packetHandler.onPacket(packet)) {
                  break;
               }
            }
         } else {
            packetHandler.onPacket(errorPacket);
         }

         // Skipped when the transport's state is 3; otherwise polling clears and "pollComplete" is
         // emitted. Another poll starts only when the state is 2.
         if (transport.state != 3) {
            transport.polling = false;
            transport.emit("pollComplete");
            if (transport.state == 2) {
               transport.poll();
            } else if (logger.isLoggable(Level.FINE)) {
               int state = transport.state;
               logger.fine(new StringBuilder("ignoring poll - transport state '")
                     .append(state != 1
                     ? state != 2 ? state != 3 ? state != 4 ? "null" : "PAUSED" : "CLOSED" : "OPEN" : "OPENING")
                     .append("'").toString());
            }
         }
         return;
      }
      case 10: {
         transports.WebSocketTransport webSocket = ((transports.WebSocketEventHandler)this.second).webSocket;
         webSocket.emit("responseHeaders", (Map)this.first);
         // State is set before "open" is emitted, so listeners already see the new state and a
         // writable socket.
         webSocket.state = 2;
         webSocket.writable = true;
         webSocket.emit("open");
         return;
      }
      case 11: {
         events.EventEmitter emitter = ((transports.WebSocketEventHandler)this.second).webSocket;
         Object[] packetArguments = new Object[1];
         byte[] content = ((ByteSequence)this.first).toByteArray();
         Logger logger = transports.WebSocketTransport.webSocketLogger;
         client.PacketCodec codec = parser.PacketParser.codec;
         packetArguments[0] = new parser.WebSocketFrame("message", content);
         emitter.emit("packet", packetArguments);
         return;
      }
      case 12:
         try {
            futureutil.CompleterFuture target = (futureutil.ChainedFuture)this.second;
            // Blocks only briefly here since the input future has completed; cancellation cancels
            // the chained future without interrupting it.
            Object value = FutureValues.getValue((ListenableFuture)this.first);
            androidx.concurrent.futures.k_2 completer = target.completer;
            if (completer != null) {
               completer.b(value);
            }
         } catch (CancellationException e) {
            ((futureutil.ChainedFuture)this.second).cancel(false);
         } catch (ExecutionException e) {
            futureutil.CompleterFuture target = (futureutil.ChainedFuture)this.second;
            Throwable cause = e.getCause();
            androidx.concurrent.futures.k_2 completer = target.completer;
            if (completer != null) {
               completer.d(cause);
            }
         } finally {
            ((futureutil.ChainedFuture)this.second).inputFuture = null;
         }
         return;
      case 13: {
         boolean popupShowing = ((AutoCompleteTextView)this.first).isPopupShowing();
         inputfield.DropdownPopupTask task = (inputfield.DropdownPopupTask)this.second;
         ((DropdownMenuDelegate)task.dropdownDelegate).updateEndIcon(popupShowing);
         ((DropdownMenuDelegate)task.dropdownDelegate).popupShowing = popupShowing;
         return;
      }
      case 14:
         ((EditText)this.first).removeTextChangedListener(((ToggleIconDelegate)((inputfield.EndIconTask)this.second).iconDelegate).textWatcher);
         return;
      case 15:
         ((Application)this.first).unregisterActivityLifecycleCallbacks((androidx.core.app.c_2)this.second);
         return;
      case 16: {
         A0_2 update = (A0_2)this.second;
         androidx.recyclerview.widget.g_2 differ = (androidx.recyclerview.widget.g_2)update.f;
         // Applies the result only if no newer list was submitted since the diff started; stale
         // results are dropped.
         if (differ.g == update.b) {
            List newList = update.d;
            DiffOutcome result = (DiffOutcome)this.first;
            Runnable commitCallback = (Runnable)update.e;
            List previousList = differ.f;
            differ.e = newList;
            // Callers read an unmodifiable view while the mutable list is kept alongside it.
            differ.f = Collections.unmodifiableList(newList);
            // Change events are dispatched after both lists are updated, so callbacks see the new
            // contents.
            result.dispatchTo(differ.a);
            differ.a(previousList, commitCallback);
         }
         return;
      }
      case 17: {
         p_2 itemAnimator = (p_2)this.second;
         ArrayList changes = (ArrayList)this.first;
         for (androidx.recyclerview.widget.n_2 change : (ArrayList<androidx.recyclerview.widget.n_2>)changes) {
            ArrayList running = itemAnimator.r;
            long duration = itemAnimator.f;
            androidx.recyclerview.widget.A0_2 oldHolder = change.a;
            View view;
            if (oldHolder == null) {
               view = null;
            } else {
               view = oldHolder.itemView;
            }

            androidx.recyclerview.widget.A0_2 newHolder = change.b;
            View itemView;
            if (newHolder != null) {
               itemView = newHolder.itemView;
            } else {
               itemView = null;
            }

            // The old view fades out while moving by the position delta; the new view fades in as
            // it moves back to its own place.
            if (view != null) {
               ViewPropertyAnimator animator = view.animate().setDuration(duration);
               running.add(change.a);
               animator.translationX(change.e - change.c);
               animator.translationY(change.f - change.d);
               animator.alpha(0.0F)
                     .setListener(new androidx.recyclerview.widget.m_2(itemAnimator, change, animator, view, 0))
                     .start();
            }

            if (itemView != null) {
               ViewPropertyAnimator animator = itemView.animate();
               running.add(change.b);
               animator.translationX(0.0F).translationY(0.0F).setDuration(duration).alpha(1.0F)
                     .setListener(new androidx.recyclerview.widget.m_2(itemAnimator, change, animator, itemView, 1))
                     .start();
            }
         }

         // Emptied and removed only after every animation is started, so the pending set does not
         // keep a finished batch.
         changes.clear();
         itemAnimator.n.remove(changes);
         return;
      }
      case 18:
         e9_2.a((e9_2)this.second).a((SystemEvent)this.first);
         return;
      case 19:
         u6.a((u6)this.second).a((ActivityEvent)this.first);
         return;
      case 20:
         ((coroutine.ResumableContinuation)this.second).resumeOn((TaskDispatcher)this.first, Unit.INSTANCE);
         return;
      case 21: {
         loading.LoaderTask task = (loading.LoaderTask)this.second;
         Object data = this.first;
         // Either cancel or completion is dispatched, never both; status 3 is set after either.
         if (task.cancelled.get()) {
            task.loader.dispatchOnCancelled(task, data);
         } else {
            task.loader.dispatchOnLoadComplete(task, data);
         }

         task.status = 3;
         return;
      }
      default: {
         dragging.DragHelper dragHelper = ((SwipeDismissBehavior)this.second).a;
         if (dragHelper != null && dragHelper.continueSettling()) {
            View view = (View)this.first;
            WeakHashMap animators = ViewAnimators.animatorMap;
            // Reposts itself on each frame until settling ends or no drag helper exists.
            view.postOnAnimation(this);
         }
         return;
      }
      }
   }

   @Override
   public String toString() {
      String text;
      switch(this.mode) {
      case 0:
         // Only mode 0 gets a custom description, listing the callback; other modes use the
         // default object text.
         DescriptionBuilder description = new DescriptionBuilder(DispatchRunnable.class.getSimpleName(), 17);
         ResultCallback callback = (ResultCallback)this.second;
         holders.ValueNode node = new holders.ValueNode(9, false);
         ((holders.ValueNode)description.tail).next = node;
         description.tail = node;
         node.value = callback;
         text = description.toString();
         break;
      default:
         text = super.toString();
      }

      return text;
   }
}
