package books

import com.google.gson.annotations.SerializedName
import ui.TopicItem

/**
 * One publisher's book as sold in the store: its bundle product (every unit of the book) and the
 * units sold one by one.
 */
class BookData(
    @SerializedName("publisher_id") val publisherId: String? = null,
    @SerializedName("bundle_product_id") val bundleProductId: String? = null,
    @SerializedName("topics") val topics: List<TopicItem>? = null,
    @SerializedName("logo_link") val logoLink: String? = null,
    @SerializedName("bundle_image_link") val bundleImageLink: String? = null,
    /** Bundle products by the number of units they sell. */
    @SerializedName("bundle_product_ids") val bundleProductIds: Map<String, String>? = null
)
