/*
 * Plain serializable data holder for a list of items. Each item carries media, title and count
 * fields, a date split into separate month and day text, and a list of sub-entries that hold only
 * a finished flag. Unlike DubEntity it has no success field, and its sub-entry type sits at the
 * outer level rather than inside the item type.
 */
package com.zalrino.dub.entity;

import java.io.Serializable;
import java.util.List;

public class MyDubEntity implements Serializable{

    private List<TogalinfoBean> togalinfo;

    public List<TogalinfoBean> getTogalinfo() {
        return togalinfo;
    }

    public void setTogalinfo(List<TogalinfoBean> togalinfo) {
        this.togalinfo = togalinfo;
    }

    /**
     * A separate type from DubEntity.TogalinfoBean despite the shared simple name; code that
     * imports both must qualify one of them.
     */
    public static class TogalinfoBean implements Serializable {

        private String fullvedio;
        private String faceimg;
        private String entitle;
        private String subnum;
        private int id;
        private String unit;
        /**
         * currentnum is text while position is an int; unset, they read as null and 0.
         */
        private String currentnum;
        private int position;
        /**
         * Month and day are separate strings with no year, so sorting by date needs both parsed
         * and compared together.
         */
        private String month;
        private String day;
        /**
         * Resolves to MyDubEntity.SubinfoBean declared below, not to the nested sub-entry type of
         * DubEntity.
         */
        private List<SubinfoBean> subinfo;



        public String getMonth() {
            return month;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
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

        public String getFaceimg() {
            return faceimg;
        }

        public void setFaceimg(String faceimg) {
            this.faceimg = faceimg;
        }

        public String getSubnum() {
            return subnum;
        }

        public void setSubnum(String subnum) {
            this.subnum = subnum;
        }

        public String getCurrentnum() {
            return currentnum;
        }

        public void setCurrentnum(String currentnum) {
            this.currentnum = currentnum;
        }

        public String getFullvedio() {
            return fullvedio;
        }

        public void setFullvedio(String fullvedio) {
            this.fullvedio = fullvedio;
        }

        public List<SubinfoBean> getSubinfo() {
            return subinfo;
        }

        public void setSubinfo(List<SubinfoBean> subinfo) {
            this.subinfo = subinfo;
        }


    }
    /**
     * Keeps only the finished flag; an entry that was never marked reads false.
     */
    public static class SubinfoBean implements Serializable {

        private boolean dubFinishType;//配音是否完成


        public boolean getDubFinishType() {
            return dubFinishType;
        }

        public void setDubFinishType(boolean dubFinishType) {
            this.dubFinishType = dubFinishType;
        }

    }

}
