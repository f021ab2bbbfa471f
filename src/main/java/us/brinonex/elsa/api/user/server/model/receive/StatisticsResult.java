/*
 * Wraps the "statistics" array as a list of Statistics entries; the list is null, not empty, when
 * the key is absent.
 */
package us.brinonex.elsa.api.user.server.model.receive;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class StatisticsResult {
    @SerializedName("statistics")
    private List<Statistics> statistics;

    public StatisticsResult() {
    }

    public StatisticsResult(List<Statistics> statistics) {
        this.statistics = statistics;
    }

    public List<Statistics> getStatistics() {
        return statistics;
    }
}
