package payment.gateway

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.google.android.gms.internal.play_billing.zzbl
import com.google.android.gms.internal.play_billing.zzca
import com.google.android.gms.internal.play_billing.zzjs

import D3.p_2
import D3.q_2
import D3.t_2

import app.billing.PendingPurchase
import app.billing.ProductPrice
import app.billing.PurchaseRecord

class PurchaseHandler(
    val activity: Activity,
    connectionCallback: PurchaseCallback,
    val listener: PurchaseCallback
) {

    val productDetailsList = ArrayList<PendingPurchase>()
    var productId = ""
    val lock = O5.e_2(29)
    var retryCount = 0
    /**
     * Last known result, reported to callers when the client is not ready; endConnection sets it
     * to code -1.
     */
    var latestBillingResult: D3.h_2? = null
    val billingClient: D3.c_2

    init {
        productDetailsList.clear()

        val builder = D3.a_2(activity)
        builder.b = O5.e_2(8)
        builder.c = this
        if (activity == null) {
            throw IllegalArgumentException("Please provide a valid Context.")
        }
        if (builder.c == null) {
            throw IllegalArgumentException("Please provide a valid listener for purchases updates.")
        }
        if (builder.b == null) {
            throw IllegalArgumentException("Pending purchases for one-time products must be supported.")
        }

        // builder.a() chooses between the two client types; the purchases listener is always this
        // handler.
        this.billingClient = if (builder.c != null) {
            val pendingPurchasesParams = builder.b as O5.e_2
            val purchasesListener = builder.c as PurchaseHandler
            if (builder.a()) {
                D3.A_2(pendingPurchasesParams, activity, purchasesListener, builder)
            } else {
                D3.c_2(pendingPurchasesParams, activity, purchasesListener, builder)
            }
        } else {
            val pendingPurchasesParams = builder.b as O5.e_2
            if (builder.a()) {
                D3.A_2(pendingPurchasesParams, activity, builder)
            } else {
                D3.c_2(pendingPurchasesParams, activity, builder)
            }
        }

        // Connects only if the client is not ready yet; each public call checks readiness again.
        if (!billingClient.B()) {
            billingClient.d(A.f_2(13, this, connectionCallback))
        }
    }

    fun restorePurchases(subscriptionProductIds: String?, productType: String, restoreStatusListener: RestoreState) {

        val purchasesList = ArrayList<PurchaseRecord>()

        // When the client is not ready, the query counts as failed and completeRestore runs at
        // once, so the overall restore can still finish. firstError keeps only the earliest
        // result.
        if (!billingClient.B()) {
            val latest = if (billingClient.B()) null else this.latestBillingResult
            // queryType 0 is reported as the subscription query; any other value is reported as
            // in-app.
            when (restoreStatusListener.queryType) {
                0 -> {
                    restoreStatusListener.failedQueries.element = restoreStatusListener.failedQueries.element + 1
                    restoreStatusListener.errors.add("Subscription restore: " + "Billing Client is not ready")
                    if (restoreStatusListener.firstError.element == null) restoreStatusListener.firstError.element = latest
                    PaymentGatewayPlugin.completeRestore(
                        restoreStatusListener.completedQueries, restoreStatusListener.purchases, restoreStatusListener.plugin,
                        restoreStatusListener.failedQueries,
                        restoreStatusListener.errors, restoreStatusListener.firstError, restoreStatusListener.cancelledQueries
                    )
                }
                else -> {
                    restoreStatusListener.failedQueries.element = restoreStatusListener.failedQueries.element + 1
                    restoreStatusListener.errors.add("In-app restore: Billing Client is not ready")
                    if (restoreStatusListener.firstError.element == null) restoreStatusListener.firstError.element = latest
                    PaymentGatewayPlugin.completeRestore(
                        restoreStatusListener.completedQueries, restoreStatusListener.purchases, restoreStatusListener.plugin,
                        restoreStatusListener.failedQueries,
                        restoreStatusListener.errors, restoreStatusListener.firstError, restoreStatusListener.cancelledQueries
                    )
                }
            }
            return
        }

        val callback = BillingCallbackAdapter(this, subscriptionProductIds, purchasesList, restoreStatusListener, 1)

        // Execute the async call
        val queryPurchaseParams = t_2(billingClient, callback, productType)
        val timeoutTask = e6.c_2(3, billingClient, callback)
        // Results go to the caller's looper when it has one, otherwise to the client's own
        // handler.
        val handler = if (Looper.myLooper() == null) {
            billingClient.e
        } else {
            Handler(Looper.myLooper()!!)
        }

        val future = D3.c_2.f(
            queryPurchaseParams,
            30000L,
            timeoutTask,
            handler,
            billingClient.e()
        )

        // A null future means the query did not start, but the callback is still invoked once with
        // the client's current result.
        if (future == null) {
            val result = billingClient.i()
            billingClient.q(9, result, zzjs.MISSING_RESULT_FROM_EXECUTE_ASYNC)
            callback.onPurchasesUpdated(result, zzca.zzk())
        }
    }

    fun queryProductDetailsWithRetry(
        listener: ProductQueryListener,
        productType: String,
        productIds: ArrayList<String>
    ) {
        // While the client is not ready and retryCount is below 20, a retry is posted to the main
        // looper after 100 ms. From 20 on, the call fails with the last known result.
        if (!billingClient.B()) {
            if (retryCount < 20) {
                Handler(Looper.getMainLooper()).postDelayed(
                    D.j0_2(
                        this,
                        productIds,
                        productType,
                        listener,
                        1
                    ), 100
                )
            } else {
                val latest = if (billingClient.B()) null else this.latestBillingResult
                listener.onQueryFailed("Maximum  API Try", latest)
            }
        } else {
            queryProductDetailsNow(listener, productType, productIds)
        }
    }

    /**
     * Returns the first entry whose id matches, whose rawPrice parses and whose label is
     * non-empty. A match failing either check does not stop the search. Returns null when
     * b_2.A(productId) is true or the list is empty.
     */
    fun getProductPrice(productId: String?): ProductPrice? {
        if (!android.support.v4.media.session.b_2.A(productId) && this.productDetailsList.isNotEmpty()) {
            for (productDetails in productDetailsList) {
                if (android.support.v4.media.session.b_2.s(productDetails.productId, productId)) {
                    val price = productDetails.label
                    val amount = a.a_2.w(productDetails.rawPrice)
                    if (amount != null && price.length > 0) {
                        return ProductPrice(price, amount)
                    }
                }
            }
        }
        return null
    }

    /**
     * Throws IllegalArgumentException to the caller before any request is sent, for a
     * "first_party" type, an empty id list, or mixed product types.
     */
    fun queryProductDetailsNow(
        listener: ProductQueryListener,
        productType: String,
        productIds: ArrayList<String>
    ) {
        val productList = ArrayList<q_2>()

        productIds.forEach { productId ->
            val builder = B1.v_2()
            builder.b = productId
            builder.c = productType

            if (productType == "first_party") {
                throw IllegalArgumentException("Serialized doc id must be provided for first party products.")
            }
            if (builder.b == null) {
                throw IllegalArgumentException("Product id must be provided.")
            }

            productList.add(q_2(builder))
        }

        val params = p_2()
        if (productList.isEmpty()) {
            throw IllegalArgumentException("Product list cannot be empty.")
        }

        val productTypes = HashSet<String>()
        for (product in productList) {
            // play_pass_subs is left out of the uniformity check, so it may be mixed with one
            // other type.
            if (product.b != "play_pass_subs") {
                productTypes.add(product.b)
            }
        }
        if (productTypes.size > 1) {
            throw IllegalArgumentException("All products should be of the same product type.")
        }

        params.a = zzca.zzj(productList)

        if (params.a == null) {
            throw IllegalArgumentException("Product list must be set to a non empty list.")
        }

        val validatedParams = p_2()
        validatedParams.a = params.a
        val callback = C.i_2(4, this, listener)
        billingClient.c(validatedParams, callback)
    }

    /**
     * Does nothing when the client is not ready. Afterwards latestBillingResult holds code -1,
     * which later not-ready failures report.
     */
    fun endConnection() {
        if (billingClient.B()) {
            billingClient.a()
            val builder = D3.h_2.a()
            builder.a = -1

            builder.c = "Billing connection ended"
            this.latestBillingResult = builder.a()
        }
    }

    fun handlePurchaseResult(
        billingResult: D3.h_2,
        purchases: List<D3.o_2>?
    ) {
        val plugin = this.listener.plugin
        // With no productId set, every update is dropped.
        if (this.productId.isNotBlank()) {
            // Ignore updates that belong to another product
            if (this.productId.length > 0 && purchases != null && !purchases.isEmpty() && purchases[0].b()
                    .isNotEmpty()
            ) {
                // Only the first product id of the first purchase is compared.
                if (!android.support.v4.media.session.b_2.s(
                        this.productId,
                        purchases[0].b()[0] as String?
                    )
                ) {
                    return
                }
            }

            val errorCode = billingResult.a
            val nativeMessage = billingResult.c
            val friendlyMessage: String

            // Code 0 with a null or empty purchase list falls to the failure branch and is
            // reported as "Error Code: 0." with the native message.
            if (errorCode == 0 && purchases != null && !purchases.isEmpty()) {
                // SUCCESS
                val purchase = purchases[0]
                if (purchase == null) {
                    this.listener.onErrorMessage("Item Not Available")
                    return
                }

                // A successful purchase with no product ids sends no event at all.
                if (purchase.b().isNotEmpty()) {
                    val resolvedPid = purchase.b().first() as String

                    val pd = this.getProductPrice(resolvedPid)
                    val pDesc: String? = pd?.label?.takeIf { it.isNotEmpty() }
                    val pInfo = PurchaseRecord(
                        purchase.b().first() as String,
                        purchase.c(),
                        pDesc,
                        pd?.amount
                    )
                    plugin.sendPurchaseEvent("success", pInfo)
                    return
                }
            } else {
                // FAILURE
                friendlyMessage = if (errorCode == 1) {
                    "User canceled the purchase"
                } else if (errorCode == 2) {
                    "Billing service is unavailable"
                } else if (errorCode == 7) {
                    "User already owns this item"
                } else if (errorCode == 3) {
                    "A user billing error occurred during processing"
                } else if (errorCode == 5) {
                    "Developer error. It means that Google Play does not recognize the configuration. The product ID must match and the APK you are using must be signed with release keys."
                } else if (errorCode == 6) {
                    "Fatal error during the API action"
                } else if (errorCode == -2) {
                    "Google Play Billing feature is not supported"
                } else if (errorCode == 12) {
                    "Network connection is down"
                } else if (errorCode == 8) {
                    "Failure to consume since item is not owned"
                } else if (errorCode == -1) {
                    "Connection to Google Play Store service via the BillingClient has been severed"
                } else if (errorCode == 4) {
                    "Requested product is not available for purchase"
                } else {
                    // Unknown codes reuse the native text, and finalMessage then skips the suffix.
                    // For example, code 12 with native "timeout" gives "Network connection is down
                    // (Google: timeout)".
                    nativeMessage // Fallback to the original message if code is unknown
                }

                // Append the native message when it adds information
                val finalMessage = if (nativeMessage.isNotBlank() && nativeMessage != friendlyMessage) "$friendlyMessage (Google: $nativeMessage)" else friendlyMessage

                // Cancellation never reaches onPurchaseError; it sends an event only when
                // plugin.reportCancelled is set.
                if (errorCode == 1) {
                    if (plugin.reportCancelled) {
                        plugin.sendPurchaseEvent("cancelled")
                    }
                } else {
                    // Extract orderId from the purchase object if available to ensure identity
                    val safeOrderId = purchases?.getOrNull(0)?.c?.optString("orderId")?.takeIf {
                        !TextUtils.isEmpty(it)
                    } ?: ""
                    // orderId is "" when there is no purchase or its data has no non-empty
                    // orderId.
                    this.listener.onPurchaseError(
                        safeOrderId,
                        "Error Code: $errorCode. $finalMessage",
                        billingResult
                    )
                }
            }
        }
    }

    fun launchBillingFlow(
        productId: String?,
        purchaseContext: PendingPurchase,
        pendingPurchase: PurchaseInfo?,
        productType: String
    ) {
        // Only "inapp" counts as one-time; any other type may carry an old purchase token into a
        // replacement.
        val isInApp = productType == "inapp"

        // The old purchase token is ignored for one-time purchases
        val safeOldPurchaseToken = if (isInApp || pendingPurchase == null) "" else pendingPurchase.oldPurchaseToken ?: ""

        val billingFlowParams = B1.u_2(3, false)
        // Default update params, replaced below when an old purchase token is present.
        val defaultUpdateParams = D3.e_2()
        defaultUpdateParams.b = 0
        defaultUpdateParams.a = true
        billingFlowParams.d = defaultUpdateParams

        val productDetails = purchaseContext.details
        var offerToken = ""

        // Extract subscription offer token if applicable
        if (productDetails != null) {
            val offerList = productDetails.h
            if (offerList != null) {
                offerToken = (offerList.firstOrNull() as D3.l?)?.a ?: ""
            }
        }

        // Without product details, the flow is launched with no product details list.
        if (productDetails != null) {
            val pdpBuilder = A.f_2(5)
            pdpBuilder.b = productDetails

            if (productDetails.a() != null) {
                val token = productDetails.a().d
                if (token != null) {
                    pdpBuilder.c = token
                }
            }

            // Override with explicit offer token if subscription
            if (productType == "subs" && offerToken.isNotBlank()) {
                require(!TextUtils.isEmpty(offerToken)) { "offerToken can not be empty" }
                pdpBuilder.c = offerToken
            }

            zzbl.zzc(pdpBuilder.b as D3.m_2, "ProductDetails is required for constructing ProductDetailsParams.")
            val productDetailsParamsList = listOf(D3.d_2(pdpBuilder))
            billingFlowParams.b = ArrayList(productDetailsParamsList)
        }

        billingFlowParams.c = productId

        // With a non-empty token, hasOldPurchase is true, and noExternalId is true because
        // TextUtils.isEmpty(null) is true, so neither check throws.
        if (safeOldPurchaseToken.length > 0) {
            val hasOldPurchase = !TextUtils.isEmpty(safeOldPurchaseToken) || !TextUtils.isEmpty(null)
            val noExternalId = TextUtils.isEmpty(null)
            if (hasOldPurchase && !noExternalId) {
                throw IllegalArgumentException(
                    "Please provide Old SKU purchase information(token/id) or original external transaction id, not both."
                )
            }
            if (!hasOldPurchase && noExternalId) {
                throw IllegalArgumentException(
                    "Old SKU purchase information(token/id) or original external transaction id must be provided."
                )
            }
            val builder = A8.m_2(2, '\u0000')

            builder.c = safeOldPurchaseToken
            // Mode 5 with the old token replaces the default update params set earlier.
            builder.b = 5

            val p = D3.e_2()
            p.c = builder.c as String
            p.b = builder.b
            billingFlowParams.d = p
        }

        // Only exceptions from launching are reported through onErrorMessage; the validation
        // errors above propagate to the caller.
        try {
            billingClient.b(activity, billingFlowParams.l())
        } catch (e: Exception) {
            val msg = "Error launching billing flow: " + e.message
            this.listener.onErrorMessage(msg)
        }
    }
}
