package us.brinonex.elsa.screens.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.base.ScreenBase;

/**
 * Shown after the onboarding levels; forwards the sign-in flag to TrialActivity.
 */
public class CongratulationActivity extends ScreenBase implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elsa_conquered_three_level);
        TextView btContinue = findViewById(R.id.bt_continue);
        btContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_continue) {
            Intent intent = new Intent(this, TrialActivity.class);
            // Passes the sign-in flag on, defaulting to false when absent.
            intent.putExtra("sign.in.screen.key", getIntent().getBooleanExtra("sign.in.screen.key", false));
            startActivity(intent);
            // Finished so back from the trial screen does not return here.
            finish();
        }
    }

    @Override
    public String getScreenName() {
        return "Elsa Congratulation Screen";
    }
}
