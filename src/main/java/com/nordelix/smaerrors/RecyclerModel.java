/*
 * Plain data for one adapter entry: a title, text shown as HTML, an image reference and table
 * rows. The empty constructor leaves every field null.
 */
package com.nordelix.smaerrors;

import java.util.ArrayList;

    public class RecyclerModel {
        public String title,text,image;

        public ArrayList<ErrorCodesTableModel> tableDataArrayList;

        public RecyclerModel()
        {
        }
        public RecyclerModel(String title, String text, String image,  ArrayList<ErrorCodesTableModel> tableDataArrayList)
        {
            this.title = title;
            this.text = text;
            this.image=image;
            this.tableDataArrayList =tableDataArrayList;
        }
    }
