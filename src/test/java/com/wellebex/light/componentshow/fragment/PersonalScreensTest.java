/*
 * Drives the home screen's personal tab through Robolectric against a PinkeServer that each test
 * starts and stops. The tests cover the login prompt, the nickname shown after login, logout,
 * nickname editing, avatar picking with cropping, and the feedback page. Each test opens the tab
 * and logs in through logIn. It then acts out the steps the system and other apps would take. next
 * claims the activity the code just started, pauses the caller and builds the new activity. back
 * waits for a page to finish and resumes the page beneath it. store() reads back what the server
 * saved for PHONE, so the checks compare what the screen shows with what the server holds.
 */
package com.wellebex.light.componentshow.fragment;

import static com.wellebex.light.componentshow.AppStarter.idle;
import static com.wellebex.light.componentshow.AppStarter.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.light.componentshow.AppStarter;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.activity.MainActivity;
import com.wellebex.light.componentshow.activity.PersonalEditActivity;
import com.wellebex.light.componentshow.activity.PersonalEditNickNameActivity;
import com.wellebex.webgmu.WebGMUFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import pinke.stub.PinkeServer;

/** 首页“我的”标签：登录入口、登录后的昵称与头像、退出登录，修改昵称、修改头像、意见反馈 */
@RunWith(RobolectricTestRunner.class)
public class PersonalScreensTest {
    /**
     * Used for every login in this class, and as the key store() uses to read this user's record
     * from the server.
     */
    private static final String PHONE = "13800000002";

    private PinkeServer mServer;
    private Activity mHome;

    @Before
    public void setUp() throws Exception {
        // A new server is started for each test, and tearDown stops it.
        mServer = AppStarter.startServer();
        AppStarter.initFramework();
        AppStarter.resetLoginManager();
        // launch(true) has to land on MainActivity, because every helper below treats mHome as the
        // home page it returns to.
        mHome = AppStarter.launch(true);
        assertEquals(MainActivity.class, mHome.getClass());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void loginShowsNicknameThenLogoutAsksAndClears() throws Exception {
        PersonalInfoFragment tab = openPersonalTab();
        TextView nick = (TextView) tab.getView().findViewById(R.id.personal_nickname);
        View logout = tab.getView().findViewById(R.id.personal_logout);
        // Logged out, the nickname slot shows the login prompt and the logout row is hidden.
        assertEquals("未登录，点击登录", nick.getText().toString());
        assertEquals(View.GONE, logout.getVisibility());

        logIn(tab, "小明");
        // The nickname is filled in after the login round trip, so the test polls for it instead
        // of checking once.
        waitUntil("nickname shown", () -> "小明".equals(nick.getText().toString()));
        assertEquals(View.VISIBLE, logout.getVisibility());
        // A user who has just logged in has no favorites, so the counter reads zero.
        assertEquals("0个收藏", ((TextView) tab.getView().findViewById(R.id.personal_fav_num)).getText().toString());

        logout.performClick();
        // idle() lets the fragment transaction run, so the "SignOutHint" dialog fragment has a
        // view to search.
        idle();
        TextView desc = (TextView) tab.getFragmentManager().findFragmentByTag("SignOutHint").getView()
                .findViewById(R.id.confirm_desc_tv);
        assertEquals("确定退出当前账号吗？", desc.getText().toString());
        desc.getRootView().findViewById(R.id.confirm_ok_btn).performClick();
        idle();
        // Logging out removes the is_login key; it does not store a false value.
        assertNull(AppConfig.getConfig("is_login"));
        assertEquals("未登录，点击登录", nick.getText().toString());
        assertEquals(View.GONE, logout.getVisibility());
    }

    @Test
    public void editedNicknameIsSavedOnTheServerAndShownEmptyOneRefused() throws Exception {
        PersonalInfoFragment tab = openPersonalTab();
        logIn(tab, "小明");
        // Once the user is logged in, the same info row that opened the login page in logIn opens
        // the edit page.
        tab.getView().findViewById(R.id.personal_info).performClick();
        PersonalEditActivity edit = next(mHome, PersonalEditActivity.class);
        edit.findViewById(R.id.perc_one_nickName).performClick();
        PersonalEditNickNameActivity nickPage = next(edit, PersonalEditNickNameActivity.class);
        EditText input = (EditText) nickPage.findViewById(R.id.modify__info_edit_nickname);
        // The editor starts filled with the current nickname.
        assertEquals("小明", input.getText().toString());

        // After this button the field is empty, so the next save meets the empty-nickname check.
        nickPage.findViewById(R.id.modify_cancle).performClick();
        nickPage.getHeader().getRightBtn1().performClick();
        idle();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        // An empty nickname gives a toast and leaves the page open.
        assertFalse(nickPage.isFinishing());

        input.setText("小红_2");
        nickPage.getHeader().getRightBtn1().performClick();
        // A successful save closes the page. back then resumes the edit page so it can show the
        // new value.
        back(nickPage, edit);
        // The new nickname has to reach the server record, not only the screen.
        assertEquals("小红_2", store().getString("nick_name"));
        assertEquals("小红_2", ((TextView) edit.findViewById(R.id.perc_one_tv_UserName)).getText().toString());
        edit.finish();
        // The home page is resumed the way the system would do it, and the tab then shows the new
        // nickname.
        back(edit, mHome);
        assertEquals("小红_2", ((TextView) tab.getView().findViewById(R.id.personal_nickname)).getText().toString());
    }

    @Test
    public void pickedAvatarIsUploadedSetAndShownRound() throws Exception {
        PersonalInfoFragment tab = openPersonalTab();
        logIn(tab, "小明");
        tab.getView().findViewById(R.id.personal_info).performClick();
        PersonalEditActivity edit = next(mHome, PersonalEditActivity.class);

        edit.findViewById(R.id.perc_one_headImage).performClick();
        // Chooses the gallery in the source dialog that the avatar tap opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Gallery).performClick();
        // 相册的角色：用户选中一张图片
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // The picked image is 300×200 and not square, so a crop step has to follow.
        writePng(picked, 300, 200);
        // Returns the pick result the way a gallery would: the chosen image as a file Uri in the
        // result data.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // 剪裁界面的角色：把剪好的方图写到 output
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request names its output Uri. The test writes the 100×100 result there itself
        // and returns no data.
        Uri output = crop.getParcelableExtra("output");
        writePng(new File(output.getPath()), 100, 100);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);

        // The upload runs asynchronously, so the test waits for the success toast.
        waitUntil("photo set", () -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
        String photo = store().getString("photo");
        // The photo id on the server record must equal the personalPhoto value stored on the
        // device.
        assertEquals(photo, AppConfig.getConfig("personalPhoto"));
        // Fetching the file back from the server shows the upload was the 100-wide crop and not
        // the 300-wide pick.
        try (InputStream in = new URL(mServer.getBaseUrl() + "/data/file/" + photo).openStream()) {
            assertEquals(100, BitmapFactory.decodeStream(in).getWidth());
        }
        // The edit page shows the round version of the avatar.
        assertRound(((ImageView) edit.findViewById(R.id.perc_one_headImage)).getDrawable());
        edit.finish();
        back(edit, mHome);
        assertRound(((ImageView) tab.getView().findViewById(R.id.personal_headicon)).getDrawable());
    }

    @Test
    public void cancelledCropLeavesTheAvatarAsItWas() throws Exception {
        PersonalInfoFragment tab = openPersonalTab();
        logIn(tab, "小明");
        tab.getView().findViewById(R.id.personal_info).performClick();
        PersonalEditActivity edit = next(mHome, PersonalEditActivity.class);
        ImageView head = (ImageView) edit.findViewById(R.id.perc_one_headImage);
        // Keeps the drawable object so the end of the test can check that this exact instance is
        // still shown.
        Drawable shown = head.getDrawable();

        head.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Gallery).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        writePng(picked, 300, 200);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // 上次剪裁留下的图片还在，用户在剪裁界面取消
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        writePng(new File(((Uri) crop.getParcelableExtra("output")).getPath()), 100, 100);
        // The crop is cancelled while an output file sits at the Uri; the page must not use that
        // file.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_CANCELED, null);
        // assertSame checks that the ImageView still holds the very same drawable object, so the
        // avatar was never set again.
        assertSame(shown, head.getDrawable());
    }

    @Test
    public void feedbackOpensTheServersFeedbackPage() throws Exception {
        PersonalInfoFragment tab = openPersonalTab();
        logIn(tab, "小明");
        tab.getView().findViewById(R.id.personal_feedback).performClick();
        next(mHome, FragmentWrapperActivity.class);
        // idle() lets the wrapper activity attach its web fragment before PageManager is asked for
        // the current page.
        idle();
        WebGMUFragment web = (WebGMUFragment) PageManager.getInstance().getCurrentPage();
        // The web view must have loaded the server's /feedback path.
        assertEquals(mServer.getBaseUrl() + "/feedback", shadowOf(web.getHyBirdView().getWebView()).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ 用户的操作

    /** 点首页第5个标签“我的” */
    private PersonalInfoFragment openPersonalTab() throws Exception {
        // Tab index 4 counts from zero, so this is the fifth tab.
        AppStarter.tapTab(mHome, 4);
        return (PersonalInfoFragment) PageManager.getInstance().getCurrentPage();
    }

    /** 系统的角色：打开下一个页面时暂停当前页面，建起被启动的页面 */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, so each started page is
        // claimed only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Pauses the caller before the new page is built, as the system does when a page is
        // covered.
        instrumentation().callActivityOnPause(from);
        // setup() takes the new activity through create, start and resume.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** 系统的角色：上面的页面关闭后，回到的页面恢复 */
    private static void back(Activity from, Activity to) throws Exception {
        waitUntil("page closed", from::isFinishing);
        // Calls Activity's hidden performResume with false and the reason "back". This runs the
        // resume callbacks on the existing page without rebuilding it.
        ReflectionHelpers.callInstanceMethod(Activity.class, to, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(String.class, "back"));
        // Lets work posted during onResume run before the caller checks the page.
        idle();
    }

    /** 点头像一栏打开登录页，在替身的登录页提交手机号和昵称，登录页接住回调地址 */
    private void logIn(PersonalInfoFragment tab, String nickName) throws Exception {
        tab.getView().findViewById(R.id.personal_info).performClick();
        // peekNextStartedActivity leaves the intent queued so next() can still claim it. The copy
        // kept here goes to submitOnLoginPage.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        FragmentWrapperActivity page = next(mHome, FragmentWrapperActivity.class);
        AppStarter.submitOnLoginPage(mServer, intent, page, PHONE, nickName);
        back(page, mHome);
    }

    private static void writePng(File file, int width, int height) throws Exception {
        // Only the size matters, so the bitmap is left blank.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** 圆形头像（BitmapUtil.roundBitmap）：新建的正方形位图，剪好的头像画在其中（旧图形模式不画像素，只记下画了什么） */
    private static void assertRound(Drawable drawable) {
        // The cast fails, and the test with it, if the view does not hold a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        assertEquals(bitmap.getWidth(), bitmap.getHeight());
        // In this graphics mode, Robolectric's bitmap shadow describes each bitmap as lines of
        // text: first the bitmap itself, then what was drawn into it.
        String[] drawn = shadowOf(bitmap).getDescription().split("\n");
        // 100×100 is the size of the crop output the tests write.
        assertEquals("Bitmap (100 x 100)", drawn[0]);
        assertTrue(drawn[1], drawn[1].startsWith("Bitmap for "));
    }

    private JSONObject store() throws Exception {
        return AppStarter.store(mServer, PHONE);
    }

    private static Instrumentation instrumentation() {
        // Gets the Instrumentation from Robolectric's ActivityThread; next() uses it to pause the
        // caller.
        return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
    }
}
