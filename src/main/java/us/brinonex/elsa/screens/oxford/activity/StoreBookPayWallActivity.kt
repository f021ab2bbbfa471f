package us.brinonex.elsa.screens.oxford.activity

import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import performance.PerformanceMonitor
import books.BookData
import utils.CurrencyUtils
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.LocaleHelper
import us.brinonex.elsa.utils.NetworkUtils
import utils.PriceFormatter
import us.brinonex.elsa.utils.StringUtils
import us.brinonex.elsa.utils.ViewUtils
import us.brinonex.elsa.global.GlobalContext
import pricing.SavingsCalculator
import adapters.BenefitsAdapter
import adapters.TestimonialAdapter
import us.brinonex.elsa.screens.helper.ContentDownloadHelper
import bookstore.CourseManager
import bookstore.PaywallAnalytics
import ui.Testimonial
import ui.TopicData
import us.brinonex.elsa.R
import us.brinonex.elsa.api.content.server.model.Topic
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.screens.base.ScreenBase
import purchase.ProductDetails
import purchase.PurchaseManager

class StoreBookPayWallActivity : ScreenBase() {
    private var topicView: ImageView? = null
    private var allBooksView: ImageView? = null
    private var blueCheckboxView: ImageView? = null
    private var orangeCheckboxView: ImageView? = null
    private var bundleTitleView: TextView? = null
    private var selectedBannerView: ImageView? = null
    private var topicName: String? = null
    private var purchaseButtonView: TextView? = null
    private var paymentManager: PurchaseManager? = null
    private var restorePurchaseView: TextView? = null
    private lateinit var contentDownloadHelper: ContentDownloadHelper
    private var selectedProduct: ProductDetails? = null
    private var singleProductId: String? = null
    private var bundleProductId: String? = null
    private var productIds: MutableList<String> = mutableListOf()
    private var displayLanguage: String? = ""
    private var analyticsTracker: PaywallAnalytics? = null
    private val performanceMonitor = PerformanceMonitor()
    /**
     * The screen-load trace starts when the activity object is created, before onCreate.
     * trackPaywallView() passes it on for completion once the content view is measured.
     */
    private val screenLoadTrace =
        performanceMonitor.startTrace("paywall_screen_load_time")
    private var publisherId: String? = ""
    private var topicId: String? = ""
    private var productManager: CourseManager? = null
    private var closeButton: View? = null
    private var titleView: TextView? = null
    private var actualPriceView: TextView? = null
    private var benefitsAdapter: BenefitsAdapter? = null
    private var testimonialsView: RecyclerView? = null
    private var benefitsLayout: LinearLayout? = null
    private var benefitsView: RecyclerView? = null
    private var titleImageView: ImageView? = null
    private var aspirationTextView: TextView? = null
    private var descriptionView: TextView? = null
    private var singleItemLayout: View? = null
    private var bundlePurchaseLayout: View? = null
    private var singlePaywallLayout: View? = null
    private var bundlePaywallLayout: View? = null
    private var purchaseButtonLayout: View? = null
    private var topicNameView: TextView? = null
    private var singlePriceView: TextView? = null
    private var bundlePriceView: TextView? = null
    private var singleDiscountView: TextView? = null
    private var bundleDiscountView: TextView? = null
    private var topicData: TopicData? = null
    private var bookData: BookData? = null
    /**
     * Starts empty and is replaced as a whole by the fetch callback. Selection and savings are
     * always read from the last successful fetch.
     */
    private var productList: List<ProductDetails>? = mutableListOf()
    private var moduleId: String? = ""
    private lateinit var selectedLangCode: String

    private fun startDownload() {
        contentDownloadHelper.downloadContent(true)
    }

    /**
     * Clears the stored paywall state before finishing. The back button calls finish() directly
     * and leaves that state in place.
     */
    private fun closeScreen() {
        GlobalContext.bind(GlobalContext.PAYWALL_STATE, null)
        finish()
    }

    /**
     * Only "oxford" has benefits. Any other publisher gets an empty list, and setupBenefits()
     * hides the section.
     */
    private fun createBenefitList(): List<String> {
        val benefits = mutableListOf<String>()
        when (publisherId) {
            "oxford" -> {
                benefits.add(getString(R.string.oxford_pay_wall_key_benefit1))
                benefits.add(getString(R.string.oxford_pay_wall_key_benefit2))
                benefits.add(getString(R.string.oxford_pay_wall_key_benefit3))
                benefits.add(getString(R.string.oxford_pay_wall_key_benefit4))
                benefits.add(getString(R.string.oxford_pay_wall_key_benefit5))
            }
        }
        return benefits
    }

    private fun createTestimonials(publisherId: String?): List<Testimonial> {
        val testimonials = mutableListOf<Testimonial>()
        when (publisherId) {
            "oxford" -> {
                testimonials.add(
                    Testimonial(
                        getString(R.string.k_m_atkins),
                        getString(R.string.oxford_pay_wall_text2)
                    )
                )
                testimonials.add(
                    Testimonial(
                        getString(R.string.ziaur_rehman),
                        getString(R.string.oxford_paywall_testimonial_two_new)
                    )
                )
                testimonials.add(
                    Testimonial(
                        getString(R.string.muse1),
                        getString(R.string.oxford_paywall_testimonial_three)
                    )
                )
            }
        }
        return testimonials
    }

    /**
     * Pass the bundle's price in micros. The bundle SKU is removed before comparing, so the bundle
     * is never counted against itself.
     */
    private fun calculateSavings(bundlePriceMicros: Long): Pair<Double, Int> {
        val savingsCalculator = SavingsCalculator()
        return savingsCalculator.calculate(
            productList?.filter { product ->
                product.getSku() != bundleProductId
            },
            bundlePriceMicros
        )
    }

    private fun bindViews() {
        restorePurchaseView = findViewById(R.id.tv_restore_purchase)
        closeButton = findViewById(R.id.close)
        titleImageView = findViewById(R.id.iv_title_image)
        aspirationTextView = findViewById(R.id.tv_aspiration_text)
        descriptionView = findViewById(R.id.course_description_view)
        titleView = findViewById(R.id.tv_title)
        singleItemLayout = findViewById(R.id.single_item_layout)
        bundlePurchaseLayout = findViewById(R.id.bundle_purchase_layout)
        singlePaywallLayout = findViewById(R.id.single_paywall_layout)
        bundlePaywallLayout = findViewById(R.id.bundle_paywall_layout)
        topicNameView = findViewById(R.id.topic_name_view)
        singlePriceView = findViewById(R.id.single_price_view)
        bundlePriceView = findViewById(R.id.bundle_price_view)
        singleDiscountView = findViewById(R.id.single_discount_view)
        bundleDiscountView = findViewById(R.id.bundle_discout_view)
        topicView = findViewById(R.id.topic_view)
        allBooksView = findViewById(R.id.all_books_view)
        blueCheckboxView = findViewById(R.id.blue_checkbox_view)
        orangeCheckboxView = findViewById(R.id.orange_checkbox_view)
        bundleTitleView = findViewById(R.id.bundle_title_view)
        selectedBannerView = findViewById(R.id.selected_banner_view)
        purchaseButtonView = findViewById(R.id.purchase_button)
        purchaseButtonLayout = findViewById(R.id.purchase_button_layout)
        actualPriceView = findViewById(R.id.tv_actual_price)
        testimonialsView = findViewById(R.id.rv_testimonial)
        benefitsLayout = findViewById(R.id.ll_benefits)
        benefitsView = findViewById(R.id.rv_benefits)
        benefitsView?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        benefitsView?.let { ViewCompat.setNestedScrollingEnabled(it, false) }
    }

    private fun refreshSelection() {
        val singleProduct = productList?.firstOrNull { it.getSku() == singleProductId }
        val bundleProduct = productList?.firstOrNull { it.getSku() == bundleProductId }
        updateSingleView(singleProduct)
        updateBundleView(bundleProduct)
        // A listener is attached only when the update above left the row visible. The row stays
        // visible if a product matched its SKU. The listeners capture this call's singleProduct
        // and bundleProduct, so a later refresh must attach them again.
        if (singleItemLayout?.isVisible == true) singleItemLayout?.setOnClickListener {
            // Toggle to SINGLE
            if (selectedProduct?.getSku() != singleProductId){
                selectedProduct = singleProduct
                updateSelectionUi()
            }
        }
        if (bundlePurchaseLayout?.isVisible == true) bundlePurchaseLayout?.setOnClickListener {
            // Toggle to BUNDLE
            if (selectedProduct?.getSku() != bundleProductId){
                selectedProduct = bundleProduct
                updateSelectionUi()
            }
        }
        // Runs after both click listeners are attached and sets the default selection. The bundle
        // is preferred and the single product is used only when no bundle was fetched. If both are
        // missing, selectedProduct is null and updateSelectionUi() changes nothing, so the
        // purchase button stays as the layout defines it.
        selectedProduct = bundleProduct ?: singleProduct
        updateSelectionUi()
    }

    private fun fetchPurchaseItems() {
        // This takes a snapshot of the field. The list was already filled in onCreate, including
        // the bundle SKU.
        val productIds = productIds
        val summaryProgress = AlertUtils.getCustomProgressDialog(this, getString(R.string.fetching_purchase_items))
        summaryProgress.show()
        val attributes = HashMap<String, String?>()
        attributes["display_language"] = displayLanguage
        attributes["paywall_id"] = publisherId
        attributes["request_type"] = "country_wise_price"
        val googlePlayTrace =
            performanceMonitor.startTrace("google_play_request")
        paymentManager?.fetchProducts(productIds, object : PurchaseManager.ProductsCallback {
            override fun onProductsFetched(productsFetched: List<ProductDetails>) {
                attributes["status"] = "OK"
                performanceMonitor.stopTrace(googlePlayTrace, attributes)
                // The trace is stopped before the destroyed check, so the timing is recorded even
                // when the screen is gone. After that, the callback must not touch views or
                // dialogs.
                if (isActivityClosed) {
                    return
                }
                if (summaryProgress.isShowing) {
                    summaryProgress.dismiss()
                }
                this@StoreBookPayWallActivity.productList = productsFetched
                refreshSelection()
            }

            override fun onProductsFetchError(error: String?) {
                attributes["status"] = "NOT OK"
                performanceMonitor.stopTrace(googlePlayTrace, attributes)
                if (isActivityClosed) {
                    return
                }
                if (summaryProgress.isShowing) {
                    summaryProgress.dismiss()
                }
                showFetchRetryDialog()
            }
        }) ?: run {
            AlertUtils.showToast(getString(R.string.failed_to_load_purchase_items))
            finish()
        }
    }

    private fun populateViews() {
        setupHeader()
        setupBenefits()
    }

    private fun setupBenefits() {
        val benefits = createBenefitList()
        if (benefits.isEmpty()) {
            benefitsLayout?.visibility = View.GONE
            benefitsView?.visibility = View.GONE
            return
        }
        benefitsLayout?.visibility = View.VISIBLE
        benefitsView?.visibility = View.VISIBLE
        benefitsAdapter = BenefitsAdapter(this, benefits)
        benefitsView?.adapter = benefitsAdapter
    }

    private fun setupHeader() {
        val imageRes: Int
        val title: String
        val subtitle: String
        val description: String
        when (publisherId) {
            "oxford" -> {
                val testimonials = createTestimonials(publisherId)
                val testimonialAdapter = TestimonialAdapter(this, testimonials)
                testimonialsView?.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                testimonialsView?.adapter = testimonialAdapter
                val snapHelper = LinearSnapHelper()
                snapHelper.attachToRecyclerView(testimonialsView)
                imageRes = R.drawable.oxford_white_logo
                title = getString(R.string.business_result)
                subtitle = getString(R.string.oxford_paywall_intro_v2)
                description = getString(R.string.oxford_pay_wall_text3)
            }
            else -> {
                // -1 marks "no logo", and the check below uses it to hide the image view instead
                // of loading a resource.
                imageRes = -1
                title = ""
                subtitle = ""
                description = ""
            }
        }
        if (imageRes != -1) {
            titleImageView?.setImageResource(imageRes)
        } else {
            titleImageView?.visibility = View.GONE
        }
        titleView?.text = title
        aspirationTextView?.text = subtitle
        descriptionView?.text = description
    }

    private fun loadData() {
        populateViews()
        fetchPurchaseItems()
    }

    private fun bindClickListeners() {
        closeButton?.setOnClickListener {
            analyticsTracker?.logButtonPress(publisherId, "Back Button")
            finish()
        }
        purchaseButtonView?.setOnClickListener {
            analyticsTracker?.logButtonPress(publisherId, "Purchase Button")
            startPurchase()
        }
        restorePurchaseView?.setOnClickListener {
            analyticsTracker?.logButtonPress(publisherId, "Restore Purchase Button")
            paymentManager?.restorePurchase(
                "book_unit_lesson_list",
                publisherId,
                topicData?.getTopic()?.topicId,
                moduleId,
                object : PurchaseManager.PurchaseCallback {
                    // Restore can reach initBillingAndDownload() through both callbacks. If the
                    // manager reports success on both, billing is set up again and the download
                    // starts twice.
                    override fun onPurchaseSuccess() {
                        initBillingAndDownload()
                    }

                    override fun onPurchaseFinished(success: Boolean) {
                        if (success) {
                            initBillingAndDownload()
                        } else {
                            AlertUtils.showToast(getString(R.string.something_went_wrong))
                        }
                    }
                }
            ) ?: run {
                AlertUtils.showToast(getString(R.string.something_went_wrong))
                finish()
            }
        }
    }

    /**
     * Creates a new ContentDownloadHelper each time. contentDownloadHelper is lateinit, so
     * startDownload() must never run before this method, or an
     * UninitializedPropertyAccessException is thrown. initBillingAndDownload() keeps that order.
     */
    private fun initBilling() {
        contentDownloadHelper = ContentDownloadHelper(this@StoreBookPayWallActivity)
        contentDownloadHelper.setResult(object : ContentDownloadHelper.ContentDownloadCallBack {
            override fun onFailure(message: String, description: String) {
                // The retry dialog appears only when the network check passes. Otherwise the
                // failure is dropped silently and the screen stays open.
                if (NetworkUtils.isNetworkAvailable(true)) {
                    AlertUtils.showRetryDialog(
                        this@StoreBookPayWallActivity,
                        getString(R.string.app_name),
                        getString(R.string.something_went_wrong),
                        object : AlertUtils.DialogListener {
                            override fun onPositiveClick() {
                                startDownload()
                            }

                            override fun onNegativeClick() {
                                closeScreen()
                            }
                        }
                    )
                }
            }

            override fun onSuccess() {
                closeScreen()
            }
        })
    }

    private fun startPurchase() {
        paymentManager?.let { paymentManager ->
            val currentSelectedProduct = selectedProduct
            if (currentSelectedProduct != null) {
                // A single purchase sends only the current topic's id. Any other SKU, meaning the
                // bundle, sends the ids of every topic in the book. If topicData is null, the
                // single branch sends the literal string "null".
                val categoryIds = if (currentSelectedProduct.getSku() == singleProductId) {
                    listOf(topicData?.getTopic()?.id.toString())
                } else {
                    topicData?.getAllTopicIds()
                }
                paymentManager.purchase(
                    currentSelectedProduct.getSku(),
                    topicData?.getTopic()?.name ?: "",
                    "book_unit_lesson_list",
                    publisherId,
                    topicData?.getTopic()?.topicId,
                    moduleId,
                    categoryIds,
                    object : PurchaseManager.PurchaseCallback {
                        override fun onPurchaseSuccess() {
                            initBillingAndDownload()
                        }

                        // Only onPurchaseSuccess continues the flow. A finished purchase that did
                        // not succeed is ignored here, unlike in the restore flow.
                        override fun onPurchaseFinished(success: Boolean) {
                        }
                    }
                )
            } else {
                AlertUtils.showToast(getString(R.string.something_went_wrong))
                finish()
            }
        }

        // This runs after the let block. It is the only path that handles a missing
        // PurchaseManager; when the manager exists, this block is skipped.
        paymentManager ?: run {
            AlertUtils.showToast(getString(R.string.something_went_wrong))
            finish()
        }
    }

    private fun initBillingAndDownload() {
        initBilling()
        startDownload()
    }

    private fun updateSingleView(productDetails: ProductDetails?) {
        singleItemLayout?.let { singleItem ->
            if (productDetails != null) {
                singlePriceView?.text = productDetails.getPrice()
                // The topic name is localized with the display language code read in onCreate.
                // selectedLangCode is lateinit, so this must not run before onCreate sets it.
                topicNameView?.text = topicData?.getTopic()?.getNamesI18n(selectedLangCode)
                val thumbnailUrl = topicData?.getTopic()?.bgImageLink
                // A null bgImageLink makes Uri.parse throw a NullPointerException, because it does
                // not accept null.
                ViewUtils.loadImage(this, topicView, Uri.parse(thumbnailUrl), R.drawable.category_topic_placeholder_new)
                singleItem.isVisible = true
            } else {
                singleItem.isVisible = false
            }
        }
    }

    private fun updateBundleView(productDetails: ProductDetails?) {
        bundlePurchaseLayout?.let { purchaseLayout ->
            if (productDetails != null) {
                bundlePriceView?.text = productDetails.getPrice()
                // The savings are computed against every fetched product except the bundle, which
                // is filtered out in calculateSavings. The result is read as (full price of those
                // items, percent saved). The struck-through price and the save label are shown
                // only when the percent is not 0. If it is 0, actualPriceView keeps whatever
                // visibility and text it already had.
                val (discount, savingPercent) = calculateSavings(productDetails.getPriceAmountMicros())
                if (!StringUtils.equals(savingPercent.toString(), "0")) {
                    bundleDiscountView?.text =
                        getString(R.string.save_percent, savingPercent.toString())
                    // Strike through the full price
                    val textToStrike =
                        TextUtils.concat(
                            CurrencyUtils.getCurrencySymbol(productDetails.getCurrencyCode()),
                            PriceFormatter.formatPrice(
                                LocaleHelper.getAppLocale(),
                                discount
                            )
                        )
                    val spannableString = SpannableString(textToStrike)
                    // The strikethrough covers the whole string, currency symbol included.
                    spannableString.setSpan(StrikethroughSpan(), 0, spannableString.length, 0)
                    actualPriceView?.text = spannableString
                    actualPriceView?.visibility = View.VISIBLE
                }
                // For "oxford", the first value goes into the unlock_books string argument and the
                // second is the banner image. In any other case it is ("", -1), and
                // setImageResource(-1) is passed an id that does not exist. onCreate finishes the
                // screen for any publisher other than "oxford".
                val pair = when (publisherId) {
                    "oxford" -> {
                        Pair("6", R.drawable.all_books_image)
                    }
                    else -> {
                        Pair("", -1)
                    }
                }
                bundleTitleView?.text = getString(R.string.unlock_books, pair.first)
                allBooksView?.setImageResource(pair.second)
                purchaseLayout.isVisible = true
            } else {
                purchaseLayout.isVisible = false
            }
        }
    }

    private fun showFetchRetryDialog() {
        AlertUtils.showRetryDialog(
            this,
            getString(R.string.failed_to_load_purchase_items),
            getString(R.string.retry_fetching_items),
            object : AlertUtils.DialogListener {
                override fun onPositiveClick() {
                    fetchPurchaseItems()
                }

                override fun onNegativeClick() {
                    closeScreen()
                }
            }
        )
    }

    private fun updateSelectionUi() {
        val currentSelectedProduct = selectedProduct
        // A selection that matches neither SKU, or a null selection, leaves both flags false. Then
        // no branch runs and the checkboxes, backgrounds and button stay as they were.
        val isBundle = currentSelectedProduct?.getSku()?.let {
            it == bundleProductId
        } ?: false
        val isSingle = currentSelectedProduct?.getSku()?.let {
            it == singleProductId
        } ?: false
        // This local variable shadows the field. Inside the bundle branch it holds the book count
        // used in the buy_books_text string, not the publisher id. The `when` below reads the
        // field through this.publisherId.
        val publisherId: String
        if (isBundle) {
            orangeCheckboxView?.visibility = View.VISIBLE
            blueCheckboxView?.visibility = View.GONE
            bundlePaywallLayout?.background =
                ContextCompat.getDrawable(this, R.drawable.book_paywall_item_white_orange_stroke_bg)
            singlePaywallLayout?.background =
                ContextCompat.getDrawable(this, R.drawable.book_paywall_item_white_bg)
            val image: Int
            when (this.publisherId) {
                "oxford" -> {
                    publisherId = "6"
                    image = R.drawable.all_books_image
                }
                else -> {
                    publisherId = ""
                    image = -1
                }
            }
            selectedBannerView?.setImageResource(image)
            purchaseButtonView?.background =
                ContextCompat.getDrawable(this, R.drawable.bundle_purchase_button_selector)
            purchaseButtonView?.text =
                getString(R.string.buy_books_text, publisherId) + " - " + selectedProduct?.getPrice()
            purchaseButtonLayout?.isVisible = true
        } else if (isSingle) {
            orangeCheckboxView?.visibility = View.GONE
            blueCheckboxView?.visibility = View.VISIBLE
            singlePaywallLayout?.background =
                ContextCompat.getDrawable(this, R.drawable.book_paywall_item_white_blue_stroke_bg)
            bundlePaywallLayout?.background =
                ContextCompat.getDrawable(this, R.drawable.book_paywall_item_white_bg)
            val thumbnailUrl = topicData?.getTopic()?.bgImageLink
            ViewUtils.loadImage(this, selectedBannerView, Uri.parse(thumbnailUrl), R.drawable.category_topic_placeholder_new)
            purchaseButtonView?.background =
                ContextCompat.getDrawable(this, R.drawable.celebrity_influencer_share_button_selector)
            purchaseButtonView?.text =
                getString(R.string.buy_one_book) + " - " + selectedProduct?.getPrice()
            purchaseButtonLayout?.isVisible = true
        }
    }

    private fun trackPaywallView() {
        val attributes = HashMap<String, String?>()
        attributes["paywall_id"] = publisherId
        attributes["display_language"] = displayLanguage
        performanceMonitor.trackScreenLoad(
            findViewById(android.R.id.content),
            performanceMonitor,
            screenLoadTrace,
            attributes
        )
    }

    override fun getScreenName() = "Oxford Pay Wall Activity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_paywall_v2)
        topicId = intent.getStringExtra("topic.id.key")
        selectedLangCode = LocaleHelper.getSelectedDisplayLanguageCode(this)
        val progressDialog: ContentHolder? =
            GlobalContext.get(GlobalContext.CONTENT_HOLDER)
        // The value named progressDialog is the ContentHolder stored in AnalyticsLogger. It is
        // used only to look up the topic's name.
        val topic: Topic? = progressDialog?.getTopic(topicId)
        topicName = topic?.name
        publisherId = intent.getStringExtra("publisher_id")
        // only the Oxford publisher is supported
        if (!StringUtils.equals(publisherId, "oxford")) {
            AlertUtils.showToast(getString(R.string.something_went_wrong))
            finish()
            return
        }
        moduleId = intent.getStringExtra("module.id.key")
        productManager = CourseManager.getInstance()
        analyticsTracker = PaywallAnalytics()
        topicData = productManager?.getTopicData(publisherId, topicId)
        bookData = publisherId?.let { productManager?.getBookData(it) }
        singleProductId = productManager?.getSingleProductId(topicData, bookData)
        bundleProductId = productManager?.getBundleProductId(bookData)
        productIds = productManager?.getProductIds(publisherId, bookData) ?: mutableListOf()
        // The bundle SKU is appended after the publisher's product IDs, so it is always part of
        // the fetch request. Nothing removes duplicates, so if getProductIds already returned it,
        // the ID appears twice.
        if (bundleProductId != null) productIds.add(bundleProductId!!)
        // A PurchaseManager is created only when the topic has an id. Without one, paymentManager
        // stays null, so every ?. call on it skips and the ?: run fallbacks close the screen.
        if (topicData?.getTopic()?.id != null) {
            paymentManager = PurchaseManager(this, enableConsumableStore = true)
        }
        // Runs even when paymentManager was not created, because this check does not depend on it.
        // finish() does not stop onCreate, so views are still bound, the screen loads and the
        // product fetch starts on a finishing activity. In that case the fetch has no
        // PurchaseManager, and its fallback shows a second message and calls finish() again.
        if (productIds.isEmpty() ||
            topicData?.getTopic() == null ||
            topicData?.getTopic()?.id == null ||
            topicData?.getTopic()?.name.isNullOrEmpty()
        ) {
            // Required data missing: show an error and close
            AlertUtils.showToast(getString(R.string.something_went_wrong))
            finish()
        }
        displayLanguage = LocaleHelper.getSelectedDisplayLanguage(this)
        analyticsTracker?.logPaywallShown(publisherId)
        bindViews()
        loadData()
        bindClickListeners()
        trackPaywallView()
    }

    override fun onDestroy() {
        // Releases the PurchaseManager before the base class tears down. The fetch callbacks check
        // isActivityClosed because they may still arrive after this.
        paymentManager?.release()
        super.onDestroy()
    }

    override fun onRestart() {
        super.onRestart()
        productManager = CourseManager.getInstance()
    }
}
