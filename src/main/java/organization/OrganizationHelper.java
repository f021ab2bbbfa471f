/*
 * Each call reads the stored set, overwrites it with the new list and reports whether the two
 * differ as sets. Because the new set is always saved, calling twice with the same list gives true
 * at most once.
 */
package organization;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;

/**
 * Compares the organizations the server reports for a user with the ones seen at the last sign-in,
 * and keeps the new list.
 */
public class OrganizationHelper {
    private static final String ORGANIZATIONS_KEY = "user.organizations";

    /**
     * Null when there are no preferences to compare with.
     */
    public Boolean hasOrganizationsChanged(List<String> newOrganizations) {
        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        if (preference == null) {
            return null;
        }
        SharedPreferences prefs = preference.getPrefs();
        // A null list counts as empty, and duplicates collapse.
        Set<String> current = new HashSet<>(newOrganizations != null ? newOrganizations : new ArrayList<String>());
        // The old set is read before it is overwritten below. On a first run the old set is empty,
        // so an empty list gives false.
        Set<String> previous = prefs.getStringSet(ORGANIZATIONS_KEY, new HashSet<String>());
        prefs.edit().putStringSet(ORGANIZATIONS_KEY, current).apply();
        // Order and repeats are ignored: a stored {a, b} against ["b", "a", "a"] gives false.
        return !previous.equals(current);
    }
}
