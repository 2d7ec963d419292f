/*
 * Base for searchable, favouritable items: it keeps name, description, a normalised search string
 * and favourite state, and compares items by favourite place.
 */
package com.prilelin.ulasim.istanbul.data;

import java.io.Serializable;
import java.util.Locale;
import java.util.Random;

public abstract class DataItem implements Serializable,Comparable<DataItem>{

	/**
	 * Pairs: each Turkish capital followed by the Latin letter that replaces it.
	 */
	private final static String[] replace = {"Ç","C","İ","I","Ğ","G","Ö","O","Ü","U","Ş","S"};
	private String name;
	private String description;	
	private String searchPattern="";
	protected int id;
	protected int favoritePlace=-1;
	protected int favoriteColorChoise=-1;
	protected boolean isAddedtoFavourite = false;

	
	public DataItem(){
	}
	public DataItem(int id){
		this();
		this.id = id;
	}
	
	/**
	 * Upper-cases with the Turkish locale before replacing, since only capitals are listed:
	 * "kadıköy" becomes "KADIKÖY", then "KADIKOY".
	 */
	protected void setSearchPattern(String text) {
		//ignore case Turkish I
				searchPattern = text.toUpperCase(new Locale("tr"));
				
				for (int i = 0; i < replace.length; i+=2) {
					searchPattern = searchPattern.replace(replace[i], replace[i+1]);
				}
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
		// Rebuilds the pattern from name, a space and description, with null read as empty.
		setSearchPattern(((name!=null)?name:"") + " " + ((description!=null)?description:""));
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
		setSearchPattern(((name!=null)?name:"") + " " + ((description!=null)?description:""));
	}
	

	public int getFavoriteColorChoise() {
		return favoriteColorChoise;
	}

	public void setFavoriteColorChoise(int favoriteColorChoise) {
		this.favoriteColorChoise = favoriteColorChoise;
	}

	public boolean isFavourite() {
		return isAddedtoFavourite;
	}

	/**
	 * Becoming a favourite draws a colour from 1 to 37; clearing keeps the old one.
	 */
	public void setFavourite(boolean isFavourite) {

		if (isFavourite) {
			Random rand = new Random();
			favoriteColorChoise = rand.nextInt(37)+1;
		}
		this.isAddedtoFavourite = isFavourite;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getFavoritePlace(){
		return favoritePlace;
	}
	public void setFavoritePlace(int favoritePlace) {
		this.favoritePlace = favoritePlace;
		
	}
	/**
	 * Ascending by place, so non-favourites at -1 sort before any place 0 or above.
	 */
	@Override
	public int compareTo(DataItem another) {
		return Integer.valueOf(favoritePlace).compareTo(another.favoritePlace);
	}
	
	/**
	 * Normalises the query like searchPattern, so "cay" matches an item named "Çay".
	 */
	public boolean contains(String pattern){
		
		//ignore case Turkish I
		pattern = pattern.toUpperCase(new Locale("tr"));
		for (int i = 0; i < replace.length; i+=2) {
			pattern = pattern.replace(replace[i], replace[i+1]);
		}
		
		return searchPattern.contains(pattern);
	}
	

	
	
}
