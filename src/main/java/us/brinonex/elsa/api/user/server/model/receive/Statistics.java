/*
 * One day's activity entry. day is kept as the raw string received, while lessonsDone and
 * secondsSpent are primitive ints, so an entry missing either key reads as 0. Entries arrive as
 * elements of StatisticsResult's list.
 */
package us.brinonex.elsa.api.user.server.model.receive;

import com.google.gson.annotations.SerializedName;

public class Statistics {
    @SerializedName("day")
    private String day;

    @SerializedName("lessons_done")
    private int lessonsDone;

    @SerializedName("seconds_spent")
    private int secondsSpent;

    public Statistics() {
    }

    public Statistics(String day, int lessonsDone, int secondsSpent) {
        this.day = day;
        this.lessonsDone = lessonsDone;
        this.secondsSpent = secondsSpent;
    }

    public String getDay() {
        return day;
    }

    public int getLessonsDone() {
        return lessonsDone;
    }

    public int getSecondsSpent() {
        return secondsSpent;
    }
}
