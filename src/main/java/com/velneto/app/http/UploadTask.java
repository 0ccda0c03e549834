/*
 * Uploads one local file to the image-upload URL as a multipart/form-data POST on a background
 * thread and reports the outcome through IUploadTask. doInBackground builds the text parts (access
 * token, timestamp, MD5 sign, user id) and the file part header with formatter. It then streams
 * those, the file bytes and a closing boundary, and reads the reply. It records the HTTP outcome
 * in mResponseCode, which onPostExecute reads on the main thread to choose between parsing the
 * JSON reply and passing the returned string to onFailure.
 */
package com.velneto.app.http;

import android.os.AsyncTask;
import android.util.Log;

import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.param.AppParam;
import com.velneto.app.util.DateTimeUtil;
import com.velneto.app.util.SecurityUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传
 */
public class UploadTask extends AsyncTask<String, Integer, String> {
    private HttpURLConnection mConnection;
    /**
     * 200 after an HTTP 200 reply and -1 after a non-200 reply or an I/O error; it stays 0 when no
     * path is passed, and onPostExecute treats that as a failure too.
     */
    private int mResponseCode = 0;
    /**
     * May be null, in which case every callback is skipped.
     */
    private IUploadTask mIUploadTask;

    /**
     * 参数分隔符
     */
    private final static String mTwoHyphens = "--";
    /**
     * 分隔符
     */
    private final static String mBoundary = "******";
    /**
     * 换行符
     */
    private static final String mLineEnd = "\r\n";
    /**
     * 编码格式
     */
    private static final String mCharset = "UTF-8";
    /**
     * 参数
     */
    private static final int PARAM_TYPE = 0x0001;
    /**
     * 文件
     */
    private static final int FILE_TYPE = 0x0002;
    /**
     * 缓存最大为512K
     */
    private static final int mMaxBufferSize = 512 * 1024;

    public UploadTask(IUploadTask iUploadTask) {
        mIUploadTask = iUploadTask;
    }

    protected void onPreExecute() {
        if (mIUploadTask != null) {
            mIUploadTask.onStarted();
        }
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        // Only params[0] is used; with no arguments this message is returned while mResponseCode
        // is still 0, so onPostExecute hands it to onFailure.
        if (params.length == 0) {
            result = "图片路径不正确";
            return result;
        }
        StringBuilder stringBuilder = new StringBuilder();
        FileInputStream in = null;
        DataOutputStream dos = null;

        try {
            in = new FileInputStream(params[0]);
            // File size in bytes, later published as the progress total.
            long mPhotoTotalSize = new File(params[0]).length();
            Map<String, String> paramsMap = new HashMap<>();
            String uid = String.valueOf(AppParam.getInstance().getCurUser().getId());
            String accessToken = AppParam.getInstance().getmAccessTokenDto().getAccess_token();
            String timestamp = DateTimeUtil.getCurrentTime();
            // The sign is an MD5 over client id, client key and the same timestamp that is sent as
            // a form field, so both must come from this one call.
            String sign = SecurityUtil.getMD5((MessageFormat.format("client_id={0}client_key={1}timestamp={2}", "YOUR_CLIENT_ID", "YOUR_CLIENT_KEY", timestamp)).getBytes());
            paramsMap.put("access_token", accessToken);
            paramsMap.put("timestamp", timestamp);
            paramsMap.put("sign", sign);
            paramsMap.put("uid", uid);
            // HashMap iteration order decides the order of the text parts in the body.
            String mStringParams = paramFormatter(paramsMap);

            paramsMap.clear();
            // The map is reused for the file part; its value is the path, which formatter writes
            // as the filename.
            paramsMap.put("file", params[0]);
            String mStringFiles = fileFormatter(paramsMap);
            byte[] paramsByte = mStringParams.getBytes("UTF-8");
            byte[] filesByte = mStringFiles.getBytes("UTF-8");

            StringBuilder mEndBoundary = new StringBuilder();
            mEndBoundary.append(mLineEnd).append(mTwoHyphens).append(mBoundary).append(mTwoHyphens).append(mLineEnd);
            byte[] mEndByte = mEndBoundary.toString().getBytes("UTF-8");
            // Sum of the three prebuilt byte arrays only.
            long contentLength = paramsByte.length + filesByte.length + mEndByte.length;

            System.setProperty("http.keepAlive", "false");
            mConnection = (HttpURLConnection) new URL(UrlBean.getInstance().uploadImg_POST()).openConnection();

            // Chunked streaming sends the body in pieces of up to 512K instead of buffering the
            // whole body in memory first.
            mConnection.setChunkedStreamingMode(mMaxBufferSize);
            mConnection.setDoInput(true);
            mConnection.setDoOutput(true);
            mConnection.setUseCaches(false);
            mConnection.setRequestMethod("POST");
            mConnection.setRequestProperty("Connection", "close");
            mConnection.setRequestProperty("Charset", mCharset);
            mConnection.setRequestProperty("content-length", String.valueOf(contentLength));
            mConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + mBoundary);

            System.setProperty("http.keepAlive", "false");
            dos = new DataOutputStream(mConnection.getOutputStream());
            dos.write(paramsByte);
            dos.write(filesByte);

            // For an empty file available() is 0, so the buffer has length 0, the first read
            // returns 0 and the loop writes nothing.
            int bytesAvailable = in.available();
            int bufferSize = Math.min(bytesAvailable, mMaxBufferSize);
            byte[] buffer = new byte[bufferSize];

            int count;
            while ((count = in.read(buffer, 0, bufferSize)) > 0) {
                dos.write(buffer, 0, count);
            }
            // The closing boundary begins with CRLF, which ends the file content because formatter
            // writes nothing after the file part's blank line.
            dos.write(mEndByte);
            dos.flush();
            // Published once, after the whole body is written, as (file size cast to int, 100).
            publishProgress((int) mPhotoTotalSize, 100);

            int serverResponseCode = mConnection.getResponseCode();
            if (serverResponseCode == 200) {
                mResponseCode = 200;
                InputStream is = mConnection.getInputStream();
                int ch = 0;
                // Each byte is stored as one char in the range 0-255, so the raw reply bytes can
                // be recovered after the finally block.
                while ((ch = is.read()) != -1) {
                    stringBuilder.append((char) ch);
                }
            } else {
                mResponseCode = -1;
                // Returning here still runs the finally block, which closes both streams and
                // disconnects.
                result = mConnection.getResponseMessage();
                return result;
            }

        } catch (MalformedURLException e) {
            mResponseCode = -1;
            e.printStackTrace();
            result = e.getMessage();
            return result;
        } catch (IOException e) {
            mResponseCode = -1;
            e.printStackTrace();
            result = e.getMessage();
            return result;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (dos != null) {
                    dos.close();
                }
                if (mConnection != null) {
                    mConnection.disconnect();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        try {
            // ISO-8859-1 turns each char 0-255 back into one byte, so the reply bytes are restored
            // and then decoded as UTF-8; a character sent as two UTF-8 bytes arrives as two chars
            // and comes out as one.
            result = new String(stringBuilder.toString().getBytes("iso8859-1"), "utf-8");
        } catch (UnsupportedEncodingException ex) {
            result = ex.getMessage();
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mIUploadTask != null) {
            // values[0] is the file size passed as total and values[1] is always 100.
            mIUploadTask.onProgress(values[0], values[1]);
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String s) {
        if (mIUploadTask != null) {
            // Only 200 parses the body; optBoolean gives false and optString gives an empty string
            // when a key is missing, so a reply without result goes to onFailure.
            switch (mResponseCode) {
                case 200:
                    try {
                        JSONObject jsonObj = new JSONObject(s);
                        boolean res = jsonObj.optBoolean("result");
                        if (res) {
                            mIUploadTask.onSuccess(jsonObj.optString("url"));
                        } else {
                            mIUploadTask.onFailure(jsonObj.optString("error"));
                        }
                    } catch (JSONException e) {
                        Log.e("UploadTask", e.getMessage());
                        mIUploadTask.onFailure(e.getMessage());
                    }
                    break;
                default:
                    // Codes -1 and 0 land here with the error or response message as the text,
                    // which is null when the exception had no message.
                    mIUploadTask.onFailure(s);
            }
        }
        super.onPostExecute(s);
    }

    /**
     * 通过参数集合的键值，格式化表单文本（文本普通参数键值对）
     *
     * @param paramsMap          参数集合
     * @return 返回格式化后表单以及对应的参数
     */
    protected String paramFormatter(Map<String, String> paramsMap) {
        return formatter(paramsMap, PARAM_TYPE);
    }

    /**
     * 重置表单，通过文件路径，返回表单信息（文件）
     *
     * @param paramsMap 文件路径集合
     * @return 返回格式化后表单以及对应的参数
     */
    protected String fileFormatter(Map<String, String> paramsMap) {
        return formatter(paramsMap, FILE_TYPE);
    }

    /**
     * 通过文件路径，返回表单信息
     *
     * @param paramsMap 文件内容集合
     * @param formType  表单对应类型
     * @return 返回格式化后表单以及对应的参数
     */
    private String formatter(Map<String, String> paramsMap, int formType) {
        // Each entry becomes one part: boundary line, Content-Disposition, Content-Type,
        // transfer-encoding and a blank line, then for text parts the value and CRLF. For example
        // uid=42 gives --******, name="uid", the two header lines, an empty line, then 42, each
        // ending in CRLF. An empty map yields an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> entryIterator = paramsMap.entrySet().iterator();
        for (Map.Entry<String, String> entry; entryIterator.hasNext(); ) {
            entry = entryIterator.next();
            stringBuilder.append(mTwoHyphens).append(mBoundary).append(mLineEnd);
            switch (formType) {
                case PARAM_TYPE:
                    stringBuilder.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + mLineEnd);
                    break;
                case FILE_TYPE:
                    // The part name is always file and the filename is the map value, here the
                    // full local path.
                    stringBuilder.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + entry.getValue() + "\"" + mLineEnd);
                    break;
                default:
                    break;
            }
            stringBuilder.append("Content-Type: text/plain; charset=" + mCharset + mLineEnd);
            stringBuilder.append("Content-Transfer-Encoding: 8bit" + mLineEnd);
            stringBuilder.append(mLineEnd);
            // The file part ends at its blank line so the caller can write the file bytes directly
            // after it.
            if (formType != FILE_TYPE) {
                stringBuilder.append(entry.getValue()).append(mLineEnd);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * onStarted and the result callbacks run on the main thread through AsyncTask; onSuccess
     * receives the url field of the reply.
     */
    public interface IUploadTask {
        void onStarted();

        void onProgress(int total, int progress);

        void onSuccess(String msg);

        void onFailure(String msg);
    }
}
