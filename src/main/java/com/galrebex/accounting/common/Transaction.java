/*
 * Mutable record for one accounting transaction, holding its stored columns (ids, amount and dates
 * as text, account links, scheduling and repeat settings, spare int and string slots), its display
 * fields (category and account names, place, balance text) and its loan data. The no-argument
 * constructor sets the defaults, and the full constructor first runs it and then overwrites the
 * columns it takes as parameters. Every member is a plain getter or setter except toString, which
 * joins most stored fields into one string, and getLoanAmount, which parses the loan text into a
 * number.
 */
package com.galrebex.accounting.common;

public class Transaction {
    /**
     * Starts at -1 in both constructors until a real id is assigned through the full constructor
     * or setId.
     */
    private long Id;
    private String Name;
    private String Date;
    /**
     * Amount is kept as text, and nothing in this class parses or checks it, unlike loanAmount.
     */
    private String Amount;
    private int Type;
    private String Description;
    private long Account_From;
    private long Account_To;
    private long Scheduled_Id;
    private int Scheduled_Root;
    /**
     * Defaults to -1, while the other int scheduling fields default to 0.
     */
    private int Notification;
    private int Transaction_Mode;
    private long Status;
    private String Subject;
    private long Category_Id;
    private long Sub_Category_Id;
    private int Repeat_Type;
    private int Repeat_Period;
    private int End_Type;
    private String End_Date;
    private int End_Period;
    private int IntValue1;
    private int IntValue2;
    private String StrValue1;
    private String StrValue2;
    /**
     * A boxed Boolean, so setChecked accepts null and getChecked then returns null; a caller that
     * unboxes that result gets a NullPointerException.
     */
    private Boolean isChecked;
    private int Settlement;
    private int Transfer_Mode;
    private String Latitude;
    private String Longitude;
    private String PlaceInfo;
    private String CatName;
    private String CatColor;
    private String AccNameFrom;
    private String AccNameTo;
    /**
     * EventId, IsArchive, IsLoan and RootLoanId are never set by either constructor, so they keep
     * Java's default of 0 until their setters run.
     */
    private long EventId;
    private int IsArchive;
    /**
     * Both balance fields start as fixed Persian labels rather than null, so display code always
     * has text even before a balance is worked out.
     */
    private String balance;
    private String balanceStatus;
    private int IsLoan;
    private long RootLoanId;
    /**
     * Stored as text but read back as a long through getLoanAmount; defaults to "0".
     */
    private String loanAmount;

    /**
     * Name, Date, Amount, Description, Subject, End_Date, StrValue1 and StrValue2 are not assigned
     * here and stay null, while the location and display strings start as empty text.
     */
    public Transaction()
    {
        Id = -1;
        Latitude = "";
        Longitude = "";
        Type = 0;

        Account_From = 0;
        Account_To = 0;

        Scheduled_Id  = 0;
        Scheduled_Root = 0;
        Notification = -1;

        Transaction_Mode = 0;
        Status = 0;
        Category_Id = 0;
        Sub_Category_Id = 0;

        Repeat_Type = 0;
        Repeat_Period  = 0;
        End_Type  = 0;
        End_Period  = 0;

        IntValue1 = 0;
        IntValue2 = 0;

        isChecked = false;

        Settlement = 0;
        Transfer_Mode = 0;

        PlaceInfo = "";

        CatName = "";
        CatColor = "";
        AccNameFrom = "";
        AccNameTo = "";

        balance = "محاسبه نشده";
        balanceStatus = "نامشخص";
        loanAmount = "0";
    }

    // subject is stored in Subject
    public Transaction(long id, String name, String date, String amount, int type, String description, long account_from, long account_to, long scheduled_Id, int scheduled_Root, int notification, int transaction_Mode, long status, String subject, long category_Id, int repeat_Type, int repeat_Period, int end_Type, String end_Date, int end_Period, int intValue1, int intValue2, String strValue1, String strValue2, int settlement, int transfer_Mode)
    {
        // this() must run first so that fields the parameter list lacks (Sub_Category_Id,
        // location, display names, balance texts, loanAmount) still get their defaults; the
        // assignments below then replace the 26 passed-in columns, including Id's default of -1.
        this();
        Id = id;
        Name = name;
        Date = date;
        Amount = amount;
        Type = type;
        Description = description;
        Account_From = account_from;
        Account_To = account_to;
        Scheduled_Id = scheduled_Id;
        Scheduled_Root = scheduled_Root;
        Notification = notification;
        Transaction_Mode = transaction_Mode;
        Status = status;
        Subject = subject;
        Category_Id = category_Id;
        Repeat_Type = repeat_Type;
        Repeat_Period = repeat_Period;
        End_Type = end_Type;
        End_Date = end_Date;
        End_Period = end_Period;
        IntValue1 = intValue1;
        IntValue2 = intValue2;
        StrValue1 = strValue1;
        StrValue2 = strValue2;
        Settlement = settlement;
        Transfer_Mode = transfer_Mode;
    }

    public void setId(long id) {
        Id = id;
    }
    public long getId() {
        return Id;
    }

    public void setName(String name) {
        Name = name;
    }
    public String getName() {
        return Name;
    }

    public void setDate(String date) {
        Date = date;
    }
    public String getDate() {
        return Date;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }
    public String getAmount() {
        return Amount;
    }

    public void setType(int type) {
        Type = type;
    }
    public int getType()
    {
        return Type;
    }

    public void setDescription(String description) {
        Description = description;
    }
    public String getDescription() {
        return Description;
    }

    public void setAccountFrom(long account_from) {
        Account_From = account_from;
    }
    public long getAccountFrom() {
        return Account_From;
    }

    public void setAccountTo(long account_to) {
        Account_To = account_to;
    }
    public long getAccountTo() {
        return Account_To;
    }

    public void setScheduledId(long scheduled_Id) {
        Scheduled_Id = scheduled_Id;
    }
    public long getScheduledId() {
        return Scheduled_Id;
    }

    public  void setScheduledRoot(int scheduled_Root){
        Scheduled_Root = scheduled_Root;
    }
    public int getScheduledRoot(){
        return Scheduled_Root;
    }

    public void setNotification(int notification) {
        Notification = notification;
    }
    public int getNotification() {
        return Notification;
    }

    public void setTransactionMode(int transaction_Mode) {
        Transaction_Mode = transaction_Mode;
    }
    public int getTransactionMode() {
        return Transaction_Mode;
    }

    public void setStatus(long status) {
        Status = status;
    }
    public long getStatus() {
        return Status;
    }

    public void setSubject(String subject) {
        this.Subject = subject;
    }
    public String getSubject() {
        return Subject;
    }

    public void setCategoryId(long category_Id) {
        Category_Id = category_Id;
    }
    public long getCategoryId() {
        return Category_Id;
    }

    public void setSubCategoryId(long subCategory_Id) {
        Sub_Category_Id = subCategory_Id;
    }
    public long getSubCategoryId() {
        return Sub_Category_Id;
    }

    public void setRepeatType(int repeat_Type) {
        Repeat_Type = repeat_Type;
    }
    public int getRepeatType() {
        return Repeat_Type;
    }

    public void setRepeatPeriod(int repeat_Period) {
        Repeat_Period = repeat_Period;
    }
    public int getRepeatPeriod() {
        return Repeat_Period;
    }

    public void setEndType(int end_Type) {
        End_Type = end_Type;
    }
    public int getEndType() {
        return End_Type;
    }

    public void setEndDate(String end_Date)
    {
        End_Date = end_Date;
    }
    public String getEndDate(){
        return End_Date;
    }

    public void setEndPeriod(int end_Period) {
        End_Period = end_Period;
    }
    public int getEndPeriod() {
        return End_Period;
    }

    public void setIntValue1(int intValue1) {
        IntValue1 = intValue1;
    }
    public int getIntValue1() {
        return IntValue1;
    }

    public void setIntValue2(int intValue2) {
        IntValue2 = intValue2;
    }
    /**
     * The stored value is an int, but it is returned widened to long, so callers holding it in an
     * int need a cast.
     */
    public long getIntValue2() {
        return IntValue2;
    }

    public void setStrValue1(String strValue1) {
        StrValue1 = strValue1;
    }
    public String getStrValue1() {
        return StrValue1;
    }

    public void setStrValue2(String strValue2) {
        StrValue2 = strValue2;
    }
    public String getStrValue2() {
        return StrValue2;
    }

    /**
     * Stores the reference as given, with no null check.
     */
    public void setChecked (Boolean checked){
        this.isChecked = checked;
    }
    public Boolean getChecked (){
        return this.isChecked;
    }

    public void setSettlement(int settlement) {
        Settlement = settlement;
    }
    public int getSettlement() {
        return Settlement;
    }

    public void setTransferMode(int transfer_Mode) {
        Transfer_Mode = transfer_Mode;
    }
    public int getTransferMode() {
        return Transfer_Mode;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }
    public String getLatitude() {
        return Latitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }
    public String getLongitude() {
        return Longitude;
    }

    public void setPlaceInfo(String placeInfo) {
        PlaceInfo = placeInfo;
    }
    public String getPlaceInfo() {
        return PlaceInfo;
    }

    public void setCatName(String catName) {
        CatName = catName;
    }
    public String getCatName() {
        return CatName;
    }

    public void setCatColor(String catColor) {
        CatColor = catColor;
    }
    public String getCatColor() {
        return CatColor;
    }

    public void setAccNameFrom(String AccNameFrom) {
        this.AccNameFrom = AccNameFrom;
    }
    public String getAccNameFrom() {
        return AccNameFrom;
    }

    public void setAccNameTo(String accNameTo) {
        AccNameTo = accNameTo;
    }
    public String getAccNameTo() {
        return AccNameTo;
    }

    public void setEventId(long eventId) {
        EventId = eventId;
    }
    public long getEventId() {
        return EventId;
    }

    public String toString ()
    {
       // Sub_Category_Id, EventId, the archive, loan and balance fields and the display names
       // (CatName, CatColor, AccNameFrom, AccNameTo) are not part of this text, so two
       // transactions that differ only in those print the same.
       return "{ID="+Id+" Name="+Name+" Date="+Date+" Amount="+Amount+" Type="+Type+" Description="+Description+" AccountFrom="+Account_From+" AccountTo="+Account_To+" Scheduled_Id="+Scheduled_Id+" Scheduled_Root="+Scheduled_Root+" Notification="+Notification+" EnumTransactionMode="+Transaction_Mode+" Status="+Status+" Subject="+Subject+" Category_Id="+Category_Id+" Repeat_Type="+Repeat_Type+" Repeat_Period="+Repeat_Period+" End_Type="+End_Type+" End_Date="+End_Date+" End_Period="+End_Period+" IntValue1="+IntValue1+" IntValue2="+IntValue2+" StrValue1="+StrValue1+" StrValue2="+StrValue2+" Settelment="+Settlement+" TransferMode="+Transfer_Mode+"Latitude="+Latitude+"Longitude="+Longitude+"+PlaceInfo="+PlaceInfo+"}";
    }

    /**
     * Never set by a constructor, so this is 0 until setIsArchive is called.
     */
    public int getIsArchive() {
        return IsArchive;
    }

    public void setIsArchive(int isArchive) {
        IsArchive = isArchive;
    }
    /**
     * Returns the default label until setBalance replaces it; nothing here computes the balance.
     */
    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getBalanceStatus() {
        return balanceStatus;
    }

    public void setBalanceStatus(String balanceStatus) {
        this.balanceStatus = balanceStatus;
    }

    /**
     * Like IsArchive, this is 0 unless setIsLoan has been called.
     */
    public int getIsLoan() {
        return IsLoan;
    }

    public void setIsLoan(int isLoan) {
        IsLoan = isLoan;
    }

    /**
     * Holds whatever id the caller stores; no link to Id or Scheduled_Id is kept here.
     */
    public long getRootLoanId() {
        return RootLoanId;
    }

    public void setRootLoanId(long rootLoanId) {
        RootLoanId = rootLoanId;
    }

    /**
     * Converts the stored text each time it is called rather than caching the result. For example,
     * the default "0" gives 0 and "1500" gives 1500, while "12.5", "" or " 15" throw
     * NumberFormatException, print the stack trace and return 0. A null loanAmount also returns 0,
     * so callers cannot tell a missing or malformed amount from a real zero.
     */
    public long getLoanAmount() {
        if (loanAmount != null) {
            try {
                return Long.parseLong(loanAmount);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Accepts any text, including null, without checks; a value that is not a whole number only
     * shows up later, when getLoanAmount silently turns it into 0.
     */
    public void setLoanAmount(String loanAmount) {
        this.loanAmount = loanAmount;
    }
}
