package us.brinonex.elsa.screens.game.base

object GameViews {
    //Linkage char.
    const val LINKAGE_CHAR = '‿'
}
