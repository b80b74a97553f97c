/*
 * Downloads a file named by the server into a chosen directory, keyed by an authorization code.
 * getHttpUtil sets the directory; downLoad takes the file name from the Content-Disposition
 * header, refuses names that resolve outside the directory, skips the transfer when the file
 * already exists, and otherwise copies the response body to disk, deleting a half-written file on
 * an I/O error.
 */
package com.evnofen.nota.common;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class HttpUtil {

    private String mDirPath = "";
    private File mDir = null;
    public HttpUtil(){

    }

    public static HttpUtil getHttpUtil(String dirPath){
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.mDirPath = dirPath;
        httpUtil.mDir = new File(dirPath);
        return httpUtil;
    }

    /** Whether the file is there: downloaded now, or already. */
    public boolean downLoad(String authorizationCode){
        //1 创建url
        String urlStr = "http://203.0.113.9:8080/Cloud_Platform/ota/v1/download.do?authorizeCode=" + authorizationCode;
        URL mUrl = null;
        // the file this download created, removed again if the download breaks off
        File partial = null;
        try {
            // The code is appended to the query as given, without URL encoding.
            mUrl = new URL(urlStr);
            //2通过Url获取连接
            URLConnection conn = mUrl.openConnection();
            //获取文件的类型;
            String type = conn.getHeaderField("content-type");
            String logInfo = type + "/r/n";
            //获取文件的名称;
            String tempName = conn.getHeaderField("Content-Disposition");
            logInfo += tempName + "/r/n";
            String fileSize = conn.getHeaderField("content-Length");
            logInfo += fileSize;
            Log.i("FILE", logInfo);
            // an error answer names no file
            if (tempName == null || tempName.indexOf('=') < 0) {
                return false;
            }
            // The name is the text after the first '=' up to any next one: "attachment;
            // filename=fw.bin" gives "fw.bin".
            String tempNames = tempName.split("=")[1];
            //4, 根据封装好的地址构建文件
            File file = new File(mDirPath + "/" +tempNames);
            // Canonical paths catch names such as "../x" that would land outside the directory.
            if (!isInsideDir(new File(mDirPath + "/"), file)) {
                Log.i("FILE", "invalid file name: " + tempNames);
                return false;
            }
            //5, 第一次下载的时候判断文件是否存在
            if (file.exists()) {
                // An existing file counts as done; its size and content are not checked.
                return true;
            }
            file.createNewFile();
            // Set only after this call creates the file, so a file that was already there is never
            // deleted below.
            partial = file;
            //6, 通过连接获取网络资源的输入流, 7, 通过输出流将输入流的返回客户端
            try (InputStream inputStream = conn.getInputStream();
                 FileOutputStream outputStream = new FileOutputStream(file)) {
                //8, 读取数据
                byte[] bytes = new byte[1024 * 2];
                int leng = 0;
                while ((leng = inputStream.read(bytes)) != -1) {
                    //9, 开始下载数据
                    outputStream.write(bytes, 0, leng);
                    outputStream.flush();
                }
            }
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            if (partial != null) {
                // Removes the partial file so a later call does not take it for a finished
                // download.
                partial.delete();
            }
        }
        return false;
    }

    /**
     * Canonical forms resolve ".." and symbolic links before the prefix test; a failed lookup
     * throws IOException, which downLoad turns into false.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as "/dl2/x" from matching the prefix "/dl".
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }
}
