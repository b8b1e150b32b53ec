package com.velsatec.mars.sdk;

import android.provider.BaseColumns;

/**
 * 账户信息
 */
public class AccountMetaData {
    /**
     * account authority
     */
    public static final String ACCOUNT_AUTHORITY = "com.velsatec.misdk.account.AccountProvider";

    /**
     * 用户信息表
     */
    public static final class AccountTable implements BaseColumns {
        /**
         *The table name offered by this provider
         */
        public static final String TABLE_NAME = "accounts";

        /**
         * The database connection URL
         */
        public static final String CONTENT_URI = "content://" + ACCOUNT_AUTHORITY + "/accounts";
    }


    /**
     * This is a different authority from ACCOUNT_AUTHORITY, so user rows and account rows resolve
     * to different providers. Both CONTENT_URI values are plain Strings and need parsing into a
     * Uri before use.
     */
    public static final String USER_AUTHORITY = "com.velsatec.misdk.account.UserProvider";

    /**
     * 用户数据表 包含用户详细信息
     */
    public static final class UserTable implements BaseColumns {
        /**
         * The table name offered by this provider
         */
        public static final String TABLE_NAME = "user";

        /**
         * The database connection url
         */
        public static final String CONTENT_URI = "content://" + USER_AUTHORITY + "/user";
    }
}
