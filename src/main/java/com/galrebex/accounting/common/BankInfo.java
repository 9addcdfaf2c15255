/*
 * Holds one bank's record: name, phone number, two regular-expression strings, last update time,
 * bank id and status, with plain accessors. Its static Request makes a blocking SOAP 1.1 call to
 * the GetBank operation with a date and returns the raw response text, or "False" on any failure.
 * The TAG_ constants name the keys used for these values elsewhere.
 */
package com.galrebex.accounting.common;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * This class contain Bank info
 *
 */
public class BankInfo {
    /**
     * Serves as the request namespace and as the prefix of the SOAPAction header.
     */
    private final static String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    private final static String SOAP_ADDRESS_BANK = "https://soap-service.example/service.asmx";
    private final static String PARAMETER_DATE = "date";
    private final static String GET_BANK_INFO = "GetBank";
    /**
     * Public and non-final, so any code can reassign these key names.
     */
    public static String TAG_ID = "BankId";

    /**
     * Kept separately from bankId; this class never links the two.
     */
    private int _id;
    private String name;
    private String phoneNumber;
    /**
     * Both expressions are kept as plain strings and are not compiled here.
     */
    private String typeRegularExpression;
    private String priceRegularExpression;
    private long lastUpdate;
    private int bankId;
    private int status;

    public static String TAG_STATUS = "status";
    public static String TAG_NAME = "BankName";
    public static String TAG_TELL = "Tell";
    public static String TAG_PARSER1 = "Parser1";
    public static String TAG_PARSER2 = "Parser2";
    public static String TAG_DATE = "Date";

    public BankInfo() {

    }

    /**
     * Performs network I/O on the calling thread, so on Android it must run off the main thread.
     * Every exception is swallowed and yields "False", so callers must compare against that text.
     */
    public static String Request(long dateFrom) {
        String ret = "False";
        SoapSerializationEnvelope envelope;

        SoapObject client = new SoapObject(WSDL_TARGET_NAMESPACE, GET_BANK_INFO);

        // The date is sent boxed as a Long under the "date" parameter.
        client.addProperty(PARAMETER_DATE, Long.valueOf(dateFrom));

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Enables ksoap2's .NET-style serialization for the service.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(client);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS_BANK);
        try {
            androidHttpTransport.call(WSDL_TARGET_NAMESPACE + GET_BANK_INFO, envelope);
            // Returned as text without parsing; a null response throws here and also ends as
            // "False".
            ret = envelope.getResponse().toString();

        } catch (Exception exception) {
        }
        return ret;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int id) {
        this._id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getTypeRegularExpression() {
        return typeRegularExpression;
    }

    public void setTypeRegularExpression(String typeRegularExpression) {
        this.typeRegularExpression = typeRegularExpression;
    }

    public String getPriceRegularExpression() {
        return priceRegularExpression;
    }

    public void setPriceRegularExpression(String priceRegularExpression) {
        this.priceRegularExpression = priceRegularExpression;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
