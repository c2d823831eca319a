/*
 * Holds five text fields describing an image to store: name, album, target URI, picture and
 * e-mail. They are set through the constructor or the setters and read back through the getters.
 * encodeBase64Image turns raw bytes into Base64 text, which is the form a String picture field can
 * hold.
 */
package com.dravonex.DTO;

import com.dravonex.utils.Base64;

public class StoreImage {
	
	   /**
	    * The fields have no access modifier, so other classes in com.dravonex.DTO can read and
	    * write them directly, without the setters.
	    */
	   String imageName;
       String alboum;
       String targetURI;
       String picture;
       String eMail;
       
       public StoreImage(String imageName,String alboum,String targetURI,String picture,String eMail) 
       {
           this.imageName=imageName;
           this.alboum=alboum;
           this.targetURI=targetURI;
           this.picture=picture;
           this.eMail=eMail;
       }

	public String getAlboum() {
		return alboum;
	}

	public String getImageName() {
		return imageName;
	}

	public String getPicture() {
		return picture;
	}

	public String getTargetURI() {
		return targetURI;
	}

	public String geteMail() {
		return eMail;
	}

	public void setAlboum(String alboum) {
		this.alboum = alboum;
	}
	
	/**
	 * Reads and writes no field; it only passes the bytes to Base64.encodeBytes and returns the
	 * text, so storing the result is left to the caller.
	 */
	public String encodeBase64Image(byte[] image)
	{
		return Base64.encodeBytes(image);
	}
	
	public void setImageName(String imageName) {
		this.imageName=imageName;
	}

	public void setPicture(String picture) {
		this.picture=picture;
	}

	public void setTargetURI(String targetURI) {
		this.targetURI=targetURI;
	}

	public void seteMail(String eMail) {
		this.eMail=eMail;
	}

}
