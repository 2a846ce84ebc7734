/*
 * Represents a named, coded area that nests child areas to form a tree.
 */
package com.ixvitra.edu.bean;

import java.util.List;

public class Area {
    public String name;
    public int code;
    public List<Area> childrens;

    /**
     * Returns only the name, so a list or picker that shows areas through toString displays their
     * names.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
