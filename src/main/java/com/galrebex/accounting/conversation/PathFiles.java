/*
 * Keeps a persistent map from conversation support log ids to local attachment paths, stored as a
 * JSON array in the cache file named by FileNamePath, and builds paths under the cache directory's
 * ConversationMedia folder. setAttachmentForConversation appends an entry.
 * getAttachmentForConversation scans the array for a match and checks that the file still exists.
 * The recorder uses getFile and getFilePathWithName to place new recordings.
 */
package com.galrebex.accounting.conversation;

import android.content.Context;
import android.util.Log;

import com.galrebex.accounting.common.AMJSON;

import java.io.File;

public class PathFiles {
    private Context mContext;
    private static String CONVERSATION_MEDIA = "ConversationMedia";
    public static String FileNamePath = "PathFile";
    public static String LocalPath = "LocalPath";
    public static String ConversationId = "ConversationId";

    public PathFiles(Context context) {
        mContext = context;
    }


    public String getAttachmentForConversation(int SupportLogId) {
        boolean existFile = Tools.CheckExistFile(mContext, FileNamePath);
        if (!existFile) {
            return null;
        }
        String value = Tools.ReadFromFileCache(mContext, FileNamePath);
        if (value.length() == 0) {
            return null;
        }

        String PathFile = null;
        try {
            AMJSON input = new AMJSON(value);
            int size = input.getJsonArray().length();

            // Every entry is scanned without breaking: the setter allows duplicates, so the last
            // matching entry's path wins, but a matching entry whose file is gone returns null at
            // once; for example, entries 5→a.jpg (missing) then 5→b.jpg return null.
            for (int i = 0; i < size; i++) {
                AMJSON dic = input.index(i);
                int ConvId = dic.key(ConversationId).intValue();

                if (ConvId == SupportLogId) {
                    PathFile = dic.key(LocalPath).value().toString();

                    File mFile = new File(PathFile);
                    if (!mFile.exists()) {
                        return null;
                    }
                }
            }


        } catch (Exception e) {
            // Parse failures are only logged; the method then returns whatever path it found
            // before the failure, or null.
            Log.e("tag get attachment conv", e.toString());
        }
        return PathFile;
    }


    public void setAttachmentForConversation(int SupportLogId, String LocalPath) {

        boolean existFile = Tools.CheckExistFile(mContext, FileNamePath);
        if (!existFile) {
            Tools.WriteInFileCache(mContext, FileNamePath, "[]");
        }
        String value = Tools.ReadFromFileCache(mContext, FileNamePath);

        try {
            AMJSON input = new AMJSON(value);
            // Always appends, even when the id already has an entry, so the file grows with
            // repeated saves.
            input.add(AMJSON.create(AMJSON.dic(ConversationId, SupportLogId, PathFiles.LocalPath, LocalPath)));
            Tools.WriteInFileCache(mContext, FileNamePath, input.stringValue());
        } catch (Exception e) {
            Log.e("tag set conversation ", e.toString());
        }

    }


    public String getFilePathWithName(Context context, String strFileName) {
        // For example, strFileName "rec_1.mp3" gives the cache directory followed by
        // "/ConversationMedia/rec_1.mp3".
        return context.getCacheDir() + "/" + CONVERSATION_MEDIA + "/" + strFileName;
    }

    public File getFile(Context context, String strFileName) {
        String file = getFilePathWithName(context, strFileName);
        // Creates the ConversationMedia folder and any missing parents so a writer can open the
        // returned path; the file itself is not created.
        new File(file.substring(0, file.lastIndexOf("/"))).mkdirs();
        return new File(file);
    }
}
