/*
 * Gson-read settings holding one enabled flag, which is null when absent.
 */
package organizationmodel;

/**
 * Settings the user server keeps for the organizations a user belongs to.
 */
public class OrganizationSettings {
    private Boolean enabled;

    public Boolean getEnabled() {
        return enabled;
    }
}
