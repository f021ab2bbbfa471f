/*
 * Holds one theme read from JSON by Gson: a numeric id and a string themeId, a sort order, UI
 * element entries, and per-language name and description maps. The two language lookups both try
 * the requested language and then English. They differ only in the last fallback, which is name
 * for names and an empty string for descriptions.
 */
package us.brinonex.elsa.api.content.server.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import java.util.Map;

public class Theme {
    @SerializedName("id")
    private int id;

    @SerializedName("theme_id")
    private String themeId;

    @SerializedName("name")
    private String name;

    @SerializedName("names_i18n")
    private Map<String, String> namesI18n;

    @SerializedName("description_i18n")
    private Map<String, String> descriptionI18n;

    @SerializedName("icon_link")
    private String iconLink;

    @SerializedName("order")
    private int order;

    @SerializedName("user_interface_elements")
    private List<UserInterfaceElement> userInterfaceElements;

    /**
     * The value constructor does not set this, so a Theme built in code always reports false from
     * isHomeScreen, and only Gson can set it.
     */
    @SerializedName("home_screen")
    private boolean homeScreen;

    public Theme() {
    }

    public Theme(int id, String themeId, String name, Map<String, String> namesI18n, Map<String, String> descriptionI18n, String iconLink, int order, List<UserInterfaceElement> userInterfaceElements) {
        this.id = id;
        this.themeId = themeId;
        this.name = name;
        this.namesI18n = namesI18n;
        this.descriptionI18n = descriptionI18n;
        this.iconLink = iconLink;
        this.order = order;
        this.userInterfaceElements = userInterfaceElements;
    }

    public int getId() {
        return id;
    }

    public String getThemeId() {
        return themeId;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getNamesI18n() {
        return namesI18n;
    }

    public Map<String, String> getDescriptionI18n() {
        return descriptionI18n;
    }

    public String getIconLink() {
        return iconLink;
    }

    public int getOrder() {
        return order;
    }

    public boolean isHomeScreen() {
        return homeScreen;
    }

    public List<UserInterfaceElement> getUserInterfaceElements() {
        return userInterfaceElements;
    }

    /** The text for the language, else the English one, else name. */
    public String getNamesI18n(String language) {
        // Example: with namesI18n {"en": "Business", "es": "Negocios"}, language "es" returns
        // "Negocios" and "de" returns "Business".
        String text = namesI18n != null && language != null ? namesI18n.get(language) : null;
        if (text == null && namesI18n != null) {
            text = namesI18n.get("en");
        }
        return text != null ? text : name;
    }

    /** The text for the language, else the English one, else "". */
    public String getDescriptionI18n(String language) {
        String text = descriptionI18n != null && language != null ? descriptionI18n.get(language) : null;
        if (text == null && descriptionI18n != null) {
            text = descriptionI18n.get("en");
        }
        // Returns "" rather than null, so callers can show the result directly. A null map, or a
        // map with neither the language nor "en", ends here.
        return text != null ? text : "";
    }

}
