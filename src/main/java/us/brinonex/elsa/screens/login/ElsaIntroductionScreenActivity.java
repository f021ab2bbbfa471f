package us.brinonex.elsa.screens.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.base.ScreenBase;

public class ElsaIntroductionScreenActivity extends ScreenBase {
    @Override
    protected String getScreenName() {
        return "Elsa Introduction Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elsa_introduction_screen);

        //Get Started button.
        Button getStartedButton = (Button) findViewById(R.id.get_started_button);

        TextView loginView = (TextView) findViewById(R.id.login_textview);

        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ElsaIntroductionScreenActivity.this, SignInSignUpScreenActivity.class);
                // The extra asks the sign-in/sign-up screen to open on its sign-in side rather
                // than sign-up.
                intent.putExtra("sign.in.screen.key", true);
                startActivity(intent);
            }
        });

        // On Click listener for Get Started button.
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go to next page.
                startActivity(new Intent(ElsaIntroductionScreenActivity.this, ElsaOnBoardingActivity.class));
            }
        });

        TextView textView = (TextView) findViewById(R.id.link);
        // Without LinkMovementMethod, links in this text render but taps on them are ignored.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
