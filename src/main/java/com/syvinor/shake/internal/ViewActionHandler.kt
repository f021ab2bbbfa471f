package com.syvinor.shake.internal

import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageButton
import kotlin.jvm.internal.Lambda

internal class ViewActionHandler internal constructor(private val first : Any ,private val second : Any? ,private val third :Any ,private val kind: Int) : Lambda<Unit>(1), Function1<Any , Unit> {

    override fun invoke(value: Any ) {

        when(kind){
            // Kind 0 sends a chat message: the button is dimmed and disabled and the field locked
            // first, so a second tap cannot resend.
            0->{
                val btn : ImageButton =  first as ImageButton
                btn.alpha = 0.3f
                btn.isEnabled = false
                val edtText : EditText? = second as EditText?
                edtText?.isEnabled = false
                NewChatFragment.getChatViewModel(third as NewChatFragment)
                    ?.sendMessage(edtText?.text.toString())
                // Cleared only after the text has been read for sending.
                edtText?.setText("")
            }
            else->{
                val viewHolder : u3.e_2 = first as u3.e_2
                val observer : ViewTreeObserver = second as ViewTreeObserver
                val listener : u3.h_2 = third as u3.h_2
                // A dead ViewTreeObserver throws on removal, so the view's current observer is
                // used instead.
                if (observer.isAlive) {
                    observer.removeOnPreDrawListener(listener)
                } else {
                    viewHolder.a.viewTreeObserver.removeOnPreDrawListener(listener)
                }
            }
        }

    }

}
