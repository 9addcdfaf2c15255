/*
 * Holds one named group of search results, with a type, a count and the result items as plain
 * Objects.
 */
package com.galrebex.accounting.common;

import java.util.ArrayList;
import java.util.List;

public class GroupSearch {
    private String Name;
    private int Type, Count;
    /**
     * Starts empty; setItems replaces it with the caller's list. Count is stored separately and is
     * not derived from the list's size.
     */
    private List<Object> lstArray = new ArrayList<>();

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getName() {
        return Name;
    }

    public void setCount(int Count) {
        this.Count = Count;
    }

    public int getCount() {
        return Count;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public int getType() {
        return Type;
    }

    public void setItems(List<Object> lstArray) {
        this.lstArray = lstArray;
    }

    public List<Object> getItems() {
        return lstArray;
    }
}
