// Stand-in for the Paper API: whoever runs a command; as itself, the server console.
package org.bukkit.command;

import java.io.PrintStream;

public class CommandSender {

    private final PrintStream out;

    public CommandSender(PrintStream out) {
        this.out = out;
    }

    public void sendMessage(String message) {
        out.println(message);
    }
}
