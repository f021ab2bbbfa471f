package com.syvinor.shake.internal

/**
 * Item whose id and viewType both default, to an empty id and 0.
 */
internal class IdentifiedItem internal constructor(id: String = "",viewType:Int=0,) : BaseItem(id,viewType)
