/*
 * When the star rating check completes, reads the finished game from GlobalContext and chains two
 * popups. The user info check runs first, and its callback starts the planet progress check. The
 * skill score from before the game is captured at construction and passed on unchanged.
 */
package us.brinonex.elsa.screens.game.result;

import us.brinonex.elsa.game.FinishedGameData;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.dialogs.StoreRatingPopupHandler;
import us.brinonex.elsa.screens.dialogs.UserInfoCollectorPopupHandler;
import us.brinonex.elsa.screens.helper.PlanetProgressPopupHandler;

/**
 * Runs the popups that follow the star rating check of a report: the user info popup, then the
 * planet progress popup for the finished lesson's module.
 */
class StarRatingListener implements StoreRatingPopupHandler.StarRatingListener {
    private final ScreenBase screen;
    private final float prevSkillScore;

    StarRatingListener(ScreenBase screen, float prevSkillScore) {
        this.screen = screen;
        this.prevSkillScore = prevSkillScore;
    }

    @Override
    public void onCheckComplete() {
        FinishedGameData gameData = GlobalContext.get(GlobalContext.FINISHED_GAME_DATA);
        // The stored order id is shifted by one, so 4 becomes 5; no game data, or an order id of
        // -1, gives -1.
        int orderId = gameData != null && gameData.getOrderId() != -1 ? gameData.getOrderId() + 1 : -1;
        String moduleId = gameData != null ? gameData.getModuleId() : null;
        new UserInfoCollectorPopupHandler(screen).check(orderId,
                () -> new PlanetProgressPopupHandler(screen).check(prevSkillScore, moduleId));
    }
}
