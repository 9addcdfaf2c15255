/*
 * Builds each page of the icon picker in code, inside an inflated page layout. newInstance stores
 * a layout id and a page type, onCreate reads them back with defaults, and onCreateView appends
 * either a grid of drawables from a typed array or a picture page with two picker buttons. A grid
 * tap writes the chosen index and the page type into static fields of Act_Add_Icon, and the grid
 * adapter reads them back to mark the chosen cell. The picture page keeps its preview in a static
 * field, so a bitmap can later be pushed into it through ShowImage.
 */
package com.galrebex.accounting.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrebex.accounting.Act_Add_Icon;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.DbExportImport;
import com.galrebex.accounting.R;

/**
 * One page of Act_Add_Icon. The bank and icon pages show a grid of the typed arrays
 * R.array.banksIcon / R.array.Icons; a tap stores the index in Act_Add_Icon.IdSelectIcon. The
 * image page offers the gallery and the camera; the picture comes back to Act_Add_Icon, which
 * crops it and hands the result to ShowImage.
 */
public class IconFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read by onCreate under the same names.
     */
    private static final String KEY_LAYOUT = "IconLayout";
    private static final String KEY_TYPE = "IconType";

    /**
     * The image page's preview. Static because Act_Add_Icon shows the cropped bitmap through the
     * static ShowImage.
     */
    private static ImageView imgPreview;

    /**
     * Set once in onCreate; read by onCreateView, by the grid's click listener and by the adapter.
     */
    private int layoutId;
    private int iconType;

    public static IconFragment newInstance(int layout, int iconType) {
        IconFragment fragment = new IconFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_LAYOUT, layout);
        args.putInt(KEY_TYPE, iconType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing before the image page has been created.
     */
    public static void ShowImage(Bitmap bitmap) {
        // The preview stays null until createImagePage has run, and a null bitmap leaves the
        // current picture in place.
        if (imgPreview != null && bitmap != null) {
            imgPreview.setImageBitmap(bitmap);
            imgPreview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The defaults match the else branch, so a fragment without arguments shows the bank
            // grid in tab_item_icons.
            layoutId = getArguments().getInt(KEY_LAYOUT, R.layout.tab_item_icons);
            iconType = getArguments().getInt(KEY_TYPE, BaseActivity.ICON_TYPE_BANK);
        } else {
            layoutId = R.layout.tab_item_icons;
            iconType = BaseActivity.ICON_TYPE_BANK;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        // The pages are filled in code, so the page layouts only need a ViewGroup root.
        ViewGroup root;
        // A root that is not a ViewGroup is dropped and replaced by an empty LinearLayout, because
        // addView below needs a container.
        if (view instanceof ViewGroup) {
            root = (ViewGroup) view;
        } else {
            root = new LinearLayout(getActivity());
        }

        // ICON_TYPE_IMAGE selects the picture page; every other type, including the bank default,
        // gets a grid.
        if (iconType == BaseActivity.ICON_TYPE_IMAGE)
            root.addView(createImagePage());
        else
            root.addView(createIconGrid());

        return root;
    }

    private View createIconGrid() {
        // Only ICON_TYPE_ICON reads R.array.Icons; any other type falls back to the bank array.
        final int arrayId = iconType == BaseActivity.ICON_TYPE_ICON ? R.array.Icons : R.array.banksIcon;
        final GridView grid = new GridView(getActivity());
        grid.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // AUTO_FIT with 72 dp columns that stretch: on a 400 dp wide grid, five columns fit (360
        // dp) and the remaining 40 dp is shared out, so each column is about 80 dp.
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(dp(72));
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setGravity(Gravity.CENTER);
        final IconAdapter adapter = new IconAdapter(arrayId);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Both values are stored because positions restart at zero on every page. The
                // redraw then moves the coloured background to the tapped cell.
                Act_Add_Icon.IdSelectIcon = position;
                Act_Add_Icon.TypeTab = iconType;
                adapter.notifyDataSetChanged();
            }
        });
        return grid;
    }

    private View createImagePage() {
        LinearLayout page = new LinearLayout(getActivity());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        page.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        page.setPadding(dp(16), dp(16), dp(16), dp(16));

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        TextView btnGallery = createButton("انتخاب از گالری");
        TextView btnCamera = createButton("گرفتن عکس");
        buttons.addView(btnGallery);
        buttons.addView(btnCamera);
        page.addView(buttons);

        // Each creation replaces the static preview, so ShowImage always draws into the most
        // recently built picture page.
        imgPreview = new ImageView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(160), dp(160));
        lp.topMargin = dp(24);
        imgPreview.setLayoutParams(lp);
        imgPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // An earlier picture is shown only while Act_Add_Icon holds a bitmap and its path is not
        // the literal text "null"; otherwise the empty-image placeholder appears.
        if (Act_Add_Icon.bitImage != null && !"null".equals(Act_Add_Icon.path))
            imgPreview.setImageBitmap(Act_Add_Icon.bitImage);
        else
            imgPreview.setImageResource(R.drawable.img_empty_image);
        page.addView(imgPreview);

        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The temp file is prepared before the picker starts, so it exists when the result
                // returns to Act_Add_Icon.
                Act_Add_Icon.mFileTemp = DbExportImport.CreateFileImage(Act_Add_Icon.TEMP_PHOTO_FILE_NAME);
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // If no app can handle the intent, the tap does nothing and no message is shown.
                try {
                    // Started on the activity so the result reaches Act_Add_Icon.onActivityResult.
                    getActivity().startActivityForResult(intent, Act_Add_Icon.REQUEST_CODE_GALLERY);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Act_Add_Icon.mFileTemp = DbExportImport.CreateFileImage(Act_Add_Icon.TEMP_PHOTO_FILE_NAME);
                // The camera writes straight into mFileTemp through a file:// uri, which the
                // default VM policy of newer platforms would refuse.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The output uri is attached only when external storage is mounted and the temp
                // file object was created; otherwise the camera starts without EXTRA_OUTPUT.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                        && Act_Add_Icon.mFileTemp != null)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Act_Add_Icon.mFileTemp));
                try {
                    getActivity().startActivityForResult(intent, Act_Add_Icon.REQUEST_CODE_TAKE_PICTURE);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });

        return page;
    }

    private TextView createButton(String text) {
        TextView button = new TextView(getActivity());
        // Zero width with weight 1 makes the two buttons split the row evenly, each with 6 dp side
        // margins.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        lp.setMargins(dp(6), 0, dp(6), 0);
        button.setLayoutParams(lp);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(8), dp(12), dp(8), dp(12));
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(getResources().getColor(R.color.default_galrebex_color));
        if (BaseActivity.font_yekan != null)
            button.setTypeface(BaseActivity.font_yekan);
        return button;
    }

    private int dp(int value) {
        // Converts dp to pixels by truncation: 72 dp at density 1.5 gives 108 px, and 6 dp at 0.75
        // gives 4 px (4.5 cut down).
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Grid adapter over one typed array. The resource ids are copied into an int array in the
     * constructor, so the TypedArray can be recycled at once.
     */
    private class IconAdapter extends BaseAdapter {
        private final int[] icons;

        IconAdapter(int arrayId) {
            TypedArray array = getResources().obtainTypedArray(arrayId);
            icons = new int[array.length()];
            for (int i = 0; i < icons.length; i++)
                icons[i] = array.getResourceId(i, -1);
            array.recycle();
        }

        @Override
        public int getCount() {
            return icons.length;
        }

        @Override
        public Object getItem(int position) {
            return icons[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView img;
            // Only recycled ImageViews are reused; new cells are 64 dp square with 6 dp padding
            // and fit-centre scaling.
            if (convertView instanceof ImageView) {
                img = (ImageView) convertView;
            } else {
                img = new ImageView(getActivity());
                img.setLayoutParams(new GridView.LayoutParams(dp(64), dp(64)));
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                img.setPadding(dp(6), dp(6), dp(6), dp(6));
            }
            if (icons[position] != -1)
                img.setImageResource(icons[position]);
            // The chosen icon is marked only on the page it was chosen from.
            boolean selected = Act_Add_Icon.IdSelectIcon == position && Act_Add_Icon.TypeTab == iconType;
            // Every cell that is not selected is reset to transparent, which also clears a
            // highlight left on a recycled cell.
            img.setBackgroundColor(selected ? getResources().getColor(R.color.default_galrebex_color) : Color.TRANSPARENT);
            return img;
        }
    }
}
