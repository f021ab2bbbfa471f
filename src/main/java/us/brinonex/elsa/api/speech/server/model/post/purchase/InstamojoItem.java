/*
 * Holds the item and buyer details for a purchase request: the product sku plus the buyer's email,
 * phone and name. Each is a string under a key of the same name. Values are set once through the
 * constructor, and there are no setters.
 */
package us.brinonex.elsa.api.speech.server.model.post.purchase;

import com.google.gson.annotations.SerializedName;

public class InstamojoItem {
    @SerializedName("sku")
    private String sku;

    @SerializedName("email")
    private String email;

    @SerializedName("phone")
    private String phone;

    @SerializedName("name")
    private String name;

    public InstamojoItem() {
    }

    public InstamojoItem(String sku, String email, String phone, String name) {
        this.sku = sku;
        this.email = email;
        this.phone = phone;
        this.name = name;
    }

    public String getSku() {
        return sku;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }
}
