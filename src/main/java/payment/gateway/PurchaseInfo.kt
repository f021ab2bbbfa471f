package payment.gateway

import app.billing.PurchaseRecord

import java.util.ArrayList

/**
 * launchBillingFlow reads oldPurchaseToken only for non-inapp product types.
 */
data class PurchaseInfo(
    val allProductIdsPurchased: ArrayList<String>,
    val oldProductId: String?,
    val oldPurchaseToken: String?,
    val orderId: String,
    val infoItem: PurchaseRecord?
)
