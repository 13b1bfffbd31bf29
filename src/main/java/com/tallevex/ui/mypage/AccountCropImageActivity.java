package com.tallevex.ui.mypage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.tallevex.R;
import com.tallevex.TallevexApp;
import com.tallevex.ui.BaseActivity;
import com.tallevex.util.BitmapUtils;

import java.io.File;

/**
 * 剪裁头像: shows the centred square of the image at "extra_image_path", scaled down to at most
 * CROP_SIZE pixels a side. Save writes it to a new file in the cache path and returns that path
 * as "crop_image_path" with RESULT_OK; back returns nothing.
 **/
public class AccountCropImageActivity extends BaseActivity implements BaseActivity.TitleBarRightButtonCallback {

    private static final int CROP_SIZE = 300;

    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        setTitle("裁剪头像");
        setRightButtonTitle(R.string.save);
        setCallback(this);

        mBitmap = cropImage(getIntent().getStringExtra("extra_image_path"));
        if (mBitmap == null) {
            Toast.makeText(this, R.string.select_image_fail, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(mBitmap);
    }

    /**
     * Returns null when the file cannot be decoded. The sample size keeps the decoded short side
     * at CROP_SIZE or more, e.g. a 3000x4000 photo is decoded at 375x500 and cropped to 300x300.
     */
    private Bitmap cropImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.min(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= CROP_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap src = BitmapFactory.decodeFile(path, options);
        if (src == null) {
            return null;
        }

        side = Math.min(src.getWidth(), src.getHeight());
        Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
        if (side > CROP_SIZE) {
            square = Bitmap.createScaledBitmap(square, CROP_SIZE, CROP_SIZE, true);
        }
        return square;
    }

    @Override
    public void onRightButtonClick(View view) {
        File file = new File(TallevexApp.getInstance().getCachePath(), "crop_" + System.currentTimeMillis() + ".jpg");
        BitmapUtils.saveBitmap(mBitmap, file);
        Intent data = new Intent();
        data.putExtra("crop_image_path", file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onRightButtonStatusChange(CompoundButton view, boolean isChecking) {

    }
}
