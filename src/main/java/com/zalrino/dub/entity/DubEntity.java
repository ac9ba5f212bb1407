/*
 * Holds the parsed reply of the dubbing list request: a success flag and a list of items, each
 * carrying its own list of sub-entries. DubDisplayFragment fills it with Gson, which matches JSON
 * keys to these field names, so renaming a field quietly stops that key from being read. The
 * fragment copies the item list into its adapter and reads the success text to choose between
 * showing the book name and offering a fallback. Sub-entries also hold playback, recording,
 * progress and download flags, which start as false or 0 whenever the reply does not supply them.
 */
package com.zalrino.dub.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable like both nested types, so a whole reply, nested lists included, can go through
 * Java serialization as long as the List objects stored in it are serializable too.
 */
public class DubEntity implements Serializable {

    /**
     * Kept as text, not a boolean: the fragment compares it with the literal strings "true" and
     * "false", so any other value, null included, matches neither branch and leaves the header
     * untouched.
     */
    private String success;
    /**
     * Null when the reply lacks this key; the fragment treats null and an empty list alike and
     * only shows its no-data message.
     */
    private List<TogalinfoBean> togalinfo;


    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public List<TogalinfoBean> getTogalinfo() {
        return togalinfo;
    }

    public void setTogalinfo(List<TogalinfoBean> togalinfo) {
        this.togalinfo = togalinfo;
    }

    /**
     * Static nested type, so Gson can build it without an outer DubEntity instance; each instance
     * is one row of the fragment's list.
     */
    public static class TogalinfoBean implements Serializable {
        private String faceimg;
        private String cntitle;
        private String unit;
        private String entitle;
        private String fullvedio;
        private String silentvedio;
        private String bgsound;
        private String about;
        /**
         * Parsed from a JSON number; a missing key leaves 0.0, which cannot be told apart from a
         * real zero difficulty.
         */
        private float difficulty;
        /**
         * Held as text rather than an int, so callers must parse it before doing arithmetic; a
         * JSON number under this key is still read, as its text form.
         */
        private String subnum;
        /**
         * This item's own sub-entries; null when the key is absent, so callers must check before
         * iterating.
         */
        private List<SubinfoBean> subinfo;
        /**
         * A plain int, so an absent key gives 0, which looks the same as a real first position.
         */
        private int id;//本页电影位置


        public String getCntitle() {
            return cntitle;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setCntitle(String cntitle) {
            this.cntitle = cntitle;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getEntitle() {
            return entitle;
        }

        public void setEntitle(String entitle) {
            this.entitle = entitle;
        }

        public String getSilentvedio() {
            return silentvedio;
        }

        public void setSilentvedio(String silentvedio) {
            this.silentvedio = silentvedio;
        }

        public String getFullvedio() {
            return fullvedio;
        }

        public void setFullvedio(String fullvedio) {
            this.fullvedio = fullvedio;
        }

        public String getBgsound() {
            return bgsound;
        }

        public void setBgsound(String bgsound) {
            this.bgsound = bgsound;
        }


        public String getFaceimg() {
            return faceimg;
        }

        public void setFaceimg(String faceimg) {
            this.faceimg = faceimg;
        }

        public String getAbout() {
            return about;
        }

        public void setAbout(String about) {
            this.about = about;
        }

        public float getDifficulty() {
            return difficulty;
        }

        public void setDifficulty(float difficulty) {
            this.difficulty = difficulty;
        }

        public String getSubnum() {
            return subnum;
        }

        public void setSubnum(String subnum) {
            this.subnum = subnum;
        }

        public List<SubinfoBean> getSubinfo() {
            return subinfo;
        }

        public void setSubinfo(List<SubinfoBean> subinfo) {
            this.subinfo = subinfo;
        }

        /**
         * One sub-entry of an item. The text and timing fields come from the reply, while the
         * boolean and progress fields are state flags with setters; because they live on the entry
         * itself, that state stays with the entry wherever the list goes, serialization included.
         */
        public static class SubinfoBean implements Serializable {
            private boolean dubFinishType;//配音是否完成
            private boolean playingRecordType;
            private boolean dubPlayingType;
            /**
             * Together with currentprogress this starts at 0, so any ratio of the two must guard
             * against progressmax being 0.
             */
            private int progressmax;//录音最大时长
            private int currentprogress;
            private boolean selectorType;
            private String cntext;
            /**
             * Text, not a number, so entries must be compared with equals rather than by value.
             */
            private String pid;
            private String entext;
            /**
             * Both times are floats with defaults of 0 when missing; nothing in this class checks
             * that starttime is not after entime.
             */
            private float starttime;
            private float entime;
            /**
             * Three independent download flags, each false until its setter is called; nothing
             * here links them, so knowing every download finished means checking all three.
             */
            private boolean fullVideoDownloadSuccess;
            private boolean bgDownloadSuccess;
            private boolean slientVideoDownloadSuccess;


            //配音视频的下载状态
            public boolean getFullVideoDownloadSuccess() {
                // Boolean getters use the get prefix rather than is, so any tool that looks for
                // is-style accessors will not find these properties.
                return fullVideoDownloadSuccess;
            }

            public void setFullVideoDownloadSuccess(boolean fullVideoDownloadSuccess) {
                this.fullVideoDownloadSuccess = fullVideoDownloadSuccess;
            }

            //背景音的下载状态
            public boolean getBgDownloadSuccess() {
                return bgDownloadSuccess;
            }

            public void setBgDownloadSuccess(boolean bgDownloadSuccess) {
                this.bgDownloadSuccess = bgDownloadSuccess;
            }

            //不配音的下载状态
            public boolean getSlientVideoDownloadSuccess() {
                return slientVideoDownloadSuccess;
            }

            public void setSlientVideoDownloadSuccess(boolean slientVideoDownloadSuccess) {
                this.slientVideoDownloadSuccess = slientVideoDownloadSuccess;
            }


            //播放录音状态
            public boolean getPlayingRecordType() {
                return playingRecordType;
            }

            public void setPlayingRecordType(boolean playingRecordType) {
                this.playingRecordType = playingRecordType;
            }

            //配音对话播放的状态
            public boolean getDubPlayingType() {
                return dubPlayingType;
            }

            public void setDubPlayingType(boolean dubPlayingType) {
                this.dubPlayingType = dubPlayingType;
            }

            public int getProgressmax() {
                return progressmax;
            }

            public void setProgressmax(int progressmax) {
                this.progressmax = progressmax;
            }

            public int getCurrentprogress() {
                return currentprogress;
            }

            public void setCurrentprogress(int currentprogress) {
                this.currentprogress = currentprogress;
            }

            public boolean getDubFinishType() {
                return dubFinishType;
            }

            public void setDubFinishType(boolean dubFinishType) {
                this.dubFinishType = dubFinishType;
            }

            public boolean getSelectorType() {
                return selectorType;
            }

            public void setSelectorType(boolean selectorType) {
                this.selectorType = selectorType;
            }

            public String getPid() {
                return pid;
            }

            public void setPid(String pid) {
                this.pid = pid;
            }

            public String getCntext() {
                return cntext;
            }

            public void setCntext(String cntext) {
                this.cntext = cntext;
            }

            public String getEntext() {
                return entext;
            }

            public void setEntext(String entext) {
                this.entext = entext;
            }

            public float getStarttime() {
                return starttime;
            }

            public void setStarttime(float starttime) {
                this.starttime = starttime;
            }

            public float getEntime() {
                return entime;
            }

            public void setEntime(float entime) {
                this.entime = entime;
            }
        }
    }
}
