package us.brinonex.elsa.screens.dialogs.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import us.brinonex.elsa.R;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.game.curriculum.model.PhonemeFeedbackModel;
import us.brinonex.elsa.screens.game.helper.AutoHintDLHelper;
import us.brinonex.elsa.screens.helper.SuccessFailureCallback;
import us.brinonex.elsa.sound.CachedSounds;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Displays the phoneme feedback list.
 */

public class PhonemeFeedbackAdapter extends RecyclerView.Adapter<PhonemeFeedbackAdapter.PhonemeViewHolder> {
    /**
     * Rows are read by adapter position both in binding and in the correct-sound click handler, so
     * this list must match what the adapter was last notified about.
     */
    private final List<PhonemeFeedbackModel> models;
    private final ScreenBase screen;
    private final PlaySoundListener listener;
    /**
     * Shared map from feedback audio link to a downloaded local file path; a hit skips the
     * download, and every successful download adds an entry.
     */
    private final Map<String, String> audioLinkCache;
    private final boolean useV3Layout;
    public PhonemeFeedbackAdapter(List<PhonemeFeedbackModel> models, ScreenBase screen,
                                  PlaySoundListener listener, Map<String, String> audioLinkCache,
                                  boolean useV3Layout) {
        this.models = models;
        this.screen = screen;
        this.listener = listener;
        this.audioLinkCache = audioLinkCache;
        this.useV3Layout = useV3Layout;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindViewHolder(@NotNull final PhonemeFeedbackAdapter.PhonemeViewHolder holder, int position) {
        // The holder stores its adapter position in index so the click handler can find this row's
        // model later.
        final PhonemeFeedbackModel model = models.get(holder.getAdapterPosition());
        holder.index = holder.getAdapterPosition();
        TextView transText = holder.transText;
        holder.feedbackText.setTextColor(ContextCompat.getColor(screen, getScoreColor(model.getScoreType())));
        // For example, a transcription of ae is shown as /ae/.
        transText.setText(TextUtils.concat("/" + model.getTrans() + "/"));
        // The correct-sound button only works when the alphabet value is a key in the cached
        // arpabet sound map; the click handler looks up the same key.
        holder.correctSoundButton.setEnabled(hasArpabetSound(model.getTransAlphabet()));
        // An error type such as "x - y" shows /y/. A value with a bare hyphen gets the generic
        // feedback text instead.
        if (model.getErrorType() != null && model.getErrorType().contains(" - ")) {
            String[] errorAlphabet = model.getErrorType().split(" - ");
            holder.feedbackText.setText(TextUtils.concat("/" + errorAlphabet[1] + "/"));
        } else {
            String feedback = model.getScoreType() == PhonemeScoreType.NORMAL
                    ? screen.getResources().getString(R.string.excellent_feedback) :
                    (model.getScoreType() == PhonemeScoreType.WARNING ?
                            screen.getResources().getString(R.string.almost_feedback) :
                            screen.getResources().getString(R.string.incorrect_feedback));
            holder.feedbackText.setText(feedback);
        }

        // Hint and feedback audio stay hidden for NORMAL scores and for empty feedback text. They
        // are set to GONE here because recycled holders may still show them from an earlier row.
        if (StringUtils.isNullOrEmpty(model.getFeedback()) || model.getScoreType() == PhonemeScoreType.NORMAL) {
            holder.hintText.setVisibility(View.GONE);
            holder.feedbackSoundButton.setVisibility(View.GONE);
        } else {
            holder.hintText.setVisibility(View.VISIBLE);
            holder.hintText.setText(model.getFeedback());
            holder.feedbackSoundButton.setVisibility(View.GONE);
            // When the cache is empty or has no entry for this link, the audio is downloaded. The
            // holder's isDownloading flag stops a second download from starting for the same
            // holder.
            if (audioLinkCache.isEmpty()) {
                downloadFeedbackAudio(model, holder.feedbackSoundButton, holder);
            } else {
                if(audioLinkCache.containsKey(model.getFeedbackAudioLink())){
                      showFeedbackAudio(audioLinkCache.get(model.getFeedbackAudioLink()), holder.feedbackSoundButton);
                }
                else {
                    downloadFeedbackAudio(model, holder.feedbackSoundButton, holder);
                }
            }
        }
    }

    @NotNull
    @Override
    public PhonemeViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(useV3Layout ? R.layout.phoneme_feedback_item_v3 : R.layout.phoneme_feedback_item, parent, false);
        return new PhonemeViewHolder(view);
    }

    /**
     * Picks the color by score and layout version: NORMAL gives green or correct, WARNING gives
     * almost, and every other value, including null, gives red or incorrect.
     */
    private int getScoreColor(PhonemeScoreType scoreType) {
        int colorId = useV3Layout ? R.color.sound_game_v3_incorrect_color : R.color.red;
        if (scoreType == PhonemeScoreType.NORMAL) {
            colorId = useV3Layout ? R.color.sound_game_v3_correct_color : R.color.darker_green;
        } else if (scoreType == PhonemeScoreType.WARNING) {
            colorId = useV3Layout ? R.color.sound_game_v3_almost_correct_color : R.color.color_speak_almost;
        }
        return colorId;
    }

    private boolean hasArpabetSound(String arpabetText) {
        return CachedSounds.getArpabetSoundMapList().containsKey(arpabetText);
    }

    /**
     * Saves the audio under a millisecond-timestamp name in the user search directory. On success
     * the path is cached under the model's link and the button is shown, unless the screen has
     * closed by then.
     */
    private void downloadFeedbackAudio(final PhonemeFeedbackModel model, final ImageView soundIcon, PhonemeViewHolder holder) {
        if (screen.isActivityClosed() || model == null || holder.isDownloading) {
            return;
        }

        String audioUrl = model.getFeedbackAudioLink();
        final String audioFileName = System.currentTimeMillis() + "_" + UUID.randomUUID() + ".mp3";
        final int boundIndex = holder.index;
        final String directory = AppDirectoryPath.USER_SEARCH_DIRECTORY;

        AutoHintDLHelper autoHintDLHelper = new AutoHintDLHelper(audioUrl, audioFileName, directory,
                new SuccessFailureCallback() {
                    @Override
                    public void onSuccess() {
                        // The flag is cleared on both success and failure so this holder can start
                        // another download.
                        holder.isDownloading = false;
                        if (!screen.isActivityClosed()) {
                            // The soundIcon is the one captured when the download started. It is
                            // only shown if the holder is still bound to the same row.
                            String audioFilePath = directory + "/" + audioFileName;
                            audioLinkCache.put(model.getFeedbackAudioLink(), audioFilePath);
                            if (holder.index == boundIndex) {
                                showFeedbackAudio(audioFilePath, soundIcon);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        holder.isDownloading = false;
                    }
                });
        holder.isDownloading = true;
        autoHintDLHelper.startDownloading();
    }

    private void showFeedbackAudio(final String audioFilePath, ImageView soundIcon){
        soundIcon.setVisibility(View.VISIBLE);
        soundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File audioFile = new File(audioFilePath);
                listener.playFeedbackAudio(audioFile);
            }
        });
    }

    public class PhonemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Adapter position recorded at bind time. The click handler reads the model at this index.
         */
        public int index;
        private boolean isDownloading = false;
        private final TextView transText;
        private final TextView feedbackText;
        private final TextView hintText;
        private final ImageView correctSoundButton;
        private final ImageView feedbackSoundButton;

        PhonemeViewHolder(View v) {
            super(v);
            transText = v.findViewById(R.id.tv_trans);
            feedbackText = v.findViewById(R.id.tv_feedback);
            hintText = v.findViewById(R.id.feedback_hint);
            correctSoundButton = v.findViewById(R.id.play_correct_sound);
            correctSoundButton.setOnClickListener(this);
            feedbackSoundButton = v.findViewById(R.id.play_feedback_sound);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.play_correct_sound) {
                PhonemeFeedbackModel phonemeFeedbackModel = models.get(this.index);
                String arpbetText = phonemeFeedbackModel.getTransAlphabet();
                // This can be null when the key has no sound. The button is disabled in that case,
                // so a null only reaches playCorrect if the view is clicked while disabled.
                Integer soundId = CachedSounds.getArpabetSoundMapList().get(arpbetText);
                listener.playCorrect(soundId);
            }
        }
    }

    /**
     * Callbacks for playback; the adapter itself never plays sound.
     */
    public interface PlaySoundListener {
        void playCorrect(Integer id);

        void playFeedbackAudio(File audioFile);
    }
}
