/*
 * Renders a ticket conversation as list rows and turns taps on those rows into local broadcasts.
 * Each entry becomes a right-hand customer bubble, a left-hand support bubble or a survey form.
 * The bubble's body depends on the message type, and its controls depend on the transfer status.
 * Taps never move data themselves: sendMessage broadcasts an Upload, Download, Conversation or
 * FeedBack intent carrying the list index, a command and the ticket code. Sound playback uses the
 * static MediaPlayer and playing id held on Act_Conversation_Ticket, together with this adapter's
 * play state. setPalyer changes that state and refreshes the list, and while rebinding,
 * setPlayerProgressStatus points the shared PlaybackUpdater at the playing row, which then polls
 * every 500 ms until stopPlayback. Survey answers are read back from the built view tree and
 * written into the item.
 */
package com.galrebex.accounting.conversation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cepmuvakkit.times.posAlgo.MATH;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.rey.material.widget.ProgressView;
import com.zalbevo.ui.widgets.SmlRoundedImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConversationArrayAdapter extends ArrayAdapter<Conversations> {

	/**
	 * Read once in the constructor from default shared preferences; every customer-side row shows
	 * this same name, so a later change to the stored name only appears in a newly constructed
	 * adapter.
	 */
	private String firstName = "";
	private String lastName = "";
	/**
	 * The activity is used only to inflate the text bubble views in each holder; every other
	 * inflation, resource and string lookup goes through mContext.
	 */
	private Activity mActivity;
	private Context mContext;
	/**
	 * Compared with BaseActivity.MODE_TABLET only when opening a database attachment, to add the
	 * transparent extra to the viewing intent.
	 */
	private int mModeDevice;
	/**
	 * Separate copy that backs getCount and getItem. The list handed to the constructor is kept in
	 * step only through add and remove below; ArrayAdapter methods such as insert or clear, or
	 * direct edits to the caller's list, change the superclass list but not this copy.
	 */
	private List<Conversations> Lstconversation = new ArrayList<>();

	/**
	 * Resolves where attachments live: by file name when opening database and file attachments,
	 * and by support log id for pictures and sounds.
	 */
	private PathFiles MainPathFile;

	/**
	 * Used only for support avatars: shows user1 for an empty URI or a failed load, caches on disk
	 * and in memory, waits 1000 ms before loading, scales exactly and fades in over 100 ms.
	 */
	private DisplayImageOptions options;
	// ************** var for sound
	private Handler seekHandler = new Handler();
	/**
	 * One updater shared by every row; it writes into whichever progress bar and time label
	 * setPlayerProgressStatus last handed it. It is posted on seekHandler, which new Handler()
	 * binds to the looper of the thread that constructs the adapter, so its runs happen on that
	 * thread.
	 */
	private PlaybackUpdater mProgressUpdater = new PlaybackUpdater();

	/**
	 * Values for MP_isPlaying. MP_Stop and the initial MP_isPlaying are both 3, so the adapter
	 * starts in the stopped state; setPalyer reloads the data source only from stopped and resumes
	 * without reloading from paused.
	 */
	private int MP_Play = 1, MP_Pause = 2, MP_Stop = 3, MP_isPlaying = 3;

	/**
	 * Stays -1 until a survey's send button is tapped. sendMessage puts the current value into
	 * every broadcast, so after that tap every later broadcast of any kind carries that survey's
	 * ticket code.
	 */
	private int TicketCode = -1;

	/**
	 * Answer list rebuilt by the survey listeners from the whole question list; Populate replaces
	 * it with a new empty list for every question row it builds.
	 */
	private ArrayList<SurveyOptionsInfo> arrayAnswerClientOptionsInfo = null;

	/**
	 * Copies the entries, builds the avatar options, reads the user's name and registers a
	 * completion listener on the shared player, so a sound that finishes resets the play state and
	 * rebinds the rows. The player keeps a single completion listener, so the most recently
	 * constructed adapter is the one that receives it.
	 */
	public ConversationArrayAdapter(Activity activity, Context context,
			int modedevice, int resource, List<Conversations> objects) {
		super(context, resource, objects);

		mActivity = activity;
		mContext = context;
		mModeDevice = modedevice;
		// Only the references are copied, so an item changed through Lstconversation is the same
		// object the superclass list holds.
		Lstconversation.addAll(objects);

		MainPathFile = new PathFiles(mContext);

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.user1)
				.showImageOnFail(R.drawable.user1).cacheOnDisc(true)
				.cacheInMemory(true).delayBeforeLoading(1000)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(100)).build();

		// Act_Conversation_Ticket.mPlayer must already exist when the adapter is built; it is
		// dereferenced here without a check.
		Act_Conversation_Ticket.mPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stopPlayback();
					}
				});

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		// Both default to an empty string, so with nothing stored the name line starts with a lone
		// space before the first dot.
		firstName = prefs.getString(BaseActivity.__Key_ThisFirstName, "");
		lastName = prefs.getString(BaseActivity.__Key_ThisLastName, "");

	}

	/**
	 * The copy is updated before super.add because super.add appends to the constructor's list
	 * and, with ArrayAdapter's default notify-on-change, refreshes the list at once; getCount must
	 * already report the new size when that refresh happens.
	 */
	@Override
	public void add(Conversations item) {
		Lstconversation.add(item);
		super.add(item);
	}

	/**
	 * List.remove(Object) drops only the first equal entry from each list. The copy is updated
	 * first for the same refresh reason as add.
	 */
	@Override
	public void remove(Conversations object) {
		Lstconversation.remove(object);
		super.remove(object);
	}

	/**
	 * The size comes from the private copy, not from the superclass list.
	 */
	@Override
	public int getCount() {
		return Lstconversation.size();
	}

	@Override
	public Conversations getItem(int position) {
		return Lstconversation.get(position);
	}

	/**
	 * Inflates item_conversation only when there is no view to reuse. Creating the holder then
	 * also inflates every content variant, and the holder is stored as the view's tag so a
	 * recycled row skips all of that.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Conversations item = getItem(position);
		HolderView viewHolder;
		if (convertView == null) {

			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.item_conversation, parent, false);
			viewHolder = new HolderView(convertView, mActivity);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HolderView) convertView.getTag();
		}
		// A recycled row may last have shown any other side, kind or status, so Populate resets
		// every view it uses rather than only the ones that differ.
		viewHolder.Populate(item, convertView, mActivity, position);

		return convertView;
	}

	/**
	 * Holds one row's views. Besides the row layout, it inflates one detached content view per
	 * message kind and side. Populate attaches one of them to a content container on each bind;
	 * a customer's sound with a caption also attaches the text view.
	 */
	public class HolderView {

		private LinearLayout llSupport, llCustomer, llSurvey;

		private SmlRoundedImageView imgAvatarSupport, imgAvatarCustomer;

		private LinearLayout llContentSupport, llContentCustomer,
				llContentSurvey;

		private TextView tvNameSupport, tvNameCustomer;
		private ImageView imgCommandCustomer;
		private RadioGroup rg_question = null;
		private EditText txt_description = null;

		private int position = 0;
		private TextView tvCommentSupport, tvCommentCustomer;

		private LinearLayout llDbCustomer;
		private TextView tvNameDbCustomer, tvSizeDbCustomer,
				tvDownloadDbCustomer;
		private ProgressBar pbDownloadDbCustomer;
		private ImageView imgBackupCustomer;

		private LinearLayout llDbSupport;
		private TextView tvNameDbSupport, tvSizeDbSupport, tvDownloadDbSupport;
		private ProgressBar pbDownloadDbSupport;
		private ImageView imgBackupSupport;

		private LinearLayout llFileCustomer;
		private TextView tvNameFileCustomer, tvSizeFileCustomer,
				tvDownloadFileCustomer;
		private ProgressBar pbDownloadFileCustomer;
		private ImageView imgFileCustomer;

		private LinearLayout llFileSupport;
		private TextView tvNameFileSupport, tvSizeFileSupport,
				tvDownloadFileSupport;
		private ProgressBar pbDownloadFileSupport;
		private ImageView imgFileSupport;

		private LinearLayout llSoundCustomer;
		private TextView tvTimeCustomer;
		private ProgressBar pbSoundCustomer;
		private ImageView btnCommandSoundCustomer;
		private ProgressView pbViewSoundCustomer;
		private RelativeLayout relCommandSoundCustomer;

		private LinearLayout llSoundSupport;
		private TextView tvTimeSupport;
		private ProgressBar pbSoundSupport;
		private ImageView btnCommandSoundSupport;
		private ProgressView pbViewSoundSupport;
		private RelativeLayout relCommandSoundSupport;

		private LinearLayout llPictureCustomer;
		private TextView tvCaptionImageCustomer;
		private ImageView imgCustomer;
		private ProgressView pbViewPictureCustomer;
		private ImageView btnCommandPictureCustomer;
		private RelativeLayout relCommandPictureCustomer;

		private LinearLayout llPictureSupport;
		private TextView tvCaptionImageSupport;
		private ImageView imgSupport;
		private ProgressView pbViewPictureSupport;
		private ImageView btnCommandPictureSupport;
		private RelativeLayout relCommandPictureSupport;

		private RelativeLayout relSurvey;
		private LinearLayout llQuestions;
		private TextView tvSend;

		/**
		 * Looks up the row-level views, then inflates each variant layout with no parent so
		 * Populate can later attach it with addView. Because there is no parent, the root layout_
		 * attributes in those XML files are not applied. Each lookup runs on its own inflated
		 * copy, so the customer and support instances of one layout never share child views.
		 */
		public HolderView(View view, final Activity mActivity) {

			llSupport = (LinearLayout) view.findViewById(R.id.llSupport);
			llCustomer = (LinearLayout) view.findViewById(R.id.llCustomer);
			llSurvey = (LinearLayout) view.findViewById(R.id.llSurvey);

			imgAvatarSupport = (SmlRoundedImageView) view
					.findViewById(R.id.img_avatar_support);
			imgAvatarCustomer = (SmlRoundedImageView) view
					.findViewById(R.id.img_avatar_customer);

			llContentSupport = (LinearLayout) view
					.findViewById(R.id.ll_content_support);
			llContentCustomer = (LinearLayout) view
					.findViewById(R.id.ll_content_customer);
			llContentSurvey = (LinearLayout) view
					.findViewById(R.id.ll_content_survey);

			tvNameSupport = (TextView) view.findViewById(R.id.tv_name_support);
			tvNameSupport.setTypeface(BaseActivity.font_yekan);

			tvNameCustomer = (TextView) view
					.findViewById(R.id.tv_name_customer);
			tvNameCustomer.setTypeface(BaseActivity.font_yekan);

			imgCommandCustomer = (ImageView) view
					.findViewById(R.id.img_command_customer);

			// Support bubble content is always left-aligned, whatever the message kind.
			llContentSupport.setGravity(Gravity.LEFT);

			// Both sides inflate item_text_conversation, whose root must be a TextView for this
			// cast. The same instance also serves as the caption under a customer's sound message.
			tvCommentCustomer = (TextView) mActivity.getLayoutInflater()
					.inflate(R.layout.item_text_conversation, null);
			tvCommentCustomer.setTypeface(BaseActivity.font_yekan);

			tvCommentSupport = (TextView) mActivity.getLayoutInflater()
					.inflate(R.layout.item_text_conversation, null);
			tvCommentSupport.setTypeface(BaseActivity.font_yekan);

			final LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The database layout is inflated once for each side; each side's views are looked up
			// in its own copy.
			final View rowDbCustomer = inflater.inflate(
					R.layout.item_db_conversation, null);

			llDbCustomer = (LinearLayout) rowDbCustomer.findViewById(R.id.ll_db);
			tvNameDbCustomer = (TextView) rowDbCustomer
					.findViewById(R.id.tv_name_db);
			tvNameDbCustomer.setTypeface(BaseActivity.font_yekan);

			tvSizeDbCustomer = (TextView) rowDbCustomer
					.findViewById(R.id.tv_size_db);
			tvSizeDbCustomer.setTypeface(BaseActivity.font_yekan);

			tvDownloadDbCustomer = (TextView) rowDbCustomer
					.findViewById(R.id.tv_get_db);
			tvDownloadDbCustomer.setTypeface(BaseActivity.font_yekan);

			pbDownloadDbCustomer = (ProgressBar) rowDbCustomer
					.findViewById(R.id.pb_download_db);
			imgBackupCustomer = (ImageView) rowDbCustomer
					.findViewById(R.id.img_db);

			// ////////////////////////db support
			final View rowDbSupport = inflater.inflate(
					R.layout.item_db_conversation, null);

			llDbSupport = (LinearLayout) rowDbSupport.findViewById(R.id.ll_db);
			tvNameDbSupport = (TextView) rowDbSupport
					.findViewById(R.id.tv_name_db);
			tvNameDbSupport.setTypeface(BaseActivity.font_yekan);

			tvSizeDbSupport = (TextView) rowDbSupport
					.findViewById(R.id.tv_size_db);
			tvSizeDbSupport.setTypeface(BaseActivity.font_yekan);

			tvDownloadDbSupport = (TextView) rowDbSupport
					.findViewById(R.id.tv_get_db);
			tvDownloadDbSupport.setTypeface(BaseActivity.font_yekan);

			pbDownloadDbSupport = (ProgressBar) rowDbSupport
					.findViewById(R.id.pb_download_db);
			imgBackupSupport = (ImageView) rowDbSupport
					.findViewById(R.id.img_db);

			// //////////////////////file customer
			final View rowFileCustomer = inflater.inflate(
					R.layout.item_file_conversation, null);

			llFileCustomer = (LinearLayout) rowFileCustomer
					.findViewById(R.id.ll_file);
			tvNameFileCustomer = (TextView) rowFileCustomer
					.findViewById(R.id.tv_name_file);
			tvNameFileCustomer.setTypeface(BaseActivity.font_yekan);

			tvSizeFileCustomer = (TextView) rowFileCustomer
					.findViewById(R.id.tv_size_file);
			tvSizeFileCustomer.setTypeface(BaseActivity.font_yekan);

			tvDownloadFileCustomer = (TextView) rowFileCustomer
					.findViewById(R.id.tv_get_file);
			tvDownloadFileCustomer.setTypeface(BaseActivity.font_yekan);

			pbDownloadFileCustomer = (ProgressBar) rowFileCustomer
					.findViewById(R.id.pb_download_file);
			imgFileCustomer = (ImageView) rowFileCustomer
					.findViewById(R.id.img_file);

			// ///////////////////////file support
			final View rowFileSupport = inflater.inflate(
					R.layout.item_file_conversation, null);

			llFileSupport = (LinearLayout) rowFileSupport.findViewById(R.id.ll_file);
			tvNameFileSupport = (TextView) rowFileSupport
					.findViewById(R.id.tv_name_file);
			tvNameFileSupport.setTypeface(BaseActivity.font_yekan);

			tvSizeFileSupport = (TextView) rowFileSupport
					.findViewById(R.id.tv_size_file);
			tvSizeFileSupport.setTypeface(BaseActivity.font_yekan);

			tvDownloadFileSupport = (TextView) rowFileSupport
					.findViewById(R.id.tv_get_file);
			tvDownloadFileSupport.setTypeface(BaseActivity.font_yekan);

			pbDownloadFileSupport = (ProgressBar) rowFileSupport
					.findViewById(R.id.pb_download_file);
			imgFileSupport = (ImageView) rowFileSupport
					.findViewById(R.id.img_file);

			// ///////////////////sound Customer
			final View rowSoundCustomer = inflater.inflate(
					R.layout.item_sound_conversation, null);

			llSoundCustomer = (LinearLayout) rowSoundCustomer
					.findViewById(R.id.ll_sound);
			tvTimeCustomer = (TextView) rowSoundCustomer
					.findViewById(R.id.tv_time_sound);
			tvTimeCustomer.setTypeface(BaseActivity.font_yekan);

			pbSoundCustomer = (ProgressBar) rowSoundCustomer
					.findViewById(R.id.pb_sound);
			btnCommandSoundCustomer = (ImageView) rowSoundCustomer
					.findViewById(R.id.btn_command_sound);
			pbViewSoundCustomer = (ProgressView) rowSoundCustomer
					.findViewById(R.id.pb_sound_downloading);
			relCommandSoundCustomer = (RelativeLayout) rowSoundCustomer
					.findViewById(R.id.rel_command_sound);

			// ///////////////////sound support
			final View rowSoundSupport = inflater.inflate(
					R.layout.item_sound_conversation, null);

			llSoundSupport = (LinearLayout) rowSoundSupport
					.findViewById(R.id.ll_sound);
			tvTimeSupport = (TextView) rowSoundSupport
					.findViewById(R.id.tv_time_sound);
			tvTimeSupport.setTypeface(BaseActivity.font_yekan);

			pbSoundSupport = (ProgressBar) rowSoundSupport
					.findViewById(R.id.pb_sound);
			btnCommandSoundSupport = (ImageView) rowSoundSupport
					.findViewById(R.id.btn_command_sound);
			pbViewSoundSupport = (ProgressView) rowSoundSupport
					.findViewById(R.id.pb_sound_downloading);
			relCommandSoundSupport = (RelativeLayout) rowSoundSupport
					.findViewById(R.id.rel_command_sound);

			// ///////////// picture Customer
			final View rowPictureCustomer = inflater.inflate(
					R.layout.item_picture_conversation, null);

			llPictureCustomer = (LinearLayout) rowPictureCustomer
					.findViewById(R.id.ll_picture);
			tvCaptionImageCustomer = (TextView) rowPictureCustomer
					.findViewById(R.id.tv_caption_image);
			tvCaptionImageCustomer.setTypeface(BaseActivity.font_yekan);

			imgCustomer = (ImageView) rowPictureCustomer
					.findViewById(R.id.img_picture);
			pbViewPictureCustomer = (ProgressView) rowPictureCustomer
					.findViewById(R.id.pb_downloading_picture);
			btnCommandPictureCustomer = (ImageView) rowPictureCustomer
					.findViewById(R.id.img_command_picture);
			relCommandPictureCustomer = (RelativeLayout) rowPictureCustomer
					.findViewById(R.id.rel_command_picture);

			// ///////////// picture support
			final View rowPictureSupport = inflater.inflate(
					R.layout.item_picture_conversation, null);

			llPictureSupport = (LinearLayout) rowPictureSupport
					.findViewById(R.id.ll_picture);
			tvCaptionImageSupport = (TextView) rowPictureSupport
					.findViewById(R.id.tv_caption_image);
			tvCaptionImageSupport.setTypeface(BaseActivity.font_yekan);

			imgSupport = (ImageView) rowPictureSupport
					.findViewById(R.id.img_picture);
			pbViewPictureSupport = (ProgressView) rowPictureSupport
					.findViewById(R.id.pb_downloading_picture);
			btnCommandPictureSupport = (ImageView) rowPictureSupport
					.findViewById(R.id.img_command_picture);
			relCommandPictureSupport = (RelativeLayout) rowPictureSupport
					.findViewById(R.id.rel_command_picture);

			// //////////////////// view for survey

			final View RelSurvery = inflater.inflate(
					R.layout.item_survey_conversation, null);

			relSurvey = (RelativeLayout) RelSurvery.findViewById(R.id.rel_survey);
			llQuestions = (LinearLayout) RelSurvery
					.findViewById(R.id.ll_questions);
			tvSend = (TextView) RelSurvery.findViewById(R.id.tv_send);
			tvSend.setTypeface(BaseActivity.font_yekan);

		}

		/**
		 * Picks the side from isRight, clears that side's content container so views attached in
		 * the previous bind are detached (a view can have only one parent), then attaches and
		 * fills the variant for the message type. The feedback branch exists only on the support
		 * side, so a right-hand item of that type gets no content view.
		 */
		public void Populate(final Conversations item, View view,
				final Activity mActivity, final int position) {
			// Listeners read HolderView.this.position when they are tapped, so the ConvIndex they
			// broadcast is the list index this holder was last bound to.
			this.position = position;

			if (item.isRight()) {

				llCustomer.setVisibility(View.VISIBLE);
				llSupport.setVisibility(View.GONE);
				llSurvey.setVisibility(View.GONE);
				llContentCustomer.removeAllViews();

				// Reads as name, a dot, the date, a dot, the time; Tools formats both parts from
				// the same send date.
				tvNameCustomer.setText(firstName + " " + lastName + "."
						+ Tools.getDate(Long.valueOf(item.getMiladySendDate())) + "."
						+ Tools.getTime(Long.valueOf(item.getMiladySendDate())));

				// The arrow background marks the first message of a group; other messages get the
				// plain bubble.
				if (item.getIsFirst()) {
					llContentCustomer
							.setBackgroundResource(R.drawable.img_conversation_bg_right_arrow);
				} else {

					llContentCustomer
							.setBackgroundResource(R.drawable.img_conversation_bg_right);
				}

				// Text messages show the bubble text only, plus the row's command icon when
				// sending failed.
				if (item.getMessageType() == Conversations.type_msg_text) {

					llContentCustomer.addView(tvCommentCustomer);
					tvCommentCustomer.setText(item.getConversation());

					// message status
					imgCommandCustomer.setVisibility(View.GONE);
					// The icon is hidden first and shown only on failure, because
					// imgCommandCustomer is a row-level view that keeps the visibility of whatever
					// it showed before.
					if (item.getStateStatus() == Conversations.statusFailed) {
						imgCommandCustomer.setVisibility(View.VISIBLE);
					}

					// A retry broadcasts "Conversation" with command_retry_download; the TypeFile
					// argument 0 is not sent for this kind.
					imgCommandCustomer.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {

									sendMessage(HolderView.this.position,
											Conversations.Type_Conversation,
											Conversations.command_retry_download,
											0);
								}
							});

				} else if (item.getMessageType() == Conversations.type_msg_database) {

					// The defaults set here stay in place for any status that none of the branches
					// below handles.
					llContentCustomer.addView(llDbCustomer);
					imgBackupCustomer.setImageResource(R.drawable.img_right_db);
					pbDownloadDbCustomer.setVisibility(View.INVISIBLE);
					tvDownloadDbCustomer.setVisibility(View.VISIBLE);

					// set status customer
					if (item.getStateStatus() == Conversations.statusSuccess
							|| item.getStateStatus() == Conversations.statusDownloaded) {
						pbDownloadDbCustomer.setVisibility(View.INVISIBLE);
						tvDownloadDbCustomer.setVisibility(View.VISIBLE);
						tvDownloadDbCustomer.setText(mContext
								.getString(R.string.str_open_file));
						imgCommandCustomer.setVisibility(View.GONE);
					} else if (item.getStateStatus() == Conversations.statusSending
							|| item.getStateStatus() == Conversations.statusDownloading) {
						pbDownloadDbCustomer.setVisibility(View.VISIBLE);
						imgCommandCustomer.setVisibility(View.GONE);
						tvDownloadDbCustomer.setVisibility(View.VISIBLE);
						tvDownloadDbCustomer.setText(mContext
								.getString(R.string.str_cancel_file));

						// show downloading
						LayerDrawable layerDrawableDownload = (LayerDrawable) mContext
								.getResources().getDrawable(
										R.drawable.progress_bg);
						ScaleDrawable scaleDrawableDownload = (ScaleDrawable) (layerDrawableDownload
								.findDrawableByLayerId(android.R.id.progress));
						scaleDrawableDownload.setColorFilter(mContext
								.getResources().getColor(R.color.blue_progress),
								PorterDuff.Mode.SRC_IN);
						pbDownloadDbCustomer
								.setProgressDrawable(layerDrawableDownload);
						pbDownloadDbCustomer.setProgress(item.getProgress());

					} else if (item.getStateStatus() == Conversations.statusFailed) {
						// The sign of the support log id decides the recovery path. For example,
						// id -5 hides the label and shows the row's command icon, whose tap
						// retries the upload; id 12 shows the get-file label, whose tap retries
						// the download.
						if (item.getSupport_LogId() < 0) {
							pbDownloadDbCustomer.setVisibility(View.INVISIBLE);
							tvDownloadDbCustomer.setVisibility(View.INVISIBLE);
							imgCommandCustomer.setVisibility(View.VISIBLE);
						} else {
							pbDownloadDbCustomer.setVisibility(View.INVISIBLE);
							tvDownloadDbCustomer.setVisibility(View.VISIBLE);
							tvDownloadDbCustomer.setText(mContext.getString(R.string.str_get_file));
							imgCommandCustomer.setVisibility(View.GONE);
						}
					}

					// set name file and size
					if (item.getItemsMedia() != null) {
						tvNameDbCustomer.setText(item.getItemsMedia()
								.getFileName());

						tvSizeDbCustomer.setText(mContext
								.getString(R.string.str_size_file)
								+ " "
								+ Tools.humanReadableByteCount(mContext, item
										.getItemsMedia().getFileSize(), true));

						tvNameDbCustomer.setTextColor(mContext.getResources()
								.getColor(R.color.blue_item_one_conversation_right));
						tvSizeDbCustomer.setTextColor(mContext.getResources()
								.getColor(R.color.gray_item_second_conversation_right));

					}

					// set event
					tvDownloadDbCustomer.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (item.getStateStatus() == Conversations.statusSuccess
									|| item.getStateStatus() == Conversations.statusDownloaded) {

								// Opens the attachment by file name from MainPathFile, using the
								// stored MIME type, through whatever app handles ACTION_VIEW.
								// KeyBackgroundApp is set before the launch, and a missing handler
								// produces a toast instead of a crash.
								Intent fireIntent = new Intent(
										Intent.ACTION_VIEW);
								Uri uriFireIntent = Uri.fromFile(new File(
										MainPathFile.getFilePathWithName(
												mContext, item.getItemsMedia()
														.getFileName())));

								fireIntent
										.putExtra(
												BaseActivity.__Key_First_popup_Activity,
												true);

								// Only this customer database path adds both the first-popup extra
								// and, on tablets, the transparent extra.
								if (mModeDevice == BaseActivity.MODE_TABLET) {
									fireIntent.putExtra(
											BaseActivity.__Key_TRANSPARENT,
											true);
								}

								fireIntent.setDataAndType(uriFireIntent, item
										.getItemsMedia().getFileType());

								try {
									BaseActivity.KeyBackgroundApp = true;

									mContext.startActivity(fireIntent);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(
											mContext,
											mContext.getString(R.string.str_message_no_application),
											Toast.LENGTH_SHORT).show();
								}

							} else if (item.getStateStatus() == Conversations.statusSending) {

								sendMessage(
										HolderView.this.position,
										Conversations.Type_Upload,
										Conversations.command_cancel,
										Conversations.type_msg_database);
							} else if (item.getStateStatus() == Conversations.statusDownloading) {
								sendMessage(
										HolderView.this.position,
										Conversations.Type_Download,
										Conversations.command_cancel,
										Conversations.type_msg_database);

							} else {
								// Covers failed and any other status. For a failed item with a
								// negative log id the label is hidden, so this download retry is
								// reachable only for non-negative ids.
								sendMessage(
										HolderView.this.position,
										Conversations.Type_Download,
										Conversations.command_retry_download,
										Conversations.type_msg_database);
							}

						}
					});

					// message status
					imgCommandCustomer
							.setOnClickListener(new View.OnClickListener() {
								// Only a negative log id acts, retrying the upload; otherwise the
								// tap does nothing, matching the icon being hidden in that case.
								public void onClick(View v) {

									if (item.getSupport_LogId() < 0) {
										sendMessage(
												HolderView.this.position,
												Conversations.Type_Upload,
												Conversations.command_retry_download,
												Conversations.type_msg_database);
									}
								}
							});

				} else if (item.getMessageType() == Conversations.type_msg_picture) {
					// The old bitmap is cleared and the grey background set first, so a recycled
					// row never shows a previous message's picture.
					llContentCustomer.addView(llPictureCustomer);
					imgCustomer.setImageDrawable(null);
					imgCustomer.setBackgroundColor(mContext.getResources()
							.getColor(R.color.light_gray_conversation));
					imgCommandCustomer.setVisibility(View.GONE);

					// set picture status
					if (item.getStateStatus() == Conversations.statusSuccess
							|| item.getStateStatus() == Conversations.statusDownloaded) {

						relCommandPictureCustomer.setVisibility(View.GONE);
						// The stored attachment is looked up by support log id; a null path leaves
						// the grey background.
						if (MainPathFile.getAttachmentForConversation(item
								.getSupport_LogId()) != null) {

							Bitmap bitmap = Tools.BitmapCache
									.getBitmapForFileWithPath(MainPathFile
											.getAttachmentForConversation(item
													.getSupport_LogId()));
							imgCustomer.setImageBitmap(bitmap);
						}

					} else if (item.getStateStatus() == Conversations.statusSending
							|| item.getStateStatus() == Conversations.statusDownloading) {

						relCommandPictureCustomer.setVisibility(View.VISIBLE);
						btnCommandPictureCustomer
								.setImageResource(R.drawable.ic_btn_cancel_picture);

						if (MainPathFile
								.getAttachmentForConversation(item
										.getSupport_LogId()) != null) {
							Bitmap bitmap = Tools.BitmapCache
									.getBitmapForFileWithPath(MainPathFile
											.getAttachmentForConversation(item
													.getSupport_LogId()));
							imgCustomer.setImageBitmap(bitmap);
						}

						// When a local path exists, its bitmap replaces the attachment bitmap set
						// just above. For example, with both present, the local file is what
						// appears.
						if (item.getLocalPath() != null) {

							Bitmap bitmap = Tools.BitmapCache
									.getBitmapForFileWithPath(item
											.getLocalPath());

							imgCustomer.setImageBitmap(bitmap);
						} else {
							imgCustomer.setBackgroundColor(mContext
									.getResources().getColor(
											R.color.light_gray_conversation));
						}

						pbViewPictureCustomer.setVisibility(View.VISIBLE);
						pbViewPictureCustomer.setProgress(item.getProgress());
						pbViewPictureCustomer.start();

					} else if (item.getStateStatus() == Conversations.statusFailed) {

						relCommandPictureCustomer.setVisibility(View.VISIBLE);

						// A negative log id shows retry with the local preview, if there is one;
						// otherwise the download button appears over grey.
						if (item.getSupport_LogId() < 0) {
							btnCommandPictureCustomer
									.setImageResource(R.drawable.ic_btn_retry_picture);

							if (item.getLocalPath() != null) {
								Bitmap bitmap = Tools.BitmapCache
										.getBitmapForFileWithPath(item
												.getLocalPath());
								imgCustomer.setImageBitmap(bitmap);
							} else {
								imgCustomer.setBackgroundColor(mContext
										.getResources()
										.getColor(
												R.color.light_gray_conversation));
							}

						} else {
							btnCommandPictureCustomer
									.setImageResource(R.drawable.ic_btn_download);
							imgCustomer.setBackgroundColor(mContext
									.getResources().getColor(
											R.color.light_gray_conversation));
						}

						pbViewPictureCustomer.setVisibility(View.GONE);

					}

					// set picture info
					if (item.getItemsMedia() != null) {
						// The caption is hidden only when the description is exactly empty.
						if (item.getItemsMedia().getDescription().equals("")) {
							tvCaptionImageCustomer.setVisibility(View.GONE);

						} else {
							tvCaptionImageCustomer.setVisibility(View.VISIBLE);
							tvCaptionImageCustomer.setText(item.getItemsMedia()
									.getDescription());
						}
					}

					// command button picture
					btnCommandPictureCustomer
							.setOnClickListener(new View.OnClickListener() {
								// Success and downloaded fall through every branch, so a tap does
								// nothing; the overlay holding this button is hidden in those
								// states.
								public void onClick(View v) {

									if (item.getStateStatus() == Conversations.statusSending) {

										sendMessage(
												HolderView.this.position,
												Conversations.Type_Upload,
												Conversations.command_cancel,
												Conversations.type_msg_picture);
									} else if (item.getStateStatus() == Conversations.statusDownloading) {
										sendMessage(
												HolderView.this.position,
												Conversations.Type_Download,
												Conversations.command_cancel,
												Conversations.type_msg_picture);
									} else if (item.getStateStatus() == Conversations.statusFailed) {
										if (item.getSupport_LogId() < 0) {
											sendMessage(
													HolderView.this.position,
													Conversations.Type_Upload,
													Conversations.command_retry_download,
													Conversations.type_msg_picture);
										} else {
											sendMessage(
													HolderView.this.position,
													Conversations.Type_Download,
													Conversations.command_retry_download,
													Conversations.type_msg_picture);
										}

									}

								}
							});

					// click on image

					imgCustomer.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The viewer opens only for a finished picture and receives the
							// support log id as "Tag_SupportLog".
							if (item.getStateStatus() == Conversations.statusSuccess
									|| item.getStateStatus() == Conversations.statusDownloaded) {

								Intent intent = new Intent(mContext,
										ImageListConversation.class);
								intent.putExtra("Tag_SupportLog",
										item.getSupport_LogId());
								mContext.startActivity(intent);
							}
						}
					});

				} else if (item.getMessageType() == Conversations.type_msg_sound) {
					// The sound row hides the message retry icon; retry and cancel go through the
					// circular sound button instead.
					llContentCustomer.addView(llSoundCustomer);
					imgCommandCustomer.setVisibility(View.GONE);

					// set sound status
					if (item.getStateStatus() == Conversations.statusSuccess
							|| item.getStateStatus() == Conversations.statusDownloaded) {

						// The "00.00" placeholder is overwritten at once by the duration that
						// Tools reads from the stored attachment.
						tvTimeCustomer.setText("00.00");
						btnCommandSoundCustomer
								.setImageResource(R.drawable.ic_btn_play);
						btnCommandSoundCustomer
								.setBackgroundResource(R.drawable.bg_conversation_sound_blue_circle);

						String path_customer = MainPathFile
								.getAttachmentForConversation(item
										.getSupport_LogId());

						String timeCustomer = Tools.getDurationSound(path_customer);
						tvTimeCustomer.setText(timeCustomer);

						pbViewSoundCustomer.setVisibility(View.GONE);

					} else if (item.getStateStatus() == Conversations.statusSending
							|| item.getStateStatus() == Conversations.statusDownloading) {

						// During a transfer the time label shows the raw progress number, for
						// example "37", instead of a duration.
						tvTimeCustomer.setText(String.valueOf(item.getProgress()));
						btnCommandSoundCustomer
								.setImageResource(R.drawable.ic_btn_sound_cancel);
						btnCommandSoundCustomer
								.setBackgroundResource(R.drawable.bg_conversation_sound_white_circle);

						pbViewSoundCustomer.setVisibility(View.VISIBLE);
						pbViewSoundCustomer.setProgress(item.getProgress());
						pbViewSoundCustomer.start();

					} else if (item.getStateStatus() == Conversations.statusFailed) {
						// Both failed branches draw the same retry button; the sign of the log id
						// matters only to the tap handler.
						if (item.getSupport_LogId() < 0) {
							tvTimeCustomer.setText("00.00");
							btnCommandSoundCustomer
									.setImageResource(R.drawable.ic_btn_retry);
							btnCommandSoundCustomer
									.setBackgroundResource(R.drawable.bg_conversation_sound_red_circle);

							pbViewSoundCustomer.setVisibility(View.GONE);
						} else {
							tvTimeCustomer.setText("00.00");
							btnCommandSoundCustomer
									.setImageResource(R.drawable.ic_btn_retry);
							btnCommandSoundCustomer
									.setBackgroundResource(R.drawable.bg_conversation_sound_red_circle);

							pbViewSoundCustomer.setVisibility(View.GONE);
						}
					}

					// The caption reuses the bubble's text view and is attached only when the
					// description is non-empty. This is possible because the content container was
					// cleared at the start of the bind.
					if (item.getItemsMedia() != null) {

						tvCommentCustomer.setText(item.getItemsMedia()
								.getDescription());
						if (!TextUtils.isEmpty(item.getItemsMedia()
								.getDescription())) {
							llContentCustomer.addView(tvCommentCustomer);
						}
					}

					// btn command
					btnCommandSoundCustomer
							.setOnClickListener(new View.OnClickListener() {
								// In success or downloaded, a tap toggles playback of this
								// message's stored sound; the other states broadcast a cancel or a
								// retry.
								public void onClick(View v) {

									if (item.getStateStatus() == Conversations.statusSending) {

										sendMessage(
												HolderView.this.position,
												Conversations.Type_Upload,
												Conversations.command_cancel,
												Conversations.type_msg_sound);
									} else if (item.getStateStatus() == Conversations.statusDownloading) {
										sendMessage(
												HolderView.this.position,
												Conversations.Type_Download,
												Conversations.command_cancel,
												Conversations.type_msg_sound);
									} else if (item.getStateStatus() == Conversations.statusSuccess
											|| item.getStateStatus() == Conversations.statusDownloaded) {
										String path = MainPathFile
												.getAttachmentForConversation(item
														.getSupport_LogId());
										setPalyer(item.getSupport_LogId(), path);
									} else if (item.getStateStatus() == Conversations.statusFailed) {
										if (item.getSupport_LogId() < 0) {
											sendMessage(
													HolderView.this.position,
													Conversations.Type_Upload,
													Conversations.command_retry_download,
													Conversations.type_msg_sound);
										} else {
											sendMessage(
													HolderView.this.position,
													Conversations.Type_Download,
													Conversations.command_retry_download,
													Conversations.type_msg_sound);
										}
									}
								}
							});

					// Runs after the status branch so that, when this message is the one playing,
					// the stop icon and the live progress replace the play icon set above.
					setPlayerProgressStatus(item.getSupport_LogId(),
							btnCommandSoundCustomer, pbSoundCustomer,
							tvTimeCustomer);

				} else if (item.getMessageType() == Conversations.type_msg_file
						|| item.getMessageType() == Conversations.type_msg_video) {

					// File and video share one view and one code path, and taps on video rows
					// broadcast type_msg_file as the TypeFile.
					llContentCustomer.addView(llFileCustomer);
					imgFileCustomer.setImageResource(R.drawable.img_right_file_);
					pbDownloadFileCustomer.setVisibility(View.INVISIBLE);

					// set status file customer
					if (item.getStateStatus() == Conversations.statusSuccess
							|| item.getStateStatus() == Conversations.statusDownloaded) {
						pbDownloadFileCustomer.setVisibility(View.INVISIBLE);
						tvDownloadFileCustomer.setVisibility(View.VISIBLE);
						tvDownloadFileCustomer.setText(mContext
								.getString(R.string.str_open_file));
						imgCommandCustomer.setVisibility(View.GONE);
					} else if (item.getStateStatus() == Conversations.statusSending
							|| item.getStateStatus() == Conversations.statusDownloading) {
						pbDownloadFileCustomer.setVisibility(View.VISIBLE);
						imgCommandCustomer.setVisibility(View.GONE);
						tvDownloadFileCustomer.setVisibility(View.VISIBLE);
						tvDownloadFileCustomer.setText(mContext
								.getString(R.string.str_cancel_file));

						// show downloading
						LayerDrawable layerDrawableDownload = (LayerDrawable) mContext
								.getResources().getDrawable(
										R.drawable.progress_bg);
						ScaleDrawable scaleDrawableDownload = (ScaleDrawable) (layerDrawableDownload
								.findDrawableByLayerId(android.R.id.progress));
						scaleDrawableDownload.setColorFilter(mContext
								.getResources().getColor(R.color.blue_progress),
								PorterDuff.Mode.SRC_IN);
						pbDownloadFileCustomer
								.setProgressDrawable(layerDrawableDownload);
						pbDownloadFileCustomer.setProgress(item.getProgress());

					} else if (item.getStateStatus() == Conversations.statusFailed) {
						if (item.getSupport_LogId() < 0) {
							pbDownloadFileCustomer.setVisibility(View.INVISIBLE);
							tvDownloadFileCustomer
									.setVisibility(View.INVISIBLE);
							imgCommandCustomer.setVisibility(View.VISIBLE);
						} else {
							pbDownloadFileCustomer.setVisibility(View.INVISIBLE);
							tvDownloadFileCustomer.setVisibility(View.VISIBLE);
							tvDownloadFileCustomer.setText(mContext.getString(R.string.str_get_file));
							imgCommandCustomer.setVisibility(View.GONE);
						}
					}

					// set name file and size file
					if (item.getItemsMedia() != null) {
						tvNameFileCustomer.setText(item.getItemsMedia()
								.getFileName());
						tvSizeFileCustomer.setText(mContext
								.getString(R.string.str_size_file)
								+ " "
								+ Tools.humanReadableByteCount(mContext, item
										.getItemsMedia().getFileSize(), true));

						tvNameFileCustomer.setTextColor(mContext
								.getResources()
								.getColor(R.color.blue_item_one_conversation_right));
						tvSizeFileCustomer
								.setTextColor(mContext
										.getResources()
										.getColor(
												R.color.gray_item_second_conversation_right));

					}

					// set event download/open file customer
					tvDownloadFileCustomer
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (item.getStateStatus() == Conversations.statusSuccess
											|| item.getStateStatus() == Conversations.statusDownloaded) {

										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										Uri uri = Uri
												.fromFile(new File(
														MainPathFile
																.getFilePathWithName(
																		mContext,
																		item.getItemsMedia()
																				.getFileName())));

										intent.setDataAndType(uri,
												item.getItemsMedia()
														.getFileType());

										try {
											BaseActivity.KeyBackgroundApp = true;
											mContext.startActivity(intent);
										} catch (ActivityNotFoundException e) {
											Toast.makeText(
													mContext,
													mContext.getString(R.string.str_message_no_application),
													Toast.LENGTH_SHORT).show();
										}

									} else if (item.getStateStatus() == Conversations.statusDownloading) {
										sendMessage(
												HolderView.this.position,
												Conversations.Type_Download,
												Conversations.command_cancel,
												Conversations.type_msg_file);
									} else if (item.getStateStatus() == Conversations.statusSending) {
										sendMessage(
												HolderView.this.position,
												Conversations.Type_Upload,
												Conversations.command_cancel,
												Conversations.type_msg_file);
									} else {
										sendMessage(
												HolderView.this.position,
												Conversations.Type_Download,
												Conversations.command_retry_download,
												Conversations.type_msg_file);
									}
								}
							});

					imgCommandCustomer
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {

									if (item.getSupport_LogId() < 0) {
										sendMessage(
												HolderView.this.position,
												Conversations.Type_Upload,
												Conversations.command_retry_download,
												Conversations.type_msg_file);
									}
								}
							});
				}

				// These checks run in order and each later match replaces the earlier icon, so the
				// read flag wins over everything. For example, a successful message that was read
				// shows the delivered icon.
				if (item.getStateStatus() == Conversations.statusSending) {
					tvNameCustomer
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.img_conversation_sending, 0, 0,
									0);
				}
				if (item.getStateStatus() == Conversations.statusSuccess
						|| item.getStateStatus() == Conversations.statusDownloaded
						|| item.getStateStatus() == Conversations.statusRecived) {
					tvNameCustomer.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.img_conversation_send, 0, 0, 0);
				}
				if (item.getStateStatus() == Conversations.statusFailed) {
					tvNameCustomer
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.img_conversation_retry, 0, 0, 0);
				}
				if (item.isReadFlag()) {
					tvNameCustomer
							.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_conversation_delivered, 0, 0, 0);
				}

			} else {

				// Support side: the avatar and the support name replace the stored user name.
				llSupport.setVisibility(View.VISIBLE);
				llCustomer.setVisibility(View.GONE);
				llSurvey.setVisibility(View.GONE);
				llContentSupport.removeAllViews();

				// Universal Image Loader fetches the avatar with the shared options, falling back
				// to user1 for an empty path or a failure.
				ImageLoader.getInstance().displayImage(item.getPathAvatar(),
						imgAvatarSupport, options);

				tvNameSupport.setText(item.getNameSupport() + "."
						+ Tools.getDate(Long.valueOf(item.getMiladySendDate())) + "."
						+ Tools.getTime(Long.valueOf(item.getMiladySendDate())));

				if (item.getIsFirst()) {
					llContentSupport
							.setBackgroundResource(R.drawable.img_conversation_bg_left_arrow);
				} else {
					llContentSupport
							.setBackgroundResource(R.drawable.img_conversation_bg_left);
				}

				// Support text bubbles have no retry control.
				if (item.getMessageType() == Conversations.type_msg_text) {

					llContentSupport.addView(tvCommentSupport);
					tvCommentSupport.setText(item.getConversation());

				} else if (item.getMessageType() == Conversations.type_msg_database) {
					llContentSupport.addView(llDbSupport);

					// Only the downloaded, downloading and failed statuses change these views; the
					// support side has no sending state.
					if (item.getStateStatus() == Conversations.statusDownloaded) {
						pbDownloadDbSupport.setVisibility(View.INVISIBLE);
						tvDownloadDbSupport.setVisibility(View.VISIBLE);
						tvDownloadDbSupport.setText(mContext
								.getString(R.string.str_open_file));
					} else if (item.getStateStatus() == Conversations.statusDownloading) {
						pbDownloadDbSupport.setVisibility(View.VISIBLE);
						tvDownloadDbSupport.setVisibility(View.VISIBLE);
						tvDownloadDbSupport.setText(mContext
								.getString(R.string.str_cancel_file));

						LayerDrawable layerDrawableDownload = (LayerDrawable) mContext
								.getResources().getDrawable(
										R.drawable.progress_bg);
						ScaleDrawable scaleDrawableDownload = (ScaleDrawable) (layerDrawableDownload
								.findDrawableByLayerId(android.R.id.progress));
						scaleDrawableDownload
								.setColorFilter(
										mContext.getResources().getColor(
												R.color.blue_progress),
										PorterDuff.Mode.SRC_IN);
						pbDownloadDbSupport
								.setProgressDrawable(layerDrawableDownload);
						pbDownloadDbSupport.setProgress(item.getProgress());

					} else if (item.getStateStatus() == Conversations.statusFailed) {
						pbDownloadDbSupport.setVisibility(View.INVISIBLE);
						tvDownloadDbSupport.setVisibility(View.VISIBLE);
						tvDownloadDbSupport.setText(mContext
								.getString(R.string.str_get_file));
					}

					if (item.getItemsMedia() != null) {
						tvNameDbSupport.setText(item.getItemsMedia()
								.getFileName());

						tvSizeDbSupport.setText(mContext
								.getString(R.string.str_size_file)
								+ " "
								+ Tools.humanReadableByteCount(mContext, item
										.getItemsMedia().getFileSize(), true));

						tvNameDbSupport.setTextColor(mContext.getResources()
								.getColor(
										R.color.blue_item_one_conversation_left));
						tvSizeDbSupport
								.setTextColor(mContext
										.getResources()
										.getColor(
												R.color.gray_item_second_conversation_left));

					}

					// event on download button

					tvDownloadDbSupport
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									// Opening from the support side adds only the tablet
									// transparent extra, not the first-popup extra.
									if (item.getStateStatus() == Conversations.statusDownloaded) {

										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										Uri uri = Uri
												.fromFile(new File(
														MainPathFile
																.getFilePathWithName(
																		mContext,
																		item.getItemsMedia()
																				.getFileName())));

										if (mModeDevice == BaseActivity.MODE_TABLET) {
											intent.putExtra(
													BaseActivity.__Key_TRANSPARENT,
													true);
										}

										intent.setDataAndType(uri, item
												.getItemsMedia().getFileType());

										try {

											BaseActivity.KeyBackgroundApp = true;

											mContext.startActivity(intent);

										} catch (ActivityNotFoundException e) {
											Toast.makeText(
													mContext,
													mContext.getString(R.string.str_message_no_application),
													Toast.LENGTH_SHORT).show();
										}

									} else if (item.getStateStatus() == Conversations.statusDownloading) {
										// canceled
										sendMessage(
												HolderView.this.position,
												Conversations.Type_Download,
												Conversations.command_cancel,
												Conversations.type_msg_database);
									} else {
										sendMessage(
												HolderView.this.position,
												Conversations.Type_Download,
												Conversations.command_retry_download,
												Conversations.type_msg_database);
									}
								}
							});
				} else if (item.getMessageType() == Conversations.type_msg_picture) {
					// The status branch runs first, then the media block below picks the bitmap
					// again, preferring the stored attachment over the local path. For example, a
					// downloading picture whose attachment already exists ends up showing that
					// attachment.
					llContentSupport.addView(llPictureSupport);

					if (item.getStateStatus() == Conversations.statusDownloading) {
						// download picture
						relCommandPictureSupport.setVisibility(View.VISIBLE);
						imgSupport.setBackgroundColor(mContext.getResources()
								.getColor(R.color.light_gray_conversation));

						btnCommandPictureSupport
								.setImageResource(R.drawable.ic_btn_cancel_picture);

						pbViewPictureSupport.setVisibility(View.VISIBLE);
						pbViewPictureSupport.setProgress(item.getProgress());
						pbViewPictureSupport.start();

					} else if (item.getStateStatus() == Conversations.statusDownloaded) {
						// download completed
						relCommandPictureSupport.setVisibility(View.GONE);
						imgSupport.setImageDrawable(null);
						imgSupport.setBackgroundColor(mContext.getResources()
								.getColor(R.color.light_gray_conversation));

						if (MainPathFile.getAttachmentForConversation(item
								.getSupport_LogId()) != null) {
							Bitmap bitmap = Tools.BitmapCache
									.getBitmapForFileWithPath(MainPathFile
											.getAttachmentForConversation(item
													.getSupport_LogId()));
							imgSupport.setImageBitmap(bitmap);
						}

						// Inside this branch the local path wins over the attachment, the reverse
						// of the order in the media block that follows.
						if (item.getLocalPath() != null) {

							Bitmap bitmap = Tools.BitmapCache
									.getBitmapForFileWithPath(item
											.getLocalPath());

							imgSupport.setImageBitmap(bitmap);
						} else {
							imgSupport.setBackgroundColor(mContext
									.getResources().getColor(
											R.color.light_gray_conversation));
						}
					} else if (item.getStateStatus() == Conversations.statusFailed) {
						// download failed
						relCommandPictureSupport.setVisibility(View.VISIBLE);

						btnCommandPictureSupport
								.setImageResource(R.drawable.ic_btn_download);
						imgSupport.setBackgroundColor(mContext.getResources()
								.getColor(R.color.light_gray_conversation));

						pbViewPictureSupport.setVisibility(View.GONE);
					}

					if (item.getItemsMedia() != null) {

						// This choice runs whenever media info exists, so it overrides whatever
						// bitmap the status branch set.
						if (MainPathFile.getAttachmentForConversation(item
								.getSupport_LogId()) != null) {
							Bitmap bitmap = Tools.BitmapCache
									.getBitmapForFileWithPath(MainPathFile
											.getAttachmentForConversation(item
													.getSupport_LogId()));
							imgSupport.setImageBitmap(bitmap);
						} else if (item.getLocalPath() != null) {
							Bitmap bitmap = Tools.BitmapCache
									.getBitmapForFileWithPath(item
											.getLocalPath());
							imgSupport.setImageBitmap(bitmap);
						} else {
							imgSupport.setBackgroundColor(mContext
									.getResources().getColor(
											R.color.light_gray_conversation));
						}

						if (item.getItemsMedia().getDescription().equals("")) {
							tvCaptionImageSupport.setVisibility(View.GONE);

						} else {
							tvCaptionImageSupport.setVisibility(View.VISIBLE);
							tvCaptionImageSupport.setText(item.getItemsMedia()
									.getDescription());
						}

						// on click button
						btnCommandPictureSupport
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {

										// A downloaded picture's button does nothing; only cancel
										// and retry act here.
										if (item.getStateStatus() == Conversations.statusDownloading) {
											sendMessage(
													HolderView.this.position,
													Conversations.Type_Download,
													Conversations.command_cancel,
													Conversations.type_msg_picture);
										} else if (item.getStateStatus() == Conversations.statusFailed) {
											sendMessage(
													HolderView.this.position,
													Conversations.Type_Download,
													Conversations.command_retry_download,
													Conversations.type_msg_picture);
										}

									}
								});

						// click on image
						imgSupport.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The viewer opens only for downloaded pictures.
								if (item.getStateStatus() == Conversations.statusDownloaded) {

									Intent intent = new Intent(mContext,
											ImageListConversation.class);
									intent.putExtra("Tag_SupportLog",
											item.getSupport_LogId());
									mContext.startActivity(intent);
								}
							}
						});
					}

				} else if (item.getMessageType() == Conversations.type_msg_sound) {

					llContentSupport.addView(llSoundSupport);

					// Support sounds can only be downloaded, downloading or failed here.
					if (item.getStateStatus() == Conversations.statusDownloaded) {
						btnCommandSoundSupport
								.setImageResource(R.drawable.ic_btn_play);
						btnCommandSoundSupport
								.setBackgroundResource(R.drawable.bg_conversation_sound_blue_circle);

						String path_blue = MainPathFile
								.getAttachmentForConversation(item
										.getSupport_LogId());
						String timeBlue = Tools
								.getDurationSound(path_blue);

						tvTimeSupport.setText(timeBlue);
						pbViewSoundSupport.setVisibility(View.GONE);

					} else if (item.getStateStatus() == Conversations.statusDownloading) {

						tvTimeSupport.setText(String.valueOf(item.getProgress()));
						btnCommandSoundSupport
								.setImageResource(R.drawable.ic_btn_sound_cancel);
						btnCommandSoundSupport
								.setBackgroundResource(R.drawable.bg_conversation_sound_white_circle);

						pbViewSoundSupport.setVisibility(View.VISIBLE);
						pbViewSoundSupport.setProgress(item.getProgress());
						pbViewSoundSupport.start();

					} else if (item.getStateStatus() == Conversations.statusFailed) {

						tvTimeSupport.setText("00.00");
						btnCommandSoundSupport
								.setImageResource(R.drawable.ic_btn_retry);
						btnCommandSoundSupport
								.setBackgroundResource(R.drawable.bg_conversation_sound_red_circle);

						pbViewSoundSupport.setVisibility(View.GONE);

					}

					btnCommandSoundSupport
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {

									// A downloaded sound toggles playback; a failed one always
									// retries the download.
									if (item.getStateStatus() == Conversations.statusDownloading) {
										sendMessage(
												HolderView.this.position,
												Conversations.Type_Download,
												Conversations.command_cancel,
												Conversations.type_msg_sound);
									} else if (item.getStateStatus() == Conversations.statusFailed) {
										sendMessage(
												HolderView.this.position,
												Conversations.Type_Download,
												Conversations.command_retry_download,
												Conversations.type_msg_sound);
									} else if (item.getStateStatus() == Conversations.statusDownloaded) {
										String path = MainPathFile
												.getAttachmentForConversation(item
														.getSupport_LogId());
										setPalyer(item.getSupport_LogId(), path);
									}
								}
							});

					setPlayerProgressStatus(item.getSupport_LogId(),
							btnCommandSoundSupport, pbSoundSupport,
							tvTimeSupport);

				} else if (item.getMessageType() == Conversations.type_msg_file
						|| item.getMessageType() == Conversations.type_msg_video) {

					// Support file and video rows share the file layout and open without any
					// extras.
					llContentSupport.addView(llFileSupport);

					if (item.getStateStatus() == Conversations.statusDownloaded) {
						pbDownloadFileSupport.setVisibility(View.INVISIBLE);
						tvDownloadFileSupport.setVisibility(View.VISIBLE);
						tvDownloadFileSupport.setText(mContext
								.getString(R.string.str_open_file));
					} else if (item.getStateStatus() == Conversations.statusDownloading) {
						pbDownloadFileSupport.setVisibility(View.VISIBLE);
						tvDownloadFileSupport.setVisibility(View.VISIBLE);
						tvDownloadFileSupport.setText(mContext
								.getString(R.string.str_cancel_file));

						LayerDrawable layerDrawableDownload = (LayerDrawable) mContext
								.getResources().getDrawable(
										R.drawable.progress_bg);
						ScaleDrawable scaleDrawableDownload = (ScaleDrawable) (layerDrawableDownload
								.findDrawableByLayerId(android.R.id.progress));
						scaleDrawableDownload
								.setColorFilter(
										mContext.getResources().getColor(
												R.color.blue_progress),
										PorterDuff.Mode.SRC_IN);
						pbDownloadFileSupport
								.setProgressDrawable(layerDrawableDownload);
						pbDownloadFileSupport.setProgress(item.getProgress());

					} else if (item.getStateStatus() == Conversations.statusFailed) {
						pbDownloadFileSupport.setVisibility(View.INVISIBLE);
						tvDownloadFileSupport.setVisibility(View.VISIBLE);
						tvDownloadFileSupport.setText(mContext
								.getString(R.string.str_get_file));
					}

					if (item.getItemsMedia() != null) {
						tvNameFileSupport.setText(item.getItemsMedia()
								.getFileName());

						tvSizeFileSupport.setText(mContext
								.getString(R.string.str_size_file)
								+ " "
								+ Tools.humanReadableByteCount(mContext, item
										.getItemsMedia().getFileSize(), true));

						tvNameFileSupport.setTextColor(mContext.getResources()
								.getColor(
										R.color.blue_item_one_conversation_left));
						tvSizeFileSupport
								.setTextColor(mContext
										.getResources()
										.getColor(
												R.color.gray_item_second_conversation_left));

					}

					tvDownloadFileSupport
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (item.getStateStatus() == Conversations.statusDownloaded) {

										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										Uri uri = Uri
												.fromFile(new File(
														MainPathFile
																.getFilePathWithName(
																		mContext,
																		item.getItemsMedia()
																				.getFileName())));

										intent.setDataAndType(uri,
												item.getItemsMedia()
														.getFileType());

										try {
											BaseActivity.KeyBackgroundApp = true;
											mContext.startActivity(intent);
										} catch (ActivityNotFoundException e) {
											Toast.makeText(
													mContext,
													mContext.getString(R.string.str_message_no_application),
													Toast.LENGTH_SHORT).show();
										}

									} else if (item.getStateStatus() == Conversations.statusDownloading) {
										sendMessage(
												HolderView.this.position,
												Conversations.Type_Download,
												Conversations.command_cancel,
												Conversations.type_msg_file);
									} else {
										sendMessage(
												HolderView.this.position,
												Conversations.Type_Download,
												Conversations.command_retry_download,
												Conversations.type_msg_file);
									}
								}
							});

				} else if (item.getMessageType() == Conversations.type_msg_feedback) {
					// feedback message
					llCustomer.setVisibility(View.GONE);
					// The feedback type replaces the whole row with the survey section, hiding
					// both bubbles.
					llSupport.setVisibility(View.GONE);
					llSurvey.setVisibility(View.VISIBLE);
					llContentSurvey.removeAllViews();

					// Any exception while building the survey stops the remaining rows and the
					// send-button setup without a message; the survey view is still attached
					// below.
					try {
						List<SurveyInfo> arraySurveyInfo = new ArrayList<SurveyInfo>();
						// A working copy of the questions; the listeners write this copy back into
						// the item with setLstSurveyInfo.
						arraySurveyInfo.addAll(item.getLstSurveyInfo());
						item.getSupport_LogId();
						// Captured as final so that both listeners can loop over every question.
						final int lngSurveyInfo = arraySurveyInfo.size();

						// Questions are rebuilt from scratch on every bind, so no row from the
						// previous item survives.
						llQuestions.removeAllViews();

						tvSend.setTypeface(BaseActivity.font_yekan);
						SurveyOptionsInfo surveyOptionInfo = null;
						List<SurveyOptionsInfo> arrayOptionSelectFromClient = null;

						for (int i = 0; i < lngSurveyInfo; i++) {

							final int sId = arraySurveyInfo.get(i).getSid();

							LinearLayout tRow = new LinearLayout(mContext);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							// The ids follow fixed bases: row 100+i, question 200+i, editor 300+i,
							// group 400+i, radio 500+n. For example, the third question gets 102,
							// 202, 302 and 402. Rows, texts, editors and groups carry the
							// question's sId as their tag.
							tRow.setId(100 + i);
							tRow.setTag(sId);
							tRow.setLayoutParams(layoutParams);
							tRow.setOrientation(LinearLayout.VERTICAL);

							TextView tvQuestion = new TextView(mContext);
							tvQuestion
									.setLayoutParams(new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT));
							tvQuestion.setId(200 + i);
							tvQuestion.setTag(sId);
							tvQuestion.setText((i + 1) + " - "
									+ arraySurveyInfo.get(i).getName());
							tvQuestion.setTypeface(BaseActivity.font_yekan);

							// ///////// edittext
							txt_description = new EditText(mContext);
							// The editor is 100 pixels tall, padded at the top and right by
							// SmallSize; the text size 12 is in scaled pixels.
							LinearLayout.LayoutParams edttxt = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, 100);

							txt_description.setLayoutParams(edttxt);
							txt_description.setId(300 + i);
							txt_description.setTag(sId);
							txt_description
									.setPadding(
											0,
											mContext.getResources()
													.getDimensionPixelSize(
															R.dimen.SmallSize),
											mContext.getResources()
													.getDimensionPixelSize(
															R.dimen.SmallSize),
											0);
							txt_description
									.setHint(R.string.str_more_description);
							txt_description.setMinLines(3);
							txt_description.setSingleLine(false);
							txt_description.setTypeface(BaseActivity.font_yekan);
							txt_description
									.setBackgroundResource(R.drawable.bg_text_survey);
							txt_description.setTextSize(12);
							txt_description.setGravity(Gravity.TOP);
							txt_description.setText("");

							// A vertical, right-aligned group with NormalSize margins above and
							// below.
							rg_question = new RadioGroup(mContext);
							RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
									RadioGroup.LayoutParams.MATCH_PARENT,
									RadioGroup.LayoutParams.WRAP_CONTENT);
							params.setMargins(
									0,
									mContext.getResources()
											.getDimensionPixelSize(
													R.dimen.NormalSize),
									0,
									mContext.getResources()
											.getDimensionPixelSize(
													R.dimen.NormalSize));
							rg_question.setId(400 + i);
							rg_question.setTag(sId);
							rg_question.setLayoutParams(params);
							rg_question.setOrientation(LinearLayout.VERTICAL);
							rg_question.setSaveEnabled(true);
							rg_question.setGravity(Gravity.RIGHT);

							// The children are added in the order question, radio group, editor,
							// and getArrayOptionSelectFromClient reads children 1 and 2 by index,
							// so that order must stay.
							tRow.addView(tvQuestion);

							// After this copy, surveyOptionInfo holds the last saved answer and is
							// non-null only when the question has saved answers; the code below
							// uses it as that flag.
							List<SurveyOptionsInfo> surveyOptionsInfos = arraySurveyInfo
									.get(i).getLstSurveyOptionInfo();
							List<Options> arrayOptions = arraySurveyInfo.get(i)
									.getLstOptions();

							int lngList = arrayOptions.size();
							arrayOptionSelectFromClient = new ArrayList<SurveyOptionsInfo>();
							surveyOptionInfo = null;

							if (surveyOptionsInfos != null) {

								for (int h = 0; h < surveyOptionsInfos.size(); h++) {
									surveyOptionInfo = surveyOptionsInfos
											.get(h);
									arrayOptionSelectFromClient
											.add(surveyOptionInfo);
								}
							}

							// A new list is created for each question, but the listeners use the
							// field itself, so when they run they work on the list created last.
							arrayAnswerClientOptionsInfo = new ArrayList<SurveyOptionsInfo>();

							rg_question
									.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

										@Override
										public void onCheckedChanged(
												RadioGroup group, int checkedId) {

											// A checked id that resolves to no view, such as the
											// -1 reported after clearing, is ignored.
											if (group
													.findViewById(group
															.getCheckedRadioButtonId()) == null) {
												return;
											}

											// Forces a single selection by checking only the child
											// whose id matches; every child of the group is a
											// RadioButton added below.
											for (int i = 0; i < group
													.getChildCount(); i++) {
												RadioButton radioButton = (RadioButton) group
														.getChildAt(i);
												if (radioButton.getId() != checkedId) {
													radioButton
															.setChecked(false);
												} else {
													radioButton
															.setChecked(true);
												}
											}

											// update arrayAnswerClientOption
											arrayAnswerClientOptionsInfo
													.clear();
											// group.getParent() is the row and its parent is the
											// question list; the whole list is re-read, so every
											// question's answer is rebuilt, not just this one.
											arrayAnswerClientOptionsInfo
													.addAll(getArrayOptionSelectFromClient((View) group
															.getParent()
															.getParent()));

											// The same answer list is assigned to every question,
											// so each one carries the answers to all of them; the
											// send button checks only the first question's list.
											for (int i = 0; i < lngSurveyInfo; i++) {
												arraySurveyInfo
														.get(i)
														.setLstSurveyOptionInfo(
																arrayAnswerClientOptionsInfo);
											}

											item.setLstSurveyInfo(arraySurveyInfo);

										}
									});

							for (int rb = 0; rb < lngList; rb++) {
								RadioButton rb1 = new RadioButton(mContext);
								int optionId = arrayOptions.get(rb)
										.getOptionId();
								rb1.setTag(optionId);
								// Ids restart at 500 in each group; a lookup through a group
								// resolves to that group's own child.
								rb1.setId(rb + 500);
								rb1.setText(arrayOptions.get(rb).getsOptions());
								RadioGroup.LayoutParams params1 = new RadioGroup.LayoutParams(
										RadioGroup.LayoutParams.WRAP_CONTENT,
										RadioGroup.LayoutParams.WRAP_CONTENT);
								params1.setMargins(5, 5, 5, 5);
								rb1.setLayoutParams(params1);
								// hide the default button and draw the selector on the right
								rb1.setButtonDrawable(new StateListDrawable());
								rb1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
								rb1.setCompoundDrawablePadding(5);

								rb1.setCompoundDrawablesWithIntrinsicBounds(
										0,
										0,
										R.drawable.sml_ui_radiobutton_theme_blue_selector,
										0);
								rb1.setTypeface(BaseActivity.font_yekan);
								rb1.setTextSize(12);
								rb1.setChecked(false);
								rb1.setEnabled(true);

								// Restores a saved choice when both the option id and the sId
								// match. Each saved entry overwrites the enabled flag, so the last
								// entry decides: "local" keeps the button editable, any other send
								// date locks it. For example, a saved entry for option 7, sId 3,
								// with send date "local" checks the button tagged 7.
								if (surveyOptionInfo != null) {
									for (int op = 0; op < arrayOptionSelectFromClient
											.size(); op++) {
										if (arrayOptionSelectFromClient.get(op)
												.getOptionId() == optionId
												&& arrayOptionSelectFromClient
														.get(op).getSId() == sId) {
											rb1.setChecked(true);
										}

										if (arrayOptionSelectFromClient.get(op)
												.getSendDate().equals("local")) {
											rb1.setEnabled(true);
										} else {
											rb1.setEnabled(false);
										}
									}
								}

								rg_question.addView(rb1);

							}

							// The comment comes from the saved entry for this question, and, as
							// with the radio buttons, the last entry's send date decides whether
							// the editor stays editable.
							if (surveyOptionInfo != null) {
								for (int op = 0; op < arrayOptionSelectFromClient
										.size(); op++) {
									if (arrayOptionSelectFromClient.get(op)
											.getSId() == arraySurveyInfo.get(i)
											.getSid()) {
										txt_description
												.setText(arrayOptionSelectFromClient
														.get(op).getComment());
									}

									if (arrayOptionSelectFromClient.get(op)
											.getSendDate().equals("local")) {
										txt_description.setEnabled(true);
									} else {
										txt_description.setEnabled(false);
									}
								}
							}

							tRow.addView(rg_question);
							tRow.addView(txt_description);
							// The watcher is added after the editor's text is set, so restoring a
							// saved comment does not write back into the item during the bind.
							txt_description
									.addTextChangedListener(new TextWatcher() {

										public void afterTextChanged(
												Editable s) {
											arrayAnswerClientOptionsInfo
													.clear();
											arrayAnswerClientOptionsInfo
													.addAll(getArrayOptionSelectFromClient((View) txt_description
															.getParent()
															.getParent()));

											for (int i = 0; i < lngSurveyInfo; i++) {
												arraySurveyInfo
														.get(i)
														.setLstSurveyOptionInfo(
																arrayAnswerClientOptionsInfo);
											}

											item.setLstSurveyInfo(arraySurveyInfo);

										}

										public void beforeTextChanged(
												CharSequence s, int start,
												int count, int after) {

										}

										public void onTextChanged(
												CharSequence s, int start,
												int before, int count) {

										}
									});
							llQuestions.addView(tRow);
						}

						tvSend.setText(mContext
								.getString(R.string.str_send_opinion));

						// Uses the saved entries of the last question built. Any "local" entry
						// enables sending; if every entry has a real send date, the button reads
						// save and is disabled; with no entries, the enabled state is left
						// unchanged.
						if (arrayOptionSelectFromClient.size() != 0) {
							boolean isBlueReady = false;
							for (int i = 0; i < arrayOptionSelectFromClient
									.size(); i++) {
								if (arrayOptionSelectFromClient.get(i)
										.getSendDate().equals("local")) {
									isBlueReady = true;
								}
							}

							if (isBlueReady) {
								tvSend.setText(mContext
										.getString(R.string.str_send_opinion));
								tvSend.setEnabled(true);
							} else {
								tvSend.setText(mContext
										.getString(R.string.str_save_survey));
								tvSend.setEnabled(false);
							}
						}
					} catch (Exception ex) {

					}

					// Attached after the try block, so the form appears even if building it threw
					// part-way.
					llContentSurvey.addView(relSurvey);

					tvSend.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Set before sendMessage, which reads the field, so the FeedBack
							// broadcast carries this item's ticket code.
							TicketCode = item.ticket.getTiketCode();
							// A non-empty first-question list means at least one answer was
							// recorded, since the listeners give every question the full list;
							// otherwise command_error is broadcast.
							if (((SurveyInfo) item.getLstSurveyInfo().get(0))
									.getLstSurveyOptionInfo().size() != 0) {
								sendMessage(HolderView.this.position,
										Conversations.Type_Feedback,
										Conversations.command_send, 0);
							} else {
								sendMessage(HolderView.this.position,
										Conversations.Type_Feedback,
										Conversations.command_error, 0);
							}
						}
					});

				}
			}
		}
	}

	/**
	 * Decodes the whole array; BitmapFactory returns null when the bytes do not form an image it
	 * can decode.
	 */
	public Bitmap decodeToBitmap(byte[] decodedByte) {
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	/**
	 * class for update status sound file
	 */

	private class PlaybackUpdater implements Runnable {
		/**
		 * The bar and label of the row showing the playing sound; both are null when no bound row
		 * shows it, and run then does nothing and does not reschedule.
		 */
		public ProgressBar mBarToUpdate = null;
		public TextView tvTime = null;

		@Override
		public void run() {
			// Stops when nothing is playing (-1) or no row is attached.
			if (Act_Conversation_Ticket.mPlayingPosition != -1 && mBarToUpdate != null) {

				// Tinted on every tick, the same way as the transfer bars.
				LayerDrawable layerDrawable = (LayerDrawable) mContext
						.getResources().getDrawable(R.drawable.progress_bg);
				ScaleDrawable scaleDrawable = (ScaleDrawable) (layerDrawable
						.findDrawableByLayerId(android.R.id.progress));
				scaleDrawable.setColorFilter(mContext.getResources().getColor(
						R.color.blue_progress), PorterDuff.Mode.SRC_IN);

				mBarToUpdate.setProgressDrawable(layerDrawable);

				// Percentage of elapsed time: 1500 ms into a 6000 ms sound gives 1500 × 100 / 6000
				// = 25.
				int mPlayerProgress = MATH.round(Act_Conversation_Ticket.mPlayer.getCurrentPosition()
						* 100.0F
						/ Act_Conversation_Ticket.mPlayer.getDuration());

				// Keeps the larger value, so the bar does not move backwards. For example, a bar
				// at 40 stays at 40 when the computed value is 25.
				mBarToUpdate.setProgress(mBarToUpdate.getProgress() > mPlayerProgress ? mBarToUpdate
						.getProgress() : mPlayerProgress);

				// tvTime is assigned together with mBarToUpdate, so it is set whenever this point
				// is reached.
				tvTime.setText(setProgressText());

				// Reschedules itself every 500 ms; clearing the fields or the playing id ends the
				// chain at the next run.
				seekHandler.postDelayed(this, 500);
			}
		}
	}

	/**
	 * Clears the playing id and the updater targets first, so a pending run exits, then stops the
	 * player. The stopped state makes the next tap reload the data source, and rebinding redraws
	 * the sound rows with play icons from their status branches.
	 */
	public void stopPlayback() {
		Act_Conversation_Ticket.mPlayingPosition = -1;
		mProgressUpdater.mBarToUpdate = null;
		mProgressUpdater.tvTime = null;

		Act_Conversation_Ticket.mPlayer.stop();
		MP_isPlaying = MP_Stop;

		getAdapter().notifyDataSetChanged();
	}

	/**
	 * Maps the kind to an action name; Upload and Download also carry TypeFile, while the value
	 * passed for Conversation and FeedBack is never sent. Every caller here passes one of the four
	 * kinds. ConvIndex is the list index, TypeCommand the command and TicketCode the adapter's
	 * current field.
	 */
	private void sendMessage(int position, int TypeMessage,
			int commandMessage, int TypeFile) {

		Intent intent = null;

		if (TypeMessage == Conversations.Type_Upload) {
			intent = new Intent("Upload");
			intent.putExtra("TypeFile", TypeFile);
		} else if (TypeMessage == Conversations.Type_Download) {
			intent = new Intent("Download");
			intent.putExtra("TypeFile", TypeFile);
		} else if (TypeMessage == Conversations.Type_Conversation) {
			intent = new Intent("Conversation");
		} else if (TypeMessage == Conversations.Type_Feedback) {
			intent = new Intent("FeedBack");
		}

		intent.putExtra("ConvIndex", position);
		intent.putExtra("TypeCommand", commandMessage);
		intent.putExtra("TicketCode", TicketCode);

		// Delivered only to receivers registered with LocalBroadcastManager in this process.
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

	}

	// ***********************sound********************
	private String setProgressText() {
		// The label shows the elapsed position, formatted by Tools.getFormatMiliSecond, not the
		// remaining time.
		Act_Conversation_Ticket.mPlayer.getDuration();
		int progress = Act_Conversation_Ticket.mPlayer.getCurrentPosition();
		return Tools.getFormatMiliSecond(progress);
	}

	// show play state and progress of the sound at this position
	private void setPlayerProgressStatus(int position, ImageView button,
			ProgressBar progressBar, TextView tvTime) {

		// The position argument is a support log id, and mPlayingPosition holds a log id too, not
		// a list index. A match makes this row's bar and label the updater's targets and schedules
		// a run after 100 ms.
		if (position == Act_Conversation_Ticket.mPlayingPosition) {

			// A paused sound that is still current shows the play icon, while a playing one shows
			// stop.
			if (MP_isPlaying == MP_Play) {
				button.setImageResource(R.drawable.ic_btn_stop);
			} else {
				button.setImageResource(R.drawable.ic_btn_play);
			}

			mProgressUpdater.mBarToUpdate = progressBar;
			mProgressUpdater.tvTime = tvTime;
			seekHandler.postDelayed(mProgressUpdater, 100);

		} else {
			progressBar.setProgress(0);
			// A recycled row that now shows another message is detached from the updater, so the
			// playing sound's progress is not drawn into the wrong row.
			if (mProgressUpdater.mBarToUpdate == progressBar) {
				mProgressUpdater.mBarToUpdate = null;
				mProgressUpdater.tvTime = null;
				button.setImageResource(R.drawable.ic_btn_play);

			}
		}
	}

	// set player sound
	private void setPalyer(int position, String path) {

		// A null path does nothing. Tapping the same id moves playing to paused, then paused back
		// to playing without a reload; from stopped it reloads first. A different id resets the
		// player and starts the new source from the beginning.
		if (path != null) {
			try {

				if (Act_Conversation_Ticket.mPlayingPosition == position) {
					if (MP_isPlaying == MP_Play) {
						Act_Conversation_Ticket.mPlayer.pause();
						MP_isPlaying = MP_Pause;
					} else {
						if (MP_isPlaying == MP_Stop) {
							Act_Conversation_Ticket.mPlayer.reset();
							Act_Conversation_Ticket.mPlayer.setDataSource(path);
							Act_Conversation_Ticket.mPlayer.prepare();
						}
						Act_Conversation_Ticket.mPlayer.start();
						MP_isPlaying = MP_Play;
					}
				} else {
					// reset discards the previous source; prepare is synchronous, so start follows
					// immediately.
					Act_Conversation_Ticket.mPlayer.reset();
					Act_Conversation_Ticket.mPlayer.setDataSource(path);
					Act_Conversation_Ticket.mPlayer.prepare();
					Act_Conversation_Ticket.mPlayer.start();
					MP_isPlaying = MP_Play;
				}
				// The id is recorded before the refresh, so that during rebinding
				// setPlayerProgressStatus finds this row and attaches its bar.
				Act_Conversation_Ticket.mPlayingPosition = position;
				seekHandler.postDelayed(mProgressUpdater, 500);
				getAdapter().notifyDataSetChanged();
			} catch (IOException e) {
				e.printStackTrace();
				stopPlayback();
			}
		}
	}

	/**
	 * Builds one answer record per question row, from its selected radio button and its comment.
	 * For example, question sId 3 with option 7 picked and no comment yields {option 7, sId 3,
	 * comment ""}; a row with nothing picked and no comment yields nothing.
	 */
	private List<SurveyOptionsInfo> getArrayOptionSelectFromClient(View view) {

		List<SurveyOptionsInfo> arrayAnswerClientOptionsInfo = new ArrayList<SurveyOptionsInfo>();

		// Climbs to the parent of the given view and takes its first child as the question list.
		// The callers pass the question list itself, so this relies on that list being the first
		// child of its parent.
		LinearLayout llQuestions = (LinearLayout) ((LinearLayout) view.getParent()).getChildAt(0);

		LinearLayout rgQuestion = null;

		if (llQuestions != null) {
			try {
				for (int i = 0; i < llQuestions.getChildCount(); i++) {
					SurveyOptionsInfo objSurveyOptionsInfo = new SurveyOptionsInfo();

					View view1 = ((LinearLayout) llQuestions.getChildAt(i))
							.getChildAt(1);
					View view2 = ((LinearLayout) llQuestions.getChildAt(i))
							.getChildAt(2);

					if (RadioGroup.class.isInstance(view1)) {

						rgQuestion = (LinearLayout) llQuestions.getChildAt(i);

						RadioGroup rgAnswers = (RadioGroup) rgQuestion
								.getChildAt(1);

						// Radio ids start at 500, so any checked id is positive; with nothing
						// checked the group reports -1 and the record gets zeros.
						if (rgAnswers.getCheckedRadioButtonId() > 0) {
							Object selectedTag = rgAnswers.findViewById(
									rgAnswers.getCheckedRadioButtonId())
									.getTag();
							Object selectedSId = rgAnswers.getTag();

							// The option id comes from the checked button's tag and the sId from
							// the group's tag.
							objSurveyOptionsInfo.setOptionId(Integer
									.valueOf(selectedTag.toString()));
							objSurveyOptionsInfo.setSId(Integer
									.valueOf(selectedSId.toString()));
						} else {

							objSurveyOptionsInfo.setOptionId(0);
							objSurveyOptionsInfo.setSId(0);
						}

					}
					if (EditText.class.isInstance(view2)) {

						rgQuestion = (LinearLayout) llQuestions.getChildAt(i);

						EditText txtDescription = (EditText) rgQuestion
								.getChildAt(2);

						if (txtDescription != null) {
							String comment = txtDescription.getText()
									.toString();
							Object selectedSId = txtDescription.getTag();

							objSurveyOptionsInfo.setComment(comment);
							// The editor's tag is the same sId as the group's, so this overwrite
							// keeps the record consistent.
							objSurveyOptionsInfo.setSId(Integer
									.valueOf(selectedSId.toString()));
						} else {
							// Reached only if no child exists at index 2, which the isInstance
							// check above already rules out.
							objSurveyOptionsInfo.setComment("");
							objSurveyOptionsInfo.setSId(0);
						}

					}

					// Every record is marked "local", which the bind logic reads as editable and
					// as a reason to enable sending.
					objSurveyOptionsInfo.setSendDate("local");
					// A record is kept if an option is chosen or the comment is non-empty; an
					// option id of 0 with an empty comment is dropped.
					if (objSurveyOptionsInfo.getOptionId() != 0
							|| (objSurveyOptionsInfo.getOptionId() == 0 && objSurveyOptionsInfo
									.getComment().length() != 0)) {
						arrayAnswerClientOptionsInfo
								.add(objSurveyOptionsInfo);
					}
				}

			} catch (Exception e) {
				// On any exception, such as a child that is not a LinearLayout, the error is
				// logged and the records gathered so far are returned.
				Log.w("log error", e.toString());
			}
		}
		return arrayAnswerClientOptionsInfo;
	}

	/**
	 * Returns this adapter; calling notifyDataSetChanged on it rebinds the visible rows, which
	 * reruns setPlayerProgressStatus for each sound row.
	 */
	private android.widget.ArrayAdapter getAdapter() {
		return this;
	}

}
