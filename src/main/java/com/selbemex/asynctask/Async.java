/*
 * Downloads one file per background task into the download directory, picking the URL and file
 * name by the media type in Params[1] from Params or the shared Utils slot arrays. Video URLs are
 * resolved by following redirects by hand before the real request, and video and music resume from
 * the byte offset kept in Utils.downloadPosition through an HTTP Range header. The copy loop
 * writes through a RandomAccessFile and polls volatile flags set by pause(), continued() and
 * cancellation. Progress is passed to the UI thread, which copies the percentage and total size
 * into Utils.progress and Utils.fileLength.
 */
package com.selbemex.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.selbemex.config.deviceInfo;
import com.selbemex.net.streamDownLoadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Async extends AsyncTask<String, Integer, String> {
	/**
	 * Cleared by onCancelled and by the finally block; the copy loop stops as soon as it is false.
	 */
	private volatile boolean finished = true;
	private volatile boolean paused = false;
	/**
	 * Largest total size seen so far; it only grows and is reported with every progress update.
	 */
	private int fileSize = 0;

	@Override
	protected String doInBackground(String... Params) {
		String type=Params[1];
		// Params[0] is the slot index into the Utils arrays; adImg also reads its URL from
		// Params[2] and its base file name from Params[3].
		int position=Integer.parseInt(Params[0]);
		boolean flag = true;
		RandomAccessFile threadfile = null;
		InputStream inStream = null;
		HttpURLConnection con=null;
		URL asyncURL=null;
		String fileName="";
		String path = streamDownLoadManager.getDownloadPath();
		try {
			if(type.equals("video")){
				asyncURL = new URL(Utils.url[position]);
			}else if (type.equals("img")){
				asyncURL = new URL(Utils.imgUrl[position]);
			}else if (type.equals("adImg")){
				asyncURL = new URL(Params[2]);
			}else if (type.equals("music")){
				asyncURL = new URL(Utils.url[position]);
			}
			if(type.equals("music")){
				fileName=Utils.title[position]+".mp3";
				con=(HttpURLConnection)asyncURL.openConnection();
			}else if(type.equals("adImg")){
				fileName=Params[3]+".jpg";
				con=(HttpURLConnection)asyncURL.openConnection();
			}else if(type.equals("img")){
				fileName=Utils.title[position]+".jpg";
				con=(HttpURLConnection)asyncURL.openConnection();
			}else if(type.equals("video")){
				fileName=Utils.title[position]+".mp4";
				Log.d("LOGCAT", "file name:"+fileName+"-"+position);
				String videoUrl=Utils.url[position];
				int retryTimes=0;
				// 手动跟随重定向，最多 30 次
				while(retryTimes++<30){
					HttpURLConnection infoCon=(HttpURLConnection)asyncURL.openConnection();
					infoCon.setInstanceFollowRedirects(false);
					// Every non-200 code is treated as a redirect and its Location header becomes
					// the next URL to probe.
					int responseCode=infoCon.getResponseCode();
					if(responseCode!=200){
						videoUrl=infoCon.getHeaderField("Location");
						asyncURL=new URL(videoUrl);
					}else{
						infoCon.disconnect();
						break;
					}
					infoCon.disconnect();
				}
				// Opens videoUrl, which is the last Location seen, or the original URL when the
				// first probe answered 200.
				con=(HttpURLConnection)new URL(videoUrl).openConnection();
			}
			int startPosition = 0;
			File fileWriter = new File(path + fileName);
			// Canonical paths reject names from title or Params[3] with separators or ".." that
			// would land outside the download directory.
			if (!isInDownloadDir(path, fileWriter)) {
				throw new IOException("Invalid file name: " + fileName);
			}
			if(type.equals("video")||type.equals("music")){
				if(!fileWriter.exists()){
					//临时文件不存在，下载的文件有变
					Utils.downloadPosition[position]=0;
				}
				startPosition=Utils.downloadPosition[position];
			}else if(type.equals("adImg")){
				if(fileWriter.exists()){
					Log.d("LOGCAT", "file exists");
					// An ad image that already exists is not fetched again; the null result only
					// makes onPostExecute log a parse error.
					return null;
				}
			}
			con.setRequestMethod("GET");
			con.setRequestProperty("accept", "*/*");
			con.setRequestProperty("referer", "http://app.mediaapp.example");
			con.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
			con.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 4.2.1) Chrome/18.0.1025.166 phone/Build("
					+ deviceInfo.getPhoneModel() + ") mediaapp_" + deviceInfo.appVersion);
			con.setRequestProperty("connection", "Keep-Alive");
			con.setRequestProperty("Content-Type", "application/octet-stream");
			con.setRequestProperty("Accept-Encoding", "identity");
			if(type.equals("video")||type.equals("music")){
				// Open-ended range: a start of 1000 sends "bytes=1000-".
				con.setRequestProperty("Range", "bytes=" + (startPosition) + "-");
				Log.d("LOGCAT", "startPosition:"+startPosition);
			}
			con.setAllowUserInteraction(true);
			if(startPosition > 0 && con.getResponseCode() == HttpURLConnection.HTTP_OK){
				// The server sent the whole file, so it is written from byte 0.
				startPosition = 0;
			}
			// The content length covers only the remaining bytes, so resuming at 1000 with 4000
			// left gives 5000. An unknown length of -1 turns the check below off, and the loop
			// then ends at end of stream.
			int mFileSize = startPosition + con.getContentLength();
			Log.d("LOGCAT", "getContentLength:"+mFileSize);
			// 获取文件的大小
			if (fileSize < mFileSize) {
				fileSize = mFileSize;
			}
			//开始下载
			inStream = con.getInputStream();
			threadfile = new RandomAccessFile(fileWriter, "rw");
			// Cuts off any bytes past the resume point, or the whole file when starting at 0, so
			// no stale tail remains.
			threadfile.setLength(startPosition);
			threadfile.seek(startPosition);
			byte[] buf = new byte[4096];
			int offset = 0;
			int postFileSize = startPosition;
			while (flag && finished) {
				// Sleeps in 500 ms steps while paused; a cancel is not seen until continued() is
				// called.
				while (paused) {
					Thread.sleep(500);
				}
				offset = inStream.read(buf);
				if (offset != -1) {
					threadfile.write(buf, 0, offset);
					postFileSize += offset;
					if(type.equals("video")||type.equals("music")){
						Utils.downloadPosition[position] = postFileSize;
						streamDownLoadManager.updataPosition(Utils.vid[position], postFileSize);
					}
					if(type.equals("video")||type.equals("music")){
						// 2500 of 5000 bytes gives 50; the slot index goes along so the update
						// reaches the right entry.
						publishProgress((int) (postFileSize * 100.0f / mFileSize),
								position);
					}
				} else {
					break;
				}
				if(con.getContentLength() >= 0 && postFileSize >= mFileSize){
					flag = false;
					if(type.equals("video")||type.equals("music")){
						publishProgress(100, position);
					}
				} else {
					Thread.sleep(10);
				}
			}
			inStream.close();
			threadfile.close();
			con.disconnect();
			if(type.equals("video")||type.equals("music")){
				Log.d("LOGCAT", "downLoadComplete:"+Utils.vid[position]);
				streamDownLoadManager.downLoadDone(Utils.vid[position]);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure, so this task's loop never starts again.
			finished = false;
			if(inStream!=null){
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				if(threadfile!=null)
					threadfile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(con!=null)
				con.disconnect();
		}
		return String.valueOf(position);
	}

	private static boolean isInDownloadDir(String path, File target) throws IOException {
		// Adding a placeholder name and taking its parent gives the canonical directory that path
		// + fileName resolves into, so the two parents can be compared directly.
		File expected = new File(path + "f").getCanonicalFile().getParentFile();
		File actual = target.getCanonicalFile().getParentFile();
		return expected == null ? actual == null : expected.equals(actual);
	}

	public void pause() {
		paused = true;
		Log.d("LOGCAT", "pause paused------------"+paused);
	}

	public void continued() {
		paused = false;
		Log.d("LOGCAT", "continued paused------------"+paused);
	}
	
	public boolean isPaused() {
		return paused;
	}

	@Override
	protected void onCancelled() {
		Log.d("LOGCAT", "onCancelled");
		// 结束线程
		finished = false;
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		try{
			// Holds the slot index, or null for a skipped ad image; the parse only checks it.
			Integer.parseInt(result);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// values[0] is the percentage and values[1] the slot.
		Utils.progress[values[1]]=values[0];
		Utils.fileLength[values[1]]=fileSize;
		super.onProgressUpdate(values);
	}
}
