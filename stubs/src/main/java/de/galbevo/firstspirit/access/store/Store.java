// Stand-in for the host's API (not the module): the root of a store.
package de.galbevo.firstspirit.access.store;

import de.galbevo.firstspirit.access.UserService;

import java.util.Locale;

public interface Store extends IDProvider {

    enum Type {
        PAGESTORE, SITESTORE, CONTENTSTORE, MEDIASTORE, GLOBALSTORE, TEMPLATESTORE;

        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }

        public static Type forName(String name) {
            if (name == null) {
                return null;
            }
            for (Type type : values()) {
                if (type.name().equalsIgnoreCase(name) || type.getName().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    Type getType();

    IDProvider getStoreElement(long id);

    IDProvider getStoreElement(String uid, IDProvider.UidType uidType);

    UserService getUserService();
}
