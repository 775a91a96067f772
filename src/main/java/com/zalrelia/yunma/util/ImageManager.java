/*
 * Loads bitmaps for ImageViews from app resources, files saved on external storage, or HTTP URLs,
 * and keeps decoded bitmaps in a memory LRU cache plus a disk cache. Callers obtain the single
 * instance through from() on the UI thread and call displayImage, which shows a placeholder right
 * away and either sets a cached bitmap, reads a saved file on a one-thread pool, or queues a
 * network load. Network loads run one at a time on a dedicated HandlerThread; each result returns
 * to the UI thread, which sets the bitmap only if the view's tag still equals the URL and then
 * starts the next queued load. mImageQueue, mRequestQueue and mImageLoaderIdle are touched only
 * from the UI thread, while mMemoryCache is read and written from all three threads.
 */
package com.zalrelia.yunma.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ImageManager {
	/**
	 * Pending network loads, used as a stack so the most recently queued view is served first;
	 * queueImage keeps at most one entry per ImageView.
	 */
	private Stack<ImageRef> mImageQueue = new Stack<ImageRef>();
	/**
	 * Requests already handed to the loader thread, in send order; sendRequest sends only when
	 * idle, so it holds one entry at most and each MSG_REPLY belongs to its head.
	 */
	private Queue<ImageRef> mRequestQueue = new LinkedList<ImageRef>();
	private Handler mImageLoaderHandler;
	/**
	 * Cleared when a request is sent and set again when its reply is handled, so only one load
	 * runs at a time.
	 */
	private boolean mImageLoaderIdle = true;
	/**
	 * Message codes for ImageLoaderHandler and mImageManagerHandler; the plain handler field uses
	 * its own codes 0 and 1.
	 */
	private static final int MSG_REQUEST = 1;
	private static final int MSG_REPLY = 2;
	private static final int MSG_STOP = 3;
	private static ImageManager imageManager;
	private static Application application;
	private static ExecutorService threadPool;

	/**
	 * Set on the loader thread after a network decode and cleared on the UI thread after the next
	 * shown reply, so that reply fades in; starting as true makes the first reply fade too.
	 */
	private boolean isFromNet = true;

	long startTime = 0L;
	long endTime = 0L;

	/**
	 * Prefix for resource keys, e.g. resId 42 gives "IMGRESID42", kept apart from URL keys (url +
	 * width + height) and file-path keys.
	 */
	private static final String ImageResourceId = "IMGRESID";

    public LruCache<String,Bitmap> mMemoryCache;  
    public DiskLruCache mDiskCache;  
    
	private static HttpClient httpClient;
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20; // 20MB  
    private static final String DISK_CACHE_SUBDIR = "thumbnails";  

    private ImageManager(Context cxt) {  
        int memClass = ((ActivityManager)cxt.getSystemService( Context.ACTIVITY_SERVICE)).getMemoryClass();

        if(memClass > 32){
        	memClass = 32;
        }
        // Budget in bytes is an eighth of the app memory class, capped at 32 MB: a memory class of
        // 16 gives 2 MB and any class of 32 or more gives 4 MB.
        final  int  cacheSize  =  1024  *  1024  * memClass / 8 ;  //图片内存缓存
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {  
        	
			@Override  
            protected  int  sizeOf(String key, Bitmap bitmap) {  
                // Entries are weighed by their pixel bytes, so the cache limit above is a byte
                // count, not an entry count.
                return bitmap.getRowBytes() * bitmap.getHeight();  
            }  
        };  
        

        // The disk cache lives in a "thumbnails" subdirectory with a 20 MB budget.
        File cacheDir = DiskLruCache.getDiskCacheDir(cxt, DISK_CACHE_SUBDIR);  
        mDiskCache = DiskLruCache.openCache(cxt, cacheDir, DISK_CACHE_SIZE);  

    }  
    
	/**
	 * Must run on the main thread because the handler fields created with the instance bind to the
	 * calling thread's looper. The first call also builds the shared HTTP client and the
	 * file-reading pool; later calls return the same instance whatever context they pass.
	 */
	public static ImageManager from(Context context) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("Cannot instantiate outside UI thread.");
		}
		if (application == null) {
			// Only the application context is kept in this static field, so the singleton holds no
			// reference to the caller's Activity.
			application = (Application) context.getApplicationContext();
		}
		if (imageManager == null) {
			httpClient = createHttpClient();
			imageManager = new ImageManager(application);
		}
		if(threadPool == null){
			// One worker thread, so local file reads queued by displayImage run one after another
			// off the UI thread.
			threadPool = Executors.newFixedThreadPool(1);
		}
		return imageManager;
	}
	
	/**
	 * The removed bitmap is recycled at once, so no view may still be drawing it when this is
	 * called.
	 */
	public void removeResourceImageFromCache(int resId){
		Bitmap bt = mMemoryCache.remove(ImageResourceId + resId);
		if(bt != null){
			bt.recycle();
		}
	}
	
	/**
	 * The key is built like displayImage's, so width and height must match the values used when
	 * loading, e.g. url "u" with 100 and 50 gives "u10050".
	 */
	public void removeUrlImageFromCache(String url, int width, int height){
		Bitmap bt = mMemoryCache.remove(url + width + height);
		if(bt != null){
			bt.recycle();
		}
	}
	
	public void removeSDCardImageFromCache(String path){
		Bitmap bt = mMemoryCache.remove(path);
		if(bt != null){
			bt.recycle();
		}
	}
	
	/**
	 * Also drops pending stack entries for this view; a request already sent to the loader still
	 * produces a reply.
	 */
	public void removeUrlImageFromALLQue(ImageView imageView,String url,int width,int height){
		Bitmap bt = mMemoryCache.remove(url + width + height);
		if(bt != null){
			bt.recycle();
		}
		
		Iterator<ImageRef> iterator = mImageQueue.iterator();
		while (iterator.hasNext()) {
			ImageRef imageRef = iterator.next();
			if (imageRef.imageView == imageView) {
				iterator.remove();
			}
		}
	}
	
	/**
	 * Decodes synchronously on the caller's thread and caches under the path itself; returns null
	 * for a null path, a missing file or a failed decode.
	 */
	public Bitmap displaySDCardBitmap(String imgPath){
		Bitmap bmp = null;
		if(imgPath != null){
			bmp = mMemoryCache.get(imgPath);
			if (bmp == null) {
		        try {
		             File file = new File(imgPath);
		             if (file.exists()) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 1;
						// First pass reads only the dimensions, so the sample size can be chosen
						// before any pixels are allocated.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(imgPath, options);

						int width = options.outWidth;
						int heigh = options.outHeight;
						int pixes = 4;
						int bitmapSize = width * heigh * pixes;
						// Estimated at 4 bytes per pixel: 800x600 gives 1,920,000, over the limit,
						// so it decodes at half size as 400x300.
						if (bitmapSize > 1200000) {
							options.inSampleSize = 2;
						}

						// Zero means the bounds pass could not read the file as an image.
						if (bitmapSize == 0) {
							return null;
						}

						options.inJustDecodeBounds = false;
						FileInputStream in = new FileInputStream(file);
						bmp = BitmapFactory.decodeStream(in, null, options);
						in.close();
						if (bmp != null) {
							mMemoryCache.put(imgPath, bmp);
						} else {
				        	
							return null;
						}
		             }
		        } catch (Exception e) {
		             // Any failure, including a missing or unreadable file, yields null instead of
		             // an exception.
		             e.printStackTrace();
		             bmp = null;
		        }
			}
		}

		
		return bmp;
	}
	
	private BitmapFactory.Options initBitmapOptions(int resId){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inJustDecodeBounds = true;
		int width = options.outWidth;
		int heigh = options.outHeight;
		int pixes = 4;
		int bitmapSize = width * heigh * pixes;
		if (bitmapSize > 1200000) {
			options.inSampleSize = 2;
		} 
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		} else {
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		}

		options.inJustDecodeBounds = false;
		return options;
	}
	
	/**
	 * Leaves sampling at full size and picks ARGB_8888 on KitKat and later, ARGB_4444 (two bytes
	 * per pixel) before it.
	 */
	private BitmapFactory.Options initBitmapOptions(){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		} else {
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		}
		return options;
	}

	/**
	 * Decodes a raw resource at full size on the calling thread and caches it; a negative resId
	 * shows nothing.
	 */
	public void displayResoureImage(ImageView imageView, int resId) {
		if (imageView != null) {
			if (resId >= 0) {
		        Bitmap bitmap = mMemoryCache.get(ImageResourceId + resId);
		        // A cached bitmap recycled elsewhere is decoded again and replaces the entry.
		        if (bitmap == null || bitmap.isRecycled() ) {
		        	try{
				         InputStream is = imageView.getResources().openRawResource(resId); 
				        bitmap = BitmapFactory.decodeStream(is);
			            if (bitmap != null) {
				        	mMemoryCache.put(ImageResourceId + resId, bitmap);
			            }
		        	}catch(OutOfMemoryError e){
		        		e.printStackTrace();
		        	}
		        } 
		            
		        // If decoding failed or ran out of memory the bitmap is null, which clears the
		        // view.
		        imageView.setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * Same caching as displayResoureImage but returns the bitmap instead of setting it.
	 */
	public Bitmap displayResoureImageBitmap(Resources resources, int resId) {
		Bitmap bitmap = null;
		if (resId >= 0) {
			bitmap = mMemoryCache.get(ImageResourceId + resId);
			if(bitmap == null){
				try{
					InputStream is = resources.openRawResource(resId);
					bitmap = BitmapFactory.decodeStream(is);
					if (bitmap != null) {		                
						mMemoryCache.put(ImageResourceId + resId, bitmap);
		            }
				}catch(OutOfMemoryError e){
					e.printStackTrace();
					}
			}
			// Read back from the cache, so a bitmap larger than the whole cache, which is evicted
			// as soon as it is put, comes back as null.
			bitmap = mMemoryCache.get(ImageResourceId + resId);
		}
		
		return bitmap;
	}

	public void displayImage(ImageView imageView, String url, int resLoading,int width, int height) {

		if (imageView == null) {
			return;
		}

		ImageView.ScaleType scaleType = imageView.getScaleType();
		// 控制默认图片显示
		if (resLoading >= 0) {
	        // Placeholder resources share the resource key space, so displayResoureImage and this
	        // method reuse each other's entries.
	        Bitmap bitmap = mMemoryCache.get(ImageResourceId + resLoading);
	        if (bitmap == null ) {
	        	try{
	                 InputStream is = imageView.getResources().openRawResource(resLoading);
			         bitmap = BitmapFactory.decodeStream(is, null, initBitmapOptions());		
			         
		            if (bitmap != null) {
					     mMemoryCache.put(ImageResourceId + resLoading, bitmap);
		            }
	        	}catch(OutOfMemoryError e){
	        		e.printStackTrace();
	        	}
	        } 
	        // Read back from the cache; nothing is shown if the placeholder could not be decoded
	        // or did not fit.
	        bitmap = mMemoryCache.get(ImageResourceId + resLoading);
			if(bitmap != null){
				imageView.setImageBitmap(bitmap);
			}
		}

		// 网络图片不能为空，如果为空不处理
		if (url == null || url.equals("")) {
			// With no URL only the placeholder stays.
			return;
		}
		// 用图片的地址作为tag进行绑定
		if (imageView.getTag() != null && imageView.getTag().toString().equals(url)) {
			// This branch runs when the view already carries this URL, e.g. when it is bound
			// again; it does the same lookups as the branch below.
			imageView.setTag(url);
			Bitmap bitmap = mMemoryCache.get(url + width + height);
			if (bitmap != null) {
				setImageBitmap(imageView, bitmap, false, width, height,scaleType);
			} else {
				// 同一个图片在缓存中的名字
				String fileName = urlToFileName(url);
				// Null when the URL has no dot, in which case nothing beyond the placeholder is
				// loaded.
				if (fileName != null) {
			        String localFileName = "";
					// The saved copy replaces the extension: "a.png" becomes "a.yunma" under
					// yunma/images on external storage.
					if(fileName.indexOf(".") > 0){       
						localFileName = fileName.substring(0, fileName.lastIndexOf("."));
						localFileName += ".yunma";
					}	

					File localFile = new File(
							Environment.getExternalStorageDirectory() + "/yunma/images",
							localFileName);
					// A copy saved by an earlier download is read on the pool thread; otherwise
					// the network queue is used.
					if (localFile.exists()) {
						bitmap = mMemoryCache.get(Environment
								.getExternalStorageDirectory()
								+ "/yunma/cache"
								+ File.separator
								+ fileName);
						if (bitmap != null) {
							setImageBitmap(imageView, bitmap, false, width,
									height, scaleType);
						} else {
							threadPool.submit(new ReadLocalBitmapThread(new ImageRef(
									imageView, url, "", fileName, resLoading,
									scaleType, width, height, null)));
						}

					} else {
						queueImage(new ImageRef(imageView, url, "", fileName,
								resLoading, scaleType, width, height, null));
					}
				}
			}
		} else {
			// Tagging before any load means a reply for a URL bound to this view earlier fails the
			// tag check and is dropped.
			imageView.setTag(url);
			Bitmap bitmap = mMemoryCache.get(url + width + height);
			if (bitmap != null) {
				setImageBitmap(imageView, bitmap, false, width, height,scaleType);
			} else {
				// 同一个图片在缓存中的名字
				String fileName = urlToFileName(url);
				if (fileName != null) {
					String localFileName = "";
					if(fileName.indexOf(".") > 0){       
						localFileName = fileName.substring(0, fileName.lastIndexOf("."));
						localFileName += ".yunma";
					}

					File localFile = new File(
							Environment.getExternalStorageDirectory() + "/yunma/images",
							localFileName);
					if (localFile.exists()) {
						bitmap = mMemoryCache.get(Environment
								.getExternalStorageDirectory()
								+ "/yunma/cache"
								+ File.separator
								+ fileName);

						if (bitmap != null) {
							setImageBitmap(imageView, bitmap, false, width,
									height, scaleType);
						} else {
							threadPool.submit(new ReadLocalBitmapThread(new ImageRef(imageView, url, "", fileName,resLoading, scaleType, width, height, null)));
						}
					} else {
						queueImage(new ImageRef(imageView, url, "", fileName, resLoading, scaleType, width, height, null));
					}
				}
			}
		}
	}

	/**
	 * Runs on the UI thread: any older pending entry for the same view is removed, so a reused
	 * view loads only its latest URL.
	 */
	public void queueImage(ImageRef p) {
		Iterator<ImageRef> iterator = mImageQueue.iterator();
		while (iterator.hasNext()) {
			ImageRef imageRef = iterator.next();
			if (imageRef.imageView == p.imageView) {
				iterator.remove();
			}
		}
		mImageQueue.push(p);
		sendRequest();
	}

	/**
	 * Starts the loader thread on first use, then sends the top of the stack if no load is
	 * running; mImageManagerHandler calls this again after each reply.
	 */
	private void sendRequest() {
		if (mImageLoaderHandler == null) {

			HandlerThread imageLoader = new HandlerThread("image_loader");
			imageLoader.start();
			try{
				// Priority errors are only logged; the thread is used either way.
				imageLoader.setPriority(Thread.MAX_PRIORITY);
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}catch(SecurityException e){
				e.printStackTrace();
			}

			mImageLoaderHandler = new ImageLoaderHandler(imageLoader.getLooper());
		}
		if (mImageLoaderIdle && mImageQueue.size() > 0) {
			ImageRef imageRef = mImageQueue.pop();
			Message message = mImageLoaderHandler.obtainMessage(MSG_REQUEST,
					imageRef);
			mImageLoaderHandler.sendMessage(message);
			mImageLoaderIdle = false;
			// Recorded after sending; the reply is handled on the UI thread, which cannot run
			// before this method returns, so the head is always this request.
			mRequestQueue.add(imageRef);
		}

	}
	
	/**
	 * Writes the bitmap as a PNG under yunma/images with the extension changed to .yunma,
	 * replacing any earlier file; names without a dot are skipped and write errors are only
	 * logged.
	 */
	public void saveBitmap(String fileName, Bitmap bm) {
		if(fileName.indexOf(".") >= 0){       
			String s = fileName.substring(0, fileName.lastIndexOf("."));
			s += ".yunma";

			File folder = new File(Environment.getExternalStorageDirectory() + "/yunma/images/");
			if (!folder.exists()) {
				folder.mkdirs();
			}
			
			File f = new File(Environment.getExternalStorageDirectory() + "/yunma/images/", s );
			if(f.exists()){
				f.delete();
			}
		
	        try {
				f.createNewFile();
		        FileOutputStream out;
				out = new FileOutputStream(f);
		        // PNG is lossless, so the quality argument of 90 has no effect.
		        bm.compress(Bitmap.CompressFormat.PNG, 90, out);
		        out.flush();
		        out.close();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads a copy saved by saveBitmap. Renaming to .yunma is idempotent, so callers may pass
	 * "a.png" or the already converted "a.yunma".
	 */
	private Bitmap getBitmapFromFile(String fileName) {
		Bitmap bmp = null;
		if (fileName != null) {
			if(fileName.indexOf(".") < 0){
				return bmp;
			}

			String s = fileName.substring(0, fileName.lastIndexOf("."));
			s += ".yunma";

			try {
				File file = new File(
						Environment.getExternalStorageDirectory() + "/yunma/images/", s);
				if (file.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(
							Environment.getExternalStorageDirectory()
									+ "/yunma/images/" + File.separator + s, options);

					int width = options.outWidth;
					int heigh = options.outHeight;
					int pixes = 4;
					int bitmapSize = width * heigh * pixes;
					// Same 4-bytes-per-pixel estimate and half-size step as displaySDCardBitmap.
					if (bitmapSize > 1200000) {
						options.inSampleSize = 2;
					}

					if (bitmapSize == 0) {
						return null;
					}

					options.inJustDecodeBounds = false;
					FileInputStream in = new FileInputStream(file);
					bmp = BitmapFactory.decodeStream(in, null, options);
					in.close();
					if (bmp != null) {

					     // Cached under the full file path, not under the URL key.
					     mMemoryCache.put(Environment
								.getExternalStorageDirectory()
								+ "/yunma/images/" + File.separator + s, bmp);

					} else {
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				bmp = null;
			}
		}

		return bmp;
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap,boolean isTran, int width, int height, ImageView.ScaleType scaleType) {
		imageView.setScaleType(scaleType);
		// A fade runs only for replies marked as fresh from the network.
		if (isTran) {
			// 需要渐变时使用transition
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
       			new ColorDrawable(Color.TRANSPARENT),
       			new BitmapDrawable(bitmap) });
			td.setCrossFadeEnabled(true);
			imageView.setImageDrawable(td);
			// The cross-fade from transparent lasts one millisecond.
			td.startTransition(1);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * One load request: target view, source URL, saved file name, placeholder resource, scale type
	 * and requested size; the loader fills in bitmap before handing it back.
	 */
	class ImageRef {
		String url;
		String fileName;
		String filePath;
		ImageView imageView;
		Bitmap bitmap;
		ImageView.ScaleType scaleType;

		int resId;

		int width;
		int height;
		/**
		 * When false the loader neither reads nor writes mDiskCache for this request.
		 */
		boolean diskCaFlg = true;

		ImageRef(ImageView imageView, String url, String filePath,
				String fileName, int resId, ImageView.ScaleType scaleType, int width,
				int height, Bitmap bitmap) {
			this.imageView = imageView;
			this.url = url;
			this.filePath = filePath;
			this.fileName = fileName;
			this.resId = resId;
			this.scaleType = scaleType;
			this.width = width;
			this.height = height;
			this.bitmap = bitmap;
		}

		/**
		 * Same as the first constructor but lets the caller skip the disk cache.
		 */
		ImageRef(ImageView imageView, String url, String filePath,
				String fileName, int resId, ImageView.ScaleType scaleType, int width,
				int height, boolean diskFlg, Bitmap bitmap) {
			this.imageView = imageView;
			this.url = url;
			this.filePath = filePath;
			this.fileName = fileName;
			this.resId = resId;
			this.scaleType = scaleType;
			this.width = width;
			this.height = height;
			this.diskCaFlg = diskFlg;
			this.bitmap = bitmap;
		}

		public void setBitmap(Bitmap bmp) {
			this.bitmap = bmp;
		}
	}
	
    /**
     * Runs on the loader thread through the shared client; returns the whole response body, or
     * null on any exception.
     */
    private byte[] loadByteArrayFromNetwork(String url) {
		byte[] data = null;
		try {
			HttpGet method = new HttpGet(url);
			//set TimeOut
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 4 * 1000);//四秒
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);//十秒
			HttpResponse response = httpClient.execute(method);

			HttpEntity entity = response.getEntity();
			data = EntityUtils.toByteArray(entity);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}	

	public String urlToFileName(String url) {
		String fileName = null;
		if (url.lastIndexOf('.') == -1)
			return null;
		String[] urlSplit = url.split(File.separator);
		fileName = urlSplit[urlSplit.length - 1];
		return fileName;
	}
	
	/**
	 * Main-thread receiver for ReadLocalBitmapThread: code 0 falls back to the network queue, code
	 * 1 carries a decoded bitmap.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ImageRef imageRef = (ImageRef) msg.obj;
				queueImage(imageRef);
				break;
			case 1:
				ImageRef p = (ImageRef) msg.obj;
				// The view may have been rebound to another URL while the file was read, so the
				// bitmap is set only if the tag still matches.
				if(p != null && p.imageView != null && p.imageView.getTag() != null && p.url != null && p.url.equals(p.imageView.getTag())){
					Bitmap bitmap = p.bitmap;
		            if(bitmap != null){
		            	setImageBitmap(p.imageView, bitmap, false, p.width,p.height, p.scaleType);
		            }
				} 
				break;
			}

		}
	};
	
	/**
	 * Pool task that reads a saved file; results return to the UI thread through handler, never
	 * set directly on the view.
	 */
	class ReadLocalBitmapThread implements Runnable {

		ImageRef mImageRef;
		public ReadLocalBitmapThread(ImageRef imageRef){
			mImageRef = imageRef;
		}
		@Override
		public void run() {
			String fileName = mImageRef.fileName;
			if(fileName.indexOf(".") > 0){       
				fileName = fileName.substring(0, fileName.lastIndexOf("."));
				fileName += ".yunma";
			}	

			File localFile = new File(
					Environment.getExternalStorageDirectory() + "/yunma/images",
					fileName);
			if (localFile.exists()) {
				Bitmap localBitmap = mMemoryCache.get(Environment
						.getExternalStorageDirectory()
						+ "/yunma/cache"
						+ File.separator + fileName);	
				if (localBitmap == null) {
					// getBitmapFromFile also puts the bitmap into mMemoryCache.
					localBitmap = getBitmapFromFile(fileName);
				}
				if(localBitmap != null){
					mImageRef.setBitmap(localBitmap);
					Message msg = handler.obtainMessage(1, mImageRef);
					handler.sendMessage(msg);
				} else {
					// A file that exists but cannot be decoded falls back to a network load.
					Message msg = handler.obtainMessage(0, mImageRef);
					handler.sendMessage(msg);
				}
			} else {
				Message msg = handler.obtainMessage(0, mImageRef);
				handler.sendMessage(msg);
			}
		}
}

	/**
	 * Runs on the image_loader thread; each request tries the disk cache, then the saved file,
	 * then the network, and always sends one MSG_REPLY unless the URL is null.
	 */
	class ImageLoaderHandler extends Handler {
		public ImageLoaderHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			Bitmap bitmap = null;
			if (msg != null) {
				switch (msg.what) {
				case MSG_REQUEST:
					if (msg.obj != null && msg.obj instanceof ImageRef) {
						ImageRef imageRef = (ImageRef) msg.obj;
						String url = imageRef.url;
						if (url == null) {
							break;
						}
						
						if (imageRef.diskCaFlg) {
							bitmap = mDiskCache.get(url + imageRef.width + imageRef.height);
						}

						// A disk hit is used only for requests with both a width and a height;
						// otherwise the file and network steps run.
						if (bitmap != null && imageRef.width != 0 && imageRef.height != 0) {
							if (mMemoryCache.get(url + imageRef.width + imageRef.height) == null) {
								mMemoryCache.put(url + imageRef.width + imageRef.height, bitmap);
							}
							
							if (mImageManagerHandler != null) {
								Message reply = mImageManagerHandler.obtainMessage(MSG_REPLY, bitmap);
								mImageManagerHandler.sendMessage(reply);
							}	
							// Breaks out of the switch, so the reply after the try block is not
							// sent twice.
							break;
						}
						
						try {
							String fileName = imageRef.fileName;
							if(fileName.indexOf(".") > 0){       
								fileName = fileName.substring(0, fileName.lastIndexOf("."));
								fileName += ".yunma";
							}
							File f = new File(Environment.getExternalStorageDirectory() + "/yunma/images/", fileName );
							if(f.exists()){
								bitmap = getBitmapFromFile(fileName);
							}	
							// Downloads only when neither the disk cache nor the saved file
							// produced a bitmap.
							if (bitmap == null) {
								byte[] data = loadByteArrayFromNetwork(url);
								if (data != null) {
									BitmapFactory.Options options = new BitmapFactory.Options();
									options.inSampleSize = 1;
									options.inJustDecodeBounds = true;
									BitmapFactory.decodeByteArray(data, 0,data.length, options);
									int width = options.outWidth;
									int heigh = options.outHeight;
									int pixes = 4;
									int bitmapSize = width * heigh * pixes;
									// Two-step sampling: 1200x1100 estimates 5,280,000 bytes, over
									// 4,800,000, so it decodes at a quarter size as 300x275;
									// 800x600 at 1,920,000 decodes at half size.
									if (bitmapSize > 4800000) {
										options.inSampleSize = 4;
									} else if (bitmapSize > 1200000) {
										options.inSampleSize = 2;
									}

									options.inJustDecodeBounds = false;
									bitmap = BitmapFactory.decodeByteArray(data, 0,data.length, options);
									
									if (bitmap != null && url != null) {
										// With no requested size the caches are keyed by the URL
										// alone.
										if (imageRef.width != 0 && imageRef.height != 0) {
											if (imageRef.diskCaFlg) {
												mDiskCache.put(url + imageRef.width + imageRef.height, bitmap);
											}
											mMemoryCache.put(url + imageRef.width + imageRef.height, bitmap);
										} else {	
											if (imageRef.diskCaFlg) {
												mDiskCache.put(url, bitmap);
											}
											mMemoryCache.put(url, bitmap);
										}
										isFromNet = true;
										// Saving under the original file name lets later
										// displayImage calls take the file path instead of the
										// network.
										saveBitmap(imageRef.fileName, bitmap);
									}
								}
							}
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					}

					// The reply is sent even with a null bitmap so the UI thread can dequeue the
					// request and start the next one.
					if (mImageManagerHandler != null) {
						Message reply = mImageManagerHandler.obtainMessage(MSG_REPLY,
								bitmap);
						mImageManagerHandler.sendMessage(reply);
					}
					break;
				case MSG_STOP:
					// Quitting ends the loader thread's message loop.
					Looper.myLooper().quit();
					break;
				}
			}
		}
		
	}

	/**
	 * UI-thread receiver for loader replies; it pairs each reply with the head of mRequestQueue,
	 * sets the bitmap if the view still shows that URL, then unblocks the next load.
	 */
	private Handler mImageManagerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case MSG_REPLY:
					ImageRef imageRef = mRequestQueue.remove();
					if (imageRef != null) {
						if (imageRef.imageView != null && imageRef.imageView.getTag() != null) {
							if(imageRef.url != null && msg.obj instanceof Bitmap && msg.obj != null){
								Bitmap bitmap = (Bitmap) msg.obj;
								if (imageRef.url.equals(imageRef.imageView.getTag())) {
									setImageBitmap(imageRef.imageView, bitmap,isFromNet, imageRef.width,imageRef.height, imageRef.scaleType);
									// Only the first reply after a network download fades; later
									// replies are set directly.
									isFromNet = false;
								}
							}
						}
					}
					break;
				}
			}

			// Marked idle even for a null or dropped result, otherwise the queue would stall.
			mImageLoaderIdle = true;
			if (mImageLoaderHandler != null) {
				sendRequest();
			}
		}
	};

	/**
	 * Builds the HTTP/1.1 client used for every download, with 20-second timeouts and the standard
	 * ports 80 and 443.
	 */
	private static HttpClient createHttpClient()
    {
        HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
        HttpProtocolParams.setUseExpectContinue(params, true);
        
        // Default connection and socket timeout of 20 seconds.
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        HttpConnectionParams.setSoTimeout(params, 20 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);        

        // Register standard protocols.
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // A thread-safe connection manager lets this one static client serve every request.
        ClientConnectionManager connMgr = new ThreadSafeClientConnManager(params, schReg);

        return new DefaultHttpClient(connMgr, params);        
    }

	/**
	 * Drops only pending entries; a load already sent to the loader thread still finishes and
	 * replies.
	 */
	public void stop() {
		mImageQueue.clear();
	}

}
