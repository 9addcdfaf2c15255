/*
 * Static helpers for a ticket-based conversation screen, grouped by job. One group reads and
 * writes text files in the app cache directory. Another formats byte sizes, durations,
 * percentages, times and dates, with digits replaced by string resources. ResizeBitmapImage
 * shrinks and recompresses images. getJsonTicket and getArrayTicket convert between Ticket lists
 * and JSON using the same keys, so the output of one can be parsed by the other. Two pieces of
 * static state are shared across calls: CurrentTicketCode, which getArrayTicket raises, and the
 * bitmap map inside BitmapCache.
 */
package com.galrebex.accounting.conversation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.util.Log;

import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;

import com.galrebex.accounting.R;
import com.galrebex.accounting.common.AMJSON;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools {

    /**
     * Static, so one value is shared by every caller. getArrayTicket raises it to the largest
     * TiketCode it parses, and nothing in this file lowers or resets it.
     */
    public static int CurrentTicketCode = 0;

    //write string in cache
    public static boolean WriteInFileCache(Context Con, String filename, String data) {

        boolean Status = false;

        try {
            // The path is built under the cache directory. FileWriter truncates an existing file
            // of that name, so each call replaces the whole content, using the platform default
            // charset. Any exception is logged and makes the method return false.
            FileWriter f = new FileWriter(Con.getCacheDir() + "/" + filename);
            f.write(data);
            f.flush();
            f.close();
            Status = true;

        } catch (Exception e) {
            Status = false;
            Log.e("write cache", e.getMessage());
        }

        return Status;
    }

    /**
     * Same flow as the String overload, but it writes data.toString(), so the file holds the
     * list's own string form rather than the elements joined by a separator (strJoin builds that
     * form). A null list throws inside the try and yields false.
     */
    public static boolean WriteInFileCache(Context Con, String filename, List<String> data) {

        boolean Status = false;

        try {
            FileWriter f = new FileWriter(Con.getCacheDir() + "/" + filename);
            f.write(data.toString());
            f.flush();
            f.close();

            Status = true;

        } catch (Exception e) {
            Status = false;
            Log.e("write cache", e.getMessage());
        }

        return Status;
    }

    /**
     * Puts the separator only between elements: ["a","b","c"] with "," gives "a,b,c". A single
     * element gives just that element, an empty list gives "", and a null element is appended as
     * "null".
     */
    public static String strJoin(List<String> aArr, String sSep) {
        StringBuilder sbStr = new StringBuilder();
        int iLen = aArr.size();
        for (int i = 0; i < iLen; i++) {
            if (i > 0) {
                sbStr.append(sSep);
            }
            sbStr.append(aArr.get(i));
        }
        return sbStr.toString();
    }

    //read file from cache
    public static String ReadFromFileCache(Context Con, String filename) {

        FileInputStream inputStream = null;

        String s = "";

        StringBuffer buf = new StringBuffer("");

        try {
            // Resolves the name relative to the cache directory. A missing file throws
            // FileNotFoundException, which is only logged, so the method returns "". A missing
            // file and an empty one look the same here; CheckExistFile tells them apart.
            inputStream = new FileInputStream(new File(Con.getCacheDir(), filename));
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int n;
            // Copies in 1024-byte chunks until read returns -1, so files of any size are read
            // whole.
            while ((n = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // ByteArrayOutputStream.toString decodes with the platform default charset, the same
            // default FileWriter uses in WriteInFileCache.
            s = bytes.toString();
            buf.append(s);
        } catch (Exception e) {
            Log.e("read cache", e.getMessage());
        } finally {
            // Closing in finally releases the stream even when a read fails midway; errors from
            // close are only logged.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Log.e("read cache", e.toString());
                }
            }
        }

        return buf.toString();
    }

    //Check exist file
    public static boolean CheckExistFile(Context Con, String filename) {

        boolean Status = false;

        try {
            // Checks existence under the cache directory only. exists() is also true for a
            // directory, and any exception is logged and reported as false.
            Status = new File(Con.getCacheDir(), filename).exists();

        } catch (Exception e) {
            Status = false;
            Log.e("Log Exist File", e.toString());
        }

        return Status;
    }

    /**
     * si selects 1000-based units; otherwise 1024-based units are used. The result has its unit
     * replaced by a string resource and its digits converted.
     */
    public static String humanReadableByteCount(Context Con, long bytes, boolean si) {

        int unit;

        if (si) {
            unit = 1000;
        } else {
            unit = 1024;
        }

        // Sizes below one unit return immediately, e.g. "512 B", with ASCII digits and no resource
        // lookup.
        if (bytes < unit) return bytes + " B";

        // exp is the floor of the logarithm in the chosen base. For 1536 bytes with unit 1024,
        // log(1536)/log(1024) is about 1.06, so exp is 1.
        int exp = (int) (Math.log(bytes) / Math.log(unit));

        // The prefix string is indexed by exp - 1, so exp ranges from 1 ("k") to 6 ("E"),
        // which covers every positive long.
        String pre = "kMGTPE".charAt(exp - 1) + "";

        String Result = "";

        // Scales to one decimal place: 1536 / 1024^1 = 1.5 gives "1.5 kB". String.format uses the
        // default locale, so the decimal separator follows the device locale.
        String ReadableSize = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);

        // Only one unit suffix is in the string, so the first matching branch swaps it for a
        // string resource, e.g. "1.5 kB" becomes "1.5 " followed by str_kilo_byte.
        if (ReadableSize.contains("kB"))
            Result = ReadableSize.replaceAll("kB", Con.getString(R.string.str_kilo_byte));
        else if (ReadableSize.contains("MB"))
            Result = ReadableSize.replaceAll("MB", Con.getString(R.string.str_mega_byte));
        else if (ReadableSize.contains("GB"))
            Result = ReadableSize.replaceAll("GB", Con.getString(R.string.str_giga_byte));
        else if (ReadableSize.contains("TB"))
            Result = ReadableSize.replaceAll("TB", Con.getString(R.string.str_tera_byte));
        else if (ReadableSize.contains("PB"))
            Result = ReadableSize.replaceAll("PB", Con.getString(R.string.str_peta_byte));
        else if (ReadableSize.contains("EB"))
            Result = ReadableSize.replaceAll("EB", Con.getString(R.string.str_kilo_byte));

        // Digits are converted after the unit swap, so digits in the number and any digits inside
        // the inserted resource text are replaced.
        Result = convertToPersianDigits(Con, Result);

        return Result;
    }

    /**
     * Makes one replaceAll pass per digit, 0 through 9, each swapping that ASCII digit for its
     * str_number_N resource. For example, "1.5" becomes str_number_1 + "." + str_number_5, and
     * non-digit characters are left as they are. replaceAll treats "$" and "\" in the replacement
     * text specially, so resource values are read under that rule.
     */
    public static String convertToPersianDigits(Context Con, String EnDigits) {

        String Result = "";

        Result = EnDigits.replaceAll("0", Con.getString(R.string.str_number_0));
        Result = Result.replaceAll("1", Con.getString(R.string.str_number_1));
        Result = Result.replaceAll("2", Con.getString(R.string.str_number_2));
        Result = Result.replaceAll("3", Con.getString(R.string.str_number_3));
        Result = Result.replaceAll("4", Con.getString(R.string.str_number_4));
        Result = Result.replaceAll("5", Con.getString(R.string.str_number_5));
        Result = Result.replaceAll("6", Con.getString(R.string.str_number_6));
        Result = Result.replaceAll("7", Con.getString(R.string.str_number_7));
        Result = Result.replaceAll("8", Con.getString(R.string.str_number_8));
        Result = Result.replaceAll("9", Con.getString(R.string.str_number_9));

        return Result;
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds by integer division. 3,725,000 ms
     * gives 1 h, (125,000 / 60,000) = 2 min and (5,000 / 1,000) = 5 s, so "01:02:05". Hours are
     * not capped, so 100 hours prints "100:00:00".
     */
    public static String getFormatMiliSecond(final int Miliseconds) {

        String Result = "";

        int hours = (Miliseconds / (1000 * 60 * 60));

        int minutes = (Miliseconds % (1000 * 60 * 60)) / (1000 * 60);

        int seconds = ((Miliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        // The hour field appears only when it is nonzero, so 125,000 ms prints "02:05" rather than
        // "00:02:05".
        if (hours > 0)
            Result = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        else
            Result = String.format("%02d:%02d", minutes, seconds);

        return Result;

    }

    /**
     * Opens soundPath in a MediaPlayer only to read its duration in milliseconds, then formats it
     * with getFormatMiliSecond. prepare() is synchronous, so the calling thread waits until the
     * source is ready.
     */
    public static String getDurationSound(final String soundPath) {

        int Result = 0;

        try {

            MediaPlayer mainPlayer = new MediaPlayer();
            try {
                mainPlayer.setDataSource(soundPath);
                mainPlayer.prepare();

                Result = mainPlayer.getDuration();
            } finally {
                // release in finally frees the player whether or not setDataSource or prepare
                // succeeded.
                mainPlayer.release();
            }

        } catch (Exception e) {
            Log.e("tag error", e.getMessage());
        }

        // If anything failed, Result is still 0 and the method returns "00:00" instead of
        // throwing.
        String readableDuration = getFormatMiliSecond(Result);

        return readableDuration;

    }

    /**
     * Integer percentage, truncated: 50 of 200 gives 25 and 1 of 3 gives 33. A TotalSize of 0
     * throws ArithmeticException, and downloaded * 100 is computed in int, so downloaded must stay
     * below about 21.4 million.
     */
    public static int getPrecent(int downloaded, int TotalSize) {

        int Result = 0;

        Result = downloaded * 100 / TotalSize;

        return Result;

    }

    /**
     * Decodes the image at path, shrinks it so its longer side is at most 700 px while keeping the
     * aspect ratio, and writes it as JPEG at quality 70 to the file PathFiles.getFile returns for
     * the same file name. Any exception returns false, including an undecodable file, because
     * decodeFile then returns null and getWidth throws.
     */
    public static boolean ResizeBitmapImage(Context Con, String path) throws FileNotFoundException {

        try {

            PathFiles pathFiles = new PathFiles(Con);

            // fileName is the text after the last "/"; a path with no "/" is used whole.
            String[] ListPath = path.split("/");

            String fileName = ListPath[ListPath.length - 1];

            Bitmap bitmap = BitmapFactory.decodeFile(path);

            int OriginWidth = bitmap.getWidth();
            int OriginHeight = bitmap.getHeight();

            int newWidth = OriginWidth;
            int newHeight = OriginHeight;

            // The ternary yields the larger of width and height. Images whose longer side is 700
            // px or less keep their original size.
            if ((newWidth > OriginHeight ? newWidth : newHeight) > 700) {

                // Portrait and square images are scaled by height. For 1050x1400, newWidth =
                // 700/1400 * 1050 = 525 and newHeight = 700.
                if (newWidth <= newHeight) {

                    newWidth = (int) (((float) 700 / newHeight) * newWidth);
                    newHeight = 700;

                } else {

                    // Landscape images are scaled by width, with float math truncated to int. For
                    // 1000x333, newHeight = 0.7 * 333 = 233.1, which becomes 233.
                    newHeight = (int) (((float) 700 / newWidth) * newHeight);
                    newWidth = 700;
                }
            }

            // filter is false, so scaling uses no bilinear filtering.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

            File file = pathFiles.getFile(Con, fileName);

            FileOutputStream outStream = new FileOutputStream(file);

            try {
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);

                outStream.flush();
            } finally {
                // The finally block closes the stream and recycles both bitmaps even if compress
                // throws; neither bitmap may be used after this.
                outStream.close();

                bitmap.recycle();
                scaledBitmap.recycle();
            }

            return true;

        } catch (Exception e) {
            Log.e("Tag Compress", e.getMessage());

            return false;
        }
    }

    /**
     * Builds one JSON object per ticket under the same keys getArrayTicket reads, including
     * TiketCode, suporters and reffrencedMessageId. The ticket Id is not written. Both list
     * getters are called without null checks, so a ticket with a null list throws
     * NullPointerException, which the catch below does not handle.
     */
    public static String getJsonTicket(List<Ticket> listTicket) {

        JSONObject TicObj = null;
        JSONArray TicArr = null;
        JSONObject MsgObj = null;
        JSONArray MsgArr = null;
        JSONObject SpObj = null;
        JSONArray SpArr = null;
        JSONObject MedObj = null;
        JSONArray SurveyArr = null;
        JSONObject SurveyObj = null;
        JSONObject OptionObj = null;
        JSONArray OptionsArr = null;
        JSONArray SurveyOptionArr = null;
        JSONObject SurveyOptionObj = null;

        // A fresh array per call; an empty input list serializes to "[]".
        TicArr = new JSONArray();

        try {

            for (int i = 0; i < listTicket.size(); i++) {

                TicObj = new JSONObject();
                TicObj.put("Status", listTicket.get(i).getStutus());
                TicObj.put("EndDate", listTicket.get(i).getEndDate());
                TicObj.put("StartDate", listTicket.get(i).getStartDate());
                TicObj.put("TiketCode", listTicket.get(i).getTiketCode());
                TicObj.put("Subject", listTicket.get(i).getSubject());
                TicObj.put("CreateDate", listTicket.get(i).getCreateDate());


                MsgArr = new JSONArray();

                for (int j = 0; j < listTicket.get(i).getArrayConvertion().size(); j++) {

                    MsgObj = new JSONObject();
                    final Conversations conversations = listTicket.get(i).getArrayConvertion().get(j);

                    MsgObj.put("SenderType", conversations.getSenderType());
                    MsgObj.put("Conversation", conversations.getConversation());
                    MsgObj.put("Support_LogId", conversations.getSupport_LogId());
                    MsgObj.put("SendTime", conversations.getSendTime());
                    MsgObj.put("reffrencedMessageId", conversations.getReffrenced());
                    MsgObj.put("MessageTypeName", conversations.getMessageTypeName());
                    MsgObj.put("UserId", conversations.getUserId());
                    MsgObj.put("messageType", conversations.getMessageType());
                    MsgObj.put("DeliveryFlag", conversations.isDeliveryFlag());
                    MsgObj.put("SendDate", conversations.getSendDate());
                    MsgObj.put("MiladySendDate", conversations.getMiladySendDate());
                    MsgObj.put("ReadFlag", conversations.isReadFlag());


                    // MediaInfo is always written. When a message has no media it is an empty
                    // object, which getArrayTicket recognises by its zero length.
                    MedObj = new JSONObject();

                    if (conversations.getItemsMedia() != null) {

                        final MediaInfo Media = conversations.getItemsMedia();

                        MedObj.put("FileName", Media.getFileName());
                        MedObj.put("FileSize", Media.getFileSize());
                        MedObj.put("FileType", Media.getFileType());
                        MedObj.put("Description", Media.getDescription());
                        MedObj.put("Private", Media.getPrivate());
                        MedObj.put("Link", Media.getLink());
                    }

                    MsgObj.put("MediaInfo", MedObj);

                    //SurveyInfo
                    SurveyArr = new JSONArray();
                    // A null survey list, like a null option or response list below, is written as
                    // an empty array, so the reader always finds the keys present.
                    if (conversations.getLstSurveyInfo() != null) {
                        for (int k = 0; k < conversations.getLstSurveyInfo().size(); k++) {
                            SurveyObj = new JSONObject();
                            // New arrays for each survey keep one survey's options and responses
                            // from leaking into the next.
                            OptionsArr = new JSONArray();
                            SurveyOptionArr = new JSONArray();
                            final SurveyInfo surveyInfo = conversations.getLstSurveyInfo().get(k);
                            SurveyObj.put("Name", surveyInfo.getName());
                            SurveyObj.put("SId", surveyInfo.getSid());
                            if (surveyInfo.getLstOptions() != null) {
                                for (int o = 0; o < surveyInfo.getLstOptions().size(); o++) {

                                    Options options = surveyInfo.getLstOptions().get(o);
                                    OptionObj = new JSONObject();
                                    OptionObj.put("OptionId", options.getOptionId());
                                    OptionObj.put("SOption", options.getsOptions());
                                    OptionObj.put("SId", options.getSId());
                                    OptionsArr.put(OptionObj);

                                }
                            }

                            SurveyObj.put("Options", OptionsArr);

                            if (surveyInfo.getLstSurveyOptionInfo() != null) {
                                for (int so = 0; so < surveyInfo.getLstSurveyOptionInfo().size(); so++) {
                                    SurveyOptionsInfo surveyOptionsInfo = surveyInfo.getLstSurveyOptionInfo().get(so);
                                    SurveyOptionObj = new JSONObject();

                                    SurveyOptionObj.put("OptionId", surveyOptionsInfo.getOptionId());
                                    SurveyOptionObj.put("Comment", surveyOptionsInfo.getComment());
                                    SurveyOptionObj.put("SendDate", surveyOptionsInfo.getSendDate());
                                    SurveyOptionObj.put("SId", surveyOptionsInfo.getSId());
                                    SurveyOptionArr.put(SurveyOptionObj);
                                }
                            }
                            SurveyObj.put("SurveyOptionsInfo", SurveyOptionArr);
                            SurveyArr.put(SurveyObj);
                        }
                    }

                    MsgObj.put("SurveyInfo", SurveyArr);

                    MsgArr.put(MsgObj);

                }

                SpArr = new JSONArray();
                for (int j = 0; j < listTicket.get(i).getArraySuporter().size(); j++) {

                    SpObj = new JSONObject();

                    final Supporters supporters = listTicket.get(i).getArraySuporter().get(j);

                    // add name, avatar, userId

                    SpObj.put("Name", supporters.getName());
                    SpObj.put("Avatar", supporters.getAvatar());
                    SpObj.put("UserId", supporters.getUserId());

                    SpArr.put(SpObj);

                }

                // The message and supporter arrays are attached only after both loops finish, so
                // each ticket object gets its own complete arrays.
                TicObj.put("conversations", MsgArr);
                TicObj.put("suporters", SpArr);

                TicArr.put(TicObj);

            }
        } catch (JSONException e) {
            e.printStackTrace();

            // Any JSONException discards everything built so far and returns "" rather than a
            // partial array.
            return "";
        }

        return TicArr.toString();
    }

    /**
     * Rebuilds tickets from a JSON array shaped like getJsonTicket's output. Any exception, such
     * as a missing key or a non-numeric value, stops parsing. Tickets finished before the failure
     * are returned, and the one being parsed is dropped because it is added only at the end of its
     * iteration. Empty or unparsable input returns an empty list.
     */
    public static ArrayList<Ticket> getArrayTicket(final String Result) {

        ArrayList<Ticket> arrayTicket = new ArrayList<>();

        arrayTicket.clear();

        try {

            AMJSON Json = new AMJSON(Result);

            int count = Json.getJsonArray().length();

            AMJSON TicInfo = null;
            AMJSON MsgInfo = null;
            AMJSON MedInfo = null;
            AMJSON SpInfo = null;
            AMJSON SurveyInfo = null;
            AMJSON OptionsInfo = null;
            AMJSON SurveyOptionInfo = null;

            for (int i = 0; i < count; i++) {

                Ticket ticket = new Ticket();
                TicInfo = Json.index(i);

                ticket.setSubject(TicInfo.key("Subject").value().toString());
                ticket.setStartDate(TicInfo.key("StartDate").value().toString());
                ticket.setEndDate(TicInfo.key("EndDate").value().toString());
                ticket.setCreateDate(TicInfo.key("CreateDate").value().toString());
                ticket.setTiketCode(Integer.valueOf(TicInfo.key("TiketCode").value().toString()));
                ticket.setStutus(Integer.valueOf(TicInfo.key("Status").value().toString()).intValue());

                // Raises the shared CurrentTicketCode to the largest code seen. Parsing codes 3, 7
                // and 5 leaves it at 7 if it started lower. The update happens before the rest of
                // the ticket is parsed, so it sticks even if that ticket later fails and is
                // dropped.
                int ticketCode = Integer.valueOf(TicInfo.key("TiketCode").value().toString());
                if (ticketCode > Tools.CurrentTicketCode)
                    Tools.CurrentTicketCode = ticketCode;

                AMJSON SpArr = TicInfo.key("suporters");

                int SpCount = SpArr.getJsonArray().length();

                ArrayList<Supporters> supporters = new ArrayList<>();

                for (int j = 0; j < SpCount; j++) {

                    SpInfo = SpArr.index(j);

                    Supporters supporter = new Supporters();
                    supporter.setUserId(SpInfo.key("UserId").value().toString());
                    supporter.setAvatar(SpInfo.key("Avatar").value().toString());
                    supporter.setName(SpInfo.key("Name").value().toString());
                    supporters.add(supporter);

                }

                AMJSON MsgArr = TicInfo.key("conversations");

                int MsgCount = MsgArr.getJsonArray().length();

                ArrayList<Conversations> conversations = new ArrayList<>();

                for (int j = 0; j < MsgCount; j++) {


                    MsgInfo = MsgArr.index(j);

                    // Messages whose messageType matches none of the seven Conversations type
                    // constants are skipped without error, so they vanish from the list and from
                    // any later getJsonTicket output.
                    int messageTypes = MsgInfo.key("messageType").intValue();

                    if (messageTypes == Conversations.type_msg_text
                            || messageTypes == Conversations.type_msg_database
                            || messageTypes == Conversations.type_msg_picture
                            || messageTypes == Conversations.type_msg_sound
                            || messageTypes == Conversations.type_msg_file
                            || messageTypes == Conversations.type_msg_video
                            || messageTypes == Conversations.type_msg_feedback) {

                        Conversations conversation = new Conversations();
                        conversation.setUserId(MsgInfo.key("UserId").value().toString());
                        conversation.setConversation(MsgInfo.key("Conversation").value().toString());
                        conversation.setDeliveryFlag(Boolean.valueOf(MsgInfo.key("DeliveryFlag").value().toString()));
                        conversation.setMessageType(messageTypes);
                        conversation.setReadFlag(Boolean.valueOf(MsgInfo.key("ReadFlag").value().toString()));
                        conversation.setMessageTypeName(MsgInfo.key("MessageTypeName").value().toString());
                        conversation.setReffrenced(Integer.valueOf(MsgInfo.key("reffrencedMessageId").value().toString()));
                        conversation.setSendDate(MsgInfo.key("SendDate").value().toString());
                        conversation.setSenderType(Integer.valueOf(MsgInfo.key("SenderType").value().toString()));
                        conversation.setSendTime(MsgInfo.key("SendTime").value().toString());
                        conversation.setSupport_LogId(Integer.valueOf(MsgInfo.key("Support_LogId").value().toString()));
                        conversation.setMiladySendDate(Long.valueOf(MsgInfo.key("MiladySendDate").value().toString()));
                        // StateStatus is not stored in the JSON, so every loaded message gets -1.
                        conversation.setStateStatus(-1);
                        // Links each message back to its owning ticket. getJsonTicket does not
                        // write this link, so it is rebuilt only here.
                        conversation.ticket = ticket;

                        MedInfo = MsgInfo.key("MediaInfo");
                        // An empty MediaInfo object means no media, and itemsMedia is left as the
                        // Conversations default.
                        if (MedInfo.getJsonObject().length() != 0) {
                            MediaInfo ObjMedia = new MediaInfo();

                            ObjMedia.setFileName(MedInfo.key("FileName").value().toString());
                            ObjMedia.setDescription(MedInfo.key("Description").value().toString());
                            ObjMedia.setPrivate(Integer.valueOf(MedInfo.key("Private").value().toString()));
                            ObjMedia.setFileSize(Long.valueOf(MedInfo.key("FileSize").value().toString()));
                            ObjMedia.setFileType(MedInfo.key("FileType").value().toString());
                            ObjMedia.setLink(MedInfo.key("Link").value().toString());

                            conversation.setItemsMedia(ObjMedia);
                        }

                        AMJSON SurveyArr = MsgInfo.key("SurveyInfo");

                        int countSurvey = SurveyArr.getJsonArray().length();

                        ArrayList<SurveyInfo> lstInfo = new ArrayList<>();
                        // With zero surveys setLstSurveyInfo is never called, so the conversation
                        // keeps its default survey list.
                        if (countSurvey != 0) {
                            for (int k = 0; k < countSurvey; k++) {

                                SurveyInfo = SurveyArr.index(k);

                                AMJSON optionInfo = SurveyInfo.key("Options");
                                int countOptions = optionInfo.getJsonArray().length();

                                ArrayList<Options> arrayOptions = new ArrayList<>();

                                AMJSON surveyOption = SurveyInfo.key("SurveyOptionsInfo");
                                int countSurveyOption = surveyOption.getJsonArray().length();

                                ArrayList<SurveyOptionsInfo> SurveyOptionsInfo = new ArrayList<>();

                                SurveyInfo surveyInfo = new SurveyInfo();
                                surveyInfo.setName(SurveyInfo.key("Name").value().toString());
                                surveyInfo.setSid(Integer.valueOf(SurveyInfo.key("SId").value().toString()));

                                for (int o = 0; o < countOptions; o++) {

                                    Options options = new Options();

                                    OptionsInfo = optionInfo.index(o);

                                    options.setSId(Integer.valueOf(OptionsInfo.key("SId").value().toString()));
                                    options.setOptionId(Integer.valueOf(OptionsInfo.key("OptionId").value().toString()));
                                    options.setsOptions(OptionsInfo.key("SOption").value().toString());
                                    arrayOptions.add(options);

                                }

                                for (int os = 0; os < countSurveyOption; os++) {

                                    SurveyOptionsInfo surveyOptionINFO = new SurveyOptionsInfo();

                                    SurveyOptionInfo = surveyOption.index(os);

                                    surveyOptionINFO.setOptionId(Integer.valueOf(SurveyOptionInfo.key("OptionId").value().toString()));
                                    surveyOptionINFO.setComment(SurveyOptionInfo.key("Comment").value().toString());
                                    surveyOptionINFO.setSendDate(SurveyOptionInfo.key("SendDate").value().toString());
                                    surveyOptionINFO.setSId(Integer.valueOf(SurveyOptionInfo.key("SId").value().toString()));
                                    SurveyOptionsInfo.add(surveyOptionINFO);
                                }

                                surveyInfo.setLstOptions(arrayOptions);
                                surveyInfo.setLstSurveyOptionInfo(SurveyOptionsInfo);

                                lstInfo.add(surveyInfo);

                                // Each pass sets the same growing lstInfo reference, so after the
                                // loop the conversation holds every parsed survey.
                                conversation.setLstSurveyInfo(lstInfo);
                            }
                        }
                        conversations.add(conversation);
                    }
                }

                ticket.setArraySuporter(supporters);
                ticket.setArrayConvertion(conversations);
                arrayTicket.add(ticket);

            }
        } catch (Exception e) {
            Log.e("Tag Exception", e.toString());
        }

        return arrayTicket;
    }

    /**
     * Time is in seconds since the epoch, multiplied by 1000 for Calendar, and shown in the
     * default time zone. Fields are not zero-padded, so 09:05 prints as "9:5". A null Time throws
     * NullPointerException on unboxing.
     */
    public static String getTime(Long Time) {

        String Result = "";

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(1000 * Time);

        Result = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);

        return Result;
    }

    /**
     * Takes the same seconds input and passes the calendar date through CivilDate and
     * DateConverter.civilToPersian, then joins year, month and day with "/" without padding.
     */
    public static String getDate(Long Time) {

        String Result = "";

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(1000 * Time);

        CivilDate date = new CivilDate(calendar);

        PersianDate persianDate = DateConverter.civilToPersian(date);

        Result = persianDate.getYear() + "/" + persianDate.getMonth() + "/" + persianDate.getDayOfMonth();

        return Result;

    }

    /**
     * A process-wide map from file path string to decoded Bitmap, reached through static members.
     * Two different strings for the same file are cached as separate entries.
     */
    public static class BitmapCache {

        public static HashMap<String, Bitmap> bitMapCache;

        /**
         * Creating an instance replaces the shared static map, which drops every cached bitmap for
         * all callers.
         */
        public BitmapCache() {
            super();
            bitMapCache = new HashMap<>();
        }

        /**
         * Creates the map lazily, so it works without ever constructing BitmapCache, and returns
         * the cached bitmap when one exists. A failed decode returns null and is not stored, so a
         * bad path is decoded again on every call. Nothing in this class removes entries, so
         * cached bitmaps stay referenced.
         */
        public static Bitmap getBitmapForFileWithPath(final String FilePath) {

            if (bitMapCache == null) {
                bitMapCache = new HashMap<>();
            }

            if (bitMapCache.get(FilePath) != null) {
                return bitMapCache.get(FilePath);
            }

            Bitmap bitmap = BitmapFactory.decodeFile(FilePath);

            if (bitmap != null) {
                bitMapCache.put(FilePath, bitmap);
            }

            return bitmap;
        }
    }

}
