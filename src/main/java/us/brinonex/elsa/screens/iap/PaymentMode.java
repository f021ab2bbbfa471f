package us.brinonex.elsa.screens.iap;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.user.server.model.receive.purchase.PaymentOptions;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Payment methods; storeValue is the key stored for each method, and toString gives the lowercase
 * constant name.
 */
public enum PaymentMode {
    GOOGLE_PLAY(R.string.google_play_payment_description, "android"),
    ONE_PAY(R.string.one_pay_payment_description, "1pay"),
    DBT_VN(R.string.direct_bank_transfer_vn_description, "dbt_vn"),
    COD_VN(R.string.vn_cod_description, "cod_vn"),
    VIETTEL(R.string.viettel_description, "viettel"),
    INSTAMOJO(R.string.instamojo_payment_description, "instamojo");

    private final int stringResId;
    private final String storeValue;

    PaymentMode(int stringResId, String storeValue) {
        this.stringResId = stringResId;
        this.storeValue = storeValue;
    }

    /**
     * Never returns null; order is Google Play, bank transfer, COD, Instamojo. ONE_PAY and VIETTEL
     * are never added here.
     */
    public static List<PaymentMode> getModesFromOptions(PaymentOptions options, String currencyCode) {
        List<PaymentMode> modes = new ArrayList<>();
        if (options == null)
            return modes;

        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);

        String codFlag = "";
        boolean instamojoFlag = false;
        if (remoteConfig != null) {
            // The COD flag is a JSON list of currency codes; COD is offered only when the given
            // currency matches one, ignoring case.
            codFlag = remoteConfig.getString("flag_cod_android");
            instamojoFlag = remoteConfig.getBoolean("flag_instamojo");
        }

        // For Google Play
        if (!StringUtils.isNullOrEmpty(options.getGooglePlayStore())) {
            modes.add(GOOGLE_PLAY);
        }

        // For Direct Bank Transfer VN
        if (!StringUtils.isNullOrEmpty(options.getDirectBankTransferVn())) {
            modes.add(DBT_VN);
        }

        // For COD VN payment.
        if (!StringUtils.isNullOrEmpty(options.getCodVn()) && !StringUtils.isNullOrEmpty(currencyCode)) {
            // An empty flag string (remote config missing) parses to null and offers no COD.
            List<String> codCodeList = GsonFactory.get().fromJson(codFlag, (new TypeToken<List<String>>() {
            }.getType()));
            if (codCodeList != null && !codCodeList.isEmpty()) {
                for (String cod : codCodeList) {
                    // A repeated code in the list adds COD_VN more than once.
                    if (!StringUtils.isNullOrEmpty(cod) && currencyCode.equalsIgnoreCase(cod)) {
                        modes.add(COD_VN);
                    }
                }
            }
        }

        // For Instamojo payment gateway
        if (instamojoFlag) {
            if (!StringUtils.isNullOrEmpty(options.getInstamojo())) {
                modes.add(INSTAMOJO);
            }
        }

        return modes;
    }

    public String getStoreValue() {
        return storeValue;
    }

    public int getStringResId() {
        return stringResId;
    }

    @Override
    public String toString() {
        return super.toString().toLowerCase(Locale.ROOT);
    }
}
