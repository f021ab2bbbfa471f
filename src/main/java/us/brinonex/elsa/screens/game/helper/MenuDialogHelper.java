/*
 * Builds a pause dialog over the game and routes its three buttons to the GameInterface. The
 * dialog's cancel listener is the one place that resumes the level. Resume and back to home both
 * cancel, so they resume first, while restart dismisses and skips the resume. Each show creates a
 * new dialog in menuDialog, and isMenuDialogShowing reads whichever one is current.
 */
package us.brinonex.elsa.screens.game.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.game.base.GameInterface;

/**
 * The pause menu of a game: resume, restart the level, or back to home.
 */
public class MenuDialogHelper {

    protected final GameInterface gameInterface;
    protected final Activity activity;
    protected Dialog menuDialog;

    public MenuDialogHelper(GameInterface gameInterface) {
        this.gameInterface = gameInterface;
        this.activity = gameInterface.getActivity();
    }

    public boolean isMenuDialogShowing() {
        return menuDialog != null && menuDialog.isShowing();
    }

    public void showMenuDialogBox(View view) {
        // With no view there is no parent for the inflated layout's params, so nothing is shown
        // and menuDialog keeps its old value.
        if (view == null) {
            return;
        }

        menuDialog = new Dialog(activity, R.style.Password_Dialog_No_Border);
        View dialogRoot = LayoutInflater.from(activity).inflate(R.layout.game_menu_dialog_box,
                (ViewGroup) view.getParent(), false);

        dialogRoot.findViewById(R.id.restart_level).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss, unlike cancel, does not run the cancel listener, so restarting never
                // calls resumeLevel first.
                menuDialog.dismiss();
                gameInterface.restartLevel();
            }
        });

        dialogRoot.findViewById(R.id.back_to_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel runs the cancel listener, so resumeLevel is called before quitLevel.
                menuDialog.cancel();
                gameInterface.quitLevel();
            }
        });

        dialogRoot.findViewById(R.id.resume_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.cancel();
            }
        });

        menuDialog.setContentView(dialogRoot);
        // Outside taps are ignored, but the dialog stays cancelable, so the back key cancels it
        // and resumes the level.
        menuDialog.setCanceledOnTouchOutside(false);
        menuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                gameInterface.resumeLevel();
            }
        });
        menuDialog.show();
    }
}
