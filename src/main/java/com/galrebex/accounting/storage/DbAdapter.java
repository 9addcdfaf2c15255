/*
 * Single gateway to the app's SQLite store. It opens lazily through an inner SQLiteOpenHelper and
 * brings the schema up to date by comparing each CREATE statement with the live columns. It reads
 * and writes accounts, transactions, categories, budgets, notifications, tags, bank SMS data and
 * bills. Public methods reach the connection through db(), which reopens it when needed. They
 * build SQL either directly or with the Where builder, then map rows through the static read*
 * readers and write through the *Values builders. Money and dates are stored as text, so SQL
 * comparisons and sums cast them. Each Account read through accounts() gets its balance computed
 * from transaction rows.
 */
package com.galrebex.accounting.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.Enums.EnumTransactionMode;
import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.BankInfo;
import com.galrebex.accounting.common.BankSmsInboxInfo;
import com.galrebex.accounting.common.Bills;
import com.galrebex.accounting.common.Budget;
import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.Notification;
import com.galrebex.accounting.common.SmsAccountInfo;
import com.galrebex.accounting.common.SubCategory;
import com.galrebex.accounting.common.Tag;
import com.galrebex.accounting.common.TagTransaction;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.helper.IdentifyBills;
import com.galrebex.accounting.storage.DbSchema.AccountSchema;
import com.galrebex.accounting.storage.DbSchema.BillPayments;
import com.galrebex.accounting.storage.DbSchema.BudgetSchema;
import com.galrebex.accounting.storage.DbSchema.CategorySchema;
import com.galrebex.accounting.storage.DbSchema.NotificationSchema;
import com.galrebex.accounting.storage.DbSchema.SMS_ACCOUNT_INFO;
import com.galrebex.accounting.storage.DbSchema.SubCategorySchema;
import com.galrebex.accounting.storage.DbSchema.TagTransactions;
import com.galrebex.accounting.storage.DbSchema.Tags;
import com.galrebex.accounting.storage.DbSchema.TransactionSchema;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * All reads and writes of the app's SQLite database (DbSchema.DATABASE_NAME in the app's
 * databases folder).
 *
 * Rows of the transactions table:
 * - transaction_mode: 0 ordinary row, 1 installment (scheduled) row, 2 cheque row.
 * - scheduled_id: -1 a single row; -2 the outgoing root of a transfer (account_from to
 *   account_to); any other value is the id of the root the row belongs to: the incoming leg of a
 *   transfer, the wage row of a transfer (category_id -2), the paired row of a cheque, or a page
 *   of an installment schedule (whose root has scheduled_root 1).
 * - date and amount are decimal text: epoch milliseconds and whole money units.
 *
 * open() and close() may be called any number of times; a method called while closed opens the
 * database again, so close() only releases the connection.
 */
public class DbAdapter {

    /**
     * Serializes inserts of transactions. Act_Splash_Screen replaces it at start-up.
     */
    public static Semaphore semaphoreWriteInDb = new Semaphore(1);

    /**
     * Values of the transaction_mode column. They come from EnumTransactionMode, so the SQL here
     * and the rest of the app share one numbering.
     */
    private static final int NORMAL_MODE = EnumTransactionMode.Default.getValue();
    private static final int SCHEDULED_MODE = EnumTransactionMode.ScheduledTransaction.getValue();
    private static final int CHEQUE_MODE = EnumTransactionMode.Check.getValue();
    /**
     * scheduled_id markers. Any value other than these two is the id of a root row.
     */
    private static final int SINGLE_ROW = -1;
    private static final int TRANSFER_ROOT = -2;
    /**
     * category_id of a transfer's wage row. It is the same number as TRANSFER_ROOT, but in a
     * different column.
     */
    private static final int WAGE_CATEGORY = -2;
    /**
     * scheduled_root value that marks the root of an installment schedule.
     */
    private static final int SCHEDULE_ROOT = 1;
    /**
     * Budget limit checked by CheckCountBudget.
     */
    private static final int NUMBER_OF_BUDGETS_FOR_FREE_USERS = 1;
    /**
     * Notification Type values of installment and cheque reminders, matched by
     * GetNotificationCheckGhest and DeleteNotificationCheckGhest.
     */
    private static final String TYPE_GHEST = "ghest";
    private static final String TYPE_CHECK = "check";

    /** Text columns hold numbers, so comparisons cast both sides. */
    private static final String NUM = "CAST(? AS INTEGER)";
    /**
     * Casts make ordering and comparison numeric: as text, "9" sorts after "10", and a date stored
     * as text would compare as a string.
     */
    private static final String DATE = "CAST(t.date AS INTEGER)";
    private static final String AMOUNT = "CAST(t.amount AS INTEGER)";
    /**
     * A row counts as located only when both coordinates are non-empty. IFNULL makes null and ""
     * alike.
     */
    private static final String LOCATION = "IFNULL(t.Latitude, '') <> '' AND IFNULL(t.Longitude, '') <> ''";

    /**
     * The LEFT JOINs keep a row whose category, subcategory or account is missing, with null
     * names. COALESCE prefers the subcategory's colour over the category's. readTransaction reads
     * the x_* aliases.
     */
    private static final String TX_SELECT = "SELECT t.*, c.name AS x_cat, s.name AS x_sub,"
            + " COALESCE(s.color, c.color) AS x_color, a1.name AS x_from, a2.name AS x_to"
            + " FROM transactions t"
            + " LEFT JOIN category c ON c._id = t.category_id"
            + " LEFT JOIN subcategory s ON s._id = t.sub_category_id"
            + " LEFT JOIN accounts a1 ON a1._id = t.account_from"
            + " LEFT JOIN accounts a2 ON a2._id = t.account_to";
    /**
     * Unlike TX_SELECT, the colour is always the category's, even for a subcategory budget.
     */
    private static final String BUDGET_SELECT = "SELECT b.*, c.name AS x_cat, s.name AS x_sub, c.color AS x_color"
            + " FROM budgets b"
            + " LEFT JOIN category c ON c._id = b.categoryId"
            + " LEFT JOIN subcategory s ON s._id = b.subCategoryId";

    /** Every table with its CREATE statement. */
    private static final String[][] TABLES = {
            {AccountSchema.TABLE_NAME, AccountSchema.CREATE_TABLE},
            {TransactionSchema.TABLE_NAME, TransactionSchema.CREATE_TABLE},
            {CategorySchema.TABLE_NAME, CategorySchema.CREATE_TABLE},
            {SubCategorySchema.TABLE_NAME, SubCategorySchema.CREATE_TABLE},
            {NotificationSchema.TABLE_NAME, NotificationSchema.CREATE_TABLE},
            {BudgetSchema.TABLE_NAME, BudgetSchema.CREATE_TABLE},
            {DbSchema.BankInfo.TABLE_NAME, DbSchema.BankInfo.CREATE_TABLE},
            {DbSchema.BankSmsInboxInfo.TABLE_NAME, DbSchema.BankSmsInboxInfo.CREATE_TABLE},
            {SMS_ACCOUNT_INFO.TABLE_NAME, SMS_ACCOUNT_INFO.CREATE_TABLE},
            {DbSchema.sample.TABLE_NAME, DbSchema.sample.CREATE_TABLE},
            {Tags.TABLE_NAME, Tags.CREATE_TABLE},
            {TagTransactions.TABLE_NAME, TagTransactions.CREATE_TABLE},
            {BillPayments.TABLE_NAME, BillPayments.CREATE_TABLE},
    };
    /**
     * Tables whose null is_archive values fillArchiveFlags sets to not archived.
     */
    private static final String[] ARCHIVE_TABLES = {AccountSchema.TABLE_NAME, TransactionSchema.TABLE_NAME,
            CategorySchema.TABLE_NAME, SubCategorySchema.TABLE_NAME};

    /**
     * Both mHelper and mDb are null after close(); db() builds them again on the next call.
     */
    private final Context mContext;
    private Helper mHelper;
    private SQLiteDatabase mDb;

    public DbAdapter(Context context) {
        mContext = context;
    }

    /**
     * onCreate and onUpgrade both run check_db_version_and_alter, so a fresh install and an
     * upgrade from any version take the same path.
     */
    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DbSchema.DATABASE_NAME, null, DbSchema.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // With version 0 every table is missing, so each one is created from its CREATE
            // statement.
            check_db_version_and_alter(db, 0);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            check_db_version_and_alter(db, oldVersion);
        }
    }

    // region open / close

    public void open() {
        // Only forces the connection open; every other method opens it on demand anyway.
        db();
    }

    public void close() {
        // The helper is closed and both references cleared, so the next db() makes a new Helper
        // and connection.
        if (mHelper != null)
            mHelper.close();
        mHelper = null;
        mDb = null;
    }

    public SQLiteDatabase getmDb() {
        return db();
    }

    private SQLiteDatabase db() {
        // Reopens when the database was never opened, was closed by close(), or was closed
        // elsewhere so that isOpen is false.
        if (mDb == null || !mDb.isOpen()) {
            if (mHelper == null)
                mHelper = new Helper(mContext);
            // The first getWritableDatabase on a new helper is what runs onCreate or onUpgrade.
            mDb = mHelper.getWritableDatabase();
        }
        return mDb;
    }

    /**
     * Brings a database of any older version (or a restored backup) to the current schema:
     * creates missing tables, adds missing columns, and marks rows without an archive flag as not
     * archived.
     */
    public static void check_db_version_and_alter(SQLiteDatabase db, int version) {
        for (String[] table : TABLES) {
            List<String> existing = columnsOf(db, table[0]);
            if (existing.isEmpty()) {
                db.execSQL(table[1]);
                continue;
            }
            String create = table[1];
            // Takes the text between the first '(' and the last ')' of the CREATE statement and
            // splits it at commas. The first word of each part is the column name and the second
            // its type. A CREATE statement must therefore keep one column per comma-separated
            // part.
            String body = create.substring(create.indexOf('(') + 1, create.lastIndexOf(')'));
            for (String part : body.split(",")) {
                String[] words = part.trim().split("\\s+");
                // Names match case-insensitively. An empty first word, such as one left by a
                // trailing comma, is skipped.
                if (words[0].isEmpty() || containsIgnoreCase(existing, words[0]))
                    continue;
                // Only the type word is added. Anything after it in the part, such as DEFAULT or a
                // constraint, is not. For example, "tagId TEXT" missing from tags gives "ALTER
                // TABLE tags ADD COLUMN tagId TEXT".
                String type = words.length > 1 ? " " + words[1] : "";
                db.execSQL("ALTER TABLE " + table[0] + " ADD COLUMN " + words[0] + type);
            }
        }
        // Runs after the column pass, because an is_archive column added just above holds null in
        // every existing row.
        fillArchiveFlags(db);
        // The stored version is only raised, never lowered.
        if (version < DbSchema.DATABASE_VERSION)
            db.setVersion(DbSchema.DATABASE_VERSION);
    }

    /**
     * Rows written before the is_archive columns existed get the "not archived" flag.
     */
    public void updateIsArchive() {
        // Same fill as during upgrade, run on the current connection.
        fillArchiveFlags(db());
    }

    private static void fillArchiveFlags(SQLiteDatabase db) {
        // The flag value is bound as an argument rather than written into the SQL text.
        for (String table : ARCHIVE_TABLES)
            db.execSQL("UPDATE " + table + " SET is_archive = ? WHERE is_archive IS NULL",
                    new Object[]{BaseActivity.IS_NOT_Archive});
    }

    private static List<String> columnsOf(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        // Column 1 of each table_info row is the column name.
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext())
                names.add(c.getString(1));
        } finally {
            c.close();
        }
        return names;
    }

    private static boolean containsIgnoreCase(List<String> names, String name) {
        for (String n : names)
            if (n.equalsIgnoreCase(name))
                return true;
        return false;
    }

    // endregion

    // region accounts

    /**
     * Inserts the account and returns its new id, or -1. The id is always given by the database,
     * whatever the mode.
     */
    public long AddAccount(Account account, int mode) {
        // accountValues carries no _id, so SQLite assigns the id, and insert returns -1 on
        // failure.
        return db().insert(AccountSchema.TABLE_NAME, null, accountValues(account));
    }

    public void UpdateAccount(Account account) {
        // Writes every column. A null opening amount or amount is stored as "0".
        db().update(AccountSchema.TABLE_NAME, accountValues(account), "_id = ?", args(account.getId()));
    }

    /**
     * The account, or an empty Account (id -1) when there is none with this id (the callers read
     * its type at once, e.g. the missing account_to of a schedule page). Sum holds its balance.
     */
    public Account GetAccount(long id) {
        // accounts() also computes the balance, so a lookup costs one extra sum query.
        List<Account> list = accounts("_id = ?", id);
        if (list.isEmpty()) {
            Account none = new Account();
            none.setId(-1);
            return none;
        }
        return list.get(0);
    }

    /**
     * Unarchived accounts except facility (loan) accounts, by position.
     */
    public ArrayList<Account> GetAllAccounts() {
        // Archived accounts and facility accounts are both left out.
        return accounts("is_archive = ? AND type <> ?", BaseActivity.IS_NOT_Archive, BaseActivity.ACCOUNT_TYPE_Tashilat);
    }

    /**
     * Unarchived bank and cash accounts: the other side of a transfer with a person.
     */
    public List<Account> GetAllAccountsByType() {
        // Facility, person and other account types are left out.
        return accounts("is_archive = ? AND type IN (?, ?)", BaseActivity.IS_NOT_Archive,
                BaseActivity.ACCOUNT_TYPE_BANK, BaseActivity.ACCOUNT_TYPE_CASH);
    }

    /**
     * Unarchived facility (loan) accounts.
     */
    public ArrayList<Account> GetAllTashilat() {
        return accounts("is_archive = ? AND type = ?", BaseActivity.IS_NOT_Archive, BaseActivity.ACCOUNT_TYPE_Tashilat);
    }

    public List<Account> GetAllAccountWithTotalAmount(int isArchive) {
        // Archive flag only, so every account type is included.
        return accounts("is_archive = ?", isArchive);
    }

    public List<Account> SearchAccounts(String phrase) {
        // Each word is wrapped as %phrase%, so the match can be anywhere. A null phrase becomes %%
        // and matches any non-null name or description.
        return accounts("is_archive = ? AND (name LIKE ? OR description LIKE ?)", BaseActivity.IS_NOT_Archive,
                like(phrase), like(phrase));
    }

    /**
     * Balance: the opening amount plus incomes minus outcomes of the account's ordinary rows
     * (transfer legs and wages included) and of its settled (mTasvie) cheques and installment
     * pages; unsettled cheques and pages are not money moved yet.
     */
    public long GetSumFromAccount(Account account) {
        if (account == null)
            return 0;
        // Long.MAX_VALUE as the date bound means no date limit. A missing or malformed opening
        // amount counts as 0. Example: opening "1000", an income of 500 and an outcome of 200 give
        // 1300.
        return toLong(account.getOpeningAmount()) + movement(account.getId(), Long.MAX_VALUE);
    }

    private long movement(long accountId, long before) {
        // Incomes add, outcomes subtract, and any other type adds 0. IFNULL turns a null date into
        // 0, so undated rows always count. SUM over no rows is null, which queryLong turns into 0.
        return queryLong("SELECT SUM(CASE WHEN t.type = ? THEN " + AMOUNT + " WHEN t.type = ? THEN -" + AMOUNT
                        + " ELSE 0 END) FROM transactions t WHERE t.account_from = ? AND (t.transaction_mode = ?"
                        + " OR (t.transaction_mode IN (?, ?) AND t.settlement = ?)) AND IFNULL(" + DATE + ", 0) < " + NUM,
                args(BaseActivity.INCOME_TYPE, BaseActivity.OUTCOME_TYPE, accountId, NORMAL_MODE, SCHEDULED_MODE,
                        CHEQUE_MODE, BaseActivity.mTasvie, before));
    }

    private long ordinaryMovement(long accountId, long before) {
        // Only ordinary rows, including transfer legs and wages, dated strictly before the bound.
        // Rows with a null date are left out, since null < x is not true. closingOperation folds
        // these sums into opening amounts.
        return queryLong("SELECT SUM(CASE WHEN t.type = ? THEN " + AMOUNT + " WHEN t.type = ? THEN -" + AMOUNT
                        + " ELSE 0 END) FROM transactions t WHERE t.account_from = ? AND t.transaction_mode = ? AND "
                        + DATE + " < " + NUM,
                args(BaseActivity.INCOME_TYPE, BaseActivity.OUTCOME_TYPE, accountId, NORMAL_MODE, before));
    }

    public int getMax(String table, String column) {
        // Returns 0 for an empty table or a null maximum, narrowed to int. Table and column are
        // pasted into the SQL, so only schema names should be passed.
        return (int) queryLong("SELECT MAX(" + column + ") FROM " + table, null);
    }

    /**
     * Deletes the account with all its rows, including both legs and the wage of every transfer
     * it takes part in.
     */
    public void DeleteAccount(long id) {
        SQLiteDatabase db = db();
        // First deletes the children (incoming leg, wage) of every transfer root that touches the
        // account. This must run before the roots are deleted below, since the children are found
        // through their roots.
        db.execSQL("DELETE FROM transactions WHERE scheduled_id IN (SELECT _id FROM transactions"
                        + " WHERE scheduled_id = ? AND (account_from = ? OR account_to = ?))",
                new Object[]{TRANSFER_ROOT, id, id});
        // Then deletes every row booked from the account, plus the transfer roots where it is the
        // receiving side.
        db.delete(TransactionSchema.TABLE_NAME, "account_from = ? OR (account_to = ? AND scheduled_id = ?)",
                args(id, id, TRANSFER_ROOT));
        // Removing the account also drops tag links whose transaction is gone.
        deleteAccountRow(id);
    }

    /**
     * Deletes the account and its own rows but keeps every transfer row, so the balances of the
     * other accounts do not change: the account's side of each transfer moves to the balancing
     * account (Act_Main.IDAccountSync), which is made when it is missing.
     */
    public void DeleteAccountWitoutTransfer(long id) {
        SQLiteDatabase db = db();
        // Deletes the account's single rows, cheques and installment rows. Ordinary rows with a
        // scheduled_id other than -1 are kept: transfer roots (-2), incoming legs and wages.
        db.delete(TransactionSchema.TABLE_NAME, "account_from = ? AND NOT (transaction_mode = ? AND scheduled_id <> ?)",
                args(id, NORMAL_MODE, SINGLE_ROW));
        // The balancing account id is read from Act_Main's static field at call time.
        long sync = com.galrebex.accounting.Act_Main.IDAccountSync;
        // Every kept row booked from the account now books from the balancing account, so the
        // amounts stay in the books.
        db.execSQL("UPDATE transactions SET account_from = ? WHERE account_from = ?", new Object[]{sync, id});
        // Transfer roots that named the account as destination are redirected too.
        db.execSQL("UPDATE transactions SET account_to = ? WHERE account_to = ? AND scheduled_id = ?",
                new Object[]{sync, id, TRANSFER_ROOT});
        deleteAccountRow(id);
        // GetAccount gives id -1 when the row is missing, so the id differs and the balancing
        // account is created.
        if (GetAccount(sync).getId() != sync)
            com.galrebex.accounting.Act_Main.CreateSyncAccount();
    }

    /**
     * Deletes a facility (loan) account and the rows booked on it.
     */
    public void DeleteTashilat(long accountId) {
        // Deletes every row booked from the account, whatever its mode.
        db().delete(TransactionSchema.TABLE_NAME, "account_from = ?", args(accountId));
        deleteAccountRow(accountId);
    }

    private void deleteAccountRow(long id) {
        db().delete(AccountSchema.TABLE_NAME, "_id = ?", args(id));
        dropOrphanTagLinks();
    }

    /**
     * Whether the account takes part in a transfer (either leg).
     */
    public boolean hasTransferTransactionFromAccount(long id) {
        // A transfer row here is any ordinary row with a scheduled_id other than -1, so roots,
        // incoming legs and wages all count.
        return queryLong("SELECT COUNT(*) FROM transactions WHERE transaction_mode = ? AND scheduled_id <> ?"
                + " AND (account_from = ? OR account_to = ?)", args(NORMAL_MODE, SINGLE_ROW, id, id)) > 0;
    }

    private ArrayList<Account> accounts(String where, Object... values) {
        // Ordered by position, with _id breaking ties so the order is stable.
        ArrayList<Account> list = query("SELECT * FROM accounts WHERE " + where + " ORDER BY position, _id",
                args(values), DbAdapter::readAccount);
        // One balance query per account, so long lists cost one extra query per row.
        for (Account account : list)
            account.setSum(GetSumFromAccount(account));
        return list;
    }

    // endregion

    // region transactions

    /**
     * Inserts a new row (the transaction's own id is ignored) and returns its id, or -1.
     */
    public long AddTransaction(Transaction transaction) {
        // The static field is read once into a local, so the same semaphore is released even if
        // the field is replaced while the insert runs.
        Semaphore semaphore = semaphoreWriteInDb;
        // An interrupt does not abort the wait, so the insert always runs once the permit is free.
        semaphore.acquireUninterruptibly();
        try {
            return db().insert(TransactionSchema.TABLE_NAME, null, transactionValues(transaction));
        } finally {
            semaphore.release();
        }
    }

    public boolean UpdateTransaction(Transaction transaction) {
        // true only when a row with this id existed and was rewritten. Every column is replaced.
        return db().update(TransactionSchema.TABLE_NAME, transactionValues(transaction), "_id = ?",
                args(transaction.getId())) > 0;
    }

    public void UpdatePictureTransaction(Transaction transaction) {
        // Only the two picture columns change; the rest of the row is left as it is.
        ContentValues values = new ContentValues();
        values.put(TransactionSchema.COLUMN_STR_VALUE1, transaction.getStrValue1());
        values.put(TransactionSchema.COLUMN_STR_VALUE2, transaction.getStrValue2());
        db().update(TransactionSchema.TABLE_NAME, values, "_id = ?", args(transaction.getId()));
    }

    /**
     * The row, or an empty Transaction (id -1) when there is none.
     */
    public Transaction GetTransaction(long id) {
        return orEmpty(firstTransaction(new Where().and("t._id = ?", id)));
    }

    public void DeleteTransaction(long id) {
        // The row's tag links are removed after the row itself.
        db().delete(TransactionSchema.TABLE_NAME, "_id = ?", args(id));
        deleteTagWithTransactionId(id);
    }

    /**
     * Deletes every transaction row.
     */
    public void DeleteTransaction() {
        // Tag links are left in place; clearTransactions also clears links and budgets.
        db().delete(TransactionSchema.TABLE_NAME, null, null);
    }

    /**
     * Deletes the rows that belong to the root id: the other leg and wage of a transfer, the
     * paired row of a cheque, or the pages of a schedule.
     */
    public void DeleteScheduledTransaction(long id) {
        // The root row itself stays; only rows pointing at it are deleted.
        db().delete(TransactionSchema.TABLE_NAME, "scheduled_id = ?", args(id));
        dropOrphanTagLinks();
    }

    public void DeleteWageTransaction(long rootId) {
        // Only the wage child goes; the incoming leg of the transfer stays.
        db().delete(TransactionSchema.TABLE_NAME, "scheduled_id = ? AND category_id = ?", args(rootId, WAGE_CATEGORY));
    }

    /**
     * The first row that belongs to the root id (for a cheque, its paired row), or an empty
     * Transaction.
     */
    public Transaction GetScheduledTransaction(long rootId) {
        return orEmpty(firstTransaction(new Where().and("t.scheduled_id = ?", rootId)));
    }

    /**
     * The wage row of a transfer root, or null.
     */
    public Transaction GetScheduledTransactionWage(long rootId) {
        // Unlike the methods around it, gives null rather than an empty Transaction when there is
        // no wage.
        return firstTransaction(new Where().and("t.scheduled_id = ? AND t.category_id = ?", rootId, WAGE_CATEGORY));
    }

    /**
     * The incoming leg of a transfer root, or an empty Transaction.
     */
    public Transaction GetTransactionWithoutWage(long rootId) {
        // IFNULL makes a row with a null category count as not a wage.
        return orEmpty(firstTransaction(new Where().and("t.scheduled_id = ? AND IFNULL(t.category_id, 0) <> ?",
                rootId, WAGE_CATEGORY)));
    }

    /**
     * The root row a leg points at through its scheduled_id, or an empty Transaction.
     */
    public Transaction GetScheduledTransactionWithScheduleId(long scheduledId) {
        return GetTransaction(scheduledId);
    }

    /**
     * The row that holds this picture file name, or null.
     */
    public Transaction GetAllCoruptPicTransaction(String picture) {
        // When several rows share the file name, the one with the lowest id is returned.
        return firstTransaction(new Where().and("t.str_value1 = ? OR t.str_value2 = ?", picture, picture));
    }

    /**
     * The newest ordinary row of this type, category, subcategory and account, or null.
     */
    public Transaction getLastTransaction(int type, long categoryId, long subCategoryId, long accountId) {
        // Only single ordinary rows, so transfer legs, cheques and installments never count as the
        // last transaction.
        Where where = new Where().and("t.transaction_mode = ? AND t.scheduled_id = ?", NORMAL_MODE, SINGLE_ROW)
                .and("t.type = ? AND t.category_id = ? AND t.sub_category_id = ? AND t.account_from = ?",
                        type, categoryId, subCategoryId, accountId);
        // Newest by numeric date. Rows on the same date are ordered by higher id first.
        List<Transaction> list = transactions(where, DATE + " DESC, t._id DESC LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Entries (single rows and transfers, each counted once) dated on the day of the given date.
     */
    public int GetCountOfTransactionsByDate(Date date) {
        long[] day = dayBounds(date.getTime());
        // Counting scheduled_id -1 and -2 but not children counts each transfer once, through its
        // root. The day is [midnight, next midnight).
        return (int) count(new Where().and("t.transaction_mode = ? AND t.scheduled_id IN (?, ?)", NORMAL_MODE,
                SINGLE_ROW, TRANSFER_ROOT).and(DATE + " >= " + NUM + " AND " + DATE + " < " + NUM, day[0], day[1]));
    }

    /**
     * true when no ordinary row is dated on the day of the given time, so the daily reminder to
     * record transactions is due.
     */
    public boolean TodayTransaction(long time) {
        long[] day = dayBounds(time);
        // Any ordinary row, transfer legs included, dated that day cancels the reminder.
        return count(new Where().and("t.transaction_mode = ?", NORMAL_MODE)
                .and(DATE + " >= " + NUM + " AND " + DATE + " < " + NUM, day[0], day[1])) == 0;
    }

    public List<Transaction> GetAllTransactionsFromAccount(long accountId) {
        // Every mode, newest first.
        return transactions(new Where().and("t.account_from = ?", accountId), DATE + " DESC, t._id DESC");
    }

    /**
     * The account's ordinary rows, oldest first (exports).
     */
    public List<Transaction> GetAllTransactionsFromAccountBackup(long accountId) {
        // Oldest first, with the insertion order breaking date ties.
        return transactions(new Where().and("t.account_from = ? AND t.transaction_mode = ?", accountId, NORMAL_MODE),
                DATE + ", t._id");
    }

    /**
     * As GetAllTransactionsFromAccountBackup, dated from start to end inclusive.
     */
    public List<Transaction> GetAllTransactionsByDateFromAccount(long accountId, long start, long end) {
        // The end is inclusive here, unlike the [start, end) range of the report queries.
        return transactions(new Where().and("t.account_from = ? AND t.transaction_mode = ?", accountId, NORMAL_MODE)
                .and(DATE + " >= " + NUM + " AND " + DATE + " <= " + NUM, start, end), DATE + ", t._id");
    }

    /**
     * Every row dated from start to end inclusive, in insertion order.
     */
    public List<Transaction> FilterTransactionByDate(long start, long end) {
        // All modes, ordered by id rather than by date.
        return transactions(new Where().and(DATE + " >= " + NUM + " AND " + DATE + " <= " + NUM, start, end), "t._id");
    }

    public long getMinDateTransaction() {
        // Rows with a null date are ignored by MIN. An empty table gives 0.
        return queryLong("SELECT MIN(CAST(date AS INTEGER)) FROM transactions", null);
    }

    public long getMaxDateTransaction() {
        return queryLong("SELECT MAX(CAST(date AS INTEGER)) FROM transactions", null);
    }

    public List<Transaction> SearchTransacion(String phrase) {
        // Where.and wraps the four OR-ed LIKE tests in parentheses, so the OR cannot escape the
        // mode filter.
        return transactions(matching(new Where().and("t.transaction_mode = ?", NORMAL_MODE), phrase),
                DATE + " DESC, t._id DESC");
    }

    // endregion

    // region cheques and schedules

    /**
     * Every cheque (paired incoming rows left out).
     */
    public List<Transaction> GetAllCheckTransactions() {
        // cheques() keeps only rows with scheduled_id -1 or -2, so paired rows, whose scheduled_id
        // is their cheque's id, are left out.
        return transactions(cheques(), DATE + ", t._id");
    }

    /**
     * Cheques received (CHEQUE_DARYAFTI_TYPE) or paid (CHEQUE_PARDAKHTI_TYPE) with the given
     * archive flag.
     */
    public List<Transaction> GetAllCheckTransactionsByType(int chequeType, int isArchive) {
        // chequeModes gives the two transfer_mode values bound to the two placeholders of the IN
        // list.
        return transactions(cheques().and("t.transfer_mode IN (?, ?)", chequeModes(chequeType))
                .and("t.is_archive = ?", isArchive), DATE + ", t._id");
    }

    /**
     * Number of paid cheques dated on the day of the given date.
     */
    public int CheckDateCheque(Date date) {
        long[] day = dayBounds(date.getTime());
        // Paid cheques whose date falls in [midnight, next midnight) of that day.
        return (int) count(cheques().and("t.transfer_mode IN (?, ?)", chequeModes(BaseActivity.CHEQUE_PARDAKHTI_TYPE))
                .and(DATE + " >= " + NUM + " AND " + DATE + " < " + NUM, day[0], day[1]));
    }

    public List<Transaction> SearchCheque(String phrase) {
        return transactions(matching(cheques(), phrase), DATE + ", t._id");
    }

    private static Where cheques() {
        // Cheque roots only, so each cheque appears once.
        return new Where().and("t.transaction_mode = ? AND t.scheduled_id IN (?, ?)", CHEQUE_MODE, SINGLE_ROW, TRANSFER_ROOT);
    }

    private static Object[] chequeModes(int chequeType) {
        // Any value other than the received type gets the paid pair.
        if (chequeType == BaseActivity.CHEQUE_DARYAFTI_TYPE)
            return new Object[]{BaseActivity.CHEQUE_GET_FROM_INCOME_TYPE, BaseActivity.CHEQUE_GET_FROM_PERSON_TYPE};
        return new Object[]{BaseActivity.CHEQUE_PAY_TO_EXPENSE_TYPE, BaseActivity.CHEQUE_PAY_TO_PERSON_TYPE};
    }

    /**
     * Every schedule root.
     */
    public List<Transaction> GetAllScheduledTransactions() {
        // Roots only, so each schedule appears once without its pages.
        return transactions(scheduleRoots(), DATE + ", t._id");
    }

    /**
     * Schedule roots receivable (STRANSACTION_DARYAFTI_TYPE) or payable (STRANSACTION_PARDAKHTI_TYPE)
     * with the given archive flag.
     */
    public List<Transaction> GetAllScheduledTransactionsByType(int type, int isArchive) {
        return transactions(scheduleRoots().and("t.type = ? AND t.is_archive = ?", type, isArchive), DATE + ", t._id");
    }

    public List<Transaction> SearchScheduledTransaction(String phrase) {
        // All installment rows, roots and pages alike.
        return transactions(matching(new Where().and("t.transaction_mode = ?", SCHEDULED_MODE), phrase), DATE + ", t._id");
    }

    /**
     * The rows that belong to the root id (pages of a schedule, paired row of a cheque), by date.
     */
    public List<Transaction> GetAllScheduledTransactionPages(long rootId) {
        // Real ids start at 1. Without this check, -1 would match every single row through
        // scheduled_id = -1, and -2 every transfer root.
        if (rootId <= 0)
            return new ArrayList<>();
        return transactions(new Where().and("t.scheduled_id = ?", rootId), DATE + ", t._id");
    }

    public List<Transaction> GetAllScheduledTransactionsByID(long rootId) {
        // Same rows as GetAllScheduledTransactionPages.
        return GetAllScheduledTransactionPages(rootId);
    }

    /**
     * The schedule root whose loan (facility) account this is, or an empty Transaction.
     */
    public Transaction getRootSchedule(Account account) {
        // The account may be either side of the root. When several roots match, the lowest id
        // wins.
        return orEmpty(firstTransaction(scheduleRoots().and("t.account_to = ? OR t.account_from = ?",
                account.getId(), account.getId())));
    }

    private static Where scheduleRoots() {
        // Installment rows flagged as root; pages have another scheduled_root value.
        return new Where().and("t.transaction_mode = ? AND t.scheduled_root = ?", SCHEDULED_MODE, SCHEDULE_ROOT);
    }

    // endregion

    // region reports
    // "WithoutTransferNormal": ordinary single rows only (no transfer legs, wages, cheques or
    // installments), of one type, dated in [start, end). A category or subcategory of -1 means
    // any; a null or empty tag list means no tag filter, otherwise any of the tags.

    public long getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(long start, long end, int type,
                                                                                     long categoryId, long subCategoryId, List<Tag> tags) {
        // Filters are AND-ed in order: plain rows and date range, then type, then category and
        // subcategory, then tags.
        return sum(withTags(inCategory(plainRows(start, end).and("t.type = ?", type), categoryId, subCategoryId), tags));
    }

    public long getSumAmountTransactionWithoutTransferNormalByCategoryAndTagWithFilterDate(long start, long end, int type,
                                                                                           long categoryId, long subCategoryId, List<Tag> tags) {
        // Same filters and sum as the method above.
        return getSumAmountTransactionWithoutTransferNormalByCategoryWithFilterDate(start, end, type, categoryId, subCategoryId, tags);
    }

    public long getSumAmountTransactionWithoutTransferNormalByTagsWithFilterDate(long start, long end, int type, List<Tag> tags) {
        return sum(withTags(plainRows(start, end).and("t.type = ?", type), tags));
    }

    /**
     * Rows that carry a place (latitude and longitude).
     */
    public long getSumAmountTransactinWithOutTransferNormalByCategoryWithLocation(long start, long end, int type,
                                                                                  long categoryId, long subCategoryId) {
        // Tags are not filtered here; only rows with both coordinates count.
        return sum(inCategory(plainRows(start, end).and("t.type = ?", type), categoryId, subCategoryId).and(LOCATION));
    }

    /**
     * Rows without a category of their type.
     */
    public long getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType(long start, long end, int type, int isArchive) {
        // Rows whose category_id names no category of the same type, such as -1 or a deleted
        // category, are summed together.
        return sum(plainRows(start, end).and("t.type = ? AND t.is_archive = ?", type, isArchive)
                .and("NOT EXISTS (SELECT 1 FROM category c WHERE c._id = t.category_id AND c.type = t.type)"));
    }

    /**
     * {category id, sum} for every category of the type, in GetAllCategories(type) order, 0 for a
     * category without rows.
     */
    public List<long[]> getAllSumAmountTransactionWithOutTransferNormalByCategoryType(long start, long end, int type) {
        Where where = plainRows(start, end).and("t.type = ?", type);
        // One correlated sub-select per category. where.sql appears before "c.type = ?" in the
        // text, so its values come first and type is appended last by where.args(type). A category
        // without rows gives a null sum, which idSums turns into 0.
        return idSums("SELECT c._id, (SELECT SUM(" + AMOUNT + ") FROM transactions t WHERE t.category_id = c._id AND "
                + where.sql + ") FROM category c WHERE c.type = ? ORDER BY c.position, c._id", where.args(type));
    }

    /**
     * {subcategory id, sum} for every unarchived subcategory of the category, in
     * GetAllSubCategoriesWithoutArchive order.
     */
    public List<long[]> getAllSumAmountTransactionWithoutTransferNormalBySubCategoryType(long start, long end, int type,
                                                                                         long categoryId) {
        Where where = plainRows(start, end).and("t.type = ? AND t.category_id = ?", type, categoryId);
        // Placeholders run in text order: the date, type and category values of where, then
        // parent_id, then the archive flag.
        return idSums("SELECT s._id, (SELECT SUM(" + AMOUNT + ") FROM transactions t WHERE t.sub_category_id = s._id AND "
                        + where.sql + ") FROM subcategory s WHERE s.parent_id = ? AND s.is_archive = ? ORDER BY s._id",
                where.args(categoryId, BaseActivity.IS_NOT_Archive));
    }

    /**
     * Rows of the category that are not in one of its unarchived subcategories.
     */
    public long GetSumOfCategoryWithoutTransferNormalByOnlyByType(long start, long end, int type, long categoryId) {
        // Catches rows with sub_category_id -1, rows whose subcategory is archived or deleted, and
        // rows whose subcategory belongs to another parent.
        return sum(plainRows(start, end).and("t.type = ? AND t.category_id = ?", type, categoryId)
                .and("NOT EXISTS (SELECT 1 FROM subcategory s WHERE s._id = t.sub_category_id"
                        + " AND s.parent_id = t.category_id AND s.is_archive = ?)", BaseActivity.IS_NOT_Archive));
    }

    /**
     * Outcome spent in a budget's category (and subcategory, unless -1) in [start, end).
     */
    public BigInteger getSpend(long start, long end, long categoryId, long subCategoryId) {
        // The long sum is wrapped in a BigInteger for the budget code.
        return BigInteger.valueOf(sum(inCategory(plainRows(start, end).and("t.type = ?", BaseActivity.OUTCOME_TYPE),
                categoryId, subCategoryId)));
    }

    public List<Transaction> GetTransactionsWithoutTransferNormalWithLocation(long start, long end) {
        // Any type, with both coordinates present, oldest first.
        return transactions(plainRows(start, end).and(LOCATION), DATE + ", t._id");
    }

    /**
     * Ordinary single rows of a type (BOTH_TYPE for any), account, category and subcategory (-1 for
     * any), newest first.
     */
    public List<Transaction> GetTransactionsByFilter(int type, int accountId, int categoryId, int subCategoryId) {
        // The int ids widen to long through inCategory; -1 means any account, category or
        // subcategory.
        Where where = new Where().and("t.transaction_mode = ? AND t.scheduled_id = ?", NORMAL_MODE, SINGLE_ROW);
        if (type != BaseActivity.BOTH_TYPE)
            where.and("t.type = ?", type);
        if (accountId != -1)
            where.and("t.account_from = ?", accountId);
        return transactions(inCategory(where, categoryId, subCategoryId), DATE + " DESC, t._id DESC");
    }

    /**
     * Rows linked to any of the tags.
     */
    public List<Transaction> getTransactionsWithTags(List<Tag> tags) {
        // An empty list returns no rows, because withTags would otherwise add no filter and every
        // row would match.
        if (tags == null || tags.isEmpty())
            return new ArrayList<>();
        return transactions(withTags(new Where(), tags), DATE + ", t._id");
    }

    private static Where plainRows(long start, long end) {
        // Half-open range: a row dated exactly at end is left out, so consecutive periods never
        // count a row twice.
        return new Where().and("t.transaction_mode = ? AND t.scheduled_id = ?", NORMAL_MODE, SINGLE_ROW)
                .and(DATE + " >= " + NUM + " AND " + DATE + " < " + NUM, start, end);
    }

    private static Where inCategory(Where where, long categoryId, long subCategoryId) {
        // -1 adds no filter, so (5, -1) means every row of category 5 whatever its subcategory.
        if (categoryId != -1)
            where.and("t.category_id = ?", categoryId);
        if (subCategoryId != -1)
            where.and("t.sub_category_id = ?", subCategoryId);
        return where;
    }

    private static Where withTags(Where where, List<Tag> tags) {
        // No tags leaves the clause unchanged.
        if (tags == null || tags.isEmpty())
            return where;
        Object[] ids = new Object[tags.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = tags.get(i).getTagId();
        // Tags match by their tagId string, not their row _id. marks gives one placeholder per
        // tag, so three tags give "?, ?, ?".
        return where.and("t._id IN (SELECT transactionId FROM tagTransaction WHERE tagId IN (" + marks(ids.length) + "))", ids);
    }

    private static Where matching(Where where, String phrase) {
        // The same pattern is bound four times, once per searched column; amount is matched as
        // text.
        String like = like(phrase);
        return where.and("t.name LIKE ? OR t.description LIKE ? OR t.subject LIKE ? OR t.amount LIKE ?",
                like, like, like, like);
    }

    // endregion

    // region categories

    public List<Category> GetAllCategories() {
        // "1 = 1" lets the categories() helper serve an unfiltered list.
        return categories("1 = 1");
    }

    public List<Category> GetAllCategories(int type) {
        return categories("type = ?", type);
    }

    public List<Category> GetAllCategories(int type, int isArchive) {
        return categories("type = ? AND is_archive = ?", type, isArchive);
    }

    public List<Category> SearchCategories(int type, int isArchive, String phrase) {
        return categories("type = ? AND is_archive = ? AND name LIKE ?", type, isArchive, like(phrase));
    }

    /**
     * Unarchived categories and subcategories whose names match.
     */
    public List<Object> SearchCategory(String phrase) {
        List<Object> list = new ArrayList<>();
        // Categories come before subcategories in the list; callers tell them apart by class.
        list.addAll(categories("is_archive = ? AND name LIKE ?", BaseActivity.IS_NOT_Archive, like(phrase)));
        list.addAll(SearchSubCategories(BaseActivity.IS_NOT_Archive, phrase));
        return list;
    }

    /**
     * The category or null.
     */
    public Category GetCategory(long id) {
        // first gives null for an empty list.
        return first(categories("_id = ?", id));
    }

    /**
     * The category when it is not archived, else null.
     */
    public Category GetCategoryWithoutArchive(long id) {
        return first(categories("_id = ? AND is_archive = ?", id, BaseActivity.IS_NOT_Archive));
    }

    public boolean isCategoryExist(long id) {
        return GetCategory(id) != null;
    }

    public int getMaxPositionCategory() {
        // 0 when there is no category.
        return getMax(CategorySchema.TABLE_NAME, CategorySchema.COLUMN_POSITION);
    }

    public long AddCategory(Category category) {
        return db().insert(CategorySchema.TABLE_NAME, null, categoryValues(category));
    }

    public void UpdateCategory(Category category) {
        db().update(CategorySchema.TABLE_NAME, categoryValues(category), "_id = ?", args(category.getId()));
    }

    /**
     * Deletes the category and its subcategories; false (nothing deleted) while rows use it.
     */
    public Boolean DeleteCategory(long id) {
        // Rows of any mode keep the category in place. Budgets are not checked here;
        // CheckUseCategoryInBudget does that.
        if (queryLong("SELECT COUNT(*) FROM transactions WHERE category_id = ?", args(id)) > 0)
            return false;
        // Subcategories go first, then the category itself.
        db().delete(SubCategorySchema.TABLE_NAME, "parent_id = ?", args(id));
        db().delete(CategorySchema.TABLE_NAME, "_id = ?", args(id));
        return true;
    }

    /**
     * Whether a budget uses the category (mode IS_CAT) or the subcategory (IS_SUBCAT).
     */
    public boolean CheckUseCategoryInBudget(int mode, long id) {
        // Any mode other than IS_CAT checks the subcategory column.
        String column = mode == BaseActivity.IS_CAT ? BudgetSchema.COLUMN_CATEGORYID : BudgetSchema.COLUMN_SUBCATEGORYID;
        return queryLong("SELECT COUNT(*) FROM budgets WHERE " + column + " = ?", args(id)) > 0;
    }

    public List<SubCategory> GetAllSubCategoriesList(int isArchive) {
        return subCategories("is_archive = ?", isArchive);
    }

    public List<SubCategory> GetAllSubCategoriesWithoutArchive(long parentId) {
        return subCategories("parent_id = ? AND is_archive = ?", parentId, BaseActivity.IS_NOT_Archive);
    }

    public List<SubCategory> SearchSubCategories(int isArchive, String phrase) {
        return subCategories("is_archive = ? AND name LIKE ?", isArchive, like(phrase));
    }

    /**
     * The subcategory or null.
     */
    public SubCategory GetSubCategory(long id) {
        return first(subCategories("_id = ?", id));
    }

    /**
     * The subcategory when its archive flag matches, else null.
     */
    public SubCategory GetSubCategoryWithTypeArchive(long id, int isArchive) {
        return first(subCategories("_id = ? AND is_archive = ?", id, isArchive));
    }

    public boolean isSubCategoryExist(long id) {
        return GetSubCategory(id) != null;
    }

    public void AddSubCategory(SubCategory subCategory) {
        db().insert(SubCategorySchema.TABLE_NAME, null, subCategoryValues(subCategory));
    }

    public void UpdateSubCategory(SubCategory subCategory) {
        db().update(SubCategorySchema.TABLE_NAME, subCategoryValues(subCategory), "_id = ?", args(subCategory.getId()));
    }

    /**
     * Deletes the subcategory; false (nothing deleted) while rows use it.
     */
    public Boolean DeleteSubCategory(long id) {
        // Rows of any mode keep the subcategory in place.
        if (queryLong("SELECT COUNT(*) FROM transactions WHERE sub_category_id = ?", args(id)) > 0)
            return false;
        db().delete(SubCategorySchema.TABLE_NAME, "_id = ?", args(id));
        return true;
    }

    /**
     * A subcategory became the category newCategoryId: its rows and budgets move there, then the
     * subcategory row is deleted.
     */
    public void DeleteSubCategoryUpdateTransaction(long subCategoryId, long newCategoryId, long deletedSubCategoryId) {
        SQLiteDatabase db = db();
        // Rows and budgets are moved away from subCategoryId and lose their subcategory (-1). The
        // row deleted at the end is deletedSubCategoryId, a separate argument.
        db.execSQL("UPDATE transactions SET category_id = ?, sub_category_id = -1 WHERE sub_category_id = ?",
                new Object[]{newCategoryId, subCategoryId});
        db.execSQL("UPDATE budgets SET categoryId = ?, subCategoryId = -1 WHERE subCategoryId = ?",
                new Object[]{newCategoryId, subCategoryId});
        db.delete(SubCategorySchema.TABLE_NAME, "_id = ?", args(deletedSubCategoryId));
    }

    /**
     * A subcategory moved to another parent: its rows and budgets follow.
     */
    public void UpdateTransactionCategoryId(long subCategoryId, long parentId) {
        // Only category_id changes; rows and budgets keep their subcategory.
        db().execSQL("UPDATE transactions SET category_id = ? WHERE sub_category_id = ?", new Object[]{parentId, subCategoryId});
        db().execSQL("UPDATE budgets SET categoryId = ? WHERE subCategoryId = ?", new Object[]{parentId, subCategoryId});
    }

    private List<Category> categories(String where, Object... values) {
        // Ordered by position, with _id breaking ties.
        return query("SELECT * FROM category WHERE " + where + " ORDER BY position, _id", args(values), DbAdapter::readCategory);
    }

    private List<SubCategory> subCategories(String where, Object... values) {
        return query("SELECT * FROM subcategory WHERE " + where + " ORDER BY _id", args(values), DbAdapter::readSubCategory);
    }

    // endregion

    // region budgets

    public void AddBudget(Budget budget) {
        db().insert(BudgetSchema.TABLE_NAME, null, budgetValues(budget));
    }

    public boolean UpdateBudget(Budget budget) {
        return db().update(BudgetSchema.TABLE_NAME, budgetValues(budget), "_id = ?", args(budget.getId())) > 0;
    }

    public void DeleteBudget(long id) {
        db().delete(BudgetSchema.TABLE_NAME, "_id = ?", args(id));
    }

    /**
     * The budget or null.
     */
    public Budget getBudget(long id) {
        return first(budgets("b._id = ?", id));
    }

    /**
     * Budgets of a type (0 weekly, 1 monthly) started in [start, end).
     */
    public List<Budget> getAllBudget(long start, long end, int type) {
        // Half-open on startTime: a budget starting exactly at end belongs to the next period.
        return budgets("b.startTime >= ? AND b.startTime < ? AND b.type = ?", start, end, type);
    }

    /**
     * As getAllBudget, limited to one category and subcategory with the alarm on.
     */
    public List<Budget> getAllBudgetWithAlarm(long start, long end, int type, long categoryId, long subCategoryId) {
        // Matches category and subcategory exactly, so -1 here means a budget without a
        // subcategory, not any subcategory.
        return budgets("b.startTime >= ? AND b.startTime < ? AND b.type = ? AND b.alarmEnable = ?"
                        + " AND b.categoryId = ? AND b.subCategoryId = ?",
                start, end, type, BaseActivity.ENABLE, categoryId, subCategoryId);
    }

    /**
     * Whether a budget of the same type, category and subcategory started in [start, end).
     */
    public boolean CheckRepeatBudget(long start, long end, long categoryId, long subCategoryId, int type) {
        // true when at least one such budget exists.
        return !budgets("b.startTime >= ? AND b.startTime < ? AND b.categoryId = ? AND b.subCategoryId = ? AND b.type = ?",
                start, end, categoryId, subCategoryId, type).isEmpty();
    }

    /**
     * true while fewer budgets exist than a user without activation may add.
     */
    public boolean CheckCountBudget() {
        // With a limit of 1, this is true only while there are no budgets at all.
        return queryLong("SELECT COUNT(*) FROM budgets", null) < NUMBER_OF_BUDGETS_FOR_FREE_USERS;
    }

    public List<Budget> SearchBudgets(String phrase) {
        String like = like(phrase);
        // The amount is matched as text. A budget without a subcategory has a null s.name, so only
        // its other two tests can match.
        return budgets("c.name LIKE ? OR s.name LIKE ? OR b.amount LIKE ?", like, like, like);
    }

    private List<Budget> budgets(String where, Object... values) {
        // Ordered by id.
        return query(BUDGET_SELECT + " WHERE " + where + " ORDER BY b._id", args(values), DbAdapter::readBudget);
    }

    // endregion

    // region notifications

    public long AddNotification(Notification notification) {
        return db().insert(NotificationSchema.TABLE_NAME, null, notificationValues(notification));
    }

    public void UpdateNotification(Notification notification) {
        db().update(NotificationSchema.TABLE_NAME, notificationValues(notification), "_id = ?", args(notification.getId()));
    }

    /**
     * The notification or null.
     */
    public Notification GetNotification(long id) {
        return first(notifications("_id = ?", id));
    }

    /**
     * Newest first.
     */
    public List<Notification> GetAllNotification() {
        return notifications("1 = 1");
    }

    /**
     * The installment or cheque reminder of a transaction, or null.
     */
    public Notification GetNotificationCheckGhest(long transactionId) {
        // When several reminders exist, the newest wins through the ordering in notifications().
        return first(notifications("TransactionId = ? AND Type IN (?, ?)", transactionId, TYPE_GHEST, TYPE_CHECK));
    }

    public void DeleteNotificationCheckGhest(long transactionId) {
        db().delete(NotificationSchema.TABLE_NAME, "TransactionId = ? AND Type IN (?, ?)", args(transactionId, TYPE_GHEST, TYPE_CHECK));
    }

    public int DeleteNotification(long id) {
        return db().delete(NotificationSchema.TABLE_NAME, "_id = ?", args(id));
    }

    public int DeleteNotifications() {
        // Passing "1" as the where clause makes SQLiteDatabase.delete return the number of rows
        // removed.
        return db().delete(NotificationSchema.TABLE_NAME, "1", null);
    }

    public void DeleteNotificationWithType(String type) {
        db().delete(NotificationSchema.TABLE_NAME, "Type = ?", args(type));
    }

    public int getCountNotification() {
        return (int) queryLong("SELECT COUNT(*) FROM Notifications", null);
    }

    /**
     * The oldest notification id, 0 when there is none.
     */
    public Long getMinNotificationId() {
        // queryLong gives 0 for an empty table, boxed here.
        return queryLong("SELECT MIN(_id) FROM Notifications", null);
    }

    public long getMaxNotificationId() {
        return queryLong("SELECT MAX(_id) FROM Notifications", null);
    }

    private List<Notification> notifications(String where, Object... values) {
        // Newest by date; on the same date, the higher id comes first.
        return query("SELECT * FROM Notifications WHERE " + where + " ORDER BY DateNotification DESC, _id DESC",
                args(values), DbAdapter::readNotification);
    }

    // endregion

    // region tags

    public List<Tag> getTags() {
        return query("SELECT * FROM tags ORDER BY _id", null, DbAdapter::readTag);
    }

    public List<Tag> getTagsWithTransactionId(long transactionId) {
        // Links point at tags by their tagId string, not by the tags row _id.
        return query("SELECT * FROM tags WHERE tagId IN (SELECT tagId FROM tagTransaction WHERE transactionId = ?) ORDER BY _id",
                args(transactionId), DbAdapter::readTag);
    }

    public long addTag(Tag tag) {
        ContentValues values = new ContentValues();
        values.put(Tags.COLUMN_TAG_ID, tag.getTagId());
        values.put(Tags.COLUMN_Title, tag.getTitle());
        // The tags row _id is assigned by SQLite and returned.
        return db().insert(Tags.TABLE_NAME, null, values);
    }

    public void deleteTag(Tag tag) {
        // Deletes by row _id. Links that use the tag's tagId stay until deleteTagTransaction is
        // called.
        db().delete(Tags.TABLE_NAME, "_id = ?", args(tag.get_id()));
    }

    public List<TagTransaction> getTagTransactionsWithTagId(String tagId) {
        return query("SELECT * FROM tagTransaction WHERE tagId = ?", args(tagId), DbAdapter::readTagTransaction);
    }

    /**
     * Links tags to transactions; a link that already exists is not added again.
     */
    public void addTagTransactions(List<TagTransaction> tagTransactions) {
        for (TagTransaction link : tagTransactions) {
            // One count query per link before inserting. A duplicate in the same list is also
            // skipped, since the earlier one is already inserted.
            if (queryLong("SELECT COUNT(*) FROM tagTransaction WHERE tagId = ? AND transactionId = ?",
                    args(link.getTagId(), link.getTransactionId())) > 0)
                continue;
            ContentValues values = new ContentValues();
            values.put(TagTransactions.COLUMN_TAG_ID, link.getTagId());
            values.put(TagTransactions.COLUMN_TransactionId, link.getTransactionId());
            db().insert(TagTransactions.TABLE_NAME, null, values);
        }
    }

    public void deleteTagTransaction(String tagId) {
        db().delete(TagTransactions.TABLE_NAME, "tagId = ?", args(tagId));
    }

    public void deleteTagTransaction(String tagId, long transactionId) {
        db().delete(TagTransactions.TABLE_NAME, "tagId = ? AND transactionId = ?", args(tagId, transactionId));
    }

    public void deleteTagWithTransactionId(long transactionId) {
        db().delete(TagTransactions.TABLE_NAME, "transactionId = ?", args(transactionId));
    }

    private void dropOrphanTagLinks() {
        // Sweeps links whose transaction row no longer exists. It runs after account, schedule and
        // closing deletions.
        db().delete(TagTransactions.TABLE_NAME, "transactionId NOT IN (SELECT _id FROM transactions)", null);
    }

    // endregion

    // region bank SMS

    /**
     * Banks whose SMS number is the sender, or a suffix of it (the sender may carry a country
     * prefix).
     */
    public List<BankInfo> getBankInfosWithPhoneNumber(String phoneNumber) {
        // Exact match, or a stored number that ends the sender: stored 1234 matches sender 981234.
        // Empty stored numbers are left out, since '%' || '' would match every sender.
        return query("SELECT * FROM bankSmsInfo WHERE phoneNmber = ? OR (IFNULL(phoneNmber, '') <> '' AND ? LIKE '%' || phoneNmber)",
                args(phoneNumber, phoneNumber), DbAdapter::readBankInfo);
    }

    /**
     * The bank with this bankId, or null.
     */
    public BankInfo getBankInfoWithId(int bankId) {
        // When several rows share the bankId, the first the database returns wins.
        return first(query("SELECT * FROM bankSmsInfo WHERE bankId = ?", args(bankId), DbAdapter::readBankInfo));
    }

    public void AddSmsBankInfo(BankInfo bankInfo) {
        db().insert(DbSchema.BankInfo.TABLE_NAME, null, bankInfoValues(bankInfo));
    }

    public void UpdateSmsBankInfo(BankInfo bankInfo) {
        // Keyed by bankId, not by row _id.
        db().update(DbSchema.BankInfo.TABLE_NAME, bankInfoValues(bankInfo), "bankId = ?", args(bankInfo.getBankId()));
    }

    /**
     * Inbox messages already read, received at or after the date.
     */
    public List<BankSmsInboxInfo> getBankSmsInboxReadedInfosWithDate(long date) {
        // The date is compared with >=, so a message exactly at the date is included.
        return query("SELECT * FROM " + DbSchema.BankSmsInboxInfo.TABLE_NAME + " WHERE "
                + DbSchema.BankSmsInboxInfo.COLUMN_DATE + " >= ?", args(date), DbAdapter::readBankSmsInboxInfo);
    }

    public void AddBankSmsInboxInfo(BankSmsInboxInfo info) {
        ContentValues values = new ContentValues();
        values.put(DbSchema.BankSmsInboxInfo.COLUMN_ID, info.getSmsId());
        values.put(DbSchema.BankSmsInboxInfo.COLUMN_DATE, info.getDate());
        values.put(DbSchema.BankSmsInboxInfo.COLUMN_TRANSACTION_ID, info.getTransactionId());
        db().insert(DbSchema.BankSmsInboxInfo.TABLE_NAME, null, values);
    }

    /**
     * The account stored for the sender number; accountId -1 when there is none.
     */
    public SmsAccountInfo getSmsAccountInfo(String phoneNumber) {
        SmsAccountInfo info = new SmsAccountInfo();
        info.setPhoneNumber(phoneNumber);
        // Only the first stored account for the number is read. With no row, the fresh
        // SmsAccountInfo keeps its default accountId.
        Cursor c = db().rawQuery("SELECT AccountId FROM SmsAccountInfo WHERE PhoneNumber = ?", args(phoneNumber));
        try {
            if (c.moveToFirst())
                info.setAccountId(c.getLong(0));
        } finally {
            c.close();
        }
        return info;
    }

    /**
     * false when the number has no stored account yet.
     */
    public boolean updateSmsAccountInfo(SmsAccountInfo info) {
        ContentValues values = new ContentValues();
        values.put(SMS_ACCOUNT_INFO.COLUMN_AccountId, info.getAccountId());
        // The update count is 0 when no row has this number, which gives false.
        return db().update(SMS_ACCOUNT_INFO.TABLE_NAME, values, "PhoneNumber = ?", args(info.getPhoneNumber())) > 0;
    }

    public boolean AddSmsAccountInfo(SmsAccountInfo info) {
        ContentValues values = new ContentValues();
        values.put(SMS_ACCOUNT_INFO.COLUMN_PhoneNumber, info.getPhoneNumber());
        values.put(SMS_ACCOUNT_INFO.COLUMN_AccountId, info.getAccountId());
        // SQLiteDatabase.insert gives -1 on failure.
        return db().insert(SMS_ACCOUNT_INFO.TABLE_NAME, null, values) != -1;
    }

    // endregion

    // region bills

    /**
     * The stored bill with these ids, or null.
     */
    public Bills getBillInfo(String billId, String paymentId) {
        // this::readBill is an instance reference because reading a bill needs mContext.
        return first(query("SELECT * FROM billPayments WHERE billID = ? AND paymentID = ?", args(billId, paymentId),
                this::readBill));
    }

    public List<Bills> getBillLists() {
        return query("SELECT * FROM billPayments ORDER BY _id DESC", null, this::readBill);
    }

    public void AddBillInfo(Bills bill) {
        ContentValues values = new ContentValues();
        // text() stores null fields as "".
        values.put(BillPayments.COLUMN_BILL_NAME, text(bill.getName()));
        values.put(BillPayments.COLUMN_BILL_BID, text(bill.getBillID()));
        values.put(BillPayments.COLUMN_BILL_PID, text(bill.getPayID()));
        values.put(BillPayments.COLUMN_BILL_AMOUNT, text(bill.getAmount()));
        values.put(BillPayments.COLUMN_BILL_TRACE_NUMBER, text(bill.getTraceNumber()));
        values.put(BillPayments.COLUMN_BILL_CREATEDDATE, text(bill.getDate()));
        values.put(BillPayments.COLUMN_BILL_TRANSACTION_ID, bill.getTransactionID());
        db().insert(BillPayments.TABLE_NAME, null, values);
    }

    /**
     * Links the stored bill (by bill and payment id) to its transaction.
     */
    public void UpdateBillPayment(Bills bill) {
        ContentValues values = new ContentValues();
        values.put(BillPayments.COLUMN_BILL_TRANSACTION_ID, bill.getTransactionID());
        // Only the transaction link changes, and every row with these bill and payment ids gets
        // it.
        db().update(BillPayments.TABLE_NAME, values, "billID = ? AND paymentID = ?", args(bill.getBillID(), bill.getPayID()));
    }

    // endregion

    // region whole-database operations

    /**
     * Deletes all user data; the banks' SMS formats stay.
     */
    public void clearAllData() {
        // Every table in TABLES except the banks' SMS formats is emptied, rows only; the tables
        // stay.
        for (String[] table : TABLES)
            if (!table[0].equals(DbSchema.BankInfo.TABLE_NAME))
                db().delete(table[0], null, null);
    }

    public void clearTransactions() {
        // Transactions, tag links and budgets are cleared; accounts, categories and notifications
        // stay.
        db().delete(TransactionSchema.TABLE_NAME, null, null);
        db().delete(TagTransactions.TABLE_NAME, null, null);
        db().delete(BudgetSchema.TABLE_NAME, null, null);
    }

    /**
     * Money went from toman to rial: every stored amount times 10.
     */
    public void updateCurrencyToRial() {
        scaleMoney("* 10");
    }

    /**
     * Money went from rial to toman: every stored amount divided by 10.
     */
    public void updateCurrencyToTooman() {
        scaleMoney("/ 10");
    }

    private void scaleMoney(String operation) {
        // Each money column is cast to an integer, scaled, and stored back as text; null values
        // are skipped. Division is integer division, so "15" becomes "1", and converting back
        // gives "10".
        String[][] columns = {{AccountSchema.TABLE_NAME, AccountSchema.COLUMN_OPENING_AMOUNT},
                {AccountSchema.TABLE_NAME, AccountSchema.COLUMN_AMOUNT},
                {TransactionSchema.TABLE_NAME, TransactionSchema.COLUMN_AMOUNT},
                {TransactionSchema.TABLE_NAME, TransactionSchema.COLUMN_LOAN_AMOUNT},
                {BudgetSchema.TABLE_NAME, BudgetSchema.COLUMN_AMOUNT}};
        // One UPDATE per column, each on its own, with no enclosing transaction.
        for (String[] column : columns)
            db().execSQL("UPDATE " + column[0] + " SET " + column[1] + " = CAST(CAST(" + column[1] + " AS INTEGER) "
                    + operation + " AS TEXT) WHERE " + column[1] + " IS NOT NULL");
    }

    /**
     * Fiscal closing: the ordinary rows dated before the date are folded into each account's
     * opening amount and deleted. Cheques and installments stay.
     */
    public void closingOperation(long date) {
        SQLiteDatabase db = db();
        // Opening amounts and the deletion commit together or not at all. UpdateAccount and
        // dropOrphanTagLinks go through db(), which returns this same connection, so they run
        // inside the transaction.
        db.beginTransaction();
        try {
            // Every account, archived or not, since rows of any account are deleted below.
            for (Account account : query("SELECT * FROM accounts", null, DbAdapter::readAccount)) {
                // Example: opening 1000, with +500 and −200 in ordinary rows before the date,
                // becomes 1300. The rows are then deleted, so the balance stays the same.
                account.setOpeningAmount(String.valueOf(toLong(account.getOpeningAmount()) + ordinaryMovement(account.getId(), date)));
                UpdateAccount(account);
            }
            // Deletes the same rows ordinaryMovement summed: ordinary mode, numeric date strictly
            // before the date. Cheques and installment rows stay.
            db.execSQL("DELETE FROM transactions WHERE transaction_mode = ? AND CAST(date AS INTEGER) < " + NUM,
                    new Object[]{NORMAL_MODE, date});
            dropOrphanTagLinks();
            // Without this mark, endTransaction rolls back every change above.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Smallest value of the date column (0 when the table is empty); where is an optional
     * " where ..." clause.
     */
    public long getMinDate(String table, String column) {
        return getMinDate(table, column, "");
    }

    public long getMinDate(String table, String column, String where) {
        // where is pasted into the SQL as given, including its leading " where"; rows with null
        // values are ignored by MIN.
        return queryLong("SELECT MIN(CAST(" + column + " AS INTEGER)) FROM " + table + " " + where, null);
    }

    public long getMaxDate(String table, String column) {
        return getMaxDate(table, column, "");
    }

    public long getMaxDate(String table, String column, String where) {
        // 0 when no row has a value.
        return queryLong("SELECT MAX(CAST(" + column + " AS INTEGER)) FROM " + table + " " + where, null);
    }

    // endregion

    // region query helpers

    private interface Reader<T> {
        /**
         * Maps the cursor's current row to one object; query calls it once per row.
         */
        T read(Cursor c);
    }

    /**
     * A WHERE clause built from AND-ed parts and their bound values.
     */
    private static final class Where {
        /**
         * Starts as "1 = 1" so each and() can simply append " AND (...)", and an empty Where
         * matches every row.
         */
        private final StringBuilder sql = new StringBuilder("1 = 1");
        private final List<String> args = new ArrayList<>();

        Where and(String clause, Object... values) {
            // The parentheses keep OR-ed clauses from mixing with the other parts.
            sql.append(" AND (").append(clause).append(')');
            // Values are kept as strings in placeholder order. rawQuery binds strings, which is
            // why numeric comparisons against text columns go through NUM.
            for (Object value : values)
                args.add(String.valueOf(value));
            return this;
        }

        String[] args(Object... more) {
            // Extra values go after the clause's own, for SQL whose further placeholders follow
            // where.sql.
            List<String> all = new ArrayList<>(args);
            for (Object value : more)
                all.add(String.valueOf(value));
            return all.toArray(new String[0]);
        }
    }

    /**
     * The cursor is closed in finally, even when a reader throws.
     */
    private <T> ArrayList<T> query(String sql, String[] args, Reader<T> reader) {
        ArrayList<T> list = new ArrayList<>();
        Cursor c = db().rawQuery(sql, args);
        try {
            while (c.moveToNext())
                list.add(reader.read(c));
        } finally {
            c.close();
        }
        return list;
    }

    private long queryLong(String sql, String[] args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            // 0 when there is no row or the value is NULL, such as SUM or MAX over no rows.
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    private List<long[]> idSums(String sql, String[] args) {
        // Column 1 is a sub-select sum that is NULL when nothing matched; here it becomes 0.
        return query(sql, args, c -> new long[]{c.getLong(0), c.isNull(1) ? 0 : c.getLong(1)});
    }

    private List<Transaction> transactions(Where where, String order) {
        // Every transaction list goes through TX_SELECT, so rows carry category and account names.
        return query(TX_SELECT + " WHERE " + where.sql + " ORDER BY " + order, where.args(), DbAdapter::readTransaction);
    }

    private Transaction firstTransaction(Where where) {
        // Ordered by id, so the oldest matching row wins.
        return first(transactions(where, "t._id"));
    }

    private long sum(Where where) {
        // Sums the cast amounts of matching rows, 0 when none match.
        return queryLong("SELECT SUM(" + AMOUNT + ") FROM transactions t WHERE " + where.sql, where.args());
    }

    private long count(Where where) {
        return queryLong("SELECT COUNT(*) FROM transactions t WHERE " + where.sql, where.args());
    }

    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    private static Transaction orEmpty(Transaction transaction) {
        // Callers get an empty object instead of null and can read its fields at once.
        return transaction != null ? transaction : new Transaction();
    }

    private static String[] args(Object... values) {
        String[] strings = new String[values.length];
        // String.valueOf turns a null value into the text "null".
        for (int i = 0; i < values.length; i++)
            strings[i] = String.valueOf(values[i]);
        return strings;
    }

    private static String marks(int count) {
        // One mark per value: count 3 gives "?, ?, ?". Count 0 still gives one "?", but withTags
        // never asks for 0.
        StringBuilder sb = new StringBuilder("?");
        for (int i = 1; i < count; i++)
            sb.append(", ?");
        return sb.toString();
    }

    private static String like(String phrase) {
        // A null phrase becomes "%%", which matches any non-null value.
        return "%" + (phrase == null ? "" : phrase) + "%";
    }

    /**
     * [start of the day, start of the next day) around the time.
     */
    private static long[] dayBounds(long time) {
        // Uses the default time zone. Adding one calendar day, rather than a fixed number of
        // milliseconds, keeps the bound at the next midnight on days with a clock change.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long start = c.getTimeInMillis();
        c.add(Calendar.DATE, 1);
        return new long[]{start, c.getTimeInMillis()};
    }

    private static long toLong(String amount) {
        try {
            // Surrounding spaces are trimmed. Null or non-numeric text counts as 0, so one bad
            // value does not break a balance.
            return amount == null ? 0 : Long.parseLong(amount.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(String value) {
        // Columns written through this never get null.
        return value == null ? "" : value;
    }

    private static String str(Cursor c, String column) {
        // getColumnIndex gives -1 for a column the query did not select. The reader then gets null
        // instead of an error, so one reader serves narrower selects.
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    private static long lng(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // An absent column reads as 0.
        return i < 0 ? 0 : c.getLong(i);
    }

    private static int num(Cursor c, String column) {
        // Narrowed to int.
        return (int) lng(c, column);
    }

    // endregion

    // region row <-> model

    private static Account readAccount(Cursor c) {
        Account a = new Account();
        a.setId(lng(c, AccountSchema._ID));
        a.setName(str(c, AccountSchema.COLUMN_NAME));
        a.setType(num(c, AccountSchema.COLUMN_TYPE));
        a.setDescription(str(c, AccountSchema.COLUMN_DESCRIPTION));
        a.setOpeningAmount(str(c, AccountSchema.COLUMN_OPENING_AMOUNT));
        a.setAmount(str(c, AccountSchema.COLUMN_AMOUNT));
        a.setDisabled(num(c, AccountSchema.COLUMN_DISABLED));
        a.setPosition(num(c, AccountSchema.COLUMN_POSITION));
        a.setCardNumber(str(c, AccountSchema.COLUMN_CARD_NUMBER));
        a.setAccountNumber(str(c, AccountSchema.COLUMN_ACCOUNT_NUMBER));
        a.setShebaNumber(str(c, AccountSchema.COLUMN_SHEBA_NUMBER));
        a.setCVV2(str(c, AccountSchema.COLUMN_CVV2));
        a.setFavorite(num(c, AccountSchema.COLUMN_FAVORITE));
        a.setIcon(str(c, AccountSchema.COLUMN_ICON));
        a.setTypeIcon(num(c, AccountSchema.COLUMN_ICON_TYPE));
        a.setMobile(str(c, AccountSchema.COLUMN_MOBILE));
        a.setTelephone(str(c, AccountSchema.COLUMN_TELEPHONE));
        a.setEmail(str(c, AccountSchema.COLUMN_EMAIL));
        a.setAccountBankType(num(c, AccountSchema.COLUMN_ACCOUNT_BANK_TYPE));
        a.setBranch(str(c, AccountSchema.COLUMN_BRANCH));
        a.setStartDate(str(c, AccountSchema.COLUMN_START_DATE));
        a.setExpirationDate(str(c, AccountSchema.COLUMN_EXPIRATION_DATE));
        a.setBank(num(c, AccountSchema.COLUMN_BANK));
        a.setIsArchive(num(c, AccountSchema.COLUMN_IS_ARCHIVE));
        return a;
    }

    private static ContentValues accountValues(Account a) {
        ContentValues v = new ContentValues();
        v.put(AccountSchema.COLUMN_NAME, text(a.getName()));
        v.put(AccountSchema.COLUMN_TYPE, a.getType());
        v.put(AccountSchema.COLUMN_DESCRIPTION, a.getDescription());
        v.put(AccountSchema.COLUMN_OPENING_AMOUNT, a.getOpeningAmount() == null ? "0" : a.getOpeningAmount());
        v.put(AccountSchema.COLUMN_AMOUNT, a.getAmount() == null ? "0" : a.getAmount());
        v.put(AccountSchema.COLUMN_DISABLED, a.getDisabled());
        v.put(AccountSchema.COLUMN_POSITION, a.getPosition());
        v.put(AccountSchema.COLUMN_CARD_NUMBER, a.getCardNumber());
        v.put(AccountSchema.COLUMN_ACCOUNT_NUMBER, a.getAccountNumber());
        v.put(AccountSchema.COLUMN_SHEBA_NUMBER, a.getShebaNumber());
        v.put(AccountSchema.COLUMN_CVV2, a.getCVV2());
        v.put(AccountSchema.COLUMN_FAVORITE, a.getFavorite());
        v.put(AccountSchema.COLUMN_ICON, a.getIcon());
        v.put(AccountSchema.COLUMN_ICON_TYPE, a.getTypeIcon());
        v.put(AccountSchema.COLUMN_MOBILE, a.getMobile());
        v.put(AccountSchema.COLUMN_TELEPHONE, a.getTelephone());
        v.put(AccountSchema.COLUMN_EMAIL, a.getEmail());
        v.put(AccountSchema.COLUMN_ACCOUNT_BANK_TYPE, a.getAccountBankType());
        v.put(AccountSchema.COLUMN_BRANCH, a.getBranch());
        v.put(AccountSchema.COLUMN_START_DATE, a.getStartDate());
        v.put(AccountSchema.COLUMN_EXPIRATION_DATE, a.getExpirationDate());
        v.put(AccountSchema.COLUMN_BANK, a.getBank());
        v.put(AccountSchema.COLUMN_IS_ARCHIVE, a.getIsArchive());
        return v;
    }

    private static Transaction readTransaction(Cursor c) {
        Transaction t = new Transaction();
        t.setId(lng(c, TransactionSchema._ID));
        t.setName(str(c, TransactionSchema.COLUMN_NAME));
        t.setDate(str(c, TransactionSchema.COLUMN_DATE));
        t.setAmount(str(c, TransactionSchema.COLUMN_AMOUNT));
        t.setType(num(c, TransactionSchema.COLUMN_TYPE));
        t.setDescription(str(c, TransactionSchema.COLUMN_DESCRIPTION));
        t.setAccountFrom(lng(c, TransactionSchema.COLUMN_ACCOUNT_FROM));
        t.setAccountTo(lng(c, TransactionSchema.COLUMN_ACCOUNT_TO));
        t.setScheduledId(lng(c, TransactionSchema.COLUMN_SCHEDULED_ID));
        t.setScheduledRoot(num(c, TransactionSchema.COLUMN_SCHEDULED_ROOT));
        t.setNotification(num(c, TransactionSchema.COLUMN_NOTIFICATION));
        t.setTransactionMode(num(c, TransactionSchema.COLUMN_TRANSACTION_MODE));
        t.setStatus(lng(c, TransactionSchema.COLUMN_STATUS));
        t.setSubject(str(c, TransactionSchema.COLUMN_SUBJECT));
        t.setCategoryId(lng(c, TransactionSchema.COLUMN_CATEGORY_ID));
        t.setSubCategoryId(lng(c, TransactionSchema.COLUMN_SUB_CATEGORY_ID));
        t.setRepeatType(num(c, TransactionSchema.COLUMN_REPEAT_TYPE));
        t.setRepeatPeriod(num(c, TransactionSchema.COLUMN_REPEAT_PERIOD));
        t.setEndType(num(c, TransactionSchema.COLUMN_END_TYPE));
        t.setEndDate(str(c, TransactionSchema.COLUMN_END_DATE));
        t.setEndPeriod(num(c, TransactionSchema.COLUMN_END_PERIOD));
        t.setIntValue1(num(c, TransactionSchema.COLUMN_INT_VALUE1));
        t.setIntValue2(num(c, TransactionSchema.COLUMN_INT_VALUE2));
        t.setStrValue1(str(c, TransactionSchema.COLUMN_STR_VALUE1));
        t.setStrValue2(str(c, TransactionSchema.COLUMN_STR_VALUE2));
        t.setSettlement(num(c, TransactionSchema.COLUMN_SETTLEMENT));
        t.setTransferMode(num(c, TransactionSchema.COLUMN_TRANSFER_MODE));
        // Missing coordinates and place info become "", which matches the LOCATION test's
        // treatment of null and empty.
        t.setLatitude(text(str(c, TransactionSchema.COLUMN_LATITUDE)));
        t.setLongitude(text(str(c, TransactionSchema.COLUMN_LONGITUDE)));
        t.setEventId(lng(c, TransactionSchema.COLUMN_EVENT_ID));
        t.setPlaceInfo(text(str(c, TransactionSchema.COLUMN_PLACEINFO)));
        t.setIsLoan(num(c, TransactionSchema.COLUMN_IS_LOAN));
        t.setRootLoanId(lng(c, TransactionSchema.COLUMN_ROOT_LOAN_ID));
        t.setLoanAmount(String.valueOf(lng(c, TransactionSchema.COLUMN_LOAN_AMOUNT)));
        t.setIsArchive(num(c, TransactionSchema.COLUMN_IS_ARCHIVE));
        // Names of the category ("category > subcategory"), its colour and the two accounts, when
        // the row was read through TX_SELECT; null when there is none.
        String category = str(c, "x_cat");
        String subCategory = str(c, "x_sub");
        // With both names present the label reads like "Food > Bread". When either is missing, the
        // category name alone is used, or null.
        t.setCatName(category == null || subCategory == null ? category : category + " > " + subCategory);
        t.setCatColor(str(c, "x_color"));
        t.setAccNameFrom(str(c, "x_from"));
        t.setAccNameTo(str(c, "x_to"));
        return t;
    }

    private static ContentValues transactionValues(Transaction t) {
        ContentValues v = new ContentValues();
        v.put(TransactionSchema.COLUMN_NAME, t.getName());
        v.put(TransactionSchema.COLUMN_DATE, t.getDate());
        v.put(TransactionSchema.COLUMN_AMOUNT, t.getAmount());
        v.put(TransactionSchema.COLUMN_TYPE, t.getType());
        v.put(TransactionSchema.COLUMN_DESCRIPTION, t.getDescription());
        v.put(TransactionSchema.COLUMN_ACCOUNT_FROM, t.getAccountFrom());
        v.put(TransactionSchema.COLUMN_ACCOUNT_TO, t.getAccountTo());
        v.put(TransactionSchema.COLUMN_SCHEDULED_ID, t.getScheduledId());
        v.put(TransactionSchema.COLUMN_SCHEDULED_ROOT, t.getScheduledRoot());
        v.put(TransactionSchema.COLUMN_NOTIFICATION, t.getNotification());
        v.put(TransactionSchema.COLUMN_TRANSACTION_MODE, t.getTransactionMode());
        v.put(TransactionSchema.COLUMN_STATUS, t.getStatus());
        v.put(TransactionSchema.COLUMN_SUBJECT, t.getSubject());
        v.put(TransactionSchema.COLUMN_CATEGORY_ID, t.getCategoryId());
        v.put(TransactionSchema.COLUMN_SUB_CATEGORY_ID, t.getSubCategoryId());
        v.put(TransactionSchema.COLUMN_REPEAT_TYPE, t.getRepeatType());
        v.put(TransactionSchema.COLUMN_REPEAT_PERIOD, t.getRepeatPeriod());
        v.put(TransactionSchema.COLUMN_END_TYPE, t.getEndType());
        v.put(TransactionSchema.COLUMN_END_DATE, t.getEndDate());
        v.put(TransactionSchema.COLUMN_END_PERIOD, t.getEndPeriod());
        v.put(TransactionSchema.COLUMN_INT_VALUE1, t.getIntValue1());
        v.put(TransactionSchema.COLUMN_INT_VALUE2, t.getIntValue2());
        v.put(TransactionSchema.COLUMN_STR_VALUE1, t.getStrValue1());
        v.put(TransactionSchema.COLUMN_STR_VALUE2, t.getStrValue2());
        v.put(TransactionSchema.COLUMN_SETTLEMENT, t.getSettlement());
        v.put(TransactionSchema.COLUMN_TRANSFER_MODE, t.getTransferMode());
        v.put(TransactionSchema.COLUMN_LATITUDE, t.getLatitude());
        v.put(TransactionSchema.COLUMN_LONGITUDE, t.getLongitude());
        v.put(TransactionSchema.COLUMN_EVENT_ID, t.getEventId());
        v.put(TransactionSchema.COLUMN_PLACEINFO, t.getPlaceInfo());
        v.put(TransactionSchema.COLUMN_IS_LOAN, t.getIsLoan());
        v.put(TransactionSchema.COLUMN_ROOT_LOAN_ID, t.getRootLoanId());
        v.put(TransactionSchema.COLUMN_LOAN_AMOUNT, String.valueOf(t.getLoanAmount()));
        v.put(TransactionSchema.COLUMN_IS_ARCHIVE, t.getIsArchive());
        return v;
    }

    private static Category readCategory(Cursor c) {
        // Constructor order: id, name, colour, type.
        Category category = new Category(lng(c, CategorySchema._ID), str(c, CategorySchema.COLUMN_NAME),
                str(c, CategorySchema.COLUMN_COLOR), num(c, CategorySchema.COLUMN_TYPE));
        category.setPosition(num(c, CategorySchema.COLUMN_POSITION));
        category.setIsArchive(num(c, CategorySchema.COLUMN_IS_ARCHIVE));
        return category;
    }

    private static ContentValues categoryValues(Category category) {
        ContentValues v = new ContentValues();
        v.put(CategorySchema.COLUMN_NAME, text(category.getName()));
        v.put(CategorySchema.COLUMN_COLOR, category.getColor());
        v.put(CategorySchema.COLUMN_POSITION, category.getPosition());
        v.put(CategorySchema.COLUMN_TYPE, category.getType());
        v.put(CategorySchema.COLUMN_IS_ARCHIVE, category.getIsArchive());
        return v;
    }

    private static SubCategory readSubCategory(Cursor c) {
        // Constructor order: id, name, colour, parent id.
        SubCategory sub = new SubCategory(lng(c, SubCategorySchema._ID), str(c, SubCategorySchema.COLUMN_NAME),
                str(c, SubCategorySchema.COLUMN_COLOR), lng(c, SubCategorySchema.COLUMN_PARENT_ID));
        sub.setIsArchive(num(c, SubCategorySchema.COLUMN_IS_ARCHIVE));
        return sub;
    }

    private static ContentValues subCategoryValues(SubCategory sub) {
        ContentValues v = new ContentValues();
        v.put(SubCategorySchema.COLUMN_NAME, text(sub.getName()));
        v.put(SubCategorySchema.COLUMN_PARENT_ID, sub.getParent_Id());
        v.put(SubCategorySchema.COLUMN_COLOR, sub.getColor());
        v.put(SubCategorySchema.COLUMN_IS_ARCHIVE, sub.getIsArchive());
        return v;
    }

    private static Budget readBudget(Cursor c) {
        Budget b = new Budget();
        b.setId(lng(c, BudgetSchema._ID));
        b.setStarttime(lng(c, BudgetSchema.COLUMN_STARTTIME));
        b.setCategoryId(lng(c, BudgetSchema.COLUMN_CATEGORYID));
        b.setSubCategoryId(lng(c, BudgetSchema.COLUMN_SUBCATEGORYID));
        b.setAmount(str(c, BudgetSchema.COLUMN_AMOUNT));
        b.setType(num(c, BudgetSchema.COLUMN_TYPE));
        b.setAlarmEnable(num(c, BudgetSchema.COLUMN_ALARMENABLE));
        b.setActive(num(c, BudgetSchema.COLUMN_ACTIVE));
        b.setNextGenerted(num(c, BudgetSchema.COLUMN_NEXTGENERATED));
        // "category > subcategory" and the category colour.
        String category = str(c, "x_cat");
        String subCategory = str(c, "x_sub");
        // Same label rule as readTransaction: category alone when the subcategory name is missing.
        b.setName(category == null || subCategory == null ? category : category + " > " + subCategory);
        b.setColor(str(c, "x_color"));
        return b;
    }

    private static ContentValues budgetValues(Budget b) {
        ContentValues v = new ContentValues();
        v.put(BudgetSchema.COLUMN_STARTTIME, b.getStarttime());
        v.put(BudgetSchema.COLUMN_CATEGORYID, b.getCategoryId());
        v.put(BudgetSchema.COLUMN_SUBCATEGORYID, b.getSubCategoryId());
        v.put(BudgetSchema.COLUMN_AMOUNT, b.getAmount());
        v.put(BudgetSchema.COLUMN_TYPE, b.getType());
        v.put(BudgetSchema.COLUMN_ALARMENABLE, b.getAlarmEnable());
        v.put(BudgetSchema.COLUMN_ACTIVE, b.getActive());
        v.put(BudgetSchema.COLUMN_NEXTGENERATED, b.getNextGenerted());
        return v;
    }

    private static Notification readNotification(Cursor c) {
        Notification n = new Notification();
        n.setId(lng(c, NotificationSchema._ID));
        n.setTitle(text(str(c, NotificationSchema.COLUMN_TITLE)));
        n.setMessage(text(str(c, NotificationSchema.COLUMN_MESSAGE)));
        n.setFullMessage(text(str(c, NotificationSchema.COLUMN_FULLMESSAGE)));
        n.setType(text(str(c, NotificationSchema.COLUMN_TYPE)));
        n.setData(text(str(c, NotificationSchema.COLUMN_DATA)));
        n.setIsRead(num(c, NotificationSchema.COLUMN_ISREAD));
        n.setDate(lng(c, NotificationSchema.COLUMN_DATE));
        n.setIdTransaction(lng(c, NotificationSchema.COLUMN_TRANSCTION_ID));
        n.setTypeTransaction(num(c, NotificationSchema.COLUMN_TRANSACTION_TYPE));
        return n;
    }

    private static ContentValues notificationValues(Notification n) {
        ContentValues v = new ContentValues();
        v.put(NotificationSchema.COLUMN_TITLE, n.getTitle());
        v.put(NotificationSchema.COLUMN_MESSAGE, n.getMessage());
        v.put(NotificationSchema.COLUMN_FULLMESSAGE, n.getFullMessage());
        v.put(NotificationSchema.COLUMN_TYPE, n.getType());
        v.put(NotificationSchema.COLUMN_DATA, n.getData());
        v.put(NotificationSchema.COLUMN_ISREAD, n.getIsRead());
        v.put(NotificationSchema.COLUMN_DATE, n.getDate());
        v.put(NotificationSchema.COLUMN_TRANSCTION_ID, n.getIdTransaction());
        v.put(NotificationSchema.COLUMN_TRANSACTION_TYPE, n.getTypeTransaction());
        return v;
    }

    private static Tag readTag(Cursor c) {
        Tag tag = new Tag();
        // The row _id, narrowed to int. The tagId string is what links use.
        tag.set_id(num(c, Tags._ID));
        tag.setTagId(str(c, Tags.COLUMN_TAG_ID));
        tag.setTitle(str(c, Tags.COLUMN_Title));
        return tag;
    }

    private static TagTransaction readTagTransaction(Cursor c) {
        TagTransaction link = new TagTransaction();
        link.setTagId(str(c, TagTransactions.COLUMN_TAG_ID));
        link.setTransactionId(lng(c, TagTransactions.COLUMN_TransactionId));
        return link;
    }

    private static BankInfo readBankInfo(Cursor c) {
        BankInfo b = new BankInfo();
        b.set_id(num(c, DbSchema.BankInfo._ID));
        b.setBankId(num(c, DbSchema.BankInfo.COLUMN_ID));
        b.setName(str(c, DbSchema.BankInfo.COLUMN_NAME));
        b.setPhoneNumber(str(c, DbSchema.BankInfo.COLUMN_PHONE_NUMBER));
        b.setTypeRegularExpression(str(c, DbSchema.BankInfo.COLUMN_TYPE_PARSER));
        b.setPriceRegularExpression(str(c, DbSchema.BankInfo.COLUMN_PRICE_PARSER));
        b.setLastUpdate(lng(c, DbSchema.BankInfo.COLUMN_LAST_UPDATE));
        b.setStatus(num(c, DbSchema.BankInfo.COLUMN_STATUS));
        return b;
    }

    private static ContentValues bankInfoValues(BankInfo b) {
        ContentValues v = new ContentValues();
        v.put(DbSchema.BankInfo.COLUMN_ID, b.getBankId());
        v.put(DbSchema.BankInfo.COLUMN_NAME, b.getName());
        v.put(DbSchema.BankInfo.COLUMN_PHONE_NUMBER, b.getPhoneNumber());
        v.put(DbSchema.BankInfo.COLUMN_TYPE_PARSER, b.getTypeRegularExpression());
        v.put(DbSchema.BankInfo.COLUMN_PRICE_PARSER, b.getPriceRegularExpression());
        v.put(DbSchema.BankInfo.COLUMN_LAST_UPDATE, b.getLastUpdate());
        v.put(DbSchema.BankInfo.COLUMN_STATUS, b.getStatus());
        return v;
    }

    private static BankSmsInboxInfo readBankSmsInboxInfo(Cursor c) {
        BankSmsInboxInfo info = new BankSmsInboxInfo();
        info.setSmsId(lng(c, DbSchema.BankSmsInboxInfo.COLUMN_ID));
        info.setDate(lng(c, DbSchema.BankSmsInboxInfo.COLUMN_DATE));
        info.setTransactionId(lng(c, DbSchema.BankSmsInboxInfo.COLUMN_TRANSACTION_ID));
        return info;
    }

    private Bills readBill(Cursor c) {
        Bills bill = new Bills(lng(c, BillPayments._ID), str(c, BillPayments.COLUMN_BILL_NAME),
                str(c, BillPayments.COLUMN_BILL_CREATEDDATE), str(c, BillPayments.COLUMN_BILL_AMOUNT),
                str(c, BillPayments.COLUMN_BILL_BID), str(c, BillPayments.COLUMN_BILL_PID),
                str(c, BillPayments.COLUMN_BILL_TRACE_NUMBER), lng(c, BillPayments.COLUMN_BILL_TRANSACTION_ID));
        // The bill type is not stored. It is worked out again from the bill and payment ids on
        // every read.
        bill.setType(new IdentifyBills(bill.getBillID(), bill.getPayID(), mContext).getBillTypeID());
        return bill;
    }

    // endregion
}
