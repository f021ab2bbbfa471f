package com.syvinor.shake.internal

import com.syvinor.shake.R

internal class NewChatFragment : ScreenFragment(R.string.shake_sdk_new_chat_title)
