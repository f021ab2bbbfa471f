/*
 * Holds country_code, country and city as plain strings, and nothing here checks their format. Any
 * key the reply omits stays null, and the three-argument constructor stores nulls as given.
 */
package us.brinonex.elsa.api.user.server.model.receive;

import com.google.gson.annotations.SerializedName;

public class CountryInfo {
    @SerializedName("country_code")
    private String countryCode;

    @SerializedName("country")
    private String country;

    @SerializedName("city")
    private String city;

    public CountryInfo() {
    }

    public CountryInfo(String countryCode, String country, String city) {
        this.countryCode = countryCode;
        this.country = country;
        this.city = city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }
}
