package com.syvinor.shake.internal

import com.syvinor.shake.R

internal class InspectFragment : ScreenFragment(R.string.shake_sdk_inspect_ticket_title)
