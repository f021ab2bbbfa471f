/*
 * Lists every VolumeType as a radio button labelled with its percentage. The button matching the
 * saved type is checked, and a newly checked button is saved at once.
 */
package us.brinonex.elsa.screens.settings;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.base.ScreenBase;

/**
 * Sound settings: the playback volume the app uses, one choice per volume level.
 */
public class LearningAndSoundSettingsScreenActivity extends ScreenBase {

    @Override
    protected String getScreenName() {
        return "Learning And Sound Settings Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_and_sound_settings);
        findViewById(R.id.back_button).setOnClickListener(view -> finish());

        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        RadioGroup volumeGroup = findViewById(R.id.volume_group);
        // Without preferences the MAX_V0LUME_TYPE option is checked and changes are not saved.
        VolumeType current = prefs != null ? prefs.getPhoneDefinedVolumeType() : VolumeType.MAX_V0LUME_TYPE;
        for (VolumeType volumeType : VolumeType.values()) {
            RadioButton option = new RadioButton(this);
            // View ids are the ordinal plus 1 so each id is positive. The listener subtracts 1 to
            // get the type back, so id 3 maps to the third value.
            option.setId(volumeType.ordinal() + 1);
            // A percentage of 0.5 shows as 50%.
            option.setText(Math.round(volumeType.getPercentage() * 100) + "%");
            volumeGroup.addView(option);
            if (volumeType == current) {
                option.setChecked(true);
            }
        }
        // The listener is set after the loop, so checking the saved option does not trigger a
        // save.
        volumeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // The check skips the -1 a RadioGroup reports when its selection is cleared.
            if (prefs != null && checkedId > 0) {
                prefs.updatePhoneDefinedVolumeType(VolumeType.values()[checkedId - 1]);
            }
        });
    }
}
