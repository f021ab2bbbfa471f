/*
 * Holds one module of the user's state as mapped by Gson: a module id and the lesson ids listed
 * under it, both null when their keys are absent.
 */
package us.brinonex.elsa.api.user.server.model.receive.state;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class UserStateModule {
    @SerializedName("module_id")
    private String moduleId;

    @SerializedName("lessons")
    private List<String> lessons;

    public UserStateModule() {
    }

    public UserStateModule(String moduleId, List<String> lessons) {
        this.moduleId = moduleId;
        this.lessons = lessons;
    }

    public String getModuleId() {
        return moduleId;
    }

    public List<String> getLessons() {
        return lessons;
    }
}
