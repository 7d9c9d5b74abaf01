/*
 * Downloads the segments listed in a local m3u8 playlist and joins them into one file. convert
 * reads the playlist as text, extracts every http or https URL with a regex, and starts downTs at
 * index 0. downTs downloads one segment to a randomly named .ts file in cacheFolder, appends its
 * bytes to outPath, then calls itself with the next index, so segments are fetched one at a time
 * in playlist order. Reaching the end calls onFinish. Progress and errors go to the
 * OnFFmpegRunListener even though ffmpeg itself is not run.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import com.google.gson.Gson;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.xyhttp.core.XyHttpUtils;
import com.syvivel.xyhttp.impl.OnXyFileListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：M3U8视频下载转换
 */
public class VideoDownM3u8Utils {

    public static void convert(String inputPath, long duration, String outPath, String cacheFolder, OnFFmpegRunListener listener){

        // 读取m3u8文件内容
        try {
            String fileContent = readM3U8File(inputPath);

            // 解析内容中的链接
            List<String> linkList = parseM3U8Links(fileContent);

            ALog.e("解析出来的url列表：{}", new Gson().toJson(linkList));

            // 下载
            downTs(outPath, cacheFolder, linkList,0, listener);
        } catch (Exception e) {
            // A failure reading or parsing the playlist is rethrown unchecked to the caller
            // instead of being sent to the listener.
            throw new RuntimeException(e);
        }

    }

    private static void downTs(String outPath, String cacheFolder, List<String> linkList, int index, OnFFmpegRunListener onFFmpegRunListener){
        // The end of the list, or an empty list at index 0, ends the chain with onFinish.
        if(index>=linkList.size()){
            onFFmpegRunListener.onFinish();
            return;
        }

        String fileName = StrUtils.format("{}{}{}.ts", cacheFolder,File.separator,UUID.randomUUID().toString());
        ALog.e("开始下载：{}",linkList.get(index));
        XyHttpUtils.downFile(linkList.get(index), fileName, new OnXyFileListener() {
            @Override
            protected void onSuccess(File file) {
                // 创建输入流，用于读取文件内容；创建输出流，用于写入到目标文件（true 表示追加模式）
                try (FileInputStream input = new FileInputStream(file);
                     FileOutputStream output = new FileOutputStream(outPath, true)) {

                    // 创建一个字节数组来存储从源文件读取的内容
                    byte[] buffer = new byte[1024];
                    int bytesRead;

                    // 循环读取源文件内容并写入到目标文件
                    while ((bytesRead = input.read(buffer)) != -1) {
                        output.write(buffer, 0, bytesRead);
                    }
                    // 关闭输入流和输出流
                    input.close();
                    output.close();
                    ALog.e("内容已成功追加到目标文件中。");
                    // The next download starts only after this segment is fully appended, which
                    // keeps the pieces in outPath in playlist order.
                    downTs(outPath, cacheFolder, linkList,index+1,onFFmpegRunListener);
                } catch (IOException e) {
                    // On an IOException the chain stops and the listener is told of the failure.
                    e.printStackTrace();
                    onFFmpegRunListener.onError("下载失败");
                }
            }

            @Override
            protected void onError(String str, Exception e) {
                // A failed download stops the chain; later segments are not fetched.
                onFFmpegRunListener.onError("下载失败");
            }

            @Override
            protected void onProgress(long progress, long length, long time) {
                // Progress assumes every segment has the current segment's length: with 10 links,
                // index 3, length 1000 and progress 200, it reports 3200 of 10000.
                onFFmpegRunListener.progress((int) ((index*length)+progress),(int)(linkList.size()*length));
            }
        });
    }

    /**
     * 解析内容中的链接
     */
    private static List<String> parseM3U8Links(String content) {
        List<String> linkList = new ArrayList<>();

        // 使用正则表达式提取链接
        Pattern linkPattern = Pattern.compile("(http(s)?://([\\w-]+\\.)+[\\w-]+(:\\d+)?(/[\\w- ./?%&=]*)?)");
        // Only absolute http or https URLs match, so relative entries are skipped; a path ends at
        // the first character outside word characters, '-', space, '.', '/', '?', '%', '&' and
        // '='.
        Matcher linkMatcher = linkPattern.matcher(content);

        while (linkMatcher.find()) {
            linkList.add(linkMatcher.group());
        }
        return linkList;
    }

    /**
     * 读取m3u8文件内容
     */
    private static String readM3U8File(String filePath) throws IOException {
        StringBuilder fileContent = new StringBuilder();

        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is followed by a newline, which the URL pattern cannot cross, so a
                // match never runs from one line into the next.
                fileContent.append(line).append("\n");
            }
        }

        return fileContent.toString();
    }

}
