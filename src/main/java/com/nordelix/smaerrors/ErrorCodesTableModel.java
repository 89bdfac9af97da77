/*
 * Holds a list of column names next to a list of ColumnImagesList entries. Both are null after the
 * no-argument constructor.
 */
package com.nordelix.smaerrors;

import java.util.ArrayList;

public class ErrorCodesTableModel {

    ArrayList<String> columnsList;
    ArrayList<ColumnImagesList> columnsImageList;

    public ErrorCodesTableModel() {
    }

    public ErrorCodesTableModel(ArrayList<String> columnsList, ArrayList<ColumnImagesList> columnsImageList) {
        this.columnsList = columnsList;
        this.columnsImageList = columnsImageList;
    }
}
