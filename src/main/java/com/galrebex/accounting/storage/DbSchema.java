/*
 * Defines the SQLite schema of the accounting database as string constants: the database name and
 * version, flag and sort fragments, and one nested class per table. Each nested class implements
 * BaseColumns, so it inherits the _ID key column name, and declares its column names plus a
 * CREATE_TABLE statement built by concatenating them. For most tables it also declares a
 * DROP_TABLE statement. Because the SQL is assembled from the same constants that other code
 * reads, changing a constant's value changes both the created column and every lookup that uses
 * that constant. Each table also carries a mutable, initially null COLUMNINDEXES array.
 */
package com.galrebex.accounting.storage;

import android.provider.BaseColumns;

public class DbSchema {

    public static final String DATABASE_NAME = "GalrebexDB";
    /**
     * The CREATE_TABLE strings below describe the layout at this version. Most use IF NOT EXISTS,
     * so running them against a database whose table is already present leaves that table's old
     * columns unchanged; a column added here reaches existing installs only through a separate
     * ALTER TABLE step.
     */
    public static final int DATABASE_VERSION = 12;
    /**
     * SQLite has no boolean type, so ON and OFF give the integer values 1 and 0 for yes/no columns
     * such as disabled, fav or is_archive.
     */
    public static final int ON = 1;
    public static final int OFF = 0;
    /**
     * The leading space lets the fragment be appended directly to a column name, for example
     * COLUMN_POSITION + SORT_ASC gives "position ASC" as an ORDER BY clause.
     */
    public static final String SORT_ASC = " ASC";
    public static final String SORT_DESC = " DESC";

    /**
     * Account table columns; the inherited _ID becomes the "_id" primary key, and the other
     * integer columns in this schema that hold account references point at it.
     */
    public static final class AccountSchema implements BaseColumns {
        public static final String TABLE_NAME = "accounts";

        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_DESCRIPTION = "description";
        /**
         * Opening and current amounts are declared TEXT, so SQLite keeps the exact characters
         * written rather than converting them to a floating value; callers parse and format them
         * themselves.
         */
        public static final String COLUMN_OPENING_AMOUNT = "opening_amount";
        public static final String COLUMN_AMOUNT = "amount";
        public static final String COLUMN_DISABLED = "disabled";
        public static final String COLUMN_POSITION = "position";
        public static final String COLUMN_IS_ARCHIVE = "is_archive";


        //credit card info
        public static final String COLUMN_CARD_NUMBER = "card_number";
        public static final String COLUMN_ACCOUNT_NUMBER = "account_number";
        public static final String COLUMN_SHEBA_NUMBER = "sheba_number";
        public static final String COLUMN_CVV2 = "cvv2";
        public static final String COLUMN_EXPIRATION_DATE = "expiration_date";

        public static final String COLUMN_FAVORITE = "fav";
        public static final String COLUMN_ICON = "icon";

        public static final String COLUMN_ICON_TYPE = "icon_type";

        public static final String COLUMN_MOBILE = "mobile";
        public static final String COLUMN_TELEPHONE = "telephone";
        public static final String COLUMN_EMAIL = "email";

        public static final String COLUMN_ACCOUNT_BANK_TYPE = "account_bank_type";
        public static final String COLUMN_BRANCH = "branch";
        public static final String COLUMN_START_DATE = "start_date";
        public static final String COLUMN_BANK = "bank";


        /**
         * Six columns are NOT NULL: name, type, opening_amount, amount, disabled and position. An
         * insert that omits any of them fails with a constraint error. Every other column,
         * including all card, contact and bank details, may be left null.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_NAME + " TEXT NOT NULL,"
                + COLUMN_TYPE + " INTEGER NOT NULL,"
                + COLUMN_DESCRIPTION + " TEXT,"
                + COLUMN_OPENING_AMOUNT + " TEXT NOT NULL,"
                + COLUMN_AMOUNT + " TEXT NOT NULL,"
                + COLUMN_DISABLED + " INTEGER NOT NULL,"
                + COLUMN_POSITION + " INTEGER NOT NULL,"
                + COLUMN_CARD_NUMBER + " TEXT,"
                + COLUMN_ACCOUNT_NUMBER + " TEXT,"
                + COLUMN_SHEBA_NUMBER + " TEXT,"
                + COLUMN_CVV2 + " TEXT,"
                + COLUMN_FAVORITE + " INTEGER,"
                + COLUMN_ICON + " TEXT,"
                + COLUMN_ICON_TYPE + " INTEGER,"
                + COLUMN_MOBILE + " TEXT,"
                + COLUMN_TELEPHONE + " TEXT,"
                + COLUMN_EMAIL + " TEXT,"
                + COLUMN_ACCOUNT_BANK_TYPE + " INTEGER,"
                + COLUMN_BRANCH + " TEXT,"
                + COLUMN_START_DATE + " TEXT,"
                + COLUMN_EXPIRATION_DATE + " TEXT,"
                + COLUMN_BANK + " INTEGER,"
                + COLUMN_IS_ARCHIVE + " INTEGER"
                + ");";

        /**
         * IF EXISTS makes the drop a no-op when the table is absent, so it can run before
         * CREATE_TABLE on a database in any state.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

        /**
         * Not final and given no value here, so it stays null until some caller assigns it; code
         * reading it must handle the null case.
         */
        public static int[] COLUMNINDEXES;
    }




    /**
     * Transaction table; besides plain entries, its columns cover scheduling, repetition,
     * settlement, transfer, location and loan data in the same row.
     */
    public static final class TransactionSchema implements BaseColumns {
        public static final String TABLE_NAME = "transactions";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_AMOUNT = "amount";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_DESCRIPTION = "description";
        /**
         * Both columns are INTEGER with no foreign key, so SQLite does not check that the
         * referenced rows exist and deleting an account leaves these values in place.
         */
        public static final String COLUMN_ACCOUNT_FROM = "account_from";
        public static final String COLUMN_ACCOUNT_TO = "account_to";
        public static final String COLUMN_SCHEDULED_ID = "scheduled_id";
        public static final String COLUMN_SCHEDULED_ROOT = "scheduled_root";
        public static final String COLUMN_NOTIFICATION = "notification";
        public static final String COLUMN_TRANSACTION_MODE = "transaction_mode";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_SUBJECT = "subject";
        public static final String COLUMN_CATEGORY_ID = "category_id";
        public static final String COLUMN_SUB_CATEGORY_ID = "sub_category_id";
        public static final String COLUMN_REPEAT_TYPE = "repeat_type";
        public static final String COLUMN_REPEAT_PERIOD = "repeat_period";
        public static final String COLUMN_END_TYPE = "end_type";
        public static final String COLUMN_END_DATE = "end_date";
        public static final String COLUMN_END_PERIOD = "end_period";
        public static final String COLUMN_INT_VALUE1 = "int_value1";
        public static final String COLUMN_INT_VALUE2 = "int_value2";
        public static final String COLUMN_STR_VALUE1 = "str_value1";
        public static final String COLUMN_STR_VALUE2 = "str_value2";
        public static final String COLUMN_SETTLEMENT = "settlement";
        public static final String COLUMN_TRANSFER_MODE = "transfer_mode";
        public static final String COLUMN_IS_ARCHIVE = "is_archive";
        /**
         * These constants use capitalised names, but SQLite matches column names without regard to
         * case, so "latitude" in hand-written SQL still reaches this column.
         */
        public static final String COLUMN_LATITUDE = "Latitude";
        public static final String COLUMN_LONGITUDE = "Longitude";
        public static final String COLUMN_EVENT_ID = "EventId";
        public static final String COLUMN_PLACEINFO = "PlaceInfo";
        public static final String COLUMN_IS_LOAN = "IsLoan";
        public static final String COLUMN_ROOT_LOAN_ID = "RootLoanId";
        public static final String COLUMN_LOAN_AMOUNT = "loanAmount";


        /**
         * Only transaction_mode is NOT NULL, so an insert must set it while every other column may
         * be null. Amount and loanAmount are stored as strings, in the same way as the account
         * amounts. The _id is AUTOINCREMENT, so a deleted transaction's id is never handed out
         * again.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_NAME + " TEXT,"
                + COLUMN_DATE + " TEXT,"
                + COLUMN_AMOUNT + " TEXT,"
                + COLUMN_TYPE + "  INTEGER,"
                + COLUMN_DESCRIPTION + " TEXT,"
                + COLUMN_ACCOUNT_FROM + " INTEGER,"
                + COLUMN_ACCOUNT_TO + " INTEGER,"
                + COLUMN_SCHEDULED_ID + " INTEGER,"
                + COLUMN_SCHEDULED_ROOT + " INTEGER,"
                + COLUMN_NOTIFICATION + " INTEGER,"
                + COLUMN_TRANSACTION_MODE + " INTEGER NOT NULL,"
                + COLUMN_STATUS + " INTEGER,"
                + COLUMN_SUBJECT + " TEXT,"
                + COLUMN_CATEGORY_ID + " INTEGER,"
                + COLUMN_SUB_CATEGORY_ID + " INTEGER,"
                + COLUMN_REPEAT_TYPE + " INTEGER,"
                + COLUMN_REPEAT_PERIOD + " INTEGER,"
                + COLUMN_END_TYPE + " INTEGER,"
                + COLUMN_END_DATE + " TEXT,"
                + COLUMN_END_PERIOD + " INTEGER,"
                + COLUMN_INT_VALUE1 + " INTEGER,"
                + COLUMN_INT_VALUE2 + " INTEGER,"
                + COLUMN_STR_VALUE1 + " TEXT,"
                + COLUMN_STR_VALUE2 + " TEXT, "
                + COLUMN_SETTLEMENT + " INTEGER, "
                + COLUMN_TRANSFER_MODE + " INTEGER ,"
                + COLUMN_LATITUDE + " TEXT ,"
                + COLUMN_LONGITUDE + " TEXT ,"
                + COLUMN_EVENT_ID + " INTEGER ,"
                + COLUMN_PLACEINFO + " TEXT ,"
                + COLUMN_IS_LOAN + " INTEGER ,"
                + COLUMN_ROOT_LOAN_ID + " INTEGER ,"
                + COLUMN_LOAN_AMOUNT + " String ,"
                + COLUMN_IS_ARCHIVE + " INTEGER"
                + ");";

        /**
         * Null until assigned by a caller, as in the other schema classes.
         */
        public static int[] COLUMNINDEXES;
    }

    /**
     * Category table; only name is required, with color, position, type and is_archive optional.
     */
    public static final class CategorySchema implements BaseColumns {
        public static final String TABLE_NAME = "category";

        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_COLOR = "color";
        public static final String COLUMN_POSITION = "position";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_IS_ARCHIVE = "is_archive";


        /**
         * Unlike most tables here, this statement has no IF NOT EXISTS, so running it when the
         * category table already exists makes SQLite raise an error; call it only when the table
         * is known to be absent, for example after DROP_TABLE.
         */
        public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_NAME + " TEXT NOT NULL,"
                + COLUMN_COLOR + " TEXT,"
                + COLUMN_POSITION + " INTEGER ,"
                + COLUMN_TYPE + " INTEGER ,"
                + COLUMN_IS_ARCHIVE + " INTEGER"
                + ");";

        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static int[] COLUMNINDEXES;
    }

    /**
     * Subcategory table whose rows name their category through parent_id.
     */
    public static final class SubCategorySchema implements BaseColumns {
        public static final String TABLE_NAME = "subcategory";

        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_PARENT_ID = "parent_id";
        public static final String COLUMN_IS_ARCHIVE = "is_archive";
        public static final String COLUMN_COLOR = "color";


        /**
         * Also lacks IF NOT EXISTS, with the same rule as the category table. parent_id is NOT
         * NULL but carries no foreign key, so SQLite accepts any integer there and keeps
         * subcategory rows when their category is deleted.
         */
        public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_NAME + " TEXT NOT NULL,"
                + COLUMN_PARENT_ID + " INTEGER NOT NULL," +
                COLUMN_COLOR + " TEXT ," +
                COLUMN_IS_ARCHIVE + " INTEGER"
                + ");";
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static int[] COLUMNINDEXES;
    }

    /**
     * Notification table; the TransactionId and TransactionType columns let a notification point
     * back at a transaction row.
     */
    public static final class NotificationSchema implements BaseColumns {
        public static final String TABLE_NAME = "Notifications";

        public static final String COLUMN_TITLE = "Title";
        public static final String COLUMN_MESSAGE = "Message";
        public static final String COLUMN_FULLMESSAGE = "FullMessage";
        public static final String COLUMN_TYPE = "Type";
        public static final String COLUMN_DATA = "Data";
        public static final String COLUMN_ISREAD = "IsRead";
        public static final String COLUMN_DATE = "DateNotification";
        public static final String COLUMN_TRANSCTION_ID = "TransactionId";
        public static final String COLUMN_TRANSACTION_TYPE = "TransactionType";


        /**
         * DateNotification and IsRead are INTEGER columns, while Type and Data are TEXT, so
         * numeric types or structured data must be turned into strings before being stored.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + COLUMN_TITLE + " TEXT,"
                + COLUMN_MESSAGE + " TEXT,"
                + COLUMN_FULLMESSAGE + " TEXT,"
                + COLUMN_TYPE + " TEXT,"
                + COLUMN_DATA + " TEXT,"
                + COLUMN_ISREAD + " INTEGER, "
                + COLUMN_DATE + " INTEGER ,"
                + COLUMN_TRANSCTION_ID + " INTEGER , "
                + COLUMN_TRANSACTION_TYPE + " INTEGER"
                + ");";

        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

        public static int[] COLUMNINDEXES;
    }
    /**
     * Budget table keyed by category and subcategory ids, with an amount stored as TEXT and
     * integer flags for alarm and repeat.
     */
    public static final class BudgetSchema implements BaseColumns {
        public static final String TABLE_NAME = "budgets";

        public static final String COLUMN_STARTTIME = "startTime";
        public static final String COLUMN_CATEGORYID = "categoryId";
        public static final String COLUMN_SUBCATEGORYID = "subCategoryId";
        public static final String COLUMN_AMOUNT = "amount";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_ALARMENABLE = "alarmEnable";
        public static final String COLUMN_ACTIVE = "repeatActive";
        public static final String COLUMN_NEXTGENERATED = "nextGenerated";


        /**
         * This statement, like the later ones, has no trailing semicolon; SQLite runs a single
         * statement the same way with or without one.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( "
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_STARTTIME + " INTEGER ,"
                + COLUMN_CATEGORYID + " INTEGER ,"
                + COLUMN_SUBCATEGORYID + " INTEGER ,"
                + COLUMN_AMOUNT + " TEXT,"
                + COLUMN_TYPE + " INTEGER ,"
                + COLUMN_ALARMENABLE + " INTEGER ,"
                + COLUMN_ACTIVE + " INTEGER ,"
                + COLUMN_NEXTGENERATED + " INTEGER "
                + ")";

        /**
         * Drops only the budgets table; rows in other tables that use the same category ids are
         * untouched.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

        public static int[] COLUMNINDEXES;
    }
    /**
     * Bank SMS table: it stores a bank's name, phone number and two parser strings along with a
     * bankId, a last-update integer and a status.
     */
    public static final class BankInfo implements BaseColumns {
        public static final String TABLE_NAME = "bankSmsInfo";

        public static final String COLUMN_NAME = "bankName";
        /**
         * bankId is a separate column from the autoincrement _id and has no UNIQUE constraint, so
         * two rows may share the same bankId.
         */
        public static final String COLUMN_ID = "bankId";
        /**
         * The stored column name is exactly "phoneNmber"; hand-written SQL must use that spelling
         * or go through this constant.
         */
        public static final String COLUMN_PHONE_NUMBER = "phoneNmber";
        public static final String COLUMN_TYPE_PARSER = "typeParser";
        public static final String COLUMN_PRICE_PARSER = "priceParser";
        public static final String COLUMN_LAST_UPDATE = "lastUpdate";
        public static final String COLUMN_STATUS = "status";

        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( "
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_ID + " INTEGER ,"
                + COLUMN_NAME + " TEXT ,"
                + COLUMN_PHONE_NUMBER + " TEXT ,"
                + COLUMN_TYPE_PARSER + " TEXT ,"
                + COLUMN_PRICE_PARSER + " TEXT ,"
                + COLUMN_LAST_UPDATE + " INTEGER , "
                + COLUMN_STATUS + " INTEGER"
                + ")";

        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

        public static int[] COLUMNINDEXES;

    }
    /**
     * Here the Java constant names and the stored column names differ: COLUMN_DATE creates a
     * column named "bankName" and COLUMN_TRANSACTION_ID one named "phoneNmber", both INTEGER, next
     * to smsId. Queries should always go through these constants so that the two names stay
     * paired.
     */
    public static final class BankSmsInboxInfo implements BaseColumns {
        public static final String TABLE_NAME = "bankSmsInboxInfo";

        public static final String COLUMN_DATE = "bankName";
        public static final String COLUMN_ID = "smsId";
        public static final String COLUMN_TRANSACTION_ID = "phoneNmber";

        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( "
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_ID + " INTEGER ,"
                + COLUMN_DATE + " INTEGER , "
                + COLUMN_TRANSACTION_ID + " INTEGER"
                + ")";

        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

        public static int[] COLUMNINDEXES;

    }
    /**
     * Table pairing a phone number with an account id, one pair per row; nothing prevents the same
     * phone number from appearing on several rows.
     */
    public static final class SMS_ACCOUNT_INFO implements BaseColumns {
        public static final String TABLE_NAME = "SmsAccountInfo";

        public static final String COLUMN_PhoneNumber = "PhoneNumber";
        public static final String COLUMN_AccountId = "AccountId";

        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( "
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_PhoneNumber + " STRING ,"
                + COLUMN_AccountId + " INTEGER"
                + ")";

        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

        public static int[] COLUMNINDEXES;

    }

    /**
     * Has the same columns and layout as the tags table, an integer tagId and a text title, in a
     * separate table named "sample".
     */
    public static final class sample implements BaseColumns {
        public static final String TABLE_NAME = "sample";

        public static final String COLUMN_TAG_ID = "tagId";
        public static final String COLUMN_Title = "title";

        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( "
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_TAG_ID + " INTEGER ,"
                + COLUMN_Title + " TEXT"
                + ")";
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

        public static int[] COLUMNINDEXES;

    }

    /**
     * Tag table; tagId is an ordinary integer column alongside the autoincrement _id, with no
     * uniqueness rule on either tagId or title.
     */
    public static final class Tags implements BaseColumns {
        public static final String TABLE_NAME = "tags";

        public static final String COLUMN_TAG_ID = "tagId";
        public static final String COLUMN_Title = "title";

        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( "
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_TAG_ID + " INTEGER ,"
                + COLUMN_Title + " TEXT"
                + ")";

        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

        public static int[] COLUMNINDEXES;
    }

    /**
     * Link table between tags and transactions: each row ties one tagId to one transactionId, so a
     * transaction can carry many tags and a tag many transactions.
     */
    public static final class TagTransactions implements BaseColumns {
        public static final String TABLE_NAME = "tagTransaction";

        public static final String COLUMN_TAG_ID = "tagId";

        public static final String COLUMN_TransactionId = "transactionId";

        /**
         * No UNIQUE constraint covers the (tagId, transactionId) pair, so inserting the same link
         * twice stores two rows; code adding links has to check for an existing one if duplicates
         * matter.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( "
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_TAG_ID + " INTEGER ,"
                + COLUMN_TransactionId + " INTEGER"
                + ")";

        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

        public static int[] COLUMNINDEXES;
    }

    /**
     * Bill payment table; the Java constant names differ from the stored column names, for example
     * COLUMN_BILL_BID creates "billID" and COLUMN_BILL_PID creates "paymentID".
     */
    public static final class BillPayments implements BaseColumns {
        public static final String TABLE_NAME = "billPayments";

        public static final String COLUMN_BILL_AMOUNT = "amount";
        public static final String COLUMN_BILL_BID = "billID";
        public static final String COLUMN_BILL_PID = "paymentID";
        public static final String COLUMN_BILL_TRACE_NUMBER = "traceNumber";
        public static final String COLUMN_BILL_CREATEDDATE = "createdDate";
        public static final String COLUMN_BILL_NAME = "billName";
        public static final String COLUMN_BILL_TRANSACTION_ID = "transActionID";

        /**
         * Every column except transActionID is NOT NULL, so each insert must supply a bill name,
         * bill id, payment id, amount, trace number and created date, all as text. The link to a
         * transaction may stay null, which lets a payment be recorded before any transaction row
         * exists.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( "
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_BILL_NAME + " TEXT NOT NULL ,"
                + COLUMN_BILL_BID + " TEXT NOT NULL , "
                + COLUMN_BILL_PID + " TEXT NOT NULL , "
                + COLUMN_BILL_AMOUNT + " TEXT NOT NULL , "
                + COLUMN_BILL_TRACE_NUMBER + " TEXT NOT NULL , "
                + COLUMN_BILL_CREATEDDATE + " TEXT NOT NULL,"
                + COLUMN_BILL_TRANSACTION_ID + " INTEGER "
                + ")";
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

        /**
         * Null until assigned by a caller, as in every other schema class.
         */
        public static int[] COLUMNINDEXES;

    }
}
