/*
 * Exercises the scan result page in Robolectric, opened with the same extras the scanner sends: a
 * URL as the decoded text and an empty label. One test follows the open-link button into the
 * started web page, then checks the analyse popup that splits the URL into host, path and query
 * pairs. The other saves a label through the add dialog and checks the database, the toast and the
 * page state afterwards. Each test gets a reset app and a fresh page from setUp.
 */
package com.wellebex.scanninggmu;

import static com.wellebex.scanninggmu.ScanningTestSupport.freshApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QRCodeResultActivityTest {

    /**
     * Has a path and two query pairs, so the analyse popup has a host, a path and a two-row
     * parameter list to check.
     */
    private static final String URL = "http://example.com/a/b?x=1&y=2";

    private QRCodeResultActivity page;

    @Before
    public void setUp() throws Exception {
        // Resets framework singletons, the history database helper and the camera manager before
        // the page reads them.
        freshApp();
        // 扫码页打开结果页时带的参数
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeResultActivity.class)
                .putExtra(ScanningGMUConsts.JSON_KEY_GOTO_PAGE, ScanningGMUActivity.class.getName())
                .putExtra(ScanningGMUConsts.JSON_KEY_SCAN_BAR_CODE_RESULT, URL)
                .putExtra(ScanningGMUConsts.JSON_KEY_SCAN_BAR_CODE_LABEL, "");
        page = Robolectric.buildActivity(QRCodeResultActivity.class, intent).setup().get();
    }

    /** 链接结果：打开链接进入网页页面（startPage 为完整链接），解析条码列出主机、路径和参数 */
    @Test
    public void linkOpensInTheWebPageAndIsAnalysed() {
        assertEquals(URL, ((TextView) page.findViewById(R.id.ScanBarCodeShowTV02)).getText().toString());

        page.findViewById(R.id.qii_qr_code_open_link).performClick();
        // getNextStartedActivity consumes the intent started by the open-link click. The GmuConfig
        // parcel under "bundle_key_gmu_config" carries the new page's input params.
        Intent web = shadowOf(page).getNextStartedActivity();
        GmuConfig config = web.getExtras().getParcelable("bundle_key_gmu_config");
        assertEquals(URL, config.getInputParams().optString("startPage"));

        page.findViewById(R.id.analyzeCode).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("example.com", ((TextView) popup.findViewById(R.id.codeProvider)).getText().toString());
        // The path text keeps the query string: "/a/b?x=1&y=2", not "/a/b".
        assertEquals("/a/b?x=1&y=2", ((TextView) popup.findViewById(R.id.path)).getText().toString());
        LinearLayout params = popup.findViewById(R.id.extraContainer);
        // There is one child row per query pair, in URL order, so index 1 is y=2.
        assertEquals(2, params.getChildCount());
        View second = params.getChildAt(1);
        assertEquals("y", ((TextView) second.findViewById(R.id.key)).getText().toString());
        assertEquals("2", ((TextView) second.findViewById(R.id.value)).getText().toString());
    }

    /** 收藏：输入标签保存，提示成功；关闭对话框后显示标签，收藏按钮不可再点 */
    @Test
    public void addLinkSavesItWithItsLabel() {
        page.findViewById(R.id.qii_qr_code_add_link).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.qii_qr_code_input)).setText("示例网站");
        dialog.findViewById(R.id.qii_qr_code_save).performClick();

        assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
        // Reads the label back through the shared helper, which proves the save reached the
        // database and not just the dialog.
        assertEquals("示例网站", ScanningGMUActivity.DBHelper.getInstance(page).getLabel(URL, 0));

        // The label and the disabled add button are checked only after the dialog is closed.
        dialog.findViewById(R.id.qii_qr_code_cancel).performClick();
        assertEquals("示例网站", ((TextView) page.findViewById(R.id.qii_qr_code_label)).getText().toString());
        assertFalse(page.findViewById(R.id.qii_qr_code_add_link).isEnabled());
    }
}
