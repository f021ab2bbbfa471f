package us.brinonex.elsa.screens.home.custom.list.model

import us.brinonex.elsa.firestore.model.CLTag
import us.brinonex.elsa.firestore.model.CLUser
import us.brinonex.elsa.firestore.model.CustomList

/**
 * Groups a list with its user and tag; every part may be null until filled in.
 */
data class CLUserCustom(var customLists : CustomList? = null,
                        var clUser: CLUser? = null,
                        var clTag: CLTag? = null)
