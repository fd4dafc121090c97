/*
 * Opens the About screen from home tab 4 and checks the version it shows. It then runs the update
 * check twice against a stub server that is started fresh for each test and stopped after it. A
 * newer latest version must raise the new-version dialog. An equal one must only show a toast.
 */
package com.wellebex.light.componentshow.activity;

import static com.wellebex.light.componentshow.AppStarter.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.wellebex.light.componentshow.AppStarter;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.dialog.NormalDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pinke.stub.PinkeServer;

/** 关于品客（“我的”标签 -> 关于）：显示版本，检查更新向服务端询问最新版本 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private PinkeServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppStarter.startServer();
        AppStarter.initFramework();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void checkForUpdateShowsTheNewerVersionDialogOrTheUpToDateHint() throws Exception {
        Activity home = AppStarter.launch(true);
        AppStarter.tapTab(home, 4);
        home.findViewById(R.id.personal_version).performClick();
        // The click only records the start request under Robolectric, so the activity is built by
        // hand from that recorded intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // The installed version is 1.0.0, and both server replies below are compared against it.
        assertEquals("V 1.0.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        // Segment by segment, 1.0.10 against 1.0.0 gives 1=1, 0=0, 10>0, so it counts as newer.
        setServerVersion("1.0.10");
        about.findViewById(R.id.about_btn).performClick();
        // The check waits on a server reply, so the dialog appears later; waitUntil gets a label
        // and the condition to wait for.
        waitUntil("newer-version dialog", () -> ShadowDialog.getLatestDialog() instanceof NormalDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.normal_dialog_title)).getText().toString());
        // Closes the dialog with its negative button before the second check.
        dialog.findViewById(R.id.normal_dialog_negative_btn).performClick();

        // 版本号按段比较，少的段按0补齐：1.0 与 1.0.0 相同
        setServerVersion("1.0");
        about.findViewById(R.id.about_btn).performClick();
        waitUntil("up-to-date hint", () -> "当前版本已最新，无需更新".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is still the one from the first check, so an up-to-date result raises
        // no new dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    /**
     * Only the latest version varies; the other version passed stays at 1.0.0, the installed
     * version.
     */
    private void setServerVersion(String latest) throws Exception {
        AppStarter.setServerVersion(mServer, latest, "1.0.0");
    }
}
