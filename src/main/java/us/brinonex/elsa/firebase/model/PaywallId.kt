package us.brinonex.elsa.firebase.model

/**
 * The id strings are the values matched against PaywallToUse.id.
 */
enum class PaywallId(val id: String) {
  PAYWALL_TEST_B("paywall_test_b"),
  PAYWALL_CURRENT("paywall_current")
}
