/*
 * Serializable record linking a user picture and user id to a big and a small image string and a
 * picture number. The five-argument constructor sets everything except pictureId, which stays 0
 * until setPictureId is called. The no-arg constructor leaves ints at 0 and references null for
 * the setters to fill.
 */
package com.dravonex.blackEntities;

import java.io.Serializable;

public class PictureLocation implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * This is a separate id from userPictureId, and the five-argument constructor leaves it at 0.
     */
    private int pictureId;
    private int userPictureId;
    private int userId;
    private String smallImage;
    private String bigImage;
    /**
     * A boxed Long, so it may be null; unboxing it to long when it is null throws
     * NullPointerException.
     */
    private Long pictureNumber;
    
    public PictureLocation()
    {
        
    }
    
    /**
     * The big image comes before the small one in the arguments, the reverse of the field order;
     * both are Strings, so a swap won't fail to compile.
     */
    public PictureLocation(int iUserPictureId, int iUserId,
            String iBigImage, String iSmallImage,
            Long iPictureNumber)
    {
        userPictureId = iUserPictureId;
        userId = iUserId;
        bigImage = iBigImage;
        smallImage = iSmallImage;
        pictureNumber = iPictureNumber;
    }

    public String getBigImage()
    {
        return bigImage;
    }
    public int getPictureId()
    {
        return pictureId;
    }
    public Long getPictureNumber()
    {
        return pictureNumber;
    }
    public String getSmallImage()
    {
        return smallImage;
    }
    public int getUserId()
    {
        return userId;
    }
    public int getUserPictureId()
    {
        return userPictureId;
    }
    public void setBigImage(String bigImage)
    {
        this.bigImage = bigImage;
    }
    public void setPictureId(int pictureId)
    {
        this.pictureId = pictureId;
    }
    public void setPictureNumber(Long pictureNumber)
    {
        this.pictureNumber = pictureNumber;
    }
    public void setSmallImage(String smallImage)
    {
        this.smallImage = smallImage;
    }
    public void setUserId(int userId)
    {
        this.userId = userId;
    }
    public void setUserPictureId(int userPictureId)
    {
        this.userPictureId = userPictureId;
    }
    
    

}
