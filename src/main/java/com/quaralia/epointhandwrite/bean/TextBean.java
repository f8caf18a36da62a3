/*
 * Bundles a list of stroke paths with a color and a horizontal and a vertical position.
 */
package com.quaralia.epointhandwrite.bean;

import android.graphics.Color;

import com.quaralia.epointhandwrite.view.SignPath;

import java.util.List;

public class TextBean {
	private List<SignPath> paths;
	/**
	 * The color is black unless setColor is called. The constructor doesn't take it.
	 */
	private int color = Color.BLACK;
	private int hPosition, vPosition;
	
	/**
	 * The arguments come in horizontal, vertical order. The list is stored as given, so later
	 * changes to it show through getPaths.
	 */
	public TextBean(List<SignPath> paths, int hPosition, int vPosition){
		this.paths = paths;
		this.vPosition = vPosition;
		this.hPosition = hPosition;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setPaths(List<SignPath> paths) {
		this.paths = paths;
	}
	
	public List<SignPath> getPaths(){
		return paths;
	}

	public int getvPosition() {
		return vPosition;
	}
	
	public void setvPosition(int vPosition) {
		this.vPosition = vPosition;
	}
	
	public int gethPosition() {
		return hPosition;
	}
	
	public void sethPosition(int hPosition) {
		this.hPosition = hPosition;
	}
}
