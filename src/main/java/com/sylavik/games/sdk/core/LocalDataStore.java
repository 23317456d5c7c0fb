/*
 * Stores purchase records and queued events in the database opened by DatabaseHelper and reads
 * them back as BindItem and StringTriple objects. One shared instance holds the helper. init must
 * run before any other method, since every query, insert and delete uses helper without a null
 * check. Purchase reads are limited to rows whose open id matches the user LoginManager reports as
 * logged in, and both query methods return null, not an empty list, when no row matches.
 */
package com.sylavik.games.sdk.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sylavik.games.sdk.bean.BindItem;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.StringTriple;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LocalDataStore {

    private static LocalDataStore instance;

    /**
     * Created once by init and kept for the life of the singleton; closeDatabase does not clear
     * it.
     */
    private DatabaseHelper helper;

    private LocalDataStore() {

    }

    /**
     * Lazy singleton: the check and the creation run under a lock on the class, so concurrent
     * first calls share one instance.
     */
    public static LocalDataStore getInstance() {
        synchronized (LocalDataStore.class) {
            if (instance == null) {
                instance = new LocalDataStore();
            }
        }
        return instance;
    }

    /**
     * Repeated calls keep the first helper. The helper receives the application context, not the
     * context passed in.
     */
    public void init(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(
                    context.getApplicationContext());
        }
    }

    public List<BindItem> queryPurchases() {
        SQLiteDatabase db = helper.getReadableDatabase();

        LoginResult loginResult = LoginManager.getInstance().getLoginResult();
        // Returns null, the same value as "no rows", when no user is logged in or the open id is
        // empty.
        if (loginResult == null || TextUtils.isEmpty(loginResult.getOpenId())) {
            return null;
        }
        // The open id is used as a LIKE pattern, so the match ignores ASCII case and any % or _ in
        // an id acts as a wildcard.
        Cursor cursor = db.query(DbContract.DataColumns.TABLE_PURCHASE, null,
                DbContract.DataColumns.COLUMN_OPEN_ID + " LIKE ?",
                new String[]{loginResult.getOpenId()}, null, null, null);
        // The list is created only on the first row, so when no rows match the method returns
        // null.
        List<BindItem> items = null;
        while (cursor.moveToNext()) {
            BindItem item = new BindItem();
            int status = cursor.getInt(cursor
                    .getColumnIndexOrThrow(DbContract.DataColumns.COLUMN_MODE));
            item.setStatus(status);

            String openId = cursor.getString(cursor
                    .getColumnIndexOrThrow(DbContract.DataColumns.COLUMN_OPEN_ID));
            // Columns go into different BindItem setters than the getters savePurchase reads: open
            // id to setName, order id to setCode, purchase id to setOsPurchaseId and the signature
            // to setIcon.
            item.setName(openId);

            String orderCode = cursor
                    .getString(cursor.getColumnIndexOrThrow(DbContract.DataColumns.COLUMN_ORDER_ID));
            item.setCode(orderCode);

            String purchaseId = cursor.getString(cursor
                    .getColumnIndexOrThrow(DbContract.DataColumns.COLUMN_OS_PURCHASE_ID));
            item.setOsPurchaseId(purchaseId);

            String dataSignature = cursor.getString(cursor
                    .getColumnIndexOrThrow(DbContract.DataColumns.COLUMN_GP_DATA_SIGNATURE));
            item.setIcon(dataSignature);

            String purchaseData = cursor.getString(cursor
                    .getColumnIndexOrThrow(DbContract.DataColumns.COLUMN_GP_PURCHASE_DATA));
            item.setGpPurchaseData(purchaseData);
            // Every loaded item starts as unbound, whatever its stored mode.
            item.setBound(false);

            if (items == null) {
                items = new ArrayList<BindItem>();
            }

            items.add(item);
        }

        // Only the cursor is closed; the database stays open for later calls.
        cursor.close();


        return items;
    }

    public List<StringTriple> queryEvents() {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Reads every row with no ORDER BY, so SQLite may return the rows in any order.
        Cursor cursor = db.query(DbContract.DataColumns.TABLE_EVENT, null,
                null, null, null, null, null);
        List<StringTriple> items = null;
        while (cursor.moveToNext()) {
            String eventTime = cursor.getString(cursor
                    .getColumnIndexOrThrow(DbContract.DataColumns.COLUMN_EVENT_TIME));
            String body = cursor.getString(cursor
                    .getColumnIndexOrThrow(DbContract.DataColumns.COLUMN_BODY));
            String type = cursor
                    .getString(cursor.getColumnIndexOrThrow(DbContract.DataColumns.COLUMN_TYPE));

            // Field order matches saveEvent: first is the event time, second the body, third the
            // type.
            StringTriple item = new StringTriple(eventTime, body, type);
            if (items == null) {
                items = new ArrayList<StringTriple>();
            }
            items.add(item);

        }
        cursor.close();
        return items;
    }

    public void deletePurchase(String orderCode) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes every row whose order id matches the LIKE pattern, so duplicate rows saved for
        // one order are all deleted together.
        db.delete(DbContract.DataColumns.TABLE_PURCHASE,
                DbContract.DataColumns.COLUMN_ORDER_ID + " LIKE ?", new String[]{orderCode});
    }

    /**
     * Expects the JSON keys "eventTime" and "event"; optString gives "" for a missing key, which
     * then matches only rows that store empty text. Every row with the same type and time is
     * deleted together.
     */
    public void deleteEvent(JSONObject item) {
        String eventTime = item.optString("eventTime");
        String type = item.optString("event");
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(DbContract.DataColumns.TABLE_EVENT,
                DbContract.DataColumns.COLUMN_TYPE + " = ? and "
                        + DbContract.DataColumns.COLUMN_EVENT_TIME + " = ?", new String[]{type,
                        eventTime});
    }

    /**
     * Takes the purchase id from getSummary and the signature from getText before storing them.
     */
    public void savePurchase(BindItem item) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(DbContract.DataColumns.COLUMN_OS_PURCHASE_ID, item.getSummary());
        cv.put(DbContract.DataColumns.COLUMN_GP_PURCHASE_DATA,
                item.getGpPurchaseData());
        cv.put(DbContract.DataColumns.COLUMN_GP_DATA_SIGNATURE, item.getText());
        cv.put(DbContract.DataColumns.COLUMN_OPEN_ID, item.getName());
        cv.put(DbContract.DataColumns.COLUMN_MODE, item.getStatus());
        cv.put(DbContract.DataColumns.COLUMN_ORDER_ID, item.getCode());
        // The only key is the autoincrement _id, which is not set here, so replace always inserts;
        // saving the same order twice gives two rows.
        db.replace(DbContract.DataColumns.TABLE_PURCHASE, null, cv);
    }

    public void saveEvent(StringTriple item) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put(DbContract.DataColumns.COLUMN_BODY, item.getSecond());
        cv.put(DbContract.DataColumns.COLUMN_EVENT_TIME, item.getFirst());
        cv.put(DbContract.DataColumns.COLUMN_TYPE, item.getThird());
        // As in savePurchase, every call adds a new event row.
        db.replace(DbContract.DataColumns.TABLE_EVENT, null, cv);
    }

    /**
     * Each get call opens the database if it is closed, so this may open it only to close it.
     * Later calls reopen it through the same helper.
     */
    public void closeDatabase() {
        if (helper == null) {
            return;
        }
        if (helper.getReadableDatabase() != null) {
            helper.getReadableDatabase().close();
        }
        if (helper.getWritableDatabase() != null) {
            helper.getWritableDatabase().close();
        }
    }
}
