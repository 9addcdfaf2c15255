/*
 * Validates bill and payment identifiers with a mod-11 check digit, and derives a bill type label
 * and a formatted amount from them. The constructor loads the type labels from resources and
 * stores both identifiers. Each getter re-runs its check and returns an empty string or 0 when the
 * check fails.
 */
package com.galrebex.accounting.helper;

import android.content.Context;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;

public class IdentifyBills {

    /**
     * Weights cycling 2 to 7, applied one per digit starting from the rightmost digit of the base.
     */
    private long[] factor;
    private String[] billType;
    private String billID;
    private String paymentID;
    private Context context;

    public IdentifyBills(String BillID, String PaymentID, Context paramContext) {
        context = paramContext;
        factor = new long[]{2, 3, 4, 5, 6, 7, 2, 3, 4, 5, 6, 7, 2, 3, 4, 5, 6, 7, 2, 3, 4, 5, 6, 7, 2, 3, 4, 5, 6, 7, 2, 3, 4, 5, 6, 7};
        billType = paramContext.getResources().getStringArray(R.array.billTypes);
        billID = BillID;
        paymentID = PaymentID;
    }

    public String getBillInformation() {
        String billTypeID;
        if (checkBillValidation(billID) == true) {
            // The second-to-last character of the bill id is the type digit, e.g. an id ending in
            // 45 gives type 4, which indexes the labels.
            billTypeID = String.valueOf(billID.substring(billID.length() - 2, billID.length()).charAt(0));
            return billType[Integer.parseInt(billTypeID)];
        } else {
            return "";
        }
    }

    public int getBillTypeID() {
        String billTypeID;
        if (checkBillValidation(billID) == true) {
            billTypeID = String.valueOf(billID.substring(billID.length() - 2, billID.length()).charAt(0));
            return Integer.parseInt(billTypeID);
        } else {
            return 0;
        }
    }

    public String getBillAmount() {
        String Amount;
        if (checkPaymentValidation(paymentID) == true) {
            // Integer division drops the last five digits and the rest is scaled by 1000, e.g.
            // 1234500012 gives 12345 and then 12345000.
            Amount = String.valueOf((Long.parseLong(paymentID) / 100000) * 1000);
            return GetMoneyFormat(Amount) + " " + BaseActivity.RIAL;
        }

        return "";
    }

    public String getBillRealAmount() {
        if (checkPaymentValidation(paymentID) == true) {
            return String.valueOf((Long.parseLong(paymentID) / 100000) * 1000);
        }

        return "";
    }

    /**
     * return true if bill id valid
     */
    public boolean checkBillValidation(String BillID) {
        return checkBillDigitValidation(BillID);
    }

    /**
     * return true if payment id valid
     */
    public boolean checkPaymentValidation(String PaymentID) {
        String LastDigit;
        // Drops the final character, so the check digit tested is the second-to-last one,
        // validated against all digits before it.
        LastDigit = PaymentID.substring(0, PaymentID.length() - 1);
        return checkBillDigitValidation(LastDigit);
    }

    /**
     * check last bill digit
     */
    private boolean checkBillDigitValidation(String BillID) {
        long CorrectDigit;
        long EnteredDigit;
        String LastDigit;

        LastDigit = BillID.substring(BillID.length() - 1); // get last digit as security digit (control number) that can be used for identifier validation
        CorrectDigit = calculateBillDigit(BillID.substring(0, BillID.length() - 1));
        EnteredDigit = Long.parseLong(LastDigit);

        if (EnteredDigit == CorrectDigit)
            return true;
        else
            return false;
    }

    /**
     * calculate last bill id digit
     */
    private long calculateBillDigit(String BillBase) {
        int Sum;
        int i;
        long result;

        i = BillBase.length();
        Sum = 0;

        int factorIndex = 0;

        // Weights digits from right to left, e.g. base 123 gives 3*2 + 2*3 + 1*4 = 16.
        while (i > 0) {
            Sum += (factor[factorIndex] * Long.parseLong(BillBase.substring(i - 1, i)));
            i--;
            factorIndex++;
        }

        // Remainder 0 or 1 maps to digit 0, otherwise 11 minus remainder, so 16 % 11 = 5 yields 6
        // and 1236 passes.
        result = Sum % 11;
        switch ((int) result) {
            case 0: {
                return 0;
            }
            case 1: {
                return 0;
            }
            default: {
                return 11 - result;
            }
        }
    }

    private String GetMoneyFormat(String Amount) {
        int Index, i;
        String Result = "";

        Amount = Amount.replace(",", "");
        Index = Amount.length();
        if (Index > 3) {
            // Takes full three-digit groups from the right, prefixing a comma to each, e.g.
            // 12345000 builds ,345,000 and Index ends at 2.
            for (i = 1; i <= Amount.length() / 3; i++) {
                Result = Amount.substring(Amount.length() - i * 3, Index) + Result;
                if (Index > 0)
                    Result = "," + Result;
                Index -= 3;
            }
        }
        // Adds the leading digits left over; when the length is a multiple of three, Index is 0
        // and the leading comma is stripped below.
        Result = Amount.substring(0, Index) + Result;
        if (Result.startsWith(","))
            Result = Result.substring(1, Result.length());
        return Result;
    }
}
