package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// This model is used to handle the invite friend screen content,
// success popup contents and the reward of the refer & earn
// feature.
public class InviteFriendModel {
    /**
     * Reward and limits shared across languages, plus the per-language contents.
     */
    @SerializedName("reward_id")
    private final String rewardId;

    /**
     * Both counts read as 0 when the key is absent.
     */
    @SerializedName("reward_lesson_count")
    private final int rewardLessonCount;

    @SerializedName("max_friends")
    private final int maxFriends;

    @SerializedName("contents")
    private final List<InviteFriendContent> contents;

    public InviteFriendModel(String rewardId, int rewardLessonCount, int maxFriends, List<InviteFriendContent> contents) {
        this.rewardId = rewardId;
        this.rewardLessonCount = rewardLessonCount;
        this.maxFriends = maxFriends;
        this.contents = contents;
    }

    public List<InviteFriendContent> getContents() {
        return contents;
    }

    public int getMaxFriends() {
        return maxFriends;
    }

    public String getRewardId() {
        return rewardId;
    }

    public int getRewardLessonCount() {
        return rewardLessonCount;
    }
}
