/*
 * Represents an account by its name and type as a value. Equals and hashCode use only those two
 * fields, so two instances built from the same pair match as map or set keys. The mutable groups
 * list plays no part in that identity.
 */
package com.prisavik.android.app.quickcontact.contacts;

import java.util.ArrayList;
import java.util.Objects;

public final class Account2 {

    public final String accountName;

    public final String accountType;

    public ArrayList groups;

    /**
     * Two nulls count as equal; a null never equals a non-null string.
     */
    private static final boolean equalsNullable(String string1,
            String string2) {
        return string1 == null ? string2 == null : string1.equals(string2);
    }

    @Override
    public final boolean equals(Object object) {
        boolean result = false;
        if (object instanceof Account2) {
            Account2 other = (Account2) object;
            result = equalsNullable(this.accountName, other.accountName)
                    && equalsNullable(this.accountType, other.accountType);
        }

        return result;
    }

    /**
     * Equal accounts give equal codes, as equals needs.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(accountName, accountType);
    }

    public Account2(String name, String type) {
        accountName = name;
        accountType = type;
    }
}
