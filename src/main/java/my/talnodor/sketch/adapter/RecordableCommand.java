/*
 * Adapts a Command to History.Recordable, so History's undo calls the command's undo and its redo
 * calls the command's redo.
 */
package my.talnodor.sketch.adapter;

import com.talnodor.sketch.command.Command;

import my.talnodor.common.utils.History;

public class RecordableCommand implements History.Recordable {
    
    private Command command;

    public RecordableCommand(Command command) {
        this.command = command;
    }

    @Override
    public void back() {
        command.undo();
    }

    @Override
    public void forth() {
        command.redo();
    }

}
