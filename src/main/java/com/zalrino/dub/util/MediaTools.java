/*
 * Builds Android players and recorders for video playback, microphone AMR recording and file or
 * asset audio playback, and merges media in two ways: mp4parser appends recorded audio tracks onto
 * a video, and a plain byte copy joins AMR files. The player factories release the player and
 * rethrow if setup fails, while createRecorder logs and returns null instead. mergenVideoAndvoice
 * keeps the parsed video and voice tracks in instance fields, which each call overwrites before
 * writing the output. closeQuietly is the shared stream cleanup on failure paths.
 */
package com.zalrino.dub.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.SurfaceHolder;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 这个是音频文件的工具类
 */

public class MediaTools {
    /*这是整个这个工具类使用到的变量*/

    Movie countVideo; //表示视频
    /**
     * Filled by mergenVideoAndvoice with the first track of each voice file, in argument order,
     * then appended into one track.
     */
    Track[] tracks; //英文音轨


    /**
     * Returns a player that is prepared synchronously and bound to the surface but not started; on
     * any IOException or runtime failure it is released before the exception is rethrown, so the
     * caller never holds a half-built player.
     */
    public static MediaPlayer buildVedioPlayer(String pathString, SurfaceHolder surfaceHolder) throws IllegalArgumentException,
            SecurityException, IllegalStateException, IOException {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(pathString);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            mediaPlayer.release();
            throw e;
        }
        return mediaPlayer;
    }

    /**
     * Returns a prepared microphone recorder writing AMR narrowband to the path, and the caller
     * still has to call start(); any exception, including a bad path, releases the recorder and
     * yields null, so callers must check for null.
     */
    public static MediaRecorder createRecorder(String soundPathString) {
        MediaRecorder recorder = null;

        try {
            Log.i("TAG", "new mRecorder");

            File file = new File(soundPathString);
            recorder = new MediaRecorder();
            recorder.reset();
            //录制的声音信息来源于麦克风
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //设置录入音频的文件格式
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            //设置录入音频信息的编码
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            recorder.setOutputFile(file.getAbsolutePath());

            // MediaRecorder needs source, then format, then encoder and output file before
            // prepare(); calls out of that order throw IllegalStateException and land in the catch
            // below.
            recorder.prepare();
        } catch (Exception ex) {
            Log.i("TAG", "录锟斤拷失锟斤拷");
            if (recorder != null) {
                recorder.release();
            }
            recorder = null;
        }

        return recorder;
    }

    //回放音频
    public static MediaPlayer createAudioPlayer(String musicPathString) throws IllegalArgumentException,
            SecurityException, IllegalStateException, IOException {
        // Same pattern as buildVedioPlayer but with no display or stream type; the player comes
        // back prepared, not started.
        MediaPlayer MusicmediaPlayer = new MediaPlayer();
        try {
            MusicmediaPlayer.reset();
            //设置媒体文件的路径
            MusicmediaPlayer.setDataSource(musicPathString);
            MusicmediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            MusicmediaPlayer.release();
            throw e;
        }
        return MusicmediaPlayer;
    }

    //将录制的音频和视频合成在一起，并输出合成后的路径
    public boolean mergenVideoAndvoice(String videoPathString, String[] voicePathStrings, String mergenPathString) throws IOException {
        // A failure while parsing the inputs is rethrown, but a failure while writing the output
        // returns false, so callers get two different failure signals.
        FileOutputStream fos = null;
        try {
            //把视频读入成对象
            countVideo = MovieCreator.build(videoPathString);
            tracks = new Track[voicePathStrings.length];
            for (int i = 0; i < voicePathStrings.length; i++) {
                Movie countAudioEnglish = MovieCreator.build(voicePathStrings[i]);
                // Only the first track of each voice file is used; a file with no tracks makes
                // get(0) throw IndexOutOfBoundsException, which this catch does not handle.
                Track audioTrackEnglish = countAudioEnglish.getTracks().get(0);
                tracks[i] = audioTrackEnglish;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        //分开视频和音频，并添加到最终的结果上面，将该视频英文格式化
        Track tracksTrack = new AppendTrack(tracks);
        // The voice clips are joined in array order into one track and added next to the tracks
        // already in the video, so any audio the video had is kept as well.
        countVideo.addTrack(tracksTrack);

        //将视频添加到集合中
        Container out = new DefaultMp4Builder().build(countVideo);
        try {
            // FileOutputStream truncates an existing file at mergenPathString, so a previous
            // result there is overwritten.
            fos = new FileOutputStream(new File(mergenPathString));
            out.writeContainer(fos.getChannel());
            fos.close();
        } catch (IOException e) {
            closeQuietly(fos);
            return false;
        }
        return true;
    }

    /**
     * 给定一个确定的音频文件，删除该地址(地址可能是一个集合)
     */
    private void deleteAudioFiles(String[] voicePathStrings) {
        // Deletes each path in order; the boolean result of delete() is not checked, so a missing
        // file passes silently.
        for (int i = 0; i < voicePathStrings.length; i++) {
            File voiceFile = new File(voicePathStrings[i]);
            voiceFile.delete();
        }
    }

    /**
     * @param context    MainActivity.this;
     * @param nameString AudioName.mp3
     * @throws IOException 播放内置的Audio文件
     */
    public static void playAssetAudio(Context context, String nameString) throws IOException {
        // The asset descriptor gives a file plus offset and length, which is why setDataSource
        // gets all three rather than a path.
        AssetManager assetManager = context.getAssets();
        AssetFileDescriptor assetFileDescriptor = assetManager.openFd(nameString);
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
        } finally {
            // Closing right after setDataSource returns is allowed because the player keeps its
            // own reference to the data.
            assetFileDescriptor.close();
        }
        mediaPlayer.prepare();
        mediaPlayer.start();
        // The listener stops and releases the player once playback ends; the player is not
        // returned, so callers cannot stop it early.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        });
    }


    /*
     * 合并多段语音
     * @param filePath 输出的文件目录
     * @param files 要合并的文件
     * @return 返回合并是否成功
     * */
    public boolean mergeAMRVoices(String filePath, File[] files) {
        //创建合并后的空文件对象
        File realFile = new File(filePath);
        //创建字节输出流对象
        FileOutputStream fos = null;
        RandomAccessFile ra = null;
        try {
            fos = new FileOutputStream(realFile);
            //读取缓冲区
            byte[] buffer;
            //读取缓冲区长度
            int len;
            // Files are copied in array order, and every file after the first loses its first 22
            // bytes: inputs of 100 and 50 bytes give 100 + 28 = 128 bytes of output, and an empty
            // array gives an empty file and returns true.
            for (int i = 0; i < files.length; i++) {
                //把每一个文件对象废封装成一个字节数组
                ra = new RandomAccessFile(files[i], "r");
                // 除第一个文件外，跳过文件开头部分
                if (i != 0)
                    ra.seek(22);
                buffer = new byte[1024 * 8];
                while ((len = ra.read(buffer)) != -1) {
                    //把字节数组里面的数据写入到文件中
                    fos.write(buffer, 0, len);
                }
                ra.close();
                fos.flush();
            }
            fos.close();
            return true;
        } catch (Exception e) {
            // ra only refers to the file being read when the failure happened, because earlier
            // files were already closed inside the loop, so closing ra and fos covers every open
            // stream.
            closeQuietly(ra);
            closeQuietly(fos);
            return false;
        }

    }

    /**
     * Close helper for failure paths that accepts null; a close error is swallowed so the method's
     * false result stands.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
