/*
 * Edits the logged-in user's profile, starting from the user info object returned by LoginManager.
 * Save stays disabled until something changes: typing in a field, choosing a sex, or finishing an
 * avatar crop. The avatar path runs from a bottom dialog to the camera or the gallery, then to
 * AccountCropImageActivity, whose output path is kept in mImgPath. Save clamps the number fields,
 * parses them into mUserInfo and uploads it. Once that request finishes, the cropped avatar is
 * uploaded if one exists, and the returned file path is stored in mUserInfo.icon.
 */
package com.tallevex.ui.mypage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevex.R;
import com.tallevex.TallevexApp;
import com.tallevex.http.ResponseHandler;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.UserInfoBean;
import com.tallevex.manager.LoginManager;
import com.tallevex.ui.BaseActivity;
import com.tallevex.util.BitmapUtils;

import java.io.File;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONObject;

/**
 * 编辑用户信息
 **/
public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener,BaseActivity.TitleBarRightButtonCallback,TextWatcher{

    // 拍照
    private static final int REQUEST_CODE_CAMERA = 10001;
    // 本地相册
    private static final int REQUEST_CODE_GALLERY = 1002;
    // 剪裁图片
    private static final int REQUEST_CODE_CROP = 1003;
    /**
     * Base name of the capture file. Together with the app cache path it gives a fixed
     * "srcfile.jpg", so each new capture replaces the last one.
     */
    private static final String SRC_PHOTO_FILE = "srcfile";

    private ImageView mHeadImg;
    private EditText mEditName,mEditHeight,mEditWeight,mEditTarget;
    private TextView mTextUserSex;
    /**
     * Both dialogs are built on first use and then reused for later taps.
     */
    private SetHeadImgDialog mChooseImgDialog; //修改头像弹窗
    private SetSexDialog mSetSexDialog;
    private File photoFile;
    private UserInfoBean mUserInfo;
    /**
     * Set only after a crop succeeds. When it is non-empty, the avatar is uploaded after the
     * profile upload.
     */
    private String mImgPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        setTitle(R.string.user_info);
        setRightButtonTitle(R.string.save);
        // Save starts disabled and is enabled by the edit callbacks below.
        setRightButtonEnabled(false);
        setCallback(this);

        initView();
        initAvatarFile();
    }

    private void initView(){
        findViewById(R.id.head_layout).setOnClickListener(this);
        findViewById(R.id.sex_layout).setOnClickListener(this);
        mTextUserSex=(TextView) findViewById(R.id.sex);
        mHeadImg=(ImageView) findViewById(R.id.head_img);
        mEditTarget=(EditText) findViewById(R.id.edit_target);
        mEditName=(EditText) findViewById(R.id.edit_name);
        mEditHeight=(EditText) findViewById(R.id.edit_height);
        mEditWeight=(EditText) findViewById(R.id.edit_weight);

        // The fields are filled from this object, and save writes the parsed values back into the
        // same object before uploading it.
        mUserInfo=LoginManager.getInstance().getUserInfo();

        FinalBitmap.getInstance().display(mHeadImg,mUserInfo.icon);

        mEditName.setText(mUserInfo.nickname);
        mTextUserSex.setText(mUserInfo.getSexString());
        // These setText calls run before the text watchers are added below, so filling the form
        // does not enable save.
        mEditHeight.setText(""+mUserInfo.height);
        mEditWeight.setText(""+mUserInfo.weight);
        mEditTarget.setText(""+mUserInfo.target);

        mEditTarget.addTextChangedListener(this);
        mEditName.addTextChangedListener(this);
        mEditWeight.addTextChangedListener(this);
        mEditHeight.addTextChangedListener(this);
    }

    private void initAvatarFile(){
        photoFile = new File(TallevexApp.getInstance().getCachePath(), SRC_PHOTO_FILE + ".jpg");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_layout:
                showChooseImgDialog();
                break;
            case R.id.sex_layout:
                showSetSexDialog();
                break;
        }
    }

    private void showSetSexDialog(){
        // The window gravity, animation and listener are configured only when the dialog is first
        // created.
        if (mSetSexDialog == null) {
            mSetSexDialog = new SetSexDialog(this);
            Window dialogWindow = mSetSexDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.PopupAnimation);

            mSetSexDialog.setCanceledOnTouchOutside(true);
            mSetSexDialog.setSexSelectListener(new SetSexDialog.OnSexSelectListener() {
                @Override
                public void onSexSelected(String sex) {
                    mTextUserSex.setText(sex);
                    setRightButtonEnabled(true);

                    // Gender is 1 when the chosen text equals R.string.man and 2 for any other
                    // text.
                    mUserInfo.gender=sex.equals(getString(R.string.man))? 1:2;
                    mSetSexDialog.dismiss();
                }
            });
        }

        // A tap while the dialog is showing closes it instead of opening it again.
        if (mSetSexDialog.isShowing()) {
            mSetSexDialog.dismiss();
        } else {
            mSetSexDialog.show();
        }
    }

    private void showChooseImgDialog(){
        if (mChooseImgDialog == null) {
            mChooseImgDialog = new SetHeadImgDialog(this);
            Window dialogWindow = mChooseImgDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.PopupAnimation);

            mChooseImgDialog.setCanceledOnTouchOutside(true);
            mChooseImgDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every button closes the dialog. Take-photo and pick-photo start their
                    // activity first.
                    switch (v.getId()) {
                        case R.id.btn_takephoto:
                            takePhoto();
                            dismissChooseImgDialog();
                            break;
                        case R.id.btn_pickphoto:
                            pickPhoto();
                            dismissChooseImgDialog();
                            break;
                        case R.id.btn_cancel:
                            dismissChooseImgDialog();
                            break;
                        default:
                            dismissChooseImgDialog();
                    }
                }
            });
        }

        if (mChooseImgDialog.isShowing()) {
            mChooseImgDialog.dismiss();
        } else {
            mChooseImgDialog.show();
        }
    }

    private void dismissChooseImgDialog() {
        if (mChooseImgDialog != null) {
            mChooseImgDialog.dismiss();
        }
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        if (photoFile != null) {
            // A camera that only returns a thumbnail must not leave an earlier capture in place.
            photoFile.delete();
            Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT asks the camera app to write the full image into photoFile.
            intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(intent_camera, REQUEST_CODE_CAMERA);
        }
    }

    /**
     * 选择照片
     */
    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Picks from the internal-storage image collection.
        intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_GALLERY: // 相册
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    // The returned content Uri is resolved to a file path. If that fails, a toast
                    // is shown and no crop starts.
                    String path = BitmapUtils.getImageUriPath(uri, this);
                    if (TextUtils.isEmpty(path)) {
                        Toast.makeText(this, R.string.select_image_fail, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Intent intent = new Intent(this, AccountCropImageActivity.class);
                    intent.putExtra("extra_image_path", path);
                    startActivityForResult(intent, REQUEST_CODE_CROP);
                }
                break;
            case REQUEST_CODE_CAMERA: // 拍照
                if (resultCode == RESULT_OK) {
                    // If the camera did not write photoFile, the thumbnail Bitmap from the "data"
                    // extra is saved there instead. Either way, the crop screen reads photoFile.
                    if (photoFile != null && !photoFile.exists()) {
                        Bundle extras = data.getExtras();
                        Bitmap bitmap = (Bitmap) extras.get("data");
                        BitmapUtils.saveBitmap(bitmap, photoFile);
                    }
                    Intent intent = new Intent(this, AccountCropImageActivity.class);
                    intent.putExtra("extra_image_path", photoFile.getAbsolutePath());
                    startActivityForResult(intent, REQUEST_CODE_CROP);
                }
                break;
            case REQUEST_CODE_CROP:
                if (resultCode == RESULT_OK) {
                    // The cropped file is only previewed here. Uploading waits until save is
                    // pressed.
                    mImgPath = data.getStringExtra("crop_image_path");
                    Bitmap bmp = BitmapFactory.decodeFile(mImgPath);
                    mHeadImg.setImageBitmap(bmp);
                    setRightButtonEnabled(true);
                }
                break;
        }
    }

    @Override
    public void onRightButtonClick(View view) {
        // Out-of-range fields are rewritten in place first, so the parsing below reads the clamped
        // text. Empty fields stay empty and make parsing fail.
        checkValues();
        // If one field fails to parse, for example an empty height, nothing is uploaded and a
        // failure is shown.
        try {
            // Fields are assigned one by one. If weight fails to parse, the new height is already
            // stored in mUserInfo.
            mUserInfo.height=Integer.parseInt(mEditHeight.getText().toString());
            mUserInfo.weight=Integer.parseInt(mEditWeight.getText().toString());
            mUserInfo.target=Integer.parseInt(mEditTarget.getText().toString());
            mUserInfo.nickname=mEditName.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,"保存信息失败",Toast.LENGTH_SHORT).show();
            return;
        }
        // No progress dialog is shown for this upload or for the avatar upload.
        UserApi.uploadUserInfo(this, mUserInfo, new ResponseHandler() {
            @Override
            public void onSuccess(String data) {
                Toast.makeText(EditUserInfoActivity.this,"保存信息成功",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                Toast.makeText(EditUserInfoActivity.this,"保存信息失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Starting the avatar upload here chains it after the profile request instead of
                // running both at once.
                super.onFinish();

                //上传头像
                if(!TextUtils.isEmpty(mImgPath)){
                    UserApi.uploadUserImage(EditUserInfoActivity.this, mImgPath, new ResponseHandler(){

                        @Override
                        public void onSuccess(String data) {
                            if (!TextUtils.isEmpty(data)) {
                                try {
                                    // The path is read from {"data":{"filePath":...}}. If the
                                    // "data" object is missing, optJSONObject returns null, the
                                    // next call throws, the catch below handles it, and no toast
                                    // is shown.
                                    String path = new JSONObject(data).optJSONObject("data").optString("filePath");
                                    if (!TextUtils.isEmpty(path)) {
                                        // Only the local object gets the new icon path. The
                                        // profile is not uploaded again.
                                        mUserInfo.icon=path;
                                    }
                                    Toast.makeText(EditUserInfoActivity.this,"头像上传成功",Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int responseCode, String errorMsg) {
                            Toast.makeText(EditUserInfoActivity.this,"头像上传失败",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
                }
            }
        });
    }

    /**
     * No action is needed for this callback.
     */
    @Override
    public void onRightButtonStatusChange(CompoundButton view, boolean isChecking) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty text enables save. Clearing a field does not disable it again.
        if(!TextUtils.isEmpty(s)){
            setRightButtonEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Returns null for empty input, otherwise the value clamped to [min, max]. For example, "350"
     * with 30..300 gives "300", and so does a number too long for an int.
     */
    private String checkValue(String str,int min,int max){
        String temp = null;
        int val;
        if(!TextUtils.isEmpty(str)){
            try {
                val=Integer.parseInt(str);
            } catch (NumberFormatException e) {
                // Non-numeric text such as "12a" also becomes max.
                val=max;
            }
            if(val>max){
                val=max;
            }else if(val<min){
                val=min;
            }
            temp=String.valueOf(val);
        }
        return temp;
    }

    /**
     * Ranges are height 30..300, weight 30..500 and target 5000..100000. A field is rewritten,
     * with a toast, only when the clamped text differs from what was typed. For example, "0080"
     * becomes "80" and shows the out-of-range toast even though 80 is within range.
     */
    private void checkValues(){
        String str;
        str=checkValue(mEditHeight.getText().toString(),30,300);
        if(!TextUtils.isEmpty(str) && !str.equals(mEditHeight.getText().toString())){
            Toast.makeText(this,"身高值超界",Toast.LENGTH_SHORT).show();
            mEditHeight.setText(str);
        }
        str=checkValue(mEditWeight.getText().toString(),30,500);
        if(!TextUtils.isEmpty(str) && !str.equals(mEditWeight.getText().toString())){
            mEditWeight.setText(str);
            Toast.makeText(this,"体重值超界",Toast.LENGTH_SHORT).show();
        }
        str=checkValue(mEditTarget.getText().toString(),5000,100000);
        if(!TextUtils.isEmpty(str) && !str.equals(mEditTarget.getText().toString())){
            mEditTarget.setText(str);
            Toast.makeText(this,"目标值超界",Toast.LENGTH_SHORT).show();
        }

    }
}
