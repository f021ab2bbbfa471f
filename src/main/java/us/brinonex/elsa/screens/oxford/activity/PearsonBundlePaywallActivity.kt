package us.brinonex.elsa.screens.oxford.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import books.BookData
import us.brinonex.elsa.user.Language
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.LocaleHelper
import us.brinonex.elsa.utils.NetworkUtils
import us.brinonex.elsa.utils.StringUtils
import us.brinonex.elsa.utils.ViewUtils
import us.brinonex.elsa.global.GlobalContext
import adapters.BenefitsAdapter
import adapters.BookUnitAdapter
import adapters.SelectedTopicAdapter
import us.brinonex.elsa.screens.helper.ContentDownloadHelper
import bookstore.CourseManager
import bookstore.UnlockManager
import ui.TopicItem
import us.brinonex.elsa.R
import us.brinonex.elsa.screens.base.ScreenBase
import purchase.ProductDetails
import purchase.PurchaseManager

class PearsonBundlePaywallActivity : ScreenBase() {

    /**
     * Both unit adapters report taps through this with the topic's key and the new selected state.
     */
    interface SelectionListener {
        fun onSelection(isSelected: Boolean?, topicKey: String?)
    }

    private var topics: MutableList<TopicItem>? = null
    private var selectedTopics: MutableList<TopicItem> = ArrayList()
    private var products: List<ProductDetails>? = ArrayList()
    private val bundleIds: MutableList<String>? = ArrayList()

    private var purchaseManager: PurchaseManager? = null
    private var unlockManager: UnlockManager? = null

    private var purchaseList: RecyclerView? = null
    private var restorePurchaseText: TextView? = null
    private var benefitsList: RecyclerView? = null
    private var closeButton: ImageView? = null
    private var selectedList: RecyclerView? = null
    private var bookAccessText: TextView? = null
    private var purchaseCard: CardView? = null
    private var totalPriceText: TextView? = null

    private var benefitsAdapter: BenefitsAdapter? = null
    private var topicAdapter: BookUnitAdapter? = null
    private var selectedAdapter: SelectedTopicAdapter? = null

    private var billingManager: ContentDownloadHelper? = null
    private var buyButton: TextView? = null

    private var publisherId: String? = ""
    private var topicId: String? = ""
    private var productId: String? = ""
    private var moduleId: String? = ""
    private var contentManager: CourseManager? = null
    private var languageCode: String? = null
    private var sessionInfo: BookData? = null

    override fun getScreenName(): String = "Pearson Pay Wall Activity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pearson_bundle_book_paywall)

        topicId = intent.getStringExtra("topic.id.key")
        publisherId = intent.getStringExtra("publisher_id")
        // The rest of setup assumes a "k12" publisher and a non-blank topic id, so any other
        // intent is rejected before managers, products or views are created.
        if (!StringUtils.equalsIgnoreCase(publisherId, "k12") || topicId.isNullOrBlank()) {
            AlertUtils.showToast(getString(R.string.something_went_wrong))
            finish()
            return
        }

        unlockManager = UnlockManager(this)
        contentManager = CourseManager.getInstance()
        sessionInfo = publisherId?.let { contentManager?.getBookData(it) }

        moduleId = intent.getStringExtra("module.id.key")
        // Falls back to English when no language preference is stored.
        languageCode = LocaleHelper.getLanguage(this) ?: Language.ENGLISH.languageCode
        productId = contentManager?.getProductIdForTopic(topicId, sessionInfo)
        topics = contentManager?.getTopicItems(publisherId, topicId)

        if (topicId != null) {
            purchaseManager = PurchaseManager(this, isBookPurchase = true)
        } else {
            AlertUtils.showToast(getString(R.string.something_went_wrong))
            finish()
        }

        // These ids are handed to checkPurchase so an owned bundle counts when checking or
        // restoring.
        bundleIds?.addAll(contentManager?.getBundleIdsForBook(publisherId, sessionInfo) ?: ArrayList())

        bindViews()
        loadProductsForTopics()
        setClickListeners()
    }

    /**
     * The purchase manager is released before the activity is torn down.
     */
    override fun onDestroy() {
        purchaseManager?.release()
        super.onDestroy()
    }

    private fun bindViews() {
        buyButton = findViewById(R.id.tv_buy)
        totalPriceText = findViewById(R.id.tv_total_price)
        purchaseCard = findViewById(R.id.cv_purchase)
        purchaseList = findViewById(R.id.rv_purchase)
        restorePurchaseText = findViewById(R.id.tv_restore_purchase)
        benefitsList = findViewById(R.id.rv_benefits)
        closeButton = findViewById(R.id.iv_close)
        selectedList = findViewById(R.id.rv_selected)
        bookAccessText = findViewById(R.id.tv_book_access)
        // Access length is shown as one year.
        bookAccessText?.text = getString(R.string.year_access, "1")

        benefitsList?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        purchaseList?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        selectedList?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Nested scrolling is turned off so these lists scroll with the page rather than on their
        // own.
        benefitsList?.let { ViewCompat.setNestedScrollingEnabled(it, false) }
        purchaseList?.let { ViewCompat.setNestedScrollingEnabled(it, false) }
        selectedList?.let { ViewCompat.setNestedScrollingEnabled(it, false) }

        benefitsAdapter = BenefitsAdapter(this, getBenefitTexts())
        benefitsList?.adapter = benefitsAdapter
    }

    private fun getBenefitTexts(): MutableList<String> {
        val values: MutableList<String> = ArrayList()
        values.add(getString(R.string.pearson_pay_wall_key_benefit1))
        values.add(getString(R.string.pearson_pay_wall_key_benefit2))
        values.add(getString(R.string.pearson_pay_wall_key_benefit3))
        values.add(getString(R.string.pearson_pay_wall_key_benefit4))
        values.add(getString(R.string.pearson_pay_wall_key_benefit5))
        return values
    }

    private fun setClickListeners() {
        closeButton?.setOnClickListener { finish() }
        buyButton?.setOnClickListener { startPurchaseCheck() }
        restorePurchaseText?.setOnClickListener { checkPurchase(isBuy = false) }
    }

    private fun startPurchaseCheck() {
        checkPurchase(isBuy = true)
    }

    /**
     * Restore and buy share this check. A missing purchase manager only shows a toast.
     */
    private fun checkPurchase(isBuy: Boolean?) {
        purchaseManager?.let {
            it.checkPurchase(
                "book_unit_lesson_list",
                publisherId,
                "",
                moduleId,
                object : PurchaseManager.PurchaseCallback {
                    // A retry request from the check re-initialises billing from scratch.
                    override fun onRetry() {
                        initBilling()
                    }

                    // When buying, the purchase flow starts whatever hasPurchase reports. When
                    // restoring, billing is initialised only if a purchase exists.
                    override fun onResult(hasPurchase: Boolean) {
                        if (isBuy == true) {
                            startPurchaseFlow()
                        } else if (hasPurchase) {
                            initBilling()
                        } else {
                            AlertUtils.showToast(getString(R.string.something_went_wrong))
                        }
                    }
                },
                bundleIds,
                // restore mode when the restore button was used
                isBuy == false
            )
        } ?: run {
            AlertUtils.showToast(getString(R.string.something_went_wrong))
        }
    }

    private fun initBilling() {
        initBillingClient()
        enableBilling()
    }

    private fun initBillingClient() {
        val helper = ContentDownloadHelper(this)
        billingManager = helper
        helper.setResult(object : ContentDownloadHelper.ContentDownloadCallBack {
            // A successful billing setup closes the paywall.
            override fun onSuccess() {
                logAndFinish()
            }

            override fun onFailure(message: String, description: String) {
                // Errors while offline are dropped silently; the confirm dialog only appears when
                // a connection exists.
                if (!NetworkUtils.isNetworkAvailable(true)) {
                    return
                }
                AlertUtils.showRetryDialog(
                    this@PearsonBundlePaywallActivity,
                    getString(R.string.app_name),
                    getString(R.string.something_went_wrong),
                    object : AlertUtils.DialogListener {
                        // Positive retries enabling billing on the existing helper without
                        // creating a new one.
                        override fun onPositiveClick() {
                            enableBilling()
                        }

                        override fun onNegativeClick() {
                            logAndFinish()
                        }
                    },
                )
            }
        })
    }

    private fun enableBilling() {
        billingManager?.downloadContent(true)
    }

    /**
     * Fetches every bundle id for the book plus this book's own product. A null productId adds an
     * empty string, so the list is never missing the single-book slot.
     */
    private fun loadProductsForTopics() {
        val productIds: MutableList<String>? = contentManager?.getBundleIds(sessionInfo)
        productIds?.add(productId ?: "")
        loadProducts(productIds)
    }

    private fun loadProducts(c: List<String>?) {
        // The progress dialog is dismissed in both callbacks, only if it is still showing.
        val progress = AlertUtils.getCustomProgressDialog(this, getString(R.string.fetching_purchase_items))
        progress.show()

        purchaseManager?.let { pm ->
            pm.fetchProducts(
                c as ArrayList<String>,
                object : PurchaseManager.ProductsCallback {
                    override fun onProductsFetched(detailsList: List<ProductDetails>) {
                        // The fetch can finish after the screen is gone, so nothing touches the
                        // dialog or views then.
                        if (isActivityClosed) {
                            return
                        }
                        if (progress.isShowing) {
                            progress.dismiss()
                        }
                        products = detailsList

                        // Every unit card shows the single-book price. The price is empty when
                        // that product was not returned.
                        val thisBookProduct = products?.find { it.productId == productId }

                        topics?.forEach {
                            it.price = thisBookProduct?.price.orEmpty()
                        }

                        refreshSelectedTopics()
                    }

                    override fun onProductsFetchError(msg: String?) {
                        if (isActivityClosed) {
                            return
                        }
                        if (progress.isShowing) {
                            progress.dismiss()
                        }
                        // A retry reuses the same id list rather than rebuilding it.
                        showLoadError(c)
                    }
                },
            )
        } ?: run {
            // Without a purchase manager no products can be fetched, so the screen closes.
            AlertUtils.showErrorToast(getString(R.string.failed_to_load_purchase_items))
            finish()
        }
    }

    private fun showLoadError(productIds: List<String>?) {
        AlertUtils.showRetryDialog(
            this,
            getString(R.string.failed_to_load_purchase_items),
            getString(R.string.retry_fetching_items),
            object : AlertUtils.DialogListener {
                override fun onPositiveClick() {
                    loadProducts(productIds)
                }

                override fun onNegativeClick() {
                    logAndFinish()
                }
            },
        )
    }

    /**
     * Every close path that goes through here records the paywall close event first.
     */
    private fun logAndFinish() {
        GlobalContext.bind(GlobalContext.PAYWALL_STATE, null)
        finish()
    }

    /**
     * A single selection unlocks with that topic's own unlock key. Several selections use the
     * bundle product for that count: three units look up getProductId(sessionInfo, "3"). Topics
     * without an id are left out of the ids.
     */
    private fun startPurchaseFlow() {
        if (selectedTopics.isEmpty()) {
            AlertUtils.showToast(getString(R.string.something_went_wrong))
        } else if (selectedTopics.size == 1) {
            val key: String? = selectedTopics[0].productId
            val topicId: Int? = selectedTopics[0].id
            if (key.isNullOrBlank() || topicId == null) {
                AlertUtils.showToast(getString(R.string.something_went_wrong))
            } else {
                val ids: MutableList<String> = ArrayList<String>().apply { add(topicId.toString()) }
                unlockTopics(key, ids)
            }
        } else {
            val key: String? = contentManager?.getProductId(sessionInfo, selectedTopics.size.toString())
            val ids: MutableList<String> = ArrayList()
            for (i in selectedTopics.indices) {
                val topicId: Int? = selectedTopics[i].id
                topicId?.let { ids.add(it.toString()) }
            }
            // Checking ids for emptiness matters because every selected topic may have lacked an
            // id.
            if (key.isNullOrBlank() || ids.isEmpty()) {
                AlertUtils.showToast(getString(R.string.something_went_wrong))
            } else {
                unlockTopics(key, ids)
            }
        }
    }

    /**
     * The unlock call must succeed before the store purchase starts. If the manager, key or ids
     * are missing, the screen closes instead of staying on an unusable paywall.
     */
    private fun unlockTopics(key: String?, ids: List<String>?) {
        if (purchaseManager == null || key.isNullOrBlank() || ids.isNullOrEmpty()) {
            AlertUtils.showToast(getString(R.string.something_went_wrong))
            finish()
            return
        }

        unlockManager?.unlockTopics(
            key,
            ids,
            object : UnlockManager.UnlockCallback {
                override fun onError() {
                    AlertUtils.showToast(getString(R.string.something_went_wrong))
                }

                override fun onSuccess() {
                    // The purchase result is ignored here; only a retry request leads to billing
                    // being re-initialised.
                    purchaseManager?.purchase(
                        key,
                        "",
                        "book_unit_lesson_list",
                        publisherId,
                        "",
                        moduleId,
                        ids,
                        object : PurchaseManager.PurchaseCallback {
                            override fun onResult(hasPurchase: Boolean) {}

                            override fun onRetry() {
                                initBilling()
                            }
                        }
                    )
                }
            }
        )
    }

    /**
     * Nothing is priced until products have arrived; until then the purchase card stays hidden.
     */
    private fun refreshSelectedTopics() {
        if (!products.isNullOrEmpty()) {
            // selectedTopics is cleared and refilled in place because the selected adapter holds
            // this same list object.
            selectedTopics.clear()

            var count = 0
            for (i in (topics ?: ArrayList()).indices) {
                if (topics?.get(i)?.selected == true) {
                    selectedTopics.add(topics?.get(i)!!)
                    count++
                }
            }

            var totalPrice = ""

            // With no unit selected the purchase card is hidden and no total is shown.
            if (count == 0) {
                setLoading(true)
            } else {
                setLoading(false)
                // a single unit uses this book's product, several units use the bundle product for that count
                val product = if (count == 1 && selectedTopics.size == 1) {
                    products?.find { it.productId == productId }
                } else {
                    val pId: String? = contentManager?.getProductId(sessionInfo, count.toString())
                    products?.find { it.productId == pId }
                }
                totalPrice = product?.price.orEmpty()
            }

            updateUi(totalPrice)
        } else {
            setLoading(true)
        }
    }

    /**
     * Adapters are built on the first priced refresh and only notified afterwards. They read the
     * topics and selectedTopics lists directly, so both must stay the same objects.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun updateUi(totalPrice: String?) {
        // A blank total, such as one from an unfetched product, counts as loading and hides the
        // card.
        setLoading(totalPrice.isNullOrBlank())
        totalPriceText?.text = totalPrice ?: ""

        if (topicAdapter == null) {
            topicAdapter = BookUnitAdapter(this, topics, object : SelectionListener {
                override fun onSelection(isSelected: Boolean?, topicKey: String?) {
                    selectTopicItem(isSelected, topicKey)
                }
            })
            purchaseList?.adapter = topicAdapter
        } else {
            topicAdapter?.notifyDataSetChanged()
        }

        if (selectedAdapter == null) {
            selectedAdapter = SelectedTopicAdapter(this, selectedTopics, languageCode, object : SelectionListener {
                override fun onSelection(isSelected: Boolean?, topicKey: String?) {
                    selectTopicItem(isSelected, topicKey)
                }
            })
            selectedList?.adapter = selectedAdapter
        } else {
            selectedAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Loading hides the purchase card and moves the restore text 120dp down to fill its space.
     * Otherwise the margin is 10dp below the card.
     */
    private fun setLoading(isLoading: Boolean?) {
        // This can run from fetch callbacks after the activity is destroyed.
        if (isActivityClosed) {
            return
        }
        if (isLoading == true) {
            purchaseCard?.visibility = View.GONE
            ViewUtils.setMargins(restorePurchaseText, 0, ViewUtils.dpToPx(120.0f, this), 0, 0)
        } else {
            purchaseCard?.visibility = View.VISIBLE
            ViewUtils.setMargins(restorePurchaseText, 0, ViewUtils.dpToPx(10.0f, this), 0, 0)
        }
    }

    /**
     * Only the first topic whose topicId matches the key is changed. Blank keys and empty topic
     * lists are ignored.
     */
    private fun selectTopicItem(isSelected: Boolean?, topicKey: String?) {
        if (topics.isNullOrEmpty() || topicKey.isNullOrBlank()) {
            return
        }

        for (item in topics ?: ArrayList()) {
            if (StringUtils.equalsIgnoreCase(item.topicId, topicKey)) {
                item.selected = isSelected
                break
            }
        }

        // Re-pricing after every toggle keeps the total matched to the current selection count.
        refreshSelectedTopics()
    }
}
