/*
 * Tests the Mine tab, which is MainActivity opened at index 3, and the EditUserInfoActivity
 * profile editor. The editor tests cover the sex dialog, camera and gallery avatars with cropping,
 * and clamping of values into range. The About screen and push-id binding are tested too.
 * mainOnMineTab builds the activity and idles the main looper so the tab's fragment is attached.
 * serverUser fetches the server's copy of the user through UserApi.getUserInfo, so saves are
 * checked where they land and not only on screen. type sets EditText text directly, and text reads
 * a TextView under any root view.
 */
package com.tallevex.ui.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.tallevex.AppTest;
import com.tallevex.R;
import com.tallevex.TestSupport;
import com.tallevex.http.api.UserApi;
import com.tallevex.http.bean.RegisterResponse;
import com.tallevex.http.bean.UserInfoBean;
import com.tallevex.manager.LoginManager;
import com.tallevex.ui.MainActivity;
import com.tallevex.ui.SplashActivity;
import com.tallevex.ui.logregpage.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab, the profile editor, About, the push id and the profile's clamping. */
public class MineTest extends AppTest {

    @Test
    public void mineTabShowsProfileSignsInAndLogsOutToLauncher() throws Exception {
        // A new user has no nickname, so their mobile is what the name field is expected to show.
        final String mobile = TestSupport.loginNewUser("pw").mobile;
        MainActivity main = mainOnMineTab();
        // getRootView reaches the window root, so ids anywhere on the tab can be looked up from
        // it.
        final View tab = main.findViewById(R.id.bonus_point).getRootView();
        TestSupport.waitFor(() -> mobile.equals(text(tab, R.id.name)));
        assertEquals("积分 100", text(tab, R.id.bonus_point));
        assertEquals("170cm", text(tab, R.id.height));
        assertEquals("60kg", text(tab, R.id.weight));
        // BMI is weight over height squared: 60 / 1.70² = 60 / 2.89 ≈ 20.76, shown as 20.8.
        assertEquals("20.8", text(tab, R.id.bmi));
        assertEquals("目标 10000 步", text(tab, R.id.target));
        assertEquals("建议目标 10000 步", text(tab, R.id.target_tips));
        assertEquals("普通会员", text(tab, R.id.member_level));
        assertEquals("已邀请 0 位好友", text(tab, R.id.invite_num));

        // The two arrays are paired by index. Both the avatar and the info row open the profile
        // editor.
        int[] links = {R.id.head_img, R.id.user_info_layout, R.id.invite_friend, R.id.message_center,
                R.id.adress, R.id.exchange_log, R.id.about};
        Class<?>[] screens = {EditUserInfoActivity.class, EditUserInfoActivity.class, InviteActivity.class,
                MessageCenterActivity.class, AddressActivity.class, ExchangeActivity.class, AboutActivity.class};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop step sees only
            // the screen its own click started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        main.findViewById(R.id.sign_on).performClick();
        // The animation shows right after the click, before the server has answered.
        assertEquals(View.VISIBLE, main.findViewById(R.id.anim).getVisibility());
        // Signing in adds 5 points, moving 100 to 105 once the reply arrives; the button then
        // reads signed-in and is disabled.
        TestSupport.waitFor(() -> "积分 105".equals(text(tab, R.id.bonus_point)));
        assertEquals("已签到", text(tab, R.id.sign_on));
        assertFalse(main.findViewById(R.id.sign_on).isEnabled());
        assertTrue(serverUser().signIn);

        main.findViewById(R.id.btn_logout).performClick();
        // Logout finishes the activity at once, but clearing the login state happens
        // asynchronously, hence the wait that follows.
        assertTrue(main.isFinishing());
        TestSupport.waitFor(() -> !LoginManager.getInstance().isLogin());
        Application app = RuntimeEnvironment.getApplication();
        // SplashActivity is started from the application context, so it is read from the
        // application's shadow, not the activity's.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The old token no longer works: the server's reply begins with "500 ".
        assertTrue(TestSupport.reply(h -> UserApi.getUserInfo(app, h)).startsWith("500 "));
        // the tab's user refreshes, whether their replies came before the logout's or after
        assertFalse(LoginManager.getInstance().isLogin());
        // There is no assertion; a sign-in click on the finished tab after logout only has to not
        // throw.
        main.findViewById(R.id.sign_on).performClick();
    }

    @Test
    public void logoutOfAnEndedSessionOpensLoginPage() throws Exception {
        // The user exists only locally, with the token "ended", so any server call for them fails.
        UserInfoBean user = new UserInfoBean();
        user.mobile = TestSupport.newMobile();
        user.accessToken = "ended";
        LoginManager.getInstance().onLogin(user);
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.EXTRA_INDEX, 3)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = shown.get();
        View logout = main.findViewById(R.id.btn_logout);
        logout.performClick();
        // the finished screen is gone before the server answers
        shown.pause().stop().destroy();
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it read. Polling skips started
        // intents until LoginActivity appears.
        TestSupport.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(LoginActivity.class.getName()));
        // TYPE_LOGIN must be set explicitly, because 0 is only the fallback used when the extra is
        // missing.
        assertEquals(LoginActivity.TYPE_LOGIN, next[0].getIntExtra(LoginActivity.EXTRA_TYPE, 0));
        // After the failed logout the logout button is hidden.
        assertEquals(View.GONE, logout.getVisibility());
    }

    @Test
    public void editProfileWithSexDialogAndCroppedGalleryAvatarIsSaved() throws Exception {
        TestSupport.loginNewUser("pw");
        MainActivity main = mainOnMineTab();
        main.findViewById(R.id.name).performClick();
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View save = edit.findViewById(R.id.title_bar_right);
        // Save stays disabled until a field changes; the height is prefilled with the default 170.
        assertFalse(save.isEnabled());
        assertEquals("170", text(edit.getWindow().getDecorView(), R.id.edit_height));

        type(edit, R.id.edit_name, "Lin");
        type(edit, R.id.edit_height, "182");
        type(edit, R.id.edit_weight, "77");
        type(edit, R.id.edit_target, "12000");
        edit.findViewById(R.id.sex_layout).performClick();
        // Picking woman in the sex dialog shows 女 and is stored on the server as gender 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.sex_woman).performClick();
        assertEquals("女", text(edit.getWindow().getDecorView(), R.id.sex));

        // a camera that hands back only its thumbnail: that is saved and goes to the crop screen
        edit.findViewById(R.id.head_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_takephoto).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Only the "data" thumbnail comes back. It must be written to the file given in
        // EXTRA_OUTPUT, and that path is passed to the crop screen as extra_image_path.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
        String shot = shadowOf(edit).getNextStartedActivity().getStringExtra("extra_image_path");
        assertEquals(Uri.fromFile(new File(shot)), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertTrue(new File(shot).length() > 0);

        edit.findViewById(R.id.head_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pickphoto).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 640×480 JPEG in the cache directory gives the picked Uri a file that can be
        // decoded.
        File photo = new File(edit.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cropIntent = shadowOf(edit).getNextStartedActivity();
        AccountCropImageActivity crop = Robolectric.buildActivity(AccountCropImageActivity.class, cropIntent)
                .setup().get();
        // Confirming the crop sets RESULT_OK. Its result intent is then handed back to the editor
        // by hand, because the two activities were built separately.
        crop.findViewById(R.id.title_bar_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(edit).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        save.performClick();
        // Saving uploads the avatar and the profile; the test waits for the upload toast, then
        // checks that the save toast was also shown.
        TestSupport.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("保存信息成功"));
        UserInfoBean held = serverUser();
        assertEquals("Lin", held.nickname);
        assertEquals(2, held.gender);
        assertEquals(182, held.height);
        assertEquals(77, held.weight);
        assertEquals(12000, held.target);
        // The stored icon must be a URL under the local server's upload path.
        assertTrue(held.icon.startsWith("http://127.0.0.1:18080/upload/"));
    }

    @Test
    public void profileValuesAreClampedToTheirRangesBeforeSaving() throws Exception {
        TestSupport.loginNewUser("pw");
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        View screen = edit.getWindow().getDecorView();
        // The limits are height 30 to 300, weight 30 to 500 and target 5000 to 100000.
        // Out-of-range inputs are clamped on screen, each with its own toast, and the clamped
        // values are still saved.
        type(edit, R.id.edit_height, "29");
        type(edit, R.id.edit_weight, "29");
        type(edit, R.id.edit_target, "4999");
        edit.findViewById(R.id.title_bar_right).performClick();
        assertEquals("30", text(screen, R.id.edit_height));
        assertEquals("30", text(screen, R.id.edit_weight));
        assertEquals("5000", text(screen, R.id.edit_target));
        assertTrue(ShadowToast.showedToast("身高值超界"));
        assertTrue(ShadowToast.showedToast("体重值超界"));
        assertTrue(ShadowToast.showedToast("目标值超界"));
        TestSupport.waitFor(() -> ShadowToast.showedToast("保存信息成功"));
        assertEquals(30, serverUser().weight);

        type(edit, R.id.edit_height, "301");
        // A weight beyond the int range still clamps to the maximum of 500.
        type(edit, R.id.edit_weight, "5000000000");
        type(edit, R.id.edit_target, "100001");
        edit.findViewById(R.id.title_bar_right).performClick();
        assertEquals("300", text(screen, R.id.edit_height));
        assertEquals("500", text(screen, R.id.edit_weight));
        assertEquals("100000", text(screen, R.id.edit_target));
        // Clearing earlier toasts ensures the wait sees the toast from this save, not from the
        // previous one.
        ShadowToast.reset();
        TestSupport.waitFor(() -> ShadowToast.showedToast("保存信息成功"));
        UserInfoBean held = serverUser();
        assertEquals(300, held.height);
        assertEquals(500, held.weight);
        assertEquals(100000, held.target);

        // The boundary values themselves are in range, so this click shows no clamp toast at all.
        type(edit, R.id.edit_height, "300");
        type(edit, R.id.edit_target, "5000");
        ShadowToast.reset();
        edit.findViewById(R.id.title_bar_right).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        TestSupport.waitFor(() -> ShadowToast.showedToast("保存信息成功"));

        // a cleared field saves nothing
        type(edit, R.id.edit_height, "");
        // With the height cleared, the save fails and the failure toast appears.
        edit.findViewById(R.id.title_bar_right).performClick();
        assertTrue(ShadowToast.showedToast("保存信息失败"));
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        TestSupport.loginNewUser("pw");
        MainActivity main = mainOnMineTab();
        main.findViewById(R.id.about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("关于我们", text(about.getWindow().getDecorView(), R.id.title_bar_title));
        // The version line is read from the About screen's txt_version view.
        assertEquals("当前版本 V1.2.5", text(about.getWindow().getDecorView(), R.id.txt_version));
    }

    @Test
    public void loggedInLaunchBindsThePushIdToTheUser() throws Exception {
        TestSupport.loginNewUser("pw");
        // The registration id reported by JPushInterface must reach both the local user and the
        // server after a logged-in launch.
        final String id = JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> id.equals(LoginManager.getInstance().getUserInfo().pushid));
        assertEquals(id, serverUser().pushid);
    }

    /**
     * Index 3 opens the Mine tab. Idling commits the fragment transaction, so MineFragment is
     * attached before any lookup.
     */
    private static MainActivity mainOnMineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.EXTRA_INDEX, 3)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof MineFragment);
        return main;
    }

    /**
     * The server's reply is parsed as RegisterResponse and its data is returned as the stored
     * user.
     */
    private static UserInfoBean serverUser() {
        return new Gson().fromJson(TestSupport.reply(h -> UserApi.getUserInfo(RuntimeEnvironment.getApplication(), h)),
                RegisterResponse.class).data;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events, so any listeners see one change.
     */
    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }
}
