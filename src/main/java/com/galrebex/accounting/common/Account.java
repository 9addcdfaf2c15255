/*
 * Holds one account record as a mutable bean: a name and type, opening and current amounts kept as
 * strings, card and bank identifiers, contact details, and integer flags for disabled, favorite,
 * position and archive state. Values are only stored and returned, with no checks or conversions,
 * so any validation has to happen in the code that fills the object.
 */
package com.galrebex.accounting.common;

public class Account {

    /**
     * Starts at -1 until setId or the full constructor assigns a value.
     */
    private long Id = -1;
    private String Name = "";
    private int Type;
    private String Description = "";
    /**
     * Both amounts are text that defaults to "0"; any arithmetic on them needs the caller to parse
     * them first.
     */
    private String Opening_Amount = "0";
    private String Amount = "0";
    /**
     * Disabled, Favorite and IsArchive are int flags starting at 0; nothing here restricts them to
     * 0 or 1.
     */
    private int Disabled = 0;
    private int Position = 0;
    private String CardNumber = "";
    private String AccountNumber = "";
    private String ShebaNumber = "";
    private String CVV2 = "";
    private int Favorite = 0;
    /**
     * Sum is a long kept apart from the string amounts and is only filled by the full constructor
     * or setSum.
     */
    private long Sum = 0;
    /**
     * From here on, the string fields start as null rather than empty and the int fields as 0, and
     * the full constructor leaves all of them untouched, so callers must set them one by one.
     */
    private String Icon;
    private int TypeIcon;
    private String Mobile;
    private String Telephone;
    private String Email;
    private String Branch;
    private String StartDate;
    private String ExpirationDate;
    private int AccountBankType;
    private int BankType;
    private int IsArchive=0;

    public Account() {
    }

    /**
     * Sets the fourteen fields from Id through Sum in declaration order; the icon, contact, date,
     * bank and archive fields keep their defaults.
     */
    public Account(long Id, String Name, int Type, String Description, String Opening_Amount, String Amount,
                   int Disabled, int Position, String CardNumber, String AccountNumber,
                   String ShebaNumber, String CVV2, int Favorite, long Sum) {
        this.Id = Id;
        this.Name = Name;
        this.Type = Type;
        this.Description = Description;
        this.Opening_Amount = Opening_Amount;
        this.Amount = Amount;
        this.Disabled = Disabled;
        this.Position = Position;
        this.CardNumber = CardNumber;
        this.AccountNumber = AccountNumber;
        this.ShebaNumber = ShebaNumber;
        this.CVV2 = CVV2;
        this.Favorite = Favorite;
        this.Sum = Sum;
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

    public void setType(int type) {
        Type = type;
    }

    public int getType() {
        return Type;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getDescription() {
        return Description;
    }

    /**
     * The camel-case accessor names map onto the Opening_Amount field.
     */
    public void setOpeningAmount(String openingAmount) {
        Opening_Amount = openingAmount;
    }

    public String getOpeningAmount() {
        return Opening_Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getAmount() {
        return Amount;
    }

    public void setDisabled(int disabled) {
        Disabled = disabled;
    }

    public int getDisabled() {
        return Disabled;
    }

    public void setPosition(int position) {
        Position = position;
    }

    public int getPosition() {
        return Position;
    }

    public void setCardNumber(String Value) {
        CardNumber = Value;
    }

    public String getCardNumber() {
        return CardNumber;
    }

    public void setAccountNumber(String Value) {
        AccountNumber = Value;
    }

    public String getAccountNumber() {
        return AccountNumber;
    }

    public void setShebaNumber(String Value) {
        ShebaNumber = Value;
    }

    public String getShebaNumber() {
        return ShebaNumber;
    }

    public void setCVV2(String Value) {
        CVV2 = Value;
    }

    public String getCVV2() {
        return CVV2;
    }

    public void setFavorite(int Value) {
        Favorite = Value;
    }

    public int getFavorite() {
        return Favorite;
    }

    /**
     * Only the fields up to Favorite appear, and Position is labelled Order. From CardNumber on,
     * each label follows the previous value with no space, as in Order=2CardNumber=..., which
     * matters to anyone reading these strings in logs.
     */
    @Override
    public String toString() {
        return "{ID=" + Id + " Name=" + Name + " Type=" + Type + " Description=" + Description + " Opening_Amount=" + Opening_Amount + " Amount=" + Amount + " Disabled=" + Disabled + " Order=" + Position + "CardNumber=" + CardNumber
                + "AccountNumber=" + AccountNumber + "ShebaNumber=" + ShebaNumber + "CVV2=" + CVV2
                + "Favorite=" + Favorite + "}";
    }

    public void setIcon(String Icon) {
        this.Icon = Icon;
    }

    public String getIcon() {
        return Icon;
    }

    public void setTypeIcon(int TypeIcon) {
        this.TypeIcon = TypeIcon;
    }

    public int getTypeIcon() {
        return TypeIcon;
    }

    public void setMobile(String Mobile) {
        this.Mobile = Mobile;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setTelephone(String Telephone) {
        this.Telephone = Telephone;
    }

    public String getTelephone() {
        return Telephone;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public String getEmail() {
        return Email;
    }

    public void setBranch(String Branch) {
        this.Branch = Branch;
    }

    public String getBranch() {
        return Branch;
    }

    public void setStartDate(String StartDate) {
        this.StartDate = StartDate;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setExpirationDate(String ExpirationDate) {
        this.ExpirationDate = ExpirationDate;
    }

    public String getExpirationDate() {
        return ExpirationDate;
    }

    public void setAccountBankType(int AccountBankType) {
        this.AccountBankType = AccountBankType;
    }

    public int getAccountBankType() {
        return AccountBankType;
    }

    /**
     * setBank and getBank read and write the BankType field, which is separate from
     * AccountBankType.
     */
    public void setBank(int Bank) {
        this.BankType = Bank;
    }

    public int getBank() {
        return BankType;
    }

    public void setSum(long sum) {
        this.Sum = sum;
    }

    public long getSum() {
        return Sum;
    }

    public int getIsArchive() {
        return IsArchive;
    }

    public void setIsArchive(int isArchive) {
        IsArchive = isArchive;
    }
}
