/*
 * Holds bill payment records: name, type, date, amount, bill ID, payment ID, trace number and ids.
 * getBills turns a JSON reply into a list of Bills. It reads the reference, date, bill ID and
 * payment ID from each item and fills amount and name through IdentifyBills. Request makes a
 * blocking SOAP 1.1 call to getBillPaymentInformation at BaseActivity.SOAP_ADDRESS and returns the
 * raw response, or "False" on failure.
 */
package com.galrebex.accounting.common;

import android.content.Context;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.helper.IdentifyBills;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * This class contain bills info
 *
 */
public class Bills {

    /**
     * Used as the request namespace and as the SOAPAction prefix.
     */
    private final static String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    private final static String PARAMETER_INPUT = "Input";
    private final static String GET_BILL_INFO = "getBillPaymentInformation";
    /**
     * Key names for the JSON items in the reply; getBills reads the BillID, PaymentID, RegDate and
     * SaleReferenceId keys.
     */
    public static String TAG_STATUS = "status";

    public static String TAG_BANK_NAME = "BankName";
    public static String TAG_BillID="BillID";

    public static String TAG_PAYMENTID="PaymentID";
    public static String TAG_DATE = "RegDate";
    public static String TAG_REFERENCE = "SaleReferenceId";
    public static String TAG_TELL = "CardHolderInfo";

    private String Name;
    private int Type;
    private String Date;
    private String Amount;
    private String BillID;
    private String PayID;
    private String TraceNumber;
    /**
     * -1 marks an unset transaction; the no-arg constructor and getBills leave it at -1.
     */
    private long TransactionID = -1;
    private long id = -1;

    public long getTransactionID() {
        return TransactionID;
    }

    public void setTransactionID(long transactionID) {
        TransactionID = transactionID;
    }

    public Bills() {
    }

    /**
     * Type is not taken here and stays 0.
     */
    public Bills(long id, String name, String date, String amount, String billID, String payID, String traceNumber, long transactionID) {
        this.id = id;
        this.Name = name;
        this.Date = date;
        this.Amount = amount;
        this.BillID = billID;
        this.PayID = payID;
        this.TraceNumber = traceNumber;
        this.TransactionID = transactionID;
    }



    /**
     * Expects an object whose "data" array holds the items. Any exception ends parsing and returns
     * what was built so far. For example, if the second of three items lacks PaymentID, the list
     * holds one bill. An unparsable string gives an empty list, never null.
     */
    public static ArrayList<Bills> getBills(String str, Context context) {

        ArrayList<Bills> list = new ArrayList<Bills>();
        try {

            JSONObject jsonObject = new JSONObject(str);
            JSONArray array = jsonObject.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                Bills bills=new Bills();
                JSONObject o = (JSONObject) array.getJSONObject(i);
                bills.setTraceNumber(o.getString(TAG_REFERENCE));
                bills.setDate(o.getString(TAG_DATE));
                bills.setBillID(o.getString(TAG_BillID));
                bills.setPayID(o.getString(TAG_PAYMENTID));

                // Amount and name come from IdentifyBills using the bill and payment IDs, not from
                // the JSON; Type, id and TransactionID keep their defaults.
                IdentifyBills identifyBills=new IdentifyBills(o.getString(TAG_BillID),o.getString(TAG_PAYMENTID),context);
                bills.setAmount(identifyBills.getBillRealAmount());
                bills.setName(identifyBills.getBillInformation());

                list.add(bills);
            }

        }catch (Exception ex){

        }

        return list;
    }

    /**
     * Runs on the calling thread; every exception, including a null response, is swallowed and
     * returns "False".
     */
    public static String Request(String input) {
        String ret = "False";
        SoapSerializationEnvelope envelope;

        SoapObject client = new SoapObject(WSDL_TARGET_NAMESPACE, GET_BILL_INFO);

        client.addProperty(PARAMETER_INPUT,input);

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(client);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(BaseActivity
                .SOAP_ADDRESS);
        try {
            androidHttpTransport.call(WSDL_TARGET_NAMESPACE + GET_BILL_INFO, envelope);
            ret = envelope.getResponse().toString();

        } catch (Exception exception) {
        }
        return ret;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        this.Type = type;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        this.Date = date;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        this.Amount = amount;
    }

    public String getBillID() {
        return BillID;
    }

    public void setBillID(String billID) {
        this.BillID = billID;
    }

    public String getPayID() {
        return PayID;
    }

    public void setPayID(String payID) {
        this.PayID = payID;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTraceNumber() {
        return TraceNumber;
    }

    public void setTraceNumber(String traceNumber) {
        this.TraceNumber = traceNumber;
    }

}
