package us.brinonex.elsa.prefs.model

/**
 * itemId may be null; itemTypeExplore never is.
 */
class SavedItemModel(val itemTypeExplore: String, val itemId: String?)
