/*
 * Builds the request bodies for the support-ticket web service as JSON strings. Each builder wraps
 * a single JSONObject in a one-element JSONArray and returns its text. Builders read the shared
 * static PackageNo and UserId at call time, so callers must assign those before building a
 * request. When org.json throws a JSONException, the stack trace is printed and the builder
 * returns an empty string instead of failing, so callers see an empty body rather than an
 * exception. The builders send nothing themselves; they only produce text.
 */
package com.galrebex.accounting.conversation;

import com.galrebex.accounting.common.AMJSON;

import java.math.BigInteger;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// THis class using for make json for send to webservice
public class User {
    public static int Type_Personal = 1;
    public static int Type_Support = 2;

    /**
     * Type_Customer is sent as SenderType in the update-read and file requests, and Type_General
     * as the Private value of a file request; they share the numeric values 1 and 2 with the pair
     * above.
     */
    public static int Type_Customer = 1;
    public static int Type_General = 2;
    /**
     * Shared, mutable package number put into most requests; it is null until assigned, so it must
     * be set before the builders run.
     */
    public static BigInteger PackageNo;
    public static String URL_REST_SERVICE = "http://support-host.example/SupportRestService.svc";
    /**
     * Starts empty; the send-message and file builders send whatever value it holds when they are
     * called.
     */
    public static String UserId = "";

    public static String FunctionSendSurvey = "InsertUserSurvey";
    public static String FunctionInsertMessage = "InsertSupportlog_Conversation";
    public static String FunctionGetLast = "GetTikectsInfo";
    public static String FunctionUpdateSupportLogReadFlag = "UpdateSupport_Log_ReadFlag";
    public static String FunctionInsertFile = "InsertFileInfo";

    // un read TAG
    private static String TagJustUnReadFlag = "JustUnReadFlag";
    // json TAGS
    private static String TagUserId = "UserId";
    private static String TagPackageNo = "PackageNo";
    private static String TagPrivate = "Private";
    private static String TagSubject = "Subject";
    private static String TagTiketCode = "TiketCode";
    private static String TagSenderType = "SenderType";
    private static String TagMessageType = "MessageType";
    private static String TagDescription = "Description";
    private static String TagReffrencedMessageId = "reffrencedMessageId";
    private static String TagSelectDateTime = "selectDateTime";
    private static String TagConversation = "Conversation";
    private static String TagOptions = "Options";
    private static String TagOptionId = "OptionId";
    private static String TagComment = "Comment";
    private static String TagSID = "SurveyId";
    private static String TagMessage = "msg";
    private static String TagFileName = "FileName";
    private static String TagFileSize = "FileSize";

    /**
     * @param selectDateTime
     * @return
     * @Makes
     * json
     * for
     * update
     * message
     * have
     * been
     * read
     * in
     * server
     */
    public static String getJsonUpdateRead(long selectDateTime) {
        // Example: with PackageNo 42 and selectDateTime 1000, the result is a one-element array
        // whose object holds PackageNo 42, SenderType 1 and selectDateTime 1000; on a
        // JSONException the empty initial value is returned.
        String result = "";
        JSONArray array = new JSONArray();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put(TagPackageNo, PackageNo);
            jObject.put(TagSenderType, Type_Customer);
            jObject.put(TagSelectDateTime, selectDateTime);
            array.put(jObject);
            result = array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @return
     * @Make
     * Json
     * for
     * get
     * unread
     * count
     * message
     */
    public static String getJsonUnread() {
        String result = "";
        JSONArray array = new JSONArray();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put(TagPackageNo, PackageNo);
            // The JustUnReadFlag value is fixed at 1, and the request carries no user or ticket
            // field, only the package number.
            jObject.put(TagJustUnReadFlag, 1);
            array.put(jObject);
            result = array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @return
     * @make
     * json
     * for
     * get
     * conversations
     */
    public static String getJsonConversation() {
        // Built through AMJSON instead of the local try/catch pattern, so it has no empty-string
        // fallback of its own; the body carries only PackageNo.
        return AMJSON.create(AMJSON.array(AMJSON.dic(TagPackageNo, PackageNo))).toString();
    }

    /**
     * @param current
     * @return
     * @Make
     * json
     * for
     * old
     * conversation
     */
    public static String getJsonPrevConversation(int current) {
        String result = "";

        JSONArray array = new JSONArray();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put(TagPackageNo, PackageNo);
            // The caller's current value is sent under the TiketCode key.
            jObject.put(TagTiketCode, current);
            array.put(jObject);
            result = array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param obj
     * @return
     * @Make
     * json
     * for
     * insert
     * one
     * message
     */
    public static String getJsonSendConversation(Conversations obj) {
        String result = "";
        JSONArray array = new JSONArray();
        JSONObject jObject = new JSONObject();
        try {

            jObject.put(TagUserId, UserId);
            // obj must not be null, because getConversation() is called on it; its result is
            // stored as the Conversation value.
            jObject.put(TagConversation, obj.getConversation());

            jObject.put(TagPackageNo, PackageNo);
            array.put(jObject);
            result = array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param tiketCode
     * @param subject
     * @param description
     * @param messageType
     * @return
     * @Make
     * json
     * for
     * upload
     * file
     */
    public static String getJsonFile(int tiketCode, String subject, String description, int messageType) {
        String result = "";
        JSONArray array = new JSONArray();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put(TagUserId, UserId);
            jObject.put(TagPackageNo, PackageNo);

            jObject.put(TagTiketCode, tiketCode);
            jObject.put(TagSenderType, Type_Customer);
            jObject.put(TagSubject, subject);
            // The referenced message id is always 0, and SenderType and Private are fixed to
            // Type_Customer and Type_General. Only the ticket, subject, description and message
            // type change from call to call.
            jObject.put(TagReffrencedMessageId, 0);
            jObject.put(TagDescription, description);
            jObject.put(TagPrivate, Type_General);
            jObject.put(TagMessageType, messageType);

            array.put(jObject);
            result = array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param tiketCode
     * @param lstSubject
     * @return
     * @Make
     * json
     * for
     * save
     * survey
     */
    public static String getJsonSurvey(int tiketCode, List<SurveyOptionsInfo> lstSubject) {
        String result = "";
        JSONArray array = new JSONArray();
        JSONArray array1 = new JSONArray();
        JSONObject jObject = new JSONObject();
        try {
            jObject.put(TagTiketCode, tiketCode);
            // One Options entry is added per list element, in list order. An empty list yields an
            // empty Options array, and a null list throws before anything is returned. Example:
            // two SurveyOptionsInfo items give an Options array of two objects, each with
            // OptionId, Comment and SurveyId.
            for (int i = 0; i < lstSubject.size(); i++) {
                JSONObject jObject1 = new JSONObject();
                jObject1.put(TagOptionId, lstSubject.get(i).getOptionId());
                jObject1.put(TagComment, lstSubject.get(i).getComment());
                jObject1.put(TagSID, lstSubject.get(i).getSId());
                array1.put(jObject1);
            }

            // The options array is attached beside TiketCode only after the loop finishes; UserId
            // and PackageNo are not sent with a survey.
            jObject.put(TagOptions, array1);
            array.put(jObject);
            result = array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
