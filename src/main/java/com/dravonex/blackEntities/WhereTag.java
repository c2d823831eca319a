package com.dravonex.blackEntities;

import java.io.Serializable;

/**
 * Serializable place tag holding three text lines, a place name, latitude and longitude, the
 * owning user id and a tag number. The nine-argument constructor sets every field; the no-arg one
 * leaves numbers at 0 and references null.
 */
public class WhereTag implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private int whereTagId;
    private String firstLine;
    /**
     * Coordinates are stored as float, with about 24 bits of precision. Near 32 degrees,
     * neighbouring float values are 2^-18, about 0.0000038 degrees, apart, so finer detail is
     * rounded away.
     */
    private float latNum;
    private float longNum;
    private String secondLine;
    private String thirdLine;
    private int userId;
    private String whereName;
    /**
     * A boxed Long, so it may be null, like the tag numbers in PictureTag.
     */
    private Long tagNumber;
    
    public WhereTag()
    {
        
    }
    
    /**
     * The coordinates come between the first and second text lines, and the three line Strings
     * plus whereName share a type. Arguments in the wrong order still compile.
     */
    public WhereTag(int iWhereTagId, String iFirstLine,
            float iLatNum, float iLongNum,
            String iSecondLine, String iThirdLine,
            int iUserId, String iWhereName, Long iTagNumber)
    {
        whereTagId = iWhereTagId;
        firstLine = iFirstLine;
        latNum = iLatNum;
        longNum = iLongNum;
        secondLine = iSecondLine;
        thirdLine = iThirdLine;
        userId = iUserId;
        whereName = iWhereName;
        tagNumber = iTagNumber;
    }

    public String getFirstLine()
    {
        return firstLine;
    }

    public float getLatNum()
    {
        return latNum;
    }

    public float getLongNum()
    {
        return longNum;
    }

    public String getSecondLine()
    {
        return secondLine;
    }

    public Long getTagNumber()
    {
        return tagNumber;
    }

    public String getThirdLine()
    {
        return thirdLine;
    }

    public int getUserId()
    {
        return userId;
    }

    public String getWhereName()
    {
        return whereName;
    }

    public int getWhereTagId()
    {
        return whereTagId;
    }

    public void setFirstLine(String firstLine)
    {
        this.firstLine = firstLine;
    }

    public void setLatNum(float latNum)
    {
        this.latNum = latNum;
    }

    public void setLongNum(float longNum)
    {
        this.longNum = longNum;
    }

    public void setSecondLine(String secondLine)
    {
        this.secondLine = secondLine;
    }

    public void setTagNumber(Long tagNumber)
    {
        this.tagNumber = tagNumber;
    }

    public void setThirdLine(String thirdLine)
    {
        this.thirdLine = thirdLine;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public void setWhereName(String whereName)
    {
        this.whereName = whereName;
    }

    public void setWhereTagId(int whereTagId)
    {
        this.whereTagId = whereTagId;
    }
    
}
