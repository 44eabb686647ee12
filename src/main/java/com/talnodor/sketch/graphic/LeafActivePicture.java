/*
 * Base for pictures without children: every structural edit throws UnsupportedOperationException,
 * and selection is one flag that getSelectedLeaves turns into a list holding this picture or
 * nothing.
 */
package com.talnodor.sketch.graphic;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

public class LeafActivePicture extends BaseActivePicture {

	/**
	 * Protected so subclasses can set it; nothing here writes it.
	 */
	protected boolean isSelected;

	public LeafActivePicture(Context context, GroupOfActivePicture parent) {
		super(context, parent);
	}

	public final int append(ActivePicture appendage) {
		throw new UnsupportedOperationException();
	}

	public final int remove(ActivePicture appendage) {
		throw new UnsupportedOperationException();
	}

	public final void insert(ActivePicture picture, int pos) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void replace(int startPos, int endPos, ActivePicture... activePictures) {
		throw new UnsupportedOperationException();
	}

	public final boolean isLeaf() {
		return true;
	}

	public final boolean isSelected() {
		return isSelected;
	}

	public final Collection<ActivePicture> getSelectedLeaves() {
		ArrayList<ActivePicture> pics = new ArrayList<ActivePicture>();
		// A fresh list each call, so callers may modify it.
		if (isSelected()) {
			pics.add(this);
		}
		return pics;
	}
}
