package com.dravonex.facebook.data;

import com.dravonex.API.Persistable;
import com.dravonex.annotations.Column;
import com.dravonex.annotations.Entity;
import com.dravonex.annotations.Table;

/**
 * A Facebook album as the Graph returns it (id, name, link). The link carries the album's
 * "aid" query parameter, which the photo upload needs.
 */
@Table(name = "FACEBOOK_ALBUMS")
@Entity
public class FacebookAlbum implements Persistable {

	@Column(name = "ID", id = true)
	String id;

	@Column(name = "NAME")
	String name;

	@Column(name = "LINK")
	String link;

	public FacebookAlbum() {
		super();
	}

	public String getId() {
		return id;
	}

	public String getLink() {
		return link;
	}

	public String getName() {
		return name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getCreateTableSQL() {
		return "CREATE TABLE IF NOT EXISTS FACEBOOK_ALBUMS (ID TEXT PRIMARY KEY, NAME TEXT, LINK TEXT);";
	}
}
