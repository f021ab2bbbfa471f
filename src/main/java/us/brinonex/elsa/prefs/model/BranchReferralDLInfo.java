package us.brinonex.elsa.prefs.model;

import com.google.gson.annotations.SerializedName;

import us.brinonex.elsa.utils.StringUtils;

/**
 * Referral deep-link data; Gson field names are fixed by the SerializedName keys, so renaming a
 * Java field is safe but changing a key breaks stored or received JSON.
 */
public class BranchReferralDLInfo {

    @SerializedName("referral_link")
    private final String referralLink;

    @SerializedName("referral_id")
    private final String referralId;

    @SerializedName("user_name")
    private final String userName;

    @SerializedName("user_id")
    private final String userId;

    @SerializedName("sender_reward_text")
    private final String senderRewardText;

    @SerializedName("receiver_reward_text")
    private final String receiverRewardText;

    /**
     * Mutable unlike the other strings so the reward can be replaced after the link is parsed.
     */
    @SerializedName("reward")
    private String reward;

    @SerializedName("channel")
    private final String channel;

    @SerializedName("is_referral_activated")
    private boolean isReferralActivated;

    @SerializedName("referral_activated_info_shown")
    private boolean isReferralActivatedInfoShown;


    /**
     * New links start neither activated nor with the activation info shown.
     */
    public BranchReferralDLInfo(String referralLink, String referralId, String userName, String userId,
                                String senderRewardText, String receiverRewardText, String reward, String channel) {
        this(referralLink, referralId, userName, userId, senderRewardText,
                receiverRewardText, reward, channel, false, false);
    }

    public BranchReferralDLInfo(String referralLink, String referralId, String userName, String userId,
                                String senderRewardText, String receiverRewardText, String reward,
                                String channel, boolean referralActivated,
                                boolean isReferralActivatedInfoShown) {
        this.referralLink = referralLink;
        this.referralId = referralId;
        this.userName = userName;
        this.userId = userId;
        this.senderRewardText = senderRewardText;
        this.receiverRewardText = receiverRewardText;
        this.reward = reward;
        this.channel = channel;
        this.isReferralActivated = referralActivated;
        this.isReferralActivatedInfoShown = isReferralActivatedInfoShown;
    }

    /**
     * Uses empty strings rather than nulls, so getters never return null and isReferralAvailable
     * is false.
     */
    public static BranchReferralDLInfo getDefault() {
        return new BranchReferralDLInfo("", "", "",
                "", "", "", "", "",
                false, false);
    }

    public String getChannel() {
        return channel;
    }

    public String getReceiverRewardText() {
        return receiverRewardText;
    }

    public String getReferralId() {
        return referralId;
    }

    public String getReferralLink() {
        return referralLink;
    }

    public String getReward() {
        return reward;
    }

    public String getSenderRewardText() {
        return senderRewardText;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isReferralActivated() {
        return isReferralActivated;
    }

    public boolean isReferralActivatedInfoShown() {
        return isReferralActivatedInfoShown;
    }

    /**
     * A referral counts as available only when its id is non-null and non-empty; the other fields
     * are not checked.
     */
    public boolean isReferralAvailable() {
        return !StringUtils.isNullOrEmpty(referralId);
    }

    public void setReferralActivated(boolean referralActivated) {
        isReferralActivated = referralActivated;
    }

    public void setReferralActivatedInfoShown(boolean referralActivatedInfoShown) {
        isReferralActivatedInfoShown = referralActivatedInfoShown;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }
}
