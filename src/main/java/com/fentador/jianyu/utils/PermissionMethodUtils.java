/*
 * Launches sharing, camera, gallery and save-image actions for MainActivity. Sharing builds a web
 * link card and sends it to QQ, WeChat or WeChat Moments through the Umeng share API. The camera
 * and album helpers start activities for result with request codes 11 to 14, which come back to
 * MainActivity's onActivityResult. They store the capture path and an optional caller path on
 * JyApplication for that handler to read. doSavePic decodes a base64 image and writes it as a JPEG
 * through MediaStore.
 */
package com.fentador.jianyu.utils;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.fentador.jianyu.JyApplication;
import com.fentador.jianyu.MainActivity;
import com.fentador.jianyu.R;
import com.fentador.jianyu.listener.CustomShareListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class PermissionMethodUtils {

    /**
     * 执行分享
     * @param mainActivity 宿主
     * @param menuType 1：微信，2：qq，3：朋友圈
     * @param title 标题
     * @param description 描述
     * @param webUrl 需要分享的网页url
     */
    public static void doShare(MainActivity mainActivity,String menuType,String title,String description,String webUrl){
        CustomShareListener customShareListener = new CustomShareListener(mainActivity);
        UMWeb web = new UMWeb(webUrl);
        web.setTitle(title);//标题
        UMImage thumb =  new UMImage(mainActivity, R.mipmap.ic_launcher);
        web.setThumb(thumb);  //缩略图
        web.setDescription(description);//描述
        // menuType is compared as a string: "1" is WeChat, "2" QQ and "3" Moments; any other value
        // shares nothing.
        if ("2".equals(menuType)){
            new ShareAction(mainActivity)
                    .withMedia(web)
                    .setPlatform(SHARE_MEDIA.QQ)
                    .setCallback(customShareListener)
                    .share();
        } else if ("1".equals(menuType)){
            new ShareAction(mainActivity)
                    .withMedia(web)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(customShareListener)
                    .share();
        }else if ("3".equals(menuType)){
            new ShareAction(mainActivity)
                    .withMedia(web)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(customShareListener)
                    .share();
        }
    }

    /**
     * The camera writes the photo to a new file from AppUtil.createImagePath, exposed through the
     * "<package>.fileprovider" authority with write permission granted. The path is kept on
     * JyApplication because the result intent need not carry it when EXTRA_OUTPUT is set. The
     * result arrives under request code 11.
     */
    public static void doSkipCamera(MainActivity mainActivity, JyApplication jyApplication){
        String imagePath = AppUtil.createImagePath(mainActivity);
        jyApplication.setCaptureUrl(imagePath);
        File file = new File(imagePath);
        Uri uri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName()+".fileprovider",file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // 指定照片存储路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
        mainActivity.startActivityForResult(intent,11);
    }
    /**
     * Same as doSkipCamera, but it also stores path and uses request code 13, so the result
     * handler can tell the two flows apart.
     */
    public static void doSkipCameraWithParam(MainActivity mainActivity, JyApplication jyApplication,String path){
        String imagePath = AppUtil.createImagePath(mainActivity);
        jyApplication.setCaptureUrl(imagePath);
        jyApplication.setPath(path);
        File file = new File(imagePath);
        Uri uri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName()+".fileprovider",file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // 指定照片存储路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
        mainActivity.startActivityForResult(intent,13);
    }

    /**
     * Opens the picker over external images; the chosen item's Uri returns in the result data
     * under code 12 (14 for the variant below, which also stores path).
     */
    public static void doSkipAlbum(MainActivity mainActivity){
        Intent intent = new Intent(Intent.ACTION_PICK, null );
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mainActivity.startActivityForResult(intent,12);
    }
    public static void doSkipAlbumWithParam(MainActivity mainActivity, JyApplication jyApplication,String path){
        jyApplication.setPath(path);
        Intent intent = new Intent(Intent.ACTION_PICK, null );
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mainActivity.startActivityForResult(intent,14);
    }

    public static void doSavePic(MainActivity mainActivity,String photoBase64) {
            String fileName = System.currentTimeMillis() + ".jpg";
            String path = Environment.getExternalStorageDirectory() + File.separator
                    + File.separator + Environment.DIRECTORY_PICTURES + File.separator + fileName;

            ContentValues values = new ContentValues();
            Bitmap photoBitmap = ImageBase64Util.base64ToBitmap(photoBase64);
            // From API 29 the row gets a relative path under DCIM and MediaStore chooses the file.
            // Older versions take the absolute DATA path built above under Pictures, so the two
            // branches save into different folders.
            if (Build.VERSION.SDK_INT >= 29)
                values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            else
                values.put(MediaStore.Images.Media.DATA, path);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, "image/jpeg");
            Uri uri = mainActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);//生成图片文件
            // Writes a quality-100 JPEG, and try-with-resources closes the stream. A null stream
            // skips the write but keeps the inserted row.
            try (OutputStream outputStream = mainActivity.getContentResolver().openOutputStream(uri)) {//向文件中输出图片
                if (null != outputStream) {
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                }
            }catch (IOException e){
                e.printStackTrace();
            }
            //发送广播
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = Environment.getExternalStorageDirectory();
            Uri uriTu = Uri.fromFile(file);
            intent.setData(uriTu);
            mainActivity.sendBroadcast(intent);

    }

}
