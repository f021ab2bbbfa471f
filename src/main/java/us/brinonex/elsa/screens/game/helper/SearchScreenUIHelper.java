package us.brinonex.elsa.screens.game.helper;

import android.view.View;

import us.brinonex.elsa.screens.game.base.GameInterface;

public class SearchScreenUIHelper extends UIHelper {

    public SearchScreenUIHelper(GameInterface gameInterface, View rootView) {
        super(gameInterface, rootView);
        // Replaces the default menu helper made by the UIHelper constructor.
        menuDialogHelper = new SearchScreenMenuDialogHelper(gameInterface);
    }
}
