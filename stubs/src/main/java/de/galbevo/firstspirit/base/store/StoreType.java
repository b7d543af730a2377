// Stand-in for the host's API (not the module): store kinds by store name.
package de.galbevo.firstspirit.base.store;

public enum StoreType {
    PAGE("pagestore"),
    CONTENT("contentstore"),
    SITE("sitestore"),
    MEDIA("mediastore"),
    GLOBAL("globalstore"),
    TEMPLATE("templatestore");

    private final String storeName;

    StoreType(String storeName) {
        this.storeName = storeName;
    }

    public static StoreType forName(String name) {
        for (StoreType type : values()) {
            if (type.storeName.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
