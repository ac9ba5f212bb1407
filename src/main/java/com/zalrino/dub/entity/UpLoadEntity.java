package com.zalrino.dub.entity;

/**
 * Answer of the upload request, filled by Gson: the field name matches the JSON key "ID".
 */
public class UpLoadEntity {

    private String ID;//上传后视频的Id

    public String getID() {
        return ID;
    }
}
