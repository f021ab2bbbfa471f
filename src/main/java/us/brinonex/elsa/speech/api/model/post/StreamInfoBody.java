package us.brinonex.elsa.speech.api.model.post;

import java.util.List;
import java.util.Map;

import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet;

/**
 * The map is stored as given, not copied, so later changes by the caller show up in the request.
 */
public class StreamInfoBody {
    private final String sentence;
    private final Map<String, String> userInfo;
    private int attempt;
    private List<TranscriptArpabet> transcriptArpabet;
    private List<List<Integer>> phonemeRanges;
    private List<List<Integer>> stressMarkerRanges;
    private String refAudioUrl;
    private List<?> intonationTargets;
    private Map<String, String> pauseWords;
    private String asr;
    private String streamId;

    public StreamInfoBody(String sentence, Map<String, String> userInfo) {
        super();
        this.sentence = sentence;
        this.userInfo = userInfo;
    }

    public StreamInfoBody(String sentence, int attempt, List<TranscriptArpabet> transcriptArpabet,
                          Map<String, String> userInfo, List<List<Integer>> phonemeRanges,
                          List<List<Integer>> stressMarkerRanges, String refAudioUrl, List<?> intonationTargets,
                          Map<String, String> pauseWords) {
        this(sentence, userInfo);
        this.attempt = attempt;
        this.transcriptArpabet = transcriptArpabet;
        this.phonemeRanges = phonemeRanges;
        this.stressMarkerRanges = stressMarkerRanges;
        this.refAudioUrl = refAudioUrl;
        this.intonationTargets = intonationTargets;
        this.pauseWords = pauseWords;
    }

    public StreamInfoBody(String sentence, int attempt, List<TranscriptArpabet> transcriptArpabet,
                          Map<String, String> userInfo, List<List<Integer>> phonemeRanges,
                          List<List<Integer>> stressMarkerRanges, String refAudioUrl, Map<String, String> pauseWords) {
        this(sentence, attempt, transcriptArpabet, userInfo, phonemeRanges, stressMarkerRanges, refAudioUrl, null, pauseWords);
    }

    public StreamInfoBody(String sentence, int attempt, List<TranscriptArpabet> transcriptArpabet,
                          Map<String, String> userInfo, List<List<Integer>> phonemeRanges,
                          List<List<Integer>> stressMarkerRanges, String asr, String streamId) {
        this(sentence, attempt, transcriptArpabet, userInfo, phonemeRanges, stressMarkerRanges, null, null, null);
        this.asr = asr;
        this.streamId = streamId;
    }

    public String getSentence() {
        return sentence;
    }

    public Map<String, String> getUserInfo() {
        return userInfo;
    }
}
