/*
 * Shows a thumbnail in an ImageView, read from a local file when one exists and otherwise fetched
 * from the device by image id. setImage looks for the file at the path held in the view's tag. On
 * a miss it shows a default resource and queues a MyDownloader in the shared ThreadQueue, which
 * runs one downloader at a time. The downloader sends a Cmd_0302 request on a new thread and waits
 * for the device reply under a per-id key. An AsyncTask decodes the reply as an H.264 I-frame,
 * writes it to path as a JPEG, then loads it into the view. Either the reply or the Downloader's
 * 3000 ms timeout calls downloaded, which dequeues this downloader, detaches its listener and
 * starts the next one.
 */
package com.soldanix.datacenter;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldanix.base.ffmpeg.H264Decoder;
import com.soldanix.base.util.O;
import com.soldanix.base.util.UtilBitmap;
import com.soldanix.qeye.Device;
import com.soldanix.qeye.commandlib.Cmd_0302;
import com.soldanix.statemachine.StateMachineListenerInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AsyncImg {


    /**
     * 本地和网络结合
     * **/
    public static void setImage(ImageView imgView, int width, int height, int defImg, int imgId, String path) {

        // The view's tag must already hold the file path, because getLocalBitmap reads it there;
        // the path argument only reaches the downloader, which copies it into the tag.
        Bitmap sBitmap  = getLocalBitmap(width, height, imgView);
        if(sBitmap != null) {
            imgView.setImageBitmap(sBitmap);
        }else {
            imgView.setImageResource(defImg);
            ThreadQueue threadQueue = ThreadQueue.instance();
            // MyDownloader is an inner class, so it needs an enclosing AsyncImg instance;
            // ThreadQueue ignores it when a queued downloader already has this view as its symbol.
            MyDownloader md = new AsyncImg().new MyDownloader(imgView, width, height, imgId, path);
            threadQueue.download(md);
        }

        ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        imgView.setLayoutParams(layoutParams);

    }

    public static Bitmap getLocalBitmap(int width, int height, ImageView imageView) {
        Bitmap bmp = null;
        // A null tag or a missing file yields null and logs the path, so the caller falls back to
        // the default image or a download.
        String imgPath = (String) imageView.getTag();

        if(fileIsExists(imgPath)) {
            bmp = UtilBitmap.getBitmap(imgPath, width, height);
        }else {
            O.o("images:" + imgPath );
        }
        return bmp;
    }
    /**
     * new File(null) throws NullPointerException, so a null path is caught and reported as absent,
     * like any other exception.
     */
    public static boolean fileIsExists(String fileStr){
        try{
            File f = new File(fileStr);
            if(!f.exists()){
                return false;
            }
        }catch (Exception e) {
            return false;

        }
        return true;
    }

    private static boolean saveImg(Cmd_0302 cmd, String path, ImageView imageview) {

        boolean succeed = false;

        H264Decoder.clear();

        Bitmap bitmap = null;
        try {
            // A decode failure leaves bitmap null, so nothing is written and false is returned.
            bitmap = H264Decoder.imageWithH264IFrame(cmd.getImage());
        } catch(Exception e) {
            e.printStackTrace();;
        }

        if(bitmap != null) {
            File myCaptureFile = new File(path);
            BufferedOutputStream bos = null;

            try {
                bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));

                // Scales to the view's measured size rather than to the width and height given to
                // setImage.
                bitmap = Bitmap.createScaledBitmap(bitmap, imageview.getMeasuredWidth(), 
                                                           imageview.getMeasuredHeight(), false);

                // JPEG quality 20 on the 0 to 100 scale keeps the stored thumbnail small.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bos);

                bos.flush(); 
            } catch(FileNotFoundException e) {
                e.printStackTrace();
            } catch(IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } finally {

                if(bos != null) {
                    try {
                        bos.close();
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            succeed = true;
        }

        return succeed;
    }

    /**
     * equals compares only views, so list.remove(this) in ThreadQueue removes the queued
     * downloader for the same view.
     */
    class MyDownloader extends Downloader {
        private int width;
        private int height;


        private ImageView imgView;
        private int imgId;
        private String path;


        @Override
        public int hashCode() {
            return imgId;
        }

        @Override
        public boolean equals(Object o) {
            if(o instanceof MyDownloader) {
                MyDownloader md = (MyDownloader) o;
                if(md.getImgView().equals(imgView)) {
                    return true;
                }
            }

            return false;
        }

        public ImageView getImgView() {
            return imgView;
        }


        public MyDownloader(ImageView img, int width, int height, int imgId, String path) {
            this.imgView = img;
            this.width = width;
            this.height = height;
            this.imgId = imgId;
            this.path = path;

            // With the view as symbol, ThreadQueue.download skips a second request for a view that
            // is already queued.
            this.setSymbol(img);
        }

        @Override
        public void downloading() {
            //判断SD卡是否有图片
            boolean haveImage = haveDownloaded();
            // If the file is already on disk, the download finishes at once, and moveToNext
            // cancels the 3000 ms timeout armed by startDownload.
            if(haveImage) {
                moveToNext();
            }else {
                Thread t = new Thread(thumbTask);
                t.start();
                // The key carries imgId, so each downloader hears only the reply for its own
                // image.
                String key = "STATE_DOWNLOAD_IMAGE" + imgId;
                Device.instance().addListener(key, imageReplyListener);
            }

        }

        Runnable thumbTask = new Runnable() {

            @Override
            public void run() {
                Cmd_0302 cmd = new Cmd_0302();
                cmd.setId(imgId);
                Device d = Device.instance();

                d.downloadImg(cmd);
            }
        };

        private StateMachineListenerInterface imageReplyListener = new StateMachineListenerInterface() {

            @Override
            public void onStateMachineChanged(String key, Object newValue) {
                Cmd_0302 cmd = (Cmd_0302) newValue;

                // Decoding and file writing run on the AsyncTask's background thread;
                // onPostExecute then reports back on the main thread.
                new MyAsyncTask().execute(cmd, path, imgView);

            }
        };

        class MyAsyncTask extends AsyncTask<Object, String, Boolean> {

            @Override
            protected Boolean doInBackground(Object... params) {

                return saveImg((Cmd_0302)params[0], (String)params[1], (ImageView)params[2]);
            }

            @Override
            protected void onPostExecute(Boolean succeed) {
                MyDownloader.this.downloaded(succeed);
            }

        }

        @Override
        public void downloaded(boolean succeed) {
            // succeed is not used: haveDownloaded reloads from path and shows the image whenever
            // the file exists, so a reply saved after a timeout can still appear.
            moveToNext();
            haveDownloaded();
        }

        public void moveToNext() {
            // A finished download cancels its timeout, which would report it a second time.
            handler.removeMessages(0);
            ThreadQueue tq = ThreadQueue.instance();
            tq.removeDownloader(this);
            tq.startNext();

            // Removes the listener that downloading() registered under the same key.
            Device.instance().removeListener("STATE_DOWNLOAD_IMAGE" + imgId, imageReplyListener);
        }

        public boolean haveDownloaded() {
            boolean haveBitmap = false;
            // getLocalBitmap reads the path from the tag, so it is set before every lookup.
            imgView.setTag(path);
            Bitmap sBitmap = AsyncImg.getLocalBitmap(width, height, imgView);
            if(sBitmap != null) {
                haveBitmap = true;
                imgView.setImageBitmap(sBitmap);

                ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                imgView.setLayoutParams(layoutParams);
            }
            return haveBitmap;
        }
    }
}
