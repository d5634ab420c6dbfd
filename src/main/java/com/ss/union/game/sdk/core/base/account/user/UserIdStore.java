package com.ss.union.game.sdk.core.base.account.user;

import com.ss.union.game.sdk.common.util.SPUtils;

/**
 * The logged-in user's id, as the account module stores it.
 */
public class UserIdStore {
    public static final String STORE = "lg_account";
    public static final String KEY_USER_ID = "user_id";

    public static Long userId() {
        long id = SPUtils.getInstance(STORE).getLong(KEY_USER_ID, -1L);
        // -1 marks an absent id, so a stored value of -1 also reads as null.
        return id == -1L ? null : id;
    }
}
