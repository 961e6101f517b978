// Stand-in for the Paper server's block (stubs/), not the real one.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

public record StandinBlock(StandinWorld world, int x, int y, int z) implements Block {
    public Material getType() { return world.type(x, y, z); }

    public void setType(Material type) { world.set(x, y, z, type); }

    /**
     * Only these materials pass here; the real isPassable also passes other collision-free blocks
     * such as flowers.
     */
    public boolean isPassable() {
        return switch (getType()) {
            case AIR, WATER, LAVA, LADDER, COBWEB, POWDER_SNOW -> true;
            default -> false;
        };
    }

    public World getWorld() { return world; }

    public Location getLocation() { return new Location(world, x, y, z); }
}
