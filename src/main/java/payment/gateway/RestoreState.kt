package payment.gateway

import app.billing.PurchaseRecord
import kotlin.jvm.internal.B_2
import kotlin.jvm.internal.Ref

/**
 * State shared by the subscription and one-time restore queries; queryType tells the two apart.
 */
class RestoreState(
    val purchases: ArrayList<PurchaseRecord?>,
    val completedQueries: B_2,
    val plugin: PaymentGatewayPlugin,
    val failedQueries: B_2,
    val errors: ArrayList<String>,
    val firstError: Ref.ObjectRef<D3.h_2?>,
    val cancelledQueries: B_2,
    val queryType: Int
)
