/*
 * Runs a chat screen in which a customer exchanges text, pictures, voice clips and backup files
 * with support staff, grouped into tickets. Every message lives in the static list
 * Conversations.arrayMainConversation, which the list adapter displays and every network callback
 * updates by Support_LogId. Loading goes from the cache file to the screen, then to the server,
 * then back into the cache, and once more from the cache to the screen: AsyncReadFileFromCach,
 * then AsyncShowListTickets, then GetConversation, saveJsonInFile, and a second cache read. The
 * static flag Conversations.waitForAsyncTask acts as a single busy gate, so polling, paging and
 * read-flag updates are skipped while it is set. Row controls talk back through
 * LocalBroadcastManager receivers that exist only between onResume and onPause.
 */
package com.galrebex.accounting.conversation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.AMJSON;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.libs.PopupHelper;
import com.galrebex.accounting.webService.RequestSender;
import com.rey.material.widget.ProgressView;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Many fields are static so that the static ShowPopupSendFile, RefreshViewListFiles and the static
 * DialogListFiles fragment can reach the views and the staged file; onCreate refreshes mContext
 * and mActivity each time an instance is created.
 */
public class Act_Conversation_Ticket extends BaseActivity {

    /**
     * Adapter for the file-picker dialog's list. RefreshViewListFiles rebuilds it each time the
     * dialog opens, and a row click calls notifyDataSetChanged on it.
     */
    private static ShowBackupsArrayAdapter adapterListFiles;
    /**
     * Absolute paths of the candidate files for the dialog: .db and .bak files from the backup
     * folder, then .xls from its Excel subfolder and .pdf from its Pdf subfolder.
     * RefreshViewListFiles clears it before every scan.
     */
    private static List<String> lstFilesArray = new ArrayList<String>();
    public static final int NOT_PLAYING = -1;
    /**
     * Index of the row clicked in the file dialog; OK and Cancel both set it back to NOT_PLAYING
     * (-1).
     */
    public static int mSelectedItemPosition = NOT_PLAYING;
    /**
     * Scratch array shared by the three directory scans in RefreshViewListFiles; each scan
     * overwrites it.
     */
    private static File[] files = null;
    public static final int REQUEST_CODE_GALLERY = 1;
    /**
     * Path of the file staged for sending; null means nothing is staged, and the send button then
     * treats the input as plain text. ShowPopupSendFile and the dialog set it, while the preview's
     * delete icon and the dialog's Cancel clear it.
     */
    private static String path_main_files_upload_in_sdcard = null;
    /**
     * Store that maps conversation ids to local attachment paths. It is read to decide whether a
     * download is needed and written after every successful upload or download; init creates it.
     */
    private static PathFiles clsPathFileDownload;
    /**
     * Kind of the message being composed. ShowPopupSendFile, sendFile and UploadFile branch on it,
     * and it goes back to text after a file is sent or the preview is deleted.
     */
    private static int TypeFile = Conversations.type_msg_text;
    /**
     * True while the list is scrolled to within six rows of its end; onScroll keeps it current,
     * and it decides whether new content auto-scrolls and whether the down arrow is shown again.
     */
    private static boolean boolLastListview = false;
    /**
     * Compared with the "result" field of every server reply, and also used as the return value of
     * saveJsonInFile and saveInArrayTicket.
     */
    private String strFalse = "False";
    private String strTrue = "True";
    /**
     * Name of the cache file that holds the tickets as a JSON array; every cache task reads or
     * writes this one file.
     */
    private String strFileName = "FileTickets";
    /**
     * Holds the server's "msg" when saveJsonInFile gets a result other than "True", and is
     * returned to the caller in place of a flag.
     */
    private String strMsg = "";
    private ConversationArrayAdapter adapter;
    /**
     * Tickets from the most recent previous-page reply; GetLastTicketCode reads its first element
     * as the paging anchor for the next request.
     */
    private List<Ticket> arrayTempMainTicket;
    /**
     * Supporters gathered across ShowList calls, replaced by userId, and used to give support
     * messages a name and an avatar.
     */
    private List<Supporters> arrayMainSupport;
    private AsyncShowListTickets AsyncShow;
    private ListView lstConversation;
    private EditText txtMessage;
    private static ImageView imgDownlist;
    private ImageButton btnAttach, btnSend;
    private ImageButton btnRecord, btnStartRecord;
    private static RelativeLayout relFormSendFile;
    private static ImageView imgFile;
    private static ImageView imgDelete;
    private static TextView tvNameFile;
    private static TextView tv_volume_file;
    private static TextView tvNoConversation;
    private static TextView tvTime;
    private ProgressBar pbRecord;
    private LinearLayout ll_no_conversation;
    private RelativeLayout relFormRecord;
    private RelativeLayout relMainForm;
    private LinearLayout llTicket;
    private LinearLayout ll_top_actionBar;
    private RelativeLayout tb_rel_refresh_menu;
    private ImageView tb_imgRefresh;
    private ProgressView tb_pb_loading_menu;
    private ImageView tb_imgSharedMedia;
    private static Activity mActivity;
    private ImageButton btnBack;
    private ProgressView pbLoading;
    private ImageView imgRefresh;
    private static Context mContext;
    private long LastseenDateTime;
    private long Time;
    /**
     * Latch for paging upward: once the top row triggers a request, no further request is made
     * until the user scrolls so that the first visible row is at least 1.
     */
    private boolean allowRefreshOnTop = true;
    /**
     * AllConversation (true) and UnReadConversation (false) are the two modes passed as a boolean
     * to GetConversation and saveJsonInFile, which compare the argument with ==.
     */
    private boolean AllConversation = true;
    private boolean UnReadConversation = false;
    /**
     * Delay between polls in milliseconds, handed to Thread.sleep: 300 * 1000 = 300000 ms, which
     * is five minutes.
     */
    private int timerRepeat = 300 * 1000;
    /**
     * Codes for AsyncReadFileFromCach: the first read is followed by a full server fetch, and the
     * second read is not.
     */
    private int type_first_read_cache = 1;
    private int type_second_read_cache = 2;
    /**
     * Codes for AsyncShowListTickets: type_conversation may run a follow-up request, while
     * type_pre_conversation only displays an older page.
     */
    private int type_conversation = 1;
    private int type_pre_conversation = 2;
    //region type commandUpdate Cache
    private int type_update_cache = 1;
    private int type_write_cache = 2;
    //endregion  type commandUpdate Cache
    private boolean boolThreeSecond = false;
    /**
     * Whole seconds recorded so far, updated on each recordAsync tick and reset to 0 when a
     * recording starts.
     */
    private int second = 0;
    private Bundle bundle = null;
    /**
     * Highest LastSeenId seen from unread polls; saveJsonInFile updates read flags only when the
     * new value is at least this one.
     */
    private int OldLastSeenId = 0;
    private DialogListFiles dialog = null;
    public static MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Attach button remembered from its last click and passed as the anchor whenever a send
     * preview is shown.
     */
    private static View viewAttach = null;
    private RelativeLayout rel_tickets;
    /**
     * True while rel_tickets has been shrunk to make room for the soft keyboard, so the listener
     * knows to restore the standard height.
     */
    private boolean isChangeHeight = false;
    /**
     * Dialog width for tablets, computed just before the file dialog is shown and applied in
     * DialogListFiles.onStart.
     */
    private static int width_dialog;
    /**
     * Phone or tablet mode, chosen in onCreate; it decides which action bar views
     * updateLoadingStatus drives and which layout tweaks apply.
     */
    private static int ModeDevice = 1;
    private static int ModeTablet;
    /**
     * Handles "Upload" broadcasts: cancel stops the HTTP client stored on the message and removes
     * the message from the adapter, and retry starts the upload again with the given file type.
     */
    private BroadcastReceiver FileUploadReciver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 0, so the command then acts on the first message in the
            // list.
            int position = intent.getIntExtra("ConvIndex", 0);
            int type = intent.getIntExtra("TypeFile", 0);
            int TypeCommand = intent.getIntExtra("TypeCommand", 0);
            if (TypeCommand == Conversations.command_cancel) {
                // The client was attached to the message in UploadFile's onStart; cancelling its
                // requests leads to the handler's onCancel.
                Conversations.arrayMainConversation.get(position).getAsynClient().cancelRequests(mContext, true);
                adapter.remove(Conversations.arrayMainConversation.get(position));
            } else if (TypeCommand == Conversations.command_retry_download) {
                UploadFile(Conversations.arrayMainConversation.get(position), type);
            }
        }
    };
    /**
     * Handles "Download" broadcasts from row controls: cancel marks the message failed and redraws
     * it, and retry restarts the download.
     */
    private BroadcastReceiver FileDownloadReciver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("ConvIndex", 0);
            int type = intent.getIntExtra("TypeCommand", 0);
            if (type == Conversations.command_cancel) {
                // Only the status changes here; the running transfer notices statusFailed in its
                // own onProgress and stops updating the row from there.
                UpdateConversationInAdapterWithPosition(UpdateStatusConversation(Conversations.arrayMainConversation.get(position), Conversations.statusFailed));
            } else if (type == Conversations.command_retry_download) {
                // Bounds check so that a stale index from a row that has since gone does not
                // throw.
                if (Conversations.arrayMainConversation.size() > position) {
                    StartDownloading(Conversations.arrayMainConversation.get(position));
                }
            }
        }
    };
    /**
     * Handles "Conversation" broadcasts by posting the message at ConvIndex again, which is how a
     * failed text message is retried.
     */
    private BroadcastReceiver ConversationReciver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("ConvIndex", 0);
            SendConversationForNet(Conversations.arrayMainConversation.get(position));
        }
    };
    /**
     * Handles "FeedBack" broadcasts from a survey row: send submits the chosen options, and error
     * shows a toast asking the user to choose options first.
     */
    private BroadcastReceiver FeedBackReciver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("TypeCommand", 0);
            int position = intent.getIntExtra("ConvIndex", 0);
            if (type == Conversations.command_send) {
                int TiketCode = intent.getIntExtra("TicketCode", 0);
                // Only the options of the message's first SurveyInfo are sent.
                List<SurveyOptionsInfo> StrSendFeedBack = Conversations.arrayMainConversation.get(position).getLstSurveyInfo().get(0).getLstSurveyOptionInfo();
                SendSurvey(position, StrSendFeedBack, TiketCode);
            } else if (type == Conversations.command_error) {
                Toast.makeText(mContext, getString(R.string.str_message_select_options), Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * record drives the microphone; recordAsync is the current one-second tick of the recording
     * timer, and timerAsync is the current step of the polling chain.
     */
    private RecordSound record;
    private recordAsync recordAsync;
    private TimerAsync timerAsync;

    /**
     * Copies in 1024-byte chunks until read returns -1; it closes neither stream, so the caller
     * owns both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Scans the backup folder on external storage and two of its subfolders and shows the matching
     * files in MlistView. It creates the backup folder if it is missing and keeps the list's
     * scroll position across the adapter swap.
     */
    public static void RefreshViewListFiles(ListView MlistView) {
        String state = Environment.getExternalStorageState();

        File AppPath = new File(Environment.getExternalStorageDirectory(), GALREBEX_BACKUP);
        if (!AppPath.exists()) {
            AppPath.mkdirs();
        }
        // The backup folder itself is listed only when external storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            files = AppPath.listFiles();
        }
        lstFilesArray.clear();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Only the last path segment is tested, and endsWith is case-sensitive, so
                // "data.db" matches and "DATA.DB" does not.
                String[] str = files[i].toString().split("/");
                if (str[str.length - 1].endsWith(".db") || str[str.length - 1].endsWith(".bak")) {
                    lstFilesArray.add(files[i].toString());
                }
            }
        }

        AppPath = new File(Environment.getExternalStorageDirectory(), GALREBEX_BACKUP + "/Excel");
        // File.listFiles returns null when the folder does not exist, which the null check below
        // covers.
        files = AppPath.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String[] str = files[i].toString().split("/");
                if (str[str.length - 1].endsWith(".xls")) {
                    lstFilesArray.add(files[i].toString());
                }
            }
        }

        AppPath = new File(Environment.getExternalStorageDirectory(), GALREBEX_BACKUP + "/Pdf");
        files = AppPath.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String[] str = files[i].toString().split("/");
                if (str[str.length - 1].endsWith(".pdf")) {
                    lstFilesArray.add(files[i].toString());
                }
            }
        }

        adapterListFiles = new ShowBackupsArrayAdapter(mActivity, android.R.layout.simple_list_item_1,
                lstFilesArray);
        // Saving and restoring the list state around setAdapter keeps the user's scroll position
        // while the adapter is replaced.
        Parcelable state2 = MlistView.onSaveInstanceState();
        MlistView.setAdapter(adapterListFiles);
        MlistView.onRestoreInstanceState(state2);
    }

    /**
     * Picks the device mode and orientation, inflates the layout, binds the views and starts
     * polling through init, wires the tablet toolbar, begins the first cache load and attaches the
     * input listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;

        // Phones and small tablets are locked to portrait, while large tablets keep the system
        // orientation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            ModeDevice = MODE_PHONE;
            super.setActionbarColor(R.color.blue_progress);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            ModeDevice = MODE_TABLET;
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }
        }
        setContentView(R.layout.activity_act_conversation_ticket);
        // init must run before any listener below is attached, because it binds every view those
        // listeners use.
        init();
        // On tablets the support action bar is hidden and an in-layout toolbar with its own
        // refresh and shared-media buttons is used instead.
        if (ModeDevice == MODE_TABLET) {
            getSupportActionBar().hide();
            btnBack = (ImageButton) findViewById(R.id.btnBack);
            llTicket = (LinearLayout) findViewById(R.id.ll_tablet_tickets);
            ll_top_actionBar = (LinearLayout) findViewById(R.id.ll_top_ticket);
            tb_rel_refresh_menu = (RelativeLayout) findViewById(R.id.rel_refresh_menu);
            tb_imgRefresh = (ImageView) findViewById(R.id.imgRefresh);
            tb_pb_loading_menu = (ProgressView) findViewById(R.id.pb_loading_menu);
            tb_imgSharedMedia = (ImageView) findViewById(R.id.imgSharedMedia);

            rel_tickets = (RelativeLayout) findViewById(R.id.rel_tickets);
            ActionBarTablet();

            btnBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // On tablets the activity looks like a panel; a press that lands outside every child
            // of llTicket finishes the activity.
            llTicket.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int x = Math.round(event.getX());
                        int y = Math.round(event.getY());

                        LinearLayout layout = (LinearLayout) v;

                        // A touch outside every child closes the activity
                        int childCount = layout.getChildCount();
                        for (int i = 0; i < childCount; ++i) {
                            View child = layout.getChildAt(i);
                            // The test uses strict inequalities, so a press exactly on a child's
                            // edge counts as outside that child.
                            if (x > child.getLeft() && x < child.getRight() && y > child.getTop() && y < child.getBottom()) {
                                return false;
                            }
                        }
                        ServiceTools.FinishRunActivity(mContext);
                    }
                    // Always returns false, so the touch still reaches the normal dispatch.
                    return false;
                }
            });
        }
        // The initial cache load starts only when the shared busy flag is clear, and it sets the
        // flag itself so that polling and paging wait for it.
        if (!Conversations.waitForAsyncTask) {
            Conversations.waitForAsyncTask = true;
            ServiceTools.executeAsyncTask(new AsyncReadFileFromCach(type_first_read_cache));
        }

        // Hides the preview strip, then sends plain text when nothing is staged (empty input is
        // ignored) or sends the staged file with the input as its caption, which may be empty.
        btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                relFormSendFile.setVisibility(View.GONE);
                if (TypeFile == Conversations.type_msg_text || path_main_files_upload_in_sdcard == null) {
                    if (txtMessage.getText().length() > 0) {
                        sendConversation(txtMessage.getText().toString());
                    }
                } else {
                    sendFile(txtMessage.getText().toString());
                }
            }
        });
        // Opens the picture-or-file popup and remembers the attach button as the anchor for the
        // later preview.
        btnAttach.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPopupMain(v);
                viewAttach = v;
            }
        });
        imgDownlist.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ScrollDown();
            }
        });
        // Push-to-talk: a press switches to the recording panel and starts the recorder and the
        // one-second ticker, and a release switches back, stops both and offers the clip for
        // sending when it is long enough.
        btnRecord.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // checkRecordPermision returns true, so this guard never stops the touch.
                if (!checkRecordPermision())
                    return false;
                // The message kind becomes sound on every touch event, before the action is
                // checked.
                TypeFile = Conversations.type_msg_sound;
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        relMainForm.setVisibility(View.GONE);
                        relFormRecord.setVisibility(View.VISIBLE);
                        btnStartRecord.setVisibility(View.VISIBLE);
                        btnRecord.setVisibility(View.GONE);
                        btnAttach.setEnabled(false);
                        boolThreeSecond = false;
                        second = 0;

                        btnStartRecord.getDrawable().setColorFilter(getResources().getColor(R.color.dark_red),
                                PorterDuff.Mode.SRC_IN);
                        // Resets the timer label to 00:00 and the progress bar to 0 before the new
                        // recording starts.
                        Clear();
                        record.startRecording();
                        recordAsync = new recordAsync();
                        ServiceTools.executeAsyncTask(recordAsync);
                        break;
                    case MotionEvent.ACTION_UP:
                        relMainForm.setVisibility(View.VISIBLE);
                        relFormRecord.setVisibility(View.GONE);
                        btnStartRecord.setVisibility(View.GONE);
                        btnRecord.setVisibility(View.VISIBLE);
                        btnRecord.setEnabled(true);
                        btnAttach.setEnabled(true);
                        btnRecord.getDrawable().setColorFilter(getResources().getColor(R.color.gray_microphone),
                                PorterDuff.Mode.SRC_IN);
                        // Resets the shared millisecond total so that the next recording counts
                        // from zero.
                        RecordSound.sumTimerRecord = 0;
                        // Uses the last tick count: after three ticks second is 3, so the clip
                        // counts as too short and no preview appears; after four ticks it is
                        // offered.
                        if (second <= 3) {
                            boolThreeSecond = true;
                        } else {
                            boolThreeSecond = false;
                        }
                        // The recorder is stopped before the ticker is cancelled, so the file is
                        // complete before its length is read below.
                        record.stopRecording();
                        recordAsync.cancel(true);
                        if (!boolThreeSecond) {
                            // The recorded file's size on disk is shown in the preview.
                            File fileRecord = new File(record.getPathFileRecord());
                            long sizeFileRecord = fileRecord.length();
                            ShowPopupSendFile(viewAttach, sizeFileRecord, record.getPathFileRecord());
                        }
                        break;
                }
                return false;
            }
        });
        // The scroll listener does three jobs: it toggles the jump-to-bottom arrow, starts
        // downloads for visible media, and asks for an older page when the top row is reached.
        lstConversation.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Example: the first visible row is 10 and 8 rows are visible, so lastInScreen is
                // 18; with 20 items, 18 > 14 counts as near the end and hides the arrow.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if (lastInScreen > totalItemCount - 6) {
                    imgDownlist.setVisibility(View.GONE);
                    boolLastListview = true;
                } else {
                    imgDownlist.setVisibility(View.VISIBLE);
                    boolLastListview = false;
                }

                // Visible picture and sound messages that have not been flagged by an earlier
                // scroll attempt go to downloadFileOfConversation, which applies the remaining
                // checks.
                for (int i = firstVisibleItem; i < lastInScreen; i++) {
                    Conversations conversations = (Conversations) lstConversation.getItemAtPosition(i);
                    int TypeFile = conversations.getMessageType();
                    if ((TypeFile == Conversations.type_msg_picture || TypeFile == Conversations.type_msg_sound)
                            && !conversations.isTryForDownloadingOnScroll()) {
                        downloadFileOfConversation(conversations);
                    }
                }

                // No older page is requested while another request or cache task holds the busy
                // flag.
                if (Conversations.waitForAsyncTask) {
                    return;
                }

                // After a page request the latch stays closed until the list has been scrolled
                // down at least one row.
                if (!allowRefreshOnTop) {
                    if (firstVisibleItem >= 1) {
                        allowRefreshOnTop = true;
                    }
                    return;
                }

                // Reaching the very top closes the latch and asks the server for the previous
                // page.
                if (firstVisibleItem == 0) {
                    allowRefreshOnTop = false;
                    GetPrevConversation();
                }

            }
        });

        // Only tablets resize the chat panel when the soft keyboard opens.
        if (ModeDevice == MODE_TABLET) {
            setListenerToRootView();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Registers the four local receivers by their action names; onPause unregisters them, so row
     * commands work only while the screen is in the foreground.
     */
    @Override
    protected void onResume() {
        LocalBroadcastManager lbMgr = LocalBroadcastManager.getInstance(this);
        lbMgr.registerReceiver(FileUploadReciver, new IntentFilter("Upload"));
        lbMgr.registerReceiver(FileDownloadReciver, new IntentFilter("Download"));
        lbMgr.registerReceiver(ConversationReciver, new IntentFilter("Conversation"));
        lbMgr.registerReceiver(FeedBackReciver, new IntentFilter("FeedBack"));
        super.onResume();
    }

    /**
     * Ensures the cache file exists, binds the views, sets the fonts, creates the recorder, starts
     * the five-minute polling chain, creates the attachment-path store and builds the first
     * adapter.
     */
    private void init() {

        // Creates an empty cache file on first use so that later reads find a file.
        if (!Tools.CheckExistFile(mContext, strFileName)) {
            Tools.WriteInFileCache(mContext, strFileName, "");
        }
        lstConversation = (ListView) findViewById(R.id.lstConversation);
        txtMessage = (EditText) findViewById(R.id.txtMessage);
        btnAttach = (ImageButton) findViewById(R.id.btnAttach);
        btnSend = (ImageButton) findViewById(R.id.btnSend);
        btnRecord = (ImageButton) findViewById(R.id.btnRecord);
        btnStartRecord = (ImageButton) findViewById(R.id.btnStartRecord);
        relFormSendFile = (RelativeLayout) findViewById(R.id.relFormSendFile);
        relFormRecord = (RelativeLayout) findViewById(R.id.relFormRecord);
        relMainForm = (RelativeLayout) findViewById(R.id.relMainForm);
        imgFile = (ImageView) findViewById(R.id.imgFile);
        imgDelete = (ImageView) findViewById(R.id.imgDelete);
        tvNameFile = (TextView) findViewById(R.id.tv_name_file);
        tv_volume_file = (TextView) findViewById(R.id.tv_volume_file);
        tvNoConversation = (TextView) findViewById(R.id.tvNoConversation);
        tvTime = (TextView) findViewById(R.id.tvTime);
        pbRecord = (ProgressBar) findViewById(R.id.pbTime);
        imgDownlist = (ImageView) findViewById(R.id.img_down_list);
        ll_no_conversation = (LinearLayout) findViewById(R.id.ll_no_conversation);
        arrayTempMainTicket = new ArrayList<>();
        arrayMainSupport = new ArrayList<>();

        // The recorder is created once per activity and reused for every push-to-talk recording.
        record = new RecordSound(mContext);
        txtMessage.setTypeface(font_yekan);
        tvNameFile.setTypeface(font_yekan);
        tv_volume_file.setTypeface(font_yekan);
        tvTime.setTypeface(font_yekan);
        tvNoConversation.setTypeface(font_yekan);

        // Starts the polling chain, which keeps rescheduling itself until onDestroy cancels it.
        timerAsync = new TimerAsync();
        ServiceTools.executeAsyncTask(timerAsync);

        clsPathFileDownload = new PathFiles(mContext);
        setAdapter();

    }

    private void scrollMyListViewToBottom() {
        lstConversation.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null)
                    lstConversation.smoothScrollToPosition(adapter.getCount() - 1);
            }
        }, 0);
    }

    /**
     * Builds a new adapter over the shared message list; AsyncShowListTickets calls this after
     * every merge, so the state save and restore keeps the scroll position each time.
     */
    private void setAdapter() {
        adapter = new ConversationArrayAdapter(mActivity, mContext, ModeDevice, R.layout.item_conversation,
                Conversations.arrayMainConversation);

        Parcelable state2 = lstConversation.onSaveInstanceState();
        lstConversation.setAdapter(adapter);
        lstConversation.onRestoreInstanceState(state2);
        // Lets focusable controls inside each row, such as survey fields and file buttons, take
        // focus and clicks.
        lstConversation.setItemsCanFocus(true);
    }

    /**
     * Parses a GetConversation reply and updates the cache. It returns strTrue if any ticket holds
     * at least one conversation, strFalse if the Tikets array has none, and the server message
     * when the result is not "True". In unread mode the new tickets are merged into the cache and
     * read flags may be updated; in full mode the cache is replaced.
     */
    private String saveJsonInFile(String str, boolean kind) {
        int lastSeenId = 0;
        List<String> arrayTempString = new ArrayList<>();
        try {
            AMJSON ja = new AMJSON(str);
            if (ja.key("result").value().equals(strTrue)) {
                AMJSON Tikets = ja.key("data").key("Tikets");
                // LastSeenId is the highest id the server counts as seen; it drives the read-flag
                // update below.
                lastSeenId = ja.key("data").key("LastSeenId").intValue();
                Time = ja.key("data").key("time").intValue();
                if (Tikets != null) {
                    String Boolconversations = strFalse;
                    for (int i = 0; i < Tikets.getJsonArray().length(); i++) {
                        // Each ticket's raw JSON text is kept so that it can be sorted and written
                        // back without being rebuilt.
                        arrayTempString.add(Tikets.index(i).value().toString());
                        AMJSON conversations1 = Tikets.index(i).key("conversations");
                        if (conversations1.getJsonArray().length() > 0) {
                            Boolconversations = strTrue;
                        }
                    }
                    if (Boolconversations.equals(strTrue)) {
                        // Sorts the ticket texts by descending TiketCode before they are stored.
                        Collections.sort(arrayTempString, new TicketComparatorAmjson());
                        if (kind == UnReadConversation) {
                            // Joins the sorted texts into one JSON array, parses it, merges it
                            // with the parsed cache through MergeArrayTicket, and writes the
                            // result back.
                            List<Ticket> aMainTicket = Tools.getArrayTicket("[" + Tools.strJoin(arrayTempString, ",") + "]");
                            List<Ticket> aMainFileTicket = Tools.getArrayTicket(Tools.ReadFromFileCache(mContext, strFileName));

                            String strJson = Tools.getJsonTicket(MergeArrayTicket(aMainTicket, aMainFileTicket));
                            Tools.WriteInFileCache(mContext, strFileName, strJson);
                        } else if (kind == AllConversation) {
                            // The full fetch overwrites the cache with exactly the tickets in this
                            // reply.
                            Tools.WriteInFileCache(mContext, strFileName, arrayTempString);
                        }
                    }
                    // Example: the previous value was 40; a reply with 42 triggers an update and a
                    // reply with 38 does not. An equal value passes because the test is >=.
                    if (kind == UnReadConversation && lastSeenId >= OldLastSeenId) {
                        OldLastSeenId = lastSeenId;
                        // UpdateReadFlag queues the cache update only when nothing else is busy;
                        // otherwise this update is dropped.
                        UpdateReadFlag(lastSeenId);

                    }
                    // When the Tikets array is present but none of its tickets has conversations,
                    // strFalse is returned and the cache is left untouched.
                    return Boolconversations;
                }
            } else {
                strMsg = ja.key("msg").value().toString();
                return strMsg;
            }
        } catch (Exception e) {
            Log.e("exception Tickets", e.getMessage());
        }
        return null;
    }

    /**
     * Replaces arrayTempMainTicket with the tickets of a previous-page reply and returns strTrue
     * on success; this page is kept in memory only and never written to the cache.
     */
    private String saveInArrayTicket(String str) {
        try {
            AMJSON ja = new AMJSON(str);
            if (ja.key("result").value().toString().equals(strTrue)) {

                arrayTempMainTicket.clear();
                arrayTempMainTicket.addAll(Tools.getArrayTicket(ja.key("data").key("Tikets").getJsonArray().toString()));
                return strTrue;
            } else {
                String msg = ja.key("msg").value().toString();
                return strMsg;
            }
        } catch (Exception e) {
            Log.e("exception Tickets", e.getMessage());
        }
        return null;
    }

    /**
     * Scans every supporter and keeps the last one whose userId matches; when none matches it
     * returns a new empty Supporters, so callers never receive null.
     */
    private Supporters getsupport(String id, List<Supporters> ArrayTempSupport) {
        Supporters supporter = new Supporters();
        for (int i = 0; i < ArrayTempSupport.size(); i++) {
            if (ArrayTempSupport.get(i).getUserId().equals(id)) {
                supporter = ArrayTempSupport.get(i);
            }
        }

        return supporter;
    }

    /**
     * Returns the TiketCode of the first ticket in the last previous-page reply, or 0 before any
     * such reply; it is sent as the paging anchor.
     */
    private int GetLastTicketCode() {
        int TiketCode = 0;
        if (arrayTempMainTicket.size() != 0) {
            TiketCode = arrayTempMainTicket.get(0).getTiketCode();
        }
        return TiketCode;
    }

    /**
     * Adds a local text message and posts it. The message starts with a temporary negative id, and
     * SendConversationForNet swaps in the server id once the post succeeds.
     */
    public void sendConversation(String text) {

        TypeFile = Conversations.type_msg_text;
        Conversations conversations = new Conversations();
        conversations.setConversation(text);
        conversations.setRight(true);
        conversations.setSenderType(User.Type_Customer);
        // isFirst marks the first bubble of a run from one sender; it is cleared below when the
        // previous message is also from the customer.
        conversations.setIsFirst(true);
        conversations.setMessageType(Conversations.type_msg_text);
        // Temporary negative id from getNewConversationId, used to find this entry until the
        // server id arrives.
        conversations.setSupport_LogId(getNewConversationId());
        conversations.setSendDate("");
        conversations.setMessageTypeName("");
        conversations.setUserId("");
        Calendar ca = Calendar.getInstance();

        // Hours, minutes and seconds are joined without zero padding, so 09:05:03 is stored as
        // "9:5:3".
        conversations.setSendTime(ca.get(Calendar.HOUR_OF_DAY) + ":" + ca.get(Calendar.MINUTE) + ":"
                + ca.get(Calendar.SECOND));
        // Epoch seconds, which ConvesationComparatorByTime uses to order messages.
        conversations.setMiladySendDate(ca.getTimeInMillis() / 1000);
        if (Conversations.arrayMainConversation.size() > 0
                && Conversations.arrayMainConversation.get(Conversations.arrayMainConversation.size() - 1)
                .getSenderType() == User.Type_Customer) {
            conversations.setIsFirst(false);
        }
        adapter.add(conversations);
        // The first message of an empty ticket replaces the "no conversation" placeholder.
        CheckConversation();
        txtMessage.setText("");
        // Posting happens after the add so that the status changes in the request's onStart find
        // the entry and its row.
        SendConversationForNet(conversations);

    }

    /**
     * Builds a media message for the staged file, with Text as its caption, starts the upload, and
     * shows the message; it does nothing when no file is staged.
     */
    public void sendFile(String Text) {
        if (path_main_files_upload_in_sdcard != null) {
            Conversations conversations = new Conversations();
            conversations.setRight(true);
            conversations.setSenderType(User.Type_Customer);
            conversations.setIsFirst(true);
            conversations.setLocalPath(path_main_files_upload_in_sdcard);
            conversations.setSupport_LogId(getNewConversationId());
            conversations.setSendDate("");
            conversations.setMessageTypeName("");
            conversations.setUserId("");

            conversations.setConversation("");
            Calendar ca = Calendar.getInstance();
            conversations.setSendTime(ca.get(Calendar.HOUR_OF_DAY) + ":" + ca.get(Calendar.MINUTE) + ":"
                    + ca.get(Calendar.SECOND));
            conversations.setMiladySendDate(ca.getTimeInMillis() / 1000);
            MediaInfo itemMedia = new MediaInfo();
            itemMedia.setDescription(Text);
            // The file name shown in the message is the last segment of the staged path.
            String[] str = path_main_files_upload_in_sdcard.split("/");
            itemMedia.setFileName(str[str.length - 1]);

            File file = new File(path_main_files_upload_in_sdcard);
            itemMedia.setFileSize(file.length());
            itemMedia.setPrivate(2);

            // The MIME type comes from the path's extension, except that ".db" is set to
            // application/x-sqlite.
            String extension = MimeTypeMap.getFileExtensionFromUrl(conversations.getLocalPath());
            String FileType = "";
            if (extension != null) {
                FileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (extension.equals("db")) {
                    FileType = "application/x-sqlite";
                }
            }

            itemMedia.setFileType(FileType);
            itemMedia.setLink("");
            conversations.setItemsMedia(itemMedia);

            // The message type follows TypeFile for sound, picture and database files; any other
            // kind leaves the new message's default type.
            if (TypeFile == Conversations.type_msg_sound) {
                conversations.setMessageType(Conversations.type_msg_sound);
            } else if (TypeFile == Conversations.type_msg_picture) {
                conversations.setMessageType(Conversations.type_msg_picture);
            } else if (TypeFile == Conversations.type_msg_database) {
                conversations.setMessageType(Conversations.type_msg_database);
            }
            if (Conversations.arrayMainConversation.size() > 0
                    && Conversations.arrayMainConversation.get(Conversations.arrayMainConversation.size() - 1)
                    .getSenderType() == User.Type_Customer) {
                conversations.setIsFirst(false);
            }
            // UploadFile runs before the message is added, so its first status lookup finds no
            // index; the handler's onStart repeats the lookup and attaches the client once the
            // entry is present.
            UploadFile(conversations, TypeFile);
            adapter.add(conversations);
            CheckConversation();
            txtMessage.setText("");
            // Resets the kind so that the next send is treated as text unless a new file is
            // staged.
            TypeFile = Conversations.type_msg_text;
        }

    }

    /**
     * Starts a download only for a message that is not downloading, downloaded, sent or sending,
     * has no stored attachment and no local path, and does carry media.
     */
    public void downloadFileOfConversation(Conversations conversation) {

        if (conversation.getStateStatus() != Conversations.statusDownloading
                && conversation.getStateStatus() != Conversations.statusDownloaded
                && conversation.getStateStatus() != Conversations.statusSuccess
                && conversation.getStateStatus() != Conversations.statusSending
                && clsPathFileDownload.getAttachmentForConversation(conversation.getSupport_LogId()) == null
                && conversation.getLocalPath() == null && conversation.getItemsMedia() != null) {
            StartDownloading(conversation);
        }
    }

    /**
     * Returns the first supporter with the given userId, or null when none matches, unlike
     * getsupport which returns an empty object.
     */
    public Supporters findSupport(List<Supporters> arrayMainSupport, String userId) {
        for (int i = 0; i < arrayMainSupport.size(); i++) {
            if (arrayMainSupport.get(i).getUserId().equals(userId)) {
                return arrayMainSupport.get(i);
            }
        }
        return null;
    }

    /**
     * Shows the attach popup at the anchor; the picture option opens the gallery and the file
     * option opens the backup-file dialog.
     */
    private void ShowPopupMain(View Anchor) {
        final PopupWindow window = PopupHelper.newBasicPopupWindow(mContext);
        LayoutInflater Inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = Inflater.inflate(R.layout.popup, null);
        window.setContentView(layout);
        PopupHelper.showLikeQuickAction(window, layout, Anchor, getWindowManager(), 0, 0);
        // On tablets the popup is 250 px wide and shifted right by rel_tickets' left edge so that
        // it lines up with the chat panel.
        if (ModeDevice == MODE_TABLET) {
            LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.ll_popup);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(rel_tickets.getLeft(), 0, 0, 0);
            linearLayout.setLayoutParams(params);
        }
        LinearLayout llImage = (LinearLayout) layout.findViewById(R.id.llImage);
        LinearLayout llFile = (LinearLayout) layout.findViewById(R.id.llFile);
        TextView tv_image = (TextView) layout.findViewById(R.id.tv_image);
        TextView tv_file = (TextView) layout.findViewById(R.id.tv_file);
        tv_image.setTypeface(font_yekan);
        tv_file.setTypeface(font_yekan);
        // Sets the kind to picture before the gallery opens, because onActivityResult reads
        // TypeFile when the image comes back.
        llImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TypeFile = Conversations.type_msg_picture;
                BaseActivity.KeyBackgroundApp = true;
                OpenGallery();
                PopupHelper.dismissWindow(window);

            }
        });
        // The tablet dialog width is computed before the dialog exists, since
        // DialogListFiles.onStart reads the static width_dialog.
        llFile.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ModeDevice == MODE_TABLET) {
                    width_dialog = getWidth_Dialog(mContext);
                }
                TypeFile = Conversations.type_msg_database;

                dialog = new DialogListFiles();
                dialog.show(getSupportFragmentManager(), "");
                PopupHelper.dismissWindow(window);
            }
        });
    }

    /**
     * Shows the preview strip for a file about to be sent, with its icon, name and size, and
     * stages its path. For pictures the staged path may become a resized copy, and the size shown
     * is then the copy's size.
     */
    private static void ShowPopupSendFile(View Anchor, long sizeFile, String PathFile) {
        relFormSendFile.setVisibility(View.VISIBLE);
        // While the preview covers the bottom of the list the down arrow is hidden; deleting the
        // preview shows it again unless the list is already near its end.
        if (!boolLastListview) {
            imgDownlist.setVisibility(View.GONE);
        }
        imgDelete.getDrawable().setColorFilter(mContext.getResources().getColor(R.color.Black),
                PorterDuff.Mode.SRC_IN);
        // Deleting the preview unstages the file and returns the composer to text mode.
        imgDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                relFormSendFile.setVisibility(View.GONE);
                TypeFile = Conversations.type_msg_text;
                path_main_files_upload_in_sdcard = null;
                if (!boolLastListview) {
                    imgDownlist.setVisibility(View.VISIBLE);
                }
            }
        });
        String nameFile = "";
        if (TypeFile == Conversations.type_msg_picture) {
            // The whole picture file is decoded for the thumbnail before any resizing is done.
            Bitmap bmp = BitmapFactory.decodeFile(PathFile);
            imgFile.setImageBitmap(bmp);
            try {
                // When Tools.ResizeBitmapImage reports success, the staged path switches to the
                // file of the same name in the download store and its size replaces sizeFile.
                if (Tools.ResizeBitmapImage(mContext, PathFile)) {
                    String[] str = PathFile.split("/");
                    nameFile = str[str.length - 1];
                    path_main_files_upload_in_sdcard = clsPathFileDownload.getFilePathWithName(mContext, nameFile);
                    File file = new File(path_main_files_upload_in_sdcard);
                    sizeFile = file.length();
                }
            } catch (Exception e) {
                Log.e("Tag Conversation", e.getMessage());
            }
        } else if (TypeFile == Conversations.type_msg_database) {
            // Backup files and recordings are staged from their original paths without being
            // copied.
            String[] str = PathFile.split("/");
            nameFile = str[str.length - 1];

            imgFile.setImageResource(R.drawable.img_file_type_db);
            path_main_files_upload_in_sdcard = PathFile;
        } else if (TypeFile == Conversations.type_msg_sound) {
            String[] str = PathFile.split("/");
            nameFile = str[str.length - 1];
            imgFile.setImageResource(R.drawable.img_file_type_sound);
            path_main_files_upload_in_sdcard = PathFile;

        }
        tvNameFile.setText(nameFile);
        tv_volume_file.setText(Tools.humanReadableByteCount(mContext, sizeFile, true));
        tvNameFile.setTypeface(font_yekan);
    }

    /**
     * Opens the system picker for images; request code 1 is the value onActivityResult checks for.
     */
    private void OpenGallery() {

        KeyBackgroundApp = true;
        Intent photoPicker = new Intent(Intent.ACTION_PICK);
        photoPicker.setType("image/*");
        startActivityForResult(photoPicker, 1);

    }

    /**
     * The result comes from the last negative id in the list minus one: ids 5, -1, -2 give -3, and
     * a list with no negative id gives -1.
     */
    public int getNewConversationId() {
        int conversationId = -1;
        for (int i = 0; i < Conversations.arrayMainConversation.size(); i++) {
            if (Conversations.arrayMainConversation.get(i).getSupport_LogId() < 0) {
                conversationId = Conversations.arrayMainConversation.get(i).getSupport_LogId();
                if (conversationId <= Conversations.arrayMainConversation.get(i).getSupport_LogId()) {
                    conversationId = Conversations.arrayMainConversation.get(i).getSupport_LogId() - 1;
                }

            }
        }
        return conversationId;
    }

    /**
     * Gives the server id to every entry that still carries the temporary local id.
     */
    public void setRealIdForConversationWithLocalId(int localId, int realId) {
        for (int i = 0; i < Conversations.arrayMainConversation.size(); i++) {
            if (Conversations.arrayMainConversation.get(i).getSupport_LogId() == localId) {
                Conversations.arrayMainConversation.get(i).setSupport_LogId(realId);
            }
        }
    }

    private void Clear() {
        tvTime.setText("00:00");
        pbRecord.setProgress(0);
    }

    /**
     * Toggles between the message list and the empty-ticket placeholder; the down arrow shows
     * whenever messages exist, and onScroll hides it again near the end.
     */
    private void CheckConversation() {
        if (Conversations.arrayMainConversation.size() == 0) {
            lstConversation.setVisibility(View.GONE);
            ll_no_conversation.setVisibility(View.VISIBLE);
            imgDownlist.setVisibility(View.GONE);
        } else {
            lstConversation.setVisibility(View.VISIBLE);
            ll_no_conversation.setVisibility(View.GONE);

            imgDownlist.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Queues the read-flag cache update only when the busy flag is clear; a busy moment drops this
     * update.
     */
    private void UpdateReadFlag(int lastSeenId) {
        if (!Conversations.waitForAsyncTask) {
            Conversations.waitForAsyncTask = true;
            ServiceTools.executeAsyncTask(new AsyncReadandWriteFileCache(type_update_cache, lastSeenId));
        }
    }

    // Merges new tickets into the cached ones, replacing conversations and supporters that share an id
    private List<Ticket> MergeArrayTicket(List<Ticket> arrayNewticket, List<Ticket> arrayOldTicket) {
        // An empty side short-circuits and returns the other list object itself.
        if (arrayOldTicket.size() == 0) {
            return arrayNewticket;
        } else if (arrayNewticket.size() == 0) {
            return arrayOldTicket;
        }
        // For each old ticket with a matching new ticket, old conversations and supporters sharing
        // an id with new ones are removed, the new ones are appended, and the matched new ticket
        // is taken out of the new list. Both argument lists are changed in place.
        for (int i = 0; i < arrayOldTicket.size(); i++) {
            Ticket ticketOld = arrayOldTicket.get(i);
            for (int j = 0; j < arrayNewticket.size(); j++) {
                Ticket ticketNew = arrayNewticket.get(j);
                if (ticketOld.getTiketCode() == ticketNew.getTiketCode()) {
                    ArrayList<Conversations> arrayConversationNew = arrayNewticket.get(j).getArrayConvertion();
                    ArrayList<Supporters> arraySupportNew = arrayNewticket.get(j).getArraySuporter();
                    for (Conversations conversationNew : arrayConversationNew) {
                        for (Conversations conversationOld : arrayOldTicket.get(i).getArrayConvertion()) {
                            if (conversationOld.getSupport_LogId() == conversationNew.getSupport_LogId()) {
                                // Removing inside a for-each is followed at once by break, which
                                // leaves the loop before the iterator could throw
                                // ConcurrentModificationException.
                                arrayOldTicket.get(i).getArrayConvertion().remove(conversationOld);
                                break;
                            }
                        }
                    }
                    for (Supporters supportNew : arraySupportNew) {
                        for (Supporters supportOld : arrayOldTicket.get(i).getArraySuporter()) {
                            if (supportOld.getUserId().equals(supportNew.getUserId())) {
                                arrayOldTicket.get(i).getArraySuporter().remove(supportOld);
                                break;
                            }
                        }
                    }
                    arrayOldTicket.get(i).getArrayConvertion().addAll(arrayConversationNew);
                    arrayOldTicket.get(i).getArraySuporter().addAll(arraySupportNew);
                    // The matched new ticket is removed so that it is not appended a second time
                    // below.
                    arrayNewticket.remove(ticketNew);
                    break;
                }
            }
        }

        // New tickets with no old match go at the end: old codes 7 and 5 with new codes 7 and 9
        // give 7 (merged), 5, 9.
        arrayOldTicket.addAll(arrayNewticket);

        return arrayOldTicket;
    }

    /**
     * First a long smooth scroll of item count times list height in pixels over 1400 ms, then
     * after 700 ms a jump with setSelection to the last row, in case the smooth scroll stopped
     * short.
     */
    private void ScrollDown() {
        int selectedItemPosition = adapter.getCount();
        lstConversation.smoothScrollBy(selectedItemPosition * lstConversation.getHeight(), 1400);
        lstConversation.postDelayed(new Runnable() {
            public void run() {
                lstConversation.smoothScrollBy(adapter.getCount() - 1, 0);
                lstConversation.setSelection(adapter.getCount() - 1);
            }
        }, 700);
    }

    /**
     * Scrolls down only when the user was already near the end: with 20 rows and 20 messages, 21 >
     * 20 triggers ScrollDown.
     */
    private void CheckScrollForDown() {
        int sumPositionDown = lstConversation.getCount();
        if (boolLastListview) {
            sumPositionDown++;
            if (sumPositionDown > Conversations.arrayMainConversation.size()) {
                ScrollDown();
            }
        }
    }

    /**
     * Rewrites the cache JSON to add a submitted survey answer. It finds the conversation whose
     * Support_LogId equals the id passed in, appends every submitted option, stamped with the
     * current time in milliseconds, to each of its SurveyOptionsInfo arrays, and writes the file
     * back; any exception leaves the cache as it was.
     */
    private void addAnswerSurveytoJson(String stringTempJson, int position, List<SurveyOptionsInfo> listSendFeedback) {
        List<String> aStringTicket = new ArrayList<>();
        aStringTicket.clear();
        try {
            JSONArray j = new JSONArray(stringTempJson);
            for (int i = 0; i < j.length(); i++) {
                JSONArray conversationsArray = j.getJSONObject(i).getJSONArray("conversations");
                for (int k = 0; k < conversationsArray.length(); k++) {
                    JSONObject Jobj = conversationsArray.getJSONObject(k);
                    int SId = Jobj.getInt("Support_LogId");
                    if (SId == position) {
                        JSONArray arraySurveyInfo = Jobj.getJSONArray("SurveyInfo");
                        JSONObject jSurveyInfo = new JSONObject();
                        for (int l = 0; l < arraySurveyInfo.length(); l++) {
                            JSONArray arraySurveyOptionInfo = arraySurveyInfo.getJSONObject(l).getJSONArray(
                                    "SurveyOptionsInfo");
                            for (int m = 0; m < listSendFeedback.size(); m++) {
                                JSONObject SurveyOptionsInfo = new JSONObject();
                                SurveyOptionsInfo.put("OptionId", listSendFeedback.get(m).getOptionId());
                                SurveyOptionsInfo.put("Comment", listSendFeedback.get(m).getComment());
                                SurveyOptionsInfo.put("SendDate", String.valueOf(Calendar.getInstance().getTimeInMillis()));
                                SurveyOptionsInfo.put("SId", listSendFeedback.get(m).getSId());
                                arraySurveyOptionInfo.put(SurveyOptionsInfo);
                            }
                        }

                    }
                }
            }
            // The whole array is written as one string through the list form of WriteInFileCache.
            aStringTicket.add(j.toString());
            Tools.WriteInFileCache(mContext, strFileName, aStringTicket);
        } catch (Exception e) {
        }

    }

    /**
     * Merges tickets into the shared message list, replacing messages and supporters by id, sorts
     * everything by send time, then fills in the display fields for each message.
     */
    private void ShowList(List<Ticket> myListTempMainticket) {

        for (int i = 0; i < myListTempMainticket.size(); i++) {
            ArrayList<Conversations> arrayListConversationNew = myListTempMainticket.get(i).getArrayConvertion();
            ArrayList<Supporters> arrayListSupport = myListTempMainticket.get(i).getArraySuporter();
            for (Conversations conversationNew : arrayListConversationNew) {
                // Remove then break, so the for-each stops before a concurrent-modification error
                // can occur.
                for (Conversations convesationOld : Conversations.arrayMainConversation) {
                    if (convesationOld.getSupport_LogId() == conversationNew.getSupport_LogId()) {
                        Conversations.arrayMainConversation.remove(convesationOld);
                        break;
                    }
                }
            }
            for (Supporters supportNew : arrayListSupport) {
                for (Supporters supportOld : arrayMainSupport) {
                    if (supportOld.getUserId().equals(supportNew.getUserId())) {
                        arrayMainSupport.remove(supportOld);
                        break;
                    }
                }
            }
            Conversations.arrayMainConversation.addAll(arrayListConversationNew);
            arrayMainSupport.addAll(arrayListSupport);
        }
        // Sorts by ascending send time, with zero dates placed first by the comparator.
        Collections.sort(Conversations.arrayMainConversation, new ConvesationComparatorByTime());
        if (Conversations.arrayMainConversation.size() != 0) {
            // LastId starts at 0, so the first message gets isFirst when its sender type is not 0,
            // and so does each message whose sender differs from the one before it; this pass
            // never clears the flag.
            int LastId = 0;
            for (int i = 0; i < Conversations.arrayMainConversation.size(); i++) {
                if (i <= Conversations.arrayMainConversation.size()) {
                    Conversations conversations = Conversations.arrayMainConversation.get(i);

                    if (conversations.getSenderType() != LastId) {
                        conversations.setIsFirst(true);
                        LastId = conversations.getSenderType();
                    }
                    // A status of -1 means none has been set yet: the message becomes received, or
                    // downloaded when its attachment is already stored.
                    if (conversations.getStateStatus() == -1) {
                        conversations.setStateStatus(Conversations.statusRecived);
                        if (clsPathFileDownload.getAttachmentForConversation(conversations.getSupport_LogId()) != null)
                            conversations.setStateStatus(Conversations.statusDownloaded);
                    }
                    if (conversations.getSenderType() == User.Type_Support) {

                        // getsupport never returns null, so an unknown supporter gives the empty
                        // object's name and avatar.
                        Supporters support = getsupport(conversations.getUserId(), arrayMainSupport);
                        conversations.setNameSupport(support.getName());
                        conversations.setPathAvatar(support.getAvatar());
                        // The local path comes from the attachment store and is null when nothing
                        // is stored, which is the state downloadFileOfConversation requires.
                        conversations.setLocalPath(clsPathFileDownload.getAttachmentForConversation(conversations
                                .getSupport_LogId()));

                        conversations.setRight(false);
                    } else if (conversations.getSenderType() == User.Type_Customer) {
                        conversations.setLocalPath(clsPathFileDownload.getAttachmentForConversation(conversations
                                .getSupport_LogId()));

                        conversations.setRight(true);
                    }
                }
            }
        }
    }

    /**
     * Fetches tickets with the JSON query encoded into the URL path. On success the reply is
     * cached through saveJsonInFile, and if it holds conversations the cache is read again and
     * shown; failure only clears the busy flag.
     */
    private void GetConversation(final boolean State) {
        String URLCustomer = User.URL_REST_SERVICE;
        try {
            if (State == AllConversation) {
                // The URL has the form base + "/" + FunctionGetLast + "/" + the URL-encoded query
                // JSON, for either the full or the unread request.
                URLCustomer = URLCustomer + "/" + User.FunctionGetLast + "/"
                        + URLEncoder.encode(User.getJsonConversation(), "UTF-8");
            } else if (State == UnReadConversation) {
                URLCustomer = URLCustomer + "/" + User.FunctionGetLast + "/"
                        + URLEncoder.encode(User.getJsonUnread(), "UTF-8");
            }
        } catch (Exception e1) {
            Log.e("Tag err url GetConver", e1.getMessage());
        }
        AsyncHttpClient client = new AsyncHttpClient();
        // The busy flag is set before the request so that updateLoadingStatus in onStart shows the
        // spinner.
        Conversations.waitForAsyncTask = true;
        client.get(RequestSender.serverUrl(URLCustomer), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                updateLoadingStatus(ModeDevice);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Cleared first so that the follow-up cache read below can pass its own check and
                // take the flag.
                Conversations.waitForAsyncTask = false;
                String str = new String(responseBody);
                try {
                    String boolConversation = saveJsonInFile(str, State);
                    if (boolConversation.equals(strTrue)) {
                        if (!Conversations.waitForAsyncTask) {
                            Conversations.waitForAsyncTask = true;
                            ServiceTools.executeAsyncTask(new AsyncReadFileFromCach(type_second_read_cache));
                        }
                    } else if (boolConversation.equals(null)) {
                        Conversations.waitForAsyncTask = false;
                    }
                } catch (Exception exception) {
                    Log.e("Tag err GetConver", exception.getMessage());
                    Conversations.waitForAsyncTask = false;
                }
                updateLoadingStatus(ModeDevice);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Conversations.waitForAsyncTask = false;
                updateLoadingStatus(ModeDevice);
            }
        });
    }

    /**
     * Requests the page before GetLastTicketCode; it returns at once while another task is busy. A
     * successful page goes through saveInArrayTicket and is shown with type_pre_conversation,
     * which triggers no follow-up request.
     */
    private void GetPrevConversation() {
        String URLCustomer = User.URL_REST_SERVICE;
        if (Conversations.waitForAsyncTask) {
            return;
        }
        try {
            URLCustomer = URLCustomer + "/" + User.FunctionGetLast + "/"
                    + URLEncoder.encode(User.getJsonPrevConversation(GetLastTicketCode()), "UTF-8");
        } catch (Exception e1) {
            Log.e("Tag err url GetPConve", e1.getMessage());
        }
        AsyncHttpClient client = new AsyncHttpClient();
        Conversations.waitForAsyncTask = true;
        client.get(RequestSender.serverUrl(URLCustomer), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                updateLoadingStatus(ModeDevice);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Conversations.waitForAsyncTask = false;
                String str = new String(responseBody);
                try {
                    String boolTrue = saveInArrayTicket(str);
                    if (boolTrue.equals(strTrue)) {
                        if (!Conversations.waitForAsyncTask) {
                            Conversations.waitForAsyncTask = true;
                            // The constructor copies the list, so a later page replacing
                            // arrayTempMainTicket cannot change what this task shows.
                            AsyncShow = new AsyncShowListTickets(type_pre_conversation, false, arrayTempMainTicket);
                            ServiceTools.executeAsyncTask(AsyncShow);
                        }
                    }
                } catch (Exception e) {
                }
                updateLoadingStatus(ModeDevice);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Conversations.waitForAsyncTask = false;
                updateLoadingStatus(ModeDevice);
            }
        });
    }

    /**
     * Posts a text message as a form field "Input" holding its JSON. onStart marks it sending; a
     * "True" reply swaps in the server id, marks it sent and appends it to its ticket in the
     * cache; a "False" reply only shows the server message; a failure marks it failed.
     */
    private void SendConversationForNet(final Conversations conversations) {
        String url = User.URL_REST_SERVICE;
        RequestParams params = new RequestParams();

        try {
            url = url + "/" + User.FunctionInsertMessage;
            params.put("Input", User.getJsonSendConversation(conversations));
        } catch (Exception E) {
            Log.e("Tag err url SendConver", E.getMessage());
        }
        AsyncHttpClient client = new AsyncHttpClient();
        // The flag is set here so that polling and paging wait while the message is in flight.
        Conversations.waitForAsyncTask = true;
        client.post(RequestSender.serverUrl(url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                UpdateConversationInAdapterWithPosition(UpdateStatusConversation(conversations,
                        Conversations.statusSending));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                Conversations.waitForAsyncTask = false;

                try {
                    AMJSON ja = new AMJSON(str);
                    if (ja.key("result").value().equals(strFalse)) {
                        String msg = ja.key("msg").value().toString();
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    } else if (ja.key("result").value().equals(strTrue)) {
                        String msg = ja.key("msg").value().toString();
                        int TiketCode = ja.key("TiketCode").intValue();
                        int Id = ja.key("Id").intValue();

                        // After the swap the entry is looked up by the server id, so the status
                        // update below uses that id.
                        setRealIdForConversationWithLocalId(conversations.getSupport_LogId(), Id);
                        UpdateConversationInAdapterWithPosition(UpdateStatusConversation(conversations,
                                Conversations.statusSuccess));
                        adapter.notifyDataSetChanged();
                        // Set again for the cache write, whose onPostExecute clears it.
                        Conversations.waitForAsyncTask = true;
                        // Argument order: the ticket code fills the task's Id, which selects the
                        // ticket, and the server message id fills Support_log, which selects the
                        // message to append.
                        ServiceTools.executeAsyncTask(new AsyncReadandWriteFileCache(type_write_cache, TiketCode, Id));

                    }
                } catch (Exception e) {
                    Log.e("Tag err json SendConver", e.getMessage().toString());
                    // A reply that cannot be parsed is handled as a failure; null arguments are
                    // safe because onFailure checks error before use.
                    onFailure(0, null, null, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (error != null && error.getMessage() != null) {

                    Log.e("Tag err SendConverFor", error.getMessage());
                }
                Conversations.waitForAsyncTask = false;
                UpdateConversationInAdapterWithPosition(UpdateStatusConversation(conversations,
                        Conversations.statusFailed));
            }
        });
    }

    /**
     * Uploads a file message as multipart form data. It ignores a message that is already sending,
     * marks it sending, names the file part after the message kind, and reports progress, success,
     * failure and cancellation back to the message by id.
     */
    private void UploadFile(final Conversations conversations, int type) {
        if (conversations.getStateStatus() == Conversations.statusSending) {
            return;
        }
        final int position = UpdateStatusConversation(conversations, Conversations.statusSending);

        File file = new File(conversations.getLocalPath());

        RequestParams params = new RequestParams();
        String FileType = "";
        String url = "";
        String extension = MimeTypeMap.getFileExtensionFromUrl(conversations.getLocalPath());
        if (extension != null) {
            FileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (extension.equals("db")) {
                FileType = "application/x-sqlite";
            }
        }

        try {
            url = User.URL_REST_SERVICE + "/" + User.FunctionInsertFile;
            // The "Input" JSON carries Tools.CurrentTicketCode, the caption and the message type.
            params.put("Input", User.getJsonFile(Tools.CurrentTicketCode, "",
                    conversations.getItemsMedia().getDescription(), conversations.getMessageType()));
            // The form field name follows the kind: fileSound, fileBackup or filePicture; any
            // other kind sends no file part.
            if (type == Conversations.type_msg_sound) {
                params.put("fileSound", file, FileType);
            } else if (type == Conversations.type_msg_database) {
                params.put("fileBackup", file, FileType);

            } else if (type == Conversations.type_msg_picture) {
                params.put("filePicture", file, FileType);

            }
        } catch (FileNotFoundException e1) {
            Log.e("Tag err url UploadFile", e1.getMessage());
        }

        final AsyncHttpClient client = new AsyncHttpClient();

        client.post(RequestSender.serverUrl(url), params, new AsyncHttpResponseHandler() {

            // A cancelled upload marks the message failed and removes it from the list.
            @Override
            public void onCancel() {
                super.onCancel();
                int positionCancel = UpdateStatusConversation(conversations, Conversations.statusFailed);
                if (positionCancel != -1) {
                    Conversations.arrayMainConversation.remove(positionCancel);
                }
                adapter.notifyDataSetChanged();
            }

            // Attaching the client to the message is what lets the Upload receiver's cancel
            // command reach this request.
            @Override
            public void onStart() {
                super.onStart();
                int position = UpdateStatusConversation(conversations, Conversations.statusSending);
                if (position == -1) {
                    return;
                }
                Conversations.arrayMainConversation.get(position).setAsynClient(client);
                UpdateConversationInAdapterWithPosition(position);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("TagSuccess", "success");
                try {
                    String strUploadFile = new String(responseBody);

                    AMJSON ja = new AMJSON(strUploadFile);
                    String result = ja.key("result").stringValue();
                    if (result.equals(strTrue)) {
                        String msg = ja.key("msg").value().toString();
                        int Id = ja.key("Id").intValue();
                        int TiketCode = ja.key("TiketCode").intValue();
                        // Records the uploaded file under the server id so that the message is
                        // never downloaded again.
                        clsPathFileDownload.setAttachmentForConversation(Id, conversations.getLocalPath());

                        setRealIdForConversationWithLocalId(conversations.getSupport_LogId(), Id);
                        setProgressForConversationUpload(conversations.getSupport_LogId(),
                                Conversations.ProgressSuccess);
                        Conversations.waitForAsyncTask = true;
                        ServiceTools.executeAsyncTask(new AsyncReadandWriteFileCache(type_write_cache, TiketCode, Id));

                    } else if (result.equals(strFalse)) {
                        String msg = ja.key("msg").value().toString();
                        setProgressForConversationUpload(conversations.getSupport_LogId(), Conversations.ProgressFailed);
                        Toast.makeText(mContext, "failed upload " + msg, Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    Log.e("Tag Error pars upload", e.getMessage());
                    onFailure(0, null, null, null);

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("Tag Failed upload", "failed Upload");
                setProgressForConversationUpload(conversations.getSupport_LogId(), Conversations.ProgressFailed);

            }

            // Reports whole percentages: 512000 of 2048000 bytes gives 25. Integer division runs
            // before the cast, so 1023 of 2048 gives 49; zero is not reported and overshoot is
            // ignored.
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (bytesWritten > totalSize)
                    return;
                double ProgresS;
                ProgresS = (float) (bytesWritten * 100 / totalSize);
                Log.i("Tag Progress upload", "" + ProgresS);
                if (ProgresS > 0)
                    setProgressForConversationUpload(conversations.getSupport_LogId(), (float) ProgresS);

            }
        });
    }

    /**
     * Downloads a message's media into the store under the file's base name. It does nothing while
     * a download is already running, and it marks the message and refreshes its row through the
     * callbacks.
     */
    private void StartDownloading(final Conversations conversations) {
        if (conversations.getStateStatus() == Conversations.statusDownloading) {
            return;
        }
        int position = UpdateStatusConversation(conversations, Conversations.statusDownloading);
        String url = "";
        try {
            url = conversations.getItemsMedia().getLink();
        } catch (Exception e) {
            Log.e("Tag error url StartDownloading", e.getMessage());
        }
        // getName keeps only the last path part, so a stored name "a/b/c.jpg" is saved as "c.jpg".
        final String localFileName = new File(conversations.getItemsMedia().getFileName()).getName();
        final AsyncHttpClient client = new AsyncHttpClient();
        BasicHttpContext httpContext = new BasicHttpContext();
        client.get(RequestSender.serverUrl(url), new FileAsyncHttpResponseHandler(clsPathFileDownload.getFile(mContext,
                localFileName)) {
            @Override
            public void onCancel() {
                super.onCancel();
                int positionCancel = UpdateStatusConversation(conversations, Conversations.statusFailed);
                if (positionCancel != -1) {
                    Conversations.arrayMainConversation.remove(positionCancel);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Attaches the client to the message so that later callbacks can check they still
                // belong to the current download.
                final int position = UpdateStatusConversation(conversations, Conversations.statusDownloading);
                if (position == -1) {
                    return;
                }
                Conversations.arrayMainConversation.get(position).setAsynClient(client);
                UpdateConversationInAdapterWithPosition(position);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                Log.i("TagSucess", "success");
                int position = getConversationIndexWithfinal(conversations);
                if (position == -1) {
                    return;
                }
                // Callbacks from a client that is no longer attached, for example after a retry
                // started a new one, are ignored.
                if (Conversations.arrayMainConversation.get(position).getAsynClient() != client) {
                    return;
                }
                // The attachment path is recorded before the progress update so that the redraw
                // can decode or time the file.
                if (file != null) {
                    clsPathFileDownload.setAttachmentForConversation(conversations.getSupport_LogId(),
                            clsPathFileDownload.getFilePathWithName(mContext, localFileName));
                    setProgressForConversationDownloading(conversations.getSupport_LogId(),
                            Conversations.ProgressSuccess);
                } else {
                    setProgressForConversationDownloading(conversations.getSupport_LogId(),
                            Conversations.ProgressFailed);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                int position = getConversationIndexWithfinal(conversations);
                if (position == -1) {
                    return;
                }
                Conversations conversation = Conversations.arrayMainConversation.get(position);
                if (conversation.getAsynClient() != client) {
                    return;
                }
                // The Download receiver's cancel only sets statusFailed, so this check is where a
                // cancelled download is noticed while bytes are still arriving.
                if (conversation.getStateStatus() == Conversations.statusFailed) {
                    conversation.setProgress(0);
                    conversation.setAsynClient(null);
                    setProgressForConversationDownloading(conversations.getSupport_LogId(), (float) 0);
                    onFailure(0, (Header[]) null, (byte[]) null, (Throwable) null);
                    return;
                }

                float ProgresS;
                // The percentage uses the file size from the message's media, not totalSize:
                // 300000 of 1200000 bytes gives 25, and values above 100 are dropped.
                ProgresS = (float) (bytesWritten * 100 / conversations.getItemsMedia().getFileSize());
                if (ProgresS > 100)
                    return;
                Log.i("Tag Progress StartDownloading", "" + ProgresS);
                if (ProgresS > 0) {
                    setProgressForConversationDownloading(conversations.getSupport_LogId(), (float) ProgresS);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                Log.i("Tag failure StartDownloading", "failed downlaod");
                int position = getConversationIndexWithfinal(conversations);
                if (position == -1) {
                    return;
                }
                if (Conversations.arrayMainConversation.get(position).getAsynClient() != client) {
                    return;
                }
                setProgressForConversationDownloading(conversations.getSupport_LogId(), Conversations.ProgressFailed);
            }
        });

    }

    /**
     * Tells the server the send time of the newest shown message, in epoch seconds, so that it can
     * mark earlier messages as read; the reply only refreshes the loading indicator.
     */
    private void UpdateReadConversation(final long date) {
        String url = User.URL_REST_SERVICE;
        RequestParams params = new RequestParams();

        try {
            url = url + "/" + User.FunctionUpdateSupportLogReadFlag;
            params.put("Input", User.getJsonUpdateRead(date));

        } catch (Exception e) {
            Log.e("Tag error url UpdateReadConversation ", e.getMessage());
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(RequestSender.serverUrl(url), params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                updateLoadingStatus(ModeDevice);
                String str = new String(responseBody);
                try {
                    AMJSON ja = new AMJSON(str);
                    if (ja.key("result").value().equals(strFalse)) {
                        String msg = ja.key("msg").value().toString();
                    } else if (ja.key("result").value().equals(strTrue)) {
                        String msg = ja.key("msg").value().toString();
                    }
                } catch (Exception e) {
                    Log.e("Tag error json UpdateReadConversation", e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Submits survey answers for a ticket. onStart disables the survey form; a "False" reply or
     * any failure enables it again, while a "True" reply stamps and caches the answers and leaves
     * the form disabled.
     */
    private void SendSurvey(final int position, List<SurveyOptionsInfo> arraySendFeedBack, final int TicketCode) {
        String url = User.URL_REST_SERVICE;
        RequestParams params = new RequestParams();

        try {
            url = url + "/" + User.FunctionSendSurvey;
            params.put("Input", User.getJsonSurvey(TicketCode, arraySendFeedBack));

        } catch (Exception e) {
            Log.e("Tag Conversation ", e.getMessage());
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(RequestSender.serverUrl(url), params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                UpdateSurveyInAdapterWithPosition(position, false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                updateLoadingStatus(ModeDevice);

                String str = new String(responseBody);
                try {
                    AMJSON ja = new AMJSON(str);
                    if (ja.key("result").value().equals(strFalse)) {
                        String msg = ja.key("msg").value().toString();
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        UpdateSurveyInAdapterWithPosition(position, true);

                    } else if (ja.key("result").value().equals(strTrue)) {
                        String msg = ja.key("msg").value().toString();
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        UpdateSurveyConversation(position);
                        UpdateSurveyInAdapterWithPosition(position, false);
                    }
                } catch (Exception e) {
                    Log.e("Tag error json Survey", e.getMessage());
                    UpdateSurveyInAdapterWithPosition(position, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                UpdateSurveyInAdapterWithPosition(position, true);
            }
        });
    }

    /**
     * Stamps every option of every survey on the message with the current time in milliseconds,
     * then writes the first survey's options to the cache in the background; -1 is ignored.
     */
    public void UpdateSurveyConversation(int position) {
        if (position == -1) {
            return;
        }
        try {
            List<SurveyInfo> surveyInfoArray = Conversations.arrayMainConversation.get(position).getLstSurveyInfo();
            List<SurveyOptionsInfo> SurveyOptionsInfo = new ArrayList<SurveyOptionsInfo>();
            for (int i = 0; i < surveyInfoArray.size(); i++) {
                List<SurveyOptionsInfo> SendDate = surveyInfoArray.get(i).getLstSurveyOptionInfo();
                for (int j = 0; j < SendDate.size(); j++) {
                    SendDate.get(j).setSendDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                }
            }

            // The cache task clears the flag in its onPostExecute.
            Conversations.waitForAsyncTask = true;
            ServiceTools.executeAsyncTask(new AsyncWriteInFileCachForUpdateSurvey(position,
                    Conversations.arrayMainConversation.get(position).getLstSurveyInfo().get(0)
                            .getLstSurveyOptionInfo()));
        } catch (Exception e) {
            Log.e("Tag error survey", e.getMessage().toString());
        }
    }

    /**
     * Sets the status on the entry with the same Support_LogId and returns its index, or -1; it
     * does not redraw anything.
     */
    public int UpdateStatusConversation(Conversations conversations, int statusKind) {
        int position = getConversationIndexWithfinal(conversations);
        if (position != -1) {
            Conversations.arrayMainConversation.get(position).setStateStatus(statusKind);
        }
        return position;
    }

    /**
     * Linear search by Support_LogId; the first match wins, and an empty list gives -1.
     */
    public int getConversationIndexWithfinal(Conversations conversations) {
        if (Conversations.arrayMainConversation.size() != 0) {
            for (int i = 0; i < Conversations.arrayMainConversation.size(); i++) {

                if (Conversations.arrayMainConversation.get(i).getSupport_LogId() == conversations.getSupport_LogId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Finds the entry's index by id and redraws only that row.
     */
    public void UpdateConversationInAdapterWithObject(Conversations conversations) {
        if (Conversations.arrayMainConversation.size() != 0) {
            for (int i = 0; i < Conversations.arrayMainConversation.size(); i++) {
                if (Conversations.arrayMainConversation.get(i).getSupport_LogId() == conversations.getSupport_LogId()) {
                    UpdateConversationInAdapterWithPosition(i);
                    return;
                }
            }
        }
    }

    /**
     * Redraws one row in place, without notifyDataSetChanged, by editing its visible child views
     * to match the message's status and type; rows off screen are skipped. Example: with first
     * visible row 12, position 15 is child 3.
     */
    public void UpdateConversationInAdapterWithPosition(int position) {
        ListView view = this.lstConversation;
        int firstListItemPosition = view.getFirstVisiblePosition();
        if (position <= view.getLastVisiblePosition() && position >= firstListItemPosition) {
            Conversations conversations = (Conversations) view.getItemAtPosition(position);
            int mProgress = conversations.getProgress();
            final int childIndex = position - firstListItemPosition;
            View v = view.getChildAt(childIndex);
            if (v == null) {
                return;
            }
            // Failed with a positive id means a server message whose download failed, so the row
            // shows the get-file or download control again.
            if (conversations.getStateStatus() == Conversations.statusFailed
                    && conversations.getSupport_LogId() > 0) {
                if (conversations.getMessageType() == Conversations.type_msg_database) {
                    final TextView tv_name_file = (TextView) v.findViewById(R.id.tv_name_db);
                    final TextView tv_size_file = (TextView) v.findViewById(R.id.tv_size_db);
                    final TextView tv_get_file = (TextView) v.findViewById(R.id.tv_get_db);
                    final ProgressBar pb_download_file = (ProgressBar) v.findViewById(R.id.pb_download_db);
                    tv_name_file.setText(conversations.getItemsMedia().getFileName());
                    tv_size_file.setText(mContext.getString(R.string.str_size_file)
                            + " "
                            + Tools.humanReadableByteCount(mContext, conversations.getItemsMedia().getFileSize(),
                            true));
                    tv_get_file.setText(mContext.getString(R.string.str_get_file));
                    tv_get_file.setVisibility(View.VISIBLE);
                    pb_download_file.setVisibility(View.INVISIBLE);

                } else if (conversations.getMessageType() == Conversations.type_msg_picture) {
                    // Flags the message so that onScroll stops retrying it automatically; the user
                    // has to tap to download.
                    conversations.setTryForDownloadingOnScroll(true);
                    final ImageView img_picture = (ImageView) v.findViewById(R.id.img_picture);
                    final TextView tv_caption_image = (TextView) v.findViewById(R.id.tv_caption_image);
                    final RelativeLayout rel_command_picture = (RelativeLayout) v
                            .findViewById(R.id.rel_command_picture);
                    final ProgressView pb_downloading_picture = (ProgressView) v
                            .findViewById(R.id.pb_downloading_picture);
                    final ImageView img_command_picture = (ImageView) v.findViewById(R.id.img_command_picture);
                    tv_caption_image.setText(conversations.getItemsMedia().getDescription());
                    tv_caption_image.setVisibility(View.GONE);
                    rel_command_picture.setVisibility(View.VISIBLE);
                    img_command_picture.setImageDrawable(null);
                    img_command_picture.setImageResource(R.drawable.ic_btn_download);
                    img_picture.setImageDrawable(null);
                    img_picture.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray_conversation));
                    pb_downloading_picture.setVisibility(View.GONE);

                } else if (conversations.getMessageType() == Conversations.type_msg_sound) {
                    conversations.setTryForDownloadingOnScroll(true);
                    final TextView tv_time_sound = (TextView) v.findViewById(R.id.tv_time_sound);
                    final ImageView btn_command_sound = (ImageView) v.findViewById(R.id.btn_command_sound);
                    final ProgressView pb_sound_downloading = (ProgressView) v
                            .findViewById(R.id.pb_sound_downloading);
                    tv_time_sound.setText("00.00");
                    btn_command_sound.setImageResource(R.drawable.ic_btn_retry);
                    btn_command_sound.setBackgroundResource(R.drawable.bg_conversation_sound_red_circle);
                    pb_sound_downloading.setVisibility(View.GONE);
                } else if (conversations.getMessageType() == Conversations.type_msg_file
                        || conversations.getMessageType() == Conversations.type_msg_video) {
                    final TextView tv_name_file = (TextView) v.findViewById(R.id.tv_name_file);
                    final TextView tv_size_file = (TextView) v.findViewById(R.id.tv_size_file);
                    final TextView tv_get_file = (TextView) v.findViewById(R.id.tv_get_file);
                    final ProgressBar pb_download_file = (ProgressBar) v.findViewById(R.id.pb_download_file);
                    tv_name_file.setText(conversations.getItemsMedia().getFileName());
                    tv_size_file.setText(mContext.getString(R.string.str_size_file)
                            + " "
                            + Tools.humanReadableByteCount(mContext, conversations.getItemsMedia().getFileSize(),
                            true));
                    tv_get_file.setText(mContext.getString(R.string.str_get_file));
                    tv_get_file.setVisibility(View.VISIBLE);
                    pb_download_file.setVisibility(View.INVISIBLE);
                }

            } else if (conversations.getStateStatus() == Conversations.statusDownloaded) {

                if (conversations.getMessageType() == Conversations.type_msg_database) {
                    final TextView tv_name_file = (TextView) v.findViewById(R.id.tv_name_db);
                    final TextView tv_size_file = (TextView) v.findViewById(R.id.tv_size_db);
                    final TextView tv_get_file = (TextView) v.findViewById(R.id.tv_get_db);
                    final ProgressBar pb_download_file = (ProgressBar) v.findViewById(R.id.pb_download_db);
                    tv_name_file.setText(conversations.getItemsMedia().getFileName());
                    tv_size_file.setText(mContext.getString(R.string.str_size_file)
                            + " "
                            + Tools.humanReadableByteCount(mContext, conversations.getItemsMedia().getFileSize(),
                            true));
                    tv_get_file.setText(mContext.getString(R.string.str_open_file));
                    tv_get_file.setVisibility(View.VISIBLE);
                    pb_download_file.setVisibility(View.INVISIBLE);

                } else if (conversations.getMessageType() == Conversations.type_msg_picture) {
                    final ImageView img_picture = (ImageView) v.findViewById(R.id.img_picture);
                    final TextView tv_caption_image = (TextView) v.findViewById(R.id.tv_caption_image);
                    final RelativeLayout rel_command_picture = (RelativeLayout) v
                            .findViewById(R.id.rel_command_picture);
                    if (!conversations.getItemsMedia().getDescription().equals("")) {
                        tv_caption_image.setText(conversations.getItemsMedia().getDescription());
                    } else {
                        tv_caption_image.setVisibility(View.GONE);
                    }
                    // The picture is decoded from its file on every redraw of this state.
                    img_picture.setImageBitmap(BitmapFactory.decodeFile(clsPathFileDownload
                            .getAttachmentForConversation(conversations.getSupport_LogId())));
                    rel_command_picture.setVisibility(View.GONE);

                } else if (conversations.getMessageType() == Conversations.type_msg_sound) {
                    final ImageView btn_command_sound = (ImageView) v.findViewById(R.id.btn_command_sound);
                    final TextView tv_time_sound = (TextView) v.findViewById(R.id.tv_time_sound);
                    final ProgressView pb_sound_downloading = (ProgressView) v
                            .findViewById(R.id.pb_sound_downloading);
                    tv_time_sound.setText(Tools.getDurationSound(clsPathFileDownload
                            .getAttachmentForConversation(conversations.getSupport_LogId())));
                    pb_sound_downloading.setVisibility(View.GONE);
                    btn_command_sound.setImageResource(R.drawable.ic_btn_play);
                    btn_command_sound.setBackgroundResource(R.drawable.bg_conversation_sound_blue_circle);
                } else if (conversations.getMessageType() == Conversations.type_msg_file
                        || conversations.getMessageType() == Conversations.type_msg_video) {
                    final TextView tv_name_file = (TextView) v.findViewById(R.id.tv_name_file);
                    final TextView tv_size_file = (TextView) v.findViewById(R.id.tv_size_file);
                    final TextView tv_get_file = (TextView) v.findViewById(R.id.tv_get_file);
                    final ProgressBar pb_download_file = (ProgressBar) v.findViewById(R.id.pb_download_file);
                    tv_name_file.setText(conversations.getItemsMedia().getFileName());
                    tv_size_file.setText(mContext.getString(R.string.str_size_file)
                            + " "
                            + Tools.humanReadableByteCount(mContext, conversations.getItemsMedia().getFileSize(),
                            true));
                    tv_get_file.setText(mContext.getString(R.string.str_open_file));
                    tv_get_file.setVisibility(View.VISIBLE);
                    pb_download_file.setVisibility(View.INVISIBLE);

                }

            } else if (conversations.getStateStatus() == Conversations.statusDownloading) {

                if (conversations.getMessageType() == Conversations.type_msg_database) {
                    final ProgressBar pb_downloading = (ProgressBar) v.findViewById(R.id.pb_download_db);
                    final TextView tv_name_file = (TextView) v.findViewById(R.id.tv_name_db);
                    final TextView tv_size_file = (TextView) v.findViewById(R.id.tv_size_db);
                    final TextView tv_get_file = (TextView) v.findViewById(R.id.tv_get_db);

                    LayerDrawable pbDrawable = (LayerDrawable) getResources()
                            .getDrawable(R.drawable.progress_bg);
                    ((ScaleDrawable) pbDrawable.findDrawableByLayerId(android.R.id.progress)).setColorFilter(
                            getResources().getColor(R.color.blue_progress), PorterDuff.Mode.SRC_IN);
                    tv_get_file.setVisibility(View.VISIBLE);
                    tv_get_file.setText(getString(R.string.str_cancel_file));
                    tv_name_file.setText(conversations.getItemsMedia().getFileName());
                    tv_size_file.setText(mContext.getString(R.string.str_size_file)
                            + " "
                            + Tools.humanReadableByteCount(mContext, conversations.getItemsMedia().getFileSize(),
                            true));
                    pb_downloading.setVisibility(View.VISIBLE);
                    pb_downloading.setProgressDrawable(pbDrawable);
                    pb_downloading.setProgress(mProgress);
                } else if (conversations.getMessageType() == Conversations.type_msg_picture) {

                    final ProgressView pb_downloading = (ProgressView) v.findViewById(R.id.pb_downloading_picture);
                    final ImageView img_picture = (ImageView) v.findViewById(R.id.img_picture);
                    final RelativeLayout rel_command_picture = (RelativeLayout) v
                            .findViewById(R.id.rel_command_picture);
                    final ImageView img_command_picture = (ImageView) v.findViewById(R.id.img_command_picture);
                    rel_command_picture.setVisibility(View.VISIBLE);
                    img_picture.setImageDrawable(null);
                    img_picture.setBackgroundColor(getResources().getColor(R.color.light_gray_conversation));
                    img_command_picture.setImageResource(R.drawable.ic_btn_cancel_picture);
                    // -1 means no progress has been reported yet, so the indicator stays hidden.
                    if (mProgress != -1 && pb_downloading != null) {
                        pb_downloading.setVisibility(View.VISIBLE);
                        pb_downloading.setProgress((float) mProgress / (float) 100);
                        pb_downloading.start();
                    }
                } else if (conversations.getMessageType() == Conversations.type_msg_sound) {
                    final ProgressView pb_sound_downloading = (ProgressView) v
                            .findViewById(R.id.pb_sound_downloading);
                    final TextView tv_time_sound = (TextView) v.findViewById(R.id.tv_time_sound);
                    final ImageView btn_command_sound = (ImageView) v.findViewById(R.id.btn_command_sound);
                    if (pb_sound_downloading != null) {
                        btn_command_sound.setImageResource(R.drawable.ic_btn_sound_cancel);
                        btn_command_sound.setBackgroundResource(R.drawable.bg_conversation_sound_white_circle);
                        if (mProgress != -1) {
                            tv_time_sound.setText(String.valueOf(mProgress));
                            pb_sound_downloading.setVisibility(View.VISIBLE);
                            pb_sound_downloading.setProgress((float) mProgress / (float) 100);
                            pb_sound_downloading.start();
                        }
                    }
                } else if (conversations.getMessageType() == Conversations.type_msg_file
                        || conversations.getMessageType() == Conversations.type_msg_video) {
                    final ProgressBar pb_downloading = (ProgressBar) v.findViewById(R.id.pb_download_file);
                    final TextView tv_name_file = (TextView) v.findViewById(R.id.tv_name_file);
                    final TextView tv_size_file = (TextView) v.findViewById(R.id.tv_size_file);
                    final TextView tv_get_file = (TextView) v.findViewById(R.id.tv_get_file);

                    LayerDrawable pbDrawable = (LayerDrawable) getResources()
                            .getDrawable(R.drawable.progress_bg);
                    ((ScaleDrawable) pbDrawable.findDrawableByLayerId(android.R.id.progress)).setColorFilter(
                            getResources().getColor(R.color.blue_progress), PorterDuff.Mode.SRC_IN);
                    tv_get_file.setVisibility(View.VISIBLE);
                    tv_get_file.setText(getString(R.string.str_cancel_file));
                    tv_name_file.setText(conversations.getItemsMedia().getFileName());
                    tv_size_file.setText(mContext.getString(R.string.str_size_file)
                            + " "
                            + Tools.humanReadableByteCount(mContext, conversations.getItemsMedia().getFileSize(),
                            true));
                    pb_downloading.setVisibility(View.VISIBLE);
                    pb_downloading.setProgressDrawable(pbDrawable);
                    pb_downloading.setProgress(mProgress);
                }

            } else if (conversations.getStateStatus() == Conversations.statusFailed
                    && conversations.getSupport_LogId() < 0) {
                ((TextView) v.findViewById(R.id.tv_name_customer)).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.img_conversation_retry, 0, 0, 0);
                if (conversations.getMessageType() == Conversations.type_msg_text) {
                    ((ImageView) v.findViewById(R.id.img_command_customer)).setVisibility(View.VISIBLE);
                } else if (conversations.getMessageType() == Conversations.type_msg_database) {
                    final TextView tv_name_file = (TextView) v.findViewById(R.id.tv_name_db);
                    final TextView tv_size_file = (TextView) v.findViewById(R.id.tv_size_db);
                    final TextView tv_get_file = (TextView) v.findViewById(R.id.tv_get_db);
                    final ProgressBar pb_download_file = (ProgressBar) v.findViewById(R.id.pb_download_db);
                    final ImageView img_command_customer = (ImageView) v.findViewById(R.id.img_command_customer);
                    tv_name_file.setText(conversations.getItemsMedia().getFileName());
                    tv_size_file.setText(mContext.getString(R.string.str_size_file)
                            + " "
                            + Tools.humanReadableByteCount(mContext, conversations.getItemsMedia().getFileSize(),
                            true));
                    tv_get_file.setVisibility(View.INVISIBLE);
                    pb_download_file.setVisibility(View.INVISIBLE);
                    img_command_customer.setVisibility(View.VISIBLE);

                } else if (conversations.getMessageType() == Conversations.type_msg_picture) {
                    final ImageView img_picture = (ImageView) v.findViewById(R.id.img_picture);
                    final TextView tv_caption_image = (TextView) v.findViewById(R.id.tv_caption_image);
                    final ProgressView pb_downloading_picture = (ProgressView) v
                            .findViewById(R.id.pb_downloading_picture);
                    final RelativeLayout rel_command_picture = (RelativeLayout) v
                            .findViewById(R.id.rel_command_picture);
                    final ImageView img_command_picture = (ImageView) v.findViewById(R.id.img_command_picture);
                    final ImageView img_command_customer = (ImageView) v.findViewById(R.id.img_command_customer);
                    rel_command_picture.setVisibility(View.VISIBLE);
                    img_command_picture.setImageResource(R.drawable.ic_btn_retry_picture);
                    // The failed picture is decoded from the local file it was uploaded from.
                    img_picture.setImageBitmap(BitmapFactory.decodeFile(conversations.getLocalPath()));
                    tv_caption_image.setText(conversations.getItemsMedia().getDescription());
                    tv_caption_image.setVisibility(View.GONE);
                    img_command_customer.setVisibility(View.GONE);
                    pb_downloading_picture.setVisibility(View.GONE);

                } else if (conversations.getMessageType() == Conversations.type_msg_sound) {
                    final ProgressView pb_sound_downloading = (ProgressView) v
                            .findViewById(R.id.pb_sound_downloading);
                    final ImageView btn_command_sound = (ImageView) v.findViewById(R.id.btn_command_sound);
                    final TextView tv_time_sound = (TextView) v.findViewById(R.id.tv_time_sound);
                    final ImageView img_command_customer = (ImageView) v.findViewById(R.id.img_command_customer);
                    tv_time_sound.setText("00.00");
                    btn_command_sound.setImageResource(R.drawable.ic_btn_retry);
                    btn_command_sound.setBackgroundResource(R.drawable.bg_conversation_sound_red_circle);
                    img_command_customer.setVisibility(View.GONE);
                    pb_sound_downloading.setVisibility(View.GONE);
                } else if (conversations.getMessageType() == Conversations.type_msg_file
                        || conversations.getMessageType() == Conversations.type_msg_video) {
                    final TextView tv_name_file = (TextView) v.findViewById(R.id.tv_name_file);
                    final TextView tv_size_file = (TextView) v.findViewById(R.id.tv_size_file);
                    final TextView tv_get_file = (TextView) v.findViewById(R.id.tv_get_file);
                    final ProgressBar pb_download_file = (ProgressBar) v.findViewById(R.id.pb_download_file);
                    final ImageView img_command_customer = (ImageView) v.findViewById(R.id.img_command_customer);
                    tv_name_file.setText(conversations.getItemsMedia().getFileName());
                    tv_size_file.setText(mContext.getString(R.string.str_size_file)
                            + " "
                            + Tools.humanReadableByteCount(mContext, conversations.getItemsMedia().getFileSize(),
                            true));
                    img_command_customer.setVisibility(View.VISIBLE);
                    tv_get_file.setVisibility(View.INVISIBLE);
                    pb_download_file.setVisibility(View.INVISIBLE);
                }

            } else if (conversations.getStateStatus() == Conversations.statusSuccess) {
                ((TextView) v.findViewById(R.id.tv_name_customer)).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.img_conversation_send, 0, 0, 0);
                if (conversations.getMessageType() == Conversations.type_msg_text) {
                    ((ImageView) v.findViewById(R.id.img_command_customer)).setVisibility(View.GONE);
                } else if (conversations.getMessageType() == Conversations.type_msg_database) {
                    final TextView tv_name_file = (TextView) v.findViewById(R.id.tv_name_db);
                    final TextView tv_size_file = (TextView) v.findViewById(R.id.tv_size_db);
                    final TextView tv_get_file = (TextView) v.findViewById(R.id.tv_get_db);
                    final ProgressBar pb_download_file = (ProgressBar) v.findViewById(R.id.pb_download_db);
                    final ImageView img_command_customer = (ImageView) v.findViewById(R.id.img_command_customer);
                    tv_name_file.setText(conversations.getItemsMedia().getFileName());
                    tv_size_file.setText(mContext.getString(R.string.str_size_file)
                            + " "
                            + Tools.humanReadableByteCount(mContext, conversations.getItemsMedia().getFileSize(),
                            true));
                    tv_get_file.setVisibility(View.VISIBLE);
                    tv_get_file.setText(mContext.getString(R.string.str_open_file));
                    pb_download_file.setVisibility(View.INVISIBLE);
                    img_command_customer.setVisibility(View.GONE);
                } else if (conversations.getMessageType() == Conversations.type_msg_picture) {
                    final ImageView img_picture = (ImageView) v.findViewById(R.id.img_picture);
                    final TextView tv_caption_image = (TextView) v.findViewById(R.id.tv_caption_image);
                    final RelativeLayout rel_command_picture = (RelativeLayout) v
                            .findViewById(R.id.rel_command_picture);
                    final ImageView img_command_customer = (ImageView) v.findViewById(R.id.img_command_customer);
                    rel_command_picture.setVisibility(View.GONE);
                    if (!conversations.getItemsMedia().getDescription().equals("")) {
                        tv_caption_image.setText(conversations.getItemsMedia().getDescription());
                        tv_caption_image.setVisibility(View.VISIBLE);
                    } else {
                        tv_caption_image.setVisibility(View.GONE);
                    }
                    img_command_customer.setVisibility(View.GONE);
                    img_picture.setImageBitmap(BitmapFactory.decodeFile(clsPathFileDownload
                            .getAttachmentForConversation(conversations.getSupport_LogId())));
                } else if (conversations.getMessageType() == Conversations.type_msg_sound) {
                    final ProgressView pb_sound_downloading = (ProgressView) v
                            .findViewById(R.id.pb_sound_downloading);
                    final ImageView btn_command_sound = (ImageView) v.findViewById(R.id.btn_command_sound);
                    final TextView tv_time_sound = (TextView) v.findViewById(R.id.tv_time_sound);
                    final ImageView img_command_customer = (ImageView) v.findViewById(R.id.img_command_customer);
                    tv_time_sound.setText(Tools.getDurationSound(clsPathFileDownload
                            .getAttachmentForConversation(conversations.getSupport_LogId())));
                    img_command_customer.setVisibility(View.GONE);
                    btn_command_sound.setImageResource(R.drawable.ic_btn_play);
                    btn_command_sound.setBackgroundResource(R.drawable.bg_conversation_sound_blue_circle);
                    pb_sound_downloading.setVisibility(View.GONE);
                } else if (conversations.getMessageType() == Conversations.type_msg_file
                        || conversations.getMessageType() == Conversations.type_msg_video) {

                    final TextView tv_name_file = (TextView) v.findViewById(R.id.tv_name_file);
                    final TextView tv_size_file = (TextView) v.findViewById(R.id.tv_size_file);
                    final TextView tv_get_file = (TextView) v.findViewById(R.id.tv_get_file);
                    final ProgressBar pb_download_file = (ProgressBar) v.findViewById(R.id.pb_download_file);
                    final ImageView img_command_customer = (ImageView) v.findViewById(R.id.img_command_customer);
                    img_command_customer.setVisibility(View.GONE);

                    tv_name_file.setText(conversations.getItemsMedia().getFileName());
                    tv_size_file.setText(mContext.getString(R.string.str_size_file)
                            + " "
                            + Tools.humanReadableByteCount(mContext, conversations.getItemsMedia().getFileSize(),
                            true));
                    tv_get_file.setVisibility(View.VISIBLE);
                    tv_get_file.setText(mContext.getString(R.string.str_open_file));
                    pb_download_file.setVisibility(View.INVISIBLE);

                }

            } else if (conversations.getStateStatus() == Conversations.statusSending) {
                ((TextView) v.findViewById(R.id.tv_name_customer)).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.img_conversation_sending, 0, 0, 0);
                if (conversations.getMessageType() == Conversations.type_msg_text) {
                    ((ImageView) v.findViewById(R.id.img_command_customer)).setVisibility(View.GONE);
                } else if (conversations.getMessageType() == Conversations.type_msg_database) {
                    final ProgressBar pb_downloading = (ProgressBar) v.findViewById(R.id.pb_download_db);
                    final TextView tv_get_file = (TextView) v.findViewById(R.id.tv_get_db);
                    final TextView tv_name_file = (TextView) v.findViewById(R.id.tv_name_db);
                    final TextView tv_size_file = (TextView) v.findViewById(R.id.tv_size_db);
                    tv_get_file.setVisibility(View.VISIBLE);
                    tv_get_file.setText(getString(R.string.str_cancel_file));
                    ((ImageView) v.findViewById(R.id.img_command_customer)).setVisibility(View.GONE);
                    tv_name_file.setText(conversations.getItemsMedia().getFileName());
                    tv_size_file.setText(mContext.getString(R.string.str_size_file)
                            + " "
                            + Tools.humanReadableByteCount(mContext, conversations.getItemsMedia().getFileSize(),
                            true));

                    LayerDrawable pbDrawable = (LayerDrawable) getResources()
                            .getDrawable(R.drawable.progress_bg);
                    ((ScaleDrawable) pbDrawable.findDrawableByLayerId(android.R.id.progress)).setColorFilter(
                            getResources().getColor(R.color.blue_progress), PorterDuff.Mode.SRC_IN);
                    pb_downloading.setProgressDrawable(pbDrawable);
                    pb_downloading.setVisibility(View.VISIBLE);
                    pb_downloading.setProgress(mProgress);
                } else if (conversations.getMessageType() == Conversations.type_msg_picture) {
                    final ImageView img_picture = (ImageView) v.findViewById(R.id.img_picture);
                    final ProgressView pb_downloading_picture = (ProgressView) v
                            .findViewById(R.id.pb_downloading_picture);
                    final TextView tv_caption_image = (TextView) v.findViewById(R.id.tv_caption_image);
                    final RelativeLayout rel_command_picture = (RelativeLayout) v
                            .findViewById(R.id.rel_command_picture);
                    final ImageView img_command_picture = (ImageView) v.findViewById(R.id.img_command_picture);
                    final ImageView img_command_customer = (ImageView) v.findViewById(R.id.img_command_customer);
                    // Uses Tools.BitmapCache for the local picture while the upload runs.
                    img_picture.setImageBitmap(Tools.BitmapCache.getBitmapForFileWithPath(conversations.getLocalPath()));
                    img_command_customer.setVisibility(View.GONE);
                    rel_command_picture.setVisibility(View.VISIBLE);
                    img_command_picture.setImageResource(R.drawable.ic_btn_cancel_picture);
                    tv_caption_image.setText(conversations.getItemsMedia().getDescription());
                    if (conversations.getItemsMedia().getDescription().equals("")) {
                        tv_caption_image.setVisibility(View.GONE);
                    } else {
                        tv_caption_image.setVisibility(View.VISIBLE);
                    }
                    pb_downloading_picture.setVisibility(View.VISIBLE);
                    pb_downloading_picture.setProgress((float) mProgress / (float) 100);
                    pb_downloading_picture.start();
                } else if (conversations.getMessageType() == Conversations.type_msg_sound) {
                    final ProgressView pb_sound_downloading = (ProgressView) v
                            .findViewById(R.id.pb_sound_downloading);
                    final ImageView btn_command_sound = (ImageView) v.findViewById(R.id.btn_command_sound);

                    final TextView tv_time_sound = (TextView) v.findViewById(R.id.tv_time_sound);
                    ((ImageView) v.findViewById(R.id.img_command_customer)).setVisibility(View.GONE);
                    tv_time_sound.setText(String.valueOf(mProgress));
                    btn_command_sound.setImageResource(R.drawable.ic_btn_sound_cancel);
                    btn_command_sound.setBackgroundResource(R.drawable.bg_conversation_sound_white_circle);
                    pb_sound_downloading.setVisibility(View.VISIBLE);
                    pb_sound_downloading.setProgress((float) mProgress / (float) 100);
                    pb_sound_downloading.start();
                } else if (conversations.getMessageType() == Conversations.type_msg_file
                        || conversations.getMessageType() == Conversations.type_msg_video) {
                    final ProgressBar pb_downloading = (ProgressBar) v.findViewById(R.id.pb_download_file);
                    final TextView tv_get_file = (TextView) v.findViewById(R.id.tv_get_file);
                    final TextView tv_name_file = (TextView) v.findViewById(R.id.tv_name_file);
                    final TextView tv_size_file = (TextView) v.findViewById(R.id.tv_size_file);
                    ((ImageView) v.findViewById(R.id.img_command_customer)).setVisibility(View.GONE);
                    tv_get_file.setVisibility(View.VISIBLE);
                    tv_get_file.setText(getString(R.string.str_cancel_file));
                    tv_name_file.setText(conversations.getItemsMedia().getFileName());
                    tv_size_file.setText(mContext.getString(R.string.str_size_file)
                            + " "
                            + Tools.humanReadableByteCount(mContext, conversations.getItemsMedia().getFileSize(),
                            true));

                    LayerDrawable pbDrawable = (LayerDrawable) getResources()
                            .getDrawable(R.drawable.progress_bg);
                    ((ScaleDrawable) pbDrawable.findDrawableByLayerId(android.R.id.progress)).setColorFilter(
                            getResources().getColor(R.color.blue_progress), PorterDuff.Mode.SRC_IN);
                    pb_downloading.setProgressDrawable(pbDrawable);
                    pb_downloading.setVisibility(View.VISIBLE);
                    pb_downloading.setProgress(mProgress);
                }

            }

        }
    }

    /**
     * Enables or disables a visible survey row's send button and every radio button and comment
     * field in it; a row that is not on screen is left alone because getChildAt returns null.
     */
    public void UpdateSurveyInAdapterWithPosition(int position, boolean enable) {
        ListView view = this.lstConversation;
        // Get the first position
        int firstListItemPosition = view.getFirstVisiblePosition();
        final int childIndex = position - firstListItemPosition;
        View v = view.getChildAt(childIndex);
        if (v == null) {
            return;
        }

        LinearLayout ll_questions = ((LinearLayout) v.findViewById(R.id.ll_questions));
        TextView tv_send = ((TextView) v.findViewById(R.id.tv_send));
        tv_send.setEnabled(enable);
        // The send label is reset to the save text on every call, whatever the enable state.
        tv_send.setText(getString(R.string.str_save_survey));
        for (int i = 0; i < ll_questions.getChildCount(); i++) {
            LinearLayout ll_Item = (LinearLayout) ll_questions.getChildAt(i);
            for (int j = 0; j < ll_Item.getChildCount(); j++) {
                // Each question row is expected to hold its RadioGroup at child 1 and its comment
                // EditText at child 2.
                RadioGroup rd_Item = (RadioGroup) ll_Item.getChildAt(1);
                EditText ed_comment = (EditText) ll_Item.getChildAt(2);
                for (int k = 0; k < rd_Item.getChildCount(); k++) {
                    rd_Item.getChildAt(k).setEnabled(enable);
                }
                ed_comment.setEnabled(enable);
            }
        }
    }

    /**
     * Stores the progress as an int and derives the status from it: below 0 is failed, above 100
     * is downloaded, anything else is downloading; for example 57.8 is stored as 57 and stays
     * downloading.
     */
    public void setProgressForConversationDownloading(int idConversation, float ProgressDownloading) {
        for (int i = 0; i < Conversations.arrayMainConversation.size(); i++) {
            if (Conversations.arrayMainConversation.get(i).getSupport_LogId() == idConversation) {
                Conversations conversation = Conversations.arrayMainConversation.get(i);
                conversation.setProgress((int) ProgressDownloading);
                if (ProgressDownloading < 0) {
                    conversation.setStateStatus(Conversations.statusFailed);
                } else if (ProgressDownloading > 100) {
                    conversation.setStateStatus(Conversations.statusDownloaded);
                } else {
                    conversation.setStateStatus(Conversations.statusDownloading);
                }
                UpdateConversationInAdapterWithObject(conversation);
                return;
            }
        }
    }

    /**
     * Same mapping for uploads: below 0 is failed, above 100 is sent, anything else is sending.
     */
    public void setProgressForConversationUpload(int idConversation, float progress) {
        for (int i = 0; i < Conversations.arrayMainConversation.size(); i++) {
            if (Conversations.arrayMainConversation.get(i).getSupport_LogId() == idConversation) {
                Conversations conversation = Conversations.arrayMainConversation.get(i);

                conversation.setProgress((int) progress);

                if (progress < 0) {
                    conversation.setStateStatus(Conversations.statusFailed);
                } else if (progress > 100) {
                    conversation.setStateStatus(Conversations.statusSuccess);
                } else {
                    conversation.setStateStatus(Conversations.statusSending);
                }

                UpdateConversationInAdapterWithObject(conversation);
                return;

            }
        }
    }

    /**
     * Arriving again with a new intent triggers an unread fetch when nothing else is busy.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!Conversations.waitForAsyncTask) {
            GetConversation(UnReadConversation);
        }
    }

    /**
     * Shows the spinner and hides refresh while the busy flag is set, and the reverse otherwise,
     * on the phone menu or the tablet toolbar; it returns early when those views are not bound
     * yet.
     */
    private void updateLoadingStatus(int mode) {
        if (mode == MODE_PHONE) {
            if (pbLoading == null || imgRefresh == null) {
                return;
            }
            if (Conversations.waitForAsyncTask) {
                pbLoading.setVisibility(View.VISIBLE);
                pbLoading.start();
                imgRefresh.setVisibility(View.GONE);
            } else if (!Conversations.waitForAsyncTask) {
                pbLoading.setVisibility(View.GONE);
                pbLoading.stop();
                imgRefresh.setVisibility(View.VISIBLE);
            }
        } else if (mode == MODE_TABLET) {

            if (tb_pb_loading_menu == null || tb_imgRefresh == null) {
                return;
            }
            if (Conversations.waitForAsyncTask) {
                tb_pb_loading_menu.setVisibility(View.VISIBLE);
                tb_pb_loading_menu.start();
                tb_imgRefresh.setVisibility(View.GONE);
            } else if (!Conversations.waitForAsyncTask) {
                tb_pb_loading_menu.setVisibility(View.GONE);
                tb_pb_loading_menu.stop();
                tb_imgRefresh.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds the refresh button and spinner from the menu's action view, so on phones
     * updateLoadingStatus does nothing until the menu has been created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = new MenuInflater(getApplication());
        inflater.inflate(R.menu.menu_conversation, menu);
        MenuItem action = menu.findItem(R.id.action_main_conversation);
        View v = action.getActionView();
        imgRefresh = (ImageView) v.findViewById(R.id.imgRefresh);
        ImageView imgSharedMedia = (ImageView) v.findViewById(R.id.imgSharedMedia);
        pbLoading = (ProgressView) v.findViewById(R.id.pb_loading_menu);
        updateLoadingStatus(ModeDevice);
        // A refresh tap fetches unread messages only when idle and switches to the spinner at
        // once.
        imgRefresh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Conversations.waitForAsyncTask) {
                    GetConversation(UnReadConversation);
                    pbLoading.setVisibility(View.VISIBLE);
                    pbLoading.start();
                    imgRefresh.setVisibility(View.GONE);
                }
            }
        });
        // Opens the shared-media screen, transparent on tablets, with the start animation.
        imgSharedMedia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, Act_SharedMedia.class);
                if (ModeDevice == MODE_TABLET) {
                    intent.putExtra(__Key_TRANSPARENT, true);
                }
                startActivity(intent);
                setPendingTransition(type_start_both_anim);
            }
        });
        return true;
    }

    /**
     * Tablet version of the menu wiring for the in-layout toolbar; shared media opens here without
     * a transition animation.
     */
    private void ActionBarTablet() {

        updateLoadingStatus(ModeDevice);
        tb_imgRefresh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Conversations.waitForAsyncTask) {
                    GetConversation(UnReadConversation);
                    tb_pb_loading_menu.setVisibility(View.VISIBLE);
                    tb_pb_loading_menu.start();
                    tb_imgRefresh.setVisibility(View.GONE);
                }
            }
        });
        tb_imgSharedMedia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, Act_SharedMedia.class);
                if (ModeDevice == MODE_TABLET) {
                    intent.putExtra(__Key_TRANSPARENT, true);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Unregisters the row receivers, so any command broadcast while the screen is paused is lost.
     */
    @Override
    protected void onPause() {

        LocalBroadcastManager lbMgr = LocalBroadcastManager.getInstance(this);
        if (FileUploadReciver != null) {
            lbMgr.unregisterReceiver(FileUploadReciver);
        }
        if (FileDownloadReciver != null) {
            lbMgr.unregisterReceiver(FileDownloadReciver);
        }
        if (ConversationReciver != null) {
            lbMgr.unregisterReceiver(ConversationReciver);
        }
        if (FeedBackReciver != null) {
            lbMgr.unregisterReceiver(FeedBackReciver);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager lbMgr = LocalBroadcastManager.getInstance(this);
        if (FileUploadReciver != null) {
            lbMgr.unregisterReceiver(FileUploadReciver);
        }
        if (FileDownloadReciver != null) {
            lbMgr.unregisterReceiver(FileDownloadReciver);
        }
        if (ConversationReciver != null) {
            lbMgr.unregisterReceiver(ConversationReciver);
        }
        if (FeedBackReciver != null) {
            lbMgr.unregisterReceiver(FeedBackReciver);
        }
        // Stops any clip the adapter is playing, so audio does not outlive the screen.
        if (adapter != null) {
            adapter.stopPlayback();
        }
        if (timerAsync != null) {
            // Cancelling the pending poll step means its onPostExecute never runs, which ends the
            // chain of polls.
            timerAsync.cancel(true);
        }
        super.onDestroy();

    }

    /**
     * Clears the shared message list on the way out, so the next screen starts empty and reloads
     * from the cache.
     */
    @Override
    public void onBackPressed() {
        finish();
        setPendingTransition(type_back_left_to_right_just_phone);
        Conversations.arrayMainConversation.clear();
    }

    /**
     * The home button leaves the same way as back; every item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            setPendingTransition(type_back_anim_left_to_right);
            Conversations.arrayMainConversation.clear();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {

        // Request code 1 is the gallery picker started by OpenGallery.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {

            String[] projection;
            Cursor cursor;
            try {
                Uri selectedImage = resultIntent.getData();
                String filePath = "";
                int sizeFile = 0;
                // Queries the picked image's file path and size; a null cursor leaves the path ""
                // and the size 0.
                projection = new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE};
                cursor = getContentResolver().query(selectedImage, projection, null, null, null);
                if (cursor != null) {
                    try {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(projection[0]);
                        filePath = cursor.getString(columnIndex);
                        columnIndex = cursor.getColumnIndex(projection[1]);
                        sizeFile = cursor.getInt(columnIndex);
                    } finally {
                        // The cursor is closed even if reading the columns throws.
                        cursor.close();
                    }
                }
                ShowPopupSendFile(viewAttach, sizeFile, filePath);
            } catch (Exception e) {
                // Any failure while reading the result shows a generic toast and stages nothing.
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Watches every layout pass on tablets and shrinks the chat panel when the keyboard would push
     * it past the screen, then restores the standard height when the keyboard goes away.
     */
    public void setListenerToRootView() {
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: a root of 1600 px and content of 1000 px gives a difference of 600;
                // with a panel of 1200 px, 1200 + 600 > 1600, so the panel is set to 1600 - 600 =
                // 1000 px.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    int MainRelHeight = rel_tickets.getMeasuredHeight();
                    int TotalRootViewHeight = activityRootView.getRootView().getHeight();
                    if (MainRelHeight + heightDiff > TotalRootViewHeight) {
                        rel_tickets.getLayoutParams().height = TotalRootViewHeight - heightDiff;
                        rel_tickets.requestLayout();
                        isChangeHeight = true;
                    } else if (isChangeHeight && MainRelHeight + heightDiff < TotalRootViewHeight) {
                        isChangeHeight = false;
                        rel_tickets.getLayoutParams().height = getResources().getDimensionPixelSize(
                                R.dimen.height_main);
                        rel_tickets.requestLayout();
                    }
                } else if (isChangeHeight) {
                    isChangeHeight = false;
                    rel_tickets.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.height_main);
                    rel_tickets.requestLayout();
                }
            }
        });
    }

    private boolean checkRecordPermision() {
        // Always returns true, so recording is never blocked by this check.
        return true;
    }

    /**
     * One tick of the recording timer: sleeps RecordSound.timerRecord ms in the background, then
     * on the main thread adds 1000 ms to the running total and either stops at one minute and
     * shows the preview or schedules the next tick and updates the label and bar.
     */
    private class recordAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                Thread.sleep(RecordSound.timerRecord);
            } catch (Exception e) {
                Log.e("tag_record", e.getMessage());
            }
            return "";
        }

        @Override
        protected void onPostExecute(String msg) {

            // An AsyncTask runs only once, so each tick makes a new instance and the field always
            // points at the newest, which is the one ACTION_UP cancels.
            recordAsync = new recordAsync();
            RecordSound.sumTimerRecord = RecordSound.sumTimerRecord + 1000;
            LayerDrawable pbDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.progress_bg);

            // When the total reaches one minute the recording stops by itself and the preview is
            // shown while the recording panel stays visible.
            if (RecordSound.sumTimerRecord == RecordSound.OneMinute) {
                tvTime.setText("01:00");
                recordAsync.cancel(true);
                record.stopRecording();
                File fileRecord = new File(record.getPathFileRecord());
                long sizeFileRecord = fileRecord.length();
                ShowPopupSendFile(viewAttach, sizeFileRecord, record.getPathFileRecord());
                RecordSound.sumTimerRecord = 0;
                relMainForm.setVisibility(View.GONE);
                relFormRecord.setVisibility(View.VISIBLE);
                btnStartRecord.setVisibility(View.VISIBLE);
                btnRecord.setVisibility(View.GONE);
            } else {
                ServiceTools.executeAsyncTask(recordAsync);
                second = RecordSound.sumTimerRecord / 1000;

                String showSecond = "";

                // Label format: 7 seconds gives "00:07" and 42 seconds gives "00:42".
                if (second <= 9) {
                    showSecond = "00:0" + second;
                } else {
                    showSecond = "00:" + second;
                }
                if (second <= 5) {
                    boolThreeSecond = true;
                } else {
                    boolThreeSecond = false;
                }
                ((ScaleDrawable) pbDrawable.findDrawableByLayerId(android.R.id.progress)).setColorFilter(
                        getResources().getColor(R.color.dark_red), PorterDuff.Mode.SRC_IN);
                // Progress is the elapsed seconds as a percentage of one minute in seconds, as
                // computed by Tools.getPrecent.
                int percent = Tools.getPrecent(second, (RecordSound.OneMinute / 1000));
                pbRecord.setProgressDrawable(pbDrawable);
                pbRecord.setProgress(percent);
                tvTime.setText(String.valueOf(showSecond));
            }
        }
    }

    /**
     * Poll timer: sleeps timerRepeat ms, then starts the next step before checking whether an
     * unread fetch can run.
     */
    private class TimerAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Thread.sleep(timerRepeat);
            } catch (Exception e) {
            }
            return "";
        }

        @Override
        protected void onPostExecute(String msg) {
            // Scheduling comes first, so a poll skipped while busy does not end the chain.
            timerAsync = new TimerAsync();
            ServiceTools.executeAsyncTask(timerAsync);
            if (!Conversations.waitForAsyncTask) {
                GetConversation(UnReadConversation);

            } else {
                Log.e("Tag repeat timer : ", " Error data ");
            }
        }
    }

    /**
     * Orders messages by ascending epoch-second send time; a first argument with date 0 sorts
     * before, a second argument with date 0 sorts after, and 100 against 50 returns 1.
     */
    public class ConvesationComparatorByTime implements Comparator<Conversations> {
        @Override
        public int compare(Conversations o1, Conversations o2) {
            if (o1.getMiladySendDate() == 0) {
                return -1;
            }
            if (o2.getMiladySendDate() == 0) {
                return 1;
            }
            if (o1.getMiladySendDate() < o2.getMiladySendDate()) {
                return -1;
            } else if (o1.getMiladySendDate() > o2.getMiladySendDate()) {
                return 1;
            } else if (o1.getMiladySendDate() == o2.getMiladySendDate()) {
                return 0;
            }
            return 0;
        }

    }

    /**
     * Turns tickets, given as JSON text or as a list, into the displayed list. It parses in the
     * background, then on the main thread merges through ShowList, clears the busy flag, rebuilds
     * the adapter and runs the follow-up chosen by its type.
     */
    private class AsyncShowListTickets extends AsyncTask<String, Void, Boolean> {
        private int mType;
        private boolean readFromServerAfterDone;
        private List<Ticket> lstTickets = null;
        private String strTickets = null;

        /**
         * JSON form: the text is parsed in doInBackground.
         */
        private AsyncShowListTickets(int type, boolean readFromServerAfterDone, String jsonTickets) {
            this.readFromServerAfterDone = readFromServerAfterDone;
            this.mType = type;
            this.strTickets = jsonTickets;
        }


        /**
         * List form: the tickets are copied into a new list at construction.
         */
        private AsyncShowListTickets(int type, boolean readFromServerAfterDone, List<Ticket> arrayTicket) {
            this.readFromServerAfterDone = readFromServerAfterDone;
            this.mType = type;
            lstTickets = new ArrayList<Ticket>();
            this.lstTickets.addAll(arrayTicket);
        }


        /**
         * JSON-only form: mType stays 0, so no follow-up request runs.
         */
        private AsyncShowListTickets(String jsonTickets) {
            this.strTickets = jsonTickets;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Parsing happens only when no list was supplied.
            if (lstTickets == null && strTickets != null) {
                lstTickets = Tools.getArrayTicket(strTickets);
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (lstTickets != null) {
                ShowList(lstTickets);
            }
            // The flag is cleared before the follow-ups so that they start from an idle state.
            Conversations.waitForAsyncTask = false;
            CheckConversation();
            setAdapter();
            CheckScrollForDown();
            // The first cache read leads to a full server fetch, and the second one only reports
            // the newest shown message as read.
            if (mType == type_conversation) {
                if (readFromServerAfterDone) {

                    GetConversation(AllConversation);
                } else {
                    if (Conversations.arrayMainConversation.size() != 0) {
                        UpdateReadConversation(Conversations.arrayMainConversation.get(
                                Conversations.arrayMainConversation.size() - 1).getMiladySendDate());
                    }
                }
            }
            updateLoadingStatus(ModeDevice);
        }
    }

    /**
     * Background edit of the cache file. Update mode marks as read every message with an id up to
     * Id, and write mode appends the sent message whose Support_LogId is Support_log to the ticket
     * whose code is Id; both rewrite the file and read it back.
     */
    private class AsyncReadandWriteFileCache extends AsyncTask<String, Void, Boolean> {
        private List<Ticket> arrayTickets;
        private String fileTicket = "";
        private int mType = 0;
        private boolean status = false;
        private int Id = 0;
        private int Support_log = 0;

        public AsyncReadandWriteFileCache(int mType) {
            this.mType = mType;
        }

        public AsyncReadandWriteFileCache(int mType, int ParameterId) {
            this.mType = mType;
            Id = ParameterId;
        }

        public AsyncReadandWriteFileCache(int mType, int Life_Id, int Support_log) {
            this.mType = mType;
            this.Id = Life_Id;
            this.Support_log = Support_log;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {

            if (Tools.CheckExistFile(mContext, strFileName)) {
                fileTicket = Tools.ReadFromFileCache(mContext, strFileName);
                arrayTickets = Tools.getArrayTicket(fileTicket);
                if (mType == type_update_cache) {
                    for (int i = 0; i < arrayTickets.size(); i++) {
                        for (int j = 0; j < arrayTickets.get(i).getArrayConvertion().size(); j++) {
                            // Example: with Id 42, messages 40 and 42 are marked read and 43 is
                            // not.
                            if (arrayTickets.get(i).getArrayConvertion().get(j).getSupport_LogId() <= Id) {
                                if (!arrayTickets.get(i).getArrayConvertion().get(j).isReadFlag()) {
                                    arrayTickets.get(i).getArrayConvertion().get(j).setReadFlag(true);
                                }
                            }
                        }
                    }
                    String StrData = Tools.getJsonTicket(arrayTickets);
                    Tools.WriteInFileCache(mContext, strFileName, StrData);
                } else if (mType == type_write_cache) {
                    Conversations conversationTemp = null;
                    for (int i = 0; i < Conversations.arrayMainConversation.size(); i++) {
                        if (Conversations.arrayMainConversation.get(i).getSupport_LogId() == Support_log) {
                            conversationTemp = Conversations.arrayMainConversation.get(i);
                        }
                    }
                    for (int i = 0; i < arrayTickets.size(); i++) {
                        if (arrayTickets.get(i).getTiketCode() == Id) {
                            arrayTickets.get(i).getArrayConvertion().add(conversationTemp);
                        }
                    }
                    String StrData = Tools.getJsonTicket(arrayTickets);
                    Tools.WriteInFileCache(mContext, strFileName, StrData);
                }
                fileTicket = Tools.ReadFromFileCache(mContext, strFileName);
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // In update mode the flag is set again at once for the display task that shows the
            // refreshed cache.
            Conversations.waitForAsyncTask = false;
            if (mType == type_update_cache) {
                Conversations.waitForAsyncTask = true;
                ServiceTools.executeAsyncTask(new AsyncShowListTickets(fileTicket));
            }
            updateLoadingStatus(ModeDevice);

        }
    }

    /**
     * Reads the cache file in the background, then shows it: the first read leads to a server
     * fetch and the second does not.
     */
    private class AsyncReadFileFromCach extends AsyncTask<String, Void, Boolean> {
        private String fileTicket = "";
        private int mType = 0;
        private boolean status = false;

        public AsyncReadFileFromCach(int mType) {
            this.mType = mType;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // When the file is missing, fileTicket stays "" and status stays false.
            if (Tools.CheckExistFile(mContext, strFileName)) {
                fileTicket = Tools.ReadFromFileCache(mContext, strFileName);
                status = true;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            if (mType == type_first_read_cache) {
                AsyncShow = new AsyncShowListTickets(type_conversation, true, fileTicket);
            } else if (mType == type_second_read_cache) {
                AsyncShow = new AsyncShowListTickets(type_conversation, false, fileTicket);
            } else {
                Conversations.waitForAsyncTask = false;
            }
            ServiceTools.executeAsyncTask(AsyncShow);
            updateLoadingStatus(ModeDevice);
        }
    }

    /**
     * Writes submitted survey answers into the cache off the main thread.
     */
    private class AsyncWriteInFileCachForUpdateSurvey extends AsyncTask<String, Void, Boolean> {
        private String fileTicket = "";
        private boolean status = false;
        private int ConversationId;
        private List<SurveyOptionsInfo> arraySurveyOptionInfo;

        public AsyncWriteInFileCachForUpdateSurvey(int position, List<SurveyOptionsInfo> arraySurveyOptionInfo) {
            // The message id is captured on the main thread at construction, so later changes to
            // the list cannot change which message is updated.
            this.ConversationId = Conversations.arrayMainConversation.get(position).getSupport_LogId();
            this.arraySurveyOptionInfo = arraySurveyOptionInfo;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {

            if (Tools.CheckExistFile(mContext, strFileName)) {
                fileTicket = Tools.ReadFromFileCache(mContext, strFileName);
                addAnswerSurveytoJson(fileTicket, ConversationId, arraySurveyOptionInfo);
                status = true;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            Conversations.waitForAsyncTask = false;
            updateLoadingStatus(ModeDevice);
        }
    }

    /**
     * Static dialog for picking a backup, spreadsheet or PDF file to send; it works only through
     * the activity's static fields, stages the chosen path and shows the send preview on OK.
     */
    public static class DialogListFiles extends DialogFragment {

        @Override
        public void onStart() {

            super.onStart();
            // On tablets the width prepared before showing is applied, and a tap outside closes
            // the dialog.
            if (ModeDevice == MODE_TABLET) {
                Window window = getDialog().getWindow();
                final WindowManager.LayoutParams wlp = window.getAttributes();
                getDialog().getWindow().setLayout(width_dialog, ViewGroup.LayoutParams.WRAP_CONTENT);

                getDialog().setCanceledOnTouchOutside(true);
                wlp.width = width_dialog;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(wlp);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // The title bar must be removed before the content view is created, which is why this
            // happens first.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflate = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View v = inflate.inflate(R.layout.dialog_show_file, null);

            final TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            Button btnOk = (Button) v.findViewById(R.id.btnOk);
            Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
            ListView lstFiles = (ListView) v.findViewById(R.id.lstFiles);
            tvTitle.setTypeface(font_yekan);
            btnCancel.setTypeface(font_nazanin);
            btnOk.setTypeface(font_nazanin);
            tvTitle.setText(getString(R.string.str_list_files));
            final Drawable imgOk = getActivity().getResources().getDrawable(R.drawable.img_btn_dlg_ok);
            Drawable imgCancel = getActivity().getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
            imgOk.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.blue_progress),
                    PorterDuff.Mode.SRC_IN));
            btnOk.setTextColor(getResources().getColor(R.color.blue_progress));
            btnCancel.setTextColor(getResources().getColor(R.color.gray_color));
            btnOk.setTextColor(getResources().getColor(R.color.blue_progress));
            btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, imgOk, null);
            btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, imgCancel, null);
            btnOk.setTypeface(font_yekan);
            btnCancel.setTypeface(font_yekan);
            // The file list is rebuilt every time the dialog opens.
            RefreshViewListFiles(lstFiles);
            lstFiles.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView tvName = (TextView) view.findViewById(R.id.tvName);
                    ((LinearLayout) view.findViewById(R.id.llBackground)).setBackgroundColor(getResources()
                            .getColor(R.color.light_blue));
                    mSelectedItemPosition = position;

                    // The full path comes from the tag on the row's name view.
                    path_main_files_upload_in_sdcard = tvName.getTag().toString();

                    adapterListFiles.notifyDataSetChanged();
                }
            });
            btnOk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection index is reset whether or not a file was chosen; without a
                    // staged path a toast asks for a selection, and the dialog closes either way.
                    mSelectedItemPosition = NOT_PLAYING;
                    if (path_main_files_upload_in_sdcard != null) {
                        File file = new File(path_main_files_upload_in_sdcard);
                        long sizeFile = file.length();
                        ShowPopupSendFile(viewAttach, sizeFile, path_main_files_upload_in_sdcard);
                    } else {
                        Toast.makeText(mContext, getString(R.string.str_select_files), Toast.LENGTH_SHORT).show();
                    }
                    dismiss();

                }
            });
            btnCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel unstages any file clicked while the dialog was open.
                    path_main_files_upload_in_sdcard = null;
                    mSelectedItemPosition = NOT_PLAYING;
                    dismiss();
                }
            });
            return v;
        }

        @Override
        public void onPause() {

            super.onPause();
            // The dialog closes whenever it pauses; the state-loss variant avoids an exception if
            // the activity's state has already been saved.
            dismissAllowingStateLoss();
        }
    }

    public class TicketComparator implements Comparator<Ticket> {
        @Override
        public int compare(Ticket o1, Ticket o2) {
            if (o1.getTiketCode() > o2.getTiketCode()) {
                return 1;
            } else if (o1.getTiketCode() < o2.getTiketCode()) {
                return -1;
            }
            return 0;
        }
    }

    // Sorts ticket JSON strings by descending ticket code
    public class TicketComparatorAmjson implements Comparator<String> {
        /**
         * Each comparison parses both texts again; TiketCode 12 against 9 returns -1, so 12 sorts
         * first.
         */
        @Override
        public int compare(String s1, String s2) {

            AMJSON ja = new AMJSON(s1);

            AMJSON ja1 = new AMJSON(s2);
            if (Integer.valueOf(ja.key("TiketCode").value().toString()) < Integer.valueOf(ja1.key("TiketCode").value()
                    .toString())) {
                return 1;
            } else if (Integer.valueOf(ja.key("TiketCode").value().toString()) > Integer.valueOf(ja1
                    .key("TiketCode").value().toString())) {
                return -1;
            }
            return 0;
        }
    }

}
