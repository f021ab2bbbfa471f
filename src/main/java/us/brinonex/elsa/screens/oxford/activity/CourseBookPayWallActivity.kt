package us.brinonex.elsa.screens.oxford.activity

import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.perf.metrics.Trace

import performance.PerformanceMonitor

import books.BookData

import utils.CurrencyUtils
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.AlertUtils.DialogListener
import us.brinonex.elsa.utils.LocaleHelper
import us.brinonex.elsa.utils.NetworkUtils
import utils.PriceFormatter
import us.brinonex.elsa.utils.StringUtils
import us.brinonex.elsa.utils.ViewUtils

import us.brinonex.elsa.global.GlobalContext

import pricing.SavingsCalculator

import adapters.BenefitsAdapter

import us.brinonex.elsa.screens.helper.ContentDownloadHelper
import us.brinonex.elsa.screens.helper.ContentDownloadHelper.ContentDownloadCallBack
import bookstore.CourseManager
import bookstore.PaywallAnalytics

import ui.TopicData

import us.brinonex.elsa.R
import us.brinonex.elsa.api.content.server.model.Topic
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.screens.base.ScreenBase

import purchase.ProductDetails
import purchase.PurchaseManager
import purchase.PurchaseManager.ProductsCallback
import purchase.PurchaseManager.PurchaseCallback

class CourseBookPayWallActivity : ScreenBase() {
    private lateinit var selectedLangCode: String
    private var topicName: String? = null
    private lateinit var contentDownloadHelper: ContentDownloadHelper

    private var titleImageView: ImageView? = null
    private var titleView: TextView? = null
    private var closeButton: View? = null
    private var singleItemLayout: View? = null
    private var bundlePurchaseLayout: View? = null
    private var singlePaywallLayout: View? = null
    private var bundlePaywallLayout: View? = null
    private var selectedBannerView: ImageView? = null
    private var topicNameView: TextView? = null
    private var singlePriceView: TextView? = null
    private var bundlePriceView: TextView? = null
    private var singleDiscountView: TextView? = null
    private var bundleDiscountView: TextView? = null
    private var topicImageView: ImageView? = null
    private var allBooksView: ImageView? = null
    private var orangeCheckboxView: ImageView? = null
    private var blueCheckboxView: ImageView? = null
    private var bundleTitleView: TextView? = null
    private var singleUnlockView: TextView? = null
    private var purchaseButton: TextView? = null
    private var purchaseButtonLayout: View? = null
    private var actualPriceView: TextView? = null
    private var restorePurchaseView: TextView? = null
    private var benefitsLayout: LinearLayout? = null
    private var benefitsRecycler: RecyclerView? = null
    private var headerContent: RelativeLayout? = null
    private var selectedProduct: ProductDetails? = null
    private var paywallHelper: CourseManager? = null
    private var products: List<ProductDetails>? = ArrayList()
    private var singleProductId: String? = null
    private var bundleProductId: String? = null
    private var productIds: MutableList<String> = ArrayList()
    private var topicId: String? = ""
    private var purchaseManager: PurchaseManager? = null
    private var moduleId: String? = ""
    private var paywallAnalytics: PaywallAnalytics? = null
    private var publisherId: String? = ""
    private var topicPayData: TopicData? = null
    private var displayLanguage = ""
    private var bannerInfo: BookData? = null
    private var benefitsAdapter: BenefitsAdapter? = null

    private val performanceTracker = PerformanceMonitor()
    /**
     * The load trace starts when the activity object is built, before onCreate, and is stopped
     * once the content view is first drawn in trackScreenView.
     */
    private val screenLoadTrace: Trace = performanceTracker.startTrace("paywall_screen_load_time")


    override fun getScreenName(): String {
        return "Course Book Pay Wall Activity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_book_paywall)

        topicId = intent.getStringExtra("topic.id.key")
        selectedLangCode = LocaleHelper.getSelectedDisplayLanguageCode(this)
        val courseContent: ContentHolder? = GlobalContext.get(GlobalContext.CONTENT_HOLDER)
        val topicModel: Topic? = courseContent?.getTopic(topicId)
        topicName = topicModel?.name

        publisherId = intent.getStringExtra("publisher_id")
        // Every lookup below is keyed by publisher, so without one the screen cannot be built.
        if (StringUtils.isNullOrEmpty(publisherId)) {
            AlertUtils.showToast(getString(R.string.something_went_wrong))
            finish()
            return
        }

        moduleId = intent.getStringExtra("module.id.key")

        paywallHelper = CourseManager.getInstance()

        paywallAnalytics = PaywallAnalytics()
        topicPayData = paywallHelper?.getTopicData(publisherId, topicId)
        bannerInfo = publisherId?.let { paywallHelper?.getBookData(it) }

        singleProductId = paywallHelper?.getSingleProductId(topicPayData, bannerInfo)
        bundleProductId = paywallHelper?.getBundleProductId(bannerInfo)


        productIds = paywallHelper?.getProductIds(publisherId, bannerInfo) ?: ArrayList()

        if (!bundleProductId.isNullOrBlank()) {
            // Appended after the publisher's list so the bundle product is fetched in the same
            // request as the single-book products; if the helper's list already holds it, it
            // appears twice.
            productIds.add(bundleProductId!!)
        }

        val topic = topicPayData?.topic
        val topicId = topicPayData?.topic?.id

        // Billing is only set up when the topic has an id; otherwise purchaseManager stays null
        // and the check below closes the screen anyway.
        if (topicId != null) {
            purchaseManager = PurchaseManager(this, null, true)
        }

        // Any of these missing leaves nothing to sell or name, so the screen closes before any
        // view is bound or any request is made.
        if (productIds.isEmpty() || topic?.id == null || topic.name.isNullOrEmpty()) {
            AlertUtils.showToast(getString(R.string.something_went_wrong))
            finish()
            return
        }
        displayLanguage = LocaleHelper.getSelectedDisplayLanguage(this)
        paywallAnalytics?.logPaywallShown(publisherId)
        bindViews()
        loadPaywallData()
        setClickListeners()
        trackScreenView()

    }

    private fun startContentDownload() {
        contentDownloadHelper.downloadContent(true)
    }

    private fun finishScreen() {
        // The paywall result is cleared before closing so a caller reading it sees no stale value.
        GlobalContext.bind(GlobalContext.PAYWALL_STATE, null)
        finish()
    }


    private fun setClickListeners() {
        closeButton?.setOnClickListener {
            paywallAnalytics?.logButtonPress(publisherId, "Back Button")
            finish()
        }

        purchaseButton?.setOnClickListener {
            paywallAnalytics?.logButtonPress(publisherId, "Purchase Button")
            startPurchase()
        }

        restorePurchaseView?.setOnClickListener {
            paywallAnalytics?.logButtonPress(publisherId, "Restore Purchase Button")
            val manager = purchaseManager
            if (manager != null) {
                manager.restorePurchase(
                    "book_unit_lesson_list",
                    publisherId,
                    topicPayData?.topic?.topicId,
                    moduleId,
                    object : PurchaseCallback {
                        // A restore may report through either callback; both paths end in the same
                        // billing and download step.
                        override fun onPurchaseSuccess() {
                            initializeBilling()
                        }

                        override fun onPurchaseFinished(isRestored: Boolean) {
                            if (isRestored) {
                                initializeBilling()
                            } else {
                                // A restore that finds nothing keeps the user on the paywall to
                                // buy instead.
                                AlertUtils.showToast(getString(R.string.something_went_wrong))
                            }
                        }
                    }
                )
            } else {
                // Without a purchase manager neither restore nor purchase can work, so the screen
                // is closed.
                AlertUtils.showToast(getString(R.string.something_went_wrong))
                finish()
            }
        }
    }

    private fun connectBilling() {
        contentDownloadHelper = ContentDownloadHelper(
            this
        )
        contentDownloadHelper.setResult(object : ContentDownloadCallBack {
            override fun onFailure(message: String, description: String) {
                // Failure dialog only shows when the network is up; offline the failure is
                // silently dropped and the screen stays open.
                if (NetworkUtils.isNetworkAvailable(true)) {
                    AlertUtils.showRetryDialog(
                        this@CourseBookPayWallActivity,
                        getString(R.string.app_name),
                        getString(R.string.something_went_wrong),
                        object : DialogListener {
                            override fun onPositiveClick() {
                                // Retrying reuses the same helper and listener built in
                                // connectBilling.
                                startContentDownload()
                            }

                            override fun onNegativeClick() {
                                finishScreen()
                            }
                        })
                }
            }

            override fun onSuccess() {
                // A finished download closes the paywall after clearing the stored paywall result.
                finishScreen()
            }
        })
    }

    private fun bindViews() {
        restorePurchaseView = findViewById(R.id.tv_restore_purchase)
        closeButton = findViewById(R.id.close)

        titleImageView = findViewById(R.id.iv_title_image)
        titleView = findViewById(R.id.tv_title)

        singleItemLayout = findViewById(R.id.single_item_layout)
        bundlePurchaseLayout = findViewById(R.id.bundle_purchase_layout)

        singlePaywallLayout = findViewById(R.id.single_paywall_layout)
        bundlePaywallLayout = findViewById(R.id.bundle_paywall_layout)

        topicNameView = findViewById(R.id.topic_name_view)
        singlePriceView = findViewById(R.id.single_price_view)
        bundlePriceView = findViewById(R.id.bundle_price_view)
        singleDiscountView = findViewById(R.id.single_discount_view)
        bundleDiscountView = findViewById(R.id.bundle_discount_view)
        topicImageView = findViewById(R.id.topic_view)
        allBooksView = findViewById(R.id.all_books_view)

        blueCheckboxView = findViewById(R.id.blue_checkbox_view)
        orangeCheckboxView = findViewById(R.id.orange_checkbox_view)

        bundleTitleView = findViewById(R.id.bundle_title_view)
        singleUnlockView = findViewById(R.id.tv_unlock_single_book)

        selectedBannerView = findViewById(R.id.selected_banner_view)

        purchaseButton = findViewById(R.id.purchase_button)
        purchaseButtonLayout = findViewById(R.id.purchase_button_layout)
        actualPriceView = findViewById(R.id.tv_actual_price)
        headerContent = findViewById(R.id.header_content)

        benefitsLayout = findViewById(R.id.ll_benefits)
        benefitsRecycler = findViewById(R.id.rv_benefits)

        // Nested scrolling is turned off so the benefits list lets its parent scroll instead of
        // scrolling by itself.
        benefitsRecycler?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        benefitsRecycler?.let { ViewCompat.setNestedScrollingEnabled(it, false) }
    }

    private fun loadPaywallData() {
        setupHeader()
        fetchProducts()
    }

    private fun fetchProducts() {
        val savedProductIds = productIds
        val loading = AlertUtils.getCustomProgressDialog(
            this, getString(R.string.fetching_purchase_items)
        )
        loading.show()

        val requestProps = hashMapOf(
            "display_language" to displayLanguage,
            "paywall_id" to publisherId,
            "request_type" to "country_wise_price"
        )

        val googlePlayRequestTrace = performanceTracker.startTrace(
            "google_play_request"
        )

        purchaseManager?.fetchProducts(
            savedProductIds,
            object : ProductsCallback {
                override fun onProductsFetched(productsFetched: List<ProductDetails>) {
                    // The same property map records whether the store request succeeded before the
                    // trace is stopped, so each trace carries its outcome.
                    requestProps["status"] = "OK"

                    performanceTracker.stopTrace(
                        googlePlayRequestTrace,
                        requestProps
                    )

                    // The billing callback can arrive after the user has left; touching the dialog
                    // or views of a closed activity is skipped.
                    if (isActivityClosed) return

                    if (loading.isShowing) loading.dismiss()
                    products = productsFetched
                    showProducts()
                }

                override fun onProductsFetchError(error: String?) {
                    requestProps["status"] = "NOT OK"
                    performanceTracker.stopTrace(
                        googlePlayRequestTrace,
                        requestProps
                    )
                    if (isActivityClosed) return

                    if (loading.isShowing) loading.dismiss()

                    showFetchError()
                }
            }
        ) ?: run {
            AlertUtils.showErrorToast(getString(R.string.failed_to_load_purchase_items))
            finish()
        }
    }

    private fun showProducts() {
        products?.let {
            val single = it.firstOrNull { p -> p.productId == singleProductId }
            val bundle = it.firstOrNull { p -> p.productId == bundleProductId }

            showSingleOption(single)
            showBundleOption(bundle)

            loadBenefits(false)

            // Listeners are attached only to options that were shown, so tapping a hidden option
            // can never select a product that was not fetched.
            if (singleItemLayout?.visibility == View.VISIBLE) {
                singleItemLayout?.setOnClickListener {
                    // Re-tapping the already selected option does nothing, which avoids reloading
                    // images and rebuilding the benefits list.
                    if (selectedProduct?.productId != singleProductId) {
                        selectedProduct = products?.firstOrNull { p -> p.productId == singleProductId }
                        updateSelectionUI()
                        loadBenefits(false)
                    }
                }
            }

            if (bundlePurchaseLayout?.visibility == View.VISIBLE) {
                // Runs after loadBenefits(false) above, so when both options are shown the bundle
                // benefits win, matching the bundle preselected below.
                loadBenefits(true)
                bundlePurchaseLayout?.setOnClickListener {
                    if (selectedProduct?.productId != bundleProductId) {
                        selectedProduct = products?.firstOrNull { p -> p.productId == bundleProductId }
                        updateSelectionUI()
                        loadBenefits(true)
                    }
                }
            }

            // The bundle is preselected when it was fetched; the single book is the fallback. If
            // neither came back, selection stays null and updateSelectionUI shows no purchase
            // button.
            selectedProduct = bundle ?: single
            updateSelectionUI()
        }
    }

    private fun loadBenefits(isBundlePlan: Boolean) {
        val benefitsKey = paywallHelper?.getBenefitsResId(
            publisherId, if (isBundlePlan) "" else topicId)

        val descriptionLines: MutableList<String>? = benefitsKey?.let {
            // The string resource holds one benefit per line; each line becomes one row in the
            // list.
            getString(it).lines().toMutableList()
        }

        showBenefits(descriptionLines)
    }

    private fun showSingleOption(singleProduct: ProductDetails?) {
        if (singleProduct != null) {
            singlePriceView?.text = singleProduct.price
            topicNameView?.text = topicPayData?.topic?.getNamesI18n(selectedLangCode)

            val singleBookText = getString(
                paywallHelper?.getUnlockSingleBookTextRes(publisherId) ?: R.string.unlock_1_book
            )
            singleUnlockView?.text = singleBookText

            ViewUtils.loadImage(
                this,
                topicImageView,
                Uri.parse(topicPayData?.topic?.bgImageLink ?: ""),
                R.drawable.single_book_default_icon
            )

            singleItemLayout?.visibility = View.VISIBLE
        } else {
            singleItemLayout?.visibility = View.GONE
        }
    }

    private fun calculateBundleDiscount(bundlePrice: Long): Pair<Double, Int> {
        val savingsCalculator = SavingsCalculator()

        // Every fetched product other than the bundle counts toward the undiscounted total, so the
        // saving depends on which single-book products the store returned.
        val singleProducts = products?.filter { it.productId != bundleProductId }
        return savingsCalculator.calculate(singleProducts, bundlePrice)
    }

    private fun showBundleOption(bundleProduct: ProductDetails?) {
        if (bundleProduct != null) {
            bundlePriceView?.text = bundleProduct.price

            val bundleBreakdown = calculateBundleDiscount(bundleProduct.priceAmountMicros)
            val bundleDiscount = bundleBreakdown.second
            val bundleRawPrice = bundleBreakdown.first

            // A zero percent saving hides the "save" label and the struck-through original price;
            // they keep their layout defaults.
            if (!StringUtils.equals(bundleDiscount.toString(), "0")) {
                bundleDiscountView?.text = getString(
                    R.string.save_percent,
                    bundleDiscount.toString()
                )

                // Original price shown as currency symbol followed by the locale-formatted raw
                // total, e.g. "$" + "19.99", then struck through in full.
                val spannableString = SpannableString(
                    TextUtils.concat(
                        CurrencyUtils.getCurrencySymbol(bundleProduct.currencyCode),
                        PriceFormatter.formatPrice(LocaleHelper.getAppLocale(), bundleRawPrice)
                    )
                )

                spannableString.setSpan(
                    StrikethroughSpan(),
                    0,
                    spannableString.length,
                    0
                )

                actualPriceView?.text = spannableString
                actualPriceView?.visibility = View.VISIBLE
            }

            // The book count comes from the topic id list, not from the number of fetched
            // products; with no list the count is left blank in the title.
            val totalBooks = topicPayData?.allTopicIds?.size?.toString() ?: ""

            bundleTitleView?.text = getString(
                paywallHelper?.getUnlockBooksTextRes(publisherId) ?: R.string.unlock_books,
                totalBooks
            )

            ViewUtils.loadImage(
                this,
                allBooksView,
                Uri.parse(bannerInfo?.bundleImageLink ?: ""),
                R.drawable.bundle_book_default_icon
            )

            bundlePurchaseLayout?.visibility = View.VISIBLE

            // The header background changes with whether a bundle is offered, so it must be set on
            // both branches.
            headerContent?.background =
                ContextCompat.getDrawable(this, R.drawable.book_paywall_blue_bg)
        } else {
            bundlePurchaseLayout?.visibility = View.GONE
            headerContent?.background = ContextCompat.getDrawable(
                this,
                R.drawable.book_paywall_single_option_bg
            )
        }
    }

    private fun showFetchError() {
        AlertUtils.showRetryDialog(
            this,
            getString(R.string.failed_to_load_purchase_items),
            getString(R.string.retry_fetching_items),
            object : DialogListener {
                override fun onPositiveClick() {
                    fetchProducts()
                }

                override fun onNegativeClick() {
                    finishScreen()
                }
            }
        )
    }

    private fun startPurchase() {
        val product = selectedProduct
        if (purchaseManager == null || product == null) {
            AlertUtils.showToast(getString(R.string.something_went_wrong))
            finish()
            return
        }

        // A single-book purchase unlocks only this topic; the bundle unlocks every topic id of the
        // publisher.
        val topicIds: List<String>? = if (
            product.productId == singleProductId
        ) {
            // toString on a null id yields the text "null", but onCreate has already closed the
            // screen when the id is null.
            listOf(topicPayData?.topic?.id.toString())
        } else {
            topicPayData?.allTopicIds
        }

        purchaseManager?.purchase(
            product.productId,
            topicPayData?.topic?.name ?: "",
            "book_unit_lesson_list",
            publisherId,
            topicPayData?.topic?.topicId,
            moduleId,
            topicIds,
            object : PurchaseCallback {
                override fun onPurchaseSuccess() {
                    initializeBilling()
                }

                // A fresh purchase only reacts to success; the restore-style result is not used
                // here.
                override fun onPurchaseFinished(isRestored: Boolean) {}
            }
        )
    }

    private fun showBenefits(lines: MutableList<String>?) {
        if (lines.isNullOrEmpty()) {
            benefitsLayout?.visibility = View.GONE
            benefitsRecycler?.visibility = View.GONE
            return
        }

        benefitsLayout?.visibility = View.VISIBLE
        benefitsRecycler?.visibility = View.VISIBLE
        benefitsAdapter = BenefitsAdapter(this, lines)
        benefitsRecycler?.adapter = benefitsAdapter
    }

    private fun setupHeader() {
        bindHeader()
    }

    private fun bindHeader() {
        ViewUtils.loadImage(
            this,
            titleImageView,
            Uri.parse(bannerInfo?.logoLink ?: ""),
            R.drawable.elsa_logo
        )

        // Publishers outside this list get an empty header title.
        val headerTitle = when (publisherId) {
            "oxford" -> getString(R.string.business_result)
            "harper_collins" -> getString(R.string.harper_collins_banner_title)
            "eiken" -> getString(R.string.eiken_book_title)
            "ielts_book" -> getString(R.string.introduction_to_ielts)
            "pearson_pte" -> getString(R.string.pearson_pte_book_title)
            else -> ""
        }
        titleView?.text = headerTitle
    }

    private fun updateSelectionUI() {
        val selected = selectedProduct
        // Both checks need a non-null id so a missing product never matches a missing product id.
        val isBundleSelected = selected?.productId != null && selected.productId == bundleProductId
        val isSingleSelected = selected?.productId != null && selected.productId == singleProductId

        when {
            isBundleSelected -> {
                orangeCheckboxView?.visibility = View.VISIBLE
                blueCheckboxView?.visibility = View.GONE
                bundlePaywallLayout?.background =
                    ContextCompat.getDrawable(this, R.drawable.bg_harper_collins_bundle_layout)
                singlePaywallLayout?.background =
                    ContextCompat.getDrawable(this, R.drawable.book_paywall_item_white_bg)

                val totalBooks = topicPayData?.allTopicIds?.size?.toString() ?: ""
                ViewUtils.loadImage(
                    this,
                    selectedBannerView,
                    Uri.parse(bannerInfo?.bundleImageLink ?: ""),
                    R.drawable.harper_collins_all_books
                )

                purchaseButton?.text = getString(
                    paywallHelper?.getBuyBooksTextRes(publisherId) ?: R.string.buy_books_text,
                    totalBooks
                ) + " - ${selected?.price}"

                purchaseButtonLayout?.visibility = View.VISIBLE
            }

            isSingleSelected -> {
                orangeCheckboxView?.visibility = View.GONE
                blueCheckboxView?.visibility = View.VISIBLE
                singlePaywallLayout?.background =
                    ContextCompat.getDrawable(this, R.drawable.bg_harper_collins_single_layout)
                bundlePaywallLayout?.background =
                    ContextCompat.getDrawable(this, R.drawable.book_paywall_item_white_bg)

                ViewUtils.loadImage(
                    this,
                    selectedBannerView,
                    Uri.parse(topicPayData?.topic?.bgImageLink ?: ""),
                    R.drawable.category_topic_placeholder_new
                )

                purchaseButton?.text =
                    getString(paywallHelper?.getBuySingleBookTextRes(publisherId) ?: R.string.buy_one_book) +
                            " - ${selected?.price}"

                purchaseButtonLayout?.visibility = View.VISIBLE
            }
        }
    }

    private fun initializeBilling() {
        // Order matters: the helper and listener must exist before startDownload, since
        // contentDownloadHelper is lateinit and would throw if read first.
        connectBilling()
        startContentDownload()
    }


    private fun trackScreenView() {
        val props = hashMapOf<String, String?>(
            "paywall_id" to publisherId,
            "display_language" to displayLanguage)
        performanceTracker.trackScreenLoad(
            findViewById(android.R.id.content),
            performanceTracker,
            screenLoadTrace,
            props)
    }

    override fun onRestart() {
        super.onRestart()
        // The manager is fetched again on return to the screen so a replaced shared instance is
        // picked up.
        paywallHelper = CourseManager.getInstance()
    }

    override fun onDestroy() {
        // Releases the billing connection before the activity is torn down.
        purchaseManager?.release()
        super.onDestroy()
    }

}
