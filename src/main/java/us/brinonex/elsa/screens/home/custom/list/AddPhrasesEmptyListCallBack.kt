package us.brinonex.elsa.screens.home.custom.list

import us.brinonex.elsa.utils.AlertUtils

/**
 * Both answers do nothing; the dialog only informs.
 */
class AddPhrasesEmptyListCallBack: AlertUtils.YesNoCallBack {
    override fun onNoButtonPress() {

    }

    override fun onYesButtonPress() {

    }

}
