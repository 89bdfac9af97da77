/*
 * Holds one list of image strings, set through the constructor; the no-argument constructor leaves
 * it null.
 */
package com.nordelix.smaerrors;

import java.util.ArrayList;

public class ColumnImagesList {

    ArrayList<String> columnImagesList;

    public ColumnImagesList() {
    }

    public ColumnImagesList(ArrayList<String> columnImagesList) {
        this.columnImagesList = columnImagesList;
    }
}
