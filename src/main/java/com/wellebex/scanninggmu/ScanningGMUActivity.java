package com.wellebex.scanninggmu;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.GMUBaseActivity;
import com.wellebex.scanninggmu.JSAPI.LightJSAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;

/**
 * @brief 扫码组件窗口
 */
public class ScanningGMUActivity extends GMUBaseActivity implements
		SurfaceHolder.Callback {

	private static final String TAG = ScanningGMUActivity.class
			.getName();

	// 扫码回调
	private static IScanningGMUCallback mScanningGMUCallback = null;

	private GmuConfig mGmuConfig;

	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;

	private LinearLayout mBottomMenu;
	private boolean hasSurface;
	private boolean ispaused = false;

	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;

	private Bitmap bitmap;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ScanningGMUConsts.MSG_SHOW_QR_CODE_RESULT:
				if(mScanningGMUCallback != null) {
					mScanningGMUCallback.scanResultCallback((String) msg.obj);
					mScanningGMUCallback = null;
					ScanningGMUActivity.this.finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(ScanningGMUActivity.this,
							QRCodeResultActivity.class);
					// 同启动参数，原样传递
					final Bundle bundle = ScanningGMUActivity.this.getIntent()
							.getExtras();
					intent.putExtras(bundle);

					intent.putExtra(ScanningGMUConsts.JSON_KEY_GOTO_PAGE, TAG);

					intent.putExtra(
							ScanningGMUConsts.JSON_KEY_SCAN_BAR_CODE_RESULT,
							(String) msg.obj);
					intent.putExtra(
							ScanningGMUConsts.JSON_KEY_SCAN_BAR_CODE_LABEL,
							"");
					ScanningGMUActivity.this.startActivity(intent);
				}
				break;
			default:
				break;
			}
		}

	};
	
	
	/**
	 * @brief 扫码组件启动外壳
	 * 
	 * @param context		启动上下文
	 * @param input			输入参数
	 * @param bundle		启动参数
	 */
	public static boolean openGMU(Context context, JSONObject input, Bundle bundle) {

		Activity activity = (Activity) context;
		Intent intent = new Intent();

		intent.setClass(activity, ScanningGMUActivity.class);

		if(input != null) {
			bundle.putSerializable("bundle_key_gmu_input_params", input.toString());
		}
		
		intent.putExtras(bundle);
		activity.startActivity(intent);

		return true;
	}

	/**
	 * @brief 设置扫码结果回调
	 * 
	 * @param callback
	 */
	public static void setScanningResultCallback(IScanningGMUCallback callback) {
		mScanningGMUCallback = callback;
	}

	/**
	 * 检查相机权限是否可以
	 * 
	 * @return boolean
	 */
	private boolean checkCameraPermission() {
		return getApplication().getPackageManager().checkPermission(
				"android.permission.CAMERA",
				getApplication().getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	public static String getGMUName() {
		return "scanning";
	}
	
	@Override
	public void onSetContentView(Context context, ViewGroup parent) {
		View.inflate(context, R.layout.scanning_gmu_activity,
				mLayout.getContent());
	}

	/**
	 * 页面初始化
	 * 
	 */
	@Override
	public void onInitPage() {
		
		// 根据启动参数判断，是否有“历史”按钮
		// 从JS启动扫描码，则没有"历史"按钮
		if(mInputParam.has(LightJSAPI.JSON_KEY_START_FROM_JS)) {
			getHeader().setVisibility(View.GONE);
		} else {
			getHeader().getRightBtn1().setText("历史");
			getHeader().getRightBtn2().setText("相册");
		}
		
		// 设置扫码的result callback
		if(mInputParam != null) {
			final Object gmuCB = GmuManager.getInstance().getGMUCallback(ScanningGMUActivity.getGMUName());
			if(gmuCB instanceof IScanningGMUCallback) {
				// 设置输入回调接口
				ScanningGMUActivity.setScanningResultCallback(
						(IScanningGMUCallback) gmuCB);
			}
		}
		// checkCameraPermission
		if (!checkCameraPermission()) {
			Toast toast = Toast.makeText(
					getApplicationContext(),
					"无法获取摄像头数据，请检查是否已经打开摄像头权限。",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			finish();
		}
		// 初始化 CameraManager
		CameraManager.init(this);
		viewfinderView = (ViewfinderView) findViewById(R.id.scanninggmu_viewfinder_view);

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

	}

	/**
	 * 通用控件（右）事件响应
	 */
	@Override
	public void onRight1ButtonClicked(View view) {

		Intent intent = new Intent();
		Bundle bundle = getIntent().getExtras();

		intent.setClass(ScanningGMUActivity.this, QRCodeHistoryActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * 通用控件（右2）事件响应：打开本地相册选取图片
	 */
	@Override
	public void onRight2ButtonClicked(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, 1);
	}

	@Override
	public void onResume() {
		ispaused = false;
		super.onResume();
		// BaseActivity.onResume 隐藏了右侧按钮，非JS启动时在此显示"历史"和"相册"
		if(!mInputParam.has(LightJSAPI.JSON_KEY_START_FROM_JS)) {
			getHeader().getRightBtn1().setVisibility(View.VISIBLE);
			getHeader().getRightBtn2().setVisibility(View.VISIBLE);
		}
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.scanninggmu_preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface && !ispaused) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	@Override
	protected void onPause() {
		ispaused = true;
		super.onPause();
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mScanningGMUCallback = null;
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			Toast.makeText(this,
					"无法获取摄像头数据，请检查是否已经打开摄像头权限",
					Toast.LENGTH_LONG).show();
			return;
		} catch (RuntimeException e) {
			e.printStackTrace();
			Toast.makeText(this,
					"无法获取摄像头数据，请检查是否已经打开摄像头权限",
					Toast.LENGTH_LONG).show();
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface && !ispaused) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	/**
	 * 扫描二位码的文本信息
	 * 
	 * @param rawResult
	 * @return
	 */
	String getScanText(Result rawResult) {

		String qrstr = null;

		if (rawResult != null) {

			@SuppressWarnings("unchecked")
			ArrayList<byte[]> byteSegments = (ArrayList<byte[]>) rawResult
					.getResultMetadata().get(
							ResultMetadataType.BYTE_SEGMENTS);
			if (byteSegments != null && byteSegments.size() != 0) {
				// raw bytes
				byte[] rawBytes = rawResult.getText().getBytes();
				int i = 0;
				for (i = 0; i < rawBytes.length; i++) {
					if (rawBytes[i] == 0) {
						break;
					}
				}
				qrstr = new String(rawBytes, 0, i);
				LogUtils.d("", qrstr);
			}

		}
		return qrstr;
	}

	public void handleDecode(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate(); // 播放声音

		if (bitmap != null) {
			bitmap.recycle();
		}

		Message msg = new Message();
		msg.what = ScanningGMUConsts.MSG_SHOW_QR_CODE_RESULT;
		String qrstr = getScanText(rawResult);
		if (TextUtils.isEmpty(qrstr)) {
			msg.obj = rawResult.getText();
		} else {
			msg.obj = qrstr;
		}
		mHandler.sendMessage(msg);

		DBHelper.getInstance(this).insertData(rawResult.getText(), 1, "");
	}

	/**
	 * 从本地图片二维码解析失败
	 */
	public void decodeLocalFail() {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();

		if (bitmap != null) {
			bitmap.recycle();
		}

		finish();
	}

	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// 在音乐音频流上播放提示音
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * 按键响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent brocastIntent = new Intent();
			if (bitmap != null) {
				bitmap.recycle();
			}
			brocastIntent.setAction("com.wellebex.lanuchzxing");
			brocastIntent.putExtra("launchresult", "");
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					brocastIntent);
			finish();
		}
		return false;
	}

	/**
	 * 打开本地相册页面返回图片解析
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {

			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			try {

				InputStream inStream = cr.openInputStream(uri);
				byte[] buffer = new byte[1024];
				int len = 0;
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				while ((len = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				byte[] imageData = outStream.toByteArray();
				outStream.close();
				inStream.close();

				if (imageData != null && imageData.length > 0) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
					options.inSampleSize = computeSampleSize(options, 800,
							640000);
					options.inJustDecodeBounds = false;
					options.inInputShareable = true;// 允许回收
					options.inPurgeable = true;
					try {
						bitmap = BitmapFactory.decodeByteArray(imageData, 0,
								imageData.length, options);
					} catch (Exception e) {

					}

					if (handler == null) {
						handler = new CaptureActivityHandler(this,
								decodeFormats, "GB2312");
					}
					// 处理png图片过大的问题
					if (this.bitmap != null
							&& this.bitmap.getWidth()
							* this.bitmap.getHeight() <= 640000) {
						Message message = this.handler.decodeThread
								.getHandler().obtainMessage();
						message.what = R.id.decode_withoutrec;
						message.obj = bitmap;
						message.sendToTarget();
					} else {
						Toast.makeText(this, "您选取的图片过大，无法正常解码",
								Toast.LENGTH_LONG).show();
						this.decodeLocalFail();
					}

				}

			} catch (Exception e) {

			}

		}

	}

	/**
	 * 图片缩放
	 * 
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return
	 */
	public int computeSampleSize(BitmapFactory.Options options, int minSideLength,
								 int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * 图片尺寸比例
	 * 
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return
	 */
	private int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength,
										 int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		}

		return upperBound;
	}

	/**
	 * 数据库操作
	 * 
	 */
	public static class DBHelper {

		static final String DATABASE_NAME = "qr_code";
		static final int DB_VERSION = 100;
		static final String DBTABLE = "qii_db";
		static final String KEY_VALUE = "value";
		static final String KEY_TYPE = "qr_type"; // 类型：1为二维码的历史
		static final String KEY_LABEL = "qr_label"; // 标签
		static final String KEY_KEY = "_id"; // key
		static final String CREATETABLESTR = "CREATE TABLE %s ( %s INTEGER PRIMARY KEY AUTOINCREMENT, %s  TEXT, %s TEXT , %s TEXT DEFAULT '' ,"
				+ "timestamp DATETIME DEFAULT CURRENT_TIMESTAMP )";

		private SQLiteDatabase mSQLiteDatabase = null;
		private SQLiteOpenHelper mSqlOpenHelper;
		private Context mContext;
		private static DBHelper instance = null;

		private DBHelper(Context context) {
			this.mContext = context;
		}

		/**
		 * 返回数据库实例
		 *
		 * @return DBHelper
		 */
		public static DBHelper getInstance(Context context) {
			if (instance == null && context != null) {
				instance = new DBHelper(context);
				instance.open();
			}
			return instance;
		}

		/**
		 * 打开数据库
		 */
		public void open() throws SQLException {
			mSqlOpenHelper = new QiiSQLHelper(mContext);
			mSQLiteDatabase = mSqlOpenHelper.getWritableDatabase();
			mSQLiteDatabase.setLocale(Locale.CHINESE);
			checkDb();
		}

		/**
		 * 检查数据库版本
		 */
		public void checkDb() { // 版本迁移
			if (mSQLiteDatabase.getVersion() < DBHelper.DB_VERSION) {
				mSqlOpenHelper.onUpgrade(mSQLiteDatabase,
						mSQLiteDatabase.getVersion(), DBHelper.DB_VERSION);
			}
		}

		/**
		 * 关闭数据库
		 */
		public void close() {
			mSqlOpenHelper.close();
		}

		/**
		 * 根据内容和类型查找标签
		 *
		 * @param str
		 * @return
		 */
		public String getLabel(String str, int type) {
			if (!TextUtils.isEmpty(str)) {
				try {
					str = str.replace('\u0000', ' ');
					str = str.trim();
					Cursor mCursor = mSQLiteDatabase.query(true, DBTABLE,
							new String[] { KEY_LABEL }, "value=? AND "
									+ KEY_TYPE + "=" + type, new String[] { str },
							null, null, null, null);
					if (mCursor != null && mCursor.getCount() > 0) {
						mCursor.moveToFirst();
						String label = mCursor.getString(0);
						mCursor.close();
						return label;
					} else {
						return "";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return "";
		}

		/**
		 * 插入数据
		 *
		 * @param str
		 * @param type
		 * @param label
		 * @return
		 */
		public long insertData(String str, int type, String label) {
			if (!TextUtils.isEmpty(str)) {
				try {
					str = str.replace('\u0000', ' ');
					str = str.trim();
					Cursor mCursor = mSQLiteDatabase.query(true, DBTABLE,
							new String[] { KEY_KEY,KEY_VALUE, KEY_TYPE },
							"value=? AND " + KEY_TYPE + "=" + type,
							new String[] { str }, null, null, null, null);
					if (mCursor != null && mCursor.getCount() > 0) {
						mCursor.moveToFirst();
						// 有数据
					} else {
						// 插入数据
						ContentValues initialValues = new ContentValues();
						initialValues.put(KEY_VALUE, str);
						initialValues.put(KEY_TYPE, type);
						initialValues.put(KEY_LABEL, label);
						return mSQLiteDatabase.insert(DBTABLE, KEY_KEY,
								initialValues);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return 0L;
		}

		/**
		 * delete data
		 *
		 * @param rowId
		 * @return
		 */
		public boolean deleteData(int rowId) {

			return mSQLiteDatabase.delete(DBTABLE, KEY_KEY + "=" + rowId, null) > 0;
		}

		/**
		 * delete all data
		 *
		 * @return
		 */
		public boolean deleteAllData() {

			return mSQLiteDatabase.delete(DBTABLE, null, null) > 0;
		}

		/**
		 * fetch all data
		 *
		 * @return
		 */
		public Cursor fetchAllData() {

			return mSQLiteDatabase.query(DBTABLE, new String[] { KEY_KEY, KEY_VALUE,
					KEY_TYPE, KEY_LABEL }, null, null, null, null, KEY_KEY + " DESC ");

		}

		/**
		 * fetch data by type
		 *
		 * @param type
		 */
		public Cursor fetchData(int type) throws SQLException {

			Cursor mCursor = mSQLiteDatabase.query(true, DBTABLE, new String[] {
					KEY_KEY, KEY_VALUE, KEY_TYPE, KEY_LABEL }, KEY_TYPE + "=" + type, null,
					null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;
		}

		/**
		 * update data
		 *
		 * @param rowId
		 * @param value
		 * @param type
		 * @return
		 */
		public boolean updateData(String rowId, String value,
								  String type) {
			ContentValues args = new ContentValues();
			args.put(KEY_KEY, rowId);
			args.put(KEY_VALUE, value);
			args.put(KEY_TYPE, type);
			return mSQLiteDatabase.update(DBTABLE, args, KEY_KEY + "=" + rowId, null) > 0;
		}

		public String getContent(int type) {
			Cursor cursor = fetchData(type);
			String retVal = null;
			if (cursor.moveToFirst()) {
				retVal = cursor.getString(1);
			}
			cursor.close();
			return retVal;
		}

		public SQLiteDatabase getDataBase() {
			return mSQLiteDatabase;
		}

		/**
		 * 数据库管理
		 * 
		 * 
		 */
		public static final class QiiSQLHelper extends SQLiteOpenHelper {
			public QiiSQLHelper(Context context) {
				super(context, DATABASE_NAME, null, DBHelper.DB_VERSION);
			}

			@Override
			public void onCreate(SQLiteDatabase db) {
				// Setup the table
				String createTableSQL = String.format(CREATETABLESTR, DBTABLE,
						KEY_KEY, KEY_VALUE, KEY_TYPE, KEY_LABEL);
				db.execSQL(createTableSQL);
				db.setVersion(DB_VERSION);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
				// Check if they added a label field
				ArrayList<String[]> datas = new ArrayList<String[]>();
				Cursor cursor = db.query(DBTABLE, null, null, null, null, null,
						null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							String[] rowValues = new String[3];
							int cIdx = cursor.getColumnIndex(KEY_VALUE);
							rowValues[0] = cursor.getString(cIdx);
							cIdx = cursor.getColumnIndex(KEY_TYPE);
							rowValues[1] = cursor.getString(cIdx);
							cIdx = cursor.getColumnIndex(KEY_LABEL);
							if (-1 != cIdx) {
								rowValues[2] = cursor.getString(cIdx);
							} else {
								rowValues[2] = rowValues[0];
							}
							datas.add(rowValues);
							cursor.moveToNext();
						}
					}
					cursor.close();
				}
				db.execSQL("DROP TABLE IF EXISTS " + DBTABLE);
				onCreate(db);
				// Insert the prior data into the tables
				if (!datas.isEmpty()) {
					db.beginTransaction();
					for (String[] row : datas) {
						ContentValues initialValues = new ContentValues();
						initialValues.put(KEY_VALUE, row[0]);
						initialValues.put(KEY_TYPE, row[1]);
						initialValues.put(KEY_LABEL, row[2]);
						db.insert(DBTABLE, KEY_KEY, initialValues);
					}
					db.setTransactionSuccessful();
					db.endTransaction();
				}
			}
		}
	}

}
