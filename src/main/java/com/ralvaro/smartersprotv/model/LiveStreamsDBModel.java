/*
 * A plain mutable holder with one getter and setter per field and no logic; every field starts
 * null. HomeFragment fills the shared movie favourites with instances that carry only streamId, so
 * readers of that list cannot rely on the other fields.
 */
package com.ralvaro.smartersprotv.model;

/**
 * A live channel or a movie row of the catalogue.
 */
public class LiveStreamsDBModel {
    private String name;
    private String streamIcon;
    /**
     * Kept as text, so IDs must be compared by string equality; favourites from Firebase hold keys
     * such as "123".
     */
    private String streamId;
    private String streamType;
    private String contaiinerExtension;
    private String categoryId;
    private String num;
    private String url;
    private String ratingFromTen;
    /**
     * Boxed, so it is null when unknown; unboxing a null value into a long throws.
     */
    private Long movieDuraton;
    private String added;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getStreamIcon() { return streamIcon; }
    public void setStreamIcon(String streamIcon) { this.streamIcon = streamIcon; }
    public String getStreamId() { return streamId; }
    public void setStreamId(String streamId) { this.streamId = streamId; }
    public String getStreamType() { return streamType; }
    public void setStreamType(String streamType) { this.streamType = streamType; }
    public String getContaiinerExtension() { return contaiinerExtension; }
    public void setContaiinerExtension(String contaiinerExtension) { this.contaiinerExtension = contaiinerExtension; }
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public String getNum() { return num; }
    public void setNum(String num) { this.num = num; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getRatingFromTen() { return ratingFromTen; }
    public void setRatingFromTen(String ratingFromTen) { this.ratingFromTen = ratingFromTen; }
    public Long getMovieDuraton() { return movieDuraton; }
    public void setMovieDuraton(Long movieDuraton) { this.movieDuraton = movieDuraton; }
    public String getAdded() { return added; }
    public void setAdded(String added) { this.added = added; }
}
