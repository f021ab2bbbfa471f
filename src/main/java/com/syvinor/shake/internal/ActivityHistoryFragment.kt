package com.syvinor.shake.internal

import com.syvinor.shake.R

internal class ActivityHistoryFragment : ScreenFragment(R.string.shake_sdk_activity_history_screen_title)
