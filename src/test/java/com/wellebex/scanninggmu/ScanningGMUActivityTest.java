package com.wellebex.scanninggmu;

import static com.wellebex.scanninggmu.ScanningTestSupport.frame;
import static com.wellebex.scanninggmu.ScanningTestSupport.freshApp;
import static com.wellebex.scanninggmu.ScanningTestSupport.openScanner;
import static com.wellebex.scanninggmu.ScanningTestSupport.picture;
import static com.wellebex.scanninggmu.ScanningTestSupport.surfaceReady;
import static com.wellebex.scanninggmu.ScanningTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanningGMUActivityTest {

    private static final String TEXT = "http://example.com/fav?id=7";

    private Activity host;

    @Before
    public void setUp() throws Exception {
        // freshApp also clears the static callback, so a callback left by one test never reaches
        // another.
        host = freshApp();
    }

    /** 摄像头送来帧（先一帧没有码），二维码被解出：记入扫描历史，结果页显示文本 */
    @Test
    public void previewFrameIsDecodedSavedToHistoryAndShown() throws Exception {
        ScanningGMUActivity scanner = openScanner(host, null);
        ShadowCamera camera = shadowOf(surfaceReady(scanner));
        assertTrue(camera.isPreviewing());

        // A blank frame is sent first, so the decoder has to handle a frame with no code before
        // the real one arrives.
        camera.invokePreviewCallback(frame(null));
        byte[] qr = frame(TEXT);
        // Feeds the same QR frame on each polling round, since a frame can arrive while the
        // decoder is busy. Peek leaves the intent queued for the getNextStartedActivity call
        // below.
        waitUntil(() -> shadowOf(scanner).peekNextStartedActivity() != null,
                () -> camera.invokePreviewCallback(qr));

        Intent result = shadowOf(scanner).getNextStartedActivity();
        assertEquals(QRCodeResultActivity.class.getName(), result.getComponent().getClassName());
        // Row 1 is the first history row in the fresh database, and column 1 holds the decoded
        // text.
        Cursor history = ScanningGMUActivity.DBHelper.getInstance(scanner).fetchData(1);
        assertEquals(TEXT, history.getString(1));
        history.close();

        // The result page is built from the exact intent the scanner started, so its extras are
        // checked as delivered.
        QRCodeResultActivity page = Robolectric.buildActivity(QRCodeResultActivity.class, result).setup().get();
        assertEquals(TEXT, ((TextView) page.findViewById(R.id.ScanBarCodeShowTV02)).getText().toString());
    }

    /** 从添加收藏打开（带回调、无导航栏）：文本交给回调，扫码页关闭，不打开结果页 */
    @Test
    public void scanStartedWithCallbackHandsTheTextBack() throws Exception {
        // A one-slot array lets the lambda store the text, because a captured local must be
        // effectively final.
        final String[] got = new String[1];
        ScanningGMUActivity.setScanningResultCallback(text -> got[0] = text);
        // This input hides the navigation bar, as the add-favourite flow passes it.
        JSONObject input = new JSONObject().put("navigationbar", new JSONObject().put("show", "false"));
        ScanningGMUActivity scanner = openScanner(host, input);
        ShadowCamera camera = shadowOf(surfaceReady(scanner));

        byte[] qr = frame(TEXT);
        waitUntil(() -> got[0] != null, () -> camera.invokePreviewCallback(qr));

        assertEquals(TEXT, got[0]);
        assertTrue(scanner.isFinishing());
        // On the callback route nothing is started, so getNextStartedActivity returns null.
        assertNull(shadowOf(scanner).getNextStartedActivity());

        // 之后网页链接 gmu://scanning 打开的扫码：回调已用过，打开结果页
        ScanningGMUActivity second = openScanner(host, null);
        ShadowCamera camera2 = shadowOf(surfaceReady(second));
        waitUntil(() -> shadowOf(second).peekNextStartedActivity() != null, () -> camera2.invokePreviewCallback(qr));
        assertEquals(QRCodeResultActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TEXT, got[0]);
    }

    /** 页头显示“历史”和“相册”；相册选图：有码的图片打开结果页；没有码的图片提示识别失败并关闭扫码页 */
    @Test
    public void pickedPictureIsDecodedOrReportedAsFailure() throws Exception {
        ScanningGMUActivity scanner = openScanner(host, null);
        // These are the two right header buttons: history first, album second.
        Button history = scanner.getHeader().getRightBtn1();
        Button album = scanner.getHeader().getRightBtn2();
        assertTrue(history.isShown() && album.isShown());
        assertEquals("历史", history.getText().toString());
        assertEquals("相册", album.getText().toString());
        album.performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult delivers the picked file URI as the result of the scanner's own pick
        // intent.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(TEXT)));
        // No eachRound is passed: the picture is decoded once off the main thread, and only the
        // looper is idled while waiting.
        waitUntil(() -> shadowOf(scanner).peekNextStartedActivity() != null, null);
        Intent result = shadowOf(scanner).getNextStartedActivity();
        assertEquals(TEXT, result.getStringExtra(ScanningGMUConsts.JSON_KEY_SCAN_BAR_CODE_RESULT));

        ScanningGMUActivity second = openScanner(host, null);
        // Calls onActivityResult directly, with request code 1 and a blank white picture.
        second.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picture(null)));
        // Failure is seen only as the page finishing, so the toast is read after the wait.
        waitUntil(second::isFinishing, null);
        assertEquals("未能识别图片中的二维码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    /** 旧版本（没有标签列）的扫描历史库：升级后记录还在，标签取内容 */
    @Test
    public void olderHistoryDatabaseKeepsItsRowsOnUpgrade() {
        // Mode 0 is Context.MODE_PRIVATE. The file and table names match what the helper opens, so
        // getInstance must treat this file as its own older database.
        SQLiteDatabase old = host.openOrCreateDatabase("qr_code", 0, null);
        old.execSQL("CREATE TABLE qii_db (_id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT, qr_type TEXT)");
        old.execSQL("INSERT INTO qii_db (value, qr_type) VALUES (?, 1)", new Object[] {TEXT});
        // Version 1 makes the helper run its upgrade path when it next opens the file.
        old.setVersion(1);
        old.close();

        Cursor history = ScanningGMUActivity.DBHelper.getInstance(host).fetchData(1);
        assertEquals(1, history.getCount());
        assertEquals(TEXT, history.getString(1));
        // Column 3 is the label, and the upgrade filled it from the stored value.
        assertEquals(TEXT, history.getString(3));
        history.close();
    }
}
