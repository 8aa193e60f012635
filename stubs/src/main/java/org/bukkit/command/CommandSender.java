// Stand-in of the Bukkit API's CommandSender; as itself it is the console, which may do anything.
package org.bukkit.command;

public class CommandSender {
    private final String name;

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String node) {
        return true;
    }

    public void sendMessage(String message) {
        System.out.println(message);
    }
}
