package us.brinonex.elsa.screens.game.helper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.game.base.GameInterface;

/**
 * Menu for the search screen: the feedback and restart entries are hidden, leaving resume and back
 * to home.
 */
public class SearchScreenMenuDialogHelper extends MenuDialogHelper {

    public SearchScreenMenuDialogHelper(GameInterface gameInterface) {
        super(gameInterface);
    }

    @Override
    public void showMenuDialogBox(View view) {
        // Without a view there is no parent for inflation, so no dialog is shown.
        if (view == null) {
            return;
        }

        menuDialog = new Dialog(activity, R.style.Password_Dialog_No_Border);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogRoot = inflater.inflate(R.layout.game_menu_dialog_box,
                (ViewGroup) view.getParent(), false);

        dialogRoot.findViewById(R.id.feedback).setVisibility(View.GONE);
        dialogRoot.findViewById(R.id.restart_level).setVisibility(View.GONE);

        dialogRoot.findViewById(R.id.back_to_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first runs the cancel listener, which refreshes the button
                // visibility, before the level is quit.
                menuDialog.cancel();
                gameInterface.quitLevel();
            }
        });

        TextView resume = dialogRoot.findViewById(R.id.resume_game);
        resume.setText(GlobalContext.get(GlobalContext.APP_CONTEXT).getString(R.string.resume));

        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.cancel();
            }
        });

        menuDialog.setContentView(dialogRoot);
        // Only the buttons or the back key can close the dialog, so the cancel listener always
        // runs to restore the buttons.
        menuDialog.setCanceledOnTouchOutside(false);
        menuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                gameInterface.updateButtonVisibility();
            }
        });
        menuDialog.show();
    }
}
