package com.selbemex.asynctask;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;

import com.selbemex.Common.DBOService;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.UserService;
import com.selbemex.bean.Videoinfo;
import com.selbemex.net.ThreadPoolUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one local video. Params: 0 file name, 1 size in bytes, 2 passport, 3 local path, 4 index
 * in Stringcommon.upvideos, 5 upload URL, 6 token, 7 user id, 8 user name.
 * <p>
 * GET <url>?token&size&name answers {"start":N}, the bytes the server already has; the rest goes
 * in 256 KB POSTs to <url>?token&start=N as the raw body, each answering {"start":newN}, plus
 * "path" once all bytes are in. The video is then published with UserService.fabuVideo and, once
 * the server accepts it, the row marked uploaded. cancel() pauses: a later task resumes from the
 * server's offset. Progress is written as "<n>%a<n>" to the list entry and the database.
 */
public class MyTask extends AsyncTask<String, Integer, String> {
	private static final int CHUNK = 256 * 1024;
	private String name;
	private int percent;

	@Override
	protected String doInBackground(String... p) {
		name = p[0];
		long size = Long.parseLong(p[1]);
		try {
			JSONObject got = UserService.upvideoget(name, p[1], p[2], p[5], p[6]);
			long start = got.getLong("start");
			String path = got.optString("path", "");
			RandomAccessFile file = new RandomAccessFile(p[3], "r");
			try {
				byte[] buf = new byte[CHUNK];
				while (start < size) {
					if (isCancelled())
						return null;
					file.seek(start);
					int n = file.read(buf, 0, (int) Math.min(CHUNK, size - start));
					if (n <= 0)
						return null;
					JSONObject answer = new JSONObject(post(p[5] + "?token=" + p[6] + "&start=" + start, p[2],
							"application/octet-stream", buf, n));
					start = answer.getLong("start");
					path = answer.optString("path", path);
					progress((int) (start * 100 / size));
				}
			} finally {
				file.close();
			}
			if (isCancelled() || Stringcommon.isblank(path))
				return null;
			Videoinfo row = DBOService.getVideoByname(name);
			String[] media = media(p[3]);
			if (!UserService.fabuVideo(path, "1362", row.getTitle(), row.getMiaoshu(), row.getBiaoqian(), "", p[7], p[8],
					p[2], media[0], media[1]))
				return null;
			DBOService.update(name, "100%a100", "1");
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void progress(int n) {
		percent = n;
		DBOService.update(name, n + "%a" + n, "2");
		publishProgress(n);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		Videoinfo entry = entry(name);
		if (entry != null)
			entry.setJindu(values[0] + "%a" + values[0]);
	}

	/**
	 * Done: the entry leaves the pending list and, as a cancelled one, is renamed so that a later
	 * upload of the same file does not match it. Failed: it shows the start button again.
	 */
	@Override
	protected void onPostExecute(String path) {
		Videoinfo entry = entry(name);
		if (entry != null) {
			if (path != null) {
				entry.setJindu("100%a100");
				entry.setIsok("ok");
				entry.setVideoName(name + "rnm");
			} else {
				entry.setJindu("上传失败a" + percent);
				entry.setUpstate("");
			}
		}
		if (Stringcommon.ths.get(name) == this)
			Stringcommon.ths.remove(name);
	}

	private static Videoinfo entry(String name) {
		for (int i = 0; i < Stringcommon.upvideos.size(); i++)
			if (Stringcommon.upvideos.get(i).getVideoName().equals(name))
				return Stringcommon.upvideos.get(i);
		return null;
	}

	/** Play time in seconds and bit rate of a local video ("0" when unknown). */
	private static String[] media(String path) {
		String[] result = { "0", "0" };
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			String bps = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
			if (ms != null)
				result[0] = Long.parseLong(ms) / 1000 + "";
			if (bps != null)
				result[1] = bps;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Sends a picture (avatar or cover) in the background: multipart/form-data POST to url, one
	 * part "file" with filename fileName.
	 */
	public static void uploadFile(final String head, final String url, final String fileName, final String localPath) {
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String boundary = "----selbemex" + System.currentTimeMillis();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
							+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(new File(localPath));
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;)
						body.write(buf, 0, n);
					in.close();
					body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
					Log.d("LOGCAT", "upload " + fileName + ": " + post(url, head,
							"multipart/form-data; boundary=" + boundary, body.toByteArray(), body.size()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** POSTs the first length bytes of data; returns the answer text. */
	private static String post(String url, String head, String contentType, byte[] data, int length) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setConnectTimeout(10000);
			con.setReadTimeout(60000);
			con.setFixedLengthStreamingMode(length);
			con.setRequestProperty("Content-Type", contentType);
			if (Stringcommon.isNotblank(head))
				con.setRequestProperty("selbemex-passport", head);
			OutputStream out = con.getOutputStream();
			out.write(data, 0, length);
			out.close();
			InputStream in = con.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				answer.write(buf, 0, n);
			in.close();
			return answer.toString("UTF-8");
		} finally {
			con.disconnect();
		}
	}
}
