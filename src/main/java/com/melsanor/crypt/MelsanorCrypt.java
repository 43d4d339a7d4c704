/*
 * Wraps a native library that encrypts a JSON string under an app id, and decodes the native hex
 * output into bytes. It also hashes the app's signing certificate. One shared instance keeps the
 * Context from its first creation and passes it to native code. The constructor fills a hex digit
 * table that toHex reads.
 */
package com.melsanor.crypt;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class MelsanorCrypt
{
	
	private Context mContext;
	private static MelsanorCrypt mInstance;	
	
	/**
	 * aes加密
	 */
	public byte[] aesEncrypt(String appid,String json){
		byte[] returndata;
		String data=AESEncryptFromJNI(mContext, appid, json);
		// A null or empty result, or one containing the native error marker, gives an empty array
		// rather than null. Otherwise the hex text is decoded, so "0aff" becomes {0x0A,
		// (byte)0xFF}.
		if(data==null||data.equals("")||data.contains("非法使用")){
			Log.e("melsanor", "非法使用,您没有权限执行程序，请联系相关人员~");
			returndata=new byte[0];
		}else{
			returndata=hexStringToBytes(data);
		}
		return returndata;
	}
	

	/**
	 * 将十六进制字符串转换为字节数组
	 * @param hexString 十六进制字符串
	 * @return 字节数组，输入为空时返回null
	 */
	public static byte[] hexStringToBytes(String hexString) {
	    if (hexString == null || hexString.equals("")) {
	        return null;
	    }
	    hexString = hexString.toUpperCase();
	    // Two characters make one byte and an odd trailing character is dropped, so "1a2" gives
	    // the single byte 0x1A.
	    int length = hexString.length() / 2;
	    char[] hexChars = hexString.toCharArray();
	    byte[] d = new byte[length];
	    for (int i = 0; i < length; i++) {
	        int pos = i * 2;
	        d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
	    }
	    return d;
	}
	private native String AESEncryptFromJNI(Context cx,String keyStr, String dataStr );
	private native byte[] AESEn(Context cx,String keyStr, String dataStr );
	public static MelsanorCrypt getInstance(Context mContext){
		// Only the first call creates the instance, and Contexts passed in later calls are
		// ignored.
		if(mInstance==null){
			mInstance=new MelsanorCrypt(mContext);
		}
		return mInstance;
	}
	
	
	private MelsanorCrypt(Context mContext){
		// 十六进制字符表 0-9A-F
		for(int i=0;i<10;i++){ 
			cs[i]=(char) (i+0x30); 
		} 
		for(int i=10;i<16;i++){ 
			cs[i]=(char) (i+0x41-10); 
		} 
		this.mContext=mContext;
	}

	static
	{
		// The library must be loaded before any native method here runs.
		System.loadLibrary("mtluncrypt");
	}

	private static byte charToByte(char c) {
	    // An uppercase digit maps to its position in the digit string.
	    return (byte) "0123456789ABCDEF".indexOf(c);
	}

	
	/**
	 * 
	 * @param mContext 上下文
	 * @return sha1值
	 */
	
	public String getCertSHA1(Context mContext) {
        X509Certificate c;
        try {
            PackageManager pm = mContext.getPackageManager();
            String packageName = mContext.getPackageName();
            PackageInfo packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signing certificate is hashed.
            Signature signature = signatures[0];
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            byte[] cert = signature.toByteArray();
            InputStream input = new ByteArrayInputStream(cert);
            c = (X509Certificate) cf.generateCertificate(input);
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // The SHA-1 digest covers the whole encoded certificate, and its 20 bytes become 40
            // uppercase hex characters.
            byte[] publicKey = md.digest(c.getEncoded());
            byte[] digest = publicKey;
            return toHex(digest);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached only after an exception has been printed.
        return null;
    }
	char[] cs=new char[16];
    String toHex(byte[] b){
    	char[] cc=new char[b.length*2]; 
    	for(int i=0;i<b.length;i++){ 
	        // Masking makes the byte unsigned, so 0xAB gives 171; then 171/16=10 gives 'A' and
	        // 171%16=11 gives 'B'.
	        int c=b[i]&0xFF; 
	        cc[i*2]=cs[c/0x10]; 
	        cc[i*2+1]=cs[c%0x10]; 
    	} 
        return new String(cc); 
    }
}
