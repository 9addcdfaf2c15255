/*
 * Mutable holder for one category group and the Category items under it, with no logic beyond
 * getters and setters.
 */
package com.galrebex.accounting.common;

import java.util.ArrayList;

public class GroupCategory {
    /**
     * Stays -1 until setId is called.
     */
    private long Id = -1;
    private String Name, Color;
    private int Type, Position;
    private int Type_H_D;
    private int check;
    /**
     * Null until setItems is called. The setter stores the caller's list itself, so later changes
     * to that list show here.
     */
    private ArrayList<Category> Items;

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setColor(String Color) {
        this.Color = Color;
    }

    public String getColor() {
        return Color;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public int getType() {
        return Type;
    }

    public void setPosition(int Position) {
        this.Position = Position;
    }

    public int getPosition() {
        return Position;
    }


    public void setType_H_D(int Type_H_D) {
        this.Type_H_D = Type_H_D;
    }

    public int getType_H_D() {
        return Type_H_D;
    }

    public ArrayList<Category> getItems() {
        return Items;
    }

    public void setItems(ArrayList<Category> Items) {
        this.Items = Items;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }
}
