package com.talnodor.sketch.command;

import com.talnodor.sketch.graphic.ActivePicture;

/**
 * Commands for ActivePictures
 */
public abstract class Command {
    /**
     * Stays false until a subclass calls setCanRevert, so a command that changed nothing reports
     * nothing to revert.
     */
    private boolean canRevert = false;
    protected ActivePicture[] workers;

    public Command(ActivePicture... workers) {
        this.workers = workers;
    }

    public abstract void finish();

    public abstract void onGoing();

    public abstract void undo();

    public abstract void redo();

    /**
     * Whether the onGoing changes can be reverted.
     */
    public boolean canRevert() {
        return canRevert;
    }

    protected void setCanRevert(boolean canRevert) {
        this.canRevert = canRevert;
    }

    /**
     * Tell the command the command is not necessary, the implementation may clear
     * any temporal things.
     */
    public void cancel() {}
}
