/*
 * Holds a user's referral summary as mapped by Gson: invite and acceptance counts, the
 * ReferralFriend list, the ReferralUnlockedLesson list, a highlight flag, credit counts and a
 * referral code. The counts are primitive ints, so missing keys read as 0, while the lists and the
 * code stay null.
 */
package us.brinonex.elsa.api.user.server.model.receive.referral;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ReferralInfo {
    @SerializedName("num_of_invites_send")
    private int numOfInvitesSend;

    @SerializedName("num_of_friends_accepted")
    private int numOfFriendsAccepted;

    @SerializedName("num_of_new_friends")
    private int numOfNewFriends;

    @SerializedName("referral_friends")
    private List<ReferralFriend> referralFriends;

    @SerializedName("lessons")
    private List<ReferralUnlockedLesson> lessons;

    /**
     * Read through highlightReferrals rather than through a getter named after the field.
     */
    @SerializedName("highlight_bottom")
    private boolean highlightBottom;

    /**
     * Reads as 0 both when the key is absent and when the server sends 0.
     */
    @SerializedName("latest_lesson_rewarded")
    private int latestLessonRewarded;

    @SerializedName("credits_won")
    private int creditsWon;

    @SerializedName("credits_left")
    private int creditsLeft;

    /**
     * Set only by deserialization: the all-argument constructor takes no code, so an object built
     * with it returns null from getReferralCode.
     */
    @SerializedName("referral_code")
    private String referralCode;

    public ReferralInfo() {
    }

    public ReferralInfo(int numOfInvitesSend, int numOfFriendsAccepted, int numOfNewFriends, List<ReferralFriend> referralFriends, List<ReferralUnlockedLesson> lessons, boolean highlightBottom, int latestLessonRewarded, int creditsWon, int creditsLeft) {
        this.numOfInvitesSend = numOfInvitesSend;
        this.numOfFriendsAccepted = numOfFriendsAccepted;
        this.numOfNewFriends = numOfNewFriends;
        this.referralFriends = referralFriends;
        this.lessons = lessons;
        this.highlightBottom = highlightBottom;
        this.latestLessonRewarded = latestLessonRewarded;
        this.creditsWon = creditsWon;
        this.creditsLeft = creditsLeft;
    }

    public int getNumOfInvitesSend() {
        return numOfInvitesSend;
    }

    public int getNumOfFriendsAccepted() {
        return numOfFriendsAccepted;
    }

    public int getNumOfNewFriends() {
        return numOfNewFriends;
    }

    public List<ReferralFriend> getReferralFriends() {
        return referralFriends;
    }

    public List<ReferralUnlockedLesson> getLessons() {
        return lessons;
    }

    /**
     * Returns the "highlight_bottom" flag under a different name; false when the key is absent.
     */
    public boolean highlightReferrals() {
        return highlightBottom;
    }

    public int getLatestLessonRewarded() {
        return latestLessonRewarded;
    }

    public int getCreditsWon() {
        return creditsWon;
    }

    public int getCreditsLeft() {
        return creditsLeft;
    }

    public String getReferralCode() {
        return referralCode;
    }
}
