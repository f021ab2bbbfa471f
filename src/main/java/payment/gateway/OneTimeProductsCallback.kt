package payment.gateway

import app.billing.PendingPurchase
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.B_2
import kotlin.jvm.internal.Ref
import products.Logger2

class OneTimeProductsCallback(
    val plugin: PaymentGatewayPlugin,
    val result: MethodChannel.Result,
    val oneTimeProducts: ArrayList<Any?>,
    val errorMessages: ArrayList<String>,
    val completedCounter: B_2,
    val failureCounter: B_2,
    val firstError: Ref.ObjectRef<D3.h_2?>,
    val isFinalQuery: Boolean
) : ProductsCallback {
    override fun onProductsFetched(productsFetched: List<PendingPurchase>) {
        for (product in productsFetched) {
            val productMap = Logger2.toProductMap(product, "OneTimePurchase")
            oneTimeProducts.add(productMap)
        }
        // Both callbacks append to the same list instance, so a combined load returns
        // subscriptions and one-time products together.
        if (isFinalQuery) {
            PaymentGatewayPlugin.Companion.completeProductInfo(plugin, result, errorMessages, oneTimeProducts, completedCounter, failureCounter, firstError, isFinalQuery)
        } else if (oneTimeProducts.isEmpty()) {
            PaymentGatewayPlugin.Companion.sendPurchaseEvent(
                plugin,
                "failed",
                loggerMessage = "Load Product Info: Product not found in Google Play",
                error_code = "FORCE_CLOSE"
            )
        } else {
            result.success(oneTimeProducts)
        }
    }

    /**
     * Mirrors the subscription callback; the message prefix tells the two failure sources apart in
     * the joined log text.
     */
    override fun onQueryFailed(str: String?, billingResult: D3.h_2?) {
        if (isFinalQuery) {
            failureCounter.a++
            if (str != null) {
                errorMessages.add("One-time products: $str")
            }
            val objectRef = firstError
            // First failure wins, so the reported billing result does not depend on which failure
            // came last.
            if (objectRef.element == null) {
                objectRef.element = billingResult
            }
            PaymentGatewayPlugin.Companion.completeProductInfo(plugin, result, errorMessages, oneTimeProducts, completedCounter, failureCounter, firstError, isFinalQuery)
        } else {
            PaymentGatewayPlugin.Companion.sendPurchaseEvent(
                plugin,
                "failed",
                loggerMessage = "Load Product Info: $str",
                error_code = "FORCE_CLOSE",
                error_data = billingResult
            )
        }
    }
}
