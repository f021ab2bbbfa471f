package us.brinonex.elsa.screens.oxford.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import books.BookData
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.CustomProgressDialog
import us.brinonex.elsa.utils.LocaleHelper
import us.brinonex.elsa.utils.NetworkUtils
import us.brinonex.elsa.utils.StringUtils
import us.brinonex.elsa.utils.ViewUtils
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.screens.helper.ContentDownloadHelper
import bookstore.CourseManager
import ui.TopicData
import us.brinonex.elsa.R
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.screens.base.ScreenBase
import purchase.ProductDetails
import purchase.PurchaseManager

class PearsonPayWallActivity : ScreenBase() {
    private var topicId: String? = ""
    private var topicName: String? = null
    private var moduleId: String? = ""
    private var publisherId: String? = ""
    private var topicHolder: TopicData? = null
    private var publisherConfig: BookData? = null
    private var productId: String? = null
    private var productIds: ArrayList<String> = ArrayList()
    private var products: List<ProductDetails> = ArrayList()
    private var selectedProduct: ProductDetails? = null
    private var yearAccess: Boolean? = null

    private var restoreView: TextView? = null
    private var closeView: View? = null
    private var bookTitleView: TextView? = null
    private var singleLayout: View? = null
    private var singlePriceView: TextView? = null
    private var topicImageView: ImageView? = null
    private var buyButton: TextView? = null
    private var singleAccessView: TextView? = null

    private var productCatalog: CourseManager? = null
    private var purchaseManager: PurchaseManager? = null
    private lateinit var selectedLangCode: String
    private lateinit var contentDownloadHelper: ContentDownloadHelper

    override fun getScreenName(): String {
        return "Pearson Pay Wall Activity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pearson_book_paywall)

        topicId = intent.getStringExtra("topic.id.key")
        selectedLangCode = LocaleHelper.getSelectedDisplayLanguageCode(this)

        val contentHolder: ContentHolder? =
            GlobalContext.get(GlobalContext.CONTENT_HOLDER)
        topicName = contentHolder?.getTopic(topicId)?.name

        publisherId = intent.getStringExtra("publisher_id")
        // Only the "k12" publisher, compared case-insensitively, may open this paywall. Any other
        // value, including a missing extra, closes the screen before any catalog lookup runs.
        if (!StringUtils.equalsIgnoreCase(publisherId, "k12")) {
            AlertUtils.showToast(getString(R.string.something_went_wrong))
            finish()
            return
        }

        moduleId = intent.getStringExtra("module.id.key")
        productCatalog = CourseManager.getInstance()
        topicHolder = productCatalog?.getTopicData(publisherId, topicId)
        publisherConfig = publisherId?.let { productCatalog?.getBookData(it) }
        productId = productCatalog?.getSingleProductId(topicHolder, publisherConfig)
        // productIds holds at most one id, the product found for this topic. It stays empty when
        // the catalog finds none.
        productId?.let { productIds.add(it) }
        // Derived from the product id. It picks the year or lifetime access label in bindViews.
        yearAccess = CourseManager.isYearAccess(productId)

        // The purchase manager exists only when the topic has an id. Without it, restore, fetch
        // and buy each show an error and close the screen.
        if (topicHolder?.topic?.id != null) {
            purchaseManager = PurchaseManager(this, isBookPurchase = true)
        }

        // The paywall needs a product and a topic with an id and a name
        if (productIds.isEmpty()) {
            AlertUtils.showToast(getString(R.string.something_went_wrong))
            finish()
        } else {
            val topic = topicHolder?.topic
            if (topic == null) {
                AlertUtils.showToast(getString(R.string.something_went_wrong))
                finish()
            } else if (topic.id == null) {
                AlertUtils.showToast(getString(R.string.something_went_wrong))
                finish()
            } else if (topicHolder?.topic?.name.isNullOrEmpty()) {
                AlertUtils.showToast(getString(R.string.something_went_wrong))
                finish()
            }
        }

        bindViews()
        fetchProducts()
        bindClickListeners()
    }

    override fun onDestroy() {
        // Release the purchase manager before the base class tears the screen down.
        purchaseManager?.release()
        super.onDestroy()
    }

    private fun bindClickListeners() {
        closeView?.setOnClickListener {
            onCloseClick()
        }

        buyButton?.setOnClickListener {
            onBuyClick()
        }

        restoreView?.setOnClickListener {
            onRestoreClick()
        }
    }

    private fun initDownloadHelper() {
        contentDownloadHelper = ContentDownloadHelper(this)
        // A fresh helper is built on every purchase or restore, so its callback always points at
        // this instance.
        contentDownloadHelper.setResult(object : ContentDownloadHelper.ContentDownloadCallBack {
            override fun onFailure(message: String, description: String) {
                // The retry dialog appears only when the network is available. Otherwise the error
                // produces no visible response here.
                if (NetworkUtils.isNetworkAvailable(true)) {
                    AlertUtils.showRetryDialog(
                        this@PearsonPayWallActivity, getString(R.string.app_name),
                        getString(R.string.something_went_wrong),
                        RetryCallback(this@PearsonPayWallActivity)
                    )
                }
            }

            override fun onSuccess() {
                // A finished download closes the paywall through closePaywall, which also logs the
                // close event.
                finishPaywall(this@PearsonPayWallActivity)
            }
        })
    }

    private fun onRestoreClick() {
        // A restore counts as complete either through onSuccess or through onResult(true). Both
        // paths start the download.
        if (purchaseManager != null) {
            purchaseManager?.restorePurchase(
                "book_unit_lesson_list",
                publisherId,
                topicHolder?.topic?.topicId,
                moduleId,
                object : PurchaseManager.PurchaseCallback {
                    override fun onPurchaseSuccess() {
                        // Every successful restore builds a new download helper and starts the
                        // download.
                        initAndStartDownload()
                    }

                    override fun onPurchaseFinished(success: Boolean) {
                        if (success) {
                            initAndStartDownload()
                        } else {
                            AlertUtils.showToast(getString(R.string.something_went_wrong))
                        }
                    }
                })
        } else {
            AlertUtils.showToast(getString(R.string.something_went_wrong))
            finish()
        }
    }

    private fun closePaywall() {
        GlobalContext.bind(GlobalContext.PAYWALL_STATE, null)
        finish()
    }

    private fun bindViews() {
        restoreView = findViewById(R.id.tv_restore_purchase)
        closeView = findViewById(R.id.close)
        bookTitleView = findViewById(R.id.tv_book_title)
        singleLayout = findViewById(R.id.single_paywall_layout)
        singlePriceView = findViewById(R.id.single_price_view)
        topicImageView = findViewById(R.id.topic_view)
        buyButton = findViewById(R.id.tv_buy)
        singleAccessView = findViewById(R.id.tv_single_book_access)
        // yearAccess is null when no product id was found. That case falls through to the lifetime
        // label.
        singleAccessView?.text =
            if (yearAccess == true) getString(R.string.year_access, "1") else getString(R.string.lifetime_access)
    }

    private fun showSelectedProduct() {
        if (products.isNotEmpty()) {
            // Only the product whose id matches productId is shown, and any other fetched products
            // are ignored. An empty list leaves the layout as it is.
            val product = products.firstOrNull { it.productId == productId }
            if (product != null) {
                singlePriceView?.text = product.price
                bookTitleView?.text = topicHolder?.topic?.getNamesI18n(selectedLangCode)

                ViewUtils.loadImage(
                    this, topicImageView, Uri.parse(topicHolder?.topic?.bgImageLink),
                    R.drawable.category_topic_placeholder_new, ViewUtils.dpToPx(10f, this)
                )

                singleLayout?.visibility = View.VISIBLE
                // selectedProduct is set only here. Until a matching product is fetched, tapping
                // buy goes to the error branch and closes the screen.
                selectedProduct = product
            } else {
                singleLayout?.visibility = View.GONE
            }
        }
    }

    private fun onCloseClick() {
        finish()
    }

    private fun fetchProducts() {
        // The fetch uses the current id list. On a retry from the failure dialog, the same single
        // id is requested again.
        val productIds = this.productIds
        val progressDialog: CustomProgressDialog =
            AlertUtils.getCustomProgressDialog(this, getString(R.string.fetching_purchase_items))
        // The dialog is dismissed only inside the callbacks. With no purchase manager, finish()
        // removes the screen with the dialog still up.
        progressDialog.show()
        if (purchaseManager != null) {
            purchaseManager?.fetchProducts(
                productIds,
                object : PurchaseManager.ProductsCallback {
                    override fun onProductsFetched(productsFetched: List<ProductDetails>) {
                        // The fetch can return after the screen is gone. Stop here so the dialog
                        // and views are left untouched.
                        if (isActivityClosed) {
                            return
                        }
                        if (progressDialog.isShowing) {
                            progressDialog.dismiss()
                        }
                        products = productsFetched
                        showSelectedProduct()
                    }

                    override fun onProductsFetchError(errorMessage: String?) {
                        if (isActivityClosed) {
                            return
                        }
                        if (progressDialog.isShowing) {
                            progressDialog.dismiss()
                        }
                        // A failed fetch offers a retry that repeats the whole fetch. Declining
                        // closes the paywall and logs the close event.
                        showFetchFailedDialog()
                    }
                })
        } else {
            AlertUtils.showErrorToast(getString(R.string.failed_to_load_purchase_items))
            finish()
        }
    }

    private fun showFetchFailedDialog() {
        // A positive answer calls fetchProducts again, which shows a new progress dialog. A
        // negative answer closes the paywall.
        AlertUtils.showRetryDialog(
            this, getString(R.string.failed_to_load_purchase_items),
            getString(R.string.retry_fetching_items), object : AlertUtils.DialogListener {
                override fun onPositiveClick() {
                    fetchProducts()
                }

                override fun onNegativeClick() {
                    closePaywall()
                }
            })
    }

    private fun onBuyClick() {
        val targetId = selectedProduct
        if (purchaseManager != null && targetId != null) {
            val skuId = targetId.productId
            val productId = productId
            var slotIds: List<String>? = null
            // The topic id is sent as the purchase slot only when the selected SKU is the
            // paywall's own product.
            if (skuId == productId) {
                slotIds = listOf(topicHolder?.topic?.id.toString())
            }
            // An empty slot list means the selected product does not match this topic, so the
            // purchase is not attempted.
            if (slotIds.isNullOrEmpty()) {
                AlertUtils.showToast(getString(R.string.something_went_wrong))
                finish()
            } else {
                purchaseManager?.purchase(
                    targetId.productId,
                    topicHolder?.topic?.name ?: "",
                    "book_unit_lesson_list",
                    publisherId,
                    topicHolder?.topic?.topicId,
                    moduleId,
                    slotIds,
                    object :
                        PurchaseManager.PurchaseCallback {
                        override fun onPurchaseSuccess() {
                            initAndStartDownload()
                        }

                        // For a purchase, only onSuccess starts the download. The result flag is
                        // not acted on.
                        override fun onPurchaseFinished(success: Boolean) {}
                    })
            }
        } else {
            AlertUtils.showToast(getString(R.string.something_went_wrong))
            finish()
        }
    }

    private fun startContentDownload() {
        contentDownloadHelper.downloadContent(true)
    }

    private fun initAndStartDownload() {
        // The helper must be created before the download starts, because startContentDownload uses
        // the lateinit field.
        initDownloadHelper()
        startContentDownload()
    }

    // Entry points used by RetryCallback
    companion object {
        internal fun startDownloadStatic(activity: PearsonPayWallActivity) {
            activity.startContentDownload()
        }

        internal fun finishPaywall(activity: PearsonPayWallActivity) {
            activity.closePaywall()
        }
    }
}
