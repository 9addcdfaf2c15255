/*
 * Runs an icon picker with three tabs (bank icons, general icons, and a custom image) and returns
 * the choice to the caller as "Type" and "Value" result extras. The selection lives in public
 * static fields (IdSelectIcon, path, bitImage, TypeTab, CurrentPage), so it outlasts this instance
 * until setDefaultValue clears it on each exit path. A custom image moves through mFileTemp: the
 * gallery copy or camera shot is written there, handed to CropImage, and the cropped path is
 * stored. Phones show the picker full screen. Tablets size and place it as a popup from
 * hashmap_custom_layout, which a local "custom_layout" broadcast can replace at any time.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.fragment.IconFragment;
import com.galrebex.accounting.storage.DbAdapter;
import com.viewpagerindicator.TabPageIndicator;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class Act_Add_Icon extends BaseActivity {
	/**
	 * Shared temp file that the gallery copy and the camera rewrite both write to, and that
	 * StartCropImage passes to the cropper; it must be set before either result arrives.
	 */
	public static File mFileTemp;
	public static String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
	public static Bitmap bitImage;
	/**
	 * The literal string "null" marks that no cropped image exists; the save checks compare
	 * against it with equals.
	 */
	public static String path = "null";
	public static int TypeTab = ICON_TYPE_BANK;
	/**
	 * -1 means no bank or general icon is selected.
	 */
	public static int IdSelectIcon = -1;
	public static String FIRST_OPEN_ACT_KEY = "FirstOpenAct";
	/**
	 * Static, so the open tab survives recreation and onCreate can restore it; setDefaultValue
	 * resets it to 0.
	 */
	public static int CurrentPage = 0;
	private IconAdapter adapter;
	private ViewPager pager;
	private TabPageIndicator indicator;
	private static String[] CONTENT;
	private Context mContext;
	private Activity mActivity;
	private DbAdapter db;
	private RelativeLayout rvTitleBar;
	private ImageButton btnSelect;
	private ImageButton btnClose;
	private LinearLayout llMain;
	private LinearLayout llTransparent;
	private LinearLayout llBottom;
	/**
	 * InitLayout reads keys 1 to 4 as ints on tablets, so the map must hold all four there, or
	 * unboxing a missing entry throws NullPointerException.
	 */
	private HashMap<Integer, Integer> hashmap_custom_layout = new HashMap<Integer, Integer>();
	private boolean ResultTransparent = false;
	private boolean FirstPopupActivity = false;
	/**
	 * ModeDevice decides which branch initialise and InitLayout take.
	 */
	private int ModeTablet,ModeDevice;	
	public Boolean FirstOpenActivity = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Phones and smaller tablets are locked to portrait, except when running on the API level
		// VERSION_CODES.O.
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		if (!isTablet) {
			if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			ModeDevice = MODE_PHONE;
		} else {
			ModeDevice = MODE_TABLET;
			boolean isSmallerTablet = getResources().getBoolean(R.bool.isSmallerTablet);
			if (isSmallerTablet) {
				if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				
				ModeTablet = SMALL_TABLET;
			} else
				ModeTablet = LARGE_TABLET;
		}
		
		mContext = Act_Add_Icon.this;
		mActivity = Act_Add_Icon.this;

		setContentView(R.layout.activity_act_add_icon);
		
		// The receiver re-runs InitLayout with a new layout map; onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				(Receiver_Change_CustomeLayout),
				new IntentFilter("custom_layout")
		);
		
		// These flags depend only on whether the key is present; the extra's value is ignored.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (getIntent().hasExtra(__Key_TRANSPARENT)) {
				ResultTransparent = true;
			}
			
			if (getIntent().hasExtra(__Key_First_popup_Activity)) {
				FirstPopupActivity = true;
			}
			
			if (getIntent().hasExtra(__Key_hashmap_custom_layout)) {
				hashmap_custom_layout = (HashMap<Integer, Integer>) extras
						.getSerializable(__Key_hashmap_custom_layout);
			}
			
		}
		
		// initialise fills the view fields that InitLayout and the listeners below rely on, so it
		// must run first.
		initialise();
		
		// InitLayout runs on every creation, since recreated views need their popup size and
		// position again.
		if (savedInstanceState != null) {
			FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);
		}

		InitLayout();
		FirstOpenActivity = false;
		
		// A touch outside the popup content returns to the main screen
		llTransparent.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN is checked. Child bounds are in the parent's coordinates, as
				// are getX and getY. For example, with a child spanning left 100 to right 500, a
				// touch at X=50 misses it and opens Act_Main.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int X = Math.round(event.getX());
			        int Y = Math.round(event.getY());
			        
			        LinearLayout ViewGroup = (LinearLayout) v;
			        final int childCount        = ViewGroup.getChildCount();
					for (int i = 0; i < childCount; i++) {
		            	final View child        = ViewGroup.getChildAt(i);
		                
		                if (X > child.getLeft() && X < child.getRight() && Y > child.getTop() && Y < child.getBottom()) {
		                    //motionEvent occurred on child. Therefore, you need to do nothing
		                    return false;
		                }
		            }
					
					Intent intent = new Intent(getApplicationContext(), Act_Main.class);
					 // With CLEAR_TOP, if Act_Main is already in the task, the activities above
					 // it, including this one, are closed instead of stacking a new copy.
					 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	startActivity(intent);

					break;
				}
				return false;
			}
			
		});
		
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the statics keeps this selection from appearing the next time the
				// picker opens.
				finish();
				setDefaultValue();
			}
		});

		btnSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first two tabs need an icon id, and the image tab needs a cropped path;
				// otherwise the user is asked to select one.
				if (CurrentPage == 0 || CurrentPage == 1) {
					if (IdSelectIcon != -1)
						SaveIcon();
					else
						Toast.makeText(mContext, getString(R.string.MSG_SelectIcon), Toast.LENGTH_LONG).show();
				} else if (CurrentPage == 2) {
					if (!path.equals("null"))
						SaveIcon();
					else
						Toast.makeText(mContext, getString(R.string.MSG_SelectIcon), Toast.LENGTH_LONG).show();
				}
			}
		});

		final Resources res = getResources();

		// CONTENT must be filled before the adapter is attached, because getCount and getPageTitle
		// read it.
		CONTENT = new String[] {
				res.getString(R.string.TabBank),
				res.getString(R.string.TabIcons),
				res.getString(R.string.TabImage) };
		adapter = new IconAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);

		indicator.setViewPager(pager);

		// The page listener is registered only after this call, so TypeTab is mapped here by hand
		// to match the restored page.
		pager.setCurrentItem(CurrentPage);
		if (CurrentPage == 0) TypeTab = ICON_TYPE_BANK;
		if (CurrentPage == 1) TypeTab = ICON_TYPE_ICON;
		if (CurrentPage == 2) TypeTab = ICON_TYPE_IMAGE;

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// CurrentPage and TypeTab are kept in step, because the select button tests
				// CurrentPage while the menu item tests TypeTab.
				CurrentPage = position;
				indicator.setCurrentItem(CurrentPage);
				if (CurrentPage == 0) TypeTab = ICON_TYPE_BANK;
				if (CurrentPage == 1) TypeTab = ICON_TYPE_ICON;
				if (CurrentPage == 2) TypeTab = ICON_TYPE_IMAGE;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
	}

	private void initialise() {
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		rvTitleBar = (RelativeLayout) findViewById(R.id.rvTitleBar);
		btnSelect = (ImageButton) findViewById(R.id.btnSelect);
		btnClose = (ImageButton) findViewById(R.id.btnClose);
		llMain = (LinearLayout) findViewById(R.id.llMain);
		llTransparent = (LinearLayout) findViewById(R.id.llTransparent);
		llBottom = (LinearLayout) findViewById(R.id.llBottom);

		db = new DbAdapter(mContext);
		
		// Tablets hide the action bar and use their own title bar. The close icon and background
		// are a close button with a shadow for the first popup, and a back arrow otherwise.
		if (ModeDevice == MODE_TABLET) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.hide();
            
            rvTitleBar.setVisibility(View.VISIBLE);
            
            if (FirstPopupActivity) {
            	btnClose.setImageResource(R.drawable.btn_close_selector);
    			llMain.setBackground(getResources().getDrawable(R.drawable.shadow_back));
			} else {
				btnClose.setImageResource(R.drawable.img_ab_back);
				llMain.setBackground(getResources().getDrawable(R.drawable.shadow_transparent_back));
			}
            
            llTransparent.setVisibility(View.INVISIBLE);
            
            llBottom.setBackground(getResources().getDrawable(R.drawable.corner_radius_shape_bottom));
        } else if (ModeDevice == MODE_PHONE) {
        	// Phones drop the bottom bar and the custom title bar and rely on the action bar.
        	llBottom.setVisibility(View.GONE);
			rvTitleBar.setVisibility(View.GONE);
			
			llTransparent.setVisibility(View.VISIBLE);
		}
	}
	
	private void InitLayout() {
		if (ModeDevice == MODE_PHONE) {
			// On phones the content fills the screen with no margins.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llMain.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			params.height = LinearLayout.LayoutParams.MATCH_PARENT;
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		} else if (ModeDevice == MODE_TABLET) {
			llTransparent.setVisibility(View.INVISIBLE);
			
        	// The four map values are passed through to ServiceTools unchanged.
        	int layout1 = hashmap_custom_layout.get(1);
    		int layout2 = hashmap_custom_layout.get(2);
    		int layout3 = hashmap_custom_layout.get(3);
    		int layout4 = hashmap_custom_layout.get(4);

    		// Converts the popup size from dp to pixels; for example, 400 dp at density 2.0 gives
    		// 800 px, and the cast drops any fraction.
    		int Height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Height_Popup_Activity, getResources().getDisplayMetrics());
    		int Width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Width_Popup_Activity, getResources().getDisplayMetrics());	

    		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llMain.getLayoutParams();
    		params.height = Height;
    		params.width = Width;
    		
    		llMain.setLayoutParams(params);
    		
    		// The animation type is derived from the map values and the pixel size, then used with
    		// the same values to place the popup relative to llTransparent.
    		int AnimationType = ServiceTools.getDirectionArrow(mContext, layout1, layout2, Width, Height, layout3, layout4);

    		ServiceTools.InitPopupActivity(mContext, llTransparent, llMain, rvTitleBar, llBottom, 
    				Width, Height, layout1, layout2, layout3, layout4, AnimationType);
		}
	}
	
	/**
	 * IdSelectIcon is reset here as well as in onBackPressed and the home item.
	 */
	private void setDefaultValue() {
		IdSelectIcon = -1;
		CurrentPage = 0;
		bitImage = null;
		path = "null";
		TypeTab = ICON_TYPE_BANK;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so a cancelled pick or crop leaves the current
		// selection as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_GALLERY:

				try {
					
					// The picked content is copied into mFileTemp so the cropper can work on a
					// plain file path.
					InputStream inputStream = getContentResolver().openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
					copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					inputStream.close();

					StartCropImage();

				} catch (Exception e) {

					Log.e("", "Error while creating temp file", e);
				}
				
				break;
			case REQUEST_CODE_TAKE_PICTURE:
				
				// The photo is decoded, rotated by ServiceTools.Rotate using the file's path, and
				// written back as JPEG at quality 100 over the same file, so the cropper receives
				// the rotated image.
				Bitmap bitmap = ServiceTools.getBitmap(mContext, mFileTemp.getPath());
				bitImage = ServiceTools.Rotate(mFileTemp.getPath(), bitmap);
				
				try {
					FileOutputStream os = new FileOutputStream(mFileTemp);
					bitImage.compress(Bitmap.CompressFormat.JPEG, 100, os);
					os.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				StartCropImage();
				
				break;
			case REQUEST_CODE_CROP_IMAGE:
				
				// This local variable shadows the static path, so the static field is assigned by
				// its class name below.
				String path = data.getStringExtra(CropImage.IMAGE_PATH);
				

				// With no path returned, the earlier selection is kept unchanged.
				if (path == null)
					return;
				Act_Add_Icon.path = path;
				
				// If decoding fails, the path stays stored but the image is not shown and TypeTab
				// does not switch.
				bitImage = BitmapFactory.decodeFile(path);
				
				if (bitImage != null) {
					TypeTab = ICON_TYPE_IMAGE;
					// Rebuilds the menu after TypeTab changes to the image type.
					invalidateOptionsMenu();
					IconFragment.ShowImage(bitImage);
				}
				break;
			}
		}
	}

	private void StartCropImage() {
		// Equal aspect values request a square crop of the temp file, with scaling enabled.
		Intent intent = new Intent(Act_Add_Icon.this, CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
		intent.putExtra(CropImage.SCALE, true);
		intent.putExtra(CropImage.ASPECT_X, 3);
		intent.putExtra(CropImage.ASPECT_Y, 3);
		
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);		
	}
	
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		// Copies in 1 KB chunks until read returns -1; the caller must close both streams.
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}
	
	
	private void SaveIcon() {
		Intent i = new Intent();
		// Type is the page index plus one. For example, page 1 with icon id 7 gives Type 2 and
		// Value "7", while page 2 sends the cropped file path.
		i.putExtra("Type", CurrentPage + 1);
		if (CurrentPage == 0 || CurrentPage == 1) {
			i.putExtra("Value", String.valueOf(IdSelectIcon));
		} else
			i.putExtra("Value", path);
		setResult(Activity.RESULT_OK, i);
		finish();
		// The result intent is already built, so clearing the statics afterwards does not affect
		// what is returned.
		setDefaultValue();
		setPendingTransition(type_back_left_to_right_just_phone);
	}

	@Override
	public void onBackPressed() {
		IdSelectIcon = -1;
		TypeTab = ICON_TYPE_BANK;
		finish();
		setDefaultValue();
		setPendingTransition(type_back_left_to_right_just_phone);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The single item has id 0, which onOptionsItemSelected handles.
		menu.add(Menu.NONE, 0, Menu.NONE, R.string.Btn_Add_Icon).setIcon(R.drawable.btn_selectable_selector).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// Unlike the select button, this tests TypeTab, which a successful crop also sets to
			// the image type.
			if (TypeTab == ICON_TYPE_BANK || TypeTab == ICON_TYPE_ICON) {
				if (IdSelectIcon != -1)
					SaveIcon();
				else
					Toast.makeText(mContext, getString(R.string.MSG_SelectIcon), Toast.LENGTH_LONG).show();
			} else if (TypeTab == ICON_TYPE_IMAGE){
				if (!path.equals("null"))
					SaveIcon();
				else
					Toast.makeText(mContext, getString(R.string.MSG_SelectIcon), Toast.LENGTH_LONG).show();
			}
			break;

		// The action-bar up button clears the selection like back does, but uses a different exit
		// transition.
		case android.R.id.home:
			IdSelectIcon = -1;
			TypeTab = ICON_TYPE_BANK;
			finish();
			setDefaultValue();
			setPendingTransition(type_back_anim_left_to_right);
			break;
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// FirstOpenActivity is already false by now; onCreate still re-runs InitLayout on recreation.
		outState.putBoolean(FIRST_OPEN_ACT_KEY, FirstOpenActivity);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState,
									   PersistableBundle persistentState) {
		super.onRestoreInstanceState(savedInstanceState, persistentState);
		// onCreate also reads this key from the saved bundle.
		FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (Receiver_Change_CustomeLayout != null)
        	LocalBroadcastManager.getInstance(this).unregisterReceiver(
        			Receiver_Change_CustomeLayout);
	}
  
	private BroadcastReceiver Receiver_Change_CustomeLayout = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	 // The map is replaced only when the key is present; InitLayout then runs with
        	 // whichever map is current.
        	 Bundle extras = intent.getExtras();
             if (intent.hasExtra(__Key_hashmap_custom_layout)) {
     			hashmap_custom_layout = (HashMap<Integer, Integer>) extras
     					.getSerializable(__Key_hashmap_custom_layout);
     		}
             
             InitLayout();
        }
    };  
	
	/**
	 * Builds its three fragments once, in tab order bank, general and image, each given a layout
	 * and its type; the first two share tab_item_icons.
	 */
	public class IconAdapter extends FragmentPagerAdapter {
		private final int[] PAGES = new int[] { R.layout.tab_item_icons,
				R.layout.tab_item_icons, R.layout.tab_item_images };
		private final int[] Tab = new int[] { ICON_TYPE_BANK, ICON_TYPE_ICON, ICON_TYPE_IMAGE };
		private ArrayList<Fragment> mFragments;

		public IconAdapter(FragmentManager fm) {
			super(fm);
			mFragments = new ArrayList<Fragment>();
			for (int i = 0; i < Tab.length; i++) {
				mFragments.add(IconFragment.newInstance(PAGES[i], Tab[i]));
    		}
		}
		
		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the title index in range; getCount returns the same length, so the
			// pager shows three tabs.
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
