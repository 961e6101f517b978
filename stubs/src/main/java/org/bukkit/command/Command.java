// Paper API stand-in (stubs/), not the real API: only the members the plug-in calls.
package org.bukkit.command;

public abstract class Command {
    private final String name;
    private final String usage;
    private final String permission;

    protected Command(String name, String usage, String permission) {
        this.name = name; this.usage = usage; this.permission = permission;
    }

    public String getName() { return name; }

    public String getUsage() { return usage; }

    public String getPermission() { return permission; }
}
