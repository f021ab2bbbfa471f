package us.brinonex.elsa.screens.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;

public class FirasansToggleButtonAdvancedSoundGame extends LinearLayout {
    private TextView onText;
    private TextView offText;
    private FirasansToggleButton.OnStateChangeListener stateListener;
    // Current state of the toggle button: on (true) or off (false)
    private boolean currentState;

    public FirasansToggleButtonAdvancedSoundGame(Context context) {
        super(context);
        currentState = true;
        init(context, null);
    }

    public FirasansToggleButtonAdvancedSoundGame(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        currentState = true;
        init(context, attrs);
    }

    public FirasansToggleButtonAdvancedSoundGame(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        currentState = true;
        init(context, attrs);
    }

    public boolean getCurrentState() {
        return currentState;
    }

    public void setOnStateChangeListener(FirasansToggleButton.OnStateChangeListener stateListener) {
        this.stateListener = stateListener;
    }

    private void init(final Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.advanced_sound_game_toggle_view, this);

        // Initialize button views.
        onText = (TextView) findViewById(R.id.on);
        offText = (TextView) findViewById(R.id.off);

        final Preference appSettings = GlobalContext.get(GlobalContext.PREFS);

        // The stored preference seeds the state before the listeners exist; the forced click below
        // then only restyles, because the state already matches.
        currentState = appSettings.isAdvancedSoundGameEnabled();

        onText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onText.setTextColor(ContextCompat.getColor(getContext(), R.color.advanced_sound_game_toggle_selected_color));
                onText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.toggle_button_selected_background_v3));

                offText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                offText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));

                // Without a listener nothing is saved or reported, so the state and the preference
                // are changed only once a listener is set; the styling is applied either way.
                if (stateListener != null && !currentState) {
                    currentState = true;
                    stateListener.onStateChanged(true);
                    appSettings.setAdvancedSoundGameEnabled(true);
                }
            }
        });

        offText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                onText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));

                offText.setTextColor(ContextCompat.getColor(getContext(), R.color.advanced_sound_game_toggle_selected_color));
                offText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.toggle_button_selected_background_v3));

                // Mirrors the on handler: it acts only on a real change from on to off, so repeat
                // clicks neither notify nor write the preference again.
                if (stateListener != null && currentState) {
                    currentState = false;
                    stateListener.onStateChanged(false);
                    appSettings.setAdvancedSoundGameEnabled(false);
                }
            }
        });

        // Applies the selected styling for the saved state. Since init runs inside the
        // constructor, no listener is set yet, so this never fires onStateChanged.
        if (appSettings.isAdvancedSoundGameEnabled()) {
            onText.performClick();
        } else {
            offText.performClick();
        }

        // Initialize text to be displayed for each button.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FirasansToggleButton, 0, 0);
            // Index 1 of the FirasansToggleButton styleable is read as the on label and index 0 as
            // the off label; this depends on the attribute order in that styleable.
            String onTextValue = a.getString(1);
            String offTextValue = a.getString(0);
            a.recycle();

            onText.setText(onTextValue);
            offText.setText(offTextValue);
        }
    }
}
