package com.ss.union.game.sdk.core.base.account;

import com.ss.union.game.sdk.common.util.SPUtils;
import com.ss.union.game.sdk.core.base.account.user.UserIdStore;

/**
 * The current user's account data, from the account module's store ("" when nothing is stored).
 */
public class LGAccountDataUtil {

    /**
     * Both values come from the same store as UserIdStore. The result is "" when the key is
     * absent.
     */
    public static String getCurrentUserOpenId() {
        return SPUtils.getInstance(UserIdStore.STORE).getString("open_id", "");
    }

    public static String getLoginToken() {
        return SPUtils.getInstance(UserIdStore.STORE).getString("token", "");
    }
}
