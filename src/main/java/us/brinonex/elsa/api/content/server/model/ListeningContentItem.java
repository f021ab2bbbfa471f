/*
 * Gson model of one listening choice: its index, sentence and transcription, plus an audio and an
 * image, each given as a link and a path. Only the two paths have setters, so they can change
 * after parsing while the links stay as read.
 */
package us.brinonex.elsa.api.content.server.model;

import com.google.gson.annotations.SerializedName;

public class ListeningContentItem {
    @SerializedName("index")
    private int index;

    @SerializedName("sentence")
    private String sentence;

    @SerializedName("transcription")
    private String transcription;

    @SerializedName("audio_link")
    private String audioLink;

    /**
     * Path fields can be overwritten through setAudioPath and setImagePath, while the link fields
     * cannot.
     */
    @SerializedName("audio_path")
    private String audioPath;

    @SerializedName("image_link")
    private String imageLink;

    @SerializedName("image_path")
    private String imagePath;

    public ListeningContentItem() {
    }

    public ListeningContentItem(int index, String sentence, String transcription, String audioLink, String audioPath, String imageLink, String imagePath) {
        this.index = index;
        this.sentence = sentence;
        this.transcription = transcription;
        this.audioLink = audioLink;
        this.audioPath = audioPath;
        this.imageLink = imageLink;
        this.imagePath = imagePath;
    }

    public int getIndex() {
        return index;
    }

    public String getSentence() {
        return sentence;
    }

    public String getTranscription() {
        return transcription;
    }

    public String getAudioLink() {
        return audioLink;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
