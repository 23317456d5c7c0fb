/*
 * Holds the table and column names that both DatabaseHelper's schema and LocalDataStore's queries
 * use, so both refer to the same names on disk. The class cannot be instantiated.
 */
package com.sylavik.games.sdk.core;

import android.provider.BaseColumns;

public final class DbContract {

    private DbContract() {
    }

    /**
     * BaseColumns supplies _ID, which matches the "_id" autoincrement key in both create
     * statements. These strings are the stored names as spelled: changing one points the code at a
     * new, empty table or column while existing rows stay under the old name.
     */
    public static class DataColumns implements BaseColumns {
        // 表名
        public static final String TABLE_PURCHASE = "purcharse";

        /**
         * Holds the rows that LocalDataStore saves and reads back as StringTriple items.
         */
        public static final String TABLE_EVENT = "event";

        /**
         * gpPurchaseData
         */
        public static final String COLUMN_GP_PURCHASE_DATA = "gp_purchase_data";

        /**
         * gpDataSignature
         */
        public static final String COLUMN_GP_DATA_SIGNATURE = "gp_data_signature";

        /**
         * summary
         * purchaseId
         */
        public static final String COLUMN_OS_PURCHASE_ID = "os_purchaseId";

        /**
         * name
         * openId
         */
        public static final String COLUMN_OPEN_ID = "openid";

        /**
         * orderCode
         */
        public static final String COLUMN_ORDER_ID = "orderid";

        /**
         * status
         * mode
         */
        public static final String COLUMN_MODE = "mode";

        /**
         * event time
         */
        public static final String COLUMN_EVENT_TIME = "event_time";

        /**
         * type
         */
        public static final String COLUMN_TYPE = "type";

        /**
         * body
         */
        public static final String COLUMN_BODY = "body";
    }


}
