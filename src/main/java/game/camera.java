/*
 * Gets a picture for the game from the camera or the gallery, can crop a gallery pick, and hands
 * it to JavaScript as Base64 JPEG through tataTakePhotoCB. openCamera and openAlbum store the
 * caller's choice in static fields and start the system activity. The camera also needs the CAMERA
 * permission, and a grant that arrives in onRequestPermissionsResult opens it. onActivityResult
 * picks the flow by request code, uses _customHead to decide whether a gallery image is cropped
 * first, and passes the bitmap to bitmapToBase64. All state is static, so every instance shares it
 * and only the latest request's settings apply.
 */
package game;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class camera {
/*
* 打开摄像头
* 打开相册
* */
    static int _customHead;
    static String Uid="";
    private static Uri contentUri;

    /**
     * No output file is given to the capture intent, so the result carries only a small bitmap in
     * the "data" extra, which onActivityResult reads under PHOTO_Camera.
     */
    public static void takePhoto(){
        try {
            tempFile = new File(tools.getContext().getExternalCacheDir().getPath(), System.currentTimeMillis() + ".png");
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ((Activity)tools.getContext()).startActivityForResult(camera,PHOTO_Camera);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Request code for the CAMERA permission prompt; onRequestPermissionsResult acts on this code
     * only.
     */
    private final static int PERMISSION_CODE = 100;
    public  void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        switch (requestCode) {
            case PERMISSION_CODE: /*权限申请返回结果*/
            {
                if (permissions.length > 0) {
                    Log.d("PERMISSION_CODE",permissions[0]);
                }
                // Only the first result is checked, which matches the single permission openCamera
                // requests; a denial does nothing, so no callback reaches JavaScript.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();//已授权，直接打开摄像头
                }
                break;
            }
            default:
                break;
        }
    }

    private static boolean checkPermission(String permission) {
        // Below API level 22 no runtime check is made and the permission counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            int res = ContextCompat.checkSelfPermission(tools.getContext(), permission);
            return res == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }



    /**
     * customHead is stored even if no picture follows, and a null uid keeps the previous Uid.
     */
    public static void openCamera(String uid,int customHead){
        _customHead = customHead;
        if(uid!=null)
        {
            Uid=uid;
        }

        boolean isPhoto = checkPermission(Manifest.permission.CAMERA);
        if (isPhoto)
        {
            takePhoto();//已授权，直接打开摄像头
        }else {
            // The camera is not opened here; onRequestPermissionsResult opens it once the user
            // grants access.
            ActivityCompat.requestPermissions(((Activity)tools.getContext()), new String[]{Manifest.permission.CAMERA}, PERMISSION_CODE);
        }
    }
    public static void openAlbum(String uid,int customHead){

        _customHead = customHead;
        if(uid!=null)
        {
            Uid=uid;
        }

        Intent intent = new Intent(Intent.ACTION_PICK);//从相册选取的intent
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        ((Activity)tools.getContext()).startActivityForResult(intent,PHOTO_Gallery);
    }

    /**
     * Request codes for the gallery, camera and crop flows; onActivityResult matches on them, so
     * they must differ.
     */
    private static final int PHOTO_Gallery = 0; // 从相册中选择
    private static final int PHOTO_Camera = 1; // 拍摄照片
    private static final int PHOTO_Crop = 2;//裁剪
    private static File tempFile;
    private static Uri mSmallUri;

    public static void bitmapToBase64(Bitmap b) {
        String base64 = null;
        try {
            if (b != null) {

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                float scalew = 0.4f;
                float scaleh = 0.4f;

                Matrix matrix = new Matrix();
                // An image under 1024 pixels on both sides keeps its size; otherwise both sides
                // shrink to 40%, so 2000x1500 becomes 800x600 and 1200x800 becomes 480x320.
                if (b.getWidth() < 1024 && b.getHeight() < 1024) {
                    scalew = 1.0f;
                    scaleh = 1.0f;
                }

                matrix.setScale(scalew, scaleh);

                Bitmap nbmp = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                int quality = 60;
                nbmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
                // Integer division ends the loop once the JPEG is under 103424 bytes: 103423 bytes
                // gives 100 and stops, while 150000 bytes gives 146 and lowers the quality from 60
                // to 55, then 50, and so on.
                while (out.toByteArray().length / 1024 > 100) {
                    out.reset();
                    quality -= 5;
                    nbmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
                }

                // Closing a ByteArrayOutputStream has no effect, so toByteArray below still
                // returns the data.
                out.flush();
                out.close();

                // NO_WRAP keeps line breaks out of the string, which goes inside a single-quoted
                // JavaScript literal; Base64 text has no quotes to escape.
                base64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A null bitmap or an IOException leaves base64 null, and no callback is sent.
        if (base64 != null) {
            final String finalResult=base64;
            ((Cocos2dxActivity)tools.getContext()).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Evaluated on the GL thread through runOnGLThread, where Cocos2d-x runs its
                    // JavaScript.
                    Cocos2dxJavascriptJavaBridge.evalString("tataTakePhotoCB('" + finalResult + "')");
                }
            });
        }
    }


    //创建裁剪输出文件并启动系统裁剪
    public void startCrop(Uri uri){
        //创建保存图片的文件
        String timeStamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The crop output goes to a new JPEG_<timestamp>_*.jpg in the app's external Pictures
        // folder; mSmallUri keeps it for the PHOTO_Crop result.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir =
                tools.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        //裁剪后图片的Uri
        mSmallUri = Uri.fromFile(image);


        // 裁剪图片意图
        //调用系统图片裁剪功能
        Intent intent = new Intent("com.android.camera.action.CROP");
        //指定被裁剪图片的路径
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("scale", true);
        //裁剪框比例
        intent.putExtra("aspectX", 3);
        // Equal aspectX and aspectY ask for a square crop frame, while the requested output size
        // is 420 by 400 pixels.
        intent.putExtra("aspectY", 3);
        //输出宽高
        intent.putExtra("outputX", 420);
        intent.putExtra("outputY", 400);
        //设置裁剪后地址
        intent.putExtra("return-data", false);
        // Because return-data is false, the cropped image is written to mSmallUri rather than
        // returned in the result Intent, and the PHOTO_Crop branch reads it back from there.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mSmallUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        ((Activity)tools.getContext()).startActivityForResult(intent, PHOTO_Crop);
    }



    private void goToSetting() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", tools.getContext().getPackageName(), null));
        ((Activity)tools.getContext()).startActivityForResult(intent, PERMISSION_CODE);
    }

    /**
     * Only RESULT_OK is handled, so a cancelled or failed result does nothing. A
     * FileNotFoundException from opening the cropped file goes to the caller.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) throws FileNotFoundException {
        Bitmap bitmap = null;

        switch (resultCode) {
            case Activity.RESULT_OK: {
                switch (requestCode) {
                    case PHOTO_Camera:/*返回摄像头所拍摄的照片*/
                    {
                        bitmap = intent.getParcelableExtra("data");

                        if(bitmap!=null)
                        {
                            bitmapToBase64(bitmap);
                        }
                        break;
                    }
                    case PHOTO_Gallery:
                    {
                        // A zero _customHead posts the picked image as it is; any other value
                        // sends it through startCrop, and it comes back here as PHOTO_Crop.
                        if(_customHead==0)
                        {
                            Uri uri=intent.getData();
                            bitmap=null;
                            // try-with-resources closes the stream even when decoding fails, and
                            // decodeStream returns null for data it cannot decode, which skips the
                            // callback.
                            try (InputStream in = tools.getContext().getContentResolver().openInputStream(uri)) {
                                bitmap = BitmapFactory.decodeStream(in);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if(bitmap!=null)
                            {
                                bitmapToBase64(bitmap);
                            }
                        }
                        else
                            {
                            startCrop(intent.getData());
                            }
                        break;
                    }
                    case PHOTO_Crop:
                    {
                        if (mSmallUri != null) {
                            //根据裁剪完毕的Uri加载bitmap;
                            InputStream in = tools.getContext().getContentResolver().openInputStream(mSmallUri);
                            bitmap = BitmapFactory.decodeStream(in);
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // bitmapToBase64 ignores a null bitmap, so a crop result that cannot
                            // be decoded sends nothing.
                            bitmapToBase64(bitmap);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
        }
    }
}
