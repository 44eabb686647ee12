/*
 * Swaps the children of a group between indices beg and end for new pictures as one undoable step.
 * Nothing happens until finish, which saves the removed children and applies the swap; undo and
 * redo then switch between the two sets.
 */
package com.talnodor.sketch.command;

import com.talnodor.sketch.graphic.ActivePicture;
import com.talnodor.sketch.graphic.GroupOfActivePicture;

/**
 * The command represents one time replacing some elements a GroupOfActivePicture with some new elements.
 *
 */
public class ReplaceCommand extends Command {
    private ActivePicture[] oldPictures;
    private ActivePicture[] newPictures;
    private int beg;
    private int end;

    public ReplaceCommand(GroupOfActivePicture parent, int beg, int end, ActivePicture... pictures) {
        super(parent);
        this.beg = beg;
        this.end = end;
        this.newPictures = pictures;
    }

    @Override
    public void onGoing() {
    }

    @Override
    public void finish() {
        this.oldPictures = new ActivePicture[end - beg];
        ((GroupOfActivePicture)this.workers[0]).getChildren().subList(beg, end).toArray(oldPictures);
        this.workers[0].replace(beg, end, newPictures);
        // Replacing an empty range with nothing changes nothing, so that case is not revertible.
        this.setCanRevert(end != beg || newPictures.length != 0);
    }

    @Override
    public void undo() {
        // After finish, the new pictures sit at beg to beg plus their count. For example, with beg
        // 2, end 5 and one new picture, undo replaces index 2 to 3 with the three saved pictures.
        this.workers[0].replace(beg, beg + newPictures.length, oldPictures);
    }

    @Override
    public void redo() {
        this.workers[0].replace(beg, end, newPictures);
    }
}
