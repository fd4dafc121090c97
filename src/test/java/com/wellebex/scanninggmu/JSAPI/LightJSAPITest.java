/*
 * Calls LightJSBridgePlugin.execute directly, with no page loaded, to check the qrcode.gen action.
 * call gives the plugin a CordovaWebView whose sendPluginResult stores the last result in sent, so
 * the test can read both its status and its JSON message. In the success case the returned text
 * matrix is turned back into pixels and decoded with ZXing, which proves it encodes the given
 * text.
 */
package com.wellebex.scanninggmu.JSAPI;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.wellebex.plugin.LightJSBridgePlugin;

import java.util.Collections;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LightJSAPITest {

    /** 网页收到的插件结果 */
    private PluginResult sent;

    private JSONObject call(String action, JSONObject args) throws Exception {
        CordovaWebView webView = new CordovaWebView(RuntimeEnvironment.getApplication()) {
            @Override
            public void sendPluginResult(PluginResult result, String callbackId) {
                sent = result;
            }
        };
        LightJSBridgePlugin plugin = new LightJSBridgePlugin();
        // Only the web view is supplied; the other initialize arguments are null.
        plugin.privateInitialize(null, webView, null);
        // The options object goes in as a one-element array, and qr1 is the callback id.
        plugin.execute(action, new JSONArray().put(args), new CallbackContext("qr1", webView));
        return new JSONObject(sent.getMessage());
    }

    /** qrcode.gen 返回文本的二维码矩阵；文本为空时返回错误码 20204 */
    @Test
    public void genReturnsTheMatrixOfTheTextOrItsErrorCode() throws Exception {
        JSONObject ok = call("qrcode.gen", new JSONObject().put("desc", "品客 pinke").put("size", "200"));
        assertEquals(PluginResult.Status.OK.ordinal(), sent.getStatus());
        // In the matrix text, "X " marks a set module and two spaces a clear one; parse rebuilds
        // the BitMatrix from them.
        BitMatrix matrix = BitMatrix.parse(ok.getJSONObject("data").getString("result"), "X ", "  ");
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Set modules become opaque black and clear ones opaque white, one pixel per
                // module.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels)));
        // PURE_BARCODE tells the reader the image holds only the code, unrotated, which matches a
        // matrix drawn one pixel per module.
        assertEquals("品客 pinke", new QRCodeReader().decode(image,
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());

        // An empty desc must give an error status with errorcode 20204.
        JSONObject fail = call("qrcode.gen", new JSONObject().put("desc", "").put("size", "200"));
        assertEquals(PluginResult.Status.ERROR.ordinal(), sent.getStatus());
        assertEquals("20204", fail.getJSONObject("info").getString("errorcode"));
    }
}
