/*
 * Bundles several commands so they run, undo and redo as one step. onGoing, finish and redo pass
 * through to each child in insertion order, while undo walks the children in reverse. The group
 * counts as revertible as soon as one child is.
 */
package com.talnodor.sketch.command;

import com.google.common.collect.Lists;

import java.util.LinkedList;
import java.util.List;

/**
 * Groups many commands as one.
 */
public class CommandGroup extends Command {
    List<Command> commands = new LinkedList<Command>();
    public CommandGroup() {
        // With no arguments the workers array is empty, so the group acts only through its
        // children.
        super();
    }

    public void add(Command command) {
        commands.add(command);
    }
    @Override
    public void onGoing() {
        for (Command command : commands) {
            command.onGoing();
        }
    }

    @Override
    public void finish() {
        for (Command command : commands) {
            command.finish();
        }
    }

    @Override
    public void undo() {
        // Reverse order lets each child undo from the state its successors left behind, which
        // matters when children touch the same pictures.
        for (Command command : Lists.reverse(commands)) {
            command.undo();
        }
    }

    @Override
    public void redo() {
        for (Command command : commands) {
            command.redo();
        }
    }

    @Override
    public boolean canRevert() {
        for (Command command : commands) {
            if (command.canRevert()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Whether this group is empty.
     */
    public boolean isEmpty() {
        return this.commands.isEmpty();
    }
}
