package com.syvinor.shake.internal

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.syvinor.shake.R
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * The messages of one ticket, newest last, as they arrive in the local store.
 */
internal class ChatFragment : ScreenFragment(R.string.shake_sdk_chat_title) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ticketId = arguments?.getSerializable("ticketId") as? String ?: ""
        val repository = ServiceLocator.getTicketRepository() ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            repository.getChatChannel(ticketId).collect { messages ->
                adapter.submitList(messages.mapIndexed { index, message ->
                    TextComponent(text = message.body ?: "", id = index, tag = "chat_message")
                })
            }
        }
    }
}
