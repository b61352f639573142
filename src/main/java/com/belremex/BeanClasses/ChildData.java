/*
 * Serializable pairing of a list of header strings with a map from string keys to lists of
 * ListofSubStreams, plus an image string.
 */
package com.belremex.BeanClasses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChildData implements Serializable {


    List<String> listDataHeader;
    HashMap<String, List<ListofSubStreams>> listDataChild;
    String image = "";

    /**
     * Stores the given list and map references without copying, so later changes the caller makes
     * to them show through the getters; the setters accept any List, not only ArrayList.
     */
    public ChildData(ArrayList<String> listDataHeader, HashMap<String,
            List<ListofSubStreams>> listDataChild, String image) {
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        this.image = image;
    }

    public List<String> getListDataHeader() {
        return listDataHeader;
    }

    public void setListDataHeader(List<String> listDataHeader) {
        this.listDataHeader = listDataHeader;
    }

    public HashMap<String, List<ListofSubStreams>> getListDataChild() {
        return listDataChild;
    }

    public void setListDataChild(HashMap<String, List<ListofSubStreams>> listDataChild) {
        this.listDataChild = listDataChild;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
