/*
 * Collects unrelated static helpers: an API-level check, one-time setup of the Universal Image
 * Loader singleton, fixed-precision number formatting, and Java serialization of objects to and
 * from Base64 text. doubleFormat relies on power for its scale factor and on paddingZeroLeft,
 * which delegates to paddingLeft, for the fraction digits. object2String and string2Object form a
 * round trip.
 */
package com.welbedex.center.util;

import android.content.Context;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class CommonUtils {
	/**
	 * True on API level 11 and above.
	 */
	public static boolean hasHoneycomb() {
		if (Build.VERSION.SDK_INT >= 11) { // Build.VERSION_CODES.HONEYCOMB
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 初始化缓存图片
	 * @param context
	 */
	public static void initImageLoader(Context context) {  
        Runtime.getRuntime().maxMemory();//返回 Java 虚拟机试图使用的最大内存量。 
        // ImageLoader.getInstance() is a process-wide singleton, so this setup must run before the
        // loader is used; the disk cache is capped at 50 MB and 1000 files named by MD5, and LIFO
        // ordering loads the most recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)  
                .diskCacheExtraOptions(480, 800, null)  
                .threadPriority(Thread.NORM_PRIORITY - 2)//设置线程的优先级
                .denyCacheImageMultipleSizesInMemory()  
                .diskCacheSize(50 * 1024 * 1024) // 设置硬盘缓存大小 
                .diskCacheFileCount(1000)  
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()) 
                .tasksProcessingOrder(QueueProcessingType.LIFO)  
                .memoryCache(new WeakMemoryCache())  
                .memoryCacheSizePercentage(15)
                .build();  
        ImageLoader.getInstance().init(config);  
    }

	/**
	 * 将double类型的数据转换为指定精度的数据类型
	 * @param d 待转换的数据
	 * @param precise 精度
	 * @return 转换后的字符串
	 */
	public static String doubleFormat(double d,int precise){
		String str="";
		// The sign is set aside so rounding below always works on a non-negative value, which
		// makes halves round away from zero.
		if (d<0){str="-";d=-d;}
		// With precise 0 the value is rounded half up and cast to int, e.g. -2.6 becomes "-" plus
		// (int)3.1, giving -3.
		if (precise==0){
			if (str.equals("-")){
				return "-"+Long.toString((int)(d+0.5));
			}else{
				return Long.toString((int)(d+0.5));
			}
		}
		int r=(int)power(10,precise);
		// Adding half a unit of the last kept digit before truncating rounds it; e.g. d=3.14159,
		// precise=2 gives r=100 and l=(long)314.659=314.
		long l=(long)((d+0.5/r)*r);
		if (l/r==0){
			str+="0";
		}else{
			str+=Long.toString(l/r);
		}
		// The remainder is left-padded to precise digits, so l=205 with r=100 splits into 2 and 5,
		// padded to 05, giving 2.05.
		return str+"."+paddingZeroLeft(Long.toString(Math.abs(l)%r),precise);
	}
	
	public static String paddingZeroLeft(String str,int length){
		return paddingLeft(str,length,"0");
	}
	
	/**
	 * Prepends the whole s until the length reaches at least length; a string already that long is
	 * returned unchanged, and a multi-character s can overshoot.
	 */
	public static String paddingLeft(String str,int length,String s){
		String temp = str;
		while (temp.length()<length){
			temp = s + temp;
		}
		return temp;
	}
	
	/**
	 * Multiplies d by itself i times in float; an i of zero or below returns 1.
	 */
	public static float power(float d,int i){
		float temp=1;
		while (i>0){
			temp*=d;
			i--;
		}
		return temp;
	}
	
	/**
	 * 将Object类型的对象转换为字符串类型
	 * @param obj 转换的对象
	 * @return 转换为字符串的对象
	 * @throws IOException
	 */
	public static String object2String(Object obj) throws IOException {
		// obj and everything it references must be Serializable, otherwise writeObject throws
		// NotSerializableException.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		//将Object对象转换为byte数组，并将其进行base64编码
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
		objectOutputStream.writeObject(obj);
		// Uses Base64 DEFAULT, which inserts line breaks. string2Object decodes with the same
		// flag and must stay paired with this.
		String objectString= new String(android.util.Base64.encode(
				byteArrayOutputStream.toByteArray(), android.util.Base64.DEFAULT));
		objectOutputStream.close();
		return objectString;
	}
	/**
	 * 将字符串类型的对象转换为Object类型
	 * @param objectString 字符串类型的对象
	 * @return 转换为Object的对象
	 * @throws StreamCorruptedException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static Object string2Object(String objectString)
			throws StreamCorruptedException, IOException,
			ClassNotFoundException {
		// Reverses object2String; the stored object's class must be loadable here, otherwise
		// readObject throws ClassNotFoundException.
		byte[] objectBytes = android.util.Base64.decode(objectString.getBytes(),
				android.util.Base64.DEFAULT);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				objectBytes);
		ObjectInputStream objectInputStream = new ObjectInputStream(
				byteArrayInputStream);
		Object obj =objectInputStream.readObject();
		objectInputStream.close();
		return obj;
	}

}
