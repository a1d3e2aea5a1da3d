// Stand-in for Paper's org.bukkit.command.ConsoleCommandSender: prints what it receives and keeps
// it for tests to read.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConsoleCommandSender implements CommandSender {

    /** Host: every message received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    @Override
    public void sendMessage(String message) {
        received.add(message);
        System.out.println("[console] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
