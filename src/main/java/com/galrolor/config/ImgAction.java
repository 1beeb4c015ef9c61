/*
 * Loads bitmaps from the app's assets, raw resources and files on storage, then scales, crops,
 * rounds or stamps them, and some callers get the result wrapped in a BitmapDrawable. Most helpers
 * decode through _getAssetsImg or a raw-resource stream, then pass a uniform Matrix scale to
 * Bitmap.createBitmap with filtering on. The scale is derived from Config.width and Config.Height,
 * so the values those fields hold at call time decide the output sizes. When a storage file is
 * missing, the file loaders fall back to the launcher icon at scale 1. saveMyBitmap and ImgDown
 * are the only methods that write files: one saves a rounded PNG copy of a stored image, the other
 * downloads a URL to disk.
 */
package com.galrolor.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.garnerel.btchinaihs_songlite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Every member is static and the class keeps no fields, so calls share nothing except the Config
 * values they read.
 */
public class ImgAction {

    //Bitmap转Drawable
    public static Drawable bitmap2Drawable2(Bitmap photo){

        return new BitmapDrawable(photo);
    }
    //根据资源id取得按比例缩放的图片
    public static Drawable getDrawable(Context c,int id,float bl){
        // bl is a plain scale factor applied to both axes after a full-resolution decode, so 0.5
        // halves each side of the resource image.
        return   new BitmapDrawable(GetBitmap(c,id,bl));
    }
    //取得图片
    public static Drawable _getDrawable(Context c,String url){
        return  new BitmapDrawable(_getAssetsImg(c, url));
    }
    //取得图片.原始图片*****************************************
    public static Bitmap _getAssetsImg(Context c,String url ){
        // url is a path relative to the assets root, such as "images/i1.jpg", and it is opened
        // through the context's AssetManager.
        Bitmap image = null;
        AssetManager am = c.getResources().getAssets();
        try {
            InputStream is = am.open(url);
            // BitmapFactory.decodeStream returns null for data it cannot decode without throwing,
            // so callers can still receive null here even when the asset opened.
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Only an IOException, such as a missing asset, triggers the retry with the fixed
            // fallback asset under images/.
            image=_getAssetsImg(c, "images/i1.jpg");
        }
        return image;
    }
    //按640宽度的比例缩放
    public static Bitmap _getPlayMenu(Context c,String url ){
        Bitmap newbmp = null;
        float bl;
        Bitmap bit=null;
        bit=_getAssetsImg(c,url);
        if(bit!=null){
            // Both branches give the factor Config.width / 640 as a float. For example, width 1280
            // divides evenly and takes the integer branch with 2, while width 1080 takes the float
            // branch with 1.6875.
            if (Config.width/640!=Config.width/640f) {
                bl =Config.width/640f;// scaleHeight;
            }else{
                bl = Config.width/640;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(bl, bl);// 缩放
            // The image is scaled uniformly by the 640-based factor, so an asset authored 640 px
            // wide comes out exactly screen-wide.
            newbmp = Bitmap.createBitmap(bit,0,0,bit.getWidth(),bit.getHeight(),matrix,true);
        }
        return newbmp;
    }
    ////获取缩放后的高度*****************************************
    public static int getHeight(Context c,String url){
        float bl;
        Bitmap newbmp = null;
        Bitmap bit=_getAssetsImg(c,url);
        if(bit!=null){
            // The factor fits the asset's width to the screen. For example, a 540x300 asset on a
            // 1080-wide screen gives 2 and a returned height of 600, or 0 when nothing decoded.
            // The whole bitmap is scaled just to read this height.
            bl=(float)Config.width/(float)(bit.getWidth());
            Matrix matrix = new Matrix();
            matrix.postScale(bl, bl);// 缩放
            newbmp = Bitmap.createBitmap(bit,0,0,bit.getWidth(),bit.getHeight(),matrix,true);
            return newbmp.getHeight();
        }else{
            return 0;
        }
    }
    //缩放到屏幕宽度
    public static Bitmap _getCard(Context c,String url ){
        Bitmap newbmp = null;
        float bl;
        Bitmap bit=_getAssetsImg(c,url);

        if(bit!=null){
            // The factor maps the asset width onto Config.width. The height follows the same
            // factor, so the aspect ratio is kept.
            bl =(float) Config.width/(float)(bit.getWidth());
            Matrix matrix = new Matrix();
            matrix.postScale(bl, bl);// 缩放
            newbmp = Bitmap.createBitmap(bit,0,0,bit.getWidth(),bit.getHeight(),matrix,true);
        }
        return newbmp;
    }
    //根据资源id取得缩放后的图片
    public static Bitmap GetBitmap(Context context,int id,float bl){
        InputStream is =context.getResources().openRawResource(id);
        try{
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        // A sample size of 1 decodes the resource at full resolution, so bl alone sets the output
        // size.
        opts.inSampleSize =1;
        Bitmap newBit =BitmapFactory.decodeStream(is,null,opts);
        Matrix matrix = new Matrix();
        matrix.postScale(bl, bl);// 缩放
        // Null decoded data, or a bl that makes either side round to zero, makes createBitmap
        // throw rather than return null.
        return Bitmap.createBitmap(newBit,0,0,newBit.getWidth(),newBit.getHeight(),matrix,true);
        }finally{
            try {
                is.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }
    //缩放到指定宽度
    public static Bitmap _getCard2(Context c,String url,float size){
        Bitmap newbmp = null;
        float bl;
        Bitmap bit=_getAssetsImg(c,url);

        if(bit!=null){
            // size is the target width in pixels. For example, size 200 and a 400-wide asset give
            // 0.5, so a 400x300 image becomes 200x150.
            bl = size/(float)(bit.getWidth());
            Matrix matrix = new Matrix();
            matrix.postScale(bl, bl);// 缩放
            newbmp = Bitmap.createBitmap(bit,0,0,bit.getWidth(),bit.getHeight(),matrix,true);
        }
        return newbmp;
    }
    //缩放卡片并在底部叠加选中标记
    public static Bitmap _getCard_(Context c,String url ){
        Bitmap newbmp = null;
        // The card comes back already scaled to screen width, and the second scale below is
        // computed from that width rather than the asset's own.
        Bitmap bit=_getCard(c,url);
        Bitmap bit2=_getAssetsImg(c,"letters/letters-selected.png");
        if(bit!=null&&bit2!=null){
            int w = bit.getWidth();
            int h = bit.getHeight();
            // The target width is one seventh of the screen. For example, width 1050 gives 150, so
            // a card already 1050 wide is scaled by 150/1050.
            float sc=(float)Config.width/7;
            float bl = sc/(float)(bit.getWidth());
            Matrix matrix = new Matrix();
            matrix.postScale(bl, bl);// 缩放
            newbmp = Bitmap.createBitmap(bit,0,0,w,h,matrix,true);
            // The copy is taken because a Canvas can draw only into a mutable bitmap. ARGB_8888
            // keeps transparency for the marker.
            newbmp=newbmp.copy(Bitmap.Config.ARGB_8888, true);
            Paint p = new Paint();
            Canvas cv = new Canvas(newbmp);
            // The marker's bottom edge sits on the card's bottom edge at x 0. If the marker is
            // wider than the card it is clipped on the right.
            cv.drawBitmap(bit2, 0,newbmp.getHeight()-bit2.getHeight(), p);//从底部左侧开始画入选中标记
            cv.save( Canvas.ALL_SAVE_FLAG );
            cv.restore();
        }
        return newbmp;
    }
    //取得选中标记图片
    public static Bitmap _getCard_1(Context c,String url ){
        return _getAssetsImg(c,"letters/letters-selected.png");
    }
    //将前景图叠加到背景图上
    public static Bitmap toConformBitmap(Bitmap background, Bitmap foreground) {
        // A null background yields null. The foreground is read right after this, so a null
        // foreground with a non-null background throws.
        if( background == null ) {
            return null;
        }
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        //create the new blank bitmap 创建一个新的和SRC长度宽度一样的位图
        int fgWidth = foreground.getWidth();
        int fgHeight = foreground.getHeight();
        // The result takes the background's size. The foreground is drawn over it from the
        // top-left, so any part beyond the background's bounds is cut off.
        Bitmap newbmp = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newbmp); 
        //draw bg into 
        cv.drawBitmap(background, 0, 0, null);//在 0，0坐标开始画入bg
        //draw fg into
        cv.drawBitmap(foreground, 0, 0, null);//在 0，0坐标开始画入fg ，可以从任意位置画入
        //save all clip 保存所有图层
        cv.save( Canvas.ALL_SAVE_FLAG );
        //store
        cv.restore();
        cv=null;
        return newbmp;
    }
    //取得当前页面图
    public static String getUrl(String img){
    	String Url=Config.db_url3+Config.db_url+"/ChildConfig/childimg/"+img;
    	File file= new File(Url);
    	if(file.exists()){
    		return "file://"+Url;
    	}else{
    		// Otherwise a URI into the bundled assets' story-images folder is returned, which a
    		// WebView-style loader can resolve.
    		return "file:///android_asset/story-images/"+img;
    	}
    }
    
  //圆角
    public static Bitmap toRoundCorner(Context c,Bitmap bitmap, int pixels) {   
        // A transparent ARGB_8888 target of the same size lets the area outside the rounded
        // corners stay see-through.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap .getHeight(), Bitmap.Config.ARGB_8888);   
        try {
            Canvas canvas = new Canvas(output);   

            final int color = 0xff424242 ;   
            final Paint paint = new Paint();   
            final Rect rect = new Rect(0, 0, bitmap .getWidth(), bitmap.getHeight());   
            final RectF rectF = new RectF(rect); final float roundPx = pixels;   

            paint.setAntiAlias( true );   
            canvas.drawARGB(0, 0, 0, 0);   
            paint.setColor(color);   
            // The rounded rectangle acts as a mask. Its colour is irrelevant to the result, and
            // only its opaque area matters for the next draw.
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);  

           // SRC_IN keeps the source image's pixels only where the mask is already opaque, so the
           // corners beyond radius pixels end up transparent.
           paint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));   
           canvas.drawBitmap(bitmap, rect, rect, paint);   

           return output;   
        } finally {
            bitmap=null;   
            output=null;   
        }
    }

    //圆角
    public static Bitmap toRoundCorner(Context c,String url, int pixels) {
        Bitmap bitmap=null;
        // The image is read from the external-storage UsetTopImage folder by name. A missing file
        // gives the rounded launcher icon instead.
        bitmap = getBitmap(c, url);
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap .getHeight(), Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(output);

            final int color = 0xff424242 ;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap .getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect); final float roundPx = pixels;

            paint.setAntiAlias( true );
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            paint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            return output;
        } finally {
            bitmap=null;
            output=null;
        }
    }

    //裁成正方形后切成圆形
    public static Bitmap toRoundCorner(Context c,Bitmap bitmap) {
    	// The image is first cut to a square from the top-left, so the oval drawn below is a true
    	// circle.
    	bitmap = toZ(c,bitmap);
        Bitmap bit = Bitmap.createBitmap(bitmap.getWidth(), bitmap .getHeight(), Bitmap.Config.ARGB_8888);
        try {
        	Canvas canvas = new Canvas(bit);

            Paint paint = new Paint();
            paint.setAntiAlias( true );

            Rect rect = new Rect(0, 0, bitmap .getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);

            // The default paint is opaque, so the oval fills a circular mask inscribed in the
            // square.
            canvas.drawOval(rectF, paint);

            paint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rectF, paint);

            return bit;
        } finally {
        	bitmap=null;
        	bit=null;
        }
    }
    //从左上角裁成正方形
    public static Bitmap toZ(Context c,Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap .getHeight();
        int side=width;;
        // side ends up as the shorter edge and height is forced to match it. For example, 300x200
        // gives a 200x200 crop, and 200x300 also gives 200x200.
        if(width>height){
        	side=height;
        }else{
        	side=width;
        	height=width;
        }
        Bitmap bit = null;
      try{  float bl =1;
        Matrix matrix = new Matrix();
        matrix .postScale( bl,bl );
        // The identity matrix (scale 1) means only the crop applies. The origin is 0,0, so a wide
        // image loses its right side and a tall one its bottom.
        bit=Bitmap.createBitmap(bitmap, 0, 0, side, height, matrix, true);
        return bit;
      }finally{
    	  bit=null;
    	  bitmap=null;
      }
    }
    //获取获取本地图片
    public static Bitmap getBitmap(Context c,String name){
        FileInputStream fis=null ;
        Bitmap bitmap=null ;
        try {
            // The path is the external storage root plus Config.db_url plus "/UsetTopImage/" plus
            // name.
            String Url =  Environment.getExternalStorageDirectory().getAbsoluteFile()+Config.db_url+"/UsetTopImage/"+name;
            File file = new File(Url);
            if(!file.exists()){
                // A missing file, or one that fails to open, falls back to the launcher icon at
                // its natural size rather than returning null.
                bitmap=GetBitmap(c,R.mipmap.ic_launcher,1);
            }else{
                fis =new FileInputStream(Url);
                bitmap=BitmapFactory.decodeStream(fis);
            }
        }catch(FileNotFoundException e){
            e.printStackTrace();
            bitmap=GetBitmap(c,R.mipmap.ic_launcher,1);
        }finally
        {
            if(fis!=null){
                try {
                    fis.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public static void saveMyBitmap(Context c,String fileName) {//创建带名字的
        // The name after the marker is passed to toRoundCorner, which reads it from the
        // external-storage UsetTopImage folder and rounds its corners with a radius of 10 pixels.
        Bitmap mBitmap = toRoundCorner(c, fileName.split("/UsetTopImage/")[1],10); //要保存的图片
        // fileName must contain "/UsetTopImage/". Otherwise split returns one element and [1]
        // above throws.
        String s1[]=fileName.split("/UsetTopImage/");

	// The PNG is written under Config.db_url3 + db_url + "/UsetTopImage/", with the name's ".jpg"
	// replaced by ".png". For example, "a.jpg" becomes "a.png".
	File f = new File(Config.db_url3+Config.db_url+"/UsetTopImage/"+s1[1].replace(".jpg", ".png"));
	try {
		f.createNewFile();
	} catch (IOException e) {
	}
	FileOutputStream fOut = null;
	try {
		fOut = new FileOutputStream(f);
	} catch (FileNotFoundException e) {
		e.printStackTrace();
		return;
	}
	// The PNG format is lossless, so the quality argument of 100 has no effect on the output.
	mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
	try {
		fOut.flush();
	} catch (IOException e) {
		e.printStackTrace();
	}
	try {
		fOut.close();
		// The source image is deleted only after the rounded copy has been written and closed,
		// and only when it is not that copy itself.
		File s=new File(fileName);
		if(!s.equals(f)) s.delete();
	} catch (IOException e) {
		e.printStackTrace();
	}
}
    public static void ImgDown(String url,String ImgName,String imgUrl) throws IOException
    {
    /*打开网络图片连接*/
        URL myURL = new URL(url );
        URLConnection conn = myURL.openConnection();
        conn.connect();
        InputStream is = conn.getInputStream();
        if ( is == null )
        {
            throw new RuntimeException( "stream is null" );
        }
/*在本地新建图片文件*/
        FileOutputStream fos = new FileOutputStream(	imgUrl + ImgName);
        byte buf[] = new byte[1024 ];
        while ( true )
        {
            // read returns -1 only at end of stream. Every other count, including short reads, is
            // written as-is.
            int numread = is.read( buf);
            if ( numread == -1 ){
                break ;
            }
            fos.write(buf , 0, numread );
        }
        fos.close();
        try
        {
            is.close();
        }catch(Exception e ) {
        // If closing the input stream fails, the downloaded file is deleted and close is tried
        // again, which can throw that IOException out of the method.
        File f=new File(imgUrl+ImgName);
        if(f.exists()){
            f.delete();
        }
        is.close();
        }
    }
    //获取获取本地图片
    public static Bitmap getBitmap2(Context c,String url){
        FileInputStream fis=null ;
        Bitmap bitmap=null ;
        try {
            File file = new File(url);
            // Same loading as getBitmap, but url is a full file path rather than a name inside the
            // UsetTopImage folder.
            if(!file.exists()){
                bitmap=GetBitmap(c,R.mipmap.ic_launcher,1);
            }else{
                fis =new FileInputStream(url);
                bitmap=BitmapFactory.decodeStream(fis);
            }
        }catch(FileNotFoundException e){
            e.printStackTrace();
            bitmap=GetBitmap(c,R.mipmap.ic_launcher,1);
        }finally
        {
            if(fis!=null){
                try {
                    fis.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return bitmap;
    }
    //Play
    public static Bitmap _getPlayImg(Context c,String url ){
        Bitmap newbmp = null;
        float bl;
        Bitmap bit=_getAssetsImg(c,url);
        try{
            // This fits the asset to the screen width. A null asset throws here and is handled by
            // the catch below.
            bl =(float)Config.width/(float)(bit.getWidth());	

            Matrix matrix = new Matrix();
            matrix.postScale(bl, bl);// 缩放
            newbmp = Bitmap.createBitmap(bit,0,0,bit.getWidth(),bit.getHeight(),matrix,true);//可能会报异常，空指针
        }catch(Exception e){
            // Any failure returns a fresh, unscaled decode of the same asset instead of a scaled
            // one.
            return _getAssetsImg(c,url);
        }finally{
        }
        return newbmp;
    }
    //Play F正方形
    public static Bitmap _getPlayImg_F(Context c,String url ){
        float bl;
        Bitmap bit=_getAssetsImg(c,url);
        try{
         // The factor comes from the full asset width even though only the square is kept, so a
         // landscape square ends up narrower than the screen.
         bl =(float)Config.width/(float)(bit.getWidth());
        Matrix matrix = new Matrix();
        matrix.postScale(bl, bl);// 缩放
        int w=bit.getWidth();
        if(bit.getWidth()>bit.getHeight()){
        	w=bit.getHeight();
        }
        // This takes a centred square of the shorter side. For example, an 800x600 asset on a
        // 1080-wide screen gives a crop at 100,0 of 600x600 with factor 1.35, for an 810x810
        // result.
        return Bitmap.createBitmap(bit,(bit.getWidth()-w)/2,(bit.getHeight()-w)/2,w,w,matrix,true);
        }catch(Exception e){
            return _getAssetsImg(c,url);
        }finally{
        }
    }
    //Play
    public static Bitmap _getPlayImg5(Context c,String url ){
        Bitmap newbmp = null;
        float bl;
        Bitmap bit=_getAssetsImg(c,url);
        try{
        	// The target width is 70% of the screen. For example, width 1080 and a 540x720 asset
        	// give a factor of 1.4; the top-left 540x540 square comes out 756x756.
        	bl=(float)Config.width*0.7f/(float)(bit.getWidth());
            Matrix matrix = new Matrix();
            matrix.postScale(bl, bl);// 缩放
            int b=bit.getWidth();
            if(bit.getWidth()>bit.getHeight()){
                b=bit.getHeight();
            }else{
                b=bit.getWidth();
            }
            newbmp = Bitmap.createBitmap(bit,0,0,b,b,matrix,true);
        }catch(Exception e){
            return _getAssetsImg(c,url);
        }finally{
        }
        return newbmp;
    }
    //Play
    public static Bitmap _getPlayImg6(Context c,String url ){
        Bitmap newbmp = null;
        float bl;
        Bitmap bit=_getAssetsImg(c,url);
        try{
        // Here the asset is fitted to the screen height, and the width follows the same factor.
        bl =(float)Config.Height/(float)(bit.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(bl, bl);// 缩放
        newbmp = Bitmap.createBitmap(bit,0,0,bit.getWidth(),bit.getHeight(),matrix,true);
        }catch(Exception e){
            return _getAssetsImg(c,url);
        }finally{
        }
        return newbmp;
    }
    //Play
    public static Bitmap _getPlayImg7(Context c,String url ){
    	  Bitmap newbmp = null;
          float bl;
          Bitmap bit=_getAssetsImg(c,url);
          try{
        	  // The target width is 30% of the screen. The crop matches _getPlayImg5: a top-left
        	  // square of the shorter side, scaled by this factor.
        	  bl=(float)Config.width*0.3f/(float)(bit.getWidth());
              Matrix matrix = new Matrix();
              matrix.postScale(bl, bl);// 缩放
              int b=bit.getWidth();
              if(bit.getWidth()>bit.getHeight()){
                  b=bit.getHeight();
              }else{
                  b=bit.getWidth();
              }
              newbmp = Bitmap.createBitmap(bit,0,0,b,b,matrix,true);
          }catch(Exception e){
              return _getAssetsImg(c,url);
          }finally{
          }
          return newbmp;
    }
    //Play
    public static Drawable _getPlayImg8(Context c,String url ){
            
            return  new BitmapDrawable(_getAssetsImg(c, url));
    }
    //Menu 基本设置
    public static Bitmap _getMenu(Context c,int id,String txt){
        InputStream is =c.getResources().openRawResource(id);
        try{
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inSampleSize =1;
        Bitmap newBit =BitmapFactory.decodeStream(is,null,opts);

        // The canvas is 50 px taller than the image, which leaves a strip at the bottom for the
        // caption.
        Bitmap bit = Bitmap.createBitmap(newBit.getWidth(),newBit.getHeight()+50, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bit);
        Paint paint = new Paint();
        paint.setDither(true);// 获取跟清晰的图像采样
        paint.setFilterBitmap(true);// 过滤一些
        Rect src = new Rect(0, 0,newBit.getWidth(), newBit.getHeight()+50);// 创建一个指定的新矩形的坐标
        Rect dst = new Rect(0, 0,newBit.getWidth(), newBit.getHeight()+50);// 创建一个指定的新矩形的坐标
        canvas.drawBitmap(newBit, src, dst, paint);
        Paint textPaint =new Paint(Paint.DEV_KERN_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(30f);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The centred text baseline sits 25 px above the bottom, in the middle of the added 50 px
        // strip, with 30 px black text.
        canvas.drawText(String.valueOf(txt), bit.getWidth()/2,bit.getHeight()-25, textPaint);//在底部居中写入文字
        canvas.save( Canvas.ALL_SAVE_FLAG );
        canvas.restore();
        newBit=null;
        return bit;
        }finally{
            try {
                is.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }
    //根据资源id取得缩放后的图片,采样率2
    public static Bitmap GetBitmap2(Context context,int id,float bl){
        InputStream is =context.getResources().openRawResource(id);
        try{
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        // A sample size of 2 halves each side on decode before bl applies. For example, a 400x300
        // resource with bl 1.5 becomes 200x150, then 300x225.
        opts.inSampleSize =2;
        Bitmap newBit =BitmapFactory.decodeStream(is,null,opts);
        Matrix matrix = new Matrix();
        matrix.postScale(bl, bl);// 缩放
        return Bitmap.createBitmap(newBit,0,0,newBit.getWidth(),newBit.getHeight(),matrix,true);
        }finally{
            try {
                is.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }
    //本地图片
    public static Drawable _getMenu2(Context c,float bl,int imgid){
        return  new BitmapDrawable(GetBitmap2(c,imgid,bl));
    }
    //Article 
    public static Bitmap _getArticleHead(Context c,String url){
        FileInputStream fis=null ;
        Bitmap bitmap=null ;
        float bl;
        try {
            File file = new File(url);
            if(!file.exists()){
                bitmap=GetBitmap(c,R.mipmap.ic_launcher,1);
            }else{
                fis =new FileInputStream(url);
                bitmap = BitmapFactory.decodeStream(fis);
                // A file that decodes to null throws here, and this is not handled by the
                // FileNotFoundException catch.
                int width=bitmap.getWidth();
                int height=bitmap.getHeight();
                int side=width;
                if(width>height){
                    side=height;
                }else{
                    side=width;
                }
                bl=1;
                Matrix matrix = new Matrix();
                matrix.postScale(bl, bl);
                // The result is a top-left square of the shorter side, with no scaling (factor 1).
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, side, side, matrix, true);//从左上角裁成正方形
            }
        }catch(FileNotFoundException e){
            e.printStackTrace();
            bitmap=GetBitmap(c,R.mipmap.ic_launcher,1);
        }finally
        {
            if(fis!=null){
                try {
                    fis.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return bitmap;
    }
    //取得动态的 
    public static Bitmap _getListenBg(Context c, String url ){
        // The factor is screen width over 640, as in _getPlayMenu, but there is no null check, so
        // a null asset throws from createBitmap.
        float bl=(float)Config.width/640f;
        try{
        Bitmap bit = _getAssetsImg(c,url);
        Matrix matrix = new Matrix();
        matrix.postScale(bl, bl);// 缩放
        return Bitmap.createBitmap(bit,0,0,bit.getWidth(),bit.getHeight(),matrix,true);
        }finally{
        }
    }
    //获取隐藏图片
    public static Bitmap _getPrickImg(){
        return null;
    }
    public static Drawable getDrawable2(Context c,int id,float w){
        InputStream is =c.getResources().openRawResource(id);
        try{
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeStream(is,null,opts);
        // w is the target width in pixels. The height keeps the resource's aspect ratio.
        float bl = w/(float)(bitmap.getWidth());
        Matrix matrix = new Matrix();
        matrix.postScale(bl, bl);
        return new BitmapDrawable(Bitmap.createBitmap(bitmap,0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix,true));
        }finally{
            try {
                is.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }
    //Main
    public static BitmapDrawable getMainBg(Context c,int id){
        InputStream is =c.getResources().openRawResource(id);
        try{
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeStream(is,null,opts);
        int w=bitmap.getWidth();
        int h=bitmap.getHeight();
        // The first choice of factor fits the width to the screen.
        float bl = (float)Config.width/(float)(w);
        //按宽度缩放后高度不足时改按高度缩放
        if((bl*h)<=Config.Height){
        	bl = (float)Config.Height/(float)(h);
        }
        Matrix matrix = new Matrix();
        matrix.postScale(bl, bl);
        Bitmap scaled = Bitmap.createBitmap(bitmap,0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix,true);
        Bitmap bit_new = null;
        // This keeps the screen-sized top-left region of the scaled image. With the height-fitted
        // example above, 1296x1920 is cropped to 1080x1920.
        bit_new = Bitmap.createBitmap(scaled, 0, 0, Config.width, Config.Height);
        return new BitmapDrawable(bit_new);
        }finally{
            try {
                is.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }
}
