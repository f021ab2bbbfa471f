package us.brinonex.elsa.firebase.model;

import us.brinonex.elsa.utils.StringUtils;

public enum DiscountPackageType {
    PERCENT_OFF("percent_off");

    private final String type;

    DiscountPackageType(String type) {
        this.type = type;
    }

    /**
     * Case-insensitive lookup. Returns null for null, empty or unknown strings, so callers must
     * handle null.
     */
    public static DiscountPackageType fromType(String type) {
        if (StringUtils.isNullOrEmpty(type)) return null;

        for (DiscountPackageType packageType : values()) {
            if (type.equalsIgnoreCase(packageType.type)) return packageType;
        }

        return null;
    }

    @Override
    public String toString() {
        return type;
    }
}
