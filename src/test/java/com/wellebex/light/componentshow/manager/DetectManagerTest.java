/*
 * Checks that DetectManager reads a copied group share link from the clipboard and shows the
 * group's full name in a dialog fragment tagged "setCheckedUrlDataToViewByBundle". setUp registers
 * the share address with the server and sets a nickname. Each pass through the loop builds a link
 * from ToolUtil.genGroupParam, puts it on the clipboard and runs the check on a new activity. The
 * names contain & and %, which have meaning in a query string, so a name cut short or decoded
 * twice would fail the comparison.
 */
package com.wellebex.light.componentshow.manager;

import static com.wellebex.light.componentshow.AppStarter.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.light.componentshow.AppStarter;
import com.wellebex.light.componentshow.R;
import com.wellebex.light.componentshow.model.GroupItem;
import com.wellebex.light.componentshow.util.ToolUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pinke.stub.PinkeServer;

/** 剪贴板侦测：复制的收藏夹分享链接，侦测框显示其中的收藏夹名称 */
@RunWith(RobolectricTestRunner.class)
public class DetectManagerTest {
    private PinkeServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStarter.startServer();
        AppStarter.initFramework();
        AppStarter.post(server, "/admin/app", "url=https://pkshare1.portal.example&show_name=share", null);
        AppConfig.setConfig("nickName", "tester");
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears pinke.server so the property does not carry over to later tests.
        System.clearProperty("pinke.server");
    }

    @Test
    public void copiedShareLinkShowsTheWholeGroupName() throws Exception {
        for (String name : new String[]{"读书&笔记", "好评100%"}) {
            GroupItem group = new GroupItem();
            group.setGroupId("5f0000000000000000000001");
            group.setName(name);
            ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("", "https://pkshare1.portal.example/index.html"
                            + ToolUtil.genGroupParam(group)));
            // Each name gets its own activity, so the fragment lookup finds only that pass's
            // sheet.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            DetectManager.getInstance().checkUrlChangeOfClipboard(activity);
            // The sheet is added asynchronously. The test waits for both the fragment and its view
            // before reading the name.
            waitUntil("foot sheet", () -> foot(activity) != null && foot(activity).getView() != null);
            assertEquals(name, ((TextView) foot(activity).getView().findViewById(R.id.foot_name_tv)).getText().toString());
        }
    }

    private static DialogFragment foot(Activity activity) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("setCheckedUrlDataToViewByBundle");
    }
}
