// Paper API stand-in (stubs/), not the real API: only the members the plug-in calls.
package org.bukkit;

public enum GameMode { CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR }
