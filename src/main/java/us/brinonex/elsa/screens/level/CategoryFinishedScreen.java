package us.brinonex.elsa.screens.level;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.home.HomeScreenActivity;

/**
 * Shown when a category is completed; its only action leads back to the Home screen.
 */
public class CategoryFinishedScreen extends ScreenBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category_finished_sceen);

        TextView finishedText = (TextView) findViewById(R.id.category_finished_text);
        finishedText.setText(getString(R.string.congratulation_expert_topic));

        //Click continue button.
        Button continueBtn = (Button) findViewById(R.id.continue_button);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Go back to Home screen.
                Intent intent = new Intent(CategoryFinishedScreen.this, HomeScreenActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing Home activity in the task and closes
                // every screen stacked above it, so Back from Home does not return to the finished
                // lesson flow.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Closes this screen as well, in case Home was not already in the back stack and
                // so nothing above it was cleared.
                finish();
            }
        });
    }

    @Override
    public String getScreenName() {
        return "Elsa Category Finished Screen";
    }
}
