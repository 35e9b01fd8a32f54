/*
 * Holds one Theme as an int id and four Strings, read and written through plain getters and
 * setters with no checks.
 */
package com.tortavan.waptraining.Models;

public class Theme {
    private int id;
    private String domaine;
    private String intitule;
    private String description;
    private String path_support;

    public Theme() {
    }

    /**
     * The arguments follow the order domaine, intitule, description, path_support. All four are
     * Strings, so a swapped pair still compiles.
     */
    public Theme(int id, String domaine, String intitule, String description, String path_support) {
        this.id = id;
        this.domaine = domaine;
        this.intitule = intitule;
        this.description = description;
        this.path_support = path_support;
    }

    /**
     * Leaves id at 0, so getId() returns 0 until setId is called; the no-argument constructor
     * likewise leaves all four Strings null.
     */
    public Theme(String domaine, String intitule, String description, String path_support) {
        this.domaine = domaine;
        this.intitule = intitule;
        this.description = description;
        this.path_support = path_support;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIntitule() {
        return intitule;
    }

    public void setIntitule(String intitule) {
        this.intitule = intitule;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns path_support exactly as stored, since nothing in this class checks its form or
     * content.
     */
    public String getPath_support() {
        return path_support;
    }

    public void setPath_support(String path_support) {
        this.path_support = path_support;
    }

    public String getDomaine() {
        return domaine;
    }

    public void setDomaine(String domaine) {
        this.domaine = domaine;
    }
}
