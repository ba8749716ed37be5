/*
 * Static helpers for the app's UI layer, each standing alone and mostly stateless: they pick and
 * create storage paths on the SD card or in the app's data folder, read device state (SIM,
 * network, package version), control the soft keyboard, JPEG-compress bitmaps, convert between
 * degree-minute-second and decimal coordinates, and launch intents for installing, sharing and
 * playback. The coordinate-pair pipeline is the one place where methods are chained:
 * summation2coordinate builds a map of pairwise distances and JudgeQualifiedData filters that map
 * into a "|"-separated string of index pairs.
 */
package com.rendalin.lingtong.ui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.torneto.service.service.Service;
import com.torneto.service.util.Logger;
import com.rendalin.lingtong.ui.activity.PlaybackActivity;
import com.rendalin.lingtong.ui.entity.TrackGeoEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint({"DefaultLocale", "SdCardPath"})
public class CommonUtils {

	// Created on the first getInstance call; every method here is static, so the instance only
	// carries timestampStr.
	public static CommonUtils commonUtils = null;
	// Captured once, when the single instance is constructed, not on each read.
	public String timestampStr = String.valueOf(System.currentTimeMillis());
	
	// Evaluated once at class load from the external storage root.
	public static String PATH = Environment.getExternalStorageDirectory() + "/data/com.rendalin.lingtong/";
	public static CommonUtils getInstance(){
		if(commonUtils == null){
			commonUtils = new CommonUtils();
		}
		return commonUtils;
	}
	
	// Returns true only when a subscriber ID could be read and the SIM is not reported absent; any
	// exception, such as a missing phone-state permission, leaves imsi null and gives false.
	public static boolean isHaveImsi(Context c){
    	String imsi = null;
    	try{
    		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
	        //getSubscriberId获取手机的唯一的标识。
    		if(tm != null){
    			imsi = tm.getSubscriberId();
    			int simState = tm.getSimState();
    			switch (simState) {
				//1
				case TelephonyManager.SIM_STATE_ABSENT:
					// An absent SIM overrides whatever ID was read; every other state keeps it as
					// is.
					imsi = null;
					break;
				//2
				case TelephonyManager.SIM_STATE_PIN_REQUIRED:
					break;
				//3
				case TelephonyManager.SIM_STATE_PUK_REQUIRED:
					break;
				//4
				case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
					break;
				//5
				case TelephonyManager.SIM_STATE_READY:
					break;
				default:
					break;
				}
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		return imsi != null ? true : false;
    }
    
    // False when there is no active network at all, otherwise whatever the active network reports
    // as available.
    public static boolean checkNetwork(Context context){
        ConnectivityManager netManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo info = netManager.getActiveNetworkInfo(); 
        return info!= null ? info.isAvailable() : false;
    }
    
    /**
     * 获取本地文件的保存路径
     */
    public static String  getLocalFileSavePath(String phoneName,String type,int isRecord){
    	String enterPriseSevice =  Environment.getExternalStorageDirectory().getAbsolutePath();
    	 // Without mounted external storage, the app's internal files folder is used instead.
    	 if(!CommonUtils.ExistSDCard()){
    		 enterPriseSevice = "/data/data/com.rendalin.lingtong/files/";
         }
    	 else{
    		 enterPriseSevice = enterPriseSevice+"/data/com/rendalin/lingtong";
    	 }
         // Image types force folder "image", audio types force "record", "txt" forces "temp"
         // (value 0); any other type keeps the caller's isRecord.
         if(type.equals("jpb")||type.endsWith("png")){
        	 isRecord =1;
         }else if(type.equals("amr")|| type.endsWith("mp3")){
        	 isRecord =2;
         }
         else if(type.equals("txt")){
        	 isRecord =0;
         }
    	 // The timestamp keeps names distinct between calls made at least a millisecond apart.
    	 long timeStamp=System.currentTimeMillis();
         if(isRecord==2){
       	 enterPriseSevice+=phoneName+"/record";
		 File file = new File(enterPriseSevice);
		 if(!file.exists()){
			 file.mkdirs();
		 }
		 enterPriseSevice += "/"+"record"+"-"+timeStamp+type;
        }else{
        	if(isRecord ==1){
	          	 enterPriseSevice+=phoneName+"/image";
	    		 File file = new File(enterPriseSevice);
	    		 if(!file.exists()){
	    			 file.mkdirs();
	    		 }
	    		 enterPriseSevice += "/"+"img"+"-"+timeStamp+type;
        	}else if(isRecord ==3){
		          	 enterPriseSevice+=phoneName+"/crush";
		    		 File file = new File(enterPriseSevice);
		    		 if(!file.exists()){
		    			 file.mkdirs();
		    		 }
		    		 enterPriseSevice += "/"+"crush"+"-"+timeStamp+type;
        }else{
	          	 enterPriseSevice+=phoneName+"/temp";
	    		 File file = new File(enterPriseSevice);
	    		 if(!file.exists()){
	    			 file.mkdirs();
	    		 }
	    		 enterPriseSevice += "/"+"temp"+"-"+timeStamp+type;
        }
        }
         return enterPriseSevice;
    }

	/**
	 * 获取下载文件的保存目录
	 */
	public static String  getDownloadFileSavePath(){
		String enterPriseSevice =  Environment.getExternalStorageDirectory().getAbsolutePath();
		if(!CommonUtils.ExistSDCard()){
			enterPriseSevice = "/data/data/com.rendalin.lingtong/files/download/";
		}
		else{
			enterPriseSevice = enterPriseSevice+"/data/com/rendalin/lingtong/download/";
		}
		File file= new File(enterPriseSevice);
		if(!file.exists()){
			file.mkdirs();
		}
		return enterPriseSevice;
	}

    /**
     * 初始化保存路径
     * @return
     */
    public static String getFileSavePath(String phone_name){
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if(TextUtils.isEmpty(savePath)){
            savePath = Environment.getDataDirectory().getAbsolutePath() + "/";
        }else{
            savePath = savePath + "/lingtong/";
        }

        savePath = savePath + phone_name + "/";

        File file = new File(savePath);
        if(!file.exists()){
            file.mkdirs();
        }
        return savePath;
    }
    
    public static boolean ExistSDCard()
    {
    if(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
        {
            return true;
        }
    return false;
    }
	
	/**
	 * 切换键盘状态
	 * @param context
	 */
	public static void changeKeyboardState(Context context){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()){
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 打开键盘
	 * @param context
	 */
	public static void openKeyboard(Context context){
		// toggleSoftInput flips the current visibility rather than forcing it shown.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}	
	
	/**
	 * 隐藏键盘
	 * @param context
	 * @param edittext
	 */
	public static void closeKeyboard(Context context,EditText edittext){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The EditText must be attached to a window so its token is non-null.
		imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
	}
	
	/**
	 * 图片转为字节数组
	 * @param photo
	 * @return
	 */
	public static byte[] getBitmapByByte(Bitmap photo){
		// A null bitmap returns null instead of reaching compressImage.
		if(photo == null){
			return null;
		}
		byte result[] = compressImage(photo);
		return result;
	}
	
	
	/**
	 * 压缩图片
	 * @param image
	 * @return
	 */
	public static byte[] compressImage(Bitmap image) {
		// Tries JPEG quality 100, 90, ... 0 until the output is at most 100 KB by integer
		// division, so it stops once length falls below 103424 bytes; e.g. 150000 bytes gives 146
		// KB and another pass runs. If even quality 0 is too large, that last output is returned.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] byteArray;
		//质量压缩
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100; 
		while (baos.toByteArray().length / 1024 > 100 && options >= 0) {	//循环判断如果压缩后图片是否大于100kb,大于继续压缩		
			baos.reset();//重置baos即清空baos
			
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中  
			options -= 10;//每次都减少10
		}
		
		byteArray = baos.toByteArray();
		return byteArray;
	}
	
	
	
	
	/**
	 * 将度分秒转换成十进制坐标
	 *
	 * @param du
	 *            度
	 * @param fen
	 *            分
	 * @param miao
	 *            秒
	 *
	 * @return
	 */
	public static double convertToDecimal(double du, double fen, double miao) {
		if (du < 0) {
			return -(Math.abs(du) + ((Math.abs(fen) + Math.abs(miao) / 60) / 60));
		} else {
			return Math.abs(du) + ((Math.abs(fen) + Math.abs(miao) / 60) / 60);
		}
	}
	/**
	 * @param latlng  格式为：度,分,秒
	 *
	 * @return
	 */
	public static double convertToDecimal(String latlng) {
		if(!TextUtils.isEmpty(latlng)){
		String log = latlng.substring(0, latlng.indexOf(","));
		String lat = latlng.substring(latlng.indexOf(",")+1,latlng.length());
		double du = Double.parseDouble(log);
		
		double fen = Double.parseDouble(lat.substring(0, lat.indexOf(",")));
		double miao = Double.parseDouble(lat.substring(lat.indexOf(",")+1, lat.length()));
		if (du < 0) {
			return -(Math.abs(du) + ((Math.abs(fen) + Math.abs(miao) / 60) / 60));
		} else {
			return Math.abs(du) + ((Math.abs(fen) + Math.abs(miao) / 60) / 60);
		}
		}else{
			return 0;
		}
	}

	/**
	 * 计算度分秒转十进值公式为：：：度+（分+秒／60）／60
	 *
	 *
	 *
	 * @param latlng
	 *            如：118°41′13.2″
	 * 			   31°55′52.8″
	 *
	 * @return
	 */
	public static double convertToDecimalByString(String latlng) {
		double du =Double.parseDouble(latlng.substring(0,latlng.indexOf("°")));
		double fen = Double.parseDouble(latlng.substring(latlng.indexOf("°")+1,latlng.indexOf("′")));
		double miao = Double.parseDouble(latlng.substring(latlng.indexOf("′")+1,latlng.indexOf("″")));
		if (du < 0) {
			return -(Math.abs(du) + ((miao / 60 + fen) / 60));
		} else {
			return (miao / 60 + fen) / 60 + du;
		}

	}

	/**
	 * 十进转度分秒
	* @param 例如 118.591204
	* @return 例如 118°41’31.3”
	 */
	public static String convertToSexagesimal(double dInput){
		// Works on the absolute value and prefixes "-" afterwards. Example: 118.591204 gives 118
		// degrees, fraction × 60 = 35.47224 so 35 minutes, then 0.47224 × 60 ≈ 28.33 seconds.
		// Seconds are printed unrounded, with however many digits the double carries.
		int iDu = (int) Math.floor(Math.abs(dInput));
		double dFen = getdPoint(Math.abs(dInput)) * 60 ;
		int iFen = (int) Math.floor(dFen);
		double dMiao = getdPoint(dFen) * 60 ;
		if (dInput < 0) {
			return "-" + iDu + "°" + iFen + "′" + dMiao + "″";
		} else {
			return iDu + "°" + iFen + "′" + dMiao + "″";
		}
	}
	
	/**
	 * @param d  106.123456 
	 * @return  0.123456
	 */
	public static double getdPoint(double d) {
		// Subtracts the integer part using BigDecimal built from the decimal string, then narrows
		// through float, so the result keeps only float precision. For negative d the result is
		// negative, since the cast truncates toward zero.
		int i = (int)d;
		String s = Double.toString(d);
		BigDecimal b1 = new BigDecimal(s);
		s = Integer.toString(i);
		BigDecimal b2 = new BigDecimal(s);
		return b1.subtract(b2).floatValue();
	}
	
	// Computes the distance for every unordered pair i<j, keyed "i,j"; n entities give n(n-1)/2
	// entries, e.g. 4 give 6. StringBuffer keys compare by identity, so the entries can only be
	// reached by iterating the map. If any pair throws, the pairs finished so far are returned.
	public static Map<StringBuffer,Double> summation2coordinate(List<TrackGeoEntity> listLatLng){
		 Map<StringBuffer,Double> result =new HashMap<StringBuffer,Double>();
		 int listSize = listLatLng.size();
		 StringBuffer tag=new StringBuffer();
		
		 for(int i=0;i<listSize;i++){
			 for(int j=listSize-1;j>i;j--){
				 try {
							TrackGeoEntity t1LLGeoEntity = listLatLng.get(i);
							if(tag.length() !=0){
								// tag is reused for every pair, so it is cleared before the new
								// indices are appended.
								tag.delete(0,tag.length());
								}
							tag.append(i).append(",").append(j);
							TrackGeoEntity t2LLGeoEntity = listLatLng.get(j);
							// LatLng is built from (latitude, longitude) of each entity.
							Double coordinate= DistanceUtil.getDistance(new LatLng(t1LLGeoEntity.getLatitude(),t1LLGeoEntity.getLongitude()), new LatLng(t2LLGeoEntity.getLatitude(),t2LLGeoEntity.getLongitude()));
							// A copy is stored because tag keeps changing; storing tag itself
							// would leave every key as the same buffer holding the last pair.
							result.put(new StringBuffer(tag), coordinate);
				 }catch (Exception e){
					 e.printStackTrace();
					 return  result;
				 }
			 }

		 }
		return result;
	}
	
	
	//筛选距离小于对比值的坐标对
		public static StringBuffer JudgeQualifiedData(Map<StringBuffer,Double> coordinateData,Double contrastValue){
			StringBuffer key =new StringBuffer();
			if(coordinateData.size()==0){
				key.append("null");
			}

			try{
				Iterator<Map.Entry<StringBuffer, Double>> iter = coordinateData.entrySet().iterator();
				while (iter.hasNext()) {
							Map.Entry<StringBuffer, Double> entry = iter.next();
							Double val = entry.getValue();
							if(val <contrastValue){
								key.append(entry.getKey());
								key.append("|");
							}
					 }
			}catch (Exception  e){
				 e.printStackTrace();
				 key.append("null");
			}



				return key;
		}
	/**
	 * 获取当前版本名称
	 *
	 * @return
	 */
	public static String getVersionName(Context context) {
		// Returns "" if the package info cannot be read.
		String version="";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			version = packInfo.versionName;//获得应用程序的版本名称
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 获取当前版本号
	 *
	 * @return
	 */
	public static int getVersionCode(Context context) {
		// Returns 0 if the package info cannot be read.
		int version = 0;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			version = packInfo.versionCode;//获得应用程序的版本号
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	// Compares the primary number first and the secondary only on a tie; e.g. (1,5,1,6) is true,
	// (2,0,1,9) is false, and equal pairs are false.
	public static boolean isNewVersion(int oldPVersion,int oldSVersion,
									   int newPVersion,int newSVersion) {
		if (oldPVersion < newPVersion) {
			return true;
		}
		if (oldPVersion == newPVersion) {
			if (oldSVersion < newSVersion) {
				return true;
			}
		}

		return false;
	}

	public static boolean isNewVersion(int oldPVersion,int newPVersion) {
		if (oldPVersion < newPVersion) {
			return true;
		}
		return false;
	}



    // name is taken relative to the external storage root. No FLAG_ACTIVITY_NEW_TASK is set here,
    // so the context should be an Activity.
    public static void inistallSoftware(Context context, String name) {

        String fileName = Environment
                .getExternalStorageDirectory() + "/" + name;

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(new File(fileName)),
                "application/vnd.android.package-archive");
        context.startActivity(i);
    }

    // The NEW_TASK flag lets this start from a non-Activity context.
    public static void installSoftwareByAPK(Context context, String filePath){
        Uri uri = Uri.fromFile(new File(filePath));

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");


        context.startActivity(installIntent);
    }

	// Uses 1024-based units, with one decimal place up to 100 and none above; e.g. 1536 gives "1.5
	// KB", and 157286400 gives 150 MB, printed as "150 MB". Values below 1024, including
	// negatives, print as whole bytes.
	public static String convertFileSize(long fileSize){
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;

		String fileSizeStr = "0";
		if(fileSize >= gb){
			fileSizeStr = String.format(Locale.getDefault(), "%.1f GB", (float)fileSize / gb);
		}else if(fileSize >= mb){
			float f = (float) fileSize / mb;
			fileSizeStr = String.format(Locale.getDefault(), (f > 100 ? "%.0f MB" : "%.1f MB"), f);
		}else if(fileSize >= kb){
			float f = (float) fileSize / kb;
			fileSizeStr = String.format(Locale.getDefault(), (f > 100 ? "%.0f KB" : "%.1f KB"), f);
		}else{
			fileSizeStr = String.format(Locale.getDefault(), "%d B", fileSize);
		}

		return fileSizeStr;
	}

	public static void playSound(Context mContext, int soundPath){

		// soundPath is a raw resource id, addressed through an android.resource URI for this
		// package.
		Uri soundUri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + soundPath);

		if (soundUri != null) {
			Ringtone sfx = RingtoneManager.getRingtone(mContext, soundUri);

			if (sfx != null) {
				// Plays on the system stream, so system volume controls loudness.
				sfx.setStreamType(AudioManager.STREAM_SYSTEM);
				sfx.play();
			} else {
				Logger.log("playSounds", " failed to load ringtone from uri: " + soundUri);
			}
		} else {
			Logger.log("playSounds", " could not parse Uri: " + soundPath);
		}
	}

	// Pads only 0 to 9 with a leading zero, e.g. 7 gives "07"; negatives and values of 10 or more
	// are unchanged.
	public static String getDoubleDigitNumber(int number){
		String strNum = "";
		if(number >= 0 && number < 10){
			strNum = "0" + String.valueOf(number);
		}else{
			strNum = String.valueOf(number);
		}

		return strNum;
	}

	/**
     * 调用系统分享应用
     * @param context
     * @param str
     */
	public static void shareApp(Activity context,String str){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, str);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser dialog is titled with the calling Activity's title.
		context.startActivity(Intent.createChooser(intent,context.getTitle()));
	}

	public static void playVideo(Context context, String url, boolean isRemote){

		String vPath = "";
		if(isRemote){
			vPath = "http://" + Service.getInstance().getP2PClient().getIpAddr() + ":8080" + url;
		}else{
			vPath = url;
		}


		Logger.verbose("CommonUtils", vPath);
		try{
			Intent intent = new Intent(context, PlaybackActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("FILE_PATH", vPath);
			context.startActivity(intent);
		}catch (Exception e){
			// Any failure to start the playback screen is reported to the user as a toast.
			ToastUtils.showToast(context, "请安装视频播放器");
			e.printStackTrace();
		}
	}
}
