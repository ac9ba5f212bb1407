package com.zalrino.dub.entity;

import java.io.Serializable;

/**
 * One dub to watch, passed from DubStoryActivity to DubPlayOtherDubActivity as the "myEntity" extra.
 */
public class MyEntity implements Serializable {

    private String videoPath;//本地路径，末尾带 01/02/03
    private String urlPath;//网络播放地址
    private int position;//单元在列表中的位置

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
