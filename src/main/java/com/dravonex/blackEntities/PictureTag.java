/*
 * Serializable record tying a picture number and a user to three tag numbers: what, where and who.
 * Every tag number is a boxed Long, the same type as tagNumber in WhatTag, WhereTag and WhoTag, so
 * any of them can be null. The six-argument constructor sets every field; the no-arg one leaves
 * references null and pictureTagId at 0.
 */
package com.dravonex.blackEntities;

import java.io.Serializable;

public class PictureTag implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private int pictureTagId;
    private Long pictureNumber;
    /**
     * An Integer rather than an int, unlike the user ids in the other records here, so it can be
     * null. Unboxing a null into an int throws NullPointerException.
     */
    private Integer userId;
    private Long whatTagNumber;
    private Long whereTagNumber;
    private Long whoTagNumber;
    
    public PictureTag()
    {
        
    }
    
    /**
     * The three tag numbers share the type Long, so passing them in the wrong order still
     * compiles; the order is what, where, who.
     */
    public PictureTag(int iPictureTagId, Long iPictureNumber,
            Integer iUserId, Long iWhatTagNumber,
            Long iWhereTagNumber, Long iWhoTagNumber)
    {
        pictureTagId = iPictureTagId;
        pictureNumber = iPictureNumber;
        userId = iUserId;
        whatTagNumber = iWhatTagNumber;
        whereTagNumber = iWhereTagNumber;
        whoTagNumber = iWhoTagNumber;
    }

    public Long getPictureNumber()
    {
        return pictureNumber;
    }

    public int getPictureTagId()
    {
        return pictureTagId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public Long getWhatTagNumber()
    {
        return whatTagNumber;
    }

    public Long getWhereTagNumber()
    {
        return whereTagNumber;
    }

    public Long getWhoTagNumber()
    {
        return whoTagNumber;
    }

    public void setPictureNumber(Long pictureNumber)
    {
        this.pictureNumber = pictureNumber;
    }

    public void setPictureTagId(int pictureTagId)
    {
        this.pictureTagId = pictureTagId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public void setWhatTagNumber(Long whatTagNumber)
    {
        this.whatTagNumber = whatTagNumber;
    }

    public void setWhereTagNumber(Long whereTagNumber)
    {
        this.whereTagNumber = whereTagNumber;
    }

    public void setWhoTagNumber(Long whoTagNumber)
    {
        this.whoTagNumber = whoTagNumber;
    }

    
    
}
