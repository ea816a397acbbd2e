package com.mivetec.blog.model;

public class AdminBlogModel {
    private String id;
    private String title;
    private String cover_image;
    private String unique_id;
    private String type;
    private int totalstars;
    private double avgstars;
    private int comments;
    private String profile_image;
    private String profile_name;
    private String user_id;
    private String about;
    private boolean rated;
    private int myRating;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover_image() {
        return cover_image;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTotalstars() {
        return totalstars;
    }

    public void setTotalstars(int totalstars) {
        this.totalstars = totalstars;
    }

    public double getAvgstars() {
        return avgstars;
    }

    public void setAvgstars(double avgstars) {
        this.avgstars = avgstars;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public String getProfile_name() {
        return profile_name;
    }

    public void setProfile_name(String profile_name) {
        this.profile_name = profile_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }

    public int getMyRating() {
        return myRating;
    }

    public void setMyRating(int myRating) {
        this.myRating = myRating;
    }
}
