/*
 * Encrypts and decrypts password strings with one of two schemes, each backed by a key serialized
 * to a single file under the app's files directory. The AES pair uses AesCbcWithIntegrity and
 * stores the text form of its cipher result. The DESede pair uses ECB with PKCS5 padding and
 * Base64 text. Encryption reads the key and, when none can be read, generates and writes one
 * first; decryption only reads, so a key must already be saved before a matching decryption can
 * succeed.
 */
package com.weltarix.operation.util;

import android.text.TextUtils;
import android.util.Base64;

import com.weltarix.operation.application.OperationApplication;
import com.weltarix.operation.util.AesCbcWithIntegrity.SecretKeys;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 密码帮助类
 */

public class PasswordHelper {
    // 使用 AesCbcWithIntegrity 对密码进行加密
    public static String getEncryptPasswordAes(String password) {
        String encryptPassword;
        try {
            // Both schemes read and write this same path, so the file holds whichever key type was
            // saved last; reading it as the other type fails its cast and yields null.
            String keyPath = PasswordHelper.getKeyPath() ;
            SecretKeys key = readKeyAes(keyPath);
            if (key == null) {
                key = AesCbcWithIntegrity.generateKey();
                saveAesKey(key, keyPath);
            }
            // The stored form is the toString of the cipher result, which getDecryptPasswordAes
            // turns back through the CipherTextIvMac string constructor. Any failure returns an
            // empty string rather than throwing.
            encryptPassword = AesCbcWithIntegrity.encrypt(password, key,"utf-8").toString();
        } catch (Exception e) {
            e.printStackTrace();
            encryptPassword = "";
        }
        return encryptPassword;
    }

    // 使用 AesCbcWithIntegrity 对密码进行解密
    public static String getDecryptPasswordAes(String encryptPassword) {
        String decryptPassword;
        String keyPath = PasswordHelper.getKeyPath() ;
        // Unlike encryption, a missing key is not generated here; whatever error follows is caught
        // and gives an empty string.
        SecretKeys key = readKeyAes(keyPath);
        try {
            decryptPassword = AesCbcWithIntegrity.decryptString(new AesCbcWithIntegrity.CipherTextIvMac(encryptPassword), key, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            decryptPassword = "";
        }
        return decryptPassword;
    }

    // 使用 DESede/ECB/PKCS5Padding 对密码进行加密
    public static String getEncryptPassword(String password) {
        String keyPath = PasswordHelper.getKeyPath();
        SecretKey key = readKey(keyPath);
        if ( key == null ) {
            key = get3DESKey();
            saveKey( key, keyPath);
        }
        byte[] ciphertext = encrypt3DES(password, key);
        // Base64.DEFAULT wraps lines and ends with a newline; decrypt decodes with the same flag,
        // which accepts them.
        return Base64.encodeToString(ciphertext, Base64.DEFAULT);
    }

    // 使用 DESede/ECB/PKCS5Padding 对密码进行解密
    public static String getDecryptPassword(String encryptPassword) {
        return decrypt(encryptPassword);
    }

    private static String decrypt(String msg) {
        String plaintext = msg;
        // Null or empty input, and a missing key, return the input unchanged; a failed cipher step
        // returns null instead.
        if( !TextUtils.isEmpty(msg) ) {
            String keyPath = PasswordHelper.getKeyPath();
            SecretKey key = readKey(keyPath);
            if (key != null) {
                plaintext = decoder3DES(Base64.decode(msg.getBytes(), Base64.DEFAULT), key );
            }
        }
        return plaintext;
    }

    private static boolean saveKey(SecretKey key, String path) {
        try{
            FileOutputStream fo = new FileOutputStream( path);
            //将对象转换为对象流
            ObjectOutputStream os = new ObjectOutputStream(fo);
            //将对象写入到文件中
            os.writeObject(key);
            os.flush();
            os.close();
            return true;
        }catch(Exception e){
            // Both callers ignore this boolean, so a failed write only shows up as a missing key
            // on the next read.
            return false;
        }
    }

    private static SecretKey readKey(String pathkey){
        SecretKey key = null;
        try(ObjectInputStream objIn = new ObjectInputStream(new FileInputStream(pathkey))){
            // Any error, including a missing file or a different object type in it, leaves key
            // null, which callers treat as no saved key.
            key= (SecretKey) objIn.readObject();
        }catch(Exception e){
        }
        return key;
    }

    private static boolean saveAesKey( SecretKeys key, String path) {
        try{
            FileOutputStream fo = new FileOutputStream( path);
            //将对象转换为对象流
            ObjectOutputStream os = new ObjectOutputStream(fo);
            //将对象写入到文件中
            os.writeObject(key);
            os.flush();
            os.close();
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    private static SecretKeys readKeyAes (String pathKeyAes){
        SecretKeys key = null;
        try(ObjectInputStream objIn = new ObjectInputStream(new FileInputStream(pathKeyAes))){
            key= (SecretKeys) objIn.readObject();
        }catch(Exception e){
            e.printStackTrace();
        }
        return key;
    }

    public static String getKeyPath(){
        String pathKey = OperationApplication.Companion.getInstance().getFilesDir() + "/Cache/APK/Key";
        JKFile.CreateDir(pathKey,false);
        return pathKey;
    }

    private static SecretKey get3DESKey(){
        try{
            KeyGenerator kg=KeyGenerator.getInstance("DESede");
            // 168 bits gives a 24-byte encoded key, the length DESedeKeySpec reads; the factory
            // turns those bytes back into a DESede SecretKey.
            kg.init(168);
            byte[] input = kg.generateKey().getEncoded();
            DESedeKeySpec dks=new DESedeKeySpec(input);
            SecretKeyFactory skf= SecretKeyFactory.getInstance("DESede");
            return skf.generateSecret(dks);
        }catch (Exception e){
            return null;
        }
    }

    private static byte[] encrypt3DES(String password, SecretKey key){
        try{
            // ECB with PKCS5 pads to whole 8-byte blocks: a 5-byte password gives 8 bytes of
            // ciphertext, an 8-byte one gives 16. Returns null on any failure.
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(password.getBytes("utf-8"));
        }catch (Exception e){
            return null;
        }
    }
    private static String decoder3DES(byte[] ciphertext, SecretKey key){
        try{
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plaintext = cipher.doFinal(ciphertext);
            return  new String(plaintext,"utf-8");
        }catch (Exception e){
            return null;
        }
    }
}
